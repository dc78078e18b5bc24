/*
 * Static debug logging under the same fixed tag that LogUtil uses.
 */
package com.talletia.mobile.BallUnlock3D.util;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d("BallUnlock3D", msg);
    }
}
