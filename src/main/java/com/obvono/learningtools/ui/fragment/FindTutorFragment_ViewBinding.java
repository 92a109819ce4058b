/*
 * Connects FindTutorFragment to its layout. The constructor looks up each required view by id,
 * stores it in the fragment's fields and attaches click listeners that forward to the fragment's
 * handlers, and unbind undoes this. The quoted descriptions name the field or method in the error
 * raised when a required view is missing.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class FindTutorFragment_ViewBinding implements Unbinder {
  public FindTutorFragment target;

  public View clearSearchView;

  public View callTutoringView;

  public View gridView;

  public FindTutorFragment_ViewBinding(final FindTutorFragment target, View source) {
    this.target = target;

    View view;
    target.zipCode = Utils.findRequiredViewAsType(source, R.id.zip_code, "field 'zipCode'", EditText.class);
    target.subjectSearch = Utils.findRequiredViewAsType(source, R.id.subject_search, "field 'subjectSearch'", AutoCompleteTextView.class);
    // One lookup serves both the clearSearch field and its click handler, and the view is kept in
    // clearSearchView so its listener can be detached later.
    view = Utils.findRequiredView(source, R.id.clear_search, "field 'clearSearch' and method 'onClearSearchClicked'");
    target.clearSearch = Utils.castView(view, R.id.clear_search, "field 'clearSearch'", ImageView.class);
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClearSearchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callTutoringClicked'");
    callTutoringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.callTutoringClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.gridview, "method 'onGridItemClick'");
    gridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        // Only the position is forwarded; onGridItemClick looks the subject up in categoryAdapter.
        target.onGridItemClick(position);
      }
    });
  }

  @Override
  public void unbind() {
    FindTutorFragment target = this.target;
    // A second unbind throws, so each binding may be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what lets the fragment's query callbacks detect a destroyed view by
    // checking subjectSearch.
    target.zipCode = null;
    target.subjectSearch = null;
    target.clearSearch = null;

    // The listeners are removed so that these views stop calling into the fragment after
    // unbinding.
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
    callTutoringView.setOnClickListener(null);
    callTutoringView = null;
    ((AdapterView<?>) gridView).setOnItemClickListener(null);
    gridView = null;
  }
}
