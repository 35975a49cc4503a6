/*
 * Carries six values for one record between the database layer and its callers, with a getter and
 * setter per field and no checks on what is set.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class PrelendBookBean {
	private String rdid;
	private String barcode;
	private int expFlag;
	private int locationFlag;
	private int state;
	/**
	 * The setter stores the given Timestamp object itself, so later changes to that object show
	 * through the getter.
	 */
	private Timestamp matureDate;
	public String getRdid() {
		return rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public int getExpFlag() {
		return expFlag;
	}
	public void setExpFlag(int expFlag) {
		this.expFlag = expFlag;
	}
	public int getLocationFlag() {
		return locationFlag;
	}
	public void setLocationFlag(int locationFlag) {
		this.locationFlag = locationFlag;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public Timestamp getMatureDate() {
		return matureDate;
	}
	public void setMatureDate(Timestamp matureDate) {
		this.matureDate = matureDate;
	}
}
