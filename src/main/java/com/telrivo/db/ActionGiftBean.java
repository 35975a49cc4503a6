/*
 * Carries one action_gift row as plain mutable fields, each with a getter and setter that store
 * and return the value unchanged. Nothing checks ranges, nulls or how fields relate, so whatever a
 * caller passes in is kept as given. A new instance reads 0 for every int and null for every
 * String and Timestamp until set.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One gift of an activity, a row of action_gift.
 */
public class ActionGiftBean {
	private int id;
	private String libcode;
	private Timestamp createTime;
	private String createUser;
	private String imageFilename;
	/**
	 * Any int is accepted, negative included, and nothing here keeps it in step with state or with
	 * gifts handed out.
	 */
	private int inventoryNum;
	/**
	 * The three isNeed flags are ints, not booleans, so any value can be stored; the code that
	 * reads them decides what each value means.
	 */
	private int isNeedCredit;
	private int isNeedReader;
	private int isNeedWeixin;
	/**
	 * The setter keeps the caller's Timestamp object, not a copy, so changing that object later
	 * also changes this bean; createTime works the same way.
	 */
	private Timestamp receiveEndTime;
	private String remark;
	private int specialId;
	private int state;
	private String title;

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

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	public int getInventoryNum() {
		return inventoryNum;
	}

	public void setInventoryNum(int inventoryNum) {
		this.inventoryNum = inventoryNum;
	}

	public int getIsNeedCredit() {
		return isNeedCredit;
	}

	public void setIsNeedCredit(int isNeedCredit) {
		this.isNeedCredit = isNeedCredit;
	}

	public int getIsNeedReader() {
		return isNeedReader;
	}

	public void setIsNeedReader(int isNeedReader) {
		this.isNeedReader = isNeedReader;
	}

	public int getIsNeedWeixin() {
		return isNeedWeixin;
	}

	public void setIsNeedWeixin(int isNeedWeixin) {
		this.isNeedWeixin = isNeedWeixin;
	}

	public Timestamp getReceiveEndTime() {
		return receiveEndTime;
	}

	public void setReceiveEndTime(Timestamp receiveEndTime) {
		this.receiveEndTime = receiveEndTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
