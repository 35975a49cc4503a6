/*
 * Issues one-time form tokens. saveToken stores 32 random hex characters in the session under a
 * caller-chosen attribute name, and the page sends that value back as the token parameter.
 * isTokenValid compares the two and can remove the stored value, so a second submission of the
 * same form fails. All callers share the one instance, whose synchronized methods serialize token
 * creation and the read-then-remove check.
 */
package com.telrivo.util;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 表单令牌，防止表单重复提交：页面生成令牌存入会话(属性名为令牌名)，提交时请求参数token须与会话中的令牌相同
 */
public class TokenProcessor
{
	/** 提交令牌的请求参数名 */
	private static final String TOKEN_PARAM = "token";

	private static final TokenProcessor instance = new TokenProcessor();

	private final SecureRandom random = new SecureRandom();

	private TokenProcessor(){}

	/**
	 * @return TokenProcessor 唯一实例
	 */
	public static TokenProcessor getInstance()
	{
		return instance;
	}

	/**
	 * 生成新令牌存入会话
	 * @param request HttpServletRequest
	 * @param tokenName String 令牌名，即会话属性名
	 */
	public synchronized void saveToken(HttpServletRequest request, String tokenName)
	{
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < bytes.length; i++)
		{
			// Shifting a negative byte keeps its sign bits, so the mask leaves only the high
			// nibble: 0xA3 (-93) gives -6 & 0xF = 10, written 'a', then 3, so the pair is "a3".
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		// getSession() creates a session when there is none, while the other two methods answer
		// null or false without one.
		request.getSession().setAttribute(tokenName, sb.toString());
	}

	/**
	 * 取会话中的令牌
	 * @param request HttpServletRequest
	 * @param tokenName String 令牌名
	 * @return String 没有会话或令牌时返回null
	 */
	public String getToken(HttpServletRequest request, String tokenName)
	{
		HttpSession session = request.getSession(false);
		if (session == null)
		{
			return null;
		}
		return (String) session.getAttribute(tokenName);
	}

	/**
	 * 请求参数token是否与会话中的令牌相同
	 * @param request HttpServletRequest
	 * @param tokenName String 令牌名
	 * @param reset boolean 为true时检查后从会话中去掉该令牌，令牌只能用一次
	 * @return boolean
	 */
	public synchronized boolean isTokenValid(HttpServletRequest request, String tokenName, boolean reset)
	{
		HttpSession session = request.getSession(false);
		if (session == null)
		{
			return false;
		}
		String saved = (String) session.getAttribute(tokenName);
		// The token is removed before the parameter is compared, so it is used up even when the
		// submitted value does not match.
		if (reset)
		{
			session.removeAttribute(tokenName);
		}
		String token = request.getParameter(TOKEN_PARAM);
		// A missing parameter gives null, which never equals a stored string.
		return saved != null && saved.equals(token);
	}
}
