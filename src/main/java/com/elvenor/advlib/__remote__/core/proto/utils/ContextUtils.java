/*
 * Holds the application context set at the library's start; getAppContext returns null until then.
 */
package com.elvenor.advlib.__remote__.core.proto.utils;

import android.content.Context;

public class ContextUtils {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
