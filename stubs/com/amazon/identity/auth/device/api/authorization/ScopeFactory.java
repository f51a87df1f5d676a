// Stand-in: the sign-in SDK's scope factory.
package com.amazon.identity.auth.device.api.authorization;

public final class ScopeFactory {
    public static Scope scopeNamed(String name) {
        return new Scope(name);
    }
}
