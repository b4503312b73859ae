// Stand-in for the Umeng social SDK's enum of the same name: the platforms a share can be meant for.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * The SDK's enum lists many more platforms than these five.
	 */
	SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
