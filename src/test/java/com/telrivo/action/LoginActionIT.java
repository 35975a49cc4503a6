package com.telrivo.action;

import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The reader's login and account at web/login.do (LoginAction), through the running application;
 * also the helpers of the other web action tests. Their readers and activities have ids of their own.
 */
public class LoginActionIT {
	/** The password of the tests' readers. */
	static final String PW = "pw";

	private final WebClient web = new WebClient();

	@Test
	public void loginSignsTheReaderInWithThePasswordOrItsMd5AndLogoutSignsOut() throws Exception {
		String rdid = reader("WL");
		assertTrue(signIn(web, rdid).get("web/login.do?cmdACT=myLibrary").contains(rdid));
		assertEquals(1, number("SELECT COUNT(*) FROM action_login_log WHERE rdid = ?", rdid));
		web.get("web/login.do?cmdACT=logout");
		assertFalse(web.get("web/login.do?cmdACT=myService").contains(rdid));
		WebClient md5 = new WebClient();
		md5.get("web/login.do?cmdACT=login&rdid=" + rdid + "&rdpasswd=" + md5(PW));
		assertTrue(md5.get("web/login.do?cmdACT=myService").contains(rdid));
	}

	@Test
	public void loginSyncsAReaderOfTheOtherLibrarySystem() throws Exception {
		update("UPDATE reader SET rdname = 'stale' WHERE rdid = 'S0002'");
		web.get("web/login.do?cmdACT=login&rdid=S0002&rdpasswd=sync456&password=sync456");
		assertEquals("Second Reader", one("SELECT rdname FROM reader WHERE rdid = 'S0002'"));
		assertTrue(web.get("web/login.do?cmdACT=myLibrary").contains("S0002"));
	}

	@Test
	public void loginLocksTheSessionAfterThreeWrongPasswords() throws Exception {
		String rdid = reader("WL");
		for (int i = 0; i < 3; i++) {
			web.get("web/login.do?cmdACT=login&rdid=" + rdid + "&rdpasswd=wrong");
		}
		assertFalse(signIn(web, rdid).get("web/login.do?cmdACT=myLibrary").contains(rdid));
		String validate = "web/login.do?cmdACT=loginValidate&rdpasswd=wrong&rdid=" + rdid;
		WebClient checks = new WebClient();
		assertTrue(checks.get(validate).contains("<message>密码错误！</message>"));
		checks.get(validate);
		checks.get(validate);
		assertTrue(checks.get(validate.replace("wrong", PW)).contains("验证失败超过3次"));
	}

	@Test
	public void loginChecksRefuseUnusableCardsAndAccounts() throws Exception {
		assertTrue(validate(reader("WL", "rdcfstate", 4), PW).contains("证号处于暂停状态"));
		assertTrue(validate(id("WLnone"), PW).contains("找不到证号"));
		String tmp = id("WLtmp");
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state) VALUES (?, ?, ?, '999', 0)", tmp, tmp, PW);
		assertTrue(validate(tmp, PW).contains("还未开通"));
		update("UPDATE tmp_reader SET action_state = 1 WHERE rdid = ?", tmp);
		assertTrue(validate(tmp, PW).contains("<state>1</state>"));
		String session = "web/login.do?cmdACT=validateReaderSession&rdid=" + reader("WL", "rdcfstate", 5) + "&rdpasswd=";
		assertTrue(web.get(session + "wrong").contains("<state>3</state>"));
		assertTrue(web.get(session + PW).contains("<state>6</state>"));
		assertTrue("a wrong captcha", web.get("web/login.do?cmdACT=validateReader&rdid=x&password=x&validateCode=1234").contains("<state>10</state>"));
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndTheCaptcha() throws Exception {
		String rdid = reader("WL");
		assertTrue(web.get("web/login.do?cmdACT=webChangePassword&rdid=" + rdid + "&rdpasswd=" + PW + "&newRdpasswd=New12345x&validateCode=")
				.contains("验证码输入错误"));
		signIn(web, rdid).get("web/login.do?cmdACT=updatePassword&oldpasswd=" + PW + "&rdpasswd=abc&rdpasswd2=abd");
		web.get("web/login.do?cmdACT=updatePassword&oldpasswd=bad&rdpasswd=abc&rdpasswd2=abc");
		assertEquals(PW, one("SELECT rdpasswd FROM reader WHERE rdid = ?", rdid));
		assertTrue(web.get("web/login.do?cmdACT=updatePassword&oldpasswd=" + PW + "&rdpasswd=abc&rdpasswd2=abc").contains("密码修改成功"));
		assertEquals("abc", one("SELECT rdpasswd FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void updateMobileTakesElevenDigitsOnly() throws Exception {
		String rdid = reader("WL");
		signIn(web, rdid);
		assertTrue(web.get("web/login.do?cmdACT=updateMobile&mobile=1390000123").contains("手机号码位数不对"));
		assertTrue(web.get("web/login.do?cmdACT=updateMobile&mobile=13900001234").contains("<state>1</state>"));
		assertEquals("13900001234", one("SELECT rdloginid FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void dailySignGivesTheLibrarysScoreOnceADay() throws Exception {
		String rdid = reader("WL");
		signIn(web, rdid);
		assertTrue(web.get("web/login.do?cmdACT=sign").contains("签到成功"));
		int score = number("SELECT date_sign_score FROM p_integral WHERE libcode = '999'");
		assertEquals(score, number("SELECT scores FROM integral_log WHERE rdid = ? AND log_type = '220'", rdid));
		assertTrue(web.get("web/login.do?cmdACT=sign").contains("已经签到过了"));
		assertEquals(1, number("SELECT COUNT(*) FROM integral_log WHERE rdid = ?", rdid));
		assertEquals(score, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void addSignReaderRegistersANewAccountOnly() throws Exception {
		String rdid = id("WLreg");
		String form = "web/login.do?cmdACT=addSignReader&rdname=Web&rdpasswd=" + PW + "&rdlib=999&validateCode=&rdid=";
		assertTrue(web.get(form + rdid).contains("注册成功"));
		assertEquals(rdid + " 999", one("SELECT CONCAT(rdloginid, ' ', rdlib) FROM tmp_reader WHERE rdid = ?", rdid));
		assertTrue(new WebClient().get(form + rdid).contains("已经存在"));
		assertTrue(new WebClient().get(form.replace("Web", "Web!") + rdid + "x").contains("姓名带非法字符：!"));
		assertTrue("the captcha is now in the session", web.get(form + rdid + "y").contains("验证码输入有误"));
		assertEquals(0, number("SELECT COUNT(*) FROM tmp_reader WHERE rdid IN (?, ?)", rdid + "x", rdid + "y"));
	}

	@Test
	public void sendRemarkTakesOneRemarkOfASignedUpReader() throws Exception {
		String rdid = reader("WL");
		int id = special("WLremark");
		signIn(web, rdid);
		String remark = "web/login.do?cmdACT=sendRemark&content=good&specialId=" + id;
		assertTrue(web.get(remark).contains("没有报名登记"));
		int action = signUp(id, 0, rdid, 5);
		assertTrue(web.get(remark).contains("<state>1</state>"));
		assertEquals("good", one("SELECT remark FROM action_remark WHERE action_id = ?", action));
		assertTrue(web.get(remark).contains("已经提交过评论"));
	}

	@Test
	public void sendContentLeavesTheReadersMessageOfTheDay() throws Exception {
		String rdid = reader("WL");
		signIn(web, rdid);
		assertTrue(web.get("web/login.do?cmdACT=sendContent&content=hello&validateCode=").contains("<state>1</state>"));
		assertEquals("hello", one("SELECT content FROM action_sign_message WHERE rdid = ?", rdid));
	}

	/** The XML answer of loginValidate, in a session of its own. */
	private static String validate(String rdid, String password) throws Exception {
		return new WebClient().get("web/login.do?cmdACT=loginValidate&rdid=" + rdid + "&rdpasswd=" + password);
	}

	/** Signs the reader in through the login form; returns web. */
	static WebClient signIn(WebClient web, String rdid) throws Exception {
		web.get("web/login.do?cmdACT=login&rdid=" + rdid + "&rdpasswd=" + PW);
		return web;
	}

	/** A new id with the given prefix, unique in the shared database. */
	static String id(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36).toUpperCase();
	}

	/** A reader of library 999 (password PW, male, valid card, no score); columnsAndValues set other columns. */
	static String reader(String prefix, Object... columnsAndValues) throws Exception {
		String rdid = id(prefix);
		insert("reader", new Object[] { "rdid", rdid, "rdpasswd", PW, "rdname", rdid, "rdsex", 1, "rdlib", "999", "rdcfstate", 1, "rdscore", 0 },
				columnsAndValues);
		return rdid;
	}

	/**
	 * An activity of library 999 open for sign-up (10 places, no sessions, no audit, cancel at any time)
	 * whose sign-in runs now and which starts in two hours; columnsAndValues set other columns.
	 */
	static int special(String name, Object... columnsAndValues) throws Exception {
		return insert("integral_act_special", new Object[] { "libcode", "999", "category_id", 0, "state", 1, "name", id(name),
				"enter_for_limit_num", 10, "enter_for_start_time", hours(-24), "enter_for_end_time", hours(24),
				"sign_start_time", hours(-1), "sign_end_time", hours(1), "act_start_time", hours(2), "act_end_time", hours(4),
				"create_time", hours(0), "act_type", 1, "publish_type", 0, "is_publish_enter", 1, "is_limit_rdsex", 2,
				"cancel_hours", 0, "leave_days", 0, "leave_num", 0, "enter_for_num", 0, "view_count", 0, "is_need_auditing", 0,
				"is_group_action", 0 }, columnsAndValues);
	}

	/** Inserts a row of the defaults overridden by columnsAndValues; returns its generated id. */
	static int insert(String table, Object[] defaults, Object... columnsAndValues) throws Exception {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Object[] pairs : new Object[][] { defaults, columnsAndValues }) {
			for (int i = 0; i < pairs.length; i += 2) {
				row.put((String) pairs[i], pairs[i + 1]);
			}
		}
		return update("INSERT INTO " + table + " (" + String.join(", ", row.keySet()) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
	}

	static Timestamp hours(int hours) {
		return new Timestamp(System.currentTimeMillis() + hours * 3600000L);
	}

	static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
	}
}
