package com.weltero.dict.utils;

import android.util.Log;

import com.weltero.dict.common.Constant;

/**
 * Log output that shows only while tracing is on (Constant.TRACE).
 */
public class Trace {

    public static void d(String tag, String msg) {
        if (Constant.TRACE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Constant.TRACE) {
            Log.i(tag, msg);
        }
    }

    /**
     * Logcat keeps nothing back, so there is nothing to write out.
     */
    public static void flushLocked() {
    }
}
