/*
 * Adds download state to SongInfo for the ORMLite table DownloadSong: the inherited annotated
 * fields, including the id primary key, become columns of this table alongside is_finished,
 * local_path and time.
 */
package com.ralbetec.babybus.babysongfm.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 下载歌曲信息
 */
@DatabaseTable(tableName = "DownloadSong")
public class DownloadSong extends SongInfo{
	
	@DatabaseField
	private boolean is_finished;	// 是否下载完成
	@DatabaseField
	private String local_path;			// 下载到的本地位置
	@DatabaseField
	private long time;		// 下载时间
	
	/**
	 * Leaves is_finished false, local_path null and time 0 until they are set.
	 */
	public DownloadSong() {
		super();
	}

	public String getLocal_path() {
		return local_path;
	}

	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}

	public boolean isIs_finished() {
		return is_finished;
	}

	public void setIs_finished(boolean is_finished) {
		this.is_finished = is_finished;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
