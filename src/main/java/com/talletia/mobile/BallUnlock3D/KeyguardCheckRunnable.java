/*
 * Runs on the service's handler to decide whether the system keyguard may be turned off. Only when
 * the keyguard is not in restricted input mode, no secure lock is set, and the SIM is not waiting
 * for a PIN or PUK does it disable the keyguard and set the shared static flag; every other case
 * re-posts the service's delayed task after 2000 ms.
 */
package com.talletia.mobile.BallUnlock3D;

import android.telephony.TelephonyManager;
import android.util.Log;

class KeyguardCheckRunnable implements Runnable {
    final MyLockScreenService service;

    KeyguardCheckRunnable(MyLockScreenService svc) {
        service = svc;
    }

    @Override
    public void run() {
        boolean lockSecure = service.lockStateChecker.isLockScreenSecure();
        if (!service.keyguardManager.inKeyguardRestrictedInputMode() && !lockSecure) {
            Log.d("BallUnlock3D", "MyLockScreenService  StartRunnable  disableKeyguard");
            int simState = service.telephony.getSimState();
            // retry later while the SIM still asks for a PIN or PUK
            if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                service.handler.postDelayed(service.delayedUnlockTask, 2000L);
            } else {
                service.disableKeyguard();
                // This static flag is read by ScreenStateReceiver to decide whether to launch
                // LockScreen on screen off.
                MyLockScreenService.keyguardDisabled = true;
            }
        } else {
            // A secure lock or restricted input mode keeps the check retrying every 2 s, with no
            // limit on attempts.
            service.handler.postDelayed(service.delayedUnlockTask, 2000L);
        }
    }
}
