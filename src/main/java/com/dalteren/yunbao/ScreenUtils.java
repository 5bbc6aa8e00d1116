/*
 * Static helpers for device facts: the OsType codes, the Wi-Fi MAC, the Android id, a device id
 * that falls back to a stored random UUID, and the screen size in pixels. getUserId and
 * AppInfo.getDeviceId both lead to getDeviceId. getDeviceId is the only method here that writes
 * state.
 */
package com.dalteren.yunbao;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device facts for the backend. A null context gives null.
 */
public class ScreenUtils {

    public enum OsType {
        OS_TYPE_UNKNOWN(0),
        OS_TYPE_ANDROID(1),
        OS_TYPE_ANDROID_PAD(2);

        public final int value;

        OsType(int value) {
            this.value = value;
        }

        /**
         * A static form of type.value. A null type throws NullPointerException.
         */
        public static int intValue(OsType type) {
            return type.value;
        }
    }

    /**
     * The user id when the host gives none: this device's id.
     */
    public static String getUserId(Context context) {
        return getDeviceId(context);
    }

    public static String getWifiMac(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Any exception from the service lookup or from reading the connection info gives null
            // instead of reaching the caller.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Android id, or else a random id made once and kept in CacheStore under "device_id".
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        // The lookup order is the Android id, then the stored id, then a new UUID. The UUID is
        // saved, so later calls and later runs return the same value until the preferences are
        // cleared.
        String id = getAndroidId(context);
        if (SdkUtils.isEmpty(id)) {
            id = CacheStore.getString(context, "device_id", "");
            if (SdkUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                CacheStore.putString(context, "device_id", id);
            }
        }
        return id;
    }

    /**
     * The whole screen in pixels, from (0, 0).
     */
    public static Rect getScreenRect(Context context) {
        // The pixel sizes follow the current orientation, so width and height swap after a
        // rotation. Unlike the other methods, a null context throws here.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }
}
