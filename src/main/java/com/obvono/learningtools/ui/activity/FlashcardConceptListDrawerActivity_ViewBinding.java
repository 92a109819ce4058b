/*
 * Binds the tab strip, pager, fragment frame, subject prompt text and no-subject zone of the
 * concept-list drawer screen to the activity's fields, and wires three buttons to its click
 * handlers, on top of the parent drawer binding. The constructor calls the parent first, then
 * looks up each view; unbind runs the same steps in reverse, clearing fields and listeners before
 * handing off to the parent. The three View fields keep the clickable views so their listeners can
 * be detached later.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class FlashcardConceptListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
  /**
   * Non-null only while bindings are live; unbind sets it to null, so a second unbind throws.
   */
  public FlashcardConceptListDrawerActivity target;

  public View findTutorView;

  public View callVtView;

  public View selectSubjectView;

  public FlashcardConceptListDrawerActivity_ViewBinding(final FlashcardConceptListDrawerActivity target,
      View source) {
    // The parent binds its drawer views first, so this class only adds its own.
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the member in that error.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'frameLayout'", FrameLayout.class);
    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
    target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    findTutorView = view;
    // The debouncing listener ignores clicks that arrive before the main thread re-enables it, so
    // a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFindTutorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.callVtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
    selectSubjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSelectSubjectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FlashcardConceptListDrawerActivity target = this.target;
    // A repeat unbind is treated as an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.frameLayout = null;
    target.selectSubjectText = null;
    target.noSubjectSelectedZone = null;

    // The anonymous listeners capture the activity, so they are removed before the view references
    // are dropped.
    findTutorView.setOnClickListener(null);
    findTutorView = null;
    callVtView.setOnClickListener(null);
    callVtView = null;
    selectSubjectView.setOnClickListener(null);
    selectSubjectView = null;

    // The parent unbinds last, the reverse of the constructor's order.
    super.unbind();
  }
}
