/*
 * Carries one fee record as a mutable holder of rdid, feeType, fee, registerTime, regman, reglib
 * and paySige. Each field sits behind a getter and setter that store any value unchecked, and
 * every field except rdid is declared after its accessors.
 */
package com.telrivo.db;

import java.sql.Timestamp;

public class FinanceBean {
	private String rdid;
    public String getRdid() {
		return rdid;
	}
	public void setRdid(String rdid) {
		this.rdid = rdid;
	}
	public String getFeeType() {
		return feeType;
	}
	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}
	public double getFee() {
		return fee;
	}
	public void setFee(double fee) {
		this.fee = fee;
	}
	public Timestamp getRegisterTime() {
		return registerTime;
	}
	public void setRegisterTime(Timestamp registerTime) {
		this.registerTime = registerTime;
	}
	public String getRegman() {
		return regman;
	}
	public void setRegman(String regman) {
		this.regman = regman;
	}
	public String getReglib() {
		return reglib;
	}
	public void setReglib(String reglib) {
		this.reglib = reglib;
	}
	public int getPaySige() {
		return paySige;
	}
	public void setPaySige(int paySige) {
		this.paySige = paySige;
	}
	private String feeType;
    /**
     * A double, so decimal amounts are approximate: 0.1 plus 0.2 yields 0.30000000000000004.
     */
    private double fee;
    private Timestamp registerTime;
    private String regman;
    private String reglib;
    private int paySige;

}
