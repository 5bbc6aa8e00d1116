/*
 * Wraps one loaded splash ad so it can be carried in a holder and shown later in a caller's
 * container. setAd stores the ad, getAd returns it as a plain Object, and showAd routes the ad's
 * click, show, skip and time-over events to the caller's callback before it attaches the ad's
 * view.
 */
package com.valdanor.xmads.adbean;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.valdanor.xmads.XmAdsManager;
import com.valdanor.xmads.callback.AdModel;
import com.valdanor.xmads.utils.Util;

public class XMCsjSplashAd {

    public TTSplashAd mSplashAd = null;

    /**
     * Calls Util.postSomething with the manager's XMID and context before passing code and message
     * on. The callback always gets null as its third argument.
     */
    private void showAdCallBack(int code, String msg, final AdModel.AdCallback adCallback) {
        Util.postSomething(XmAdsManager.getInstance().getXMID(), "data",
                "ks", "flag", XmAdsManager.getInstance().getContext());
        adCallback.callResult(code, msg, null);
    }

    /**
     * Returns null when setAd has not been given an ad.
     */
    public Object getAd() {
        if (mSplashAd != null) {
            return mSplashAd;
        } else {
            return null;
        }
    }

    public void setAd(TTSplashAd ads) {
        mSplashAd = ads;
    }

    /**
     * Returns true only when an ad is set and it gives a non-null view, which is then added to
     * container. Every ad event reaches the callback with code 2.
     */
    public boolean showAd(ViewGroup container, final AdModel.AdCallback callback) {
        if (mSplashAd != null) {
            mSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    showAdCallBack(2, "splash onAdClicked", callback);
                }

                @Override
                public void onAdShow(View view, int i) {
                    showAdCallBack(2, "splash onAdShowStart", callback);
                }

                @Override
                public void onAdSkip() {
                    showAdCallBack(2, "splash onSkippedAd", callback);
                }

                @Override
                public void onAdTimeOver() {
                    showAdCallBack(2, "splash onAdShowEnd", callback);
                }
            });
            View view = mSplashAd.getSplashView();
            if (view != null) {
                container.addView(view);
                return true;
            }
        }
        return false;
    }
}
