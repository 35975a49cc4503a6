/*
 * Sets up library 999's credit and blacklist rules, activities, sign-ups and bad-attendance rows,
 * then runs ActionCreditJob once in the class setup. Each test reads back one part of the result.
 * Every reader id starts with P, so the assertions select only this run's rows. Readers start at
 * 10 points unless noted, so each score difference is what the job added or deducted. Afterwards
 * only the rule rows and the daily cap are undone.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ActionCreditJob on library 999 (the one netoffice.xml's library_codes names): one run settles the
 * activities set up below, then this year's bad credit and blacklist; each test checks one part.
 */
public class ActionCreditJobTest
{
	/**
	 * Prefix of every reader id and activity name in this class; the run suffix keeps repeated
	 * runs from colliding.
	 */
	private static final String P = "JAC" + RUN;
	/**
	 * Captured once: the rule rows carry it as create_time, and dropRules deletes exactly those
	 * rows by matching it.
	 */
	private static final Timestamp NOW = new Timestamp(System.currentTimeMillis());

	/**
	 * All setup and the single job run happen here, before any test, so the tests only read rows
	 * and may run in any order.
	 */
	@BeforeClass
	public static void runJob() throws Exception
	{
		// the rules of library 999: bad credit at 2 'later' (3 points), blacklist at 2 'nonArrival'
		// (4 points, 30 days) or 1 volunteer lateness/absence (10 days)
		update("INSERT INTO action_bad_credit_rule (libcode, year_later_num, year_leave_num, year_non_arrival_num, year_leave_early_num,"
				+ " year_deduct_score, state, create_time) VALUES ('999', 2, 0, 0, 0, 3, 1, ?)", NOW);
		update("INSERT INTO action_blacklist_rule (libcode, year_later_num, year_leave_num, year_non_arrival_num, year_leave_early_num,"
				+ " year_deduct_score, year_limit_day, bad_attendance_num, delay_day_num, is_forbid_year, state, create_time)"
				+ " VALUES ('999', 0, 0, 2, 0, 4, 30, 1, 10, 0, 1, ?)", NOW);
		// Caps a reader's points per day at 6; A2 below already has 4 today, so only 2 of the
		// activity's 5 points may be added.
		update("UPDATE p_integral SET date_act_max_score = 6 WHERE libcode = '999'");

		// settlement: a no-sign activity worth 5 points, one that needs signing in (non-arrival -2),
		// one without bad attendance, and a multi-session activity whose session ended today
		int free = special("free", 1, 0, 1, 0);
		signUp(free, 0, reader(P + "A1", "999", 0, ""), 0);
		signUp(free, 0, reader(P + "A2", "999", 0, ""), 0);
		// Points already earned today, which the test expects to count toward the cap: 4 + 2 = 6.
		update("INSERT INTO integral_log (libcode, rdid, log_type, scores, create_time) VALUES ('999', ?, '001', 4, ?)", P + "A2", NOW);
		int signed = special("signed", 0, 0, 1, 0);
		// Sign-in activity: attendance 2 is expected to become 'later'; 5 (not signed in) becomes
		// 'nonArrival' with state 0 and 10 - 2 = 8 points; 1 gives no bad row at all.
		signUp(signed, 0, reader(P + "B1", "999", 10, ""), 2);
		signUp(signed, 0, reader(P + "B2", "999", 10, ""), 5);
		signUp(signed, 0, reader(P + "B3", "999", 10, ""), 1);
		// isNotBadAttendance = 1: C1 has attendance 0, yet must get no bad-attendance row.
		signUp(special("nobad", 0, 1, 1, 0), 0, reader(P + "C1", "999", 10, ""), 0);
		int multi = special("multi", 0, 0, 2, 0);
		// A session dated today. Its generated id becomes the sign-up's date_id, and attendance 4
		// is expected to give 'leaveEarly'.
		int session = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time) VALUES ('999', ?, ?, '00:00', '00:00')",
				multi, day(0));
		signUp(multi, session, reader(P + "M1", "999", 10, ""), 4);
		// two bad-attendance rows of one sign-up: the later one is removed
		badAttendance(P + "D1", "leave", 0, day(-1), 77);
		badAttendance(P + "D1", "leave", 0, NOW, 77);

		// this year's bad attendance for the credit and blacklist rules
		badAttendance(reader(P + "K1", "999", 10, ""), "later", 0, NOW, 1);
		badAttendance(P + "K1", "later", 0, NOW, 2);
		// One 'later' and one 'leave': the counts are kept per type, so neither reaches its
		// threshold.
		badAttendance(reader(P + "K2", "999", 10, ""), "later", 0, NOW, 1);
		badAttendance(P + "K2", "leave", 0, NOW, 2);
		// Only one 'later', but an existing bad-credit row: the job is expected to delete that row
		// and log the removal.
		badAttendance(reader(P + "K3", "999", 10, ""), "later", 0, NOW, 1);
		update("INSERT INTO action_bad_credit (libcode, type, rdid, credit_content, create_time) VALUES ('999', 0, ?, 'old', ?)", P + "K3", NOW);
		// Two 'nonArrival' rows reach year_non_arrival_num 2: blacklisted for 30 days, with 10 - 4
		// = 6 points.
		badAttendance(reader(P + "L1", "999", 10, ""), "nonArrival", 0, NOW, 1);
		badAttendance(P + "L1", "nonArrival", 0, NOW, 2);
		// isVolunteer = 1: a single volunteer lateness reaches bad_attendance_num 1 and takes the
		// 10-day delay.
		badAttendance(reader(P + "L2", "999", 10, ""), "later", 1, NOW, 1);
		// Type 0 gives L3 and type 1 gives L4. Each has one 'leave' and an existing blacklist
		// entry, and only the type 0 entry is expected to go.
		for (int type = 0; type < 2; type++)
		{
			String rdid = reader(P + "L" + (3 + type), "999", 10, "");
			badAttendance(rdid, "leave", 0, NOW, 1);
			update("INSERT INTO action_reader_blacklist (libcode, type, rdid, blacklist_content, create_time) VALUES ('999', ?, ?, 'old', ?)",
					type, rdid, NOW);
		}

		// Run synchronously with a null context, after all the rows above are in place.
		new ActionCreditJob().execute(null);
	}

	@AfterClass
	public static void dropRules() throws Exception
	{
		// Undoes only the rule rows and the cap; readers, activities and attendance rows stay,
		// kept apart by their P prefix.
		update("UPDATE p_integral SET date_act_max_score = NULL WHERE libcode = '999'");
		update("DELETE FROM action_bad_credit_rule WHERE libcode = '999' AND create_time = ?", NOW);
		update("DELETE FROM action_blacklist_rule WHERE libcode = '999' AND create_time = ?", NOW);
	}

	@Test
	public void settlesTheActivitiesThatEndedToday() throws Exception
	{
		assertEquals("no-sign activity: its points", 5, score(P + "A1"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_message WHERE rdid = ?", P + "A1"));
		assertEquals("late", "later", badType(P + "B1"));
		assertEquals("not signed in: now absent", 0, number("SELECT attendance_state FROM reader_action WHERE rdid = ?", P + "B2"));
		// 10 points plus the activity's non_arrival_score of -2.
		assertEquals("non-arrival points", 8, score(P + "B2"));
		assertEquals("nonArrival", badType(P + "B2"));
		assertNull("present", badType(P + "B3"));
		assertEquals("session of today, left early", "leaveEarly", badType(P + "M1"));
	}

	@Test
	public void appliesTheDailyCapTheSkipAndTheDeduplication() throws Exception
	{
		// The cap of 6 minus the 4 logged today leaves 2 of the activity's 5.
		assertEquals("4 of 6 earned today: only 2 more", 2, score(P + "A2"));
		assertNull("activity without bad attendance", badType(P + "C1"));
		// A create_time before midnight today picks the row dated yesterday.
		assertEquals("the earliest is kept", 1, number("SELECT COUNT(*) FROM action_bad_attendance WHERE rdid = ? AND create_time < ?", P + "D1", day(0)));
		assertEquals(1, number("SELECT COUNT(*) FROM action_bad_attendance WHERE rdid = ?", P + "D1"));
	}

	@Test
	public void badCreditFollowsThisYearsCounts() throws Exception
	{
		// The content names the 'later' count, 2.
		assertEquals("迟到次数：2", one("SELECT credit_content FROM action_bad_credit WHERE rdid = ?", P + "K1"));
		assertEquals("deducted on creation", 7, score(P + "K1"));
		assertEquals("1 late and 1 leave are not 2 late", 0, number("SELECT COUNT(*) FROM action_bad_credit WHERE rdid = ?", P + "K2"));
		assertEquals(10, score(P + "K2"));
		assertEquals("no longer qualifies: removed", 0, number("SELECT COUNT(*) FROM action_bad_credit WHERE rdid = ?", P + "K3"));
		// The removal is logged with the reader id in its content.
		assertEquals(1, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '221' AND content LIKE ?", "%" + P + "K3%"));
		assertEquals("absences are not lateness", 0, number("SELECT COUNT(*) FROM action_bad_credit WHERE rdid = ?", P + "L1"));
	}

	@Test
	public void blacklistFollowsThisYearsCounts() throws Exception
	{
		// freeze_end_date read as text: today + 30 days at 01:00:00, as freezeEnd builds it.
		assertEquals(freezeEnd(30), one("SELECT freeze_end_date FROM action_reader_blacklist WHERE rdid = ?", P + "L1"));
		// 10 minus 4, the blacklist rule's year_deduct_score.
		assertEquals("deducted on creation", 6, score(P + "L1"));
		assertEquals("volunteer lateness: the volunteer delay", freezeEnd(10), one("SELECT freeze_end_date FROM action_reader_blacklist WHERE rdid = ?", P + "L2"));
		assertEquals("lateness is not absence", 0, number("SELECT COUNT(*) FROM action_reader_blacklist WHERE rdid = ?", P + "K1"));
		assertEquals("automatic entry removed", 0, number("SELECT COUNT(*) FROM action_reader_blacklist WHERE rdid = ?", P + "L3"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '222' AND content LIKE ?", "%" + P + "L3%"));
		assertEquals("manual entry kept", 1, number("SELECT COUNT(*) FROM action_reader_blacklist WHERE rdid = ?", P + "L4"));
	}

	/** An activity of library 999 that ended at midnight today. */
	static int special(String name, int isNotSign, int isNotBadAttendance, int actType, int delay) throws Exception
	{
		// Column order differs from parameter order: actType, then delay as is_attendance_delay,
		// then isNotSign and isNotBadAttendance. Start and creation are day(-delay - 1) and the
		// end is day(-delay), so with delay 0 the activity runs from yesterday's midnight to
		// today's, worth 5 points with a non-arrival score of -2.
		return update("INSERT INTO integral_act_special (libcode, name, state, act_type, is_attendance_delay, is_not_sign, is_not_bad_attendance,"
				+ " act_scores, score_type, non_arrival_score, is_volunteer, is_group_action, act_start_time, act_end_time, create_time)"
				+ " VALUES ('999', ?, 1, ?, ?, ?, ?, 5, 1, -2, 0, 0, ?, ?, ?)",
				P + name, actType, delay, isNotSign, isNotBadAttendance, day(-delay - 1), day(-delay), day(-delay - 1));
	}

	static void badAttendance(String rdid, String type, int isVolunteer, Timestamp time, int readerActionId) throws Exception
	{
		// Creates only the attendance row; callers wrap the rdid in reader() when the reader must
		// exist too.
		update("INSERT INTO action_bad_attendance (libcode, type, rdid, reader_action_id, action_content, create_time, is_volunteer)"
				+ " VALUES ('999', ?, ?, ?, 'test', ?, ?)", type, rdid, readerActionId, time, isVolunteer);
	}

	static String badType(String rdid) throws Exception
	{
		// Returns the type of the reader's first row, or null when there is none; callers use it
		// for readers with at most one row.
		return one("SELECT type FROM action_bad_attendance WHERE rdid = ?", rdid);
	}

	private static String freezeEnd(int days)
	{
		// For example, days = 30 gives today + 30 as yyyy-MM-dd plus a fixed 01:00:00, the text
		// the freeze_end_date column is expected to return.
		return new SimpleDateFormat("yyyy-MM-dd").format(day(days)) + " 01:00:00";
	}
}
