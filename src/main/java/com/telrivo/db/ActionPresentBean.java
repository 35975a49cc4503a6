/*
 * Holds one present record as a mutable value holder: each private field has a plain getter and
 * setter pair and nothing else, with no validation, defaults or derived values.
 * ActionPresentDAO.getBean is declared to return this type, and callers read it back field by
 * field. Int fields start at 0 and String and Timestamp fields at null until a setter runs, so an
 * unset value cannot be told apart from a stored 0 or null. Several fields here have no matching
 * parameter in ActionPresentDAO.create or update.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * No constructor is declared, so only the implicit no-argument one exists and every new object
 * starts with all fields at their defaults.
 */
public class ActionPresentBean {
	/**
	 * id is not a parameter of ActionPresentDAO.create, while update and getBean take it as the
	 * key, so a bean filled only from create's arguments keeps 0 here until setId is called.
	 */
	private int id;
	private String libcode;
	private int categoryId;
	private String title;
	private String imageFilename;
	private int score;
	/**
	 * Each Timestamp field keeps the exact object its setter receives, and its getter hands that
	 * same object back; java.sql.Timestamp is mutable, so changing a returned value also changes
	 * this bean.
	 */
	private Timestamp exchangeStartDate;
	private Timestamp exchangeEndDate;
	private Timestamp receiveEndDate;
	private int exchangeLimitNum;
	/**
	 * The is-prefixed fields are plain ints, not booleans; nothing here limits them to 0 or 1, so
	 * any int passed to a setter is stored unchanged.
	 */
	private int isReaderLimit;
	private int inventoryNum;
	private String presentContent;
	private String exchangeInfo;
	private String createUser;
	private Timestamp createTime;
	private int state;
	private int curMinScore;
	private int isLimitRdtype;
	/**
	 * limitRdtypes is a single String kept beside the isLimitRdtype int; the bean neither splits
	 * it nor checks it against that flag.
	 */
	private String limitRdtypes;
	private int registerNum;
	private int receiveNum;
	private String receiveSite;
	private int overdueNum;
	private int isSubmitRemark;
	private int isDiscount;
	/**
	 * discountRate is an int with no range check and is stored independently of isDiscount; the
	 * bean never applies it to score or to any other field.
	 */
	private int discountRate;
	private int keepBaseScore;
	private int isBirthdayCancel;
	private int isScoreHalve;
	private Timestamp scoreHalveStartDate;
	private Timestamp scoreHalveEndDate;
	/**
	 * scoreHalveLimitNum, receiveDateType, receiveDateNum, halveContent and scoreHalveNum are
	 * absent from the parameter lists of both ActionPresentDAO.create and update, so values set on
	 * them are not passed through those calls.
	 */
	private int scoreHalveLimitNum;
	private int receiveDateType;
	private int receiveDateNum;
    /**
     * receiveStartDate is the last parameter of both create and update in ActionPresentDAO, after
     * isScoreHalve, which differs from its position among the fields here.
     */
    private Timestamp receiveStartDate;
    private String halveContent; 
    private int scoreHalveNum; 
    
    /**
     * The accessors below are not in field order, so adding or finding a property means searching
     * by name rather than by position.
     */
    public int getScoreHalveNum() {
		return scoreHalveNum;
	}

	public void setScoreHalveNum(int scoreHalveNum) {
		this.scoreHalveNum = scoreHalveNum;
	}
    
    public String getHalveContent() {
		return halveContent;
	}

	public void setHalveContent(String halveContent) {
		this.halveContent = halveContent;
	}


	public Timestamp getReceiveStartDate() {
		return receiveStartDate;
	}

	public void setReceiveStartDate(Timestamp receiveStartDate) {
		this.receiveStartDate = receiveStartDate;
	}

	public int getReceiveDateType() {
		return receiveDateType;
	}

	public void setReceiveDateType(int receiveDateType) {
		this.receiveDateType = receiveDateType;
	}

	public int getReceiveDateNum() {
		return receiveDateNum;
	}

	public void setReceiveDateNum(int receiveDateNum) {
		this.receiveDateNum = receiveDateNum;
	}

	public int getIsScoreHalve() {
		return isScoreHalve;
	}

	public void setIsScoreHalve(int isScoreHalve) {
		this.isScoreHalve = isScoreHalve;
	}

	public Timestamp getScoreHalveStartDate() {
		return scoreHalveStartDate;
	}

	public void setScoreHalveStartDate(Timestamp scoreHalveStartDate) {
		this.scoreHalveStartDate = scoreHalveStartDate;
	}

	public Timestamp getScoreHalveEndDate() {
		return scoreHalveEndDate;
	}

	public void setScoreHalveEndDate(Timestamp scoreHalveEndDate) {
		this.scoreHalveEndDate = scoreHalveEndDate;
	}

	public int getScoreHalveLimitNum() {
		return scoreHalveLimitNum;
	}

	public void setScoreHalveLimitNum(int scoreHalveLimitNum) {
		this.scoreHalveLimitNum = scoreHalveLimitNum;
	}

	public int getKeepBaseScore() {
		return keepBaseScore;
	}

	public void setKeepBaseScore(int keepBaseScore) {
		this.keepBaseScore = keepBaseScore;
	}

	public int getIsBirthdayCancel() {
		return isBirthdayCancel;
	}

	public void setIsBirthdayCancel(int isBirthdayCancel) {
		this.isBirthdayCancel = isBirthdayCancel;
	}

	/**
	 * exchangeStartDate and exchangeEndDate are set separately; nothing here checks that the start
	 * is before the end or that either is non-null.
	 */
	public Timestamp getExchangeStartDate() {
		return exchangeStartDate;
	}

	public void setExchangeStartDate(Timestamp exchangeStartDate) {
		this.exchangeStartDate = exchangeStartDate;
	}

	public int getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(int isDiscount) {
		this.isDiscount = isDiscount;
	}

	public int getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(int discountRate) {
		this.discountRate = discountRate;
	}

	public int getIsSubmitRemark() {
		return isSubmitRemark;
	}

	public void setIsSubmitRemark(int isSubmitRemark) {
		this.isSubmitRemark = isSubmitRemark;
	}

	public int getOverdueNum() {
		return overdueNum;
	}

	public void setOverdueNum(int overdueNum) {
		this.overdueNum = overdueNum;
	}

	public String getReceiveSite() {
		return receiveSite;
	}

	public void setReceiveSite(String receiveSite) {
		this.receiveSite = receiveSite;
	}

	public int getRegisterNum() {
		return registerNum;
	}

	public void setRegisterNum(int registerNum) {
		this.registerNum = registerNum;
	}

	public int getReceiveNum() {
		return receiveNum;
	}

	public void setReceiveNum(int receiveNum) {
		this.receiveNum = receiveNum;
	}

	public int getCurMinScore() {
		return curMinScore;
	}

	public void setCurMinScore(int curMinScore) {
		this.curMinScore = curMinScore;
	}

	public int getIsLimitRdtype() {
		return isLimitRdtype;
	}

	public void setIsLimitRdtype(int isLimitRdtype) {
		this.isLimitRdtype = isLimitRdtype;
	}

	public String getLimitRdtypes() {
		return limitRdtypes;
	}

	public void setLimitRdtypes(String limitRdtypes) {
		this.limitRdtypes = limitRdtypes;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Setting id changes only this object; it does not rename any stored row, and update takes the
	 * id as a separate argument anyway.
	 */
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

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public Timestamp getExchangeEndDate() {
		return exchangeEndDate;
	}

	public void setExchangeEndDate(Timestamp exchangeEndDate) {
		this.exchangeEndDate = exchangeEndDate;
	}

	public Timestamp getReceiveEndDate() {
		return receiveEndDate;
	}

	public void setReceiveEndDate(Timestamp receiveEndDate) {
		this.receiveEndDate = receiveEndDate;
	}

	public int getExchangeLimitNum() {
		return exchangeLimitNum;
	}

	public void setExchangeLimitNum(int exchangeLimitNum) {
		this.exchangeLimitNum = exchangeLimitNum;
	}

	public int getIsReaderLimit() {
		return isReaderLimit;
	}

	public void setIsReaderLimit(int isReaderLimit) {
		this.isReaderLimit = isReaderLimit;
	}

	public int getInventoryNum() {
		return inventoryNum;
	}

	public void setInventoryNum(int inventoryNum) {
		this.inventoryNum = inventoryNum;
	}

	public String getPresentContent() {
		return presentContent;
	}

	public void setPresentContent(String presentContent) {
		this.presentContent = presentContent;
	}

	public String getExchangeInfo() {
		return exchangeInfo;
	}

	public void setExchangeInfo(String exchangeInfo) {
		this.exchangeInfo = exchangeInfo;
	}

	/**
	 * createUser and createTime are arguments of create but not of update, so changes to them on
	 * an existing bean are not carried by an update call.
	 */
	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
