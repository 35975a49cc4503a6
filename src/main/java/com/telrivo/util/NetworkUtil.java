/*
 * Static network helpers that share no state. getClientIP prefers proxy headers and falls back to
 * the socket peer. getMACAddress walks the host's interfaces and formats each six-byte hardware
 * address as upper-case hex pairs joined by dashes.
 */
package com.telrivo.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * 网络辅助类，取客户端IP和本机的MAC地址
 */
public class NetworkUtil
{
	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private NetworkUtil(){}

	/**
	 * 取客户端IP：经代理时取X-Forwarded-For中的第一个地址，其次X-Real-IP，否则取连接的对方地址
	 * @param request HttpServletRequest
	 * @return String
	 */
	public static String getClientIP(HttpServletRequest request)
	{
		String ip = request.getHeader("X-Forwarded-For");
		// A header that is blank or holds the literal "unknown" in any case is ignored, so the
		// next source is tried.
		if (ip != null && ip.trim().length() != 0 && !"unknown".equalsIgnoreCase(ip.trim()))
		{
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (ip != null && ip.trim().length() != 0 && !"unknown".equalsIgnoreCase(ip.trim()))
		{
			return ip.trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * 取本机各网卡的MAC地址，格式如"00-1A-2B-3C-4D-5E"(大写，以-分隔)；没有网卡信息时返回空列表
	 * @return Vector 元素为String
	 */
	public static Vector getMACAddress()
	{
		Vector macV = new Vector();
		try
		{
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements())
			{
				byte[] mac = ((NetworkInterface) interfaces.nextElement()).getHardwareAddress();
				// Interfaces with no hardware address, or with one that is not six bytes long, are
				// skipped.
				if (mac == null || mac.length != 6)
				{
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++)
				{
					if (i != 0)
					{
						sb.append('-');
					}
					// Masking with 0xFF turns a negative byte such as -1 into 255, which prints as
					// FF rather than as a sign-extended value.
					sb.append(String.format("%02X", mac[i] & 0xFF));
				}
				// An address seen on several interfaces is listed only once.
				if (!macV.contains(sb.toString()))
				{
					macV.add(sb.toString());
				}
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return macV;
	}
}
