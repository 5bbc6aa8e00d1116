/*
 * Static getters for the app's own facts (version name, package name, label, device id, screen
 * orientation), each read fresh from the given Context on every call. The device id is delegated
 * to ScreenUtils.getDeviceId. vertical is plain shared static state with no getter or setter.
 */
package com.dalteren.yunbao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * The app's own facts for the backend. A null context gives null.
 */
public class AppInfo {

    /**
     * The "vertical" value of the last plugin config, sent back in every request's base params.
     */
    public static int vertical;

    public static String getAppVersion(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 asks for no extra package data. The catch only covers the package not being
            // found, and then gives null as a null context does.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDeviceId(Context context) {
        return ScreenUtils.getDeviceId(context);
    }

    /**
     * isPortrait and isLandscape have no null check, so a null context throws. Both can return
     * false, for example with ORIENTATION_UNDEFINED.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
