/*
 * Gathers one reader's activity statistics beside identifying fields, as a plain bean whose
 * setters store values unchanged. The total and the separate score parts are independent fields:
 * setting actionScore, attendanceScore or actionTimingScore never updates totalScore, so whoever
 * fills the bean must compute the total. Counts and scores default to 0 and strings to null.
 */
package com.telrivo.db;

public class ReaderStatBean {

	private String rdid;
	private String rdname;
	private int rdsex;
	private String rdtype;
	private String rdlib;
	/**
	 * ReaderBean has no field with this name; it keeps phone numbers in rdphone and wap instead.
	 */
	private String mobile;
	/**
	 * Not derived from the score fields below; it holds whatever setTotalScore last stored.
	 */
	private int totalScore;//总的积分
	/**
	 * None of these counts is checked against the others. For example, signNumber need not equal
	 * onTimeNumber plus laterNumber, because nothing computes one from the others.
	 */
	private int enterForNumber;//参与次数
	private int signNumber;//签到次数
	private int onTimeNumber;//准时次数
	private int laterNumber;//迟到次数
	private int leaveNumber;//离开次数
	private int nonArrivalNumber;//未到次数
	private int leaveEarlyNumber;//早离次数
	
	/**
	 * A double, so part hours such as 1.5 are kept, unlike the int score fields that follow.
	 */
	private double actionTimingHours;//活动累计总时长
	private int actionTimingScore;//活动累计时长积分
	private int attendanceScore;//活动考勤积分
	private int actionScore;//每一次活动参与积分
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getActionScore() {
		return actionScore;
	}
	public void setActionScore(int actionScore) {
		this.actionScore = actionScore;
	}
	public int getAttendanceScore() {
		return attendanceScore;
	}
	public void setAttendanceScore(int attendanceScore) {
		this.attendanceScore = attendanceScore;
	}
	public int getEnterForNumber() {
		return enterForNumber;
	}
	public void setEnterForNumber(int enterForNumber) {
		this.enterForNumber = enterForNumber;
	}
	public int getSignNumber() {
		return signNumber;
	}
	public void setSignNumber(int signNumber) {
		this.signNumber = signNumber;
	}
	public int getOnTimeNumber() {
		return onTimeNumber;
	}
	public void setOnTimeNumber(int onTimeNumber) {
		this.onTimeNumber = onTimeNumber;
	}
	public int getLaterNumber() {
		return laterNumber;
	}
	public void setLaterNumber(int laterNumber) {
		this.laterNumber = laterNumber;
	}
	public int getLeaveNumber() {
		return leaveNumber;
	}
	public void setLeaveNumber(int leaveNumber) {
		this.leaveNumber = leaveNumber;
	}
	public int getNonArrivalNumber() {
		return nonArrivalNumber;
	}
	public void setNonArrivalNumber(int nonArrivalNumber) {
		this.nonArrivalNumber = nonArrivalNumber;
	}
	public int getLeaveEarlyNumber() {
		return leaveEarlyNumber;
	}
	public void setLeaveEarlyNumber(int leaveEarlyNumber) {
		this.leaveEarlyNumber = leaveEarlyNumber;
	}
	public double getActionTimingHours() {
		return actionTimingHours;
	}
	public void setActionTimingHours(double actionTimingHours) {
		this.actionTimingHours = actionTimingHours;
	}
	public int getActionTimingScore() {
		return actionTimingScore;
	}
	public void setActionTimingScore(int actionTimingScore) {
		this.actionTimingScore = actionTimingScore;
	}
	public String getRdname() {
		return rdname;
	}
	public void setRdname(String rdname) {
		this.rdname = rdname;
	}
	public int getRdsex() {
		return rdsex;
	}
	public void setRdsex(int rdsex) {
		this.rdsex = rdsex;
	}
	public String getRdtype() {
		return rdtype;
	}
	public void setRdtype(String rdtype) {
		this.rdtype = rdtype;
	}
	public String getRdlib() {
		return rdlib;
	}
	public void setRdlib(String rdlib) {
		this.rdlib = rdlib;
	}
	public String getRdid() {
		return rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public int getTotalScore() {
		return totalScore;
	}
	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}
	
}
