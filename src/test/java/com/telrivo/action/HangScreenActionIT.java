/*
 * Drives the activity screen and sign-in kiosk of mb/hangScreen.do over HTTP. Each test seeds its
 * own activity and reader with the JobDb helpers, using RUN in the names. It then calls the
 * commands through one WebClient and checks both the reply text and the row the call should
 * change.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.special;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The activity screen and sign-in kiosk (mb/hangScreen.do), through the running application. */
public class HangScreenActionIT {
	private final WebClient web = new WebClient();

	@Test
	public void signActionSignsTheReaderIn() throws Exception {
		int id = special("H1sign" + RUN);
		String rdid = reader("hSign");
		int action = signUp(id, 0, rdid, 5);
		String xml = web.get("mb/hangScreen.do?cmd=signAction&libcode=999&specialId=" + id + "&rdid=" + rdid);
		// State 1 in the XML reply marks the sign-in as done. The whole reply is the assert
		// message, so a failure shows what came back.
		assertTrue(xml, xml.contains("<state>1</state>"));
		assertEquals(1, number("SELECT attendance_state FROM reader_action WHERE id = ?", action));
	}

	@Test
	public void screensShowTheActivityAndCountItsViews() throws Exception {
		String lib = "H1" + RUN, name = "H1show" + RUN;
		int id = special(name, "libcode", lib, "is_screen", 1);
		assertTrue(web.get("mb/hangScreen.do?cmd=view&libcode=" + lib).contains(name));
		assertTrue(web.get("mb/hangScreen.do?cmd=hsView&libcode=" + lib).contains(name));
		assertTrue(web.get("mb/hangScreen.do?cmd=viewActionXml&id=" + id).contains(name));
		// The count is read just before viewAction instead of being assumed, because the three
		// earlier commands may or may not touch view_count. Only viewAction must add exactly one.
		int views = number("SELECT view_count FROM integral_act_special WHERE id = ?", id);
		assertTrue(web.get("mb/hangScreen.do?cmd=viewAction&id=" + id).contains(name));
		assertEquals(views + 1, number("SELECT view_count FROM integral_act_special WHERE id = ?", id));
	}
}
