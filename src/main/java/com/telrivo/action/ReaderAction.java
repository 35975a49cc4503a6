/*
 * Handles all reader-management requests for one Struts action, choosing the work by the actionCmd
 * parameter: ranking, listing, exporting, unfreezing, registering, editing and bulk-importing
 * library readers. Every request first passes an HTTP method filter and a login check. It then
 * takes the logged-in admin's library code, which every branch uses to scope its queries and
 * writes. Query branches build a raw filter string, fetch beans through DAOFactory, and then
 * either stream an Excel workbook and return null, or store results as request attributes and
 * forward to a view named after the branch. Any exception that escapes a branch becomes a global
 * Struts error and a forward to "error".
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.PIntegralBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.ReaderFreeszeDayBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.IDCard;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Declares no fields, so everything a request needs is held in locals of execute and nothing
 * carries over between calls.
 */
public class ReaderAction extends Action
{
  /**
   * Returns null in two cases: when it has written the response body itself (the Excel exports) or
   * when it rejects the HTTP method. Otherwise it returns the forward named by target. target
   * starts as "success", and each branch replaces it with its own view name, or the catch block
   * replaces it with "error".
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  throws Exception
  {
    // Sets GBK as the charset for request parameters. This has to happen before the first
    // parameter is read, because the servlet container fixes the body encoding at that first read.
    request.setCharacterEncoding("GBK");

    String target = new String("success");

    // A cancelled form submission skips all later work, including the login check, and forwards
    // straight to success.
    if (isCancelled(request))
    {
      return (mapping.findForward("success"));
    }

    try
    {
        String method = request.getMethod();

        if(method == null){
            method = "";
        }
        // Lets through only POST, GET, HEAD, TRACE, CONNECT and OPTIONS, compared
        // case-insensitively. Any other verb, or a null method turned into an empty string above,
        // ends the request with a null forward and an empty response.
        if(!method.equalsIgnoreCase("post")
        		&&!method.equalsIgnoreCase("get") 
        		&&!method.equalsIgnoreCase("head") 
        		&&!method.equalsIgnoreCase("trace") 
        		&&!method.equalsIgnoreCase("connect") 
        		&&!method.equalsIgnoreCase("options")){
            return null;
        }

      OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
      OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
      AdminPermission permission = onlineAdmin.getPermission();

      String actionCmd = ParamUtil.getParameter(request, "actionCmd");
      // The admin and the permission object are fetched before this check. An admin ID of 0 is
      // what marks the request as not logged in, and the thrown exception is turned into the error
      // forward by the outer catch.
      if (onlineAdmin.getAdminID() == 0) {
        throw new NotLoginException("您还未登录系统，或系统超时退出！");
      }

      // Every branch below scopes its data to curLibcode, the logged-in admin's library code.
      // Branches that read a libcode parameter overwrite it with this value before using it.
      String curLibcode = onlineAdmin.getLibCode();
      String curUser = onlineAdmin.getAdminName();
      String createIp = request.getRemoteAddr();
      // The current time is read once and shared by every log entry, reader message and date
      // default in this request, so they all agree with each other.
      Timestamp now = DateUtil.getCurrentCNTimestamp();

      // Collects the text shown to the user. It is published as the Message attribute after the
      // branch chain, except in branches that return early after writing a file.
      String message = "";

      // -- listReaderScoreRank
      if (actionCmd.equals("listReaderScoreRank"))
      {
        // Ranks readers by total score, highest first unless an order is given. offset stays 0, so
        // only the top rows entries are returned. With cmd=exp the same list is streamed as an
        // .xls download instead of being shown.
        permission.ensureCanReaderList();

        int rows = ParamUtil.getParameterInt(request, "rows", 20);
        int readerOption = ParamUtil.getParameterInt(request, "readerOption", 1);
        String order = ParamUtil.getParameter(request, "order");
        String libcode = ParamUtil.getParameter(request, "libcode");
        String rdtype = ParamUtil.getParameter(request, "rdtype");
        String cmd = ParamUtil.getParameter(request, "cmd");

        // Parameters that StringUtil flags for a forbidden string or character are blanked rather
        // than rejected. A flagged order therefore falls back to DESC, and a flagged rdtype simply
        // drops the type filter.
        if (StringUtil.isForbiddenString(order)) order = "";
        if (StringUtil.isForbiddenChar(order)) order = "";
        if (StringUtil.isForbiddenString(rdtype)) rdtype = "";
        if (StringUtil.isForbiddenChar(rdtype)) rdtype = "";
        String limit = "";

        libcode = curLibcode;
        // limit is a raw condition string handed to the DAO. It always starts with the library
        // condition, so the rank never mixes readers from different libraries.
        limit = "rdlib = '"+libcode+"'";

        // The type filter applies only to regular readers (readerOption 1); temporary readers are
        // ranked without it. A comma list such as A,B becomes rdtype IN ('A','B'), and a single
        // value A becomes rdtype IN ('A').
        if ((rdtype.length() != 0) && (readerOption == 1)) {
          String[] rdtypeArray = StringUtil.getStringArray(rdtype, ",");
          String rdtypeStr = "";
          for (int i = 0; i < rdtypeArray.length; i++) {
            String type = rdtypeArray[i];
            rdtypeStr = rdtypeStr + "'" + type + "'";
            if (i < rdtypeArray.length - 1) rdtypeStr = rdtypeStr + ",";
          }
          limit = limit + " AND rdtype IN (" + rdtypeStr + ")";
        }

        int offset = 0;
        String sort = "rdscore";
        if (order.length() == 0) order = "DESC";
        Collection readerBeans = new ArrayList();
        System.out.println("limit:" + limit);
        // readerOption 1 reads regular readers. Any other value reads temporary readers through
        // the Tmp DAO methods, using the same filter, sort column, order and row count.
        if(readerOption == 1)
            readerBeans = DAOFactory.getReaderDAO().getReaderBeansByLimit(offset, rows, sort, order, limit);
        else
            readerBeans = DAOFactory.getReaderDAO().getTmpReaderBeansByLimit(offset, rows, sort, order, limit);

        // Export path: builds a one-sheet workbook with a header row and one row per ranked
        // reader, writes it to the response, and returns null so Struts does not try to forward
        // after the body has been written.
        if (cmd.equals("exp")) {
          HSSFWorkbook wb = new HSSFWorkbook();
          String headerNames = "序号,证号,姓名,性别,读者类型,积分,身份证号,出生日期,手机号,地址";
          String[] excelHeader = StringUtil.getStringArray(headerNames, ",");
          HSSFSheet sheet = wb.createSheet("sheet");
          // POI measures column widths in 1/256 of a character width, so 2000 gives a column about
          // eight characters wide and the 10000 used for the address column about thirty-nine.
          sheet.setColumnWidth(0, 2000);
          sheet.setColumnWidth(1, 6000);
          sheet.setColumnWidth(2, 3000);
          sheet.setColumnWidth(3, 2000);
          sheet.setColumnWidth(4, 4000);
          sheet.setColumnWidth(5, 4000);
          sheet.setColumnWidth(6, 6000);
          sheet.setColumnWidth(7, 3000);
          sheet.setColumnWidth(8, 4500);
          sheet.setColumnWidth(9, 10000);
          HSSFRow row = sheet.createRow((short) 0);
          HSSFCellStyle style = wb.createCellStyle();
          style.setAlignment((short) 0x2);
          for (int i = 0; i < excelHeader.length; i++) {
            HSSFCell cell = row.createCell((short) i);
            cell.setCellValue(excelHeader[i]);
            cell.setCellStyle(style);
          }
          // sheetRow counts the data rows written so far. Each reader goes on sheet row
          // sheetRow+1, below the header, and column 0 gets the same 1-based number as its rank:
          // the third reader lands on row 3 showing 3.
          int sheetRow = 0;
          Iterator readerIter = readerBeans.iterator();
          while (readerIter.hasNext()) {
            ReaderBean readerBean = (ReaderBean)readerIter.next();
            row = sheet.createRow((short) (sheetRow + 1));
            row.createCell((short) 0).setCellValue(sheetRow + 1);
            row.createCell((short) 1).setCellValue(readerBean.getRdid());
            row.createCell((short) 2).setCellValue(readerBean.getRdname());
            // An rdsex of 1 prints the male label and every other value prints the female label.
            row.createCell((short) 3).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
            row.createCell((short) 4).setCellValue(readerBean.getRdtype() == null ? "" : readerBean.getRdtype());
            row.createCell((short) 5).setCellValue(readerBean.getRdscore());
            // Nullable text fields are written as empty strings. The birth date is formatted with
            // DateUtil.formatDate only when it is present.
            row.createCell((short) 6).setCellValue(readerBean.getRdcertify() == null ? "" : readerBean.getRdcertify());
            row.createCell((short) 7).setCellValue(readerBean.getRdborndate() == null ? "" : DateUtil.formatDate(readerBean
                .getRdborndate()));
            row.createCell((short) 8).setCellValue(readerBean.getRdloginid() == null ? "" : readerBean.getRdloginid());
            row.createCell((short) 9).setCellValue(readerBean.getRdaddress() == null ? "" : readerBean.getRdaddress());
            sheetRow++;
          }
          // The xls content type and the attachment header make the browser save the body as
          // reader.xls. The stream is flushed and closed here because no view will run after the
          // null return.
          response.setContentType("application/vnd.ms-excel");
          response.setHeader("Content-disposition", "attachment;filename=reader.xls");
          OutputStream ouputStream = response.getOutputStream();
          wb.write(ouputStream);
          ouputStream.flush();
          ouputStream.close();
          return null;
        }
        Collection pLibcodeBeans = new ArrayList();
        // The library list is loaded only when the admin's library code is "999"; every other
        // admin gets an empty collection.
        if (curLibcode.equals("999")) {
          pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
        }

        Collection pRcTypeBeans = new ArrayList();
        // Reader types are loaded unless the library code is "999". Because libcode was
        // overwritten with curLibcode above, this is the opposite condition of the library-list
        // check.
        if (!libcode.equals("999")) {
          pRcTypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(libcode);
        }
        target = "listReaderScoreRank";

        // Besides the results, the filter values are echoed back as attributes so the view can
        // show the form with what was submitted.
        request.setAttribute("ReaderBeans", readerBeans);

        request.setAttribute("PLibcodeBeans", pLibcodeBeans);
        request.setAttribute("PRcTypeBeans", pRcTypeBeans);
        request.setAttribute("offset", new Integer(offset));
        request.setAttribute("ReaderOption", readerOption);
        request.setAttribute("Order", order);
        request.setAttribute("Rdtype", rdtype);
        request.setAttribute("Libcode", libcode);
        request.setAttribute("Rows", rows);
      }
      else if (actionCmd.equals("expReader"))//导出读者
      {
        // Exports every reader that matches the filter to an .xls file. The rows are split across
        // sheets because a sheet in that format holds at most 65,536 rows.
        permission.ensureCanReaderExp();

        int readerOption = ParamUtil.getParameterInt(request, "readerOption", 1);
        String startScore = ParamUtil.getParameter(request, "startScore");
        String endScore = ParamUtil.getParameter(request, "endScore");
        String order = ParamUtil.getParameter(request, "order");

        String rdtype = ParamUtil.getParameter(request, "rdtype");

        if (StringUtil.isForbiddenString(startScore)) startScore = "";
        if (StringUtil.isForbiddenChar(startScore)) startScore = "";

        if (StringUtil.isForbiddenString(endScore)) endScore = "";
        if (StringUtil.isForbiddenChar(endScore)) endScore = "";

        if (StringUtil.isForbiddenString(order)) order = "";
        if (StringUtil.isForbiddenChar(order)) order = "";

        if (StringUtil.isForbiddenString(rdtype)) rdtype = "";
        if (StringUtil.isForbiddenChar(rdtype)) rdtype = "";

        String libcode = curLibcode;
        String limit = "rdlib = '"+libcode+"'";

        // The type filter again applies only to regular readers. Here rdtype is a single exact
        // value, not a comma list as in the rank branch.
        if ((rdtype.length() != 0) && (readerOption == 1)) {
          limit = limit + " AND rdtype = '" + rdtype + "'";
        }
        // Score bounds: when both bounds are given they form an inclusive range; when only one is
        // given, readers must have exactly that score. For example, startScore=10 with endScore=50
        // adds rdscore >= 10 AND rdscore <= 50, while startScore=10 alone adds rdscore = 10.
        if (startScore.length() != 0) {
          if (endScore.length() != 0)
            limit = limit + " AND rdscore >= " + startScore + " AND rdscore <= " + endScore;
          else {
            limit = limit + " AND rdscore = " + startScore;
          }
        }
        else if (endScore.length() != 0) {
          limit = limit + " AND rdscore = " + endScore;
        }

        String sort = "rdscore";
        if (order.length() == 0) order = "DESC";
        Collection readerBeans = new ArrayList();
        int totalBeans = 0;

        HSSFWorkbook wb = new HSSFWorkbook();
        // The header is fixed. Every sheet-building loop below fills the same ten columns in this
        // order.
        String[] excelHeader = {"证号", "姓名", "性别", "读者类型", "身份证号", "积分", "手机号码", "Email", "单位或学校", "地址"};
        if(readerOption == 1){
            // The count is taken first because it decides how many sheets are built and how many
            // rows each fetch asks for.
            totalBeans = DAOFactory.getReaderDAO().getNumberOfReaderBeansByLimit(limit);
            // Data is split into full sheets of 65000 rows. For 140000 matches, wbNumber is 2:
            // sheet1 and sheet2 take offsets 0 and 65000, and a third sheet takes the remaining
            // 10000 rows from offset 130000.
            int wbNumber = totalBeans / 65000;
            if(wbNumber > 0){
                int offset = 0;
                for(int n=0;n<wbNumber;n++){
                    readerBeans = DAOFactory.getReaderDAO().getReaderBeansByLimit(offset, 65000, sort, order, limit);
                    offset += 65000;
                    // Sheet names are numbered from 1 so that each one is unique in the workbook;
                    // POI refuses to create two sheets with the same name.
                    HSSFSheet sheet = wb.createSheet("sheet"+(n+1));
                    HSSFRow row = sheet.createRow((short) 0);//设置表头
                    HSSFCellStyle style = wb.createCellStyle();
                    style.setAlignment((short) 0x2);// 创建一个居中格式
                    for (int i = 0; i < excelHeader.length; i++) {
                      HSSFCell cell = row.createCell((short) i);
                      cell.setCellValue(excelHeader[i]);
                      cell.setCellStyle(style);
                      // autoSizeColumn runs while the header is the only row, so each column is
                      // sized to fit its header text, not the data added afterwards.
                      sheet.autoSizeColumn(i);//自动调整列宽
                    }

                    int sheetRow = 0;
                    Iterator readerIter = readerBeans.iterator();
                    while (readerIter.hasNext()) {
                      ReaderBean readerBean = (ReaderBean)readerIter.next();
                      
                      String rdcertify = readerBean.getRdcertify();
                      String mobile = readerBean.getRdloginid();//手机
                      String email = readerBean.getRdemail();
                      String address = readerBean.getRdaddress();
                      String rdunit = readerBean.getRdunit();
                      
                      // Optional text fields are read once and nulls are replaced with empty
                      // strings before writing. Id, name and type are written exactly as the bean
                      // returns them.
                      if(rdcertify == null) rdcertify = "";
                      if(mobile == null) mobile = "";
                      if(email == null) email = "";
                      if(address == null) address = "";
                      if(rdunit == null) rdunit = "";
                      
                      // Row 0 is the header, so the n-th reader fetched for this sheet goes on row
                      // n. Row numbering restarts at 1 on each new sheet.
                      row = sheet.createRow(sheetRow + 1);
                      row.createCell((short) 0).setCellValue(readerBean.getRdid());
                      row.createCell((short) 1).setCellValue(readerBean.getRdname());
                      row.createCell((short) 2).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
                      row.createCell((short) 3).setCellValue(readerBean.getRdtype());
                      row.createCell((short) 4).setCellValue(rdcertify);
                      row.createCell((short) 5).setCellValue(readerBean.getRdscore());
                      row.createCell((short) 6).setCellValue(mobile);
                      row.createCell((short) 7).setCellValue(email);
                      row.createCell((short) 8).setCellValue(rdunit);
                      row.createCell((short) 9).setCellValue(address);
                      sheetRow++;
                    }
                }
                // lastNumber is the part the full sheets did not cover. Its fetch starts at
                // totalBeans - lastNumber, which equals wbNumber*65000, so no reader is skipped or
                // repeated. For an exact multiple such as 130000, lastNumber is 0 and no extra
                // sheet is created.
                int lastNumber = totalBeans - (wbNumber*65000);
                if(lastNumber > 0){
                    readerBeans = DAOFactory.getReaderDAO().getReaderBeansByLimit(totalBeans - lastNumber, lastNumber, sort, order, limit);
                    HSSFSheet sheet = wb.createSheet("sheet"+(wbNumber+1));
                    HSSFRow row = sheet.createRow((short) 0);//设置表头
                    HSSFCellStyle style = wb.createCellStyle();
                    style.setAlignment((short) 0x2);// 创建一个居中格式
                    for (int i = 0; i < excelHeader.length; i++) {
                      HSSFCell cell = row.createCell((short) i);
                      cell.setCellValue(excelHeader[i]);
                      cell.setCellStyle(style);
                      sheet.autoSizeColumn(i);//自动调整列宽
                    }

                    int sheetRow = 0;
                    Iterator readerIter = readerBeans.iterator();
                    while (readerIter.hasNext()) {
                      ReaderBean readerBean = (ReaderBean)readerIter.next();
                      
                      String rdcertify = readerBean.getRdcertify();
                      String mobile = readerBean.getRdloginid();//手机
                      String email = readerBean.getRdemail();
                      String address = readerBean.getRdaddress();
                      String rdunit = readerBean.getRdunit();
                      
                      if(rdcertify == null) rdcertify = "";
                      if(mobile == null) mobile = "";
                      if(email == null) email = "";
                      if(address == null) address = "";
                      if(rdunit == null) rdunit = "";
                      
                      row = sheet.createRow(sheetRow + 1);
                      row.createCell((short) 0).setCellValue(readerBean.getRdid());
                      row.createCell((short) 1).setCellValue(readerBean.getRdname());
                      row.createCell((short) 2).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
                      row.createCell((short) 3).setCellValue(readerBean.getRdtype());
                      row.createCell((short) 4).setCellValue(rdcertify);
                      row.createCell((short) 5).setCellValue(readerBean.getRdscore());
                      row.createCell((short) 6).setCellValue(mobile);
                      row.createCell((short) 7).setCellValue(email);
                      row.createCell((short) 8).setCellValue(rdunit);
                      row.createCell((short) 9).setCellValue(address);
                      sheetRow++;
                    }
                }
            }
            else{
                // Below 65000 matches, everything is fetched in one call with the row count equal
                // to the total and written to a single sheet named "sheet". With zero matches,
                // that sheet holds only the header.
                readerBeans = DAOFactory.getReaderDAO().getReaderBeansByLimit(0, totalBeans, sort, order, limit);
                HSSFSheet sheet = wb.createSheet("sheet");
                HSSFRow row = sheet.createRow((short) 0);//设置表头
                HSSFCellStyle style = wb.createCellStyle();
                style.setAlignment((short) 0x2);// 创建一个居中格式
                for (int i = 0; i < excelHeader.length; i++) {
                  HSSFCell cell = row.createCell((short) i);
                  cell.setCellValue(excelHeader[i]);
                  cell.setCellStyle(style);
                  sheet.autoSizeColumn(i);//自动调整列宽
                }

                int sheetRow = 0;
                Iterator readerIter = readerBeans.iterator();
                while (readerIter.hasNext()) {
                  ReaderBean readerBean = (ReaderBean)readerIter.next();
                  
                  String rdcertify = readerBean.getRdcertify();
                  String mobile = readerBean.getRdloginid();//手机
                  String email = readerBean.getRdemail();
                  String address = readerBean.getRdaddress();
                  String rdunit = readerBean.getRdunit();
                  
                  if(rdcertify == null) rdcertify = "";
                  if(mobile == null) mobile = "";
                  if(email == null) email = "";
                  if(address == null) address = "";
                  if(rdunit == null) rdunit = "";
                  
                  row = sheet.createRow(sheetRow + 1);
                  row.createCell((short) 0).setCellValue(readerBean.getRdid());
                  row.createCell((short) 1).setCellValue(readerBean.getRdname());
                  row.createCell((short) 2).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
                  row.createCell((short) 3).setCellValue(readerBean.getRdtype());
                  row.createCell((short) 4).setCellValue(rdcertify);
                  row.createCell((short) 5).setCellValue(readerBean.getRdscore());
                  row.createCell((short) 6).setCellValue(mobile);
                  row.createCell((short) 7).setCellValue(email);
                  row.createCell((short) 8).setCellValue(rdunit);
                  row.createCell((short) 9).setCellValue(address);
                  sheetRow++;
                }
            }
        }
        else{
            // Temporary readers use the same sheet-splitting scheme, through the Tmp count and
            // fetch methods and with the same limit, sort and order.
            totalBeans = DAOFactory.getReaderDAO().getNumberOfTmpReaderBeansByLimit(limit);
            int wbNumber = totalBeans / 65000;
            if(wbNumber > 0){
                int offset = 0;
                for(int n=0;n<wbNumber;n++){
                    readerBeans = DAOFactory.getReaderDAO().getTmpReaderBeansByLimit(offset, 65000, sort, order, limit);
                    offset += 65000;
                    HSSFSheet sheet = wb.createSheet("sheet"+(n+1));
                    HSSFRow row = sheet.createRow((short) 0);//设置表头
                    HSSFCellStyle style = wb.createCellStyle();
                    style.setAlignment((short) 0x2);// 创建一个居中格式
                    for (int i = 0; i < excelHeader.length; i++) {
                      HSSFCell cell = row.createCell((short) i);
                      cell.setCellValue(excelHeader[i]);
                      cell.setCellStyle(style);
                      sheet.autoSizeColumn(i);//自动调整列宽
                    }

                    int sheetRow = 0;
                    Iterator readerIter = readerBeans.iterator();
                    while (readerIter.hasNext()) {
                      ReaderBean readerBean = (ReaderBean)readerIter.next();
                      
                      String rdcertify = readerBean.getRdcertify();
                      String mobile = readerBean.getRdloginid();//手机
                      String email = readerBean.getRdemail();
                      String address = readerBean.getRdaddress();
                      String rdunit = readerBean.getRdunit();
                      
                      if(rdcertify == null) rdcertify = "";
                      if(mobile == null) mobile = "";
                      if(email == null) email = "";
                      if(address == null) address = "";
                      if(rdunit == null) rdunit = "";
                      
                      row = sheet.createRow(sheetRow + 1);
                      row.createCell((short) 0).setCellValue(readerBean.getRdid());
                      row.createCell((short) 1).setCellValue(readerBean.getRdname());
                      row.createCell((short) 2).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
                      // Temporary readers have no type in this export, so column 3 is always
                      // written empty even though the header names it.
                      row.createCell((short) 3).setCellValue("");
                      row.createCell((short) 4).setCellValue(rdcertify);
                      row.createCell((short) 5).setCellValue(readerBean.getRdscore());
                      row.createCell((short) 6).setCellValue(mobile);
                      row.createCell((short) 7).setCellValue(email);
                      row.createCell((short) 8).setCellValue(rdunit);
                      row.createCell((short) 9).setCellValue(address);
                      sheetRow++;
                    }
                }
                int lastNumber = totalBeans - (wbNumber*65000);
                if(lastNumber > 0){
                    readerBeans = DAOFactory.getReaderDAO().getTmpReaderBeansByLimit(totalBeans - lastNumber, lastNumber, sort, order, limit);
                    HSSFSheet sheet = wb.createSheet("sheet"+(wbNumber+1));
                    HSSFRow row = sheet.createRow((short) 0);//设置表头
                    HSSFCellStyle style = wb.createCellStyle();
                    style.setAlignment((short) 0x2);// 创建一个居中格式
                    for (int i = 0; i < excelHeader.length; i++) {
                      HSSFCell cell = row.createCell((short) i);
                      cell.setCellValue(excelHeader[i]);
                      cell.setCellStyle(style);
                      sheet.autoSizeColumn(i);//自动调整列宽
                    }

                    int sheetRow = 0;
                    Iterator readerIter = readerBeans.iterator();
                    while (readerIter.hasNext()) {
                      ReaderBean readerBean = (ReaderBean)readerIter.next();
                      
                      String rdcertify = readerBean.getRdcertify();
                      String mobile = readerBean.getRdloginid();//手机
                      String email = readerBean.getRdemail();
                      String address = readerBean.getRdaddress();
                      String rdunit = readerBean.getRdunit();
                      
                      if(rdcertify == null) rdcertify = "";
                      if(mobile == null) mobile = "";
                      if(email == null) email = "";
                      if(address == null) address = "";
                      if(rdunit == null) rdunit = "";
                      
                      row = sheet.createRow(sheetRow + 1);
                      row.createCell((short) 0).setCellValue(readerBean.getRdid());
                      row.createCell((short) 1).setCellValue(readerBean.getRdname());
                      row.createCell((short) 2).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
                      row.createCell((short) 3).setCellValue("");
                      row.createCell((short) 4).setCellValue(rdcertify);
                      row.createCell((short) 5).setCellValue(readerBean.getRdscore());
                      row.createCell((short) 6).setCellValue(mobile);
                      row.createCell((short) 7).setCellValue(email);
                      row.createCell((short) 8).setCellValue(rdunit);
                      row.createCell((short) 9).setCellValue(address);
                      sheetRow++;
                    }
                }
            }
            else{
                readerBeans = DAOFactory.getReaderDAO().getTmpReaderBeansByLimit(0, totalBeans, sort, order, limit);
                HSSFSheet sheet = wb.createSheet("sheet");
                HSSFRow row = sheet.createRow((short) 0);//设置表头
                HSSFCellStyle style = wb.createCellStyle();
                style.setAlignment((short) 0x2);// 创建一个居中格式
                for (int i = 0; i < excelHeader.length; i++) {
                  HSSFCell cell = row.createCell((short) i);
                  cell.setCellValue(excelHeader[i]);
                  cell.setCellStyle(style);
                  sheet.autoSizeColumn(i);//自动调整列宽
                }

                int sheetRow = 0;
                Iterator readerIter = readerBeans.iterator();
                while (readerIter.hasNext()) {
                  ReaderBean readerBean = (ReaderBean)readerIter.next();
                  
                  String rdcertify = readerBean.getRdcertify();
                  String mobile = readerBean.getRdloginid();//手机
                  String email = readerBean.getRdemail();
                  String address = readerBean.getRdaddress();
                  String rdunit = readerBean.getRdunit();
                  
                  if(rdcertify == null) rdcertify = "";
                  if(mobile == null) mobile = "";
                  if(email == null) email = "";
                  if(address == null) address = "";
                  if(rdunit == null) rdunit = "";
                  
                  row = sheet.createRow(sheetRow + 1);
                  row.createCell((short) 0).setCellValue(readerBean.getRdid());
                  row.createCell((short) 1).setCellValue(readerBean.getRdname());
                  row.createCell((short) 2).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
                  row.createCell((short) 3).setCellValue("");
                  row.createCell((short) 4).setCellValue(rdcertify);
                  row.createCell((short) 5).setCellValue(readerBean.getRdscore());
                  row.createCell((short) 6).setCellValue(mobile);
                  row.createCell((short) 7).setCellValue(email);
                  row.createCell((short) 8).setCellValue(rdunit);
                  row.createCell((short) 9).setCellValue(address);
                  sheetRow++;
                }
            }
        }
        // All export paths end here and write the single workbook, which holds every sheet built
        // above.
        response.setContentType("application/vnd.ms-excel");
        response.setHeader("Content-disposition", "attachment;filename=reader.xls");
        OutputStream ouputStream = response.getOutputStream();
        wb.write(ouputStream);
        ouputStream.flush();
        ouputStream.close();
        return null;
      }
      else if (actionCmd.equals("listReader"))
      {
        // Paged reader list: offset and rows come from the request, and a count using the same
        // filter lets the view build page links over the full result.
        permission.ensureCanReaderList();

        String libcode = ParamUtil.getParameter(request, "libcode");
        int rows = ParamUtil.getParameterInt(request, "rows", 20);
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int readerOption = ParamUtil.getParameterInt(request, "readerOption", 1);
        String startScore = ParamUtil.getParameter(request, "startScore");
        String endScore = ParamUtil.getParameter(request, "endScore");
        String order = ParamUtil.getParameter(request, "order");
        String rdtype = ParamUtil.getParameter(request, "rdtype");
        String searchName = ParamUtil.getParameter(request, "searchName");
        String searchKey = ParamUtil.getParameter(request, "searchKey");

        if (StringUtil.isForbiddenString(startScore)) startScore = "";
        if (StringUtil.isForbiddenChar(startScore)) startScore = "";

        if (StringUtil.isForbiddenString(endScore)) endScore = "";
        if (StringUtil.isForbiddenChar(endScore)) endScore = "";

        if (StringUtil.isForbiddenString(order)) order = "";
        if (StringUtil.isForbiddenChar(order)) order = "";

        if (StringUtil.isForbiddenString(rdtype)) rdtype = "";
        if (StringUtil.isForbiddenChar(rdtype)) rdtype = "";

        if (StringUtil.isForbiddenString(searchName)) searchName = "";
        if (StringUtil.isForbiddenChar(searchName)) searchName = "";

        if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
        if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";

        libcode = curLibcode;
        // The library, type and score conditions follow the same rules as the export branch, so a
        // list and an export with the same parameters select the same readers.
        String limit = "rdlib = '" + libcode + "'";

        if ((rdtype.length() != 0) && (readerOption == 1)) {
          limit = limit + " AND rdtype = '" + rdtype + "'";
        }
        if (startScore.length() != 0) {
          if (endScore.length() != 0)
            limit = limit + " AND rdscore >= " + startScore + " AND rdscore <= " + endScore;
          else {
            limit = limit + " AND rdscore = " + startScore;
          }
        }
        else if (endScore.length() != 0) {
          limit = limit + " AND rdscore = " + endScore;
        }

        // searchName is placed into the condition as a column name and searchKey as an exact-match
        // value. The clause is added only when searchKey is non-empty, so a column name given
        // without a key has no effect.
        if (searchKey.length() != 0) {
          limit = limit + " AND " + searchName + " = '" + searchKey + "'";
        }

        String sort = "rdscore";
        if (order.length() == 0) order = "DESC";
        Collection readerBeans = new ArrayList();
        int totalBeans = 0;
        // The count and the page use the same limit, so TotalBeans matches the set being paged
        // through. readerOption chooses regular or temporary readers, as in the other branches.
        if(readerOption == 1){
            totalBeans = DAOFactory.getReaderDAO().getNumberOfReaderBeansByLimit(limit);
            readerBeans = DAOFactory.getReaderDAO().getReaderBeansByLimit(offset, rows, sort, order, limit);
        }else{
            totalBeans = DAOFactory.getReaderDAO().getNumberOfTmpReaderBeansByLimit(limit);
            readerBeans = DAOFactory.getReaderDAO().getTmpReaderBeansByLimit(offset, rows, sort, order, limit);
        }
        
        Collection pLibcodeBeans = new ArrayList();
        if (curLibcode.equals("999")) {
          pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
        }

        // Unlike the rank branches, reader types are loaded here without the "999" check.
        Collection pRcTypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(libcode);
        target = "listReader";

        request.setAttribute("ReaderBeans", readerBeans);
        request.setAttribute("Libcode", libcode);

        request.setAttribute("PLibcodeBeans", pLibcodeBeans);
        request.setAttribute("PRcTypeBeans", pRcTypeBeans);
        request.setAttribute("offset", new Integer(offset));
        request.setAttribute("TotalBeans", new Integer(totalBeans));
        request.setAttribute("ReaderOption", readerOption);
        request.setAttribute("Order", order);
        request.setAttribute("Rdtype", rdtype);
        request.setAttribute("Libcode", libcode);
        request.setAttribute("StartScore", startScore);
        request.setAttribute("EndScore", endScore);
        request.setAttribute("Rows", rows);
        request.setAttribute("SearchName", searchName);
        request.setAttribute("SearchKey", searchKey);
      }
      else if (actionCmd.equals("listFreeszeReader"))
      {
        // Lists readers whose freeze is still running. With cmd=delete, it first lifts the freeze
        // on the checked readers and resets their scores.
        permission.ensureCanReaderFreeszeList();

        String libcode = ParamUtil.getParameter(request, "libcode");
        int readerOption = ParamUtil.getParameterInt(request, "readerOption", 1);
        int rows = ParamUtil.getParameterInt(request, "rows", 20);
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        String order = ParamUtil.getParameter(request, "order");
        String searchName = ParamUtil.getParameter(request, "searchName");
        String searchKey = ParamUtil.getParameter(request, "searchKey");
        String cmd = ParamUtil.getParameter(request, "cmd");
        // The date string for today is compared with each freeze end day below. A freeze that ends
        // today therefore still counts as active.
        String todayStr = DateUtil.formatDate(now);

        if (StringUtil.isForbiddenString(order)) order = "";
        if (StringUtil.isForbiddenChar(order)) order = "";

        if (StringUtil.isForbiddenString(searchName)) searchName = "";
        if (StringUtil.isForbiddenChar(searchName)) searchName = "";

        if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
        if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";

        // unlockOriginalScores is the score a reader is given on being unfrozen, read from the
        // library's integral settings. If the settings cannot be loaded for any reason, the value
        // stays 0.
        int unlockOriginalScores = 0;

        String limit = "";

        String tmpLibcode = "";

        libcode = curLibcode;
        // The r. and f. prefixes separate reader columns from freeze-record columns in the freeze
        // queries; the other branches use bare column names.
        limit = "r.rdlib = '"+libcode+"'";
        try{
        	PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(libcode);
        	unlockOriginalScores = pIntegralBean.getUnlockOriginalScores();
        }catch(Exception e){}

        // Unfreezing runs before the list query, so readers unfrozen in this request already drop
        // out of the list shown in the same response. It needs its own permission in addition to
        // the list permission.
        if (cmd.equals("delete")) {
          permission.ensureCanReaderFreeszeCancel();
          String[] rdidIdArray = request.getParameterValues("ids");
          int success = 0;
          // Each id from the ids checkboxes is handled on its own. If the freeze deletion fails,
          // that id is skipped and not counted. If only the score reset fails, the failure is
          // ignored and the id still counts. Each counted id also gets a system log entry and a
          // message to the reader.
          for (int i = 0; i < rdidIdArray.length; i++) {
            String rdid = rdidIdArray[i];
            try {
              DAOFactory.getReaderDAO().deleteReaderFreeze(rdid);
              try {
                // 解冻后设置积分
            	DAOFactory.getReaderDAO().updateReaderScore(rdid, unlockOriginalScores);
              } catch (Exception e) {
              }
              success++;
              SystemUtil.createSystemLog(curLibcode, 200, "读者证号:" + rdid, curUser, createIp, now);
              String messageContent = "工作人员手动解冻读者。";
              SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
            } catch (Exception e) {
            }
          }
          // The count reports only ids whose freeze deletion succeeded. Three checked ids with one
          // failed deletion report 2.
          message = "解冻成功记录数量（" + success + "）";
        }

        if (limit.length() != 0) {
          limit = limit + " AND ";
        }
        // The end day is turned into a 'YYYY-MM-DD' string and compared as text. Strings in that
        // form sort in the same order as the dates they hold, so the >= keeps every freeze that
        // ends today or later.
        limit = limit + "TO_CHAR(f.freeze_end_day, 'YYYY-MM-DD') >= '" + todayStr + "'";

        // Only two searchName values add a condition: rdid for an exact match and rdname for a
        // substring match through LIKE. Any other name is ignored, even when a key is given.
        if (searchKey.length() != 0) {
          if (searchName.equals("rdid")) {
            limit = limit + " AND r.rdid = '" + searchKey + "'";
          }
          if (searchName.equals("rdname")) {
            limit = limit + " AND r.rdname LIKE '%" + searchKey + "%'";
          }
        }

        String sort = "freeze_end_day";
        if (order.length() == 0) order = "DESC";
        Collection readerBeans = new ArrayList();
        int totalBeans = 0;

        Collection readerFreeszeDayBeans = new ArrayList();

        // The freeze query returns one page of freeze records. Each record is then turned into a
        // full reader bean that carries its freeze end day. A record whose reader cannot be loaded
        // is silently dropped, so a page can show fewer rows than the page size while TotalBeans
        // still counts it.
        if(readerOption == 1){
            // 非临时读者
            totalBeans = DAOFactory.getReaderDAO().getNumberOfReaderFreeszeBeansByLimit(limit);
            readerFreeszeDayBeans = DAOFactory.getReaderDAO().getReaderFreeszeBeansByLimit(offset, rows, sort, order, limit);
            
            Iterator freeszeDayIter = readerFreeszeDayBeans.iterator();
            while (freeszeDayIter.hasNext()) {
              ReaderFreeszeDayBean freeszeDayBean = (ReaderFreeszeDayBean)freeszeDayIter.next();
              String freeszeRdid = freeszeDayBean.getRdid();
              try {
                ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(freeszeRdid);
                readerBean.setFreezeEndDay(freeszeDayBean.getFreezeEndDay());
                readerBeans.add(readerBean);
              } catch (Exception e) {
              }
            }
        }else{
            // 临时读者
            totalBeans = DAOFactory.getReaderDAO().getNumberOfTmpReaderFreeszeBeansByLimit(limit);
            readerFreeszeDayBeans = DAOFactory.getReaderDAO().getTmpReaderFreeszeBeansByLimit(offset, rows, sort, order, limit);
            
            Iterator freeszeDayIter = readerFreeszeDayBeans.iterator();
            while (freeszeDayIter.hasNext()) {
              ReaderFreeszeDayBean freeszeDayBean = (ReaderFreeszeDayBean)freeszeDayIter.next();
              String freeszeRdid = freeszeDayBean.getRdid();
              try {
                // Temporary readers are loaded through getTmpReaderBean. Apart from that, this
                // follows the same per-record conversion and skip rule as regular readers.
                ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(freeszeRdid);
                readerBean.setFreezeEndDay(freeszeDayBean.getFreezeEndDay());
                readerBeans.add(readerBean);
              } catch (Exception e) {
              }
            }
        }
        Collection pLibcodeBeans = new ArrayList();
        if (curLibcode.equals("999")) {
          pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
        }
        target = "listFreeszeReader";

        request.setAttribute("ReaderBeans", readerBeans);
        request.setAttribute("PLibcodeBeans", pLibcodeBeans);
        request.setAttribute("offset", offset);
        request.setAttribute("TotalBeans", totalBeans);
        request.setAttribute("Order", order);
        request.setAttribute("Libcode", libcode);
        request.setAttribute("SearchName", searchName);
        request.setAttribute("SearchKey", searchKey);
        request.setAttribute("Rows", rows);
        request.setAttribute("ReaderOption", readerOption);
      }
      // -- listReaderAddScoreRank
      else if (actionCmd.equals("listReaderAddScoreRank"))
      {
        // Ranks readers by the score gained between two dates, not by total score. The result is
        // limited to the top rows entries, and cmd=exp exports it in the same layout as the
        // total-score rank.
        permission.ensureCanReaderAddScoresList();

        int rows = ParamUtil.getParameterInt(request, "rows", 20);
        int readerOption = ParamUtil.getParameterInt(request, "readerOption", 1);
        String cmd = ParamUtil.getParameter(request, "cmd");
        String order = ParamUtil.getParameter(request, "order");
        String libcode = ParamUtil.getParameter(request, "libcode");
        String rdtype = ParamUtil.getParameter(request, "rdtype");
        String startDate = ParamUtil.getParameter(request, "startDate");
        String endDate = ParamUtil.getParameter(request, "endDate");

        if (StringUtil.isForbiddenString(order)) order = "";
        if (StringUtil.isForbiddenChar(order)) order = "";
        if (StringUtil.isForbiddenString(rdtype)) rdtype = "";
        if (StringUtil.isForbiddenChar(rdtype)) rdtype = "";
        if (StringUtil.isForbiddenString(startDate)) startDate = "";
        if (StringUtil.isForbiddenChar(startDate)) startDate = "";
        if (StringUtil.isForbiddenString(endDate)) endDate = "";
        if (StringUtil.isForbiddenChar(endDate)) endDate = "";

        String today = DateUtil.formatDate(now);
        DateUtil.getMonthFromTime(now);
        // A missing start date sets both ends of the range to today. A start date given without an
        // end date leaves endDate empty, and both values go to the DAO as they are.
        if (startDate.length() == 0) {
          startDate = today;
          endDate = today;
        }
        String limit = "";

        libcode = curLibcode;
        // Unlike the other branches, this limit begins with " AND " rather than a bare condition.
        // The score-gain DAO methods receive it in that form.
        limit = " AND rdlib = '"+libcode+"'";

        if ((rdtype.length() != 0) && (readerOption == 1)) {
          limit = limit + " AND rdtype = '" + rdtype + "'";
        }

        // offset is fixed at 0 and only echoed back to the view. The sort column is not passed to
        // the score-gain DAO methods; only the order is.
        int offset = 0;
        String sort = "rdscore";

        if (order.length() == 0) order = "DESC";
        Collection readerBeans = new ArrayList();
        if(readerOption == 1)
            readerBeans = DAOFactory.getReaderDAO().getReaderBeansByScoreAddLimit(rows, order, startDate, endDate, limit);
        else
            readerBeans = DAOFactory.getReaderDAO().getTmpReaderBeansByScoreAddLimit(rows, order, startDate, endDate, limit);

        // Uses the same sheet layout and column widths as the total-score export, including the
        // rank column. The score column shows whatever rdscore the DAO put in each bean.
        if (cmd.equals("exp")) {
          HSSFWorkbook wb = new HSSFWorkbook();
          String headerNames = "序号,证号,姓名,性别,读者类型,积分,身份证号,出生日期,手机号,地址";
          String[] excelHeader = StringUtil.getStringArray(headerNames, ",");
          HSSFSheet sheet = wb.createSheet("sheet");
          sheet.setColumnWidth(0, 2000);
          sheet.setColumnWidth(1, 6000);
          sheet.setColumnWidth(2, 3000);
          sheet.setColumnWidth(3, 2000);
          sheet.setColumnWidth(4, 4000);
          sheet.setColumnWidth(5, 4000);
          sheet.setColumnWidth(6, 6000);
          sheet.setColumnWidth(7, 3000);
          sheet.setColumnWidth(8, 4500);
          sheet.setColumnWidth(9, 10000);
          HSSFRow row = sheet.createRow((short) 0);
          HSSFCellStyle style = wb.createCellStyle();
          style.setAlignment((short) 0x2);
          for (int i = 0; i < excelHeader.length; i++) {
            HSSFCell cell = row.createCell((short) i);
            cell.setCellValue(excelHeader[i]);
            cell.setCellStyle(style);
          }
          int sheetRow = 0;
          Iterator readerIter = readerBeans.iterator();
          while (readerIter.hasNext()) {
            ReaderBean readerBean = (ReaderBean)readerIter.next();
            row = sheet.createRow((short) (sheetRow + 1));

            row.createCell((short) 0).setCellValue(sheetRow + 1);
            row.createCell((short) 1).setCellValue(readerBean.getRdid());
            row.createCell((short) 2).setCellValue(readerBean.getRdname());
            row.createCell((short) 3).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
            row.createCell((short) 4).setCellValue(readerBean.getRdtype() == null ? "" : readerBean.getRdtype());
            row.createCell((short) 5).setCellValue(readerBean.getRdscore());
            row.createCell((short) 6).setCellValue(readerBean.getRdcertify() == null ? "" : readerBean.getRdcertify());
            row.createCell((short) 7).setCellValue(readerBean.getRdborndate() == null ? "" : DateUtil.formatDate(readerBean
                .getRdborndate()));
            row.createCell((short) 8).setCellValue(readerBean.getRdloginid() == null ? "" : readerBean.getRdloginid());
            row.createCell((short) 9).setCellValue(readerBean.getRdaddress() == null ? "" : readerBean.getRdaddress());
            sheetRow++;
          }
          response.setContentType("application/vnd.ms-excel");
          response.setHeader("Content-disposition", "attachment;filename=reader.xls");
          OutputStream ouputStream = response.getOutputStream();
          wb.write(ouputStream);
          ouputStream.flush();
          ouputStream.close();
          return null;
        }
        Collection pLibcodeBeans = new ArrayList();
        if (curLibcode.equals("999")) {
          pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
        }

        Collection pRcTypeBeans = new ArrayList();
        if (!libcode.equals("999")) {
          pRcTypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(libcode);
        }
        target = "listReaderAddScoreRank";

        request.setAttribute("ReaderBeans", readerBeans);

        request.setAttribute("PLibcodeBeans", pLibcodeBeans);
        request.setAttribute("PRcTypeBeans", pRcTypeBeans);
        request.setAttribute("offset", new Integer(offset));
        request.setAttribute("ReaderOption", readerOption);
        request.setAttribute("Order", order);
        request.setAttribute("Rdtype", rdtype);
        request.setAttribute("Libcode", libcode);
        request.setAttribute("StartDate", startDate);
        request.setAttribute("EndDate", endDate);
        request.setAttribute("Rows", rows);
      }
      else if (actionCmd.equals("listAnalyticsReader"))
      {
        // No reader query runs in this branch. It forwards an empty list, a total of 0 and offset
        // 0, together with the reader types of the admin's library.
        int isSearch = ParamUtil.getParameterInt(request, "isSearch", 0);
        String rdtype = ParamUtil.getParameter(request, "rdtype");
        String rdcfstate = ParamUtil.getParameter(request, "rdcfstate");
        String rdsex = ParamUtil.getParameter(request, "rdsex");
        String startRdage = ParamUtil.getParameter(request, "startRdage");
        String endRdage = ParamUtil.getParameter(request, "endRdage");
        String startLoanCount = ParamUtil.getParameter(request, "startLoanCount");
        String endLoanCount = ParamUtil.getParameter(request, "endLoanCount");
        String startRenewCount = ParamUtil.getParameter(request, "startRenewCount");
        String endRenewCount = ParamUtil.getParameter(request, "endRenewCount");
        String startLossCount = ParamUtil.getParameter(request, "startLossCount");
        String endLossCount = ParamUtil.getParameter(request, "endLossCount");
        String startReservationCount = ParamUtil.getParameter(request, "startReservationCount");
        String endReservationCount = ParamUtil.getParameter(request, "endReservationCount");

        int rows = ParamUtil.getParameterInt(request, "rows", 20);
        Collection readerBeans = new ArrayList();
        int totalBeans = 0;

        Collection pRcTypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
        target = "listAnalyticsReader";

        request.setAttribute("ReaderBeans", readerBeans);

        request.setAttribute("PRcTypeBeans", pRcTypeBeans);
        request.setAttribute("offset", new Integer(0));
        request.setAttribute("TotalBeans", new Integer(totalBeans));
        request.setAttribute("Rows", rows);
      }
      else if (actionCmd.equals("listIntegralLog"))
      {
        // Shows one reader's score log, newest first, optionally limited to the last few days. The
        // summed score uses the same filter as the paged list.
        String rdid = ParamUtil.getParameter(request, "rdid");
        int rows = ParamUtil.getParameterInt(request, "rows", 20);
        int days = ParamUtil.getParameterInt(request, "days", 0);

        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";

        int offset = 0;
        // Any exception while reading offset leaves it at 0 instead of sending the request to the
        // error forward.
        try {
          offset = ParamUtil.getParameterInt(request, "offset", 0);
        }
        catch (Exception e) {
        }
        String limit = "rdid = '" + rdid + "'";
        // days=0 means no date limit. For days=7, the cutoff is the date seven days before today,
        // and only logs whose create_time date is on or after that cutoff are kept.
        if (days != 0) {
          String dateString = DateUtil.formatDate(now);
          String dateStr = DateUtil.getAddDateString(dateString, -days);
          limit = limit + " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + dateStr + "'";
        }

        ReaderBean readerBean = new ReaderBean();
        // The reader is looked up among regular readers first and, if that throws, among temporary
        // readers. If both lookups fail, the second exception reaches the outer handler.
        try {
          readerBean = DAOFactory.getReaderDAO().getBean(rdid);
        } catch (Exception e) {
          readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
        }

        // LogRdscore, TotalBeans and the page all use the same limit, so the sum covers every
        // matching log, not just the rows on this page.
        int logRdscore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit);

        int totalBeans = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(limit);
        Collection integralLogBeans = DAOFactory.getIntegralLogDAO().getBeansByLimit(offset, rows, "create_time", "DESC", limit);

        target = "listIntegralLog";

        request.setAttribute("IntegralLogBeans", integralLogBeans);
        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("offset", offset);
        request.setAttribute("TotalBeans", totalBeans);
        request.setAttribute("LogRdscore", logRdscore);
        request.setAttribute("Rdid", rdid);
        request.setAttribute("Rows", rows);
        request.setAttribute("Days", days);
      }
      else if (actionCmd.equals("addReader"))
      {
        // Only opens the registration form with IsSuccess 0. registerReader later forwards to the
        // same addReader view and sets IsSuccess to 1 after creating a reader.
        int type = ParamUtil.getParameterInt(request, "type", 0);
        target = "addReader";
        request.setAttribute("IsSuccess", 0);
        request.setAttribute("Type", type);
      }
      else if (actionCmd.equals("editTmpReader"))
      {
        int type = ParamUtil.getParameterInt(request, "type", 0);
        String rdid = ParamUtil.getParameter(request, "rdid");
        // Loads the temporary reader named by rdid and shows the edit form. message is still empty
        // at this point.
        ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);

        target = "editTmpReader";
        request.setAttribute("Message", message);
        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("IsSuccess", 0);
        request.setAttribute("Type", type);
      }
      else if (actionCmd.equals("updateTmpReader"))
      {
        // type defaults to 1 here, while the other form branches default it to 0.
        int type = ParamUtil.getParameterInt(request, "type", 1);

        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdname = ParamUtil.getParameter(request, "rdname");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");

        String rdunit = ParamUtil.getParameter(request, "rdunit");
        String mobile = ParamUtil.getParameter(request, "mobile");
        String rdcertify = ParamUtil.getParameter(request, "rdcertify");
        int rdsex = ParamUtil.getParameterInt(request, "rdsex", 1);
        String birthday = ParamUtil.getParameter(request, "rdborndate");
        // An empty birth date falls back to a fixed default date. A time part is appended so that
        // changeTimestamp receives a full date-time string.
        if (birthday.length() == 0) birthday = "1980-01-01";
        Timestamp birthdayTime = DateUtil.changeTimestamp(birthday + " 00:00:10");

        String libcode = curLibcode;
        // readerBean starts as a copy of the submitted values, so a failed update redisplays what
        // the user typed. After a successful update it is replaced by a fresh read from the
        // database.
        ReaderBean readerBean = new ReaderBean();
        readerBean.setRdid(rdid);
        readerBean.setRdname(rdname);
        readerBean.setRdpasswd(rdpasswd);
        readerBean.setRdsex(rdsex);
        readerBean.setRdcertify(rdcertify);
        readerBean.setRdborndate(birthdayTime);
        readerBean.setRdloginid(mobile);
        readerBean.setRdunit(rdunit);
        
        int isRegisterAuditing = 0;
        int state = 1;
        int isSuccess = 0;
        try {
          // The update runs only if the stored temporary reader belongs to the admin's library. A
          // mismatch throws, as does a failed lookup, and the catch leaves isSuccess at 0 with an
          // empty message.
          if (!libcode.equals(DAOFactory.getTmpReaderDAO().getTmpReaderBean(rdid).getRdlib())) {
            throw new Exception("读者不存在：" + rdid);
          }
          DAOFactory.getTmpReaderDAO().updateTmpReader(rdid, rdpasswd, rdname, rdsex, birthdayTime, mobile, rdcertify);
          // The unit is updated separately and only when it is non-empty, so submitting a blank
          // unit keeps the stored one.
          if(rdunit.length() != 0 ) DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdunit);
          isSuccess = 1;
          message = "修改成功！";
          readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
        } catch (Exception e) {
          state = 0;
        }
        target = "editTmpReader";
        request.setAttribute("Message", message);
        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("IsSuccess", isSuccess);
        request.setAttribute("Type", type);
      }
      else if (actionCmd.equals("registerReader"))
      {
        // Creates a temporary reader in the admin's library after three checks: the library
        // exists, the ID number is not already held (when that check is switched on), and the
        // account id is free. The outcome is reported to the addReader view through Message and
        // IsSuccess.
        int type = ParamUtil.getParameterInt(request, "type", 0);
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdname = ParamUtil.getParameter(request, "rdname");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");

        String rdunit = ParamUtil.getParameter(request, "rdunit");
        String mobile = ParamUtil.getParameter(request, "mobile");
        String rdcertify = ParamUtil.getParameter(request, "rdcertify");
        int rdsex = ParamUtil.getParameterInt(request, "rdsex", 1);
        String birthday = ParamUtil.getParameter(request, "rdborndate");

        // A flagged ID number is blanked. The blank value is then what the uniqueness check and
        // the new record both use.
        if (StringUtil.isForbiddenString(rdcertify)) rdcertify = "";
        if (StringUtil.isForbiddenChar(rdcertify)) rdcertify = "";

        if (birthday.length() == 0) birthday = "1980-01-01";
        Timestamp birthdayTime = DateUtil.changeTimestamp(birthday + " 00:00:10");

        String libcode = curLibcode;
        ReaderBean readerBean = new ReaderBean();
        readerBean.setRdid(rdid);
        readerBean.setRdname(rdname);
        readerBean.setRdpasswd(rdpasswd);
        readerBean.setRdsex(rdsex);
        readerBean.setRdcertify(rdcertify);
        readerBean.setRdborndate(birthdayTime);
        readerBean.setRdloginid(mobile);
        readerBean.setRdunit(rdunit);
        
        int isRegisterAuditing = 0;
        int state = 1;
        int isSuccess = 0;
        try {
            // 分馆代码不存在时抛出异常
            DAOFactory.getPLibcode().getBean(libcode);
            /**
             * 判断是否需要检查证件号码的唯一性。
             */
            int isOneIdentity = NetOfficeConfig.getIsOneIdentity();
            NetOfficeConfig.getLibraryCodes();
            
            String registerSuccessInfo = "";
            try{
            	ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
            	isOneIdentity = actionConfigBean.getIsOneIdentity();
            	isRegisterAuditing = actionConfigBean.getIsRegisterAuditing();
            	registerSuccessInfo = actionConfigBean.getRegisterSuccessInfo();
            	if(registerSuccessInfo == null)
            		registerSuccessInfo = "";
            	registerSuccessInfo = registerSuccessInfo.trim();
            }catch(Exception e){
            	
            }
            // With the uniqueness check on, registration is blocked if a regular reader whose
            // rdcfstate is not 5 already holds the ID number. Failing that, it is blocked if any
            // temporary reader holds it. Each case sets its own message and state 0.
            if (isOneIdentity == 1) {
              String limit = "rdcertify = '" + rdcertify + "' AND rdcfstate != 5";
              int count = DAOFactory.getReaderDAO().getNumberOfReaderBeansByLimit(limit);
              if (count == 0) {
                limit = "rdcertify = '" + rdcertify + "'";
                count = DAOFactory.getReaderDAO().getNumberOfTmpReaderBeansByLimit(limit);
                if (count > 0) {
                  state = 0;
                  message = "该身份证号码：" + rdcertify + "已经有读者注册记录，不允许重复再注册。请用已注册帐号登录！";
                }
              } else {
                state = 0;
                message = "该身份证号码：" + rdcertify + "已经有持证读者记录，不允许再注册。请用持证读者证号登录！";
              }
            }
          } catch (Exception e) {
            // Any exception from this block, whether it comes from the library lookup or from the
            // counts, ends with the message that the library code does not exist.
            state = 0;
            message = "分馆代码：" + libcode + "，不存在！";
          }
          // Account check: if the lookup finds a temporary reader, the id is taken. Only
          // ObjectNotFoundException leads to creation; any other exception goes to the outer
          // handler.
          if (state == 1) {
            try {
              DAOFactory.getTmpReaderDAO().getTmpReaderBean(rdid);
              state = 0;
              message = "帐号：" + rdid + "，已经存在，换一个帐号试试！";
            } catch (ObjectNotFoundException e) {
              int actionState = 0;
              if (isRegisterAuditing == 1) {
                actionState = 1;
              }
              // The reader is created in the admin's library with fixed status 1. An initial score
              // from ConfigUtil is applied only when it is positive, and the unit only when it is
              // non-empty.
              DAOFactory.getTmpReaderDAO().createTmpReader(rdid, rdpasswd, rdname, rdsex, birthdayTime, mobile, rdcertify,
                  libcode, 1, "");
              
              int initScore = ConfigUtil.getTmpReaderInitScore(libcode);
              if (initScore > 0) {
            	  DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, initScore);
              }
              if(rdunit.length() != 0 ) DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdunit);
              message = "注册成功！";
              isSuccess = 1;
            }
          }
          target = "addReader";
          request.setAttribute("Message", message);
          request.setAttribute("ReaderBean", readerBean);
          request.setAttribute("IsSuccess", isSuccess);
          request.setAttribute("Type", type);
      }
      else if (actionCmd.equals("prepareLoadReader")){
    	  // Only forwards to the upload form for the bulk import.
    	  target = "prepareLoadReader";
      }
      else if (actionCmd.equals("loadReader")){
    	  // File.getName keeps only the last part of the submitted name, so a name such as
    	  // a/b.xlsx becomes b.xlsx, which is read from the webapp's /tmp directory.
    	  String fileName = new File(ParamUtil.getParameter(request, "fileName")).getName();
    	  int isValidateIdCard = ParamUtil.getParameterInt(request, "isValidateIdCard",0);
    	  
    	  String filePath = request.getRealPath("/tmp")+File.separator+fileName;
    	  InputStream is = null;
    	 
    	  int total = 0;
    	  int success =0;//导入成功数量
    	  int error =0;
    	  // errorRowV collects one text entry for each row that was not imported, giving the row's
    	  // account id and the reason.
    	  Vector errorRowV = new Vector();//存放导入失败的行错误信息。
    	  try{
			  Workbook wb = null;
			  // The file is opened as .xlsx first. Failures inside a row are caught inside the
			  // loop and do not cause the .xls retry below; only failures outside the row
			  // handling, such as a file that is not xlsx, do.
			  try{
				  wb = new XSSFWorkbook(filePath);
				  Sheet sheet = wb.getSheetAt(0);
				   
				  // Rows run from index 0 through getLastRowNum() inclusive, so the first row of
				  // the sheet is processed like any other row.
				  for(int j = 0;j<sheet.getLastRowNum()+1;j++){
					   Row row = sheet.getRow(j);
					   boolean isSuccess = false;
					   String errorMessage = "";
					   String rdid = "";
					   try{
						   // Columns are read as: 0 id, 1 password, 2 name, 3 sex label, 4 mobile,
						   // 5 unit, 6 ID number, 7 birth date. Columns 0 to 4 must be present,
						   // because a missing cell throws on setCellType and the row is recorded
						   // as failed. Columns 5 to 7 may be missing.
						   Cell cell1 = row.getCell(0);
						   Cell cell2 = row.getCell(1);
						   Cell cell3 = row.getCell(2);
						   Cell cell4 = row.getCell(3);
						   Cell cell5 = row.getCell(4);
						   Cell cell6 = row.getCell(5);
						   Cell cell7 = row.getCell(6);
						   
						   Cell birthdayCell = row.getCell(7); // 出生日期
						   
						   String rdname = "";
						   String rdpasswd = "";
						   String rdsexStr = "";
						   String mobile = "";
						   String rdunit = "";
						   String birthdayStr = "";
						   String rdcertify = "";
						
						   // Forcing the string cell type lets cells that hold numbers, such as
						   // ids or phone numbers typed as numbers, be read as text.
						   cell1.setCellType(Cell.CELL_TYPE_STRING);
						   cell2.setCellType(Cell.CELL_TYPE_STRING);
						   cell3.setCellType(Cell.CELL_TYPE_STRING);
						   cell4.setCellType(Cell.CELL_TYPE_STRING);
						   cell5.setCellType(Cell.CELL_TYPE_STRING);
						   if(cell6!=null)
						   cell6.setCellType(Cell.CELL_TYPE_STRING);
						   if(cell7!=null)
						   cell7.setCellType(Cell.CELL_TYPE_STRING);
						   
						   rdid = cell1.getStringCellValue();//卡证号
						   rdpasswd = cell2.getStringCellValue();//密码
						   // A row is skipped only when both id and password read as null. A
						   // skipped row is neither imported nor listed as an error.
						   if(rdid == null && rdpasswd == null){
							    continue;
						   }
						   rdname =  cell3.getStringCellValue();
						   rdsexStr = cell4.getStringCellValue();
						   mobile = cell5.getStringCellValue();
						   if(cell6!=null){
							   rdunit = cell6.getStringCellValue();
						   }
						   if(cell7!=null){
							   rdcertify = cell7.getStringCellValue();
						   }
						   // 如果有填写生日
						   if(birthdayCell != null){
							   // Only a numeric birth-date cell is used, converted from Excel's
							   // date number to yyyy-MM-dd. A text cell leaves birthdayStr empty.
							   if(birthdayCell.getCellType() == Cell.CELL_TYPE_NUMERIC){
								   try {
									   // 格式化日期
									   SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
									   Date dateStr = org.apache.poi.ss.usermodel.DateUtil.getJavaDate( birthdayCell.getNumericCellValue() );
									   birthdayStr = sf.format(dateStr);
								   } catch (Exception ex) {
								   }
							   }
						   }
						   
						   
						   
						   if(rdpasswd == null) rdpasswd = "";
						   rdpasswd = rdpasswd.trim();
						   
						   if(rdname == null) rdname = "";
						   rdname = rdname.trim();
						   
						   if(rdsexStr == null) rdsexStr = "";
						   rdsexStr = rdsexStr.trim();
						   
						   if(mobile == null) mobile = "";
						   mobile = mobile.trim();
						   
						   if(rdunit == null) rdunit = "";
						   rdunit = rdunit.trim();
						   
						   if(rdcertify == null) rdcertify = "";
						   rdcertify = rdcertify.trim();
						   
						   if(birthdayStr == null) birthdayStr = "";
						   birthdayStr = birthdayStr.trim();
						   
						   // The checks run in order and each failure overwrites errorMessage, so
						   // a row missing both name and password reports only the password error.
						   // The ID-number check runs only when the upload asked for it with
						   // isValidateIdCard=1.
						   boolean isPass = true;
						   if(rdname.length() == 0 ){
							   isPass = false;
							   errorMessage = "姓名不能为空";
						   }
						   if(rdpasswd.length() == 0){
							   isPass = false;
							   errorMessage = "密码不能为空";
						   }
						   if(isValidateIdCard == 1){
							   if(!IDCard.valideIdCard(rdcertify)){
								   isPass = false;
								   errorMessage = "身份证号无效";
							   }
						   }
						   
						   if(isPass){
							   // Sex defaults to 1. Only the two exact labels map to 1 or 0, so
							   // any other text, or an empty cell, is stored as 1.
							   int rdsex = 1;
							   if(rdsexStr.equals("男")){
								   rdsex = 1;
							   }
							   if(rdsexStr.equals("女")){
								   rdsex = 0;
							   }
							   // Birth date priority: first an 18-character ID number, then a
							   // 10-character birthdayStr, then the current time as the default.
							   // From the ID, characters 7-10 give the year, 11-12 the month and
							   // 13-14 the day. If parsing fails, the default stays.
							   Timestamp birthday = DateUtil.getCurrentCNTimestamp();// 默认的出生日期
							   // 判断是否有身份证号
							   if(rdcertify.length() == 18){
								   // 如果有身份证号。则计算出生日期。
								   String year = rdcertify.substring(6, 10);
								   String month = rdcertify.substring(10, 12);
								   String day = rdcertify.substring(12, 14);
								   try {
									   birthday = DateUtil.changeTimestamp(year + "-" + month + "-" + day + " 00:00:01");
								   } catch (Exception ed){
										  
							  	 }
							  }else{
								  // 检查是否填写了生日
								  if(birthdayStr.length() == 10){
									  // 如果填写日期格式正确，输入生日
									  try {
										  birthday = DateUtil.changeTimestamp(birthdayStr + " 00:00:01");
									   } catch (Exception ed){
											  
									   }
								  }
							  }
							   
							   // If a temporary reader with this id already exists, isSuccess
							   // stays false and the row is listed with the already-exists
							   // message. Only ObjectNotFoundException creates the reader, in the
							   // admin's library with status 1.
							   try{
								 //判断帐号是否已经存在
								   DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
								   errorMessage = "帐号："+rdid+"已经存在";
							   }catch(ObjectNotFoundException e){
								   DAOFactory.getTmpReaderDAO().createTmpReader(rdid, rdpasswd, rdname, rdsex, birthday,
										   mobile, rdcertify, curLibcode, 1, "");
								   if(rdunit.length() != 0 ) DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdunit);
								   isSuccess= true;
								   success ++;
							   }
						   }
						   
					   }catch(Exception e){
						  // Any exception in a row, including a missing row or a missing required
						  // cell, becomes that row's error text, and processing moves on to the
						  // next row.
						  errorMessage = e.toString();
					   }
					   if(!isSuccess){
						   errorRowV.add("帐号："+rdid+"（"+errorMessage+"）");
					   }
				   }
			  }catch(Exception ex){//如果使用XSSFWorkbook报错，则使用HSSFWorkbook，
				  // The .xls retry applies the same row rules through HSSF types, with two
				  // differences: it has no skip for rows whose id and password are both null, and
				  // its error entries leave out the account label before the id.
				  HSSFWorkbook hwb = new HSSFWorkbook(new FileInputStream(filePath));
				  HSSFSheet sheet = hwb.getSheetAt(0);
				  for(int j = 0;j<sheet.getLastRowNum()+1;j++){
					   HSSFRow row = sheet.getRow(j);
					   boolean isSuccess = false;
					   String errorMessage = "";
					   String rdid = "";
					   try{
						   HSSFCell cell1 = row.getCell(0);
						   HSSFCell cell2 = row.getCell(1);
						   HSSFCell cell3 = row.getCell(2);
						   HSSFCell cell4 = row.getCell(3);
						   HSSFCell cell5 = row.getCell(4);
						   HSSFCell cell6 = row.getCell(5);
						   HSSFCell cell7 = row.getCell(6);
						   HSSFCell birthdayCell = row.getCell(7); // 出生日期
						   
						   String rdname = "";
						   String rdpasswd = "";
						   String rdsexStr = "";
						   String mobile = "";
						   String rdunit = "";
						   String birthdayStr = "";
						   String rdcertify = "";
						
						   cell1.setCellType(Cell.CELL_TYPE_STRING);
						   cell2.setCellType(Cell.CELL_TYPE_STRING);
						   cell3.setCellType(Cell.CELL_TYPE_STRING);
						   cell4.setCellType(Cell.CELL_TYPE_STRING);
						   cell5.setCellType(Cell.CELL_TYPE_STRING);
						   if(cell6!=null)
						   cell6.setCellType(Cell.CELL_TYPE_STRING);
						   if(cell7!=null)
						   cell7.setCellType(Cell.CELL_TYPE_STRING);
						   
						   rdid = cell1.getStringCellValue();//卡证号
						   rdpasswd = cell2.getStringCellValue();//密码
						   rdname =  cell3.getStringCellValue();
						   rdsexStr = cell4.getStringCellValue();
						   mobile = cell5.getStringCellValue();
						   if(cell6!=null){
							   rdunit = cell6.getStringCellValue();
						   }
						   if(cell7!=null){
							   rdcertify = cell7.getStringCellValue();
						   }
						   // 如果有填写生日
						   if(birthdayCell != null){
							   if(birthdayCell.getCellType() == Cell.CELL_TYPE_NUMERIC){
								   try {
									   // 格式化日期
									   SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
									   Date dateStr = org.apache.poi.ss.usermodel.DateUtil.getJavaDate( birthdayCell.getNumericCellValue() );
									   birthdayStr = sf.format(dateStr);
								   } catch (Exception ed) {
								   }
							   }
						   }
						   

						   
						   
						   if(rdpasswd == null) rdpasswd = "";
						   rdpasswd = rdpasswd.trim();
						   
						   if(rdname == null) rdname = "";
						   rdname = rdname.trim();
						   
						   if(rdsexStr == null) rdsexStr = "";
						   rdsexStr = rdsexStr.trim();
						   
						   if(mobile == null) mobile = "";
						   mobile = mobile.trim();
						   
						   if(rdunit == null) rdunit = "";
						   rdunit = rdunit.trim();
						   
						   if(rdcertify == null) rdcertify = "";
						   rdcertify = rdcertify.trim();
						   
						   if(birthdayStr == null) birthdayStr = "";
						   birthdayStr = birthdayStr.trim();
						   
						   
						   boolean isPass = true;
						   if(rdname.length() == 0 ){
							   isPass = false;
							   errorMessage = "姓名不能为空";
						   }
						   if(rdpasswd.length() == 0){
							   isPass = false;
							   errorMessage = "密码不能为空";
						   }
						   if(isValidateIdCard == 1){
							   if(!IDCard.valideIdCard(rdcertify)){
								   isPass = false;
								   errorMessage = "身份证号无效";
							   }
						   }
						   
						   if(isPass){
							   // rdsexStr was already replaced with an empty string if null above,
							   // so this check never changes it; the mapping that follows matches
							   // the xlsx path.
							   if(rdsexStr == null) rdsexStr = "";
							   int rdsex = 1;
							   if(rdsexStr.equals("男")){
								   rdsex = 1;
							   }
							   if(rdsexStr.equals("女")){
								   rdsex = 0;
							   }
							   Timestamp birthday = DateUtil.getCurrentCNTimestamp();// 默认的出生日期
							   // 判断是否有身份证号
							   if(rdcertify.length() == 18){
								   // 如果有身份证号。则计算出生日期。
								   String year = rdcertify.substring(6, 10);
								   String month = rdcertify.substring(10, 12);
								   String day = rdcertify.substring(12, 14);
								   try {
									   birthday = DateUtil.changeTimestamp(year + "-" + month + "-" + day + " 00:00:01");
								   } catch (Exception ed){
										  
							  	 }
							  }else{
								  // 检查是否填写了生日
								  if(birthdayStr.length() == 10){
									  // 如果填写日期格式正确，输入生日
									  try {
										  birthday = DateUtil.changeTimestamp(birthdayStr + " 00:00:01");
									   } catch (Exception ed){
											  
									   }
								  }
							  }
							   //判断帐号是否已经存在
							   try{
								   DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
								   // As in the xlsx path, a found temporary reader leaves the row
								   // unimported, and only ObjectNotFoundException leads to
								   // creation.
								   errorMessage = rdid+"已经存在";
							   }catch(ObjectNotFoundException e){
								   DAOFactory.getTmpReaderDAO().createTmpReader(rdid, rdpasswd, rdname, rdsex, birthday,
										   mobile, rdcertify, curLibcode, 1, "");
								   if(rdunit.length() != 0 ) DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdunit);
								   isSuccess= true;
								   success ++;
							   }
						   }
						   
					   }catch(Exception e){
						  errorMessage = e.toString();
					   }
					   if(!isSuccess){
						   errorRowV.add(rdid+"（"+errorMessage+"）");
					   }
				  }
			  }
    	  }catch(Exception e){
    		  // A failure outside both row loops, such as an unreadable file, is only printed. The
    		  // request still forwards to the result view with the counts gathered so far.
    		  System.out.println("ddddddddddddddd: "+e);
    	  }
    	  target = "loadReaderMessage";
    	  // Success is the number of readers created. ErrorRowV lists the rows that were not
    	  // imported, in sheet order.
    	  request.setAttribute("Success", success);
          request.setAttribute("ErrorRowV", errorRowV);
      }
      else if (actionCmd.equals("view")) {
        ParamUtil.getParameterInt(request, "id");
        target = "view";
      }

      // Runs for every branch that did not return early, so each list and form view receives
      // Message. It is empty unless the branch set it; branches that already set it get the same
      // value again.
      request.setAttribute("Message", message);
    }
    catch (Exception e)
    {
      // Any exception from the branches lands here, whether it is NotLoginException, a failed DAO
      // call or anything a permission check throws. The target becomes error, and the exception
      // message is saved as a global Struts error for the error page.
      System.err.println("Setting target to error");
      target = new String("error");
      ActionErrors errors = new ActionErrors();
      errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unknow.error", e.getMessage()));
      if (!errors.isEmpty())
        saveErrors(request, errors);
    }
    // Looks up the forward by target name. Each target a branch sets must be mapped for this
    // action, because findForward returns null for an unknown name.
    return (mapping.findForward(target));
  }
}
