/*
 * Turns a payment request into the Intent that starts BrowsingActivity. It rejects an empty
 * payment URL and reads MERCHANT_ID and CUSTOM_TAB_TOOLBAR_COLOR from the request data. It then
 * mints a fresh random stitching id and puts a BrowsingRequest plus the bare stitching id on the
 * Intent. The Intent is returned in a map under the "Intent" key, with no "Options" entry.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.role;

import android.app.Activity;
import android.content.Intent;

import com.amazon.android.apay.commonlibrary.browsinglib.activity.BrowsingActivity;
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKBrowsingRole;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Browsing role named by the ApaySDKBrowsingRole string: the intent opens the pay URL in
 * BrowsingActivity.
 */
public class SDKBrowsingRoleImpl implements SDKBrowsingRole {

    @Override
    public Map<?, ?> getBrowsingIntent(AmazonPayTransactionRequest amazonPayTransactionRequest, Activity activity) {
        if (amazonPayTransactionRequest.getPaymentUrl().isEmpty()) {
            throw new AmazonPayError("PAYMENT_ERROR", "Payment url cannot be empty");
        }
        Map<String, Object> data = amazonPayTransactionRequest.getData();
        // Without a MERCHANT_ID entry the calling app's package name is used instead, for example
        // com.example.shop. Any non-null value is turned into text with toString.
        String merchantId = data != null && data.get("MERCHANT_ID") != null ? data.get("MERCHANT_ID").toString() : activity.getPackageName();
        String toolbarColor = data != null && data.get("CUSTOM_TAB_TOOLBAR_COLOR") != null ? data.get("CUSTOM_TAB_TOOLBAR_COLOR").toString() : null;
        String stitchingId = UUID.randomUUID().toString();
        Intent intent = new Intent(activity, BrowsingActivity.class);
        intent.putExtra("BrowsingActivityRequest", new BrowsingRequest(stitchingId, merchantId, amazonPayTransactionRequest.getPaymentUrl(), toolbarColor));
        intent.putExtra("stitchingId", stitchingId);
        Map<String, Object> result = new HashMap<>();
        result.put("Intent", intent);
        return result;
    }
}
