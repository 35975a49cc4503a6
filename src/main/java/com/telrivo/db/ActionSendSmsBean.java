/*
 * Carries one SMS record, whose fields are set and read back as given. sendTime's setter keeps the
 * caller's Timestamp object.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One queued SMS, as read from action_send_sms.
 */
public class ActionSendSmsBean {
	private int id;
	private String libcode;
	private String rdid;
	/**
	 * A raw String; no number format or length is checked.
	 */
	private String mobile;
	private String content;
	/**
	 * Any int is accepted; nothing here moves state on when the message is sent.
	 */
	private int state;
	private String sendUser;
	/**
	 * Null until a caller sets it, the same as sendUser.
	 */
	private Timestamp sendTime;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public String getRdid() {
		return this.rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public String getMobile() {
		return this.mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getContent() {
		return this.content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getState() {
		return this.state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getSendUser() {
		return this.sendUser;
	}
	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}
	public Timestamp getSendTime() {
		return this.sendTime;
	}
	public void setSendTime(Timestamp sendTime) {
		this.sendTime = sendTime;
	}
}
