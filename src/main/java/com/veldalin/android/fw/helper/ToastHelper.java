/*
 * Shows short or long toasts from text or a string resource, using the application as the Context
 * so callers need no activity. It must run after BaseApplication's onCreate.
 */
package com.veldalin.android.fw.helper;

import android.widget.Toast;

import com.veldalin.android.fw.base.BaseApplication;

/**
 * Toast 帮助类，使用Application的Context
 */
public class ToastHelper {

    public static void showToast(String msg) {
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * resId must name a string resource.
     */
    public static void showToast(int resId) {
        Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(int resId) {
        Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
    }
}
