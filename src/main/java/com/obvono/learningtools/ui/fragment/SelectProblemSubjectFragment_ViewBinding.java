/*
 * Binds the fragment's section grid from an inflated view and later releases it: the constructor
 * looks up R.id.section_grid as a SectionGridView and stores it in the target, and unbind nulls
 * that field once, throwing IllegalStateException on a second call.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.common.ui.view.SectionGridView;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class SelectProblemSubjectFragment_ViewBinding implements Unbinder {
  public SelectProblemSubjectFragment target;

  public SelectProblemSubjectFragment_ViewBinding(SelectProblemSubjectFragment target,
      View source) {
    this.target = target;

    target.sectionGrid = Utils.findRequiredViewAsType(source, R.id.section_grid, "field 'sectionGrid'", SectionGridView.class);
  }

  @Override
  public void unbind() {
    SelectProblemSubjectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionGrid = null;
  }
}
