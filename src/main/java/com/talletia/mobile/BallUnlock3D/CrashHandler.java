/*
 * Installs itself as the process-wide default uncaught exception handler and stores the previous
 * one. On a crash it toasts the message on a new thread, waits 3 s, stops MyLockScreenService if
 * it is running, and kills the process.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Context;
import android.content.Intent;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	Context context;

	private CrashHandler(){}

	public static CrashHandler getInstance(){
		if (instance == null){
			instance = new CrashHandler();
		}
		return instance;
	}

	private boolean reportCrash(Throwable ex){
		if (ex != null){
			new ErrorToastThread(this, ex.getLocalizedMessage()).start();
		}
		return true;
	}

	/**
	 * init has to run before any crash is handled, since uncaughtException uses the stored
	 * context.
	 */
	public void init(Context context){
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex){
		if (!reportCrash(ex) && defaultHandler != null){
			defaultHandler.uncaughtException(thread, ex);
		}else{
			try{
				// The pause gives the toast thread time to show the message before the process
				// ends.
				Thread.sleep(3000L);
			}catch (InterruptedException e){
				e.printStackTrace();
			}
			if (ServiceUtil.isServiceRunning(context, "com.talletia.mobile.BallUnlock3D.MyLockScreenService")){
				context.stopService(new Intent(context, MyLockScreenService.class));
			}

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

}
