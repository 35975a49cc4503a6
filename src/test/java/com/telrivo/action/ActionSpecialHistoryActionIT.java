/*
 * Integration tests of admin5588/actionSpecialHistory.do. They cover listing activity history by
 * state, deleting it singly and in batches, viewing it, and finding activities by name, state and
 * start time. They also cover changing an e-ticket holder and keeping the SMS log. Each test
 * instance has its own library code, rows are inserted directly, and another library's rows must
 * survive every delete.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/actionSpecialHistory.do; its libraries and operators hold "SH" and the run. */
public class ActionSpecialHistoryActionIT {
	private static int count;
	private final String lib = "SH" + RUN + (++count);

	/** An operator of this test's library with the e-ticket, activity and send-log permissions. */
	private WebClient staff() throws Exception {
		return AdminSession.staff(lib + "op", lib, 115, 130, 132, 133, 135, 136);
	}

	@Test
	public void listShowsTheLibrarysHistoryByState() throws Exception {
		update("INSERT INTO action_special_history (libcode, special_id, title, state, create_time) VALUES (?, 1, ?, 1, ?)", lib, lib + "open", day(0));
		update("INSERT INTO action_special_history (libcode, special_id, title, state, create_time) VALUES (?, 1, ?, 0, ?)", lib, lib + "shut", day(0));
		// The two rows differ only in state, so listing state 1 must show the open one and hide
		// the shut one.
		String page = staff().get("admin5588/actionSpecialHistory.do?actionCmd=list&state=1");
		assertTrue(page, page.contains(lib + "open"));
		assertFalse(page.contains(lib + "shut"));
	}

	@Test
	public void deleteAndDeleteBatchRemoveTheHistory() throws Exception {
		int[] ids = new int[3];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = update("INSERT INTO action_special_history (libcode, special_id, title, state, create_time) VALUES (?, 1, ?, 1, ?)", lib, lib + "h" + i, day(0));
		}
		WebClient web = staff();
		// One row goes by delete and the other two by a single batch, whose message counts 2.
		web.get("admin5588/actionSpecialHistory.do?actionCmd=list&cmd=delete&id=" + ids[0]);
		String page = web.get("admin5588/actionSpecialHistory.do?actionCmd=list&cmd=deleteBatch&ids=" + ids[1] + "&ids=" + ids[2]);
		assertTrue(page, page.contains("删除成功记录2！"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_special_history WHERE libcode = ?", lib));
	}

	@Test
	public void viewShowsTheHistory() throws Exception {
		int id = update("INSERT INTO action_special_history (libcode, special_id, title, sub_title, state, create_time) VALUES (?, 1, ?, ?, 1, ?)", lib, lib + "title", lib + "sub", day(0));
		String page = staff().get("admin5588/actionSpecialHistory.do?actionCmd=view&id=" + id);
		assertTrue(page, page.contains(lib + "title") && page.contains(lib + "sub"));
	}

	@Test
	public void listActionFindsActivitiesByNameAndState() throws Exception {
		for (int state = 0; state < 2; state++) {
			update("INSERT INTO integral_act_special (libcode, category_id, state, name, create_time) VALUES (?, 0, ?, ?, ?)", lib, state, lib + "s" + state, day(0));
		}
		// searchKey is the library code that begins both activity names, so state alone separates
		// them.
		String page = staff().get("admin5588/actionSpecialHistory.do?actionCmd=listAction&state=1&searchKey=" + lib);
		assertTrue(page, page.contains(lib + "s1"));
		assertFalse(page.contains(lib + "s0"));
	}

	@Test
	public void updateChangesTheHolderOfAnEticketAndShowsTheTicketList() throws Exception {
		int id = update("INSERT INTO action_eticket (libcode, special_id, ticket_number, ticket_number_code, is_keep, is_sms_send) VALUES (?, 0, 1, '1', 0, 0)", lib);
		WebClient web = staff();
		// WebClient puts the status code first, so the edit page must answer 200.
		assertTrue(web.get("admin5588/actionSpecialHistory.do?actionCmd=edit&specialId=0&id=" + id).startsWith("200 "));
		String page = web.get("admin5588/actionSpecialHistory.do?actionCmd=update&specialId=0&mobile=13900000003&isKeep=1&rdid=" + lib + "X&id=" + id);
		// The update answers with the ticket list, which now shows the new holder.
		assertTrue(page, page.contains(lib + "X"));
		assertEquals(lib + "X 13900000003 1", one("SELECT rdid || ' ' || mobile || ' ' || is_keep FROM action_eticket WHERE id = ?", id));
	}

	@Test
	public void theSmsLogIsListedAndDeleted() throws Exception {
		WebClient web = staff();
		int id = update("INSERT INTO action_send_sms (libcode, rdid, mobile, content, state, send_time) VALUES (?, ?, '13900000004', 'c', 1, ?)", lib, lib + "R", day(0));
		assertTrue(web.get("admin5588/actionSpecialHistory.do?actionCmd=listActionSendSms").contains(lib + "R"));
		// A batch holding one id removes the log row.
		web.get("admin5588/actionSpecialHistory.do?actionCmd=listActionSendSms&cmd=deleteBatch&ids=" + id);
		assertEquals(0, number("SELECT COUNT(*) FROM action_send_sms WHERE id = ?", id));
	}

	@Test
	public void listActionFromAStartTimeWithoutAnEndTime() throws Exception {
		update("INSERT INTO integral_act_special (libcode, category_id, state, name, create_time) VALUES (?, 0, 1, ?, ?)", lib, lib + "t", day(0));
		// Only a start time is given, with the range on createTime, and today's activity must
		// still be found.
		String page = staff().get("admin5588/actionSpecialHistory.do?actionCmd=listAction&timeRangeName=createTime&startTime=2000-01-01%2000:00:00&searchKey=" + lib);
		assertTrue(page, page.contains(lib + "t"));
	}

	@Test
	public void anotherLibrarysHistoryAndSmsLogAreNotDeleted() throws Exception {
		// Rows of another library, which none of the four deletes below may remove.
		int history = update("INSERT INTO action_special_history (libcode, special_id, title, state, create_time) VALUES (?, 1, 'h', 1, ?)", lib + "X", day(0));
		int sms = update("INSERT INTO action_send_sms (libcode, rdid, mobile, content, state, send_time) VALUES (?, 'r', '1', 'c', 1, ?)", lib + "X", day(0));
		WebClient web = staff();
		for (String cmd : new String[] { "list&cmd=delete&id=" + history, "list&cmd=deleteBatch&ids=" + history,
				"listActionSendSms&cmd=delete&id=" + sms, "listActionSendSms&cmd=deleteBatch&ids=" + sms }) {
			web.get("admin5588/actionSpecialHistory.do?actionCmd=" + cmd);
		}
		// The two counts add up to 2 only while both rows remain.
		assertEquals(2, number("SELECT (SELECT COUNT(*) FROM action_special_history WHERE id = ?) + (SELECT COUNT(*) FROM action_send_sms WHERE id = ?)", history, sms));
	}
}
