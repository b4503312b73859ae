// Stand-in for the Umeng social SDK's configuration (what UMSocialService.getConfig returns): it
// holds the platform login (SSO) handlers, and this stand-in has none.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** The login handler for an activity result's request code: always null (no SSO). */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
