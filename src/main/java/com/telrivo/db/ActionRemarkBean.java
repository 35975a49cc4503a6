/*
 * Carries one remark and its auditing details, set and read back as given. The auditing fields
 * stay null until a caller sets them, so a remark that was never audited reads null there.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One reader remark on an action, as ActionRemarkDAO reads it from action_remark.
 * specialName is no column there; RemarkAction fills it from the special for display.
 */
public class ActionRemarkBean {
	private int id;
	private String rdid;
	/**
	 * A plain int id; nothing here checks that a matching action exists.
	 */
	private int actionId;
	private String remark;
	private Timestamp createTime;
	private String auditingUser;
	/**
	 * The setter stores the caller's Timestamp object, as createTime's does.
	 */
	private Timestamp auditingTime;
	/**
	 * Any int is accepted; how state relates to the auditing fields is left to the callers.
	 */
	private int state;
	private String specialName;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRdid() {
		return this.rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public int getActionId() {
		return this.actionId;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	public String getRemark() {
		return this.remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public String getAuditingUser() {
		return this.auditingUser;
	}
	public void setAuditingUser(String auditingUser) {
		this.auditingUser = auditingUser;
	}
	public Timestamp getAuditingTime() {
		return this.auditingTime;
	}
	public void setAuditingTime(Timestamp auditingTime) {
		this.auditingTime = auditingTime;
	}
	public int getState() {
		return this.state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getSpecialName() {
		return this.specialName;
	}
	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}
}
