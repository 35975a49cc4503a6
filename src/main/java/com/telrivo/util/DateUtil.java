package com.telrivo.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期辅助类，提供日期的格式化、解析、加减、间隔和年龄计算等功能。
 * 日期字符串为yyyy-MM-dd，时间字符串为yyyy-MM-dd HH:mm:ss，均补零定长。
 */
public class DateUtil
{
	private static final long MINUTE_MILLIS = 60L * 1000;

	private static final long HOUR_MILLIS = 60L * MINUTE_MILLIS;

	private static final long DAY_MILLIS = 24L * HOUR_MILLIS;

	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private DateUtil(){}

	/**
	 * 按格式输出日期，日期为空时返回空串
	 */
	private static String format(Date date, String pattern)
	{
		if (date == null)
		{
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按格式严格解析日期，格式不符时抛出IllegalArgumentException
	 */
	private static Date parse(String str, String pattern)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);
		try
		{
			return sdf.parse(str.trim());
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("日期格式不正确(" + pattern + ")：" + str);
		}
	}

	private static Calendar calendar(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * 取当前时间
	 * @return Timestamp
	 */
	public static Timestamp getCurrentCNTimestamp()
	{
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * 取当前日期，格式yyyy-MM-dd
	 */
	public static String getCurrentDateStr()
	{
		return formatDate(getCurrentCNTimestamp());
	}

	/**
	 * 格式化为yyyy-MM-dd，空值返回空串
	 */
	public static String formatDate(Date date)
	{
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 格式化为yyyy-MM-dd HH:mm:ss，空值返回空串
	 */
	public static String formatTime(Date date)
	{
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 格式化为显示、日志用的yyyy-MM-dd HH:mm:ss，空值返回空串
	 */
	public static String formatDateTime(Date date)
	{
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 格式化为到分钟的yyyy-MM-dd HH:mm，空值返回空串
	 */
	public static String formatWatchTime(Date date)
	{
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 格式化为yyyyMMdd
	 */
	public static String formatYyyyMMddDate(Date date)
	{
		return format(date, "yyyyMMdd");
	}

	/**
	 * 格式化为图表标签用的MM-dd
	 */
	public static String getShortDate(Date date)
	{
		return format(date, "MM-dd");
	}

	/**
	 * 取年份，格式yyyy
	 */
	public static String getYearFromTime(Date date)
	{
		return format(date, "yyyy");
	}

	/**
	 * 取年月，格式yyyy-MM
	 */
	public static String getMonthFromTime(Date date)
	{
		return format(date, "yyyy-MM");
	}

	/**
	 * 取月份，格式MM
	 */
	public static String getShortMonthFromTime(Date date)
	{
		return format(date, "MM");
	}

	/**
	 * 把yyyy-MM-dd HH:mm:ss的字符串转成Timestamp，格式不符时抛出IllegalArgumentException
	 */
	public static Timestamp changeTimestamp(String timeStr)
	{
		return new Timestamp(parse(timeStr, "yyyy-MM-dd HH:mm:ss").getTime());
	}

	/**
	 * 把yyyy-MM-dd HH:mm:ss的字符串转成Date，格式不符时抛出IllegalArgumentException
	 */
	public static Date changeDate(String timeStr)
	{
		return parse(timeStr, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 两个时间连成一段：同一天为"yyyy-MM-dd HH:mm ~ HH:mm"，不同天为"yyyy-MM-dd HH:mm ~ yyyy-MM-dd HH:mm"
	 */
	public static String changeLinkTime(Date startTime, Date endTime)
	{
		return linkTime(startTime, endTime, "yyyy-MM-dd", "HH:mm", "");
	}

	/**
	 * 两个时间连成中文日期的一段，如"2024年05月01日 09:00 ~ 11:00"
	 */
	public static String changeNameLinkTime(Date startTime, Date endTime)
	{
		return linkTime(startTime, endTime, "yyyy年MM月dd日", "HH:mm", "");
	}

	/**
	 * 两个时间连成带星期的中文日期的一段，如"2024年05月01日(星期三) 09:00 ~ 11:00"
	 */
	public static String changeFullNameLinkTimeWeek(Date startTime, Date endTime)
	{
		return linkTime(startTime, endTime, "yyyy年MM月dd日", "HH:mm", "(EEEE)");
	}

	private static String linkTime(Date startTime, Date endTime, String datePattern, String timePattern, String weekPattern)
	{
		if (startTime == null || endTime == null)
		{
			return "";
		}
		String datePart = datePattern + weekPattern;
		String start = new SimpleDateFormat(datePart + " " + timePattern, Locale.CHINA).format(startTime);
		String endPattern = timePattern;
		if (!formatDate(startTime).equals(formatDate(endTime)))
		{
			endPattern = datePart + " " + timePattern;
		}
		return start + " ~ " + new SimpleDateFormat(endPattern, Locale.CHINA).format(endTime);
	}

	/**
	 * yyyy-MM-dd的日期加减天数
	 * @param dateStr String yyyy-MM-dd
	 * @param days int 天数，负数为减
	 * @return String yyyy-MM-dd
	 */
	public static String getAddDateString(String dateStr, int days)
	{
		Calendar cal = calendar(parse(dateStr, "yyyy-MM-dd"));
		cal.add(Calendar.DATE, days);
		return formatDate(cal.getTime());
	}

	/**
	 * yyyy-MM-dd HH:mm:ss的时间加减分钟
	 * @param timeStr String yyyy-MM-dd HH:mm:ss
	 * @param minutes int 分钟数，负数为减
	 * @return String yyyy-MM-dd HH:mm:ss
	 */
	public static String getAddMinuteString(String timeStr, int minutes)
	{
		Calendar cal = calendar(parse(timeStr, "yyyy-MM-dd HH:mm:ss"));
		cal.add(Calendar.MINUTE, minutes);
		return formatTime(cal.getTime());
	}

	/**
	 * 比较两个yyyy-MM-dd日期
	 * @return int 前者早于后者为-1，相同为0，晚于为1
	 */
	public static int comparisonDateStr(String dateStr1, String dateStr2)
	{
		int result = parse(dateStr1, "yyyy-MM-dd").compareTo(parse(dateStr2, "yyyy-MM-dd"));
		return (result < 0) ? -1 : ((result > 0) ? 1 : 0);
	}

	/**
	 * yyyy-MM-dd日期是星期几
	 * @return int 星期一为1，……，星期日为7
	 */
	public static int getCurrentDay(String dateStr)
	{
		int day = calendar(parse(dateStr, "yyyy-MM-dd")).get(Calendar.DAY_OF_WEEK);
		return (day == Calendar.SUNDAY) ? 7 : day - 1;
	}

	/**
	 * 从开始时间所在日到结束时间所在日相隔的天数，结束在前时为负数
	 */
	public static int getDaysByTwoDate(Date startTime, Date endTime)
	{
		long start = parse(formatDate(startTime), "yyyy-MM-dd").getTime();
		long end = parse(formatDate(endTime), "yyyy-MM-dd").getTime();
		// Rounding absorbs the hour that a daylight-saving change adds to or removes from a day.
		return (int) Math.round((double) (end - start) / DAY_MILLIS);
	}

	/**
	 * 两个毫秒时间之间跨的天数，首尾两天都算，如5月1日至5月3日为3天
	 */
	public static int getDaysInRange2(long startMillis, long endMillis)
	{
		return getDaysByTwoDate(new Date(startMillis), new Date(endMillis)) + 1;
	}

	/**
	 * 日期(yyyy-MM或yyyy-MM-dd开头)所在月的天数
	 */
	public static int getMonthDayNumber(String dateStr)
	{
		return calendar(parse(dateStr.trim().substring(0, 7), "yyyy-MM")).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 两个毫秒时间之间的小时数(含小数)，结束在前时为负数
	 */
	public static double getHoursInRange(long startMillis, long endMillis)
	{
		return (double) (endMillis - startMillis) / HOUR_MILLIS;
	}

	/**
	 * 两个毫秒时间之间的整分钟数，结束在前时为负数
	 */
	public static long getMinuteInRange(long startMillis, long endMillis)
	{
		return (endMillis - startMillis) / MINUTE_MILLIS;
	}

	/**
	 * 两个毫秒时间之间的整秒数，结束在前时为负数
	 */
	public static long getSecondInRange(long startMillis, long endMillis)
	{
		return (endMillis - startMillis) / 1000;
	}

	/**
	 * 判断是否已过期：当前时间已到yyyy-MM-dd日期之后days天的零点
	 * @param dateStr String yyyy-MM-dd(只取前10位)，格式不符时抛出IllegalArgumentException
	 * @param days int 日期之后仍有效的天数，1表示当天整天有效
	 * @return boolean
	 */
	public static boolean isOverTime(String dateStr, int days)
	{
		String date = dateStr.trim();
		if (date.length() > 10)
		{
			date = date.substring(0, 10);
		}
		Calendar cal = calendar(parse(date, "yyyy-MM-dd"));
		cal.add(Calendar.DATE, days);
		return !getCurrentCNTimestamp().before(cal.getTime());
	}

	/**
	 * GMT日期按小时偏移转为本地日期
	 */
	public static Date convertGMTDate(Date gmtDate, int hourOffset)
	{
		return new Date(gmtDate.getTime() + hourOffset * HOUR_MILLIS);
	}

	/**
	 * GMT时间按小时偏移转为本地时间
	 */
	public static Timestamp convertGMTTimestamp(Timestamp gmtTimestamp, int hourOffset)
	{
		return new Timestamp(gmtTimestamp.getTime() + hourOffset * HOUR_MILLIS);
	}

	/**
	 * 从18位身份证号取出生日期
	 * @return String yyyy-MM-dd，号码不是18位或日期无效时返回空串
	 */
	public static String getBirthday(String idCard)
	{
		if (idCard == null || idCard.trim().length() != 18)
		{
			return "";
		}
		try
		{
			return formatDate(parse(idCard.trim().substring(6, 14), "yyyyMMdd"));
		}
		catch (IllegalArgumentException e)
		{
			return "";
		}
	}

	/**
	 * 从18位身份证号取出生日期，同getBirthday
	 */
	public static String getBirthdayByRdcertify(String rdcertify)
	{
		return getBirthday(rdcertify);
	}

	/**
	 * 按出生日期计算周岁，日期为空时返回0
	 */
	public static int getAgeByBorndate(Date borndate)
	{
		int months = getMonthAgeByBorndate(borndate);
		return months / 12;
	}

	/**
	 * 按出生日期计算足月的月龄，日期为空时返回0
	 */
	public static int getMonthAgeByBorndate(Date borndate)
	{
		if (borndate == null)
		{
			return 0;
		}
		Calendar born = calendar(borndate);
		Calendar now = calendar(getCurrentCNTimestamp());
		int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12
				+ now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
		if (now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))
		{
			months--;
		}
		return months;
	}

	/**
	 * 按18位身份证号计算周岁，号码无效时返回0
	 */
	public static int getAgeByRdcertify(String rdcertify)
	{
		return getMonthAgeByRdcertify(rdcertify) / 12;
	}

	/**
	 * 按18位身份证号计算月龄，号码无效时返回0
	 */
	public static int getMonthAgeByRdcertify(String rdcertify)
	{
		String birthday = getBirthday(rdcertify);
		if (birthday.length() == 0)
		{
			return 0;
		}
		return getMonthAgeByBorndate(parse(birthday, "yyyy-MM-dd"));
	}

	/**
	 * 按18位身份证号取性别
	 * @return int 1为男，0为女
	 */
	public static int getRdsexByRdcertify(String rdcertify)
	{
		return StringUtil.getSexByIdCard(rdcertify);
	}

	/**
	 * 按出生年份取年龄段名称，如1985年为"80后"，2003年为"00后"
	 * @param year String 四位年份
	 */
	public static String getAgeCategory(String year)
	{
		int decade = Integer.parseInt(year.trim()) / 10 % 10;
		return decade + "0后";
	}
}
