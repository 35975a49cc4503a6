/*
 * Mutable holder of a login id, a try counter and a timestamp, with plain accessors and no checks.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One administrator's login record, kept by ConfigCache: the login id, the count of login tries
 * and the time of the last one.
 */
public class AdminLoginSession {
	/**
	 * Starts at 0, and the class never raises it itself; each change comes through setLoginCount.
	 */
	private int loginCount;
	/**
	 * The setter stores the caller's Timestamp object itself rather than a copy.
	 */
	private Timestamp loginTime;
	private String user;

	public int getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public Timestamp getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Timestamp loginTime) {
		this.loginTime = loginTime;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
