// Stand-in for the Umeng analytics SDK's class of the same name: records nothing, only logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent " + eventId + " " + map);
	}

	/**
	 * Only logged here; the SDK times the app's sessions from these onResume and onPause calls.
	 */
	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "onPageEnd " + page);
	}
}
