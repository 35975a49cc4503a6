package com.telrivo.action;

import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.update;

import com.telrivo.WebClient;

import java.net.URLEncoder;

/**
 * The admin sessions of the admin page tests, logged in through the mobile login
 * (admin5588/adminLogin.do refuses every login: there is no licence).
 */
public class AdminSession {
	/** A browser logged in as the seed's admin (admin/admin123, library 999, every permission). */
	public static WebClient login() throws Exception {
		return login("admin", "admin123");
	}

	/** A browser logged in as a new operator loginid (password "pw") of library libcode with only the given permissions. */
	public static WebClient staff(String loginid, String libcode, int... permissions) throws Exception {
		update("INSERT INTO p_operator (recno, libcode, loginid, passwd, name, is_action_user, update_passwd_date)"
				+ " VALUES (p_operator_sq.nextval, ?, ?, MD5('pw'), ?, 1, TO_CHAR(SYSDATE, 'YYYY-MM-DD'))", libcode, loginid, loginid);
		int id = number("SELECT recno FROM p_operator WHERE loginid = ?", loginid);
		for (int permission : permissions) {
			update("INSERT INTO action_admin_permission (adminid, permission) VALUES (?, ?)", id, permission);
		}
		return login(loginid, "pw");
	}

	static WebClient login(String loginid, String password) throws Exception {
		WebClient web = new WebClient();
		String page = web.get("mb/memberLogin.do?actionCmd=login&isNeedValidateCode=0&loginid=" + URLEncoder.encode(loginid, "UTF-8") + "&adminMatkhau=" + password);
		if (!page.contains("登录成功")) {
			throw new IllegalStateException("login of " + loginid + " failed: " + page);
		}
		return web;
	}
}
