/*
 * Binds the find_tutor and call_vt views of a SelectProblemSubjectActivity layout to its
 * onFindTutorClicked and callVtClicked handlers, keeping both views so unbind can detach them.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class SelectProblemSubjectActivity_ViewBinding implements Unbinder {
  public SelectProblemSubjectActivity target;

  public View findTutorButton;

  public View callVtButton;

  public SelectProblemSubjectActivity_ViewBinding(final SelectProblemSubjectActivity target,
      View source) {
    this.target = target;

    findTutorButton = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    findTutorButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onFindTutorClicked();
      }
    });
    callVtButton = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.callVtClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectProblemSubjectActivity target = this.target;
    // target is nulled first so a repeated unbind throws. Each listener is cleared before its
    // field, so the views no longer reach the activity through it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    findTutorButton.setOnClickListener(null);
    findTutorButton = null;
    callVtButton.setOnClickListener(null);
    callVtButton = null;
  }
}
