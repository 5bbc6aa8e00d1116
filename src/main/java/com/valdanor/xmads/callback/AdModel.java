package com.valdanor.xmads.callback;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valdanor.xmads.adbean.XMAdHolder;

/**
 * Base of the ad network adapters. Each request is recorded in lastRequest; results reach the
 * callback through showAdCallBack.
 */
public abstract class AdModel {

    public interface AdCallback {
        void callResult(int code, String msg, XMAdHolder holder);
    }

    public String modeName;
    public Context mContext;
    public AdCallback mCallback;
    public String lastRequest;

    public void initApplication(Context app, String appName, String appId) {
        lastRequest = "initApplication " + appName + "," + appId;
    }

    public void initActivity(Context activity) {
        mContext = activity;
        lastRequest = "initActivity";
    }

    public void loadSplashAd(String codeId, Activity activity, ViewGroup container) {
        lastRequest = "loadSplashAd " + codeId;
    }

    public void showSplashAd(Activity activity, ViewGroup container) {
        lastRequest = "showSplashAd";
    }

    public void showSplashAd(FragmentActivity activity, ViewGroup container) {
        lastRequest = "showSplashAd";
    }

    public void loadRewardAd(boolean isV, String codeId, String extraDataStr, Activity activity) {
        lastRequest = "loadRewardAd " + codeId;
    }

    public void showRewardAd(Activity activity) {
        lastRequest = "showRewardAd";
    }

    public void loadFeedNativeAd(String codeId, Activity activity, int count) {
        lastRequest = "loadFeedNativeAd " + codeId;
    }

    public void loadFeedInfoAd(String codeId, Activity activity, int count, int w) {
        lastRequest = "loadFeedInfoAd " + codeId;
    }

    public void loadDrawAd(String codeId, Activity activity, int count) {
        lastRequest = "loadDrawAd " + codeId;
    }

    public void showDrawAd(Activity activity, ViewGroup container) {
        lastRequest = "showDrawAd";
    }

    public void loadFullScreenAd(String codeId, boolean isV, Activity activity) {
        lastRequest = "loadFullScreenAd " + codeId;
    }

    public void showFullScreenAd(Activity activity) {
        lastRequest = "showFullScreenAd";
    }

    public void showBannerView(Activity activity, ViewGroup container, String codeId) {
        lastRequest = "showBannerView " + codeId;
    }

    public Fragment showContentView(String codeId) {
        lastRequest = "showContentView " + codeId;
        return null;
    }

    public void showAdCallBack(int code, String msg) {
        showAdCallBack(code, msg, null);
    }

    public void showAdCallBack(int code, String msg, XMAdHolder holder) {
        if (mCallback != null) {
            mCallback.callResult(code, msg, holder);
        }
    }
}
