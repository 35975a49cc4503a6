/*
 * Handles every administrator request about the time slots (arrangements) of an activity: the add
 * and batch-add forms, creating one slot or a series of slots over a date range, editing and
 * updating a slot, and listing slots with single or batch deletion. A single execute method checks
 * the HTTP method and the logged-in administrator, then branches on the actionCmd parameter. Each
 * branch checks its own permission, blanks forbidden input, calls the DAOs and fills request
 * attributes for the view its forward names. When an activity enrols everyone, a new slot also
 * gets one reader action per enrolled rdid.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.DepartmentBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action with no fields of its own: all state lives in locals of execute, the request
 * attributes it sets and the DAOs, so one instance can serve concurrent requests.
 */
public class DateArrangeAction extends Action {
	/**
	 * Runs at most one actionCmd branch and returns the forward named by target. The first
	 * if/else-if chain covers the add-side commands and a second, separate chain covers edit,
	 * update and the two list commands. Because the command strings differ, only one branch
	 * matches. An unknown actionCmd leaves target at its default and sets no attributes.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Must run before any parameter is read, because the servlet container decodes request
		// parameters only once. Setting it later would not change how Chinese form text is
		// decoded.
		request.setCharacterEncoding("GBK");
		// Forward used when no branch matches actionCmd. Every branch below replaces it with its
		// own view name.
		String target = "listDateArrange";
		try {
			String method = request.getMethod();
			if (method == null) {
				method = "";
			}
			// Only these six HTTP methods, compared without regard to case, are processed. Any
			// other method, or a missing one (turned into an empty string above), takes the else
			// path.
			if (method.equalsIgnoreCase("post")
					|| method.equalsIgnoreCase("get")
					|| method.equalsIgnoreCase("head")
					|| method.equalsIgnoreCase("trace")
					|| method.equalsIgnoreCase("connect")
					|| method.equalsIgnoreCase("options")) {

			} else {
				// Returning null from a Struts action means no forward is looked up and the
				// framework renders nothing further for this request.
				return null;
			}

			// The online administrator is resolved from the request. Its permission object is kept
			// so that each branch can call the ensureCan... check that matches its own operation.
			OnlineAdminManager onlineAdminManager = OnlineAdminManager
					.getInstance();
			OnlineAdmin onlineAdmin = onlineAdminManager
					.getOnlineAdmin(request);
			AdminPermission permission = onlineAdmin.getPermission();

			// Selects the branch below. Sub-commands such as delete are read separately through
			// the cmd parameter inside the list branches.
			String actionCmd = ParamUtil.getParameter(request, "actionCmd");

			// 判断是否已经登录
			if (onlineAdmin.getAdminID() == 0) {
				// This exception is caught by the outer catch at the end of execute, so a request
				// that is not logged in ends on the error forward with this text as the error
				// argument.
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			}

			// The administrator's library code scopes every query and overrides any libcode
			// request parameter. The user name, remote address and the time captured in now feed
			// the system log entries, and now also supplies the default date range in the list
			// branches.
			String curLibcode = onlineAdmin.getLibCode();
			String curUser = onlineAdmin.getAdminName();
			String createIp = request.getRemoteAddr();
			Timestamp now = DateUtil.getCurrentCNTimestamp();

			// Prepares the single-slot form. It needs add permission, echoes the requested
			// special, department and date, and reports how many places of the activity's quota
			// are still unassigned.
			if (actionCmd.equals("prepareAdd")) {
				permission.ensureCanDateArrangeAdd();
				String libcode = ParamUtil.getParameter(request, "libcode");
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int departId = ParamUtil.getParameterInt(request, "departId");
				String actionDate = ParamUtil.getParameter(request,
						"actionDate");

				// The libcode parameter read just above is discarded, so the form always works in
				// the administrator's own library.
				libcode = curLibcode;
				String message = "";

				int isSuccess = 0;

				IntegralActSpecialBean integralActSpecialBean = null;
				int overplusEnterForNumber = 0;
				// Remaining places equal the activity's quota minus the sum already given to its
				// arrangements. For example, a quota of 200 with 150 already allotted gives 50. If
				// either lookup throws, the bean may stay null and the remaining count stays 0,
				// and the form is still shown.
				try {
					integralActSpecialBean = DAOFactory
							.getIntegralActSpecialDAO().getById(specialId);

					int totalEnterForLimitNumber = DAOFactory
							.getDateArrangeDAO().getTotalEnterForLimitNumber(
									specialId);

					overplusEnterForNumber = integralActSpecialBean
							.getEnterForLimitNum()
							- totalEnterForLimitNumber;
				} catch (Exception e) {

				}

				// The edit view serves both adding and editing. IsSuccess 0 tells it nothing has
				// been saved yet.
				target = "edit";
				request.setAttribute("Message", message);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("OverplusEnterForNumber",
						overplusEnterForNumber);
				request.setAttribute("DepartId", departId);
				request.setAttribute("ActionDate", actionDate);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("prepareAddBatch")) {
				permission.ensureCanDateArrangeAdd();

				int specialId = ParamUtil.getParameterInt(request, "specialId");

				String libcode = curLibcode;
				String message = "";
				int isSuccess = 0;

				IntegralActSpecialBean integralActSpecialBean = null;
				int overplusEnterForNumber = 0;
				try {
					integralActSpecialBean = DAOFactory
							.getIntegralActSpecialDAO().getById(specialId);

					int totalEnterForLimitNumber = DAOFactory
							.getDateArrangeDAO().getTotalEnterForLimitNumber(
									specialId);

					overplusEnterForNumber = integralActSpecialBean
							.getEnterForLimitNum()
							- totalEnterForLimitNumber;
				} catch (Exception e) {

				}

				// Departments are listed for the administrator's library only, matching the
				// override of libcode above.
				Collection departmentBeans = DAOFactory.getDepartmentDAO()
						.getAllList(libcode);

				target = "editDateArrangeBatch";
				request.setAttribute("Message", message);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("DepartmentBeans", departmentBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("OverplusEnterForNumber",
						overplusEnterForNumber);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("batchAddArrange")) {
				permission.ensureCanDateArrangeAdd();
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int departId = ParamUtil.getParameterInt(request, "departId");
				// times defaults to 1, so without it one matching day is filled. Every created
				// slot gets the same enterForLimitNum, which also defaults to 1.
				int times = ParamUtil.getParameterInt(request, "times", 1);
				int enterForLimitNum = ParamUtil.getParameterInt(request,
						"enterForLimitNum", 1);

				String startDate = ParamUtil.getParameter(request, "startDate");

				String endDate = ParamUtil.getParameter(request, "endDate");

				int enterForStartDateNum = ParamUtil.getParameterInt(request,
						"enterForStartDateNum", 0);
				String enterForStartDateTime = ParamUtil.getParameter(request,
						"enterForStartDateTime");
				int enterForEndDateNum = ParamUtil.getParameterInt(request,
						"enterForEndDateNum", 0);
				String enterForEndDateTime = ParamUtil.getParameter(request,
						"enterForEndDateTime");
				int cancelEndDateNum = ParamUtil.getParameterInt(request,
						"cancelEndDateNum", 0);
				String cancelEndDateTime = ParamUtil.getParameter(request,
						"cancelEndDateTime");

				// Slot one is always attempted for each matching day. Slots two to four are
				// attempted only when both their start and end times are non-empty.
				String startTimeStr1 = ParamUtil.getParameter(request,
						"startTime1");
				String endTimeStr1 = ParamUtil.getParameter(request, "endTime1");
				String signStartTimeStr1 = ParamUtil.getParameter(request,
						"signStartTime1");
				String signEndTimeStr1 = ParamUtil.getParameter(request,
						"signEndTime1");
				String subjectTitle1 = ParamUtil.getParameter(request,
						"subjectTitle1");

				String startTimeStr2 = ParamUtil.getParameter(request,
						"startTime2");
				String endTimeStr2 = ParamUtil.getParameter(request, "endTime2");
				String signStartTimeStr2 = ParamUtil.getParameter(request,
						"signStartTime2");
				String signEndTimeStr2 = ParamUtil.getParameter(request,
						"signEndTime2");
				String subjectTitle2 = ParamUtil.getParameter(request,
						"subjectTitle2");

				String startTimeStr3 = ParamUtil.getParameter(request,
						"startTime3");
				String endTimeStr3 = ParamUtil.getParameter(request, "endTime3");
				String signStartTimeStr3 = ParamUtil.getParameter(request,
						"signStartTime3");
				String signEndTimeStr3 = ParamUtil.getParameter(request,
						"signEndTime3");
				String subjectTitle3 = ParamUtil.getParameter(request,
						"subjectTitle3");

				String startTimeStr4 = ParamUtil.getParameter(request,
						"startTime4");
				String endTimeStr4 = ParamUtil.getParameter(request, "endTime4");
				String signStartTimeStr4 = ParamUtil.getParameter(request,
						"signStartTime4");
				String signEndTimeStr4 = ParamUtil.getParameter(request,
						"signEndTime4");
				String subjectTitle4 = ParamUtil.getParameter(request,
						"subjectTitle4");

				// Read raw, without the forbidden-value checks. Each entry is later parsed with
				// Integer.parseInt outside any inner try, so a non-numeric entry throws out to the
				// outer catch and the error forward.
				String[] periodsArray = request.getParameterValues("periods");

				// site is read and sanitised but is not passed to any create call in this branch.
				String site = ParamUtil.getParameter(request, "site");
				String subjectTitle = ParamUtil.getParameter(request,
						"subjectTitle");

				// Each text value passes two checks in turn; failing either one replaces it with
				// an empty string, so later steps see "" rather than the submitted text.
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

				if (StringUtil.isForbiddenString(enterForStartDateTime)) {
					enterForStartDateTime = "";
				}
				if (StringUtil.isForbiddenChar(enterForStartDateTime)) {
					enterForStartDateTime = "";
				}
				if (StringUtil.isForbiddenString(enterForEndDateTime)) {
					enterForEndDateTime = "";
				}
				if (StringUtil.isForbiddenChar(enterForEndDateTime)) {
					enterForEndDateTime = "";
				}
				if (StringUtil.isForbiddenString(cancelEndDateTime)) {
					cancelEndDateTime = "";
				}
				if (StringUtil.isForbiddenChar(cancelEndDateTime)) {
					cancelEndDateTime = "";
				}

				if (StringUtil.isForbiddenString(startTimeStr1)) {
					startTimeStr1 = "";
				}
				if (StringUtil.isForbiddenChar(startTimeStr1)) {
					startTimeStr1 = "";
				}
				if (StringUtil.isForbiddenString(endTimeStr1)) {
					endTimeStr1 = "";
				}
				if (StringUtil.isForbiddenChar(endTimeStr1)) {
					endTimeStr1 = "";
				}
				if (StringUtil.isForbiddenString(signStartTimeStr1)) {
					signStartTimeStr1 = "";
				}
				if (StringUtil.isForbiddenChar(signStartTimeStr1)) {
					signStartTimeStr1 = "";
				}
				if (StringUtil.isForbiddenString(signEndTimeStr1)) {
					signEndTimeStr1 = "";
				}
				if (StringUtil.isForbiddenChar(signEndTimeStr1)) {
					signEndTimeStr1 = "";
				}
				if (StringUtil.isForbiddenString(startTimeStr2)) {
					startTimeStr2 = "";
				}
				if (StringUtil.isForbiddenChar(startTimeStr2)) {
					startTimeStr2 = "";
				}
				if (StringUtil.isForbiddenString(endTimeStr2)) {
					endTimeStr2 = "";
				}
				if (StringUtil.isForbiddenChar(endTimeStr2)) {
					endTimeStr2 = "";
				}
				if (StringUtil.isForbiddenString(signStartTimeStr2)) {
					signStartTimeStr2 = "";
				}
				if (StringUtil.isForbiddenChar(signStartTimeStr2)) {
					signStartTimeStr2 = "";
				}
				if (StringUtil.isForbiddenString(signEndTimeStr2)) {
					signEndTimeStr2 = "";
				}
				if (StringUtil.isForbiddenChar(signEndTimeStr2)) {
					signEndTimeStr2 = "";
				}
				if (StringUtil.isForbiddenString(startTimeStr3)) {
					startTimeStr3 = "";
				}
				if (StringUtil.isForbiddenChar(startTimeStr3)) {
					startTimeStr3 = "";
				}
				if (StringUtil.isForbiddenString(endTimeStr3)) {
					endTimeStr3 = "";
				}
				if (StringUtil.isForbiddenChar(endTimeStr3)) {
					endTimeStr3 = "";
				}
				if (StringUtil.isForbiddenString(signStartTimeStr3)) {
					signStartTimeStr3 = "";
				}
				if (StringUtil.isForbiddenChar(signStartTimeStr3)) {
					signStartTimeStr3 = "";
				}
				if (StringUtil.isForbiddenString(signEndTimeStr3)) {
					signEndTimeStr3 = "";
				}
				if (StringUtil.isForbiddenChar(signEndTimeStr3)) {
					signEndTimeStr3 = "";
				}
				if (StringUtil.isForbiddenString(startTimeStr4)) {
					startTimeStr4 = "";
				}
				if (StringUtil.isForbiddenChar(startTimeStr4)) {
					startTimeStr4 = "";
				}
				if (StringUtil.isForbiddenString(endTimeStr4)) {
					endTimeStr4 = "";
				}
				if (StringUtil.isForbiddenChar(endTimeStr4)) {
					endTimeStr4 = "";
				}
				if (StringUtil.isForbiddenString(signStartTimeStr4)) {
					signStartTimeStr4 = "";
				}
				if (StringUtil.isForbiddenChar(signStartTimeStr4)) {
					signStartTimeStr4 = "";
				}
				if (StringUtil.isForbiddenString(signEndTimeStr4)) {
					signEndTimeStr4 = "";
				}
				if (StringUtil.isForbiddenChar(signEndTimeStr4)) {
					signEndTimeStr4 = "";
				}

				if (StringUtil.isForbiddenString(site)) {
					site = "";
				}
				if (StringUtil.isForbiddenChar(site)) {
					site = "";
				}
				if (StringUtil.isForbiddenString(subjectTitle)) {
					subjectTitle = "";
				}
				if (StringUtil.isForbiddenChar(subjectTitle)) {
					subjectTitle = "";
				}

				// Loaded without a local try, so a lookup failure ends the whole request on the
				// error forward. Its enrol-everyone flag decides whether readers are copied into
				// each new slot.
				IntegralActSpecialBean integralActSpecialBean = DAOFactory
						.getIntegralActSpecialDAO().getBean(specialId);
				int isEnterForAll = integralActSpecialBean.getIsEnterForAll();
				// These initial values are only placeholders: whenever readers are copied they are
				// overwritten with times built from the stored slot.
				Timestamp actStartTime = integralActSpecialBean
						.getActStartTime();
				Timestamp actEndTime = integralActSpecialBean.getActEndTime();

				// When the activity's library sets isSignActTime to 1, every sign-in window is
				// made identical to its activity window, so submitted sign-in times are ignored.
				int isSignActTime = ConfigUtil.getConfigNumberByName(
						integralActSpecialBean.getLibcode(), "isSignActTime");
				if (isSignActTime == 1) {
					signStartTimeStr1 = startTimeStr1;
					signEndTimeStr1 = endTimeStr1;

					signStartTimeStr2 = startTimeStr2;
					signEndTimeStr2 = endTimeStr2;

					signStartTimeStr3 = startTimeStr3;
					signEndTimeStr3 = endTimeStr3;

					signStartTimeStr4 = startTimeStr4;
					signEndTimeStr4 = endTimeStr4;
				}

				String message = "";

				// periods counts matched days, starting at 1, and the do-while runs while periods
				// <= times. For example, with times 2, the first matched day raises periods to 2
				// and the second to 3, which ends the loop after two days.
				int periods = 1;

				// count counts loop passes, one per calendar day scanned, and success counts
				// arrangements actually created across all days and slots.
				int count = 0;
				int success = 0;
				// Each pass looks at one day, startDate, tests it against every selected period
				// day, then moves startDate forward by one day.
				do {
					// With no periods selected nothing is created and startDate never advances.
					// The loop then ends only through the count cap below, or after the first pass
					// if times is 0 or less.
					if (periodsArray != null) {
						for (int i = 0; i < periodsArray.length; i++) {
							// A positive comparison result is treated as the range being used up.
							// periods is set to times and the scan of this day stops, and no
							// further slots are created after that.
							int cur = DateUtil.comparisonDateStr(startDate,
									endDate);
							if (cur > 0) {
								periods = times;
								break;
							}
							// A day is used when DateUtil.getCurrentDay gives the same number as
							// one of the submitted period values. Each matching entry creates that
							// day's slots once.
							int periodDay = Integer.parseInt(periodsArray[i]);
							int currentDay = DateUtil.getCurrentDay(startDate);
							if (currentDay == periodDay) {
								// Every slot is stored at ten seconds past midnight of its day.
								// The lookups below match on the day through TO_CHAR, so the time
								// part does not affect them.
								Timestamp actionDate = DateUtil
										.changeTimestamp(startDate
												+ " 00:00:10");
								try {
									// A slot is created only when ActionUtil.isTimesOver returns 0
									// for this library, activity, department, day, time range and
									// limit. Any other value skips the slot silently, and it is
									// not counted in success.
									int isTimeOver = ActionUtil.isTimesOver(
											curLibcode, specialId, departId,
											startDate, startTimeStr1,
											endTimeStr1, enterForLimitNum);
									if (isTimeOver == 0) {
										// The 0 in the tenth position is the hidden-time flag,
										// which the single add branch takes from the isHiddenTime
										// parameter.
										DAOFactory.getDateArrangeDAO().create(
												curLibcode,
												specialId,
												departId,
												actionDate,
												startTimeStr1,
												endTimeStr1,
												signStartTimeStr1,
												signEndTimeStr1,
												enterForLimitNum,
												0,
												enterForStartDateNum,
												enterForStartDateTime,
												enterForEndDateNum,
												enterForEndDateTime,
												cancelEndDateNum,
												cancelEndDateTime,
												subjectTitle1);
										// Counted immediately after the insert, so a later failure
										// while copying readers does not reduce success.
										success++;

										// Enrol-everyone activities copy every rdid returned by
										// getCarryRdidsBySpecialIdAllEnterFor2 into the new slot,
										// so readers already signed up for the activity are also
										// booked into each new slot.
										if (isEnterForAll == 1) {
											try {
												Vector rdidV = DAOFactory
														.getReaderActionDAO()
														.getCarryRdidsBySpecialIdAllEnterFor2(
																specialId);
												// Nothing is copied when the list is empty. Every
												// stage below sits in its own try, so any failure
												// only skips copying and never undoes the slot that
												// was created.
												if (rdidV.size() != 0) {
													try {
														// The new slot has no returned id, so it is found
														// again by library, activity, department, day and
														// exact start and end times. The date and times are
														// escaped with StringEscapeUtils.escapeSql before
														// being joined into the text.
														String limit = "libcode = '"
																+ curLibcode
																+ "' AND special_id = "
																+ specialId
																+ " AND ";
														limit += "depart_id = "
																+ departId
																+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
																+ StringEscapeUtils.escapeSql(startDate)
																+ "' AND start_time = '"
																+ StringEscapeUtils.escapeSql(startTimeStr1)
																+ "' AND end_time = '"
																+ StringEscapeUtils.escapeSql(endTimeStr1)
																+ "'";

														DateArrangeBean dateArrangeBean = DAOFactory
																.getDateArrangeDAO()
																.getBeanByLimit(
																		limit);
														// dateId links each copied reader action to this
														// slot, and the stored times and date give the
														// actual activity period written on each copy.
														int dateId = dateArrangeBean
																.getId();
														String actStart = dateArrangeBean
																.getStartTime();
														String actEnd = dateArrangeBean
																.getEndTime();

														String actionDateString = DateUtil
																.formatDate(dateArrangeBean
																		.getActionDate());
														// Stored times get ":00" appended so they parse with
														// seconds, for example "09:30" becomes "09:30:00". A
														// null or blank time becomes "00:00:00". The result
														// is appended to the formatted action date and
														// converted into a timestamp.
														if (actStart == null) {
															actStart = "";
														}
														actStart = actStart
																.trim();
														if (actStart.length() == 0) {
															actStart = "00:00:00";
														} else {
															actStart = actStart
																	+ ":00";
														}
														if (actEnd == null) {
															actEnd = "";
														}
														actEnd = actEnd.trim();
														if (actEnd.length() == 0) {
															actEnd = "00:00:00";
														} else {
															actEnd = actEnd
																	+ ":00";
														}

														// These timestamps replace the activity-wide start
														// and end read earlier, so every reader action
														// copied below carries the times of this particular
														// slot.
														actStartTime = DateUtil
																.changeTimestamp(actionDateString
																		+ " "
																		+ actStart);
														actEndTime = DateUtil
																.changeTimestamp(actionDateString
																		+ " "
																		+ actEnd);

														// One reader action is created per rdid. A failure
														// for one rdid is swallowed and the loop goes on
														// with the next.
														for (int j = 0; j < rdidV
																.size(); j++) {
															String rdid = (String) rdidV
																	.get(j);

															try {
																// The reader's existing record for this activity
																// supplies name, state, valuation, attachment, carry
																// count, extra flag and all proxy fields for the
																// copy.
																ReaderActionBean bean = DAOFactory
																		.getReaderActionDAO()
																		.getBeanBySpecialId(
																				specialId,
																				rdid);

																Timestamp enterForTime = DateUtil
																		.getCurrentCNTimestamp();
																// The enrolment number is the current maximum for
																// the activity plus one, read again for every rdid.
																// For example, a maximum of 41 gives 42, and the
																// next rdid then reads 42 and gets 43.
																int enterForNumber = DAOFactory
																		.getReaderActionDAO()
																		.getMaxEnterForNumberBySpecialId(specialId);
																enterForNumber++;
																// Creation and entry time both use the moment of
																// copying. The new record points at dateId and the
																// slot's own start and end timestamps, while the
																// other constant arguments are passed unchanged.
																DAOFactory
																		.getReaderActionDAO()
																		.create(specialId,
																				rdid,
																				bean.getRdname(),
																				curLibcode,
																				enterForTime,
																				0,
																				0,
																				enterForTime,
																				5,
																				bean.getState(),
																				bean.getLibraryUser(),
																				bean.getValuation(),
																				dateId,
																				enterForNumber,
																				bean.getAttachDesc(),
																				0,
																				"",
																				"",
																				"",
																				bean.getCarryNum(),
																				bean.getIsExtra(),
																				0,
																				bean.getProxyRdid(),
																				bean.getProxyRdname(),
																				bean.getProxyIdentity(),
																				bean.getProxyRdsex(),
																				bean.getProxyAge(),
																				bean.getProxyMobile(),
																				actStartTime,
																				actEndTime);
															} catch (Exception e) {
															}
														}
													} catch (Exception ex) {
													}
												}
											} catch (Exception ex1) {
											}
										}
									}
								} catch (Exception e) {
									// Only slot one prints its failure, to standard output. The
									// matching catches for slots two to four discard theirs.
									System.out.println("BBBBBBBBBBB E:" + e);
								}

								// Slot two repeats slot one's steps with the second set of times
								// and subjectTitle2. The empty-time guard lets a form leave this
								// slot unused.
								if (startTimeStr2.length() != 0
										&& endTimeStr2.length() != 0) {
									try {
										int isTimeOver = ActionUtil
												.isTimesOver(curLibcode,
														specialId, departId,
														startDate,
														startTimeStr2,
														endTimeStr2,
														enterForLimitNum);
										if (isTimeOver == 0) {
											DAOFactory.getDateArrangeDAO()
													.create(curLibcode,
															specialId,
															departId,
															actionDate,
															startTimeStr2,
															endTimeStr2,
															signStartTimeStr2,
															signEndTimeStr2,
															enterForLimitNum,
															0,
															enterForStartDateNum,
															enterForStartDateTime,
															enterForEndDateNum,
															enterForEndDateTime,
															cancelEndDateNum,
															cancelEndDateTime,
															subjectTitle2);
											success++;

											if (isEnterForAll == 1) {
												try {
													Vector rdidV = DAOFactory
															.getReaderActionDAO()
															.getCarryRdidsBySpecialIdAllEnterFor2(
																	specialId);
													if (rdidV.size() != 0) {
														try {
															String limit = "libcode = '"
																	+ curLibcode
																	+ "' AND special_id = "
																	+ specialId
																	+ " AND ";
															limit += "depart_id = "
																	+ departId
																	+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
																	+ StringEscapeUtils.escapeSql(startDate)
																	+ "' AND start_time = '"
																	+ StringEscapeUtils.escapeSql(startTimeStr2)
																	+ "' AND end_time = '"
																	+ StringEscapeUtils.escapeSql(endTimeStr2)
																	+ "'";

															DateArrangeBean dateArrangeBean = DAOFactory
																	.getDateArrangeDAO()
																	.getBeanByLimit(
																			limit);
															int dateId = dateArrangeBean
																	.getId();
															String actStart = dateArrangeBean
																	.getStartTime();
															String actEnd = dateArrangeBean
																	.getEndTime();

															String actionDateString = DateUtil
																	.formatDate(dateArrangeBean
																			.getActionDate());
															if (actStart == null) {
																actStart = "";
															}
															actStart = actStart
																	.trim();
															if (actStart
																	.length() == 0) {
																actStart = "00:00:00";
															} else {
																actStart = actStart
																		+ ":00";
															}
															if (actEnd == null) {
																actEnd = "";
															}
															actEnd = actEnd
																	.trim();
															if (actEnd
																	.length() == 0) {
																actEnd = "00:00:00";
															} else {
																actEnd = actEnd
																		+ ":00";
															}

															actStartTime = DateUtil
																	.changeTimestamp(actionDateString
																			+ " "
																			+ actStart);
															actEndTime = DateUtil
																	.changeTimestamp(actionDateString
																			+ " "
																			+ actEnd);

															for (int j = 0; j < rdidV
																	.size(); j++) {
																String rdid = (String) rdidV
																		.get(j);

																try {
																	ReaderActionBean bean = DAOFactory
																			.getReaderActionDAO()
																			.getBeanBySpecialId(
																					specialId,
																					rdid);

																	Timestamp enterForTime = DateUtil
																			.getCurrentCNTimestamp();
																	int enterForNumber = DAOFactory
																			.getReaderActionDAO()
																			.getMaxEnterForNumberBySpecialId(specialId);
																	enterForNumber++;
																	DAOFactory
																			.getReaderActionDAO()
																			.create(specialId,
																					rdid,
																					bean.getRdname(),
																					curLibcode,
																					enterForTime,
																					0,
																					0,
																					enterForTime,
																					5,
																					bean.getState(),
																					bean.getLibraryUser(),
																					bean.getValuation(),
																					dateId,
																					enterForNumber,
																					bean.getAttachDesc(),
																					0,
																					"",
																					"",
																					"",
																					bean.getCarryNum(),
																					bean.getIsExtra(),
																					0,
																					bean.getProxyRdid(),
																					bean.getProxyRdname(),
																					bean.getProxyIdentity(),
																					bean.getProxyRdsex(),
																					bean.getProxyAge(),
																					bean.getProxyMobile(),
																					actStartTime,
																					actEndTime);
																} catch (Exception e) {
																}
															}
														} catch (Exception ex) {
														}
													}
												} catch (Exception ex1) {
												}
											}
										}
									} catch (Exception e) {
									}
								}
								// Slot three repeats the same steps with the third set of times
								// and subjectTitle3.
								if (startTimeStr3.length() != 0
										&& endTimeStr3.length() != 0) {
									try {
										int isTimeOver = ActionUtil
												.isTimesOver(curLibcode,
														specialId, departId,
														startDate,
														startTimeStr3,
														endTimeStr3,
														enterForLimitNum);
										if (isTimeOver == 0) {
											DAOFactory.getDateArrangeDAO()
													.create(curLibcode,
															specialId,
															departId,
															actionDate,
															startTimeStr3,
															endTimeStr3,
															signStartTimeStr3,
															signEndTimeStr3,
															enterForLimitNum,
															0,
															enterForStartDateNum,
															enterForStartDateTime,
															enterForEndDateNum,
															enterForEndDateTime,
															cancelEndDateNum,
															cancelEndDateTime,
															subjectTitle3);
											success++;

											if (isEnterForAll == 1) {
												try {
													Vector rdidV = DAOFactory
															.getReaderActionDAO()
															.getCarryRdidsBySpecialIdAllEnterFor2(
																	specialId);
													if (rdidV.size() != 0) {
														try {
															String limit = "libcode = '"
																	+ curLibcode
																	+ "' AND special_id = "
																	+ specialId
																	+ " AND ";
															limit += "depart_id = "
																	+ departId
																	+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
																	+ StringEscapeUtils.escapeSql(startDate)
																	+ "' AND start_time = '"
																	+ StringEscapeUtils.escapeSql(startTimeStr3)
																	+ "' AND end_time = '"
																	+ StringEscapeUtils.escapeSql(endTimeStr3)
																	+ "'";

															DateArrangeBean dateArrangeBean = DAOFactory
																	.getDateArrangeDAO()
																	.getBeanByLimit(
																			limit);
															int dateId = dateArrangeBean
																	.getId();
															String actStart = dateArrangeBean
																	.getStartTime();
															String actEnd = dateArrangeBean
																	.getEndTime();

															String actionDateString = DateUtil
																	.formatDate(dateArrangeBean
																			.getActionDate());
															if (actStart == null) {
																actStart = "";
															}
															actStart = actStart
																	.trim();
															if (actStart
																	.length() == 0) {
																actStart = "00:00:00";
															} else {
																actStart = actStart
																		+ ":00";
															}
															if (actEnd == null) {
																actEnd = "";
															}
															actEnd = actEnd
																	.trim();
															if (actEnd
																	.length() == 0) {
																actEnd = "00:00:00";
															} else {
																actEnd = actEnd
																		+ ":00";
															}

															actStartTime = DateUtil
																	.changeTimestamp(actionDateString
																			+ " "
																			+ actStart);
															actEndTime = DateUtil
																	.changeTimestamp(actionDateString
																			+ " "
																			+ actEnd);

															for (int j = 0; j < rdidV
																	.size(); j++) {
																String rdid = (String) rdidV
																		.get(j);

																try {
																	ReaderActionBean bean = DAOFactory
																			.getReaderActionDAO()
																			.getBeanBySpecialId(
																					specialId,
																					rdid);

																	Timestamp enterForTime = DateUtil
																			.getCurrentCNTimestamp();
																	int enterForNumber = DAOFactory
																			.getReaderActionDAO()
																			.getMaxEnterForNumberBySpecialId(specialId);
																	enterForNumber++;
																	DAOFactory
																			.getReaderActionDAO()
																			.create(specialId,
																					rdid,
																					bean.getRdname(),
																					curLibcode,
																					enterForTime,
																					0,
																					0,
																					enterForTime,
																					5,
																					bean.getState(),
																					bean.getLibraryUser(),
																					bean.getValuation(),
																					dateId,
																					enterForNumber,
																					bean.getAttachDesc(),
																					0,
																					"",
																					"",
																					"",
																					bean.getCarryNum(),
																					bean.getIsExtra(),
																					0,
																					bean.getProxyRdid(),
																					bean.getProxyRdname(),
																					bean.getProxyIdentity(),
																					bean.getProxyRdsex(),
																					bean.getProxyAge(),
																					bean.getProxyMobile(),
																					actStartTime,
																					actEndTime);
																} catch (Exception e) {
																}
															}
														} catch (Exception ex) {
														}
													}
												} catch (Exception ex1) {
												}
											}
										}
									} catch (Exception e) {
									}
								}
								// Slot four repeats the same steps with the fourth set of times
								// and subjectTitle4.
								if (startTimeStr4.length() != 0
										&& endTimeStr4.length() != 0) {
									try {
										int isTimeOver = ActionUtil
												.isTimesOver(curLibcode,
														specialId, departId,
														startDate,
														startTimeStr4,
														endTimeStr4,
														enterForLimitNum);
										if (isTimeOver == 0) {
											DAOFactory.getDateArrangeDAO()
													.create(curLibcode,
															specialId,
															departId,
															actionDate,
															startTimeStr4,
															endTimeStr4,
															signStartTimeStr4,
															signEndTimeStr4,
															enterForLimitNum,
															0,
															enterForStartDateNum,
															enterForStartDateTime,
															enterForEndDateNum,
															enterForEndDateTime,
															cancelEndDateNum,
															cancelEndDateTime,
															subjectTitle4);
											success++;

											if (isEnterForAll == 1) {
												try {
													Vector rdidV = DAOFactory
															.getReaderActionDAO()
															.getCarryRdidsBySpecialIdAllEnterFor2(
																	specialId);
													if (rdidV.size() != 0) {
														try {
															String limit = "libcode = '"
																	+ curLibcode
																	+ "' AND special_id = "
																	+ specialId
																	+ " AND ";
															limit += "depart_id = "
																	+ departId
																	+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
																	+ StringEscapeUtils.escapeSql(startDate)
																	+ "' AND start_time = '"
																	+ StringEscapeUtils.escapeSql(startTimeStr4)
																	+ "' AND end_time = '"
																	+ StringEscapeUtils.escapeSql(endTimeStr4)
																	+ "'";

															DateArrangeBean dateArrangeBean = DAOFactory
																	.getDateArrangeDAO()
																	.getBeanByLimit(
																			limit);
															int dateId = dateArrangeBean
																	.getId();
															String actStart = dateArrangeBean
																	.getStartTime();
															String actEnd = dateArrangeBean
																	.getEndTime();

															String actionDateString = DateUtil
																	.formatDate(dateArrangeBean
																			.getActionDate());
															if (actStart == null) {
																actStart = "";
															}
															actStart = actStart
																	.trim();
															if (actStart
																	.length() == 0) {
																actStart = "00:00:00";
															} else {
																actStart = actStart
																		+ ":00";
															}
															if (actEnd == null) {
																actEnd = "";
															}
															actEnd = actEnd
																	.trim();
															if (actEnd
																	.length() == 0) {
																actEnd = "00:00:00";
															} else {
																actEnd = actEnd
																		+ ":00";
															}

															actStartTime = DateUtil
																	.changeTimestamp(actionDateString
																			+ " "
																			+ actStart);
															actEndTime = DateUtil
																	.changeTimestamp(actionDateString
																			+ " "
																			+ actEnd);

															for (int j = 0; j < rdidV
																	.size(); j++) {
																String rdid = (String) rdidV
																		.get(j);

																try {
																	ReaderActionBean bean = DAOFactory
																			.getReaderActionDAO()
																			.getBeanBySpecialId(
																					specialId,
																					rdid);

																	Timestamp enterForTime = DateUtil
																			.getCurrentCNTimestamp();
																	int enterForNumber = DAOFactory
																			.getReaderActionDAO()
																			.getMaxEnterForNumberBySpecialId(specialId);
																	enterForNumber++;
																	DAOFactory
																			.getReaderActionDAO()
																			.create(specialId,
																					rdid,
																					bean.getRdname(),
																					curLibcode,
																					enterForTime,
																					0,
																					0,
																					enterForTime,
																					5,
																					bean.getState(),
																					bean.getLibraryUser(),
																					bean.getValuation(),
																					dateId,
																					enterForNumber,
																					bean.getAttachDesc(),
																					0,
																					"",
																					"",
																					"",
																					bean.getCarryNum(),
																					bean.getIsExtra(),
																					0,
																					bean.getProxyRdid(),
																					bean.getProxyRdname(),
																					bean.getProxyIdentity(),
																					bean.getProxyRdsex(),
																					bean.getProxyAge(),
																					bean.getProxyMobile(),
																					actStartTime,
																					actEndTime);
																} catch (Exception e) {
																}
															}
														} catch (Exception ex) {
														}
													}
												} catch (Exception ex1) {
												}
											}
										}
									} catch (Exception e) {
									}
								}

								// Counted once per matching day, even if all four slots were
								// skipped or failed, so times limits matched days rather than
								// created slots.
								periods++;
							}
						}

						// Advances the scan by one calendar day. This happens after all period
						// entries have been tested against the current day.
						startDate = DateUtil.getAddDateString(startDate, 1);
					}

					// Hard cap on passes. After 1000 passes periods is forced to 1000, which ends
					// the loop unless times is 1000 or more.
					count++;
					if (count >= 1000) {
						periods = 1000;
					}
				} while (periods <= times);

				// The remaining quota is recomputed after the inserts so the form shows the
				// updated figure. It is the same formula as prepareAdd, with 0 on failure.
				int isSuccess = 0;

				int overplusEnterForNumber = 0;
				try {
					integralActSpecialBean = DAOFactory
							.getIntegralActSpecialDAO().getById(specialId);

					int totalEnterForLimitNumber = DAOFactory
							.getDateArrangeDAO().getTotalEnterForLimitNumber(
									specialId);

					overplusEnterForNumber = integralActSpecialBean
							.getEnterForLimitNum()
							- totalEnterForLimitNumber;
				} catch (Exception e) {

				}

				// The batch form is shown again with the administrator's departments, as in
				// prepareAddBatch.
				String libcode = curLibcode;
				Collection departmentBeans = DAOFactory.getDepartmentDAO()
						.getAllList(libcode);

				// The message reports how many slots were created. IsSuccess becomes 1 only when
				// at least one was created, so a run that created nothing keeps IsSuccess 0.
				message = "成功创建场次数量（" + success + "）";

				if (success != 0) {
					isSuccess = 1;
				}

				target = "editDateArrangeBatch";
				request.setAttribute("Message", message);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("DepartmentBeans", departmentBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("OverplusEnterForNumber",
						overplusEnterForNumber);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("add")) {
				permission.ensureCanDateArrangeAdd();
				String libcode = ParamUtil.getParameter(request, "libcode");
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int departId = ParamUtil.getParameterInt(request, "departId");
				String actionDate = ParamUtil.getParameter(request,
						"actionDate");
				String signStartTime = ParamUtil.getParameter(request,
						"signStartTime");
				String signEndTime = ParamUtil.getParameter(request,
						"signEndTime");
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				String subjectTitle = ParamUtil.getParameter(request,
						"subjectTitle");
				// Read with no default value, unlike in the batch branch. The quota check below
				// adds it to the total already allotted.
				int enterForLimitNum = ParamUtil.getParameterInt(request,
						"enterForLimitNum");
				// Only the single add and update branches take isHiddenTime from the form. Batch
				// creation always passes 0.
				int isHiddenTime = ParamUtil.getParameterInt(request,
						"isHiddenTime", 0);
				int enterForStartDateNum = ParamUtil.getParameterInt(request,
						"enterForStartDateNum", 0);
				String enterForStartDateTime = ParamUtil.getParameter(request,
						"enterForStartDateTime");
				int enterForEndDateNum = ParamUtil.getParameterInt(request,
						"enterForEndDateNum", 0);
				String enterForEndDateTime = ParamUtil.getParameter(request,
						"enterForEndDateTime");
				int cancelEndDateNum = ParamUtil.getParameterInt(request,
						"cancelEndDateNum", 0);
				String cancelEndDateTime = ParamUtil.getParameter(request,
						"cancelEndDateTime");

				if (StringUtil.isForbiddenString(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenChar(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenString(signStartTime)) {
					signStartTime = "";
				}
				if (StringUtil.isForbiddenChar(signStartTime)) {
					signStartTime = "";
				}
				if (StringUtil.isForbiddenString(signEndTime)) {
					signEndTime = "";
				}
				if (StringUtil.isForbiddenChar(signEndTime)) {
					signEndTime = "";
				}
				if (StringUtil.isForbiddenString(startTime)) {
					startTime = "";
				}
				if (StringUtil.isForbiddenChar(startTime)) {
					startTime = "";
				}
				if (StringUtil.isForbiddenString(endTime)) {
					endTime = "";
				}
				if (StringUtil.isForbiddenChar(endTime)) {
					endTime = "";
				}

				if (StringUtil.isForbiddenString(enterForStartDateTime)) {
					enterForStartDateTime = "";
				}
				if (StringUtil.isForbiddenChar(enterForStartDateTime)) {
					enterForStartDateTime = "";
				}
				if (StringUtil.isForbiddenString(enterForEndDateTime)) {
					enterForEndDateTime = "";
				}
				if (StringUtil.isForbiddenChar(enterForEndDateTime)) {
					enterForEndDateTime = "";
				}
				if (StringUtil.isForbiddenString(cancelEndDateTime)) {
					cancelEndDateTime = "";
				}
				if (StringUtil.isForbiddenChar(cancelEndDateTime)) {
					cancelEndDateTime = "";
				}
				if (StringUtil.isForbiddenString(subjectTitle)) {
					subjectTitle = "";
				}
				if (StringUtil.isForbiddenChar(subjectTitle)) {
					subjectTitle = "";
				}

				// The libcode parameter is replaced by the administrator's library before it is
				// used in the duplicate query, the create call and the config lookup.
				libcode = curLibcode;

				int isSignActTime = ConfigUtil.getConfigNumberByName(libcode,
						"isSignActTime");
				if (isSignActTime == 1) {
					signStartTime = startTime;
					signEndTime = endTime;
				}

				// If the activity lookup fails, the quota maximum stays 0 and enrol-everyone stays
				// off. The quota test then rejects any slot whose limit makes the sum positive.
				IntegralActSpecialBean integralActSpecialBean = null;
				int enterForMaxLimitNum = 0;
				int overplusEnterForNumber = 0;
				String specialName = "";
				int isEnterForAll = 0;
				try {
					integralActSpecialBean = DAOFactory
							.getIntegralActSpecialDAO().getById(specialId);

					enterForMaxLimitNum = integralActSpecialBean
							.getEnterForLimitNum();
					specialName = integralActSpecialBean.getName();
					isEnterForAll = integralActSpecialBean.getIsEnterForAll();
				} catch (Exception e) {

				}

				String message = "";

				int isSuccess = 0;

				try {
					// Describes a duplicate slot: same library, activity, department, day and
					// exact start and end time.
					String checkSql = "libcode = '" + libcode
							+ "' AND special_id = " + specialId + " AND ";
					checkSql += "depart_id = " + departId
							+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
							+ StringEscapeUtils.escapeSql(actionDate)
							+ "' AND start_time = '"
							+ StringEscapeUtils.escapeSql(startTime)
							+ "' AND end_time = '"
							+ StringEscapeUtils.escapeSql(endTime) + "'";
					// With a subject title, the title is part of the match too, so the same time
					// range may be added once for each distinct title. The enrolment lookup
					// further down does not include the title.
					if (subjectTitle.length() != 0) {
						checkSql = "libcode = '" + libcode
								+ "' AND special_id = " + specialId + " AND ";
						checkSql += "depart_id = "
								+ departId
								+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
								+ StringEscapeUtils.escapeSql(actionDate)
								+ "' AND start_time = '"
								+ StringEscapeUtils.escapeSql(startTime)
								+ "' AND end_time = '"
								+ StringEscapeUtils.escapeSql(endTime)
								+ "' AND subject_title = '"
								+ StringEscapeUtils.escapeSql(subjectTitle)
								+ "'";
					}

					// Any number of matches other than 0 blocks the insert and shows the duplicate
					// message.
					int checkNumber = DAOFactory.getDateArrangeDAO()
							.getNumberOfBeansByLimit(checkSql);

					// Stored at ten seconds past midnight, like the batch slots, so day-based
					// lookups and batch-made slots agree.
					Timestamp actionDateTime = DateUtil.changeTimestamp(
							actionDate + " 00:00:10");

					// Computed before the insert, so after a successful add the remaining count
					// shown does not yet include the new slot's places.
					int totalEnterForLimitNumber = DAOFactory
							.getDateArrangeDAO().getTotalEnterForLimitNumber(
									specialId);
					overplusEnterForNumber = enterForMaxLimitNum
							- totalEnterForLimitNumber;

					if (checkNumber == 0) {
						// The quota applies only when the activity does not enrol everyone. For
						// example, a maximum of 100, 80 already allotted and a new limit of 30
						// gives 110 > 100, so the slot is refused and 20 is shown as remaining.
						if (isEnterForAll == 0
								&& (totalEnterForLimitNumber + enterForLimitNum) > enterForMaxLimitNum) {
							message = "名额不够分配，活动总名额为：" + enterForMaxLimitNum
									+ "，剩余名额：" + (enterForMaxLimitNum - totalEnterForLimitNumber);
						} else {

							// The insert happens only after both checks pass. Everything that
							// follows depends on this row existing.
							DAOFactory.getDateArrangeDAO().create(libcode,
									specialId, departId, actionDateTime,
									startTime, endTime, signStartTime,
									signEndTime, enterForLimitNum,
									isHiddenTime, enterForStartDateNum,
									enterForStartDateTime, enterForEndDateNum,
									enterForEndDateTime, cancelEndDateNum,
									cancelEndDateTime, subjectTitle);

							// Same copying as the batch branch, except that readers come from
							// getCarryRdidsBySpecialIdAllEnterFor3 and progress is printed to
							// standard output.
							if (isEnterForAll == 1) {
								try {

									Vector rdidV = DAOFactory
											.getReaderActionDAO()
											.getCarryRdidsBySpecialIdAllEnterFor3(
													specialId);

									System.out.println("rdidV size:" + rdidV.size());

									if (rdidV.size() != 0) {
										try {

											// The new row is found again by its matching fields,
											// without the subject title.
											String limit = "libcode = '"
													+ libcode
													+ "' AND special_id = "
													+ specialId + " AND ";
											limit += "depart_id = "
													+ departId
													+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
													+ StringEscapeUtils.escapeSql(actionDate)
													+ "' AND start_time = '"
													+ StringEscapeUtils.escapeSql(startTime)
													+ "' AND end_time = '"
													+ StringEscapeUtils.escapeSql(endTime) + "'";

											DateArrangeBean dateArrangeBean = DAOFactory
													.getDateArrangeDAO()
													.getBeanByLimit(limit);
											int dateId = dateArrangeBean
													.getId();
											
											System.out.println("dateId:" + dateId);
											
											String actStart = dateArrangeBean
													.getStartTime();
											String actEnd = dateArrangeBean
													.getEndTime();

											String actionDate2 = DateUtil
													.formatDate(dateArrangeBean
															.getActionDate());
											// A time such as "14:00" becomes "14:00:00", and a
											// blank one becomes midnight, before it is joined to
											// the slot's date.
											if (actStart == null) {
												actStart = "";
											}
											actStart = actStart.trim();
											if (actStart.length() == 0) {
												actStart = "00:00:00";
											} else {
												actStart = actStart + ":00";
											}
											if (actEnd == null) {
												actEnd = "";
											}
											actEnd = actEnd.trim();
											if (actEnd.length() == 0) {
												actEnd = "00:00:00";
											} else {
												actEnd = actEnd + ":00";
											}

											Timestamp actStartTime = DateUtil
													.changeTimestamp(actionDate2
															+ " " + actStart);
											Timestamp actEndTime = DateUtil
													.changeTimestamp(actionDate2
															+ " " + actEnd);

											// Each rdid is handled on its own. A failure while
											// loading the source record or creating the copy skips
											// only that rdid.
											for (int i = 0; i < rdidV.size(); i++) {
												String rdid = (String) rdidV
														.get(i);
												System.out.println("EnterForAll rdid:" + rdid);
												try {
													ReaderActionBean bean = DAOFactory
															.getReaderActionDAO()
															.getBeanBySpecialId(
																	specialId,
																	rdid);

													Timestamp enterForTime = DateUtil
															.getCurrentCNTimestamp();
													// The maximum is read again for every reader, so
													// numbers go up by one per copy within this request.
													int enterForNumber = DAOFactory
															.getReaderActionDAO()
															.getMaxEnterForNumberBySpecialId(specialId);
													enterForNumber++;
													
													System.out.println("EnterForAll getAttachDesc:" + bean.getAttachDesc());
													
													DAOFactory
															.getReaderActionDAO()
															.create(specialId,
																	rdid,
																	bean.getRdname(),
																	libcode,
																	enterForTime,
																	0,
																	0,
																	enterForTime,
																	5,
																	bean.getState(),
																	bean.getLibraryUser(),
																	bean.getValuation(),
																	dateId,
																	enterForNumber,
																	bean.getAttachDesc(),
																	0,
																	"",
																	"",
																	"",
																	bean.getCarryNum(),
																	bean.getIsExtra(),
																	0,
																	bean.getProxyRdid(),
																	bean.getProxyRdname(),
																	bean.getProxyIdentity(),
																	bean.getProxyRdsex(),
																	bean.getProxyAge(),
																	bean.getProxyMobile(),
																	actStartTime,
																	actEndTime);
													
													System.out.println("EnterForAll rdid:" + rdid + " create  end");
													
												} catch (Exception e) {
												}
											}
										} catch (Exception ex) {
										}
									}
								} catch (Exception ex1) {
								}
							}

							// Success is reported once the slot exists, whatever happened while
							// copying readers, because those failures were swallowed above.
							message = "活动场次添加成功！";
							isSuccess = 1;

							// The log text starts with the activity name. If the department lookup
							// fails, the department, date, quota and time details are left out but
							// the log is still written.
							String content = "活动名称:" + specialName + "，";
							try {
								DepartmentBean departmentBean = DAOFactory
										.getDepartmentDAO().getById(departId);

								content += "科室:" + departmentBean.getName()
										+ "，活动日期:"
										+ DateUtil.formatDate(actionDateTime)
										+ "，名额数量：" + enterForLimitNum
										+ "，活动时间段:" + startTime + "~" + endTime
										+ "，签到时间段:" + signStartTime + "~"
										+ signEndTime;
							} catch (Exception e) {

							}
							// Log type 125 is written only after a successful add. It records the
							// administrator's library, user, remote address and the request time.
							SystemUtil.createSystemLog(curLibcode, 125,
									content, curUser, createIp, now);
						}
					} else {
						message = "时间段已经存在，不允许重复！";
					}
				} catch (Exception e) {

					// Failures inside this try become a message on the edit form, not the error
					// forward, so the submitted form is shown again.
					message = "添加失败：" + e.toString();
				}

				// IsSuccess 1 marks a completed add. The department is echoed so the form can keep
				// its selection.
				target = "edit";
				request.setAttribute("Message", message);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("OverplusEnterForNumber",
						overplusEnterForNumber);
				request.setAttribute("DepartId", departId);
				request.setAttribute("IsSuccess", isSuccess);
			}

			// Second dispatch chain. It is reached after the first chain even when that chain
			// handled the request, but no command here can equal one of those.
			if (actionCmd.equals("edit")) {
				// Needs update permission. It only loads the slot for display and changes nothing.
				permission.ensureCanDateArrangeUpdate();

				int id = ParamUtil.getParameterInt(request, "id");
				String actionDate = ParamUtil.getParameter(request,
						"actionDate");

				// Loaded outside any local try. A missing slot leads to an exception in the
				// getters below, and so to the error forward.
				DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(id);
				if (StringUtil.isForbiddenString(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenChar(actionDate)) {
					actionDate = "";
				}

				// Library, activity and department come from the stored slot, not the request, so
				// the form is keyed on the slot being edited.
				String libcode = dateArrangeBean.getLibcode();
				int specialId = dateArrangeBean.getSpecialId();
				int departId = dateArrangeBean.getDepartId();

				int isSuccess = 0;

				int overplusEnterForNumber = 0;

				IntegralActSpecialBean integralActSpecialBean = null;
				try {
					integralActSpecialBean = DAOFactory
							.getIntegralActSpecialDAO().getById(specialId);

					int totalEnterForLimitNumber = DAOFactory
							.getDateArrangeDAO().getTotalEnterForLimitNumber(
									specialId);

					overplusEnterForNumber = integralActSpecialBean
							.getEnterForLimitNum()
							- totalEnterForLimitNumber;
				} catch (Exception e) {

				}

				// The same edit view as add, with the slot bean added so its fields can be filled
				// in, and an empty message.
				target = "edit";
				request.setAttribute("Message", "");
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("DateArrangeBean", dateArrangeBean);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("OverplusEnterForNumber",
						overplusEnterForNumber);
				request.setAttribute("DepartId", departId);
				request.setAttribute("ActionDate", actionDate);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("update")) {
				permission.ensureCanDateArrangeUpdate();

				int id = ParamUtil.getParameterInt(request, "id");
				String libcode = ParamUtil.getParameter(request, "libcode");
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int departId = ParamUtil.getParameterInt(request, "departId");
				String actionDate = ParamUtil.getParameter(request,
						"actionDate");
				String signStartTime = ParamUtil.getParameter(request,
						"signStartTime");
				String signEndTime = ParamUtil.getParameter(request,
						"signEndTime");
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				int enterForLimitNum = ParamUtil.getParameterInt(request,
						"enterForLimitNum");
				int isHiddenTime = ParamUtil.getParameterInt(request,
						"isHiddenTime", 0);
				int enterForStartDateNum = ParamUtil.getParameterInt(request,
						"enterForStartDateNum", 0);
				String enterForStartDateTime = ParamUtil.getParameter(request,
						"enterForStartDateTime");
				int enterForEndDateNum = ParamUtil.getParameterInt(request,
						"enterForEndDateNum", 0);
				String enterForEndDateTime = ParamUtil.getParameter(request,
						"enterForEndDateTime");
				int cancelEndDateNum = ParamUtil.getParameterInt(request,
						"cancelEndDateNum", 0);
				String cancelEndDateTime = ParamUtil.getParameter(request,
						"cancelEndDateTime");
				String subjectTitle = ParamUtil.getParameter(request,
						"subjectTitle");

				if (StringUtil.isForbiddenString(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenChar(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenString(signStartTime)) {
					signStartTime = "";
				}
				if (StringUtil.isForbiddenChar(signStartTime)) {
					signStartTime = "";
				}
				if (StringUtil.isForbiddenString(signEndTime)) {
					signEndTime = "";
				}
				if (StringUtil.isForbiddenChar(signEndTime)) {
					signEndTime = "";
				}
				if (StringUtil.isForbiddenString(startTime)) {
					startTime = "";
				}
				if (StringUtil.isForbiddenChar(startTime)) {
					startTime = "";
				}
				if (StringUtil.isForbiddenString(endTime)) {
					endTime = "";
				}
				if (StringUtil.isForbiddenChar(endTime)) {
					endTime = "";
				}

				if (StringUtil.isForbiddenString(enterForStartDateTime)) {
					enterForStartDateTime = "";
				}
				if (StringUtil.isForbiddenChar(enterForStartDateTime)) {
					enterForStartDateTime = "";
				}
				if (StringUtil.isForbiddenString(enterForEndDateTime)) {
					enterForEndDateTime = "";
				}
				if (StringUtil.isForbiddenChar(enterForEndDateTime)) {
					enterForEndDateTime = "";
				}
				if (StringUtil.isForbiddenString(cancelEndDateTime)) {
					cancelEndDateTime = "";
				}
				if (StringUtil.isForbiddenChar(cancelEndDateTime)) {
					cancelEndDateTime = "";
				}
				if (StringUtil.isForbiddenString(subjectTitle)) {
					subjectTitle = "";
				}
				if (StringUtil.isForbiddenChar(subjectTitle)) {
					subjectTitle = "";
				}

				// The update is written with the administrator's library whatever libcode was
				// posted.
				libcode = curLibcode;

				int isSignActTime = ConfigUtil.getConfigNumberByName(libcode,
						"isSignActTime");
				if (isSignActTime == 1) {
					signStartTime = startTime;
					signEndTime = endTime;
				}

				IntegralActSpecialBean integralActSpecialBean = null;
				int enterForMaxLimitNum = 0;
				int overplusEnterForNumber = 0;
				String specialName = "";
				int isEnterForAll = 0;
				try {
					integralActSpecialBean = DAOFactory
							.getIntegralActSpecialDAO().getById(specialId);

					enterForMaxLimitNum = integralActSpecialBean
							.getEnterForLimitNum();
					specialName = integralActSpecialBean.getName();
					isEnterForAll = integralActSpecialBean.getIsEnterForAll();
				} catch (Exception e) {

				}

				String message = "";

				int isSuccess = 0;

				try {
					// Same duplicate description as in add, including the subject-title variant.
					String checkSql = "libcode = '" + libcode
							+ "' AND special_id = " + specialId + " AND ";
					checkSql += "depart_id = " + departId
							+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
							+ StringEscapeUtils.escapeSql(actionDate)
							+ "' AND start_time = '"
							+ StringEscapeUtils.escapeSql(startTime)
							+ "' AND end_time = '"
							+ StringEscapeUtils.escapeSql(endTime) + "'";
					if (subjectTitle.length() != 0) {
						checkSql = "libcode = '" + libcode
								+ "' AND special_id = " + specialId + " AND ";
						checkSql += "depart_id = "
								+ departId
								+ " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
								+ StringEscapeUtils.escapeSql(actionDate)
								+ "' AND start_time = '"
								+ StringEscapeUtils.escapeSql(startTime)
								+ "' AND end_time = '"
								+ StringEscapeUtils.escapeSql(endTime)
								+ "' AND subject_title = '"
								+ StringEscapeUtils.escapeSql(subjectTitle)
								+ "'";
					}

					DAOFactory.getDateArrangeDAO()
							.getNumberOfBeansByLimit(checkSql);

					// The new day is stored at ten seconds past midnight, like newly added slots.
					Timestamp actionDateTime = DateUtil.changeTimestamp(
							actionDate + " 00:00:10");

					// The rows that match the new day and times are loaded, newest action date
					// first, so they can be compared by id.
					String sortAndOrder = "action_date DESC";

					Collection dateArrangeBeans = DAOFactory
							.getDateArrangeDAO().getBeansByLimit(sortAndOrder,
									checkSql);
					// The total includes the slot being updated, under its currently stored limit.
					int totalEnterForLimitNumber = DAOFactory
							.getDateArrangeDAO().getTotalEnterForLimitNumber(
									specialId);

					overplusEnterForNumber = enterForMaxLimitNum
							- totalEnterForLimitNumber;

					// The old limit has to be read before the loop below reuses this variable for
					// other rows. Reading it afterwards would give the last row's limit.
					DateArrangeBean dateArrangeBean = DAOFactory
							.getDateArrangeDAO().getBean(id);
					int firstEnterForLimitNum = dateArrangeBean
							.getEnterForLimitNum();
					// Rows exist with these exact values. It is a duplicate only if one of them is
					// a different slot.
					if (dateArrangeBeans.size() != 0) {
						boolean isFind = false;
						for (Iterator arrangeIter = dateArrangeBeans
								.iterator(); arrangeIter.hasNext();) {
							dateArrangeBean = (DateArrangeBean) arrangeIter
									.next();
							int arrangeId = dateArrangeBean.getId();
							// The slot being updated always matches itself when its times are
							// unchanged, so only a different id counts as a clash.
							if (arrangeId != id) {
								isFind = true;
								break;
							}
						}

						if (isFind) {
							message = "时间段已经存在，不允许重复！";
						} else {
							// The old limit is taken out before the new one is added. For example,
							// a maximum of 100 and a total of 90 that includes this slot's 20,
							// with a new limit of 25, gives 95, which is allowed. When refused,
							// the remaining count is shown as maximum − total + old limit.
							if (isEnterForAll == 0
									&& (totalEnterForLimitNumber
											+ enterForLimitNum - firstEnterForLimitNum) > enterForMaxLimitNum) {
								message = "名额不够分配，活动总名额为："
										+ enterForMaxLimitNum
										+ "，剩余名额："
										+ (enterForMaxLimitNum
												- totalEnterForLimitNumber + firstEnterForLimitNum)
										+ "！";
							} else {
								// Only this path and the no-match path below write the update.
								// Both record log type 126.
								DAOFactory.getDateArrangeDAO()
										.update(id, libcode, specialId,
												departId, actionDateTime,
												startTime, endTime,
												signStartTime, signEndTime,
												enterForLimitNum,
												isHiddenTime,
												enterForStartDateNum,
												enterForStartDateTime,
												enterForEndDateNum,
												enterForEndDateTime,
												cancelEndDateNum,
												cancelEndDateTime,
												subjectTitle);

								// The message here differs from the no-match path below, which
								// uses the slot wording.
								message = "时间段修改成功！";
								isSuccess = 1;

								String content = "活动名称:" + specialName + "，";
								try {
									DepartmentBean departmentBean = DAOFactory
											.getDepartmentDAO()
											.getById(departId);
									content += "科室:"
											+ departmentBean.getName()
											+ "，活动日期:"
											+ DateUtil
													.formatDate(actionDateTime)
											+ "，名额数量："
											+ enterForLimitNum
											+ "，活动时间段:" + startTime + "~"
											+ endTime + "，签到时间段:"
											+ signStartTime + "~" + signEndTime;
								} catch (Exception e) {

								}
								SystemUtil.createSystemLog(curLibcode, 126,
										content, curUser, createIp, now);
							}
						}
					} else {

						// No other row has these values, so only the quota test applies. It is the
						// same formula with the old limit taken out.
						if (isEnterForAll == 0
								&& (totalEnterForLimitNumber + enterForLimitNum - firstEnterForLimitNum) > enterForMaxLimitNum) {
							message = "名额不够分配，活动总名额为：" + enterForMaxLimitNum
									+ "，剩余名额："
									+ (enterForMaxLimitNum
											- totalEnterForLimitNumber + firstEnterForLimitNum)
									+ "！";
						} else {

							DAOFactory.getDateArrangeDAO().update(id, libcode,
									specialId, departId, actionDateTime,
									startTime, endTime, signStartTime,
									signEndTime, enterForLimitNum,
									isHiddenTime, enterForStartDateNum,
									enterForStartDateTime, enterForEndDateNum,
									enterForEndDateTime, cancelEndDateNum,
									cancelEndDateTime, subjectTitle);

							message = "活动场次修改成功！";
							isSuccess = 1;

							String content = "活动名称:" + specialName + "，";
							try {
								DepartmentBean departmentBean = DAOFactory
										.getDepartmentDAO().getById(departId);

								content += "科室:" + departmentBean.getName()
										+ "，活动日期:"
										+ DateUtil.formatDate(actionDateTime)
										+ "，名额数量：" + enterForLimitNum
										+ "，活动时间段:" + startTime + "~" + endTime
										+ "，签到时间段:" + signStartTime + "~"
										+ signEndTime;
							} catch (Exception e) {

							}
							SystemUtil.createSystemLog(curLibcode, 126,
									content, curUser, createIp, now);
						}
					}
				} catch (Exception e) {

					// Any failure in the update steps becomes a message on the form rather than an
					// error forward.
					message = "修改失败：" + e.toString();
				}

				// The slot is read again after the update so the form shows what is now stored, or
				// the old values if the update was refused.
				DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(id);
				target = "edit";
				request.setAttribute("Message", message);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("DateArrangeBean", dateArrangeBean);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("OverplusEnterForNumber",
						overplusEnterForNumber);
				request.setAttribute("DepartId", departId);
				request.setAttribute("IsSuccess", isSuccess);
			} else if (actionCmd.equals("list")) {
				permission.ensureCanDateArrangeList();

				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request,
						"categoryId", 0);
				// 9 means no type filter. Any other value adds an act_type clause to the activity
				// query below.
				int specialActType = ParamUtil.getParameterInt(request,
						"specialActType", 9);

				String timeName = ParamUtil.getParameter(request, "timeName");
				String createStartDate = ParamUtil.getParameter(request,
						"createStartDate");
				String createEndDate = ParamUtil.getParameter(request,
						"createEndDate");
				int specialId = ParamUtil.getParameterInt(request, "specialId",
						0);
				int departId = ParamUtil.getParameterInt(request, "departId", 0);
				int id = ParamUtil.getParameterInt(request, "id", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				// Page size defaults to 15 rows, and offset is the index of the first row passed
				// to getBeansLimit.
				int rows = ParamUtil.getParameterInt(request, "rows", 15);

				String cmd = ParamUtil.getParameter(request, "cmd");

				String actionDate = ParamUtil
						.getParameter(request, "actionDate");
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				ParamUtil.getParameterInt(request, "enterForLimitNum", 0);

				if (StringUtil.isForbiddenString(timeName)) {
					timeName = "";
				}
				if (StringUtil.isForbiddenChar(timeName)) {
					timeName = "";
				}
				if (StringUtil.isForbiddenString(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenChar(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenString(createStartDate)) {
					createStartDate = "";
				}
				if (StringUtil.isForbiddenChar(createStartDate)) {
					createStartDate = "";
				}
				if (StringUtil.isForbiddenString(createEndDate)) {
					createEndDate = "";
				}
				if (StringUtil.isForbiddenChar(createEndDate)) {
					createEndDate = "";
				}
				if (StringUtil.isForbiddenString(startTime)) {
					startTime = "";
				}
				if (StringUtil.isForbiddenChar(startTime)) {
					startTime = "";
				}

				if (StringUtil.isForbiddenString(endTime)) {
					endTime = "";
				}
				if (StringUtil.isForbiddenChar(endTime)) {
					endTime = "";
				}

				libcode = curLibcode;

				// Defaults run from the first day of the current month to today. Because the start
				// default is never empty, the date filter further down is always applied.
				String startDate = DateUtil.getMonthFromTime(now) + "-01";
				String endDate = DateUtil.formatDate(now);

				if (createStartDate.length() == 0) {
					createStartDate = startDate;
				}
				if (createEndDate.length() == 0) {
					createEndDate = endDate;
				}

				// With no choice, the dates are compared with the activity's creation time.
				if (timeName.length() == 0) {
					timeName = "createDate";
				}

				// Starts with all parent and child categories of the library. These may be
				// narrowed to the administrator's own categories below.
				Collection parentCategoryBeans = DAOFactory
						.getIntegralActCategoryDAO().getParentByLibcode(
								libcode);
				Collection childCategoryBeans = DAOFactory
						.getIntegralActCategoryDAO()
						.getChildCategoryByLibcode(libcode);

				// When categories are limited per user, the administrator's semicolon-separated
				// parent ids are turned into a comma list. The dropdowns are then reloaded from
				// those ids and their children.
				if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
					String pIds = onlineAdmin.getActionCategoryIds();

					String cIds = "0";

					if (pIds != null && !"".equals(pIds)) {
						pIds = pIds.replace(";", ",");

						parentCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO()
								.getCategoryBeansByIds(pIds);

						Collection cIdsArray = DAOFactory
								.getIntegralActCategoryDAO().getCidsByPids(pIds);

						if (cIdsArray.size() != 0) {
							// Child ids are joined with commas. For example, children 4 and 9 give
							// "4,9". When there are no children, cIds keeps "0" and the child
							// dropdown is not replaced.
							cIds = StringUtils.join(cIdsArray.toArray(), ",");

							childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getCategoryBeansByIds(cIds);
						}
					}
				}

				String message = "";
				// The activity query always fixes act_type 2 and the administrator's library, and
				// every later filter is appended with AND.
				String specialLimit = "act_type = 2 AND libcode = '" + libcode
						+ "'";
				// A chosen category filters activities by that category. For a top-level category
				// (pId 0) its children are included as well.
				if (categoryId != 0) {
					if (specialLimit.length() != 0) {
						specialLimit = specialLimit + " AND ";
					}
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory
								.getIntegralActCategoryDAO().getById(categoryId);
						if (categoryBean.getPId() == 0) {

							Collection childBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildByPId(categoryId);

							int count = 0;
							// Ids are joined with commas and no trailing separator: count stops
							// the comma before the last child. For example, children 5 and 7 of
							// category 3 give "5,7", and the clause becomes category_id IN
							// (5,7,3).
							for (Iterator categoryIter = childBeans.iterator(); categoryIter
									.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter
										.next();

								childCategoryIds += childBean.getId();
								if (count < childBeans.size() - 1) {
									childCategoryIds += ",";
								}
								count++;
							}
						}
					} catch (Exception e) {
					}

					// When the category has no children or its lookup threw, only the category
					// itself is matched.
					if (childCategoryIds.length() != 0) {
						specialLimit += " category_id IN ("
								+ childCategoryIds + "," + categoryId + ")";
					} else {
						specialLimit += "category_id = " + categoryId;
					}

				} else {
					// With no category chosen and per-user limits on, activities are restricted to
					// the administrator's parents and their children. A missing id list leaves
					// cIds at "0".
					if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();

						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ",");

							Collection cIdsArray = DAOFactory
									.getIntegralActCategoryDAO().getCidsByPids(
											pIds);

							if (cIdsArray.size() != 0) {
								cIds = StringUtils.join(cIdsArray.toArray(),
										",");
							}

							// The parent ids are appended after the child ids. For example,
							// children "4,9" and parents "2" give "4,9, 2".
							cIds += ", " + pIds;
						}
						specialLimit += "AND category_id IN (" + cIds + ")";

					}
					// Adds a second restriction from CommonUtil when it returns a non-empty id
					// string.
					String childCategoryIdsStr = CommonUtil
							.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length() != 0) {
						specialLimit += " AND category_id IN ("
								+ childCategoryIdsStr + ")";
					}
				}
				if (specialActType != 9) {
					if (specialLimit.length() != 0) {
						specialLimit += " AND ";
					}

					specialLimit += "act_type = " + specialActType;
				}
				// The "createDate" choice keeps activities created within the range. Any other
				// timeName keeps activities that are running on the start date or that end within
				// the range.
				if (createStartDate.length() != 0) {
					if (timeName.equals("createDate")) {
						specialLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '"
								+ StringEscapeUtils.escapeSql(createStartDate)
								+ "' AND "
								+ "TO_CHAR(create_time, 'YYYY-MM-DD') <= '"
								+ StringEscapeUtils.escapeSql(createEndDate) + "'";
					} else {
						specialLimit += " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '"
								+ StringEscapeUtils.escapeSql(createStartDate)
								+ "' AND "
								+ "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '"
								+ StringEscapeUtils.escapeSql(createStartDate)
								+ "')"
								+ " OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '"
								+ StringEscapeUtils.escapeSql(createStartDate)
								+ "' AND "
								+ "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '"
								+ StringEscapeUtils.escapeSql(createEndDate) + "'))";
					}

				}
				// Fills the activity dropdown. It also supplies the default activity when none was
				// chosen.
				Collection specialBeans = DAOFactory
						.getIntegralActSpecialDAO().getSpecialBeansByLimit(
								specialLimit);

				// Default to the first matching activity
				if (specialId == 0) {
					// The first activity in the order the DAO returns is used. When no activity
					// matches, specialId stays 0 and the slot query filters on special_id 0.
					for (Iterator specialIter = specialBeans.iterator(); specialIter
							.hasNext();) {
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter
								.next();
						specialId = specialBean.getId();
						break;
					}
				}
				// Slot filter: the administrator's library, the chosen activity and, when given,
				// the department. It is used for both the count and the page.
				String limit = "libcode = '" + libcode + "'";
				limit += " AND special_id = " + specialId;
				if (departId != 0) {
					if (limit.length() != 0) {
						limit += " AND ";
					}

					limit += "depart_id = " + departId;
				}

				IntegralActSpecialBean integralActSpecialBean = null;
				DateArrangeBean dateArrangeBean = null;
				String specialName = "";
				// The selected activity is loaded only when there is one. A failed lookup leaves
				// the bean null for the view.
				if (specialId != 0) {
					try {
						integralActSpecialBean = DAOFactory
								.getIntegralActSpecialDAO().getById(specialId);
					} catch (Exception e) {
					}
				}

				// Runs before the listing so that the page shown afterwards no longer contains the
				// deleted slot.
				if (cmd.equals("delete")) {
					permission.ensureCanDateArrangeDelete();

					try {
						// Slots of another library are refused by throwing, which the catch below
						// turns into a delete-failed message. The same happens when the id does
						// not exist.
						if (!curLibcode.equals(DAOFactory.getDateArrangeDAO()
								.getBean(id).getLibcode())) {
							throw new Exception("活动场次不属于本馆");
						}

						// A slot is deleted only when no reader action references its id through
						// date_id. Otherwise the user is told to remove the sign-ups first.
						String checkSql = "date_id = " + id;
						int enterForNumber = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(checkSql);

						if (enterForNumber == 0) {
							DAOFactory.getDateArrangeDAO().delete(id);

							message = "活动场次删除成功！";

							String content = "ID=" + id;
							// Log type 127 records the deleted id.
							SystemUtil.createSystemLog(curLibcode, 127,
									content, curUser, createIp, now);
						} else {
							message = "该活动场次已经有报名记录，不允许删除！请先删除报名记录。";
						}

					} catch (Exception e) {
						message = "删除失败：" + e.toString();
					}
				} else if (cmd.equals("deleteBatch")) {
					permission.ensureCanDateArrangeDelete();

					// When no ids are posted this is null, and reading its length throws out to
					// the error forward.
					String[] idsArray = request.getParameterValues("ids");

					int success = 0;
					for (int i = 0; i < idsArray.length; i++) {
						String ids = idsArray[i];
						// Parsed outside the inner try, so one non-numeric id stops the whole
						// request, while ids already processed stay deleted.
						int datetId = Integer.parseInt(ids);

						try {

							String checkSql = "date_id = " + datetId;
							int enterForNumber = DAOFactory
									.getReaderActionDAO()
									.getNumberOfBeansByLimit(checkSql);

							// Only arrangements of this library without sign-up records are deleted
							if (enterForNumber == 0 && curLibcode.equals(DAOFactory
									.getDateArrangeDAO().getBean(datetId).getLibcode())) {
								DAOFactory.getDateArrangeDAO().delete(datetId);
								success++;
							}
						} catch (Exception e) {
						}
					}

					// The count covers only slots actually deleted. Ids that were refused or
					// failed are passed over silently, and the log is written even when the count
					// is 0.
					message = "成功删除记录数量（" + success + "）";

					String content = "记录数:" + success;
					SystemUtil.createSystemLog(curLibcode, 127, content,
							curUser, createIp, now);
				}

				// Slots are shown by day and then start time. The order value is passed alongside
				// the sort text to the DAO.
				String sort = "action_date ASC, start_time";
				String order = "ASC";

				// The total uses the same limit as the page, so the pager counts exactly the rows
				// being paged.
				int totalBeans = DAOFactory.getDateArrangeDAO()
						.getNumberOfBeansByLimit(limit);

				Collection dateArrangeBeans = DAOFactory
						.getDateArrangeDAO().getBeansLimit(offset, rows, sort,
								order, limit);

				Collection departmentBeans = DAOFactory.getDepartmentDAO()
						.getAllList(libcode);

				// Passed to the view unchanged as PLibcodeBeans.
				Collection pLibcodeBens = DAOFactory.getPLibcode()
						.getBeans();

				// Every filter is echoed back so the page can show its current state.
				// DateArrangeBean is always null in this branch.
				target = "list";
				request.setAttribute("Message", message);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);

				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("SpecialActType", specialActType);
				request.setAttribute("TimeName", timeName);
				request.setAttribute("CreateStartDate", createStartDate);
				request.setAttribute("CreateEndDate", createEndDate);
				request.setAttribute("DepartmentBeans", departmentBeans);
				request.setAttribute("IntegralActSpecialBeans", specialBeans);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("PLibcodeBeans", pLibcodeBens);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("DepartId", departId);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("Rows", rows);
				request.setAttribute("offset", offset);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("DateArrangeBean", dateArrangeBean);

			} else if (actionCmd.equals("listArrange")) {
				permission.ensureCanDateArrangeList();

				String timeName = ParamUtil.getParameter(request, "timeName");
				String createStartDate = ParamUtil.getParameter(request,
						"createStartDate");
				String createEndDate = ParamUtil.getParameter(request,
						"createEndDate");
				// Read without a default value. The activity lookup below uses it directly.
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int departId = ParamUtil.getParameterInt(request, "departId", 0);
				int id = ParamUtil.getParameterInt(request, "id", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 10);

				String cmd = ParamUtil.getParameter(request, "cmd");

				String actionDate = ParamUtil
						.getParameter(request, "actionDate");
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				ParamUtil.getParameterInt(request, "enterForLimitNum", 0);

				if (StringUtil.isForbiddenString(timeName)) {
					timeName = "";
				}
				if (StringUtil.isForbiddenChar(timeName)) {
					timeName = "";
				}
				if (StringUtil.isForbiddenString(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenChar(actionDate)) {
					actionDate = "";
				}
				if (StringUtil.isForbiddenString(createStartDate)) {
					createStartDate = "";
				}
				if (StringUtil.isForbiddenChar(createStartDate)) {
					createStartDate = "";
				}
				if (StringUtil.isForbiddenString(createEndDate)) {
					createEndDate = "";
				}
				if (StringUtil.isForbiddenChar(createEndDate)) {
					createEndDate = "";
				}
				if (StringUtil.isForbiddenString(startTime)) {
					startTime = "";
				}
				if (StringUtil.isForbiddenChar(startTime)) {
					startTime = "";
				}

				if (StringUtil.isForbiddenString(endTime)) {
					endTime = "";
				}
				if (StringUtil.isForbiddenChar(endTime)) {
					endTime = "";
				}

				// Same defaults as list. Here they are only echoed back to the page as attributes.
				String startDate = DateUtil.getMonthFromTime(now) + "-01";
				String endDate = DateUtil.formatDate(now);

				if (createStartDate.length() == 0) {
					createStartDate = startDate;
				}
				if (createEndDate.length() == 0) {
					createEndDate = endDate;
				}

				if (timeName.length() == 0) {
					timeName = "createDate";
				}

				String message = "";

				// Always limited to the administrator's library and the given activity. A
				// non-empty actionDate narrows it to that day, compared by TO_CHAR on the action
				// date.
				String limit = "libcode = '" + curLibcode + "'";
				limit += " AND special_id = " + specialId;
				if (departId != 0) {
					if (limit.length() != 0) {
						limit += " AND ";
					}

					limit += "depart_id = " + departId;
				}
				if (actionDate.length() != 0) {
					limit += " AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"
							+ StringEscapeUtils.escapeSql(actionDate) + "'";
				}

				// Loaded outside any local try, so a failed lookup ends the request on the error
				// forward before any delete.
				IntegralActSpecialBean integralActSpecialBean = DAOFactory
						.getIntegralActSpecialDAO().getById(specialId);
				DateArrangeBean dateArrangeBean = null;
				String specialName = "";

				// Same single delete as in list: a library ownership check, then a refusal when
				// sign-ups exist, then log type 127.
				if (cmd.equals("delete")) {
					permission.ensureCanDateArrangeDelete();

					try {
						if (!curLibcode.equals(DAOFactory.getDateArrangeDAO()
								.getBean(id).getLibcode())) {
							throw new Exception("活动场次不属于本馆");
						}

						String checkSql = "date_id = " + id;
						int enterForNumber = DAOFactory.getReaderActionDAO()
								.getNumberOfBeansByLimit(checkSql);

						if (enterForNumber == 0) {
							DAOFactory.getDateArrangeDAO().delete(id);

							message = "活动场次删除成功！";

							String content = "ID=" + id;
							SystemUtil.createSystemLog(curLibcode, 127,
									content, curUser, createIp, now);
						} else {
							message = "该活动场次已经有报名记录，不允许删除！请先删除报名记录。";
						}

					} catch (Exception e) {
						message = "删除失败：" + e.toString();
					}
				} else if (cmd.equals("deleteBatch")) {
					// Same batch delete as in list. A missing ids parameter or a non-numeric id
					// leads to the error forward.
					permission.ensureCanDateArrangeDelete();

					String[] idsArray = request.getParameterValues("ids");

					int success = 0;
					for (int i = 0; i < idsArray.length; i++) {
						String ids = idsArray[i];
						int datetId = Integer.parseInt(ids);

						try {

							String checkSql = "date_id = " + datetId;
							int enterForNumber = DAOFactory
									.getReaderActionDAO()
									.getNumberOfBeansByLimit(checkSql);

							// Only arrangements of this library without sign-up records are deleted
							if (enterForNumber == 0 && curLibcode.equals(DAOFactory
									.getDateArrangeDAO().getBean(datetId).getLibcode())) {
								DAOFactory.getDateArrangeDAO().delete(datetId);
								success++;
							}
						} catch (Exception e) {
						}
					}

					message = "成功删除记录数量（" + success + "）";

					String content = "记录数:" + success;
					SystemUtil.createSystemLog(curLibcode, 127, content,
							curUser, createIp, now);
				}

				// Same ordering and paging as list, applied to this branch's limit.
				String sort = "action_date ASC, start_time";
				String order = "ASC";

				int totalBeans = DAOFactory.getDateArrangeDAO()
						.getNumberOfBeansByLimit(limit);

				Collection dateArrangeBeans = DAOFactory
						.getDateArrangeDAO().getBeansLimit(offset, rows, sort,
								order, limit);

				Collection departmentBeans = DAOFactory.getDepartmentDAO()
						.getAllList(curLibcode);

				// Unlike list, the selected day is echoed back and no category or activity lists
				// are sent.
				target = "listArrange";
				request.setAttribute("Message", message);
				request.setAttribute("TimeName", timeName);
				request.setAttribute("CreateStartDate", createStartDate);
				request.setAttribute("CreateEndDate", createEndDate);
				request.setAttribute("DepartmentBeans", departmentBeans);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("DepartId", departId);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("Rows", rows);
				request.setAttribute("offset", offset);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("ActionDate", actionDate);
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("DateArrangeBean", dateArrangeBean);

			}
		} catch (Exception e) {
			// Every exception not caught inside a branch ends here, including the not-logged-in
			// exception. The target switches to the error forward.
			System.err.println("Setting target to error");
			target = new String("error");

			// A single global error is built with the "errors.unknow.error" key and the exception
			// message as its argument. Because it was just added, the list is never empty when
			// saveErrors is reached.
			ActionErrors errors = new ActionErrors();
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
					"errors.unknow.error", e.getMessage()));
			if (!errors.isEmpty()) {

				saveErrors(request, errors);
			}

		}
		// Looks up the forward by name in the action mapping. Each target value used above must
		// exist there as a forward.
		return mapping.findForward(target);
	}
}
