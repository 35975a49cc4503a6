/*
 * Declares the persistence contract for operator accounts stored in the table named by TABLE_NAME.
 * It covers existence checks by id or name, creation, partial updates, lookups that return
 * POperatorBean, counts and paged listings. Field changes are split across methods: update changes
 * profile fields, while the password, the last logon and the auditing state each have their own
 * call. Several methods return nothing and can report a missing row only through
 * ObjectNotFoundException.
 */
package com.telrivo.db;

import com.telrivo.exception.AssertionException;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Collection;

public abstract interface AdminDAO{
  public static final String TABLE_NAME="p_operator";
  /**
   * Returns nothing, so callers can use it only as an existence check, and the outcome is whether
   * ObjectNotFoundException is thrown.
   */
  public abstract void findByPrimaryKey(int id) throws ObjectNotFoundException,DatabaseException;
  public abstract void findByAlternateKey_AdminName(String adminName) throws ObjectNotFoundException,DatabaseException;
  public abstract void deleteByPrimaryKey(int id) throws DatabaseException,ObjectNotFoundException;
  public abstract void create(String adminName,String password,String realName,int sex,Date birthday,String tel,String mobile,String email,String address,String zip,String idCard,String remark,String memo,int level,Timestamp createTime,Timestamp lastLogon,Timestamp updateTime,int status,int type) throws CreateException,DatabaseException,DuplicateKeyException;
  /**
   * Takes no name, password, level, create time, last logon, status or type, so those need
   * updatePassword, updateLastLogon or auditingByPrimaryKey, or have no update method in this
   * interface.
   */
  public abstract void update(int id,String realName,int sex,Date birthday,String tel,String mobile,String email,String address,String zip,String idCard,String remark,String memo,Timestamp updateTime) throws ObjectNotFoundException,DatabaseException;
  public abstract void updatePassword(int id,String password) throws ObjectNotFoundException,DatabaseException;
  public abstract void updateLastLogon(int id,Timestamp lastLogon) throws ObjectNotFoundException,DatabaseException;
  public abstract String getPassword(int id) throws ObjectNotFoundException,DatabaseException;
  public abstract POperatorBean getBean(int id) throws ObjectNotFoundException,DatabaseException;
  /**
   * Unlike getBean, declares no ObjectNotFoundException, so callers cannot rely on that exception
   * to detect an unknown name.
   */
  public abstract POperatorBean getAdminBean_forName(String name) throws DatabaseException;
  public abstract int getNumberOfAdmins() throws AssertionException,DatabaseException;
  public abstract Collection getAdminBeans() throws DatabaseException;
  public abstract Collection getPOperatorBeans(String verifyId) throws DatabaseException;
  public abstract int getNumberOfAdminsLimit(String adminName) throws AssertionException,DatabaseException;
  public abstract int getIDFromAdminName(String adminName) throws ObjectNotFoundException,DatabaseException;
  public abstract Collection getAdminBeans_limit(int startIndex,int resultCount,String adminName,String table,String optionKey) throws IllegalArgumentException,DatabaseException;
  public abstract void auditingByPrimaryKey(int id,int auditingState) throws ObjectNotFoundException,DatabaseException;
  public abstract void increaseViewCount(int id) throws DatabaseException,ObjectNotFoundException;
}
