/*
 * Carries one prize rank of a special as plain fields that are set and read back unchanged.
 * prizeNum and the display-only drawNum are independent ints, so nothing here stops drawNum
 * passing prizeNum. A caller that wants remaining places works them out itself, for example
 * prizeNum 5 and drawNum 3 leave 2.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One prize rank of a special, as ActionPrizeDAO reads it from action_prize_rank.
 * drawNum is not stored; PrizeAction counts the drawn readers and sets it for display.
 */
public class ActionPrizeRankBean {
	private int id;
	private String libcode;
	private int specialId;
	private String title;
	private String imageFilename;
	private int prizeNum;
	/**
	 * Only a sort key; equal values are allowed and nothing here sorts.
	 */
	private int showOrder;
	private String prizeDesc;
	private String createUser;
	/**
	 * The setter keeps the caller's Timestamp object, not a copy.
	 */
	private Timestamp createTime;
	private int drawNum;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}
	public int getPrizeNum() {
		return this.prizeNum;
	}
	public void setPrizeNum(int prizeNum) {
		this.prizeNum = prizeNum;
	}
	public int getShowOrder() {
		return this.showOrder;
	}
	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
	public String getPrizeDesc() {
		return this.prizeDesc;
	}
	public void setPrizeDesc(String prizeDesc) {
		this.prizeDesc = prizeDesc;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public int getDrawNum() {
		return this.drawNum;
	}
	public void setDrawNum(int drawNum) {
		this.drawNum = drawNum;
	}
}
