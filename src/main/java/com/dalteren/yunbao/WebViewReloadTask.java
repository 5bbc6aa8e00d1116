/*
 * Runnable that closes the host controller with the default exit type, passing the host's current
 * pluginId.
 */
package com.dalteren.yunbao;

public class WebViewReloadTask implements Runnable {

    public final WebViewController host;

    public WebViewReloadTask(WebViewController host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.close(WebViewController.EXIT_TYPE_DEFAULT, host.pluginId);
    }
}
