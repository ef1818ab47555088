// Stand-in for xUtils' LogUtils: static logging to logcat, which disLogPrint() turns off.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * The tag is fixed here, unlike xUtils, which builds it from the calling class and method.
     */
    private static final String TAG = "LogUtils";
    private static boolean print = true;

    public static void disLogPrint() {
        print = false;
    }

    public static void d(String msg) {
        if (print) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (print) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (print) Log.w(TAG, String.valueOf(msg));
    }

    public static void w(Throwable tr) {
        if (print) Log.w(TAG, tr);
    }

    public static void e(String msg) {
        if (print) Log.e(TAG, String.valueOf(msg));
    }
}
