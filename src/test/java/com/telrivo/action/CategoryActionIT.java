/*
 * Drives the two category lists of admin5588/category.do: activity categories in
 * integral_act_category and gift categories in action_present_category. The list and gift helpers
 * append a cmd such as add, edit, update or delete. Each test pairs the page's answer with a
 * database check. The tests cover duplicate names, the child and in-use guards on delete, and
 * refusals for a missing login or permission. They also show that a branch operator cannot touch
 * another library's rows.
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

/** The activity and gift categories of admin5588/category.do. */
public class CategoryActionIT {
	private final String name = "CA" + RUN;

	@Test
	public void addsEditsAndDeletesAnActivityCategory() throws Exception {
		WebClient web = AdminSession.login();
		// pId 0 makes a top-level category, confirmed by the lookup on p_id = 0.
		assertTrue(list(web, "add&pId=0&showOrder=3&name=" + name).contains("添加成功！"));
		int id = number("SELECT id FROM integral_act_category WHERE name = ? AND libcode = '999' AND p_id = 0 AND show_order = 3", name);
		assertTrue(list(web, "edit&id=" + id).contains("value=\"" + name + "\""));
		assertTrue(list(web, "update&pId=0&showOrder=4&name=" + name + "x&id=" + id).contains("分类修改成功！"));
		assertEquals(name + "x 4", one("SELECT CONCAT(CONCAT(name, ' '), show_order) FROM integral_act_category WHERE id = ?", id));
		assertTrue(list(web, "delete&id=" + id).contains("删除分类成功！"));
		assertEquals(0, number("SELECT COUNT(*) FROM integral_act_category WHERE id = ?", id));
		// The delete writes a log row of type 112 whose content is the category's final,
		// x-suffixed name.
		assertEquals(1, number("SELECT COUNT(*) FROM action_system_log WHERE log_type = '112' AND content = ?", name + "x"));
	}

	@Test
	public void refusesADuplicateNameAndDeletingACategoryInUse() throws Exception {
		WebClient web = AdminSession.login();
		int parent = update("INSERT INTO integral_act_category (p_id, libcode, name, show_order) VALUES (0, '999', ?, 0)", name + "p");
		// A parent, a child under it and an activity on the child set up both delete guards.
		int child = update("INSERT INTO integral_act_category (p_id, libcode, name, show_order) VALUES (?, '999', ?, 0)", parent, name + "c");
		update("INSERT INTO integral_act_special (category_id, libcode, name) VALUES (?, '999', ?)", child, name);
		// Adding the child's name again under the same parent is refused.
		assertTrue(list(web, "add&pId=" + parent + "&name=" + name + "c").contains("添加失败：分类名称已经存在！"));
		int other = update("INSERT INTO integral_act_category (p_id, libcode, name, show_order) VALUES (?, '999', ?, 0)", parent, name + "o");
		// Renaming a sibling to the child's name is refused the same way.
		assertTrue(list(web, "update&pId=" + parent + "&name=" + name + "c&id=" + other).contains("分类修改失败：分类名称已经存在！"));
		// The parent still has a child, so its delete asks for the child to go first; the child
		// still has an activity, so its delete asks for that activity to go first. All three rows
		// remain.
		assertTrue(list(web, "delete&id=" + parent).contains("请先删除子类！"));
		assertTrue(list(web, "delete&id=" + child).contains("请先删除该分类下面的活动记录！"));
		assertEquals(3, number("SELECT COUNT(*) FROM integral_act_category WHERE id IN (?, ?, ?)", parent, child, other));
	}

	@Test
	public void refusesWithoutLoginOrPermission() throws Exception {
		assertTrue(new WebClient().get("admin5588/category.do?actionCmd=listCategory").contains("您还未登录系统，或系统超时退出！"));
		// An operator holding only 111 can open the list but is refused add and delete, and no row
		// with the s name appears.
		WebClient lister = AdminSession.staff("CAstaff" + RUN, "999", 111);
		assertTrue(list(lister, "add&name=" + name + "s").contains("你没有添加积分栏目分类的权限！"));
		assertTrue(list(lister, "delete&id=1").contains("你没有删除积分栏目分类的权限！"));
		assertEquals(0, number("SELECT COUNT(*) FROM integral_act_category WHERE name = ?", name + "s"));
		// An operator with no permissions is refused even the list.
		assertTrue(AdminSession.staff("CAnone" + RUN, "999").get("admin5588/category.do?actionCmd=listCategory").contains("你没有显示积分栏目分类的权限！"));
	}

	@Test
	public void addsRenamesAndDeletesAGiftCategory() throws Exception {
		WebClient web = AdminSession.login();
		assertTrue(gift(web, "add&showOrder=2&name=" + name).contains("添加成功！"));
		assertTrue(gift(web, "add&name=" + name).contains("添加失败：分类名称已经存在！"));
		int id = number("SELECT id FROM action_present_category WHERE name = ? AND libcode = '999' AND show_order = 2", name);
		assertTrue(gift(web, "update&showOrder=5&name=" + name + "x&id=" + id).contains("分类修改成功！"));
		assertEquals(name + "x 5", one("SELECT CONCAT(CONCAT(name, ' '), show_order) FROM action_present_category WHERE id = ?", id));
		// The gift delete's answer is not checked; only the row's absence is.
		gift(web, "delete&id=" + id);
		assertEquals(0, number("SELECT COUNT(*) FROM action_present_category WHERE id = ?", id));
	}

	private static String list(WebClient web, String cmd) throws Exception {
		return web.get("admin5588/category.do?actionCmd=listCategory&cmd=" + cmd);
	}

	private static String gift(WebClient web, String cmd) throws Exception {
		return web.get("admin5588/category.do?actionCmd=listPresentCategory&cmd=" + cmd);
	}

	@Test
	public void anotherLibrarysCategoriesAreNeitherChangedNorDeleted() throws Exception {
		// The operator's library is its own loginid and it holds 111 to 114, while both rows
		// belong to CAx; updates and deletes of either kind must leave the original names.
		WebClient web = AdminSession.staff("CAb" + RUN, "CAb" + RUN, 111, 112, 113, 114);
		int activity = update("INSERT INTO integral_act_category (p_id, libcode, name, show_order) VALUES (0, 'CAx', ?, 0)", name + "t");
		int gift = update("INSERT INTO action_present_category (libcode, name, show_order) VALUES ('CAx', ?, 0)", name + "g");
		list(web, "update&pId=0&name=" + name + "u&id=" + activity);
		list(web, "delete&id=" + activity);
		gift(web, "update&name=" + name + "u&id=" + gift);
		gift(web, "delete&id=" + gift);
		// The || concatenation of two scalar subqueries returns both names in one string, so a
		// renamed or deleted row changes the result.
		assertEquals(name + "t " + name + "g", one("SELECT (SELECT name FROM integral_act_category WHERE id = ?) || ' ' || (SELECT name FROM action_present_category WHERE id = ?)", activity, gift));
	}
}
