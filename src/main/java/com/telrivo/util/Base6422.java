package com.telrivo.util;

import java.util.Base64;

/**
 * Base64解码
 */
public class Base6422
{
	/** flags中表示URL安全字母表(用-_代替+/)的位 */
	private static final int URL_SAFE = 8;

	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private Base6422(){}

	/**
	 * Base64解码，忽略空白和换行，末尾的=可有可无
	 * @param str String 编码串
	 * @param flags int 0为标准字母表，含8时为URL安全字母表
	 * @return byte[]
	 */
	public static byte[] decode(String str, int flags)
	{
		String data = str.replaceAll("\\s", "");
		if ((flags & URL_SAFE) != 0)
		{
			return Base64.getUrlDecoder().decode(data);
		}
		return Base64.getDecoder().decode(data);
	}
}
