/*
 * Runs song downloads one after another. add wraps a SongInfo in a DownloadTask and refuses it if
 * its URL is already queued or already has a DownloadSong row. Otherwise it records a row and
 * starts the head of the queue if nothing is running. The running task stays at the head (peek,
 * not poll) until DownloadTask calls finish, which updates or deletes its row, clears mCurrentTask
 * and starts the next task. Starting needs Wi-Fi, or a cellular connection when AppHelper allows
 * cellular use. Most methods that touch the queue lock on mDownloadQueue, but restoreTask and
 * isFinish do not.
 */
package com.ralbetec.babybus.babysongfm.download;

import android.content.Context;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.db.DownloadSong;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.event.FileDownloadStatusEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadQueue{

	private static DownloadQueue _Instance = new DownloadQueue();
	
	public static DownloadQueue getInstance(){
		return _Instance;
	}
	
	private final Queue<DownloadTask> mDownloadQueue; // 下载队列
	private DownloadTask mCurrentTask; // 当前下载任务

	private DownloadQueue() {
		mDownloadQueue = new LinkedList<DownloadTask>();
		mCurrentTask = null;
		_Instance = this;
	}

	public boolean add(SongInfo songInfo) {
		
		synchronized (mDownloadQueue) {
			// 创建任务
			DownloadTask task = DownloadTask.createDownloadTaskFromModel(songInfo);
			if (task == null) {
				return false;
			}
	
			// Compares against queued tasks by URL, so the same song cannot be queued twice.
			if (mDownloadQueue.size() > 0) {
				Iterator<DownloadTask> ite = mDownloadQueue.iterator();
				while (ite.hasNext()) {
					DownloadTask queuedTask = ite.next();
					if (queuedTask.getDownloadUrl().equals(task.getDownloadUrl())) {
						// 已经在堆栈中
						return false;
					}
				}
			}
	
			// Any row for the URL counts, finished or not, so a song whose row is still unfinished
			// is refused here as well.
			if (isDownloaded(task)) {
				return false;
			}
			
			task.setDownloadQueue(this);
			mDownloadQueue.add(task);
			
			// Writing the row now makes later isDownloaded calls refuse this URL while it waits or
			// runs.
			DownloadSong downloadSong = AppHelper.createDownloadSongFromSong(songInfo);
			LocalDatabaseHelper.getHelper().getDownloadSongDAO().createOrUpdate(downloadSong);
			
			// 开始任务
			if (mCurrentTask == null) {
				// Called while the lock is held; start only launches an AsyncTask, so the lock is
				// not kept during the transfer.
				runNextTask();
			}
		} 
		return true;
	}
	
	/**
	 * Sends each song through add. Analytics events (song name and category) go out only for songs
	 * actually added. Only the song at index gets an immediate 0% status; for example, with index
	 * 2, if song 2 is refused, no status event is posted for any song.
	 */
	public void addList(ArrayList<SongInfo> songList, Context context, String categoryName, int index){
		if(Helper.isNotEmpty(songList)){
			for(int i=0; i< songList.size(); i++){
				SongInfo songInfo = songList.get(i);
				boolean isAdded = add(songInfo);
				if(isAdded){
					
					// 如果立即被加入下载队列,则立即显示进度为0
					if(i==index){
						EventBus.getDefault().post(new FileDownloadStatusEvent(songInfo.getSong_url(), 0));
					}
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", songInfo.getSong_name());
					MobclickAgent.onEvent(context, "music_downloaded_count", map);
					
					HashMap<String, String> map1 = new HashMap<String, String>();
					map1.put("name", categoryName);
					MobclickAgent.onEvent(context, "channel_downloaded_count", map1);
				}
   		 	}
		}
	}
	
	/**
	 * The running task is stopped through its tool, and mCurrentTask is cleared so runNextTask can
	 * start fresh later.
	 */
	public void cancelAll(){
		synchronized (mDownloadQueue) {
			if(Helper.isNotNull(mCurrentTask)){
				mCurrentTask.delete();
				mCurrentTask = null;
			}
			// Unfinished DownloadSong rows are removed only when the queue holds tasks; the
			// running task is still its head, so it is covered too.
			if(mDownloadQueue.size()>0){
				LocalDatabaseHelper localDB = LocalDatabaseHelper.getHelper();
				List<DownloadSong> downSongList = AppHelper.getUnDownloadCompleteList();
				localDB.getDownloadSongDAO().delete(downSongList);
				mDownloadQueue.clear();
			}
		} 
	}

	/**
	 * 下载完毕. (有可能成功 或者出错)
	 */
	public void finish(DownloadTask task, boolean success) {
		// Removes the task by object equality. It then changes only the rows for its URL that are
		// still unfinished.
		synchronized (mDownloadQueue) {
			mDownloadQueue.remove(task);
			
			HashMap<String,Object> fieldValues =  new HashMap<String,Object>();
			fieldValues.put("song_url", task.getDownloadUrl());
			fieldValues.put("is_finished", false);
			
			LocalDatabaseHelper localDB = LocalDatabaseHelper.getHelper();
			List<DownloadSong> downloadsongsList = localDB.getDownloadSongDAO().queryForFieldValues(fieldValues);
			
			if(downloadsongsList!=null&&downloadsongsList.size()>0){
				for(DownloadSong info:downloadsongsList){
					// On success the row is marked finished. On failure the row is deleted, so the
					// same URL can be added again.
					if(success){
						info.setIs_finished(true);
						localDB.getDownloadSongDAO().update(info);
					}else{
						localDB.getDownloadSongDAO().delete(info);
					}
				}
			}
			
			// If the network check in runNextTask fails, mCurrentTask stays null until
			// continueTask starts the queue again.
			mCurrentTask = null;
			runNextTask();
		} 
	}

	
	/**
	 * 此音频是否下载完毕
	 */
	public boolean isDownloaded(DownloadTask task){
		
		// Returns true when at least one DownloadSong row exists for the URL, whatever its
		// is_finished value.
		HashMap<String,Object> fieldValues =  new HashMap<String,Object>();
		fieldValues.put("song_url", task.getDownloadUrl());
		LocalDatabaseHelper localDB = LocalDatabaseHelper.getHelper();
		List<DownloadSong> downloadsongsList = localDB.getDownloadSongDAO().queryForFieldValues(fieldValues);
		
		if(downloadsongsList!=null&&downloadsongsList.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * 是否在下载队列中
	 */
	public boolean isInQueued(String url){
		synchronized (mDownloadQueue) {
			if(Helper.isNotEmpty(mDownloadQueue)){
				Iterator<DownloadTask> ite = mDownloadQueue.iterator();
				while (ite.hasNext()) {
					DownloadTask queuedTask = ite.next();
					if(queuedTask.getDownloadUrl().equals(url)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 下载下一个任务
	 */
	private void runNextTask() {
		
		// Does nothing without Wi-Fi, or without a cellular connection that AppHelper allows.
		if(NetworkHelper.isWifiOk(AppApplication.getInstance()) ||
				
				(AppHelper.isUseCellNet()&&NetworkHelper.isCellOk(AppApplication.getInstance()))){
			
			if (mDownloadQueue.size() > 0) {
				// The task is not removed here; finish removes it once it ends.
				mCurrentTask = mDownloadQueue.peek();
				mCurrentTask.start();
			}
		}
		 
	}
	
	/**
	 * 数据库中未下载完成的音频,添加到下载队列中
	 */
	public void restoreTask(){
		
		// Rebuilds the queue from rows with is_finished false, in query order, without the URL and
		// row checks that add makes.
		HashMap<String,Object> fieldValues =  new HashMap<String,Object>();
		fieldValues.put("is_finished", false);
		LocalDatabaseHelper localDB = LocalDatabaseHelper.getHelper();
		List<DownloadSong> downloadsongsList = localDB.getDownloadSongDAO().queryForFieldValues(fieldValues);
		
		if(Helper.isNotEmpty(downloadsongsList)){
			for(DownloadSong downloadSong: downloadsongsList){
				SongInfo songInfo = AppHelper.getSongFromDownloadSong(downloadSong);
				DownloadTask task = DownloadTask.createDownloadTaskFromModel(songInfo);	
				task.setDownloadQueue(this);
				mDownloadQueue.add(task);
			}
			if (mCurrentTask == null) {
				runNextTask();
			}
		} 	
	}
	
	
	/**
	 * 下载任务是否完成
	 */
	public boolean isFinish(){
		// True only when no task is running and the queue is empty.
		return (mCurrentTask==null&&(mDownloadQueue==null||mDownloadQueue.size()<=0));
	}
	
	/**
	 * 暂停下载, 停止正在下载的任务
	 */
	public void pauseTask(){
		// The paused task stays in mCurrentTask, so continueTask takes the reset path for it.
		synchronized (mDownloadQueue) {
			if(Helper.isNotEmpty(mDownloadQueue)&&Helper.isNotNull(mCurrentTask)){
				mCurrentTask.pause();
			}
		}
	}
	
	/**
	 * 继续下载, 添加正在下载的任务
	 */
	public void continueTask(){
		
		if(NetworkHelper.isWifiOk(AppApplication.getInstance()) ||
		
				(AppHelper.isUseCellNet()&&NetworkHelper.isCellOk(AppApplication.getInstance()))){
			
			synchronized (mDownloadQueue) {
				if(Helper.isNotEmpty(mDownloadQueue)){
					if(Helper.isNotNull(mCurrentTask)){
						// reset deletes the partial file and downloads the song again from the
						// start.
						mCurrentTask.reset();
					}else{
						runNextTask();
					}
				}
			}
		}
	}
}
