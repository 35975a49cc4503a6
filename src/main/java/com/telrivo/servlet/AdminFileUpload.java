/*
 * Accepts a multipart upload from a logged-in administrator, keeps only files whose extension is
 * on a fixed list, stores each one in the attachment directory under a name built from a timestamp
 * and the admin ID, and forwards to a result page with the outcome in request attributes. doPost
 * does all the work and doGet delegates to it. While the body is parsed, an inner progress
 * listener writes progress figures into the session, so other requests from the same session can
 * read them. Every failure becomes an HTML message for the result page and is never propagated.
 */
package com.telrivo.servlet;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.Arith;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.WebHandler;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class AdminFileUpload extends HttpServlet {

	/**
	 * Constructor of the object.
	 */
	public AdminFileUpload() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		 doPost(request,response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String method = request.getMethod();

		if (method == null)
			method = "";

		// Any method outside these six ends the request with no forward and nothing written.
		// Because doGet also lands here, a GET runs the same upload path.
		if (!method.equalsIgnoreCase("post") && // check the method
				!method.equalsIgnoreCase("get") &&
				!method.equalsIgnoreCase("head") &&
				!method.equalsIgnoreCase("trace") &&
				!method.equalsIgnoreCase("connect") &&
				!method.equalsIgnoreCase("options")) {

			return;

		}
		// This value only feeds the size-limit message. The real limit is set on upload below, and
		// both mean 20 MB, so they must be changed together.
		int attachMaxSize = 20;		// Maxsize
		String url = "";			// Forward url after finishing the upload 
		int isRefreshParentPage = 0;	
		String moduleTableName = "";
		String message = "";
		int isUploadSuccess = 0;
		// This directory is both the parser's temporary repository and the final destination of
		// saved files.
		String attachFilePath = NetOfficeConfig.getAttachFilePath();
		String newFileName = "";
		String type = "";

		// Creates the session before parsing, so the progress attributes written by the listener
		// have a session to land in.
		request.getSession(true);
		try {
			// check whether there is a administrator session or not
			OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
			OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
			onlineAdmin.getPermission();
			// An admin ID of 0 counts as not logged in. The catch below replaces this exception's
			// text with its own message.
			if (onlineAdmin.getAdminID() == 0) {
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			}
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Items up to this size are kept in memory instead of being spilled to the repository
			// directory.
			factory.setSizeThreshold(1024*1024*20); //在使用硬盘作为临时保存空间前能用来保存上载文件的最大值。默认是10k
			try{
				// A failure to create the directory is ignored here. A missing directory then
				// fails later at item.write and is reported by the generic handler.
				com.telrivo.util.FileUtil.createDir(attachFilePath); 
			}
			catch(Exception e){}
			File fileUploadTemp = new File(attachFilePath);
			File fileUpload = new File(attachFilePath);
			factory.setRepository(fileUploadTemp);
		   	ServletFileUpload upload = new ServletFileUpload(factory);
			int attachMaxNum = 1;
			int specialId = 0;
			String libcode = "";

  
			upload.setProgressListener(new UploadProgressListener(request));

			// only max upload
			upload.setSizeMax(1024 * 1024 * 20);
			// Part headers, including file names, are decoded as GBK.
			upload.setHeaderEncoding("GBK");
			List fileItems = upload.parseRequest(request);
			Iterator itemIter = fileItems.iterator();

			// Items are handled in request order. A rejected extension throws mid-loop, so files
			// earlier in the request stay written and later ones are never processed. With several
			// accepted files, newFileName and message describe the last one.
			while (itemIter.hasNext()) {
				FileItem item = (FileItem) itemIter.next();
				if (item.isFormField()) {
					String fieldName = item.getFieldName();
					if (fieldName == null)
						fieldName = "";

					if (fieldName.equals("type"))
						type = item.getString();
				}
				else {
					String fileName = item.getName();
					// The extension is the text after the last dot, lowercased; for example,
					// "Report.PDF" gives "pdf". A name with no dot gives the whole name, such as
					// "readme", which fails the check below.
					String tmpFileName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(); //Upload the appdendix file, such as Picture, doc file. etc

					if(tmpFileName.equals("bmp")||tmpFileName.equals("jpg")||tmpFileName.equals("jpeg")||tmpFileName.equals("png")||tmpFileName.equals("gif")
							||tmpFileName.equals("mpg")||tmpFileName.equals("mpeg")||tmpFileName.equals("avi")||tmpFileName.equals("mp4")
							||tmpFileName.equals("3gp")||tmpFileName.equals("rm")||tmpFileName.equals("rmvb")
							||tmpFileName.equals("mov")||tmpFileName.equals("wmv")||tmpFileName.equals("flv")||tmpFileName.equals("asf")
							||tmpFileName.equals("zip")||tmpFileName.equals("rar")
							||tmpFileName.equals("doc")||tmpFileName.equals("xls")||tmpFileName.equals("ppt")||tmpFileName.equals("wps")||tmpFileName.equals("txt")
							||tmpFileName.equals("dwg")
							||tmpFileName.equals("docx")||tmpFileName.equals("xlsx")
							||tmpFileName.equals("pdf")){
						long sizeInBytes = item.getSize();
						String fileFullPath = fileName;
						if (fileFullPath == null)
							fileFullPath = "";
						// Converts bytes to megabytes by dividing by 1,048,576; for example,
						// 3,145,728 bytes gives 3.0, shown as "3.0M".
						double sizeInM = Arith.div((double) sizeInBytes,
								1024.0 * 1024.0, 1);

						SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
						// The stored name is a fourteen-digit timestamp, an underscore, the admin
						// ID and the extension. The client's own file name is used only in the
						// message.
						newFileName = df.format(new Date())+"_"+onlineAdmin.getAdminID()+"."+tmpFileName;
						File uploadedFile = new File(attachFilePath, newFileName);
						item.write(uploadedFile);
						try{
							// Frees the item's temporary storage. A failure here is ignored
							// because the file has already been written.
							item.delete();
						}
						catch(Exception e){}
						isUploadSuccess = 1;
						String attachFileSize = sizeInM + "M";
						// The client-supplied name is escaped because message carries markup and
						// is shown as HTML.
						message = "文件名称：" + escapeHtml(fileFullPath) + "</br>" + "文件大小："
								+ "<b>" + attachFileSize + "</b>" + "</br>" + "</br>"
								+ "<b>上传成功</b>";
						try{
							java.sql.Timestamp sysdate = DateUtil.getCurrentCNTimestamp();
						}
						catch(Exception e){
						}
					} 
					else {
						throw new BadInputException("上传文件格式不允许！");
					}
				}
			}
		} catch(NotLoginException e){
			message = "用户没有登录或超时退出！";
		} catch (FileUploadBase.SizeLimitExceededException e) {
			message = "附件大小超过允许的最大值（<b> " + attachMaxSize + "M </b>）" + "</br>"
					+ "</br>" + "<b><font color=\"red\">上传失败</font></b>";
		} catch (Exception e) {
			message = "文件上传发生异常：" + CommonUtil.changeExceptionMessage(e.toString()) 
					+ "</br>" + "</br>" + "<b><font color=\"red\">上传失败</font></b>";
		} 

		// The result page reads these attributes. FileName stays empty and IsUploadSuccess stays 0
		// unless a file was saved, and IsRefreshParentPage is always 0.
		request.setAttribute("FileName",newFileName);
		request.setAttribute("IsUploadSuccess", isUploadSuccess ); 
		request.setAttribute("IsRefreshParentPage",isRefreshParentPage ); 
		request.setAttribute("Message", message); 
		url = "adminuploadmessage.jsp";

		try{
			// Errors during the forward are swallowed, so a failed forward leaves the response
			// empty.
			WebHandler.findForward(request, response, url);
		}
		catch(Exception e){}
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

	/**
	 * Replaces the five HTML-significant characters with entities, one character at a time. The
	 * text argument must be non-null.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Records upload progress in the session of the request it was built with. It keeps its own
	 * last-reported bucket between callbacks.
	 */
	class UploadProgressListener implements ProgressListener {

		private HttpServletRequest request;
		/**
		 * Starts at -1 so the first callback always writes.
		 */
		private long megaBytes = -1;
		private DecimalFormat df;

		UploadProgressListener(HttpServletRequest request) {
			df = new DecimalFormat("#00.0");
			this.request = request;
		}

		public void update(long bytesRead, long bytesTotal, int items) {
			// Progress is bucketed by decimal millions of bytes, so the session is written at most
			// once per 1,000,000 bytes. For example, 999,999 falls in bucket 0 and 1,000,001 in
			// bucket 1.
			long mBytes = bytesRead / 1000000;

			if (megaBytes == mBytes) {
				return;
			}

			megaBytes = mBytes;
			// The pattern "#00.0" pads to two integer digits: 5,000,000 of 20,000,000 gives
			// "25.0", and 1,000,000 of 20,000,000 gives "05.0".
			double percent = bytesRead * 100.0 / bytesTotal;
			request.getSession().setAttribute("UPLOAD_PERCENTAGE",
					df.format(percent));
			request.getSession().setAttribute("UPLOAD_BYTESREAD",
					new Long(bytesRead));
			request.getSession().setAttribute("UPLOAD_BYTESTOTAL",
					new Long(bytesTotal));
		}
	}

}
