// Stand-in: the sign-in SDK's constants (region and sub-region of the sign-in).
package com.amazon.identity.auth.device;

public final class Constants {
    public static final class AuthConstants {
        public static final String REGION = "FE";
        public static final String SUB_REGION = "IN";
    }
}
