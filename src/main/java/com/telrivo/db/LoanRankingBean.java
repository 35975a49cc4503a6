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
	public int getTotal() {
		return this.total;
	}
}
