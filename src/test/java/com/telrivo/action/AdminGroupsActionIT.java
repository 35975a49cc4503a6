/*
 * Drives the admin groups page through logged-in admin browsers and checks each step two ways: by
 * the text the page returns and by reading the group tables directly. Groups are made either
 * through the page or by direct inserts. The group helper puts them in library 999; other inserts
 * use another libcode to test the branch check. Permissions are kept in action_group_permission
 * and members in action_admin_group. Each test logs in afresh through AdminSession and builds its
 * own groups, named from RUN.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import org.junit.Test;

/** The admin groups, their permissions and their members, of admin5588/adminGroups.do. */
public class AdminGroupsActionIT {
	/**
	 * Ends with actionCmd= so each call appends its command. The page takes two styles:
	 * "list&cmd=..." with groupId, and direct commands such as update or delete that name the
	 * group in a parameter called group.
	 */
	private static final String PAGE = "admin5588/adminGroups.do?actionCmd=";
	private static final String CATEGORIES = "admin5588/category.do?actionCmd=listCategory";
	/**
	 * Tests add a letter to this base so that the several groups made in one test have different
	 * names.
	 */
	private final String name = "AG" + RUN;

	@Test
	public void addsRenamesAndDeletesAGroup() throws Exception {
		WebClient web = AdminSession.login();
		assertTrue(web.get(PAGE + "list&cmd=add&groupDesc=d&groupName=" + name).contains("组名添加成功！"));
		// The same name is refused on a second add even without a description.
		assertTrue(web.get(PAGE + "list&cmd=add&groupName=" + name).contains("已经存在，请输入其它名称！"));
		// Looking the row up by name, library 999 and description d also proves that the add
		// stored all three.
		int id = number("SELECT group_id FROM action_admin_groups WHERE group_name = ? AND libcode = '999' AND descr = 'd'", name);
		assertTrue(web.get(PAGE + "list&cmd=edit&groupId=" + id).contains(name));
		// Both update paths are exercised; the second runs last, so the row ends as name+"y" with
		// description f.
		assertTrue(web.get(PAGE + "list&cmd=update&groupDesc=e&groupName=" + name + "x&groupId=" + id).contains("记录修改成功！"));
		assertTrue(web.get(PAGE + "update&groupDesc=f&groupName=" + name + "y&group=" + id).contains("更新记录成功！"));
		assertEquals(name + "y f", one("SELECT CONCAT(CONCAT(group_name, ' '), descr) FROM action_admin_groups WHERE group_id = ?", id));
		assertTrue(web.get(PAGE + "list&cmd=delete&groupId=" + id).contains("记录删除成功！"));
		// A group holding a permission row, deleted by the direct command; the next checks show
		// both groups gone and the permission row removed with it.
		int other = group(name + "o");
		update("INSERT INTO action_group_permission (group_id, permission) VALUES (?, 111)", other);
		assertTrue(web.get(PAGE + "delete&group=" + other).contains("删除组记录成功！"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_admin_groups WHERE group_id IN (?, ?)", id, other));
		assertEquals(0, number("SELECT COUNT(*) FROM action_group_permission WHERE group_id = ?", other));
	}

	@Test
	public void aMemberGetsTheGroupsPermissions() throws Exception {
		WebClient web = AdminSession.login();
		int id = group(name + "m");
		// Before joining the group the new operator has no permissions of its own, so the category
		// page refuses it.
		update("INSERT INTO action_group_permission (group_id, permission) VALUES (?, 103), (?, 112)", id, id);
		String loginid = "AGm" + RUN;
		assertTrue(AdminSession.staff(loginid, "999").get(CATEGORIES).contains("你没有显示积分栏目分类的权限！"));
		// Members are named by the operator's p_operator recno, not by loginid.
		int member = number("SELECT recno FROM p_operator WHERE loginid = ?", loginid);
		assertTrue(web.get(PAGE + "updateGroupAdmins&groupAction=add&add=" + member + "&groupId=" + id).contains("组成员修改成功！"));
		assertTrue(web.get(PAGE + "view&groupId=" + id).contains("<td>" + loginid + "</td>"));
		// Worked example: the group held 103 and 112, and submitting only 111 leaves "103 111", so
		// 112 is among the codes this command rewrites while 103 is not.
		web.get(PAGE + "updatePermission&permission=111&groupId=" + id);
		assertEquals("the listed codes are replaced, others kept", "103 111",
				one("SELECT GROUP_CONCAT(permission ORDER BY permission SEPARATOR ' ') FROM action_group_permission WHERE group_id = ?", id));
		// A fresh login of the member now reaches the category page through the group's
		// permissions.
		assertTrue(AdminSession.login(loginid, "pw").get(CATEGORIES).contains("活动类别（分馆 999）"));
		web.get(PAGE + "updateGroupAdmins&groupAction=remove&remove=" + member + "&groupId=" + id);
		assertEquals(0, number("SELECT COUNT(*) FROM action_admin_group WHERE group_id = ?", id));
		// After removal, a new login loses that access again.
		assertTrue(AdminSession.login(loginid, "pw").get(CATEGORIES).contains("你没有显示积分栏目分类的权限！"));
	}

	@Test
	public void refusesNonAdminsBuiltInGroupsAndOtherLibrariesGroups() throws Exception {
		assertTrue(new WebClient().get(PAGE + "list").contains("您还未登录系统，或系统超时退出！"));
		assertTrue(AdminSession.staff("AGs" + RUN, "999", 111).get(PAGE + "list").contains("你没有系统管理员权限！"));
		WebClient web = AdminSession.login();
		// The built-in groups are refused on both delete paths.
		assertTrue(web.get(PAGE + "delete&group=2").contains("Cannot delete group with id <= 2"));
		assertTrue(web.get(PAGE + "list&cmd=delete&groupId=2").contains("Cannot delete group with id <= 2"));
		// A group of library AGo, which is not the admin's library 999.
		int other = update("INSERT INTO action_admin_groups (group_name, libcode) VALUES (?, 'AGo')", name + "b");
		assertTrue(web.get(PAGE + "list&cmd=delete&groupId=" + other).contains("记录不属于当前分馆，您无权限删除！"));
		// With no groupAction given, the command answers with this message instead of the branch
		// refusal.
		assertTrue(web.get(PAGE + "updateGroupAdmins&groupId=" + other).contains("No Add or Remove has been specified"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_admin_groups WHERE group_id = ?", other));
	}

	@Test
	public void refusesToChangeAnotherLibrarysGroup() throws Exception {
		WebClient web = AdminSession.login();
		// A group of another library with one permission; each change path below must leave its
		// name, its permission and its empty member list as they were.
		int other = update("INSERT INTO action_admin_groups (group_name, libcode) VALUES (?, 'AGo')", name + "p");
		update("INSERT INTO action_group_permission (group_id, permission) VALUES (?, 111)", other);
		assertTrue(web.get(PAGE + "updatePermission&permission=112&groupId=" + other).contains("记录不属于当前分馆，您无权限修改！"));
		assertTrue(web.get(PAGE + "update&groupName=x&group=" + other).contains("记录不属于当前分馆，您无权限修改！"));
		assertTrue(web.get(PAGE + "list&cmd=update&groupName=x&groupId=" + other).contains("记录不属于当前分馆，您无权限修改！"));
		AdminSession.staff("AGp" + RUN, "999");
		int member = number("SELECT recno FROM p_operator WHERE loginid = ?", "AGp" + RUN);
		assertTrue(web.get(PAGE + "updateGroupAdmins&groupAction=add&add=" + member + "&groupId=" + other).contains("记录不属于当前分馆，您无权限修改！"));
		assertTrue(web.get(PAGE + "delete&group=" + other).contains("记录不属于当前分馆，您无权限删除！"));
		assertEquals(name + "p 111", one("SELECT CONCAT(CONCAT(group_name, ' '), GROUP_CONCAT(permission)) FROM action_admin_groups g"
				+ " JOIN action_group_permission p ON p.group_id = g.group_id WHERE g.group_id = ? GROUP BY group_name", other));
		assertEquals(0, number("SELECT COUNT(*) FROM action_admin_group WHERE group_id = ?", other));
	}

	@Test
	public void theBuiltInGroupsAreSeededSoTheGroupsAnAdminMakesCanBeDeleted() throws Exception {
		WebClient web = AdminSession.login();
		// The seeded built-in groups 1 and 2 are present, so a group the admin adds takes another
		// id and passes the delete check.
		assertEquals("1 2", one("SELECT GROUP_CONCAT(group_id ORDER BY group_id SEPARATOR ' ') FROM action_admin_groups WHERE group_id <= 2"));
		web.get(PAGE + "list&cmd=add&groupName=" + name + "n");
		int id = number("SELECT group_id FROM action_admin_groups WHERE group_name = ?", name + "n");
		assertTrue(web.get(PAGE + "delete&group=" + id).contains("删除组记录成功！"));
	}

	/**
	 * Inserts a group of library 999 and returns the int that update gives back, which the tests
	 * use as its group_id.
	 */
	private static int group(String name) throws Exception {
		return update("INSERT INTO action_admin_groups (group_name, libcode) VALUES (?, '999')", name);
	}
}
