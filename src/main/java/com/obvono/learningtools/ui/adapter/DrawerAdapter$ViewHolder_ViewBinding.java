/*
 * Finds the label TextView of an inflated drawer row for DrawerAdapter.ViewHolder and clears it on
 * unbind. The constructor fails if the row has no TextView with that id.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class DrawerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public DrawerAdapter.ViewHolder target;

  public DrawerAdapter$ViewHolder_ViewBinding(DrawerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.drawerTitle = Utils.findRequiredViewAsType(source, R.id.drawer_label, "field 'drawerTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DrawerAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed per instance.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerTitle = null;
  }
}
