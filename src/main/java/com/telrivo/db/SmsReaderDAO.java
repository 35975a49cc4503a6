/*
 * Declares the persistence contract for rows of the sms_reader table. Each row is keyed by a
 * String rdid and carries three int values: limitDays, enterForLimitDays and enterForNumber.
 * Single-row operations take the rdid and signal an absent row with ObjectNotFoundException.
 * Listing methods return raw Collections: all beans, the beans for one libcode, or one page
 * filtered by a condition string whose match count getNumberOfSmsReadersLimit reports.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public interface SmsReaderDAO {
    public static final String TABLE_NAME = "sms_reader";
    /**
     * Returns nothing, so a caller learns whether the key matched only from whether an exception
     * is thrown; DuplicateKeyException is declared alongside the not-found case.
     */
    public void findByPrimaryKey(String rdid) throws ObjectNotFoundException,
                     DuplicateKeyException, DatabaseException;
    public void create(String rdid,int limitDays, int enterForLimitDays,
                                int enterForNumber) throws CreateException,
        DuplicateKeyException, DatabaseException;

    public void update(String rdid,int limitDays, int enterForLimitDays,
                                int enterForNumber) throws ObjectNotFoundException,
        DuplicateKeyException, DatabaseException;
    public void delete(String rdid) throws ObjectNotFoundException,
                  DatabaseException;
    /**
     * setServiceFlag and delayService each take a single int besides the key, while update takes
     * all three values at once.
     */
    public void setServiceFlag(String rdid,int enterForLimitDays) throws ObjectNotFoundException,DatabaseException;
    public void delayService(String rdid,int limitDays) throws ObjectNotFoundException,DatabaseException;
    public SmsReaderBean getBean(String rdid)throws ObjectNotFoundException,
                 DatabaseException;
    public Collection getBeans() throws DatabaseException;
    public Collection getReaderBeans(String libcode)throws  DatabaseException;
    public int getNumberOfSmsReadersLimit(String condition) throws
        DatabaseException;

    /**
     * Takes the same condition string as getNumberOfSmsReadersLimit, so the two can be called with
     * matching filters; the signature also lets the paging and sort arguments be rejected with
     * IllegalArgumentException.
     */
    public Collection getSmsReaderBeansLimit(int pageRequested, int pageSize,
                                             String orderBy,
                                             String sortOrder, String condition) throws
        IllegalArgumentException, DatabaseException;

}
