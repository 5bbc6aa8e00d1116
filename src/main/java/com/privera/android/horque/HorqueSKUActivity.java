/*
 * A subclass of the engine host that gates everything on a stored consent flag. onCreate either
 * starts the SDKs at once or shows a non-cancellable dialog, and a refusal there finishes the
 * activity. After consent it registers one YSDKCallback for all YSDK listeners and pay results,
 * starts the YunBao SDK on this activity and opens the QQ or WX login choice. callback also marks
 * that the SDKs were started: while it is null, intents, Purchase messages and DoVendorLogin are
 * ignored. Pay outcomes sent to the engine carry the SKU of the latest Purchase.
 */
package com.privera.android.horque;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalteren.yunbao.YunBaoSdk;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The launcher: the game screen with the Tencent login and pay. It asks for privacy consent
 * before any SDK starts, then logs in through YSDK; YSDKCallback routes the results here.
 * Messages to the engine: "LoginSuccess" (platform, open id), "Logout", "RelationResult" (text),
 * "PaySuccess", "PayCancel", "PayFailed", "PayBusy" (each with the SKU being bought).
 */
public class HorqueSKUActivity extends HorqueActivity {
    /**
     * Privacy consent, kept once agreed; a refusal is not kept, so the next start asks again.
     */
    private static final String PRIVACY_PREFS = "HorquePrivacy";
    private static final String PRIVACY_AGREED = "agreed";

    /**
     * Static, so the values outlive this activity instance. platform starts as PLATFORM_NONE and
     * is updated by letUserLogin.
     */
    public static boolean isLoginged = false;
    public static int platform = YSDKApi.PLATFORM_NONE;

    /**
     * The application whose SDKs were started, so afterAgreePro runs once per process.
     */
    private static Application agreedApplication;

    private YSDKCallback callback;
    private LoginSelectDialog loginDialog;
    private ProgressDialog waitingDialog;
    /**
     * The SKU of the latest Purchase message. A second purchase before the first result overwrites
     * it, so the results report the newer SKU.
     */
    private String purchaseSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a stored true skips the dialog; a missing or false flag shows it.
        if (getSharedPreferences(PRIVACY_PREFS, MODE_PRIVATE).getBoolean(PRIVACY_AGREED, false)) {
            afterAgree();
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        // The dialog cannot be dismissed with back or an outside tap, so one of the two buttons
        // must be chosen.
        new AlertDialog.Builder(this)
                .setTitle("用户协议与隐私政策")
                .setMessage("欢迎来到" + getString(R.string.app_name) + "。请阅读并同意用户协议与隐私政策，我们将据此为您提供登录、支付和游戏服务。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously before the SDKs start, so the consent is on
                        // disk even if the process ends right after.
                        getSharedPreferences(PRIVACY_PREFS, MODE_PRIVATE).edit().putBoolean(PRIVACY_AGREED, true).commit();
                        afterAgree();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeGame();
                    }
                })
                .show();
    }

    private void afterAgree() {
        // Compares against the current Application, so an activity recreated in the same process
        // does not start the SDKs again. A new process has a null static and starts them.
        if (agreedApplication != getApplication()) {
            agreedApplication = getApplication();
            ((HorqueApplication) getApplication()).afterAgreePro();
        }
        // YSDK and YunBao are set up on every creation of this activity, unlike afterAgreePro.
        YSDKApi.onCreate(this);
        YunBaoSdk.getInstance().initActivity(this);

        // One object is the user, crash, anti-addiction and register-window listener, and also the
        // pay listener given to buyGoods.
        callback = new YSDKCallback(this);
        YSDKApi.setUserListener(callback);
        YSDKApi.setBuglyListener(callback);
        YSDKApi.setAntiAddictListener(callback);
        YSDKApi.setAntiRegisterWindowCloseListener(callback);

        // handleIntent runs after the listeners are set, so results from the launch intent reach
        // callback.
        YSDKApi.handleIntent(getIntent());
        showLoginDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Before consent, callback is null and intents are not passed to YSDK; super still records
        // any DeepLink.
        if (callback != null) {
            YSDKApi.handleIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // closeCurPlugin returning true means an open plugin page took the back press; otherwise
        // normal back handling finishes the activity.
        if (!YunBaoSdk.getInstance().closeCurPlugin()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // YunBao is torn down before super, so the engine's OnDestroy in HorqueActivity runs after
        // it.
        YunBaoSdk.getInstance().destroy();
        super.onDestroy();
    }

    /**
     * "Purchase" with args[0] the SKU starts the YSDK pay; the result comes to OnPayNotify.
     */
    @Override
    protected void OnJavaMessage(String message, long requestId, Object[] args) {
        // A Purchase with no args, or one sent before consent, falls to the base handler, which
        // only logs it. String.valueOf turns args[0] into text, so a numeric SKU 42 becomes "42".
        if ("Purchase".equals(message) && callback != null && args != null && args.length > 0) {
            purchaseSku = String.valueOf(args[0]);
            YSDKApi.buyGoods(purchaseSku, callback);
        } else {
            super.OnJavaMessage(message, requestId, args);
        }
    }

    @Override
    public boolean DoVendorLogin() {
        // Returns false before consent, so no login was opened. Otherwise the dialog is posted to
        // the UI thread and true is returned at once.
        if (callback == null) {
            return false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoginDialog();
            }
        });
        return true;
    }

    public void showLoginDialog() {
        // The dialog is built once and reused; a dismissed one is shown again on the next call.
        if (loginDialog == null) {
            loginDialog = new LoginSelectDialog(this, new LoginSelectDialog.LoginDialogCallBack() {
                @Override
                public void OnLogin(LoginSelectDialog dialog, int loginType) {
                    // The progress dialog stays up until stopWaiting. loginType 1 picks QQ and any
                    // other value picks WX.
                    waitingDialog = ProgressDialog.show(HorqueSKUActivity.this, null, "登录中…");
                    YSDKApi.login(loginType == 1 ? YSDKApi.PLATFORM_QQ : YSDKApi.PLATFORM_WX);
                }

                @Override
                public void OnClose(LoginSelectDialog dialog) {
                    dialog.dismiss();
                }
            }, true);
        }
        // The guard avoids showing a dialog that is already visible.
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    public void hideLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    public void stopWaiting() {
        if (waitingDialog != null) {
            // Clearing the field makes a second stopWaiting do nothing.
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * The logged-in account is recorded as NativeBindings.userName.
     */
    public void letUserLogin() {
        UserLoginRet ret = new UserLoginRet();
        // getLoginRecord fills ret and returns the platform, which is kept in the static.
        platform = YSDKApi.getLoginRecord(ret);
        NativeBindings.userName = ret.open_id;
        // The engine hears about the login before the user info query and the YunBao setup.
        PostToEngine("LoginSuccess", ret.platform, ret.open_id);
        YSDKApi.queryUserInfo(ret.platform);
        YunBaoSdk.getInstance().initSetting(this, ret.open_id);
        // The floating button is shown only after initSetting has run with this account.
        YunBaoSdk.getInstance().showSuspendButton(this, 0, 300);
    }

    /**
     * isLoginged is left as it is: YSDKCallback's flag-0 login is the only place that sets it.
     */
    public void letUserLogout() {
        // YSDK logs out first, then the engine is told.
        YSDKApi.logout();
        PostToEngine("Logout");
    }

    public void letUserLogoutAndLogin() {
        letUserLogout();
        // Opens the choice dialog right away, so the user can pick an account again.
        showLoginDialog();
    }

    public void showToastTips(String tips) {
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    public void showDiffLogin() {
        new AlertDialog.Builder(this)
                .setTitle("账号不一致")
                .setMessage("拉起游戏的账号与当前登录的账号不同，是否切换账号？")
                .setCancelable(false)
                .setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YSDKApi.switchUser(true);
                    }
                })
                .setNegativeButton("保持当前账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YSDKApi.switchUser(false);
                    }
                })
                .show();
    }

    public void sendResult(String result) {
        PostToEngine("RelationResult", result);
    }

    public void paySuccess() {
        // Each pay outcome sends purchaseSku, which is null if no Purchase message has arrived.
        PostToEngine("PaySuccess", purchaseSku);
    }

    public void payCancel() {
        PostToEngine("PayCancel", purchaseSku);
    }

    public void payFaild() {
        PostToEngine("PayFailed", purchaseSku);
    }

    public void payBusy() {
        PostToEngine("PayBusy", purchaseSku);
    }

    public void closeGame() {
        // finish ends this activity, which leads to onDestroy, tearing down YunBao and telling the
        // engine.
        finish();
    }
}
