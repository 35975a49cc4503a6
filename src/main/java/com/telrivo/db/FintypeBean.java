/*
 * Holds a fee type code and its description text; the class offers setters only.
 */
package com.telrivo.db;

/**
 * One fine type code with its description, as ReaderDAO reads it from fintype.
 */
public class FintypeBean {
	private String feeType;
	private String describe;

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
