// Stand-in for the Login with Amazon SDK's User (see README.md).
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class User {
    private static final String TAG = "User";

    private User() {}

    /**
     * This stub answers synchronously from a static flag, whereas the SDK fetches the profile
     * remotely.
     */
    public static void fetch(Context context, Listener<User, AuthError> listener) {
        if (AuthorizationManager._signedIn) {
            Log.i(TAG, "Fetched the profile of the signed-in user");
            listener.onSuccess(new User());
        } else {
            listener.onError(new AuthError("No user is signed in", AuthError.Type.NOT_SIGNED_IN));
        }
    }
}
