// Stand-in for the Login with Amazon SDK's RequestContext (see README.md).
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;

public class RequestContext {
    private final String _packageName;
    private AuthorizeListener _listener;
    private AuthorizeRequest _openPage;

    private RequestContext(String packageName) {
        _packageName = packageName;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context.getPackageName());
    }

    public void registerListener(AuthorizeListener listener) {
        _listener = listener;
    }

    /** The sign-in page that AuthorizationManager.authorize() opened, answered on onResume(). */
    public void openPage(AuthorizeRequest request) {
        _openPage = request;
    }

    public void onResume() {
        if (_openPage != null) {
            _openPage = null;
            AuthorizationManager.answerPage(_packageName, _listener);
        }
    }
}
