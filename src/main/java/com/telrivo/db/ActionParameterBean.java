/*
 * Holds one named list entry whose fields are set and read back as given.
 */
package com.telrivo.db;

/**
 * One entry of a plain named list (special type, special brand or service area) that
 * ParameterDAO reads by libcode, ordered by show_order. Unset fields read as 0 or null.
 */
public class ActionParameterBean {
	private int id;
	private String libcode;
	private String name;
	/**
	 * Only an ordering value; this bean never sorts anything, and equal values are allowed.
	 */
	private int showOrder;

	public int getId() {
		return id;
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
