package com.telrivo.db;

/**
 * One admin group of a libcode. groupUserCount is not stored; AdminGroupsAction counts the
 * group's users and sets it for display.
 */
public class AdminGroupsBean {
	private String libcode;
	private int groupId;
	private int groupUserCount;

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
	public void setGroupUserCount(int groupUserCount) {
		this.groupUserCount = groupUserCount;
	}
}
