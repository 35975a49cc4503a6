/*
 * Sends a request with Hutool's HttpRequest, optionally with a JSON body, and returns the response
 * body as a string. Every public method builds its request through createRequest, and the token
 * variants add the token unchanged as the Authorization header.
 */
package com.telrivo.util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.Method;

/**
 * 开放平台接口请求：按指定方法提交JSON内容，返回内容
 */
public class ZThttpClient
{
	private ZThttpClient(){}

	/**
	 * 带令牌(Authorization请求头)的请求
	 * @param String url 请求地址
	 * @param String method 请求方法：GET、POST、PUT等
	 * @param String token 令牌
	 * @param String jsonInfo JSON内容，GET时为空
	 * @return String 返回内容
	 */
	public static String connectToWeb(String url, String method, String token, String jsonInfo)
	{
		HttpRequest request = createRequest(url, method, jsonInfo);
		request.header("Authorization", token);
		return request.execute().body();
	}

	/**
	 * 带令牌的请求，同connectToWeb
	 */
	public static String connectToWebGZ2(String url, String method, String token, String jsonInfo)
	{
		return connectToWeb(url, method, token, jsonInfo);
	}

	/**
	 * 不带令牌的请求
	 * @param String url 请求地址
	 * @param String method 请求方法：GET、POST、PUT等
	 * @param String jsonInfo JSON内容，GET时为空
	 * @return String 返回内容
	 */
	public static String connectToWebNoToken(String url, String method, String jsonInfo)
	{
		return createRequest(url, method, jsonInfo).execute().body();
	}

	private static HttpRequest createRequest(String url, String method, String jsonInfo)
	{
		// The method name is upper-cased before the enum lookup, so "post" works, while a name
		// that is no Method constant throws IllegalArgumentException.
		HttpRequest request = HttpRequest.of(url).method(Method.valueOf(method.toUpperCase())).charset("UTF-8");
		// A null or empty jsonInfo sends no body, as for a GET.
		if(jsonInfo != null && jsonInfo.length() != 0)
		{
			request.body(jsonInfo, "application/json;charset=UTF-8");
		}
		return request;
	}
}
