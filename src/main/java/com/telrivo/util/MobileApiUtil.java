package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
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
		// Every failure is only printed and swallowed, so callers get no signal. Any exception in
		// the third-party branch also skips the single sign-on sync below, because both share this
		// try.
		try {
			int isOtherSystem = NetOfficeConfig.getIsOtherSystem(); // 是否有其他系统
			String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary(); // 其他系统类型

			String syncReaderMessage = "";
			if (isOtherSystem == 1) {
				// A null otherSystemLibrary throws here. The catch below then absorbs it, and
				// single sign-on sync does not run.
				if (otherSystemLibrary.equals("nslib")) { // MD5加密
					syncReaderMessage = ReaderUtil.syncNslibReaderMD5(rdid, password);
					System.out.println("MobileApiUtil message:" + syncReaderMessage);
				} else if (otherSystemLibrary.equals("gwlib")) {
					syncReaderMessage = ReaderUtil.syncGwLibReader(rdid, password);
					System.out.println("MobileApiUtil syncReaderMessage:" + syncReaderMessage);
				} else if (otherSystemLibrary.equals("opac")) { // opac权限系统
					String syncUrl = NetOfficeConfig.getInterlibOpacUrl();
					String syncUrl2 = NetOfficeConfig.getInterlibOpacUrl2();
					syncReaderMessage = ReaderUtil.syncInterlibReader(syncUrl, rdid, password);
					System.out.println("interlib syncReaderMessage:" + syncReaderMessage);

					// The second OPAC address is optional. When it is present, syncReaderMessage
					// keeps only the second result.
					if (syncUrl2.length() != 0) {
						syncReaderMessage = ReaderUtil.syncInterlibReader(syncUrl2, rdid, password);
						System.out.println("interlib syncReaderMessage2:" + syncReaderMessage);
					}
				} else if (otherSystemLibrary.equals("interlibScore")) { // opac积分系统
					String libcodes = NetOfficeConfig.getLibraryCodes(); // 网办系统图书馆code
					String libcodes2 = NetOfficeConfig.getLibraryCodes2(); // 网办系统图书馆code2
					String syncUrl1 = NetOfficeConfig.getOtherSystemSyncUrl(); // 第三方系统接口地址
					String syncUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2(); // 第三方系统接口地址2

					syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, password, libcodes, syncUrl1);

					// The second interlibScore sync runs only when both the second library codes
					// and the second address are non-empty. Its result replaces the first.
					if (libcodes2.length() != 0 && syncUrl2.length() != 0) {
						syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, password, libcodes2, syncUrl2);
					}
				}
			}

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
		// Every time test below compares text, not dates. TO_CHAR output is matched against this
		// string, so it must use the same 'YYYY-MM-DD HH24:MI:SS' layout for text order to equal
		// time order.
		String currentTimeStr = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());

		String actionListInfo = "";

		// 活动搜索条件SQL语句
		String searchLimitSql = "";
		
		// For act_type != 0 with sign-in and published enrolment, enrolment must already have
		// opened. Then either sign-in is still ahead and enrolment closes before it, or enrolment
		// overlaps sign-in and has not yet closed.
		String sqlNoSpecialAndYet = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 0 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+ currentTimeStr
				+ "'" + " AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND enter_for_end_time <= sign_start_time)"
				+ " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "'))";

		// This is the same rule for activities without sign-in, using act_start_time in place of
		// sign_start_time.
		String sqlNoSpecialNoSign = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+ currentTimeStr
				+ "'" + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND enter_for_end_time <= act_start_time)"
				+ " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "'))";

		// These two variants drop the enrolment-opened test for activities whose enrolment is not
		// published.
		String sqlNoSpecialAndYet2 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND enter_for_end_time <= sign_start_time)"
				+ " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "'))";

		String sqlNoSpecialNoSign2 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 1 AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND enter_for_end_time <= act_start_time)"
				+ " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "'))";

		// For act_type 0 with sign-in, the window is judged on sign times alone.
		String sqlNoSign = "act_type = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "' AND sign_end_time <= act_start_time)"
				+ " OR (TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currentTimeStr + "' AND sign_end_time >= act_start_time))";

		// For act_type 0 without sign-in, the activity stays listed until it ends.
		String sqlNoSign2 = "act_type = 0 AND is_not_sign = 1 AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + currentTimeStr + "'";

		// The state and publish_type limits apply to all six alternatives, not to one.
		searchLimitSql = "((" + sqlNoSpecialAndYet + ") OR (" + sqlNoSpecialNoSign + ") OR (" + sqlNoSpecialAndYet2 + ") OR (" + sqlNoSpecialNoSign2 + ") OR (" + sqlNoSign + ") OR (" + sqlNoSign2
				+ "))" + " AND state NOT IN (0, 3) AND publish_type IN (0, 2)";
		
		// Zero or negative values disable the score bounds. With score=10 and rdscore=50, only
		// cur_min_score from 10 to 50 is kept.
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
		if (libraryCodes == null) {
			libraryCodes = "";
		}
		libraryCodes = libraryCodes.trim();

		// libcode must not be null, since this runs outside any try. An empty value falls back to
		// the configured list.
		if (libcode.length() != 0) { // 指定图书馆
			searchLimitSql += " AND libcode = '" + libcode.replace("'", "''") + "'";
		} else {
			if (libraryCodes.length() != 0) {
				// The configured codes are split on ";". For example, "A;B" becomes 'A','B'.
				String[] temp = StringUtil.getStringArray(libraryCodes, ";");
				String libcodeStr = "";
				for (int i = 0; i < temp.length; i++) {
					libcodeStr += "'" + temp[i] + "'";

					if (i < temp.length - 1) {
						libcodeStr += ",";
					}
				}

				if (libcodeStr.length() != 0) {
					searchLimitSql += " AND libcode IN (" + libcodeStr + ")";
				}
			}
		}
		// end 根据图书馆获取活动列表

		if (categoryId != 0) {
			String categoryIdsStr = "";
			try {
				IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
				if (categoryBean.getPId() == 0) {
					Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
					int i = 0;
					Iterator categoryIter = childCategoryBeans.iterator();
					while (categoryIter.hasNext()) {
						IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter.next();
						categoryIdsStr += childBean.getId();
						// The comma is placed by a counter against size(), so no trailing comma is
						// left.
						if (i < childCategoryBeans.size() - 1) {
							categoryIdsStr += ",";
						}
						i++;
					}
				}
			} catch (Exception e) {
			}

			if (categoryIdsStr.length() != 0) {
				searchLimitSql += " AND category_id IN (" + categoryIdsStr + "," + categoryId + ")";
			} else {
				searchLimitSql += " AND category_id = " + categoryId;
			}
		} else { // 查询子类
			// Category 0 limits results to all child categories from CommonUtil. An empty result
			// applies no category filter.
			String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
			if (childCategoryIdsStr.length() != 0) {
				searchLimitSql += " AND category_id IN (" + childCategoryIdsStr + ")";
			}
		}

		try {
			int count = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(searchLimitSql);
			// An offset past the total restarts at the first page. An offset equal to the total
			// still yields an empty page.
			if (offset > count) {
				offset = 0;
			}

			// 排序规则
			String webPublishSortName = NetOfficeConfig.getWebPublishSortName();
			if (webPublishSortName == null) {
				webPublishSortName = "";
			}
			webPublishSortName = webPublishSortName.trim();

			String strWhere = "create_time";
			String order = "DESC";
			String conditions = "is_show_top DESC, " + strWhere;

			// Only the exact value "actStartTime" switches to ascending sort_time_flag. Pinned
			// items (is_show_top) always come first.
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
				// A non-blank compressed picture replaces the playbill picture.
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

				String picFullPath = "";
				// With no picture, play_bill_pic, picFullPath and pic_url all stay empty.
				if (picPath.length() != 0) {
					picPath = "presentpic/" + picPath;
					picFullPath = "/action/presentpic/" + picPath;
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
				// A range of 0 to 0 means no age limit. Otherwise the text reads "start至end周岁".
				if (actionBean.getStartAge() == 0 && actionBean.getEndAge() == 0) {
					ageLimit = "无限制";
				}
				jsoncell.put("age_limit", ageLimit);
				jsoncell.put("is_showAttach_desc", actionBean.getIsShowAttachDesc()); // 是否显示附件内容部份
				jsoncell.put("carry_num", actionBean.getCarryNum());
				jsoncell.put("is_enter_for_all", actionBean.getIsEnterForAll());
				jsoncell.put("is_not_sign", actionBean.getIsNotSign());

				// domainName is joined with "/", so it should not end in a slash.
				if (picPath.length() != 0) {
					picPath = domainName + "/" + picPath;
				}

				jsoncell.put("pic_url", picPath); // 图片全路径
				jsoncell.put("wx_url", domainName + "/mb/weixin.do?cmd=viewAction&id=" + actionBean.getId());
				jsoncell.put("web_url", domainName + "/web/integral.do?actionCmd=viewSP&id=" + actionBean.getId());
				jsoncell.put("create_time", DateUtil.formatTime(actionBean.getCreateTime()));

				actionListJsonCells.add(jsoncell);
			}

			jsoon.put("data", actionListJsonCells);

			// Any failure returns an empty string, not JSON. Callers must handle "".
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
		// Builds a JSON array from two sources: today's date arrangements, then activities whose
		// sign-in has opened and that have not yet ended. A failure partway returns the items
		// gathered so far.
		String specialInfo = "";

		Timestamp currentTime = DateUtil.getCurrentCNTimestamp();
		String currnetTimeStr = DateUtil.formatTime(currentTime);
		String currentDateStr = DateUtil.formatDate(currentTime);

		// 活动搜索条件SQL语句
		String signStartEndLimit = "state != 0 AND act_type != 2 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + currnetTimeStr + "'"
				+ " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + currnetTimeStr + "'";

		// This ordering applies only to the date-arrangement query.
		String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";

		String searchLimitSql2 = "TO_CHAR(action_date, 'YYYY-MM-DD') = '" + currentDateStr + "'";

		// The library filter is applied to both queries.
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

				// Arrangement times are "HH:mm" with ":00" appended on today's date. An
				// arrangement is skipped if it has ended or sign-in has not begun. An empty end
				// time keeps it regardless of time.
				if (endTime.length() != 0) {
					Timestamp signStartTimeTm = DateUtil.changeTimestamp(currentDateStr + " " + signStartTime + ":00");
					Timestamp endTimeTm = DateUtil.changeTimestamp(currentDateStr + " " + endTime + ":00");
					if ((endTimeTm.before(currentTime)) || (signStartTimeTm.after(currentTime))) {
						continue;
					}
				}

				// A missing activity or failed lookup skips only this arrangement.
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
				// An activity may appear in both parts. date_id tells them apart, and 0 marks
				// entries from the second query.
				jsoncell.put("date_id", dateArrangeBean.getId());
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

			// 其他正在签到的活动，ACT_TYPE != 2
			Collection actionBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, conditions, order, signStartEndLimit);

			Iterator actionIter = actionBeans.iterator();
			while (actionIter.hasNext()) {
				IntegralActSpecialBean actionBean = (IntegralActSpecialBean) actionIter.next();

				String signStartTime = DateUtil.formatWatchTime(actionBean.getSignStartTime());
				String signEndTime = DateUtil.formatWatchTime(actionBean.getSignEndTime());
				String startTime = DateUtil.formatWatchTime(actionBean.getActStartTime());
				String endTime = DateUtil.formatWatchTime(actionBean.getActEndTime());

				// Drops the leading 11 characters (date and space) to keep only the time. A
				// shorter formatted value throws and ends the whole second loop.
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

		specialInfo = specialJsonCells.toString();

		return specialInfo;
	}
}
