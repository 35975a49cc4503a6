/*
 * Keeps the logged-in admin in the session under one key and returns it on each request, falling
 * back to an anonymous admin from the configured factory. Form and single sign-on logins both pass
 * through login, which authenticates through the factory, stores the result and then changes the
 * session ID. Logout clears the factory's session state before the stored admin.
 */
package com.telrivo.auth;

import com.telrivo.common.NetOfficeFactoryConfig;
import com.telrivo.exception.AssertionException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.util.ParamUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 在线管理员管理类（单件对象）：登录后的OnlineAdmin保存在Session中，
 * 未登录时为匿名管理员。工厂类由NetOfficeFactoryConfig指定。
 */
public final class OnlineAdminManager {
	private static Log log = LogFactory.getLog(OnlineAdminManager.class);

	/**
	 * 保存OnlineAdmin的Session属性
	 */
	private static final String ONLINE_ADMIN_KEY = "netoffice.onlineadmin";

	/**
	 * Created eagerly at class load, so the factory class name is read from configuration once.
	 */
	private static OnlineAdminManager instance = new OnlineAdminManager();

	private OnlineAdminFactory onlineAdminFactory = null;

	private OnlineAdminManager() {
		String className = NetOfficeFactoryConfig.getOnlineAdminFactoryClassName();
		try {
			// Reflection needs a public no-argument constructor on the configured class; a failure
			// is only logged.
			onlineAdminFactory = (OnlineAdminFactory) Class.forName(className).newInstance();
		} catch (Exception e) {
			log.error("Cannot create the OnlineAdminFactory " + className, e);
		}
	}

	public static OnlineAdminManager getInstance() {
		return instance;
	}

	/**
	 * 当前请求的在线管理员；未登录时返回匿名管理员（ID为0）
	 */
	public OnlineAdmin getOnlineAdmin(HttpServletRequest request)
			throws DatabaseException, AssertionException {
		// false avoids creating a session for anonymous visitors.
		HttpSession session = request.getSession(false);
		if (session != null) {
			OnlineAdmin onlineAdmin = (OnlineAdmin) session.getAttribute(ONLINE_ADMIN_KEY);
			if (onlineAdmin != null) {
				return onlineAdmin;
			}
		}
		// A fresh anonymous admin is built on each call and never stored in the session.
		return onlineAdminFactory.getAnonymousAdmin(request);
	}

	/**
	 * 登录页面的登录：管理员名称为参数loginid，密码为参数adminMatkhau；
	 * 从其他系统跳转登录时密码为参数md5pw
	 */
	public void processLogin(HttpServletRequest request, HttpServletResponse response)
			throws AuthenticationException, DatabaseException, AssertionException {
		String adminName = ParamUtil.getParameter(request, "loginid");
		String password = ParamUtil.getParameter(request, "adminMatkhau");
		// md5pw is read only when adminMatkhau is empty; the factory accepts it because it also
		// compares the password with the stored form.
		if (password.length() == 0) {
			password = ParamUtil.getParameter(request, "md5pw");
		}
		login(request, response, adminName, password);
	}

	/**
	 * 单点登录：管理员名称和密码由单点登录系统给出
	 */
	public void processSSOLogin(HttpServletRequest request, HttpServletResponse response,
			String adminName, String password)
			throws AuthenticationException, DatabaseException, AssertionException {
		login(request, response, adminName, password);
	}

	/**
	 * 退出登录
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		onlineAdminFactory.logout(request, response);
		HttpSession session = request.getSession(false);
		if (session != null) {
			session.removeAttribute(ONLINE_ADMIN_KEY);
		}
	}

	private void login(HttpServletRequest request, HttpServletResponse response,
			String adminName, String password)
			throws AuthenticationException, DatabaseException, AssertionException {
		OnlineAdmin onlineAdmin = onlineAdminFactory.getAuthenticatedAdmin(request, response, adminName, password, false);
		// Stored before the ID change; changeSessionId keeps the session's attributes, so the
		// admin stays logged in under the new ID.
		request.getSession().setAttribute(ONLINE_ADMIN_KEY, onlineAdmin);
		request.changeSessionId();
		log.info("Admin " + adminName + " logged in");
	}
}
