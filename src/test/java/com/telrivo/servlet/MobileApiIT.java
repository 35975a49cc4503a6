/*
 * Exercises the mobile API servlet and the pages it signs readers into. Each test creates its own
 * readers, activities and rows through JobDb, then reads the database back to confirm the effect.
 * api sends a command through the shared client and parses the JSON. body checks the status prefix
 * that WebClient.get puts before the page text and strips it. Calls within a test depend on their
 * order, because the session cookie carries the signed-in reader from one request to the next.
 * MOBILE plus one digit per test keeps login ids apart.
 */
package com.telrivo.servlet;

import static com.telrivo.job.JobDb.MD5PW;
import static com.telrivo.job.JobDb.PW;
import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.fetch;
import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static com.telrivo.servlet.ActionApiIT.counter;
import static com.telrivo.servlet.ActionApiIT.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.telrivo.WebClient;
import com.telrivo.common.NetOfficeConfig;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** The mobile API (mb/MobileApi), through the running application. */
public class MobileApiIT {
	/** Mobile numbers of this run: 139 and eight digits of the time. */
	private static final String MOBILE = "139" + String.format("%08d", System.currentTimeMillis() % 100000000L).substring(0, 7);

	/**
	 * JUnit makes a new instance for each test, so every test starts with a session of its own.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void getCurScoreReportsTheScoreAndRefusesAWrongPassword() throws Exception {
		// The name/value pair gives the new reader a score of 9, which the replies below must echo
		// back.
		String rdid = reader("mScore", "rdscore", 9);
		JSONObject score = api("getCurScore&contentType=json&rdid=" + rdid + "&rdpasswd=" + MD5PW);
		assertEquals(rdid + " 9 true", score.getString("rdname") + " " + score.getInt("rdscore") + " " + score.getBoolean("validate"));
		JSONObject wrong = api("getCurScore&contentType=json&rdid=" + rdid + "&rdpasswd=wrong");
		// A wrong password gives validate false and a score of 0 instead of the stored 9.
		assertEquals("密码错误！ 0 false", wrong.getString("message") + " " + wrong.getInt("rdscore") + " " + wrong.getBoolean("validate"));
		// Without contentType the reply is XML, and here the plain PW is accepted as well as
		// MD5PW.
		assertTrue(web.get("mb/MobileApi?cmd=getCurScore&rdid=" + rdid + "&rdpasswd=" + PW).contains("<rdscore>9</rdscore>"));
	}

	@Test
	public void loginsPutTheReaderInTheSession() throws Exception {
		String rdid = reader("mLogin");
		assertEquals("证号或密码验证失败！", api("validateLoginSession&rdid=" + rdid + "&rdpasswd=wrong").getString("message"));
		// Before any login the home page leads to the mobile login page.
		assertTrue(web.get("mb/weixin.do?cmd=myHome").contains("mblogin.jsp"));
		assertEquals(1, api("validateLoginSession&rdid=" + rdid + "&rdpasswd=" + MD5PW).getInt("state"));
		assertTrue("the session holds the reader", web.get("mb/weixin.do?cmd=myHome").contains(rdid));
		WebClient other = new WebClient();
		// With a returnUrl, validateLogin answers with a redirect and still signs the second
		// client in, as the next line checks.
		assertTrue(other.get("mb/MobileApi?cmd=validateLogin&returnUrl=myPage&rdid=" + rdid + "&rdpasswd=" + PW).startsWith("302 "));
		assertTrue(other.get("mb/weixin.do?cmd=myHome").contains(rdid));
		assertEquals("证号或密码验证失败！", json(other, "mb/MobileApi?cmd=validateLogin&rdid=" + rdid + "&rdpasswd=x").getString("message"));
	}

	@Test
	public void wlyLoginRegistersAnUnknownMobileAndRefusesABadCode() throws Exception {
		// The code comes from the wly login endpoint for a mobile number no reader has yet.
		// wlyLogin then creates a tmp_reader row whose rdid and rdloginid are both that number.
		String code = JSONObject.fromObject(fetch("http://127.0.0.1:8090/wly/login?user=" + MOBILE + "1")).getString("code");
		assertEquals(1, api("wlyLogin&code=" + code).getInt("state"));
		assertEquals(1, number("SELECT COUNT(*) FROM tmp_reader WHERE rdid = ? AND rdloginid = ?", MOBILE + "1", MOBILE + "1"));
		assertTrue(web.get("mb/weixin.do?cmd=myHome").contains(MOBILE + "1"));
		assertEquals("a code is good once", 0, api("wlyLogin&code=" + code).getInt("state"));
	}

	@Test
	public void viewTmpReaderServesTheClientsOfTheIpListOnly() throws Exception {
		// The row holds the plain PW, but the lookups below send MD5PW as the password.
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state) VALUES (?, ?, ?, '999', 1)", "MBtmp" + RUN, "MBtmp", PW);
		// The X-Forwarded-For header makes the client appear to be at an address outside the
		// permitted list. The refusal leaves rdname empty.
		JSONObject refused = JSONObject.fromObject(body(web.get("mb/MobileApi?cmd=viewTmpReader&rdid=MBtmp" + RUN + "&password=" + MD5PW, "X-Forwarded-For", "127.0.0.2")));
		assertEquals("访问IP：127.0.0.2 不在允许的范围内！ false", refused.getString("message") + " " + refused.getBoolean("validate"));
		assertEquals("", refused.getString("rdname"));
		// Without the header the request comes from the test host, which the list admits.
		JSONObject served = api("viewTmpReader&rdid=MBtmp" + RUN + "&password=" + MD5PW);
		assertEquals("MBtmp true", served.getString("rdname") + " " + served.getBoolean("validate"));
	}

	@Test
	public void enterForListsViewsAndCancelsTheSignUp() throws Exception {
		int id = special("MBenter" + RUN);
		String rdid = reader("mEnter", "rdloginid", MOBILE + "2");
		assertEquals("密码错误！", api("enterFor&rdid=" + rdid + "&rdpasswd=wrong&specialId=" + id).getString("message"));
		// enterFor with PW signs the reader up. The new reader_action row has attendance_state 5,
		// which the next query needs in order to find its id.
		assertEquals(1, api("enterFor&rdid=" + rdid + "&rdpasswd=" + PW + "&specialId=" + id).getInt("state"));
		int action = number("SELECT id FROM reader_action WHERE special_id = ? AND rdid = ? AND attendance_state = 5", id, rdid);
		String reader = "&rdid=" + rdid + "&rdpasswd=" + MD5PW;
		// The first entry of the list carries both the special's id and the reader_action_id of
		// the sign-up.
		JSONObject listed = api("listReaderActions&contentType=json&attendanceState=9" + reader).getJSONArray("data").getJSONObject(0);
		assertEquals(id + " " + action, listed.getInt("id") + " " + listed.getInt("reader_action_id"));
		assertEquals(action, api("viewReaderAction&specialId=" + id + reader).getInt("reader_action_id"));
		// This command takes no reader credentials and answers with a bare JSON array.
		assertEquals(rdid, JSONArray.fromObject(body(web.get("mb/MobileApi?cmd=listReaderActionsBySpecial&specialId=" + id))).getJSONObject(0).getString("rdid"));
		assertEquals("密码错误！", api("listReaderActions&contentType=json&rdid=" + rdid + "&rdpasswd=wrong").getString("message"));
		assertEquals("帐号和密码不匹配！", api("cancelAction&type=cancel&id=" + action + "&rdid=" + rdid + "&rdpasswd=wrong").getString("message"));
		// A successful cancel deletes the row, not just its state, as the count of 0 shows.
		assertEquals(1, api("cancelAction&type=cancel&id=" + action + reader).getInt("state"));
		assertEquals(0, number("SELECT COUNT(*) FROM reader_action WHERE id = ?", action));
	}

	@Test
	public void cancelAndLeaveKeepToAPositiveHourLimit() throws Exception {
		String rdid = reader("mLimit");
		// The special's cancel_hours and leave_days make both the cancel and the leave below
		// arrive too late. signUp's state of 5 therefore stays unchanged.
		int action = signUp(special("MBlimit" + RUN, "cancel_hours", 1, "leave_days", 48), 0, rdid, 5);
		String reader = "&rdid=" + rdid + "&rdpasswd=" + MD5PW;
		assertEquals("对不起，取消时间已过！", api("cancelAction&type=cancel&id=" + action + reader).getString("message"));
		assertEquals("对不起，超过时间限定，不允许请假！", api("cancelAction&type=leave&id=" + action + reader).getString("message"));
		assertEquals(5, number("SELECT attendance_state FROM reader_action WHERE id = ?", action));
	}

	@Test
	public void enterForRefusesAReaderStillFrozenByLastYearsBlacklist() throws Exception {
		// The blacklist rule and entry belong to a library of this run. The entry was created a
		// year ago, but its freeze_end_date comes from hours(48), so the freeze is still running.
		String lib = "MBk" + RUN, rdid = reader("mFrozen");
		update("INSERT INTO action_blacklist_rule (libcode, state) VALUES (?, 1)", lib);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		update("INSERT INTO action_reader_blacklist (libcode, rdid, blacklist_content, freeze_end_date, create_time) VALUES (?, ?, 'late', ?, ?)",
				lib, rdid, hours(48), new Timestamp(lastYear.getTimeInMillis()));
		int id = special("MBfrozen" + RUN, "libcode", lib);
		// The refusal quotes the blacklist_content 'late' from the entry.
		assertTrue(api("enterFor&rdid=" + rdid + "&rdpasswd=" + PW + "&specialId=" + id).getString("message").startsWith("对不起，您已经被列入黑名单记录（late）"));
	}

	@Test
	public void mobileReaderActionsKeepToTheApiPassword() throws Exception {
		int id = special("MBmobile" + RUN);
		String rdid = reader("mMobile", "rdloginid", MOBILE + "3");
		api("enterFor&rdid=" + rdid + "&rdpasswd=" + PW + "&specialId=" + id);
		// These commands check the password parameter against the API password, not the reader's,
		// so a wrong one is refused for both.
		assertEquals("接口验证密码不通过！", api("listMobileReaderActions&contentType=json&mobile=" + MOBILE + "3&password=wrong").getString("message"));
		assertEquals("接口验证密码不通过！", api("viewMobileReaderAction&mobile=" + MOBILE + "3&password=wrong&specialId=" + id).getString("message"));
	}

	@Test
	public void listsAndViewShowAPublishedActivity() throws Exception {
		// day is formatted from hours(2), the day the date and month queries below must find the
		// activity on.
		String lib = "MBl" + RUN, day = new SimpleDateFormat("yyyy-MM-dd").format(hours(2));
		int id = special("MBlist" + RUN, "libcode", lib, "is_not_sign", 0);
		// Every listing command, filtered by the run's library, must show the activity's title.
		for (String list : new String[] { "listNewActions", "listAllActions", "getDateAction&date=" + day, "getMonthAction&month=" + day.substring(0, 7),
				"listSignActions", "listEstimateSearch&actStartDate=" + day + "&actEndDate=" + day }) {
			assertTrue(list, web.get("mb/MobileApi?libcode=" + lib + "&cmd=" + list).contains("MBlist" + RUN));
		}
		// counter reads view_count before viewAction, which must add exactly one.
		int views = counter(id, "view_count");
		assertEquals("MBlist" + RUN, api("viewAction&id=" + id).getString("title"));
		assertEquals(views + 1, counter(id, "view_count"));
		// The activity is the only one in this library, so both the day count and the month count
		// are 1.
		assertEquals("{\"name\":\"" + day + "\",\"num\":1}", body(web.get("mb/MobileApi?cmd=getDateNum&libcode=" + lib + "&name=" + day)));
		assertEquals("{\"name\":\"" + day.substring(0, 7) + "\",\"num\":1}", body(web.get("mb/MobileApi?cmd=getMonthNum&libcode=" + lib + "&name=" + day.substring(0, 7))));
	}

	@Test
	public void getBlacklistListsTheFrozenReaders() throws Exception {
		String lib = "MBb" + RUN, rdid = reader("mBlack", "rdlib", lib);
		// A freeze end two days ahead in reader_freesze_day is what puts the reader on the
		// library's blacklist.
		update("INSERT INTO reader_freesze_day (rdid, freeze_end_day) VALUES (?, ?)", rdid, hours(48));
		// getBlacklist takes the API password from NetOfficeConfig and answers with a bare array.
		JSONObject row = JSONArray.fromObject(body(web.get("mb/MobileApi?cmd=getBlacklist&libcode=" + lib + "&apiPassword=" + NetOfficeConfig.getApiPassword()))).getJSONObject(0);
		assertEquals(rdid + " " + lib, row.getString("rdid") + " " + row.getString("libcode"));
	}

	private JSONObject api(String query) throws Exception {
		return json(web, "mb/MobileApi?cmd=" + query);
	}

	/**
	 * Fails with the whole page as the message unless the status is 200. It then drops the four
	 * characters of "200 ".
	 */
	private static String body(String page) {
		assertTrue(page, page.startsWith("200 "));
		return page.substring(4);
	}
}
