package com.telrivo.servlet;

import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.telrivo.WebClient;

import org.junit.Test;

/** The upload and image servlets, with multipart POSTs in a session of their own. */
public class UploadIT {
	private static final String CONTENT = "upload " + RUN;

	private String cookie;

	@Test
	public void adminUploadsAreStoredAndShown() throws Exception {
		assertTrue(post("AdminFileUpload", "a.txt", "type", "attach").contains("用户没有登录或超时退出！"));
		send("GET", "mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0", null);
		String attach = fileName(post("AdminFileUpload", "a.txt", "type", "attach"));
		assertEquals("200 " + CONTENT, send("GET", "WeixinImageShow?fileName=" + attach, null));
		assertEquals("200 " + CONTENT, send("GET", "presentpic/" + fileName(post("FileUpload", "p.jpg", "type", "giftPic")), null));
		assertEquals("200 " + CONTENT, send("GET", "tmp/" + fileName(post("ExcelFileUpload", "r.xlsx", "type", "upload")), null));
		assertTrue(post("FileUpload", "p.exe", "type", "upload").contains("上传图片格式必须为bmp、jpg、jpeg、png、gif！"));
	}

	@Test
	public void memberUploadKeepsToTheFileCountAndAdminsSeeTheFile() throws Exception {
		String rdid = MobileApiIT.reader("uMember");
		send("GET", "mb/MobileApi?cmd=validateLoginSession&rdid=" + rdid + "&rdpasswd=" + ActionApiIT.PW, null);
		String page = post("MemberFileUpload", "m.txt", "specialId", "7");
		int attach = number("SELECT id FROM action_special_attach WHERE rdid = ? AND special_id = 7 AND attach_file = ?", rdid, fileName(page));
		assertTrue(post("MemberFileUpload", "n.txt", "specialId", "7").contains("你已经上传了1个，不能再上传文件！"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_special_attach WHERE rdid = ?", rdid));
		assertTrue("a reader may not see it", send("GET", "ImageShow?attachId=" + attach, null).equals("200 "));
		send("GET", "mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0", null);
		assertEquals("200 " + CONTENT, send("GET", "ImageShow?attachId=" + attach, null));
	}

	@Test
	public void weixinVideoUploadNeedsAReaderAndAVideo() throws Exception {
		assertEquals("200 7", post("WeixinFileUpload?uploadType=1", "v.mp4", "x", "y").trim());
		send("GET", "mb/MobileApi?cmd=validateLoginSession&rdid=" + MobileApiIT.reader("uVideo") + "&rdpasswd=" + ActionApiIT.PW, null);
		assertTrue(post("WeixinFileUpload?uploadType=1", "v.mp4", "x", "y").contains("上传成功"));
		assertTrue(post("WeixinFileUpload?uploadType=1", "v.txt", "x", "y").contains("文件格式不允许"));
	}

	/** The stored name that an upload page reports. */
	private static String fileName(String page) {
		Matcher matcher = Pattern.compile("文件名：([^<\\s]+)").matcher(page);
		assertTrue(page, matcher.find());
		return matcher.group(1);
	}

	/** A multipart POST of a form field and the file name holding CONTENT. */
	private String post(String path, String name, String field, String value) throws Exception {
		String b = "----mb" + RUN, crlf = "\r\n";
		String body = "--" + b + crlf + "Content-Disposition: form-data; name=\"" + field + "\"" + crlf + crlf + value + crlf
				+ "--" + b + crlf + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"" + crlf
				+ "Content-Type: application/octet-stream" + crlf + crlf + CONTENT + crlf + "--" + b + "--" + crlf;
		return send("POST", path, "multipart/form-data; boundary=" + b + "\n" + body);
	}

	/** A request in this test's session: "status body" (the body decoded as UTF-8, or GBK where the page says so). */
	private String send(String method, String path, String typeAndBody) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(WebClient.BASE + path).openConnection();
		connection.setRequestMethod(method);
		connection.setInstanceFollowRedirects(false);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (typeAndBody != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", typeAndBody.substring(0, typeAndBody.indexOf('\n')));
			OutputStream out = connection.getOutputStream();
			out.write(typeAndBody.substring(typeAndBody.indexOf('\n') + 1).getBytes("UTF-8"));
			out.close();
		}
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";")[0];
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int n; in != null && (n = in.read()) >= 0;) {
			bytes.write(n);
		}
		String type = String.valueOf(connection.getContentType()).toUpperCase();
		return connection.getResponseCode() + " " + bytes.toString(type.contains("GBK") ? "GBK" : "UTF-8");
	}
}
