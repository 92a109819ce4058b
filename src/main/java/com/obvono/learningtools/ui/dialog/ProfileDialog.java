/*
 * Shows a profile form prefilled from the fragment arguments and reports the user's choice as a
 * numeric result code. Cancel, refresh, sign-in and save each send a code and dismiss the dialog.
 * Save first validates the fields: when they pass, it delivers code 3 with the trimmed values in a
 * bundle; otherwise it shows an alert listing the errors and keeps the form open. Results go to
 * the host activity when it implements ProfileResultListener, else to the target fragment's
 * onActivityResult. The fragment is retained across configuration changes, and each view creation
 * refills the fields from the stored argument values.
 */
package com.obvono.learningtools.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvono.common.ui.view.EditTextValidate;
import com.obvono.learningtools.mcat.R;

import unnamed.AnalyticsKeys;
import unnamed.BaseDialogFragment;
import androidx.core.content.ContextCompat;
import unnamed.StringUtils;
import unnamed.DrawableUtils;

public class ProfileDialog extends BaseDialogFragment {
  @BindView(R.id.first_name_text) public EditTextValidate firstName;
  @BindView(R.id.last_name_text) public EditTextValidate lastName;
  @BindView(R.id.email_text) public EditTextValidate email;
  @BindView(R.id.password_text) public EditTextValidate password;

  /**
   * Values read from the arguments in onCreate; nothing here changes them, and they are written
   * into the fields every time the view is created.
   */
  public String pendingFirstName;
  public String pendingLastName;
  public String pendingEmail;

  /**
   * Set only when the host activity implements the listener; it then takes precedence over the
   * target fragment.
   */
  public ProfileResultListener resultListener;
  public Unbinder unbinder;


  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    if (activity instanceof ProfileResultListener) {
      resultListener = (ProfileResultListener) activity;
    }
  }

  @OnClick(R.id.button_cancel) public void onCancelClicked() {
    // RESULT_CANCELED is 0 on Android; the other buttons use the codes 1, 2 and 3.
    sendResult(Activity.RESULT_CANCELED);
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    analytics.track(new AnalyticsKeys.Builder()
      .screen(AnalyticsKeys.Screen.Profile)
      .action(AnalyticsKeys.Action.View)
      .build()
    );

    setStyle(STYLE_NORMAL, R.style.vt_dialog);
    // Retaining the instance keeps the pending values across configuration changes while the view
    // is rebuilt.
    setRetainInstance(true);

    if (getArguments() != null) {
      pendingFirstName = getArguments().getString("firstName");
      pendingLastName = getArguments().getString("lastName");
      pendingEmail = getArguments().getString("email");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The left-icon feature has to be requested before the dialog's content is set; onStart later
    // supplies the drawable for it.
    getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

    View view = inflater.inflate(R.layout.dialog_my_profile, container);

    unbinder = ButterKnife.bind(this, view);

    getDialog().setTitle(R.string.profile_title);

    if (pendingFirstName != null) {
      firstName.setText(pendingFirstName);
    }
    if (pendingLastName != null) {
      lastName.setText(pendingLastName);
    }
    if (pendingEmail != null) {
      email.setText(pendingEmail);
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    unbinder.unbind();

    // Clearing the dismiss message stops the teardown of the old dialog from dismissing the
    // retained fragment during a configuration change.
    if ((getDialog() != null) && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }

    super.onDestroyView();
  }

  @OnClick(R.id.button_refresh_data) public void onRefreshClicked() {
    sendResult(1);
    dismiss();
  }

  @Override
  public void onResume() {
    super.onResume();

    refreshTitleBar();
  }

  /**
   * Validates the entered profile and either shows the errors or
   * delivers the values as the result.
   */
  @OnClick(R.id.button_save) public void onSaveClicked() {
    StringBuilder errors = new StringBuilder();
    String first = firstName.getText().toString().trim();
    String last = lastName.getText().toString().trim();
    String mail = email.getText().toString().trim();
    String pass = password.getText().toString().trim();
    EditText focusView = null;

    // Each failed check appends a line and overwrites focusView, so the last invalid field among
    // first name, last name and email gets focus; for example, an invalid first name and email
    // give two lines and focus on email.
    if (!firstName.isValid()) {
      errors.append(getString(R.string.profile_error_first_name_required));
      errors.append('\n');
      focusView = firstName;
    }
    if (!lastName.isValid()) {
      errors.append(getString(R.string.profile_error_last_name_required));
      errors.append('\n');
      focusView = lastName;
    }
    if (!email.isValid()) {
      errors.append(getString(R.string.profile_error_email_not_valid));
      errors.append('\n');
      focusView = email;
    }
    // An empty password skips its check and is delivered as an empty string; a non-empty one must
    // pass the field's validator, its error fills the message placeholder with 8, and it never
    // sets focus.
    if (!StringUtils.isEmpty(pass) && !password.isValid()) {
      errors.append(getString(R.string.password_length_invalid, 8));
      errors.append('\n');
    }

    if (errors.length() != 0) {
      // The lambda needs an effectively final copy of the focus target.
      final EditText focusView2 = focusView;
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

      alertDialogBuilder.setTitle(getString(R.string.profile_title));

      alertDialogBuilder
        .setCancelable(false)
        .setIcon(R.mipmap.ic_launcher)
        .setPositiveButton(
          getString(R.string.button_close),
          (dialog, id) -> cancelAndFocus(focusView2, dialog, id));

      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();
      // The error text is shown through the wrapping text layout set as the alert's view.
      LayoutInflater inflater = alertDialog.getLayoutInflater();

      @SuppressLint("InflateParams")
      View view = inflater.inflate(R.layout.dialog_wrap_text, null);

      TextView messageText = view.findViewById(R.id.wrap_text);
      messageText.setText(errors.toString());

      alertDialog.setView(view);

      // show it
      alertDialog.show();
    }
    else {
      Bundle bundle = new Bundle();

      bundle.putString("firstName", first);
      bundle.putString("lastName", last);
      bundle.putString("email", mail);
      bundle.putString("password", pass);
      // The delivered values are trimmed, while validation ran on the fields' own text.
      deliverResult(3, bundle);
      dismiss();
    }
  }

  @OnClick(R.id.button_sign_in_other) public void onSignInClicked() {
    sendResult(2);
    dismiss();
  }

  @Override
  public void onStart() {
    Drawable icon = DrawableUtils.loadSvg(getContext(),
      ContextCompat.getColor(getContext(), R.color.DialogTitleText), "profile.svg", 96);

    getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);

    super.onStart();
  }

  public final void sendResult(int resultCode) {
    deliverResult(resultCode, null);
  }

  /**
   * With a listener the bundle is delivered; the target-fragment path receives it as the intent's
   * extras.
   */
  public final void deliverResult(int resultCode, Bundle data) {
    // The intent is built on every call but used only on the target-fragment path; with neither a
    // listener nor a target fragment the result is dropped.
    Intent intent = new Intent();
    if (data != null) intent.putExtras(data);

    if (resultListener != null) {
      resultListener.onProfileResult(resultCode, data);
    }
    else if (getTargetFragment() != null) {
      getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }
  }

  /**
   * Closes the error alert, then moves focus to the field to correct when one was recorded; with a
   * null field it only closes the alert.
   */
  public static void cancelAndFocus(EditText focusView, DialogInterface dialog, int id) {
    dialog.cancel();

    if (focusView != null) {
      focusView.setFocusableInTouchMode(true);
      focusView.requestFocus();
    }
  }

  public interface ProfileResultListener {
    void onProfileResult(int resultCode, Bundle extras);
  }
}
