/*
 * Servlet that takes a multipart upload from a reader who logged in through validateSession, saves
 * each file under the attachment path and records it for the reader's activity. Limits on total
 * request size and file count come from the activity bean selected by the reader's tmpSpecialId,
 * with defaults of 20 MB and one file. Form items are handled in the order they arrive: fields set
 * specialId and type, and each file is checked for extension and count, written to disk and then
 * inserted into the database. Every outcome, success or failure, becomes request attributes
 * forwarded to memberuploadmessage.jsp, while an inner listener records progress in the session.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.Arith;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.WebHandler;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class MemberFileUpload extends HttpServlet {
	/**
	 * Constructor of the object.
	 */
	public MemberFileUpload() {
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
		// GET follows the same upload path as POST.
		doPost(request, response);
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

		// A request whose method is none of the six listed, such as PUT or DELETE, returns with
		// nothing written.
		if (!method.equalsIgnoreCase("post") && !method.equalsIgnoreCase("get")
				&& !method.equalsIgnoreCase("head")
				&& !method.equalsIgnoreCase("trace")
				&& !method.equalsIgnoreCase("connect")
				&& !method.equalsIgnoreCase("options")) {
			return;
		}

		// Size limit in megabytes; stays 20 if the activity lookup below fails.
		int attachMaxSize = 20; //文件最大大小
		String url = "";
		// Never changed, so the JSP always receives 0.
		int isRefreshParentPage = 0;
		String moduleTableName = "";
		String message = "";
		// Becomes 1 after a file is written and goes back to 0 if its database insert fails.
		int isUploadSuccess = 0;
		String attachFilePath = NetOfficeConfig.getAttachFilePath(); //得到文件路径
		String newFileName = "";
		String type = "";
		
		HttpSession session = request.getSession(true);
		try {
			// Set by Interface's validateSession; without it nothing is parsed and the message
			// reports the reader as not logged in.
			ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
		    if (readerBean == null) {
		    	throw new NotLoginException("您还未登录系统，或系统超时退出！");
		    }
		    
		    String rdid = readerBean.getRdid();
		    
		    // 为该请求创建一个DiskFileItemFactory对象，通过它来解析请求。执行解析后，所有的表单项目都保存在一个List中
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Items over 10 MB are buffered in the repository directory instead of in memory.
			factory.setSizeThreshold(10 * 1024 * 1024);
			// 设置上传文件时用于临时存放文件的内存大小，这里是10兆。如果上传的文件超过这个值，会有一部分临时文件放入硬盘

			try {
				// A failure is ignored here; if the directory is still missing, the later write
				// fails and is reported through the generic exception message.
				com.telrivo.util.FileUtil.createDir(attachFilePath); // 如果指定的文件存放目录不存在则创建之
			} catch (Exception e) {
			}

			File fileUploadTemp = new File(attachFilePath);
			File file = new File(attachFilePath);
			// Temporary files go into the same directory as the saved attachments.
			factory.setRepository(fileUploadTemp); // 设置临时文件的存放目录
			ServletFileUpload upload = new ServletFileUpload(factory);
			
			// Default when the activity lookup fails.
			int attachMaxNum = 1; //文件最大数目
			
			int specialId = 0; //活动号
			String libcode = "";
			System.out.println("readerBean.getTmpSpecialId():"+ readerBean.getTmpSpecialId());
			// A failed lookup keeps the defaults, 20 MB and one file, with an empty libcode.
			try {
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(readerBean.getTmpSpecialId());  
			
				libcode = specialBean.getLibcode();
				attachMaxSize = specialBean.getAttachMaxSize();
				attachMaxNum = specialBean.getAttachMaxNum();
				System.out.println("attachMaxSize:"+ attachMaxSize);
			} catch(Exception ex) {
			}
			
			//设置上传进度的显示
			upload.setProgressListener(new UploadProgressListener(request));
			// 如果文件尺寸超过Max，会返回一个SizeLimitExceededException
			upload.setSizeMax(attachMaxSize * 1024 * 1024);
			// 设置头部信息的编码，便于处理中文文件名
			upload.setHeaderEncoding("GBK");
			// 调用ServletFileUpload.parseRequest方法解析请求，并返回所有表单项目
			List fileItems = upload.parseRequest(request);
			// Items are handled in submission order, so specialId and type apply only to files
			// that appear after those fields in the form.
			Iterator itemIter = fileItems.iterator();

			// 依次处理每个上传的项目
			while (itemIter.hasNext()) {				
				FileItem item = (FileItem) itemIter.next();
											
				if (item.isFormField()) { // 如果是一个表单项目
					String fieldName = item.getFieldName(); //获得表单字段名	

					if (fieldName == null) fieldName = "";
													
					// A non-numeric value leaves specialId at 0.
					if (fieldName.equals("specialId")) {
					    try {
					    	specialId = Integer.parseInt(item.getString());
					    } catch (Exception e) {
						}
					}
					if (fieldName.equals("type")) { 
					    type = item.getString();
					}
				} else { //如果是上传项目
					String fileName = item.getName();    // 得到上传文件的文件名
										
					// Text after the last dot, lowercased: "Photo.JPG" gives "jpg". A name with no
					// dot gives lastIndexOf -1, so the whole name becomes the extension and is
					// normally refused.
					String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(); //得到文件的扩展名
					
					//判断文件格式是否允许上传
					if (!fileExt.equals("bmp") && !fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif")
							&& !fileExt.equals("mpg") && !fileExt.equals("mpeg") && !fileExt.equals("avi") && !fileExt.equals("mp4") && !fileExt.equals("3gp")
							&& !fileExt.equals("rm") && !fileExt.equals("rmvb") && !fileExt.equals("mov") && !fileExt.equals("wmv") && !fileExt.equals("flv") && !fileExt.equals("asf")
							&& !fileExt.equals("zip") && !fileExt.equals("rar")
					        && !fileExt.equals("doc") && !fileExt.equals("xls") && !fileExt.equals("ppt") && !fileExt.equals("wps")
					        && !fileExt.equals("txt") && !fileExt.equals("dwg")&& !fileExt.equals("docx")&& !fileExt.equals("xlsx")&& !fileExt.equals("pdf")) {
						// Refusing a file stops the loop; files written before it stay on disk and
						// in the database.
						throw new BadInputException("上传文件格式不允许！");
					}
							
					String limit = "special_id = " + specialId + " AND rdid = '" + rdid + "'";
					// Counts attachments this reader has already recorded for the current
					// specialId.
					int attachNum = DAOFactory.getActionRemarkDAO().getNumberOfActionAttachFileBeansLimit(limit);
					
					if (type == null) type = "";
					// A maximum of 0 blocks uploads unless type is "specialUpload", which also
					// bypasses the count check below.
					if (attachMaxNum == 0  && !type.equals("specialUpload")) {
						throw new BadInputException("活动允上传文件最大数量为０，不能上传文件！");
					}
					
					// Example: with a maximum of 3 and 3 already recorded, attachNum >=
					// attachMaxNum and the file is refused.
					if ( attachNum >= attachMaxNum && (attachMaxNum != 0) && !type.equals("specialUpload")) {
						throw new BadInputException("活动允许上传文件最大数量为" + attachMaxNum + "，你已经上传了" + attachNum + "个，不能再上传文件！");
					}							
					
					long sizeInBytes = item.getSize(); // 得到上传文件的文件大小
					String fileDesc = fileName;

					if (fileDesc == null) fileDesc = "";
																
					// Bytes divided by 1048576 for display; 1572864 bytes gives 1.5.
					double fileSize = Arith.div(sizeInBytes, 1024*1024.0, 1); //文件上传大小（M单位）
					
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");					
					// Named from the current second and the reader id, keeping the validated
					// extension; the client's file name is used only in the message.
					newFileName = df.format(new Date()) + "_" + readerBean.getRdid() + "." + fileExt;					
					// 另存为指定文件位置
					String fileFullPath = attachFilePath; 
				    File uploadedFile = new File(fileFullPath, newFileName); 
					// 将内存中的数据写入磁盘 
					item.write(uploadedFile);
					
					// Failure to remove the temporary copy is ignored, since the file is already
					// saved.
					try {
						//删除临时文件
						item.delete();
					} catch (Exception e) {
					}
					
					// Set before the database insert; the catch below resets it if the insert
					// fails.
					isUploadSuccess = 1;
					String fileInformation = String.valueOf(fileSize) + "M";

					// HTML fragment that the JSP shows to the user.
					message = "文件名称："+fileDesc + "</br>" 
						+"文件大小：<b>" + fileInformation + "</b></br></br>"
					    +"<b>上传成功</b>";
					//存放在数据库中
					try {						
						Timestamp createTime = DateUtil.getCurrentCNTimestamp();
						
						// "specialUpload" files are saved on disk but not recorded, so they never
						// count toward attachMaxNum.
						if (!type.equals("specialUpload")) {
							DAOFactory.getActionRemarkDAO().createAttachFile(libcode, specialId, rdid, newFileName, newFileName,
							 		fileSize, createTime, 0);
						}					    							
				    } catch (Exception e) {
				    	// Removes the written file so no unrecorded attachment remains, then
				    	// rethrows to the generic handler.
				    	isUploadSuccess = 0;
				    	uploadedFile.delete();
				    	throw e;
				    }
				}
			}
		} catch (NotLoginException e2) {						
			message = "用户没有登录或超时退出！";
		} catch (FileUploadBase.SizeLimitExceededException e) {
			message = "附件大小超过允许的最大值（<b> " + attachMaxSize + "M </b>）</br></br>"
				+"<b><font color=\"red\">上传失败</font></b>";				
		} catch (Exception e) {
			message = "文件上传发生异常："+ CommonUtil.changeExceptionMessage(e.toString())
			        + "</br></br>"
			        +"<b><font color=\"red\">上传失败</font></b>";
		}
		
		// Read by the JSP. FileName is the last file written, or empty if none was written.
		request.setAttribute("FileName", newFileName);
		request.setAttribute("IsUploadSuccess", isUploadSuccess);
		request.setAttribute("IsRefreshParentPage", isRefreshParentPage);
		request.setAttribute("Message", message);
		
		url = "memberuploadmessage.jsp";

		try {
			// A failed forward is ignored, which can leave the response empty.
			com.telrivo.util.WebHandler.findForward(request, response, url);
		} catch (Exception e) {
		}
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}
	
	// 定制的上传进度监听器，在逻辑中会将上传进度动态写入session
	class UploadProgressListener implements ProgressListener {
		/**
		 * Kept so each update can write into the uploader's session, which doPost has already
		 * created.
		 */
		private HttpServletRequest request;
		/**
		 * Starts at -1 so the first callback at 0 bytes still publishes progress.
		 */
		private long megaBytes = -1;
		private DecimalFormat df = new DecimalFormat("#00.0");

		UploadProgressListener(HttpServletRequest request) {
			this.request = request;
		}

		public void update(long bytesRead, long bytesTotal, int items) {
			// Decimal megabytes throttle writes to one per million bytes: at 2500000 bytes mBytes
			// is 2, and later calls are skipped until bytesRead reaches 3000000.
			long mBytes = bytesRead / 1000000;
			if (megaBytes == mBytes) {
				return;
			}
			megaBytes = mBytes;
			// Formatted with "#00.0", so 42.857 becomes "42.9".
			double percent = bytesRead * 100.0 / bytesTotal;
			// Stored in the session so another request from the same browser can read upload
			// progress.
			request.getSession().setAttribute("UPLOAD_PERCENTAGE",
					df.format(percent));
			request.getSession().setAttribute("UPLOAD_BYTESREAD", bytesRead);
			request.getSession().setAttribute("UPLOAD_BYTESTOTAL", bytesTotal);
		}
	}
}
