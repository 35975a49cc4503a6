/*
 * Holds one follow of a special as a reader id and special id pair, set and read back as given.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One reader's follow of a special, as ActionRemarkDAO reads it from action_special_focus.
 * specialName is no column there; ReaderCheckUtil fills it.
 */
public class ActionSpecialFocusBean {
	private String rdid;
	/**
	 * Nothing here stops two beans holding the same rdid and specialId.
	 */
	private int specialId;
	/**
	 * The setter keeps the caller's Timestamp object, not a copy.
	 */
	private Timestamp createTime;
	/**
	 * Null until ReaderCheckUtil or another caller sets it.
	 */
	private String specialName;

	public String getRdid() {
		return this.rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public int getSpecialId() {
		return this.specialId;
	}
	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}
}
