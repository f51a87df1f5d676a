// Stand-in: the sign-in SDK's app registration. The client id comes from the app's API key, which this
// stand-in does not read, so none is known; the redirect URI is the app's own scheme.
package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.net.Uri;

public final class InternalAuthManager {
    private static InternalAuthManager instance;

    public static synchronized InternalAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new InternalAuthManager();
        }
        return instance;
    }

    public String getClientId() {
        return null;
    }

    public String getRedirectURI(Context context) {
        return new Uri.Builder().scheme(context.getPackageName()).authority("authorize").build().toString();
    }
}
