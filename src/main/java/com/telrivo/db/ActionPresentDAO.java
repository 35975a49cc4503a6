/*
 * Declares the persistence operations for presents, gifts, exchange presents, present readers and
 * score exchanges, with no implementation shown here. Writers take every column as a separate
 * positional argument rather than a bean, while readers return ActionPresentBean and related bean
 * types. Creation methods can throw CreateException, lookups, updates and deletes by key can throw
 * ObjectNotFoundException, and every method can throw DatabaseException. Listings return raw
 * Collections, so each element must be cast by the caller.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public interface ActionPresentDAO {
    
    /**
     * Arguments are positional and long runs share a type, such as several adjacent ints and
     * Timestamps, so a swapped pair still compiles; the order differs from ActionPresentBean's
     * field order, and no new id is returned.
     */
    void create(String libcode, int categoryId, String title,
        String imageFilename, int score, Timestamp exchangeStartDate,
        Timestamp exchangeEndDate, int exchangeLimitNum, int isReaderLimit,
        int inventoryNum, String presentContent, String exchangeInfo,
        String createUser, Timestamp createTime, int state, int curMinScore,
        int isLimitRdtype, String limitRdtypes, String receiveSite,
        int registerNum, int receiveNum, int overdueNum, Timestamp receiveEndDate,
        int isSubmitRemark, int isDiscount, int discountRate, Timestamp scoreHalveStartDate,
        Timestamp scoreHalveEndDate, int keepBaseScore, int isBirthdayCancel, int isScoreHalve,
        Timestamp receiveStartDate)
        throws CreateException, DatabaseException;
    /**
     * Unlike create, receiveEndDate comes before exchangeLimitNum and score comes after
     * inventoryNum; exchangeLimitNum, isReaderLimit, inventoryNum and score are four ints in a
     * row, so callers must match this exact order.
     */
    void createGift(String libcode, int categoryId, String title,
        String imageFilename, Timestamp receiveEndDate, int exchangeLimitNum,
        int isReaderLimit, int inventoryNum, int score, String presentContent, 
        Timestamp createTime, int state, String createUser)
        throws CreateException, DatabaseException;
    
    /**
     * Unlike create, the caller passes the id, and there is no createUser or createTime argument.
     */
    void createExPresent(String libcode, int id, int score,
        String title, Timestamp exchangeStartDate, Timestamp exchangeEndDate,
        String imageFilename, int inventoryNum, String presentContent,
        int exchangeLimitNum, int state, int isReaderLimit)
        throws CreateException, DatabaseException;
    
    void createPresentReader(String libcode, int presentId, String rdid,
        String readerOperator, Timestamp operateDate)
        throws CreateException, DatabaseException;
    
    /**
     * Changes only exchangeEndDate, exchangeInfo and state of the row with this id;
     * updateExPresentState below changes only state.
     */
    void updateExPresent(int id, Timestamp exchangeEndDate,
        String exchangeInfo, int state)
        throws ObjectNotFoundException, DatabaseException;
    
    void updateExPresentState(int id, int state)
        throws ObjectNotFoundException, DatabaseException;
    /**
     * The gift fields come in a different order from createGift: score now follows receiveEndDate
     * instead of inventoryNum, and state comes before presentContent.
     */
    void updateGift(int id, String title,
            String imageFilename, Timestamp receiveEndDate, int score,
            int exchangeLimitNum, int isReaderLimit, int inventoryNum,
            int state, String presentContent)
        throws ObjectNotFoundException, DatabaseException;
    void removeGiftImage(int giftId)
        throws ObjectNotFoundException, DatabaseException;
    /**
     * Follows create's argument order with id added first and libcode, createUser and createTime
     * left out, so those three cannot be changed through this call.
     */
    void update(int id, int categoryId, String title, String imageFilename,
        int score, Timestamp exchangeStartDate, Timestamp exchangeEndDate,
        int exchangeLimitNum, int isReaderLimit, int inventoryNum,
        String presentContent, String exchangeInfo, int state, int curMinScore,
        int isLimitRdtype, String limitRdtypes, String receiveSite,
        int registerNum, int receiveNum, int overdueNum, Timestamp receiveEndDate,
        int isSubmitRemark, int isDiscount, int discountRate, Timestamp scoreHalveStartDate,
        Timestamp scoreHalveEndDate, int keepBaseScore, int isBirthdayCancel, int isScoreHalve,
        Timestamp receiveStartDate)
        throws ObjectNotFoundException, DatabaseException;
    
    /**
     * Only the present id is passed; the step size is not a parameter, and the caller cannot
     * choose it.
     */
    void increasePresentInventory(int presentId)
        throws ObjectNotFoundException, DatabaseException;

    void decreasePresentInventory(int presentId)
        throws ObjectNotFoundException, DatabaseException;
    
    void delete(int id)
        throws ObjectNotFoundException, DatabaseException;
    void deleteExPresent(int presentId)
        throws ObjectNotFoundException, DatabaseException;
    void deletePresentReader(int id)
        throws ObjectNotFoundException, DatabaseException;
    void deleteGift(int id)
        throws ObjectNotFoundException, DatabaseException;
    
    /**
     * Single-record lookups declare ObjectNotFoundException for a key with no matching row, as
     * opposed to returning null.
     */
    ActionPresentBean getBean(int id)
        throws ObjectNotFoundException, DatabaseException;
    ActionExPresentBean getExPresentBean(int id)
        throws ObjectNotFoundException, DatabaseException;
    ActionGiftBean getActionGiftBean(int giftId)
        throws ObjectNotFoundException, DatabaseException;
    
    ActionPresentReaderBean getActionPresentReaderBean(int id)
        throws ObjectNotFoundException, DatabaseException;
    
    /**
     * Looking up a gift by special id or by image file name returns one bean, not a Collection.
     */
    ActionGiftBean getActionGiftBeanBySpecialId(int specialId)
        throws ObjectNotFoundException, DatabaseException;
    
    ActionGiftBean getActionGiftBeanByImageFile(String imageFilename)
        throws ObjectNotFoundException, DatabaseException;
    
    ActionScoreExchangeBean getActionScoreExchangeBean(int exchangeId)
        throws ObjectNotFoundException, DatabaseException;
    
    /**
     * Each count method takes only libcode, while the matching list methods also take keyword, so
     * a count cannot be narrowed by keyword through these signatures.
     */
    int getNumberOfBeansLimit(String libcode)
        throws DatabaseException;
    
    int getNumberOfExPresentBeansLimit(String libcode)
        throws DatabaseException;
    
    int getNumberOfPresentReaderBeansLimit(String libcode)
        throws DatabaseException;
    
    int getNumberOfActionScoreExchangeBeansLimit(String libcode)
        throws DatabaseException;
    
    int getExPresentScoresLimit(String libcode)
        throws DatabaseException;
    
    /**
     * start and limit select one page; the ordering is passed in as a String next to keyword.
     */
    Collection getBeansLimit(int start, int limit, String libcode,
        String keyword, String orderByStatement)
        throws DatabaseException;
    
    Collection getExPresentBeansLimit(int start, int limit, String libcode,
        String keyword, String orderByStatement)
        throws DatabaseException;
    
    Collection getPresentReaderBeansLimit(int start, int limit, String libcode,
        String keyword, String orderByStatement)
        throws DatabaseException;
    
    /**
     * Unlike the other listings, this one has no start or limit and so returns every match.
     */
    Collection getExPresentBeans(String libcode, String keyword,
        String orderByStatement)
        throws DatabaseException;
    
    Collection getActionScoreExchangeBeans(int start, int limit, String libcode,
        String keyword, String orderByStatement)
        throws DatabaseException;
}
