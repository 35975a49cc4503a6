/*
 * Declares storage operations for IntegralItemBean records, which are identified either by an int
 * id or by the pair of item name and library code. isExistByUnique and isExistById let a caller
 * test for a record before calling getByUnique, getById or deleteById, which declare
 * ObjectNotFoundException.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public interface IntegralItemDAO {
    public IntegralItemBean getById(int id) throws DatabaseException, ObjectNotFoundException;
    public IntegralItemBean getByUnique(String itemName, String libCode) throws ObjectNotFoundException,
        DatabaseException;
    public boolean isExistByUnique(String itemName, String libCode) throws DatabaseException;
    public void deleteById(int id) throws ObjectNotFoundException, DatabaseException;
    public void create(IntegralItemBean integralItemBean) throws
           CreateException, DatabaseException;
    public boolean isExistById(int id) throws DatabaseException;
    public void update(IntegralItemBean integralItemBean) throws DatabaseException, ObjectNotFoundException;
    public int getNumberOfIntegralItemBeansByLimit(String sql) throws DatabaseException;
    /**
     * getAllList is the only listing here typed as a Collection of IntegralItemBean; getBeans and
     * getBeansByLimit return raw Collections whose elements the caller must cast.
     */
    public Collection<IntegralItemBean> getAllList() throws DatabaseException;
    public Collection getBeans(String sql) throws DatabaseException;
    public int getNumberOfBeansByLimit(String sql) throws DatabaseException;
    public Collection getBeansByLimit( int start, int offset,
               String orderField, String limitText)
            throws DatabaseException;

}
