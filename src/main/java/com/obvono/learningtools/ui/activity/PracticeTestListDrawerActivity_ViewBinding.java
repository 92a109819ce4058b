/*
 * Binds the practice test list layout onto a PracticeTestListDrawerActivity: it fills five view
 * fields by id and attaches debounced click listeners that call three handler methods. It extends
 * the drawer binding, which binds and unbinds the parent's views. The constructor runs the parent
 * binding first. unbind clears this class's fields and listeners, then lets the parent unbind. The
 * three clickable views are kept in fields only so unbind can detach their listeners.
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

public class PracticeTestListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
  public PracticeTestListDrawerActivity target;

  public View findTutorView;

  public View callVtView;

  public View selectSubjectButtonView;

  public PracticeTestListDrawerActivity_ViewBinding(final PracticeTestListDrawerActivity target, View source) {
    // Runs first, so the DrawerActivity part of the target is bound before the views that belong
    // only to this subclass.
    super(target, source);

    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'frameLayout'", FrameLayout.class);
    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
    target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
    // One local is reused for each clickable view, and each view is also stored in a field so
    // unbind can reach it later.
    View view;
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    findTutorView = view;
    // Butterknife's debouncing listener ignores a click that arrives while an earlier debounced
    // click is still being handled, so fast double taps do not call the handler twice.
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
    selectSubjectButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSelectSubjectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PracticeTestListDrawerActivity target = this.target;
    // target is nulled on the first call, so calling unbind a second time throws instead of
    // clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.frameLayout = null;
    target.selectSubjectText = null;
    target.noSubjectSelectedZone = null;

    // The listeners are removed before the view references are dropped, so the views no longer
    // point back to the activity through the anonymous listeners.
    findTutorView.setOnClickListener(null);
    findTutorView = null;
    callVtView.setOnClickListener(null);
    callVtView = null;
    selectSubjectButtonView.setOnClickListener(null);
    selectSubjectButtonView = null;

    // The parent binding is cleared last, after this subclass's own fields.
    super.unbind();
  }
}
