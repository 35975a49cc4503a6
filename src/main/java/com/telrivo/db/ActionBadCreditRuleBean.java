/*
 * Holds a bad-credit rule as int settings plus a libcode and a createTime, each with a getter and
 * setter, and does no checking. ActionCreditDAO returns it by libcode (getActionBadCreditRuleBean)
 * or by categoryId alone (getActionBadCreditRuleBeanByCategory).
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionBadCreditRuleBean {
	private String libcode;
	/**
	 * The four year...Num values and yearDeductScore come in this same order in
	 * createBadCreditRule, updateBadCreditRule and both category variants. They are all int, so a
	 * swapped argument still compiles.
	 */
	private int yearLaterNum;
	private int yearLeaveNum;
	private int yearNonArrivalNum;
	private int yearLeaveEarlyNum;
	private int yearDeductScore;
	private int state;
	private Timestamp createTime;
	private int categoryId;
	/**
	 * Among the DAO's bad-credit rule methods, createBadCreditRule and updateBadCreditRule take
	 * categoryId, but none of them takes isCategory. This flag therefore has no matching argument
	 * there and stays 0 unless setIsCategory is called.
	 */
	private int isCategory;

	public int getIsCategory() {
		return isCategory;
	}

	public void setIsCategory(int isCategory) {
		this.isCategory = isCategory;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public int getYearLaterNum() {
		return yearLaterNum;
	}

	public void setYearLaterNum(int yearLaterNum) {
		this.yearLaterNum = yearLaterNum;
	}

	public int getYearLeaveNum() {
		return yearLeaveNum;
	}

	public void setYearLeaveNum(int yearLeaveNum) {
		this.yearLeaveNum = yearLeaveNum;
	}

	public int getYearNonArrivalNum() {
		return yearNonArrivalNum;
	}

	public void setYearNonArrivalNum(int yearNonArrivalNum) {
		this.yearNonArrivalNum = yearNonArrivalNum;
	}

	public int getYearLeaveEarlyNum() {
		return yearLeaveEarlyNum;
	}

	public void setYearLeaveEarlyNum(int yearLeaveEarlyNum) {
		this.yearLeaveEarlyNum = yearLeaveEarlyNum;
	}

	public int getYearDeductScore() {
		return yearDeductScore;
	}

	public void setYearDeductScore(int yearDeductScore) {
		this.yearDeductScore = yearDeductScore;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
