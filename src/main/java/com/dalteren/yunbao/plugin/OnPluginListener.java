/*
 * Host callbacks keyed by pluginId. One pair reports a page opening and closing; the other reports
 * normal and ad rewards, each carrying the page's raw Reward.
 */
package com.dalteren.yunbao.plugin;

/**
 * What the host hears from the plugin pages: entering and leaving a page and the rewards it grants.
 */
public interface OnPluginListener {

    void onEnterGame(int pluginId);

    void onExitGame(int pluginId);

    void onGetReward(Reward reward, int pluginId);

    void onGetAdReward(Reward reward, int pluginId);
}
