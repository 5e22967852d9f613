package com.sysazo.lib.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version, from the package manager.
 */
public class AppInfoUtil {
    private final Context context;

    private AppInfoUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A fresh instance each time, so it never holds a context that has gone. */
    public static AppInfoUtil getInstance(Context context) {
        return new AppInfoUtil(context);
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
