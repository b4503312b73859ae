/*
 * Adds per-row download state to SongInfo for use in playlist rows. A new instance starts at
 * status 1, not downloaded, with progress 0.
 */
package com.ralbetec.babybus.babysongfm.db;

/**
 * 播放列表中的歌曲：歌曲信息加下载状态（不是数据表）
 */
public class SongDetail extends SongInfo {

	private int downloadStatus = 1;	// 1 未下载，2 下载中，3 已下载
	private int progress;			// 下载进度

	public SongDetail() {
		super();
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
