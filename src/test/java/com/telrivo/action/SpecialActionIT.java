/*
 * Drives the special-activity admin page through a logged-in WebClient and checks each outcome
 * twice: in the page text the application returns, and in integral_act_special and its related
 * tables read back through JobDb. Every name carries RUN, so the rows of one run never collide
 * with those of another. The activity helper inserts rows straight into the table when a test
 * needs an existing activity rather than one made by the add form. Requests join PAGE, a command
 * and FORM, with the name last.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.net.URL;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/** The activities of admin5588/special.do: publishing, deleting, look-backs, venue clashes, QR codes, the search index. */
public class SpecialActionIT {
	private static final String PAGE = "admin5588/special.do?actionCmd=";
	/**
	 * Times are URL-encoded with %20 for the space. Sign-up closes before the activity starts, and
	 * sign-in opens half an hour before it. The trailing name= is left open, so every caller
	 * appends the name as the final parameter.
	 */
	private static final String FORM = "&libcode=999&categoryId=0&state=1&actType=1&enterForLimitNum=20&actionSite=Hall"
			+ "&actStartTime=2030-01-02%2010:00&actEndTime=2030-01-02%2012:00&signStartTime=2030-01-02%2009:30&signEndTime=2030-01-02%2012:00"
			+ "&enterForStartTime=2029-12-01%2000:00&enterForEndTime=2030-01-01%2000:00&name=";
	/**
	 * The prefix is shared by all tests, and each test adds its own suffix (g, x, s, o and so on)
	 * to keep its rows apart.
	 */
	private final String name = "SP" + RUN;

	@Test
	public void publishesEditsAndDeletesAnActivity() throws Exception {
		WebClient web = AdminSession.login();
		// The gift title is sent with the add command and stored in action_gift under the new
		// activity's id, which is checked below.
		assertTrue(web.get(PAGE + "add&id=0&giftTitle=" + name + "g" + FORM + name).contains("添加成功！"));
		// Matching on the creator, the limit of 20 and the formatted sign-in start ties the found
		// row to the values FORM sent, not only to its name.
		int id = number("SELECT id FROM integral_act_special WHERE name = ? AND libcode = '999' AND create_user = 'admin'"
				+ " AND enter_for_limit_num = 20 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI') = '2030-01-02 09:30'", name);
		assertEquals(name + "g", one("SELECT title FROM action_gift WHERE special_id = ?", id));
		assertTrue(web.get(PAGE + "edit&id=" + id).contains(name));
		// The update reuses FORM with an x on the name. The list search then finds the row by that
		// new name, so the rename was stored.
		assertTrue(web.get(PAGE + "update&id=" + id + FORM + name + "x").contains("保存成功！"));
		assertEquals(name + "x", one("SELECT name FROM integral_act_special WHERE id = ?", id));
		assertTrue(web.get(PAGE + "list&searchKey=" + name + "x").contains(name + "x"));
		// Delete is a cmd of the list command, and the count of zero that follows confirms the row
		// is gone.
		assertTrue(web.get(PAGE + "list&cmd=delete&id=" + id).contains("记录删除成功！"));
		assertEquals(0, number("SELECT COUNT(*) FROM integral_act_special WHERE id = ?", id));
	}

	@Test
	public void refusesChangingAnActivityWithSignUpsOrOfAnotherCreator() throws Exception {
		// Both activities start 30 days ahead and are created by admin. Only the first gets a
		// sign-up, and that sign-up blocks its deletion even for admin.
		int signedUp = activity(name + "s", 30), others = activity(name + "o", 30);
		signUp(signedUp, 0, "R0001", 0);
		assertTrue(AdminSession.login().get(PAGE + "list&cmd=delete&id=" + signedUp).contains("该活动信息已经有报名或签到记录，不允许删除！"));
		// This operator is neither the creator nor a holder of the wider rights, so update,
		// delete, add and buildIndex are each refused with their own message.
		WebClient staff = AdminSession.staff("SPs" + RUN, "999", 115, 117, 118);
		assertTrue(staff.get(PAGE + "update&id=" + others + FORM + name + "u").contains("当前用户不是此活动记录创建人，也没有修改全部活动信息权限，不允许修改！"));
		assertTrue(staff.get(PAGE + "list&cmd=delete&id=" + others).contains("当前用户不是此活动记录创建人，也没有管理员权限，不允许删除！"));
		assertTrue(staff.get(PAGE + "add&id=0" + FORM + name + "n").contains("你没有添加专题活动信息的权限！"));
		assertTrue(staff.get(PAGE + "buildIndex").contains("你没有系统管理员权限！"));
		// A fresh WebClient has no session, so the list page reports that nobody is logged in.
		assertTrue(new WebClient().get(PAGE + "list").contains("您还未登录系统，或系统超时退出！"));
		// Nothing refused may change the table: both rows remain, and neither the n name nor the u
		// name was written.
		assertEquals(2, number("SELECT COUNT(*) FROM integral_act_special WHERE id IN (?, ?)", signedUp, others));
		assertEquals(0, number("SELECT COUNT(*) FROM integral_act_special WHERE name IN (?, ?)", name + "n", name + "u"));
	}

	@Test
	public void writesEditsAndDeletesALookBack() throws Exception {
		WebClient web = AdminSession.login();
		// The activity started two days ago, which gives the look-back a past activity.
		int id = activity(name + "l", -2);
		assertTrue(web.get(PAGE + "addLookBack&state=1&name1=v1&content=c1&specialId=" + id).contains("活动回顾信息添加成功！"));
		// The look-back row is found by the fields that were sent; name1 is stored in vod_name1.
		int lookBack = number("SELECT id FROM action_look_back WHERE special_id = ? AND vod_name1 = 'v1' AND content = 'c1' AND state = 1", id);
		assertTrue(web.get(PAGE + "editLookBack&specialId=" + id).contains("<input name=\"state\" size=\"3\" value=\"1\">"));
		assertTrue(web.get(PAGE + "updateLookBack&state=1&name1=v2&content=c2&specialId=" + id + "&id=" + lookBack).contains("活动回顾信息修改成功！"));
		// CONCAT takes two arguments, so it is nested to join the three parts.
		assertEquals("v2 c2", one("SELECT CONCAT(CONCAT(vod_name1, ' '), content) FROM action_look_back WHERE id = ?", lookBack));
		// This delete is addressed by the activity id, not the look-back id, yet it removes the
		// look-back row that is checked next.
		assertTrue(web.get(PAGE + "listLookBack&cmd=delete&id=" + id).contains("回顾记录删除成功！"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_look_back WHERE id = ?", lookBack));
	}

	@Test
	public void checksVenueClashesAndMakesQRCodesAndTheIndex() throws Exception {
		WebClient web = AdminSession.login();
		// The name is also used as action_site, so no other activity shares the venue. The
		// activity runs from 10:00 to 12:00.
		int id = update("INSERT INTO integral_act_special (libcode, name, state, action_site, act_start_time, act_end_time, is_group_action)"
				+ " VALUES ('999', ?, 1, ?, TO_DATE('2031-03-01 10:00', 'YYYY-MM-DD HH24:MI'), TO_DATE('2031-03-01 12:00', 'YYYY-MM-DD HH24:MI'), 0)", name, name);
		String check = PAGE + "checkActionSite&actionSite=" + name + "&actStartTime=2031-03-01%20";
		// 11:00 to 13:00 overlaps 10:00 to 12:00, so validate is 1 and dataList opens with the
		// clashing activity's id.
		assertTrue(web.get(check + "11:00&actEndTime=2031-03-01%2013:00").contains("{\"validate\":1,\"dataList\":[{\"id\":" + id + ","));
		// 13:00 to 14:00 starts after the activity ends at 12:00, so there is no clash.
		assertTrue(web.get(check + "13:00&actEndTime=2031-03-01%2014:00").contains("{\"validate\":0,"));
		// With specialId set to the activity itself, its own row is left out of the check, and the
		// same overlapping window passes.
		assertTrue(web.get(check + "11:00&actEndTime=2031-03-01%2013:00&specialId=" + id).contains("{\"validate\":0,"));
		assertTrue(web.get(PAGE + "expQRCode&specialId=" + id).contains("<p>活动：" + name + "</p>"));
		// The pattern only asks for a record count that starts with a nonzero digit, because the
		// total depends on every activity present.
		assertTrue(web.get(PAGE + "buildIndex").matches("(?s).*记录 [1-9].*"));
	}

	@Test
	public void exportsTheQRCodeInAWordDocument() throws Exception {
		int id = activity(name + "w", 3);
		// The response is ignored. The document is written under tmp and fetched separately, then
		// read as a zip archive.
		AdminSession.login().get(PAGE + "expWordQRCode&specialId=" + id);
		ZipInputStream docx = new ZipInputStream(new URL(WebClient.BASE + "tmp/action_" + id + ".docx").openStream());
		String text = "", images = "";
		for (ZipEntry entry; (entry = docx.getNextEntry()) != null;) {
			// The \A delimiter makes next() return the rest of the stream, and ZipInputStream ends
			// that stream at the end of the current entry, so only document.xml is read into text.
			text += entry.getName().equals("word/document.xml") ? new Scanner(docx, "UTF-8").useDelimiter("\\A").next() : "";
			// Collects the names of the PNG media entries; a non-empty result shows that an image
			// was embedded.
			images += entry.getName().startsWith("word/media/") && entry.getName().endsWith(".png") ? entry.getName() : "";
		}
		// The first ten characters of day(3)'s string form are its date part, which matches the
		// start that activity() gave the row.
		assertTrue(text.contains(name + "w") && text.contains("签到时间：") && text.contains("活动时间：" + day(3).toString().substring(0, 10)));
		// No #{ may remain in the text, so no marker of that form was left unreplaced.
		assertTrue(!images.isEmpty() && !text.contains("#{"));
	}

	@Test
	public void deletePicXmlClearsOnlyThePictureOfTheActivity() throws Exception {
		WebClient web = AdminSession.login();
		int own = activity(name + "p", 5), other = activity(name + "q", 5);
		// Each picture is the activity's name plus .jpg, so the two file names differ only by the
		// p or q suffix.
		update("UPDATE integral_act_special SET playbill_pic = CONCAT(name, '.jpg') WHERE id IN (?, ?)", own, other);
		// Asking to delete the other activity's file through this activity's id is refused, and
		// this activity's picture is left unchanged.
		assertTrue(web.get(PAGE + "deletePicXml&specialId=" + own + "&imageFilename=" + name + "q.jpg").contains("非法操作！"));
		assertEquals(name + "p.jpg", one("SELECT playbill_pic FROM integral_act_special WHERE id = ?", own));
		web.get(PAGE + "deletePicXml&specialId=" + own + "&imageFilename=" + name + "p.jpg");
		// COALESCE makes a null picture count as cleared.
		assertEquals(1, number("SELECT COUNT(*) FROM integral_act_special WHERE id = ? AND COALESCE(playbill_pic, '') = ''", own));
	}

	/**
	 * Inserts an activity of library 999, created by admin, that starts day days from now and ends
	 * a day later; a negative day puts it in the past. Callers use the value that update returns
	 * as the new row's id.
	 */
	private static int activity(String name, int day) throws Exception {
		return update("INSERT INTO integral_act_special (libcode, name, state, create_user, act_start_time, act_end_time) VALUES ('999', ?, 1, 'admin', ?, ?)",
				name, day(day), day(day + 1));
	}
}
