/*
 * Holds one holding state: an int code that reads 0 until set, and its display name.
 */
package com.telrivo.db;

/**
 * One holding state code with its name, as PLibcodeDAO.getHoldStateBeans lists them.
 */
public class HoldStateBean {
	private int stateType;
	private String name;

	public int getStateType() {
		return this.stateType;
	}
	public void setStateType(int stateType) {
		this.stateType = stateType;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
