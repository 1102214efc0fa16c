/*
 * Compile-time switches read by the activity; LOGOUT_VALID follows the build's DEBUG flag.
 */
package com.obmelio.jp.newremotelwa;

public interface AppConfig {
    boolean AMAZON_ENCRYPT = true;
    boolean LOGOUT_VALID = BuildConfig.DEBUG;
}
