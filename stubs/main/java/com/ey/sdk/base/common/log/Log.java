package com.ey.sdk.base.common.log;

/**
 * Stand-in for the game SDK's log: Android's log under one tag.
 */
public class Log {
    public static final String TAG = "EasySDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
