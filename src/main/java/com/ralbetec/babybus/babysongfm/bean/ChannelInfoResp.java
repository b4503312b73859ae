/*
 * Response wrapper holding a list of ChannelInfo in a field named categoryList; the getter returns
 * null until it is set.
 */
package com.ralbetec.babybus.babysongfm.bean;

import com.ralbetec.babybus.babysongfm.db.ChannelInfo;

import java.util.ArrayList;

public class ChannelInfoResp {
	private ArrayList<ChannelInfo> categoryList;

	public ArrayList<ChannelInfo> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<ChannelInfo> categoryList) {
		this.categoryList = categoryList;
	}
	
	
}
