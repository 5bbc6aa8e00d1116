/*
 * Shows a preloaded WebModel page as an animated panel over an activity and relays the page's
 * requests to listeners and the video ad system. bindModel takes the model's view and bridge and
 * queues message 1000, and the handler then calls attachWebView to build the overlay, swap in this
 * class's client and start or resume the page. Calls from the page arrive on other threads and
 * move to the UI thread through runOnUiThread. close slides the panel out, then hides it, reopens
 * it or reports back or close through PluginCallback according to its type. The handler's codes
 * are 1000 attach, 1002 remove the touch cover, 1003 video end and ad reward, and 1004 ad shown.
 */
package com.dalteren.yunbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalteren.ad.AdManager;
import com.dalteren.yunbao.plugin.OnPluginListener;
import com.dalteren.yunbao.plugin.OnTicketCheckListener;
import com.dalteren.yunbao.plugin.Reward;
import com.dalteren.yunbao.plugin.YbWebView;
import com.valdanor.xmads.XmAdsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewController {
    public interface PluginCallback {
        void onClose();

        void onBack();

        void onAdShown();
    }

    public boolean active;
    /**
     * Set by showFallback and cleared when any page other than the offline one starts, so
     * onPageFinished knows whether to start the plugin.
     */
    public boolean loadFailed;
    /**
     * The model's load url copied by bindModel. While it is null, onPageFinished skips starting
     * the plugin.
     */
    public String url;
    public RelativeLayout container;
    public RelativeLayout parentLayout;
    public Button frontButton;
    /**
     * Width over height, or negative for a full-screen panel.
     */
    public float aspectRatio;
    /**
     * Panel size in pixels, computed in attachWebView or close type 2. It stays 0 while the panel
     * has only been full-screen.
     */
    public int width;
    public int height;
    public Activity activity;
    public String tag = "WebViewController";
    public boolean isList;
    public int pluginId;
    public String posId;
    /**
     * Epoch seconds when the panel was last shown, and 0 once close has logged the visit.
     */
    public int enterTime;

    public WebModel model;

    public OnPluginListener pluginListener;
    public OnTicketCheckListener ticketListener;
    public PluginCallback callback;
    public Reward reward;

    public YbWebView webView;
    public JsBridge bridge;

    /**
     * Not final, so it is a shared static that any code can change. close compares type against
     * its current value.
     */
    public static int EXIT_TYPE_DEFAULT = 0;
    public static final String FALLBACK_URL = "file:///android_asset/html/index.html";
    /**
     * Replaces the model's client in attachWebView, so the model's delayed removal and error flags
     * stop applying once the page is shown.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Keeps every navigation inside this view instead of handing it to another app.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each load but the offline page's own starts with no failure recorded.
            if (!FALLBACK_URL.equals(url)) {
                loadFailed = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // For non-list pages a finished load calls the page's loadWeb with the plugin id. List
            // pages get nothing here and are resumed in attachWebView instead.
            if (!loadFailed && WebViewController.this.url != null) {
                if (model != null) {
                    model.loaded = true;
                    if (!model.isList) {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("pluginId", model.h5Type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (model.webView != null) {
                            model.webView.loadUrl(SdkUtils.buildJsCall("loadWeb", param));
                        }
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A failed image or script leaves the page itself working.
            if (request.isForMainFrame()) {
                showFallback(view);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            showFallback(view);
        }
    };

    /**
     * What JsBridge casts its callback to: the controller its entries call, and the page's script
     * error, which shows the offline page.
     */
    public class JsCallbackHandler implements JsBridge.JsCallback {
        public final WebViewController controller = WebViewController.this;

        public void onJsError(String params) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        showFallback(webView);
                    }
                }
            });
        }
    }

    /**
     * What VideoAdManager casts its host to: the controller it reports to, and each ad event,
     * which takes the touch cover away.
     */
    public class HostListener implements VideoAdManager.VideoAdHost {
        /**
         * Reached through the ad manager's host reference, which the constructor of each
         * controller replaces.
         */
        public final WebViewController controller = WebViewController.this;

        public void onAdCompleted() {
            // Removes the touch cover after 200 ms, sooner than the one second that playVideo
            // schedules.
            handler.sendEmptyMessageDelayed(1002, 200);
        }
    }

    /**
     * Given to the bridge in attachWebView and detached in destroyWebView, so script errors reach
     * only an attached controller.
     */
    public JsBridge.JsCallback bridgeCallback = new JsCallbackHandler();

    public WebViewController(Activity activity, WebModel model, OnPluginListener listener) {
        this.activity = activity;
        pluginListener = listener;
        active = false;
        this.model = model;
        this.isList = model.isList;
        pluginId = model.h5Type;
        // The panel is full-screen only when both sides are negative. If just one is negative the
        // ratio is still negative, so attachWebView also goes full-screen: w=-1, h=600 gives about
        // -0.0017. A size of 720 by 1280 gives 0.5625.
        if (model.width < 0 && model.height < 0) {
            aspectRatio = -1;
        } else {
            aspectRatio = model.width / model.height;
        }

        // The ad manager is a singleton, so the controller constructed last receives every ad
        // completion.
        VideoAdManager.getInstance().hostCallback = new HostListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean attachWebView() {
        boolean visibleAnimation;
        if (container == null) {
            visibleAnimation = true;
            parentLayout = new RelativeLayout(activity);
            container = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rlp;
            if (aspectRatio < 0) {
                rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.
                        MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                Rect rect = ScreenUtils.getScreenRect(activity);
                if (AppInfo.isPortrait(activity)) {
                    // Portrait fills the screen width: 1080 px at ratio 0.5625 gives a height of
                    // 1920. Landscape fills the height and derives the width.
                    width = rect.right - rect.left;
                    //noinspection SuspiciousNameCombination
                    height = (int) (width / aspectRatio);
                } else {
                    height = rect.bottom - rect.top;
                    width = (int) (height * aspectRatio);
                }
                rlp = new RelativeLayout.LayoutParams(width, height);
                if (AppInfo.isPortrait(activity)) {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
            parentLayout.addView(container, rlp);
            parentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Consumes only touch-downs within width pixels of the left edge; every other
                    // event passes to the activity. With width still 0 the overlay consumes
                    // nothing.
                    return motionEvent.getAction() == MotionEvent.ACTION_DOWN
                            && motionEvent.getX() < width;
                }
            });
            activity.addContentView(parentLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if (webView.getParent() != null) {
                ((RelativeLayout) webView.getParent()).removeView(webView);
            }
            container.addView(webView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            webView.setWebViewClient(webViewClient);
            bridge.setCallback(bridgeCallback);

            // A page that already loaded is resumed (list) or started with loadWeb (other types).
            // A failed one is loaded again from the model's url.
            if (model.loaded) {
                if (model.isList) {
                    if (model.webView != null) {
                        JSONObject param = new JSONObject();
                        model.webView.loadUrl(SdkUtils.buildJsCall("resume", param));
                    }
                } else {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("pluginId", model.h5Type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (model.webView != null) {
                        model.webView.loadUrl(SdkUtils.buildJsCall("loadWeb", param));
                    }
                }
            } else {
                model.webView.loadUrl(model.loadUrl);
            }
            showWithAnimation();
        } else {
            visibleAnimation = false;
            showWithAnimation();
        }
        return visibleAnimation;
    }

    // Shows the bundled offline page when the remote page failed to load.
    public void showFallback(WebView view) {
        // Also clears the model's flag, so a later attach reloads the real page instead of calling
        // into the offline one.
        loadFailed = true;
        if (model != null) {
            model.loaded = false;
        }
        view.loadUrl(FALLBACK_URL);
    }

    public void sendBackClick() {
        JSONObject param = new JSONObject();
        // Needs a bound webView; before bindModel this throws.
        webView.loadUrl(SdkUtils.buildJsCall("onBackClick", param));
    }

    /**
     * Applies a new size, list flag, position id and plugin id from the page, reloads the ad, then
     * closes with type 2. Passing the old plugin id makes the exit events name the plugin being
     * left. A posId that is empty or missing keeps the current one, but a missing pluginId becomes
     * 0.
     */
    public void updateConfig(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int lastPluginId = pluginId;
                    JSONObject config = new JSONObject(data);
                    if (config.optInt("width") < 0 && config.optInt("height") < 0) {
                        aspectRatio = -1;
                    } else {
                        aspectRatio = (float) config.optInt("width") / (float) config.optInt("height");
                    }
                    isList = config.optBoolean("isList");
                    String id = config.optString("posId");
                    if (!SdkUtils.isEmpty(id)) {
                        posId = id;
                    }
                    pluginId = config.optInt("pluginId");
                    VideoAdManager.getInstance().reload(posId);
                    close(2, lastPluginId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as reopen: builds the overlay if it is gone, otherwise only replays the entry
     * animation.
     */
    public void reenter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attachWebView();
            }
        });
    }

    public void closeDefault() {
        close(EXIT_TYPE_DEFAULT, pluginId);
    }

    public void reopen() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                attachWebView();
            }
        });
    }

    /**
     * Does nothing without a container. Otherwise it records the entry time, logs the entry
     * events, notifies the listener and slides the container in from below (portrait) or from the
     * right (landscape). Fill-after keeps it at its end position.
     */
    public final void showWithAnimation() {
        if (container == null) {
            return;
        }
        enterTime = (int) (System.currentTimeMillis() / 1000);
        JSONObject param = new JSONObject();
        try {
            param.put("pluginId", pluginId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkUtils.logEvent(activity, "enter_plugin", param);

        if (isList) {
            SdkUtils.logEvent(activity, "show_list", null);
        }
        if (pluginListener != null) {
            pluginListener.onEnterGame(pluginId);
        }
        container.setVisibility(View.VISIBLE);
        Animation anim;
        if (AppInfo.isPortrait(activity)) {
            anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
        } else {
            anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
        }
        anim.setFillAfter(true);
        anim.setDuration(400);
        container.startAnimation(anim);
    }

    /**
     * The attach is queued on the handler rather than called directly, so it runs after the
     * current call returns, on the thread whose looper created this controller.
     */
    public void bindModel() {
        url = model.loadUrl;
        webView = model.webView;
        bridge = model.bridge;

        handler.sendEmptyMessage(1000);
    }

    public void setOnPluginListener(OnPluginListener listener) {
        pluginListener = listener;
    }

    public void setOnTicketCheckListener(OnTicketCheckListener listener) {
        ticketListener = listener;
    }

    public void playVideo(final String str) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                try {
                    param.put("pluginId", pluginId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SdkUtils.logEvent(activity, "play_video", param);

                // Treats null, blank, "undefined", invalid JSON and an empty object such as "{}"
                // as no reward. In that case the previous reward, if any, is kept for message
                // 1003.
                boolean isEmpty = str == null || "".equals(str.trim())
                        || "undefined".equals(str.trim());
                if (!isEmpty) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(str);
                    } catch (JSONException ex) {
                        YunBaoLog.logError(true, "Utils", str + " is not json str.");
                        ex.printStackTrace();
                        jsonObject = null;
                        isEmpty = true;
                    }

                    if (jsonObject != null) {
                        isEmpty = !jsonObject.keys().hasNext();
                    }
                }
                if (!isEmpty) {
                    reward = new Reward(str);
                }

                VideoAdManager adManager = VideoAdManager.getInstance();
                // Reads the state once after the timeout check. Both branches below use that saved
                // value, even though a shown ad resets the field to UNLOAD.
                adManager.checkTimeout();
                VideoAdManager.AdState state = adManager.state;
                if (state == VideoAdManager.AdState.AD_STATE_LOADED) {
                    YunBaoSdk sdk = YunBaoSdk.getInstance();
                    if (sdk.isUseApi()) {
                        AdManager.getInstance().show(sdk.getCurAct());
                    } else {
                        XmAdsManager.getInstance().setCallback(adManager.playCallback);
                        XmAdsManager.getInstance().showRewardVideoAds("", sdk.getCurAct());
                    }
                    // Marked unloaded right after showing, so a second request cannot show the
                    // same ad again.
                    adManager.state = VideoAdManager.AdState.AD_STATE_UNLOAD;
                } else if (state == VideoAdManager.AdState.AD_STATE_UNLOAD) {
                    YunBaoLog.logWarn(true, adManager.tag, "show state error : " + adManager.state);
                    adManager.reload(adManager.posId);
                } else {
                    YunBaoLog.logWarn(true, adManager.tag, "show state error : " + adManager.state);
                }

                if (state == VideoAdManager.AdState.AD_STATE_LOADED) {
                    if (container != null) {
                        // transparent cover that swallows touches while the ad starts
                        frontButton = new Button(activity);
                        frontButton.setAlpha(0);
                        container.addView(frontButton, new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
                        // Removes the cover after one second unless onAdCompleted or resume
                        // removes it sooner.
                        handler.sendEmptyMessageDelayed(1002, 1000);
                    }
                } else if (state == VideoAdManager.AdState.AD_STATE_UNLOAD) {
                    // A different message is shown for the UNLOAD and LOADING states.
                    showToast("\u5e7f\u544a\u64ad\u653e\u5931\u8d25,\u8bf7\u91cd\u8bd5");
                } else if (state == VideoAdManager.AdState.AD_STATE_LOADING) {
                    showToast("\u5e7f\u544a\u6b63\u5728\u52a0\u8f7d\u4e2d,\u8bf7\u7a0d\u7b49");
                }
            }
        });
    }

    /**
     * Centres the toast on the panel instead of the screen. In portrait the panel sits at the
     * bottom, so a 2340 px screen with a 1920 px panel moves it down by 210 px. In landscape it
     * moves right by half the spare width.
     */
    public final void showToast(String str) {
        Toast adToast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
        Rect rect = ScreenUtils.getScreenRect(activity);
        if (AppInfo.isPortrait(activity)) {
            // A full-screen page (aspectRatio < 0) keeps its size at 0; its centre is the screen's.
            adToast.setGravity(Gravity.CENTER, 0, aspectRatio < 0 ? 0 : (rect.bottom - rect.top - height) / 2);
        } else {
            adToast.setGravity(Gravity.CENTER, aspectRatio < 0 ? 0 : (rect.right - rect.left - width) / 2, 0);
        }
        adToast.show();
    }

    /**
     * Adds the plugin id to the caller's object, which therefore must not be null, and then logs
     * it.
     */
    public final void sendEvent(String event, JSONObject param) {
        try {
            param.put("pluginId", pluginId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkUtils.logEvent(activity, event, param);
    }

    public void checkReceipt(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ticketListener != null) {
                    JSONObject dataCheck;
                    try {
                        dataCheck = new JSONObject(data);
                        // Missing keys give "" or 0; invalid JSON is only printed, and the
                        // listener is not called.
                        ticketListener.checkReceipt(pluginId, dataCheck.optString("order"),
                                dataCheck.optString("id"), dataCheck.optInt("num"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void pause() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (model.loaded) {
                    if (model.webView != null) {
                        JSONObject param = new JSONObject();
                        // Only a page that has loaded receives the stop call.
                        model.webView.loadUrl(SdkUtils.buildJsCall(SdkUtils.FUNC_STOP, param));
                    }
                }
            }
        });
    }

    public void resume() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resuming only removes the touch cover left from an ad.
                handler.sendEmptyMessage(1002);
            }
        });
    }

    public void playAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (model.loaded) {
                    VideoAdManager adManager = VideoAdManager.getInstance();
                    // Uses the ad manager's own position id, not this controller's.
                    adManager.reload(adManager.posId);
                }
            }
        });
    }

    public void onReward(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Forwarded at once, unlike the ad reward, which waits for message 1003.
                Reward reward = new Reward(data);
                if (pluginListener != null) {
                    pluginListener.onGetReward(reward, pluginId);
                }
            }
        });
    }

    public void setCallback(PluginCallback callback) {
        this.callback = callback;
    }

    /**
     * Loads new settings into the same model without changing its url, always as a non-list page.
     * It mirrors them into this controller, reloads the ad, recomputes the ratio and attaches
     * again through bindModel. A null json keeps the old values but still does all of this.
     */
    public void updateData(JSONObject json) {
        model.isList = false;
        if (json != null) {
            model.h5Type = json.optInt("h5Type");
            JSONObject sizeObj = json.optJSONObject("size");
            if (sizeObj != null) {
                model.width = sizeObj.optInt("w");
                model.height = sizeObj.optInt("h");
            }
            model.posId = json.optString("posid");
            model.setting = json.optString("setting");
        } else {
            YunBaoLog.logError(true, "WebModel", "set data error : json data is null");
        }
        pluginId = model.h5Type;
        isList = model.isList;
        posId = model.posId;
        VideoAdManager.getInstance().reload(posId);
        if (model.width < 0 && model.height < 0) {
            aspectRatio = -1;
        } else {
            aspectRatio = model.width / model.height;
        }
        bindModel();
    }

    public void reload() {
        activity.runOnUiThread(new NoOpTask(this));
    }

    public void canAfford(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ticketListener != null) {
                    JSONObject dataJson;
                    try {
                        dataJson = new JSONObject(data);
                        // The listener's answer replaces "num" before the object goes back to the
                        // page's canAfford.
                        dataJson.put("num", ticketListener.canAfford(dataJson.optString("id"),
                                dataJson.optInt("num")));
                        if (webView != null) {
                            webView.loadUrl(SdkUtils.buildJsCall("canAfford", dataJson));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    YunBaoLog.logWarn(true, tag, "onTicketCheckListener is null !!");
                }
            }
        });
    }

    /**
     * Only detaches the view and clears its client; destroying it is left to WebModel. Removing
     * the overlay and setting container to null makes close and showWithAnimation return early,
     * and makes the next attach build everything again.
     */
    public void destroyWebView() {
        YunBaoLog.logVerbose(true, tag, "destroyWebView");
        active = false;
        loadFailed = false;

        if (bridge != null) {
            bridge.setCallback(null);
        }

        if (webView != null) {
            if (container != null) {
                container.removeView(webView);
            }
            webView.stopLoading();
            webView.setWebViewClient(null);
        }
        if (container != null) {
            container.clearAnimation();
            container.setVisibility(View.GONE);
            container = null;
        }
        if (parentLayout != null) {
            parentLayout.setVisibility(View.GONE);
            try {
                ViewGroup parent = (ViewGroup) parentLayout.getParent();
                if (parent != null) {
                    parent.removeView(parentLayout);
                }
            } catch (Exception e) {
                YunBaoLog.logError(true, tag, "remove parentLayout exception");
            }
            parentLayout = null;
        }
        // Drops a pending video-end reward and cover removal so they cannot act on a detached
        // panel.
        handler.removeMessages(1003);
        handler.removeMessages(1002);
    }

    /**
     * Returns early when nothing is shown. A visit that started at second 1000 and ends at 1065
     * logs 65 and resets enterTime to 0. webView must be non-null whenever container is.
     */
    public final void close(final int type, final int id) {
        if (container == null) {
            return;
        }
        if (enterTime > 0) {
            enterTime = (int) (System.currentTimeMillis() / 1000) - enterTime;

            JSONObject param = new JSONObject();
            try {
                param.put("pluginId", id);
                param.put("time", enterTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SdkUtils.logEvent(activity, "active_time", param);
            enterTime = 0;
        }

        JSONObject param = new JSONObject();
        webView.loadUrl(SdkUtils.buildJsCall("close", param));
        Animation anim;
        if (AppInfo.isPortrait(activity)) {
            anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
        } else {
            anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
        }
        anim.setFillAfter(true);
        anim.setDuration(400);
        container.startAnimation(anim);
        // The animation starts on a later frame, so a listener added after startAnimation still
        // receives its end.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (container != null) {
                    container.clearAnimation();
                    container.setVisibility(View.GONE);
                }

                if (pluginListener != null) {
                    pluginListener.onExitGame(id);
                }

                // Type 2 resizes and shows the panel again, EXIT_TYPE_DEFAULT reports back and 1
                // reports close. Any other type only hides the panel.
                if (type == 2) {
                    // reopen with the updated size
                    if (container != null) {
                        RelativeLayout.LayoutParams rlp;
                        if (aspectRatio < 0) {
                            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.
                                    MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            Rect rect = ScreenUtils.getScreenRect(activity);
                            if (AppInfo.isPortrait(activity)) {
                                width = rect.right - rect.left;
                                //noinspection SuspiciousNameCombination
                                height = (int) (width / aspectRatio);
                            } else {
                                height = rect.bottom - rect.top;
                                width = (int) (height * aspectRatio);
                            }
                            rlp = new RelativeLayout.LayoutParams(width, height);
                            if (AppInfo.isPortrait(activity)) {
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            } else {
                                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                        }
                        container.setLayoutParams(rlp);
                        showWithAnimation();
                    }
                } else if (type == WebViewController.EXIT_TYPE_DEFAULT) {
                    if (callback != null) {
                        callback.onBack();
                    }
                } else if (type == 1) {
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            }
        });
    }

    /**
     * Created with the default constructor, so it runs on the looper of the thread that
     * constructed the controller, normally the UI thread.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                attachWebView();
            } else if (msg.what == 1003) {
                if (webView != null) {
                    JSONObject param = new JSONObject();
                    webView.loadUrl(SdkUtils.buildJsCall("playVideoEnd", param));
                }
                // The stored reward is handed over once and cleared, so a second 1003 without a
                // new playVideo does not pay again.
                if (pluginListener != null && reward != null) {
                    pluginListener.onGetAdReward(reward, pluginId);
                    reward = null;
                }
            } else if (msg.what == 1002) {
                if (frontButton != null) {
                    frontButton.setVisibility(View.GONE);
                    if (container != null) {
                        try {
                            container.removeView(frontButton);
                        } catch (Exception e) {
                            YunBaoLog.logError(true, tag, "removeView frontButton exception");
                        }
                    }
                    frontButton = null;
                }
            } else if (msg.what == 1004) {
                if (callback != null) {
                    callback.onAdShown();
                }
            }
        }
    };
}
