// Stand-in for the YSDK anti-addiction instruction.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String title;
    public String content;
    public String msg;
    public String url;

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", type=" + type + ", modal=" + modal + ", title=" + title
                + ", content=" + content + ", msg=" + msg + ", url=" + url + "}";
    }
}
