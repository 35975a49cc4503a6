package com.telrivo.util;

import java.io.File;

import cn.hutool.http.HttpRequest;

/**
 * 图片上传到开放平台文件接口
 */
public class HttpPicUtil
{
	private HttpPicUtil(){}

	/**
	 * 以multipart表单(字段file)上传本地图片，返回接口的JSON内容
	 * @param String fileUrl 文件接口地址
	 * @param String token 令牌(Authorization请求头)
	 * @param String picPath 本地图片路径
	 * @return String 返回内容
	 */
	public static String syncZTPic(String fileUrl, String token, String picPath)
	{
		return HttpRequest.post(fileUrl).charset("UTF-8").header("Authorization", token)
				.form("file", new File(picPath)).execute().body();
	}
}
