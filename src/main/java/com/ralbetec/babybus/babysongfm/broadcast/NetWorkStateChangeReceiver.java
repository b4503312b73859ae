/*
 * Broadcast receiver whose onReceive is empty, so every broadcast it receives is ignored.
 */
package com.ralbetec.babybus.babysongfm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetWorkStateChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
