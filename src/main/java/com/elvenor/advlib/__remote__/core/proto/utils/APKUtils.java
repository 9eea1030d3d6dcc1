/*
 * A package counts as installed when the package manager returns its info; any exception, such as
 * not found, means not installed.
 */
package com.elvenor.advlib.__remote__.core.proto.utils;

import android.content.Context;

public class APKUtils {
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
