/*
 * Checks the reader's TCC sign-on path. After the first redirect, a ticket issued for a mobile
 * number is presented, and the session is signed in as the reader whose rdloginid is that number.
 */
package com.telrivo.servlet;

import static com.telrivo.action.StcCasActionIT.ticket;
import static com.telrivo.job.JobDb.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The reader's TCC entry path web/tccsso/ (the TCC client's filter, then TccSsoFilter), with the stand-in's TCC server. */
public class TccSsoFilterIT {
	@Test
	public void aTccTicketSignsInTheReaderOfItsMobileNumber() throws Exception {
		WebClient web = new WebClient();
		assertEquals("302 ", web.get("web/tccsso/index.jsp"));
		// 136 followed by eight digits from the microsecond clock, so every run gets a login id
		// that existing readers are unlikely to share.
		String mobile = String.format("136%08d", System.nanoTime() / 1000 % 100000000);
		String rdid = reader("tccT", "rdloginid", mobile);
		assertTrue(web.get("web/tccsso/index.jsp?ticket=" + ticket("http://127.0.0.1:8090/tcc/login?user=" + mobile)).startsWith("200 "));
		assertTrue(web.get("web/login.do?cmdACT=myLibrary").contains(rdid));
	}
}
