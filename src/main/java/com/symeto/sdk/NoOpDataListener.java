/*
 * Both callbacks are empty, so success and failure messages passed to it are discarded.
 */
package com.symeto.sdk;

import com.symeto.sdk.Interface.DataListner;

/**
 * No-op listener for callers that ignore the result.
 */
class NoOpDataListener implements DataListner {
    public NoOpDataListener() {
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(String str) {
    }
}
