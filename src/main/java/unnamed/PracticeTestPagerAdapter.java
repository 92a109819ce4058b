package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvono.learningtools.mcat.R;

import java.util.List;

/**
 * The two pages of a test or flashcard list: the items by concept first, then the others. Each
 * page's title is its plural with the count of its items.
 */
public class PracticeTestPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<Fragment> fragments;
    private int conceptCount;
    private int otherCount;

    public PracticeTestPagerAdapter(FragmentManager fragmentManager, Context context, List<Fragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.fragments = fragments;
    }

    /** The item counts the page titles show; the tabs read them when they are rebuilt. */
    public void setCounts(int conceptCount, int otherCount) {
        this.conceptCount = conceptCount;
        this.otherCount = otherCount;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getResources().getQuantityString(R.plurals.tab_test_by_concept, conceptCount, conceptCount);
        }
        return context.getResources().getQuantityString(R.plurals.tab_test_other, otherCount, otherCount);
    }
}
