/*
 * Binds the four text views of a TestTakenAdapter row holder from a row view by resource id, and
 * sets them back to null on unbind.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class TestTakenAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, and a null value here marks the bindings as
   * already released.
   */
  public TestTakenAdapter.ViewHolder target;

  public TestTakenAdapter$ViewHolder_ViewBinding(TestTakenAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the row has no view with that id or the view is
    // not a TextView, so the row layout must contain all four ids.
    target.subject = Utils.findRequiredViewAsType(source, R.id.subject_name, "field 'subject'", TextView.class);
    target.percentage = Utils.findRequiredViewAsType(source, R.id.percentage_text, "field 'percentage'", TextView.class);
    target.testTime = Utils.findRequiredViewAsType(source, R.id.test_time, "field 'testTime'", TextView.class);
    target.testAttempt = Utils.findRequiredViewAsType(source, R.id.test_attempt, "field 'testAttempt'", TextView.class);
  }

  @Override
  public void unbind() {
    TestTakenAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a second unbind call fails at the null check above.
    this.target = null;

    target.subject = null;
    target.percentage = null;
    target.testTime = null;
    target.testAttempt = null;
  }
}
