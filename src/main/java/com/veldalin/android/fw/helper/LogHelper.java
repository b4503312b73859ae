/*
 * Forwards log calls to android.util.Log only while the public isDebug flag is true, so logging
 * can be switched on at runtime.
 */
package com.veldalin.android.fw.helper;

import android.util.Log;

/**
 * 日志帮助类，isDebug为true时才输出
 */
public class LogHelper {

    private static final String TAG = "LogHelper";

    /** 是否输出日志 */
    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, msg);
    }

    /**
     * This overload uses the fixed tag when the caller gives none.
     */
    public static void v(String msg) {
        v(TAG, msg);
    }
}
