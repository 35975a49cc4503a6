package com.telrivo.servlet;

import static com.telrivo.job.JobDb.PW;
import static com.telrivo.job.JobDb.RUN;
import static com.telrivo.job.JobDb.number;
import static com.telrivo.job.JobDb.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.telrivo.WebClient;

import org.junit.Test;

/** The upload and image servlets, with multipart POSTs in a session of their own. */
public class UploadIT {
	private static final String CONTENT = "upload " + RUN;

	private final WebClient web = new WebClient();

	@Test
	public void adminUploadsAreStoredAndShown() throws Exception {
		assertTrue(post("AdminFileUpload", "a.txt", "type", "attach").contains("用户没有登录或超时退出！"));
		web.get("mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0");
		String attach = fileName(post("AdminFileUpload", "a.txt", "type", "attach"));
		assertEquals("200 " + CONTENT, web.get("WeixinImageShow?fileName=" + attach));
		assertEquals("200 " + CONTENT, web.get("presentpic/" + fileName(post("FileUpload", "p.jpg", "type", "giftPic"))));
		assertEquals("200 " + CONTENT, web.get("tmp/" + fileName(post("ExcelFileUpload", "r.xlsx", "type", "upload"))));
		assertTrue(post("FileUpload", "p.exe", "type", "upload").contains("上传图片格式必须为bmp、jpg、jpeg、png、gif！"));
	}

	@Test
	public void memberUploadKeepsToTheFileCountAndAdminsSeeTheFile() throws Exception {
		String rdid = reader("uMember");
		web.get("mb/MobileApi?cmd=validateLoginSession&rdid=" + rdid + "&rdpasswd=" + PW);
		String page = post("MemberFileUpload", "m.txt", "specialId", "7");
		int attach = number("SELECT id FROM action_special_attach WHERE rdid = ? AND special_id = 7 AND attach_file = ?", rdid, fileName(page));
		assertTrue(post("MemberFileUpload", "n.txt", "specialId", "7").contains("你已经上传了1个，不能再上传文件！"));
		assertEquals(1, number("SELECT COUNT(*) FROM action_special_attach WHERE rdid = ?", rdid));
		assertTrue("a reader may not see it", web.get("ImageShow?attachId=" + attach).equals("200 "));
		web.get("mb/memberLogin.do?actionCmd=login&loginid=admin&adminMatkhau=admin123&isNeedValidateCode=0");
		assertEquals("200 " + CONTENT, web.get("ImageShow?attachId=" + attach));
	}

	@Test
	public void weixinVideoUploadNeedsAReaderAndAVideo() throws Exception {
		assertEquals("200 7", post("WeixinFileUpload?uploadType=1", "v.mp4", "x", "y").trim());
		web.get("mb/MobileApi?cmd=validateLoginSession&rdid=" + reader("uVideo") + "&rdpasswd=" + PW);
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
		return web.post(path, body, "Content-Type", "multipart/form-data; boundary=" + b);
	}
}
