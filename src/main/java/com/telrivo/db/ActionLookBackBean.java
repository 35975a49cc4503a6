/*
 * Carries one look-back record in two groups of fields: values stored with the record, and display
 * copies of the special laid beside them. Setters keep every value as given, with no checks and no
 * copying, and getters hand it back unchanged. A bean that has not been filled reads 0 for each
 * int and null for each reference, so a display field the caller never copied shows as 0 or null.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One look-back record of a special, as ActionRemarkDAO reads it from action_look_back.
 * The special's name, description, picture, site, counts and time are no columns there;
 * PublishAction copies them in from the special for display.
 */
public class ActionLookBackBean {
	private int id;
	private String libcode;
	private int specialId;
	/**
	 * name1 to name5 are five separate slots rather than a list, so a caller that needs them all
	 * reads each in turn, and any of them may be null.
	 */
	private String name1;
	private String name2;
	private String name3;
	private String name4;
	private String name5;
	private String content;
	/**
	 * Stored as given; nothing here raises the count on a read or stops it going negative.
	 */
	private int viewCount;
	private String createUser;
	/**
	 * The setter keeps the caller's Timestamp object, so changing that object later changes this
	 * record too.
	 */
	private Timestamp createTime;
	/**
	 * Any int is accepted; this class gives the values no meaning.
	 */
	private int state;
	/**
	 * From here to enterForNum, every field is filled by the caller for display and is no column
	 * of the look-back row.
	 */
	private String specialName;
	private String specialDesc;
	private String specialPic;
	private String actionSite;
	private int commendCount;
	private int focusCount;
	private int isOpenRemark;
	/**
	 * specialTime is a String, not a Timestamp, so it shows whatever text the caller built and
	 * cannot be compared as a time here.
	 */
	private String specialTime;
	/**
	 * Like the counts above, any int is stored with no check against anything.
	 */
	private int enterForNum;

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
	public String getName1() {
		return this.name1;
	}
	public void setName1(String name1) {
		this.name1 = name1;
	}
	public String getName2() {
		return this.name2;
	}
	public void setName2(String name2) {
		this.name2 = name2;
	}
	public String getName3() {
		return this.name3;
	}
	public void setName3(String name3) {
		this.name3 = name3;
	}
	public String getName4() {
		return this.name4;
	}
	public void setName4(String name4) {
		this.name4 = name4;
	}
	public String getName5() {
		return this.name5;
	}
	public void setName5(String name5) {
		this.name5 = name5;
	}
	public String getContent() {
		return this.content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getViewCount() {
		return this.viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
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
	public int getState() {
		return this.state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getSpecialName() {
		return this.specialName;
	}
	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}
	public String getSpecialDesc() {
		return this.specialDesc;
	}
	public void setSpecialDesc(String specialDesc) {
		this.specialDesc = specialDesc;
	}
	public String getSpecialPic() {
		return this.specialPic;
	}
	public void setSpecialPic(String specialPic) {
		this.specialPic = specialPic;
	}
	public String getActionSite() {
		return this.actionSite;
	}
	public void setActionSite(String actionSite) {
		this.actionSite = actionSite;
	}
	public int getCommendCount() {
		return this.commendCount;
	}
	public void setCommendCount(int commendCount) {
		this.commendCount = commendCount;
	}
	public int getFocusCount() {
		return this.focusCount;
	}
	public void setFocusCount(int focusCount) {
		this.focusCount = focusCount;
	}
	public int getIsOpenRemark() {
		return this.isOpenRemark;
	}
	public void setIsOpenRemark(int isOpenRemark) {
		this.isOpenRemark = isOpenRemark;
	}
	public String getSpecialTime() {
		return this.specialTime;
	}
	public void setSpecialTime(String specialTime) {
		this.specialTime = specialTime;
	}
	public int getEnterForNum() {
		return this.enterForNum;
	}
	public void setEnterForNum(int enterForNum) {
		this.enterForNum = enterForNum;
	}
}
