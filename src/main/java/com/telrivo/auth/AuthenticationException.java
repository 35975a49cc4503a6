/*
 * Carries an authentication failure message, given directly or looked up from an int reason code.
 */
package com.telrivo.auth;

/**
 * Thrown when an admin cannot be authenticated or lacks a permission. The permission guards pass
 * either the message itself or one of the reason codes below.
 */
public class AuthenticationException extends Exception {

	/**
	 * Reason code of AbstractAdminPermission.ensureIsAuthenticated.
	 */
	private static final int NOT_LOGIN = 0;

	/**
	 * Reason code of AbstractAdminPermission.ensureCanLogin.
	 */
	private static final int LOGIN_DISABLED = 5;

	/**
	 * Reason code of AbstractAdminPermission.ensureIsActivated.
	 */
	private static final int NOT_ACTIVATED = 6;

	public AuthenticationException(String msg) {
		super(msg);
	}

	/**
	 * Only 0, 5 and 6 have their own text; any other reason gets the generic failure message.
	 */
	public AuthenticationException(int reason) {
		super(getReasonMessage(reason));
	}

	/**
	 * The message shown for a reason code.
	 */
	private static String getReasonMessage(int reason) {
		// The codes are private, so outside callers pass raw int values that must match these
		// numbers.
		switch (reason) {
			case NOT_LOGIN:
				return "您还未登录系统，或系统超时退出！";
			case LOGIN_DISABLED:
				return "你没有登录后台系统的权限！";
			case NOT_ACTIVATED:
				return "你的帐号还未激活！";
			default:
				return "身份验证失败！";
		}
	}
}
