/*
 * Shows one of two fixed web pages, chosen by an int extra in the launching intent that defaults
 * to feedback, under a matching title tinted with the current theme colour. getBundleParams sets
 * type, which reload and reloadWebview both read to pick the title and the URL. The chrome client
 * installed in reload sends each page file-upload request to a system content picker and keeps the
 * page's callback in a field. onActivityResult delivers the picked Uri to that callback and then
 * clears the field.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.NavigationHelper;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.base.AppWebViewActivity;
import com.ralbetec.babybus.babysongfm.common.AppConstant;
import com.ralbetec.babybus.babysongfm.common.AppHelper;

public class WebViewActivity extends AppWebViewActivity implements
        View.OnClickListener {
    protected View container_title;

    /**
     * Request code for the picker; onActivityResult ignores results with any other code.
     */
    public static final int FILECHOOSER_RESULTCODE = 11111;

    /**
     * Values stored under ACTIVITY_TYPE; any other value loads no page and sets no title.
     */
    public static final int FEEDBACK = 1;
    public static final int ABOUT_US = 2;
    public static final String ACTIVITY_TYPE = "activity_type";

    /** 1、意见反馈 2、关于我们 */
    private int type;

    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Pending callback from the openFileChooser variants, which take a single Uri.
     */
    ValueCallback<Uri> mUploadMessage;
    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        initializationData();
        reloadWebview();
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }

    @Override
    protected void doBack(int keyCode, KeyEvent event) {
        // Finishes with RESULT_OK and passes the launching intent back as the result data.
        NavigationHelper.finish(WebViewActivity.this, RESULT_OK, getIntent());
    }

    @Override
    protected void setResultForSwipeBack(Activity act) {

    }

    @Override
    public void onGlobalErrorClick() {
        // Retries the same URL that type selected.
        reloadWebview();
    }

    @Override
    protected void initViews() {
        super.initViews();
        container_title = findViewById(R.id.container_title);

    }

    private void reloadWebview() {
        // If type is still 0 or holds an unknown value, neither branch runs and nothing loads.
        if (FEEDBACK == type) {
            getWebView().loadUrl("http://feedback.example/ergefm/p");
        } else if (ABOUT_US == type) {
            getWebView().loadUrl("http://about.example/product/ergefm/about.html");
        }
    }

    @Override
    public void onGlobalNoDataClick() {
    }

    @Override
    protected void getBundleParams() {
        Intent oldIntent = getIntent();
        // Default used when the intent, its extras or the key is missing; extras {activity_type:
        // 2} give ABOUT_US.
        type = FEEDBACK;
        if (Helper.isNotNull(oldIntent)) {
            Bundle bundle = oldIntent.getExtras();
            if (Helper.isNotNull(bundle)) {
                if (bundle.containsKey(ACTIVITY_TYPE)) {
                    type = bundle.getInt(ACTIVITY_TYPE);
                }
            }
        }
    }

    @Override
    protected void reload() {
        // Cached here because refreshUI, called at the end of this method, reads res.
        res = getResources();

        // No default case, so unknown types keep whatever title text titleView already has.
        switch (type) {
            case FEEDBACK:
                titleView.setText(R.string.title_feedback);
                break;
            case ABOUT_US:

                titleView.setText(R.string.title_about_us);
                break;
        }

        // Replaces the WebView's chrome client, so file inputs on the page open the picker below.
        getWebView().setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // Unlike the other handlers, this one lets the picker offer any MIME type instead of
            // only images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsgs, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadMessages = uploadMsgs;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                return true;
            }
        });
        // Colours the title bar from the current theme index.
        refreshUI(AppHelper.getCurrentThemeIndex());
    }

    private void refreshUI(int channelIndex) {
        // Wraps the index into the colour array; with length 5, index 7 becomes 2.
        channelIndex = channelIndex % AppConstant.array_bgcolor.length;
        container_title.setBackgroundColor(res.getColor(AppConstant.array_bgcolor[channelIndex]));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Uri result = null;
            // A cancelled pick or missing data yields null, which tells the page that no file was
            // chosen.
            if (null == intent || resultCode != RESULT_OK) {
                result = null;
            } else {
                result = intent.getData();
            }
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(result);
            }
            if (null != mUploadMessages) {
                // The array callback gets null on cancel, or else a one-element array.
                mUploadMessages.onReceiveValue(result == null ? null : new Uri[]{result});
            }
            // Clearing both fields means each callback gets at most one value and later results
            // don't reach a stale one.
            mUploadMessage = null;
            mUploadMessages = null;
        }
    }
}
