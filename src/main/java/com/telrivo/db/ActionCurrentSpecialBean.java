/*
 * Holds four plain values as fields with getters and setters: a date kept as a String, a
 * specialId, a dateId and an enterForNum count. The date string is never parsed or checked, and
 * each int reads 0 until set.
 */
package com.telrivo.db;

public class ActionCurrentSpecialBean {
	private String currentDate;
	private int specialId;
	private int dateId;
	private int enterForNum;

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getDateId() {
		return dateId;
	}

	public void setDateId(int dateId) {
		this.dateId = dateId;
	}

	public int getEnterForNum() {
		return enterForNum;
	}

	public void setEnterForNum(int enterForNum) {
		this.enterForNum = enterForNum;
	}
}
