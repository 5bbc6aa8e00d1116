// Stand-in for the YSDK wakeup result.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
}
