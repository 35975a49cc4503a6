/*
 * Declares the storage operations for integral logs, system logs, visit logs, login logs and visit
 * statistics. Each of these kinds pairs a count method with a paged list method that takes start,
 * offset, order field, order type and a limit text, so a caller can size a page and fetch it with
 * one filter. Other methods return unpaged collections for a date or a category, a Vector from a
 * date limit, or an int of reader scores. Three counter methods change a named field by a value
 * the caller supplies.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Vector;

public interface IntegralLogDAO {
    public void create(String libCode, String rdid, String rdname, int readerFlag,
       String logType,  int actionId, int scores, String createUser,
       String createIp, String content, java.sql.Timestamp createTime) throws CreateException, DatabaseException;
    /**
     * Takes everything create takes, then adds syncId, syncRemark and currScore after createTime,
     * in that order.
     */
    public void createSync(String libCode, String rdid, String rdname, int readerFlag,
       String logType,  int actionId, int scores, String createUser,
       String createIp, String content, java.sql.Timestamp createTime,int syncId,
       String syncRemark,int currScore) throws CreateException, DatabaseException;
    /**
     * userId, mark1 and contentId are three adjacent Strings, so the compiler cannot catch them
     * being passed in the wrong order.
     */
    public void createSystemLog(String content,int actionType,String userId,String mark1,String contentId,java.sql.Timestamp createTime)
        throws CreateException, DatabaseException;
    public void createVisitLog(String rdid,String flag,java.sql.Timestamp visitTime) 
        throws CreateException, DatabaseException;
	/**
	 * Twenty positional arguments: seventeen int counts, one String and two Timestamps. Any two
	 * ints can be swapped without a compile error, so pass them exactly in the declared order.
	 */
	public void createVisitStat(int allTotalCount,int newTotalCount,int editTotalCount,int dvdTotalCount,int eduTotalCount
	    ,int historyCount,int readerTotalCount,int readerRangeCount,int onlineCount,int maxOnlineCount,java.sql.Timestamp maxOnlineOccurTime,
	    String libCode,int newWeekCount,int newMonthCount,int editWeekCount,int editMonthCount,
	    int singleColumnCount,java.sql.Timestamp originalTime,int visitLength,int generateType) 
	    throws CreateException, DatabaseException;
	/**
	 * logonTime arrives as a String, while createTime is a Timestamp.
	 */
	public void createLoginLog(String rdid,String rdopac,String logonTime,java.sql.Timestamp createTime) 
	    throws CreateException, DatabaseException;

    public IntegralLogBean getBean(int id) throws ObjectNotFoundException,
            DatabaseException;
    public IntegralLogBean getBeanByRemark(String remark,String logType)  throws ObjectNotFoundException,
    DatabaseException;

    public ActionVisitStatBean getActionVisitStatBean(int id)  throws ObjectNotFoundException,
    DatabaseException;
    /**
     * originalTime is a String here, but createVisitStat stores it as a Timestamp, so the caller
     * must turn the date into text for this lookup.
     */
    public ActionVisitStatBean getActionVisitStatBeanByDate(String libCode,String originalTime)  throws ObjectNotFoundException,
    DatabaseException;
    public void delete(int id) throws ObjectNotFoundException,
    DatabaseException;

    /**
     * The new state comes before the id, and a templateId String follows them.
     */
    public void changeSyncState(int syncState,int id,String templateId) throws ObjectNotFoundException, DatabaseException;

    public int getReaderScoresByLimit(String limitText) throws      DatabaseException;

    public int getNumberOfBeansByLimit(String limitText) throws      DatabaseException;
    public int getNumberOfSystemLogBeansByLimit(String limitText) throws      DatabaseException;
    public int getNumberOfVisitLogBeansByLimit(String limitText) throws      DatabaseException;
    public int getNumberOfVisitStatBeansByLimit(String limitText) throws      DatabaseException;
	public int getNumberOfLoginLogBeansByLimit(String limitText) throws      DatabaseException;
	
    public Collection getBeansByLimit(int start, int offset,
          String orderField, String orderType, String limitText)
        throws DatabaseException;

    public Collection getSystemLogBeansByLimit(int start, int offset,
          String orderField, String orderType, String limitText)
        throws DatabaseException;

    /**
     * Neither paged nor sorted; it takes a limit text plus start and end dates, both given as
     * Strings.
     */
    public Collection getIntegralLogBeansByLimit(String limitText,
       String sdate,String edate) throws DatabaseException;

    /**
     * Returns a Vector, unlike the other listings here, which return Collection.
     */
    public Vector getRdidsByLimit(String dateLimit) throws       DatabaseException;

    public Collection getLoginLogBeansByLimit(int start, int offset,
          String orderField, String orderType, String limitText)
        throws DatabaseException;
    public Collection getVisitLogBeansByLimit(int start, int offset,
          String orderField, String orderType, String limitText)
        throws DatabaseException;
	public Collection getVisitStatBeansByLimit(int start, int offset,
	    String orderField, String orderType, String limitText)
	    throws DatabaseException;
	    
    /**
     * This overload takes only a date limit and returns everything that matches, unlike the paged
     * method of the same name above.
     */
    public Collection getVisitStatBeansByLimit(String statDateLimit) throws DatabaseException;
	public Collection getVisitStatBeansByCategoryLimit(String FieldName,String LimitText) throws DatabaseException;

    public Collection getCategoryStatBeansByLimit(String fieldName) throws DatabaseException;
	public Collection getCategoryStatBeansByTotalScoreLimit(String statDateLimit) throws DatabaseException;
        
  public Collection getVisitLogBeansByDate(String visitTime) throws DatabaseException;

  /**
   * Takes no id, while increaseFieldCountCache adds one after the field name; both put the amount
   * first and name the field as a String.
   */
  public void increaseFieldCount(int value,String field)
      throws ObjectNotFoundException, DatabaseException;

  public void increaseFieldCountCache(int value, String field, int id) throws
      DatabaseException, ObjectNotFoundException;

  /**
   * Besides the amount and field, the caller supplies a new maximum together with the Timestamp at
   * which it occurred.
   */
  public void updateFieldCountMaxOnline(int value, String field,
                                          int maxOnLine,
                                          Timestamp maxOnLineTime) throws
      DatabaseException, ObjectNotFoundException;

}
