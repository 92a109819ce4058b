/*
 * Binds the fragment's results WebView from the inflated layout and clears it again. The
 * constructor looks the view up by id and requires it to be a WebView; unbind nulls the field and
 * throws IllegalStateException when called twice.
 */
package com.obvono.learningtools.ui.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class ResultsViewFragment_ViewBinding implements Unbinder {
  public ResultsViewFragment target;

  public ResultsViewFragment_ViewBinding(ResultsViewFragment target, View source) {
    this.target = target;

    target.webViewResults = Utils.findRequiredViewAsType(source, R.id.webview_results, "field 'webViewResults'", WebView.class);
  }

  @Override
  public void unbind() {
    ResultsViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewResults = null;
  }
}
