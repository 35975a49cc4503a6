/*
 * Serves the activity home page: it screens the HTTP method, may send mobile browsers to a
 * separate page, logs the visit, and builds an SQL WHERE clause from the state, type, category and
 * library-code parameters. It then counts the matching activities and loads one page of them,
 * working out each activity's remaining places and days until sign-in. It also loads the newest
 * picture activities and publishes everything as request attributes for the "index" forward. Most
 * lookups go through BmsCache first, under keys built from the request parameters, and hit the
 * DAOs only on a miss.
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.BmsCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action for the home page; it keeps no fields, so all state lives in locals, the session,
 * request attributes and BmsCache.
 */
public class IndexAction extends Action {
	/**
	 * Returns null when it handles the response itself (unusual method or mobile redirect);
	 * otherwise it forwards to "index". Any exception inside the outer try is printed and the
	 * forward still happens, possibly with no attributes set.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Must run before any parameter is read, or the container decodes parameters with its
		// default charset instead of UTF-8.
		request.setCharacterEncoding("UTF-8");
		String forward = "index";
		try {
			// Holds the time for the two console log lines; it is reassigned throughout but only
			// printed at the start and end.
			String tcTimeString = DateUtil.getCurrentCNTimestamp().toString(); // 获取系统的中国时间
			String rdid = "";
			String ip = request.getRemoteAddr(); // 获取访客IP
			System.out.println(tcTimeString + " IP:" + ip + " " + "IndexAction 1");
			String reqMethod = request.getMethod();
			if (reqMethod == null) {
				reqMethod = "";
			}
			if (ip == null) {
				ip = "";
			}
			ip = ip.trim();

			// Only these six methods get the page; any other method (for example PUT or DELETE)
			// falls through to the early return below.
			if (reqMethod.equalsIgnoreCase("post") || reqMethod.equalsIgnoreCase("get") || reqMethod.equalsIgnoreCase("head") || reqMethod.equalsIgnoreCase("trace") || reqMethod.equalsIgnoreCase("connect") || reqMethod.equalsIgnoreCase("options")) {
				// 常规请求方法
			} else {
				// 非常规请求方法直接返回
				if (1 == 1) {
					// A null ActionForward tells Struts that no view should be rendered for this
					// request.
					return null;
				}
			}

			// The mobile redirect applies only when the configured option equals 1; any other
			// value serves mobile and desktop alike.
			int defaultModerationOption = NetOfficeConfig.getDefaultModerationOption();
			if (defaultModerationOption == 1) { // 手机访问跳转到微信去
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent == null) {
					userAgent = "";
				}
				userAgent = userAgent.toLowerCase();
				// The User-Agent is lower-cased first, and a missing header becomes "", so the
				// check never sees null.
				if (CommonUtil.checkＭobile(userAgent)) {
					// Relative redirect; the return right after it stops any further session or
					// database work for mobile visitors.
					response.sendRedirect("../mb/weixin.do?cmd=listNewAction");
					return null;
				}
			}

			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			HttpSession session = request.getSession(true);

			// SessionVisitReader holds the rdid last written to the visit log for this session; an
			// empty value means nothing has been logged yet.
			String sessionLibcode = (String) session.getAttribute("SessionLibcode");
			String sessionGuestVisitIp = (String) session.getAttribute("SessionGuestVisitIp");
			String sessionVisitReader = (String) session.getAttribute("SessionVisitReader");
			String parameterLibcode = ParamUtil.getParameter(request, "libcode");

			// Defaults: categoryId 0 means no single-category filter, state 9 means "registration
			// first, else everything", offset 0 is the first row, and type 0 sorts by create_time
			// (type 1 sorts by view_count, type 2 adds a volunteer filter).
			int parameterCategoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
			int parameterState = ParamUtil.getParameterInt(request, "state", 9);
			int parameterOffset = ParamUtil.getParameterInt(request, "offset", 0);
			int parameterPage = ParamUtil.getParameterInt(request, "page", 1);
			int parameterType = ParamUtil.getParameterInt(request, "type", 0);

			// A libcode that fails either check is blanked rather than rejected, so the request
			// continues as if no libcode was given.
			if (StringUtil.isForbiddenString(parameterLibcode)) {
				parameterLibcode = "";
			}
			if (StringUtil.isForbiddenChar(parameterLibcode)) {
				parameterLibcode = "";
			}
			if (sessionLibcode == null) {
				sessionLibcode = "";
			}
			if (StringUtil.isForbiddenString(sessionLibcode)) {
				sessionLibcode = "";
			}
			if (StringUtil.isForbiddenChar(sessionLibcode)) {
				sessionLibcode = "";
			}
			if (sessionGuestVisitIp == null) {
				sessionGuestVisitIp = "";
			}
			if (sessionVisitReader == null) {
				sessionVisitReader = "";
			}

			Timestamp nowTimestamp = DateUtil.getCurrentCNTimestamp();
			// A non-empty libcode parameter replaces the session value and is stored in the
			// session, so later requests without the parameter keep the same library.
			if (parameterLibcode.length() != 0) {
				session.setAttribute("SessionLibcode", parameterLibcode);
				sessionLibcode = parameterLibcode;
			}

			try {
				// 更新网站主页访问次数
				Integer web_home_view_count = (Integer) BmsCache.getObject("web_home_view_count");
				if (web_home_view_count != null) {
					web_home_view_count++;
					BmsCache.putObject("web_home_view_count", web_home_view_count);
				} else {
					web_home_view_count = 1;
					BmsCache.putObject("web_home_view_count", web_home_view_count);
				}

				session.setAttribute("SessionGuestVisitIp", ip); // 把本次访问IP存为session
			} catch (Exception ex) {
			}
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			// Writes a log entry only when the logged-in reader differs from the one already
			// logged. For example, if reader A was logged and the session now holds reader B, B is
			// logged and recorded. Visitors without a SessionReaderBean are never logged.
			if (sessionVisitReader.length() != 0) { // SessionVisitReader不为空，说明已建立访客日志
				try {
					ReaderBean rdb = (ReaderBean) session.getAttribute("SessionReaderBean");
					if (rdb != null) {
						if (!rdb.getRdid().equals(sessionVisitReader)) { // 只有已记录的访客rdid与当前登录rdid不一致时，才生成新的访问日志
							rdid = rdb.getRdid();
							SystemUtil.createVisitLog(rdid, ip, nowTimestamp); // 写访客日志
							session.setAttribute("SessionVisitReader", rdid); // 把本次的rdid存为session
						}
					}
				} catch (Exception ex) {
				}
			} else {
				// No reader logged yet in this session: log the current reader, if one is logged
				// in. Failures are swallowed so logging never blocks the page.
				try {
					ReaderBean rdb = (ReaderBean) session.getAttribute("SessionReaderBean");
					if (rdb != null) {
						rdid = rdb.getRdid();
						SystemUtil.createVisitLog(rdid, ip, nowTimestamp); // 写访客日志
						session.setAttribute("SessionVisitReader", rdid); // 把本次的rdid存为session
					}
				} catch (Exception ex) {
				}
			}

			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			Collection parentActCategoryBeans = new ArrayList(); // 父活动分类BEAN
			Collection specialBeans = new ArrayList(); // 特定的活动BEAN
			Collection pictureSpecialBeans = new ArrayList(); // 图片显示的活动BEAN

			String nowTime = "";
			int totalBeans = 0;

			// Parent and child categories are shared by all visitors, so fixed keys are used; on a
			// miss the DAO result is cached with the same 30000L lifetime value used for every
			// entry here.
			parentActCategoryBeans = BmsCache.getTimeList("IndexParentActCategory");
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			if (parentActCategoryBeans == null) {
				parentActCategoryBeans = DAOFactory.getIntegralDAO().getIntegralParentActCategoryBeans();
				// 查找全部父分类
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
				BmsCache.putTimeList("IndexParentActCategory", parentActCategoryBeans, 30000L); // 保存父分类集合
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			} else {
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			}

			Collection childActCategoryBeans = new ArrayList();
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			childActCategoryBeans = BmsCache.getTimeList("IndexChildActCategory");
			if (childActCategoryBeans == null) {
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
				childActCategoryBeans = DAOFactory.getIntegralDAO().getIntegralChildActCategoryBeans();
				// 查找全部子分类
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
				BmsCache.putTimeList("IndexChildActCategory", childActCategoryBeans, 30000L); // 保存子分类集合
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			} else {
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			}

			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			IntegralActCategoryBean iacb = null;
			for (Iterator iter = childActCategoryBeans.iterator(); iter.hasNext();) { // 进入分类遍历循环
				iacb = (IntegralActCategoryBean) iter.next();
			}
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			// Library codes from configuration apply only when no libcode came from the parameter
			// or the session.
			String librarycodes = NetOfficeConfig.getLibraryCodes();
			if (librarycodes == null) {
				librarycodes = "";
			}
			librarycodes = librarycodes.trim();

			// From here on sessionLibcode holds an SQL fragment rather than a code. It is appended
			// to every WHERE clause and is also part of every cache key, so each library filter
			// caches separately.
			if (sessionLibcode.length() != 0) {
				sessionLibcode = " AND libcode = " + toSqlLiteral(sessionLibcode);
			} else {
				if (librarycodes.length() != 0) {
					String[] librarycodeArray = StringUtil.getStringArray(librarycodes, ";");
					// With exactly one configured code, the whole trimmed config string is quoted
					// and used with equality.
					if (librarycodeArray.length == 1) {
						sessionLibcode = " AND libcode = " + toSqlLiteral(librarycodes);
					}
					// Several codes become an IN list; for example "A;B" gives " AND libcode IN
					// ('A','B')".
					if (librarycodeArray.length > 1) {
						String discodestr = "";
						for (int i = 0; i < librarycodeArray.length; i++) {
							discodestr += toSqlLiteral(librarycodeArray[i]);
							if (i < librarycodeArray.length - 1) {
								discodestr += ",";
							}
						}
						sessionLibcode = " AND libcode IN (" + discodestr + ")";
					}
				}
			}
			// Filters compare TO_CHAR(...,'YYYY-MM-DD HH24:MI:SS') text against nowTime as
			// strings, which orders correctly only when nowTime uses the same zero-padded layout.
			nowTime = DateUtil.formatTime(nowTimestamp);
			// Base filter for states other than 1: a visible, non-group activity whose
			// registration, if published, has already opened.
			String sqlCategoryWhere = "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND ((is_publish_enter = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "')" + " OR (is_publish_enter = 0))" + sessionLibcode; // 发布主页可见
			// State 1 (registration open) covers six cases split by act_type, is_publish_enter and
			// is_not_sign. Registration must have started, and registration or sign-in must not
			// have closed yet.
			if (parameterState == 1) { // 活动状态为1：报名情况下
				String str1 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 0 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= sign_start_time)" + " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
				String str2 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= act_start_time)" + " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
				String str3 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= sign_start_time)" + " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
				String str4 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 1 AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= act_start_time)" + " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
				String str5 = "act_type = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND sign_end_time <= act_start_time)" + " OR (TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "' AND sign_end_time >= act_start_time))";
				String str6 = "act_type = 0 AND is_not_sign = 1 AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "'";
				// Replaces the base filter entirely instead of appending to it, and also excludes
				// states 0 and 3.
				sqlCategoryWhere = "((" + str1 + ") OR (" + str2 + ") OR (" + str3 + ") OR (" + str4 + ") OR (" + str5 + ") OR (" + str6 + "))" + " AND state NOT IN (0, 3) AND publish_type IN (0, 1) AND is_group_action = 0 " + sessionLibcode;
			} else if (parameterState == 2) { // 活动状态为2：签到情况下
				// State 2: sign-in is required and now lies between sign_start_time (inclusive)
				// and sign_end_time (exclusive).
				sqlCategoryWhere += " AND state != 3 AND (is_not_sign = 0 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "')";
			} else if (parameterState == 3) { // 活动状态为3：结束的
				// State 3 relies only on the stored state column, with no time test.
				sqlCategoryWhere += " AND state = 3";
			} else if (parameterState == 4) { // 活动状态为4：状态未结束但已过活动结束时间
				// State 4: not marked as finished, but act_end_time has already passed.
				sqlCategoryWhere += " AND state != 3 AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'";
			} else if (parameterState == 5) { // 活动状态为5：正在进行
				// State 5: the activity is running now, with start inclusive and end exclusive.
				sqlCategoryWhere += " AND state != 3 AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'"; // 正在进行
			}

			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			DateUtil.getMonthFromTime(DateUtil.getCurrentCNTimestamp());
			// Default order is newest first; it may be replaced below once homeSortName and the
			// resolved state are known.
			String sortName = "create_time";
			String sortOrder = "DESC";
			if (parameterType == 1) {
				sortName = "view_count";
			}

			String categoryIdsStr = NetOfficeConfig.getLibraryCategoryIds();
			String childCategoryIdsStr = (String) BmsCache.getTimeObject("ChildCategoryIdsStr");
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			// The child-category list is only computed and cached when the configured category ids
			// are non-empty; otherwise it stays empty and no category restriction is added.
			if (childCategoryIdsStr == null) {
				if (categoryIdsStr.length() != 0) {
					childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					BmsCache.putTimeObject("ChildCategoryIdsStr", childCategoryIdsStr, 30000L);
				}
			}
			if (childCategoryIdsStr == null) {
				childCategoryIdsStr = "";
			}
			if (childCategoryIdsStr.length() != 0) {
				sqlCategoryWhere += " AND category_id IN (" + childCategoryIdsStr + ")";
			}
			// Refreshed with formatDateTime for the state-9 and later filters, so these clauses
			// may use a slightly later time than the ones built above.
			nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			// Any failure while counting is swallowed; totalBeans keeps whatever value it had
			// reached (0 if the first count failed), and the listing below still runs.
			try {
				// 此处先做活动报名情况的分页查询
				if (parameterState == 9) {
					String str11 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 0 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= sign_start_time)" + " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
					String str22 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= act_start_time)" + " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
					String str33 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= sign_start_time)" + " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
					String str44 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 1 AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= act_start_time)" + " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";
					String str55 = "act_type = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND sign_end_time <= act_start_time)" + " OR (TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "' AND sign_end_time >= act_start_time))";
					String str66 = "act_type = 0 AND is_not_sign = 1 AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "'";
					sqlCategoryWhere = "((" + str11 + ") OR (" + str22 + ") OR (" + str33 + ") OR (" + str44 + ") OR (" + str55 + ") OR (" + str66 + "))" + " AND state NOT IN (0, 3) AND publish_type IN (0, 1) AND is_group_action = 0 " + sessionLibcode; // 含有报名情况的活动，排除状态为0与3的活动
					if (childCategoryIdsStr.length() != 0) {
						sqlCategoryWhere += " AND category_id IN (" + childCategoryIdsStr + ")";
					}
					if (parameterType == 2) {
						sqlCategoryWhere += " AND is_volunteer = 1";
					}
					if (parameterCategoryId != 0) {
						sqlCategoryWhere += " AND category_id = " + parameterCategoryId;
					}
					tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
					// The cached count is stored as a String; an empty cached string leaves
					// totalBeans at 0. Offset and page are part of the key, so each page caches
					// its own copy of the same count.
					String totBeans = (String) BmsCache.getTimeObject("TotalBeans1_" + parameterCategoryId + "_" + parameterState + "_" + parameterOffset + "_" + parameterPage + "_" + parameterType + "_" + sessionLibcode);
					if (totBeans == null) {
						totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(sqlCategoryWhere);
						totBeans = String.valueOf(totalBeans);
						tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
						BmsCache.putTimeObject("TotalBeans1_" + parameterCategoryId + "_" + parameterState + "_" + parameterOffset + "_" + parameterPage + "_" + parameterType + "_" + sessionLibcode, totBeans, 30000L);
					} else if (totBeans.length() != 0) {
						totalBeans = Integer.parseInt(totBeans);
					}
					nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
					tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
					// From here the request is treated as state 1, which changes the SpecialBeans
					// cache key, the sort rules and the State attribute.
					parameterState = 1;

					// If no activity is open for registration, the page falls back to the general
					// visible-activity filter and state 0. For example, a default request with
					// zero open registrations lists all published activities.
					if (totalBeans == 0) {
						sqlCategoryWhere = "state != 0 AND publish_type IN (0, 1) AND ((is_publish_enter = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "')" + " OR (is_publish_enter = 0)) AND is_group_action = 0 " + sessionLibcode; // 发布主页可见
						if (childCategoryIdsStr.length() != 0) {
							sqlCategoryWhere += " AND category_id IN (" + childCategoryIdsStr + ")";
						}
						if (parameterType == 2) {
							sqlCategoryWhere += " AND is_volunteer = 1";
						}
						if (parameterCategoryId != 0) {
							sqlCategoryWhere += " AND category_id = " + parameterCategoryId;
						}
						parameterState = 0;
						String totBeans2 = (String) BmsCache.getTimeObject("TotalBeansStr2_" + parameterCategoryId + "_" + parameterState + "_" + parameterOffset + "_" + parameterPage + "_" + parameterType + "_" + sessionLibcode);
						tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
						if (totBeans2 == null) {
							totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(sqlCategoryWhere);
							totBeans2 = String.valueOf(totalBeans);
							tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
							BmsCache.putTimeObject("TotalBeansStr2_" + parameterCategoryId + "_" + parameterState + "_" + parameterOffset + "_" + parameterPage + "_" + parameterType + "_" + sessionLibcode, totBeans2, 30000L);
						} else if (totBeans2.length() != 0) {
							totalBeans = Integer.parseInt(totBeans2);
						}
						nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
						tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
					}
				} else { // 此处做除去活动报名情况的主页列表统计
					if (parameterType == 2) {
						sqlCategoryWhere += " AND is_volunteer = 1";
					}
					if (parameterCategoryId != 0) {
						sqlCategoryWhere += " AND category_id = " + parameterCategoryId;
					}

					String totBeans = (String) BmsCache.getTimeObject("TotalBeansStr3_" + parameterCategoryId + "_" + parameterState + "_" + parameterOffset + "_" + parameterPage + "_" + parameterType + "_" + sessionLibcode);
					tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
					if (totBeans == null) {
						totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(sqlCategoryWhere);
						totBeans = String.valueOf(totalBeans);
						tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
						BmsCache.putTimeObject("TotalBeansStr3_" + parameterCategoryId + "_" + parameterState + "_" + parameterOffset + "_" + parameterPage + "_" + parameterType + "_" + sessionLibcode, totBeans, 30000L);
					} else if (totBeans.length() != 0) {
						totalBeans = Integer.parseInt(totBeans);
					}
					nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
					tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
				}
			} catch (Exception ex) {
			}

			// The home sort setting is cached under a fixed key; a missing value becomes "" and
			// leaves the default sort unchanged.
			String homeSortName = (String) BmsCache.getTimeObject("WebPublishSortName");
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			if (homeSortName == null) {
				homeSortName = ConfigUtil.getConfigValueByName("homeSortName");
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
				BmsCache.putTimeObject("WebPublishSortName", homeSortName, 30000L);
			}
			if (homeSortName == null) {
				homeSortName = "";
			}
			homeSortName = homeSortName.trim();
			// Registration listings (resolved state 1) sort by start time, earliest first, when
			// the setting is "actStartTime".
			if (parameterState == 1 && homeSortName.equals("actStartTime")) {
				sortName = "act_start_time";
				sortOrder = "ASC";
			}
			// Pinned activities always come first; sortOrder is passed separately and applies to
			// the last column.
			sortName = "is_show_top DESC, " + sortName;
			// For other states with "actStartTime" the column list is rebuilt. For example, state
			// 0 gives "is_show_top DESC, sort_state_flag DESC, sort_time_flag" with order ASC.
			if (parameterState != 1 && homeSortName.equals("actStartTime")) {
				sortName = "sort_time_flag";
				sortOrder = "ASC";
				sortName = "is_show_top DESC, sort_state_flag DESC, " + sortName;
			}
			int homePageRows = 0;
			// Page size is cached as a String. A configured 0, or an empty cached string, ends up
			// as the default of 3 below.
			String RecommendPageRowsStr = (String) BmsCache.getTimeObject("WebPageRowsStr");
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			if (RecommendPageRowsStr == null) {
				homePageRows = ConfigUtil.getConfigNumberByName("homePageRows");
				RecommendPageRowsStr = String.valueOf(homePageRows);
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
				BmsCache.putTimeObject("WebPageRowsStr", RecommendPageRowsStr, 30000L);
			} else if (RecommendPageRowsStr.length() != 0) {
				homePageRows = Integer.parseInt(RecommendPageRowsStr);
			}

			if (homePageRows == 0) {
				homePageRows = 3;
			}
			nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			// 先查找活动是否有缓存,无缓存则作数据库查询
			specialBeans = BmsCache.getTimeList("SpecialBeans_" + parameterCategoryId + "_" + parameterState + "_" + parameterOffset + "_" + parameterPage + "_" + parameterType + "_" + sessionLibcode);
			if (specialBeans == null) {
				// Fetches homePageRows rows starting at parameterOffset; each bean is then
				// enriched in place before the list is cached.
				specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(parameterOffset, homePageRows, sortName, sortOrder, sqlCategoryWhere);
				for (Iterator iter = specialBeans.iterator(); iter.hasNext();) {
					IntegralActSpecialBean iasb = (IntegralActSpecialBean) iter.next();
					int specialCarryNum = iasb.getCarryNum();
					String compressPic = iasb.getCompressPic();
					if (compressPic == null) {
						compressPic = "";
					}
					compressPic = compressPic.trim();
					// A non-empty compressed picture replaces the playbill picture on the bean, so
					// views show the compressed image.
					if (compressPic.length() != 0) {
						iasb.setPlaybillPic(compressPic);
					}

					// Days until sign-in, measured to act_start_time when sign-in is not required.
					// Negative results (already past) are reported as 0.
					int signDateDays = DateUtil.getDaysByTwoDate(nowTimestamp, iasb.getSignStartTime());
					if (iasb.getIsNotSign() == 1) {
						signDateDays = DateUtil.getDaysByTwoDate(nowTimestamp, iasb.getActStartTime());
					}
					int signDateDaysTmp = 0;
					if (signDateDays > 0) {
						signDateDaysTmp = signDateDays;
					}
					int specialEnterForCount = 0;
					int specialActEnterForCount = 0;
					// Type 2 activities use date slots. With isEnterForAll 0, places are counted
					// per slot from today on; otherwise one shared limit applies.
					if (iasb.getActType() == 2) { // 活动类型为时段活动
						if (iasb.getIsEnterForAll() == 0) { // 按各时段分别统计剩余名额
							String nowDate = DateUtil.formatDate(nowTimestamp);
							String sortStr = "action_date ASC, start_time ASC";
							// Slots are matched by activity id and by dates from today onward,
							// compared as YYYY-MM-DD text.
							String whereStr2 = "special_id = " + iasb.getId() + " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '" + nowDate + "'";
							Collection dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortStr, whereStr2);
							nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
							for (Iterator iter2 = dateArrangeBeans.iterator(); iter2.hasNext();) {
								DateArrangeBean dab = (DateArrangeBean) iter2.next();
								int dateId = dab.getId();
								try {
									// The seconds ":00" are appended to the slot end time (17:30
									// becomes 17:30:00) to build a timestamp. Slots that already
									// ended are skipped, and a slot whose time cannot be parsed is
									// still counted.
									String dateStr = DateUtil.formatDate(dab.getActionDate()) + " " + dab.getEndTime() + ":00";
									Timestamp endTime = DateUtil.changeTimestamp(dateStr);
									if (endTime.before(nowTimestamp)) {
										continue;
									}
								} catch (Exception ex1) {
								}
								// Registrations for this slot, plus accompanying people when the
								// activity allows them (carryNum > 0).
								int tmpTimeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(iasb.getId(), dateId);
								if (specialCarryNum > 0) { // 可携带人员时，加上当前时段的携带人数
									int tmpCarrayTimeEnterForNum = DAOFactory.getReaderActionDAO().getCarryEnterForNumberByDateId(iasb.getId(), dateId);
									tmpTimeEnterForNum = tmpTimeEnterForNum + tmpCarrayTimeEnterForNum;
								}
								// Each slot adds its own remaining places, floored at 0. For
								// example, limits 20 and 10 with 25 and 4 registered give 0 + 6 =
								// 6.
								int specialActEnterForCountTmp = dab.getEnterForLimitNum() - tmpTimeEnterForNum;
								if (specialActEnterForCountTmp < 0) {
									specialActEnterForCountTmp = 0;
								}
								specialActEnterForCount += specialActEnterForCountTmp;
							}
							nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
							tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
						} else {
							nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
							tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
							// Shared-limit slot activity: total registrations, plus each carrying
							// reader's companion count, fetched one reader at a time.
							specialEnterForCount = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(iasb.getId());
							if (iasb.getCarryNum() > 0) {
								Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(iasb.getId());
								for (int i = 0; i < rdidV.size(); i++) {
									String rdidStr = (String) rdidV.get(i);
									int carryCount = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(iasb.getId(), rdidStr);
									specialEnterForCount += carryCount;
								}
							}
							specialActEnterForCount = iasb.getEnterForLimitNum() - specialEnterForCount;
							nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
							tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
						}
					} else { // 活动为非时段活动
						nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
						tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
						// Non-slot activity: registrations plus the total companions, subtracted
						// from the activity's own limit.
						specialEnterForCount = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(iasb.getId());
						if (iasb.getCarryNum() > 0) { // 可携带人员时，加上活动的携带人数
							int tmpEnterForNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(iasb.getId());
							specialEnterForCount = specialEnterForCount + tmpEnterForNum;
						}
						specialActEnterForCount = iasb.getEnterForLimitNum() - specialEnterForCount;
						nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
						tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
					}
					// Over-subscribed activities show 0 remaining places rather than a negative
					// number.
					if (specialActEnterForCount < 0) {
						specialActEnterForCount = 0;
					}
					iasb.setEnterForNum(specialActEnterForCount); // 活动剩余名额Num
					iasb.setSignDateNum(signDateDaysTmp); // 活动距离签到日期Num
				}
				tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
				// The enriched beans are cached, so remaining places and day counts reflect the
				// moment the entry was built, not each request.
				BmsCache.putTimeList("SpecialBeans_" + parameterCategoryId + "_" + parameterState + "_" + parameterOffset + "_" + parameterPage + "_" + parameterType + "_" + sessionLibcode, specialBeans, 30000L);
			}
			nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();

			// Picture activities ignore state, category and type; only the picture, the show flag
			// and the libcode fragment filter them.
			String specialStr = "playbill_max_pic IS NOT NULL AND is_show_parents = 1" + sessionLibcode;
			pictureSpecialBeans = BmsCache.getTimeList("PictureSpecialBeans_" + sessionLibcode);
			if (pictureSpecialBeans == null) {// 不存在或过期
				// At most 6 rows, newest first.
				pictureSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 6, "create_time", "DESC", specialStr);
				BmsCache.putTimeList("PictureSpecialBeans_" + sessionLibcode, pictureSpecialBeans, 30000L);
			}
			nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			IntegralActSpecialBean submitIasb = null;
			Iterator pictureIter = pictureSpecialBeans.iterator();
			// Only the first picture activity is exposed on its own; it stays null when the list
			// is empty.
			if (pictureIter.hasNext()) { // 取第一个图片活动
				IntegralActSpecialBean iasb = (IntegralActSpecialBean) pictureIter.next();
				submitIasb = iasb;
			}
			nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			int totalPage = 0;
			Collection IntegralActCategoryBeans = new ArrayList();
			// Categories for a specific library are loaded only when libcode came in this
			// request's parameters; otherwise an empty list is published.
			if (parameterLibcode.length() != 0) {
				IntegralActCategoryBeans = BmsCache.getTimeList("IndexIntegralActCategoryBeans_" + parameterLibcode);
				if (IntegralActCategoryBeans == null) {
					IntegralActCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(parameterLibcode);
					BmsCache.putTimeList("IndexIntegralActCategoryBeans_" + parameterLibcode, IntegralActCategoryBeans, 30000L); // 保存分类集合
				}
			}
			nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();
			// Attributes are set only after all work has succeeded, so an exception earlier leaves
			// the view without any of them.
			request.setAttribute("ParentActCategoryBeans", parentActCategoryBeans);
			request.setAttribute("ChildActCategoryBeans", childActCategoryBeans);
			request.setAttribute("SpecialBeans", specialBeans);
			request.setAttribute("PictureSpecialBeans", pictureSpecialBeans);
			request.setAttribute("IntegralActSpecialBean", submitIasb);
			request.setAttribute("IntegralActCategoryBeans", IntegralActCategoryBeans);
			request.setAttribute("TotalBeans", totalBeans);
			// Reports the resolved state, so a default request shows 1 or 0 rather than 9.
			request.setAttribute("State", parameterState);
			request.setAttribute("Type", parameterType);
			request.setAttribute("offset", parameterOffset);
			request.setAttribute("Page", parameterPage);
			request.setAttribute("TotalPage", totalPage);
			request.setAttribute("WebPageRows", homePageRows);
			request.setAttribute("CategoryId", parameterCategoryId);
			// The raw parameter is published, not the SQL fragment, and it is empty when the
			// libcode came only from the session or configuration.
			request.setAttribute("Libcode", parameterLibcode);
			nowTime = DateUtil.formatDateTime(DateUtil.getCurrentCNTimestamp());
			tcTimeString = DateUtil.getCurrentCNTimestamp().toString();

			System.out.println(tcTimeString + " IP:" + ip + " " + "IndexAction 23");
		} catch (Exception ex) {
			// Exceptions are only printed; the method still returns the "index" forward below.
			System.out.println("this is an exception:" + ex.toString());
		}

		return mapping.findForward(forward);
	}

	/**
	 * Quotes a value as an SQL string literal by doubling each single quote: O'Neil becomes
	 * 'O''Neil'. The value must not be null.
	 */
	private static String toSqlLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
}
