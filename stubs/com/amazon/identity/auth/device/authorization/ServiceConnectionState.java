// Stand-in: the sign-in SDK's state of its bound authorization service.
package com.amazon.identity.auth.device.authorization;

public enum ServiceConnectionState { UNINITIATED }
