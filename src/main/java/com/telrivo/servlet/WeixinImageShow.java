/*
 * Streams a file from the attachment directory to a logged-in administrator. The name comes from
 * the "fileName" parameter. OnlineAdminManager must report a nonzero admin ID. Otherwise
 * NotLoginException is thrown and, like every exception here, swallowed, leaving an empty
 * response. The resolved path must lie inside the attachment directory before the file is read
 * into memory and written out.
 */
package com.telrivo.servlet;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WeixinImageShow extends HttpServlet {
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		process(request, response);		
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		process(request, response);		
	}

	public void process(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		String method = request.getMethod();
		if (method == null)
			method = "";
		if (!(method.equalsIgnoreCase("post") || method
				.equalsIgnoreCase("get")
				|| method.equalsIgnoreCase("head")
				|| method.equalsIgnoreCase("trace")
				|| method.equalsIgnoreCase("connect") || method
				.equalsIgnoreCase("options")))
			return;
		
		
		String uploadAttachmentPath = NetOfficeConfig.getAttachFilePath();
		try {
			String fileName = ParamUtil.getParameter(request, "fileName");
			String forbiddenString = StringUtil.getForbiddenString(fileName);
			// An empty result keeps the name, and a lone "." is allowed so extensions pass. Any
			// other forbidden string blanks the name, which resolves to the directory itself and
			// fails the containment check below.
			if(forbiddenString.length() != 0){
				if(!forbiddenString.equals(".")){
					fileName = "";
				}
			}
			
			OnlineAdminManager onlineAdminManager = OnlineAdminManager
					.getInstance();
			OnlineAdmin onlineMember = onlineAdminManager
					.getOnlineAdmin(request);
			// 不是管理角色登录
			if (onlineMember.getAdminID() == 0) {
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			}

			String filePathName = uploadAttachmentPath + File.separator
					+ fileName;
			
			File file = new File(filePathName);
			// A file outside the attachment directory gets an empty response.
			if (!isInsideDirectory(new File(uploadAttachmentPath + File.separator), file)) {
				return;
			}
			OutputStream out = response.getOutputStream();  
            FileInputStream fileIn = new FileInputStream(file);   
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();  
            byte[] imageBytes = null;  
            int value = -1;    
            try {   
               // The whole file is buffered in memory, one byte at a time, before anything is
               // written; no content type is set.
               while((value = fileIn.read()) != -1){   
                byteOut.write(value);   
               }   
               imageBytes = byteOut.toByteArray(); 
            } catch (Exception e) {  
            }finally{  
              fileIn.close();   
              byteOut.close();  
            }  
            out.write(imageBytes);  
            out.flush();   

			out.close();  
		} catch (Exception e) {
			// 忽略发生的任何异常
		}
		return;
	}

	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops "/data/att" from matching a sibling such as
		// "/data/attach2/x".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
