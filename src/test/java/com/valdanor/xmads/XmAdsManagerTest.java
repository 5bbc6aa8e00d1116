/*
 * Runs XmAdsManager and CsjAdModel under Robolectric and checks each step by the codes and
 * messages they report for init, loading and showing. setUp clears the manager singleton by
 * reflection, so within one test the order of init calls decides what the manager answers. The
 * shared callback appends "code msg" to results and the holder to holders in the same call, so
 * both lists share an index and a test can find a holder by where its message sits. The CsjAdModel
 * tests build the model directly and set its callback field, without going through the manager.
 */
package com.valdanor.xmads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.valdanor.xmads.adbean.XMAdHolder;
import com.valdanor.xmads.adbean.XMAvailableMode;
import com.valdanor.xmads.adbean.XMCsjSplashAd;
import com.valdanor.xmads.admodel.CsjAdModel;
import com.valdanor.xmads.callback.AdModel;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** XmAdsManager as YunBaoSdk wires it for the rewarded video, and CsjAdModel's other ad kinds on the CSJ stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XmAdsManagerTest {
    private final List<String> results = new ArrayList<>();
    private final List<XMAdHolder> holders = new ArrayList<>();
    private final AdModel.AdCallback callback = (code, msg, holder) -> {
        results.add(code + " " + msg);
        holders.add(holder);
    };
    private Application app;
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        // XmAdsManager keeps its singleton in the static field instance; nulling it means each
        // test starts from a manager that was never initialised, instead of one left over from an
        // earlier test.
        Field f = XmAdsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start, resume and visible, so views added to
        // its content get attached to a window, which the ad views here need in order to report a
        // show.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Returns only the first message the init callback gave; r.get(0) throws
     * IndexOutOfBoundsException if initApplication has not reported before it returns.
     */
    private String init(XMAvailableMode mode) {
        List<String> r = new ArrayList<>();
        XmAdsManager.getInstance().initApplication(app, "YOUR_APP_ID", "device", mode, (i, s) -> r.add(i + " " + s));
        return r.get(0);
    }

    /**
     * Gives a model that has had both application and activity init, with mCallback set by hand so
     * its reports land in results and holders.
     */
    private CsjAdModel csj() {
        CsjAdModel model = new CsjAdModel();
        model.initApplication(app, "狙神荣耀", "YOUR_APP_ID");
        model.initActivity(activity);
        model.mCallback = callback;
        return model;
    }

    @Test
    public void rewardVideoLoadsPlaysAndShowsOnce() {
        XmAdsManager xm = XmAdsManager.getInstance();
        // YunBaoSdk.initApplication with no available-mode list enables all four modes
        assertEquals("0 init success [csj]", init(new XMAvailableMode(true, true, true, true)));
        List<String> r = new ArrayList<>();
        xm.initActivity(activity, (i, s) -> r.add(i + " " + s));
        assertEquals(Arrays.asList("0 initActivity success"), r);
        xm.setCallback(callback);
        xm.loadRewardVideoAds("pos1", "", activity, true, "user1", "ext");
        // Both load reports arrive before loadRewardVideoAds returns, because the TTAdNative shown
        // here calls its listener before returning.
        assertEquals(Arrays.asList("0 onRewardVideoAdLoad", "2 onRewardVideoCached"), results);
        results.clear();
        xm.showRewardVideoAds("", activity);
        assertEquals(Arrays.asList("2 onVideoPlayStart", "2 onVideoPlayEnd", "0 onRewardVerify", "2 onAdClose"), results);
        results.clear();
        // Showing again, even with csj named, gets "1 no ad now", so one loaded ad can be shown
        // only once.
        xm.showRewardVideoAds("csj", activity);
        assertEquals(Arrays.asList("1 no ad now"), results);
    }

    @Test
    public void notInitAndAdsModeNull() {
        XmAdsManager xm = XmAdsManager.getInstance();
        xm.setCallback(callback);
        List<String> r = new ArrayList<>();
        xm.initActivity(activity, (i, s) -> r.add(i + " " + s));
        xm.loadRewardVideoAds("pos1", "", activity, true, "user1", "ext");
        // BaseApplication's mode (gdt only) has no adapter
        assertEquals("1 adsMode null", init(new XMAvailableMode(false, false, true, false)));
        xm.initActivity(activity, (i, s) -> r.add(i + " " + s));
        xm.showRewardVideoAds("", activity);
        // r holds the two initActivity answers: the first before any init, the second after an
        // init whose mode matched no adapter.
        assertEquals(Arrays.asList("-1 not init", "1 adsMode null"), r);
        // csj adapter before initActivity has no loader
        init(new XMAvailableMode(false, true, false, false));
        xm.loadRewardVideoAds("pos1", "csj", activity, true, "user1", "ext");
        // One results entry per ad call: the load before init, the show with no adapter, and the
        // load on the csj adapter whose activity init was never called.
        assertEquals(Arrays.asList("-1 not init", "1 adsMode null", "-1 not init"), results);
    }

    @Test
    public void drawAdsShowFirstIn() {
        CsjAdModel model = csj();
        model.loadDrawAd("draw1", activity, 3);
        // Found by position rather than taken as the first entry; the failure message prints
        // everything reported, and holders at the same index holds the loaded list.
        int loaded = results.indexOf("0 drawad loaded");
        assertTrue(results.toString(), loaded >= 0);
        @SuppressWarnings("unchecked")
        List<TTNativeExpressAd> ads = new ArrayList<>((List<TTNativeExpressAd>) holders.get(loaded).adObj);
        assertEquals(3, ads.size());
        results.clear();
        for (int i = 0; i < 3; i++) {
            model.showDrawAd(activity, container);
        }
        // Each show added the next ad's view in load order, first in first out: ad 0 at child 0,
        // ad 1 at child 1, ad 2 at child 2.
        for (int i = 0; i < 3; i++) {
            assertSame(ads.get(i).getExpressAdView(), container.getChildAt(i));
        }
        // A fourth show finds no ad left, so the container stays at three children and "1 drawad
        // noad" is reported.
        model.showDrawAd(activity, container);
        assertEquals(3, container.getChildCount());
        assertTrue(results.toString(), results.contains("1 drawad noad"));
    }

    @Test
    public void drawAndFullScreenBeforeInitActivityReportNotInit() {
        CsjAdModel model = new CsjAdModel();
        model.initApplication(app, "狙神荣耀", "YOUR_APP_ID");
        model.mCallback = callback;
        // With only initApplication called, neither a draw nor a full-screen load may proceed.
        model.loadDrawAd("draw1", activity, 3);
        model.loadFullScreenAd("full1", true, activity);
        assertEquals(Arrays.asList("-1 not init", "-1 not init"), results);
    }

    @Test
    public void splashShownThroughHolder() {
        CsjAdModel model = csj();
        model.loadSplashAd("splash1", activity, container);
        assertEquals(Arrays.asList("0 splash onADLoaded"), results);
        // The loaded splash comes back wrapped, and the caller picks the container it shows into.
        XMCsjSplashAd splash = (XMCsjSplashAd) holders.get(0).adObj;
        results.clear();
        assertTrue(splash.showAd(container, callback));
        assertEquals(1, container.getChildCount());
        View view = container.getChildAt(0);
        view.performClick();
        // TTSplashAd posts its time-over 3000 ms after its view is attached; idling the main
        // looper for three seconds runs that post, which gives the show-end report after the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("2 splash onAdShowStart", "2 splash onAdClicked", "2 splash onAdShowEnd"), results);
    }

    @Test
    public void fullScreenLoadsAndPlays() {
        CsjAdModel model = csj();
        model.loadFullScreenAd("full1", true, activity);
        assertEquals(Arrays.asList("0 fullad loaded"), results);
        results.clear();
        model.showFullScreenAd(activity);
        assertEquals(Arrays.asList("2 fullad onVideoPlayStart", "2 fullad onVideoPlayEnd", "2 fullad onPageDismiss"), results);
    }

    @Test
    public void bannerRendersOneViewAndRemoveEmpties() {
        CsjAdModel model = csj();
        model.showBannerView(activity, container, "banner1");
        // Shown twice into one container, yet only one child remains, so banners do not stack.
        model.showBannerView(activity, container, "banner1");
        assertEquals(1, container.getChildCount());
        // mTTAd holds the banner ad whose view sits in the container, which removeBannerView then
        // takes out.
        assertSame(model.mTTAd.getExpressAdView(), container.getChildAt(0));
        model.removeBannerView(container);
        assertEquals(0, container.getChildCount());
    }
}
