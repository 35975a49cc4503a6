/*
 * Tests the reader jobs of admin5588/reader.do through an operator of each test's own library.
 * Each test seeds readers, score logs, rules, freeze rows or temporary readers with JobDb, calls a
 * command, and then checks the page or the stored rows. The cases cover score filters and
 * rankings, the recent score log, unfreezing with its restored score, and registering and updating
 * temporary readers, including the refusals for a missing library, a duplicate rdid or
 * certificate, and a reader of another library.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.score;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/reader.do; its libraries, operators and readers hold "RD" and the run. */
public class ReaderActionIT {
	private static int count;
	/**
	 * Raised once per instance, so each test method gets its own library code within a run.
	 */
	private final String lib = "RD" + RUN + (++count);

	/** An operator of this test's library with the reader permissions. */
	private WebClient staff() throws Exception {
		// Each call logs in afresh as lib + "op" with these permission codes.
		return AdminSession.staff(lib + "op", lib, 123, 124, 125, 140, 141);
	}

	@Test
	public void theReaderListsFilterByScoreAndRankByScoreAndByPointsGained() throws Exception {
		// Two readers of this library, given 3 and 9 as the third argument; the 5 to 10 score
		// filter must keep only the second.
		String low = reader(lib + "L", lib, 3, null), high = reader(lib + "H", lib, 9, null);
		// Only the low reader gains points today, 4 of them, so the points-gained ranking lists
		// low and not high.
		update("INSERT INTO integral_log (libcode, rdid, log_type, scores, create_time) VALUES (?, ?, '001', 4, ?)", lib, low, day(0));
		WebClient web = staff();
		String page = web.get("admin5588/reader.do?actionCmd=listReader&startScore=5&endScore=10");
		assertTrue(page.contains(high));
		assertFalse(page.contains(low));
		page = web.get("admin5588/reader.do?actionCmd=listReaderScoreRank");
		// The score ranking must list high before low.
		assertTrue(page, page.indexOf(high) >= 0 && page.indexOf(high) < page.indexOf(low));
		// The date range is wide enough to cover today's log row whenever the test runs.
		page = web.get("admin5588/reader.do?actionCmd=listReaderAddScoreRank&startDate=2000-01-01&endDate=2099-12-31");
		assertTrue(page.contains(low));
		assertFalse(page.contains(high));
		assertTrue(web.get("admin5588/reader.do?actionCmd=expReader").contains(high));
	}

	@Test
	public void listIntegralLogShowsTheReadersLogOfTheLastDays() throws Exception {
		String rdid = reader(lib + "R", lib, 0, null);
		// One log row from today and one from 30 days back; days=7 keeps only the recent one.
		update("INSERT INTO integral_log (libcode, rdid, log_type, scores, content, create_time) VALUES (?, ?, '001', 2, 'recent', ?)", lib, rdid, day(0));
		update("INSERT INTO integral_log (libcode, rdid, log_type, scores, content, create_time) VALUES (?, ?, '001', 2, 'ancient', ?)", lib, rdid, day(-30));
		String page = staff().get("admin5588/reader.do?actionCmd=listIntegralLog&days=7&rdid=" + rdid);
		assertTrue(page.contains("recent"));
		assertFalse(page.contains("ancient"));
	}

	@Test
	public void listFreeszeReaderListsFrozenReadersAndUnfreezingRestoresTheUnlockScore() throws Exception {
		// A library rule with unlock_original_scores 5; after unfreezing, the reader, who started
		// at 0, holds 5.
		update("INSERT INTO p_integral (libcode, state, unlock_original_scores) VALUES (?, 1, 5)", lib);
		String rdid = reader(lib + "F", lib, 0, null);
		// The freeze ends three days ahead, so the reader is still frozen and listed.
		update("INSERT INTO reader_freesze_day (rdid, freeze_end_day) VALUES (?, ?)", rdid, day(3));
		WebClient web = staff();
		assertTrue(web.get("admin5588/reader.do?actionCmd=listFreeszeReader").contains(rdid));
		assertTrue(web.get("admin5588/reader.do?actionCmd=listFreeszeReader&cmd=delete&ids=" + rdid).contains("解冻成功记录数量（1）"));
		assertEquals(0, number("SELECT COUNT(*) FROM reader_freesze_day WHERE rdid = ?", rdid));
		assertEquals(5, score(rdid));
	}

	@Test
	public void registerReaderCreatesATemporaryReaderOnceAndUpdateTmpReaderChangesIt() throws Exception {
		String rdid = lib + "T", register = "admin5588/reader.do?actionCmd=registerReader&rdpasswd=pw&rdname=Tim&rdunit=&mobile=13900000005&rdcertify=";
		WebClient web = staff();
		// This first try comes before lib is in p_libcode and is refused, naming lib as the
		// missing library.
		assertTrue(web.get(register + "ID1&rdid=" + rdid).contains("分馆代码：" + lib + "，不存在"));
		update("INSERT INTO p_libcode (libcode, name) VALUES (?, ?)", lib, lib);
		// With is_one_identity 1 for this library, a second registration with the same certificate
		// is refused even under a new rdid.
		update("INSERT INTO action_config (libcode, is_one_identity) VALUES (?, 1)", lib);
		assertTrue(web.get(register + lib + "ID1&rdid=" + rdid).contains("注册成功"));
		// rdloginid holds the mobile number given at registration.
		assertEquals(lib + " Tim 13900000005", one("SELECT rdlib || ' ' || rdname || ' ' || rdloginid FROM tmp_reader WHERE rdid = ?", rdid));
		// The same rdid with a different certificate is refused as already existing.
		assertTrue(web.get(register + lib + "ID2&rdid=" + rdid).contains("已经存在"));
		assertTrue(web.get(register + lib + "ID1&rdid=" + rdid + "2").contains("已经有读者注册记录"));
		web.get("admin5588/reader.do?actionCmd=updateTmpReader&rdpasswd=pw&rdname=Tom&rdunit=Unit&mobile=13900000006&rdcertify=X&rdid=" + rdid);
		// The update replaced name, mobile and unit.
		assertEquals("Tom 13900000006 Unit", one("SELECT rdname || ' ' || rdloginid || ' ' || rdunit FROM tmp_reader WHERE rdid = ?", rdid));
	}

	@Test
	public void updateTmpReaderLeavesAnotherLibrarysReader() throws Exception {
		String rdid = lib + "U";
		// A temporary reader of another library, lib + "X"; the operator's update must leave its
		// name and password as they were.
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state, rdscore) VALUES (?, 'Ann', 'pw', ?, 0, 0)", rdid, lib + "X");
		staff().get("admin5588/reader.do?actionCmd=updateTmpReader&rdpasswd=pw2&rdname=Tom&rdunit=&mobile=1&rdcertify=X&rdid=" + rdid);
		assertEquals("Ann pw", one("SELECT rdname || ' ' || rdpasswd FROM tmp_reader WHERE rdid = ?", rdid));
	}
}
