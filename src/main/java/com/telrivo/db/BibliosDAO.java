/*
 * Declares queries over bibliographic records in the biblios table: one record by bookrecno, loan
 * rankings, new and recommended record numbers, and donated holdings.
 */
package com.telrivo.db;

import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;
import java.util.Vector;

public interface BibliosDAO{
  public static final String TABLE_NAME="biblios";
  
  public abstract BibliosBean getBibliosBeanByBookrecno(String bookrecno) throws ObjectNotFoundException,DatabaseException;
  
  public abstract Collection getLoanTop(int topCount,int listCount,String tableName) throws DatabaseException;
  
  /**
   * Returns a Vector rather than a Collection, so callers may index into the result.
   */
  public abstract Vector getNewBibliosBookrecnos() throws  DatabaseException;
  
  public abstract Collection getRecommendBookrecnos() throws DatabaseException;

  public abstract Collection getDonatedHoldingBeans( ) throws DatabaseException;
}
