/*
 * Wraps one String value that stays null until its setter runs.
 */
package com.telrivo.db;

public class RdsortBean {
	private String rdsort;

	public String getRdsort() {
		return rdsort;
	}

	public void setRdsort(String rdsort) {
		this.rdsort = rdsort;
	}

}
