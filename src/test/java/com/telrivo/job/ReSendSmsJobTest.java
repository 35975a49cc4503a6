/*
 * Puts 3 page views in the cache counter and queues one SMS, then runs ReSendSmsJob. It checks
 * that today's total rose by 3, the counter is back at 0 and the SMS is marked sent.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import com.telrivo.db.BmsCache;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * ReSendSmsJob: adds the counted page views to today's statistics and sends today's queued SMS
 * (state 0) through the gateway (the stand-in's /sms).
 */
public class ReSendSmsJobTest
{
	private static final String P = "JRS" + RUN;

	@Test
	public void flushesTheCountersAndSendsTheQueuedSms() throws Exception
	{
		// Today's total across all rows; it is compared before and after, since other runs add to
		// the same table.
		String views = "SELECT SUM(web_view_count) FROM action_visit_stat WHERE TO_CHAR(create_time, 'YYYY-MM-DD') = TO_CHAR(SYSDATE, 'YYYY-MM-DD')";
		// 0 when today has no row yet, because number maps NULL to 0.
		int before = number(views);
		BmsCache.putObject("web_view_count", Integer.valueOf(3));
		// State 0 and a send time of now make this today's queued message.
		int sms = update("INSERT INTO action_send_sms (libcode, rdid, mobile, content, state, send_user, send_time) VALUES ('999', ?, '13900000000', ?, 0, 'SYSTEM', ?)",
				P, "queued " + P, new Timestamp(System.currentTimeMillis()));

		new ReSendSmsJob().execute(null);

		assertEquals(before + 3, number(views));
		// The counter is reset to 0 once flushed.
		assertEquals(0, ((Integer) BmsCache.getObject("web_view_count")).intValue());
		assertEquals("sent", 1, number("SELECT state FROM action_send_sms WHERE id = ?", sms));
		assertTrue(records("sms").contains("queued " + P));
	}
}
