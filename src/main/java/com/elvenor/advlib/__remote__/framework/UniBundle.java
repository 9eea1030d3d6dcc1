/*
 * Gets and puts strings in the uni_bundle preferences file.
 */
package com.elvenor.advlib.__remote__.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;

/**
 * The library's key-value store, one SharedPreferences file.
 */
public class UniBundle {
    /**
     * Needs ContextUtils set by the library's start; before that the context is null.
     */
    private static SharedPreferences prefs() {
        return ContextUtils.getAppContext().getSharedPreferences("uni_bundle", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk later.
        prefs().edit().putString(key, value).apply();
    }
}
