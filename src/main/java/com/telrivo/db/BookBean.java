/*
 * Holds one bibliographic record's descriptive fields, such as isbn, issn, title, author,
 * publisher, subject, class number, edition and page, with a getter and setter for most of them.
 * bookrecno has only a setter, so it cannot be read back from this class.
 */
package com.telrivo.db;

import java.sql.Timestamp;

/**
 * Fields of one bibliographic record, as BookDAO.getBookBean returns it.
 */
public class BookBean {
	private String bookrecno;
	/**
	 * isbn and issn are separate text fields; the bean checks neither format.
	 */
	private String isbn;
	private String title;
	private String author;
	private String publisher;
	/**
	 * An int code that reads 0 until setBookType is called.
	 */
	private int bookType;
	private String issn;
	private String subject;
	private String classNo;
	private String edition;
	/**
	 * Page is text rather than a number, so a value is returned exactly as it was stored.
	 */
	private String page;
	private Timestamp createTime;

	public void setBookrecno(String bookrecno) {
		this.bookrecno = bookrecno;
	}
	public String getIsbn() {
		return this.isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return this.author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPublisher() {
		return this.publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public int getBookType() {
		return this.bookType;
	}
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
	public String getIssn() {
		return this.issn;
	}
	public void setIssn(String issn) {
		this.issn = issn;
	}
	public String getSubject() {
		return this.subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getClassNo() {
		return this.classNo;
	}
	public void setClassNo(String classNo) {
		this.classNo = classNo;
	}
	public String getEdition() {
		return this.edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public String getPage() {
		return this.page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public Timestamp getCreateTime() {
		return this.createTime;
	}
}
