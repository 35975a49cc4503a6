/*
 * Declares access to operator groups, each scoped by a libcode: creation, renaming, deletion,
 * lookup by id or by name within a libcode, and listing or counting per libcode.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ForeignKeyNotFoundException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;

public abstract interface AdminGroupsDAO{
  public static final String TABLE_NAME="";
  public abstract void findByPrimaryKey(int id) throws ObjectNotFoundException,DatabaseException;
  /**
   * Takes groupName before libcode, the reverse of getGroupIDFromGroupName; both are String, so
   * swapped arguments compile and silently search for the wrong pair.
   */
  public abstract void findByAlternateKey_GroupName(String groupName,String libcode) throws ObjectNotFoundException,DatabaseException;
  public abstract void create(String libcode,String groupName,String descr,Timestamp createTime,Timestamp updateTime) throws CreateException,DatabaseException,DuplicateKeyException,ForeignKeyNotFoundException;
  public abstract void delete(int id) throws DatabaseException,ObjectNotFoundException;
  /**
   * Can fail with DuplicateKeyException as well as ObjectNotFoundException, so a caller renaming a
   * group must handle both.
   */
  public abstract void update(int id,String groupName,String descr,Timestamp updateTime) throws ObjectNotFoundException,DatabaseException,DuplicateKeyException;
  public abstract AdminGroupsBean getBean(int id) throws ObjectNotFoundException,DatabaseException;
  public abstract Collection getBeansByLibcode(String libcode) throws DatabaseException;
  public abstract int getNumberOfBeansByLibcode(String libcode) throws DatabaseException;
  public abstract int getGroupIDFromGroupName(String libcode,String groupName) throws ObjectNotFoundException,DatabaseException;
}
