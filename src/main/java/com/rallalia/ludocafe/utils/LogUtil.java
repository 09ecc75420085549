/*
 * Writes error, info and debug messages to the Android log, all under the single tag from
 * LogType.TAG, so they can be filtered together.
 */
package com.rallalia.ludocafe.utils;

import android.util.Log;

import com.rallalia.ludocafe.enums.LogType;

public class LogUtil {
    /**
     * 错误
     */
    public static void error(String msg) {
        Log.e(getTag(), msg);
    }

    /**
     * 信息
     */
    public static void info(String msg) {
        Log.i(getTag(), msg);
    }

    /**
     * debug
     */
    public static void debug(String msg) {
        Log.d(getTag(), msg);
    }

    /**
     * 获取统一tag
     */
    private static String getTag(){
        // The tag is read from the enum on every call rather than cached.
        return LogType.TAG.getTypeValue();
    }
}
