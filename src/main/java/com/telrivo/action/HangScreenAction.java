/*
 * Serves activity pages and XML replies, choosing the branch from the "cmd" request parameter. The
 * page branches build SQL limit strings, load activity beans through DAOFactory, put the results
 * into request attributes and return the mapping forward named by target. The sign-in and logout
 * branches write XML themselves and return null. The session supplies the user code that becomes
 * libcode, the reader bean read by the detail branch, and the sign-in reader that logout removes.
 * An exception in any branch is only printed, and the method still returns the forward for
 * whatever target holds at that moment.
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.util.ActionSignUtil;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.MobileApiUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.XmlUtil;

import java.io.PrintWriter;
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

public class HangScreenAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//设置请求的编码类型
		request.setCharacterEncoding("UTF-8");
		
		// The default forward. Each page branch overwrites it, so an exception thrown before that
		// assignment sends the request to "index".
		String target = "index";
		String actionCmd = ParamUtil.getParameter(request, "cmd");
		// A missing cmd becomes "listTrainAction". No branch below matches that value, so such a
		// request goes straight to the "index" forward.
		if (actionCmd.length() == 0) {
			actionCmd = "listTrainAction";
		}

		String libcode = "";
		// A semicolon-separated list taken from configuration and split below.
		String aipPermitIp = NetOfficeConfig.getApiPermitIp();

		try {
			String method = request.getMethod(); // Returns "GET", "POST"
													// or "PUT", etc
			if (method == null)
				method = "";

			// Only these six method names go on. Any other method, such as PUT or DELETE, gets
			// null: no forward, and nothing is written to the response here.
			if (!method.equalsIgnoreCase("post")
					&& !method.equalsIgnoreCase("get")
					&& !method.equalsIgnoreCase("head")
					&& !method.equalsIgnoreCase("trace")
					&& !method.equalsIgnoreCase("connect")
					&& !method.equalsIgnoreCase("options")) {

				return null;
			}
			// Passing true creates a session when none exists, so session is never null in the
			// branches below.
			HttpSession session = request.getSession(true);
			String userCodeStr = (String) session.getAttribute("UserCode");
			if (userCodeStr == null)
				userCodeStr = "";
			// The session user code is kept in libcode only for signAction. The view and hsView
			// branches replace it with the request parameter.
			if (userCodeStr.length() != 0) {
				libcode = userCodeStr;
			}
			// 获取当前日期
			Timestamp now = DateUtil.getCurrentCNTimestamp();

			// 获取客户端IP地址
			String clientIp = request.getRemoteAddr();

			String[] hostIpArray = StringUtil.getStringArray(aipPermitIp, ";");
			boolean isFind = false;
			for (int i = 0; i < hostIpArray.length; i++) {
				String hostIpStr = hostIpArray[i];
				if (hostIpStr.equals(clientIp)) {
					isFind = true;
					break;
				}
			}
			

			if (actionCmd.equals("view")) {

				libcode = ParamUtil.getParameter(request, "libcode");

				String nowTime = DateUtil.formatTime(now);
				// The end time is turned into text and compared as a string. That comparison
				// follows time order only because both sides use the same fixed-width
				// year-to-second layout.
				String searchLimit = "state != 0 AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"
						+ nowTime + "'";
				searchLimit += " AND is_screen = 1";

				// The same deadline filter but without is_screen, so this list holds every
				// activity still open for sign-up, whether or not it is flagged for the screen.
				String searchNotifyLimit = "state != 0 AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"
						+ nowTime + "'";
				if (libcode.length() != 0) {
					// 转义单引号，防止SQL注入
					String safeLibcode = libcode.replace("'", "''");
					searchLimit += " AND libcode = '" + safeLibcode + "'";
					searchNotifyLimit += " AND libcode = '" + safeLibcode + "'";
				}
				Collection specialBeans = null;
				specialBeans = DAOFactory.getIntegralActSpecialDAO()
						.getBeansByLimit(0, 20, "act_start_time", "ASC",
								searchLimit);
				// When no screen activity is still open, both the deadline and the libcode filter
				// are dropped. The ten screen activities that started most recently are shown
				// instead, newest first.
				if (specialBeans.size() == 0) {
					searchLimit = "state != 0 AND is_screen = 1";
					specialBeans = DAOFactory.getIntegralActSpecialDAO()
							.getBeansByLimit(0, 10, "act_start_time", "DESC",
									searchLimit);
				}

				Collection notifySpecialBeans = DAOFactory
						.getIntegralActSpecialDAO().getBeansByLimit(0, 20,
								"act_start_time", "ASC", searchNotifyLimit);
				// The notify list falls back the same way, to the twenty latest active activities
				// across all libraries.
				if (notifySpecialBeans.size() == 0) {
					searchNotifyLimit = "state != 0";
					notifySpecialBeans = DAOFactory
							.getIntegralActSpecialDAO().getBeansByLimit(0, 20,
									"act_start_time", "DESC",
									searchNotifyLimit);
				}

				IntegralActSpecialBean integralActSpecialBean1 = null;
				int i=0;
				// Only the first bean is kept. That is the earliest start when the open list is
				// used, the latest start in the fallback, and null when both lists are empty.
				for (Iterator it = specialBeans.iterator(); it.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean) it
							.next();
					if(i==0){
						integralActSpecialBean1 = specialBean;
					}
					i++;
				}
				Collection  IntegralActSpecialBeans = MobileApiUtil.getTodaySignSpecialBeans(libcode);
				target = "view";
				
				request.setAttribute("IntegralActSpecialBeans", IntegralActSpecialBeans);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("NotifySpecialBeans", notifySpecialBeans);
				request.setAttribute("IntegralActSpecialBean1", integralActSpecialBean1);
			}
			else if (actionCmd.equals("viewAction")) {
				String userAgent = request.getHeader("User-Agent");
				if(userAgent == null){userAgent = "";}
				userAgent = userAgent.trim();
				userAgent = userAgent.toLowerCase();
				
				// id has no default, while dateId defaults to 0, which the code below treats as no
				// time slot chosen.
				int id = ParamUtil.getParameterInt(request, "id");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				
				// This first load supplies only the id, library code, notify text and carry
				// number. The bean is loaded again by getById before its counts are used.
				IntegralActSpecialBean integralActSpecialBean = DAOFactory
						.getIntegralActSpecialDAO().getBean(id);
				int specialId = integralActSpecialBean.getId();
				String actLibcode = integralActSpecialBean.getLibcode();
				String notifyDesc = integralActSpecialBean.getNotifyDesc();
				int specialCarryNum = integralActSpecialBean.getCarryNum();
				
				if (notifyDesc == null) notifyDesc = "";

				ReaderBean readerBean = (ReaderBean) session
						.getAttribute("SessionReaderBean");

				int isEnterFor = 0;
				// Stores the detail URL for this activity in the session under
				// SessionViewActionId.
				session.setAttribute("SessionViewActionId", "weixin.do?cmd=viewAction&id=" + id);
				String message = "";
				Collection dateArrangeBeans = new ArrayList();

				String guestEnterForMessage = "";

				integralActSpecialBean = DAOFactory
						.getIntegralActSpecialDAO().getById(
								integralActSpecialBean.getId());
				// 获取报名总数
				int enterForNum = 0;
				// 如果是预约类 且 支持团队预约 就要按团队预约算
				if (integralActSpecialBean.getActType() == 2 && integralActSpecialBean.getIsEnterForAll() == 1) {
					// For team booking, the total is team enrolments plus each reader's carried
					// guests. For example, 5 enrolments with one reader carrying 2 and another
					// carrying 1 gives 8.
					enterForNum = DAOFactory.getReaderActionDAO()
					.getEnterForNumberBySpecialIdAllEnterFor(
							integralActSpecialBean
									.getId());
					if (integralActSpecialBean.getCarryNum() > 0) {
						Vector rdidV = DAOFactory.getReaderActionDAO()
								.getCarryRdidsBySpecialIdAllEnterFor(integralActSpecialBean
										.getId());
						for (int i = 0; i < rdidV.size(); i++) {
							String rdidStr = (String) rdidV.get(i);
							int rdCarryNum = DAOFactory
									.getReaderActionDAO()
									.getRdidCarryNumBySpecialIdAllEnterFor(
											integralActSpecialBean.getId(),
											rdidStr);
							enterForNum = enterForNum + rdCarryNum;
						}
					}
				} else {
					// Otherwise the total is individual enrolments plus the total number of
					// carried guests, the latter counted only when the activity allows carrying.
					enterForNum = DAOFactory.getReaderActionDAO()
							.getEnterForNumberBySpecialId(
									integralActSpecialBean
											.getId());
					if (integralActSpecialBean.getCarryNum() > 0) {
						int rdCarryNum = DAOFactory.getReaderActionDAO()
								.getCarryNumberBySpecialId(
										integralActSpecialBean
												.getId());
						enterForNum = enterForNum + rdCarryNum;
					}
				}
				// The live total replaces the stored value, so the page shows the current head
				// count.
				integralActSpecialBean.setEnterForNum(enterForNum);
				// 1可预约的总数
				int timeMaxEnterForNum = 0;
				// 2可预约至各时间的小计
				int timeEnterForNum = 0;
				if (integralActSpecialBean.getActType() == 2) {

					// 如果讲座是按时间安排预约的
					// 获取可预约时间表

					String today = DateUtil.formatDate(now);

					String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
					// Takes the slots of this activity and library dated today or later, ordered
					// by department, date and start time.
					String limit = "special_id = " + specialId
							+ " AND libcode = '" + actLibcode + "'";

					limit += " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '"
							+ today + "'";
					dateArrangeBeans = DAOFactory.getDateArrangeDAO()

					.getBeansByLimit(sortAndOrder, limit);
					for (Iterator iterator = dateArrangeBeans.iterator(); iterator
							.hasNext();) {
						DateArrangeBean dateArrangeBean = (DateArrangeBean) iterator
								.next();

						int tmpDateId = dateArrangeBean.getId();
						int tmpTimeEnterForNum = DAOFactory
								.getReaderActionDAO()
								.getEnterForNumberByDateId(specialId, tmpDateId);
						// 检查预约携带数量
						if (specialCarryNum > 0) {
							int totalCarryNum = DAOFactory
									.getReaderActionDAO()
									.getCarryEnterForNumberByDateId(specialId, tmpDateId);
							tmpTimeEnterForNum = tmpTimeEnterForNum
									+ totalCarryNum;
						}

						// Remaining places are the slot limit minus bookings and carried guests,
						// floored at zero. For example, a limit of 30 with 28 bookings and 4
						// carried gives -2, shown as 0.
						int surplusNum = dateArrangeBean.getEnterForLimitNum()
								- tmpTimeEnterForNum;
						if (surplusNum < 0)
							surplusNum = 0;
						dateArrangeBean.setSurplusNum(surplusNum);
					}
					// 如果是预约类
					// 获取某一时间的预约数量和总数
					
					if (dateId != 0) {
						// Finds the chosen slot's capacity. If dateId is not among today's or
						// later slots, timeMaxEnterForNum stays 0 while the booked count is still
						// computed.
						for (Iterator iterator1 = dateArrangeBeans.iterator(); iterator1
								.hasNext();) {
							DateArrangeBean dateArrangeBean = (DateArrangeBean) iterator1
									.next();

							if (dateArrangeBean.getId() == dateId) {
								timeMaxEnterForNum = dateArrangeBean
										.getEnterForLimitNum();
								break;
							}
						}
						timeEnterForNum = DAOFactory.getReaderActionDAO()
								.getEnterForNumberByDateId(specialId, dateId);
						// 检查预约携带数量
						if (specialCarryNum > 0) {
							int totalCarryNum = DAOFactory
									.getReaderActionDAO()
									.getCarryEnterForNumberByDateId(specialId, dateId);
							timeEnterForNum = timeEnterForNum + totalCarryNum;
						}
					} else {
						
						//如果是预约类有时间安排 且 支持团队预约整个团队的数量也要参与
						if(integralActSpecialBean.getIsEnterForAll() == 1){
							// With no slot chosen, the count covers the whole activity and
							// timeMaxEnterForNum stays 0.
							timeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialId);
							if (specialCarryNum > 0) {
								Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialId);
								for (int i = 0; i < rdidV.size(); i++) {
									String rdidStr = (String)rdidV.get(i);
									int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialId, rdidStr);
									timeEnterForNum = timeEnterForNum + rdCarryNum;
								}
							}
						}else{
							timeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialId);
							if (specialCarryNum > 0) {
								int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialId);
								timeEnterForNum = timeEnterForNum + rdCarryNum;
							} 
						}
					}
				} else {
					// For activities that are not type 2, the cap is the activity's own limit, and
					// the count uses individual enrolments whatever the team setting.
					timeMaxEnterForNum = integralActSpecialBean
							.getEnterForLimitNum();
					timeEnterForNum = DAOFactory.getReaderActionDAO()
							.getEnterForNumberBySpecialId(specialId);
					if (specialCarryNum > 0) {
						int rdCarryNum = DAOFactory.getReaderActionDAO()
								.getCarryNumberBySpecialId(specialId);
						timeEnterForNum = timeEnterForNum + rdCarryNum;
					}
				}
				String rdid = "";
				if (readerBean != null) {
					rdid = readerBean.getRdid();
				}
				
				// 获取活动留言
				String keyLimit = "action_id IN (SELECT id FROM reader_action WHERE special_id ="
						+ specialId + ")" + " AND state = 1 ORDER BY create_time ASC";
				
				// Starts as an empty list, so the page always receives a non-null collection even
				// when remarks are closed.
				Collection  actionRemarkBeans = new ArrayList();
				if(integralActSpecialBean.getIsOpenRemark() == 1){
					actionRemarkBeans = DAOFactory.getActionRemarkDAO().getAtionRemarkBeans(keyLimit);
				}
				
				ActionGiftBean actionGiftBean = null;
				// Any failure while loading the gift is ignored. actionGiftBean then stays null
				// and the page still renders.
				try{
					if(integralActSpecialBean.getIsGiveGift() == 1){
						actionGiftBean = DAOFactory.getActionPresentDAO().getActionGiftBeanBySpecialId(specialId);
					}
				}catch(Exception e){}
				
				String limit = "special_id = " + specialId;
				
				// 增加记录访问者数量weixin_view_count
				try{
					// 增加记录访问者数量
					SystemUtil.increaseStatFieldCount(now, "weixin_view_count");
				}catch(Exception e){}
				// target is set before the view count update, so if that update throws, the outer
				// catch forwards to viewAction without the attributes below.
				target = "viewAction";
				
				if (message.length() != 0) {
					message = message.replaceAll("\"", "“");
				}
				
				
				// The update adds one to view_count on every load of the detail page.
				DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(integralActSpecialBean.getId(), "view_count");
				
				request.setAttribute("Message", message+guestEnterForMessage);
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("ActionRemarkBeans", actionRemarkBeans);
				request.setAttribute("IntegralActSpecialBean",
						integralActSpecialBean);
				request.setAttribute("ActionGiftBean",actionGiftBean);
				request.setAttribute("DateId", dateId);
				request.setAttribute("TimeMaxEnterForNum", timeMaxEnterForNum);
				request.setAttribute("TimeEnterForNum", timeEnterForNum);
				request.setAttribute("IsEnterFor", isEnterFor);

			} 
			
			else if (actionCmd.equals("viewActionXml")) {

				int specialId = ParamUtil.getParameterInt(request, "id");

				// The XML text is written as the response body with status 200 and the writer
				// closed. The forward below is still returned because target is unchanged.
				String returnMessage = ActionUtil.getActionXmlInfo(specialId);
				
				response.setStatus(200);

		//首先定义响应信息的编码格式(UTF-8)
		response.setContentType("text/xml; charset=UTF-8");

		//通过response对象获得输出对象
		PrintWriter out = response.getWriter();
		out.print(returnMessage);
		out.close();
			} else if (actionCmd.equals("hsView")) {

				// Matches the view branch but without its fallback or notify list. If nothing open
				// is flagged for the screen, IntegralActSpecialBean1 is null.
				libcode = ParamUtil.getParameter(request, "libcode");

				String nowTime = DateUtil.formatTime(now);
				String searchLimit = "state != 0 AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"
						+ nowTime + "'";
				searchLimit += " AND is_screen = 1";
				
				if (libcode.length() != 0) {
					// 转义单引号，防止SQL注入
					searchLimit += " AND libcode = '" + libcode.replace("'", "''") + "'";
				}
				
				Collection specialBeans = null;
				specialBeans = DAOFactory.getIntegralActSpecialDAO()
						.getBeansByLimit(0, 20, "act_start_time", "ASC",
								searchLimit);

				IntegralActSpecialBean integralActSpecialBean1 = null;
				int i=0;
				for (Iterator it = specialBeans.iterator(); it.hasNext();) {
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean) it
							.next();
					if(i==0){
						integralActSpecialBean1 = specialBean;
					}
					i++;
				}
				Collection  IntegralActSpecialBeans = MobileApiUtil.getTodaySignSpecialBeans(libcode);
				target = "hsView";
				
				request.setAttribute("IntegralActSpecialBeans", IntegralActSpecialBeans);
				request.setAttribute("IntegralActSpecialBean1", integralActSpecialBean1);
			}
			// 签到
			else if (actionCmd.equals("signAction")) {

				String rdid = ParamUtil.getParameter(request, "rdid");
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);

				int state = 0;
				String message = "";
				
				// An rdid with a forbidden character or string is blanked, so the sign call
				// receives an empty reader id.
				if (StringUtil.isForbiddenChar(rdid))
					rdid = "";
				if (StringUtil.isForbiddenString(rdid))
					rdid = "";
				
				System.out.println("signAction rdid:"+rdid);
				// 开始调用签到
				String xmlStr = ActionSignUtil.sign(libcode, rdid, "", clientIp, specialId, dateId, 0, "", "xml", 0);
				// The XML built by ActionSignUtil.sign is written directly. libcode here is the
				// session user code, or empty when no user code is in the session.
				XmlUtil.showXMLPage(response, xmlStr);
				return null;
				
			}else if(actionCmd.equals("logout")){
				// removeAttribute throws on an invalidated session, so the call is wrapped to make
				// logout always answer success.
				try{session.removeAttribute("SignReaderBean");}catch(Exception e){}
				StringBuffer xmlBuff = new StringBuffer();
				// A fixed reply with state 1. The header declares GBK, and showXMLPage writes the
				// text as given.
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<validate>\n");
				xmlBuff.append("<state>1</state>\n");
				xmlBuff.append("<message>退出成功！</message>\n");
				xmlBuff.append("</validate>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			}
			
		} catch (Exception e) {
			
			// Only the exception text is printed. Control continues to the forward, so a partly
			// handled request may render with some attributes missing.
			System.out.println("this is an exception:"+e.toString());
		}

		return mapping.findForward(target);
	}

}
