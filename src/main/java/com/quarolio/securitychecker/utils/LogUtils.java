/*
 * Wraps android.util.Log so that debug and error messages are passed on only when DEBUG is true.
 * With DEBUG false as shown, both methods do nothing.
 */
package com.quarolio.securitychecker.utils;

import android.util.Log;

public class LogUtils {
    // Debug flag
    private static final boolean DEBUG = false;

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG)
            Log.e(tag, message);
    }
}
