/*
 * Turns each touch gesture on the view into one back click on the host, sent on ACTION_DOWN, and
 * returns true so every touch event is consumed.
 */
package com.dalteren.yunbao;

import android.view.MotionEvent;
import android.view.View;

public class WebViewTouchListener implements View.OnTouchListener {

    public final WebViewController host;

    public WebViewTouchListener(WebViewController host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            host.sendBackClick();
        }
        return true;
    }
}
