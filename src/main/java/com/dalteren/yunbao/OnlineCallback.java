/*
 * A JsonCallback that only logs, under the tag Utils. It logs the parsed result at verbose level
 * on success and the exception as a warning on failure, and changes no state.
 */
package com.dalteren.yunbao;

import org.json.JSONObject;

/**
 * The answer of a plugin/online post: only logged.
 */
public class OnlineCallback implements JsonCallback {

    @Override
    public void onSuccess(JSONObject result) {
        YunBaoLog.logVerbose(true, "Utils", "setOnline result : " + result);
    }

    @Override
    public void onFailure(Exception err) {
        YunBaoLog.logWarn(true, "Utils", "setOnline failed : " + err);
    }
}
