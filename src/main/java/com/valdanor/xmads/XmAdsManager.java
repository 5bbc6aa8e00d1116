/*
 * Keeps one process-wide manager whose state (inited, appId, the adapter map and the shared
 * AdCallback) is filled by initApplication and read by every later call. Calls go in this order:
 * initApplication, then initActivity so each adapter holds an activity, then loadRewardVideoAds
 * and showRewardVideoAds with the same adsMode. setCallback may come before or after init, because
 * initApplication copies the current callback into new adapters and setCallback pushes a new one
 * into existing adapters. Load and show failures go to that AdCallback, and init results go to the
 * XMGetInfoCallback passed in.
 */
package com.valdanor.xmads;

import android.app.Activity;
import android.content.Context;

import com.valdanor.xmads.adbean.XMAvailableMode;
import com.valdanor.xmads.admodel.CsjAdModel;
import com.valdanor.xmads.callback.AdModel;
import com.valdanor.xmads.constant.XMADConfig;
import com.valdanor.xmads.inter.XMGetInfoCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point of the ad layer. initApplication creates one adapter per enabled mode that has one
 * (only "csj"); requests go to the adapter named by adsMode, or the first one when it is empty.
 * Failures before init report -1 "not init", and without a matching adapter 1 "adsMode null".
 */
public class XmAdsManager {

    private static XmAdsManager instance;
    private Context mContext;
    private String appId;
    private boolean inited;
    private AdModel.AdCallback mCallback;
    /**
     * LinkedHashMap keeps insertion order, which makes "first adapter" in getModel stable; the
     * keys are the adapters' modeName.
     */
    private final Map<String, AdModel> adModels = new LinkedHashMap<>();

    public static XmAdsManager getInstance() {
        if (instance == null) {
            instance = new XmAdsManager();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        XMADConfig.CSJ_DEBUG = debug;
    }

    /**
     * A later call replaces the adapters of an earlier one. Modes ks, gdt and fs have no adapter.
     */
    public void initApplication(Context app, String appId, String name, XMAvailableMode mode, XMGetInfoCallback callback) {
        mContext = app;
        this.appId = appId;
        // Set before any adapter is built, so even an init that creates no adapter counts as
        // inited, and later calls report 1 rather than -1.
        inited = true;
        // Clearing drops the old adapters, so a second init with csj false leaves none.
        adModels.clear();
        if (mode.csj) {
            AdModel model = new CsjAdModel();
            // Copied here because setCallback only updates adapters already in the map.
            model.mCallback = mCallback;
            model.initApplication(app, name, appId);
            adModels.put(model.modeName, model);
        }
        if (adModels.isEmpty()) {
            callback.callResult(1, "adsMode null");
        } else {
            callback.callResult(0, "init success " + adModels.keySet());
        }
    }

    public void initActivity(Activity activity, XMGetInfoCallback callback) {
        if (!inited) {
            callback.callResult(-1, "not init");
        } else if (adModels.isEmpty()) {
            callback.callResult(1, "adsMode null");
        } else {
            for (AdModel model : adModels.values()) {
                model.initActivity(activity);
            }
            callback.callResult(0, "initActivity success");
        }
    }

    public void onResume(Activity activity) {
        // No adapter here follows the activity's resume.
    }

    public void onPause(Activity activity) {
        // No adapter here follows the activity's pause.
    }

    /**
     * Adapters bound to this activity let it go; they need initActivity again before loading.
     */
    public void onDestroy(Activity activity) {
        for (AdModel model : adModels.values()) {
            // Identity match: only adapters whose stored context is this very activity are reset.
            if (model.mContext == activity) {
                model.mContext = null;
                if (model instanceof CsjAdModel) {
                    ((CsjAdModel) model).mTTAdNative = null;
                }
            }
        }
    }

    public void setCallback(AdModel.AdCallback callback) {
        mCallback = callback;
        for (AdModel model : adModels.values()) {
            model.mCallback = callback;
        }
    }

    public void loadRewardVideoAds(String posId, String adsMode, Activity activity, boolean isVertical, String userId, String extra) {
        AdModel model = getModel(adsMode);
        if (model != null) {
            // userId goes into the extraDataStr position of AdModel.loadRewardAd.
            model.loadRewardAd(isVertical, posId, userId, activity);
        }
    }

    public void showRewardVideoAds(String adsMode, Activity activity) {
        AdModel model = getModel(adsMode);
        if (model != null) {
            model.showRewardAd(activity);
        }
    }

    public String getXMID() {
        return appId;
    }

    public Context getContext() {
        return mContext;
    }

    private AdModel getModel(String adsMode) {
        AdModel model = null;
        if (!inited) {
            fail(-1, "not init");
            return null;
        }
        // A null or empty adsMode takes the first adapter; with an empty map that stays null and
        // fails with 1.
        if (adsMode == null || adsMode.isEmpty()) {
            if (!adModels.isEmpty()) {
                model = adModels.values().iterator().next();
            }
        } else {
            model = adModels.get(adsMode);
        }
        if (model == null) {
            fail(1, "adsMode null");
        }
        return model;
    }

    /**
     * Without a callback set, the failure is dropped, so calls made before setCallback fail
     * silently.
     */
    private void fail(int code, String msg) {
        if (mCallback != null) {
            mCallback.callResult(code, msg, null);
        }
    }
}
