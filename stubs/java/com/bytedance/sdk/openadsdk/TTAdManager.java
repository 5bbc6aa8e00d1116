// Stand-in for the CSJ ad manager: makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public void requestPermissionIfNecessary(Context context) {
        // the stand-in needs no permission
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
