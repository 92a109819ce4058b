/*
 * Robolectric tests start the flashcard maker as the drawer route does and work on the user's
 * stacks through the maker fragment's grid. Each test signs in as a guest, seeds stacks through
 * StackRequests and waits for the fragment's adapter before reading the grid. Helpers read grid
 * cells as name and badge text, type into the name dialog, choose stack menu items by their order,
 * and consume the next started screen. The tests cover creating, refusing, renaming and deleting
 * stacks, and opening practice or the editor.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvono.common.ui.view.EditTextClear;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.FlashcardMakerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The maker screen as the router starts it: the user's stacks, creating and acting on one. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardMakerDrawerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Kept so a test can pause and resume the same activity and make the fragment reload its list.
     */
    private ActivityController<FlashcardMakerDrawerActivity> controller;
    private FlashcardMakerDrawerActivity activity;
    private FlashcardMakerFragment fragment;

    @Before
    public void signIn() throws Exception {
        stub.signInGuest();
    }

    /** Starts the screen as MainActivity does for the drawer's "FlashcardMaker" and waits for the list. */
    private void open() throws Exception {
        // Takes the target class from MainActivity's route map for the drawer's FlashcardMaker
        // entry and marks the launch as coming from the drawer. The test then waits for the
        // fragment's adapter, which is set once the stack list has loaded.
        Intent intent = new Intent(LearningToolsApplication.getApplicationInstance(),
                MainActivity.Companion.getTARGET_ACTIVITY_MAP().get("FlashcardMaker")).putExtra("launchFromDrawer", true);
        controller = Robolectric.buildActivity(FlashcardMakerDrawerActivity.class, intent).setup();
        activity = controller.get();
        fragment = (FlashcardMakerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        StubServerRule.waitFor(() -> fragment.adapter != null);
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditTextClear nameInput() {
        // The name dialog's text field is the first child of its custom view frame.
        return (EditTextClear) ((ViewGroup) latestDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    /** Types the name into the open name dialog and confirms it. */
    private void confirmName(String name) {
        AlertDialog dialog = latestDialog();
        nameInput().setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the grid cell at a position using a freshly built view, then finds the popup item by
     * its order rather than its place in the menu. Every item with that order is clicked, and the
     * looper is idled so dialogs or screens it starts appear.
     */
    private void chooseFromStackMenu(int position, int order) {
        GridView grid = fragment.gridView;
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getOrder() == order) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started, checked against the expected one. */
    private Intent started(Class<?> screen, String stackName) throws Exception {
        StubServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(stackName, intent.getStringExtra("problemName"));
        return intent;
    }

    /**
     * Each cell reads as the stack name, a space and the badge text; a stack with one card gives
     * "Optics 1".
     */
    private List<String> cells() {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < fragment.gridView.getCount(); i++) {
            View cell = fragment.gridView.getAdapter().getView(i, null, fragment.gridView);
            cells.add(fragment.adapter.getItem(i).getName() + " "
                    + ((TextView) cell.findViewById(R.id.badge_text)).getText());
        }
        return cells;
    }

    @Test
    public void aCreatedStackOpensTheEditorAndJoinsTheGridWithItsCardCount() throws Exception {
        StackRequests.createStack("Optics", "Focal length of a flat mirror?", "Infinite");
        open();
        assertEquals("flashcard_maker.svg", activity.getTitleSvgName());
        assertEquals(List.of("Optics 1"), cells());

        // Confirming a new name starts the editor for the created stack, with the new id and name
        // as extras and the progress dialog hidden afterwards.
        click(R.id.fab_add_stack);
        confirmName("Enzymes");
        long id = started(FlashcardEditActivity.class, "Enzymes").getLongExtra("problemId", -1);
        assertEquals("Enzymes", StackRequests.stack(id).getString("name"));
        assertFalse(activity.progressDialog.isShowing());

        // The adapter is cleared first so the wait after pause and resume only ends on a reloaded
        // list. The new stack then appears after Optics with a badge of 0.
        fragment.adapter = null;
        controller.pause().resume();
        StubServerRule.waitFor(() -> fragment.adapter != null);
        assertEquals(List.of("Optics 1", "Enzymes 0"), cells());
    }

    @Test
    public void emptyOrDuplicateNamesAreRefused() throws Exception {
        StackRequests.createStack("Optics");
        open();
        // The empty-list message opens the same name dialog as the add button.
        click(R.id.empty_message);
        confirmName("");
        assertEquals(activity.getString(R.string.message_no_name), message(android.R.id.message));

        click(R.id.fab_add_stack);
        // Names are compared after trimming and without case: "optics" and " Optics " both clash
        // with Optics. The messages quote the trimmed text as typed, and blank or all-space input
        // counts as no name.
        confirmName("optics");
        assertEquals(activity.getString(R.string.message_duplicate_Name, "optics"), message(android.R.id.message));
        click(R.id.fab_add_stack);
        confirmName("   ");
        assertEquals(activity.getString(R.string.message_no_name), message(android.R.id.message));
        click(R.id.fab_add_stack);
        confirmName(" Optics ");
        assertEquals(activity.getString(R.string.message_duplicate_Name, "Optics"), message(android.R.id.message));
        // None of the refused names starts the editor or adds a stack.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, StackRequests.send("GET", "flashcards/stacks", null).getJSONArray("stacks").length());
    }

    @Test
    public void aStackIsRenamedDeletedPractisedAndEditedFromItsMenu() throws Exception {
        StackRequests.createStack("Optics", "Focal length of a flat mirror?", "Infinite");
        StackRequests.createStack("Enzymes");
        StackRequests.createStack("Genes");
        open();

        // The item with order 102 opens the name dialog filled with the current name; the padded
        // new name must show trimmed as "Lenses 1".
        chooseFromStackMenu(0, 102);
        assertEquals("Optics", nameInput().getText().toString());
        confirmName("  Lenses  ");
        StubServerRule.waitFor(() -> cells().contains("Lenses 1"));
        // The item with order 103 asks before deleting the third stack; confirming leaves two
        // cells in their previous order.
        chooseFromStackMenu(2, 103);
        assertEquals(activity.getString(R.string.message_delete_stack, "Genes"), message(R.id.wrap_text));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> fragment.gridView.getCount() == 2);
        assertEquals(List.of("Lenses 1", "Enzymes 0"), cells());
        assertFalse(activity.progressDialog.isShowing());

        // Orders 100 and 101 start practice and the editor for the first stack. Practising the
        // empty Enzymes stack is refused with a message, and its positive button opens the editor
        // instead.
        chooseFromStackMenu(0, 100);
        started(FlashcardPracticeActivity.class, "Lenses");
        chooseFromStackMenu(0, 101);
        started(FlashcardEditActivity.class, "Lenses");
        chooseFromStackMenu(1, 100);
        assertEquals(activity.getString(R.string.message_no_questions), message(R.id.wrap_text));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(FlashcardEditActivity.class, "Enzymes");
    }
}
