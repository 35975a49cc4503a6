/*
 * Sets up a library of its own with one activity, a p_libcode entry and an action_libcode_config
 * row. It then checks that the 999 administrator's segment list offers both 999 and the new
 * library, with the new one selected, and shows its rows. The finally block removes the config row
 * even when the assertion fails; the other rows stay.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The time segments of admin5588/timeSegment.do (TimeSegmentAction), through the running application. */
public class TimeSegmentActionIT {
	@Test
	public void a999AdminChoosesTheLibraryWhoseSegmentsAreListed() throws Exception {
		String lib = id("TS");
		special(lib, "libcode", lib, "act_type", 2);
		update("INSERT INTO p_libcode (libcode, name) VALUES (?, ?)", lib, lib);
		update("INSERT INTO action_libcode_config (libcode) VALUES (?)", lib);
		try {
			String page = AdminSession.login().get("admin5588/timeSegment.do?actionCmd=getByLimit&departId=0&libcode=" + lib);
			assertTrue(page.contains("<option value=\"999\">") && page.contains("<option value=\"" + lib + "\" selected>") && page.contains("<td>" + lib + "</td>"));
		} finally {
			update("DELETE FROM action_libcode_config WHERE libcode = ?", lib);
		}
	}
}
