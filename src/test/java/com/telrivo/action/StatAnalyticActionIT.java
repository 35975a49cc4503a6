/*
 * For each test, builds a library of its own with one activity and two sign-ups, plus an operator
 * of that library. It then requests statistics pages and matches table cells against figures that
 * follow from those rows. JUnit makes a new instance per test method, so the count field gives
 * every test a distinct lib, and one test's rows never add to another's totals. Pages whose cells
 * are spread over lines are first squeezed by a regex that strips the whitespace around td and tr
 * tags.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * The jobs of admin5588/statAnalytic.do over an activity of a library of the test's own ("ST" and the run)
 * with two sign-ups: reader A came on time (2 hours, 3 points), reader B did not come.
 */
public class StatAnalyticActionIT {
	private static int count;
	/**
	 * Field initializers run once per instance, so lib ends in 1, 2, 3 and so on, in the order
	 * instances are created within a run.
	 */
	private final String lib = "ST" + RUN + (++count);
	/**
	 * The window is wide enough to cover every row the setup dates with day(0).
	 */
	private static final String PERIOD = "&startDate=2000-01-01&endDate=2099-12-31";

	/** The activity and its sign-ups, and an operator of the library with the statistics permissions. */
	private WebClient statistics() throws Exception {
		// The limit is 10. The activity is created and starts today and ends tomorrow, and the
		// returned id links the sign-ups to it.
		int specialId = update("INSERT INTO integral_act_special (libcode, category_id, state, name, act_type, enter_for_limit_num, is_group_action,"
				+ " publish_type, act_start_time, act_end_time, create_time) VALUES (?, 0, 1, ?, 1, 10, 0, 0, ?, ?, ?)", lib, lib + "act", day(0), day(1), day(0));
		for (String name : new String[] {"A", "B"}) {
			// Each rdid is lib plus A or B, which later tests use to find a given reader.
			String rdid = reader(lib + name, lib, 0, null);
			boolean came = name.equals("A");
			// A gets attendance 1, 3 points and 2 hours; B gets zeros. This is where the single
			// sign-in and the 2.0 hours asserted below come from.
			update("INSERT INTO reader_action (special_id, rdid, rdname, libcode, state, attendance_state, attendance_score, total_score, action_timing_hours,"
					+ " is_extra, enter_for_time, register_time) VALUES (?, ?, ?, ?, 1, ?, 0, ?, ?, 0, ?, ?)",
					specialId, rdid, rdid, lib, came ? 1 : 0, came ? 3 : 0, came ? 2 : 0, day(0), day(0));
		}
		return AdminSession.staff(lib + "op", lib, 174, 304, 305, 308, 309);
	}

	@Test
	public void viewHomeCountsTodaysActivitiesAndTheVisitsOfTheLastSevenDays() throws Exception {
		WebClient web = statistics();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day(-3));
		// Creates the visit row of library 999 for three days ago only if none exists, so reruns
		// reuse the same row, and the update then overwrites its counts.
		update("INSERT INTO action_visit_stat (libcode, create_time) SELECT '999', ? FROM dual WHERE NOT EXISTS"
				+ " (SELECT 1 FROM action_visit_stat WHERE libcode = '999' AND TO_CHAR(create_time, 'YYYY-MM-DD') = ?)", day(-3), date);
		// Powers of two and distinct hundreds keep each sum unambiguous: views 1+2+4+8+16 = 31,
		// logins 32+64 = 96, sign-ups 100+200+400 = 700, sign-ins 1000+2000 = 3000.
		update("UPDATE action_visit_stat SET web_view_count = 1, weixin_view_count = 2, api_view_count = 4, web_home_view_count = 8, weixin_home_view_count = 16,"
				+ " web_login_count = 32, weixin_login_count = 64, web_enter_for_count = 100, weixin_enter_for_count = 200, api_enter_for_count = 400,"
				+ " web_sign_count = 1000, weixin_sign_count = 2000 WHERE libcode = '999' AND TO_CHAR(create_time, 'YYYY-MM-DD') = ?", date);
		// The expected number is read from the same table, because other rows created today also
		// count.
		int today = number("SELECT COUNT(*) FROM integral_act_special WHERE TO_CHAR(create_time, 'YYYY-MM-DD') = TO_CHAR(SYSDATE, 'YYYY-MM-DD')");
		String page = web.get("admin5588/statAnalytic.do?actionCmd=viewHome");
		assertTrue(page, page.contains("<td>发布活动</td><td>" + today + "</td>"));
		// substring(5) drops the year and leaves the month-day label that the page shows for each
		// day.
		assertTrue(page, page.contains("<td>" + date.substring(5) + "</td><td>31</td><td>96</td><td>700</td><td>3000</td>"));
	}

	@Test
	public void theActivityStatisticsCountSignUpsAndSignIns() throws Exception {
		WebClient web = statistics();
		// Both commands must give the same totals for this library's single activity.
		for (String job : new String[] {"actionStat", "actionCategoryStat"}) {
			String page = web.get("admin5588/statAnalytic.do?actionCmd=" + job + PERIOD);
			assertTrue(job + page, page.contains("<td>活动数量</td><td>1</td>") && page.contains("<td>报名人数</td><td>2</td>")
					&& page.contains("<td>签到人数</td><td>1</td>") && page.contains("<td>活动时长</td><td>2.0</td>"));
		}
		// Collapsing the whitespace around cell and row tags lets contains match consecutive
		// cells.
		String page = web.get("admin5588/statAnalytic.do?actionCmd=listActionStat" + PERIOD).replaceAll("\\s*<(/?t[dr])>\\s*", "<$1>");
		// The cells follow from the setup, including the limit of 10, the two sign-ups and the one
		// sign-in.
		assertTrue(page, page.contains("<td>1</td><td>10</td><td>2</td><td>1</td><td>1</td><td>0</td><td>0</td><td>1</td><td>0</td>"));
	}

	@Test
	public void theCentralLibrarysVolunteerStatisticsOfAllLibrariesAreShown() throws Exception {
		// The central administrator sees every library, so only the presence of the count cell is
		// checked, not its value.
		String page = AdminSession.login().get("admin5588/statAnalytic.do?actionCmd=actionStat&isVolunteer=1" + PERIOD);
		assertTrue(page, page.contains("<td>活动数量</td><td>"));
	}

	@Test
	public void theActivityStatisticsCountTheLeaves() throws Exception {
		WebClient web = statistics();
		// Gives B attendance state 3, which the page counts under leave.
		update("UPDATE reader_action SET attendance_state = 3 WHERE rdid = ?", lib + "B");
		String page = web.get("admin5588/statAnalytic.do?actionCmd=actionStat" + PERIOD);
		assertTrue(page, page.contains("<td>请假</td><td>1</td>"));
		page = web.get("admin5588/statAnalytic.do?actionCmd=listActionStat" + PERIOD).replaceAll("\\s*<(/?t[dr])>\\s*", "<$1>");
		assertTrue(page, page.contains("<td>1</td><td>1</td><td>0</td><td>1</td><td>0</td>"));
	}

	@Test
	public void theReaderStatisticsCountEachReadersSignUpsSignInsAndHours() throws Exception {
		WebClient web = statistics();
		// Reader A's record shows one sign-up, one sign-in and the activity's name in the list.
		String page = web.get("admin5588/statAnalytic.do?actionCmd=listReaderTiming&rdid=" + lib + "A" + PERIOD);
		assertTrue(page, page.contains("<td>报名次数</td><td>1</td>") && page.contains("<td>签到次数</td><td>1</td>") && page.contains(lib + "act"));
		page = web.get("admin5588/statAnalytic.do?actionCmd=listReaderStat&isSearch=1" + PERIOD).replaceAll("\\s*<(/?t[dr])>\\s*", "<$1>");
		// There is one row per reader: A with the sign-in, and below it B without one.
		assertTrue(page, page.contains("<td>1</td><td>1</td><td>1</td><td>0</td><td>0</td><td>0</td><td>0</td>"));
		assertTrue(page, page.contains("<td>1</td><td>0</td><td>0</td><td>0</td><td>0</td><td>1</td><td>0</td>"));
	}
}
