package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One system log entry, as IntegralLogDAO reads it from action_system_log.
 */
public class ActionSystemLogBean {
	private int id;
	private String libcode;
	private int logType;
	private Timestamp createTime;
	private String createUser;
	private String createIp;
	private String content;

	public void setId(int id) {
		this.id = id;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public void setLogType(int logType) {
		this.logType = logType;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public void setCreateIp(String createIp) {
		this.createIp = createIp;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
