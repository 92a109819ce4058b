/*
 * Collects a feedback message, a sender address and a subject, then submits them through the
 * feedback service. Services are injected in onCreate, before onCreateView registers with the
 * event bus. The view then either shows a preset subject from the arguments or, without one,
 * disables sending and asks the subject service for choices. The matching success or error event,
 * delivered on the main thread, fills the subject spinner and enables the send button. Sending
 * validates the form and checks that a feedback endpoint is configured, then starts the request
 * and dismisses at once; the outcome is reported only to analytics and the log.
 */
package com.obvono.learningtools.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvono.common.ui.view.EditTextValidate;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.mcat.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityModule;
import unnamed.AccountUser;
import unnamed.AnalyticsKeys;
import unnamed.AppConfig;
import org.greenrobot.eventbus.EventBus;
import unnamed.BaseDialogFragment;
import androidx.core.content.ContextCompat;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import unnamed.FeedbackService;
import javax.inject.Inject;
import unnamed.Injectable;
import unnamed.ListUtils;
import unnamed.StringUtils;
import unnamed.Subject;
import unnamed.SubjectService;
import unnamed.DrawableUtils;

public class SendFeedbackDialog extends BaseDialogFragment implements Injectable {
  @BindView(R.id.from_text) public EditTextValidate fromText;
  @BindView(R.id.message_text) public EditText messageText;

  @Inject public SubjectService subjectsLoader;
  @Inject public FeedbackService feedbackService;
  @Inject public EventBus eventBus;

  @BindView(R.id.subject_text) public TextView subjectText;
  @BindView(R.id.subject_spinner) public Spinner subjectSpinner;
  @BindView(R.id.send_button) public Button sendButton;

  /**
   * Spinner choices; null until the first subject event arrives.
   */
  public List<String> subjects;
  /**
   * A preset with text replaces the spinner and needs no loading.
   */
  public String presetSubject = null;
  public Unbinder unbinder;

  public String pendingTitle;
  public String pendingFrom;
  public String pendingSubject;
  public String messageBody;
  public String analyticValue;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(STYLE_NORMAL, R.style.vt_dialog);
    setRetainInstance(true);

    if (getArguments() != null) {
      pendingTitle = getArguments().getString("title");
      pendingFrom = getArguments().getString("from");
      analyticValue = getArguments().getString("analyticValue");
    }

    analytics.track(new AnalyticsKeys.Builder()
      .screen(AnalyticsKeys.Screen.SendFeedback)
      .action(AnalyticsKeys.Action.View)
      .value(AnalyticsKeys.Key.Value, analyticValue)
      .build()
    );

    // Injection happens here so eventBus and the services exist before onCreateView uses them.
    LearningToolsApplication.getApplicationInstance().getComponent()
      .createActivityComponent(new ActivityModule(getActivity()))
      .inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);

    View view = inflater.inflate(R.layout.dialog_send_feedback, container);

    unbinder = ButterKnife.bind(this, view);

    // Registered for each created view and unregistered in onDestroyView, so subject events
    // arriving while no view exists are not delivered here.
    eventBus.register(this);

    if (pendingTitle == null) {
      getDialog().setTitle(R.string.title_activity_send_feedback);
    }
    else {
      getDialog().setTitle(pendingTitle);
    }

    if (pendingFrom != null) {
      fromText.setText(pendingFrom);
    }

    messageText.setFocusableInTouchMode(true);
    messageText.requestFocus();

    // With a preset subject the spinner is hidden and no subjects load; otherwise sending stays
    // disabled and the progress dialog stays up until a subject event arrives.
    presetSubject = getStringArgument("staticSubject");

    if (!StringUtils.isEmpty(presetSubject)) {
      subjectText.setText(presetSubject.trim());
      subjectText.setVisibility(View.VISIBLE);
      subjectSpinner.setVisibility(View.GONE);
    }
    else {
      // disable the send button until we get the subjects
      sendButton.setEnabled(false);

      subjectText.setVisibility(View.GONE);
      subjectSpinner.setVisibility(View.VISIBLE);

      showProgressDialog(R.string.progress_loading);
      subjectsLoader.loadSubjects(this);
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    eventBus.unregister(this);

    unbinder.unbind();

    if ((getDialog() != null) && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }

    super.onDestroyView();
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SubjectService.SuccessEvent event) {
    // Only events whose isFor(this) is true are handled, so results of loads started by others are
    // ignored.
    if (event.isFor(this)) {
      hideProgressDialog();

      subjects = ListUtils.map(event.subjects, SendFeedbackDialog::subjectLabel);

      // An empty result still yields one choice, so the spinner has a selection once send is
      // enabled.
      if (subjects.size() < 1) {
        subjects.add(getString(R.string.subject_general_feedback));
      }

      ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_simple, subjects);

      // Specify the layout to use when the list of choices appears
      adapter.setDropDownViewResource(R.layout.spinner_simple_dropdown);

      // Apply the adapter to the spinner
      subjectSpinner.setAdapter(adapter);

      sendButton.setEnabled(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    refreshTitleBar();
  }

  @OnClick(R.id.send_button) public void onSendFeedbackClicked() {
    EditText focusView = null;

    pendingFrom = fromText.getText().toString().trim();
    pendingSubject = selectedSubject();
    messageBody = messageText.getText().toString().trim();

    StringBuilder errors = new StringBuilder();

    // Each error line is prefixed with a newline, removed again below; an empty or invalid sender
    // takes focus, and the message field takes it only when the sender is fine.
    if (pendingFrom.length() < 1 || !fromText.isValid()) {
      errors.append('\n');
      errors.append(getString(R.string.feedback_missing_email));
      focusView = fromText;
    }
    if (messageBody.length() < 1) {
      errors.append('\n');
      errors.append(getString(R.string.feedback_missing_message));

      if (focusView == null) {
        focusView = messageText;
      }
    }

    if (errors.length() != 0) {
      // Drops the leading newline: with both errors the text goes from newline, email error,
      // newline, message error to just the two lines.
      errors.deleteCharAt(0);

      final EditText focusView2 = focusView;
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

      alertDialogBuilder.setTitle(getString(R.string.title_activity_send_feedback));

      alertDialogBuilder
        .setCancelable(false)
        .setIcon(R.mipmap.ic_launcher)
        .setPositiveButton(getString(R.string.button_close),
          (dialog, which) -> cancelAndFocus(focusView2, dialog, which));

      // create alert dialog
      AlertDialog alertDialog = alertDialogBuilder.create();
      LayoutInflater inflater = alertDialog.getLayoutInflater();

      @SuppressLint("InflateParams")
      View view = inflater.inflate(R.layout.dialog_wrap_text, null);

      TextView messageText = view.findViewById(R.id.wrap_text);
      messageText.setText(errors.toString());

      alertDialog.setView(view);

      // show it
      alertDialog.show();

    }
    else if (AppConfig.feedbackEndpoint == null) {
      // Without a configured endpoint the user gets an alert and the dialog stays open.
      DeviceInfo.showAlert(getActivity(),
        getString(R.string.title_activity_send_feedback),
        getString(R.string.feedback_not_sent)
        );
    }
    else {
      submitFeedback();
    }
  }

  @Override
  public void onStart() {
    Drawable icon = DrawableUtils.loadSvg(getContext(),
      ContextCompat.getColor(getContext(), R.color.DialogTitleText), "vt_icon_white.svg", 96);

    getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);

    super.onStart();
  }

  /**
   * The preset, when it has text, wins over the spinner; the spinner path relies on send being
   * enabled only after an adapter with at least one item is set.
   */
  public final String selectedSubject() {
    if (!StringUtils.isEmpty(presetSubject)) {
      return presetSubject.trim();
    }

    return subjectSpinner.getSelectedItem().toString().trim();
  }

  @SuppressWarnings("unused")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SubjectService.ErrorEvent event) {
    // On failure the general subject is appended to whatever list exists, or to a new one, and
    // sending is enabled as on success.
    if (event.isFor(this)) {
      // fall back to the general subject when no subjects could be loaded
      if (subjects == null) {
        subjects = new ArrayList<>();
      }
      subjects.add(getString(R.string.subject_general_feedback));

      ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_simple, subjects);
      adapter.setDropDownViewResource(R.layout.spinner_simple_dropdown);
      subjectSpinner.setAdapter(adapter);

      sendButton.setEnabled(true);
      hideProgressDialog();
    }
  }

  public final void submitFeedback() {
    // An empty subject is replaced by a placeholder string, so the request carries one.
    String subject = StringUtils.isEmpty(pendingSubject) ? getString(R.string.subject_empty) : pendingSubject;

    // The request does not block this method: the toast and the dismiss below happen at once, so
    // the user sees the submitted message whatever the outcome, and the callbacks only log or
    // track analytics.
    feedbackService.sendFeedback(subject, messageBody, pendingFrom, this::onFeedbackSent,
      new FeedbackService.Callback() {
      @Override
      public void onUnauthorized() {
        // An unauthorized reply is only logged, with no analytics event.
        ErrorLogger.logError("Unauthorized.  Feedback not sent.");
      }

      @Override
      public void onError(String message) {
        analytics.track(new AnalyticsKeys.Builder()
          .screen(AnalyticsKeys.Screen.SendFeedback)
          .action(AnalyticsKeys.Action.Submit)
          .value(AnalyticsKeys.Key.Value, analyticValue)
          .error(message)
          .build()
        );
      }
    });

    DeviceInfo.showToast(null, getContext(), getString(R.string.toast_feedback_submitted), Toast.LENGTH_LONG);

    dismiss();
  }

  /**
   * Success callback; tracks a successful submit with the same analytics value as the view event.
   */
  private void onFeedbackSent(AccountUser accountUser) {
    ErrorLogger.logInfo("Feedback call successful");

    analytics.track(new AnalyticsKeys.Builder()
      .screen(AnalyticsKeys.Screen.SendFeedback)
      .action(AnalyticsKeys.Action.Submit)
      .value(AnalyticsKeys.Key.Value, analyticValue)
      .result(AnalyticsKeys.Result.Success)
      .build()
    );
  }

  /**
   * Used as a method reference to map loaded subjects to spinner labels.
   */
  public static String subjectLabel(Subject subject) {
    return subject.getLabel();
  }

  /**
   * Closes the error alert and, when a field was chosen, gives it focus so the user can fix it.
   */
  public static void cancelAndFocus(EditText focusView, DialogInterface dialog, int id) {
    dialog.cancel();

    if (focusView != null) {
      focusView.setFocusableInTouchMode(true);
      focusView.requestFocus();
    }
  }
}
