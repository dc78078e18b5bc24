/*
 * Runnable that starts MyLockScreenService with the stored context if the receiver's lockEnabled
 * flag is set.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

class StartServiceRunnable implements Runnable
{
	final BootCompletedReceiver receiver;
	final Context context;

	StartServiceRunnable(BootCompletedReceiver receiver, Context context)
	{
		this.receiver = receiver;
		this.context = context;
	}

	/**
	 * lockEnabled is read when run executes, not when the runnable is built, so a later change to
	 * it still counts.
	 */
	public void run()
	{
	    // Starts the service only when the receiver recorded the lock screen as on.
	    if (receiver.lockEnabled)
	    {
	    	Log.d("BallUnlock3D", "BootCompletedReceiver  mIsLockScreenOn:" + receiver.lockEnabled +"startservice");
	        Intent intent = new Intent(context, MyLockScreenService.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startService(intent);
	     }
	}
}
