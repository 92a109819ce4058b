/*
 * Binds the profile dialog's four validating text fields and attaches debounced click listeners
 * that call its sign-in, refresh, save and cancel handlers. unbind, allowed once, nulls the
 * dialog's fields and removes each listener so the views stop referencing the dialog.
 */
package com.obvono.learningtools.ui.dialog;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.common.ui.view.EditTextValidate;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class ProfileDialog_ViewBinding implements Unbinder {
  public ProfileDialog target;

  /**
   * Buttons kept only so unbind can detach their listeners; the dialog itself holds no field for
   * them.
   */
  public View signInButton;
  public View refreshButton;
  public View saveButton;
  public View cancelButton;

  public ProfileDialog_ViewBinding(final ProfileDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType combines the lookup and the type check, throwing with the field
    // description if the id is missing or the view is not an EditTextValidate.
    target.firstName = Utils.findRequiredViewAsType(source, R.id.first_name_text, "field 'firstName'", EditTextValidate.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.last_name_text, "field 'lastName'", EditTextValidate.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'email'", EditTextValidate.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'password'", EditTextValidate.class);
    view = Utils.findRequiredView(source, R.id.button_sign_in_other, "method 'onSignInClicked'");
    signInButton = view;
    // Debounced so a rapid second tap does not call the handler again, which would send a result
    // and dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSignInClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_refresh_data, "method 'onRefreshClicked'");
    refreshButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClicked'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancelClicked'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileDialog target = this.target;
    // A second unbind throws here before touching the already nulled button fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.firstName = null;
    target.lastName = null;
    target.email = null;
    target.password = null;
    // Detaching each listener drops the reference to the dialog captured by the view's listener.
    signInButton.setOnClickListener(null);
    signInButton = null;
    refreshButton.setOnClickListener(null);
    refreshButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
