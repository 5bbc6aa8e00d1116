/*
 * Plain holder with public fields; the setters only assign, so setting the fields directly works
 * the same.
 */
package com.valdanor.xmads.adbean;

/**
 * A loaded ad handed to the caller: the mode that loaded it and the ad object itself.
 */
public class XMAdHolder {

    public String adMode;
    public Object adObj;

    public void setAdMode(String adMode) {
        this.adMode = adMode;
    }

    public void setAdObj(Object adObj) {
        this.adObj = adObj;
    }
}
