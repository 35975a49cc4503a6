/*
 * Drives the mobile admin login that AdminSession uses. Each session it opens is checked against
 * the category page, which answers differently with and without an admin session. The tests cover
 * the captcha and lockout rules, logout, and the stored hash: it is refused when typed as a
 * password but still accepted through md5pw. They also cover the score-system jump, whose redirect
 * parameters AdminLoginActionIT.jump parses.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.util.Map;

import org.junit.Test;

/** The admin login from the mobile, mb/memberLogin.do. */
public class MemberLoginActionIT {
	/**
	 * Logs in as the seed admin without a captcha; the password is appended by each test.
	 */
	private static final String LOGIN = "mb/memberLogin.do?actionCmd=login&loginid=admin&isNeedValidateCode=0&adminMatkhau=";
	/**
	 * Shows one text without an admin session and another with one, so it serves as the session
	 * probe.
	 */
	private static final String ADMIN_PAGE = "admin5588/category.do?actionCmd=listCategory";

	@Test
	public void loginGivesTheAdminSession() throws Exception {
		WebClient web = new WebClient();
		assertTrue(web.get(ADMIN_PAGE).contains("您还未登录系统"));
		assertTrue(web.get(LOGIN + "admin123").contains("登录成功"));
		assertTrue(web.get(ADMIN_PAGE).contains("活动类别（分馆 999）"));
	}

	@Test
	public void refusesAWrongPasswordAWrongCaptchaAndAFourthTry() throws Exception {
		WebClient web = new WebClient();
		assertTrue(web.get(LOGIN + "wrong").contains("登录失败：用户名或密码错误！"));
		// Without isNeedValidateCode=0 the captcha is checked: a wrong one and a missing one are
		// both refused even with the right password.
		assertTrue(web.get("mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&validateCode=1234").contains("登录失败：验证码输入有误。"));
		assertTrue(web.get("mb/memberLogin.do?actionCmd=mLogin&loginid=admin&adminMatkhau=admin123").contains("登录失败：验证码输入有误。"));
		assertTrue(web.get(LOGIN + "wrong").contains("用户名或密码错误"));
		assertTrue(web.get(LOGIN + "wrong").contains("用户名或密码错误"));
		// After these failures the browser is refused even with the right password.
		assertTrue("three failures lock the browser out", web.get(LOGIN + "admin123").contains("登录失败：验证超过3次"));
		assertTrue(web.get(ADMIN_PAGE).contains("您还未登录系统"));
	}

	@Test
	public void logoutEndsTheSessionAndIsLogged() throws Exception {
		String loginid = "MLout" + RUN;
		WebClient web = AdminSession.staff(loginid, "999");
		// The jump redirects while the session is open.
		assertTrue(web.get("mb/memberLogin.do?actionCmd=loginRdscoreSystem").startsWith("302 "));
		assertTrue(web.get("mb/memberLogin.do?actionCmd=logout").startsWith("302 "));
		assertEquals(1, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '11' AND create_user = ?", loginid));
		assertTrue(web.get(ADMIN_PAGE).contains("您还未登录系统"));
		// After logout the same jump is refused.
		assertTrue(web.get("mb/memberLogin.do?actionCmd=loginRdscoreSystem").contains("登录失败：您还未登录系统"));
	}

	@Test
	public void refusesTheStoredPasswordTypedAsThePassword() throws Exception {
		String loginid = "MLpw" + RUN;
		AdminSession.staff(loginid, "999"); // logs in with the password itself
		// AdminSession stores MD5('pw') in passwd, so stored is that digest.
		String stored = one("SELECT passwd FROM p_operator WHERE loginid = ?", loginid);
		WebClient web = new WebClient();
		assertTrue(web.get("mb/memberLogin.do?actionCmd=login&isNeedValidateCode=0&loginid=" + loginid + "&adminMatkhau=" + stored).contains("登录失败：用户名或密码错误！"));
		assertTrue(web.get(ADMIN_PAGE).contains("您还未登录系统"));
		assertTrue("the jump login from the other system still sends it", new WebClient().get("mb/memberLogin.do?actionCmd=login&isNeedValidateCode=0&loginid=" + loginid + "&md5pw=" + stored).contains("登录成功"));
	}

	@Test
	public void jumpToTheScoreSystemCarriesTheNameAndPasswordWhole() throws Exception {
		// The loginid holds & and +, which the redirect must carry encoded.
		String loginid = "ML&j+" + RUN;
		Map<String, String> jump = AdminLoginActionIT.jump(loginid, "mb/memberLogin.do?actionCmd=loginRdscoreSystem");
		assertEquals(loginid, jump.get("loginid"));
		assertEquals(one("SELECT passwd FROM p_operator WHERE loginid = ?", loginid), jump.get("md5pw"));
	}
}
