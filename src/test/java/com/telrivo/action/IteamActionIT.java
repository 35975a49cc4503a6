/*
 * Checks the points item list and the save form of admin5588/iteam.do, using an admin session from
 * AdminSession.login. The second test reads libcode from a field of the listed page and posts the
 * save form with id 0. It then expects the new code to be listed, refused when posted again, and
 * stored only once.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The points items of admin5588/iteam.do, which reads the "User" session that the login actions keep. */
public class IteamActionIT {
	@Test
	public void getByLimitListsTheItemsOfTheAdminsLibrary() throws Exception {
		String code = "IT" + RUN;
		update("INSERT INTO p_integral_items (libcode, code, name, scores, flag, state) VALUES ('999', ?, ?, 5, 1, 1)", code, code);
		// Sorting by id descending puts the newest rows first, so the item just inserted falls
		// within the first 20.
		String page = AdminSession.login().get("admin5588/iteam.do?actionCmd=getByLimit&offset=0&pageSize=20&sort=id%20DESC");
		assertTrue(page, page.contains("<td>" + code + "</td>"));
	}

	@Test
	public void anItemSavedThroughTheAddFormIsListedAndItsCodeIsRefusedASecondTime() throws Exception {
		String code = "IU" + RUN, list = "admin5588/iteam.do?actionCmd=getByLimit&offset=0&pageSize=20&sort=id%20DESC";
		WebClient web = AdminSession.login();
		// libcode is taken from the page's own field rather than fixed, so the form posts the
		// library the page offers.
		Matcher libcode = Pattern.compile("name=\"libcode\" value=\"([^\"]*)\"").matcher(web.get(list));
		assertTrue(libcode.find());
		String form = "actionCmd=save&id=0&libcode=" + libcode.group(1) + "&code=" + code + "&name=" + code + "&flag=1&scores=5&content=";
		web.post("admin5588/iteam.do", form);
		String page = web.get(list);
		assertTrue(page, page.contains("<td>" + code + "</td>"));
		page = web.post("admin5588/iteam.do", form);
		assertTrue(page, page.contains("已经存在"));
		// After both posts, only one row carries the code.
		assertEquals(1, number("SELECT COUNT(*) FROM p_integral_items WHERE code = ?", code));
	}
}
