package com.telrivo.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES解密(ECB模式，PKCS5填充)，密钥为16位十六进制串(8字节)
 */
public class Des
{
	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private Des(){}

	/**
	 * 十六进制字符转成字节，每两个字符一个字节
	 * @param hex char[] 偶数个十六进制字符，不区分大小写
	 * @return byte[]
	 */
	public static byte[] hexToBytes(char[] hex)
	{
		if (hex.length % 2 != 0)
		{
			throw new IllegalArgumentException("十六进制串的长度不是偶数：" + hex.length);
		}
		byte[] bytes = new byte[hex.length / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(hex[2 * i], 16);
			int low = Character.digit(hex[2 * i + 1], 16);
			if (high < 0 || low < 0)
			{
				throw new IllegalArgumentException("不是十六进制字符：" + hex[2 * i] + hex[2 * i + 1]);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * DES解密
	 * @param hexKey String 16位十六进制的密钥
	 * @param data byte[] 密文
	 * @return byte[] 明文
	 * @throws GeneralSecurityException 密钥无效或密文不完整时
	 */
	public static byte[] decrypt(String hexKey, byte[] data) throws GeneralSecurityException
	{
		DESKeySpec keySpec = new DESKeySpec(hexToBytes(hexKey.toCharArray()));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return cipher.doFinal(data);
	}
}
