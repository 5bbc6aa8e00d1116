/*
 * Drives the launcher activity under Robolectric through consent, the login picker, login results,
 * wakeup intents and a login button view, checking static SDK state and the messages queued for
 * the engine. reset() clears that shared static state before every test and is reused by the other
 * test classes. launch() agrees to consent and idles so the picker is showing, and click() finds
 * picker views by their tag_type and idles. engine() reads and then flushes the game-thread queue,
 * so each call returns only what was queued since the previous one.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalteren.yunbao.YunBaoSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.libware.ui.view.b;
import com.umeng.commonsdk.UMConfigure;
import com.valdanor.xmads.XmAdsManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import yunbao.backend.YunBaoBackend;

/** The start, consent, the login picker and result, wakeup, the YSDK login button view. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /** The static state these tests touch; the fresh game-thread queue holds what the engine is told. */
    static void reset() {
        // Each line clears one piece of static state that survives between tests in the same JVM;
        // InitOnGameThread is left for last, so each test gets a fresh game-thread queue after the
        // other state is reset.
        YunBaoBackend.start().clear();
        YunBaoSdk._instance = null;
        HorqueSKUActivity.isLoginged = false;
        HorqueSKUActivity.platform = YSDKApi.PLATFORM_NONE;
        YSDKApi.logout();
        YSDKApi.setPaidForTest(false);
        YSDKApi.reportAntiAddictExecute(null, 0);
        // setLength(0) empties the deep link buffer in place, so any code holding the same buffer
        // sees it emptied too.
        NativeBindings.deepLinkString.setLength(0);
        NativeBindings.userName = null;
        UMConfigure.policyGranted = false;
        NativeBindings.InitOnGameThread();
    }

    static void idle() {
        // Runs the tasks posted to the main looper, so clicks and callbacks have finished before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void install(String pkg) {
        // Registers a bare package with Robolectric's package manager so installed-app checks find
        // it; tests use it to make QQ or WeChat present.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The launcher started with that intent, consent agreed. */
    static ActivityController<HorqueSKUActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume, which shows the consent
        // dialog; the positive button agrees, and idling lets the login picker appear before the
        // controller is returned.
        ActivityController<HorqueSKUActivity> c = Robolectric.buildActivity(HorqueSKUActivity.class, intent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return c;
    }

    /** The view of the login picker carrying that tag_type. */
    static View tagged(View v, String tag) {
        // Depth-first with the parent before its children: the first view whose tag_type tag
        // equals the string wins, and null comes back when none does.
        if (tag.equals(v.getTag(R.id.tag_type))) {
            return v;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the search without
        // a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(Dialog d, String tag) {
        // When no view carries the tag, tagged returns null and performClick throws a
        // NullPointerException, which fails the test at that point.
        tagged(d.getWindow().getDecorView(), tag).performClick();
        idle();
    }

    /** What is queued for the engine's game thread ("Message arg ..."), then flushed as the game thread does. */
    static List<String> engine() throws Exception {
        // The queue is a private static field, read by reflection without removing anything.
        Field queue = HorqueActivity.class.getDeclaredField("gameThreadQueue");
        queue.setAccessible(true);
        List<String> calls = new ArrayList<>();
        for (Object call : (Queue<?>) queue.get(null)) {
            // Each queued object holds its message and arguments in captured fields, and they are
            // joined with spaces; for example, message LoginSuccess with args 1 and an open id
            // gives "LoginSuccess 1 <open id>".
            Field message = call.getClass().getDeclaredField("val$message");
            Field args = call.getClass().getDeclaredField("val$args");
            message.setAccessible(true);
            args.setAccessible(true);
            StringBuilder s = new StringBuilder((String) message.get(call));
            for (Object arg : (Object[]) args.get(call)) {
                s.append(' ').append(arg);
            }
            calls.add(s.toString());
        }
        // Flushing runs the queued calls as the game thread would and must leave the queue empty,
        // so the next engine() call sees only newer messages.
        NativeBindings.FlushMessageHandler();
        assertTrue(((Queue<?>) queue.get(null)).isEmpty());
        return calls;
    }

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void agreeingRunsAfterAgreeProInits() throws Exception {
        // Before the user answers consent, only the analytics configuration is applied: the policy
        // is not granted, there is no YunBao instance, and the ads manager is not yet bound to the
        // application.
        HorqueSKUActivity a = Robolectric.buildActivity(HorqueSKUActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.appKey);
        assertEquals("tencent", UMConfigure.channel);
        assertFalse(UMConfigure.policyGranted);
        assertNull(YunBaoSdk._instance);
        assertNotSame(a.getApplication(), XmAdsManager.getInstance().getContext());

        // Agreeing grants the policy, runs the remaining SDK inits and then shows the login
        // picker.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(UMConfigure.policyGranted);
        assertSame(a.getApplication(), XmAdsManager.getInstance().getContext());
        YunBaoSdk yunBao = YunBaoSdk.getInstance();
        assertEquals(Arrays.asList("YOUR_APP_SECRET", "YOUR_APP_ID", "YOUR_CHANNEL_ID"),
                Arrays.asList(yunBao.sAppId, yunBao.sAdAppId, yunBao.sChannelId));
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSelectDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> log = null;
        // The backend logs init_sdk from a background request, so the main looper is idled and the
        // logs are scanned every 50 ms for up to 10 s; the last matching entry in a scan is kept.
        for (long end = System.currentTimeMillis() + 10_000; log == null && System.currentTimeMillis() < end; ) {
            idle();
            for (Map<String, String> l : YunBaoBackend.start().logs()) {
                log = "init_sdk".equals(l.get("action")) ? l : log;
            }
            Thread.sleep(50);
        }
        assertEquals("YOUR_APP_SECRET", log.get("appId"));

        // Bugly's extra crash message, at 14 o'clock local time: the 24-hour "HH"
        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks a whole-hour offset that makes local time 14 o'clock, since currentTimeMillis
            // / 3_600_000 % 24 is the current UTC hour. At 09 UTC the offset is (14 - 9 + 24) % 24
            // = 5; at 20 UTC it is 18, turned into -6 below, and 20 - 6 = 14.
            int offset = (int) ((14 - System.currentTimeMillis() / 3_600_000 % 24 + 24) % 24);
            // Offsets 13 to 23 are shifted by -24, keeping the zone within -11..+12 hours;
            // SimpleTimeZone takes the raw offset in milliseconds.
            TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3_600_000, "T"));
            String message = new YSDKCallback(a).OnCrashExtMessageNotify();
            // A 12-hour clock would print 02 here, so a match on 14 shows the hour field is
            // 24-hour.
            assertTrue(message, message.matches("new Upload extra crashing message for bugly on "
                    + "\\d{4}-\\d\\d-\\d\\d 14:\\d\\d:\\d\\d"));
        } finally {
            // The default zone is process-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void refusingClosesBeforeAnyInit() {
        HorqueSKUActivity a = Robolectric.buildActivity(HorqueSKUActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertFalse(UMConfigure.policyGranted);
        assertNull(YunBaoSdk._instance);
    }

    @Test
    public void loginChoiceReachesYsdkAndIsSavedCloseCloses() throws Exception {
        // Only QQ is installed, so choosing the QQ option and then the login button goes through
        // the QQ path.
        install("com.tencent.mobileqq");
        HorqueSKUActivity a = launch(null).get();
        Dialog login = ShadowDialog.getLatestDialog();
        click(login, "qqLogin");
        click(login, "login");
        // The chosen login type is stored as 1 for QQ in the HoogameLogin preferences.
        assertEquals(1, a.getSharedPreferences("HoogameLogin", 0).getInt("loginType", -1));
        // only QQ is installed: a WeChat login would have failed
        assertTrue(HorqueSKUActivity.isLoginged);
        assertEquals(YSDKApi.PLATFORM_QQ, HorqueSKUActivity.platform);
        assertFalse(login.isShowing());
        String openId = NativeBindings.userName;
        // The same open id becomes the engine's user name and YunBao's user id; the engine first
        // gets LoginSuccess with that id, then the relation result for platform 1.
        assertEquals(openId, YunBaoSdk.getInstance().sUserId);
        List<String> calls = engine();
        assertEquals("LoginSuccess 1 " + openId, calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("RelationResult flag:0\nmsg:success\nplatform:1\n"));

        // Showing the picker again reuses the same dialog, and its close view dismisses it.
        a.showLoginDialog();
        assertTrue(login.isShowing());
        click(login, "close");
        assertFalse(login.isShowing());
    }

    @Test
    public void wakeupSameKeepsDifferentAsksOthersLogOut() throws Exception {
        install("com.tencent.mm");
        // The launcher intent carries an open id and a platform, as a wakeup from another app
        // does; with nobody logged in yet, the engine is only told to log out.
        Intent other = new Intent().putExtra("open_id", "LAUNCHER").putExtra("platform", YSDKApi.PLATFORM_WX);
        ActivityController<HorqueSKUActivity> c = launch(other);
        // not logged in (3301): logged out
        assertEquals(Collections.singletonList("Logout"), engine());
        // WeChat is installed here, so the login button logs in with WeChat; the engine messages
        // this queues are flushed and dropped.
        click(ShadowDialog.getLatestDialog(), "login");
        String me = NativeBindings.userName;
        engine();

        // A wakeup for the account already logged in changes nothing and queues nothing for the
        // engine.
        c.newIntent(new Intent().putExtra("open_id", me).putExtra("platform", YSDKApi.PLATFORM_WX));
        idle();
        assertEquals(Collections.emptyList(), engine());
        assertTrue(HorqueSKUActivity.isLoginged);

        // A wakeup for a different account asks first; accepting switches to the launcher's
        // account, and the engine gets LoginSuccess with 2 and that id.
        c.newIntent(other);
        idle();
        AlertDialog diff = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("账号不一致", shadowOf(diff).getTitle().toString());
        diff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("LAUNCHER", NativeBindings.userName);
        assertEquals("LoginSuccess 2 LAUNCHER", engine().get(0));
    }

    @Test
    public void loginButtonViewInflatesAndHidesEmptyIcon() throws Exception {
        HorqueSKUActivity a = Robolectric.buildActivity(HorqueSKUActivity.class).setup().get();
        YSDKApi.onCreate(a);
        b view = new b(a);
        ImageView icon = view.findViewById(R.id.com_tencent_ysdk_login_dialog_common_login_icon);
        // The view holds the icon as its first child and a TextView as its second, and the icon
        // starts out visible.
        assertSame(icon, view.getChildAt(0));
        assertTrue(view.getChildAt(1) instanceof TextView);
        assertEquals(View.VISIBLE, icon.getVisibility());
        a.setContentView(view);
        idle();
        Throwable[] thrown = new Throwable[1];
        // The call with an empty string runs on a separate thread, and a throw there is caught by
        // the handler and fails the null check; idling after join lets any posted main-thread work
        // run before the icon's visibility is read.
        Thread caller = new Thread(() -> view.b("")); // any thread, as the class allows
        caller.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        caller.start();
        caller.join();
        idle();
        assertNull(thrown[0]);
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land-xxxhdpi")
    public void loginPickerFitsAWideHighDensityScreen() {
        // The qualifiers give an 800x360 dp landscape screen at xxxhdpi (density 4), which is
        // 3200x1440 px.
        launch(null);
        Dialog login = ShadowDialog.getLatestDialog();
        // 3200x1440 px at density 4: the 306 dip reference height at density 2.75, scaled by 1440/1080
        assertEquals(306 * 2.75f * 1440 / 1080, login.getWindow().getAttributes().height, 1f);
    }
}
