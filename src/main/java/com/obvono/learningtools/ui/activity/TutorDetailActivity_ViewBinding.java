/*
 * Connects the call_tutoring view of a TutorDetailActivity to callVtClicked through a debouncing
 * click listener, and removes the listener in unbind.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorDetailActivity_ViewBinding implements Unbinder {
	public TutorDetailActivity target;

	public View callButton;

	public TutorDetailActivity_ViewBinding(TutorDetailActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws if the layout lacks call_tutoring; the string is only used in
		// that message.
		view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callVtClicked'");
		callButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.callVtClicked();
			}
		});
	}

	@Override
	public void unbind() {
		TutorDetailActivity target = this.target;
		// A second unbind throws, since target is cleared on the first.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		callButton.setOnClickListener(null);
		callButton = null;
	}
}
