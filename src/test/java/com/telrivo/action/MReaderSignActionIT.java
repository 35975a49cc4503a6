/*
 * Tests the staff sign-in desk of the mobile site end to end, using JobDb helpers to seed
 * activities, readers and sign-ups, and then calling the desk through one logged-in WebClient.
 * Each test creates its rows with the run's RUN suffix, calls login() before any desk command and
 * reads back reader_action, integral_act_special and the reader's score to see what the server
 * stored. The cases cover sign-in and sign-out order, walk-in quotas, the library's daily score
 * cap, batch attendance and added places.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.score;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import com.telrivo.WebClient;

import org.junit.Test;

/** The staff's sign-in desk on the mobile site (mb/mReaderSign.do), after the staff login. */
public class MReaderSignActionIT {
	/**
	 * A new instance is made per test method under JUnit, so each test gets its own client, and
	 * the session cookie from login() carries over to every later desk call in that test.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void listDateActionListsTodaysActivitiesToStaffOnly() throws Exception {
		// The activity starts at day(0) and ends 1000 ms before day(1), so it stays inside the day
		// that day(0) opens whenever the test runs.
		int id = special("M5today" + RUN, "act_start_time", day(0), "act_end_time", new Timestamp(day(1).getTime() - 1000));
		assertTrue(web.get("mb/mReaderSign.do?actionCmd=listDateAction").contains("您还未登录系统"));
		login();
		// rows=1000 widens the page so the new activity is found among any others of today;
		// matching the id followed by a comma stops id 12 from matching 123.
		assertTrue(web.get("mb/mReaderSign.do?actionCmd=listDateAction&rows=1000").contains("\"id\":" + id + ","));
	}

	@Test
	public void signAndSignOutRecordTheAttendanceOnce() throws Exception {
		// act_scores 2 plus on_time_score 3 is the 5 that score(rdid) must show after an on-time
		// sign-in.
		int id = special("M5sign" + RUN, "act_scores", 2, "on_time_score", 3);
		String rdid = reader("mSign"), absent = reader("mAbsent");
		int action = signUp(id, 0, rdid, 5);
		login();
		// Sign-out is tried first to prove it is refused while the reader has not signed in.
		assertTrue(desk(id, "signOut", rdid).contains("读者还未签到，不允许签出操作！"));
		assertTrue(desk(id, "sign", rdid).contains("签到成功！"));
		assertEquals(1, number("SELECT attendance_state FROM reader_action WHERE id = ?", action));
		assertEquals("activity and on-time scores", 5, score(rdid));
		// A second sign-in of the same reader is refused, and a reader with no sign-up row is
		// refused too.
		assertTrue(desk(id, "sign", rdid).contains("报名记录已经签到过了，不允许重复签到！"));
		assertTrue(desk(id, "sign", absent).contains("没有该活动的报名记录，不允许签到！"));
		assertTrue(desk(id, "signOut", rdid).contains("签出成功！"));
		assertEquals(1, number("SELECT is_sign_out FROM reader_action WHERE id = ?", action));
		assertTrue(desk(id, "signOut", rdid).contains("读者已经签出，不允许重复操作！"));
		// Signing out adds no points: the score stays at the 5 earned by the sign-in.
		assertEquals(5, score(rdid));
	}

	@Test
	public void walkInSignInKeepsToTheQuota() throws Exception {
		// With act_type 0 and a limit of one place, the desk signs in a reader who has no sign-up
		// by creating the reader_action row itself; the second walk-in finds the place taken, so
		// the row count stays at one.
		int id = special("M5walk" + RUN, "act_type", 0, "enter_for_limit_num", 1);
		String first = reader("mWalk1");
		login();
		assertTrue(desk(id, "sign", first).contains("签到成功！"));
		assertEquals(1, number("SELECT attendance_state FROM reader_action WHERE special_id = ? AND rdid = ?", id, first));
		assertTrue(desk(id, "sign", reader("mWalk2")).contains("对不起！本次活动名额已满，不允许签到！"));
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ?", id));
	}

	@Test
	public void sessionSignInKeepsToTheDailyScoreMaximum() throws Exception {
		String lib = "M5" + RUN;
		// A library rule with date_act_max_score 4 caps the 10-point activity, so the response
		// reports only 4 added and the reader's score is 4, not 10.
		update("INSERT INTO p_integral (libcode, state, date_act_max_score) VALUES (?, 1, 4)", lib);
		int id = special("M5max" + RUN, "libcode", lib, "act_type", 2, "act_scores", 10);
		// A session of today whose sign window spans the whole day, so the sign-in always falls
		// inside it; the value returned by update is used as the dateId.
		int date = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, sign_start_time, sign_end_time, start_time, end_time, enter_for_limit_num)"
				+ " VALUES (?, ?, ?, '00:00', '23:59', '00:00', '23:59', 5)", lib, id, day(0));
		String rdid = reader("mMax");
		signUp(id, date, rdid, 5);
		login();
		assertTrue(web.get("mb/mReaderSign.do?actionCmd=listReaderSign&cmd=sign&specialId=" + id + "&dateId=" + date + "&rdid=" + rdid)
				.contains("本次仅增加积分：4"));
		assertEquals(4, score(rdid));
	}

	@Test
	public void batchSignAndAddedPlacesAreStored() throws Exception {
		int id = special("M5batch" + RUN);
		int a = signUp(id, 0, reader("mBatchA"), 5), b = signUp(id, 0, reader("mBatchB"), 5);
		login();
		// ids repeats once per reader action, and the response reports both of the two as
		// processed.
		assertTrue(web.get("mb/mReaderSign.do?actionCmd=listReaderSign&cmd=batchSign&batchAttendanceState=1&specialId=" + id + "&ids=" + a + "&ids=" + b)
				.contains("批处理考勤记录成功数量（2）"));
		assertEquals(2, number("SELECT COUNT(*) FROM reader_action WHERE id IN (?, ?) AND attendance_state = 1", a, b));
		// addNum 0 is refused; addNum 3 then raises the limit to 13, so the activity made by
		// special() starts with 10 places.
		assertTrue(web.get("mb/mReaderSign.do?actionCmd=listReaderSign&cmd=addEnterForNum&addNum=0&specialId=" + id).contains("增加的名额数量必须为正数！"));
		web.get("mb/mReaderSign.do?actionCmd=listReaderSign&cmd=addEnterForNum&addNum=3&specialId=" + id);
		assertEquals(13, number("SELECT enter_for_limit_num FROM integral_act_special WHERE id = ?", id));
	}

	@Test
	public void batchChangeFromAbsentToOnTimeGrantsTheActivityScore() throws Exception {
		// With non_arrival_score 0 and a sign-up given 0 in place of 5, the reader starts with
		// nothing; batch state 1 then grants 2 + 3 = 5, both to the action's total_score and to
		// the reader.
		int id = special("M5absent" + RUN, "act_scores", 2, "on_time_score", 3, "non_arrival_score", 0);
		String rdid = reader("mLate");
		int action = signUp(id, 0, rdid, 0);
		login();
		web.get("mb/mReaderSign.do?actionCmd=listReaderSign&cmd=batchSign&batchAttendanceState=1&specialId=" + id + "&ids=" + action);
		assertEquals(5, number("SELECT total_score FROM reader_action WHERE id = ?", action));
		assertEquals("activity and on-time scores", 5, score(rdid));
	}

	/**
	 * Uses the admin login of memberLogin.do with the captcha turned off; the session cookie stays
	 * in web for the desk calls.
	 */
	private void login() throws Exception {
		web.get("mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0");
	}

	/**
	 * Builds a listReaderSign call with no dateId, for the activity as a whole; cmd is sign or
	 * signOut in these tests.
	 */
	private String desk(int specialId, String cmd, String rdid) throws Exception {
		return web.get("mb/mReaderSign.do?actionCmd=listReaderSign&cmd=" + cmd + "&specialId=" + specialId + "&rdid=" + rdid);
	}
}
