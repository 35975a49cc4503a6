/*
 * Signs readers in through the mobile login command on the same WebClient, then drives
 * ReadBookApi's medal, message and daily-sign commands. Each test checks the pages and the
 * database rows. signedIn creates a reader through CommonApiIT.reader and logs in with password
 * pw, so every later call in that test acts as this reader. The tests that sign or send call
 * medal("999") first.
 */
package com.telrivo.servlet;

import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.servlet.CommonApiIT.medal;
import static com.telrivo.servlet.CommonApiIT.message;
import static com.telrivo.servlet.CommonApiIT.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/**
 * The reading-activity jobs of ReadBookApi (library 999's current reading medal), through the running application;
 * its readers carry the prefix RB and sign in as the mobile pages do (MobileApi validateLoginSession) in the same session.
 */
public class ReadBookApiIT {
	private final WebClient web = new WebClient();

	private String signedIn() throws Exception {
		String rdid = reader("RB", 1, 0);
		// The login uses the shared client, so its session cookie carries the reader to the
		// ReadBookApi calls.
		web.get("mb/MobileApi?cmd=validateLoginSession&rdpasswd=pw&rdid=" + rdid);
		return rdid;
	}

	@Test
	public void getReadMedalShowsTheMedal() throws Exception {
		assertTrue(web.get("ReadBookApi?cmd=getReadMedal&id=" + medal(id("RB"))).contains("\"gradeTimes2\":6"));
	}

	@Test
	public void recruitSignPicRecommendsTheReadersOwnMessage() throws Exception {
		// messageId belongs to a different reader than the one signedIn returns. Recruiting it is
		// refused as not yours, while the signed-in reader's own message is accepted.
		int medalId = medal(id("RB")), messageId = message(reader("RB", 1, 0));
		String recruit = "ReadBookApi?cmd=recruitSignPic&recruitState=1&medalId=" + medalId + "&id=";
		assertTrue(web.get(recruit + message(signedIn())).contains("推荐征集成功"));
		assertTrue(web.get(recruit + messageId).contains("不属于您"));
	}

	@Test
	public void sendContentWritesOneMessageADayAndChecksTheCode() throws Exception {
		medal("999");
		String send = "ReadBookApi?cmd=sendContent&isFilter=1&content=";
		// Before sign-in, sending is refused and checkTodaySign answers state 2.
		assertTrue(web.get(send + "RB").contains("您还未登录"));
		assertTrue(web.get("ReadBookApi?cmd=checkTodaySign").contains("\"state\":2"));
		String rdid = signedIn();
		// A validateCode that doesn't match is refused. The later sends pass isFilter=1 and no
		// code.
		assertTrue(web.get("ReadBookApi?cmd=sendContent&validateCode=x&content=RB").contains("验证码输入有误"));
		assertTrue(web.get(send + "RB%20first").contains("\"state\":1"));
		assertTrue(web.get("ReadBookApi?cmd=checkTodaySign").contains("\"state\":1"));
		assertTrue(web.get(send + "RB%20second").contains("\"state\":1"));
		// After two sends on one day only one row remains, and it holds the second text.
		assertEquals("1 RB second", one("SELECT COUNT(*) || ' ' || MAX(content) FROM action_sign_message WHERE rdid = ?", rdid));
	}

	@Test
	public void dateSignGivesThePointsOnceADay() throws Exception {
		medal("999");
		assertTrue(web.get("ReadBookApi?cmd=dateSign").contains("还未登录"));
		String rdid = signedIn();
		assertTrue(web.get("ReadBookApi?cmd=dateSign").contains("\"state\":1"));
		assertTrue(web.get("ReadBookApi?cmd=dateSign").contains("已经签到过了"));
		// Two signs leave one integral_log row of type 220. rdscore equals the sum of the logged
		// scores, so the points were given once.
		assertEquals("1", one("SELECT COUNT(*) FROM integral_log WHERE rdid = ? AND log_type = '220'", rdid));
		assertEquals(one("SELECT SUM(scores) FROM integral_log WHERE rdid = ?", rdid), one("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
	}
}
