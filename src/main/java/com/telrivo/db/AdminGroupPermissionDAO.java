/*
 * Declares the data access contract for group permission rows: checking, inserting and deleting
 * one pair, deleting every pair of a group, and listing a group's pairs.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

/**
 * Rows in action_group_permission are keyed by the pair groupId and permission.
 */
public abstract interface AdminGroupPermissionDAO{
  /**
   * One shared constant, so implementations and callers name the same table.
   */
  public static final String TABLE_NAME="action_group_permission";
  /**
   * Returns nothing, so a caller learns only whether the pair exists, through
   * ObjectNotFoundException.
   */
  public abstract void findByPrimaryKey(int groupId,int permission) throws ObjectNotFoundException,DatabaseException;
  /**
   * Inserting a pair that already exists is reported through DuplicateKeyException.
   */
  public abstract void create(int groupId,int permission) throws CreateException,DatabaseException,DuplicateKeyException;
  public abstract void delete(int groupId,int permission) throws DatabaseException,ObjectNotFoundException;
  /**
   * Deletes every pair of one group; unlike delete, it does not declare ObjectNotFoundException.
   */
  public abstract void delete_inGroup(int groupId) throws DatabaseException;
  public abstract Collection getBeans_inGroup(int groupId) throws DatabaseException;
}
