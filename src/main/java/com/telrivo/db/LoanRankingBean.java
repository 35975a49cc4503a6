/*
 * Pairs one bookrecno with its loan total; total is an int that reads 0 until setTotal is called.
 */
package com.telrivo.db;

/**
 * One book of a loan ranking: its bookrecno and loan total.
 */
public class LoanRankingBean {
	private String bookrecno;
	private int total;

	public String getBookrecno() {
		return this.bookrecno;
	}
	public void setBookrecno(String bookrecno) {
		this.bookrecno = bookrecno;
	}
	public int getTotal() {
		return this.total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
