/*
 * Exercises the admin login page over HTTP. It covers a POST and GET attempt with the seed admin's
 * credentials, the logout of a session opened by AdminSession.staff, and the redirect to the score
 * system, whose Location parameters jump parses. MemberLoginActionIT uses jump too, for the same
 * check against the mobile login.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The admin login of admin5588/adminLogin.do: its licence check refuses every login, as there is no licence. */
public class AdminLoginActionIT {
	/**
	 * Holds the seed admin's credentials and skips the captcha; it ends with actionCmd= so each
	 * test appends the command.
	 */
	private static final String LOGIN = "admin5588/adminLogin.do?loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0&actionCmd=";

	@Test
	public void refusesEvenTheRightPasswordForWantOfALicence() throws Exception {
		// Reuses everything after '?' as a POST body, ending in actionCmd=login.
		String page = new WebClient().post("admin5588/adminLogin.do", LOGIN.substring(LOGIN.indexOf('?') + 1).concat("login"));
		assertTrue(page, page.contains("登录失败：产品授权使用时间过期，请联系供应商。"));
		WebClient web = new WebClient();
		// Over GET the login command is refused before the credentials are checked.
		assertTrue(web.get(LOGIN + "login").contains("登录失败：对不起，请用POST方式请求！"));
		// mLogin over GET, with an empty validateCode, still gets as far as the licence refusal.
		assertTrue(web.get(LOGIN + "mLogin&validateCode=").contains("登录失败：产品授权使用时间过期"));
		assertTrue("no admin session", web.get("admin5588/category.do?actionCmd=listCategory").contains("您还未登录系统"));
	}

	@Test
	public void logoutEndsTheSessionAndIsLogged() throws Exception {
		String loginid = "ALout" + RUN;
		WebClient web = AdminSession.staff(loginid, "999");
		// WebClient answers a redirect with text starting "302 ".
		assertTrue(web.get("admin5588/adminLogin.do?actionCmd=logout").startsWith("302 "));
		assertEquals(1, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '11' AND create_user = ?", loginid));
		// A second logout finds no session to end.
		assertTrue(web.get("admin5588/adminLogin.do?actionCmd=logout").contains("登录失败：您还未登录系统"));
	}

	@Test
	public void jumpToTheScoreSystemNeedsALogin() throws Exception {
		assertTrue(AdminSession.login().get(LOGIN + "loginRdscoreSystem").startsWith("302 "));
		assertTrue(new WebClient().get(LOGIN + "loginRdscoreSystem").contains("登录失败：您还未登录系统"));
	}

	@Test
	public void jumpToTheScoreSystemCarriesTheNameAndPasswordWhole() throws Exception {
		// The loginid holds & and +, which must be encoded in the redirect to come back whole.
		String loginid = "AL&j+" + RUN;
		Map<String, String> jump = jump(loginid, "admin5588/adminLogin.do?actionCmd=loginRdscoreSystem");
		assertEquals(loginid, jump.get("loginid"));
		assertEquals(one("SELECT passwd FROM p_operator WHERE loginid = ?", loginid), jump.get("md5pw"));
	}

	/** Logs a new operator loginid (password "pw") in and gets path: the parameters of the Location it redirects to, decoded as the receiving login reads them. */
	static Map<String, String> jump(String loginid, String path) throws Exception {
		WebClient web = AdminSession.staff(loginid, "999");
		web.get(path);
		Map<String, String> parameters = new HashMap<String, String>();
		// Takes the query after the first '?' of the Location. Splitting with limit 2 keeps any
		// further '=' in the value, and a name without '=' maps to "". Example:
		// "?loginid=AL%26j%2B5&md5pw=x" gives loginid "AL&j+5" and md5pw "x". URLDecoder reads a
		// bare + as a space, so + survives only as %2B.
		for (String parameter : web.location.substring(web.location.indexOf('?') + 1).split("&")) {
			String[] pair = parameter.split("=", 2);
			parameters.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length < 2 ? "" : URLDecoder.decode(pair[1], "UTF-8"));
		}
		return parameters;
	}
}
