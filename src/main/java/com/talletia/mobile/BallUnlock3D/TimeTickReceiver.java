/*
 * Passes time, carrier-name and battery broadcasts on to the LockScreen it was built with. Which
 * broadcasts actually arrive depends on the filter it is registered with.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeTickReceiver extends BroadcastReceiver {
    final LockScreen lockScreen;

    TimeTickReceiver(LockScreen screen) {
        lockScreen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // All three clock actions lead to the same refresh. An action that matches none of the
        // branches below is ignored.
        if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            lockScreen.refreshClock();
        } else if ("android.provider.Telephony.SPN_STRINGS_UPDATED".equals(action)) {
            lockScreen.handleSimIntent(intent);
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            lockScreen.onBatteryIntent(intent);
        }
    }
}
