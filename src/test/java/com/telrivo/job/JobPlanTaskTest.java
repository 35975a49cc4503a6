/*
 * Starts JobPlanTask for a time two seconds away on a library of its own, polls until it acts, and
 * checks which frozen readers got the unlock score.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import com.telrivo.util.JobPlanTask;

import java.util.Calendar;

import org.junit.Test;

/**
 * JobPlanTask, started as WebContextListener starts it (daily at a time of day), here two seconds
 * from now: it gives readers whose freeze ended by yesterday their library's unlock score.
 */
public class JobPlanTaskTest
{
	private static final String P = "JPT" + RUN;

	@Test
	public void unfreezesTheScoresOfEndedFreezes() throws Exception
	{
		// A library code for this run, cut to 8 characters: 'JPT' plus the start of RUN.
		String lib = P.substring(0, 8);
		// unlock_original_scores 5 is the score the task is expected to restore.
		update("INSERT INTO p_integral (libcode, state, unlock_original_scores) VALUES (?, 1, 5)", lib);
		// Three cases: a freeze that ended yesterday (-1), one that ends today (0), and one that
		// ended 3 days ago for a reader whose score is already 2.
		freeze(reader(P + "1", lib, 0, ""), -1);
		freeze(reader(P + "2", lib, 0, ""), 0);
		freeze(reader(P + "3", lib, 2, ""), -3);

		int[] time = soon();
		new JobPlanTask(time[0], time[1], time[2]).start();
		// Polls every 250 ms for at most 40 rounds (10 seconds) until reader 1 changes; the extra
		// 500 ms lets the task finish the other rows.
		for (int i = 0; i < 40 && score(P + "1") == 0; i++)
			Thread.sleep(250);
		Thread.sleep(500);

		assertEquals("freeze ended yesterday", 5, score(P + "1"));
		assertEquals("freeze ends today", 0, score(P + "2"));
		assertEquals("score above 0", 2, score(P + "3"));
	}

	private static void freeze(String rdid, int days) throws Exception
	{
		// The table name as the schema spells it.
		update("INSERT INTO reader_freesze_day (rdid, freeze_end_day) VALUES (?, ?)", rdid, day(days));
	}

	/** Hour, minute and second two seconds from now. */
	static int[] soon()
	{
		Calendar calendar = Calendar.getInstance();
		// Carries into the minute and hour; close to midnight the hour wraps to 0.
		calendar.add(Calendar.SECOND, 2);
		return new int[] { calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND) };
	}
}
