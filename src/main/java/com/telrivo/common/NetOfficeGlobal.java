/*
 * Holds shared int constants and cannot be instantiated.
 */
package com.telrivo.common;

/**
 * Constants shared by the platform.
 */
public final class NetOfficeGlobal {
	/**
	 * Flood control ids: the actions whose number an hour is limited (see NetOfficeConfig).
	 */
	public static final int FLOOD_ID_NEW_MEMBER = 1;
	public static final int FLOOD_ID_NEW_POST = 2;
	/**
	 * The three ids are distinct, 1 to 3, so a new id needs a value not already taken.
	 */
	public static final int FLOOD_ID_LOGIN = 3;

	private NetOfficeGlobal() {
	}
}
