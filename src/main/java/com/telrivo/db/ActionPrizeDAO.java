/*
 * Declares storage operations for prize ranks and for prize reader records tied to a special id,
 * with no implementation shown here. Ranks can be created, updated, deleted, fetched by id and
 * listed by special id. Reader records can be created, deleted, looked up and listed, but there is
 * no update method for them.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public interface ActionPrizeDAO {
    
    void createRank(String libcode, int specialId, String title,
        String prizeContent, int prizeNum, int sortOrder, String remark,
        String createUser, Timestamp createDate)
        throws CreateException, DatabaseException;
    
    void createReader(String libcode, int specialId, String rdid,
        int prizeRankId, int drawState, int receiveState, String createUser,
        Timestamp createDate)
        throws CreateException, DatabaseException;
    
    void updateRank(int id, String title, String prizeContent, int prizeNum,
        int sortOrder, String remark)
        throws ObjectNotFoundException, DatabaseException;
    
    void deleteRank(int id)
        throws ObjectNotFoundException, DatabaseException;
    
    void deleteReader(int id)
        throws ObjectNotFoundException, DatabaseException;
    
    ActionPrizeRankBean getActionPrizeRankBean(int id)
        throws ObjectNotFoundException, DatabaseException;
    
    /**
     * A reader record is looked up by the specialId and rdid pair, while deleteReader takes a
     * single id.
     */
    ActionPrizeReaderBean getActionPrizeReaderBean(int specialId, String rdid)
        throws ObjectNotFoundException, DatabaseException;
    
    Collection getActionPrizeRankBeansBySpecialId(int specialId)
        throws DatabaseException;
    
    /**
     * The count takes only keyword, while the matching list also takes libcode, start and limit.
     */
    int getNumberOfActionPrizeReaderBeansLimit(String keyword)
        throws DatabaseException;
    
    Collection getActionPrizeReaderBeansLimit(int start, int limit,
        String libcode, String keyword, String orderByStatement)
        throws DatabaseException;
    
    Collection getActionPrizeReaderBeansBySpecialId(int specialId)
        throws DatabaseException;
}
