/*
 * Checks SyncOtherLibraryLogJob end to end: two points logs of library OTH are posted to the
 * points platform over HTTP, the job runs once, and the test then reads the readers' scores, the
 * copied integral_log row and the requests the platform recorded. Every rdid begins with P, so the
 * rows of this class can be told apart from the rows of other tests.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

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
		// This reader starts at 5 and gets a log of -20, so its score would be -15. The test
		// expects 0, so the job must stop the score at zero.
		addLog(reader(P + "2", "999", 5, ""), -20);

		new SyncOtherLibraryLogJob().execute(null);

		assertEquals(7, score(P + "1"));
		assertEquals("not below 0", 0, score(P + "2"));
		assertEquals(1, number("SELECT COUNT(*) FROM integral_log WHERE rdid = ? AND libcode = 'OTH' AND scores = 7", P + "1"));
		assertTrue("marked as synced", records("library").matches("(?s).*changeLogSyncState.*" + P + "1.*"));
	}

	/** A log of library OTH on the points platform. */
	private static void addLog(String rdid, int score) throws Exception
	{
		// Every log is stored under libcode OTH with score as given. The space in the creation
		// time is URL-encoded so that the query string stays valid.
		new URL("http://127.0.0.1:8090/library/web/syncApi?cmd=addLog&libcode=OTH&rdid=" + rdid + "&rdname=x&readerFlag=1&logType=001&actionId=0"
				+ "&score=" + score + "&content=other&createUser=SYSTEM&createTime=" + URLEncoder.encode("2026-01-02 10:00:00", "UTF-8")).openStream().close();
	}
}
