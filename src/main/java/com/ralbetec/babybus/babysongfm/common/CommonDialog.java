/*
 * Builds a centred modal dialog with an optional title, a message and up to two buttons whose text
 * is tinted by the current theme. One of the init variants must run before the dialog is first
 * shown, because onCreate only reads the fields that init stores. The alert forms hide the cancel
 * button and the confirm forms show both. Every convenience form turns off back and outside-touch
 * cancelling and uses a width factor of 0.8. Each visible button dismisses the dialog and then
 * calls the matching method on the stored listener, if there is one.
 */
package com.ralbetec.babybus.babysongfm.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldalin.android.fw.helper.Helper;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.interfaces.DialogClickListener;

/**
 * 通用对话框
 * 
 */
public class CommonDialog extends Dialog {

    private String title;
    private String content;
    private String cancelText;
    private String confirmText;
    private DialogClickListener callBack;
    private boolean isCanceledOnTouchOutside;
    private boolean isBackCancelable;
    /**
     * Fraction of the display width used for the dialog; it stays 0.0f until an init variant runs.
     */
    private float widthPer;

    private Context ctx;
    private Resources res;

    private boolean isCancelButtonGone;
    private boolean isConfirmButtonGone;

    /**
     * These alignment flags are read only in onCreate, so their setters must be called before the
     * dialog is first shown; if both are set, centring wins because it is applied second.
     */
    private boolean isContentLeftAlign = false;
    private boolean isContentCenterAlign = false;

    public CommonDialog(Context context) {
        // The context is kept because onCreate casts it to Activity to check isFinishing and reads
        // theme colours through its resources.
        super(context, R.style.FW_Custom_Dialog);
        ctx = context;
        res = ctx.getResources();
    }

    public void initAlert(String content, String confirmText, DialogClickListener dialogCallback) {
        // Alert form: empty title and cancel text, cancel button hidden, confirm button shown, not
        // cancellable by back or by an outside touch.
        init("", content, "", confirmText, dialogCallback, false, false, true, false, 0.8f);
    }

    public void initAlertWithTitle(String title, String content, String confirmText,
            DialogClickListener dialogCallback) {
        init(title, content, "", confirmText, dialogCallback, false, false, true, false, 0.8f);
    }

    public void initConfirm(String content, String confirmText, DialogClickListener dialogCallback) {
        // The empty cancel text passed here is later replaced by the default cancel label, because
        // the confirm forms keep the cancel button visible.
        initConfirm(content, "", confirmText, dialogCallback);
    }

    public void initConfirm(String content, String cancelText, String confirmText,
            DialogClickListener dialogCallback) {
        // Both buttons stay visible; passing false for both visibility flags is what separates
        // confirm forms from alert forms.
        init("", content, cancelText, confirmText, false, false, dialogCallback);
    }

    public void initConfirmWithTitle(String title, String content, String confirmText,
            DialogClickListener dialogCallback) {
        initConfirmWithTitle(title, content, "", confirmText, dialogCallback);
    }

    public void initConfirmWithTitle(String title, String content, String cancelText,
            String confirmText, DialogClickListener dialogCallback) {
        init(title, content, cancelText, confirmText, false, false, dialogCallback);
    }

    public void init(String title, String content, String cancelText, String confirmText,
            boolean isConfirmButtonGone, boolean isCancelButtonGone, DialogClickListener dialogCallback) {
        // The visibility flags arrive in confirm-then-cancel order and are passed on in
        // cancel-then-confirm order, matching the parameter names of the full init.
        init(title, content, cancelText, confirmText, dialogCallback, false, false, isCancelButtonGone,
                isConfirmButtonGone, 0.8f);
    }

    public void init(String title, String content, String cancelText, String confirmText,
            DialogClickListener dialogCallBack, boolean isCanceledOnTouchOutside,
            boolean isBackCancelable, boolean isCancelButtonGone, boolean isConfirmButtonGone,
            float widthPer) {
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.content = content;
        this.callBack = dialogCallBack;
        this.widthPer = widthPer;
        this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
        this.isBackCancelable = isBackCancelable;
        this.isCancelButtonGone = isCancelButtonGone;
        this.isConfirmButtonGone = isConfirmButtonGone;

        // Only a visible cancel button gets the default label when no text is given; a hidden one
        // keeps the empty text.
        if (!isCancelButtonGone) {
            if (Helper.isEmpty(cancelText)) {
                this.cancelText = ctx.getString(R.string.text_btn_cancel);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_commondialog);
        // When the host activity is already finishing, the content view is set but titles,
        // buttons, listeners and width are left unfilled.
        if (((Activity) ctx).isFinishing()) {
            return;
        }

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        // 设置Cancel
        setCancelable(isBackCancelable);

        // 设置窗口大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is a fraction of the display width in pixels, for example 1080 * 0.8 = 864.
        lp.width = (int) (dm.widthPixels * widthPer);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        View horizontal_line_title = findViewById(R.id.horizontal_line_title);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        Button bt_cancel = (Button) findViewById(R.id.bt_cancel);
        Button bt_confirm = (Button) findViewById(R.id.bt_confirm);
        View Vertical_line = findViewById(R.id.vertical_line);
        LinearLayout ll_bt = (LinearLayout) findViewById(R.id.ll_bt);

        // An empty title hides the title view and its separator line together.
        if (Helper.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
            horizontal_line_title.setVisibility(View.GONE);
        }
        else {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
            horizontal_line_title.setVisibility(View.VISIBLE);
        }
        
        // The theme index is reduced modulo the colour count, so index 7 with 5 colours picks
        // colour 2.
        int channelIndex = AppHelper.getCurrentThemeIndex();
        if (isConfirmButtonGone) {
            bt_confirm.setVisibility(View.GONE);
            // The divider between the buttons is hidden whenever either button is hidden.
            Vertical_line.setVisibility(View.GONE);
        }
        else {
            bt_confirm.setTextColor(res.getColor(AppConstant.array_bgcolor[channelIndex%AppConstant.array_bgcolor.length]));
            bt_confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is dismissed before the callback, so the listener runs after the
                    // dialog has closed.
                    dismiss();
                    if (Helper.isNotNull(callBack)) {
                        callBack.confirmClick();
                    }
                }
            });
        }
        if (isCancelButtonGone) {
            bt_cancel.setVisibility(View.GONE);
            Vertical_line.setVisibility(View.GONE);
        }
        else {
            bt_cancel.setTextColor(res.getColor(AppConstant.array_bgcolor[channelIndex%AppConstant.array_bgcolor.length]));
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    if (Helper.isNotNull(callBack)) {
                        callBack.cancelClick();
                    }
                }
            });
        }

        // With both buttons hidden, the whole button row is removed as well.
        if (isCancelButtonGone && isConfirmButtonGone) {
            ll_bt.setVisibility(View.GONE);
        }

        // Empty content leaves the layout's own text and gravity untouched.
        if (Helper.isNotEmpty(content)) {
            if (isContentLeftAlign) {
                tv_content.setGravity(Gravity.LEFT);
            }
            if (isContentCenterAlign) {
                tv_content.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            tv_content.setText(content);
        }
        // Empty button texts leave the labels defined in the layout.
        if (Helper.isNotEmpty(cancelText)) {
            bt_cancel.setText(cancelText);
        }
        if (Helper.isNotEmpty(confirmText)) {
            bt_confirm.setText(confirmText);
        }
    }

    public void setContentLeftAlign(boolean isContentLeftAlign) {
        this.isContentLeftAlign = isContentLeftAlign;
    }

    public void setContentCenterAlign(boolean isContentCenterAlign) {
        this.isContentCenterAlign = isContentCenterAlign;
    }

}
