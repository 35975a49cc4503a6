package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;

import cn.hutool.jwt.JWT;
import cn.hutool.jwt.JWTValidator;
import cn.hutool.jwt.signers.JWTSignerUtil;

/**
 * 校验请求头X-Auth-Token中的JWT登录令牌(HS256签名，密钥为微信接口的secretKey)
 */
public class JWTTokenServiceUtil
{
	private JWTTokenServiceUtil(){}

	/**
	 * 校验令牌的签名和有效期
	 * @param String token 令牌
	 * @return boolean 签名正确且未过期时为true
	 */
	public static boolean verifyToken(String token)
	{
		try
		{
			JWT jwt = JWT.of(token);
			if(!jwt.verify(JWTSignerUtil.hs256(NetOfficeConfig.getWxApiSecretKey().getBytes("UTF-8"))))
			{
				return false;
			}
			JWTValidator.of(jwt).validateDate();
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * 取得令牌中的读者证号
	 * @param String token 令牌
	 * @return String 令牌的rdid，没有时为null
	 */
	public static String getRdidByToken(String token)
	{
		Object rdid = JWT.of(token).getPayload("rdid");
		return rdid == null ? null : rdid.toString();
	}
}
