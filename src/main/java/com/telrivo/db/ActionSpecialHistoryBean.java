/*
 * Carries one history entry of a special as plain fields that are set and read back unchanged. A
 * fresh instance reads 0 for ints and null for references.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One history entry of a special, as ActionSpecialHistoryDAO reads it from
 * action_special_history.
 */
public class ActionSpecialHistoryBean {
	private int id;
	private String libcode;
	private int specialId;
	/**
	 * A plain int; what it points to is not shown here, and 0 is also what an unset bean reads.
	 */
	private int dateId;
	private String title;
	private String subTitle;
	private String content;
	/**
	 * Held as a single String; any splitting into separate pictures is left to the code that reads
	 * it.
	 */
	private String uploadPictures;
	/**
	 * Any int is accepted; this class gives the values no meaning.
	 */
	private int state;
	private String createMember;
	/**
	 * The setter stores the caller's Timestamp object, so later changes to it show up here.
	 */
	private Timestamp createTime;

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
	public int getDateId() {
		return this.dateId;
	}
	public void setDateId(int dateId) {
		this.dateId = dateId;
	}
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubTitle() {
		return this.subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUploadPictures(String uploadPictures) {
		this.uploadPictures = uploadPictures;
	}
	public int getState() {
		return this.state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getCreateMember() {
		return this.createMember;
	}
	public void setCreateMember(String createMember) {
		this.createMember = createMember;
	}
	public Timestamp getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
