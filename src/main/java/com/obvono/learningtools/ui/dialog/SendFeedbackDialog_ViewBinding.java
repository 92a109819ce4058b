/*
 * Binds the feedback dialog's sender, subject, message, spinner and send button fields, with a
 * debounced click listener on the send button that calls onSendFeedbackClicked. unbind, allowed
 * once, nulls those fields and detaches the listener.
 */
package com.obvono.learningtools.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.common.ui.view.EditTextValidate;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class SendFeedbackDialog_ViewBinding implements Unbinder {
  public SendFeedbackDialog target;

  /**
   * Only the send button has a listener, so it is the only view this object keeps for unbind.
   */
  public View sendButtonView;

  public SendFeedbackDialog_ViewBinding(final SendFeedbackDialog target, View source) {
    this.target = target;

    View view;
    target.fromText = Utils.findRequiredViewAsType(source, R.id.from_text, "field 'fromText'", EditTextValidate.class);
    target.subjectText = Utils.findRequiredViewAsType(source, R.id.subject_text, "field 'subjectText'", TextView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'messageText'", EditText.class);
    target.subjectSpinner = Utils.findRequiredViewAsType(source, R.id.subject_spinner, "field 'subjectSpinner'", Spinner.class);
    // The send button is both stored in the dialog and wired to its handler, so it is looked up
    // once, cast, and then given the listener.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendFeedbackClicked'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", Button.class);
    sendButtonView = view;
    // Debouncing keeps a quick double tap from submitting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSendFeedbackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SendFeedbackDialog target = this.target;
    // Throws on a second call instead of dereferencing the already nulled sendButtonView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.fromText = null;
    target.subjectText = null;
    target.messageText = null;
    target.subjectSpinner = null;
    target.sendButton = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
