/*
 * Opens a pay URL by picking a BrowsingStrategy and falling back once, and builds the header
 * bundle both strategies attach to their launch Intent. launch tries custom tabs when the Chrome
 * package offers a custom-tabs service, otherwise the external browser. A custom-tabs failure is
 * logged as a metric and retried with the external browser, while an external-browser failure is
 * rethrown as AmazonPayError.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

import java.util.Collections;

public class BrowsingManager {

    /**
     * Opens the given {@link BrowsingRequest} in Chrome custom tabs when available, else in an external browser.
     */
    public static void launch(BrowsingRequest browsingRequest, Context context) {
        BrowsingStrategy browsingStrategy;
        // Custom tabs are chosen only when a custom-tabs service for the Chrome package is found.
        if (CustomTabsClient.getPackageName(context, Collections.singletonList("com.android.chrome")) != null) {
            browsingStrategy = new CustomTabsBrowsingStrategy(context);
        } else {
            browsingStrategy = new ExternalBrowserBrowsingStrategy(context);
        }
        try {
            browsingStrategy.launch(browsingRequest);
        } catch (final AmazonPayError exception) {
            //Fallback to standard browsers
            if (browsingStrategy instanceof CustomTabsBrowsingStrategy) {
                // Only a custom-tabs failure gets a second try. The metric is tagged with the
                // request's stitching id, like the strategies' own metrics.
                InstrumentUtil.addMetricEvent("ExternalBrowserFallback", "BrowsingExperience", browsingRequest.getStitchingId());
                // Any error from this fallback is not caught here and reaches the caller.
                new ExternalBrowserBrowsingStrategy(context).launch(browsingRequest);
            } else throw exception;
        }

    }

    /**
     * Builds the HTTP headers sent along with the pay URL.
     */
    public static Bundle buildHeaders(BrowsingRequest request){
        Bundle headers = new Bundle();
        headers.putString("x-amz-sdk-version","L.1.3.8");
        headers.putString("x-amz-sdk-stitching-id",request.getStitchingId());
        // The request id is set to the same value as the stitching id.
        headers.putString("x-amz-sdk-request-id",request.getStitchingId());
        // The client id header carries the request's merchant id, which SDKBrowsingRoleImpl fills
        // from the MERCHANT_ID data entry or the app's package name.
        headers.putString("x-amz-sdk-client-id",request.getMerchantId());
        return headers;
    }
}
