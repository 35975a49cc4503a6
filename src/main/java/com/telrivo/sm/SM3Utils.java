/*
 * Hashes a string with SM3 through BouncyCastle: the text is encoded as UTF-8, fed to one
 * SM3Digest in a single update, and the 32-byte result is rendered as hex.
 */
package com.telrivo.sm;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM3 password hash (GB/T 32905), computed by BouncyCastle.
 */
public class SM3Utils {

	/**
	 * Returns the SM3 hash of the UTF-8 bytes of src as 64 lower-case hex digits.
	 */
	public static String SM3Encrypt(String src) {
		byte[] in = src.getBytes(StandardCharsets.UTF_8);
		SM3Digest digest = new SM3Digest();
		digest.update(in, 0, in.length);
		// getDigestSize() gives the full SM3 output length, so doFinal writes the whole digest
		// into this buffer.
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return Hex.toHexString(out);
	}

}
