package com.telrivo.util;

import java.util.Map;

import cn.hutool.http.HttpRequest;

/**
 * HTTPS请求辅助类(不校验服务器证书)
 */
public class HttpsUtil
{
	private HttpsUtil(){}

	/**
	 * GET请求，返回内容
	 * @param String url 请求地址(含参数)
	 * @param String charset 编码
	 * @return String 返回内容
	 */
	public static String doGet(String url, String charset)
	{
		return HttpRequest.get(url).charset(charset).execute().body();
	}

	/**
	 * POST请求，返回内容
	 * @param String url 请求地址
	 * @param String body 请求内容
	 * @param String charset 编码
	 * @param Map headMap 请求头
	 * @return String 返回内容
	 */
	public static String doPost(String url, String body, String charset, Map<String, String> headMap)
	{
		return HttpRequest.post(url).charset(charset).headerMap(headMap, true).body(body).execute().body();
	}
}
