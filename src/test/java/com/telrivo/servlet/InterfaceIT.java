/*
 * Drives the Interface servlet's reader login commands in one client session and checks the JSON
 * replies. The api helper adds the JSON content type to each query. ReadBookApi checkTodaySign
 * shows whether the session holds a reader: state 2 before sign-in, 0 after. Failed tries are
 * counted per session. Three failures lock that session even for the right password, while a fresh
 * client is unaffected. A success in between restarts the count.
 */
package com.telrivo.servlet;

import static com.telrivo.job.JobDb.MD5PW;
import static com.telrivo.job.JobDb.PW;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.servlet.ActionApiIT.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The reader login checks of Interface, through the running application. */
public class InterfaceIT {
	private final WebClient web = new WebClient();

	@Test
	public void validateAndValidateSessionAcceptTheReader() throws Exception {
		String rdid = reader("if");
		// validate only checks the password: the state of 2 that follows shows the session still
		// holds no reader, which only validateSession changes.
		assertTrue(api("validate&rdid=" + rdid + "&rdpasswd=" + MD5PW).getBoolean("validate"));
		assertEquals(2, json(web, "ReadBookApi?cmd=checkTodaySign").getInt("state"));
		assertTrue(api("validateSession&rdid=" + rdid + "&rdpasswd=" + MD5PW).getBoolean("validate"));
		assertEquals("the session now holds the reader", 0, json(web, "ReadBookApi?cmd=checkTodaySign").getInt("state"));
	}

	@Test
	public void threeFailedTriesLockTheSession() throws Exception {
		String rdid = reader("iflock");
		// PW is refused and counts as the first failure. With the two wrong tries below, the count
		// reaches three before MD5PW is sent.
		assertEquals("the plain password is refused", "读者证号或密码有误！", api("validate&rdid=" + rdid + "&rdpasswd=" + PW).getString("message"));
		api("validate&rdid=" + rdid + "&rdpasswd=wrong");
		api("validateSession&rdid=" + rdid + "&rdpasswd=wrong");
		JSONObject locked = api("validate&rdid=" + rdid + "&rdpasswd=" + MD5PW);
		assertEquals("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。", locked.getString("message"));
		assertTrue(api("validateSession&rdid=" + rdid + "&rdpasswd=" + MD5PW).getString("message").contains("验证失败超过3次"));
		// A new WebClient has a session of its own, so the lock on the first session does not
		// reach it.
		assertTrue("another session may log in", json(new WebClient(), "Interface?contentType=json&cmd=validate&rdid=" + rdid + "&rdpasswd=" + MD5PW).getBoolean("validate"));
	}

	@Test
	public void aSuccessfulLoginResetsTheCount() throws Exception {
		String rdid = reader("ifreset");
		api("validate&rdid=" + rdid + "&rdpasswd=wrong");
		api("validate&rdid=" + rdid + "&rdpasswd=wrong");
		// Two failures, then a success. Without a reset the next two failures would make four and
		// the last login would be refused.
		assertTrue(api("validate&rdid=" + rdid + "&rdpasswd=" + MD5PW).getBoolean("validate"));
		api("validate&rdid=" + rdid + "&rdpasswd=wrong");
		api("validate&rdid=" + rdid + "&rdpasswd=wrong");
		assertTrue(api("validate&rdid=" + rdid + "&rdpasswd=" + MD5PW).getBoolean("validate"));
	}

	/**
	 * Uses the shared field web, so every call in a test goes through the same session.
	 */
	private JSONObject api(String query) throws Exception {
		return json(web, "Interface?contentType=json&cmd=" + query);
	}
}
