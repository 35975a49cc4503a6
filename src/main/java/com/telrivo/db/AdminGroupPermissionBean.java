/*
 * Holds one pairing of a group id and a permission code; permission can be read back, while
 * groupId can only be set.
 */
package com.telrivo.db;

/**
 * One permission held by an admin group.
 */
public class AdminGroupPermissionBean {
	private int groupId;
	private int permission;

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getPermission() {
		return this.permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
}
