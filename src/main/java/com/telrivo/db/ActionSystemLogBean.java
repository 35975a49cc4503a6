/*
 * Carries one log entry as plain fields, set and read back as given. createTime's setter keeps the
 * caller's Timestamp object.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One system log entry, as IntegralLogDAO reads it from action_system_log.
 */
public class ActionSystemLogBean {
	private int id;
	private String libcode;
	/**
	 * Any int is accepted; what each logType value means is left to the code that writes and reads
	 * it.
	 */
	private int logType;
	private Timestamp createTime;
	private String createUser;
	/**
	 * Stored as any String; no address format is checked.
	 */
	private String createIp;
	private String content;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLibcode() {
		return this.libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public int getLogType() {
		return this.logType;
	}
	public void setLogType(int logType) {
		this.logType = logType;
	}
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public String getCreateUser() {
		return this.createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public String getCreateIp() {
		return this.createIp;
	}
	public void setCreateIp(String createIp) {
		this.createIp = createIp;
	}
	public String getContent() {
		return this.content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
