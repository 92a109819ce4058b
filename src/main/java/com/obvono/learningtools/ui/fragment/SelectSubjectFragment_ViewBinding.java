/*
 * Connects SelectSubjectFragment to its inflated layout. The constructor finds the required
 * R.id.gridview view, stores it as the fragment's GridView and sends item clicks to
 * onGridItemClick with the tapped position. unbind clears that field and the click listener, and
 * throws IllegalStateException if the bindings were already cleared.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class SelectSubjectFragment_ViewBinding implements Unbinder {
  public SelectSubjectFragment target;

  /**
   * Kept here so unbind can still remove the click listener after the fragment's field has been
   * nulled.
   */
  public View gridView;

  public SelectSubjectFragment_ViewBinding(final SelectSubjectFragment target, View source) {
    this.target = target;

    View gridView;
    gridView = Utils.findRequiredView(source, R.id.gridview, "field 'gridView' and method 'onGridItemClick'");
    target.gridView = Utils.castView(gridView, R.id.gridview, "field 'gridView'", GridView.class);
    this.gridView = gridView;
    ((AdapterView<?>) gridView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.onGridItemClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    SelectSubjectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;

    ((AdapterView<?>) gridView).setOnItemClickListener(null);
    gridView = null;
  }
}
