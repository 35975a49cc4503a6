/*
 * Receives a multipart upload of an Excel workbook from a logged-in admin and hands the outcome to
 * a JSP. doPost checks the admin, parses the form with commons-fileupload and reads the numeric
 * and text fields. It writes each .xls or .xlsx file under the /tmp web folder with a new
 * timestamped name. Results go into request attributes, and the type field picks the JSP that
 * WebHandler.findForward sends to; for loadSpecial the admin's library categories are loaded
 * first. While parsing, UploadProgressListener records progress in the HTTP session, and
 * escapeHtml makes the client file name fit for the HTML message.
 */
package com.telrivo.servlet;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.Arith;
import com.telrivo.util.WebHandler;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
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

/**
 * 上传EXCEL文档
 */
public class ExcelFileUpload extends HttpServlet {
  public void destroy() {
    super.destroy();
  }

  /**
   * GET is handled exactly like POST, so a plain GET with no multipart body reaches parseRequest
   * and ends in the generic failure message.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException,
      IOException {
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException,
      IOException {
    String method = request.getMethod();
    if (method == null) {
      method = "";
    }
    // Only the six listed methods, in any letter case, go on; any other returns at once with no
    // forward and no response body.
    if (!method.equalsIgnoreCase("post") && !method.equalsIgnoreCase("get") &&
        !method.equalsIgnoreCase("head") &&
        !method.equalsIgnoreCase("trace") &&
        !method.equalsIgnoreCase("connect") &&
        !method.equalsIgnoreCase("options")) {
      return;
    }
    // 初始化
    int uploadPicMaxSize = 1;
    String url = ""; //转向的页面
    int isRefreshParentPage = 0;
    String moduleTableName = "";
    String message = "";
    int isUploadSuccess = 0;
    // Real filesystem path of the /tmp web folder; it is both the spill-over directory for large
    // parts and the folder saved workbooks go to.
    String presentPicPath = request.getRealPath("/tmp");
    String newFileName = ""; //文件保存在服务器上的名字
    String type = ""; //文件的类型
    // specialId, dateId, dateIds and isExtra are read from the form and handed back unchanged as
    // request attributes; the numeric ones stay 0 when missing or not an integer, e.g. "abc".
    int specialId = 0;
    int dateId = 0;
    String dateIds="";
    String libcode = "";
    int isExtra=0;

    try {
      //检查用户身份
      OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
      OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
      onlineAdmin.getPermission();
      // The library code is read before the login check and is used later only when type is
      // loadSpecial.
      libcode = onlineAdmin.getLibCode();
      // An admin ID of 0 marks a visitor with no valid login; the exception skips all parsing and
      // sets the timeout message.
      if (onlineAdmin.getAdminID() == 0) {
        throw new NotLoginException("您还未登录系统，或系统超时退出！");
      }
      //创建基于磁盘文件项的工厂
      DiskFileItemFactory factory = new DiskFileItemFactory();
      //设置缓冲区为20M
      factory.setSizeThreshold(1024 * 1024 * 20);
      // The memory threshold equals the 20 MB request limit (20,971,520 bytes), so every part of
      // an accepted request is kept in memory rather than spilled to this repository.
      File fileUploadTemp = new File(presentPicPath);
      File repositoryPath = new File(presentPicPath);
      factory.setRepository(fileUploadTemp);
      //实例化一个上传类
      ServletFileUpload upload = new ServletFileUpload(factory);
      //设置进度监听器
      upload.setProgressListener(new UploadProgressListener(request));
      //最多上传整个表单的20M
      upload.setSizeMax(1024 * 1024 * 20);
      // Part headers, including the client file name, are decoded as GBK.
      upload.setHeaderEncoding("GBK");
      // A request larger than 20 MB in total throws SizeLimitExceededException here, before any
      // item is handled; that exception has its own catch below.
      List fileItems = upload.parseRequest(request);
      Iterator itemIter = fileItems.iterator();
      // Items arrive in form order, and each file item replaces newFileName and message, so with
      // several files the attributes describe the last one written. A rejected file stops the
      // loop, so fields after it keep their defaults.
      while (itemIter.hasNext()) {
        FileItem item = (FileItem) itemIter.next();
        if (item.isFormField()) { //其它数据项处理
          String fieldName = item.getFieldName();
          if (fieldName == null) {
            fieldName = "";
          }
          // categoryId is recognised but ignored, and unknown field names also fall through with
          // no effect.
          if (fieldName.equals("categoryId")) {
            //categoryId 字段不处理
          }
          else if (fieldName.equals("type")) {
            type = item.getString();
          }
          else if (fieldName.equals("specialId")) {
            try {
              specialId = Integer.parseInt(item.getString());
            }
            catch (Exception e) {
            }
          }
          else if (fieldName.equals("dateId")) {
            try {
              dateId = Integer.parseInt(item.getString());
            }
            catch (Exception e) {
            }
          }
          else if (fieldName.equals("dateIds")) {
            dateIds = item.getString();
          }
          else if (fieldName.equals("isExtra")) {
            try {
              isExtra = Integer.parseInt(item.getString());
            }
            catch (Exception e) {
            }
          }
        }
        else { //文件字段
          String fileName = item.getName();
          // Everything after the last dot, lower-cased: "Plan.XLSX" gives "xlsx". A name with no
          // dot such as "report" yields the whole name and is rejected, and so is the empty name
          // of an unfilled file input.
          String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1).
              toLowerCase();
          if (!fileExt.equals("xls") && !fileExt.equals("xlsx")) {
            throw new BadInputException("上传文件格式必须为xls、xlsx！");
          }
          // 得到文件大小
          long sizeInBytes = item.getSize();
          // The client file name is embedded in the HTML message, so its markup characters are
          // turned into entities first.
          String fileDesc = escapeHtml(fileName); //文件描述
          // The kilobyte figure that the message shows with a K suffix.
          double fileSize = Arith.div(sizeInBytes, 1024, 1); //文件大小
          SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
          // Saved name is a 14-digit timestamp, an underscore, the admin ID and the checked
          // extension, e.g. <timestamp>_7.xls for admin 7, so only the extension comes from the
          // client. Two uploads by one admin within the same second with the same extension get
          // the same name.
          newFileName = df.format(new Date()) + "_" + onlineAdmin.getAdminID() + "." + fileExt; //文件保存在服务器上的名字
          String fileFullPath = presentPicPath;
          File uploadedFile = new File(fileFullPath, newFileName);
          // Writes the part into presentPicPath; item.delete afterwards only frees temporary
          // storage, so its failure is ignored.
          item.write(uploadedFile);
          try {
            item.delete();
          }
          catch (Exception ed) {}
          // Success is flagged only after write returns; an exception from write leaves the flag
          // at 0 and reaches the generic catch.
          isUploadSuccess = 1;
          String fileInformation = fileSize + "K"; //文件上传信息
          message = "文件名称：" + fileDesc + "</br>" + "文件大小：<b>" +
              fileInformation + "</b></br></br>" + "<b>上传成功</b>";
        }
      }
    }
    catch (NotLoginException e) {
      message = "用户没有登录或超时退出！";
    }
    catch (FileUploadBase.SizeLimitExceededException e) {
      message = "附件大小超过系统允许的最大值（<b> " + uploadPicMaxSize +
          "M </b>）</br></br>" + "<b><font color=\"red\">上传失败</font></b>";
    }
    catch (Exception e) {
      // The exception text is embedded in the message, and isUploadSuccess stays 0 unless an
      // earlier file in the loop was already written.
      message = "文件上传发生异常：" + e + "</br></br>" +
          "<b><font color=\"red\">上传失败</font></b>";
    }
    // These attributes are set on every path past the method check, including login and size
    // failures, so the target JSP always finds them.
    request.setAttribute("Message", message);
    request.setAttribute("FileName", newFileName);
    request.setAttribute("IsUploadSuccess", isUploadSuccess);
    request.setAttribute("IsRefreshParentPage", isRefreshParentPage);
    request.setAttribute("SpecialId", specialId);
    request.setAttribute("DateId", dateId);
    request.setAttribute("DateIds", dateIds);
    request.setAttribute("IsExtra", isExtra);
    //设置缺省转向页面为上传成功页面
    url = "uploadmessage.jsp";
    if (type.equals("insertPic")) {
      url = "uploadinsertmessage.jsp";
    }
    else if (type.equals("giftPic")) {
      url = "uploadgiftmessage.jsp";
    }
    else if (type.equals("coursePic")) {
      url = "uploadcoursemessage.jsp";
    }
    else if (type.equals("projectPic")) {
      url = "uploadprojectmessage.jsp";
    }
    else if (type.equals("loadReader")) {
      url = "uploadreader.jsp";
    }
    else if (type.equals("loadEnterFor")) {
      url = "uploadenterfor.jsp";
    }
    else if (type.equals("loadSpecial")) {
      // Empty lists are prepared first, but both attributes are set only after both DAO calls
      // succeed; if either throws, neither is set and the forward still goes to uploadspecial.jsp.
      Collection parentCategoryBeans = new ArrayList ();
      Collection childCategoryBeans = new ArrayList ();
      try {
        parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
        childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().
            getChildCategoryByLibcode(libcode);

        request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
        request.setAttribute("ChildCategoryBeans", childCategoryBeans);
      }
      catch (Exception e) {
      }

      url = "uploadspecial.jsp";
    }
    try {
      // Any exception from the forward is discarded, so doPost returns normally whatever happens.
      WebHandler.findForward(request, response, url);
    }
    catch (Exception ex) {
    }
  }

  public void init() throws ServletException {
  }

  /**
   * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". Null gives
   * "".
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Progress callback that ServletFileUpload calls during parseRequest; it copies progress into
   * the session of the request it was built with.
   */
  class UploadProgressListener
      implements ProgressListener {
    private HttpServletRequest request;
    /**
     * Last whole-million-byte count recorded; starting at -1 makes the first callback, with count
     * 0, always write.
     */
    private long megaBytes = -1;
    // 百分比格式
    private DecimalFormat df = new DecimalFormat("#00.0");

    UploadProgressListener(HttpServletRequest request) {
      this.request = request;
    }

    /**
     * Writes at most once per million bytes read: at 2,400,000 bytes the count is 2, and later
     * calls are skipped until bytesRead reaches 3,000,000.
     */
    public void update(long bytesRead, long bytesTotal, int items) {
      long mBytes = bytesRead / 1000000;
      if (megaBytes == mBytes) {
        return;
      }
      // Percent example: 500,000 of 10,000,000 bytes gives 5.0, formatted "05.0" by the #00.0
      // pattern. commons-fileupload passes -1 as bytesTotal when the length is unknown, which
      // makes the value negative.
      megaBytes = mBytes;
      // 计算百分比
      double percent = bytesRead * 100.0 / bytesTotal;
      // 格式化百分比
      String pencent = df.format(percent);
      //在Session中保存上传百分比等信息
      request.getSession().setAttribute("UPLOAD_PERCENTAGE", pencent);
      // Byte counts are stored as Long objects, and getSession creates a session if the request
      // has none.
      request.getSession().setAttribute("UPLOAD_BYTESREAD", bytesRead);
      request.getSession().setAttribute("UPLOAD_BYTESTOTAL", bytesTotal);
    }
  }
}
