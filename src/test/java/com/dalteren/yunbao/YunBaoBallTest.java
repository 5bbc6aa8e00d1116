/*
 * Robolectric tests of the floating ball: config load, icon download and cache, opening and
 * closing the list page, and logging to the backend. The static helpers are shared with the other
 * YunBao tests. reset() gives a fresh backend and clears the singletons, start() brings up the
 * activity with the SDK, and await, later, count and awaitLogs wait on background threads and the
 * main looper. Tests run start, initSetting, then showSuspendButton or showPlugin, and then wait
 * for the asynchronous config and icon work.
 */
package com.dalteren.yunbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;

import com.dalteren.yunbao.plugin.OnPluginListener;
import com.dalteren.yunbao.plugin.OnTicketCheckListener;
import com.dalteren.yunbao.plugin.Reward;
import com.dalteren.yunbao.plugin.SuspensionView;
import com.privera.android.horque.HorqueSKUActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yunbao.backend.YunBaoBackend;

/** The floating ball against the backend replacement; helpers shared by the YunBao tests. */
@RunWith(RobolectricTestRunner.class)
public class YunBaoBallTest {
    /**
     * The default app id for start(); tests that need another config pass their own id.
     */
    static final String APP = "YOUR_APP_SECRET";
    static final String ICON = "http://plugin-host.example/icons/ball.png";
    /**
     * Set anew by every reset(); it records requests, logs and online reports.
     */
    static YunBaoBackend backend;

    /** The host's side: what the plugin pages tell it, in order. */
    static class Host implements OnPluginListener, OnTicketCheckListener {
        final List<String> calls = new ArrayList<>();
        public void onEnterGame(int id) { calls.add("enter " + id); }
        public void onExitGame(int id) { calls.add("exit " + id); }
        public void onGetReward(Reward r, int id) { calls.add("reward " + id + " " + r); }
        public void onGetAdReward(Reward r, int id) { calls.add("adReward " + id + " " + r); }
        public void checkReceipt(int id, String order, String item, int num) {
            calls.add("receipt " + id + " " + order + " " + item + " " + num);
        }
        /**
         * Answers one less than asked, so the page test sees num 2 for a request of 3.
         */
        public int canAfford(String item, int num) {
            calls.add("afford " + item + " " + num);
            return num - 1;
        }
    }

    /**
     * Must run before each test, since the SDK, ad and image singletons otherwise carry state from
     * the previous test; clear() empties the backend's records so counts start at zero.
     */
    static void reset() {
        backend = YunBaoBackend.start();
        backend.clear();
        YunBaoSdk._instance = null;
        VideoAdManager.instance = null;
        ImageDownloadManager.instance = null;
    }

    /** The game's activity with YunBao started as BaseApplication.afterAgreePro and the activity do. */
    static HorqueSKUActivity start(String appId) {
        // setup() drives the activity through create, start and resume before the SDK attaches to
        // it.
        HorqueSKUActivity act = Robolectric.buildActivity(HorqueSKUActivity.class).setup().get();
        YunBaoSdk.getInstance().initApplication(act.getApplication(), appId, "YOUR_APP_ID", "YOUR_CHANNEL_ID");
        YunBaoSdk.getInstance().initActivity(act);
        return act;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, idling the main looper each round so callbacks
        // posted from background threads run; on timeout it fails with "timed out".
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void later(long millis) {
        // Advances the paused main looper's clock, so tasks posted with a delay of up to millis
        // run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static long count(String what, List<?> list) {
        // Substring match on toString: "loaderror" counts every entry whose text contains it.
        return list.stream().filter(o -> o.toString().contains(what)).count();
    }

    static void awaitLogs(String... actions) throws InterruptedException {
        for (String a : actions) {
            // Waits for each action in order, matching a log whose "action" field equals it.
            await(() -> backend.logs().stream().anyMatch(m -> a.equals(m.get("action"))));
        }
    }

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void ballOpensTheListPageAndComesBackWhenThePageCloses() throws Exception {
        HorqueSKUActivity act = start(APP);
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        Host host = new Host();
        sdk.setOnPluginListener(host);
        sdk.initSetting(act, "u1");
        sdk.showSuspendButton(act, 0, 300);
        PluginController pc = sdk.pluginController;
        // The ball appears only after the config and icons load on another thread.
        await(() -> pc.suspensionController != null);

        SuspensionView ball = pc.suspensionController.suspensionView;
        assertTrue(ball.isShown());
        assertEquals(300f, ball.getY(), 0f);
        assertNotNull(((ImageView) ball.getChildAt(1)).getDrawable());
        // Each icon is fetched exactly once, the normal image and the light one.
        assertEquals(1, count("GET " + ICON, backend.requests()));
        assertEquals(1, count("GET http://plugin-host.example/icons/ball-light.png", backend.requests()));
        awaitLogs("init_sdk", "show_yunbao");
        await(() -> count("online=1", backend.onlines()) > 0);
        // The online report carries the user id given to initSetting.
        assertTrue(backend.onlines().get(0).get("userId").equals("u1"));

        ball.performClick();
        // Runs the click's posted work so the page is attached before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        WebViewController page = pc.suspensionController.webViewController;
        assertTrue(page.container.isShown());
        assertFalse(ball.isShown());
        // The ball opens the list page as plugin 0.
        assertEquals("[enter 0]", host.calls.toString());
        awaitLogs("click_yunbao", "enter_plugin", "show_list");

        // Back goes to the list page first.
        assertTrue(sdk.closeCurPlugin());
        // Back is passed to the page as an onBackClick script call.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("onBackClick"));

        // The page's close entry, as its script calls it.
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("AndroidBridge");
        bridge.closeWebView("{}");
        // Gives the close one second of looper time before the page's fields are checked.
        later(1000);
        assertNull(pc.suspensionController.webViewController);
        assertNull(page.parentLayout);
        assertTrue(ball.isShown());
        assertEquals("[enter 0, exit 0]", host.calls.toString());
        awaitLogs("active_time");
    }

    @Test
    public void dismissDuringTheConfigLoadShowsNoBallUntilShownAgain() throws Exception {
        HorqueSKUActivity act = start(APP);
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        sdk.initSetting(act, "u1");
        sdk.showSuspendButton(act, 0, 300);
        // Dismissed before the config answer arrives, so the finished load must not show a ball.
        sdk.dismissSuspendButton();
        PluginController pc = sdk.pluginController;
        await(() -> count("/plugin/config", backend.requests()) == 1);
        // Real time lets the background config thread finish, then looper time runs what it posts.
        Thread.sleep(300);
        later(100);
        assertNull(pc.suspensionController);
        // There is no icon request at all, because the dismissed load stops before the icon stage.
        assertEquals(0, count("/icons/", backend.requests()));

        sdk.showSuspendButton(act, 0, 300);
        await(() -> pc.suspensionController != null);
        assertTrue(pc.suspensionController.suspensionView.isShown());
    }

    @Test
    public void configErrorsLeaveNoBallAndClearLoading() throws Exception {
        // Each id runs the whole flow after reset(), and each must end with loading cleared and
        // with no ball or icons.
        for (String app : new String[] {"error-app", "empty-list-app", "no-list-config-app"}) {
            reset();
            HorqueSKUActivity act = start(app);
            YunBaoSdk sdk = YunBaoSdk.getInstance();
            sdk.initSetting(act, "u1");
            sdk.showSuspendButton(act, 0, 300);
            PluginController pc = sdk.pluginController;
            // Waiting on loading being false checks that failed configs still clear the flag.
            await(() -> !pc.loading);
            later(100);
            assertNull(app, pc.suspensionController);
            assertFalse(app, pc.webViewLoaded);
            assertEquals(app, 0, count("/icons/", backend.requests()));
        }
    }

    @Test
    public void animIconWithoutItsImagesGetsTheDefaultBall() throws Exception {
        HorqueSKUActivity act = start("anim-icon-app");
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        sdk.initSetting(act, "u1");
        sdk.showSuspendButton(act, 0, 300);
        PluginController pc = sdk.pluginController;
        await(() -> pc.suspensionController != null);
        // Only the light image is requested, and the ball is still shown.
        assertEquals(SuspensionView.AnimType.ANIM_TYPE_LIGHT_ANIM, pc.animType);
        assertTrue(pc.suspensionController.suspensionView.isShown());
        assertEquals(1, count("GET http://plugin-host.example/icons/ball-light.png", backend.requests()));
    }

    @Test
    public void oneFailedIconDropsTheBatchAndCachedIconsAreNotFetchedAgain() throws Exception {
        HorqueSKUActivity act = start("missing-icon-app");
        File dir = new File(act.getCacheDir(), "yunbao_cache");
        // Cache files are named by md5Key of the icon address plus ".png", inside the yunbao_cache
        // folder of the cache dir.
        File icon = new File(dir, ImageDownloadManager.md5Key(ICON) + ".png");
        dir.mkdirs();
        Files.write(icon.toPath(), "not a png".getBytes()); // a broken cache file is fetched again
        YunBaoSdk sdk = YunBaoSdk.getInstance();
        sdk.initSetting(act, "u1");
        sdk.showSuspendButton(act, 0, 300);
        PluginController pc = sdk.pluginController;

        String missing = "http://plugin-host.example/icons/missing.png";
        // Each show requests the missing icon twice, so a count of 2 marks the end of the first
        // show.
        await(() -> count("GET " + missing, backend.requests()) == 2);
        await(() -> !pc.loading);
        later(100);
        // One failed icon leaves no ball even though the other icon loaded.
        assertNull(pc.suspensionController);
        byte[] cached = Files.readAllBytes(icon.toPath());
        // The broken cache file was replaced by a decodable download.
        assertNotNull(BitmapFactory.decodeByteArray(cached, 0, cached.length));
        assertFalse(new File(dir, ImageDownloadManager.md5Key(missing) + ".png").exists());

        // The next show tries again, with the good icon from the cache.
        sdk.showSuspendButton(act, 0, 300);
        await(() -> count("GET " + missing, backend.requests()) == 4);
        // There is still one request for ICON, because the second show took it from the cache.
        assertEquals(1, count("GET " + ICON, backend.requests()));

        // An icon address without a protocol fails the batch the same way.
        reset();
        act = start("bad-icon-url-app");
        YunBaoSdk.getInstance().initSetting(act, "u1");
        YunBaoSdk.getInstance().showSuspendButton(act, 0, 300);
        PluginController next = YunBaoSdk.getInstance().pluginController;
        await(() -> !next.loading);
        assertNull(next.suspensionController);
    }
}
