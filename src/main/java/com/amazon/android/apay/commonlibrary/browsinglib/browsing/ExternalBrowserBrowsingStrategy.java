/*
 * Opens a pay URL in whatever app handles ACTION_VIEW for it, sending the SDK header bundle and a
 * browser application id as extras. BrowsingManager uses it first when Chrome has no custom-tabs
 * service, and as its fallback when a custom tab fails. A failure here is wrapped in
 * AmazonPayError and, through BrowsingManager, reaches the caller.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

public class ExternalBrowserBrowsingStrategy implements BrowsingStrategy {

    public final Context context;

    public ExternalBrowserBrowsingStrategy(Context context) {
        this.context = context;
    }

    @Override
    public final void launch(BrowsingRequest browsingRequest) {
        // The metric is sent before the attempt, so it is counted even when starting the browser
        // then fails.
        InstrumentUtil.addMetricEvent("ExternalBrowserInvoked", "BrowsingManager", browsingRequest.getStitchingId());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browsingRequest.getPayUrl()));
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Gives the browser a fixed app id, so later launches can reuse the same browser
            // window.
            intent.putExtra("com.android.browser.application_id", this.context.getPackageName().concat(".amazon.apay"));
            intent.putExtra("com.android.browser.headers", BrowsingManager.buildHeaders(browsingRequest));
            // This throws ActivityNotFoundException when no app handles the URL, and the catch
            // below wraps it.
            this.context.startActivity(intent);
        } catch (Exception exception) {
            InstrumentUtil.addMetricEvent("ExternalBrowserInvokedError", "BrowsingManager", browsingRequest.getStitchingId());
            // The original exception is kept as the cause.
            throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR", "Unable to launch url on external browser", exception);
        }
    }
}
