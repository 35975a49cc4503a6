/*
 * Stores a file in the attachment directory for a reader already in the session under
 * "SessionReaderBean". uploadType "0" downloads media from the configured media URL with the given
 * access token and media id and saves it under picFileName. uploadType "1", the default, parses a
 * multipart upload and saves the first file part under a timestamp name. Mode 0 and all errors
 * write a short code straight to the response. Mode 1 forwards to result.jsp with its code in the
 * "msg" attribute. GET is handled exactly like POST.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ReaderBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class WeixinFileUpload extends HttpServlet {
	// 上传配置
	private static final int MEMORY_THRESHOLD = 1024 * 1024 * 3; // 3MB
	private static final int MAX_FILE_SIZE = 1024 * 1024 * 20; // 20MB
	/**
	 * Equal to the per-file limit, so a single file may use the whole 20 MB request allowance.
	 */
	private static final int MAX_REQUEST_SIZE = 1024 * 1024 * 20; // 20MB

	@Override
	public void destroy() {
		super.destroy(); 
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String method = request.getMethod();
		if (method == null)
			method = "";
		// Any method outside this list returns an empty response.
		if (!(method.equalsIgnoreCase("post") || method
				.equalsIgnoreCase("get")
				|| method.equalsIgnoreCase("head")
				|| method.equalsIgnoreCase("trace")
				|| method.equalsIgnoreCase("connect") || method
				.equalsIgnoreCase("options")))
			return;

		
		// 从前台取到上传参数
		String access_token = request.getParameter("accessToken");
		String media_id = request.getParameter("mediaId");
		
		String picFileName = request.getParameter("picFileName");
		String videoFileName = request.getParameter("videoFileName");
		
		System.out.println("access_token:" + (access_token == null ? null : "******"));
		System.out.println("media_id:" + media_id);
		
		
		String newFileName = "";
		String type="";
		if (picFileName == null) {
			picFileName = "";
		}
		if (videoFileName == null) {
			videoFileName = "";
		}
		
		String uploadType = request.getParameter("uploadType");
		if(uploadType == null){
			uploadType = "1";
		}

		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter writer = response.getWriter();
		// 附件存储目录
		String dirPath = NetOfficeConfig.getAttachFilePath();
		File uploadDir = new File(dirPath);
		// mkdir creates only the last directory level, so the parent of the attachment path must
		// already exist.
		if (!uploadDir.exists()) {
			uploadDir.mkdir();// 创建目录
		}

		
		try {
			HttpSession session = request.getSession(true); 
			 ReaderBean readerBean = (ReaderBean) session.getAttribute("SessionReaderBean"); 
			 // "7" on this channel means no logged-in reader; in mode 1 the same code in "msg"
			 // means the request was too large.
			 if (readerBean == null){
				 writer.append("7");
				 writer.flush();
				 return;
			 }
			if("0".equals(uploadType)){
				//0,微信下载
				
				String apiUrl = NetOfficeConfig.getWxMediaUrl()+"/get?access_token="+access_token+"&media_id="+media_id;
			  try{
			     //创建URL  
		           URL url = new URL(apiUrl); 
		           
		           //创建URL连接  
		           HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
		           
		           conn.setDoInput(true);  
		           
		           //创建访问请求方法 
		           conn.setRequestMethod("GET");
		           
		           String fileName = Long.toString(System.currentTimeMillis()/1000);
		           
		           //文件内容byte转化
		           BufferedInputStream bis = new BufferedInputStream(conn.getInputStream()); 
		           
		           int contentLength = conn.getContentLength();
		           // The length is compared in whole kilobytes: 25,000,000 bytes / 1024 = 24414 >
		           // 20480 gives "1". An unknown length of -1 passes the check.
		           if(contentLength/1024 > 20480){
		        	   conn.disconnect();
		        	   writer.append("1");
			           writer.flush();
			           return;  
		           }
		           // File.getName keeps only the last path segment, so "a/b/c.jpg" is saved as
		           // "c.jpg". An existing file of that name is overwritten.
		           FileOutputStream fos = new FileOutputStream(new File(dirPath + File.separator + new File(picFileName).getName()));
		           byte[] buf = new byte[8096];  
		           int size = 0;  
		           while ((size = bis.read(buf)) != -1) {  
		               fos.write(buf, 0, size);  
		           }  
		            fos.close();  
		            bis.close();  
		            
		            conn.disconnect();  
		        }  
		        catch (Exception e)  {  
		             // Any failure while connecting, reading or writing answers "2".
		             e.printStackTrace();  
		             writer.append("2");
		             writer.flush();
		             return;  
		       }  
		        writer.append("OK");
		        writer.flush();
		        return;  
		}else if("1".equals(uploadType)){
				//1，本地上传
				//转向到jsp
					RequestDispatcher dispatcher = request.getRequestDispatcher("result.jsp");
					
					// A non-multipart request gets msg "3".
					if (!ServletFileUpload.isMultipartContent(request)) {	
						// 如果不是则停止
						request.setAttribute("msg", "3");
						dispatcher.forward(request, response);
						return;
					}
	
					// 配置上传参数
					DiskFileItemFactory factory = new DiskFileItemFactory();
					// 设置内存临界值 - 超过后将产生临时文件并存储于临时目录中
					factory.setSizeThreshold(MEMORY_THRESHOLD);
					// 设置缓存的存放路径
					factory
							.setRepository(new File(System
									.getProperty("java.io.tmpdir")));
					//创建一个新的上传
					ServletFileUpload upload = new ServletFileUpload(factory);
	
					// 设置最大文件上传值
					upload.setFileSizeMax(MAX_FILE_SIZE);
	
					// 设置最大请求值 (包含文件和表单数据)
					upload.setSizeMax(MAX_REQUEST_SIZE);
	
					// 解析请求的内容提取文件数据
					List<FileItem> formItems = null;
					try {
						// A request over the size limit gets msg "7"; other parse failures reach
						// the outer catch and write "6".
						formItems = upload.parseRequest(request);
					} catch (FileUploadBase.SizeLimitExceededException slee) {
						slee.printStackTrace();
						request.setAttribute("msg", "7");
						dispatcher.forward(request, response);
						return;
					}
					
	
					if (formItems != null && formItems.size() > 0) {
						// 迭代表单数据
						for (FileItem item : formItems) {
							// 处理不在表单中的字段
							if (!item.isFormField()) {
	
								String fileName = new File(item.getName()).getName();
								// The suffix includes the last dot, so "clip.MP4" gives ".MP4". A
								// name without a dot makes substring throw, which ends in "6".
								String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
								// Suffixes are compared case-insensitively except ".3GP", which
								// must match exactly. A part with any other suffix stops the whole
								// upload with msg "5".
								if(!(".avi".equalsIgnoreCase(suffix) || ".wma".equalsIgnoreCase(suffix) || ".rmvb".equalsIgnoreCase(suffix) || ".rm".equalsIgnoreCase(suffix) || ".flash".equalsIgnoreCase(suffix) || ".mp4".equalsIgnoreCase(suffix) || ".mid".equalsIgnoreCase(suffix) || ".3GP".equals(suffix))){
								     request.setAttribute("msg", "5");
								     dispatcher.forward(request, response);
								     return; 
								}
	
	
								// The original name is dropped and only the suffix kept; two
								// uploads in the same millisecond get the same path.
								String filePath = dirPath + File.separator + getDate() + suffix;
	
								File storeFile = new File(filePath);
	
								// 在控制台输出文件的上传路径
								System.out.println(filePath);
	
								// 保存文件到硬盘
								item.write(storeFile);
	
								request.setAttribute("msg", "OK");
								dispatcher.forward(request, response);
								// Only the first file part is stored; later parts are ignored.
								break;
							}
						}
					}
			}
			}
		catch (Exception e) {
			e.printStackTrace();
			writer.append("6");
            writer.flush();
            return;  
		}
	}

	@Override
	public void init() throws ServletException {

	}

	/**
	 * 拼日期文件名的方法
	 */
	private String getDate() {
		// Gives a 17-digit name down to the millisecond, used as the stored file name in mode 1.
		String date = new SimpleDateFormat("yyyyMMddHHmmssSSS")
				.format(new Date());
		return date;
	}
}
