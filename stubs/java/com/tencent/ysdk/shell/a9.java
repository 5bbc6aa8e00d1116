// Stand-in for the YSDK shell resource lookup: ids by name in the current activity's package.
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.f;

public class a9 {
    private static int id(String name, String type) {
        Activity activity = f.m().p();
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public static int b(String name) {
        return id(name, "drawable");
    }

    public static int c(String name) {
        return id(name, "id");
    }

    public static int d(String name) {
        return id(name, "layout");
    }
}
