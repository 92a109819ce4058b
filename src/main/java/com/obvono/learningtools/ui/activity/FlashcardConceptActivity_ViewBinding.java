/*
 * Connects a FlashcardConceptActivity to the views of its inflated layout and sends their clicks
 * to the activity's handler methods. The constructor finds each required view under source and
 * stores it in the target's fields. For the four clickable views it also keeps its own reference
 * and attaches a debouncing click listener that calls the matching target method. unbind undoes
 * all of this once: it nulls the target's view fields, detaches the four listeners and drops its
 * references.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class FlashcardConceptActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the binding as already released.
   */
  public FlashcardConceptActivity target;

  /**
   * This and the three view fields below are kept apart from the target's fields so that unbind
   * can still detach the click listeners after nulling those fields.
   */
  public View answerView;

  public View prevQuestionView;

  public View nextQuestionView;

  public View flipView;

  public FlashcardConceptActivity_ViewBinding(final FlashcardConceptActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw when the id is not found under source, so a layout missing
    // one of these views fails here rather than leaving a null field. The quoted text names the
    // field in that error.
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    target.questionWebView = Utils.findRequiredViewAsType(source, R.id.question_web_view, "field 'questionWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.answer_web_view, "field 'answerWebView' and method 'answerViewClicked'");
    target.answerWebView = Utils.castView(view, R.id.answer_web_view, "field 'answerWebView'", WebView.class);
    answerView = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself on the main
    // thread, so a rapid double tap normally calls answerViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.answerViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_question, "field 'prevImage' and method 'onPrevClicked'");
    target.prevImage = Utils.castView(view, R.id.prev_question, "field 'prevImage'", SvgImageView.class);
    prevQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrevClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_question, "field 'nextImage' and method 'onNextClicked'");
    target.nextImage = Utils.castView(view, R.id.next_question, "field 'nextImage'", SvgImageView.class);
    nextQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_flip, "field 'flipImage' and method 'cardFlipClicked'");
    target.flipImage = Utils.castView(view, R.id.flashcard_flip, "field 'flipImage'", SvgImageView.class);
    flipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cardFlipClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FlashcardConceptActivity target = this.target;
    // A second unbind fails here instead of detaching listeners that have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewFlipper = null;
    target.questionWebView = null;
    target.answerWebView = null;
    target.prevImage = null;
    target.nextImage = null;
    target.flipImage = null;

    answerView.setOnClickListener(null);
    answerView = null;
    prevQuestionView.setOnClickListener(null);
    prevQuestionView = null;
    nextQuestionView.setOnClickListener(null);
    nextQuestionView = null;
    flipView.setOnClickListener(null);
    flipView = null;
  }
}
