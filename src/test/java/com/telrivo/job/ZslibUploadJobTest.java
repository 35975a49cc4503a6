/*
 * Runs ZslibUploadJob once over three activities of library 999: one created now, one created a
 * day back, and one created now with a poster file. It then reads what the zslib endpoint
 * received, keyed by title. The upload must carry sub_lib_id, location and an MD5 signature of
 * timestamp, nonce and the configured secret. It must also leave out the activity that was not
 * created today.
 */
package com.telrivo.job;

import static com.telrivo.job.JobDb.*;
import static org.junit.Assert.*;

import cn.hutool.crypto.digest.DigestUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * ZslibUploadJob: posts library 999's activities created today to the zslib API (the stand-in's
 * /zslib), signed with the secret of zslib_api_config (999:1:standin).
 */
public class ZslibUploadJobTest
{
	private static final String P = "JZU" + RUN;

	@Test
	public void uploadsTodaysActivitiesSigned() throws Exception
	{
		String sql = "INSERT INTO integral_act_special (libcode, name, state, special_desc, action_site, act_start_time, act_end_time, create_time)"
				+ " VALUES ('999', ?, 1, 'About it', 'Hall', ?, ?, ?)";
		update(sql, P + "new", day(2), day(3), new java.sql.Timestamp(System.currentTimeMillis()));
		update(sql, P + "old", day(2), day(3), day(-1));
		// a poster where FileUpload keeps it: the web application's presentpic folder
		java.io.File poster = new java.io.File("src/main/webapp/presentpic", P + ".jpg");
		// The poster is 1234 zero bytes, so photoSize in the upload can be matched to the file's
		// length.
		java.nio.file.Files.write(poster.toPath(), new byte[1234]);
		update("INSERT INTO integral_act_special (libcode, name, state, special_desc, action_site, act_start_time, act_end_time, create_time, playbill_pic)"
				+ " VALUES ('999', ?, 1, 'About it', 'Hall', ?, ?, ?, ?)", P + "poster", day(2), day(3), new java.sql.Timestamp(System.currentTimeMillis()), poster.getName());

		new ZslibUploadJob().execute(null);
		// The poster is deleted right after the job, because only the upload reads it.
		poster.delete();

		Map<String, JSONObject> sent = new HashMap<String, JSONObject>();
		for (Object record : JSONUtil.parseArray(records("zslib")))
		{
			JSONObject activity = ((JSONObject) record).getJSONObject("activity");
			sent.put(activity.getStr("title"), activity);
		}
		JSONObject activity = sent.get(P + "new");
		assertEquals("1", activity.getStr("sub_lib_id"));
		assertEquals("Hall", activity.getStr("location"));
		// The signature is lowered before the comparison, so the job may send the hex in either
		// case.
		assertEquals(DigestUtil.md5Hex(activity.getStr("timestamp") + activity.getStr("nonce") + "standin"), activity.getStr("signature").toLowerCase());
		assertFalse("created yesterday", sent.containsKey(P + "old"));
		assertTrue("the activity with a poster is sent with it", sent.containsKey(P + "poster") && sent.get(P + "poster").getInt("photoSize") == 1234);
	}
}
