/*
 * Stand-in for cn.com.infcn.uniauth.authclient.AuthClient of the unified-authentication client,
 * which no public registry serves. Without a ticket it sends the browser to the sign-in server's
 * /login page; with one it validates the ticket by a POST to the server's /validate, whose JSON
 * reply holds the user's properties (userId among them), and keeps the Assertion in the session.
 */
package cn.com.infcn.uniauth.authclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthClient {

	private static final AuthClient instance = new AuthClient();

	private String authCenterUrl;
	private String appId;
	private String secretKey;

	public static AuthClient getInstance() {
		return instance;
	}

	public void init(String authCenterUrl, String appId, String secretKey) {
		this.authCenterUrl = authCenterUrl;
		this.appId = appId;
		this.secretKey = secretKey;
	}

	/**
	 * Returns the session's assertion, or validates the request's ticket. Without a ticket it
	 * redirects to the sign-in page, which comes back to returnUrl (this request's URL when empty),
	 * and returns null; it returns null too when the server does not accept the ticket.
	 */
	public Assertion login(HttpServletRequest request, HttpServletResponse response, String returnUrl) throws IOException {
		Assertion assertion = Assertion.get(request);
		if (assertion != null) {
			return assertion;
		}
		String service = (returnUrl == null || returnUrl.length() == 0) ? request.getRequestURL().toString() : returnUrl;
		String ticket = request.getParameter("ticket");
		if (ticket == null || ticket.length() == 0) {
			response.sendRedirect(authCenterUrl + "/login?appId=" + URLEncoder.encode(appId, "UTF-8")
					+ "&service=" + URLEncoder.encode(service, "UTF-8"));
			return null;
		}
		String form = "appId=" + URLEncoder.encode(appId, "UTF-8") + "&secretKey=" + URLEncoder.encode(secretKey, "UTF-8")
				+ "&ticket=" + URLEncoder.encode(ticket, "UTF-8") + "&service=" + URLEncoder.encode(service, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(authCenterUrl + "/validate").openConnection();
		String reply;
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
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
		JSONObject props = JSON.parseObject(reply);
		if (props == null || props.getString("userId") == null) {
			return null;
		}
		assertion = new Assertion(props);
		request.getSession(true).setAttribute(Assertion.SESSION_KEY, assertion);
		return assertion;
	}
}
