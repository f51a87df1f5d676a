/*
 * Holds the preload WebView and destroys the view passed to the callback after the first page
 * finishes, so that WebView cannot be used again.
 */
package com.symeto.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Destroys the preload WebView once its page finishes, so it never outlives one load.
 */
class PreloadWebViewClient extends WebViewClient {
    public final WebView preloadView;

    public PreloadWebViewClient(WebView webView) {
        this.preloadView = webView;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        // Passes the stored view to super while destroying the view from the callback.
        super.onPageFinished(this.preloadView, str);
        // Destroy runs after super, so super never receives a destroyed view.
        webView.destroy();
    }
}
