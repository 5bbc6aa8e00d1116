/*
 * An Activity base that hosts a native engine. onCreate sets up a SurfaceView whose size changes
 * go to the engine and fills NativeBindings' static device fields. It then appends any DeepLink
 * extra and passes the assets and itself to NativeBindings. Lifecycle callbacks are forwarded,
 * with the engine told before super on the way down. The static helpers reach the app through the
 * static activity reference, so they need a live instance. After InitOnGameThread, PostToEngine
 * queues calls until the game thread runs FlushMessageHandler; before that it calls the engine
 * directly.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hosts the native engine: a game surface, the lifecycle steps and the device fields that the
 * NativeBindings getters hand back. The engine calls the static members below through NativeBindings.
 */
public class HorqueActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "HorqueActivity";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the same instance, so
     * an older activity's destroy cannot clear a newer one.
     */
    private static HorqueActivity activity;

    /**
     * Work for the engine's game thread, set by InitOnGameThread and run by FlushMessageHandler on
     * that thread. Until it exists, calls into the engine are made directly.
     */
    private static Queue<Runnable> gameThreadQueue;

    public static HorqueActivity GetActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that static helpers such as GetLocalSetting, used in
        // fillDeviceFields, can reach this instance.
        activity = this;

        SurfaceView surfaceView = new SurfaceView(this);
        // Only surfaceChanged reports to the engine. The system also calls it once right after
        // creation with the first size.
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);

        // The device fields and the deep link are filled before OnCreate, so the engine can read
        // them as soon as it starts.
        fillDeviceFields();
        addDeepLink(getIntent());

        NativeBindings.SetAssetManager(getAssets());
        NativeBindings.OnCreate(this);
    }

    private void fillDeviceFields() {
        // appVersion is the integer version code as text, so 12 becomes "12"; appVersionName is
        // the display name.
        NativeBindings.appVersion = String.valueOf(BuildConfig.VERSION_CODE);
        NativeBindings.appVersionName = BuildConfig.VERSION_NAME;
        // Both values come from manifest meta-data and are "" when the key is absent.
        NativeBindings.appKeyCode = GetLocalSetting("UMENG_APPKEY");
        NativeBindings.appChannelCode = GetLocalSetting("UMENG_CHANNEL");
        NativeBindings.androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device id is the same value as the Android id here.
        NativeBindings.deviceId = NativeBindings.androidID;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        NativeBindings.deviceMAC = wifiManager.getConnectionInfo().getMacAddress();
        NativeBindings.deviceSerial = Build.SERIAL;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        NativeBindings.displayWidth = metrics.widthPixels;
        NativeBindings.displayHeight = metrics.heightPixels;
        // xdpi and ydpi are the physical pixels per inch in each direction, not the density
        // bucket.
        NativeBindings.dpiWidth = metrics.xdpi;
        NativeBindings.dpiHeight = metrics.ydpi;

        // The external dirs are null while external storage is unavailable.
        File externalCacheDir = getExternalCacheDir();
        File externalDir = getExternalFilesDir(null);
        NativeBindings.externalCacheDir = externalCacheDir == null ? null : externalCacheDir.getAbsolutePath();
        NativeBindings.externalDir = externalDir == null ? null : externalDir.getAbsolutePath();
        // The internal files dir has no null case like the external ones.
        NativeBindings.internalDir = getFilesDir().getAbsolutePath();
        NativeBindings.language = Locale.getDefault().getLanguage();
    }

    private void addDeepLink(Intent intent) {
        // A missing intent or extra adds nothing. A present one is appended to the shared
        // deepLinkString rather than replacing it.
        String deepLink = intent == null ? null : intent.getStringExtra("DeepLink");
        if (deepLink != null) {
            NativeBindings.deepLinkString.append(deepLink);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including those in a subclass, see the new
        // intent.
        setIntent(intent);
        addDeepLink(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NativeBindings.OnStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeBindings.OnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeBindings.OnResume();
    }

    @Override
    protected void onPause() {
        // On the way down the engine is told before super; on the way up it is told after super.
        NativeBindings.OnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        NativeBindings.OnStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        NativeBindings.OnDestroy();
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // width and height are in pixels. This also fires on rotation or any other resize.
        NativeBindings.OnSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public static String getLocal(String name) {
        // getIdentifier returns 0 when this package has no string of that name. A null activity
        // throws here.
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return id == 0 ? "" : activity.getString(id);
    }

    /**
     * The application meta-data value of that name, or "" when it is absent.
     */
    public static String GetLocalSetting(String name) {
        try {
            // metaData is null when the manifest has no meta-data at all. The exception that
            // follows, like a missing package, is caught and gives "".
            Object value = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A message from the engine (SendJavaMessage), handled on the UI thread by OnJavaMessage.
     */
    public static void SendMessage(final String message, final long requestId, final Object[] args) {
        // The static is read once, so the Runnable keeps the same instance even if activity
        // changes before it runs.
        final HorqueActivity horqueActivity = activity;
        if (horqueActivity == null) {
            Log.w(TAG, "no activity for message " + message);
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so the message may be handled before SendMessage returns.
        horqueActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                horqueActivity.OnJavaMessage(message, requestId, args);
            }
        });
    }

    /**
     * Messages this activity has no job for are logged; HorqueSKUActivity handles "Purchase".
     */
    protected void OnJavaMessage(String message, long requestId, Object[] args) {
        Log.d(TAG, "unhandled message " + message);
    }

    /**
     * Tells the engine a message, on its game thread once InitOnGameThread has run.
     */
    public static void PostToEngine(final String message, final Object... args) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                NativeBindings.SendNativeMessage(message, args);
            }
        };
        // The field is read once, so the check and the add use the same queue even if
        // InitOnGameThread runs between them. Before the queue exists, the call runs on the
        // caller's thread.
        Queue<Runnable> queue = gameThreadQueue;
        if (queue != null) {
            queue.add(call);
        } else {
            call.run();
        }
    }

    /**
     * Called on the engine's game thread: from now on the calls into the engine wait there until
     * it flushes.
     */
    public static void InitOnGameThread() {
        // A second call replaces the queue, and anything not yet flushed is lost.
        gameThreadQueue = new ConcurrentLinkedQueue<Runnable>();
    }

    /**
     * Runs on the calling (game) thread what is queued for it.
     */
    public static void FlushMessageHandler() {
        Queue<Runnable> queue = gameThreadQueue;
        Runnable call;
        // Calls added during the flush also run. A null queue (before init) does nothing.
        // ConcurrentLinkedQueue lets other threads add while this thread polls.
        while (queue != null && (call = queue.poll()) != null) {
            call.run();
        }
    }

    /**
     * Made on its own thread. The response body (the error body for a failed status) goes to
     * HTTPPostData, then HTTPPostComplete reports success (a 2xx status) and the status, 0 when
     * the request could not be made.
     */
    public static void HTTPSendJSONRequest(final long serverRequestID, final String stringUrl, final String requestMethod,
                                           final String urlParam, final byte[] bytesToSend, final String[] headersKeysAndValues) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // status stays 0 if the request fails before a response code is read, so the
                // completion then reports failure with status 0.
                int status = 0;
                try {
                    String url = stringUrl;
                    if (urlParam != null && !urlParam.isEmpty()) {
                        // Adds "?" or "&" as needed: "/p" with "a=1" becomes "/p?a=1", and
                        // "/p?x=2" becomes "/p?x=2&a=1".
                        url += (url.contains("?") ? "&" : "?") + urlParam;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(requestMethod);
                    // Headers arrive as flat key, value pairs. The i + 1 bound skips a trailing
                    // key with no value, so {"A","1","B"} sets only A.
                    for (int i = 0; headersKeysAndValues != null && i + 1 < headersKeysAndValues.length; i += 2) {
                        connection.setRequestProperty(headersKeysAndValues[i], headersKeysAndValues[i + 1]);
                    }
                    // An empty array sends no body, the same as null.
                    if (bytesToSend != null && bytesToSend.length > 0) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(bytesToSend);
                        out.close();
                    }
                    // getResponseCode does not throw for 4xx or 5xx, so those statuses still reach
                    // the body read.
                    status = connection.getResponseCode();
                    // Error statuses are read from getErrorStream, which can be null when there is
                    // no body. The loop and the close both check for null, and an empty array is
                    // sent.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while (in != null && (read = in.read(buffer)) != -1) {
                        body.write(buffer, 0, read);
                    }
                    if (in != null) {
                        in.close();
                    }
                    connection.disconnect();
                    byte[] bytes = body.toByteArray();
                    // HTTPPostComplete always runs after the try, whether it finished or threw;
                    // HTTPPostData is only reached when the try completes.
                    NativeBindings.HTTPPostData(serverRequestID, bytes, bytes.length);
                } catch (Exception e) {
                    Log.e(TAG, "HTTP request " + serverRequestID + " failed", e);
                }
                // Success means a 2xx status: 204 gives true, while 304 or 0 give false.
                NativeBindings.HTTPPostComplete(serverRequestID, status >= 200 && status < 300, status);
            }
        }).start();
    }

    /**
     * Queries ActivityManager afresh on every call; the two getters below each make their own
     * query.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public boolean IsAvailableMemoryLow() {
        // lowMemory is the system's own flag for the device being below its low-memory threshold.
        return getMemoryInfo().lowMemory;
    }

    public long GetAvailableMemory() {
        // availMem is the bytes free on the whole device, not in this process.
        return getMemoryInfo().availMem;
    }

    /**
     * The engine's own (native heap) allocation.
     */
    public long GetAllocatedMemory() {
        // The bytes in use on this process's native heap; Java heap use is not included.
        return Debug.getNativeHeapAllocatedSize();
    }

    public boolean IsTablet() {
        // Masks the size bits of screenLayout. LARGE and XLARGE count as a tablet; NORMAL and
        // SMALL do not.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only a connected active network of type Wi-Fi counts; no active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * No vendor login here; HorqueSKUActivity opens its login.
     */
    public boolean DoVendorLogin() {
        return false;
    }
}
