/*
 * Builds the request sign and posts form data to the SMS platform over HTTP, returning the reply
 * as text. Any I/O failure, including a malformed URL, an error status or a timeout, ends as a
 * null return, so callers must check for null.
 */
package com.telrivo.dl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for calls to the SMS platform.
 */
public class Utils {

	/**
	 * The sign sent with every request: the MD5 of the password.
	 */
	public static String getSign(String pwd) {
		// The sign depends only on the password: 32 lower-case hex digits from DLMD5.
		return new DLMD5().calcMD5toBCD(pwd);
	}

	/**
	 * Posts info (form fields joined by "&amp;") to msgApi and returns the reply body, or null when
	 * the call fails.
	 */
	public static String writeToStream(String msgApi, String info) {
		HttpURLConnection conn = null;
		try {
			// A malformed msgApi throws MalformedURLException, an IOException, so it also leads to
			// a null return.
			conn = (HttpURLConnection) new URL(msgApi).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Connecting and each read may take up to 20 seconds.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(info.getBytes(StandardCharsets.UTF_8));
			// Closing the output stream finishes the request body before the reply is read.
			out.close();
			// For an HTTP error status getInputStream throws IOException, so such replies return
			// null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The reply is always decoded as UTF-8, whatever charset the server declares.
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// The failure is printed to standard output only; the caller sees just null.
			System.out.println("Utils.writeToStream exception:" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
