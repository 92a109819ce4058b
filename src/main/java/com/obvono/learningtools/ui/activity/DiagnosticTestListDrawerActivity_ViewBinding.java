/*
 * Connects DiagnosticTestListDrawerActivity's views for ButterKnife. The constructor fills the two
 * annotated fields and attaches click listeners to the three clickable views, each calling the
 * matching activity handler. unbind reverses all of this and then lets the base binding unbind.
 */
package com.obvono.learningtools.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class DiagnosticTestListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
  public DiagnosticTestListDrawerActivity target;

  public View findTutorView;

  public View callVtView;

  public View selectSubjectView;

  public DiagnosticTestListDrawerActivity_ViewBinding(DiagnosticTestListDrawerActivity target,
      View source) {
    // super binds the inherited drawer views first. The required lookups below throw if an id is
    // missing from the layout.
    super(target, source);

    this.target = target;

    View view;
    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
    target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    findTutorView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFindTutorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.callVtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
    selectSubjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectSubjectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DiagnosticTestListDrawerActivity target = this.target;
    // A second unbind throws, because the first one cleared target. Views then lose their
    // listeners and references so they no longer keep the activity reachable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectSubjectText = null;
    target.noSubjectSelectedZone = null;

    findTutorView.setOnClickListener(null);
    findTutorView = null;
    callVtView.setOnClickListener(null);
    callVtView = null;
    selectSubjectView.setOnClickListener(null);
    selectSubjectView = null;

    super.unbind();
  }
}
