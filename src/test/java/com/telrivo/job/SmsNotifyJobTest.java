/*
 * Creates activities whose sign-in starts tomorrow, directly or through a session, signs readers
 * up, and runs SmsNotifyJob. It then checks the SMS rows, the log rows and the requests the
 * recording service received. A second test puts a sign-up of a nonexistent reader before a real
 * one and checks that the real reader is still reminded.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * SmsNotifyJob: the day before, readers signed up to library 999's activities get an SMS through
 * the gateway (the stand-in's /sms) and a WeChat message, each recorded.
 */
public class SmsNotifyJobTest
{
	private static final String P = "JSN" + RUN;
	/**
	 * '13' plus 9 digits: e.g. nanoTime % 1e9 = 42 gives 1000000042, and substring(1) keeps
	 * 000000042, giving 13000000042, always 11 digits.
	 */
	private static final String PHONE = "13" + String.valueOf(System.nanoTime() % 1000000000L + 1000000000L).substring(1);

	@Test
	public void remindsTheReadersOfTomorrowsActivities() throws Exception
	{
		// Sign-in starts at midnight tomorrow.
		int single = special("single", 1, day(1));
		signUp(single, 0, reader(P + "1", "999", 0, PHONE), 5);
		// A 7-digit login id, so this reader gets no SMS.
		signUp(single, 0, reader(P + "2", "999", 0, "1380000"), 5);
		// The activity's sign-in starts in 5 days, but its session is tomorrow, so P3 is reminded
		// through the session.
		int multi = special("multi", 2, day(5));
		int session = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time, sign_start_time, sign_end_time)"
				+ " VALUES ('999', ?, ?, '09:00', '10:00', '08:30', '09:00')", multi, day(1));
		signUp(multi, session, reader(P + "3", "999", 0, PHONE), 5);

		new SmsNotifyJob().execute(null);

		// P1 and P3 share PHONE, with one SMS per activity.
		assertEquals("sent, of both activities", 2, number("SELECT COUNT(*) FROM action_send_sms WHERE mobile = ? AND state = 1", PHONE));
		assertTrue(one("SELECT content FROM action_send_sms WHERE rdid = ?", P + "3").contains(P + "multi"));
		assertTrue(records("sms").contains(PHONE));
		assertEquals("no 11-digit phone: no SMS", 0, number("SELECT COUNT(*) FROM action_send_sms WHERE rdid = ?", P + "2"));
		// _ matches exactly one character, so P1 and P3 count but the other test's P + 'N9' and P
		// + 'NONE' don't.
		assertEquals(2, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '300' AND content LIKE ?", "%" + P + "_"));
		assertEquals("WeChat", 1, number("SELECT COUNT(*) FROM action_send_weixin WHERE rdid = ? AND state = 1", P + "1"));
		assertTrue(records("weixin").contains(P + "single"));
	}

	@Test
	public void aSignUpOfNoKnownReaderSkipsOnlyThatOne() throws Exception
	{
		String phone = "13" + String.valueOf(System.nanoTime() % 1000000000L + 1000000000L).substring(1);
		int special = special("gone", 1, day(1));
		// There is no reader row for this rdid.
		int none = signUp(special, 0, P + "NONE", 5);
		// Dated two days ago, earlier than the other sign-up's date of yesterday.
		update("UPDATE reader_action SET enter_for_time = ? WHERE id = ?", day(-2), none);
		signUp(special, 0, reader(P + "N9", "999", 0, phone), 5);
		try
		{
			new SmsNotifyJob().execute(null);
		}
		finally
		{
			// Removed even if the job throws, so no sign-up of an unknown reader is left behind.
			update("DELETE FROM reader_action WHERE id = ?", none);
		}

		assertEquals("the reader after it is reminded", 1, number("SELECT COUNT(*) FROM action_send_sms WHERE rdid = ? AND mobile = ?", P + "N9", phone));
	}

	private static int special(String name, int actType, java.sql.Timestamp signStart) throws Exception
	{
		// Sign-in start, sign-in end and activity start all take signStart; SMS and WeChat notices
		// are both on; the activity ends in 6 days.
		return update("INSERT INTO integral_act_special (libcode, name, state, act_type, is_sms_notify, is_weixin_notify, action_site,"
				+ " sign_start_time, sign_end_time, act_start_time, act_end_time, create_time) VALUES ('999', ?, 1, ?, 1, 1, 'Hall', ?, ?, ?, ?, ?)",
				P + name, actType, signStart, signStart, signStart, day(6), day(0));
	}
}
