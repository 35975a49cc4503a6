/*
 * Holds one permission's code and name, stored as given.
 */
package com.telrivo.db;

/**
 * One permission, by code and name, as ActionUserPermissionDAO reads it.
 */
public class ActionPermissionBean {
	private int id;
	/**
	 * Kept as a raw String; nothing here compares or normalises it.
	 */
	private String permissionCode;
	private String permissionName;

	public void setId(int id) {
		this.id = id;
	}
	public String getPermissionCode() {
		return this.permissionCode;
	}
	public void setPermissionCode(String permissionCode) {
		this.permissionCode = permissionCode;
	}
	public String getPermissionName() {
		return this.permissionName;
	}
	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}
}
