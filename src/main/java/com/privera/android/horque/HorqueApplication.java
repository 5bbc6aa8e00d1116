package com.privera.android.horque;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

public class HorqueApplication extends BaseApplication {

    static {
        // Runs once when the class loads; if a library is missing, UnsatisfiedLinkError stops the
        // app from starting.
        System.loadLibrary("fmodex");
        System.loadLibrary("fmodevent");
        System.loadLibrary("horque");
    }

    /**
     * Hides BaseApplication.INDSTANCE; onCreate sets both fields to this same object.
     */
    public static HorqueApplication INDSTANCE;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate loads classes from secondary dex
        // files.
        MultiDex.install(this);
    }
    public static final String UPDATE_STATUS_ACTION = "com.privera.android.horque.action.UPDATE_STATUS";

    @Override
    public void onCreate() {
        super.onCreate();
        INDSTANCE = this;

        UMConfigure.setLogEnabled(false);

        // Only pre-initialization here; the consent result is submitted in afterAgreePro.
        UMConfigure.preInit(getApplicationContext(),getUMENG_APPKEY(this), getUMENG_CHANNEL(this));
    }

    /**
     * Only the main process, whose name is the package name, initializes; other processes and a
     * null name return early.
     */
    @Override
    public void afterAgreePro() {
        // 获取当前进程名
        if (!getPackageName().equals(getProcessName(this, android.os.Process.myPid())))
            return;
        super.afterAgreePro();

        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Returns null when the system gives no process list or no entry matches pid.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
      /**
       * Reads a string from the application meta-data; returns "" when the key is absent or on any
       * exception, including a null meta-data bundle.
       */
      public static String getUMENG_APPKEY(Context ctx) {
        String value = "";
        try {
            String pkgName =ctx.getPackageName();
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            String temp = info.metaData.getString("UMENG_APPKEY");
            if(temp!=null){
                value=temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
      }
    /**
     * Same as getUMENG_APPKEY for the key "UMENG_CHANNEL".
     */
    public static String getUMENG_CHANNEL(Context ctx) {
        String value = "";
        try {
            String pkgName =ctx.getPackageName();
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            String temp = info.metaData.getString("UMENG_CHANNEL");
            if(temp!=null){
                value=temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


}
