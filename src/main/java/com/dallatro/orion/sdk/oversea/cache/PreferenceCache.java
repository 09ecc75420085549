package com.dallatro.orion.sdk.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * @desc:基于 SharedPreferences 的轻量化存储
 **/
public class PreferenceCache {

    /**
     * Stays null until init succeeds; every reader then returns its default, and writes are
     * skipped.
     */
    private static SharedPreferences prefs;

    private static String prefsName = "OrionOversea";

    public static String getString(String key, String defValue) {
        if (isReady())
            return prefs.getString(key, defValue);
        else return defValue;
    }

    /**
     * The first successful init fixes the preferences file; later contexts are ignored.
     */
    public static void init(Context ctx){
        if (ctx==null){
            return;
        }
        try {
            if (prefs==null){
                prefs=ctx.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty keys and null values are ignored. Types other than String, Integer, Boolean, Float and
     * Long are stored via toString(), so they read back only as strings.
     */
    public static void putValue(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) return;
        if (isReady()) {
            SharedPreferences.Editor editor = prefs.edit();
            if (value instanceof String) {
                String val = (String) value;
                editor.putString(key, val);
            } else if (value instanceof Integer) {
                int val = (Integer) value;
                editor.putInt(key, val);
            } else if (value instanceof Boolean) {
                boolean val = (Boolean) value;
                editor.putBoolean(key, val);

            } else if (value instanceof Float) {
                float val = (Float) value;
                editor.putFloat(key, val);
            } else if (value instanceof Long) {
                long val = (Long) value;
                editor.putLong(key, val);
            } else {
                String val = value.toString();
                editor.putString(key, val);
            }
            // apply() writes asynchronously, so a value just put may not yet be on disk.
            editor.apply();
        }
    }

    private static boolean isReady() {
        return prefs != null;
    }

    /**
     * Returns false rather than throwing before init.
     */
    public static boolean contains(String key) {
        return isReady() && prefs.contains(key);
    }

    public static void remove(String key) {
        if (isReady()) {
            prefs.edit().remove(key).apply();
        }
    }


}
