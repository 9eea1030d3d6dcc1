/*
 * Creates two shared handlers lazily: one on the main looper, and one on a single background
 * thread that runs all work queued on it in post order. Both getters are synchronized, so first
 * calls that race still create one handler of each kind.
 */
package com.elvenor.advlib.__remote__.framework.DownloadManUtils.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerUtil {
    private static Handler mainHandler;
    private static Handler businessHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * One background thread for the library's work.
     */
    public static synchronized Handler getBusinessHandler() {
        if (businessHandler == null) {
            HandlerThread thread = new HandlerThread("business");
            thread.start();
            // getLooper waits until the new thread has prepared its looper.
            businessHandler = new Handler(thread.getLooper());
        }
        return businessHandler;
    }
}
