/*
 * Opens activity pages as an anonymous client and as a signed-in reader, then checks the page text
 * and the view_count and action_remark rows. Two requests with different commands both show the
 * activity, and the test expects each to add a view. A remark is accepted only from a signed-up
 * reader, and only once.
 */
package com.telrivo.action;

import static com.telrivo.action.LoginActionIT.signIn;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.special;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The activity page web/webview.do (WebViewAction, which runs viewSP whatever actionCmd says), through the running application. */
public class WebViewActionIT {
	private final WebClient web = new WebClient();

	@Test
	public void everyCommandShowsTheActivityAndCountsTheView() throws Exception {
		int id = special(id("WV"));
		String name = one("SELECT name FROM integral_act_special WHERE id = ?", id);
		assertTrue(web.get("web/webview.do?actionCmd=viewSP&id=" + id).contains(name));
		assertTrue(web.get("web/webview.do?actionCmd=listIntegralLog&id=" + id).contains(name));
		// The two requests above give two views.
		assertEquals(2, number("SELECT view_count FROM integral_act_special WHERE id = ?", id));
	}

	@Test
	public void createRemarkTakesOneRemarkOfASignedUpReader() throws Exception {
		int id = special(id("WVremark"));
		String rdid = reader("WV");
		String remark = "web/webview.do?cmd=createRemark&remark=nice&id=" + id;
		// Before the sign-up the remark is refused. signUp returns the action id that the remark
		// is then stored under.
		assertTrue(signIn(web, rdid).get(remark).contains("没有报名登记"));
		int action = signUp(id, 0, rdid, 5);
		web.get(remark);
		assertEquals("nice", one("SELECT remark FROM action_remark WHERE action_id = ?", action));
		// A second remark from the same reader is refused.
		assertTrue(web.get(remark).contains("已经提交过评论"));
	}
}
