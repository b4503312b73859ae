/*
 * Splash screen that sets up app-wide services and then moves on to the home screen. onCreate sets
 * the framework log flag, starts analytics, initialises the local database, restores saved
 * download tasks and starts the music service if it is not already running. reload asks the server
 * whether an update is forced and stores that flag. Every branch of that request, whether success,
 * failure or no network, ends in nextStep. nextStep opens HomeActivity after a short delay, so the
 * splash never waits on the server.
 */
package com.ralbetec.babybus.babysongfm;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.veldalin.android.fw.DelayTask;
import com.veldalin.android.fw.helper.DelayTaskHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.LogHelper;
import com.veldalin.android.fw.helper.NavigationHelper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.veldalin.android.fw.net.Request;
import com.ralbetec.babybus.babysongfm.base.AppActivity;
import com.ralbetec.babybus.babysongfm.bean.BaseRespBean;
import com.ralbetec.babybus.babysongfm.bean.VersionUpdateInfoResp;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.db.CategoryInfo;
import com.ralbetec.babybus.babysongfm.db.ChannelInfo;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.download.DownloadQueue;
import com.ralbetec.babybus.babysongfm.home.ui.HomeActivity;
import com.ralbetec.babybus.babysongfm.net.BabyHttpRequest;
import com.ralbetec.babybus.babysongfm.service.MusicService;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

/** 启动页 */
public class Main extends AppActivity {
	/** 音乐频道分类列表 */
	List<CategoryInfo>	categoryList;
	/** 音乐频道列表 */
	List<ChannelInfo>	channelList;
	/** 当前频道索引 */
	int					curChannelIndex		= -1;
	/** 当前分类索引 */
	int					curCategoryIndex	= -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		// Turns framework logging off; this runs after AppApplication.onCreate set it to true, so
		// this value is the one that stays.
		LogHelper.isDebug = false;
		setSwipeBackEnable(false);
		TCAgent.init(this);
		// Uses the application context, so the database helper is not tied to this short-lived
		// activity.
		LocalDatabaseHelper.init(getApplicationContext());
		DownloadQueue.getInstance().restoreTask();

		// Checked first so that reopening the splash does not start the service a second time.
		if (!MusicService.isRunning()) {
			MusicService.start(getApplicationContext());
		}

		initializationData();
	}

	@Override
	protected void reload() {
		requestVersionUpdateInfo();
	}

	/** 请求服务器最新版本更新信息 */
	private void requestVersionUpdateInfo() {
		if (NetworkHelper.isNetworkAvailable(this)) {
			new BabyHttpRequest().post(this, AppHelper.getUrl("/getisupgrade", AppHelper.getVersionUpdateParams(1)), null, new Request.ResultProcess() {
				@Override
				public void success(String resultStr, Object... params) {
					BaseRespBean<VersionUpdateInfoResp> result = AppHelper.getVersionUpdateInfoResp(resultStr);
					// If the response or its record is null, the force-update flag keeps its old
					// value and navigation still goes ahead.
					if (Helper.isNotNull(result)) {
						if (Helper.isNotNull(result.getRecord())) {
							// 设置是否强制更新通知
							AppHelper.setUpdateVersionIsForce(result.getRecord().isTag());
						}
					}
					nextStep();
				}

				@Override
				public void fail(Exception e, Object... params) {
					// A failed request is treated like a successful one, so startup always reaches
					// the home screen.
					nextStep();
				}
			});
		} else {
			// With no network the request is skipped and the app goes straight on.
			nextStep();
		}
	}

	/** 下一步操作，延时后进入主页 */
	private void nextStep() {
		// Only onPostExecute does anything: it runs once the delay of 10 has passed.
		DelayTaskHelper.doDelayTask(10, new DelayTask.OnDelayExecuteListener() {
			@Override
			public void onProgressUpdate() {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute() {
				NavigationHelper.startActivity(Main.this, HomeActivity.class, null, true, 0, 0, 0, 0);
			}
		});
	}

	@Override
	protected boolean hasTitle() {
		// The splash screen shows no title bar.
		return false;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void doBack(int keyCode, KeyEvent event) {

	}

	@Override
	protected void setResultForSwipeBack(Activity act) {

	}
	
}
