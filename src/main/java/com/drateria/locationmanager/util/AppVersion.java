/*
 * Reads the app's version name from the package manager and falls back to "1.0" when no package
 * info could be obtained. The private lookup prints any exception and returns null in that case.
 */
package com.drateria.locationmanager.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drateria.base.util.CheckUtils;

/**
 * 获取App 版本号工具
 * 
 */
public class AppVersion {

    public static String getVersionName(Application context) {
        PackageInfo packageInfo = getPackageInfo2(context);// 获取packageinfo
        String version = "1.0";// 默认版本号
        if (!CheckUtils.isEmpty(packageInfo)) {
            version = packageInfo.versionName;
        }
        return version;
    }

    /**
     * 获取PackageInfo
     *
     * @param context
     * @return PackageInfo
     */
    private static PackageInfo getPackageInfo2(Application context) {

        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            // GET_CONFIGURATIONS only adds configuration data to the result; versionName is filled
            // regardless of the flag.
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }
}
