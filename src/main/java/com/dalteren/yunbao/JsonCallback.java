/*
 * A two-method result contract. Each HttpTask run calls exactly one of them, on that task's worker
 * thread.
 */
package com.dalteren.yunbao;

import org.json.JSONObject;

/**
 * The answer of an HttpTask, called on its thread.
 */
public interface JsonCallback {

    void onSuccess(JSONObject result);

    void onFailure(Exception err);
}
