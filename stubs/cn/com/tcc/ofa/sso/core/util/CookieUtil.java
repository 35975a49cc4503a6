/*
 * Stand-in for cn.com.tcc.ofa.sso.core.util.CookieUtil of the single sign-on client core, which
 * no public registry serves: reads a cookie of the servlet request.
 */
package cn.com.tcc.ofa.sso.core.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CookieUtil {

	/**
	 * The value of the request's cookie named name, or null when it has none.
	 */
	public static String getValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals(name)) {
					return cookies[i].getValue();
				}
			}
		}
		return null;
	}
}
