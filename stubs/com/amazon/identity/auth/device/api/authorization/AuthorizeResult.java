// Stand-in: the sign-in SDK's authorization result, read from a result bundle.
package com.amazon.identity.auth.device.api.authorization;

import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public final class AuthorizeResult {
    private final Bundle bundle;

    public AuthorizeResult(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getAuthorizationCode() {
        return bundle.getString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val);
    }

    public String getClientId() {
        return bundle.getString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val);
    }

    public String getRedirectURI() {
        return bundle.getString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val);
    }
}
