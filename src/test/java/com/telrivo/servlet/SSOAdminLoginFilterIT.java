/*
 * Checks the admin single sign-on path. An unauthenticated request is redirected, a ticket for
 * user admin is obtained from the CAS login for SERVICE, and presenting it signs the session in.
 * The same client then reaches the admin home. ticket comes from StcCasActionIT.
 */
package com.telrivo.servlet;

import static com.telrivo.action.StcCasActionIT.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The admin's CAS entry path admin5588/sso/ (the CAS client's filters, then SSOAdminLoginFilter), with the stand-in's CAS server. */
public class SSOAdminLoginFilterIT {
	/** The page's address as the CAS filters name it to the server (web.xml's serverName). */
	private static final String SERVICE = "http://127.0.0.1:8080/action/admin5588/sso/index.jsp";

	@Test
	public void aCasTicketSignsItsAdminInAndLeadsToTheAdminHome() throws Exception {
		WebClient web = new WebClient();
		// A bare "302 " is a redirect with an empty body.
		assertEquals("302 ", web.get("admin5588/sso/index.jsp"));
		// The service sent to the CAS login must be SERVICE, the name the filters validate the
		// ticket against.
		web.get("admin5588/sso/index.jsp?ticket=" + ticket("http://127.0.0.1:8090/cas/login?user=admin&service=" + SERVICE));
		String page = web.get("admin5588/sso/index.jsp");
		// The entry page links to the admin home, which the next call then reaches in the same
		// session.
		assertTrue(page, page.startsWith("200 ") && page.contains("href=\"/action/admin5588/index.jsp\""));
		assertTrue(web.get("admin5588/index.jsp").contains("admin，欢迎使用活动管理后台。"));
	}
}
