/*
 * Holds one row of points settings for a library, identified by the libcode string, as a plain
 * mutable bean with a private field and a public getter and setter for each value. Nothing here
 * computes or checks anything. Every setter stores its argument as given, so negative scores, zero
 * limits or unknown type codes pass through untouched, and any rule about them lives in the code
 * that reads the bean. PIntegralDAO uses the bean both as the result of a lookup by libcode and as
 * the input to create and update. A bean passed to update therefore carries whatever each field
 * holds at that moment, including the defaults of fields that were never set.
 */
package com.telrivo.db;

/**
 * Has no explicit constructor, so only the implicit no-argument one exists. A fresh instance has
 * every int field at 0, exchangeMoney at 0.0 and both String fields at null until the setters run.
 */
public class PIntegralBean {
	/**
	 * Key that PIntegralDAO uses for lookup, delete, the show-order change and the single-value
	 * getters. The bean neither requires nor checks it, so a bean built by hand may still hold
	 * null here.
	 */
	private String libcode;
	/**
	 * Plain int with no range enforced in this class; which values mean what is decided by the
	 * code that reads it.
	 */
	private int state;
	/**
	 * One of three freeze settings, with freezeDaysScores and freezeDays. The bean keeps them as
	 * independent ints and never checks that they agree with one another.
	 */
	private int freezeScores;		//冻结积分
	private int freezeDaysScores;	//冻结期限积分
	/**
	 * Pairs with loanLimitScores on the next line as an amount and its limit. The bean does not
	 * clamp one against the other, so a loanScores larger than loanLimitScores is stored as given.
	 */
	private int loanScores;			//借书加分数
	private int loanLimitScores;	//借书加分限制
	/**
	 * A type code rather than an amount, like overdueScoresType, unfreezeType and birthAddType.
	 * The bean accepts any int for these, so a code that no reader handles is stored without
	 * complaint.
	 */
	private int loanAddScoresType;	//借书加分类型
	
	/**
	 * The overdue family continues with overdueCopyScores, overdueMaxScores,
	 * overdueMonthLimitScores and the overdue freeze-day fields further down. Each is a separate
	 * field with its own accessor, so changing one leaves the others as they were.
	 */
	private int overdueScores;		//超期扣除积分 
	private int overdueLimitScores;	//超期扣除积分限制 
	private int lostScores;			//丢失扣除积分
	
	private int damageScores;		//损坏扣除积分 
	/**
	 * Kept apart from unlockOriginalScores below; setting one does not change the other.
	 */
	private int originalScores;		//原始积分
	private int freezeDays;			//冻结期限
	
	private int unlockOriginalScores;//解冻原始积分
	/**
	 * A flag stored as an int, as are the other is-prefixed fields, so any int can be set, not
	 * only 0 and 1. The same isHomeShow name and a show order also appear as parameters of
	 * createActionLibcodeConfig and updateActionLibcodeConfig in PLibcodeDAO.
	 */
	private int isHomeShow;        //是否首页显示
	/**
	 * PIntegralDAO also has updateShowOrder, which takes an old and a new order value for a
	 * libcode directly instead of a bean.
	 */
	private int homeShowOrder;		 //显示顺序
	private int overdueScoresType;	//超期扣除积分类型
	private int overdueCopyScores;
	private int readingSignScores;	//阅读签到送积分
	private int readingSignLimitScores;	//阅读签到送积分限制
	private int returnOnTimeScores;	//按期还书送积分
	private int renewScores; //续借送积分
	private int unlockScores; //解冻送积分
	
	private int loanMonthMaxScore; //本月借阅积分上限
	private int isOpenRdtype;//是否启用读者类型
	private int isOpenWorkSite;//是否启用工作站
	private int lostCardScores;//遗失证件扣除积分
	private int unfreezeType;//解冻类型
	/**
	 * Starts a run of overdue freeze settings that have no field comments. overdueFreezeDays,
	 * overdueCopyFreezeDays, overdueMaxScores, overdueMaxFreezeDays and overdueLimitFreezeDays are
	 * all plain ints, and the bean stores them without checking their sign or how they compare
	 * with each other.
	 */
	private int isOverdueFreeze;		
	private int overdueFreezeDays;			
	private int overdueCopyFreezeDays;	
	private int overdueMaxScores;	
	private int overdueMaxFreezeDays;	
	
	private int overdueLimitFreezeDays;
	private int isExchangeArrearage;	//是否支持积分兑换欠款
	/**
	 * The only double field, so it alone can hold a fractional amount. Its getter and setter pass
	 * the value through unchanged.
	 */
	private double exchangeMoney;		//兑换金额
	/**
	 * PIntegralDAO also exposes this value, dateSignScore, isDateSignIncrease, shareViewScore and
	 * shareViewMaxScore through single-value getters keyed by libcode, so those five can be read
	 * without loading a whole bean.
	 */
	private int dateActMaxScore;		//活动赠送积分上限
	private int dateSignScore;			//签到赠送积分
	
	private int dateSignTimes;//签到赠送次数
	private int seriousDamageScores;
	private int isDateSignIncrease;
	private int resNotGetScores;
	private int yearAddScore;
	
	private int dateShareScore;
	private int shareViewScore;
	private int shareViewMaxScore;
	private int readingSignMonthScores;
	/**
	 * The same name is a parameter of PLibcodeDAO.createActionConfig and updateActionConfig.
	 * Nothing in this class keeps the value here in step with that one.
	 */
	private int isAutoRdtype;
	
	private int birthdayTimes;//生日赠送次数
	private int outLendTimes;
	private int isZeroDelayFreezing;
	
	private int isRankGroup;
	private int isLoanLimitLocal;
	private int exFreezeScore;
	private int lossBookScore;
	
	/**
	 * One of only two String fields, and null until set. PIntegralDAO.getPIntegralBeansByLimit
	 * takes a String parameter with the same name.
	 */
	private String rdscoreLoginLimitIp;//登录ip限制
	/**
	 * Has a monthly counterpart in loanBackMonthLimitScores, kept as a separate field. The bean
	 * does not require the monthly value to be at least this one, and the same holds for
	 * overdueLimitScores and overdueMonthLimitScores.
	 */
	private int loanBackLimitScores;
	private int birthAddType;//生日赠积分类型
	private int loanBackMonthLimitScores;
	private int overdueMonthLimitScores;
	
	/**
	 * Every accessor from here on reads or writes exactly one field with no side effects, so the
	 * order in which setters are called never changes the result.
	 */
	public int getOverdueMonthLimitScores() {
		return this.overdueMonthLimitScores;
	}
	public void setOverdueMonthLimitScores(int overdueMonthLimitScores) {
		this.overdueMonthLimitScores = overdueMonthLimitScores;
	}
	
	public int getBirthAddType() {
		return this.birthAddType;
	}
	public void setBirthAddType(int birthAddType) {
		this.birthAddType = birthAddType;
	}
	
	public int getLoanBackMonthLimitScores() {
		return this.loanBackMonthLimitScores;
	}
	public void setLoanBackMonthLimitScores(int loanBackMonthLimitScores) {
		this.loanBackMonthLimitScores = loanBackMonthLimitScores;
	}
	public int getLoanBackLimitScores() {
		return this.loanBackLimitScores;
	}
	public void setLoanBackLimitScores(int loanBackLimitScores) {
		this.loanBackLimitScores = loanBackLimitScores;
	}
	public String getRdscoreLoginLimitIp() {
		return this.rdscoreLoginLimitIp;
	}
	public void setRdscoreLoginLimitIp(String rdscoreLoginLimitIp) {
		this.rdscoreLoginLimitIp = rdscoreLoginLimitIp;
	}
	public int getLossBookScore() {
		return this.lossBookScore;
	}
	public void setLossBookScore(int lossBookScore) {
		this.lossBookScore = lossBookScore;
	}
	public int getExFreezeScore() {
		return this.exFreezeScore;
	}
	public void setExFreezeScore(int exFreezeScore) {
		this.exFreezeScore = exFreezeScore;
	}
	public int getIsLoanLimitLocal() {
		return this.isLoanLimitLocal;
	}
	public void setIsLoanLimitLocal(int isLoanLimitLocal) {
		this.isLoanLimitLocal = isLoanLimitLocal;
	}
	public int getIsRankGroup() {
		return this.isRankGroup;
	}
	public void setIsRankGroup(int isRankGroup) {
		this.isRankGroup = isRankGroup;
	}
	public int getIsZeroDelayFreezing() {
		return this.isZeroDelayFreezing;
	}
	public void setIsZeroDelayFreezing(int isZeroDelayFreezing) {
		this.isZeroDelayFreezing = isZeroDelayFreezing;
	}
	public int getBirthdayTimes() {
		return this.birthdayTimes;
	}
	public void setBirthdayTimes(int birthdayTimes) {
		this.birthdayTimes = birthdayTimes;
	}
	public int getOutLendTimes() {
		return this.outLendTimes;
	}
	public void setOutLendTimes(int outLendTimes) {
		this.outLendTimes = outLendTimes;
	}
	public int getIsAutoRdtype() {
		return this.isAutoRdtype;
	}
	public void setIsAutoRdtype(int isAutoRdtype) {
		this.isAutoRdtype = isAutoRdtype;
	}
	public int getReadingSignMonthScores() {
		return this.readingSignMonthScores;
	}
	public void setReadingSignMonthScores(int readingSignMonthScores) {
		this.readingSignMonthScores = readingSignMonthScores;
	}
	public int getDateShareScore() {
		return this.dateShareScore;
	}
	public void setDateShareScore(int dateShareScore) {
		this.dateShareScore = dateShareScore;
	}
	public int getShareViewScore() {
		return this.shareViewScore;
	}
	public void setShareViewScore(int shareViewScore) {
		this.shareViewScore = shareViewScore;
	}
	public int getShareViewMaxScore() {
		return this.shareViewMaxScore;
	}
	public void setShareViewMaxScore(int shareViewMaxScore) {
		this.shareViewMaxScore = shareViewMaxScore;
	}
	public int getYearAddScore() {
		return this.yearAddScore;
	}
	public void setYearAddScore(int yearAddScore) {
		this.yearAddScore = yearAddScore;
	}
	public int getResNotGetScores() {
		return this.resNotGetScores;
	}
	public void setResNotGetScores(int resNotGetScores) {
		this.resNotGetScores = resNotGetScores;
	}
	public int getIsDateSignIncrease() {
		return this.isDateSignIncrease;
	}
	public void setIsDateSignIncrease(int isDateSignIncrease) {
		this.isDateSignIncrease = isDateSignIncrease;
	}
	public int getSeriousDamageScores() {
		return this.seriousDamageScores;
	}
	public void setSeriousDamageScores(int seriousDamageScores) {
		this.seriousDamageScores = seriousDamageScores;
	}
	public int getDateSignScore() {
		return this.dateSignScore;
	}
	public void setDateSignScore(int dateSignScore) {
		this.dateSignScore = dateSignScore;
	}
	public int getDateSignTimes() {
		return this.dateSignTimes;
	}
	public void setDateSignTimes(int dateSignTimes) {
		this.dateSignTimes = dateSignTimes;
	}
	public int getDateActMaxScore() {
		return this.dateActMaxScore;
	}
	public void setDateActMaxScore(int dateActMaxScore) {
		this.dateActMaxScore = dateActMaxScore;
	}
	public int getIsExchangeArrearage() {
		return this.isExchangeArrearage;
	}
	public void setIsExchangeArrearage(int isExchangeArrearage) {
		this.isExchangeArrearage = isExchangeArrearage;
	}
	public double getExchangeMoney() {
		return this.exchangeMoney;
	}
	public void setExchangeMoney(double exchangeMoney) {
		this.exchangeMoney = exchangeMoney;
	}
	public int getUnfreezeType() {
		return this.unfreezeType;
	}
	public void setUnfreezeType(int unfreezeType) {
		this.unfreezeType = unfreezeType;
	}
	public int getIsOverdueFreeze() {
		return this.isOverdueFreeze;
	}
	public void setIsOverdueFreeze(int isOverdueFreeze) {
		this.isOverdueFreeze = isOverdueFreeze;
	}
	public int getOverdueFreezeDays() {
		return this.overdueFreezeDays;
	}
	public void setOverdueFreezeDays(int overdueFreezeDays) {
		this.overdueFreezeDays = overdueFreezeDays;
	}
	public int getOverdueCopyFreezeDays() {
		return this.overdueCopyFreezeDays;
	}
	public void setOverdueCopyFreezeDays(int overdueCopyFreezeDays) {
		this.overdueCopyFreezeDays = overdueCopyFreezeDays;
	}
	public int getOverdueMaxScores() {
		return this.overdueMaxScores;
	}
	public void setOverdueMaxScores(int overdueMaxScores) {
		this.overdueMaxScores = overdueMaxScores;
	}
	public int getOverdueMaxFreezeDays() {
		return this.overdueMaxFreezeDays;
	}
	public void setOverdueMaxFreezeDays(int overdueMaxFreezeDays) {
		this.overdueMaxFreezeDays = overdueMaxFreezeDays;
	}
	public int getOverdueLimitFreezeDays() {
		return this.overdueLimitFreezeDays;
	}
	public void setOverdueLimitFreezeDays(int overdueLimitFreezeDays) {
		this.overdueLimitFreezeDays = overdueLimitFreezeDays;
	}
	public int getLostCardScores() {
		return this.lostCardScores;
	}
	public void setLostCardScores(int lostCardScores) {
		this.lostCardScores = lostCardScores;
	}
	public int getIsOpenWorkSite() {
		return this.isOpenWorkSite;
	}
	public void setIsOpenWorkSite(int isOpenWorkSite) {
		this.isOpenWorkSite = isOpenWorkSite;
	}
	public int getIsOpenRdtype() {
		return this.isOpenRdtype;
	}
	public void setIsOpenRdtype(int isOpenRdtype) {
		this.isOpenRdtype = isOpenRdtype;
	}
	public int getLoanMonthMaxScore() {
		return this.loanMonthMaxScore;
	}
	public void setLoanMonthMaxScore(int loanMonthMaxScore) {
		this.loanMonthMaxScore = loanMonthMaxScore;
	}
	public int getUnlockScores() {
		return this.unlockScores;
	}
	public void setUnlockScores(int unlockScores) {
		this.unlockScores = unlockScores;
	}
	public int getReturnOnTimeScores() {
		return this.returnOnTimeScores;
	}
	public void setReturnOnTimeScores(int returnOnTimeScores) {
		this.returnOnTimeScores = returnOnTimeScores;
	}
	public int getRenewScores() {
		return this.renewScores;
	}
	public void setRenewScores(int renewScores) {
		this.renewScores = renewScores;
	}
	public int getOverdueScoresType() {
		return this.overdueScoresType;
	}
	public void setOverdueScoresType(int overdueScoresType) {
		this.overdueScoresType = overdueScoresType;
	}
	public int getOverdueCopyScores() {
		return this.overdueCopyScores;
	}
	public void setOverdueCopyScores(int overdueCopyScores) {
		this.overdueCopyScores = overdueCopyScores;
	}
	
	public int getReadingSignScores() {
		return this.readingSignScores;
	}
	public void setReadingSignScores(int readingSignScores) {
		this.readingSignScores = readingSignScores;
	}
	public int getReadingSignLimitScores() {
		return this.readingSignLimitScores;
	}
	public void setReadingSignLimitScores(int readingSignLimitScores) {
		this.readingSignLimitScores = readingSignLimitScores;
	}
	public int getIsHomeShow() {
		return this.isHomeShow;
	}
	public void setIsHomeShow(int isHomeShow) {
		this.isHomeShow = isHomeShow;
	}
	public int getHomeShowOrder() {
		return this.homeShowOrder;
	}
	public void setHomeShowOrder(int homeShowOrder) {
		this.homeShowOrder = homeShowOrder;
	}
	public int getUnlockOriginalScores() {
		return this.unlockOriginalScores;
	}
	public void setUnlockOriginalScores(int unlockOriginalScores) {
		this.unlockOriginalScores = unlockOriginalScores;
	}
	public int getFreezeDays() {
		return this.freezeDays;
	}
	public void setFreezeDays(int freezeDays) {
		this.freezeDays = freezeDays;
	}
	/**
	 * Returns null on a bean whose libcode was never set, which is the state right after
	 * construction.
	 */
	public String getLibcode() {
		return this.libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public int getState() {
		return this.state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getFreezeScores() {
		return this.freezeScores;
	}
	public void setFreezeScores(int freezeScores) {
		this.freezeScores = freezeScores;
	}
	public int getFreezeDaysScores() {
		return this.freezeDaysScores;
	}
	public void setFreezeDaysScores(int freezeDaysScores) {
		this.freezeDaysScores = freezeDaysScores;
	}
	public int getLoanScores() {
		return this.loanScores;
	}
	public void setLoanScores(int loanScores) {
		this.loanScores = loanScores;
	}
	public int getLoanLimitScores() {
		return this.loanLimitScores;
	}
	public void setLoanLimitScores(int loanLimitScores) {
		this.loanLimitScores = loanLimitScores;
	}
	public int getLoanAddScoresType() {
		return this.loanAddScoresType;
	}
	public void setLoanAddScoresType(int loanAddScoresType) {
		this.loanAddScoresType = loanAddScoresType;
	}
	public int getOverdueScores() {
		return this.overdueScores;
	}
	public void setOverdueScores(int overdueScores) {
		this.overdueScores = overdueScores;
	}
	public int getOverdueLimitScores() {
		return this.overdueLimitScores;
	}
	public void setOverdueLimitScores(int overdueLimitScores) {
		this.overdueLimitScores = overdueLimitScores;
	}
	public int getLostScores() {
		return this.lostScores;
	}
	public void setLostScores(int lostScores) {
		this.lostScores = lostScores;
	}
	public int getDamageScores() {
		return this.damageScores;
	}
	public void setDamageScores(int damageScores) {
		this.damageScores = damageScores;
	}
	
	/**
	 * This pair is written setter first, the reverse of the other pairs. The getter reads the
	 * field without this., which returns the same value.
	 */
	public void setOriginalScores(int originalScores) {
		this.originalScores = originalScores;
	}
	public int getOriginalScores() {
		return originalScores;
	}
}
