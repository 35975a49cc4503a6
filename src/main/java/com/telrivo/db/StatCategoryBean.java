/*
 * Plain pair; number starts at 0, and setNumber replaces it rather than adding to it.
 */
package com.telrivo.db;

/**
 * One row of a count: a name and how many times it occurs.
 */
public class StatCategoryBean {
	private String name;
	private int number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
