/*
 * Holds one channel row for the ORMLite table ChannelInfo, with an int primary key id starting at
 * -1, a name, an app_id and an order column defaulting to 0; ORMLite uses the empty constructor
 * when reading rows.
 */
package com.ralbetec.babybus.babysongfm.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 频道信息
 */
@DatabaseTable(tableName = "ChannelInfo")
public class ChannelInfo {

	@DatabaseField(id = true, index = true, unique = true)
	private int id = -1;					// 频道ID
	@DatabaseField
	private String songlist_category_name;	// 频道标题
	@DatabaseField
	private int app_id;						// 所属屏ID
	@DatabaseField(defaultValue = "0")
	private int order;						// 排序
	
	public ChannelInfo() {
		super();
	}
	
	/**
	 * Sets all four columns, including the primary key chosen by the caller.
	 */
	public ChannelInfo(int id, String songlist_category_name, int app_id, int order) {
		super();
		this.id = id;
		this.songlist_category_name = songlist_category_name;
		this.app_id = app_id;
		this.order = order;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSonglist_category_name() {
		return songlist_category_name;
	}

	public void setSonglist_category_name(String songlist_category_name) {
		this.songlist_category_name = songlist_category_name;
	}

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
}
