/*
 * Binds TutorListFragment's listView and emptyView by resource id in the constructor, and unbind
 * sets them back to null. A second unbind call throws, because target is cleared on the first.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class TutorListFragment_ViewBinding implements Unbinder {
  public TutorListFragment target;

  public TutorListFragment_ViewBinding(TutorListFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.tutor_list, "field 'listView'", ListView.class);
    // emptyView is found by the platform id android.R.id.empty, and the fragment later passes it
    // to ListView.setEmptyView.
    target.emptyView = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    TutorListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyView = null;
  }
}
