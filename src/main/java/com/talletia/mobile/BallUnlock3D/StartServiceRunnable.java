package com.talletia.mobile.BallUnlock3D;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

class StartServiceRunnable implements Runnable
{
	final BootCompletedReceiver receiver;
	final Context context;

	StartServiceRunnable(BootCompletedReceiver broadcastreceiver, Context context1)
	{
		receiver = broadcastreceiver;
		context = context1;
	}

	public void run()
	{
	    // Starts the service only when the receiver recorded the lock screen as on. 268435456 is
	    // FLAG_ACTIVITY_NEW_TASK.
	    if (receiver.lockEnabled)
	    {
	    	Log.d("BallUnlock3D", "BootCompletedReceiver  mIsLockScreenOn:" + receiver.lockEnabled +"startservice");
	        Intent intent = new Intent(context, MyLockScreenService.class);
	        intent.setFlags(268435456);
	        context.startService(intent);
	     }
	}
}
