package com.talletia.mobile.BallUnlock3D;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class SettingsContentObserver extends ContentObserver {
    final MyLockScreenService service;

    public SettingsContentObserver(MyLockScreenService svc, Handler handler) {
        super(handler);
        service = svc;
    }

    /**
     * Acts only when the system lock setting actually flipped. settingEnabled holds the last value
     * seen, so repeated notifications do nothing.
     */
    @Override
    public void onChange(boolean self) {
        try {
            boolean result = service.settingsHelper.isLockScreenSecure();
            if (result != service.settingEnabled) {
                service.settingEnabled = result;
                if (result) {
                    Log.d("BallUnlock3D", "SettingsContentObserver  reenableKeyguard");
                    service.reenableKeyguard();
                } else {
                    Log.d("BallUnlock3D", "SettingsContentObserver  disableKeyguard");
                    // The flag is set first so that the next screen-off launches the custom lock
                    // screen.
                    MyLockScreenService.keyguardDisabled = true;
                    service.disableKeyguard();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
