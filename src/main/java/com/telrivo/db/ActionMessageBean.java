/*
 * Carries one reader message as plain mutable fields, with a getter and setter pair per field and
 * no logic. Values are stored and returned as given, so a fresh instance reads 0 for ints and null
 * for references until set.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * One message that a reader leaves, a row of action_message.
 */
public class ActionMessageBean {
	private int id;
	private String libcode;
	private String content;
	/**
	 * Held apart from rdid and rdname; nothing here keeps the three in agreement.
	 */
	private String createMember;
	private Timestamp createTime;
	/**
	 * An int flag that accepts any value; the meaning of each value lies with the code that reads
	 * it.
	 */
	private int isRecruit;
	/**
	 * Stored separately from libcode, and nothing here checks that the two agree.
	 */
	private String libraryId;
	private String mobile;
	/**
	 * Only file names are kept here, as Strings, never file contents, and either may be null.
	 */
	private String picFileName;
	private String rdid;
	private String rdname;
	private int rdsex;
	private String remark;
	/**
	 * state and viewState are two separate ints, so changing one never changes the other.
	 */
	private int state;
	private String videoFileName;
	/**
	 * viewCount, viewScore and voteCount are stored as given; no method here adds to them or keeps
	 * them at zero or above.
	 */
	private int viewCount;
	private int viewScore;
	private int viewState;
	private int voteCount;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public int getIsRecruit() {
		return isRecruit;
	}

	public void setIsRecruit(int isRecruit) {
		this.isRecruit = isRecruit;
	}

	public String getLibraryId() {
		return libraryId;
	}

	public void setLibraryId(String libraryId) {
		this.libraryId = libraryId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPicFileName() {
		return picFileName;
	}

	public void setPicFileName(String picFileName) {
		this.picFileName = picFileName;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getVideoFileName() {
		return videoFileName;
	}

	public void setVideoFileName(String videoFileName) {
		this.videoFileName = videoFileName;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getViewScore() {
		return viewScore;
	}

	public void setViewScore(int viewScore) {
		this.viewScore = viewScore;
	}

	public int getViewState() {
		return viewState;
	}

	public void setViewState(int viewState) {
		this.viewState = viewState;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
}
