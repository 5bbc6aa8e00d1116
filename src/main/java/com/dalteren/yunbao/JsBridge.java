/*
 * Exposes methods that JavaScript in a WebView page calls by name. Each one logs its raw string
 * argument. Once setCallback has been given a handler, it forwards to the WebViewController held
 * by that WebViewController.JsCallbackHandler; calls made before then are only logged. Several
 * entry points call the controller on the calling thread and then queue a task with runOnUiThread,
 * because Android invokes JavascriptInterface methods off the main thread. jsError also clears the
 * loaded flag of the WebModel passed to the constructor.
 */
package com.dalteren.yunbao;

import android.webkit.JavascriptInterface;

public class JsBridge {
    public interface JsCallback {}

    /**
     * Read only by jsError, which checks it for null before use.
     */
    public WebModel webPage;
    /**
     * Every bridge method casts this to WebViewController.JsCallbackHandler. Any other JsCallback
     * implementation set here would throw ClassCastException as soon as the page calls in.
     */
    public JsCallback callback;

    public JsBridge(WebModel webModel) {
        webPage = webModel;
    }

    public void setCallback(JsCallback callback) {
        this.callback = callback;
    }

    /**
     * The page's string reaches controller.canAfford unparsed.
     */
    @JavascriptInterface
    public void canAfford(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "canAfford params is " + params);
        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).controller.canAfford(params);
        }
    }

    /**
     * The argument is ignored; the only effect is a reload on the controller.
     */
    @JavascriptInterface
    public void cancelReward(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "cancelReward params is " + params);
        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).controller.reload();
        }
    }

    @JavascriptInterface
    public void checkReceipt(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "checkReceipt params is " + params);
        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).controller.checkReceipt(params);
        }
    }

    /**
     * playAd runs on the JavaScript thread first, and WebViewLoadTask is then queued for the UI
     * thread, so the task starts only after playAd has returned.
     */
    @JavascriptInterface
    public void closeImmediately(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "closeImmediately params is " + params);
        if (callback != null) {
            WebViewController controller = ((WebViewController.JsCallbackHandler)callback).controller;
            controller.playAd();
            controller.activity.runOnUiThread(new WebViewLoadTask(controller));
        }
    }

    /**
     * Same two-step pattern: pause runs at once, then WebViewReloadTask is queued on the UI
     * thread.
     */
    @JavascriptInterface
    public void closeWebView(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "closeWebView params is " + params);
        if (callback != null) {
            WebViewController controller = ((WebViewController.JsCallbackHandler)callback).controller;
            controller.pause();
            controller.activity.runOnUiThread(new WebViewReloadTask(controller));
        }
    }

    @JavascriptInterface
    public void getReward(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "getReward params is " + params);
        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).controller.onReward(params);
        }
    }

    /**
     * Reaches controller.resume, then stops the page and rewinds or closes it (WebViewStopTask).
     */
    @JavascriptInterface
    public void goBack(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "goBack params is " + params);
        if (callback != null) {
            WebViewController controller = ((WebViewController.JsCallbackHandler)callback).controller;
            controller.resume();
            controller.activity.runOnUiThread(new WebViewStopTask(controller));
        }
    }

    /**
     * The argument is ignored; only reenter is called.
     */
    @JavascriptInterface
    public void goForward(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "goForward params is " + params);
        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).controller.reenter();
        }
    }

    /**
     * loaded is cleared even when no callback is set, so every reported JS error marks the page as
     * not loaded.
     */
    @JavascriptInterface
    public void jsError(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "jsError params is " + params);
        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).onJsError(params);
        }

        if (webPage != null) {
            webPage.loaded = false;
        }
    }

    @JavascriptInterface
    public void onCloseErrorPageClick(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "onCloseErrorPageClick params is " + params);

        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).controller.reopen();
        }
    }

    @JavascriptInterface
    public void playVideoAd(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "playVideoAd params is " + params);

        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).controller.playVideo(params);
        }
    }

    /**
     * The page's string is handed unparsed to updateConfig, which decides how to read it.
     */
    @JavascriptInterface
    public void updateWebView(String params) {
        YunBaoLog.logVerbose(true, "JsInterfaceManager", "updateWebView params is " + params);

        if (callback != null) {
            ((WebViewController.JsCallbackHandler)callback).controller.updateConfig(params);
        }
    }
}
