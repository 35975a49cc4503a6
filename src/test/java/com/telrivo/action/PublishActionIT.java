/*
 * Tests the public activity pages and the gift shop of web/publish.do through an anonymous
 * WebClient, signing readers in with LoginActionIT.signIn when a command needs a reader. JobDb
 * helpers seed activities, reader actions, remarks, gifts and messages with unique ids, and the
 * tests read the stored rows and scores back. The covered cases are library-scoped listings and
 * search paging, point-for-gift exchange and cancellation with their limits and refunds, following
 * an activity, session details, look-backs and the refusals given to a visitor with no reader
 * session.
 */
package com.telrivo.action;

import static com.telrivo.action.LoginActionIT.signIn;
import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.insert;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** The public activity pages and the gift shop at web/publish.do (PublishAction), through the running application. */
public class PublishActionIT {
	/**
	 * Shared by one test's calls so a reader signed in with signIn stays signed in for the
	 * following requests.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void listsShowTheActivitiesOfTheChosenLibrary() throws Exception {
		String lib = id("WP");
		// A clock-derived category id offset from 2000000, so it is unlikely to meet another
		// test's category.
		int category = (int) (System.nanoTime() % 1000000) + 2000000;
		int id = special(id("WPlist"), "libcode", lib, "category_id", category);
		String name = one("SELECT name FROM integral_act_special WHERE id = ?", id);
		// changeLibcode picks the library for the session; the lists after it that take no libcode
		// are expected to follow that choice.
		assertTrue(web.get(cmd("changeLibcode&libcode=" + lib)).contains("<state>1</state>"));
		for (String list : new String[] { "listState&state=1", "listAction&libcode=" + lib, "listCategory", "listSearch&categoryId=" + category,
				"listCategoryJson&pagesize=10&pageno=1", "listDate&date=" + new SimpleDateFormat("yyyy-MM-dd").format(hours(2)) }) {
			// The list command serves as the assertion message, so a failure names the list that
			// lacked the activity.
			assertTrue(list, web.get(cmd(list)).contains(name));
		}
		assertTrue(web.get(cmd("listState&state=0")).contains("(0)"));
	}

	@Test
	public void listSearchAndListRemarkKeepToTheChosenLibrary() throws Exception {
		String[] libs = { id("WPa"), id("WPb") };
		for (String lib : libs) {
			// insert takes alternating column names and values; each library gets an activity, a
			// reader action and a remark tied to that action.
			int action = insert("reader_action", new Object[] { "special_id", special(lib + "act", "libcode", lib), "rdid", lib, "libcode", lib, "state", 1 });
			update("INSERT INTO action_remark (rdid, action_id, remark, state, create_time) VALUES (?, ?, ?, 1, SYSDATE)", lib, action, lib + "note");
			assertTrue(lib, web.get(cmd("listSearch&libcode=" + lib)).contains(lib + "act"));
		}
		// After library a is chosen, listRemark must show a's remark and not b's.
		web.get(cmd("changeLibcode&libcode=" + libs[0]));
		String page = web.get(cmd("listRemark"));
		assertTrue(page, page.contains(libs[0] + "note") && !page.contains(libs[1] + "note"));
	}

	@Test
	public void listSearchPagesThroughTheHitsOfAKeyword() throws Exception {
		String key = id("WPfind");
		// Both activities use the keyword as their site; B starts 24 hours ahead and A 48.
		special(key + "A", "action_site", key, "act_start_time", hours(48));
		special(key + "B", "action_site", key, "act_start_time", hours(24));
		// The admin's buildIndex call precedes the search, which is expected to find the new
		// activities only after it.
		AdminSession.login().get("admin5588/special.do?actionCmd=buildIndex");
		// With one hit per page at offset 1, the page must hold B and not A.
		String page = web.get(cmd("listSearch&rows=1&offset=1&searchKey=" + key));
		assertTrue(page, page.contains(key + "B") && !page.contains(key + "A"));
	}

	@Test
	public void viewPresentExchangesAGiftForPointsWithinItsLimits() throws Exception {
		// Two in stock at 5 points each, one per reader, from present's defaults.
		int gift = present("inventory_num", 2);
		String rdid = reader("WP", "rdscore", 12);
		// A reader with 12 points spends 5: the exchange stores 5, the balance falls to 7, and a
		// type 201 log records -5.
		signIn(web, rdid).get(cmd("viewPresent&cmd=register&id=" + gift));
		assertEquals(5, number("SELECT score FROM action_ex_present WHERE present_id = ? AND rdid = ?", gift, rdid));
		assertEquals(7, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
		assertEquals(-5, number("SELECT scores FROM integral_log WHERE rdid = ? AND log_type = '201'", rdid));
		// The same reader asking again hits the one-per-reader limit.
		assertTrue(web.get(cmd("viewPresent&cmd=register&id=" + gift)).contains("限制每读者兑换数量为１份"));
		// A reader with 4 points is short of the 5 needed; a 5-point reader then takes the second
		// and last unit, and the next one finds none left.
		assertTrue(exchange(reader("WP", "rdscore", 4), gift).contains("不够兑换登记"));
		exchange(reader("WP", "rdscore", 5), gift);
		assertTrue(exchange(reader("WP", "rdscore", 5), gift).contains("剩余数量为０"));
		// A gift whose exchange end passed an hour ago is refused.
		assertTrue(exchange(reader("WP", "rdscore", 5), present("exchange_end_date", hours(-1))).contains("已经过了兑换有效期"));
		// Only the two successful exchanges were stored.
		assertEquals(2, number("SELECT COUNT(*) FROM action_ex_present WHERE present_id = ?", gift));
	}

	@Test
	public void listExPresentCancelsTheReadersOwnOpenExchangeAndRefunds() throws Exception {
		int gift = present();
		String rdid = reader("WP", "rdscore", 12);
		signIn(web, rdid).get(cmd("viewPresent&cmd=register&id=" + gift));
		int exchange = number("SELECT id FROM action_ex_present WHERE rdid = ?", rdid);
		// Another reader's session may not cancel this exchange.
		assertTrue(signIn(new WebClient(), reader("WP")).get(cmd("listExPresent&cmd=delete&id=" + exchange)).contains("当前记录不属于您的"));
		// State 1 blocks the cancel; once it is set back to 0, the cancel deletes the row, returns
		// the 5 points so the balance is 12 again, and logs +5 as type 211.
		update("UPDATE action_ex_present SET state = 1 WHERE id = ?", exchange);
		assertTrue(web.get(cmd("listExPresent&cmd=delete&id=" + exchange)).contains("已领取状态"));
		update("UPDATE action_ex_present SET state = 0 WHERE id = ?", exchange);
		assertTrue(web.get(cmd("listExPresent&cmd=delete&id=" + exchange)).contains("取消成功"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_ex_present WHERE id = ?", exchange));
		assertEquals(12, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
		assertEquals(5, number("SELECT scores FROM integral_log WHERE rdid = ? AND log_type = '211'", rdid));
	}

	@Test
	public void focusClickFollowsOnceForASignedInReader() throws Exception {
		int id = special(id("WPfocus"));
		// An anonymous click answers state 0; the signed-in reader's first click answers 1 and a
		// repeat answers 0, leaving one focus row.
		assertTrue(web.get(cmd("focusClick&id=" + id)).contains("<state>0</state>"));
		String rdid = reader("WP");
		assertTrue(signIn(web, rdid).get(cmd("focusClick&id=" + id)).contains("<state>1</state>"));
		assertTrue(web.get(cmd("focusClick&id=" + id)).contains("<state>0</state>"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_special_focus WHERE special_id = ? AND rdid = ?", id, rdid));
	}

	@Test
	public void sessionsLookBackRemarksAndMessagesAreShown() throws Exception {
		int id = special(id("WPdate"), "act_type", 2);
		// A session with 7 places, which selectDateId must report as its maximum.
		int date = update("INSERT INTO action_date_arrange (libcode, special_id, action_date, start_time, end_time, enter_for_limit_num) VALUES ('999', ?, ?, '09:00', '10:00', 7)",
				id, hours(24));
		assertTrue(web.get(cmd("selectDateId&specialId=" + id + "&dateId=" + date)).contains("<time_max_enter_for_num>7</time_max_enter_for_num>"));
		update("INSERT INTO action_look_back (libcode, special_id, content, state) VALUES ('999', ?, 'WPlooked', 1)", id);
		int lookBack = number("SELECT id FROM action_look_back WHERE special_id = ?", id);
		assertTrue(web.get(cmd("viewLookBack&id=" + lookBack)).contains("WPlooked"));
		// Viewing a look-back raises the activity's view_count, which reads 1 after this single
		// view.
		assertEquals(1, number("SELECT view_count FROM integral_act_special WHERE id = ?", id));
		String rdid = reader("WP");
		update("INSERT INTO action_message (rdid, libcode, content, create_time) VALUES (?, '999', 'WPmessage', SYSDATE)", rdid);
		assertTrue(signIn(web, rdid).get(cmd("listMessage")).contains("WPmessage"));
	}

	@Test
	public void listLookBackShowsThePublishedLookBacksWithTheirActivity() throws Exception {
		String name = id("WPlook");
		// A published look-back created an hour ahead, attached to a new activity, so the list
		// must show that activity's name.
		update("INSERT INTO action_look_back (libcode, special_id, content, state, create_time) VALUES ('999', ?, 'c', 1, ?)", special(name), hours(1));
		String page = web.get(cmd("listLookBack"));
		assertTrue(page, page.contains(name));
	}

	@Test
	public void readerOnlyCommandsAndTheCaptchaRefuse() throws Exception {
		// With no reader session, checkLogin and checkUpload answer state 0 and preUploadAttach
		// reports not logged in; getRdid fails the captcha both with no code and with an arbitrary
		// one, and after signIn checkLogin answers state 1.
		assertTrue(web.get(cmd("checkLogin&contentType=json")).contains("\"state\":0"));
		assertTrue(web.get(cmd("preUploadAttach&specialId=1")).contains("未登录"));
		assertTrue(web.get(cmd("checkUpload&specialId=1&contentType=json")).contains("\"state\":0"));
		assertTrue(web.get(cmd("getRdid&identity=1&rdname=x")).contains("验证码输入有误"));
		assertTrue(web.get(cmd("getRdid&identity=1&rdname=x&validateCode=1234")).contains("验证码输入有误"));
		assertTrue(signIn(web, reader("WP")).get(cmd("checkLogin&contentType=json")).contains("\"state\":1"));
	}

	private static String cmd(String actionCmd) {
		return "web/publish.do?actionCmd=" + actionCmd;
	}

	/** The page of a new session of rdid that asks for the gift. */
	private static String exchange(String rdid, int gift) throws Exception {
		return signIn(new WebClient(), rdid).get(cmd("viewPresent&cmd=register&id=" + gift));
	}

	/** A gift of library 999 for 5 points, open for exchange, one a reader; columnsAndValues set other columns. */
	private static int present(Object... columnsAndValues) throws Exception {
		// The defaults open exchange from a day ago to a day ahead. columnsAndValues follow the
		// defaults, and the tests rely on a later pair such as inventory_num or exchange_end_date
		// overriding the default.
		return insert("action_present", new Object[] { "libcode", "999", "title", id("WPgift"), "score", 5, "state", 1, "inventory_num", 10,
				"exchange_limit_num", 1, "is_reader_limit", 0, "cur_min_score", 0, "keep_base_score", 0, "is_discount", 0, "receive_date_type", 0,
				"exchange_start_date", hours(-24), "exchange_end_date", hours(24), "receive_end_date", hours(48), "create_time", hours(0) },
				columnsAndValues);
	}
}
