/*
 * Shows the signed-in user's practice tests for one subject, split into a concept list and a quiz
 * list. A subject comes from a SubjectSelector in the targeted app, or otherwise from a
 * SubjectPicker, the intent extra or a picker activity. Its id is stored in problemSubjectId, and
 * the chain runs loadSelectedSubject, a delayed loadSubject, onSubjectLoaded, refreshTestResults,
 * loadPracticeTests, loadProblems and onProblemsSplit. Each cache step can stop to sync first and
 * resume from its listener's onSyncComplete. The four listeners are registered in onCreate after
 * injection and removed in onDestroy; currentSubject, problemSubjectId, subjectPickerDismissed and
 * the progress dialog are shared across the chain.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.PracticeTestItem;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.PracticeTestFragment;
import com.obvono.learningtools.ui.fragment.ProblemItemListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AccountUser;
import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.SyncManager;
import unnamed.ComponentHolder;
import androidx.core.content.ContextCompat;
import unnamed.LogTags;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import javax.inject.Inject;
import unnamed.ProblemError;
import javax.inject.Named;
import unnamed.NavigationListener;
import unnamed.ProblemRepository;
import unnamed.PracticeTestPagerAdapter;
import unnamed.SubjectProficiency;
import unnamed.SubjectRepository;
import unnamed.SubjectLoadListener;
import unnamed.SessionHolder;
import unnamed.StringUtils;
import unnamed.Subject;
import unnamed.SubjectSelection;
import unnamed.SubjectSelector;
import unnamed.SubjectPicker;
import unnamed.SyncState;

public class PracticeTestListDrawerActivity extends SearchableDrawerActivity implements ComponentHolder {

    /**
     * Intent extra carrying a subject id. The targeted app falls back to the repository's default
     * subject; otherwise -1 means no override and the application's current subject is used.
     */
    private static final String EXTRA_PROBLEM_SUBJECT_ID = "problemSubjectId";

    private ActivityComponent activityComponent;

    /**
     * Prompt text that the targeted app's SubjectSelector also receives, filled in onPostCreate.
     */
    @BindView(R.id.select_subject_text)
    TextView selectSubjectText;

    /**
     * Synced per user by syncTestResults; its onSyncComplete continues into loadPracticeTests.
     */
    @Inject
    @Named("test_results")
    public SyncManager<AccountUser> testResultsCache;

    @Inject
    public ProblemRepository practiceTestLoader;

    @Inject
    public SyncManager<Subject> problemSubjectCache;

    @Inject
    public SubjectRepository problemSubjectManager;

    /**
     * Both lists start empty, so until handleLoaded replaces them updateProblemLists would pick
     * the single empty fragment.
     */
    private List<PracticeTestItem> conceptProblems = new ArrayList<>();
    private List<PracticeTestItem> quizProblems = new ArrayList<>();

    /**
     * Passed to testResultsCache.configure on every syncTestResults call, together with the
     * current user.
     */
    private final SyncState testResultsSyncState = new SyncState();

    /**
     * Listener fields are kept so onDestroy can remove the same instances that
     * registerCacheListeners added.
     */
    private ProblemRepository.Listener practiceTestLoaderListener;
    private SyncManager.Listener<AccountUser> testResultsCacheListener;
    private SyncManager.Listener<Subject> problemSubjectCacheListener;
    private SubjectRepository.Listener problemSubjectManagerListener;

    @BindView(R.id.fragment)
    FrameLayout frameLayout;

    @BindView(R.id.sliding_tabs)
    TabLayout tabLayout;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.no_subject_selected)
    LinearLayout noSubjectSelectedZone;

    /**
     * Tab pages for concept and quiz items; emptyFragment sits in the FrameLayout whenever the
     * tabs are hidden.
     */
    private ProblemItemListFragment conceptFragment;
    private ProblemItemListFragment quizFragment;
    private ProblemItemListFragment emptyFragment;

    private PracticeTestPagerAdapter pagerAdapter;

    /**
     * Swallows exactly one onTabSelected call, the first one after setupTabs sets it, so that
     * selection is not tracked as a tab choice.
     */
    private boolean suppressTabEvent;

    private Subject currentSubject;

    /**
     * Only one of these two is built in onPostCreate, depending on isTargetedApp; the other stays
     * null, which the null checks elsewhere rely on.
     */
    private SubjectPicker subjectSelectionHelper;
    private SubjectSelector subjectSelector;

    /**
     * Zero or less means no subject: loadSelectedSubject then opens the picker instead of loading.
     */
    private long problemSubjectId = 0;

    private final SyncState problemSubjectSyncState = new SyncState();

    /**
     * True from onCreate until the first handleLoaded, which then reapplies an active search to
     * the fresh lists.
     */
    protected boolean initialLoadPending;
    private boolean subjectPickerDismissed = false;

    /**
     * Set by the ResultsSubmitTask event and consumed in onResume, which then reruns
     * syncTestResults.
     */
    private boolean shouldReloadTests = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setScreen(AnalyticsKeys.Screen.PracticeTestList);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_practice_test_list);

        ButterKnife.bind(this);

        // finish only schedules closing, so the rest of onCreate still runs; onPostCreate checks
        // the user again and returns early.
        if (SessionHolder.getCurrentUser() == null) {
            finish();
        }

        setupDrawer(DrawerSection.PracticeTestList);

        setTitleWithIcon(R.string.title_activity_practice_test,
                "practice_tests.svg");

        final LearningToolsApplication app = LearningToolsApplication.getApplicationInstance();

        // Injection has to come before registerCacheListeners and the default subject lookup
        // below, since both use the injected repositories and caches.
        activityComponent = app.getComponent().createActivityComponent(new ActivityModule(this));
        activityComponent.inject(this);

        initialLoadPending = true;

        registerCacheListeners();

        if (LearningToolsApplication.isTargetedApp()) {
            // The targeted app takes its subject id here, while the other branch sets it in
            // onPostCreate.
            problemSubjectId = getIntent().getLongExtra(EXTRA_PROBLEM_SUBJECT_ID,
                    problemSubjectManager.getDefaultSubjectId());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Builds the fragments and the pager, leaving only the empty fragment visible until data
        // arrives.
        setupTabs();


    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // No user means onCreate already asked to finish, so no selector or picker is built for a
        // closing activity.
        if (SessionHolder.getCurrentUser() == null) {
            return;
        }

        if (LearningToolsApplication.isTargetedApp()) {
            // The "%s" in the message is replaced by the target subject name, styled italic and in
            // the list detail colour.
            final SpannableString prompt = StringUtils.formatSpans(
                    getString(R.string.message_select_subject),
                    new StringUtils.FormatArg("%s", getString(R.string.app_var_targetSubject),
                            new StyleSpan(Typeface.ITALIC),
                            new ForegroundColorSpan(ContextCompat.getColor(
                                    this, R.color.ListItemDetailText))));
            selectSubjectText.setText(prompt);

            subjectSelector = new SubjectSelector(this,
                    1, getSpinner(), selectSubjectText,
                    new SubjectSelector.Listener() {

                        @Override
                        public void onSubjectSelected(final Subject selected) {

                            // Only a different subject is tracked and reloaded; choosing the
                            // current id again does nothing. The targeted path uses the selected
                            // Subject directly and skips loadSubject.
                            if (selected != null
                                    && selected.getId() != problemSubjectId) {

                                analytics.track(new AnalyticsKeys.Builder()
                                        .screen(AnalyticsKeys.Screen.PracticeTestList)
                                        .action(AnalyticsKeys.Action.Selected)
                                        .category(AnalyticsKeys.Category.Subject)
                                        .put(AnalyticsKeys.Key.SubjectName, selected.getName())
                                        .build());
                                // The old query is cleared first so it does not filter the new
                                // subject's lists.
                                clearSearch();
                                currentSubject = selected;
                                problemSubjectId = selected.getId();

                                refreshTestResults();
                            }
                        }

                        @Override
                        public void onSubjectChanged(final Subject selected) {

                            // currentSubject follows every non-null change, but a reload waits
                            // while a selection is still pending, which leaves the reload to
                            // onSubjectSelected.
                            if (selected != null) {
                                currentSubject = selected;
                            }

                            if (selected != null
                                    && !subjectSelector.isSelectionPending()) {
                                refreshTestResults();
                            }
                        }

                        @Override
                        public void onNoSubjects() {
                            // The callback may come from another thread, so the view update is
                            // moved to the UI thread. It is skipped once the activity has been
                            // destroyed.
                            runOnUiThread(() -> reopenSubjectSelector());
                        }

                        // Reopens the selector so a subject can still be chosen when the selector
                        // reports none.
                        private void reopenSubjectSelector() {
                            if (!hasBeenDestroyed()) {
                                subjectSelector.openSelection();
                            }
                        }

                    });
            subjectSelector.start();

        } else {

            // Both callbacks go through selectSubject, which sends the -1 entry to the picker
            // activity and any other subject into loadSelectedSubject.
            subjectSelectionHelper = new SubjectPicker(this,
                    getSpinner(), null,
                    new SubjectPicker.Listener() {

                        @Override
                        public void onSubjectSelected(final Subject selected) {
                            selectSubject(selected);
                        }

                        @Override
                        public void onSubjectChanged(final Subject subject) {
                            selectSubject(subject);
                        }
                    });

            // The lookup result lives in this local; the currentSubject field is set later, when
            // onSubjectLoaded runs.
            Subject currentSubject = null;

            final long lastProblemSubjectId = getIntent().getLongExtra(EXTRA_PROBLEM_SUBJECT_ID, -1);
            if (lastProblemSubjectId != -1) {

                // A subject found for the extra id is made the application's current subject, and
                // the picker is refreshed so its spinner can show it.
                currentSubject = problemSubjectManager.findSubject(lastProblemSubjectId);
                if (currentSubject != null) {
                    LearningToolsApplication.addSubject(currentSubject);
                    LearningToolsApplication.setCurrentSubject(currentSubject);
                    if (subjectSelectionHelper != null) {
                        subjectSelectionHelper.refresh();
                    }
                }

                if (currentSubject != null) {
                    ErrorLogger.d("Override for last problem subject %d - %s",
                            currentSubject.getId(), currentSubject.getName());
                }
            } else {
                currentSubject = LearningToolsApplication.getCurrentSubject();
            }

            if (currentSubject != null) {
                problemSubjectId = currentSubject.getId();
            }

            // Example: no subject leaves problemSubjectId at 0, so loadSelectedSubject opens the
            // picker activity; a subject with id -1 reaches the picker the same way.
            if (currentSubject == null
                    || currentSubject.getId() < 0) {
                loadSelectedSubject();
            }
        }

    }

    @Override
    public ActivityComponent getComponent() {
        return activityComponent;
    }

    @Override
    public void onResume() {

        super.onResume();

        if (SessionHolder.getCurrentUser() == null) {
            finish();
        }
        else {
            // shouldReloadTests is consumed only when the view pager is bound, and is reset before
            // the sync so a second resume does not repeat it.
            if (viewPager != null) {
                viewPager.invalidate();

                if(shouldReloadTests)
                {
                    ErrorLogger.d("should reload tests!");
                    shouldReloadTests = false;
                    syncTestResults();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // The search menu is inflated before super so the base class sees the menu items already
        // in place.
        inflater.inflate(R.menu.menu_search_only, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // Each listener is removed only when its owner was injected, so a destroy before injection
        // does not touch null fields.
        if (testResultsCache != null) {
            testResultsCache.removeListener(testResultsCacheListener);
        }

        if (problemSubjectManager != null) {
            problemSubjectManager.removeListener(problemSubjectManagerListener);
        }

        if (problemSubjectCache != null) {
            problemSubjectCache.removeListener(problemSubjectCacheListener);
        }

        if (practiceTestLoader != null) {
            practiceTestLoader.removeListener(practiceTestLoaderListener);
        }

        // Only the helper built in onPostCreate is non-null, and that one is released.
        if (subjectSelector != null) {
            subjectSelector.release();
        }

        if (subjectSelectionHelper != null) {
            subjectSelectionHelper.release();
        }

        super.onDestroy();
    }



    @Override
    public void applySearch(String query) {

        super.applySearch(query);

        // While a query is shown, the targeted app hides the subject spinner; clearSearch makes it
        // visible again.
        if (subjectSelector != null
                && subjectSelector.isActive()) {
            getSpinner().setVisibility(View.GONE);
        }

        if (currentSubject != null) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(AnalyticsKeys.Screen.PracticeTestList)
                    .action(AnalyticsKeys.Action.Search)
                    .put(AnalyticsKeys.Key.SubjectName, currentSubject.getName())
                    .put(AnalyticsKeys.Key.Value, query)
                    .build());
        }

        // Swaps the title icon for the clear-search icon while a query is active.
        setTitleSvg("x_in_circle.svg");

        // Refreshes the tab labels from the fragments' current item counts after the query is
        // applied.
        updateTabTitles();
    }

    @Override
    public void clearSearch() {
        // All the restoring below is skipped when getTitleSvgName returns null.
        if (getTitleSvgName() != null) {

            setTitleText(getString(R.string.title_activity_practice_test));
            setTitleSvg(getTitleSvgName());

            super.clearSearch();

            if (subjectSelector != null
                    && subjectSelector.isActive()) {
                // Undoes the spinner hiding done in applySearch for the targeted app.
                getSpinner().setVisibility(View.VISIBLE);
            }

            updateTabTitles();
        }
    }

    @Override
    public void onSearchCleared() {clearSearch();}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectSelection event)
    {
        // A subject in the event counts as a choice: search is re-enabled, the no-subject zone is
        // hidden, and the subject is stored app-wide before loading starts.
        if (event.subject != null) {
            clearSearch();
            ErrorLogger.d("onEvent show progress dialog");
            showProgressDialog(R.string.progress_loading);
            setSearchEnabled(true);
            noSubjectSelectedZone.setVisibility(View.GONE);

            final Subject subject = event.subject;
            problemSubjectId = subject.getId();
            LearningToolsApplication.addSubject(subject);
            LearningToolsApplication.setCurrentSubject(subject);
            if (subjectSelectionHelper != null) {
                subjectSelectionHelper.refresh();
            }
            loadSelectedSubject();
            return;
        }

        // No subject in the event sets the flag, so the next openSubjectPicker call returns once
        // without reopening the picker.
        subjectPickerDismissed = true;
        // A first-use, non-targeted app with no subject shows the no-subject zone and disables
        // search.
        if (!LearningToolsApplication.isTargetedApp()
                && LearningToolsApplication.getUsageCount() == 0) {
            setSearchEnabled(false);
            noSubjectSelectedZone.setVisibility(View.VISIBLE);
        }
        if (subjectSelectionHelper != null) {
            subjectSelectionHelper.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PracticeTestFragment.ResultsSubmitTask event)
    {
        // Handled in onResume, after the test screen returns, so the refreshed results load on the
        // visible list.
        shouldReloadTests = true;
    }

    /**
     * A subject event with no subject sets subjectPickerDismissed, so the next call here consumes
     * the flag and returns without opening the picker. This stops the picker from reopening right
     * after it reported no choice. The button handler and selectSubject clear the flag first, so
     * an explicit request always opens it.
     */
    private void openSubjectPicker() {
        if (this.subjectPickerDismissed) {
            this.subjectPickerDismissed = false;
            return;
        }
        Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
        // Section 1 is also the value passed to the SubjectSelector in onPostCreate.
        intent.putExtra("sectionId", 1);
        intent.putExtra("titleText", getString(R.string.drawer_practice_test));
        intent.putExtra("titleSvgName", getTitleSvgName());
        startActivity(intent);
    }

    /**
     * Entry point used after a subject is chosen or loaded; it goes straight to syncTestResults.
     */
    private void refreshTestResults() {
        syncTestResults();
    }

    private void syncTestResults() {

        // update test results cache
        testResultsCache.configure(testResultsSyncState, SessionHolder.getCurrentUser());
        // 3600 is the sync age threshold passed to the cache. When a sync runs, its onSyncComplete
        // callback calls loadPracticeTests, so the tests load either way, only later.
        if (testResultsCache.isSyncRequired(3600)) {
            ErrorLogger.d("sync required. showing dialog loading tests...");
            // syncTestResults is also reached from listener callbacks, so the dialog and the sync
            // start on the UI thread.
            runOnUiThread(() -> syncTestResultsWithDialog());

        } else {
            loadPracticeTests();
        }
    }

    /**
     * The dialog stays up until a listener callback dismisses it or a later step replaces it; an
     * error or unauthorized callback dismisses it and shows an alert.
     */
    private void syncTestResultsWithDialog() {

        showProgressDialog(R.string.progress_sync_test_results);
        testResultsCache.sync();
    }

    private void selectSubject(final Subject selected) {
        // The -1 entry opens the picker activity. The flag is cleared first so this explicit
        // request is not swallowed by an earlier dismissal.
        if (selected.getId() == -1) {
            this.subjectPickerDismissed = false;
            openSubjectPicker();
        }
        else {
            clearSearch();
            this.subjectPickerDismissed = false;
            // Only the id and the application subject are set here; the currentSubject field is
            // filled when loadSubject reports back.
            problemSubjectId = selected.getId();
            LearningToolsApplication.setCurrentSubject(selected);
            loadSelectedSubject();

        }
    }

    private void loadSelectedSubject() {
        // Example: problemSubjectId 0 or -1 opens the picker; 42 shows the loading dialog and
        // requests subject 42 after 500 ms.
        if (problemSubjectId <= 0) {
            openSubjectPicker();
        }
        else {
            ErrorLogger.d("problemSubjectId: %d", problemSubjectId);
            ErrorLogger.d("LPS: showProgressDialog");
            showProgressDialog(R.string.progress_loading);
            // This Handler is bound to the calling thread's Looper, and the delayed call lets the
            // dialog show before the load begins.
            new Handler().postDelayed(() -> loadProblemSubjectData(), 500);
        }
    }

    private void loadProblemSubjectData() {

        if (problemSubjectManager != null) {
            // The loaded subject arrives through problemSubjectManagerListener.onSubjectLoaded,
            // which sets currentSubject and continues with refreshTestResults.
            problemSubjectManager.loadSubject(problemSubjectId);
        }
    }

    private void loadPracticeTests() {

        // update problem subjects cache
        problemSubjectCache.configure(problemSubjectSyncState, currentSubject);
        // Same 3600 threshold as the test results. When a sync is needed, the tests are loaded
        // from this cache's onSyncComplete callback. With no sync needed and no current subject, nothing
        // is loaded.
        if (problemSubjectCache.isSyncRequired(3600)) {
            ErrorLogger.d("sync required. showing dialog loading tests...");
            runOnUiThread(() -> postSyncProblemSubjects());

        }
        else if (currentSubject != null) {
            ErrorLogger.d("(%s) No sync required. get practice tests", LogTags.caller());
            // loadPracticeTests can run straight from the test results cache callback, so the
            // dialog is posted to the UI thread; the loader's result comes back through
            // onProblemsSplit.
            runOnUiThread(PracticeTestListDrawerActivity.this::showLoadingTestsDialog);
            practiceTestLoader.loadProblems(SessionHolder.getUserId(), currentSubject, "");
        }
    }

    private void postSyncProblemSubjects() {
        // Goes through scheduleTask, so the dialog and the sync start in a later message and not
        // within the current call.
        scheduleTask(this::syncProblemSubjectsWithDialog);
    }

    /**
     * The sync result comes back through problemSubjectCacheListener, which loads the tests or
     * dismisses the dialog and shows an error.
     */
    private void syncProblemSubjectsWithDialog() {
        ErrorLogger.d("LTWSC: Show progress dialog");
        showProgressDialog(R.string.progress_sync_subject);
        problemSubjectCache.sync();
    }

    private void showLoadingTestsDialog() {

        ErrorLogger.d("show progress dialog");
        showProgressDialog(R.string.progress_loading_tests);
    }

    private void updateTabTitles() {
        // The fragments exist whenever pagerAdapter does, since setupTabs creates them together.
        if (pagerAdapter != null) {
            pagerAdapter.setCounts(conceptFragment.getItemCount(), quizFragment.getItemCount());

            final TabLayout.Tab conceptTab = tabLayout.getTabAt(0);
            if (conceptTab != null) {
                // Tab 0 is the concept fragment and tab 1 the quiz fragment, matching the order in
                // setupTabs. The count both selects the plural form and fills it: 1 gives the
                // singular form, 3 the plural.
                conceptTab.setText(getResources().getQuantityString(R.plurals.tab_test_by_concept,
                        conceptFragment.getItemCount(), conceptFragment.getItemCount()));
            }

            final TabLayout.Tab quizTab = tabLayout.getTabAt(1);
            if (quizTab != null) {
                quizTab.setText(getResources().getQuantityString(R.plurals.tab_test_other,
                        quizFragment.getItemCount(), quizFragment.getItemCount()));
            }
        }

        // Runs even with no adapter, so the tab layout is adjusted on every call.
        DeviceInfo.adjustTabs(tabLayout);
    }

    @OnClick(R.id.call_vt)
    public void callVtClicked() {

        callContact(AnalyticsKeys.Screen.PracticeTestList);
    }

    @Override
    public void onNavigate(
            final NavigationListener.Destination destination,
            final Bundle options) {

        if (destination == NavigationListener.Destination.PracticeTest) {
            // A given options bundle is changed in place; null gets a new bundle, so the practice
            // test screen always receives the list context and analytics screens.
            final Bundle extras = (options != null) ? options : new Bundle();
            extras.putBoolean("fromPractice", true);
            extras.putString("titleSvgName", getTitleSvgName());
            extras.putSerializable("analyticsListScreen",
                    AnalyticsKeys.Screen.PracticeTestList);
            extras.putSerializable("analyticsScreen",
                    AnalyticsKeys.Screen.PracticeTest);
            super.onNavigate(destination, extras);
        }
        else {
            super.onNavigate(destination, options);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.find_tutor)
    public void onFindTutorClicked() {

        openFindTutor(getCurrentScreen());
    }

    @OnClick(R.id.button_select_subject)
    public void onSelectSubjectClicked() {
        // Clears a pending dismissal so a tap on the button always opens the picker.
        this.subjectPickerDismissed = false;
        openSubjectPicker();
    }

    private void setupTabs() {

        // Starts with tabs and pager hidden and the frame shown; updateProblemLists switches this
        // once items arrive.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);

        conceptFragment = new ProblemItemListFragment();
        quizFragment = new ProblemItemListFragment();
        emptyFragment = new ProblemItemListFragment();

        final Bundle args = new Bundle();
        // Only the empty fragment gets the "no practice test" text, shown when its item list is
        // empty.
        args.putString("emptyText", getString(R.string.message_no_practice_test));
        emptyFragment.setArguments(args);

        // List order fixes the tab positions: index 0 is concept and index 1 is quiz, which
        // updateTabTitles and the analytics tab name rely on.
        final List<Fragment> fragments = new ArrayList<>(2);
        fragments.add(conceptFragment);
        fragments.add(quizFragment);

        // A limit of 4 exceeds the two pages, so both fragments stay alive and keep their items
        // when the other tab is shown.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new PracticeTestPagerAdapter(getSupportFragmentManager(),
                this, fragments);
        viewPager.setAdapter(pagerAdapter);

        // Set just before the listener is added, so the tab selection made while the tabs are set
        // up is not reported.
        suppressTabEvent = true;
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // nop
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (suppressTabEvent) {
                    suppressTabEvent = false;
                }
                else {
                    analytics.track(new AnalyticsKeys.Builder()
                            .screen(AnalyticsKeys.Screen.PracticeTestList)
                            .action(AnalyticsKeys.Action.Selected)
                            .category(AnalyticsKeys.Category.Tab)
                            .put(AnalyticsKeys.Key.TabName,
                                    tab.getPosition() == 0 ? "Concept" : "Quiz")
                            .build());
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // The empty fragment occupies the frame from the start, so a blank list shows its empty
        // text.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, emptyFragment).commit();

    }

    private void updateProblemLists() {
        // With both lists empty the single empty fragment shows, with its "no practice test" text
        // in place of an earlier subject's tests.
        if (conceptProblems.isEmpty() && quizProblems.isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);

            emptyFragment.setItems(quizProblems);
        }
        else {
            // Example: 0 concept and 5 quiz items show the quiz list alone in the frame without
            // tabs.
            if (!quizProblems.isEmpty()
                    && conceptProblems.isEmpty()) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);

                emptyFragment.setItems(quizProblems);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);

                conceptFragment.setItems(conceptProblems);
                quizFragment.setItems(quizProblems);

                updateTabTitles();
            }
        }
    }

    /**
     * Called once from onCreate after injection. Each listener hands UI work to the UI thread,
     * except the test results onSyncComplete, which calls loadPracticeTests directly.
     */
    private void registerCacheListeners() {

        problemSubjectCacheListener = new SyncManager.Listener<Subject>() {
            @Override
            public void onSyncComplete(final Subject subject) {

                // The cache may call back off the UI thread, so the load and the dialogs are moved
                // onto it. The load reads currentSubject when it runs, not the subject handed to
                // onSyncComplete.
                runOnUiThread(() -> loadTests());
            }

            // A null currentSubject is passed to loadProblems as it is; this callback does not
            // check it the way loadPracticeTests does.
            private void loadTests() {

                practiceTestLoader.loadProblems(SessionHolder.getUserId(), currentSubject, "");
            }

            @Override
            public void onUnauthorized() {

                runOnUiThread(() -> showUnauthorizedError());
            }

            @Override
            public void onProgress(final int progress) {
            }

            private void showUnauthorizedError() {

                // The dialog from the sync is dismissed before the alert, so the two are never
                // shown together.
                PracticeTestListDrawerActivity.this.dismissProgressDialog();
                DeviceInfo.showAlert(PracticeTestListDrawerActivity.this,
                        getString(R.string.title_activity_practice_test),
                        "User unauthorized", true);
            }

            @Override
            public void onSyncError(final Subject subject, final String error) {

                // The error is logged on the callback's thread, before being shown on the UI
                // thread.
                ErrorLogger.e("ProblemSubject sync error: %s", error);

                runOnUiThread(() -> showError(error));
            }

            private void showError(final String error) {

                PracticeTestListDrawerActivity.this.dismissProgressDialog();
                DeviceInfo.showAlert(PracticeTestListDrawerActivity.this,
                        getString(R.string.title_activity_practice_test),
                        error, true);
            }

        };
        problemSubjectCache.addListener(problemSubjectCacheListener);

        practiceTestLoaderListener = new ProblemRepository.Listener() {

            @Override
            public void onError(ProblemError error) {

                runOnUiThread(() -> showError(error.message));
            }

            private void showError(final String error) {

                PracticeTestListDrawerActivity.this.dismissProgressDialog();
                DeviceInfo.showAlert(PracticeTestListDrawerActivity.this,
                        getString(R.string.title_activity_practice_test),
                        error, true);
            }

            @Override
            public void onProblemsSplit(
                    final List<PracticeTestItem> conceptItems,
                    final List<PracticeTestItem> quizItems) {

                // Both lists are handed to the UI thread together, so updateProblemLists never
                // sees a half-updated pair.
                runOnUiThread(() -> handleLoaded(conceptItems, quizItems));
            }

            private void handleLoaded(
                    final List<PracticeTestItem> conceptItems,
                    final List<PracticeTestItem> quizItems) {

                ErrorLogger.d("(%s) practice test data returned", LogTags.caller());

                // The new lists replace the old ones rather than being merged.
                conceptProblems = conceptItems;
                quizProblems = quizItems;

                ErrorLogger.d("quizProblems.size: %d", quizProblems.size());
                ErrorLogger.d("conceptProblems.size: %d", conceptProblems.size());

                updateProblemLists();

                // Only the first load reapplies the search, after 500 ms, so a query entered
                // before the data arrived filters the new items.
                if (initialLoadPending) {
                    initialLoadPending = false;

                    if (PracticeTestListDrawerActivity.this.searchInvoked) {
                        new Handler().postDelayed(() -> applyCurrentSearch(), 500);
                    }
                }
            }

            // Only the split concept and quiz result is used here; the proficiency and flat item
            // callbacks are ignored.
            @Override
            public void onProficienciesLoaded(List<SubjectProficiency> proficiencies) {
                // nop
            }

            private void applyCurrentSearch() {

                applySearch(searchQuery);
            }

            @Override
            public void onProblemsLoaded(List<PracticeTestItem> items) {
                // nop
            }
        };
        practiceTestLoader.addListener(practiceTestLoaderListener);

        problemSubjectManagerListener = new SubjectLoadListener() {
            @Override
            public void onSubjectLoaded(final Subject subject) {

                runOnUiThread(() -> applySubject(subject));
            }

            // Sets the subject the later cache and loader calls read, then continues the chain
            // with the test results check.
            private void applySubject(final Subject subject) {

                currentSubject = subject;

                refreshTestResults();
            }

            @Override
            public void onError(final String error) {

                runOnUiThread(() -> showError(error));
            }

            private void showError(final String error) {

                PracticeTestListDrawerActivity.this.dismissProgressDialog();
                // This alert uses the generic error title, not the practice test title used by the
                // other listeners.
                DeviceInfo.showAlert(PracticeTestListDrawerActivity.this,
                        getString(R.string.title_dialog_error), error, true);
            }
        };
        problemSubjectManager.addListener(problemSubjectManagerListener);

        testResultsCacheListener = new SyncManager.Listener<AccountUser>() {
            @Override
            public void onSyncComplete(AccountUser data) {

                // Runs on the cache's callback thread; loadPracticeTests sends its own dialog work
                // to the UI thread.
                reloadPracticeTests();
            }

            private void reloadPracticeTests() {

                loadPracticeTests();
            }

            @Override
            public void onUnauthorized() {

                runOnUiThread(() -> showUnauthorizedError());
            }

            @Override
            public void onProgress(int progress) {

            }

            private void showUnauthorizedError() {

                PracticeTestListDrawerActivity.this.dismissProgressDialog();
                // Unlike the subject cache listener, this alert takes its message from a string
                // resource.
                DeviceInfo.showAlert(PracticeTestListDrawerActivity.this,
                        getString(R.string.title_activity_practice_test),
                        getString(R.string.error_unauthorized), true);
            }

            @Override
            public void onSyncError(AccountUser user, String error) {

                runOnUiThread(() -> showError(error));
            }

            private void showError(final String error) {

                PracticeTestListDrawerActivity.this.dismissProgressDialog();
                DeviceInfo.showAlert(PracticeTestListDrawerActivity.this,
                        getString(R.string.title_activity_practice_test),
                        error, true);
            }
        };
        testResultsCache.addListener(testResultsCacheListener);

    }
}
