/*
 * Binds a TutorDetailsFragment's view fields to views found in a source view by resource id, and
 * wires four clicks to fragment methods: the tutor image runs onTutorImageClicked, the about text
 * and expand arrow both run onExpandClicked, and the request button runs onRequestClicked. The
 * constructor does every lookup and listener setup in one pass, and unbind later reverses it. Each
 * clickable view is also kept in its own field, so its listener can still be removed after the
 * target's fields have been set to null.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.common.ui.view.SvgImageView;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class TutorDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value here means the binding has already been released.
   */
  public TutorDetailsFragment target;

  public View tutorImageView;
  public View aboutTextView;
  public View expandArrowView;
  public View requestButtonView;

  public TutorDetailsFragment_ViewBinding(final TutorDetailsFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, so one lookup fills both the target field and the view that
    // gets the listener.
    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.tutor_image, "field 'tutorImage' and method 'onTutorImageClicked'");
    target.tutorImage = Utils.castView(view, R.id.tutor_image, "field 'tutorImage'", ImageView.class);
    tutorImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTutorImageClicked();
      }
    });
    target.nameText = Utils.findRequiredViewAsType(source, R.id.tutor_name, "field 'nameText'", TextView.class);
    // The about text and the expand arrow below both call onExpandClicked, so tapping either one
    // runs the same handler.
    view = Utils.findRequiredView(source, R.id.tutor_about, "field 'aboutText' and method 'onExpandClicked'");
    target.aboutText = Utils.castView(view, R.id.tutor_about, "field 'aboutText'", TextView.class);
    aboutTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExpandClicked();
      }
    });
    target.educationText = Utils.findRequiredViewAsType(source, R.id.tutor_education, "field 'educationText'", TextView.class);
    target.scoresText = Utils.findRequiredViewAsType(source, R.id.tutor_scores, "field 'scoresText'", TextView.class);
    target.subjectText = Utils.findRequiredViewAsType(source, R.id.tutor_subjects, "field 'subjectText'", TextView.class);
    target.hobbiesText = Utils.findRequiredViewAsType(source, R.id.tutor_hobbies, "field 'hobbiesText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.expand_arrow, "field 'expandArrow' and method 'onExpandClicked'");
    target.expandArrow = Utils.castView(view, R.id.expand_arrow, "field 'expandArrow'", SvgImageView.class);
    expandArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExpandClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.request_button, "field 'requestButton' and method 'onRequestClicked'");
    target.requestButton = Utils.castView(view, R.id.request_button, "field 'requestButton'", Button.class);
    requestButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRequestClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TutorDetailsFragment target = this.target;
    // A second unbind call throws instead of returning quietly, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.tutorImage = null;
    target.nameText = null;
    target.aboutText = null;
    target.educationText = null;
    target.scoresText = null;
    target.subjectText = null;
    target.hobbiesText = null;
    target.expandArrow = null;
    target.requestButton = null;

    // Listeners are removed through the views held by this binding rather than through the
    // target's fields, which were set to null just above.
    tutorImageView.setOnClickListener(null);
    tutorImageView = null;
    aboutTextView.setOnClickListener(null);
    aboutTextView = null;
    expandArrowView.setOnClickListener(null);
    expandArrowView = null;
    requestButtonView.setOnClickListener(null);
    requestButtonView = null;
  }
}
