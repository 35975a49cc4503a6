/*
 * Checks admin5588/recommend.do, which lists the readers recommended for an activity and queues
 * SMS and WeChat notices to those ticked. Each test makes an activity in library 999 at site Hall,
 * calls the page as an administrator, and reads the queue tables action_send_sms and
 * action_send_weixin. Refusals are checked for an anonymous client and for staff holding only 111.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** Readers recommended for an activity by the big-data service (the stand-in), and notified, on admin5588/recommend.do. */
public class RecommendActionIT {
	private static final String PAGE = "admin5588/recommend.do?actionCmd=recommendReader&specialId=";

	@Test
	public void showsTheRecommendedReadersAndQueuesTheirNotices() throws Exception {
		WebClient web = AdminSession.login();
		int id = update("INSERT INTO integral_act_special (libcode, name, action_site, act_start_time, act_end_time, state)"
				+ " VALUES ('999', ?, 'Hall', ?, ?, 1)", "RE" + RUN, day(1), day(2));
		String page = web.get(PAGE + id);
		// Two recommended readers are expected, one of them with checkbox value S0001.
		assertTrue(page, page.contains("<p>共 2 人</p>") && page.contains("value=\"S0001\""));
		// The mobile is 139 followed by an eight-digit number from 10000000 up; a remainder of 5
		// gives 13910000005.
		String mobile = reader("REm" + RUN, "999", 0, "139" + (10000000 + (int) (System.nanoTime() % 89999999)));
		// "short" is not a valid mobile, so this reader stays out of the SMS count but still gets
		// a WeChat notice.
		String other = reader("REo" + RUN, "999", 0, "short");
		page = web.get(PAGE + id + "&cmd=recommend&isSms=1&isWeixin=1&remark=r&ids=" + mobile + "&ids=" + other);
		assertTrue(page, page.contains("短信通知数量（1）") && page.contains("微信通知数量（2）"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_send_sms WHERE rdid IN (?, ?) AND state = 0 AND content LIKE '%Hall%'", mobile, other));
		// The quote after the id keeps an id such as 12 from matching a link to 123.
		assertEquals(2, number("SELECT COUNT(*) FROM action_send_weixin WHERE rdid IN (?, ?) AND content_json LIKE '%cmd=viewAction&id=" + id + "\"%'", mobile, other));
	}

	@Test
	public void refusesWithoutLoginOrSystemPermission() throws Exception {
		assertTrue(new WebClient().get(PAGE + "1").contains("您还未登录系统，或系统超时退出！"));
		assertTrue(AdminSession.staff("REs" + RUN, "999", 111).get(PAGE + "1").contains("权限验证失败：你没有系统管理员权限！"));
	}

	@Test
	public void aPushWithNoReaderTickedQueuesNothingAndAMultiLineRemarkStaysValidJson() throws Exception {
		WebClient web = AdminSession.login();
		int id = update("INSERT INTO integral_act_special (libcode, name, action_site, act_start_time, act_end_time, state)"
				+ " VALUES ('999', ?, 'Hall', ?, ?, 1)", "REj" + RUN, day(1), day(2));
		// With no ids ticked, the push reports zero texts.
		assertTrue(web.get(PAGE + id + "&cmd=recommend&isSms=1&isWeixin=1&remark=r").contains("短信通知数量（0）"));
		String rdid = reader("REj" + RUN, "999", 0, "x");
		// %0A puts a newline in the remark, and the stored JSON must escape it.
		web.get(PAGE + id + "&cmd=recommend&isWeixin=1&remark=line1%0Aline2&ids=" + rdid);
		String json = one("SELECT content_json FROM action_send_weixin WHERE rdid = ?", rdid);
		// Parsing would throw if the newline had broken the JSON. The remark sits at
		// datalist[0].keyValArr.remark and must come back with its newline.
		assertEquals("line1\nline2", net.sf.json.JSONObject.fromObject(json).getJSONArray("datalist").getJSONObject(0).getJSONObject("keyValArr").getString("remark"));
	}
}
