/*
 * Defers one of two static HyperPaymentsServices calls, and the constructor overload used decides
 * which. Argument order tells them apart: (services, long, JSONObject, callback) sets mode 0,
 * while (services, JSONObject, long, JSONObject) sets mode 1.
 */
package in.dortarix.hypersdk.services;

import in.dortarix.hypersdk.ui.HyperPaymentsCallback;

import org.json.JSONObject;

public final class ServicesCallbackRunnable implements Runnable {

    public final HyperPaymentsServices services;
    public final JSONObject params;
    /**
     * Holds either a HyperPaymentsCallback or a JSONObject; mode records which one.
     */
    public final Object payload;
    public final long delay;
    public final int mode;

    public ServicesCallbackRunnable(HyperPaymentsServices services, long delay, JSONObject params, HyperPaymentsCallback payload) {
        this.mode = 0;
        this.services = services;
        this.delay = delay;
        this.params = params;
        this.payload = payload;
    }

    public ServicesCallbackRunnable(HyperPaymentsServices services, JSONObject params, long delay, JSONObject payload) {
        this.mode = 1;
        this.services = services;
        this.params = params;
        this.delay = delay;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each cast matches the type that the constructor for that mode accepted; mode 0 calls d
        // and mode 1 calls k.
        switch (mode) {
            case 0: HyperPaymentsServices.d(services, delay, params, (HyperPaymentsCallback) payload); break;
            default: HyperPaymentsServices.k(services, params, delay, (JSONObject) payload); break;
        }
    }

}
