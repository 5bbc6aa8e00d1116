/*
 * Turns a JSONObject of request parameters into an encrypted POST body or a query string. post
 * copies every pair into a new object, passing key and value through CacheStore.encrypt, then
 * starts an HttpTask with it. buildQueryString joins pairs with "&", either as plain URL-encoded
 * key=value or as encrypted key$value.
 */
package com.dalteren.yunbao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * A null params sends a null body with no marker. The "encryption" marker is added after the
     * loop, so its own key and value are not encrypted.
     */
    public static void post(String url, JSONObject params, final JsonCallback callback) {
        JSONObject paramsObj = null;

        //请求参数
        if (params != null) {
            paramsObj = new JSONObject();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object obj = params.opt(key);
                try {
                    // String.valueOf turns numbers and nested objects into text before they are
                    // encrypted. A pair whose put fails is skipped.
                    paramsObj.put(CacheStore.encrypt(key), CacheStore.encrypt(String.valueOf(obj)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //加密标志
            try {
                paramsObj.put("encryption", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        new HttpTask(url, "POST", paramsObj, callback).start();
    }

    /**
     * Example, unencrypted: {"q":"a b","n":2} gives "q=a+b&n=2". In encrypted mode each part is
     * URL-encoded first and then encrypted.
     */
    public static String buildQueryString(JSONObject params, boolean encrypt) {
        if (params == null) {
            return "";
        }

        StringBuilder query = new StringBuilder();
        boolean first = true;
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object obj = params.opt(key);
            if (first){
                //首次输入参数时
                first = false;
            } else {
                //第二次输入参数时，会输入&符号
                query.append("&");
            }
            try {
                if (encrypt) {
                    String encryptKey = CacheStore.encrypt(URLEncoder.encode(key, "utf-8"));
                    String encryptValue = CacheStore.encrypt(URLEncoder.encode(obj.toString(), "utf-8"));
                    String keyValue = encryptKey + "$" + encryptValue;
                    query.append(keyValue);
                } else {
                    String encodeKey = URLEncoder.encode(key, "utf-8");
                    String encodeValue = URLEncoder.encode(obj.toString(), "utf-8");
                    query.append(encodeKey+"="+encodeValue);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return query.toString();
    }
}
