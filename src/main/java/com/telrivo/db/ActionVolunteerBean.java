/*
 * Describes one volunteer applicant as a mutable bean: reader identity and contact details, unit,
 * remarks, interests, group, library code, creation time and an approval state. It stores values
 * exactly as given and derives nothing. rdAge is not computed from rdcertify, and no values for
 * state or rdsex are defined here.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionVolunteerBean {
	// 借阅证
	private String rdid;
	// 单位
	private String unit;
	// 备注
	private String record;
	// 爱好
	private String interest;
	// 创建时间
	private Timestamp createTime;
	// 是否批准此线上用户为正式用户
	private int state;
	private String libcode;
	private String rdname;
	/**
	 * Sex is an int code with no values defined in this class, and a fresh bean reads 0.
	 */
	private int rdsex;
	private String mobile;
	private String rdcertify;
	/**
	 * Stored independently of any birth data, so it stays fixed until someone calls setRdAge
	 * again.
	 */
	private int rdAge;
	private String groupName;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRdcertify() {
		return rdcertify;
	}

	public void setRdcertify(String rdcertify) {
		this.rdcertify = rdcertify;
	}

	public int getRdAge() {
		return rdAge;
	}

	public void setRdAge(int rdAge) {
		this.rdAge = rdAge;
	}

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	/**
	 * Keeps the caller's Timestamp reference, so later changes to that object alter this bean's
	 * value.
	 */
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
