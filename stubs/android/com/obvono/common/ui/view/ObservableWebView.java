/* Stand-in for the maker's common library (com.obvono.common), which can't be had. */
package com.obvono.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView of the app's web screens. */
public class ObservableWebView extends WebView {
    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
