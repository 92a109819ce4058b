/*
 * Fills FlashCardMakerAdapter.ViewHolder with the stack-name and badge TextViews of an inflated
 * row, and nulls them on unbind. The constructor fails unless both lookups succeed, and unbind can
 * run only once.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class FlashCardMakerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public FlashCardMakerAdapter.ViewHolder target;

  public FlashCardMakerAdapter$ViewHolder_ViewBinding(FlashCardMakerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.stackName = Utils.findRequiredViewAsType(source, R.id.stack_name, "field 'stackName'", TextView.class);
    target.badgeText = Utils.findRequiredViewAsType(source, R.id.badge_text, "field 'badgeText'", TextView.class);
  }

  @Override
  public void unbind() {
    FlashCardMakerAdapter.ViewHolder target = this.target;
    // After the first unbind target is null, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stackName = null;
    target.badgeText = null;
  }
}
