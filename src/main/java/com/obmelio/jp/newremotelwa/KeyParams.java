/*
 * Keys of the Intent extras exchanged with the calling app, and the values sent back under
 * STATUS_CODE: OK with the authorization data, ERROR with ERROR_CODE, or CANCEL.
 */
package com.obmelio.jp.newremotelwa;

public interface KeyParams {
    String PACKAGE_NAME = "Key.PackageName";
    String CHALLENGE = "Key.Challenge";
    String PRODUCT_ID = "Key.ProductId";
    String PRODUCT_DSN = "Key.ProductDsn";
    String FRIENDLY_NAME = "Key.FriendlyName";
    String SCOPE_TYPE_ALEXA = "Key.ScopeTypeAlexa";

    String AUTHORIZE = "Key.Auth";
    String REDIRECT = "Key.Redirect";
    String CLIENT_ID = "Key.ClientId";
    String STATUS_CODE = "Key.StatusCode";
    String ERROR_CODE = "Key.ErrorCode";

    int STATUS_NOP = 0;
    int STATUS_OK = 1;
    int STATUS_ERROR = 2;
    int STATUS_CANCEL = 3;
}
