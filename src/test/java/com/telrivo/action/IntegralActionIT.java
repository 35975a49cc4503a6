/*
 * Tests the reader's activity pages and account commands of web/integral.do through real HTTP
 * sessions, checking both the page text and the rows left in the database. Every URL is built by
 * cmd, which a subclass overrides to aim all the same tests at web/integral2.do. Tests that hold
 * only here skip themselves with assumeTrue on the runtime class. A test usually seeds an activity
 * and a reader with JobDb helpers, signs in with LoginActionIT.signIn so web carries the reader's
 * session, and then calls the command.
 */
package com.telrivo.action;

import static com.telrivo.action.LoginActionIT.signIn;
import static com.telrivo.job.JobDb.PW;
import static com.telrivo.job.JobDb.fetch;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.score;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.telrivo.WebClient;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The reader's activity pages and account at web/integral.do (IntegralAction), through the running
 * application; Integral2ActionIT runs the same tests against web/integral2.do.
 */
public class IntegralActionIT {
	/**
	 * Protected so subclass runs use the same client. A sign-in made through it applies to the
	 * later calls of the same test.
	 */
	protected final WebClient web = new WebClient();

	/** The action's URL up to the command. */
	protected String cmd(String actionCmd) {
		return "web/integral.do?actionCmd=" + actionCmd;
	}

	@Test
	public void viewSPShowsTheActivityAndTakesOneRemarkOfASignedUpReader() throws Exception {
		int id = special(id("WI"));
		String name = one("SELECT name FROM integral_act_special WHERE id = ?", id);
		assertTrue(web.get(cmd("viewSP&id=" + id)).contains(name));
		// The test expects exactly one view on the fresh activity after one viewSP call.
		assertEquals(1, number("SELECT view_count FROM integral_act_special WHERE id = ?", id));
		String rdid = reader("WI");
		String remark = cmd("viewSP&cmd=createRemark&remark=fine&id=" + id);
		// Before signUp the remark is refused with the not-signed-up message.
		assertTrue(signIn(web, rdid).get(remark).contains("没有报名登记"));
		int action = signUp(id, 0, rdid, 5);
		web.get(remark);
		assertEquals("fine", one("SELECT remark FROM action_remark WHERE action_id = ?", action));
		// A second remark for the same sign-up is refused.
		assertTrue(web.get(remark).contains("已经提交过评论"));
	}

	@Test
	public void viewSPSignsInTheUserOfAWlySignInCode() throws Exception {
		assumeTrue("only IntegralAction takes the wly code", getClass() == IntegralActionIT.class);
		// Makes an 11-digit mobile from 138 and eight clock digits. For example, nanoTime
		// 123456789012 gives 123456789 after dividing by 1000, then 23456789 after the modulo, so
		// the number is 13823456789.
		String mobile = String.format("138%08d", System.nanoTime() / 1000 % 100000000);
		// Asks the local service on port 8090 for a code for that user. viewSP then receives the
		// code as authorizationCode.
		String code = JSONObject.fromObject(fetch("http://127.0.0.1:8090/wly/login?user=" + mobile)).getString("code");
		web.get(cmd("viewSP&id=" + special(id("WIwly")) + "&authorizationCode=" + code));
		// The new tmp_reader row uses the mobile as both rdid and rdloginid. The session is then
		// signed in as that user, so myLibrary shows it.
		assertEquals(mobile, one("SELECT rdloginid FROM tmp_reader WHERE rdid = ?", mobile));
		assertTrue(web.get("web/login.do?cmdACT=myLibrary").contains(mobile));
	}

	@Test
	public void listsShowTheCategorysActivitiesTheRankingAndTheReadersPoints() throws Exception {
		// A clock-derived category id offset by 1000000, so the category listing holds this test's
		// activity.
		int category = (int) (System.nanoTime() % 1000000) + 1000000;
		int id = special(id("WIlist"), "category_id", category);
		assertTrue(web.get(cmd("listInteralSpecial&categoryId=" + category)).contains(one("SELECT name FROM integral_act_special WHERE id = ?", id)));
		String rdid = reader("WI");
		signUp(id, 0, rdid, 1);
		assertTrue(web.get(cmd("listActionSort&id=" + id)).contains(rdid));
		// Writes a points log row directly. listIntegralLog for the signed-in reader must then
		// show its content.
		update("INSERT INTO integral_log (libcode, rdid, rdname, log_type, scores, content, create_time) VALUES ('999', ?, ?, '220', 3, 'WIpoints', SYSDATE)",
				rdid, rdid);
		assertTrue(signIn(web, rdid).get(cmd("listIntegralLog")).contains("WIpoints"));
	}

	@Test
	public void listReaderActionCancelsAndTakesLeaveOfTheReadersOwnSignUps() throws Exception {
		String rdid = reader("WI");
		// Both activities start with enter_for_num 1, so the leave below can be seen lowering it.
		int cancel = special(id("WIcancel"), "enter_for_num", 1), leave = special(id("WIleave"), "enter_for_num", 1);
		int cancelled = signUp(cancel, 0, rdid, 5), left = signUp(leave, 0, rdid, 5);
		int others = signUp(leave, 0, reader("WIother"), 5);
		signIn(web, rdid);
		// state=1 on another reader's sign-up is refused with the not-yours message.
		assertTrue(web.get(cmd("listReaderAction&cmd=handler&state=1&id=" + others)).contains("当前记录不属于您的"));
		// state=0 cancels, and the cancelled reader_action row is deleted.
		assertTrue(web.get(cmd("listReaderAction&cmd=handler&state=0&id=" + cancelled)).contains("活动报名取消成功"));
		assertEquals(0, number("SELECT COUNT(*) FROM reader_action WHERE id = ?", cancelled));
		web.get(cmd("listReaderAction&cmd=handler&state=1&id=" + left));
		// state=1 takes leave. attendance_state becomes 3, leave_num rises to 1 and enter_for_num
		// falls from 1 to 0.
		assertEquals(3, number("SELECT attendance_state FROM reader_action WHERE id = ?", left));
		assertEquals("1 0", one("SELECT CONCAT(leave_num, ' ', enter_for_num) FROM integral_act_special WHERE id = ?", leave));
		// With leave_days 100 on this activity, the same leave request is refused.
		int noLeave = special(id("WInoleave"), "leave_days", 100);
		assertTrue(web.get(cmd("listReaderAction&cmd=handler&state=1&id=" + signUp(noLeave, 0, rdid, 5))).contains("活动不允许请假"));
	}

	@Test
	public void refusedCancelAndLeaveKeepTheSignUpCount() throws Exception {
		String rdid = reader("WI");
		// With cancel_hours and leave_days at 100, both requests below are refused, and
		// enter_for_num must keep its seeded 1.
		int id = special(id("WIkeep"), "enter_for_num", 1, "cancel_hours", 100, "leave_days", 100);
		int action = signUp(id, 0, rdid, 5);
		signIn(web, rdid);
		assertTrue(web.get(cmd("listReaderAction&cmd=handler&state=0&id=" + action)).contains("活动不允许取消报名"));
		assertTrue(web.get(cmd("listReaderAction&cmd=handler&state=1&id=" + action)).contains("活动不允许请假"));
		assertEquals(1, number("SELECT enter_for_num FROM integral_act_special WHERE id = ?", id));
	}

	@Test
	public void cancelOfAllSessionsTakesBackThePointsOfEachSignUp() throws Exception {
		assumeTrue("only IntegralAction takes the points back", getClass() == IntegralActionIT.class);
		// The reader starts with 20 points. The activity is worth 5 points with score_type 1, and
		// the reader signs up for it twice.
		String rdid = reader("WI", "rdscore", 20);
		int id = special(id("WIall"), "is_enter_for_all", 1, "is_not_sign", 1, "act_scores", 5, "score_type", 1);
		int first = signUp(id, 0, rdid, 5);
		signUp(id, 0, rdid, 5);
		// Cancelling the first sign-up removes both rows of the activity and takes back 5 points
		// for each: 20 − 2 × 5 = 10.
		signIn(web, rdid).get(cmd("listReaderAction&cmd=handler&state=0&id=" + first));
		assertEquals(0, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ?", id));
		assertEquals(10, score(rdid));
	}

	@Test
	public void createRemarkStoresTheCommentOfASignedUpReader() throws Exception {
		int id = special(id("WIremark"));
		String rdid = reader("WI");
		int action = signUp(id, 0, rdid, 5);
		signIn(web, rdid).get(cmd("createRemark&remark=good&id=" + id));
		assertEquals("good", one("SELECT remark FROM action_remark WHERE action_id = ?", action));
	}

	@Test
	public void addReaderRegistersANewAccountWithAnUnusedIdentity() throws Exception {
		String rdid = id("WIreg");
		// The form ends at rdlib= so each call appends the library code and then the rdid. Each
		// call uses a new WebClient, so every attempt has a session of its own.
		String form = cmd("addReader&rdname=Web&rdpasswd=" + PW + "&rdborndate=1990-01-01&rdloginid=13900000000&validateCode=&rdlib=");
		new WebClient().get(form + "999&rdid=" + rdid);
		assertEquals("Web 999", one("SELECT CONCAT(rdname, ' ', rdlib) FROM tmp_reader WHERE rdid = ?", rdid));
		// The same rdid a second time is refused with the already-exists message.
		assertTrue(new WebClient().get(form + "999&rdid=" + rdid).contains("已经存在"));
		String lib = id("WI"), certify = id("C");
		// With is_one_identity set to 1 in this library's action_config, an account for an
		// rdcertify already held by a reader is refused.
		update("INSERT INTO action_config (libcode, is_one_identity) VALUES (?, 1)", lib);
		reader("WIcard", "rdcertify", certify);
		assertTrue(new WebClient().get(form + lib + "&rdid=" + rdid + "x&rdcertify=" + certify).contains("已经有持证读者记录"));
		// Replacing Web with Web! puts a disallowed character in the name. Neither the x nor the y
		// account may be stored.
		new WebClient().get(form.replace("Web", "Web!") + "999&rdid=" + rdid + "y");
		assertEquals(0, number("SELECT COUNT(*) FROM tmp_reader WHERE rdid IN (?, ?)", rdid + "x", rdid + "y"));
	}

	@Test
	public void checkRdidTellsWhetherTheAccountIsTaken() throws Exception {
		// The test expects R0001 to be taken, answering state 1. A fresh id answers state 0.
		assertTrue(new WebClient().get(cmd("checkRdid&validateCode=&rdid=R0001")).contains("<state>1</state>"));
		assertTrue(new WebClient().get(cmd("checkRdid&validateCode=&rdid=" + id("WIfree"))).contains("<state>0</state>"));
	}

	@Test
	public void checkRdidStopsASessionAfterItsTries() throws Exception {
		assumeTrue("only IntegralAction limits the tries", getClass() == IntegralActionIT.class);
		// Three checks in one session use up its tries. The fourth gets the over-three message.
		for (int i = 0; i < 3; i++) {
			web.get(cmd("checkRdid&rdid=" + id("WIfree")));
		}
		assertTrue(web.get(cmd("checkRdid&rdid=" + id("WIfree"))).contains("超过3次"));
	}

	@Test
	public void preAddVolunteerStoresAndUpdatesTheApplication() throws Exception {
		String rdid = reader("WI");
		signIn(web, rdid).get(cmd("preAddVolunteer&cmd=add&unit=U1&record=r&interest=i&groupName=g"));
		// A second add from the same reader replaces the first application. One row remains, with
		// unit U2.
		web.get(cmd("preAddVolunteer&cmd=add&unit=U2&record=r&interest=i&groupName=g"));
		assertEquals("U2", one("SELECT unit FROM action_volunteer WHERE rdid = ?", rdid));
		assertEquals(1, number("SELECT COUNT(*) FROM action_volunteer WHERE rdid = ?", rdid));
	}

	@Test
	public void profileUpdatesStoreTheReadersOwnDetails() throws Exception {
		String rdid = reader("WI");
		signIn(web, rdid).get(cmd("updateActionReader&rdaddress=Street&rdloginid=13911112222&rdphone=5550&rdemail=a@b.c&rdunit=Unit"));
		assertEquals("Street 13911112222 Unit", one("SELECT CONCAT(rdaddress, ' ', rdloginid, ' ', rdunit) FROM reader WHERE rdid = ?", rdid));
		// This update, with Unit(2), is not stored, so rdaddress keeps Street.
		web.get(cmd("updateActionReader&rdaddress=Other&rdunit=Unit(2)"));
		assertEquals("Street", one("SELECT rdaddress FROM reader WHERE rdid = ?", rdid));
		String tmp = id("WItmp");
		// A tmp_reader with action_state 1 signs in through the same form. updateReader writes to
		// tmp_reader, and editReader shows the new mobile.
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state) VALUES (?, 'Old', ?, '999', 1)", tmp, PW);
		WebClient temporary = signIn(new WebClient(), tmp);
		temporary.get(cmd("updateReader&rdname=New&rdpasswd=" + PW + "&rdborndate=1990-01-01&rdloginid=13922223333&rdunit=Unit"));
		assertEquals("New 13922223333", one("SELECT CONCAT(rdname, ' ', rdloginid) FROM tmp_reader WHERE rdid = ?", tmp));
		assertTrue(temporary.get(cmd("editReader")).contains("13922223333"));
	}
}
