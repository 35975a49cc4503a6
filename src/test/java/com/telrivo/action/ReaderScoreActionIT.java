/*
 * Drives admin5588/readerScore.do as an operator of a per-test library and checks grading, the
 * score list and the reader ranking. Tests insert an activity or readers directly, call the page,
 * then check the page text and reader_action and action_message rows. The library code changes
 * with every instance, so each test's rows stay separate.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.one;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.signUp;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrivo.WebClient;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** The jobs of admin5588/readerScore.do; its libraries, operators and readers hold "RS" and the run. */
public class ReaderScoreActionIT {
	private static int count;
	/**
	 * Each JUnit instance takes the next count, for example "RS" + RUN + "1" and then "RS" + RUN +
	 * "2".
	 */
	private final String lib = "RS" + RUN + (++count);

	/** An operator of this test's library who grades participants and sees the score lists. */
	private WebClient staff() throws Exception {
		return AdminSession.staff(lib + "op", lib, 121, 122);
	}

	@Test
	public void updateGradeStoresEachParticipantsGradeTellsThemAndTheSheetExportsIt() throws Exception {
		// A bare activity with only a name and create time; grading here needs no sign-up window.
		int specialId = update("INSERT INTO integral_act_special (libcode, category_id, state, name, create_time) VALUES (?, 0, 1, ?, ?)", lib, lib, day(0));
		int first = signUp(specialId, 0, lib + "A", 1), second = signUp(specialId, 0, lib + "B", 1);
		WebClient web = staff();
		// ids, gradeScore and valuation repeat once per participant and are paired by position:
		// the first ids gets 8 and good, the second gets 5 and fair.
		String page = web.get("admin5588/readerScore.do?actionCmd=list&cmd=updateGrade&specialId=" + specialId
				+ "&ids=" + first + "&gradeScore=8&valuation=good&ids=" + second + "&gradeScore=5&valuation=fair");
		assertTrue(page, page.contains("成功修改成绩记录数（2）") && page.contains(lib + "B"));
		assertEquals("8 good", one("SELECT grade_scores || ' ' || valuation FROM reader_action WHERE id = ?", first));
		assertEquals("5 fair", one("SELECT grade_scores || ' ' || valuation FROM reader_action WHERE id = ?", second));
		// Grading sends a notice, and exactly one is expected for reader A.
		assertEquals(1, number("SELECT COUNT(*) FROM action_message WHERE rdid = ?", lib + "A"));
		assertTrue(web.get("admin5588/readerScore.do?actionCmd=gradeExp&specialId=" + specialId).contains("good"));
	}

	@Test
	public void listShowsAnActivityThatStartsInTheRangeAndEndsAfterIt() throws Exception {
		// Runs from day(1) to day(5): it begins inside the range searched below and ends after it.
		update("INSERT INTO integral_act_special (libcode, category_id, state, name, act_start_time, act_end_time) VALUES (?, 0, 1, ?, ?, ?)", lib, lib + "late", day(1), day(5));
		// Holds "startDate&actEndDate=endDate", so one string fills both parameters when appended
		// after actStartDate=.
		String range = new SimpleDateFormat("yyyy-MM-dd").format(day(0)) + "&actEndDate=" + new SimpleDateFormat("yyyy-MM-dd").format(day(2));
		String page = staff().get("admin5588/readerScore.do?actionCmd=list&actStartDate=" + range);
		assertTrue(page, page.contains(lib + "late"));
	}

	@Test
	public void listRdScoreRankRanksTheLibrarysReadersByScore() throws Exception {
		// The third argument is the starting score: 2 for L and 6 for H.
		String low = reader(lib + "L", lib, 2, null), high = reader(lib + "H", lib, 6, null);
		String page = staff().get("admin5588/readerScore.do?actionCmd=listRdScoreRank&type=1&order=DESC&libcode=" + lib);
		// With DESC order the higher score must come first. The >= 0 check is needed because a
		// missing H gives -1, which is smaller than any index of L.
		assertTrue(page, page.indexOf(high) >= 0 && page.indexOf(high) < page.indexOf(low));
	}
}
