/*
 * Holds one bad-attendance record as plain fields, each with a getter and setter, and does no
 * checking. ActionCreditDAO.getActionBadAttendanceBean returns this type, and
 * ActionCreditDAO.createBadAttendance takes most of the same values as separate arguments instead.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionBadAttendanceBean {
	private int id;
	private String libcode;
	/**
	 * This type is a String here but an int in ActionBadCreditBean, so a value cannot move between
	 * the two beans without conversion.
	 */
	private String type;
	private String rdid;
	private String rdname;
	private int rdsex;
	private String identityCard;
	/**
	 * createBadAttendance has no argument for this field or for actionContent, so on a new bean
	 * they stay 0 and null until their setters are called.
	 */
	private int readerActionId;
	private String actionContent;
	private Timestamp createTime;
	private int isVolunteer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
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

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public int getReaderActionId() {
		return readerActionId;
	}

	public void setReaderActionId(int readerActionId) {
		this.readerActionId = readerActionId;
	}

	public String getActionContent() {
		return actionContent;
	}

	public void setActionContent(String actionContent) {
		this.actionContent = actionContent;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public int getIsVolunteer() {
		return isVolunteer;
	}

	public void setIsVolunteer(int isVolunteer) {
		this.isVolunteer = isVolunteer;
	}
}
