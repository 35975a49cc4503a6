/*
 * Carries one admin group's libcode, id, name and description, plus a user count for display, all
 * as plain private fields with getters and setters and no logic of its own.
 */
package com.telrivo.db;

/**
 * One admin group of a libcode. groupUserCount is not stored; AdminGroupsAction counts the
 * group's users and sets it for display.
 */
public class AdminGroupsBean {
	private String libcode;
	private int groupId;
	/**
	 * An int, so it reads 0 until setGroupUserCount is called; a bean that was never counted
	 * therefore shows zero users.
	 */
	private int groupUserCount;
	private String groupName;
	private String groupDesc;

	public String getLibcode() {
		return this.libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public int getGroupId() {
		return this.groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getGroupUserCount() {
		return this.groupUserCount;
	}
	public void setGroupUserCount(int groupUserCount) {
		this.groupUserCount = groupUserCount;
	}
	public String getGroupName() {
		return this.groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupDesc() {
		return this.groupDesc;
	}
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
}
