/*
 * Persists the package name of the app that started authorization, so a later launch without
 * extras can still return to it. A lazily created singleton wraps one private SharedPreferences
 * file. savePackageName and loadPackageName map onto generic string helpers that open that file on
 * every call.
 */
package com.obmelio.jp.newremotelwa;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {
    private static final String PREFERENCE_NAME = "newremote_service_unlocker";
    private static final String KEY_REDIRECT_APP_PACKAGE = "redirect_app_package";

    private AppPreference() {}
    private static AppPreference _this;

    /**
     * Creates the instance on the first call; the class holds no state besides constants.
     */
    public static AppPreference getSharedInstance() {
        if (_this == null) {
            _this = new AppPreference();
        }
        return _this;
    }

    public void savePackageName(Context context, String packageName) {
        writeString(context, KEY_REDIRECT_APP_PACKAGE, packageName);
    }

    public String loadPackageName(Context context, String defaultValue) {
        return readString(context, KEY_REDIRECT_APP_PACKAGE, defaultValue);
    }

    private String readString(Context context, String key, String defaultValue) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns defaultValue when the key was never saved.
        return preference.getString(key, defaultValue);
    }

    private void writeString(Context context, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }
}
