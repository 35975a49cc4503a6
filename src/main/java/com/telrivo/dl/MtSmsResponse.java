/*
 * Reply body for sent messages that extends SmsResponseBaseInfo with a submitted count, a
 * per-message smses list left null until set, and a balance held as a long; both numbers start at
 * 0.
 */
package com.telrivo.dl;

import java.util.List;

public class MtSmsResponse extends SmsResponseBaseInfo{
	
	//提交短信数
	private int total=0;
	private List<MtSmsResponseDetail> smses;
	//余额
	private long balance=0;
	public List<MtSmsResponseDetail> getSmses() {
		return smses;
	}
	public void setSmses(List<MtSmsResponseDetail> smses) {
		this.smses = smses;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public long getBalance() {
		return balance;
	}
	public void setBalance(long balance) {
		this.balance = balance;
	}
	
}
