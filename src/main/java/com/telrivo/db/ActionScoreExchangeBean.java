/*
 * Holds one score-exchange period as plain fields, stored and returned as given. Both date setters
 * keep the caller's Timestamp objects, so changing either object later moves this period's bounds
 * as well.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One score-exchange period, as ActionPresentDAO reads it from action_score_exchange.
 * Nothing here keeps startDate before endDate.
 */
public class ActionScoreExchangeBean {
	private int id;
	private String libcode;
	private String name;
	private String content;
	private Timestamp startDate;
	private Timestamp endDate;
	/**
	 * halveLimitNum and halveLimitTimes accept any int, negative or zero, and nothing here applies
	 * them.
	 */
	private int halveLimitNum;
	private int halveLimitTimes;
	/**
	 * Any int is stored; this class gives state no meaning and ties it to no date.
	 */
	private int state;
	private Timestamp createTime;
	private String createUser;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Timestamp getStartDate() {
		return this.startDate;
	}
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}
	public Timestamp getEndDate() {
		return this.endDate;
	}
	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
	public int getHalveLimitNum() {
		return this.halveLimitNum;
	}
	public void setHalveLimitNum(int halveLimitNum) {
		this.halveLimitNum = halveLimitNum;
	}
	public int getHalveLimitTimes() {
		return this.halveLimitTimes;
	}
	public void setHalveLimitTimes(int halveLimitTimes) {
		this.halveLimitTimes = halveLimitTimes;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
}
