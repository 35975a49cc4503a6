/*
 * Static readers for HTTP request parameters. Every typed getter goes through getParameter, which
 * turns a missing parameter into an empty string and trims whitespace. The text is then converted
 * to an int, a two-decimal double or a date. On bad input a getter either throws BadInputException
 * or falls back to a default, depending on which overload is used.
 */
package com.telrivo.util;

import com.telrivo.exception.BadInputException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数辅助类，取参数值并转换成需要的类型
 */
public class ParamUtil
{
	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private ParamUtil(){}

	/**
	 * 取字符串参数，去掉首尾空格，没有该参数时返回空串
	 * @param request HttpServletRequest
	 * @param param String 参数名
	 * @return String
	 */
	public static String getParameter(HttpServletRequest request, String param)
	{
		String value = request.getParameter(param);
		if (value == null)
		{
			return "";
		}
		return value.trim();
	}

	/**
	 * 取整数参数，没有该参数或不是整数时抛出BadInputException
	 * @param request HttpServletRequest
	 * @param param String 参数名
	 * @return int
	 * @throws BadInputException
	 */
	public static int getParameterInt(HttpServletRequest request, String param) throws BadInputException
	{
		// A missing parameter arrives as "", so Integer.parseInt fails and the same exception
		// covers both absent and malformed text.
		String value = getParameter(request, param);
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new BadInputException("参数" + param + "不是有效的整数：" + value);
		}
	}

	/**
	 * 取整数参数，没有该参数或不是整数时返回默认值
	 * @param request HttpServletRequest
	 * @param param String 参数名
	 * @param defaultValue int 默认值
	 * @return int
	 */
	public static int getParameterInt(HttpServletRequest request, String param, int defaultValue)
	{
		try
		{
			return Integer.parseInt(getParameter(request, param));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * 取保留两位小数(四舍五入)的数值参数，没有该参数或不是数值时返回0
	 * @param request HttpServletRequest
	 * @param param String 参数名
	 * @return double
	 */
	public static double getParameterDouble2(HttpServletRequest request, String param)
	{
		try
		{
			// Rounds half up at two places, so "2.345" becomes 2.35. An empty or non-numeric value
			// makes the BigDecimal constructor throw NumberFormatException, which yields 0.
			return new BigDecimal(getParameter(request, param)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * 取yyyy-MM-dd格式的日期参数，没有该参数时返回null，格式不符时抛出BadInputException
	 * @param request HttpServletRequest
	 * @param param String 参数名
	 * @return Date
	 * @throws BadInputException
	 */
	public static Date getParameterDate(HttpServletRequest request, String param) throws BadInputException
	{
		String value = getParameter(request, param);
		if (value.length() == 0)
		{
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects a day 30 in February instead of rolling it over into March.
		sdf.setLenient(false);
		try
		{
			// Returns a java.sql.Date for midnight of the parsed day in the default time zone; it
			// still satisfies the declared java.util.Date return type.
			return new java.sql.Date(sdf.parse(value).getTime());
		}
		catch (ParseException e)
		{
			throw new BadInputException("参数" + param + "不是有效的日期(yyyy-MM-dd)：" + value);
		}
	}
}
