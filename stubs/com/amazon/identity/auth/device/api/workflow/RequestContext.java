// Stand-in for the Login with Amazon SDK's RequestContext (see README.md).
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {
    private final String _packageName;
    private AuthorizeListener _listener;
    private boolean _pageOpen = false;

    private RequestContext(String packageName) {
        _packageName = packageName;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context.getPackageName());
    }

    public void registerListener(AuthorizeListener listener) {
        _listener = listener;
    }

    /** Called by AuthorizationManager.authorize(): the sign-in page is open until onResume(). */
    public void openPage() {
        _pageOpen = true;
    }

    public void onResume() {
        if (_pageOpen) {
            _pageOpen = false;
            AuthorizationManager.answerPage(_packageName, _listener);
        }
    }
}
