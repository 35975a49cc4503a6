/*
 * Serves the admin page that suggests readers for an activity. After the login and system-admin
 * checks, the recommendReader command asks a remote analysis service for candidate readers and
 * fills each one in from the local reader table. It can also queue SMS and weixin notices for the
 * reader ids the admin ticked. The activity, reader list, counts and a status message go into
 * request attributes for the recommendReader view. Remote, lookup and per-reader failures are
 * folded into the message or skipped rather than failing the request, and escapeJson prepares text
 * for the hand-built weixin JSON.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.AuthenticationException;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.SystemUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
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

public class RecommendAction extends Action {

	public RecommendAction() {
	}

	/**
	 * Only the six listed HTTP methods are handled; any other returns null, so Struts gets no
	 * forward. An admin ID of 0 means nobody is logged in and is raised as an exception. An
	 * AuthenticationException leads to the adminLogin forward with two global errors, and any
	 * other exception leads to the error forward with its message. Any actionCmd other than
	 * recommendReader also forwards to error.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.setCharacterEncoding("GBK");
		String target = new String("recommendReader");
		String actionCmd = ParamUtil.getParameter(request, "actionCmd");
		try {
			String method = request.getMethod();
			if (method == null)
			{
				method = "";
			}
			if (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get") || method.equalsIgnoreCase("head") || method.equalsIgnoreCase("trace") || method.equalsIgnoreCase("connect") || method.equalsIgnoreCase("options"))
			{
				OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
				OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
				if (onlineAdmin.getAdminID() == 0)
				{
					throw new NotLoginException("您还未登录系统，或系统超时退出！");
				}
				AdminPermission permission = onlineAdmin.getPermission();
				permission.ensureCanAdminSystem();
				Timestamp now = DateUtil.getCurrentCNTimestamp();
				String curLibcode = onlineAdmin.getLibCode();					//当前操作员的分馆代码
				String curUser = onlineAdmin.getAdminName();					//当前操作员的名字
				if (actionCmd.equals("recommendReader"))
				{
					int specialId = ParamUtil.getParameterInt(request, "specialId");
					// Up to 100 readers are requested when the page sends no rows value, and the
					// same value is echoed back as Rows.
					int rows = ParamUtil.getParameterInt(request, "rows", 100);
					int isSms = ParamUtil.getParameterInt(request, "isSms", 0);
					int isWeixin = ParamUtil.getParameterInt(request, "isWeixin", 0);
					String cmd = ParamUtil.getParameter(request, "cmd");
					String remark = ParamUtil.getParameter(request, "remark");
					IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
					String dataFilterReaderUrl = ConfigUtil.getConfigValueByName(curLibcode, "dataFilterReaderUrl");
					String dataGlc = ConfigUtil.getConfigValueByName(curLibcode, "dataGlc");
					String key = ConfigUtil.getConfigValueByName(curLibcode, "dataLibraryCode");	//接口密钥
					// The token is the MD5 of the configured key, glc, the current date formatted
					// as yyyyMMdd and the activity id, joined in that order, so it changes each
					// day and with each activity.
					String token = key + dataGlc + DateUtil.formatYyyyMMddDate(now) + specialId;
					token = MD5.MD5Encode(token);
					String url = dataFilterReaderUrl + "?actId=" + specialId + "&glc=" + dataGlc + "&limit=" + rows + "&token=" + token;
					//日志中不输出token
					System.out.println("recommend url:" + dataFilterReaderUrl + "?actId=" + specialId + "&glc=" + dataGlc + "&limit=" + rows);
					String returnJson = HttpClientUtil.getHttpContent(url);
					int totalBeans = 0;
					Collection readerBeans = new ArrayList();
					String message = "";
					try
					{
						// The response must be a JSON object with ack, msg, totalSize and data.
						// Bad JSON or a missing key jumps to the catch below, which replaces the
						// message but keeps any readers already added.
						JSONObject jb = JSONObject.fromObject(returnJson);
						boolean ack = jb.getBoolean("ack");
						message = jb.getString("msg");
						// A false ack only prefixes the message; totalSize and data are still
						// read, so readers returned with a failed ack are still listed.
						if (!ack)
						{
							message = "调用大数据分析平台推荐接口失败，原因：" + message;
						}
						totalBeans = jb.getInt("totalSize");
						JSONArray array = jb.getJSONArray("data");
						Iterator iter = array.iterator();
						while (iter.hasNext())
						{
							JSONObject jsonObject = (JSONObject)iter.next();
							String rdid = jsonObject.getString("rdid");
							String rtype = jsonObject.getString("rtype");
							ReaderBean readerBean = new ReaderBean();
							// A reader id that the local lookup cannot resolve still appears, as a
							// bare bean holding only rdid, rtype and an empty type name, so the
							// list matches what the service returned.
							try
							{
								readerBean = DAOFactory.getReaderDAO().getBean(rdid);
								readerBean.setRtype(rtype);
								// Replaces the stored reader-type code with its display name, and
								// derives the age from the birth date for the view.
								readerBean.setRdtype(CommonUtil.getRdtypeName(readerBean.getRdtype()));
								readerBean.setAge(DateUtil.getAgeByBorndate(readerBean.getRdborndate()));
							}
							catch (Exception e)
							{
								readerBean = new ReaderBean();
								readerBean.setRdid(rdid);
								readerBean.setRtype(rtype);
								readerBean.setRdtype("");
							}
							readerBeans.add(readerBean);
						}
					}
					catch (Exception e)
					{
						message = "调用大数据分析平台推荐接口失败！";
					}
					//如果需要推送
					if (isSms == 1 && cmd.equals("recommend"))
					{
						// Notices go to the ids submitted with the form, not to the list just
						// fetched; a form with no ids queues nothing and reports a count of 0.
						String[] idsArrary = request.getParameterValues("ids");
						if (idsArrary == null)
						{
							idsArrary = new String[0];
						}
						int success = 0;
						String content = "[活动通知]活动名称：" + specialBean.getName() + "，活动时间：" + DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()) + "，活动地点：" + specialBean.getActionSite() + "。" + remark;
						// Each id is handled on its own: an exception for one id is swallowed so
						// the rest are still queued, and success counts only the ids actually
						// queued.
						for (int i = 0; i < idsArrary.length; i++)
						{
							try
							{
								String rdid = idsArrary[i];
								String mobile = "";
								try
								{
									ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
									mobile = readerBean.getRdloginid();
									if (mobile == null)
									{
										mobile = "";
									}
									// Only a login id of exactly 11 characters is used as a mobile
									// number; other ids are skipped and not counted. Each queued
									// row starts in state 0.
									if (mobile.length() == 11)
									{
										int smsState = 0;	//状态：等待发送
										DAOFactory.getActionEticketDAO().createActionSendSms(curLibcode, rdid, mobile, content, smsState, curUser, now);
										success ++;
										// A failure to bump the statistic neither undoes nor
										// uncounts the notice already queued.
										try {
											SystemUtil.increaseStatFieldCount(now, "hand_recommend_count");
										} catch (Exception e2) {}
									}
								}
								catch (Exception e)
								{
								}
							}
							catch (Exception e)
							{
							}
						}
						message += "短信通知数量（" + success + "）已进入发送队列，等待系统自动发送！";
					}
					// Runs independently of the SMS branch, so both can run in one request, each
					// appending its own count to the message.
					if (isWeixin == 1 && cmd.equals("recommend"))
					{
						String[] idsArrary = request.getParameterValues("ids");
						if (idsArrary == null)
						{
							idsArrary = new String[0];
						}
						int success = 0;
						String content = "尊敬的读者，图书馆推荐活动详情如下： 活动名称：" + specialBean.getName() + " 活动时间：" + DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()) + " 活动地点：" + specialBean.getActionSite() + " 报名状态：发布   " + remark;
						String specialName = specialBean.getName();
						String actionTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
						String actionSite = specialBean.getActionSite();
						if (specialName == null)
						{
							specialName = "";
						}
						// Double quotes in the name, site and remark become full-width quotes.
						// remark is changed in place, so the Remark attribute set below shows the
						// replaced text.
						specialName = specialName.replaceAll("\"", "“");
						if (actionSite == null)
						{
							actionSite = "";
						}
						actionSite = actionSite.replaceAll("\"", "“");
						remark = remark.replaceAll("\"", "“");
						String serverName = request.getServerName();
						String domainName = ConfigUtil.getConfigValueByName(curLibcode, "domainName");	//图书馆域名
						String weixinSendTpId = ConfigUtil.getConfigValueByName(curLibcode, "weixinSendTpId");	//微信推送的模板id
						// A configured domainName replaces the host the request came in on. The
						// port still comes from the request and is left out only when it is 80:
						// port 8080 adds ":8080", while port 80 adds nothing.
						if (domainName.length() != 0)
						{
							serverName = domainName;
						}
						String viewUrl = "http://" + serverName + (request.getServerPort() == 80 ? "" : (":" + request.getServerPort())) + "/action/mb/weixin.do?cmd=viewAction&id=" + specialBean.getId();
						// Unlike the SMS branch, there is no mobile length check. Every id whose
						// reader lookup succeeds is queued, with its login id passed as the mobile
						// value.
						for (int i = 0; i < idsArrary.length; i++)
						{
							try
							{
								String rdid = idsArrary[i];
								String mobile = "";
								try
								{
									ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
									mobile = readerBean.getRdloginid();
									// keyword1 to keyword5 carry the reader id, activity name,
									// activity time, site and a fixed published state. The name,
									// site and remark go through escapeJson, and url links to the
									// activity view.
									String contentJson = "{\"datalist\":[{\"rdid\":\"" + rdid + "\"," +
											"\"keyValArr\":{\"first\":\"尊敬的读者，图书馆推荐活动详情如下：\"," +
											"\"keyword1\":\"" + rdid + "\"," +
											"\"keyword2\":\"" + escapeJson(specialName) + "\"," +
											"\"keyword3\":\"" + actionTime + "\"," +
											"\"keyword4\":\"" + escapeJson(actionSite) + "\"," +
											"\"keyword5\":\"发布\"," +
											"\"remark\":\"" + escapeJson(remark) + "\"}," +
											"\"url\":\"" + viewUrl + "\"}]," +
											"\"template_id\":\"" + weixinSendTpId +
											"\"}";
									int smsState = 0;	//状态：等待发送
									// Stores both the plain-text content and the JSON payload in
									// the queue row, with state 0.
									DAOFactory.getActionEticketDAO().createActionSendWeixin(curLibcode, rdid, mobile, content, smsState, curUser, now, contentJson);
									success ++;
									try {
										SystemUtil.increaseStatFieldCount(now, "hand_recommend_count");
									} catch (Exception e2) {}
								}
								catch (Exception e)
								{
								}
							}
							catch (Exception e)
							{
							}
						}
						message += "微信通知数量（" + success + "）已进入发送队列，等待系统自动发送！";
					}
					target = "recommendReader";
					// TotalBeans is the service's totalSize and need not equal the number of
					// ReaderBeans; on a failed call it stays 0 unless totalSize was already read.
					request.setAttribute("Message", message);
					request.setAttribute("TotalBeans", totalBeans);
					request.setAttribute("Rows", rows);
					request.setAttribute("ReaderBeans", readerBeans);
					request.setAttribute("IntegralActSpecialBean", specialBean);
					request.setAttribute("Remark", remark);
				}
				else
				{
					target = "error";
				}
			}
			else
			{
				return null;
			}
		}
		catch (AuthenticationException e)
		{
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.auth.error", e.getMessage()));
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.login.required", "或者用户还未登录系统。"));
			if (!errors.isEmpty())
			{
				saveErrors(request, errors);
			}
			target = "adminLogin";
		}
		catch (Exception e)
		{
			target = "error";
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));
			if (!errors.isEmpty())
			{
				saveErrors(request, errors);
			}
		}
		return mapping.findForward(target);
	}

	private static String escapeJson(String s) {
		if (s == null)
		{
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\') sb.append("\\\\");
			else if (c == '"') sb.append("\\\"");
			else if (c == '\n') sb.append("\\n");
			else if (c == '\r') sb.append("\\r");
			else if (c == '\t') sb.append("\\t");
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}
}
