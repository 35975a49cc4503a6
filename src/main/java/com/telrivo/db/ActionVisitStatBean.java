/*
 * Holds one row of visit statistics tagged with a library code, a category and a creation time. It
 * counts home views, views, logins, sign-ups and sign-ins per channel for web, weixin and api, and
 * also holds combined totals, recommendation counts, and current and peak online figures. Every
 * counter is an independent int. The bean never sums channel counts into totals and never checks
 * that curOnlineCount stays at or below maxOnlineCount, so whoever fills it must keep them
 * consistent.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionVisitStatBean {
	private int id;
	// web版浏览量
	private int webHomeViewCount;
	// 微信版浏览量
	private int weixinHomeViewCount;
	/**
	 * One of several web and weixin pairs: weixinLoginCount further down matches this one, and the
	 * api channel has no login counter.
	 */
	private int webLoginCount;
	private int webViewCount;
	// 微信版浏览量
	private int weixinViewCount;
	// 荐购数量
	private int libraryCommendCount;
	// web版报名
	private int webEnterForCount;
	// 微信版报名
	private int weixinEnterForCount;
	/**
	 * Matched by weixinSignCount; there is no api sign-in counter, so a sign-in total can only
	 * draw on web and weixin.
	 */
	private int webSignCount;
	// 微信版签到
	private int weixinSignCount;
	/**
	 * Null until set; it is the only time field besides maxOnlineTime.
	 */
	private Timestamp createTime;
	private String libcode;
	private String category;
	private int weixinLoginCount;
	/**
	 * The api channel has only view and sign-up counters, unlike web and weixin, which also count
	 * logins and sign-ins.
	 */
	private int apiViewCount;
	private int apiEnterForCount;
	/**
	 * A stored total, not computed from the channel counts. For example, webViewCount 3 and
	 * weixinViewCount 4 leave viewCount at whatever was last set, not 7.
	 */
	private int viewCount;
	private int loginCount;
	private int enterForCount;
	private int signCount;
	// 当前在线人数
	private int curOnlineCount;
	// 最大在线人数
	private int maxOnlineCount;
	/**
	 * The time of the peak, kept apart from maxOnlineCount; updating the count without this field
	 * leaves the two out of step.
	 */
	private Timestamp maxOnlineTime;
	private int autoRecommendCount;// 自动推荐记录数
	private int handRecommendCount;// 人工推荐记录数

	public int getAutoRecommendCount() {
		return autoRecommendCount;
	}

	public void setAutoRecommendCount(int autoRecommendCount) {
		this.autoRecommendCount = autoRecommendCount;
	}

	public int getHandRecommendCount() {
		return handRecommendCount;
	}

	public void setHandRecommendCount(int handRecommendCount) {
		this.handRecommendCount = handRecommendCount;
	}

	public Timestamp getMaxOnlineTime() {
		return maxOnlineTime;
	}

	public void setMaxOnlineTime(Timestamp maxOnlineTime) {
		this.maxOnlineTime = maxOnlineTime;
	}

	public int getCurOnlineCount() {
		return curOnlineCount;
	}

	public void setCurOnlineCount(int curOnlineCount) {
		// Not compared to maxOnlineCount, so a new high must be written to both fields by the
		// caller.
		this.curOnlineCount = curOnlineCount;
	}

	public int getMaxOnlineCount() {
		return maxOnlineCount;
	}

	public void setMaxOnlineCount(int maxOnlineCount) {
		this.maxOnlineCount = maxOnlineCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		// As an int, any counter here tops out at 2147483647, and caller arithmetic past that
		// wraps to a negative value.
		this.viewCount = viewCount;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public int getEnterForCount() {
		return enterForCount;
	}

	public void setEnterForCount(int enterForCount) {
		this.enterForCount = enterForCount;
	}

	public int getSignCount() {
		return signCount;
	}

	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	public int getWeixinLoginCount() {
		return weixinLoginCount;
	}

	public void setWeixinLoginCount(int weixinLoginCount) {
		this.weixinLoginCount = weixinLoginCount;
	}

	public int getApiViewCount() {
		return apiViewCount;
	}

	public void setApiViewCount(int apiViewCount) {
		this.apiViewCount = apiViewCount;
	}

	public int getApiEnterForCount() {
		return apiEnterForCount;
	}

	public void setApiEnterForCount(int apiEnterForCount) {
		this.apiEnterForCount = apiEnterForCount;
	}

	/**
	 * A free-form string; no fixed set of categories is defined in this class.
	 */
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public int getWebViewCount() {
		return webViewCount;
	}

	public void setWebViewCount(int webViewCount) {
		this.webViewCount = webViewCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWebHomeViewCount() {
		return webHomeViewCount;
	}

	public void setWebHomeViewCount(int webHomeViewCount) {
		this.webHomeViewCount = webHomeViewCount;
	}

	public int getWeixinHomeViewCount() {
		return weixinHomeViewCount;
	}

	public void setWeixinHomeViewCount(int weixinHomeViewCount) {
		this.weixinHomeViewCount = weixinHomeViewCount;
	}

	public int getWebLoginCount() {
		return webLoginCount;
	}

	public void setWebLoginCount(int webLoginCount) {
		this.webLoginCount = webLoginCount;
	}

	public int getWeixinViewCount() {
		return weixinViewCount;
	}

	public void setWeixinViewCount(int weixinViewCount) {
		this.weixinViewCount = weixinViewCount;
	}

	public int getLibraryCommendCount() {
		return libraryCommendCount;
	}

	public void setLibraryCommendCount(int libraryCommendCount) {
		this.libraryCommendCount = libraryCommendCount;
	}

	public int getWebEnterForCount() {
		return webEnterForCount;
	}

	public void setWebEnterForCount(int webEnterForCount) {
		this.webEnterForCount = webEnterForCount;
	}

	public int getWeixinEnterForCount() {
		return weixinEnterForCount;
	}

	public void setWeixinEnterForCount(int weixinEnterForCount) {
		this.weixinEnterForCount = weixinEnterForCount;
	}

	public int getWebSignCount() {
		return webSignCount;
	}

	public void setWebSignCount(int webSignCount) {
		this.webSignCount = webSignCount;
	}

	public int getWeixinSignCount() {
		return weixinSignCount;
	}

	public void setWeixinSignCount(int weixinSignCount) {
		this.weixinSignCount = weixinSignCount;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

}
