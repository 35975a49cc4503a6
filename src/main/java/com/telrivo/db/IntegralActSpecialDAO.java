/*
 * Declares the storage operations for IntegralActSpecialBean records. Records are looked up by int
 * id, by an image file name, or by a creator plus a time mark. The interface also covers paged and
 * unpaged listings filtered by a limitText string, counts, and single-column updates addressed by
 * id. The count methods take the same kind of limitText as the list methods, so a caller can size
 * a page and fetch it with one filter. Lookups and updates that can miss declare
 * ObjectNotFoundException, while counts and listings declare only DatabaseException, plus
 * IOException on some.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.io.IOException;
import java.util.Collection;

public interface IntegralActSpecialDAO {
    /**
     * Unlike getBean, getById declares no ObjectNotFoundException, so a caller cannot count on an
     * exception to learn that the id is absent. It also declares IOException, which getBean does
     * not.
     */
    public IntegralActSpecialBean getById(int id) throws DatabaseException , IOException;
    public IntegralActSpecialBean getBean(int id) throws ObjectNotFoundException,
            DatabaseException;
    public IntegralActSpecialBean getSpecialBean(String imageFilename) throws ObjectNotFoundException,
        DatabaseException;
    public Collection getByCategoryId(int specailId) throws DatabaseException, IOException;
    /**
     * create returns void, so a caller that needs a new record's id must look it up afterwards,
     * and this method maps a creator and a time mark to that int id.
     */
    public int getSpecialIdByMark(String createUser,String createTimeMark) throws DatabaseException;
    public int getNumberOfBeansByLimit(String limitText) throws DatabaseException;
    /**
     * start and offset page the result, orderField and orderType choose the sort, and limitText
     * filters; getSimpleByLimit below takes no orderType at all.
     */
    public Collection getBeansByLimit(int start, int offset,
       String orderField, String orderType, String limitText) throws DatabaseException , IOException;
    public Collection getSimpleByLimit(int start, int offset, String orderField,
          String limitText) throws DatabaseException , IOException;
    public int getNumberOfSpecialBeansByLimit(String limitText) throws DatabaseException;
    /**
     * Declares ObjectNotFoundException, so callers must handle a missing id; isExistById lets them
     * check first without catching it.
     */
    public void deleteById(int id) throws DatabaseException, ObjectNotFoundException;
    public void create(IntegralActSpecialBean integralActSpecialBean) throws
           CreateException, DatabaseException;
    public boolean isExistById(int id) throws DatabaseException;
    public void update(IntegralActSpecialBean integralActSpecialBean) throws DatabaseException, ObjectNotFoundException;
    /**
     * The new value comes before the id here and in updateChangeState, but after it in the two
     * sort-flag updates. All are int, so swapping them still compiles.
     */
    public void updateState(int state, int id) throws DatabaseException, ObjectNotFoundException;
    public void updateSortStateFlag(int id, int sortStateFlag) throws DatabaseException, ObjectNotFoundException;
    public void updateSortTimeFlag(int id, int sortTimeFlag) throws DatabaseException, ObjectNotFoundException;
    public void updateChangeState(int state, int id) throws DatabaseException, ObjectNotFoundException;
    /**
     * updateRegisterNum and updateEnterNum take only the id, so the caller passes no new value and
     * the amount is set by the implementation.
     */
    public void updateRegisterNum(int id) throws DatabaseException, ObjectNotFoundException;
    public void updateEnterNum(int id) throws DatabaseException, ObjectNotFoundException;
    public void cancelShowTop(int id) throws DatabaseException, ObjectNotFoundException;

    /**
     * Takes no start or offset, so the whole filtered result comes back as one collection rather
     * than a page.
     */
    public Collection getAllSimpleByLimit(String orderField,String limitText) throws DatabaseException;
    public Collection getSpecialBeansByLimit(String limitText)
        throws DatabaseException;

    public Collection getSpecialBeansByLimitBySort(String limitText,
            String orderField,String orderType)
        throws DatabaseException;

    /**
     * This pair takes only the id and no amount, whereas increaseMaxEnterForNum below is given the
     * amount to add.
     */
    public void decreaseEnterForNum(int id) throws DatabaseException, ObjectNotFoundException;
    public void increaseEnterForNum(int id) throws DatabaseException, ObjectNotFoundException;

    /**
     * Raises the activity's sign-up limit: the id is the first argument and the amount the second.
     */
    public void increaseMaxEnterForNum(int id,int maxEnterForNum) throws DatabaseException, ObjectNotFoundException;

   /**
    * Adds one to (or takes one from) the column named by field in the record id.
    */
   public void increaseFieldCount(int id,String field) throws DatabaseException, ObjectNotFoundException;

   /**
    * The field name is a plain String, so the compiler cannot check that it names a real column.
    */
   public void decreaseFieldCount(int id,String field) throws DatabaseException, ObjectNotFoundException;

   /**
    * Each of the three clear methods takes only specialId and empties one picture of that record.
    */
   public void clearPlaybillPic(int specialId) throws DatabaseException, ObjectNotFoundException;

   public void clearPlaybillMaxPic(int specialId) throws DatabaseException, ObjectNotFoundException;

   public void clearPrizePic(int specialId) throws DatabaseException, ObjectNotFoundException;

}
