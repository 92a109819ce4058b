/*
 * Presents the questions of one subject node one at a time in a WebView, rendering each with its
 * answer choices, correct answer and explanation, and lets the user step through them with arrow
 * views or swipes. onCreate looks the node up by the id in the intent and registers listeners on
 * the node service and the sync manager. onResume then either syncs the node or reloads it, and
 * the loaded node triggers loadCurrentCard, which asks the service for the question at
 * currentIndex; when that question arrives, renderQuestion builds and loads the HTML. Moving to
 * another question changes currentIndex and slides the WebView off and back, loading the new card
 * at the midpoint. The listeners are removed in onDestroy.
 */
package com.obvono.learningtools.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

import java.util.List;

import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.Answer;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import unnamed.LogTags;
import unnamed.HtmlRenderer;
import unnamed.HtmlUtils;
import unnamed.ImageTagHelper;
import javax.inject.Inject;
import unnamed.Question;
import unnamed.SessionHolder;
import unnamed.ShareUtils;
import unnamed.SubjectNode;
import unnamed.SubjectNodeService;
import unnamed.SubjectNodeUtils;
import unnamed.SyncManager;
import unnamed.SyncState;
import unnamed.TocEntry;
import unnamed.UrlHelper;

public class LearnConceptActivity extends SwipeActivity {

    @BindView(R.id.question_web_view)
    public WebView questionWebView;
    @BindView(R.id.prev_question)
    public SvgImageView prevImage;
    @BindView(R.id.next_question)
    public SvgImageView nextImage;
    @Inject
    public SubjectNodeService subjectNodeService;
    @Inject
    public SyncManager<SubjectNode> subjectNodeSync;
    /**
     * Kept so unregisterCallbacks can remove the same instances that registerCallbacks added.
     */
    public SubjectNodeService.Listener subjectNodeListener;
    public SyncManager.Listener<SubjectNode> subjectNodeSyncListener;

    /**
     * Passed to the sync manager together with the node on every resume.
     */
    public final SyncState syncState = new SyncState();
    public SubjectNode subjectNode;
    /**
     * Position in the node's table-of-contents entries. It is saved under currentCard and
     * restored, so it survives recreation.
     */
    public int currentIndex = 0;
    /**
     * Distance in pixels that the question view slides on each move.
     */
    public int screenWidth;

    /**
     * True only while a swipe handler is calling onPrevClicked or onNextClicked, so analytics
     * records a swipe instead of a button press.
     */
    public boolean swiped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setScreen(AnalyticsKeys.Screen.LearnConcept);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_concept);

        // finish() does not return from onCreate, so the remaining setup still runs.
        if (SessionHolder.getSession() == null) {
            //Close the screen when there is no session
            finish();
        }

        // bind views using ButterKnife
        ButterKnife.bind(this);

        // Injection fills subjectNodeService and subjectNodeSync, which are used a few lines
        // below.
        LearningToolsApplication.getApplicationInstance().getComponent()
                                .createActivityComponent(new ActivityModule(this)).inject(this);

        setupActionBar();
        // getSupportActionBar() is checked before each use of it in this block.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            String subjectNodeName = getIntent().getStringExtra("subjectNodeName");
            if (subjectNodeName != null) {
                setTitleText(subjectNodeName);
            }

        }

        // A missing extra yields -1, which is passed to getSubjectNode as is.
        long subjectNodeId = getIntent().getLongExtra("subjectNodeId", -1);
        subjectNode = subjectNodeService.getSubjectNode(subjectNodeId);
        setTitleSvg("concept.svg");

        //Add usage flag
        LearningToolsApplication.addUsage(5);
        // The WebView is configured and the listeners registered here, before onResume starts any
        // load whose results they must receive.
        configureWebView();
        registerCallbacks();
        measureScreenWidth();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_learn_by_concept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            shareConcept();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the activity is torn down, so service and sync callbacks no
        // longer reach it.
        unregisterCallbacks();
        super.onDestroy();
    }

    @OnClick(R.id.next_question)
    public void onNextClicked() {
        // The forward limit is the last index of the node's questions. With 5 questions, index 4
        // stops moving; an empty list gives a limit of -1, so nothing happens.
        List<Question> questions = SubjectNodeUtils.getQuestions(subjectNode);
        if (currentIndex < questions.size() - 1) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(AnalyticsKeys.Screen.LearnConcept)
                    .action(AnalyticsKeys.Action.Selected)
                    .category(swiped ? AnalyticsKeys.Category.SwipeLeft : AnalyticsKeys.Category.Button)
                    .put(AnalyticsKeys.Key.Value,
                            AnalyticsKeys.Category.NextQuestion.getValue())
                    .build());
            // swiped is reset when a move happens; the swipe handlers reset it after a swipe at
            // either end.
            swiped = false;
            currentIndex++;
            // -1 slides the current card out to the left before the next one loads.
            animateCardSlide(-1);
        }
    }

    @OnClick(R.id.prev_question)
    public void onPrevClicked() {
        // At index 0 the click does nothing and no analytics event is sent.
        if (currentIndex > 0) {
            analytics.track(new AnalyticsKeys.Builder()
                    .screen(AnalyticsKeys.Screen.LearnConcept)
                    .action(AnalyticsKeys.Action.Selected)
                    .category(swiped ? AnalyticsKeys.Category.SwipeRight : AnalyticsKeys.Category.Button)
                    .put(AnalyticsKeys.Key.Value,
                            AnalyticsKeys.Category.PreviousQuestion.getValue())
                    .build());
            swiped = false;
            currentIndex--;
            // 1 slides the card out to the right.
            animateCardSlide(1);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onResume, so the restored index is in place before
        // onResume's load ends in loadCurrentCard. A missing key restores 0.
        currentIndex = savedInstanceState.getInt("currentCard");
    }

    @Override
    public void onResume() {
        super.onResume();
        subjectNodeSync.configure(syncState, subjectNode);
        // Both branches end by loading the node: after a sync through onSyncComplete, otherwise
        // directly. A null subjectNode skips the direct load and its progress indicator.
        if (subjectNodeSync.isSyncRequired(3600)) {
            showProgress(R.string.progress_sync_concept);
            subjectNodeSync.sync();
        } else {
            if (subjectNodeService != null && subjectNode != null) {
                showProgress(R.string.progress_loading);
                subjectNodeService.loadSubjectNode(subjectNode.getId());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putInt("currentCard", currentIndex);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView() {
        WebSettings settings = questionWebView.getSettings();
        // JavaScript is enabled for the rendered question pages, and text is read as UTF-8 to
        // match the encoding passed when loading.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        questionWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output goes to the debug log; returning true marks the message as
                // handled.
                ErrorLogger.d("%s console: %s", LogTags.caller(), cm.message());
                return true;
            }
        });
        questionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //do not allow user to navigate via links
                return true;
            }
        });
    }

    public final void measureScreenWidth() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
        // The flag is raised only for the duration of the call, so the analytics category reads
        // swipe instead of button.
        swiped = true;
        onPrevClicked();
        swiped = false;
    }

    @Override
    public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
        swiped = true;
        onNextClicked();
        swiped = false;
    }

    public final void animateCardSlide(final int direction) {
        // Animates translationX from its current value to direction times the screen width, for
        // example -1080 on a 1080 px screen when moving forward.
        ObjectAnimator slide = ObjectAnimator.ofFloat(questionWebView, "translationX",
                direction * screenWidth);
        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is blanked as the slide begins, so the previous question is not shown
                // while it moves.
                clearQuestionWebView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // loadCurrentCard only requests the question, which is drawn when onQuestionLoaded
                // arrives. Meanwhile the view slides back to 0 with the animator's default
                // duration.
                loadCurrentCard();
                ObjectAnimator.ofFloat(questionWebView, "translationX", 0).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slide.setDuration(getResources().getInteger(R.integer.flip_speed)).start();
    }

    public final void loadCurrentCard() {
        List<TocEntry> tocEntries = subjectNode.getTocEntries();
        // Nothing is requested for an empty entry list or an index past its end.
        if (tocEntries.size() > 0 && currentIndex < tocEntries.size()) {
            TocEntry entry = tocEntries.get(currentIndex);
            subjectNodeService.loadQuestion(entry.getQuestionId(), true);
        }
    }

    public void shareConcept() {
        ErrorLogger.d("initiateShare");
        analytics.track(new AnalyticsKeys.Builder()
                .screen(AnalyticsKeys.Screen.LearnConcept)
                .action(AnalyticsKeys.Action.Selected)
                .category(AnalyticsKeys.Category.Share)
                .build());
        ShareUtils.share(this);
    }

    public final void clearQuestionWebView() {
        // Loads an empty document with the same base URL used for questions.
        questionWebView.loadDataWithBaseURL(UrlHelper.resolve("https://api.studyhub.example"),
                "<!DOCTYPE html><html></html>",
                "text/html",
                "utf-8",
                null);
    }

    public final void registerCallbacks() {
        // Each callback posts its work with runOnUiThread before touching views or the progress
        // indicator. After a successful sync the node is reloaded by the id of the current
        // subjectNode; the synced resource itself is not used.
        subjectNodeSyncListener = new SyncManager.Listener<SubjectNode>() {
            @Override
            public void onSyncComplete(SubjectNode resource) {
                runOnUiThread(() -> {
                    showProgress(R.string.progress_loading);
                    subjectNodeService.loadSubjectNode(subjectNode.getId());
                });
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(() -> {
                    hideProgress();
                    ErrorLogger.e("Unauthorized");
                    DeviceInfo.showAlert(LearnConceptActivity.this,
                            LearnConceptActivity.this.getString(R.string.title_dialog_error),
                            "Unauthorized",
                            true);
                });
            }

            @Override
            public void onSyncError(SubjectNode resource, String message) {
                runOnUiThread(() -> {
                    hideProgress();
                    ErrorLogger.e(message);
                    DeviceInfo.showAlert(LearnConceptActivity.this,
                            LearnConceptActivity.this.getString(R.string.title_dialog_error),
                            message,
                            true);
                });
            }
        };
        subjectNodeSync.addListener(subjectNodeSyncListener);

        subjectNodeListener = new SubjectNodeService.Listener() {
            @Override
            public void onQuestionLoaded(final Question question) {
                runOnUiThread(() -> {
                    renderQuestion(question);
                });
            }

            @Override
            public void onSubjectNodeLoaded(final SubjectNode concept) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The loaded node replaces the field, then the card at the current index
                    // (possibly a restored one) is requested.
                    subjectNode = concept;
                    loadCurrentCard();
                });
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> {
                    hideProgress();
                    ErrorLogger.e("subjectNodeServiceError:%s", errorMessage);
                    DeviceInfo.showAlert(LearnConceptActivity.this,
                            LearnConceptActivity.this.getString(R.string.title_dialog_error),
                            errorMessage,
                            true);
                });
            }
        };
        subjectNodeService.addListener(subjectNodeListener);
    }

    public final void unregisterCallbacks() {
        subjectNodeService.removeListener(subjectNodeListener);
        subjectNodeSync.removeListener(subjectNodeSyncListener);
    }

    public final void renderQuestion(Question question) {
        loadQuestionHtml(question);
        // Arrows are hidden at the ends: with 5 entries, index 0 hides prev and index 4 hides
        // next, and the subtitle shows 5 and 5 through the question_of_questions string.
        prevImage.setVisibility(currentIndex == 0 ? View.GONE : View.VISIBLE);
        nextImage.setVisibility(
                currentIndex != (subjectNode.getTocEntries().size() - 1) ? View.VISIBLE : View.GONE);
        setSubtitle(getString(R.string.question_of_questions, Integer.toString(currentIndex + 1),
                Integer.toString(subjectNode.getTocEntries().size())));
    }

    public final String buildHeadHtml() {
        return HtmlRenderer.buildHead(this, "");
    }

    public final void loadQuestionHtml(Question question) {
        // The page is assembled as a doctype followed by an html element wrapping the head and the
        // body.
        String headHtml = HtmlUtils.wrap("head", buildHeadHtml());
        String questionHtml = HtmlUtils.wrap("body", buildQuestionHtml(question));
        StringBuilder builder = new StringBuilder();
        HtmlUtils.appendTag(builder, "html", headHtml + questionHtml);
        questionWebView.loadDataWithBaseURL(UrlHelper.resolve("https://api.studyhub.example"),
                "<!DOCTYPE html>" + builder.toString(), "text/html", "utf-8", null);
    }

    public final String buildQuestionHtml(Question question) {
        StringBuilder builder = new StringBuilder();
        // The styles are inlined at the top of the body markup.
        builder.append(String.format("<style type=\"text/css\">%s</style>", HtmlRenderer.getStyles(this)));
        builder.append("<div class=\"main\">");
        builder.append("<div class=\"example\">");
        {
            builder.append("<div class=\"box question\">");
            {
                String front = question.getPreText();
                String body = question.getText();
                String back = question.getPostText();
                // Missing pre-text and post-text become empty strings around the main text.
                builder.append(front == null ? "" : front);
                builder.append(body);
                builder.append(back == null ? "" : back);
            }
            builder.append("</div>");
            builder.append("<div class=\"box padded\"><strong>Possible Answers:</strong></div>");
            builder.append("<div class=\"box answers\">");
            // Holds the last choice marked correct; if none is marked, the correct-answer line
            // shows empty text.
            Answer correctAnswer = null;
            {
                List<Answer> choices = question.getAnswers();
                for (Answer choice : choices) {
                    // Each answer choice becomes an a element with no link target.
                    builder.append(String.format("<a>%s</a>", choice.getText()));
                    if (choice.isCorrect()) {
                        correctAnswer = choice;
                    }
                }
            }
            builder.append("</div>");
            builder.append("<div class=\"box explanation\">");
            {
                // The correct-answer line starts with an image tag for the results_correct asset,
                // which is given the correct class.
                String correctImage = ImageTagHelper.getAssetImageTag(this, "results_correct.png",
                        "class=\"correct\"");
                String correctAnswerText = correctAnswer != null ? correctAnswer.getText() : "";
                builder.append(String.format(
                        "<div>%s<strong>Correct Answer:</strong> %s</div>", correctImage,
                        correctAnswerText));

                String explanation = question.getExplanation();
                builder.append(
                        String.format("<div><strong>Explanation:</strong> %s</div>", explanation));
            }
            builder.append("</div>");
        }
        builder.append("</div><br/>");
        builder.append("</div>");
        return builder.toString();
    }
}
