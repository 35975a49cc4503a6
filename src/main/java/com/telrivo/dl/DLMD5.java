/*
 * Computes the MD5 digest of a string and writes it as lower-case hex; Utils.getSign uses it to
 * build the request sign.
 */
package com.telrivo.dl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest for the SMS platform's sign.
 */
public class DLMD5 {

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of src as 32 lower-case hex digits.
	 */
	public String calcMD5toBCD(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// The high nibble is written first and masked after the shift, so a negative byte
				// such as 0xAB gives "ab" and each of the 16 bytes gives two characters.
				buff.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
				buff.append(Character.forDigit(digest[i] & 0xF, 16));
			}
			return buff.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java SE platform has to provide MD5, so this is not expected to happen in
			// normal use.
			throw new IllegalStateException(e);
		}
	}

}
