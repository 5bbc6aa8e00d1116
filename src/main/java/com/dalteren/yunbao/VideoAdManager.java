/*
 * Keeps one rewarded video ad preloaded for a placement and relays its events to the web page
 * host. init picks one of two backends once from isUseApi: the AdManager listener in API mode, or
 * the XmAdsManager callbacks otherwise. loadAd moves state from UNLOAD to LOADING, the backend
 * callbacks move it to LOADED or retry up to maxRetryTimes, and closing an ad schedules a reload
 * through handler message 1000. A reward flag set when playback earns it is consumed on close by
 * posting message 1003 to the host controller's handler.
 */
package com.dalteren.yunbao;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dalteren.ad.AdManager;
import com.dalteren.ad.video.AdListener;
import com.valdanor.xmads.XmAdsManager;
import com.valdanor.xmads.adbean.XMAdHolder;
import com.valdanor.xmads.callback.AdModel;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdManager {

    /**
     * loadAd refuses LOADING and LOADED; UNLOAD and LOAD_ONE, the latter set while a failed load
     * is retried, let it start a load.
     */
    public enum AdState {
        AD_STATE_UNLOAD,
        AD_STATE_LOADING,
        AD_STATE_LOAD_ONE,
        AD_STATE_LOADED,
    }

    /**
     * Empty type; every callback casts hostCallback to WebViewController.HostListener, so a
     * non-null host has to be one.
     */
    public interface VideoAdHost {

    }

    public static VideoAdManager instance;
    public long loadTime;
    public String tag = "VideoAdManager";
    public AdState state;
    public boolean rewarded;
    /**
     * Retries used since the last reload; a failed load retries only while this is below
     * maxRetryTimes.
     */
    public int retryTimes;
    public int maxRetryTimes;
    public VideoAdHost hostCallback;
    public AdModel.AdCallback preLoadCallback, playCallback;
    public AdListener listener;
    /**
     * Last placement given to loadAd; retries and the reload message reuse it.
     */
    public String posId;
    // Cleared by YunBaoSdk.destroy with the rest of this instance's references.
    public Activity activity;
    public AdModel.AdCallback callback;
    public XMAdHolder currentAd;
    /**
     * The no-argument Handler binds to the Looper of the thread creating the instance, so
     * getInstance has to first run on a thread with a Looper.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                reload(posId);
            }
        }
    };

    /**
     * The backend chosen in init stays for the life of the instance, while loadAd rereads isUseApi
     * on each call.
     */
    public static VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
            instance.init();
        }
        return instance;
    }

    public final void init() {
        state = AdState.AD_STATE_UNLOAD;
        retryTimes = 0;
        rewarded = false;
        if (YunBaoSdk.getInstance().isUseApi()) {
            listener = new AdListener() {
                @Override
                public void onLoad(AdManager.AD_STATE adState, String msg) {
                    YunBaoLog.logVerbose(true, tag, "ad listener onLoad state : " + adState + ", info : " + msg);
                    // Only the end and error states change state; any other load state is just
                    // logged.
                    if (adState == AdManager.AD_STATE.AD_STATE_LOAD_END) {
                        state = AdState.AD_STATE_LOADED;
                        loadTime = System.currentTimeMillis();
                    } else if (adState == AdManager.AD_STATE.AD_STATE_LOAD_ERROR) {
                        // With maxRetryTimes 2, the first two errors reload at once with
                        // retryTimes 1 then 2, and the third sets UNLOAD.
                        if (retryTimes < maxRetryTimes) {
                            state = AdState.AD_STATE_LOAD_ONE;
                            retryTimes++;
                            loadAd(posId);
                        } else {
                            state = AdState.AD_STATE_UNLOAD;
                        }
                    }
                }

                @Override
                public void onOperate(AdManager.AD_STATE adState, String msg) {
                    YunBaoLog.logVerbose(true, tag, "ad listener onOperate state : " + adState + ", info : " + msg);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("adCallbackInfo", msg);
                        params.put("adCallbackState", adState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (hostCallback != null) {
                        ((WebViewController.HostListener) hostCallback).controller.sendEvent("api_ad", params);
                    }

                    // On close, a pending reward is signalled to the host 300 ms later and
                    // cleared, then a reload is queued after 100 ms.
                    if (adState == AdManager.AD_STATE.AD_STATE_OPERATE_CLOSE) {
                        if (rewarded) {
                            if (hostCallback != null) {
                                ((WebViewController.HostListener) hostCallback).controller.handler.sendEmptyMessageDelayed(1003, 300L);
                            }

                            setRewarded(VideoAdManager.this, false);
                        }

                        handler.sendEmptyMessageDelayed(1000, 100);
                    }
                    // onAdCompleted runs after every operate event, not only on close.
                    if (hostCallback != null) {
                        ((WebViewController.HostListener) hostCallback).onAdCompleted();
                    }
                }

                @Override
                public void onPlay(AdManager.AD_STATE adState, String msg) {
                    YunBaoLog.logVerbose(true, tag, "ad listener onPlay state : " + adState + ", info : " + msg);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("adCallbackInfo", msg);
                        params.put("adCallbackState", adState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (hostCallback != null) {
                        ((WebViewController.HostListener) hostCallback).controller.sendEvent("api_ad", params);
                    }

                    // Only PLAY_END grants the reward; it is handed on when the close event
                    // arrives.
                    if (adState == AdManager.AD_STATE.AD_STATE_PLAY_END) {
                        setRewarded(VideoAdManager.this, true);
                    } else if (adState == AdManager.AD_STATE.AD_STATE_PLAY_ERROR) {
                        if (hostCallback != null) {
                            ((WebViewController.HostListener) hostCallback).controller.showToast("广告播放失败,请重试");
                        }
                    }

                    if (hostCallback != null) {
                        ((WebViewController.HostListener) hostCallback).onAdCompleted();
                    }
                }
            };

            AdManager.getInstance().setAdListener(listener);
        } else {
            playCallback = new AdModel.AdCallback() {

                @Override
                public void callResult(int errorCode, String errorMsg, XMAdHolder holder) {

                    YunBaoLog.logVerbose(true, tag, "playAdCallback resutl error : " + errorCode + ", flag : " + errorMsg + ", posId : " + posId);

                    JSONObject param = new JSONObject();
                    try {
                        param.put("adCallback", errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (hostCallback != null) {
                        ((WebViewController.HostListener) hostCallback).controller.sendEvent("ad", param);
                    }


                    // The message text, not the code, tells events apart; reward verification only
                    // sets the flag.
                    if (errorMsg.equals("onRewardVerify")) {
                        setRewarded(VideoAdManager.this, true);
                    } else if (errorMsg.equals("onAdClose")) {
                        // The host gets 1004 at once on close, then 1003 after 300 ms if the
                        // reward was earned.
                        if (hostCallback != null) {
                            ((WebViewController.HostListener) hostCallback).controller.handler.sendEmptyMessage(1004);
                        }

                        if (rewarded) {
                            if (hostCallback != null) {
                                ((WebViewController.HostListener) hostCallback).controller.handler.sendEmptyMessageDelayed(1003, 300L);
                            }

                            setRewarded(VideoAdManager.this, false);
                        }

                        handler.sendEmptyMessageDelayed(1000, 100);
                    }
                    if (hostCallback != null) {
                        ((WebViewController.HostListener) hostCallback).onAdCompleted();
                    }

                    // An error code of 1 shows a toast after the events above have been handled.
                    if (errorCode == 1) {
                        if (hostCallback != null) {
                            ((WebViewController.HostListener) hostCallback).controller.showToast("广告播放失败,请重试");
                        }
                    }
                }
            };

            preLoadCallback = new AdModel.AdCallback() {

                @Override
                public void callResult(int i, String msg, XMAdHolder holder) {
                    YunBaoLog.logVerbose(true, tag, "preLoadAdCallback resutl error : " + i + ", flag : " + msg + ", retryTimes : " + retryTimes + ", posId : " + posId);
                    JSONObject param = new JSONObject();
                    try {
                        param.put("adCallback", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (hostCallback != null) {
                        ((WebViewController.HostListener) hostCallback).controller.sendEvent("ad", param);
                    }

                    // Messages not listed here leave state unchanged, so a load stays LOADING
                    // until a listed message arrives.
                    if (msg.equals("onRewardVideoAdLoad")) {
                        state = AdState.AD_STATE_LOADED;
                        loadTime = System.currentTimeMillis();
                    } else if (msg.startsWith("loaderror")
                            || msg.equals("load no ad")
                            || msg.startsWith("adsMode null")
                            || msg.equals("server error")
                            || msg.startsWith("server error")
                            || msg.equals("no ad now")
                            || msg.equals("ad expired")
                            || msg.equals("already showed")
                            || msg.equals("not init")) {
                        if (retryTimes < maxRetryTimes) {
                            state = AdState.AD_STATE_LOAD_ONE;
                            retryTimes++;
                            loadAd(posId);
                        } else {
                            state = AdState.AD_STATE_UNLOAD;
                        }
                    }
                }
            };
        }
    }

    public static boolean setRewarded(VideoAdManager manager, boolean rewarded) {
        manager.rewarded = rewarded;
        return rewarded;
    }

    public final void checkTimeout() {
        // 20 * 60 * 1000 is 1,200,000 ms, 20 minutes; with loadTime still 0 any current time
        // exceeds it, so an instance that never loaded also ends up UNLOAD.
        if (System.currentTimeMillis() - loadTime > 20 * 60 * 1000) {
            YunBaoLog.logWarn(true, tag, "video time out..");
            state = AdState.AD_STATE_UNLOAD;
        }
    }

    public final void loadAd(final String posid) {
        if (posid == null) {
            YunBaoLog.logWarn(true, tag, "load error posId is null");
            return;
        }

        // Stored before the state check, so even a rejected call changes the placement used by
        // later retries and reloads.
        this.posId = posid;


        if (state == AdState.AD_STATE_LOADED || state == AdState.AD_STATE_LOADING) {
            YunBaoLog.logWarn(true, tag, "load state error " + state);
            return;
        }
        // Set before the request so a second loadAd during it is rejected.
        state = AdState.AD_STATE_LOADING;

        YunBaoSdk sdk = YunBaoSdk.getInstance();

        if (sdk.isUseApi()) {
            // A true result marks the ad loaded at once; false leaves LOADING until the listener
            // reports the outcome.
            if (AdManager.getInstance().load(posid)) {
                state = AdState.AD_STATE_LOADED;
            }
        } else {
            XmAdsManager.getInstance().setCallback(preLoadCallback);
            // With no current activity, nothing is requested and the state goes back to UNLOAD, so
            // a later call can load.
            if (sdk.getCurAct() != null) {
                // The orientation argument is the inverse of AppInfo.isLandscape for the current
                // activity.
                XmAdsManager.getInstance().loadRewardVideoAds(posid, "", sdk.getCurAct(), !AppInfo.isLandscape(sdk.getCurAct()), sdk.getUserId(), "ext");
            } else {
                state = AdState.AD_STATE_UNLOAD;
            }
        }
    }


    /**
     * checkTimeout runs first so an ad loaded more than 20 minutes ago drops to UNLOAD and can
     * load again, while a fresher LOADED ad makes loadAd return early; the retry count restarts at
     * 0.
     */
    public void reload(final String posid) {
        checkTimeout();

        retryTimes = 0;

        loadAd(posid);
    }
}
