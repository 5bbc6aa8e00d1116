package com.privera.android.horque;

import android.app.Application;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.dalteren.yunbao.YunBaoSdk;
import com.valdanor.xmads.XmAdsManager;
import com.valdanor.xmads.adbean.XMAvailableMode;
import com.valdanor.xmads.inter.XMGetInfoCallback;

public class BaseApplication extends Application {
    /**
     * Set in onCreate to this application.
     */
    public static BaseApplication INDSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INDSTANCE=this;
        //dont do things in app create,do it whern user agree private policy
    }

    /**
     * 隐私政策同意后的初始化
     */
    protected void afterAgreePro() {
         /*YSDK*/
        YSDKApi.init();
        XmAdsManager.getInstance().setDebug(true);
        XMAvailableMode mode = new XMAvailableMode(false,false,true,false);

        XmAdsManager.getInstance().initApplication(INDSTANCE,"YOUR_APP_ID", "狙神荣耀", mode, new XMGetInfoCallback() {
            @Override
            public void callResult(int i, String s) {
                // The init result is only logged; no later step depends on it.
                Log.e("xmads","initApplication:"+i+","+s);
            }
        });
        YunBaoSdk.getInstance().initApplication(INDSTANCE, "YOUR_APP_SECRET", "YOUR_APP_ID", "YOUR_CHANNEL_ID");
    }

}
