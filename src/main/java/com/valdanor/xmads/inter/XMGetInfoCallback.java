/*
 * XmAdsManager reports init results here: 0 for success, 1 for no adapter, -1 for not initialized.
 */
package com.valdanor.xmads.inter;

public interface XMGetInfoCallback {
    void callResult(int code, String msg);
}
