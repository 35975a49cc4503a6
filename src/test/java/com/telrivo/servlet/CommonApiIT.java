/*
 * Exercises CommonApi over HTTP. Readers and activities are seeded through JobDb and the helpers
 * here, commands go through one WebClient that keeps the session between calls, and results are
 * checked in the reply text and in the tables. Several commands act on the reader held in the
 * session, so tests call validateSession before enterFor or recruitSignPic. Replies are mostly
 * matched as raw text rather than parsed.
 */
package com.telrivo.servlet;

import static com.telrivo.job.JobDb.MD5PW;
import static com.telrivo.job.JobDb.fetch;
import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.records;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;
import com.telrivo.job.JobDb;

import org.junit.Test;

/** The jobs of CommonApi, through the running application; the ids of its rows hold CA. */
public class CommonApiIT {
	private final WebClient web = new WebClient();

	/** A new mobile number. */
	static String mobile() {
		// The number is 139 followed by eight digits taken from the clock: microseconds modulo
		// 10^8, zero-padded. For example, 12345 gives 13900012345.
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
	}

	/** A reader of library 999 (password pw, a mobile number of its own) with the given card state and score. */
	static String reader(String prefix, int cardState, int score) throws Exception {
		// The mobile number is stored as rdloginid, and the dglib test later reads it back to log
		// this reader in.
		return JobDb.reader(prefix, "rdcfstate", cardState, "rdscore", score, "rdloginid", mobile());
	}

	/** The reader's own credentials for the rdid/rdpasswd commands (MD5 of the password). */
	static String login(String rdid) {
		return "&contentType=json&rdid=" + rdid + "&rdpasswd=" + MD5PW;
	}

	@Test
	public void validateNeedsTheMd5PasswordAndAValidCard() throws Exception {
		// Card state 1 passes. The second call sends pw where the MD5 form is needed, and states 3
		// and 5 each bring their own state message.
		String rdid = reader("CA", 1, 0);
		assertTrue(web.get("CommonApi?cmd=validate" + login(rdid)).contains("\"validate\":true"));
		assertTrue(web.get("CommonApi?cmd=validate&contentType=json&rdpasswd=pw&rdid=" + rdid).contains("读者证号或密码有误"));
		assertTrue(web.get("CommonApi?cmd=validate" + login(reader("CA", 3, 0))).contains("挂失状态"));
		assertTrue(web.get("CommonApi?cmd=validateSession" + login(reader("CA", 5, 0))).contains("注销状态"));
	}

	@Test
	public void validateRegisterSignsInAnApprovedTemporaryReaderOnly() throws Exception {
		String rdid = id("CAT");
		// An approved temporary reader (action_state 1) signs in. The same reader set back to 0 is
		// refused as not yet reviewed.
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state, rdscore) VALUES (?, ?, 'pw', '999', 1, 0)", rdid, rdid);
		assertTrue(web.get("CommonApi?cmd=validateRegister" + login(rdid)).contains("\"validate\":true"));
		update("UPDATE tmp_reader SET action_state = 0 WHERE rdid = ?", rdid);
		assertTrue(web.get("CommonApi?cmd=validateRegister" + login(rdid)).contains("未审核"));
		String lib = id("CA");
		update("INSERT INTO action_config (libcode, is_register_identity) VALUES (?, 1)", lib);
		assertTrue(web.get("CommonApi?cmd=isRegisterIdentity&contentType=json&libcode=" + lib).contains("\"is_identity\":1"));
	}

	@Test
	public void getSmsCodeSendsACodeAndRefusesAnotherWithin30Seconds() throws Exception {
		String mobile = mobile();
		assertTrue(web.get("CommonApi?cmd=getSmsCode&libcode=999&mobile=" + mobile).contains("\"state\":1"));
		assertTrue(records("sms").contains(mobile));
		// A second request for the same mobile right after the first is refused. The recorded sms
		// requests already hold the number from the first.
		assertTrue(web.get("CommonApi?cmd=getSmsCode&libcode=999&mobile=" + mobile).contains("间隔30秒以上"));
	}

	@Test
	public void enterForSignsUpTheSessionReaderOnceAndRefusesOthers() throws Exception {
		int specialId = special("CA");
		String rdid = reader("CA", 1, 0);
		String enterFor = "CommonApi?cmd=enterFor&libcode=999&specialId=" + specialId;
		// Without a reader in the session enterFor refuses, and a guest sign-up with a code that
		// was never requested is refused too. After validateSession the same call signs up, and a
		// repeat is refused as a duplicate.
		assertTrue(web.get(enterFor).contains("您还未登录"));
		assertTrue(web.get(enterFor + "&isGuestEnterFor=1&validateCode=1234").contains("验证码不正确"));
		web.get("CommonApi?cmd=validateSession" + login(rdid));
		assertTrue(web.get(enterFor).contains("\"state\":1"));
		assertEquals("1", one("SELECT COUNT(*) FROM reader_action WHERE special_id = ? AND rdid = ?", specialId, rdid));
		assertTrue(web.get(enterFor).contains("请勿重复提交"));
	}

	@Test
	public void enterForGroupStoresTheGroupApplication() throws Exception {
		int specialId = special("CA");
		web.get("CommonApi?cmd=validateSession" + login(reader("CA", 1, 0)));
		assertTrue(web.get("CommonApi?cmd=enterForGroup&libcode=999&specialId=" + specialId + "&unit=CAunit&groupNum=5&parentNum=2&leaderName=Lead")
				.contains("\"state\":1"));
		// group_total_num is expected to be groupNum 5 plus parentNum 2, that is 7.
		assertEquals("7", one("SELECT group_total_num FROM action_group_apply WHERE special_id = ? AND unit = 'CAunit'", specialId));
	}

	@Test
	public void enterForGroupChecksTheGuestsCodeLikeEnterFor() throws Exception {
		int specialId = special("CA", "is_guest_enter_for", 1);
		assertTrue(web.get("CommonApi?cmd=enterForGroup&libcode=999&isGuestEnterFor=1&validateCode=1234&specialId=" + specialId
				+ "&attachMobile=" + mobile() + "&unit=CAguest&groupNum=5&leaderName=Lead").contains("验证码不正确"));
		// The refused guest group must leave no reader_action row.
		assertEquals("0", one("SELECT COUNT(*) FROM reader_action WHERE special_id = ?", specialId));
	}

	@Test
	public void enterForCodeSendsActivitiesThatNeedPersonalDataToWeixin() throws Exception {
		int specialId = special("CA");
		// is_submit_age 1 marks the activity as one that needs personal data, so enterForCode must
		// send the reader to the Weixin side.
		update("UPDATE integral_act_special SET is_submit_age = 1 WHERE id = ?", specialId);
		assertTrue(web.get("CommonApi?cmd=enterForCode&libcode=00&rdid=00&specialId=" + specialId).contains("请到活动微信端报名"));
	}

	@Test
	public void listsAndSearchShowTheActivity() throws Exception {
		String name = id("CAlist");
		int specialId = special(name);
		assertTrue(web.get("CommonApi?cmd=listSearch&libcode=999&contentType=json&name=" + name).contains("\"id\":" + specialId));
		assertTrue(web.get("CommonApi?cmd=listAllAction&libcode=999&contentType=json&rows=1000").contains("\"id\":" + specialId));
		assertTrue(web.get("CommonApi?cmd=luceneSearch&libcode=999&contentType=json&rows=1000").contains("\"id\":" + specialId));
	}

	@Test
	public void calendarCountsTheActivitiesAndSignUpsOfTheDay() throws Exception {
		// today comes from the database clock. The day entry of getMonthActions drops the zero
		// after each dash, so a month 03 and a day 07 become 3 and 7. getMonthNumber keeps the
		// padded form.
		String lib = id("CA"), today = one("SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD') FROM DUAL"), day = "{\"date\":\"" + today.replace("-0", "-") + "\",\"num\":1}";
		// The activity starts and ends now, so it falls on today in every calendar command.
		int specialId = special("CA", "libcode", lib, "act_start_time", hours(0), "act_end_time", hours(0));
		assertTrue(web.get("CommonApi?cmd=getDateActions&libcode=" + lib).contains("\"id\":" + specialId));
		assertTrue(web.get("CommonApi?cmd=getMonthActions&libcode=" + lib).contains(day));
		assertTrue(web.get("CommonApi?cmd=getMonthNumber&contentType=json&libcode=" + lib + "&year=" + today.substring(0, 4) + "&month=" + today.substring(5, 7))
				.contains("{\"date\":\"" + today + "\",\"num\":1}"));
		web.get("CommonApi?cmd=validateSession" + login(reader("CA", 1, 0)));
		// enterFor here sends no libcode, and getMonthBmNum must still count the sign-up on today.
		web.get("CommonApi?cmd=enterFor&specialId=" + specialId);
		assertTrue(web.get("CommonApi?cmd=getMonthBmNum&libcode=" + lib).contains(day));
	}

	@Test
	public void lookBackListsAndShowsTheActivitiesWithAPublishedLookBack() throws Exception {
		int specialId = special("CA");
		update("INSERT INTO action_look_back (libcode, special_id, content, view_count, state) VALUES ('999', ?, 'CA review', 0, 1)", specialId);
		assertTrue(web.get("CommonApi?cmd=listLookBack&libcode=999&contentType=json&rows=1000").contains("\"id\":" + specialId));
		assertTrue(web.get("CommonApi?cmd=viewLookBack&contentType=json&specialId=" + specialId).contains("CA review"));
	}

	@Test
	public void commendClickCountsOncePerSessionAndViewClickEveryTime() throws Exception {
		int specialId = special("CA");
		assertTrue(web.get("CommonApi?cmd=commendClick&contentType=json&specialId=" + specialId).contains("\"state\":1"));
		assertTrue(web.get("CommonApi?cmd=commendClick&contentType=json&specialId=" + specialId).contains("已经点赞过了"));
		web.get("CommonApi?cmd=viewClick&contentType=json&specialId=" + specialId);
		// The two counters are joined with || so that a single query checks both.
		assertEquals("1 2", one("SELECT commend_count || ' ' || view_count FROM integral_act_special WHERE id = ?", specialId));
	}

	@Test
	public void checkActionAndCancelActionFollowTheSignUp() throws Exception {
		int specialId = special("CA");
		String rdid = reader("CA", 1, 0);
		web.get("CommonApi?cmd=validateSession" + login(rdid));
		web.get("CommonApi?cmd=enterFor&libcode=999&specialId=" + specialId);
		assertTrue(web.get("CommonApi?cmd=checkAction&specialId=" + specialId + login(rdid)).contains("\"state\":1"));
		String actionId = one("SELECT id FROM reader_action WHERE special_id = ? AND rdid = ?", specialId, rdid);
		String other = reader("CA", 1, 0);
		// Another reader's credentials are refused for the same actionId. The owner's cancel then
		// deletes the row.
		assertTrue(web.get("CommonApi?cmd=cancelAction&type=cancel&readerActionId=" + actionId + login(other)).contains("不属于您"));
		assertTrue(web.get("CommonApi?cmd=cancelAction&type=cancel&readerActionId=" + actionId + login(rdid)).contains("取消成功"));
		assertEquals("0", one("SELECT COUNT(*) FROM reader_action WHERE id = ?", actionId));
	}

	@Test
	public void focusClickCheckListAndRemove() throws Exception {
		int specialId = special("CA");
		String rdid = reader("CA", 1, 0);
		assertTrue(web.get("CommonApi?cmd=focusClick&specialId=" + specialId + login(rdid)).contains("\"state\":1"));
		assertTrue(web.get("CommonApi?cmd=focusCheck&specialId=" + specialId + login(rdid)).contains("\"state\":1"));
		assertTrue(web.get("CommonApi?cmd=getReaderFocus" + login(rdid)).contains("\"special_id\":" + specialId));
		assertTrue(web.get("CommonApi?cmd=focusRemove&specialId=" + specialId + login(rdid)).contains("\"state\":1"));
		// focus_count is back at 0 after focusRemove.
		assertEquals("0", one("SELECT focus_count FROM integral_act_special WHERE id = ?", specialId));
		// A plain 'pw' where the MD5 form is needed fails the password check.
		assertTrue(web.get("CommonApi?cmd=focusClick&contentType=json&rdpasswd=pw&specialId=" + specialId + "&rdid=" + rdid).contains("密码错误"));
	}

	@Test
	public void readerListsShowTheReadersOwnRecords() throws Exception {
		int specialId = special("CA");
		String rdid = reader("CA", 1, 0);
		web.get("CommonApi?cmd=validateSession" + login(rdid));
		web.get("CommonApi?cmd=enterFor&libcode=999&specialId=" + specialId);
		assertTrue(web.get("CommonApi?cmd=getReaderActions" + login(rdid)).contains("\"id\":" + specialId));
		// The new reader has no messages and no prizes, so both lists report a total of 0.
		assertTrue(web.get("CommonApi?cmd=getReaderMessageList" + login(rdid)).contains("\"total\":0"));
		assertTrue(web.get("CommonApi?cmd=getPrizeReaders" + login(rdid)).contains("\"total\":0"));
	}

	@Test
	public void actSignMarksTheAttendanceOfASignedUpReader() throws Exception {
		int specialId = special("CA");
		String rdid = reader("CA", 1, 0);
		// Before any sign-up actSign answers state 0. After validateSession and enterFor it
		// answers 1 and sets register_time.
		assertTrue(web.get("CommonApi?cmd=actSign&libcode=999&specialId=" + specialId + login(rdid)).contains("\"state\":0"));
		web.get("CommonApi?cmd=validateSession" + login(rdid));
		web.get("CommonApi?cmd=enterFor&libcode=999&specialId=" + specialId);
		assertTrue(web.get("CommonApi?cmd=actSign&libcode=999&specialId=" + specialId + login(rdid)).contains("\"state\":1"));
		assertTrue(one("SELECT register_time FROM reader_action WHERE special_id = ? AND rdid = ?", specialId, rdid) != null);
	}

	@Test
	public void actSignLetsAWalkInSignInWhenTheActivityHasNoLimit() throws Exception {
		// With act_type 0 and enter_for_limit_num 0, actSign signs in a reader who has no sign-up
		// and creates the reader_action row itself.
		int specialId = special("CA", "act_type", 0, "enter_for_limit_num", 0);
		String rdid = reader("CA", 1, 0);
		assertTrue(web.get("CommonApi?cmd=actSign&libcode=999&specialId=" + specialId + login(rdid)).contains("\"state\":1"));
		assertEquals("1", one("SELECT COUNT(*) FROM reader_action WHERE special_id = ? AND rdid = ?", specialId, rdid));
	}

	/** A reading medal of the library whose activity and vote are open now, recommending one message at most; returns its id. */
	static int medal(String libcode) throws Exception {
		// Grade times are 3, 6 and 9, and getReadMedal is expected to report the last of them as
		// gradeTimes3.
		return update("INSERT INTO action_read_medal (libcode, name, start_time, end_time, vote_start_time, vote_end_time, state,"
				+ " recommend_max_num, grade_times_1, grade_times_2, grade_times_3) VALUES (?, 'CA medal', ?, ?, ?, ?, 1, 1, 3, 6, 9)",
				libcode, hours(-24), hours(24), hours(-24), hours(24));
	}

	/** A sign-in message of the reader, written now with the columns that createSignMessage sets; returns its id. */
	static int message(String rdid) throws Exception {
		return update("INSERT INTO action_sign_message (rdid, libcode, content, create_time, state)"
				+ " VALUES (?, '999', 'CA', ?, 1)", rdid, hours(0));
	}

	@Test
	public void readMedalRecruitAndVote() throws Exception {
		String rdid = reader("CA", 1, 0);
		int medalId = medal(id("CA")), messageId = message(rdid);
		String recruit = "CommonApi?cmd=recruitSignPic&recruitState=1&medalId=" + medalId + "&id=";
		assertTrue(web.get("CommonApi?cmd=getReadMedal&id=" + medalId).contains("\"gradeTimes3\":9"));
		// recruitSignPic needs a reader in the session, so it is refused before validateSession.
		assertTrue(web.get(recruit + messageId).contains("未登录"));
		web.get("CommonApi?cmd=validateSession" + login(rdid));
		assertTrue(web.get(recruit + messageId).contains("推荐征集成功"));
		// A second message goes past recommend_max_num 1 and is refused with the limit in the
		// message.
		assertTrue(web.get(recruit + message(rdid)).contains("已达1个"));
		// Votes count by client address (at most 10 a day): a loopback address of this test's own keeps others' votes apart.
		String vote = WebClient.BASE.replace("127.0.0.1", "127.0.0." + (2 + System.nanoTime() % 250)) + "CommonApi?cmd=voteSignPic&medalId=" + medalId + "&id=" + messageId;
		assertTrue(fetch(vote).contains("\"state\":1"));
		assertTrue(fetch(vote).contains("今天已点赞"));
		// The second vote from the same address on the same day is refused, which leaves
		// is_recruit 1 and vote_count 1.
		assertEquals("1 1", one("SELECT is_recruit || ' ' || vote_count FROM action_sign_message WHERE id = ?", messageId));
	}

	@Test
	public void dglibCodesAndUserInfoSignInTheReaderOfTheMobile() throws Exception {
		String rdid = reader("CA", 1, 0);
		String mobile = one("SELECT rdloginid FROM reader WHERE rdid = ?", rdid);
		assertTrue(web.get("CommonApi?cmd=getDglibInitCode").contains("\"initCode\":\""));
		// The request code sits inside the reply from character 16 up to the last two characters.
		String code = fetch("http://127.0.0.1:8090/dglib/login?user=" + mobile);
		String token = web.get("CommonApi?cmd=checkRequestCode&accessToken=CA&requestCode=" + code.substring(16, code.length() - 2));
		assertTrue(token, token.contains("\"userAccessToken\":\""));
		// The token is cut from after 'userAccessToken":"' (18 characters) up to the last quote in
		// the reply.
		token = token.substring(token.indexOf("userAccessToken\":\"") + 18, token.lastIndexOf('"'));
		assertTrue(web.get("CommonApi?cmd=getDglibUserInfo&userAccessToken=" + token).contains("\"isLogin\":1"));
		// No validateSession runs first, so the sign-up must go to the mobile's reader, whom
		// getDglibUserInfo has signed in.
		web.get("CommonApi?cmd=enterFor&libcode=999&specialId=" + special("CA"));
		assertEquals("1", one("SELECT COUNT(*) FROM reader_action WHERE rdid = ?", rdid));
	}
}
