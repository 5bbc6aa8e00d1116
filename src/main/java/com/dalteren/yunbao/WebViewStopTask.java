/*
 * Stops the host's web view loading; while active it steps back through the whole history to its
 * first page and clears active, otherwise it closes the host with the default exit type.
 */
package com.dalteren.yunbao;

public class WebViewStopTask implements Runnable {

    public final WebViewController host;

    public WebViewStopTask(WebViewController host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.webView != null) {
            host.webView.stopLoading();
            if (host.active) {
                while (host.webView.canGoBack()) {
                    host.webView.goBack();
                }
                host.active = false;
            } else {
                host.close(WebViewController.EXIT_TYPE_DEFAULT, host.pluginId);
            }
        }
    }
}
