/*
 * Plain holder with no logic or checks; createTime is a java.sql.Timestamp that is only stored, so
 * any expiry test must compare it with the current time outside this class.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * An SMS check code kept in the session: the mobile it was sent to (name), the code (value),
 * the client ip and when it was made.
 */
public class SessionBean {
	private Timestamp createTime;
	private String ip;
	private String name;
	private String value;

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
