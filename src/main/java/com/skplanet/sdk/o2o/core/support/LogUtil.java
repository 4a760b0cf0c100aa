/*
 * Static logging under one tag. Debug and info messages appear only when the SDK properties' debug
 * flag is set, so they need the SDK to be initialized. Errors are always logged.
 */
package com.skplanet.sdk.o2o.core.support;

import android.util.Log;

import com.skplanet.sdk.o2o.core.O2OSDK;

/**
 * SDK 로그. d, i 는 디버그 모드에서만 출력한다.
 */
public class LogUtil {

    private static final String TAG = "O2OSDK";

    public static void d(String message) {
        if (O2OSDK.getProperties().isDebug()) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (O2OSDK.getProperties().isDebug()) {
            Log.i(TAG, message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
