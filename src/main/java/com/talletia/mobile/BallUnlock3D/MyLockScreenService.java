package com.talletia.mobile.BallUnlock3D;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.mobile.BallUnlock3D.util.Logger;

/**
 * Long-running foreground service that controls the system keyguard. When the lock screen is not
 * secure, onStartCommand either disables the keyguard at once, if the static keyguardDisabled flag
 * is set, or hands the decision to KeyguardCheckRunnable two seconds later. onCreate registers a
 * screen on/off receiver and a secure-settings observer, and onDestroy removes them and re-enables
 * the keyguard. Package-private fields such as handler, keyguardManager, lockStateChecker and
 * telephony are set in onCreate and can be reached by the helper classes, each of which is given
 * this service.
 */
public class MyLockScreenService extends Service {
	/**
	 * Static; onStartCommand reads it to choose between disabling the keyguard at once and the
	 * delayed check.
	 */
	public static boolean keyguardDisabled = false;
	private PowerManager.WakeLock  wakeLock;
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    private boolean keyguardHeld = false;
    KeyguardManager keyguardManager = null;
    /** Managed keyguard locker. */
    private KeyguardManager.KeyguardLock keyguardLock = null;

    Handler handler = null;

    /** Our delayed keyguard task. */
    KeyguardCheckRunnable delayedUnlockTask = null;
    
    /** Lock state helper. */
    LockStateChecker lockStateChecker = null;
    
    /** Our local copy of it. */
    boolean lockSecure = false;

    /** Reference to telephony manager. */
    TelephonyManager telephony = null;
	
	/**
	 * Built when the service object is created, with a Handler tied to the constructing thread,
	 * and its change callbacks are delivered on that thread.
	 */
	private SettingsContentObserver settingsObserver = new SettingsContentObserver(this, new Handler());

    public static final Uri secureSettingsUri = Uri.parse("content://settings/secure");
    private void registerSettingsObserver() {
        ContentResolver resolver = this.getContentResolver();
        // The true argument also matches descendant URIs, so any change under secure settings is
        // reported.
        resolver.registerContentObserver(secureSettingsUri, true, settingsObserver);
    }

    private void unregisterSettingsObserver() {
        ContentResolver resolver = this.getContentResolver();
        resolver.unregisterContentObserver(settingsObserver);
    }

    /*
     * Returns whether a call is ringing or in progress.
     */
    final boolean isInCall() {
        // Ringing and off-hook both count as in a call; idle and any unknown state do not.
        int callState = telephony.getCallState();
        boolean duringCall = false;
        switch (callState) {
        case TelephonyManager.CALL_STATE_IDLE:
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	duringCall = true;
            break;
        case TelephonyManager.CALL_STATE_RINGING:
        	duringCall = true;
            break;
        default:
        }
        
        return duringCall;
    }
    
	
    /** Disable keyguard, releasing any lock held before. */
    final void disableKeyguard() {
        // A previous lock is re-enabled and dropped first, so this service holds only one disable
        // request at a time.
        if (this.keyguardLock!=null) {
            this.keyguardLock.reenableKeyguard();
            this.keyguardLock = null;
        }
        this.keyguardLock = this.keyguardManager.newKeyguardLock("BallUnlock3D");
        this.keyguardLock.disableKeyguard();
    }
    
    /** Reenable keyguard. */
    final void reenableKeyguard() {
        if (this.keyguardLock!=null) {
            this.keyguardLock.reenableKeyguard();
            this.keyguardLock = null;
        }
    }

    final void wakeUpScreen() {
    	// Acquired and released at once; with ON_AFTER_RELEASE the release resets the
    	// user-activity timer, so the screen stays on a little longer.
    	wakeLock.acquire();   		
        wakeLock.release();
    	Logger.log("wakeUpScreen");
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		android.util.Log.d("BallUnlock3D", "MyLockScreenService  onCreate");
		super.onCreate();
        this.handler = new Handler();
        
        // Delayed keyguard runnable
        this.delayedUnlockTask = new KeyguardCheckRunnable(this);
		

		// Register broadcast receiver for screen state and screen shutoff
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("com.mobilephone.zte.BallUnlock3D.DISABLE_KEYGUARD");
		//set service to be foreground
		Notification notification = new Notification();
		// Marks the service as foreground with id 10000 and an empty notification, which makes the
		// system less likely to stop it.
		startForeground(10000, notification);
		// This is the highest priority a receiver may request.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(screenReceiver, filter);

        // Register for settings changes.
        registerSettingsObserver();

        // Locker mechanics
        this.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // This first lock is never used to disable anything; disableKeyguard re-enables it and
        // replaces it on first use.
        this.keyguardLock = this.keyguardManager.newKeyguardLock("");

		// Create device wakelocker.
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A dim-screen lock with ON_AFTER_RELEASE, used only by wakeUpScreen.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "BallUnlock3D");
        
        this.lockStateChecker = new LockStateChecker(getApplicationContext());
        // The secure flag is read once here; onStartCommand checks again on each start, using a
        // local variable of the same name that hides this field.
        this.lockSecure = this.lockStateChecker.isLockScreenSecure();
        
        this.telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenReceiver);
        unregisterSettingsObserver();
        // Re-enabling here means that stopping the service gives back the system keyguard.
        reenableKeyguard();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		android.util.Log.d("BallUnlock3D", "MyLockScreenService  onStart");
		//检查设置能否开关lockScreen
		boolean lockSecure = this.lockStateChecker.isLockScreenSecure(); 
		// Both branches act only when the lock screen is not secure, so a secure lock is never
		// disabled or queued here.
		if(MyLockScreenService.keyguardDisabled) {
			
			if(!lockSecure) {
				//禁用屏幕锁屏
				android.util.Log.d("BallUnlock3D", "MyLockScreenService  onStartCommand  disableKeyguard");
                disableKeyguard();
			}
			
		}else{
			if(!lockSecure) {
                    // With keyguardDisabled false, KeyguardCheckRunnable runs on the handler 2000
                    // ms later.
                    this.handler.postDelayed(this.delayedUnlockTask, 2000);
			}
		
		}
		
		// START_STICKY asks the system to recreate the service after it is killed and to call
		// onStartCommand again, possibly with a null intent.
		return START_STICKY;
	}

}
