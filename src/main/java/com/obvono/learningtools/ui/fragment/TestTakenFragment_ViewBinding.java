/*
 * Binds the tests-taken fragment's views and click handlers in the ButterKnife style. The
 * constructor looks up each required view in the inflated layout, stores the list, empty text and
 * empty view in the fragment's fields, and attaches listeners that forward to the fragment's
 * handler methods. unbind reverses this: it clears the fragment's fields, removes every listener,
 * and may be called only once.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class TestTakenFragment_ViewBinding implements Unbinder {
  public TestTakenFragment target;

  /**
   * Views kept only so unbind can detach their listeners.
   */
  public View listViewHolder;
  public View callVtButton;
  public View findTutorButton;
  public View practiceButton;
  public View diagnosticButton;

  public TestTakenFragment_ViewBinding(final TestTakenFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, naming the field and method in
    // its message.
    view = Utils.findRequiredView(source, R.id.tests_taken_list, "field 'listView' and method 'onTestTakenListClicked'");
    target.listView = Utils.castView(view, R.id.tests_taken_list, "field 'listView'", ListView.class);
    listViewHolder = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onTestTakenListClicked(position);
      }
    });
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyText'", TextView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'findTutorClicked'");
    findTutorButton = view;
    // DebouncingOnClickListener collapses rapid repeated taps into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.findTutorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_practice, "method 'onPracticeClicked'");
    practiceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPracticeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_diagnostic, "method 'onDiagnosticClicked'");
    diagnosticButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDiagnosticClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.callVtClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TestTakenFragment target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The target is cleared first, so the check above catches any later call.
    this.target = null;

    target.listView = null;
    target.emptyText = null;
    target.emptyView = null;

    ((AdapterView<?>) listViewHolder).setOnItemClickListener(null);
    listViewHolder = null;
    findTutorButton.setOnClickListener(null);
    findTutorButton = null;
    practiceButton.setOnClickListener(null);
    practiceButton = null;
    diagnosticButton.setOnClickListener(null);
    diagnosticButton = null;
    callVtButton.setOnClickListener(null);
    callVtButton = null;
  }
}
