/*
 * A Callable that builds a preload WebView and starts its load, always returning an empty string.
 * Because it creates and drives a WebView, it must run on the main thread. The layout is not added
 * to any window here, so only the layout and the client hold the view. PreloadWebViewClient then
 * destroys the view once the page finishes.
 */
package com.symeto.sdk;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.concurrent.Callable;

/**
 * Builds a hidden, zero-sized WebView and loads the preload page to warm the cache; does nothing
 * when the context is null.
 */
class WebPreloadTask implements Callable {
    public final Context context;

    public WebPreloadTask(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() {
        Context context = this.context;
        if (context != null) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // The 0 by 0 size, together with INVISIBLE below, keeps the layout from showing if it
            // is ever attached.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            relativeLayout.setLayoutParams(layoutParams);
            WebView webView = new WebView(this.context);
            relativeLayout.addView(webView);
            relativeLayout.setVisibility(View.INVISIBLE);
            com.symeto.sdk.Utils.Comman.printErrorLogs("Web start loading");
            // JavaScript and DOM storage are enabled so the page's scripts and storage run as in a
            // normal load.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl("https://constellation.vendor.example/preload");
            com.symeto.sdk.Utils.Comman.printErrorLogs("Web start loaded");
            // Client is set after loadUrl, before the page can finish on the main thread.
            webView.setWebViewClient(new PreloadWebViewClient(webView));
        }
        // The same empty string is returned whether or not anything was loaded.
        return "";
    }
}
