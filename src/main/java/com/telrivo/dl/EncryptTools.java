/*
 * Encrypts text with AES under a key derived from a shared secret, and writes the ciphertext as
 * upper-case hex for sending.
 */
package com.telrivo.dl;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the smsData sent to the SMS platform.
 */
public class EncryptTools {

	/**
	 * Encrypts content with AES; the 128-bit key is made from the secret key by SHA1PRNG.
	 */
	public static byte[] encrypt(String content, String secretKey) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		// Seeding SHA1PRNG before it is first used makes its output depend only on secretKey with
		// the usual provider, so the same secret gives the same AES key on every call.
		random.setSeed(secretKey.getBytes(StandardCharsets.UTF_8));
		kgen.init(128, random);
		SecretKeySpec key = new SecretKeySpec(kgen.generateKey().getEncoded(), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the bytes as upper-case hex, two digits a byte.
	 */
	public static String parseByte2HexStr(byte[] buf) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF maps negative bytes into 0 to 255; toHexString gives one digit
			// below 16, so 5 becomes "05" and -1 becomes "FF".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

}
