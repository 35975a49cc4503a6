/*
 * Holds one electronic ticket draw row as a mutable value object, with a plain getter and setter
 * for each field and no validation, defaults or derived values, so whatever a caller sets is
 * exactly what is read back. ActionEticketDAO.getBean returns this type, and
 * ActionEticketDAO.create takes the same values as separate arguments.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ActionEticketBean {
	/**
	 * id is not among the arguments of ActionEticketDAO.create; update, delete and getBean address
	 * a row by it.
	 */
	private int id;						//电子抽票ID
	private String libcode;				//学校标识
	private int specialId;	//专场ID
	private int ticketNumber;			//电子抽票场次
	private String ticketNumberCode;	//抽票号
	private String rdid;				//读者证号
	private String mobile;				//手机号码
	/**
	 * Flags are ints, not booleans, so an unset bean reads 0 here and in isSmsSend, while the
	 * String and Timestamp fields read null.
	 */
	private int isKeep;					//是否保存成功
	private String createUser;			//创建人
	private Timestamp createTime;		//创建时间
	private int isSmsSend;				//是否推送短信
	private Timestamp smsSendTime;		//短信推送时间
	/**
	 * Passed as the last argument of ActionEticketDAO.create, after smsSendTime.
	 */
	private String serialNumber;
	
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLibcode() {
		return libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public int getSpecialId() {
		return specialId;
	}
	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}
	public int getTicketNumber() {
		return ticketNumber;
	}
	public void setTicketNumber(int ticketNumber) {
		this.ticketNumber = ticketNumber;
	}
	public String getTicketNumberCode() {
		return ticketNumberCode;
	}
	public void setTicketNumberCode(String ticketNumberCode) {
		this.ticketNumberCode = ticketNumberCode;
	}
	public String getRdid() {
		return rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getIsKeep() {
		return isKeep;
	}
	public void setIsKeep(int isKeep) {
		this.isKeep = isKeep;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
	public int getIsSmsSend() {
		return isSmsSend;
	}
	public void setIsSmsSend(int isSmsSend) {
		this.isSmsSend = isSmsSend;
	}
	public Timestamp getSmsSendTime() {
		return smsSendTime;
	}
	public void setSmsSendTime(Timestamp smsSendTime) {
		this.smsSendTime = smsSendTime;
	}
}
