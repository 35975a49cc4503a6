/*
 * Declares data access for group booking projects and two kinds of sign-up tied to them:
 * per-reader user special records and group applications. Each kind is created from separate
 * column values and then addressed by int id for update, audit, delete and single-row reads.
 * Listings follow one pattern, a count per libcode and a paged getter taking offset, rowCount,
 * libcode, a search string and a sort or suffix string. Each method signals failure through the
 * exceptions it declares.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public interface ActionGroupProjectDAO {
	/**
	 * Returns void, so the caller learns the result only from a normal return versus
	 * ObjectNotFoundException for this libcode and name.
	 */
	void findProjectNameByPrimaryKey(String libcode, String name) throws ObjectNotFoundException,DatabaseException;

	/**
	 * Takes every ActionGroupProjectBean field except id, in an order that differs from the bean's
	 * field order, so arguments must be matched by name.
	 */
	void createProject(String libcode, String name, int isInterview, int isAuditing, int isLocalConfirm, Timestamp enterForStartTime, Timestamp enterForEndTime, Timestamp resultStartTime, Timestamp resultEndTime, int everyoneNum, int state, Timestamp createTime, String projectInfo, String projectPic, String constitution, String brochure, int departmentId, int onTimeScore, int laterScore, int leaveScore, int nonArrivalScore, int hasReasonScore, int noReasonScore, int leaveEarlyScore, int enterForMinScore, int isDrawByScore, int leaveLimitNum) throws CreateException,DatabaseException;
	
	/**
	 * Omits libcode and createTime, so neither can be changed through this call.
	 */
	void updateProject(int id, String name, int isInterview, int isAuditing, int isLocalConfirm, Timestamp enterForStartTime, Timestamp enterForEndTime, Timestamp resultStartTime, Timestamp resultEndTime, int everyoneNum, int state, String projectInfo, String projectPic, String constitution, String brochure, int departmentId, int onTimeScore, int laterScore, int leaveScore, int nonArrivalScore, int hasReasonScore, int noReasonScore, int leaveEarlyScore, int enterForMinScore, int isDrawByScore, int leaveLimitNum) throws ObjectNotFoundException,DatabaseException;

	/**
	 * Carries createTime, createTime2 and addTime as separate timestamps and ends with occupation
	 * and submissionSituation; with this many positional ints and Strings a swapped argument still
	 * compiles, so match each by name.
	 */
	void createUserSpecial(String libcode, int projectId, String rdid, String rdname, String mobile, int ageType, double bookScore, String address, String workplace, Timestamp leaveTime, Timestamp createTime, int state, int isPublicity, int cancelTimes, Timestamp addTime, int offClassTimes, int leaveTimes, int isDismissed, int isParent, String parentName, String parentMobile, int isInterview, String leaderName, String leaderMobile, String firstProjectIds, String secondProjectIds, String brochure, int dateId, int parForId, int isParSign, int isDel, String createUser, Timestamp createTime2, Timestamp reducedTime, int rank, int isRank, Timestamp signTime, Timestamp signOutTime, int criterion, String occupation,String submissionSituation) throws CreateException,DatabaseException;
	
	void createActionGroupApply(String libcode, String rdid, int specialId, int dateId, String title, String unit, String address, String phone, int ageType, int groupNum, int isParent, int parentNum, int groupTotalNum, String leaderName, String leaderMobile, String otherContent, String projectIds, int readerActionId, int state, Timestamp createTime, String auditingUser, String auditingContent, Timestamp auditingTime)throws CreateException,DatabaseException;
	
	/**
	 * Compared with createUserSpecial this drops libcode, addTime and occupation, so those cannot
	 * be changed through this call.
	 */
	void updateUserSpecial(int id, int projectId, String rdid, String rdname, String mobile, int ageType, double bookScore, String address, String workplace, Timestamp leaveTime, Timestamp createTime, int state, int isPublicity, int cancelTimes, int offClassTimes, int leaveTimes, int isDismissed, int isParent, String parentName, String parentMobile, int isInterview, String leaderName, String leaderMobile, String firstProjectIds, String secondProjectIds, String brochure, int dateId, int parForId, int isParSign, int isDel, String createUser, Timestamp createTime2, Timestamp reducedTime, int rank, int isRank, Timestamp signTime, Timestamp signOutTime, int criterion,String submissionSituation) throws ObjectNotFoundException, DatabaseException;
	
	/**
	 * Leaves out libcode, rdid, dateId, readerActionId, createTime, state and the audit fields;
	 * state, auditingUser and auditingContent are taken by updateGroupApplyAuditing instead.
	 */
	void updateActionGroupApply(int id, int specialId, String title, String unit, String address, String phone, int ageType, int groupNum, int isParent, int parentNum, int groupTotalNum, String leaderName, String leaderMobile, String otherContent, String projectIds) throws ObjectNotFoundException,DatabaseException;

	/**
	 * Touches only isRank and firstProjectIds of a user special.
	 */
	void updateUserSpecialAuditing(int id, int isRank, String firstProjectIds) throws ObjectNotFoundException,DatabaseException;

	/**
	 * Takes no audit time, so auditingTime is not supplied by the caller; otherContent can be
	 * rewritten here as well as in updateActionGroupApply.
	 */
	void updateGroupApplyAuditing(int id, int state, String auditingUser, String auditingContent, String otherContent, int isShow) throws ObjectNotFoundException,DatabaseException;

	/**
	 * Takes only the id, so no other project field is passed for this change.
	 */
	void removeProjectPic(int id) throws ObjectNotFoundException,DatabaseException;

	ActionGroupProjectBean getActionGroupProjectBean(int id) throws ObjectNotFoundException,DatabaseException;

	ActionGroupProjectBean getActionGroupProjectBeanByName(String libcode, String name) throws ObjectNotFoundException,DatabaseException;

	ActionUserSpecialBean getActionUserSpecialBean(int id) throws ObjectNotFoundException,DatabaseException;

	ActionGroupApplyBean getActionGroupApplyBean(int id) throws ObjectNotFoundException,DatabaseException;

	/**
	 * Finds the group application through readerActionId, the link stored in ActionGroupApplyBean.
	 */
	ActionGroupApplyBean getActionGroupApplyBeanByReaderActionId(int readerActionId) throws ObjectNotFoundException,DatabaseException;

	void deleteProject(int id) throws ObjectNotFoundException,DatabaseException;

	void deleteUserSpecial(int id) throws ObjectNotFoundException,DatabaseException;

	void deleteGroupApply(int id) throws ObjectNotFoundException,DatabaseException;

	int getNumberOfGroupProjectBeansLimit(String libcode) throws DatabaseException;

	int getNumberOfUserSpecialBeansLimit(String libcode) throws DatabaseException;

	int getNumberOfActionGroupApplyBeansLimit(String libcode) throws DatabaseException;

	Collection getActionGroupProjectBeans(String libcode) throws DatabaseException;

	/**
	 * The one-argument form takes no state, so its filter is set by the implementation; the
	 * overload below adds an explicit state argument.
	 */
	Collection getActionGroupProjectBeansEnable(String libcode) throws DatabaseException;

	Collection getActionGroupProjectBeansEnable(String libcode,int state) throws DatabaseException;
	Collection getActionGroupProjectBeansEnableByTime(String libcode) throws DatabaseException;

	Collection getActionGroupProjectBeansByLimit(String libcode) throws DatabaseException;

	/**
	 * offset and rowCount page the rows, e.g. offset 0 with rowCount 15 for the first fifteen; the
	 * raw Collection result must be cast element by element.
	 */
	Collection getActionGroupProjectBeansLimit(int offset, int rowCount, String libcode, String sqlSearch, String sort)throws DatabaseException;
	
	/**
	 * Takes a suffix String where the project listing takes sort; neither format is fixed by the
	 * signature.
	 */
	Collection getActionUserSpecialBeansLimit(int offset, int rowCount, String libcode, String sqlSearch, String suffix)throws DatabaseException;

	Collection getActionGroupApplyBeansLimit(int offset, int rowCount, String libcode, String sqlSearch, String suffix) throws DatabaseException;

}
