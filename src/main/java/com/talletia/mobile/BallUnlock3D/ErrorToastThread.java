package com.talletia.mobile.BallUnlock3D;

import android.os.Looper;
import android.widget.Toast;

class ErrorToastThread extends Thread
{
    final String message;
    final CrashHandler crashHandler;

    ErrorToastThread(CrashHandler crashHandler, String message)
    {
        super();
        this.crashHandler = crashHandler;
        this.message = message;
    }

    public void run()
    {
        // The toast needs a Looper on this thread. loop() keeps the thread alive until the process
        // dies.
        Looper.prepare();
        Toast.makeText(crashHandler.context, message, Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
