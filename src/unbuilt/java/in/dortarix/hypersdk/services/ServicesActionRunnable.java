/*
 * Packages a call to one of two static HyperPaymentsServices methods so it can run later, for
 * example when posted to a handler. The mode given at construction picks the target, and the
 * services instance, activity, container and params are captured and passed unchanged.
 */
package in.dortarix.hypersdk.services;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

public final class ServicesActionRunnable implements Runnable {

    public final FragmentActivity activity;
    public final HyperPaymentsServices services;
    public final ViewGroup container;
    public final JSONObject params;
    public final int mode;

    public ServicesActionRunnable(HyperPaymentsServices services, FragmentActivity activity, ViewGroup container, JSONObject params, int mode) {
        this.mode = mode;
        this.services = services;
        this.activity = activity;
        this.container = container;
        this.params = params;
    }

    @Override
    public final void run() {
        // Mode 0 calls g; every other mode calls e.
        switch (mode) {
            case 0: HyperPaymentsServices.g(services, activity, container, params); break;
            default: HyperPaymentsServices.e(services, activity, container, params); break;
        }
    }
}
