/*
 * Response wrapper holding the RecommendBean list in appMore; null until set.
 */
package com.ralbetec.babybus.babysongfm.bean;

import java.util.ArrayList;

public class RecommendListResp {
	private ArrayList<RecommendBean> appMore;

	public ArrayList<RecommendBean> getAppMore() {
		return appMore;
	}

	public void setAppMore(ArrayList<RecommendBean> appMore) {
		this.appMore = appMore;
	}
	
	
}
