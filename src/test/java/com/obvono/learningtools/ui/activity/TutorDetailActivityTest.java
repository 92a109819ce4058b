/*
 * Tests of the tutor profile, reached the way the app reaches it. A TutorListActivity is opened
 * for a subject and zip code, the first row's view button is clicked, and the intent it starts
 * opens TutorDetailActivity. By default the tutor comes from Anatomy (1011) in zip code 10002; a
 * Math search in 10001 gives a tutor with a short description. The tests cover the profile texts,
 * the request button's call, the photo zoom and the about text switching between a 4-line limit
 * and 200 lines.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.data.ExpandImageInfo;
import com.obvono.learningtools.mcat.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Tutor;

@RunWith(RobolectricTestRunner.class)
public class TutorDetailActivityTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private TutorDetailActivity activity;

    /**
     * Runs before each test, so every test starts on the Anatomy tutor's profile.
     */
    @Before
    public void pickAlice() throws Exception {
        stub.signInGuest();
        pick("Anatomy", 1011L, "10002");
    }

    /** Picks the first tutor found as the tutor list does, then opens the profile. */
    private void pick(String subjectName, long subjectId, String zipCode) throws Exception {
        Intent search = new Intent().putExtra("subjectName", subjectName).putExtra("subjectId", subjectId)
                .putExtra("zipCode", zipCode);
        TutorListActivity list = Robolectric.buildActivity(TutorListActivity.class, search).setup().get();
        ListView rows = list.findViewById(R.id.tutor_list);
        StubServerRule.waitFor(() -> rows.getAdapter() != null);
        // getView builds row 0 with the adapter's own click handling, so clicking its view button
        // acts like a tap on the list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.view_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The profile opens from the exact intent the list started, so it sees only what the list
        // passes on.
        activity = Robolectric.buildActivity(TutorDetailActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheTutorPicked() {
        assertEquals("Alice Moreno", text(R.id.tutor_name));
        assertEquals("Alice Moreno", activity.getTitleText());
        assertEquals("Climbing, chess", text(R.id.tutor_hobbies));
        assertEquals("MCAT: 521", text(R.id.tutor_scores));
        assertEquals("State University - BS Biology, 2014\n\nCity Medical School - MD, 2018", text(R.id.tutor_education));
        // The tutor's subjects are shown one per line in this order.
        assertEquals("Anatomy\nGeneral Chemistry\nPhysics\nMCAT", text(R.id.tutor_subjects));
        assertTrue(text(R.id.tutor_about).startsWith("Alice has tutored"));
        assertEquals("Request a tutor", text(R.id.request_button));
    }

    @Test
    public void requestingATutorPlacesTheCall() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted in advance, so the click places the call directly instead of
        // asking first.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);

        activity.findViewById(R.id.request_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }

    @Test
    public void thePhotoOpensTheZoomFromWhereItIs() {
        activity.findViewById(R.id.tutor_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageOverlayActivity.class.getName(), zoom.getComponent().getClassName());
        ExpandImageInfo info = zoom.getParcelableExtra("imageInfo");
        assertNotNull(info);
        // The expected image URL comes from the tutor stored in
        // LearningToolsApplication.selectedTutor after the pick.
        Tutor alice = LearningToolsApplication.selectedTutor;
        assertEquals(alice.getImageUrl(), info.imageUrl);
        // The zoom must start where the image sits, so info.x and info.y are compared with the
        // view's on-screen location.
        int[] location = new int[2];
        activity.findViewById(R.id.tutor_image).getLocationOnScreen(location);
        assertEquals(location[0], info.x);
        assertEquals(location[1], info.y);
        assertEquals(activity.findViewById(R.id.tutor_image).getWidth(), info.width);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.tutor_image_width_expanded), info.expandedWidth);
    }

    @Test
    public void aLongDescriptionOpensAndClosesFromItsLineLimit() {
        TextView about = activity.findViewById(R.id.tutor_about);
        // The long description starts limited to 4 lines, with the expand arrow showing.
        assertEquals(4, about.getMaxLines());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expand_arrow).getVisibility());

        about.performClick();
        // 300 ms of idling lets the toggle finish. Afterwards the limit is 200 lines and the arrow
        // has turned 180 degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(200, about.getMaxLines());
        assertEquals(180f, activity.findViewById(R.id.expand_arrow).getRotation(), 0f);

        // The arrow toggles the text too, bringing the limit back to 4.
        activity.findViewById(R.id.expand_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4, about.getMaxLines());
    }

    @Test
    public void aShortDescriptionHasNothingToOpen() throws Exception {
        // Picking again replaces activity with Ben Carter's profile, whose short description hides
        // the arrow and ignores taps.
        pick("Math", 20L, "10001");
        assertEquals("Ben Carter", text(R.id.tutor_name));
        assertEquals(View.GONE, activity.findViewById(R.id.expand_arrow).getVisibility());

        activity.findViewById(R.id.tutor_about).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(4, ((TextView) activity.findViewById(R.id.tutor_about)).getMaxLines());
    }
}
