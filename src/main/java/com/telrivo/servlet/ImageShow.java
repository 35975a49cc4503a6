/*
 * Streams a stored attachment file back to a logged-in admin. process serves both GET and POST: it
 * reads the attachId parameter, checks the admin and looks up the attachment record through
 * DAOFactory. It builds the path from the configured attachment folder and the stored file name.
 * The whole file is read into memory and then written to the response in one go. Any failure ends
 * the request silently with whatever has been written so far.
 */
package com.telrivo.servlet;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionSpecialAttachBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.ParamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 附件信息显示
 */
public class ImageShow
    extends HttpServlet {

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException,
      IOException {
    process(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException,
      IOException {
    process(request, response);
  }

  public void process(HttpServletRequest request, HttpServletResponse response) throws
      IOException, ServletException {
    int attachId = 0;
    String uploadAttachmentPath = NetOfficeConfig.getAttachFilePath(); //附件上传路径(物理路径)
    ActionSpecialAttachBean actionSpecialAttachBean = null;
    String fileName = "";
    try {

      attachId = ParamUtil.getParameterInt(request,
                                           "attachId");
      //检查用户身份
      OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
      OnlineAdmin onlineMember = onlineAdminManager.getOnlineAdmin(request);
      // Admin ID 0 means no valid login; the exception lands in the outer catch, so the caller
      // gets an empty response.
      if (onlineMember.getAdminID() == 0) {
        throw new NotLoginException("您还未登录系统，或系统超时退出！");
      }
      actionSpecialAttachBean = DAOFactory.getActionRemarkDAO().
          getActionSpecialAttachBean(attachId);
      fileName = actionSpecialAttachBean.getAttachFileName();

      // Only the file name comes from the record; the folder is always the configured attachment
      // path.
      String filePathName = uploadAttachmentPath + File.separator + fileName;

      OutputStream os = response.getOutputStream();
      File file = new File(filePathName);
      FileInputStream fips = new FileInputStream(file);
      ByteArrayOutputStream bops = new ByteArrayOutputStream();
      int data = -1;
      byte[] btImg = null;
      try {
        // Reads one byte per call into the buffer; a read error returns before anything is
        // written, and finally still closes both streams.
        while ( (data = fips.read()) != -1) {
          bops.write(data);
        }
        btImg = bops.toByteArray();
      }
      catch (Exception e) {
        return;
      }
      finally {
        fips.close();
        bops.close();
      }
      // Bytes are written only once the whole file is in memory, so memory use grows with the file
      // size.
      os.write(btImg);
      os.flush();
      os.close();
    }
    catch (Exception ex) {
    }
  }
}
