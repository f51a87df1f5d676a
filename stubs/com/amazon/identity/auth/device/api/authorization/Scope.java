// Stand-in: the sign-in SDK's scope (a name).
package com.amazon.identity.auth.device.api.authorization;

public final class Scope {
    public final String name;

    Scope(String name) {
        this.name = name;
    }
}
