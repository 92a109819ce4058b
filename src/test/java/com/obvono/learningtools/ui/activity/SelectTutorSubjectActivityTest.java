/*
 * Tests of the tutor subject drill-down against the stub server, opened for "Science" (id 10) in
 * zip code 10001, whose grid shows three subjects. Tapping a subject that has children loads its
 * level, with the parent itself listed first. Tapping the parent, or a subject without children,
 * starts TutorListActivity with that subject's name and id and the zip code. Other tests cover
 * going back with subjectFragment.goBack, a level that cannot load, and the call button asking for
 * CALL_PHONE before calling.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.Subject;
import unnamed.SubjectContract;

@RunWith(RobolectricTestRunner.class)
public class SelectTutorSubjectActivityTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private SelectTutorSubjectActivity activity;
    private GridView grid;

    @Before
    public void openScience() throws Exception {
        stub.signInGuest();
        Intent intent = new Intent().putExtra("zipCode", "10001").putExtra("subjectName", "Science")
                .putExtra("subjectId", 10L);
        activity = Robolectric.buildActivity(SelectTutorSubjectActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.gridview);
        // The first level loads asynchronously, so setup waits until the grid has an adapter.
        StubServerRule.waitFor(() -> grid.getAdapter() != null);
    }

    private String name(int position) {
        // Adapter items are Subject objects; positions count from the parent entry when one is
        // shown.
        return ((Subject) grid.getAdapter().getItem(position)).getName();
    }

    private void tap(int position) {
        // The click passes no view and uses the position as the id. Idling then runs what the
        // click posted.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drillingDownToASubjectOpensItsTutorsInTheZipCode() throws Exception {
        assertEquals("Science", activity.getTitleText());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Biology", name(0));
        assertEquals("Physics", name(2));

        tap(0);
        // The top level also has three entries, so the count alone cannot show that the level
        // changed; Anatomy at position 1 can.
        StubServerRule.waitFor(() -> grid.getAdapter().getCount() == 3 && "Anatomy".equals(name(1)));
        // Below the top level the parent comes first, and the heading names it
        assertEquals("Biology", name(0));
        assertEquals("Choose Biology subject", ((TextView) activity.findViewById(R.id.choose_subject)).getText().toString());

        // Position 0 is now Biology itself, so tapping it opens Biology's tutors (id 101) instead
        // of drilling down.
        tap(0);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Biology", list.getStringExtra("subjectName"));
        assertEquals(101L, list.getLongExtra("subjectId", 0));
        assertEquals("10001", list.getStringExtra("zipCode"));

        // The started intent is fed to TutorListActivity, which lists three tutors for it.
        TutorListActivity tutors = Robolectric.buildActivity(TutorListActivity.class, list).setup().get();
        StubServerRule.waitFor(() -> ((android.widget.ListView) tutors.findViewById(R.id.tutor_list)).getAdapter() != null);
        assertEquals(3, ((android.widget.ListView) tutors.findViewById(R.id.tutor_list)).getAdapter().getCount());
    }

    @Test
    public void aSubjectWithoutSubjectsOpensTheTutorListAndUpGoesBackALevel() throws Exception {
        tap(0);
        StubServerRule.waitFor(() -> "Anatomy".equals(name(1)));

        tap(1);
        // The leaf is known only after its children are looked up, so the test polls for the
        // started activity.
        StubServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("Anatomy", list.getStringExtra("subjectName"));
        assertEquals(1011L, list.getLongExtra("subjectId", 0));
        // The leaf is taken off the path again: Biology's subjects stay on screen
        assertEquals("Biology", name(0));

        // goBack returns true while a level above exists and false at the top level, as the
        // assertion below shows.
        assertTrue(activity.subjectFragment.goBack());
        StubServerRule.waitFor(() -> "Physics".equals(name(2)));
        assertEquals("Choose your subject", ((TextView) activity.findViewById(R.id.choose_subject)).getText().toString());
        assertEquals(false, activity.subjectFragment.goBack());
    }

    @Test
    public void aLevelThatCannotLoadSaysSoAndTheParentStaysCurrent() throws Exception {
        // The tree is not stored yet and the server cannot be reached.
        activity.openOrCreateDatabase("tutoring_subjects.db", 0, null).delete(SubjectContract.TABLE_TUTORING_SUBJECTS, null, null);
        // With the server stopped as well, the tapped level has nowhere to load from.
        stub.server.stop();
        tap(0);
        StubServerRule.waitForAlert();
        assertFalse(activity.progressDialog.isShowing());
        // A stack size of 1 means the failed level was not pushed, so Science's subjects stay on
        // screen with Biology first.
        assertEquals(1, activity.subjectFragment.selectionStack.size());
        assertEquals("Biology", name(0));
    }

    @Test
    public void theCallButtonAsksForThePhoneThenCalls() {
        activity.findViewById(R.id.call_tutoring).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No call yet: the system asks for the permission
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        // The shadow application is granted the permission before the granted result is delivered,
        // so both say the same thing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }
}
