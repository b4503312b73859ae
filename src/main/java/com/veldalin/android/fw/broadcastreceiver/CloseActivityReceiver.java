package com.veldalin.android.fw.broadcastreceiver;

import android.content.BroadcastReceiver;

/**
 * 全局关闭Activity的广播接收器，由各基类Activity匿名实现
 */
public abstract class CloseActivityReceiver extends BroadcastReceiver {
}
