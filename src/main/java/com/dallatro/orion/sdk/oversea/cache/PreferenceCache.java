/*
 * Wraps one private SharedPreferences file in static helpers. init must run once with a non-null
 * Context before anything is kept. Until then, reads return the caller's default, contains reports
 * false, and writes and removals do nothing.
 */
package com.dallatro.orion.sdk.oversea.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * @desc:基于 SharedPreferences 的轻量化存储
 **/
public class PreferenceCache {

    /**
     * Set once by init and never replaced; every other method checks it through isReady.
     */
    private static SharedPreferences prefs;

    private static String prefsName = "OrionOversea";

    public static String getString(String key, String defValue) {
        if (isReady())
            return prefs.getString(key, defValue);
        else return defValue;
    }

    public static void init(Context ctx){
        if (ctx==null){
            return;
        }
        try {
            // A second init call keeps the first instance, so the file name cannot change after
            // start-up.
            if (prefs==null){
                prefs=ctx.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void putValue(String key, Object value) {
        // An empty key or a null value is dropped without touching the store.
        if (TextUtils.isEmpty(key) || value == null) return;
        if (isReady()) {
            SharedPreferences.Editor editor = prefs.edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Types with no matching put method, such as Double, are stored as their toString
                // text, so they read back only through getString.
                editor.putString(key, value.toString());
            }
            // apply writes in the background and reports no failure to the caller.
            editor.apply();
        }
    }

    private static boolean isReady() {
        return prefs != null;
    }

    public static boolean contains(String key) {
        return isReady() && prefs.contains(key);
    }

    public static void remove(String key) {
        if (isReady()) {
            prefs.edit().remove(key).apply();
        }
    }


}
