/*
 * Mutable holder for an admin's ID and name, starting at 0 and the empty string; it exposes
 * setters only.
 */
package com.telrivo.auth;

/**
 * The action record of an online admin: OnlineAdminImpl keeps the ID and the name here in step
 * with its own.
 */
public class OnlineAdminAction {
	private int id = 0;
	private String adminName = "";

	public void setId(int id) {
		this.id = id;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}
}
