/*
 * Binds the single name TextView of a hierarchy row into HierarchyNodeAdapter.ViewHolder and
 * clears it again on unbind. The constructor fails when the row lacks that id or the view is not a
 * TextView.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class HierarchyNodeAdapter$ViewHolder_ViewBinding implements Unbinder {
  public HierarchyNodeAdapter.ViewHolder target;

  public HierarchyNodeAdapter$ViewHolder_ViewBinding(HierarchyNodeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.node = Utils.findRequiredViewAsType(source, R.id.hierarchy_node_name, "field 'node'", TextView.class);
  }

  @Override
  public void unbind() {
    HierarchyNodeAdapter.ViewHolder target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.node = null;
  }
}
