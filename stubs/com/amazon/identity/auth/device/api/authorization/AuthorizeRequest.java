// Stand-in for the Login with Amazon SDK's AuthorizeRequest (see README.md).
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuthorizeRequest {
    public enum GrantType {
        AUTHORIZATION_CODE
    }

    final RequestContext _requestContext;
    private final List<Scope> _scopes = new ArrayList<>();
    private GrantType _grantType;
    private String _codeChallenge;
    private String _codeChallengeMethod;

    private AuthorizeRequest(RequestContext requestContext) {
        _requestContext = requestContext;
    }

    @Override
    public String toString() {
        return "scopes " + _scopes + ", grant type " + _grantType
                + ", challenge " + _codeChallenge + " (" + _codeChallengeMethod + ")";
    }

    public static class Builder {
        private final AuthorizeRequest _request;

        public Builder(RequestContext requestContext) {
            _request = new AuthorizeRequest(requestContext);
        }

        public Builder addScope(Scope scope) {
            _request._scopes.add(scope);
            return this;
        }

        public Builder addScopes(Scope... scopes) {
            Collections.addAll(_request._scopes, scopes);
            return this;
        }

        public Builder forGrantType(GrantType grantType) {
            _request._grantType = grantType;
            return this;
        }

        public Builder withProofKeyParameters(String codeChallenge, String codeChallengeMethod) {
            _request._codeChallenge = codeChallenge;
            _request._codeChallengeMethod = codeChallengeMethod;
            return this;
        }

        public AuthorizeRequest build() {
            return _request;
        }
    }
}
