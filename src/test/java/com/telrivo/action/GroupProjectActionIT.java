/*
 * Drives admin5588/groupProject.do over three record kinds: group projects in
 * action_group_project, reader-submitted activities in action_user_special, and group applications
 * in action_group_apply, each tied to a reader_action. The seed admin of library 999 adds, edits,
 * audits, signs in and deletes, and every page answer is paired with a database read. Rows
 * inserted for other libraries (GPo, GPg) show that updates, audits and deletes stop at the
 * admin's library.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** Group projects, reader-submitted activities and group applications, on admin5588/groupProject.do. */
public class GroupProjectActionIT {
	private static final String PAGE = "admin5588/groupProject.do?actionCmd=";
	/**
	 * Shared project fields, with spaces in the times encoded as %20. name comes last so callers
	 * can append it, and tests change everyoneNum by string replace.
	 */
	private static final String PROJECT = "&enterForStartTime=2030-01-01%2000:00&enterForEndTime=2030-02-01%2000:00&everyoneNum=3&state=1&onTimeScore=5&name=";
	private final String name = "GP" + RUN;

	@Test
	public void addsEditsAndDeletesAProject() throws Exception {
		WebClient web = AdminSession.login();
		assertTrue(web.get(PAGE + "addProject" + PROJECT + name).contains("记录添加成功!"));
		// Adding the same name again is refused.
		assertTrue(web.get(PAGE + "addProject" + PROJECT + name).contains("名称:" + name + "已经存在,不能重复!"));
		int id = number("SELECT id FROM action_group_project WHERE name = ? AND libcode = '999' AND everyone_num = 3 AND on_time_score = 5", name);
		assertTrue(web.get(PAGE + "editProject&id=" + id).contains(name));
		assertTrue(web.get(PAGE + "updateProject&id=" + id + PROJECT.replace("everyoneNum=3", "everyoneNum=4") + name + "x").contains("记录修改成功!"));
		assertEquals(name + "x 4", one("SELECT CONCAT(CONCAT(name, ' '), everyone_num) FROM action_group_project WHERE id = ?", id));
		update("INSERT INTO action_group_project (name, libcode) VALUES (?, 'GPo')", name + "o");
		int other = number("SELECT id FROM action_group_project WHERE name = ?", name + "o");
		// The GPo project can't be deleted from library 999; the count below shows only ours went.
		assertTrue(web.get(PAGE + "listProject&cmd=delete&id=" + other).contains("此记录不属于当前馆,不允许删除!"));
		assertTrue(web.get(PAGE + "listProject&cmd=delete&id=" + id).contains("记录删除成功！"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_group_project WHERE id IN (?, ?)", id, other));
		assertTrue(new WebClient().get(PAGE + "listProject").contains("您还未登录系统，或系统超时退出！"));
	}

	@Test
	public void auditsAndDeletesReaderSubmittedActivities() throws Exception {
		WebClient web = AdminSession.login();
		int id = update("INSERT INTO action_user_special (libcode, name, state, create_user) VALUES ('999', ?, 0, 'R0001')", name);
		// A same-named submission of library GPo; the bulk delete of both ids reports one
		// deletion, and the GPo row is the one left with the name.
		int other = update("INSERT INTO action_user_special (libcode, name, state) VALUES ('GPo', ?, 0)", name);
		assertTrue(web.get(PAGE + "viewUserSpecial&cmd=auditing&state=1&auditingContent=ok&id=" + id).contains("审核成功！"));
		assertEquals("1 ok", one("SELECT CONCAT(CONCAT(state, ' '), auditing_content) FROM action_user_special WHERE id = ?", id));
		assertTrue(web.get(PAGE + "listUserSpecial&cmd=delete&ids=" + id + "&ids=" + other).contains("记录删除成功数量（1）！"));
		assertEquals(other, number("SELECT id FROM action_user_special WHERE name = ?", name));
	}

	@Test
	public void auditsSignsInAndDeletesAGroupApplication() throws Exception {
		WebClient web = AdminSession.login();
		int special = update("INSERT INTO integral_act_special (libcode, name, state) VALUES ('999', ?, 1)", name);
		int action = signUp(special, 0, "R0001", 0);
		// An application for 8 people plus 2 parents, linked to R0001's sign-up.
		int apply = update("INSERT INTO action_group_apply (libcode, rdid, special_id, group_num, parent_num, reader_action_id, state)"
				+ " VALUES ('999', 'R0001', ?, 8, 2, ?, 0)", special, action);
		assertTrue(web.get(PAGE + "viewGroupSpecial&cmd=auditing&state=1&isShow=1&title=t&auditingContent=ok&id=" + apply).contains("审核成功！"));
		assertEquals("1 admin t", one("SELECT CONCAT(CONCAT(CONCAT(CONCAT(state, ' '), auditing_user), ' '), title) FROM action_group_apply WHERE id = ?", apply));
		// Auditing with state 1 stores the admin as auditing_user along with the title, and sets
		// the linked sign-up's state to 1.
		assertEquals(1, number("SELECT state FROM reader_action WHERE id = ?", action));
		assertTrue(web.get(PAGE + "groupSpecialSign&cmd=sign&groupSignNum=7&readerActionId=" + action).contains("团体签到成功！"));
		// Group sign-in of 7 sets attendance_state to 1, group_num to 10 (8 + 2 from the
		// application) and group_sign_num to 7.
		assertEquals("1 10 7", one("SELECT CONCAT(CONCAT(CONCAT(CONCAT(attendance_state, ' '), group_num), ' '), group_sign_num) FROM reader_action WHERE id = ?", action));
		assertTrue(web.get(PAGE + "listGroupSpecial&cmd=delete&ids=" + apply).contains("记录删除成功数量（1）！"));
		// Deleting the application also removes its reader_action, so the two counts add up to 0.
		assertEquals(0, number("SELECT COUNT(*) FROM action_group_apply WHERE id = ?", apply) + number("SELECT COUNT(*) FROM reader_action WHERE id = ?", action));
	}

	@Test
	public void refusesUpdatingOrAuditingTheRecordsOfAnotherLibrary() throws Exception {
		WebClient web = AdminSession.login();
		update("INSERT INTO action_group_project (name, libcode, everyone_num) VALUES (?, 'GPg', 3)", name + "g");
		int project = number("SELECT id FROM action_group_project WHERE name = ?", name + "g");
		// A GPg project is refused on update and keeps everyone_num 3.
		assertTrue(web.get(PAGE + "updateProject&id=" + project + PROJECT.replace("everyoneNum=3", "everyoneNum=4") + name + "g").contains("此记录不属于当前馆,不允许修改!"));
		assertEquals(3, number("SELECT everyone_num FROM action_group_project WHERE id = ?", project));
		// A GPg application at state 0 is refused on audit and stays at state 0.
		int apply = update("INSERT INTO action_group_apply (libcode, rdid, special_id, state) VALUES ('GPg', 'R0001', 0, 0)");
		assertTrue(web.get(PAGE + "viewGroupSpecial&cmd=auditing&state=1&id=" + apply).contains("此记录不属于当前馆，不允许审核!"));
		assertEquals(0, number("SELECT state FROM action_group_apply WHERE id = ?", apply));
	}
}
