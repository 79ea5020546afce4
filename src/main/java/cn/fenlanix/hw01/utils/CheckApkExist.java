/*
 * Reports whether an app with a given package name is installed, by asking the PackageManager for
 * that package's info.
 */
package cn.fenlanix.hw01.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查第三方应用是否安装
 */
public class CheckApkExist {

    public static boolean checkFacebookExist(Context context) {
        return installed(context, "com.facebook.katana");
    }

    public static boolean checkwxExist(Context context) {
        return installed(context, "com.tencent.mm");
    }

    private static boolean installed(Context context, String pkg) {
        // getPackageInfo throws NameNotFoundException for a package it doesn't find; any returned
        // result counts as installed.
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
