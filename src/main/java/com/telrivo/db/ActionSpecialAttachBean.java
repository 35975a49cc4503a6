/*
 * Holds one file that a reader attached to a special topic, plus reader details that
 * createAttachFile does not take, as plain fields with getters and setters and no logic.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * Declares no constructor, so Java's implicit no-arg constructor applies: the Strings and
 * createTime start null, and the numbers start at 0.
 */
public class ActionSpecialAttachBean {

	private int id;
	private String libcode;
	private int specialId;// 专题id
	private String rdid;// 证件号
	private String attachFile;// 附件路径
	private String attachFileName;// 附件名称
	/**
	 * A double whose unit the bean does not fix; it is stored and returned as given, with no check
	 * for negative values.
	 */
	private double attachFileSize;// 附件大小
	private Timestamp createTime;

	/**
	 * mobile, rdname, rdsex and rdcertify are not parameters of createAttachFile, and since the
	 * fields are private, these setters are the only way to fill them.
	 */
	private String mobile;

	private String rdname;// 读者姓名

	private int rdsex;

	private String rdcertify;// 证号

	/**
	 * Passed to createAttachFile and 0 until set; the bean gives no meaning to 0 or to any other
	 * value.
	 */
	private int dateId;

	public int getDateId() {
		return dateId;
	}

	public void setDateId(int dateId) {
		this.dateId = dateId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getRdcertify() {
		return rdcertify;
	}

	public void setRdcertify(String rdcertify) {
		this.rdcertify = rdcertify;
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

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
	}

	public String getAttachFile() {
		return attachFile;
	}

	public void setAttachFile(String attachFile) {
		this.attachFile = attachFile;
	}

	public String getAttachFileName() {
		return attachFileName;
	}

	public void setAttachFileName(String attachFileName) {
		this.attachFileName = attachFileName;
	}

	public double getAttachFileSize() {
		return attachFileSize;
	}

	public void setAttachFileSize(double attachFileSize) {
		this.attachFileSize = attachFileSize;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
