package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.telrivo.util.WatchWebHandler;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;

/**
 * SyncOtherLibraryLogJob: takes the points logs of other libraries from the points platform (the
 * stand-in's /library/web/syncApi), applies them to the readers' scores and keeps a copy.
 */
public class SyncOtherLibraryLogJobTest
{
	private static final String P = "JSY" + RUN;

	@Test
	public void appliesTheOtherLibrariesLogs() throws Exception
	{
		addLog(reader(P + "1", "999", 0, ""), 7);
		addLog(reader(P + "2", "999", 5, ""), -20);

		new SyncOtherLibraryLogJob().execute(null);

		assertEquals(7, score(P + "1"));
		assertEquals("not below 0", 0, score(P + "2"));
		assertEquals(1, number("SELECT COUNT(*) FROM integral_log WHERE rdid = ? AND libcode = 'OTH' AND scores = 7", P + "1"));
		assertTrue("marked as synced", records("library").matches("(?s).*changeLogSyncState.*" + P + "1.*"));
	}

	@Test
	public void appliesAnOtherLibrarysLogOnceWhenThePlatformDoesNotRecordTheSync() throws Exception
	{
		assertEquals(7, scoreAfterTwoRounds(P + "3", "OTH"));
	}

	@Test
	public void appliesThisLibrarysLogOnceWhenThePlatformDoesNotRecordTheSync() throws Exception
	{
		assertEquals(7, scoreAfterTwoRounds(P + "4", "999"));
	}

	/**
	 * The score of a new reader of library 999 after two sync rounds against a refusingPlatform of
	 * library libcode: this library's sync for 999, the other libraries' sync otherwise.
	 */
	private static int scoreAfterTwoRounds(String rdid, String libcode) throws Exception
	{
		reader(rdid, "999", 0, "");
		HttpServer platform = refusingPlatform(libcode, rdid);
		try
		{
			String url = "http://127.0.0.1:" + platform.getAddress().getPort();
			for (int i = 0; i < 2; i++)
			{
				if (libcode.equals("999"))
					new WatchWebHandler().syncServerCurrentLibcodeLog("999", url);
				else
					new WatchWebHandler().syncServerOtherLibcodeLog("999", url);
			}
		}
		finally
		{
			platform.stop(0);
		}
		return score(rdid);
	}

	/**
	 * A points platform that sends one log of 7 points for rdid of library libcode, not yet synced, on
	 * every round, and answers state 0 to changeLogSyncState without recording it.
	 */
	private static HttpServer refusingPlatform(String libcode, String rdid) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String xml = !exchange.getRequestURI().getQuery().contains("NewLogs") ? "<root><state>0</state></root>"
					: "<root><rows><id>987654321</id><libcode>" + libcode + "</libcode><rdid>" + rdid + "</rdid><rdname>x</rdname><reader_flag>1</reader_flag>"
					+ "<log_type>001</log_type><action_id>0</action_id><scores>7</scores><content>other</content><create_user>SYSTEM</create_user>"
					+ "<create_time>2026-01-02 10:00:00</create_time><create_ip></create_ip><sync_id>0</sync_id><sync_remark></sync_remark></rows></root>";
			byte[] body = xml.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** A log of library OTH on the points platform. */
	private static void addLog(String rdid, int score) throws Exception
	{
		new URL("http://127.0.0.1:8090/library/web/syncApi?cmd=addLog&libcode=OTH&rdid=" + rdid + "&rdname=x&readerFlag=1&logType=001&actionId=0"
				+ "&score=" + score + "&content=other&createUser=SYSTEM&createTime=" + URLEncoder.encode("2026-01-02 10:00:00", "UTF-8")).openStream().close();
	}
}
