/*
 * Robolectric tests that drive a SearchableVTActivity subclass with ACTION_SEARCH intents and
 * check what a SearchListener fragment hears. ListScreen adds one fragment tagged "list" and puts
 * a collapsible SearchView item into the menu. ListFragment records each callback as a string, so
 * a single list comparison checks both which callbacks came and their order. The tests read the
 * activity's optionsMenu, searchInvoked and searchQuery fields directly.
 */
package com.obvono.learningtools.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.obvono.learningtools.mcat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.SearchListener;

/** A search screen hands the submitted query and the clearing to its list fragments. */
@RunWith(RobolectricTestRunner.class)
public class SearchableVTActivityTest {
    /** A list screen as the subject picker is: its menu holds the search item. */
    public static class ListScreen extends SearchableVTActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment is added only on a fresh start; on recreation the fragment manager
            // restores the existing one, and adding again would leave two fragments tagged "list".
            if (savedInstanceState == null) {
                // commitNow attaches the fragment synchronously, so it exists before the menu is
                // built and before the test looks it up by tag.
                getSupportFragmentManager().beginTransaction().add(new ListFragment(), "list").commitNow();
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW makes the item's SearchView expandable and
            // collapsible, which the test drives with expandActionView and collapseActionView.
            menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.search_hint)
                    .setActionView(new SearchView(this))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            // super runs after the search item is added, so the base class handles a menu that
            // already holds it.
            return super.onCreateOptionsMenu(menu);
        }
    }

    public static class ListFragment extends Fragment implements SearchListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSearchQuery(String query) {
            // The "query:" prefix keeps query entries apart from "cleared" entries in the same
            // list.
            calls.add("query:" + query);
        }

        @Override
        public void onSearchCleared() {
            calls.add("cleared");
        }
    }

    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void aSubmittedQueryReachesTheListAndAUserCollapseClearsIt() {
        ActivityController<ListScreen> controller = Robolectric.buildActivity(ListScreen.class).setup();
        ListScreen screen = controller.get();
        // Idling runs work posted during setup, so the menu and fragment are in place before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment list = (ListFragment) screen.getSupportFragmentManager().findFragmentByTag("list");
        MenuItem item = screen.optionsMenu.findItem(R.id.action_search);

        item.expandActionView();
        controller.newIntent(search("chem"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("query:chem"), list.calls);
        assertTrue(screen.searchInvoked);
        // The collapse done by the code after a query is not a clear: the list above has no
        // "cleared" entry.
        assertFalse("the code's own collapse keeps the search", item.isActionViewExpanded());

        item.expandActionView();
        // 60 ms of idling lets delayed work refill the SearchView before its text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals("chem", ((SearchView) item.getActionView()).getQuery().toString());
        // A collapse done from outside counts as a clear: it appends "cleared" and resets
        // searchInvoked.
        item.collapseActionView();

        assertEquals(List.of("query:chem", "cleared"), list.calls);
        assertFalse(screen.searchInvoked);
    }

    @Test
    public void theQuerySurvivesRecreation() {
        ActivityController<ListScreen> controller = Robolectric.buildActivity(ListScreen.class).setup();
        controller.newIntent(search("physics"));

        // recreate passes through saved instance state, so these assertions show the query is
        // stored there.
        controller.recreate();

        assertTrue(controller.get().searchInvoked);
        assertEquals("physics", controller.get().searchQuery);
    }
}
