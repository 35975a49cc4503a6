/*
 * Carries one reader id and its freeze end time, the shape that ReaderDAO.getReaderFreeszeDayBean
 * returns, with plain accessors only.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ReaderFreeszeDayBean {
	
	private String rdid;
	
	private Timestamp freezeEndDay;

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
	}

	public Timestamp getFreezeEndDay() {
		return freezeEndDay;
	}

	public void setFreezeEndDay(Timestamp freezeEndDay) {
		this.freezeEndDay = freezeEndDay;
	}


}
