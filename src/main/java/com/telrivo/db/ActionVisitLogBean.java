/*
 * Records one visit as a mutable bean: the reader's id, name and library, the visiting IP address,
 * and when the entry was created. Values are stored exactly as set. A new instance has id 0 and
 * every other field null.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionVisitLogBean {
	private int id;
	private String rdid;
	private String rdname;
	private String rdlib;
	private String visitIp;
	private Timestamp createTime;
	public String getRdname() {
		return rdname;
	}
	public void setRdname(String rdname) {
		this.rdname = rdname;
	}
	public String getRdlib() {
		return rdlib;
	}
	public void setRdlib(String rdlib) {
		this.rdlib = rdlib;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRdid() {
		return rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public String getVisitIp() {
		return visitIp;
	}
	public void setVisitIp(String visitIp) {
		this.visitIp = visitIp;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	/**
	 * Keeps the passed Timestamp reference rather than a copy, so later changes to that object
	 * show through here.
	 */
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
