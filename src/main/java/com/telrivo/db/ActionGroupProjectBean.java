/*
 * Carries the setup of one group booking project: flags for interview, audit and local
 * confirmation, the booking and result time windows, descriptive text and images, the owning
 * department, and a set of point values and limits. Each field is a plain getter and setter pair
 * that stores its value unchanged. ActionGroupProjectDAO.createProject and updateProject take
 * these fields as separate arguments, and getActionGroupProjectBean and
 * getActionGroupProjectBeanByName return them as instances.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * 团体预约项目
 */
public class ActionGroupProjectBean {
	/**
	 * Not an argument of createProject; updateProject, deleteProject, removeProjectPic and
	 * getActionGroupProjectBean address the project by it.
	 */
	private int id;						//项目ID
	/**
	 * libcode and createTime are passed to createProject but not to updateProject, so an update
	 * can change neither.
	 */
	private String libcode; 			//学校标识
	private String name;				//项目名称
	private int isInterview;			//是否面试 1-是 0-否
	private int isAuditing;				//是否审核 1-是 0-否
	private int isLocalConfirm;			//是否本地审核 1-是 0-否 【如选中，审核不再由业务厅完成，由各分馆进行审核】
	private String projectInfo;			//项目简介
	private String projectPic;			//项目图片
	private String constitution;		//项目章程
	/**
	 * Start and end are separate Timestamps, and nothing here checks that start comes before end;
	 * an unset time stays null.
	 */
	private Timestamp enterForStartTime;//团体预约起始时间
	private Timestamp enterForEndTime;	//团体预约结束时间
	private Timestamp resultStartTime;	//面试时间
	private Timestamp resultEndTime;	//公示结束时间
	/**
	 * Stored as given; nothing in this class ties it to ActionGroupApplyBean.groupTotalNum.
	 */
	private int everyoneNum;			//集体参与人数
	/**
	 * Accepts any int, so callers keep the 0 to 2 codes;
	 * ActionGroupProjectDAO.getActionGroupProjectBeansEnable has an overload taking a state value
	 * directly.
	 */
	private int state;					//状态，0:未启用，1:启用, 2:已删除
	private Timestamp createTime;		//创建时间
	private String brochure;			//活动简章
	private int departmentId;			//分管部门ID
	/**
	 * The seven fields from onTimeScore to leaveEarlyScore each hold one point value for an
	 * attendance outcome; their sign and how they are applied are decided by the code that reads
	 * them.
	 */
	private int onTimeScore;
	private int laterScore;
	private int leaveScore;
	private int nonArrivalScore;
	private int hasReasonScore;
	private int noReasonScore;
	private int leaveEarlyScore;
	private int enterForMinScore;		//最低参与积分
	/**
	 * Held as an int code, and setIsDrawByScore stores any value it is given.
	 */
	private int isDrawByScore;			//积分扣分方式： 1-按组数扣分 0-按组数扣分

	/**
	 * Like every int field here it reads 0 when never set, so a project created without a value
	 * has a limit of 0.
	 */
	private int leaveLimitNum;			//限制请假次数(用于拉入黑名单)

	public int getLeaveLimitNum() {
		return leaveLimitNum;
	}

	public void setLeaveLimitNum(int leaveLimitNum) {
		this.leaveLimitNum = leaveLimitNum;
	}

	public int getEnterForMinScore() {
		return enterForMinScore;
	}
	public void setEnterForMinScore(int enterForMinScore) {
		this.enterForMinScore = enterForMinScore;
	}
	public int getIsDrawByScore() {
		return isDrawByScore;
	}
	public void setIsDrawByScore(int isDrawByScore) {
		this.isDrawByScore = isDrawByScore;
	}
	public int getOnTimeScore() {
		return onTimeScore;
	}
	public void setOnTimeScore(int onTimeScore) {
		this.onTimeScore = onTimeScore;
	}
	public int getLaterScore() {
		return laterScore;
	}
	public void setLaterScore(int laterScore) {
		this.laterScore = laterScore;
	}
	public int getLeaveScore() {
		return leaveScore;
	}
	public void setLeaveScore(int leaveScore) {
		this.leaveScore = leaveScore;
	}
	public int getNonArrivalScore() {
		return nonArrivalScore;
	}
	public void setNonArrivalScore(int nonArrivalScore) {
		this.nonArrivalScore = nonArrivalScore;
	}
	public int getHasReasonScore() {
		return hasReasonScore;
	}
	public void setHasReasonScore(int hasReasonScore) {
		this.hasReasonScore = hasReasonScore;
	}
	public int getNoReasonScore() {
		return noReasonScore;
	}
	public void setNoReasonScore(int noReasonScore) {
		this.noReasonScore = noReasonScore;
	}
	public int getLeaveEarlyScore() {
		return leaveEarlyScore;
	}
	public void setLeaveEarlyScore(int leaveEarlyScore) {
		this.leaveEarlyScore = leaveEarlyScore;
	}
	public int getDepartmentId() {
		return departmentId;
	}
	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}
	public String getBrochure() {
		return brochure;
	}
	public void setBrochure(String brochure) {
		this.brochure = brochure;
	}
	public String getProjectPic() {
		return projectPic;
	}
	public void setProjectPic(String projectPic) {
		this.projectPic = projectPic;
	}
	public String getProjectInfo() {
		return projectInfo;
	}
	public void setProjectInfo(String projectInfo) {
		this.projectInfo = projectInfo;
	}
	public String getConstitution() {
		return constitution;
	}
	public void setConstitution(String constitution) {
		this.constitution = constitution;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIsInterview() {
		return isInterview;
	}
	public void setIsInterview(int isInterview) {
		this.isInterview = isInterview;
	}
	public int getIsAuditing() {
		return isAuditing;
	}
	public void setIsAuditing(int isAuditing) {
		this.isAuditing = isAuditing;
	}
	public int getIsLocalConfirm() {
		return isLocalConfirm;
	}
	public void setIsLocalConfirm(int isLocalConfirm) {
		this.isLocalConfirm = isLocalConfirm;
	}
	public Timestamp getEnterForStartTime() {
		return enterForStartTime;
	}
	public void setEnterForStartTime(Timestamp enterForStartTime) {
		this.enterForStartTime = enterForStartTime;
	}
	public Timestamp getEnterForEndTime() {
		return enterForEndTime;
	}
	public void setEnterForEndTime(Timestamp enterForEndTime) {
		this.enterForEndTime = enterForEndTime;
	}
	public Timestamp getResultStartTime() {
		return resultStartTime;
	}
	public void setResultStartTime(Timestamp resultStartTime) {
		this.resultStartTime = resultStartTime;
	}
	public Timestamp getResultEndTime() {
		return resultEndTime;
	}
	public void setResultEndTime(Timestamp resultEndTime) {
		this.resultEndTime = resultEndTime;
	}
	public int getEveryoneNum() {
		return everyoneNum;
	}
	public void setEveryoneNum(int everyoneNum) {
		this.everyoneNum = everyoneNum;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
