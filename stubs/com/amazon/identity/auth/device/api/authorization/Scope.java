// Stand-in for the Login with Amazon SDK's Scope (see README.md).
package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

public class Scope {
    private final String _name;
    private final JSONObject _data;

    Scope(String name, JSONObject data) {
        _name = name;
        _data = data;
    }

    @Override
    public String toString() {
        return _data == null ? _name : _name + " " + _data;
    }
}
