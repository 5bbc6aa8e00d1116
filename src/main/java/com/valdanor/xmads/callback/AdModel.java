/*
 * Every load and show hook is empty by default, so a subclass overrides only the ad kinds it
 * supports, and the rest do nothing when XmAdsManager calls them. initActivity records the context
 * that XmAdsManager.onDestroy later compares and clears. All results funnel through showAdCallBack
 * to the single AdCallback.
 */
package com.valdanor.xmads.callback;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valdanor.xmads.adbean.XMAdHolder;

/**
 * Base of the ad network adapters. Results reach the callback through showAdCallBack.
 */
public abstract class AdModel {

    public interface AdCallback {
        void callResult(int code, String msg, XMAdHolder holder);
    }

    /**
     * XmAdsManager uses this as the map key and the adsMode name, and reads it right after
     * initApplication, so a subclass must have set it by then.
     */
    public String modeName;
    public Context mContext;
    public AdCallback mCallback;

    public void initApplication(Context app, String appName, String appId) {
    }

    public void initActivity(Context activity) {
        mContext = activity;
    }

    public void loadSplashAd(String codeId, Activity activity, ViewGroup container) {
    }

    public void showSplashAd(Activity activity, ViewGroup container) {
    }

    public void showSplashAd(FragmentActivity activity, ViewGroup container) {
    }

    public void loadRewardAd(boolean isV, String codeId, String extraDataStr, Activity activity) {
    }

    public void showRewardAd(Activity activity) {
    }

    public void loadFeedNativeAd(String codeId, Activity activity, int count) {
    }

    public void loadFeedInfoAd(String codeId, Activity activity, int count, int w) {
    }

    public void loadDrawAd(String codeId, Activity activity, int count) {
    }

    public void showDrawAd(Activity activity, ViewGroup container) {
    }

    public void loadFullScreenAd(String codeId, boolean isV, Activity activity) {
    }

    public void showFullScreenAd(Activity activity) {
    }

    public void showBannerView(Activity activity, ViewGroup container, String codeId) {
    }

    /**
     * Null unless a subclass supplies a content Fragment.
     */
    public Fragment showContentView(String codeId) {
        return null;
    }

    /**
     * Short form for results that carry no loaded ad.
     */
    public void showAdCallBack(int code, String msg) {
        showAdCallBack(code, msg, null);
    }

    public void showAdCallBack(int code, String msg, XMAdHolder holder) {
        // Results are dropped while no callback is set.
        if (mCallback != null) {
            mCallback.callResult(code, msg, holder);
        }
    }
}
