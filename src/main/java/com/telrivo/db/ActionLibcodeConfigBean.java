/*
 * Holds one school's home-page settings for the activity centre: whether it is shown there and its
 * display order, both plain ints stored by their setters without checks.
 */
package com.telrivo.db;

/**
 * 新活动中心学校配置记录表
 */
public class ActionLibcodeConfigBean {
	private String libcode;			//学校标识	
	private int isHomeShow;			//是否显示在首页
	private int showOrder;			//显示排序

	public String getLibcode() {
		return libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public int getIsHomeShow() {
		return isHomeShow;
	}
	public void setIsHomeShow(int isHomeShow) {
		this.isHomeShow = isHomeShow;
	}
	public int getShowOrder() {
		return showOrder;
	}
	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
}
