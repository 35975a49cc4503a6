/*
 * Declares a generic data access contract for entity type E keyed by a Serializable PK. It offers
 * a single get, a full list, create, update, an existence test and delete, plus counts and
 * listings filtered by a command string with a list of parameter values.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public abstract interface BaseDAO<E,PK extends Serializable >{
  /**
   * Declares no ObjectNotFoundException, unlike update and delete, so existById is the declared
   * way to test for a key.
   */
  public abstract E get(PK pk) throws DatabaseException;
  public abstract Collection<E> getAllList() throws DatabaseException;
  public abstract void create(E e) throws CreateException,DatabaseException;
  public abstract void update(E e) throws DatabaseException,ObjectNotFoundException;
  public abstract boolean existById(PK pk) throws DatabaseException;
  public abstract void delete(PK pk) throws DatabaseException,ObjectNotFoundException;
  public abstract int getNumberOfBeansByLimit(String command,List paramValues) throws DatabaseException;
  public abstract int getNumberOfBeansByLimit(String tableName,String command,List paramValues) throws DatabaseException;
  /**
   * These overloads differ only in optional paging bounds and an optional explicit table name.
   */
  public abstract Collection getBeansByLimit(int startIndex,int resultCount,String command,String argument,List paramValues) throws DatabaseException;
  public abstract Collection getBeansByLimit(String command,String argument,List paramValues) throws DatabaseException;
  public abstract Collection getBeansByLimit(int startIndex,int resultCount,String tableName,String command,String argument,List paramValues) throws DatabaseException;
}
