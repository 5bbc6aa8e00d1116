// Stand-in for the YSDK shell framework: holds the current activity.
package com.tencent.ysdk.shell.framework;

import android.app.Activity;

public class f {
    private static final f INSTANCE = new f();

    public Activity activity;

    public static f m() {
        return INSTANCE;
    }

    public Activity p() {
        return activity;
    }
}
