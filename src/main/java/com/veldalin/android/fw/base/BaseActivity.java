/*
 * Base activity that wraps every screen in a shared layout. onCreate sets up swipe-back, registers
 * a close broadcast, reads back-animation extras, inflates activity_base and prepares the loading
 * and error frames through a GlobalView. Content that a subclass sets through setContentView goes
 * into the container instead of replacing the window content, and the show methods switch which of
 * the content, loading and error frames is visible. Back keys, swipe finishes and error or no-data
 * taps are forwarded to abstract methods the subclass implements. A static timestamp filters menu
 * clicks that come less than 300 ms apart.
 */
package com.veldalin.android.fw.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.veldalin.android.fw.BaseGlobalViewImpl;
import com.veldalin.android.fw.GlobalView;
import com.veldalin.android.fw.R;
import com.veldalin.android.fw.broadcastreceiver.CloseActivityReceiver;
import com.veldalin.android.fw.click.RepeatClick;
import com.veldalin.android.fw.helper.DeviceHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.ResourceHelper;
import com.babybus.android.wiget.GuideLayout;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * 基类Activity
 * 1，实现RepeatClick接口
 * 2，实现侧滑的SwipeBackActivityBase接口
 * 3，提供全局GlobalView显示
 */
public abstract class BaseActivity extends Activity implements RepeatClick,
        SwipeBackActivityBase {

    private final static String TAG = BaseActivity.class.getSimpleName();

    //Broadcast
    /** 广播动作,GlobalFinish */
    public static final String BROADCAST_KEY_CLOSE_ACTIVITY = BaseApplication.getInstance().getPackageName() + ".CloseActivityReceiver";
    /**
     * The action above is built from the application's package name when the class loads, so all
     * BaseActivity instances listen on one action; the receiver is kept so onDestroy can
     * unregister it.
     */
    CloseActivityReceiver closeReceiver;

    //Container
    /** 引导层容器 */
    GuideLayout container;
    /** 内容布局  */
    View contentFrame;
    /** 全局Loading显示Frame */
    FrameLayout globalLoadingFrame;
    /** 全局Error显示Frame */
    FrameLayout globalErrorFrame;

    //Global
    /** 实际的全局View注入类 */
    GlobalView globalViewImpl;

    //SwipeBackLayout
    /** swipe back helper */
    private SwipeBackActivityHelper mHelper;

    //ClickRepeat
    /** 上次点击的时间,间隔小于300毫秒视为重复点击 */
    private static long lastClickTime = 0;

    //ActivityParams
    String activityAnimType = "";
    /**
     * Filled by getAnimParams from launch extras; the value stays 0 when the extra is absent and
     * is passed straight to overridePendingTransition in setBackAnim.
     */
    int backEnterAnim = 0;
    int backExitAnim = 0;

    // ------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before any content is set, so this check comes
        // before the super.setContentView call below.
        if (!hasTitle()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The helper has to exist before getSwipeBackLayout is used, because that method reads
        // mHelper directly.
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();

        registerCloseReceiver();
        //Anim
        getAnimParams();

        // An edge size equal to the screen width lets a left-edge drag start anywhere across the
        // screen.
        getSwipeBackLayout().setEdgeSize(DeviceHelper.getScreenWidth());
        getSwipeBackLayout().setEdgeTrackingEnabled(
                SwipeBackLayout.EDGE_LEFT);
        getSwipeBackLayout().setSwipeProcess(new SwipeBackLayout.SwipeProcess() {

            @Override
            public void beforeFinishActivity(Activity act) {
                // Gives the subclass a chance to set its result just before the swipe closes the
                // activity.
                setResultForSwipeBack(act);

            }
        });

        // Calls super because this class's own setContentView adds to container, which is still
        // null at this point.
        super.setContentView(R.layout.activity_base);
        container = (GuideLayout) findViewById(R.id.container);
        contentFrame = findViewById(R.id.contentFrame);
        /** 实际的全局View注入类 */
        globalViewImpl = getGlobalViewImpl();

        // Order matters: globalViewImpl must be set before initGlobalView, and showContentFrame
        // needs the frames that initGlobalView looks up; at this point contentFrame is still the
        // view with id contentFrame from activity_base.
        initGlobalView();
        showContentFrame();
    }

    /**
     * A missing intent, missing extras or missing keys leave the defaults of an empty type and 0
     * animations.
     */
    private void getAnimParams() {
        Intent intent = getIntent();
        if (Helper.isNotNull(intent)) {
            Bundle bundle = intent.getExtras();
            if (Helper.isNotNull(bundle)) {

                if (bundle.containsKey("KEY_ACTIVITYANIMTYPE")) {
                    activityAnimType = bundle.getString("KEY_ACTIVITYANIMTYPE");
                }
                if (bundle.containsKey("KEY_BACKENTERANIM")) {
                    backEnterAnim = bundle.getInt("KEY_BACKENTERANIM", 0);
                }

                if (bundle.containsKey("KEY_BACKEXITANIM")) {
                    backExitAnim = bundle.getInt("KEY_BACKEXITANIM", 0);
                }

            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null) {
            if (contentFrame != null) {
                v = contentFrame.findViewById(id);
            } else if (mHelper != null) {
                v = mHelper.findViewById(id);
            }
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // The window is made translucent first so the activity underneath shows while this one
        // slides away.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    /**
     * 注册全局关闭广播
     */
    private void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter(BROADCAST_KEY_CLOSE_ACTIVITY);
        // Any broadcast with this action finishes every BaseActivity that is registered at that
        // moment.
        closeReceiver = new CloseActivityReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }

        };

        registerReceiver(closeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is null only if onCreate did not reach registerCloseReceiver.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }
    // ------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back paths that end here reach doBack with keyCode -1 and a null event, so
        // implementations must accept both.
        doBack(-1, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled and consumed; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 按下的如果是BACK，同时没有重复
            doBack(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 2次点击时间要大于300毫秒
     */
    @Override
    public boolean isRepeatClick() {

        // Example: if lastClickTime is 1000 and now is 1200, the interval is 200, the click is a
        // repeat and the stamp stays 1000; at 1350 the interval is 350, so the click is accepted
        // and the stamp moves to 1350.
        long clickTime = System.currentTimeMillis();
        long intervals = clickTime - lastClickTime;

        // Intervals of zero or below, as when the clock moves back, count as new clicks.
        if (0 < intervals && intervals < 300) {
            return true;
        }

        // Updated only for accepted clicks, and static, so the 300 ms window is shared by every
        // BaseActivity.
        lastClickTime = clickTime;

        return false;
    }

    public void setBackAnim() {
        // slide and pushup pick fixed animation pairs; any other type, including the empty
        // default, uses the two ids read from the extras.
        if ("slide".equals(activityAnimType)) {
            overridePendingTransition(R.anim.pull_right_in, R.anim.pull_right_out);
        } else if ("pushup".equals(activityAnimType)) {
            overridePendingTransition(R.anim.pull_bottom_in, R.anim.pull_bottom_out);
        } else {
            overridePendingTransition(backEnterAnim, backExitAnim);
        }
    }
    // ------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------
    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated through ResourceHelper and placed in container instead of
        // replacing the window content.
        setContentFrame(ResourceHelper.loadLayout(this, layoutResID));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // params are not applied; the view keeps whatever layout params it already carries.
        setContentFrame(view);
    }

    @Override
    public void setContentView(View view) {
        setContentFrame(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Repeated clicks are reported as handled so nothing else acts on them; home goes to the
        // platform default and any other item goes to doOptionsItemSelected.
        if (!isRepeatClick()) {
            if (item.getItemId() == android.R.id.home) {
                result = super.onOptionsItemSelected(item);
            } else {
                result = doOptionsItemSelected(item);
            }
        } else {
            result = true;
            Log.i(TAG, "isRepeatClick");
        }

        return result;
    }

    public boolean doOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * 向framelayout新添加contentView
     *
     * @param view contentview
     */
    public void setContentFrame(View view) {
        // The reference is replaced, so the show methods toggle only the newest content view;
        // index 0 makes it container's first child, drawn beneath the others.
        contentFrame = view;
        container.addView(contentFrame, 0);
    }
    // ------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------

    // 全局View增删改查
    /** 初始化全局View */
    public void initGlobalView() {
        globalLoadingFrame = (FrameLayout) findViewById(R.id.globalLoadingFrame);
        globalErrorFrame = (FrameLayout) findViewById(R.id.globalErrorFrame);

        // This must run after globalViewImpl is assigned, since the implementation inflates into
        // these two frames.
        globalViewImpl.initGlobalView(globalLoadingFrame, globalErrorFrame);
    }

    /** 显示内容Frame */
    public void showContentFrame() {
        // Each show method leaves exactly one of the content, loading and error frames visible.
        globalViewImpl.beforeShowContent();
        contentFrame.setVisibility(View.VISIBLE);
        globalLoadingFrame.setVisibility(View.GONE);
        globalErrorFrame.setVisibility(View.GONE);
    }

    /** 显示Loading页面 */
    public void showGlobalLoadingFrame(String loadMsg) {
        globalViewImpl.setLoadingInfo(loadMsg);
        contentFrame.setVisibility(View.GONE);
        globalLoadingFrame.setVisibility(View.VISIBLE);
        globalErrorFrame.setVisibility(View.GONE);
    }

    /** 显示Error页面 */
    public void showGlobalErrorFrame(int errorImgId, String errorMsg) {
        globalViewImpl.setErrorInfo(errorImgId, errorMsg);
        contentFrame.setVisibility(View.GONE);
        globalLoadingFrame.setVisibility(View.GONE);
        globalErrorFrame.setVisibility(View.VISIBLE);
        // The listener is replaced on every call, and showGlobalNoDataFrame sets its own on the
        // same frame, so the most recent show call decides which callback a tap reaches.
        globalErrorFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGlobalErrorClick();
            }
        });
    }

    /** 错误点击回调函数 */
    public abstract void onGlobalErrorClick();

    /** 显示无数据页面 */
    public void showGlobalNoDataFrame(int noDataImgId, String noDataMsg) {
        globalViewImpl.setNoDataInfo(noDataImgId, noDataMsg);
        contentFrame.setVisibility(View.GONE);
        globalLoadingFrame.setVisibility(View.GONE);
        // The no-data state reuses the error frame; only the image, the text and the click
        // callback differ.
        globalErrorFrame.setVisibility(View.VISIBLE);
        globalErrorFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGlobalNoDataClick();
            }
        });
    }

    /** 无数据点击回调函数 */
    public abstract void onGlobalNoDataClick();

    /** 显示引导层，要保证调用该方法之前guideView已经显示在屏幕上*/
    public void showGuideFrame(String guideTag, View guideView) {
        container.init(guideTag, guideView);
    }

    /** 显示引导层，要保证调用该方法之前guideView已经显示在屏幕上*/
    public void showGuideFrame(String guideTag, int id) {
        container.init(guideTag, id);
    }

    /** 显示引导层，使用图片资源*/
    public void showGuideFrameWithBitmap(String guideTag, int bitmapId) {
        container.initWithBitmap(guideTag, bitmapId);
    }

    // 标题显示，为了强制12个字符大小
    // ------------------------------------------------------------------------------
    @Override
    public void setTitle(int titleId) {
        // The resolved text goes through the String overload and so is also cut to 12 characters.
        setTitle(getString(titleId));
    }

    /** 标题 */
    public void setTitle(String title) {
        setTitle(title, 12);
    }

    /** 标题 */
    public void setTitle(String title, int maxLength) {

        // setTitle(String) always passes 12 here; other limits come only from direct calls.
        super.setTitle(Helper.cutStr(title, maxLength));
    }

    /** 缺省为标准title
     * 如果不想显示标题，可重写返回false*/
    protected boolean hasTitle() {
        // Read only in onCreate, before the layout is set.
        return true;
    }

    /** 获取实际的全局View注入类 */
    protected GlobalView getGlobalViewImpl() {
        // Called during onCreate, so when a subclass calls super.onCreate, an override runs before
        // the rest of the subclass's onCreate body.
        return new BaseGlobalViewImpl(this);
    }

    // ------------------------------------------------------------------------------
    /** 通过Bundle获取参数 */
    protected void getBundleParams() {
    }

    /** 初始化控件 */
    protected abstract void initViews();

    /** 初始化好view后，加载数据 */
    protected void reload() {
    }

    /**
     * Must override method
     */
    protected abstract void doBack(int keyCode, KeyEvent event);

    /**
     * Swipe Back callback Abstract method
     */
    protected abstract void setResultForSwipeBack(Activity act);

    public void initializationData() {
        // onCreate does not call this; when invoked, it reads bundle params, sets up views, then
        // loads data, in that order.
        getBundleParams();
        initViews();
        reload();
    }
}
