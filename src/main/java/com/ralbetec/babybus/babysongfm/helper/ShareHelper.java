/*
 * Wraps the social share service as a process-wide singleton. array_platform_name and
 * array_platform_media are parallel arrays, so index i gives a platform's label and its share
 * target. performShare passes title, text and link for the chosen target to the service returned
 * by getUMSocialService.
 */
package com.ralbetec.babybus.babysongfm.helper;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享：通过友盟社会化分享服务分享到各平台
 */
public class ShareHelper {
    /** 分享平台名称，与 array_platform_media 顺序一致 */
    public static final String[] array_platform_name = {"新浪微博", "微信好友", "微信朋友圈", "QQ好友", "QQ空间"};
    public static final SHARE_MEDIA[] array_platform_media = {SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    private static ShareHelper _instance = null;

    private ShareHelper() {
    }

    /**
     * The context is not kept: the share service needs no per-app setup here.
     */
    public static synchronized ShareHelper getInstance(Context ctx) {
        // The singleton is created lazily under the class lock; the ctx argument is never read.
        if (_instance == null) {
            _instance = new ShareHelper();
        }
        return _instance;
    }

    public static UMSocialService getUMSocialService() {
        // The same fixed descriptor is passed on every call.
        return UMServiceFactory.getUMSocialService("com.umeng.share");
    }

    public void performShare(SHARE_MEDIA media, String title, String content, String url, Activity activity) {
        getUMSocialService().share(activity, media, title, content, url);
    }
}
