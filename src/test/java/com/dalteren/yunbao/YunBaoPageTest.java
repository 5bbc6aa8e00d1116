/*
 * Robolectric tests of plugin pages: showPlugin opening only configured types, back handling,
 * calls from the page's script through the JsBridge registered as "AndroidBridge", the offline
 * fallback after a failed main page, and HttpUtil's query strings. openPlugin and js are shared
 * with VideoAdManagerTest. openPlugin blocks until the page's container exists, and js runs one
 * bridge call to completion before draining the main looper.
 */
package com.dalteren.yunbao;

import static com.dalteren.yunbao.YunBaoBallTest.APP;
import static com.dalteren.yunbao.YunBaoBallTest.await;
import static com.dalteren.yunbao.YunBaoBallTest.awaitLogs;
import static com.dalteren.yunbao.YunBaoBallTest.backend;
import static com.dalteren.yunbao.YunBaoBallTest.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.dalteren.yunbao.YunBaoBallTest.Host;
import com.privera.android.horque.HorqueSKUActivity;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plugin pages opened by showPlugin, back handling and the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class YunBaoPageTest {

    /** The page of plugin type 1 opened with showPlugin after login, as a host with SHOW_TYPE_PLUGIN does. */
    static WebViewController openPlugin(Host host) throws InterruptedException {
        HorqueSKUActivity act = YunBaoBallTest.start(APP);
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        sdk.setShowType(YunBaoSdk.SHOW_TYPE_PLUGIN);
        sdk.setOnPluginListener(host);
        sdk.setOnTicketCheckListener(host);
        sdk.initSetting(act, "u1");
        sdk.showPlugin(act, 1);
        PluginController pc = sdk.pluginController;
        // Returns only once the page's container exists, so callers can use it and its webView at
        // once.
        await(() -> pc.webViewController != null && pc.webViewController.container != null);
        return pc.webViewController;
    }

    /** Calls a bridge entry from another thread, as the page's script does, then runs the UI thread. */
    static void js(WebViewController page, Consumer<JsBridge> entry) throws InterruptedException {
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("AndroidBridge");
        // A separate thread matches the background thread a WebView calls JavascriptInterface
        // methods on; join makes the call finish before the looper is drained, so work it posts to
        // the UI thread runs at idle().
        Thread script = new Thread(() -> entry.accept(bridge));
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        YunBaoBallTest.reset();
    }

    @Test
    public void showPluginOpensOnlyAConfiguredTypeAndBackClosesIt() throws Exception {
        HorqueSKUActivity act = YunBaoBallTest.start(APP);
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        Host host = new Host();
        sdk.setShowType(YunBaoSdk.SHOW_TYPE_PLUGIN);
        sdk.setOnPluginListener(host);
        sdk.initSetting(act, "u1");
        // Type 9 is not in the config, so nothing opens after the config load.
        sdk.showPlugin(act, 9);
        PluginController pc = sdk.pluginController;
        // Waits for webViewLoaded, then gives posted work 100 ms of looper time so that a wrong
        // open would show.
        await(() -> pc.webViewLoaded);
        later(100);
        assertNull(pc.webViewController);

        sdk.showPlugin(act, 1);
        await(() -> pc.webViewController != null && pc.webViewController.container != null);
        assertTrue(pc.webViewController.container.isShown());
        assertEquals("[enter 1]", host.calls.toString());
        awaitLogs("enter_plugin");
        // The enter log carries the plugin id as the string "1".
        assertTrue(backend.logs().stream().anyMatch(m -> "1".equals(m.get("pluginId"))));

        // Back closes the plugin page, not the activity.
        act.onBackPressed();
        later(1000);
        assertNull(pc.webViewController);
        assertEquals("[enter 1, exit 1]", host.calls.toString());
        assertFalse(act.isFinishing());
        // Returns false once no page is open, leaving back to the activity.
        assertFalse(sdk.closeCurPlugin());
    }

    @Test
    public void ticketCallsFromThePageReachTheListenerAndThePage() throws Exception {
        Host host = new Host();
        WebViewController page = openPlugin(host);
        // The id holds escaped quotes, so the reply to the page must survive both JSON and JS
        // string escaping.
        js(page, b -> b.canAfford("{\"id\":\"gem \\\"red\\\"\",\"num\":3}"));
        String call = shadowOf(page.webView).getLastLoadedUrl();
        // What the page's commonFunction gets: the JS string literal with its escapes undone.
        String arg = call.substring(call.indexOf('\'') + 1, call.lastIndexOf('\'')).replaceAll("\\\\(.)", "$1");
        JSONObject sent = new JSONObject(arg);
        assertEquals("canAfford", sent.getString("functionName"));
        assertEquals("gem \"red\"", sent.getJSONObject("params").getString("id"));
        // Host.canAfford answers num - 1, so 3 becomes 2.
        assertEquals(2, sent.getJSONObject("params").getInt("num"));
        js(page, b -> b.checkReceipt("{\"order\":\"o1\",\"id\":\"gem\",\"num\":1}"));
        // The listener sees the unescaped id, then the receipt's order, item and count, in call
        // order.
        assertEquals("[enter 1, afford gem \"red\" 3, receipt 1 o1 gem 1]", host.calls.toString());
    }

    @Test
    public void onlyAFailedPageShowsTheOfflinePageUntilTheNextLoad() throws Exception {
        WebViewController page = openPlugin(new Host());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        String icon = "http://plugin-host.example/icons/none.png";
        // An error for a subresource, not the main frame, leaves the page marked loaded and does
        // not load FALLBACK_URL.
        client.onReceivedError(page.webView, request(icon, false), error());
        assertTrue(page.model.loaded);
        assertFalse(shadowOf(page.webView).getLastLoadedUrl().equals(WebViewController.FALLBACK_URL));

        client.onPageStarted(page.webView, page.url, null);
        // A main-frame error on the page's own url loads FALLBACK_URL.
        client.onReceivedError(page.webView, request(page.url, true), error());
        assertEquals(WebViewController.FALLBACK_URL, shadowOf(page.webView).getLastLoadedUrl());
        client.onPageStarted(page.webView, WebViewController.FALLBACK_URL, null);
        client.onPageFinished(page.webView, WebViewController.FALLBACK_URL);
        // Finishing the fallback page does not mark the plugin page loaded.
        assertFalse(page.model.loaded);

        // The page loads again, this time to the end.
        client.onPageStarted(page.webView, page.url, null);
        client.onPageFinished(page.webView, page.url);
        assertTrue(page.model.loaded);
        // Finishing the real page sets loaded and sends a loadWeb call to it.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("loadWeb"));
    }

    /**
     * A minimal WebResourceRequest: only the url and the main-frame flag vary, with no gesture, no
     * redirect and method GET.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * A host lookup failure, the error a failed DNS lookup gives.
     */
    static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    @Test
    public void buildQueryStringPlainAndEncrypted() throws Exception {
        JSONObject params = new JSONObject().put("a b", "c&d").put("n", 1);
        // The plain form is URL-encoded: the space becomes "+" and "&" becomes "%26", and the
        // pairs are joined with &.
        assertEquals("a+b=c%26d&n=1", HttpUtil.buildQueryString(params, false));
        // each URL-encoded part Base64-encoded, key and value joined by "$"
        assertEquals("YSti$YyUyNmQ=&bg==$MQ==", HttpUtil.buildQueryString(params, true));
        // Null params give an empty string.
        assertEquals("", HttpUtil.buildQueryString(null, true));
    }
}
