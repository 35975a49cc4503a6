/*
 * Gathers the activity helpers used by registration and by the external interfaces. Enrollment
 * limits are read from per-library configuration, and time conflicts are checked against a
 * reader's existing registrations. Staff enrollment and cancellation are handed to EnterForUtil
 * and ActionSearchUtil. XML and JSON listings are built from DAO results, and vouchers are bound
 * through an HTTP JSON service configured in NetOfficeConfig. Query filters are assembled as SQL
 * condition strings, with string values passed through escapeSql first. Almost every method
 * catches its own exceptions and falls back to an empty or zero result, so callers get a value
 * rather than an error.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionParameterBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.DepartmentBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.ReaderActionBean;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 活动公用方法：报名次数限制、报名时间冲突、取消报名、代金券、对外接口的活动信息
 */
public class ActionUtil
{
	private ActionUtil(){}

	/**
	 * Doubles every single quote so a value can sit inside a quoted SQL literal; null becomes an
	 * empty string, so a null filter value is compared against ''.
	 */
	private static String escapeSql(String value)
	{
		return (value == null) ? "" : value.replace("'", "''");
	}

	/**30天内限制报名次数，0为不限制
	*/
	public static int getMonthEnterMaxTimes(String libcode)
	{
		return ConfigUtil.getConfigNumberByName(libcode, "monthEnterMaxTimes");
	}

	/**7天内限制报名次数，0为不限制
	*/
	public static int getWeekEnterMaxTimes(String libcode)
	{
		return ConfigUtil.getConfigNumberByName(libcode, "weekEnterMaxTimes");
	}

	/**1天内限制报名次数，0为不限制
	*/
	public static int getDayEnterMaxTimes(String libcode)
	{
		return ConfigUtil.getConfigNumberByName(libcode, "dayEnterMaxTimes");
	}

	/**半天内限制报名次数，0为不限制
	*/
	public static int getHalfDayEnterMaxTimes(String libcode)
	{
		return ConfigUtil.getConfigNumberByName(libcode, "halfDayEnterMaxTimes");
	}

	/**已报名活动的时间冲突检查
	*/
	public static MessageBean checkEnterForActionTime(String rdid, Timestamp actStartTime, Timestamp actEndTime)
	{
		return EnterForUtil.checkEnterForActionTime(rdid, actStartTime, actEndTime);
	}

	/**活动的所有场次与已报名活动的时间冲突检查，返回第一个冲突
	*/
	public static MessageBean checkEnterForActionTimeAllArrange(int specialId, String rdid)
	{
		// Starts as a passing result and is returned unchanged when no session conflicts, when the
		// activity has no sessions, or when a lookup or date conversion throws.
		MessageBean messageBean = new MessageBean();
		messageBean.setState(true);
		try
		{
			// Sessions are read in date and start-time order, so the conflict returned is the
			// earliest one.
			Collection dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit("action_date ASC, start_time ASC", "special_id = " + specialId);
			for (Iterator iter = dateArrangeBeans.iterator(); iter.hasNext();)
			{
				DateArrangeBean dateArrangeBean = (DateArrangeBean)iter.next();
				String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
				// Sessions store only a date and HH:mm times, so the two are joined into full
				// timestamps; a start of "09:30" becomes "<date> 09:30:00".
				Timestamp startTime = DateUtil.changeTimestamp(actionDate + " " + getFullTime(dateArrangeBean.getStartTime()));
				Timestamp endTime = DateUtil.changeTimestamp(actionDate + " " + getFullTime(dateArrangeBean.getEndTime()));
				MessageBean msgBean = EnterForUtil.checkEnterForActionTime(rdid, startTime, endTime);
				if (!msgBean.getState())
				{
					return msgBean;
				}
			}
		}
		catch (Exception ex)
		{}
		return messageBean;
	}

	// 场次时间不带秒："09:30"变为"09:30:00"，空值为"00:00:00"
	private static String getFullTime(String time)
	{
		time = StringUtil.getEmptyStringIfNull(time).trim();
		return (time.length() == 0) ? "00:00:00" : time + ":00";
	}

	/**同一活动、部门、日期下是否已有时间重叠的场次：1有，0没有
	*/
	public static int isTimesOver(String libcode, int specialId, int departId, String actionDate, String startTime, String endTime, int enterForLimitNum)
	{
		try
		{
			// Two ranges overlap when each starts before the other ends; an existing 09:00–10:30
			// session overlaps a new 10:00–11:00 one because '09:00' < '11:00' and '10:30' >
			// '10:00'. Times are compared as text, which orders correctly only when both sides use
			// the same zero-padded HH:mm form.
			String limit = "libcode = '" + escapeSql(libcode) + "' AND special_id = " + specialId + " AND depart_id = " + departId
					+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '" + escapeSql(actionDate) + "'"
					+ " AND start_time < '" + escapeSql(endTime) + "' AND end_time > '" + escapeSql(startTime) + "'";
			// Any matching row counts as an overlap; a failed query falls through to 0, the same
			// as no overlap.
			if (DAOFactory.getDateArrangeDAO().getNumberOfBeansByLimit(limit) > 0)
			{
				return 1;
			}
		}
		catch (Exception ex)
		{}
		return 0;
	}

	/**工作人员为读者报名，返回报名结果信息
	*/
	public static String readerEnterFor(String rdid, int specialId, int dateId, int carryNum, String createUser, String createIp)
	{
		// The fixed empty strings and numbers are positional arguments to
		// EnterForUtil.readerEnterFor; only the text of the returned MessageBean reaches the
		// caller, with null content turned into an empty string.
		MessageBean messageBean = EnterForUtil.readerEnterFor(specialId, dateId, rdid, carryNum, "", "", 0, 0, "", "", createIp, 0, 0, 1, 0, "", "", "", "");
		return StringUtil.getEmptyStringIfNull(messageBean.getContent());
	}

	/**读者取消报名
	*/
	public static String cancelReaderAction(String rdid, String rdpasswd, String type, int readerActionId, String contentType)
	{
		return ActionSearchUtil.cancelReaderAction(rdid, rdpasswd, type, readerActionId, contentType);
	}

	/**月龄显示：如30个月为"2岁6个月"
	*/
	public static String getMonthAgeStr(int monthAge)
	{
		// Integer division and remainder split the months: 24 gives "2岁" with no month part, and 5
		// gives "5个月".
		int year = monthAge / 12;
		int month = monthAge % 12;
		if (year == 0)
		{
			return month + "个月";
		}
		return (month == 0) ? year + "岁" : year + "岁" + month + "个月";
	}

	/**读者在日期区间（YYYY-MM-DD）内增加的积分
	*/
	public static int getScoreAddNum(String rdid, String startDate, String endDate)
	{
		try
		{
			// Only positive entries are summed, so deductions do not lower the total; both dates
			// are inclusive because create_time is compared by its YYYY-MM-DD text.
			String limit = "rdid = '" + escapeSql(rdid) + "' AND scores > 0"
					+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + escapeSql(startDate) + "'"
					+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + escapeSql(endDate) + "'";
			return DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit);
		}
		catch (Exception ex)
		{
			// A failed query reports 0, the same as a reader with no gains.
			return 0;
		}
	}

	/**某天（YYYY-MM-DD）举行的活动
	*/
	public static Collection getSpecialBeansByDate(String libcode, String date)
	{
		String safeDate = escapeSql(date);
		// Two kinds of activity match: those with act_type other than 2 whose start-to-end date
		// range covers the day, and those with act_type 2 that have a session in
		// action_date_arrange on that day.
		String limit = "state != 0 AND ((act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + safeDate + "'"
				+ " AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + safeDate + "')"
				+ " OR (act_type = 2 AND id IN (SELECT special_id FROM action_date_arrange WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '" + safeDate + "')))";
		// A null or empty libcode leaves the search open across all libraries.
		if (libcode != null && libcode.length() != 0)
		{
			limit += " AND libcode = '" + escapeSql(libcode) + "'";
		}
		try
		{
			return DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimitBySort(limit, "act_start_time", "ASC");
		}
		catch (Exception ex)
		{
			// Errors give an empty list so callers can iterate without a null check.
			return new ArrayList();
		}
	}

	/**对外接口：全部已发布活动列表（wx 1：微信发布；0：网站及微信；2：网站发布）
	*/
	public static String getAPIAllSpecialInfo(String libcode, int wx, int offset, int rows, String contentType)
	{
		// Only activities whose state is not 0 are listed.
		String searchLimit = "state != 0";
		if (libcode.length() != 0)
		{
			searchLimit += " AND libcode = '" + escapeSql(libcode) + "'";
		}
		// Any wx value other than 0, 1 or 2 adds no publish_type condition, so every publish type
		// is returned.
		if (wx == 1)
		{
			searchLimit += " AND publish_type = 2";
		}
		else if (wx == 0)
		{
			searchLimit += " AND publish_type IN (0, 2)";
		}
		else if (wx == 2)
		{
			searchLimit += " AND publish_type = 0";
		}
		// offset and rows page the result; contentType is passed through unchanged, and the empty
		// string and 0 are fixed arguments to getSearchSpecialInfo.
		return ActionSearchUtil.getSearchSpecialInfo(offset, rows, 0, searchLimit, "", contentType);
	}

	/**挂屏：单个活动的XML信息
	*/
	public static String getActionXmlInfo(int specialId)
	{
		// The XML header and the opening element are written before the lookup, so a missing
		// activity or any failure still yields a closed, empty <action> element.
		StringBuffer actionBuff = new StringBuffer("<?xml version=\"1.0\" ?>\n<action>\n");
		try
		{
			IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
			String playbillPic = StringUtil.getEmptyStringIfNull(specialBean.getPlaybillPic()).trim();
			if (playbillPic.length() != 0)
			{
				// Poster file names are stored bare and get the presentpic/ folder prefix; an
				// empty name stays empty.
				playbillPic = "presentpic/" + playbillPic;
			}
			actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
			// Text fields go through StringUtil.changeXMLChar before being placed in elements,
			// while ids and counts are written directly.
			actionBuff.append("<title>" + StringUtil.changeXMLChar(specialBean.getName()) + "</title>\n");
			actionBuff.append("<library_name>" + StringUtil.changeXMLChar(CommonUtil.getLibcodeName(specialBean.getLibcode())) + "</library_name>\n");
			actionBuff.append("<act_time>" + DateUtil.changeNameLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()) + "</act_time>\n");
			actionBuff.append("<act_site>" + StringUtil.changeXMLChar(specialBean.getActionSite()) + "</act_site>\n");
			actionBuff.append("<play_bill_pic>" + StringUtil.changeXMLChar(playbillPic) + "</play_bill_pic>\n");
			actionBuff.append("<enter_for_num>" + specialBean.getEnterForNum() + "</enter_for_num>\n");
			actionBuff.append("<enter_for_limit_num>" + specialBean.getEnterForLimitNum() + "</enter_for_limit_num>\n");
			// The state is recalculated by CommonUtil.getSpecialState, which loads the activity
			// again and compares its times with the current time.
			actionBuff.append("<state_name>" + CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialId)) + "</state_name>\n");
		}
		catch (Exception ex)
		{}
		actionBuff.append("</action>\n");
		return actionBuff.toString();
	}

	/**对外接口：图书馆的活动分类（一级分类及其子分类）JSON
	*/
	public static String getCategoryNameListInfo(String libcode)
	{
		// Builds {"lists":[{"id","name","child":[{"id","name"}]}]} with two levels only; children
		// of child categories are not included.
		JSONArray categoryArray = new JSONArray();
		try
		{
			Collection parentBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
			for (Iterator iter = parentBeans.iterator(); iter.hasNext();)
			{
				IntegralActCategoryBean parentBean = (IntegralActCategoryBean)iter.next();
				JSONArray childArray = new JSONArray();
				// One child query is made per parent; if any lookup fails, the categories added so
				// far are still returned.
				Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(parentBean.getId());
				for (Iterator childIter = childBeans.iterator(); childIter.hasNext();)
				{
					IntegralActCategoryBean childBean = (IntegralActCategoryBean)childIter.next();
					JSONObject childJson = new JSONObject();
					childJson.put("id", childBean.getId());
					childJson.put("name", childBean.getName());
					childArray.add(childJson);
				}
				JSONObject categoryJson = new JSONObject();
				categoryJson.put("id", parentBean.getId());
				categoryJson.put("name", parentBean.getName());
				categoryJson.put("child", childArray);
				categoryArray.add(categoryJson);
			}
		}
		catch (Exception ex)
		{}
		JSONObject json = new JSONObject();
		json.put("lists", categoryArray);
		return json.toString();
	}

	/**对外接口：活动类型
	*/
	public static String getSpecialTypeInfo(String libcode, String contentType)
	{
		try
		{
			return getParameterInfo(DAOFactory.getParameterDAO().getSpecialTypeBeans(libcode), contentType);
		}
		catch (Exception ex)
		{
			// A failed lookup still returns a well-formed empty list in the requested format; the
			// brand and service-area methods below behave the same way.
			return getParameterInfo(new ArrayList(), contentType);
		}
	}

	/**对外接口：活动品牌
	*/
	public static String getSpecialBrandInfo(String libcode, String contentType)
	{
		try
		{
			return getParameterInfo(DAOFactory.getParameterDAO().getSpecialBrandBeans(libcode), contentType);
		}
		catch (Exception ex)
		{
			return getParameterInfo(new ArrayList(), contentType);
		}
	}

	/**对外接口：服务范围
	*/
	public static String getServiceAreaInfo(String libcode, String contentType)
	{
		try
		{
			return getParameterInfo(DAOFactory.getParameterDAO().getServiceAreaBeans(libcode), contentType);
		}
		catch (Exception ex)
		{
			return getParameterInfo(new ArrayList(), contentType);
		}
	}

	/**对外接口：活动部门
	*/
	public static String getDepartmentInfo(String libcode, String contentType)
	{
		Collection parameterBeans = new ArrayList();
		try
		{
			// Departments are copied into ActionParameterBean so they share the id and name output
			// of getParameterInfo; departments read before a failure are kept.
			for (Iterator iter = DAOFactory.getDepartmentDAO().getAllList(libcode).iterator(); iter.hasNext();)
			{
				DepartmentBean departmentBean = (DepartmentBean)iter.next();
				ActionParameterBean parameterBean = new ActionParameterBean();
				parameterBean.setId(departmentBean.getId());
				parameterBean.setName(departmentBean.getName());
				parameterBeans.add(parameterBean);
			}
		}
		catch (Exception ex)
		{}
		return getParameterInfo(parameterBeans, contentType);
	}

	// id、名称列表：contentType为json时返回JSON，否则返回XML
	private static String getParameterInfo(Collection parameterBeans, String contentType)
	{
		JSONArray jsonCells = new JSONArray();
		// Both the JSON and XML forms are built in the same pass and one is discarded; total is
		// the collection size, so an empty list gives {"total":0,"rows":[]} or an XML document
		// with <total>0</total>.
		StringBuffer xmlBuff = new StringBuffer("<?xml version=\"1.0\" ?>\n<root>\n<total>" + parameterBeans.size() + "</total>\n");
		for (Iterator iter = parameterBeans.iterator(); iter.hasNext();)
		{
			ActionParameterBean parameterBean = (ActionParameterBean)iter.next();
			JSONObject jsoncell = new JSONObject();
			jsoncell.put("id", parameterBean.getId());
			// In JSON a null name becomes an empty string, while the XML name goes through
			// changeXMLChar instead.
			jsoncell.put("name", StringUtil.getEmptyStringIfNull(parameterBean.getName()));
			jsonCells.add(jsoncell);
			xmlBuff.append("<rows>\n<id>" + parameterBean.getId() + "</id>\n<name>" + StringUtil.changeXMLChar(parameterBean.getName()) + "</name>\n</rows>\n");
		}
		// Only the exact lower-case string "json" selects JSON; null or any other value gives XML.
		if ("json".equals(contentType))
		{
			JSONObject json = new JSONObject();
			json.put("total", parameterBeans.size());
			json.put("rows", jsonCells);
			return json.toString();
		}
		return xmlBuff.append("</root>\n").toString();
	}

	/**
	 * This name lookup and the four below it pass straight through to ActionSearchUtil.
	 */
	public static String getSpecialTypeName(int typeId)
	{
		return ActionSearchUtil.getSpecialTypeName(typeId);
	}

	public static String getServiceAreaName(int typeId)
	{
		return ActionSearchUtil.getServiceAreaName(typeId);
	}

	public static String getSpecialBrandName(int typeId)
	{
		return ActionSearchUtil.getSpecialBrandName(typeId);
	}

	public static String getPrizeRankTitle(int rankId)
	{
		return ActionSearchUtil.getPrizeRankTitle(rankId);
	}

	public static String getBadAttendanceTypeName(String type)
	{
		return ActionSearchUtil.getBadAttendanceTypeName(type);
	}

	/**为报名记录绑定云书馆代金券（本人及携带人员各一张），代金券编号记入报名记录，返回绑定成功的张数
	*/
	public static int createGoldRolls(String rdid, int specialId, int dateId, double amount, Timestamp endTime, int carryNum)
	{
		// With no voucher service configured, nothing is bound and the registration record is left
		// untouched.
		String goldRollsApi = StringUtil.getEmptyStringIfNull(NetOfficeConfig.getGoldRollsApi()).trim();
		if (goldRollsApi.length() == 0)
		{
			return 0;
		}
		String goldRollsIds = "";
		int num = 0;
		// The loop runs carryNum + 1 times, once for the reader and once per person brought along,
		// so carryNum 2 makes three bind calls; a negative carryNum makes none.
		for (int i = 0; i <= carryNum; i++)
		{
			try
			{
				JSONObject json = getGoldRollsJson(rdid);
				json.put("amount", amount);
				json.put("end_time", DateUtil.formatTime(endTime));
				// Each voucher is a separate POST to <api>/bind; a failure for one person is
				// logged and the loop goes on to the next.
				JSONObject result = JSONObject.fromObject(HttpClientUtil.postJsonContent(goldRollsApi + "/bind", json.toString()));
				if (isGoldRollsSuccess(result))
				{
					String id = result.getJSONObject("data").getString("id");
					// Returned ids are joined with commas, such as "11,12", the same form that
					// cancelGoldRolls later splits.
					goldRollsIds += (goldRollsIds.length() == 0 ? "" : ",") + id;
					num++;
				}
			}
			catch (Exception ex)
			{
				System.out.println("createGoldRolls exception:" + ex);
			}
		}
		// The registration is updated only when at least one voucher was bound; it is found by
		// reader, activity and session.
		if (goldRollsIds.length() != 0)
		{
			try
			{
				String limit = "rdid = '" + escapeSql(rdid) + "' AND special_id = " + specialId + " AND date_id = " + dateId;
				ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit);
				// An exception here is only logged, and num still counts the vouchers bound above.
				DAOFactory.getReaderActionDAO().updateGoldRollsIds(readerActionBean.getId(), goldRollsIds);
			}
			catch (Exception ex)
			{
				System.out.println("createGoldRolls updateGoldRollsIds exception:" + ex);
			}
		}
		return num;
	}

	/**解绑云书馆代金券（编号以逗号分隔），返回解绑成功的张数
	*/
	public static int cancelGoldRolls(String goldRollsIds, String rdid)
	{
		String goldRollsApi = StringUtil.getEmptyStringIfNull(NetOfficeConfig.getGoldRollsApi()).trim();
		// The id list is split on commas and blank entries are skipped, so "11,,12" leads to two
		// unbind calls.
		String[] idArray = StringUtil.getStringArray(StringUtil.getEmptyStringIfNull(goldRollsIds), ",");
		int num = 0;
		// An empty API setting stops the loop before any request, so the result is 0.
		for (int i = 0; goldRollsApi.length() != 0 && i < idArray.length; i++)
		{
			String id = StringUtil.getEmptyStringIfNull(idArray[i]).trim();
			if (id.length() == 0)
			{
				continue;
			}
			try
			{
				JSONObject json = getGoldRollsJson(rdid);
				json.put("id", id);
				// Each id is posted to <api>/unbind on its own, and one failure does not stop the
				// rest.
				if (isGoldRollsSuccess(JSONObject.fromObject(HttpClientUtil.postJsonContent(goldRollsApi + "/unbind", json.toString()))))
				{
					num++;
				}
			}
			catch (Exception ex)
			{
				System.out.println("cancelGoldRolls exception:" + ex);
			}
		}
		return num;
	}

	/**
	 * Common body for the bind and unbind calls: the configured unit and global codes, with null
	 * sent as an empty string, plus the reader id; callers add the voucher fields.
	 */
	private static JSONObject getGoldRollsJson(String rdid)
	{
		JSONObject json = new JSONObject();
		json.put("unitcode", StringUtil.getEmptyStringIfNull(NetOfficeConfig.getGoldRollsUnitcode()));
		json.put("global_code", StringUtil.getEmptyStringIfNull(NetOfficeConfig.getGoldRollsGlobalCode()));
		json.put("rdid", rdid);
		return json;
	}

	private static boolean isGoldRollsSuccess(JSONObject result)
	{
		// optString gives an empty string when code is missing, which counts as failure; only "0"
		// and "200" mean success.
		String code = result.optString("code");
		return code.equals("0") || code.equals("200");
	}

	/**把报名信息（证号、地点、日期、时间）同步到第三方系统（other_system_sync_url）
	*/
	public static void syncIRMS(String rdid, String actionSite, String actionDate, String actionTime)
	{
		// An empty sync URL makes the call do nothing.
		String syncUrl = StringUtil.getEmptyStringIfNull(NetOfficeConfig.getOtherSystemSyncUrl()).trim();
		if (syncUrl.length() == 0)
		{
			return;
		}
		try
		{
			// Parameters start with ? or & depending on whether the configured URL already has a
			// query string; a URL ending in "?k=1" gets "&rdid=...".
			String url = syncUrl + (syncUrl.indexOf('?') < 0 ? "?" : "&") + "rdid=" + URLEncoder.encode(rdid, "UTF-8")
					+ "&site=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(actionSite), "UTF-8")
					+ "&date=" + URLEncoder.encode(actionDate, "UTF-8") + "&time=" + URLEncoder.encode(actionTime, "UTF-8");
			// The reply is only logged, and exceptions are caught and logged too, so the caller
			// continues whatever the other system answers.
			System.out.println("syncIRMS rdid:" + rdid + ", result:" + HttpClientUtil.getHttpContent(url));
		}
		catch (Exception ex)
		{
			System.out.println("syncIRMS exception:" + ex);
		}
	}
}
