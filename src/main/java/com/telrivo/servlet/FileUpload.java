/*
 * Receives a multipart image upload from a logged-in admin, stores it under the /presentpic web
 * folder and forwards to a result JSP. doPost verifies the admin and parses the form with
 * commons-fileupload under a 10 MB request limit. It accepts only bmp, jpg, jpeg, png or gif files
 * and saves each under a timestamped name. A saved image wider than 800 pixels is passed through
 * PictureUtil.compressImage and put back under the same name. In a split system the file is then
 * copied to the sync folder, and a display size capped at 400 pixels wide is worked out; the type
 * field picks the JSP, and UploadProgressListener mirrors parse progress into the session.
 */
package com.telrivo.servlet;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.Arith;
import com.telrivo.util.PictureUtil;
import com.telrivo.util.WebHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;

public class FileUpload extends HttpServlet {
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
        if (method == null) {
            method = "";
        }
        if (!method.equalsIgnoreCase("post") && !method.equalsIgnoreCase("get")
                && !method.equalsIgnoreCase("head")
                && !method.equalsIgnoreCase("trace")
                && !method.equalsIgnoreCase("connect")
                && !method.equalsIgnoreCase("options")) {
            return;
        }

        // 初始化
        int uploadPicMaxSize = 10;
        String url = ""; // 转向的页面
        int isRefreshParentPage = 0;
        String moduleTableName = "";
        String message = "";
        int isUploadSuccess = 0;
        // Real filesystem path of /presentpic, used as the spill-over directory and as the folder
        // images are saved to; it is printed to standard output on each request.
        String presentPicPath = request.getRealPath("/presentpic");
        System.out.println("presentPicPath:" + presentPicPath);
        String newFileName = ""; // 文件保存在服务器上的名字
        String type = ""; // 文件的类型
        int imageHeight = 0;
        int imageWidth = 0;
        try {
            // 检查用户身份
            OnlineAdminManager onlineAdminManager = OnlineAdminManager
                    .getInstance();
            OnlineAdmin onlineAdmin = onlineAdminManager
                    .getOnlineAdmin(request);
            onlineAdmin.getPermission();
            // Admin ID 0 means no valid login; the exception bypasses parsing and yields the
            // timeout message.
            if (onlineAdmin.getAdminID() == 0) {
                throw new NotLoginException("您还未登录系统，或系统超时退出！");
            }

            // 创建基于磁盘文件项的工厂
            DiskFileItemFactory factory = new DiskFileItemFactory();
            // 设置缓冲区为10M
            factory.setSizeThreshold(1024 * 1024 * 10);
            // The memory threshold equals the request limit, so the parts of any accepted request
            // stay in memory rather than being spilled into this folder.
            File fileUploadTemp = new File(presentPicPath);
            File repositoryPath = new File(presentPicPath);
            factory.setRepository(fileUploadTemp);
            // 实例化一个上传类
            ServletFileUpload upload = new ServletFileUpload(factory);
            // 设置进度监听器
            upload.setProgressListener(new UploadProgressListener(request));
            // 最多上传整个表单的10M
            upload.setSizeMax(1024 * 1024 * uploadPicMaxSize);
            upload.setHeaderEncoding("GBK");
            // A request over 10 MB in total throws SizeLimitExceededException before any item is
            // handled; a non-multipart request such as a plain GET also fails here.
            List fileItems = upload.parseRequest(request);
            Iterator itemIter = fileItems.iterator();

            // Only the extension checks below set this, and any other extension throws, so it is
            // true for every file that gets saved.
            boolean isImage = false; // 是否为图片
            // Each file item overwrites newFileName and message, so with several files the
            // attributes describe the last one. A rejected extension ends the loop, and later
            // fields such as type keep their defaults.
            while (itemIter.hasNext()) {
                FileItem item = (FileItem) itemIter.next();
                if (item.isFormField()) { // 其它数据项处理
                    String fieldName = item.getFieldName();
                    if (fieldName == null) {
                        fieldName = "";
                    }
                    // Only type is read from ordinary fields; categoryId and unknown names are
                    // ignored.
                    if (fieldName.equals("categoryId")) {
                        // categoryId 字段不处理
                    } else if (fieldName.equals("type")) {
                        type = item.getString();
                    }
                } else { // 文件字段
                    String fileName = item.getName();
                    // Text after the last dot, lower-cased: "Photo.JPG" gives "jpg". A name
                    // without a dot yields the whole name and is rejected, as is the empty name of
                    // an unfilled file input.
                    String fileExt = fileName.substring(
                            fileName.lastIndexOf(".") + 1).toLowerCase();
                    if (fileExt.equals("bmp")) {
                        isImage = true;
                    } else if (fileExt.equals("jpg")) {
                        isImage = true;
                    } else if (fileExt.equals("jpeg")) {
                        isImage = true;
                    } else if (fileExt.equals("png")) {
                        isImage = true;
                    } else if (fileExt.equals("gif")) {
                        isImage = true;
                    } else {
                        throw new BadInputException(
                                "上传图片格式必须为bmp、jpg、jpeg、png、gif！");
                    }
                    // 得到文件大小
                    long sizeInBytes = item.getSize();
                    // The client name is escaped because it is embedded in the HTML message.
                    String fileDesc = escapeHtml(fileName); // 文件描述
                    // Kilobyte figure printed with a K suffix in the message.
                    double fileSize = Arith.div(sizeInBytes, 1024, 1); // 文件大小
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Saved name is a 14-digit timestamp, an underscore, the admin ID, a dot and
                    // the extension, e.g. <timestamp>_7.png for admin 7, so only the checked
                    // extension comes from the client. The same admin uploading twice within one
                    // second with the same extension gets the same name.
                    newFileName = df.format(new Date()) + "_" + onlineAdmin.getAdminID() + "."
                            + fileExt; // 文件保存在服务器上的名字

                    String fileFullPath = presentPicPath;
                    File uploadedFile = new File(fileFullPath, newFileName);
                    // Writes the part into presentPicPath; the delete that follows only frees
                    // temporary storage, and its failure is ignored.
                    item.write(uploadedFile);
                    try {
                        item.delete();
                    } catch (Exception ed) {
                    }
                    // From here on the upload counts as successful; failures in resizing, syncing
                    // or measuring below are only printed or ignored and leave the flag and
                    // message unchanged.
                    isUploadSuccess = 1;
                    String fileInformation = fileSize + "K"; // 文件上传信息
                    message = "文件名称：" + fileDesc + "</br>" + "文件大小：<b>"
                            + fileInformation + "</b></br></br>" + "<b>上传成功</b>";

                    // ImageIO.read returns null for a format it has no reader for, so getWidth
                    // then throws and the catch skips the resize, leaving the original file in
                    // place.
                    try {
                        BufferedImage srcImage = null;
                        srcImage = javax.imageio.ImageIO.read(new File(
                                presentPicPath + File.separator + newFileName));
                        // Resize in four steps: compress into a tmp_-prefixed file, force-delete
                        // the original, copy the compressed file back under the original name,
                        // then remove the tmp_ copy. If a step throws, the steps after it do not
                        // run; for example, a failed copy leaves only the tmp_ file.
                        if (srcImage.getWidth() > 800) {
                            String sourceImagePath = presentPicPath
                                    + File.separator + newFileName;
                            String destImagePath = presentPicPath
                                    + File.separator + "tmp_" + newFileName;
                            // 压缩大小
                            PictureUtil.compressImage(sourceImagePath,
                                    destImagePath, 800, 0);
                            // 强制删除文件
                            FileUtils.forceDelete(new File(sourceImagePath));
                            File file1 = new File(destImagePath);
                            File file2 = new File(sourceImagePath);
                            FileUtils.copyFile(file1, file2);
                            File file = new File(destImagePath);
                            if (file.isFile()) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("forceDeleteOnExit Exception："
                                + e);
                    }

                    // NetOfficeConfig.getIsSplitSystem()==0,不分离系统
                    // NetOfficeConfig.getIsSplitSystem()==1,独立分离系统
                    if (NetOfficeConfig.getIsSplitSystem() == 1) {
                        // 同步方式一：复制文件
                        try {
                            // Copies the final, possibly resized file to the sync folder; running
                            // after the resize keeps both locations on the same image, and a
                            // failed copy is only printed.
                            File file1 = new File(presentPicPath
                                    + File.separator + newFileName);
                            File file2 = new File(NetOfficeConfig
                                    .getSyncPicturePath()
                                    + File.separator + newFileName);
                            FileUtils.copyFile(file1, file2);
                            System.out.println("上传复制文件成功："
                                    + newFileName);
                        } catch (Exception e) {
                            System.out.println("上传复制文件失败："
                                    + newFileName + "，原因：" + e);
                        }
                    }

                    // Works out a display size: a width over 400 becomes 400 and the height is
                    // scaled by the same ratio, e.g. 1000×600 gives ratio 2.5 and height 240,
                    // truncated to an int.
                    if (isImage) {
                        try {
                            BufferedImage srcImage = null;
                            srcImage = javax.imageio.ImageIO.read(new File(
                                    presentPicPath + File.separator + newFileName));
                            imageWidth = srcImage.getWidth();
                            imageHeight = srcImage.getHeight();

                            System.out.println("imageWidth:" + imageWidth);
                            System.out.println("imageHeight:" + imageHeight);
                            if (imageWidth > 400) {
                                double bx = Arith.div(imageWidth, 400, 1);
                                imageWidth = 400;
                                // Guards the height division against a zero ratio.
                                if (bx != 0) {
                                    double hx = Arith.div(imageHeight, bx, 1);
                                    Double d = new Double(hx);
                                    imageHeight = d.intValue();
                                }
                            }
                            System.out.println("imageWidth2:" + imageWidth);
                            System.out.println("imageHeight2:" + imageHeight);
                        } catch (Exception ex) {
                        }
                    }

                }
            }
        } catch (NotLoginException e) {
            message = "用户没有登录或超时退出！";
        } catch (FileUploadBase.SizeLimitExceededException e) {
            // Reports uploadPicMaxSize, the same value passed to setSizeMax.
            message = "附件大小超过系统允许的最大值（<b> " + uploadPicMaxSize
                    + "M </b>）</br></br>" + "<b><font color=\"red\">上传失败</font></b>";
        } catch (Exception e) {
            // Any other failure, including a rejected extension, embeds the exception text in the
            // message. isUploadSuccess stays 0 unless a file was written earlier in the loop.
            message = "文件上传发生异常：" + e + "</br></br>"
                    + "<b><font color=\"red\">上传失败</font></b>";
        }
        // Set on every path past the method check so the target JSP always finds them.
        request.setAttribute("FileName", newFileName);
        request.setAttribute("IsUploadSuccess", isUploadSuccess);
        request.setAttribute("IsRefreshParentPage", isRefreshParentPage);
        request.setAttribute("Message", message);
        // 设置缺省转向页面为上传成功页面
        url = "uploadmessage.jsp";
        // insertPic is tested in its own if before the else-if chain. No type matches both, so
        // each listed type maps to one page and any other keeps uploadmessage.jsp.
        if (type.equals("insertPic")) {
            url = "uploadinsertmessage.jsp";
        }
        if (type.equals("maxPic")) {
            url = "uploadmaxmessage.jsp";
        } else if (type.equals("giftPic")) {
            url = "uploadgiftmessage.jsp";
        } else if (type.equals("prizePic")) {
            url = "uploadprizemessage.jsp";
        } else if (type.equals("bookReviewPic")) {
            url = "uploadbookreviewmessage.jsp";
        }

        try {
            // Exceptions from the forward are discarded, and doPost returns normally.
            WebHandler.findForward(request, response, url);
        } catch (Exception ex) {
        }
    }

    public void init() throws ServletException {
    }

    /**
     * Replaces &, <, >, " and ' with entities, e.g. "a&b" becomes "a&amp;b"; null gives an empty
     * string.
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
     * Progress callback from ServletFileUpload that copies parse progress into the session of the
     * request it was created with.
     */
    class UploadProgressListener implements ProgressListener {
        private HttpServletRequest request;
        /**
         * Last whole-million-byte count recorded; starting at -1 makes the first callback, with
         * count 0, always write.
         */
        private long megaBytes = -1;
        // 百分比格式
        private DecimalFormat df = new DecimalFormat("#00.0");

        UploadProgressListener(HttpServletRequest request) {
            this.request = request;
        }

        /**
         * Writes at most once per million bytes: 3,700,000 bytes read gives count 3, and calls are
         * skipped until bytesRead reaches 4,000,000.
         */
        public void update(long bytesRead, long bytesTotal, int items) {
            long mBytes = bytesRead / 1000000;
            if (megaBytes == mBytes) {
                return;
            }
            // Percent example: 2,000,000 of 8,000,000 bytes gives "25.0". 500,000 of 8,000,000
            // gives 6.25, formatted "06.2" by #00.0 because DecimalFormat rounds half-even. A
            // bytesTotal of -1, meaning unknown length, makes the value negative.
            megaBytes = mBytes;
            // 计算百分比
            double percent = bytesRead * 100.0 / bytesTotal;
            // 格式化百分比
            String pencent = df.format(percent);
            // 在Session中保存上传百分比等信息
            request.getSession().setAttribute("UPLOAD_PERCENTAGE", pencent);
            // Byte counts are stored as Long objects, and getSession creates a session if the
            // request has none.
            request.getSession().setAttribute("UPLOAD_BYTESREAD", bytesRead);
            request.getSession().setAttribute("UPLOAD_BYTESTOTAL", bytesTotal);
        }
    }
}
