/*
 * Starts the library from the host's Application: keeps its context, records whether this is the
 * main process, starts activity tracking and runs the reward check.
 */
package com.elvenor.advlib.__remote__.core;

import android.app.Application;

import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.ui.incite.ActivityStack;
import com.elvenor.advlib.__remote__.ui.incite.incitekeepinstall.InciteKeepInstallHelper;

/**
 * The library's start: the host's Application.onCreate calls init once.
 */
public class ICliFactory {
    public static boolean isMainProcess = false;

    public static void init(Application application) {
        ContextUtils.setAppContext(application);
        // True only in the process named after the package; Application.getProcessName needs API
        // 28.
        isMainProcess = application.getPackageName().equals(Application.getProcessName());
        application.registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        InciteKeepInstallHelper.getInstance().checkAndAddcoin();
    }
}
