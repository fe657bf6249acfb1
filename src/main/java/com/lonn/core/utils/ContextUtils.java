/*
 * Reads the installed package's versionName from PackageManager, or returns an empty string when
 * the package lookup fails.
 */
package com.lonn.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextUtils {

    /**
     * 当前安装包的versionName, 取不到时为空字符串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
