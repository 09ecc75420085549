/*
 * Sends SDK messages to logcat under one tag. The log overloads use warning level, while
 * logException and logError use error level, and the Exception overloads attach the stack trace.
 */
package com.dallatro.sdk.core.compress;

import android.util.Log;

public class ErrorLogger {

    private static final String TAG = "OrionSdkCore";

    public static void log(Exception e) {
        Log.w(TAG, String.valueOf(e), e);
    }

    public static void log(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
