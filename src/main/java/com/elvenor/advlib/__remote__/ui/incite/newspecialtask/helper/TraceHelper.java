/*
 * Writes the task's trace messages to logcat at debug level under one tag.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper;

import android.util.Log;

public class TraceHelper {
    private static final String TAG = "InciteKeepInstall";

    public static void inciteKeepInstallLogTrace(String msg) {
        Log.d(TAG, msg);
    }
}
