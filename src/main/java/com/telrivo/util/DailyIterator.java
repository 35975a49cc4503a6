package com.telrivo.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 每天同一时刻的计划时间：第一次为今天的该时刻(已过则为明天)，之后每次加一天
 */
public class DailyIterator implements ScheduleIterator
{
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * @param int hourOfDay 时
	 * @param int minute 分
	 * @param int second 秒
	 */
	public DailyIterator(int hourOfDay, int minute, int second)
	{
		Date now = new Date();
		calendar.setTime(now);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		if(!calendar.getTime().before(now))
		{
			calendar.add(Calendar.DATE, -1);
		}
	}

	public Date next()
	{
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}
}
