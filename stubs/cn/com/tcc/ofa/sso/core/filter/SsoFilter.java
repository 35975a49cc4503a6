/*
 * Stand-in for the sign-on client filter of the single sign-on client core, which no public
 * registry serves. It puts the signed-in user in the request attribute "tcc_sso_user" that the
 * application's filters behind it read. A user comes back from the sign-in server's /login with a
 * "ticket" parameter; the filter checks it by a POST to the server's /validate, whose JSON reply
 * holds userid, username, clientToken and sessionId, and keeps the user in the session. Without a
 * user the request goes on with no attribute.
 */
package cn.com.tcc.ofa.sso.core.filter;

import cn.com.tcc.ofa.sso.core.user.SsoUser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SsoFilter implements Filter {

	/** Request and session attribute that holds the signed-in SsoUser. */
	private static final String USER_KEY = "tcc_sso_user";

	/** The sign-in server, from the init parameter serverUrl. */
	private String serverUrl;

	public void init(FilterConfig filterConfig) throws ServletException {
		serverUrl = filterConfig.getInitParameter("serverUrl");
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpSession session = request.getSession(true);
		SsoUser user = (SsoUser) session.getAttribute(USER_KEY);
		String ticket = request.getParameter("ticket");
		if (user == null && ticket != null && ticket.length() != 0) {
			user = validate(ticket);
			if (user != null) {
				session.setAttribute(USER_KEY, user);
			}
		}
		if (user != null) {
			request.setAttribute(USER_KEY, user);
		}
		chain.doFilter(req, resp);
	}

	public void destroy() {
	}

	/**
	 * The user of a ticket, or null when the server does not accept it.
	 */
	private SsoUser validate(String ticket) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/validate").openConnection();
		String reply;
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("ticket=" + URLEncoder.encode(ticket, "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			reply = new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
		JSONObject json = JSON.parseObject(reply);
		if (json == null || json.getString("username") == null) {
			return null;
		}
		return new SsoUser(json.getString("userid"), json.getString("username"), json.getString("clientToken"),
				json.getString("sessionId"));
	}
}
