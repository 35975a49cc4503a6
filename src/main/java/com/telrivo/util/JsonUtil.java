package com.telrivo.util;

import com.alibaba.fastjson.JSONObject;

/**
 * 微信接口凭据的取得
 */
public class JsonUtil
{
	private JsonUtil(){}

	/**
	 * 请求接口取得jsapi_ticket
	 * @param String url 接口地址
	 * @return String 返回JSON中的ticket
	 */
	public static String getApiTicket(String url)
	{
		return JSONObject.parseObject(HttpClientUtil.getHttpContent(url)).getString("ticket");
	}

	/**
	 * 请求接口取得access_token
	 * @param String url 接口地址
	 * @return String 返回JSON中的access_token
	 */
	public static String getAccessToken(String url)
	{
		return JSONObject.parseObject(HttpClientUtil.getHttpContent(url)).getString("access_token");
	}
}
