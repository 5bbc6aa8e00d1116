/*
 * Runnable that ignores its host argument and does nothing when run.
 */
package com.dalteren.yunbao;

public class NoOpTask implements Runnable {

    public NoOpTask(WebViewController host) {
    }

    @Override
    public void run() {
    }
}
