/*
 * Decrypts hex-encoded SM4 ciphertext from clients with BouncyCastle. The hex key becomes the
 * cipher key, and the ciphertext runs through a padded block cipher in decrypt mode. The bytes
 * left after padding is removed are read as UTF-8.
 */
package com.telrivo.util;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * 与客户端一致的国密SM4解密：ECB模式，PKCS7填充，密钥和密文都是十六进制串
 */
public class ClientCryptUtils
{
	/**
	 * Private constructor, because every member is static and the class is never instantiated.
	 */
	private ClientCryptUtils(){}

	/**
	 * SM4解密
	 * @param cipherText String 十六进制的密文
	 * @param key String 32位十六进制的密钥(16字节)
	 * @return String UTF-8明文
	 * @throws InvalidCipherTextException 密文或密钥不对时
	 */
	public static String SM4decrypt(String cipherText, String key) throws InvalidCipherTextException
	{
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
		cipher.init(false, new KeyParameter(Hex.decode(key)));
		byte[] input = Hex.decode(cipherText);
		// getOutputSize can be larger than the plaintext because padding is removed only in
		// doFinal, so the string is built from the counted length, not the whole buffer.
		byte[] output = new byte[cipher.getOutputSize(input.length)];
		int length = cipher.processBytes(input, 0, input.length, output, 0);
		// doFinal checks and removes the padding and returns only the bytes that remain, which are
		// added to the count from processBytes.
		length += cipher.doFinal(output, length);
		return new String(output, 0, length, StandardCharsets.UTF_8);
	}
}
