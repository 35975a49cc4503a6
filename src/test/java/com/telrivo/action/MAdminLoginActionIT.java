/*
 * Drives the mobile staff login endpoint through a WebClient that keeps its session between calls,
 * and checks both the pages returned and the action_system_log table. One test logs a staff
 * operator out and then back in, checking the admin category page before and after. The other
 * walks one fresh session through the captcha check and the failed-password counter, so its calls
 * must run in the order written.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The staff login of the mobile sign-in tool, mb/mAdminLogin.do. */
public class MAdminLoginActionIT {
	/**
	 * Callers append the password; with isNeedValidateCode=0 the captcha is left out, so only the
	 * password decides the result, unlike the captcha case, which omits this flag.
	 */
	private static final String LOGIN = "mb/mAdminLogin.do?actionCmd=login&loginid=admin&isNeedValidateCode=0&adminMatkhau=";

	@Test
	public void loginOpensTheSignInCalendarAndLogoutEndsIt() throws Exception {
		String loginid = "MAout" + RUN;
		WebClient web = AdminSession.staff(loginid, "999", 111);
		// A logout answers with a redirect status line and must leave exactly one type '11' system
		// log row for this run's loginid.
		assertTrue(web.get("mb/mAdminLogin.do?actionCmd=logout").startsWith("302 "));
		assertEquals(1, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '11' AND create_user = ?", loginid));
		// After logout the admin page must show the not-logged-in message, proving the session
		// really ended.
		assertTrue(web.get("admin5588/category.do?actionCmd=listCategory").contains("您还未登录系统"));
		// Logging back in with password pw must land on the sign-in calendar page and restore
		// access to library 999's category list.
		assertTrue(web.get("mb/mAdminLogin.do?actionCmd=login&isNeedValidateCode=0&adminMatkhau=pw&loginid=" + loginid).contains("<title>活动签到</title>"));
		assertTrue(web.get("admin5588/category.do?actionCmd=listCategory").contains("活动类别（分馆 999）"));
	}

	@Test
	public void refusesAWrongPasswordAWrongCaptchaAndAFourthTry() throws Exception {
		WebClient web = new WebClient();
		assertTrue(web.get("mb/mAdminLogin.do?actionCmd=logout").contains("登录失败：您还未登录系统"));
		assertTrue(web.get("mb/mAdminLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&validateCode=1").contains("登录失败：验证码输入有误。"));
		// Three wrong passwords in one session; the right password on the fourth try is still
		// refused, because the count is kept for this browser session.
		for (int i = 0; i < 3; i++) {
			assertTrue(web.get(LOGIN + "wrong").contains("登录失败：用户名或密码错误！"));
		}
		assertTrue("three failures lock the browser out", web.get(LOGIN + "admin123").contains("登录失败：验证超过3次"));
	}
}
