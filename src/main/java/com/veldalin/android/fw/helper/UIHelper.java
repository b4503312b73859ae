/*
 * Sets visibility or a click listener on several views at once, finding each view by id under an
 * Activity or a parent View, or taking the views directly. Each overload runs the same loop: look
 * up or take a view, skip it if the isNotNull check rejects it, then apply the value, so ids that
 * are absent from the layout are passed over without error.
 */
package com.veldalin.android.fw.helper;

import android.app.Activity;
import android.view.View;

/**
 * User Interface 帮助类
 */
public class UIHelper {

    /*************************
     * 设置控件显示状态
     *
     * @param act
     * @param status
     * @param viewIds
     *************************/
    public static final void visibleViews(Activity act, int status, int... viewIds) {
        View view;
        // With no ids the loop runs zero times and nothing changes; status goes straight to
        // setVisibility, so it should be one of View.VISIBLE, INVISIBLE or GONE.
        for (int viewId : viewIds) {
            view = act.findViewById(viewId);
            if (Helper.isNotNull(view)) {
                view.setVisibility(status);
            }
        }
    }
    public static final void visibleViews(View parentView,int visibility,int... viewIds){
        View view;
        for (int viewId:viewIds){
            view = parentView.findViewById(viewId);
            if (Helper.isNotNull(view)){
                view.setVisibility(visibility);
            }
        }
    }

    public static final void visibleViews(int visibility,View... views){
        for (View view:views){
            if (Helper.isNotNull(view)){
                view.setVisibility(visibility);
            }
        }
    }
    /*************************
     * 设置控件单击事件监听
     *
     * @param act
     * @param listener
     * @param viewIds
     *************************/
    public static final void setViewClickEvent(Activity act, View.OnClickListener listener, int... viewIds) {
        // The click overloads add an isNotEmpty guard on the array before looping, and the same
        // listener object is shared by every matched view.
        if (Helper.isNotEmpty(viewIds)) {
            View view;
            for (int viewId : viewIds) {
                view = act.findViewById(viewId);
                if (Helper.isNotNull(view)) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    public static final void setViewClickEvent(View parentView,View.OnClickListener listener,int... viewIds){
        if (Helper.isNotEmpty(viewIds)){
            View view;
            for (int viewId:viewIds){
                view = parentView.findViewById(viewId);
                if (Helper.isNotNull(view)){
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    public static final void setViewClickEvent(View.OnClickListener listener,View... views){
        if (Helper.isNotEmpty(views)){
            for (View view:views){
                if (Helper.isNotNull(view)){
                    view.setOnClickListener(listener);
                }
            }
        }
    }
}
