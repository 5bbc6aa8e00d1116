/*
 * Coordinates the floating button and the full plugin page from one server configuration. A show
 * request records its goal in loadState; if the web views are not loaded yet, it fetches the
 * config over HTTP, and the success callback posts a parse message to handler. handler then
 * preloads the list model, the plugin model or both, depending on the SDK show type, and replays
 * the recorded goal. Showing the button builds image names and URLs from the config's animIcon
 * section and downloads them on a ResourceLoadThread; the icons come back to handler, which
 * creates and shows a SuspensionController. The loading flag blocks overlapping fetches, and
 * dismissed makes late responses and late icon messages create nothing.
 */
package com.dalteren.yunbao;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalteren.yunbao.plugin.OnPluginListener;
import com.dalteren.yunbao.plugin.OnTicketCheckListener;
import com.dalteren.yunbao.plugin.SuspensionView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件逻辑处理类
 */
public class PluginController {

    /**
     * Must be set before any show request: it is passed to loadPluginConfig, which casts it to
     * Activity, and it is given to both page controllers.
     */
    public Activity activity;
    public WebViewController webViewController;    // webView 逻辑类，每次使用都从model 创建
    public SuspensionController suspensionController;  // 悬浮球管理类
    public int pluginType;     //插件id
    public JSONObject config;  //服务器配置
    /**
     * Survives dismiss; only destroy, preloadWebView or a type change in showPlugin release and
     * replace it.
     */
    public WebModel pluginWebModel;     // 打开插件的webModel
    /**
     * Stays null when the show type is plugin-only, or after dismiss; handler then logs instead of
     * showing a button.
     */
    public WebModel listWebModel;  // 悬浮球，盒子列表所需要的webModel
    /**
     * Set once the preloads for the current show type succeed, so later show requests skip the
     * network; dismiss and every failed preload clear it, which makes the next request fetch
     * again.
     */
    public boolean webViewLoaded;// webView是否已经加载完成
    /**
     * Created with the no-argument Handler constructor, so it runs on the thread whose Looper was
     * current when this controller was built; it receives both the icon results and the
     * config-parse signal.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ResourceLoadThread.WHAT_HANDLE_ICONS: //悬浮球资源下载完成
                    if (listWebModel != null) {
                        // An existing controller is reused, so a repeated icon message re-shows
                        // the same button, and dismissed stops a download that finishes after
                        // dismiss from creating a new one.
                        if (suspensionController == null && !dismissed) {
                            suspensionController = new SuspensionController(activity, listWebModel);
                        }
                        // Listeners and the auto-hide time are pushed before show every time,
                        // because the controller may have just been created.
                        if (suspensionController != null) {
                            suspensionController.setOnTicketCheckListener(ticketCheckListener);
                            suspensionController.setAutoHideMillis(autoHideMillis);
                            suspensionController.setOnPluginListener(pluginListener);
                            suspensionController.show((Drawable[]) msg.obj, posX, posY, animType, animIconConfig);
                        }
                    } else {
                        YunBaoLog.logError(true, logTag, "不支持浮标显示,请通过setShowType方法设置");
                    }
                    setLoading(false);
                    break;
                case PluginController.MSG_WHAT_PARSE_CONFIG:  //解析服务器配置
                    // optInt yields 0 when maxRetryTimes is missing.
                    VideoAdManager.getInstance().maxRetryTimes = config.optInt("maxRetryTimes");
                    if (!webViewLoaded) {
                        // The button needs only the list model, the plugin page needs only the
                        // plugin model, and any other show type needs both; with ||, a failed list
                        // preload skips the plugin preload.
                        if (YunBaoSdk.getInstance().getShowType() == YunBaoSdk.SHOW_TYPE_BUTTON) {
                            if (!preloadYunBaoListWebView()) {
                                YunBaoLog.logError(true, logTag, "preloadYunBaoListWebView error");
                                setLoading(false);
                                webViewLoaded = false;
                                return;
                            }
                            webViewLoaded = true;
                        } else if (YunBaoSdk.getInstance().getShowType() == YunBaoSdk.SHOW_TYPE_PLUGIN) {
                            if (!preloadWebView()) {
                                YunBaoLog.logError(true, logTag, "preloadWebView error");
                                setLoading(false);
                                webViewLoaded = false;
                                return;
                            }
                            webViewLoaded = true;
                        } else {
                            if (!preloadYunBaoListWebView() || !preloadWebView()) {
                                YunBaoLog.logError(true, logTag, "preloadYunBaoListWebView or preloadWebView error");
                                setLoading(false);
                                webViewLoaded = false;
                                return;
                            }
                            webViewLoaded = true;
                        }
                    }
                    // Replays the request that showSuspendButton or showPluginByType recorded
                    // before the fetch started. For the button, loading is cleared later by the
                    // icon message, not here; a plugin that could not be shown clears it too.
                    if (loadState == LoadState.LOAD_STATE_SHOW_BTN) {
                        loadAnimIcon();
                    } else if (loadState == LoadState.LOAD_STATE_SHOW_WEBVIEW) {
                        showPlugin();
                        setLoading(false);
                    } else if (loadState == LoadState.LOAD_STATE_NOTHING) {
                        setLoading(false);
                    }
                    break;
            }
        }
    };
    /**
     * 监听WebViewController
     */
    public WebViewController.PluginCallback webViewListener = new WebViewController.PluginCallback() {
        @Override
        public void onClose() {
            resetWebViewController();
        }

        @Override
        public void onBack() {
            resetWebViewController();
        }

        @Override
        public void onAdShown() {
        }
    };
    /**
     * Shares handler with ResourceLoadThread.WHAT_HANDLE_ICONS (1000), so the two codes must
     * differ.
     */
    private static final int MSG_WHAT_PARSE_CONFIG = 1001;
    /**
     * Stays null until the first loadPluginConfig; the preloads and the icon download read it.
     */
    public Context context;
    //view
    public RelativeLayout container;   //mwebView的父布局
    public OnPluginListener pluginListener;  //对外插件回调接口
    public OnTicketCheckListener ticketCheckListener;  // 查券回调接口
    public int posX;   //悬浮球位置x
    public int posY;   //悬浮球位置y
    public int autoHideMillis; //悬空球自动隐藏时间
    public JSONObject animIconConfig;
    public SuspensionView.AnimType animType;
    public String logTag = "PluginController";
    /**
     * Set by dismiss and cleared by each show request.
     */
    public boolean dismissed;    //是否已经被摧毁
    /**
     * Stays true from the start of a fetch until the parse or icon step finishes; while it is set,
     * show requests only record their goal.
     */
    public boolean loading; //是否正在获取配置文件和加载资源，防止多次重复加载
    /**
     * The goal to replay once the config is parsed; loadAnimIcon and showPlugin reset it to
     * NOTHING so it is not replayed twice.
     */
    public LoadState loadState = LoadState.LOAD_STATE_NOTHING;

    public PluginController() {
        dismissed = false;
        loading = false;
        webViewLoaded = false;
        loadState = LoadState.LOAD_STATE_NOTHING;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 加载悬浮球动画图片
     */
    public final void loadAnimIcon() {
        loadState = LoadState.LOAD_STATE_NOTHING;
        try {
            // If animIcon is absent, getJSONObject throws; animIconConfig then keeps the value it
            // held before, which is null on the first call.
            animIconConfig = config.getJSONObject("animIcon");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Default look uses the icon and the light image, in that order. Absent keys give empty
        // URLs. An animIcon of another type, or without the images its type names, gets it too.
        SuspensionView.AnimType type = animIconConfig == null
                ? SuspensionView.AnimType.ANIM_TYPE_LIGHT_ANIM
                : SuspensionView.AnimType.valueOf(animIconConfig.optInt("type"));
        // When animIconConfig is null, type is LIGHT and the first test short-circuits, so the
        // later calls never run on null.
        if (type == SuspensionView.AnimType.ANIM_TYPE_LIGHT_ANIM
                || animIconConfig.optJSONArray("imgList") == null
                || (type == SuspensionView.AnimType.ANIM_TYPE_PACKAGE_ANIM
                        && animIconConfig.optJSONObject("image") == null)) {
            animType = SuspensionView.AnimType.ANIM_TYPE_LIGHT_ANIM;
            loadAnimImages(
                    new String[]{
                            "suspension_icon",
                            "suspension_light"},
                    new String[]{
                            config.optString("sdkIcon"),
                            config.optString("sdkBg")});
        } else {
            animType = type;
            // Only the package and frame types reach here.
            if (type == SuspensionView.AnimType.ANIM_TYPE_PACKAGE_ANIM) {
                JSONObject imageObject = animIconConfig.optJSONObject("image");
                JSONArray imgList = animIconConfig.optJSONArray("imgList");
                if (imgList != null) {
                    // Example: an imgList of 3 gives arrays of 5, with pic1 and pic2 at indexes 0
                    // and 1 and suspension_anim_2_imgList_0..2 at indexes 2 to 4; the guard above
                    // ensures imageObject is not null here.
                    String[] names = new String[imgList.length() + 2];
                    String[] urls = new String[imgList.length() + 2];
                    urls[0] = imageObject.optString("pic1");
                    urls[1] = imageObject.optString("pic2");

                    names[0] = "suspension_anim_2_pic1";
                    names[1] = "suspension_anim_2_pic2";
                    for (int i = 0; i < imgList.length(); i++) {
                        // 图片地址
                        urls[i + 2] = imgList.optString(i);
                        // 图片名
                        names[i + 2] = "suspension_anim_2_imgList_" + i;
                    }
                    loadAnimImages(names, urls);
                }
            } else if (type == SuspensionView.AnimType.ANIM_TYPE_FRAME_ANIM) {
                JSONArray imgList = animIconConfig.optJSONArray("imgList");
                if (imgList != null) {
                    // Example: an imgList of 2 URLs gives names suspension_anim_1_imgList_0 and
                    // suspension_anim_1_imgList_1 at the same indexes as the URLs.
                    String[] names = new String[imgList.length()];
                    String[] urls = new String[imgList.length()];
                    for (int i = 0; i < imgList.length(); i++) {
                        // 图片地址
                        urls[i] = imgList.optString(i);
                        // 图片名
                        names[i] = "suspension_anim_1_imgList_" + i;
                    }
                    loadAnimImages(names, urls);
                }
            }
        }
    }

    /**
     * 下载和加载悬浮球动画图片
     *
     * @param names 图片名
     * @param urls  图片地址
     */
    public final void loadAnimImages(final String[] names, final String[] urls) {
        // A new thread for each call, and it is not kept, so it cannot be cancelled; its icons
        // still reach handler even after dismiss.
        ResourceLoadThread resourceLoadThread = new ResourceLoadThread(this, names, urls);
        resourceLoadThread.start();
    }

    //获取服务器配置
    public void loadPluginConfig(Context context) {
        if (container == null) {
            container = new RelativeLayout(context);
            container.setVisibility(View.GONE);
            ((Activity) context).addContentView(container, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        loading = true;

        this.context = context;
        HttpUtil.post("https://sdk.example/plugin/config", SdkUtils.buildBaseParams(context), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                // A response that arrives after dismiss is dropped; dismiss has already cleared
                // loading.
                if (dismissed) {
                    return;
                }
                // An error value of 0 means success; any other value logs errmsg.
                if (resp.optInt("error") == 0) {
                    try {
                        config = resp.getJSONObject("data");
                        if (config == null) {
                            setLoading(false);
                            YunBaoLog.logError(true, logTag, "get plugin config error , settting data is null");
                            return;
                        }
                        // getInt throws if vertical is missing, and the catch below then clears
                        // loading; AppInfo.vertical is static, so every user of AppInfo sees the
                        // new value.
                        AppInfo.vertical = config.getInt("vertical");
                        final JSONArray pluginList = config.optJSONArray("list");
                        // An empty or missing plugin list counts as a failed load.
                        if (pluginList != null && pluginList.length() > 0) {
                            // Parsing is handed to handler, so WebModel setup runs on the
                            // handler's thread, whichever thread delivers this callback.
                            handler.sendEmptyMessage(PluginController.MSG_WHAT_PARSE_CONFIG);
                        } else {
                            setLoading(false);
                            YunBaoLog.logError(true, logTag, "get plugin config error , pluginList is null");
                        }
                    } catch (JSONException e) {
                        setLoading(false);
                        e.printStackTrace();
                    }
                } else {
                    setLoading(false);
                    YunBaoLog.logError(true, logTag, "get plugin config error , errmsg : " + resp.optString("errmsg"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                setLoading(false);
                YunBaoLog.logError(true, logTag, "get plugin config error , errmsg : " + e);
            }
        });
    }

    /**
     * Stored for controllers created later and pushed to any that already exist;
     * setOnTicketCheckListener follows the same pattern.
     */
    public void setOnPluginListener(OnPluginListener pluginListener) {
        this.pluginListener = pluginListener;
        if (suspensionController != null) {
            suspensionController.setOnPluginListener(pluginListener);
        }
        if (webViewController != null) {
            webViewController.setOnPluginListener(pluginListener);
        }
    }

    public void setOnTicketCheckListener(OnTicketCheckListener ticketCheckListener) {
        this.ticketCheckListener = ticketCheckListener;
        if (suspensionController != null) {
            suspensionController.setOnTicketCheckListener(ticketCheckListener);
        }
        if (webViewController != null) {
            webViewController.setOnTicketCheckListener(ticketCheckListener);
        }
    }

    /**
     * The goal is recorded before the loading check, so if a fetch is already running, its parse
     * message replays this request. Example: showPluginByType and then showSuspendButton during
     * one fetch shows the button.
     */
    public void showSuspendButton(int x, int y) {
        dismissed = false;
        posX = x;
        posY = y;
        loadState = LoadState.LOAD_STATE_SHOW_BTN;
        SdkUtils.logEvent(activity, "show_yunbao", null);
        if (loading) {
            YunBaoLog.logError(true, logTag, "showSuspendButton is loading data");
            return;
        }
        // When already loaded, the icons are built straight away; otherwise the fetch leads to the
        // parse message, which calls loadAnimIcon.
        if (webViewLoaded) {
            if (config != null) {
                loadAnimIcon();
            }
        } else {
            loadPluginConfig(activity);
        }
    }

    /**
     * type is later matched against the h5Type of each entry in the config's list by showPlugin.
     */
    public void showPluginByType(int type) {
        dismissed = false;
        pluginType = type;
        loadState = LoadState.LOAD_STATE_SHOW_WEBVIEW;
        if (loading) {
            YunBaoLog.logError(true, logTag, "showPlugin is loading data");
            return;
        }
        if (webViewLoaded) {
            showPlugin();
        } else {
            loadPluginConfig(activity);
        }
    }

    /**
     * 加载webView
     *
     * @return 是否成功
     */
    public final boolean preloadWebView() {
        try {
            JSONObject listConfig = config.optJSONObject("sdkListConfig");
            if (listConfig == null) {
                YunBaoLog.logError(true, logTag, "sdkListConfig is null");
                return false;
            }
            JSONObject currentSdkConfig = listConfig.optJSONObject("plugin");
            currentSdkConfig.put("h5Type", pluginType);

            JSONObject intentParams = SdkUtils.buildBaseParams(context);
            intentParams.put("config", config.optJSONArray("list")); //给所有webView同步一份数据源
            // While a plugin page is open, its model is left alone.
            if (webViewController == null) {
                // A model kept by dismiss is released before a new one replaces it.
                if (pluginWebModel != null) {
                    pluginWebModel.destroyWebView();
                }
                pluginWebModel = new WebModel(currentSdkConfig, false);
                if (!pluginWebModel.init(context, container, intentParams)) {
                    YunBaoLog.logError(true, logTag, "init base web model error");
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加载列表页的 webView
     *
     * @return 是否成功
     */
    public final boolean preloadYunBaoListWebView() {
        try {
            JSONArray pluginList = config.optJSONArray("list");
            if (pluginList != null && pluginList.length() == 1) {
                //只有一个插件时直接使用该插件的配置
                listWebModel = new WebModel((JSONObject) pluginList.get(0), true);
            } else {
                JSONObject listConfig = config.optJSONObject("sdkListConfig");
                if (listConfig == null) {
                    YunBaoLog.logError(true, logTag, "sdkListConfig is null");
                    return false;
                }
                String currentType = listConfig.optString("type");
                if (currentType == null) {
                    YunBaoLog.logError(true, logTag, "sdkListConfig.type is null");
                    return false;
                }
                JSONObject currentSdkConfig = listConfig.optJSONObject(currentType);
                if (currentSdkConfig == null) {
                    YunBaoLog.logError(true, logTag, "shopList is null");
                    return false;
                }
                listWebModel = new WebModel(currentSdkConfig, true);
            }
            JSONObject intentParams = SdkUtils.buildBaseParams(context);
            // The list model and the plugin model both receive the same list array as their data
            // source.
            intentParams.put("config", config.optJSONArray("list")); //给所有webView同步一份数据源
            if (listWebModel != null) {
                if (listWebModel.init(context, container, intentParams)) {
                    return true;
                } else {
                    YunBaoLog.logError(true, logTag, "init yunbao list web model error");
                }
            } else {
                YunBaoLog.logError(true, logTag, "error : yunBaoListWebModel is null");
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks for the first list entry whose h5Type equals pluginType, rebuilds pluginWebModel if it
     * holds another type, creates or reuses the page controller, feeds it the entry and hides the
     * button. The early false returns leave loading to the caller, and handler clears it.
     */
    public final boolean showPlugin() {
        loadState = LoadState.LOAD_STATE_NOTHING;
        if (!webViewLoaded) {
            YunBaoLog.logError(true, logTag, "show plugin error : webView is not loaded");
            return false;
        }

        if (config == null) {
            YunBaoLog.logError(true, logTag, "show plugin error : setting data is null");
            return false;
        }
        JSONArray pluginList = null;
        try {
            pluginList = config.getJSONArray("list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // select stays -1 when nothing matches; currentData holds the matching entry only when
        // select >= 0.
        int select = -1;
        JSONObject currentData = null;
        if (pluginList != null) {
            for (int i = 0; i < pluginList.length(); i++) {
                currentData = pluginList.optJSONObject(i);
                if (pluginType == currentData.optInt("h5Type")) {
                    select = i;
                    break;
                }
            }
            if (select >= 0) {
                if (pluginWebModel != null) {
                    // 已有webModel的插件类型与目标不同时，销毁并重新创建
                    if (pluginWebModel.h5Type != 0
                            && currentData.optInt("h5Type") != pluginWebModel.h5Type) {
                        pluginWebModel.destroyWebView();
                        pluginWebModel = null;
                        JSONObject listConfig = config.optJSONObject("sdkListConfig");
                        if (listConfig == null) {
                            YunBaoLog.logError(true, logTag, "sdkListConfig is null");
                            return false;
                        }
                        JSONObject currentSdkConfig = listConfig.optJSONObject("plugin");
                        try {
                            currentSdkConfig.put("h5Type", pluginType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        pluginWebModel = new WebModel(currentSdkConfig, false);
                        JSONObject intentParams = SdkUtils.buildBaseParams(context);
                        try {
                            intentParams.put("config", config.optJSONArray("list")); //给所有webView同步一份数据源
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!pluginWebModel.init(context, container, intentParams)) {
                            YunBaoLog.logError(true, logTag, "init base web model error");
                            return false;
                        }
                    }

                    // An open page is reused and only receives new data; close and back null it
                    // through resetWebViewController, so the next open builds a new one.
                    if (webViewController == null) {
                        webViewController = new WebViewController(activity, pluginWebModel, pluginListener);
                        webViewController.setCallback(webViewListener);
                        webViewController.setOnTicketCheckListener(ticketCheckListener);
                    }
                    if (webViewController != null) {
                        webViewController.updateData(currentData);  // 刷新webView数据源
                        //显示SDK主界面，把可能存在的悬浮球隐藏起来
                        if (suspensionController != null) {
                            suspensionController.setSuspensionVisibility(View.GONE);
                        }
                    } else {
                        YunBaoLog.logError(true, logTag, "show plugin error : webViewController is null");
                    }
                } else {
                    // pluginWebModel is null when the show type preloaded only the list model.
                    YunBaoLog.logError(true, logTag, "不支持直接打开插件,请通过setShowType方法设置");
                }
            } else {
                YunBaoLog.logError(true, logTag, "show plugin error : plugin is not in config : " + pluginType);
                return false;
            }
        } else {
            YunBaoLog.logError(true, logTag, "show plugin error : pluginList is null");
            return false;
        }
        setLoading(false);
        return true;
    }

    /**
     * 返回键被点击
     */
    public boolean onBackPressed() {
        if (suspensionController != null) {
            if (suspensionController.closeWebView()) {
                return true;
            }
        }

        if (webViewController != null) {
            webViewController.closeDefault();
            return true;
        }
        return false;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        YunBaoLog.logVerbose(true, logTag, "destroy pluginController");
        dismiss();
        if (pluginWebModel != null) {
            pluginWebModel.destroyWebView();
            pluginWebModel = null;
        }
        resetWebViewController();
    }

    /**
     * 停止工作和释放资源
     */
    public void dismiss() {
        YunBaoLog.logVerbose(true, logTag, "dismiss pluginController");
        dismissed = true;
        loading = false;
        webViewLoaded = false;
        loadState = LoadState.LOAD_STATE_NOTHING;

        if (suspensionController != null) {
            suspensionController.destroy();
            suspensionController = null;
        }

        if (listWebModel != null) {
            listWebModel.destroyWebView();
            listWebModel = null;
        }
    }

    /**
     * 重置插件页
     */
    public final void resetWebViewController() {
        if (webViewController != null) {
            webViewController.destroyWebView();
            webViewController = null;
        }
        if (suspensionController != null) {
            suspensionController.setSuspensionVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        if (suspensionController != null) {
            suspensionController.onPause();
        }
    }

    public void onResume() {
        if (suspensionController != null) {
            suspensionController.onResume();
        }
    }

    /**
     * The pending goal that handler replays after the config is parsed.
     */
    public enum LoadState {
        LOAD_STATE_NOTHING,
        LOAD_STATE_SHOW_BTN,
        LOAD_STATE_SHOW_WEBVIEW,
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

}
