/*
 * Integration tests of admin5588/actionCredit.do, run over HTTP as a logged-in operator. They
 * cover blacklist and bad-credit rules, blacklist records, bad-credit and attendance lists,
 * e-ticket holders, and refusal without login or permission. Each test makes its own library code,
 * so the rows it inserts and reads back with JobDb queries never meet those of other tests or
 * runs.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/actionCredit.do; its libraries, operators and readers hold "CR" and the run. */
public class ActionCreditActionIT {
	/**
	 * Shared by all tests of the class, so each library() call yields a new suffix, such as
	 * CR<run>1 and then CR<run>2.
	 */
	private static int count;

	/** A new library code of this run. */
	private static String library() {
		return "CR" + RUN + (++count);
	}

	/** A logged-in operator of the library with the credit and e-ticket update permissions. */
	private static WebClient staff(String lib) throws Exception {
		return AdminSession.staff(lib + "op", lib, 100, 301, 302, 303, 321, 322, 323, 132);
	}

	@Test
	public void ruleSettingsAreStoredOncePerLibraryAndThenUpdated() throws Exception {
		String lib = library();
		WebClient web = staff(lib);
		assertTrue(web.get("admin5588/actionCredit.do?actionCmd=updateBlacklistRule&state=1&yearLaterNum=3&yearDeductScore=5").contains("保存成功"));
		web.get("admin5588/actionCredit.do?actionCmd=updateBlacklistRule&state=1&yearLaterNum=4&yearDeductScore=5");
		// A single row holding 4 shows that the second save updated the library's rule instead of
		// adding another.
		assertEquals("1 4", one("SELECT COUNT(*) || ' ' || MAX(year_later_num) FROM action_blacklist_rule WHERE libcode = ?", lib));
		web.get("admin5588/actionCredit.do?actionCmd=updateBadCreditRule&state=1&yearLeaveNum=2");
		web.get("admin5588/actionCredit.do?actionCmd=updateBadCreditRule&state=0&yearLeaveNum=6");
		// The second save also switched state to 0 in that same single row.
		assertEquals("1 6 0", one("SELECT COUNT(*) || ' ' || MAX(year_leave_num) || ' ' || MAX(state) FROM action_bad_credit_rule WHERE libcode = ?", lib));
	}

	@Test
	public void aReaderIsBlacklistedOnceAYearAndTheRecordCanBeChangedAndDeleted() throws Exception {
		String lib = library(), rdid = reader(lib + "R", lib, 0, null);
		WebClient web = staff(lib);
		String add = "admin5588/actionCredit.do?actionCmd=addBlackList&content=late&freezeEndDate=2099-01-01&rdid=";
		assertTrue(web.get(add + rdid).contains("记录添加成功"));
		// A second add for the same reader is refused as a repeat.
		assertTrue(web.get(add + rdid).contains("不允许重复添加"));
		// A card number the system does not know is refused.
		assertTrue(web.get(add + lib + "nobody").contains("系统没有证号"));
		int id = number("SELECT id FROM action_reader_blacklist WHERE libcode = ? AND rdid = ?", lib, rdid);
		assertTrue(web.get("admin5588/actionCredit.do?actionCmd=updateBlackList&content=absent&freezeEndDate=2098-02-03&id=" + id).contains("记录修改成功"));
		// Both the content and the freeze end date come from the update.
		assertEquals("absent 2098-02-03", one("SELECT blacklist_content || ' ' || TO_CHAR(freeze_end_date, 'YYYY-MM-DD') FROM action_reader_blacklist WHERE id = ?", id));
		assertTrue(web.get("admin5588/actionCredit.do?actionCmd=listBlacklist&searchName=rdid&searchKey=" + rdid).contains(">absent<"));
		// Deletion runs as the cmd of the list command and answers with the list page.
		assertTrue(web.get("admin5588/actionCredit.do?actionCmd=listBlacklist&cmd=delete&id=" + id).contains("记录删除成功"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_reader_blacklist WHERE rdid = ?", rdid));
	}

	@Test
	public void badCreditAndBadAttendanceRecordsAreListedAndDeleted() throws Exception {
		String lib = library(), rdid = reader(lib + "R", lib, 0, null);
		WebClient web = staff(lib);
		// update's return value serves as the new row's id in the delete below.
		int credit = update("INSERT INTO action_bad_credit (libcode, type, rdid, credit_content, create_time) VALUES (?, 0, ?, 'credit1', ?)", lib, rdid, day(0));
		assertTrue(web.get("admin5588/actionCredit.do?actionCmd=listBadCredit").contains("credit1"));
		web.get("admin5588/actionCredit.do?actionCmd=listBadCredit&cmd=delete&id=" + credit);
		assertEquals(0, number("SELECT COUNT(*) FROM action_bad_credit WHERE id = ?", credit));
		int[] attendance = new int[2];
		for (int i = 0; i < 2; i++) {
			attendance[i] = update("INSERT INTO action_bad_attendance (libcode, type, rdid, action_content, create_time) VALUES (?, '1', ?, 'late1', ?)", lib, rdid, day(0));
		}
		assertTrue(web.get("admin5588/actionCredit.do?actionCmd=listBadAttendance").contains("late1"));
		// Both ids go as repeated ids parameters of one batch delete.
		web.get("admin5588/actionCredit.do?actionCmd=listBadAttendance&cmd=deleteBatch&ids=" + attendance[0] + "&ids=" + attendance[1]);
		assertEquals(0, number("SELECT COUNT(*) FROM action_bad_attendance WHERE rdid = ?", rdid));
	}

	@Test
	public void badAttendanceFromAStartDateWithoutAnEndDateRunsToToday() throws Exception {
		String lib = library(), rdid = reader(lib + "R", lib, 0, null);
		update("INSERT INTO action_bad_attendance (libcode, type, rdid, action_content, create_time) VALUES (?, '1', ?, 'late2', ?)", lib, rdid, day(0));
		// The window starts yesterday and has an empty end date. The record made today must still
		// show, so an open end reaches today.
		String from = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day(-1));
		assertTrue(staff(lib).get("admin5588/actionCredit.do?actionCmd=listBadAttendance&endCreateDate=&startCreateDate=" + from).contains("late2"));
	}

	@Test
	public void updateChangesTheHolderOfAnEticket() throws Exception {
		String lib = library();
		int id = update("INSERT INTO action_eticket (libcode, special_id, ticket_number, ticket_number_code, is_keep, is_sms_send) VALUES (?, 0, 1, '1', 0, 0)", lib);
		staff(lib).get("admin5588/actionCredit.do?actionCmd=update&rdid=" + lib + "X&mobile=13900000000&isKeep=1&specialId=0&id=" + id);
		assertEquals(lib + "X 13900000000 1", one("SELECT rdid || ' ' || mobile || ' ' || is_keep FROM action_eticket WHERE id = ?", id));
	}

	@Test
	public void aVisitorWithoutLoginOrPermissionIsRefused() throws Exception {
		// A fresh WebClient carries no session cookie, so the request counts as not logged in.
		assertTrue(new WebClient().get("admin5588/actionCredit.do?actionCmd=listBlacklist").contains("您还未登录系统"));
		String lib = library();
		// This operator holds just one of the codes staff grants, which is not enough to save a
		// rule.
		WebClient clerk = AdminSession.staff(lib + "op", lib, 323);
		assertTrue(clerk.get("admin5588/actionCredit.do?actionCmd=updateBlacklistRule&state=1").contains("操作失败"));
		// The refusal writes no rule row.
		assertEquals(0, number("SELECT COUNT(*) FROM action_blacklist_rule WHERE libcode = ?", lib));
	}
}
