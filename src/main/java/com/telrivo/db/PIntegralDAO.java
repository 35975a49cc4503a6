/*
 * Declares the storage operations for the points settings held in PIntegralBean, keyed by a
 * libcode string. These cover lookup of one bean or of collections, single-value reads of a few
 * settings, and create, update, delete and a show-order change. Every method declares
 * DatabaseException. Only getByLibcode, deleteByLibcode, update and updateShowOrder also declare
 * ObjectNotFoundException, and create declares CreateException instead.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public interface PIntegralDAO {
	PIntegralBean getByLibcode(String libcode) throws DatabaseException,ObjectNotFoundException;
    /**
     * The collection methods return a raw Collection, so callers must cast the elements; this
     * interface does not fix their type.
     */
    Collection getAllList() throws DatabaseException;
    Collection getPIntegralBeansByEnable() throws DatabaseException;
    Collection getPIntegralBeansByLimit(String rdscoreLoginLimitIp) throws DatabaseException;
    int getNumberOfBeans() throws DatabaseException;
    /**
     * These single-int reads declare no ObjectNotFoundException, so what an unknown libcode yields
     * is left to the implementation.
     */
    int getDateActMaxScore(String libcode) throws DatabaseException;
    int getShareViewScore(String libcode) throws DatabaseException;
    int getShareViewMaxScore(String libcode) throws DatabaseException;
    int getDateSignScore(String libcode) throws DatabaseException;
    int getIsDateSignIncrease(String libcode) throws DatabaseException;
    
    void deleteByLibcode(String libcode) throws ObjectNotFoundException,DatabaseException;
    void create(PIntegralBean puserBean) throws CreateException,DatabaseException;
    void update(PIntegralBean puserBean) throws ObjectNotFoundException,DatabaseException;
    void updateShowOrder(String libcode,int oldOrder,int newOrder) throws ObjectNotFoundException,DatabaseException;
	
}
