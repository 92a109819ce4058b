/*
 * Connects a CategoryButtonAdapter.ViewHolder to the views of one inflated category row, and
 * releases them later. The constructor needs a row that has both ids with the right view types,
 * and unbind may run only once per instance.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class CategoryButtonAdapter$ViewHolder_ViewBinding implements Unbinder {
  public CategoryButtonAdapter.ViewHolder target;

  public CategoryButtonAdapter$ViewHolder_ViewBinding(CategoryButtonAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.categoryText = Utils.findRequiredViewAsType(source, R.id.category_button, "field 'categoryText'", TextView.class);
    target.categoryImage = Utils.findRequiredViewAsType(source, R.id.category_image, "field 'categoryImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    CategoryButtonAdapter.ViewHolder target = this.target;
    // On a second unbind, target is already null, so the call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryText = null;
    target.categoryImage = null;
  }
}
