/*
 * Background service that starts one full data sync when it is started and no sync is running, and
 * stops itself when the sync reports completion. Extra start requests during a sync are ignored.
 * The service accepts no binding.
 */
package com.ralbetec.babybus.babysongfm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.veldalin.android.fw.helper.LogHelper;
import com.ralbetec.babybus.babysongfm.helper.AsyncDataTask;

/**
 * 后台同步数据服务：每次启动时若没有正在进行的同步，则开始一次全量同步，完成后停止自身。
 * AsyncDataTask 自己限制全量同步每天一次。
 */
public class SyncDataService extends Service implements AsyncDataTask.ResultHandler {
    private static final String TAG = SyncDataService.class.getSimpleName();
    /**
     * The flag is read and written only in onStartCommand and doTaskComplete.
     */
    private boolean isSyncing = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.i(TAG, "SyncDataService......onStartCommand");
        if (!isSyncing) {
            // Set before the task is built: the task may finish inside its constructor.
            isSyncing = true;
            new AsyncDataTask(this, AsyncDataTask.TYPE_ASYNCALL, true, this);
        }
        // START_NOT_STICKY keeps the system from restarting the service after it is killed; the
        // next explicit start begins a new sync.
        return START_NOT_STICKY;
    }

    @Override
    public void doTaskComplete() {
        LogHelper.i(TAG, "SyncDataService......doTaskComplete");
        isSyncing = false;
        // The flag is cleared before stopSelf, so a later start begins a new sync.
        stopSelf();
    }
}
