/*
 * Connects the call_tutoring view of a TutorListActivity to callVtClicked through a debouncing
 * click listener, and removes the listener in unbind.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorListActivity_ViewBinding implements Unbinder {
	public TutorListActivity target;

	public View callButton;

	public TutorListActivity_ViewBinding(TutorListActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws if the layout lacks call_tutoring; the string only names the
		// handler in that error.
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
		TutorListActivity target = this.target;
		// Unbinding twice throws, because the first call clears target.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		callButton.setOnClickListener(null);
		callButton = null;
	}
}
