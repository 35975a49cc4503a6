/*
 * Handles the library activity registration screens for a logged-in administrator. One execute
 * call reads the actionCmd parameter and runs a single branch. The branches prepare and perform
 * single or spreadsheet-driven batch registration, queue SMS notices, email registrants, list
 * registrations with filters and paging, confirm, revoke, refuse or delete registrations, move a
 * registration to another session, and export registration lists. Each branch reads only request
 * parameters and the DAOs, stores its results as request attributes and sets the forward name in
 * target. The two Excel export branches write the workbook to the response themselves and return
 * null, and any exception sends the request to the "error" forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.TmpReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.EnterForUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.SendEticketSmsUtil;
import com.telrivo.util.SendMail;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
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
 * Has no instance fields, so all state lives in local variables of execute. That matters because a
 * Struts 1 action instance is normally shared by concurrent requests.
 */
public class ReaderApplyAction extends Action {

	public ReaderApplyAction() {
	}

	/**
	 * Gets its result from the target string, which each matched branch overwrites. An actionCmd
	 * that matches no branch, or "getByLimit", keeps the default "listReaderApply". The local
	 * message is always stored as the "Message" attribute before the forward is looked up, except
	 * when an export branch returns null early.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
    	// Must run before the first parameter is read. The servlet container decodes request
    	// parameters only once, on first access, so setting GBK any later would leave Chinese form
    	// values garbled.
    	request.setCharacterEncoding("GBK");

		// Result text for the page. Only the sendSms, enterForRegister and listApply branches fill
		// it; every other forward sees an empty string.
		String message = "";
		String target = "listReaderApply";
		try {
			// These timestamped stdout lines are printed for every command, not only registration,
			// and they only trace how long each step took. Removing or moving them does not change
			// any result.
			System.out.println("enterForRegister:"
					+ DateUtil.getCurrentCNTimestamp());
			String method = request.getMethod();
			if (null == method)
				method = "";
    		
    		// Any HTTP method outside POST, GET, HEAD, TRACE, CONNECT and OPTIONS ends the request
    		// here with no forward and no body. For example, PUT gets an empty response, and
    		// nothing is read or written.
    		if ((!method.equalsIgnoreCase("post")) && (!method.equalsIgnoreCase("get")) 
    				&& (!method.equalsIgnoreCase("head")) && (!method.equalsIgnoreCase("trace")) 
    				&& (!method.equalsIgnoreCase("connect")) && (!method.equalsIgnoreCase("options")) )
    			return null;
    		System.out.println("enterForRegister0:"
					+ DateUtil.getCurrentCNTimestamp());
    		OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
    		// The admin is resolved from the request before anything else. Every branch below
    		// depends on its ID, library code, name and permission object.
    		OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
System.out.println("enterForRegister00:"
					+ DateUtil.getCurrentCNTimestamp());
			// The permission object is taken before the login check. Branches that need a specific
			// right call one of its ensure methods as their first step, before they read or change
			// anything.
			AdminPermission permission = onlineAdmin.getPermission();
System.out.println("enterForRegister000:"
					+ DateUtil.getCurrentCNTimestamp());
    		String actionCmd = ParamUtil.getParameter(request, "actionCmd");
    		// An admin ID of 0 counts as not logged in. The NotLoginException lands in the outer
    		// catch, so the user reaches the "error" forward with this message instead of any
    		// branch output.
    		if(onlineAdmin.getAdminID() == 0)
    			throw new NotLoginException("您还未登录系统，或系统超时退出！");
    		// curLibcode scopes most queries to the admin's own library and stamps every system
    		// log.
    		String curLibcode = onlineAdmin.getLibCode();
    		String curUser = onlineAdmin.getAdminName();
    		// createIp and now are captured once. Every log entry, message and SMS record written
    		// during one request therefore carries the same client address and the same timestamp,
    		// even in batch loops.
    		String createIp = request.getRemoteAddr();
    		Timestamp now = DateUtil.getCurrentCNTimestamp();

			NetOfficeConfig.getLibraryCodes();

			
			
    		if (actionCmd.equals("getPost")) {
				// Only switches the forward; no data is loaded.
				target = "listPost";    			
    		} else if (actionCmd.equals("prepareLoadEnterFor")) {
    			// Prepares the batch registration page for one activity. For time-slot activities
    			// it also computes each upcoming session's remaining capacity.
    			int specialId = ParamUtil.getParameterInt(request, "specialId");
    			int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
    			int isExtra = ParamUtil.getParameterInt(request, "isExtra", 0);
				IntegralActSpecialBean integralActSpecialBean = DAOFactory
						.getIntegralActSpecialDAO().getById(specialId);
				// specialCarryNum above zero means registrations may bring companions, and those
				// companions are then counted against session capacity below.
				int actType = integralActSpecialBean.getActType();
				int specialCarryNum = integralActSpecialBean.getCarryNum();
				Collection dateArrangeBeans = new ArrayList();
				// 活动类型（0-普通活动，1-定点活动，2-时间段活动）
				if(actType == 2) {
					String today = DateUtil.formatDate(now);
					// 活动安排
					String sortAndOrder = "action_date ASC, start_time ASC";
					// Keeps sessions dated today or later, ordered by date and then start time.
					// The comparison is done on text, so it relies on DateUtil.formatDate giving
					// the same YYYY-MM-DD shape that TO_CHAR produces.
					String limit = "special_id = " + specialId + " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '"+today+"'";
					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
					
					Iterator arrangeIter = dateArrangeBeans.iterator();
					while(arrangeIter.hasNext()) {
						DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
						dateArrangeBean.getEnterForEndDateNum();
						String enterForEndDateTime = dateArrangeBean.getEnterForEndDateTime();
						if(null == enterForEndDateTime) enterForEndDateTime = "";
						int tmpDateId = dateArrangeBean.getId();
						try {
							// Builds the session end moment from the session date plus the end
							// time with seconds added. For example, an end time of "17:30" becomes
							// that date followed by "17:30:00".
							String actionTimeStr = DateUtil.formatDate(dateArrangeBean.getActionDate())+" "+dateArrangeBean.getEndTime()+":00";
							Timestamp actionTime = DateUtil.changeTimestamp(actionTimeStr);
							// Sessions that have already ended today are skipped and get no
							// counts. If the date string cannot be parsed, the empty catch lets
							// the session through as if it were still open.
							if(actionTime.before(now))
								continue;
						}catch(Exception ex) {
							
						}
				      	// 报名记录
				      	int tmpTimeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, tmpDateId);
				  		// Adds companions to the registration count when the activity allows them.
				  		// For example, with a limit of 30, 20 registrations and 6 companions, the
				  		// count is 26 and the surplus is 4.
				  		if(specialCarryNum > 0) {
				  			int totalCarryNum = DAOFactory.getReaderActionDAO().getCarryEnterForNumberByDateId(specialId, tmpDateId);
				  			tmpTimeEnterForNum += totalCarryNum;		
				  		}
						// The surplus is clamped so an overbooked session shows 0 rather than a
						// negative number. For example, a limit of 30 with 35 used gives 0, not
						// -5.
						int surplusNum = dateArrangeBean.getEnterForLimitNum() - tmpTimeEnterForNum;
						if(surplusNum < 0) surplusNum = 0;
						dateArrangeBean.setSurplusNum(surplusNum);
				  		dateArrangeBean.setEnterForNum(tmpTimeEnterForNum);
					}				
				}

				
    			target = "prepareLoadEnterFor";
    			// The incoming specialId, dateId and isExtra are echoed back so the upload form
    			// can post them again with the file.
    			request.setAttribute("SpecialId", specialId);
    			request.setAttribute("DateId", dateId);
    			request.setAttribute("IsExtra", isExtra);
    			request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
    			request.setAttribute("DateArrangeBeans", dateArrangeBeans);
    		} else if (actionCmd.equals("preSendSms")) {
    			// Confirmation step before sending SMS: it only counts the selected registration
    			// IDs and passes them on. IsSuccess is always 0 at this stage.
    			String ids = ParamUtil.getParameter(request, "ids");
    			int isSuccess = 0;
    			// Strips a single trailing comma so the count is right. For example, "12,15,"
    			// becomes "12,15" and gives a ReaderNumber of 2. Only one trailing comma is
    			// removed.
    			if(ids.endsWith(",")) 
    				ids = ids.substring(0, ids.length() - 1);
				String[] idsArrary = StringUtil.getStringArray(ids, ",");
				int readerNumber = idsArrary.length;				    			
    	    	
    			target = "preSendSms";		
    			request.setAttribute("IsSuccess", isSuccess);
    			request.setAttribute("Ids", ids);
    			request.setAttribute("ReaderNumber", readerNumber);
    		} else if (actionCmd.equals("sendSms")) {
    			// Queues one SMS per selected registration whose reader has an 11-character phone
    			// number. Sending is left to a background queue.
    			String ids = ParamUtil.getParameter(request, "ids");
    			String content = ParamUtil.getParameter(request, "content");
    			String content2 = content;
    			content2 = content2.replaceAll("\"", "“");
    			String[] idsArrary = StringUtil.getStringArray(ids, ",");
    			// 任一ID不是数字时清空ID列表
    			for(int i = 0; i < idsArrary.length; i++) {
    				try {
    					int specialIdInt = Integer.parseInt(idsArrary[i]);
    				}catch(Exception ex) {
    					ids = "";
    				}
    			}
    			String limit = "id IN (" + ids + ")";
    			// Registrations are processed in ascending id order.
    			Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", limit);
    			int success = 0;
				Iterator readerActionIter = readerActionBeans.iterator(); 
				while(readerActionIter.hasNext()) {
					ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
					String rdid = readerActionBean.getRdid();
					// The parents field is only a fallback phone number. It is replaced by the
					// login ID from the reader table, or failing that the temporary reader table.
					// A reader found with a null login ID therefore ends up with an empty number,
					// even if parents held one.
					String mobile = readerActionBean.getParents(); //手机号码
					if(null == mobile) mobile = "";
					try {
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						mobile = readerBean.getRdloginid();
						if(null == mobile) mobile = "";
					}catch(Exception ex1) {
						try {
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							mobile = readerBean.getRdloginid();
							if(null == mobile) mobile = "";
						}catch(Exception ex2) {}
					}
					// Only the length is checked, not the digits. Any 11-character value is queued
					// and anything else is silently skipped.
					if(mobile.length() == 11) {
						try {
							int smsState = 0;
							// State 0 creates a pending queue record in the admin's library, and
							// the original, unmodified content is what gets queued. success counts
							// queued records, not delivered messages, and a failed insert is
							// skipped without being counted.
							DAOFactory.getActionEticketDAO().createActionSendSms(curLibcode, rdid, mobile, content, smsState, curUser, now);
							success++;
						}catch(Exception ex) {
							
						}	    								
					}
				}
				message = "短信通知数量："+success+"，已进入短信发送队列，由系统自动发送。";				
	    		target = "sendSmsSuccess";
				request.setAttribute("ResultMessage", message);
				request.setAttribute("Success", success);
    			request.setAttribute("Ids", ids);
    		} else if (actionCmd.equals("loadEnterFor")) {
    			// Batch registration from a spreadsheet that must already sit in the web
    			// application's /tmp folder. Each row's first cell is a reader ID, registered
    			// either into one session or into every session listed in dateIds.
    			String fileName = ParamUtil.getParameter(request, "fileName");
    			String dateIds = ParamUtil.getParameter(request, "dateIds");
    			int specialId = ParamUtil.getParameterInt(request, "specialId");
    			int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
    			int isExtra = ParamUtil.getParameterInt(request, "isExtra", 0);
    			String field1 = ParamUtil.getParameter(request, "field1");
    			String field2 = ParamUtil.getParameter(request, "field2");
    			
				String filePath = request.getRealPath("/tmp");
				// Only the last path segment of the supplied name is kept. For example,
				// "a/b/list.xlsx" is read as "list.xlsx" from the tmp folder.
				fileName = new File(fileName).getName();
				filePath = filePath + File.separator + fileName;
				String fileEndName = filePath.toLowerCase();
				InputStream inputStream = null;		
				int total = 0;
				int success = 0;
				int error = 0;
				Vector errorRowV = new Vector();	
				try {
					Workbook wb = null;
					// The parser is chosen by extension alone: names ending in "xlsx" use XSSF,
					// and everything else is opened as an OLE2 .xls file. A file that does not
					// match its extension throws here, which is reported as zero successes and an
					// empty error list.
					if(fileEndName.endsWith("xlsx")) {
						wb = new XSSFWorkbook(filePath);
					} else {
						wb = new HSSFWorkbook(new POIFSFileSystem(new FileInputStream(filePath)));
					}
					// Only the first sheet is read, and every row counts as data, including row 0.
					// A header row is therefore attempted as a reader ID and normally shows up in
					// the error list.
					Sheet sheet = wb.getSheetAt(0);
					// getLastRowNum is zero-based, so the +1 visits the last row too. A missing
					// row returns null, and its NullPointerException is absorbed by the per-row
					// catch.
					for(int j = 0; j < sheet.getLastRowNum() + 1; j++) {
						Row row = sheet.getRow(j);
						String errorMessage = "";
						String rdid = "";
						try {
							Cell cell1 = row.getCell(0);
							String rdname = "";
							String rdsexStr = "";
							String mobile = "";
							if(null != cell1) {
								// Forcing the string type lets numeric reader IDs typed as numbers
								// be read as text. Without it, getStringCellValue throws on
								// numeric cells.
								cell1.setCellType(Cell.CELL_TYPE_STRING);
								rdid = cell1.getStringCellValue();
		    					
		    					//携带人数
		    					int carryNum = 0;
		    					String attachDesc = "";
		    					String attachName = "";
		    					int attachSex = 0;
		    					int attachAge = 0;
		    					String attachMobile = "";
		    					String attachIdentity = "";
		    					String clientIp = createIp;	    					
		    					
		    					// An empty dateIds means a single registration using the page's
		    					// dateId. Otherwise the reader is registered into each listed
		    					// session in turn.
		    					if(dateIds.length() == 0) {
									boolean isSuccess = false;
									try {
										// Both helpers are called for every row. The success
										// decision comes only from the MessageBean state, while
										// the text shown for a failure comes from the string
										// returned by ActionUtil.readerEnterFor.
										MessageBean messageBean = com.telrivo.util.EnterForUtil.readerEnterFor(specialId, dateId, rdid, carryNum,
												attachDesc, attachName, attachSex, attachAge, attachMobile, attachIdentity, clientIp, 0, isExtra, 1, 0,
												"", "", "", "");
										String enterForMessage = ActionUtil.readerEnterFor(rdid, specialId, dateId, 0, curUser, createIp);
										// success counts readers here: one per row whose
										// registration succeeded.
										if(messageBean.getState()) {
											isSuccess = true;
											success++;
											String logContent = "报名批导入，证号:"+rdid+"，活动名称:"+CommonUtil.getSpecialName(specialId);
											SystemUtil.createSystemLog(curLibcode, 145, logContent, curUser, createIp, now);
										} else
											errorMessage = enterForMessage;
										
									}catch(Exception ex1) {
										errorMessage = ex1.toString();
									}
									if(!isSuccess) {
										// A failed reader is listed as the ID followed by the
										// reason in full-width brackets, for example "R1（reason）".
										errorRowV.add(rdid + "（"+ errorMessage+"）");
									}
		    					} else {
		    						String[] dateIdArray = StringUtil.getStringArray(dateIds, ",");
		    						if(null != dateIdArray && dateIdArray.length > 0) {
		    							boolean isDateIdSuccess = false;
		    							for(int i = 0; i < dateIdArray.length; i++) {
		    								// The session ID is parsed outside the inner try. A
		    								// non-numeric entry in dateIds therefore jumps to the
		    								// per-row catch, which skips the remaining sessions
		    								// for that row and leaves the row uncounted and
		    								// unlisted.
		    								int dId = Integer.parseInt(dateIdArray[i]);
		    								try {
		    									MessageBean messageBean = com.telrivo.util.EnterForUtil.readerEnterFor(specialId, dId, rdid, carryNum,
		    											attachDesc, attachName, attachSex, attachAge, attachMobile, attachIdentity, clientIp, 0, isExtra, 1, 0,
		    											"", "", "", "");	    									
		    									String enterForMessage = ActionUtil.readerEnterFor(rdid, specialId, dId, 0, curUser, createIp);
		    									if(messageBean.getState()) {
		    										// A row counts once if at least one session
		    										// succeeded. For example, with dateIds "5,6",
		    										// success on 5 and failure on 6 add 1 to success and
		    										// one error line naming session 6.
		    										isDateIdSuccess = true;
			    									String logContent = "报名批导入，证号:"+rdid+"，活动名称:"+CommonUtil.getSpecialName(specialId)+" [场次:"+CommonUtil.getArrangeDateTimeStr(dId)+"]   ";
			    									SystemUtil.createSystemLog(curLibcode, 145, logContent, curUser, createIp, now);		    										
		    									} else {
													errorMessage = enterForMessage;		    										
													// Each failed session gets its own error line with
													// the session date and time, so one reader can
													// appear several times.
													errorRowV.add(rdid+" [场次:"+CommonUtil.getArrangeDateTimeStr(dId)+"]   "+errorMessage+" ");
		    									}
		    								}catch(Exception exx) {
		    									errorMessage = exx.toString();
												errorRowV.add(rdid+" [场次:"+CommonUtil.getArrangeDateTimeStr(dId)+"]   "+errorMessage+" ");		    									
		    								}
		    							}
		    							if(isDateIdSuccess) success++;
		    						}
		    					}									
							}							
						}catch(Exception ex) {
							// Row-level failures, such as a null row or a bad session ID, only set
							// errorMessage and are not added to ErrorRowV, so they do not appear
							// in the report.
							errorMessage = ex.toString();
						}
					}
				}catch(Exception ex) {
					// A failure to open or read the workbook ends the whole import. Rows handled
					// before the failure stay registered and keep their counts.
					System.out.println("loadEnterForMessage EXCEPTION: "+ex);					
				}
    			target = "loadEnterForMessage";
				request.setAttribute("Success", success);
				request.setAttribute("ErrorRowV", errorRowV);
    		} else if (actionCmd.equals("viewSpecial")) {
    			// Shows a single activity. The session list and both counts are always passed as
    			// empty and 0 from this branch.
    			int specialId = ParamUtil.getParameterInt(request, "specialId");
    			int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
    			// 活动设置表
    			IntegralActSpecialBean integralActSpecialBean = DAOFactory
    					.getIntegralActSpecialDAO().getById(specialId);
    			int timeMaxEnterForNum = 0;
    			int timeEnterForNum = 0;
    			Collection dateArrangeBeans = new ArrayList();
    			target = "viewSpecial";
    			request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
    			request.setAttribute("Message", message);
    			request.setAttribute("DateArrangeBeans", dateArrangeBeans);
    			request.setAttribute("DateId", dateId);
    			request.setAttribute("TimeMaxEnterForNum", timeMaxEnterForNum);
    			request.setAttribute("TimeEnterForNum", timeEnterForNum);
    		} else if (actionCmd.equals("enterForRegister")) {
    			// Registers one reader on the admin's behalf when cmd is "enterFor". In every case
    			// it then reloads the activity's session list and totals for the registration
    			// page.
    			System.out.println("enterForRegister1:"
    					+ DateUtil.getCurrentCNTimestamp());
    			// 活动ID
    			int specialId = ParamUtil.getParameterInt(request, "specialId");
    			// 场次ID
    			int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
    			int isExtra = ParamUtil.getParameterInt(request, "isExtra", 0);
    			
    			// 报名方式(enterFor--直接报名)
    			String cmd = ParamUtil.getParameter(request, "cmd");
    			String rdid = ParamUtil.getParameter(request, "rdid");
    	    	System.out.println("enterForRegister2:"
    	    			+ DateUtil.getCurrentCNTimestamp());
    			
    			// 报名人信息
    			String attachName = ParamUtil.getParameter(request,"attachName");
    			int attachSex = ParamUtil.getParameterInt(request, "attachSex",0);
    			int attachAge = ParamUtil.getParameterInt(request, "attachAge",0);
    			String attachMobile = ParamUtil.getParameter(request,"attachMobile");
    			String attachIdentity = ParamUtil.getParameter(request,"attachIdentity");
    			// 报名备注
    			String attachDesc = ParamUtil.getParameter(request, "attachDesc");
    			
    			// 报名手机号码
    			String parents = ParamUtil.getParameter(request, "parents");
    			
    			// 自定义字段：字段1为姓名，字段2为性别
    			String definedField1 = ParamUtil.getParameter(request, "definedField1");
    			String definedField2 = ParamUtil.getParameter(request, "definedField2");    			
    			// 携带人数
    			int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);    			
    	    	System.out.println("enterForRegister3:"
    	    			+ DateUtil.getCurrentCNTimestamp());    			
    			String clientIp = request.getRemoteAddr();				
				// Each screened field that either StringUtil check flags is blanked rather than
				// rejected. A flagged rdid therefore goes through registration as an empty ID.
				if (StringUtil.isForbiddenString(rdid)) rdid = "";    			
				if (StringUtil.isForbiddenChar(rdid)) rdid = "";
				if (StringUtil.isForbiddenString(parents)) parents = "";    			
				if (StringUtil.isForbiddenChar(parents)) parents = "";
				if (StringUtil.isForbiddenString(definedField1)) definedField1 = "";    			
				if (StringUtil.isForbiddenChar(definedField1)) definedField1 = "";
				if (StringUtil.isForbiddenString(definedField2)) definedField2 = "";    			
				if (StringUtil.isForbiddenChar(definedField2)) definedField2 = "";
    	    	System.out.println("enterForRegister4:"
    	    			+ DateUtil.getCurrentCNTimestamp());    			
				
				// 活动设置表
				IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
    	    	System.out.println("enterForRegister5:"
    	    			+ DateUtil.getCurrentCNTimestamp());
				// 活动类型
				int actType = integralActSpecialBean.getActType();
				// 备注
				String notifyDesc = integralActSpecialBean.getNotifyDesc();
				// 活动地点
				String actionSite = integralActSpecialBean.getActionSite();
				String specialName = integralActSpecialBean.getName();				
				// Null place and note texts become empty so later string use on them does not
				// fail.
				if(null == notifyDesc) notifyDesc = "";
				if(null == actionSite) actionSite = "";
				actionSite = actionSite.trim();

				int timeMaxEnterForNum = 0;
				int timeEnterForNum = 0;
				Collection dateArrangeBeans = new ArrayList();
				Timestamp enterForTime = now;
				// ===============直接报名===============
    			if(cmd.equals("enterFor")) {
    				

    				if(rdid.length() != 0) {
    	    	    	System.out.println("enterForRegister6:"
    	    	    			+ DateUtil.getCurrentCNTimestamp());    					
    					// 是否支持通借通还证办证
    					int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
    					// With this library setting on, an ID found in neither the reader table
    					// nor the temporary reader table is treated as a card number and replaced
    					// by the matching reader ID. For example, entering a card number that maps
    					// to "R123" registers "R123".
    					if(isSupplementCard == 1) {
    	    				// 读者库
    	    				try {
    	    					DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
    	    				}catch(ObjectNotFoundException ex) {
    	    					try {
        	    					DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
        	    				} catch(ObjectNotFoundException ex2) {
        	    					try {
        	    						// 获取读者ID
        	        					String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(rdid);
        	    						// An empty result from the card lookup keeps the value as
        	    						// entered, so registration is attempted with the original
        	    						// string.
        	    						if(rdid2.length() != 0)
        	    							rdid = rdid2;
        	    					}catch(Exception exx) {}
        	    				}
    	    				}
    					}
    	    	    	System.out.println("enterForRegister7:"
    	    	    			+ DateUtil.getCurrentCNTimestamp());    					
    				}
    				
					boolean isCheckPass = true;
    				// 报名
    				MessageBean messageBean = com.telrivo.util.EnterForUtil.readerEnterFor(specialId, dateId, rdid, carryNum,
    						attachDesc, attachName, attachSex, attachAge, attachMobile, attachIdentity, clientIp, 0, isExtra, 1, 0,
    						"", "", "", "");
    				// On success the helper's text is replaced with a fixed success message and a
    				// system log is written. On failure, the helper's own content becomes the
    				// message shown to the admin.
    				if(messageBean.getState()) {
    					messageBean.setContent("活动报名成功！");
    					String logContent = "证号:"+rdid+"，活动名称:"+specialName;
						SystemUtil.createSystemLog(curLibcode, 145, logContent, curUser, createIp, now);    					
    				}
					message = messageBean.getContent();				
    			}
    	    	System.out.println("enterForRegister8:"
    	    			+ DateUtil.getCurrentCNTimestamp());    					
    			
				// 活动类型（0-普通活动，1-定点活动，2-时间段活动）
				if(actType == 2) {
					String today = DateUtil.formatDate(now);
					// 活动安排
					String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
					String limit = "special_id = " + specialId + " AND libcode = '" + curLibcode + "'";
					if(integralActSpecialBean.getState() == 1) {
						limit += " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '"+today+"'";
					}
					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);					
					
	    	    	System.out.println("enterForRegister9:"
	    	    			+ DateUtil.getCurrentCNTimestamp());    					
	    			
	    			// For a chosen session this finds its capacity. If the session is not in the
	    			// list, the maximum stays 0. The session count here excludes companions.
	    			if(dateId != 0) {
						Iterator arrangeIter = dateArrangeBeans.iterator();
						while(arrangeIter.hasNext()) {
							DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
							if(dateArrangeBean.getId() == dateId) {
								timeMaxEnterForNum = dateArrangeBean.getEnterForLimitNum();
								break;
							}
						}
						timeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateId);
		    	    	System.out.println("enterForRegister10:"
		    	    			+ DateUtil.getCurrentCNTimestamp());    					
	    			}
	    		}
    	    	System.out.println("enterForRegister11:"
    	    			+ DateUtil.getCurrentCNTimestamp());    					
				
    			// The activity is re-read after registering, so the totals below include a
    			// registration just made in this request.
    			integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(integralActSpecialBean.getId());				
	    	    	System.out.println("enterForRegister12:"
	    	    			+ DateUtil.getCurrentCNTimestamp());    					
				  		int enterForNum = 0;
				  		// 场馆日历是否分场次共享报名
				  		if(integralActSpecialBean.getActType() == 2 && integralActSpecialBean.getIsEnterForAll() == 1) {
		    		    	System.out.println("enterForRegister13:"
		    		    			+ DateUtil.getCurrentCNTimestamp());    					
				  			enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(integralActSpecialBean.getId());
		    		    	System.out.println("enterForRegister14:"
		    		    			+ DateUtil.getCurrentCNTimestamp());    					
				  			if(integralActSpecialBean.getCarryNum() > 0) {
				  				Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(integralActSpecialBean.getId());
				  				for(int i = 0; i < rdidV.size(); i++) {
				  					String rdidStr = (String)rdidV.get(i);
				  					int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(integralActSpecialBean.getId(),rdidStr);
				  					enterForNum += rdCarryNum;
				  				}
						    	System.out.println("enterForRegister15:"
						    			+ DateUtil.getCurrentCNTimestamp());    					
				  			}
				  		} else {
					    	System.out.println("enterForRegister16:"
					    			+ DateUtil.getCurrentCNTimestamp());    					
					  		// Otherwise the total is all registrations plus the activity's
					  		// companion total, with companions added only when the activity allows
					  		// them.
					  		enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(integralActSpecialBean.getId());
					    	System.out.println("enterForRegister17:"
					    			+ DateUtil.getCurrentCNTimestamp());    					
					  		if(integralActSpecialBean.getCarryNum() > 0) {
					  			int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(integralActSpecialBean.getId());
					  			enterForNum += rdCarryNum;
					  		}
					    	System.out.println("enterForRegister18:"
					    			+ DateUtil.getCurrentCNTimestamp());    					
				  		}
				    	System.out.println("enterForRegister19:"
				    			+ DateUtil.getCurrentCNTimestamp());    					
				  		// This only sets the count on the bean for display; no DAO call in this
				  		// branch stores it.
				  		integralActSpecialBean.setEnterForNum(enterForNum);				  		
				target = "enterForRegister";

    			request.setAttribute("Message", message);
    			request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);    			
    			request.setAttribute("DateArrangeBeans", dateArrangeBeans);
    			request.setAttribute("DateId", dateId);
    			request.setAttribute("TimeMaxEnterForNum", timeMaxEnterForNum);
    			request.setAttribute("TimeEnterForNum", timeEnterForNum);    			
    		} else if (actionCmd.equals("selectDateArrange")) {
				// Moves one registration to another session. In every case it then shows that
				// registration's activity sessions with their registration counts.
				permission.ensureCanEnterforValidate();
    			int readerActionId = ParamUtil.getParameterInt(request, "readerActionId");
    			String cmd = ParamUtil.getParameter(request, "cmd");
    			int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				int isSuccess = 0;
    			// The update runs only for cmd "update" with a non-zero dateId, and only then is
    			// IsSuccess 1. The bean is read before the update so the log can name the reader.
    			if(cmd.equals("update")) {
    				if(dateId != 0) {
        				ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(readerActionId);
    					DAOFactory.getReaderActionDAO().updateDateId(readerActionId, dateId);
        				isSuccess = 1;
						String content = "读者证号:"+readerActionBean.getRdid();
						SystemUtil.createSystemLog(curLibcode, 146, content, curUser, createIp, now);	        				
    				}
    			}
    			
					// Re-read after any update, so the selected session shown is the stored one.
					ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(readerActionId);
					String actLibcode = readerActionBean.getLibcode();
					int specialId = readerActionBean.getSpecialId();
					int selectDateId = readerActionBean.getDateId();
					
					String today = DateUtil.formatDate(now);
					// 活动安排
					String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
					// Sessions are taken from the registration's own library, not the admin's, and
					// past sessions are included.
					String limit = "special_id = " + specialId + " AND libcode = '" + actLibcode + "'";
					Collection dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);					

					Iterator arrangeIter = dateArrangeBeans.iterator();
					while(arrangeIter.hasNext()) {
						DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
						int tmpDateId = dateArrangeBean.getId();
				      	// 报名记录
				      	int timeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, tmpDateId);
				      	dateArrangeBean.setEnterForNum(timeEnterForNum);
					}
				target = "selectDateArrange";
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);    			
				request.setAttribute("ReaderActionId", readerActionId);
				request.setAttribute("DateId", selectDateId);				
				request.setAttribute("IsSuccess", isSuccess);				
    		} else if (actionCmd.equals("listApply")) {
				// The main management list. It first applies any requested change to
				// registrations, then finds the activities that match the filters, picks one, and
				// pages through its registrations with reader details filled in.
				permission.ensureCanEnterforValidate();
				//当前机构号
				String libcode = ParamUtil.getParameter(request, "libcode"); 
    			//分类ID
    			int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
    			// 活动类型,普通活动0，定点活动1，时间段活动2
    			int actType = ParamUtil.getParameterInt(request, "actType", 9);
    			// 活动状态
    			int specialState = ParamUtil.getParameterInt(request, "specialState", 9);
    			// 是否领奖
    			int isDraw = ParamUtil.getParameterInt(request, "isDraw", 9);
				String timeName = ParamUtil.getParameter(request, "timeName"); 
				// 搜索类型
				String searchActionType = ParamUtil.getParameter(request, "searchActionType");
				// 搜索关键字
				String searchActionKey = ParamUtil.getParameter(request, "searchActionKey");
				// 活动开始时间
				String specialStartTime = ParamUtil.getParameter(request, "specialStartTime");
				String specialEndTime = ParamUtil.getParameter(request, "specialEndTime");
    			int offset = ParamUtil.getParameterInt(request, "offset", 0);
        		// Paging defaults to the first 50 rows; offset and rows go straight to the DAO
        		// paging calls.
        		int rows = ParamUtil.getParameterInt(request, "rows", 50);
    			int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
    			int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				// 0-已报名，1-已确认,2-拒绝
    			int stateLimit = ParamUtil.getParameterInt(request, "state",9);
    			// 是否全场次共享报名?
    			int isEnterForAll = ParamUtil.getParameterInt(request, "isEnterForAll", 0);
    			// 是否搜索活动
    			int isSearchAction = ParamUtil.getParameterInt(request, "isSearchAction", 0);
    			int isOtherCardNo = ParamUtil.getParameterInt(request, "isOtherCardNo", 0);
    			
    			String cmd = ParamUtil.getParameter(request, "cmd");
    			// 时间段范围类型（enterForTime--报名时间，actionDate--活动时间）
    			String readerTimeRange = ParamUtil.getParameter(request,"readerTimeRange");
    			// 搜索开始时间
    			String startTime = ParamUtil.getParameter(request, "startTime");
    			// 搜索结束时间
    			String endTime = ParamUtil.getParameter(request, "endTime");
    			// 积分开始时间
    			String scoreStartTime = ParamUtil.getParameter(request, "scoreStartTime");
    			// 积分结束时间
    			String scoreEndTime = ParamUtil.getParameter(request, "scoreEndTime");
				// 搜索类型
				String searchName = ParamUtil.getParameter(request, "searchName");
				// 搜索关键字
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				// 拒绝内容
				String refuseContent = ParamUtil.getParameter(request, "refuseContent");
				
				// Each screened filter that either check flags is blanked. Blanking turns that
				// filter off instead of failing the request.
				if (StringUtil.isForbiddenString(searchActionType)) searchActionType = "";    			
				if (StringUtil.isForbiddenChar(searchActionType)) searchActionType = "";    			
				if (StringUtil.isForbiddenString(searchActionKey)) searchActionKey = "";    			
				if (StringUtil.isForbiddenChar(searchActionKey)) searchActionKey = "";	
				if (StringUtil.isForbiddenString(specialStartTime)) specialStartTime = "";    			
				if (StringUtil.isForbiddenChar(specialStartTime)) specialStartTime = "";    			
				if (StringUtil.isForbiddenString(specialEndTime)) specialEndTime = "";    			
				if (StringUtil.isForbiddenChar(specialEndTime)) specialEndTime = "";
				if (StringUtil.isForbiddenString(readerTimeRange)) readerTimeRange = "";    			
				if (StringUtil.isForbiddenChar(readerTimeRange)) readerTimeRange = "";  
				if (StringUtil.isForbiddenString(startTime)) startTime = "";    			
				if (StringUtil.isForbiddenChar(startTime)) startTime = "";  
				if (StringUtil.isForbiddenString(endTime)) endTime = "";    			
				if (StringUtil.isForbiddenChar(endTime)) endTime = "";
				if (StringUtil.isForbiddenString(scoreStartTime)) scoreStartTime = "";    			
				if (StringUtil.isForbiddenChar(scoreStartTime)) scoreStartTime = "";  
				if (StringUtil.isForbiddenString(scoreEndTime)) scoreEndTime = "";    			
				if (StringUtil.isForbiddenChar(scoreEndTime)) scoreEndTime = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";    			
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";  
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";    			
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				
				String today = DateUtil.formatDate(now);
				// The score window defaults to the 30 days ending today. If only the start is
				// given, the end becomes today; if only the end is given, the start is still today
				// minus 30, not the end minus 30.
				if(scoreEndTime.length() == 0) 
					scoreEndTime = today;
				if(scoreStartTime.length() == 0) 
					scoreStartTime = DateUtil.getAddDateString(today, -30);
				
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				Collection parentCategoryBeans = new ArrayList();	
				Collection childCategoryBeans = new ArrayList();    				
				
				
				// The library from the request is always replaced by the admin's own, so
				// activities and sessions listed are limited to that library.
				libcode = curLibcode;
				int isSendSms = 0;      				
				
				// A blank voucher API setting turns off voucher binding in the "apply" command
				// below.
				String goldRollsApi = NetOfficeConfig.getGoldRollsApi();	
				NetOfficeConfig.getGoldRollsUnitcode();	
				NetOfficeConfig.getGoldRollsGlobalCode();
				if(null == goldRollsApi) goldRollsApi = "";
				goldRollsApi = goldRollsApi.trim();
				// SMS is offered (IsSendSms 1) only when the library's SMS URL, user and password
				// are all non-empty. Any failure to read the configuration leaves it at 0.
				try {
					ActionConfigBean actionConfigBean = ConfigCache.getInstance().getActionConfigBean(libcode);
					String smsServerUrl = actionConfigBean.getSmsServerUrl();
					String smsUser = actionConfigBean.getSmsUser();
					String smsPassword = actionConfigBean.getSmsPassword();
					
					if(null == smsServerUrl) smsServerUrl = "";
					if(null == smsUser) smsUser = "";
					if(null == smsPassword) smsPassword = "";
					if(smsServerUrl.length() != 0 && smsUser.length() != 0 && smsPassword.length() != 0)
						isSendSms = 1;
				}catch(Exception ex) {
					
				}
				
				// Normalises the time basis: anything other than "createDate" becomes "actDate".
				if(timeName.equals("actDate")) {
					timeName = "actDate";
				} else if(timeName.equals("createDate")) {
					timeName = "createDate";    					
				} else {
					timeName = "actDate";
				}    				
				
				// 图书馆分类设置
				if(libcode.length() != 0) {
					// With setting 0 the category menus show all of the library's categories. With
					// setting 1 they show only the admin's assigned parent categories (semicolons
					// turned into commas) and their children. With any other value, or when no
					// categories are assigned, both lists stay empty.
					if(NetOfficeConfig.getIsUserLimitCategory() == 0) {
						parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
						childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
					} else if(NetOfficeConfig.getIsUserLimitCategory() == 1) {
						
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						
						if( pIds != null && !"".equals(pIds)){
							pIds = pIds.replace(";", ",");
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if(cIdsArray.size() != 0) {
								cIds = StringUtils.join(cIdsArray.toArray(),",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}
						}						
						
					}    					
				}    				
    	    		// Each command below runs before the listing query, so the list shown
    	    		// afterwards already reflects the change.
    	    		if(cmd.equals("delete")) {
    	    			try {
	    	    			int readerActionId = ParamUtil.getParameterInt(request, "readerActionId");
	    					// The record is read before deletion because its reader, activity,
	    					// session and voucher IDs are still needed after the row is gone.
	    					ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(readerActionId);
	    					String rdid = readerActionBean.getRdid();
	    					int spid = readerActionBean.getSpecialId();
	    					String goldRollsIds = readerActionBean.getGoldRollsIds();
	    					if(null == goldRollsIds) goldRollsIds = "";
	    					goldRollsIds = goldRollsIds.trim();
	    					
	    	    			DAOFactory.getReaderActionDAO().deleteById(readerActionId);
	    					
	    		    		// Deleting a regular registration (is_extra 0) promotes the
	    		    		// waiting-list entry with the lowest enter_for_number in the same
	    		    		// activity and session. For example, waiting entries 31 and 33 leave
	    		    		// 31 promoted. Deleting a waiting entry promotes nobody.
	    		    		if(readerActionBean.getIsExtra() == 0) {
	    		    			// 将同场次中序号最小的一条 is_extra 记录转为正式报名
	        	    			String limitHW = "special_id = "+readerActionBean.getSpecialId()+" AND date_id = "+readerActionBean.getDateId()+" AND is_extra = 1";
	        	    			Collection hwReaderActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_number ASC", limitHW);
	        					Iterator hwReaderActionIter = hwReaderActionBeans.iterator(); 
	        					if(hwReaderActionIter.hasNext()) {
	        						ReaderActionBean hwActionBean = (ReaderActionBean)hwReaderActionIter.next();
	        						DAOFactory.getReaderActionDAO().updateIsExtra(hwActionBean.getId(), 0);
	        					}
	    	    			}
	    					
	    					// The activity's registration count is decreased once per deleted
	    					// record, whether or not it was a waiting-list entry.
	    					DAOFactory.getIntegralActSpecialDAO().decreaseEnterForNum(spid);
	    					
	    					message = "删除成功！";
							String content = "读者证号:"+readerActionBean.getRdid();
							// Vouchers are unbound only when the record lists voucher IDs, and the
							// number unbound is added to the log text.
							if(goldRollsIds.length() != 0) {
								int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
								content += "成功解绑云书馆"+num+"张代金券。";
							}
							SystemUtil.createSystemLog(curLibcode, 147, content, curUser, createIp, now);    					
	
							String specialName = CommonUtil.getSpecialName(spid);
							String actionTimeStr = "";
							// The session date and time segment describe a session-based
							// registration; otherwise the activity's overall time is used.
							if(readerActionBean.getDateId() != 0) {
								actionTimeStr = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
							} else {
								actionTimeStr = CommonUtil.getSpecialActionTime(spid);
							}
			  		    	String messageContent = "工作人员删除报名记录，活动名称:" + specialName + "，活动时间："+actionTimeStr+"。";
			  		    	SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);						
    	    			} catch(Exception ex) {
    	    				message = ex.toString();
    	    			}
    	    		}else if(cmd.equals("batchDelete")) {
						// Batch deletion needs its own permission. The listing itself only
						// requires the validate permission checked at the start of the branch.
						permission.ensureCanEnterForBatchDelete();
    	    			// getParameterValues gives null when no ids are posted. The loop then
    	    			// throws, and the whole request goes to the error page.
    	    			String[] idsArray = request.getParameterValues("ids");
						int success = 0;
						for (int i = 0; i < idsArray.length; i++) {
							String ids = idsArray[i];
							// Parsing happens outside the per-record try. A non-numeric id ends
							// the command through the outer catch, after earlier ids have already
							// been deleted.
							int id = Integer.parseInt(ids);
							try {
		    					ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(id);
		    					String rdid = readerActionBean.getRdid();
		    					int spid = readerActionBean.getSpecialId();
		    					String goldRollsIds = readerActionBean.getGoldRollsIds();
								// Name and time text are collected before deletion, since they are
								// looked up from data tied to this record.
								String specialName = CommonUtil.getSpecialName(spid);
								String actionTimeStr = "";
		    					if(null == goldRollsIds) goldRollsIds = "";
		    					goldRollsIds = goldRollsIds.trim();

								if(readerActionBean.getDateId() != 0) {
									actionTimeStr = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
								} else {
									actionTimeStr = CommonUtil.getSpecialActionTime(spid);
								}		    					
		    					
		    	    			DAOFactory.getReaderActionDAO().deleteById(id);
		    	    			
		    		    		if(readerActionBean.getIsExtra() == 0) {
		    		    			// 将同场次中序号最小的一条 is_extra 记录转为正式报名
		        	    			String limitHW = "special_id = "+readerActionBean.getSpecialId()+" AND date_id = "+readerActionBean.getDateId()+" AND is_extra = 1";
		        	    			Collection hwReaderActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_number ASC", limitHW);
		        					Iterator hwReaderActionIter = hwReaderActionBeans.iterator(); 
		        					if(hwReaderActionIter.hasNext()) {
		        						ReaderActionBean hwActionBean = (ReaderActionBean)hwReaderActionIter.next();
		        						DAOFactory.getReaderActionDAO().updateIsExtra(hwActionBean.getId(), 0);
		        					}
		    	    			}   	    			
		    	    			
		    	    			// success is counted right after the delete and promotion, so a
		    	    			// later failure in the count decrease or logging still counts the
		    	    			// record. Unlike single deletion, no message is sent to the
		    	    			// reader.
		    	    			success++;
		    					DAOFactory.getIntegralActSpecialDAO().decreaseEnterForNum(spid);
		    					String messageContent = "删除报名记录，证号：" + rdid+"，活动名称:"+ specialName + "，活动时间："+actionTimeStr+"。";
		    					if(goldRollsIds.length() != 0) {
		    						int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
		    						messageContent += "成功解绑云书馆"+num+"张代金券。";	
		    					}
		    					SystemUtil.createSystemLog(curLibcode, 147, messageContent, curUser, createIp, now);		    					
							}catch(Exception ex) {}
						}
    	    			
    	    			message = "批删除报名记录成功数量：（" + success + "）！";	    	    			
    	    		}else if(cmd.equals("apply")) {
    	    			String[] idsArray = request.getParameterValues("ids");
    					int success = 0;
    					for (int i = 0; i < idsArray.length; i++) {
    						String ids = idsArray[i];
    						int id = Integer.parseInt(ids);
    						try {
    	    	    			// Confirmation sets state 1 and sends the e-ticket for the admin's
    	    	    			// library before counting. A failure in either step skips the
    	    	    			// record without counting it.
    	    	    			DAOFactory.getReaderActionDAO().updateState(id, 1);
    	    	    			SendEticketSmsUtil.sendEticket(onlineAdmin.getLibCode(), id);
    	    					success ++;
    	    					
    	    					// 确认成功发消息
    	    					try {
    								ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(id);
    								String rdid = readerActionBean.getRdid();
    								int spid = readerActionBean.getSpecialId();
    								String specialName = CommonUtil.getSpecialName(spid);
    								String actionTimeStr = "";
    								if(readerActionBean.getDateId() != 0) {
    									actionTimeStr = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
    								} else {
    									actionTimeStr = CommonUtil.getSpecialActionTime(spid);
    								}
    		  		    	    	String messageContent = "工作人员审核报名记录，活动名称:" + specialName + "，活动时间："+actionTimeStr+"。";
    		  		    	    												
    		    					// Vouchers are created only when the voucher API is configured
    		    					// and the activity's voucher amount is positive, and the
    		    					// reader's companion count is passed along.
    		    					if(goldRollsApi.length() != 0) {
        	    		    			try {
            	    		    			IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(spid);
            	    		    			// The voucher expiry defaults to the activity end. For
            	    		    			// a session registration it becomes the session date
            	    		    			// plus its end time. For example, "17:30" gives
            	    		    			// "17:30:00", while an empty end time gives "00:00:00"
            	    		    			// on the session day. A failed session lookup keeps
            	    		    			// the activity end.
            	    		    			Timestamp actEndTime = specialBean.getActEndTime();
            	    		    			if(readerActionBean.getDateId() != 0){
                		    	    			try {
                    		    			    	DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(readerActionBean.getDateId());
                    		    			    	String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
                    		    			    	String actEnd = dateArrangeBean.getEndTime();
                    		    			    	if(actEnd == null) actEnd = "";
                    		    			    	actEnd = actEnd.trim();
                    		    			    	if(actEnd.length() == 0) actEnd = "00:00:00";
                    		    			    	else actEnd += ":00";
                    		    			    	actEndTime = DateUtil.changeTimestamp(actionDate+" "+actEnd);
                		    	    			}catch(Exception ex) {
                		    	    				
                		    	    			}		    	    		    		
            	    		    			}
            	    		    			if(specialBean.getGoldRollsAmount() > 0) {
            	    		    				int num = ActionUtil.createGoldRolls(rdid, spid, readerActionBean.getDateId(), specialBean.getGoldRollsAmount(), actEndTime, readerActionBean.getCarryNum());
            	    		    				messageContent += "成功绑定云书馆"+num+"张代金券。";	
            	    		    			}
            	    		    		}catch(Exception ex) {
            	    		    			
            	    		    		}
    		    					}
        	    					SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);    					
    							}catch(Exception ex) {}    	    					
    	    					
    						}catch(Exception ex) {
    							
    						}
    					}
    					
    					message = "确认成功记录：（"+success+"）！";					
						String content = "确认报名记录数量:"+success;
						// One summary log entry per batch records the confirmed count, even when
						// it is 0.
						SystemUtil.createSystemLog(curLibcode, 148, content, curUser, createIp, now);    					
    	    		}else if(cmd.equals("cancel")) {
    	    			String[] idsArray = request.getParameterValues("ids");
    					int success = 0;
    					for (int i = 0; i < idsArray.length; i++) {
    						String ids = idsArray[i];
    						int id = Integer.parseInt(ids);
    						try {
    	    	    			// Revoking puts the state back to 0. Unlike confirmation, no
    	    	    			// e-ticket is sent.
    	    	    			DAOFactory.getReaderActionDAO().updateState(id, 0);
    	    					success ++;
    	    					// 撤销成功发消息
    	    					try {
    								ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(id);
    								String rdid = readerActionBean.getRdid();
    								int spid = readerActionBean.getSpecialId();
    		    					String goldRollsIds = readerActionBean.getGoldRollsIds();
    		    					if(null == goldRollsIds) goldRollsIds = "";
    		    					goldRollsIds = goldRollsIds.trim();    								
    								String specialName = CommonUtil.getSpecialName(spid);
    								String actionTimeStr = "";
    								if(readerActionBean.getDateId() != 0) {
    									actionTimeStr = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
    								} else {
    									actionTimeStr = CommonUtil.getSpecialActionTime(spid);
    								}
    		  		    	    	String messageContent = "工作人员撤消报名记录，活动名称:" + specialName + "，活动时间："+actionTimeStr+"。";
    		  		    	    	// Vouchers recorded on the registration are unbound on revoke,
    		  		    	    	// and the count is added to the reader's message.
    		  		    	    	if(goldRollsIds.length() != 0) {
    		  		    	    		int num  = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
    		  		    	    		messageContent += "成功解绑云书馆"+num+"张代金券。";	
    		  		    	    	}
    		  		    	    	SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);    					
    							}catch(Exception ex) {}    	    					
    	    					
    						}catch(Exception ex) {
    							
    						}
    					}
    					
    					message = "撤销成功记录：（"+success+"）！";
						String content = "撤销报名记录数量:"+success;
						SystemUtil.createSystemLog(curLibcode, 149, content, curUser, createIp, now);    					
    	    		}else if(cmd.equals("refuse")) {
    	    			String[] idsArray = request.getParameterValues("ids");
    					int success = 0;
    					for (int i = 0; i < idsArray.length; i++) {
    						String ids = idsArray[i];
    						int id = Integer.parseInt(ids);
    						try {
    	    	    			// Refusal sets state 2 and stores the same refuseContent on every
    	    	    			// selected record, then sends the e-ticket just as confirmation
    	    	    			// does.
    	    	    			DAOFactory.getReaderActionDAO().updateRefuseContent(id, 2, refuseContent);
    	    					SendEticketSmsUtil.sendEticket(onlineAdmin.getLibCode(), id);
    	    					success++;
    	    					// 拒绝成功发消息
    	    					try {
    								ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(id);
    								String rdid = readerActionBean.getRdid();
    								int spid = readerActionBean.getSpecialId();
    								String specialName = CommonUtil.getSpecialName(spid);
    								String actionTimeStr = "";
    								if(readerActionBean.getDateId() != 0) {
    									actionTimeStr = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
    								} else {
    									actionTimeStr = CommonUtil.getSpecialActionTime(spid);
    								}
    		  		    	    	String messageContent = "工作人员拒绝报名记录，活动名称:" + specialName + "，活动时间："+actionTimeStr+"。";
    		  		    	    	SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);    					
    							}catch(Exception ex) {}    	    					
    	    					
    						}catch(Exception ex) {
    							
    						}
    					}
    					
    					message = "拒绝成功记录：（"+success+"）！";    					
						String content = "拒绝报名记录数量:"+success;
						SystemUtil.createSystemLog(curLibcode, 151, content, curUser, createIp, now);    					
    	    		}

    	    		
    	    		
					// The default order is by registration number. The date-joined queries below
					// replace it with their own order.
					String sort = "enter_for_number asc";
					int totalBeans = 0;
					Collection readerActionBeans = new ArrayList();
					
					
					// specialQuery selects the activities shown in the menu. It starts with the
					// admin's library and gains an AND-joined clause for each active filter.
					String specialQuery = "libcode = '"+libcode+"'";
					// 分类查询
					if(categoryId != 0) { 						
						if(specialQuery.length() != 0) specialQuery += " AND ";
						
						String childCategoryIds = "";
						try {
							IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
							// A top-level category (parent ID 0) expands to its children plus
							// itself. For example, category 2 with children 4 and 7 gives
							// "category_id IN (4,7,2)". A child category, or a failed lookup,
							// falls back to equality on the given ID.
							if(categoryBean.getPId() == 0) {
								Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
								int count = 0;
								Iterator categoryIter = childBeans.iterator(); 
								while(categoryIter.hasNext()) {
									IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
									childCategoryIds += childBean.getId();
									// The counter adds a comma after every child except the last,
									// so the list has no trailing comma.
									if(count < childBeans.size() - 1) childCategoryIds += ",";
									count++;
								}		
							}
						}catch(Exception ex) {}
						
						if(childCategoryIds.length() != 0)
							specialQuery += " category_id IN ("+ childCategoryIds +","+categoryId+")";
						else
							specialQuery += "category_id = "+categoryId;

					// 按分类控制用户权限	
					} else {
						// Without a chosen category, category-limited admins see only their own
						// categories. For example, assigned "1;3" with children 5 and 6 gives
						// "5,6, 1,3". With no children it gives "0, 1,3", and with nothing
						// assigned only "0".
						if(NetOfficeConfig.getIsUserLimitCategory() == 1){
							//用户 限制的分类ID
							String pIds = onlineAdmin.getActionCategoryIds();
							String cIds = "0";
							
							if( pIds != null && !"".equals(pIds)){
								pIds = pIds.replace(";", ",");
								Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
								if(cIdsArray.size() != 0) {
									cIds = StringUtils.join(cIdsArray.toArray(),",");
								}
								cIds += ", "+pIds;
							}
							specialQuery += "AND category_id IN ("+cIds+")";
						}    						
						// A library-wide child-category list from CommonUtil, when non-empty,
						// narrows the activities further.
						String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();				
						if(childCategoryIdsStr.length() != 0)
							specialQuery += " AND category_id IN ("+childCategoryIdsStr+")";    						
					}

					// 活动类型
					if(actType != 9) { 						
						if(specialQuery.length() != 0) specialQuery += " AND ";
						specialQuery += "act_type = "+actType;
					}
					
					// Timestamps are compared as text, so this relies on DateUtil.formatTime
					// matching the 'YYYY-MM-DD HH24:MI:SS' shape.
					String nowTime = DateUtil.formatTime(now);
					// 活动状态（查询）
					if (specialState == 0) {// 未预告
						specialQuery += " AND state = 0";	
					} else if (specialState == 1) {
						specialQuery += " AND state NOT IN (0, 3) AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowTime+"'";
					} else if (specialState == 2) {
						specialQuery += " AND state NOT IN (0, 3) AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+nowTime+"'" +
							" AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowTime+"'";
					} else if (specialState == 5) {// 活动中
						specialQuery += " AND state NOT IN (0, 3) AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+nowTime+"'" +
						" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowTime+"'";
					} else if (specialState == 3) {// 报名截止
						specialQuery += " AND state = 3";
					} else if (specialState == 4) {// 活动结束
						specialQuery += " AND state NOT IN (0, 3) AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '"+nowTime+"'";
					}					
					

					
					// 活动开始时间
					if(specialStartTime.length() == 0) {    						
						specialStartTime = DateUtil.formatDate(now);
						DateUtil.getMonthFromTime(now);
						specialStartTime = DateUtil.getAddDateString(today, -15);
						specialEndTime = DateUtil.getAddDateString(today, 15);
					}
					
					if(specialStartTime.length() != 0) {						
						if(specialQuery.length() != 0) specialQuery += " AND ";
						// The date window applies to activity creation time for "createDate" and
						// to activity start time otherwise.
						if(timeName.equals("createDate")) {
							specialQuery += "TO_CHAR(create_time, 'YYYY-MM-DD') >= '"+specialStartTime+"' AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '"+specialEndTime+"'";
						} else {
							specialQuery += "TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '"+specialStartTime+"' AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '"+specialEndTime+"'";
						}
					}

					// 是否搜索活动
					if(isSearchAction == 1) {
						if(searchActionKey.length()!=0){
							specialQuery = "libcode = '"+libcode+"'";
							// 按分类控制用户权限	
							if(NetOfficeConfig.getIsUserLimitCategory() == 1){
								//用户 限制的分类ID
								String pIds = onlineAdmin.getActionCategoryIds();
								String cIds = "0";
								
								if( pIds != null && !"".equals(pIds)){
									pIds = pIds.replace(";", ",");
									Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
									if(cIdsArray.size() != 0) {
										cIds = StringUtils.join(cIdsArray.toArray(),",");
									}
									cIds += ", "+pIds;
								}
								specialQuery += "AND category_id IN ("+cIds+")";
							}							
							String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();				
							if(childCategoryIdsStr.length() != 0)
								specialQuery += " AND category_id IN ("+childCategoryIdsStr+")";							
							if(searchActionType.equals("name")) {
								specialQuery += " AND name LIKE '%"+searchActionKey+"%'";
							}
							if(searchActionType.equals("actionSite")) {
								specialQuery += " AND action_site LIKE '%"+searchActionKey+"%'";
							}
						}						
					}
					
					int isScoreAdd = 0;
					// 活动设置表
					Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimitBySort(specialQuery, "act_start_time", "DESC");
					String query = null;
					// 活动设置表
					IntegralActSpecialBean integralActSpecialBean = null;
					int curActType = 0;
					// With no activity chosen, the first match is used. If there is no match,
					// specialId stays 0, no registrations are loaded and TotalBeans is 0.
					if(specialId == 0) {
						Iterator specialIter = specialBeans.iterator();
						if(specialIter.hasNext()) {    							
							IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
							specialId = specialBean.getId();
						}							
					}
					if(specialId != 0) {
						try {
							// If the lookup fails, the bean stays null and the type and score flag
							// stay 0, but registrations are still queried by ID.
							integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
							curActType = integralActSpecialBean.getActType();
							isScoreAdd = integralActSpecialBean.getIsScoreAdd();
						}catch(Exception ex) {}
						query = "special_id = "+ specialId;    						
						if(dateId != 0) {
							query += " AND date_id = "+dateId;
						}
						if(stateLimit != 9) {
							query += " AND state = "+stateLimit;
						}
						if(isDraw != 9) {
							query += " AND is_draw = "+isDraw;
						}    						
						// 根据活动时间查询
						boolean isFilter = false;
						// A start date is needed for any time filter. "actionDate" with both
						// bounds rebuilds the query as a join on session dates using a./b.
						// prefixes, keeping only the activity and state, so the session and prize
						// filters are dropped. "actionDate" without an end date adds nothing. Any
						// other range type filters on registration time, with the end bound
						// optional.
						if(startTime.length() != 0) {
							// 活动时间
							if(readerTimeRange.equals("actionDate")) {
								if(endTime.length() != 0) {       										
									query = "a.special_id="+specialId;
									if(stateLimit != 9) {
										query += " AND a.state = "+stateLimit;
									}
									query += " AND (TO_CHAR(b.action_date,'YYYY-MM-DD') >='"+startTime+"'" + " AND TO_CHAR(b.action_date,'YYYY-MM-DD') <='" + endTime + "')";
									isFilter = true;	
								}
							} else {
								query += " AND (TO_CHAR(enter_for_time,'YYYY-MM-DD') >='"+startTime+"'" + (endTime.length() != 0 ? " AND TO_CHAR(enter_for_time,'YYYY-MM-DD') <='" + endTime + "'" : "") + ")";
							}									
						}
						
						if(searchKey.length()!=0){
							// query always holds at least the activity clause by this point, so
							// the keyword is always joined with AND.
							if(query.length() != 0) query += " AND ";    	    						
							// A reader-ID search maps a card number to a reader ID the same way
							// registration does. It matches the ID either as the registrant or as
							// the proxy.
							if(searchName.equals("rdid")){
								int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
								if(isSupplementCard == 1) {
				    				// 读者库
				    				try {
				    					DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
				    				}catch(ObjectNotFoundException ex) {
				    					try {
				        					DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey);
				        				} catch(ObjectNotFoundException ex2) {
				        					try {
				        						// 获取读者ID
				            					String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
				        						if(rdid2.length() != 0)
				        							searchKey = rdid2;
				        					}catch(Exception exx) {}
				        				}
				    				}
								}								
								query += "(rdid ='"+searchKey+"' OR proxy_rdid ='"+searchKey+"')";
							}else if(searchName.equals("rdname")){
								query += "(rdname LIKE '%"+searchKey+"%' OR proxy_rdname LIKE '%"+searchKey+"%')";
							}else if(searchName.equals("enterForNumber")){
								// A non-numeric registration-number key throws here, and the whole
								// request goes to the error page.
								query += "enter_for_number = " + Long.parseLong(searchKey.trim());
							}else if(searchName.equals("mobile")){
								// A phone search matches the login ID in the reader and temporary
								// reader tables, or the proxy phone stored on the registration.
								query += "(rdid IN (SELECT rdid FROM reader WHERE rdloginid = '"+searchKey+"')" +
										" OR rdid IN (SELECT rdid FROM tmp_reader WHERE rdloginid = '"+searchKey+"')" +
										" OR proxy_mobile = '"+ searchKey +"')";
							}
						}    						
						// 按活动日期过滤时联表查询；分场次共享报名时去重
						if(isFilter) {
							// Four paths: the date-joined or plain query, each with a distinct
							// variant when registrations are shared across sessions. Each gets a
							// total for paging plus one page of rows. The joined paths sort by
							// state and then id.
							if(isEnterForAll == 1) {
								totalBeans = DAOFactory.getReaderActionDAO().getNumberOfByActionDateArrangeDistinctLimit(query);
								sort = "a.state asc, a.id asc";
								readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByActionDateArrangeDistinctLimit(offset, rows, sort, query);
							} else {
								totalBeans = DAOFactory.getReaderActionDAO().getNumberOfByActionDateArrangeLimit(query);
								sort = "a.state asc, a.id asc";
								readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByActionDateArrangeLimit(offset, rows, sort, query);
							}
							
						} else {								
							if(isEnterForAll == 1) {
								// 报名总人数,不重复报名，查看其中之一场次即可
								totalBeans  = DAOFactory.getReaderActionDAO().getNumberOfReaderActionBeansByDistinctLimit(query);
								readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByDistinctLimit(offset, rows, sort, query);
							} else {
								totalBeans  = DAOFactory.getReaderActionDAO().getNumberOfReaderActionBeansByLimit(query);
								readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(offset, rows, sort, query);
							}
							
						}
					}
					
					
					// Each listed registration is filled in for display. It starts from the name,
					// phone and sex stored on the registration. Reader-table data overrides that,
					// then temporary-reader data; if the reader is in neither table and a proxy
					// name is present, proxy data is used instead. A proxy reader ID always
					// overrides everything last.
					Iterator actionIter = readerActionBeans.iterator(); 
					while(actionIter.hasNext()) {
						ReaderActionBean readerActionBean = (ReaderActionBean)actionIter.next();
						String rdid = readerActionBean.getRdid();
						String mobile = readerActionBean.getParents(); // 报名手机号码
						String definedField1 = readerActionBean.getDefinedField1(); // 姓名
						String definedField2 = readerActionBean.getDefinedField2(); // 性别
						
						String proxyRdid = readerActionBean.getProxyRdid();
						String proxyRdname = readerActionBean.getProxyRdname();
						String proxyIdentity = readerActionBean.getProxyIdentity();
						String proxyRdsex = readerActionBean.getProxyRdsex();
						String proxyAge = readerActionBean.getProxyAge();
						String proxyMobile = readerActionBean.getProxyMobile();
						
						if(proxyRdid == null) proxyRdid = "";
						if(proxyRdname == null) proxyRdname = "";
						if(proxyIdentity == null) proxyIdentity = "";
						if(proxyRdsex == null) proxyRdsex = "";
						if(proxyAge == null) proxyAge = "";
						if(proxyMobile == null) proxyMobile = "";
						// A blank proxy age becomes "0" so the later parseInt succeeds. A
						// non-numeric age would still throw and send the request to the error
						// page.
						if(proxyAge.length() == 0) proxyAge = "0";
						
						if(mobile == null) mobile = ""; // 报名手机号码
						if(definedField1 == null) definedField1 = ""; // 姓名
						if(definedField2 == null) definedField2 = ""; // 性别
						
						readerActionBean.setMobile(mobile);
						readerActionBean.setRdname(definedField1);
						if(definedField2.length() != 0) {
							// Only the exact values "男" (1) and "女" (0) set the sex; any other
							// text leaves it unchanged.
							if(definedField2.equals("男")) readerActionBean.setRdsex(1); 
							if(definedField2.equals("女")) readerActionBean.setRdsex(0); 
						}
						
						// 存在积分增加功能
						if(isScoreAdd == 1) {
							// 用户在此区间已增加积分
							int scoreAddNum = ActionUtil.getScoreAddNum(rdid, scoreStartTime, scoreEndTime);							
							readerActionBean.setScoreAddNum(scoreAddNum);							
						}						
						
						int isGuest = 0;
						try {
							ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
							readerActionBean.setMobile(readerBean.getRdloginid());
							readerActionBean.setRdname(readerBean.getRdname());
							readerActionBean.setRdemail(readerBean.getRdemail());							
							readerActionBean.setRdcertify(readerBean.getRdcertify());
							readerActionBean.setRdsex(readerBean.getRdsex());
							readerActionBean.setRdunit(readerBean.getRdunit());
							readerActionBean.setRdAge(DateUtil.getAgeByBorndate(readerBean.getRdborndate()));
							readerActionBean.setOtherCardNo(readerBean.getOtherCardNo());
						}catch(Exception ex) {
							try {
								ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
								readerActionBean.setMobile(readerBean.getRdloginid());
								readerActionBean.setRdname(readerBean.getRdname());
								readerActionBean.setRdemail(readerBean.getRdemail());							
								readerActionBean.setRdcertify(readerBean.getRdcertify());
								readerActionBean.setRdsex(readerBean.getRdsex());
								readerActionBean.setRdunit(readerBean.getRdunit());
								readerActionBean.setRdAge(DateUtil.getAgeByBorndate(readerBean.getRdborndate()));
								// Temporary readers have no other card number, so it is set to
								// empty rather than left over from the registration.
								readerActionBean.setOtherCardNo("");								
							}catch(Exception exx) {
								// 非注册读者
								if(proxyRdname.length() != 0) {
									readerActionBean.setMobile(proxyMobile);
									readerActionBean.setRdname(proxyRdname);
									readerActionBean.setRdcertify(proxyIdentity);
									readerActionBean.setRdsex(proxyRdsex.equals("1") ? 1 : 0);
									readerActionBean.setRdAge(Integer.parseInt(proxyAge));
								}
								// A reader found in neither table and with no proxy ID is marked
								// as a guest and labelled on the ID shown.
								if(proxyRdid.length()==0) isGuest = 1;
							}							
						}
						
						if(proxyRdid.length() != 0) {
							// Proxy registrations display as the reader ID followed by the proxy
							// ID. For example, "R1" with proxy "P9" shows "R1    (代理人: P9)".
							readerActionBean.setRdid(readerActionBean.getRdid()+"    (代理人: " + proxyRdid + ")");
							readerActionBean.setMobile(proxyMobile);
							readerActionBean.setRdname(proxyRdname);
							readerActionBean.setRdcertify(proxyIdentity);
							readerActionBean.setRdsex(proxyRdsex.equals("1") ? 1 : 0);
							readerActionBean.setRdAge(Integer.parseInt(proxyAge));								
						}
						if(isGuest == 1) readerActionBean.setRdid(readerActionBean.getRdid()+"    (非注册读者)");
							
						
					}
					
					
					
					
    				// 活动安排
					String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
					String limit = "special_id = " + specialId + " AND libcode = '" + libcode + "'";
					Collection dateArrangeBeans = new ArrayList();
					DateArrangeBean dateArrangeBean = null;
					// Sessions are loaded only for a time-slot activity, and only from the admin's
					// library.
					if(integralActSpecialBean != null && integralActSpecialBean.getActType() == 2) {
						dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);					
						if(dateId != 0) {
							try {
								dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
							}catch(Exception ex) {}
						}
					}					
		    		target = "listApply";
		    		Collection stmpServerBeans = new ArrayList();
    				// Every filter value is echoed back so the page can redisplay the form exactly
    				// as submitted, including the defaults filled in above.
    				request.setAttribute("Message", message);
    				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
					request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
					request.setAttribute("ChildCategoryBeans", childCategoryBeans);
					request.setAttribute("SpecialBeans", specialBeans);
					request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
    				request.setAttribute("ReaderActionBeans", readerActionBeans);    				
    				request.setAttribute("StmpServerBeans", stmpServerBeans);    				
    				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
    				request.setAttribute("Offset", offset);
    				request.setAttribute("Rows", rows);    				
    				request.setAttribute("TotalBeans", totalBeans);
    				request.setAttribute("CategoryId", categoryId);
    				request.setAttribute("SpecialId", specialId);
    				request.setAttribute("DateId", dateId);
    				request.setAttribute("SpecialState", specialState);
    				request.setAttribute("ActType", actType);
					request.setAttribute("CurActType", curActType);
					request.setAttribute("SearchActionKey", searchActionKey);
					request.setAttribute("IsScoreAdd", isScoreAdd);					
					request.setAttribute("SearchActionType", searchActionType);
					request.setAttribute("IsSearchAction", isSearchAction);					
					request.setAttribute("IsOtherCardNo", isOtherCardNo);
					request.setAttribute("TimeName", timeName);
					request.setAttribute("SpecialStartTime", specialStartTime);
					request.setAttribute("SpecialEndTime", specialEndTime);
					request.setAttribute("ReaderTimeRange", readerTimeRange);
					request.setAttribute("StartTime", startTime);
					request.setAttribute("EndTime", endTime);
					request.setAttribute("ScoreStartTime", scoreStartTime);
					request.setAttribute("ScoreEndTime", scoreEndTime);
					request.setAttribute("SearchName", searchName);
					request.setAttribute("SearchKey", searchKey);
					request.setAttribute("State", stateLimit);
					request.setAttribute("IsDraw", isDraw);
					request.setAttribute("IsEnterForAll", isEnterForAll);					
					request.setAttribute("IsSendSms", isSendSms);    				
    		} else if (actionCmd.equals("sendEmail")) {
    			// Emails each selected registrant a notice with their confirmation status and
    			// times, using the library's SMTP settings.
    			permission.ensureCanEticketSend();
    			int specialId = ParamUtil.getParameterInt(request, "specialId");    			
    			String[] actionIdArray = request.getParameterValues("ids");
    			ParamUtil.getParameter(request, "email");     			
    			String emailUser = "";
    			String smtpServer = "";
    			String emailPassword = "";
    			boolean isEmailFind = false;
    			String returnMessage = "";
    			try {
    				ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(curLibcode);
    				smtpServer = actionConfigBean.getEmailStmpServer();
    				emailUser = actionConfigBean.getEmailUser();
    				emailPassword = actionConfigBean.getEmailPassword();
    				
					if(null == smtpServer) smtpServer = "";
					if(null == emailUser) emailUser = "";
					if(null == emailPassword) emailPassword = "";
					emailUser = emailUser.trim();
					smtpServer = smtpServer.trim();
					emailPassword = emailPassword.trim();					
					// Sending requires a non-empty SMTP server and user; an empty password is
					// allowed. Without them, or without ids, nothing is sent but a log entry with
					// count 0 is still written.
					if(smtpServer.length() != 0 && emailUser.length() != 0) isEmailFind = true;

    			}catch(Exception ex) {}

    			// 活动设置表
    			IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
    			String specialName = integralActSpecialBean.getName();
				// 活动类型
				int actType = integralActSpecialBean.getActType();				
    			
				int success = 0;
				int hasEmailNumber = 0;
				int readerNumber = 0;
    			if(null != actionIdArray && isEmailFind) {
    				readerNumber = actionIdArray.length;
    				for (int i = 0; i < actionIdArray.length; i++) {
    					String actionIdStr = actionIdArray[i];
    					
    					// The ID is parsed outside the per-record try, so a non-numeric ID sends
    					// the whole request to the error page.
    					int actionId = Integer.parseInt(actionIdStr);    						
    					String actionLibcode = "";
    					try {
    						ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(actionId);
	    					String rdid = readerActionBean.getRdid();
	    					int dateId = readerActionBean.getDateId();
	    					int state = readerActionBean.getState();
	    					actionLibcode = readerActionBean.getLibcode();
							String enterForTime = DateUtil.formatWatchTime(readerActionBean.getEnterForTime());
	    					String rdemail = "";
	    					String rdname = "";
	    					try {
	        					ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
	        					rdemail = readerBean.getRdemail();
	        					rdname = readerBean.getRdname();
	        				}catch(Exception ex) {
	        					try {
		        					// Registrants missing from the reader table are looked up in
		        					// the temporary reader table. If neither has them, they count
		        					// as having no email.
		        					TmpReaderBean tmpReaderBean = DAOFactory.getTmpReaderDAO().get(rdid);
		        					rdemail = tmpReaderBean.getRdemail();
		        					rdname = tmpReaderBean.getRdname();
	        					}catch(Exception exx) {}
	        				}
	    					if(null == rdemail) rdemail = "";
	    					rdemail = rdemail.trim();
	    					// readerNumber counts all posted IDs, hasEmailNumber those with an
	    					// address, and success only those the mailer accepted.
	    					if(rdemail.length() != 0) {
	    						hasEmailNumber ++;
	    						try {
		    		 				SendMail sendMail = new SendMail(smtpServer);
									// The default text uses the activity's own sign-in and
									// activity times. For a time-slot activity it is replaced by
									// the session date with the session's times; if the session
									// lookup fails, the default text stays.
									String mailContent = rdname + "读者您好，您在 "+enterForTime+" 报名的活动：" + specialName 
										+ "，报名状态为“"+(state == 1 ? "确认" : "未确认")+"”。" + "\n" 
										+ "签到时间段：" + DateUtil.formatWatchTime(integralActSpecialBean.getSignStartTime()) + " ~ " + DateUtil.formatWatchTime(integralActSpecialBean.getSignEndTime()) + "，" + "\n"
										+ "活动时间段：" + DateUtil.formatWatchTime(integralActSpecialBean.getActStartTime()) + " ~ " + DateUtil.formatWatchTime(integralActSpecialBean.getActEndTime()) + "，" + "\n"
										+ "请准时参加。" + "\n"
										+ "                                                            " + CommonUtil.getLibcodeName(actionLibcode) + "\n"
										+ "                                                            " + DateUtil.formatDate(now);
									
									
									if(actType == 2) {
										try {
											DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
											String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
											mailContent = rdname + " 读者您好，您在 "+enterForTime+" 报名的活动：" + specialName 
											+ "，报名状态为“"+(state == 1 ? "确认" : "未确认")+"”。" + "\n" 
											+ "签到时间段：" + actionDate+" "+ dateArrangeBean.getSignStartTime() + " ~ " + dateArrangeBean.getSignEndTime() + "，" + "\n"
											+ "活动时间段：" + actionDate+" "+ dateArrangeBean.getStartTime() + " ~ " + dateArrangeBean.getEndTime() + "，" + "\n"
											+ "请准时参加。" + "\n"
											+ "                                                            " + CommonUtil.getLibcodeName(actionLibcode) + "\n"
											+ "                                                            " + DateUtil.formatDate(now);
										}catch(Exception ex) {}
									}
									
									// Only the exact return value "OK" counts as sent. Any other
									// string is neither counted nor reported separately.
									String returnMsg = sendMail.send(emailUser, emailPassword, rdemail, "图书馆活动通知", mailContent);
									if(returnMsg.equals("OK")) 
										success++;
									
	    	    				}catch(Exception ex) {
	    	    					System.out.println("SendMail发送邮件异常:"+ex.toString());
	    	    				}	    		 				    						
	    					}
	    						
    					}catch(Exception ex) {
    						
    					}	    					
    				}
    			}    			
    			String sendResultMessage = "发送读者总数："+readerNumber+"，有Email数量："+hasEmailNumber+"，发送成功数量："+success+"。";
				String content = "发送成功数量："+success;
				SystemUtil.createSystemLog(curLibcode, 150, content, curUser, createIp, now);    	    			
    			target = "success";    			
    			request.setAttribute("ResultMessage", sendResultMessage);
    			
    		} else if (actionCmd.equals("expExcelList")) {
				// Exports the selected registrations as an .xls download. Row 0 holds the headers
				// and each registration that loads fills the next row.
				permission.ensureCanEnterforValidate();
    			int specialId = ParamUtil.getParameterInt(request, "specialId");    			
    			String[] actionIdArray = request.getParameterValues("check");
    			// IDs are taken from the "check" parameter when present, otherwise from "ids".
    			// With neither, the file holds only the header row.
    			if(null == actionIdArray) actionIdArray = request.getParameterValues("ids");
				// 活动设置表
				IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
				// 活动类型
				int actType = integralActSpecialBean.getActType();				
    			
				HSSFWorkbook wb = new HSSFWorkbook();
				String[] excelHeader = {"报名序号","证号","姓名","性别","读者类型","身份证号","手机号码","Email","报名时间","报名状态","所报活动日期","时间段","部门","报名备注"};
	  			HSSFSheet sheet = wb.createSheet("sheet");  			
	  			HSSFRow row = sheet.createRow(0);  
	  			HSSFCellStyle style = wb.createCellStyle();  
	  			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);	
	  			
	  			for(int i = 0; i < excelHeader.length; i++) {
	  				HSSFCell cell = row.createCell(i);  
	  				cell.setCellValue(excelHeader[i]);
	  				cell.setCellStyle(style);  
	  				// Columns are auto-sized while only the header row exists, so widths fit the
	  				// header text rather than the data.
	  				sheet.autoSizeColumn(i);
	  			}	    			
    			
				int sheetRow = 0;
				if(null != actionIdArray) {
					for (int i = 0; i < actionIdArray.length; i++) {
						String actionIdStr = actionIdArray[i];
						
						// A non-numeric ID throws outside the per-record try, ending the export
						// through the error page before anything is written.
						int actionId = Integer.parseInt(actionIdStr);    						
						try {
							ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(actionId);
	    					String rdid = readerActionBean.getRdid();
	    					int state = readerActionBean.getState();
							String enterForTime = DateUtil.formatWatchTime(readerActionBean.getEnterForTime());
	    					String rdemail = "";
	    					String rdname = "";
	    					ReaderBean readerBean = new ReaderBean();
	    					try {
	        					readerBean = DAOFactory.getReaderDAO().getBean(rdid);
	        					rdemail = readerBean.getRdemail();
	        					rdname = readerBean.getRdname();
	        				}catch(Exception ex) {
	        					// This fallback is itself unguarded. A reader missing from both
	        					// tables throws to the per-record catch, and that registration is
	        					// left out of the file.
	        					TmpReaderBean tmpReaderBean = DAOFactory.getTmpReaderDAO().get(rdid);
	        					rdemail = tmpReaderBean.getRdemail();
	        					rdname = tmpReaderBean.getRdname();
	        					readerBean.setRdsex(tmpReaderBean.getRdsex());
	        					readerBean.setRdcertify(tmpReaderBean.getRdcertify());
	        					readerBean.setRdloginid(tmpReaderBean.getRdloginid());
	        				}
	    					if(null == rdemail) rdemail = "";
	    					rdemail = rdemail.trim();
	    					
	    					int dateId = readerActionBean.getDateId();
	    					// sheetRow advances only after a row is fully written, so skipped
	    					// registrations leave no gaps. For example, three IDs with the middle
	    					// one failing fill rows 1 and 2.
	    					row = sheet.createRow(sheetRow + 1);
	    					row.createCell(0).setCellValue(String.valueOf(readerActionBean.getEnterForNumber()));
	    					row.createCell(1).setCellValue(rdid);
	    					row.createCell(2).setCellValue(rdname);
	    					row.createCell(3).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
	    					row.createCell(4).setCellValue(CommonUtil.getRdtypeName(readerBean.getRdtype()));
	    					row.createCell(5).setCellValue(readerBean.getRdcertify() == null ? "" : readerBean.getRdcertify());
	    					row.createCell(6).setCellValue(readerBean.getRdloginid() == null ? "" : readerBean.getRdloginid());
	    					row.createCell(7).setCellValue(rdemail);
	    					row.createCell(8).setCellValue(enterForTime);
	    					row.createCell(9).setCellValue(state == 1 ? "已确认" : "未确认");
	    					// Time-slot activities fill session date, time segment and department
	    					// in columns 10 to 12. Other types put the activity time in column 10
	    					// and leave 11 and 12 empty.
	    					if(actType == 2) {
	    						row.createCell(10).setCellValue(CommonUtil.getArrangeActionDateStr(dateId));
	    						row.createCell(11).setCellValue(CommonUtil.getArrangeTimeSegmentStr(dateId));
	    						row.createCell(12).setCellValue(CommonUtil.getArrangeDepartName(dateId));
	    					} else {
	    						row.createCell(10).setCellValue(CommonUtil.getSpecialActionTime(specialId));
	    					}
	    					row.createCell(13).setCellValue(readerActionBean.getAttachDesc() == null ? "" : readerActionBean.getAttachDesc());
	    					sheetRow ++;
						}catch(Exception ex) {
							
						}	    					
					}
				}				
				
				// The workbook is written straight to the response, and returning null tells
				// Struts not to forward. No "Message" attribute is set on this path.
				response.setContentType("application/vnd.ms-excel");  
				response.setHeader("Content-disposition", "attachment;filename=reader.xls");  
				OutputStream ouputStream = response.getOutputStream();  
				wb.write(ouputStream);  
				ouputStream.flush();  
				ouputStream.close();  
	    		
				return null;
			} else if (actionCmd.equals("expExcel")) {
				// Builds the registration list for the "expReaderApply" view rather than a file.
				// It uses the same filters as the spreadsheet export, but without the prize and
				// session filters.
				permission.ensureCanEnterforValidate();
				int specialId = ParamUtil.getParameterInt(request, "specialId");
    			// 0-已报名，1-已确认
    			int state = ParamUtil.getParameterInt(request, "state",9);
    			String startTime = ParamUtil.getParameter(request, "startTime");
    			String endTime = ParamUtil.getParameter(request, "endTime");
				// 搜索类型
				String searchName = ParamUtil.getParameter(request, "searchName");
				// 搜索关键字
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				
				if (StringUtil.isForbiddenString(startTime)) startTime = "";    			
				if (StringUtil.isForbiddenChar(startTime)) startTime = "";  
				if (StringUtil.isForbiddenString(endTime)) endTime = "";    			
				if (StringUtil.isForbiddenChar(endTime)) endTime = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";    			
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";  
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";    			
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";				
				
				String query = "special_id="+specialId;				
				// 报名状态
	    		if(state != 9) {
					query += " AND state = "+state;
	    		}				
				
				Collection readerActionBeans = new ArrayList();  			
				boolean isFilter = false;
				
				// 活动设置表
				IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
				// 活动类型
				int actType = integralActSpecialBean.getActType();
				
	    		// Any session-date bound switches to the joined query on session dates. A start
	    		// and an end give a closed range, and either one alone gives an open-ended bound.
	    		// The query is rebuilt from the activity and state only.
	    		if(startTime.length() != 0) {
					if(endTime.length() != 0) {       										
						query = "a.special_id="+specialId;
			    		if(state != 9) {
							query += " AND a.state = "+state;
			    		}		    		
						query += " AND (TO_CHAR(b.action_date,'YYYY-MM-DD') >='"+startTime+"'" + " AND TO_CHAR(b.action_date,'YYYY-MM-DD') <='" + endTime + "')";
						isFilter = true;
					} else {
						query = "a.special_id="+specialId;
			    		if(state != 9) {
							query += " AND a.state = "+state;
			    		}		    		
						query += " AND TO_CHAR(b.action_date,'YYYY-MM-DD') >='"+startTime+"'";
						isFilter = true;
					}				
				} else if(endTime.length() != 0) {
					query = "a.special_id="+specialId;
		    		if(state != 9) {
						query += " AND a.state = "+state;
		    		}		    		
					query += " AND TO_CHAR(b.action_date,'YYYY-MM-DD') <='"+endTime+"'";
					isFilter = true;
				}
    			    		
				// 根据关键字搜索
	    		if(searchKey.length()!=0){
	    			if(query.length() != 0) query += " AND ";
	    			// Unlike the list screen, a reader-ID search here matches the registrant only,
	    			// with no card-number mapping and no proxy match. A non-numeric registration
	    			// number throws to the error page.
	    			if(searchName.equals("rdid")){
						query += "rdid ='"+searchKey+"'";
					}else if(searchName.equals("rdname")){
						query += "rdname LIKE '%"+searchKey+"%'";
					}else if(searchName.equals("enterForNumber")){
						query += "enter_for_number = " + Long.parseLong(searchKey.trim());
					}
	    		}
				
		    	// 按活动日期过滤时联表查询
				if(isFilter) {
					readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByActionDateArrange("a.id asc", query);
				} else {
					readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id asc", query);
				}
    			Iterator actionIter = readerActionBeans.iterator(); 
				while(actionIter.hasNext()) {		
					ReaderActionBean readerActionBean = (ReaderActionBean)actionIter.next();
					String rdid = readerActionBean.getRdid();
					String mobile = readerActionBean.getParents(); // 报名手机号码
					
					String proxyRdid = readerActionBean.getProxyRdid();
					String proxyRdname = readerActionBean.getProxyRdname();
					String proxyIdentity = readerActionBean.getProxyIdentity();
					String proxyRdsex = readerActionBean.getProxyRdsex();
					String proxyAge = readerActionBean.getProxyAge();
					String proxyMobile = readerActionBean.getProxyMobile();
					
					if(proxyRdid == null) proxyRdid = "";
					if(proxyRdname == null) proxyRdname = "";
					if(proxyIdentity == null) proxyIdentity = "";
					if(proxyRdsex == null) proxyRdsex = "";
					if(proxyAge == null) proxyAge = "";
					if(proxyMobile == null) proxyMobile = "";
					if(proxyAge.length() == 0) proxyAge = "0";						
						
					// Registrations start with their stored phone. Reader or temporary-reader data
					// then overrides it, and proxy details are applied only when the reader is in
					// neither table.
					if(mobile == null) mobile = ""; // 报名手机号码
					readerActionBean.setMobile(mobile);
					int isGuest = 0;
					try {
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						readerActionBean.setMobile(readerBean.getRdloginid());
						readerActionBean.setRdname(readerBean.getRdname());
						readerActionBean.setRdsex(readerBean.getRdsex());
						readerActionBean.setRdemail(readerBean.getRdemail());
						readerActionBean.setRdcertify(readerBean.getRdcertify());
						readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
						readerActionBean.setRdunit(readerBean.getRdunit());
					}catch(Exception ex) {
						try {
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							readerActionBean.setMobile(readerBean.getRdloginid());
							readerActionBean.setRdname(readerBean.getRdname());
							readerActionBean.setRdsex(readerBean.getRdsex());
							readerActionBean.setRdemail(readerBean.getRdemail());
							readerActionBean.setRdcertify(readerBean.getRdcertify());
							readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
							readerActionBean.setRdunit(readerBean.getRdunit());
						}catch(Exception exx) {
							// 非注册读者
							if(proxyRdid.length()!=0) {
								readerActionBean.setRdid(readerActionBean.getRdid()+"    (代理人: " + proxyRdid + ")");
								readerActionBean.setMobile(proxyMobile);
								readerActionBean.setRdname(proxyRdname);
								readerActionBean.setRdcertify(proxyIdentity);
								readerActionBean.setRdsex(proxyRdsex.equals("1") ? 1 : 0);
								readerActionBean.setRdAge(Integer.parseInt(proxyAge));
							}
							if(proxyRdid.length()==0) isGuest = 1;
						}
					}
				}
								
    			target = "expReaderApply";
    			request.setAttribute("ReaderActionBeans", readerActionBeans);    			
    			request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);    			
    		} else if (actionCmd.equals("expApplyExcel")) {
    			// Full spreadsheet export of one activity's registrations. The column set depends
    			// on college mode, activity type and whether the activity adds score.
    			permission.ensureCanEnterforValidate();
    			int specialId = ParamUtil.getParameterInt(request, "specialId");
    			// 0-已报名，1-已确认，2-拒绝
    			int state = ParamUtil.getParameterInt(request, "state",9);
    			// 是否领奖
    			int isDraw = ParamUtil.getParameterInt(request, "isDraw",9);    			
    			// 活动场次
    			int actionDateId = ParamUtil.getParameterInt(request, "dateId", 0);    			
    			int isOtherCardNo = ParamUtil.getParameterInt(request, "isOtherCardNo", 0);
    			// 是否全场次共享报名?
    			int isEnterForAll = ParamUtil.getParameterInt(request, "isEnterForAll", 0);    			
    			String startTime = ParamUtil.getParameter(request, "startTime");
    			String endTime = ParamUtil.getParameter(request, "endTime");
    			// 积分开始时间
    			String scoreStartTime = ParamUtil.getParameter(request, "scoreStartTime");
    			// 积分结束时间
    			String scoreEndTime = ParamUtil.getParameter(request, "scoreEndTime");
				// 搜索类型
				String searchName = ParamUtil.getParameter(request, "searchName");
				// 搜索关键字
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				
				if (StringUtil.isForbiddenString(startTime)) startTime = "";    			
				if (StringUtil.isForbiddenChar(startTime)) startTime = "";  
				if (StringUtil.isForbiddenString(endTime)) endTime = "";    			
				if (StringUtil.isForbiddenChar(endTime)) endTime = ""; 
				if (StringUtil.isForbiddenString(scoreStartTime)) scoreStartTime = "";    			
				if (StringUtil.isForbiddenChar(scoreStartTime)) scoreStartTime = "";  
				if (StringUtil.isForbiddenString(scoreEndTime)) scoreEndTime = "";    			
				if (StringUtil.isForbiddenChar(scoreEndTime)) scoreEndTime = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";    			
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";  
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";    			
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				
				String today = DateUtil.formatDate(now);
				// Same score-window defaults as the list screen: the last 30 days ending today.
				if(scoreEndTime.length() == 0) 
					scoreEndTime = today;
				if(scoreStartTime.length() == 0) 
					scoreStartTime = DateUtil.getAddDateString(today, -30);				
				
				String query = "special_id="+specialId;				
				// 报名状态
	    		if(state != 9) {
					query += " AND state = "+state;
	    		}
	    		if(isDraw != 9) {
					query += " AND is_draw = "+isDraw;
	    		}
	    		if(actionDateId != 0) {
					query += " AND date_id = "+actionDateId;
	    		}
	    		
				Collection readerActionBeans = new ArrayList();  			
				boolean isFilter = false;
				
				// 活动设置表
				IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
				// 活动类型
				int actType = integralActSpecialBean.getActType();
				int isScoreAdd = integralActSpecialBean.getIsScoreAdd();
				
	    		// Any session-date bound rebuilds the query as a join on session dates with only
	    		// the activity and state kept, so the prize and session filters added above no
	    		// longer apply.
	    		if(startTime.length() != 0) {
					if(endTime.length() != 0) {       										
						query = "a.special_id="+specialId;
			    		if(state != 9) {
							query += " AND a.state = "+state;
			    		}		    		
						query += " AND (TO_CHAR(b.action_date,'YYYY-MM-DD') >='"+startTime+"'" + " AND TO_CHAR(b.action_date,'YYYY-MM-DD') <='" + endTime + "')";
						isFilter = true;
					} else {
						query = "a.special_id="+specialId;
			    		if(state != 9) {
							query += " AND a.state = "+state;
			    		}		    		
						query += " AND TO_CHAR(b.action_date,'YYYY-MM-DD') >='"+startTime+"'";
						isFilter = true;
					}				
				} else if(endTime.length() != 0) {
					query = "a.special_id="+specialId;
		    		if(state != 9) {
						query += " AND a.state = "+state;
		    		}		    		
					query += " AND TO_CHAR(b.action_date,'YYYY-MM-DD') <='"+endTime+"'";
					isFilter = true;
				}
    			    		
				// 根据关键字搜索
	    		if(searchKey.length()!=0){
	    			if(query.length() != 0) query += " AND ";
	    			if(searchName.equals("rdid")){
						query += "rdid ='"+searchKey+"'";
					}else if(searchName.equals("rdname")){
						query += "rdname LIKE '%"+searchKey+"%'";
					}else if(searchName.equals("enterForNumber")){
						query += "enter_for_number = " + Long.parseLong(searchKey.trim());
					}
	    		}
				
		    	// 按活动日期过滤时联表查询；分场次共享报名时去重
				if(isFilter) {
					// Shared-registration activities use the distinct variants so each reader
					// appears once, as in the list screen.
					if(isEnterForAll == 0)
						readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByActionDateArrange("a.id asc", query);
					else
						readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByActionDateArrangeDistinct("a.id asc", query);
				} else {
					if(isEnterForAll == 0)
						readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id asc", query);
					else
						readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByDistinctLimit("id asc", query);
				}
				
				HSSFWorkbook wb = new HSSFWorkbook();
				// The base layout has 20 columns. College mode adds a student-number column after
				// the reader ID, a time-slot activity adds a department column, and both together
				// give 22. Score adding appends one more column at the end.
				String headerNames = "报名序号,证号,姓名,性别,读者类型,身份证号,其它编号,出生日期,年龄,手机号码,Email,单位或学校,当前积分,报名时间,报名状态,活动时间,报名备注,考勤状态,携带人数,中奖状态";
				
				// 是否高校模式
				if(NetOfficeConfig.getIsCollege() == 1) {
					headerNames = "报名序号,证号,学号,姓名,性别,读者类型,身份证号,其它编号,出生日期,年龄,手机号码,Email,单位或学校,当前积分,报名时间,报名状态,活动时间,报名备注,考勤状态,携带人数,中奖状态";
				}
				if(actType == 2) {					
					headerNames = "报名序号,证号,姓名,性别,读者类型,身份证号,其它编号,出生日期,年龄,手机号码,Email,单位或学校,当前积分,报名时间,报名状态,活动场次时间,部门,报名备注,考勤状态,携带人数,中奖状态";
					// 是否高校模式
					if(NetOfficeConfig.getIsCollege() == 1) {
						headerNames = "报名序号,证号,学号,姓名,性别,读者类型,身份证号,其它编号,出生日期,年龄,手机号码,Email,单位或学校,当前积分,报名时间,报名状态,活动场次时间,部门,报名备注,考勤状态,携带人数,中奖状态";
					}
				}
				
				// 存在积分增加功能
				if(isScoreAdd == 1) {
					headerNames = headerNames + ",增长积分";
				}
				
	  			String[] excelHeader = StringUtil.getStringArray(headerNames, ",");
	  			HSSFSheet sheet = wb.createSheet("sheet");
	  			// 高校模式
	  			if(NetOfficeConfig.getIsCollege() == 1) {
	  				sheet.setColumnWidth(0, 2500);
	  		  		sheet.setColumnWidth(1, 6000);
	  		  		sheet.setColumnWidth(2, 6000);
	  		  		sheet.setColumnWidth(3, 3000);
	  		  		sheet.setColumnWidth(4, 2000);
	  		  		sheet.setColumnWidth(5, 4000);
	  		  		sheet.setColumnWidth(6, 6000);
	  		  		sheet.setColumnWidth(7, 5000);
	  		  		sheet.setColumnWidth(8, 5000);
	  		  		sheet.setColumnWidth(9, 2000);
	  		  		sheet.setColumnWidth(10, 6000);
	  		  		sheet.setColumnWidth(11, 6000);
	  		  		sheet.setColumnWidth(12, 4000);	  		  		
	  		  		sheet.setColumnWidth(13, 6000);
	  		  		sheet.setColumnWidth(14, 6000);
	  		  		sheet.setColumnWidth(15, 4000);
	  		  		sheet.setColumnWidth(16, 8000);
	  		  		if(actType == 2) {
	  		  			sheet.setColumnWidth(17, 4000);
	  		  			sheet.setColumnWidth(18, 12000);
	  		  			sheet.setColumnWidth(19, 4000);
	  		  			sheet.setColumnWidth(20, 4000);
	  		  			sheet.setColumnWidth(21, 4000);
	  		  			sheet.setColumnWidth(22, 4000);	  		  			
	  		  			
	  		  			// 增长积分
	  		  			if(isScoreAdd == 1) {
		  		  			sheet.setColumnWidth(23, 3000);		  		  			
	  		  			}
	  		  		} else {
		  		  		sheet.setColumnWidth(17, 12000);	  			  		
		  		  		sheet.setColumnWidth(18, 4000);
		  		  		sheet.setColumnWidth(19, 4000);
		  		  		sheet.setColumnWidth(20, 4000);		  		  		
		  		  		
	  		  			// 增长积分
	  		  			if(isScoreAdd == 1) {
		  		  			sheet.setColumnWidth(21, 3000);		  		  			
	  		  			}	  		  			
	  		  		}	  				
	  			} else {
	  		  		sheet.setColumnWidth(0, 2500);
	  		  		sheet.setColumnWidth(1, 6000);
	  		  		sheet.setColumnWidth(2, 3000);
	  		  		sheet.setColumnWidth(3, 2000);
	  		  		sheet.setColumnWidth(4, 4000);
	  		  		sheet.setColumnWidth(5, 6000);
	  		  		sheet.setColumnWidth(6, 5000);
	  		  		sheet.setColumnWidth(7, 5000);
	  		  		sheet.setColumnWidth(8, 2000);
	  		  		sheet.setColumnWidth(9, 6000);
	  		  		sheet.setColumnWidth(10, 6000);
	  		  		sheet.setColumnWidth(11, 4000);	  		  		
	  		  		sheet.setColumnWidth(12, 6000);
	  		  		sheet.setColumnWidth(13, 6000);
	  		  		sheet.setColumnWidth(14, 4000);
	  		  		sheet.setColumnWidth(15, 8000);
	  		  		if(actType == 2) {
	  		  			sheet.setColumnWidth(16, 4000);
	  		  			sheet.setColumnWidth(17, 12000);
	  		  			sheet.setColumnWidth(18, 4000);
	  		  			sheet.setColumnWidth(19, 4000);
	  		  			sheet.setColumnWidth(20, 4000);
	  		  			sheet.setColumnWidth(21, 4000);	  		  			
	  		  			if(isScoreAdd == 1) {	  		  			
		  		  			sheet.setColumnWidth(22, 3000);
		  		  		}  		  			
	  		  		} else {
		  		  		sheet.setColumnWidth(16, 12000);	  			  		
		  		  		sheet.setColumnWidth(17, 4000);
		  		  		sheet.setColumnWidth(18, 4000);
		  		  		sheet.setColumnWidth(19, 4000);
		  		  		if(isScoreAdd == 1) {		  		  			
		  		  			sheet.setColumnWidth(20, 3000);
		  		  		}
	  		  		}
	  			}
    			
	  			HSSFRow row = sheet.createRow(0);  
	  			HSSFCellStyle style = wb.createCellStyle();  
	  			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);  

	  			for(int i = 0; i < excelHeader.length; i++) {
	  				HSSFCell cell = row.createCell(i);  
	  				cell.setCellValue(excelHeader[i]);
	  				cell.setCellStyle(style);
	  			}	    			
    			
				int sheetRow = 0;
    			Iterator actionIter = readerActionBeans.iterator(); 
				while(actionIter.hasNext()) {		
					ReaderActionBean readerActionBean = (ReaderActionBean)actionIter.next();
					String rdid = readerActionBean.getRdid();					
					int dateId = readerActionBean.getDateId();
					String mobile = readerActionBean.getParents(); // 报名手机号码
					String definedField1 = readerActionBean.getDefinedField1(); // 姓名
					
					String proxyRdid = readerActionBean.getProxyRdid();
					String proxyRdname = readerActionBean.getProxyRdname();
					String proxyIdentity = readerActionBean.getProxyIdentity();
					String proxyRdsex = readerActionBean.getProxyRdsex();
					String proxyAge = readerActionBean.getProxyAge();
					String proxyMobile = readerActionBean.getProxyMobile();
					// Prints the reader ID and names of every exported row to stdout; this has no
					// effect on the file.
					System.out.println("rdid:"+readerActionBean.getRdid()+"， definedField1: "+definedField1+"， rdname: "+readerActionBean.getRdname());
													
					if(proxyRdid == null) proxyRdid = "";
					if(proxyRdname == null) proxyRdname = "";
					if(proxyIdentity == null) proxyIdentity = "";
					if(proxyRdsex == null) proxyRdsex = "";
					if(proxyAge == null) proxyAge = "";
					if(proxyMobile == null) proxyMobile = "";
					if(proxyAge.length() == 0) proxyAge = "0";						

					// The activity's overall time is shown unless the registration belongs to a
					// session; then the session date and time replace it.
					String actionTime = CommonUtil.getSpecialActionTime(readerActionBean.getSpecialId());					
					if(readerActionBean.getDateId() != 0) {
						actionTime = CommonUtil.getArrangeDateTimeStr(readerActionBean.getDateId());
					}							
					
					if(mobile == null) mobile = ""; // 报名手机号码
					if(definedField1 == null) definedField1 = ""; // 姓名

					// Starts from the registration's own phone, name and sex. A reader or
					// temporary reader found below replaces this bean entirely.
					ReaderBean readerBean = new ReaderBean();
					readerBean.setRdloginid(mobile);
					readerBean.setRdname(definedField1);
					readerBean.setRdsex(readerActionBean.getRdsex());
					try {
						readerBean = DAOFactory.getReaderDAO().getBean(rdid);
					}catch(Exception ex) {
						try {
							readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						}catch(Exception exx) {
							// 非注册读者
							readerBean.setRdloginid(proxyMobile);
							readerBean.setRdname(proxyRdname);
							readerBean.setRdcertify(proxyIdentity);
							readerBean.setRdsex(proxyRdsex.equals("1") ? 1 : 0);
							try {
								// The birth date is derived only from an 18-character identity
								// number, and a parse failure leaves it unset.
								if(proxyIdentity.length() == 18) {
									String birthdayStr = DateUtil.getBirthday(proxyIdentity);
									Date birthday = DateUtil.changeDate(birthdayStr + " 00:00:00");
									readerBean.setRdborndate(birthday);			
								}
							}catch(Exception exxx) {}
							// A guest without a proxy keeps the registration's name, or failing
							// that the custom name field, and the ID gets a "(非注册读者)" label.
							if(proxyRdid.length()==0) {
								String rdname = readerActionBean.getRdname();
								if(rdname == null) rdname = "";
								rdname = rdname.trim();
								if(rdname.length() == 0)
									rdname = definedField1;
								readerBean.setRdname(rdname);
								readerBean.setRdid(readerActionBean.getRdid()+" (非注册读者)");
							}
						}
					}
					// A proxy ID always overrides the reader's details with the proxy's and labels
					// the reader ID with it, even for registered readers.
					if(proxyRdid.length() != 0) {
						readerBean.setRdid(readerActionBean.getRdid()+" (代理人: " + proxyRdid + ")");
						readerBean.setRdloginid(proxyMobile);
						readerBean.setRdname(proxyRdname);
						readerBean.setRdcertify(proxyIdentity);
						readerBean.setRdsex(proxyRdsex.equals("1") ? 1 : 0);
						try {
							if(proxyIdentity.length() == 18) {
								String birthdayStr = DateUtil.getBirthday(proxyIdentity);
								Date birthday = DateUtil.changeDate(birthdayStr + " 00:00:00");
								readerBean.setRdborndate(birthday);			
							}
						}catch(Exception exx) {}								
					}
										
					// 存在积分增加功能
					if(isScoreAdd == 1) {
						// 用户在此区间已增加积分
						int scoreAddNum = ActionUtil.getScoreAddNum(rdid, scoreStartTime, scoreEndTime);							
						readerActionBean.setScoreAddNum(scoreAddNum);							
					}
					
					// 姓名为空时使用报名记录中的姓名
					String rdname = readerBean.getRdname();
					if(rdname == null) rdname = "";
					rdname = rdname.trim();
					if(rdname.length() == 0)
						readerBean.setRdname(readerActionBean.getRdname());
					
					row = sheet.createRow(sheetRow + 1);    
					// 是否高校模式
					if(NetOfficeConfig.getIsCollege() == 1) {
		  				row.createCell(0).setCellValue(String.valueOf(readerActionBean.getEnterForNumber()));
		  				row.createCell(1).setCellValue(readerBean.getRdid());
		  				row.createCell(2).setCellValue(readerBean.getWorkcardno() == null ? "" : readerBean.getWorkcardno());	
		  				row.createCell(3).setCellValue(readerBean.getRdname());
		  				row.createCell(4).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");	
		  				row.createCell(5).setCellValue(CommonUtil.getRdtypeName(readerBean.getRdtype()));
		  				row.createCell(6).setCellValue(readerBean.getRdcertify() == null ? "" : readerBean.getRdcertify());
		  				row.createCell(7).setCellValue(readerBean.getOtherCardNo() == null ? "" : readerBean.getOtherCardNo());	
		  				row.createCell(8).setCellValue(readerBean.getRdborndate() == null ? "" : DateUtil.formatDate(readerBean.getRdborndate()));
		  				row.createCell(9).setCellValue(readerBean.getRdborndate() == null ? "" : String.valueOf(DateUtil.getAgeByBorndate(readerBean.getRdborndate())));
		  				row.createCell(10).setCellValue(readerBean.getRdloginid() == null ? "" : readerBean.getRdloginid());		  			
		  				row.createCell(11).setCellValue(readerBean.getRdemail() == null ? "" : readerBean.getRdemail());
		  				row.createCell(12).setCellValue(readerBean.getRdunit() == null ? "" : readerBean.getRdunit());
		  				row.createCell(13).setCellValue(readerBean.getRdscore());
		  				row.createCell(14).setCellValue(DateUtil.formatTime(readerActionBean.getEnterForTime()));
		  				String specialStateName = "已确认";
		  				// The state text is "未确认" for 0 and a refusal with its reason for 2. Every
		  				// other state, including 1, shows "已确认".
		  				if(readerActionBean.getState() == 0) {
		  					specialStateName = "未确认";
		  				}			
		  				
						// 拒绝
						if(readerActionBean.getState() == 2) {		
							String refuseContent = readerActionBean.getRefuseContent();
							if(refuseContent == null) refuseContent = "";
		  					specialStateName = "拒绝（原因："+refuseContent+"）";
		  				}			
		  				row.createCell(15).setCellValue(specialStateName);
		  				row.createCell(16).setCellValue(actionTime);
		  				// In college mode the time-slot layout puts the department at column 17,
		  				// which shifts the following columns by one. The score column, when
		  				// present, is always the last one.
		  				if(actType == 2) {
			  			  	row.createCell(17).setCellValue(CommonUtil.getArrangeDepartName(dateId));
			  			  	row.createCell(18).setCellValue(readerActionBean.getAttachDesc() == null ? "" : readerActionBean.getAttachDesc());
			  			  	row.createCell(19).setCellValue(CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
			  			  	row.createCell(20).setCellValue(readerActionBean.getCarryNum());
			  			  	row.createCell(21).setCellValue(readerActionBean.getIsDraw() == 1 ? "是" : "否");		  
			  			  	
			  			  	// 存在积分增加功能
							if(isScoreAdd == 1) {
				  			  	row.createCell(22).setCellValue(readerActionBean.getScoreAddNum());
							}
							
		  				} else {
			  			  	row.createCell(17).setCellValue(readerActionBean.getAttachDesc() == null ? "" : readerActionBean.getAttachDesc());
			  			  	row.createCell(18).setCellValue(CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
			  			  	row.createCell(19).setCellValue(readerActionBean.getCarryNum());
			  			  	row.createCell(20).setCellValue(readerActionBean.getIsDraw() == 1 ? "是" : "否");
			  			  	
			  			  	// 存在积分增加功能
							if(isScoreAdd == 1) {
				  			  	row.createCell(21).setCellValue(readerActionBean.getScoreAddNum());
							}
		  				}		  			  				
					} else {
		  				// The non-college layout is the same as college mode without the
		  				// student-number column, so every later column sits one place to the left.
		  				row.createCell(0).setCellValue(String.valueOf(readerActionBean.getEnterForNumber()));
		  				row.createCell(1).setCellValue(readerBean.getRdid());
		  				row.createCell(2).setCellValue(readerBean.getRdname());	
		  				row.createCell(3).setCellValue(readerBean.getRdsex() == 1 ? "男" : "女");
		  				row.createCell(4).setCellValue(CommonUtil.getRdtypeName(readerBean.getRdtype()));
		  				row.createCell(5).setCellValue(readerBean.getRdcertify() == null ? "" : readerBean.getRdcertify());
		  				row.createCell(6).setCellValue(readerBean.getOtherCardNo() == null ? "" : readerBean.getOtherCardNo());	
		  				row.createCell(7).setCellValue(readerBean.getRdborndate() == null ? "" : DateUtil.formatDate(readerBean.getRdborndate()));
		  				row.createCell(8).setCellValue(readerBean.getRdborndate() == null ? "" : String.valueOf(DateUtil.getAgeByBorndate(readerBean.getRdborndate())));
		  				row.createCell(9).setCellValue(readerBean.getRdloginid() == null ? "" : readerBean.getRdloginid());		  			
		  				row.createCell(10).setCellValue(readerBean.getRdemail() == null ? "" : readerBean.getRdemail());
		  				row.createCell(11).setCellValue(readerBean.getRdunit() == null ? "" : readerBean.getRdunit());
		  				row.createCell(12).setCellValue(readerBean.getRdscore());
		  				row.createCell(13).setCellValue(DateUtil.formatTime(readerActionBean.getEnterForTime()));
		  				String specialStateName = "已确认";
		  				if(readerActionBean.getState() == 0) {
		  					specialStateName = "未确认";
		  				}			
		  				
						// 拒绝
						if(readerActionBean.getState() == 2) {		
							String refuseContent = readerActionBean.getRefuseContent();
							if(refuseContent == null) refuseContent = "";
		  					specialStateName = "拒绝（原因："+refuseContent+"）";
		  				}
		  				
		  				row.createCell(14).setCellValue(specialStateName);
		  				row.createCell(15).setCellValue(actionTime);
		  				if(actType == 2) {
			  			  	row.createCell(16).setCellValue(CommonUtil.getArrangeDepartName(dateId));
			  			  	row.createCell(17).setCellValue(readerActionBean.getAttachDesc() == null ? "" : readerActionBean.getAttachDesc());
			  			  	row.createCell(18).setCellValue(CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
			  			  	row.createCell(19).setCellValue(readerActionBean.getCarryNum());
			  			  	row.createCell(20).setCellValue(readerActionBean.getIsDraw() == 1 ? "是" : "否");
			  			  	
			  			  	// 存在积分增加功能
							if(isScoreAdd == 1) {
				  			  	row.createCell(21).setCellValue(readerActionBean.getScoreAddNum());
							}			  			  	
		  				} else {
			  			  	row.createCell(16).setCellValue(readerActionBean.getAttachDesc() == null ? "" : readerActionBean.getAttachDesc());
			  			  	row.createCell(17).setCellValue(CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
			  			  	row.createCell(18).setCellValue(readerActionBean.getCarryNum());
			  			  	row.createCell(19).setCellValue(readerActionBean.getIsDraw() == 1 ? "是" : "否");			  			  	
			  			  	
			  			  	// 存在积分增加功能
							if(isScoreAdd == 1) {
				  			  	row.createCell(20).setCellValue(readerActionBean.getScoreAddNum());
							}
		  				}						
					}
					// Rows are written consecutively from row 1, one per registration returned by
					// the query.
					sheetRow ++;
				}
				
				// Returns null after writing the file, so no forward happens and the "Message"
				// attribute is not set.
				response.setContentType("application/vnd.ms-excel");  
				response.setHeader("Content-disposition", "attachment;filename=reader.xls");  
				OutputStream ouputStream = response.getOutputStream();  
				wb.write(ouputStream);  
				ouputStream.flush();  
				ouputStream.close();  
	    		
				return null;
			} else if (actionCmd.equals("getByLimit")) {
				
			}
		} catch (Exception e) {
			// Any exception from any branch, including permission and login checks, lands here.
			// Its message becomes a global Struts error and the target switches to "error".
			System.err.println("Setting target to error");
			target = new String("error");
			ActionErrors errors = new ActionErrors();
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unknow.error", e.getMessage()));	
			if (!errors.isEmpty()) {
				saveErrors(request, errors);
			}
		}
		// Runs for every forwarded outcome, including errors, and overwrites any "Message"
		// attribute a branch set with the same local value.
		request.setAttribute("Message", message);
		return (mapping.findForward(target));
	}
}
