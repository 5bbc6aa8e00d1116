/*
 * Public mutable static flags; in this code only XmAdsManager.setDebug writes one, and the others
 * keep their defaults.
 */
package com.valdanor.xmads.constant;

/**
 * Settings handed to the CSJ SDK at init. CSJ_DEBUG follows XmAdsManager.setDebug.
 */
public class XMADConfig {

    public static boolean CSJ_USE_TEXTUREVIEW = true;
    public static boolean CSJ_ALLOWSHOW_NOTIFY = true;
    public static boolean CSJ_DEBUG = false;
    public static boolean CSJ_MUTILSUPPORT = false;
}
