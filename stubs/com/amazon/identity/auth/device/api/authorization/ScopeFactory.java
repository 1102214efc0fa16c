// Stand-in for the Login with Amazon SDK's ScopeFactory (see README.md).
package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

public class ScopeFactory {
    public static Scope scopeNamed(String name) {
        return new Scope(name, null);
    }

    public static Scope scopeNamed(String name, JSONObject data) {
        return new Scope(name, data);
    }
}
