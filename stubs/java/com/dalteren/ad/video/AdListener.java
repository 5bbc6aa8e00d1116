// Stand-in for the ad client's video listener: load, play and operate events.
package com.dalteren.ad.video;

import com.dalteren.ad.AdManager;

public interface AdListener {
    void onLoad(AdManager.AD_STATE state, String msg);

    void onPlay(AdManager.AD_STATE state, String msg);

    void onOperate(AdManager.AD_STATE state, String msg);
}
