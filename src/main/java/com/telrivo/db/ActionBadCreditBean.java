/*
 * Holds one bad-credit record as plain fields, each with a getter and setter, and does no
 * checking. ActionCreditDAO returns it by id (getActionBadCreditBean) or by libcode, rdid and a
 * createTime string (getActionBadCreditBeanByYear).
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionBadCreditBean {
	private int id;
	private String libcode;
	private int type;
	private String rdid;
	private String rdname;
	private int rdsex;
	private String identityCard;
	/**
	 * ActionCreditDAO.createBadCredit takes no content or rdsex argument. The only DAO call that
	 * takes content for this record is updateBadCredit(id, content), which is keyed by id.
	 */
	private String creditContent;
	private Timestamp createTime;

	public int getRdsex() {
		return rdsex;
	}

	public void setRdsex(int rdsex) {
		this.rdsex = rdsex;
	}

	public String getRdname() {
		return rdname;
	}

	public void setRdname(String rdname) {
		this.rdname = rdname;
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public String getCreditContent() {
		return creditContent;
	}

	public void setCreditContent(String creditContent) {
		this.creditContent = creditContent;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	/**
	 * Keeps the caller's Timestamp object rather than a copy, so later setTime or setNanos calls
	 * on that object show up in this bean.
	 */
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

}
