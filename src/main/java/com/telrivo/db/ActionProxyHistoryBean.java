/*
 * Holds one proxy person's details exactly as given. proxyRdid, identity, name and mobile are
 * independent Strings, so nothing here checks that they describe the same person or follow any
 * format.
 */
package com.telrivo.db;

/**
 * One proxy person registered for a reader, as ReaderActionDAO reads it from
 * action_proxy_history.
 */
public class ActionProxyHistoryBean {
	private int id;
	private String proxyRdid;
	private String identity;
	private String name;
	private String mobile;

	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getProxyRdid() {
		return this.proxyRdid;
	}
	public void setProxyRdid(String proxyRdid) {
		this.proxyRdid = proxyRdid;
	}
	public String getIdentity() {
		return this.identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return this.mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
