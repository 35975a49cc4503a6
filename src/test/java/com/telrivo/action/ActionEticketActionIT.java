/*
 * Integration tests of admin5588/actionEticket.do: creating, listing, updating, viewing and
 * deleting an activity's e-tickets, sending them by SMS, and keeping the SMS and Weixin send logs.
 * JUnit makes a new instance for each test, so lib gives every test its own library code. The
 * test's rows are inserted under that code and checked with JobDb queries.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.records;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/actionEticket.do; its libraries and operators hold "ET" and the run. */
public class ActionEticketActionIT {
	private static int count;
	/**
	 * count is static and lib is an instance field, so the codes run ET<run>1, ET<run>2 and so on
	 * across tests.
	 */
	private final String lib = "ET" + RUN + (++count);

	/** An operator of this test's library with the e-ticket and send-log permissions. */
	private WebClient staff() throws Exception {
		return AdminSession.staff(lib + "op", lib, 130, 131, 132, 133, 134, 135, 136);
	}

	/** An activity of this test's library that sends e-tickets. */
	private static int special(String lib) throws Exception {
		return update("INSERT INTO integral_act_special (libcode, category_id, state, name, is_send_eticket, enter_for_limit_num, create_time)"
				+ " VALUES (?, 0, 1, ?, 1, 10, ?)", lib, lib + "act", day(0));
	}

	/**
	 * Inserts ticket number 1 of the activity, held by lib + "R" with the given mobile, not kept
	 * and not yet sent, and returns its id.
	 */
	private int ticket(int specialId, String mobile) throws Exception {
		return update("INSERT INTO action_eticket (libcode, special_id, ticket_number, ticket_number_code, rdid, mobile, is_keep, is_sms_send, serial_number)"
				+ " VALUES (?, ?, 1, '1', ?, ?, 0, 0, 'SN1')", lib, specialId, lib + "R", mobile);
	}

	@Test
	public void createEticketMakesSeatsOneToNAndDeleteRemovesThem() throws Exception {
		WebClient web = staff();
		int specialId = special(lib);
		String list = "admin5588/actionEticket.do?actionCmd=list&specialId=" + specialId;
		web.get(list + "&cmd=createEticket&eticketNumber=3");
		// Three tickets numbered 1 to 3 show that eticketNumber=3 makes seats one to N.
		assertEquals("3 1 3", one("SELECT COUNT(*) || ' ' || MIN(ticket_number) || ' ' || MAX(ticket_number) FROM action_eticket WHERE special_id = ?", specialId));
		assertTrue(web.get("admin5588/actionEticket.do?actionCmd=list").contains(lib + "act"));
		int first = number("SELECT MIN(id) FROM action_eticket WHERE special_id = ?", specialId);
		web.get(list + "&cmd=delete&id=" + first);
		// The three tickets are taken to have consecutive ids after the smallest one.
		web.get(list + "&cmd=deleteBatch&ids=" + (first + 1) + "&ids=" + (first + 2));
		assertEquals(0, number("SELECT COUNT(*) FROM action_eticket WHERE special_id = ?", specialId));
	}

	@Test
	public void updateChangesTheHolderAndKeepsTheSendState() throws Exception {
		int id = ticket(0, "");
		// Marking the ticket as sent first lets the last value of the check show that the update
		// keeps the send state.
		update("UPDATE action_eticket SET is_sms_send = 1 WHERE id = ?", id);
		assertTrue(staff().get("admin5588/actionEticket.do?actionCmd=update&rdid=" + lib + "X&mobile=13900000001&isKeep=1&id=" + id).contains("记录修改成功"));
		assertEquals(lib + "X 13900000001 1 1", one("SELECT rdid || ' ' || mobile || ' ' || is_keep || ' ' || is_sms_send FROM action_eticket WHERE id = ?", id));
	}

	@Test
	public void viewShowsTheTicket() throws Exception {
		String page = staff().get("admin5588/actionEticket.do?actionCmd=view&id=" + ticket(0, "13900000005"));
		assertTrue(page, page.contains(lib + "R") && page.contains("13900000005"));
	}

	@Test
	public void sendEticketSmsSendsToElevenDigitMobilesOnlyAndLogsEachSending() throws Exception {
		// Eleven digits unique to this run, so the SMS records match only this sending. For
		// example, nanoTime/1000 = 1234567890123 keeps 67890123 and gives 13867890123.
		String mobile = "138" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		// A five-digit mobile is not eleven digits long, so this ticket is skipped.
		int sent = ticket(0, mobile), skipped = ticket(0, "12345");
		assertTrue(staff().get("admin5588/actionEticket.do?actionCmd=sendEticketSms&specialId=0&ids=" + sent + "&ids=" + skipped).contains("成功发送电子票数量（1）"));
		assertTrue(records("sms").contains(mobile));
		// Each CASE picks one ticket's flag: the sent ticket becomes 1 and the skipped one stays
		// 0.
		assertEquals("1 0", one("SELECT MAX(CASE WHEN id = ? THEN is_sms_send END) || ' ' || MAX(CASE WHEN id = ? THEN is_sms_send END) FROM action_eticket", sent, skipped));
		assertEquals("1", one("SELECT state FROM action_send_sms WHERE libcode = ? AND mobile = ?", lib, mobile));
	}

	@Test
	public void theSmsAndWeixinLogsAreListedAndDeleted() throws Exception {
		WebClient web = staff();
		String period = "&startTime=2000-01-01&endTime=2099-12-31";
		for (String kind : new String[] {"Sms", "Weixin"}) {
			// The kind picks both the table, action_send_sms or action_send_weixin, and the list
			// command.
			int id = update("INSERT INTO action_send_" + kind.toLowerCase() + " (libcode, rdid, mobile, content, state, send_time) VALUES (?, ?, '13900000002', 'c', 1, ?)",
					lib, lib + kind, day(0));
			assertTrue(web.get("admin5588/actionEticket.do?actionCmd=listActionSend" + kind + period).contains(lib + kind));
			web.get("admin5588/actionEticket.do?actionCmd=listActionSend" + kind + period + "&cmd=delete&id=" + id);
			assertEquals(kind, 0, number("SELECT COUNT(*) FROM action_send_" + kind.toLowerCase() + " WHERE id = ?", id));
		}
	}

	@Test
	public void anOperatorWithoutTheAddPermissionCreatesNoTickets() throws Exception {
		int specialId = special(lib);
		// An operator with only the one code reaches the list but not the ticket creation.
		assertTrue(AdminSession.staff(lib + "op", lib, 130).get("admin5588/actionEticket.do?actionCmd=list&cmd=createEticket&eticketNumber=2&specialId=" + specialId).contains("操作失败"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_eticket WHERE special_id = ?", specialId));
	}
}
