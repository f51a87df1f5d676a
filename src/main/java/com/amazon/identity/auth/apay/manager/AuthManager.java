/*
 * Each instance gets its own random UUID string as its correlation id, fixed at construction.
 */
package com.amazon.identity.auth.apay.manager;

import java.util.UUID;

/* One authorization attempt; its correlation id tags the request and its metrics. */
public final class AuthManager {
    public final String correlationId = UUID.randomUUID().toString();
}
