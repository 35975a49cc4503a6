package com.telrivo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/** A browser of the running application for the integration tests: keeps its own session cookie. */
public class WebClient {
	public static final String BASE = System.getProperty("test.base", "http://127.0.0.1:8080/action/");
	private final CookieManager cookies = new CookieManager();
	/** The Location header of the last response, or null. */
	public String location;

	/** The body of a GET of a path below the application, decoded with the charset the page names; headers are names and values. */
	public String get(String path, String... headers) throws Exception {
		return post(path, null, headers);
	}

	/** As get, but a POST of body (in UTF-8) unless body is null. */
	public String post(String path, String body, String... headers) throws Exception {
		URL url = new URL(BASE + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setInstanceFollowRedirects(false);
		String cookie = cookies.getCookieStore().get(url.toURI()).isEmpty() ? null
				: cookies.getCookieStore().get(url.toURI()).get(0).toString();
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		for (int i = 0; i < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		cookies.put(url.toURI(), connection.getHeaderFields());
		location = connection.getHeaderField("Location");
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			page.write(buffer, 0, n);
		}
		String type = connection.getContentType();
		String charset = type != null && type.toLowerCase().contains("charset=") ? type.substring(type.toLowerCase().indexOf("charset=") + 8).trim() : "UTF-8";
		return connection.getResponseCode() + " " + new String(page.toByteArray(), Charset.forName(charset));
	}
}
