/*
 * Holds one member's account fields, including names, contact details, creation and change times
 * and two int states. Only memberName has a getter; every other field is written through its
 * setter and kept as given.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One member account, as MemberDAO reads it from the member table.
 */
public class MemberBean {
	private int id;
	private String memberName;
	/**
	 * Kept exactly as the string passed to setPassword; the bean applies no hashing or other
	 * change.
	 */
	private String password;
	private String chineseName;
	private String libCode;
	private String address;
	private String phone;
	private String mobile;
	private String email;
	/**
	 * Both Timestamps are kept by reference, not copied, and stay null until set.
	 */
	private Timestamp creationDate;
	private Timestamp modifiedDate;
	/**
	 * onlineState and memberState are int codes that read 0 until set; the bean does not check
	 * their values.
	 */
	private int onlineState;
	private int memberState;

	public void setId(int id) {
		this.id = id;
	}
	public String getMemberName() {
		return this.memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}
	public void setLibCode(String libCode) {
		this.libCode = libCode;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}
	public void setModifiedDate(Timestamp modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	public void setOnlineState(int onlineState) {
		this.onlineState = onlineState;
	}
	public void setMemberState(int memberState) {
		this.memberState = memberState;
	}
}
