/*
 * Records a reader id with a login count and a login time as a mutable bean without logic.
 * loginCount starts at 0 and loginTime at null until their setters run.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class ReaderLoginSession {
	
	/* 读者的ID */
	private String rdid;
	/* 登录累计次数 */
	private int loginCount;
	/**登录时间*/
	private Timestamp loginTime;
	public Timestamp getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(Timestamp loginTime) {
		this.loginTime = loginTime;
	}
	public String getRdid() {
		return rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public int getLoginCount() {
		return loginCount;
	}
	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	

}
