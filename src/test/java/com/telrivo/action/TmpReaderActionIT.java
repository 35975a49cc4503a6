/*
 * Gives each test a library named from TR, the run and a per-instance counter, plus an operator of
 * that library. Readers are inserted straight into tmp_reader, reader, action_volunteer or
 * weixin_reader, then the tmpReader admin commands are run and the states read back. Approval and
 * withdrawal are cmd values of the list pages and take reader ids in ids. one returns column
 * values as strings, hence "1" and "0".
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/tmpReader.do; its libraries, operators and readers hold "TR" and the run. */
public class TmpReaderActionIT {
	private static int count;
	/**
	 * JUnit builds a new instance per test, so each test gets its own counter value and its own
	 * library.
	 */
	private final String lib = "TR" + RUN + (++count);

	/** An operator of this test's library who reviews temporary readers. */
	private WebClient staff() throws Exception {
		return AdminSession.staff(lib + "op", lib, 137, 138, 139);
	}

	/** A temporary reader of this test's library, not yet approved. */
	private String tmpReader() throws Exception {
		String rdid = lib + "T";
		// The reader starts with action_state 0 and no points.
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state, rdscore) VALUES (?, ?, 'pw', ?, 0, 0)", rdid, rdid, lib);
		return rdid;
	}

	@Test
	public void listApprovesAndWithdrawsTemporaryReadersOfTheLibrary() throws Exception {
		String rdid = tmpReader();
		WebClient web = staff();
		assertTrue(web.get("admin5588/tmpReader.do?actionCmd=list").contains(rdid));
		// Approval reports one record and sets action_state to 1; cancel puts it back to 0.
		assertTrue(web.get("admin5588/tmpReader.do?actionCmd=list&cmd=auditing&ids=" + rdid).contains("审核成功记录数：1"));
		assertEquals("1", one("SELECT action_state FROM tmp_reader WHERE rdid = ?", rdid));
		web.get("admin5588/tmpReader.do?actionCmd=list&cmd=cancel&ids=" + rdid);
		assertEquals("0", one("SELECT action_state FROM tmp_reader WHERE rdid = ?", rdid));
	}

	@Test
	public void listVolunteerApprovesAndWithdrawsVolunteers() throws Exception {
		String rdid = reader(lib + "V", lib, 0, null);
		// A volunteer application with state 0 for the library, approved and withdrawn through its
		// state column.
		update("INSERT INTO action_volunteer (rdid, unit, state, create_time, libcode) VALUES (?, 'u', 0, ?, ?)", rdid, day(0), lib);
		WebClient web = staff();
		assertTrue(web.get("admin5588/tmpReader.do?actionCmd=listVolunteer").contains(rdid));
		web.get("admin5588/tmpReader.do?actionCmd=listVolunteer&cmd=auditing&ids=" + rdid);
		assertEquals("1", one("SELECT state FROM action_volunteer WHERE rdid = ?", rdid));
		web.get("admin5588/tmpReader.do?actionCmd=listVolunteer&cmd=cancel&ids=" + rdid);
		assertEquals("0", one("SELECT state FROM action_volunteer WHERE rdid = ?", rdid));
	}

	@Test
	public void listWeixinFindsABoundReader() throws Exception {
		String rdid = reader(lib + "W", lib, 0, null);
		// The binding has flag 1, and the search by rdid must show its weixin id.
		update("INSERT INTO weixin_reader (weixin_id, rdid, reg_time, flag) VALUES (?, ?, ?, 1)", lib + "wx", rdid, day(0));
		assertTrue(staff().get("admin5588/tmpReader.do?actionCmd=listWeixin&searchName=rdid&searchKey=" + rdid).contains(lib + "wx"));
	}

	@Test
	public void updateChangesATemporaryReader() throws Exception {
		String rdid = tmpReader();
		WebClient web = staff();
		assertTrue(web.get("admin5588/tmpReader.do?actionCmd=edit&rdid=" + rdid).contains(rdid));
		// Every editable field is sent. The query below joins the stored values with spaces and
		// formats the birth date back to year-month-day, so they compare as one string.
		web.get("admin5588/tmpReader.do?actionCmd=update&rdname=Ann&rdpasswd=pw2&rdsex=0&rdcertify=C1&rdborndate=1990-02-03&rdlib=" + lib
				+ "&rdloginid=13900000007&rdunit=Unit&rdaddress=Road&rdid=" + rdid);
		assertEquals("Ann pw2 13900000007 Unit Road 1990-02-03", one("SELECT rdname || ' ' || rdpasswd || ' ' || rdloginid || ' ' || rdunit || ' ' || rdaddress"
				+ " || ' ' || TO_CHAR(rdborndate, 'YYYY-MM-DD') FROM tmp_reader WHERE rdid = ?", rdid));
	}

	@Test
	public void anotherLibrarysTemporaryAndWeixinReadersAreLeftAlone() throws Exception {
		// other is both the library and the rdid of a temporary reader, and bound is a reader of
		// that library with a binding.
		String other = lib + "X", bound = reader(lib + "Y", other, 0, null);
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state, rdscore) VALUES (?, ?, 'pw', ?, 0, 0)", other, other, other);
		update("INSERT INTO weixin_reader (weixin_id, rdid, reg_time, flag) VALUES (?, ?, ?, 1)", lib + "wy", bound, day(0));
		WebClient web = staff();
		// Approve and delete on another library's reader do nothing: the state stays 0, and the
		// row is still there for one to find.
		web.get("admin5588/tmpReader.do?actionCmd=list&cmd=auditing&ids=" + other);
		web.get("admin5588/tmpReader.do?actionCmd=list&cmd=delete&ids=" + other);
		assertEquals("0", one("SELECT action_state FROM tmp_reader WHERE rdid = ?", other));
		// The binding of another library's reader is not listed.
		assertFalse(web.get("admin5588/tmpReader.do?actionCmd=listWeixin&searchName=rdid&searchKey=" + bound).contains(lib + "wy"));
	}
}
