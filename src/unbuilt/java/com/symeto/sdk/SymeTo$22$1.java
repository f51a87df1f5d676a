package com.symeto.sdk;

import com.symeto.sdk.Interface.DataListner;

/**
 * Retries the entry-point fetch once re-registration succeeds; a failed re-registration stops the
 * retry.
 */
class SymeTo$22$1 implements DataListner {
    public final SymeTo$22 parent;

    public SymeTo$22$1(SymeTo$22 parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess() {
        this.parent.owner.fetchEntryPoints(this.parent.context);
    }

    @Override
    public final void onFailure(String str) {
    }
}
