/*
 * Runs the ActionApi2 commands over HTTP and checks their JSON answers, plus the database rows
 * they change through JobDb.number. Each test builds its own readers and activities with JobDb
 * helpers and names that carry RUN. Every call goes through api, which adds the ActionApi2 path
 * and contentType=json and hands off to ActionApiIT.json, so any status other than 200 fails the
 * test.
 */
package com.telrivo.servlet;

import static com.telrivo.job.JobDb.MD5PW;
import static com.telrivo.job.JobDb.PW;
import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static com.telrivo.servlet.ActionApiIT.counter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;
import com.telrivo.job.JobDb;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The reader, search and dictionary APIs of ActionApi2, through the running application. */
public class ActionApi2IT {
	/** A library of this test class's own, so that its searches and dictionaries hold only its rows. */
	private static final String LIB = "B2" + RUN;

	/**
	 * JUnit 4 makes a new instance for each test method, so each test gets its own client, and the
	 * session state the server keeps for it is not shared between tests.
	 */
	private final WebClient web = new WebClient();

	@Test
	public void validateTakesOnlyTheMd5OfThePassword() throws Exception {
		String rdid = reader("v2");
		// Unlike ActionApi's validate, which takes the plain password, this command accepts only
		// MD5PW; the plain PW gets the "card number or password is wrong" message.
		assertTrue(api("validate&rdid=" + rdid + "&rdpasswd=" + MD5PW).getBoolean("validate"));
		assertEquals("读者证号或密码有误！", api("validate&rdid=" + rdid + "&rdpasswd=" + PW).getString("message"));
	}

	@Test
	public void validateRefusesTheSessionAfterThreeWrongPasswords() throws Exception {
		String rdid = reader("v3");
		for (int i = 0; i < 3; i++) {
			api("validate&rdid=" + rdid + "&rdpasswd=" + PW);
		}
		// Three wrong tries, then the right MD5 password is still refused, because the failures
		// are counted for the session this client holds.
		assertEquals("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。", api("validate&rdid=" + rdid + "&rdpasswd=" + MD5PW).getString("message"));
	}

	@Test
	public void readerActionsCheckListCancelAndUnfollow() throws Exception {
		int id = special("B2act" + RUN);
		String rdid = reader("act2");
		int action = JobDb.signUp(id, 0, rdid, 5);
		// The follow row is inserted directly so that focusRemove below has exactly one row to
		// delete.
		update("INSERT INTO action_special_focus (rdid, special_id, create_time) VALUES (?, ?, ?)", rdid, id, hours(0));
		String reader = "&rdid=" + rdid + "&rdpasswd=" + MD5PW;
		// State 1 means the reader is signed up; in ActionApiIT the same command gives 0 before
		// signUp.
		assertEquals(1, api("checkAction" + reader + "&specialId=" + id).getInt("state"));
		assertEquals(action, api("getReaderActions" + reader + "&attendanceState=0").getJSONArray("actions").getJSONObject(0).getInt("reader_action_id"));
		assertEquals(1, api("focusRemove" + reader + "&specialId=" + id).getInt("state"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_special_focus WHERE rdid = ?", rdid));
		assertEquals(1, api("cancelAction" + reader + "&type=cancel&readerActionId=" + action).getInt("state"));
		assertEquals(0, number("SELECT COUNT(*) FROM reader_action WHERE id = ?", action));
	}

	@Test
	public void viewClickCountsAView() throws Exception {
		int id = special("B2view" + RUN);
		// Expecting exactly 1 depends on the new activity having no views beforehand.
		assertEquals(1, api("viewClick&specialId=" + id).getInt("state"));
		assertEquals(1, counter(id, "view_count"));
	}

	@Test
	public void searchesFilterTheLibrarysActivities() throws Exception {
		// Only typed has special_type_id 77; other is created 40 days back and has publish_type 2,
		// so each filter below should pick exactly one of them.
		int typed = special("B2typed" + RUN, "libcode", LIB, "special_type_id", 77);
		int other = special("B2other" + RUN, "libcode", LIB, "create_time", hours(-24 * 40), "publish_type", 2);
		String byType = api("listSearchActions&libcode=" + LIB + "&specialTypeId=77").toString();
		// The trailing comma stops an id such as 12 from matching inside 123.
		assertTrue(byType.contains("\"id\":" + typed + ","));
		assertFalse(byType.contains("\"id\":" + other + ","));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(hours(0));
		JSONObject created = api("listSearch&libcode=" + LIB + "&createStartDate=" + today);
		// The date filter counts only typed, because other's create_time lies 40 days back.
		assertEquals(1, created.getInt("total"));
		assertEquals("only the activities published in WeChat", other,
				api("listSearch&libcode=" + LIB + "&wx=1").getJSONArray("actions").getJSONObject(0).getInt("id"));
	}

	@Test
	public void dictionariesListTheLibrarysEntries() throws Exception {
		// Each pair holds a command and the table it reads; the row's name is the table name, so
		// the answer shows which table was read.
		String[][] tables = { { "getSpecialType", "action_special_type" }, { "getSpecialBrand", "action_special_brand" },
				{ "getServiceArea", "action_service_area" }, { "getDepartment", "action_depart" } };
		for (String[] cmdAndTable : tables) {
			update("INSERT INTO " + cmdAndTable[1] + " (libcode, name, show_order) VALUES (?, ?, 1)", LIB, cmdAndTable[1]);
			assertEquals(cmdAndTable[1], api(cmdAndTable[0] + "&libcode=" + LIB).getJSONArray("rows").getJSONObject(0).getString("name"));
		}
	}

	private JSONObject api(String query) throws Exception {
		return ActionApiIT.json(web, "ActionApi2?contentType=json&cmd=" + query);
	}
}
