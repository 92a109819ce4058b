/*
 * Shows the list of tests the signed-in user has taken, with a search filter, an empty-state
 * message and buttons that hand navigation to the host activity. onCreateView injects the services
 * and registers a sync listener and a results listener, and onDestroyView removes both. Each
 * onResume either starts a sync, whose completion triggers a results load, or loads results at
 * once. Loaded results are posted to the UI thread, stored in tests and bound through bindAdapter.
 * A search builds filteredTests from tests, and clearing it sets filteredTests back to null, so
 * bindAdapter shows the filtered list only while a search is active.
 */
package com.obvono.learningtools.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.SearchableDrawerActivity;
import com.obvono.learningtools.ui.activity.VTActivity;
import com.obvono.learningtools.ui.adapter.TestTakenAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountUser;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.BaseFragment;
import androidx.core.content.ContextCompat;
import unnamed.ContactListener;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import javax.inject.Inject;
import unnamed.NavigationListener;
import javax.inject.Named;
import unnamed.ResultsService;
import unnamed.SearchListener;
import unnamed.SessionHolder;
import unnamed.StringSimilarity;
import unnamed.StringUtils;
import unnamed.SyncManager;
import unnamed.SyncState;
import unnamed.ProblemData;
import unnamed.ConceptResult;
import unnamed.ResultSet;

public class TestTakenFragment extends BaseFragment implements SearchListener {

    @BindView(R.id.tests_taken_list)
    public ListView listView;
    @BindView(R.id.empty_message)
    public TextView emptyText;
    @BindView(android.R.id.empty)
    public View emptyView;

    public Unbinder unbinder;
    /**
     * Null until the first results arrive; onSearchQuery and onSearchCleared leave the list alone
     * while it is null.
     */
    public List<ResultSet> tests;
    /**
     * Tests matching the current search, or null when no search is active. onSearchQuery sets it
     * and onSearchCleared clears it, and bindAdapter shows this list instead of tests whenever it
     * is non-null.
     */
    public List<ResultSet> filteredTests;
    /**
     * Replaced each time the list is rebound. Item clicks read their row from it, so it must match
     * the list being shown.
     */
    public TestTakenAdapter adapter;
    public SyncManager.Listener<AccountUser> syncListener;
    public ResultsService.Listener resultsListener;
    /**
     * The same state object is handed to resultsSync.configure on every resume.
     */
    public final SyncState syncTarget = new SyncState();
    /**
     * Title read from the activity when the view is created, and put back when a search is
     * cleared.
     */
    public String activityTitle;

    @Inject
    public ResultsService resultsService;

    @Inject
    @Named("test_results")
    public SyncManager<AccountUser> resultsSync;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tests_taken, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Injection must come before the listeners are registered below, since it fills
        // resultsService and resultsSync.
        LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(getActivity())).inject(this);

        // setEmptyView shows the empty view right away because the list has no adapter yet. Hiding
        // it and blanking its text keeps the empty message from showing before the first results
        // arrive.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        emptyText.setText("");

        listView.addOnLayoutChangeListener(getLayoutChangeListener());

        // Callbacks may come from any thread. Each one that touches the UI posts its work to the
        // UI thread, and is dropped if the fragment has no activity.
        resultsListener = new ResultsService.Listener() {
            @Override
            public void onResultsListLoaded(final List<ResultSet> tests) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() { showResults(tests); }
                    });
                }
            }

            @Override
            public void onError(final String message) {
                ErrorLogger.e("testResultsServiceError: %s", message);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() { showError(message); }
                    });
                }
            }

            // Single-result callbacks are not used by this list.
            @Override
            public void onResultsLoaded(ResultSet results, List<ConceptResult> conceptResults) { }

            @Override
            public void onConceptResultsLoaded(ResultSet results, List<ConceptResult> conceptResults) {}

            private void showResults(List<ResultSet> tests) {
                // Checked again because the posted runnable can run after the fragment has
                // detached.
                if ((getActivity() == null) || (getContext() == null)) {
                    return;
                }
                hideProgressDialog();
                // Replaces the whole list. An active search filter is not rerun against the new
                // list, so bindAdapter keeps showing the earlier filteredTests.
                TestTakenFragment.this.tests = tests;

                // In the targeted build, the %s in the empty message is replaced by the target
                // subject name, set in italics and in the list detail color. Otherwise the plain
                // message is used.
                if (LearningToolsApplication.isTargetedApp()) {
                    SpannableString testSubjectMsg = StringUtils.formatSpans(
                            getString(R.string.message_no_test_taken_targeted),
                            new StringUtils.FormatArg("%s", getString(R.string.app_var_targetSubject),
                                new StyleSpan(Typeface.ITALIC),
                                new ForegroundColorSpan(ContextCompat.getColor(
                                        getContext(), R.color.ListItemDetailText))));
                    emptyText.setText(testSubjectMsg);
                } else {
                    emptyText.setText(R.string.message_no_test_taken);
                }
                // Made visible here. From now on the ListView shows or hides it depending on
                // whether its adapter has rows.
                emptyView.setVisibility(View.VISIBLE);

                // Search is offered only when at least one test was loaded; a null or empty list
                // disables it.
                if (getActivity() instanceof SearchableDrawerActivity) {
                    ((SearchableDrawerActivity)getActivity()).setSearchEnabled((tests != null) && !tests.isEmpty());
                }
                bindAdapter();
            }

            private void showError(String message) {
                // Like showResults, this may run after the fragment has detached.
                if ((getActivity() == null) || (getContext() == null)) {
                    return;
                }
                hideProgressDialog();
                DeviceInfo.showAlert(getActivity(), getString(R.string.title_activity_tests_taken), message, true);
            }
        };
        resultsService.addListener(resultsListener);

        // Sync outcomes are handled the same way: posted to the UI thread and skipped when there
        // is no activity.
        syncListener = new SyncManager.Listener<AccountUser>() {
            @Override
            public void onUnauthorized() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleUnauthorized();
                        }
                    });
                }
            }

            @Override
            public void onSyncComplete(AccountUser accountUser) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleSyncComplete();
                        }
                    });
                }
            }

            @Override
            public void onSyncError(AccountUser accountUser, String message) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleSyncError(message);
                        }
                    });
                }
            }

            @Override
            public void onProgress(int percent) {
            }

            // This failure path only hides the progress dialog and logs. No results load follows,
            // so the list keeps whatever it showed before.
            private void handleUnauthorized() {
                hideProgressDialog();
                ErrorLogger.e("user test result sync unauthorized error");
            }

            // A finished sync chains into a results load for the current user, whose reply reaches
            // resultsListener above.
            private void handleSyncComplete() {
                ErrorLogger.d("user test results sync complete.  load data...");
                showProgressDialog(R.string.progress_loading);
                resultsService.loadResults(SessionHolder.getCurrentUser().getId());
            }

            // Like handleUnauthorized, this ends without loading results.
            private void handleSyncError(String message) {
                hideProgressDialog();
                ErrorLogger.e("user test result sync error: %s", message);
            }
        };
        resultsSync.addListener(syncListener);

        // The cast requires the host activity to be a VTActivity.
        activityTitle = ((VTActivity)getActivity()).getTitleText();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before unbind, so later service callbacks no longer reach this
        // fragment through them once its views are cleared.
        resultsSync.removeListener(syncListener);
        resultsService.removeListener(resultsListener);

        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onSearchQuery(String query) {
        ErrorLogger.d("Performing search for %s", query);
        // Nothing is loaded yet, so the query is ignored and filteredTests stays as it was.
        if (tests == null) {
            return;
        }
        analytics.track(new AnalyticsKeys.Builder()
                .setScreen(AnalyticsKeys.Screen.TestTakenList).setAction(AnalyticsKeys.Action.Search)
                .putString(AnalyticsKeys.Key.Value, query).build());
        ((VTActivity)getActivity()).setTitleText(getString(R.string.title_searched, query));

        // A test matches if its lowercased name contains the query. Otherwise one word of the name
        // must score above 0.7 against the whole query. Tests without ProblemData are skipped.
        filteredTests = new ArrayList<>();
        // An empty query matches every test that has ProblemData, since any string contains the
        // empty string. Example: query "Bio" becomes "bio", which "biology unit 2" contains, so
        // that test is added without the fuzzy check.
        String lowerQuery = query.toLowerCase();
        StringSimilarity matcher = new StringSimilarity();
        for (ResultSet test : tests) {
            ProblemData testInfo = test.getProblem();
            if (testInfo == null) {
                continue;
            }
            String name = testInfo.getName().toLowerCase();
            if (name.contains(lowerQuery)) {
                filteredTests.add(test);
            } else {
                // fall back to a fuzzy match on each word of the test name
                String[] nameParts = name.split(" ");
                for (String part : nameParts) {
                    if (matcher.similarity(part, lowerQuery) > 0.7) {
                        filteredTests.add(test);
                        // The break keeps a test from being added twice when several of its words
                        // match.
                        break;
                    }
                }
            }
        }

        // The empty message now names the query, so a search with no matches says what was
        // searched.
        emptyText.setText(getString(R.string.message_no_test_filter, query));
        // The list is rebound directly rather than through bindAdapter, so no progress dialog is
        // shown for a search.
        adapter = new TestTakenAdapter(getContext(), R.layout.row_test_taken, filteredTests);
        listView.setAdapter(adapter);
    }

    @Override
    public void onSearchCleared() {
        if (getActivity() != null) {
            ((VTActivity) getActivity()).setTitleText(activityTitle);
        }
        // Clearing filteredTests makes later bindAdapter calls show the full list again.
        filteredTests = null;
        emptyText.setText(R.string.message_no_test_taken);

        // If results never loaded, the list is left as it is.
        if (tests != null) {
            adapter = new TestTakenAdapter(getContext(), R.layout.row_test_taken, tests);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ErrorLogger.d("onResume");
        // With no signed-in user nothing is configured or loaded, and no progress dialog is shown.
        if (SessionHolder.getCurrentUser() != null) {
            // set sync parameters for the test results
            resultsSync.configure(syncTarget, SessionHolder.getCurrentUser());
            // sync the test results if required
            if (resultsSync.isSyncRequired(3600l)) {
                ErrorLogger.d("User test results sync...");
                showProgressDialog(R.string.progress_loading_test_results);
                resultsSync.sync();
            } else {
                ErrorLogger.d("No user test results sync required");
                showProgressDialog(R.string.progress_loading);
                resultsService.loadResults(SessionHolder.getCurrentUser().getId());
            }
        }
    }

    @OnClick(R.id.call_vt)
    public void callVtClicked() {
        // Does nothing unless the host activity is a ContactListener.
        if (getActivity() instanceof ContactListener) {
            ((ContactListener)getActivity()).callContact(AnalyticsKeys.Screen.TestTakenList);
        }
    }

    @OnClick(R.id.find_tutor)
    public void findTutorClicked() {
        if (getActivity() instanceof NavigationListener) {
            // Analytics are tracked only when navigation can actually happen.
            analytics.track(new AnalyticsKeys.Builder()
                    .setScreen(AnalyticsKeys.Screen.TestTakenList).setAction(AnalyticsKeys.Action.Selected)
                    .setCategory(AnalyticsKeys.Category.FindTutor).build());
            ((NavigationListener)getActivity()).navigate(NavigationListener.Destination.FindTutor, null);
        }
    }

    @OnClick(R.id.button_practice)
    public void onPracticeClicked() {
        if (getActivity() instanceof NavigationListener) {
            ((NavigationListener)getActivity()).navigate(NavigationListener.Destination.PracticeTestList, null);
        }
    }

    @OnClick(R.id.button_diagnostic)
    public void onDiagnosticClicked() {
        if (getActivity() instanceof NavigationListener) {
            ((NavigationListener)getActivity()).navigate(NavigationListener.Destination.DiagnosticTestList, null);
        }
    }

    @OnItemClick(R.id.tests_taken_list)
    public void onTestTakenListClicked(int position) {
        // Positions index the current adapter, so during a search they refer to filteredTests.
        ResultSet test = adapter.getItem(position);
        // Rows without ProblemData are ignored, since the name and type below come from it.
        if ((test != null) && (test.getProblem() != null)) {
            long respondentId = test.getProblemRespondentId();
            Bundle extras = new Bundle();
            // The subtitle is the row's date as the adapter formats it.
            extras.putString("subtitleText", adapter.formatDate(position));
            extras.putBoolean("showRetake", true);
            extras.putLong("problemId", test.getProblemId());
            extras.putString("problemName", test.getProblem().getName());
            extras.putLong("problemRespondentId", respondentId);
            extras.putString("titleSvgName", "tests_taken.svg");

            AnalyticsKeys.Screen testTakenScreen;
            // A diagnostic test is reported as such, and every other type as a practice test.
            if (test.getProblem().getType() == ProblemData.TYPE_DIAGNOSTIC) {
                testTakenScreen = AnalyticsKeys.Screen.DiagnosticTest;
            } else {
                testTakenScreen = AnalyticsKeys.Screen.PracticeTest;
            }
            extras.putSerializable("analyticsScreen", testTakenScreen);

            // Tracking and navigation both need a NavigationListener host; otherwise the built
            // extras are dropped.
            if (getActivity() instanceof NavigationListener) {
                analytics.track(new AnalyticsKeys.Builder()
                        .setScreen(AnalyticsKeys.Screen.TestTakenList).setAction(AnalyticsKeys.Action.Selected)
                        .setCategory(AnalyticsKeys.Category.Test).putLong(AnalyticsKeys.Key.TestId, test.getProblemId())
                        .putString(AnalyticsKeys.Key.TestName, test.getProblem().getName()).build());
                ((NavigationListener)getActivity()).navigate(NavigationListener.Destination.TestResults, extras);
            }
        }
    }

    /**
     * Rebinds the list from filteredTests when a search is active, else from tests, and sets the
     * base class's loaded flag. The progress dialog is shown first and is hidden here only when
     * the list has no rows.
     */
    public final void bindAdapter() {
        showProgressDialog(R.string.progress_loading);
        loaded = true;

        adapter = new TestTakenAdapter(getContext(), R.layout.row_test_taken,
                (filteredTests == null) ? tests : filteredTests);
        listView.setAdapter(adapter);

        if (adapter.getCount() == 0) {
            hideProgressDialog();
        }
    }
}
