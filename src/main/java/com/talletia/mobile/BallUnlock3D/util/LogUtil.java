/*
 * Static debug and error logging, both under the fixed tag BallUnlock3D.
 */
package com.talletia.mobile.BallUnlock3D.util;

import android.util.Log;

public class LogUtil {
    public static void debug(String msg) {
        Log.d("BallUnlock3D", msg);
    }

    public static void error(String msg) {
        Log.e("BallUnlock3D", msg);
    }
}
