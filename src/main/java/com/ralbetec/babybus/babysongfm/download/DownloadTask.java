/*
 * Runs one song download through HttpDownloadTool and passes on its progress. start prepares the
 * tool on a background thread, then on the main thread reads the file size and either begins the
 * transfer or reports an error. The tool calls back into updateListener, which adds up bytes,
 * posts FileDownloadStatusEvent values, calls the optional OnDownloadListener and reports the end
 * to the owning DownloadQueue through finish. The status value is 0 at start, a rising percentage
 * during the transfer, 100 on completion and -1 on error.
 */
package com.ralbetec.babybus.babysongfm.download;

import android.os.AsyncTask;
import android.util.Log;

import com.veldalin.android.fw.helper.FileHelper;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.event.FileDownloadStatusEvent;

import de.greenrobot.event.EventBus;

public class DownloadTask {

	/**
	 * Passed to HttpDownloadTool as its thread count; onUpdate receives a threadId for each
	 * callback.
	 */
	private static int DOWNLOAD_THREAD_COUNT = 1; // 线程个数

	private HttpDownloadTool mHttpDownloadTool; // 下载工具
	private DownloadQueue mDownloadQueue = null; // 下载队列
	
	private int fileSize;
	private String url;
	private int downloadedSize = 0;
	
	/**
	 * Byte count at the last status event posted, used to space events at about a tenth of the
	 * file.
	 */
	private int last_send_pos = 0;

	public DownloadTask(String filePath, String filename, String urlString) {
		url = urlString;
		mHttpDownloadTool = new HttpDownloadTool(DOWNLOAD_THREAD_COUNT,
				urlString, filePath, filename, updateListener);
	}

	/**
	 * 根据model创建DownloadTask
	 */
	public static DownloadTask createDownloadTaskFromModel(SongInfo song) {

		if (song == null) {
			return null;
		}

		String song_name = song.getSong_name();
		String song_url = song.getSong_url();

		// The URL hash is added so songs with the same name but different URLs get separate files;
		// hashCode can be negative, which puts a minus sign in the name.
		String local_file_name = song_name + String.valueOf(song_url.hashCode());

		String local_path = FileHelper.getBaseMusicPath();

		return new DownloadTask(local_path, local_file_name, song_url);
	}
	
	public String getDownloadUrl(){
		return url;
	}

	public void setDownloadQueue(DownloadQueue queue) {
		mDownloadQueue = queue;
	}
	
	/**
	 * 启动下载
	 */
	public void start() {

		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... arg0) {
				mHttpDownloadTool.ready();
				return null;
			}

			protected void onPostExecute(Void result) {

				fileSize = mHttpDownloadTool.getFileSize();
				// A size of zero or less is treated as failure: the tool is closed and onError
				// sends the queue on to the next task.
				if (fileSize > 0) {
					// Starts from the byte count the tool already has, so progress continues from
					// earlier bytes rather than from zero.
					downloadedSize = mHttpDownloadTool.getCompeleteSize();

					Log.d("Tag", "downloadedSize::" + downloadedSize);

					if (onDownloadListener != null){
						onDownloadListener.downloadStart(fileSize);
					}
					
					last_send_pos = 0;
					EventBus.getDefault().post(new FileDownloadStatusEvent(url, 0));
					
					mHttpDownloadTool.start();
				} else {
					mHttpDownloadTool.compelete();
					// 请求错误或者正在下载的任务已经存在,则直接提交下一个任务
					updateListener.onError(url);
				}
			}
		}.execute();
	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		mHttpDownloadTool.pause();
	}

	
	public void delete() {
		mHttpDownloadTool.delete();
	}
	
	
	/**
	 * 重新开始删除后下载
	 */
	public void reset() {
		// 删除文件,开始下载
		mHttpDownloadTool.delete();
		start();
	}

	private HttpDownloadTool.DownloadHttpToolListener updateListener = new HttpDownloadTool.DownloadHttpToolListener() {
		public void onUpdate(int threadId, String url, int length) {
			
			// Only the addition is locked, because callbacks may come from several tool threads;
			// the checks below read the total without the lock.
			synchronized (DownloadTask.this) {
				downloadedSize += length;
			}

			// Fires each time the running total passes a multiple of 65536 bytes.
			if (downloadedSize / (64 * 1024) != (downloadedSize - length) / (64 * 1024)) {
				
				if (onDownloadListener != null)
					onDownloadListener.downloadProgress(downloadedSize);
			}
			
			// Posts when at least a tenth of the file has arrived since the last event. For
			// example, with fileSize 1,000,000 the step is 100,000; at 250,000 bytes after a post
			// at 150,000, it posts 250000*100/1000000 + 1 = 26. The long cast keeps
			// downloadedSize*100 from overflowing int for large files.
			if(downloadedSize - last_send_pos >= fileSize / 10){
				last_send_pos = downloadedSize;
				EventBus.getDefault().post(new FileDownloadStatusEvent(url, (int) (((long) downloadedSize * 100) / fileSize) + 1));
			}

			// finish runs before the 100 event is posted, so the next task may already be starting
			// when listeners see completion.
			if (downloadedSize >= fileSize) {
				mHttpDownloadTool.compelete();
				if (onDownloadListener != null)
					onDownloadListener.downloadEnd();
				
				// 全部下载完毕, 则立即提交下一个任务
				if (mDownloadQueue != null)
					mDownloadQueue.finish(DownloadTask.this, true);
				
				last_send_pos = 100;
				EventBus.getDefault().post(new FileDownloadStatusEvent(url, 100));
			}
		}

		// A broken-off download fails like one that could not start; its stored progress stays
		// for a later start.
		public void onError(String url) {
			if (onDownloadListener != null)
				onDownloadListener.downloadError();
			if (mDownloadQueue != null)
				mDownloadQueue.finish(DownloadTask.this, false);
			last_send_pos = 0;
			EventBus.getDefault().post(new FileDownloadStatusEvent(url, -1));
		}
	};
	
	private OnDownloadListener onDownloadListener;

	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}

	/**
	 * Optional callbacks set through setOnDownloadListener; downloadStart is called from
	 * onPostExecute with the file size in bytes.
	 */
	public interface OnDownloadListener {
		/** 开始下载 */
		public abstract void downloadStart(int sumsize);

		/** 下载进度 */
		public abstract void downloadProgress(int currentsize);

		/** 下载结束 */
		public abstract void downloadEnd();

		/** 下载错误 */
		public abstract void downloadError();
		
		
	}

}
