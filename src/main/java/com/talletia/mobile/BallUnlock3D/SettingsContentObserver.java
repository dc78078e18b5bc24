/*
 * Watches a system setting and keeps the service's keyguard state in step with whether a secure
 * lock is set. When the value changes it stores it on the service, then re-enables the keyguard
 * for a secure lock or marks the keyguard disabled and disables it otherwise.
 */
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
     * Acts only when the system lock setting actually flipped. lockSecure holds the last value
     * seen, so repeated notifications do nothing.
     */
    @Override
    public void onChange(boolean selfChange) {
        try {
            boolean lockSecure = service.lockStateChecker.isLockScreenSecure();
            // service.lockSecure is the only state compared; an onChange that leaves the secure
            // state as it was has no effect.
            if (lockSecure != service.lockSecure) {
                service.lockSecure = lockSecure;
                if (lockSecure) {
                    Log.d("BallUnlock3D", "SettingsContentObserver  reenableKeyguard");
                    service.reenableKeyguard();
                } else {
                    Log.d("BallUnlock3D", "SettingsContentObserver  disableKeyguard");
                    // The static flag is set before disableKeyguard runs, so it stays true even if
                    // that call throws into the catch below.
                    MyLockScreenService.keyguardDisabled = true;
                    service.disableKeyguard();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
