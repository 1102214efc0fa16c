// Stand-in for the Login with Amazon SDK's AuthCancellation (see README.md).
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
