/*
 * Pairs one library user name with one user-permission id, as a mutable holder with a getter and
 * setter per field.
 */
package com.telrivo.db;

public class ActionUserPermissionBean {
	private String libraryUser;
	private int userPermissionId;
	public String getLibraryUser() {
		return libraryUser;
	}
	public void setLibraryUser(String libraryUser) {
		this.libraryUser = libraryUser;
	}
	public int getUserPermissionId() {
		return userPermissionId;
	}
	public void setUserPermissionId(int userPermissionId) {
		this.userPermissionId = userPermissionId;
	}
	
}
