// Stand-in for the ad client's manager: loads and plays a plain rewarded video, reporting to the listener.
package com.dalteren.ad;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.dalteren.ad.video.AdListener;

public class AdManager {

    public enum AD_STATE {
        AD_STATE_LOAD_END,
        AD_STATE_LOAD_ERROR,
        AD_STATE_PLAY_START,
        AD_STATE_PLAY_END,
        AD_STATE_PLAY_ERROR,
        AD_STATE_OPERATE_CLOSE,
    }

    private static AdManager instance;

    private AdListener listener;
    private String appId;
    /** The position whose ad is loaded and not yet shown, or null. */
    private String loadedPosId;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void initApplication(Application application, String appId) {
        this.appId = appId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The outcome goes to the listener's onLoad; returns false since nothing counts as loaded
     * before that.
     */
    public boolean load(String posId) {
        if (TextUtils.isEmpty(posId)) {
            loadedPosId = null;
            if (listener != null) {
                listener.onLoad(AD_STATE.AD_STATE_LOAD_ERROR, "empty posId");
            }
            return false;
        }
        loadedPosId = posId;
        if (listener != null) {
            listener.onLoad(AD_STATE.AD_STATE_LOAD_END, posId);
        }
        return false;
    }

    /** Plays the loaded ad once: start, end, then close. */
    public void show(Activity activity) {
        String posId = loadedPosId;
        loadedPosId = null;
        if (listener == null) {
            return;
        }
        if (posId == null) {
            listener.onPlay(AD_STATE.AD_STATE_PLAY_ERROR, "no ad loaded");
            return;
        }
        listener.onPlay(AD_STATE.AD_STATE_PLAY_START, posId);
        listener.onPlay(AD_STATE.AD_STATE_PLAY_END, posId);
        listener.onOperate(AD_STATE.AD_STATE_OPERATE_CLOSE, posId);
    }

    public void destroy() {
        listener = null;
        loadedPosId = null;
    }
}
