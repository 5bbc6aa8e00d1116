/*
 * Robolectric tests of VideoAdManager's rewarded video as the plugin page drives it, reusing the
 * helpers of YunBaoBallTest and YunBaoPageTest. Each test starts from reset(), so the manager
 * singleton and the backend logs are fresh.
 */
package com.dalteren.yunbao;

import static com.dalteren.yunbao.YunBaoBallTest.await;
import static com.dalteren.yunbao.YunBaoBallTest.awaitLogs;
import static com.dalteren.yunbao.YunBaoBallTest.backend;
import static com.dalteren.yunbao.YunBaoBallTest.count;
import static com.dalteren.yunbao.YunBaoBallTest.later;
import static com.dalteren.yunbao.YunBaoPageTest.js;
import static com.dalteren.yunbao.YunBaoPageTest.openPlugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalteren.yunbao.VideoAdManager.AdState;
import com.dalteren.yunbao.YunBaoBallTest.Host;
import com.privera.android.horque.HorqueSKUActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The page's rewarded video through VideoAdManager, XmAds, CsjAdModel and the CSJ stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {

    @Before
    public void setUp() {
        YunBaoBallTest.reset();
    }

    @Test
    public void playVideoAdFromThePageGrantsTheAdReward() throws Exception {
        Host host = new Host();
        WebViewController page = openPlugin(host);
        VideoAdManager ads = VideoAdManager.getInstance();
        assertEquals(AdState.AD_STATE_LOADED, ads.state); // preloaded for the page's posid

        js(page, b -> b.playVideoAd("{\"coin\":10}"));
        // Advances the main looper clock by one second so delayed main-thread work after playback
        // runs.
        later(1000);
        // Entering plugin 1 comes first, then one ad reward carrying the page's JSON.
        assertEquals("[enter 1, adReward 1 {\"coin\":10}]", host.calls.toString());
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("playVideoEnd"));
        assertEquals(AdState.AD_STATE_LOADED, ads.state); // the next one preloaded after close
        // The play and ad events reach the backend log asynchronously, hence awaitLogs.
        awaitLogs("play_video", "ad");
    }

    @Test
    public void staleAdIsNotPlayedAndFailedLoadsRetryUpToTheConfigMax() throws Exception {
        Host host = new Host();
        WebViewController page = openPlugin(host);
        VideoAdManager ads = VideoAdManager.getInstance();
        ads.loadTime -= 20 * 60 * 1000 + 1; // the preloaded ad is now past its 20 minutes

        js(page, b -> b.playVideoAd("{\"coin\":10}"));
        later(1000);
        assertEquals("广告播放失败,请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(host.calls.toString().contains("adReward"));
        assertEquals(AdState.AD_STATE_LOADED, ads.state); // a fresh ad instead

        // A load that fails (the CSJ stand-in refuses an empty code id) is retried maxRetryTimes.
        assertEquals(2, ads.maxRetryTimes); // from the config
        ads.loadTime = 0;
        ads.reload("");
        assertEquals(AdState.AD_STATE_UNLOAD, ads.state);
        // retryTimes has reached maxRetryTimes, and the first try plus 2 retries gives 3 loaderror
        // logs.
        assertEquals(2, ads.retryTimes);
        await(() -> count("loaderror", backend.logs()) == 3);
        // The short wait and the recount show that no fourth attempt follows.
        Thread.sleep(200);
        assertEquals(3, count("loaderror", backend.logs()));
    }

    @Test
    public void aLoadWhileNoActivityIsCurrentDoesNotBlockLaterLoads() {
        HorqueSKUActivity act = YunBaoBallTest.start(YunBaoBallTest.APP);
        VideoAdManager ads = VideoAdManager.getInstance();
        ads.loadAd("945100001"); // no show call has made an activity current yet
        // The state is still UNLOAD, not held in loading, so the second load below can start.
        assertEquals(AdState.AD_STATE_UNLOAD, ads.state);

        // showSuspendButton makes act the current activity for the next load.
        YunBaoSdk.getInstance().showSuspendButton(act, 0, 300);
        ads.loadAd("945100001");
        assertEquals(AdState.AD_STATE_LOADED, ads.state);
    }
}
