/*
 * Declares access to operator accounts: find, create, update and delete, tracking of the password
 * update date, login lookup, paged listing and edits to category ids. Most methods key an operator
 * by an int operid. findByPrimaryKey instead takes a String user id, and the login lookups take a
 * login id together with a password string.
 */
package com.telrivo.db;

import com.telrivo.exception.AssertionException;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public interface POperatorDAO {
	 // find
	   void findByPrimaryKey(String myuserid) throws ObjectNotFoundException,DatabaseException;
	   void create(String userid,String password,String myuser,String libraryid,String acttype,String emailAddress,int isupdatepwd) throws CreateException,DatabaseException;
	   void update(int operid,String oldpw,String realname,String libraryid,String emailAddress) 
	   	throws ObjectNotFoundException,DatabaseException;
	    //修改最后更新密码时间
	   void updateUpdatePasswdDate(int operid,String boper_updatePasswdDate) throws ObjectNotFoundException,DatabaseException;
	   // gets
	   	Collection getAllList() throws DatabaseException;
	   	Collection getPOperatorBeansByLibcode(String libcode) throws DatabaseException;
	   //get
	   public POperatorBean getByLoginIdAndPassword(String loginId,String boper_pass) throws DatabaseException;
	   POperatorBean getBean(int operid) throws ObjectNotFoundException,DatabaseException;
	   String getUpdatePasswdDate(int operid) throws DatabaseException;
	   void delete(int operid) throws ObjectNotFoundException,DatabaseException;
	   boolean isExistByLoginIdAndPassword(String user,String oldpw) throws DatabaseException;
	   /**
	    * Takes only libcode, while getOperatorBeansLimit also takes a key and myUser, so this
	    * count cannot apply those two filters itself. Pair it with the page query knowing that the
	    * two may differ.
	    */
	   int getNumberOfBeansLimit(String libcode)throws AssertionException,DatabaseException;
	   Collection getOperatorBeansLimit(int pageIndex, int pageSize,String key,String myUser,String libcode)throws IllegalArgumentException,DatabaseException;
	   POperatorBean getActCategoryIds(int operid)
  		  		throws DatabaseException;
	   /**
	    * setActCategoryIds and delActCategoryIds take the same operid and two id strings, while
	    * updateCategoryIds takes only the type string.
	    */
	   void setActCategoryIds(int operid,String boper_byTypes,String boper_moduleIds)
				throws DatabaseException,ObjectNotFoundException;
	   void delActCategoryIds(int operid,String boper_byTypes,String boper_moduleIds)
			    throws DatabaseException,ObjectNotFoundException; 
	   void updateCategoryIds(int operid, String boper_byTypes)
			   throws ObjectNotFoundException,DatabaseException;
}
