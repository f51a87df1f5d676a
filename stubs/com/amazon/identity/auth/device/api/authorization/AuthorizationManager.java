// Stand-in: the sign-in SDK's entry. No sign-in service or app runs on this host: a request waits on its
// RequestContext for the response that comes back to the activity; with none, the user is not signed in.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

public final class AuthorizationManager {
    public static String region;

    public static void setRegion(Context context, String region) {
        AuthorizationManager.region = region;
    }

    public static void authorize(AuthorizeRequest request) {
        request.requestContext.pending = request;
    }
}
