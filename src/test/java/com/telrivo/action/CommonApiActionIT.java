/*
 * Calls web/commonApi.do as a reader would, mostly with contentType=json, and checks the state in
 * each answer together with rows in reader_action and integral_act_special. Activities and readers
 * come from JobDb helpers. LoginActionIT.signIn attaches a reader session to a client, so calls
 * made before signIn are anonymous and calls made after it act for that reader.
 */
package com.telrivo.action;

import static com.telrivo.action.LoginActionIT.signIn;
import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.records;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.sql.Timestamp;

import org.junit.Test;

/** The reader's AJAX calls at web/commonApi.do (CommonApiAction), through the running application. */
public class CommonApiActionIT {
	/**
	 * JUnit builds a new instance for each test, so each test starts with its own anonymous
	 * client.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void signUpStoresTheSignedInReadersSignUp() throws Exception {
		int id = special(id("WC"));
		// Before sign-in the answer carries state 2; after it, state 1.
		assertTrue(enter(web, id, "").contains("\"state\":2"));
		String rdid = reader("WC");
		assertTrue(signIn(web, rdid).get("web/commonApi.do?actionCmd=checkLogin&contentType=json").contains("\"state\":1"));
		assertTrue(enter(web, id, "").contains("\"state\":1"));
		// A stored sign-up gets attendance_state 5.
		assertEquals(5, number("SELECT attendance_state FROM reader_action WHERE special_id = ? AND rdid = ?", id, rdid));
	}

	@Test
	public void signUpKeepsToTheSessionsAndTheAgeRange() throws Exception {
		// act_type 2 makes the activity require a session, as the call without dateId below shows.
		int id = special(id("WCdate"), "act_type", 2);
		int date = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time, enter_for_limit_num) VALUES ('999', ?, ?, '09:00', '10:00', 1)",
				id, hours(24));
		// Another reader fills the session's single place first, so the reader signed in next is
		// told the session is full.
		assertTrue(enter(signIn(new WebClient(), reader("WCfull")), id, "&dateId=" + date).contains("\"state\":1"));
		signIn(web, reader("WC", "rdborndate", Timestamp.valueOf("2015-01-01 00:00:00")));
		assertTrue(enter(web, id, "").contains("需要选择时间段"));
		assertTrue(enter(web, id, "&dateId=" + date).contains("该时间段活动名额已满"));
		int adults = special(id("WCage"), "start_age", 18, "end_age", 60);
		// A reader born in 2015 falls outside ages 18 to 60 and is refused.
		assertTrue(enter(web, adults, "").contains("年龄在报名年龄范围之外"));
		// Across both activities only the first reader's sign-up is stored.
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action WHERE special_id IN (?, ?)", id, adults));
	}

	@Test
	public void signUpRefusesASessionThatIsNotStored() throws Exception {
		int id = special(id("WCgone"), "act_type", 2);
		int date = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time, enter_for_limit_num) VALUES ('999', ?, ?, '09:00', '10:00', 0)",
				id, hours(24));
		// The session is deleted right after it is made, so its id is known but missing; the
		// answer names that id and nothing is stored.
		update("DELETE FROM action_date_arrange WHERE id = ?", date);
		assertTrue(enter(signIn(web, reader("WCgone")), id, "&dateId=" + date).contains("查找不到ID＝" + date));
		assertEquals(0, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ?", id));
	}

	@Test
	public void likeFollowAndSmsCodeAnswerTheSession() throws Exception {
		int id = special(id("WClike"));
		// Like and follow answer with XML state tags: a second like in the same session is
		// refused, and an anonymous follow gives state 0.
		assertTrue(web.get("web/commonApi.do?actionCmd=commendClick&id=" + id).contains("<state>1</state>"));
		assertTrue(web.get("web/commonApi.do?actionCmd=commendClick&id=" + id).contains("已经点赞过了"));
		assertTrue(web.get("web/commonApi.do?actionCmd=focusClick&id=" + id).contains("<state>0</state>"));
		signIn(web, reader("WC")).get("web/commonApi.do?actionCmd=focusClick&id=" + id);
		// Expected: one like, one follow from the signed-in call, and a view_count of 2.
		assertEquals("1 1 2", number("SELECT commend_count FROM integral_act_special WHERE id = ?", id) + " "
				+ number("SELECT focus_count FROM integral_act_special WHERE id = ?", id) + " "
				+ number("SELECT view_count FROM integral_act_special WHERE id = ?", id));
		// The mobile is 137 followed by the last eight digits of nanoTime in microseconds,
		// zero-padded: 4567890123 µs gives 67890123, so 13767890123.
		String mobile = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
		assertTrue(web.get("web/commonApi.do?actionCmd=getSmsCode&libcode=999&mobile=" + mobile).contains("\"state\":1"));
		assertTrue(records("sms").contains(mobile));
	}

	private static String enter(WebClient client, int specialId, String more) throws Exception {
		return client.get("web/commonApi.do?actionCmd=signUp&contentType=json&specialId=" + specialId + more);
	}
}
