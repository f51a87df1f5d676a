package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

public class c_2 implements a_2 {
    public final Context a;

    public c_2(Context context) {
        this.a = context;
    }

    public static CustomTabsIntent b(BrowsingRequest browsingRequest) {
        CustomTabColorSchemeParams params;
        try {
            // A missing or unparsable colour falls back to a white toolbar.
            params = new CustomTabColorSchemeParams.Builder().setToolbarColor(Color.parseColor(browsingRequest.getCustomTabToolbarColor())).build();
        } catch (Exception e) {
            params = new CustomTabColorSchemeParams.Builder().setToolbarColor(Color.parseColor("#FFFFFF")).build();
        }
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setShowTitle(true).setDefaultColorSchemeParams(params).build();
        // Pinned to Chrome, matching the package check made in b_2.b.
        customTabsIntent.intent.setPackage("com.android.chrome");
        // The browser headers extra takes a Bundle of header names to values.
        customTabsIntent.intent.putExtra("com.android.browser.headers", b_2.a(browsingRequest));
        return customTabsIntent;
    }

    @Override
    public final void a(BrowsingRequest browsingRequest) {
        InstrumentUtil.addMetricEvent("CustomTabInvoked", "BrowsingExperience", browsingRequest.getStitchingId());
        try {
            b(browsingRequest).launchUrl(this.a, Uri.parse(browsingRequest.getPayUrl()));
        } catch (NoSuchMethodError noSuchMethodError) {
            InstrumentUtil.addMetricEvent("CustomTabInvokedIncompatible", "BrowsingExperience", browsingRequest.getStitchingId());
            throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR", "The current version of chrome custom tabs being used by your application is not compatible with the sdk. Please use version 25+.");
        } catch (Exception exception) {
            InstrumentUtil.addMetricEvent("CustomTabInvokedError", "BrowsingExperience", browsingRequest.getStitchingId());
            throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR", "Unable to launch url on custom tabs");
        }
    }
}
