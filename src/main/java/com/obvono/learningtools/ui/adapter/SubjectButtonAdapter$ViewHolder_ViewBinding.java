/*
 * Binds the view holder's subject text field from its item view, then clears it on unbind so the
 * holder no longer references that view.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class SubjectButtonAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SubjectButtonAdapter.ViewHolder target;

  public SubjectButtonAdapter$ViewHolder_ViewBinding(SubjectButtonAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws when the source has no view with this id or that view is not a TextView.
    target.subject = Utils.findRequiredViewAsType(source, R.id.subject_button, "field 'subject'", TextView.class);
  }

  @Override
  public void unbind() {
    SubjectButtonAdapter.ViewHolder target = this.target;
    // Calling unbind a second time throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subject = null;
  }
}
