/*
 * Logs under the fixed tag "OrionOversea". Debug messages and exception stack traces are printed
 * only when the static flag set by setDebug is on. Error, info and warning messages are written
 * whatever the flag.
 */
package com.dallatro.orion.sdk.oversea.util;

import android.util.Log;

public class Logger {

    private static String TAG = "OrionOversea";
    private static boolean debugEnabled;

    /**
     * Prints the stack trace to standard error, not through android.util.Log, and only when debug
     * is on and e is non-null.
     */
    public static void logException(Exception e) {
        if (debugEnabled && e != null) {
            e.printStackTrace();
        }
    }

    public static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarn(String msg) {
        Log.w(TAG, msg);
    }

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }
}
