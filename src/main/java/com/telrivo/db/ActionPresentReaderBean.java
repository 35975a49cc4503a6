package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One present record of a reader, as ActionPresentDAO reads it from action_present_reader.
 * The reader's mobile, name, sex and certificate, and the special and gift fields, are no
 * columns there; the actions fill them for display.
 */
public class ActionPresentReaderBean {
	private int id;
	private String libcode;
	private int specialId;
	private String rdid;
	private String createUser;
	private Timestamp createTime;
	private String mobile;
	private String rdname;
	private int rdsex;
	private String rdcertify;
	private String specialName;
	private String specialTime;
	private String giftTitle;
	private String giftImageFilename;

	public void setId(int id) {
		this.id = id;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public int getSpecialId() {
		return this.specialId;
	}
	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}
	public String getRdid() {
		return this.rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setRdname(String rdname) {
		this.rdname = rdname;
	}
	public void setRdsex(int rdsex) {
		this.rdsex = rdsex;
	}
	public void setRdcertify(String rdcertify) {
		this.rdcertify = rdcertify;
	}
	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}
	public void setSpecialTime(String specialTime) {
		this.specialTime = specialTime;
	}
	public void setGiftTitle(String giftTitle) {
		this.giftTitle = giftTitle;
	}
	public void setGiftImageFilename(String giftImageFilename) {
		this.giftImageFilename = giftImageFilename;
	}
}
