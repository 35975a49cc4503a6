/*
 * Plain holder of six strings with no logic; bookrecno, isbn and classno are kept as text, so no
 * number parsing or format check happens here.
 */
package com.telrivo.db;

/**
 * One bibliographic search hit, as SearchBookDAO reads it.
 */
public class SearchBookBean {
	private String title;
	private String classno;
	private String isbn;
	private String author;
	private String publisher;
	private String bookrecno;

	public void setTitle(String title) {
		this.title = title;
	}
	public void setClassno(String classno) {
		this.classno = classno;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public void setBookrecno(String bookrecno) {
		this.bookrecno = bookrecno;
	}
}
