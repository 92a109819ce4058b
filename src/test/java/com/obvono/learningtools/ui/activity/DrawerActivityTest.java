package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawerItem;
import unnamed.NavigationEvent;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    public final List<String> sections = new ArrayList<>();

    @Subscribe
    public void onEvent(NavigationEvent event) {
        sections.add(event.targetName);
    }

    @Before
    public void listen() throws Exception {
        stub.signInGuest();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private static int rowOfType(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DrawerItem) list.getAdapter().getItem(i)).getType() == type) {
                return i;
            }
        }
        throw new AssertionError("no drawer row of type " + type);
    }

    @Test
    public void aRowOpensItsSectionThroughTheRouterAndTheQuestionOfTheDayDirectly() {
        FindTutorDrawerActivity activity = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.drawer_list);

        int practice = rowOfType(list, 1);
        list.performItemClick(list.getAdapter().getView(practice, null, list), practice, practice);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("PracticeTest"), sections);
        assertTrue(activity.isFinishing());

        FindTutorDrawerActivity again = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();
        ListView rows = again.findViewById(R.id.drawer_list);
        int qotd = rowOfType(rows, 3);
        rows.performItemClick(rows.getAdapter().getView(qotd, null, rows), qotd, qotd);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QuestionDayActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTheTimeLeavesTheApp() {
        FindTutorDrawerActivity activity = Robolectric.buildActivity(FindTutorDrawerActivity.class).setup().get();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(sections.isEmpty());

        activity.onBackPressed();
        assertEquals(List.of("ExitApp"), sections);
    }
}
