// Stand-in for the YSDK shell logger.
package com.tencent.ysdk.shell;

import android.util.Log;

public class r8 {
    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}
