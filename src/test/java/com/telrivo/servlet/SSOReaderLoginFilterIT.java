/*
 * Checks the reader single sign-on path. An unauthenticated request is redirected, and a ticket
 * for a new reader is obtained from the CAS login for SERVICE. Presenting the ticket signs that
 * reader into the session. The same client then sees the reader on the library page, and one login
 * is logged.
 */
package com.telrivo.servlet;

import static com.telrivo.action.StcCasActionIT.ticket;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The reader's CAS entry path web/sso/ (the CAS client's filters, then SSOReaderLoginFilter), with the stand-in's CAS server. */
public class SSOReaderLoginFilterIT {
	/** The page's address as the CAS filters name it to the server (web.xml's serverName). */
	private static final String SERVICE = "http://127.0.0.1:8080/action/web/sso/index.jsp";

	@Test
	public void aCasTicketSignsItsReaderIn() throws Exception {
		WebClient web = new WebClient();
		assertEquals("302 ", web.get("web/sso/index.jsp"));
		String rdid = reader("ssoF");
		// The CAS user is the rdid itself, so the filter signs in the reader of that id.
		web.get("web/sso/index.jsp?ticket=" + ticket("http://127.0.0.1:8090/cas/login?user=" + rdid + "&service=" + SERVICE));
		assertTrue(web.get("web/sso/index.jsp").startsWith("200 "));
		assertTrue(web.get("web/login.do?cmdACT=myLibrary").contains(rdid));
		// Exactly one action_login_log row shows the login was recorded once.
		assertEquals(1, number("SELECT COUNT(*) FROM action_login_log WHERE rdid = ?", rdid));
	}
}
