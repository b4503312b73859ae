/*
 * Stores the same columns as SongInfo in a separate ORMLite table named LikeSong.
 */
package com.ralbetec.babybus.babysongfm.db;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏歌曲信息
 */
@DatabaseTable(tableName = "LikeSong")
public class LikeSong extends SongInfo{

	public LikeSong() {
		super();
	}

}
