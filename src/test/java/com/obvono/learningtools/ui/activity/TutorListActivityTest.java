/*
 * Robolectric tests drive TutorListActivity against canned server answers from StubServerRule.
 * Each test builds a search intent with search() and, apart from the refused-search test, signs in
 * a guest first. listOf() waits until the asynchronous search has either filled the list or put a
 * message in its empty view, and the tests then check rows, titles, clicks and the large-screen
 * layout. LearningToolsApplication.selectedTutor is static and shared by all tests, so it is
 * cleared before each one. Clicks post their work to the main looper, so tests idle the looper
 * before checking which activity was started.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.Tutor;

@RunWith(RobolectricTestRunner.class)
public class TutorListActivityTest {
    /**
     * The rule supplies the guest sign-in, the polling waits and the alert lookup used by these
     * tests.
     */
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * Clearing the static selection keeps a tutor picked in one test from satisfying the
     * assertSame in another.
     */
    @Before
    public void noTutorPicked() {
        LearningToolsApplication.selectedTutor = null;
    }

    /**
     * The zip extra is added only when zipCode is non-null, so the Latin search below carries no
     * "zipCode" extra at all rather than an empty one.
     */
    private static Intent search(String subjectName, long subjectId, String zipCode) {
        Intent intent = new Intent().putExtra("subjectName", subjectName).putExtra("subjectId", subjectId);
        return zipCode == null ? intent : intent.putExtra("zipCode", zipCode);
    }

    /**
     * Since && binds tighter than ||, the wait ends either when an adapter is set (results
     * arrived) or when the empty view is visible and already holds text (no results). A visible
     * but still blank empty view keeps the wait going, so the empty-message assertions never read
     * an unfilled view.
     */
    private static ListView listOf(TutorListActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.tutor_list);
        StubServerRule.waitFor(() -> list.getAdapter() != null || list.getEmptyView().getVisibility() == View.VISIBLE
                && ((TextView) list.getEmptyView()).length() > 0);
        return list;
    }

    /**
     * Reads the text of the TextView with the given id inside one row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheTutorsOfTheSubjectAndZipCode() throws Exception {
        stub.signInGuest();
        TutorListActivity activity = Robolectric.buildActivity(TutorListActivity.class, search("Math", 20L, "10001"))
                .setup().get();
        ListView list = listOf(activity);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 tutors", activity.getTitleText());
        assertEquals("Tutors for Math", activity.subtitleText);

        // Passing a null convertView makes the adapter inflate a fresh row, so nothing carries
        // over from another row.
        View ben = list.getAdapter().getView(0, null, list);
        assertEquals("Ben Carter", text(ben, R.id.tutor_name));
        assertEquals("Tech Institute - BS Chemistry, 2016", text(ben, R.id.tutor_education));
        // The subjects of the subject searched come first
        assertEquals("Calculus, Molecular Biology, Organic Chemistry", text(ben, R.id.tutor_subjects));
        assertEquals("Request a tutor", text(ben, R.id.request_button));
        // The two rows are told apart by background: Ben's row has a light blue at alpha 128,
        // while Chloe's is fully transparent.
        assertEquals(Color.argb(128, 0xBB, 0xDE, 0xFB), ((ColorDrawable) ben.getBackground()).getColor());

        View chloe = list.getAdapter().getView(1, null, list);
        assertEquals("No information", text(chloe, R.id.tutor_education));
        // Chloe's seven subjects are cut to the first four, followed by a count of the three left
        // over.
        assertEquals("Algebra, Calculus, Statistics, MCAT and 3 more", text(chloe, R.id.tutor_subjects));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) chloe.getBackground()).getColor());
    }

    @Test
    public void aRowOpensTheProfileOfItsTutor() throws Exception {
        stub.signInGuest();
        TutorListActivity activity = Robolectric.buildActivity(TutorListActivity.class, search("Math", 20L, "10001"))
                .setup().get();
        ListView list = listOf(activity);
        // The item is taken before the click so that assertSame can prove the very same object
        // ends up in selectedTutor.
        Tutor chloe = (Tutor) list.getAdapter().getItem(1);

        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(chloe, LearningToolsApplication.selectedTutor);
        assertEquals(TutorDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnThePhotoZoomsItAndOneAboveItDoesNot() throws Exception {
        stub.signInGuest();
        TutorListActivity activity = Robolectric.buildActivity(TutorListActivity.class, search("Math", 20L, "10001"))
                .setup().get();
        ListView list = listOf(activity);
        // The looper is idled so the list lays out and attaches its rows; getChildAt(0) only
        // returns an attached row with real positions.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        View photo = row.findViewById(R.id.tutor_image);

        // Row coordinates become list coordinates by adding row.getTop(). The first tap lands 4 px
        // above the photo's top edge, outside it, and starts nothing; the second lands 4 px above
        // its bottom edge, inside it, and opens the image overlay.
        tap(list, row, photo.getLeft() + 10, row.getTop() + photo.getTop() - 4);
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(list, row, photo.getLeft() + 10, row.getTop() + photo.getBottom() - 4);
        assertEquals(ImageOverlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A press on the list at (x, y) that the list takes as a click on the row. */
    private static void tap(ListView list, View row, int x, int y) {
        // The down event reaches the list's own touch listener before the item click, so the press
        // position is recorded first. performItemClick then delivers the click for that row.
        shadowOf(list).getOnTouchListener().onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void noTutorsShowTheEmptyMessage() throws Exception {
        stub.signInGuest();
        // Zip 99999 has no tutors, so the list stays empty, the empty message names the zip, and
        // the title reads "0 tutors".
        TutorListActivity inZip = Robolectric.buildActivity(TutorListActivity.class, search("Math", 20L, "99999"))
                .setup().get();
        assertEquals("No tutors found in zip code 99999.", ((TextView) listOf(inZip).getEmptyView()).getText().toString());
        assertEquals("0 tutors", inZip.getTitleText());

        // With no zip extra, the empty message carries no zip, and the subtitle still names the
        // subject.
        TutorListActivity anywhere = Robolectric.buildActivity(TutorListActivity.class, search("Latin", 403L, null))
                .setup().get();
        assertEquals("No tutors found.", ((TextView) listOf(anywhere).getEmptyView()).getText().toString());
        assertEquals("Tutors for Latin", anywhere.subtitleText);
    }

    @Test
    public void aRefusedSearchShowsTheError() throws Exception {
        // Without a guest sign-in the server refuses the search. The error alert is titled with
        // the subtitle text, and waitForAlert waits until the alert appears.
        Robolectric.buildActivity(TutorListActivity.class, search("Math", 20L, "10001")).setup();
        AlertDialog dialog = StubServerRule.waitForAlert();
        assertEquals("Tutors for Math", shadowOf(dialog).getTitle().toString());
        assertEquals("Unauthorized", shadowOf(dialog).getMessage().toString());
    }

    /**
     * The sw600dp qualifier selects the large-screen resources, which hold the detail pane beside
     * the list.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onALargeScreenTheProfileOpensBesideTheList() throws Exception {
        stub.signInGuest();
        TutorListActivity activity = Robolectric.buildActivity(TutorListActivity.class, search("Math", 20L, "10001"))
                .setup().get();
        ListView list = listOf(activity);
        View pane = activity.findViewById(R.id.detail_fragment);
        // The pane stays hidden until a tutor is picked.
        assertEquals(View.GONE, pane.getVisibility());

        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // On a large screen no new activity starts. Instead the pane shows the profile, the
        // select_tutor view is hidden, and the title gains the tutor's name.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.select_tutor).getVisibility());
        assertEquals("Ben Carter", ((TextView) pane.findViewById(R.id.tutor_name)).getText().toString());
        assertEquals("2 tutors - Ben Carter", activity.getTitleText());
        assertNotNull(activity.detailFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void turnedToOnePaneTheProfileOpensOnItsOwn() throws Exception {
        stub.signInGuest();
        ActivityController<TutorListActivity> controller = Robolectric.buildActivity(TutorListActivity.class,
                search("Math", 20L, "10001")).setup();
        // The first search completes on the large-screen instance before the configuration change.
        listOf(controller.get());

        // Switching to sw320dp and recreating rebuilds the activity with the one-pane layout.
        // listOf waits again, this time on the new instance's list, and a click there starts
        // TutorDetailActivity.
        RuntimeEnvironment.setQualifiers("sw320dp");
        controller.recreate();
        ListView list = listOf(controller.get());
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(TutorDetailActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
