/*
 * Runs the ActionApi reader commands, and one ReadBookApi command, over HTTP with a WebClient,
 * then checks the JSON or XML text returned and the rows behind it through JobDb.number and
 * update. Most tests make fresh activities with special and readers with reader, then call
 * commands in a reader's order: sign up, check, sign in, draw prizes, cancel or leave. Some tests
 * use fixed accounts that already exist, R0001 and S0001. The static helpers json and counter are
 * also used by ActionApi2IT.
 */
package com.telrivo.servlet;

import static com.telrivo.job.JobDb.MD5PW;
import static com.telrivo.job.JobDb.PW;
import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import com.telrivo.WebClient;
import com.telrivo.common.NetOfficeConfig;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The reader APIs of ActionApi, through the running application. */
public class ActionApiIT {
	/**
	 * A new client for each test method, so session-bound counters, such as wrong passwords or
	 * likes, start over in every test.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void validateAcceptsTheReaderAndRefusesAWrongPassword() throws Exception {
		// The fixed reader R0001 is checked with its plain password, and the raw page text is
		// searched, without the json helper.
		assertTrue(web.get("ActionApi?cmd=validate&rdid=R0001&rdpasswd=reader123&contentType=json").contains("\"validate\":true"));
		assertTrue(web.get("ActionApi?cmd=validate&rdid=R0001&rdpasswd=wrong&contentType=json").contains("\"validate\":false"));
	}

	@Test
	public void validateRefusesTheSessionAfterThreeWrongPasswords() throws Exception {
		for (int i = 0; i < 3; i++) {
			web.get("ActionApi?cmd=validate&rdid=R0001&rdpasswd=wrong&contentType=json");
		}
		// The fourth try fails even with the right password, because three failures were already
		// counted in this client's session.
		assertTrue(web.get("ActionApi?cmd=validate&rdid=R0001&rdpasswd=reader123&contentType=json").contains("验证失败超过3次"));
	}

	@Test
	public void readerChecksLogInAndReportTheReader() throws Exception {
		String rdid = reader("chk", "rdscore", 7);
		// State 2 before any reader is in the session, 0 after validateSession has stored one; the
		// order of these three lines matters.
		assertEquals(2, json(web, "ReadBookApi?cmd=checkTodaySign").getInt("state"));
		assertTrue(api("validateSession&rdid=" + rdid + "&rdpasswd=" + PW).getBoolean("validate"));
		assertEquals("the session now holds the reader", 0, json(web, "ReadBookApi?cmd=checkTodaySign").getInt("state"));
		JSONObject score = api("getCurScore&rdid=" + rdid + "&rdpasswd=" + MD5PW);
		// The reader was made with rdscore 7, and its rdname equals its rdid, so the joined text
		// reads "<rdid> 7".
		assertEquals(rdid + " 7", score.getString("rdname") + " " + score.getInt("rdscore"));
		String tmp = "A1tmp" + RUN;
		// A pending registration in tmp_reader with action_state 1; validateRegister checks it
		// with the MD5 password.
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state) VALUES (?, ?, ?, '999', 1)", tmp, tmp, PW);
		assertTrue(api("validateRegister&rdid=" + tmp + "&rdpasswd=" + MD5PW).getBoolean("validate"));
		// A fresh libcode keeps this config row the only one for it, so isRegisterIdentity must
		// answer 1.
		update("INSERT INTO action_config (libcode, is_register_identity) VALUES (?, 1)", "A1i" + RUN);
		assertEquals(1, api("isRegisterIdentity&libcode=A1i" + RUN).getInt("is_identity"));
	}

	@Test
	public void readerChecksRefuseALostCard() throws Exception {
		// rdcfstate 3 makes validate answer that the card is reported lost and login is refused.
		String rdid = reader("lost", "rdcfstate", 3);
		assertEquals("证号处于挂失状态，不允许登录！", api("validate&rdid=" + rdid + "&rdpasswd=" + PW).getString("message"));
		JSONObject score = api("getCurScore&rdid=" + rdid + "&rdpasswd=wrong");
		// A wrong password still returns rdscore, set to 0, next to the "wrong password" message.
		assertEquals("密码错误！ 0", score.getString("message") + " " + score.getInt("rdscore"));
	}

	@Test
	public void listsAndSearchesShowAPublishedActivity() throws Exception {
		String name = "A1list" + RUN;
		// The gift draw ends 24 hours ahead and the look-back row has state 1, so the prize list
		// and the look-back list can both include this activity.
		int id = special(name, "is_draw_gift", 1, "draw_gif_end_time", hours(24));
		update("INSERT INTO action_look_back (libcode, special_id, content, state) VALUES ('999', ?, 'look back', 1)", id);
		String mark = "\"id\":" + id + ",";
		// Library 999 is shared with other tests, so rows=500 is passed to keep the new activity
		// on the page returned.
		for (String list : new String[] { "listNewAction", "listNewAction&isAll=1", "listAction", "listAllAction", "listNewPrizeAction", "listLookBack" }) {
			assertTrue(list, api(list + "&libcode=999&rows=500").toString().contains(mark));
		}
		assertEquals(id, api("listSearch&name=" + name).getJSONArray("actions").getJSONObject(0).getInt("id"));
		assertEquals(id, api("listState&name=" + name).getJSONArray("actions").getJSONObject(0).getInt("id"));
		// This list reports activities under "code", not "id".
		assertTrue(api("listEstimateSearch&libcode=999").toString().contains("\"code\":" + id + ","));
		// day is yyyy-MM-dd, so substring(0, 4) is the year and substring(5, 7) the two-digit
		// month sent to getMonthNumber.
		String lib = "A1m" + RUN, day = new SimpleDateFormat("yyyy-MM-dd").format(hours(2));
		// The only activity of library lib, so the count for its day must be 1.
		special("A1month" + RUN, "libcode", lib);
		assertTrue(api("getMonthNumber&libcode=" + lib + "&year=" + day.substring(0, 4) + "&month=" + day.substring(5, 7)).toString()
				.contains("{\"date\":\"" + day + "\",\"num\":1}"));
		// Read as raw text, so the json helper's check for status 200 is not applied here.
		String lookBack = web.get("ActionApi?contentType=json&cmd=viewLookBack&specialId=" + id);
		assertTrue("viewLookBack: " + lookBack, lookBack.contains("\"content\":\"look back\""));
	}

	@Test
	public void luceneSearchGivesEachActivityItsPictureAndAgeLimit() throws Exception {
		String lib = "A1p" + RUN;
		special("A1pic" + RUN, "libcode", lib, "playbill_pic", "A1p.jpg", "start_age", 6, "end_age", 12);
		JSONObject item = api("luceneSearch&libcode=" + lib).getJSONArray("actions").getJSONObject(0);
		// picFullPath is /action/presentpic/ plus playbill_pic; age_limit joins start_age and
		// end_age as "6 ~ 12周岁".
		assertEquals("/action/presentpic/A1p.jpg 6 ~ 12周岁", item.getString("picFullPath") + " " + item.getString("age_limit"));
	}

	@Test
	public void viewsAndClicksCountOnTheActivity() throws Exception {
		int id = special("A1view" + RUN);
		update("INSERT INTO action_prize_rank (libcode, special_id, title, prize_num) VALUES ('999', ?, 'Gold', 1)", id);
		assertEquals("A1view" + RUN, api("viewAction&specialId=" + id).getString("title"));
		// Waits at most 40 × 50 ms = 2 seconds for the count to move.
		for (int i = 0; i < 40 && counter(id, "view_count") == 0; i++) {
			Thread.sleep(50); // viewAction counts the view after it has answered
		}
		assertTrue(counter(id, "view_count") > 0);
		// The count is read again after the wait, so viewClick must raise it by exactly one.
		int views = counter(id, "view_count");
		assertEquals(1, api("viewClick&specialId=" + id).getInt("state"));
		assertEquals(views + 1, counter(id, "view_count"));
		assertEquals(1, api("commendClick&specialId=" + id).getInt("state"));
		assertEquals("a second like in one session is refused", 0, api("commendClick&specialId=" + id).getInt("state"));
		assertEquals(1, counter(id, "commend_count"));
		assertEquals("Gold", api("viewPrizeAction&specialId=" + id).getJSONArray("prize_list").getJSONObject(0).getString("title"));
		// act_type 2 gives an activity with date arrangements; the inserted arrangement allows 3
		// readers, and its id, returned by update, is sent as dateId.
		int sessions = special("A1arrange" + RUN, "act_type", 2);
		int date = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time, enter_for_limit_num) VALUES ('999', ?, ?, '09:00', '10:00', 3)",
				sessions, hours(24));
		String rdid = reader("arrange");
		assertEquals(1, api("signUp&rdid=" + rdid + "&rdpasswd=" + PW + "&specialId=" + sessions + "&dateId=" + date).getInt("state"));
		JSONObject arrangement = api("checkActionArrange&rdid=" + rdid + "&rdpasswd=" + MD5PW + "&specialId=" + sessions).getJSONArray("date_arrages").getJSONObject(0);
		// Id, enter_for_num and sign_up_state are joined into one string, so a failure shows all
		// three: the one sign-up counted and the reader marked as signed up.
		assertEquals(date + " 1 1", arrangement.getInt("id") + " " + arrangement.getInt("enter_for_num") + " " + arrangement.getInt("sign_up_state"));
	}

	@Test
	public void signUpCheckSignInAndCancel() throws Exception {
		int id = special("A1sign" + RUN);
		String a = reader("signA"), b = reader("signB");
		assertEquals(0, api("checkAction&rdid=" + a + "&rdpasswd=" + MD5PW + "&specialId=" + id).getInt("state"));
		assertEquals(1, signUp(a, id).getInt("state"));
		// Signing up sets attendance_state to 5, and actSign changes it to 1.
		assertEquals(5, number("SELECT attendance_state FROM reader_action WHERE special_id = ? AND rdid = ?", id, a));
		assertEquals(1, api("checkAction&rdid=" + a + "&rdpasswd=" + MD5PW + "&specialId=" + id).getInt("state"));
		assertEquals(1, api("actSign&libcode=999&rdid=" + a + "&rdpasswd=" + PW + "&specialId=" + id).getInt("state"));
		assertEquals(1, number("SELECT attendance_state FROM reader_action WHERE special_id = ? AND rdid = ?", id, a));
		// mActSign for a reader already signed in returns the "already signed in" message.
		assertTrue(api("mActSign&rdid=" + a + "&specialId=" + id).getString("message").contains("已经签到过了"));
		assertEquals(1, signUp(b, id).getInt("state"));
		assertEquals(2, counter(id, "enter_for_num"));
		int action = number("SELECT id FROM reader_action WHERE special_id = ? AND rdid = ?", id, b);
		// Cancelling with type cancel deletes the reader_action row outright.
		assertEquals(1, cancel(b, "cancel", action).getInt("state"));
		assertEquals(0, number("SELECT COUNT(*) FROM reader_action WHERE id = ?", action));
	}

	@Test
	public void signUpKeepsToTheWindowAndTheActivityState() throws Exception {
		String rdid = reader("win");
		// Three refusals: sign-up ended an hour ago, sign-up starts in an hour, and the activity
		// is paused with state 0.
		assertEquals("对不起！报名时间已经过了！不允许报名登记。",
				signUp(rdid, special("A1late" + RUN, "enter_for_end_time", hours(-1))).getString("message"));
		assertEquals("对不起！还未到报名时间！不允许报名登记。",
				signUp(rdid, special("A1early" + RUN, "enter_for_start_time", hours(1))).getString("message"));
		assertEquals("对不起！当前活动处于“暂停”状态，不允许报名。",
				signUp(rdid, special("A1paused" + RUN, "state", 0)).getString("message"));
		// None of the refused sign-ups may leave a row.
		assertEquals(0, number("SELECT COUNT(*) FROM reader_action WHERE rdid = ?", rdid));
	}

	@Test
	public void signUpKeepsToTheQuota() throws Exception {
		int full = special("A1full" + RUN, "enter_for_limit_num", 1);
		assertEquals(1, signUp(reader("fullA"), full).getInt("state"));
		// With a quota of 1 the second reader gets the "places are full" message.
		assertEquals("对不起！本次活动名额已满，请选择其它活动试试！", signUp(reader("fullB"), full).getString("message"));
		int carry = special("A1carry" + RUN, "enter_for_limit_num", 2, "carry_num", 3);
		// A reader bringing 2 more people against a limit of 2 is refused with the message to try
		// without companions.
		assertEquals("对不起！本次名额不足，请不设置携带人数试试！",
				api("signUp&rdid=" + reader("carry") + "&rdpasswd=" + PW + "&specialId=" + carry + "&carryNum=2").getString("message"));
		// Only the first reader's sign-up for full may exist.
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action WHERE special_id IN (?, ?)", full, carry));
	}

	@Test
	public void signUpRefusesReadersTheRulesExclude() throws Exception {
		int id = special("A1rules" + RUN);
		String rdid = reader("dup");
		// signUp checks the plain password; the cancel helper, by contrast, sends MD5PW.
		assertEquals("密码错误！", api("signUp&rdid=" + rdid + "&rdpasswd=wrong&specialId=" + id).getString("message"));
		assertEquals(1, signUp(rdid, id).getInt("state"));
		assertEquals("对不起！此活动您已经报名登记了，请勿重复提交。", signUp(rdid, id).getString("message"));
		assertEquals("证号处于挂失状态，不允许报名登记！", signUp(reader("lostcard", "rdcfstate", 3), id).getString("message"));
		// is_limit_rdsex 0 makes the activity for women only, and the reader made here is refused.
		assertEquals("对不起，报名要求女性！",
				signUp(reader("male"), special("A1women" + RUN, "is_limit_rdsex", 0)).getString("message"));
		// Score 4 against a minimum of 5 is refused; the message begins with the required score.
		assertTrue(signUp(reader("poor", "rdscore", 4), special("A1score" + RUN, "cur_min_score", 5)).getString("message")
				.startsWith("对不起！报名要求积分必须大于或等于：5分"));
		String lib = "A1" + RUN;
		// The blacklist rule is switched on for library lib only, and the reader's freeze ends 48
		// hours ahead, so a sign-up now falls inside it.
		update("INSERT INTO action_blacklist_rule (libcode, state) VALUES (?, 1)", lib);
		String black = reader("black");
		update("INSERT INTO action_reader_blacklist (libcode, rdid, blacklist_content, freeze_end_date, create_time) VALUES (?, ?, 'late', ?, ?)",
				lib, black, hours(48), hours(0));
		assertTrue(signUp(black, special("A1black" + RUN, "libcode", lib)).getString("message").startsWith("对不起，您已经被列入黑名单记录（late）"));
		// Of all the attempts on id, only the first sign-up stands.
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ?", id));
	}

	@Test
	public void cancelAndLeaveKeepToTheirRules() throws Exception {
		// The activity starts 3 hours ahead; the cancel rules below are measured against this time
		// and the sign-up time.
		int id = special("A1cancel" + RUN, "act_start_time", hours(3));
		String owner = reader("own"), other = reader("other");
		signUp(owner, id);
		int action = number("SELECT id FROM reader_action WHERE special_id = ? AND rdid = ?", id, owner);
		// cancelAction checks the MD5 password, so the plain PW is refused here.
		assertEquals("密码错误！", api("cancelAction&rdid=" + owner + "&rdpasswd=" + PW + "&type=cancel&readerActionId=" + action).getString("message"));
		assertEquals("当前记录不属于您的，没有权限操作！", cancel(other, "cancel", action).getString("message"));
		// Each update lifts the previous refusal and sets up the next, so these steps must keep
		// this order: 100 hours before a start 3 hours away forbids cancelling.
		update("UPDATE integral_act_special SET cancel_hours = 100 WHERE id = ?", id);
		assertEquals("对不起，活动不允许取消报名！", cancel(owner, "cancel", action).getString("message"));
		update("UPDATE integral_act_special SET cancel_hours = 1 WHERE id = ?", id);
		// With one hour allowed and the sign-up moved 2 hours back, the cancel window has closed.
		update("UPDATE reader_action SET enter_for_time = ? WHERE id = ?", hours(-2), action);
		assertEquals("an hour to cancel, two after the sign-up", "取消时间已过！", cancel(owner, "cancel", action).getString("message"));
		// With no hour limit but sign-up ended an hour ago, cancel is refused, while leave still
		// works below.
		update("UPDATE integral_act_special SET cancel_hours = 0, enter_for_end_time = ? WHERE id = ?", hours(-1), id);
		assertEquals("对不起，当前时间超过报名结束时间，不允许取消报名！", cancel(owner, "cancel", action).getString("message"));
		assertEquals(1, cancel(owner, "leave", action).getInt("state"));
		// Leave keeps the row, sets attendance_state to 3 and counts it in leave_num.
		assertEquals(3, number("SELECT attendance_state FROM reader_action WHERE id = ?", action));
		assertEquals(1, counter(id, "leave_num"));
	}

	@Test
	public void drawPrizeGivesTheSignedInReaderOnePrizeOnly() throws Exception {
		// The draw window runs from an hour ago to an hour ahead; one rank holds one prize, and
		// update returns the rank's id.
		int id = special("A1draw" + RUN, "draw_gif_start_time", hours(-1), "draw_gif_end_time", hours(1));
		int rank = update("INSERT INTO action_prize_rank (libcode, special_id, title, prize_num, prize_desc) VALUES ('999', ?, 'First', 1, 'Book')", id);
		String winner = reader("winner"), absent = reader("absent");
		signUp(winner, id);
		signUp(absent, id);
		// Only winner signs in, so absent has no sign-in record to draw with.
		api("actSign&libcode=999&rdid=" + winner + "&rdpasswd=" + PW + "&specialId=" + id);
		assertEquals(1, api("drawPrize&rdid=" + winner + "&rdpasswd=" + PW + "&specialId=" + id).getInt("state"));
		assertEquals(rank, number("SELECT prize_rank_id FROM action_prize_reader WHERE special_id = ? AND rdid = ? AND draw_state = 1", id, winner));
		assertEquals("First", api("getPrizeReaders&rdid=" + winner + "&rdpasswd=" + MD5PW).getJSONArray("prizes").getJSONObject(0).getString("prize_rank"));
		// A second draw by the same reader is refused.
		assertEquals("对不起，您已经抽过奖了，不允许再抽！", api("drawPrize&rdid=" + winner + "&rdpasswd=" + PW + "&specialId=" + id).getString("message"));
		assertTrue(api("drawPrize&rdid=" + absent + "&rdpasswd=" + PW + "&specialId=" + id).getString("message").contains("没有此活动相关的签到记录"));
	}

	@Test
	public void focusFollowsAndUnfollowsAnActivity() throws Exception {
		int id = special("A1focus" + RUN);
		// Every focus command below sends the same reader, MD5 password and activity.
		String reader = "&rdid=" + reader("focus") + "&rdpasswd=" + MD5PW + "&specialId=" + id;
		assertEquals(1, api("focusClick" + reader).getInt("state"));
		assertEquals(1, api("focusCheck" + reader).getInt("state"));
		assertEquals(1, counter(id, "focus_count"));
		assertEquals(id, api("getReaderFocus" + reader).getJSONArray("actions").getJSONObject(0).getInt("special_id"));
		assertEquals(1, api("focusRemove" + reader).getInt("state"));
		assertEquals(0, api("focusCheck" + reader).getInt("state"));
		// Unfollowing brings focus_count back down to 0.
		assertEquals(0, counter(id, "focus_count"));
	}

	@Test
	public void readerHistoryListsActionsMessagesAndTickets() throws Exception {
		int id = special("A1hist" + RUN);
		String rdid = reader("hist");
		signUp(rdid, id);
		// The message and e-ticket rows are inserted directly for the history lists to show.
		update("INSERT INTO action_message (rdid, libcode, content, create_time) VALUES (?, '999', 'hello', ?)", rdid, hours(0));
		update("INSERT INTO action_eticket (libcode, special_id, ticket_number, ticket_number_code, rdid, is_keep, is_sms_send) VALUES ('999', ?, 1, 'T1', ?, 0, 0)", id, rdid);
		String reader = "&rdid=" + rdid + "&rdpasswd=" + MD5PW;
		assertEquals(id, api("getReaderActions" + reader + "&attendanceState=0").getJSONArray("actions").getJSONObject(0).getInt("id"));
		// Without contentType=json this command answers in XML, so the id is looked for as an
		// element.
		assertTrue(web.get("ActionApi?cmd=listReaderAction" + reader).contains("<id>" + id + "</id>"));
		assertEquals("hello", api("getReaderMessageList" + reader).getJSONArray("messages").getJSONObject(0).getString("content"));
		assertTrue(api("listReaderEticket" + reader).toString().contains("T1"));
	}

	@Test
	public void addSpecialAddsForTheListedClientsWithThePasswordOnly() throws Exception {
		String name = "A1add" + RUN;
		String fields = "&categoryId=1&enterForLimitNum=5&createUser=t&name=" + name
				+ "&actStartTime=2030-01-01 09:00&actEndTime=2030-01-01 10:00&actionSite=hall&password=";
		// Checks run one after another: unknown libcode, then client IP, then password, each with
		// its own message.
		assertEquals("分馆代码参数值无效！", api("addSpecial&libcode=nope" + fields + "x").getString("message"));
		assertTrue(web.get("ActionApi?contentType=json&cmd=addSpecial&libcode=999" + fields.replace(" ", "%20") + NetOfficeConfig.getApiPassword(),
				"X-Forwarded-For", "127.0.0.2").contains("客户端IP:127.0.0.2没有访问许可！"));
		assertEquals("接口调用验证密码有误！", api("addSpecial&libcode=999" + fields + "x").getString("message"));
		// No refused call may have added the activity.
		assertEquals(0, number("SELECT COUNT(*) FROM integral_act_special WHERE name = ?", name));
		assertEquals("活动记录添加成功！", api("addSpecial&libcode=999" + fields + NetOfficeConfig.getApiPassword()).getString("message"));
		assertEquals(1, number("SELECT COUNT(*) FROM integral_act_special WHERE name = ? AND libcode = '999' AND action_site = 'hall'", name));
	}

	@Test
	public void ssoSyncRelaysTheWebAccountCommandsToTheReaderAnalyticsService() throws Exception {
		// S0001 of the stand-in's data.txt: ID card number 110101199001011234, name "Synced Reader", card password sync123
		String sync = "ActionApi?cmd=ssoSync&idno=110101199001011234&name=Synced%20Reader&username=S0001&readerno=S0001&cmdACT=";
		// The steps depend on each other: set a web password, log in with it, set a question, read
		// it back, reset the password by answer, then log in with the new one.
		assertTrue(web.get(sync + "initWebPassword&password=sync123&newPassword=W" + RUN).contains("<state>1</state>"));
		assertTrue(web.get(sync + "webReaderLogin&password=W" + RUN).contains("<rdname>Synced Reader</rdname>"));
		assertTrue(web.get(sync + "modifyQuestion&question=Q" + RUN + "&answer=A" + RUN).contains("<state>1</state>"));
		assertTrue(web.get(sync + "getQuestion").contains("<question>Q" + RUN + "</question>"));
		assertTrue(web.get(sync + "forgetPassword&answer=A" + RUN + "&newPassword=F" + RUN).contains("<state>1</state>"));
		assertTrue(web.get(sync + "webReaderLogin&password=F" + RUN).contains("<state>1</state>"));
	}

	@Test
	public void ssoSyncSendsAnAnswerHoldingAnAmpersandWhole() throws Exception {
		String sync = "ActionApi?cmd=ssoSync&idno=110101199001011234&name=Synced%20Reader&username=S0001&readerno=S0001&cmdACT=";
		// %26 sends the answer as A&B plus RUN; answering just A must fail, which shows the whole
		// answer was kept.
		assertTrue(web.get(sync + "modifyQuestion&question=Q" + RUN + "&answer=A%26B" + RUN).contains("<state>1</state>"));
		assertTrue(web.get(sync + "forgetPassword&answer=A&newPassword=F" + RUN).contains("<message>wrong answer</message>"));
		assertTrue(web.get(sync + "forgetPassword&answer=A%26B" + RUN + "&newPassword=F" + RUN).contains("<state>1</state>"));
	}

	private JSONObject api(String query) throws Exception {
		return json(web, "ActionApi?contentType=json&cmd=" + query);
	}

	private JSONObject signUp(String rdid, int specialId) throws Exception {
		return api("signUp&rdid=" + rdid + "&rdpasswd=" + PW + "&specialId=" + specialId);
	}

	private JSONObject cancel(String rdid, String type, int readerActionId) throws Exception {
		return api("cancelAction&rdid=" + rdid + "&rdpasswd=" + MD5PW + "&type=" + type + "&readerActionId=" + readerActionId);
	}

	/** The JSON a GET of path returns; fails unless the status is 200. */
	public static JSONObject json(WebClient web, String path) throws Exception {
		// Query values such as times hold spaces, which are sent as %20.
		String page = web.get(path.replace(" ", "%20"));
		// The page starts with the status code and a space, such as "200 {...}", so substring(4)
		// leaves only the JSON.
		assertTrue(page, page.startsWith("200 "));
		return JSONObject.fromObject(page.substring(4));
	}

	/**
	 * column is put into the SQL text, so callers pass only column names of integral_act_special.
	 */
	static int counter(int specialId, String column) throws Exception {
		return number("SELECT " + column + " FROM integral_act_special WHERE id = ?", specialId);
	}
}
