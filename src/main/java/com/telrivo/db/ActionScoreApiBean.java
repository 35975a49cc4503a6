/*
 * Carries one interface client's settings as plain fields, stored and returned as given. The limit
 * values are only held here: nothing counts requests, compares an IP, or checks the clock against
 * the window. The window bounds are Strings, so any code that enforces them must parse them
 * itself, and an empty or malformed value is stored without complaint. A new instance reads 0 for
 * every int flag and limit, and null for every String.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One client of the score interface, as ActionScoreApiDAO reads it from action_score_api:
 * its login, IP limit, request limits and the time window (kept as raw Strings) it may call in.
 */
public class ActionScoreApiBean {
	private int id;
	private String systemName;
	private String apiCode;
	private String password;
	/**
	 * isIpLimit and ipPermit are separate fields, so ipPermit may be null or empty even when
	 * isIpLimit is set; the single String may hold any text.
	 */
	private int isIpLimit;
	private String ipPermit;
	/**
	 * Any int can be stored in type and score; this class gives neither a meaning.
	 */
	private int type;
	private int score;
	private String logName;
	private int state;
	/**
	 * requestTimes and yearRequestTimes are independent ints; nothing keeps one below the other or
	 * counts calls against them.
	 */
	private int requestTimes;
	private Timestamp createTime;
	private String libcode;
	private int yearRequestTimes;
	/**
	 * A flag held apart from startTime and endTime; nothing here checks that the two bounds are
	 * set when the flag is.
	 */
	private int isLimitTime;
	private String startTime;
	private String endTime;

	public void setId(int id) {
		this.id = id;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public void setApiCode(String apiCode) {
		this.apiCode = apiCode;
	}
	public String getPassword() {
		return this.password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getIsIpLimit() {
		return this.isIpLimit;
	}
	public void setIsIpLimit(int isIpLimit) {
		this.isIpLimit = isIpLimit;
	}
	public String getIpPermit() {
		return this.ipPermit;
	}
	public void setIpPermit(String ipPermit) {
		this.ipPermit = ipPermit;
	}
	public int getType() {
		return this.type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getScore() {
		return this.score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getLogName() {
		return this.logName;
	}
	public void setLogName(String logName) {
		this.logName = logName;
	}
	public int getState() {
		return this.state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getRequestTimes() {
		return this.requestTimes;
	}
	public void setRequestTimes(int requestTimes) {
		this.requestTimes = requestTimes;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public String getLibcode() {
		return this.libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public int getYearRequestTimes() {
		return this.yearRequestTimes;
	}
	public void setYearRequestTimes(int yearRequestTimes) {
		this.yearRequestTimes = yearRequestTimes;
	}
	public void setIsLimitTime(int isLimitTime) {
		this.isLimitTime = isLimitTime;
	}
	public String getStartTime() {
		return this.startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return this.endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
