/*
 * Holds one book review as plain fields: the review's title, content and picture string, the
 * reader's name, sex, mobile and certificate strings, and who created it and when. Each field has
 * a getter and setter, and nothing is parsed or checked. The id and specialId are ints, so they
 * read 0 until set, and a bean that was never filled in cannot be told apart from one holding a
 * stored 0.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionBookReviewBean {
	private int id;
	private String libcode;
	/**
	 * ActionCurrentSpecialBean also has a specialId field of the same int type.
	 */
	private int specialId;
	private String rdid;
	private String title;
	private String content;
	/**
	 * The picture is kept as an uninterpreted String; the bean neither checks nor resolves it.
	 */
	private String bookPic;
	private String rdname;
	/**
	 * rdsex is an int here, as in ActionBadAttendanceBean and ActionBadCreditBean, so it can be
	 * copied between those beans without conversion.
	 */
	private int rdsex;
	private String mobile;
	private String rdcertify;
	private String createMember;
	private Timestamp createTime;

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

	public String getCreateMember() {
		return createMember;
	}

	public void setCreateMember(String createMember) {
		this.createMember = createMember;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	/**
	 * Keeps the caller's Timestamp object rather than a copy, so later changes to that object show
	 * up in this bean.
	 */
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBookPic() {
		return bookPic;
	}

	public void setBookPic(String bookPic) {
		this.bookPic = bookPic;
	}

}
