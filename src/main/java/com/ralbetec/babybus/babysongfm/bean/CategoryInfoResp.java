/*
 * Response wrapper holding a list of CategoryInfo in a field named songList; null until it is set.
 */
package com.ralbetec.babybus.babysongfm.bean;

import com.ralbetec.babybus.babysongfm.db.CategoryInfo;

import java.util.ArrayList;

public class CategoryInfoResp {
	private ArrayList<CategoryInfo> songList;

	public ArrayList<CategoryInfo> getSongList() {
		return songList;
	}

	public void setSongList(ArrayList<CategoryInfo> songList) {
		this.songList = songList;
	}
	
}
