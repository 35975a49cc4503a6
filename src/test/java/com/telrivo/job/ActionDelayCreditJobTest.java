/*
 * Sets up activities whose attendance delay ends today or later, runs ActionDelayCreditJob, and
 * checks which sign-ups it settled.
 */
package com.telrivo.job;

import static com.telrivo.job.ActionCreditJobTest.badType;
import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import org.junit.Ignore;
import org.junit.Test;

/**
 * ActionDelayCreditJob: activities of library 999 whose end plus their attendance delay is today.
 */
public class ActionDelayCreditJobTest
{
	private static final String P = "JDC" + RUN;

	@Ignore("ActionDelayCreditJob's SQL adds the delay days to a date, as Oracle does; MariaDB adds a number")
	@Test
	public void settlesWhenTheDelayEndsToday() throws Exception
	{
		// one session of 2 days ago with a delay of 2 days
		int single = special("single", 1, 2);
		// The activity is dated 2 days ago with a delay of 2, so it settles today and attendance 2
		// becomes 'later'.
		signUp(single, 0, reader(P + "E1", "999", 10, ""), 2);
		// sessions of 3 and 2 days ago of an activity with a delay of 3 days
		int multi = special("multi", 2, 3);
		// A session 3 days ago plus a delay of 3 ends today: attendance 5 becomes absent, with 5 -
		// 2 = 3 total_score and 10 - 2 = 8 points.
		signUp(multi, session(multi, -3), reader(P + "E2", "999", 10, ""), 5);
		// A session 2 days ago plus 3 ends tomorrow, so E3 is left alone.
		signUp(multi, session(multi, -2), reader(P + "E3", "999", 10, ""), 0);

		new ActionDelayCreditJob().execute(null);

		assertEquals("later", badType(P + "E1"));
		assertEquals("nonArrival", badType(P + "E2"));
		// || joins state and score into one text value, read through one().
		assertEquals("not signed in: absent, activity points plus non-arrival points", "0 3",
				one("SELECT attendance_state || ' ' || total_score FROM reader_action WHERE rdid = ?", P + "E2"));
		assertEquals(8, score(P + "E2"));
		assertNull("delay not over yet", badType(P + "E3"));
	}

	private static int special(String name, int actType, int delay) throws Exception
	{
		// Start, end and creation are all day(-delay); sign-in is required and bad attendance is
		// on.
		return update("INSERT INTO integral_act_special (libcode, name, state, act_type, is_attendance_delay, is_not_sign, is_not_bad_attendance,"
				+ " act_scores, score_type, non_arrival_score, is_volunteer, act_start_time, act_end_time, create_time)"
				+ " VALUES ('999', ?, 1, ?, ?, 0, 0, 5, 1, -2, 0, ?, ?, ?)", P + name, actType, delay, day(-delay), day(-delay), day(-delay));
	}

	private static int session(int specialId, int days) throws Exception
	{
		// Returns the session id that signUp takes as date_id.
		return update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time) VALUES ('999', ?, ?, '09:00', '10:00')",
				specialId, day(days));
	}
}
