/*
 * Binds the find_tutor and call_vt views of a ResultsViewActivity layout to its onFindTutorClicked
 * and callVtClicked handlers, keeping each view so unbind can detach the listener.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class ResultsViewActivity_ViewBinding implements Unbinder {
  public ResultsViewActivity target;

  public View findTutorButton;

  public View callVtButton;

  public ResultsViewActivity_ViewBinding(final ResultsViewActivity target, View source) {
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
    ResultsViewActivity target = this.target;
    // Nulling target first makes unbind one-shot, so a second call throws IllegalStateException.
    // Listeners are removed before the fields are dropped, so the views stop referring to the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    findTutorButton.setOnClickListener(null);
    findTutorButton = null;
    callVtButton.setOnClickListener(null);
    callVtButton = null;
  }
}
