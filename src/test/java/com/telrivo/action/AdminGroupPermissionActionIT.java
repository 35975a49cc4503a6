/*
 * Drives the group-permission page with the seed admin's browser and checks each outcome directly
 * in action_group_permission. One test adds codes 111 and 126 to a new group of library 999 and
 * then removes 111 again. The other shows that three requests all leave the group with no
 * permission rows: an anonymous browser, a staff operator holding only 111, and an admin request
 * without permAction.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** One admin group's permissions, added and removed on admin5588/adminGroupsPermission.do. */
public class AdminGroupPermissionActionIT {
	private static final String PAGE = "admin5588/adminGroupsPermission.do?actionCmd=";
	/**
	 * GROUP_CONCAT, ordered by permission, joins a group's codes with single spaces, so codes 126
	 * and 111 read as "111 126"; with no rows it yields null, which the refusal test expects.
	 */
	private static final String HELD = "SELECT GROUP_CONCAT(permission ORDER BY permission SEPARATOR ' ') FROM action_group_permission WHERE group_id = ?";

	@Test
	public void addsAndRemovesAGroupsPermissions() throws Exception {
		WebClient web = AdminSession.login();
		// update returns the new group's id, used in every URL below.
		int id = update("INSERT INTO action_admin_groups (group_name, libcode) VALUES (?, '999')", "AP" + RUN);
		assertTrue(web.get(PAGE + "update&permAction=add&add=111&add=126&group=" + id).contains("更新记录成功！"));
		assertEquals("111 126", one(HELD, id));
		// The edit page is expected to list code 126 beside DEPARTMENT_LIST.
		assertTrue(web.get(PAGE + "edit&group=" + id).contains("<td>126</td><td>DEPARTMENT_LIST</td>"));
		web.get(PAGE + "update&permAction=remove&remove=111&group=" + id);
		assertEquals("126", one(HELD, id));
	}

	@Test
	public void refusesNonAdminsAndAMissingAction() throws Exception {
		int id = update("INSERT INTO action_admin_groups (group_name, libcode) VALUES (?, '999')", "APr" + RUN);
		String add = PAGE + "update&permAction=add&add=100&group=" + id;
		assertTrue(new WebClient().get(add).contains("权限验证失败：你没有系统管理员权限！"));
		assertTrue(AdminSession.staff("APs" + RUN, "999", 111).get(add).contains("权限验证失败：你没有系统管理员权限！"));
		// Without permAction the page reports that neither add nor remove was given, and writes
		// nothing.
		assertTrue(AdminSession.login().get(PAGE + "update&add=100&group=" + id).contains("No Add or Remove has been specified"));
		assertEquals(null, one(HELD, id));
	}
}
