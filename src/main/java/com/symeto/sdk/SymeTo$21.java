package com.symeto.sdk;

import com.symeto.sdk.Interface.DataListner;

/**
 * No-op listener for callers that ignore the result.
 */
class SymeTo$21 implements DataListner {
    public SymeTo$21() {
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(String str) {
    }
}
