/*
 * Asks PackageManager about this app's own package with no flags. versionName itself can still be
 * null if the manifest declares none.
 */
package com.renvanix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    /**
     * 当前应用的版本名，取不到时返回""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
