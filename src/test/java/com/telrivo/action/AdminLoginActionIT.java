/*
 * Checks admin5588/adminLogin.do when no licence is present. A correct POST of the seed admin's
 * credentials and the mLogin command both fail on the licence message, a GET login is refused as
 * needing POST, and no admin session results. Logout and the jump to the score system use sessions
 * made through AdminSession.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The admin login of admin5588/adminLogin.do: its licence check refuses every login, as there is no licence. */
public class AdminLoginActionIT {
	/**
	 * The query ends at actionCmd= so each use appends its command; the POST body is the same text
	 * after the '?'.
	 */
	private static final String LOGIN = "admin5588/adminLogin.do?loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0&actionCmd=";

	@Test
	public void refusesEvenTheRightPasswordForWantOfALicence() throws Exception {
		String page = new WebClient().post("admin5588/adminLogin.do", LOGIN.substring(LOGIN.indexOf('?') + 1).concat("login"));
		assertTrue(page, page.contains("登录失败：产品授权使用时间过期，请联系供应商。"));
		WebClient web = new WebClient();
		assertTrue(web.get(LOGIN + "login").contains("登录失败：对不起，请用POST方式请求！"));
		assertTrue(web.get(LOGIN + "mLogin&validateCode=").contains("登录失败：产品授权使用时间过期"));
		assertTrue("no admin session", web.get("admin5588/category.do?actionCmd=listCategory").contains("您还未登录系统"));
	}

	@Test
	public void logoutEndsTheSessionAndIsLogged() throws Exception {
		String loginid = "ALout" + RUN;
		WebClient web = AdminSession.staff(loginid, "999");
		// A logged-in logout answers with a redirect and writes one log row of type 11 under the
		// loginid; a second logout then finds no session.
		assertTrue(web.get("admin5588/adminLogin.do?actionCmd=logout").startsWith("302 "));
		assertEquals(1, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '11' AND create_user = ?", loginid));
		assertTrue(web.get("admin5588/adminLogin.do?actionCmd=logout").contains("登录失败：您还未登录系统"));
	}

	@Test
	public void jumpToTheScoreSystemNeedsALogin() throws Exception {
		// The jump redirects only for a logged-in browser.
		assertTrue(AdminSession.login().get(LOGIN + "loginRdscoreSystem").startsWith("302 "));
		assertTrue(new WebClient().get(LOGIN + "loginRdscoreSystem").contains("登录失败：您还未登录系统"));
	}
}
