/*
 * Exercises single sign-on through a uniauth server. A ticket taken from its login page is handed
 * to web/ssosync.do, and web/home.do then signs in the ticket's reader, or signs out the current
 * reader when the ticket's user has no reader record. Each test's WebClient keeps its cookies
 * across calls, so the order ssosync, then home, then myLibrary matters. get returns the status
 * followed by the body, and "302 " is a redirect with nothing after it.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Scanner;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Sign-in through the uniauth server (the stand-in at http://127.0.0.1:8090): web/ssosync.do
 * (StcSsoSyncAction) takes the ticket, web/home.do (StcCasAction) signs its reader in.
 */
public class StcCasActionIT {
	private final WebClient web = new WebClient();

	@Test
	public void aUniauthTicketSignsItsReaderIn() throws Exception {
		String rdid = reader("WU");
		// Without a ticket, ssosync redirects and signs nobody in.
		assertEquals("302 ", web.get("web/ssosync.do"));
		assertEquals("302 ", web.get("web/ssosync.do?ticket=" + ticket("http://127.0.0.1:8090/uniauth/login?user=" + rdid)));
		assertEquals("302 ", web.get("web/home.do"));
		assertTrue(web.get("web/login.do?cmdACT=myLibrary").contains(rdid));
	}

	@Test
	public void homeWithoutASignInSignsNobodyIn() throws Exception {
		assertEquals("302 ", web.get("web/home.do"));
		assertEquals("a ticket the server refuses", "200 ", web.get("web/ssosync.do?ticket=bad"));
		// No logout link on myLibrary means no reader is signed in.
		assertFalse(web.get("web/login.do?cmdACT=myLibrary").contains("cmdACT=logout"));
	}

	@Test
	public void aUserWithNoReaderRecordSignsThePreviousReaderOut() throws Exception {
		String rdid = reader("WC");
		assertTrue(LoginActionIT.signIn(web, rdid).get("web/login.do?cmdACT=myLibrary").contains(rdid));
		// NoneC plus RUN names a user that has no reader record.
		web.get("web/ssosync.do?ticket=" + ticket("http://127.0.0.1:8090/uniauth/login?user=NoneC" + RUN));
		assertEquals("302 ", web.get("web/home.do"));
		assertFalse(web.get("web/login.do?cmdACT=myLibrary").contains(rdid));
	}

	/** The ticket that the stand-in's sign-in page loginUrl gives: from its redirect, or its JSON reply when it has no address to go back to. */
	public static String ticket(String loginUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(loginUrl).openConnection();
		// Redirects must not be followed, or the Location header that carries the ticket would be
		// lost.
		connection.setInstanceFollowRedirects(false);
		String location = connection.getHeaderField("Location");
		if (location != null) {
			// Seven is the length of "ticket=", so the value starts just after its last
			// occurrence. The value is URL-decoded before it is returned.
			return URLDecoder.decode(location.substring(location.lastIndexOf("ticket=") + 7), "UTF-8");
		}
		// With no redirect, the whole body is read as JSON and its ticket field is returned.
		return JSONObject.fromObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("ticket");
	}
}
