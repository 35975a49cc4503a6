/*
 * Drives the staff sign-up pages of admin5588/readerApply.do over HTTP and checks their effect in
 * the database. Each test builds its own library code, creates an activity with special, and adds
 * readers and sign-ups through the JobDb helpers. It then acts as an operator from staff and
 * asserts on the returned page and on rows in reader_action, action_message, action_send_sms and
 * integral_act_special. Every row carries the test's library code, so tests never read each
 * other's data.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/readerApply.do; its libraries, operators and readers hold "RA" and the run. */
public class ReaderApplyActionIT {
	/**
	 * Counts instances; JUnit 4 builds a new instance for every test method, so each test gets the
	 * next number.
	 */
	private static int count;
	/**
	 * The first instance gets "RA" + RUN + "1" and the second "RA" + RUN + "2", which keeps one
	 * test's activities, readers and operator apart from another's.
	 */
	private final String lib = "RA" + RUN + (++count);

	/** An operator of this test's library who handles sign-ups. */
	private WebClient staff() throws Exception {
		// The operator logs in as the library code plus "op"; the two numbers are passed to
		// AdminSession.staff as they stand.
		return AdminSession.staff(lib + "op", lib, 119, 202);
	}

	/** An activity of this test's library open for sign-up (10 places, no sessions, no audit) with enterForNum sign-ups. */
	private int special(int enterForNum) throws Exception {
		// Sign-up runs from day(-1) to day(2), so it is open now, while the activity and its
		// signing run from day(2) to day(3). enterForNum seeds the stored count that tests compare
		// against after deletions, and callers use the value update returns as the activity's id.
		return update("INSERT INTO integral_act_special (libcode, category_id, state, name, enter_for_limit_num, enter_for_num, enter_for_start_time,"
				+ " enter_for_end_time, sign_start_time, sign_end_time, act_start_time, act_end_time, create_time, act_type, publish_type, is_publish_enter,"
				+ " is_limit_rdsex, cancel_hours, leave_days, leave_num, is_need_auditing, is_group_action)"
				+ " VALUES (?, 0, 1, ?, 10, ?, ?, ?, ?, ?, ?, ?, ?, 1, 0, 1, 2, 0, 0, 0, 0, 0)",
				lib, lib + "act", enterForNum, day(-1), day(2), day(2), day(3), day(2), day(3), day(0));
	}

	@Test
	public void enterForRegisterSignsUpAReaderOnce() throws Exception {
		int specialId = special(0);
		// The same URL is requested twice below, so the second request repeats the first sign-up
		// exactly.
		String rdid = reader(lib + "R", lib, 0, null), enter = "admin5588/readerApply.do?actionCmd=enterForRegister&cmd=enterFor&specialId=" + specialId + "&rdid=" + rdid;
		WebClient web = staff();
		assertTrue(web.get(enter).contains("活动报名成功"));
		// The repeated request must not report success, and the count that follows shows no second
		// reader_action row was written.
		assertFalse(web.get(enter).contains("活动报名成功"));
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ? AND rdid = ?", specialId, rdid));
		assertTrue(web.get("admin5588/readerApply.do?actionCmd=viewSpecial&specialId=" + specialId).contains(lib + "act"));
	}

	@Test
	public void listApplyConfirmsWithdrawsRefusesAndDeletesSignUps() throws Exception {
		// The stored count starts at 3 to match the three sign-ups made next, so it can be checked
		// after removals.
		int specialId = special(3);
		int first = signUp(specialId, 0, lib + "A", 0), second = signUp(specialId, 0, lib + "B", 0), third = signUp(specialId, 0, lib + "C", 0);
		// Every command below is appended to this base; each ids value is one reader_action id.
		String apply = "admin5588/readerApply.do?actionCmd=listApply&specialId=" + specialId + "&cmd=";
		WebClient web = staff();
		assertTrue(web.get(apply + "apply&ids=" + first).contains("确认成功记录：（1）"));
		assertEquals("1", one("SELECT state FROM reader_action WHERE id = ?", first));
		web.get(apply + "cancel&ids=" + first);
		web.get(apply + "refuse&refuseContent=full&ids=" + second);
		// Builds one string from two rows: the first sign-up's state, then the second's state and
		// refuse reason. "0 2 full" therefore means withdrawn, and refused with reason "full".
		assertEquals("0 2 full", one("SELECT MAX(CASE WHEN id = ? THEN state END) || ' ' || MAX(CASE WHEN id = ? THEN state || ' ' || refuse_content END)"
				+ " FROM reader_action", first, second));
		// Three actions were taken on readers A and B (confirm, withdraw, refuse), and three
		// notices are expected for them.
		assertEquals(3, number("SELECT COUNT(*) FROM action_message WHERE rdid IN (?, ?)", lib + "A", lib + "B"));
		// The single delete takes readerActionId while batchDelete takes ids, so both paths run.
		web.get(apply + "delete&readerActionId=" + third);
		web.get(apply + "batchDelete&ids=" + second);
		assertEquals(1, number("SELECT COUNT(*) FROM reader_action WHERE special_id = ?", specialId));
		// The count fell from 3 to 1, one less for each of the two deleted sign-ups.
		assertEquals(1, number("SELECT enter_for_num FROM integral_act_special WHERE id = ?", specialId));
	}

	@Test
	public void selectDateArrangeMovesASignUpToAnotherSession() throws Exception {
		int specialId = special(1), readerAction = signUp(specialId, 0, lib + "R", 1);
		// A second time slot on day(2), 09:00 to 10:00; its id is what the move command receives
		// as dateId.
		int session = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time) VALUES ('999', ?, ?, '09:00', '10:00')", specialId, day(2));
		staff().get("admin5588/readerApply.do?actionCmd=selectDateArrange&cmd=update&dateId=" + session + "&readerActionId=" + readerAction);
		assertEquals(session, number("SELECT date_id FROM reader_action WHERE id = ?", readerAction));
	}

	@Test
	public void expExcelListWritesAWorkbookWithARowPerSignUpTickedOnTheList() throws Exception {
		int specialId = special(2);
		reader(lib + "E", lib, 0, null);
		reader(lib + "F", lib, 0, null);
		int first = signUp(specialId, 0, lib + "E", 1), second = signUp(specialId, 0, lib + "F", 1);
		WebClient web = staff();
		// The list page must carry a button whose formaction points at the export, which is how
		// the ticked ids reach it.
		assertTrue(web.get("admin5588/readerApply.do?actionCmd=listApply&specialId=" + specialId).contains("formaction=\"readerApply.do?actionCmd=expExcelList\""));
		// Posts the list form's own fields, its actionCmd=listApply included, to the export URL as
		// that button would; ids repeats once per ticked sign-up.
		String page = web.post("admin5588/readerApply.do?actionCmd=expExcelList", "actionCmd=listApply&specialId=" + specialId + "&ids=" + first + "&ids=" + second,
				"Content-Type", "application/x-www-form-urlencoded");
		// The word Workbook with a NUL after each letter is how that name appears in UTF-16LE
		// inside a binary Excel file, so finding it shows a workbook came back.
		assertTrue(page, page.contains("W\0o\0r\0k\0b\0o\0o\0k") && page.contains(lib + "E") && page.contains(lib + "F"));
	}

	@Test
	public void sendEmailMailsTheSignUpsWithAnEmailWhenTheLibraryHasAnSmtpServer() throws Exception {
		// The library's SMTP server points at the local host, so the library counts as having a
		// mail server.
		update("INSERT INTO action_config (libcode, email_stmp_server, email_user, email_password) VALUES (?, '127.0.0.1', 'library@localhost', 'pw')", lib);
		int specialId = special(2);
		reader(lib + "G", lib, 0, null);
		update("UPDATE reader SET rdemail = 'reader@localhost' WHERE rdid = ?", lib + "G");
		// Reader H gets no reader call and no email here; the report must count both sign-ups but
		// only one address.
		int withEmail = signUp(specialId, 0, lib + "G", 1), without = signUp(specialId, 0, lib + "H", 1);
		String page = AdminSession.staff(lib + "op", lib, 134).get("admin5588/readerApply.do?actionCmd=sendEmail&specialId=" + specialId + "&ids=" + withEmail + "&ids=" + without);
		assertTrue(page, page.contains("发送读者总数：2，有Email数量：1，"));
	}

	@Test
	public void sendSmsQueuesATextForSignUpsWithAMobileAndTheExportsListThem() throws Exception {
		int specialId = special(2);
		// Eight digits from the clock keep this row apart from other runs. If nanoTime / 1000 ends
		// in 67890123, the mobile is 13767890123, and %08d keeps leading zeros so it is always 11
		// digits.
		String mobile = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		reader(lib + "M", lib, 0, mobile);
		// "123" is too short to be a mobile and must not be counted.
		reader(lib + "N", lib, 0, "123");
		int withMobile = signUp(specialId, 0, lib + "M", 1), without = signUp(specialId, 0, lib + "N", 1);
		WebClient web = staff();
		// Here ids is one comma-separated value rather than repeated parameters, and only M's
		// sign-up is expected to be texted.
		assertTrue(web.get("admin5588/readerApply.do?actionCmd=sendSms&content=hello&ids=" + withMobile + "," + without).contains("短信通知数量：1"));
		assertEquals("hello 0", one("SELECT content || ' ' || state FROM action_send_sms WHERE mobile = ?", mobile));
		assertTrue(web.get("admin5588/readerApply.do?actionCmd=expApplyExcel&specialId=" + specialId).contains(lib + "M"));
		assertTrue(web.get("admin5588/readerApply.do?actionCmd=expExcel&specialId=" + specialId).contains(lib + "N"));
	}

	@Test
	public void listApplyFiltersBySignUpDateFromAStartDateWithNoEndDate() throws Exception {
		int specialId = special(1);
		signUp(specialId, 0, lib + "D", 0);
		// The lower bound is yesterday in yyyy-MM-dd, and endTime is left empty, so the filter has
		// no upper bound.
		String from = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day(-1));
		String page = staff().get("admin5588/readerApply.do?actionCmd=listApply&specialId=" + specialId + "&readerTimeRange=enterForTime&startTime=" + from + "&endTime=");
		assertTrue(page, page.contains(lib + "D"));
	}
}
