/*
 * Initializes CIAService once per process, before any screen can start a verification.
 */
package cn.pelravo.miaozhua;

import android.app.Application;

import cn.alrilia.sdk.CIAService;

public class MiaozhuaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 号码验证 SDK
        CIAService.init(this);
    }
}
