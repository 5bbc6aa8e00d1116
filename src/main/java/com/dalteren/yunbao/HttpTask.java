/*
 * A one-shot worker thread. The constructor fixes the url, method, body and callback, and start()
 * runs run() on a new thread. run() opens the connection, writes params as UTF-8 JSON when given,
 * reads the whole response and parses it as a JSONObject. Exactly one callback method is called
 * per run, on that worker thread. Any exception (a bad URL, an I/O error, a body that is not JSON)
 * is logged and turned into onFailure.
 */
package com.dalteren.yunbao;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends params as a JSON body with the given method, then hands the JSON answer, or the failure
 * (an HTTP error status included), to the callback on this thread.
 */
public class HttpTask extends Thread {

    public final String url;
    public final String method;
    public final JSONObject params;
    public final JsonCallback callback;

    public HttpTask(String url, String method, JSONObject params, JsonCallback callback) {
        this.url = url;
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONObject result;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // A null params sends no body and no Content-Type header.
            if (params != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                os.write(params.toString().getBytes("UTF-8"));
                os.close();
            }
            // getInputStream throws IOException for a 4xx or 5xx status, so those answers go to
            // the catch and never reach the parser.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                body.write(buf, 0, len);
            }
            is.close();
            // An empty body, or one that is not a JSON object, throws JSONException here and also
            // ends in onFailure.
            result = new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            YunBaoLog.logWarn(true, "HttpTask", url + " failed : " + e);
            if (callback != null) {
                callback.onFailure(e);
            }
            // The early return keeps onSuccess from running with an unset result; the finally
            // block still disconnects before the method leaves.
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // onSuccess runs after the disconnect and outside the try, so an exception thrown by the
        // callback is not turned into onFailure.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
