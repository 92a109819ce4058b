package com.obvono.learningtools.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvono.common.ui.view.EditTextClear;
import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.StackRequests;
import com.obvono.learningtools.ui.activity.VTActivity;

import org.json.JSONArray;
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

import unnamed.NavigationListener;
import unnamed.ViewHost;

/** J41-J43: the user's stacks in the maker's grid; creating, renaming and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class FlashcardMakerFragmentTest {
    /** Hosts the maker fragment as the drawer screen does and keeps the destinations it opens. */
    public static class Host extends VTActivity implements ViewHost {
        final List<NavigationListener.Destination> destinations = new ArrayList<>();
        final List<Bundle> options = new ArrayList<>();
        FlashcardMakerFragment fragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
            fragment = new FlashcardMakerFragment();
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        }

        @Override
        public void onNavigate(NavigationListener.Destination destination, Bundle bundle) {
            destinations.add(destination);
            options.add(bundle);
        }
    }

    @Rule
    public StubServerRule stub = new StubServerRule();

    private ActivityController<Host> controller;
    private Host host;

    @Before
    public void signIn() throws Exception {
        stub.signInGuest();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        StubServerRule.waitFor(() -> host.fragment.adapter != null);
    }

    private GridView grid() {
        return host.fragment.gridView;
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the name into the open name dialog and confirms it. */
    private void confirmName(String name) {
        AlertDialog dialog = latestDialog();
        EditTextClear input = find(dialog.getWindow().getDecorView(), EditTextClear.class);
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void chooseFromStackMenu(int position, int order) {
        grid().performItemClick(grid().getAdapter().getView(position, null, grid()), position, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getOrder() == order) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < host.fragment.adapter.getCount(); i++) {
            names.add(host.fragment.adapter.getItem(i).getName());
        }
        return names;
    }

    private void reopenList() throws Exception {
        host.fragment.adapter = null;
        controller.pause().resume();
        StubServerRule.waitFor(() -> host.fragment.adapter != null);
    }

    @Test
    public void createdStacksOpenTheEditorAndAppearInTheGrid() throws Exception {
        open();
        assertEquals(0, grid().getCount());
        assertEquals(View.VISIBLE, host.fragment.emptyView.getVisibility());

        for (String name : new String[]{"Enzymes", "Optics"}) {
            host.fragment.getView().findViewById(R.id.fab_add_stack).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            int opened = host.destinations.size() + 1;
            confirmName(name);
            StubServerRule.waitFor(() -> host.destinations.size() == opened);
            assertEquals(NavigationListener.Destination.FlashcardEdit, host.destinations.get(opened - 1));
            assertEquals(name, host.options.get(opened - 1).getString("problemName"));
            assertTrue(host.options.get(opened - 1).getLong("problemId") > 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(host.progressDialog.isShowing());

        reopenList();
        assertEquals(List.of("Enzymes", "Optics"), names());
        View cell = grid().getAdapter().getView(0, null, grid());
        assertEquals("0", ((TextView) cell.findViewById(R.id.badge_text)).getText().toString());
        JSONArray stored = StackRequests.send("GET", "flashcards/stacks", null).getJSONArray("stacks");
        assertEquals(2, stored.length());
    }

    @Test
    public void emptyOrDuplicateNamesAreRefused() throws Exception {
        StackRequests.createStack("Optics", "Focal length of a flat mirror?", "Infinite");
        open();
        assertEquals(List.of("Optics"), names());
        View cell = grid().getAdapter().getView(0, null, grid());
        assertEquals("1", ((TextView) cell.findViewById(R.id.badge_text)).getText().toString());

        host.fragment.getView().findViewById(R.id.empty_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmName("");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.message_no_name),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        host.fragment.getView().findViewById(R.id.fab_add_stack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmName("optics");
        alert = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.message_duplicate_Name, "optics"),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        assertTrue(host.destinations.isEmpty());
        assertEquals(1, StackRequests.send("GET", "flashcards/stacks", null).getJSONArray("stacks").length());
    }

    @Test
    public void aStackIsRenamedAndDeletedFromItsMenu() throws Exception {
        StackRequests.createStack("Optics", "Focal length of a flat mirror?", "Infinite");
        StackRequests.createStack("Enzymes");
        open();

        chooseFromStackMenu(0, 102);
        EditTextClear input = find(latestDialog().getWindow().getDecorView(), EditTextClear.class);
        assertEquals("Optics", input.getText().toString());
        confirmName("  Lenses  ");
        StubServerRule.waitFor(() -> names().contains("Lenses"));
        assertEquals(List.of("Lenses", "Enzymes"), names());

        chooseFromStackMenu(1, 103);
        AlertDialog confirm = latestDialog();
        assertEquals(host.getString(R.string.message_delete_stack, "Enzymes"),
                ((TextView) confirm.findViewById(R.id.wrap_text)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> names().size() == 1);
        assertEquals(List.of("Lenses"), names());
        assertFalse(host.progressDialog.isShowing());
        assertEquals(1, StackRequests.send("GET", "flashcards/stacks", null).getJSONArray("stacks").length());
    }

    @Test
    public void practiseOpensOnlyAStackWithCards() throws Exception {
        StackRequests.createStack("Optics", "Focal length of a flat mirror?", "Infinite");
        StackRequests.createStack("Enzymes");
        open();

        chooseFromStackMenu(1, 100);
        AlertDialog noCards = latestDialog();
        assertEquals(host.getString(R.string.message_no_questions),
                ((TextView) noCards.findViewById(R.id.wrap_text)).getText().toString());
        noCards.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> host.destinations.size() == 1);
        assertEquals(NavigationListener.Destination.FlashcardEdit, host.destinations.get(0));

        chooseFromStackMenu(0, 100);
        StubServerRule.waitFor(() -> host.destinations.size() == 2);
        assertEquals(NavigationListener.Destination.FlashcardPractice, host.destinations.get(1));
        assertEquals("Optics", host.options.get(1).getString("problemName"));
        assertNotNull(host.options.get(1));
    }
}
