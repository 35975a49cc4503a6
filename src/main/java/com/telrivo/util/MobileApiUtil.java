/*
 * Builds the JSON strings behind a mobile activity API and runs reader sign-up actions against the
 * database through the DAOs that DAOFactory returns. Listing methods build SQL WHERE fragments
 * from the current China timestamp, library codes, category ids and score bounds. They count the
 * matching rows, clamp the offset, fetch one page and turn each activity bean into a JSON cell.
 * Reader methods first check the reader by password (plain, MD5 or the configured API password) or
 * by mobile number. They then apply each activity's cancel-hour and leave-day rules, either to
 * delete or update sign-up records or to report which action is still open. The class keeps no
 * state, and many methods swallow exceptions and return an empty or partial result instead of
 * throwing.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionProxyHistoryBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.ReaderFreeszeDayBean;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 供手机客户端调用的API封装
 *
 * Static helpers for the mobile API that sync readers to other systems and build activity lists as
 * JSON strings.
 */
public class MobileApiUtil {

	/**
	 * 同步读者
	 * 
	 * @param rdid
	 * @param password
	 */
	public static void syncReader(String rdid, String password) {
		// Every exception from the config reads or the sync calls is caught and printed, so
		// callers get no signal of success or failure; syncReaderMessage is only ever logged.
		try {
			// Only the value 1 turns on the external-library branch; any other value skips
			// straight to the single sign-on step below.
			int isOtherSystem = NetOfficeConfig.getIsOtherSystem(); // 是否有其他系统
			String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary(); // 其他系统类型

			String syncReaderMessage = "";
			if (isOtherSystem == 1) {
				// Library types are matched by exact, case-sensitive string; an unknown type syncs
				// nothing here. A null type throws at this equals call, and the outer catch then
				// also skips the single sign-on step.
				if (otherSystemLibrary.equals("nslib")) { // MD5加密
					syncReaderMessage = ReaderUtil.syncNslibReaderMD5(rdid, password);
					System.out.println("MobileApiUtil message:" + syncReaderMessage);
				} else if (otherSystemLibrary.equals("gwlib")) {
					syncReaderMessage = ReaderUtil.syncGwLibReader(rdid, password);
					System.out.println("MobileApiUtil syncReaderMessage:" + syncReaderMessage);
				} else if (otherSystemLibrary.equals("opac")) { // opac权限系统
					// The opac branch syncs against the first URL unconditionally and against the
					// second only when it is non-empty, so one reader can be pushed to two
					// servers. The message variable keeps just the last result.
					String syncUrl = NetOfficeConfig.getInterlibOpacUrl();
					String syncUrl2 = NetOfficeConfig.getInterlibOpacUrl2();
					syncReaderMessage = ReaderUtil.syncInterlibReader(syncUrl, rdid, password);
					System.out.println("interlib syncReaderMessage:" + syncReaderMessage);

					if (syncUrl2.length() != 0) {
						syncReaderMessage = ReaderUtil.syncInterlibReader(syncUrl2, rdid, password);
						System.out.println("interlib syncReaderMessage2:" + syncReaderMessage);
					}
				} else if (otherSystemLibrary.equals("interlibScore")) { // opac积分系统
					// The interlibScore branch pairs library codes with sync URLs: the first pair
					// is always used, the second only when both its codes and its URL are
					// non-empty.
					String libcodes = NetOfficeConfig.getLibraryCodes(); // 网办系统图书馆code
					String libcodes2 = NetOfficeConfig.getLibraryCodes2(); // 网办系统图书馆code2
					String syncUrl1 = NetOfficeConfig.getOtherSystemSyncUrl(); // 第三方系统接口地址
					String syncUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2(); // 第三方系统接口地址2

					syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, password, libcodes, syncUrl1);

					if (libcodes2.length() != 0 && syncUrl2.length() != 0) {
						syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, password, libcodes2, syncUrl2);
					}
				}
			}

			// Single sign-on sync is independent of isOtherSystem and runs whenever its URL is
			// configured, after any external-library sync has finished.
			String ssoUrl = NetOfficeConfig.getSsoServerUrl();

			// 同步单点
			if (ssoUrl.length() != 0) {
				ReaderUtil.syncSsoReader(rdid, password);
			}
		} catch (Exception e) {
			System.out.println("MobileApiUtil syncReader exception:" + e);
		}
	}

	/**
	 * 获取最新活动列表
	 * 
	 * @param libcode
	 * @param categoryId
	 * @param domainName
	 * @param score
	 * @param rdscore
	 * @param offset
	 * @param rows
	 * @return
	 */
	public static String getListNewAction(String libcode, int categoryId, String domainName, int score, int rdscore, int offset, int rows) {
		// The SQL below compares TO_CHAR(..., 'YYYY-MM-DD HH24:MI:SS') output to this string as
		// text, so the comparisons order correctly only when formatTime yields that same
		// fixed-width layout.
		String currentTimeStr = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());

		String actionListInfo = "";

		// 活动搜索条件SQL语句
		String searchLimitSql = "";
		
		// Matches non-type-0 activities whose enrolment is published and already open and that
		// need sign-in. They count as still open either when sign-in has not begun and enrolment
		// ends before it, or when enrolment runs past sign-in start and has not closed. Example:
		// sign-in at 09:00, enrolment end 10:00, now 09:30 takes the second branch.
		String sqlNoSpecialAndYet = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 0 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+ currentTimeStr
				+ "'" + " AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND enter_for_end_time <= sign_start_time)"
				+ " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "'))";

		// Same rule for activities that need no sign-in, measured against the activity start
		// instead of the sign-in start.
		String sqlNoSpecialNoSign = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+ currentTimeStr
				+ "'" + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND enter_for_end_time <= act_start_time)"
				+ " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "'))";

		// is_publish_enter = 0 variant: there is no enrolment-start check, so the activity is
		// listed before enrolment opens as long as the open-window test holds.
		String sqlNoSpecialAndYet2 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND enter_for_end_time <= sign_start_time)"
				+ " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "'))";

		// No-sign-in counterpart of the previous fragment, again measured against act_start_time.
		String sqlNoSpecialNoSign2 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 1 AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND enter_for_end_time <= act_start_time)"
				+ " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "'))";

		// Type-0 activities with sign-in are judged on sign-in times alone: listed while sign-in
		// is still ahead and ends before the activity, or while a sign-in window that ends after
		// the activity start is still open.
		String sqlNoSign = "act_type = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND sign_end_time <= act_start_time)"
				+ " OR (TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "' AND sign_end_time >= act_start_time))";

		// Type-0 activities without sign-in stay listed until their activity end time.
		String sqlNoSign2 = "act_type = 0 AND is_not_sign = 1 AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "'";

		// The six cases are ORed as one group so that the state and publish_type filters apply to
		// every case; dropping the outer parentheses would attach them to the last case only.
		searchLimitSql = "((" + sqlNoSpecialAndYet + ") OR (" + sqlNoSpecialNoSign + ") OR (" + sqlNoSpecialAndYet2 + ") OR (" + sqlNoSpecialNoSign2 + ") OR (" + sqlNoSign + ") OR (" + sqlNoSign2
				+ "))" + " AND state NOT IN (0, 3) AND publish_type IN (0, 2)";
		
		// The two score bounds work independently. score > 0 keeps activities whose cur_min_score
		// is at least score, and rdscore > 0 keeps those at most rdscore. Together, score 10 and
		// rdscore 50 keep 10..50; zero or negative values add no bound.
		if (score > 0) { // 会员参加分数
			searchLimitSql += " AND cur_min_score >= " + score;
		}
		
		if (rdscore > 0) { // 会员积分
			searchLimitSql += " AND cur_min_score <= " + rdscore;
		}
		
		/*
		 **************************************
		 * 根据图书馆获取活动列表
		 **************************************
		 */
		String libraryCodes = NetOfficeConfig.getLibraryCodes(); // 所有需要显示的图书馆id
		// Config may return null; normalising to a trimmed empty string lets the length checks
		// below mean "no library list configured".
		if (libraryCodes == null) {
			libraryCodes = "";
		}
		libraryCodes = libraryCodes.trim();

		// A caller-given libcode overrides the configured list. Its quotes are doubled so the
		// value stays one SQL literal.
		if (libcode.length() != 0) { // 指定图书馆
			searchLimitSql += " AND libcode = '" + libcode.replace("'", "''") + "'";
		} else {
			if (libraryCodes.length() != 0) {
				// The configured codes are split on ';' and quoted into an IN list. Example:
				// "A01;B02" becomes 'A01','B02'. A comma is added only between elements, never
				// after the last.
				String[] temp = StringUtil.getStringArray(libraryCodes, ";");
				String libcodeStr = "";
				for (int i = 0; i < temp.length; i++) {
					libcodeStr += "'" + temp[i] + "'";

					if (i < temp.length - 1) {
						libcodeStr += ",";
					}
				}

				// Guards against a split that yields no elements, which would otherwise produce
				// the invalid SQL "IN ()".
				if (libcodeStr.length() != 0) {
					searchLimitSql += " AND libcode IN (" + libcodeStr + ")";
				}
			}
		}
		// end 根据图书馆获取活动列表

		if (categoryId != 0) {
			String categoryIdsStr = "";
			try {
				// A top-level category (pId 0) expands to its children. Any lookup failure is
				// swallowed, leaving categoryIdsStr empty so the plain equality filter below is
				// used.
				IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
				if (categoryBean.getPId() == 0) {
					Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
					int i = 0;
					Iterator categoryIter = childCategoryBeans.iterator();
					while (categoryIter.hasNext()) {
						IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter.next();
						categoryIdsStr += childBean.getId();
						// Uses a manual index against size() - 1 so that commas go only between
						// ids. Example: children 11 and 12 give "11,12".
						if (i < childCategoryBeans.size() - 1) {
							categoryIdsStr += ",";
						}
						i++;
					}
				}
			} catch (Exception e) {
			}

			if (categoryIdsStr.length() != 0) {
				// The parent id is appended after its children. Example: parent 5 with children 11
				// and 12 gives "category_id IN (11,12,5)", so activities filed directly under the
				// parent still match.
				searchLimitSql += " AND category_id IN (" + categoryIdsStr + "," + categoryId + ")";
			} else {
				searchLimitSql += " AND category_id = " + categoryId;
			}
		} else { // 查询子类
			// With no category requested, results are limited to the ids from
			// getAllChildCategoryIdsStr; an empty string adds no category filter at all.
			String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
			if (childCategoryIdsStr.length() != 0) {
				searchLimitSql += " AND category_id IN (" + childCategoryIdsStr + ")";
			}
		}

		try {
			// The total is counted with the same WHERE fragment before paging. An offset beyond it
			// falls back to the first page: count 25 with offset 40 becomes 0. An offset equal to
			// the count is kept and yields an empty page.
			int count = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(searchLimitSql);
			if (offset > count) {
				offset = 0;
			}

			// 排序规则
			String webPublishSortName = NetOfficeConfig.getWebPublishSortName();
			if (webPublishSortName == null) {
				webPublishSortName = "";
			}
			webPublishSortName = webPublishSortName.trim();

			// Default ordering puts pinned rows first and then create_time, with order passed
			// separately to the DAO. The "actStartTime" setting switches to pinned, then
			// sort_state_flag DESC, then sort_time_flag with ASC.
			String strWhere = "create_time";
			String order = "DESC";
			String conditions = "is_show_top DESC, " + strWhere;

			if (webPublishSortName.equals("actStartTime")) {
				strWhere = "sort_time_flag";
				order = "ASC";
				conditions = "is_show_top DESC, sort_state_flag DESC, " + strWhere;
			}

			Collection actionBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, conditions, order, searchLimitSql);
			JSONObject jsoon = new JSONObject();
			jsoon.put("total", count);
			jsoon.put("offset", offset);
			jsoon.put("rows", rows);

			JSONArray actionListJsonCells = new JSONArray();
			Iterator actionIter = actionBeans.iterator();
			while (actionIter.hasNext()) {
				IntegralActSpecialBean actionBean = (IntegralActSpecialBean) actionIter.next();

				String picPath = actionBean.getPlaybillPic();
				// 压缩图片
				String compressPic = actionBean.getCompressPic();
				if (compressPic == null) {
					compressPic = "";
				}
				compressPic = compressPic.trim();
				if (compressPic.length() != 0) {
					picPath = compressPic;
				}

				String actionSite = actionBean.getActionSite();
				String playBillPicTag = actionBean.getPlaybillPicTag();
				String definedField1 = actionBean.getDefinedField1();
				String definedField2 = actionBean.getDefinedField2();

				if (actionSite == null) {
					actionSite = "";
				}
				if (picPath == null) {
					picPath = "";
				}
				if (playBillPicTag == null) {
					playBillPicTag = "";
				}

				// One picture name yields two forms: a site-rooted path and a path relative to the
				// domain. Example: "a.jpg" gives "/action/presentpic/a.jpg" and
				// "presentpic/a.jpg". Both stay empty when there is no picture.
				String picFullPath = "";
				if (picPath.length() != 0) {
					picFullPath = "/action/presentpic/" + picPath;
					picPath = "presentpic/" + picPath;
				}

				if (definedField1 == null) {
					definedField1 = "";
				}

				if (definedField2 == null) {
					definedField2 = "";
				}

				// 活动信息
				JSONObject jsoncell = new JSONObject();

				jsoncell.put("id", actionBean.getId());
				jsoncell.put("title", actionBean.getName());
				jsoncell.put("libcode", actionBean.getLibcode()); // 图书馆代码
				jsoncell.put("library_name", CommonUtil.getLibcodeName(actionBean.getLibcode())); // 图书馆名称
				jsoncell.put("act_type", actionBean.getActType());
				jsoncell.put("category_id", actionBean.getCategoryId());
				jsoncell.put("category_name", CommonUtil.getCategoryName(actionBean.getCategoryId()));

				// 根据活动时间确定活动状态
				jsoncell.put("state", CommonUtil.getSpecialState(actionBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(actionBean.getId()))); // 状态名称

				jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(actionBean.getEnterForStartTime())); // 开始报名时间
				jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(actionBean.getEnterForEndTime())); // 结束报名时间
				jsoncell.put("sign_start_time", DateUtil.formatWatchTime(actionBean.getSignStartTime())); // 开始签到时间
				jsoncell.put("sign_end_time", DateUtil.formatWatchTime(actionBean.getSignEndTime())); // 结束签到时间
				jsoncell.put("act_start_time", DateUtil.formatWatchTime(actionBean.getActStartTime())); // 开始活动时间
				jsoncell.put("act_end_time", DateUtil.formatWatchTime(actionBean.getActEndTime())); // 结束活动时间
				jsoncell.put("enter_for_limit_num", actionBean.getEnterForLimitNum());

				int enterForNumber = 0;
				jsoncell.put("act_scores", actionBean.getActScores());
				jsoncell.put("cur_min_score", actionBean.getCurMinScore());
				jsoncell.put("grade_scores", actionBean.getGradeScores());
				jsoncell.put("on_time_score", actionBean.getOnTimeScore());
				jsoncell.put("later_score", actionBean.getLaterScore());
				jsoncell.put("leave_score", actionBean.getLeaveScore());
				jsoncell.put("non_arrival_score", actionBean.getNonArrivalScore());
				jsoncell.put("leave_early_score", actionBean.getLeaveEarlyScore());
				jsoncell.put("play_bill_pic", picPath); // 图片路径
				jsoncell.put("picFullPath", picFullPath);
				jsoncell.put("playbill_pic_tag", playBillPicTag);
				jsoncell.put("is_submit_age", actionBean.getIsSubmitAge());
				jsoncell.put("action_site", actionSite);
				jsoncell.put("view_count", actionBean.getViewCount());
				jsoncell.put("focus_count", actionBean.getFocusCount());
				jsoncell.put("commend_count", actionBean.getCommendCount());
				// 年龄限制
				String ageLimit = actionBean.getStartAge() + "至" + actionBean.getEndAge() + "周岁";
				if (actionBean.getStartAge() == 0 && actionBean.getEndAge() == 0) {
					ageLimit = "无限制";
				}
				jsoncell.put("age_limit", ageLimit);
				jsoncell.put("is_showAttach_desc", actionBean.getIsShowAttachDesc()); // 是否显示附件内容部份
				jsoncell.put("carry_num", actionBean.getCarryNum());
				jsoncell.put("is_enter_for_all", actionBean.getIsEnterForAll());
				jsoncell.put("is_not_sign", actionBean.getIsNotSign());

				// The relative path becomes domainName + "/presentpic/a.jpg". An empty path stays
				// empty, so clients never get a bare domain as an image URL.
				if (picPath.length() != 0) {
					picPath = domainName + "/" + picPath;
				}

				jsoncell.put("pic_url", picPath); // 图片全路径
				// Both links reuse domainName as the prefix, so domainName must be given without a
				// trailing slash to avoid "//" in the result.
				jsoncell.put("wx_url", domainName + "/mb/weixin.do?cmd=viewAction&id=" + actionBean.getId());
				jsoncell.put("web_url", domainName + "/web/integral.do?actionCmd=viewSP&id=" + actionBean.getId());
				jsoncell.put("create_time", DateUtil.formatTime(actionBean.getCreateTime()));

				actionListJsonCells.add(jsoncell);
			}

			jsoon.put("data", actionListJsonCells);

			// Any exception from the count, the fetch or a row lookup leaves actionListInfo as "",
			// so callers get an empty string, not partial JSON.
			actionListInfo = jsoon.toString();
		} catch (Exception e) {
		}

		return actionListInfo;
	}

	/**
	 * 获取当天需要签到的活动
	 * 
	 * @param libcode
	 * @return
	 */
	public static String getTodaySignSpecialInfo(String libcode) {
		String specialInfo = "";

		// A single timestamp drives both the SQL text and the in-memory window checks below, so
		// both judge against the same instant.
		Timestamp currentTime = DateUtil.getCurrentCNTimestamp();
		String currnetTimeStr = DateUtil.formatTime(currentTime);
		// The date-only string matches action_date on arrangement rows. signStartEndLimit excludes
		// act_type 2, whose per-date sessions come from the arrangement table instead.
		String currentDateStr = DateUtil.formatDate(currentTime);

		// 活动搜索条件SQL语句
		String signStartEndLimit = "state != 0 AND act_type != 2 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + currnetTimeStr + "'"
				+ " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currnetTimeStr + "'";

		// Arrangement rows are ordered by department, date and start time, so the sessions for
		// today appear grouped and in time order.
		String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";

		// Only arrangements dated today by the TO_CHAR date string are read; sessions of other
		// days never enter the loop.
		String searchLimitSql2 = "TO_CHAR(action_date, 'YYYY-MM-DD') = '" + currentDateStr + "'";

		// The same quote-doubled libcode restricts both the arrangement query and the activity
		// query, so both parts of the result share one library.
		if (libcode.length() != 0) {
			String escapedLibcode = libcode.replace("'", "''");

			signStartEndLimit += " AND libcode = '" + escapedLibcode + "'";

			searchLimitSql2 += " AND libcode = '" + escapedLibcode + "'";
		}

		/*
		 **************************************
		 * 活动排序规则
		 **************************************
		 */
		String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
		// The ordering setting here is read from the "homeSortName" config entry rather than
		// NetOfficeConfig. It is applied only to the second, non-arrangement query.
		if (webPublishSortName == null) {
			webPublishSortName = "";
		}
		webPublishSortName = webPublishSortName.trim();

		String strWhere = "create_time";
		String order = "DESC";
		String conditions = "is_show_top DESC, " + strWhere;

		if (webPublishSortName.equals("actStartTime")) {
			strWhere = "sort_time_flag";
			order = "ASC";
			conditions = "is_show_top DESC, sort_state_flag DESC, " + strWhere;
		}
		// end 活动排序规则

		JSONArray specialJsonCells = new JSONArray();
		try {
			// 当天的日期安排
			Collection dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, searchLimitSql2);

			// Arrangement rows come first in the output array, followed by the rows from the
			// general activity query.
			Iterator dateArrangeIter = dateArrangeBeans.iterator();
			while (dateArrangeIter.hasNext()) {
				DateArrangeBean dateArrangeBean = (DateArrangeBean) dateArrangeIter.next();
				String signStartTime = dateArrangeBean.getSignStartTime();
				String signEndTime = dateArrangeBean.getSignEndTime();
				String startTime = dateArrangeBean.getStartTime();
				String endTime = dateArrangeBean.getEndTime();

				if (signStartTime == null) {
					signStartTime = "";
				}
				if (signEndTime == null) {
					signEndTime = "";
				}
				if (startTime == null) {
					startTime = "";
				}
				if (endTime == null) {
					endTime = "";
				}

				// Arrangement times are "HH:MM" strings, turned into timestamps as today's date +
				// " 09:30" + ":00". A row is skipped once its end has passed or its sign-in has
				// not begun. A row with a blank end time skips the check and is always kept.
				if (endTime.length() != 0) {
					Timestamp signStartTimeTm = DateUtil.changeTimestamp(currentDateStr + " " + signStartTime + ":00");
					Timestamp endTimeTm = DateUtil.changeTimestamp(currentDateStr + " " + endTime + ":00");
					if ((endTimeTm.before(currentTime)) || (signStartTimeTm.after(currentTime))) {
						continue;
					}
				}

				// A failed activity lookup is swallowed and the arrangement row is dropped, not
				// the whole result.
				IntegralActSpecialBean actionBean = null;
				try {
					actionBean = DAOFactory.getIntegralActSpecialDAO().getBean(dateArrangeBean.getSpecialId());
				} catch (Exception e) {
				}
				if (actionBean == null) {
					continue;
				}

				// 活动信息
				JSONObject jsoncell = new JSONObject();

				jsoncell.put("special_id", actionBean.getId());
				jsoncell.put("date_id", dateArrangeBean.getId());
				jsoncell.put("title", actionBean.getName());
				jsoncell.put("libcode", actionBean.getLibcode()); // 图书馆代码
				jsoncell.put("library_name", CommonUtil.getLibcodeName(actionBean.getLibcode())); // 图书馆名称

				// 根据活动时间确定活动状态
				jsoncell.put("state", CommonUtil.getSpecialState(actionBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(actionBean.getId()))); // 状态名称
				// sign_time and act_time come straight from the arrangement strings, e.g. "09:00 ~
				// 09:30"; blank strings leave only " ~ ".
				jsoncell.put("sign_time", signStartTime + " ~ " + signEndTime);
				jsoncell.put("act_time", startTime + " ~ " + endTime);

				specialJsonCells.add(jsoncell);
			}

			// 其他正在签到的活动，ACT_TYPE != 2
			Collection actionBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, conditions, order, signStartEndLimit);

			// The second query is capped at 1000 rows from offset 0. Its rows carry date_id 0,
			// which tells clients they are not tied to a dated arrangement.
			Iterator actionIter = actionBeans.iterator();
			while (actionIter.hasNext()) {
				IntegralActSpecialBean actionBean = (IntegralActSpecialBean) actionIter.next();

				String signStartTime = DateUtil.formatWatchTime(actionBean.getSignStartTime());
				String signEndTime = DateUtil.formatWatchTime(actionBean.getSignEndTime());
				String startTime = DateUtil.formatWatchTime(actionBean.getActStartTime());
				String endTime = DateUtil.formatWatchTime(actionBean.getActEndTime());

				// substring(11) drops the first eleven characters, the date and the space in a
				// "YYYY-MM-DD HH:MM..." value, leaving only the time part. A shorter string
				// throws, the outer catch ends the loop, and rows already added are kept.
				signStartTime = signStartTime.substring(11);
				signEndTime = signEndTime.substring(11);
				startTime = startTime.substring(11);
				endTime = endTime.substring(11);

				// 活动信息
				JSONObject jsoncell = new JSONObject();

				jsoncell.put("special_id", actionBean.getId());
				jsoncell.put("date_id", 0);
				jsoncell.put("title", actionBean.getName());
				jsoncell.put("libcode", actionBean.getLibcode()); // 图书馆代码
				jsoncell.put("library_name", CommonUtil.getLibcodeName(actionBean.getLibcode())); // 图书馆名称

				// 根据活动时间确定活动状态
				jsoncell.put("state", CommonUtil.getSpecialState(actionBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(actionBean.getId()))); // 状态名称
				jsoncell.put("sign_time", signStartTime + " ~ " + signEndTime);
				jsoncell.put("act_time", startTime + " ~ " + endTime);

				specialJsonCells.add(jsoncell);
			}
		} catch (Exception e) {
		}

		// The array is serialised even after an exception, so the result is at least an empty JSON
		// array, never an empty string.
		specialInfo = specialJsonCells.toString();

		return specialInfo;
	}

	/**
	 * 获取今日报名的活动列表
	 * 
	 * @param libcode 分馆代码，为空时不限分馆
	 * @return 活动列表
	 */
	public static Collection getTodaySignSpecialBeans(String libcode) {
		
		String specialInfo = "";
		
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		String nowTime = DateUtil.formatTime(now);
		// The sign-in bound is now plus three minutes, so activities whose sign-in opens shortly
		// are already included. Example: now 09:59 gives 10:02, so a sign-in starting at 10:02
		// qualifies.
		String curSignTime = DateUtil.getAddMinuteString(nowTime, 3);	//当前时间加3分钟
		String today = DateUtil.formatDate(now);
		
		//非类型2的活动(报名开始时间小于等于当前时间加上3分钟，活动结束时间大于当前时间)
		String searchLimit = "state != 0 AND act_type != 2 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + curSignTime + "'" +
		" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
		
		//场次按时间排序
		String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
		
		//当天的场次
		String searchLimit2 = "TO_CHAR(action_date, 'YYYY-MM-DD') = '" + today + "'";
		
		//分馆
		if (libcode.length() != 0) {
			// The quote-doubled code is reused for both queries, keeping the arrangement pass and
			// the activity pass on the same library.
			String safeLibcode = libcode.replace("'", "''");	//转义单引号，防止sql注入
			searchLimit = searchLimit + " AND libcode = '" + safeLibcode + "'";
			searchLimit2 = searchLimit2 + " AND libcode = '" + safeLibcode + "'";
		}
		
		// This collection is the method's result. It holds arrangement-derived beans first, then
		// beans from the general query. A non-type-2 activity with an arrangement today can appear
		// in both passes.
		Collection signSpecialBeans = new ArrayList();
		
		//获取微网站首页发布排序的类型
		String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
		if (webPublishSortName == null) {
			webPublishSortName = "";
		}
		webPublishSortName = webPublishSortName.trim();
		
		String sort = "create_time";
		String order = "DESC";
		
		// The pinned-first column is prefixed here as well, so both ordering modes keep pinned
		// activities at the top.
		sort = "is_show_top DESC, " + sort;
		
		//按活动时间排序发布
		if (webPublishSortName.equals("actStartTime")) {
			
			sort = "sort_time_flag";
			order = "ASC";
			
			sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
		}

		//活动的json列表
		JSONArray specialJsonCells = new JSONArray();
		
		//当天的场次安排
		try {
			
			//查询当天的场次(采用原生sql语法)
			Collection dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, searchLimit2);
			// Each matching arrangement adds the activity bean again, so an activity with several
			// sessions today appears once per remaining session.
			Iterator arrangeIter = dateArrangeBeans.iterator();
			DateArrangeBean dateArrangeBean = null;
			
			while (arrangeIter.hasNext()) {
				
				dateArrangeBean = (DateArrangeBean)arrangeIter.next();
				
				String signStartTime = dateArrangeBean.getSignStartTime();
				String signEndTime = dateArrangeBean.getSignEndTime();
				
				String actStartTime = dateArrangeBean.getStartTime();
				String actEndTime = dateArrangeBean.getEndTime();
				
				if (signStartTime == null)		signStartTime = "";
				if (signEndTime == null)		signEndTime = "";
				if (actStartTime == null)		actStartTime = "";
				if (actEndTime == null)			actEndTime = "";
				
				//场次结束时间为空时不做时间过滤
				if (actEndTime.length() != 0) {
					
					Timestamp signStartDateTime = DateUtil.changeTimestamp(today + " " + signStartTime + ":00");	//报名开始时间
					Timestamp endTime = DateUtil.changeTimestamp(today + " " + actEndTime + ":00");		//场次结束时间
					
					if (endTime.before(now))	continue;			//当前活动已经结束
					
					if (signStartDateTime.after(now))	continue;	//当前时间报名未开始
				}
				
				IntegralActSpecialBean specialBean = null;
				try {
					specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(dateArrangeBean.getSpecialId());
				} catch (Exception e) {
				}
				
				if (specialBean == null)		continue;
				
				// The display ranges are stored on the bean itself, so callers can render sign-in
				// and activity times from the returned beans without re-reading the arrangement.
				specialBean.setSignTime(signStartTime + " ~ " + signEndTime);
				specialBean.setActTime(actStartTime + " ~ " + actEndTime);
				
				signSpecialBeans.add(specialBean);
				
				JSONObject jsoncell = new JSONObject();
				jsoncell.put("special_id", specialBean.getId());
				jsoncell.put("date_id", dateArrangeBean.getId());
				jsoncell.put("title", specialBean.getName());
				jsoncell.put("libcode", specialBean.getLibcode());
				jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
				jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
				jsoncell.put("sign_time", signStartTime + " ~ " + signEndTime);
				jsoncell.put("act_time", actStartTime + " ~ " + actEndTime);
				
				specialJsonCells.add(jsoncell);
			}
			
			//查询其余已开始报名且未结束的活动
			Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, sort, order, searchLimit);
			Iterator specialIter = specialBeans.iterator();
			IntegralActSpecialBean specialBean = null;
			while (specialIter.hasNext()) {
				
				specialBean = (IntegralActSpecialBean)specialIter.next();
				
				String signStartTime = DateUtil.formatWatchTime(specialBean.getSignStartTime());
				String signEndTime = DateUtil.formatWatchTime(specialBean.getSignEndTime());
				
				String actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
				String actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
				
				// Keeps only the time portion of each formatted timestamp; a value under eleven
				// characters throws and ends the loop, and beans already collected are still
				// returned.
				signStartTime = signStartTime.substring(11);
				signEndTime = signEndTime.substring(11);
				actStartTime = actStartTime.substring(11);
				actEndTime = actEndTime.substring(11);
				
				specialBean.setSignTime(signStartTime + " ~ " + signEndTime);
				specialBean.setActTime(actStartTime + " ~ " + actEndTime);
				
				signSpecialBeans.add(specialBean);
				
				JSONObject jsoncell = new JSONObject();
				jsoncell.put("special_id", specialBean.getId());
				jsoncell.put("date_id", 0);
				jsoncell.put("title", specialBean.getName());
				jsoncell.put("libcode", specialBean.getLibcode());
				jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
				jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
				jsoncell.put("sign_time", signStartTime + " ~ " + signEndTime);
				jsoncell.put("act_time", actStartTime + " ~ " + actEndTime);
				
				specialJsonCells.add(jsoncell);
			}

		} catch (Exception e) {
		}

		
		specialInfo = specialJsonCells.toString();

		// Exceptions inside the try leave whatever beans were collected before the failure; the
		// collection is never null.
		return signSpecialBeans;
	}

	/**
	 * 分页查询活动，返回json信息
	 */
	public static String getSearchSpecialInfo(int offset, int rows, int state, String searchLimit, String basePath, String contentType) {

		String spcialInfo = "";

		try {
			
			// searchLimit is a raw WHERE fragment from the caller, used unchanged for both the
			// count and the page query.
			int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(searchLimit);
			
			if (offset > totalBeans) {
				
				offset = 0;
			}
			
			String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
			
			if(webPublishSortName == null){
				webPublishSortName="";
			}
			
			webPublishSortName = webPublishSortName.trim();
			
			String sort = "create_time";
			
			String order = "DESC";
			
			sort = "is_show_top DESC, " + sort;
			
			// Same pinned-first ordering switch as the other listings, read from the
			// "homeSortName" entry.
			if(webPublishSortName.equals("actStartTime")){
				
				sort = "sort_time_flag";
				
				order = "ASC";
				
				sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
			}
		      
			// Taken once before the loop and used to zero enrolment counts for activities whose
			// enrolment has not opened yet.
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			
		    Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, searchLimit);
		      
		    JSONObject specialJson = new JSONObject();
		      
		    specialJson.put("total", totalBeans);
		      
		    specialJson.put("offset", offset);
		      
		    specialJson.put("rows", rows);
		    
		    JSONArray specialJsonCells = new JSONArray();
		      
		    Iterator specialIter = specialBeans.iterator();
		    IntegralActSpecialBean specialBean = null;
		      
		    while (specialIter.hasNext()){
		    	
		        specialBean = (IntegralActSpecialBean)specialIter.next();
		        
		        String playBillPic = specialBean.getPlaybillPic();
		        String actionSite = specialBean.getActionSite();
		        String playbillPicTag = specialBean.getPlaybillPicTag();
		        String definedField1 = specialBean.getDefinedField1();
		        String definedField2 = specialBean.getDefinedField2();
		        String honouredGuest = specialBean.getHonouredGuest();
		        
		        String compressPic = specialBean.getCompressPic();
		        if (compressPic == null) compressPic = "";
		        compressPic = compressPic.trim();
		        
		        if(honouredGuest==null){
		        	honouredGuest="";
		        }
		        honouredGuest=honouredGuest.trim();  

		        if (actionSite == null) actionSite = "";
		        if (playBillPic == null) playBillPic = "";
		        if (playbillPicTag == null) playbillPicTag = "";
		        
		        String picFullPath = "";
		        
		        //微信端直接加载压缩图片
		        if (compressPic.length() != 0) {
		        	
		        	// The compressed picture wins over the original whenever it is non-blank after
		        	// trimming.
		        	playBillPic = compressPic;
		        }
		        
		        // The site-rooted form goes into picFullPath and the relative form into
		        // play_bill_pic. Example: "a.jpg" gives "/action/presentpic/a.jpg" and
		        // "presentpic/a.jpg".
		        if (playBillPic.length() != 0) {

		        	picFullPath = "/action/presentpic/" + playBillPic;
		        	playBillPic = "presentpic/" + playBillPic;
		        	
		        }
		        
		        if (definedField1 == null) definedField1 = "";
		        if (definedField2 == null) definedField2 = "";
		        
		        JSONObject jsoncell = new JSONObject();
		        
		        jsoncell.put("id", specialBean.getId());
		        
		        jsoncell.put("title", specialBean.getName());
		        
		        jsoncell.put("libcode", specialBean.getLibcode());
		        
		        jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
		        
		        jsoncell.put("act_type", specialBean.getActType());
		        
		        jsoncell.put("category_id", specialBean.getCategoryId());
		        
		        jsoncell.put("category_name", CommonUtil.getCategoryName(specialBean.getCategoryId()));
		        
		        jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
		        
		        jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
		        
		        jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
		        
		        jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
		        
		        jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
		        
		        jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
		        
		        jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
		        
		        jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
		        
		        jsoncell.put("act_time", DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
		        
		        jsoncell.put("enter_for_limit_num", specialBean.getEnterForLimitNum());
		        
		        int enterForNum = 0;
		        
		        // 类型2且所有人都能报名，报名人数加上各读者的同行人数
		        if(specialBean.getActType() == 2 && specialBean.getIsEnterForAll() == 1){
		        	// For all-session activities, carried people are summed with one query per
		        	// reader id, so the query count grows with the number of readers. Example: 8
		        	// enrolments plus readers carrying 1 and 2 gives 11.
		        	enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
		        	if(specialBean.getCarryNum()>0){
		               Vector rdidV=DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());
		                for(int i=0;i<rdidV.size();i++){
		                   String rdidStr=(String) rdidV.get(i);
		                   int rdCarryNum =DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(), rdidStr); 
		                   enterForNum=enterForNum+rdCarryNum;
		                }  
		        	}
		        }else{
		        	// Other activities use one enrolment count plus one aggregate carry count,
		        	// added only when carrying is allowed (carry_num > 0).
		        	enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
		        	if(specialBean.getCarryNum()>0){
		            	int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialBean.getId());
		            	enterForNum=enterForNum+rdCarryNum;
		            }  	
		        }
		        // Before enrolment opens, the count is reported as 0 whatever records exist, so
		        // the figure never shows before registration starts.
		        if (now.before(specialBean.getEnterForStartTime())) {
		        	
		        	enterForNum = 0;
		        }
		        
		        jsoncell.put("enter_for_num", enterForNum);
		        
		        jsoncell.put("act_scores", specialBean.getActScores());
		        
		        jsoncell.put("grade_scores", specialBean.getGradeScores());
		        
		        jsoncell.put("on_time_score", specialBean.getOnTimeScore());
		        
		        jsoncell.put("later_score", specialBean.getLaterScore());
		        
		        jsoncell.put("leave_score", specialBean.getLeaveScore());
		        
		        jsoncell.put("non_arrival_score", specialBean.getNonArrivalScore());
		        
		        jsoncell.put("leave_early_score", specialBean.getLeaveEarlyScore());
		        
		        jsoncell.put("play_bill_pic", playBillPic);
		        
		        jsoncell.put("picFullPath", picFullPath);
		        
		        jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
		        
		        jsoncell.put("action_site", actionSite);
		        
		        jsoncell.put("honoured_guest", honouredGuest);
		        
		        jsoncell.put("view_count", specialBean.getViewCount());
		        
		        jsoncell.put("focus_count", specialBean.getFocusCount());
		        
		        jsoncell.put("commend_count", specialBean.getCommendCount());
		        
		        jsoncell.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());		//1显示附件填写项，0不显示
		        
		        jsoncell.put("is_not_sign", specialBean.getIsNotSign());
		        
		        jsoncell.put("carry_num", specialBean.getCarryNum());	//该节目是否允许携带入场
		        
		        String ageInfo = specialBean.getStartAge() + "至" + specialBean.getEndAge() + "周岁";
		        
		        if (specialBean.getStartAge() == 0 && specialBean.getEndAge() == 0) {
		        	
		        	ageInfo = "无限制";
		        }
		        jsoncell.put("age_limit", ageInfo);
		        
		        // pic_url here is built from the site-rooted picFullPath and basePath, unlike
		        // getListNewAction, which uses the relative path and domainName.
		        if(picFullPath.length() != 0){
		        	
		        	picFullPath = basePath + "/" + picFullPath;
		        }
		        
		        jsoncell.put("pic_url", picFullPath);
		        
		        // These links include the "/action" segment after basePath, while the domainName
		        // links in getListNewAction do not.
		        jsoncell.put("wx_url", basePath + "/action/mb/weixin.do?cmd=viewAction&id="+specialBean.getId());
		        
		        jsoncell.put("web_url", basePath + "/action/web/integral.do?actionCmd=viewSP&id="+specialBean.getId());
		        
		        jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));
		        
		        /*
				 * 类型2的活动添加场次信息
				 * */
		        Collection dateArrangeBeans = new ArrayList();
				
				JSONArray dateJsonCells = new JSONArray();
				
		        // Only type-2 activities get session data. Every arrangement of the activity is
		        // attached, not only today's, ordered by department, date and start time.
		        if (specialBean.getActType() == 2) {
		        	
		        	String todayDate = DateUtil.formatDate(now);
					
					String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
					
					String limit = "special_id = " + specialBean.getId();
					
					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
					
					Iterator arrangeIter = dateArrangeBeans.iterator();
					DateArrangeBean dateArrangeBean = null;
					while (arrangeIter.hasNext()) {
						
						dateArrangeBean = (DateArrangeBean)arrangeIter.next();
						
						String timeStr = "";
						timeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime() + " ~ "
								+ dateArrangeBean.getEndTime();
						
						if (dateArrangeBean.getIsHiddenTime() == 1) {
							timeStr = "";
						}
						
						JSONObject datecell = new JSONObject();
						datecell.put("id", dateArrangeBean.getId());
						datecell.put("action_date", DateUtil.formatDate(dateArrangeBean.getActionDate()));
						// Each session time is the arrangement date joined to its "HH:MM" string,
						// e.g. a date followed by " 14:00".
						datecell.put("sign_start_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getSignStartTime());
						datecell.put("sign_end_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getSignEndTime());
						datecell.put("start_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime());
						datecell.put("end_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getEndTime());
						datecell.put("enter_for_limit_num", dateArrangeBean.getEnterForLimitNum());
						dateJsonCells.add(datecell);
					}
		        }
		        
		        // Non-type-2 activities still get this key, with an empty array, so clients can
		        // read it on every cell.
		        jsoncell.put("date_arrages", dateJsonCells);
		        
		        specialJsonCells.add(jsoncell);
		    }
		    
		    specialJson.put("data", specialJsonCells);
		      
		    spcialInfo = specialJson.toString();

		} catch (Exception e) {
		}

		// Any exception leaves spcialInfo as "", discarding all rows built so far.
		return spcialInfo;
	}

	


	
	/*
	 * Builds JSON responses describing special activities, their schedules and their enrolment figures.
	 */

	/** *****************************************************
	 * 获取专题活动信息列表（json 格式）
	 * @param offset
	 * @param rows
	 * @param state
	 * @param searchLimit
	 * @param url
	 * @return
	 * ********************************************************
	 */
	public static String getSearchAllSpecialInfo(int offset, int rows, int state, String searchLimit, String url){
		String spcialInfo = "";
		
		try{
			int totalBeans = 0;
			
			totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(searchLimit);
			
			
			// The offset clamp works as in the other listings: an offset past the total returns
			// the first page.
			if(offset > totalBeans){
				offset = 0;
			}
			
			String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");							
			if(webPublishSortName == null){webPublishSortName = "";}
			webPublishSortName = webPublishSortName.trim();
			
			// Ordering here is fixed to create_time DESC, with no pinned-first column.
			String sort = "create_time";
			String order = "DESC";
			
			Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, searchLimit);
			
			JSONObject specialJson = new JSONObject();
			specialJson.put("total", totalBeans);
			specialJson.put("offset", offset);
			specialJson.put("rows", rows);
			JSONArray specialJsonCells = new JSONArray();

			Iterator specialIter = specialBeans.iterator();
			while(specialIter.hasNext()){
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
				
				String playBillPic = specialBean.getPlaybillPic();
				String actionSite = specialBean.getActionSite();
				String playbillPicTag = specialBean.getPlaybillPicTag();
				String definedField1 = specialBean.getDefinedField1();
				String definedField2 = specialBean.getDefinedField2();
				String honouredGuest = specialBean.getHonouredGuest();
				
				String compressPic = specialBean.getCompressPic();
				if(compressPic == null){compressPic = "";}
				compressPic = compressPic.trim();
				
				if(honouredGuest == null){honouredGuest = "";}
				honouredGuest = honouredGuest.trim();
				
				if(actionSite == null){actionSite = "";}
				if(playBillPic == null){playBillPic = "";}
				if(playbillPicTag == null){playbillPicTag = "";}
				
				String picFullPath = "";
				if(compressPic.length() != 0){//优先使用压缩图片
					playBillPic = compressPic;
				}
				if(playBillPic.length() != 0){
					picFullPath = "/action/presentpic/" + playBillPic;
					// Unlike the other listings, play_bill_pic here is already an absolute URL:
					// url + "/action/presentpic/a.jpg".
					playBillPic = url + "/action/presentpic/" + playBillPic;
				}
				
				if(definedField1 == null){definedField1 = "";}
				if(definedField2 == null){definedField2 = "";}			
				
				// The description comes from a second lookup of the same activity by id. A failure
				// there is not caught per row, so one bad row ends the whole listing with "".
				IntegralActSpecialBean actSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialBean.getId());
				
				String specialDesc = actSpecialBean.getSpecialDesc();
				
				if(specialDesc == null){
					specialDesc = "";
				}
				
				// Relative picture references in the description HTML are rewritten to absolute
				// ones. Example: "../presentpic/b.png" becomes url + "/action/presentpic/b.png".
				if(specialDesc.indexOf("../presentpic") != -1){
					//专题活动说明中的图片路径处理
					specialDesc = specialDesc.replaceAll("../presentpic", url + "/action/presentpic");
				}
								
				JSONObject jsoncell = new JSONObject();
				
				jsoncell.put("id", specialBean.getId());
				jsoncell.put("title", specialBean.getName());
				jsoncell.put("libcode", specialBean.getLibcode());
				jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
				jsoncell.put("act_type", specialBean.getActType());
				jsoncell.put("category_id", specialBean.getCategoryId());
				jsoncell.put("category_name", CommonUtil.getCategoryName(specialBean.getCategoryId()));
				jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
				jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
				jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
				jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
				jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
				jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
				jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
				jsoncell.put("act_time", DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
				jsoncell.put("enter_for_limit_num", specialBean.getEnterForLimitNum());
				
				// This listing reports enter_for_num as 0 for every row and runs no enrolment
				// count queries.
				int enterForNum = 0;
				
				jsoncell.put("enter_for_num", enterForNum);//报名人数
				
				jsoncell.put("act_scores", specialBean.getActScores());
				jsoncell.put("grade_scores", specialBean.getGradeScores());
				jsoncell.put("on_time_score", specialBean.getOnTimeScore());
				
				jsoncell.put("later_score", specialBean.getLaterScore());
				jsoncell.put("leave_score", specialBean.getLeaveScore());
				
				jsoncell.put("non_arrival_score", specialBean.getNonArrivalScore());
				jsoncell.put("leave_early_score", specialBean.getLeaveEarlyScore());
				
				jsoncell.put("play_bill_pic", playBillPic);
				jsoncell.put("picFullPath", picFullPath);
				jsoncell.put("playbill_pic_tag", playbillPicTag);
				
				jsoncell.put("special_desc", specialDesc);
				
				jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
				jsoncell.put("action_site", actionSite);
				jsoncell.put("honoured_guest", honouredGuest);
				jsoncell.put("view_count", specialBean.getViewCount());//浏览数
				jsoncell.put("focus_count", specialBean.getFocusCount());//关注数
				jsoncell.put("is_not_sign", specialBean.getIsNotSign());
				jsoncell.put("commend_count", specialBean.getCommendCount());//推荐数
				jsoncell.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());
				jsoncell.put("carry_num", specialBean.getCarryNum());
				
				String ageInfo = specialBean.getStartAge() +"至" + specialBean.getEndAge() + "周岁";
				if (specialBean.getStartAge() == 0 && specialBean.getEndAge() == 0){
					ageInfo = "无限制";
				}
				jsoncell.put("age_limit", ageInfo);
				jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));
								
				specialJsonCells.add(jsoncell);
				
			}
			specialJson.put("data", specialJsonCells);
			spcialInfo = specialJson.toString();
		}catch(Exception e){
			
		}
		
		return spcialInfo;
	}

	
	
	/** ****************************************************
	 * 获取专题活动详细信息
	 * @param specialId
	 * @param domainName
	 * @return
	 * ******************************************************
	 */
	public static String getViewSpecialInfo(int specialId, String domainName){
		String specialJsonInfo = "";
		
		try{
			// A missing or failing activity lookup jumps to the catch, which returns state 0 with
			// the exception text as message.
			IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
			
			String actLibcode = specialBean.getLibcode();			
			
			String playBillPic = specialBean.getPlaybillPic();
			
			//有压缩图片时优先使用
			String compressPic = specialBean.getCompressPic();
			if(compressPic == null){ compressPic = "";}
			compressPic = compressPic.trim();
			
			// The compressed picture is chosen before the null check, so a null original with a
			// compressed name still gets a picture.
			if(compressPic.length() != 0){
				playBillPic = compressPic;
			}
			
			String actionSite = specialBean.getActionSite();
			String prizePic = specialBean.getPrizePic();
			String playbillPicTag = specialBean.getPlaybillPicTag();
			String definedField1 = specialBean.getDefinedField1();
			String definedField2 = specialBean.getDefinedField2();
			
			String attatchDesc = specialBean.getAttachDesc();
			
			if(actionSite == null){
				actionSite = "";
			}
			
			if(playBillPic == null){
				playBillPic = "";
			}
			
			if(prizePic == null){
				prizePic = "";
			}
			
			if(attatchDesc == null){
				attatchDesc = "";
			}
			
			String picFullPath = "";
			if(playBillPic.length() != 0){
				picFullPath = "/action/presentpic/" + playBillPic;
				playBillPic = "presentpic/" + playBillPic;
			}
			
			if(playbillPicTag == null){
				playbillPicTag = "";
			}
			
			if(definedField1 == null){
				definedField1 = "";
			}
			
			if(definedField2 == null){
				definedField2 = "";
			}
			
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			
			JSONObject specialJson = new JSONObject();
			
			specialJson.put("id", specialBean.getId());
			
			specialJson.put("category_id", specialBean.getCategoryId());
			// The detail view uses the category path name, where the list methods use the single
			// category name.
			specialJson.put("category_name", CommonUtil.getCategoryPathName(specialBean.getCategoryId()));
			
			specialJson.put("title", specialBean.getName());
			// The description is returned as stored, without the picture-path rewriting that
			// getSearchAllSpecialInfo applies.
			specialJson.put("special_desc", specialBean.getSpecialDesc());//描述
			specialJson.put("libcode", specialBean.getLibcode());
			specialJson.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
			specialJson.put("act_type", specialBean.getActType());
			
			specialJson.put("state", CommonUtil.getSpecialState(specialBean.getId()));
			specialJson.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
			specialJson.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
			specialJson.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
			specialJson.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
			specialJson.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
			specialJson.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
			specialJson.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
			
			String ageInfo = specialBean.getStartAge() +"至" + specialBean.getEndAge() + "周岁";
			if (specialBean.getStartAge() == 0 && specialBean.getEndAge() == 0){
				ageInfo = "无限制";
			}
			
			// Age type 1 means ages in months. Above 12 months, both ends go through
			// ActionUtil.getMonthAgeStr; otherwise the raw numbers print with the month-age
			// suffix. Example: 6 and 10 give "6至10月龄".
			if(specialBean.getAgeType() == 1){
				//按月龄
				if(specialBean.getStartAge() > 12){
					ageInfo = ActionUtil.getMonthAgeStr(specialBean.getStartAge()) + "至" +  ActionUtil.getMonthAgeStr(specialBean.getEndAge());
				}else{				
					ageInfo = specialBean.getStartAge() + "至" + specialBean.getEndAge() + "月龄";
				}
			}
			
			specialJson.put("age_limit", ageInfo);
			
			specialJson.put("enter_for_limit_num", specialBean.getEnterForLimitNum());
			
			int enterForNum = 0;
			
			
			// Total enrolment follows the same all-session and carry rules as the list methods.
			if(specialBean.getActType() == 2 && specialBean.getIsEnterForAll() == 1){
				//场次活动且一次报名全部场次
				enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
				
				if(specialBean.getCarryNum() > 0){
					
					Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());
					for(int i=0;i<rdidV.size();i++){
						
						String rdidStr = (String)rdidV.get(i);
						
						int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(), rdidStr);
						enterForNum += rdCarryNum;
					}
				}
				
			}else{
				enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());//报名人数
				
				if(specialBean.getCarryNum() > 0){
					int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialBean.getId()); 
					enterForNum += rdCarryNum;
				}
			}
			
			// Before enrolment opens, the count shown is 0.
			if(now.before(specialBean.getEnterForStartTime())){
				enterForNum = 0;
			}
			
			specialJson.put("enter_for_num", enterForNum);//报名人数
			
			specialJson.put("act_scores", specialBean.getActScores());//活动积分
			specialJson.put("cur_min_score", specialBean.getCurMinScore());//当前最小积分
			specialJson.put("grade_scores", specialBean.getGradeScores());//读者分级分值
			specialJson.put("on_time_score", specialBean.getOnTimeScore());//准时到场分值
			
			specialJson.put("later_score", specialBean.getLaterScore());//迟到积分
			specialJson.put("leave_score", specialBean.getLeaveScore());//请假积分
			
			specialJson.put("non_arrival_score", specialBean.getNonArrivalScore());//缺席积分
			specialJson.put("leave_early_score", specialBean.getLeaveEarlyScore());//早退积分
			
			specialJson.put("play_bill_pic", playBillPic);
			specialJson.put("picFullPath", picFullPath);
			specialJson.put("is_submit_age", specialBean.getIsSubmitAge());
			specialJson.put("is_need_identity", specialBean.getIsNeedIdentity());
			
			specialJson.put("action_site", actionSite);
			specialJson.put("view_count", specialBean.getViewCount());//浏览数
			specialJson.put("focus_count", specialBean.getFocusCount());//关注数
			
			specialJson.put("commend_count", specialBean.getCommendCount());//推荐数
			
			specialJson.put("playbill_pic_tag", playbillPicTag);
			specialJson.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());//活动附件启用
			specialJson.put("attatch_desc", attatchDesc);
			specialJson.put("carry_num", specialBean.getCarryNum());
			specialJson.put("is_guest_enter_for", specialBean.getIsGuestEnterFor());//是否允许游客报名
			specialJson.put("is_not_sign", specialBean.getIsNotSign());
			specialJson.put("is_enter_for_all", specialBean.getIsEnterForAll());
			
			// pic_url joins domainName to the relative picture path, and stays empty when there is
			// no picture.
			if(playBillPic.length() != 0){
				playBillPic = domainName + "/" + playBillPic;
			}
			specialJson.put("pic_url", playBillPic);		
			
			//微信端地址
			specialJson.put("wx_url", domainName+"/mb/weixin.do?cmd=viewAction&id="+specialBean.getId());
				
			//Web端地址
			specialJson.put("web_url", domainName+"/web/integral.do?actionCmd=viewSP&id="+specialBean.getId());
			
			specialJson.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));
							
			Collection dateArrangeBeans = new ArrayList();					
			JSONArray specialJsonCells = new JSONArray();
			
			if(specialBean.getActType() == 2){
				
				DateUtil.formatDate(now);
				
				String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
				// Sessions are limited to this activity and its own library code, taken from the
				// activity record.
				String limit = "special_id = " + specialId + " AND libcode = '" + actLibcode + "'";
				
				dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
				
				
				Iterator arrangeIter = dateArrangeBeans.iterator();
				
				while(arrangeIter.hasNext()){
					DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
					
					
					String timeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime() + " ~ " + dateArrangeBean.getEndTime();
					
					if(dateArrangeBean.getIsHiddenTime() == 1){
						timeStr = "";
					}
					
					// enterForNum is reused for each session's own count, without carried people.
					// The activity-level value was already stored above, so it is not affected.
					enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateArrangeBean.getId());
					
					JSONObject jsoncell = new JSONObject();
					
					jsoncell.put("id", dateArrangeBean.getId());
					// The name is the date and time range plus the department in brackets. When
					// the hidden-time flag is 1, only " [department]" remains.
					jsoncell.put("name", timeStr + " [" + CommonUtil.getArrangeDepartName(dateArrangeBean.getId()) + "]");
					jsoncell.put("action_date", DateUtil.formatDate(dateArrangeBean.getActionDate()));
					jsoncell.put("sign_start_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getSignStartTime());
					jsoncell.put("sign_end_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getSignEndTime());
					
					jsoncell.put("start_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime());
					jsoncell.put("end_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getEndTime());
					jsoncell.put("enter_for_limit_num", dateArrangeBean.getEnterForLimitNum());
						
					jsoncell.put("enter_for_num", enterForNum);
					
					specialJsonCells.add(jsoncell);
					
				}					
			}
				
			specialJson.put("date_arrages", specialJsonCells);
			
			specialJsonInfo = specialJson.toString();
			
		}catch(Exception e){
			// Failures produce a state 0 object with the exception text rather than the detail
			// JSON, so clients must check for the state key.
			JSONObject json = new JSONObject();
			
			json.put("state", 0);
			json.put("message", "错误："+e);
			
			specialJsonInfo = json.toString();
		}
		
		return specialJsonInfo;
	}

	
	/**
	 * Cancels a reader's activity sign-up or requests leave for it, after checking the
	 * reader's credentials and the timing rules, and returns the result as JSON.
	 */
	public static String cancelReaderAction(String rdid, String rdpasswd, 
			String type, int id) throws ObjectNotFoundException, DatabaseException {
		String returnContent = "";
		boolean isReaderFind = false;
		String message = "";
		Timestamp now = DateUtil.getCurrentCNTimestamp();

		NetOfficeConfig.getApiPermitIp();
		String apiPassword = NetOfficeConfig.getApiPassword();
		
		try {
			// The reader passes when rdpasswd equals the stored password, its MD5 form, or the
			// configured API password. The first two are checked before the API password.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if (rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password)) {
				isReaderFind = true;
			} else {
				if(rdpasswd.equals(apiPassword)) {
					isReaderFind = true;
				} else {
					message = "帐号和密码不匹配！";
				}
			}
		} catch (ObjectNotFoundException e) {
			// A reader missing from the main table is looked up in the temporary reader table
			// under the same password rules.
			try {
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				readerBean.getRdlib();
				if (rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd())) || rdpasswd.equals(readerBean.getRdpasswd())) {
					isReaderFind = true;
				} else {
					if(rdpasswd.equals(apiPassword)) {
						isReaderFind = true;
					} else {
						isReaderFind = false;
						message = "帐号和密码不匹配！";
					}
				}
			} catch (ObjectNotFoundException ex) {
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		// Failed authentication returns at once with state 0, before any sign-up record is
		// touched.
		if(!isReaderFind) {
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", message);
			returnContent = json.toString();
			return returnContent;
		}
	
		int state = 0;
		try {
			// Every exception from here on is swallowed, and the reply then carries state 0 with
			// whatever message was set before the failure, which may be empty.
			ReaderActionBean readerActionBean = DAOFactory
					.getReaderActionDAO().getBean(id);
			int specialId = readerActionBean.getSpecialId();
			int dateId = readerActionBean.getDateId();
			IntegralActSpecialBean integralActSpecialBean = DAOFactory
					.getIntegralActSpecialDAO().getById(specialId);
			int leaveScore = integralActSpecialBean.getLeaveScore();
			String specialName = integralActSpecialBean.getName();
			String libcode = integralActSpecialBean.getLibcode();
			if (specialName == null)
				specialName = "";
			// Sessions with a date id use the arrangement's date and time segment in notification
			// texts; other records use the activity's own time.
			String actionTime = CommonUtil.getSpecialActionTime(readerActionBean
					.getSpecialId());
			if (dateId == 0)
				actionTime = CommonUtil.getSpecialActionTime(readerActionBean
						.getSpecialId());
			else
				actionTime = CommonUtil.getArrangeActionDateStr(readerActionBean
						.getDateId())
						+ " "
						+ CommonUtil.getArrangeTimeSegmentStr(readerActionBean
								.getDateId());
			
			// A record is changed only when it belongs to the authenticated reader; otherwise only
			// the permission message is set.
			if(!readerActionBean.getRdid().equals(rdid)) {
				message = "当前记录不属于您的，没有权限操作！";
			} else {
				if (type.equals("cancel")) {
					// The cancel deadline is the activity's enrolment end, pulled earlier to the
					// session's sign-in start when that comes first. Example: enrolment ends 18:00
					// and sign-in starts 14:00, so cancelling closes at 14:00.
					Timestamp enterForEndTime = CommonUtil
							.getSpecialEnterForEndTime(readerActionBean
									.getSpecialId());
					if (dateId != 0) {
						Timestamp signStartTime = CommonUtil
								.getArrangeActionSignStartTime(dateId);
						if (enterForEndTime.after(signStartTime))
							enterForEndTime = signStartTime;
					}
					if (now.before(enterForEndTime)) {
						int cancelHours = CommonUtil
								.getCancelHoursBySpecial(readerActionBean
										.getSpecialId());
						// cancelHours 100 forbids cancelling, 0 allows it any time before the
						// deadline, a positive N allows it within N hours of enrolling, and a
						// negative value allows it except as limited by -24 below.
						if (cancelHours == 100) {
							//报名取消时间限制，不能取消
							message = "对不起，活动不允许取消报名！";
						} else {
							if (cancelHours == 0) {
								//不限制取消时间
								
								if (integralActSpecialBean.getIsEnterForAll() == 1) {
									// For all-session activities, every record of this reader for
									// the activity is deleted, in enrolment order, with one
									// notification each. A failing record is skipped, and state is
									// still 1.
									String limit = "rdid = '" + rdid.replace("'", "''")
											+ "' AND special_id = " + specialId;
									Collection readerActionBeans = DAOFactory
											.getReaderActionDAO()
											.getBeansByLimit("enter_for_time",
													limit);
									for (Iterator it = readerActionBeans
											.iterator(); it.hasNext();) {
										ReaderActionBean actionBean = (ReaderActionBean) it
												.next();
										try {
											actionTime = CommonUtil
													.getArrangeActionDateStr(actionBean
															.getDateId())
													+ " "
													+ CommonUtil
															.getArrangeTimeSegmentStr(actionBean
																	.getDateId());
											DAOFactory
													.getIntegralDAO()
													.deleteReaderAction(
															actionBean.getId(),
															rdid);
											// The name is cut to 100 characters so that
											// notification texts stay bounded in length.
											if (specialName.length() > 100)
												specialName = specialName
														.substring(0, 100);
											String content = "报名取消，活动："
													+ specialName
													+ "，活动时间："
													+ actionTime;
											Timestamp createTime = DateUtil
													.getCurrentCNTimestamp();
											SystemUtil.createMessage(rdid,
													libcode, content, rdid,
													createTime, 0);
										} catch (Exception e) {
											continue;
										}
									}
									state = 1;
									message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
								} else {
									// A single-session cancel deletes only the record with this
									// id. A failure to send the notification is ignored, since the
									// deletion has already happened.
									DAOFactory.getIntegralDAO()
											.deleteReaderAction(id, rdid);
									state = 1;
									message = "活动报名取消成功！";
									if(specialName.length()>100) specialName=specialName.substring(0, 100);
									String content = "报名取消，活动："
											+ specialName + "，活动时间："
											+ actionTime;
									Timestamp createTime = DateUtil
									.getCurrentCNTimestamp();
									try {
										SystemUtil.createMessage(rdid, libcode,
												content, rdid, createTime, 0);
									} catch (Exception e) {
									}
								}
							} else {
								//在报名后的限定小时内允许取消；为-24时与报名结束时间相比
								
								boolean isEnable = cancelHours < 0;
								// With -24, cancelling is refused once the deadline is 24 hours or
								// less away. Example: deadline at 08:00 and now 10:00 the day
								// before, 22 hours, is refused.
								if (cancelHours == -24) {
									double hours = DateUtil
											.getHoursInRange(now.getTime(),
													enterForEndTime.getTime());
									if (hours <= 24)
										isEnable = false;
								}

								// Hours since enrolment decide positive limits. Example:
								// cancelHours 6 allows a cancel 4 hours after enrolling and
								// refuses one after 7 hours.
								double hours = DateUtil.getHoursInRange(
										readerActionBean.getEnterForTime()
												.getTime(), now.getTime());
								if (((hours <= cancelHours) && (cancelHours > 0))
										|| isEnable == true) {
									//允许取消
									
									if (integralActSpecialBean
											.getIsEnterForAll() == 1) {
										//要求全部场次都参加
										
										String limit = "rdid = '" + rdid.replace("'", "''")
												+ "' AND special_id = "
												+ specialId;
										Collection readerActionBeans = DAOFactory
												.getReaderActionDAO()
												.getBeansByLimit(
														"enter_for_time", limit);
										for (Iterator it = readerActionBeans
												.iterator(); it.hasNext();) {
											ReaderActionBean actionBean = (ReaderActionBean) it
													.next();
											try {
												actionTime = CommonUtil
														.getArrangeActionDateStr(actionBean
																.getDateId())
														+ " "
														+ CommonUtil
																.getArrangeTimeSegmentStr(actionBean
																		.getDateId());
												DAOFactory
														.getIntegralDAO()
														.deleteReaderAction(
																actionBean
																		.getId(),
																rdid);
												if (specialName.length() > 100)
													specialName = specialName
															.substring(0, 100);
												String content = "报名取消，活动："
														+ specialName
														+ "，活动时间："
														+ actionTime;
												Timestamp createTime = DateUtil
														.getCurrentCNTimestamp();
												SystemUtil
														.createMessage(rdid,
																libcode,
																content, rdid,
																createTime, 0);
											} catch (Exception e) {
												continue;
											}
										}
										state = 1;
										message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
									} else {
										DAOFactory.getIntegralDAO()
												.deleteReaderAction(id, rdid);
										state = 1;
										message = "活动报名取消成功！";
										if(specialName.length()>100) specialName=specialName.substring(0, 100);
										String content = "报名取消，活动："
												+ specialName + "，活动时间："
												+ actionTime;
										Timestamp createTime = DateUtil
												.getCurrentCNTimestamp();
										try {
											SystemUtil.createMessage(rdid,
													libcode, content, rdid,
													createTime, 0);
										} catch (Exception e) {
										}
									}
								} else {
									message = "对不起，取消时间已过！";
								}
							}
						}
					} else {
						message = "对不起，当前时间超过报名结束时间，不允许取消报名！";
					}
				}
				// Leave is a separate check, so a type that is neither "cancel" nor "leave"
				// returns state 0 with an empty message.
				if (type.equals("leave")) {
					//要求请假时间控制
					int leaveDays = CommonUtil
							.getLeaveDaysBySpecial(readerActionBean
									.getSpecialId());
					// leaveDays 100 forbids leave and 0 allows it any time before the start. A
					// positive value is compared as hours, requiring at least that many hours
					// before the start. A negative value allows leave, and -24 restricts it to the
					// final 24 hours.
					if (leaveDays == 100) {
						//活动不允许请假
						message = "对不起，活动不允许请假！";
					} else {
						// Start time is the activity start for undated records and the session's
						// activity start for dated ones.
						Timestamp actStartTime = DateUtil
								.getCurrentCNTimestamp();
						if (readerActionBean.getDateId() == 0)
							actStartTime = CommonUtil
									.getSpecialStartTime(readerActionBean
											.getSpecialId());
						else
							actStartTime = CommonUtil
									.getArrangeActionActStartTime(readerActionBean
											.getDateId());
						// Once the start has passed, leave is always refused whatever the leave
						// setting.
						if (now.before(actStartTime)) {
							//当前时间小于开始时间，允许请假
							
							double hours = DateUtil.getHoursInRange(now
									.getTime(), actStartTime.getTime());
							// Leave sets attendance state 3, records the activity's leave score
							// and increments the activity's leave count. These are three separate
							// calls, and if a later one throws, the earlier updates stay while the
							// reply reports state 0.
							if (leaveDays == 0) {
								//活动不限制请假
								
								DAOFactory.getIntegralDAO()
										.updateReaderActionAttendanceState(id,
												3);
								DAOFactory.getIntegralDAO()
										.updateReaderActionLeaveScore(id,
												leaveScore);
								DAOFactory.getIntegralDAO()
										.increaseActSpecialLeaveNum(specialId);
								state = 1;
								message = "请假申请成功！";
							} else {
								//在当前时间减开始时间范围内，允许请假，小于0的话为当前时间和活动开始时间相比
								
								boolean isEnable = leaveDays < 0;
								if (leaveDays == -24) {
									double hours2 = DateUtil.getHoursInRange(
											now.getTime(),
											actStartTime.getTime());
									if (hours2 > 24)
										isEnable = false;
								}
								// Example: leaveDays 48 with the start 30 hours away refuses; with
								// the start 50 hours away it allows.
								if (((hours >= leaveDays) && (leaveDays > 0))
										|| isEnable == true) {
									DAOFactory.getIntegralDAO()
											.updateReaderActionAttendanceState(
													id,
													3);
									DAOFactory.getIntegralDAO()
											.updateReaderActionLeaveScore(id,
													leaveScore);
									DAOFactory.getIntegralDAO()
											.increaseActSpecialLeaveNum(
													specialId);
									state = 1;
									message = "请假申请成功！";
								} else {
									message = "对不起，超过时间限定，不允许请假！";
								}
							}

						} else {
							message = "对不起，超过时间限定，不允许请假！";
						}
					}
				}
			}
		} catch (Exception e) {}

		// state is 1 only on a branch that completed its changes; every other path replies 0 with
		// the message set so far.
		JSONObject json = new JSONObject();
		json.put("state", state);
		json.put("message", message);
		returnContent = json.toString();
		return returnContent;
	}

	/**
	 * 取消报名、请假登记，state=1为成功，0失败
	 * @param rdid
	 * @param type：cancel.取消报名，leave.请假登记
	 * @param id ：报名记录ID
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public static String cancelReaderAction2(String rdid, String type, int id) throws ObjectNotFoundException, DatabaseException{
		// Same cancel and leave rules as cancelReaderAction, but with no password check. Only the
		// ownership check against rdid guards the record.
		String returnContent = "";
		boolean isReaderFind = false;
		String message = "";
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		NetOfficeConfig.getApiPermitIp();
		NetOfficeConfig.getApiPassword();
		int state = 0;
		
		try{	
			// A missing record or activity throws into the outer catch, and the reply is state 0
			// with an empty message.
			ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(id);
			int specialId = readerActionBean.getSpecialId();
			int dateId = readerActionBean.getDateId();
			IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
			int leaveScore = integralActSpecialBean.getLeaveScore();
			//发送消息提示内容
			String specialName = integralActSpecialBean.getName();
			String libcode = integralActSpecialBean.getLibcode();
			if(specialName==null){
				specialName = "";
			}
			String actionTime = CommonUtil.getSpecialActionTime(readerActionBean.getSpecialId());
			if(dateId == 0){
				actionTime = CommonUtil.getSpecialActionTime(readerActionBean.getSpecialId());
			}else{
				actionTime = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
			}
			if(!readerActionBean.getRdid().equals(rdid)){
				message = "当前记录不属于您的，没有权限操作！";
			}else{
				if(type.equals("cancel")){ //取消报名
					//根据截止报名时间来处理
					Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
					if(dateId!=0){
						Timestamp signStartTime = CommonUtil.getArrangeActionSignStartTime(dateId);
						if(enterForEndTime.after(signStartTime)){
							enterForEndTime = signStartTime;
						}
					}
					if(now.before(enterForEndTime)){
						int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
						// The nesting is inverted from cancelReaderAction (100 first, then nonzero
						// limits, then unlimited), but each value leads to the same outcome.
						if(cancelHours!=100){
							if(cancelHours!=0){
								// A negative limit allows cancelling, and -24 then withdraws it
								// when the deadline is 24 hours or less away.
								boolean isEnable = cancelHours < 0;
								
								if(cancelHours == -24){
									double hours = DateUtil.getHoursInRange(now.getTime(), enterForEndTime.getTime());
									if(hours<=24d){
										isEnable = false;
									}
								}
								// A positive limit allows cancelling while the hours since
								// enrolment are at most that limit, e.g. 3 hours under a limit of
								// 6.
								double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(), now.getTime());
								if((hours<=cancelHours && cancelHours>0) || isEnable){
									if(integralActSpecialBean.getIsEnterForAll() == 1){ //是否全部场次
										//获取同一活动所有报名记录
										String limit = "rdid = '" + rdid.replace("'", "''") + "' AND special_id = " + specialId ;
										Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", limit);
										Iterator readerActionIter = readerActionBeans.iterator();
										while(readerActionIter.hasNext()){
											ReaderActionBean actionBean = (ReaderActionBean) readerActionIter.next();
											try{
												actionTime = CommonUtil.getArrangeActionDateStr(actionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(actionBean.getDateId());
												DAOFactory.getIntegralDAO().deleteReaderAction(actionBean.getId(), rdid);
												//发送消息提示
												if(specialName.length()>100){
													specialName = specialName.substring(0, 100);
												}
												String content = "报名取消，活动："+ specialName +"，活动时间："+actionTime; //消息内容
												Timestamp createTime = DateUtil.getCurrentCNTimestamp();
												SystemUtil.createMessage(rdid, libcode, content, rdid, createTime, 0);
											}catch(Exception e){
												continue;
											}
										}

										state=1;
										message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
									}else{
										DAOFactory.getIntegralDAO().deleteReaderAction(id, rdid);
										state=1;
										message = "活动报名取消成功！";
										//发送消息提示
										if(specialName.length()>100){
											specialName = specialName.substring(0, 100);
										}
										String content = "报名取消，活动："+ specialName +"，活动时间："+actionTime; //消息内容
										Timestamp createTime = DateUtil.getCurrentCNTimestamp();
										try {
											SystemUtil.createMessage(rdid, libcode, content, rdid, createTime, 0);
										} catch (Exception e) {
										}
									}
								}else{
									message = "对不起，取消时间已过！";
								}
							}else{
								// cancelHours 0 has no time limit, but the deadline check above
								// still applies.
								if(integralActSpecialBean.getIsEnterForAll() == 1){ //是否全部场次
									//获取同一活动所有报名记录
									String limit = "rdid = '" + rdid.replace("'", "''") + "' AND special_id = " + specialId ;
									Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", limit);
									Iterator readerActionIter = readerActionBeans.iterator();
									while(readerActionIter.hasNext()){
										ReaderActionBean actionBean = (ReaderActionBean) readerActionIter.next();
										try{
											actionTime = CommonUtil.getArrangeActionDateStr(actionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(actionBean.getDateId());
											DAOFactory.getIntegralDAO().deleteReaderAction(actionBean.getId(), rdid);
											//发送消息提示
											if(specialName.length()>100){
												specialName = specialName.substring(0, 100);
											}
											String content = "报名取消，活动："+ specialName +"，活动时间："+actionTime; //消息内容
											Timestamp createTime = DateUtil.getCurrentCNTimestamp();
											SystemUtil.createMessage(rdid, libcode, content, rdid, createTime, 0);
										}catch(Exception e){
											continue;
										}
									}

									state=1;
									message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
								}else{	
									DAOFactory.getIntegralDAO().deleteReaderAction(id, rdid);
									state=1;
									message = "活动报名取消成功！";
									//发送消息提示
									if(specialName.length()>100){
										specialName = specialName.substring(0, 100);
									}
									String content = "报名取消，活动："+ specialName +"，活动时间："+actionTime; //消息内容
									Timestamp createTime = DateUtil.getCurrentCNTimestamp();
									try {
										SystemUtil.createMessage(rdid, libcode, content, rdid, createTime, 0);
									} catch (Exception e) {
									}
								}
							}
						}else{
							message = "对不起，活动不允许取消报名！";
						}
					}else{
						message = "对不起，当前时间超过报名结束时间，不允许取消报名！";
					}
				}
				
				// Leave runs as its own check after cancel, so only the matching branch acts for a
				// given type.
				if(type.equals("leave")){ //请假登记
					int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
					if(leaveDays!=100){
						Timestamp actStartTime = DateUtil.getCurrentCNTimestamp();
						if(readerActionBean.getDateId() == 0){
							actStartTime = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
						}else{
							actStartTime = CommonUtil.getArrangeActionActStartTime(readerActionBean.getDateId());
						}
						// Leave is possible only before the activity or session start.
						if(now.before(actStartTime)){
							double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime.getTime());
							if(leaveDays!=0){
								boolean isEnable = leaveDays < 0;
								
								if(leaveDays == -24){
									double hours2 = DateUtil.getHoursInRange(now.getTime(), actStartTime.getTime());
									if(hours2>24d){
										isEnable = false;
									}
								}
								
								// A positive leaveDays is compared with the hours until the start:
								// 48 needs at least 48 hours left.
								if((hours>=leaveDays && leaveDays>0) || isEnable){
									DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(id, 3);
									DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id, leaveScore);
									DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(specialId);
									state=1;
									message = "请假申请成功！";
								}else{
									message = "对不起，超过时间限定，不允许请假！";
								}
							}else{
								// Unrestricted leave still applies the leave score and increments
								// the activity's leave count.
								DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(id, 3);
								DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id, leaveScore);
								DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(specialId);
								state=1;
								message = "请假申请成功！";
							}
						}else{
							message = "对不起，超过时间限定，不允许请假！";
						}
					}else{
						message = "对不起，活动不允许请假！";
					}
				}
			}
		}catch(Exception e){}
		
		JSONObject json = new JSONObject();
		json.put("state", state);
		json.put("message", message);
		returnContent = json.toString();
		return returnContent;
	}

	
	/**
	 * 查看用户活动报名记录，rdid账号，dateId活动专场日期ID，date_id为0时是普通活动
	 * @param rdid
	 * @param rdpasswd 无密码时传入空
	 * @param specialId 活动ID
	 * @param dateId 日程安排ID
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String viewReaderAction(String rdid, String rdpasswd, int specialId, int dateId) throws ObjectNotFoundException, DatabaseException, Exception{
		String returnContent = "";
		boolean isReaderFind = false;
		NetOfficeConfig.getApiPermitIp();
		String apiPassword = NetOfficeConfig.getApiPassword();
		String message = "";
		try{
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			// An empty rdpasswd also passes, so callers can view a record without a password, as
			// the Javadoc's note on passing empty describes.
			if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password) || rdpasswd.equals(apiPassword) || rdpasswd.length()==0){
				isReaderFind = true;
			}else{
				message = "帐号和密码不匹配！";
			}
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				if(rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd())) || rdpasswd.equals(readerBean.getRdpasswd()) || rdpasswd.equals(apiPassword) || rdpasswd.length()==0){
					isReaderFind = true;
				}else{
					isReaderFind = false;
					message = "帐号和密码不匹配！";
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号：" + rdid +"的读者记录！";
			}
		}
		
		//用户验证失败
		if(!isReaderFind){
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", message);
			returnContent = json.toString();
			return returnContent;
		}

		
		//获取报名记录
		String limit = "rdid = '" + (rdid == null ? null : rdid.replace("'", "''")) +"' AND special_id = " + specialId;
		if(dateId != 0){
			limit += " AND date_id = " + dateId;
		}
		try{
			ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit);
			
			readerActionBean.getGradeScores();
			
			//活动名称，状态，展示图片
			String specialName = "";
			int specialState = 0 ;
			int gradeSortNumber = 1;
			int isSendEticket = 0;	
			String actionSite = ""; //活动地点
			String actTime = ""; //活动时间
			String actStartTime = ""; //活动开始时间
			String actEndTime = "";	//活动结束时间
			String playBillPic = ""; //展示图片
			// A failing activity lookup leaves the defaults (empty name, times and site), and the
			// record is still returned.
			try{
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				specialName = specialBean.getName();
				specialState = specialBean.getState();
				isSendEticket = specialBean.getIsSendEticket();
				playBillPic = specialBean.getPlaybillPic();
				String compressPic = specialBean.getCompressPic();
				if(playBillPic == null){
					playBillPic = "";
				}
				if(compressPic == null){
					compressPic = "";
				}
				compressPic = compressPic.trim();
				if(compressPic.length() != 0){
					playBillPic = compressPic;
				}
				if(playBillPic.length() != 0){
					playBillPic = "presentpic/" + playBillPic;
				}
				// Dated records append the session's department to the name and replace the times
				// with the session's date and time range.
				if(dateId==0){
					actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
					actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
					actTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
				}else{
					String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
					specialName = specialName + "[" + arrangeDeaprtName + "]";
					String actionDate = CommonUtil.getArrangeActionDateStr(dateId);
					String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
					String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
					actStartTime = actionDate + " " + arrangeStartTime;
					actEndTime = actionDate + " " + arrangeEndTime; 
					actTime = actionDate + " " + arrangeStartTime + " ~ " + arrangeEndTime;
				}
				actionSite = specialBean.getActionSite();
				if(actionSite == null){
					actionSite = "";
				}
			}catch(Exception e){
				
			}
			
			readerActionBean.setSpecialName(specialName);
			readerActionBean.setSpecialState(specialState);
			String registerTime = DateUtil.formatTime(readerActionBean.getRegisterTime());
			String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());
			
			String stateName = "";
			// Only states 0 and 1 map to names; any other state leaves state_name empty.
			if(readerActionBean.getState()==0){
				stateName = "未审核";
			}else if(readerActionBean.getState()==1){
				stateName = "已审核";
			}else if(readerActionBean.getState()==0){
				stateName = "已拒绝";
			}
			
			
			// handler_state tells the client what is possible now: 0 nothing, 1 cancel, 2 leave.
			// Cancel here uses the activity's enrolment end with no session adjustment. A nonzero
			// limit needs the hours since enrolment to be at most cancelHours.
			int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
			int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
			
			//1 : 取消报名 2：请假登记
			int handlerState = 0; //操作状态，0：不可操作，1：可取消报名，2：可请假登记
			//取消时间处理
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
			if(now.before(enterForEndTime)){
				if(cancelHours!=100){
					if(cancelHours!=0){
						double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(), now.getTime());
						if(hours<=cancelHours){
							handlerState = 1;
						}
					}else{
						handlerState = 1;
					}
				}
			}
			
			//请假处理
			if(now.after(enterForEndTime) || handlerState == 0){
				if(leaveDays!=100){
					Timestamp actStartTime2 = DateUtil.getCurrentCNTimestamp();
					if(readerActionBean.getDateId() == 0){
						actStartTime2 = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
					}else{
						// Dated records measure leave against the session's action date from
						// CommonUtil.
						actStartTime2 = CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
					}
					if(now.before(actStartTime2)){
						if(leaveDays!=0){
							// -24 allows leave only within the last 24 hours before the start; any
							// other nonzero value needs at least that many hours left.
							if(leaveDays == -24){
								double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
								if(hours<=24d){
									handlerState = 2;
								}
							}else{
								double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
								if(hours>=leaveDays){
									handlerState = 2;
								}
							}
						}else{
							handlerState = 2;
						}
					}
				}
			}

			// Attendance state 3, which a leave request sets, removes every option, so leave
			// cannot be requested twice.
			if(readerActionBean.getAttendanceState()==3){
				handlerState=0;
			}

									
			JSONObject jsoncell = new JSONObject();
			jsoncell.put("id", specialId);
			jsoncell.put("name", specialName);
			jsoncell.put("reader_action_id", readerActionBean.getId());
			jsoncell.put("act_time", actTime);
			jsoncell.put("play_bill_pic", playBillPic);
			jsoncell.put("date_id", readerActionBean.getDateId());
			jsoncell.put("action_site", actionSite);
			jsoncell.put("libcode", readerActionBean.getLibcode());
			jsoncell.put("grade_scores", readerActionBean.getGradeScores());
			jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());
			// register_time is blanked when it equals enter_for_time, so clients see it only after
			// a separate registration time was recorded.
			jsoncell.put("register_time", registerTime.equals(enterForTime) ? "":registerTime);
			jsoncell.put("attendance_state", readerActionBean.getAttendanceState());
			jsoncell.put("attendance_state_name", CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
			jsoncell.put("library_user", readerActionBean.getLibraryUser()==null ? "" : readerActionBean.getLibraryUser());
			jsoncell.put("valuation", readerActionBean.getValuation()==null ? "" : readerActionBean.getValuation());
			jsoncell.put("total_score", readerActionBean.getTotalScore());
			jsoncell.put("state", readerActionBean.getState());
			jsoncell.put("state_name", stateName);
			jsoncell.put("handler_state", handlerState);
			jsoncell.put("refuse_content", readerActionBean.getRefuseContent()==null ? "" : readerActionBean.getRefuseContent());
			jsoncell.put("enter_for_time", enterForTime);
			
			returnContent = jsoncell.toString();
			
		}catch(Exception e){
			// Any failure in finding or rendering the record produces the same not-found reply.
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", "查找不到相应的活动报名记录！");
			returnContent = json.toString();
		}
		return returnContent;
	}

  public static String viewMobileReaderAction(String mobile, String password, int specialId, int dateId)
    throws ObjectNotFoundException, DatabaseException, Exception
  {
    String returnContent = "";
    boolean isReaderFind = false;

    NetOfficeConfig.getApiPermitIp();
    String apiPassword = NetOfficeConfig.getApiPassword();
    String message = "";
    String rdid = "";
    // Mobile lookups need the configured API password itself; reader passwords are not accepted
    // here.
    if (!password.equals(apiPassword)) {
      JSONObject json = new JSONObject();
      json.put("state", 0);
      json.put("message", "接口验证密码不通过！");
      returnContent = json.toString();
      return returnContent;
    }
    try
    {
      // The reader is resolved from the mobile number, and the query below uses the rdid found
      // there.
      ReaderBean readerBean = DAOFactory.getReaderDAO().getBeanByMobile(mobile);
      rdid = readerBean.getRdid();
      isReaderFind = true;
    } catch (ObjectNotFoundException msg) {
      message = "没有查到手机号码:" + mobile + "的读者！";
    }
    if (!isReaderFind) {
      JSONObject json = new JSONObject();
      json.put("state", 0);
      json.put("message", message);
      returnContent = json.toString();
      return returnContent;
    }
    // Quotes in the resolved rdid are doubled before it enters the SQL literal.
    String limit = "rdid = '" + rdid.replace("'", "''") + "' AND special_id = " + specialId;
    if (dateId != 0) {
      limit = limit + " AND date_id = " + dateId;
    }

    try
    {
      ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit);

      readerActionBean.getGradeScores();

      String specialName = "";
      int specialState = 0;

      int gradeSortNumber = 1;
      int isSendEticket = 0;
      String actionSite = "";
      String actTime = "";
      String actStartTime = "";
      String actEndTime = "";
      String playBillPic = "";
      // Activity details are optional: a failed lookup leaves the defaults and the record is still
      // reported.
      try {
        IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
        specialName = specialBean.getName();
        specialState = specialBean.getState();

        isSendEticket = specialBean.getIsSendEticket();
        playBillPic = specialBean.getPlaybillPic();
        String compressPic = specialBean.getCompressPic();
        if (playBillPic == null) playBillPic = "";
        if (compressPic == null) compressPic = "";
        compressPic = compressPic.trim();
        if (compressPic.length() != 0) playBillPic = compressPic;
        if (playBillPic.length() != 0) playBillPic = "presentpic/" + playBillPic;
        if (dateId == 0) {
          actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());

          actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
          actTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
        }
        else {
          String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
          specialName = specialName + "[" + arrangeDeaprtName + "]";

          String actionDate = CommonUtil.getArrangeActionDateStr(dateId);

          String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
          String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
          actStartTime = actionDate + " " + arrangeStartTime;

          actEndTime = actionDate + " " + arrangeEndTime;

          actTime = actionDate + " " + arrangeStartTime + " ~ " + arrangeEndTime;
        }

        actionSite = specialBean.getActionSite();
        if (actionSite == null) actionSite = "";
      }
      catch (Exception ignored)
      {
      }

      readerActionBean.setSpecialName(specialName);
      readerActionBean.setSpecialState(specialState);
      String registerTime = DateUtil.formatTime(readerActionBean.getRegisterTime());
      String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());

      String stateName = "";
      if (readerActionBean.getState() == 0)
        stateName = "未审核";
      else if (readerActionBean.getState() == 1)
        stateName = "已审核";
      else if (readerActionBean.getState() == 0) {
        stateName = "已拒绝";
      }
      int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
      int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
      Timestamp now = DateUtil.getCurrentCNTimestamp();
      Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
      int handlerState = 0;

      // Cancel is possible before the enrolment end unless cancelHours is 100; a nonzero limit
      // needs the hours since enrolment to be at most that limit.
      if ((now.before(enterForEndTime)) && (cancelHours != 100))
      {
        if (cancelHours != 0) {
          double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(), now.getTime());
          if (hours <= cancelHours) {
            handlerState = 1;
          }
        }
        else
        {
          handlerState = 1;
        }
      }

      // Leave uses the same window rules as viewReaderAction, measured against the session date
      // for dated records.
      if ((now.after(enterForEndTime)) || (handlerState == 0))
      {
        if (leaveDays != 100) {
          Timestamp actStartTime2 = DateUtil.getCurrentCNTimestamp();
          if (readerActionBean.getDateId() == 0)
          {
            actStartTime2 = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
          }
          else actStartTime2 = CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
          if (now.before(actStartTime2))
          {
            if (leaveDays != 0)
            {
              if (leaveDays == -24)
              {
                double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
                if (hours <= 24.0D)
                  handlerState = 2;
              }
              else {
                double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
                if (hours >= leaveDays) {
                  handlerState = 2;
                }
              }
            }
            else handlerState = 2;

          }

        }

      }

      // A record already on leave (attendance state 3) gets handler_state 0.
      if (readerActionBean.getAttendanceState() == 3) {
        handlerState = 0;
      }

      JSONObject jsoncell = new JSONObject();
      jsoncell.put("id", specialId);
      jsoncell.put("name", specialName);
      jsoncell.put("reader_action_id", readerActionBean.getId());
      jsoncell.put("act_time", actTime);
      jsoncell.put("play_bill_pic", playBillPic);
      jsoncell.put("date_id", readerActionBean.getDateId());
      jsoncell.put("action_site", actionSite);
      jsoncell.put("libcode", readerActionBean.getLibcode());
      jsoncell.put("grade_scores", readerActionBean.getGradeScores());
      jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());
      jsoncell.put("register_time", registerTime.equals(enterForTime) ? "" : registerTime);
      jsoncell.put("attendance_state", readerActionBean.getAttendanceState());
      jsoncell.put("attendance_state_name", CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
      jsoncell.put("library_user", readerActionBean.getLibraryUser() == null ? "" : readerActionBean.getLibraryUser());
      jsoncell.put("valuation", readerActionBean.getValuation() == null ? "" : readerActionBean.getValuation());
      jsoncell.put("total_score", readerActionBean.getTotalScore());
      jsoncell.put("state", readerActionBean.getState());
      jsoncell.put("state_name", stateName);
      jsoncell.put("handler_state", handlerState);
      jsoncell.put("refuse_content", readerActionBean.getRefuseContent() == null ? "" : readerActionBean.getRefuseContent());
      jsoncell.put("enter_for_time", enterForTime);
      returnContent = jsoncell.toString();
    }
    catch (Exception e) {
      // Failures after authentication produce the not-found reply, not an exception.
      JSONObject json = new JSONObject(); json.put("state", 0); json.put("message", "查找不到相应的活动报名记录！");
      returnContent = json.toString();
    }

    return returnContent;
  }

  public static String listReaderActionBySpecialId(int specialId, int signType)
    throws DatabaseException
  {
    String returnContent = "";

    try
    {
      String limit = "special_id = " + specialId;
      // signType 1 keeps only records in attendance states 1, 2 or 4 and outputs register_time.
      // signType 0 outputs enter_for_time; other values output rdid only.
      if (signType == 1) {
        limit = limit + " AND attendance_state IN (1, 2, 4)";
      }

      // Fetches up to 10000 records from offset 0 in id order, so all records up to that cap come
      // in one array.
      Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(0, 10000, "id ASC", limit);

      JSONArray specialJsonCells = new JSONArray();
      Iterator readerActionIter = readerActionBeans.iterator();
      while (readerActionIter.hasNext()) {
        ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();

        JSONObject jsoncell = new JSONObject();
        jsoncell.put("rdid", readerActionBean.getRdid());
        if (signType == 0)
          jsoncell.put("enter_for_time", DateUtil.formatTime(readerActionBean.getEnterForTime()));
        if (signType == 1) {
          jsoncell.put("register_time", DateUtil.formatTime(readerActionBean.getRegisterTime()));
        }

        specialJsonCells.add(jsoncell);
      }

      // Any exception leaves returnContent as "", not an empty JSON array.
      returnContent = specialJsonCells.toString();
    }
    catch (Exception ignored) {
    }
    return returnContent;
  }

  public static JSONArray listActionProxyHistoryBeans(String rdid) throws DatabaseException {
    String returnContent = "";

    JSONArray jsonCells = new JSONArray();
    try
    {
      // Proxy history rows for the reader become cells of id, proxy rdid, identity, name and
      // mobile.
      Collection actionProxyHistoryBeans = DAOFactory.getReaderActionDAO().getActionProxyHistoryBeans(rdid);

      Iterator actionProxyHistoryIter = actionProxyHistoryBeans.iterator();
      while (actionProxyHistoryIter.hasNext()) {
        ActionProxyHistoryBean actionProxyHistoryBean = (ActionProxyHistoryBean)actionProxyHistoryIter.next();

        JSONObject jsoncell = new JSONObject();
        jsoncell.put("id", actionProxyHistoryBean.getId());
        jsoncell.put("proxyRdid", actionProxyHistoryBean.getProxyRdid());
        jsoncell.put("identity", actionProxyHistoryBean.getIdentity());
        jsoncell.put("name", actionProxyHistoryBean.getName());
        jsoncell.put("mobile", actionProxyHistoryBean.getMobile());

        jsonCells.add(jsoncell);
      }

      // On an exception, the same array is returned with whatever cells were added before the
      // failure.
      return jsonCells;
    } catch (Exception e) {
    }
    return jsonCells;
  }

  public static JSONArray listBlacklistReader(String libcode)
    throws DatabaseException
  {
    String returnContent = "";

    JSONArray jsonCells = new JSONArray();
    try
    {
      // "r.rdid is not null" acts as a match-all condition on the aliased reader table; a library
      // code replaces it with a library filter.
      String limit = "r.rdid is not null";
      if (libcode.length() != 0) {
        // quotes are doubled so the library code cannot break out of the SQL literal
        limit = "r.rdlib = '" + libcode.replace("'", "''") + "'";
      }
      // Rows are counted first and then fetched with that count as the page size from offset 0, so
      // one call returns every matching row.
      int number = DAOFactory.getReaderDAO().getNumberOfReaderFreeszeBeansByLimit(limit);
      Collection readerFreeszeDayBeans = DAOFactory.getReaderDAO().getReaderFreeszeBeansByLimit(0, number, "", "", limit);

      Iterator readerFreeszeDayIter = readerFreeszeDayBeans.iterator();
      while (readerFreeszeDayIter.hasNext()) {
        ReaderFreeszeDayBean readerFreeszeDayBean = (ReaderFreeszeDayBean)readerFreeszeDayIter.next();
        String rdname = "";
        String rdlib = "";
        // Name and library come from the reader record; a failed lookup leaves both empty but
        // keeps the row.
        try {
          ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(readerFreeszeDayBean.getRdid());
          rdname = readerBean.getRdname();
          rdlib = readerBean.getRdlib();
        }
        catch (Exception ignored) {
        }
        JSONObject jsoncell = new JSONObject();
        jsoncell.put("rdid", readerFreeszeDayBean.getRdid());
        jsoncell.put("rdname", rdname);
        jsoncell.put("libcode", rdlib);
        // The freeze end day is shown in DateUtil's date-only format.
        jsoncell.put("freezeEndDay", DateUtil.formatDate(readerFreeszeDayBean.getFreezeEndDay()));
        jsonCells.add(jsoncell);
      }

      return jsonCells;
    }
    catch (Exception ignored) {
    }
    return jsonCells;
  }

	public static String listReaderAction(String rdid, String rdpasswd, int state, int historyState, int attendanceState,int offset,int rows,String contentType,String baseUrl) throws ObjectNotFoundException, DatabaseException, Exception {		
		// Unlike the cancel methods, this method has no outer catch around its DAO calls, so
		// database failures after authentication reach the caller.
		String apiPermitIp =NetOfficeConfig.getApiPermitIp();
		String apiPassword =NetOfficeConfig.getApiPassword();		
		String returnContent="";
		boolean isReaderFind =false;
		String message="";
		try {		   
		   	ReaderBean readerBean=DAOFactory.getReaderDAO().getBean(rdid); 
		   	String password =readerBean.getRdpasswd();

	       	// Access is refused only when rdpasswd matches none of MD5(stored), stored, or the API
	       	// password.
	       	if(!rdpasswd.equals(MD5.MD5Encode(password))  
	       			&& !rdpasswd.equals(password) 
	       			&& !rdpasswd.equals(apiPassword)){
	   
       			message="密码错误！";
	       	}else{
	       		isReaderFind=true;	       		
	       	}

		} catch (ObjectNotFoundException e) {

		   	try {
		   		
		   	   	// Readers missing from the main table are checked in the temporary table under the
		   	   	// same three-way match.
		   	   	ReaderBean readerBean=DAOFactory.getReaderDAO().getTmpReaderBean(rdid); 
		   	  	String readerLibCode =readerBean.getRdlib();

		       	if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))  
		       			&& !rdpasswd.equals(readerBean.getRdpasswd()) 
		       			&& !rdpasswd.equals(apiPassword)){
		       		isReaderFind=false;
		   
	       			message="帐号和密码不匹配！";
		       	}else{	    
		       		isReaderFind=true;		       		
		       	}	        
			} catch (ObjectNotFoundException ex) {
				isReaderFind=false;
	   			message="找不到帐号："+rdid+"的读者记录！";
	       }
		} 
		
		if(!isReaderFind){

   			JSONObject json =new JSONObject();
   			json.put("state",0);
   			json.put("message",message);
       		returnContent=json.toString();
       		return returnContent;		
		}
		
		// quotes doubled so the id cannot break out of the SQL literal
		String limit = "rdid = '"+rdid.replace("'", "''")+"'";
		
		Timestamp now = DateUtil.getCurrentCNTimestamp();		
		String nowTime =DateUtil.formatTime(now);
		
		// state filters by the activity's times through a subquery: 1 sign-in not started, 2
		// sign-in open, 3 activity state 3, 4 ended, 5 running. Any other value adds no filter.
		if(state == 1){
			limit += " AND special_id IN (SELECT id FROM integral_act_special "
				+"WHERE TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '"+nowTime+"')";
			
		}else if(state == 2){
			limit += " AND special_id IN (SELECT id FROM integral_act_special "
				+"WHERE TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+nowTime+"' "
				+"AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowTime+"')";
		}else if(state == 3){
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE state = 3)";
		}else if(state == 4){
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '"+nowTime+"')";
		}else if(state == 5){
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+nowTime+"'"
				+" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowTime+"')";
		}
		
		// historyState compares act_end_time with SYSDATE, the database clock, while the state
		// filters above use the application's China timestamp.
		if(historyState == 1){
			limit += " AND act_end_time > SYSDATE";
		}
		
		if(historyState == 2) {
			limit += " AND act_end_time < SYSDATE";
		}		
		
		// The count and page use the same filter, and an offset past the total falls back to 0.
		int totalBeans=DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(limit);
		if(offset>totalBeans){
			offset =0;
		}
		
		Collection readerActionBeans=DAOFactory.getReaderActionDAO().getBeansByLimit(offset, rows, "enter_for_time desc", limit); 
		
		JSONObject specialJson = new JSONObject();		
		JSONArray specialJsonCells = new JSONArray();
		
		specialJson.put("total",totalBeans);
		specialJson.put("offset",offset);
		specialJson.put("rows",rows);		

		Iterator readerActionIter = readerActionBeans.iterator();
		while(readerActionIter.hasNext()){	
			ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
			
			// Each record triggers its own activity lookup and CommonUtil calls, so the cost grows
			// with the page size.
			int specialId = readerActionBean.getSpecialId();
			readerActionBean.getGradeScores();
			int dateId = readerActionBean.getDateId();
			
			String specialName = "";
			int specialState = 0;
			int gradeSortNumber =1; 
			int isSendEticket=0;
			String actionSite="";
			String actTime="";
			String actStartTime="";
			String actEndTime="";
			String playBillPic="";
			
			try {
				IntegralActSpecialBean specialBean=DAOFactory.getIntegralActSpecialDAO().getBean(specialId);  
				specialName =specialBean.getName();
				specialState = specialBean.getState();
				isSendEticket = specialBean.getIsSendEticket();
				playBillPic = specialBean.getPlaybillPic();
				String compressPic=specialBean.getCompressPic();
				
				if(playBillPic==null){
					playBillPic="";
				}
				if(compressPic==null){
					compressPic="";
				}
				/**
				 * 无论是否为空、空字串，改为读取压缩图片(如果有存对应压缩图片，则替换playBillPic)
				 */
				compressPic =compressPic.trim();
				if(compressPic.length()!=0){
					playBillPic =compressPic;
				}				
				if(playBillPic.length()!=0){
					playBillPic ="presentpic/"+playBillPic;
				}
				
				if(dateId == 0) {
					actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
					actEndTime=DateUtil.formatWatchTime(specialBean.getActEndTime());					
					actTime=DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
					
				}else {
					String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
					specialName = specialName+"["+arrangeDeaprtName+"]";					
					String arrangeDate = CommonUtil.getArrangeActionDateStr(dateId);
					String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
					String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
					
					actStartTime = arrangeDate +" "+arrangeStartTime;
					actEndTime=arrangeDate +" "+arrangeEndTime;
					actTime = arrangeDate +" "+arrangeStartTime +" ~ "+arrangeEndTime;					
				}		
				actionSite =specialBean.getActionSite();
				if(actionSite == null) {
					actionSite = "";
				}
			} catch (Exception e) {}

			readerActionBean.setSpecialName(specialName);
			readerActionBean.setSpecialState(specialState);
			
			String registerTime =DateUtil.formatTime(readerActionBean.getRegisterTime());
			String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());

			String stateName = "";
			// States 0 and 1 get names; other values leave state_name empty.
			if(readerActionBean.getState() == 0) {
				stateName = "未审核";
			}else if(readerActionBean.getState() == 1){
				stateName = "已审核";
			}else if(readerActionBean.getState() == 0){
				stateName = "已拒绝";
			}
			
			int cancelHours=CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
			int leaveDays=CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());							
			Timestamp enterForEndTime=CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
			int handlerState = 0;
			
			// For dated records, the cancel deadline is pulled back to the session's sign-in start
			// when that comes first, as in cancelReaderAction.
			if(dateId!=0) {
				Timestamp signStartTime=CommonUtil.getArrangeActionSignStartTime(dateId);
				if(enterForEndTime.after(signStartTime)){
					enterForEndTime=signStartTime;
				}
			}			
			// Cancel is open before the deadline unless cancelHours is 100. 0 means unlimited;
			// otherwise the hours since enrolment must be at most the limit.
			if(now.before(enterForEndTime)&& cancelHours!=100){
				if(cancelHours!=0) {
					double hours=DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(),now.getTime());
					if(hours<=cancelHours){					
						handlerState = 1;
					}
				}else {
					handlerState = 1;							
				}					
			}
			// Leave is checked when the deadline has passed or cancel is unavailable, and never
			// when leaveDays is 100.
			if((now.after(enterForEndTime) || handlerState == 0) && leaveDays != 100 ){
				Timestamp actionStartTime=DateUtil.getCurrentCNTimestamp();
				if(readerActionBean.getDateId()==0) {
					actionStartTime=CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
				}else {
					actionStartTime=CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
				}
				if(now.before(actionStartTime)){
					if(leaveDays!=0) {
						//表示无限制按小时计算
						if(leaveDays == -24) {
							double hours=DateUtil.getHoursInRange(now.getTime(),actionStartTime.getTime());
							if(hours<=24){					
								handlerState = 2;
							}							
						} else {
							double hours=DateUtil.getHoursInRange(now.getTime(),actionStartTime.getTime());
							if(hours>=leaveDays){					
								handlerState = 2;
							}													
						}
					}else {
						handlerState = 2;								
					}						
				}	
			}
			
			if(readerActionBean.getAttendanceState() == 3) {
				handlerState = 0;
			}			
			// Activities that issue e-tickets add the reader's ticket code. A lookup failure
			// leaves it null, which becomes "" in the output.
			if(isSendEticket == 1) {
				try {
					String ticketNumberCode=DAOFactory.getActionEticketDAO().getTicketNumberCode(specialId, rdid);
					readerActionBean.setTicketNumberCode(ticketNumberCode);
				} catch (Exception e) {						
				}
			}
		
			JSONObject jsoncell = new JSONObject();

			jsoncell.put("id", specialId); 
			jsoncell.put("name", specialName);
			jsoncell.put("reader_action_id", readerActionBean.getId());
			jsoncell.put("rdid", readerActionBean.getRdid());
			jsoncell.put("rdname", readerActionBean.getRdname());
			jsoncell.put("act_time", actTime);
			jsoncell.put("play_bill_pic", playBillPic);
			jsoncell.put("date_id", readerActionBean.getDateId());
			jsoncell.put("action_site", actionSite);
			jsoncell.put("libcode", readerActionBean.getLibcode());			
			jsoncell.put("grade_scores", readerActionBean.getGradeScores());
			jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());
			jsoncell.put("register_time", registerTime.equals(enterForTime)?"":registerTime);			
			jsoncell.put("attendance_state", readerActionBean.getAttendanceState());
			jsoncell.put("attendance_state_name", CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
			jsoncell.put("library_user", readerActionBean.getLibraryUser()==null?"":readerActionBean.getLibraryUser());
			jsoncell.put("valuation", readerActionBean.getValuation()==null?"":readerActionBean.getValuation());
			jsoncell.put("total_score", readerActionBean.getTotalScore());
			jsoncell.put("ticket_number", readerActionBean.getTicketNumberCode()==null?"":readerActionBean.getTicketNumberCode());			
			jsoncell.put("state", readerActionBean.getState());
			jsoncell.put("state_name", stateName);
			jsoncell.put("handler_state", handlerState);
			jsoncell.put("refuse_content", readerActionBean.getRefuseContent()==null?"":readerActionBean.getRefuseContent());
			jsoncell.put("enter_for_time", enterForTime);
			
			specialJsonCells.add(jsoncell);
		}		
		specialJson.put("data", specialJsonCells);
		
		// Rows are ordered by enrolment time, newest first, as requested from the DAO.
		returnContent=specialJson.toString();
		
		return returnContent;
	}


    /**
	 * 
	 * 实现功能：根据手机号码，查询出对应读者的约定活动列表信息
	 * @param state 1:签到未开始  2:签到中 3:活动状态为3 4:已结束 5:进行中 其他:全部
	 */
	public static String listMobileReaderAction(String mobile, String password, int state, int attendanceState, int offset, int rows, String contentType, String baseUrl) throws ObjectNotFoundException, DatabaseException, Exception {
		String returnContent = "";
		NetOfficeConfig.getApiPermitIp();
		String apiAuthenStr = NetOfficeConfig.getApiPassword();
		// Mobile listings need the API password exactly; reader passwords are not checked.
		if (!password.equals(apiAuthenStr)){
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", "接口验证密码不通过！");
			returnContent = json.toString();
			return returnContent;
		}
		
		boolean isReaderFind = false;
		String message = "";
		String rdid = "";
		try{
			// The reader found by mobile supplies the rdid used in the record filter below.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBeanByMobile(mobile);
			rdid = readerBean.getRdid();
			isReaderFind = true;
		}catch(ObjectNotFoundException e){
			message = "没有查到手机号码:" + mobile + "的读者！";
		}
		if (!isReaderFind){
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", message);
			returnContent = json.toString();
			return returnContent;
		}
		String limit = "rdid = '" + rdid + "'";
		Timestamp now = DateUtil.getCurrentCNTimestamp();
	    //已预约待开始
		String nowTime = DateUtil.formatTime(now);
		// The state codes match listReaderAction, and there is no historyState filter in this
		// variant.
		if (state == 1){
			limit += " AND special_id IN (SELECT id FROM integral_act_special " +
			         "WHERE TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "')";
		}else if (state == 2){//签到中
			limit += " AND special_id IN (SELECT id FROM integral_act_special " +
			         "WHERE TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "' " +
			         "AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "')";
		}else if(state == 3){
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE state = 3)";
		}else if(state == 4){//已结束
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "')";
		}else if(state == 5){//进行中
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" +
					" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "')";
		}
		
		// Newest enrolments come first; the count runs first so an offset past the total resets to
		// 0.
		String orderBy = "enter_for_time desc";
		int specialNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(limit);//总记录数
		if (offset > specialNum){
			offset = 0;
		}
		Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(offset, rows, orderBy, limit);

		JSONObject specialJson = new JSONObject();
		JSONArray specialJsonCells = new JSONArray();	
		
		specialJson.put("total", specialNum);
		specialJson.put("offset", offset);
		specialJson.put("rows", rows);
	    Iterator readerActionIter = readerActionBeans.iterator();
	    while (readerActionIter.hasNext()){
	    	ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
	    	int specialId = readerActionBean.getSpecialId();
	    	// The grade score is read before the activity lookup and used directly in the cell.
	    	int gradeScores = readerActionBean.getGradeScores();
	    	int dateId = readerActionBean.getDateId();
	    	String actTime = "";
	    	String specialName = "";
	    	int specialState = 0;
	    	int isScoreManager = 1;
	    	int isSendEticket = 0;
	    	String actionSite = "";
	    	String actStartTime = "";
			String actEndTime = "";
			String playBillPic = "";
			try{
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				specialName = specialBean.getName();
				specialState = specialBean.getState();
				isSendEticket = specialBean.getIsSendEticket();
				playBillPic = specialBean.getPlaybillPic();
				String compressPic = specialBean.getCompressPic();
				if (playBillPic == null){
					playBillPic = "";
				}
				if (compressPic == null){
					compressPic = "";
				}
				compressPic = compressPic.trim();
				if (compressPic.length() != 0){
					playBillPic = compressPic;
				}
				if (playBillPic.length() != 0){
					playBillPic = "presentpic/" + playBillPic;
				}
				// Undated records show the activity's own times; dated ones add the session's
				// department and its date and time range.
				if (dateId == 0){
					actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
					actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
					actTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
				}else{
					//自定义活动时间，覆盖活动的日期和开始结束时间
					String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
					specialName += "[" + arrangeDeaprtName + "]";
					
					String actionDate = CommonUtil.getArrangeActionDateStr(dateId);
					String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
					String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
					actStartTime = actionDate + " " + arrangeStartTime;
					actEndTime = actionDate + " " + arrangeEndTime;
					actTime = actionDate + " " + arrangeStartTime + " ~ " + arrangeEndTime;
				}		
				
				actionSite = specialBean.getActionSite();
				if (actionSite == null){
					actionSite = "";
				}
			}catch(Exception ex){
			}
	    	readerActionBean.setSpecialName(specialName);
	    	readerActionBean.setSpecialState(specialState);
	    	String registerTime = DateUtil.formatTime(readerActionBean.getRegisterTime());
	    	String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());
	    	
	    	String stateName = "";
	    	// Here state 2 also maps to a rejected label, so states 0, 1 and 2 all get names.
	    	if (readerActionBean.getState() == 0){
	    		stateName = "未审核";
	    	}else if (readerActionBean.getState() == 1){
	    		stateName = "已审核";
	    	}else if (readerActionBean.getState() == 2){
	    		stateName = "已拒绝";
	    	}
			
			//判断活动是否允许取消
			int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
			int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
			
			//报名截止前可取消活动
			Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
			int handlerState = 0;//是否处理状态 0:等待 1:可取消 2:可请假
			// The cancel deadline moves earlier to the session's sign-in start when that comes
			// first.
			if (dateId != 0){
				//自定义时间段的签到开始时间
				Timestamp signStartTime = CommonUtil.getArrangeActionSignStartTime(dateId);
				if (enterForEndTime.after(signStartTime)){
					enterForEndTime = signStartTime;
				}
			}
			
			// Cancel is offered before the deadline unless cancelHours is 100; a nonzero limit
			// needs the hours since enrolment to be at most that limit.
			if (now.before(enterForEndTime) && cancelHours != 100){
				if (cancelHours != 0){
					//判断取消时间应在多少小时内
					double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(), now.getTime());
					if (hours <= cancelHours){
						handlerState = 1;
					}
				}else{
					handlerState = 1;
				}
			}
			
			// Leave may replace a cancel option once the deadline has passed; -24 limits it to the
			// final 24 hours, and a positive value needs at least that many hours left.
			if (now.after(enterForEndTime) || handlerState == 0){//允许请假
				if (leaveDays != 100){
					Timestamp actStartTime2 = DateUtil.getCurrentCNTimestamp();
					if (readerActionBean.getDateId() == 0){
						actStartTime2 = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
					}else{
						//自定义活动时间，覆盖活动的日期和开始结束时间
						actStartTime2 = CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
					}
					if (now.before(actStartTime2)){
						//判断是否在请假的日期内
						if (leaveDays != 0){
							if (leaveDays == -24){//24小时
								double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
								if (hours <= 24){
									handlerState = 2;
								}
							}else{
								double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
								if (hours >= leaveDays){
									handlerState = 2;
								}
							}
						}else{
							handlerState = 2;
						}
					}
				}
			}
			
			// Records already on leave get no further action.
			if (readerActionBean.getAttendanceState() == 3){
				handlerState = 0;
			}
			
			// The e-ticket code is looked up by activity and reader, and a failure leaves it
			// empty.
			if (isSendEticket == 1){
				try{
					String ticketNumberCode = DAOFactory.getActionEticketDAO().getTicketNumberCode(specialId, rdid);
					readerActionBean.setTicketNumberCode(ticketNumberCode);
					
				}catch(Exception ex){
					
				}
			}
			
			
			JSONObject jsoncell = new JSONObject();	
			jsoncell.put("id", specialId);
			jsoncell.put("name", specialName);	
			jsoncell.put("reader_action_id", readerActionBean.getId());
			jsoncell.put("rdid", readerActionBean.getRdid());	
			jsoncell.put("rdname", readerActionBean.getRdname());	
			jsoncell.put("act_time", actTime);
			jsoncell.put("play_bill_pic", playBillPic);
			jsoncell.put("date_id", readerActionBean.getDateId());//选择的时间段
			jsoncell.put("action_site", actionSite);
			jsoncell.put("libcode", readerActionBean.getLibcode());
			
			jsoncell.put("grade_scores", gradeScores); //等级评价
			jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());//签到分
			jsoncell.put("register_time", (registerTime.equals(enterForTime)) ? "" : registerTime);//扫码时间
			jsoncell.put("attendance_state", readerActionBean.getAttendanceState());//签到状态
			jsoncell.put("attendance_state_name", CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));//签到状态名
			jsoncell.put("library_user", (readerActionBean.getLibraryUser() == null) ? "" : readerActionBean.getLibraryUser());
			jsoncell.put("valuation", (readerActionBean.getValuation() == null) ? "" : readerActionBean.getValuation());//评价
			jsoncell.put("total_score", readerActionBean.getTotalScore());//总积分
			jsoncell.put("ticket_number", (readerActionBean.getTicketNumberCode() == null) ? "" : readerActionBean.getTicketNumberCode());//门票编号
			jsoncell.put("state", readerActionBean.getState());
			jsoncell.put("state_name", stateName);
			jsoncell.put("handler_state", handlerState);//处理状态
			jsoncell.put("refuse_content", (readerActionBean.getRefuseContent() == null) ? "" : readerActionBean.getRefuseContent());
			jsoncell.put("enter_for_time", enterForTime);
			
			specialJsonCells.add(jsoncell);	
	    }
		specialJson.put("data", specialJsonCells);
		returnContent = specialJson.toString();								
		return returnContent;
	}

	
	
	
	
	/**
	 * 
	 * 实现功能：查询出对应月份所有活动信息（月显示所有活动)
	 * @param monthDate 月份，格式为 YYYY-MM
	 */
	public static String getMonthSpecialJsonInfo(String libcode, int categId, String monthDate){
		String jsonInfo = "";
		try {
			JSONArray jsonCellAry = new JSONArray();
			JSONObject specialJson = new JSONObject();			
			JSONArray specialJsonCells = new JSONArray();	
			//获取所有的活动大类ID，从而查询出相对应的大类的所有小类ID列表
			String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
			// Runs one query per day number 1..31, zero-padded to two digits, against the month
			// string. Example: "2" becomes "02" in monthDate + "-02".
			for (int i=1;i<=31;i++){
				String day = String.valueOf(i);
				if (day.length() == 1){
					day = "0" + day; 
				}
				// The month string is converted with String.valueOf and then quote-doubled, so a
				// null month becomes the text "null" instead of throwing.
				String dateStr = String.valueOf(monthDate).replace("'", "''") + "-" + day;
					//发布状态(0,1)
					String limit = "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND (" +
					"(act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + dateStr + "'" +
					" AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + dateStr + "') " +
					"OR (act_type = 2 AND id IN (SELECT special_id FROM action_date_arrange" +
					" WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '" + dateStr + "')))";
					//分馆
					if (libcode.length() != 0){
						limit += " AND libcode = '" + libcode.replace("'", "''") + "'";
					}
					
					// A top-level category filters to its children only, without its own id. A
					// category with no children, or a failed lookup, falls back to equality.
					if (categId != 0){
						if (categId != 0){
							limit += " AND ";
							String childCategoryIds = "";
							try{
								//大类时取其所有小类ID
								IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categId);
								if (categoryBean.getPId() == 0){
									Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categId);
									int count = 0;
									Iterator categoryIter = childBeans.iterator();
									while (categoryIter.hasNext()){
										IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
										childCategoryIds += childBean.getId();
										if (count < childBeans.size() - 1){
											childCategoryIds += ",";
										}
										count++;
									}
								}
							}catch(Exception ex){
							}
							if (childCategoryIds.length() != 0){
								limit += " category_id IN (" + childCategoryIds + ")";
							}else{
								limit += "category_id = " + categId;
							}
						}
					}else{//活动大类的ID
						
						// With no category, results are limited to all child categories when
						// CommonUtil returns any.
						if (childCategoryIdsStr.length() != 0){
							limit += " AND category_id IN (" + childCategoryIdsStr + ")";
						}
					}

					
					Timestamp now = DateUtil.getCurrentCNTimestamp();//活动状态时需要的时间
					// Each day's query is capped at 1000 rows, newest start first. Activities
					// spanning several days appear once for each day they cover, so the array can
					// repeat activities.
					Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, "act_start_time", "DESC", limit);
					Iterator specialIter = specialBeans.iterator();
					while (specialIter.hasNext()){
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
						String playBillPic = specialBean.getPlaybillPic();
						String playBillMinPic = specialBean.getCompressPic();
						String actionSite = specialBean.getActionSite();
						String playbillPicTag = specialBean.getPlaybillPicTag();
						String definedField1 = specialBean.getDefinedField1();
						String definedField2 = specialBean.getDefinedField2();
						String honouredGuest = specialBean.getHonouredGuest();
						if (actionSite == null){
							actionSite = "";
						}
						if (playBillPic == null){
							playBillPic = "";
						}
						// The literal text "null" stored as the compressed picture is treated the
						// same as no value.
						if (playBillMinPic == null || "null".equals(playBillMinPic)){
							playBillMinPic = "";
						}
						if (playbillPicTag == null){
							playbillPicTag = "";
						}
						if (playBillPic.length() != 0){
							playBillPic = "presentpic/" + playBillPic;
						}
						if (playBillMinPic.length() != 0){
							playBillMinPic = "presentpic/" + playBillMinPic;
						}
						if (definedField1 == null){
							definedField1 = "";
						}
						if (definedField2 == null){
							definedField2 = "";
						}
						if (honouredGuest == null){
							honouredGuest = "";
						}
						
						JSONObject jsoncell = new JSONObject();	
						jsoncell.put("id", specialBean.getId());
						jsoncell.put("title", specialBean.getName());
						
						jsoncell.put("libcode", specialBean.getLibcode());
						jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
						jsoncell.put("act_type", specialBean.getActType());
						jsoncell.put("category_id", specialBean.getCategoryId());
						jsoncell.put("category_name", CommonUtil.getCategoryName(specialBean.getCategoryId()));
						
						jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
						jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
						jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
						jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
						
						//签到开始时间
						jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
						jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
						
						//活动开始时间
						jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
						jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
						jsoncell.put("act_time", DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
						
						jsoncell.put("enter_for_limit_num", specialBean.getEnterForLimitNum());//报名限制人数
						int enterForNum = 0;//已报人数
						// Enrolment counting follows the same all-session and carry rules as the
						// other listings, and is reported as 0 before enrolment opens.
						if (specialBean.getActType() == 2 && specialBean.getIsEnterForAll() == 1){
							//获取报名人数
							enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
							
							//累计携带人
							if (specialBean.getCarryNum() > 0){
								Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());
								for (int j=0;j<rdidV.size();j++){
									String rdidStr = (String)rdidV.get(j);
									int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(), rdidStr);
									enterForNum += rdCarryNum;
								}
							}
						}else{
							//获取报名人数
							enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
							
							//累计携带人
							if (specialBean.getCarryNum() > 0){
								int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialBean.getId());
								enterForNum += rdCarryNum;
							}
						}
						
						if (now.before(specialBean.getEnterForStartTime())){
							enterForNum = 0;
						}
						jsoncell.put("enter_for_num", enterForNum);
						jsoncell.put("act_scores", specialBean.getActScores());
						jsoncell.put("grade_scores", specialBean.getGradeScores());
						jsoncell.put("on_time_score", specialBean.getOnTimeScore());
						jsoncell.put("later_score", specialBean.getLaterScore());
						jsoncell.put("leave_score", specialBean.getLeaveScore());
						jsoncell.put("non_arrival_score", specialBean.getNonArrivalScore());
						jsoncell.put("leave_early_score", specialBean.getLeaveEarlyScore());
						
						jsoncell.put("play_bill_pic", playBillPic);
						jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
						jsoncell.put("action_site", actionSite);
						jsoncell.put("honoured_guest", honouredGuest);
						
						jsoncell.put("view_count", specialBean.getViewCount());
						jsoncell.put("focus_count", specialBean.getFocusCount());
						jsoncell.put("is_not_sign", specialBean.getIsNotSign());
						jsoncell.put("commend_count", specialBean.getCommendCount());
						jsoncell.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());
						
						jsoncell.put("carry_num", specialBean.getCarryNum());
						String ageInfo = specialBean.getStartAge() + "至" + specialBean.getEndAge() + "周岁";
						if (specialBean.getStartAge() == 0 && specialBean.getEndAge() == 0){
							ageInfo = "无限制";
						}
						jsoncell.put("age_limit", ageInfo);
						
						jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));	
						
						specialJsonCells.add(jsoncell);	
					}
			}		
			// All days' activities end up in one flat array under "actions", with no per-day
			// grouping.
			specialJson.put("actions", specialJsonCells);
			jsonInfo = specialJson.toString();
		} catch (Exception e) {
		}
		
		return jsonInfo;
	}

	/**
	 * 得到指定日期特色文化活动的json信息的字符串
	 * 
	 * @param libcode
	 *            分馆代码，为空时不按分馆限制
	 * @param categoryId
	 *            活动类别ID，为0时不按类别限制
	 * @param dateStr
	 *            日期（YYYY-MM-DD）
	 * @return 活动的json信息，出错时为空字符串
	 */
	public static String getDateSpecialJsonInfo(String libcode, int categoryId, String dateStr) {
		String jsonInfo = "";
		try {
			JSONArray specialJsonArray = new JSONArray();
			JSONObject specialJson = new JSONObject();
			JSONArray specialJsonCells = new JSONArray();
			String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
			// 单引号转义，防止SQL注入
			String safeDateStr = String.valueOf(dateStr).replace("'", "''");
			// Non-type-2 activities match when the date falls within their start and end days;
			// type-2 activities match when they have a session arranged on that date.
			String limit = "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND ((act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + safeDateStr + "'" + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + safeDateStr + "') OR (act_type = 2 AND id IN (SELECT special_id FROM action_date_arrange"+" WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '" + safeDateStr + "')))";
			if (libcode.length() != 0) {
				limit = limit + " AND libcode = '" + libcode.replace("'", "''") + "'";
			}
			// A top-level category expands to its children only; otherwise, or on a failed lookup,
			// the given id is matched directly.
			if (categoryId!=0){
				if (categoryId!=0){
					limit = limit + " AND ";
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean cateBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						if (cateBean.getPId()==0){
							Collection childCateBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int count = 0;
							for (Iterator itr = childCateBeans.iterator();itr.hasNext();){
								IntegralActCategoryBean childCateBean = (IntegralActCategoryBean)itr.next();
								childCategoryIds=childCategoryIds+childCateBean.getId();
								if (count<childCateBeans.size()-1){
									childCategoryIds=childCategoryIds+",";
								}
								count++;
							}
						}
					} catch (Exception ex) {
						
					}
					if (childCategoryIds.length()!=0){
						limit = limit + " category_id IN ("+childCategoryIds+")";
					}else {
						limit = limit + "category_id = " + categoryId;
					}
				}
			}else{
				if(childCategoryIdsStr.length()!=0){
					limit += " AND category_id IN ("+childCategoryIdsStr+")";
				}
			}
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			// Up to 1000 matching activities are read, earliest start first, for this single date.
			Collection specialColl = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, "act_start_time", "ASC", limit);
			for (Iterator it = specialColl.iterator(); it.hasNext();) {
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean) it.next();
				String playBillPic = specialBean.getPlaybillPic();
				String playBillMinPic = specialBean.getCompressPic();
				String actionSite = specialBean.getActionSite();
				String playbillPicTag = specialBean.getPlaybillPicTag();
				String definedField1 = specialBean.getDefinedField1();
				String definedField2 = specialBean.getDefinedField2();
				String honouredGuest = specialBean.getHonouredGuest();

				if (actionSite==null){
					actionSite="";
				}
				if (playBillPic==null){
					playBillPic = "";
				}
				if (playBillMinPic==null || "null".equals(playBillMinPic)){
					playBillMinPic = "";
				}
				if (playbillPicTag==null){
					playbillPicTag = "";
				}
				if (playBillPic.length() != 0) {
					playBillPic = "presentpic/" + playBillPic;
				}
				if (playBillMinPic.length() != 0) {
					playBillMinPic = "presentpic/" + playBillMinPic;
				}
				if (definedField1==null){
					definedField1 = "";
				}
				if (definedField2==null){
					definedField2 = "";
				}
				if (honouredGuest==null){
					honouredGuest = "";
				}
				JSONObject jsoncell = new JSONObject();
				jsoncell.put("id", specialBean.getId());
				jsoncell.put("title", specialBean.getName());
				jsoncell.put("libcode",specialBean.getLibcode());
				jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
				jsoncell.put("act_type", specialBean.getActType());
				jsoncell.put("category_id",specialBean.getCategoryId());
				jsoncell.put("category_name",CommonUtil.getCategoryName(specialBean.getCategoryId()));
				jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
				jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime())); //报名起始时间
				jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));// 报名结束时间
				jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime())); //签到起始时间
				jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));//签到结束时间
				jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime())); // 特色活动起始时间
				jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));// 特色活动结束时间
				jsoncell.put("act_time", DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
				jsoncell.put("enter_for_limit_num", specialBean.getEnterForLimitNum());// 报名人数上限
				int enterForNum = 0;
				if (specialBean.getActType() == 2 && specialBean.getIsEnterForAll() == 1) {
					// 统计该活动全部场次报名总人数（含携带人数）
					enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
					if (specialBean.getCarryNum() > 0) {
						Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());
						for (int j = 0; j < rdidV.size(); j++) {
							String rdidStr = (String) rdidV.get(j);
							int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(), rdidStr);
							enterForNum += rdCarryNum;
						}
					}
				} else {
					// 统计该特色活动报名总人数（含携带人数）
					enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
					if (specialBean.getCarryNum() > 0) {
						int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialBean.getId());
						enterForNum += rdCarryNum;
					}
				}
				// Activities whose enrolment has not opened show 0 enrolments whatever the stored
				// records say.
				if (now.before(specialBean.getEnterForStartTime())){
					enterForNum = 0;
				}
				jsoncell.put("enter_for_num", enterForNum);
				jsoncell.put("act_scores",specialBean.getActScores());
				jsoncell.put("grade_scores",specialBean.getGradeScores());
				jsoncell.put("on_time_score",specialBean.getOnTimeScore());
				jsoncell.put("later_score",specialBean.getLaterScore());
				jsoncell.put("leave_score",specialBean.getLeaveScore());
				jsoncell.put("non_arrival_score",specialBean.getNonArrivalScore());
				jsoncell.put("leave_early_score",specialBean.getLeaveEarlyScore());
				jsoncell.put("play_bill_pic", playBillPic);
				jsoncell.put("is_submit_age",specialBean.getIsSubmitAge());
				jsoncell.put("action_site",actionSite);
				jsoncell.put("honoured_guest",honouredGuest);
				jsoncell.put("view_count",specialBean.getViewCount());
				jsoncell.put("focus_count",specialBean.getFocusCount());
				jsoncell.put("is_not_sign",specialBean.getIsNotSign());
				jsoncell.put("commend_count", specialBean.getCommendCount());
				jsoncell.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());
				jsoncell.put("carry_num", specialBean.getCarryNum());
				String ageInfo = specialBean.getStartAge()+"至"+specialBean.getEndAge()+"周岁";
				if (specialBean.getStartAge()==0 && specialBean.getEndAge()==0){
					ageInfo = "无限制"; 
				}
				jsoncell.put("age_limit", ageInfo);
				jsoncell.put("create_time",DateUtil.formatTime(specialBean.getCreateTime()));
				specialJsonCells.add(jsoncell);
			}
			specialJson.put("actions", specialJsonCells);
			// The key "actions" matches getMonthSpecialJsonInfo, so clients can parse day and
			// month replies alike; any exception leaves "".
			jsonInfo = specialJson.toString();
		} catch (Exception ex) {
		}
		return jsonInfo;
	}
}
