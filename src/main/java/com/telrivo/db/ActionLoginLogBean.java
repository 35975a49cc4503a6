/*
 * Carries one login record through plain setters and getters that keep values as given. The
 * Timestamp setter stores the caller's object itself.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One reader login, as IntegralLogDAO reads it from action_login_log. rdname is no column
 * there; PrizeAction fills it from the reader.
 */
public class ActionLoginLogBean {
	private int id;
	private String rdid;
	private String libcode;
	/**
	 * Kept as any String; no IP format is checked here.
	 */
	private String loginIp;
	private Timestamp createTime;
	/**
	 * Reads null on a row fresh from the table until a caller sets it.
	 */
	private String rdname;

	public void setId(int id) {
		this.id = id;
	}
	public String getRdid() {
		return this.rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public String getLibcode() {
		return this.libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public String getLoginIp() {
		return this.loginIp;
	}
	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public String getRdname() {
		return this.rdname;
	}
	public void setRdname(String rdname) {
		this.rdname = rdname;
	}
}
