/*
 * Tests the staff points pages of admin5588/integralManage.do. These cover supplementing
 * attendance and points for an activity, adding and taking points by item, deleting points logs,
 * and managing points items. Each instance builds its own library code from RUN and a static
 * counter, so every test's library, operator and readers are new. staff signs in an operator of
 * that library with a list of permission numbers. Results are checked in the page text and then in
 * reader_action, integral_log, p_integral_items and the reader's score.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.score;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/integralManage.do; its libraries, operators and readers hold "IM" and the run. */
public class IntegralManageActionIT {
	/**
	 * JUnit 4 makes a new instance for each test method, so incrementing this static counter in
	 * the field initializer gives every test a distinct lib.
	 */
	private static int count;
	private final String lib = "IM" + RUN + (++count);

	/** An operator of this test's library with the score supply, points log and points item permissions. */
	private WebClient staff() throws Exception {
		// The numbers are permission ids handed to AdminSession.staff. The last test shows that
		// 107 alone does not add an item, while 107 with 108 does.
		return AdminSession.staff(lib + "op", lib, 100, 107, 109, 110, 149, 173);
	}

	/** An activity of this test's library worth 2 points plus 1 for arriving on time, whose sign-in starts at signStart. */
	private static int special(String lib, java.sql.Timestamp signStart) throws Exception {
		// Returns the new activity's id. Only signStart varies between calls: tests pass day(-1)
		// where supplements must succeed and day(1) where they must be refused. A full attendance
		// is worth act_scores 2 plus on_time_score 1, which is 3.
		return update("INSERT INTO integral_act_special (libcode, category_id, state, name, act_type, act_scores, on_time_score, later_score,"
				+ " leave_early_score, sign_start_time, sign_end_time, act_start_time, act_end_time, create_time) VALUES (?, 0, 1, ?, 1, 2, 1, 0, 0, ?, ?, ?, ?, ?)",
				lib, lib + "act", signStart, day(2), day(0), day(2), day(0));
	}

	private String supply(WebClient web, String job, int specialId, String rdid) throws Exception {
		// cmd=increase and attendanceState=1 are fixed. job picks the command, and specialId and
		// rdid pick the target.
		return web.get("admin5588/integralManage.do?actionCmd=" + job + "&cmd=increase&attendanceState=1&specialId=" + specialId + "&rdid=" + rdid);
	}

	@Test
	public void increaseActionSignSignsInAndScoresOnceAfterTheSignInStart() throws Exception {
		WebClient web = staff();
		String rdid = reader(lib + "R", lib, 0, null);
		int specialId = special(lib, day(-1));
		assertTrue(supply(web, "increaseActionSign", specialId, rdid).contains("补充签到成功"));
		// 3 is act_scores 2 plus on_time_score 1, stored together with attendance_state 1.
		assertEquals("1 3", one("SELECT attendance_state || ' ' || total_score FROM reader_action WHERE special_id = ? AND rdid = ?", specialId, rdid));
		assertEquals(3, score(rdid));
		// A second supplement for the same activity and reader is refused with the existing-record
		// message.
		assertTrue(supply(web, "increaseActionSign", specialId, rdid).contains("已经有当前活动的考勤记录"));
		// An activity whose sign-in has not started is refused, and the score stays 3.
		assertTrue(supply(web, "increaseActionSign", special(lib, day(1)), rdid).contains("还未到签到开始时间"));
		assertEquals(3, score(rdid));
	}

	@Test
	public void increaseActionScoreAddsAgainWithoutASecondRecordUpToTheDailyMaximum() throws Exception {
		// The daily maximum is 4. The first increase gives 3, and the second would give 3 more,
		// but only 1 fits under the cap, as the reply states.
		update("INSERT INTO p_integral (libcode, state, date_act_max_score) VALUES (?, 1, 4)", lib);
		WebClient web = staff();
		String rdid = reader(lib + "R", lib, 0, null);
		int specialId = special(lib, day(-1));
		assertTrue(supply(web, "increaseActionScore", specialId, rdid).contains("补充加分成功"));
		assertTrue(supply(web, "increaseActionScore", specialId, rdid).contains("本次仅增加积分：1"));
		assertEquals(4, score(rdid));
		// The second increase updates the existing reader_action row instead of adding one.
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ? AND rdid = ?", specialId, rdid));
		assertTrue(supply(web, "increaseActionScore", special(lib, day(1)), rdid).contains("不允许补充加分"));
	}

	@Test
	public void listIntegralAddsAndSubtractsItemPointsButNeverBelowZero() throws Exception {
		WebClient web = staff();
		String rdid = reader(lib + "R", lib, 0, null);
		int plus = update("INSERT INTO p_integral_items (libcode, code, name, scores, flag, state) VALUES (?, 'p', 'plus', 3, 1, 1)", lib);
		int minus = update("INSERT INTO p_integral_items (libcode, code, name, scores, flag, state) VALUES (?, 'm', 'minus', 5, 0, 1)", lib);
		String list = "admin5588/integralManage.do?actionCmd=listIntegral&searchName=rdid&searchKey=" + rdid + "&rdid=" + rdid;
		// With 0 points the minus item is refused outright.
		assertTrue(web.get(list + "&cmd=decreaseScore&decreaseItemId=" + minus).contains("不允许再扣积分"));
		web.get(list + "&cmd=increaseScore&increaseItemId=" + plus);
		assertEquals(3, score(rdid));
		// Taking the 5-point item from 3 points stops at 0. The log row records −3, the amount
		// actually taken.
		web.get(list + "&cmd=decreaseScore&decreaseItemId=" + minus);
		assertEquals(0, score(rdid));
		assertEquals("-3", one("SELECT scores FROM integral_log WHERE rdid = ? AND log_type = '002'", rdid));
	}

	@Test
	public void deletingPointsLogsRevertsTheirPoints() throws Exception {
		WebClient web = staff();
		// The logs below are inserted directly without touching the score. The asserts imply the
		// reader starts at 1 point: deleting the −2 log adds 2 back (1 + 2 = 3), and deleting the
		// +6 log would reach −3 but stops at 0.
		String rdid = reader(lib + "R", lib, 1, null);
		int gain = update("INSERT INTO integral_log (libcode, rdid, log_type, scores, content, create_time) VALUES (?, ?, '001', 6, 'gain', ?)", lib, rdid, day(0));
		int loss = update("INSERT INTO integral_log (libcode, rdid, log_type, scores, content, create_time) VALUES (?, ?, '001', -2, 'loss', ?)", lib, rdid, day(0));
		web.get("admin5588/integralManage.do?actionCmd=listIntegral&cmd=deleteBatch&ids=" + loss);
		assertEquals(3, score(rdid));
		web.get("admin5588/integralManage.do?actionCmd=listIntegral&cmd=deleteBatch&ids=" + gain);
		assertEquals("a removal stops at zero", 0, score(rdid));
		assertEquals(0, number("SELECT COUNT(*) FROM integral_log WHERE id IN (?, ?)", gain, loss));
	}

	@Test
	public void pointsItemsAreAddedWithUniqueCodesAndNamesUpdatedAndDeleted() throws Exception {
		WebClient web = staff();
		String items = "admin5588/integralManage.do?actionCmd=listIntegralItem&flag=1&state=1";
		assertTrue(web.get(items + "&cmd=add&code=c1&name=one").contains("项目名称添加成功"));
		// Code and name must each be unique within the library. c1 again is refused, and the name
		// one again under c2 is refused, so c2 is never stored.
		assertTrue(web.get(items + "&cmd=add&code=c1&name=two").contains("代码号已经存在"));
		assertTrue(web.get(items + "&cmd=add&code=c2&name=one").contains("名称已经存在"));
		web.get(items + "&cmd=add&code=c3&name=three");
		int one = number("SELECT id FROM p_integral_items WHERE libcode = ? AND code = 'c1'", lib);
		// Updating c1 to the code c3, held by another item, leaves the item unchanged.
		web.get(items + "&cmd=update&code=c3&name=uno&id=" + one);
		assertEquals("another item's code is refused", "one", one("SELECT name FROM p_integral_items WHERE id = ?", one));
		web.get(items + "&cmd=update&code=c1&name=uno&scores=9&id=" + one);
		assertEquals("c1 uno 9", one("SELECT code || ' ' || name || ' ' || scores FROM p_integral_items WHERE id = ?", one));
		web.get(items + "&cmd=delete&id=" + one);
		assertEquals("three", one("SELECT GROUP_CONCAT(name) FROM p_integral_items WHERE libcode = ?", lib));
	}

	@Test
	public void addingAPointsItemNeedsTheAddPermission() throws Exception {
		String items = "admin5588/integralManage.do?actionCmd=listIntegralItem&flag=1&state=1&cmd=add&code=c1&name=one";
		AdminSession.staff(lib + "li", lib, 107).get(items);
		assertEquals(0, number("SELECT COUNT(*) FROM p_integral_items WHERE libcode = ?", lib));
		// With only permission 107 no item is added. With 107 and 108 the same request adds it.
		AdminSession.staff(lib + "ad", lib, 107, 108).get(items);
		assertEquals(1, number("SELECT COUNT(*) FROM p_integral_items WHERE libcode = ?", lib));
	}
}
