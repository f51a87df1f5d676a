// Stand-in: the sign-in SDK's result bundle keys.
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {
    public enum BUNDLE_KEY {
        CAUSE_ID("causeId"),
        GET_AUTH_CODE("getAuthCode"),
        AUTHORIZATION_CODE("authorizationCode"),
        CLIENT_ID("clientId"),
        REDIRECT_URI("redirectUri");

        public final String val;

        BUNDLE_KEY(String val) {
            this.val = val;
        }
    }
}
