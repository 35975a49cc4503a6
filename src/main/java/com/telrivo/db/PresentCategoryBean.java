/*
 * Plain holder with no logic; id and showOrder start at 0 and the strings at null until set, and
 * showOrder has no range check.
 */
package com.telrivo.db;

/**
 * One present category of a libcode, as IntegralActCategoryDAO reads it.
 */
public class PresentCategoryBean {
	private int id;
	private String libcode;
	private String name;
	private int showOrder;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getShowOrder() {
		return this.showOrder;
	}
	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
}
