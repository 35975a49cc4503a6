/*
 * Serves one Struts action that manages event e-tickets for the logged-in administrator's library,
 * choosing a branch by the actionCmd request parameter. Each branch checks a permission on the
 * admin's AdminPermission, reads and clears request parameters, calls DAOs through DAOFactory,
 * writes system log entries, then stores results as request attributes and names the forward that
 * renders them. The list branches first apply an optional cmd (create, delete, deleteBatch) and
 * then rebuild the listing, so the page shows the state after the change. Filters reach the DAOs
 * as SQL WHERE fragments built here by string concatenation, with columnName and escapeLiteral
 * applied to user-supplied names and values. Any exception escaping a branch sends the request to
 * the error forward with its message.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.XmlUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Keeps no fields: all state lives in the request, the session's OnlineAdmin and the DAOs, and one
 * execute call handles every command.
 */
public class ActionEticketAction extends Action {
	/**
	 * Returns the forward named by target, which starts as success and is overwritten by each
	 * branch; an unknown actionCmd leaves it as success with an empty Message. Returns null, so
	 * nothing is forwarded, for HTTP methods outside the accepted set.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The encoding must be set before any parameter is read, or the container decodes the GBK
		// form values with its default charset.
		request.setCharacterEncoding("GBK");
		String target = new String("success");

		// A Struts cancel submission skips all processing and goes straight to success.
		if (isCancelled(request)) {
			return (mapping.findForward("success"));
		}

		String message = "";
		try {
			String method = request.getMethod();

			if (method == null) {
				method = "";
			}

			// GET, POST, HEAD, TRACE, CONNECT and OPTIONS pass; any other method, including a null
			// one turned into an empty string, makes execute return null.
			if (!(method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get")
					|| method.equalsIgnoreCase("head") || method
						.equalsIgnoreCase("trace"))) {
				if (!(method.equalsIgnoreCase("connect") || method
						.equalsIgnoreCase("options"))) {
					return null;
				}
			}

			OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
			OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
			AdminPermission permission = onlineAdmin.getPermission();

			String actionCmd = ParamUtil.getParameter(request, "actionCmd");

			// An admin ID of 0 means no login; the NotLoginException falls to the outer catch and
			// yields the error forward.
			if (onlineAdmin.getAdminID() == 0)
				throw new NotLoginException("您还未登录系统，或系统超时退出！");

			String curLibcode = onlineAdmin.getLibCode();
			String curUser = onlineAdmin.getAdminName();
			String createIp = request.getRemoteAddr();
			// now is the shared timestamp for defaults and log entries in every branch; ticket
			// creation and SMS sending refresh it per item.
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			if (actionCmd.equals("list")) {
				permission.ensureCanEticketList();
				// specialActType defaults to 9, which the type filter below treats as any type.
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				int specialActType = ParamUtil.getParameterInt(request,
						"specialActType", 9);
				String createStartDate = ParamUtil.getParameter(request,
						"createStartDate");
				String createEndDate = ParamUtil.getParameter(request, "createEndDate");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				int eticketNumber = ParamUtil
						.getParameterInt(request, "eticketNumber", 0);
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libcode = ParamUtil.getParameter(request, "libcode");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");

				// Each text filter is cleared rather than rejected when StringUtil flags a
				// forbidden string or character, so a flagged value behaves as if the field were
				// blank and receives the defaults below.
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
				String specialLimit = "";

				// The libcode parameter is always replaced by the admin's own library code, so
				// every query and every created ticket is scoped to that library.
				libcode = curLibcode;
				String month;
				// An empty start date becomes the month string plus '-01' and an empty end date
				// becomes today, so the default listing runs from the first of the month to today.
				if (createStartDate.length() == 0) {
					month = DateUtil.getMonthFromTime(now);
					createStartDate = month + "-" + "01";
				}

				if (createEndDate.length() == 0) {
					createEndDate = DateUtil.formatDate(now);
				}

				// These collections fill the category choices on the page; when category limiting
				// is on they are narrowed to the admin's assigned parents and their children.
				Collection parentCategoryBeans = DAOFactory
						.getIntegralActCategoryDAO().getParentByLibcode(libcode);
				Collection childCategoryBeans = DAOFactory
						.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);

				// 根据管理员的活动权限，限制显示的父类和子类活动分类
				if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
					// Assigned IDs are stored semicolon-separated, e.g. '3;7' becomes '3,7' for
					// the IN lists. If the assigned parents have no children, the library-wide
					// child list stays in place.
					String pIds = onlineAdmin.getActionCategoryIds();
					String cIds = "0";
					if (pIds != null && !"".equals(pIds)) {
						pIds = pIds.replace(";", ",");
						parentCategoryBeans = DAOFactory
								.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);

						Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO()
								.getCidsByPids(pIds);
						if (cIdsArray.size() != 0) {
							cIds = StringUtils.join(cIdsArray.toArray(), ",");
							childCategoryBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getCategoryBeansByIds(cIds);
						}
					}
				}

				if (cmd.equals("createEticket")) {
					permission.ensureCanEticketAdd();
					// Nothing is created without a special and a nonzero count; a negative count
					// makes the loop run zero times but still writes the log entry below.
					// Numbering restarts at 1 on every call.
					if (specialId != 0 && eticketNumber != 0) {
						for (int i = 0; i < eticketNumber; i++) {
							try {
								int ticketNumber = i + 1;
								String ticketNumberCode = String.valueOf(ticketNumber);
								// Refreshed per ticket so each ticket's timestamps and code come
								// from its own clock reading.
								now = DateUtil.getCurrentCNTimestamp();
								String timeCode = String.valueOf(now.getTime());
								Random random = new Random();
								// Appends the ticket number and four random digits, each 0 to 8
								// because nextInt(9) excludes 9, to the millisecond clock value.
								timeCode = timeCode + ticketNumber + random.nextInt(9)
										+ random.nextInt(9) + random.nextInt(9)
										+ random.nextInt(9);
								// Keeps only the last 14 characters. Example: a 13-digit
								// millisecond value, ticket 5 and random digits 3, 0, 7, 1 give 18
								// characters; dropping the first 4 leaves the last 9 clock digits,
								// then '5', then '3071'. For ticket 12 the string is 19 long, so
								// only 8 clock digits remain.
								if (timeCode.length() > 14)
									timeCode = timeCode.substring(timeCode.length() - 14,
											timeCode.length());

								// A failure creating one ticket is swallowed, so the rest of the
								// batch is still attempted.
								DAOFactory.getActionEticketDAO().create(libcode,
										specialId, ticketNumber, ticketNumberCode, "",
										"", 0, curUser, now, 0, now, timeCode);
							} catch (Exception e) {
							}
						}

						// One log entry with code 185 covers the whole batch and records the
						// requested count, not the number of rows actually created.
						if (eticketNumber != 0) {
							String specialName = "";
							try {
								// If the special cannot be loaded the log text just carries an
								// empty name.
								IntegralActSpecialBean specialBean = DAOFactory
										.getIntegralActSpecialDAO().getById(specialId);
								specialName = specialBean.getName();
							} catch (Exception e) {
							}

							String content = "活动名称:" + specialName + "，电子票数量:"
									+ eticketNumber;
							SystemUtil.createSystemLog(curLibcode, 185, content,
									curUser, createIp, now);
						}
					}
				} else if (cmd.equals("delete")) {
					// The log text is built before the delete, while the ticket row can still be
					// read; any failure, including an unknown id, is swallowed and leaves message
					// empty.
					permission.ensureCanEticketDelete();
					int id = ParamUtil.getParameterInt(request, "id");
					try {
						ActionEticketBean actionEticketBean = DAOFactory
								.getActionEticketDAO().getBean(id);
						actionEticketBean.getSpecialId();
						String ticketNumberCode = actionEticketBean.getTicketNumberCode();

						// 获取活动名称
						String specialName = "";
						try {
							IntegralActSpecialBean specialBean = DAOFactory
									.getIntegralActSpecialDAO().getById(specialId);
							specialName = specialBean.getName();
						} catch (Exception e) {
						}
						String content = "活动名称:" + specialName + "，座位号码:"
								+ ticketNumberCode;

						DAOFactory.getActionEticketDAO().delete(id);
						message = "记录删除成功！";

						// Code 187 is logged only after the delete call returns without throwing.
						SystemUtil.createSystemLog(curLibcode, 187, content, curUser,
								createIp, now);
					} catch (Exception e) {
					}
				} else if (cmd.equals("deleteBatch")) {
					// Parsing and loading each id happen outside a try, so a non-numeric id, a
					// missing ids parameter or an unreadable ticket ends the batch through the
					// outer catch, keeping the deletions already made; only the delete itself is
					// guarded per item.
					permission.ensureCanEticketDelete();
					String[] idsArray = request.getParameterValues("ids");
					int successint = 0;
					for (int i = 0; i < idsArray.length; i++) {
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						ActionEticketBean actionEticketBean = DAOFactory
								.getActionEticketDAO().getBean(id);
						actionEticketBean.getSpecialId();
						String ticketNumberCode = actionEticketBean.getTicketNumberCode();

						// 获取活动名称
						String specialName = "";
						try {
							IntegralActSpecialBean specialBean = DAOFactory
									.getIntegralActSpecialDAO().getById(specialId);
							specialName = specialBean.getName();
						} catch (Exception e) {
						}
						String content = "活动名称:" + specialName + "，座位号码:"
								+ ticketNumberCode;

						try {
							DAOFactory.getActionEticketDAO().delete(id);
							successint++;

							SystemUtil.createSystemLog(curLibcode, 187, content, curUser,
									createIp, now);
						} catch (Exception e) {
						}
					}
					// successint counts only deletes that did not throw.
					message = "删除成功记录" + successint + "！";
				}

				// 生成签到活动的具体SQL限制
				specialLimit = "libcode = '" + libcode + "'" + " AND is_send_eticket = 1";
				// 按照活动分类限制，查找出所有需要的活动Beans
				if (categoryId != 0) {
					// specialLimit always holds the libcode clause at this point, so the AND is
					// always added.
					if (specialLimit.length() != 0)
						specialLimit = specialLimit + " AND ";

					// 如果选中父类活动分类，则根据父类查找出对应子类ID
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean categoryBean = DAOFactory
								.getIntegralActCategoryDAO().getById(categoryId);
						// A parent category (pId 0) widens the filter to its children as well; a
						// child category, or any lookup failure, leaves childCategoryIds empty.
						if (categoryBean.getPId() == 0) {
							Collection childBeans = DAOFactory
									.getIntegralActCategoryDAO()
									.getChildByPId(categoryId);
							int count = 0;
							for (Iterator categoryIter = childBeans
									.iterator(); categoryIter.hasNext();) {
								IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter
										.next();
								childCategoryIds = childCategoryIds + childBean.getId();
								// The count check puts a comma between IDs but none after the
								// last.
								if (count < childBeans.size() - 1) {
									childCategoryIds = childCategoryIds + ",";
								}
								count++;
							}
						}
					} catch (Exception e) {
					}
					// Example: parent 5 with children 11 and 12 gives 'category_id IN (11,12,5)';
					// a child category or a parent without children gives 'category_id = 5'.
					if (childCategoryIds.length() != 0)
						specialLimit = specialLimit + " category_id IN ("
								+ childCategoryIds + "," + categoryId + ")";
					else {
						specialLimit = specialLimit + "category_id = " + categoryId;
					}
				} else {
					// With no category chosen, a category-limited admin sees only specials in the
					// assigned parents and their children. Example: parents '3;7' with children 11
					// and 12 give 'IN (11,12, 3,7)'; no children give 'IN (0, 3,7)'; no assigned
					// categories give 'IN (0)'.
					if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ",");

							Collection cIdsArray = DAOFactory
									.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size() != 0) {
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
							}
							cIds = cIds + ", " + pIds;
						}

						specialLimit = specialLimit + " AND category_id IN (" + cIds
								+ ")";
					}

					// The CommonUtil child-category list is ANDed on top whenever it is non-empty,
					// in addition to any admin restriction.
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length() != 0)
						specialLimit = specialLimit + " AND category_id IN ("
								+ childCategoryIdsStr + ")";
				}

				// 按照活动类型限制，查找出所有需要的活动Beans
				if (specialActType != 9) {
					// The type clause applies for every value except the default 9.
					if (specialLimit.length() != 0)
						specialLimit = specialLimit + " AND ";
					specialLimit = specialLimit + "act_type = " + specialActType;
				}

				// 按照创建时间限制活动
				if (createStartDate.length() != 0) {
					// The start date is never empty here after the defaults above, so the date
					// window always applies. Dates compare as 'YYYY-MM-DD' strings, which sort
					// like dates only when the inputs use that zero-padded form.
					specialLimit = specialLimit
							+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '"
							+ escapeLiteral(createStartDate) + "' AND "
							+ "TO_CHAR(create_time, 'YYYY-MM-DD') <= '"
							+ escapeLiteral(createEndDate) + "'";
				}

				String sort = "create_time";
				String order = "DESC";
				// Only this library's specials with is_send_eticket = 1 that pass the filters are
				// listed.
				Collection integralActSpecialBeans = DAOFactory
						.getIntegralActSpecialDAO().getSpecialBeansByLimit(
								specialLimit);
				IntegralActSpecialBean integralActSpecialBean = null;

				int enterForNumber = 0;
				// With no special chosen, the first one the DAO returns becomes the selection; if
				// the list is empty specialId stays 0 and the ticket query matches special_id = 0.
				if (specialId == 0) {
					// 将第一个活动列为默认选中
					Iterator specialIter = integralActSpecialBeans.iterator();
					if (specialIter.hasNext()) {
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter
								.next();
						specialId = specialBean.getId();
					}
				}
				// EnterForNumber stays 0 when the special cannot be loaded.
				if (specialId != 0) {
					try {
						integralActSpecialBean = DAOFactory
								.getIntegralActSpecialDAO().getById(specialId);
						enterForNumber = integralActSpecialBean.getEnterForLimitNum();
					} catch (Exception e) {
					}
				}

				// 生成电子票的具体SQL限制
				String limit = "libcode = '" + libcode + "' AND special_id = "
						+ specialId;
				// A non-empty key needs a valid searchName: an empty or non-identifier name makes
				// columnName throw, which ends at the error forward.
				if (searchKey.length() != 0)
					limit = limit + " AND " + columnName(searchName) + " = '"
							+ escapeLiteral(searchKey) + "'";

				// The count uses the same limit as the page query so paging totals match; the page
				// is ordered by ticket_number ascending from offset.
				int totalBeans = DAOFactory.getActionEticketDAO()
						.getNumberOfBeansLimit(limit);

				Collection actionEticketBeans = DAOFactory.getActionEticketDAO()
						.getBeansLimit(offset, rows, "ticket_number", "ASC", limit);

				Collection pLibcodeBeans = new ArrayList();
				if (curLibcode.equals("999")) {
					// 只有总馆用户才获取所有馆代码列表
					pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				}

				target = "list";
				request.setAttribute("IntegralActSpecialBeans", integralActSpecialBeans);
				request.setAttribute("ActionEticketBeans", actionEticketBeans);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("SpecialActType", specialActType);
				request.setAttribute("CreateStartDate", createStartDate);
				request.setAttribute("CreateEndDate", createEndDate);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("offset", offset);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("Order", order);
				request.setAttribute("Rows", rows);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("EnterForNumber", Integer.valueOf(enterForNumber));
			} else if (actionCmd.equals("edit")) {
				// Only loads the ticket for the edit form; IsSuccess 0 tells the form nothing has
				// been saved yet.
				permission.ensureCanEticketUpdate();
				String libcode = ParamUtil.getParameter(request, "libcode");
				int isSuccess = 0;
				int id = ParamUtil.getParameterInt(request, "id");

				libcode = curLibcode;
				ActionEticketBean actionEticketBean = DAOFactory.getActionEticketDAO()
						.getBean(id);
				actionEticketBean.getSpecialId();

				target = "edit";
				request.setAttribute("Libcode", libcode);
				request.setAttribute("IsSuccess", Integer.valueOf(isSuccess));
				request.setAttribute("ActionEticketBean", actionEticketBean);
			} else if (actionCmd.equals("update")) {
				permission.ensureCanEticketUpdate();

				String libcode = ParamUtil.getParameter(request, "libcode");
				int id = ParamUtil.getParameterInt(request, "id");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String mobile = ParamUtil.getParameter(request, "mobile");
				int isKeep = ParamUtil.getParameterInt(request, "isKeep");
				libcode = curLibcode;
				int isSuccess = 0;
				// The current row is read first so its SMS-sent flag and time are passed back
				// unchanged, meaning an edit of rdid, mobile or isKeep does not reset the ticket's
				// SMS state.
				try {
					// 获取修改前的信息
					ActionEticketBean actionEticketBean = DAOFactory
							.getActionEticketDAO().getBean(id);

					String specialName = "";
					try {
						IntegralActSpecialBean specialBean = DAOFactory
								.getIntegralActSpecialDAO().getById(
										actionEticketBean.getSpecialId());
						specialName = specialBean.getName();
					} catch (Exception e) {
					}

					int isSmsSend = actionEticketBean.getIsSmsSend();
					Timestamp smsSendTime = actionEticketBean.getSmsSendTime();
					String content = "活动名称:" + specialName + "，座位号:"
							+ actionEticketBean.getTicketNumberCode();

					DAOFactory.getActionEticketDAO().update(id, rdid, mobile,
							isSmsSend, smsSendTime, isKeep);

					message = "记录修改成功！";
					isSuccess = 1;

					SystemUtil.createSystemLog(curLibcode, 186, content, curUser,
							createIp, now);
				} catch (Exception e) {
					// On failure the exception text is shown and IsSuccess stays 0.
					message = "修改异常：" + e;
				}
				// Reloaded after the attempt so the form shows the stored values whether the
				// update succeeded or not.
				ActionEticketBean actionEticketBean = DAOFactory.getActionEticketDAO()
						.getBean(id);

				target = "edit";
				request.setAttribute("Message", message);
				request.setAttribute("ActionEticketBean", actionEticketBean);
				request.setAttribute("IsSuccess", Integer.valueOf(isSuccess));
			} else if (actionCmd.equals("sendEticketSms")) {
				permission.ensureCanEticketSend();

				// These settings are only defaults; each ticket below replaces them with its
				// library's ActionConfigBean values when that lookup succeeds.
				String smsServerUrl = NetOfficeConfig.getSmsServerUrl();
				String smsUser = NetOfficeConfig.getSmsUser();
				String smsPassword = NetOfficeConfig.getSmsPassword();

				String libcode = ParamUtil.getParameter(request, "libcode");
				ParamUtil.getParameterInt(request, "specialId");
				String[] idsArray = request.getParameterValues("ids");

				libcode = curLibcode;
				int state = 0;
				int success = 0;

				// ids are parsed outside the per-ticket try, so a non-numeric id or a missing ids
				// parameter ends the whole send through the outer catch, after any earlier
				// messages have gone out.
				for (int i = 0; i < idsArray.length; i++) {
					String ids = idsArray[i];
					int id = Integer.parseInt(ids);
					try {
						// 获取发送短信的主要信息
						ActionEticketBean actionEticketBean = DAOFactory
								.getActionEticketDAO().getBean(id);
						String spLibcode = actionEticketBean.getLibcode();
						int spId = actionEticketBean.getSpecialId();
						String rdid = actionEticketBean.getRdid();
						String mobile = actionEticketBean.getMobile();
						String ticketNumberCode = actionEticketBean.getTicketNumberCode();
						String serialNumber = actionEticketBean.getSerialNumber();
						int isKeep = actionEticketBean.getIsKeep();

						if (rdid == null) {
							rdid = "";
						}
						if (mobile == null) {
							mobile = "";
						}

						// Only mobiles exactly 11 characters long are messaged; other tickets are
						// skipped with no send record.
						if (mobile.length() == 11) {
							if (serialNumber == null) {
								serialNumber = "";
							}

							// 获取签到活动名称和活动签到时间
							String specialName = "";
							String rdname = "";
							String signTime = "";
							// Missing special or reader data leaves the name, sign time or reader
							// name blank in the message rather than stopping the send.
							try {
								IntegralActSpecialBean specialBean = DAOFactory
										.getIntegralActSpecialDAO().getById(spId);
								specialName = specialBean.getName();
								signTime = DateUtil.changeLinkTime(
										specialBean.getSignStartTime(),
										specialBean.getSignEndTime());
							} catch (Exception e) {
							}
							// 获取读者姓名
							try {
								ReaderBean readerBean = DAOFactory.getReaderDAO()
										.getBean(rdid);
								rdname = readerBean.getRdname();
							} catch (Exception e) {
							}

							try {
								try {
									// The override is looked up by the admin's library code, not
									// by the ticket's spLibcode.
									ActionConfigBean actionConfigBean = DAOFactory
											.getPLibcode()
											.getActionConfigBeanByLibcode(curLibcode);
									smsServerUrl = actionConfigBean.getSmsServerUrl();
									smsUser = actionConfigBean.getSmsUser();
									smsPassword = actionConfigBean.getSmsPassword();
								} catch (Exception e) {
								}
								// Refreshed so the send record and the sent time reflect this
								// particular message.
								now = DateUtil.getCurrentCNTimestamp();
								String eticketSmsContent = "（活动电子票）" + rdname
										+ "读者您好，您参与的活动：（" + specialName + "），"
										+ "票号：" + serialNumber + "，签到时间：" + signTime
										+ "，分配的座位号：" + ticketNumberCode
										+ "，请准时参加，对号入座，谢谢！";

								String content = "活动名称：" + specialName + "，读者证号："
										+ rdid + "，票号：" + serialNumber + "，签到时间："
										+ signTime + "，分配的座位号：" + ticketNumberCode;
								// The message and each query value are URL-encoded as UTF-8 so
								// Chinese text and reserved characters survive in the query
								// string.
								String contentEncode = URLEncoder.encode(
										eticketSmsContent, "UTF-8");

								String url = smsServerUrl + "/SendSms?smsUser="
										+ URLEncoder.encode(smsUser, "UTF-8") + "&smsPassword=" + URLEncoder.encode(smsPassword, "UTF-8")
										+ "&phone=" + URLEncoder.encode(mobile, "UTF-8") + "&content="
										+ contentEncode + "&sendFirst=1";

								String returnXml = HttpClientUtil.getHttpContent(url);
								String returnValue = XmlUtil
										.getSendSmsReturnValue(returnXml);

								state = 0;
								// Only a return value of exactly '1' counts as sent: the ticket
								// gets sent flag 1 and time now, code 188 is logged and success
								// grows.
								if (returnValue.equals("1")) {
									DAOFactory.getActionEticketDAO().update(id, rdid,
											mobile, 1, now, isKeep);
									state = 1;
									success++;

									SystemUtil.createSystemLog(curLibcode, 188, content,
											curUser, createIp, now);
								}

								// Every attempt reaching this point is recorded with state 0 or 1
								// under the ticket's own libcode; an exception earlier, such as
								// from the HTTP call, skips the record and is only printed.
								DAOFactory.getActionEticketDAO().createActionSendSms(
										spLibcode, rdid, mobile, eticketSmsContent,
										state, curUser, now);
							} catch (Exception e) {
								System.out.println("send e:" + e);
							}
						}
					} catch (Exception e) {
					}
				}

				// success counts only sends the gateway answered with '1'.
				message = "成功发送电子票数量（" + success + "）！";

				target = "success";
				request.setAttribute("ResultMessage", message);
			} else if (actionCmd.equals("listActionSendSms")) {
				permission.ensureCanSendSmsList();

				String libcode = ParamUtil.getParameter(request, "libcode");
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				// state defaults to 2, which the filter below treats as all states.
				int state = ParamUtil.getParameterInt(request, "state", 2);
				String cmd = ParamUtil.getParameter(request, "cmd");
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");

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

				// Empty times default to today's window, 00:00:01 through 23:59:59, so a record
				// sent exactly at midnight falls outside the default window.
				if (startTime.length() == 0) {
					startTime = DateUtil.formatDate(now) + " 00:00:01";
				}

				if (endTime.length() == 0) {
					endTime = DateUtil.formatDate(now) + " 23:59:59";
				}

				libcode = curLibcode;

				if (cmd.equals("delete")) {
					permission.ensureCanSendSmsDelete();
					int id = ParamUtil.getParameterInt(request, "id");
					try {
						DAOFactory.getActionEticketDAO().deleteActionSendSms(id);
						message = "记录删除成功！";
						// Code 190 is logged with empty content.
						SystemUtil.createSystemLog(curLibcode, 190, "", curUser,
								createIp, now);
					} catch (Exception e) {
					}
				} else if (cmd.equals("deleteBatch")) {
					permission.ensureCanSendSmsDelete();
					String[] idsArray = request.getParameterValues("ids");
					int successint = 0;
					// As in the ticket batch delete, parsing happens outside the try, so a bad or
					// missing id ends the batch at the error forward.
					for (int i = 0; i < idsArray.length; i++) {
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try {
							DAOFactory.getActionEticketDAO().deleteActionSendSms(id);
							successint++;
							SystemUtil.createSystemLog(curLibcode, 190, "", curUser,
									createIp, now);
						} catch (Exception e) {
						}
					}
					message = "删除成功记录" + successint + "！";
				}

				String sort = "send_time";
				String order = "DESC";
				String keyLimit = "";
				int totalBeans = 0;

				// 生成活动短信的具体SQL限制
				keyLimit = "libcode = '" + libcode + "'";
				// 按照短信的状态限制，查找出所有需要的短信Beans
				if (state != 2) {
					// Any state except the default 2 adds an exact state match.
					keyLimit = keyLimit + " AND " + "state = " + state;
				}
				// 根据发送时间来检索发送短信数据
				keyLimit = keyLimit
						+ " AND TO_CHAR(send_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
						+ escapeLiteral(startTime) + "' AND "
						+ "TO_CHAR(send_time, 'YYYY-MM-DD HH24:MI:SS') <= '"
						+ escapeLiteral(endTime) + "'";

				if (searchKey.length() != 0) {
					// keyLimit always holds the libcode and time clauses here, so the AND is
					// always appended.
					if (keyLimit.length() != 0) {
						keyLimit = keyLimit + " AND ";
					}
					if (searchName.equals("rdid")) {
						int isSupplementCard = ConfigUtil
								.getIsSupplementCard(curLibcode);
						// With supplement cards enabled for this library, an rdid key that is
						// neither a reader nor a temporary reader ID is treated as a card ID and
						// replaced by the matching rdid; an empty result keeps the key as typed.
						// The replaced key is what SearchKey shows back on the page.
						if (isSupplementCard == 1) {
							try {
								DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
							} catch (ObjectNotFoundException e) {
								try {
									DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(
											searchKey);
								} catch (ObjectNotFoundException ex) {
									try {
										String rdid = DAOFactory.getReaderDAO()
												.getRdidByCardId(searchKey);
										if (rdid.length() != 0)
											searchKey = rdid;
									} catch (Exception e1) {
									}
								}
							}

						}

					}

					// columnName throws on an empty or non-identifier searchName, sending the
					// request to the error forward.
					keyLimit = keyLimit + columnName(searchName) + " = '"
							+ escapeLiteral(searchKey) + "'";
				}

				// The count and the page query share keyLimit so paging totals match; records come
				// newest first by send_time.
				totalBeans = DAOFactory.getActionEticketDAO()
						.getNumberOfActionSendSmsBeansLimit(keyLimit);

				Collection actionSendSmsBeans = DAOFactory.getActionEticketDAO()
						.getActionSendSmsBeansLimit(offset, rows, sort, order, keyLimit);

				Collection pLibcodeBeans = new ArrayList();
				if (curLibcode.equals("999")) {
					// 只有总馆用户才获取所有馆代码列表
					pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				}

				target = "listActionSendSms";
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ActionSendSmsBeans", actionSendSmsBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
				request.setAttribute("offset", Integer.valueOf(offset));
				request.setAttribute("Order", order);
				request.setAttribute("Rows", Integer.valueOf(rows));
				request.setAttribute("State", Integer.valueOf(state));
				request.setAttribute("StartTime", startTime);
				request.setAttribute("EndTime", endTime);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
			} else if (actionCmd.equals("listActionSendWeixin")) {
				// Same flow as the SMS listing but for Weixin send records, under the same list
				// and delete permissions; the libcode parameter is not read at all, and curLibcode
				// is used directly.
				permission.ensureCanSendSmsList();

				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				int state = ParamUtil.getParameterInt(request, "state", 2);
				String cmd = ParamUtil.getParameter(request, "cmd");
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");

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

				if (startTime.length() == 0) {
					startTime = DateUtil.formatDate(now) + " 00:00:01";
				}

				if (endTime.length() == 0) {
					// Unlike the SMS listing, an empty end time defaults to the current time as
					// formatted by DateUtil.formatTime, so the window ends now.
					endTime = DateUtil.formatTime(now);
				}

				if (cmd.equals("delete")) {
					permission.ensureCanSendSmsDelete();
					int id = ParamUtil.getParameterInt(request, "id");
					try {
						DAOFactory.getActionEticketDAO().deleteActionSendWeixin(id);
						message = "成功删除记录！";
						// Code 191 is logged with empty content after each successful Weixin
						// record delete.
						SystemUtil.createSystemLog(curLibcode, 191, "", curUser,
								createIp, now);
					} catch (Exception e) {
					}
				} else if (cmd.equals("deleteBatch")) {
					permission.ensureCanSendSmsDelete();
					String[] idsArray = request.getParameterValues("ids");
					int successint = 0;
					// Parsing happens outside the try, so a bad or missing id ends the batch at
					// the error forward, keeping earlier deletions.
					for (int i = 0; i < idsArray.length; i++) {
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try {
							DAOFactory.getActionEticketDAO()
									.deleteActionSendWeixin(id);
							successint++;
							SystemUtil.createSystemLog(curLibcode, 191, "", curUser,
									createIp, now);
						} catch (Exception e) {
						}
					}
					message = "成功删除记录（" + successint + "）";
				}

				String sort = "send_time";
				String order = "DESC";
				String keyLimit = "";
				int totalBeans = 0;

				keyLimit = "libcode = '" + curLibcode + "'";
				if (state != 2) {
					keyLimit = keyLimit + " AND " + "state = " + state;
				}
				keyLimit = keyLimit
						+ " AND TO_CHAR(send_time, 'YYYY-MM-DD HH24:MI:SS') >= '"
						+ escapeLiteral(startTime) + "' AND "
						+ "TO_CHAR(send_time, 'YYYY-MM-DD HH24:MI:SS') <= '"
						+ escapeLiteral(endTime) + "'";

				if (searchKey.length() != 0) {
					if (keyLimit.length() != 0) {
						keyLimit = keyLimit + " AND ";
					}
					// Same card-ID fallback as the SMS listing: a key that is not a reader or
					// temporary reader ID may be swapped for the rdid linked to that card.
					if (searchName.equals("rdid")) {
						int isSupplementCard = ConfigUtil
								.getIsSupplementCard(curLibcode);
						if (isSupplementCard == 1) {
							try {
								DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
							} catch (ObjectNotFoundException e) {
								try {
									DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(
											searchKey);
								} catch (ObjectNotFoundException ex) {
									try {
										String rdid = DAOFactory.getReaderDAO()
												.getRdidByCardId(searchKey);
										if (rdid.length() != 0)
											searchKey = rdid;
									} catch (Exception e1) {
									}
								}
							}

						}

					}

					keyLimit = keyLimit + columnName(searchName) + " = '"
							+ escapeLiteral(searchKey) + "'";
				}

				// The count and the page query share keyLimit, keeping paging totals consistent.
				totalBeans = DAOFactory.getActionEticketDAO()
						.getNumberOfActionSendWeixinBeansLimit(keyLimit);

				Collection actionSendWeixinBeans = DAOFactory.getActionEticketDAO()
						.getActionSendWeixinBeansLimit(offset, rows, sort, order,
								keyLimit);

				Collection pLibcodeBeans = new ArrayList();
				if (curLibcode.equals("999")) {
					// 只有总馆用户才获取所有馆代码列表
					pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				}

				target = "listActionSendWeixin";
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ActionSendWeixinBeans", actionSendWeixinBeans);
				request.setAttribute("Libcode", curLibcode);
				request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
				request.setAttribute("offset", Integer.valueOf(offset));
				request.setAttribute("Order", order);
				request.setAttribute("Rows", Integer.valueOf(rows));
				request.setAttribute("State", Integer.valueOf(state));
				request.setAttribute("StartTime", startTime);
				request.setAttribute("EndTime", endTime);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
			} else if (actionCmd.equals("view")) {
				// Loads one ticket by id for the read-only view.
				int id = ParamUtil.getParameterInt(request, "id");
				ActionEticketBean actionEticketBean = DAOFactory.getActionEticketDAO()
						.getBean(id);

				target = "view";
				request.setAttribute("ActionEticketBean", actionEticketBean);
			}

			// Set only when no exception escaped, carrying any delete or update result message.
			request.setAttribute("Message", message);
		} catch (Exception e) {
			// Any exception from a branch, including NotLoginException and failed lookups, lands
			// here; its message becomes a global Struts error for the error page.
			System.err.println("Setting target to error");
			target = new String("error");

			ActionErrors errors = new ActionErrors();
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
					"errors.unknow.error", e.getMessage()));

			// One error was just added, so this always saves.
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}
		}

		return (mapping.findForward(target));
	}

	/**
	 * Accepts only names of letters, digits and underscores that do not start with a digit,
	 * returning them unchanged for use as a column. Example: 'rdid' passes; '', 'rd id' or '1x'
	 * throw IllegalArgumentException, which the catch in execute turns into the error forward.
	 */
	private static String columnName(String name) {
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Invalid column name: " + name);
		}
		return name;
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. it's becomes
	 * it''s. null becomes an empty string, so a null filter compares against ''.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
}
