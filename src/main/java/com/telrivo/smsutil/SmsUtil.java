/*
 * Sends one text message through an HTTP gateway and keeps no state between calls. If a template
 * code is given, the content is first wrapped in a hand-built JSON payload. The SendSms URL is
 * then built from URL-encoded query parameters and the whole response body is read as UTF-8. The
 * gateway's XML reply is reduced to 1 or 0.
 */
package com.telrivo.smsutil;

import com.telrivo.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 通过短信网关发送短信
 */
public class SmsUtil {

	/**
	 * 发送一条短信：请求网关的 SendSms 接口，解析返回的XML。
	 * 有短信模板时，内容包装成短信平台的JSON请求。
	 *
	 * @return 1 发送成功，0 发送失败
	 */
	public static int sendJMSms(String smsServerUrl, String smsUser, String smsPassword, String mobile,
			String content, String templateCode, String systemKey) throws IOException {
		if (templateCode != null && templateCode.length() != 0) {
			// Straight double quotes are replaced with a full-width quote so they cannot end the
			// hand-built JSON string value early.
			content = content.replaceAll("\"", "“");
			content = "{\"sendPhone\": \"" + mobile + "\", \"systemKey\": \"" + systemKey + "\",\"systemIp\": \""
					+ InetAddress.getLocalHost().getHostAddress() + "\",\"templateCode\": \"" + templateCode
					+ "\",\"signCode\": \"" + content + "\",\"signName\": \"1\"}";
		}
		String url = smsServerUrl + "/SendSms?smsUser=" + URLEncoder.encode(smsUser, "UTF-8") + "&smsPassword="
				+ URLEncoder.encode(smsPassword, "UTF-8") + "&phone=" + URLEncoder.encode(mobile, "UTF-8")
				+ "&content=" + URLEncoder.encode(content, "UTF-8") + "&sendFirst=1";

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		String returnXml;
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			returnXml = new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
		// Only a return value of exactly "1" counts as success; any other code gives 0.
		return XmlUtil.getSendSmsReturnValue(returnXml).equals("1") ? 1 : 0;
	}

}
