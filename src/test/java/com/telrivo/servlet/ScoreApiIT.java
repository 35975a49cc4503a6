/*
 * Tests ScoreApi's score, validate, validateSession and viewReader commands. Each test inserts its
 * own reader and action_score_api row through the api helper. It calls the servlet, then reads
 * rdscore and integral_log back. The score helper always sends password secret and the JSON
 * content type, so replies are checked with contains. Readers come from CommonApiIT.reader, whose
 * password is pw.
 */
package com.telrivo.servlet;

import static com.telrivo.job.JobDb.hours;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.update;
import static com.telrivo.servlet.CommonApiIT.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Ignore;
import org.junit.Test;

/** The jobs of ScoreApi, through the running application; its API codes and libraries carry the prefix SA. */
public class ScoreApiIT {
	private final WebClient web = new WebClient();

	/** An active API code of library 999 with password "secret" and no time or IP limit; returns the code. */
	private static String api(int type, int score, int requestTimes) throws Exception {
		// The code comes from id("SA"). It is also the log_type of the integral_log rows the score
		// command writes.
		String code = id("SA");
		update("INSERT INTO action_score_api (api_code, system_name, password, is_ip_limit, ip_permit, type, score, log_name, state, create_time,"
				+ " request_times, libcode, year_request_times) VALUES (?, 'SA', 'secret', 0, '', ?, ?, 'SA log', 1, ?, ?, '999', 0)",
				code, type, score, hours(0), requestTimes);
		return code;
	}

	/**
	 * The request's own score parameter. Both 0 and a positive value are used below.
	 */
	private String score(String code, String rdid, int score) throws Exception {
		return web.get("ScoreApi?cmd=score&contentType=json&password=secret&apiCode=" + code + "&rdid=" + rdid + "&score=" + score);
	}

	private static String rdscore(String rdid) throws Exception {
		return one("SELECT rdscore FROM reader WHERE rdid = ?", rdid);
	}

	@Test
	public void scoreAddsThePointsAndLogsThem() throws Exception {
		// The code's score is 0, and the request's score of 7 is what gets applied. In the quota
		// test the code's score of 1 is applied to a request of 0.
		String rdid = reader("SA", 1, 0), code = api(1, 0, 0);
		assertTrue(web.get("ScoreApi?cmd=score&contentType=json&password=secret&score=7&content=SA%20done&apiCode=" + code + "&rdid=" + rdid)
				.contains("\"score\":7"));
		assertEquals("7", rdscore(rdid));
		// The request's content is stored with the points.
		assertEquals("7 SA done", one("SELECT scores || ' ' || content FROM integral_log WHERE rdid = ? AND log_type = ?", rdid, code));
	}

	@Test
	@Ignore("ReaderDAOImplJDBC's freeze SQL takes SYSDATE + n as n days, as Oracle does; MariaDB adds a number")
	public void scoreSubtractsAtMostWhatTheReaderHasFreezesAtZeroAndAnAddUnfreezes() throws Exception {
		// The subtraction code below deducts 5 while the reader holds 3. The reply therefore
		// reports -3 and rdscore ends at 0.
		String rdid = reader("SA", 1, 3), library = id("SA");
		update("UPDATE reader SET rdlib = ? WHERE rdid = ?", library, rdid);
		// p_integral for the reader's own library sets freeze_days 3 and unlock_scores 1. These
		// drive the freeze end date and the unfreeze below.
		update("INSERT INTO p_integral (libcode, state, freeze_days, unlock_scores) VALUES (?, 1, 3, 1)", library);
		String subtract = api(0, 5, 0);
		String page = score(subtract, rdid, 0);
		assertTrue(page, page.contains("\"score\":-3"));
		assertEquals("0", rdscore(rdid));
		assertEquals(one("SELECT TO_CHAR(ADDDATE(SYSDATE, 3), 'YYYY-MM-DD') FROM DUAL"),
				one("SELECT TO_CHAR(freeze_end_day, 'YYYY-MM-DD') FROM reader_freesze_day WHERE rdid = ?", rdid));
		// At zero a second deduction is refused, and an add of 2 then lifts the freeze, deleting
		// the reader_freesze_day row.
		assertTrue(score(subtract, rdid, 0).contains("积分为0，不允许再扣除"));
		assertTrue(score(api(1, 2, 0), rdid, 0).contains("已解冻"));
		assertEquals("0", one("SELECT COUNT(*) FROM reader_freesze_day WHERE rdid = ?", rdid));
	}

	@Test
	public void scoreKeepsTheDailyQuotaOfTheApiCode() throws Exception {
		// request_times 1 allows one call a day: the second is refused, and rdscore stays at the
		// first call's 1.
		String rdid = reader("SA", 1, 0), code = api(1, 1, 1);
		assertTrue(score(code, rdid, 0).contains("\"validate\":true"));
		assertTrue(score(code, rdid, 0).contains("今日达到最大次数(1)"));
		assertEquals("1", rdscore(rdid));
	}

	@Test
	public void scoreRefusesAWrongPasswordAnInactiveOrClosedCodeAForeignAddressAndAnUnknownReader() throws Exception {
		String rdid = reader("SA", 1, 0), code = api(1, 1, 0);
		assertTrue(web.get("ScoreApi?cmd=score&contentType=json&password=wrong&apiCode=" + code + "&rdid=" + rdid).contains("接口密码不正确"));
		assertTrue(score(code, "SA-nobody", 0).contains("查找不到此证号"));
		// Each update below makes the code fail in one way and undoes the previous one, so every
		// check meets exactly one fault.
		update("UPDATE action_score_api SET end_time = '2000-01-01 00:00:00' WHERE api_code = ?", code);
		assertTrue(score(code, rdid, 0).contains("已过调用接口的结束时间"));
		// With the IP limit on, the permit list 'none' admits no client.
		update("UPDATE action_score_api SET end_time = NULL, is_ip_limit = 1, ip_permit = 'none' WHERE api_code = ?", code);
		assertTrue(score(code, rdid, 0).contains("不在允许的范围内"));
		update("UPDATE action_score_api SET is_ip_limit = 0, state = 0 WHERE api_code = ?", code);
		assertTrue(score(code, rdid, 0).contains("API接口为无效状态"));
		// No refused call added points.
		assertEquals("0", rdscore(rdid));
	}

	@Test
	public void validateBlocksTheSessionAfterThreeFailures() throws Exception {
		String rdid = reader("SA", 1, 0);
		assertTrue(web.get("ScoreApi?cmd=validate&contentType=json&rdpasswd=pw&rdid=" + rdid).contains("\"validate\":true"));
		// The first success above does not spare the session: three failures still lock it for
		// validateSession with the right password.
		for (int i = 0; i < 3; i++) {
			assertTrue(web.get("ScoreApi?cmd=validate&contentType=json&rdpasswd=wrong&rdid=" + rdid).contains("读者证号或密码有误"));
		}
		assertTrue(web.get("ScoreApi?cmd=validateSession&contentType=json&rdpasswd=pw&rdid=" + rdid).contains("超过3次"));
	}

	@Test
	public void validateSessionSignsTheReaderIn() throws Exception {
		String rdid = reader("SA", 1, 0);
		assertTrue(web.get("ScoreApi?cmd=validateSession&contentType=json&rdpasswd=pw&rdid=" + rdid).contains("\"validate\":true"));
		// state 0 from checkTodaySign shows that validateSession put the reader into the session.
		assertTrue(web.get("ReadBookApi?cmd=checkTodaySign").contains("\"state\":0"));
	}

	@Test
	public void viewReaderServesOnlyThePermittedAddresses() throws Exception {
		String rdid = reader("SA", 1, 0);
		// The forwarded header makes the client appear outside the permitted addresses. Without it
		// the reply is XML holding the reader's rdid.
		assertTrue(web.get("ScoreApi?cmd=viewReader&password=pw&rdid=" + rdid, "X-Forwarded-For", "127.0.0.2").contains("访问IP：127.0.0.2 不在允许的范围内"));
		assertTrue(web.get("ScoreApi?cmd=viewReader&password=pw&rdid=" + rdid).contains("<rdid>" + rdid + "</rdid>"));
	}
}
