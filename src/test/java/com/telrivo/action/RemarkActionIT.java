/*
 * Exercises the admin pages of admin5588/remark.do: reading medals, system messages, check-in
 * messages, activity comments, book review pictures and uploaded attachments. Each test calls the
 * page with a command, then checks the count reported on the page and the affected rows directly.
 * Points are checked through score and integral_log, since deleting a check-in message and
 * approving a comment change a reader's score. The last tests check that staff without the needed
 * right get each page's refusal text.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.score;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

/** Reading medals, messages, check-in messages, comments and book reviews, on admin5588/remark.do. */
public class RemarkActionIT {
	private static final String PAGE = "admin5588/remark.do?actionCmd=";
	/**
	 * Stays the same for every test of this class, so queries also narrow by id, library or a
	 * suffix added to it.
	 */
	private final String name = "RM" + RUN;

	@Test
	public void addsUpdatesAndDeletesAReadingMedal() throws Exception {
		WebClient web = AdminSession.login();
		// Dates are URL-encoded with %20 for the space, and dateSignScore is left last so the
		// caller can append 2 on add and 3 on update.
		String medal = "&startTime=2030-01-01%2000:00:00&endTime=2030-12-31%2000:00:00&voteStartTime=2030-01-01%2000:00:00&voteEndTime=2030-12-31%2000:00:00&state=1&dateSignScore=";
		assertTrue(web.get(PAGE + "addReadMedal&name=" + name + medal + "2").contains("添加记录成功！"));
		// The medal's id comes from a lookup on name, library 999 and score 2.
		int id = number("SELECT id FROM action_read_medal WHERE name = ? AND libcode = '999' AND date_sign_score = 2", name);
		assertTrue(web.get(PAGE + "updateReadMedal&id=" + id + "&name=" + name + "x" + medal + "3").contains("修改记录成功！"));
		// Two nested CONCAT calls build the renamed medal's name, a space and its new score 3.
		assertEquals(name + "x 3", one("SELECT CONCAT(CONCAT(name, ' '), date_sign_score) FROM action_read_medal WHERE id = ?", id));
		assertTrue(web.get(PAGE + "listReadMedal&cmd=delete&id=" + id).contains("删除记录成功！"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_read_medal WHERE id = ?", id));
	}

	@Test
	public void deletesMessagesAndAuditsAndExportsCheckInMessages() throws Exception {
		WebClient web = AdminSession.login();
		// A plain message for R0001; its id is reused at the end to check it stayed deleted.
		int message = update("INSERT INTO action_message (rdid, libcode, content, view_state) VALUES ('R0001', '999', ?, 0)", name);
		assertTrue(web.get(PAGE + "listMessage&cmd=delete&ids=" + message).contains("删除成功记录 (1)！"));
		// State 0 is the unaudited state that the audit command turns into 1.
		int sign = update("INSERT INTO action_sign_message (rdid, libcode, content, create_time, state) VALUES ('R0001', '999', ?, SYSDATE, 0)", name);
		assertTrue("the Excel export lists it", web.get(PAGE + "expSignMessage").contains(name));
		assertTrue(web.get(PAGE + "listSignMessage&cmd=auditing&ids=" + sign).contains("审核成功记录 (1)！"));
		assertEquals(1, number("SELECT state FROM action_sign_message WHERE id = ?", sign));
		assertTrue(web.get(PAGE + "listSignMessage&cmd=cancel&ids=" + sign).contains("撤消审核成功记录 (1)！"));
		// One string holds the check-in message's state after cancel and the count of the deleted
		// message, so "0 0" checks both.
		assertEquals("0 0", one("SELECT CONCAT(CONCAT(s.state, ' '), (SELECT COUNT(*) FROM action_message WHERE id = ?)) FROM action_sign_message s WHERE id = ?", message, sign));
	}

	@Test
	public void deletingACheckInMessageTakesBackItsPointsDownToZero() throws Exception {
		WebClient web = AdminSession.login();
		String rdid = reader("RMs" + RUN, "999", 3, "x");
		// State 1 means the message is already approved.
		int sign = update("INSERT INTO action_sign_message (rdid, libcode, content, create_time, state) VALUES (?, '999', 'hi', ?, 1)", rdid, day(0));
		// A log entry of 5 points for that message, more than the 3 the reader holds.
		update("INSERT INTO integral_log (libcode, rdid, log_type, scores, content, create_time) VALUES ('999', ?, '225', 5, '留言增加积分', ?)", rdid, day(0));
		assertTrue(web.get(PAGE + "listSignMessage&cmd=delete&ids=" + sign).contains("删除成功记录 (1)！"));
		// Taking back 5 from 3 stops at 0 rather than going to -2.
		assertEquals(0, score(rdid));
		// Both the log row and the check-in message must be gone, so their counts add up to 0.
		assertEquals(0, number("SELECT COUNT(*) FROM integral_log WHERE rdid = ?", rdid) + number("SELECT COUNT(*) FROM action_sign_message WHERE id = ?", sign));
		// The deletion sends the reader one notice.
		assertEquals(1, number("SELECT COUNT(*) FROM action_message WHERE rdid = ?", rdid));
	}

	@Test
	public void approvingACommentAwardsTheActivitysScoreOnce() throws Exception {
		WebClient web = AdminSession.login();
		String rdid = reader("RMc" + RUN, "999", 1, "x");
		// remark_score 4 is what approving a comment on this activity is worth.
		int special = update("INSERT INTO integral_act_special (libcode, name, state, remark_score) VALUES ('999', ?, 1, 4)", name);
		// The comment hangs on the reader's sign-up, whose id signUp returns.
		int remark = update("INSERT INTO action_remark (rdid, action_id, remark, state) VALUES (?, ?, 'nice', 0)", rdid, signUp(special, 0, rdid, 1));
		String approve = PAGE + "list&cmd=auditingBatch&ids=" + remark;
		assertTrue(web.get(approve).contains("审核成功记录 (1)！"));
		// Approving again finds nothing left unaudited, so the count is 0 and no second award is
		// made.
		assertTrue(web.get(approve).contains("审核成功记录 (0)！"));
		// 1 starting point plus the 4 awarded once gives 5.
		assertEquals(5, score(rdid));
		assertEquals(1, number("SELECT COUNT(*) FROM integral_log WHERE rdid = ? AND scores = 4 AND action_id = ?", rdid, special));
		assertTrue(web.get(PAGE + "list&cmd=delete&id=" + remark).contains("记录删除成功！"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_remark WHERE id = ?", remark));
	}

	@Test
	public void savesABookReviewPictureAndSaysWhenTheReaderDidNotSignIn() throws Exception {
		WebClient web = AdminSession.login();
		int special = update("INSERT INTO integral_act_special (libcode, name, state, act_type) VALUES ('999', ?, 1, 1)", name + "b");
		String review = PAGE + "listBookReview&specialId=" + special;
		// currentRdid names the reader whose picture is saved.
		assertTrue(web.get(review + "&cmd=save&currentRdid=R0001&uploadPic=p.jpg").contains("上传成功！"));
		assertEquals("R0001 p.jpg", one("SELECT CONCAT(CONCAT(rdid, ' '), book_pic) FROM action_book_review WHERE special_id = ?", special));
		// Opening the list for a reader without a check-in for this activity returns a refusal to
		// upload.
		assertTrue(web.get(review + "&rdid=R0001").contains("读者没有参与活动签到，不允许上传图片！"));
		int id = number("SELECT id FROM action_book_review WHERE special_id = ?", special);
		assertTrue(web.get(review + "&cmd=batchDelete&ids=" + id).contains("成功删除记录（1）"));
	}

	@Test
	public void savesAnUploadedAttachmentAmongTheActivitysAttachmentsWithItsSize() throws Exception {
		WebClient web = AdminSession.staff(name + "up", "999", 310);
		int special = update("INSERT INTO integral_act_special (libcode, name, state, act_type, is_upload_attach) VALUES ('999', ?, 1, 1, 1)", name + "u");
		// A hand-built multipart body with one file part, s.pdf of 300 × 1024 bytes, between the
		// opening and closing boundary lines, each ending in CRLF.
		String boundary = "----rm" + RUN, upload = web.post("AdminFileUpload", "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"s.pdf\"\r\n\r\n"
				+ StringUtils.repeat("x", 300 * 1024) + "\r\n--" + boundary + "--\r\n", "Content-Type", "multipart/form-data; boundary=" + boundary);
		// (?s) lets .* cross line breaks, and the capture stops at the first < or whitespace after
		// the file-name label, leaving only the stored name.
		String file = upload.replaceAll("(?s).*文件名：([^<\\s]+).*", "$1");
		String page = web.get(PAGE + "listUploadAttach&specialId=" + special + "&cmd=save&currentRdid=R0001&rdid=R0001&uploadPic=" + file);
		// The 300 KiB file must be listed next to its name with size 0.3.
		assertTrue(page, page.contains("上传成功！") && page.contains("<td>" + file + "</td><td>0.3</td>"));
		assertEquals("R0001", one("SELECT rdid FROM action_special_attach WHERE special_id = ?", special));
	}

	@Test
	public void refusesWithoutLoginOrPermission() throws Exception {
		assertTrue(new WebClient().get(PAGE + "list").contains("您还未登录系统，或系统超时退出！"));
		WebClient staff = AdminSession.staff("RMst" + RUN, "999", 111);
		assertTrue(staff.get(PAGE + "list").contains("你没有活动评论管理的权限！"));
		assertTrue(staff.get(PAGE + "listMessage").contains("你没有群发系统消息的权限！"));
		assertTrue(staff.get(PAGE + "listReadMedal").contains("你没有系统管理员权限！"));
	}

	@Test
	public void checkInMessagesAreListedForTheAdminsLibraryAndExportedOnlyWithTheRight() throws Exception {
		update("INSERT INTO action_sign_message (rdid, libcode, content, create_time, state) VALUES ('R0001', '999', ?, SYSDATE, 0)", name + "own");
		update("INSERT INTO action_sign_message (rdid, libcode, content, create_time, state) VALUES ('R0001', 'RMg', ?, SYSDATE, 0)", name + "far");
		// rows=500 keeps the library's check-in messages on one page, so the own row cannot fall
		// past the first page.
		String page = AdminSession.login().get(PAGE + "listSignMessage&rows=500");
		// The row of library 999 must show, and the one of library RMg must not.
		assertTrue(page.contains(name + "own") && !page.contains(name + "far"));
		assertTrue(AdminSession.staff("RMsx" + RUN, "999", 111).get(PAGE + "expSignMessage").contains("你没有签到留言管理的权限！"));
	}
}
