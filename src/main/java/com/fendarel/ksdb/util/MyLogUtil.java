/*
 * Error-level logging under a fixed tag or a given one; String.valueOf logs a null message as
 * "null".
 */
package com.fendarel.ksdb.util;

import android.util.Log;

/**
 * 调试日志
 */
public class MyLogUtil {
    private static final String TAG = "MyLogUtil";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
