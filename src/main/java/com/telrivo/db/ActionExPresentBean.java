/*
 * Carries one gift exchange record: the points spent, the reader, when it was exchanged and
 * collected, and its state, plus presentTitle, presentImageFilename and exchangeRemark describing
 * the gift. Every field has a plain getter and setter with no checks, so values are stored exactly
 * as given.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionExPresentBean {
	private int id;						//兑换的ID
	private String libcode;				//学校标识
	private int presentId;				//礼品ID

	private int score;					//兑换的积分
	private String rdid;				//读者证
	private Timestamp createTime;		//兑换时间
	/**
	 * Stays null unless set, as every Timestamp field does by default.
	 */
	private Timestamp receiveTime;		//领取时间
	private String createUser;			//兑换接手人员
	/**
	 * Only 0 and 1 are described, but setState accepts any int, so callers keep the value in
	 * range.
	 */
	private int state;					//状态：0-未取 1-已取
	private String presentTitle;		//礼品标题
	private String presentImageFilename;//礼品图片
	private String exchangeRemark;		//兑换说明
	/**
	 * Held as an int flag; this class stores score unchanged whatever this flag holds, so any
	 * halving is applied elsewhere.
	 */
	private int isScoreHalve;			//是否减半
	public int getIsScoreHalve() {
		return isScoreHalve;
	}
	public void setIsScoreHalve(int isScoreHalve) {
		this.isScoreHalve = isScoreHalve;
	}
	public String getExchangeRemark() {
		return exchangeRemark;
	}
	public void setExchangeRemark(String exchangeRemark) {
		this.exchangeRemark = exchangeRemark;
	}

	public String getPresentTitle() {
		return presentTitle;
	}
	public void setPresentTitle(String presentTitle) {
		this.presentTitle = presentTitle;
	}
	public String getPresentImageFilename() {
		return presentImageFilename;
	}
	public void setPresentImageFilename(String presentImageFilename) {
		this.presentImageFilename = presentImageFilename;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLibcode() {
		return libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public int getPresentId() {
		return presentId;
	}
	public void setPresentId(int presentId) {
		this.presentId = presentId;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getRdid() {
		return rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public Timestamp getReceiveTime() {
		return receiveTime;
	}
	public void setReceiveTime(Timestamp receiveTime) {
		this.receiveTime = receiveTime;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
