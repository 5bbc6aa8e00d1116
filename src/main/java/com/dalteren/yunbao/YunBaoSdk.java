/*
 * A process-wide singleton that sets up the ad SDK and the plugin UI for a host app. In the main
 * process, initApplication stores the ids, builds the ad network selection from availableModes and
 * registers lifecycle callbacks. initSetting resolves the user id and loads plugin config.
 * showPlugin or showSuspendButton record the current activity, which the lifecycle callbacks then
 * use to report online state and forward resume and pause. Each entry point that needs
 * pluginController creates it on demand, while destroy releases the controllers and clears the
 * shared ImageDownloadManager and VideoAdManager instances.
 */
package com.dalteren.yunbao;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dalteren.ad.AdManager;
import com.dalteren.yunbao.plugin.OnPluginListener;
import com.dalteren.yunbao.plugin.OnTicketCheckListener;
import com.valdanor.xmads.XmAdsManager;
import com.valdanor.xmads.adbean.XMAvailableMode;
import com.valdanor.xmads.inter.XMGetInfoCallback;

import java.util.List;

public class YunBaoSdk {

    public static final String SDK_VERSION = "1.3.0";

    /**
     * Created on the first getInstance call. destroy does not reset it, so the same object and its
     * stored ids are reused afterwards.
     */
    public static YunBaoSdk _instance;
    public String TAG = YunBaoSdk.class.getSimpleName();
    public String sAdAppId;
    public String sAppId;
    public String sChannelId;
    public String sUserId;
    public boolean bUseApi;

    /**
     * Null enables every ad network; otherwise only the listed names are enabled. Only
     * initApplication reads it, so setAvailableMode must come first to have any effect.
     */
    public String[] availableModes;

    public int showType;
    public PluginController pluginController;

    public static int SHOW_TYPE_BUTTON = 0;
    public static int SHOW_TYPE_PLUGIN = 1;
    public static int SHOW_TYPE_BOTH = 2;
    /**
     * Set only by showPlugin and showSuspendButton. The lifecycle callbacks compare against its
     * class, and destroy passes it to XmAdsManager and ImageDownloadManager.
     */
    public Activity curAct;

    public static YunBaoSdk getInstance() {
        if (_instance == null) {
            _instance = new YunBaoSdk();
            _instance.showType = SHOW_TYPE_BUTTON;
        }
        return _instance;
    }

    public Activity getCurAct() {
        return curAct;
    }

    public String getAdAppId() {
        return sAdAppId;
    }

    public String getAppId() {
        return sAppId;
    }

    public String getChannelId() {
        return sChannelId;
    }

    public String getUserId() {
        return sUserId;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * If no controller exists yet, a fresh one is created and its onBackPressed answer is
     * returned.
     */
    public boolean closeCurPlugin()
    {
        if (pluginController == null) {
            pluginController = new PluginController();
        }
        return pluginController.onBackPressed();
    }

    /**
     * Teardown order: plugin controller, then the ad manager chosen by bUseApi, then the static
     * managers. curAct is cleared last because the calls above still use it.
     */
    public void destroy() {
        YunBaoLog.logVerbose(true, TAG, "destroy YunBaoSDK");
        if (pluginController != null) {
            pluginController.destroy();
            pluginController = null;
        }

        if (bUseApi) {
            AdManager.getInstance().destroy();
        } else {
            if (curAct != null) {
                XmAdsManager.getInstance().onDestroy(curAct);
            }
        }

        ImageDownloadManager.getInstance(curAct).context = null;
        ImageDownloadManager.instance = null;
        // The reference is taken before VideoAdManager.instance is nulled, so the fields and
        // pending message 1000 are cleared on the object that was in use.
        VideoAdManager videoAdManager = VideoAdManager.getInstance();
        videoAdManager.activity = null;
        videoAdManager.listener = null;
        videoAdManager.callback = null;
        videoAdManager.handler.removeMessages(1000);
        videoAdManager.currentAd = null;
        VideoAdManager.instance = null;
        curAct = null;
    }

    public void dismissSuspendButton() {
        YunBaoLog.logVerbose(true, TAG, "dismissSuspendButton");

        if (pluginController != null) {
            pluginController.dismiss();
        }
    }

    public void initActivity(Activity activity) {
        if (!bUseApi) {
            XmAdsManager.getInstance().initActivity(activity, new XMGetInfoCallback() {
                @Override
                public void callResult(int i, String s) {
                    YunBaoLog.logVerbose(true, TAG, "xmSdk : initActivity : " + i + ", " + s);
                }
            });
        }
    }

    /**
     * Finds this process's name by matching its pid in the running process list. If no entry
     * matches, processName stays null and initialization still proceeds.
     */
    public void initApplication(Application application, String appid, String debugAppid, String channelId) {
        //如果是非主进程调用initApplication，直接返回
        String processName = null;
        if (application != null) {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager)application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }
            }
        }

        // A secondary process, for example one named "pkg:remote", returns here before any field
        // is set or callback registered.
        if (processName != null && !processName.equals(application.getPackageName())) {
            //如果不是主进程名
            return;
        }

        YunBaoLog.logVerbose(true, TAG, "initApplication " + " " + appid + " : " + debugAppid + " : " + channelId);
        YunBaoLog.logVerbose(true, TAG, "packageName: " + application.getPackageName());

        sAppId = appid;
        sChannelId = channelId;
        sAdAppId = debugAppid;

        // Forced to false, so the branch below always takes the XmAdsManager path. A
        // setUseApi(true) made earlier is overwritten.
        bUseApi = false;

        if (pluginController == null) {
            pluginController = new PluginController();
        }

        if (bUseApi) {
            AdManager.getInstance().initApplication(application, debugAppid);
        } else {
            XmAdsManager.getInstance().setDebug(false);

            boolean bUseKs = true;
            boolean bUseCsj = true;
            boolean bUseGdt = true;
            boolean bUseFs = true;
            // Example: availableModes {"csj","ks"} starts all four flags false, then the loop sets
            // csj and ks, giving XMAvailableMode(true, true, false, false) in the order ks, csj,
            // gdt, fs. Unknown names are ignored, and an empty array disables all four.
            if (availableModes != null) {
                bUseKs = false;
                bUseCsj = false;
                bUseGdt = false;
                bUseFs = false;

                for(int i = 0; i < availableModes.length; i++) {
                    YunBaoLog.logVerbose(true, TAG, "availableMode " + availableModes[i]);
                    if (availableModes[i].equals("csj")) {
                        bUseCsj = true;
                    } else if (availableModes[i].equals("gdt")) {
                        bUseGdt = true;
                    } else if (availableModes[i].equals("ks")) {
                        bUseKs = true;
                    } else if (availableModes[i].equals("fs")) {
                        bUseFs = true;
                    }
                }
            } else {
                YunBaoLog.logVerbose(true, TAG, "availableModes is null" );
            }

            XMAvailableMode xmAvailableMode = new XMAvailableMode(bUseKs, bUseCsj, bUseGdt, bUseFs);
            XmAdsManager.getInstance().initApplication(application, debugAppid, AppInfo.getDeviceId(application), xmAvailableMode, new XMGetInfoCallback() {
                @Override
                public void callResult(int i, String s) {
                    YunBaoLog.logVerbose(true, TAG, "xmSdk : initApplication : " + i + ", " + s);
                }
            });
        }

        // These callbacks fire for every activity in the app but act only when the activity's
        // class equals curAct's. Nothing happens before showPlugin or showSuspendButton, and any
        // instance of that same class matches. Each initApplication call in the main process
        // registers one more set.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (curAct != null && activity.getClass().equals(curAct.getClass())) {
                    SdkUtils.setOnline(activity, sUserId, 1);
                    if (!bUseApi) {
                        XmAdsManager.getInstance().onResume(activity);
                    }
                    if (pluginController != null) {
                        pluginController.onResume();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (curAct != null && activity.getClass().equals(curAct.getClass())) {
                    SdkUtils.setOnline(activity, sUserId, 0);
                    if (!bUseApi) {
                        XmAdsManager.getInstance().onPause(activity);
                    }
                    if (pluginController != null) {
                        pluginController.onPause();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        SdkUtils.logEvent(application, "init_sdk", null);
    }

    /**
     * A null userId falls back to ScreenUtils.getUserId. Online reports send sUserId, so this
     * should run before them.
     */
    public void initSetting(Context context, String userId) {
        if (userId == null) {
            sUserId = ScreenUtils.getUserId(context);
        } else {
            sUserId = userId;
        }

        if (pluginController == null) {
            pluginController = new PluginController();
        }

        pluginController.loadPluginConfig(context);
    }

    public boolean isUseApi() {
        return bUseApi;
    }

    public void setAvailableMode(String [] modes) {
        availableModes = modes;
    }

    public void setOnPluginListener(OnPluginListener listener) {
        if (pluginController == null) {
            pluginController = new PluginController();
        }

        pluginController.setOnPluginListener(listener);
    }

    public void setOnTicketCheckListener(OnTicketCheckListener lisenter) {
        if (pluginController == null) {
            pluginController = new PluginController();
        }

        pluginController.setOnTicketCheckListener(lisenter);
    }

    public void setUseApi (boolean api) {
        bUseApi = api;
    }

    /**
     * h5Type goes straight to showPluginByType. The user is marked online (1) now, not at the next
     * resume.
     */
    public void showPlugin(Activity activity, int h5Type)
    {
        curAct = activity;

        if (pluginController == null) {
            pluginController = new PluginController();
        }

        pluginController.setActivity(curAct);
        pluginController.showPluginByType(h5Type);
        SdkUtils.setOnline(curAct, sUserId, 1);
    }

    /**
     * x and y go unchanged to the controller. As in showPlugin, the activity becomes curAct and
     * the user is marked online.
     */
    public void showSuspendButton(Activity activity, final int x, final int y) {
        curAct = activity;
        if (pluginController == null) {
            pluginController = new PluginController();
        }

        pluginController.setActivity(curAct);
        pluginController.showSuspendButton(x, y);
        SdkUtils.setOnline(curAct, sUserId, 1);
    }
}
