/*
 * Runs one deferred step against AuthActivity, chosen by the number fixed at construction. Steps 0
 * and 1 show the cancel button, and 1 also logs a metric. Step 2 marks the request cancelled and
 * queues step 3 on the UI thread if the service connection was never initiated. Step 3 shows a
 * cancelling message and posts step 4 a second later. Any other number logs a drop-off and ends
 * the activity with an AuthCancelled error.
 */
package com.amazon.identity.auth.apay.activity;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.identity.auth.device.authorization.R;
import com.amazon.identity.auth.device.authorization.ServiceConnectionState;
import com.amazon.identity.auth.device.authorization.ThirdPartyAuthorizationHelper;

/* Deferred UI and cancellation steps posted by AuthActivity, selected by step number. */
public final class AuthStepTask implements Runnable {
    /**
     * AuthActivity constructs steps 0, 1 and 2; steps 3 and 4 are only constructed here.
     */
    public final int step;
    public final AuthActivity activity;

    public AuthStepTask(AuthActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                this.activity.findViewById(R.id.cancelBtn).setVisibility(View.VISIBLE);
                return;
            case 1:
                this.activity.findViewById(R.id.cancelBtn).setVisibility(View.VISIBLE);
                InstrumentUtil.addMetricEvent("DelayedCancel", "LWA_LITE_SDK.BUSINESS_METRICS", this.activity.stitchingId);
                return;
            case 2:
                // serviceStatus is a static field read at run time. Setting cancelled makes later
                // SDK callbacks and back presses be ignored apart from metrics.
                if (!this.activity.isFinishing() && ThirdPartyAuthorizationHelper.serviceStatus == ServiceConnectionState.UNINITIATED) {
                    this.activity.authState.cancelled = true;
                    this.activity.runOnUiThread(new AuthStepTask(this.activity, 3));
                    return;
                }
                return;
            case 3:
                ((TextView) this.activity.findViewById(R.id.loading_text)).setText("Canceling your Amazon Pay authorization");
                // Step 4 has no case of its own, so after 1000 ms it runs the default branch.
                new Handler().postDelayed(new AuthStepTask(this.activity, 4), 1000);
                return;
            default:
                InstrumentUtil.addMetricEvent("LoginDroppedOff", "LWA_LITE_SDK.BUSINESS_METRICS", this.activity.stitchingId);
                this.activity.finishWithError("AuthCancelled", "Auth cancelled");
                return;
        }
    }
}
