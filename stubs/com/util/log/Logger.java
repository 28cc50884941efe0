/*
 * Stand-in for the app's logging helper, which no registry serves: each level forwards to
 * android.util.Log.
 */
package com.util.log;

import android.util.Log;

public final class Logger {

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
