/*
 * Holds the values of one reader entry record as a mutable bean with a getter and setter per field
 * and no constructor or checks. The values run from identity and contact details through scores
 * and sign-out timing to proxy details. Numeric fields start at zero and object fields at null
 * until set, so a caller cannot tell an unset number from a stored 0. Setters keep the Timestamp
 * and String objects they are given rather than copies. No equals, hashCode or toString is
 * defined, so two beans with the same id are different objects to collections.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ReaderActionBean {
	/**
	 * Record key; the DAO's getBean, deleteById and update methods take this value as their int
	 * id.
	 */
	private int id;
	//专题讲座的ID
	private int specialId;
	//读者证号
	private String rdid; 
	private String rdname;
	//单位代码
	private String libcode;
	private String rdtype;
	private String mobile;
	private String rdemail;
	private String rdcertify;
	private Timestamp enterForTime;
	//好评分,几颗星
	private int gradeScores;
	//考核成绩
	private int attendanceScore;
	//考核时间
	private Timestamp registerTime;
	//考核状态，0=未考核，1=已考核
	private int attendanceState;
	/**
	 * General status, distinct from attendanceState and specialState; the DAO writes it through
	 * updateState, updateRefuseContent and updateAttendanceState.
	 */
	private int state;
	//考核人员code
	private String libraryUser;
	//评语
	private String valuation;
	/**
	 * The DAO's create takes specialState but no specialName, so this is filled only through the
	 * setter.
	 */
	private String specialName;
	//lib专题状态
	private int specialState;
	private int gradeSortNumber;
	private String registerUser;
	/**
	 * Stored as given; nothing in this class sums gradeScores, attendanceScore or actionScore into
	 * it.
	 */
	private int totalScore;
	//时间段id
	private int timeSegmentId;
	//活动场次表的ID
	private int dateId;
	
	/**
	 * Not among the DAO create parameters; the DAO's getEnterForNumber methods return ints of
	 * their own rather than filling this field.
	 */
	private int enterForNumber;
	//性别
	private int rdsex;
	//工作单位
	private String rdunit;
	/**
	 * Birthday is held as a String while rdAge is a separate int; the class derives neither from
	 * the other.
	 */
	private String rdbirthday;
	private String attachDesc;
	private int actionScore;
	/**
	 * A String, whereas signOutTime below is a Timestamp, so the two are not directly comparable
	 * here.
	 */
	private String actionTime;
	private Timestamp signOutTime;
	/**
	 * The DAO's updateSignOut and updateChangeSignOut write this together with actionTimingScore,
	 * signOutTime and isSignOut in one call.
	 */
	private double actionTimingHours;
	private int actionTimingScore;
	//是否已签退
	private int isSignOut;
	private String parents;
	/**
	 * definedField1 is a DAO create parameter; definedField2 has no create parameter.
	 */
	private String definedField1;
	private String definedField2;
	//拒绝原因
	private String refuseContent;
	//图片
	private String actionPic;
	//携带人数
	private int carryNum;
	/**
	 * Int flag written on its own by the DAO's updateIsExtra.
	 */
	private int isExtra;
	//加分人数
	private int scoreAddNum;
	//参加此次活动的方式
	private int enterForType;
	//票号
	private String ticketNumberCode;
	private int rdAge;
	//用户登录商店
	private int isLoginShop;
	//用户工号卡号
	private  String workcardno;
	/**
	 * Kept as raw text; the bean does no JSON parsing or validation.
	 */
	private String jsonInfo;
	//用户其他卡号
	private  String otherCardNo;
	//用户中奖金卷号（可以有多张中奖金卷）
	private String goldRollsIds;
	
	
	//代理人的rdid
	private String proxyRdid;

	//代理人的rdname
	private String proxyRdname;

	//代理人和读者的关系
	private String proxyIdentity;

	//代理人的rdsex
	private String proxyRdsex;
	
	//代理人的年龄
	private String proxyAge;
	
	//代理人的电话
	private String proxyMobile;

	/**
	 * Every proxy value, including sex and age, is a String, whereas the reader's own rdsex and
	 * rdAge are ints, so copying between them needs conversion.
	 */
	public String getProxyRdid() {
		return proxyRdid;
	}

	public void setProxyRdid(String proxyRdid) {
		this.proxyRdid = proxyRdid;
	}

	public String getProxyRdname() {
		return proxyRdname;
	}

	public void setProxyRdname(String proxyRdname) {
		this.proxyRdname = proxyRdname;
	}

	public String getProxyIdentity() {
		return proxyIdentity;
	}

	public void setProxyIdentity(String proxyIdentity) {
		this.proxyIdentity = proxyIdentity;
	}

	public String getProxyRdsex() {
		return proxyRdsex;
	}

	public void setProxyRdsex(String proxyRdsex) {
		this.proxyRdsex = proxyRdsex;
	}

	public String getProxyAge() {
		return proxyAge;
	}

	public void setProxyAge(String proxyAge) {
		this.proxyAge = proxyAge;
	}

	public String getProxyMobile() {
		return proxyMobile;
	}

	public void setProxyMobile(String proxyMobile) {
		this.proxyMobile = proxyMobile;
	}

	/**
	 * The ids arrive as one String and the DAO's updateGoldRollsIds writes it whole; the bean does
	 * not split it into separate ids.
	 */
	public String getGoldRollsIds() {
		return goldRollsIds;
	}

	public void setGoldRollsIds(String goldRollsIds) {
		this.goldRollsIds = goldRollsIds;
	}

	public String getOtherCardNo() {
		return otherCardNo;
	}

	public void setOtherCardNo(String otherCardNo) {
		this.otherCardNo = otherCardNo;
	}

	public String getJsonInfo() {
		return jsonInfo;
	}

	public void setJsonInfo(String jsonInfo) {
		this.jsonInfo = jsonInfo;
	}

	public String getWorkcardno() {
		return workcardno;
	}

	public void setWorkcardno(String workcardno) {
		this.workcardno = workcardno;
	}

	public int getIsLoginShop() {
		return isLoginShop;
	}

	public void setIsLoginShop(int isLoginShop) {
		this.isLoginShop = isLoginShop;
	}

	/**
	 * Not among the DAO create parameters, unlike rdbirthday.
	 */
	public int getRdAge() {
		return rdAge;
	}

	public void setRdAge(int rdAge) {
		this.rdAge = rdAge;
	}

	public String getTicketNumberCode() {
		return ticketNumberCode;
	}

	public void setTicketNumberCode(String ticketNumberCode) {
		this.ticketNumberCode = ticketNumberCode;
	}

	public int getEnterForType() {
		return enterForType;
	}

	public void setEnterForType(int enterForType) {
		this.enterForType = enterForType;
	}

	public int getScoreAddNum() {
		return scoreAddNum;
	}

	public void setScoreAddNum(int scoreAddNum) {
		this.scoreAddNum = scoreAddNum;
	}

	public int getIsExtra() {
		return isExtra;
	}

	public void setIsExtra(int isExtra) {
		this.isExtra = isExtra;
	}

	public int getCarryNum() {
		return carryNum;
	}

	public void setCarryNum(int carryNum) {
		this.carryNum = carryNum;
	}

	public String getActionPic() {
		return actionPic;
	}

	public void setActionPic(String actionPic) {
		this.actionPic = actionPic;
	}
	/**
	 * The DAO's updateRefuseContent writes this together with a new state in one call, so the text
	 * and status change together.
	 */
	public String getRefuseContent() {
		return refuseContent;
	}

	public void setRefuseContent(String refuseContent) {
		this.refuseContent = refuseContent;
	}

	public String getParents() {
		return parents;
	}

	public void setParents(String parents) {
		this.parents = parents;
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

	public int getIsSignOut() {
		return isSignOut;
	}

	public void setIsSignOut(int isSignOut) {
		this.isSignOut = isSignOut;
	}

	public int getActionTimingScore() {
		return actionTimingScore;
	}

	public void setActionTimingScore(int actionTimingScore) {
		this.actionTimingScore = actionTimingScore;
	}

	public Timestamp getSignOutTime() {
		return signOutTime;
	}

	public void setSignOutTime(Timestamp signOutTime) {
		this.signOutTime = signOutTime;
	}

	public double getActionTimingHours() {
		return actionTimingHours;
	}

	public void setActionTimingHours(double actionTimingHours) {
		this.actionTimingHours = actionTimingHours;
	}

	public String getActionTime() {
		return actionTime;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}

	public int getActionScore() {
		return actionScore;
	}

	public void setActionScore(int actionScore) {
		this.actionScore = actionScore;
	}

	public String getRdtype() {
		return rdtype;
	}

	public void setRdtype(String rdtype) {
		this.rdtype = rdtype;
	}

	public String getAttachDesc() {
		return attachDesc;
	}

	public void setAttachDesc(String attachDesc) {
		this.attachDesc = attachDesc;
	}

	public String getRdbirthday() {
		return rdbirthday;
	}

	public void setRdbirthday(String rdbirthday) {
		this.rdbirthday = rdbirthday;
	}

	/**
	 * Neither this nor rdtype is among the DAO create parameters.
	 */
	public int getRdsex() {
		return rdsex;
	}

	public void setRdsex(int rdsex) {
		this.rdsex = rdsex;
	}

	public String getRdunit() {
		return rdunit;
	}

	public void setRdunit(String rdunit) {
		this.rdunit = rdunit;
	}

	public String getRdcertify() {
		return rdcertify;
	}

	public void setRdcertify(String rdcertify) {
		this.rdcertify = rdcertify;
	}

	public String getRdemail() {
		return rdemail;
	}

	public void setRdemail(String rdemail) {
		this.rdemail = rdemail;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getEnterForNumber() {
		return enterForNumber;
	}

	public void setEnterForNumber(int enterForNumber) {
		this.enterForNumber = enterForNumber;
	}

	public int getGradeSortNumber() {
		return gradeSortNumber;
	}

	public void setGradeSortNumber(int gradeSortNumber) {
		this.gradeSortNumber = gradeSortNumber;
	}

	public int getSpecialState() {
		return specialState;
	}

	public void setSpecialState(int specialState) {
		this.specialState = specialState;
	}

	public String getRdname() {
		return rdname;
	}

	public void setRdname(String rdname) {
		this.rdname = rdname;
	}

	public String getSpecialName() {
		return specialName;
	}

	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public Timestamp getEnterForTime() {
		return enterForTime;
	}

	public void setEnterForTime(Timestamp enterForTime) {
		this.enterForTime = enterForTime;
	}

	public int getGradeScores() {
		return gradeScores;
	}

	/**
	 * The DAO's updateGradeScore stores this together with the valuation text.
	 */
	public void setGradeScores(int gradeScores) {
		this.gradeScores = gradeScores;
	}

	public int getAttendanceScore() {
		return attendanceScore;
	}

	/**
	 * The DAO's updateAttendanceState sets this together with attendanceState, state and
	 * registerTime.
	 */
	public void setAttendanceScore(int attendanceScore) {
		this.attendanceScore = attendanceScore;
	}

	public Timestamp getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(Timestamp registerTime) {
		this.registerTime = registerTime;
	}

	public int getAttendanceState() {
		return attendanceState;
	}

	public void setAttendanceState(int attendanceState) {
		this.attendanceState = attendanceState;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLibraryUser() {
		return libraryUser;
	}

	public void setLibraryUser(String libraryUser) {
		this.libraryUser = libraryUser;
	}

	public String getValuation() {
		return valuation;
	}

	public void setValuation(String valuation) {
		this.valuation = valuation;
	}
	
	public void setRegisterUser(String registerUser) {
		this.registerUser = registerUser;
	}

	public String getRegisterUser() {
		return registerUser;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTimeSegmentId(int timeSegmentId) {
		this.timeSegmentId = timeSegmentId;
	}

	public int getTimeSegmentId() {
		return timeSegmentId;
	}

	/**
	 * Changed after creation through the DAO's updateDateId.
	 */
	public void setDateId(int dateId) {
		this.dateId = dateId;
	}

	public int getDateId() {
		return dateId;
	}
	/**
	 * subjectTitle is declared further down, after several methods; Java lets methods use a field
	 * declared anywhere in the class.
	 */
	public String getSubjectTitle() {
        return subjectTitle;
    }

    public void setSubjectTitle(String subjectTitle) {
        this.subjectTitle = subjectTitle;
    }

    // 抽奖 是否中奖
    private int isDraw;
    // 主题标题，名字
    private String subjectTitle;
    /**
     * Written on its own by the DAO's updateIsDraw.
     */
    public int getIsDraw() {
        return isDraw;
    }

    public void setIsDraw(int isDraw) {
        this.isDraw = isDraw;
    }
}
