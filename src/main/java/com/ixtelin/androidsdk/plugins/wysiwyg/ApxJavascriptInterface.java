/*
 * Exposes methods to JavaScript in a WebView. Two return configuration URLs built from the SDK
 * controller's application ID (and device ID), and one forwards each received message string to
 * the shared message handler.
 */
package com.ixtelin.androidsdk.plugins.wysiwyg;

import android.webkit.JavascriptInterface;

import com.ixtelin.androidsdk.core.SDKController;
import com.ixtelin.androidsdk.core.utils.Logger;

public class ApxJavascriptInterface {

    @JavascriptInterface
    public String getApi() {
        SDKController sdkController = SDKController.getInstance();
        return String.format("https://sse.example/v1/api/art-config?appId=%s&deviceId=%s", sdkController.getApplicationID(), sdkController.getDeviceID());
    }

    @JavascriptInterface
    public String getAppId() {
        SDKController sdkController = SDKController.getInstance();
        // Returns a full URL with the application ID as its only query parameter, not the bare ID.
        return "https://sse.example/v1/api/sse-ui-config?appId=" + sdkController.getApplicationID();
    }

    @JavascriptInterface
    public void onMessage(String data) {
        Logger.debug("JS", "Received");
        MessageHandler.getInstance().handleMessage(data);
    }
}
