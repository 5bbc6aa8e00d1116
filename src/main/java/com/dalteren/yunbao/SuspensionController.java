/*
 * Owns one floating button and the list page it opens. show places the button at a stored or given
 * position clamped to the screen, and the view is created only once. A click hides the button and
 * opens a fresh WebViewController over the shared WebModel; page callbacks restore the button on
 * close or back and reset it when an ad is shown. Listeners set here are kept for later pages and
 * pushed to a page that is already open.
 */
package com.dalteren.yunbao;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalteren.yunbao.plugin.OnPluginListener;
import com.dalteren.yunbao.plugin.OnTicketCheckListener;
import com.dalteren.yunbao.plugin.SuspensionView;

import org.json.JSONObject;

/**
 * 悬浮球逻辑控制
 */
public class SuspensionController {

    public SuspensionView suspensionView;  // 当前浮标视图
    public Activity activity;
    public int posX;   //悬浮球位置x
    public int posY;   //悬浮球位置y
    public Drawable[] icons;
    public SuspensionView.AnimType animType;
    public JSONObject animConfig;
    public OnPluginListener pluginListener;  //对外插件回调接口
    public OnTicketCheckListener ticketCheckListener;  // 查券回调接口
    /**
     * PluginController's list model; this class builds pages on it but never destroys it, and
     * PluginController.dismiss does that.
     */
    public WebModel webModel;
    public WebViewController webViewController;    // webView 逻辑类，每次使用都从model 创建
    public int autoHideMillis; //悬空球自动隐藏时间
    public String logTag = "SuspensionController";

    public SuspensionController(Activity activity, WebModel webModel) {
        this.activity = activity;
        this.webModel = webModel;
    }

    /**
     * webView回调
     */
    public WebViewController.PluginCallback webViewListener = new WebViewController.PluginCallback() {
        @Override
        public void onClose() {
            onWebViewClosed();
        }

        @Override
        public void onBack() {
            dismissWebView();
        }

        @Override
        public void onAdShown() {
            resetSuspension();
        }
    };
    /**
     * 悬浮球点击事件
     */
    public final SuspensionView.OnSuspensionViewClickListener clickListener =
            new SuspensionView.OnSuspensionViewClickListener() {
                @Override
                public void onSuspensionClicked() {
                    SuspensionController.this.onSuspensionClicked();
                }
            };

    // 显示浮标视图
    public void show(Drawable[] icons, int posX, int posY, SuspensionView.AnimType animType, JSONObject animConfig) {
        this.icons = icons;
        this.animType = animType;
        this.animConfig = animConfig;
        // The position is read from CacheStore under suspension_x and suspension_y, with the given
        // coordinates passed as the default.
        this.posX = (int) CacheStore.get(activity, "suspension_x", posX);
        this.posY = (int) CacheStore.get(activity, "suspension_y", posY);

        // Keeps the 60dp button on screen. Example: with a right edge of 1080 and 60dp equal to
        // 180px, x is limited to 0..900, so x=1000 becomes 900 and x=-5 becomes 0.
        Rect screenRect = ScreenUtils.getScreenRect(activity);
        if (this.posX < 0) {
            this.posX = 0;
        } else if (this.posX > screenRect.right - (int) SdkUtils.dpToPx(activity, 60)) {
            this.posX = screenRect.right - (int) SdkUtils.dpToPx(activity, 60);
        }
        if (this.posY < 0) {
            this.posY = 0;
        } else if (this.posY > screenRect.bottom - (int) SdkUtils.dpToPx(activity, 60)) {
            this.posY = screenRect.bottom - (int) SdkUtils.dpToPx(activity, 60);
        }

        // The view is built once; later calls move it, but the icons, animType and animConfig
        // passed then are not applied to the existing view.
        if (suspensionView == null) {
            suspensionView = new SuspensionView(activity, this.icons, animType, this.animConfig);
        }
        suspensionView.setOnSuspensionViewClickListener(clickListener);
        suspensionView.showAt(this.posX, this.posY);
        suspensionView.setAutoHideMillis(autoHideMillis);
    }

    /**
     * 打开盒子首页
     */
    public void showWebView() {
        if (webViewController != null) {
            webViewController.destroyWebView();
            webViewController = null;
        }
        if (webViewController == null) {
            webViewController = new WebViewController(activity, webModel, pluginListener);
            webViewController.setCallback(webViewListener);
            webViewController.setOnTicketCheckListener(ticketCheckListener);    //查券回调
        }
        webViewController.bindModel();
    }

    /**
     * 停止工作和释放资源
     */
    public void destroy() {
        YunBaoLog.logVerbose(true, logTag, "destroy SuspensionController");
        if (webViewController != null) {
            webViewController.destroyWebView();
            webViewController = null;
        }
        if (suspensionView != null) {
            suspensionView.setVisibleAndAnim(View.GONE);
            suspensionView.destroy();
            suspensionView = null;
        }
    }

    public void onPause() {
        if (suspensionView != null) {
            suspensionView.onPause();
        }
    }

    public void onResume() {
        if (suspensionView != null) {
            suspensionView.onResume();
        }
    }

    // 关闭webview
    public void dismissWebView() {
        if (suspensionView != null) {
            suspensionView.restore();
        }
        if (webViewController != null) {
            webViewController.destroyWebView();
            webViewController = null;
        }

    }

    public void onWebViewClosed() {
        dismissWebView();
    }

    public void resetSuspension() {
        if (suspensionView != null) {
            suspensionView.reset();
        }
    }

    public void onSuspensionClicked() {
        // 悬浮球点击事件上报
        SdkUtils.logEvent(activity, "click_yunbao", null);
        if (suspensionView != null) {
            //使悬浮球不可见,显示主页面
            suspensionView.setVisibleAndAnim(View.GONE);
        }
        showWebView();
    }

    public void setOnPluginListener(OnPluginListener listener) {
        this.pluginListener = listener;
        if (webViewController != null) {
            webViewController.setOnPluginListener(listener);
        }
    }

    public void setOnTicketCheckListener(OnTicketCheckListener listener) {
        this.ticketCheckListener = listener;
        if (webViewController != null) {
            webViewController.setOnTicketCheckListener(listener);
        }
    }

    public void setSuspensionVisibility(int visibility) {
        if (suspensionView != null) {
            suspensionView.setVisibleAndAnim(visibility);
        }
    }

    /**
     * Returns true only while a page is open, so the activity's back press is consumed; the page
     * handles the back click itself.
     */
    public boolean closeWebView() {
        if (webViewController != null) {
            webViewController.sendBackClick();
            return true;
        }
        return false;
    }

    /**
     * Stored so that a view created later by show gets it too.
     */
    public void setAutoHideMillis(int millis) {
        autoHideMillis = millis;
        if (suspensionView != null) {
            suspensionView.setAutoHideMillis(millis);
        }
    }
}
