/*
 * Queues one WeChat notice with its JSON body, runs ReSendWeixinJob, and checks its state and what
 * the recording service received.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * ReSendWeixinJob: sends today's queued WeChat notices (state 0) to library 999's WeChat message
 * URL (the stand-in's /weixin) and marks them sent.
 */
public class ReSendWeixinJobTest
{
	private static final String P = "JRW" + RUN;

	@Test
	public void sendsTheQueuedWeixinNotices() throws Exception
	{
		// content_json carries the rdid that the recorded request is searched for.
		int weixin = update("INSERT INTO action_send_weixin (libcode, rdid, content, state, send_user, send_time, content_json) VALUES ('999', ?, ?, 0, 'SYSTEM', ?, ?)",
				P, "queued " + P, new Timestamp(System.currentTimeMillis()), "{\"rdid\":\"" + P + "\",\"content\":\"queued " + P + "\"}");

		new ReSendWeixinJob().execute(null);

		// State 0 becomes 1 once sent.
		assertEquals("sent", 1, number("SELECT state FROM action_send_weixin WHERE id = ?", weixin));
		assertTrue(records("weixin").contains("\"rdid\":\"" + P + "\""));
	}
}
