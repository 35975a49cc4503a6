/*
 * Carries one present record plus display fields the caller copies in from the reader, the special
 * and the gift. Every setter keeps its value as given, Timestamps by reference, and every getter
 * returns it unchanged. A record read straight from the table therefore shows null or 0 in each
 * display field until the caller fills it, so a page built from an unfilled bean shows blanks
 * rather than failing here.
 */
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
	/**
	 * The setter stores the caller's Timestamp object itself, so later changes to that object show
	 * up here.
	 */
	private Timestamp createTime;
	/**
	 * From here to giftImageFilename, the fields are display copies and carry no link back to
	 * their source once set.
	 */
	private String mobile;
	private String rdname;
	/**
	 * Any int is accepted; the values are given no meaning here.
	 */
	private int rdsex;
	private String rdcertify;
	private String specialName;
	/**
	 * A String, so it holds whatever text the caller formats and cannot be ordered as a time here.
	 */
	private String specialTime;
	private String giftTitle;
	private String giftImageFilename;

	public int getId() {
		return this.id;
	}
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
	public String getCreateUser() {
		return this.createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public String getMobile() {
		return this.mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRdname() {
		return this.rdname;
	}
	public void setRdname(String rdname) {
		this.rdname = rdname;
	}
	public void setRdsex(int rdsex) {
		this.rdsex = rdsex;
	}
	public String getRdcertify() {
		return this.rdcertify;
	}
	public void setRdcertify(String rdcertify) {
		this.rdcertify = rdcertify;
	}
	public String getSpecialName() {
		return this.specialName;
	}
	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}
	public String getSpecialTime() {
		return this.specialTime;
	}
	public void setSpecialTime(String specialTime) {
		this.specialTime = specialTime;
	}
	public String getGiftTitle() {
		return this.giftTitle;
	}
	public void setGiftTitle(String giftTitle) {
		this.giftTitle = giftTitle;
	}
	public String getGiftImageFilename() {
		return this.giftImageFilename;
	}
	public void setGiftImageFilename(String giftImageFilename) {
		this.giftImageFilename = giftImageFilename;
	}
}
