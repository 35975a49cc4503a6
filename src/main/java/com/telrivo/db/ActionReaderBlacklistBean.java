/*
 * Carries one blacklist entry for a reader as plain fields with getters and setters and no logic:
 * identity fields, the recorded content, a score deduction and a freeze period.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionReaderBlacklistBean {

	private int id;
	private String libcode;
	/**
	 * Both type and rdsex are unchecked ints that stay 0 until set; their codes come from callers.
	 */
	private int type;// 方式
	private String rdid;// 证件号码
	private String rdname;// 读者姓名
	private int rdsex;// 读者性别
	private String identityCard;// 身份证号
	private String blacklistContent;// 黑名单内容
	/**
	 * deductScore and limitDay start at 0 through their initializers. The bean never derives
	 * freezeEndDate from limitDay and createTime, so whoever sets them must keep the three
	 * consistent.
	 */
	private int deductScore = 0;// 扣除积分
	private int limitDay = 0;// 冻结证号时长
	/**
	 * May stay null, and the bean never compares it with the current time.
	 */
	private Timestamp freezeEndDate;// 冻结证号结束时间
	private Timestamp createTime;

	/**
	 * Leaves every String and Timestamp field null.
	 */
	public ActionReaderBlacklistBean() {
	}

	public int getDeductScore() {
		return deductScore;
	}

	public void setDeductScore(int deductScore) {
		this.deductScore = deductScore;
	}

	public int getLimitDay() {
		return limitDay;
	}

	public void setLimitDay(int limitDay) {
		this.limitDay = limitDay;
	}

	public Timestamp getFreezeEndDate() {
		return freezeEndDate;
	}

	public void setFreezeEndDate(Timestamp freezeEndDate) {
		this.freezeEndDate = freezeEndDate;
	}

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

	public String getBlacklistContent() {
		return blacklistContent;
	}

	public void setBlacklistContent(String blacklistContent) {
		this.blacklistContent = blacklistContent;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
