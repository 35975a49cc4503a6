/*
 * Plain data holder for one activity, made of private fields with a getter and setter each and no
 * logic. No setter checks, converts or copies its argument: ints, Strings, Timestamps and the
 * prize rank Collection are kept exactly as handed in. Fields that are never set keep Java's
 * defaults, 0 for numbers and null for objects. That holds whether a bean is filled by a data
 * access class or by form code.
 */
package com.telrivo.db;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * One activity: its times, places, limits, scores and switches. IntegralActSpecialDAO reads and
 * writes it, and the actions fill it from the form. Switches named is... are ints (1 on, 0 off).
 * actTime, signTime, smsActTime and goldRollsEndTime are text, the other times are Timestamps.
 */
public class IntegralActSpecialBean {
	/**
	 * Reads 0 until setId is called; the bean itself gives no other way to tell an unsaved
	 * activity from a stored one.
	 */
	private int id;
	private String libcode;
	/**
	 * Null until set. The setter keeps the caller's Timestamp object, so later calls to setTime on
	 * that object change this bean too.
	 */
	private Timestamp actEndTime;
	private String actionSite;
	/**
	 * actScore2 and actScores are independent ints; the bean keeps no relation between them and
	 * accepts negative values.
	 */
	private int actScore2;
	private int actScores;
	private Timestamp actStartTime;
	/**
	 * Free text kept apart from actStartTime and actEndTime; none is derived from another, so the
	 * text and the Timestamps can disagree.
	 */
	private String actTime;
	private int actType;
	private int ageType;
	private String attachDesc;
	/**
	 * Both limits are plain ints with no range check; 0, the default, is stored like any other
	 * value, and so is a negative number.
	 */
	private int attachMaxNum;
	private int attachMaxSize;
	private String bookrecno;
	private int cancelHours;
	private int carryNum;
	private int categoryId;
	/**
	 * commendCount, focusCount, registerNum and viewCount are only stored here; the bean never
	 * changes a count itself.
	 */
	private int commendCount;
	private String compressPic;
	/**
	 * createTimeMark is separate text and is not computed from createTime, so setting one leaves
	 * the other untouched.
	 */
	private Timestamp createTime;
	private String createTimeMark;
	private String createUser;
	private int curMinScore;
	private int dateEnterForTimes;
	private String definedField1;
	private String definedField2;
	private int departId;
	private Timestamp drawGiftEndTime;
	private Timestamp drawGiftStartTime;
	private String drawPrizeDesc;
	/**
	 * startAge and endAge are not compared: setStartAge(12) followed by setEndAge(6) keeps both
	 * values unchanged.
	 */
	private int endAge;
	private String enterForDeclare;
	/**
	 * enterForStartTime and enterForEndTime are not ordered by the bean; an end before the start
	 * is stored as given.
	 */
	private Timestamp enterForEndTime;
	/**
	 * enterForNum is not held under enterForLimitNum: setting 30 with a limit of 20 keeps both
	 * numbers.
	 */
	private int enterForLimitNum;
	private int enterForNum;
	private Timestamp enterForStartTime;
	private int focusCount;
	/**
	 * A double, so decimal amounts are not exact: 0.1 plus 0.2 gives 0.30000000000000004.
	 */
	private double goldRollsAmount;
	/**
	 * Text rather than a Timestamp, so no date format is checked when it is set.
	 */
	private String goldRollsEndTime;
	/**
	 * gradeScores, hourScore and the attendance scores are separate ints, each kept as given with
	 * no total computed.
	 */
	private int gradeScores;
	private String honouredGuest;
	private int hourScore;
	/**
	 * Every is... field below is an int that defaults to 0, so a switch whose setter is never
	 * called stays off.
	 */
	private int isAttendanceDelay;
	private int isDrawGift;
	private int isDrawNeedWx;
	private int isEmailNotify;
	private int isEnterForAll;
	private int isEnterForDeclare;
	private int isGiveGift;
	private int isGrade;
	private int isGroupAction;
	private int isGuestEnterFor;
	private int isLimitEnter;
	private int isLimitRdsex;
	private int isLimitReader;
	private int isLoginShop;
	private int isNeedAuditing;
	private int isNeedCredit;
	private int isNeedIdCard;
	private int isNeedIdentity;
	private int isNeedUnit;
	private int isNoEnterForSign;
	private int isNotBadAttendance;
	private int isNotSign;
	private int isOpenRemark;
	private int isProxyEnterFor;
	private int isPublishEnter;
	private int isScoreAdd;
	private int isScreen;
	private int isSendEticket;
	private int isShowAttachDesc;
	private int isShowParents;
	private int isShowTop;
	private int isSmsNotify;
	private int isSmsSubmit;
	private int isSubmitAge;
	private int isUploadAttach;
	private int isUploadBookReview;
	private int isVolunteer;
	private int isVolunteerUser;
	private int isWeixinNotify;
	/**
	 * Kept as an opaque string; the bean neither parses nor validates it.
	 */
	private String jsonInfo;
	private int laterScore;
	private int leaveDays;
	private int leaveEarlyScore;
	private int leaveScore;
	/**
	 * limitRdlib and limitRdtype are single strings; the bean applies no format to them and does
	 * not split them.
	 */
	private String limitRdlib;
	private String limitRdtype;
	/**
	 * lookBackCreateTime and lookBackId are independent fields; setting one does not set the
	 * other.
	 */
	private Timestamp lookBackCreateTime;
	private int lookBackId;
	private String name;
	private int nonArrivalScore;
	private String notifyDesc;
	private int onTimeScore;
	private String parents;
	private int personTimeLimitNum;
	private String playbillMaxPic;
	private String playbillPic;
	private String playbillPicTag;
	private String prizePic;
	/**
	 * A raw Collection whose element type the bean does not fix; it stays null until set.
	 */
	private Collection prizeRankBeans;
	private int proxyEnterForNum;
	private int publishType;
	private int registerNum;
	private int remarkScore;
	private int scoreType;
	private String screenDesc;
	private int serviceAreaId;
	/**
	 * A plain int count that reads 0 by default and is not checked against the sign times.
	 */
	private int signDateNum;
	/**
	 * signStartTime and signEndTime, like the other Timestamp pairs, are not checked for order.
	 */
	private Timestamp signEndTime;
	private Timestamp signStartTime;
	/**
	 * Text kept apart from signStartTime and signEndTime; changing one does not update the others.
	 */
	private String signTime;
	private String smsActTime;
	private int specialBrandId;
	private String specialDesc;
	private int specialTypeId;
	private int startAge;
	/**
	 * An int code that reads 0 until setState is called; the bean does not limit the values it
	 * accepts.
	 */
	private int state;
	private int viewCount;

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

	/**
	 * Returns the stored Timestamp object itself, so a caller that mutates it alters this bean.
	 */
	public Timestamp getActEndTime() {
		return actEndTime;
	}

	public void setActEndTime(Timestamp actEndTime) {
		this.actEndTime = actEndTime;
	}

	public String getActionSite() {
		return actionSite;
	}

	public void setActionSite(String actionSite) {
		this.actionSite = actionSite;
	}

	public int getActScore2() {
		return actScore2;
	}

	public void setActScore2(int actScore2) {
		this.actScore2 = actScore2;
	}

	public int getActScores() {
		return actScores;
	}

	public void setActScores(int actScores) {
		this.actScores = actScores;
	}

	public Timestamp getActStartTime() {
		return actStartTime;
	}

	public void setActStartTime(Timestamp actStartTime) {
		// The start time is not compared with actEndTime when it is set.
		this.actStartTime = actStartTime;
	}

	public String getActTime() {
		return actTime;
	}

	public void setActTime(String actTime) {
		this.actTime = actTime;
	}

	public int getActType() {
		return actType;
	}

	public void setActType(int actType) {
		this.actType = actType;
	}

	public int getAgeType() {
		return ageType;
	}

	public void setAgeType(int ageType) {
		this.ageType = ageType;
	}

	public String getAttachDesc() {
		return attachDesc;
	}

	public void setAttachDesc(String attachDesc) {
		this.attachDesc = attachDesc;
	}

	public int getAttachMaxNum() {
		return attachMaxNum;
	}

	/**
	 * Accepts any int, including 0 and negative numbers.
	 */
	public void setAttachMaxNum(int attachMaxNum) {
		this.attachMaxNum = attachMaxNum;
	}

	public int getAttachMaxSize() {
		return attachMaxSize;
	}

	public void setAttachMaxSize(int attachMaxSize) {
		this.attachMaxSize = attachMaxSize;
	}

	public String getBookrecno() {
		return bookrecno;
	}

	public void setBookrecno(String bookrecno) {
		this.bookrecno = bookrecno;
	}

	public int getCancelHours() {
		return cancelHours;
	}

	public void setCancelHours(int cancelHours) {
		this.cancelHours = cancelHours;
	}

	public int getCarryNum() {
		return carryNum;
	}

	public void setCarryNum(int carryNum) {
		this.carryNum = carryNum;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCommendCount() {
		return commendCount;
	}

	public void setCommendCount(int commendCount) {
		this.commendCount = commendCount;
	}

	public String getCompressPic() {
		return compressPic;
	}

	public void setCompressPic(String compressPic) {
		this.compressPic = compressPic;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getCreateTimeMark() {
		return createTimeMark;
	}

	public void setCreateTimeMark(String createTimeMark) {
		this.createTimeMark = createTimeMark;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public int getCurMinScore() {
		return curMinScore;
	}

	public void setCurMinScore(int curMinScore) {
		this.curMinScore = curMinScore;
	}

	public int getDateEnterForTimes() {
		return dateEnterForTimes;
	}

	public void setDateEnterForTimes(int dateEnterForTimes) {
		this.dateEnterForTimes = dateEnterForTimes;
	}

	public String getDefinedField1() {
		return definedField1;
	}

	public void setDefinedField1(String definedField1) {
		this.definedField1 = definedField1;
	}

	public String getDefinedField2() {
		return definedField2;
	}

	public void setDefinedField2(String definedField2) {
		this.definedField2 = definedField2;
	}

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public Timestamp getDrawGiftEndTime() {
		return drawGiftEndTime;
	}

	public void setDrawGiftEndTime(Timestamp drawGiftEndTime) {
		this.drawGiftEndTime = drawGiftEndTime;
	}

	public Timestamp getDrawGiftStartTime() {
		return drawGiftStartTime;
	}

	public void setDrawGiftStartTime(Timestamp drawGiftStartTime) {
		this.drawGiftStartTime = drawGiftStartTime;
	}

	public String getDrawPrizeDesc() {
		return drawPrizeDesc;
	}

	public void setDrawPrizeDesc(String drawPrizeDesc) {
		this.drawPrizeDesc = drawPrizeDesc;
	}

	public int getEndAge() {
		return endAge;
	}

	public void setEndAge(int endAge) {
		this.endAge = endAge;
	}

	public String getEnterForDeclare() {
		return enterForDeclare;
	}

	public void setEnterForDeclare(String enterForDeclare) {
		this.enterForDeclare = enterForDeclare;
	}

	public Timestamp getEnterForEndTime() {
		return enterForEndTime;
	}

	public void setEnterForEndTime(Timestamp enterForEndTime) {
		this.enterForEndTime = enterForEndTime;
	}

	public int getEnterForLimitNum() {
		return enterForLimitNum;
	}

	public void setEnterForLimitNum(int enterForLimitNum) {
		// The limit is stored without being compared with enterForNum.
		this.enterForLimitNum = enterForLimitNum;
	}

	public int getEnterForNum() {
		return enterForNum;
	}

	public void setEnterForNum(int enterForNum) {
		this.enterForNum = enterForNum;
	}

	public Timestamp getEnterForStartTime() {
		return enterForStartTime;
	}

	public void setEnterForStartTime(Timestamp enterForStartTime) {
		this.enterForStartTime = enterForStartTime;
	}

	public int getFocusCount() {
		return focusCount;
	}

	public void setFocusCount(int focusCount) {
		this.focusCount = focusCount;
	}

	public double getGoldRollsAmount() {
		return goldRollsAmount;
	}

	public void setGoldRollsAmount(double goldRollsAmount) {
		// Keeps the double as passed, with no rounding to any number of decimal places.
		this.goldRollsAmount = goldRollsAmount;
	}

	public String getGoldRollsEndTime() {
		return goldRollsEndTime;
	}

	public void setGoldRollsEndTime(String goldRollsEndTime) {
		this.goldRollsEndTime = goldRollsEndTime;
	}

	public int getGradeScores() {
		return gradeScores;
	}

	public void setGradeScores(int gradeScores) {
		this.gradeScores = gradeScores;
	}

	public String getHonouredGuest() {
		return honouredGuest;
	}

	public void setHonouredGuest(String honouredGuest) {
		this.honouredGuest = honouredGuest;
	}

	public int getHourScore() {
		return hourScore;
	}

	public void setHourScore(int hourScore) {
		this.hourScore = hourScore;
	}

	public int getIsAttendanceDelay() {
		return isAttendanceDelay;
	}

	public void setIsAttendanceDelay(int isAttendanceDelay) {
		this.isAttendanceDelay = isAttendanceDelay;
	}

	public int getIsDrawGift() {
		return isDrawGift;
	}

	public void setIsDrawGift(int isDrawGift) {
		this.isDrawGift = isDrawGift;
	}

	public int getIsDrawNeedWx() {
		return isDrawNeedWx;
	}

	public void setIsDrawNeedWx(int isDrawNeedWx) {
		this.isDrawNeedWx = isDrawNeedWx;
	}

	public int getIsEmailNotify() {
		return isEmailNotify;
	}

	public void setIsEmailNotify(int isEmailNotify) {
		this.isEmailNotify = isEmailNotify;
	}

	public int getIsEnterForAll() {
		return isEnterForAll;
	}

	public void setIsEnterForAll(int isEnterForAll) {
		this.isEnterForAll = isEnterForAll;
	}

	public int getIsEnterForDeclare() {
		return isEnterForDeclare;
	}

	public void setIsEnterForDeclare(int isEnterForDeclare) {
		this.isEnterForDeclare = isEnterForDeclare;
	}

	public int getIsGiveGift() {
		return isGiveGift;
	}

	public void setIsGiveGift(int isGiveGift) {
		this.isGiveGift = isGiveGift;
	}

	public int getIsGrade() {
		return isGrade;
	}

	public void setIsGrade(int isGrade) {
		this.isGrade = isGrade;
	}

	public int getIsGroupAction() {
		return isGroupAction;
	}

	public void setIsGroupAction(int isGroupAction) {
		this.isGroupAction = isGroupAction;
	}

	public int getIsGuestEnterFor() {
		return isGuestEnterFor;
	}

	public void setIsGuestEnterFor(int isGuestEnterFor) {
		this.isGuestEnterFor = isGuestEnterFor;
	}

	public int getIsLimitEnter() {
		return isLimitEnter;
	}

	public void setIsLimitEnter(int isLimitEnter) {
		this.isLimitEnter = isLimitEnter;
	}

	public int getIsLimitRdsex() {
		return isLimitRdsex;
	}

	public void setIsLimitRdsex(int isLimitRdsex) {
		this.isLimitRdsex = isLimitRdsex;
	}

	public int getIsLimitReader() {
		return isLimitReader;
	}

	public void setIsLimitReader(int isLimitReader) {
		this.isLimitReader = isLimitReader;
	}

	public int getIsLoginShop() {
		return isLoginShop;
	}

	public void setIsLoginShop(int isLoginShop) {
		this.isLoginShop = isLoginShop;
	}

	public int getIsNeedAuditing() {
		return isNeedAuditing;
	}

	public void setIsNeedAuditing(int isNeedAuditing) {
		this.isNeedAuditing = isNeedAuditing;
	}

	public int getIsNeedCredit() {
		return isNeedCredit;
	}

	public void setIsNeedCredit(int isNeedCredit) {
		this.isNeedCredit = isNeedCredit;
	}

	public int getIsNeedIdCard() {
		return isNeedIdCard;
	}

	public void setIsNeedIdCard(int isNeedIdCard) {
		this.isNeedIdCard = isNeedIdCard;
	}

	public int getIsNeedIdentity() {
		return isNeedIdentity;
	}

	public void setIsNeedIdentity(int isNeedIdentity) {
		this.isNeedIdentity = isNeedIdentity;
	}

	public int getIsNeedUnit() {
		return isNeedUnit;
	}

	public void setIsNeedUnit(int isNeedUnit) {
		this.isNeedUnit = isNeedUnit;
	}

	public int getIsNoEnterForSign() {
		return isNoEnterForSign;
	}

	public void setIsNoEnterForSign(int isNoEnterForSign) {
		this.isNoEnterForSign = isNoEnterForSign;
	}

	public int getIsNotBadAttendance() {
		return isNotBadAttendance;
	}

	public void setIsNotBadAttendance(int isNotBadAttendance) {
		this.isNotBadAttendance = isNotBadAttendance;
	}

	public int getIsNotSign() {
		return isNotSign;
	}

	public void setIsNotSign(int isNotSign) {
		this.isNotSign = isNotSign;
	}

	public int getIsOpenRemark() {
		return isOpenRemark;
	}

	public void setIsOpenRemark(int isOpenRemark) {
		this.isOpenRemark = isOpenRemark;
	}

	public int getIsProxyEnterFor() {
		return isProxyEnterFor;
	}

	public void setIsProxyEnterFor(int isProxyEnterFor) {
		this.isProxyEnterFor = isProxyEnterFor;
	}

	public int getIsPublishEnter() {
		return isPublishEnter;
	}

	public void setIsPublishEnter(int isPublishEnter) {
		this.isPublishEnter = isPublishEnter;
	}

	public int getIsScoreAdd() {
		return isScoreAdd;
	}

	public void setIsScoreAdd(int isScoreAdd) {
		this.isScoreAdd = isScoreAdd;
	}

	public int getIsScreen() {
		return isScreen;
	}

	public void setIsScreen(int isScreen) {
		this.isScreen = isScreen;
	}

	public int getIsSendEticket() {
		return isSendEticket;
	}

	public void setIsSendEticket(int isSendEticket) {
		this.isSendEticket = isSendEticket;
	}

	public int getIsShowAttachDesc() {
		return isShowAttachDesc;
	}

	public void setIsShowAttachDesc(int isShowAttachDesc) {
		this.isShowAttachDesc = isShowAttachDesc;
	}

	public int getIsShowParents() {
		return isShowParents;
	}

	public void setIsShowParents(int isShowParents) {
		this.isShowParents = isShowParents;
	}

	public int getIsShowTop() {
		return isShowTop;
	}

	public void setIsShowTop(int isShowTop) {
		this.isShowTop = isShowTop;
	}

	public int getIsSmsNotify() {
		return isSmsNotify;
	}

	public void setIsSmsNotify(int isSmsNotify) {
		this.isSmsNotify = isSmsNotify;
	}

	public int getIsSmsSubmit() {
		return isSmsSubmit;
	}

	public void setIsSmsSubmit(int isSmsSubmit) {
		this.isSmsSubmit = isSmsSubmit;
	}

	public int getIsSubmitAge() {
		return isSubmitAge;
	}

	public void setIsSubmitAge(int isSubmitAge) {
		this.isSubmitAge = isSubmitAge;
	}

	public int getIsUploadAttach() {
		return isUploadAttach;
	}

	public void setIsUploadAttach(int isUploadAttach) {
		this.isUploadAttach = isUploadAttach;
	}

	public int getIsUploadBookReview() {
		return isUploadBookReview;
	}

	public void setIsUploadBookReview(int isUploadBookReview) {
		this.isUploadBookReview = isUploadBookReview;
	}

	public int getIsVolunteer() {
		return isVolunteer;
	}

	public void setIsVolunteer(int isVolunteer) {
		this.isVolunteer = isVolunteer;
	}

	public int getIsVolunteerUser() {
		return isVolunteerUser;
	}

	public void setIsVolunteerUser(int isVolunteerUser) {
		this.isVolunteerUser = isVolunteerUser;
	}

	public int getIsWeixinNotify() {
		return isWeixinNotify;
	}

	public void setIsWeixinNotify(int isWeixinNotify) {
		this.isWeixinNotify = isWeixinNotify;
	}

	public String getJsonInfo() {
		return jsonInfo;
	}

	public void setJsonInfo(String jsonInfo) {
		// Stores the string as given, so an invalid JSON text is kept without error.
		this.jsonInfo = jsonInfo;
	}

	public int getLaterScore() {
		return laterScore;
	}

	public void setLaterScore(int laterScore) {
		this.laterScore = laterScore;
	}

	public int getLeaveDays() {
		return leaveDays;
	}

	public void setLeaveDays(int leaveDays) {
		this.leaveDays = leaveDays;
	}

	public int getLeaveEarlyScore() {
		return leaveEarlyScore;
	}

	public void setLeaveEarlyScore(int leaveEarlyScore) {
		this.leaveEarlyScore = leaveEarlyScore;
	}

	public int getLeaveScore() {
		return leaveScore;
	}

	public void setLeaveScore(int leaveScore) {
		this.leaveScore = leaveScore;
	}

	public String getLimitRdlib() {
		return limitRdlib;
	}

	public void setLimitRdlib(String limitRdlib) {
		this.limitRdlib = limitRdlib;
	}

	public String getLimitRdtype() {
		return limitRdtype;
	}

	public void setLimitRdtype(String limitRdtype) {
		this.limitRdtype = limitRdtype;
	}

	public Timestamp getLookBackCreateTime() {
		return lookBackCreateTime;
	}

	public void setLookBackCreateTime(Timestamp lookBackCreateTime) {
		this.lookBackCreateTime = lookBackCreateTime;
	}

	public int getLookBackId() {
		return lookBackId;
	}

	public void setLookBackId(int lookBackId) {
		this.lookBackId = lookBackId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNonArrivalScore() {
		return nonArrivalScore;
	}

	public void setNonArrivalScore(int nonArrivalScore) {
		this.nonArrivalScore = nonArrivalScore;
	}

	public String getNotifyDesc() {
		return notifyDesc;
	}

	public void setNotifyDesc(String notifyDesc) {
		this.notifyDesc = notifyDesc;
	}

	public int getOnTimeScore() {
		return onTimeScore;
	}

	public void setOnTimeScore(int onTimeScore) {
		this.onTimeScore = onTimeScore;
	}

	public String getParents() {
		return parents;
	}

	public void setParents(String parents) {
		this.parents = parents;
	}

	public int getPersonTimeLimitNum() {
		return personTimeLimitNum;
	}

	public void setPersonTimeLimitNum(int personTimeLimitNum) {
		this.personTimeLimitNum = personTimeLimitNum;
	}

	public String getPlaybillMaxPic() {
		return playbillMaxPic;
	}

	public void setPlaybillMaxPic(String playbillMaxPic) {
		this.playbillMaxPic = playbillMaxPic;
	}

	public String getPlaybillPic() {
		return playbillPic;
	}

	public void setPlaybillPic(String playbillPic) {
		this.playbillPic = playbillPic;
	}

	public String getPlaybillPicTag() {
		return playbillPicTag;
	}

	public void setPlaybillPicTag(String playbillPicTag) {
		this.playbillPicTag = playbillPicTag;
	}

	public String getPrizePic() {
		return prizePic;
	}

	public void setPrizePic(String prizePic) {
		this.prizePic = prizePic;
	}

	/**
	 * Returns the same Collection object that was set, not a copy, so adding or removing through
	 * it changes this bean's list.
	 */
	public Collection getPrizeRankBeans() {
		return prizeRankBeans;
	}

	/**
	 * Keeps the caller's Collection by reference; passing null is accepted and makes the getter
	 * return null.
	 */
	public void setPrizeRankBeans(Collection prizeRankBeans) {
		this.prizeRankBeans = prizeRankBeans;
	}

	public int getProxyEnterForNum() {
		return proxyEnterForNum;
	}

	public void setProxyEnterForNum(int proxyEnterForNum) {
		this.proxyEnterForNum = proxyEnterForNum;
	}

	public int getPublishType() {
		return publishType;
	}

	public void setPublishType(int publishType) {
		this.publishType = publishType;
	}

	public int getRegisterNum() {
		return registerNum;
	}

	public void setRegisterNum(int registerNum) {
		this.registerNum = registerNum;
	}

	public int getRemarkScore() {
		return remarkScore;
	}

	public void setRemarkScore(int remarkScore) {
		this.remarkScore = remarkScore;
	}

	public int getScoreType() {
		return scoreType;
	}

	public void setScoreType(int scoreType) {
		this.scoreType = scoreType;
	}

	public String getScreenDesc() {
		return screenDesc;
	}

	public void setScreenDesc(String screenDesc) {
		this.screenDesc = screenDesc;
	}

	public int getServiceAreaId() {
		return serviceAreaId;
	}

	public void setServiceAreaId(int serviceAreaId) {
		this.serviceAreaId = serviceAreaId;
	}

	public int getSignDateNum() {
		return signDateNum;
	}

	public void setSignDateNum(int signDateNum) {
		this.signDateNum = signDateNum;
	}

	public Timestamp getSignEndTime() {
		return signEndTime;
	}

	public void setSignEndTime(Timestamp signEndTime) {
		this.signEndTime = signEndTime;
	}

	public Timestamp getSignStartTime() {
		return signStartTime;
	}

	public void setSignStartTime(Timestamp signStartTime) {
		this.signStartTime = signStartTime;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getSmsActTime() {
		return smsActTime;
	}

	public void setSmsActTime(String smsActTime) {
		this.smsActTime = smsActTime;
	}

	public int getSpecialBrandId() {
		return specialBrandId;
	}

	public void setSpecialBrandId(int specialBrandId) {
		this.specialBrandId = specialBrandId;
	}

	public String getSpecialDesc() {
		return specialDesc;
	}

	public void setSpecialDesc(String specialDesc) {
		this.specialDesc = specialDesc;
	}

	public int getSpecialTypeId() {
		return specialTypeId;
	}

	public void setSpecialTypeId(int specialTypeId) {
		this.specialTypeId = specialTypeId;
	}

	public int getStartAge() {
		return startAge;
	}

	public void setStartAge(int startAge) {
		// Does not compare the value with endAge, so the range may be stored reversed.
		this.startAge = startAge;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
}
