/*
 * Password-strength rule: a password is weak when it is null, shorter than eight characters, or
 * missing any of an ASCII upper-case letter, lower-case letter or digit.
 */
package com.telrivo.util;

/**
 * 密码强度检查
 */
public class PasswordUtil
{
	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private PasswordUtil(){}

	/**
	 * 是否弱密码：不足8位，或不同时包含大写字母、小写字母和数字
	 * @param password String
	 * @return boolean
	 */
	public static boolean isWeakPassword(String password)
	{
		if (password == null || password.length() < 8)
		{
			return true;
		}
		return !(password.matches(".*[A-Z].*") && password.matches(".*[a-z].*") && password.matches(".*[0-9].*"));
	}
}
