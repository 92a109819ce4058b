/*
 * Binds LearnConceptListFragment's list and empty text, and forwards list item clicks to
 * onSubjectNodeClicked with the row position. unbind clears the fragment's fields and the item
 * listener, and throws if the bindings were already cleared.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class LearnConceptListFragment_ViewBinding implements Unbinder {
    public LearnConceptListFragment target;

    public View conceptListView;

    public LearnConceptListFragment_ViewBinding(final LearnConceptListFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler. The view is kept so unbind can
        // remove the listener.
        view = Utils.findRequiredView(source, R.id.concept_list, "field 'listView' and method 'onSubjectNodeClicked'");
        target.listView = Utils.castView(view, R.id.concept_list, "field 'listView'", ListView.class);
        conceptListView = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onSubjectNodeClicked(position);
            }
        });
        target.emptyText = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyText'", TextView.class);
    }

    @Override
    public void unbind() {
        LearnConceptListFragment target = this.target;
        // A null target means unbind already ran, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.emptyText = null;

        ((AdapterView<?>)conceptListView).setOnItemClickListener(null);
        conceptListView = null;
    }
}
