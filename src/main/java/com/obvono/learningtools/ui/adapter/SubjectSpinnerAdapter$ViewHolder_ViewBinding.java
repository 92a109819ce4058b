/*
 * Butter Knife binding that sets the spinner row holder's subjectText from the row view and clears
 * it again on unbind.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

/** Binds the spinner row's subject name. */
public class SubjectSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SubjectSpinnerAdapter.ViewHolder target;

  public SubjectSpinnerAdapter$ViewHolder_ViewBinding(SubjectSpinnerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.subjectText = Utils.findRequiredViewAsType(source, R.id.subject_text, "field 'subjectText'", TextView.class);
  }

  @Override
  public void unbind() {
    SubjectSpinnerAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subjectText = null;
  }
}
