/*
 * Integration tests of admin5588/actionPresent.do. They cover adding and deleting gifts, and
 * listing, handing over and cancelling exchanges with their point and inventory refunds. They also
 * cover registering activity gifts against the gift's conditions, date filtering, another
 * library's rows, and lookup by supplement card. Each test instance gets its own library code, its
 * helpers insert 5-point gifts and their exchanges directly, and the results are read back with
 * JobDb queries.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.score;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The jobs of admin5588/actionPresent.do; its libraries, operators and readers hold "PR" and the run. */
public class ActionPresentActionIT {
	private static int count;
	private final String lib = "PR" + RUN + (++count);

	/** An operator of this test's library with the gift and exchange permissions. */
	private WebClient staff() throws Exception {
		return AdminSession.staff(lib + "op", lib, 135, 136, 151, 152, 153, 154, 161, 162, 163, 164);
	}

	/** A gift of this test's library worth 5 points with the given inventory; returns its id. */
	private int present(int inventory) throws Exception {
		return update("INSERT INTO action_present (libcode, category_id, title, score, inventory_num, state) VALUES (?, 0, ?, 5, ?, 1)", lib, lib + "gift", inventory);
	}

	/** An exchange of the gift by rdid for 5 points, with the given state (1 = received). */
	private int exchange(int presentId, String rdid, int state) throws Exception {
		return update("INSERT INTO action_ex_present (libcode, present_id, score, rdid, create_time, state) VALUES (?, ?, 5, ?, ?, ?)", lib, presentId, rdid, day(0), state);
	}

	@Test
	public void addStoresAGiftWhichListShowsAndDeleteRefusesWhileExchangesExist() throws Exception {
		WebClient web = staff();
		// The dates go with the space URL-encoded as %20, and no receive end date is sent.
		assertTrue(web.get("admin5588/actionPresent.do?actionCmd=add&categoryId=0&title=" + lib + "pen&score=8&exchangeStartDate=2020-01-01%2000:00"
				+ "&exchangeEndDate=2099-01-01%2000:00&exchangeLimitNum=1&inventoryNum=4&state=1&curMinScore=0").contains("记录添加成功"));
		// The stored receive end date falls in the year 3000, although the request gave none.
		assertEquals("8 4 3000", one("SELECT score || ' ' || inventory_num || ' ' || TO_CHAR(receive_end_date, 'YYYY') FROM action_present WHERE title = ?", lib + "pen"));
		assertTrue(web.get("admin5588/actionPresent.do?actionCmd=list").contains(lib + "pen"));
		int kept = present(1), deleted = present(1);
		exchange(kept, lib + "R", 0);
		// The kept gift has an exchange, so its deletion is refused.
		assertTrue(web.get("admin5588/actionPresent.do?actionCmd=list&cmd=delete&id=" + kept).contains("不允许删除"));
		web.get("admin5588/actionPresent.do?actionCmd=list&cmd=delete&id=" + deleted);
		// Of the two gifts, only the kept one is left.
		assertEquals(1, number("SELECT COUNT(*) FROM action_present WHERE id IN (?, ?)", kept, deleted));
	}

	@Test
	public void exchangesAreListedHandedOverAndDeleted() throws Exception {
		WebClient web = staff();
		String rdid = reader(lib + "R", lib, 0, null);
		int handed = exchange(present(1), rdid, 0), deleted = exchange(present(1), rdid, 0);
		assertTrue(web.get("admin5588/actionPresent.do?actionCmd=listExPresent&rdid=" + rdid).contains(lib + "gift"));
		// Handing over sets the exchange state to 1 and leaves one message for the reader.
		web.get("admin5588/actionPresent.do?actionCmd=receivePresent&cmd=receive&id=" + handed);
		assertEquals("1", one("SELECT state FROM action_ex_present WHERE id = ?", handed));
		assertEquals(1, number("SELECT COUNT(*) FROM action_message WHERE rdid = ?", rdid));
		web.get("admin5588/actionPresent.do?actionCmd=listExPresent&cmd=delete&id=" + deleted);
		assertEquals(0, number("SELECT COUNT(*) FROM action_ex_present WHERE id = ?", deleted));
	}

	@Test
	public void cancellingAnExchangeRefundsPointsAndInventoryUnlessTheGiftWasReceived() throws Exception {
		WebClient web = staff();
		String rdid = reader(lib + "R", lib, 2, null);
		// Inventory starts at 3, with one exchange still open and one already received.
		int presentId = present(3), open = exchange(presentId, rdid, 0), received = exchange(presentId, rdid, 1);
		assertTrue(web.get("admin5588/actionPresent.do?actionCmd=deletePresent&cmd=delete&id=" + received).contains("不允许删除"));
		assertTrue(web.get("admin5588/actionPresent.do?actionCmd=deletePresent&cmd=delete&id=" + open).contains("返回积分：5"));
		// The received exchange remains, and inventory is back to 4 after the open one returned
		// its gift.
		assertEquals("1 4", one("SELECT COUNT(*) || ' ' || MAX(p.inventory_num) FROM action_ex_present e, action_present p WHERE p.id = e.present_id AND p.id = ?", presentId));
		// 7 is the 2 passed to reader plus the 5 points returned.
		assertEquals(7, score(rdid));
		// The refund is also logged with its 5 points.
		assertEquals("5", one("SELECT scores FROM integral_log WHERE rdid = ? AND log_type = '202'", rdid));
	}

	@Test
	public void aGiftIsRegisteredOnceForAnAttendingReaderBeforeTheDeadline() throws Exception {
		WebClient web = staff();
		int specialId = update("INSERT INTO integral_act_special (libcode, category_id, state, name, is_give_gift, create_time) VALUES (?, 0, 1, ?, 1, ?)", lib, lib, day(0));
		// The gift requires a card-holding reader and a bound Weixin account, with a deadline of
		// tomorrow.
		int gift = update("INSERT INTO action_gift (libcode, special_id, title, receive_end_time, is_need_reader, is_need_credit, is_need_weixin, state)"
				+ " VALUES (?, ?, 'book', ?, 1, 0, 1, 1)", lib, specialId, day(1));
		// rdid and tmp are signed up for the activity and absent is not; tmp exists only as a row
		// of tmp_reader.
		String rdid = reader(lib + "R", lib, 0, null), absent = reader(lib + "A", lib, 0, null), tmp = lib + "T";
		signUp(specialId, 0, rdid, 1);
		signUp(specialId, 0, tmp, 1);
		update("INSERT INTO tmp_reader (rdid, rdname, rdlib) VALUES (?, ?, ?)", tmp, tmp, lib);
		String register = "admin5588/actionPresent.do?actionCmd=listPresentReader&cmd=receiveGift&specialId=" + specialId + "&currentRdid=";
		// The checks are met one at a time: not signed up, not a card holder, no Weixin binding,
		// then success and a repeat.
		assertTrue(web.get(register + absent).contains("读者没有参与活动"));
		assertTrue(web.get(register + tmp).contains("限定了持证读者"));
		assertTrue(web.get(register + rdid).contains("限定有绑定微信的读者"));
		update("INSERT INTO weixin_reader (weixin_id, rdid, flag) VALUES (?, ?, 1)", lib + "wx", rdid);
		assertTrue(web.get(register + rdid).contains("领取礼品登记成功"));
		assertTrue(web.get(register + rdid).contains("不允许重复登记"));
		// With the deadline moved to yesterday and the conditions lifted, tmp reaches only the
		// deadline check.
		update("UPDATE action_gift SET receive_end_time = ?, is_need_weixin = 0, is_need_reader = 0 WHERE id = ?", day(-1), gift);
		assertTrue(web.get(register + tmp).contains("已过礼品领取的截止时间"));
		// Only the successful registration of rdid was stored.
		assertEquals(rdid, one("SELECT rdid FROM action_present_reader WHERE special_id = ?", specialId));
		int id = number("SELECT id FROM action_present_reader WHERE special_id = ?", specialId);
		web.get("admin5588/actionPresent.do?actionCmd=listPresentReader&cmd=batchDelete&specialId=" + specialId + "&ids=" + id);
		assertEquals(0, number("SELECT COUNT(*) FROM action_present_reader WHERE special_id = ?", specialId));
	}

	@Test
	public void theDateFilterKeepsTheEndDayAndAnotherLibrarysGiftIsNeitherChangedNorDeleted() throws Exception {
		WebClient web = staff();
		update("INSERT INTO action_present (libcode, category_id, title, score, inventory_num, state, create_time) VALUES (?, 0, ?, 5, 1, 1, ?)", lib, lib + "new", hours(0));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(hours(0));
		// A start and end on the same day still list a gift made now, so the whole end day counts.
		assertTrue(web.get("admin5588/actionPresent.do?actionCmd=list&startDate=" + today + "&endDate=" + today).contains(lib + "new"));
		// A gift of another library, which the delete, batch delete and update below must all
		// leave unchanged.
		int other = update("INSERT INTO action_present (libcode, category_id, title, score, inventory_num, state) VALUES (?, 0, 'theirs', 5, 1, 1)", lib + "X");
		web.get("admin5588/actionPresent.do?actionCmd=list&cmd=delete&id=" + other);
		web.get("admin5588/actionPresent.do?actionCmd=list&cmd=deleteBatch&ids=" + other);
		web.get("admin5588/actionPresent.do?actionCmd=update&categoryId=0&title=mine&score=1&exchangeStartDate=2020-01-01%2000:00"
				+ "&exchangeEndDate=2099-01-01%2000:00&exchangeLimitNum=1&inventoryNum=1&state=1&curMinScore=0&id=" + other);
		assertEquals("theirs", one("SELECT title FROM action_present WHERE id = ?", other));
	}

	@Test
	public void cancellingTheExchangeOfAReaderNoLongerKnownDeletesItAndReturnsTheGift() throws Exception {
		// lib + "gone" was never made a reader.
		int presentId = present(1), id = exchange(presentId, lib + "gone", 0);
		assertTrue(staff().get("admin5588/actionPresent.do?actionCmd=deletePresent&cmd=delete&id=" + id).contains("删除兑换记录成功"));
		// The LEFT JOIN keeps the gift row once the exchange is gone, so COUNT(e.id) is 0 and
		// inventory 1 becomes 2.
		assertEquals("0 2", one("SELECT COUNT(e.id) || ' ' || MAX(p.inventory_num) FROM action_present p LEFT JOIN action_ex_present e ON e.present_id = p.id WHERE p.id = ?", presentId));
	}

	@Test
	public void aSupplementCardNumberFindsItsReader() throws Exception {
		// The library's config turns on supplement cards.
		update("INSERT INTO action_config (libcode, is_supplement_card) VALUES (?, 1)", lib);
		String rdid = reader(lib + "R", lib, 0, null);
		update("INSERT INTO reader_cardinfo (cardid, rdid) VALUES (?, ?)", lib + "C", rdid);
		// Searching by the card id lists the reader the card belongs to.
		assertTrue(staff().get("admin5588/actionPresent.do?actionCmd=listPresentReader&rdid=" + lib + "C").contains("读者：" + rdid));
	}
}
