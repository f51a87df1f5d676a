package com.amazon.android.apay.commonlibrary.browsinglib.activity;

import android.app.Activity;
import android.widget.TextView;

import com.amazon.android.apay.commonlibrary.R;
import com.amazon.android.apay.commonlibrary.browsinglib.browsing.b_2;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

/**
 * Runnable posted from {@link BrowsingActivity#onResume()}: mode 0 launches the pay URL,
 * any other mode cancels the transaction.
 */
public final class a_2 implements Runnable {
    public final int a;
    public final BrowsingActivity b;

    public a_2(BrowsingActivity activity, int id) {
        this.a = id;
        this.b = activity;
    }

    @Override
    public final void run() {
        BrowsingActivity activity = this.b;
        // Mode 0 opens the pay URL; every other value cancels.
        if (a == 0) {
            int ignored = BrowsingActivity.l;
            try {
                b_2.b(activity.i, activity);
                InstrumentUtil.addMetricEvent("OpenUrlSuccess", "BrowsingActivity", activity.k);
            } catch (AmazonPayError exception) {
                activity.setResult(Activity.RESULT_CANCELED, BrowsingActivity.l(exception));
                activity.finish();
            }
        } else {
            int ignored = BrowsingActivity.l;
            TextView loadingText = activity.findViewById(R.id.loading_text);
            // The cancel text is shown just before the activity finishes.
            loadingText.setText(R.string.canceling_your_amazon_pay_transaction);
            activity.setResult(Activity.RESULT_CANCELED, BrowsingActivity.l(new AmazonPayError("PAYMENT_ERROR", "Operation Canceled by User")));
            activity.finish();

        }
    }
}
