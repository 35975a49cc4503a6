/*
 * Plain holder filled by AdminDAOImplJDBC and AdminGroupDAOImplJDBC. recno is the key those DAOs
 * look rows up by and loginid the alternate one; fields a query doesn't read stay null or 0.
 */
package com.telrivo.db;

/**
 * One administrator of p_operator.
 */
public class POperatorBean {
	private int recno;
	private String libcode;
	private String action_category_ids;
	private String email;
	/**
	 * An int copied from the is_action_user column, not a boolean; it reads 0 when unset.
	 */
	private int isActionUser;
	private String loginid;
	private String name;
	/**
	 * Holds the passwd column exactly as read; AdminDAOImplJDBC.getPassword returns this value.
	 */
	private String passwd;
	private String roleno;
	private String telno;

	public int getRecno() {
		return recno;
	}

	public void setRecno(int recno) {
		this.recno = recno;
	}

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public String getAction_category_ids() {
		return action_category_ids;
	}

	public void setAction_category_ids(String action_category_ids) {
		this.action_category_ids = action_category_ids;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIsActionUser() {
		return isActionUser;
	}

	public void setIsActionUser(int isActionUser) {
		this.isActionUser = isActionUser;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getRoleno() {
		return roleno;
	}

	public void setRoleno(String roleno) {
		this.roleno = roleno;
	}

	public String getTelno() {
		return telno;
	}

	public void setTelno(String telno) {
		this.telno = telno;
	}
}
