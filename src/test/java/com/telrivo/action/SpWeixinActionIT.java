/*
 * Drives the reader's mobile pages at mb/weixin.do through a WebClient whose session lasts across
 * calls. Covered are login with its refusals and lockout, temporary reader registration, profile
 * edits, password reset by text message, and sign-up with its quota, age, score, state, time and
 * session checks. Readers and activities come from the JobDb helpers, and login and signUp act
 * through a given client, so two readers can act at once. Checks read the page or its JSON reply,
 * then the rows in reader, tmp_reader, reader_action and integral_act_special.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.MD5PW;
import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.records;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static com.telrivo.servlet.ActionApiIT.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import com.telrivo.WebClient;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The reader's mobile pages (mb/weixin.do), through the running application. */
public class SpWeixinActionIT {
	/**
	 * A new client per test instance, so each test starts with no session.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void loginOpensMyHomeAndLogoutClosesIt() throws Exception {
		String rdid = reader("wLogin");
		assertTrue(login(web, rdid).contains("<td>证号</td><td>" + rdid + "</td>"));
		// Each login writes one action_login_log row.
		assertEquals(1, number("SELECT COUNT(*) FROM action_login_log WHERE rdid = ?", rdid));
		assertTrue(web.get("mb/weixin.do?cmd=myHome").contains("<td>" + rdid + "</td>"));
		web.get("mb/weixin.do?cmd=logout");
		// After logout the home page points back to the login page.
		assertTrue(web.get("mb/weixin.do?cmd=myHome").contains("mblogin.jsp"));
	}

	@Test
	public void loginRefusesWrongPasswordsLockedCardsAndUnauditedAccounts() throws Exception {
		String rdid = reader("wWrong");
		assertTrue(web.get("mb/weixin.do?cmd=login&rdid=" + rdid + "&rdpasswd=wrong").contains("密码错误！"));
		// The extra arguments set rdcfstate on the new reader: 3 gets the lost-card refusal and 5
		// the cancelled-card refusal.
		assertTrue(login(web, reader("wLost", "rdcfstate", 3)).contains("证号处于挂失状态，不允许登录！"));
		assertTrue(login(web, reader("wGone", "rdcfstate", 5)).contains("证号处于注销状态，不允许登录！"));
		// A temporary reader with action_state 0 exists but is not yet approved.
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state) VALUES (?, 'w', 'pw', '999', 0)", "W1audit" + RUN);
		assertTrue(login(web, "W1audit" + RUN).contains("请等待工作人员审核才能登录"));
		assertTrue(login(web, "W1none" + RUN).contains("找不到证号为：W1none" + RUN));
		// None of the refused logins left a session behind.
		assertTrue(web.get("mb/weixin.do?cmd=myHome").contains("mblogin.jsp"));
	}

	@Test
	public void loginLocksTheSessionAfterThreeFailures() throws Exception {
		String rdid = reader("wLock");
		for (int i = 0; i < 3; i++) {
			web.get("mb/weixin.do?cmd=login&rdid=" + rdid + "&rdpasswd=wrong");
		}
		// After three wrong passwords in one session, even the right one is refused with a message
		// about more than 3 tries.
		assertTrue(login(web, rdid).contains("超过3次"));
		assertTrue(web.get("mb/weixin.do?cmd=myHome").contains("mblogin.jsp"));
		// A new client logs the same reader in, so the lock belongs to the session, not to the
		// card.
		assertTrue("another session is not locked", login(new WebClient(), rdid).contains("<td>" + rdid + "</td>"));
	}

	@Test
	public void signLoginLocksTheSessionAfterThreeFailures() throws Exception {
		String rdid = reader("wSLock");
		for (int i = 0; i < 3; i++) {
			web.get("mb/weixin.do?cmd=signLogin&rdid=" + rdid + "&rdpasswd=wrong");
		}
		// The right password through signLogin after the failures must still leave the session
		// signed out.
		web.get("mb/weixin.do?cmd=signLogin&rdid=" + rdid + "&rdpasswd=" + MD5PW);
		assertTrue(web.get("mb/weixin.do?cmd=myHome").contains("mblogin.jsp"));
	}

	@Test
	public void addReaderRegistersATemporaryReaderWhoCanSignIn() throws Exception {
		// The mobile is stored as the login id and libraryId as library_id; rdid comes last so the
		// same URL can be reused with another value.
		String rdid = "W1reg" + RUN, add = "mb/weixin.do?cmd=addReader&rdname=Reg&rdpasswd=pw&rdsex=2&rdborndate=2001-02-03&mobile=13900000009&libraryId=L7&rdid=";
		assertTrue(web.get(add + rdid).contains("帐号注册成功！"));
		// Registration stores action_state 1, so this reader can sign in at once, unlike the
		// unapproved one above.
		assertEquals("Reg 2 13900000009 L7 1", one("SELECT CONCAT_WS(' ', rdname, rdsex, rdloginid, library_id, action_state) FROM tmp_reader WHERE rdid = ?", rdid));
		assertTrue(web.get(add + rdid).contains("帐号：" + rdid + "已经存在"));
		// An rdid of "bad-" plus the run is rejected before any row is written, as the count below
		// shows.
		assertTrue(web.get(add + "bad-" + RUN).contains("帐号信息不合法"));
		assertEquals(0, number("SELECT COUNT(*) FROM tmp_reader WHERE rdid = ?", "bad-" + RUN));
		// Registered with rdpasswd=pw, the reader signs in with MD5PW, the same value login sends
		// for pw.
		assertTrue(web.get("mb/weixin.do?cmd=signLogin&rdid=" + rdid + "&rdpasswd=" + MD5PW).contains("<td>" + rdid + "</td>"));
		// A temporary reader's home page links to editTmpReader.
		assertTrue(web.get("mb/weixin.do?cmd=myHome").contains("editTmpReader"));
	}

	@Test
	public void profileUpdatesAreStored() throws Exception {
		// Editing needs a session; without one the login page comes back.
		assertTrue(web.get("mb/weixin.do?cmd=editReader").contains("mblogin.jsp"));
		String rdid = reader("wEdit");
		login(web, rdid);
		assertTrue(web.get("mb/weixin.do?cmd=updateReader&rdaddress=Street1&mobile=13900000008&rdemail=a@b.c&rdunit=U1").contains("信息修改成功！"));
		// The mobile parameter is stored in rdloginid.
		assertEquals("Street1 13900000008 a@b.c U1", one("SELECT CONCAT_WS(' ', rdaddress, rdloginid, rdemail, rdunit) FROM reader WHERE rdid = ?", rdid));
		String tmp = "W1tmp" + RUN;
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state) VALUES (?, 'old', 'pw', '999', 1)", tmp);
		login(web, tmp);
		web.get("mb/weixin.do?cmd=updateTmpReader&rdname=New&rdpasswd=pw2&rdsex=2&rdborndate=2001-02-03&mobile=13900000007");
		// rdpasswd is stored as sent, and the birth date is formatted back to YYYY-MM-DD for the
		// comparison.
		assertEquals("New pw2 2 13900000007 2001-02-03", one("SELECT CONCAT_WS(' ', rdname, rdpasswd, rdsex, rdloginid, TO_CHAR(rdborndate, 'YYYY-MM-DD')) FROM tmp_reader WHERE rdid = ?", tmp));
	}

	@Test
	public void passwordsAreSentAndResetByTextMessage() throws Exception {
		// This overload sets rdloginid, the mobile the new password is texted to.
		String rdid = reader("wPass", "rdloginid", "13900000006");
		assertTrue(web.get("mb/weixin.do?cmd=resetPassword&rdname=nobody&rdid=" + rdid).contains("证号和姓名不匹配"));
		// A second request in the same session fails the captcha check because the first one made
		// a captcha due.
		assertTrue("a new captcha is due", web.get("mb/weixin.do?cmd=resetPassword&rdname=" + rdid + "&rdid=" + rdid).contains("验证码输入有误。"));
		// A fresh session has no captcha due, so this request does reset the password.
		new WebClient().get("mb/weixin.do?cmd=resetPassword&rdname=" + rdid + "&rdid=" + rdid);
		assertNotEquals("pw", one("SELECT rdpasswd FROM reader WHERE rdid = ?", rdid));
		// getPassword on a fresh session has shown no captcha, so none can match.
		assertTrue("no captcha shown, none passes", new WebClient().get("mb/weixin.do?cmd=getPassword&rdname=" + rdid + "&rdid=" + rdid).contains("验证码输入有误。"));
		// The new password must appear in the recorded SMS traffic.
		assertTrue(records("sms").contains(one("SELECT rdpasswd FROM reader WHERE rdid = ?", rdid)));
	}

	@Test
	public void viewActionShowsTheActivity() throws Exception {
		String name = "W1view" + RUN;
		assertTrue(web.get("mb/weixin.do?cmd=viewAction&id=" + special(name)).contains(name));
	}

	@Test
	public void signUpStoresTheSignUpOnce() throws Exception {
		int id = special("W1sign" + RUN);
		// Without a session the JSON reply has state 2.
		assertEquals(2, signUp(web, id).getInt("state"));
		String rdid = reader("wSign");
		login(web, rdid);
		assertEquals(1, signUp(web, id).getInt("state"));
		// A new sign-up is stored with attendance_state 5.
		assertEquals(5, number("SELECT attendance_state FROM reader_action WHERE special_id = ? AND rdid = ?", id, rdid));
		// One sign-up leaves the stored count at 1.
		assertEquals(1, number("SELECT enter_for_num FROM integral_act_special WHERE id = ?", id));
		// Without contentType=json the reply carries a message element refusing the repeat.
		assertTrue(web.get("mb/weixin.do?cmd=signUp&specialId=" + id).contains("<message>该活动您已经报名登记了，不能重复登记！</message>"));
		assertTrue(web.get("mb/weixin.do?cmd=calendar").contains("W1sign" + RUN));
	}

	@Test
	public void signUpKeepsToQuotaAgeScoreAndState() throws Exception {
		WebClient other = new WebClient();
		login(other, reader("wFirst"));
		// wLate starts with 2 points and has Timestamp(0), 1970, as birth date.
		login(web, reader("wLate", "rdscore", 2, "rdborndate", new Timestamp(0)));
		// Room for a single sign-up, which the other reader takes next.
		int full = special("W1full" + RUN, "enter_for_limit_num", 1);
		assertEquals(1, signUp(other, full).getInt("state"));
		assertEquals("对不起！本次活动名额已满，请选择其它活动试试！", signUp(web, full).getString("message"));
		// An age range of 6 to 12 excludes a reader born in 1970.
		assertEquals("读者年龄在报名年龄范围之外，不允许报名！", signUp(web, special("W1age" + RUN, "start_age", 6, "end_age", 12)).getString("message"));
		// An act_scores of -5 is a charge the reader's 2 points cannot meet.
		assertEquals("读者当前积分：2，不够消费，不允许报名！", signUp(web, special("W1cost" + RUN, "act_scores", -5)).getString("message"));
		assertEquals("当前活动处于“暂停”状态，不允许报名。", signUp(web, special("W1pause" + RUN, "state", 0)).getString("message"));
		// Sign-up opens an hour from now.
		assertEquals("还未到报名时间！不允许报名登记。", signUp(web, special("W1early" + RUN, "enter_for_start_time", new Timestamp(System.currentTimeMillis() + 3600000L))).getString("message"));
		// None of the refused attempts may have stored a sign-up.
		assertEquals(0, number("SELECT COUNT(*) FROM reader_action WHERE rdid = ?", "A1wLate" + RUN));
	}

	@Test
	public void signUpToSessionsKeepsToEachSessionsQuota() throws Exception {
		// act_type 2 makes sign-up require a session, so the call without dateId below is refused.
		int id = special("W1sess" + RUN, "act_type", 2);
		// A session tomorrow with room for one.
		int small = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time, enter_for_limit_num) VALUES ('999', ?, ?, '09:00', '10:00', 1)",
				id, new Timestamp(System.currentTimeMillis() + 86400000L));
		login(web, reader("wSess"));
		assertEquals("本活动需要选择时间段，dateId参数不能为空。", signUp(web, id).getString("message"));
		assertEquals(1, json(web, "mb/weixin.do?cmd=signUp&contentType=json&specialId=" + id + "&dateId=" + small).getInt("state"));
		WebClient other = new WebClient();
		login(other, reader("wSess2"));
		// The second reader finds that one place already taken.
		assertEquals("该时间段活动名额已满，请您选择其它时间段试试！", json(other, "mb/weixin.do?cmd=signUp&contentType=json&specialId=" + id + "&dateId=" + small).getString("message"));
		// With is_enter_for_all 1, one sign-up covers every session of the activity.
		int all = special("W1all" + RUN, "act_type", 2, "is_enter_for_all", 1);
		// Ends up holding the id of the last session inserted, the one two days ahead.
		int first = 0;
		// Two sessions a day apart, each with room for five.
		for (int i = 1; i <= 2; i++) {
			first = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time, enter_for_limit_num) VALUES ('999', ?, ?, '09:00', '10:00', 5)",
					all, new Timestamp(System.currentTimeMillis() + i * 86400000L));
		}
		// Only one dateId is passed, yet rows for both sessions are expected.
		String whole = "mb/weixin.do?cmd=signUp&contentType=json&specialId=" + all + "&dateId=" + first;
		assertEquals(1, json(other, whole).getInt("state"));
		assertEquals("one sign-up a session", 2, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ?", all));
		// Repeating the request is refused as already registered.
		assertEquals("对不起！该活动您已经报名登记过了，不能再登记。", json(other, whole).getString("message"));
	}

	/** Logs the reader (password "pw") in through the mobile login page and returns the page. */
	static String login(WebClient client, String rdid) throws Exception {
		// Static so other suites can log a reader in on their own client; the password is sent as
		// MD5PW.
		return client.get("mb/weixin.do?cmd=login&rdid=" + rdid + "&rdpasswd=" + MD5PW);
	}

	/**
	 * Sends the sign-up with contentType=json and no dateId, and returns the parsed reply whose
	 * state and message the tests read.
	 */
	private static JSONObject signUp(WebClient client, int specialId) throws Exception {
		return json(client, "mb/weixin.do?cmd=signUp&contentType=json&specialId=" + specialId);
	}
}
