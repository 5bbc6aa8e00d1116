/*
 * XmAdsManager.initApplication reads only csj; the other three flags are stored but create no
 * adapter there.
 */
package com.valdanor.xmads.adbean;

/**
 * Which ad networks may be used, in the order ks, csj, gdt, fs.
 */
public class XMAvailableMode {

    public boolean ks;
    public boolean csj;
    public boolean gdt;
    public boolean fs;

    public XMAvailableMode(boolean ks, boolean csj, boolean gdt, boolean fs) {
        this.ks = ks;
        this.csj = csj;
        this.gdt = gdt;
        this.fs = fs;
    }
}
