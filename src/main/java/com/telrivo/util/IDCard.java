package com.telrivo.util;

/**
 * 居民身份证号码校验
 */
public class IDCard
{
	/** 前17位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和除以11的余数对应的校验码 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private IDCard(){}

	/**
	 * 校验18位身份证号：前17位为数字，出生日期有效且不晚于今天，末位校验码正确(X不分大小写)
	 * @param idCard String
	 * @return boolean
	 */
	public static boolean valideIdCard(String idCard)
	{
		if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]"))
		{
			return false;
		}
		String birthday = DateUtil.getBirthday(idCard);
		if (birthday.length() == 0 || birthday.compareTo(DateUtil.getCurrentDateStr()) > 0)
		{
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++)
		{
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}
}
