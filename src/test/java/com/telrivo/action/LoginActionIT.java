/*
 * Drives the reader-facing login actions and checks the reader, tmp_reader, log and score tables
 * they write. Readers come from JobDb.reader with the shared password PW. signIn logs one in
 * through the login form, so later calls on the same WebClient act as that reader. The session
 * also holds a failure count and a captcha, so several tests open a new WebClient to start from a
 * clean session.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.PW;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.md5;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;
import com.telrivo.util.ReaderUtil;

import org.junit.Test;

/**
 * The reader's login and account at web/login.do (LoginAction), through the running application;
 * also signIn of the other web action tests.
 */
public class LoginActionIT {
	/**
	 * JUnit creates a new instance for each test method, so each test starts with its own client.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void loginSignsTheReaderInWithThePasswordOrItsMd5AndLogoutSignsOut() throws Exception {
		String rdid = reader("WL");
		// The myLibrary page shows the rdid only while the reader is signed in.
		assertTrue(signIn(web, rdid).get("web/login.do?cmdACT=myLibrary").contains(rdid));
		assertEquals(1, number("SELECT COUNT(*) FROM action_login_log WHERE rdid = ?", rdid));
		web.get("web/login.do?cmdACT=logout");
		assertFalse(web.get("web/login.do?cmdACT=myService").contains(rdid));
		WebClient md5 = new WebClient();
		// The MD5 of PW is accepted in place of the password.
		md5.get("web/login.do?cmdACT=login&rdid=" + rdid + "&rdpasswd=" + md5(PW));
		assertTrue(md5.get("web/login.do?cmdACT=myService").contains(rdid));
	}

	@Test
	public void loginSyncsAReaderOfTheOtherLibrarySystem() throws Exception {
		// S0002 is a reader of the other library system; staling its name shows that the login
		// copies the name back.
		update("UPDATE reader SET rdname = 'stale' WHERE rdid = 'S0002'");
		web.get("web/login.do?cmdACT=login&rdid=S0002&rdpasswd=sync456&password=sync456");
		assertEquals("Second Reader", one("SELECT rdname FROM reader WHERE rdid = 'S0002'"));
		assertTrue(web.get("web/login.do?cmdACT=myLibrary").contains("S0002"));
	}

	@Test
	public void syncWithTheMd5OfThePasswordKeepsTheOtherSystemsPassword() throws Exception {
		// Made stale first, so the check proves that the sync wrote the password.
		update("UPDATE reader SET rdpasswd = 'stale' WHERE rdid = 'S0002'");
		ReaderUtil.syncNslibReaderMD5("S0002", md5("sync456"));
		assertEquals("sync456", one("SELECT rdpasswd FROM reader WHERE rdid = 'S0002'"));
	}

	@Test
	public void loginLocksTheSessionAfterThreeWrongPasswords() throws Exception {
		String rdid = reader("WL");
		// Three wrong passwords in one session.
		for (int i = 0; i < 3; i++) {
			web.get("web/login.do?cmdACT=login&rdid=" + rdid + "&rdpasswd=wrong");
		}
		// After them, even the right password fails to sign in within that session.
		assertFalse(signIn(web, rdid).get("web/login.do?cmdACT=myLibrary").contains(rdid));
		String validate = "web/login.do?cmdACT=loginValidate&rdpasswd=wrong&rdid=" + rdid;
		// A separate session for the loginValidate count: one wrong try, two more, then the right
		// password is refused.
		WebClient checks = new WebClient();
		assertTrue(checks.get(validate).contains("<message>密码错误！</message>"));
		checks.get(validate);
		checks.get(validate);
		assertTrue(checks.get(validate.replace("wrong", PW)).contains("验证失败超过3次"));
	}

	@Test
	public void loginChecksRefuseUnusableCardsAndAccounts() throws Exception {
		// Each check uses a fresh session: a reader with rdcfstate 4, an id with no reader, and a
		// tmp_reader account before and after action_state is set to 1.
		assertTrue(validate(reader("WL", "rdcfstate", 4), PW).contains("证号处于暂停状态"));
		assertTrue(validate(id("WLnone"), PW).contains("找不到证号"));
		String tmp = id("WLtmp");
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state) VALUES (?, ?, ?, '999', 0)", tmp, tmp, PW);
		assertTrue(validate(tmp, PW).contains("还未开通"));
		update("UPDATE tmp_reader SET action_state = 1 WHERE rdid = ?", tmp);
		assertTrue(validate(tmp, PW).contains("<state>1</state>"));
		// A reader with rdcfstate 5: a wrong password gives state 3, the right one state 6.
		String session = "web/login.do?cmdACT=validateReaderSession&rdid=" + reader("WL", "rdcfstate", 5) + "&rdpasswd=";
		assertTrue(web.get(session + "wrong").contains("<state>3</state>"));
		assertTrue(web.get(session + PW).contains("<state>6</state>"));
		// A captcha of 1234 fails the check and gives state 10.
		assertTrue("a wrong captcha", web.get("web/login.do?cmdACT=validateReader&rdid=x&password=x&validateCode=1234").contains("<state>10</state>"));
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndTheCaptcha() throws Exception {
		String rdid = reader("WL");
		// An empty captcha refuses the change before the password is looked at.
		assertTrue(web.get("web/login.do?cmdACT=webChangePassword&rdid=" + rdid + "&rdpasswd=" + PW + "&newRdpasswd=New12345x&validateCode=")
				.contains("验证码输入错误"));
		// Mismatched new passwords, then a wrong old one; neither changes the stored password.
		signIn(web, rdid).get("web/login.do?cmdACT=updatePassword&oldpasswd=" + PW + "&rdpasswd=abc&rdpasswd2=abd");
		web.get("web/login.do?cmdACT=updatePassword&oldpasswd=bad&rdpasswd=abc&rdpasswd2=abc");
		assertEquals(PW, one("SELECT rdpasswd FROM reader WHERE rdid = ?", rdid));
		// The new password is stored as typed.
		assertTrue(web.get("web/login.do?cmdACT=updatePassword&oldpasswd=" + PW + "&rdpasswd=abc&rdpasswd2=abc").contains("密码修改成功"));
		assertEquals("abc", one("SELECT rdpasswd FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void updateMobileTakesElevenDigitsOnly() throws Exception {
		String rdid = reader("WL");
		signIn(web, rdid);
		// Ten digits are refused; eleven are accepted and stored in rdloginid.
		assertTrue(web.get("web/login.do?cmdACT=updateMobile&mobile=1390000123").contains("手机号码位数不对"));
		assertTrue(web.get("web/login.do?cmdACT=updateMobile&mobile=13900001234").contains("<state>1</state>"));
		assertEquals("13900001234", one("SELECT rdloginid FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void dailySignGivesTheLibrarysScoreOnceADay() throws Exception {
		String rdid = reader("WL");
		signIn(web, rdid);
		assertTrue(web.get("web/login.do?cmdACT=sign").contains("签到成功"));
		// The award is the library's date_sign_score, logged as type 220.
		int score = number("SELECT date_sign_score FROM p_integral WHERE libcode = '999'");
		assertEquals(score, number("SELECT scores FROM integral_log WHERE rdid = ? AND log_type = '220'", rdid));
		// A second sign the same day is refused and adds no log row, so the reader's score equals
		// that single award.
		assertTrue(web.get("web/login.do?cmdACT=sign").contains("已经签到过了"));
		assertEquals(1, number("SELECT COUNT(*) FROM integral_log WHERE rdid = ?", rdid));
		assertEquals(score, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void signReportsNoSuccessWhenNothingIsSigned() throws Exception {
		// Without a signed-in reader, sign answers state 0; a second sign after one success does
		// too.
		assertTrue(web.get("web/login.do?cmdACT=sign").contains("<state>0</state>"));
		signIn(web, reader("WL")).get("web/login.do?cmdACT=sign");
		assertTrue(web.get("web/login.do?cmdACT=sign").contains("<state>0</state>"));
	}

	@Test
	public void addSignReaderRegistersANewAccountOnly() throws Exception {
		String rdid = id("WLreg");
		// Ends with rdid= so each call appends the id; the captcha is left empty.
		String form = "web/login.do?cmdACT=addSignReader&rdname=Web&rdpasswd=" + PW + "&rdlib=999&validateCode=&rdid=";
		// The first form in a session passes with the empty captcha and stores the reader in
		// tmp_reader with rdloginid equal to the rdid and library 999.
		assertTrue(web.get(form + rdid).contains("注册成功"));
		assertEquals(rdid + " 999", one("SELECT CONCAT(rdloginid, ' ', rdlib) FROM tmp_reader WHERE rdid = ?", rdid));
		assertTrue(new WebClient().get(form + rdid).contains("已经存在"));
		// A name holding ! is refused, and the message names the character.
		assertTrue(new WebClient().get(form.replace("Web", "Web!") + rdid + "x").contains("姓名带非法字符：!"));
		assertTrue("the captcha is now in the session", web.get(form + rdid + "y").contains("验证码输入有误"));
		// Neither refused registration left a row.
		assertEquals(0, number("SELECT COUNT(*) FROM tmp_reader WHERE rdid IN (?, ?)", rdid + "x", rdid + "y"));
	}

	@Test
	public void sendRemarkTakesOneRemarkOfASignedUpReader() throws Exception {
		String rdid = reader("WL");
		// An activity made for this test; the remark is refused until the reader has signed up for
		// it.
		int id = special(id("WLremark"));
		signIn(web, rdid);
		String remark = "web/login.do?cmdACT=sendRemark&content=good&specialId=" + id;
		assertTrue(web.get(remark).contains("没有报名登记"));
		// signUp returns the reader_action id that the remark row is keyed on.
		int action = signUp(id, 0, rdid, 5);
		assertTrue(web.get(remark).contains("<state>1</state>"));
		assertEquals("good", one("SELECT remark FROM action_remark WHERE action_id = ?", action));
		// A second remark on the same activity is refused.
		assertTrue(web.get(remark).contains("已经提交过评论"));
	}

	@Test
	public void sendContentLeavesTheReadersMessageOfTheDay() throws Exception {
		String rdid = reader("WL");
		signIn(web, rdid);
		// Accepted with an empty captcha.
		assertTrue(web.get("web/login.do?cmdACT=sendContent&content=hello&validateCode=").contains("<state>1</state>"));
		assertEquals("hello", one("SELECT content FROM action_sign_message WHERE rdid = ?", rdid));
	}

	/** The XML answer of loginValidate, in a session of its own. */
	private static String validate(String rdid, String password) throws Exception {
		return new WebClient().get("web/login.do?cmdACT=loginValidate&rdid=" + rdid + "&rdpasswd=" + password);
	}

	/** Signs the reader in through the login form; returns web. */
	static WebClient signIn(WebClient web, String rdid) throws Exception {
		// The answer is not checked. Callers confirm the sign-in through a later page, and the
		// lockout test relies on this call failing quietly.
		web.get("web/login.do?cmdACT=login&rdid=" + rdid + "&rdpasswd=" + PW);
		return web;
	}
}
