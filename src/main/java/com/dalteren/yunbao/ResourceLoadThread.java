/*
 * Runs one icon download off the calling thread: it passes its parallel name and URL arrays to the
 * download manager, whose callback relays the drawables back to the controller's handler.
 */
package com.dalteren.yunbao;

public class ResourceLoadThread extends Thread {

    static final int WHAT_HANDLE_ICONS = 1000;
    public final PluginController controller;
    public final String[] urls;
    public final String[] names;

    public ResourceLoadThread(PluginController controller, String[] names, String[] urls) {
        this.controller = controller;
        this.names = names;
        this.urls = urls;
    }

    @Override
    public void run() {
        super.run();
        ImageDownloadManager.getInstance(controller.context)
                .downloadIcons(names, urls, new DrawableLoadCallback(this));
    }

}
