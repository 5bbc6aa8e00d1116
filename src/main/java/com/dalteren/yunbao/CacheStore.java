/*
 * Thin static wrappers over one private SharedPreferences file, reopened by name on every call.
 * Writes go through apply, so a later read in the same process already sees the new value while
 * the disk write finishes in the background.
 */
package com.dalteren.yunbao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's values kept in the SharedPreferences file "yunbao_sdk", and the encoding the backend
 * protocol puts on each key and value.
 */
public class CacheStore {

    public static final String PREFS_NAME = "yunbao_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads an int when the default is an Integer, else a String.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        // The default's type picks the getter. get(ctx, k, 5) returns an Integer. get(ctx, k,
        // null) reads a String whose default is "null", because String.valueOf of a null Object
        // gives that text. A key stored with the other type makes SharedPreferences throw
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return prefs(context).getInt(key, (Integer) defaultValue);
        }
        return prefs(context).getString(key, String.valueOf(defaultValue));
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Base64 (NO_WRAP) of the UTF-8 bytes.
     */
    public static String encrypt(String s) {
        // NO_WRAP keeps the result on one line with no trailing newline, so "ab" becomes "YWI=". A
        // null s throws NullPointerException.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
