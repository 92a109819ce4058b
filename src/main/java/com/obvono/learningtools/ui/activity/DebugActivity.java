/*
 * A debug screen whose buttons flip global switches (unauthorized raising, API timeout, math
 * renderer, flashcard sync, question-of-the-day timing), reset stored prompt and rating state,
 * force crashes or log reports, and open screens filled with saved screenshot data. The screenshot
 * data comes from a chain that starts with syncController.startSync. The controller's subject and
 * problem callbacks configure and run the injected SyncManagers with this activity's own SyncState
 * objects. Their completion listeners save the subject and problem ids and names in
 * AppPreferences. Listeners are registered in onCreate after injection and removed in onDestroy.
 */
package com.obvono.learningtools.ui.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.ApiSettings;
import unnamed.AppPreferences;
import unnamed.SyncManager;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import javax.inject.Inject;
import unnamed.ProblemData;
import unnamed.SyncState;
import unnamed.ResultsSource;
import unnamed.SessionHolder;
import unnamed.Subject;
import unnamed.SyncController;
import unnamed.SyncListener;

public class DebugActivity extends VTActivity {
    /**
     * Convenience method for showing a debug message on the given debug activity
     *
     * @param activity Activity that shows the dialog
     * @param message  Debug message to be displayed
     */
    public static void showDebugMessage(DebugActivity activity, String message) {
        // Safe to call from any thread because showMessageOnUiThread hops to the UI thread; the
        // dialog it shows also dismisses any progress dialog.
        activity.showMessageOnUiThread(message);
    }

    /**
     * Returns the final field, so every sync of problem data gets the same SyncState instance.
     */
    public static SyncState getProblemSyncState(DebugActivity activity) {
        return activity.problemSyncState;
    }

    public static SyncState getSubjectSyncState(DebugActivity activity) {
        return activity.subjectSyncState;
    }

    /**
     * These views are null until ButterKnife.bind in onCreate; the update*Label methods write into
     * them.
     */
    @BindView(R.id.raise_unauth)
    public Button raiseUnauthorized;

    @BindView(R.id.toggle_math_renderer)
    public Button toggleMathRenderer;

    @BindView(R.id.toggle_qotd_notify_every_minute)
    public Button toggleQotdNotifyEveryMinute;

    @BindView(R.id.toggle_sync_user_fc_always)
    public Button toggleSyncUserFlashcardsAlways;

    @BindView(R.id.toggle_timeout)
    public Button toggleTimeOut;

    /**
     * Injected fields stay null until the inject call in onCreate, so anything that touches them
     * must run after it.
     */
    @Inject
    public SyncController syncController;

    @Inject
    public ResultsSource resultsSource;

    /**
     * These sync states are owned by the activity and handed to the data syncs with their items.
     */
    public final SyncState subjectSyncState = new SyncState();
    public final SyncState problemSyncState = new SyncState();

    @Inject
    public SyncManager<ProblemData> problemDataSync;

    @Inject
    public SyncManager<Subject> subjectDataSync;

    @Inject
    public AppPreferences preferences;

    /**
     * Each DeviceInfo.showToast call receives the previous Toast and its return value replaces
     * this field.
     */
    public Toast toast;

    /**
     * Held in fields so that unregisterSyncListeners removes exactly the instances that were
     * added.
     */
    public SyncController.Callback syncListener;
    public SyncManager.Listener<ProblemData> problemDataListener;
    public SyncManager.Listener<Subject> subjectDataListener;

    /**
     * All extras go into one Bundle; the shown caller passes the problem id and name saved by the
     * last successful problem sync.
     */
    public final void openPracticeTest(long problemId, String problemName) {
        Intent intent = new Intent(this, PracticeTestActivity.class);
        Bundle data = new Bundle();
        data.putLong("problemId", problemId);
        data.putString("problemName", problemName);
        data.putBoolean("fromPractice", true);
        data.putString("titleSvgName", "practice_tests.svg");
        data.putSerializable("analyticsListScreen", AnalyticsKeys.Screen.PracticeTestList);
        data.putSerializable("analyticsScreen", AnalyticsKeys.Screen.PracticeTest);
        intent.putExtras(data);
        startActivity(intent);
    }

    public final void openPracticeTestList(long subject) {
        Intent intent = new Intent(this, PracticeTestListDrawerActivity.class);
        intent.putExtra("problemSubjectId", subject);
        startActivity(intent);
    }

    /**
     * The problemId extra comes from the saved screenshot problem, not from a parameter, and
     * matches the id used to look up the respondent in onScreenshotResultsClicked.
     */
    public final void openResults(long problemRespondentId) {
        Intent intent = new Intent(this, ResultsViewActivity.class);
        Bundle data = new Bundle();
        data.putLong("problemRespondentId", problemRespondentId);
        data.putString("titleSvgName", "practice_tests.svg");
        data.putBoolean("showRetake", true);
        data.putLong("problemId", preferences.getScreenshotProblemId());
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Dismissing first means any message, whether an error, an unauthorized notice or a success
     * notice, also ends the progress dialog started by a sync.
     */
    private void showDialog(String message) {
        // dismiss progress dialog
        dismissProgressDialog();

        // show desired message
        DeviceInfo.showAlert(this,
                getString(R.string.title_activity_debug),
                message, false);
    }

    public final void showMessageOnUiThread(final String message) {
        // runOnUiThread runs the action at once when already on the UI thread and otherwise posts
        // it.
        runOnUiThread(() -> showDialog(message));
    }

    public final void registerSyncListeners() {
        // Controller callbacks are the first step: subject data starts a subject sync and problem
        // data starts a problem sync; errors go straight to a dialog.
        syncListener = new SyncListener() {

            @Override
            public void onProblemData(ProblemData problem) {
                // The work is moved onto the UI thread, where the sync is configured and started;
                // the subject path also shows a progress dialog there.
                runOnUiThread(() -> onProblemDataSynced(problem));
            }

            @Override
            public void onSubjectData(Subject subject) {
                runOnUiThread(() -> onSubjectDataSynced(subject));
            }

            @Override
            public void onError(String error) {
                showDebugMessage(DebugActivity.this, error);
            }

            private void onProblemDataSynced(ProblemData problemData) {
                // configure must come before sync so the manager works on this problem with the
                // activity's problemSyncState.
                problemDataSync.configure(getProblemSyncState(DebugActivity.this), problemData);
                problemDataSync.sync();
            }

            private void onSubjectDataSynced(Subject subjectData) {
                // The id and name saved here are read back by openPracticeTestList through
                // onScreenshotPracticeTestListClicked.
                preferences.setScreenshotSubjectId(subjectData.getId());
                preferences.setScreenshotSubjectName(subjectData.getName());

                // This dialog stays up until a later debug message calls showDialog, which
                // dismisses it.
                showProgressDialog(R.string.progress_sync_subject);
                subjectDataSync.configure(getSubjectSyncState(DebugActivity.this), subjectData);
                subjectDataSync.sync();
            }
        };
        syncController.addListener(syncListener);
        subjectDataListener = new SyncManager.Listener<Subject>() {
            @Override
            public void onUnauthorized() {
                showDebugMessage(DebugActivity.this,
                        "Unauthorized [during problem subject data sync]");
            }

            @Override
            public void onSyncComplete(Subject data) {
                // Success goes back to syncController instead of showing a message, so the
                // progress dialog keeps running.
                syncController.onSubjectSynced(data);
            }

            @Override
            public void onSyncError(Subject data, String message) {
                showDebugMessage(DebugActivity.this, message);
            }

            // Progress updates are ignored; the dialog shows no percentage.
            @Override
            public void onProgress(int progress) {
            }
        };
        subjectDataSync.addListener(subjectDataListener);
        problemDataListener = new SyncManager.Listener<ProblemData>() {
            @Override
            public void onUnauthorized() {
                showDebugMessage(DebugActivity.this, "Unauthorized [during problem data sync]");
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSyncError(ProblemData data, String message) {
                showDebugMessage(DebugActivity.this, message);

            }

            @Override
            public void onSyncComplete(ProblemData data) {
                // remember the synced problem for the screenshot screens
                preferences.setScreenshotProblemId(data.getProblemId());
                // The saved problem id and name feed the screenshot practice test and results
                // buttons.
                preferences.setScreenshotProblemName(data.getName());
                // This message is the usual end of the screenshot sync and also dismisses its
                // progress dialog.
                showDebugMessage(DebugActivity.this, "screenshot data sync successful");
            }
        };
        problemDataSync.addListener(problemDataListener);
    }

    /**
     * Pairs with registerSyncListeners and is called from onDestroy, so the sync objects stop
     * calling into a destroyed activity.
     */
    public final void unregisterSyncListeners() {
        problemDataSync.removeListener(problemDataListener);
        subjectDataSync.removeListener(subjectDataListener);
        syncController.removeListener(syncListener);
    }

    public final void updateUnauthorizedLabel() {
        // The yes or no string is formatted into the button label so it shows the current
        // ApiSettings flag.
        raiseUnauthorized.setText(getString(R.string.debug_button_raise_unauth,
                getString(ApiSettings.raiseUnauthorized ? R.string.debug_yes : R.string.debug_no)));
    }

    @OnClick(R.id.clear_mru)
    public void onClearMRUClicked() {
        toast = DeviceInfo.showToast(toast, this, "MRU cleared", Toast.LENGTH_SHORT);
        LearningToolsApplication.clearMru();
    }

    @OnClick(R.id.btn_clear_rate_us_state)
    public void onClearRateUsOptOutClicked() {
        // Rate-us state is kept per user id. Both timestamps get the same current time, both
        // counters go to 0 and both flags go to false.
        long userId = SessionHolder.getCurrentUser().getId();
        long now = System.currentTimeMillis();
        preferences.setRateUsStartTime(userId, now);
        preferences.setRateUsLastPromptTime(userId, now);
        preferences.setRateUsLaunchCount(userId, 0);
        preferences.setRateUsPromptCount(userId, 0);
        preferences.setRateUsOptedOut(userId, false);
        preferences.setRateUsDeclined(userId, false);
    }

    @OnClick(R.id.force_crash)
    public void onCrashClicked() {
        toast = DeviceInfo.showToast(toast, this, "Forced crash", Toast.LENGTH_SHORT);
        // The exception leaves the click handler uncaught, which ends the app process; the toast
        // is requested just before that.
        throw new RuntimeException(getString(R.string.debug_thrown_exception));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen is set before super.onCreate runs.
        setScreen(AnalyticsKeys.Screen.Debug);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ButterKnife.bind(this);

        // Injection must come before registerSyncListeners and the label updates, since both use
        // injected fields such as preferences and syncController.
        LearningToolsApplication.getApplicationInstance()
                .getComponent()
                .createActivityComponent(new ActivityModule(this))
                .inject(this);

        // The support action bar can be null depending on the theme, so the up button is only
        // enabled when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        registerSyncListeners();

        updateUnauthorizedLabel();
        updateTimeoutLabel();
        updateSyncFlashcardsLabel();
        updateMathRendererLabel();
        updateQotdLabel();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the base class tears down, so no sync callback arrives
        // during or after destruction.
        unregisterSyncListeners();
        super.onDestroy();
    }

    @OnClick(R.id.force_usage_count)
    public void onForceUsageCount() {
        toast = DeviceInfo.showToast(toast, this, "Usage count set to 9000", Toast.LENGTH_SHORT);
        LearningToolsApplication.addUsage(9000);
    }

    @OnClick(R.id.btn_launch_recommend)
    public void onLaunchRecommendClicked() {
        startActivity(new Intent(this, RecommendActivity.class));
    }

    @OnClick(R.id.raise_unauth)
    public void onRaiseClicked() {
        toast = DeviceInfo.showToast(toast, this, "Unauth toggled", Toast.LENGTH_SHORT);
        // XOR with true flips the static flag; the label is then refreshed to match.
        ApiSettings.raiseUnauthorized ^= true;
        updateUnauthorizedLabel();
    }

    @OnClick(R.id.reset_has_shown_qotd_prompt)
    public void onResetHasShownQotdPrompt() {
        toast = DeviceInfo.showToast(toast, this, "QotD reset", Toast.LENGTH_SHORT);
        preferences.setQotdPromptShown(false);
    }

    @OnClick(R.id.reset_last_problem_subject)
    public void onResetLastProblemSubjectClicked() {
        toast = DeviceInfo.showToast(toast, this, "Problem subject reset", Toast.LENGTH_SHORT);
        // 0L is stored as the last problem subject id.
        syncController.setLastProblemSubjectId(0L);
    }

    @OnClick(R.id.reset_rated)
    public void onResetRatedClicked() {
        toast = DeviceInfo.showToast(toast, this, "Rated Reset", Toast.LENGTH_SHORT);
        // The rating is kept in the "LAPPUserPrefs" file under "UserRating"; apply writes the
        // removal to disk in the background.
        SharedPreferences ratingPreferences = getSharedPreferences("LAPPUserPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ratingPreferences.edit();
        editor.remove("UserRating");
        editor.apply();
    }

    @OnClick(R.id.reset_ask_upgrade)
    public void onResetUpgradeClicked() {
        toast = DeviceInfo.showToast(toast, this, "Ask to Upgrade reset", Toast.LENGTH_SHORT);
        // Clears the flag that CreateAccountActivity.onCreate sets.
        LearningToolsApplication.skipCreateAccountPrompt = false;
    }

    @OnClick(R.id.screenshot_practice_test)
    public void onScreenshotPracticeTestClicked() {
        openPracticeTest(preferences.getScreenshotProblemId(), preferences.getScreenshotProblemName());
    }

    @OnClick(R.id.screenshot_practice_test_list)
    public void onScreenshotPracticeTestListClicked() {
        openPracticeTestList(preferences.getScreenshotSubjectId());
    }

    @OnClick(R.id.screenshot_results)
    public void onScreenshotResultsClicked() {
        // The respondent is looked up for the current user and the saved screenshot problem, and
        // openResults reuses that same problem id.
        long id = resultsSource.getRespondentId(SessionHolder.getUserId(), preferences.getScreenshotProblemId());
        openResults(id);
    }

    @OnClick(R.id.screenshot_sync_data)
    public void onScreenshotSyncData() {
        // open progress dialog with message.
        showProgressDialog(R.string.progress_loading);
        // Starts the sync chain handled by the listeners built in registerSyncListeners; the
        // progress dialog shown above lasts until a debug message replaces it.
        syncController.startSync();
    }

    @OnClick(R.id.send_error)
    public void onSendErrorClicked() {
        toast = DeviceInfo.showToast(toast, this, "Debug error sent", Toast.LENGTH_SHORT);
        // Sends an error-level report; the warning button below uses the warn level instead.
        ErrorLogger.e("Debug force error send");
    }

    @OnClick(R.id.send_warning)
    public void onSendWarningClicked() {
        toast = DeviceInfo.showToast(toast, this, "Debug warning sent", Toast.LENGTH_SHORT);
        ErrorLogger.w("Debug force warning send");
    }

    @OnClick(R.id.toggle_math_renderer)
    public void onToggleMathRenderer() {
        LearningToolsApplication app = LearningToolsApplication.getApplicationInstance();
        // useMathJax selects the renderer: true shows MathJax, false KaTeX.
        app.useMathJax ^= true;
        updateMathRendererLabel();
    }

    @OnClick(R.id.toggle_qotd_notify_every_minute)
    public void onToggleQotdNotifyEveryMinute() {
        // The preference is written first because syncQotdSettings is given the preferences object
        // together with the app's notification helper.
        preferences.setQotdNotifyEveryMinute(!preferences.isQotdNotifyEveryMinute());
        AppPreferences.syncQotdSettings(preferences,
                LearningToolsApplication.getApplicationInstance().getQotdNotifications());
        updateQotdLabel();
    }

    @OnClick(R.id.toggle_sync_user_fc_always)
    public void onToggleSyncUserFlashcardsAlwaysButtonClicked() {
        LearningToolsApplication.setSyncUserFlashcardsAlways(!LearningToolsApplication.isSyncUserFlashcardsAlways());
        updateSyncFlashcardsLabel();
    }

    @OnClick(R.id.toggle_timeout)
    public void onToggleTimeoutClicked() {
        // Toggles between two values: 20000 becomes 6000, and any other current value, 6000
        // included, becomes 20000.
        int timeout = ApiSettings.getTimeout() == 20000 ? 6000 : 20000;
        ApiSettings.setTimeout(timeout);
        updateTimeoutLabel();
    }

    @OnClick(R.id.trigger_qotd_notification)
    public void onTriggerQotdNotification() {
        LearningToolsApplication app =
                LearningToolsApplication.getApplicationInstance();
        app.getQotdNotifications().showNotification();
    }

    @OnClick(R.id.view_log)
    public void onViewLogClicked(View view) {
        // The new activity scales up from the tapped button's full bounds, from its top-left
        // corner (0, 0) to its width and height.
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        startActivity(new Intent(this, DebugLogViewerActivity.class), options.toBundle());
    }

    public final void updateTimeoutLabel() {
        toggleTimeOut.setText(getString(R.string.debug_button_toggle_timeout, ApiSettings.getTimeout()));
    }

    public final void updateMathRendererLabel() {
        LearningToolsApplication app =
                LearningToolsApplication.getApplicationInstance();
        // Mirrors onToggleMathRenderer: true is labelled MathJax, false KaTeX.
        String math = app.useMathJax ? "MathJax" : "KaTeX";
        toggleMathRenderer.setText(getString(R.string.debug_button_toggle_math_renderer, math));
    }

    public final void updateQotdLabel() {
        // The label reads the stored preference, so it shows On or Off as last saved rather than
        // as cached here.
        toggleQotdNotifyEveryMinute.setText(getString(
                R.string.debug_button_toggle_qotd_notify_every_minute,
                preferences.isQotdNotifyEveryMinute() ? "On" : "Off"));
    }

    public final void updateSyncFlashcardsLabel() {
        // Uses the same yes and no strings as the unauthorized label, read from the application's
        // static setting.
        toggleSyncUserFlashcardsAlways.setText(getString(
                R.string.debug_button_toggle_sync_user_fc_always,
                getString(LearningToolsApplication.isSyncUserFlashcardsAlways()
                        ? R.string.debug_yes
                        : R.string.debug_no)));
    }
}
