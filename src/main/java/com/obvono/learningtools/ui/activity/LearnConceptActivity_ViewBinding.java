/*
 * Butter Knife view binding for LearnConceptActivity. The constructor looks up each required view
 * in the source view and stores it in the activity's fields. It also keeps the two arrow views
 * itself, so unbind can still detach their click listeners after the activity's fields have been
 * cleared.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the card WebView and the two arrows of a LearnConceptActivity and wires the arrows to
 * onPrevClicked and onNextClicked; unbind() reverses every step and may be called only once.
 */
public class LearnConceptActivity_ViewBinding implements Unbinder {
  public LearnConceptActivity target;

  public View prevQuestionView;

  public View nextQuestionView;

  public LearnConceptActivity_ViewBinding(final LearnConceptActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails at once if the layout lacks question_web_view or it is not a WebView,
    // rather than leaving the field null.
    target.questionWebView = Utils.findRequiredViewAsType(source, R.id.question_web_view, "field 'questionWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.prev_question, "field 'prevImage' and method 'onPrevClicked'");
    target.prevImage = Utils.castView(view, R.id.prev_question, "field 'prevImage'", SvgImageView.class);
    // Kept here, not only in the target, because unbind nulls the target's fields before it
    // removes this view's listener.
    prevQuestionView = view;
    // Butter Knife's debouncing listener drops a second click that arrives before the first one's
    // posted reset. A quick double tap therefore calls onPrevClicked once.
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
  }

  @Override
  public void unbind() {
    LearnConceptActivity target = this.target;
    // After the first unbind the target is null, so a second call throws instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionWebView = null;
    target.prevImage = null;
    target.nextImage = null;

    prevQuestionView.setOnClickListener(null);
    prevQuestionView = null;
    nextQuestionView.setOnClickListener(null);
    nextQuestionView = null;
  }
}
