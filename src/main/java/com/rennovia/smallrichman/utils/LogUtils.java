/*
 * Writes error and debug messages under one shared tag. String.valueOf turns a null message into
 * "null" before it reaches Log.
 */
package com.rennovia.smallrichman.utils;

import android.util.Log;

/**
 * 日志输出，统一的 tag。
 */
public class LogUtils {
    private static final String TAG = "smallrichman";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
