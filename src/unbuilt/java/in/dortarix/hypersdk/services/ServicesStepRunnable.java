/*
 * Runs one of four argument-less static HyperPaymentsServices steps on the captured instance,
 * chosen by mode.
 */
package in.dortarix.hypersdk.services;

public final class ServicesStepRunnable implements Runnable {

    public final HyperPaymentsServices services;
    public final int mode;

    public ServicesStepRunnable(HyperPaymentsServices services, int mode) {
        this.mode = mode;
        this.services = services;
    }

    @Override
    public final void run() {
        // Modes 0, 1 and 2 map to l, h and b; any other value, such as 3, falls through to f.
        switch (mode) {
            case 0: HyperPaymentsServices.l(services); break;
            case 1: HyperPaymentsServices.h(services); break;
            case 2: HyperPaymentsServices.b(services); break;
            default: HyperPaymentsServices.f(services); break;
        }
    }
}
