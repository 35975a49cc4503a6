/*
 * Drives the session page of admin5588/dateArrange.do for activities made by activity, each with
 * 10 places and act_type 2. Single add and update share SESSION, so every such session falls on
 * 2030-05-06 from 09:00, with signing from 08:30 to 10:00; only the end time and the quota vary.
 * batchAddArrange instead spreads sessions over chosen weekdays. The tests check the quota
 * arithmetic, the overlap rule, and that readers already signed up for an is_enter_for_all
 * activity are placed in new sessions. They also cover the permission and sign-up guards on add
 * and delete.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The sessions (date arrangements) of an activity, on admin5588/dateArrange.do. */
public class DateArrangeActionIT {
	private static final String PAGE = "admin5588/dateArrange.do?actionCmd=";
	/**
	 * The request ends at specialId= so callers append the activity id.
	 */
	private static final String SESSION = "&libcode=999&departId=0&actionDate=2030-05-06&signStartTime=08:30&signEndTime=10:00&startTime=09:00&specialId=";
	private static final String COUNT = "SELECT COUNT(*) FROM action_date_arrange WHERE special_id = ?";

	@Test
	public void addsUpdatesAndDeletesASessionWithinTheQuota() throws Exception {
		WebClient web = AdminSession.login();
		int special = activity("q", 0);
		assertTrue(web.get(PAGE + "add&endTime=10:00&enterForLimitNum=6" + SESSION + special).contains("活动场次添加成功！"));
		int id = number("SELECT id FROM action_date_arrange WHERE special_id = ? AND TO_CHAR(action_date, 'YYYY-MM-DD') = '2030-05-06'"
				+ " AND start_time = '09:00' AND end_time = '10:00' AND enter_for_limit_num = 6", special);
		// The same date, start and end as the existing session is refused as a duplicate.
		assertTrue(web.get(PAGE + "add&endTime=10:00&enterForLimitNum=1" + SESSION + special).contains("时间段已经存在，不允许重复！"));
		// The first session took 6 of the 10 places, so a request for 5 is refused, showing 4
		// remaining (10 − 6).
		assertTrue(web.get(PAGE + "add&endTime=11:00&enterForLimitNum=5" + SESSION + special).contains("名额不够分配，活动总名额为：10，剩余名额：4"));
		// Updating the session itself to 11 shows 10 remaining, so its own 6 places aren't counted
		// against it; 10 then fits.
		assertTrue(web.get(PAGE + "update&endTime=10:30&enterForLimitNum=11&id=" + id + SESSION + special).contains("名额不够分配，活动总名额为：10，剩余名额：10！"));
		assertTrue(web.get(PAGE + "update&endTime=10:30&enterForLimitNum=10&id=" + id + SESSION + special).contains("活动场次修改成功！"));
		assertEquals("10:30 10", one("SELECT CONCAT(CONCAT(end_time, ' '), enter_for_limit_num) FROM action_date_arrange WHERE id = ?", id));
		assertTrue(web.get(PAGE + "list&cmd=delete&id=" + id).contains("活动场次删除成功！"));
		assertEquals(0, number(COUNT, special));
	}

	@Test
	public void addsTheGivenNumberOfSessionsOnTheChosenWeekdaysWithoutOverlaps() throws Exception {
		WebClient web = AdminSession.login();
		int special = activity("b", 1);
		String batch = PAGE + "batchAddArrange&times=2&departId=0&enterForLimitNum=3&startDate=2030-05-06&endDate=2030-05-12&periods=1&periods=3&periods=5"
				+ "&startTime1=09:00&endTime1=10:00&signStartTime1=08:30&signEndTime1=10:00&specialId=" + special;
		// 2030-05-06 is a Monday. Periods 1, 3 and 5 match Monday, Wednesday and Friday in the
		// week up to 05-12, but with times=2 only the sessions on 05-06 and 05-08 are made.
		assertTrue(web.get(batch).contains("成功创建场次数量（2）"));
		assertEquals("2030-05-06 2030-05-08", one("SELECT GROUP_CONCAT(TO_CHAR(action_date, 'YYYY-MM-DD') ORDER BY action_date SEPARATOR ' ')"
				+ " FROM action_date_arrange WHERE special_id = ? AND start_time = '09:00'", special));
		// Rerunning the same batch makes none, and the count stays at 2.
		assertTrue("overlapping sessions are skipped", web.get(batch).contains("成功创建场次数量（0）"));
		assertEquals(2, number(COUNT, special));
	}

	@Test
	public void batchAddNeedsTheAddRightAndEnrolsTheActivitysReaders() throws Exception {
		int special = activity("be", 1);
		// R0001 is signed up before any session exists.
		signUp(special, 0, "R0001", 0);
		String batch = PAGE + "batchAddArrange&times=1&departId=0&enterForLimitNum=3&startDate=2030-05-06&endDate=2030-05-06&periods=1"
				+ "&startTime1=09:00&endTime1=10:00&signStartTime1=08:30&signEndTime1=10:00&specialId=" + special;
		// An operator holding only 142 is refused batch add.
		assertTrue(AdminSession.staff("DRb" + RUN, "999", 142).get(batch).contains("你没有添加活动时间安排的权限！"));
		assertTrue(AdminSession.login().get(batch).contains("成功创建场次数量（1）"));
		// After the admin's batch, R0001 has a reader_action tied to the new session.
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action a, action_date_arrange b WHERE a.date_id = b.id AND b.special_id = ? AND a.rdid = 'R0001'", special));
	}

	@Test
	public void enrolsTheActivitysReadersInANewSessionAndKeepsItWhileSignedUp() throws Exception {
		WebClient web = AdminSession.login();
		int special = activity("e", 1);
		signUp(special, 0, "R0001", 0);
		assertTrue(web.get(PAGE + "add&endTime=10:00&enterForLimitNum=99" + SESSION + special).contains("活动场次添加成功！"));
		int id = number("SELECT id FROM action_date_arrange WHERE special_id = ?", special);
		// The new session gets a reader_action for R0001 with its date_id, and that row then
		// blocks the admin's delete.
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ? AND date_id = ? AND rdid = 'R0001'", special, id));
		assertTrue(web.get(PAGE + "list&cmd=delete&id=" + id).contains("该活动场次已经有报名记录，不允许删除！请先删除报名记录。"));
		WebClient lister = AdminSession.staff("DRs" + RUN, "999", 142);
		// An operator holding only 142 is refused delete and add, and an anonymous client is told
		// to log in; the single session survives.
		assertTrue(lister.get(PAGE + "list&cmd=delete&id=" + id).contains("你没有删除活动时间安排的权限！"));
		assertTrue(lister.get(PAGE + "add&endTime=12:00&enterForLimitNum=1" + SESSION + special).contains("你没有添加活动时间安排的权限！"));
		assertTrue(new WebClient().get(PAGE + "list").contains("您还未登录系统，或系统超时退出！"));
		assertEquals(1, number(COUNT, special));
	}

	/** An activity of 10 places; enterForAll 1 puts its readers in every session. */
	private static int activity(String name, int enterForAll) throws Exception {
		// State 1, act_type 2 and a quota of 10 are fixed; the name joins DR, the given tag and
		// RUN.
		return update("INSERT INTO integral_act_special (libcode, name, state, act_type, enter_for_limit_num, is_enter_for_all) VALUES ('999', ?, 1, 2, 10, ?)",
				"DR" + name + RUN, enterForAll);
	}
}
