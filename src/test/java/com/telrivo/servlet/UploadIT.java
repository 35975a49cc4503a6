/*
 * Posts hand-built multipart forms to the upload servlets in one session and reads the stored
 * files back through the display paths. Every upload carries CONTENT, so a read-back must be
 * exactly "200 " plus CONTENT. fileName pulls the stored name out of the upload page. Admin rights
 * come from the member login command with the admin account, reader rights from the mobile login.
 * The WeChat test first stores a picture at the local media upload endpoint over a raw
 * HttpURLConnection, then has the application download it by media id.
 */
package com.telrivo.servlet;

import static com.telrivo.job.JobDb.PW;
import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.fetch;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.telrivo.WebClient;

import org.junit.Test;

/** The upload and image servlets, with multipart POSTs in a session of their own. */
public class UploadIT {
	/**
	 * RUN makes the content and the boundary unique per run. The boundary must never occur inside
	 * CONTENT.
	 */
	private static final String CONTENT = "upload " + RUN, BOUNDARY = "----mb" + RUN;

	private final WebClient web = new WebClient();

	@Test
	public void adminUploadsAreStoredAndShown() throws Exception {
		// Before any login the admin upload is refused.
		assertTrue(post("AdminFileUpload", "a.txt", "type", "attach").contains("用户没有登录或超时退出！"));
		web.get("mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0");
		String attach = fileName(post("AdminFileUpload", "a.txt", "type", "attach"));
		// An attach upload is served back by WeixinImageShow under its stored name.
		assertEquals("200 " + CONTENT, web.get("WeixinImageShow?fileName=" + attach));
		// giftPic uploads are read back under presentpic/, and Excel uploads under tmp/.
		assertEquals("200 " + CONTENT, web.get("presentpic/" + fileName(post("FileUpload", "p.jpg", "type", "giftPic"))));
		assertEquals("200 " + CONTENT, web.get("tmp/" + fileName(post("ExcelFileUpload", "r.xlsx", "type", "upload"))));
		// An .exe name fails the picture format check.
		assertTrue(post("FileUpload", "p.exe", "type", "upload").contains("上传图片格式必须为bmp、jpg、jpeg、png、gif！"));
	}

	@Test
	public void memberUploadKeepsToTheFileCountAndAdminsSeeTheFile() throws Exception {
		String rdid = reader("uMember");
		web.get("mb/MobileApi?cmd=validateLoginSession&rdid=" + rdid + "&rdpasswd=" + PW);
		String page = post("MemberFileUpload", "m.txt", "specialId", "7");
		// number fails if the row is missing. Its id is the attachId used below.
		int attach = number("SELECT id FROM action_special_attach WHERE rdid = ? AND special_id = 7 AND attach_file = ?", rdid, fileName(page));
		// A second upload to special 7 is refused, leaving the count at 1.
		assertTrue(post("MemberFileUpload", "n.txt", "specialId", "7").contains("你已经上传了1个，不能再上传文件！"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_special_attach WHERE rdid = ?", rdid));
		// The reader gets a 200 with an empty body. After the admin login the same id returns the
		// content.
		assertTrue("a reader may not see it", web.get("ImageShow?attachId=" + attach).equals("200 "));
		web.get("mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0");
		assertEquals("200 " + CONTENT, web.get("ImageShow?attachId=" + attach));
	}

	@Test
	public void weixinVideoUploadNeedsAReaderAndAVideo() throws Exception {
		// Without a reader in the session the reply body is 7.
		assertEquals("200 7", post("WeixinFileUpload?uploadType=1", "v.mp4", "x", "y").trim());
		web.get("mb/MobileApi?cmd=validateLoginSession&rdid=" + reader("uVideo") + "&rdpasswd=" + PW);
		assertTrue(post("WeixinFileUpload?uploadType=1", "v.mp4", "x", "y").contains("上传成功"));
		// A .txt name is refused for a video upload.
		assertTrue(post("WeixinFileUpload?uploadType=1", "v.txt", "x", "y").contains("文件格式不允许"));
	}

	@Test
	public void weixinDownloadStoresTheMediaThatWeixinKeeps() throws Exception {
		// The access token is cut out of the JSON reply with a regex. If the key is missing,
		// replaceAll leaves the whole text.
		String token = fetch("http://127.0.0.1:8090/weixin/token?appid=standin").replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		// the reader's phone sends the picture to WeChat, which keeps it under a media id
		HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:8090/cgi-bin/media/upload?type=image&access_token=" + token).openConnection();
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		upload.getOutputStream().write(multipart("type", "image", "media", "w.jpg").getBytes("UTF-8"));
		// The \A delimiter makes Scanner return the whole reply as one token, from which the media
		// id is cut.
		String media = new Scanner(upload.getInputStream(), "UTF-8").useDelimiter("\\A").next().replaceAll(".*\"media_id\":\"([^\"]+)\".*", "$1");
		web.get("mb/MobileApi?cmd=validateLoginSession&rdid=" + reader("uWeixin") + "&rdpasswd=" + PW);
		String name = "wx" + RUN + ".jpg";
		// With uploadType=0, token, mediaId and picFileName, the application fetches the media and
		// stores it under name, answering OK.
		assertEquals("200 OK", web.get("WeixinFileUpload?uploadType=0&accessToken=" + token + "&mediaId=" + media + "&picFileName=" + name));
		web.get("mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0");
		assertEquals("200 " + CONTENT, web.get("WeixinImageShow?fileName=" + name));
	}

	/** The stored name that an upload page reports. */
	private static String fileName(String page) {
		// The name stops at the first '<' or whitespace, which ends it in the page's markup.
		Matcher matcher = Pattern.compile("文件名：([^<\\s]+)").matcher(page);
		assertTrue(page, matcher.find());
		return matcher.group(1);
	}

	/** A multipart POST of a form field and the file name holding CONTENT. */
	private String post(String path, String name, String field, String value) throws Exception {
		// The boundary in the header must match the one in the body, or the servlets cannot split
		// the parts.
		return web.post(path, multipart(field, value, "file", name), "Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	}

	/** A multipart body of a form field and of the file fileField named name holding CONTENT. */
	private static String multipart(String field, String value, String fileField, String name) {
		String b = BOUNDARY, crlf = "\r\n";
		// Each part opens with "--" plus the boundary and CRLF, and its headers end with an empty
		// line. The final boundary is closed with "--".
		return "--" + b + crlf + "Content-Disposition: form-data; name=\"" + field + "\"" + crlf + crlf + value + crlf
				+ "--" + b + crlf + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + name + "\"" + crlf
				+ "Content-Type: application/octet-stream" + crlf + crlf + CONTENT + crlf + "--" + b + "--" + crlf;
	}
}
