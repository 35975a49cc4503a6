/*
 * Holds a blacklist rule for a libcode as plain int settings, plus a libcode and a createTime,
 * each with a getter and setter, and does no checking. The settings come in four groups named
 * Later, Leave, NonArrival and LeaveEarly, and each group has a Num, Score and Day value, first at
 * month scope and then again at year scope. After these come state, the yearly totals, the
 * category fields and extra counts. The field order matches the argument order of
 * ActionCreditDAO.createBlacklistRule, and getActionBlacklistRuleBean returns the bean by libcode.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionBlacklistRuleBean {
	/**
	 * This is the only String field. getActionBlacklistRuleBean looks the rule up by libcode
	 * alone, while findBlacklistCategoryRuleByPrimaryKey pairs libcode with categoryId.
	 */
	private String libcode;
	/**
	 * Twenty-four ints follow in one block (2 scopes × 4 groups × 3 values). Code that reads or
	 * writes them by position must keep this exact order.
	 */
	private int monthLaterNum;
	private int monthLaterScore;
	private int monthLaterDay;
	private int monthLeaveNum;
	private int monthLeaveScore;
	private int monthLeaveDay;
	private int monthNonArrivalNum;
	private int monthNonArrivalScore;
	private int monthNonArrivalDay;
	private int monthLeaveEarlyNum;
	private int monthLeaveEarlyScore;
	private int monthLeaveEarlyDay;
	/**
	 * The year block repeats the month block in the same group order, so matching fields sit
	 * exactly 12 slots apart. For example, monthLaterNum is argument 2 of createBlacklistRule and
	 * yearLaterNum is argument 14. yearLaterNum, yearLeaveNum, yearNonArrivalNum,
	 * yearLeaveEarlyNum and yearDeductScore also appear under the same names in
	 * ActionBadCreditRuleBean.
	 */
	private int yearLaterNum;
	private int yearLaterScore;
	private int yearLaterDay;
	private int yearLeaveNum;
	private int yearLeaveScore;
	private int yearLeaveDay;
	private int yearNonArrivalNum;
	private int yearNonArrivalScore;
	private int yearNonArrivalDay;
	private int yearLeaveEarlyNum;
	private int yearLeaveEarlyScore;
	private int yearLeaveEarlyDay;
	/**
	 * state, createTime, yearDeductScore, yearLimitDay, categoryId, isCategory, badAttendanceNum
	 * and delayDayNum are the last eight of the 33 createBlacklistRule arguments, in this same
	 * order. updateBlacklistRule leaves out createTime, so every argument after state sits one
	 * position earlier there.
	 */
	private int state;
	/**
	 * The setter keeps the caller's Timestamp object rather than a copy, so later changes to that
	 * object are visible here.
	 */
	private Timestamp createTime;
	private int yearDeductScore;
	private int yearLimitDay;
	/**
	 * Both createBlacklistRule and updateBlacklistRule take categoryId and isCategory. The
	 * bad-credit rule methods never take isCategory.
	 */
	private int categoryId;
	private int isCategory;
	private int badAttendanceNum;
	private int delayDayNum;
	/**
	 * No ActionCreditDAO method takes this field as an argument. It is the only field here with no
	 * create or update parameter, and it stays 0 unless setIsForbidYear is called.
	 */
	private int isForbidYear;

	/**
	 * The accessors are not listed in field order. Use the field block above, not this listing, to
	 * check positional argument order for the DAO calls.
	 */
	public int getIsForbidYear() {
		return isForbidYear;
	}

	public void setIsForbidYear(int isForbidYear) {
		this.isForbidYear = isForbidYear;
	}

	public int getBadAttendanceNum() {
		return badAttendanceNum;
	}

	public void setBadAttendanceNum(int badAttendanceNum) {
		this.badAttendanceNum = badAttendanceNum;
	}

	public int getDelayDayNum() {
		return delayDayNum;
	}

	public void setDelayDayNum(int delayDayNum) {
		this.delayDayNum = delayDayNum;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getIsCategory() {
		return isCategory;
	}

	public void setIsCategory(int isCategory) {
		this.isCategory = isCategory;
	}

	public int getYearDeductScore() {
		return yearDeductScore;
	}

	public void setYearDeductScore(int yearDeductScore) {
		this.yearDeductScore = yearDeductScore;
	}

	public int getYearLimitDay() {
		return yearLimitDay;
	}

	public void setYearLimitDay(int yearLimitDay) {
		this.yearLimitDay = yearLimitDay;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public int getYearLaterNum() {
		return yearLaterNum;
	}

	public void setYearLaterNum(int yearLaterNum) {
		this.yearLaterNum = yearLaterNum;
	}

	public int getYearLaterScore() {
		return yearLaterScore;
	}

	public void setYearLaterScore(int yearLaterScore) {
		this.yearLaterScore = yearLaterScore;
	}

	public int getYearLaterDay() {
		return yearLaterDay;
	}

	public void setYearLaterDay(int yearLaterDay) {
		this.yearLaterDay = yearLaterDay;
	}

	public int getYearLeaveNum() {
		return yearLeaveNum;
	}

	public void setYearLeaveNum(int yearLeaveNum) {
		this.yearLeaveNum = yearLeaveNum;
	}

	public int getYearLeaveScore() {
		return yearLeaveScore;
	}

	public void setYearLeaveScore(int yearLeaveScore) {
		this.yearLeaveScore = yearLeaveScore;
	}

	public int getYearLeaveDay() {
		return yearLeaveDay;
	}

	public void setYearLeaveDay(int yearLeaveDay) {
		this.yearLeaveDay = yearLeaveDay;
	}

	public int getYearNonArrivalNum() {
		return yearNonArrivalNum;
	}

	public void setYearNonArrivalNum(int yearNonArrivalNum) {
		this.yearNonArrivalNum = yearNonArrivalNum;
	}

	public int getYearNonArrivalScore() {
		return yearNonArrivalScore;
	}

	public void setYearNonArrivalScore(int yearNonArrivalScore) {
		this.yearNonArrivalScore = yearNonArrivalScore;
	}

	public int getYearNonArrivalDay() {
		return yearNonArrivalDay;
	}

	public void setYearNonArrivalDay(int yearNonArrivalDay) {
		this.yearNonArrivalDay = yearNonArrivalDay;
	}

	public int getYearLeaveEarlyNum() {
		return yearLeaveEarlyNum;
	}

	public void setYearLeaveEarlyNum(int yearLeaveEarlyNum) {
		this.yearLeaveEarlyNum = yearLeaveEarlyNum;
	}

	public int getYearLeaveEarlyScore() {
		return yearLeaveEarlyScore;
	}

	public void setYearLeaveEarlyScore(int yearLeaveEarlyScore) {
		this.yearLeaveEarlyScore = yearLeaveEarlyScore;
	}

	public int getYearLeaveEarlyDay() {
		return yearLeaveEarlyDay;
	}

	public void setYearLeaveEarlyDay(int yearLeaveEarlyDay) {
		this.yearLeaveEarlyDay = yearLeaveEarlyDay;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public int getMonthLaterNum() {
		return monthLaterNum;
	}

	public void setMonthLaterNum(int monthLaterNum) {
		this.monthLaterNum = monthLaterNum;
	}

	public int getMonthLaterScore() {
		return monthLaterScore;
	}

	public void setMonthLaterScore(int monthLaterScore) {
		this.monthLaterScore = monthLaterScore;
	}

	public int getMonthLaterDay() {
		return monthLaterDay;
	}

	public void setMonthLaterDay(int monthLaterDay) {
		this.monthLaterDay = monthLaterDay;
	}

	public int getMonthLeaveNum() {
		return monthLeaveNum;
	}

	public void setMonthLeaveNum(int monthLeaveNum) {
		this.monthLeaveNum = monthLeaveNum;
	}

	public int getMonthLeaveScore() {
		return monthLeaveScore;
	}

	public void setMonthLeaveScore(int monthLeaveScore) {
		this.monthLeaveScore = monthLeaveScore;
	}

	public int getMonthLeaveDay() {
		return monthLeaveDay;
	}

	public void setMonthLeaveDay(int monthLeaveDay) {
		this.monthLeaveDay = monthLeaveDay;
	}

	public int getMonthNonArrivalNum() {
		return monthNonArrivalNum;
	}

	public void setMonthNonArrivalNum(int monthNonArrivalNum) {
		this.monthNonArrivalNum = monthNonArrivalNum;
	}

	public int getMonthNonArrivalScore() {
		return monthNonArrivalScore;
	}

	public void setMonthNonArrivalScore(int monthNonArrivalScore) {
		this.monthNonArrivalScore = monthNonArrivalScore;
	}

	public int getMonthNonArrivalDay() {
		return monthNonArrivalDay;
	}

	public void setMonthNonArrivalDay(int monthNonArrivalDay) {
		this.monthNonArrivalDay = monthNonArrivalDay;
	}

	public int getMonthLeaveEarlyNum() {
		return monthLeaveEarlyNum;
	}

	public void setMonthLeaveEarlyNum(int monthLeaveEarlyNum) {
		this.monthLeaveEarlyNum = monthLeaveEarlyNum;
	}

	public int getMonthLeaveEarlyScore() {
		return monthLeaveEarlyScore;
	}

	public void setMonthLeaveEarlyScore(int monthLeaveEarlyScore) {
		this.monthLeaveEarlyScore = monthLeaveEarlyScore;
	}

	public int getMonthLeaveEarlyDay() {
		return monthLeaveEarlyDay;
	}

	public void setMonthLeaveEarlyDay(int monthLeaveEarlyDay) {
		this.monthLeaveEarlyDay = monthLeaveEarlyDay;
	}

}
