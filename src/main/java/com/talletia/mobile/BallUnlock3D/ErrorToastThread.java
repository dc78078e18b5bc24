package com.talletia.mobile.BallUnlock3D;

import android.os.Looper;
import android.widget.Toast;

class ErrorToastThread extends Thread
{
    final String message;
    final CrashHandler crashHandler;

    ErrorToastThread(CrashHandler crashhandler, String msg)
    {
        super();
        crashHandler = crashhandler;
        message = msg;
    }

    public void run()
    {
        // The toast needs a Looper on this thread. loop() keeps the thread alive until the process
        // dies. Duration 1 is LENGTH_LONG.
        Looper.prepare();
        Toast.makeText(crashHandler.context, message, 1).show();
        Looper.loop();
    }
}
