/*
 * Helpers for talking to the server and to the web pages. buildBaseParams assembles the common
 * request fields, embedding buildDeviceInfo's JSON as a string, and setOnline and logEvent add
 * their own fields on top before posting through HttpUtil. buildJsCall wraps a function name and
 * its parameters into a javascript: URL that calls the page's commonFunction. dpToPx and isEmpty
 * are small conversions and checks.
 */
package com.dalteren.yunbao;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

    /**
     * The page function told to stop when its page pauses.
     */
    public static final String FUNC_STOP = "stop";

    /**
     * applyDimension multiplies by the display density: at density 2.0, 10 dp gives 20.0 px.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * In org.json a null value removes the key, so any getter returning null leaves that field
     * out, while a null model or release is sent as unknown.
     */
    public static String buildDeviceInfo(Context context) {
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        JSONObject deviceInfo = new JSONObject();
        try {

            deviceInfo.put("appId", sdk.getAppId());
            deviceInfo.put("userId", sdk.getUserId());
            deviceInfo.put("channel", sdk.getChannelId());
            deviceInfo.put("ybAdId", sdk.getAdAppId());
            deviceInfo.put("android_wifi_mac", ScreenUtils.getWifiMac(context));
            deviceInfo.put("android_id", ScreenUtils.getAndroidId(context));
            deviceInfo.put("android_model", android.os.Build.MODEL == null ? "unknown" : android.os.Build.MODEL);
            deviceInfo.put("android_version", android.os.Build.VERSION.RELEASE == null ? "unknown" : android.os.Build.VERSION.RELEASE);
            deviceInfo.put("uid", ScreenUtils.getDeviceId(context));
            deviceInfo.put("app_version", AppInfo.getAppVersion(context));
            deviceInfo.put("package_name", AppInfo.getPackageName(context));
            deviceInfo.put("app_name", AppInfo.getAppName(context));
            deviceInfo.put("sdk_version", YunBaoSdk.SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceInfo.toString();
    }

    public static boolean isEmpty(String str) {
        // Whitespace counts as empty: null, an empty string and spaces only all return true.
        return str == null || "".equals(str.trim());
    }


    /**
     * Sends the base fields plus online and the current time in epoch milliseconds; a null userId
     * logs a warning and sends nothing. The server's answer goes to OnlineCallback.
     */
    public static void setOnline(final Activity activity, String userId, int online) {
        if (userId == null) {
            YunBaoLog.logWarn(true, "Utils", "setOnline userId is null...");
            return;
        }

        JSONObject data = buildBaseParams(activity);

        try {
            data.put("online", online);
            data.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.post("http://sdk.example/plugin/online", data, new OnlineCallback());
    }


    /**
     * 构建JS函数调用内容
     *
     * @param functionName JS函数名
     * @param params       参数
     * @return 构建好的JS
     */
    public static String buildJsCall(String functionName, JSONObject params) {
        // The JSON is placed inside a single-quoted JS string, so its backslashes and single
        // quotes are escaped for that literal and the page receives the JSON text unchanged.
        JSONObject function = new JSONObject();
        try {
            function.put("functionName", functionName);
            function.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, functionName stop with null params gives
        // javascript:commonFunction('{"functionName":"stop"}'); because a null value is not
        // stored.
        final StringBuilder js = new StringBuilder();
        js.append("javascript:commonFunction('");
        js.append(function.toString().replace("\\", "\\\\").replace("'", "\\'"));
        js.append("');");
        return js.toString();
    }

    /**
     * 请求服务器api任务
     *
     * @param eventId     上报的action
     * @param postDataObj 请求服务器post数据
     */
    public static void logEvent(Context context, String eventId, JSONObject postDataObj) {
        JSONObject postData = buildBaseParams(context);

        try {
            postData.put("action", eventId);
            // Caller keys are copied after action and the base fields, so a key with the same
            // name, action included, replaces the earlier value.
            if (postDataObj != null) {
                Iterator<String> iterator = postDataObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    postData.put(key, postDataObj.opt(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response and any failure are ignored, so a failed log is silently lost.
        HttpUtil.post("http://sdk.example/Log/logdata", postData, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFailure(Exception err) {
            }
        });
    }

    /**
     * Every request starts from these fields. A null context is logged and reported as unknown OS
     * type, but it is still passed to the helpers below.
     */
    public static JSONObject buildBaseParams(Context context) {
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        JSONObject baseParams = new JSONObject();

        try {
            baseParams.put("appId", sdk.getAppId());
            baseParams.put("channel", sdk.getChannelId());
            // The size bits of screenLayout are compared numerically, so both SIZE_LARGE and
            // SIZE_XLARGE count as pad.
            int osType;
            if (context == null) {
                YunBaoLog.logError(true, "DeviceUtil", "getOsType context is null");
                osType = ScreenUtils.OsType.intValue(ScreenUtils.OsType.OS_TYPE_UNKNOWN);
            } else {
                // 屏幕尺寸为large及以上时视为平板
                osType = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                        ? ScreenUtils.OsType.intValue(ScreenUtils.OsType.OS_TYPE_ANDROID_PAD) : ScreenUtils.OsType.intValue(ScreenUtils.OsType.OS_TYPE_ANDROID);
            }
            baseParams.put("osType", osType);
            baseParams.put("sdk_version", YunBaoSdk.SDK_VERSION);
            baseParams.put("deviceId", ScreenUtils.getDeviceId(context));
            baseParams.put("app_version", AppInfo.getAppVersion(context));
            baseParams.put("package_name", AppInfo.getPackageName(context));
            // Nested as a JSON string, so the server receives the device fields as text inside
            // this object.
            baseParams.put("deviceInfo", SdkUtils.buildDeviceInfo(context));
            baseParams.put("ybAdId", sdk.getAdAppId());
            baseParams.put("userId", sdk.getUserId());
            baseParams.put("vertical", AppInfo.vertical);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return baseParams;
    }
}
