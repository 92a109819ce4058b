/*
 * Wires a RecommendActivity to its layout: the constructor looks up a label and twelve buttons in
 * the given root view, stores the label on the activity, and attaches click listeners that forward
 * to the activity's handlers. Each button view is also kept in a field of this binder, so unbind
 * can later detach its listener and drop the reference. The constructor runs once against an
 * inflated layout before any click can reach the activity. unbind may run only once after that,
 * because a second call throws.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class RecommendActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound label and the clicks. It becomes null once unbind has run,
   * which is how a repeated unbind is detected.
   */
  public RecommendActivity target;

  public View notNowButton;

  public View neverButton;

  public View button1;

  public View button2;

  public View button3;

  public View button4;

  public View button5;

  public View button6;

  public View button7;

  public View button8;

  public View button9;

  public View button10;

  /**
   * target is final so the anonymous listeners can capture it, and they keep referring to it until
   * unbind removes them from the views.
   */
  public RecommendActivity_ViewBinding(final RecommendActivity target, View source) {
    this.target = target;

    target.recommendLabelTextView = Utils.findRequiredViewAsType(source, R.id.label_recommend, "field 'recommendLabelTextView'", TextView.class);
    View button_not_now = Utils.findRequiredView(source, R.id.button_not_now, "method 'onNotNowClicked'");
    notNowButton = button_not_now;
    button_not_now.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNotNowClicked();
      }
    });
    View button_never = Utils.findRequiredView(source, R.id.button_never, "method 'onNeverClicked'");
    neverButton = button_never;
    button_never.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNeverClicked();
      }
    });
    // All ten number buttons route to the same onNumberClicked and pass the clicked view, so the
    // activity must tell them apart from that view. button_1 through button_10 differ only in the
    // resource id looked up and the field they are stored in.
    View button_1 = Utils.findRequiredView(source, R.id.button_1, "method 'onNumberClicked'");
    button1 = button_1;
    button_1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_2 = Utils.findRequiredView(source, R.id.button_2, "method 'onNumberClicked'");
    button2 = button_2;
    button_2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_3 = Utils.findRequiredView(source, R.id.button_3, "method 'onNumberClicked'");
    button3 = button_3;
    button_3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_4 = Utils.findRequiredView(source, R.id.button_4, "method 'onNumberClicked'");
    button4 = button_4;
    button_4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_5 = Utils.findRequiredView(source, R.id.button_5, "method 'onNumberClicked'");
    button5 = button_5;
    button_5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_6 = Utils.findRequiredView(source, R.id.button_6, "method 'onNumberClicked'");
    button6 = button_6;
    button_6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_7 = Utils.findRequiredView(source, R.id.button_7, "method 'onNumberClicked'");
    button7 = button_7;
    button_7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_8 = Utils.findRequiredView(source, R.id.button_8, "method 'onNumberClicked'");
    button8 = button_8;
    button_8.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_9 = Utils.findRequiredView(source, R.id.button_9, "method 'onNumberClicked'");
    button9 = button_9;
    button_9.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
    View button_10 = Utils.findRequiredView(source, R.id.button_10, "method 'onNumberClicked'");
    button10 = button_10;
    button_10.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onNumberClicked(view);
      }
    });
  }

  @Override
  public void unbind() {
    RecommendActivity target = this.target;
    // Reading into a local and nulling the field first makes unbind one-shot: a second call finds
    // null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the label lives on the activity. The buttons were stored in this binder's own fields,
    // so they are cleared here instead.
    target.recommendLabelTextView = null;

    // Each listener is removed before its field is nulled, so the view no longer holds the
    // listener, or through it the activity, after unbind. A later click on these views runs no
    // handler.
    notNowButton.setOnClickListener(null);
    notNowButton = null;
    neverButton.setOnClickListener(null);
    neverButton = null;
    button1.setOnClickListener(null);
    button1 = null;
    button2.setOnClickListener(null);
    button2 = null;
    button3.setOnClickListener(null);
    button3 = null;
    button4.setOnClickListener(null);
    button4 = null;
    button5.setOnClickListener(null);
    button5 = null;
    button6.setOnClickListener(null);
    button6 = null;
    button7.setOnClickListener(null);
    button7 = null;
    button8.setOnClickListener(null);
    button8 = null;
    button9.setOnClickListener(null);
    button9 = null;
    button10.setOnClickListener(null);
    button10 = null;
  }
}
