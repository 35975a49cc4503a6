/*
 * Serves admin pages for activity sign-ups and reader scores, and picks one of three commands from
 * the actionCmd parameter. "list" finds the activity specials visible to the admin, can
 * batch-update grade scores, and loads one page of sign-ups for the chosen special. "gradeExp"
 * writes every matching sign-up to an XLS workbook on the response. "listRdScoreRank" lists the
 * top readers by rdscore. Each branch builds SQL WHERE fragments as strings for the DAO calls,
 * stores its results as request attributes and forwards by target name; any exception sends the
 * request to the "error" forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Has no instance fields, so all state is kept in locals of one request and the single action
 * instance can serve requests at the same time.
 */
public class ReaderScoreAction extends Action {

	/**
	 * Returns the forward named by target. It stays "listReaderScore" when actionCmd matches no
	 * branch, becomes "list" or "listRdScoreRank" on success and "error" after any exception. It
	 * returns null when the HTTP method is rejected or after the export has written the response
	 * itself.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// This must run before any parameter is read, because the container decodes request
		// parameters only once. If it ran later, Chinese search keys and category names would be
		// decoded with the container default and not match the database.
		request.setCharacterEncoding("GBK");

		String target = "listReaderScore";
		String message = "";

		try {
			String method = request.getMethod();
			if (method == null)
				method = "";

			// Only the listed methods go on. Any other method, such as PUT or DELETE, returns
			// null, so no forward happens and the response is left untouched.
			if (!(method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get") || method.equalsIgnoreCase("head")
					|| method.equalsIgnoreCase("trace") || method.equalsIgnoreCase("connect") || method
					.equalsIgnoreCase("options")))
				return null;

			OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
			// An admin ID of 0 marks a session with no login. The NotLoginException thrown below
			// is caught by the outer catch and turned into the error forward with its message.
			OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
			AdminPermission permission = onlineAdmin.getPermission();
			String actionCmd = ParamUtil.getParameter(request, "actionCmd");

			// 确认当前的登录者身份
			if (onlineAdmin.getAdminID() == 0) {
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			}

			String curLibcode = onlineAdmin.getLibCode();
			String curUser = onlineAdmin.getAdminName();
			String createIp = request.getRemoteAddr();
			// One timestamp serves the whole request: the default date range, reader notices and
			// the system log entry all share it.
			Timestamp now = DateUtil.getCurrentCNTimestamp();

			if (actionCmd.equals("list")) {
				// This check runs before any parameter is read or any data is loaded. Whatever it
				// throws reaches the outer catch.
				permission.ensureCanGradeManagement();

				// 获得浏览界面参数
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				// The default 9 means "all types": an act_type condition is added only when the
				// value differs from 9.
				int specialActType = ParamUtil.getParameterInt(request, "specialActType", 9);
				ParamUtil.getParameterInt(request, "specialState", 1);
				// The default 9 means "any attendance state", in the same way as specialActType,
				// both here and in the export branch.
				int attendanceState = ParamUtil.getParameterInt(request, "attendanceState", 9);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				String timeName = ParamUtil.getParameter(request, "timeName");
				String actionDate = ParamUtil.getParameter(request, "actionDate");
				String actStartDate = ParamUtil.getParameter(request, "actStartDate");
				String actEndDate = ParamUtil.getParameter(request, "actEndDate");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String cmd = ParamUtil.getParameter(request, "cmd");

				// 参数过滤
				if (StringUtil.isForbiddenString(timeName))
					timeName = "";
				// Each free-text parameter is blanked if it holds a forbidden string or character.
				// A blank value later means "use the default" or "no filter", never an error.
				if (StringUtil.isForbiddenChar(timeName))
					timeName = "";
				if (StringUtil.isForbiddenString(actionDate))
					actionDate = "";
				if (StringUtil.isForbiddenChar(actionDate))
					actionDate = "";
				if (StringUtil.isForbiddenString(actStartDate))
					actStartDate = "";
				if (StringUtil.isForbiddenChar(actStartDate))
					actStartDate = "";
				if (StringUtil.isForbiddenString(actEndDate))
					actEndDate = "";
				if (StringUtil.isForbiddenChar(actEndDate))
					actEndDate = "";
				if (StringUtil.isForbiddenString(searchName))
					searchName = "";
				if (StringUtil.isForbiddenChar(searchName))
					searchName = "";
				if (StringUtil.isForbiddenString(searchKey))
					searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey))
					searchKey = "";

				// 初始化数据
				String sort = "enter_for_number ASC";
				// 非总行只能看本行数据
				if (!curLibcode.equals("999")) {
					libcode = curLibcode;
				}

				// These stay 0 unless a special and its sign-ups load. totalBeans drives paging in
				// the view.
				int totalBeans = 0; // 所有读者报名数
				int onTimeScore = 0; // 按时到得分值
				int isSignSuccess = 0; // 是否签到成功

				// This sets libcode to the admin's own code whatever the branch above chose. The
				// category and special queries below use this value, and it changes again only
				// when a selected special is loaded.
				libcode = curLibcode; // 暂时标记

				// 产生默认的时间查询条件
				if (timeName.length() == 0) {
					// With no time field chosen, the activity-time overlap test below is used
					// instead of creation time.
					timeName = "actDate";
				}
				// The end date is replaced only together with the start date. So a request with
				// only an end date gets the range from today to today, and its end date is
				// dropped.
				if (actStartDate.length() == 0) {
					actStartDate = DateUtil.formatDate(now);
					actEndDate = DateUtil.formatDate(now);
				}

				// 默认的图书馆
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				// 活动的图书馆区域
				Collection parentCategoryBeans = new ArrayList();
				// 活动类型管理
				Collection childCategoryBeans = new ArrayList();
				// Categories load only for a non-empty libcode. When user category limits are on
				// and the admin has ids such as "3;7", they become "3,7". Parents are then
				// replaced by those ids, and children by the children of those parents. If the
				// parents have no children, the libcode-wide child list is kept.
				if (libcode.length() != 0) {
					parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
					childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
					if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ",");
							// 过滤图书馆区域
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
							// 过滤活动类型
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}
					}
				}

				// 读者报名列表
				Collection readerActionBeans = new ArrayList();
				// 加载图书馆的活动专刊列表
				String specialQuery = new StringBuilder("libcode = '").append(libcode).append("'").toString();
				// 活动类别
				if (categoryId != 0) {
					// Stays empty unless the chosen category is top-level and has children. An
					// empty value makes the query fall back to an equality test on categoryId
					// alone.
					String childCategoryIds = "";
					try {
						// 判断指定分类是否为一级分类
						IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(
								categoryId);
						// A top-level category (pId 0) also covers its children. For example,
						// category 12 with children 4 and 5 gives "category_id IN (4,5,12)". A
						// failed lookup is swallowed and leaves the equality test in place.
						if (categoryBean.getPId() == 0) {
							// 得到父的子分类
							Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int count = 0;
							for (Iterator categoryIter = childBeans.iterator(); categoryIter.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter.next();
								childCategoryIds += childBean.getId();
								// Compares against size-1 so a comma follows every id except the
								// last, which keeps "4,5" free of a trailing comma.
								if (count < childBeans.size() - 1) // 非最后一个
									childCategoryIds += ",";
								count++;
							}
						}
					} catch (Exception e) {
					}
					if (childCategoryIds.length() != 0) {
						// 包含二级图书馆区域中的活动
						specialQuery += " AND category_id IN (" + childCategoryIds + "," + categoryId + ")";
					} else {
						specialQuery += " AND category_id = " + categoryId;
					}
				} else {
					// With no category chosen and limits on, specials are restricted to the
					// admin's permitted parents plus their children. For example, pIds "3;7" with
					// children 4 and 5 gives "4,5, 3,7". If the admin has no ids, cIds stays "0",
					// so the list is never empty.
					if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ",");
							// 过滤活动类型
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
							}
							cIds += ", " + pIds;
						}
						specialQuery += "AND category_id IN (" + cIds + ")";
					}
					// This is ANDed with any condition above, so a special must also fall within
					// the full child-category list returned by CommonUtil.
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length() != 0) {
						// 包含二级图书馆区域中的活动
						specialQuery += " AND category_id IN (" + childCategoryIdsStr + ")";
					}
				}
				// 添加按时间过滤条件
				if (actStartDate.length() != 0) {
					if (specialQuery.length() != 0)
						specialQuery += " AND ";
					// Dates are compared as fixed-width 'YYYY-MM-DD' strings, so string order is
					// the same as date order and both bounds are inclusive. In the activity-time
					// branch a special matches if it is running on the start day or starts within
					// the range. So a multi-day activity that began before the range still matches
					// if it covers the start day.
					if (timeName.equals("createDate")) {
						// 创建时间
						specialQuery += "TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + escapeSqlLiteral(actStartDate) + "' AND "
								+ "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + escapeSqlLiteral(actEndDate) + "'";
					} else {
						// 活动时间
						specialQuery += "((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + escapeSqlLiteral(actStartDate) + "' AND "
								+ "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + escapeSqlLiteral(actStartDate) + "')"
								+ " OR (TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '" + escapeSqlLiteral(actStartDate) + "' AND "
								+ "TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + escapeSqlLiteral(actEndDate) + "'))";
					}
				}
				// 添加按活动类型过滤条件
				if (specialActType != 9) {
					if (specialQuery.length() != 0)
						specialQuery += " AND ";
					// specialActType comes from getParameterInt, so it is always an integer and is
					// written without quotes.
					specialQuery += "act_type = " + specialActType;
				}

				// 根据图书馆条件读取活动专刊列表
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);

				// 如果未选择活动专刊,则默认为第一个活动专刊
				if (specialId == 0) {
					// When no special is chosen, the first one in DAO order is used. The loop
					// breaks after one element. An empty collection leaves specialId at 0, which
					// skips the sign-up query and the date arrangements.
					for (Iterator specialIter = specialBeans.iterator(); specialIter.hasNext();) {
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter.next();
						specialId = specialBean.getId();
						break;
					}
				}

				// 获取活动专刊的具体信息
				IntegralActSpecialBean integralActSpecialBean = null;
				int actType = 0;
				if (specialId != 0) {
					try {
						// libcode, actType and onTimeScore come from the special itself. If the
						// lookup fails, they keep their earlier values, and actType 0 leaves the
						// session arrangements empty.
						integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
						actType = integralActSpecialBean.getActType();
						libcode = integralActSpecialBean.getLibcode();
						onTimeScore = integralActSpecialBean.getOnTimeScore();
					} catch (Exception e) {
					}
				}

				String actionLimit = "";

				// 更新工作人员的评语
				if (cmd.equals("updateGrade")) {
					// The three arrays are parallel and matched by index, one entry per submitted
					// row. Parsing the id is outside the per-row try, so only failures in score
					// parsing or the update skip a single row.
					String[] actionIdArray = request.getParameterValues("ids");
					String[] gradeScoreArray = request.getParameterValues("gradeScore");
					String[] valuationArray = request.getParameterValues("valuation");
					int success = 0;
					for (int i = 0; i < actionIdArray.length; i++) {
						int actionId = Integer.parseInt(actionIdArray[i]);
						try {
							int gradeScore = Integer.parseInt(gradeScoreArray[i]);
							String valuation = valuationArray[i];
							if (valuation == null)
								valuation = "";
							// 更新到数据库
							DAOFactory.getReaderActionDAO().updateGradeScore(actionId, gradeScore, valuation);
							// A row counts as done once the update returns, before the reader is
							// notified. A failed notice therefore neither reduces the count nor
							// undoes the update.
							success++;
							// 发送通知给活动参与者
							try {
								ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(actionId);
								String rdid = readerActionBean.getRdid();
								// 获取活动信息
								int spid = readerActionBean.getSpecialId();
								// 活动名称
								String specialName = CommonUtil.getSpecialName(spid);
								// 活动时间
								String actionTimeStr = "";
								// A sign-up linked to a session arrangement (dateId not 0) shows
								// that session's date and time segment. Otherwise the special's
								// own activity time is used.
								if (readerActionBean.getDateId() != 0) {
									actionTimeStr = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId())
											+ " " + CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
								} else {
									actionTimeStr = CommonUtil.getSpecialActionTime(spid);
								}
								// 创建系统消息
								String messageContent = "工作人员修改活动成绩表现分，活动名称:" + specialName + "，活动时间："
										+ actionTimeStr + "，成绩表现分：" + gradeScore + "，评语：" + valuation;
								// Sends the changed score and comment to the reader as a system
								// message. Any failure while building or sending it is swallowed
								// and does not affect the other rows.
								SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
							} catch (Exception e) {
							}
						} catch (Exception e) {
						}
					}
					// The count shown to the admin and written to the system log covers only the
					// rows whose update returned without error.
					message = "成功修改成绩记录数（" + success + "）！";
					SystemUtil.createSystemLog(curLibcode, 160, "修改成绩记录数（" + success + "）", curUser, createIp, now);
				}

				// 加载活动对应的报名者列表：设置加载报名列表的过滤条件
				if (specialId != 0) {
					// The filter is built only when a special is selected, so without one no
					// sign-ups are queried and totalBeans stays 0.
					actionLimit += " special_id=" + specialId;
					if (searchKey.length() != 0) {
						// 按读者编号
						if (searchName.equals("rdid")) {
							// With supplement cards enabled, a key that is neither a regular nor a
							// supplementary reader id is tried as a card id. If that resolves,
							// searchKey is replaced by the resolved rdid, so the SearchKey
							// attribute shows the rdid and not what was typed.
							int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
							if (isSupplementCard == 1) { // 启用了补录卡则检查是否存在
								try {
									DAOFactory.getReaderDAO().findByPrimaryKey(searchKey); // 检查读者是否存在
								} catch (ObjectNotFoundException e) {
									try {
										DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey); // 检查补录读者是否存在
									} catch (ObjectNotFoundException ex) {
										// 补录读者也不存在时，按卡号查找读者编号
										try {
											String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
											if (rdid2.length() != 0) {
												searchKey = rdid2;
											}
										} catch (Exception ex2) {
										}
									}
								}
							}
							actionLimit += " AND rdid = '" + escapeSqlLiteral(searchKey) + "'";
						}
						// 按读者姓名
						else if (searchName.equals("rdname")) {
							actionLimit += " AND rdname = '" + escapeSqlLiteral(searchKey) + "'";
						}
						// 按报名序号
						else if (searchName.equals("enter_for_number")) {
							// The key is parsed as a long and written without quotes. A
							// non-numeric key throws NumberFormatException, which reaches the
							// outer catch and the error forward.
							actionLimit += " AND enter_for_number = " + Long.parseLong(searchKey.trim());
						}
					}
					// 按活动时间分开
					if (dateId != 0) {
						actionLimit += " AND date_id = " + dateId;
					}
					if (attendanceState != 9) {
						actionLimit += " AND attendance_state = " + attendanceState;
					}
					// The count and the page use the same filter, so TotalBeans matches the data
					// being paged. offset and rows select the page, ordered by enter_for_number.
					totalBeans = DAOFactory.getReaderActionDAO().getNumberOfReaderActionBeansByLimit(actionLimit);
					readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(offset, rows, sort, actionLimit);

					// 补全报名者的读者信息
					for (Iterator actionIter = readerActionBeans.iterator(); actionIter.hasNext();) {
						// Display fields are first filled from the sign-up form: parents is the
						// phone, definedField1 the name, and definedField2 the sex ("男" is 1, "女"
						// is 0). A regular reader record overwrites them if found, otherwise a
						// supplementary reader record does. If neither exists, the form values
						// remain.
						ReaderActionBean readerActionBean = (ReaderActionBean) actionIter.next();
						String actionRdid = readerActionBean.getRdid();
						String mobile = readerActionBean.getParents();
						String field1 = readerActionBean.getDefinedField1();
						String field2 = readerActionBean.getDefinedField2();
						if (mobile == null)
							mobile = "";
						if (field1 == null)
							field1 = "";
						if (field2 == null)
							field2 = "";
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
						try {
							// 得到正常读者信息
							ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(actionRdid);
							readerActionBean.setMobile(readerBean.getRdloginid());
							readerActionBean.setRdname(readerBean.getRdname());
							readerActionBean.setRdsex(readerBean.getRdsex());
							readerActionBean.setRdemail(readerBean.getRdemail());
							readerActionBean.setRdcertify(readerBean.getRdcertify());
							readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
							readerActionBean.setRdunit(readerBean.getRdunit());
						} catch (Exception e) {
							try {
								// 得到补录的信息
								ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(actionRdid);
								readerActionBean.setMobile(readerBean.getRdloginid());
								readerActionBean.setRdname(readerBean.getRdname());
								readerActionBean.setRdsex(readerBean.getRdsex());
								readerActionBean.setRdemail(readerBean.getRdemail());
								readerActionBean.setRdcertify(readerBean.getRdcertify());
								readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
								readerActionBean.setRdunit(readerBean.getRdunit());
							} catch (Exception e2) {
							}
						}
					}
				}

				// 加入场次时间安排
				DateUtil.formatDate(now);
				// Sessions are sorted by department, then date, then start time, and filtered to
				// the current special and libcode.
				String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
				String limit = "special_id = " + specialId + " AND libcode = '" + libcode + "'";

				Collection dateArrangeBeans = new ArrayList();
				DateArrangeBean dateArrangeBean = null;
				// Only act type 2 has per-session arrangements, so for other types the list stays
				// empty and DateArrangeBean stays null.
				if (actType == 2) {
					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
					// 加载已选择的场次时间段
					if (dateId != 0) {
						try {
							// A session id that no longer exists leaves the selected session null
							// instead of failing the page.
							dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
						} catch (Exception e) {
							dateArrangeBean = null;
						}
					}
				}

				// Every attribute below is set even when its value is empty or zero, so the view
				// can read each name without a null check on the attribute itself.
				target = new String("list");
				request.setAttribute("Message", message);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("SpecialActType", specialActType);
				request.setAttribute("TimeName", timeName);
				request.setAttribute("ActStartDate", actStartDate);
				request.setAttribute("ActEndDate", actEndDate);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("ReaderActionBeans", readerActionBeans);
				// 活动场次和时间管理
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("DateArrangeBean", dateArrangeBean);
				request.setAttribute("Offset", offset);
				request.setAttribute("Rows", rows);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("AttendanceState", attendanceState);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
				request.setAttribute("DateId", dateId);
				request.setAttribute("ActionDate", actionDate);
				request.setAttribute("ActType", actType);
				request.setAttribute("IsSignSuccess", isSignSuccess);
			} else {
				// 导出成绩表Excel文件
				if (actionCmd.equals("gradeExp")) {
					// 检查权限
					permission.ensureCanReaderScoresList();

					// 获得浏览界面参数
					String libcode = ParamUtil.getParameter(request, "libcode");
					int attendanceState = ParamUtil.getParameterInt(request, "attendanceState", 9);
					// Unlike the list branch, no special is picked by default, and a rdid search
					// here does not try card-id resolution.
					int specialId = ParamUtil.getParameterInt(request, "specialId");
					int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
					String searchName = ParamUtil.getParameter(request, "searchName");
					String searchKey = ParamUtil.getParameter(request, "searchKey");

					// 参数过滤
					if (StringUtil.isForbiddenString(searchName))
						searchName = "";
					if (StringUtil.isForbiddenChar(searchName))
						searchName = "";
					if (StringUtil.isForbiddenString(searchKey))
						searchKey = "";
					if (StringUtil.isForbiddenChar(searchKey))
						searchKey = "";

					// 初始化数据
					libcode = curLibcode; // 暂时标记
					String actionLimit = "";

					// 加载活动对应的报名者列表：设置加载报名列表的过滤条件
					{
						// special_id is always part of this filter, so the export covers one
						// special's sign-ups, narrowed by the same optional search, session and
						// attendance filters as the list.
						actionLimit += " special_id=" + specialId;
						if (searchKey.length() != 0) {
							// 按读者编号
							if (searchName.equals("rdid")) {
								actionLimit += " AND rdid = '" + escapeSqlLiteral(searchKey) + "'";
							}
							// 按读者姓名
							else if (searchName.equals("rdname")) {
								actionLimit += " AND rdname = '" + escapeSqlLiteral(searchKey) + "'";
							}
							// 按报名序号
							else if (searchName.equals("enter_for_number")) {
								actionLimit += " AND enter_for_number = " + Long.parseLong(searchKey.trim());
							}
						}
						// 获取活动专刊的具体信息
						IntegralActSpecialBean integralActSpecialBean = null;
						int actType = 0;
						if (specialId != 0) {
							try {
								integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
								actType = integralActSpecialBean.getActType();
							} catch (Exception e) {
							}
						}
						// 按活动时间分开
						if (dateId != 0) {
							actionLimit += " AND date_id = " + dateId;
						}
						if (attendanceState != 9) {
							actionLimit += " AND attendance_state = " + attendanceState;
						}
						int totalBeans = 0;

						// 第一步，创建一个webbook，对应一个Excel文件
						HSSFWorkbook wb = new HSSFWorkbook();
						String excelHeaderStr = "报名序号|姓名|性别|证号|读者类型|身份证号|手机号码|Email|单位或学校|报名时间|报名状态|签到时间|考勤状态|考勤分|总得分|成绩表现分|评语";
						// Act type 2 inserts an activity time slot column before the comment
						// column, giving 18 columns instead of 17. The column widths and the cells
						// at 16 and 17 follow the same switch, so headers and data stay aligned.
						if (actType == 2) {
							excelHeaderStr = "报名序号|姓名|性别|证号|读者类型|身份证号|手机号码|Email|单位或学校|报名时间|报名状态|签到时间|考勤状态|考勤分|总得分|成绩表现分|活动时段|评语";
						}
						String[] excelHeader = StringUtil.getStringArray(excelHeaderStr, "|");
						// Unlike the list, every matching row is loaded at once with no offset or
						// row limit, ordered by sign-up number.
						Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(
								"enter_for_number ASC", actionLimit);
						// 第二步，在webbook中添加一个sheet,对应Excel文件中的sheet
						HSSFSheet sheet = wb.createSheet("sheet");
						// POI column widths are in 1/256 of a character width, so 3000 is about 11
						// characters wide.
						sheet.setColumnWidth(0, 3000);
						sheet.setColumnWidth(1, 3000);
						sheet.setColumnWidth(2, 2000);
						sheet.setColumnWidth(3, 6000);
						sheet.setColumnWidth(4, 6000);
						sheet.setColumnWidth(5, 5000);
						sheet.setColumnWidth(6, 5000);
						sheet.setColumnWidth(7, 5000);
						sheet.setColumnWidth(8, 6000);
						sheet.setColumnWidth(9, 6000);
						sheet.setColumnWidth(10, 3000);
						sheet.setColumnWidth(11, 6000);
						sheet.setColumnWidth(12, 3000);
						sheet.setColumnWidth(13, 3000);
						sheet.setColumnWidth(14, 3000);
						sheet.setColumnWidth(15, 4000);
						if (actType == 2) {
							sheet.setColumnWidth(16, 8000);
							sheet.setColumnWidth(17, 10000);
						} else {
							sheet.setColumnWidth(16, 10000);
						}

						// 第三步，在sheet中添加表头第0行
						HSSFRow row = sheet.createRow(0);
						// 第四步，创建单元格，并设置值表头 设置表头居中
						HSSFCellStyle style = wb.createCellStyle();
						// The centered style is used only for the header row; data cells keep the
						// default style.
						style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
						for (int i = 0; i < excelHeader.length; i++) {
							HSSFCell cell = row.createCell(i);
							cell.setCellValue(excelHeader[i]);
							cell.setCellStyle(style);
						}

						// Counts the data rows written. Each row goes to index sheetRow + 1
						// because row 0 holds the header.
						int sheetRow = 0;
						for (Iterator actionIter = readerActionBeans.iterator(); actionIter.hasNext();) {
							ReaderActionBean readerActionBean = (ReaderActionBean) actionIter.next();
							String actionRdid = readerActionBean.getRdid();
							String mobile = readerActionBean.getParents();
							String field1 = readerActionBean.getDefinedField1();
							String field2 = readerActionBean.getDefinedField2();
							if (mobile == null)
								mobile = "";
							if (field1 == null)
								field1 = "";
							if (field2 == null)
								field2 = "";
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
							try {
								// 得到正常读者信息
								ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(actionRdid);
								// The reader type code is translated to its display name. If the
								// translation fails, the raw code is exported instead.
								String rdtype = readerBean.getRdtype();
								try {
									rdtype = DAOFactory.getReaderDAO().getRcTypeName(rdtype);/* 获取读者类型的中文名称 */
								} catch (Exception e) {
								}
								readerActionBean.setMobile(readerBean.getRdloginid());
								readerActionBean.setRdname(readerBean.getRdname());
								readerActionBean.setRdsex(readerBean.getRdsex());
								readerActionBean.setRdemail(readerBean.getRdemail());
								readerActionBean.setRdtype(rdtype);
								readerActionBean.setRdcertify(readerBean.getRdcertify());
								readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
								readerActionBean.setRdunit(readerBean.getRdunit());
							} catch (Exception e) {
								try {
									// 得到补录的信息
									ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(actionRdid);
									readerActionBean.setMobile(readerBean.getRdloginid());
									readerActionBean.setRdname(readerBean.getRdname());
									readerActionBean.setRdsex(readerBean.getRdsex());
									readerActionBean.setRdemail(readerBean.getRdemail());
									// Supplementary readers have no type lookup and always get the
									// fixed label "网上注册读者" (online-registered reader).
									readerActionBean.setRdtype("网上注册读者");
									readerActionBean.setRdcertify(readerBean.getRdcertify());
									readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
									readerActionBean.setRdunit(readerBean.getRdunit());
								} catch (Exception e2) {
								}
							}
							// 第五步，写入每一行的内容
							row = sheet.createRow(sheetRow + 1);
							row.createCell(0).setCellValue(readerActionBean.getEnterForNumber());
							row.createCell(1).setCellValue(readerActionBean.getRdname());
							// Only sex value 1 prints "男"; any other value, including one never
							// set, prints "女".
							row.createCell(2).setCellValue(readerActionBean.getRdsex() == 1 ? "男" : "女");
							row.createCell(3).setCellValue(readerActionBean.getRdid());
							row.createCell(4).setCellValue(readerActionBean.getRdtype());
							row.createCell(5).setCellValue(readerActionBean.getRdcertify());
							row.createCell(6).setCellValue(readerActionBean.getMobile());
							row.createCell(7).setCellValue(readerActionBean.getRdemail());
							row.createCell(8).setCellValue(readerActionBean.getRdunit());
							row.createCell(9).setCellValue(
									DateUtil.formatTime(readerActionBean.getEnterForTime()));
							// State 0 prints "未确认" (unconfirmed) and any other state prints "已确认"
							// (confirmed).
							row.createCell(10).setCellValue(readerActionBean.getState() == 0 ? "未确认" : "已确认");
							// For attendance state 5 a dash is printed instead of formatting the
							// sign-in time.
							row.createCell(11).setCellValue(
									readerActionBean.getAttendanceState() == 5 ? "—" : DateUtil
											.formatTime(readerActionBean.getRegisterTime()));
							row.createCell(12).setCellValue(
									CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
							row.createCell(13).setCellValue(readerActionBean.getAttendanceScore());
							row.createCell(14).setCellValue(readerActionBean.getTotalScore());
							row.createCell(15).setCellValue(readerActionBean.getGradeScores());
							if (actType == 2) {
								// 添加所对应的活动时段
								int dId = readerActionBean.getDateId();
								String dateArrangeStr = "";
								if (dId != 0) {
									try {
										// The slot prints as "date start ~ end [department]". A
										// missing arrangement or a lookup error leaves the cell
										// blank, and the row is still written.
										DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dId);
										int departId = dateArrangeBean.getDepartId();
										String departName = CommonUtil.getDepartmentName(departId);
										dateArrangeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " "
												+ dateArrangeBean.getStartTime() + " ~ " + dateArrangeBean.getEndTime()
												+ " [" + departName + "]";
									} catch (Exception e) {
									}
								}
								row.createCell(16).setCellValue(dateArrangeStr);
								row.createCell(17).setCellValue(readerActionBean.getValuation());
							} else {
								row.createCell(16).setCellValue(readerActionBean.getValuation());
							}
							sheetRow++;
						}
						// 第六步，将文件输入到客户端浏览器让用户选择保存目录
						response.setContentType("application/vnd.ms-excel");
						response.setHeader("Content-disposition", "attachment;filename=reader.xls");
						OutputStream ouputStream = response.getOutputStream();
						wb.write(ouputStream);
						ouputStream.flush();
						ouputStream.close();
						return null;
					}
				}
				// 读者排行榜
				else if (actionCmd.equals("listRdScoreRank")) {
					// 检查权限
					permission.ensureCanReaderScoresList();

					// 获取浏览界面参数
					int type = ParamUtil.getParameterInt(request, "type");
					// The offset is fixed at 0, so this is a top-N list; by default the top 10.
					int rows = ParamUtil.getParameterInt(request, "rows", 10);
					String libcode = ParamUtil.getParameter(request, "libcode");
					String order = ParamUtil.getParameter(request, "order");

					// 参数过滤
					if (StringUtil.isForbiddenString(libcode))
						libcode = "";
					if (StringUtil.isForbiddenChar(libcode))
						libcode = "";
					if (StringUtil.isForbiddenString(order))
						order = "";
					if (StringUtil.isForbiddenChar(order))
						order = "";

					// 初始化数据
					String limit = "";
					Collection readerBeans = new ArrayList();

					// A blank libcode, including one blanked by the filter, adds no condition, so
					// readers from all libraries are ranked.
					if (libcode.length() != 0) {
						limit = "rdlib = '" + escapeSqlLiteral(libcode) + "'";
					}
					if (type == 0) {
						// Sorts on rdscore, and the filtered order value is passed to the DAO
						// unchanged.
						readerBeans = DAOFactory.getReaderDAO().getTmpReaderBeansByLimit(0, rows, "rdscore", order,
								limit);
					}
					if (type == 1) {
						readerBeans = DAOFactory.getReaderDAO().getReaderBeansByLimit(0, rows, "rdscore", order, limit);
					}

					target = new String("listRdScoreRank");
					request.setAttribute("ReaderBeans", readerBeans);
					request.setAttribute("Type", type);
					request.setAttribute("Rows", rows);
					request.setAttribute("Libcode", libcode);
					request.setAttribute("Order", order);
				}
			}
		} catch (Exception e) {
			// Every failure goes through here: not logged in, permission checks, number parsing
			// and DAO errors. The exception message is shown through the "errors.unknow.error"
			// key.
			System.err.println("Setting target to error");
			target = new String("error");

			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));

			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}
		}
		// Forward control to the select target
		return (mapping.findForward(target));
	}

	/**
	 * Doubles each single quote so the value stays inside a '...' SQL literal; for example O'Neil
	 * becomes O''Neil. It is used only on values placed between quotes, and a null value throws
	 * NullPointerException.
	 */
	private static String escapeSqlLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Logs the exception with a logger named after the class of o, then stores the same global
	 * "errors.unknow.error" message that the catch in execute builds.
	 */
	private void saveError(Object o, HttpServletRequest request, Exception e) {
		Logger log = (Logger) Logger.getInstance(o.getClass());
		log.error("Action Execution Error!", e);
		ActionErrors errors = new ActionErrors();
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));
		saveErrors(request, errors);
	}
}
