package com.talletia.mobile.BallUnlock3D;

import android.app.Application;

/**
 * Sets up the CrashHandler singleton with the application context when the application starts,
 * before any of its activities are created.
 */
public class CrashApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
    }
}
