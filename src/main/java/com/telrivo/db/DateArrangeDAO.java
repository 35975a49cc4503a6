/*
 * Declares the storage operations for DateArrangeBean records. It covers lookup of one record by
 * id or by a limit string, create and update calls that receive the bean's values as separate
 * parameters, deletion by id or by specialId, an increment of a stored count, and paged or counted
 * listings. A missing row is reported as ObjectNotFoundException and a storage failure as
 * DatabaseException, with CreateException added for create.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public interface DateArrangeDAO {

    /**
     * 根据id查找对应的日历场次安排
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    public DateArrangeBean getBean(int id)
            throws ObjectNotFoundException, DatabaseException;

    /**
     * Same parameter order as update without the leading id, so the caller does not supply the new
     * record's id.
     */
    public void create(String libcode, int specialId, int departId,
                       Timestamp actionDate,
                       String startTime, String endTime, String signStartTime, String signEndTime,
                       int enterForLimitNum, int enterForNum,
                       int isHiddenTime, String ztId,
                       int enterForStartDateNum, String enterForStartDateTime, int enterForEndDateNum, String enterForEndDateTime,
                       String cancelEndDateTime) throws CreateException, DatabaseException;

    public void update(int id, String libcode, int specialId, int departId,
                       Timestamp actionDate,
                       String startTime, String endTime, String signStartTime, String signEndTime,
                       int enterForLimitNum, int enterForNum,
                       int isHiddenTime, String ztId,
                       int enterForStartDateNum, String enterForStartDateTime, int enterForEndDateNum, String enterForEndDateTime,
                       String cancelEndDateTime) throws DatabaseException;

    public void delete(int id) throws DatabaseException;

    public void deleteBySpecialId(int specialId) throws DatabaseException;

    /**
     * Declares ObjectNotFoundException, so an id with no record can be reported as that exception.
     */
    public void increaseEnterForNum(int id, int num) throws ObjectNotFoundException, DatabaseException;

    public Collection getBeansByLimit(String startDate, String endDate) throws DatabaseException;

    /**
     * Adds the paging arguments start and len, and a libcode, to the date range that
     * getBeansByLimit takes.
     */
    public Collection getBeansLimit(int start, int len, String startDate, String endDate, String libcode) throws DatabaseException;

    public int getNumberOfBeansByLimit(String wlimit) throws DatabaseException;

    /**
     * 根据limit查找对应的DateArrangeBean
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    public DateArrangeBean getBeanByLimit(String limit)
            throws ObjectNotFoundException, DatabaseException;


    public int getTotalEnterForLimitNumber(int specialId) throws DatabaseException;


}
