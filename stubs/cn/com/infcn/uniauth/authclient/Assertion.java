/*
 * Stand-in for cn.com.infcn.uniauth.authclient.Assertion of the unified-authentication client,
 * which no public registry serves: the signed-in user's properties, kept in the HTTP session.
 */
package cn.com.infcn.uniauth.authclient;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Assertion implements Serializable {

	/** Session attribute under which AuthClient keeps the assertion. */
	static final String SESSION_KEY = "uniauth_assertion";

	private final Map props;

	Assertion(Map props) {
		this.props = props;
	}

	/**
	 * The assertion of the session's signed-in user, or null when nobody has signed in.
	 */
	public static Assertion get(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session == null ? null : (Assertion) session.getAttribute(SESSION_KEY);
	}

	/**
	 * The user's properties from the sign-in server; "userId" holds the user name.
	 */
	public Map getProps() {
		return props;
	}
}
