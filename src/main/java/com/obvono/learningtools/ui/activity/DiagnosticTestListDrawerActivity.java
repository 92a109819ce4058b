/*
 * Shows the diagnostic test list for one subject inside the navigation drawer, with search, and
 * keeps that list in step with the server. A subject arrives by one of two paths. When
 * LearningToolsApplication.isTargetedApp() is true, a SubjectSelector drives the spinner.
 * Otherwise a SubjectPicker is used together with the SelectProblemSubjectActivity screen, whose
 * result comes back as a SubjectSelection event. Loading runs as a chain of callbacks: reloadTests
 * checks the test-results sync, syncTestsAndLoad then checks the subject sync, and only after both
 * does ProblemRepository load the items the list fragment shows. The four listener fields are
 * registered in onCreate after injection and removed in onDestroy.
 */
package com.obvono.learningtools.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.PracticeTestItem;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.PracticeTestFragment;
import com.obvono.learningtools.ui.fragment.ProblemItemListFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SubjectLoadListener;
import unnamed.SubjectSelection;
import javax.inject.Inject;
import unnamed.DeviceInfo;
import unnamed.AnalyticsKeys;
import unnamed.LogTags;
import javax.inject.Named;
import unnamed.ErrorLogger;
import unnamed.AccountUser;
import unnamed.StringUtils;
import unnamed.SyncState;
import unnamed.SessionHolder;
import unnamed.ActivityModule;
import unnamed.ProblemRepository;
import unnamed.SubjectProficiency;
import unnamed.Subject;
import unnamed.SubjectPicker;
import unnamed.ActivityComponent;
import unnamed.ComponentHolder;
import unnamed.ModuleDetail;
import unnamed.NavigationListener;
import unnamed.SyncManager;
import androidx.core.content.ContextCompat;
import unnamed.SubjectSelector;
import unnamed.SpinnerItem;
import unnamed.SubjectRepository;

/**
 * Exposes the ActivityComponent built in onCreate through getComponent.
 */
public class DiagnosticTestListDrawerActivity extends SearchableDrawerActivity implements ComponentHolder {

    /**
     * Becomes visible, with search disabled, when the selection screen closes without a subject on
     * a non-targeted app whose usage count is 0. It is hidden again as soon as a subject arrives.
     */
    @BindView(R.id.no_subject_selected)
    public LinearLayout noSubjectSelectedZone;
    @BindView(R.id.select_subject_text)
    public TextView selectSubjectText;

    /**
     * Holds the sync status of the current user's test results and is injected under the name
     * "test_results". Its completion callback continues the chain at syncTestsAndLoad.
     */
    @Inject
    @Named("test_results")
    public SyncManager<AccountUser> testResultsCache;
    public SyncManager.Listener<AccountUser> testResultsListener;
    /**
     * Loads the PracticeTestItem list for a user and a subject. Results come back through
     * problemSubjectListener, which moves them onto the UI thread before it touches the fragment.
     */
    @Inject
    public ProblemRepository problemSubjectLoader;
    @Inject
    public SubjectRepository subjectRepository;

    /**
     * Syncs the selected subject before its problems are loaded; it is configured again on every
     * call to syncTestsAndLoad.
     */
    @Inject
    public SyncManager<Subject> subjectSyncCache;

    public SubjectRepository.Listener subjectRepositoryListener;
    public ProblemRepository.Listener problemSubjectListener;
    public SyncManager.Listener<Subject> subjectSyncListener;

    public ProblemItemListFragment problemItemListFragment;

    public SubjectSelector subjectSelector;

    /**
     * Passed to the matching SyncManager.configure call on every check; each of the two managers
     * gets its own instance.
     */
    public final SyncState testResultsSyncTracker = new SyncState();
    /**
     * Stays -1 until a subject is known. Only values above zero count as a real id, in
     * loadProblemsForSubject and in onSpinnerItemsLoaded.
     */
    public long problemSubjectId = -1L;
    public List<PracticeTestItem> problems;
    public final SyncState subjectSyncTracker = new SyncState();
    /**
     * Set in onCreate and cleared by the first problem load, so an active search is applied again
     * only after that first load.
     */
    public boolean loadPending;
    public SubjectPicker subjectPicker;
    /**
     * Set when the selection screen returns without a subject. openSubjectSelection consumes it to
     * skip one reopen, and onSubjectChosen and onSelectSubjectClicked reset it.
     */
    public boolean subjectPickerDismissed = false;
    /**
     * Set by a ResultsSubmitTask event and consumed in onResume, so a submitted test causes
     * exactly one reload the next time this screen resumes.
     */
    public boolean reloadRequested = false;

    public ActivityComponent activityComponent;
    /**
     * The subject whose tests are listed, passed to both the subject sync and the problem load.
     * While it is null and no sync is due, syncTestsAndLoad loads nothing.
     */
    public Subject selectedSubject;

    /**
     * Posted with a delay by loadProblemsForSubject. The repository answers through
     * onSubjectLoaded, which sets selectedSubject and continues with refreshSubjectData.
     */
    private void loadProblemSubject() {
        subjectRepository.loadSubject(this.problemSubjectId);
    }

    private void syncSubjects() {
        showProgress(R.string.progress_sync_subject);
        subjectSyncCache.sync();
    }

    /**
     * Hands syncSubjects to the inherited scheduleTask; syncTestsAndLoad reaches this method
     * through runOnUiThread.
     */
    private void scheduleSubjectSync() {
        scheduleTask(this::syncSubjects);
    }

    private void showLoadingTestsProgress() {
        showProgress(R.string.progress_loading_tests);
    }

    /**
     * Completion arrives in testResultsListener.onSyncComplete, which continues with
     * syncTestsAndLoad. On an error or an unauthorized result, the listener hides this progress
     * and shows an alert.
     */
    private void syncTestResults() {
        showProgress(R.string.progress_sync_test_results);
        testResultsCache.sync();
    }

    /**
     * Does nothing while getTitleSvgName() is null. Otherwise it restores the title and icon that
     * applySearch replaced, then shows the subject spinner again if a SubjectSelector is active.
     */
    @Override
    public void clearSearch() {
        if (getTitleSvgName() != null) {
            setTitleText(getString(R.string.title_activity_diagnostic_test));
            setTitleSvg(getTitleSvgName());
            super.clearSearch();
            if (subjectSelector != null && subjectSelector.isActive()) {
                getSpinner().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void applySearch(String searchQuery) {
        // Hides the spinner during a search and logs the query with the subject name, but only
        // when a subject is set. It also swaps the title icon for x_in_circle.svg, which
        // clearSearch reverts.
        super.applySearch(searchQuery);
        if (subjectSelector != null && subjectSelector.isActive()) {
            getSpinner().setVisibility(View.GONE);
        }
        if (this.selectedSubject != null) {
            analytics.track(new AnalyticsKeys.Builder()
                    .setScreen(AnalyticsKeys.Screen.DiagnosticTestList)
                    .setAction(AnalyticsKeys.Action.Search)
                    .put(AnalyticsKeys.Key.SubjectName, this.selectedSubject.getName())
                    .put(AnalyticsKeys.Key.Value, searchQuery)
                    .build());
        }
        setTitleSvg("x_in_circle.svg");
    }

    @Override
    public void onSearchCleared() {
        clearSearch();
    }

    @OnClick(R.id.call_vt)
    public void callVtClicked() {
        callContact(AnalyticsKeys.Screen.DiagnosticTestList);
    }

    /**
     * Builds and registers the four repository and sync listeners. It must run after
     * activityComponent.inject, because it uses the injected fields, and onDestroy removes every
     * listener it adds. Callbacks that touch views switch to the UI thread first.
     */
    public final void registerListeners() {
        subjectSyncListener = new SyncManager.Listener<>() {
            @Override
            public void onProgress(int count) {
            }

            // After a subject sync, loads problems for the current selectedSubject. This is the
            // same call that syncTestsAndLoad makes when no sync is due.
            private void onSyncComplete() {
                ErrorLogger.d("%s sync complete", LogTags.caller());
                ErrorLogger.d("%s load problems from db", LogTags.caller());
                problemSubjectLoader.loadProblems(SessionHolder.getUserId(), selectedSubject, "");
            }

            private void onSyncError(String errorMessage) {
                hideProgress();
                DeviceInfo.showAlert(
                        DiagnosticTestListDrawerActivity.this,
                        getString(R.string.title_activity_diagnostic_test),
                        errorMessage, true);
            }

            private void onSyncUnauthorized() {
                hideProgress();
                DeviceInfo.showAlert(
                        DiagnosticTestListDrawerActivity.this,
                        getString(R.string.title_activity_diagnostic_test),
                        "User unauthorized", true);
            }

            // Each public callback runs the private method of the same name on the UI thread; the
            // Subject argument is not used.
            @Override
            public void onUnauthorized() {
                runOnUiThread(this::onSyncUnauthorized);
            }

            @Override
            public void onSyncComplete(Subject object) {
                runOnUiThread(this::onSyncComplete);
            }

            @Override
            public void onSyncError(Subject object, String errorMessage) {
                ErrorLogger.e("ProblemSubject sync error: %s", errorMessage);
                runOnUiThread(() -> onSyncError(errorMessage));
            }
        };
        subjectSyncCache.addListener(subjectSyncListener);

        problemSubjectListener = new ProblemRepository.Listener() {

            private void applyCurrentSearch() {
                applySearch(searchQuery);
            }

            // Replaces the stored list and hands it to the fragment. Only on the first load after
            // onCreate, a search that was already invoked is applied again with the current
            // searchQuery 500 ms later, so the query filters the new items.
            private void problemsLoaded(List<PracticeTestItem> loadedProblems) {
                ErrorLogger.d("%s problems loaded from db", LogTags.caller());
                problems = loadedProblems;
                problemItemListFragment.setItems(problems);
                if (loadPending) {
                    loadPending = false;
                    if (searchInvoked) {
                        new Handler().postDelayed(this::applyCurrentSearch, 500L);
                    }
                }
            }

            @Override
            public void onProblemsLoaded(List<PracticeTestItem> data) {
                runOnUiThread(() -> problemsLoaded(data));
            }

            // Split, proficiency and module results are received but ignored on this screen.
            @Override
            public void onProblemsSplit(List<PracticeTestItem> favorites, List<PracticeTestItem> retest) {
            }

            @Override
            public void onProficienciesLoaded(List<SubjectProficiency> modules) {
            }

            @Override
            public void onModuleReady(ModuleDetail module) {
            }
        };
        problemSubjectLoader.addListener(problemSubjectListener);

        subjectRepositoryListener = new SubjectLoadListener() {
            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> {
                    hideProgress();
                    DeviceInfo.showAlert(
                            DiagnosticTestListDrawerActivity.this,
                            getString(R.string.title_activity_diagnostic_test),
                            errorMessage, true);
                });
            }

            // Stores the loaded subject. refreshSubjectData then either fetches spinner data
            // (targeted app) or goes straight to reloadTests.
            private void applySubject(Subject subject) {
                selectedSubject = subject;
                refreshSubjectData();
            }

            @Override
            public void onSubjectLoaded(Subject subject) {
                runOnUiThread(() -> applySubject(subject));
            }

            // Reloads only when no SubjectSelector exists and problemSubjectId is above zero. When
            // a selector exists, its onSubjectSelected and onSubjectChanged callbacks trigger the
            // reload instead.
            @Override
            public void onSpinnerItemsLoaded(List<SpinnerItem> data) {
                if (subjectSelector == null && problemSubjectId > 0) {
                    reloadTests();
                }
            }
        };
        subjectRepository.addListener(subjectRepositoryListener);

        // onSyncComplete calls syncTestsAndLoad directly, and that method moves its UI work onto
        // the UI thread itself.
        testResultsListener = new SyncManager.Listener<>() {
            @Override
            public void onProgress(int count) {
            }

            private void showError(String errorMessage) {
                hideProgress();
                DeviceInfo.showAlert(
                        DiagnosticTestListDrawerActivity.this,
                        getString(R.string.title_activity_diagnostic_test),
                        errorMessage, true);
            }

            private void showUnauthorized() {
                hideProgress();
                DeviceInfo.showAlert(
                        DiagnosticTestListDrawerActivity.this,
                        getString(R.string.title_activity_diagnostic_test),
                        getString(R.string.error_unauthorized), true);
            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(this::showUnauthorized);
            }

            @Override
            public void onSyncComplete(AccountUser object) {
                syncTestsAndLoad();
            }

            @Override
            public void onSyncError(AccountUser object, String errorMessage) {
                runOnUiThread(() -> showError(errorMessage));
            }
        };
        testResultsCache.addListener(testResultsListener);
    }

    /**
     * Used by onPostCreate on the non-targeted path and by onSubjectChosen. It either starts the
     * subject load or sends the user to pick a subject.
     */
    public final void loadProblemsForSubject() {
        // Ids of 0 or below mean no subject yet, so the default value -1 opens the selection.
        if (this.problemSubjectId > 0) {
            ErrorLogger.d("problemSubjectId: %d", this.problemSubjectId);
            showProgress(R.string.progress_loading);
            new Handler().postDelayed(this::loadProblemSubject, 500L);
        } else {
            openSubjectSelection();
        }
    }

    /**
     * On a targeted app, requests spinner data and leaves the reload decision to
     * onSpinnerItemsLoaded; other apps reload the tests at once. The value 2 is the same one
     * passed to SubjectSelector and sent as sectionId to SelectProblemSubjectActivity.
     */
    public final void refreshSubjectData() {
        if (LearningToolsApplication.isTargetedApp()) {
            ErrorLogger.d("isTargetedApp fetch spinner data");
            subjectRepository.fetchSpinnerData(2, "");
        } else {
            this.reloadTests();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the screen is already set when the inherited onCreate
        // runs.
        setScreen(AnalyticsKeys.Screen.DiagnosticTestList);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diagnostic_list);
        ButterKnife.bind(this);

        // finish() does not return, so the rest of onCreate still runs without a user;
        // onPostCreate and onResume check for the user again.
        if (SessionHolder.getCurrentUser() == null) {
            finish();
        }

        setupDrawer(DrawerActivity.DrawerSection.DiagnosticTestList);

        setTitleWithIcon(R.string.title_activity_diagnostic_test, "diagnostic_tests.svg");

        // The component must exist before inject fills the @Inject fields, and registerListeners
        // below depends on those fields.
        activityComponent = LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(this));
        activityComponent.inject(this);

        loadPending = true;

        registerListeners();

        if (LearningToolsApplication.isTargetedApp()) {
            // Targeted app only: an id from the intent wins, and the repository's default subject
            // id is used otherwise. The non-targeted path reads the same extra in onPostCreate.
            problemSubjectId = getIntent().getLongExtra("problemSubjectId", subjectRepository.getDefaultSubjectId());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        problemItemListFragment = new ProblemItemListFragment();
        problemItemListFragment.setFuzzyEnabled(false);

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("emptyText", getString(R.string.message_no_diagnostic_test));
        problemItemListFragment.setArguments(fragmentArgs);

        // replace removes any fragment already in R.id.fragment before adding this one with fuzzy
        // matching off and its own empty-list text.
        fm.beginTransaction()
                .replace(R.id.fragment, problemItemListFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_only, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Unregisters each listener that registerListeners added, then releases whichever of
        // subjectSelector and subjectPicker was created, before the base class is torn down.
        if (testResultsCache != null) {
            testResultsCache.removeListener(testResultsListener);
        }
        if (subjectRepository != null) {
            subjectRepository.removeListener(subjectRepositoryListener);
        }
        if (subjectSyncCache != null) {
            subjectSyncCache.removeListener(subjectSyncListener);
        }
        if (problemSubjectLoader != null) {
            problemSubjectLoader.removeListener(problemSubjectListener);
        }
        if (subjectSelector != null) {
            subjectSelector.release();
        }
        if (subjectPicker != null) {
            subjectPicker.release();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectSelection event) {
        if (event.subject != null) {
            clearSearch();
            setSearchEnabled(true);
            noSubjectSelectedZone.setVisibility(View.GONE);
            Subject subject = event.subject;
            this.problemSubjectId = subject.getId();
            LearningToolsApplication.addSubject(subject);
            LearningToolsApplication.setCurrentSubject(subject);
            if (subjectPicker != null) {
                subjectPicker.refresh();
            }
        } else {
            // A null subject means the screen closed without a choice. The flag makes the next
            // openSubjectSelection call return early. On a non-targeted app with a usage count of
            // 0, the empty-state zone is shown instead of refreshing the picker.
            subjectPickerDismissed = true;
            if (!LearningToolsApplication.isTargetedApp() && LearningToolsApplication.getUsageCount() == 0) {
                setSearchEnabled(false);
                noSubjectSelectedZone.setVisibility(View.VISIBLE);
            } else if (subjectPicker != null) {
                subjectPicker.refresh();
            }
        }
    }

    @OnClick(R.id.find_tutor)
    public void onFindTutorClicked() {
        openFindTutor(getCurrentScreen());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has injected the fields and registered the listeners; nothing here
        // happens without a signed-in user.
        if (SessionHolder.getCurrentUser() != null) {
            if (LearningToolsApplication.isTargetedApp()) {
                // Builds the prompt by filling the %s of message_select_subject with the target
                // subject name, in italics and in the list-detail color.
                SpannableString shownMessage = StringUtils.formatSpans(
                        getString(R.string.message_select_subject),
                        new StringUtils.FormatArg(
                                "%s",
                                getString(R.string.app_var_targetSubject),
                                new StyleSpan(Typeface.ITALIC),
                                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))));
                selectSubjectText.setText(shownMessage);

                // onSubjectSelected clears the search and reloads. onSubjectChanged reloads only
                // when no selection is pending. onNoSubjects reopens the selection on the UI
                // thread unless the activity has been destroyed.
                subjectSelector = new SubjectSelector(this, 2, getSpinner(), selectSubjectText, new SubjectSelector.Listener() {

                    private void reopenSubjectSelector() {
                        if (!hasBeenDestroyed()) {
                            subjectSelector.openSelection();
                        }
                    }

                    @Override
                    public void onSubjectSelected(Subject selectedSubject) {
                        if (selectedSubject != null) {
                            analytics.track(new AnalyticsKeys.Builder().setScreen(AnalyticsKeys.Screen.DiagnosticTestList)
                                    .setAction(AnalyticsKeys.Action.Selected)
                                    .setCategory(AnalyticsKeys.Category.Subject)
                                    .put(AnalyticsKeys.Key.SubjectName, selectedSubject.getName())
                                    .build());
                            clearSearch();
                            DiagnosticTestListDrawerActivity.this.selectedSubject = selectedSubject;
                            reloadTests();
                        }
                    }

                    @Override
                    public void onNoSubjects() {
                        runOnUiThread(this::reopenSubjectSelector);
                    }

                    @Override
                    public void onSubjectChanged(Subject selectedSubject) {
                        if (selectedSubject != null) {
                            DiagnosticTestListDrawerActivity.this.selectedSubject = selectedSubject;
                        }
                        if (!subjectSelector.isSelectionPending()) {
                            reloadTests();
                        }
                    }
                });

                subjectSelector.start();
            } else {
                // Both picker callbacks go to onSubjectChosen.
                subjectPicker = new SubjectPicker(this, getSpinner(), null, new SubjectPicker.Listener() {
                    @Override
                    public void onSubjectSelected(Subject selectedSubject) {
                        onSubjectChosen(selectedSubject);
                    }

                    @Override
                    public void onSubjectChanged(Subject selectedSubject) {
                        onSubjectChosen(selectedSubject);
                    }
                });

                Subject lastProblemSubject = null;
                // -1 means the intent carries no id. With an id, the subject is looked up and, if
                // found, becomes the current subject; without an id, the app's current subject is
                // used.
                long lastProblemSubjectId = getIntent().getLongExtra("problemSubjectId", -1L);
                if (lastProblemSubjectId != -1) {
                    lastProblemSubject = subjectRepository.findSubject(lastProblemSubjectId);
                    if (lastProblemSubject != null) {
                        LearningToolsApplication.addSubject(lastProblemSubject);
                        LearningToolsApplication.setCurrentSubject(lastProblemSubject);
                        if (subjectPicker != null) {
                            subjectPicker.refresh();
                        }
                    }
                    if (lastProblemSubject != null) {
                        ErrorLogger.d("Override for last problem subject %d - %s", lastProblemSubject.getId(), lastProblemSubject.getName());
                    }
                } else {
                    lastProblemSubject = LearningToolsApplication.getCurrentSubject();
                }

                // If no subject is found, problemSubjectId keeps its value, -1 when nothing else
                // has set it.
                if (lastProblemSubject != null) {
                    this.problemSubjectId = lastProblemSubject.getId();
                }

                // A known subject with a non-negative id does not load here; the picker's restore
                // callback is what starts the load. Otherwise loadProblemsForSubject runs, and it
                // opens the subject selection unless the id is above zero.
                if (lastProblemSubject == null || lastProblemSubject.getId() < 0L) {
                    loadProblemsForSubject();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SessionHolder.getCurrentUser() != null) {
            // Performs the one reload that a submitted test result asked for; without a user the
            // activity closes instead.
            if (reloadRequested) {
                ErrorLogger.d("should reload tests!");
                reloadRequested = false;
                reloadTests();
            }
        } else {
            finish();
        }
    }

    @OnClick(R.id.button_select_subject)
    public void onSelectSubjectClicked() {
        subjectPickerDismissed = false;
        openSubjectSelection();
    }

    @Override
    public ActivityComponent getComponent() {
        return this.activityComponent;
    }

    /**
     * Every reload starts at the test-results check, so results are synced before the subject
     * data.
     */
    public final void reloadTests() {
        syncAndRequestTests();
    }

    /**
     * Second stage of the chain. It can be called from the test-results listener, which is why UI
     * work goes through runOnUiThread. If a subject sync is due, loading continues in
     * subjectSyncListener's onSyncComplete; otherwise problems load now, but only when
     * selectedSubject is set.
     */
    public final void syncTestsAndLoad() {
        subjectSyncCache.configure(subjectSyncTracker, selectedSubject);
        if (subjectSyncCache.isSyncRequired(3600L)) {
            ErrorLogger.d("%s sync required. showing dialog loading tests...", LogTags.caller());
            runOnUiThread(this::scheduleSubjectSync);
        } else {
            if (selectedSubject != null) {
                ErrorLogger.d("%s No sync required. Do something with data", LogTags.caller());
                runOnUiThread(this::showLoadingTestsProgress);
                problemSubjectLoader.loadProblems(SessionHolder.getUserId(), selectedSubject, "");
            }
        }
    }

    @Override
    public void onNavigate(NavigationListener.Destination destination, Bundle options) {
        if (destination == NavigationListener.Destination.PracticeTest) {
            if (options == null) {
                options = new Bundle();
            }
            options.putBoolean("fromDiagnostic", true);
            options.putString("titleSvgName", getTitleSvgName());
            options.putSerializable("analyticsListScreen", AnalyticsKeys.Screen.DiagnosticTestList);
            options.putSerializable("analyticsScreen", AnalyticsKeys.Screen.DiagnosticTest);
        }
        super.onNavigate(destination, options);
    }

    /**
     * An id of -1 opens the selection screen, subject to the dismissal flag. Any other id clears
     * the search, becomes the current subject and goes through loadProblemsForSubject, which loads
     * only when the id is above zero.
     */
    public final void onSubjectChosen(Subject subject) {
        if (subject.getId() == -1L) {
            openSubjectSelection();
        } else {
            clearSearch();
            subjectPickerDismissed = false;
            problemSubjectId = subject.getId();
            LearningToolsApplication.setCurrentSubject(subject);
            loadProblemsForSubject();
        }
    }

    public final void openSubjectSelection() {
        // A selection event without a subject suppresses the next request once
        if (subjectPickerDismissed) {
            subjectPickerDismissed = false;
            return;
        }
        // The chosen subject comes back from this screen as a SubjectSelection event.
        Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
        intent.putExtra("sectionId", 2);
        intent.putExtra("titleText", getString(R.string.drawer_diagnostic_test));
        intent.putExtra("titleSvgName", getTitleSvgName());
        startActivity(intent);
    }

    /**
     * First stage of the chain: configures the test-results sync for the current user. When
     * isSyncRequired(3600L) is true, syncTestResults runs on the UI thread and the chain resumes
     * in testResultsListener. When it is false, syncTestsAndLoad runs right away on the calling
     * thread.
     */
    public final void syncAndRequestTests() {
        testResultsCache.configure(testResultsSyncTracker, SessionHolder.getCurrentUser());
        if (testResultsCache.isSyncRequired(3600L)) {
            ErrorLogger.d("sync required. showing dialog loading tests...");
            runOnUiThread(this::syncTestResults);
        } else {
            syncTestsAndLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PracticeTestFragment.ResultsSubmitTask event) {
        reloadRequested = true;
    }

}
