/*
 * Wires FlashcardMakerFragment's views and clicks. It looks up the grid and the empty view into
 * the fragment's fields, and sends clicks on both the empty message and the add button to
 * createStackClick through debouncing listeners. unbind undoes all of this and works only once; a
 * second call throws.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class FlashcardMakerFragment_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind; a null value marks the bindings as already released.
     */
    public FlashcardMakerFragment target;

    /**
     * Kept so unbind can remove its click listener.
     */
    public View emptyMessageView;

    public View fabAddStackView;

    public FlashcardMakerFragment_ViewBinding(final FlashcardMakerFragment target, View source) {
        this.target = target;

        View view;
        // A required lookup throws when the id is missing from the layout, and its message names
        // the field or method.
        target.gridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridView'", GridView.class);
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        view = Utils.findRequiredView(source, R.id.empty_message, "method 'createStackClick'");
        emptyMessageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.createStackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.fab_add_stack, "method 'createStackClick'");
        fabAddStackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.createStackClick();
            }
        });
    }

    @Override
    public void unbind() {
        FlashcardMakerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridView = null;
        target.emptyView = null;

        emptyMessageView.setOnClickListener(null);
        emptyMessageView = null;
        fabAddStackView.setOnClickListener(null);
        fabAddStackView = null;
    }
}
