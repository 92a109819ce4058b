/*
 * Shows a problem's flashcards one at a time, with a question face and an answer face held in two
 * WebViews inside a ViewFlipper. loadProblemData either syncs the problem or asks the presenter
 * for cards directly. A finished sync also requests cards; onCardsLoaded stores them and marks the
 * current card viewed; onQuestionLoaded attaches the question and renders both faces. Buttons and
 * swipes slide the flipper out, blank both pages, fetch the new card and slide back. An answer
 * picked in the page records the selection and flips the card. Card position, selection, visible
 * face and answer order survive recreation through the saved state.
 */
package com.obvono.learningtools.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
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
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.PracticeTestItem;
import com.obvono.learningtools.mcat.R;

import java.util.HashMap;
import java.util.List;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AnalyticsKeys;
import unnamed.Answer;
import unnamed.AnswerJsInterface;
import unnamed.AnswerLookup;
import unnamed.AnswerOrderUtils;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import unnamed.Flashcard;
import unnamed.FlashcardPresenter;
import unnamed.HtmlRenderer;
import unnamed.HtmlUtils;
import unnamed.FlipAnimator;
import unnamed.ImageTagHelper;
import javax.inject.Inject;
import unnamed.ListUtils;
import unnamed.LogTags;
import unnamed.Problem;
import unnamed.Question;
import unnamed.QuestionJsInterface;
import unnamed.SessionHolder;
import unnamed.ShareUtils;
import unnamed.SyncManager;
import unnamed.SyncState;
import unnamed.UrlHelper;

public class FlashcardConceptActivity
    extends SwipeActivity
    implements QuestionJsInterface.Listener, AnswerJsInterface.Listener {
  /**
   * Intent extra keys read in onCreate; a missing problem id falls back to -1.
   */
  public static final String PROBLEM_ID_EXTRA = "problemId";
  public static final String PROBLEM_NAME_EXTRA = "problemName";

  /**
   * Keys for the saved state bundle, written in onSaveInstanceState and read back in
   * onRestoreInstanceState.
   */
  private static final String CURRENT_CARD = "currentCard";
  private static final String SELECTED_ANSWER_PROBLEM_QUESTION_ANSWER_ID =
      "selectedAnswerProblemQuestionAnswerId";
  private static final String IS_SHOWING_QUESTION = "isShowingQuestion";
  private static final String ANSWER_ORDER_MAP = "answerOrderMap";

  @BindView(R.id.question_web_view) public WebView questionWebView;
  @BindView(R.id.answer_web_view) public WebView answerWebView;

  @BindView(R.id.view_flipper) public ViewFlipper viewFlipper;

  @BindView(R.id.prev_question) public SvgImageView prevImage;
  @BindView(R.id.next_question) public SvgImageView nextImage;
  @BindView(R.id.flashcard_flip) public SvgImageView flipImage;


  @Inject public SyncManager<Problem> problemSync;
  @Inject public FlashcardPresenter flashcardPresenter;

  /**
   * Passed to problemSync.configure together with the cached problem in loadProblemData.
   */
  public final SyncState syncState = new SyncState();
  public FlashcardPresenter.Callback presenterCallback;
  public SyncManager.Listener problemSyncListener;
  public ActivityComponent activityComponent;
  /**
   * Overwritten in onCreate with the intent's problem id, which is used both for the cache lookup
   * and for the card request.
   */
  public long problemId = 0L;

  /**
   * Null until the presenter delivers cards; navigation and fetching check for null before using
   * it.
   */
  public List<Flashcard> cards;
  /**
   * Zero-based position in cards; the subtitle shows it as cardIndex + 1.
   */
  public int cardIndex = 0;

  /**
   * -1 means no answer has been chosen; it is reset to -1 whenever the card changes.
   */
  public long selectedAnswerId = -1L;
  /**
   * True while viewFlipper child 0, the question page, should be shown; flipCard toggles it and
   * onResume re-applies it.
   */
  public boolean showingQuestion = true;
  /**
   * Full display width in pixels, the distance a card travels when it slides off screen in
   * animateCardSlide.
   */
  public int screenWidth;
  /**
   * Answer order for the current card. It is built on the card's first render and reapplied after
   * that, including after recreation, so the answers keep their positions. Navigation clears it.
   */
  public HashMap<Long, Integer> answerOrderMap;
  /**
   * True only during a swipe-driven navigation call, so analytics records a swipe category instead
   * of Button.
   */
  public boolean swipeNavigation = false;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    setScreen(AnalyticsKeys.Screen.FlashcardConcept);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flashcard_concept);

    // Without a session the screen closes before anything is set up or loaded.
    if (SessionHolder.getSession() == null) {
      this.finish();
      return;
    }
    ButterKnife.bind(this);

    setupActionBar();

    // A per-activity component that injects problemSync and flashcardPresenter; onDestroy drops
    // it.
    activityComponent = LearningToolsApplication.getApplicationInstance()
                            .getComponent()
                            .createActivityComponent(new ActivityModule(this));
    activityComponent.inject(this);

    // The up arrow and the problem-name title are set only when an action bar exists.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      final String problemName = getIntent().getStringExtra(PROBLEM_NAME_EXTRA);
      if (problemName != null) {
        this.setTitleText(problemName);
      }
    }

    // -1 when the extra is absent.
    problemId = getIntent().getLongExtra(PROBLEM_ID_EXTRA, -1L);
    setTitleSvg("flashcards.svg");
    LearningToolsApplication.addUsage(5);

    // The arrows and the flip icon stay hidden until renderCard sets them from a loaded card.
    prevImage.setVisibility(View.INVISIBLE);
    nextImage.setVisibility(View.INVISIBLE);
    flipImage.setVisibility(View.INVISIBLE);

    // Listeners are attached before loadProblemData starts any request, so the first sync or card
    // result has somewhere to go.
    registerCallbacks();
    measureScreenWidth();
    configureWebView(questionWebView);
    configureWebView(answerWebView);

    final QuestionJsInterface questionJs = new QuestionJsInterface(this);
    // "Android" is the global name page scripts call, as the answer page's scroll script does with
    // bodyClicked.
    questionWebView.addJavascriptInterface(questionJs, "Android");
    questionJs.setListener(this);

    final AnswerJsInterface answerJs = new AnswerJsInterface(this);
    answerWebView.addJavascriptInterface(answerJs, "Android");
    answerJs.setListener(this);

    loadProblemData();
  }

  /** onCreateOptionsMenu is called to inflate menu items in toolbar. */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu_flashcard_by_concept, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    // Nothing was injected or registered when onCreate closed the screen for want of a session.
    if (problemSync != null) {
      unregisterCallbacks();
    }
    activityComponent = null;
    super.onDestroy();
  }

  @OnClick(R.id.next_question)
  public void onNextClicked() {
    // At the last card, or while the cards are still loading, this does nothing.
    if (cards != null && cardIndex < cards.size() - 1) {
      // The category records whether the move came from a swipe or a button; the value names the
      // direction.
      analytics.track(new AnalyticsKeys.Builder()
                        .screen(AnalyticsKeys.Screen.FlashcardConcept)
                        .action(AnalyticsKeys.Action.Selected)
                        .category(swipeNavigation ? AnalyticsKeys.Category.SwipeLeft
                                                  : AnalyticsKeys.Category.Button)
                        .put(AnalyticsKeys.Key.Value,
                            AnalyticsKeys.Category.NextQuestion.getValue())
                        .build());
      swipeNavigation = false;
      // The next card starts with no selection and a fresh answer order.
      selectedAnswerId = -1;
      answerOrderMap = null;
      cardIndex++;
      // If the answer face is up, the flipper returns to the question face without animation
      // before sliding, because every card opens on its question.
      if (!showingQuestion) {
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.showPrevious();
        showingQuestion = true;
        flipImage.setVisibility(View.INVISIBLE);
      }
      // -1 shifts the flipper left by one screen width; onPrevClicked passes 1 to shift it right.
      animateCardSlide(-1);
    }
  }

  /**
   * Mirrors onNextClicked but steps back one card.
   */
  @OnClick(R.id.prev_question)
  public void onPrevClicked() {
    // At index 0 nothing happens, including no analytics event.
    if (cardIndex > 0) {
      analytics.track(new AnalyticsKeys.Builder()
                        .screen(AnalyticsKeys.Screen.FlashcardConcept)
                        .action(AnalyticsKeys.Action.Selected)
                        .category(swipeNavigation ? AnalyticsKeys.Category.SwipeRight
                                                  : AnalyticsKeys.Category.Button)
                        .put(AnalyticsKeys.Key.Value,
                            AnalyticsKeys.Category.PreviousQuestion.getValue())
                        .build());
      swipeNavigation = false;
      selectedAnswerId = -1;
      answerOrderMap = null;
      cardIndex--;
      if (!showingQuestion) {
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.showPrevious();
        showingQuestion = true;
        flipImage.setVisibility(View.INVISIBLE);
      }
      animateCardSlide(1);
    }
  }

  @OnClick(R.id.flashcard_flip)
  public void cardFlipClicked() {
    flipCard();
  }

  /**
   * Tapping the answer page flips the card back, the same as the flip icon.
   */
  @SuppressWarnings("UnusedDeclaration")
  @OnClick(R.id.answer_web_view)
  public void answerViewClicked() {
    flipCard();
  }

  /**
   * Android calls this after onCreate and before onResume, so onResume shows the restored face.
   */
  @Override
  public void onRestoreInstanceState(final Bundle savedInstanceState) {
    cardIndex = savedInstanceState.getInt(CURRENT_CARD);
    selectedAnswerId = savedInstanceState.getLong(SELECTED_ANSWER_PROBLEM_QUESTION_ANSWER_ID);
    showingQuestion = savedInstanceState.getBoolean(IS_SHOWING_QUESTION);
    // This is the map written by onSaveInstanceState, and it may be null; a non-null map makes
    // updateAnswerOrder reuse the old order instead of building a new one.
    answerOrderMap = (HashMap<Long, Integer>) savedInstanceState.getSerializable(ANSWER_ORDER_MAP);
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Shows the face matching showingQuestion without a flip animation, for example after
    // recreation with the answer up.
    if (showingQuestion) {
      viewFlipper.setDisplayedChild(0);
    } else {
      viewFlipper.setDisplayedChild(1);
    }
  }

  /**
   * A null answerOrderMap is saved as null, so no order exists after restore either.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(CURRENT_CARD, cardIndex);
    outState.putLong(SELECTED_ANSWER_PROBLEM_QUESTION_ANSWER_ID, selectedAnswerId);
    outState.putBoolean(IS_SHOWING_QUESTION, showingQuestion);
    outState.putSerializable(ANSWER_ORDER_MAP, answerOrderMap);
  }

  /** event handler for clicking an item in the action bar */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();
    // Only the share item is handled here; every other item goes to the superclass.
    if (id == R.id.action_share) {
      shareProblem();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Records the share in analytics, then hands this activity to ShareUtils.share.
   */
  public void shareProblem() {
    analytics.track(new AnalyticsKeys.Builder()
                      .screen(AnalyticsKeys.Screen.FlashcardConcept)
                      .action(AnalyticsKeys.Action.Selected)
                      .category(AnalyticsKeys.Category.Share)
                      .build());
    ShareUtils.share(this);
  }

  /**
   * Creates and attaches the presenter callback and the sync listener, keeping references so
   * unregisterCallbacks can remove these same instances.
   */
  public final void registerCallbacks() {
    presenterCallback = new FlashcardPresenter.Callback() {
      // List change and move events from the presenter have no effect on this screen.
      @Override
      public void onItemsChanged(final List<PracticeTestItem> items) {}

      @Override
      public void onItemsMoved(final List<PracticeTestItem> oldItems,
          final List<PracticeTestItem> newItems) {}

      @Override
      public void onCardsLoaded(final List<Flashcard> cards) {
        // Presenter and sync results may arrive off the main thread, so all view work is posted
        // to the UI thread.
        runOnUiThread(() -> handleCards(cards));
      }

      @Override
      public void onQuestionLoaded(final Question question) {
        runOnUiThread(() -> handleAnswer(question));
      }

      // Replaces the whole card list, then fetches the card at the current index, which may be a
      // restored non-zero index.
      private void handleCards(final List<Flashcard> flashcards) {
        setCards(FlashcardConceptActivity.this, flashcards);
        loadCurrentCard(FlashcardConceptActivity.this);
      }

      private void handleAnswer(final Question question) {
        // The loading dialog is hidden even when the arriving question is then dropped.
        hideProgress();
        // This guard drops an answer that arrives after the cards changed, when the index is out
        // of range, or when it belongs to a card other than the one now shown.
        if (getCards(FlashcardConceptActivity.this) != null
            && getCardIndex(FlashcardConceptActivity.this)
                < getCards(FlashcardConceptActivity.this).size()
            && getCards(FlashcardConceptActivity.this)
                .get(getCardIndex(FlashcardConceptActivity.this)).questionId == question.getId()) {
          // Example: with cardIndex 2, five cards, and card 2 holding questionId 40, a question
          // with id 40 is stored and rendered, while one with id 38 is ignored.
          getCards(FlashcardConceptActivity.this)
               .get(getCardIndex(FlashcardConceptActivity.this))
              .setQuestion(question);
          // The answer order is fixed before rendering so the page lists the answers in the kept
          // order.
          refreshAnswerOrder(FlashcardConceptActivity.this);
          viewFlipper.setClickable(true);
          renderCardOnUi(FlashcardConceptActivity.this);
        }
      }

    };
    flashcardPresenter.addCallback(presenterCallback);

    // A completed sync leads to a card request; errors and unauthorized responses hide progress
    // and show an alert under the screen title.
    problemSyncListener = new SyncManager.Listener() {
      @Override
      public void onProgress(final int bytesRead) {}

      @Override
      public void onSyncComplete(final Object sender) {
        runOnUiThread(() -> handleLoaded());
      }

      @Override
      public void onSyncError(final Object sender, final String errorMessage) {
        runOnUiThread(() -> handleError(errorMessage));
      }

      @Override
      public void onUnauthorized() {
        runOnUiThread(() -> handleUnauthorized());
      }

      private void handleLoaded() {
        loadFlashcardsOnUi(FlashcardConceptActivity.this);
      }

      // The alert shows the sync's own error message.
      private void handleError(final String message) {
        hideProgress();
        DeviceInfo.showAlert(FlashcardConceptActivity.this,
            FlashcardConceptActivity.this.getString(R.string.title_activity_fc_by_concept),
            message, true);
      }

      private void handleUnauthorized() {
        hideProgress();
        DeviceInfo.showAlert(FlashcardConceptActivity.this,
            FlashcardConceptActivity.this.getString(R.string.title_activity_fc_by_concept),
            "Unauthorized", true);
      }
    };
    problemSync.addListener(problemSyncListener);
  }

  /**
   * Removes exactly the instances added in registerCallbacks, so it must run only after them;
   * onDestroy skips it when onCreate returned early.
   */
  public final void unregisterCallbacks() {
    problemSync.removeListener(problemSyncListener);
    flashcardPresenter.removeCallback(presenterCallback);
  }

  @SuppressWarnings("unused")
  private void flipCardFromUi() {
    flipCard();
  }

  /**
   * These static helpers let the anonymous callbacks and animator listeners reach the activity
   * through an explicit instance. Each one only reads, writes or forwards to an instance member.
   */
  public static List<Flashcard> getCards(final FlashcardConceptActivity instance) {
    return instance.cards;
  }

  public static List<Flashcard> setCards(final FlashcardConceptActivity instance, final List<Flashcard> cards) {
    return instance.cards = cards;
  }

  public static void loadCurrentCard(final FlashcardConceptActivity instance) {
    instance.fetchCurrentCard();
  }

  public static int getCardIndex(final FlashcardConceptActivity instance) {
    return instance.cardIndex;
  }

  public static void refreshAnswerOrder(final FlashcardConceptActivity instance) {
    instance.updateAnswerOrder();
  }

  public static void renderCardOnUi(final FlashcardConceptActivity instance) {
    instance.renderCard();
  }

  public static void loadFlashcardsOnUi(final FlashcardConceptActivity instance) {
    instance.requestFlashcards();
  }

  public static void clearWebViewsOnUi(final FlashcardConceptActivity instance) {
    instance.clearWebViews();
  }

  /**
   * Seeds the sync manager with whatever the presenter has cached for problemId. A fresh cache
   * skips the network and requests cards at once; otherwise the sync listener requests them when
   * the sync completes.
   */
  public final void loadProblemData() {
    final Problem cachedProblem = flashcardPresenter.getCachedProblem(problemId);
    problemSync.configure(syncState, cachedProblem);

    // reload from the server when the cached data is older than an hour
    if (problemSync.isSyncRequired(3600L)) {
      // Progress stays up through the sync and the card load. It is hidden by a sync error, by the
      // question callback, or by fetchCurrentCard when no card exists.
      showProgress(R.string.progress_loading_flashcards);
      problemSync.sync();
    } else {
      requestFlashcards();
    }
  }

  /**
   * Cards arrive later through onCardsLoaded in the presenter callback.
   */
  public final void requestFlashcards() {
    showProgress(R.string.progress_loading);
    flashcardPresenter.requestCards(problemId);
  }

  /**
   * JavaScript bridge calls arrive off the UI thread, so the flip is posted to it.
   */
  @Override
  public void onCardFlipRequested() {
    runOnUiThread(this::flipCardFromUi);
  }

  @SuppressWarnings({"unused", "UnusedDeclaration"})
  @Override
  public void onPageLoaded() {
    // not needed
  }

  public final void fetchCurrentCard() {
    // With cards still null, an empty list, or an index out of range, no card is requested.
    if (cards != null && cardIndex >= 0 && cardIndex < cards.size()) {
      final Flashcard flashcard = cards.get(cardIndex);
      // Marks the card as viewed; the presenter answers through onQuestionLoaded, which renders it.
      flashcardPresenter.markCardViewed(flashcard.getId(), true);
    } else {
      // No card here means no answer will come to close the loading dialog.
      hideProgress();
    }
  }

  /**
   * Renders the current card only once its question has been attached; before that it returns
   * without touching the views. Both pages are built with the selected answer, and the arrows,
   * flip icon and subtitle are updated to match.
   */
  public final void renderCard() {
    ErrorLogger.log("selectedAnswerProblemQuestionAnswerId: %d", selectedAnswerId);
    if (cards != null && cards.get(cardIndex) != null) {
      final Question question = cards.get(cardIndex).getQuestion();
      if (question == null) {
        return;
      }

      // With selectedAnswerId at -1 nothing is selected; buildExplanationHtml treats a null answer
      // as no selection.
      final Answer selectedAnswer = AnswerLookup.findAnswer(question, selectedAnswerId);

      loadQuestionHtml(question, selectedAnswer);
      loadAnswerHtml(question, selectedAnswer);

      // Example: with five cards, index 0 shows only the next arrow and index 4 shows only the
      // previous one.
      prevImage.setVisibility(cardIndex == 0 ? View.INVISIBLE : View.VISIBLE);
      nextImage.setVisibility(cardIndex == cards.size() - 1 ? View.INVISIBLE : View.VISIBLE);
      flipImage.setVisibility(showingQuestion ? View.INVISIBLE : View.VISIBLE);

      // At index 2 of 5 cards the flash_card_of_card string receives "3" and "5".
      setSubtitle(getString(R.string.flash_card_of_card,
          Integer.toString(cardIndex + 1),
          Integer.toString(cards.size())));
    }
  }

  public final void loadQuestionHtml(final Question question, final Answer selectedAnswer) {
    final String html = HtmlRenderer.buildQuestionHtml(this, question, selectedAnswer);
    // Relative links and images in the card markup resolve against the base URL given here.
    questionWebView.loadDataWithBaseURL(
        UrlHelper.resolve("https://api.studyapp.example"), "<!DOCTYPE html>" + html, "text/html", "utf-8", null);
  }

  public final void loadAnswerHtml(final Question question, final Answer selectedAnswer) {
    // The answer page's head carries the styles and the scroll script, and its body holds the
    // explanation.
    final String head = HtmlUtils.wrap("head", HtmlRenderer.buildHead(this, getScrollScript()));
    final String body = HtmlUtils.wrap("body", buildExplanationHtml(question, selectedAnswer));
    final StringBuilder html = new StringBuilder();
    HtmlUtils.appendTag(html, "html", head + body);
    answerWebView.loadDataWithBaseURL(UrlHelper.resolve("https://api.studyapp.example"), "<!DOCTYPE html>"
            + html.toString(), "text/html",
        "utf-8", null);
  }

  /**
   * Repeats the question text, then fills the explanation box. The user's answer appears with the
   * incorrect icon only when one was picked and it differs from the correct answer; the correct
   * answer and the explanation follow. Example: selected id 7 and correct id 9 give both answer
   * lines, while selected 9 or no selection gives only the correct line.
   */
  public final String buildExplanationHtml(final Question question, final Answer selectedAnswer) {
    final StringBuilder html = new StringBuilder();
    html.append(String.format("<style type=\"text/css\">%s</style>", HtmlRenderer.getStyles(this)));
    html.append("<div class=\"example\">");
    html.append("<div class=\"box question\">");
    final String prefix = question.getPreText();
    final String text = question.getText();
    final String suffix = question.getPostText();
    // Pre-text and post-text are optional and become empty when null; the main text is appended as
    // is.
    html.append(prefix != null ? prefix : "").append(text).append(suffix != null ? suffix : "");
    html.append("</div>");
    html.append("<div class=\"box explanation\">");
    // The scroll script jumps to this anchor, so the answer page opens at the explanation.
    html.append("<a name=\"explanation-anchor\" />");
    final Answer correctAnswer = AnswerLookup.findCorrectAnswer(question);
    // If no answer is marked correct, both answer lines are left out and only the explanation
    // follows.
    if (correctAnswer != null) {
      final String correctIcon = ImageTagHelper.getAssetImageTag(this, "results_correct.png", "class=\"correct\"");
      final String incorrectIcon =
          ImageTagHelper.getAssetImageTag(this, "results_incorrect.png", "class=\"correct\"");
      if (selectedAnswer != null && selectedAnswer.getId() != correctAnswer.getId()) {
        html.append(String.format(
            "<div>%s<strong>Your Answer:</strong> %s</div>", incorrectIcon, selectedAnswer.getText()));
      }
      html.append(String.format(
          "<div>%s<strong>Correct Answer:</strong> %s</div>", correctIcon, correctAnswer.getText()));
    }
    html.append(
        String.format("<div><strong>Explanation:</strong> %s</div>", question.getExplanation()));
    html.append("</div>"); // end explanation
    html.append("</div><br/>");
    return html.toString();
  }

  @Override
  public void onSwipeRight(final MotionEvent e1, final MotionEvent e2) {
    // A right swipe goes to the previous card, with swipeNavigation telling onPrevClicked to log
    // it as a swipe.
    swipeNavigation = true;
    onPrevClicked();
    // Cleared here too, for a swipe at the first card that moved nowhere.
    swipeNavigation = false;
  }

  @Override
  public void onSwipeLeft(final MotionEvent e1, final MotionEvent e2) {
    swipeNavigation = true;
    onNextClicked();
    // Cleared here too, for a swipe at the last card that moved nowhere.
    swipeNavigation = false;
  }

  /**
   * On a card's first render this builds an order map from its answers and stores it. Later calls,
   * including those after a restore, reapply the stored map so the answers keep the same
   * positions. Navigation clears the map, so each card gets its own order.
   */
  public final void updateAnswerOrder() {
    final Question question = cards.get(cardIndex).getQuestion();
    if (question == null) {
      return;
    }
    if (answerOrderMap != null) {
      AnswerOrderUtils.applyAnswerOrder(question.getAnswers(), answerOrderMap);
    } else {
      answerOrderMap = AnswerOrderUtils.createAnswerOrder(question.getAnswers());
    }
  }

  // called from the JavaScript bridge, not the ui thread
  @Override
  public void onAnswerSelectedJs(final int index) {
    runOnUiThread(() -> selectAnswer(index));
  }

  /**
   * The page sends a one-based index: index 1 picks the list item at position 0.
   */
  private void selectAnswer(final int answerIndex) {
    if (cards != null && cardIndex >= 0) {
      final Question question = cards.get(cardIndex).getQuestion();
      if (question != null) {
        // When no answer comes back, the selection stays as it was, but the card is still
        // re-rendered and flipped.
        final Answer answer = ListUtils.getItem(question.getAnswers(), answerIndex - 1);
        if (answer != null) {
          selectedAnswerId = answer.getId();

          analytics.track(new AnalyticsKeys.Builder()
                            .screen(AnalyticsKeys.Screen.FlashcardConcept)
                            .action(AnalyticsKeys.Action.Selected)
                            .category(AnalyticsKeys.Category.Answer)
                            .put(AnalyticsKeys.Key.Value, selectedAnswerId)
                            .build());
        }
        // Re-rendering before the flip puts the chosen answer into both pages, so the answer face
        // shows the user's pick.
        renderCard();
        flipCard();
      }
    }
  }

  /**
   * Toggles showingQuestion before animating so the flip icon already matches the face being
   * revealed. The flip runs vertically in landscape and horizontally in portrait, using the
   * flip_speed duration that slides also use.
   */
  public final void flipCard() {
    analytics.track(new AnalyticsKeys.Builder()
                      .screen(AnalyticsKeys.Screen.FlashcardConcept)
                      .action(AnalyticsKeys.Action.Selected)
                      .category(AnalyticsKeys.Category.FlipCard)
                      .build());
    showingQuestion = !showingQuestion;
    flipImage.setVisibility(showingQuestion ? View.INVISIBLE : View.VISIBLE);
    FlipAnimator.flip(viewFlipper,
        getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
            ? FlipAnimator.Direction.BOTTOM_TOP
            : FlipAnimator.Direction.LEFT_RIGHT,
        getResources().getInteger(R.integer.flip_speed));
  }

  /**
   * Example: with a width of 1080, direction -1 moves the flipper to -1080 px, fully off the left
   * edge, over flip_speed milliseconds.
   */
  public final void animateCardSlide(int direction) {
    ObjectAnimator animX =
        ObjectAnimator.ofFloat(viewFlipper, "translationX", direction * screenWidth);
    animX.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // Both pages are blanked as the slide starts, so the old card is not visible when the
        // flipper comes back.
        clearWebViewsOnUi(FlashcardConceptActivity.this);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The card is fetched only once the flipper is off screen; its render arrives
        // asynchronously while the slide back runs.
        loadCurrentCard(FlashcardConceptActivity.this);
        // No duration is set, so the return uses the animator's default length rather than
        // flip_speed.
        ObjectAnimator slideBack = ObjectAnimator.ofFloat(viewFlipper, "translationX", 0);
        slideBack.start();
      }

      @Override
      public void onAnimationCancel(Animator animation) {}

      @Override
      public void onAnimationRepeat(Animator animation) {}
    });
    animX.setDuration(getResources().getInteger(R.integer.flip_speed)).start();
  }

  /**
   * Measured once from onCreate.
   */
  public final void measureScreenWidth() {
    DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
    screenWidth = displayMetrics.widthPixels;
  }

  /**
   * JavaScript is enabled for the page scripts and the bridge; console output is written to
   * ErrorLogger and reported as handled.
   */
  public final void configureWebView(final WebView webView) {
    final WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDefaultTextEncodingName("utf-8");
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        ErrorLogger.log("%s console: %s", LogTags.caller(), consoleMessage.message());
        return true;
      }
    });
    // keep every link inside the card instead of navigating away
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return true;
      }
    });
  }

  /**
   * Loads an empty document into both pages; called at the start of each slide.
   */
  public final void clearWebViews() {
    String html = "<!DOCTYPE html><html></html>";
    questionWebView.loadDataWithBaseURL(
        UrlHelper.resolve("https://api.studyapp.example"), html, "text/html", "utf-8", null);
    answerWebView.loadDataWithBaseURL(
        UrlHelper.resolve("https://api.studyapp.example"), html, "text/html", "utf-8", null);
  }

  /**
   * Placed in the answer page's head by loadAnswerHtml. A click anywhere on the body calls
   * bodyClicked on the AnswerJsInterface registered as "Android", and the click's default action
   * is cancelled.
   */
  public final String getScrollScript() {
    // scrolls to the explanation anchor and reports body clicks to the Android interface
    return "<script type=\"text/javascript\">\n"
        + "  function scrollTo(hash) {\n"
        + "    location.hash = \"#\" + hash;\n"
        + "  }\n"
        + "  document.addEventListener('DOMContentLoaded', function() {\n"
        + "    var bodyElem = document.getElementsByTagName(\"body\")[0];\n"
        + "    if (bodyElem) {\n"
        + "      bodyElem.addEventListener('click', function(event) {\n"
        + "        Android.bodyClicked();\n"
        + "        event.preventDefault();\n"
        + "      });\n"
        + "    }\n"
        + "    scrollTo(\"explanation-anchor\");\n"
        + "  });\t\n"
        + "</script>\n";
  }
}
