/*
 * Starts a DelayTask on the shared thread pool, so its waiting runs alongside other AsyncTasks
 * instead of queuing behind them.
 */
package com.veldalin.android.fw.helper;

import android.os.AsyncTask;

import com.veldalin.android.fw.DelayTask;

/**
 * 延时任务帮助类
 */
public class DelayTaskHelper {

    /** 延时delay * 100毫秒后回调；在线程池中运行，不被其他AsyncTask排队阻塞 */
    public static void doDelayTask(int delay, DelayTask.OnDelayExecuteListener listener) {
        new DelayTask(delay, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
