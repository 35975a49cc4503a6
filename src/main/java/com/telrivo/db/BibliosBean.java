/*
 * Plain holder for bibliographic fields; only bookrecno and rowid can be read back through
 * getters, while the other fields have setters only.
 */
package com.telrivo.db;

/**
 * Fields of one bibliographic record, as BibliosDAO reads them. The recommended list fills
 * only bookrecno and rowid, and the loan top list adds totalloannum.
 */
public class BibliosBean {
	private String bookrecno;
	private String title;
	private String author;
	private String classno;
	private String isbn;
	/**
	 * Price and pubdate are kept as text, so the bean neither parses nor checks them.
	 */
	private String price;
	private String pubdate;
	private String publisher;
	/**
	 * An int, so a list that never calls setTotalloannum leaves it at 0 rather than null.
	 */
	private int totalloannum;
	/**
	 * Kept as a String and set and read only through its own accessors, so the bean does not
	 * interpret it.
	 */
	private String rowid;

	public String getBookrecno() {
		return this.bookrecno;
	}
	public void setBookrecno(String bookrecno) {
		this.bookrecno = bookrecno;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setClassno(String classno) {
		this.classno = classno;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public void setTotalloannum(int totalloannum) {
		this.totalloannum = totalloannum;
	}
	public String getRowid() {
		return this.rowid;
	}
	public void setRowid(String rowid) {
		this.rowid = rowid;
	}
}
