/*
 * Closes the app by broadcasting the close action that the base activities listen for. It also
 * reads the installed version name through the application instance, which must already exist.
 */
package com.veldalin.android.fw.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.veldalin.android.fw.base.BaseActivity;
import com.veldalin.android.fw.base.BaseApplication;

/**
 * 应用帮助类
 */
public class ApplicationHelper {

    /** 退出应用：广播关闭所有基类Activity */
    public static void exit(Context context) {
        context.sendBroadcast(new Intent(BaseActivity.BROADCAST_KEY_CLOSE_ACTIVITY));
    }

    /** 当前版本名 */
    public static String getCurrentVersionName() {
        BaseApplication app = BaseApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup yields an empty name rather than an exception.
            return "";
        }
    }
}
