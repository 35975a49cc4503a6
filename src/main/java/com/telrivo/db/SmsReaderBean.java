/*
 * Holds a reader id with a rule id, a service flag, and a java.sql.Date start and end, as a plain
 * bean without checks or derived values.
 */
package com.telrivo.db;

import java.sql.Date;

public class SmsReaderBean {

	private String rdid;

	private int ruleID;

	private int serviceFlag;

	private Date startDate;

	private Date endDate;

	/**
	 * The accessors are named setRdID and getRdID while the field is rdid. JavaBeans introspection
	 * therefore names the property rdID, which matters to code that maps properties by name.
	 */
	public void setRdID(String rdid) {

		this.rdid = rdid;

	}

	public String getRdID() {

		return rdid;

	}

	public void setRuleID(int ruleID) {

		this.ruleID = ruleID;

	}

	public int getRuleID() {

		return ruleID;

	}

	public void setServiceFlag(int serviceFlag) {

		this.serviceFlag = serviceFlag;

	}

	public int getServiceFlag() {

		return serviceFlag;

	}

	public void setStartDate(Date startDate) {

		this.startDate = startDate;

	}

	public Date getStartDate() {

		return startDate;

	}

	public void setEndDate(Date endDate) {

		this.endDate = endDate;

	}

	public Date getEndDate() {

		return endDate;

	}

}
