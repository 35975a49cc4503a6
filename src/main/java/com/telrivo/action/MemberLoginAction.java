/*
 * Handles login, member login, hand-off to a second system, and logout for one Struts action,
 * choosing the branch by the actionCmd request parameter, which defaults to mLogin when empty. The
 * two login branches share one flow: count the branch libraries, run the license checks, compare
 * the submitted verification code with the session's copy, raise the session attempt counter, and
 * issue a fresh code. Then they call OnlineAdminManager.processLogin, reset the counter and store
 * a user bean through setUser. Any exception becomes a "登录失败" message and a forward to mLogin.
 */
package com.telrivo.action;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminFactoryImpl;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionPermissionBean;
import com.telrivo.db.ActionUserBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.POperatorBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.License;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is the user login HTTP action.
 */
@SuppressWarnings("unchecked")
public class MemberLoginAction extends Action {
	/**
	 * This is the main action called from the Struts framework.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The FormBean for this request (if any).
	 * @param request
	 *            The HTTP Request we are processing.
	 * @param response
	 *            the HTTP Response we are processing.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Must run before the first parameter is read, or the request body would already be
		// decoded with another charset.
		request.setCharacterEncoding("GBK");

		// Stays adminLogin when actionCmd matches none of the four branches, so an unknown command
		// forwards there with an empty message.
		String target = "adminLogin";
		String message = "";
		// 1. 根据httpservlet对象request，取得传送过来的参数
		String actionCmd = ParamUtil.getParameter(request, "actionCmd");// 执行动作
		// 客户端IP
		String clientIp = NetworkUtil.getClientIP(request);

		try {
			// 2. 根据传进来的参数的类型的不同，进行不必要的类型检查。
			// 为防止恶意程序的攻击：如果不是预期类型的请求，直接返回
			String method = request.getMethod();
			if (method == null) {
				method = "";
			}
			// Only these six method names pass; anything else, including PUT and DELETE, falls to
			// the null return.
			if (!method.equalsIgnoreCase("post")
					&& !method.equalsIgnoreCase("get")
					&& !method.equalsIgnoreCase("head")
					&& !method.equalsIgnoreCase("trace")
					&& !method.equalsIgnoreCase("connect")
					&& !method.equalsIgnoreCase("options")) {
				// A null ActionForward tells Struts to forward nowhere, so the client gets
				// whatever the response already holds.
				return null;
			}

			// 3. 将操作转发到Service层，执行相关操作
			OnlineAdminManager onlineAdminManager = OnlineAdminManager
					.getInstance();
			// 4. 最后考虑页面跳转
			if (actionCmd.length() == 0) {
				actionCmd = "mLogin";
			}
			// 管理员登录
			HttpSession session = request.getSession(true);
			if (actionCmd.equals("login")) {
				String loginid = ParamUtil.getParameter(request, "loginid");
				String passwd = ParamUtil.getParameter(request, "adminMatkhau");
				int isNeedValidateCode = ParamUtil.getParameterInt(request,
						"isNeedValidateCode", 1);
				String validateCode = ParamUtil.getParameter(request,
						"validateCode");

				String sessionCode = (String) session
						.getAttribute("validateCode");
				// 登录验证次数
				String sessionLoginTimes = (String) session
						.getAttribute("loginTimes");
				// 获取分馆列表
				Collection libcodeConfigBeans = DAOFactory
						.getPLibcode().getActionLibcodeConfigBeans();
				// Starts as the count of configured branch beans from the database; a non-empty
				// configured code list replaces it below.
				int libcodeNumber = libcodeConfigBeans.size();
				String libraryCodes = NetOfficeConfig.getLibraryCodes();// 已使用分馆代码组
				if (libraryCodes == null) {
					libraryCodes = "";
				}
				if (libraryCodes.length() != 0) {
					String[] libraryArray = StringUtil.getStringArray(
							libraryCodes, ";");
					// For a configured value such as "A;B;C" the count becomes 3, whatever the
					// database holds.
					libcodeNumber = libraryArray.length;
				}
				/**
				 * 非法字符串不显示 其中包括 --: 注入 ' or 注入
				 */
				if (StringUtil.isForbiddenString(loginid)) {
					loginid = "";
				}
				if (StringUtil.isForbiddenChar(loginid)) {
					loginid = "";
				}
				// 验证证书时间
				if (!License.validateLicenseExpiry()) {
					message = "产品授权使用时间过期，请联系供应商。";
				}
				// 验证证书机器码
				if (!License.validateLicenseMac()) {
					message = "产品授权机器码验证失败，请联系供应商。";
				}
				// 验证证书分馆数
				if ((License.getLicenseLibcodeNumber() != 0)
						&& (License.getLicenseLibcodeNumber() < libcodeNumber)) {
					message = "产品授权分馆数量（" + License.getLicenseLibcodeNumber()
							+ "）小于已使用分馆数量，请联系供应商。";
				}
				// A null session code (no code issued yet) never equals the trimmed input, so the
				// comparison fails.
				if (!validateCode.trim().equals(sessionCode)) {
					message = "验证码输入有误。";
					// isNeedValidateCode defaults to 1 when absent, so only a request that sends 0
					// gets past a wrong code, with the message set but no exception.
					if (isNeedValidateCode == 1) {
						throw new BadInputException("验证码输入有误。");
					}
				}
				int loginTimes = 0;
				// 验证码大于3次即可跳出提示
				if (sessionLoginTimes != null) {
					loginTimes = Integer.parseInt(sessionLoginTimes);
				}
				// With "2" stored, this request passes and stores "3". If processLogin then
				// throws, the counter is never reset, and the next attempt reads 3 and is refused
				// here.
				if (loginTimes >= 3) {
					message = "验证超过3次，请关闭当前浏览器，重新输入。";
					throw new BadInputException("验证超过3次，请关闭当前浏览器，重新输入。");
				}
				loginTimes++;
				session.setAttribute("loginTimes", String.valueOf(loginTimes));
				// 生成新的验证码
				String sRand = "";
				// Four draws of 0–9 joined as text keep leading zeros, e.g. "0471". The session
				// code is replaced before processLogin runs, so each issued code can be matched
				// only once.
				Random random = new SecureRandom();
				for (int i = 0; i < 4; i++) {
					String rand = String.valueOf(random.nextInt(10));
					sRand += rand;
				}
				session.setAttribute("validateCode", sRand);
				// 验证登陆成功后
				onlineAdminManager.processLogin(request, response);
				// Reached only when processLogin returns without throwing, which clears the
				// attempt count for this session.
				session.setAttribute("loginTimes", String.valueOf(0));
				// The session user is looked up with the encoded form of the submitted password,
				// not the raw value.
				setUser(session, loginid, new OnlineAdminFactoryImpl().getEncodedPassword(passwd, ""));
				target = "loginSuccess";
			}
			// 会员登录
			else if (actionCmd.equals("mLogin")) {
				String loginid = ParamUtil.getParameter(request, "loginid");
				String passwd = ParamUtil.getParameter(request, "adminMatkhau");
				String validateCode = ParamUtil.getParameter(request,
						"validateCode");

				String sessionCode = (String) session
						.getAttribute("validateCode");
				// 登录验证次数
				String sessionLoginTimes = (String) session
						.getAttribute("loginTimes");
				// 获取分馆列表
				Collection libcodeConfigBeans = DAOFactory
						.getPLibcode().getActionLibcodeConfigBeans();
				int libcodeNumber = libcodeConfigBeans.size();
				String libraryCodes = NetOfficeConfig.getLibraryCodes();// 已使用分馆代码组
				if (libraryCodes == null) {
					libraryCodes = "";
				}
				if (libraryCodes.length() != 0) {
					String[] libraryArray = StringUtil.getStringArray(
							libraryCodes, ";");
					libcodeNumber = libraryArray.length;
				}
				/**
				 * 非法字符串不显示 其中包括 --: 注入 ' or 注入
				 */
				if (StringUtil.isForbiddenString(loginid)) {
					loginid = "";
				}
				if (StringUtil.isForbiddenChar(loginid)) {
					loginid = "";
				}
				// 验证证书时间
				if (!License.validateLicenseExpiry()) {
					message = "产品授权使用时间过期，请联系供应商。";
				}
				// 验证证书机器码
				if (!License.validateLicenseMac()) {
					message = "产品授权机器码验证失败，请联系供应商。";
				}
				// 验证证书分馆数
				if ((License.getLicenseLibcodeNumber() != 0)
						&& (License.getLicenseLibcodeNumber() < libcodeNumber)) {
					message = "产品授权分馆数量（" + License.getLicenseLibcodeNumber()
							+ "）小于已使用分馆数量，请联系供应商。";
				}
				if (!validateCode.trim().equals(sessionCode)) {
					message = "验证码输入有误。";
					throw new BadInputException("验证码输入有误。");
				}
				int loginTimes = 0;
				if (sessionLoginTimes != null) {
					loginTimes = Integer.parseInt(sessionLoginTimes);
				}
				loginTimes++;
				session.setAttribute("loginTimes", String.valueOf(loginTimes));
				String sRand = "";
				Random random = new SecureRandom();
				for (int i = 0; i < 4; i++) {
					String rand = String.valueOf(random.nextInt(10));
					sRand += rand;
				}
				session.setAttribute("validateCode", sRand);
				// 验证登陆成功后
				onlineAdminManager.processLogin(request, response);
				session.setAttribute("loginTimes", String.valueOf(0));
				setUser(session, loginid, new OnlineAdminFactoryImpl().getEncodedPassword(passwd, ""));
				// Sends the member straight to the calendar list instead of forwarding through the
				// mapping.
				response.sendRedirect("mReaderSign.do?actionCmd=listCalendar");
				return null;
			}
			// 登入到Rdscore系统
			else if (actionCmd.equals("loginRdscoreSystem")) {
				OnlineAdmin onlineAdmin = onlineAdminManager
						.getOnlineAdmin(request);
				// An admin ID of 0 marks a session with no logged-in admin.
				if (onlineAdmin.getAdminID() == 0) {
					throw new NotLoginException("您还未登录系统，或系统超时退出！");
				}
				String memberName = onlineAdmin.getAdminName();
				// The stored password is sent on, URL-encoded, as the md5pw parameter of the
				// target login URL.
				String password = DAOFactory
						.getAdminDAO().getPassword(
								onlineAdmin.getAdminID());
				int serverPort = request.getServerPort();
				String basePath = request.getScheme() + "://"
						+ request.getServerName();
				if (serverPort != 80) {
					basePath += ":" + serverPort;
				}
				String servicePrefix = NetOfficeConfig.getServicePrefix();
				String otherSystemSyncUrl = NetOfficeConfig
						.getOtherSystemSyncUrl();
				int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
				String otherSystemLibrary = NetOfficeConfig
						.getOtherSystemLibrary();
				if (servicePrefix == null) {
					servicePrefix = "";
				}
				servicePrefix = servicePrefix.trim();
				if (otherSystemLibrary == null) {
					otherSystemLibrary = "";
				}
				otherSystemLibrary = otherSystemLibrary.trim();
				memberName = URLEncoder.encode(memberName, "UTF-8");
				password = URLEncoder.encode(password, "UTF-8");
				// With servicePrefix "x/" the result is
				// ".../x/rdscore/admin5588/adminLogin.do?actionCmd=login&..." and
				// isNeedValidateCode=0 asks the target to skip its code check.
				basePath += "/" + servicePrefix
						+ "rdscore/admin5588/adminLogin.do?actionCmd="
						+ "login&loginid=" + memberName + "&md5pw="
						+ password + "&isNeedValidateCode=0";
				// When both settings match, the configured sync URL replaces scheme, host, port
				// and prefix entirely.
				if ((isOtherSystem == 1)
						&& otherSystemLibrary.equals("interlibScore")) {
					basePath = otherSystemSyncUrl;
					basePath += "/admin5588/adminLogin.do?actionCmd="
							+ "login&loginid=" + memberName + "&md5pw="
							+ password + "&isNeedValidateCode=0";
				}
				response.sendRedirect(basePath);
				return null;
			}
			// 管理员注销处理
			else if (actionCmd.equals("logout")) {
				OnlineAdmin onlineAdmin = onlineAdminManager
						.getOnlineAdmin(request);
				if (onlineAdmin.getAdminID() == 0) {
					throw new NotLoginException("您还未登录系统，或系统超时退出！");
				}
				// 退出系统日志
				Timestamp now = DateUtil.getCurrentCNTimestamp();
				// The exit is logged before logout, while the admin's branch code, names and
				// client IP are still available from the session.
				SystemUtil.createSystemLog(onlineAdmin.getLibCode(), 11,
						onlineAdmin.getChineseName() + "退出系统", onlineAdmin
								.getAdminName(), clientIp, now);
				onlineAdminManager.logout(request, response);
				target = "mb.jsp";
				response.sendRedirect(target);
				return null;
			}
		} catch (Exception e) {
			// Every failure in any branch, including BadInputException and NotLoginException, ends
			// here with the exception text prefixed.
			message = "登录失败：" + CommonUtil.changeExceptionMessage(e.toString());
			target = "mLogin";
		}

		// The page reads the text from the "Message" request attribute; on success of the login
		// branch it may still carry a license warning.
		request.setAttribute("Message", message);
		return (mapping.findForward(target));
	}

	/**
	 * Builds the session's "User" bean from the login id: the operator matched by id and encoded
	 * password, plus the action permissions listed under that name.
	 */
	private void setUser(HttpSession session, String loginid, String passwd)
			throws DatabaseException {
		ActionUserBean user = new ActionUserBean();
		user.setName(loginid);
		POperatorBean operator = DAOFactory.getPOperatorDAO()
				.getByLoginIdAndPassword(loginid, passwd);
		user.setOperator(operator);

		Collection<ActionPermissionBean> actionPermissionBeans = DAOFactory.getActionUserPermissionDAO()
				.getActionPermissionsByName(loginid);
		user.setActionPermissionBeans(actionPermissionBeans);
		// Replaces any earlier "User" attribute in the session.
		session.setAttribute("User", user);

	}

	/**
	 * Logs the exception under the action's class logger and stores one global Struts error keyed
	 * "errors.unknow.error" with the exception message as its argument.
	 */
	private void saveError(Object action, HttpServletRequest request, Exception e) {
		final Logger log = (Logger) Logger.getInstance(action.getClass());
		log.error("Action Execution Error!", e);
		ActionErrors errors = new ActionErrors();
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e
				.getMessage()));
		saveErrors(request, errors);
	}
}
