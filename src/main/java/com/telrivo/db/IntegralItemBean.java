/*
 * Holds one points item's id, libcode, code, name, content text, flag, score and state as plain
 * fields with getters and setters.
 */
package com.telrivo.db;

/**
 * One points item of a library: its code, name and the scores it gives.
 */
public class IntegralItemBean {
	private int id;
	private String libcode;
	private String code;
	private String content;
	/**
	 * flag and state are int codes that read 0 until their setters are called.
	 */
	private int flag;
	private String name;
	/**
	 * Stored as given; the bean does not reject 0 or negative scores.
	 */
	private int scores;
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScores() {
		return scores;
	}

	public void setScores(int scores) {
		this.scores = scores;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
