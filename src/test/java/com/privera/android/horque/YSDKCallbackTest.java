/*
 * Feeds login results, purchase messages and anti-addiction notices through YSDKCallback and
 * NativeBindings after a consented launch. It checks the toasts, dialogs, popups and engine
 * messages that result. Each test starts from GameStartTest.reset() and uses its launch, click and
 * engine helpers. Because engine() both reads and flushes the game-thread queue, each assertion
 * sees only the messages sent since the previous one.
 */
package com.privera.android.horque;

import static com.privera.android.horque.GameStartTest.click;
import static com.privera.android.horque.GameStartTest.engine;
import static com.privera.android.horque.GameStartTest.idle;
import static com.privera.android.horque.GameStartTest.launch;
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
import android.webkit.WebView;
import android.widget.PopupWindow;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login result flags, pay (through SendJavaMessage) and anti-addiction. */
@RunWith(RobolectricTestRunner.class)
public class YSDKCallbackTest {
    /**
     * The engine messages that a failed or rejected login produces: a single Logout.
     */
    private static final List<String> LOGOUT = Collections.singletonList("Logout");

    @Before
    public void setUp() {
        GameStartTest.reset();
    }

    @After
    public void tearDown() {
        // The paid flag is static, so it is cleared even when a test fails after setting it.
        YSDKApi.setPaidForTest(false);
    }

    private static UserLoginRet login(int flag, String msg) {
        // Only flag and msg are set; every other field of the result keeps its default.
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        ret.msg = msg;
        return ret;
    }

    private static AntiAddictRet anti(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = modal;
        // Title and content follow the type, so type 1 gives "t1" and "c1" and the dialog message
        // shows which notice is on screen.
        ret.title = "t" + type;
        ret.content = "c" + type;
        ret.url = "https://plugin-host.example/limit";
        return ret;
    }

    @Test
    public void loginFailureRealNameAndVisitorLogOut() throws Exception {
        HorqueSKUActivity a = launch(null).get();
        Dialog login = ShadowDialog.getLatestDialog();
        // WeChat (preselected) is not installed: flag 2000
        click(login, "login");
        assertEquals("手机未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(LOGOUT, engine());
        assertTrue(login.isShowing());

        YSDKCallback callback = new YSDKCallback(a);
        // The picker is dismissed first, so the next check shows that flag 3101 brings it back.
        login.dismiss();
        callback.OnLoginNotify(login(3101, ""));
        assertEquals("您的账号没有进行实名认证，请实名认证后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(LOGOUT, engine());
        assertTrue(login.isShowing());

        // Flag 0 with the msg "visitor login" still counts as not logged in: there is no user name
        // and the engine gets a Logout.
        callback.OnLoginNotify(login(0, "visitor login"));
        assertFalse(HorqueSKUActivity.isLoginged);
        assertNull(NativeBindings.userName);
        assertEquals(LOGOUT, engine());
    }

    @Test
    public void purchaseUnpaidThenPaid() throws Exception {
        launch(null);
        // A Purchase message with a product id starts a purchase; while the paid flag is false the
        // engine gets PayFailed with that id, and after the flag is set it gets PaySuccess.
        NativeBindings.SendJavaMessage("Purchase", new Object[] {"gem_60"});
        idle();
        assertEquals(Collections.singletonList("PayFailed gem_60"), engine());

        YSDKApi.setPaidForTest(true);
        NativeBindings.SendJavaMessage("Purchase", new Object[] {"gem_60"});
        idle();
        assertEquals(Collections.singletonList("PaySuccess gem_60"), engine());
    }

    @Test
    public void antiAddictionTypesAndBusyFlag() throws Exception {
        HorqueSKUActivity a = launch(null).get();
        YSDKCallback callback = new YSDKCallback(a);
        AntiAddictRet plain = anti(1, 0);
        // Type 1 shows an alert whose message is the notice content, and the notice is reported.
        callback.onLoginLimitNotify(plain);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("c1", shadowOf(dialog).getMessage().toString());
        assertSame(plain, YSDKApi.lastReportedAntiAddict());
        // busy: dropped, not reported
        callback.onTimeLimitNotify(anti(2, 1));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertSame(plain, YSDKApi.lastReportedAntiAddict());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        AntiAddictRet notModal = anti(2, 0);
        // The OK button on a non-modal notice closes the alert without finishing the activity.
        callback.onTimeLimitNotify(notModal);
        assertSame(notModal, YSDKApi.lastReportedAntiAddict());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(a.isFinishing());

        AntiAddictRet web = anti(3, 0);
        // Type 3 opens a popup with a WebView that loads the notice URL, and the popup's close
        // view dismisses it.
        callback.onTimeLimitNotify(web);
        assertSame(web, YSDKApi.lastReportedAntiAddict());
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView page = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals("https://plugin-host.example/limit", shadowOf(page).getLastLoadedUrl());
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());

        AntiAddictRet modal = anti(2, 1);
        // The OK button on a modal notice finishes the activity and tells the engine to log out.
        callback.onTimeLimitNotify(modal);
        assertSame(modal, YSDKApi.lastReportedAntiAddict());
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(LOGOUT, engine());
    }
}
