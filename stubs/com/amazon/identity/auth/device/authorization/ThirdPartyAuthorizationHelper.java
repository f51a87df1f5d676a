// Stand-in: the sign-in SDK's service status; no authorization service is bound on this host.
package com.amazon.identity.auth.device.authorization;

public final class ThirdPartyAuthorizationHelper {
    public static ServiceConnectionState serviceStatus = ServiceConnectionState.UNINITIATED;
}
