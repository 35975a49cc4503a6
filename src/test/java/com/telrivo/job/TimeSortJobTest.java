/*
 * Runs TimeSortJob over activities inserted for library 999 and reads back their sort_state_flag,
 * is_show_top and sort_time_flag columns. special inserts each activity with is_show_top 1 and
 * sort_state_flag 9, so any other value seen afterwards was set by the job.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import java.sql.Timestamp;

import org.junit.Ignore;
import org.junit.Test;

/**
 * TimeSortJob: orders library 999's open activities by start time and moves those that ended in
 * the last 7 days off the top.
 */
public class TimeSortJobTest
{
	private static final String P = "JTS" + RUN;

	private static final String FLAGS = "SELECT sort_state_flag || ' ' || is_show_top FROM integral_act_special WHERE id = ?";

	@Test
	public void ordersOpenActivitiesByStartTime() throws Exception
	{
		int later = special(day(2), day(5));
		int sooner = special(day(1), day(5));

		new TimeSortJob().execute(null);

		String order = "SELECT sort_time_flag FROM integral_act_special WHERE id = ?";
		// The open activity that starts sooner is expected to read '1 1', where it was inserted as
		// '9 1'. Its sort_time_flag must also come before that of the one starting a day later.
		assertEquals("1 1", one(FLAGS, sooner));
		assertTrue("by start time", number(order, sooner) < number(order, later));
	}

	@Ignore("TimeSortJob's SQL takes SYSDATE - 7 as seven days back, as Oracle does; MariaDB subtracts a number")
	@Test
	public void dropsActivitiesThatEndedInTheLastWeek() throws Exception
	{
		int ended = special(day(-3), day(-2));
		int old = special(day(-11), day(-10));

		new TimeSortJob().execute(null);

		assertEquals("ended 2 days ago", "0 0", one(FLAGS, ended));
		// '9 1' is exactly what special inserts, so the activity that ended ten days ago must be
		// left alone.
		assertEquals("ended 10 days ago: untouched", "9 1", one(FLAGS, old));
	}

	private static int special(Timestamp start, Timestamp end) throws Exception
	{
		return update("INSERT INTO integral_act_special (libcode, name, state, act_start_time, act_end_time, create_time, is_show_top, sort_state_flag)"
				+ " VALUES ('999', ?, 1, ?, ?, ?, 1, 9)", P, start, end, start);
	}
}
