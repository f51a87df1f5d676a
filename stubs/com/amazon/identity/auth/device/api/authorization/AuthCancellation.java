// Stand-in: the sign-in SDK's cancellation, its cause read from a result bundle.
package com.amazon.identity.auth.device.api.authorization;

import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public final class AuthCancellation {
    public enum Cause { FAILED_AUTHENTICATION, SERVICE_ERROR }

    private final Cause cause;

    public AuthCancellation(Bundle bundle) {
        String id = bundle.getString(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val);
        cause = id == null ? Cause.SERVICE_ERROR : Cause.valueOf(id);
    }

    public Cause getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "AuthCancellation{cause=" + cause + "}";
    }
}
