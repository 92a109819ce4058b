/*
 * Checks the find-a-tutor fragment inside a test Host activity that records navigation requests
 * instead of carrying them out. open() builds a fresh Host, which adds the fragment to a frame,
 * and then waits for the grid adapter as the sign that the stub's categories have arrived. Tests
 * read the category grid, the subject search suggestions, the zip code kept in default shared
 * preferences, and the ordering driven by the last chosen subject id. One test also checks that
 * destroying a screen before its data arrives raises no uncaught error.
 */
package com.obvono.learningtools.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvono.learningtools.StubServerRule;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.VTActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NavigationListener;
import unnamed.Subject;
import unnamed.ViewHost;

/**
 * Find a tutor as FindTutorDrawerActivity shows it (that activity waits for the drawer's cycle): the
 * fragment with the arguments it gets there, in a screen that keeps where it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTutorFragmentTest {
    /** A screen that records its navigation. */
    public static class Host extends VTActivity implements ViewHost {
        /**
         * Both fields stay null until the fragment calls onNavigate; each call overwrites them, so
         * only the latest navigation is kept.
         */
        public NavigationListener.Destination destination;
        public Bundle options;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View frame = new android.widget.FrameLayout(this);
            // The frame gets the R.id.fragment id so the replace transaction below has a container
            // to put the fragment in.
            frame.setId(R.id.fragment);
            setContentView(frame);
            Bundle args = new Bundle();
            args.putBoolean("launchFromDrawer", false);
            FindTutorFragment fragment = new FindTutorFragment();
            fragment.setArguments(args);
            // commit() is asynchronous; the setup() call in open() runs the pending transaction.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }

        @Override
        public void onNavigate(NavigationListener.Destination destination, Bundle options) {
            this.destination = destination;
            this.options = options;
        }
    }

    @Rule public StubServerRule stub = new StubServerRule();

    private Host host;
    private GridView grid;

    @Before
    public void signIn() throws Exception {
        // Every test in this class starts with a signed-in guest, so the category request can
        // succeed.
        stub.signInGuest();
    }

    private void open() throws InterruptedException {
        host = Robolectric.buildActivity(Host.class).setup().get();
        grid = host.findViewById(R.id.gridview);
        // The grid has no adapter until the categories have loaded, so waiting on the adapter
        // waits for the data.
        StubServerRule.waitFor(() -> grid.getAdapter() != null);
    }

    private String category(int position) {
        // Grid items are Subject objects, and each category is read by its name.
        return ((Subject) grid.getAdapter().getItem(position)).getName();
    }

    private AutoCompleteTextView search() {
        return host.findViewById(R.id.subject_search);
    }

    @Test
    public void theGridShowsTheCategoriesAndTheSearchTheirSubjects() throws Exception {
        open();

        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Languages", category(0));
        assertEquals("Test Prep", category(3));
        assertEquals("Choose your category", ((TextView) host.findViewById(R.id.choose_subject)).getText().toString());
        // The hint counts the searchable subjects across all categories, which is 15 in the stub
        // data.
        assertEquals("Search 15 subjects", search().getHint().toString());
        // The clear button stays hidden while the search box is empty.
        assertEquals(View.GONE, host.findViewById(R.id.clear_search).getVisibility());

        // A category without an image shows the default icon, the others their image from the server
        View languages = grid.getAdapter().getView(0, null, grid);
        assertEquals(R.drawable.category_button_default_subject_icon,
                shadowOf(((ImageView) languages.findViewById(R.id.category_image)).getDrawable()).getCreatedFromResId());
        ImageView science = grid.getAdapter().getView(2, null, grid).findViewById(R.id.category_image);
        assertEquals("Science", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.category_button)).getText().toString());
        // The Science image arrives from the server asynchronously, so the test waits for a
        // drawable rather than checking at once.
        StubServerRule.waitFor(() -> science.getDrawable() != null);

        // The suggestions filter by name
        ((android.widget.Filterable) search().getAdapter()).getFilter().filter("calc");
        StubServerRule.waitFor(() -> search().getAdapter().getCount() == 1);
        assertEquals("Calculus", search().getAdapter().getItem(0).toString());
    }

    @Test
    public void aCategoryOpensItsSubjectsWithTheZipCodeWhichIsKept() throws Exception {
        open();
        ((TextView) host.findViewById(R.id.zip_code)).setText("10001");

        // Position 2 is Science; the same number is passed as the row id.
        grid.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NavigationListener.Destination.SelectTutorSubject, host.destination);
        assertEquals("Science", host.options.getString("subjectName"));
        // 10 is the stub's id for Science, and the typed zip code is passed along with it.
        assertEquals(10L, host.options.getLong("subjectId"));
        assertEquals("10001", host.options.getString("zipCode"));

        // The next visit starts with the zip code; an emptied box goes on as "" and keeps the stored one
        open();
        assertEquals("10001", ((TextView) host.findViewById(R.id.zip_code)).getText().toString());
        ((TextView) host.findViewById(R.id.zip_code)).setText("");
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // An emptied box is sent on as "", while the stored "10001" is left in place, so an empty
        // entry does not overwrite it.
        assertEquals("", host.options.getString("zipCode"));
        assertEquals("10001", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("zip_code", null));
    }

    @Test
    public void aSuggestionOpensTheTutorsOfItsSubject() throws Exception {
        open();
        search().setText("Calc");
        assertEquals(View.VISIBLE, host.findViewById(R.id.clear_search).getVisibility());
        // The suggestion list is searched for Calculus so the test does not depend on its
        // position. A ListView sharing the search adapter is passed as the parent of the click.
        ListView suggestions = new ListView(host);
        suggestions.setAdapter(search().getAdapter());
        int calculus = -1;
        for (int i = 0; i < search().getAdapter().getCount(); i++) {
            if ("Calculus".equals(search().getAdapter().getItem(i).toString())) {
                calculus = i;
            }
        }

        // Calls the search box's item-click listener directly with Calculus's position as both
        // position and id.
        search().getOnItemClickListener().onItemClick(suggestions, null, calculus, calculus);

        assertEquals(NavigationListener.Destination.TutorList, host.destination);
        assertEquals("Calculus", host.options.getString("subjectName"));
        // 202 is the stub's id for Calculus; a suggestion goes straight to the tutor list instead
        // of the subject screen.
        assertEquals(202L, host.options.getLong("subjectId"));
        // Without a zip code the list searches everywhere
        assertFalse(host.options.containsKey("zipCode"));

        // Clearing empties the text and hides the clear button again.
        host.findViewById(R.id.clear_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", search().getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.clear_search).getVisibility());
    }

    @Test
    public void leavingBeforeTheSubjectsCameIsNoCrash() throws Exception {
        // RxJava hands a callback's exception to the thread's handler, which on a device ends the app
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        // Any uncaught error on this thread becomes an AssertionError that fails the test. The
        // finally block restores the previous handler for later tests.
        main.setUncaughtExceptionHandler((thread, e) -> { throw new AssertionError(e); });
        try {
            // This first Host is destroyed before its category request is answered.
            Robolectric.buildActivity(Host.class).setup().pause().stop().destroy();
            // They come while the screen opens again
            open();
        } finally {
            main.setUncaughtExceptionHandler(handler);
        }
        // The second screen still fills its grid with all four categories.
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void theSubjectLastChosenComesFirst() throws Exception {
        // Committed synchronously before the screen opens. Test Prep's id 30 moves that category
        // to the front; the others follow in their usual order and the count is unchanged.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("selected_subject_id", 30L).commit();
        open();

        assertEquals("Test Prep", category(0));
        assertEquals("Languages", category(1));
        assertEquals(4, grid.getAdapter().getCount());
    }
}
