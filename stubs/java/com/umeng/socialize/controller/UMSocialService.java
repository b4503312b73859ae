// Stand-in for the Umeng social SDK's class of the same name: shares through Android's own share
// sheet (ACTION_SEND in a chooser) instead of the platforms' SDKs.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

public class UMSocialService {

	private final String mDescriptor;
	private final SocializeConfig mConfig = new SocializeConfig();

	UMSocialService(String descriptor) {
		mDescriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** Offers title and text (with the url appended unless the text holds it) to the share sheet. */
	public void share(Activity activity, SHARE_MEDIA media, String title, String content, String url) {
		Log.i(mDescriptor, "share " + media + " " + url);
		// The media is only logged: the chooser lists every app that takes text, whichever
		// platform was asked for.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content.contains(url) ? content : content + "\n" + url);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
