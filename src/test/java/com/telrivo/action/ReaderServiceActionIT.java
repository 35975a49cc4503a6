/*
 * Checks the reader-facing group project list and upload page at web/readerService.do, first
 * anonymously and then after signIn. Projects are inserted with sign-up windows around the current
 * hour, so only the open one should be listed.
 */
package com.telrivo.action;

import static com.telrivo.action.LoginActionIT.signIn;
import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The signed-in reader's group projects and upload page at web/readerService.do (ReaderServiceAction), through the running application. */
public class ReaderServiceActionIT {
	/**
	 * One session per test, since JUnit makes a new instance for each test method.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void groupActionListsTheProjectsOpenForSignUp() throws Exception {
		String open = id("WSopen"), closed = id("WSclosed");
		String project = "INSERT INTO action_group_project (name, libcode, state, enter_for_start_time, enter_for_end_time) VALUES (?, '999', 1, ?, ?)";
		// Sign-up opened an hour ago and closes in an hour, so now falls inside the window.
		update(project, open, hours(-1), hours(1));
		// Sign-up closed two hours ago, so this project must never appear.
		update(project, closed, hours(-3), hours(-2));
		// Before sign-in even the open project is absent.
		assertFalse(web.get("web/readerService.do?actionCmd=groupAction").contains(open));
		// signIn returns the same client holding a reader session, so the request is made as that
		// reader.
		String page = signIn(web, reader("WS")).get("web/readerService.do?actionCmd=groupAction");
		assertTrue(page.contains(open));
		assertFalse(page.contains(closed));
	}

	@Test
	public void preUploadAttachNeedsASignedInReader() throws Exception {
		assertTrue(web.get("web/readerService.do?actionCmd=preUploadAttach").contains("未登录"));
		assertFalse(signIn(web, reader("WS")).get("web/readerService.do?actionCmd=preUploadAttach").contains("未登录"));
	}
}
