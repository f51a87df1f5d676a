/*
 * Wraps a WebView in a FrameLayout and reports its page events to JavaScript through a
 * DuiCallback. Once an event callback name is set, page start, page finish, load errors and
 * renderer loss each become a window.callUICallback call carrying the event name, an encoded URL
 * and a description. While no name is set, these events send nothing. destroyWebView tears down
 * the inner view, while getWebView keeps returning the same instance.
 */
package in.dortarix.hypersdk.mystique;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import in.dortarix.hypersdk.core.DuiCallback;
import in.dortarix.hypersdk.utils.Utils;

public class JPWebview extends FrameLayout {
    private WebView webView;

    private final DuiCallback duiCallback;
    /**
     * Name passed as the first argument of window.callUICallback; while null, every client event
     * is dropped.
     */
    private String webviewEventCB = null;


    public JPWebview(Context context, DuiCallback duiCallback) {
        super(context);
        this.duiCallback = duiCallback;
        init(context);
    }

    private void init(Context context) {
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (webviewEventCB != null) {
                    // The URL goes through Utils.encodeUtfAndWrapDecode and is inserted as a bare
                    // value, unlike the quoted empty description string.
                    duiCallback.addJsToWebView("window.callUICallback(\"" + webviewEventCB + "\", {\"event\":\"onPageStarted\",\"url\":" + Utils.encodeUtfAndWrapDecode(url, getClass().toString()) + ",\"description\":\"\"});");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webviewEventCB != null) {
                    duiCallback.addJsToWebView("window.callUICallback(\"" + webviewEventCB + "\", {\"event\":\"onPageFinished\",\"url\":" + Utils.encodeUtfAndWrapDecode(url, getClass().toString()) + ",\"description\":\"\"});");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (webviewEventCB != null) {
                    // This is the int-code error overload; the failing URL and the description are
                    // both encoded the same way.
                    duiCallback.addJsToWebView("window.callUICallback(\"" + webviewEventCB + "\", {\"event\":\"onReceivedError\",\"url\":" + Utils.encodeUtfAndWrapDecode(failingUrl, getClass().toString()) + ",\"description\":" + Utils.encodeUtfAndWrapDecode(description, getClass().toString()) + "});");
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if (webviewEventCB != null) {
                    // detail.toString() becomes the description and url is an empty string, since
                    // this event carries no page URL.
                    duiCallback.addJsToWebView("window.callUICallback(\"" + webviewEventCB + "\", {\"event\":\"onRenderProcessGone\",\"description\":" + Utils.encodeUtfAndWrapDecode(detail.toString(), getClass().toString()) + ",\"url\":\"\"});");
                }
                // Returning true tells WebView the renderer loss was handled, so the app process
                // is not killed; the dead WebView is taken out of the view and destroyed.
                removeView(view);
                view.destroy();
                return true;
            }
        });
        addView(webView);
    }

    public void destroyWebView() {
        // Loading is stopped and history and child views cleared before destroy; the WebView is
        // not removed from this layout here.
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    public WebView getWebView() { return webView; }

    /**
     * Can change at any time; events fired afterwards use the new name, and null silences them.
     */
    public void setWebviewEventCB(String webviewEventCB) { this.webviewEventCB = webviewEventCB; }
}
