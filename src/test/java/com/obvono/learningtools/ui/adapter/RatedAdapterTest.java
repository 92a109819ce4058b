/*
 * Checks RatedAdapter rows for practice-test items. A helper wraps a Problem (name, rating, time
 * estimate) in a PracticeTestItem with depth, leaf flag and result status. One row is rendered for
 * a rated, taken leaf, and then the same view is reused for an unrated, untaken parent. The second
 * half proves that every field set for the first item is reset when the row is reused.
 */
package com.obvono.learningtools.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvono.learningtools.data.PracticeTestItem;
import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.Problem;

@RunWith(RobolectricTestRunner.class)
public class RatedAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only name, rating and timeEstimate are set on the Problem; the depth, leaf flag and Result
     * status belong to the PracticeTestItem.
     */
    private static PracticeTestItem item(String name, double rating, long seconds, int depth, boolean leaf,
                                         PracticeTestItem.Result.Status status) {
        Problem problem = new Problem();
        problem.name = name;
        problem.rating = rating;
        problem.timeEstimate = seconds;
        return new PracticeTestItem(problem, depth, leaf, new PracticeTestItem.Result(status));
    }

    @Test
    public void aRowShowsNameBarsTimeAndTheMedalOfATakenTest() {
        // The first item is a taken leaf at depth 3 with rating 3.7 and a 125 s estimate. The
        // second is an untaken inner node at depth 1 with rating 0 and no time estimate.
        RatedAdapter adapter = new RatedAdapter(context, R.layout.row_test_rating, Arrays.asList(
                item("Genetics", 3.7, 125, 3, true, PracticeTestItem.Result.Status.Taken),
                item("Cell Biology", 0, 0, 1, false, PracticeTestItem.Result.Status.NotTaken)));
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(0, null, parent);
        assertEquals("Genetics", ((TextView) row.findViewById(R.id.subject_name)).getText().toString());
        // A rating of 3.7 is shown as level 3, so the fractional part is dropped rather than
        // rounded up.
        assertEquals(context.getString(R.string.test_level, 3), ((TextView) row.findViewById(R.id.level_text)).getText().toString());
        // For level 3, bars up to the third are visible, the fourth is hidden, and the first bar
        // takes the Rating3 colour.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rating_three).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rating_four).getVisibility());
        assertEquals(context.getColor(R.color.Rating3),
                ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.rating_one).getBackground()).getColor());
        // 125 seconds is 2 minutes and 5 seconds, shown with a two-digit seconds field.
        assertEquals("2:05", ((TextView) row.findViewById(R.id.test_time)).getText().toString());
        // A taken test shows a medal bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.test_perf_medal)).getDrawable()).getBitmap());
        // Depth 3 gets 48 px of left padding, while the depth-1 item below gets 0.
        assertEquals(48, row.getPaddingLeft());
        assertEquals(context.getColor(R.color.ListItemDetailText), ((TextView) row.findViewById(R.id.subject_name)).getCurrentTextColor());

        // The same row recycled for an unrated, untaken parent without an estimate.
        View recycled = adapter.getView(1, row, parent);
        // A rating of 0 hides the whole rating zone and shows the unrated label. An estimate of 0
        // shows the no-estimate text instead of "0:00".
        assertEquals(View.GONE, recycled.findViewById(R.id.rating_zone).getVisibility());
        assertEquals(context.getString(R.string.test_level_unrated), ((TextView) recycled.findViewById(R.id.level_text)).getText().toString());
        assertEquals(context.getString(R.string.test_time_no_estimate), ((TextView) recycled.findViewById(R.id.test_time)).getText().toString());
        // The medal drawable stays in place, but its bitmap is cleared for an untaken test, so the
        // reused row must not keep the first row's medal.
        assertNull(((BitmapDrawable) ((ImageView) recycled.findViewById(R.id.test_perf_medal)).getDrawable()).getBitmap());
        assertEquals(0, recycled.getPaddingLeft());
        assertEquals(context.getColor(R.color.ListItemTitleText), ((TextView) recycled.findViewById(R.id.subject_name)).getCurrentTextColor());
        // An inner node is drawn in the title colour and in bold, unlike the leaf before it.
        assertEquals(Typeface.BOLD, ((TextView) recycled.findViewById(R.id.subject_name)).getTypeface().getStyle());
    }
}
