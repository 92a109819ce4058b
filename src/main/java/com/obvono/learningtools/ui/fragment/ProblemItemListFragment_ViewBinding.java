/*
 * Binds the fragment's list and empty-text views from its inflated layout and routes list row taps
 * to onPracticeListClicked with the tapped position. unbind reverses all of this and may be called
 * only once.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

/**
 * Provides unbind for an object and communication between butterknife and this class.
 */
public class ProblemItemListFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose bindings will be unbound.
     */
    public ProblemItemListFragment fragment;
    public View practiceList;

    public ProblemItemListFragment_ViewBinding(final ProblemItemListFragment target, View source) {
        this.fragment = target;

        View view;
        view = Utils.findRequiredView(source, R.id.practice_list, "field 'listView' and method 'onPracticeListClicked'");
        target.listView = Utils.castView(view, R.id.practice_list, "field 'listView'", ListView.class);
        // The list view is kept here so unbind can still detach the click listener after the
        // fragment's listView field has been nulled.
        practiceList = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onPracticeListClicked(position);
            }
        });

        target.emptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyText'", TextView.class);
    }

    @Override
    public void unbind() {
        ProblemItemListFragment target = this.fragment;
        // A null fragment marks bindings that were already cleared, so a second unbind throws
        // instead of acting twice.
        if(target == null) {
        	throw new IllegalStateException("Bindings already cleared.");
        }
        else {
            // Nulling the fragment reference and its view fields lets the destroyed views be
            // released.
            this.fragment = null;
            target.listView = null;
            target.emptyText = null;

            ((AdapterView<?>)practiceList).setOnItemClickListener(null);

            practiceList = null;
        }
    }
}
