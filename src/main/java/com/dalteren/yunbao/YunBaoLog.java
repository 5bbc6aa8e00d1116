/*
 * Writes logcat messages at verbose, warn and error level under one fixed tag, with the caller's
 * tag in brackets before the text; a false isDebug drops the message.
 */
package com.dalteren.yunbao;

import android.util.Log;

public class YunBaoLog {

    public static void logVerbose(boolean isDebug, String tag, String log) {
        if (isDebug) {
            Log.v("[YunBaoSdk_1.3.0]", "[" + tag + "] : " + log);
        }
    }

    public static void logWarn(boolean isDebug, String tag, String log) {
        if (isDebug) {
            Log.w("[YunBaoSdk_1.3.0]", "[" + tag + "] : " + log);
        }
    }

    public static void logError(boolean isDebug, String tag, String log) {
        if (isDebug) {
            Log.e("[YunBaoSdk_1.3.0]", "[" + tag + "] : " + log);
        }

    }
}
