/*
 * Defines how a user's permissions are read and replaced by user name. The lookup returns a raw
 * collection, and update takes permission ids as strings. Update can also raise CreateException,
 * besides not-found and database errors.
 */
package com.telrivo.db;

import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.Collection;

public interface ActionUserPermissionDAO {

	/**
	 * 根据用户名称获取一个权限集合
	 * 
	 * @param name
	 * @return
	 */
	public Collection getActionPermissionsByName(String name)
			throws DatabaseException;

	/**
	 * 根据用户名称修改一个用户权限
	 * 
	 * @param name
	 * @param permissionIds
	 */
	public void update(String name,String[] permissionIds)	throws ObjectNotFoundException, DatabaseException,CreateException;

	
}
