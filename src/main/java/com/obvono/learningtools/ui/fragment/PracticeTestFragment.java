/*
 * Runs one practice test, or a single question of the day, inside a WebView. onCreateView injects
 * dependencies, reads the arguments, picks a timer and registers listeners with the sync manager,
 * results service, test loader and JavaScript bridge. It then either syncs the problem data first
 * or goes straight to initializeTest. Questions become a TestSession, and each current question's
 * content is loaded and rendered as HTML; answers come back from page script, advance the session,
 * and lead to submitting results and navigating to the results screen. Every background callback
 * hops to the UI thread, and onDestroyView stops the session and unregisters every listener.
 */
package com.obvono.learningtools.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.common.ui.view.PercentCompleteView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.PracticeTestItem;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.QuestionDayActivity;
import com.obvono.learningtools.ui.activity.VTActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.Answer;
import unnamed.UrlHelper;
import unnamed.BaseFragment;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import javax.inject.Inject;
import unnamed.JavascriptBridge;
import unnamed.LogTags;
import unnamed.NavigationListener;
import unnamed.ProblemData;
import unnamed.SyncManager;
import unnamed.Question;
import unnamed.HtmlRenderer;
import unnamed.QuestionTimer;
import unnamed.QueuedTask;
import unnamed.ConceptResult;
import unnamed.ResultsService;
import unnamed.SessionHolder;
import unnamed.SyncState;
import org.greenrobot.eventbus.EventBus;
import unnamed.TestLoader;
import unnamed.ResultSet;
import unnamed.TestSession;

/**
 * Receives session ticks, page-loaded notices and answer selections through the two listener
 * interfaces, and handles the loader, sync and results callbacks with anonymous listeners created
 * in onCreateView.
 */
public class PracticeTestFragment extends BaseFragment
        implements TestSession.Listener, JavascriptBridge.Listener {
    /**
     * These views are bound by ButterKnife in onCreateView and are null until then.
     */
    @BindView(R.id.empty_practice)
    public TextView emptyPractice;
    @BindView(R.id.percent_complete)
    public PercentCompleteView percentCompleteView;
    @BindView(R.id.webview_question)
    public WebView webView;
    @BindView(R.id.question_count)
    public TextView questionCount;
    @BindView(R.id.question_container)
    public View questionContainer;
    @BindView(R.id.test_progress)
    public View testProgressView;
    @BindView(R.id.prev_question)
    public View prevQuestion;
    @BindView(R.id.next_question)
    public View nextQuestion;
    @BindView(R.id.show_results)
    public View showResults;
    /**
     * Injected through the activity component in onCreateView, which must happen before testLoader
     * is first used to read the problem.
     */
    @Inject
    public SyncManager<ProblemData> problemDataSync;
    @Inject
    public TestLoader testLoader;
    @Inject
    public ResultsService resultsSubmitter;
    @Inject
    public EventBus eventBus;
    /**
     * Set from the "problemId" argument, or -1 when the arguments lack that key.
     */
    public long problemId;
    /**
     * A non-null value switches the fragment into question-of-the-day mode, which is what isQotd
     * tests.
     */
    public Long qotdQuestionId;
    /**
     * The running session; it is replaced in initializeProgressFinish and nulled on destroy or
     * terminate, so every handler checks it for null.
     */
    public TestSession progress;
    public String analyticsProblemName;
    /**
     * The listener references are kept so onDestroyView can unregister the same instances that
     * were added.
     */
    public TestLoader.Listener testLoaderListener;
    public SyncManager.Listener<ProblemData> problemDataSyncListener;
    public ResultsService.Listener resultsListener;
    public JavascriptBridge javascriptBridge;
    public QuestionTimer timer;
    /**
     * Blocks a second submission while one is pending; only a results error clears it again.
     */
    public boolean resultsRequested = false;
    /**
     * Defaults that the arguments can override; without an explicit list screen, listScreen falls
     * back to screen.
     */
    public AnalyticsKeys.Screen screen = AnalyticsKeys.Screen.PracticeTest;
    public AnalyticsKeys.Screen listScreen = AnalyticsKeys.Screen.PracticeTestList;
    /**
     * Handed to problemDataSync.configure together with the loaded problem.
     */
    public final SyncState syncParams = new SyncState();

    /**
     * Must run before javascriptBridge is used, because it is what creates the bridge; the page
     * script reaches the bridge under the name "Android".
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output is only logged, and returning true marks the message as
                // handled.
                ErrorLogger.d("%s console: %s", LogTags.caller(), consoleMessage.message());
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // The method does nothing besides returning true, so a tapped link is neither loaded
            // in this view nor opened anywhere else by this code.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Intercept all outgoing links.
                return true;
            }
        });
        javascriptBridge = new JavascriptBridge(getContext());
        webView.addJavascriptInterface(javascriptBridge, "Android");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorLogger.d("%s onCreateView", LogTags.caller());
        View v = inflater.inflate(R.layout.fragment_practice_test, container, false);
        ButterKnife.bind(this, v);

        // The injection has to run before the argument block below, which calls
        // testLoader.getProblem.
        LearningToolsApplication.getApplicationInstance().getComponent().createActivityComponent(new ActivityModule(getActivity())).inject(this);
        // The question-of-the-day activity shares its own timer; any other host gets a new one,
        // and the cast fails if that host is not a VTActivity.
        if (getActivity() instanceof QuestionDayActivity) {
            timer = ((QuestionDayActivity) getActivity()).getQuestionTimer();
        } else {
            timer = new QuestionTimer((VTActivity) getActivity());
        }
        String name = null;
        ProblemData problemData = null;
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("analyticsScreen")) {
                screen = (AnalyticsKeys.Screen) b.getSerializable("analyticsScreen");
            }
            // Example: arguments with "analyticsScreen" set but no list key make listScreen equal
            // that screen. Arguments with neither key make listScreen PracticeTest, while missing
            // arguments leave it at PracticeTestList.
            if (b.containsKey("analyticsListScreen")) {
                listScreen = (AnalyticsKeys.Screen) b.getSerializable("analyticsListScreen");
            } else {
                listScreen = screen;
            }
            problemId = b.getLong("problemId", -1);
            // The key's presence, not its value, decides question-of-the-day mode, because getLong
            // cannot return null.
            if (b.containsKey("problemQuestionIdQotd")) {
                qotdQuestionId = b.getLong("problemQuestionIdQotd");
            } else {
                qotdQuestionId = null;
            }
            // This can be null, in which case the timer gets a null name and analytics records
            // "<null>".
            problemData = testLoader.getProblem(problemId);
            if (problemData != null) {
                name = problemData.getName();
            }
            // In question-of-the-day mode, the timer flag is set only when the host activity
            // reports it. Otherwise the timer shows the problem name.
            if (isQotd()) {
                if (getActivity() instanceof QuestionDayActivity && ((QuestionDayActivity) getActivity()).isQotdFlagSet()) {
                    timer.setQotdFlag(true);
                }
            } else {
                timer.setProblemName(name);
            }
            timer.setTitleSvgName(b.getString("titleSvgName"));
            // The retake flag only chooses the analytics category; it does not change how the test
            // runs.
            boolean isRetake = b.getBoolean("isRetake", false);

            analyticsProblemName = problemData == null ? "<null>" : problemData.getName();
            analytics.track(new AnalyticsKeys.Builder()
                    .setScreen(listScreen)
                    .setAction(AnalyticsKeys.Action.Selected)
                    .setCategory(
                            isRetake
                                    ? AnalyticsKeys.Category.Retake
                                    : AnalyticsKeys.Category.Test)
                    .putLong(AnalyticsKeys.Key.TestId, problemId)
                    .putString(AnalyticsKeys.Key.TestName, analyticsProblemName)
                    .build());
        } else {
            // Without arguments, the problem data stays null and problemId stays 0, yet setup
            // continues below.
            ErrorLogger.e("No arguments passed to PracticeTestFragment");
        }
        // The web view is set up before the listener is added, since addListener needs the bridge
        // instance that initWebView creates.
        initWebView();
        javascriptBridge.addListener(this);
        // The listener is assigned and registered in one expression so that onDestroyView can
        // remove this exact object.
        resultsSubmitter.addListener(resultsListener = new ResultsService.Listener() {
            @Override
            public void onResultsListLoaded(List<ResultSet> results) {
            }

            @Override
            public void onResultsLoaded(ResultSet results, List<ConceptResult> items) {
            }

            @Override
            public void onConceptResultsLoaded(final ResultSet testResults, List<ConceptResult> resultItems) {
                // Posts the results event first, then navigates on the UI thread; the activity
                // check covers callbacks that arrive after detach.
                eventBus.post(new ResultsSubmitTask(testResults));
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showResult(testResults));
                }
            }

            @Override
            public void onError(final String error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showResultError(error));
                }
            }

            // Clears resultsRequested so Show Results can submit again, and resumes the session
            // once the alert is dismissed.
            private void showResultError(String error) {
                if (getActivity() != null && !VTActivity.isActivityDestroyed(getActivity())) {
                    ErrorLogger.e("test result error: %s", error);
                    hideProgressDialog();
                    resultsRequested = false;
                    DeviceInfo.showAlert(getActivity(), getString(R.string.title_activity_practice_test), error, false, () -> resumeTest());
                }
            }

            private void resumeTest() {
                resumeProgress();
            }

            // Hands the respondent id of the result set to the navigation step, and skips it when
            // the activity is gone or destroyed.
            private void showResult(ResultSet result) {
                if (getActivity() != null && !VTActivity.isActivityDestroyed(getActivity())) {
                    hideProgressDialog();
                    ErrorLogger.d("Got test results back!");
                    launchResultsViewActivity(result.getProblemRespondentId());
                }
            }
        });

        // The sync listener runs on a background path, so each outcome is forwarded to a UI-thread
        // helper that first hides the loading dialog.
        problemDataSync.addListener(problemDataSyncListener = new SyncManager.Listener<ProblemData>() {
            @Override
            public void onUnauthorized() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> unauthorized());
                }
            }

            @Override
            public void onSyncComplete(ProblemData problem) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> problemDataSynced());
                }
            }

            @Override
            public void onSyncError(ProblemData problem, final String errorMessage) {
                ErrorLogger.e("problemDataSyncError: %s", errorMessage);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> problemDataSyncError(errorMessage));
                }
            }

            @Override
            public void onProgress(int downloadPercent) {
            }

            private void problemDataSyncError(String errorMessage) {
                hideProgressDialog();
                // The sync error text replaces the empty-state message, and no test is started.
                emptyPractice.setText(errorMessage);
            }

            private void problemDataSynced() {
                ErrorLogger.d("%s sync complete", LogTags.caller());
                hideProgressDialog();
                // A completed sync is the only way the delayed branch below reaches
                // initializeTest.
                initializeTest();
            }

            private void unauthorized() {
                hideProgressDialog();
                emptyPractice.setText("User unauthorized");
            }
        });

        testLoader.addListener(testLoaderListener = new TestLoader.Listener() {
            @Override
            public void onItemsLoaded(List<PracticeTestItem> items) {
            }

            @Override
            public void onItemsGrouped(List<PracticeTestItem> items, List<PracticeTestItem> unanswered) {
            }

            @Override
            public void onQuestionLoaded(final Question question) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> questionLoaded(question));
                }
            }

            @Override
            public void onQuestionsLoaded(final List<Question> questions) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> questionsLoaded(questions));
                }
            }

            // Attaches the fetched content to the current question state, then redraws. A null
            // content leaves the state as it was, and updateUI shows the no-questions text if that
            // state has no content.
            private void questionLoaded(Question content) {
                if (progress != null) {
                    TestSession.QuestionState state = progress.getCurrent();
                    if (state != null && content != null) {
                        state.setContent(content);
                    }
                    updateUI();
                }
            }

            private void questionsLoaded(List<Question> questions) {
                // A full question list from the loader always builds a fresh session.
                initializeProgressFinish(questions);
            }
        });

        problemDataSync.configure(syncParams, problemData);
        // Both branches end in initializeTest: directly here, or through problemDataSynced once
        // the sync finishes.
        if (problemDataSync.isSyncRequired(3600L)) {
            ErrorLogger.d("%s sync required, showing loading dialog", LogTags.caller());
            showProgressDialog(R.string.progress_loading);
            problemDataSync.sync();
        } else {
            ErrorLogger.d("%s no sync, init test", LogTags.caller());
            initializeTest();
        }
        return v;
    }

    /**
     * Event posted on the bus when concept results arrive. As a non-static inner class, each
     * instance holds a reference to this fragment.
     */
    public class ResultsSubmitTask extends QueuedTask {
        public ResultsSubmitTask(ResultSet result) {
        }
    }

    public long getProblemId() {
        return problemId;
    }

    public String getAnalyticsProblemName() {
        return analyticsProblemName;
    }

    /**
     * The outcome comes back through resultsListener, which either navigates or shows an error and
     * clears the pending flag.
     */
    private void postTestResults() {
        showProgressDialog(R.string.progress_posting_test_results);
        resultsSubmitter.submit(problemId, isQotd(), false, progress.getResponses());
    }

    private void initializeTest() {
        initializeProgressStart();
    }

    private void initializeProgressStart() {
        // Question of the day skips the loader's list call. It builds a one-item list holding a
        // stub Question that carries only the problem and question ids, and its content is fetched
        // later by loadCurrentQuestion.
        if (isQotd()) {
            List<Question> initialQuestions = new ArrayList<>(1);
            Question q = new Question();
            q.setProblemId(problemId);
            q.setProblemQuestionId(qotdQuestionId);
            initialQuestions.add(q);
            initializeProgressFinish(initialQuestions);
        } else {
            // This is asynchronous; the session is built when onQuestionsLoaded delivers the list.
            testLoader.loadQuestions(problemId);
        }
    }

    private void initializeProgressFinish(List<Question> questions) {
        // The old session is detached and stopped first, so its ticks and callbacks stop reaching
        // this fragment before the new one starts.
        if (progress != null) {
            progress.removeListener(this);
            progress.stop();
            progress = null;
        }
        // An empty list only logs a warning. The session is still created, loadCurrentQuestion
        // finds no current question, and nothing is rendered.
        if (questions.size() < 1) {
            ErrorLogger.w("Practice test with no questions warning.  ProblemId %d", problemId);
        }
        progress = new TestSession(questions);
        progress.addListener(this);
        progress.start();
        loadCurrentQuestion();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session is resumed only when SessionHolder has a session.
        if (SessionHolder.getSession() != null) {
            resumeProgress();
        }
    }

    @Override
    public void onDestroyView() {
        // The session is stopped and every listener removed, so no late callback touches views
        // that are being destroyed.
        if (progress != null) {
            progress.removeListener(this);
            progress.stop();
            progress = null;
        }
        javascriptBridge.removeListener(this);
        problemDataSync.removeListener(problemDataSyncListener);
        resultsSubmitter.removeListener(resultsListener);
        testLoader.removeListener(testLoaderListener);
        super.onDestroyView();
    }

    // UI EVENTS

    @OnClick(R.id.next_question)
    public void nextQuestionClick(View v) {
        // Clicks can arrive before a session exists, for example while the sync is still running.
        if (progress == null) {
            return;
        }
        // moveToNext returns null when there is no next question. Analytics fire only on an actual
        // move, but the current question is reloaded either way.
        if (progress.moveToNext() != null) {
            AnalyticsKeys.Builder builder = new AnalyticsKeys.Builder()
                    .setScreen(screen)
                    .setAction(AnalyticsKeys.Action.Selected)
                    .setCategory(AnalyticsKeys.Category.NextQuestion)
                    .putLong(AnalyticsKeys.Key.TestId, problemId)
                    .putString(AnalyticsKeys.Key.TestName, analyticsProblemName)
                    .putLong(AnalyticsKeys.Key.QuestionTime, getQuestionTime());
            // The index is read after the move, so it names the question just moved to.
            builder.putInt(AnalyticsKeys.Key.QuestionIndex, progress.getCurrentIndex());
            analytics.track(builder.build());
        }
        loadCurrentQuestion();
    }

    @OnClick(R.id.prev_question)
    public void prevQuestionClick(View v) {
        if (progress == null) {
            return;
        }
        // Same pattern as the next button: tracking happens only when moveToPrevious moves, and
        // the reload always runs.
        if (progress.moveToPrevious() != null) {
            analytics.track(
                    new AnalyticsKeys.Builder()
                            .setScreen(screen)
                            .setAction(AnalyticsKeys.Action.Selected)
                            .setCategory(AnalyticsKeys.Category.PreviousQuestion)
                            .putLong(AnalyticsKeys.Key.TestId, problemId)
                            .putString(AnalyticsKeys.Key.TestName, analyticsProblemName)
                            .putLong(AnalyticsKeys.Key.QuestionTime, getQuestionTime())
                            .putInt(AnalyticsKeys.Key.QuestionIndex, progress.getCurrentIndex())
                            .build());
        }
        loadCurrentQuestion();
    }

    /**
     * Show the results for this test.
     */
    @OnClick(R.id.show_results)
    public void showResults(View v) {
        if (progress == null) {
            return;
        }
        // With nothing answered, no results are sent; closing the alert resumes the session.
        if (progress.getAnsweredCount() == 0) {
            DeviceInfo.showAlert(
                    getActivity(),
                    getString(R.string.dialog_no_questions),
                    getString(R.string.message_no_results_to_display),
                    false,
                    () -> resumeProgress());
        } else {
            // The resultsRequested guard keeps repeated taps, or an automatic call after the last
            // answer, from submitting twice.
            if (!resultsRequested) {
                resultsRequested = true;
                analytics.track(
                        new AnalyticsKeys.Builder()
                                .setScreen(screen)
                                .setAction(AnalyticsKeys.Action.CompletedTest)
                                .putLong(AnalyticsKeys.Key.TestId, problemId)
                                .putString(AnalyticsKeys.Key.TestName, analyticsProblemName)
                                .putLong(AnalyticsKeys.Key.TestTime, getTotalTime())
                                .putInt(AnalyticsKeys.Key.QuestionCount, progress.getQuestionCount())
                                .putInt(AnalyticsKeys.Key.QuestionsAnswered, progress.getAnsweredCount())
                                .build());
                // The session is stopped before submission so its timing stops counting.
                progress.stop();
                if (isQotd()) {
                    // Usage credit examples: question of the day gives 20. A diagnostic test with
                    // 20 of 20 answered, or any test with 40 questions, gives 100. A practice test
                    // with 8 of 10 answered gives 50 (0.8), and 7 of 10 gives nothing. The float
                    // casts keep 8/10 from truncating to 0.
                    LearningToolsApplication.addUsage(20);
                } else if ((isDiagnosticTest() && progress.getAnsweredCount() == progress.getQuestionCount())
                        || (progress.getQuestionCount() >= 35)) {
                    LearningToolsApplication.addUsage(100);
                } else if (isPracticeTest() && ((float) progress.getAnsweredCount() / (float) progress.getQuestionCount()) >= 0.8f) {
                    LearningToolsApplication.addUsage(50);
                }
                // A VTActivity host runs the submission only after its prompt; any other host
                // submits immediately.
                if (getActivity() instanceof VTActivity) {
                    ((VTActivity) getActivity()).runAfterPrompt(() -> postTestResults());
                } else {
                    postTestResults();
                }
            }
        }
    }

    /**
     * Whether this test was launched from practice.
     */
    private boolean isPracticeTest() {
        // Reads a flag set by the launcher; missing arguments count as false.
        return getArguments() != null && getArguments().getBoolean("fromPractice", false);
    }

    /**
     * Whether this test was launched from the diagnostic test.
     */
    private boolean isDiagnosticTest() {
        return getArguments() != null && getArguments().getBoolean("fromDiagnostic", false);
    }

    /**
     * Returns 0 when no timer exists, so analytics never dereference a null timer.
     */
    public long getQuestionTime() {
        return timer == null ? 0 : timer.getQuestionTime();
    }

    public long getTotalTime() {
        return timer == null ? 0 : timer.getTotalTime();
    }

    // END UI EVENTS

    private boolean isQotd() {
        return qotdQuestionId != null;
    }

    // QUESTION LOADING
    private void loadCurrentQuestion() {
        // Requires a non-null session. The loader fetches the current question by id, and the
        // content returns through onQuestionLoaded, questionLoaded and updateUI.
        TestSession.QuestionState state = progress.getCurrent();
        Question q = state == null ? null : state.getQuestion();
        if (q != null) {
            testLoader.loadQuestion(q.getId(), true);
        }
    }

    // END QUESTION LOADING

    @Override
    public void onTick(boolean minute, long totalSeconds, long seconds) {
        // Any non-minute tick marks the timer as ticking, and every tick updates the displayed
        // times.
        if (!minute) {
            timer.setTicking(true);
        }
        timer.updateTime(totalSeconds, seconds);
    }

    @Override
    public void onPageLoaded() {
        if (getActivity() != null) {
            // Hides the loading dialog that updateWebView shows before each page load.
            getActivity().runOnUiThread(() -> loadingHideProgress());
        }
    }

    @Override
    public void onAnswerSelectedJs(int answerIndex) {
        ErrorLogger.d("Answer selected: %s", answerIndex);
        // The bridge calls in from page script off the UI thread, so the work is posted to the UI
        // thread, and only while the activity is alive.
        if (getActivity() != null && !VTActivity.isActivityDestroyed(getActivity())) {
            getActivity().runOnUiThread(() -> processAnswerSelected(answerIndex));
        }
    }

    private void processAnswerSelected(int answerIndex) {
        if (progress != null) {
            TestSession.QuestionState question = progress.getCurrent();
            if (question != null) {
                question.select(answerIndex);
                // Analytics record the answer's id only when the current state reports a selection
                // after select.
                if (progress != null && progress.getCurrent() != null && progress.getCurrent().getSelection() != null) {
                    analytics.track(
                            new AnalyticsKeys.Builder()
                                    .setScreen(screen)
                                    .setAction(AnalyticsKeys.Action.Selected)
                                    .setCategory(AnalyticsKeys.Category.Answer)
                                    .putLong(AnalyticsKeys.Key.TestId, problemId)
                                    .putString(AnalyticsKeys.Key.TestName, analyticsProblemName)
                                    .putInt(AnalyticsKeys.Key.QuestionIndex, progress.getCurrentIndex())
                                    .putLong(AnalyticsKeys.Key.QuestionTime, getQuestionTime())
                                    .putLong(AnalyticsKeys.Key.Answer, progress.getCurrent().getSelection().getId())
                                    .build());
                }
            }
            // Selecting an answer on the last question behaves like tapping Show Results. The
            // current question stays on the last one and is reloaded.
            if (progress.moveToNext() == null) {
                showResults(showResults);
            }
            loadCurrentQuestion();
        }
    }

    private void updateUI() {
        if (progress != null) {
            // Three display cases: a session without content for the current question, a normal
            // question, or no session at all (the final branch).
            if ((progress.getCurrent() != null ? progress.getCurrent().getContent() : null) == null) {
                emptyPractice.setVisibility(View.VISIBLE);
                questionContainer.setVisibility(View.GONE);
                emptyPractice.setText(R.string.test_no_questions);
            } else {
                emptyPractice.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                // Question of the day hides the progress bar, since it has a single question.
                testProgressView.setVisibility(isQotd() ? View.GONE : View.VISIBLE);
                updateWebView(progress.getCurrent());
                percentCompleteView.setMaxValue(progress.getQuestionCount());
                // The session index is zero-based, so index 4 of a 10-question test shows as 5 of
                // 10.
                percentCompleteView.setCurrentValue(progress.getCurrentIndex() + 1);
                questionCount.setText(
                        getString(
                                R.string.message_test_progress,
                                progress.getQuestionCount(),
                                progress.getQuestionCount()));
                // On the last question, Next is swapped for Show Results, and the percent bar is
                // swapped for the count text.
                if (progress.isLastQuestion()) {
                    percentCompleteView.setVisibility(View.GONE);
                    showResults.setVisibility(View.VISIBLE);
                    questionCount.setVisibility(View.VISIBLE);
                    nextQuestion.setVisibility(View.GONE);
                } else {
                    percentCompleteView.setVisibility(View.VISIBLE);
                    questionCount.setVisibility(View.GONE);
                    showResults.setVisibility(View.GONE);
                    nextQuestion.setVisibility(View.VISIBLE);
                }
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift on the first question.
                prevQuestion.setVisibility(
                        progress.isFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
            }
        } else {
            emptyPractice.setVisibility(View.VISIBLE);
            questionContainer.setVisibility(View.GONE);
            emptyPractice.setText(R.string.test_failed_to_init_progress);
        }
    }

    private void updateWebView(TestSession.QuestionState state) {
        // The current selection is passed in, so revisiting a question renders the answer already
        // chosen.
        String html = HtmlRenderer.buildQuestionHtml(getContext(), state.getContent(), state.getSelection());
        // The dialog stays up until the page script reports the load through onPageLoaded.
        showProgressDialog(R.string.progress_loading_question);
        webView.loadDataWithBaseURL(
                UrlHelper.resolve("https://api.lessons.example"),
                "<!DOCTYPE html>" + html,
                "text/html",
                "utf-8",
                null);
    }

    private void loadingHideProgress() {
        ErrorLogger.d("onPageLoaded");
        hideProgressDialog();
    }

    private void launchResultsViewActivity(long resultsId) {
        Bundle b = new Bundle();
        b.putLong("problemRespondentId", resultsId);
        // Passes the title image name through from this fragment's arguments, which must be
        // present here.
        b.putString("titleSvgName", getArguments().getString("titleSvgName"));
        // Navigation happens only when the host implements NavigationListener; otherwise the
        // results are left unshown.
        if (getActivity() instanceof NavigationListener) {
            ((NavigationListener) getActivity()).navigate(NavigationListener.Destination.TestResults, b);
        }
    }

    public void pauseProgress() {
        if (progress != null) {
            progress.pause();
        }
    }

    public void resumeProgress() {
        if (progress != null) {
            progress.resume();
        }
    }

    /**
     * Performs the same teardown as onDestroyView but leaves the listeners and views registered.
     */
    public void terminateProgress() {
        if (progress != null) {
            progress.stop();
            progress.removeListener(this);
            progress = null;
        }
    }
}
