/*
 * Exercises the score rules of each library and the score rank titles in admin5588/pIntegral.do
 * through admin and branch sessions. Requests are built from PAGE and the RULE query tail, and
 * results are read from p_integral and action_integral_rank through JobDb. The tests cover the
 * full add, update, reorder and delete cycle, show that a branch operator's writes are tied to its
 * own library whatever libcode it sends, and show that deletes and rank titles are refused without
 * the right permissions.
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

/** The libraries' score rules and the score rank titles of admin5588/pIntegral.do. */
public class PIntegralActionIT {
	private static final String PAGE = "admin5588/pIntegral.do?actionCmd=";
	/**
	 * These are fixed values for every other rule field; libcode comes last so each call can
	 * append its library code.
	 */
	private static final String RULE = "&state=1&loanLimitScores=2&loanAddScoresType=0&overdueScores=3&overdueLimitScores=4"
			+ "&lostScores=5&damageScores=6&originalScores=7&unlockOriginalScores=8&freezeDays=9&libcode=";
	/**
	 * Loan score of one library; it is used to compare library 999's row before and after a branch
	 * write.
	 */
	private static final String LOAN = "SELECT loan_scores FROM p_integral WHERE libcode = ?";

	@Test
	public void addsUpdatesReordersAndDeletesALibrarysRules() throws Exception {
		WebClient web = AdminSession.login();
		String lib = "PI" + RUN;
		assertTrue(web.get(PAGE + "add&loanScores=1" + RULE + lib).contains("保存成功！"));
		// The two-argument CONCAT is nested to join the loan, overdue and freeze values into one
		// string, here 1, 3 and 9.
		assertEquals("1 3 9", one("SELECT CONCAT(CONCAT(CONCAT(CONCAT(loan_scores, ' '), overdue_scores), ' '), freeze_days) FROM p_integral WHERE libcode = ?", lib));
		assertTrue(web.get(PAGE + "update&loanScores=11" + RULE + lib).contains("修改成功！"));
		assertEquals(11, number(LOAN, lib));
		// Two rows go in one request, both for the same library; the one with isHomeShow=x is not
		// counted, so the result is one updated row, storing show 1 and order 6.
		assertTrue(web.get(PAGE + "list&cmd=update&ids=" + lib + "&isHomeShow=1&homeShowOrder=6&ids=" + lib + "&isHomeShow=x&homeShowOrder=1").contains("修改成功记录数量（1）！"));
		assertEquals("1 6", one("SELECT CONCAT(CONCAT(is_home_show, ' '), home_show_order) FROM p_integral WHERE libcode = ?", lib));
		assertTrue(web.get(PAGE + "list&cmd=delete&libcode=" + lib).contains("删除成功！"));
		assertEquals(0, number("SELECT COUNT(*) FROM p_integral WHERE libcode = ?", lib));
	}

	@Test
	public void aBranchWritesOnlyItsOwnRulesAndNeedsThePermissions() throws Exception {
		String lib = "PIb" + RUN;
		// A branch operator of library lib with permission codes 103, 104 and 105.
		WebClient branch = AdminSession.staff("PIbr" + RUN, lib, 103, 104, 105);
		int central = number(LOAN, "999");
		// The branch sends libcode 999 with five more than 999's loan score, yet the row is stored
		// under the branch's own library and 999's value stays unchanged.
		assertTrue(branch.get(PAGE + "add&loanScores=" + (central + 5) + RULE + "999").contains("保存成功！"));
		assertEquals(central + 5, number(LOAN, lib));
		assertEquals(central, number(LOAN, "999"));
		// The branch is refused both deletion and the rank titles, and its row survives.
		assertTrue(branch.get(PAGE + "list&cmd=delete&libcode=" + lib).contains("你没有删除分馆积分参数的权限！"));
		assertTrue(branch.get(PAGE + "listIntegralRank").contains("此功能需要999馆帐号系统管理员权限操作！"));
		assertEquals(1, number("SELECT COUNT(*) FROM p_integral WHERE libcode = ?", lib));
		// An operator of library 999 holding only code 103 is refused add, update and the rank
		// titles.
		WebClient lister = AdminSession.staff("PIli" + RUN, "999", 103);
		assertTrue(lister.get(PAGE + "add&loanScores=1" + RULE + lib + "x").contains("你没有添加分馆积分参数的权限！"));
		assertTrue(lister.get(PAGE + "update&loanScores=1" + RULE + lib).contains("你没有修改分馆积分参数的权限！"));
		assertTrue(lister.get(PAGE + "listIntegralRank").contains("你没有系统管理员权限！"));
		// A client that never logged in gets the not-logged-in or timed-out message.
		assertTrue(new WebClient().get(PAGE + "list").contains("您还未登录系统，或系统超时退出！"));
	}

	@Test
	public void managesRankTitlesAndRefusesARepeatedScoreOrTitle() throws Exception {
		WebClient web = AdminSession.login();
		String rank = PAGE + "listIntegralRank&levelNum=2&cmd=", title = "PI" + RUN;
		// The score is offset from 100000 by the clock's remainder modulo 800000, so repeated runs
		// are unlikely to reuse a score already held by a rank.
		int score = 100000 + (int) (System.nanoTime() % 800000);
		assertTrue(web.get(rank + "add&score=" + score + "&title=" + title).contains("积分头衔添加成功！"));
		int id = number("SELECT id FROM action_integral_rank WHERE title = ? AND score = ? AND level_num = 2", title, score);
		// A second rank at level 1 holds score + 1 and title + 'o', so the next two updates
		// collide with it first on score and then on title.
		int other = update("INSERT INTO action_integral_rank (score, title, level_num) VALUES (?, ?, 1)", score + 1, title + "o");
		assertTrue(web.get(rank + "update&score=" + (score + 1) + "&title=" + title + "&id=" + id).contains("积分数量已经存在！不允许重复。"));
		assertTrue(web.get(rank + "update&score=" + score + "&title=" + title + "o&id=" + id).contains("积分名称已经存在！不允许重复。"));
		assertTrue(web.get(rank + "update&score=" + (score + 2) + "&title=" + title + "x&id=" + id).contains("积分头衔修改成功！"));
		assertEquals(title + "x " + (score + 2), one("SELECT CONCAT(CONCAT(title, ' '), score) FROM action_integral_rank WHERE id = ?", id));
		assertTrue(web.get(rank + "delete&id=" + id).contains("积分头衔删除成功！"));
		// After the delete, only the other rank of the two remains.
		assertEquals(1, number("SELECT COUNT(*) FROM action_integral_rank WHERE id IN (?, ?)", id, other));
	}

	@Test
	public void aBranchDeletesOnlyItsOwnRules() throws Exception {
		String lib = "PId" + RUN;
		// A rule of a library whose code is this branch's code with 'o' added; the branch's delete
		// of it must leave the row in place.
		update("INSERT INTO p_integral (libcode, loan_scores) VALUES (?, 1)", lib + "o");
		AdminSession.staff("PIdl" + RUN, lib, 103, 106).get(PAGE + "list&cmd=delete&libcode=" + lib + "o");
		assertEquals(1, number("SELECT COUNT(*) FROM p_integral WHERE libcode = ?", lib + "o"));
	}
}
