/*
 * Stores simple values in one private SharedPreferences file. getInstance builds a new wrapper on
 * every call. getData and saveData pick the typed getter or putter from the runtime type of the
 * default or the value, and anything else is stored as a String through toString.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept across launches about the app's first start (e.g. "is_first_start": the user has
 * accepted the agreement).
 */
public class MyAppFirstLoginPreferences {
    private static final String PREFS_NAME = "my_app_first_login";

    public static class SharedPreferencesUtil {
        private final SharedPreferences mPrefs;

        private SharedPreferencesUtil(Context ctx) {
            // The application context means the wrapper holds no activity.
            mPrefs = ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        public static SharedPreferencesUtil getInstance(Context ctx) {
            return new SharedPreferencesUtil(ctx);
        }

        /**
         * Read as the type of def (Boolean, Integer, Long, Float, or else String).
         */
        public Object getData(String key, Object def) {
            // The default decides the type that is read: getData("is_first_start", true) reads a
            // boolean, and a key stored under another type makes SharedPreferences throw
            // ClassCastException.
            if (def instanceof Boolean) return mPrefs.getBoolean(key, (Boolean) def);
            if (def instanceof Integer) return mPrefs.getInt(key, (Integer) def);
            if (def instanceof Long) return mPrefs.getLong(key, (Long) def);
            if (def instanceof Float) return mPrefs.getFloat(key, (Float) def);
            return mPrefs.getString(key, def == null ? null : def.toString());
        }

        public void saveData(String key, Object value) {
            SharedPreferences.Editor editor = mPrefs.edit();
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else editor.putString(key, value == null ? null : value.toString());
            // apply writes to disk in the background, but later getData calls see the new value at
            // once.
            editor.apply();
        }
    }
}
