/*
 * Puts the header TextView into the activity's field and routes taps on share_now_button to
 * onShareClicked through a debouncing listener; unbind clears both.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShareToFriendsActivity_ViewBinding implements Unbinder {
	public ShareToFriendsActivity target;

	/**
	 * Holds the share_now_button view so unbind can remove its listener.
	 */
	public View callButton;

	public ShareToFriendsActivity_ViewBinding(ShareToFriendsActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws when the view is missing or is not a TextView.
		target.shareToFriendsMessage = Utils.findRequiredViewAsType(source, R.id.share_to_friends_header, "field 'shareToFriendsMessage'", TextView.class);
		view = Utils.findRequiredView(source, R.id.share_now_button, "method 'onShareClicked'");
		callButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onShareClicked();
			}
		});
	}

	@Override
	public void unbind() {
		ShareToFriendsActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// The activity's field is cleared along with the listener so it holds no view after
		// unbind.
		target.shareToFriendsMessage = null;

		callButton.setOnClickListener(null);
		callButton = null;
	}
}
