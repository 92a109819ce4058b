/*
 * Shows the question of the day. It works out a subject, asks ProblemRepository for that subject's
 * problem, and when the problem arrives it swaps a PracticeTestFragment into R.id.fragment.
 * onCreate reads the subject from the intent, then setUpProblemLoader registers the repository
 * listener and builds a SubjectSelector (targeted app) or a SubjectPicker. After that, onCreate
 * registers on the EventBus and makes the first request. Later subject changes come from the
 * selector or picker callbacks, or from SubjectSelection events sent by the selection screen. Each
 * of these sets problemSubjectId before calling requestProblem. Back and Up open a quit dialog
 * that pauses the fragment's counters.
 */
package com.obvono.learningtools.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.fragment.PracticeTestFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.ComponentHolder;
import androidx.core.content.ContextCompat;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import org.greenrobot.eventbus.EventBus;
import javax.inject.Inject;
import unnamed.NavigationListener;
import unnamed.Problem;
import unnamed.SubjectPicker;
import unnamed.ProblemHost;
import unnamed.ProblemListener;
import unnamed.QuestionTimer;
import unnamed.ProblemRepository;
import unnamed.SessionHolder;
import unnamed.ShareUtils;
import unnamed.StringUtils;
import unnamed.Subject;
import unnamed.SubjectHelper;
import unnamed.SubjectSelection;
import unnamed.SubjectSelector;
import unnamed.ViewHost;

public class QuestionDayActivity extends VTActivity implements ProblemHost, ComponentHolder, ViewHost {

    @Inject
    public ProblemRepository problemRepository;

    @BindView(R.id.select_subject_text)
    public TextView selectSubjectText;

    /**
     * Every requestProblem call reads this field, so each subject path assigns it before
     * requesting. It stays 0 when no subject is found, and a value of 0 or less skips the initial
     * load in onCreate.
     */
    public long problemSubjectId;
    /**
     * Kept so onDestroy can remove the same instance it registered.
     */
    public ProblemRepository.Listener problemListener;
    public SubjectPicker subjectPicker;
    public SubjectSelector subjectSelector;
    /**
     * Null until the first problem is shown. The quit dialog treats null as a test time of 0 and
     * skips the pause, resume and terminate calls.
     */
    public PracticeTestFragment testFragment;
    public ActivityComponent activityComponent;
    /**
     * Guards startSubjectSelection against opening the selection screen twice. It is cleared when
     * a SubjectSelection event arrives.
     */
    public boolean isSelectingSubject;

    @Inject
    public EventBus eventBus;

    public SubjectHelper subjectHelper;

    /**
     * Shows the loading progress and requests the problem of the current subject.
     */
    private void loadProblem() {
        showProgress( R.string.progress_loading );
        // The result comes back later through problemListener, which hides this progress in both
        // its success and error paths.
        problemRepository.requestProblem(problemSubjectId, false);
    }

    /**
     * Unlike loadProblem, no progress is shown here; the picker is also refreshed when one exists.
     */
    private void reloadProblem() {
        problemRepository.requestProblem(problemSubjectId, false);
        if (subjectPicker != null) {
            subjectPicker.refresh();
        }
    }

    /**
     * Registers the problem listener, then sets up either the subject selector or the subject
     * picker depending on the app type; called once from onCreate after injection.
     */
    public final void setUpProblemLoader() {
        // Both callbacks pass their work to runOnUiThread, so the fragment transaction and the
        // alert run on the main thread whatever thread the repository calls back on.
        problemListener = new ProblemListener() {

            @Override
            public void onProblemLoaded(final long subjectId, final Problem problem) {
                runOnUiThread(() -> showProblem(problem));
            }

            private void showProblem(final Problem problem) {
                // Progress is hidden before the destroyed check, so it is dismissed even when the
                // fragment is not shown.
                hideProgress();
                if ( !hasBeenDestroyed() ) {
                    // Each loaded problem builds a new fragment that replaces the previous one,
                    // and testFragment always points to the latest.
                    testFragment = new PracticeTestFragment();
                    final Bundle args = new Bundle();
                    args.putLong( "problemId", problem.getId() );
                    args.putLong("problemQuestionIdQotd", problem.getQuestionId());
                    args.putString("titleSvgName", "qotd.svg");
                    args.putSerializable("analyticsScreen", AnalyticsKeys.Screen.QuestionOfDayTest);
                    testFragment.setArguments( args );
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, testFragment).commit();
                }
            }

            @Override
            public void onError(final String message) {
                runOnUiThread(() -> {
                    showError(message);
                });
            }

            private void showError(final String message) {
                hideProgress();
                DeviceInfo.showAlert(QuestionDayActivity.this, getString(R.string.title_qotd), message, true);
            }
        };

        // Registered before the selector or picker exists and before onCreate's first request, so
        // every problem result in this activity's life reaches the listener.
        problemRepository.addListener(problemListener);

        if ( LearningToolsApplication.isTargetedApp() ) {

            // Progress stays up until the selector reports onSubjectChanged, which hides it.
            showProgress(R.string.progress_loading);

            // The %s in message_select_subject is replaced by the target subject text, styled
            // italic and coloured with ListItemDetailText.
            selectSubjectText.setText(StringUtils.formatSpans(
                    getString(R.string.message_select_subject),
                    new StringUtils.FormatArg("%s",
                            getString(R.string.app_var_targetSubject),
                            new StyleSpan(Typeface.ITALIC),
                            new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText)))
            ));

            // 5 is the section id of the question of the day
            subjectSelector = new SubjectSelector(this, 5, getSpinner(), selectSubjectText, new SubjectSelector.Listener() {
                @Override
                public void onSubjectSelected(final Subject selectedSubject) {
                    // A null selection is ignored: nothing is logged and nothing is requested.
                    if (selectedSubject != null) {
                        analytics.logEvent(new AnalyticsKeys.Builder()
                                .setScreen(AnalyticsKeys.Screen.QuestionOfDay)
                                .setAction(AnalyticsKeys.Action.Selected)
                                .setCategory(AnalyticsKeys.Category.Subject)
                                .putString(AnalyticsKeys.Key.SubjectName, selectedSubject.getName())
                                .build());

                        // The request goes through requireConnection, so while the device is
                        // offline it waits for the connection dialog's retry.
                        requireConnection(() -> selectSubject(selectedSubject));
                    }
                }

                @Override
                public void onSubjectChanged(Subject subject) {
                    // A null subject keeps the previous id, but the progress is still hidden and
                    // the selector refreshed.
                    if (subject != null) {
                        problemSubjectId = subject.getId();
                    }
                    hideProgress();
                    subjectSelector.refresh();
                }

                private void selectSubject(Subject selectedSubject) {
                    showProgress(R.string.progress_loading);
                    // The id is stored before the request, so later reloads ask for this same
                    // subject.
                    problemSubjectId = selectedSubject.getId();
                    problemRepository.requestProblem(problemSubjectId, false);
                }

                @Override
                public void onCancelled() {
                    // Resetting the selector touches views, so it is posted to the UI thread.
                    runOnUiThread(() -> clearSelector());
                }

                private void clearSelector() {
                    subjectSelector.reset();
                }
            });

            subjectSelector.start();

        } else {

            subjectPicker = new SubjectPicker( this, getSpinner(), null, new SubjectPicker.Listener() {
                @Override
                public void onSubjectSelected(Subject subject) {
                    // No request is made here. The load happens later, when the selection screen's
                    // SubjectSelection event reaches onEvent.
                    if (subject.getId() == -1) {
                        //No value of this subject saved, so redirect to subject selection
                        startSubjectSelection();
                    }
                    else {
                        requireConnection(() -> applySubject(subject));
                    }
                }

                @Override
                public void onSubjectChanged(Subject subject) {

                }

                private void applySubject(Subject subject) {
                    // Marks a subject as chosen and stores it as the app's current subject, so
                    // later launches and the picker start from it, and then requests its problem.
                    subjectHelper.setSubjectSelected(true);
                    problemSubjectId = subject.getId();
                    LearningToolsApplication.setCurrentSubject(subject);
                    problemRepository.requestProblem(problemSubjectId, false);
                }
            });

            Subject currentSubjectSaved = LearningToolsApplication.getCurrentSubject();
            // A negative id counts as no saved subject, the same as null.
            if (currentSubjectSaved == null || currentSubjectSaved.getId() < 0) {
                //No value of this subject saved, so redirect to subject selection
                startSubjectSelection();
            }

        }

    }

    public QuestionTimer questionTimer;

    /**
     * Created lazily on the first call and reused by every later call.
     */
    public QuestionTimer getQuestionTimer() {
        if (questionTimer == null) {
            questionTimer = new QuestionTimer(this);
        }
        return questionTimer;
    }

    /** This screen always shows the question of the day. */
    public boolean isQotdFlagSet() {
        return true;
    }

    public SubjectHelper getSubjectHelper() {
        return subjectHelper;
    }

    /**
     * Prompt the user to quit or continue the test/quiz.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    public void onCreate( Bundle savedState ) {
        setScreen( AnalyticsKeys.Screen.QuestionOfDay );
        super.onCreate( savedState );
        setContentView( R.layout.activity_question_day );
        // Must follow setContentView so that select_subject_text exists when it is bound.
        ButterKnife.bind( this );

        // Without a session the activity closes
        if (SessionHolder.getSession() == null) {
            // finish only schedules the close, so onCreate keeps running; the initial load at the
            // end checks the session again for this reason.
            finish();
        }

        subjectHelper = new SubjectHelper(this);

        // Injection fills problemRepository and eventBus, and setUpProblemLoader and the event
        // registration below both use them.
        activityComponent = LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent( new ActivityModule( this ) );
        activityComponent.inject( this );

        if ( LearningToolsApplication.isTargetedApp() ) {
            // Targeted app: a missing extra falls back to the repository's default subject id.
            problemSubjectId = getIntent().getLongExtra("problemSubjectId", LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository().getDefaultSubjectId());
        } else {
            // -1 marks a missing extra. In that case the app's current subject is used instead.
            long subjectIdExtra = getIntent().getLongExtra("problemSubjectId", -1L);
            Subject foundSubject = null;

            if ( subjectIdExtra != -1L ) {
                foundSubject = LearningToolsApplication.getApplicationInstance().getComponent().subjectRepository().findSubject( subjectIdExtra );

                if (foundSubject != null) {
                    // The subject found from the extra is added to the app's subjects and made
                    // current, as a selection from the selection screen would be.
                    LearningToolsApplication.addSubject(foundSubject);
                    LearningToolsApplication.setCurrentSubject(foundSubject);
                    if (subjectPicker != null) {
                        subjectPicker.refresh();
                    }
                }
            } else {
                foundSubject = LearningToolsApplication.getCurrentSubject();
            }

            if (foundSubject != null) {
                problemSubjectId = foundSubject.getId();
            } else {
                // Example: no extra and no current subject leave problemSubjectId at 0, so the
                // selection screen opens and the load at the end of onCreate is skipped.
                startSubjectSelection();
            }
        }

        ErrorLogger.d("The passed problem subject ID is %d", problemSubjectId);

        // A launch from a notification logs an event. The Value key is added only when a message
        // index was passed; -1 means none was.
        if (getIntent().getBooleanExtra("fromQotdNotification", false)) {
            int messageIndex = getIntent().getIntExtra("fromQotdNotificationMessageIndex", -1);

            if (messageIndex == -1) {
                analytics.logEvent(new AnalyticsKeys.Builder()
                        .setScreen(AnalyticsKeys.Screen.QuestionOfDay)
                        .setAction(AnalyticsKeys.Action.Notification)
                        .putString(AnalyticsKeys.Key.Type, AnalyticsKeys.Screen.QuestionOfDay.getValue())
                        .build());
            } else {
                analytics.logEvent(new AnalyticsKeys.Builder()
                        .setScreen(AnalyticsKeys.Screen.QuestionOfDay)
                        .setAction(AnalyticsKeys.Action.Notification)
                        .putString(AnalyticsKeys.Key.Type, AnalyticsKeys.Screen.QuestionOfDay.getValue())
                        .putInt(AnalyticsKeys.Key.Value, messageIndex)
                        .build());
            }
        }

        setupActionBar();
        setTitleSvg( "qotd.svg" );

        if ( getSupportActionBar() != null ) {
            // The Up arrow is enabled here, and its tap goes to the quit dialog through
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            getSupportActionBar().setHomeButtonEnabled( true );
        }

        setUpProblemLoader();

        // Registration comes after setUpProblemLoader so SubjectSelection events find the picker
        // or selector already built.
        eventBus.register(this);

        if (SessionHolder.getSession() != null) {
            // Example: after startSubjectSelection, problemSubjectId is 0, so nothing loads here
            // and the first load waits for the SubjectSelection event.
            if ( problemSubjectId > 0 ) {
                requireConnection(this::loadProblem);
            }
        }
    }

    @Override
    public void onDestroy() {
        if ( problemRepository != null ) {
            // Removing the listener stops the repository from calling back into a destroyed
            // activity.
            problemRepository.removeListener(problemListener);
        }
        // Only one of selector and picker is built, depending on the app type, so each release is
        // null-guarded.
        if ( subjectSelector != null ) {
            subjectSelector.release();
        }
        if ( subjectPicker != null ) {
            subjectPicker.release();
        }
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectSelection subjectSelection) {
        isSelectingSubject = false;
        if (subjectSelection.subject != null) {
            subjectHelper.setSubjectSelected(true);

            Subject currentSubject = subjectSelection.subject;
            problemSubjectId = currentSubject.getId();
            LearningToolsApplication.addSubject(currentSubject);
            LearningToolsApplication.setCurrentSubject(currentSubject);
            // reloadProblem shows no progress, unlike loadProblem, and also refreshes the picker.
            requireConnection(this::reloadProblem);
        } else {
            if (LearningToolsApplication.getUsageCount() == 0) {
                finish();
            } else {
                if (subjectPicker != null) {
                    subjectPicker.refresh();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.menu_qotd, menu );
        return true;
    }

    @Override
    public ActivityComponent getComponent() {
        return activityComponent;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        switch ( item.getItemId() ) {

            case android.R.id.home:
                // Up opens the quit dialog instead of the default up navigation.
                showQuitDialog();
                return true;
            case R.id.action_share:
                shareQuestion();
                return true;

            default:
                return super.onOptionsItemSelected( item );
        }
    }

    public boolean isSubjectSelectorActive() {
        return subjectSelector != null && subjectSelector.isActive();
    }

    /**
     * Logs the share action and starts sharing.
     */
    public void shareQuestion() {
        ErrorLogger.d("initiateShare");
        analytics.logEvent(new AnalyticsKeys.Builder()
                .setScreen(AnalyticsKeys.Screen.QuestionOfDay)
                .setAction(AnalyticsKeys.Action.Selected)
                .setCategory(AnalyticsKeys.Category.Share)
                .build());

        ShareUtils.share(this);
    }

    /**
     * If the user tries to quit the activity, a dialog appears asking
     * the user whether they want to quit or continue the test/quiz.
     */
    public final void showQuitDialog() {
        // The time is read when the dialog opens, so both Quit and Continue log the time at that
        // moment, or 0 before any fragment exists.
        final long testTime = testFragment == null ? 0 : testFragment.getTotalTime();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The order of the option array matters: index 0 quits and index 1 continues, as handled
        // in onQuitDialogChosen.
        builder.setTitle(R.string.test_confirm_quit_title_qotd).setItems(R.array.test_confirm_quit_options_qotd,
                (dialog, which) -> onQuitDialogChosen(testTime, dialog, which));
        // Leaving the dialog by back or a tap outside it continues the test, as Continue does.
        builder.setOnCancelListener(dialog -> {
            if (testFragment != null) {
                testFragment.resumeProgress();
            }
        });

        final AlertDialog dialog = builder.create();
        // The test counters are paused while the dialog is open and resumed on Continue or when
        // the dialog is cancelled.
        if(testFragment != null)
        {
            // pause the test counters
            testFragment.pauseProgress();
        }
        dialog.show();
    }

    private void onQuitDialogChosen(final long testTime, final DialogInterface dialog, final int which) {

        // Index 0 logs the quit, ends the fragment's progress and closes the activity. Any index
        // other than 0 or 1 does nothing.
        if (which == 0) {
            ErrorLogger.d("quit now");

            analytics.logEvent(new AnalyticsKeys.Builder()
                    .setScreen(AnalyticsKeys.Screen.QuestionOfDay)
                    .setAction(AnalyticsKeys.Action.Quit)
                    .putString(AnalyticsKeys.Key.Value, "Now")
                    .putLong(AnalyticsKeys.Key.TestTime, testTime)
                    .build()
            );
            if(testFragment != null)
            {
                // clean up the progress of the test fragment
                testFragment.terminateProgress();
            }

            finish();
        } else if (which == 1) {
            ErrorLogger.d("continue");

            analytics.logEvent(new AnalyticsKeys.Builder()
                    .setScreen(AnalyticsKeys.Screen.QuestionOfDay)
                    .setAction(AnalyticsKeys.Action.Quit)
                    .putString(AnalyticsKeys.Key.Value, "Continue")
                    .putLong(AnalyticsKeys.Key.TestTime, testTime)
                    .build()
            );

            // Dismissed explicitly before the counters are resumed.
            dialog.dismiss();
            if(testFragment != null)
            {
                // resume the test counters
                testFragment.resumeProgress();
            }

        }
    }


    public final void startSubjectSelection() {
        // Section id 5 and the qotd title and image match the ones the SubjectSelector uses. The
        // flag stays set until onEvent clears it.
        if (!isSelectingSubject) {
            isSelectingSubject = true;
            final Intent subjectSelectionIntent = new Intent(this, SelectProblemSubjectActivity.class);
            subjectSelectionIntent.putExtra("sectionId", 5);
            subjectSelectionIntent.putExtra("titleText", getString(R.string.drawer_question_day));
            subjectSelectionIntent.putExtra("titleSvgName", "qotd.svg");
            startActivity(subjectSelectionIntent);
        }
    }

    @Override
    public void onNavigate(NavigationListener.Destination destination, Bundle args) {
        // Only TestResults is handled; other destinations are ignored. A null args bundle is
        // replaced so the title image can be added, and the results screen replaces this activity.
        switch (destination) {
            case TestResults:
                final Intent intent = new Intent(this, ResultsViewActivity.class);
                if (args==null) {
                    args=new Bundle();
                }
                args.putString("titleSvgName", "qotd.svg");
                intent.putExtras(args);
                startActivity(intent);
                finish();
                break;
        }

    }

}
