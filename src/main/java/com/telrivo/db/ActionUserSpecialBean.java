/*
 * Holds one course or activity record as a mutable bean: owning library, descriptive text and
 * images, schedule and sign-up windows, age limits, broadcast and replay addresses, counters, and
 * creator and audit fields. It validates and derives nothing, so every range rule and every
 * consistency rule between fields rests with the code that fills and reads it. Yes/no settings are
 * held as int rather than boolean. All Timestamp and String fields stay null until set, and all
 * numeric fields start at 0.
 */
package com.telrivo.db;

import java.sql.Timestamp;

// 读者报名表
public class ActionUserSpecialBean {
	/**
	 * Zero until setId is called; the bean itself gives no sign of whether the record has been
	 * stored.
	 */
	private int id;
	// 创建的机构
	private String libcode;
	// 项目信息
	private int projectId;
	// 课程名称
	private String name; 
	// 课程信息
	private String courseContent; 
	// 课程图片,多张逗号隔开
	private String coursePic;
	// 招募人数
	private int recruitNum; 
	// 总学时
	private double totalClassHour; 
	// 主讲人
	private String lecturer;
	// 主讲人简介
	private String lecturerInfo; 
	// 开课时间
	private Timestamp startTime;
	// 结束时间
	private Timestamp endTime;
	// 是否学分
	private int isCredit; 
	// 退课截止小时
	private int cancelHour; 
	// 0  待审核 1 审核通过 -1 审核不通过  2 取消预约（下架)  所有 
	private int state; 
	// 最小年龄
	private int startAge; 
	// 最大年龄
	private int endAge; 
	// 总期数
	private int totalPeriods;
	//报名人数（计算统计）
	private int enterForNum;
	//抽签人数
	private int drawNum;
	//通过人数 
	private int passNum;
	
	/**
	 * An int flag like the other is* fields: any int is accepted, and a fresh bean reads 0.
	 */
	private int isEnterForLimit;
	//培训地点
	private String trainSite;
	// 艺术类别（逗号间隔）
	private String artCategory;
	
	private int isSmsNotify;
	
	/**
	 * Five separate replay address slots rather than a list; a caller wanting all of them reads
	 * vodUrl1 through vodUrl5 one by one, and unused ones stay null.
	 */
	private String vodUrl1;
	
	private String vodUrl2;
	
	private String vodUrl3;
	
	private String vodUrl4;
	
	private String vodUrl5;
	
	/**
	 * A plain stored count that the bean never increments; any increase has to be written back
	 * through setViewCount.
	 */
	private int viewCount;
	// 是否提醒成功报名的人
	private int isSuccessNotify;
	// 场馆名称
	private int siteNameId;
	
	// 课程分类
	private int courseTypeId;
	// 是否不分年龄招募（少儿志愿者）
	private int isCrowd;
	//直播地址
	private String broadcastUrl;
	//报名开始时间
	private Timestamp enterForStartTime; 
	//报名结束时间
	private Timestamp enterForEndTime;
	// 举办单位（场次）
	private int holdNum;
	// 课程状态
	private int courseState;
	
	//是否是直播课程
	private int isBroadcast;
	
	//直播开始时间
	private Timestamp broadcastStartTime;
	
	//直播结束时间
	private Timestamp broadcastEndTime;
	
	// '活动类型 1讲座 2 沙龙'
	private int type;
	/**
	 * Kept apart from id; nothing in this class links the two or keeps them in step.
	 */
	private int userCourseId; 
	private String createUser;
	
	private String remark; 
	private String auditingContent;

	public String getAuditingContent() {
		return auditingContent;
	}

	public void setAuditingContent(String auditingContent) {
		this.auditingContent = auditingContent;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getUserCourseId() {
		return userCourseId;
	}

	public void setUserCourseId(int userCourseId) {
		this.userCourseId = userCourseId;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	/**
	 * Returns the raw int. The values listed on the field are not enforced, so an unlisted int
	 * comes back as stored.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsBroadcast() {
		return isBroadcast;
	}

	/**
	 * Setting this flag neither fills nor clears the broadcast addresses or times, which are set
	 * separately.
	 */
	public void setIsBroadcast(int isBroadcast) {
		this.isBroadcast = isBroadcast;
	}

	public Timestamp getBroadcastStartTime() {
		return broadcastStartTime;
	}

	/**
	 * Stores the caller's Timestamp reference itself. Timestamp is mutable, so changing that
	 * object afterwards also changes this bean's value; the same holds for every Timestamp setter
	 * here.
	 */
	public void setBroadcastStartTime(Timestamp broadcastStartTime) {
		this.broadcastStartTime = broadcastStartTime;
	}

	public Timestamp getBroadcastEndTime() {
		return broadcastEndTime;
	}

	public void setBroadcastEndTime(Timestamp broadcastEndTime) {
		this.broadcastEndTime = broadcastEndTime;
	}

	public int getCourseState() {
		return courseState;
	}

	public void setCourseState(int courseState) {
		this.courseState = courseState;
	}

	public int getHoldNum() {
		return holdNum;
	}

	public void setHoldNum(int holdNum) {
		this.holdNum = holdNum;
	}

	public Timestamp getEnterForStartTime() {
		return enterForStartTime;
	}

	/**
	 * No check that this precedes enterForEndTime, so both ends of the sign-up window are stored
	 * as given.
	 */
	public void setEnterForStartTime(Timestamp enterForStartTime) {
		this.enterForStartTime = enterForStartTime;
	}

	public Timestamp getEnterForEndTime() {
		return enterForEndTime;
	}

	public void setEnterForEndTime(Timestamp enterForEndTime) {
		this.enterForEndTime = enterForEndTime;
	}

	public int getSiteNameId() {
		return siteNameId;
	}

	public void setSiteNameId(int siteNameId) {
		this.siteNameId = siteNameId;
	}

	public int getCourseTypeId() {
		return courseTypeId;
	}

	public void setCourseTypeId(int courseTypeId) {
		this.courseTypeId = courseTypeId;
	}

	public int getIsCrowd() {
		return isCrowd;
	}

	public void setIsCrowd(int isCrowd) {
		this.isCrowd = isCrowd;
	}

	public String getBroadcastUrl() {
		return broadcastUrl;
	}

	public void setBroadcastUrl(String broadcastUrl) {
		this.broadcastUrl = broadcastUrl;
	}

	public int getIsSuccessNotify() {
		return isSuccessNotify;
	}

	public void setIsSuccessNotify(int isSuccessNotify) {
		this.isSuccessNotify = isSuccessNotify;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getTrainSite() {
		return trainSite;
	}

	public void setTrainSite(String trainSite) {
		this.trainSite = trainSite;
	}

	public String getArtCategory() {
		return artCategory;
	}

	public void setArtCategory(String artCategory) {
		this.artCategory = artCategory;
	}

	public int getIsSmsNotify() {
		return isSmsNotify;
	}

	public void setIsSmsNotify(int isSmsNotify) {
		this.isSmsNotify = isSmsNotify;
	}

	public String getVodUrl1() {
		return vodUrl1;
	}

	public void setVodUrl1(String vodUrl1) {
		this.vodUrl1 = vodUrl1;
	}

	public String getVodUrl2() {
		return vodUrl2;
	}

	public void setVodUrl2(String vodUrl2) {
		this.vodUrl2 = vodUrl2;
	}

	public String getVodUrl3() {
		return vodUrl3;
	}

	public void setVodUrl3(String vodUrl3) {
		this.vodUrl3 = vodUrl3;
	}

	public String getVodUrl4() {
		return vodUrl4;
	}

	public void setVodUrl4(String vodUrl4) {
		this.vodUrl4 = vodUrl4;
	}

	public String getVodUrl5() {
		return vodUrl5;
	}

	public void setVodUrl5(String vodUrl5) {
		this.vodUrl5 = vodUrl5;
	}

	public int getIsEnterForLimit() {
		return isEnterForLimit;
	}

	public void setIsEnterForLimit(int isEnterForLimit) {
		this.isEnterForLimit = isEnterForLimit;
	}

	public int getPassNum() {
		return passNum;
	}

	/**
	 * enterForNum, drawNum and passNum are stored independently, and the bean keeps no relation
	 * between them, such as passNum never exceeding enterForNum.
	 */
	public void setPassNum(int passNum) {
		this.passNum = passNum;
	}

	public int getDrawNum() {
		return drawNum;
	}

	public void setDrawNum(int drawNum) {
		this.drawNum = drawNum;
	}

	public int getEnterForNum() {
		return enterForNum;
	}

	public void setEnterForNum(int enterForNum) {
		this.enterForNum = enterForNum;
	}

	public int getTotalPeriods() {
		return totalPeriods;
	}

	public void setTotalPeriods(int totalPeriods) {
		this.totalPeriods = totalPeriods;
	}

	public int getStartAge() {
		return startAge;
	}

	/**
	 * Stored without comparing against endAge, so startAge 12 with endAge 8 is accepted; callers
	 * must check the range themselves.
	 */
	public void setStartAge(int startAge) {
		this.startAge = startAge;
	}

	public int getEndAge() {
		return endAge;
	}

	public void setEndAge(int endAge) {
		this.endAge = endAge;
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

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourseContent() {
		return courseContent;
	}

	public void setCourseContent(String courseContent) {
		this.courseContent = courseContent;
	}

	/**
	 * Returns the whole comma-joined string unsplit. For example, a value of a.jpg,b.jpg comes
	 * back as that single string, and the caller splits it.
	 */
	public String getCoursePic() {
		return coursePic;
	}

	public void setCoursePic(String coursePic) {
		this.coursePic = coursePic;
	}

	public int getRecruitNum() {
		return recruitNum;
	}

	public void setRecruitNum(int recruitNum) {
		this.recruitNum = recruitNum;
	}

	/**
	 * A double, so fractional hours such as 1.5 are kept as set, while the other counts here are
	 * whole ints.
	 */
	public double getTotalClassHour() {
		return totalClassHour;
	}

	public void setTotalClassHour(double totalClassHour) {
		this.totalClassHour = totalClassHour;
	}

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public String getLecturerInfo() {
		return lecturerInfo;
	}

	public void setLecturerInfo(String lecturerInfo) {
		this.lecturerInfo = lecturerInfo;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public int getIsCredit() {
		return isCredit;
	}

	public void setIsCredit(int isCredit) {
		this.isCredit = isCredit;
	}

	public int getCancelHour() {
		return cancelHour;
	}

	/**
	 * Hours are stored as an int with no bound, so a negative value is kept as is.
	 */
	public void setCancelHour(int cancelHour) {
		this.cancelHour = cancelHour;
	}

	public int getState() {
		return state;
	}

	/**
	 * A fresh bean has state 0, the first of the codes listed on the field; any other int is
	 * stored unchecked.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserMobile() {
		return createUserMobile;
	}

	public void setCreateUserMobile(String createUserMobile) {
		this.createUserMobile = createUserMobile;
	}

	/**
	 * Declared after the accessors that use it. Field order in Java has no effect on access, so
	 * unit and the later fields behave like the rest.
	 */
	private String unit; 
	// 移动端直播地址
	private String broadcastMobileUrl;
	
	public String getCreateChineseName() {
		return createChineseName;
	}

	public void setCreateChineseName(String createChineseName) {
		this.createChineseName = createChineseName;
	}

	public String getBroadcastMobileUrl() {
		return broadcastMobileUrl;
	}

	public void setBroadcastMobileUrl(String broadcastMobileUrl) {
		this.broadcastMobileUrl = broadcastMobileUrl;
	}

	/**
	 * Reads 0 when never set, as with every int field in this class.
	 */
	public int getViewCourseId() {
		return viewCourseId;
	}

	public void setViewCourseId(int viewCourseId) {
		this.viewCourseId = viewCourseId;
	}

	//查看原系列课程
	private int viewCourseId;
	/**
	 * Null until set. Like the other Timestamp fields, it holds whatever reference setCreateTime
	 * received.
	 */
	private Timestamp createTime; 
	
	private String createChineseName;
	
	private String createUserMobile;
	
	
}
