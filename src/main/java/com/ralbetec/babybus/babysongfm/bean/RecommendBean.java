/*
 * Plain holder for one recommended app: its name, its icon address, and its package address.
 */
package com.ralbetec.babybus.babysongfm.bean;

/**
 * 推荐应用：名称、图标地址、安装包地址
 */
public class RecommendBean {
	private String name;
	private String icon;
	private String url;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}
}
