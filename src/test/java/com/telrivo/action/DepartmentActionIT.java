/*
 * Each test drives admin5588/department.do with GET requests, then reads the matching table to
 * confirm what the page reported. Records are added through the page under the admin's library
 * 999, or inserted directly under another libcode. Operators made by AdminSession.staff with
 * chosen permission codes probe the login, permission and library checks. The three simple record
 * kinds share one loop, since their commands differ only by a suffix and their tables only by
 * name.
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

/** The departments, activity types, brands, service areas and venues of admin5588/department.do. */
public class DepartmentActionIT {
	/**
	 * Ends with actionCmd= so each call appends its command and parameters.
	 */
	private static final String PAGE = "admin5588/department.do?actionCmd=";
	/**
	 * Base name for this instance's rows; suffixes keep the rows of one test apart.
	 */
	private final String name = "DA" + RUN;

	@Test
	public void addsEditsAndDeletesADepartment() throws Exception {
		WebClient web = AdminSession.login();
		assertTrue(web.get(PAGE + "add&showOrder=2&name=" + name).contains("添加成功"));
		// The second add with the same name is refused.
		assertTrue(web.get(PAGE + "add&showOrder=2&name=" + name).contains("已经存在"));
		int twin = update("INSERT INTO action_depart (libcode, name, show_order) VALUES ('999', ?, 0)", name + "t");
		// Renaming another row to an existing name is refused too.
		assertTrue(web.get(PAGE + "update&showOrder=0&name=" + name + "&id=" + twin).contains("已经存在"));
		// Finding the row by name, library 999 and show order 2 also proves that the add stored
		// them.
		int id = number("SELECT id FROM action_depart WHERE name = ? AND libcode = '999' AND show_order = 2", name);
		// The edit form must prefill the stored name.
		assertTrue(web.get(PAGE + "edit&id=" + id).contains("value=\"" + name + "\""));
		assertTrue(web.get(PAGE + "update&showOrder=3&name=" + name + "x&id=" + id).contains("保存成功"));
		assertEquals(name + "x 3", one("SELECT CONCAT(CONCAT(name, ' '), show_order) FROM action_depart WHERE id = ?", id));
		assertTrue(web.get(PAGE + "delete&id=" + id).contains("删除成功"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_depart WHERE id = ?", id));
		// Exactly one type 122 log row carries the record's last name, so the delete is logged
		// under the renamed name.
		assertEquals(1, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '122' AND content = ?", name + "x"));
	}

	@Test
	public void managesActivityTypesBrandsAndServiceAreas() throws Exception {
		WebClient web = AdminSession.login();
		// Paired by index with tables: a kind is the suffix of its add, edit, update and delete
		// commands.
		String[] kinds = { "SpecialType", "SpecialBrand", "ServiceArea" };
		String[] tables = { "action_special_type", "action_special_brand", "action_service_area" };
		for (int i = 0; i < kinds.length; i++) {
			// The kind prefixes each assertion message, so a failure shows which kind broke.
			String kind = kinds[i], table = tables[i], what = kind + ": ";
			assertTrue(what, web.get(PAGE + "add" + kind + "&showOrder=1&name=" + name).contains("添加成功"));
			assertTrue(what, web.get(PAGE + "add" + kind + "&showOrder=1&name=" + name).contains("已经存在"));
			int id = number("SELECT id FROM " + table + " WHERE name = ? AND libcode = '999' AND show_order = 1", name);
			assertTrue(what, web.get(PAGE + "edit" + kind + "&id=" + id).contains("value=\"" + name + "\""));
			assertTrue(what, web.get(PAGE + "update" + kind + "&showOrder=4&name=" + name + "x&id=" + id).contains("修改成功"));
			assertEquals(what, name + "x 4", one("SELECT CONCAT(CONCAT(name, ' '), show_order) FROM " + table + " WHERE id = ?", id));
			// A row with the same name in library DAo, for the branch refusals below.
			int other = update("INSERT INTO " + table + " (libcode, name, show_order) VALUES ('DAo', ?, 0)", name);
			assertTrue(what, web.get(PAGE + "update" + kind + "&showOrder=0&name=y&id=" + other).contains("该记录不属于当前分馆的，你无权限修改！"));
			assertTrue(what, web.get(PAGE + "delete" + kind + "&id=" + other).contains("该记录不属于当前分馆的，你无权限删除！"));
			assertTrue(what, web.get(PAGE + "delete" + kind + "&id=" + id).contains("删除成功"));
			// SUM counts the page's own row and COUNT both rows, so "0 1" means the deleted row is
			// gone and the other library's row remains.
			assertEquals(what, "0 1", one("SELECT CONCAT(CONCAT(SUM(CASE WHEN id = ? THEN 1 ELSE 0 END), ' '), COUNT(*)) FROM " + table
					+ " WHERE id IN (?, ?) AND name LIKE 'DA%'", id, id, other));
		}
	}

	@Test
	public void managesVenuesAndRefusesADuplicateName() throws Exception {
		WebClient web = AdminSession.login();
		// Fixes content, manager, order, auditing and state for every venue call, and ends with
		// cmd= for the action.
		String venue = PAGE + "listSiteName&content=c&siteManager=m&showOrder=2&isAuditing=1&state=1&cmd=";
		assertTrue(web.get(venue + "add&name=" + name).contains("记录添加成功！"));
		assertTrue(web.get(venue + "add&name=" + name).contains("场地名称已经存在，添加失败！"));
		int id = number("SELECT id FROM action_site_name WHERE name = ? AND libcode = '999' AND content = 'c' AND site_manager = 'm' AND is_auditing = 1", name);
		int other = update("INSERT INTO action_site_name (libcode, name) VALUES ('999', ?)", name + "o");
		// Renaming onto another venue's name is refused.
		assertTrue(web.get(venue + "update&name=" + name + "o&id=" + id).contains("场地名称已经存在，修改失败！"));
		assertTrue(web.get(venue + "update&name=" + name + "x&id=" + id).contains("记录修改成功！"));
		assertEquals(name + "x", one("SELECT name FROM action_site_name WHERE id = ?", id));
		assertTrue(web.get(venue + "delete&id=" + id).contains("删除记录成功！"));
		// Only the directly inserted venue is left.
		assertEquals(1, number("SELECT COUNT(*) FROM action_site_name WHERE id IN (?, ?)", id, other));
	}

	@Test
	public void refusesWithoutLoginPermissionOrTheRecordsLibrary() throws Exception {
		assertTrue(new WebClient().get(PAGE + "list").contains("您还未登录系统，或系统超时退出！"));
		int id = update("INSERT INTO action_depart (libcode, name, show_order) VALUES ('999', ?, 0)", name + "d");
		// An operator of library DAb with codes 126 to 129. It is refused on library 999's
		// department and lacks the admin right the venue list needs.
		WebClient branch = AdminSession.staff("DAbr" + RUN, "DAb", 126, 127, 128, 129);
		assertTrue(branch.get(PAGE + "update&showOrder=0&name=y&id=" + id).contains("该记录不属于当前分馆的，你无权限修改！"));
		assertTrue(branch.get(PAGE + "delete&id=" + id).contains("该记录不属于当前分馆的，你无权限删除！"));
		assertTrue(branch.get(PAGE + "listSiteName").contains("你没有系统管理员权限！"));
		// Holding only code 126, this operator can neither add nor delete a department.
		WebClient lister = AdminSession.staff("DAli" + RUN, "999", 126);
		assertTrue(lister.get(PAGE + "add&name=" + name + "s").contains("你没有添加部门名称的权限！"));
		assertTrue(lister.get(PAGE + "delete&id=" + id).contains("你没有删除部门名称的权限！"));
		assertEquals(name + "d", one("SELECT name FROM action_depart WHERE id = ?", id));
		assertEquals(0, number("SELECT COUNT(*) FROM action_depart WHERE name = ?", name + "s"));
	}

	@Test
	public void refusesActivityTypeChangesWithoutTheDepartmentRights() throws Exception {
		int id = update("INSERT INTO action_special_type (libcode, name, show_order) VALUES ('999', ?, 0)", name + "k");
		// An operator with no permission codes at all, refused on every activity type change.
		WebClient none = AdminSession.staff("DAno" + RUN, "999");
		assertTrue(none.get(PAGE + "addSpecialType&showOrder=1&name=" + name + "n").contains("你没有添加部门名称的权限！"));
		assertTrue(none.get(PAGE + "updateSpecialType&showOrder=1&name=" + name + "u&id=" + id).contains("你没有修改部门名称的权限！"));
		assertTrue(none.get(PAGE + "deleteSpecialType&id=" + id).contains("你没有删除部门名称的权限！"));
		assertEquals(0, number("SELECT COUNT(*) FROM action_special_type WHERE name = ?", name + "n"));
		assertEquals(name + "k", one("SELECT name FROM action_special_type WHERE id = ?", id));
	}
}
