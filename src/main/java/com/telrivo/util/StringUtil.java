/*
 * Static string helpers for null-tolerant splitting and truncation, XML escaping, HTML stripping,
 * random tokens and input screening. The screening methods share FORBIDDEN_STRINGS and
 * FORBIDDEN_CHARS. isForbiddenString and isForbiddenChar only test, while filterForbiddenString
 * removes both kinds until the text stops changing. Most methods treat null as empty input instead
 * of throwing.
 */
package com.telrivo.util;

import com.telrivo.exception.BadInputException;

import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * 字符串辅助类，提供拆分、截取、XML转义、非法字符和非法字符串(脚本、SQL注入)的检查与过滤等功能
 */
public class StringUtil
{
	/** 非法字符串(脚本、SQL注入)，检查时不区分大小写 */
	private static final String[] FORBIDDEN_STRINGS = { "<script", "</script", "javascript:", "vbscript:", "<iframe",
			"<object", "<embed", "onerror", "onload", "onclick", "onmouseover", "onfocus", "alert(", "eval(",
			"document.cookie", "expression(", "select ", "insert ", "update ", "delete ", "drop ", "truncate ",
			"alter ", "union ", "exec ", "execute ", "declare ", "sleep(", "--", "/*", "*/" };

	/** 参数值中的非法字符 */
	private static final String FORBIDDEN_CHARS = "'\"<>;\\`";

	/** 证号、姓名、文件名中的非法字符 */
	private static final String FORBIDDEN_NAME_CHARS = "`~!@#$%^&*()+=|{}[]:;'\"<>,?/\\";

	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final Random random = new SecureRandom();

	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private StringUtil(){}

	/**
	 * 为null时返回空串，否则原样返回
	 */
	public static String getEmptyStringIfNull(String str)
	{
		return (str == null) ? "" : str;
	}

	/**
	 * 按分隔符中的任一字符拆分，不含空项；为null时返回空数组
	 * @param str String
	 * @param delim String 分隔符
	 * @return String[]
	 */
	public static String[] getStringArray(String str, String delim)
	{
		if (str == null)
		{
			return new String[0];
		}
		// Each character of delim is a separator and empty tokens are dropped: "a,,b;c" split on
		// ",;" yields a, b and c.
		StringTokenizer st = new StringTokenizer(str, delim);
		String[] result = new String[st.countTokens()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = st.nextToken();
		}
		return result;
	}

	/**
	 * 截取前maxLength个字符，为null时返回空串
	 */
	public static String getShorterString(String str, int maxLength)
	{
		if (str == null)
		{
			return "";
		}
		return (str.length() > maxLength) ? str.substring(0, maxLength) : str;
	}

	/**
	 * 转义XML的特殊字符，为null时返回空串
	 */
	public static String changeXMLChar(String str)
	{
		if (str == null)
		{
			return "";
		}
		// The ampersand is escaped first; doing it later would turn the & of &lt; into &amp;lt;.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * 去掉HTML标签(连同脚本和样式的内容)，为null时返回空串
	 */
	public static String delHTMLTag(String htmlStr)
	{
		if (htmlStr == null)
		{
			return "";
		}
		// The (?is) flags make matching case-insensitive and let . cross line breaks. Script and
		// style blocks are removed with their content before the generic tag pass; otherwise only
		// their tags would go and the code text would remain.
		String str = htmlStr.replaceAll("(?is)<script[^>]*?>.*?</script>", "");
		str = str.replaceAll("(?is)<style[^>]*?>.*?</style>", "");
		str = str.replaceAll("<[^>]*>", "");
		return str.trim();
	}

	/**
	 * 生成由字母和数字组成的随机串
	 * @param length int 长度
	 * @return String
	 */
	public static String getRandomStr(int length)
	{
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			// Each character is drawn independently and uniformly from the 62-character alphabet.
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 是否含非法字符串(脚本、SQL注入)，不区分大小写
	 */
	public static boolean isForbiddenString(String str)
	{
		if (str == null)
		{
			return false;
		}
		String lower = str.toLowerCase();
		for (int i = 0; i < FORBIDDEN_STRINGS.length; i++)
		{
			// This is a plain substring test on the lower-cased text, so any occurrence counts:
			// "Please select one" returns true.
			if (lower.indexOf(FORBIDDEN_STRINGS[i]) >= 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否含非法字符(单双引号、尖括号、分号、反斜杠、反引号)
	 */
	public static boolean isForbiddenChar(String str)
	{
		if (str == null)
		{
			return false;
		}
		for (int i = 0; i < str.length(); i++)
		{
			if (FORBIDDEN_CHARS.indexOf(str.charAt(i)) >= 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 逗号分隔的ID串中是否有不是数字的项，空串不算
	 */
	public static boolean isForbiddenSplitString(String str)
	{
		if (str == null || str.length() == 0)
		{
			return false;
		}
		// Digits separated by commas, with optional spaces, pass: " 12, 7 " is accepted, while
		// "12,,7" or "12a" is reported as forbidden.
		return !str.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*");
	}

	/**
	 * 去掉非法字符串和非法字符，为null时返回空串
	 */
	public static String filterForbiddenString(String str)
	{
		if (str == null)
		{
			return "";
		}
		String result = str;
		String previous;
		// Passes repeat until one changes nothing, because removing a character can form a new
		// forbidden string. For example, "sel;ect x" has no match at first, loses the ; and
		// becomes "select x", and the next pass leaves "x".
		do
		{
			previous = result;
			for (int i = 0; i < FORBIDDEN_STRINGS.length; i++)
			{
				int index = result.toLowerCase().indexOf(FORBIDDEN_STRINGS[i]);
				while (index >= 0)
				{
					result = result.substring(0, index) + result.substring(index + FORBIDDEN_STRINGS[i].length());
					// Searching again from the start catches a match formed by the cut itself:
					// "selselect ect " drops the inner "select ", and the joined remainder "select
					// " is then removed, leaving "".
					index = result.toLowerCase().indexOf(FORBIDDEN_STRINGS[i]);
				}
			}
			StringBuilder sb = new StringBuilder(result.length());
			for (int i = 0; i < result.length(); i++)
			{
				if (FORBIDDEN_CHARS.indexOf(result.charAt(i)) < 0)
				{
					sb.append(result.charAt(i));
				}
			}
			result = sb.toString();
		}
		while (!result.equals(previous));
		return result;
	}

	/**
	 * 取证号、姓名、文件名中出现的非法字符(标点符号，包括.)，每种只取一次，按出现先后连成串
	 * @return String 没有时返回空串
	 */
	public static String getForbiddenString(String str)
	{
		StringBuilder found = new StringBuilder();
		if (str == null)
		{
			return "";
		}
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			// Each forbidden character is recorded once, in first-seen order: "a/b?c/" gives "/?".
			if (FORBIDDEN_NAME_CHARS.indexOf(c) >= 0 && found.indexOf(String.valueOf(c)) < 0)
			{
				found.append(c);
			}
		}
		return found.toString();
	}

	/**
	 * 检查帐号只由字母、数字或下划线组成
	 * @throws BadInputException 为空或含其他字符时
	 */
	public static void checkGoodName(String name) throws BadInputException
	{
		// Null, empty, or any character outside ASCII letters, digits and underscore is rejected.
		if (name == null || !name.matches("[A-Za-z0-9_]+"))
		{
			throw new BadInputException("帐号只能由字母、数字或下划线组成：" + name);
		}
	}

	/**
	 * 是否为1开头的11位手机号码
	 */
	public static boolean isMobileNumber(String mobile)
	{
		// matches must cover the whole string, so this requires exactly 11 digits starting with 1.
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/**
	 * 按18位身份证号的第17位取性别
	 * @return int 奇数为男(1)，偶数为女(0)；号码不是18位时返回1
	 */
	public static int getSexByIdCard(String idCard)
	{
		String id = (idCard == null) ? "" : idCard.trim();
		if (id.length() != 18 || !Character.isDigit(id.charAt(16)))
		{
			return 1;
		}
		// The character at index 16 decides: '3' gives 1 and '4' gives 0.
		return (id.charAt(16) - '0') % 2;
	}
}
