/*
 * Holds one department's id, libcode, name and display position as plain fields with getters and
 * setters.
 */
package com.telrivo.db;

/**
 * One department of a libcode, as DepartmentDAO reads and writes it.
 */
public class DepartmentBean {
	private int id;
	private String libcode;
	private String name;
	/**
	 * An int position that reads 0 until setShowOrder is called; the bean does not check for
	 * duplicate positions.
	 */
	private int showOrder;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLibcode() {
		return this.libcode;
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
