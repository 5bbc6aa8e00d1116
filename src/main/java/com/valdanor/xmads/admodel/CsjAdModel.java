/*
 * Adapts TTAdSdk to the AdModel contract under the mode name "csj". initApplication starts the
 * SDK, initActivity creates the TTAdNative that the load methods need, and each format has a load
 * and show pair that share a field holding the loaded ad. SDK events become showAdCallBack calls
 * with a numeric code. As used here, 0 marks a load or reward success, 1 a failure, 2 an ordinary
 * event, -1 a missing prerequisite or an unsupported format, and -2 draw progress and draw render
 * success. The expected order is initApplication, initActivity, then load, then show.
 */
package com.valdanor.xmads.admodel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.valdanor.xmads.adbean.XMAdHolder;
import com.valdanor.xmads.adbean.XMCsjSplashAd;
import com.valdanor.xmads.callback.AdModel;
import com.valdanor.xmads.constant.XMADConfig;
import com.valdanor.xmads.utils.DislikeDialog;

import java.util.List;

public class CsjAdModel extends AdModel {

    /**
     * Null until initActivity runs. loadSplashAd, loadRewardAd, loadDrawAd, loadFullScreenAd and
     * showBannerView check it and report -1 "not init" without calling their base method.
     */
    public TTAdNative mTTAdNative = null;
    /**
     * The last splash ad that loaded with a view. showSplash reads it, and it is the same object
     * that is wrapped in the holder sent with the load callback.
     */
    public TTSplashAd mSplashAd;
    /**
     * The banner ad in use. The next banner load destroys and replaces it, and removeBannerView
     * destroys it.
     */
    public TTNativeExpressAd mTTAd;
    /**
     * Cleared at the start of each full-screen load and set when the ad arrives. Showing the ad
     * does not clear it.
     */
    public TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Cleared before each reward load and after each show, so a loaded reward ad plays at most
     * once.
     */
    public TTRewardVideoAd mttRewardVideoAd;
    /**
     * Draw ads still waiting to be shown. showDrawAd takes them from the front. This is the same
     * list object placed in the load holder, so removals can also be seen through the holder.
     */
    public List<TTNativeExpressAd> mDrawAdList = null;

    public CsjAdModel() {
        super();
        // modeName is copied into every XMAdHolder this class builds.
        modeName = "csj";
    }

    @Override
    public void initApplication(Context app, String appName, String appId) {
        super.initApplication(app, appName, appId);
        // Configures the SDK from XMADConfig flags plus fixed values. The app id and name come
        // straight from the caller.
        TTAdSdk.init(app, new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(XMADConfig.CSJ_USE_TEXTUREVIEW)
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(XMADConfig.CSJ_ALLOWSHOW_NOTIFY)
                .allowShowPageWhenScreenLock(true)
                .debug(XMADConfig.CSJ_DEBUG)
                .directDownloadNetworkType(new int[]{4, 3})
                .supportMultiProcess(XMADConfig.CSJ_MUTILSUPPORT)
                .build());
    }

    @Override
    public void initActivity(Context activity) {
        // The SDK calls below use the base class's mContext, so they run after super.initActivity.
        super.initActivity(activity);
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(mContext);
        mTTAdNative = ttAdManager.createAdNative(mContext);
    }

    public void loadSplashAd(String codeId, Activity activity, final ViewGroup container) {
        if (mTTAdNative == null) {
            // The guard returns before super.loadSplashAd, so the base class never sees a load
            // that cannot start.
            showAdCallBack(-1, "not init");
            return;
        }
        super.loadSplashAd(codeId, activity, container);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The final argument, 3000, is the load timeout in milliseconds. If no result arrives in
        // that time, onTimeout reports code 1.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                showAdCallBack(1, "splash error:" + i + ":" + s);
            }

            @Override
            public void onTimeout() {
                showAdCallBack(1, "splash timeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if (ttSplashAd == null)
                    showAdCallBack(1, "splash ad=null");
                else {
                    // A load counts as a success only when the ad has a view to attach. The ad is
                    // wrapped in XMCsjSplashAd inside an XMAdHolder and also kept in mSplashAd, so
                    // either showSplashAd or the holder's wrapper can display it.
                    if (ttSplashAd.getSplashView() != null) {
                        XMCsjSplashAd csjAd = new XMCsjSplashAd();
                        csjAd.setAd(ttSplashAd);
                        XMAdHolder adHolder = new XMAdHolder();
                        adHolder.setAdMode(modeName);
                        adHolder.setAdObj(csjAd);
                        mSplashAd = ttSplashAd;
                        showAdCallBack(0, "splash onADLoaded", adHolder);
                    } else {
                        showAdCallBack(1, "splash view=null");
                    }
                }
            }
        }, 3000);
    }

    /**
     * Both showSplashAd overloads use this method. It reports -1 when no splash ad is loaded or
     * the ad has no view. Otherwise it forwards the ad's events as code 2 and adds the view to
     * container. mSplashAd is not cleared, so the same ad can be attached again.
     */
    private void showSplash(final ViewGroup container) {
        if (mSplashAd == null) {
            showAdCallBack(-1, "splash is null");
        } else {
            mSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    showAdCallBack(2, "splash onAdClicked");
                }

                @Override
                public void onAdShow(View view, int i) {
                    showAdCallBack(2, "splash onAdShowStart");
                }

                @Override
                public void onAdSkip() {
                    showAdCallBack(2, "splash onSkippedAd");
                }

                @Override
                public void onAdTimeOver() {
                    showAdCallBack(2, "splash onAdShowEnd");
                }
            });
            View view = mSplashAd.getSplashView();
            if (view == null) {
                showAdCallBack(-1, "splash view=null");
            } else {
                container.addView(view);
            }
        }
    }

    public void showSplashAd(Activity activity, ViewGroup container) {
        super.showSplashAd(activity, container);
        showSplash(container);
    }

    public void showSplashAd(FragmentActivity activity, ViewGroup container) {
        super.showSplashAd(activity, container);
        showSplash(container);
    }

    public void loadRewardAd(boolean isV, String codeId, String extraDataStr, Activity activity) {
        if (mTTAdNative == null) {
            showAdCallBack(-1, "not init");
            return;
        }
        super.loadRewardAd(isV, codeId, extraDataStr, activity);
        // The reward name and the media extra share one string: "ad_" followed by the current time
        // in milliseconds. The caller's extraDataStr becomes the SDK user id.
        String extra = "ad_" + System.currentTimeMillis();
        // When isV is true the orientation value is 2, otherwise 1. loadFullScreenAd uses the same
        // mapping.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName(extra)
                .setRewardAmount(1)
                .setUserID(extraDataStr)
                .setMediaExtra(extra)
                .setOrientation(isV ? 2 : 1)
                .build();
        // Cleared before the request, so a failed load leaves nothing to show and showRewardAd
        // reports "no ad now".
        mttRewardVideoAd = null;
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                showAdCallBack(1, "loaderror:" + s + "," + i);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // Code 0 is sent as soon as the ad object arrives. onRewardVideoCached sends code
                // 2 later.
                mttRewardVideoAd = ttRewardVideoAd;
                showAdCallBack(0, "onRewardVideoAdLoad");
            }

            @Override
            public void onRewardVideoCached() {
                showAdCallBack(2, "onRewardVideoCached");
            }
        });
    }

    public void showRewardAd(Activity activity) {
        super.showRewardAd(activity);
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    showAdCallBack(2, "onVideoPlayStart");
                }

                @Override
                public void onAdVideoBarClick() {
                    showAdCallBack(2, "onAdClicked");
                }

                @Override
                public void onAdClose() {
                    showAdCallBack(2, "onAdClose");
                }

                @Override
                public void onVideoComplete() {
                    showAdCallBack(2, "onVideoPlayEnd");
                }

                @Override
                public void onVideoError() {
                    showAdCallBack(1, "onVideoPlayError:");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                           int errorCode, String errorMsg) {
                    // Only a verified reward reports code 0. A failed check reports code 1 with
                    // the amount, name, error code and message joined by commas.
                    if (rewardVerify) {
                        showAdCallBack(0, "onRewardVerify");
                    } else {
                        showAdCallBack(1, "onRewardVerify faild:" + rewardAmount + "," + rewardName + "," + errorCode + "," + errorMsg);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    showAdCallBack(2, "onSkippedVideo");
                }
            });
            mttRewardVideoAd.showRewardVideoAd(activity);
            // Dropped right after it is shown, so each loaded reward ad plays once and another
            // show needs a new load.
            mttRewardVideoAd = null;
        } else {
            showAdCallBack(1, "no ad now");
        }
    }

    public void loadFeedNativeAd(String codeId, Activity activity, int count) {
        super.loadFeedNativeAd(codeId, activity, count);
        // Feed-native ads are not offered here. The callback gets -1 after the base call.
        showAdCallBack(-1, "not support");
    }

    /**
     * Only the base behaviour runs, and no callback is sent from here.
     */
    public void loadFeedInfoAd(String codeId, Activity activity, int count, int w) {
        super.loadFeedInfoAd(codeId, activity, count, w);
    }

    public void loadDrawAd(String codeId, Activity activity, int count) {
        if (mTTAdNative == null) {
            showAdCallBack(-1, "not init");
            return;
        }
        super.loadDrawAd(codeId, activity, count);
        // Requests count express draw views, each with an accepted size of 1080 by 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(1080, 1920)
                .setAdCount(count)
                .build();
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                showAdCallBack(1, "drawad onError:" + i + "," + s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list is a failure with code 1. Otherwise each ad gets its video
                // and interaction listeners and a render() call before the list is handed out.
                if (list == null || list.isEmpty()) {
                    showAdCallBack(1, "drawad loadadnull");
                } else {
                    for (TTNativeExpressAd ad : list) {
                        ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                            @Override
                            public void onVideoLoad() {
                                showAdCallBack(2, "drawad onVideoLoad");
                            }

                            @Override
                            public void onVideoError(int i, int j) {
                                showAdCallBack(1, "drawad onError:" + i + "," + j);
                            }

                            @Override
                            public void onVideoAdStartPlay() {
                                showAdCallBack(2, "drawad onVideoPlayStart");
                            }

                            @Override
                            public void onVideoAdPaused() {
                                showAdCallBack(2, "drawad onVideoPlayPause");
                            }

                            @Override
                            public void onVideoAdComplete() {
                                showAdCallBack(2, "drawad onVideoPlayEnd");
                            }

                            @Override
                            public void onVideoAdContinuePlay() {
                                showAdCallBack(2, "drawad onVideoPlayResume");
                            }

                            @Override
                            public void onProgressUpdate(long l, long l1) {
                                // Playback progress is reported with code -2 rather than 2, and so
                                // is onRenderSuccess below.
                                showAdCallBack(-2, "drawad onProgressUpdate:" + l + "," + l1);
                            }

                            @Override
                            public void onClickRetry() {
                                showAdCallBack(2, "drawad onClickRetry");
                            }
                        });
                        ad.setCanInterruptVideoPlay(true);
                        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int i) {
                                showAdCallBack(2, "drawad onAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                showAdCallBack(2, "drawad onAdShow");
                            }

                            @Override
                            public void onRenderFail(View view, String s, int i) {
                                showAdCallBack(2, "drawad onRenderFail");
                            }

                            @Override
                            public void onRenderSuccess(View view, float v, float v1) {
                                showAdCallBack(-2, "drawad onRenderSuccess");
                            }
                        });
                        ad.render();
                    }
                    // Code 0 is sent right after render() has been called on each ad, without
                    // waiting for any render result.
                    XMAdHolder adHolder = new XMAdHolder();
                    adHolder.setAdMode(modeName);
                    adHolder.setAdObj(list);
                    mDrawAdList = list;
                    showAdCallBack(0, "drawad loaded", adHolder);
                }
            }
        });
    }

    public void showDrawAd(Activity activity, ViewGroup container) {
        super.showDrawAd(activity, container);
        // Each call uses up the first remaining ad: its express view is added to container and the
        // ad is removed from the list. Three loaded ads serve three calls, and a fourth call
        // reports "drawad noad".
        if (mDrawAdList == null || mDrawAdList.size() == 0) {
            showAdCallBack(1, "drawad noad");
        } else {
            container.addView(mDrawAdList.get(0).getExpressAdView());
            mDrawAdList.remove(0);
        }
    }

    public void loadFullScreenAd(String codeId, boolean isV, Activity activity) {
        if (mTTAdNative == null) {
            showAdCallBack(-1, "not init");
            return;
        }
        super.loadFullScreenAd(codeId, isV, activity);
        // Cleared before the request, so if this load fails no earlier ad is left to show.
        mttFullVideoAd = null;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(isV ? 2 : 1)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                showAdCallBack(1, "fullad error:" + s + "," + i);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Listeners are attached when the ad loads, so showFullScreenAd only has to call
                // show.
                mttFullVideoAd = ttFullScreenVideoAd;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        showAdCallBack(2, "fullad onVideoPlayStart");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        showAdCallBack(2, "fullad onAdClicked");
                    }

                    @Override
                    public void onAdClose() {
                        showAdCallBack(2, "fullad onPageDismiss");
                    }

                    @Override
                    public void onVideoComplete() {
                        showAdCallBack(2, "fullad onVideoPlayEnd");
                    }

                    @Override
                    public void onSkippedVideo() {
                        showAdCallBack(2, "fullad onSkippedVideo");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                // For full-screen ads, code 0 is sent when the video is cached, not when the ad
                // object arrives.
                showAdCallBack(0, "fullad loaded");
            }
        });
    }

    public void showFullScreenAd(Activity activity) {
        super.showFullScreenAd(activity);
        // Reports -1 when no full-screen ad has loaded. The ad stays in mttFullVideoAd after it is
        // shown.
        if (mttFullVideoAd == null) {
            showAdCallBack(-1, "fullad no ad");
        } else {
            mttFullVideoAd.showFullScreenVideoAd(activity);
        }
    }

    public void showBannerView(Activity activity, final ViewGroup container, String codeId) {
        if (mTTAdNative == null) {
            showAdCallBack(-1, "not init");
            return;
        }
        super.showBannerView(activity, container, codeId);
        // 组装广告请求参数 ：代码位、请求广告数量、 期望广告view的size,单位dp
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 60)
                .setImageAcceptedSize(600, 60)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                showAdCallBack(1, "banner error=" + i + ":" + s);
                // A failed banner load reports code 1 and also empties container.
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    showAdCallBack(1, "ads null");
                    return;
                }
                showAdCallBack(2, "banner onADReceive");
                // Only the first ad is used. The ad it replaces is destroyed, as removeBannerView
                // destroys whatever mTTAd holds at the time it is called.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                mTTAd = ads.get(0);
                // Listeners are bound before render(), because the view reaches container only
                // through onRenderSuccess.
                bindAdListener(mTTAd, container, activity);
                mTTAd.render();
            }
        });
    }

    /**
     * Empties container and destroys the current banner. mTTAd still refers to the destroyed ad
     * afterwards.
     */
    public void removeBannerView(ViewGroup container) {
        container.removeAllViews();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    public Fragment showContentView(String codeId) {
        // Content views are not supported. -1 is sent before returning whatever the base class
        // returns.
        showAdCallBack(-1, "not support");
        return super.showContentView(codeId);
    }

    /**
     * With customizeDislike set, a DislikeDialog built from the ad's filter words is installed,
     * and nothing is bound when the ad has no words. Otherwise the SDK's dislike callback is used.
     * In both modes, choosing a reason empties container, while cancel or refuse only reports code
     * 2.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customizeDislike, Activity activity, final ViewGroup container) {
        if (customizeDislike) {
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(activity, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    showAdCallBack(2, "banner onItemClick");
                    container.removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
        } else {
            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    showAdCallBack(2, "banner onSelected");
                    container.removeAllViews();
                }

                @Override
                public void onCancel() {
                    showAdCallBack(2, "banner onCancel");
                }

                @Override
                public void onRefuse() {
                    showAdCallBack(2, "banner onRefuse");
                }
            });
        }
    }

    /**
     * Forwards banner events to the callback. A render failure is code 1 and every other event is
     * code 2.
     */
    private void bindAdListener(TTNativeExpressAd ad, final ViewGroup container, Activity activity) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                showAdCallBack(2, "banner onADClicked");
            }

            @Override
            public void onAdShow(View view, int i) {
                showAdCallBack(2, "banner onAdShow");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                showAdCallBack(1, "banner error=" + i + ":" + s);
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                showAdCallBack(2, "banner onRenderSuccess");
                // The container is emptied before the new view is added, so it holds only the
                // latest rendered banner.
                container.removeAllViews();
                container.addView(view);
            }
        });
        // Binds the SDK's own dislike callback rather than the custom dialog.
        bindDislike(ad, false, activity, container);
    }
}
