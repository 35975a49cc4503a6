/*
 * Plain mutable holder with no logic: each setter replaces a value, so an upload tally must be
 * read, increased and set back by the caller. A new bean starts every int tally at 0 and every
 * reference at null.
 */
package com.telrivo.db;

import java.util.Collection;

/**
 * One library of p_libcode and its cloud platform account (appid, secret, orgid). The num fields
 * are tallies that the upload utilities count up while they send activities to the platform.
 */
public class PLibcodeBean {
	private String libcode;
	private String appid;
	/**
	 * The three EnterFor tallies run beside the plain total, success and error ones. Nothing here
	 * ties a total to its success plus error, so that sum holds only if callers keep it.
	 */
	private int errorEnterForNum;
	private int errorNum;
	/**
	 * Raw Collection: its element type is not fixed here, so whatever is stored must be cast when
	 * it is read back.
	 */
	private Collection errorReaderBeans;
	private String name;
	private String orgid;
	private String secret;
	private int successEnterForNum;
	private int successNum;
	private int totalEnterForNum;
	private int totalNum;

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public int getErrorEnterForNum() {
		return errorEnterForNum;
	}

	public void setErrorEnterForNum(int errorEnterForNum) {
		this.errorEnterForNum = errorEnterForNum;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}

	public Collection getErrorReaderBeans() {
		return errorReaderBeans;
	}

	public void setErrorReaderBeans(Collection errorReaderBeans) {
		this.errorReaderBeans = errorReaderBeans;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public int getSuccessEnterForNum() {
		return successEnterForNum;
	}

	public void setSuccessEnterForNum(int successEnterForNum) {
		this.successEnterForNum = successEnterForNum;
	}

	public int getSuccessNum() {
		return successNum;
	}

	public void setSuccessNum(int successNum) {
		this.successNum = successNum;
	}

	public int getTotalEnterForNum() {
		return totalEnterForNum;
	}

	public void setTotalEnterForNum(int totalEnterForNum) {
		this.totalEnterForNum = totalEnterForNum;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
}
