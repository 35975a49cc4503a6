/*
 * Groups operations on several related kinds of record behind one interface: integral ranks with a
 * score and level title, activity specials with parent and child categories, reader actions tied
 * to a special and a reader id, integral logs, and reader sorts. Creates and updates take loose
 * arguments rather than beans. The find methods return void, so they only signal, through
 * ObjectNotFoundException, whether a match exists. Counts take a sql string and return an int. The
 * paged lists take start, offset, order field, order type and a limit text, so a count and a page
 * can be asked for with the same filter.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;

public interface IntegralDAO {
    public static final String TABLE_NAME = "";
    /**
     * Returns nothing: the call completing means the pair of special id and reader id was found,
     * and ObjectNotFoundException means it was not.
     */
    public void findByAlternateKeySpecialRdid(int specialId,String rdid) throws ObjectNotFoundException, DatabaseException;
    public void findIntegralRankByScore(int score) throws ObjectNotFoundException, DatabaseException;
    public void findIntegralRankByTitle(String levelTitle) throws ObjectNotFoundException, DatabaseException;
    /**
     * Takes a single score, while updateIntegralRank takes both a highest and a lowest score, so
     * the two methods do not mirror each other's arguments.
     */
    public void createIntegralRank(int score,int id,String levelTitle) throws CreateException, DuplicateKeyException, DatabaseException;
    /**
     * startTime and endTime are Strings while createTime is a Timestamp, so the window bounds
     * reach the implementation as text in whatever form the caller builds.
     */
    public void create(int childCategoryId,String startTime,String endTime,String title,Timestamp createTime,
        int state, int parentCategoryId) throws CreateException, DatabaseException;
    /**
     * Sixteen positional arguments, among them three adjacent score ints and two other pairs of
     * adjacent ints; swapping two of the same type still compiles, so keep the declared order
     * exactly.
     */
    public void createReaderAction(int registerNum,String libcode,String rdid,String rdname,Timestamp signUpTime,
        int specialid,int leavescore,Timestamp signOutTime,int signUpState,int parentCategoryId,String signUpSite,String signOutSite,
        int signUpScore, int signInScore, int signOutScore, String remark)
        throws CreateException,DatabaseException;
    public void updateIntegralRank(int highestScore, int lowestScore, int id, String levelTitle) throws ObjectNotFoundException,DuplicateKeyException,DatabaseException;
    /**
     * Takes leaveNum but neither category id, so the categories given to create cannot be changed
     * through this method.
     */
    public void update(int id, String startTime, String endTime, String title, int state, int leaveNum) throws ObjectNotFoundException, DatabaseException;
    public void deleteIntegralRank(int id) throws ObjectNotFoundException,DatabaseException;
    public void deleteByPrimaryKey(int id) throws DatabaseException, ObjectNotFoundException;
    /**
     * Needs both the action id and the reader id to name the record to remove.
     */
    public void deleteReaderAction(int id,String rdid) throws DatabaseException, ObjectNotFoundException;
    public int getNumberOfBeansLimit(String sql) throws DatabaseException;
    public int getNumberOfSpecialBeansByLibcode(String sql) throws DatabaseException;
    public int getNumberOfReaderActionBeansByRdid(String sql) throws DatabaseException;
    public int getNumberOfIntegralLogBeansByLimit(String sql) throws DatabaseException;
    public IntegralActSpecialBean getIntegralActSpecialBean(int id) throws ObjectNotFoundException,DatabaseException,IOException;
    public ReaderActionBean getReaderActionBean(int id) throws ObjectNotFoundException,DatabaseException;
    public ActionIntegralRankBean getActionIntegralRankBean(int id) throws ObjectNotFoundException,DatabaseException;

    /**
     * Both reader-action updates put the new value first and the id second.
     */
    public void updateReaderActionAttendanceState(int state,int id) throws DatabaseException, ObjectNotFoundException;
    public void updateReaderActionLeaveScore(int leaveScore,int id) throws DatabaseException, ObjectNotFoundException;
    /**
     * These three step a counter on a special by id alone, passing no amount, like the enter-for
     * counters in IntegralActSpecialDAO.
     */
    public void decreaseActSpecialEnterForNum(int id)  throws DatabaseException, ObjectNotFoundException;
    public void increaseActSpecialLeaveNum(int id) throws DatabaseException, ObjectNotFoundException;
    public void increaseActSpecialEnterForNum(int id) throws DatabaseException, ObjectNotFoundException;


    public Collection getIntegralParentActCategoryBeans()
            throws DatabaseException;
    /**
     * Only getRdsortBeans takes a sql filter; the parent and child category listings around it
     * take no argument.
     */
    public Collection getRdsortBeans(String sql) throws DatabaseException;
    public Collection getIntegralChildActCategoryBeans()
            throws DatabaseException;
    public Collection getIntegralActSpecialBeansByCategory(int id) throws DatabaseException, IOException;
    public Collection getIntegralActSpecialBeansByLimit( int start, int offset,
               String orderField, String orderType, String limitText)
            throws DatabaseException,IOException;
    public Collection getReaderActionBeansByRdid( int start, int offset,
               String orderField, String orderType, String limitText)
            throws DatabaseException;
    /**
     * Not paged: every reader action for the given special id comes back in one collection.
     */
    public Collection getReaderActionBeansBySpecialId(int id) throws DatabaseException;
    public Collection getIntegralLogBeansByLimit( int start, int offset,
               String orderField, String orderType, String limitText)
            throws DatabaseException;

   public Collection getActionIntegralRankBeans() throws DatabaseException;

}
