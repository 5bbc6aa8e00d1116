/*
 * One static logging helper; nothing is sent anywhere. A null context still logs, with the package
 * shown as null.
 */
package com.valdanor.xmads.utils;

import android.content.Context;
import android.util.Log;

public class Util {

    /**
     * Reports an ad event. No server is named for it, so the report goes to the log.
     */
    public static void postSomething(String xmId, String type, String mode, String flag, Context context) {
        Log.i("xmads", "post " + type + ": xmid=" + xmId + ", mode=" + mode + ", flag=" + flag
                + ", package=" + (context == null ? null : context.getPackageName()));
    }
}
