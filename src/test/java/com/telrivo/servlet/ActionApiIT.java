package com.telrivo.servlet;

import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The reader APIs of ActionApi, through the running application. */
public class ActionApiIT {
	private final WebClient web = new WebClient();

	@Test
	public void validateAcceptsTheReaderAndRefusesAWrongPassword() throws Exception {
		assertTrue(web.get("ActionApi?cmd=validate&rdid=R0001&rdpasswd=reader123&contentType=json").contains("\"validate\":true"));
		assertTrue(web.get("ActionApi?cmd=validate&rdid=R0001&rdpasswd=wrong&contentType=json").contains("\"validate\":false"));
	}
}
