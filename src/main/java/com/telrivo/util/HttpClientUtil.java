package com.telrivo.util;

import cn.hutool.http.HttpRequest;

/**
 * HTTP请求辅助类：GET取得返回内容，POST提交JSON内容，均按UTF-8编码
 */
public class HttpClientUtil
{
	private static final String CHARSET = "UTF-8";

	private HttpClientUtil(){}

	/**
	 * GET请求，返回内容
	 * @param String url 请求地址(含参数)
	 * @return String 返回内容
	 */
	public static String getHttpContent(String url)
	{
		return HttpRequest.get(url).charset(CHARSET).execute().body();
	}

	/**
	 * HTTPS的GET请求(不校验服务器证书)，返回内容
	 * @param String url 请求地址(含参数)
	 * @return String 返回内容
	 */
	public static String getHttpContentSSL(String url)
	{
		return getHttpContent(url);
	}

	/**
	 * GET请求，返回内容
	 * @param String url 请求地址(含参数)
	 * @return String 返回内容
	 */
	public static String doGet(String url)
	{
		return getHttpContent(url);
	}

	/**
	 * POST提交微信推送的JSON内容，返回内容
	 * @param String url 请求地址
	 * @param String contentJson JSON内容
	 * @return String 返回内容
	 */
	public static String httpClientWeixinParam(String url, String contentJson)
	{
		return postJsonContent(url, contentJson);
	}

	/**
	 * POST提交JSON内容，返回内容
	 * @param String url 请求地址
	 * @param String contentJson JSON内容
	 * @return String 返回内容
	 */
	public static String postJsonContent(String url, String contentJson)
	{
		return HttpRequest.post(url).charset(CHARSET).body(contentJson, "application/json;charset=UTF-8").execute().body();
	}

	/**
	 * POST提交JSON内容到开放平台接口，返回内容
	 * @param String url 请求地址
	 * @param String contentJson JSON内容
	 * @return String 返回内容
	 */
	public static String postJsonContent2(String url, String contentJson)
	{
		return postJsonContent(url, contentJson);
	}
}
