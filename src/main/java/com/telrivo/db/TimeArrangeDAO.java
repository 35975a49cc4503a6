/*
 * Declares lookup, paging, counting and write operations over TimeArrangeBean records addressed by
 * an int id. The filtered queries pass their SQL-side values as a List of params next to an
 * orderBy or condition string. getNumberOfTimeSegmentBeansByLimit takes the same condition and
 * params pair as the unpaged getBeansByLimit overload.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;
import java.util.List;

public interface TimeArrangeDAO {

    public TimeArrangeBean getById(int id) throws ObjectNotFoundException,DatabaseException;
    public Collection getBeansBySpecialId(int specialId) throws DatabaseException;
    /**
     * This paged overload takes an orderBy string instead of a condition, with
     * pageRequestedUnLimited and numberItem selecting the page.
     */
    public Collection getBeansByLimit(int pageRequestedUnLimited, int numberItem,
                                                     String libcode,String orderBy ,List params) throws DatabaseException;
    public Collection getBeansByLimit(String libcode,String condition,List params) throws DatabaseException;
    public int getNumberOfTimeSegmentBeansByLimit(String condition,List params) throws DatabaseException;
    public void deleteById(int id) throws ObjectNotFoundException,DatabaseException;
    public void update(TimeArrangeBean timeArrangeBean) throws ObjectNotFoundException,DatabaseException;
    public  void create(TimeArrangeBean timeArrangeBean) throws CreateException, DatabaseException;
    /**
     * Reports presence as a boolean, whereas getById and deleteById declare
     * ObjectNotFoundException for a missing id.
     */
    public boolean isExistById(int id) throws DatabaseException;

}
