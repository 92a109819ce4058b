/*
 * Binds the image, the three text views and the two buttons of a TutorAdapter row holder by
 * resource id, and sets them back to null on unbind, which fails if called a second time.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class TutorAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, and a null value marks the bindings as already
   * released.
   */
  public TutorAdapter.ViewHolder target;

  public TutorAdapter$ViewHolder_ViewBinding(TutorAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the row has no view with that id or the view has
    // a different type, so the row layout must contain all six views with these exact types.
    target.tutorImage = Utils.findRequiredViewAsType(source, R.id.tutor_image, "field 'tutorImage'", ImageView.class);
    target.tutorName = Utils.findRequiredViewAsType(source, R.id.tutor_name, "field 'tutorName'", TextView.class);
    target.tutorEducation = Utils.findRequiredViewAsType(source, R.id.tutor_education, "field 'tutorEducation'", TextView.class);
    target.tutorSubjects = Utils.findRequiredViewAsType(source, R.id.tutor_subjects, "field 'tutorSubjects'", TextView.class);
    target.viewButton = Utils.findRequiredViewAsType(source, R.id.view_button, "field 'viewButton'", Button.class);
    target.requestButton = Utils.findRequiredViewAsType(source, R.id.request_button, "field 'requestButton'", Button.class);
  }

  @Override
  public void unbind() {
    TutorAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated unbind fails at the null check above.
    this.target = null;

    target.tutorImage = null;
    target.tutorName = null;
    target.tutorEducation = null;
    target.tutorSubjects = null;
    target.viewButton = null;
    target.requestButton = null;
  }
}
