/*
 * Exercises the reader's home page web/index.do through real sessions. A libcode parameter picks
 * the library whose activities are listed. The tests check that this choice sticks to the session,
 * stays separate between two WebClients, and that a signed-in reader's visit is logged once. The
 * last test reads the search form off the page and submits a Chinese keyword with the method and
 * charset that form declares.
 */
package com.telrivo.action;

import static com.telrivo.action.LoginActionIT.signIn;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.special;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.net.URLEncoder;

import org.junit.Test;

/** The reader's home page web/index.do (IndexAction), through the running application. */
public class IndexActionIT {
	private final WebClient web = new WebClient();

	@Test
	public void homeListsTheLibrarysActivitiesAndLogsAReadersVisitOncePerSession() throws Exception {
		String lib = id("WX");
		String name = one("SELECT name FROM integral_act_special WHERE id = ?", special(id("WXhome"), "libcode", lib));
		assertTrue(web.get("web/index.do?libcode=" + lib).contains(name));
		// No libcode is sent here, so the list can only come from the library remembered by the
		// earlier call in this session.
		assertTrue("the library stays in the session", web.get("web/index.do").contains(name));
		String rdid = reader("WX");
		// Two home-page calls in one signed-in session must still leave a single visit row.
		signIn(web, rdid).get("web/index.do");
		web.get("web/index.do");
		assertEquals(1, number("SELECT COUNT(*) FROM action_visit_log WHERE rdid = ?", rdid));
	}

	@Test
	public void eachSessionsLibraryGetsItsOwnHomeList() throws Exception {
		String[] names = new String[2];
		WebClient[] webs = { web, new WebClient() };
		for (int i = 0; i < 2; i++) {
			String lib = id("WX" + i);
			names[i] = one("SELECT name FROM integral_act_special WHERE id = ?", special(id("WXown"), "libcode", lib));
			webs[i].get("web/index.do?libcode=" + lib);
		}
		assertTrue(web.get("web/index.do").contains(names[0]));
		String page = webs[1].get("web/index.do");
		// The second session must list its own library's activity and not the first library's, so
		// the remembered library is per session.
		assertTrue(page, page.contains(names[1]) && !page.contains(names[0]));
	}

	@Test
	public void theHomePagesSearchFormSendsAChineseWordToTheSearchResults() throws Exception {
		// type=1: IndexAction caches its counts for 30 s by the parameters; keep off the other test's
		String form = web.get("web/index.do?type=1").replaceAll("(?s).*<form action=\"publish.do\" method=\"(\\w+)\" accept-charset=\"(\\w+)\">.*", "$1 $2");
		// The text after the space is the charset, and the keyword is encoded in it. The results
		// page must then echo the keyword back intact in its search box.
		String query = "actionCmd=listSearch&searchKey=" + URLEncoder.encode("读书会", form.substring(form.indexOf(' ') + 1));
		String page = form.startsWith("post ") ? web.post("web/publish.do", query, "Content-Type", "application/x-www-form-urlencoded")
				: web.get("web/publish.do?" + query);
		assertTrue(page.contains("<h3>Search activities (") && page.contains("name=\"searchKey\" value=\"读书会\""));
	}
}
