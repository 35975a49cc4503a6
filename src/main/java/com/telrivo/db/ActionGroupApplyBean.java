/*
 * Carries one group registration for a special: the applying unit and its contacts, head counts,
 * the chosen projects and its audit outcome, plus rdname, specialPic and isShow. Each field is
 * filled through a setter and read back unchanged, with no checks or derived values.
 * ActionGroupProjectDAO.createActionGroupApply takes every field except id, rdname, specialPic and
 * isShow.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * 集体报名表
 */
public class ActionGroupApplyBean {
	/**
	 * Not passed to createActionGroupApply; updateActionGroupApply, updateGroupApplyAuditing,
	 * deleteGroupApply and getActionGroupApplyBean address the row by it.
	 */
	private int id;						//ID
	private String libcode; 			//学校标识
	private String rdid;				//读者证号
	private int specialId;				//专场ID
	private int dateId;					//日期ID
	private String title;				//场次主题
	private String unit;				//单位名称
	private String address;				//单位地址
	private String phone;				//联系电话
	private int ageType;				//报名年龄段
	private int groupNum;				//集体组数
	private int isParent;				//家长是否参加
	private int parentNum;				//家长人数
	/**
	 * Stored as given, not computed from groupNum and parentNum, so any rule linking these counts
	 * belongs to the caller.
	 */
	private int groupTotalNum;			//报名总人数
	private String leaderName;			//负责人姓名
	private String leaderMobile;		//负责人手机号码
	private String otherContent;		//其它要求
	/**
	 * A single String; how several project IDs are joined in it is not fixed by this class.
	 */
	private String projectIds;			//报名项目
	/**
	 * ActionGroupProjectDAO.getActionGroupApplyBeanByReaderActionId finds an application by this
	 * value.
	 */
	private int readerActionId;			//读者活动记录ID
	/**
	 * setState accepts any int, so callers keep it within the codes 0 to 3.
	 */
	private int state;					//状态：0-待审核 1-审核通过 2-审核不通过 3-已删除
	private Timestamp createTime;		//添加时间
	/**
	 * auditingUser, auditingContent and auditingTime read null until set, as String and Timestamp
	 * fields do by default.
	 */
	private String auditingUser; 		//审核人
	private String auditingContent;		//审核内容
	private Timestamp auditingTime;		//审核时间

	/**
	 * rdname, specialPic and isShow are not arguments of createActionGroupApply; isShow is taken
	 * by updateGroupApplyAuditing.
	 */
	private String rdname;				//姓名
	private String specialPic;			//专场图片
	private int isShow;					//是否显示专场

	public int getIsShow() {
		return isShow;
	}
	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public String getSpecialPic() {
		return specialPic;
	}
	public void setSpecialPic(String specialPic) {
		this.specialPic = specialPic;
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
	public String getRdid() {
		return rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public int getSpecialId() {
		return specialId;
	}
	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}
	public int getDateId() {
		return dateId;
	}
	public void setDateId(int dateId) {
		this.dateId = dateId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getAgeType() {
		return ageType;
	}
	public void setAgeType(int ageType) {
		this.ageType = ageType;
	}
	public int getGroupNum() {
		return groupNum;
	}
	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}
	public int getIsParent() {
		return isParent;
	}
	public void setIsParent(int isParent) {
		this.isParent = isParent;
	}
	public int getParentNum() {
		return parentNum;
	}
	public void setParentNum(int parentNum) {
		this.parentNum = parentNum;
	}
	public int getGroupTotalNum() {
		return groupTotalNum;
	}
	public void setGroupTotalNum(int groupTotalNum) {
		this.groupTotalNum = groupTotalNum;
	}
	public String getLeaderName() {
		return leaderName;
	}
	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}
	public String getLeaderMobile() {
		return leaderMobile;
	}
	public void setLeaderMobile(String leaderMobile) {
		this.leaderMobile = leaderMobile;
	}
	public String getOtherContent() {
		return otherContent;
	}
	public void setOtherContent(String otherContent) {
		this.otherContent = otherContent;
	}
	public String getProjectIds() {
		return projectIds;
	}
	public void setProjectIds(String projectIds) {
		this.projectIds = projectIds;
	}
	public int getReaderActionId() {
		return readerActionId;
	}
	public void setReaderActionId(int readerActionId) {
		this.readerActionId = readerActionId;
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
	public String getAuditingUser() {
		return auditingUser;
	}
	public void setAuditingUser(String auditingUser) {
		this.auditingUser = auditingUser;
	}
	public String getAuditingContent() {
		return auditingContent;
	}
	public void setAuditingContent(String auditingContent) {
		this.auditingContent = auditingContent;
	}
	public Timestamp getAuditingTime() {
		return auditingTime;
	}
	public void setAuditingTime(Timestamp auditingTime) {
		this.auditingTime = auditingTime;
	}
}
