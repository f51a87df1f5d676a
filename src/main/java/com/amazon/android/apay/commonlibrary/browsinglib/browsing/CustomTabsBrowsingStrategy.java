/*
 * Opens a pay URL in a Chrome custom tab. buildCustomTabsIntent makes the tab Intent with a title
 * shown, a toolbar colour taken from the request, the Chrome package and the SDK header bundle.
 * launch sends a metric, starts the tab and turns any failure into an AmazonPayError with code
 * BROWSING_EXPERIENCE_ERROR. BrowsingManager answers that error by trying an external browser.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

public class CustomTabsBrowsingStrategy implements BrowsingStrategy {
    public final Context context;

    public CustomTabsBrowsingStrategy(Context context) {
        this.context = context;
    }

    public static CustomTabsIntent buildCustomTabsIntent(BrowsingRequest browsingRequest) {
        CustomTabColorSchemeParams params;
        // For example "#FF0000" parses to an opaque red toolbar. Text such as "reddish" makes
        // Color.parseColor throw IllegalArgumentException, so the catch picks the white toolbar
        // instead.
        try {
            // A missing or unparsable colour falls back to a white toolbar.
            params = new CustomTabColorSchemeParams.Builder().setToolbarColor(Color.parseColor(browsingRequest.getCustomTabToolbarColor())).build();
        } catch (Exception e) {
            params = new CustomTabColorSchemeParams.Builder().setToolbarColor(Color.parseColor("#FFFFFF")).build();
        }
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setShowTitle(true).setDefaultColorSchemeParams(params).build();
        // Pinned to Chrome, matching the package check made in BrowsingManager.launch.
        customTabsIntent.intent.setPackage("com.android.chrome");
        // The browser headers extra takes a Bundle of header names to values.
        customTabsIntent.intent.putExtra("com.android.browser.headers", BrowsingManager.buildHeaders(browsingRequest));
        return customTabsIntent;
    }

    @Override
    public final void launch(BrowsingRequest browsingRequest) {
        InstrumentUtil.addMetricEvent("CustomTabInvoked", "BrowsingExperience", browsingRequest.getStitchingId());
        try {
            // The builder and launchUrl come from the androidx browser library the app bundles. If
            // that copy lacks one of these methods, the call throws NoSuchMethodError. That is an
            // Error, not an Exception, so it needs its own catch placed before the Exception one.
            buildCustomTabsIntent(browsingRequest).launchUrl(this.context, Uri.parse(browsingRequest.getPayUrl()));
        } catch (NoSuchMethodError noSuchMethodError) {
            InstrumentUtil.addMetricEvent("CustomTabInvokedIncompatible", "BrowsingExperience", browsingRequest.getStitchingId());
            throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR", "The current version of chrome custom tabs being used by your application is not compatible with the sdk. Please use version 25+.");
        } catch (Exception exception) {
            // Other failures map to this generic message, such as ActivityNotFoundException when
            // Chrome cannot take the Intent.
            InstrumentUtil.addMetricEvent("CustomTabInvokedError", "BrowsingExperience", browsingRequest.getStitchingId());
            throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR", "Unable to launch url on custom tabs");
        }
    }
}
