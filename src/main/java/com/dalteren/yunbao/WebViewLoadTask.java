/*
 * Runnable that closes the host controller with exit type 1 for its current pluginId.
 */
package com.dalteren.yunbao;

public class WebViewLoadTask implements Runnable {

    public final WebViewController host;

    public WebViewLoadTask(WebViewController host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.close(1, host.pluginId);
    }
}
