/*
 * Waits delay steps of 100 ms on a background thread and passes the AsyncTask callbacks on to one
 * listener, which must not be null. The listener gets onPreExecute first, then one
 * onProgressUpdate per finished step, then onPostExecute.
 */
package com.veldalin.android.fw;

import android.os.AsyncTask;

/**
 * 延时任务：后台每100毫秒计一步，共delay步，每步后通知进度，结束后回调
 */
public class DelayTask extends AsyncTask<Void, Void, Void> {

	/** 延时步数，每步100毫秒 */
	int delay;
	OnDelayExecuteListener listener;

	public DelayTask(int delay, OnDelayExecuteListener listener) {
		this.delay = delay;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < delay; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early. Without one, delay 5 gives five updates over
				// about 500 ms.
				break;
			}
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		listener.onProgressUpdate();
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.onPostExecute();
	}

	/** 延时任务回调 */
	public interface OnDelayExecuteListener {
		void onPreExecute();

		void onProgressUpdate();

		void onPostExecute();
	}
}
