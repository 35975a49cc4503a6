/*
 * Declares per-reader queries and updates behind loan and reservation notices: send-flag changes,
 * overdue and loan-work counts, and listings of mature books by reader or by date.
 */
package com.telrivo.db;

import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;
import java.util.Vector;

public abstract interface BookNotifyDAO{
  public static final String TABLE_NAME="";
  public abstract void changeLoanSendFlag(String rdid) throws DatabaseException;
  public abstract void changeResSendFlag(String rdid) throws DatabaseException;
  public abstract int getBookOverdueNumberByReader(String rdid) throws DatabaseException;
  public abstract int getNumberOfLoanWorkByReader(String rdid) throws DatabaseException;
  /**
   * date is passed as a String, so callers must use whatever format the implementation compares
   * against.
   */
  public abstract Vector getReaderMatureBookBeans(String date) throws DatabaseException;
  public abstract Vector getAllMatureRdids() throws DatabaseException;
  public abstract BookNotifyBean getBookNotifyBean(String rdid) throws ObjectNotFoundException,DatabaseException;
  public abstract Collection getLoanBookBeansByRdid(String rdid) throws DatabaseException;
  public abstract Collection getMatureBookBeansByRdid(String rdid) throws DatabaseException;
}
