/*
 * Binds a QuestionDayActivity's select_subject_text view to its selectSubjectText field, and nulls
 * the field on unbind. Calling unbind a second time throws IllegalStateException, because the
 * first call nulls target.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class QuestionDayActivity_ViewBinding implements Unbinder {
  public QuestionDayActivity target;

  public QuestionDayActivity_ViewBinding(QuestionDayActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the layout has no view with this id or the view is not a
    // TextView.
    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
  }

  @Override
  public void unbind() {
    QuestionDayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectSubjectText = null;
  }
}
