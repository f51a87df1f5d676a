// Stand-in: the sign-in SDK's parser of an OAuth redirect response (a URI or its query): "code" gives the
// auth code, "error" a cancellation (access_denied: failed authentication), a mismatched "state" an error.
package com.amazon.identity.auth.device.authorization;

import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public final class AuthorizationResponseParser {
    public Bundle extractResultsBundle(String response, String expectedState) throws AuthError {
        Uri uri = Uri.parse(response.contains("?") ? response : "?" + response);
        if (uri.getQueryParameterNames().isEmpty()) {
            throw new AuthError("Empty authorization response");
        }
        Bundle bundle = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        if (expectedState != null && !expectedState.equals(uri.getQueryParameter("state"))) {
            throw new AuthError("State mismatch in authorization response");
        }
        String error = uri.getQueryParameter("error");
        if (error != null) {
            AuthCancellation.Cause cause = "access_denied".equals(error) ? AuthCancellation.Cause.FAILED_AUTHENTICATION : AuthCancellation.Cause.SERVICE_ERROR;
            bundle.putString(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val, cause.name());
        }
        bundle.putBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, bundle.containsKey("code"));
        return bundle;
    }
}
