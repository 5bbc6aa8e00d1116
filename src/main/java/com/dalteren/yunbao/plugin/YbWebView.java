/*
 * A plain WebView subclass. Its only constructor passes the context to WebView and adds no
 * settings or behaviour.
 */
package com.dalteren.yunbao.plugin;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView every plugin and list page is loaded in.
 */
public class YbWebView extends WebView {

    public YbWebView(Context context) {
        super(context);
    }
}
