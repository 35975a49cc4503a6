/*
 * Builds AdminPermission objects by reading integer permission codes from AdminPermissionWebHelper
 * and passing each one to setPermission on a new AdminPermissionImpl. Guests get only the guest
 * group's codes, while an authenticated admin gets their own codes followed by their groups'
 * codes. The helper lists are raw ArrayLists, and each element is cast to Integer.
 */
package com.telrivo.auth;

import com.telrivo.exception.AssertionException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.util.ArrayList;

/**
 * 获取管理员权限信息的工厂类.
 * 
 */
public class AdminPermissionFactory {

	/**
	 * The private constructor blocks instantiation, so callers use only the static methods.
	 */
	private AdminPermissionFactory() {
	}

	/**
	 * 获取匿名访客的权限
	 * 
	 * @return
	 * @throws DatabaseException
	 * @throws AssertionException
	 */
	static AdminPermission getAnonymousPermission() throws DatabaseException,
			AssertionException {
		int perm;
		AdminPermissionImpl permission = new AdminPermissionImpl();
		ArrayList permList = AdminPermissionWebHelper.getPermissionsForGroupGuest();
		for(int i=0;i<permList.size();i++){
			// A non-Integer element in the list would throw ClassCastException here.
			perm = ((Integer)permList.get(i)).intValue();
			permission.setPermission(perm);
		}
		return permission;
	}

	/**
	 * 获取管理员的权限信息，合并管理员自身权限与所在组权限
	 * 
	 * @param adminId
	 * @return
	 * @throws DatabaseException
	 * @throws AssertionException
	 * @throws ObjectNotFoundException
	 */
	static AdminPermission getAuthenticatedPermission(int adminId) throws DatabaseException,
			AssertionException, ObjectNotFoundException {
		int perm;
		AdminPermissionImpl permission = new AdminPermissionImpl();
		ArrayList adminPermList = AdminPermissionWebHelper.getAdminPermissions(adminId);
		for(int i=0;i<adminPermList.size();i++){
			perm = ((Integer)adminPermList.get(i)).intValue();
			permission.setPermission(perm);
		}
		// Group codes are applied to the same object after the admin's own codes, so both lists
		// feed one result.
		ArrayList groupPermList = AdminPermissionWebHelper.getGroupPermissions(adminId);
		for(int i=0;i<groupPermList.size();i++){
			perm = ((Integer)groupPermList.get(i)).intValue();
			permission.setPermission(perm);
		}
		return permission;
	}
}
