/*
 * Receives YSDK callbacks and turns each result into calls on one shared HorqueSKUActivity. Login
 * and wakeup results either mark the user logged in or log them out, usually with a toast. Payment
 * results map to success, cancel, failure or busy handlers, relation results are formatted as text
 * for sendResult, and the crash hooks supply extra text for Bugly. Anti-addiction notices with ret
 * 0 go to executeInstruction, which shows a dialog or web popup and reports it back to YSDK, while
 * mAntiAddictExecuteState keeps at most one instruction on screen. The constructor must run before
 * any callback, because every handler uses the static activity field.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tencent.ysdk.api.YSDKApi;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Callback listeners for YSDK login, wakeup, relation, crash reporting,
 * payment and anti-addiction events.
 */

public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiRegisterWindowCloseListener, AntiAddictListener {

    /**
     * Static, so the most recently constructed YSDKCallback sets the activity that every
     * instance's callbacks act on.
     */
    public static HorqueSKUActivity horqueSKUActivity;

    /**
     * Whether an anti-addiction instruction is currently being shown
     */
    public boolean mAntiAddictExecuteState = false;

    public YSDKCallback(Activity activity) {
        // The cast throws ClassCastException if the Activity passed in is not a HorqueSKUActivity.
        horqueSKUActivity = (HorqueSKUActivity) activity;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // The waiting indicator is stopped before the flag is examined, so it is cleared for every
        // outcome, including unlisted flags.
        horqueSKUActivity.stopWaiting();
        switch (ret.flag) {
            //qq
            case 0:
                // A flag of 0 whose message is "visitor login" is handled as a failure and logs
                // out; only other flag-0 results set isLoginged, hide the dialog and call
                // letUserLogin.
                if ("visitor login".equals(ret.msg)) {
                    horqueSKUActivity.letUserLogout();
                    break;
                }
                HorqueSKUActivity.isLoginged = true;
                horqueSKUActivity.hideLoginDialog();
                horqueSKUActivity.letUserLogin();
                break;
            case 1004:
                horqueSKUActivity.showToastTips("手机未安装手Q，请安装后重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 1005:
                horqueSKUActivity.showToastTips("手机手Q版本太低，请升级后重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 1001:
                horqueSKUActivity.showToastTips("用户取消授权，请重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 1002:
                horqueSKUActivity.showToastTips("QQ登录失败，请重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 1003:
                horqueSKUActivity.showToastTips("QQ登录异常，请重试");
                horqueSKUActivity.letUserLogout();
                break;
            //WeChat
            case 2002:
                horqueSKUActivity.showToastTips("用户取消授权，请重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 2003:
                horqueSKUActivity.showToastTips("用户拒绝了授权，请重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 2004:
                horqueSKUActivity.showToastTips("微信登录失败，请重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 2000:
                horqueSKUActivity.showToastTips("手机未安装微信，请安装后重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 2001:
                horqueSKUActivity.showToastTips("手机微信版本太低，请升级后重试");
                horqueSKUActivity.letUserLogout();
                break;
            //real name
            case 3103:
                // Unlike the other failure branches, 3103 and 3101 hide the login dialog before
                // showing the toast.
                horqueSKUActivity.hideLoginDialog();
                horqueSKUActivity.showToastTips("您的账号没有进行实名认证，请完成实名认证后重试");
                horqueSKUActivity.letUserLogout();
                break;

            // 3100 logs out silently, with no toast.
            case 3100:
                horqueSKUActivity.letUserLogout();
                break;
            case 3105:
                horqueSKUActivity.showToastTips("您已退出登录，请重新登录");
                horqueSKUActivity.letUserLogout();
                break;
            case 3104:
                horqueSKUActivity.showToastTips("免登录校验失败，请重启重试");
                horqueSKUActivity.letUserLogout();
                break;
            case 3101:
                horqueSKUActivity.hideLoginDialog();
                horqueSKUActivity.showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                // 3101 ends in letUserLogoutAndLogin instead of a plain logout, so the activity
                // can start a fresh login.
                horqueSKUActivity.letUserLogoutAndLogin();
                break;

            default:
                // Any flag not listed above also logs out, without a toast.
                horqueSKUActivity.letUserLogout();
                break;
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {
        // The platform is stored before the flag is checked, so it is updated even when the wakeup
        // ends in a logout.
        HorqueSKUActivity.platform = ret.platform;
        // 3302 leaves the login state untouched and 3303 asks the activity to show its
        // different-account prompt. 3301 and every other flag log out, differing only in the log
        // text.
        if (3302 == ret.flag) {
            // nothing to do for this flag
        } else if (ret.flag == 3303) {
            Log.d("qq", "diff account");
            horqueSKUActivity.showDiffLogin();
        } else if (ret.flag == 3301) {
            Log.d("qq", "need login");
            horqueSKUActivity.letUserLogout();
        } else {
            Log.d("qq", "logout");
            horqueSKUActivity.letUserLogout();
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet ret) {
        // Builds plain "key: value" lines, one per line, despite the later variable name jsonStr.
        // Only the first person is included.
        String resultMsg = "flag:" + ret.flag + "\n";
        resultMsg += "msg:" + ret.msg + "\n";
        resultMsg += "platform:" + ret.platform + "\n";
        if ((ret.persons != null) && (ret.persons.size() > 0)) {
            PersonInfo person = ret.persons.firstElement();
            String jsonStr = "nick_name: " + person.nickName + "\n";
            jsonStr += "open_id: " + person.openId + "\n";
            jsonStr += "userId: " + person.userId + "\n";
            jsonStr += "gender: " + person.gender + "\n";
            jsonStr += "picture_small: " + person.pictureSmall + "\n";
            jsonStr += "picture_middle: " + person.pictureMiddle + "\n";
            jsonStr += "picture_large: " + person.pictureLarge + "\n";
            jsonStr += "provice: " + person.province + "\n";
            jsonStr += "city: " + person.city + "\n";
            jsonStr += "country: " + person.country + "\n";
            resultMsg += "UserInfoResponse json: \n" + jsonStr;
        } else {
            // A null or empty persons list appends this marker in place of person details.
            resultMsg += "relationRet.persons is bad";
        }
        Log.d("qq", "OnRelationNotify" + resultMsg);
        // The activity receives exactly the text that was just logged.
        horqueSKUActivity.sendResult(resultMsg);
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        // Returning null supplies no binary extra data for the crash report.
        return null;
    }

    @Override
    public String OnCrashExtMessageNotify() {
        Log.d("qq", String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));

        // A new formatter is built on each call using the default locale, so each crash message
        // carries the time of that call.
        Date curDate = new Date(System.currentTimeMillis());
        // "HH" is the 24-hour field, so 14:05:09 is formatted as "14:05:09".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return "new Upload extra crashing message for bugly on " + formatter.format(curDate);
    }


    /**
     * PayListener
     */
    @Override
    public void OnPayNotify(PayRet ret) {
        Log.d("qq", ret.toString());

        // When ret.ret is 0 the payState decides the handler, and a payState other than 0, 1, 2 or
        // -1 calls none. Otherwise the flag decides: 3100 cancels and logs out, 4001 cancels, and
        // 4002 or any other flag reports failure.
        if (ret.ret == 0) {
            switch (ret.payState) {
                case 0:
                    horqueSKUActivity.paySuccess();
                    break;
                case 1:
                    horqueSKUActivity.payCancel();
                    break;
                case 2:
                    horqueSKUActivity.payFaild();
                    break;
                case -1:
                    horqueSKUActivity.payBusy();
                    break;
            }
        } else {
            switch (ret.flag) {
                case 3100:
                    horqueSKUActivity.payCancel();
                    horqueSKUActivity.letUserLogout();
                    break;
                case 4001:
                    horqueSKUActivity.payCancel();
                    break;
                case 4002:
                    horqueSKUActivity.payFaild();
                    break;

                default:
                    horqueSKUActivity.payFaild();
                    break;
            }
        }
    }

    @Override
    public void onWindowClose() {
        // When the anti-addiction registration window closes, the login dialog is reopened so the
        // user can log in again.
        horqueSKUActivity.showLoginDialog();
        horqueSKUActivity.showToastTips("请重新登录游戏");
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        Log.e("YSDK", ret.toString());
        // Only instructions with ret 0 are shown. This path logs the whole result first, which the
        // time-limit path does not do.
        if (ret.ret != 0) {
            return;
        }
        executeInstruction(ret);
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        // Same filter as onLoginLimitNotify: a nonzero ret drops the notice.
        if (ret.ret != 0) {
            return;
        }
        executeInstruction(ret);
    }

    /**
     * This is the only writer of the flag. It is set to true just before an instruction is shown
     * and set to false only from that instruction's button handler.
     */
    private void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }

    /**
     * Shows the anti-addiction instruction: a plain dialog (type 1),
     * a dialog that may close the game (type 2) or a web popup (type 3).
     *
     * @param ret the anti-addiction instruction
     */
    public void executeInstruction(AntiAddictRet ret) {
        Log.e("YSDK", ret.title + ret.content + ret.msg);
        // Copied into a final local so the click listeners can read it later. In types 2 and 3,
        // modal 1 logs out and closes the game, and any other value just clears the flag.
        final int modal = ret.modal;
        // A type other than 1, 2 or 3 matches no case, so nothing is shown, the flag is unchanged
        // and nothing is reported.
        switch (ret.type) {
            case 2: {
                // While another instruction is on screen, this one is dropped and not reported to
                // YSDK.
                if (mAntiAddictExecuteState) {
                    return;
                }
                changeExecuteState(true);
                String msg = ret.content;
                final AlertDialog.Builder ab = new AlertDialog.Builder(horqueSKUActivity);
                ab.setTitle(ret.title);
                ab.setMessage(msg);
                ab.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (modal == 1) {
                            horqueSKUActivity.letUserLogout();
                            changeExecuteState(false);
                            horqueSKUActivity.closeGame();
                        } else {
                            changeExecuteState(false);
                        }
                    }
                });
                // Not cancelable, so back presses and outside taps cannot close the dialog. The
                // flag is therefore cleared only through the button, which also dismisses the
                // dialog.
                ab.setCancelable(false);
                ab.show();
                // The execution is reported only after the dialog has actually been shown.
                YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                break;
            }
            // Type 1 is informational: its button only clears the flag and never logs out or
            // closes the game, whatever the modal value.
            case 1: {
                if (mAntiAddictExecuteState) {
                    return;
                }
                changeExecuteState(true);
                AlertDialog.Builder ab = new AlertDialog.Builder(horqueSKUActivity);
                ab.setTitle(ret.title);
                ab.setMessage(ret.content);
                ab.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeExecuteState(false);
                    }
                });
                ab.setCancelable(false);
                ab.show();
                YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                break;
            }
            case 3:
                // Same single-instruction guard as the dialog cases, written as an enclosing if. A
                // blocked instruction is silently skipped and not reported.
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    View view = View.inflate(horqueSKUActivity, R.layout.pop_window_web_layout, null);
                    WebView webview = view.findViewById(R.id.pop_window_webview);
                    Button close = view.findViewById(R.id.pop_window_close);

                    webview.getSettings().setJavaScriptEnabled(true);
                    // Setting a plain WebViewClient keeps link navigation inside this WebView
                    // rather than handing it to an external browser.
                    webview.setWebViewClient(new WebViewClient());
                    webview.loadUrl(ret.url);

                    // The popup has a fixed size of 1000 by 1000 pixels, regardless of screen
                    // size.
                    final PopupWindow popupWindow = new PopupWindow(view, 1000, 1000);

                    popupWindow.setTouchable(true);
                    // Outside touches do not dismiss the popup, so it closes only through the
                    // close button, which is also what clears the flag.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                horqueSKUActivity.letUserLogout();
                                changeExecuteState(false);
                                horqueSKUActivity.closeGame();
                            } else {
                                // 关闭弹窗
                                popupWindow.dismiss();
                                changeExecuteState(false);
                            }
                        }
                    });
                    // 打开弹窗

                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                    // Reported after showAtLocation, so YSDK hears only about popups that were
                    // displayed.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;


        }

    }

}
