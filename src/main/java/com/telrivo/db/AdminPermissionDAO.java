/*
 * Declares access to operator permission grants in the action_admin_permission table, keyed by
 * operator id and permission id, taken in that order by every keyed method.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ForeignKeyNotFoundException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public abstract interface AdminPermissionDAO{
  public static final String TABLE_NAME="action_admin_permission";
  public abstract void findByPrimaryKey(int adminId,int pid) throws ObjectNotFoundException,DatabaseException;
  /**
   * Besides DuplicateKeyException, declares ForeignKeyNotFoundException, so callers can handle a
   * failed reference separately from a duplicate grant.
   */
  public abstract void create(int adminId,int pid) throws CreateException,DatabaseException,DuplicateKeyException,ForeignKeyNotFoundException;
  public abstract void delete(int adminId,int pid) throws DatabaseException,ObjectNotFoundException;
  public abstract void delete_inAdmin(int adminId) throws DatabaseException;
  public abstract Collection getBeans_inAdmin(int adminId) throws DatabaseException;
}
