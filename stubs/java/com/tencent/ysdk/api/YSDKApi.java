// Stand-in for the Tencent YSDK API: sign-in by installed app, wakeup, user info and an unpaid pay.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.f;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class YSDKApi {
    public static final int PLATFORM_NONE = 0, PLATFORM_QQ = 1, PLATFORM_WX = 2;

    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener windowCloseListener;
    /** The logged-in account (flag 0), or null. */
    private static UserLoginRet loginRecord;
    /** The account of the last wakeup intent, or null. */
    private static WakeupRet lastWakeup;
    private static AntiAddictRet lastAntiAddict;
    private static boolean paidForTest;

    public static void init() {
        // nothing to set up: the stand-in keeps its state in this class
    }

    public static void onCreate(Activity activity) {
        f.m().activity = activity;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void notifyLogin(final UserLoginRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    /** An id stable for this platform on this device. */
    private static String openId(Activity activity, int platform) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + ":" + activity.getPackageName() + ":" + platform;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
    }

    public static void login(int platform) {
        Activity activity = f.m().p();
        String pkg = platform == PLATFORM_QQ ? "com.tencent.mobileqq" : "com.tencent.mm";
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform;
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            ret.flag = 0;
            ret.msg = "success";
            ret.open_id = openId(activity, platform);
            loginRecord = ret;
        } catch (PackageManager.NameNotFoundException e) {
            ret.flag = platform == PLATFORM_QQ ? 1004 : 2000;
            ret.msg = pkg + " is not installed";
        }
        notifyLogin(ret);
    }

    public static void logout() {
        loginRecord = null;
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (loginRecord != null) {
            ret.flag = 0;
            ret.msg = loginRecord.msg;
            ret.platform = loginRecord.platform;
            ret.open_id = loginRecord.open_id;
        } else {
            ret.flag = 3100;
            ret.msg = "not logged in";
            ret.platform = PLATFORM_NONE;
            ret.open_id = "";
        }
        return ret.platform;
    }

    public static void queryUserInfo(int platform) {
        final UserRelationRet ret = new UserRelationRet();
        UserLoginRet login = loginRecord;
        if (login == null) {
            ret.flag = 3100;
            ret.msg = "not logged in";
            ret.platform = platform;
        } else {
            ret.flag = 0;
            ret.msg = "success";
            ret.platform = login.platform;
            PersonInfo person = new PersonInfo();
            person.openId = login.open_id;
            person.userId = login.open_id;
            person.nickName = (login.platform == PLATFORM_QQ ? "QQ_" : "WX_") + login.open_id;
            person.gender = "";
            person.pictureSmall = "";
            person.pictureMiddle = "";
            person.pictureLarge = "";
            person.province = "";
            person.city = "";
            person.country = "";
            ret.persons.add(person);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnRelationNotify(ret);
                }
            }
        });
    }

    public static void handleIntent(Intent intent) {
        String openId = intent == null ? null : intent.getStringExtra("open_id");
        if (openId == null) {
            return;
        }
        final WakeupRet ret = new WakeupRet();
        ret.platform = intent.getIntExtra("platform", PLATFORM_NONE);
        ret.open_id = openId;
        UserLoginRet login = loginRecord;
        if (login == null) {
            ret.flag = 3301;
            ret.msg = "need login";
        } else if (login.platform == ret.platform && openId.equals(login.open_id)) {
            ret.flag = 3302;
            ret.msg = "same account";
        } else {
            ret.flag = 3303;
            ret.msg = "different account";
        }
        lastWakeup = ret;
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnWakeupNotify(ret);
                }
            }
        });
    }

    public static void switchUser(boolean switchToLaunchUser) {
        if (!switchToLaunchUser || lastWakeup == null) {
            return;
        }
        logout();
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.msg = "success";
        ret.platform = lastWakeup.platform;
        ret.open_id = lastWakeup.open_id;
        lastWakeup = null;
        loginRecord = ret;
        notifyLogin(ret);
    }

    /** Only a test may make the stand-in answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void buyGoods(String sku, final PayListener listener) {
        final PayRet ret = new PayRet();
        if (paidForTest) {
            ret.ret = 0;
            ret.flag = 0;
            ret.payState = 0;
            ret.msg = "paid " + sku;
        } else {
            ret.ret = 1;
            ret.flag = 4002;
            ret.payState = 2;
            ret.msg = "unpaid";
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timestamp) {
        lastAntiAddict = ret;
    }

    public static AntiAddictRet lastReportedAntiAddict() {
        return lastAntiAddict;
    }
}
