/*
 * Launches NewRemoteLwaActivity through Launcher's helpers with the stubbed Login with Amazon
 * classes, then inspects the intent it starts toward the caller. Each test chooses the stub's page
 * answer and launches with the extras a remote app would send. It reads the started intent with
 * nextStarted and compares the values handed back with what the stub logged under the
 * AuthorizationManager tag. The cases cover approval, error, cancel, no answer, launches without
 * sign-in data and a package that is not installed.
 */
package com.obmelio.jp.newremotelwa;

import static com.obmelio.jp.newremotelwa.Launcher.install;
import static com.obmelio.jp.newremotelwa.Launcher.launch;
import static com.obmelio.jp.newremotelwa.Launcher.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager.PageAnswer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NewRemoteLwaActivityTest {
    /**
     * Installed in setUp, so the activity finds a launch intent for this package.
     */
    private static final String CALLER = "com.example.remote";
    /**
     * A 43-character base64url string, the shape of a PKCE S256 challenge; the tests check that it
     * reaches the sign-in request unchanged after passing through Encrypt.
     */
    private static final String CHALLENGE = "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM";
    private final Application _app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // pageAnswer is static and outlives a test, so it is reset before each one.
        AuthorizationManager.pageAnswer = PageAnswer.APPROVE;
        install(CALLER);
    }

    private Intent remoteApp(String packageName, String challenge) {
        return new Intent(_app, NewRemoteLwaActivity.class)
                .putExtra(KeyParams.PACKAGE_NAME, packageName).putExtra(KeyParams.CHALLENGE, challenge);
    }

    /**
     * A music sign-in sends no SCOPE_TYPE_ALEXA extra and encrypts both the package name and the
     * challenge. Returns the first activity started, or null when nothing was started.
     */
    private Intent musicSignIn(PageAnswer answer) {
        AuthorizationManager.pageAnswer = answer;
        launch(remoteApp(Encrypt.encrypt(CALLER), Encrypt.encrypt(CHALLENGE)));
        return nextStarted();
    }

    private static String signInLog() {
        return ShadowLog.getLogsForTag("AuthorizationManager").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** Checks that the caller got back just what the sign-in granted. */
    private static Intent assertApproved(Intent result) {
        assertEquals(CALLER, result.getComponent().getPackageName());
        assertEquals(KeyParams.STATUS_OK, result.getIntExtra(KeyParams.STATUS_CODE, -1));
        // The code, redirect and client id come back encrypted. Decrypted, they must equal the
        // values the stub logged when the page approved, which ties the result to this very
        // sign-in.
        assertTrue(signInLog().contains("Page approved: code " + Encrypt.decrypt(result.getStringExtra(KeyParams.AUTHORIZE))
                + ", redirect " + Encrypt.decrypt(result.getStringExtra(KeyParams.REDIRECT))
                + ", client id " + Encrypt.decrypt(result.getStringExtra(KeyParams.CLIENT_ID))));
        return result;
    }

    @Test
    public void musicSignInHandsTheCodeBack() {
        // The default of true makes a missing extra fail, so the extra must be present and false.
        assertFalse(assertApproved(musicSignIn(PageAnswer.APPROVE)).getBooleanExtra(KeyParams.SCOPE_TYPE_ALEXA, true));
        assertTrue(signInLog().contains("scopes [amazon_music:access], grant type AUTHORIZATION_CODE, challenge " + CHALLENGE + " (S256)"));
    }

    @Test
    public void alexaSignInAsksForTheDevice() {
        // For Alexa the package name is sent in plain text while the challenge is still encrypted.
        launch(remoteApp(CALLER, Encrypt.encrypt(CHALLENGE)).putExtra(KeyParams.SCOPE_TYPE_ALEXA, true)
                .putExtra(KeyParams.PRODUCT_ID, "EchoRemote").putExtra(KeyParams.PRODUCT_DSN, "DSN-0042")
                .putExtra(KeyParams.FRIENDLY_NAME, "Living room"));
        assertTrue(assertApproved(nextStarted()).getBooleanExtra(KeyParams.SCOPE_TYPE_ALEXA, false));
        // Product id, serial number and friendly name must reach the alexa:all scope data as JSON.
        // The first argument prints the whole log if the check fails.
        assertTrue(signInLog(), signInLog().contains("scopes [alexa:voice_service:pre_auth, alexa:all {\"productInstanceAttributes\":"
                + "{\"deviceSerialNumber\":\"DSN-0042\",\"deviceFriendlyName\":\"Living room\"},\"productID\":\"EchoRemote\"}]"));
    }

    @Test
    public void signedInUserGetsANewCodeAfterTheProfile() {
        // The first approval leaves the stub signed in. The second run must still produce a
        // different code and fetch the profile exactly once, which is the one User log line left
        // after clear().
        String first = assertApproved(musicSignIn(PageAnswer.APPROVE)).getStringExtra(KeyParams.AUTHORIZE);
        ShadowLog.clear();
        String second = assertApproved(musicSignIn(PageAnswer.APPROVE)).getStringExtra(KeyParams.AUTHORIZE);
        assertNotEquals(Encrypt.decrypt(first), Encrypt.decrypt(second));
        assertEquals(1, ShadowLog.getLogsForTag("User").size());
    }

    @Test
    public void errorAndCancelReachTheCaller() {
        Intent error = musicSignIn(PageAnswer.ERROR);
        assertEquals(KeyParams.STATUS_ERROR, error.getIntExtra(KeyParams.STATUS_CODE, -1));
        // In the stub, value() is ordinal + 1, so ACCESS_DENIED gives 1. The default of 0 makes a
        // missing extra fail.
        assertEquals(AuthError.Type.ACCESS_DENIED.value(), error.getIntExtra(KeyParams.ERROR_CODE, 0));
        assertEquals(KeyParams.STATUS_CANCEL, musicSignIn(PageAnswer.CANCEL).getIntExtra(KeyParams.STATUS_CODE, -1));
    }

    @Test
    public void noAnswerIsACancelAfterHalfASecond() {
        // With no answer, nothing is started at once, and still nothing after 400 ms. By 500 ms in
        // all, the activity hands back a cancel.
        assertNull(musicSignIn(PageAnswer.NONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(KeyParams.STATUS_CANCEL, nextStarted().getIntExtra(KeyParams.STATUS_CODE, -1));
    }

    @Test
    public void withoutDataTheCallerIsSavedAndReturnedTo() {
        // An empty challenge starts the caller with no extras at all. The caller is remembered, so
        // a later launch with no extras returns to it.
        launch(remoteApp(Encrypt.encrypt(CALLER), ""));
        Intent result = nextStarted();
        assertEquals(CALLER, result.getComponent().getPackageName());
        assertNull(result.getExtras());
        launch(new Intent(_app, NewRemoteLwaActivity.class));
        assertEquals(CALLER, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void launcherWithNothingSavedOpensTheFirstInstalledRemoteApp() {
        // With nothing remembered and no known remote app installed, nothing starts. Once both
        // apps are installed, the test expects the pioneer package even though integra was
        // registered first.
        launch(new Intent(_app, NewRemoteLwaActivity.class));
        assertNull(nextStarted());
        install(_app.getString(R.string.package_name_integra));
        install(_app.getString(R.string.package_name_pioneer));
        launch(new Intent(_app, NewRemoteLwaActivity.class));
        assertEquals(_app.getString(R.string.package_name_pioneer), nextStarted().getComponent().getPackageName());
    }

    @Test
    public void packageNotInstalledGetsTheStorePage() {
        launch(remoteApp("com.example.other", "").putExtra(KeyParams.SCOPE_TYPE_ALEXA, true));
        assertEquals("market://details?id=com.example.other", nextStarted().getDataString());
    }
}
