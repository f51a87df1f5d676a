/*
 * Runs one of two steps on the BrowsingActivity it is given: opening the request's pay URL through
 * BrowsingManager, or cancelling. Every path that ends the screen sets RESULT_CANCELED with an
 * error Intent from BrowsingActivity.errorResultIntent and then finishes the activity. The caller
 * therefore sees a cancelled result carrying an AmazonPayError.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.activity;

import android.app.Activity;
import android.widget.TextView;

import com.amazon.android.apay.commonlibrary.R;
import com.amazon.android.apay.commonlibrary.browsinglib.browsing.BrowsingManager;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

/**
 * Runnable posted from {@link BrowsingActivity#onResume()}: mode 0 launches the pay URL,
 * any other mode cancels the transaction.
 */
public final class BrowsingTask implements Runnable {
    public final int mode;
    public final BrowsingActivity activity;

    public BrowsingTask(BrowsingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Mode 0 opens the pay URL; every other value cancels.
        if (mode == 0) {
            try {
                BrowsingManager.launch(activity.browsingRequest, activity);
                // This metric is recorded only when launch returns without throwing; the activity
                // is not finished on this path.
                InstrumentUtil.addMetricEvent("OpenUrlSuccess", "BrowsingActivity", activity.stitchingId);
            } catch (AmazonPayError exception) {
                // launch may already have fallen back to an external browser, so an error here
                // means no browser could be opened.
                activity.setResult(Activity.RESULT_CANCELED, BrowsingActivity.errorResultIntent(exception));
                activity.finish();
            }
        } else {
            TextView loadingText = activity.findViewById(R.id.loading_text);
            // The cancel text is shown just before the activity finishes.
            loadingText.setText(R.string.canceling_your_amazon_pay_transaction);
            activity.setResult(Activity.RESULT_CANCELED, BrowsingActivity.errorResultIntent(new AmazonPayError("PAYMENT_ERROR", "Operation Canceled by User")));
            activity.finish();

        }
    }
}
