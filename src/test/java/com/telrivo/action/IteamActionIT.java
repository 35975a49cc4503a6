package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The points items of admin5588/iteam.do, which reads the "User" session that the login actions keep. */
public class IteamActionIT {
	@Test
	public void getByLimitListsTheItemsOfTheAdminsLibrary() throws Exception {
		String code = "IT" + RUN;
		update("INSERT INTO p_integral_items (libcode, code, name, scores, flag, state) VALUES ('999', ?, ?, 5, 1, 1)", code, code);
		String page = AdminSession.login().get("admin5588/iteam.do?actionCmd=getByLimit&offset=0&pageSize=20&sort=id%20DESC");
		assertTrue(page, page.contains("<td>" + code + "</td>"));
	}
}
