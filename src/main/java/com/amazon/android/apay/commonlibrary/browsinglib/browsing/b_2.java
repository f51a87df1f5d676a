package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

import java.util.Collections;

public class b_2 {

    /**
     * Opens the given {@link BrowsingRequest} in Chrome custom tabs when available, else in an external browser.
     */
    public static void b(BrowsingRequest browsingRequest, Context context) {
        a_2 browsingStrategy;
        // Custom tabs are chosen only when a custom-tabs service for the Chrome package is found.
        if (CustomTabsClient.getPackageName(context, Collections.singletonList("com.android.chrome")) != null) {
            browsingStrategy = new c_2(context);
        } else {
            browsingStrategy = new d_2(context);
        }
        try {
            browsingStrategy.a(browsingRequest);
        } catch (final AmazonPayError exception) {
            //Fallback to standard browsers
            if (browsingStrategy instanceof c_2) {
                InstrumentUtil.addMetricEvent("ExternalBrowserFallback", "BrowsingExperience", browsingRequest.getStitchingId());
                // Any error from this fallback is not caught here and reaches the caller.
                new d_2(context).a(browsingRequest);
            } else throw exception;
        }

    }

    /**
     * Builds the HTTP headers sent along with the pay URL.
     */
    public static Bundle a(BrowsingRequest request){
        Bundle headers = new Bundle();
        headers.putString("x-amz-sdk-version","L.1.3.8");
        headers.putString("x-amz-sdk-stitching-id",request.getStitchingId());
        // The request id is set to the same value as the stitching id.
        headers.putString("x-amz-sdk-request-id",request.getStitchingId());
        headers.putString("x-amz-sdk-client-id",request.getMerchantId());
        return headers;
    }
}
