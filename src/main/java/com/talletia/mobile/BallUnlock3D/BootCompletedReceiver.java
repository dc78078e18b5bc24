package com.talletia.mobile.BallUnlock3D;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.talletia.mobile.BallUnlock3D.util.Logger;

/**
 * Acts only on the boot-completed broadcast. It stores the saved enable flag in lockEnabled, then
 * posts a StartServiceRunnable to run after a delay; the runnable is built with this receiver and
 * the context.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    boolean lockEnabled;

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
 	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
 	        lockEnabled = prefs.getBoolean("isEnableLocker", false);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephonyManager.getSimState();
            // The delay is 1000 ms, or 7000 ms when the SIM state is PIN required or PUK required.
            int delayTime = 1000;
            if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                    simState== TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                delayTime = 7000;
            }
               Logger.log("BootCompletedReceiver SimState():"+telephonyManager.getSimState());
               // Created on the thread that runs onReceive, so the runnable is posted to that
               // thread's looper.
               Handler handler = new Handler();
               handler.postDelayed(new StartServiceRunnable(this, context), delayTime);
		}
    }
}
