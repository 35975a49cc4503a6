package com.telrivo.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 登录页面提交的证号、密码的解码。页面把值做Base64(UTF-8)编码后提交，密码前另加10位前缀
 */
public class MDUtil
{
	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private MDUtil(){}

	/**
	 * Base64解码成UTF-8字符串；为null时返回空串，不是Base64时原样返回
	 * @param str String
	 * @return String
	 */
	public static String decodeString(String str)
	{
		if (str == null)
		{
			return "";
		}
		try
		{
			return new String(Base64.getDecoder().decode(str.trim()), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return str;
		}
	}
}
