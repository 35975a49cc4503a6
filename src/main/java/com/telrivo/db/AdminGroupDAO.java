/*
 * Declares access to the links between operators and groups, keyed by the pair of operator id and
 * group id, with bulk removal by either side and per-group listing and counting.
 */
package com.telrivo.db;

import com.telrivo.exception.AssertionException;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public abstract interface AdminGroupDAO{
  public static final String TABLE_NAME="";
  public abstract void findByPrimaryKey(int adminId,int groupId) throws ObjectNotFoundException,DatabaseException;
  /**
   * Takes groupId first, while findByPrimaryKey takes adminId first; both are int, so swapped
   * arguments still compile and address the wrong pair.
   */
  public abstract void create(int groupId,int adminId,String descr) throws CreateException,DatabaseException,DuplicateKeyException;
  public abstract void delete(int groupId,int adminId) throws DatabaseException,ObjectNotFoundException;
  public abstract void delete_inGroup(int groupId) throws DatabaseException;
  public abstract void delete_inAdmin(int adminId) throws DatabaseException;
  public abstract Collection getBeans_inGroup(int groupId) throws DatabaseException;
  public abstract int getNumberOfBeans_inGroup(int groupId) throws AssertionException,DatabaseException;
}
