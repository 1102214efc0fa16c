/*
 * Drives NewRemoteLwaActivity under Robolectric from system properties and prints each activity it
 * started, with its extras sorted by key. It also holds the launch, install and nextStarted
 * helpers that NewRemoteLwaActivityTest imports. The property "answer" chooses the stubbed sign-in
 * page's reply, and "installed" is a comma-separated list of packages to fake. The properties
 * alexa, caller, challenge, productId, dsn and friendlyName become intent extras.
 */
package com.obmelio.jp.newremotelwa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Locale;
import java.util.TreeSet;

/** Starts NewRemoteLwaActivity as a remote app or the launcher does and prints what it started: see README.md. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /** Creates the activity and, unless it is finishing, starts and resumes it, as Android does. */
    static ActivityController<NewRemoteLwaActivity> launch(Intent intent) {
        ActivityController<NewRemoteLwaActivity> controller =
                Robolectric.buildActivity(NewRemoteLwaActivity.class, intent).create();
        if (!controller.get().isFinishing()) {
            // postCreate(null) passes no saved state, so every launch is a fresh start rather than
            // a restore.
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /** Installs a package with a launch intent. */
    static void install(String packageName) {
        // Registers a resolvable MAIN/LAUNCHER entry for the package, which is what makes the
        // package count as installed. The activity name is invented and never has to exist.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".MainActivity";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, info);
    }

    static Intent nextStarted() {
        // Robolectric removes each start from its queue as it is read, so every call consumes one
        // intent and returns null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        String answer = System.getProperty("answer", "approve");
        // The value is upper-cased to match a PageAnswer constant, so -Danswer=cancel gives
        // CANCEL. An unknown name makes valueOf throw IllegalArgumentException.
        AuthorizationManager.pageAnswer = AuthorizationManager.PageAnswer.valueOf(answer.toUpperCase(Locale.ROOT));
        // An unset property gives "", which splits into one empty string; the isEmpty check skips
        // it.
        for (String packageName : System.getProperty("installed", "").split(",")) {
            if (!packageName.isEmpty()) {
                install(packageName);
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), NewRemoteLwaActivity.class);
        // Boolean.getBoolean is true only for "true", ignoring case. The extra is added only when
        // the property is set at all, so an absent property leaves the extra out rather than
        // putting false.
        boolean alexa = Boolean.getBoolean("alexa");
        if (System.getProperty("alexa") != null) {
            intent.putExtra(KeyParams.SCOPE_TYPE_ALEXA, alexa);
        }
        String caller = System.getProperty("caller");
        if (caller != null) {
            // For Alexa the package name goes in plain text, otherwise it is encrypted, as the
            // tests send it.
            intent.putExtra(KeyParams.PACKAGE_NAME, alexa ? caller : Encrypt.encrypt(caller));
        }
        if (System.getProperty("challenge") != null) {
            intent.putExtra(KeyParams.CHALLENGE, Encrypt.encrypt(System.getProperty("challenge")));
        }
        // putExtra with a null String still stores the key, so unset properties show up as keys
        // with null values.
        intent.putExtra(KeyParams.PRODUCT_ID, System.getProperty("productId"))
                .putExtra(KeyParams.PRODUCT_DSN, System.getProperty("dsn"))
                .putExtra(KeyParams.FRIENDLY_NAME, System.getProperty("friendlyName"));

        launch(intent);
        // Runs 600 ms of looper time, past the 500 ms after which an unanswered sign-in is handed
        // back as a cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            // Data is set when a URI such as a store page was opened; otherwise the target package
            // is printed.
            System.out.println("Started: " + (started.getData() != null ? started.getData() : started.getComponent().getPackageName()));
            for (String key : started.getExtras() == null ? new TreeSet<String>() : new TreeSet<>(started.getExtras().keySet())) {
                Object value = started.getExtras().get(key);
                // These three extras arrive encrypted, so their decrypted form is printed
                // alongside the raw value.
                boolean encrypted = key.equals(KeyParams.AUTHORIZE) || key.equals(KeyParams.REDIRECT) || key.equals(KeyParams.CLIENT_ID);
                System.out.println("  " + key + " = " + value + (encrypted ? " (decrypted: " + Encrypt.decrypt((String) value) + ")" : ""));
            }
        }
    }
}
