/*
 * Starts activities with chosen transition animations and stores the back animations in the
 * started activity's extras. finish later sets a result, closes the activity, and lets the base
 * activity classes replay those animations. slideActivity marks the extras with a slide type
 * instead of passing animation ids.
 */
package com.veldalin.android.fw.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.veldalin.android.fw.base.BaseActionBarActivity;
import com.veldalin.android.fw.base.BaseActivity;

/**
 * 页面跳转帮助类
 * 回退动画参数放入Bundle，由基类Activity的getAnimParams读取，setBackAnim使用
 */
public class NavigationHelper {

    /**
     * 跳转页面
     *
     * @param from          当前页面
     * @param to            目标页面
     * @param extras        参数，可为null
     * @param finishFrom    是否关闭当前页面
     * @param enterAnim     进入动画
     * @param exitAnim      退出动画
     * @param backEnterAnim 回退时进入动画
     * @param backExitAnim  回退时退出动画
     */
    public static void startActivity(Activity from, Class<?> to, Bundle extras, boolean finishFrom,
                                     int enterAnim, int exitAnim, int backEnterAnim, int backExitAnim) {
        // A Bundle from the caller is written into directly, so the back-animation keys also
        // appear in the object the caller holds.
        Bundle bundle = Helper.isNull(extras) ? new Bundle() : extras;
        bundle.putInt("KEY_BACKENTERANIM", backEnterAnim);
        bundle.putInt("KEY_BACKEXITANIM", backExitAnim);
        Intent intent = new Intent(from, to);
        intent.putExtras(bundle);
        from.startActivity(intent);
        // This must come right after startActivity to replace the transition, and 0 for both ids
        // means no animation.
        from.overridePendingTransition(enterAnim, exitAnim);
        if (finishFrom) {
            from.finish();
        }
    }

    /** 跳转页面，回退时使用滑动动画 */
    public static void slideActivity(Activity from, Class<?> to, Bundle extras, boolean finishFrom) {
        Bundle bundle = Helper.isNull(extras) ? new Bundle() : extras;
        bundle.putString("KEY_ACTIVITYANIMTYPE", "slide");
        // All animation ids are 0 here, and the slide type key carries the choice instead.
        startActivity(from, to, bundle, finishFrom, 0, 0, 0, 0);
    }

    /** 设置结果并关闭页面，播放回退动画 */
    public static void finish(Activity act, int resultCode, Intent data) {
        act.setResult(resultCode, data);
        act.finish();
        // Only the two base activity types replay a back animation. Any other activity closes with
        // the default transition.
        if (act instanceof BaseActivity) {
            ((BaseActivity) act).setBackAnim();
        } else if (act instanceof BaseActionBarActivity) {
            ((BaseActionBarActivity) act).setBackAnim();
        }
    }

    /** 用浏览器下载Apk */
    public static void downApkWithBrowse(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
