/*
 * Stand-in for cn.com.tcc.ofa.sso.core.user.SsoUser of the single sign-on client core, which no
 * public registry serves: the signed-in user that the sign-on filter puts in the request
 * attribute "tcc_sso_user".
 */
package cn.com.tcc.ofa.sso.core.user;

import java.io.Serializable;

public class SsoUser implements Serializable {

	private final String userid;
	private final String username;
	private final String clientToken;
	private final String sessionId;

	public SsoUser(String userid, String username, String clientToken, String sessionId) {
		this.userid = userid;
		this.username = username;
		this.clientToken = clientToken;
		this.sessionId = sessionId;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getClientToken() {
		return clientToken;
	}

	public String getSessionId() {
		return sessionId;
	}
}
