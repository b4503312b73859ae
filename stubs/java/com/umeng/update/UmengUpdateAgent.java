// Stand-in for the Umeng update SDK's class of the same name: there is no update server, so a check
// reports UpdateStatus.No unless setUpdateResponse (for tests) has made an update available;
// startDownload opens the update's address with ACTION_VIEW.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener sListener;
	private static UpdateResponse sResponse;

	/** The update this stand-in reports as available; null for none. */
	public static void setUpdateResponse(UpdateResponse response) {
		sResponse = response;
	}

	// Delta updates, the Wi-Fi-only check and the SDK's own popup do not exist here.
	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Answers the listener later on the main thread, as the SDK does. */
	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		final UpdateResponse response = sResponse;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only Yes or No comes back here; the SDK can also report NoneWifi and Timeout.
				listener.onUpdateReturned(response != null ? UpdateStatus.Yes : UpdateStatus.No, response);
			}
		});
	}

	public static void startDownload(Context context, UpdateResponse response) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.path));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
