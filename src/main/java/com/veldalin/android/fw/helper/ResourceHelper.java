/*
 * Inflates a layout without a parent, so the root's XML layout params are not applied.
 */
package com.veldalin.android.fw.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 资源帮助类
 */
public class ResourceHelper {

    /** 载入布局，不指定父布局 */
    public static View loadLayout(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
