/*
 * Connects the call_tutoring view of a SelectTutorSubjectActivity to its callTutoringClicked
 * method through a debouncing click listener, and undoes that in unbind.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectTutorSubjectActivity_ViewBinding implements Unbinder {
	public SelectTutorSubjectActivity target;

	public View callButton;

	public SelectTutorSubjectActivity_ViewBinding(SelectTutorSubjectActivity target, View source) {
		this.target = target;

		View view;
		// The description string is only used in the error thrown when the layout has no
		// call_tutoring view.
		view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callTutoringClicked'");
		callButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.callTutoringClicked();
			}
		});
	}

	@Override
	public void unbind() {
		SelectTutorSubjectActivity target = this.target;
		// Clearing target first means a binding can be undone once; a second unbind throws.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		callButton.setOnClickListener(null);
		callButton = null;
	}
}
