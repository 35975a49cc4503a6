/*
 * Builds the activity-statistics pages of the admin console inside a single Struts execute method.
 * It first checks the HTTP method and the admin login, then branches on the actionCmd parameter to
 * one of six reports: the home dashboard, overall activity statistics, per-category statistics,
 * one reader's activity timing, per-activity detail, or per-reader participation. Each report
 * builds a SQL WHERE fragment as a string from request parameters, the admin's library code and
 * the configured category limits. It hands that fragment to DAOs from DAOFactory and folds the
 * returned beans into local counters. With cmd=exp a branch streams an HSSF workbook and returns a
 * null forward; otherwise it sets request attributes and forwards by name.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionVisitStatBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.ReaderStatBean;
import com.telrivo.db.SpecialStatBean;
import com.telrivo.db.StatCategoryBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.Arith;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * StatAnalyticAction类负责
 * 1. 首页展示
 * 2. 活动统计
 * 3. 活动分类统计
 * 4. 读者时长查看
 * 5. 各项活动明细
 * 6. 按读者统计活动参与情况
 */
public class StatAnalyticAction extends Action {

	/**
	 * Logs the exception under the logger of the reporter's runtime class and saves one global
	 * errors.unknow.error message that carries ex.getMessage() as its argument. The log category
	 * therefore follows the caller's class rather than this action.
	 */
	private void saveError(Object reporter, HttpServletRequest request,
			Exception ex) {
		Logger log = Logger.getLogger(reporter.getClass());
		log.error("Action Execution Error!", ex);
		ActionErrors errors = new ActionErrors();
		// The message key is paired with the exception text, so the rendered error shows whatever
		// message the exception carried. A null message is passed through as is.
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
				"errors.unknow.error", ex.getMessage()));
		saveErrors(request,	errors);
	}

	/**
	 * execute() 是动作各工作方法的调度中心
	 * 
	 * @param mapping
	 *            检索动作类映射的对象
	 * @param form
	 *            用户请求中捆绑的表单 bean
	 * @param request
	 *            客户请求的结果
	 * @param response
	 *            动作返回结果
	 * @return 动作的转发
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		// This collection is replaced in the catch block. It only matters for the error path,
		// where a fresh global error is added and saved.
		ActionErrors errors = new ActionErrors();
		ActionForward forward = null;
		// Fallback forward name. It is used when actionCmd matches none of the six branches,
		// because no branch reassigns target in that case and the method ends with
		// findForward("listDepartment").
		String target = new String("listDepartment");

		// The encoding must be set before any getParameter call, or the container decodes the
		// query and form values with its default charset. The Chinese filter values would then
		// arrive garbled.
		request.setCharacterEncoding("GBK");
		try {
			// getMethod can return null under some request wrappers. Mapping null to the empty
			// string keeps the equalsIgnoreCase chain from throwing, and the request then falls
			// into the unsupported-method else branch.
			String method = request.getMethod();
			if (method == null) {
				method = "";
			}

			// Six common HTTP verbs are handled. Any other verb, such as PUT or DELETE, returns a
			// null forward without touching the response, so Struts renders nothing for it.
			if (method.equalsIgnoreCase("post")
					|| method.equalsIgnoreCase("get")
					|| method.equalsIgnoreCase("head")
					|| method.equalsIgnoreCase("trace")
					|| method.equalsIgnoreCase("connect")
					|| method.equalsIgnoreCase("options")) {
				// 检验登录
				OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
				// The permission object and actionCmd are read before the login test. An admin ID
				// of 0 then stops the request before any branch runs a permission check or a
				// query.
				OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
				AdminPermission permission = onlineAdmin.getPermission();
				String actionCmd = ParamUtil.getParameter(request, "actionCmd");
				// A zero admin ID is treated as not logged in. The NotLoginException is caught by
				// the outer catch, so the user reaches the error forward carrying this message,
				// not a login redirect.
				if (onlineAdmin.getAdminID() == 0) {
					throw new NotLoginException("您还未登录系统，或系统超时退出！");
				}
				// The admin's library code is the default scope for every report. It is also the
				// reference value when readers are split into own-library and other-library counts
				// through getRdlib().
				String curLibcode = onlineAdmin.getLibCode();
				String curAdminName = onlineAdmin.getAdminName();
				String remoteAddr = request.getRemoteAddr();
				Timestamp curTime = DateUtil.getCurrentCNTimestamp();
				// Stays empty throughout. It is only handed to the JSPs as the Message attribute
				// in the reader-timing, action-detail and reader-stat branches.
				String message = new String("");
				
				// 获取访问统计所用的馆代码
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				// A null configuration value is normalised and trimmed first so that the length
				// test below cannot throw.
				if (libraryCodes == null) {
					libraryCodes = "";
				}
				libraryCodes = libraryCodes.trim();
				String visitStatLibcode = libraryCodes;
				// An empty configured list falls back to "999" as the library code for visit-stat
				// lookups. For example, a configured value of "  " trims to "" and the dashboard
				// then reads the "999" rows.
				if (visitStatLibcode.length() == 0) {
					visitStatLibcode = "999";
				}
				
				// Dashboard branch. It runs without any permission check beyond the login test
				// above, unlike the other five branches.
				if (actionCmd.equals("viewHome")) {
					// 首页展示
					// 当天日期、当月日期和当年日期
					String strCurDate = DateUtil.formatDate(curTime);
					String strCurMonth = DateUtil.getMonthFromTime(curTime);
					String strCurYear = DateUtil.getYearFromTime(curTime);
					
					// 当天、当月和当年的查询条件
					String dayLimit = "TO_CHAR(create_time, 'YYYY-MM-DD') = '" + strCurDate + "'";
					String monthLimit = "TO_CHAR(create_time, 'YYYY-MM') = '" + strCurMonth + "'";
					String yearLimit = "TO_CHAR(create_time, 'YYYY') = '" + strCurYear + "'";
					String todayActLimit = "TO_CHAR(enter_for_time, 'YYYY-MM-DD') = '" + strCurDate + "'";
					String monthActLimit = "TO_CHAR(enter_for_time, 'YYYY-MM') = '" + strCurMonth + "'";
					String yearActLimit = "TO_CHAR(enter_for_time, 'YYYY') = '" + strCurYear + "'";
					// The register_time filters leave out attendance state 5, which the other
					// branches count as a no-show.
					String todaySignLimit = "TO_CHAR(register_time, 'YYYY-MM-DD') = '" + strCurDate +
						"' AND attendance_state != 5";
					String monthSignLimit = "TO_CHAR(register_time, 'YYYY-MM') = '" + strCurMonth +
						"' AND attendance_state != 5";
					String yearSignLimit = "TO_CHAR(register_time, 'YYYY') = '" + strCurYear +
						"' AND attendance_state != 5";
					
					// 今日定义
					int todayViewNumber = 0;		// 今日浏览数量
					int todayLoginNumber= 0;		// 今日登录数量
					int todaySpecialNumber = 0;		// 今日发布活动数量
					int todayEnterForNumber = 0;	// 今日实际报名数量
					int todaySignNumber = 0;		// 今日实际签到数量
					int curOnlineNumber = 0;		// 在线人数
					int maxOnlineNumber = 0;		// 峰值在线人数
					String maxOnlineTime = "";		// 峰值在线时间
					
					// 当天日期
					String startDate = DateUtil.formatDate(curTime);
					
					// Any exception from today's lookup is swallowed, including a missing row.
					// Every today figure then stays at 0 and maxOnlineTime stays empty, and the
					// rest of the dashboard still renders.
					try {
						// 根据日期获取访问统计数据
						ActionVisitStatBean actionVisitStatBean = (DAOFactory
							.getIntegralLogDAO().getActionVisitStatBeanByDate(
								visitStatLibcode, startDate));
						// Each total adds the same activity across channels. Logins add web and
						// weixin; views add web, weixin, api and the two home-page counters. For
						// example, 10 web logins and 5 weixin logins give todayLoginNumber 15.
						todayLoginNumber = actionVisitStatBean.getWebLoginCount() +
							actionVisitStatBean.getWeixinLoginCount();
						todayViewNumber = actionVisitStatBean.getWebViewCount() +
							actionVisitStatBean.getWeixinViewCount() +
							actionVisitStatBean.getApiViewCount() +
							actionVisitStatBean.getWebHomeViewCount() +
							actionVisitStatBean.getWeixinHomeViewCount();
						// Enter-for counts add web, weixin and api, while sign counts add only web
						// and weixin. The two totals are therefore built from different channel
						// sets.
						todayEnterForNumber = actionVisitStatBean.getWebEnterForCount() +
							actionVisitStatBean.getWeixinEnterForCount() +
							actionVisitStatBean.getApiEnterForCount();
						todaySignNumber = actionVisitStatBean.getWebSignCount() +
							actionVisitStatBean.getWeixinSignCount();
						// The current and peak online figures are read straight from today's stats
						// row, not summed. Only the peak time is formatted, through
						// DateUtil.formatTime.
						curOnlineNumber = actionVisitStatBean.getCurOnlineCount();
						maxOnlineNumber = actionVisitStatBean.getMaxOnlineCount();
						maxOnlineTime = DateUtil.formatTime(actionVisitStatBean.getMaxOnlineTime());
					} catch (Exception ex) {
						
					}
					
					// 最近7天的访问统计
					Collection visitStatBeans = new ArrayList();
					// The loop counts i down from 6 to 0, so with today as D it visits D-6 first
					// and D last. The chart collection ends up ordered oldest to newest, with
					// seven entries that include today.
					for (int i = 6; i >= 0; i--) {
						String tmpDate = DateUtil.getAddDateString(startDate, -i);
						// The day string gets a fixed time of day to become a Timestamp, because
						// getShortDate takes a Timestamp. The short form only becomes the category
						// label of the chart point.
						Timestamp startTime = DateUtil.changeTimestamp(
							tmpDate + " 01:00:00");
						String startTimeStr = DateUtil.getShortDate(startTime);
						// The point bean is created and labelled before the lookup. When the
						// lookup fails it is still added with its default counts, so the chart
						// keeps seven evenly spaced days.
						ActionVisitStatBean visitStatBean = new ActionVisitStatBean();
						visitStatBean.setCategory(startTimeStr);
						// Each day's figures are summed with the same channel rules as today's
						// figures above. A failure for one day does not affect the other six.
						try {
							ActionVisitStatBean avsBean = (DAOFactory
									.getIntegralLogDAO().getActionVisitStatBeanByDate(
										visitStatLibcode, tmpDate));
							int loginNumber = avsBean.getWebLoginCount() +
								avsBean.getWeixinLoginCount();
							int viewNumber = avsBean.getWebViewCount() +
								avsBean.getWeixinViewCount() +
								avsBean.getApiViewCount() +
								avsBean.getWebHomeViewCount() +
								avsBean.getWeixinHomeViewCount();
							int enterForNumber = avsBean.getWebEnterForCount() +
								avsBean.getWeixinEnterForCount() +
								avsBean.getApiEnterForCount();
							int signNumber = avsBean.getWebSignCount() +
								avsBean.getWeixinSignCount();
							visitStatBean.setLoginCount(loginNumber);
							visitStatBean.setViewCount(viewNumber);
							visitStatBean.setEnterForCount(enterForNumber);
							visitStatBean.setSignCount(signNumber);
						} catch (Exception ex) {
							
						}
						visitStatBeans.add(visitStatBean);
					}
					
					// 当月定义
					int monthViewNumber = 0;		// 当月浏览数量
					int monthLoginNumber= 0;		// 当月登录数量
					int monthSpecialNumber = 0;		// 当月发布活动数量
					int monthEnterForNumber = 0;		// 当月实际报名数量
					int monthSignNumber = 0;			// 当月实际签到数量
					
					try {
						// The month figures come from every visit-stat row whose create_time falls
						// in the current month for the chosen library code. The rows are summed
						// rather than read as one aggregate.
						String monthViewSQL = monthLimit +
							" AND libcode = '" + visitStatLibcode + "'";
				
						Collection actionVisitStatBeans = (DAOFactory
								.getIntegralLogDAO().getVisitStatBeansByLimit(
									monthViewSQL));
						// The four running totals add the per-row channel sums. A month with 20
						// daily rows of 15 logins each gives monthLoginNumber 300.
						for (Iterator it = actionVisitStatBeans.iterator(); it
							.hasNext();) {
							ActionVisitStatBean actionVisitStatBean = (ActionVisitStatBean) it
								.next();
							monthLoginNumber = monthLoginNumber + 
								actionVisitStatBean.getWebLoginCount() +
								actionVisitStatBean.getWeixinLoginCount();
							monthViewNumber = monthViewNumber + 
								actionVisitStatBean.getWebViewCount() +
								actionVisitStatBean.getWeixinViewCount() +
								actionVisitStatBean.getApiViewCount() +
								actionVisitStatBean.getWebHomeViewCount() +
								actionVisitStatBean.getWeixinHomeViewCount();
							monthEnterForNumber = monthEnterForNumber +
								actionVisitStatBean.getWebEnterForCount() +
								actionVisitStatBean.getWeixinEnterForCount() +
								actionVisitStatBean.getApiEnterForCount();
							monthSignNumber = monthSignNumber + 
								actionVisitStatBean.getWebSignCount() +
								actionVisitStatBean.getWeixinSignCount();
						}
					} catch (Exception ex) {
						
					}
					
					// 当年定义
					int yearViewNumber = 0;		// 当年浏览数量
					int yearLoginNumber= 0;		// 当年登录数量
					int yearSpecialNumber = 0;		// 当年发布活动数量
					int yearEnterForNumber = 0;		// 当年实际报名数量
					int yearSignNumber = 0;			// 当年实际签到数量
					
					// The same summation as the month block, widened to every row of the current
					// year. A query failure leaves all four year figures at zero.
					try {
						String yearViewSQL = yearLimit +
							" AND libcode = '" + visitStatLibcode + "'";
				
						Collection actionVisitStatBeans = (DAOFactory
							.getIntegralLogDAO().getVisitStatBeansByLimit(
								yearViewSQL));
						for (Iterator it = actionVisitStatBeans.iterator(); it
							.hasNext();) {
							ActionVisitStatBean actionVisitStatBean = (ActionVisitStatBean) it
								.next();
							yearLoginNumber = yearLoginNumber +
								actionVisitStatBean.getWebLoginCount() +
								actionVisitStatBean.getWeixinLoginCount();
							yearViewNumber = yearViewNumber +
								actionVisitStatBean.getWebViewCount() +
								actionVisitStatBean.getWeixinViewCount() +
								actionVisitStatBean.getApiViewCount() +
								actionVisitStatBean.getWebHomeViewCount() +
								actionVisitStatBean.getWeixinHomeViewCount();
							yearEnterForNumber = yearEnterForNumber +
								actionVisitStatBean.getWebEnterForCount() +
								actionVisitStatBean.getWeixinEnterForCount() +
								actionVisitStatBean.getApiEnterForCount();
							yearSignNumber = yearSignNumber + 
								actionVisitStatBean.getWebSignCount() +
								actionVisitStatBean.getWeixinSignCount();
						}
					} catch (Exception ex) {
						
					}

					// 当天、当月和当年的发布活动
					todaySpecialNumber = (DAOFactory.getIntegralActSpecialDAO()
						.getNumberOfBeansByLimit(dayLimit));
					monthSpecialNumber = (DAOFactory.getIntegralActSpecialDAO()
						.getNumberOfBeansByLimit(monthLimit));
					yearSpecialNumber = (DAOFactory.getIntegralActSpecialDAO()
						.getNumberOfBeansByLimit(yearLimit));

					// The attribute names are the contract with the viewHome JSP. Renaming any of
					// them requires the matching change in that page.
					target = "viewHome";
					request.setAttribute("TodayViewNumber", todayViewNumber);
					request.setAttribute("MonthViewNumber", monthViewNumber);
					request.setAttribute("YearViewNumber", yearViewNumber);
					request.setAttribute("TodayLoginNumber", todayLoginNumber);
					request.setAttribute("MonthLoginNumber", monthLoginNumber);
					request.setAttribute("YearLoginNumber", yearLoginNumber);
					request.setAttribute("TodaySpecialNumber",
						todaySpecialNumber);
					request.setAttribute("MonthSpecialNumber",
						monthSpecialNumber);
					request
						.setAttribute("YearSpecialNumber", yearSpecialNumber);
					request.setAttribute("TodayEnterForNumber", 
						todayEnterForNumber);
					request.setAttribute("MonthEnterForNumber", 
						monthEnterForNumber);
					request
						.setAttribute("YearEnterForNumber", yearEnterForNumber);
					request.setAttribute("TodaySignNumber", todaySignNumber);
					request.setAttribute("MonthSignNumber", monthSignNumber);
					request.setAttribute("YearSignNumber", yearSignNumber);
					request.setAttribute("Date7VisitStatBeans", visitStatBeans);
					request.setAttribute("CurOnlineNumber", curOnlineNumber);
					request.setAttribute("MaxOnlineNumber", maxOnlineNumber);
					request.setAttribute("MaxOnlineTime", maxOnlineTime);
				} else if (actionCmd.equals("actionStat")) {
					// 活动统计
					permission.ensureCanActionStat();
					String libcode = ParamUtil.getParameter(request, "libcode");
					int categoryId = ParamUtil.getParameterInt(request,
							"categoryId", 0);
					int isVolunteer = ParamUtil.getParameterInt(request,
							"isVolunteer", 0);
					String actType = ParamUtil
							.getParameter(request, "actType");
					String dateRange = ParamUtil.getParameter(request,
							"dateRange");
					String dateName = ParamUtil.getParameter(request,
							"dateName");
					String startDate = ParamUtil.getParameter(request,
							"startDate");
					String endDate = ParamUtil.getParameter(request, "endDate");
					String cmd = ParamUtil.getParameter(request, "cmd");
					// Each filter value is blanked when StringUtil flags it by either check. A
					// blanked date then falls back to the month-to-date default below, and a
					// blanked libcode or actType simply drops that filter.
					if (StringUtil.isForbiddenString(libcode)) {
						libcode = "";
					}
					if (StringUtil.isForbiddenChar(libcode)) {
						libcode = "";
					}
					if (StringUtil.isForbiddenString(actType)) {
						actType = "";
					}
					if (StringUtil.isForbiddenChar(actType)) {
						actType = "";
					}
					if (StringUtil.isForbiddenString(dateRange)) {
						dateRange = "";
					}
					if (StringUtil.isForbiddenChar(dateRange)) {
						dateRange = "";
					}
					if (StringUtil.isForbiddenString(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenChar(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenString(endDate)) {
						endDate = "";
					}
					if (StringUtil.isForbiddenChar(endDate)) {
						endDate = "";
					}

					// 默认查询条件, 查询本馆活动
					String limit = "libcode = '" + curLibcode + "'";

					/**
					 * 时间区间默认为当月1号到当天
					 */
					String defaultdateRangeStrat = DateUtil
							.getMonthFromTime(curTime)
							+ "-"
							+ new String("01");
					String defaultdateRangeEnd = DateUtil.formatDate(curTime);

					if (startDate.length() == 0) {
						startDate = defaultdateRangeStrat;
					}
					if (endDate.length() == 0) {
						endDate = defaultdateRangeEnd;
					}

					// An admin whose library code is "999" may pick any library through the
					// libcode parameter. Leaving libcode empty clears the condition so that every
					// library is included.
					if (curLibcode.equals("999")) {
						// 总馆用户查询
						if (libcode.length() != 0) {
							limit = "libcode = '" + StringEscapeUtils.escapeSql(libcode) + "'";
						} else {
							limit = "";
						}
					}

					// A chosen category replaces the configured category restrictions in the else
					// branch. It does not combine with them.
					if (categoryId != 0) {
						
						if (limit.length() != 0 ) {
							// 若limit非空，加and 连接符号
							limit += " AND ";
						}
						String categoryIds = "";
						try {
							IntegralActCategoryBean actCategoryBean = (DAOFactory
									.getIntegralActCategoryDAO()
									.getById(categoryId));
							// A category whose parent ID is 0 is a top-level one, so its children
							// are gathered into a comma list. For example, children 12 and 13 of
							// category 5 produce "category_id IN (12,13,5)".
							if (actCategoryBean.getPId() == 0) {
								Collection childActCategoryBeans = DAOFactory
										.getIntegralActCategoryDAO()
										.getChildByPId(categoryId);
								int num = 0;
								for (Iterator it = childActCategoryBeans
										.iterator(); it.hasNext();) {
									IntegralActCategoryBean childCategoryBean = (IntegralActCategoryBean) it
											.next();
									categoryIds += childCategoryBean.getId();
									// The comma is added after every ID except the last, judged by
									// position against size()-1, so the list has no trailing
									// separator.
									if (num < (childActCategoryBeans.size() - 1)) {
										categoryIds += ",";
									}
									num++;
								}
							}
						} catch (Exception ex) {

						}
						// If the category lookup throws, or the category has a parent, categoryIds
						// stays empty and the filter becomes a plain equality on the chosen ID.
						if (categoryIds.length() != 0) {
							limit += " category_id IN (" + categoryIds + ","
							+ categoryId + ")";
						} else {
							limit += "category_id = " + categoryId;
						}
					} else {
						/**
						 * 设置是否使选择活动分类时开启用户活动分类
						 */
						if(NetOfficeConfig.getIsUserLimitCategory() == 1){
							String actionCategoryIds = onlineAdmin.getActionCategoryIds();
							String cIds = "0";
							if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
								actionCategoryIds = actionCategoryIds.replace(";", ",");
		
								Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
								if(cidsBeans.size() != 0){
									cIds = StringUtils.join(cidsBeans.toArray(), ",");
								}
								cIds += ", "+actionCategoryIds;
							}
							limit += (limit.length() != 0 ? " AND " : "") + "category_id IN ("+cIds+")";
						} 
						
						// The global child-category list from CommonUtil is ANDed on top of any
						// per-user limit, so a record must satisfy both IN lists.
						String childCategoryIds = CommonUtil
								.getAllChildCategoryIdsStr();
						if (childCategoryIds.length() != 0) {
							limit += " AND category_id IN (" + childCategoryIds
									+ ")";
						}
					}

					// actType may list several types separated by commas. Each one is escaped and
					// quoted, so "1,2" becomes "act_type IN ('1','2')".
					if (actType.length() != 0) {
						String actTypeList = "";
						String actTypes[] = StringUtil.getStringArray(actType,
								",");
						for (int i = 0; i < actTypes.length; i++) {
							String actTypeName = actTypes[i];
							actTypeList += "'" + StringEscapeUtils.escapeSql(actTypeName) + "'";
							if (i < (actTypes.length - 1)) {
								actTypeList += ",";
							}
						}
						if (limit.length() != 0) {
							limit += " AND ";
						}
						limit += "act_type IN (" + actTypeList + ")";
					}

					// 活动数量、发布总场次、名额总数、报名人数、签到人数、浏览数量、关注数量、点赞数量
					IntegralActSpecialBean specialBean = null;
					Collection specialBeans = new ArrayList();
					int specialNumber = 0;
					int specialTimesNumber = 0;
					int specialViewNumber = 0;
					int specialFocusNumber = 0;
					int specialCommendNumber = 0;
					int enterForLimitNumber = 0;
					int enterForNumber = 0;
					int signNumber = 0;
					// 报名人次数据，本馆、外馆、男生、女生
					int enterForCurlibNumber = 0;
					int enterForOrglibNumber = 0;
					int enterForOtherLibNumber = 0;
					int enterForBoyNumber = 0;
					int enterForGirlNumber = 0;
					int enterForOtherSexNumber = 0;
					// 签到人次数据，本馆、外馆、男生、女生
					int signCurlibNumber = 0;
					int signOrglibNumber = 0;
					int signOtherLibNumber = 0;
					int signBoyNumber = 0;
					int signGirlNumber = 0;
					int signOtherSexNumber = 0;
					// 考勤状态人次
					int onTimeNumber = 0;
					int laterNumber = 0;
					int leaveNumber = 0;
					int nonArrivalNumber = 0;
					int leaveEarlyNumber = 0;
					// 志工计时统计数据
					double actionTimingHours = 0;
					int actionTimingScore = 0;
					// 读者类别和年龄段统计数据
					Collection enterForReaderTypeStatBeans = new ArrayList();
					Collection signReaderTypeStatBeans = new ArrayList();
					Collection enterForAgeStatBeans = new ArrayList();
					Collection signAgeStatBeans = new ArrayList();

					String dateField = "create_time";
					if (dateName.equals("actionDate")) {
						dateField = "act_start_time";
					}

					// 是否是志工活动
					if (isVolunteer != 0) {
						limit += (limit.length() != 0 ? " AND " : "") + "is_volunteer = 1";
					}

					// 添加时间和活动类型相关限制
					/**
					 * 添加是否是活动日期的筛选 活动日期不可筛选is_group_action = 0 publish_type in (0,1)
					 * state !=0 已删除的活动不可筛选
					 */
					String publishDateRange = "";
					// The state and publication conditions are appended unconditionally below, so
					// the separator is added here whenever earlier conditions exist.
					if (limit.length() != 0) {
						limit += " AND ";
					}

					// With dateName=actionDate the range tests the activity start date instead of
					// the publish date.
					if (dateName.equals("actionDate")) {
						publishDateRange = "TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '"
								+ StringEscapeUtils.escapeSql(startDate)
								+ "'"
								+ " AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '"
								+ StringEscapeUtils.escapeSql(endDate) + "'";
						// When start and end are the same day, the filter instead selects
						// activities running on that day. With both set to D it needs
						// act_start_time on or before D and act_end_time on or after D, so a
						// three-day activity covering D is included.
						if (startDate.equals(endDate)) {
							publishDateRange = "TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '"
									+ StringEscapeUtils.escapeSql(startDate)
									+ "'"
									+ " AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '"
									+ StringEscapeUtils.escapeSql(endDate) + "'";
						}
						// Both date modes also exclude state 0, group activities and publish types
						// other than 0 and 1. The existing note above describes the meaning of
						// these conditions.
						limit += "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND "
								+ publishDateRange;
					} else {
						publishDateRange = "TO_CHAR(create_time, 'YYYY-MM-DD') >= '"
								+ StringEscapeUtils.escapeSql(startDate)
								+ "'"
								+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '"
								+ StringEscapeUtils.escapeSql(endDate) + "'";
						limit += "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND "
								+ publishDateRange;
					}

					// specialNumber is simply how many activity rows match the assembled WHERE
					// fragment.
					specialBeans = (DAOFactory
							.getIntegralActSpecialDAO()
							.getSpecialBeansByLimit(limit));
					specialNumber = specialBeans.size();

					// 根据特殊活动获取相关数据
					Timestamp startActTime = DateUtil.changeTimestamp(
							startDate + " 00:00:00");
					Timestamp endActTime = DateUtil.changeTimestamp(
							endDate + " 23:59:59");
					for (Iterator si = specialBeans.iterator(); si.hasNext();) {
						specialBean = (IntegralActSpecialBean) si.next();
						int specialId = specialBean.getId();
						enterForLimitNumber = enterForLimitNumber
								+ specialBean.getEnterForLimitNum();
						specialViewNumber = specialViewNumber
								+ specialBean.getViewCount();
						specialFocusNumber = specialFocusNumber
								+ specialBean.getFocusCount();
						specialCommendNumber = specialCommendNumber
								+ specialBean.getCommendCount();

						String dateArrangeLimit = "special_id = " + specialId;
						int temp = 0;
						/**
						 * 活动场次规则：多场活动只统计查询时间区间内的场次，其他活动按1场算
						 */
						if (specialBean.getActType() == 2) {
							Collection dateArrangeBeans = DAOFactory
									.getDateArrangeDAO().getBeansByLimit("id",
											dateArrangeLimit);
							for (Iterator di = dateArrangeBeans.iterator(); di
									.hasNext();) {
								DateArrangeBean dateArrangeBean = (DateArrangeBean) di
										.next();

								// after and before are strict comparisons, so a session stamped
								// exactly at the start or end bound is not counted.
								if ((dateArrangeBean.getActionDate()
										.after(startActTime))
										&& (dateArrangeBean.getActionDate().before(endActTime))) {
									temp++;
								}
							}
							specialTimesNumber += temp;
						} else {
							specialTimesNumber += 1;
						}

						// 报名人次/实际签到人次
						Collection readerActionBeans = (DAOFactory
								.getReaderActionDAO()
								.getBeansByLimit(
										"enter_for_time",
										"special_id = "
												+ specialId
												+ " AND attendance_state != 3"));
						int temp2 = 0;
						// The enter-for total comes from a DAO count, not from the size of the
						// fetched list. Multi-session activities that register for all sessions
						// use the AllEnterFor variant, so the total can differ from the per-reader
						// breakdown sums.
						if (specialBean.getActType() == 2
								&& specialBean.getIsEnterForAll() == 1) {
							temp2 = (DAOFactory.getReaderActionDAO()
									.getEnterForNumberBySpecialIdAllEnterFor(specialBean
											.getId()));

						} else {
							temp2 = (DAOFactory.getReaderActionDAO()
									.getEnterForNumberBySpecialId(specialBean
											.getId()));
						}

						enterForNumber += temp2;
						// Leave records are counted with their own query because the fetched list
						// omits state 3.
						leaveNumber += DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId
												+ " AND attendance_state = 3");
						ReaderActionBean readerActionBean = null;
						for (Iterator ri = readerActionBeans.iterator(); ri
								.hasNext();) {
							readerActionBean = (ReaderActionBean) ri.next();
							String rdid = readerActionBean.getRdid();
							ReaderBean readerBean = null;
							actionTimingHours += readerActionBean
									.getActionTimingHours();
							actionTimingScore += readerActionBean.getActionTimingScore();
							// States 1, 2 and 4 count as signed and state 5 as a no-show. Any
							// other state, for example 0, adds to neither count but still enters
							// the enter-for breakdowns below.
							if (readerActionBean.getAttendanceState() == 1) {
								onTimeNumber++;
								signNumber++;
							} else if (readerActionBean.getAttendanceState() == 2) {
								laterNumber++;
								signNumber++;
							} else if (readerActionBean.getAttendanceState() == 4) {
								leaveEarlyNumber++;
								signNumber++;
							} else if (readerActionBean.getAttendanceState() == 5) {
								nonArrivalNumber++;
							}

							// 精确读者来源、类别和性别
							try {
								readerBean = DAOFactory.getReaderDAO().getBean(
										rdid);
								// A null reader type is keyed as the empty string, so such readers
								// share one unnamed entry in the type lists.
								String readerType = readerBean.getRdtype();
								if (readerType == null) {
									readerType = "";
								}
								boolean findReaderTypeStat = false;
								for (Iterator rti = enterForReaderTypeStatBeans
										.iterator(); rti.hasNext();) {
									StatCategoryBean statCategoryBean = (StatCategoryBean) rti
											.next();
									if (statCategoryBean.getName().equals(
											readerType)) {
										findReaderTypeStat = true;
										statCategoryBean
												.setNumber(statCategoryBean
														.getNumber() + 1);
										break;
									}
								}
								if (!findReaderTypeStat) {
									StatCategoryBean statCategoryBean = new StatCategoryBean();
									statCategoryBean.setName(readerType);
									statCategoryBean.setNumber(1);
									enterForReaderTypeStatBeans
											.add(statCategoryBean);
								}

								// 获取年龄段
								Date readerBornDate = readerBean.getRdborndate();
								String temp1 = "";
								if (readerBornDate != null) {
									String ageDate = DateUtil
											.formatDate(readerBornDate);
									String ageYear = ageDate.substring(0, 4);
									temp1 = DateUtil.getAgeCategory(ageYear);

									boolean findAgeTypeStat = false;
									for (Iterator rti = enterForAgeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName().equals(
												temp1)) {
											findAgeTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findAgeTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName(temp1);
										statCategoryBean.setNumber(1);
										enterForAgeStatBeans
												.add(statCategoryBean);
									}
								}

								// 签到志工数据，排他（爽约者不算签到）
								if (readerActionBean.getAttendanceState() == 1
										|| readerActionBean
												.getAttendanceState() == 2
										|| readerActionBean
												.getAttendanceState() == 4) {
									// Sex code 1 counts as male and every other value as female. A
									// missing or unexpected code therefore lands in the female
									// tally.
									if (readerBean.getRdsex() == 1) {
										signBoyNumber++;
									} else {
										signGirlNumber++;
									}

									// Library origin is decided by exact string equality with the
									// admin's own library code. Every other code counts as another
									// library.
									if (readerBean.getRdlib().equals(curLibcode)) {
										signCurlibNumber++;
									} else {
										signOrglibNumber++;
									}

									findReaderTypeStat = false;
									for (Iterator rti = signReaderTypeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName().equals(
												readerType)) {
											findReaderTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findReaderTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName(readerType);
										statCategoryBean.setNumber(1);
										signReaderTypeStatBeans
												.add(statCategoryBean);
									}

									if (readerBornDate != null) {
										boolean findSignTypeStat = false;
										for (Iterator asti = signAgeStatBeans
												.iterator(); asti.hasNext();) {
											StatCategoryBean statCategoryBean = (StatCategoryBean) asti
													.next();
											if (statCategoryBean.getName()
													.equals(temp1)) {
												findSignTypeStat = true;
												statCategoryBean
														.setNumber(statCategoryBean
																.getNumber() + 1);
												break;
											}
										}
										if (!findSignTypeStat) {
											StatCategoryBean statCategoryBean = new StatCategoryBean();
											statCategoryBean.setName(temp1);
											statCategoryBean.setNumber(1);
											signAgeStatBeans
													.add(statCategoryBean);
										}
									}
								}

								// The enter-for sex and library tallies run for every fetched
								// record whose reader was found, whatever its attendance state.
								if (readerBean.getRdsex() == 1) {
									enterForBoyNumber++;
								} else {
									enterForGirlNumber++;
								}

								if (readerBean.getRdlib().equals(curLibcode)) {
									enterForCurlibNumber++;
								} else {
									enterForOrglibNumber++;
								}
							} catch (ObjectNotFoundException ex) {
								// 可能为临时注册读者
								try {
									readerBean = DAOFactory.getReaderDAO()
											.getTmpReaderBean(rdid);
									// 获取年龄段
									Date readerBornDate = readerBean
											.getRdborndate();
									String temp1 = "";
									String ageDate = DateUtil
											.formatDate(readerBornDate);
									if (readerBornDate != null) {
										String ageYear = ageDate
												.substring(0, 4);
										temp1 = DateUtil.getAgeCategory(ageYear);

										boolean findAgeTypeStat = false;
										for (Iterator rti = enterForAgeStatBeans
												.iterator(); rti.hasNext();) {
											StatCategoryBean statCategoryBean = (StatCategoryBean) rti
													.next();
											if (statCategoryBean.getName()
													.equals(temp1)) {
												findAgeTypeStat = true;
												statCategoryBean
														.setNumber(statCategoryBean
																.getNumber() + 1);
												break;
											}
										}
										if (!findAgeTypeStat) {
											StatCategoryBean statCategoryBean = new StatCategoryBean();
											statCategoryBean.setName(temp1);
											statCategoryBean.setNumber(1);
											enterForAgeStatBeans
													.add(statCategoryBean);
										}
									}
									// 签到志工数据，排他（爽约者不算签到）
									if (readerActionBean.getAttendanceState() == 1
											|| readerActionBean
													.getAttendanceState() == 2
											|| readerActionBean
													.getAttendanceState() == 4) {
										if (readerBean.getRdsex() == 1) {
											signBoyNumber++;
										} else {
											signGirlNumber++;
										}
										
										if (readerBean.getRdlib().equals(curLibcode)) {
											signCurlibNumber++;
										} else {
											signOrglibNumber++;
										}

										if (readerBornDate != null) {
											boolean findSignTypeStat = false;
											for (Iterator asti = signAgeStatBeans
													.iterator(); asti.hasNext();) {
												StatCategoryBean statCategoryBean = (StatCategoryBean) asti
														.next();
												if (statCategoryBean.getName()
														.equals(temp1)) {
													findSignTypeStat = true;
													statCategoryBean
															.setNumber(statCategoryBean
																	.getNumber() + 1);
													break;
												}
											}
											if (!findSignTypeStat) {
												StatCategoryBean statCategoryBean = new StatCategoryBean();
												statCategoryBean.setName(temp1);
												statCategoryBean.setNumber(1);
												signAgeStatBeans
														.add(statCategoryBean);
											}
										}
									}

									if (readerBean.getRdsex() == 1) {
										enterForBoyNumber++;
									} else {
										enterForGirlNumber++;
									}
									
									if (readerBean.getRdlib().equals(curLibcode)) {
										enterForCurlibNumber++;
									} else {
										enterForOrglibNumber++;
									}
								} catch (Exception e0) {
									enterForOtherLibNumber++;
									enterForOtherSexNumber++;
									signOtherLibNumber++;
									signOtherSexNumber++;
	
									boolean findEnterForReaderTypeStat = false;
									boolean findSignReaderTypeStat = false;
									for (Iterator rti = enterForReaderTypeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName()
												.equals("未知读者类型")) {
											findEnterForReaderTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findEnterForReaderTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName("未知读者类型");
										statCategoryBean.setNumber(1);
										enterForReaderTypeStatBeans
												.add(statCategoryBean);
									}
									for (Iterator rti = signReaderTypeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName()
												.equals("未知读者类型")) {
											findSignReaderTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findSignReaderTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName("未知读者类型");
										statCategoryBean.setNumber(1);
										signReaderTypeStatBeans
												.add(statCategoryBean);
									}

									boolean findEnterForAgeTypeStat = false;
									for (Iterator rti = enterForAgeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName().equals(
												"未知年龄")) {
											findEnterForAgeTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findEnterForAgeTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName("未知年龄");
										statCategoryBean.setNumber(1);
										enterForAgeStatBeans
												.add(statCategoryBean);
									}

									boolean findSignAgeTypeStat = false;
									for (Iterator rti = signAgeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName().equals(
												"未知年龄段")) {
											findSignAgeTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findSignAgeTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName("未知年龄段");
										statCategoryBean.setNumber(1);
										signAgeStatBeans
												.add(statCategoryBean);
									}
								}
							}
						}
					}

					// 导出数据
					if (cmd.equals("exp")) {
						// 报名人次、签到人次按馆际和性别分别合计
						int enterForLibNumber = enterForCurlibNumber
								+ enterForOrglibNumber + enterForOtherLibNumber;
						int enterForSexNumber = enterForBoyNumber + enterForGirlNumber
								+ enterForOtherSexNumber;
						int signLibNumber = signCurlibNumber + signOrglibNumber
								+ signOtherLibNumber;
						int signSexNumber = signBoyNumber + signGirlNumber
								+ signOtherSexNumber;

						// The attendance denominator adds states 1, 2, 5 and 4. Leave (3) and
						// state 0 are outside it, so the four state percentages in this sheet are
						// shares of those four states only.
						int totalAttendanceCount = onTimeNumber + laterNumber
								+ nonArrivalNumber + leaveEarlyNumber;

						// The denominators for the reader-type and age shares are re-summed from
						// the lists. The sums match the library totals only when every record
						// landed in both lists.
						int enterForStatNumber = 0;
						for (Iterator ti = enterForReaderTypeStatBeans
								.iterator(); ti.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							enterForStatNumber += statCategoryBean.getNumber();
						}
						int signStatNumber = 0;
						for (Iterator ti = signReaderTypeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							signStatNumber += statCategoryBean.getNumber();
						}

						int enterForStatAgeNumber = 0;
						for (Iterator ti = enterForAgeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							enterForStatAgeNumber += statCategoryBean
									.getNumber();
						}
						int signStatAgeNumber = 0;
						for (Iterator ti = signAgeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							signStatAgeNumber += statCategoryBean.getNumber();
						}

						// The sheet is a two-column report: labels in column 0 and one long text
						// cell per row in column 1. POI column widths are in 1/256 of a character,
						// so 50000 makes column 1 very wide.
						HSSFWorkbook wb = new HSSFWorkbook();
						// Splitting on the comma yields a blank first header and the title, which
						// places the title above the text column.
						String excelHeader = " ,活动总体概况统计";
						String strHeaders[] = StringUtil.getStringArray(
								excelHeader, ",");

						HSSFSheet sheet = wb.createSheet("sheet");
						sheet.setColumnWidth(0, 6000);
						sheet.setColumnWidth(1, 50000);

						HSSFRow row = sheet.createRow(0);
						HSSFCellStyle style = wb.createCellStyle();
						style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
						HSSFCell cell = null;
						for (int i = 0; i < strHeaders.length; i++) {
							cell = row.createCell(i);
							cell.setCellValue(strHeaders[i]);
							cell.setCellStyle(style);
						}
						
						// 活动分类
						String actionCategoryName = CommonUtil.getSpecialCategoryName(categoryId);
						if (actionCategoryName.length() == 0) {
							actionCategoryName = "全部分类";
						}
						// The row indices are fixed. Rows 1 to 3 hold the filter and publication
						// summary, rows 5 to 9 the enter-for breakdown, rows 11 to 15 the sign
						// breakdown and row 17 the attendance line, with rows 4, 10 and 16 left
						// blank.
						row = sheet.createRow(1);
						row.createCell(0).setCellValue("【活动分类】");
						row.createCell(1).setCellValue(actionCategoryName);
						

						// 活动日期
						String actionDate = startDate + " ~ " + endDate;
						row = sheet.createRow(2);
						row.createCell(0).setCellValue("【活动日期】");
						row.createCell(1).setCellValue(actionDate);
						
						// 发布活动
						String actionPublishStat = "总数量：" + specialNumber
								+ "，总场次：" + specialTimesNumber + "，名额总数："
								+ enterForLimitNumber + "，浏览总数：" + specialViewNumber
								+ "，关注总数：" + specialFocusNumber + "，点赞总数："
								+ specialCommendNumber;
						row = sheet.createRow(3);
						row.createCell(0).setCellValue("【发布活动】");
						row.createCell(1).setCellValue(actionPublishStat);
						
						row = sheet.createRow(4);
						row.createCell(0).setCellValue("");
						row.createCell(1).setCellValue("");

						// 实际报名
						String actionEnterForStat = "总人次：" + enterForNumber;
						row = sheet.createRow(5);
						row.createCell(0).setCellValue("【实际报名】");
						row.createCell(1).setCellValue(actionEnterForStat);

						String libFlagContent = "";
						// Every share is guarded by a zero check on its denominator and written as
						// "0.0" when nothing was counted, so an empty result never divides by
						// zero.
						libFlagContent += "馆际标示（本馆读者："
								+ enterForCurlibNumber
								+ " 占比："
								+ ((enterForLibNumber > 0) ? Arith.div(
										enterForCurlibNumber * 100,
										enterForLibNumber, 1) : "0.0")
								+ "%，"
								+ "外馆读者：" + enterForOrglibNumber + " 占比："
								+ ((enterForLibNumber > 0) ? Arith.div(
										enterForOrglibNumber * 100,
										enterForLibNumber, 1) : "0.0") + "%";
						// The unknown-library share is printed only when such records exist, which
						// keeps the text short in the usual case.
						if (enterForOtherLibNumber != 0) {
							libFlagContent += "，未知分馆读者："
									+ enterForOtherLibNumber
									+ " 占比："
									+ ((enterForOtherLibNumber > 0) ? Arith.div(
											enterForOtherLibNumber * 100,
											enterForLibNumber, 1) : "0.0") + "%";
						}
						libFlagContent += ")";
						row = sheet.createRow(6);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue(libFlagContent);

						String sexContent = "";
						sexContent += "性别（男：" + enterForBoyNumber
								+ " 占比："
								+ ((enterForSexNumber > 0) ? Arith.div(
										enterForBoyNumber * 100, enterForSexNumber,
										1) : "0.0") + "%，" + "女："
								+ enterForGirlNumber + " 占比："
								+ ((enterForSexNumber > 0) ? Arith.div(
										enterForGirlNumber * 100,
										enterForSexNumber, 1) : "0.0") + "%";
						if (enterForOtherSexNumber != 0) {
							sexContent += "，未知性别：" + enterForOtherSexNumber
									+ " 占比："
									+ ((enterForOtherSexNumber > 0) ? Arith.div(
											enterForOtherSexNumber * 100,
											enterForSexNumber, 1) : "0.0") + "%";
						}
						sexContent += ")";
						row = sheet.createRow(7);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue(sexContent);

						String readerTypeContent = "";
						readerTypeContent += "读者类型（";
						// k tracks the position in the list so that a separator is written after
						// every entry except the last.
						int k = 0;
						for (Iterator ti = enterForReaderTypeStatBeans
								.iterator(); ti.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							// Each reader-type entry shows the raw code, a pipe, and the display
							// name from CommonUtil.getRdtypeName, followed by its count and share.
							readerTypeContent += statCategoryBean.getName()
									+ " | "
									+ CommonUtil.getRdtypeName(statCategoryBean.getName())
									+ "："
									+ statCategoryBean.getNumber()
									+ " 占比："
									+ ((enterForStatNumber > 0) ? Arith.div(
											statCategoryBean.getNumber() * 100,
											enterForStatNumber, 1) : "0.0")
									+ "%"
									+ ((k < (enterForReaderTypeStatBeans.size() - 1)) ? "，"
											: "");
							k++;
						}
						readerTypeContent += ")";
						row = sheet.createRow(8);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue(readerTypeContent);

						String ageContent = "";
						ageContent += "年龄段（";
						k = 0;
						for (Iterator ti = enterForAgeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							ageContent += CommonUtil
									.getAgeName(statCategoryBean.getName())
									+ "："
									+ statCategoryBean.getNumber()
									+ " 占比："
									+ ((enterForStatAgeNumber > 0) ? Arith.div(
											statCategoryBean.getNumber() * 100,
											enterForStatAgeNumber, 1) : "0.0")
									+ "%"
									+ ((k < enterForAgeStatBeans.size() - 1) ? "，"
											: "");
							k++;
						}
						ageContent += ")";
						row = sheet.createRow(9);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue(ageContent);
						
						row = sheet.createRow(10);
						row.createCell(0).setCellValue("");
						row.createCell(1).setCellValue("");
						
						// 实际签到
						String actionSignStat = "总人次：" + signNumber;
						// Volunteer timing totals are added to the sign line only when isVolunteer
						// is exactly 1. Other non-zero values still filter volunteer activities
						// but omit these figures.
						if (isVolunteer == 1) {
							// 志工计时数据
							actionSignStat += "参与计时总和：" + actionTimingHours +
							"小时，计时计分总和：" + actionTimingScore;
						}
						row = sheet.createRow(11);
						row.createCell(0).setCellValue("【实际签到】");
						row.createCell(1).setCellValue(actionSignStat);

						String libFlagSignContent = "";
						libFlagSignContent += "馆际标示（本馆读者："
								+ signCurlibNumber
								+ " 占比："
								+ ((signLibNumber > 0) ? Arith.div(signCurlibNumber * 100,
										signLibNumber, 1) : "0.0") + "%，"
								+ "外馆读者：" + signOrglibNumber + "占比："
								+ ((signLibNumber > 0) ? Arith.div(
										signOrglibNumber * 100, signLibNumber, 1)
										: "0.0") + "%";
						if (signOtherLibNumber != 0) {
							libFlagSignContent += "，未知分馆读者："
									+ signOtherLibNumber
									+ " 占比："
									+ ((signOtherLibNumber > 0) ? Arith.div(
											signOtherLibNumber * 100,
											signLibNumber, 1) : "0.0") + "%";
						}
						libFlagSignContent += ")";
						row = sheet.createRow(12);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue(libFlagSignContent);

						String sexSignContent = "";
						sexSignContent = "性别（男：" + signBoyNumber
								+ " 占比："
								+ ((signSexNumber > 0) ? Arith.div(signBoyNumber * 100,
										signSexNumber, 1) : "0.0") + "% ，"
								+ "女：" + signGirlNumber + " 占比："
								+ ((signSexNumber > 0) ? Arith.div(signGirlNumber * 100,
										signSexNumber, 1) : "0.0") + "%";
						if (signOtherSexNumber != 0) {
							sexSignContent += "，未知性别：" + signOtherSexNumber
									+ " 占比："
									+ ((signOtherSexNumber > 0) ? Arith.div(
											signOtherSexNumber * 100, signSexNumber,
											1) : "0.0") + "%";
						}
						sexSignContent += ")";
						row = sheet.createRow(13);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue(sexSignContent);

						String readerTypeSignContent = "";
						readerTypeSignContent += "读者类型（";
						k = 0;
						for (Iterator ti = signReaderTypeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							readerTypeSignContent += statCategoryBean.getName()
									+ " | "
									+ CommonUtil.getRdtypeName(statCategoryBean.getName())
									+ "："
									+ statCategoryBean.getNumber()
									+ " 占比："
									+ ((signStatNumber > 0) ? Arith.div(
											statCategoryBean.getNumber() * 100,
											signStatNumber, 1) : "0.0")
									+ "%"
									+ ((k < (signReaderTypeStatBeans.size() - 1)) ? "，"
											: "");
							k++;
						}
						readerTypeSignContent += ")";
						row = sheet.createRow(14);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue(readerTypeSignContent);

						String ageSignContent = "";
						ageSignContent += "年龄段（";
						k = 0;
						for (Iterator ti = signAgeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							ageSignContent += CommonUtil
									.getAgeName(statCategoryBean.getName())
									+ "："
									+ statCategoryBean.getNumber()
									+ " 占比："
									+ ((signStatAgeNumber > 0) ? Arith.div(
											statCategoryBean.getNumber() * 100,
											signStatAgeNumber, 1) : "0.0")
									+ "%"
									+ ((k < signAgeStatBeans.size() - 1) ? "，"
											: "");
							k++;
						}
						ageSignContent += ")";
						row = sheet.createRow(15);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue(ageSignContent);
						
						row = sheet.createRow(16);
						row.createCell(0).setCellValue("");
						row.createCell(1).setCellValue("");
						
						// 考勤统计
						String actionAttendanceStat = "签到率："
								+ ((enterForNumber > 0) ? Arith.div(signNumber * 100,
										enterForNumber, 1) : "0.0") + "%，"
								+ "早到：" + onTimeNumber + " 占比："
								+ ((totalAttendanceCount > 0) ? Arith.div(
										onTimeNumber * 100, totalAttendanceCount,
										1) : "0.0") + "%，" + " 迟到："
								+ laterNumber + " 占比："
								+ ((totalAttendanceCount > 0) ? Arith.div(
										laterNumber * 100, totalAttendanceCount, 1)
										: "0.0") + "%，" + "早退："
								+ leaveEarlyNumber + " 占比："
								+ ((totalAttendanceCount > 0) ? Arith.div(
										leaveEarlyNumber * 100,
										totalAttendanceCount, 1) : "0.0") + "%，" + " 缺勤："
								+ nonArrivalNumber + " 占比："
								+ ((totalAttendanceCount > 0) ? Arith.div(
										nonArrivalNumber * 100,
										totalAttendanceCount, 1) : "0.0") + "%";
						row = sheet.createRow(17);
						row.createCell(0).setCellValue("【活动考勤】");
						row.createCell(1).setCellValue(actionAttendanceStat);

						// The workbook goes straight to the servlet output stream as an
						// attachment. The null forward tells Struts not to render a view over the
						// response that is already written.
						response.setContentType("application/vnd.ms-excel");
						response.setHeader("Content-disposition",
								"attachment;filename=actionReport.xls");

						OutputStream ouputStream = response.getOutputStream();
						wb.write(ouputStream);
						ouputStream.flush();
						ouputStream.close();
						forward = null;

						return forward;
					}

					// The page needs selector lists. Only a "999" admin gets the library list, and
					// a chosen libcode switches the category lists to that library.
					Collection libcodeBeans = new ArrayList();
					Collection parentCategoryBeans = DAOFactory
							.getIntegralActCategoryDAO().getParentByLibcode(
									curLibcode);
					Collection childCategoryBeans = DAOFactory
							.getIntegralActCategoryDAO()
							.getChildCategoryByLibcode(curLibcode);
					if (curLibcode.equals("999")) {
						libcodeBeans = DAOFactory.getPLibcode().getBeans();
						if (libcode.length() != 0) {
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getParentByLibcode(libcode);
							childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildCategoryByLibcode(libcode);
						}
					}
					
					/**
					 * 设置是否使选择活动分类时开启用户活动分类
					 */
					if(NetOfficeConfig.getIsUserLimitCategory() == 1){
						String actionCategoryIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
							actionCategoryIds = actionCategoryIds.replace(";", ",");
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(actionCategoryIds);

							Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
							if(cidsBeans.size() != 0){
								cIds = StringUtils.join(cidsBeans.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					
					// The filter values are sent back so that the form redisplays what was
					// searched, together with every counter and breakdown list computed above.
					target = "actionStat";
					request.setAttribute("Libcode", libcode);
					request.setAttribute("CategoryId", categoryId);
					request.setAttribute("ActType", actType);
					request.setAttribute("PLibcodeBeans", libcodeBeans);
					request.setAttribute("ParentCategoryBeans",
							parentCategoryBeans);
					request.setAttribute("ChildCategoryBeans",
							childCategoryBeans);
					request.setAttribute("DateRange", dateRange);
					request.setAttribute("DateName", dateName);
					request.setAttribute("StartDate", startDate);
					request.setAttribute("EndDate", endDate);
					request.setAttribute("SpecialNumber", specialNumber);
					request
							.setAttribute("SpecialTimesNumber", specialTimesNumber);
					request.setAttribute("SpecialViewNumber", specialViewNumber);
					request.setAttribute("SpecialFocusNumber",
							specialFocusNumber);
					request.setAttribute("SpecialCommendNumber",
							specialCommendNumber);
					request.setAttribute("EnterForLimitNumber",
							enterForLimitNumber);
					request.setAttribute("EnterForNumber", enterForNumber);
					request.setAttribute("SignNumber", signNumber);
					request.setAttribute("EnterForCurlibNumber",
							enterForCurlibNumber);
					request.setAttribute("EnterForOrglibNumber",
							enterForOrglibNumber);
					request.setAttribute("EnterForOtherLibNumber",
							enterForOtherLibNumber);
					request.setAttribute("EnterForBoyNumber", enterForBoyNumber);
					request.setAttribute("EnterForGirlNumber",
							enterForGirlNumber);
					request.setAttribute("EnterForOtherSexNumber",
							enterForOtherSexNumber);
					request.setAttribute("SignCurlibNumber", signCurlibNumber);
					request.setAttribute("SignOrglibNumber", signOrglibNumber);
					request.setAttribute("SignOtherLibNumber", signOtherLibNumber);
					request.setAttribute("SignBoyNumber", signBoyNumber);
					request.setAttribute("SignGirlNumber", signGirlNumber);
					request.setAttribute("SignOtherSexNumber", signOtherSexNumber);
					request.setAttribute("EnterForReaderTypeStatBeans",
							enterForReaderTypeStatBeans);
					request.setAttribute("SignReaderTypeStatBeans",
							signReaderTypeStatBeans);
					request.setAttribute("EnterForAgeStatBeans",
							enterForAgeStatBeans);
					request.setAttribute("SignAgeStatBeans", signAgeStatBeans);
					request.setAttribute("OnTimeNumber", onTimeNumber);
					request.setAttribute("LaterNumber", laterNumber);
					request.setAttribute("LeaveNumber", leaveNumber);
					request.setAttribute("NonArrivalNumber", nonArrivalNumber);
					request.setAttribute("LeaveEarlyNumber", leaveEarlyNumber);
					request.setAttribute("ActionTimingHours", actionTimingHours);
					request.setAttribute("ActionTimingScore", actionTimingScore);
					request.setAttribute("IsVolunteer", isVolunteer);
				} else if (actionCmd.equals("actionCategoryStat")) {
					// 活动分类统计
					permission.ensureCanActReportStat();
					String libcode = ParamUtil.getParameter(request, "libcode");
					int categoryId = ParamUtil.getParameterInt(request,
							"categoryId", 0);
					int isVolunteer = ParamUtil.getParameterInt(request,
							"isVolunteer", 0);
					String actType = ParamUtil
							.getParameter(request, "actType");
					String dateRange = ParamUtil.getParameter(request,
							"dateRange");
					String startDate = ParamUtil.getParameter(request,
							"startDate");
					String endDate = ParamUtil.getParameter(request, "endDate");
					String cmd = ParamUtil.getParameter(request, "cmd");
					String category = ParamUtil.getParameter(request, "category");
					String dateName = ParamUtil.getParameter(request, "dateName");
					/**
					 * 时间区间默认为当月1号到当天
					 */
					String defaultdateRangeStrat = DateUtil
							.getMonthFromTime(curTime)
							+ "-"
							+ new String("01");
					String defaultdateRangeEnd = DateUtil.formatDate(curTime);
					if (StringUtil.isForbiddenString(libcode)) {
						libcode = "";
					}
					if (StringUtil.isForbiddenChar(libcode)) {
						libcode = "";
					}
					if (StringUtil.isForbiddenString(actType)) {
						actType = "";
					}
					if (StringUtil.isForbiddenChar(actType)) {
						actType = "";
					}
					if (StringUtil.isForbiddenString(dateRange)) {
						dateRange = "";
					}
					if (StringUtil.isForbiddenChar(dateRange)) {
						dateRange = "";
					}
					if (StringUtil.isForbiddenString(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenChar(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenString(endDate)) {
						endDate = "";
					}
					if (StringUtil.isForbiddenChar(endDate)) {
						endDate = "";
					}
					if (StringUtil.isForbiddenString(category)) {
						category = "";
					}
					if (StringUtil.isForbiddenChar(category)) {
						category = "";
					}
					if (startDate.length() == 0) {
						startDate = defaultdateRangeStrat;
					}
					if (endDate.length() == 0) {
						endDate = defaultdateRangeEnd;
					}
					// The breakdown selector defaults to reader type. Only "libFlag", "sex",
					// "rdtype" and "age" produce a breakdown block in the export.
					if (category.length() == 0) {
						category = "rdtype";
					}

					// 默认查询条件，查询本馆活动
					String limit = "libcode = '" + curLibcode + "'";
					if (curLibcode.equals("999")) {
						// 总馆用户查询
						if (libcode.length() != 0) {
							limit = "libcode = '" + StringEscapeUtils.escapeSql(libcode) + "'";
						} else {
							limit = "";
						}
					}

					if (categoryId != 0) {
						if (limit.length() != 0 ) {
							// 若limit非空，加and 连接符号
							limit += " AND ";
						}
						String categoryIds = "";
						try {
							IntegralActCategoryBean actCategoryBean = (DAOFactory
									.getIntegralActCategoryDAO()
									.getById(categoryId));
							if (actCategoryBean.getPId() == 0) {
								Collection childActCategoryBeans = DAOFactory
										.getIntegralActCategoryDAO()
										.getChildByPId(categoryId);
								int num = 0;
								for (Iterator it = childActCategoryBeans
										.iterator(); it.hasNext();) {
									IntegralActCategoryBean childCategoryBean = (IntegralActCategoryBean) it
											.next();
									categoryIds += childCategoryBean.getId();
									if (num < (childActCategoryBeans.size() - 1)) {
										categoryIds += ",";
									}
									num++;
								}
							}
						} catch (Exception ex) {

						}
						if (categoryIds.length() != 0) {
							limit += " category_id IN (" + categoryIds + ","
							+ categoryId + ")";
						} else {
							limit += "category_id = " + categoryId;
						}
					} else {
						/**
						 * 设置是否使选择活动分类时开启用户活动分类
						 */
						if(NetOfficeConfig.getIsUserLimitCategory() == 1){
							String actionCategoryIds = onlineAdmin.getActionCategoryIds();
							String cIds = "0";
							if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
								actionCategoryIds = actionCategoryIds.replace(";", ",");
		
								Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
								if(cidsBeans.size() != 0){
									cIds = StringUtils.join(cidsBeans.toArray(), ",");
								}
								cIds += ", "+actionCategoryIds;
							}
							limit += (limit.length() != 0 ? " AND " : "") + "category_id IN ("+cIds+")";
						} 
						
						String childCategoryIds = CommonUtil
								.getAllChildCategoryIdsStr();
						if (childCategoryIds.length() != 0) {
							limit += " AND category_id IN (" + childCategoryIds
									+ ")";
						}
					}

					if (actType.length() != 0) {
						String actTypeList = "";
						String actTypes[] = StringUtil.getStringArray(actType,
								",");
						for (int i = 0; i < actTypes.length; i++) {
							String actTypeName = actTypes[i];
							actTypeList += "'" + StringEscapeUtils.escapeSql(actTypeName) + "'";
							if (i < (actTypes.length - 1)) {
								actTypeList += ",";
							}
						}
						if (limit.length() != 0) {
							limit += " AND ";
						}
						limit += "act_type IN (" + actTypeList + ")";
					}

					// 活动数量、发布总场次、名额总数、报名人数、签到人数、浏览数量、关注数量、点赞数量
					IntegralActSpecialBean specialBean = null;
					Collection specialBeans = new ArrayList();
					int specialNumber = 0;
					int specialTimesNumber = 0;
					int specialViewNumber = 0;
					int specialFocusNumber = 0;
					int specialCommendNumber = 0;
					int enterForLimitNumber = 0;
					int enterForNumber = 0;
					int signNumber = 0;
					// 报名人次数据，本馆、外馆、男生、女生
					int enterForCurlibNumber = 0;
					int enterForOrglibNumber = 0;
					int enterForOtherLibNumber = 0;
					int enterForBoyNumber = 0;
					int enterForGirlNumber = 0;
					int enterForOtherSexNumber = 0;
					// 签到人次数据，本馆、外馆、男生、女生
					int signCurlibNumber = 0;
					int signOrglibNumber = 0;
					int signOtherLibNumber = 0;
					int signBoyNumber = 0;
					int signGirlNumber = 0;
					int signOtherSexNumber = 0;
					// 考勤状态人次
					int onTimeNumber = 0;
					int laterNumber = 0;
					int leaveNumber = 0;
					int nonArrivalNumber = 0;
					int leaveEarlyNumber = 0;
					int noSignNumber = 0;
					// 志工计时统计数据
					double actionTimingHours = 0;
					int actionTimingScore = 0;
					// 读者类别和年龄段统计数据
					Collection enterForReaderTypeStatBeans = new ArrayList();
					Collection signReaderTypeStatBeans = new ArrayList();
					Collection enterForAgeStatBeans = new ArrayList();
					Collection signAgeStatBeans = new ArrayList();

					String dateField = "create_time";
					if (dateName.equals("actionDate")) {
						dateField = "act_start_time";
					}

					// 添加时间和活动类型相关限制
					if (startDate.length() != 0) {
						if (limit.length() != 0) {
							limit += " AND ";
						}
						if (endDate.length() != 0) {
							limit += "TO_CHAR(" + dateField + ", 'YYYY-MM-DD') >= '" + StringEscapeUtils.escapeSql(startDate) + "'"
								+ " AND TO_CHAR(" + dateField + ", 'YYYY-MM-DD') <= '" + StringEscapeUtils.escapeSql(endDate) + "'";
						} else {
							limit += "TO_CHAR(" + dateField + ", 'YYYY-MM-DD') >= '" + StringEscapeUtils.escapeSql(startDate) + "'";
						}
					} else {
						if (endDate.length() != 0) {
							if (limit.length() != 0) {
								limit += " AND ";
							}
							limit += "TO_CHAR(" + dateField + ", 'YYYY-MM-DD') <= '" + StringEscapeUtils.escapeSql(endDate) + "'";
						}
					}

					// 是否是志工活动
					if (isVolunteer != 0) {
						// Unlike the overall branch, this branch does not exclude deleted, group
						// or non-0/1 publish-type activities.
						limit += " AND is_volunteer = 1";
					}

					specialBeans = (DAOFactory
							.getIntegralActSpecialDAO()
							.getSpecialBeansByLimit(limit));
					specialNumber = specialBeans.size();

					// 根据特殊活动获取相关数据
					for (Iterator si = specialBeans.iterator(); si.hasNext();) {
						specialBean = (IntegralActSpecialBean) si.next();
						int specialId = specialBean.getId();
						enterForLimitNumber = enterForLimitNumber
								+ specialBean.getEnterForLimitNum();
						specialViewNumber = specialViewNumber
								+ specialBean.getViewCount();
						specialFocusNumber = specialFocusNumber
								+ specialBean.getFocusCount();
						specialCommendNumber = specialCommendNumber
								+ specialBean.getCommendCount();

						String dateArrangeLimit = "special_id = " + specialId;
						// 活动数量规则制定：若活动安排次数为0，按1算
						int temp = DAOFactory.getDateArrangeDAO()
								.getNumberOfBeansByLimit(dateArrangeLimit);
						if (temp == 0) {
							specialTimesNumber += 1;
						} else {
							specialTimesNumber += temp;
						}

						// 实际签到（早到、迟到、早退）的读者活动及各考勤状态人次
						Collection readerActionBeans = (DAOFactory
								.getReaderActionDAO()
								.getBeansByLimit("enter_for_time",
										"special_id = "
												+ specialId
												+ " AND attendance_state IN (1, 2, 4)"));
						// Each attendance state costs a separate count query per activity, with
						// state 0 tallied as not yet signed. An activity therefore costs seven
						// reader-action queries plus the session count.
						int temp1 = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId);
						enterForNumber += temp1;
						int temp2 = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId
												+ " AND attendance_state = 1");
						onTimeNumber += temp2;
						temp2 = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId
												+ " AND attendance_state = 2");
						laterNumber += temp2;
						temp2 = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId
												+ " AND attendance_state = 3");
						leaveNumber += temp2;
						temp2 = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId
												+ " AND attendance_state = 4");
						leaveEarlyNumber += temp2;
						temp2 = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId
												+ " AND attendance_state = 5");
						nonArrivalNumber += temp2;
						temp2 = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId
												+ " AND attendance_state = 0");
						noSignNumber += temp2;
						signNumber += readerActionBeans.size();
						ReaderActionBean readerActionBean = null;
						for (Iterator ri = readerActionBeans.iterator(); ri
								.hasNext();) {
							readerActionBean = (ReaderActionBean) ri.next();
							String rdid = readerActionBean.getRdid();
							ReaderBean readerBean = null;
							actionTimingHours += readerActionBean
									.getActionTimingHours();
							actionTimingScore += readerActionBean.getActionTimingScore();

							// 精确读者来源、类别和性别
							try {
								readerBean = DAOFactory.getReaderDAO().getBean(
										rdid);
								String readerType = readerBean.getRdtype();
								if (readerType == null) {
									readerType = "";
								}

								// 获取年龄段
								Date readerBornDate = readerBean.getRdborndate();
								String temp3 = "";
								if (readerBornDate != null) {
									String ageDate = DateUtil
											.formatDate(readerBornDate);
									String ageYear = ageDate.substring(0, 4);
									temp3 = DateUtil.getAgeCategory(ageYear);
								}

								// 签到志工数据，排他（爽约者不算签到）
								if (readerActionBean.getAttendanceState() == 1
										|| readerActionBean
												.getAttendanceState() == 2
										|| readerActionBean
												.getAttendanceState() == 4) {

									if (readerBean.getRdsex() == 1) {
										signBoyNumber++;
									} else {
										signGirlNumber++;
									}
	
									if (readerBean.getRdlib().equals(curLibcode)) {
										signCurlibNumber++;
									} else {
										signOrglibNumber++;
									}

									boolean findSignReaderTypeStat = false;
									for (Iterator rti = signReaderTypeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName().equals(
												readerType)) {
											findSignReaderTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findSignReaderTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName(readerType);
										statCategoryBean.setNumber(1);
										signReaderTypeStatBeans
												.add(statCategoryBean);
									}

									if (readerBornDate != null) {
										boolean findSignAgeTypeStat = false;
										for (Iterator rti = signAgeStatBeans
												.iterator(); rti.hasNext();) {
											StatCategoryBean statCategoryBean = (StatCategoryBean) rti
													.next();
											if (statCategoryBean.getName()
													.equals(temp3)) {
												findSignAgeTypeStat = true;
												statCategoryBean
														.setNumber(statCategoryBean
																.getNumber() + 1);
												break;
											}
										}
										if (!findSignAgeTypeStat) {
											StatCategoryBean statCategoryBean = new StatCategoryBean();
											statCategoryBean.setName(temp3);
											statCategoryBean.setNumber(1);
											signAgeStatBeans
													.add(statCategoryBean);
										}
									}
								}

								if (readerBean.getRdsex() == 1) {
									enterForBoyNumber++;
								} else {
									enterForGirlNumber++;
								}

								if (readerBean.getRdlib().equals(curLibcode)) {
									enterForCurlibNumber++;
								} else {
									enterForOrglibNumber++;
								}
							} catch (ObjectNotFoundException ex) {
								// 可能为临时注册读者
								try {
									readerBean = DAOFactory.getReaderDAO()
											.getTmpReaderBean(rdid);
									// 获取年龄段
									Date readerBornDate = readerBean
											.getRdborndate();
									String temp3 = "";
									String ageDate = DateUtil
											.formatDate(readerBornDate);
									if (readerBornDate != null) {
										String ageYear = ageDate
												.substring(0, 4);
										temp3 = DateUtil.getAgeCategory(ageYear);

									}
									// 签到志工数据，排他（爽约者不算签到）
									if (readerActionBean.getAttendanceState() == 1
											|| readerActionBean
													.getAttendanceState() == 2
											|| readerActionBean
													.getAttendanceState() == 4) {
										if (readerBean.getRdsex() == 1) {
											signBoyNumber++;
										} else {
											signGirlNumber++;
										}

										if (readerBean.getRdlib().equals(curLibcode)) {
											signCurlibNumber++;
										} else {
											signOrglibNumber++;
										}

										boolean findSignReaderTypeStat = false;
										for (Iterator rti = signReaderTypeStatBeans
												.iterator(); rti.hasNext();) {
											StatCategoryBean statCategoryBean = (StatCategoryBean) rti
													.next();
											if (statCategoryBean.getName()
													.equals("注册读者")) {
												findSignReaderTypeStat = true;
												statCategoryBean
														.setNumber(statCategoryBean
																.getNumber() + 1);
												break;
											}
										}
										if (!findSignReaderTypeStat) {
											StatCategoryBean statCategoryBean = new StatCategoryBean();
											statCategoryBean.setName("注册读者");
											statCategoryBean.setNumber(1);
											signReaderTypeStatBeans
													.add(statCategoryBean);
										}

										if (readerBornDate != null) {
											boolean findSignAgeTypeStat = false;
											for (Iterator rti = signAgeStatBeans
													.iterator(); rti.hasNext();) {
												StatCategoryBean statCategoryBean = (StatCategoryBean) rti
														.next();
												if (statCategoryBean.getName()
														.equals(temp3)) {
													findSignAgeTypeStat = true;
													statCategoryBean
															.setNumber(statCategoryBean
																	.getNumber() + 1);
													break;
												}
											}
											if (!findSignAgeTypeStat) {
												StatCategoryBean statCategoryBean = new StatCategoryBean();
												statCategoryBean.setName(temp3);
												statCategoryBean.setNumber(1);
												signAgeStatBeans
														.add(statCategoryBean);
											}
										}
									}

									if (readerBean.getRdsex() == 1) {
										enterForBoyNumber++;
									} else {
										enterForGirlNumber++;
									}
									
									if (readerBean.getRdlib().equals(curLibcode)) {
										enterForCurlibNumber++;
									} else {
										enterForOrglibNumber++;
									}
								} catch (Exception e0) {
									enterForOtherLibNumber++;
									enterForOtherSexNumber++;
									signOtherLibNumber++;
									signOtherSexNumber++;
									
	
									boolean findSignReaderTypeStat = false;
									for (Iterator rti = signReaderTypeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName()
												.equals("未知读者类型")) {
											findSignReaderTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findSignReaderTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName("未知读者类型");
										statCategoryBean.setNumber(1);
										signReaderTypeStatBeans
												.add(statCategoryBean);
									}

									boolean findEnterForAgeTypeStat = false;
									for (Iterator rti = enterForAgeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName().equals(
												"未知年龄段")) {
											findEnterForAgeTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findEnterForAgeTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName("未知年龄段");
										statCategoryBean.setNumber(1);
										enterForAgeStatBeans
												.add(statCategoryBean);
									}

									boolean findSignAgeTypeStat = false;
									for (Iterator rti = signAgeStatBeans
											.iterator(); rti.hasNext();) {
										StatCategoryBean statCategoryBean = (StatCategoryBean) rti
												.next();
										if (statCategoryBean.getName().equals(
												"未知年龄段")) {
											findSignAgeTypeStat = true;
											statCategoryBean
													.setNumber(statCategoryBean
															.getNumber() + 1);
											break;
										}
									}
									if (!findSignAgeTypeStat) {
										StatCategoryBean statCategoryBean = new StatCategoryBean();
										statCategoryBean.setName("未知年龄段");
										statCategoryBean.setNumber(1);
										signAgeStatBeans
												.add(statCategoryBean);
									}
								}
							}
						}
					}

					// 导出数据
					if (cmd.equals("exp")) {
						// 报名人次、签到人次按馆际和性别分别合计
						int enterForLibNumber = enterForCurlibNumber
								+ enterForOrglibNumber + enterForOtherLibNumber;
						int enterForSexNumber = enterForBoyNumber + enterForGirlNumber
								+ enterForOtherSexNumber;
						int signLibNumber = signCurlibNumber + signOrglibNumber
								+ signOtherLibNumber;
						int signSexNumber = signBoyNumber + signGirlNumber
								+ signOtherSexNumber;

						// This denominator adds all six states, so the six attendance shares are
						// taken over every record of the matched activities. For example, 2 not
						// signed, 5 on time, 1 late, 1 leave and 1 left early give 10, and on time
						// is 50.
						int totalAttendanceCount = noSignNumber + onTimeNumber + laterNumber
								+ leaveNumber + nonArrivalNumber + leaveEarlyNumber;

						int enterForStatNumber = 0;
						for (Iterator ti = enterForReaderTypeStatBeans
								.iterator(); ti.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							enterForStatNumber += statCategoryBean.getNumber();
						}
						int signStatNumber = 0;
						for (Iterator ti = signReaderTypeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							signStatNumber += statCategoryBean.getNumber();
						}

						int enterForStatAgeNumber = 0;
						for (Iterator ti = enterForAgeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							enterForStatAgeNumber += statCategoryBean
									.getNumber();
						}
						int signStatAgeNumber = 0;
						for (Iterator ti = signAgeStatBeans.iterator(); ti
								.hasNext();) {
							StatCategoryBean statCategoryBean = (StatCategoryBean) ti
									.next();
							signStatAgeNumber += statCategoryBean.getNumber();
						}

						HSSFWorkbook wb = new HSSFWorkbook();
						String excelHeader = "活动总体概况统计";
						String strHeaders[] = StringUtil.getStringArray(
								excelHeader, ",");

						HSSFSheet sheet = wb.createSheet("sheet");
						// This sheet uses four columns. Labels go in column 0, names in column 1,
						// counts in column 2 and shares in column 3, with the summary rows merged
						// across columns 1 to 3.
						sheet.setColumnWidth(0, 4000);
						sheet.setColumnWidth(1, 8000);

						HSSFRow row = sheet.createRow(0);
						HSSFCellStyle style = wb.createCellStyle();
						style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
						HSSFCell cell = null;
						for (int i = 0; i < strHeaders.length; i++) {
							cell = row.createCell(i);
							cell.setCellValue(strHeaders[i]);
							cell.setCellStyle(style);
						}
						
						// 合并单元格，起始为第0行，第1列；截至为第0行，第3列
						sheet.addMergedRegion(new Region(0, (short)1, 0, (short)3));
						
						// 活动分类
						String actionCategoryName = CommonUtil.getSpecialCategoryName(categoryId);
						if (actionCategoryName.length() == 0) {
							actionCategoryName = "全部分类";
						}
						row = sheet.createRow(1);
						row.createCell(0).setCellValue("【活动分类】");
						row.createCell(1).setCellValue(actionCategoryName);
						
						// 合并单元格，起始为第1行，第1列；截至为第1行，第3列
						sheet.addMergedRegion(new Region(1, (short)1, 1, (short)3));

						// 活动日期
						String actionDate = startDate + " ~ " + endDate;
						row = sheet.createRow(2);
						row.createCell(0).setCellValue("【活动日期】");
						row.createCell(1).setCellValue(actionDate);
						
						// 合并单元格，起始为第2行，第1列；截至为第2行，第3列
						sheet.addMergedRegion(new Region(2, (short)1, 2, (short)3));
						
						// 活动统计
						int actionRowNum = 3;
						String actionStat = "总数量：" + specialNumber
								+ "，总场次：" + specialTimesNumber + "，名额总数："
								+ enterForLimitNumber + "，报名人次：" + enterForNumber + 
								"，签到人次：" + signNumber + "，签到率："
								+ ((enterForNumber > 0) ? Arith.div(signNumber * 100,
										enterForNumber, 1) : "0.0") + "%，浏览总数："
								+ specialViewNumber
								+ "，关注总数：" + specialFocusNumber + "，点赞总数："
								+ specialCommendNumber;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue("【活动统计】");
						row.createCell(1).setCellValue(actionStat);
						
						// 合并单元格，起始为第3行，第1列；截至为第3行，第3列
						sheet.addMergedRegion(new Region(actionRowNum, (short)1, actionRowNum, (short)3));
						
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue("");
						row.createCell(1).setCellValue("");

						// 现场参与
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue("【现场参与】");						
						String actionJoinStat = "总人次：" + signNumber;
						if (actType.equals("4")) {
						}
						
						// For libFlag and sex, the column headers go on the same row as the
						// section label. The rdtype and age blocks first move down one row, so
						// their headers sit below it.
						if (category.equals("libFlag")) {
							row.createCell(1).setCellValue("馆际标示");
							row.createCell(2).setCellValue("人次");
							row.createCell(3).setCellValue("占比");
							
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(0).setCellValue(" ");
							row.createCell(1).setCellValue("本馆读者");
							// The counts are written as numeric cells, while the shares are
							// strings with a percent sign. A spreadsheet can sum the counts but
							// not the shares.
							row.createCell(2).setCellValue(signCurlibNumber);
							row.createCell(3).setCellValue(((signLibNumber > 0) ? 
									Arith.div(signCurlibNumber * 100, signLibNumber, 1) : "0.0") + "%");
							
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(0).setCellValue(" ");
							row.createCell(1).setCellValue("外馆读者");
							row.createCell(2).setCellValue(signOrglibNumber);
							row.createCell(3).setCellValue(((signLibNumber > 0) ? 
									Arith.div(signOrglibNumber * 100, signLibNumber, 1) : "0.0") + "%");
							
							if (signOtherLibNumber != 0) {
								actionRowNum++;
								row = sheet.createRow(actionRowNum);
								row.createCell(0).setCellValue(" ");
								row.createCell(1).setCellValue("未知分馆读者");
								row.createCell(2).setCellValue(signOtherLibNumber);
								row.createCell(3).setCellValue(((signLibNumber > 0) ? 
										Arith.div(signOtherLibNumber * 100, signLibNumber, 1) : "0.0") + "%");
							}
							
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(0).setCellValue(" ");
							row.createCell(1).setCellValue("合计");
							// The total row repeats the denominator used for the shares above, so
							// its count equals the sum of the listed rows.
							row.createCell(2).setCellValue(signLibNumber);
							row.createCell(3).setCellValue("");
						}
						
						if (category.equals("sex")) {
							row.createCell(1).setCellValue("性别");
							row.createCell(2).setCellValue("人次");
							row.createCell(3).setCellValue("占比");
							
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(0).setCellValue(" ");
							row.createCell(1).setCellValue("男");
							row.createCell(2).setCellValue(signBoyNumber);
							row.createCell(3).setCellValue(((signSexNumber > 0) ? 
									Arith.div(signBoyNumber * 100, signSexNumber, 1) : "0.0") + "%");
							
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(0).setCellValue(" ");
							row.createCell(1).setCellValue("女");
							row.createCell(2).setCellValue(signGirlNumber);
							row.createCell(3).setCellValue(((signSexNumber > 0) ? 
									Arith.div(signGirlNumber * 100, signSexNumber, 1) : "0.0") + "%");
							
							if (signOtherLibNumber != 0) {
								actionRowNum++;
								row = sheet.createRow(actionRowNum);
								row.createCell(0).setCellValue(" ");
								row.createCell(1).setCellValue("未知性别");
								row.createCell(2).setCellValue(signOtherSexNumber);
								row.createCell(3).setCellValue(((signSexNumber > 0) ? 
										Arith.div(signOtherSexNumber * 100, signSexNumber, 1) : "0.0") + "%");
							}
							
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(0).setCellValue(" ");
							row.createCell(1).setCellValue("合计");
							row.createCell(2).setCellValue(signSexNumber);
							row.createCell(3).setCellValue("");
						}

						// One row is written per reader-type entry, in first-seen order from the
						// sign list, followed by the total of those entries.
						if (category.equals("rdtype")) {
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(1).setCellValue("读者类型");
							row.createCell(2).setCellValue("人次");
							row.createCell(3).setCellValue("占比");
							
							int k = 0;
							for (Iterator ti = signReaderTypeStatBeans.iterator(); ti
									.hasNext();) {
								StatCategoryBean statCategoryBean = (StatCategoryBean) ti
										.next();
								actionRowNum++;
								row = sheet.createRow(actionRowNum);
								row.createCell(0).setCellValue(" ");
								row.createCell(1).setCellValue(statCategoryBean.getName()
										+ " | "
										+ CommonUtil.getRdtypeName(statCategoryBean.getName()));
								row.createCell(2).setCellValue(statCategoryBean
										.getNumber());
								row.createCell(3).setCellValue(((signStatNumber > 0) ? 
										Arith.div(statCategoryBean.getNumber() * 100, signStatNumber, 1) : "0.0") + "%");
								k++;
							}
							
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(0).setCellValue(" ");
							row.createCell(1).setCellValue("合计");
							row.createCell(2).setCellValue(signStatNumber);
							row.createCell(3).setCellValue("");
						}
						
						if (category.equals("age")) {
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(1).setCellValue("读者年龄段");
							row.createCell(2).setCellValue("人次");
							row.createCell(3).setCellValue("占比");
							
							int k = 0;
							for (Iterator ti = signAgeStatBeans.iterator(); ti
									.hasNext();) {
								StatCategoryBean statCategoryBean = (StatCategoryBean) ti
										.next();
								actionRowNum++;
								row = sheet.createRow(actionRowNum);
								row.createCell(0).setCellValue(" ");
								row.createCell(1).setCellValue(CommonUtil
										.getAgeName(statCategoryBean.getName()));
								row.createCell(2).setCellValue(statCategoryBean
										.getNumber());
								row.createCell(3).setCellValue(((signStatAgeNumber > 0) ? 
										Arith.div(statCategoryBean.getNumber() * 100, signStatAgeNumber, 1) : "0.0") + "%");
								k++;
							}
							
							actionRowNum++;
							row = sheet.createRow(actionRowNum);
							row.createCell(0).setCellValue(" ");
							row.createCell(1).setCellValue("合计");
							row.createCell(2).setCellValue(signStatAgeNumber);
							row.createCell(3).setCellValue("");
						}
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue("");
						row.createCell(1).setCellValue("");
						
						// 活动考勤
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue("【活动考勤】");
						row.createCell(1).setCellValue("考勤状态");
						row.createCell(2).setCellValue("人次");
						row.createCell(3).setCellValue("占比");
						
						// Each state gets its own row in a fixed order: not signed, on time, late,
						// leave, left early, no-show. Every share uses the six-state total as its
						// denominator.
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue("未到");
						row.createCell(2).setCellValue(noSignNumber);
						row.createCell(3).setCellValue(((totalAttendanceCount > 0) ? 
								Arith.div(noSignNumber * 100, totalAttendanceCount, 1) : "0.0") + "%");
						
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue("签到");
						row.createCell(2).setCellValue(onTimeNumber);
						row.createCell(3).setCellValue(((totalAttendanceCount > 0) ? 
								Arith.div(onTimeNumber * 100, totalAttendanceCount, 1) : "0.0") + "%");
						
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue("迟到");
						row.createCell(2).setCellValue(laterNumber);
						row.createCell(3).setCellValue(((totalAttendanceCount > 0) ? 
								Arith.div(laterNumber * 100, totalAttendanceCount, 1) : "0.0") + "%");
						
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue("请假");
						row.createCell(2).setCellValue(leaveNumber);
						row.createCell(3).setCellValue(((totalAttendanceCount > 0) ? 
								Arith.div(leaveNumber * 100, totalAttendanceCount, 1) : "0.0") + "%");
						
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue("早退");
						row.createCell(2).setCellValue(leaveEarlyNumber);
						row.createCell(3).setCellValue(((totalAttendanceCount > 0) ? 
								Arith.div(leaveEarlyNumber * 100, totalAttendanceCount, 1) : "0.0") + "%");
						
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue("缺勤");
						row.createCell(2).setCellValue(nonArrivalNumber);
						row.createCell(3).setCellValue(((totalAttendanceCount > 0) ? 
								Arith.div(nonArrivalNumber * 100, totalAttendanceCount, 1) : "0.0") + "%");
						
						actionRowNum++;
						row = sheet.createRow(actionRowNum);
						row.createCell(0).setCellValue(" ");
						row.createCell(1).setCellValue("合计");
						row.createCell(2).setCellValue(totalAttendanceCount);
						row.createCell(3).setCellValue("");
						
						response.setContentType("application/vnd.ms-excel");
						response.setHeader("Content-disposition",
								"attachment;filename=actionReport.xls");

						OutputStream ouputStream = response.getOutputStream();
						wb.write(ouputStream);
						ouputStream.flush();
						ouputStream.close();
						forward = null;

						return forward;
					}

					// The form's selector lists are rebuilt exactly as in the overall branch, so
					// both pages can share one form layout.
					Collection libcodeBeans = new ArrayList();
					Collection parentCategoryBeans = DAOFactory
							.getIntegralActCategoryDAO().getParentByLibcode(
									curLibcode);
					Collection childCategoryBeans = DAOFactory
							.getIntegralActCategoryDAO()
							.getChildCategoryByLibcode(curLibcode);
					if (curLibcode.equals("999")) {
						libcodeBeans = DAOFactory.getPLibcode().getBeans();
						if (libcode.length() != 0) {
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getParentByLibcode(libcode);
							childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildCategoryByLibcode(libcode);
						}
					}
					
					/**
					 * 设置是否使选择活动分类时开启用户活动分类
					 */
					if(NetOfficeConfig.getIsUserLimitCategory() == 1){
						String actionCategoryIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
							actionCategoryIds = actionCategoryIds.replace(";", ",");
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(actionCategoryIds);

							Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
							if(cidsBeans.size() != 0){
								cIds = StringUtils.join(cidsBeans.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					
					target = "actionCategoryStat";
					request.setAttribute("Libcode", libcode);
					request.setAttribute("CategoryId", categoryId);
					request.setAttribute("ActType", actType);
					request.setAttribute("Category", category);
					request.setAttribute("PLibcodeBeans", libcodeBeans);
					request.setAttribute("ParentCategoryBeans",
							parentCategoryBeans);
					request.setAttribute("ChildCategoryBeans",
							childCategoryBeans);
					request.setAttribute("DateRange", dateRange);
					request.setAttribute("StartDate", startDate);
					request.setAttribute("EndDate", endDate);
					request.setAttribute("SpecialNumber", specialNumber);
					request
							.setAttribute("SpecialTimesNumber", specialTimesNumber);
					request.setAttribute("SpecialViewNumber", specialViewNumber);
					request.setAttribute("SpecialFocusNumber",
							specialFocusNumber);
					request.setAttribute("SpecialCommendNumber",
							specialCommendNumber);
					request.setAttribute("EnterForLimitNumber",
							enterForLimitNumber);
					request.setAttribute("EnterForNumber", enterForNumber);
					request.setAttribute("SignNumber", signNumber);
					request.setAttribute("EnterForCurlibNumber",
							enterForCurlibNumber);
					request.setAttribute("EnterForOrglibNumber",
							enterForOrglibNumber);
					request.setAttribute("EnterForOtherLibNumber",
							enterForOtherLibNumber);
					request.setAttribute("EnterForBoyNumber", enterForBoyNumber);
					request.setAttribute("EnterForGirlNumber",
							enterForGirlNumber);
					request.setAttribute("EnterForOtherSexNumber",
							enterForOtherSexNumber);
					request.setAttribute("SignCurlibNumber", signCurlibNumber);
					request.setAttribute("SignOrglibNumber", signOrglibNumber);
					request.setAttribute("SignOtherLibNumber", signOtherLibNumber);
					request.setAttribute("SignBoyNumber", signBoyNumber);
					request.setAttribute("SignGirlNumber", signGirlNumber);
					request.setAttribute("SignOtherSexNumber", signOtherSexNumber);
					request.setAttribute("EnterForReaderTypeStatBeans",
							enterForReaderTypeStatBeans);
					request.setAttribute("SignReaderTypeStatBeans",
							signReaderTypeStatBeans);
					request.setAttribute("EnterForAgeStatBeans",
							enterForAgeStatBeans);
					request.setAttribute("SignAgeStatBeans", signAgeStatBeans);
					request.setAttribute("OnTimeNumber", onTimeNumber);
					request.setAttribute("LaterNumber", laterNumber);
					request.setAttribute("LeaveNumber", leaveNumber);
					request.setAttribute("NonArrivalNumber", nonArrivalNumber);
					request.setAttribute("LeaveEarlyNumber", leaveEarlyNumber);
					request.setAttribute("NoSignNumber", noSignNumber);
					request.setAttribute("ActionTimingHours", actionTimingHours);
					request.setAttribute("ActionTimingScore", actionTimingScore);
					request.setAttribute("IsVolunteer", isVolunteer);
					request.setAttribute("DateName", dateName);
				} else if (actionCmd.equals("listReaderTiming")) {
					// 查看读者时长
					permission.ensureCanListReaderTiming();
					String rdid = ParamUtil.getParameter(request, "rdid");
					int categoryId = ParamUtil.getParameterInt(request,
							"categoryId", 0);
					int actType = ParamUtil.getParameterInt(request, "actType",
							9);
					int isVolunteer = ParamUtil.getParameterInt(request,
							"isVolunteer", 0);
					String startDate = ParamUtil.getParameter(request,
							"startDate");
					String endDate = ParamUtil.getParameter(request, "endDate");
					String cmd = ParamUtil.getParameter(request, "cmd");
					if (StringUtil.isForbiddenString(rdid)) {
						rdid = "";
					}
					if (StringUtil.isForbiddenChar(rdid)) {
						rdid = "";
					}
					if (StringUtil.isForbiddenString(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenChar(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenString(endDate)) {
						endDate = "";
					}
					if (StringUtil.isForbiddenChar(endDate)) {
						endDate = "";
					}

					String defaultEnterForTime = "enter_for_time ASC";
					String sort = defaultEnterForTime;
					String libcode = curLibcode;

					// 验证读者ID的合法性
					if (rdid.length() != 0) {
						int isSupplementCard = ConfigUtil
								.getIsSupplementCard(curLibcode);
						if (isSupplementCard == 1) {
							// 若支持补证功能
							try {
								DAOFactory.getReaderDAO()
										.findByPrimaryKey(rdid);
							} catch (ObjectNotFoundException ex0) {
								// 可能为临时注册读者
								try {
									DAOFactory.getReaderDAO()
											.findTmpReaderByPrimaryKey(rdid);
								} catch (ObjectNotFoundException ex1) {
									// 可能为补读者证的新读者证，且该证号已被使用
									try {
										String readerId = DAOFactory
												.getReaderDAO()
												.getRdidByCardId(rdid);
										// The ID is replaced only when the mapping returns a
										// non-empty value. Any failure of the mapping leaves the
										// entered ID unchanged.
										if (readerId.length() != 0) {
											rdid = readerId;
										}
									} catch (Exception ex2) {

									}
								}
							}
						}
					}

					// 默认查询条件，查询某读者的全部活动
					String limit = "rdid = '" + StringEscapeUtils.escapeSql(rdid) + "'";

					/**
					 * 时间区间默认为当月1号到当天
					 */
					String defaultdateRangeStrat = DateUtil
							.getMonthFromTime(curTime)
							+ "-"
							+ new String("01");
					String defaultdateRangeEnd = DateUtil.formatDate(curTime);

					if (startDate.length() == 0) {
						startDate = defaultdateRangeStrat;
					}

					if (endDate.length() == 0) {
						endDate = defaultdateRangeEnd;
					}

					// 按报名时间查询
					if ((startDate.length() != 0) && (endDate.length() != 0)) {
						limit += " AND " + "TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
								+ StringEscapeUtils.escapeSql(startDate) + "'"
								+ " AND " + "TO_CHAR(enter_for_time, 'YYYY-MM-DD') <= '"
								+ StringEscapeUtils.escapeSql(endDate) + "'";
					}

					// 根据活动类型查询
					if (actType != 9) {
						if (isVolunteer != 0) {
							limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE is_volunteer = 1 AND act_type = "
									+ actType + ")";
						} else {
							limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE act_type = "
									+ actType + ")";
						}
					} else {
						if (isVolunteer != 0) {
							limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE is_volunteer = 1)";
						}
					}

					if (categoryId != 0) {
						// 若指定了活动分类ID，则根据分类ID+父分类ID == category_id查询
						if (limit.length() != 0 ) {
							// 若limit非空，加and 连接符号
							limit += " AND ";
						}
						String categoryIds = "";
						try {
							IntegralActCategoryBean actCategoryBean = (DAOFactory
									.getIntegralActCategoryDAO()
									.getById(categoryId));
							if (actCategoryBean.getPId() == 0) {
								Collection childActCategoryBeans = DAOFactory
										.getIntegralActCategoryDAO()
										.getChildByPId(categoryId);
								int num = 0;
								for (Iterator it = childActCategoryBeans
										.iterator(); it.hasNext();) {
									IntegralActCategoryBean childCategoryBean = (IntegralActCategoryBean) it
											.next();
									categoryIds += childCategoryBean.getId();
									if (num < (childActCategoryBeans.size() - 1)) {
										categoryIds += ",";
									}
									num++;
								}
							}
						} catch (Exception ex) {

						}
						if (categoryIds.length() != 0) {
							limit += "special_id IN (SELECT id FROM integral_act_special WHERE category_id IN ("
									+ categoryIds
									+ ","
									+ categoryId
									+ "))";
						} else {
							limit += "special_id IN (SELECT id FROM integral_act_special WHERE category_id = "
									+ categoryId + ")";
						}
					} else {
						/**
						 * 设置是否使选择活动分类时开启用户活动分类
						 */
						if(NetOfficeConfig.getIsUserLimitCategory() == 1){
							String actionCategoryIds = onlineAdmin.getActionCategoryIds();
							String cIds = "0";
							if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
								actionCategoryIds = actionCategoryIds.replace(";", ",");
		
								Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
								if(cidsBeans.size() != 0){
									cIds = StringUtils.join(cidsBeans.toArray(), ",");
								}
								cIds += ", "+actionCategoryIds;
							}
							// limit already starts with the rdid condition, so the separator here
							// can be fixed text.
							limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE category_id IN ("+cIds+"))";
						} 
						
						String childCategoryIds = CommonUtil
								.getAllChildCategoryIdsStr();
						if (childCategoryIds.length() != 0) {
							limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE category_id IN ("
									+ childCategoryIds + "))";
						}
					}

					// The records come back in ascending enter_for_time order. The page and the
					// export list them in that order.
					Collection readerActionBeans = (DAOFactory
							.getReaderActionDAO().getBeansByLimit(sort, limit));

					// 对读者活动数据进行统计
					int specialNumber = 0;
					int specialTimesNumber = 0;
					int enterForLimitNumber = 0;
					int enterForNumber = 0;
					int signNumber = 0;
					// 考勤状态人次
					int onTimeNumber = 0;
					int laterNumber = 0;
					int leaveNumber = 0;
					int nonArrivalNumber = 0;
					int leaveEarlyNumber = 0;
					// 志工计时统计数据
					double actionTimingHours = 0;
					int actionTimingScore = 0;

					ReaderActionBean readerActionBean = null;

					// 报名人次数不区分考勤状态，早到、迟到和早退为实际签到人次

					enterForNumber = readerActionBeans.size();
					for (Iterator ri = readerActionBeans.iterator(); ri
							.hasNext();) {
						readerActionBean = (ReaderActionBean) ri.next();
						String rdid0 = readerActionBean.getRdid();
						int specialId = readerActionBean.getSpecialId();
						actionTimingHours += readerActionBean
								.getActionTimingHours();
						actionTimingScore += readerActionBean
								.getActionTimingScore();
						
						if (readerActionBean.getAttendanceState() == 1) {
							onTimeNumber += 1;
							signNumber += 1;
						} else if (readerActionBean.getAttendanceState() == 2) {
							laterNumber += 1;
							signNumber += 1;
						} else if (readerActionBean.getAttendanceState() == 3) {
							leaveNumber += 1;
						} else if (readerActionBean.getAttendanceState() == 4) {
							leaveEarlyNumber += 1;
							signNumber += 1;
						} else {
							nonArrivalNumber += 1;
						}

						// Each record is enriched with its activity name and, unless it is a
						// no-show, the activity's score. A failed lookup leaves both fields as the
						// DAO returned them.
						try {
							IntegralActSpecialBean specialBean = DAOFactory
									.getIntegralActSpecialDAO().getById(
											specialId);
							readerActionBean.setSpecialName(specialBean
									.getName());
							if (readerActionBean.getAttendanceState() != 5) {
								readerActionBean.setActionScore((specialBean
										.getActScores()));
							}
						} catch (Exception e) {

						}
					}

					// The reader bean is looked up in the main table first and then among the
					// temporary readers. It stays null if both fail, and the page receives null.
					ReaderBean readerBean = null;
					try {
						readerBean = DAOFactory.getReaderDAO().getBean(rdid);
					} catch (Exception e) {
						try {
							readerBean = DAOFactory.getReaderDAO()
									.getTmpReaderBean(rdid);
						} catch (Exception e0) {

						}
					}

					// 若cmd为exp，则导出Excel格式文件报表
					if (cmd.equals("exp")) {
						// The volunteer layout adds sign-out time, timing hours and timing score
						// columns, giving 10 columns instead of 7. The width settings follow the
						// same split.
						HSSFWorkbook wb = new HSSFWorkbook();
						String excelHeader = "活动名称,报名时间,签到时间,考勤状态,考勤得分,活动得分,总得分";
						if (isVolunteer == 1) {
							excelHeader = "活动名称,报名时间,签到时间,签出时间,计时(小时),考勤状态,考勤得分,活动得分,计时得分,总得分";
						}
						String strHeaders[] = StringUtil.getStringArray(
								excelHeader, ",");

						HSSFSheet sheet = wb.createSheet("sheet");
						sheet.setColumnWidth(0, 15000);
						sheet.setColumnWidth(1, 6000);
						sheet.setColumnWidth(2, 6000);
						if (isVolunteer == 1) {
							sheet.setColumnWidth(3, 6000);
							sheet.setColumnWidth(4, 4000);
							sheet.setColumnWidth(5, 4000);
							sheet.setColumnWidth(6, 4000);
							sheet.setColumnWidth(7, 4000);
							sheet.setColumnWidth(8, 4000);
							sheet.setColumnWidth(9, 4000);
						} else {
							sheet.setColumnWidth(3, 4000);
							sheet.setColumnWidth(4, 4000);
							sheet.setColumnWidth(5, 4000);
							sheet.setColumnWidth(6, 4000);
						}

						HSSFRow row = sheet.createRow(0);
						HSSFCellStyle style = wb.createCellStyle();
						style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
						HSSFCell cell = null;
						for (int i = 0; i < strHeaders.length; i++) {
							cell = row.createCell(i);
							cell.setCellValue(strHeaders[i]);
							cell.setCellStyle(style);
						}

						// 设置合计变量
						int k = 0;
						double totalActionTimingHours = 0;
						int totalAttendanceScore = 0;
						int totalActionScore = 0;
						int totalActionTimingScore = 0;
						int totalTotalScore = 0;

						for (Iterator ri = readerActionBeans.iterator(); ri
								.hasNext();) {
							readerActionBean = (ReaderActionBean) ri.next();
							totalActionTimingHours += readerActionBean
									.getActionTimingHours();
							totalAttendanceScore += readerActionBean
									.getAttendanceScore();
							totalActionScore += readerActionBean
									.getActionScore();
							totalActionTimingScore += readerActionBean.getActionTimingScore();
							totalTotalScore += readerActionBean.getTotalScore();
							
							row = sheet.createRow(k + 1);
							row.createCell(0).setCellValue(
									readerActionBean.getSpecialName());
							row.createCell(1).setCellValue(
									DateUtil.formatTime(readerActionBean
											.getEnterForTime()));
							// No-shows show a dash instead of a sign-in time, and a record not
							// signed out shows a dash in the sign-out column.
							row
									.createCell(2)
									.setCellValue(
											readerActionBean
													.getAttendanceState() == 5 ? "—"
													: DateUtil
															.formatTime(readerActionBean
																	.getRegisterTime()));
							if (isVolunteer == 1) {
								row
										.createCell(3)
										.setCellValue(
												readerActionBean
														.getIsSignOut() == 0 ? "—"
														: DateUtil
																.formatTime(readerActionBean
																		.getSignOutTime()));
								row.createCell(4).setCellValue(readerActionBean.getActionTimingHours());
								row.createCell(5)
										.setCellValue(
												CommonUtil
														.getAttendanceStateName(readerActionBean
																.getAttendanceState()));
								row.createCell(6).setCellValue(
										readerActionBean.getAttendanceScore());
								row.createCell(7).setCellValue(
										readerActionBean.getActionScore());
								row.createCell(8).setCellValue(
										readerActionBean.getActionTimingScore());
								row.createCell(9).setCellValue(
										readerActionBean.getTotalScore());
							} else {
								row
									.createCell(3)
									.setCellValue(
											CommonUtil
													.getAttendanceStateName(readerActionBean
															.getAttendanceState()));
								row.createCell(4).setCellValue(
										readerActionBean.getAttendanceScore());
								row.createCell(5).setCellValue(
										readerActionBean.getActionScore());
								row.createCell(6).setCellValue(
										readerActionBean.getTotalScore());
							}
							k++;
						}

						// The total row sits directly below the last data row, at k + 1. An empty
						// result places it at row 1 with zero totals.
						row = sheet.createRow(k + 1);
						row.createCell(0).setCellValue("合计");
						row.createCell(1).setCellValue("");
						row.createCell(2).setCellValue("");
						if (isVolunteer == 1) {
							row.createCell(3).setCellValue("");
							row.createCell(4).setCellValue(totalActionTimingHours);
							row.createCell(5).setCellValue("");
							row.createCell(6).setCellValue(totalAttendanceScore);
							row.createCell(7).setCellValue(totalActionScore);
							row.createCell(8).setCellValue(totalActionTimingScore);
							row.createCell(9).setCellValue(totalTotalScore);
						} else {
							row.createCell(3).setCellValue("");
							row.createCell(4).setCellValue(totalAttendanceScore);
							row.createCell(5).setCellValue(totalActionScore);
							row.createCell(6).setCellValue(totalTotalScore);
						}

						response.setContentType("application/vnd.ms-excel");
						response.setHeader("Content-disposition",
								"attachment;filename=reader.xls");

						OutputStream ouputStream = response.getOutputStream();
						wb.write(ouputStream);
						ouputStream.flush();
						ouputStream.close();
						forward = null;

						return forward;
					}

					// 活动分类列表
					Collection parentCategoryBeans = DAOFactory
							.getIntegralActCategoryDAO().getParentByLibcode(
									curLibcode);
					Collection childCategoryBeans = DAOFactory
							.getIntegralActCategoryDAO()
							.getChildCategoryByLibcode(curLibcode);
					/**
					 * 设置是否使选择活动分类时开启用户活动分类
					 */
					if(NetOfficeConfig.getIsUserLimitCategory() == 1){
						String actionCategoryIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
							actionCategoryIds = actionCategoryIds.replace(";", ",");
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(actionCategoryIds);

							Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
							if(cidsBeans.size() != 0){
								cIds = StringUtils.join(cidsBeans.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					
					target = "listReaderTiming";
					request.setAttribute("Message", message);
					request.setAttribute("ReaderActionBeans", readerActionBeans);
					request.setAttribute("ActType", actType);
					request.setAttribute("IsVolunteer", isVolunteer);
					request.setAttribute("CategoryId", categoryId);
					request.setAttribute("Rdid", rdid);
					request.setAttribute("ReaderBean", readerBean);
					request.setAttribute("SpecialNumber", specialNumber);
					request
							.setAttribute("SpecialTimesNumber", specialTimesNumber);
					request.setAttribute("EnterForLimitNumber",
							enterForLimitNumber);
					request.setAttribute("EnterForNumber", enterForNumber);
					request.setAttribute("SignNumber", signNumber);
					request.setAttribute("OnTimeNumber", onTimeNumber);
					request.setAttribute("LaterNumber", laterNumber);
					request.setAttribute("LeaveNumber", leaveNumber);
					request.setAttribute("NonArrivalNumber", nonArrivalNumber);
					request.setAttribute("LeaveEarlyNumber", leaveEarlyNumber);
					request.setAttribute("ActionTimingHours", actionTimingHours);
					request.setAttribute("ActionTimingScore", actionTimingScore);
					request.setAttribute("StartDate", startDate);
					request.setAttribute("EndDate", endDate);
					request.setAttribute("ParentCategoryBeans",
							parentCategoryBeans);
					request.setAttribute("ChildCategoryBeans",
							childCategoryBeans);
				} else if (actionCmd.equals("listActionStat")) {
					// 各项活动明细
					permission.ensureCanListActionStat();
					String libcode = ParamUtil.getParameter(request, "libcode");
					int categoryId = ParamUtil.getParameterInt(request,
							"categoryId", 0);
					int isVolunteer = ParamUtil.getParameterInt(request,
							"isVolunteer", 0);
					String actType = ParamUtil
							.getParameter(request, "actType");	// 一种或多种活动类型
					String dateName = ParamUtil.getParameter(request,
							"dateName");
					String startDate = ParamUtil.getParameter(request,
							"startDate");
					String endDate = ParamUtil.getParameter(request, "endDate");
					String sort = ParamUtil.getParameter(request, "sort");
					String order = ParamUtil.getParameter(request, "order");
					String cmd = ParamUtil.getParameter(request, "cmd");
					String searchKey = ParamUtil.getParameter(request,
							"searchKey");
					if (StringUtil.isForbiddenString(actType)) {
						actType = "";
					}
					if (StringUtil.isForbiddenChar(actType)) {
						actType = "";
					}
					if (StringUtil.isForbiddenString(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenChar(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenString(endDate)) {
						endDate = "";
					}
					if (StringUtil.isForbiddenChar(endDate)) {
						endDate = "";
					}
					if (StringUtil.isForbiddenString(sort)) {
						sort = "";
					}
					if (StringUtil.isForbiddenChar(sort)) {
						sort = "";
					}
					if (StringUtil.isForbiddenString(order)) {
						order = "";
					}
					if (StringUtil.isForbiddenChar(order)) {
						order = "";
					}
					if (StringUtil.isForbiddenString(searchKey)) {
						searchKey = "";
					}
					if (StringUtil.isForbiddenChar(searchKey)) {
						searchKey = "";
					}
					// 默认按发布日期筛选
					if (dateName.length() == 0) {
						dateName = "createDate";
					}
					/*
					 * 时间区间默认为当月1号到当天
					 */
					String defaultdateRangeStrat = DateUtil
							.getMonthFromTime(curTime)
							+ "-"
							+ new String("01");
					String defaultdateRangeEnd = DateUtil.formatDate(curTime);

					// 默认查询条件，查询本馆活动
					String limit = "libcode = '" + curLibcode + "'";

					if (startDate.length() == 0) {
						startDate = defaultdateRangeStrat;
					}
					if (endDate.length() == 0) {
						endDate = defaultdateRangeEnd;
					}

					// 总馆操作员可多馆查询
					if (curLibcode.equals("999")) {
						if (libcode.length() != 0) {
							limit = "libcode = '" + StringEscapeUtils.escapeSql(libcode) + "'";
						} else {
							limit = "";
						}
					}

					if (categoryId != 0) {
						// 根据分类ID查询
						if (limit.length() != 0) {
							// 若limit非空，加and 连接符号
							limit += " AND ";
						}
						String categoryIds = "";
						try {
							IntegralActCategoryBean actCategoryBean = (DAOFactory
									.getIntegralActCategoryDAO()
									.getById(categoryId));
							if (actCategoryBean.getPId() == 0) {
								Collection childActCategoryBeans = DAOFactory
										.getIntegralActCategoryDAO()
										.getChildByPId(categoryId);
								int num = 0;
								for (Iterator it = childActCategoryBeans
										.iterator(); it.hasNext();) {
									IntegralActCategoryBean childCategoryBean = (IntegralActCategoryBean) it
											.next();
									categoryIds += childCategoryBean.getId();
									if (num < (childActCategoryBeans.size() - 1)) {
										categoryIds += ",";
									}
									num++;
								}
							}
						} catch (Exception ex) {

						}
						if (categoryIds.length() != 0) {
							limit += " category_id IN (" + categoryIds + ","
							+ categoryId + ")";
						} else {
							limit += "category_id = " + categoryId;
						}
					} else {
						/**
						 * 设置是否使选择活动分类时开启用户活动分类
						 */
						if(NetOfficeConfig.getIsUserLimitCategory() == 1){
							String actionCategoryIds = onlineAdmin.getActionCategoryIds();
							String cIds = "0";
							if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
								actionCategoryIds = actionCategoryIds.replace(";", ",");
		
								Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
								if(cidsBeans.size() != 0){
									cIds = StringUtils.join(cidsBeans.toArray(), ",");
								}
								cIds += ", "+actionCategoryIds;
							}
							limit += (limit.length() != 0 ? " AND " : "") + "category_id IN ("+cIds+")";
						} 
						
						String childCategoryIds = CommonUtil
								.getAllChildCategoryIdsStr();
						if (childCategoryIds.length() != 0) {
							limit += " AND category_id IN (" + childCategoryIds
									+ ")";
						}
					}

					// 时间限定范围
					String dateField = "create_time";
					if (dateName.equals("actionDate")) {
						dateField = "act_start_time";
					}

					if (startDate.length() != 0) {
						if (limit.length() != 0) {
							// 若limit非空，加and 连接符号
							limit += " AND ";
						}
						if (endDate.length() != 0) {
							limit += "TO_CHAR(" + dateField + ", 'YYYY-MM-DD') >= '" + StringEscapeUtils.escapeSql(startDate) + "'"
								+ " AND TO_CHAR(" + dateField + ", 'YYYY-MM-DD') <= '" + StringEscapeUtils.escapeSql(endDate) + "'";
						} else {
							limit += "TO_CHAR(" + dateField + ", 'YYYY-MM-DD') >= '" + StringEscapeUtils.escapeSql(startDate) + "'";
						}
					} else {
						if (endDate.length() != 0) {
							if (limit.length() != 0) {
								// 若limit非空，加and 连接符号
								limit += " AND ";
							}
							limit += "TO_CHAR(" + dateField + ", 'YYYY-MM-DD') <= '" + StringEscapeUtils.escapeSql(endDate) + "'";
						}
					}

					if (actType.length() != 0) {
						String actTypeList = "";
						String actTypes[] = StringUtil.getStringArray(actType,
								",");
						for (int i = 0; i < actTypes.length; i++) {
							String actTypeName = actTypes[i];
							actTypeList += "'" + StringEscapeUtils.escapeSql(actTypeName) + "'";
							if (i < (actTypes.length - 1)) {
								actTypeList += ",";
							}
						}
						if (limit.length() != 0) {
							limit += " AND ";
						}
						limit += "act_type IN (" + actTypeList + ")";
					}

					if (isVolunteer != 0) {
						limit += " AND is_volunteer = 1";
					}

					/**
					 * 按活动名称模糊搜索
					 */
					if (searchKey.length() != 0) {
						limit += " AND name LIKE '%" + StringEscapeUtils.escapeSql(searchKey) + "%'";

					}

					// sort is spliced into ORDER BY, so it is limited to letters, digits,
					// underscore and dot. For example, "view_count" is kept, while "name desc"
					// contains a space and falls back to create_time.
					if (sort.length() == 0 || !sort.matches("[A-Za-z0-9_.]+")) {
						sort = "create_time";
					}
					// Any order value other than ASC or DESC, in any case, becomes ASC.
					if (!order.equalsIgnoreCase("ASC") && !order.equalsIgnoreCase("DESC")) {
						order = "ASC";
					}

					// 获取读者活动相关信息
					Collection actionSpecialBeans = DAOFactory
							.getIntegralActSpecialDAO().getSpecialBeansByLimitBySort(limit,sort,order);
					IntegralActSpecialBean specialBean = null;
					Collection specialStatBeans = new ArrayList();
					SpecialStatBean specialStatBean = null;
					for (Iterator ai = actionSpecialBeans.iterator(); ai
							.hasNext();) {
						specialBean = (IntegralActSpecialBean) ai.next();
						// 活动数量相关对象初始化
						int specialId = specialBean.getId();
						int actScore = specialBean.getActScores();
						int isGroupAction = specialBean.getIsGroupAction();
						String readerActionLimit = "special_id = " + specialId
								+ " AND attendance_state != 3";
						// Records in state 3 are left out, so the scores and the other counters
						// below ignore them. Leaves are counted on their own.
						Collection readerActionBeans = DAOFactory
								.getReaderActionDAO().getBeansByLimit("id",
										readerActionLimit);

						// 对读者活动状态进行统计
						int specialTimesNumber = 0;
						int enterForLimitNumber = 0;
						int signNumber = 0;
						int onTimeNumber = 0;
						int laterNumber = 0;
						int leaveNumber = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(
										"special_id = " + specialId
												+ " AND attendance_state = 3");
						int nonArrivalNumber = 0;
						int leaveEarlyNumber = 0;
						int attendanceScore = 0;
						double actionTimingHours = 0;
						int actionTimingScore = 0;
						int actionScore = 0;
						int totalScore = 0;
						int enterForNumber = 0;
						// The enter-for count uses the same DAO choice as the overall branch. It
						// is overwritten further down for group activities.
						if (specialBean.getActType() == 2
								&& specialBean.getIsEnterForAll() == 1) {
							enterForNumber = (DAOFactory.getReaderActionDAO()
									.getEnterForNumberBySpecialIdAllEnterFor(specialBean
											.getId()));

						} else {
							enterForNumber = (DAOFactory.getReaderActionDAO()
									.getEnterForNumberBySpecialId(specialBean
											.getId()));
						}

						for (Iterator ri = readerActionBeans.iterator(); ri
								.hasNext();) {
							ReaderActionBean readerActionBean = (ReaderActionBean) ri
									.next();
							String rdid = readerActionBean.getRdid();

							// The activity score is the activity's fixed score times the fetched
							// records that are not no-shows. For example, score 5 with 10 records,
							// 2 of them no-shows, gives 40.
							if (readerActionBean.getAttendanceState() != 5) {
								actionScore += actScore;
							}
							attendanceScore += readerActionBean
									.getAttendanceScore();
							totalScore += readerActionBean.getTotalScore();
							actionTimingHours += readerActionBean.getActionTimingHours();
							actionTimingScore += readerActionBean.getActionTimingScore();
							if (readerActionBean.getAttendanceState() == 1) {
								onTimeNumber += 1;
								signNumber += 1;
							} else if (readerActionBean.getAttendanceState() == 2) {
								laterNumber += 1;
								signNumber += 1;
							} else if (readerActionBean.getAttendanceState() == 4) {
								leaveEarlyNumber += 1;
								signNumber += 1;
							} else {
								nonArrivalNumber += 1;
							}
						}

						String dateArrangeLimit = "special_id = " + specialId;
						// 活动数量规则制定：若活动安排次数为0，按1算
						int temp = DAOFactory.getDateArrangeDAO()
								.getNumberOfBeansByLimit(dateArrangeLimit);
						if (temp == 0) {
							specialTimesNumber += 1;
						} else {
							specialTimesNumber += temp;
						}

						// Group activities replace both the enter-for and sign counts with the
						// group-specific DAO counts. The state tallies from the loop above are
						// kept.
						if (isGroupAction == 1) {
							enterForNumber = DAOFactory
									.getReaderActionDAO()
									.getEnterForNumberBySpecialIdGroup(
											specialId);
							signNumber = DAOFactory.getReaderActionDAO()
									.getSignNumberBySpecialIdGroup(specialId);
						}

						// The quota comes from the activity itself, and the time text is built
						// from start and end by DateUtil.changeLinkTime.
						specialStatBean = new SpecialStatBean();
						specialStatBean.setName(specialBean.getName());
						specialStatBean.setCreateTime(specialBean
								.getCreateTime());
						specialStatBean.setSpecialTimesNumber(specialTimesNumber);
						specialStatBean.setEnterForLimitNumber(specialBean
								.getEnterForLimitNum());
						specialStatBean.setEnterForNumber(enterForNumber);
						specialStatBean.setSignNumber(signNumber);
						specialStatBean.setOnTimeNumber(onTimeNumber);
						specialStatBean.setLaterNumber(laterNumber);
						specialStatBean.setLeaveNumber(leaveNumber);
						specialStatBean.setNonArrivalNumber(nonArrivalNumber);
						specialStatBean.setLeaveEarlyNumber(leaveEarlyNumber);
						specialStatBean.setAttendanceScore(attendanceScore);
						specialStatBean.setActionTimingHours(actionTimingHours);
						specialStatBean.setActionTimingScore(actionTimingScore);
						specialStatBean.setTotalScore(totalScore);
						specialStatBean.setActionScore(actionScore);
						specialStatBean.setViewCount(specialBean.getViewCount());
						specialStatBean.setFocusCount(specialBean.getFocusCount());
						specialStatBean.setCommendCount(specialBean.getCommendCount());
						specialStatBean.setActTime(DateUtil.changeLinkTime(specialBean.getActStartTime(),
								specialBean.getActEndTime()));
						specialStatBean.setActSite(specialBean.getActionSite());

						specialStatBeans.add(specialStatBean);
					}
					
					// 若cmd为exp，则导出Excel格式文件报表
					if (cmd.equals("exp")) {
						HSSFWorkbook wb = new HSSFWorkbook();
						String excelHeader = "活动名称,活动时间,活动地点,发布日期,活动场次,报名限额,实际报名人数,实际签到人数,签到率,浏览人数,关注人数,点赞人数,考勤得分,活动得分,总得分";
						if (isVolunteer == 1) {
							excelHeader = "活动名称,活动时间,活动地点,发布日期,活动场次,报名限额,实际报名人数,实际签到人数,签到率,浏览人数,关注人数,点赞人数,考勤得分,活动得分,总得分,计时(小时),计时得分";
						}
						String strHeaders[] = StringUtil.getStringArray(
								excelHeader, ",");

						HSSFSheet sheet = wb.createSheet("sheet");
						sheet.setColumnWidth(0, 15000);
						sheet.setColumnWidth(1, 10000);
						sheet.setColumnWidth(2, 10000);
						sheet.setColumnWidth(3, 3000);
						sheet.setColumnWidth(4, 3000);
						sheet.setColumnWidth(5, 3000);
						sheet.setColumnWidth(6, 3000);
						sheet.setColumnWidth(7, 3000);
						sheet.setColumnWidth(8, 3000);
						sheet.setColumnWidth(9, 3000);
						sheet.setColumnWidth(10, 3000);
						sheet.setColumnWidth(11, 3000);
						sheet.setColumnWidth(12, 3000);
						sheet.setColumnWidth(13, 3000);
						sheet.setColumnWidth(14, 3000);
						if (isVolunteer == 1) {
							sheet.setColumnWidth(15, 3000);
							sheet.setColumnWidth(16, 3000);
						}

						HSSFRow row = sheet.createRow(0);
						HSSFCellStyle style = wb.createCellStyle();
						style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
						HSSFCell cell = null;
						for (int i = 0; i < strHeaders.length; i++) {
							cell = row.createCell(i);
							cell.setCellValue(strHeaders[i]);
							cell.setCellStyle(style);
						}
						
						// sheetRow counts the data rows written, so the header stays at row 0,
						// data starts at row 1 and the total row follows the last one.
						int sheetRow = 0;
						// 统计数据
						int totalSpecialTimesNumber  = 0;
						int totalEnterForLimitNumber  = 0;
						int totalEnterForNumber = 0;
						int totalSignNumber  = 0;
						double totalActionTimingHours = 0;
						int totalAttendanceScore = 0;
						int totalActionScore = 0;
						int totalActionTimingScore = 0;
						int totalTotalScore = 0;
						int totalViewCount = 0;
						int totalFocusCount = 0;
						int totalCommendCount = 0;
						
						for (Iterator si = specialStatBeans.iterator(); si.hasNext();) {
							specialStatBean = (SpecialStatBean) si.next();
							
							// 合计
							totalSpecialTimesNumber += specialStatBean.getSpecialTimesNumber();
							totalEnterForLimitNumber += specialStatBean.getEnterForLimitNumber();
							totalEnterForNumber += specialStatBean.getEnterForNumber();
							totalSignNumber += specialStatBean.getSignNumber();
							totalActionTimingHours += specialStatBean.getActionTimingHours();
							totalAttendanceScore += specialStatBean.getAttendanceScore();
							totalActionScore += specialStatBean.getActionScore();
							totalActionTimingScore += specialStatBean.getActionTimingScore();
							totalTotalScore += specialStatBean.getTotalScore();
							totalViewCount += specialStatBean.getViewCount();
							totalFocusCount += specialStatBean.getFocusCount();
							totalCommendCount += specialStatBean.getCommendCount();
							
							row = sheet.createRow(sheetRow + 1);
							row.createCell(0).setCellValue(specialStatBean.getName());
							row.createCell(1).setCellValue(specialStatBean.getActTime());
							row.createCell(2).setCellValue((specialStatBean.getActSite() == null) ? "" : specialStatBean.getActSite());
							row.createCell(3).setCellValue(DateUtil.formatDate(specialStatBean.getCreateTime()));
							row.createCell(4).setCellValue(specialStatBean.getSpecialTimesNumber());
							row.createCell(5).setCellValue(specialStatBean.getEnterForLimitNumber());
							row.createCell(6).setCellValue(specialStatBean.getEnterForNumber());
							row.createCell(7).setCellValue(specialStatBean.getSignNumber());
							// The sign rate is stored as text with a percent sign, and a zero
							// enter-for count shows "0.0%". The total row computes its rate from
							// the summed counts, not by averaging the per-row rates.
							row.createCell(8).setCellValue(((specialStatBean.getEnterForNumber() > 0) ? 
									(Arith.div(specialStatBean.getSignNumber() * 100, 
										specialStatBean.getEnterForNumber(), 1) + "%") : "0.0%"));
							row.createCell(9).setCellValue(specialStatBean.getViewCount());
							row.createCell(10).setCellValue(specialStatBean.getFocusCount());
							row.createCell(11).setCellValue(specialStatBean.getCommendCount());
							row.createCell(12).setCellValue(specialStatBean.getAttendanceScore());
							row.createCell(13).setCellValue(specialStatBean.getActionScore());
							row.createCell(14).setCellValue(specialStatBean.getTotalScore());
							if (isVolunteer == 1) {
								row.createCell(15).setCellValue(specialStatBean.getActionTimingHours());
								row.createCell(16).setCellValue(specialStatBean.getActionTimingScore());
							}
							
							sheetRow++;
						}
						
						row = sheet.createRow(sheetRow + 1);
						row.createCell(0).setCellValue("合计");
						row.createCell(1).setCellValue("");
						row.createCell(2).setCellValue("");
						row.createCell(3).setCellValue("");
						row.createCell(4).setCellValue(totalSpecialTimesNumber);
						row.createCell(5).setCellValue(totalEnterForLimitNumber);
						row.createCell(6).setCellValue(totalEnterForNumber);
						row.createCell(7).setCellValue(totalSignNumber);
						row.createCell(8).setCellValue((totalEnterForNumber > 0) ? 
								(Arith.div(totalSignNumber * 100, totalEnterForNumber, 1) + "%") : "0.0%");
						row.createCell(9).setCellValue(totalViewCount);
						row.createCell(10).setCellValue(totalFocusCount);
						row.createCell(11).setCellValue(totalCommendCount);
						row.createCell(12).setCellValue(totalAttendanceScore);
						row.createCell(13).setCellValue(totalActionScore);
						row.createCell(14).setCellValue(totalTotalScore);
						if (isVolunteer == 1) {
							row.createCell(15).setCellValue(totalActionTimingHours);
							row.createCell(16).setCellValue(totalActionTimingScore);
						}

						response.setContentType("application/vnd.ms-excel");
						response.setHeader("Content-disposition",
								"attachment;filename=reader.xls");

						OutputStream ouputStream = response.getOutputStream();
						wb.write(ouputStream);
						ouputStream.flush();
						ouputStream.close();
						forward = null;

						return forward;
					}
					
					// 活动分类列表
					Collection libcodeBeans = new ArrayList();
					Collection parentCategoryBeans = DAOFactory
							.getIntegralActCategoryDAO().getParentByLibcode(
									curLibcode);
					Collection childCategoryBeans = DAOFactory
							.getIntegralActCategoryDAO()
							.getChildCategoryByLibcode(curLibcode);
					if (curLibcode.equals("999")) {
						libcodeBeans = DAOFactory.getPLibcode().getBeans();
						if (libcode.length() != 0) {
							parentCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getParentByLibcode(libcode);
							childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildCategoryByLibcode(libcode);
						}
					}
					
					/**
					 * 设置是否使选择活动分类时开启用户活动分类
					 */
					if(NetOfficeConfig.getIsUserLimitCategory() == 1){
						String actionCategoryIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
							actionCategoryIds = actionCategoryIds.replace(";", ",");
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(actionCategoryIds);

							Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
							if(cidsBeans.size() != 0){
								cIds = StringUtils.join(cidsBeans.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					
					target = "listActionStat";
					request.setAttribute("Message", message);
					request.setAttribute("Libcode", libcode);
					request.setAttribute("CategoryId", categoryId);
					request.setAttribute("IsVolunteer", isVolunteer);
					request.setAttribute("ActType", actType);
					request.setAttribute("PLibcodeBeans", libcodeBeans);
					request.setAttribute("ParentCategoryBeans",
							parentCategoryBeans);
					request.setAttribute("ChildCategoryBeans",
							childCategoryBeans);
					request.setAttribute("SpecialStatBeans", specialStatBeans);
					request.setAttribute("StartDate", startDate);
					request.setAttribute("EndDate", endDate);
					request.setAttribute("Sort", sort);
					request.setAttribute("Order", order);
					request.setAttribute("SearchKey", searchKey);
					request.setAttribute("DateName", dateName);
				} else if (actionCmd.equals("listReaderStat")) {
					// 按读者统计活动参与情况
					permission.ensureCanListReaderStat();
					int isVolunteer = ParamUtil.getParameterInt(request,
							"isVolunteer", 0);
					int categoryId = ParamUtil.getParameterInt(request,
							"categoryId", 0);
					int isSearch = ParamUtil.getParameterInt(request,
							"isSearch", 0);
					int actType = ParamUtil.getParameterInt(request, "actType",
							9);
					String timeName = ParamUtil.getParameter(request, "timeName");
					String startDate = ParamUtil.getParameter(request,
							"startDate");
					String endDate = ParamUtil.getParameter(request, "endDate");
					
					String actStartDate = ParamUtil.getParameter(request, "actStartDate");
					String actEndDate = ParamUtil.getParameter(request, "actEndDate");
					String cmd = ParamUtil.getParameter(request, "cmd");
					if (StringUtil.isForbiddenString(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenChar(startDate)) {
						startDate = "";
					}
					if (StringUtil.isForbiddenString(endDate)) {
						endDate = "";
					}
					if (StringUtil.isForbiddenChar(endDate)) {
						endDate = "";
					}
					if (StringUtil.isForbiddenString(actStartDate)) {
						actStartDate = "";
					}
					if (StringUtil.isForbiddenChar(actStartDate)) {
						actStartDate = "";
					}
					if (StringUtil.isForbiddenString(actEndDate)) {
						actEndDate = "";
					}
					if (StringUtil.isForbiddenChar(actEndDate)) {
						actEndDate = "";
					}

					String defaultSort = "create_time ASC";
					String sort = defaultSort;
					String libcode = curLibcode;
					// The base condition applies to the activity table. It becomes the body of the
					// subquery built below.
					String limit = "libcode ='" + curLibcode + "'";

					String defaultdateRangeStrat = DateUtil
							.getMonthFromTime(curTime)
							+ "-"
							+ new String("01");
					String defaultdateRangeEnd = DateUtil.formatDate(curTime);

					if (startDate.length() == 0) {
						startDate = defaultdateRangeStrat;
					}

					if (endDate.length() == 0) {
						endDate = defaultdateRangeEnd;
					}

					// timeName picks where the date range applies. createDate and actDate filter
					// activities inside the subquery, and enterForDate filters the reader-action
					// rows outside it. Any other value applies no date filter, even though the
					// dates were defaulted.
					if (timeName.equals("createDate")) {
						if (startDate.length() != 0 && endDate.length() != 0) {
							limit += " AND " + "TO_CHAR(create_time, 'YYYY-MM-DD') >= '"
								+ StringEscapeUtils.escapeSql(startDate) + "'"
								+ " AND " + "TO_CHAR(create_time, 'YYYY-MM-DD') <= '"
								+ StringEscapeUtils.escapeSql(endDate) + "'";
						}
					}
					
					if (timeName.equals("actDate")) {
						if (startDate.length() != 0 && endDate.length() != 0) {
							limit += " AND " + "TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '"
							+ StringEscapeUtils.escapeSql(startDate) + "'"
							+ " AND " + "TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '"
							+ StringEscapeUtils.escapeSql(endDate) + "'";
						}
					}

					if (isVolunteer == 1) {
						limit += " AND is_volunteer = 1";
					}

					if (categoryId != 0) {
						// 根据分类ID查询
						if (limit.length() != 0) {
							// 若limit非空，加and 连接符号
							limit += " AND ";
						}
						String categoryIds = "";
						try {
							IntegralActCategoryBean actCategoryBean = (DAOFactory
									.getIntegralActCategoryDAO()
									.getById(categoryId));
							if (actCategoryBean.getPId() == 0) {
								Collection childActCategoryBeans = DAOFactory
										.getIntegralActCategoryDAO()
										.getChildByPId(categoryId);
								int num = 0;
								for (Iterator it = childActCategoryBeans
										.iterator(); it.hasNext();) {
									IntegralActCategoryBean childCategoryBean = (IntegralActCategoryBean) it
											.next();
									categoryIds += childCategoryBean.getId();
									if (num < (childActCategoryBeans.size() - 1)) {
										categoryIds += ",";
									}
									num++;
								}
							}
						} catch (Exception ex) {

						}
						if (categoryIds.length() != 0) {
							limit += " category_id IN (" + categoryIds + ","
							+ categoryId + ")";
						} else {
							limit += "category_id = " + categoryId;
						}
					} else {
						/**
						 * 设置是否使选择活动分类时开启用户活动分类
						 */
						if(NetOfficeConfig.getIsUserLimitCategory() == 1){
							String actionCategoryIds = onlineAdmin.getActionCategoryIds();
							String cIds = "0";
							if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
								actionCategoryIds = actionCategoryIds.replace(";", ",");
		
								Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
								if(cidsBeans.size() != 0){
									cIds = StringUtils.join(cidsBeans.toArray(), ",");
								}
								cIds += ", "+actionCategoryIds;
							}
							// limit starts with the libcode condition here, so a fixed separator
							// is enough.
							limit += " AND category_id IN ("+cIds+")";
						} 
						
						String childCategoryIds = CommonUtil
								.getAllChildCategoryIdsStr();
						if (childCategoryIds.length() != 0) {
							limit += " AND category_id IN (" + childCategoryIds
									+ ")";
						}
					}

					if (actType != 9) {
						limit += " AND act_type = " + actType;
					}
					// Wrapping turns the activity filter into a reader-action filter. For example,
					// "libcode ='X' AND is_volunteer = 1" becomes "special_id IN (SELECT id FROM
					// integral_act_special WHERE libcode ='X' AND is_volunteer = 1)".
					limit = "special_id IN (SELECT id FROM integral_act_special WHERE "
							+ limit + ")";
					
					if (timeName.equals("enterForDate")) {
						if (startDate.length() != 0 && endDate.length() != 0) {
							limit += " AND " + "TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
								+ StringEscapeUtils.escapeSql(startDate) + "'"
								+ " AND " + "TO_CHAR(enter_for_time, 'YYYY-MM-DD') <= '"
								+ StringEscapeUtils.escapeSql(endDate) + "'";
						}
					}
					
					Collection readerStatBeans = new ArrayList();
					// Readers are queried only when isSearch is 1. Otherwise the page opens with
					// an empty list and skips the per-reader queries.
					if (isSearch == 1) {
						// 按读者统计数据
						readerStatBeans = DAOFactory.getReaderActionDAO().getReaderStatBeansByLimit(limit);
					}
					
					// 对读者统计数据进行处理
					for (Iterator rsi = readerStatBeans.iterator(); rsi.hasNext();) {
						ReaderStatBean readerStatBean = (ReaderStatBean) rsi.next();
						String rdid = readerStatBean.getRdid();
						// Each reader's records are fetched again with the shared filter plus an
						// escaped rdid condition. This costs one query per reader row, plus one
						// activity lookup per record.
						Collection readerActionBeans = DAOFactory.getReaderActionDAO()
							.getBeansByLimit("", limit + " AND rdid = '" + StringEscapeUtils.escapeSql(rdid) + "'");
						
						int specialNumber = 0;
						int specialTimesNumber = 0;
						int enterForLimitNumber = 0;
						// Enter-for counts every matched record of the reader. Signed counts
						// states 1, 2 and 4, and any state outside 1 to 4 is counted as a no-show.
						int enterForNumber = readerActionBeans.size();	// 读者活动表带所有考勤状态
						int signNumber = 0;
						int onTimeNumber = 0;
						int laterNumber = 0;
						int leaveNumber = 0;
						int nonArrivalNumber = 0;
						int leaveEarlyNumber = 0;
						double actionTimingHours = 0;
						int actionTimingScore = 0;
						int attendanceScore = 0;
						int actionScore = 0;
						for (Iterator ri = readerActionBeans.iterator(); ri.hasNext();) {
							// 获取读者活动
							ReaderActionBean readerActionBean = (ReaderActionBean) ri.next();
							int specialId = readerActionBean.getSpecialId();
							
							actionTimingHours += readerActionBean.getActionTimingHours();
							actionTimingScore += readerActionBean.getActionTimingScore();
							attendanceScore += readerActionBean.getAttendanceScore();
							
							if (readerActionBean.getAttendanceState() == 1) {
								onTimeNumber++;
								signNumber++;
							} else if (readerActionBean.getAttendanceState() == 2) {
								laterNumber++;
								signNumber++;
							} else if (readerActionBean.getAttendanceState() == 3) {
								leaveNumber++;
							} else if (readerActionBean.getAttendanceState() == 4) {
								leaveEarlyNumber++;
								signNumber++;
							} else {
								nonArrivalNumber++;
							}
							
							try {
								IntegralActSpecialBean specialBean = DAOFactory
										.getIntegralActSpecialDAO().getById(
												specialId);
								readerActionBean.setSpecialName(specialBean.getName());
								if (readerActionBean.getAttendanceState() != 5) {
									readerActionBean.setActionScore((specialBean.getActScores()));
								}
							} catch (Exception e) {
	
							}
						}
						
						// Only these counters are written to the stat bean. Its action and total
						// scores are not set here, so the export reads the values
						// getReaderStatBeansByLimit provided.
						readerStatBean.setEnterForNumber(enterForNumber);
						readerStatBean.setSignNumber(signNumber);
						readerStatBean.setOnTimeNumber(onTimeNumber);
						readerStatBean.setLaterNumber(laterNumber);
						readerStatBean.setLeaveNumber(leaveNumber);
						readerStatBean.setLeaveEarlyNumber(leaveEarlyNumber);
						readerStatBean.setNonArrivalNumber(nonArrivalNumber);
						readerStatBean.setActionTimingHours(actionTimingHours);
						readerStatBean.setActionTimingScore(actionTimingScore);
						readerStatBean.setAttendanceScore(attendanceScore);
						
						// 获取读者相关属性
						try {
							ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
							readerStatBean.setRdname(readerBean.getRdname());
							readerStatBean.setRdsex(readerBean.getRdsex());
							readerStatBean.setRdtype(readerBean.getRdtype());
							readerStatBean.setRdlib(readerBean.getRdlib());
							readerStatBean.setMobile(readerBean.getRdloginid());
						} catch (Exception e) {
							try {
								ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
								readerStatBean.setRdname(readerBean.getRdname());
								readerStatBean.setRdsex(readerBean.getRdsex());
								readerStatBean.setRdtype(readerBean.getRdtype());
								readerStatBean.setRdlib(readerBean.getRdlib());
								readerStatBean.setMobile(readerBean.getRdloginid());
							} catch (Exception e0) {
	
							}
						}
					}
					
					// 若cmd为exp，则导出Excel格式文件报表
					if (cmd.equals("exp")) {
						// The volunteer layout adds timing hours and timing score columns, giving
						// 19 columns instead of 17.
						HSSFWorkbook wb = new HSSFWorkbook();
						String excelHeader = "证号,姓名,性别,手机号码,读者类型,所属馆,报名次数,签到次数,签到率,早到,迟到,请假,早退,未到,考勤得分,活动得分,总得分";
						if (isVolunteer == 1) {
							excelHeader = "证号,姓名,性别,手机号码,读者类型,所属馆,报名次数,签到次数,签到率,早到,迟到,请假,早退,未到,计时(小时),考勤得分,活动得分,计时得分,总得分";
						}
						String strHeaders[] = StringUtil.getStringArray(
								excelHeader, ",");

						HSSFSheet sheet = wb.createSheet("sheet");
						sheet.setColumnWidth(0, 15000);
						sheet.setColumnWidth(1, 6000);
						sheet.setColumnWidth(2, 6000);
						sheet.setColumnWidth(3, 6000);
						sheet.setColumnWidth(4, 6000);
						sheet.setColumnWidth(5, 4000);
						sheet.setColumnWidth(6, 4000);
						sheet.setColumnWidth(7, 4000);
						sheet.setColumnWidth(8, 4000);
						sheet.setColumnWidth(9, 4000);
						sheet.setColumnWidth(10, 4000);
						sheet.setColumnWidth(11, 6000);
						sheet.setColumnWidth(12, 4000);
						sheet.setColumnWidth(13, 4000);
						sheet.setColumnWidth(14, 4000);
						sheet.setColumnWidth(15, 4000);
						sheet.setColumnWidth(16, 4000);
						if (isVolunteer == 1) {
							sheet.setColumnWidth(17, 4000);
							sheet.setColumnWidth(18, 4000);
						}

						HSSFRow row = sheet.createRow(0);
						HSSFCellStyle style = wb.createCellStyle();
						style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
						HSSFCell cell = null;
						for (int i = 0; i < strHeaders.length; i++) {
							cell = row.createCell(i);
							cell.setCellValue(strHeaders[i]);
							cell.setCellStyle(style);
						}

						// 设置合计变量
						int k = 0;
						int totalEnterForNumber = 0;
						int totalSignNumber = 0;
						int totalOnTimeNumber = 0;
						int totalLaterNumber = 0;
						int totalLeaveNumber = 0;
						int totalNonArrivalNumber= 0;
						int totalLeaveEarlyNumber= 0;
						double totalActionTimingHours = 0;
						int totalActionTimingScore = 0;
						int totalAttendanceScore = 0;
						int totalActionScore = 0;
						int totalTotalScore = 0;

						for (Iterator rsi = readerStatBeans.iterator(); rsi.hasNext();) {
							ReaderStatBean readerStatBean = (ReaderStatBean) rsi.next();
							totalEnterForNumber += readerStatBean.getEnterForNumber();
							totalSignNumber += readerStatBean.getSignNumber();
							totalOnTimeNumber += readerStatBean.getOnTimeNumber();
							totalLaterNumber += readerStatBean.getLaterNumber();
							totalLeaveNumber += readerStatBean.getLeaveNumber();
							totalNonArrivalNumber += readerStatBean.getNonArrivalNumber();
							totalLeaveEarlyNumber += readerStatBean.getLeaveEarlyNumber();
							totalActionTimingHours += readerStatBean.getActionTimingHours();
							totalActionTimingScore += readerStatBean.getActionTimingScore();
							totalAttendanceScore += readerStatBean.getAttendanceScore();
							totalActionScore += readerStatBean.getActionScore();
							totalTotalScore += readerStatBean.getTotalScore();
							
							row = sheet.createRow(k + 1);
							row.createCell(0).setCellValue(
									readerStatBean.getRdid());
							row.createCell(1).setCellValue(
									readerStatBean.getRdname());
							// Sex code 1 prints as male and any other value as female, matching
							// the tallies in the statistics branches.
							row.createCell(2).setCellValue(
									readerStatBean.getRdsex() == 1 ? "男" : "女");
							row.createCell(3).setCellValue(
									readerStatBean.getMobile());
							row.createCell(4).setCellValue(
									readerStatBean.getRdtype());
							row.createCell(5).setCellValue(
									readerStatBean.getRdlib());
							row.createCell(6).setCellValue(
									readerStatBean.getEnterForNumber());
							row.createCell(7).setCellValue(
									readerStatBean.getSignNumber());
							row.createCell(8).setCellValue(
									(readerStatBean.getEnterForNumber() > 0) ? (Arith.div(
											readerStatBean.getSignNumber() * 100, readerStatBean
													.getEnterForNumber(), 1) + "%")
											: "0.0%");
							row.createCell(9).setCellValue(
									readerStatBean.getOnTimeNumber());
							row.createCell(10).setCellValue(
									readerStatBean.getLaterNumber());
							row.createCell(11).setCellValue(
									readerStatBean.getLeaveNumber());
							row.createCell(12).setCellValue(
									readerStatBean.getLeaveEarlyNumber());
							row.createCell(13).setCellValue(
									readerStatBean.getNonArrivalNumber());
							if (isVolunteer == 1) {
								row.createCell(14).setCellValue(
										readerStatBean.getActionTimingHours());
								row.createCell(15).setCellValue(
										readerStatBean.getAttendanceScore());
								row.createCell(16).setCellValue(
										readerStatBean.getActionScore());
								row.createCell(17).setCellValue(
										readerStatBean.getActionTimingScore());
								row.createCell(18).setCellValue(
										readerStatBean.getTotalScore());
							} else {
								row.createCell(14).setCellValue(
										readerStatBean.getAttendanceScore());
								row.createCell(15).setCellValue(
										readerStatBean.getActionScore());
								row.createCell(16).setCellValue(
										readerStatBean.getTotalScore());
							}
							k++;
						}
						// The total row adds up the listed readers. Its sign rate is recomputed
						// from the summed counts.
						row = sheet.createRow(k + 1);
						row.createCell(0).setCellValue("合计");
						row.createCell(1).setCellValue("");
						row.createCell(2).setCellValue("");
						row.createCell(3).setCellValue("");
						row.createCell(4).setCellValue("");
						row.createCell(5).setCellValue("");
						row.createCell(6).setCellValue(totalEnterForNumber);
						row.createCell(7).setCellValue(totalSignNumber);
						row.createCell(8).setCellValue(
								(totalEnterForNumber > 0) ? (Arith.div(
										totalSignNumber * 100, totalEnterForNumber, 1) + "%")
										: "0.0%");
						row.createCell(9).setCellValue(totalOnTimeNumber);
						row.createCell(10).setCellValue(totalLaterNumber);
						row.createCell(11).setCellValue(totalLeaveNumber);
						row.createCell(12).setCellValue(totalLeaveEarlyNumber);
						row.createCell(13).setCellValue(totalNonArrivalNumber);
						if (isVolunteer == 1) {
							row.createCell(14).setCellValue(totalActionTimingHours);
							row.createCell(15).setCellValue(totalAttendanceScore);
							row.createCell(16).setCellValue(totalActionScore);
							row.createCell(17).setCellValue(totalActionTimingScore);
							row.createCell(18).setCellValue(totalTotalScore);
						} else {
							row.createCell(14).setCellValue(totalAttendanceScore);
							row.createCell(15).setCellValue(totalActionScore);
							row.createCell(16).setCellValue(totalTotalScore);
						}

						response.setContentType("application/vnd.ms-excel");
						response.setHeader("Content-disposition",
								"attachment;filename=reader.xls");

						OutputStream ouputStream = response.getOutputStream();
						wb.write(ouputStream);
						ouputStream.flush();
						ouputStream.close();
						forward = null;

						return forward;
					}
					
					// This branch offers no library selector and always starts from the admin's
					// own library categories. Per-user limits can then replace them.
					Collection parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(curLibcode);
					Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(curLibcode);

					/**
					 * 设置是否使选择活动分类时开启用户活动分类
					 */
					if(NetOfficeConfig.getIsUserLimitCategory() == 1){
						String actionCategoryIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if(actionCategoryIds != null && !"".equals(actionCategoryIds)){
							actionCategoryIds = actionCategoryIds.replace(";", ",");
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(actionCategoryIds);

							Collection cidsBeans = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(actionCategoryIds);
							if(cidsBeans.size() != 0){
								cIds = StringUtils.join(cidsBeans.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
					
					target = "listReaderStat";
					request.setAttribute("Message", message);
					request.setAttribute("ReaderStatBeans", readerStatBeans);
					request.setAttribute("ActType", actType);
					request.setAttribute("TimeName", timeName);
					request.setAttribute("StartDate", startDate);
					request.setAttribute("EndDate", endDate);
					request.setAttribute("ActStartDate", actStartDate);
					request.setAttribute("ActEndDate", actEndDate);
					request.setAttribute("IsVolunteer", isVolunteer);
					request.setAttribute("CategoryId", categoryId);
					request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
					request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				}
			} else {
				// 不支持的请求方法不做处理
				return null;
			}
		} catch (Exception ex) {
			System.err.println("Setting target to error");
			// The error forward replaces any target a branch had set. The saved global message
			// carries the exception text.
			target = new String("error");
			errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.unknow.error", ex.getMessage()));
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}

		}
		// A branch that returned early for an export or an unsupported method never reaches this
		// lookup. Otherwise target names the mapping to forward to.
		forward = mapping.findForward(target);

		return forward;
	}
}
