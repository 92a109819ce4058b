/*
 * Binds the two CreateAccountActivity buttons to its click methods. It keeps references to the
 * activity and the button views so that unbind can detach both listeners and drop those
 * references.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class CreateAccountActivity_ViewBinding implements Unbinder {
    public CreateAccountActivity target;

    public View createAccountButton;

    public View notNowButton;

    public CreateAccountActivity_ViewBinding(final CreateAccountActivity target, View view) {
        this.target = target;

        View view1;
        // findRequiredView fails if the id is not in the layout; the quoted method name only
        // appears in that error message.
        view1 = Utils.findRequiredView(view, R.id.button_create_account, "method 'createAccountClicked'");
        createAccountButton = view1;
        // DebouncingOnClickListener drops rapid repeat taps, so one burst of taps triggers at most
        // one createAccountClicked.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.createAccountClicked();
            }
        });
        view1 = Utils.findRequiredView(view, R.id.button_not_now, "method 'notNowClicked'");
        notNowButton = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.notNowClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind call throws instead of failing silently on the already-nulled fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        createAccountButton.setOnClickListener(null);
        createAccountButton = null;
        notNowButton.setOnClickListener(null);
        notNowButton = null;
    }
}
