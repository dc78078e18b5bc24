/*
 * Reacts to screen broadcasts for the lock screen service. On screen off, when no call is active,
 * the keyguard was marked disabled and no secure lock is set, it disables the keyguard again and
 * starts LockScreen as a new task. On screen on it wakes the screen under the same call and flag
 * conditions; the custom disable action only logs.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.mobile.BallUnlock3D.util.Logger;

class ScreenStateReceiver extends BroadcastReceiver {
    final MyLockScreenService service;

    ScreenStateReceiver(MyLockScreenService svc) {
        service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Logger.log("MyLockScreenService  ACTION_SCREEN_OFF isUnLocked:" + MyLockScreenService.keyguardDisabled);
            if (!service.isInCall()) {
                // Until KeyguardCheckRunnable or SettingsContentObserver has set the flag, screen
                // off does nothing.
                if (!MyLockScreenService.keyguardDisabled)
                    return;
                // The secure-lock check is repeated at each screen off, so turning a PIN or
                // pattern on later stops LockScreen from being launched here.
                if (!service.lockStateChecker.isLockScreenSecure()) {
                    try {
                        service.disableKeyguard();
                        Intent newIntent = new Intent();
                        // Starting an activity from a receiver's Context needs
                        // FLAG_ACTIVITY_NEW_TASK, since there is no calling activity task.
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newIntent.setClass(context, LockScreen.class);
                        context.startActivity(newIntent);
                        Logger.log("MyLockScreenService startActivity");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Logger.log("MyLockScreenService  ACTION_SCREEN_ON");
            if (!service.isInCall() && MyLockScreenService.keyguardDisabled)
                service.wakeUpScreen();
        } else if (intent.getAction().equals("com.mobilephone.zte.BallUnlock3D.DISABLE_KEYGUARD")) {
            Logger.log("com.mobilephone.zte.BallUnlock3D.DISABLE_KEYGUARD");
        }
    }
}
