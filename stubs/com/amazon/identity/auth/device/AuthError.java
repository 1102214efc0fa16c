// Stand-in for the Login with Amazon SDK's AuthError (see README.md).
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public enum Type {
        ACCESS_DENIED,
        NOT_SIGNED_IN;

        public int value() {
            return ordinal() + 1;
        }
    }

    private final Type _type;

    public AuthError(String message, Type type) {
        super(message);
        _type = type;
    }

    public Type getType() {
        return _type;
    }
}
