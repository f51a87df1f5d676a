/*
 * Links the registration started after a 401 back to the EntryPointsCallback that received it, and
 * fetches entry points again with that callback's owner and context.
 */
package com.symeto.sdk;

import com.symeto.sdk.Interface.DataListner;

/**
 * Retries the entry-point fetch once re-registration succeeds; a failed re-registration stops the
 * retry.
 */
class EntryPointsRetryListener implements DataListner {
    public final EntryPointsCallback parent;

    public EntryPointsRetryListener(EntryPointsCallback parent) {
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
