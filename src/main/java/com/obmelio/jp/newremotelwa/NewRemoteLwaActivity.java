/*
 * Runs a Login with Amazon authorization-code request with a PKCE challenge for another app, then
 * relaunches that app with the outcome in its launch Intent extras. onCreate reads the launch
 * extras, passing them through Encrypt.decrypt as configured, and either prepares a RequestContext
 * or relaunches a fallback app and finishes. onStart checks for an existing token, after which
 * openWeb starts authorization, and _authorizeListener replies through the notify methods. _opened
 * and _done are kept across recreation and let onPostResume send a cancel when the user returns
 * without a result.
 */
package com.obmelio.jp.newremotelwa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.Window;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import org.json.JSONObject;

public class NewRemoteLwaActivity extends AppCompatActivity {
    private static final String TAG = "NewRemoteLwaActivity";
    /**
     * Bundle keys under which _opened and _done survive recreation of the activity.
     */
    private static final String KEY_OPENED = "Key.opened";
    private static final String KEY_DONE = "Key.done";

    /**
     * Created only when the launch data is complete; it routes the result of the authorize call to
     * _authorizeListener.
     */
    private RequestContext _requestContext;
    /**
     * Set by openWeb once authorization starts. It stops onStart from starting authorization again
     * and arms the cancel check in onPostResume.
     */
    private boolean _opened = false;
    /**
     * Set by each notify method before it replies, so the delayed cancel in onPostResume does not
     * send a second reply.
     */
    private boolean _done = false;

    private String _challengeCode;

    private boolean _scopeTypeAlexa = false;
    private String _productId;
    private String _productDsn;
    private String _friendlyName;

    /**
     * PKCE challenge method sent with _challengeCode, telling the server the challenge is a
     * SHA-256 derived value.
     */
    private static final String CODE_CHALLENGE_METHOD = "S256";
    /**
     * Package to relaunch with the result. It is also saved to preferences for later launches that
     * arrive without it.
     */
    private String _returnPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_new_remote_lwa);

        Intent intent = getIntent();
        _scopeTypeAlexa = intent.getBooleanExtra(KeyParams.SCOPE_TYPE_ALEXA, false);
        _returnPackage = intent.getStringExtra(KeyParams.PACKAGE_NAME);
        _challengeCode = intent.getStringExtra(KeyParams.CHALLENGE);

        _productId = intent.getStringExtra(KeyParams.PRODUCT_ID);
        _productDsn = intent.getStringExtra(KeyParams.PRODUCT_DSN);
        _friendlyName = intent.getStringExtra(KeyParams.FRIENDLY_NAME);

        // In the Alexa case the package arrives as plain text. Otherwise it goes through
        // Encrypt.decrypt first when AMAZON_ENCRYPT is set, and the resulting value is what gets
        // stored.
        if (_returnPackage != null && _returnPackage.length() > 0) {
            if (!_scopeTypeAlexa) {
                _returnPackage = AppConfig.AMAZON_ENCRYPT ? Encrypt.decrypt(_returnPackage) : _returnPackage;
            }
            AppPreference.getSharedInstance().savePackageName(this, _returnPackage);
        }

        // A non-empty challenge goes through Encrypt.decrypt when AMAZON_ENCRYPT is set, for both
        // scope types.
        if (_challengeCode != null && _challengeCode.length() > 0) {
            _challengeCode = AppConfig.AMAZON_ENCRYPT ? Encrypt.decrypt(_challengeCode) : _challengeCode;
        }

        // Authorization needs a package and a challenge. The Alexa case also needs a product ID
        // and a serial number, while the friendly name stays optional. For example, an Alexa
        // launch without PRODUCT_DSN falls through to the return path below.
        if (_returnPackage != null && _returnPackage.length() != 0 &&
                _challengeCode != null && _challengeCode.length() != 0) {
            if (!_scopeTypeAlexa) {
                // Registered in onCreate so that the result of the authorize call in openWeb is
                // delivered to _authorizeListener.
                _requestContext = RequestContext.create(this);
                _requestContext.registerListener(_authorizeListener);
                // Continue the initialization with the next step, finding out the user state.
                return;
            } else {
                if (_productId != null && _productId.length() != 0 &&
                        _productDsn != null && _productDsn.length() != 0) {
                    _requestContext = RequestContext.create(this);
                    _requestContext.registerListener(_authorizeListener);
                    // Continue the initialization with the next step, finding out the user state.
                    return;
                }
            }
        }

        // Reached when data is missing: the caller is relaunched without extras and the activity
        // finishes.
        Log.i(TAG, "No authorize data, try return to caller");

        // Fallback order: the launch package, then the saved package, then the first installed of
        // the three apps named in string resources.
        String packageName = _returnPackage;
        if (packageName == null || packageName.length() == 0) {
            packageName = AppPreference.getSharedInstance().loadPackageName(this, "");
        }
        if (packageName == null || packageName.length() == 0) {
            packageName = installedApp(this);
            Log.i(TAG, "No return package, open app link");
        }
        if (packageName != null && packageName.length() > 0) {
            Log.i(TAG, "Open package and finish: " + packageName);
            openAppLink(this, packageName, null);
        } else {
            Log.i(TAG, "No return package, finish.");
        }
        // finish() runs even when no package was found.
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flags so a recreated activity neither restarts authorization nor forgets a
        // reply already sent.
        _opened = savedInstanceState.getBoolean(KEY_OPENED, false);
        _done = savedInstanceState.getBoolean(KEY_DONE, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_OPENED, _opened);
        outState.putBoolean(KEY_DONE, _done);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the RequestContext resume the flow when the user comes back from sign-in.
        _requestContext.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After authorization has started, coming back here without a reply within 500 ms counts
        // as a cancel. The delay gives a pending listener callback time to set _done first.
        if (_opened) {
            new Handler().postDelayed(() -> {
                if (!_done) {
                    Log.i(TAG, "Response with cancel");
                    Bundle bundle = new Bundle();
                    bundle.putInt(KeyParams.STATUS_CODE, KeyParams.STATUS_CANCEL);
                    bundle.putBoolean(KeyParams.SCOPE_TYPE_ALEXA, _scopeTypeAlexa);
                    openAppLink(this, _returnPackage, bundle);
                    finish();
                }
            }, 500);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once authorization has started, a later onStart, such as one on return from sign-in,
        // must not begin it again.
        if (_opened) {
            return;
        }
        // Check whether a user is already signed in before starting the authorization.
        _runGetToken();
    }

    private void _runGetToken() {
        Log.d(TAG, "Get authorization token");
        // Asks only for profile:user_id. Every outcome ends in openWeb, so this check only decides
        // whether the profile is fetched first.
        AuthorizationManager.getToken(this, new Scope[] {ScopeFactory.scopeNamed("profile:user_id")},
                new Listener<AuthorizeResult, AuthError>() {
            @Override
            public void onSuccess(final AuthorizeResult result) {
                if (result.getAccessToken() != null) {
                    Log.d(TAG, "Get authorization token succeeded and user is signed in");
                    fetchUserProfile();
                } else {
                    Log.d(TAG, "Get authorization token succeeded but user is not signed in");
                    openWeb();
                }
            }

            @Override
            public void onError(final AuthError ae) {
                Log.d(TAG, "Get authorization token failed: " + ae);
                openWeb();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void fetchUserProfile() {
        // Both outcomes continue to openWeb and the profile itself is not used. runOnUiThread
        // brings the call back to the UI thread.
        User.fetch(this, new Listener<User, AuthError>() {

            @Override
            public void onSuccess(final User user) {
                // The user's information is returned in the user.
                runOnUiThread(() -> {
                    openWeb();
                });
            }

            @Override
            public void onError(final AuthError ae) {
                runOnUiThread(() -> {
                    openWeb();
                });
            }
        });
    }

    private void openWeb() {
        // Set before authorize so onStart will not repeat it and onPostResume can detect a return
        // without a result.
        _opened = true;
        try {
            // Alexa requests device-bound scopes; otherwise Amazon Music access is requested.
            if (_scopeTypeAlexa) {
                Log.d(TAG, "Begin authorization for Alexa");
                // Builds the alexa:all scope data: productID, plus productInstanceAttributes
                // holding deviceSerialNumber and, when present, deviceFriendlyName.
                JSONObject product = new JSONObject();

                JSONObject product_inst_attribs = new JSONObject();
                product_inst_attribs.put("deviceSerialNumber", _productDsn);
                if (_friendlyName != null) {
                    product_inst_attribs.put("deviceFriendlyName", _friendlyName);
                }
                product.put("productInstanceAttributes", product_inst_attribs);
                product.put("productID", _productId);

                // Requests an authorization code rather than a token. The code is bound to the
                // caller's challenge, so only the holder of the matching verifier can redeem it.
                AuthorizationManager.authorize(new AuthorizeRequest.Builder(_requestContext)
                        .addScopes(ScopeFactory.scopeNamed("alexa:voice_service:pre_auth"),
                                ScopeFactory.scopeNamed("alexa:all", product))
                        .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                        .withProofKeyParameters(_challengeCode, CODE_CHALLENGE_METHOD)
                        .build());
            } else {
                Log.d(TAG, "Begin authorization for Amazon music");

                AuthorizationManager.authorize(new AuthorizeRequest.Builder(_requestContext)
                        .addScope(ScopeFactory.scopeNamed("amazon_music:access"))
                        .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                        .withProofKeyParameters(_challengeCode, CODE_CHALLENGE_METHOD)
                        .build());
            }
        } catch (Exception e) {
            // JSON or builder exceptions are reported to the caller with error code -1.
            Log.e(TAG, "Authorization failure: " + e);
            notifyAuthorizeError(-1);
        }
    }

    private void notifyAuthorizeCompleted(String auth, String redirect, String clientId) {
        // Setting _done before posting stops the delayed cancel in onPostResume from firing once a
        // result exists.
        _done = true;
        runOnUiThread(() -> {
            Log.i(TAG, "Notify succession of authorization");
            Bundle bundle = new Bundle();
            bundle.putInt(KeyParams.STATUS_CODE, KeyParams.STATUS_OK);
            bundle.putBoolean(KeyParams.SCOPE_TYPE_ALEXA, _scopeTypeAlexa);
            bundle.putString(KeyParams.AUTHORIZE, auth);
            bundle.putString(KeyParams.REDIRECT, redirect);
            bundle.putString(KeyParams.CLIENT_ID, clientId);
            // The result travels as extras on the caller's launch Intent. If the caller has no
            // launch Intent, openAppLink opens its store page instead.
            openAppLink(this, _returnPackage, bundle);
            finish();
        });
    }

    /**
     * errorCode is the numeric SDK error type value, or -1 when it comes from openWeb.
     */
    private void notifyAuthorizeError(int errorCode) {
        _done = true;
        runOnUiThread(() -> {
            Log.e(TAG, "Notify authorize error: " + errorCode);
            Bundle bundle = new Bundle();
            bundle.putInt(KeyParams.STATUS_CODE, KeyParams.STATUS_ERROR);
            bundle.putBoolean(KeyParams.SCOPE_TYPE_ALEXA, _scopeTypeAlexa);
            bundle.putInt(KeyParams.ERROR_CODE, errorCode);
            openAppLink(this, _returnPackage, bundle);
            finish();
        });
    }

    private void notifyAuthorizeCancelled() {
        _done = true;
        runOnUiThread(() -> {
            Log.i(TAG, "Notify cancellation of authorization");
            Bundle bundle = new Bundle();
            bundle.putInt(KeyParams.STATUS_CODE, KeyParams.STATUS_CANCEL);
            bundle.putBoolean(KeyParams.SCOPE_TYPE_ALEXA, _scopeTypeAlexa);
            openAppLink(this, _returnPackage, bundle);
            finish();
        });
    }

    /**
     * Returns the first of the three resource package names that has a launch Intent, or null if
     * none has one or the lookup throws.
     */
    private String installedApp(Activity activity) {
        String[] packageNames = new String[] {
                getString(R.string.package_name_obmelio),
                getString(R.string.package_name_pioneer),
                getString(R.string.package_name_integra),
        };
        String packageName = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            for (int ii = 0; ii < packageNames.length; ii++) {
                if (packageManager.getLaunchIntentForPackage(packageNames[ii]) != null) {
                    packageName = packageNames[ii];
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Starts the package's launcher activity in a new task with the given extras. Exceptions are
     * caught and logged, so callers still go on to finish().
     */
    private static void openAppLink(Activity activity, String packageName, Bundle bundle) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                Log.i(TAG, "Launch package: " + packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                activity.startActivity(intent);
            } else {
                Log.i(TAG, "Can not open package, open store for" + packageName);
                openStore(activity, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openStore(Activity activity, String packageName) throws ActivityNotFoundException {
        String storeScheme = "market://details?id=";
        Uri uri = Uri.parse(storeScheme + packageName);
        Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
        intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Result callback registered on _requestContext in onCreate; each branch ends the activity
     * through a notify method.
     */
    final AuthorizeListener _authorizeListener = new AuthorizeListener() {
        private final String TAG = "AuthorizeListener";

        @Override
        public void onSuccess(final AuthorizeResult result) {
            Log.i(TAG, "Authorization succeeded");
            // When AMAZON_ENCRYPT is set, the code, redirect URI and client ID each go through
            // Encrypt.encrypt. The caller needs all three to redeem the code.
            String auth = AppConfig.AMAZON_ENCRYPT ? Encrypt.encrypt(result.getAuthorizationCode()) : result.getAuthorizationCode();
            String redirect = AppConfig.AMAZON_ENCRYPT ? Encrypt.encrypt(result.getRedirectURI()) : result.getRedirectURI();
            String id = AppConfig.AMAZON_ENCRYPT ? Encrypt.encrypt(result.getClientId()) : result.getClientId();

            notifyAuthorizeCompleted(auth, redirect, id);
        }

        @Override
        public void onError(final AuthError ae) {
            Log.e(TAG, "Authorization failed: " + ae.toString());
            // Sends the numeric value of the SDK error type as ERROR_CODE.
            notifyAuthorizeError(ae.getType().value());
        }

        @Override
        public void onCancel(final AuthCancellation cause) {
            Log.e(TAG, "Authorization canceled");
            notifyAuthorizeCancelled();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }
}
