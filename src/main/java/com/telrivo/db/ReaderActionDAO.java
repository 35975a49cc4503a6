/*
 * Declares the storage contract for reader entry records and for a separate proxy history keyed by
 * a reader and proxy pair. Single records are addressed by an int id, fetched as ReaderActionBean
 * or ActionProxyHistoryBean, and changed through narrow update methods that each take a few
 * fields. Counting and listing methods take a filter as one String. Paged variants take a start
 * offset and row count, and count methods are named to match each listing variant. Every method
 * declares DatabaseException; deletes, updates and single-bean fetches also declare
 * ObjectNotFoundException.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Vector;

public interface ReaderActionDAO{
	/**
	 * Takes thirty positional arguments in which ints, Strings and Timestamps sit next to each
	 * other, so swapping for example gradeScores and attendanceScore still compiles; match each
	 * argument to its name with care.
	 */
	public void create(int specialId , String rdid , String rdname , String libcode , Timestamp enterForTime , int gradeScores 
			,int attendanceScore , Timestamp registerTime , int attendanceState , int state ,
			String libraryUser , String valuation,int specialState , int gradeSortNumber ,String registerUser,
			int totalScore ,String rdunit ,String rdbirthday,String attachDesc,int actionScore,int timeSegmentId,int dateId,
			String actionTime,String rdcertify,String rdemail,String mobile,String parents,String definedField1,
			Timestamp signOutTime,Timestamp actionStartTime)  throws CreateException,DatabaseException;
	
	/**
	 * Proxy history rows are addressed by the rdid and proxyRdid pair here and in the delete,
	 * update and get methods below, or by int id in the ById variants.
	 */
	public void createProxyHistory( String rdid , String proxyRdid ,String proxyRdname ,String proxyIdentity)  throws CreateException,DatabaseException;
	
	public void deleteById(int id) throws ObjectNotFoundException,DatabaseException;
	
	public void deleteProxyHistory( String rdid , String proxyRdid) throws ObjectNotFoundException,DatabaseException;
	
	public void deleteProxyHistoryById( int id ) throws ObjectNotFoundException,DatabaseException;
	
	public boolean isExistById(int id) throws DatabaseException;
	
	/**
	 * The overload below takes dateId as a third key value alongside rdid and specialId.
	 */
	public boolean isExistByUnique(String rdid, int specialId) throws DatabaseException;
	public boolean isExistByUnique(String rdid, int specialId, int dateId) throws DatabaseException;
	
	public void updateDateId(int id, int dateId) throws ObjectNotFoundException,DatabaseException;
	public void updateState(int id, int state) throws ObjectNotFoundException,DatabaseException;
	public void updateGoldRollsIds(int id, String goldRollsIds) throws ObjectNotFoundException,DatabaseException;
	public void updateIsDraw(int id, int isDraw) throws ObjectNotFoundException,DatabaseException;
	public void updateIsExtra(int id, int isExtra) throws ObjectNotFoundException,DatabaseException;
	/**
	 * Sets the state together with the refuseContent text in one call.
	 */
	public void updateRefuseContent(int id, int state,String refuseContent) throws ObjectNotFoundException,DatabaseException;
	public void updateAttendanceState(int id, int attendanceState , int attendanceScore, int state, Timestamp registerTime) 
	throws ObjectNotFoundException,DatabaseException;
	
	/**
	 * This and updateChangeSignOut have identical parameters, so the signatures alone do not tell
	 * which to call.
	 */
	public void updateSignOut(int id ,double actionTimingHours,int actionTimingScore,Timestamp signOutTime,int isSignOut ) throws ObjectNotFoundException,DatabaseException;
	public void updateChangeSignOut(int id ,double actionTimingHours,int actionTimingScore,Timestamp signOutTime,int isSignOut ) throws ObjectNotFoundException,DatabaseException;

	/**
	 * ReaderActionBean has no field for the actionStartTime this writes, so it cannot be read back
	 * through getBean.
	 */
	public void updateActStartTime(int id ,Timestamp actionStartTime) throws ObjectNotFoundException,DatabaseException;
	public void updateActTime(int id ,Timestamp actionStartTime ,Timestamp signOutTime ) throws ObjectNotFoundException,DatabaseException;
	public void updateGradeScore(int id ,int gradeScores , String valuation) throws ObjectNotFoundException,DatabaseException;
	/**
	 * ReaderActionBean has no groupNum or rdSign field either.
	 */
	public void updateGroupNum(int id , int groupNum ,int rdSign) throws ObjectNotFoundException,DatabaseException;
	public void updateProxyHistory(String rdid, String proxyRdid , String proxyRdname , String proxyIdentity) throws ObjectNotFoundException,DatabaseException;
	
	public ReaderActionBean getBean(int id) throws ObjectNotFoundException,DatabaseException;
	/**
	 * The limit String's syntax and the handling of an empty value are left to the implementation.
	 */
	public ReaderActionBean getReaderActionBeanByLimit(String limit) throws ObjectNotFoundException,DatabaseException;
	public ReaderActionBean getBeanBySpecialId(int id , String rdid) throws ObjectNotFoundException,DatabaseException;
	public ActionProxyHistoryBean getActionProxyHistoryBean( String rdid , String proxyRdid) throws ObjectNotFoundException,DatabaseException;
	public ActionProxyHistoryBean getActionProxyHistoryBeanById(int id) throws ObjectNotFoundException,DatabaseException;
	
	/**
	 * Returns an int id and declares no ObjectNotFoundException, so a missing match is not
	 * reported by that exception.
	 */
	public int getReaderActionIdByDateId(int dateId , String rdid,int state) throws DatabaseException;
	
	/**
	 * Each count method has a listing method of matching name below, such as
	 * getNumberOfBeansByDistinctLimit and getBeansByDistinctLimit.
	 */
	public int getNumberOfReaderActionBeansByLimit(String limit) throws DatabaseException;
	public int getNumberOfReaderActionBeansByDistinctLimit(String limit) throws DatabaseException;
	public int getNumberOfByActionDateArrangeLimit(String limit) throws DatabaseException;
	public int getNumberOfByActionDateArrangeDistinctLimit(String limit) throws DatabaseException;
	public int getNumberOfBeansByLimit(String limit) throws DatabaseException;
	public int getNumberOfBeansByDistinctLimit(String limit) throws DatabaseException;
	/**
	 * Returns a double, the same type as ReaderActionBean's actionTimingHours.
	 */
	public double  getActionTimingHoursByLimit(String limit) throws DatabaseException;
	public int getEnterForNumberByDateId(int dateId , int specialId) throws DatabaseException;
	public int getCarryEnterForNumberByDateId(int dateId, int specialId )throws DatabaseException;
	//专题讲座 已到人数统计
	public int getEnterForNumberByDateIdArrival(int dateId , int specialId) throws DatabaseException;
	public int getMaxEnterForNumberBySpecialId(int specialId) throws DatabaseException;
	public int getEnterForNumberBySpecialIdAllEnterFor(int specialId ) throws DatabaseException;
	public int getEnterForNumberBySpecialIdGroup(int specialId)throws DatabaseException;
	public int getSignNumberBySpecialIdGroup(int specialId)throws DatabaseException;
	
	/**
	 * The numbered variants share their originals' parameters, so only the name chooses between
	 * them.
	 */
	public int getEnterForNumberBySpecialIdAllEnterFor2(int specialId ) throws DatabaseException;
	/**
	 * Returns a raw Vector whose element type the signature does not state.
	 */
	public Vector getCarryRdidsBySpecialIdAllEnterFor(int specialId ) throws DatabaseException;
	public Vector getCarryRdidsBySpecialIdAllEnterFor2(int specialId ) throws DatabaseException;
	public Vector getCarryRdidsBySpecialIdAllEnterFor3(int specialId ) throws DatabaseException;
	public int getRdidCarryNumBySpecialIdAllEnterFor(int specialId ,String rdid) throws DatabaseException;
	public int getRdidCarryNumBySpecialIdAllEnterFor2(int specialId ,String rdid) throws DatabaseException;
	public int getEnterForNumberBySpecialId(int specialId ) throws DatabaseException;
	
	public int getEnterForNumberBySpecialId2(int specialId ) throws DatabaseException;
	public int getCarryNumberBySpecialId(int specialId)throws DatabaseException;
	public int getCarryNumberBySpecialId2(int specialId)throws DatabaseException;
	
	//专题讲座 已到人数统计
	public int getEnterForNumberBySpecialIdArrival(int specialId ) throws DatabaseException;
	
	/**
	 * Paged fetchers take start and count and declare IOException, which the unpaged forms below
	 * do not; getBeansByJoinDateLimit is paged but omits it.
	 */
	public Collection getBeansByLimit( int start , int count , String limit ,String orderBy) throws DatabaseException,IOException;
	public Collection getBeansByDistinctLimit(int start,int count,String limit,String orderBy)throws DatabaseException,IOException;
	//专题讲座系统  点名分页查询signOutTime修改付值
	public Collection getBeansByActionDateArrangeLimit(int start,int count,String limit,String orderBy)throws DatabaseException,IOException;
	public Collection getBeansByActionDateArrangeDistinctLimit(int start,int count,String limit,String orderBy)throws DatabaseException,IOException;
	//专题讲座系统  点名signOutTime修改付值;
	public Collection getBeansByActionDateArrange(String limit,String orderBy)throws DatabaseException;
	public Collection getBeansByActionDateArrangeDistinct(String limit,String orderBy)throws DatabaseException;
	public Collection getReaderStatBeansByLimit(String limit)throws DatabaseException;

	public Collection getBeansByLimit( String limit ,String orderBy) throws DatabaseException;
	public Collection getBeansByDistinctLimit(String limit,String orderBy)throws DatabaseException;
	public Collection getActionProxyHistoryBeans(String rdid)throws DatabaseException;
	public Collection getBeansByJoinDateLimit( int start,int count,String limit,String orderBy) throws DatabaseException;
	public int getNumberOfBeansByJoinDateLimit(String limit) throws DatabaseException;
	
	
}
