// Stand-in for the Login with Amazon SDK's AuthorizeResult (see README.md).
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String _accessToken;
    private final String _authorizationCode;
    private final String _redirectURI;
    private final String _clientId;

    AuthorizeResult(String accessToken, String authorizationCode, String redirectURI, String clientId) {
        _accessToken = accessToken;
        _authorizationCode = authorizationCode;
        _redirectURI = redirectURI;
        _clientId = clientId;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public String getAuthorizationCode() {
        return _authorizationCode;
    }

    public String getRedirectURI() {
        return _redirectURI;
    }

    public String getClientId() {
        return _clientId;
    }
}
