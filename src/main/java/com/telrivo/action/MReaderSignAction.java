/*
 * Handles the admin attendance screen for activities in a Struts request: it checks the login,
 * then dispatches on the actionCmd parameter. listDateAction writes a JSON list of the activities
 * running on a given date straight to the response. listReaderSign first runs an optional cmd
 * (sign, signOut, batchSign, batchSignOut, addEnterForNum) and then rebuilds the attendee and
 * session lists as request attributes for the page. Every command reads the same activity
 * settings, loaded once from specialId, so scoring, time windows, capacity and proxy rules all
 * come from that one record. Score changes go through SystemUtil.changeRdscore, are capped by a
 * per-day maximum summed from the integral log, and are followed by a system log entry and a
 * reader message.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.Arith;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.CreditUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action with one entry point and no fields, so all state lives in the locals of execute
 * and in the request attributes it sets for the page it forwards to.
 */
public class MReaderSignAction extends Action
{

	/**
	 * Returns the forward named by target, or null when it writes the response itself or rejects
	 * the HTTP method. Any exception from any branch, including the login check, is caught at the
	 * end and turns into the error forward, with a global ActionError that carries the exception
	 * message. Message is set again after the try, so the page gets the last message even on
	 * error.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Parameters are decoded as GBK; this has to run before the first parameter read, because
		// the servlet container ignores the call once parameters have been parsed.
		request.setCharacterEncoding("GBK");
		String message = "";
		// Default forward: an actionCmd that matches no branch falls through to this page with
		// only the Message attribute set.
		String target = "listReaderSign";
		try {
			// A null method is treated as an empty string, which matches none of the allowed names
			// and so makes the action return null.
			String method = request.getMethod();
			if (method == null)
				method = "";
			// Only the listed HTTP methods are handled
			if ((!method.equalsIgnoreCase("post")) && 
				(!method.equalsIgnoreCase("get")) && 
				(!method.equalsIgnoreCase("head")) && 
				(!method.equalsIgnoreCase("trace")) && 
				(!method.equalsIgnoreCase("connect")) && 
				(!method.equalsIgnoreCase("options"))) {
				// Returning null tells Struts the response is complete, so methods such as PUT or
				// DELETE get no forward and no body from this action.
				return null;
			}
			OnlineAdminManager onlineAdminManager = OnlineAdminManager
					.getInstance();
			OnlineAdmin onlineAdmin = onlineAdminManager
					.getOnlineAdmin(request);

			// The permission is read before the id check. An admin id of 0 marks a request with no
			// login, and the NotLoginException thrown for it lands in the outer catch and the
			// error forward.
			AdminPermission permission = onlineAdmin.getPermission();
			String actionCmd = ParamUtil.getParameter(request, "actionCmd");
			if (onlineAdmin.getAdminID() == 0)
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			// curLibcode is the admin's library. Several later steps (some daily cap lookups,
			// score changes, logs) use it even after libcode has been switched to the activity's
			// own library.
			String curLibcode = onlineAdmin.getLibCode();
			String curUser = onlineAdmin.getAdminName();
			String createIp = request.getRemoteAddr();
			// now is taken once and reused for every time-window test and log stamp; only the
			// sign-out paths refresh it.
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			// listCalendar only selects its forward; no data is loaded for it here.
			if (actionCmd.equals("listCalendar")) {
				target = "listCalendar";
			} else if (actionCmd.equals("listDateAction")) {
				// Paging defaults for the JSON activity list: first row 0 and 100 rows per page.
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 100);
				String limit = "";
				String date = ParamUtil.getParameter(request, "date");
				// The date is blanked if either StringUtil check flags it. A blank value or the
				// literal text undefined then falls back to today, as formatted by
				// DateUtil.formatDate.
				if (StringUtil.isForbiddenString(date)) {
					date = "";
				}
				if (StringUtil.isForbiddenChar(date)) {
					date = "";
				}
				String today = DateUtil.formatDate(now);
				if ((date.length() == 0) || (date.equals("undefined"))) {
					date = today;
				}
				DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
				DateUtil.formatTime(now);

				String libcode = curLibcode;
				// An activity matches when it belongs to the admin's library, has a state other
				// than 0 or 3, is not a group action, starts on or before the date and ends on or
				// after it. Days are compared as 'YYYY-MM-DD' text, which sorts in the same order
				// as the dates, so a three-day activity matches on each of its days.
				limit = "libcode = '" + libcode + "' AND state NOT IN (0, 3) AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + date + "'" + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '"
						+ date + "'" + " AND is_group_action = 0";
				// The category filter is added only when CommonUtil returns a non-empty id list;
				// an empty list means no category restriction, not an empty result.
				String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
				if (childCategoryIdsStr.length() != 0) {
					limit = limit + " AND category_id IN (" + childCategoryIdsStr + ")";
				}
				// The count uses the same limit as the page query, so an offset past the end can
				// be detected before paging.
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);

				// An offset beyond the number of matching rows restarts at the first page; an
				// offset equal to the count is not reset.
				if (offset > totalBeans) {
					offset = 0;
				}
				// Newest activities come first by default. When the configured web publish sort
				// name, after trimming, is exactly act_start_time, the list is sorted by start
				// time, earliest first.
				String sort = "create_time";
				String order = "DESC";

				String webPublishSortName = NetOfficeConfig.getWebPublishSortName();
				if (webPublishSortName == null)
					webPublishSortName = "";
				webPublishSortName = webPublishSortName.trim();
				if (webPublishSortName.equals("act_start_time")) {
					sort = "act_start_time";
					order = "ASC";
				}

				System.out.println("m limit:" + limit);
				// Rows are fetched with the same limit, the offset checked above and the chosen
				// sort column and direction.
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, limit);
				JSONObject specialJson = new JSONObject();
				JSONArray specialJsonCells = new JSONArray();
				for (Iterator specialIter = specialBeans.iterator(); specialIter.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter.next();

					// Picture choice: a non-blank compressed picture wins over the playbill
					// picture, the chosen name gets the ../presentpic/ prefix, and the placeholder
					// image is used when both are empty. For example, a compressPic of ' b.jpg '
					// trims to b.jpg and yields ../presentpic/b.jpg, whatever the playbill field
					// holds.
					String playBillPic = specialBean.getPlaybillPic();
					String compressPic = specialBean.getCompressPic();
					if (compressPic == null)
						compressPic = "";
					compressPic = compressPic.trim();
					if (playBillPic == null)
						playBillPic = "";
					if (compressPic.length() != 0) {
						playBillPic = compressPic;
					}
					if (playBillPic.length() != 0) {
						playBillPic = "../presentpic/" + playBillPic;
					}
					if (playBillPic.length() == 0) {
						playBillPic = "../images/nopicture.jpg";
					}

					// Each activity becomes one JSON object with id, name, act_time, action_site
					// and pic keys, in that order of insertion.
					JSONObject jsoncell = new JSONObject();
					jsoncell.put("id", specialBean.getId());
					jsoncell.put("name", specialBean.getName());
					// act_time is a single display string that DateUtil builds from start and end.
					// action_site is sent as an empty string instead of null.
					jsoncell.put("act_time", DateUtil.changeNameLinkTime(specialBean.getActStartTime(),
							specialBean.getActEndTime()));
					jsoncell.put("action_site", specialBean.getActionSite() == null ? "" : specialBean.getActionSite());
					jsoncell.put("pic", playBillPic);
					specialJsonCells.add(jsoncell);
				}

				// The array is wrapped under one data key, which gives a body shaped like
				// {"data":[{...},...]}.
				specialJson.put("data", specialJsonCells);
				System.out.println("m specialJson:" + specialJson.toString());

				// The JSON goes out as text/plain in UTF-8, although the request was decoded as
				// GBK. The writer is closed, and null is returned so Struts does no forward.
				response.setStatus(200);
				response.setContentType("text/plain; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(specialJson.toString());
				out.close();
				return null;
			}
			// This is a plain if after the chain above. listDateAction has already returned, so
			// only listCalendar and unknown commands skip this block.
			if (actionCmd.equals("listReaderSign")) {
				// Viewing the sign list needs the activity-register permission; any exception
				// thrown here ends in the error forward.
				permission.ensureCanActRegister();
				String sort = "";

				// The value 9 on attendanceState and on state means no filter; only other values
				// are added to the list query further down.
				int attendanceState = ParamUtil.getParameterInt(request,
						"attendanceState", 9);

				// batchAttendanceState defaults to 5, the not-signed state, for which batchSign
				// resets records instead of marking them.
				int batchAttendanceState = ParamUtil.getParameterInt(request,
						"batchAttendanceState", 5);

				int state = ParamUtil.getParameterInt(request, "state", 9);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				// The attendee list shows up to 5000 rows per page by default.
				int rows = ParamUtil.getParameterInt(request, "rows", 5000);
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int isShowSearch = ParamUtil.getParameterInt(request,
						"isShowSearch", 0);
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);

				String searchName = ParamUtil.getParameter(request,
						"searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String cmd = ParamUtil.getParameter(request, "cmd");
				// ids holds record ids for the batch commands. It is null when the parameter is
				// absent; the batch loops read its length, so a batch call without ids ends in the
				// error forward.
				String[] actionIdArray = request.getParameterValues("ids");
				// carryNum is the carried-people count stored on a record created during sign;
				// addNum is the seat increase used by addEnterForNum.
				int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
				int addNum = ParamUtil.getParameterInt(request, "addNum", 0);

				// Each free-text parameter is blanked when either StringUtil check flags it; this
				// runs before any of them is put into a query.
				if (StringUtil.isForbiddenString(rdid)) {
					rdid = "";
				}
				if (StringUtil.isForbiddenChar(rdid)) {
					rdid = "";
				}

				if (StringUtil.isForbiddenString(searchName)) {
					searchName = "";
				}
				if (StringUtil.isForbiddenChar(searchName)) {
					searchName = "";
				}
				if (StringUtil.isForbiddenString(searchKey)) {
					searchKey = "";
				}
				if (StringUtil.isForbiddenChar(searchKey)) {
					searchKey = "";
				}

				// Attendee list order is by registration number. The same variable is reused later
				// for the session list order.
				sort = "enter_for_number ASC";
				String libcode = curLibcode;
				// Result flags for the page. They stay 0 unless a sign or sign-out path reaches
				// its final write.
				int totalBeans = 0;
				int isSignSuccess = 0;
				int isSignOutSuccess = 0;
				// Empty default, so the page gets a collection even when no activity is selected.
				Collection readerActionBeans = new ArrayList();
				ReaderBean readerBean = null;
				ReaderActionBean readerActionBean = null;

				IntegralActSpecialBean integralActSpecialBean = null;
				// Time bounds default to now and every score setting to 0; this is what each
				// command sees when the activity cannot be loaded, and actType 0 then selects the
				// plain sign path.
				Timestamp signInStartTime = now;
				Timestamp signInEndTime = now;
				Timestamp actStartTime = now;
				Timestamp actEndTime = now;
				String specialName = "";
				int isSendEticket = 0;
				int actScores = 0;
				int onTimeScore = 0;
				int laterScore = 0;
				int leaveScore = 0;
				int nonArrivalScore = 0;
				int leaveEarlyScore = 0;
				int actType = 0;
				int enterForLimitNum = 0;
				int enterForNumber = 0;
				int actScore2 = 0;
				int startAge = 0;
				int endAge = 0;
				int isNoEnterForSign = 0;
				int isNeedCredit = 0;
				int curMinScore = 0;
				int dateEnterForTimes = 0;
				int isLimitEnter = 0;
				int specialCarryNum = 0;
				int rdCarryNum = 0;
				int isGuestEnterFor = 0;
				int hourScore = 0;
				int isProxyEnterFor = 0;
				// Loads every per-activity setting into locals once; the commands below read only
				// these copies. Any failure here, including an unknown id, is swallowed, so the
				// page renders with the defaults and an empty activity name.
				if (specialId != 0)
					try {
						integralActSpecialBean = DAOFactory
								.getIntegralActSpecialDAO()
								.getById(specialId);
						specialName = integralActSpecialBean.getName();
						actType = integralActSpecialBean.getActType();

						// From here on libcode is the activity's library, not the admin's. The
						// session list, some daily cap queries and newly created records use it.
						libcode = integralActSpecialBean.getLibcode();
						isSendEticket = integralActSpecialBean
								.getIsSendEticket();
						actScores = integralActSpecialBean.getActScores();
						laterScore = integralActSpecialBean.getLaterScore();
						onTimeScore = integralActSpecialBean.getOnTimeScore();
						leaveScore = integralActSpecialBean.getLeaveScore();
						nonArrivalScore = integralActSpecialBean
								.getNonArrivalScore();
						leaveEarlyScore = integralActSpecialBean
								.getLeaveEarlyScore();
						signInStartTime = integralActSpecialBean
								.getSignStartTime();
						signInEndTime = integralActSpecialBean.getSignEndTime();
						actStartTime = integralActSpecialBean.getActStartTime();
						actEndTime = integralActSpecialBean.getActEndTime();
						enterForLimitNum = integralActSpecialBean
								.getEnterForLimitNum();
						isNeedCredit = integralActSpecialBean.getIsNeedCredit();

						// The current registration count is computed from the reader action rows
						// and set on the bean for the page to show.
						int enterForNum = DAOFactory
								.getReaderActionDAO()
								.getEnterForNumberBySpecialId(specialId);

						integralActSpecialBean.setEnterForNum(enterForNum);
						actScore2 = integralActSpecialBean.getActScore2();
						startAge = integralActSpecialBean.getStartAge();
						endAge = integralActSpecialBean.getEndAge();
						isNoEnterForSign = integralActSpecialBean
								.getIsNoEnterForSign();
						curMinScore = integralActSpecialBean.getCurMinScore();
						dateEnterForTimes = integralActSpecialBean
								.getDateEnterForTimes();
						isLimitEnter = integralActSpecialBean
								.getIsLimitEnter();
						specialCarryNum = integralActSpecialBean
								.getCarryNum();
						isGuestEnterFor = integralActSpecialBean
								.getIsGuestEnterFor();
						hourScore = integralActSpecialBean.getHourScore();

						isProxyEnterFor = integralActSpecialBean.getIsProxyEnterFor();
					} catch (Exception e) {
					}
				// Single sign-in for one reader, given by rdid, against the selected activity. The
				// steps are: resolve a card number, optionally sync the reader from another
				// system, load the regular or temporary reader, then branch on actType into the
				// session path (2) or the other types. Each path checks the time window, the prior
				// record and the score, and ends by writing attendance and changing the score.
				if (cmd.equals("sign")) {
					boolean isReaderFind = false;

					int readerFlag = 0;
					String rdlib = "";
					String rdname = "";
					String mobile = "";
					int rdscore = 0;
					// Default birth date is the current time, so age checks for guests with no
					// reader row use now as the birth date.
					java.util.Date rdborndate = new java.util.Date();
					// Card number resolution applies only when the library has supplement cards
					// enabled (value 1).
					if (rdid.length() != 0) {
						int isSupplementCard = ConfigUtil
								.getIsSupplementCard(curLibcode);

						// Unknown reader id: try to resolve it as a card number
						if (isSupplementCard == 1) {
							try {
								DAOFactory.getReaderDAO()
										.findByPrimaryKey(rdid);
							} catch (ObjectNotFoundException e) {
								try {
									DAOFactory.getReaderDAO()
											.findTmpReaderByPrimaryKey(rdid);
								} catch (ObjectNotFoundException ex) {
									try {
										// The card lookup runs only after both reader tables miss.
										// A blank result or any exception leaves rdid as typed.
										String rdid2 = DAOFactory
												.getReaderDAO()
												.getRdidByCardId(rdid);
										if (rdid2.length() != 0)
											rdid = rdid2;
									} catch (Exception e1) {
									}
								}
							}
						}
					}

					// From here an empty rdid, as typed or blanked by the checks, skips the whole
					// sign, so isSignSuccess stays 0 and only the list is rebuilt.
					if (rdid.length() != 0) {
						int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
						String otherSystemLibrary = NetOfficeConfig
								.getOtherSystemLibrary();

						// When another system is configured and the reader table has no row for
						// rdid, the reader is pulled from that system first so the lookup below
						// can find it. The sync runs only for the nslib and interlibScore
						// settings.
						if (isOtherSystem == 1) {
							String limit = "rdid = '" + rdid + "'";
							int count = DAOFactory.getReaderDAO()
									.getNumberOfReaderBeansByLimit(limit);
							if (count == 0) {
								if (otherSystemLibrary.equals("nslib")) {
									ReaderUtil.syncNslibByRdid(rdid);

								} else if (otherSystemLibrary
										.equals("interlibScore")) {
									String libraryCodes = NetOfficeConfig
											.getLibraryCodes();
									libraryCodes = NetOfficeConfig
											.getLibraryCodes2();
									String otherSystemSyncUrl = NetOfficeConfig
											.getOtherSystemSyncUrl();
									String otherSystemSyncUrl2 = NetOfficeConfig
											.getOtherSystemSyncUrl2();
									// The first sync uses the primary URL. A second sync against
									// the second URL runs only when getLibraryCodes2 and that URL
									// are both non-empty.
									ReaderUtil
											.syncInterlibServerReaderNoPassword(
													otherSystemSyncUrl,
													libcode, rdid);

									if ((libraryCodes.length() != 0)
											&& (otherSystemSyncUrl2.length() != 0)) {
										ReaderUtil
												.syncInterlibServerReaderNoPassword(
														otherSystemSyncUrl2,
														libcode, rdid);
									}
								}
							}
						}
						// Regular readers are tried first, then temporary readers, and readerFlag
						// records which table matched (1 regular, 0 temporary). When neither table
						// holds the id, only a not-found message is set, and the sign stops unless
						// the activity accepts guests or proxies.
						try {
							DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
							readerBean = DAOFactory
									.getReaderDAO().getBean(rdid);
							rdlib = readerBean.getRdlib();
							rdname = readerBean.getRdname();
							mobile = readerBean.getRdloginid();
							rdscore = readerBean.getRdscore();
							rdborndate = readerBean.getRdborndate();

							isReaderFind = true;
							readerFlag = 1;
						} catch (ObjectNotFoundException e) {
							try {
								DAOFactory.getReaderDAO()
										.findTmpReaderByPrimaryKey(rdid);
								readerBean = DAOFactory
										.getReaderDAO().getTmpReaderBean(
												rdid);
								rdlib = readerBean.getRdlib();
								rdname = readerBean.getRdname();
								mobile = readerBean.getRdloginid();
								rdscore = readerBean.getRdscore();
								rdborndate = readerBean.getRdborndate();

								isReaderFind = true;
								readerFlag = 0;
							} catch (ObjectNotFoundException ex) {
								message = "系统查找不到证号或帐号为："
										+ rdid + "的读者！";
							}
						}
						// Guest and proxy activities continue without a reader row. rdname then
						// stays empty and rdscore stays 0 for the score checks.
						if ((isGuestEnterFor == 1) || (isProxyEnterFor==1))
							isReaderFind = true;
						// attendState starts at 5, the not-signed value, and becomes 1 (on time)
						// or 2 (late) once the window is known. isPass gates every write below.
						if (isReaderFind) {
							int attendState = 5;
							int attendScore = 0;
							int readerActionId = 0;
							boolean isPass = true;
							// Session activities take their time window and capacity from the date
							// arrangement chosen by dateId, not from the activity.
							if (actType == 2) {
								int timeMaxEnterForNum = 0;
								try {
									DateArrangeBean dateArrangeBean = DAOFactory
											.getDateArrangeDAO()
											.getBean(dateId);
									Timestamp arrangeActionDate = dateArrangeBean
											.getActionDate();
									String signStartTimeStr = dateArrangeBean
											.getSignStartTime();
									String signEndTimeStr = dateArrangeBean
											.getSignEndTime();

									String startTimeStr = dateArrangeBean
											.getStartTime();
									String endTimeStr = dateArrangeBean
											.getEndTime();

									timeMaxEnterForNum = dateArrangeBean
											.getEnterForLimitNum();

									if (signStartTimeStr == null)
										signStartTimeStr = "";
									if (signEndTimeStr == null)
										signEndTimeStr = "";
									if (startTimeStr == null)
										startTimeStr = "";
									if (endTimeStr == null)
										endTimeStr = "";
									// With isSignActTime 0 the session's sign-in window applies.
									// With 1 that window is ignored and only the session start and
									// end count.
									int isSignActTime = ConfigUtil
											.getConfigNumberByName(libcode,
													"isSignActTime");

									// Session times are stored as HH:mm text. Each one is joined
									// to the session day and ':00' to form a full timestamp, so a
									// day plus 09:30 becomes 'day 09:30:00'.
									String actionDateStr = DateUtil
											.formatDate(arrangeActionDate);
									Timestamp signStartTime = DateUtil
											.changeTimestamp(actionDateStr
													+ " "
													+ signStartTimeStr
													+ ":00");
									Timestamp signEndTime = DateUtil
											.changeTimestamp(actionDateStr
													+ " " + signEndTimeStr
													+ ":00");

									Timestamp startTime = DateUtil
											.changeTimestamp(actionDateStr
													+ " " + startTimeStr
													+ ":00");
									Timestamp endTime = DateUtil
											.changeTimestamp(actionDateStr
													+ " " + endTimeStr
													+ ":00");

									// The session start and end replace the activity-wide times,
									// so records created below carry the session bounds.
									actStartTime = startTime;
									actEndTime = endTime;

									// Rules with isSignActTime 0: before sign start is refused;
									// inside the sign window is on time with onTimeScore; after
									// sign end but before session end is late with laterScore;
									// after session end is refused. With 1, any time before the
									// start is on time and any time before the end is late.
									if ((isSignActTime == 0) && (now.before(signStartTime))) {
										isPass = false;
										message = "还未到签到时间，请稍候再签到！";
									} else if (((isSignActTime == 0)
											&& (now.after(signStartTime)) && (now
												.before(signEndTime)))
											|| ((isSignActTime == 1) && (now
													.before(startTime)))) {
										attendState = 1;
										attendScore = onTimeScore;
										message = "报名奖励积分："
												+ actScores + "，考勤积分："
												+ attendScore + "，总分得："
												+ (actScores + attendScore)
												+ "。";
										// A negative actScores means the activity costs points, so
										// the message wording changes from a reward to a spend.
										if (actScores < 0) {
											message = "报名消费积分："
													+ actScores + "，考勤积分："
													+ attendScore + "，总分得："
													+ (actScores + attendScore)
													+ "。";
										}
										isPass = true;
									} else if (((isSignActTime == 0)
											&& (now.after(signEndTime)) && (now
												.before(endTime)))
											|| ((isSignActTime == 1) && (now
													.before(endTime)))) {
										// Late signs keep isPass true and use laterScore, which
										// may be lower than or negative against onTimeScore.
										attendState = 2;
										attendScore = laterScore;
										message = "参加活动得分："
												+ actScores + "，超过规定签到时间，考勤‘迟到’！ 考勤得分："
												+ attendScore + "，总分得："
												+ (actScores + attendScore)
												+ "。";
									} else if (now.after(endTime)) {
										// Past the session end the sign is refused and no record
										// is read or written.
										isPass = false;
										message = "当前时间超过了活动结束时间，不允许签到！";
									}
								} catch (ObjectNotFoundException ex) {
									// An unknown dateId refuses the sign. isPass false then skips
									// the record lookup in the next try.
									isPass = false;
									message = "找不到ID=" + dateId
											+ "的活动时间段！";
								}

								// Looks up this reader's record for the activity and session. A
								// missing record throws ObjectNotFoundException into the catch
								// below, which either refuses or, when the activity allows signing
								// without registration, creates a record on the spot.
								try {
									String tmpProxyRdid = "";
									if (isPass) {
										// The record is matched on activity, reader and session
										// together, so a reader registered for another session of
										// the same activity counts as unregistered here.
										String limit = "special_id = " + specialId
												+ " AND rdid = '" + rdid
												+ "' AND date_id = " + dateId;

										readerActionBean = DAOFactory
												.getReaderActionDAO()
												.getReaderActionBeanByLimit(
														limit);

										readerActionId = readerActionBean
												.getId();
										
										enterForNumber = readerActionBean
												.getEnterForNumber();
										rdCarryNum=readerActionBean.getCarryNum();
										tmpProxyRdid = readerActionBean.getProxyRdid();
										if(tmpProxyRdid==null)
											tmpProxyRdid="";
										tmpProxyRdid = tmpProxyRdid.trim();
										
										// Checks run in order and each later failure overwrites
										// the message: state 0 (unconfirmed) and 2 (refused)
										// block, then any attendance state other than 5 blocks as
										// a repeat, and state 3 is reported as leave.
										if (readerActionBean.getState() == 0) {
											isPass = false;
											message = "读者报名记录未确认，不允许签到！";
										}
										if (readerActionBean.getState() == 2) {
											isPass = false;
											message = "读者报名被拒绝，不允许签到！";
										}

										if (readerActionBean
												.getAttendanceState() != 5) {
											isPass = false;
											message = "读者报名记录已经签到过了，不允许重复签到！";
											if (readerActionBean
													.getAttendanceState() == 3) {
												message = "读者已请假，不允许签到！";
											}
										}

										// For paid activities the balance must cover the cost plus
										// the attendance score: rdscore 10, actScores -15 and
										// attendScore 2 give -3, so the sign is refused.
										if ((actScores < 0)
												&& (rdscore + actScores + attendScore < 0)) {
											message = "读者积分不够，不允许签到！";
											isPass = false;
										}
									}

									// Reached only when the record exists and every check passed.
									if (isPass) {
										// The attendance score is folded into actScores, which
										// from here on is the total to credit.
										actScores += attendScore;

										String content = "活动名称:" + specialName + "，" + message;

										// dateActMaxScore 0 means no daily cap. Otherwise today's
										// positive log entries of type '001' for this reader and
										// library are summed, and the credit is cut to what
										// remains: cap 50, earned 40 and total 20 give 10; earned
										// 55 gives -5, which is clamped to 0.
										int dateActMaxScore = DAOFactory
												.getPIntegralDAO()
												.getDateActMaxScore(libcode);

										// Cap the score by the daily maximum for activities
										if ((dateActMaxScore != 0)
												&& (actScores > 0)) {
											String today = DateUtil
													.formatDate(now);
											String limit2 = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"
													+ today
													+ "' AND rdid = '"
													+ rdid
													+ "' AND log_type = '001' AND scores > 0 AND libcode = '"
													+ libcode + "'";
											int totalActScore = DAOFactory
													.getIntegralLogDAO()
													.getReaderScoresByLimit(
															limit2);

											if (actScores + totalActScore > dateActMaxScore) {
												actScores = dateActMaxScore
														- totalActScore;
												if (actScores < 0) {
													actScores = 0;
												}
												content = content
														+ "，受当天活动最大增加积分限制，本次仅增加积分："
														+ actScores;
												message = message
														+ "，受当天活动最大增加积分限制，本次仅增加积分："
														+ actScores;
											}
										}

										// The record gets the new state, the attendance part alone
										// and the capped total, stamped with now.
										DAOFactory.getReaderActionDAO()
												.updateAttendanceState(
														readerActionId,
														attendState,
														attendScore,
														actScores, now);

										// Proxy registrations without a reader account are credited to the proxy
										String rdid2 = rdid;
										// A temporary reader also counts as having no regular row
										// here, so a proxy registration for one is credited to the
										// trimmed proxy id read from the record.
										if(isProxyEnterFor==1)
										{
								           try
								           {
								             DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
								           }
								           catch (ObjectNotFoundException ex)
								           {
								        	   if(tmpProxyRdid.length()!=0)
								        		   rdid2=tmpProxyRdid;
								           }
										}
										
										// Score change, then system log code 155 and a reader
										// message. The credit and message go to rdid2, while the
										// log content names the signing rdid.
										SystemUtil.changeRdscore(rdid2, actScores,
												curLibcode, specialId, content,
												curUser, createIp);
										isSignSuccess = 1;
										message = "签到成功！" + message;

										content = "活动名称:" + specialName
												+ "，读者证号:" + rdid;
										SystemUtil.createSystemLog(curLibcode,
												155, content, curUser,
												createIp, now);

										String messageContent = "活动签到，活动名称:"
												+ specialName + "，签到时间："
												+ DateUtil.formatDateTime(now)
												+ "。";
										SystemUtil.createMessage(rdid2,
												curLibcode, messageContent,
												curUser, now, 0);
									}
								} catch (ObjectNotFoundException e) {
									// No registration found: the sign is refused when
									// isNoEnterForSign is 0. Otherwise, if the session checks
									// passed, the reader is checked as if registering now, and a
									// record is created with actScore2 as the score.
									if (isNoEnterForSign == 0) {
										isPass = false;
										message = "读者没有该活动的报名记录，不允许签到！";
									} else if (isPass) {
										actScores = actScore2;

										// Age limits apply only when endAge is positive, and the
										// range is inclusive: with 6 to 12, age 12 passes and 13
										// fails.
										int rdAge = DateUtil.getAgeByBorndate(rdborndate);

										if ((isPass) && (endAge > 0)
												&& ((rdAge < startAge) || (rdAge > endAge))) {
											isPass = false;
											message = "读者年龄在报名年龄范围之外，不允许签到！";
										}

										if ((isPass) && (isNeedCredit == 1)) {
											String creditMessage = CreditUtil
													.checkReaderCredit(libcode,
															rdid);

											if (creditMessage.length() != 0) {
												isPass = false;
												message = creditMessage;
											}
										}

										// The minimum-score check uses the current score from
										// CommonUtil, while the message shows rdscore as read from
										// the reader row earlier.
										int readerScore = CommonUtil
												.getReaderScore(rdid);

										if ((isPass) && (readerScore < curMinScore)) {
											isPass = false;
											message = "活动要求读者积分必须大于或等于："
													+ curMinScore
													+ "分，读者当前积分："
													+ rdscore
													+ "，不允许签到！";
										}

										// A negative actScores is a cost, and the reader needs at
										// least its absolute value: cost -20 against a score of 15
										// is refused.
										if ((isPass)
												&& (readerScore < Math
														.abs(actScores))
												&& (actScores < 0)) {
											isPass = false;
											message = "读者当前积分：" + rdscore
													+ "，不够消费，不允许签到！";
										}

										// The blacklist is queried even when an earlier check
										// already failed; in that case only its message is
										// ignored.
										String blacklistMessage = CreditUtil
												.checkReaderBlacklist(libcode,
														rdid);
										if ((isPass)
												&& (blacklistMessage.length() != 0)) {
											isPass = false;
											message = blacklistMessage;
										}

										// Monthly limit: counts this reader's distinct
										// registrations since 30 days before today on activities
										// flagged is_limit_enter, and refuses once the count
										// reaches the configured maximum. It applies only when the
										// library maximum is positive and this activity is
										// flagged.
										int monthEnterMaxTimes = ActionUtil
												.getMonthEnterMaxTimes(libcode);
										if ((isPass) && (monthEnterMaxTimes > 0)
												&& (isLimitEnter == 1)) {
											String today = DateUtil
													.formatDate(now);
											String firstDate = DateUtil
													.getAddDateString(today, -30);

											String enterLimit = "rdid = '"
													+ rdid
													+ "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"
													+ firstDate
													+ "' AND special_id IN (SELECT id FROM integral_act_special"
													+ " WHERE is_limit_enter = 1)";

											int enterNumber = DAOFactory
													.getReaderActionDAO()
													.getNumberOfBeansByDistinctLimit(
															enterLimit);

											if (enterNumber >= monthEnterMaxTimes) {
												isPass = false;
												message = "对不起！此类活动30天内限制参加次数："
														+ monthEnterMaxTimes
														+ "，您不能再参加了。";
											}
										}

										// Per-day limit for this activity: records whose
										// enter_for_time falls on today are counted, and the sign
										// is refused once the count reaches dateEnterForTimes.
										if ((isPass) && (dateEnterForTimes > 0)) {
											String today = DateUtil
													.formatDate(now);
											String enterLimit = "rdid = '"
													+ rdid
													+ "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') = '"
													+ today
													+ "'"
													+ " AND special_id = "
													+ specialId;

											int todayEnterForNumber = DAOFactory
													.getReaderActionDAO()
													.getNumberOfBeansByLimit(
															enterLimit);
											if ((dateEnterForTimes > 0)
													&& (todayEnterForNumber >= dateEnterForTimes)) {
												isPass = false;
												message = "该活动当天限制参加次数："
														+ dateEnterForTimes
														+ "，您不能再参加了。";
											}
										}

										// Creation path: cap the credit, check the session's
										// seats, then create the record, raise the activity count
										// and credit the reader.
										if (isPass) {
											String content = "未报名签到，奖励积分："
													+ actScores + "，活动名称:"
													+ specialName;

											message = "未报名签到成功！奖励积分："
													+ actScores + "。";
											if (actScores < 0) {
												message = "未报名签到成功！消费积分："
														+ actScores + "。";
											}

											int dateActMaxScore = DAOFactory
													.getPIntegralDAO()
													.getDateActMaxScore(
															libcode);

											if ((dateActMaxScore != 0)
													&& (actScores > 0)) {
												String today = DateUtil
														.formatDate(now);
												String limit = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"
														+ today
														+ "' AND rdid = '"
														+ rdid
														+ "' AND log_type = '001' AND scores > 0 AND libcode = '"
														+ libcode + "'";
												int totalActScore = DAOFactory
														.getIntegralLogDAO()
														.getReaderScoresByLimit(
																limit);

												if (actScores + totalActScore > dateActMaxScore) {
													actScores = dateActMaxScore
															- totalActScore;
													if (actScores < 0) {
														actScores = 0;
													}
													content = content
															+ "，受当天活动最大增加积分限制，本次仅增加积分："
															+ actScores;
													message = message
															+ "受当天活动最大增加积分限制，本次仅增加积分："
															+ actScores;
												}
											}

											// The new record takes the next registration number,
											// the activity's highest number plus one.
											int maxEnterForNumber = DAOFactory
													.getReaderActionDAO()
													.getMaxEnterForNumberBySpecialId(
															specialId);

											// Seats taken in this session are the arrivals plus,
											// when the activity tracks carried people, those
											// counted for the session. A session limit of 0 means
											// unlimited; with limit 30, 28 arrivals and 2 carried
											// people, the session is full.
											int timeNum = DAOFactory
													.getReaderActionDAO()
													.getEnterForNumberByDateIdArrival(
															specialId, dateId);
											
											if(specialCarryNum>0)
											{
											  int readerCarryNum=DAOFactory
													  .getReaderActionDAO()
													  .getCarryEnterForNumberByDateId(specialId, dateId);
											  timeNum +=readerCarryNum;
											}

											if ((timeNum >= timeMaxEnterForNum)
													&& (timeMaxEnterForNum != 0)) {
												isPass = false;
												message = "本场次活动名额已满，不允许签到！";
											} else {
												maxEnterForNumber++;
												Timestamp enterForTime = DateUtil
														.getCurrentCNTimestamp();
												// The record is built from the current time, the
												// admin as creator, the session id, the new number,
												// the capped score, carryNum and the session start
												// and end. The other positions are fixed literals,
												// including state 1 and attendance score 0.
												DAOFactory
														.getReaderActionDAO()
														.create(specialId,
																rdid,
																rdname,
																libcode,
																enterForTime,
																0,
																0,
																enterForTime,
																1,
																1,
																curUser,
																"",
																dateId,
																maxEnterForNumber,
																"",
																actScores,
																"", "", "",carryNum,
																0,
																0,
																"",
																"",
																"",
																"",
																"",
																"",
																actStartTime,
																actEndTime);

												// The activity's own registration count is raised to
												// match the new record.
												DAOFactory
														.getIntegralActSpecialDAO()
														.increaseEnterForNum(
																specialId);

												// This credit and the message below go to rdid
												// directly; no proxy rerouting is done on this path.
												SystemUtil
														.changeRdscore(
																rdid,
																actScores,
																curLibcode,
																specialId,
																content,
																curUser,
																createIp);
												isSignSuccess = 1;
												content = "活动名称:"
														+ specialName
														+ "，读者证号:" + rdid;
												SystemUtil.createSystemLog(
														curLibcode, 155,
														content, curUser,
														createIp, now);

												String messageContent = "活动签到，活动名称:"
														+ specialName
														+ "，签到时间："
														+ DateUtil
																.formatDateTime(now)
														+ "。";
												SystemUtil
														.createMessage(rdid,
																curLibcode,
																messageContent,
																curUser,
																now, 0);
											}
										}
									}
								}

							}

							// Non-session activities. Type 0 lets any reader sign once and creates
							// the record at sign time. Type 1 needs a confirmed registration. Type
							// 3 uses a confirmed registration if there is one and otherwise
							// creates a record.
							if (actType != 2) {
								String tmpProxyRdid = "";
								try {
									// This lookup ignores dateId. A missing record lands in the
									// catch, where types 0 and 3 accept the reader after the age
									// check and the other types refuse.
									readerActionBean = DAOFactory
											.getReaderActionDAO()
											.getBeanBySpecialId(specialId,rdid);
									readerActionId = readerActionBean.getId();
									
									
									enterForNumber = readerActionBean
											.getEnterForNumber();
									rdCarryNum=readerActionBean.getCarryNum();
									tmpProxyRdid = readerActionBean.getProxyRdid();
									if(tmpProxyRdid==null)
										tmpProxyRdid="";
									tmpProxyRdid = tmpProxyRdid.trim();

									// For type 0, any existing record means this reader already
									// signed, whatever its state.
									if (actType == 0) {
										isPass = false;
										message = "读者:" + rdid
												+ " 报名记录已经签到过了，不允许重复签到！";
									}
									if ((actType == 1) || (actType == 3)) {
										if (readerActionBean
												.getAttendanceState() != 5) {
											isPass = false;
											message = "读者:"
													+ rdid
													+ " 报名记录已经签到过了，不允许重复签到！";
										} else {
											if (readerActionBean.getState() == 0) {
												isPass = false;
												message = "读者:"
														+ rdid
														+ " 报名记录未确认，不允许签到！";
											}
											if (readerActionBean.getState() == 2) {
												isPass = false;
												message = "读者:"
														+ rdid
														+ " 报名被拒绝，不允许签到！";
											}
										}
									}
								} catch (ObjectNotFoundException e) {
									if ((actType == 0) || (actType == 3)) {
										isPass = true;

										int rdAge = DateUtil.getAgeByBorndate(rdborndate);

										if ((isPass) && (endAge > 0)
												&& ((rdAge < startAge) || (rdAge > endAge))) {
											isPass = false;
											message = "读者年龄在报名年龄范围之外，不允许签到！";
										}
									} else {
										isPass = false;
										message = "读者:" + rdid
												+ " 没有该活动的报名记录，不允许签到！";
									}
								}

								// Same window rules as the session path, but against the
								// activity's sign-in window and the start and end times loaded at
								// the top.
								if (isPass) {
									int isSignActTime = ConfigUtil.getConfigNumberByName(
											libcode, "isSignActTime");

									if ((isSignActTime == 0) && (now.before(signInStartTime))) {
										isPass = false;
										message = "还未到签到时间，请稍候再签到！";
									} else if (((isSignActTime == 0)
											&& (now.after(signInStartTime)) && (now
												.before(signInEndTime)))
											|| ((isSignActTime == 1) && (now
													.before(actStartTime)))) {
										attendScore = onTimeScore;
										attendState = 1;
									} else if (((isSignActTime == 0)
											&& (now.after(signInEndTime)) && (now
												.before(actEndTime)))
											|| ((isSignActTime == 1) && (now
													.before(actEndTime)))) {
										attendState = 2;
										attendScore = laterScore;
										message = "活动得分："
												+ actScores
												+ "，超过规定签到时间，考勤‘迟到’！ 考勤得分："
												+ attendScore
												+ "总分得："
												+ (actScores + attendScore)
												+ "。";
									} else if (now.after(actEndTime)) {
										isPass = false;
										message = "当前时间超过了活动结束时间，不允许签到！";
									}
								}

								// This runs even when an earlier check failed and can only refuse.
								// Example: actScores -10, attendScore 2 and rdscore 5 give -3, so
								// the sign is refused.
								if ((actScores + attendScore < 0)
										&& (rdscore + actScores + attendScore < 0)) {
									message = "读者积分不够，不允许签到！";
									isPass = false;
								}

								if (isPass) {
									String content = "活动得分：" + actScores
											+ "，考勤得分：" + attendScore + "，总分得："
											+ (actScores + attendScore);

									// The message shows the parts before capping; the cap note is
									// appended below when the cap applies.
									message = content;

									actScores += attendScore;
									// Here the daily cap and the log query use the admin's
									// library, while the session path uses the activity's library.
									int dateActMaxScore = DAOFactory
											.getPIntegralDAO()
											.getDateActMaxScore(curLibcode);

									if ((dateActMaxScore != 0)
											&& (actScores > 0)) {
										String today = DateUtil
												.formatDate(now);
										String limit = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"
												+ today
												+ "' AND rdid = '"
												+ rdid
												+ "' AND log_type = '001' AND scores > 0 AND libcode = '"
												+ curLibcode + "'";
										int totalActScore = DAOFactory
												.getIntegralLogDAO()
												.getReaderScoresByLimit(
														limit);

										if (actScores + totalActScore > dateActMaxScore) {
											actScores = dateActMaxScore
													- totalActScore;
											if (actScores < 0) {
												actScores = 0;
											}
											content = content
													+ "，受当天活动最大增加积分限制，本次仅增加积分："
													+ actScores;
											message = message
													+ "，受当天活动最大增加积分限制，本次仅增加积分："
													+ actScores;
										}
									}

									try {
										if (actType == 0) {
											// Type 0 creates the record now. Capacity is the
											// arrivals plus the carried people when tracked,
											// compared with the activity limit. A full activity
											// sets only a message and leaves isSignSuccess at 0.
											int curEnterForNumber = DAOFactory
													.getReaderActionDAO()
													.getEnterForNumberBySpecialIdArrival(
															specialId);
											if(specialCarryNum>0)
											{
											  int readerCarryNum=DAOFactory
													  .getReaderActionDAO()
													  .getCarryNumberBySpecialId(specialId);
											  curEnterForNumber +=readerCarryNum;
											}

											if (curEnterForNumber >= enterForLimitNum) {
												message = "对不起！本次活动名额已满，不允许签到！";
											} else {
												int maxEnterForNumber = DAOFactory
														.getReaderActionDAO()
														.getMaxEnterForNumberBySpecialId(
																specialId);
												maxEnterForNumber++;

												// Unlike the session path, the record keeps the
												// computed attendState and attendScore, with
												// actScores as the capped total.
												DAOFactory
														.getReaderActionDAO()
														.create(specialId,
																rdid,
																rdname,
																libcode,
																now,
																0,
																attendScore,
																now,
																attendState,
																1,
																curUser,
																"",
																dateId,
																maxEnterForNumber,
																"",
																actScores,
																"", "", "",carryNum,
																0,
																0,
																"",
																"",
																"",
																"",
																"",
																"",
																actStartTime,
																actEndTime);

												// The count is raised through the integral DAO here,
												// not the special DAO used in the session path.
												DAOFactory
														.getIntegralDAO()
														.increaseActSpecialEnterForNum(
																specialId);

												content = "活动名称:"
														+ specialName + "，"
														+ content;

												// Same proxy routing as the session path: the proxy
												// is credited only when the activity allows proxies,
												// rdid has no regular reader row and the record
												// named a proxy.
												String rdid2 = rdid;
												if(isProxyEnterFor==1)
												{
										           try
										           {
										             DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
										           }
										           catch (ObjectNotFoundException ex)
										           {
										        	   if(tmpProxyRdid.length()!=0)
										        		   rdid2=tmpProxyRdid;
										           }
												}
												SystemUtil.changeRdscore(rdid2, actScores,
														curLibcode, specialId, content,
														curUser, createIp);
												isSignSuccess = 1;
												message = "签到成功！" + message;

												content = "活动名称:"
														+ specialName
														+ "，读者证号:" + rdid;
												SystemUtil
														.createSystemLog(
																curLibcode,
																155,
																content,
																curUser,
																createIp,
																now);

												String messageContent = "活动签到，活动名称:"
														+ specialName
														+ "，签到时间："
														+ DateUtil
																.formatDateTime(now)
														+ "。";
												SystemUtil
														.createMessage(rdid2,
																curLibcode,
																messageContent,
																curUser,
																now, 0);
											}
										} else if (actType == 1) {
											// Type 1 always has a record at this point, since a
											// missing one was refused, so only its attendance
											// fields are updated.
											DAOFactory
													.getReaderActionDAO()
													.updateAttendanceState(
															readerActionId,
															attendState,
															attendScore,
															actScores,
															now);

											content = "活动名称:" + specialName
													+ "，" + content;

											String rdid2 = rdid;
											if(isProxyEnterFor==1)
											{
									           try
									           {
									             DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
									           }
									           catch (ObjectNotFoundException ex)
									           {
									        	   if(tmpProxyRdid.length()!=0)
									        		   rdid2=tmpProxyRdid;
									           }
											}
											SystemUtil.changeRdscore(rdid2, actScores,
													curLibcode, specialId, content,
													curUser, createIp);
											isSignSuccess = 1;
											message = "签到成功！" + message;

											content = "活动名称:"
													+ specialName + "，读者证号:"
													+ rdid;
											SystemUtil.createSystemLog(
													curLibcode, 155, content,
													curUser, createIp, now);

											String messageContent = "活动签到，活动名称:"
													+ specialName
													+ "，签到时间："
													+ DateUtil
															.formatDateTime(now)
													+ "。";
											SystemUtil
													.createMessage(rdid2,
															curLibcode,
															messageContent,
															curUser, now,
															0);
										} else if (actType == 3) {
											// Type 3 looks the record up again: an existing one is
											// updated as for type 1, and a missing one leads to
											// creation.
											try {
												readerActionBean = DAOFactory
														.getReaderActionDAO()
														.getBeanBySpecialId(
																specialId,
																rdid);
												readerActionId = readerActionBean
														.getId();
												enterForNumber = readerActionBean
														.getEnterForNumber();
												DAOFactory
														.getReaderActionDAO()
														.updateAttendanceState(
																readerActionId,
																attendState,
																attendScore,
																actScores,
																now);

												content = "活动名称:"
														+ specialName + "，"
														+ content;

												String rdid2 = rdid;
												if(isProxyEnterFor==1)
												{
										           try
										           {
										             DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
										           }
										           catch (ObjectNotFoundException ex)
										           {
										        	   if(tmpProxyRdid.length()!=0)
										        		   rdid2=tmpProxyRdid;
										           }
												}
												SystemUtil.changeRdscore(rdid2, actScores,
														curLibcode, specialId, content,
														curUser, createIp);
												isSignSuccess = 1;
												message = "签到成功！" + message;

												content = "活动名称:"
														+ specialName
														+ "，读者证号:" + rdid;
												SystemUtil.createSystemLog(
														curLibcode, 155,
														content, curUser,
														createIp, now);

												String messageContent = "活动签到，活动名称:"
														+ specialName
														+ "，签到时间："
														+ DateUtil
																.formatDateTime(now)
														+ "。";
												SystemUtil.createMessage(
														rdid2, curLibcode,
														messageContent,
														curUser, now, 0);
											} catch (ObjectNotFoundException e) {
												// Creation for type 3 scores with actScore2, capped
												// against the dateActMaxScore read above and the log
												// of the activity's library. addMessage carries the
												// cap note into the message shown to the admin.
												String addMessage = "";
												if ((dateActMaxScore != 0)
														&& (actScore2 > 0)) {
													String today = DateUtil
															.formatDate(now);
													String limit = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"
															+ today
															+ "' AND rdid = '"
															+ rdid
															+ "' AND log_type = '001' AND scores > 0 AND libcode = '"
															+ libcode + "'";
													int totalActScore = DAOFactory
															.getIntegralLogDAO()
															.getReaderScoresByLimit(
																	limit);

													if (actScore2 + totalActScore > dateActMaxScore) {
														actScore2 = dateActMaxScore
																- totalActScore;
														if (actScore2 < 0) {
															actScore2 = 0;
														}
														message = message
																+ "，受当天活动最大增加积分限制，本次仅增加积分："
																+ actScore2;
														addMessage = "（受当天活动最大增加积分限制，本次仅增加积分："
																+ actScore2
																+ "）";
													}
												}

												int maxEnterForNumber = DAOFactory
														.getReaderActionDAO()
														.getMaxEnterForNumberBySpecialId(
																specialId);

												int curEnterForNumber = DAOFactory
														.getReaderActionDAO()
														.getEnterForNumberBySpecialIdArrival(
																specialId);
												
												if(specialCarryNum>0)
												{
												  int readerCarryNum=DAOFactory
														  .getReaderActionDAO()
														  .getCarryNumberBySpecialId(specialId);
												  curEnterForNumber +=readerCarryNum;
												}

												// Same capacity rule as type 0: when the activity is
												// full the message replaces any earlier text and
												// nothing is written.
												if (curEnterForNumber >= enterForLimitNum) {
													message = "对不起！本次活动名额已满，不允许签到！";
												} else {
													String attendName = "签到";

													message = "未报名签到奖励积分："
															+ actScore2
															+ addMessage;

													maxEnterForNumber++;
													// Created with attendance state 1, attendance score
													// 0 and total actScore2, so the time window result
													// does not change what this record stores.
													DAOFactory
															.getReaderActionDAO()
															.create(specialId,
																	rdid,
																	rdname,
																	libcode,
																	now,
																	0,
																	0,
																	now,
																	1,
																	1,
																	curUser,
																	"",
																	dateId,
																	maxEnterForNumber,
																	"",
																	actScore2,
																	"",
																	"",
																	"",carryNum,
																	0,
																	0,
																	"",
																	"",
																	"",
																	"",
																	"",
																	"",
																	actStartTime,
																	actEndTime);

													DAOFactory
															.getIntegralDAO()
															.increaseActSpecialEnterForNum(
																	specialId);

													content = "活动名称:"
															+ specialName + "，"
															+ message;
													SystemUtil
															.changeRdscore(
																	rdid,
																	actScore2,
																	curLibcode,
																	specialId,
																	content,
																	curUser,
																	createIp);
													isSignSuccess = 1;
													message = attendName
															+ "成功！" + message;

													content = "活动名称:"
															+ specialName
															+ "，读者证号:"
															+ rdid;
													SystemUtil
															.createSystemLog(
																	curLibcode,
																	155,
																	content,
																	curUser,
																	createIp,
																	now);

													String messageContent = "活动签到，活动名称:"
															+ specialName
															+ "，签到时间："
															+ DateUtil
																	.formatDateTime(now)
															+ "。";
													SystemUtil
															.createMessage(
																	rdid,
																	curLibcode,
																	messageContent,
																	curUser,
																	now, 0);
												}

											}

										}

									} catch (Exception e) {
										// Any failure in the write steps is shown as a processing
										// message instead of reaching the error page. Writes done
										// before the failure are not undone here.
										message = "签到处理异常：" + e.toString();
									}

								}
							}
						}
					}

					// After a successful sign, the carried count of an existing record is appended
					// and the daily web sign statistic is increased; a failing statistic update is
					// ignored.
					if (isSignSuccess == 1) {
						if (rdCarryNum != 0)
							message += "（携带人数："+rdCarryNum+"）";
						try {
							SystemUtil.increaseStatFieldCount(now, "web_sign_count");
						} catch (Exception e) {
						}
					}
				}
				// Sign-out for one reader: re-reads and rechecks rdid, finds the record, then
				// credits the hours between registration time and sign-out.
				if (cmd.equals("signOut")) {
					// rdid is read and checked again from the request, dropping any card
					// resolution done by the sign branch in the same request.
					rdid = ParamUtil.getParameter(request, "rdid");
					if (StringUtil.isForbiddenString(rdid)) {
						rdid = "";
					}
					if (StringUtil.isForbiddenChar(rdid)) {
						rdid = "";
					}

					boolean isReaderFind = false;

					int readerFlag = 0;
					String rdlib = "";
					String rdname = "";
					String mobile = "";
					int rdscore = 0;
					if (rdid.length() != 0) {
						int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);

						if (isSupplementCard == 1) {
							try {
								DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
							} catch (ObjectNotFoundException e) {
								try {
									DAOFactory.getReaderDAO()
											.findTmpReaderByPrimaryKey(rdid);
								} catch (ObjectNotFoundException ex) {
									try {
										String rdid2 = DAOFactory.getReaderDAO()
												.getRdidByCardId(rdid);
										if (rdid2.length() != 0)
											rdid = rdid2;
									} catch (Exception e1) {
									}
								}
							}
						}
					}

					// An empty rdid skips sign-out entirely, leaving isSignOutSuccess at 0.
					if (rdid.length() != 0) {
						try {
							DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
							readerBean = DAOFactory.getReaderDAO()
									.getBean(rdid);
							rdlib = readerBean.getRdlib();
							rdname = readerBean.getRdname();
							mobile = readerBean.getRdloginid();
							rdscore = readerBean.getRdscore();

							isReaderFind = true;
							readerFlag = 1;
						} catch (ObjectNotFoundException e) {
							try {
								DAOFactory.getReaderDAO()
										.findTmpReaderByPrimaryKey(rdid);
								readerBean = DAOFactory
										.getReaderDAO().getTmpReaderBean(rdid);
								rdlib = readerBean.getRdlib();
								rdname = readerBean.getRdname();
								mobile = readerBean.getRdloginid();
								rdscore = readerBean.getRdscore();

								isReaderFind = true;
								readerFlag = 0;
							} catch (ObjectNotFoundException ex) {
								message = "系统查找不到证号或帐号为："
									+ rdid + "的读者！";
							}

						}

						// As in sign, guest and proxy activities go ahead without a reader row.
						if ((isGuestEnterFor == 1) || (isProxyEnterFor == 1))
							isReaderFind = true;
						if (isReaderFind) {
							int attendState = 5;
							int attendScore = 0;
							int readerActionId = 0;

							// Defaults in case the record lookup fails; isPass then stays false,
							// so these values are never used.
							Timestamp registerTime = DateUtil
									.getCurrentCNTimestamp();
							double actionTimingHours = 0.0D;
							boolean isPass = false;
							String tmpProxyRdid = "";
							try {
								readerActionBean = null;
								// Session activities find the record by session and take the end
								// time from the date arrangement; other types use the activity
								// record and the activity end.
								if (actType == 2) {
									String limit = "special_id = " + specialId
											+ " AND rdid = '" + rdid
											+ "' AND date_id = " + dateId;
									readerActionBean = DAOFactory
											.getReaderActionDAO()
											.getReaderActionBeanByLimit(limit);

									DateArrangeBean dateArrangeBean = DAOFactory
											.getDateArrangeDAO()
											.getBean(dateId);

									actEndTime = DateUtil
											.changeTimestamp(DateUtil
													.formatDate(dateArrangeBean
															.getActionDate())
													+ " "
													+ dateArrangeBean
															.getEndTime()
													+ ":00");
								} else {
									readerActionBean = DAOFactory
											.getReaderActionDAO().getBeanBySpecialId(
													specialId, rdid);
								}
								readerActionId = readerActionBean.getId();
								
								enterForNumber = readerActionBean
										.getEnterForNumber();
								registerTime = readerActionBean.getRegisterTime();
								actionTimingHours = readerActionBean.getActionTimingHours();
								tmpProxyRdid = readerActionBean.getProxyRdid();
								if(tmpProxyRdid==null)
									tmpProxyRdid="";
								tmpProxyRdid = tmpProxyRdid.trim();
								
								// Sign-out is allowed only for a record that is signed (state not
								// 5), not marked absent (state 0) and not yet signed out.
								if (readerActionBean.getAttendanceState() == 5) {
									message = "读者还未签到，不允许签出操作！";
								} else if (readerActionBean.getAttendanceState() == 0) {
									message = "读者考勤“未到”状态，不允许签出操作！";
								} else {
									if (readerActionBean.getIsSignOut() == 0) {
										isPass = true;
									} else {
										message = "读者已经签出，不允许重复操作！";
									}
								}
							} catch (ObjectNotFoundException e) {
								// No record, or for session activities no session, ends here with
								// isPass false.
								message = "读者未报名或没有签到记录，不允许签出操作！";
							}
							if (isPass) {
								// now is refreshed so the hours reflect the moment of sign-out,
								// not the start of the request.
								now = DateUtil.getCurrentCNTimestamp();
								// Timing stops at the end of the activity
								Timestamp tmpTime = now;
								if (now.after(actEndTime)) {
									tmpTime = actEndTime;
								}
								// Hours run from registration time to the capped end, negatives
								// are clamped to 0, then the hours are multiplied by hourScore and
								// rounded to an int. Example: 2.5 hours at hourScore 4 gives 10.
								double timingHours = DateUtil.getHoursInRange(registerTime.getTime(),
										tmpTime.getTime());
								timingHours = Arith.round(timingHours, 1);
								if (timingHours < 0.0D) {
									timingHours = 0.0D;
								}
								double timingScore = timingHours * hourScore;
								int actionTimingScore = Arith.roundInt(timingScore);
								System.out.println("timingHours:" + timingHours);
								try {
									// The sign-out record stores the hours, the timing score
									// before the daily cap and the capped end time; only the
									// credit below is reduced by the cap.
									DAOFactory.getReaderActionDAO().updateSignOut(
											readerActionId, timingHours,
											actionTimingScore, tmpTime, 1);

									String content = "计时:" + timingHours + "小时，计时得分:"
											+ actionTimingScore;

									int dateActMaxScore = DAOFactory.getPIntegralDAO()
											.getDateActMaxScore(curLibcode);

									if ((dateActMaxScore != 0)
											&& (actionTimingScore > 0)) {
										String today = DateUtil.formatDate(now);
										String limit = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"
												+ today
												+ "' AND rdid = '"
												+ rdid
												+ "' AND log_type = '001' AND scores > 0 AND libcode = '"
												+ curLibcode + "'";
										int totalActScore = DAOFactory
												.getIntegralLogDAO()
												.getReaderScoresByLimit(limit);

										if (actionTimingScore + totalActScore > dateActMaxScore) {
											actionTimingScore = dateActMaxScore
													- totalActScore;
											if (actionTimingScore < 0) {
												actionTimingScore = 0;
											}
											content = content
													+ "，受当天活动最大增加积分限制，本次仅增加积分："
													+ actionTimingScore;
										}
									}
									String rdid2 = rdid;
									if(isProxyEnterFor==1)
									{
							           try
							           {
							             DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
							           }
							           catch (ObjectNotFoundException ex)
							           {
							        	   if(tmpProxyRdid.length()!=0)
							        		   rdid2=tmpProxyRdid;
							           }
									}
									// A zero timing score skips the score change, but log code 211
									// and the reader message are still written.
									if(actionTimingScore!=0)
									{
									  SystemUtil.changeRdscore(rdid2, actionTimingScore,
											curLibcode, specialId, content, curUser,
											createIp);
									}
									isSignOutSuccess = 1;

									message = "签出成功！" + content;

									content = "活动名称:" + specialName + "，读者证号:"
											+ rdid;
									// Log code 211 marks sign-out, while 155 marks sign-in.
									SystemUtil.createSystemLog(curLibcode, 211,
											content, curUser, createIp, now);

									String messageContent = "活动签出，活动名称:"
											+ specialName + "，签出时间："
											+ DateUtil.formatDateTime(now) + "。";
									SystemUtil.createMessage(rdid2, curLibcode,
											messageContent, curUser, now, 0);
								} catch (Exception e) {
									message = "签出处理异常：" + e.toString();
								}
							}
						}
					}
				}
				// Batch attendance change: for each record id, set the state from
				// batchAttendanceState and adjust the reader's score by the difference. It needs
				// the batch attendance permission.
				if (cmd.equals("batchSign")) {
					permission.ensureCanAttendanceBatch();
					int batchSuccess = 0;
					String tmpProxyRdid = "";
					// A failure to parse an id happens outside the per-record try, so it aborts
					// the whole batch into the error forward. Failures inside a record are
					// swallowed and only leave it out of batchSuccess.
					for (int i = 0; i < actionIdArray.length; i++) {
						String actionIdStr = actionIdArray[i];
						int actionId = Integer.parseInt(actionIdStr);
						try {
							readerActionBean = DAOFactory
									.getReaderActionDAO().getBean(actionId);

							String readerRdid = readerActionBean.getRdid();
							int readerAttendanceState = readerActionBean.getAttendanceState();
							int initAttendScore = readerActionBean.getAttendanceScore();
							int initTotalScore = readerActionBean.getTotalScore();
							tmpProxyRdid = readerActionBean.getProxyRdid();
							if(tmpProxyRdid==null)
								tmpProxyRdid="";
							tmpProxyRdid = tmpProxyRdid.trim();
							// Records already in the target state are skipped and not counted.
							if (batchAttendanceState != readerAttendanceState) {

								int readerFlag = 0;
								boolean isReaderFind = false;
								String rdname = "";
								String rdlib = "";
								int rdscore = 0;
								if (readerRdid.length() != 0) {
									try {
										readerBean = DAOFactory
												.getReaderDAO().getBean(
														readerRdid);
										rdname = readerBean.getRdname();
										rdlib = readerBean.getRdlib();
										rdscore = readerBean.getRdscore();

										isReaderFind = true;
										readerFlag = 1;
									} catch (ObjectNotFoundException e) {
										try {
											readerBean = DAOFactory
													.getReaderDAO()
													.getTmpReaderBean(readerRdid);
											rdname = readerBean.getRdname();
											rdlib = readerBean.getRdlib();
											rdscore = readerBean.getRdscore();

											isReaderFind = true;
											readerFlag = 0;
										} catch (ObjectNotFoundException ex) {
											message = "系统查找不到证号或帐号为："
												+ rdid + "的读者！";
										}

									}
								}

								// Attendance score for the target state: 0 not arrived, 1 on time,
								// 2 late, 3 leave, 4 early leave; 5 keeps the score already stored
								// on the record.
								int attendScore = 0;
								if (batchAttendanceState == 0) {
									attendScore = nonArrivalScore;
								} else if (batchAttendanceState == 1) {
									attendScore = onTimeScore;
								} else if (batchAttendanceState == 2) {
									attendScore = laterScore;
								} else if (batchAttendanceState == 3) {
									attendScore = leaveScore;
								} else if (batchAttendanceState == 4) {
									attendScore = leaveEarlyScore;
								} else if (batchAttendanceState == 5) {
									attendScore = initAttendScore;
								}
								// Guest and proxy activities update records even when neither
								// reader table knows the rdid.
								if ((isGuestEnterFor == 1) || (isProxyEnterFor == 1))
									isReaderFind = true;
								if (isReaderFind) {
									// First marking of an unsigned record: the total is the
									// activity score plus the attendance score, except for not
									// arrived and leave, which get the attendance score only.
									// Example: actScores 20 and leaveScore -5 give -5.
									if (readerAttendanceState == 5) {
										String content = "活动名称:"
												+ specialName + "，活动得分："
												+ actScores + "，考勤得分："
												+ attendScore + "，总分得："
												+ (actScores + attendScore);
										int totalActScores = actScores
												+ attendScore;
										if ((batchAttendanceState == 0)
												|| (batchAttendanceState == 3))
											totalActScores = attendScore;
										int dateActMaxScore = DAOFactory
												.getPIntegralDAO()
												.getDateActMaxScore(curLibcode);

										if ((dateActMaxScore != 0)
												&& (totalActScores > 0)) {
											String today = DateUtil
													.formatDate(now);
											String limit = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"
													+ today
													+ "' AND rdid = '"
													+ readerRdid
													+ "' AND log_type = '001' AND scores > 0 AND libcode = '"
													+ curLibcode + "'";
											int rdidTotalActScore = DAOFactory
													.getIntegralLogDAO()
													.getReaderScoresByLimit(
															limit);

											if (totalActScores + rdidTotalActScore > dateActMaxScore) {
												totalActScores = dateActMaxScore
														- rdidTotalActScore;
												if (totalActScores < 0) {
													totalActScores = 0;
												}
												content = content
														+ "，受当天活动最大增加积分限制，本次仅增加积分："
														+ totalActScores;
											}
										}
										DAOFactory
												.getReaderActionDAO()
												.updateAttendanceState(
														actionId,
														batchAttendanceState,
														attendScore,
														totalActScores,
														now);
										String rdid2 = readerRdid;
										if(isProxyEnterFor==1)
										{
											try
											{
												DAOFactory.getReaderDAO().findByPrimaryKey(readerRdid);
											}
											catch (ObjectNotFoundException ex)
											{
												if(tmpProxyRdid.length()!=0)
													rdid2=tmpProxyRdid;
											}
										}
										// A zero total skips the score change but still counts as
										// success and still sends the message.
										if(totalActScores!=0)
										{
											SystemUtil.changeRdscore(rdid2, totalActScores,
												curLibcode, specialId, content,
												curUser, createIp);
										}
										batchSuccess++;

										String messageContent = "活动签到，活动名称:"
												+ specialName + "，签到时间："
												+ DateUtil.formatDateTime(now)
												+ "，"+"考勤得分："+attendScore+"，总分得："+(actScores + attendScore) + "。";

										SystemUtil.createMessage(rdid2,
												curLibcode, messageContent,
												curUser, now, 0);
										try {
											SystemUtil.increaseStatFieldCount(now, "web_sign_count");
										} catch (Exception e) {
										}
									} else {
										// Changing a record that already had a state: the score of
										// the old state is looked up from the activity settings,
										// not read from the record.
										int readerAttendScore = 0;
										if (readerAttendanceState == 0) {
											readerAttendScore = nonArrivalScore;
										} else if (readerAttendanceState == 1) {
											readerAttendScore = onTimeScore;
										} else if (readerAttendanceState == 2) {
											readerAttendScore = laterScore;
										} else if (readerAttendanceState == 3) {
											readerAttendScore = leaveScore;
										} else if (readerAttendanceState == 4) {
											readerAttendScore = leaveEarlyScore;
										}
										// All four branches compute the same value: the new
										// attendance score minus the old one.
										int endScore = 0;
										if (readerAttendScore >= 0) {
											if (attendScore >= 0) {
												endScore = attendScore
														- readerAttendScore;
											} else
												endScore = attendScore
														- readerAttendScore;
										} else if (attendScore >= 0) {
											endScore = attendScore
													- readerAttendScore;
										} else {
											endScore = attendScore
													- readerAttendScore;
										}
										// Moving between absent states (0 or 3) and present states
										// adds or removes the activity score. Example: from on
										// time (onTimeScore 5) to not arrived (nonArrivalScore
										// -10) with actScores 20 gives -10 - 5 = -15, then minus
										// 20 gives -35.
										boolean wasAbsent = (readerAttendanceState == 0)
												|| (readerAttendanceState == 3);
										boolean isAbsent = (batchAttendanceState == 0)
												|| (batchAttendanceState == 3);
										if (wasAbsent && !isAbsent) {
											endScore += actScores;
										} else if (!wasAbsent && isAbsent) {
											endScore -= actScores;
										}

										// The stored total follows the same rule as a first
										// marking; only endScore is applied to the reader's
										// balance.
										int totalActScores = actScores
												+ attendScore;
										if ((batchAttendanceState == 0)
												|| (batchAttendanceState == 3)) {
											totalActScores = attendScore;
										}
										// Resetting to "not signed" reverses the score already granted
										if ((batchAttendanceState == 5)) {
											attendScore=0;
											totalActScores=0;
											// Reset example: a record with a stored total of 15
											// gives endScore -15, and one with a total of -8 gives
											// +8.
											endScore=initTotalScore;
											if(endScore>0)
											{
												endScore=-endScore;
											}
											else
											{
												endScore=Math.abs(endScore);
											}
										}
										// The update is written and counted before any score
										// change, so a failure in the credit below still leaves
										// the new state stored.
										DAOFactory
												.getReaderActionDAO()
												.updateAttendanceState(
														actionId,
														batchAttendanceState,
														attendScore,
														totalActScores,
														now);

										batchSuccess++;

										// Only a non-zero difference touches the score, and the
										// daily cap applies only to increases, using the same log
										// sum as elsewhere.
										if (endScore != 0) {
											String msg = "活动名称:"
													+ specialName + "，考勤状态改变";

											int dateActMaxScore = DAOFactory
													.getPIntegralDAO()
													.getDateActMaxScore(
															curLibcode);

											if ((dateActMaxScore != 0)
													&& (endScore > 0)) {
												String today = DateUtil
														.formatDate(now);
												String limit = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"
														+ today
														+ "' AND rdid = '"
														+ readerRdid
														+ "' AND log_type = '001' AND scores > 0 AND libcode = '"
														+ curLibcode + "'";
												int rdidTotalActScore = DAOFactory
														.getIntegralLogDAO()
														.getReaderScoresByLimit(
																limit);

												if (endScore + rdidTotalActScore > dateActMaxScore) {
													endScore = dateActMaxScore
															- rdidTotalActScore;
													if (endScore < 0) {
														endScore = 0;
													}
													msg += "，受当天活动最大增加积分限制，本次仅增加积分："
														+ endScore;
												}

											}

											String rdid2 = readerRdid;
											if(isProxyEnterFor==1)
											{
												try
												{
													DAOFactory.getReaderDAO().findByPrimaryKey(readerRdid);
												}
												catch (ObjectNotFoundException ex)
												{
													if(tmpProxyRdid.length()!=0)
														rdid2=tmpProxyRdid;
												}
											}
											if(endScore!=0)
											{
											  SystemUtil.changeRdscore(rdid2, endScore,
												curLibcode, specialId, msg, curUser,
												createIp);

											}

											// The message names the old and new states through
											// CommonUtil.getAttendanceStateName and shows the
											// difference applied.
											String messageContent = "考勤状态改变（"
											      + CommonUtil.getAttendanceStateName(readerAttendanceState)
												  +"－〉"
												  + CommonUtil.getAttendanceStateName(batchAttendanceState)
												  + "）"
											      + "，活动名称:"
												+ specialName + "，"
												+ "时间：" + DateUtil.formatDateTime(now)+"，"+ "积分：" + endScore + "。";

											SystemUtil.createMessage(rdid2,
													curLibcode, messageContent,
													curUser, now, 0);
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}
					// The final message reports only the success count and overwrites any message
					// set inside the loop; log code 157 records the batch.
					message = "批处理考勤记录成功数量（" + batchSuccess
							+ "）";

					String content = "活动名称:" + specialName
							+ "，批处理考勤记录成功数量（" + batchSuccess + "）";
					SystemUtil.createSystemLog(curLibcode, 157, content,
							curUser, createIp, now);
				}

				// Batch sign-out: the same checks and timing as single sign-out, applied to each
				// record id and needing the batch attendance permission.
				if (cmd.equals("batchSignOut")) {
					permission.ensureCanAttendanceBatch();
					int batchSuccess = 0;

					for (int i = 0; i < actionIdArray.length; i++) {
						String actionIdStr = actionIdArray[i];
						int actionId = Integer.parseInt(actionIdStr);
						try {
							readerActionBean = DAOFactory.getReaderActionDAO()
									.getBean(actionId);

							String readerRdid = readerActionBean.getRdid();
							int readerActionId = 0;

							Timestamp registerTime = DateUtil
									.getCurrentCNTimestamp();
							double actionTimingHours = 0.0D;
							boolean isPass = false;
							System.out.println("AAAAAAAAAA");
							try {
								// A record with a non-zero dateId takes its end time from that
								// session's date arrangement.
								if (readerActionBean.getDateId() != 0) {
									System.out.println("AAAAAAAAAA11111111");
									DateArrangeBean dateArrangeBean = DAOFactory
											.getDateArrangeDAO()
											.getBean(
													readerActionBean.getDateId());
									System.out.println("AAAAAAAAAA2222222222");
									actEndTime = DateUtil
											.changeTimestamp(DateUtil
													.formatDate(dateArrangeBean
															.getActionDate())
													+ " "
													+ dateArrangeBean
															.getEndTime()
													+ ":00");
								}
								System.out.println("AAAAAAAAAA33333333333");
								readerActionId = readerActionBean.getId();
								
								enterForNumber = readerActionBean
										.getEnterForNumber();
								registerTime = readerActionBean.getRegisterTime();
								actionTimingHours = readerActionBean.getActionTimingHours();

								System.out.println("BBBBBBBBBBBBBBBB");
								// Same eligibility rules as single sign-out; a refused record
								// leaves only its message, which the summary later replaces.
								if (readerActionBean.getAttendanceState() == 5) {
									message = "读者还未签到，不允许签出操作！";
								} else if (readerActionBean.getAttendanceState() == 0) {
									message = "读者考勤“未到”状态，不允许签出操作！";
								} else {
									if (readerActionBean.getIsSignOut() == 0) {
										isPass = true;
									} else {
										message = "读者已经签出，不允许重复操作！";
									}
								}
								System.out.println("CCCCCCCCCCCCCCC");
							} catch (ObjectNotFoundException e) {
								message = "读者未报名或没有签到记录，不允许签出操作！";
							}
							// The timing below matches single sign-out: hours from registration to
							// the capped end, times hourScore, rounded.
							if (isPass) {
								System.out.println("DDDDDDDDDDDDD");
								now = DateUtil.getCurrentCNTimestamp();
								Timestamp tmpTime = now;
								if (now.after(actEndTime)) {
									tmpTime = actEndTime;
								}
								double timingHours = DateUtil.getHoursInRange(
										registerTime.getTime(), tmpTime.getTime());
								timingHours = Arith.round(timingHours, 1);
								if (timingHours < 0.0D) {
									timingHours = 0.0D;
								}
								double timingScore = timingHours * hourScore;
								int actionTimingScore = Arith.roundInt(timingScore);
								System.out.println("EEEEEEEEEEEEEEEE");
								System.out.println("timingHours:" + timingHours);
								try {
									// Sign-out is written before the cap check, so the stored
									// timing score is the uncapped value.
									DAOFactory.getReaderActionDAO().updateSignOut(
											readerActionId, timingHours,
											actionTimingScore, tmpTime, 1);

									String content = "计时:" + timingHours + "小时，计时得分:"
											+ actionTimingScore;

									// Success is counted once the sign-out record is written,
									// before the score change, so a later failure still leaves it
									// counted.
									batchSuccess++;
									System.out.println("FFFFFFFFFFFFFFFFFF");
									int dateActMaxScore = DAOFactory.getPIntegralDAO()
											.getDateActMaxScore(curLibcode);

									if ((dateActMaxScore != 0)
											&& (actionTimingScore > 0)) {
										String today = DateUtil.formatDate(now);
										String limit = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"
												+ today
												+ "' AND rdid = '"
												+ readerRdid
												+ "' AND log_type = '001' AND scores > 0 AND libcode = '"
												+ curLibcode + "'";
										int totalActScore = DAOFactory
												.getIntegralLogDAO()
												.getReaderScoresByLimit(limit);

										if (actionTimingScore + totalActScore > dateActMaxScore) {
											actionTimingScore = dateActMaxScore
													- totalActScore;
											if (actionTimingScore < 0) {
												actionTimingScore = 0;
											}
											content = content
													+ "，受当天活动最大增加积分限制，本次仅增加积分："
													+ actionTimingScore;
										}
									}
									String rdid2 = readerRdid;
									String tmpProxyRdid = readerActionBean.getProxyRdid();
									// The proxy is credited only when proxies are allowed, the
									// record's proxy id is non-blank and the reader has no regular
									// row. Here the score change runs even for a zero score, and
									// the message goes to readerRdid.
									if ((isProxyEnterFor == 1) && (tmpProxyRdid != null)
											&& (tmpProxyRdid.trim().length() != 0)) {
										try {
											DAOFactory.getReaderDAO().findByPrimaryKey(readerRdid);
										} catch (ObjectNotFoundException ex) {
											rdid2 = tmpProxyRdid.trim();
										}
									}
									SystemUtil.changeRdscore(rdid2,
											actionTimingScore, curLibcode,
											specialId, content, curUser,
											createIp);
									isSignOutSuccess = 1;

									message = "签出成功！" + content;

									content = "活动名称:" + specialName
											+ "，读者证号:" + readerRdid;
									SystemUtil.createSystemLog(curLibcode, 211,
											content, curUser, createIp, now);

									String messageContent = "活动签出，活动名称:"
											+ specialName + "，签出时间："
											+ DateUtil.formatDateTime(now)
											+ "。";
									SystemUtil.createMessage(readerRdid,
											curLibcode, messageContent,
											curUser, now, 0);
								} catch (Exception e) {
									message = "签出处理异常：" + e.toString();
								}
							}
						} catch (Exception e) {
						}
					}
					// The summary replaces per-record messages and uses the same log code 157 as
					// batch sign.
					message = "批处理签出记录成功数量（" + batchSuccess
							+ "）";

					String content = "活动名称:" + specialName
							+ "，批处理签出考勤记录成功数量（" + batchSuccess + "）";
					SystemUtil.createSystemLog(curLibcode, 157, content,
							curUser, createIp, now);
				}

				// Adds seats: addNum must be positive and an activity selected; session activities
				// also need a session, which gets the same increase as the activity. Needs its own
				// permission.
				if (cmd.equals("addEnterForNum")) {
					permission.ensureCanEnterForAddNum();
					if (addNum > 0) {
						if (specialId != 0) {
							if (actType == 2) {
								if (dateId != 0) {
									// The activity maximum and the session maximum rise together,
									// so the session's share stays within the activity total.
									DAOFactory.getIntegralActSpecialDAO()
											.increaseMaxEnterForNum(specialId,
													addNum);
									DAOFactory.getDateArrangeDAO()
											.increaseEnterForNum(dateId, addNum);
									message = "活动场次增加名额成功！";

									String actimDate = CommonUtil
											.getArrangeActionDateStr(dateId);
									String dateTimes = CommonUtil
											.getArrangeTimeSegmentStr(dateId);

									String content = "活动名称:" + specialName
											+ "，场次：" + actimDate + " "
											+ dateTimes + "，增加名额："
											+ addNum;
									SystemUtil.createSystemLog(curLibcode, 321,
											content, curUser, createIp, now);

									// The activity bean is reloaded so the page shows the new
									// limit.
									integralActSpecialBean = DAOFactory
											.getIntegralActSpecialDAO().getBean(
													specialId);
								} else {
									message = "多场次活动，需要选择场次！";
								}
							} else {
								// Non-session activities raise only the activity maximum; dateId
								// is ignored.
								DAOFactory.getIntegralActSpecialDAO()
										.increaseMaxEnterForNum(specialId,
												addNum);

								message = "活动增加名额成功！";

								String content = "活动名称:" + specialName
										+ "，增加名额：" + addNum;
								SystemUtil.createSystemLog(curLibcode, 321,
										content, curUser, createIp, now);

								integralActSpecialBean = DAOFactory
										.getIntegralActSpecialDAO()
										.getBean(specialId);
							}
						} else {
							message = "先选择活动名称！";
						}
					} else {
						message = "增加的名额数量必须为正数！";
					}
				}

				// Attendee list for the activity: the base condition is state 1, narrowed by
				// search, session, attendance state and the state filter.
				if (specialId != 0) {
					String actionLimit = " state = 1 AND special_id="
							+ specialId;

					// Search runs only when a key survived the checks; an unknown searchName adds
					// no condition.
					if (searchKey.length() != 0) {
						if (searchName.equals("rdid")) {
							int isSupplementCard = ConfigUtil
									.getIsSupplementCard(curLibcode);

							// rdid searches resolve card numbers as sign does, and on a hit both
							// searchKey and rdid take the reader id, so the filter and the page
							// show it.
							if (isSupplementCard == 1) {
								try {
									DAOFactory.getReaderDAO().findByPrimaryKey(
											searchKey);
								} catch (ObjectNotFoundException e) {
									try {
										DAOFactory.getReaderDAO()
												.findTmpReaderByPrimaryKey(
														searchKey);
									} catch (ObjectNotFoundException ex) {
										try {
											String rdid2 = DAOFactory
													.getReaderDAO()
													.getRdidByCardId(searchKey);
											if (rdid2.length() != 0)
												rdid = searchKey = rdid2;
										} catch (Exception e1) {
										}
									}
								}
							}
							// After a sign the filter uses rdid, which may hold the id resolved by
							// the sign branch; values are escaped with quoteLiteral.
							if (cmd.equals("sign"))
								actionLimit = actionLimit + " AND rdid = '"
										+ quoteLiteral(rdid) + "'";
							else {
								actionLimit = actionLimit + " AND rdid = '"
										+ quoteLiteral(searchKey) + "'";
							}
						} else if (searchName.equals("rdloginid")) {
							// A login id search matches readers in either the regular or the
							// temporary reader table.
							actionLimit = actionLimit
									+ " AND ((rdid IN (SELECT rdid FROM reader WHERE rdloginid = '"
									+ quoteLiteral(searchKey) + "'))"
									+ " OR (rdid IN (SELECT rdid FROM tmp_reader WHERE rdloginid = '"
									+ quoteLiteral(searchKey) + "')))";
						} else if (searchName.equals("rdname")) {
							actionLimit = actionLimit + " AND rdname = '"
									+ quoteLiteral(searchKey) + "'";
						} else if (searchName.equals("number")) {
							// A registration-number search parses the key as an int; non-numeric
							// text throws and ends in the error forward.
							actionLimit = actionLimit + " AND enter_for_number = "
									+ Integer.parseInt(searchKey.trim());
						}

					}

					// Session, attendance and state filters are appended only when they differ
					// from their no-filter values (0, 9 and 9).
					if (dateId != 0) {
						actionLimit = actionLimit + " AND date_id = "
								+ dateId;
					}
					if (attendanceState != 9) {
						actionLimit = actionLimit + " AND attendance_state = "
								+ attendanceState;
					}

					if (state != 9)
						actionLimit = actionLimit + " AND state = " + state;
					// Count and page use the same condition, so TotalBeans matches the filtered
					// list.
					totalBeans = DAOFactory.getReaderActionDAO()
							.getNumberOfReaderActionBeansByLimit(actionLimit);

					readerActionBeans = DAOFactory.getReaderActionDAO()
							.getBeansByLimit(offset, rows, sort, actionLimit);

					// Each bean is filled for display: first from its registration form fields,
					// then from the regular reader, else the temporary reader, else proxy data; a
					// non-empty proxy id finally overrides everything with the proxy's details.
					for (Iterator actionIter = readerActionBeans.iterator(); actionIter
							.hasNext();) {
						readerActionBean = (ReaderActionBean) actionIter.next();
						
						String actionRdid = readerActionBean.getRdid();
						// Registration fields: parents holds the contact number and definedField1
						// the name, while definedField2 is a sex text that maps 男 to 1 and 女 to 0;
						// any other text leaves sex unchanged.
						String mobile = readerActionBean.getParents();
						String field1 = readerActionBean.getDefinedField1();
						String field2 = readerActionBean.getDefinedField2();
						
						String proxyRdid=readerActionBean.getProxyRdid();
						String proxyRdname=readerActionBean.getProxyRdname();
						String proxyIdentity=readerActionBean.getProxyIdentity();
						String proxyRdsex=readerActionBean.getProxyRdsex();
						String proxyAge=readerActionBean.getProxyAge();
						String proxyMobile=readerActionBean.getProxyMobile();
						
						if(proxyRdid==null)
							proxyRdid="";
						if(proxyRdname==null)
							proxyRdname="";
						if(proxyIdentity==null)
							proxyIdentity="";
						if(proxyRdsex==null)
							proxyRdsex="";
						if(proxyAge==null)
							proxyAge="";
						if(proxyMobile==null)
							proxyMobile="";
						// A blank proxy age becomes '0' so Integer.parseInt below does not fail on
						// empty text; any other non-numeric age still throws into the error
						// forward.
						if (proxyAge.length() == 0)
							proxyAge = "0";
						if (mobile == null)
							mobile = "";
						if (field1 == null)
							field1 = "";

						if (field2 == null) {
							field2 = "";
						}
						readerActionBean.setMobile(mobile);
						readerActionBean.setRdname(field1);

						if (field2.length() != 0) {
							if (field2.equals("男")) {
								readerActionBean.setRdsex(1);
							}
							if (field2.equals("女")) {
								readerActionBean.setRdsex(0);
							}
						}
						// The regular reader's details replace the form fields; a temporary reader
						// gets an empty other-card number.
						try {
							readerBean = DAOFactory.getReaderDAO()
									.getBean(actionRdid);
							readerActionBean.setMobile(readerBean
									.getRdloginid());
							readerActionBean.setRdname(readerBean.getRdname());
							readerActionBean.setRdsex(readerBean.getRdsex());
							readerActionBean.setRdemail(readerBean
									.getRdemail());
							readerActionBean.setRdcertify(readerBean
									.getRdcertify());
							readerActionBean.setRdbirthday(DateUtil
									.formatDate(readerBean.getRdborndate()));
							readerActionBean.setRdunit(readerBean.getRdunit());
							readerActionBean.setOtherCardNo(readerBean.getOtherCardNo());
							
						} catch (Exception e) {
							try {
								readerBean = DAOFactory
										.getReaderDAO().getTmpReaderBean(
												actionRdid);
								readerActionBean.setMobile(readerBean
										.getRdloginid());
								readerActionBean.setRdname(readerBean
										.getRdname());
								readerActionBean.setRdsex(readerBean.getRdsex());
								readerActionBean.setRdemail(readerBean
										.getRdemail());
								readerActionBean.setRdcertify(readerBean
										.getRdcertify());
								readerActionBean.setRdbirthday(DateUtil
										.formatDate(readerBean.getRdborndate()));
								readerActionBean.setRdunit(readerBean
										.getRdunit());
								readerActionBean.setOtherCardNo("");
							} catch (Exception ex) {
								// Proxy data is used only when neither reader table knows the rdid
								// and a proxy name was recorded.
								if (proxyRdname.length()!=0) {
									readerActionBean.setMobile(proxyMobile);
									readerActionBean.setRdname(proxyRdname);
									readerActionBean.setRdcertify(proxyIdentity);
									readerActionBean.setRdsex(proxyRdsex.equals("1")?1:0);
									readerActionBean.setRdAge(Integer.parseInt(proxyAge));
								}
							}
						}
						// A proxy id on the record overrides reader data, so proxy registrations
						// always show the proxy's contact and identity.
						if(proxyRdid.length()!=0)
						{
							readerActionBean.setRdid(readerActionBean.getRdid());
							readerActionBean.setMobile(proxyMobile);
							readerActionBean.setRdname(proxyRdname);
							readerActionBean.setRdcertify(proxyIdentity);
							readerActionBean.setRdsex(proxyRdsex.equals("1")?1:0);
							readerActionBean.setRdAge(Integer.parseInt(proxyAge));
						}
					}
				}

				DateUtil.formatDate(now);
				// Sessions are listed by department, then day, then start time.
				sort = "depart_id ASC, action_date ASC, start_time ASC";

				// The session query uses the activity's library, or the admin's when no activity
				// was loaded.
				String limit = "special_id = " + specialId + " AND libcode = '"
						+ libcode + "'";
				Collection dateArrangeBeans = new ArrayList();
				DateArrangeBean dateArrangeBean = null;
				// Session lists are loaded only for session activities, and a failing dateId
				// lookup leaves the selected session null.
				if (actType == 2) {
					dateArrangeBeans = DAOFactory
							.getDateArrangeDAO().getBeansByLimit(sort,
									limit);
					if (dateId != 0)
						try {
							dateArrangeBean = DAOFactory
									.getDateArrangeDAO().getBean(
											dateId);
						} catch (Exception e) {
						}
				}
				target = "listReaderSign";

				// Page contract: these attribute names are what the list page reads; Message is
				// set again after the try.
				request.setAttribute("Message", message);
				request.setAttribute("ReaderActionBeans", readerActionBeans);
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("DateArrangeBean", dateArrangeBean);
				request.setAttribute("Offset", offset);
				request.setAttribute("Rows", rows);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("AttendanceState", attendanceState);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("DateId", dateId);
				request.setAttribute("ActType", actType);
				request.setAttribute("IsSignSuccess", isSignSuccess);
				request.setAttribute("IsSignOutSuccess", isSignOutSuccess);
				request.setAttribute("IsShowSearch", isShowSearch);
				request.setAttribute("State", state);
			}
		} catch (Exception e) {
			// Any exception, including permission and login failures, switches to the error
			// forward, with the exception message passed as the argument of the
			// errors.unknow.error key.
			System.out.println("Setting target to error:" + e);
			target = new String("error");

			// The errors object always holds one entry at this point, so saveErrors always runs.
			ActionErrors errors = new ActionErrors();
			errors.add("org.apache.struts.action.GLOBAL_ERROR",
					new ActionError("errors.unknow.error", e.getMessage()));
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}
		}
		request.setAttribute("Message", message);
		return mapping.findForward(target);
	}

	/**
	 * Escapes a value for a single-quoted SQL literal by doubling each quote, so a'b becomes a''b;
	 * null gives an empty string. It handles quotes only, so callers still place the result
	 * between quotes themselves.
	 */
	private static String quoteLiteral(String value) {
		if (value == null)
			return "";
		return value.replace("'", "''");
	}
}
