/*
 * Holds one plugin page's settings and preloads that page into a web view before anything shows
 * it. The constructor reads type, size, position id, url and setting from a JSON object. init
 * appends the caller's parameters to the url, builds and configures the view, registers a JsBridge
 * and starts the load, optionally inside a temporary container. The loaded flag, view and bridge
 * are public because WebViewController later takes them over, sets the flag itself and replaces
 * the view's client. destroyWebView detaches and destroys the view, and the delayed removal in
 * removeHandler skips a view that is already gone.
 */
package com.dalteren.yunbao;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalteren.yunbao.plugin.YbWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebModel {
    public String baseUrl;
    public String loadUrl;
    /**
     * Filled from the integer "w" and "h" options, so a missing size object leaves both at 0.
     */
    public float width;
    public float height;
    public String posId;
    public String setting;
    public int h5Type;
    public boolean isList;
    public YbWebView webView;
    public JsBridge bridge;
    /**
     * Means "no failure seen" rather than "finished": init sets it before the load starts, and
     * only a main-frame or SSL error clears it.
     */
    public boolean loaded;
    /**
     * The preload parent given to init; it stays null when none was given and again after
     * destroyWebView.
     */
    public RelativeLayout container = null;

    /**
     * optString returns "" for a missing key, so with a JSON object baseUrl and setting are never
     * null. Only a null object leaves them null, and init then refuses to load.
     */
    public WebModel(JSONObject json, boolean isList) {
        this.isList = isList;
        if (json != null) {
            h5Type = json.optInt("h5Type");
            JSONObject sizeObj = json.optJSONObject("size");
            if (sizeObj != null) {
                width = sizeObj.optInt("w");
                height = sizeObj.optInt("h");
            }
            posId = json.optString("posid");
            baseUrl = json.optString("url");
            setting = json.optString("setting");
        } else {
            YunBaoLog.logError(true, "WebModel", "new webModel error : json data is null");
        }
    }

    /**
     * Returns true once the load has started and, if a container was given, the view is in it. It
     * adds entries to the caller's params object, and any failure returns false and leaves earlier
     * steps in place.
     */
    public boolean init(Context context, RelativeLayout container, JSONObject params) {
        this.container = container;
        loaded = true;
        if (baseUrl != null && params != null) {
            try {
                params.put("debug", false);
                params.put("preload", 0);
                params.put("headUrl", "http://plugin-host.example/");
                params.put("pluginId", h5Type);
                if (setting != null) {
                    params.put("setting", setting);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                YunBaoLog.logError(true, "WebModel", "params error : " + e);
                return false;
            }

            // The "$" is literal text. For base "a/b?x=1" the result is
            // "a/b?x=1&<query>&encryption$1"; for "a/b" it is "a/b?<query>&encryption$1".
            if (baseUrl.contains("?")) {
                loadUrl = String.format("%s&%s&encryption$%s", baseUrl,
                        HttpUtil.buildQueryString(params, true), 1);
            } else {
                loadUrl = String.format("%s?%s&encryption$%s", baseUrl,
                        HttpUtil.buildQueryString(params, true), 1);
            }

            if (loadUrl == null) {
                YunBaoLog.logError(true, "WebModel", "error : url is null");
                return false;
            }

            try {
                webView = new YbWebView(context);
            } catch (Exception e) {
                YunBaoLog.logError(true, "WebModel", "init webView error " + e);
                return false;
            }
            // Alpha 0 makes the view fully transparent, so the container shows through until the
            // page paints.
            webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setAllowFileAccessFromFileURLs(true);
            // Serves cached copies even when they are stale and goes to the network only on a
            // cache miss.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // detach the preloaded page from its temporary container a bit later
                    Message message = new Message();
                    message.obj = view;
                    message.what = 1002;
                    // The delay is 3000 ms, so the view stays in the preload container for three
                    // seconds after the page finishes.
                    removeHandler.sendMessageDelayed(message, 3 * 1000);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // A failed image or script leaves the page itself loaded.
                    if (request.isForMainFrame()) {
                        loaded = false;
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The default handling cancels the request, so the page never loads and the
                    // model counts as failed.
                    super.onReceivedSslError(view, handler, error);
                    loaded = false;
                }
            });

            bridge = new JsBridge(this);
            // The same name is removed in destroyWebView, so the two strings must match.
            webView.addJavascriptInterface(bridge, "AndroidBridge");

            webView.loadUrl(loadUrl);

            if (this.container != null) {
                try {
                    this.container.addView(webView);
                } catch (Exception e) {
                    YunBaoLog.logError(true, "WebModel", "error : add webView exception");
                    return false;
                }
            }
            return true;
        } else {
            YunBaoLog.logError(true, "WebModel", "error : urlHead or paramsis null");
            return false;
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            // The delayed removal skips a destroyed view, so it leaves the container here.
            if (container != null) {
                container.removeView(webView);
            }
            webView.stopLoading();
            try {
                webView.removeJavascriptInterface("AndroidBridge");
                webView.destroy();
            } catch (Exception e) {
                YunBaoLog.logError(true, "WebModel", "destroy webView error!!");
            }
            webView = null;
        }
        // Cleared even when there was no view, so a later delayed removal finds nothing to act on.
        container = null;
    }

    /**
     * Handles only message 1002 from onPageFinished. The null checks let a removal queued before
     * destroyWebView do nothing afterwards.
     */
    public Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1002) {
                try {
                    if (webView != null && container != null) {
                        container.removeView(webView);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    };
}
