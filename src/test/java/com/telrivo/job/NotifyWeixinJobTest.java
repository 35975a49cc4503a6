/*
 * Switches on library 999's sign-in reminder, creates a reading medal around today, and gives two
 * readers sign-in log rows. It then runs NotifyWeixinJob and checks that only the reader without a
 * sign-in today was reminded. Finally it undoes the medal and the switch.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import com.telrivo.db.jdbc.PLibcodeDAOImplJDBC;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * NotifyWeixinJob: during library 999's reading medal, readers who signed in before (log 220) but
 * not today get a WeChat reminder (the stand-in's /weixin), recorded in action_send_weixin.
 */
public class NotifyWeixinJobTest
{
	private static final String P = "JNW" + RUN;

	@Test
	public void remindsTheReadersWhoHaveNotSignedInToday() throws Exception
	{
		update("UPDATE action_config SET is_weixin_notify_sign = 1 WHERE libcode = '999'");
		// Paired with every change to action_config here: once after enabling and once after the
		// reset.
		PLibcodeDAOImplJDBC.setDirty(true);
		// Runs from 3 days ago to 3 days ahead, so today is inside; its id is kept for the delete
		// in finally.
		int medal = update("INSERT INTO action_read_medal (libcode, name, content, start_time, end_time, state) VALUES ('999', ?, 'Read daily', ?, ?, 1)", P, day(-3), day(3));
		try
		{
			// Only a sign-in yesterday, so this reader is expected to be reminded.
			signIn(reader(P + "1", "999", 0, ""), day(-1));
			signIn(reader(P + "2", "999", 0, ""), day(-1));
			// One second ago counts as a sign-in today, so no reminder.
			signIn(P + "2", new Timestamp(System.currentTimeMillis() - 1000));

			new NotifyWeixinJob().execute(null);

			assertEquals(1, number("SELECT COUNT(*) FROM action_send_weixin WHERE rdid = ? AND state = 1", P + "1"));
			assertTrue(records("weixin").contains("\"rdid\":\"" + P + "1\""));
			assertEquals("signed in today", 0, number("SELECT COUNT(*) FROM action_send_weixin WHERE rdid = ?", P + "2"));
		}
		finally
		{
			// Runs even when an assertion fails, so other tests don't meet the medal or the
			// switch.
			update("DELETE FROM action_read_medal WHERE id = ?", medal);
			update("UPDATE action_config SET is_weixin_notify_sign = NULL WHERE libcode = '999'");
			PLibcodeDAOImplJDBC.setDirty(true);
		}
	}

	private static void signIn(String rdid, Timestamp time) throws Exception
	{
		// A '220' row of 1 point in library 999, the kind the job reads.
		update("INSERT INTO integral_log (libcode, rdid, log_type, scores, create_time) VALUES ('999', ?, '220', 1, ?)", rdid, time);
	}
}
