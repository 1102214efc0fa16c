// Stand-in for the Login with Amazon SDK's AuthorizationManager (see README.md).
// The user starts signed out; the sign-in page gives the answer that pageAnswer says.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.util.UUID;

public class AuthorizationManager {
    public enum PageAnswer {
        APPROVE,
        CANCEL,
        ERROR,
        NONE
    }

    /** What the sign-in page answers: set by a test or the start command, never by the app. */
    public static PageAnswer pageAnswer = PageAnswer.APPROVE;

    private static final String TAG = "AuthorizationManager";
    private static final String CLIENT_ID = "amzn1.application-oa2-client.newremotelwa";
    static boolean _signedIn = false;

    /**
     * Calls back at once on the calling thread, unlike the SDK.
     */
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        String accessToken = _signedIn ? "Atza|" + UUID.randomUUID() : null;
        listener.onSuccess(new AuthorizeResult(accessToken, null, null, null));
    }

    public static void authorize(AuthorizeRequest request) {
        Log.i(TAG, "Open the sign-in page: " + request);
        // Opens no page, unlike the SDK; only marks the context as waiting.
        request._requestContext.openPage();
    }

    /** The sign-in page's answer, given when its RequestContext resumes. */
    public static void answerPage(String packageName, AuthorizeListener listener) {
        switch (pageAnswer) {
            case APPROVE:
                _signedIn = true;
                String code = "ANcode" + UUID.randomUUID();
                String redirectURI = "amzn://" + packageName;
                Log.i(TAG, "Page approved: code " + code + ", redirect " + redirectURI + ", client id " + CLIENT_ID);
                listener.onSuccess(new AuthorizeResult(null, code, redirectURI, CLIENT_ID));
                break;
            case CANCEL:
                Log.i(TAG, "Page cancelled");
                listener.onCancel(new AuthCancellation());
                break;
            case ERROR:
                Log.i(TAG, "Page denied access");
                listener.onError(new AuthError("Access denied", AuthError.Type.ACCESS_DENIED));
                break;
            default:
                Log.i(TAG, "Page gave no answer");
        }
    }
}
