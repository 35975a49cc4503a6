/*
 * Drives the mobile gift, check-in and prize-draw commands and checks messages, points and rows. A
 * reader is either logged in through SpWeixinActionIT.login or identified by a JWT in the
 * X-Auth-Token header. gift builds a gift of LIB from fixed defaults and applies overrides one
 * UPDATE at a time, so each refusal test changes exactly one rule. signer gives its reader a
 * library with its own p_integral settings, which fixes the check-in scores. Only tokens signed
 * with the configured secret key are accepted.
 */
package com.telrivo.action;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.day;
import static com.telrivo.job.JobDb.id;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static com.telrivo.job.JobDb.special;
import static com.telrivo.job.JobDb.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import com.telrivo.WebClient;
import com.telrivo.common.NetOfficeConfig;

import cn.hutool.jwt.JWT;

import org.junit.Test;

/** The reader's gifts, daily check-in and prize draws on the mobile site (mb/wxPresent.do). */
public class WxPresentActionIT {
	/**
	 * Every gift belongs to this library, which is unique to the run.
	 */
	private static final String LIB = "W2" + RUN;

	private final WebClient web = new WebClient();

	@Test
	public void registerExchangesAGiftForPointsOncePerReader() throws Exception {
		int gift = gift("W2gift", "exchange_limit_num", 1);
		String rdid = reader("xGift", "rdscore", 100);
		// Before login, the page points to mblogin.jsp.
		assertTrue(web.get("mb/wxPresent.do?cmd=viewPresent&actionCmd=register&id=" + gift).contains("mblogin.jsp"));
		SpWeixinActionIT.login(web, rdid);
		// 30 is the default score: 100 - 30 = 70 points remain, the exchange row holds 30, and the
		// log records -30 under type 201.
		assertTrue(register(gift).contains("礼品兑换登记成功！扣除积分：30"));
		assertEquals(70, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
		assertEquals(30, number("SELECT score FROM action_ex_present WHERE present_id = ? AND rdid = ? AND state = 0", gift, rdid));
		assertEquals(-30, number("SELECT scores FROM integral_log WHERE rdid = ? AND log_type = '201'", rdid));
		// exchange_limit_num 1 refuses a second exchange, and nothing more is charged.
		assertTrue(register(gift).contains("当前礼品限制每读者兑换数量为１份"));
		assertEquals(70, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void registerRefusesWhatTheGiftRulesExclude() throws Exception {
		String rdid = reader("xPoor", "rdscore", 40);
		SpWeixinActionIT.login(web, rdid);
		// Each gift breaks one rule for a reader with 40 points: a price of 50; a base of 20 to
		// keep when 40 - 30 leaves 10; a minimum of 50; no stock; an end date of yesterday; a
		// start date of tomorrow; state 0; and a limit to the library's own readers.
		assertTrue(register(gift("W2dear", "score", 50)).contains("读者当前的积分：40，不够兑换登记！"));
		assertTrue(register(gift("W2base", "keep_base_score", 20)).contains("（平台要求保留原始积分：20）"));
		assertTrue(register(gift("W2min", "cur_min_score", 50)).contains("低于最低积分要求"));
		assertTrue(register(gift("W2none", "inventory_num", 0)).contains("当前礼品剩余数量为０"));
		assertTrue(register(gift("W2late", "exchange_end_date", day(-1))).contains("当前礼品已经过了兑换有效期！"));
		assertTrue(register(gift("W2early", "exchange_start_date", day(1))).contains("当前还未到兑换开始时间！"));
		assertTrue(register(gift("W2off", "state", 0)).contains("当前礼品状态为无效"));
		assertTrue(register(gift("W2own", "is_reader_limit", 1)).contains("您不是本馆读者"));
		// No refusal may leave an exchange row or take points.
		assertEquals(0, number("SELECT COUNT(*) FROM action_ex_present WHERE rdid = ?", rdid));
		assertEquals(40, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void tokenCommandsRefuseMissingAndForgedTokens() throws Exception {
		int gift = gift("W2token");
		String rdid = reader("xToken", "rdscore", 100);
		// Signed with a key other than the configured one, so the signature check fails.
		String forged = JWT.create().setPayload("rdid", rdid).setKey("guess".getBytes("UTF-8")).sign();
		// With no token at all, registerPresent answers state 0 instead of the token message.
		assertEquals("200 {\"state\":0,\"message\":\"\"}", new WebClient().get("mb/wxPresent.do?cmd=registerPresent&id=" + gift));
		for (String cmd : new String[] { "registerPresent&id=" + gift, "getMyExPresentJson", "cancelExPresent&id=1" }) {
			assertTrue(cmd, new WebClient().get("mb/wxPresent.do?cmd=" + cmd, "X-Auth-Token", forged).contains("token失效！请重新登录。"));
		}
		assertEquals(0, number("SELECT COUNT(*) FROM action_ex_present WHERE rdid = ?", rdid));
	}

	/** The token commands take the token that the WeChat platform signs for the reader with the key of wx_api_secret_key (the program issues none). */
	@Test
	public void tokenCommandsRegisterListAndCancelForTheTokensReader() throws Exception {
		int gift = gift("W2signed");
		String rdid = reader("xSigned", "rdscore", 100);
		// A token signed with the key NetOfficeConfig gives is accepted for the reader named in
		// its rdid claim.
		String[] token = { "X-Auth-Token", JWT.create().setPayload("rdid", rdid).setKey(NetOfficeConfig.getWxApiSecretKey().getBytes("UTF-8")).sign() };
		assertTrue(web.get("mb/wxPresent.do?cmd=registerPresent&id=" + gift, token).contains("\"state\":1"));
		int exchange = number("SELECT id FROM action_ex_present WHERE present_id = ? AND rdid = ? AND state = 0", gift, rdid);
		assertTrue(web.get("mb/wxPresent.do?cmd=getMyExPresentJson", token).contains("\"id\":" + exchange + ","));
		assertTrue(web.get("mb/wxPresent.do?cmd=cancelExPresent&id=" + exchange, token).contains("取消成功！"));
		// Cancelling returns the 30 points, so the score is back to 100.
		assertEquals(100, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
	}

	@Test
	public void tokenCommandsChargeAndRefundATemporaryReader() throws Exception {
		int gift = gift("W2tmp");
		String rdid = id("W2tmp");
		// A temporary reader, already approved with action_state 1, whose 100 points live in
		// tmp_reader rather than reader.
		update("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdlib, action_state, rdscore) VALUES (?, ?, 'pw', '999', 1, 100)", rdid, rdid);
		String[] token = { "X-Auth-Token", JWT.create().setPayload("rdid", rdid).setKey(NetOfficeConfig.getWxApiSecretKey().getBytes("UTF-8")).sign() };
		assertTrue(web.get("mb/wxPresent.do?cmd=registerPresent&id=" + gift, token).contains("\"state\":1"));
		// The charge comes off tmp_reader, 100 - 30 = 70, and the cancel refunds it.
		assertEquals(70, number("SELECT rdscore FROM tmp_reader WHERE rdid = ?", rdid));
		int exchange = number("SELECT id FROM action_ex_present WHERE present_id = ? AND rdid = ? AND state = 0", gift, rdid);
		assertTrue(web.get("mb/wxPresent.do?cmd=cancelExPresent&id=" + exchange, token).contains("取消成功！"));
		assertEquals(100, number("SELECT rdscore FROM tmp_reader WHERE rdid = ?", rdid));
	}

	@Test
	public void dateSignAddsTheScoreOnceADay() throws Exception {
		String rdid = signer("xSign", 0);
		// Without a session, check-in is refused.
		assertTrue(web.get("mb/wxPresent.do?cmd=viewDateSign&actionCmd=sign").contains("对不起，您还未登录。"));
		SpWeixinActionIT.login(web, rdid);
		// The first sign earns 5 points. A second sign the same day is refused, which leaves one
		// type 220 log.
		assertTrue(sign().contains("签到成功！获取签到积分：5个"));
		assertTrue(sign().contains("对不起，您已经签到过了。"));
		assertEquals(5, number("SELECT rdscore FROM reader WHERE rdid = ?", rdid));
		assertEquals(1, number("SELECT COUNT(*) FROM integral_log WHERE rdid = ? AND log_type = '220'", rdid));
	}

	@Test
	public void dateSignMultipliesTheScoreBySuccessiveDays() throws Exception {
		// isIncrease 1 switches on the score that grows with successive days.
		String rdid = signer("xSeries", 1);
		for (int days = 1; days <= 2; days++) {
			// Logs one hour after day(-1) and day(-2), in the signer's library, make today the
			// third day in a row: 5 × 3 = 15.
			update("INSERT INTO integral_log (libcode, rdid, log_type, scores, create_time) VALUES (?, ?, '220', 5, ?)", "W3xSeries" + RUN, rdid,
					new Timestamp(day(-days).getTime() + 3600000L));
		}
		SpWeixinActionIT.login(web, rdid);
		assertTrue(sign().contains("签到成功！获取签到积分：15个"));
	}

	@Test
	public void viewsOfASharedCheckInScoreUpToTheDailyMaximum() throws Exception {
		String sharer = signer("xShare", 0);
		for (int i = 0; i < 3; i++) {
			// Each fresh client views the sharer's page. The first two views reach the cap of 5 as
			// 3 + 2, and the third earns nothing and logs nothing.
			new WebClient().get("mb/wxPresent.do?cmd=viewDateSign&sessionRdid=" + sharer);
		}
		assertEquals("3 and then 2 of the maximum 5", 5, number("SELECT rdscore FROM reader WHERE rdid = ?", sharer));
		assertEquals(2, number("SELECT COUNT(*) FROM integral_log WHERE rdid = ? AND log_type = '223'", sharer));
	}

	@Test
	public void drawGivesOnePrizeAndKeepsToTheDrawTime() throws Exception {
		String name = "W2draw" + RUN;
		// act_type 0 with a draw window from yesterday to tomorrow. The prize rank below has one
		// prize.
		int id = special(name, "act_type", 0, "is_draw_gift", 1, "draw_gif_start_time", day(-1), "draw_gif_end_time", day(1));
		int rank = update("INSERT INTO action_prize_rank (libcode, special_id, title, prize_num, prize_desc) VALUES ('999', ?, 'First', 1, 'Book')", id);
		String rdid = reader("xDraw");
		SpWeixinActionIT.login(web, rdid);
		assertTrue(web.get("mb/wxPresent.do?cmd=listPrizeAction").contains(name));
		assertTrue(draw(id).contains("恭喜您，抽奖成功！奖项：First，奖品：Book。"));
		// The reader's prize row points to the only rank.
		assertEquals(rank, number("SELECT prize_rank_id FROM action_prize_reader WHERE special_id = ? AND rdid = ? AND draw_state = 1", id, rdid));
		assertEquals("the draw signs the reader in", 1, number("SELECT attendance_state FROM reader_action WHERE special_id = ? AND rdid = ?", id, rdid));
		assertTrue(draw(id).contains("对不起，您已经抽过奖了，不允许再抽！"));
		// A window that opens tomorrow is refused.
		assertTrue(draw(special("W2soon" + RUN, "act_type", 0, "is_draw_gift", 1, "draw_gif_start_time", day(1), "draw_gif_end_time", day(2)))
				.contains("对不起，现在还未到抽奖开始时间！"));
		// This activity has no act_type override and the reader has no sign-in for it, so the draw
		// is refused.
		assertTrue(draw(special("W2signed" + RUN, "is_draw_gift", 1, "draw_gif_start_time", day(-1), "draw_gif_end_time", day(1)))
				.contains("没有此活动相关的签到记录，不允许抽奖！"));
		// Only the first draw created a prize row.
		assertEquals(1, number("SELECT COUNT(*) FROM action_prize_reader WHERE rdid = ?", rdid));
	}

	@Test
	public void listPresentShowsTheLibrarysGifts() throws Exception {
		// Once the gift is moved to library 999, the anonymous list shows it. listMyPresent
		// without a login points to mblogin.jsp.
		update("UPDATE action_present SET libcode = '999' WHERE id = ?", gift("W2shown"));
		assertTrue(web.get("mb/wxPresent.do?cmd=listPresent").contains("W2shown" + RUN));
		assertTrue(web.get("mb/wxPresent.do?cmd=listMyPresent").contains("mblogin.jsp"));
	}

	private String register(int gift) throws Exception {
		return web.get("mb/wxPresent.do?cmd=viewPresent&actionCmd=register&id=" + gift);
	}

	private String sign() throws Exception {
		return web.get("mb/wxPresent.do?cmd=viewDateSign&actionCmd=sign");
	}

	private String draw(int specialId) throws Exception {
		return web.get("mb/wxPresent.do?cmd=viewReadPrize&actionCmd=draw&specialId=" + specialId);
	}

	/** A reader of a library of its own whose daily check-in gives 5 (and its shared page 3 a view, at most 5 a day). */
	private static String signer(String name, int isIncrease) throws Exception {
		// The settings are keyed by a library made from the name, and the reader is placed in that
		// library: 5 points per sign, and 3 per shared view up to 5 a day.
		update("INSERT INTO p_integral (libcode, state, date_sign_score, is_date_sign_increase, share_view_score, share_view_max_score) VALUES (?, 1, 5, ?, 3, 5)",
				"W3" + name + RUN, isIncrease);
		return reader(name, "rdlib", "W3" + name + RUN);
	}

	/** A gift of library LIB for 30 points, open for exchange, 5 in stock; columnsAndValues override the defaults. */
	private static int gift(String title, Object... columnsAndValues) throws Exception {
		// Defaults are 30 points, state 1, 5 in stock, and no per-reader limit, minimum or kept
		// base. Exchange is open from yesterday to two days ahead, and collection runs to three
		// days ahead.
		int id = update("INSERT INTO action_present (libcode, category_id, title, score, state, inventory_num, exchange_limit_num, is_reader_limit, cur_min_score,"
				+ " keep_base_score, is_discount, exchange_start_date, exchange_end_date, receive_end_date, create_time) VALUES (?, 0, ?, 30, 1, 5, 0, 0, 0, 0, 0, ?, ?, ?, ?)",
				LIB, title + RUN, day(-1), day(2), day(3), day(0));
		// Arguments come in column-value pairs: the column name goes into the SQL text, and the
		// value is bound.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			update("UPDATE action_present SET " + columnsAndValues[i] + " = ? WHERE id = ?", columnsAndValues[i + 1], id);
		}
		return id;
	}
}
