package com.telrivo.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5
{
	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private MD5(){}

	/**
	 * 求字符串(UTF-8)的MD5摘要
	 * @param origin String
	 * @return String 32位小写十六进制
	 */
	public static String MD5Encode(String origin)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(origin.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (int i = 0; i < digest.length; i++)
			{
				sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
				sb.append(Character.forDigit(digest[i] & 0xF, 16));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform is required to provide MD5.
			throw new IllegalStateException(e);
		}
	}
}
