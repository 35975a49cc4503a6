/*
 * Inserts a published and an unpublished activity of library 999 and runs RebuildIndexJob. It then
 * opens the index directory named by NetOfficeConfig and checks the stored fields of each
 * activity's document.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import com.telrivo.common.NetOfficeConfig;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.Test;

/**
 * RebuildIndexJob: rebuilds the search index (netoffice_search) from library 999's published
 * activities.
 */
public class RebuildIndexJobTest
{
	private static final String P = "JRI" + RUN;

	@Test
	public void indexesThePublishedActivities() throws Exception
	{
		// One statement for both rows; only name, state and site differ.
		String sql = "INSERT INTO integral_act_special (libcode, name, state, is_group_action, action_site, act_start_time, act_end_time, create_time)"
				+ " VALUES ('999', ?, ?, 0, ?, ?, ?, ?)";
		// State 1 with a site, so it is expected in the index.
		int published = update(sql, P + "on", 1, "Hall " + P, day(2), day(3), day(0));
		// State 0, so it is expected to be left out.
		int hidden = update(sql, P + "off", 0, "", day(2), day(3), day(0));

		new RebuildIndexJob().execute(null);

		Map<String, Document> documents = new HashMap<String, Document>();
		DirectoryReader reader = DirectoryReader.open(FSDirectory.open(Paths.get(NetOfficeConfig.getSearchIndexDir())));
		try
		{
			// Every document is keyed by its stored id; a repeated id keeps the last one.
			for (int i = 0; i < reader.maxDoc(); i++)
				documents.put(reader.document(i).get("id"), reader.document(i));
		}
		finally
		{
			reader.close();
		}
		Document document = documents.get(String.valueOf(published));
		assertEquals(P + "on", document.get("name"));
		assertEquals("Hall " + P, document.get("actionSite"));
		// No description was inserted, and the stored field holds the text NULL.
		assertEquals("NULL", document.get("specialDesc"));
		assertFalse("state 0", documents.containsKey(String.valueOf(hidden)));
	}
}
