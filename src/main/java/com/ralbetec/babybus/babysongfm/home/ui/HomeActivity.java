/*
 * Runs the home screen, a DrawerLayout with the home fragment in the content area and left and
 * right menu drawers. Creating it starts the music service if it isn't running. The drawer
 * listener posts EventBus events and analytics counts when drawers open or close, and it keeps the
 * left drawer locked for as long as the right one is open. Each reload checks for an app update
 * and starts the data sync service. Back presses close drawers before a two-press exit, network
 * changes are passed to the home fragment and the download queue, and activity results go to the
 * sharing SSO handler.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.veldalin.android.fw.helper.ApplicationHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.ToastHelper;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.base.AppActionBarActivity;
import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.common.CommonDialog;
import com.ralbetec.babybus.babysongfm.download.DownloadQueue;
import com.ralbetec.babybus.babysongfm.event.CloseRightMenuEvent;
import com.ralbetec.babybus.babysongfm.event.OpenLeftMenuEvent;
import com.ralbetec.babybus.babysongfm.event.OpenRightMenuEvent;
import com.ralbetec.babybus.babysongfm.helper.ShareHelper;
import com.ralbetec.babybus.babysongfm.interfaces.DialogClickListener;
import com.ralbetec.babybus.babysongfm.service.MusicService;
import com.ralbetec.babybus.babysongfm.service.SyncDataService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import de.greenrobot.event.EventBus;

/**
 * 应用首页
 */
public class HomeActivity extends AppActionBarActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private DrawerLayout dl_home;// 抽屉
    private HomeFragment homeFragment;// 首页Fragment
    /**
     * Found by fragment id rather than created here; doBack null-checks it before use.
     */
    MenuRightFragment menuRightFragment;// 右侧菜单
    /**
     * Wall-clock time in milliseconds of the back press that showed the exit prompt; 0 means none
     * yet, so the first press always prompts.
     */
    private long lastTimeBackPressed = 0L;// 上次按下back的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Checks first so that re-creating the activity does not start a second service.
        if (!MusicService.isRunning()) {
            MusicService.start(getApplicationContext());
        }

        initializationData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        hideActionBar();
    }

    @Override
    protected void initViews() {
        dl_home = (DrawerLayout) findView(R.id.dl_home);

        homeFragment = new HomeFragment();
        loadFragment(R.id.fl_fragment, homeFragment);
        // The right drawer cannot be swiped open; only openRightMenu() can show it.
        dl_home.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        menuRightFragment = (MenuRightFragment) getFragmentManagerCompatV4()
                .findFragmentById(R.id.id_right_menu);
    }

    @Override
    protected void reload() {
        super.reload();

        // 注册抽屉点击监听
        dl_home.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Tells the drawers apart by their view tag, so each drawer view must carry the
                // tag "LEFT" or "RIGHT". Any other drawer posts no event.
                if (drawerView.getTag().equals("LEFT")) {
                    EventBus.getDefault().post(new OpenLeftMenuEvent());

                    MobclickAgent.onEvent(AppApplication.getAppInstance(), "sidebar_count");
                } else if (drawerView.getTag().equals("RIGHT")) {
                    EventBus.getDefault().post(new OpenRightMenuEvent());

                    // 右侧菜单打开时锁定左侧菜单
                    dl_home.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                    
                    MobclickAgent.onEvent(AppApplication.getAppInstance(), "list_count");
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView.getTag().equals("RIGHT")) {
                    EventBus.getDefault().post(new CloseRightMenuEvent());

                    // 右侧菜单关闭后解锁左侧菜单
                    dl_home.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                }

            }
        });

        // Runs on every reload, so each reload asks again for an update and starts the sync
        // service again.
        startVersionUpdate();
        //启动后台同步数据
        startSyncDataService(this);
    }

    /**
     * 版本升级
     */
    private void startVersionUpdate() {
        // These settings are made before the listener is registered and before update() is called
        // at the end, so the check uses them.
        UmengUpdateAgent.setDeltaUpdate(false); // 关闭增量更新
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检查更新
        // 不自动弹出更新提示，由监听处理
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                    final UpdateResponse updateInfo) {
                switch (updateStatus) {
                case UpdateStatus.Yes: // has update
                    if (Helper.isNotNull(updateInfo)) {
                        // target_size is parsed as an int byte count and rounded to whole
                        // megabytes. For example, 5,242,880 gives 5 and 7,000,000 gives 7. A
                        // non-numeric value makes parseInt throw NumberFormatException.
                        int targetSize = Math.round(Integer
                                .parseInt(updateInfo.target_size) / 1024f / 1024f);
                        // Builds a three-line message with version, size in megabytes and change
                        // log. For example, version 2.0 with 5,242,880 bytes gives a size line of
                        // "5M".
                        String updateContent = "最新版本："
                                .concat(updateInfo.version)
                                .concat("\n新版本大小：")
                                .concat(
                                        new StringBuilder(String
                                                .valueOf(targetSize))
                                                .append("M").toString())
                                .concat("\n更新内容：")
                                .concat(updateInfo.updateLog);

                        // A stored flag picks the dialog. The forced variant has only "立即更新", and
                        // its confirm starts the download and then exits the whole app. The
                        // optional variant also offers "下次更新" and leaves the app running.
                        if (AppHelper.getUpdateVersionIsForce()) {

                            final CommonDialog dialog = new CommonDialog(HomeActivity.this);
                            dialog.setContentLeftAlign(true);
                            dialog.initAlertWithTitle("发现最新版本", updateContent, "立即更新", new DialogClickListener() {
                                
                                @Override
                                public void confirmClick() {
                                    UmengUpdateAgent.startDownload(HomeActivity.this,
                                            updateInfo);
                                    ToastHelper.showLongToast("更新"
                                            + getString(R.string.app_name)
                                            + "...");

                                    // 完全退出应用
                                    if (MusicService.isRunning()) {
                                        MusicService.stop(HomeActivity.this);
                                    }
                                    ApplicationHelper.exit(HomeActivity.this);
                                }
                                
                                @Override
                                public void cancelClick() {
                                    
                                }
                            });
                            dialog.show();
                        } else {
                            // 显示弹窗
                            final CommonDialog dialog = new CommonDialog(HomeActivity.this);
                            dialog.setContentLeftAlign(true);
                            dialog.initConfirmWithTitle("发现最新版本", updateContent, "下次更新", "立即更新", new DialogClickListener() {
                                
                                @Override
                                public void confirmClick() {
                                    UmengUpdateAgent.startDownload(HomeActivity.this,
                                            updateInfo);
                                }

                                @Override
                                public void cancelClick() {
                                    
                                }
                            });
                            dialog.show();
                        }
                    }
                    break;
                // The no-update, no-Wi-Fi and timeout results are only logged; any other status is
                // ignored.
                case UpdateStatus.No: // has no update
                    Log.i(TAG, "没有更新..");
                    break;
                case UpdateStatus.NoneWifi: // none wifi
                    Log.i(TAG, "没有wifi..");
                    break;
                case UpdateStatus.Timeout: // time out
                    Log.i(TAG, "超时..");
                    break;
                }
            }
        });
        // Starts the check. The result arrives in the listener registered above, and no popup of
        // its own is shown because auto-popup is off.
        UmengUpdateAgent.update(this);
    }

    /**
     * 打开左侧菜单
     */
    public void openLeftMenu() {
        dl_home.openDrawer(Gravity.LEFT);
    }

    /**
     * 打开右侧菜单
     */
    public void openRightMenu() {
        dl_home.openDrawer(Gravity.RIGHT);
    }

    @Override
    protected void doBack(int keyCode, KeyEvent event) {
        // Back closes an open drawer first, left before right, and exits only when both are
        // closed.
        if (dl_home.isDrawerOpen(Gravity.LEFT)) {
            dl_home.closeDrawer(Gravity.LEFT);
        } else if (dl_home.isDrawerOpen(Gravity.RIGHT)) {
            if (Helper.isNotNull(menuRightFragment)) {
                // Lets the right menu fragment act before its drawer closes.
                menuRightFragment.beforeBack();
            }
            dl_home.closeDrawer(Gravity.RIGHT);
        } else {
            long now = System.currentTimeMillis();
            // Uses a 2000 ms window. A press at 10,000 ms prompts and stores 10,000. A press at
            // 11,500 ms (1,500 apart) exits. A press at 12,500 ms (2,500 apart) would prompt again
            // and store 12,500.
            if (now - lastTimeBackPressed > 2000) {
                lastTimeBackPressed = now;
                ToastHelper.showToast("再点一次返回退出");
            } else {
                // 完全退出应用
                if (MusicService.isRunning()) {
                    MusicService.stop(this);
                }
                ApplicationHelper.exit(this);
            }
        }
    }

    @Override
    protected void doNetWorkChange() {
        super.doNetWorkChange();

        // 网络状态改变通知首页视图刷新数据
        if (Helper.isNotNull(homeFragment)) {
            homeFragment.doNetWorkChange();
        }
        
        // 网络状态变更，调整下载执行状态
        if (isNetworkAvailable) {
            // Reads the inherited isNetworkAvailable flag after the base handler has run. It
            // resumes queued downloads when a connection is present and pauses them otherwise.
            DownloadQueue.getInstance().continueTask();
        } else {
            DownloadQueue.getInstance().pauseTask();
        }
    }

    @Override
    protected void setResultForSwipeBack(Activity act) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Its return value is discarded. The call is made before the static getUMSocialService()
        // lookup on the next line.
        ShareHelper.getInstance(this);
        UMSocialService mController = ShareHelper.getUMSocialService();

        /** SSO授权回调 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        // A null handler means this request code belongs to no SSO authorisation, so the result is
        // left alone.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * Static and given a Context, so it needs nothing else from the activity. Each call sends a
     * fresh start intent to the service.
     */
    private static void startSyncDataService(Context ctx) {
        Intent intent = new Intent(ctx, SyncDataService.class);
        ctx.startService(intent);
    }
}
