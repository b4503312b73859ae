/*
 * Reads the screen width in pixels from the application's display metrics, for the current
 * orientation.
 */
package com.veldalin.android.fw.helper;

import com.veldalin.android.fw.base.BaseApplication;

/**
 * 设备信息帮助类
 */
public class DeviceHelper {

    /** 屏幕宽度（像素） */
    public static int getScreenWidth() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }
}
