package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

public class d_2 implements a_2 {

    public final Context a;

    public d_2(Context context) {
        this.a = context;
    }

    @Override
    public final void a(BrowsingRequest browsingRequest) {
        InstrumentUtil.addMetricEvent("ExternalBrowserInvoked", "BrowsingManager", browsingRequest.getStitchingId());
        try {
            Intent uri = new Intent(Intent.ACTION_VIEW, Uri.parse(browsingRequest.getPayUrl()));
            // NEW_TASK is needed because the context may not be an Activity.
            uri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Gives the browser a fixed app id, so later launches can reuse the same browser
            // window.
            uri.putExtra("com.android.browser.application_id", this.a.getPackageName().concat(".amazon.apay"));
            uri.putExtra("com.android.browser.headers", b_2.a(browsingRequest));
            this.a.startActivity(uri);
        } catch (Exception exception) {
            InstrumentUtil.addMetricEvent("ExternalBrowserInvokedError", "BrowsingManager", browsingRequest.getStitchingId());
            // The original exception is kept as the cause.
            throw new AmazonPayError("BROWSING_EXPERIENCE_ERROR", "Unable to launch url on external browser", exception);
        }
    }
}
