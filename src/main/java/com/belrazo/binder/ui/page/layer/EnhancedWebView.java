/*
 * A web view with a plain WebViewClient, so links load inside it, plus a shortcut to turn
 * JavaScript on or off.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that keeps its pages inside itself.
 */
public class EnhancedWebView extends WebView {
    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a client set, the WebView hands link navigation to an outside app; a plain
        // WebViewClient keeps it in this view.
        setWebViewClient(new WebViewClient());
    }

    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }
}
