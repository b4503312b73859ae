/*
 * Tells whether the active network, Wi-Fi or mobile data is connected, each through the system
 * ConnectivityManager.
 */
package com.veldalin.android.fw.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态帮助类
 */
public class NetworkHelper {

    private static boolean isConnected(NetworkInfo info) {
        // Null info counts as disconnected, because there is no active network when offline and a
        // device may lack a network type entirely.
        return info != null && info.isConnected();
    }

    private static ConnectivityManager getManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** 当前网络是否已连接 */
    public static boolean isNetworkAvailable(Context context) {
        // This reflects whichever network the system currently uses, of any type.
        return isConnected(getManager(context).getActiveNetworkInfo());
    }

    /** Wifi是否已连接 */
    public static boolean isWifiOk(Context context) {
        return isConnected(getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    /** 移动网络是否已连接 */
    public static boolean isCellOk(Context context) {
        return isConnected(getManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }
}
