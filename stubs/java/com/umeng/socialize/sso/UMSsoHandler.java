// Stand-in for the Umeng social SDK's class of the same name: takes a platform login's activity result.
// This stand-in has no platform logins, so no handler exists.
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {
	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
