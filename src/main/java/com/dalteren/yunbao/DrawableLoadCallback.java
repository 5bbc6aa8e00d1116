/*
 * Relays drawables from the download manager to the owning controller's handler as a
 * WHAT_HANDLE_ICONS message, so the icons are handled on that handler's thread instead of the
 * download thread.
 */
package com.dalteren.yunbao;

import android.graphics.drawable.Drawable;
import android.os.Message;

public class DrawableLoadCallback implements ImageDownloadManager.DownloadCallback {

    public final ResourceLoadThread thread;

    public DrawableLoadCallback(ResourceLoadThread thread) {
        this.thread = thread;
    }

    @Override
    public void onDownloaded(Drawable[] icons) {
        Message message = new Message();
        message.what = ResourceLoadThread.WHAT_HANDLE_ICONS;
        message.obj = icons;
        thread.controller.handler.sendMessage(message);
    }
}
