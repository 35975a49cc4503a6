/*
 * Tests the prize module pages as an operator of a library made only for the test, so that every
 * row a test makes is told apart by lib. The helpers build that fixture: staff opens the
 * operator's session, special inserts an activity whose draw window starts on a chosen day, and
 * rank adds one prize rank. Readers join activities through JobDb.signUp. Each test drives one
 * prize.do command, then reads the tables back to check it.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/prize.do; its libraries, operators and readers hold "PZ" and the run. */
public class PrizeActionIT {
	/**
	 * Shared by all instances and counted up as each is made; since JUnit makes one instance per
	 * test method, each test gets its own lib, such as "PZ"+RUN+"1", then "PZ"+RUN+"2".
	 */
	private static int count;
	private final String lib = "PZ" + RUN + (++count);

	/** An operator of this test's library who may draw prizes. */
	private WebClient staff() throws Exception {
		return AdminSession.staff(lib + "op", lib, 178);
	}

	/** An activity of this test's library whose prize draw runs from drawStart for two days. */
	private int special(java.sql.Timestamp drawStart) throws Exception {
		return update("INSERT INTO integral_act_special (libcode, category_id, state, name, draw_gif_start_time, draw_gif_end_time, is_not_sign, create_time)"
				+ " VALUES (?, 0, 1, ?, ?, ?, 0, ?)", lib, lib, drawStart, new java.sql.Timestamp(drawStart.getTime() + 2 * 86400000L), day(0));
	}

	private int rank(int specialId, int prizeNum) throws Exception {
		// Adds one rank titled first with show order 1; prizeNum sets how many readers it awards.
		return update("INSERT INTO action_prize_rank (libcode, special_id, title, prize_num, show_order) VALUES (?, ?, 'first', ?, 1)", lib, specialId, prizeNum);
	}

	@Test
	public void prizeRanksAreAddedUpdatedAndDeletedUnlessDrawn() throws Exception {
		WebClient web = staff();
		int specialId = special(day(0));
		String ranks = "admin5588/prize.do?actionCmd=listPrizeRank&specialId=" + specialId;
		assertTrue(web.get(ranks + "&cmd=add&title=gold&prizeNum=2&showOrder=1").contains("gold"));
		int gold = number("SELECT id FROM action_prize_rank WHERE special_id = ?", specialId);
		web.get(ranks + "&cmd=update&title=silver&prizeNum=3&showOrder=2&id=" + gold);
		// The update changed title, prize count and show order together.
		assertEquals("silver 3 2", one("SELECT title || ' ' || prize_num || ' ' || show_order FROM action_prize_rank WHERE id = ?", gold));
		// A drawn reader on this rank makes the next delete refuse.
		update("INSERT INTO action_prize_reader (libcode, special_id, rdid, prize_rank_id, draw_state) VALUES (?, ?, 'x', ?, 1)", lib, specialId, gold);
		assertTrue(web.get(ranks + "&cmd=delete&id=" + gold).contains("已有抽奖记录，不允许删除"));
		// A rank no reader holds is deleted, leaving only the first.
		int unused = rank(specialId, 1);
		web.get(ranks + "&cmd=delete&id=" + unused);
		assertEquals(1, number("SELECT COUNT(*) FROM action_prize_rank WHERE special_id = ?", specialId));
	}

	@Test
	public void drawPrizeGivesTheRankCountToAttendingReadersOnlyInsideTheDrawWindow() throws Exception {
		WebClient web = staff();
		// The window opened yesterday, so it is open now; the one rank awards one prize.
		int specialId = special(day(-1)), rankId = rank(specialId, 1);
		int winner = signUp(specialId, 0, lib + "A", 1);
		signUp(specialId, 0, lib + "B", 2);
		// Reader C has no row in the draw results that follow.
		signUp(specialId, 0, lib + "C", 0);
		String draw = "admin5588/prize.do?actionCmd=listActionReader&cmd=drawPrize&specialId=";
		assertTrue(web.get(draw + specialId).contains("中奖读者数量：1"));
		// Drawing again gives the same two rows rather than adding to them.
		web.get(draw + specialId);
		assertEquals("the draw is made afresh", "1:" + lib + "A 0:" + lib + "B",
				one("SELECT GROUP_CONCAT(draw_state || ':' || rdid ORDER BY rdid SEPARATOR ' ') FROM action_prize_reader WHERE special_id = ?", specialId));
		assertEquals("1", one("SELECT is_draw FROM reader_action WHERE id = ?", winner));
		assertEquals(rankId, number("SELECT prize_rank_id FROM action_prize_reader WHERE special_id = ? AND draw_state = 1", specialId));
		assertTrue(web.get("admin5588/prize.do?actionCmd=listPrizeResult&specialId=" + specialId).contains("<td>first</td><td>1</td><td>1</td>"));
		// A window starting tomorrow has not begun; one from day -3 closed at day -1.
		assertTrue(web.get(draw + special(day(1))).contains("还未到抽奖开始时间"));
		assertTrue(web.get(draw + special(day(-3))).contains("已过抽奖结束时间"));
		int id = number("SELECT id FROM action_prize_reader WHERE special_id = ? AND draw_state = 0", specialId);
		// The batch delete removes B's losing row, leaving the winner.
		web.get("admin5588/prize.do?actionCmd=listActionReader&cmd=batchDelete&specialId=" + specialId + "&ids=" + id);
		assertEquals(1, number("SELECT COUNT(*) FROM action_prize_reader WHERE special_id = ?", specialId));
	}

	@Test
	public void prizeReadersAreFoundByNameAndByEnrolmentNumber() throws Exception {
		WebClient web = staff();
		int specialId = special(day(0));
		// Only reader A gets enrolment number 7.
		update("UPDATE reader_action SET enter_for_number = 7 WHERE id = ?", signUp(specialId, 0, lib + "A", 1));
		signUp(specialId, 0, lib + "B", 1);
		update("INSERT INTO action_prize_reader (libcode, special_id, rdid, prize_rank_id, draw_state) VALUES (?, ?, ?, 0, 0)", lib, specialId, lib + "A");
		update("INSERT INTO action_prize_reader (libcode, special_id, rdid, prize_rank_id, draw_state) VALUES (?, ?, ?, 0, 0)", lib, specialId, lib + "B");
		String list = "admin5588/prize.do?actionCmd=listActionReader&specialId=" + specialId;
		// Searches by the name that the signUp fixture gives reader A, encoded because it holds a
		// space.
		String page = web.get(list + "&searchName=rdname&searchKey=" + java.net.URLEncoder.encode("Reader " + lib + "A", "UTF-8"));
		assertTrue(page.contains(lib + "A") && !page.contains(lib + "B"));
		page = web.get(list + "&searchName=enter_for_number&searchKey=7");
		assertTrue(page.contains(lib + "A") && !page.contains(lib + "B"));
	}

	@Test
	public void updatePermissionReplacesOnlyTheModulesPermissions() throws Exception {
		// The operator starts with 100, 124 and 178. After 130 and 131 are submitted it holds
		// 124,130,131,178, so 100 was among the codes the command rewrites and 124 and 178 were
		// not.
		AdminSession.staff(lib + "op", lib, 100, 124, 178);
		int id = number("SELECT recno FROM p_operator WHERE loginid = ?", lib + "op");
		AdminSession.login().get("admin5588/prize.do?actionCmd=updatePermission&permission=130&permission=131&id=" + id);
		assertEquals("124,130,131,178", one("SELECT GROUP_CONCAT(permission ORDER BY permission) FROM action_admin_permission WHERE adminid = ?", id));
	}

	@Test
	public void theLogsAreSearchedAndABranchSeesOnlyItsOwnSystemLog() throws Exception {
		// Logs for this library and for 999, plus a visit and a login log row, each with its own
		// IP, for the searches below.
		update("INSERT INTO action_system_log (libcode, log_type, content, create_time) VALUES (?, '222', ?, ?)", lib, lib + "own", day(0));
		update("INSERT INTO action_system_log (libcode, log_type, content, create_time) VALUES ('999', '222', ?, ?)", lib + "other", day(0));
		update("INSERT INTO action_visit_log (rdid, visit_ip, create_time) VALUES (?, '10.0.0.1', ?)", lib + "V", day(0));
		update("INSERT INTO action_login_log (rdid, libcode, login_ip, create_time) VALUES (?, ?, '10.0.0.2', ?)", lib + "L", lib, day(0));
		WebClient web = staff();
		String page = web.get("admin5588/prize.do?actionCmd=listSystemLog&rows=1000");
		assertTrue(page.contains(lib + "own"));
		// A branch operator sees its own system log row but not library 999's.
		assertFalse(page.contains(lib + "other"));
		update("INSERT INTO action_system_log (libcode, log_type, content, create_time, rdid) VALUES (?, '222', ?, ?, ?)", lib, lib + "reader", day(0), lib + "R");
		page = web.get("admin5588/prize.do?actionCmd=listSystemLog&searchName=rdid&searchKey=" + lib + "R");
		// Searching by rdid narrows the list to that reader's row.
		assertTrue(page.contains(lib + "reader") && !page.contains(lib + "own"));
		assertTrue(web.get("admin5588/prize.do?actionCmd=listVisitLog&searchName=rdid&searchKey=" + lib + "V").contains("10.0.0.1"));
		assertTrue(web.get("admin5588/prize.do?actionCmd=listLoginLog&searchName=rdid&searchKey=" + lib + "L").contains("10.0.0.2"));
	}

	@Test
	public void onlyLibrary999ConfiguresTheBranchesThatUseTheModule() throws Exception {
		// An operator of another library is refused.
		assertTrue(AdminSession.staff(lib + "op", lib, 100).get("admin5588/prize.do?actionCmd=listLibcodeConfig").contains("需要999馆帐号"));
		// The test library must be a known library before it can be added to the configuration.
		update("INSERT INTO p_libcode (libcode, name) VALUES (?, ?)", lib, lib);
		WebClient admin = AdminSession.login();
		String config = "admin5588/prize.do?actionCmd=listLibcodeConfig&cmd=";
		admin.get(config + "add&addId=" + lib);
		admin.get(config + "update&showOrder=7&ids=" + lib);
		// The added row shows on the home page, and the update sets its order to 7.
		assertEquals("1 7", one("SELECT is_home_show || ' ' || show_order FROM action_libcode_config WHERE libcode = ?", lib));
		admin.get(config + "delete&deleteId=" + lib);
		assertEquals(0, number("SELECT COUNT(*) FROM action_libcode_config WHERE libcode = ?", lib));
	}

	@Test
	public void prizeRanksNeedTheDrawPermission() throws Exception {
		int specialId = special(day(0)), rankId = rank(specialId, 1);
		// An operator with code 124 but not the draw code 178.
		WebClient clerk = AdminSession.staff(lib + "op", lib, 124);
		String ranks = "admin5588/prize.do?actionCmd=listPrizeRank&specialId=" + specialId;
		clerk.get(ranks + "&cmd=add&title=gold");
		clerk.get(ranks + "&cmd=delete&id=" + rankId);
		// Neither the add nor the delete took effect: only the first rank remains.
		assertEquals("first", one("SELECT GROUP_CONCAT(title) FROM action_prize_rank WHERE special_id = ?", specialId));
	}
}
