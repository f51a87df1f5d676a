// Stand-in: the real-time UI plugin's in-app presenter: a dialog with the message's HTML in a web view.
package com.ixtelin.androidsdk.plugins.realtimeui.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.ixtelin.androidsdk.plugins.realtimeui.InAppMessage;
import com.ixtelin.androidsdk.plugins.realtimeui.UIManager;

public class InAppPresenter {

    private Dialog dialog;

    public void initialize() {
        dialog = null;
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show(Activity activity, final InAppMessage message) {
        WebView webView = new WebView(activity);
        webView.loadDataWithBaseURL(null, message.getHtml(), "text/html", "UTF-8", null);
        final Dialog shown = new Dialog(activity);
        shown.setContentView(webView);
        shown.setOnDismissListener(d -> {
            UIManager manager = UIManager.getInstance();
            manager.setShowing("IN_APP", false);
            manager.logEvent("inapp_dismissed", message.getId(), message.getName());
            manager.clearGraphicsCache(message.getId());
        });
        dialog = shown;
        shown.show();
        UIManager.getInstance().incrementShownCount(message.getId());
        UIManager.getInstance().logEvent("inapp_shown", message.getId(), message.getName());
        if (message.getDismissDuration() > 0) {
            webView.postDelayed(shown::dismiss, message.getDismissDuration());
        }
    }
}
