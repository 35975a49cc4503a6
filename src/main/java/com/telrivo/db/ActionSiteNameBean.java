/*
 * Carries one action site's settings as plain fields, stored and returned as given.
 */
package com.telrivo.db;

/**
 * One action site of a libcode, as ParameterDAO reads it from action_site_name. A NULL fee,
 * is_auditing or state reads as 0.
 */
public class ActionSiteNameBean {
	private int id;
	private String libcode;
	private String name;
	private String content;
	private String siteManager;
	/**
	 * Only a sort key; equal values are allowed and nothing here sorts.
	 */
	private int showOrder;
	/**
	 * An int flag that accepts any value; this class gives it no meaning.
	 */
	private int isAuditing;
	/**
	 * A double, so decimal amounts such as 0.1 are held only approximately; sums of several fees
	 * can show small rounding errors.
	 */
	private double fee;
	private int state;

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
	public String getContent() {
		return this.content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSiteManager() {
		return this.siteManager;
	}
	public void setSiteManager(String siteManager) {
		this.siteManager = siteManager;
	}
	public int getShowOrder() {
		return this.showOrder;
	}
	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
	public int getIsAuditing() {
		return this.isAuditing;
	}
	public void setIsAuditing(int isAuditing) {
		this.isAuditing = isAuditing;
	}
	public void setFee(double fee) {
		this.fee = fee;
	}
	public int getState() {
		return this.state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
