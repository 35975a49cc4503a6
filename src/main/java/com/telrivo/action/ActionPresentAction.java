/*
 * Serves the staff side of a points-for-gifts feature. It manages present records, the exchange
 * records readers create against them, SMS send logs, and gift registrations tied to activity
 * specials. execute dispatches on the actionCmd parameter, and each branch follows the same steps:
 * check a permission on the logged-in admin, read and blank-check its parameters, call DAOs
 * through DAOFactory, write a system log for changes, and store results as request attributes for
 * the page behind the chosen forward. Most branches pin the library code to the admin's own code,
 * so a libcode request value is ignored. Errors that escape a branch end on the shared "error"
 * forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionExPresentBean;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionPresentBean;
import com.telrivo.db.ActionPresentReaderBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.CreditUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.javaseeker.core.db.DBUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Declares no fields, so one instance can serve concurrent requests; all per-request state lives
 * in locals of execute.
 */
public class ActionPresentAction extends Action {
	/**
	 * Resolve an image file name inside the present picture folder.
	 * Returns null when the name points outside that folder.
	 */
	private static File getPresentPicFile(String baseDir, String imageFilename) throws IOException {
		// Both paths are canonicalized, so ".", ".." and symbolic links are resolved before the
		// prefix test. Comparing the raw strings would let a name such as "../other/x.jpg" pass.
		// Any IOException from canonicalization goes to the caller, and every caller here wraps
		// this call in a catch that ignores it.
		File base = new File(baseDir).getCanonicalFile();
		File file = new File(base, imageFilename).getCanonicalFile();
		String basePath = base.getPath();
		// The separator is appended so that the prefix test matches whole path segments. With base
		// /srv/app/presentpic, a resolved file /srv/app/presentpic2/a.jpg does not start with
		// "/srv/app/presentpic/" and is rejected, while /srv/app/presentpic/a.jpg passes. A base
		// that already ends with a separator is left as it is.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		// Returns null instead of throwing, so callers test for null and skip the delete. Example:
		// with the base above, imageFilename "../x.jpg" resolves to /srv/app/x.jpg, fails the
		// prefix test and yields null.
		if (!file.getPath().startsWith(basePath)) {
			return null;
		}
		return file;
	}

	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded, or <code>null</code> if the response has
	 * already been completed.
	 *
	 * @param mapping The ActionMapping used to select this instance.
	 * @param request The HTTP request we are processing.
	 * @param response The HTTP response we are creating.
	 *
	 * @exception Exception if the application business logic throws an
	 * exception
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws Exception {

        // Must run before any parameter is read, because the servlet container decodes form data
        // with the encoding in effect at the first read. Set later, it has no effect, and Chinese
        // form text would be decoded with the default charset.
        request.setCharacterEncoding("GBK");

		// Extract attributes we will need
		String target = new String("success");

		// Was this transaction cancelled?
		if (isCancelled(request)){
			// A cancelled form skips the login check and every branch and goes straight to the
			// success forward. "success" also stays the target when actionCmd matches no branch
			// below.
			return (mapping.findForward("success"));
	    }

		try
		{
			// Act on the request based on the HTTP method type
			String method = request.getMethod();
			// Guards the equalsIgnoreCase chain below so that a null method cannot throw there.
			if (method == null){
				method = "";
	        }

			// A request whose method is none of the six listed, for example PUT or DELETE, gets a
			// null forward. Struts takes that to mean the response is already complete, so nothing
			// further runs for it.
			if ( (!method.equalsIgnoreCase("post"))
					&& (!method.equalsIgnoreCase("get"))
					&& (!method.equalsIgnoreCase("head"))
					&& (!method.equalsIgnoreCase("trace"))
					&& (!method.equalsIgnoreCase("connect"))
					&& (!method.equalsIgnoreCase("options")) ){
				return (null);
	        }

			// Get current administrator information
			OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
			// The admin and its permission object are fetched before the login test below. The
			// ensureCan calls in each branch are the only access checks here, and whatever they
			// throw is handled by the outer catch, which ends on the error forward.
			OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
			AdminPermission permission = onlineAdmin.getPermission();

			// Extract form field
			String actionCmd = ParamUtil.getParameter(request, "actionCmd");

            // If the current administrator have not login, throw exception
            if (onlineAdmin.getAdminID() == 0) {
                // An admin ID of 0 marks a request with no logged-in administrator. The outer
                // handler catches this exception and turns its message into a global ActionError
                // on the error forward.
                throw new NotLoginException("您还未登录系统，或系统超时退出！");
            }

            // Parameters other.
            String curLibcode = onlineAdmin.getLibCode();
            String curUser = onlineAdmin.getAdminName();
            String createIp = request.getRemoteAddr();
			// One timestamp is taken per request and reused for every record, log entry and reader
			// message written below, so all rows from one batch share the same time.
			java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
			// Branches fill this with a result text for the page; it stays empty when no
			// sub-command ran.
			String message = "";

			/////////////////////////////////////////////////////////////////
			/**
			 * List operation.
			 */
			if (actionCmd.equals("list")) {
				// Check for permission
				permission.ensureCanPresentList();

				//Extract form field.
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				// 9 means "no state filter": a state condition is added to the WHERE clause only
				// when state differs from 9. offset and rows default to the first page of 20.
				int state = ParamUtil.getParameterInt(request, "state", 9);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libcode = ParamUtil.getParameter(request, "libcode");
				String timeName = ParamUtil.getParameter(request, "timeName");
				String startDate = ParamUtil.getParameter(request, "startDate");
				String endDate = ParamUtil.getParameter(request, "endDate");
				// Each text filter below is tested with both StringUtil checks and blanked when
				// either one matches. A rejected value therefore behaves like an empty field, and
				// its filter is simply not applied.
				String searchKey = ParamUtil.getParameter(request, "searchKey");

				// Check string forbidden
				if (StringUtil.isForbiddenString(timeName)){
					timeName = "";
		        }
				if (StringUtil.isForbiddenChar(timeName)){
					timeName = "";
		        }

				if (StringUtil.isForbiddenString(startDate)){
					startDate = "";
		        }
				if (StringUtil.isForbiddenChar(startDate)){
					startDate = "";
		        }

				if (StringUtil.isForbiddenString(endDate)){
					endDate = "";
		        }
				if (StringUtil.isForbiddenChar(endDate)){
					endDate = "";
		        }

				if (StringUtil.isForbiddenString(searchKey)){
					searchKey = "";
		        }
				if (StringUtil.isForbiddenChar(searchKey)){
					searchKey = "";
		        }

				// The libcode parameter is discarded and replaced by the admin's own code. The
				// list, the category lookup and the Libcode attribute therefore always refer to
				// the admin's library.
				libcode = curLibcode;

				// cmd "add" changes nothing here; it only demands the add permission before the
				// list is shown. "delete" and "deleteBatch" change data before the list query
				// runs, so the page already reflects the deletion.
				if(cmd.equals("add")){
					// Check for permission
					permission.ensureCanPresentAdd();
				}
				else if (cmd.equals("delete")) {
					// Check for permission
					permission.ensureCanPresentDelete();
					int id = ParamUtil.getParameterInt(request, "id");
					try {
					    // 判断礼品下是否有兑换登记记录，如果有，不允许删除！
					    String exLimit = "present_id = " + id;
					    // A present can be deleted only when no exchange record references it. The
					    // count uses the same DAO method that later feeds registerNum and
					    // receiveNum.
					    int exNumber = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(exLimit);
					    if (exNumber == 0) {
					        ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);
					        // Ownership check: a present of another library code raises an
					        // exception, and the catch below turns it into a failure message.
					        // Neither the image nor the row is touched in that case.
					        if (!curLibcode.equals(actionPresentBean.getLibcode())) {
					            throw new IllegalArgumentException("无权删除该礼品！");
					        }
					        String name = actionPresentBean.getTitle();
					        
					        String imageFilename = actionPresentBean.getImageFilename();
					        if (imageFilename == null){
					            imageFilename = "";
					        }
					        // The picture is removed before the database row. A failure here is
					        // swallowed, so a missing or unresolvable file never blocks deleting
					        // the record. When getPresentPicFile returns null for a name outside
					        // the folder, the file is left alone.
					        if (imageFilename.length() != 0) {
					            // 删除图片
					            try {
						            File picFile = getPresentPicFile(request.getRealPath("/presentpic"), imageFilename);
						            if (picFile != null && picFile.isFile()){
						                picFile.delete();
						            }
					            } catch (Exception err1) {
					            }
					        }
					        
						    // The row is deleted and logged only after all checks pass. The title
						    // was read beforehand because the row is gone after this call. 177 is
						    // the log type this class writes for every present deletion.
						    DAOFactory.getActionPresentDAO().delete(id);
					        
							SystemUtil.createSystemLog(curLibcode, 177, name, curUser, createIp, now);
							
							message = "记录删除成功！";
					    } else {
					        // When exchange records exist, nothing is deleted and the count is
					        // reported in the message.
					        message = "当前礼品记录下面已经有"+exNumber+"笔兑换登记记录，不允许删除！";
					    }
						
					}
					catch (Exception e) {
						// Any failure lands here, including an unknown id or the ownership
						// exception. It is shown as a message on the list page instead of sending
						// the request to the error page.
						message = "删除失败：" + e.toString();
					}
                }
				else if (cmd.equals("deleteBatch")) {
					// Check for permission
					permission.ensureCanPresentDelete();
					String[] idsArray = request.getParameterValues("ids");
					int success = 0;
                    // A batch delete performs no exchange-record count. A failure inside the try,
                    // such as a foreign library code, skips that id silently and does not count
                    // it.
                    for (int i = 0; i < idsArray.length; i++) {
                        String ids = idsArray[i];
						// parseInt runs outside the inner try. A non-numeric id therefore throws
						// to the outer catch and sends the whole request to the error forward,
						// while the ids processed before it stay deleted.
						int id = Integer.parseInt(ids);
						try {
					        ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);
					        if (!curLibcode.equals(actionPresentBean.getLibcode())) {
					            throw new IllegalArgumentException("无权删除该礼品！");
					        }
	                        String name = actionPresentBean.getTitle();
	                        
	                        String imageFilename = actionPresentBean.getImageFilename();
	                        if (imageFilename == null){
	                            imageFilename = "";
	                        }
	                        if (imageFilename.length() != 0) {
	                            // 删除图片
	                            try {
		                            File picFile = getPresentPicFile(request.getRealPath("/presentpic"), imageFilename);
		                            if (picFile != null && picFile.isFile()){
		                                picFile.delete();
		                            }
	                            } catch (Exception err1) {
	                            }
	                        }
	                        
							DAOFactory.getActionPresentDAO().delete(id);
                            // success counts only the ids whose delete call returned. Example:
                            // three ids with one refused by the ownership check report 2.
                            success ++;
							SystemUtil.createSystemLog(curLibcode, 177, name, curUser, createIp, now);
						}
						catch (Exception err) {
						}
                    }
                    message = "删除成功记录" + success + "！";
				}

				// limit is a SQL WHERE fragment passed to the DAO. It always starts with the
				// library condition, so the length tests below are always true and every further
				// condition is joined with " AND ". Example: library L, categoryId 3, state 1 and
				// searchKey "book" give "libcode = 'L' AND category_id = 3 AND  state = 1 AND
				// title LIKE '%book%'".
				String limit = "libcode = '"+libcode+"'";

				if (categoryId != 0) {
	                limit += " AND category_id = " + categoryId;
	            }
				
				if (state != 9) {
	                if (limit.length() != 0){
	                    limit +=  " AND ";
	                }
	                limit += " state = " + state;
	            }

				// Whatever timeName the request sent, the present list always filters on
				// create_time. This forced value is also what the page receives back.
				timeName = "create_time";
				// The date filter applies only when a start date is given. A missing end date
				// becomes today, formatted by DateUtil.formatDate, so a start date alone means
				// "from that day up to today".
				if (startDate.length() != 0) {
					if (endDate.length() == 0) {
						endDate = DateUtil.formatDate(now);
		            }
					if (limit.length() != 0){
						limit +=  " AND ";
		            }
		            // On MySQL the filter compares real dates in a half-open range: from midnight
		            // of startDate up to, but not including, the day after endDate. Other
		            // databases compare create_time formatted as YYYY-MM-DD text, inclusive on
		            // both ends. Both forms cover the whole end day.
		            if (DBUtils.getDatabaseType() == DBUtils.DATABASE_MYSQL) {
		                limit += "create_time >= str_to_date('"+startDate+"', '%Y-%m-%d')" + " AND " + "create_time < date_add(str_to_date('"+endDate+"', '%Y-%m-%d'), interval 1 day)";
		            } else {
			            limit += "TO_CHAR(" + timeName + ", 'YYYY-MM-DD') >= '"+startDate+"'" + " AND " + "TO_CHAR(" + timeName + ", 'YYYY-MM-DD') <= '"+endDate+"'";
		            }
				}

				if (searchKey.length() != 0) {
					if (limit.length() != 0){
						limit +=  " AND ";
		            }
					limit +=  " title LIKE '%"+searchKey+"%'";
	            }

				String sort = "create_time";
				String order = "DESC";

				// The total is counted with the same limit as the page query, so the pager agrees
				// with the rows shown. The page holds rows rows from offset onward, newest
				// create_time first.
				int totalBeans = DAOFactory.getActionPresentDAO().getNumberOfBeansLimit(limit);
				Collection actionPresentBeans = DAOFactory.getActionPresentDAO().getBeansLimit(offset, rows, sort, order, limit);
				Iterator actionPresentIter = actionPresentBeans.iterator();
				while (actionPresentIter.hasNext()) {
				    ActionPresentBean actionPresentBean = (ActionPresentBean) actionPresentIter.next();

				    // Each listed present gets two extra counts. registerNum counts its exchange
				    // records in state 0 or 1; receiveNum counts only state 1. At 20 rows per page
				    // this adds 40 count queries. The numbers are set on the same beans that go
				    // into the request attribute.
				    String registerSql = "present_id = "+actionPresentBean.getId()+" AND state IN (0, 1)";
				    int registerNum = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(registerSql);
				    
				    String receiveSql = "present_id = "+actionPresentBean.getId()+" AND state = 1";
				    int receiveNum = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(receiveSql);
				    actionPresentBean.setRegisterNum(registerNum);
				    actionPresentBean.setReceiveNum(receiveNum);
				    
				}

				// Present category beans.
				Collection presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);
				
				// PLibcode beans.
				Collection pLibcodeBeans = new ArrayList();
				// Only an admin whose library code is exactly "999" receives the PLibcode list.
				// Every other admin gets an empty collection, so the page never sees null.
				if (curLibcode.equals("999")) {
		            pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
		        }

				target = "list";

				// Every filter value is echoed back after blanking and defaulting, so the page can
				// rebuild its form and pager links.
				request.setAttribute("Message", message);

				request.setAttribute("ActionPresentBeans", actionPresentBeans);
				request.setAttribute("PresentCategoryBeans", presentCategoryBeans);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("CategoryId", new Integer(categoryId));
				request.setAttribute("State", new Integer(state));
				request.setAttribute("Libcode", libcode);
				request.setAttribute("offset", new Integer(offset));
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("Order", order);
				request.setAttribute("Rows", new Integer(rows));
				request.setAttribute("TimeName", timeName);
				request.setAttribute("StartDate", startDate);
				request.setAttribute("EndDate", endDate);
				request.setAttribute("SearchKey", searchKey);
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * ListExPresent operation.
			 */
			else if (actionCmd.equals("listExPresent")) {
				// Check for permission
				permission.ensureCanExPresentList();

				//Extract form field.
				int state = ParamUtil.getParameterInt(request, "state", 9);
				// Same defaults as the present list; state keeps 9 as "no state filter".
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libcode = ParamUtil.getParameter(request, "libcode");
				String timeName = ParamUtil.getParameter(request, "timeName");
				String startDate = ParamUtil.getParameter(request, "startDate");
				String endDate = ParamUtil.getParameter(request, "endDate");
				String rdid = ParamUtil.getParameter(request, "rdid");

				// As in the present list, the admin's library code replaces the libcode parameter
				// before any query or forbidden check.
				libcode = curLibcode;

				// Check string forbidden
				if (StringUtil.isForbiddenString(timeName)){
					timeName = "";
		        }
				if (StringUtil.isForbiddenChar(timeName)){
					timeName = "";
		        }

				if (StringUtil.isForbiddenString(startDate)){
					startDate = "";
		        }
				if (StringUtil.isForbiddenChar(startDate)){
					startDate = "";
		        }

				if (StringUtil.isForbiddenString(endDate)){
					endDate = "";
		        }
				if (StringUtil.isForbiddenChar(endDate)){
					endDate = "";
		        }

				if (StringUtil.isForbiddenString(rdid)){
					rdid = "";
		        }
				if (StringUtil.isForbiddenChar(rdid)){
					rdid = "";
		        }

				if(cmd.equals("add")){
					// Check for permission
					permission.ensureCanExPresentAdd();
				}
				else if (cmd.equals("delete")) {
					// Check for permission
					permission.ensureCanExPresentDelete();
					int id = ParamUtil.getParameterInt(request, "id");
					try {
					    // The exchange record is read first, so its reader id and present id
					    // survive the delete. The present title is fetched in its own try, so a
					    // missing present only leaves the name out of the log and the message.
					    ActionExPresentBean actionExPresentBean = DAOFactory.getActionPresentDAO().getExPresentBean(id);
					    int presentId = actionExPresentBean.getPresentId();
					    String exRdid = actionExPresentBean.getRdid();
					    
					    String content = "";
					    try {
				            ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(presentId);
				            content = "礼品名称:" + actionPresentBean.getTitle();
				        } catch (Exception err2) {
				        }
					    
					    // This path changes only the exchange record. Inventory and points are
					    // given back only in the deletePresent branch. After the delete, log type
					    // 181 is written and SystemUtil.createMessage notifies the reader named on
					    // the deleted record.
					    DAOFactory.getActionPresentDAO().deleteExPresent(id);
					    
					    message = "记录删除成功！";
					    
					    SystemUtil.createSystemLog(curLibcode, 181, content, curUser, createIp, now);
					    
					    String messageContent = "工作人员删除礼品兑换记录，" + content + "。";
					    SystemUtil.createMessage(exRdid, curLibcode, messageContent, curUser, now, 0);
						
					}
					catch (Exception e) {
						message = "删除失败：" + e.toString();
					}
                }
				else if (cmd.equals("deleteBatch")) {
					// Check for permission
					permission.ensureCanExPresentDelete();
					String[] idsArray = request.getParameterValues("ids");
					int success = 0;
                    for (int i = 0; i < idsArray.length; i++) {
                        String ids = idsArray[i];
						// Follows the same batch pattern as for presents. A non-numeric id aborts
						// to the error forward, other failures skip the id without counting it,
						// and each deleted record gets its own log entry and reader message.
						int id = Integer.parseInt(ids);
						try {
	                        ActionExPresentBean actionExPresentBean = DAOFactory.getActionPresentDAO().getExPresentBean(id);
	                        int presentId = actionExPresentBean.getPresentId();
	                        String exRdid = actionExPresentBean.getRdid();
	                        
	                        String content = "";
	                        try {
	                            ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(presentId);
	                            content = "礼品名称:" + actionPresentBean.getTitle();
	                        } catch (Exception err2) {
	                        }
	                        
						    DAOFactory.getActionPresentDAO().deleteExPresent(id);
						    
						    success ++;
						    
						    SystemUtil.createSystemLog(curLibcode, 181, content, curUser, createIp, now);
						    
						    String messageContent = "工作人员删除礼品兑换记录，" + content + "。";
						    SystemUtil.createMessage(exRdid, curLibcode, messageContent, curUser, now, 0);
						}
						catch (Exception err) {
						}
                    }
                    message = "删除成功记录" + success + "！";
				}

				String limit = "libcode = '"+libcode+"'";
				
				if (state != 9) {
	                if (limit.length() != 0){
	                    limit +=  " AND ";
	                }
	                limit += " state = " + state;
	            }

				// This filter uses the timeName sent by the request, blank if it failed the string
				// checks, and the endDate exactly as sent. Both ends use a TO_CHAR text
				// comparison.
				if (startDate.length() != 0) {
					if (limit.length() != 0){
						limit +=  " AND ";
		            }
					limit += "TO_CHAR(" + timeName + ", 'YYYY-MM-DD') >= '"+startDate+"'" + " AND " + "TO_CHAR(" + timeName + ", 'YYYY-MM-DD') <= '"+endDate+"'";
				}

				ReaderBean readerBean = null;
				// A reader id both narrows the list to that reader and loads the reader for
				// display. The main reader table is tried first, then the temporary reader table.
				// If neither holds the id, ReaderBean stays null but the list is still filtered.
				if (rdid.length() != 0) {
					if (limit.length() != 0){
						limit +=  " AND ";
		            }
					limit +=  " rdid = '"+rdid+"'";
					
					try {
	                    readerBean = DAOFactory.getReaderDAO().getBean(rdid);
	                } catch (ObjectNotFoundException err2) {
	                    try {
		                    readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
	                    } catch (ObjectNotFoundException err3) {
	                    }
	                }
	            }

				String sort = "create_time";
				String order = "DESC";

				// Each exchange record is then decorated with its present's title and image name.
				// A missing present leaves those two fields unset on that row instead of failing
				// the page.
				int totalBeans = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(limit);
				Collection actionExPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeansLimit(offset, rows, sort, order, limit);
				Iterator exPresentIter = actionExPresentBeans.iterator();
				while (exPresentIter.hasNext()) {
				    ActionExPresentBean exPresentBean = (ActionExPresentBean) exPresentIter.next();
				    int presentId = exPresentBean.getPresentId();
				    try {
				        ActionPresentBean presentBean = DAOFactory.getActionPresentDAO().getBean(presentId);
				        exPresentBean.setPresentTitle(presentBean.getTitle());
				        exPresentBean.setPresentImageFilename(presentBean.getImageFilename());
				    } catch (Exception err2) {
				    }
				}

				// Present category beans.
				Collection presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);

				// PLibcode beans.
				Collection pLibcodeBeans = new ArrayList();
				// The category and PLibcode collections are loaded as for the present list, with
				// the same "999" rule, so this page receives the same lookup attributes.
				if (curLibcode.equals("999")) {
		            pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
		        }

				target = "listExPresent";

				request.setAttribute("Message", message);

				request.setAttribute("ActionExPresentBeans", actionExPresentBeans);
				request.setAttribute("PresentCategoryBeans", presentCategoryBeans);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("State", new Integer(state));
				request.setAttribute("Libcode", libcode);
				request.setAttribute("offset", new Integer(offset));
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("Order", order);
				request.setAttribute("Rows", new Integer(rows));
				request.setAttribute("TimeName", timeName);
				request.setAttribute("StartDate", startDate);
				request.setAttribute("EndDate", endDate);
				request.setAttribute("Rdid", rdid);
				request.setAttribute("ReaderBean", readerBean);
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * prepareAdd operation.
			 */
			else if (actionCmd.equals("prepareAdd")) {
				// Check for permission
				permission.ensureCanPresentAdd();

				//Extract form field.
				String libcode = ParamUtil.getParameter(request, "libcode");
				// Only the category preselect comes from the request. isSuccess 0 tells the edit
				// page that nothing has been saved yet.
				int categoryId = ParamUtil.getParameterInt(request, "categoryId");

				int isSuccess = 0;

				// The admin's library code is used for both lookups that fill the form: reader
				// types and present categories.
				libcode = curLibcode;

				// Reader type beans.
				Collection readerTypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
				// Present category beans.
				Collection presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);

				target = "edit";

				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", new Integer(categoryId));

				request.setAttribute("ReaderTypeBeans", readerTypeBeans);
				request.setAttribute("PresentCategoryBeans", presentCategoryBeans);
				request.setAttribute("IsSuccess", new Integer(isSuccess));
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * add operation.
			 */
			else if (actionCmd.equals("add")) {
				// Check for permission
				permission.ensureCanPresentAdd();

				//Extract form field.
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId");
				String title = ParamUtil.getParameter(request, "title");
				// The numeric fields here are read without a default. The flags further down
				// default to 0 when absent.
				int score = ParamUtil.getParameterInt(request, "score");
				String exchangeStartDate = ParamUtil.getParameter(request, "exchangeStartDate");
				String exchangeEndDate = ParamUtil.getParameter(request, "exchangeEndDate");
				String receiveStartDate = ParamUtil.getParameter(request, "receiveStartDate");
				String receiveEndDate = ParamUtil.getParameter(request, "receiveEndDate");
				int exchangeLimitNum = ParamUtil.getParameterInt(request, "exchangeLimitNum");
				int inventoryNum = ParamUtil.getParameterInt(request, "inventoryNum");
				String presentContent = ParamUtil.getParameter(request, "presentContent");
				String exchangeInfo = ParamUtil.getParameter(request, "exchangeInfo");
				int isReaderLimit = ParamUtil.getParameterInt(request, "isReaderLimit", 0);
				String imageFilename = ParamUtil.getParameter(request, "imageFilename");
				int state = ParamUtil.getParameterInt(request, "state");
				int curMinScore = ParamUtil.getParameterInt(request, "curMinScore");
				
				int isLimitRdtype = ParamUtil.getParameterInt(request, "isLimitRdtype", 0);
                String limitRdtypes = ParamUtil.getParameter(request, "limitRdtypes");
                String receiveSite =  ParamUtil.getParameter(request, "receiveSite");
                
                int isSubmitRemark = ParamUtil.getParameterInt(request, "isSubmitRemark", 0);
                int isDiscount = ParamUtil.getParameterInt(request, "isDiscount", 0);
                int discountRate = ParamUtil.getParameterInt(request, "discountRate", 0);
                int keepBaseScore = ParamUtil.getParameterInt(request, "keepBaseScore", 0);
                int isBirthdayCancel = ParamUtil.getParameterInt(request, "isBirthdayCancel", 0);
                int isScoreHalve = ParamUtil.getParameterInt(request, "isScoreHalve", 0);
                
                String scoreHalveStartDateStr = ParamUtil.getParameter(request, "scoreHalveStartDate");
                String scoreHalveEndDateStr = ParamUtil.getParameter(request, "scoreHalveEndDate");
                int scoreHalveLimitNum = ParamUtil.getParameterInt(request, "scoreHalveLimitNum", 0);
                
                int receiveDateType = ParamUtil.getParameterInt(request, "receiveDateType", 0);
                int receiveDateNum = ParamUtil.getParameterInt(request, "receiveDateNum", 0);
                
                // Checked reader types arrive as repeated recordID values and are merged into
                // limitRdtypes inside the try.
                String[] recordIDArray = request.getParameterValues("recordID");				

				int isSuccess = 0;

				// A new present is always created under the admin's own library code.
				libcode = curLibcode;

				try {
					// Limit reader type.
					if (recordIDArray != null) {
					    int count = 0;
		                // Joins the recordID values with ";" and appends them to whatever
		                // limitRdtypes already held. With an empty limitRdtypes and values A, B,
		                // C, the result is "A;B;C". count mirrors i, so no separator follows the
		                // last value. With no recordID values, the field is stored as sent.
		                for (int i = 0; i < recordIDArray.length; i++) {
		                    String readerType = recordIDArray[i];
		                    limitRdtypes += readerType;
		                    if (count < (recordIDArray.length - 1)){
		                        limitRdtypes += ";";
		                    }
		                    count ++;
		                }
		            }
					
					// The form date-times carry no seconds, so ":00" is appended: "yyyy-MM-dd
					// HH:mm" becomes "yyyy-MM-dd HH:mm:00". Any exception from
					// DateUtil.changeTimestamp lands in the catch below and is reported as a
					// failed add.
					Timestamp exchangeStartTime = DateUtil.changeTimestamp(exchangeStartDate+":00");
					Timestamp exchangeEndTime = DateUtil.changeTimestamp(exchangeEndDate+":00");
					
					// 当领取截止时间为空时，设置3000-01-01的这么一个灰常久远的时间作为无限制时间
					if (receiveEndDate.length() == 0 || receiveDateType == 1) {
					    // receiveDateType 1 triggers the far-future sentinel too, not only an
					    // empty end date. Any receive window typed into the form is then dropped,
					    // while receiveDateNum is stored as sent.
					    receiveStartDate = "3000-01-01 00:00";
					    receiveEndDate = "3000-01-01 00:00";
					}
					
					Timestamp receiveStartTime = DateUtil.changeTimestamp(receiveStartDate+":00");
					Timestamp receiveEndTime = DateUtil.changeTimestamp(receiveEndDate+":00");
					
					// The halving dates default to now when left empty. Given dates are widened to
					// whole days, start at 00:00:00 and end at 23:59:59, so the same day entered
					// in both fields covers that entire day.
					Timestamp scoreHalveStartDate = now;
					Timestamp scoreHalveEndDate = now;
					
					if (scoreHalveStartDateStr.length() != 0) {
					    scoreHalveStartDate = DateUtil.changeTimestamp(scoreHalveStartDateStr+" 00:00:00");
					}
					if (scoreHalveEndDateStr.length() != 0) {
					    scoreHalveEndDate = DateUtil.changeTimestamp(scoreHalveEndDateStr+" 23:59:59");
					}

					// The arguments must follow the DAO's create signature exactly. Many
					// neighbours share a type, ints and Timestamps, so a swapped pair still
					// compiles but stores values in the wrong columns.
					DAOFactory.getActionPresentDAO().create(
					                            libcode,
					                            categoryId,
					                            title,
					                            imageFilename,
					                            score,
					                            exchangeEndTime,
					                            receiveEndTime,
					                            exchangeLimitNum,
					                            isReaderLimit,
					                            inventoryNum,
					                            presentContent,
					                            exchangeInfo,
					                            curUser,
					                            now,
					                            state,
					                            curMinScore,
					                            isLimitRdtype,
					                            limitRdtypes,
					                            receiveSite,
					                            isSubmitRemark,
					                            isDiscount,
					                            discountRate,
					                            exchangeStartTime,
					                            keepBaseScore,
					                            isBirthdayCancel,
							                    isScoreHalve,
					                            scoreHalveStartDate,
					                            scoreHalveEndDate,
					                            scoreHalveLimitNum,
					                            receiveDateType,
					                            receiveDateNum,
					                            receiveStartTime);
					// isSuccess becomes 1 only after create returns. When create throws, both it
					// and the log entry (type 175) are skipped, and the edit page gets the
					// exception text in the message.
					isSuccess = 1;
					message = "记录添加成功！";

					SystemUtil.createSystemLog(curLibcode, 175, title, curUser, createIp, now);
				}
				catch (Exception e) {
					message = "记录添加失败！异常：" + e.toString();
				}


				// Reader type beans.
				Collection readerTypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
				// Present category beans.
				Collection presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);

				// The lookups above run after the try whether or not the save worked, so the form
				// can always be redrawn with the entered category preselected.
				target = "edit";

				request.setAttribute("Message", message);

				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", new Integer(categoryId));

				request.setAttribute("ReaderTypeBeans", readerTypeBeans);
				request.setAttribute("PresentCategoryBeans", presentCategoryBeans);
				request.setAttribute("IsSuccess", new Integer(isSuccess));
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * edit operation.
			 */
			else if (actionCmd.equals("edit")) {
				// Check for permission
				permission.ensureCanPresentUpdate();

				//Extract form field.
				int id = ParamUtil.getParameterInt(request, "id");

				// An unknown id throws from getBean. This branch has no local catch, so the
				// request then goes to the error forward.
				ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);
				int categoryId = actionPresentBean.getCategoryId();
				String libcode = actionPresentBean.getLibcode();

				int isSuccess = 0;

				// The stored libcode is replaced by the admin's code before the categories are
				// loaded, so the category list always belongs to the admin's library.
				libcode = curLibcode;

				// Reader type beans.
				Collection readerTypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
				// Present category beans.
				Collection presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);

				target = "edit";

				request.setAttribute("Libcode", libcode);
				request.setAttribute("ActionPresentBean", actionPresentBean);
				request.setAttribute("CategoryId", new Integer(categoryId));

				request.setAttribute("ReaderTypeBeans", readerTypeBeans);
				request.setAttribute("PresentCategoryBeans", presentCategoryBeans);
				request.setAttribute("IsSuccess", new Integer(isSuccess));
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * Receive present operation.
			 */
			else if (actionCmd.equals("receivePresent")) {
				// Check for permission
				permission.ensureCanExPresentReceive();

				//Extract form field.
				int id = ParamUtil.getParameterInt(request, "id");
				String cmd = ParamUtil.getParameter(request, "cmd");

				// The exchange record and its present are loaded up front, and either one missing
				// sends the request to the error forward. Without cmd "receive", the branch only
				// shows the record for confirmation.
				ActionExPresentBean actionExPresentBean = DAOFactory.getActionPresentDAO().getExPresentBean(id);
				ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(actionExPresentBean.getPresentId());
				String presentName = actionPresentBean.getTitle();
				String rdid = actionExPresentBean.getRdid();
				String libcode = actionExPresentBean.getLibcode();
				int score = actionExPresentBean.getScore();

                int isSuccess = 0;

                //ReaderBean
                ReaderBean readerBean = null;
                int readerFlag = 0;
                String rdname = "";
                // The reader lookup tries the main reader table, then the temporary one.
                // readerFlag records which one matched (1 main, 0 temporary), and readerBean stays
                // null when neither holds the id.
                try {
                    readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                    rdname = readerBean.getRdname();
                    readerFlag = 1;
                } catch (ObjectNotFoundException err2) {
                    try {
                        readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                        rdname = readerBean.getRdname();
                        readerFlag = 0;
                    } catch (ObjectNotFoundException err3) {
                    }
                }

				if (cmd.equals("receive")) {
	                try {
	                    // State 1 is the received state, the same value the present list counts as
	                    // received. The record is stamped with now and the admin name. Then log
	                    // type 182 is written and the reader gets a message naming the present.
	                    DAOFactory.getActionPresentDAO().updateExPresent(id, now, curUser, 1);
	                    isSuccess = 1;
	                    message = "领取礼品成功！";
	                    SystemUtil.createSystemLog(curLibcode, 182, "礼品名称:"+presentName, curUser, createIp, now);
	                    
	                    String messageContent = "兑换礼品领取，礼品名称："+presentName+"。";
                        SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
	                    
	                    //ReaderBean
                        try {
                            // The reader lookup is repeated after a successful receive, and its
                            // result replaces the one loaded before the update.
                            readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                            rdname = readerBean.getRdname();
                            readerFlag = 1;
                        } catch (ObjectNotFoundException err2) {
                            try {
                                readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                                rdname = readerBean.getRdname();
                                readerFlag = 0;
                            } catch (ObjectNotFoundException err3) {
                            }
                        }
	                    
	                }
	                catch (Exception e) {
	                    // isSuccess is already 1 once updateExPresent returns. A later failure in
	                    // logging or messaging can therefore show this failure text with isSuccess
	                    // still 1.
	                    message = "领取失败，处理出现异常！";
	                }
				}

				target = "receivePresent";

				request.setAttribute("Message", message);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("ReaderBean", readerBean);
				request.setAttribute("ActionPresentBean", actionPresentBean);
                request.setAttribute("ActionExPresentBean", actionExPresentBean);
                request.setAttribute("IsSuccess", new Integer(isSuccess));
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * Delete present operation.
			 */
			else if (actionCmd.equals("deletePresent")) {
				// Check for permission
				permission.ensureCanExPresentDelete();

				//Extract form field.
				int id = ParamUtil.getParameterInt(request, "id");
				String cmd = ParamUtil.getParameter(request, "cmd");

				ActionExPresentBean actionExPresentBean = DAOFactory.getActionPresentDAO().getExPresentBean(id);
				ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(actionExPresentBean.getPresentId());
				String presentName = actionPresentBean.getTitle();
				String rdid = actionExPresentBean.getRdid();
				String libcode = actionExPresentBean.getLibcode();
				int score = actionExPresentBean.getScore();

                int isSuccess = 0;

                // A received record (state 1) can never be deleted here. Any other state first
                // gets a confirmation warning, and the deletion happens only on a second request
                // carrying cmd "delete".
                if (actionExPresentBean.getState() == 1) {
                    message = "记录处于“已领取”状态，不允许删除！";
                } else {
                    message = "警告：如果确认删除请点击“删除”按钮！";
                }

                //ReaderBean
                ReaderBean readerBean = null;
                int readerFlag = 0;
                String rdname = "";
                try {
                    readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                    rdname = readerBean.getRdname();
                    readerFlag = 1;
                } catch (ObjectNotFoundException err2) {
                    try {
                        readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                        rdname = readerBean.getRdname();
                        readerFlag = 0;
                    } catch (ObjectNotFoundException err3) {
                    }
                }

				if (cmd.equals("delete")) {
					if (actionExPresentBean.getState() != 1) {
	                    try {
	                        // The steps run in this order: delete the exchange record, put one
	                        // unit back into the present's inventory, then refund the record's
	                        // score to the reader and log the refund. Each step is a separate DAO
	                        // call, so a failure partway leaves the earlier steps done while the
	                        // message reports failure.
	                        DAOFactory.getActionPresentDAO().deleteExPresent(id);
	                        message = "删除兑换记录成功！";
	                        
	                        if (actionExPresentBean.getState() != 1) {
	                            // 当前状态不是已领取状态，将产品库存返还
	                            DAOFactory.getActionPresentDAO().increasePresentInventory(actionExPresentBean.getPresentId());
	                        }
	                        // The refund needs a reader. When neither reader table holds the rdid,
	                        // the record is still deleted and the inventory restored, but no
	                        // points are credited and the message leaves out the refund.
	                        // readerFlag picks the DAO: for a temporary reader with a 50-point
	                        // record, 50 is credited through getTmpReaderDAO.
	                        if (actionExPresentBean.getState() != 1 && readerBean != null) {
	                            if (readerFlag == 1) {
	                                DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(), actionExPresentBean.getScore());
	                            } else {
	                                DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(), actionExPresentBean.getScore());
	                            }
	                            
	                            String content = "取消兑换礼品返还积分，礼品名称："+presentName+"（"+actionExPresentBean.getScore()+"分）";
	                            // The integral log entry has type "202" and carries the record's
	                            // score and readerFlag, so the main/temporary distinction is kept.
	                            // It is written under the admin's library code.
	                            DAOFactory.getIntegralLogDAO().create(curLibcode, 
	                                                                 readerBean.getRdid(), 
	                                                                 readerBean.getRdname(), 
	                                                                 readerFlag, 
	                                                                 "202", 
	                                                                 0, 
	                                                                 actionExPresentBean.getScore(), 
	                                                                 content, 
	                                                                 curUser, 
	                                                                 createIp, 
	                                                                 now);
	                            
	                            // The plain success text is replaced by one that ends with the
	                            // refunded score, for example 50.
	                            message = "删除兑换记录成功！返回积分：" + actionExPresentBean.getScore() + "。";
	                            
	                        }
	                        
	                        isSuccess = 1;
	                        // Log type 181 is the same code written when exchange records are
	                        // deleted from the exchange list.
	                        SystemUtil.createSystemLog(curLibcode, 181, presentName, curUser, createIp, now);
	                    }
	                    catch (Exception e) {
	                        message = "删除失败，处理出现异常！";
	                    }
                    }
				}

				target = "deletePresent";

				request.setAttribute("Message", message);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("ReaderBean", readerBean);
				request.setAttribute("ActionPresentBean", actionPresentBean);
                request.setAttribute("ActionExPresentBean", actionExPresentBean);
                request.setAttribute("IsSuccess", new Integer(isSuccess));
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * Update operation.
			 */
			else if (actionCmd.equals("update")) {
				// Check for permission
				permission.ensureCanPresentUpdate();

				//Extract form field.
				String libcode = ParamUtil.getParameter(request, "libcode");
				int id = ParamUtil.getParameterInt(request, "id");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId");
				String title = ParamUtil.getParameter(request, "title");
				int score = ParamUtil.getParameterInt(request, "score");
				String exchangeStartDate = ParamUtil.getParameter(request, "exchangeStartDate");
				String exchangeEndDate = ParamUtil.getParameter(request, "exchangeEndDate");
				String receiveStartDate = ParamUtil.getParameter(request, "receiveStartDate");
				String receiveEndDate = ParamUtil.getParameter(request, "receiveEndDate");
				int exchangeLimitNum = ParamUtil.getParameterInt(request, "exchangeLimitNum");
				int inventoryNum = ParamUtil.getParameterInt(request, "inventoryNum");
				// These two fields are read with request.getParameter instead of ParamUtil, so
				// they can be null; they are defaulted to "" just below.
				String presentContent = request.getParameter("presentContent");
				String exchangeInfo = request.getParameter("exchangeInfo");
				int isReaderLimit = ParamUtil.getParameterInt(request, "isReaderLimit", 0);
				String imageFilename = ParamUtil.getParameter(request, "imageFilename");
				int state = ParamUtil.getParameterInt(request, "state");
				int curMinScore = ParamUtil.getParameterInt(request, "curMinScore");
				
				int isLimitRdtype = ParamUtil.getParameterInt(request, "isLimitRdtype", 0);
                String limitRdtypes = ParamUtil.getParameter(request, "limitRdtypes");
                String receiveSite =  ParamUtil.getParameter(request, "receiveSite");
                
                int isSubmitRemark = ParamUtil.getParameterInt(request, "isSubmitRemark", 0);
                int isDiscount = ParamUtil.getParameterInt(request, "isDiscount", 0);
                int discountRate = ParamUtil.getParameterInt(request, "discountRate", 0);
                int keepBaseScore = ParamUtil.getParameterInt(request, "keepBaseScore", 0);
                int isBirthdayCancel = ParamUtil.getParameterInt(request, "isBirthdayCancel", 0);
                int isScoreHalve = ParamUtil.getParameterInt(request, "isScoreHalve", 0);
                
                String scoreHalveStartDateStr = ParamUtil.getParameter(request, "scoreHalveStartDate");
                String scoreHalveEndDateStr = ParamUtil.getParameter(request, "scoreHalveEndDate");
                int scoreHalveLimitNum = ParamUtil.getParameterInt(request, "scoreHalveLimitNum", 0);
                
                int receiveDateType = ParamUtil.getParameterInt(request, "receiveDateType", 0);
                int receiveDateNum = ParamUtil.getParameterInt(request, "receiveDateNum", 0);
                
                String[] recordIDArray = request.getParameterValues("recordID");

				if (presentContent == null) {
	                presentContent = "";
	            }

				if (exchangeInfo == null){
	                exchangeInfo = "";
	            }

				int isSuccess = 0;

				// libcode is pinned to the admin's code, but update takes no libcode argument.
				// Ownership is checked against the stored row instead.
				libcode = curLibcode;

				try {
				    // Limit reader type.
                    if (recordIDArray != null) {
                        int count = 0;
                        for (int i = 0; i < recordIDArray.length; i++) {
                            String readerType = recordIDArray[i];
                            limitRdtypes += readerType;
                            if (count < (recordIDArray.length - 1)){
                                limitRdtypes += ";";
                            }
                            count ++;
                        }
                    }
                    
                    // Same date handling as in add: ":00" is appended, the far-future sentinel
                    // marks an unlimited receive window, and the whole-day halving bounds default
                    // to now.
                    Timestamp exchangeStartTime = DateUtil.changeTimestamp(exchangeStartDate+":00");
                    Timestamp exchangeEndTime = DateUtil.changeTimestamp(exchangeEndDate+":00");
                    
                    // 当领取截止时间为空时，设置3000-01-01的这么一个灰常久远的时间作为无限制时间
                    if (receiveEndDate.length() == 0 || receiveDateType == 1) {
                        receiveStartDate = "3000-01-01 00:00";
                        receiveEndDate = "3000-01-01 00:00";
                    }
                    
                    Timestamp receiveStartTime = DateUtil.changeTimestamp(receiveStartDate+":00");
                    Timestamp receiveEndTime = DateUtil.changeTimestamp(receiveEndDate+":00");
                    
                    Timestamp scoreHalveStartDate = now;
                    Timestamp scoreHalveEndDate = now;
                    
                    if (scoreHalveStartDateStr.length() != 0) {
                        scoreHalveStartDate = DateUtil.changeTimestamp(scoreHalveStartDateStr+" 00:00:00");
                    }
                    if (scoreHalveEndDateStr.length() != 0) {
                        scoreHalveEndDate = DateUtil.changeTimestamp(scoreHalveEndDateStr+" 23:59:59");
                    }
                    // The ownership check runs after the parsing, just before the write. A present
                    // of another library raises an exception that the catch turns into a failure
                    // message, and nothing is written.
                    ActionPresentBean ownBean = DAOFactory.getActionPresentDAO().getBean(id);
                    if (!curLibcode.equals(ownBean.getLibcode())) {
                        throw new IllegalArgumentException("无权修改该礼品！");
                    }
                    
                    // A positional list like create's, without libcode, creator and creation time.
                    // Its order must match the DAO's update signature.
                    DAOFactory.getActionPresentDAO().update(id, categoryId, title, imageFilename, score, 
                                                 exchangeEndTime, receiveEndTime, exchangeLimitNum, isReaderLimit, 
                                                 inventoryNum, presentContent, exchangeInfo, state, curMinScore,
                                                 isLimitRdtype, limitRdtypes, receiveSite, isSubmitRemark, isDiscount, 
                                                 discountRate, exchangeStartTime, keepBaseScore, isBirthdayCancel, isScoreHalve,
                                                 scoreHalveStartDate, scoreHalveEndDate, scoreHalveLimitNum, receiveDateType, receiveDateNum, receiveStartTime);
                    isSuccess = 1;
                    message = "记录修改成功！";
					SystemUtil.createSystemLog(curLibcode, 176, title, curUser, createIp, now);
				}
				catch (Exception e) {
					message = "记录修改失败！异常：" + e.toString();
				}
				
				// The present is re-read after the attempt, so the form shows what is stored, not
				// what was submitted. An unknown id throws here and sends the request to the error
				// forward even after a failed update.
				ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);

				// Reader type beans.
				Collection readerTypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
				// Present category beans.
				Collection presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);

				target = "edit";

				request.setAttribute("Message", message);

				request.setAttribute("Libcode", libcode);
				request.setAttribute("CategoryId", new Integer(categoryId));

				request.setAttribute("ReaderTypeBeans", readerTypeBeans);
				request.setAttribute("ActionPresentBean", actionPresentBean);
				request.setAttribute("PresentCategoryBeans", presentCategoryBeans);
				request.setAttribute("IsSuccess", new Integer(isSuccess));
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * prepareUpload operation.
			 */
			else if (actionCmd.equals("prepareUpload")) {
				// Check for permission
				permission.ensureCanPresentAdd();

				// Only checks the add permission and selects the upload page.
				target = "prepareUpload";
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * deletePicXml operation.
			 */
			else if (actionCmd.equals("deletePicXml")) {
				// Check for permission
				permission.ensureCanPresentAdd();

				//Extract form field.
				String imageFilename = ParamUtil.getParameter(request, "imageFilename");
				// state is the result flag in the XML. It becomes 1 only when a file inside the
				// picture folder existed and delete was called. An empty name, a name outside the
				// folder or a missing file leaves it 0.
				int state = 0;

				try {
					if (imageFilename == null){
						imageFilename = "";
		            }
					if (imageFilename.length() != 0){
						// 删除图片
						try {
							// An exception while resolving the path is swallowed here. state then
							// stays 0 and the message keeps its earlier value, normally empty.
							File picFile = getPresentPicFile(request.getRealPath("/presentpic"), imageFilename);
							if (picFile != null && picFile.isFile()){
								picFile.delete();
								state = 1;
								message = "删除图片成功！";
		                    }
							else{
								message = "删除图片失败！";
		                    }
						}
		                catch (Exception err1){}
					}
				}
				catch (Exception e) {
					message = "删除图片异常：" + e.toString();
				}

				// The reply is a small XML document declaring GBK, holding state and message. It
				// is written straight to the response through XmlUtil, matching the request
				// encoding set at the start of execute.
				StringBuffer xmlBuff = new StringBuffer();
	            xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
	            xmlBuff.append("<attachment>\n");
	            xmlBuff.append("<state>").append(state).append("</state>\n");
	            xmlBuff.append("<message>").append(message).append("</message>\n");
	            xmlBuff.append("</attachment>\n");

	            XmlUtil.showXMLPage (response, xmlBuff.toString());

	            // null tells Struts that the response is already written, so no forward is looked
	            // up.
	            return null;
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * listActionSendSms operation.
			 */
			else if (actionCmd.equals("listActionSendSms")) {
				// Check for permission
				permission.ensureCanSendSmsList();

				//Extract form field.
				String libcode = ParamUtil.getParameter(request, "libcode");
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String cmd = ParamUtil.getParameter(request, "cmd");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");

				// libcode is pinned to the admin's code, so the length test below is always true
				// and every send-log query is limited to that library.
				libcode = curLibcode;

				// Check string forbidden
				if (StringUtil.isForbiddenString(searchName)){
					searchName = "";
		        }
				if (StringUtil.isForbiddenChar(searchName)){
					searchName = "";
		        }

				if (StringUtil.isForbiddenString(searchKey)){
					searchKey = "";
		        }
				if (StringUtil.isForbiddenChar(searchKey)){
					searchKey = "";
		        }

				// Send-log records are deleted through the eticket DAO. A failed single delete
				// leaves the message empty instead of reporting an error. The batch path counts
				// only the deletes that returned, and a non-numeric id aborts to the error
				// forward.
				if (cmd.equals("delete")) {
					// Check for permission
					permission.ensureCanSendSmsDelete();

					int id = ParamUtil.getParameterInt(request, "id");
					try {

						DAOFactory.getActionEticketDAO().deleteActionSendSms(id);

						message = "记录删除成功！";
					}
					catch (Exception e) {
					}
                }
				else if (cmd.equals("deleteBatch")) {
					// Check for permission
					permission.ensureCanSendSmsDelete();

					String[] idsArray = request.getParameterValues("ids");
					int success = 0;
                    for (int i = 0; i < idsArray.length; i++) {
                        String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try {

                            DAOFactory.getActionEticketDAO().deleteActionSendSms(id);

                            success ++;
						}
						catch (Exception err) {
						}
                    }
                    message = "删除成功记录" + success + "！";
				}


				String sort = "send_time";
				String order = "DESC";

				String keyLimit = "";

				if (libcode.length() != 0) {
	                keyLimit = "libcode = '"+libcode+"'";
	            }
				
				if (searchKey.length() != 0) {
				    if (keyLimit.length() != 0){
				        keyLimit += " AND ";
				    }
					// searchName supplies the column and searchKey the value to match. Example:
					// searchName "rdid" with searchKey "R1" appends "rdid = 'R1'". When searchKey
					// is empty, no condition is added.
					keyLimit += searchName + " = '"+searchKey+"'";
	            }

                // The count and the page share keyLimit, so the pager agrees with the rows; newest
                // send_time comes first.
                int totalBeans = DAOFactory.getActionEticketDAO().getNumberOfActionSendSmsBeansLimit(keyLimit);
	            Collection actionSendSmsBeans = DAOFactory.getActionEticketDAO().getActionSendSmsBeansLimit(offset, rows, sort, order, keyLimit);

	            Collection pLibcodeBeans = new ArrayList();
	            if (curLibcode.equals("999")) {
		            pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
		        }

				target = "listActionSendSms";

				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ActionSendSmsBeans", actionSendSmsBeans);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("TotalBeans", new Integer(totalBeans));
				request.setAttribute("offset", new Integer(offset));
				request.setAttribute("Order", order);
				request.setAttribute("Rows", new Integer(rows));
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
			}
			/////////////////////////////////////////////////////////////////
			/**
			 * listPresentReader operation.
			 */
			else if (actionCmd.equals("listPresentReader")) {
				// Check for permission
				permission.ensureCanExPresentReceive();

				//Extract form field.
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String timeName = ParamUtil.getParameter(request, "timeName");
				String actStartDate = ParamUtil.getParameter(request, "actStartDate");
				String actEndDate = ParamUtil.getParameter(request, "actEndDate");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int isSearch = ParamUtil.getParameterInt(request, "isSearch", 0);
				String actionDate = ParamUtil.getParameter(request, "actionDate");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String currentRdid = ParamUtil.getParameter(request, "currentRdid");
				String cmd = ParamUtil.getParameter(request, "cmd");
				// The repeated "ids" values are present-reader record ids, used only by cmd
				// "batchDelete". Every text filter below, reader ids included, is blanked when it
				// fails either StringUtil check.
				String[] actionIdArray = request.getParameterValues("ids");
				
				// Check string forbidden
				if (StringUtil.isForbiddenString(timeName)){
					timeName = "";
		        }
				if (StringUtil.isForbiddenChar(timeName)){
					timeName = "";
		        }

				if (StringUtil.isForbiddenString(rdid)){
					rdid = "";
		        }
				if (StringUtil.isForbiddenChar(rdid)){
					rdid = "";
		        }

				if (StringUtil.isForbiddenString(actStartDate)){
					actStartDate = "";
		        }
				if (StringUtil.isForbiddenChar(actStartDate)){
					actStartDate = "";
		        }

				if (StringUtil.isForbiddenString(actEndDate)){
					actEndDate = "";
		        }
				if (StringUtil.isForbiddenChar(actEndDate)){
					actEndDate = "";
		        }

				if (StringUtil.isForbiddenString(actionDate)){
					actionDate = "";
		        }
				if (StringUtil.isForbiddenChar(actionDate)){
					actionDate = "";
		        }

				if (StringUtil.isForbiddenString(searchName)){
					searchName = "";
		        }
				if (StringUtil.isForbiddenChar(searchName)){
					searchName = "";
		        }

				if (StringUtil.isForbiddenString(rdid)){
					rdid = "";
		        }
				if (StringUtil.isForbiddenChar(rdid)){
					rdid = "";
		        }

				if (StringUtil.isForbiddenString(currentRdid)){
					currentRdid = "";
		        }
				if (StringUtil.isForbiddenChar(currentRdid)){
					currentRdid = "";
		        }

	            if (StringUtil.isForbiddenString(searchKey)){
	                searchKey = "";
	            }
	            if (StringUtil.isForbiddenChar(searchKey)){
	                searchKey = "";
	            }

	            String sort = "enter_for_number ASC";

	            libcode = curLibcode;
	            
	            int totalBeans = 0;
	            
	            // Defaults: timeName "actDate" selects the activity-period filter, and both dates
	            // default to today. A first visit therefore shows specials whose activity covers
	            // today or ends today.
	            if (timeName.length() == 0){
                    timeName = "actDate";
                }
	            
	            if (actStartDate.length() == 0){
	                actStartDate = DateUtil.formatDate(now);
	            }
	            
	            if (actEndDate.length() == 0){
                    actEndDate = DateUtil.formatDate(now);
                }
	            
              //Libcode beans
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                
                // Parent category
                Collection parentCategoryBeans = new ArrayList();
                Collection childCategoryBeans = new ArrayList();
                
                // libcode was pinned to curLibcode above, so these loads always run. The PLibcode
                // list is loaded for every admin here, not only for "999". With per-user category
                // limiting on and a non-empty id list on the admin, parents narrow to the admin's
                // ids and children to those under them; "3;5" becomes "3,5". If no children come
                // back, the library-wide child list is kept.
                if (libcode.length() != 0){
                    parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
                    childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
                    // 默认管理员自己管理的类别
                    if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
                        String pIds = onlineAdmin.getActionCategoryIds();
                        String cIds = "0";
                        if (pIds == null || "".equals(pIds)) {
                        } else {
                            pIds = pIds.replace(";", ",");
                           parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
                           
                           Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
                           if(cIdsArray.size()!=0){
                               cIds = StringUtils.join(cIdsArray.toArray(), ",");
                               childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
                           }
                        }
                    }
                }
                
                int isSignSuccess = 0;
	            
	            String sortAndOrder = "";
	            Collection dateArrangeBeans = new ArrayList();
	            DateArrangeBean dateArrangeBean = null;
	            
	            // 查询出当前名称下全部的对应活动类型
                String specialQuery = "is_give_gift = 1 AND libcode = '"+libcode+"'";
                
                // specialQuery is a WHERE fragment selecting gift-giving specials in the admin's
                // library. A chosen parent category (pId 0) widens it to its children plus itself:
                // children 7 and 8 under parent 3 give "category_id IN (7,8,3)". A child category,
                // a parent without children or a failed lookup matches the single id.
                if (categoryId != 0) {
                    String childCategoryIds = "";
                    try {
                        IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
                        if (categoryBean.getPId() == 0) {
                            // 当前选择的类别是父分类
                            Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
                            int count = 0;
                            for (Iterator categoryIter = childBeans.iterator(); categoryIter.hasNext();) {
                                IntegralActCategoryBean childBean = (IntegralActCategoryBean) categoryIter.next();
                                childCategoryIds += childBean.getId();
                                if (count < (childBeans.size() -1)){
                                    // count tracks the position, so a comma goes only between ids.
                                    childCategoryIds += ",";
                                }
                                count ++;
                            }
                        }
                    } catch (Exception err) {
                    }
                    if (childCategoryIds.length() != 0) {
                        specialQuery += " AND category_id IN (" + childCategoryIds + "," + categoryId + ")";
                    } else {
                        specialQuery += " AND category_id = " + categoryId;
                    }
                } else {
                    // 默认管理员自己管理的类别
                    if (NetOfficeConfig.getIsUserLimitCategory() == 1) {
                        // With no category chosen and per-user limiting on, the allowed set is the
                        // admin's parent ids plus their children. Parents "3;5" with children 7
                        // and 8 give "IN (7,8, 3,5)", and an admin without category ids gets "IN
                        // (0)". A non-empty CommonUtil child-id string adds a second IN condition
                        // that must hold too.
                        String pIds = onlineAdmin.getActionCategoryIds();
                        String cIds = "0";
                        if (pIds == null || "".equals(pIds)) {
                        } else {
                            pIds = pIds.replace(";", ",");
                            
                            Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
                            if (cIdsArray.size() != 0) {
                                cIds = StringUtils.join(cIdsArray.toArray(), ",");
                            }
                            cIds += ", " + pIds;
                        }
                        specialQuery += "AND category_id IN ("+cIds+")";
                    }
                    String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
                    if (childCategoryIdsStr.length() != 0) {
                        specialQuery += " AND category_id IN ("+childCategoryIdsStr+")";
                    }
                }
                
                // actStartDate is never empty here because of the defaults above, so a date filter
                // is always applied. "createDate" filters on creation day. Any other timeName
                // keeps specials that span the whole range or end inside it. For a range D1 to D2:
                // one running from before D1 to after D2 matches; one ending between D1 and D2
                // matches; one starting after D2 does not.
                if (actStartDate.length() != 0) {
                    if (timeName.equals("createDate")) {
                        specialQuery += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '"+actStartDate+"'" + " AND " + "TO_CHAR(create_time, 'YYYY-MM-DD') <= '"+actEndDate+"'";
                    } else {
                        specialQuery += " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '"+actStartDate+"'" + " AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '"+actEndDate+"')" + 
                                " OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '"+actStartDate+"'" + " AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '"+actEndDate+"'))";
                    }
                }
                
                Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);
                // With no specialId requested, the first special the DAO returns is selected, so
                // the page opens on a special whenever any matches. specialId stays 0 when the
                // query returns nothing.
                if (specialId == 0) {
                    for (Iterator specialIter = specialBeans.iterator(); specialIter.hasNext();) {
                        IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter.next();
                        specialId = specialBean.getId();
                        break;
                    }
                }
				
				IntegralActSpecialBean integralActSpecialBean = null;
				// The time fields default to now and the scores to 0, so the page has values even
				// when no special is selected or loading it fails.
				Timestamp signInStartTime = now;
				Timestamp signInEndTime = now;
				Timestamp actEndTime = now;
				Timestamp drawPrizeStartTime = now;
				Timestamp drawPrizeEndTime = now;

				int isDrawNeedWx = 0;
				String specialName = "";

				int isSendEticket = 0;
				int actScores = 0;
				int onTimeScore = 0;
				int laterScore = 0;
				int leaveScore = 0;
				int nonArrivalScore = 0;
				int leaveEarlyScore = 0;

				int actType = 0;
				int enterForLimitNum = 0;
				int enterForNumber = 0;
				int actScore2 = 0;
				int hourScore = 0;
				int isGiveGift = 0;
				ActionGiftBean actionGiftBean = null;
				String giftName = "";
				
				// Loading the special replaces libcode with the special's own code. That code is
				// then used by the system log entries below. Any failure is swallowed, leaving the
				// defaults and a null IntegralActSpecialBean.
				if (specialId != 0){
				    try {
	                    integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);

	                    specialName = integralActSpecialBean.getName();
	                    actType = integralActSpecialBean.getActType();
	                    libcode = integralActSpecialBean.getLibcode();

	                    isSendEticket = integralActSpecialBean.getIsSendEticket();
	                    actScores = integralActSpecialBean.getActScores();
	                    laterScore = integralActSpecialBean.getLaterScore();
	                    onTimeScore = integralActSpecialBean.getOnTimeScore();
	                    leaveScore = integralActSpecialBean.getLeaveScore();
	                    nonArrivalScore = integralActSpecialBean.getNonArrivalScore();
	                    leaveEarlyScore = integralActSpecialBean.getLeaveEarlyScore();

	                    signInStartTime = integralActSpecialBean.getSignStartTime();
	                    signInEndTime = integralActSpecialBean.getSignEndTime();
	                    actEndTime = integralActSpecialBean.getActEndTime();
	                    enterForLimitNum = integralActSpecialBean.getEnterForLimitNum();
	                    actScore2 = integralActSpecialBean.getActScore2();
	                    hourScore = integralActSpecialBean.getHourScore();
	                    
	                    drawPrizeStartTime = integralActSpecialBean.getDrawGiftStartTime();
                        drawPrizeEndTime = integralActSpecialBean.getDrawGiftEndTime();

                        isDrawNeedWx = integralActSpecialBean.getIsDrawNeedWx();
                        
	                    isGiveGift = integralActSpecialBean.getIsGiveGift();
	                    
	                    // The gift is looked up only for specials flagged to give one. A missing
	                    // gift leaves actionGiftBean null and giftName empty.
	                    if (isGiveGift == 1) {
	                        try {
	                            actionGiftBean = DAOFactory.getActionPresentDAO().getActionGiftBeanBySpecialId(specialId);
	                            giftName = actionGiftBean.getTitle();
	                        } catch (Exception err2) {
                            }
	                    }
	                }
	                catch (Exception err1){
	                }
				}
				
				// Delete batch.
                if (cmd.equals("batchDelete")) {
                    // Each record is read first so its reader id can go into the log (type 245),
                    // then deleted. Ids that fail are skipped without being counted, while a
                    // non-numeric id throws to the error forward.
                    int success = 0;
                    
                    try {
                        actionGiftBean = DAOFactory.getActionPresentDAO().getActionGiftBeanBySpecialId(specialId);
                        giftName = actionGiftBean.getTitle();
                    } catch (Exception err2) {
                    }
                    
                    for (int i = 0; i < actionIdArray.length; i++) {
                        String actionIdStr = actionIdArray[i];
                        int rankId = Integer.parseInt(actionIdStr);
                        try {
                            ActionPresentReaderBean presentReaderBean = DAOFactory.getActionPresentDAO().getActionPresentReaderBean(rankId);
                            
                            DAOFactory.getActionPresentDAO().deletePresentReader(rankId);
                            success ++;
                            
                            String content = "证号："+presentReaderBean.getRdid()+"，礼品名称："+giftName;
                            SystemUtil.createSystemLog(libcode, 245, content, curUser, createIp, now);
                        }
                        catch (Exception err) {
                        }
                    }
                    message = "成功删除记录（" + success + "）";
                }
                
                // Registration
                else if (cmd.equals("receiveGift")) {
                    //判断当前活动是否设置了礼品
                    if (isGiveGift == 1) {
                        // The checks run in a fixed order and share isPass, and each failing check
                        // overwrites message, so the page shows the last failure reached. The
                        // participation and deadline checks always run; the credit, WeChat and
                        // duplicate checks run only while isPass is still true.
                        try {
                            actionGiftBean = DAOFactory.getActionPresentDAO().getActionGiftBeanBySpecialId(specialId);
                            giftName = actionGiftBean.getTitle();
                            
                            int isGiftNeedReader = actionGiftBean.getIsNeedReader();
                            int isGiftNeedCredit = actionGiftBean.getIsNeedCredit();
                            int isGiftNeedWeixin = actionGiftBean.getIsNeedWeixin();
                            
                            java.sql.Timestamp receiveEndTime = actionGiftBean.getReceiveEndTime();
                            
                            boolean isPass = true;
                            
                            // 判断是否参与了活动
                            String readerActionLimit = "special_id = "+specialId+" AND rdid = '"+currentRdid+"' AND attendance_state  IN (1, 2, 4)";
                            // Attendance states 1, 2 and 4 count as having taken part in the
                            // special. A reader with only other states, or with no record, fails
                            // this check.
                            int readerActionNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(readerActionLimit);
                            if (readerActionNumber == 0) {
                                isPass = false;
                                message = "读者没有参与活动，不允许领取登记！";
                            }
                            
                            // 判断当前读者限制
                            if (isGiftNeedReader == 1) {
                                // With isNeedReader set, the id must exist in the main reader
                                // table. A reader found only among temporary readers, or not found
                                // at all, fails.
                                try {
                                    ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(currentRdid);
                                } catch (ObjectNotFoundException err2) {
                                    isPass = false;
                                    message = "赠送礼品限定了持证读者，注册读者不允许领取登记！";
                                }
                            }
                            
                            // 判断当前读者信用限制
                            if (isGiftNeedCredit == 1) {
                                if (isPass) {
                                    try {
                                        // Both credit and blacklist are checked. A non-empty text
                                        // from either CreditUtil call fails the reader, and the
                                        // blacklist message wins when both fail. Exceptions from
                                        // these calls are ignored, so the reader passes this check
                                        // whenever CreditUtil throws.
                                        String creditMessage = CreditUtil.checkReaderCredit(curLibcode, currentRdid);
                                        if (creditMessage.length() != 0) {
                                            isPass = false;
                                            message = "当前读者有不良信用记录，不允许领取登记！";
                                        }
                                        String blacklistMessage = CreditUtil.checkReaderBlacklist(curLibcode, currentRdid);
                                        if (blacklistMessage.length() != 0) {
                                            isPass = false;
                                            message = "当前读者被列入黑名单，不允许领取登记！";
                                        }
                                    } catch (Exception err2) {
                                    }
                                }
                            }
                            
                            // 判断当前读者微信限制
                            if (isGiftNeedWeixin == 1) {
                                if (isPass) {
                                    try {
                                        // The WeChat binding is confirmed by counting WeChat
                                        // reader rows for this rdid; a count of zero fails.
                                        String limit = "rdid = '"+currentRdid+"'";
                                        int count = DAOFactory.getReaderDAO().getNumberOfWeixinReaderBeansByLimit(limit);
                                        if (count == 0) {
                                            isPass = false;
                                            message = "赠送礼品限定有绑定微信的读者，不允许领取登记！";
                                        }
                                    } catch (Exception err2) {
                                    }
                                }
                            }
                            
                            // 判断礼品领取截止时间
                            if (receiveEndTime.before(now)) {
                                // receiveEndTime is compared to now regardless of the earlier
                                // results, so an expired gift always ends with the deadline
                                // message.
                                isPass = false;
                                message = "已过礼品领取的截止时间："+DateUtil.formatWatchTime(receiveEndTime) + "，不允许领取登记！";
                            }
                            
                            // 判断当前读者是否已经领取过了
                            if (isPass) {
                                // One registration per reader per special: any existing
                                // present-reader row for the pair refuses a second one.
                                String checkLimit = "special_id = "+specialId+" AND rdid = '"+currentRdid+"'";
                                int checkCount = DAOFactory.getActionPresentDAO().getNumberOfPresentReaderBeansLimit(checkLimit);
                                if (checkCount != 0) {
                                    isPass = false;
                                    message = "证号："+currentRdid+"，已经领取登记过了，不允许重复登记！";
                                }
                            }

                            if (isPass) {
                                try {
                                    // The registration is stored under the admin's library code.
                                    // The log entry (type 244) uses libcode, which holds the
                                    // special's code once a special was loaded.
                                    DAOFactory.getActionPresentDAO().createPresentReader(curLibcode, specialId, currentRdid, curUser, now);
                                    
                                    message = "领取礼品登记成功！";
                                    
                                    String content = "证号："+currentRdid+"，礼品名称："+giftName;
                                    SystemUtil.createSystemLog(libcode, 244, content, curUser, createIp, now);
                                } catch (Exception err2) {
                                    message = "领取礼品登记失败！";
                                }
                            }
                        } catch (ObjectNotFoundException err3) {
                            // Only an ObjectNotFoundException from the gift lookup becomes a
                            // message here. Other exceptions from the checks above reach the outer
                            // catch and the error forward.
                            message = "活动信息没有设置礼品相关信息！不允许领取登记";
                        }
                    } else {
                        message = "当前活动有没有设置赠送礼品，不允许领取登记";
                    }
                }
                
                ///////////////////////////////////////////////////////////////////////
                // Present reader beans.
                
                totalBeans = 0;
                String actionLimit = "";
                Collection actionPresentReaderBeans = new ArrayList();
                
                // Registrations are listed only for a selected special, newest first. When
                // currentRdid is set, the list is narrowed with the rdid parameter's value.
                if (specialId != 0) {
                    
                    String limit = "special_id = "+specialId;
                    
                    if (currentRdid.length() != 0) {
                        limit +=  " AND rdid = '"+rdid+"'";
                    }
                    
                    totalBeans = DAOFactory.getActionPresentDAO().getNumberOfPresentReaderBeansLimit(limit);
                    
                    actionPresentReaderBeans = DAOFactory.getActionPresentDAO().getPresentReaderBeansLimit(offset, rows, "create_time", "DESC", limit);
                    
                    // Each row is filled from the main reader table, or from the temporary one
                    // when that fails. The mobile field takes the reader's rdloginid. Rows whose
                    // reader is in neither table are left as loaded.
                    for (Iterator actionIter = actionPresentReaderBeans.iterator(); actionIter.hasNext();) {
                        ActionPresentReaderBean actionPresentReaderBean = (ActionPresentReaderBean) actionIter.next();
                        String actionRdid = actionPresentReaderBean.getRdid();
                        // 读本人信息
                        try {
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(actionRdid);
                            actionPresentReaderBean.setMobile(readerBean.getRdloginid());
                            actionPresentReaderBean.setRdname(readerBean.getRdname());
                            actionPresentReaderBean.setRdsex(readerBean.getRdsex());
                            actionPresentReaderBean.setRdcertify(readerBean.getRdcertify());
                        } catch (Exception err) {
                            try {
                                ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(actionRdid);
                                actionPresentReaderBean.setMobile(readerBean.getRdloginid());
                                actionPresentReaderBean.setRdname(readerBean.getRdname());
                                actionPresentReaderBean.setRdsex(readerBean.getRdsex());
                                actionPresentReaderBean.setRdcertify(readerBean.getRdcertify());
                            } catch (Exception err2) {
                            }
                        }
                    }
                }
                
                ReaderBean readerBean = null;
                if (rdid.length() != 0) {
                    // When the library's supplement-card setting is 1 and rdid matches neither a
                    // reader nor a temporary reader, rdid is treated as a card number and replaced
                    // by the reader id it maps to. An empty result or any error keeps the value as
                    // typed.
                    int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
                    // 读者和临时读者都查不到时，按补证卡号查找证号
                    if (isSupplementCard == 1) {
                        try {
                            DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
                        } catch (ObjectNotFoundException err) {
                            try {
                                DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
                            } catch (ObjectNotFoundException err2) {
                                try {
                                    String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(rdid);
                                    if (rdid2.length() != 0) {
                                        rdid = rdid2;
                                    }
                                } catch (Exception err3) {
                                }
                            }
                        }
                    }
                }
                
                // The resolved rdid loads the reader shown on the page and checks participation
                // with the same attendance states as receiveGift. This message overwrites any
                // earlier one, including a successful registration. If neither table has the id, a
                // not-found message names the rdid and ReaderBean stays null.
                if (rdid.length() != 0) {
                    try {
                        readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                        
                        // 判断是否参与了活动
                        String readerActionLimit = "special_id = "+specialId+" AND rdid = '"+rdid+"' AND attendance_state IN (1, 2, 4)";
                        int readerActionNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(readerActionLimit);
                        if (readerActionNumber == 0) {
                            message = "读者没有参与活动，不允许领取登记！";
                        }
                        
                    } catch (Exception err2) {
                        try {
                            readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                            String readerActionLimit = "special_id = "+specialId+" AND rdid = '"+rdid+"' AND attendance_state IN (1, 2, 4)";
                            int readerActionNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(readerActionLimit);
                            if (readerActionNumber == 0) {
                                message = "读者没有参与活动，不允许领取登记！";
                            }
                        } catch (Exception err3) {
                            message = "没有查找到证号为："+rdid+"的读者记录！";
                        }
                    }
                }
				
				DateUtil.formatDate(now);

				sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
				String dateArrangeLimit = "special_id = "+specialId+" AND libcode = '"+libcode+"'";
				
				// Some attributes are fixed in this branch: DateArrangeBeans is an empty list,
				// DateArrangeBean is null, and DateId and IsSignSuccess are 0.
				target = "listPresentReader";

				request.setAttribute("Message", message);

				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
	            request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
	            request.setAttribute("ChildCategoryBeans", childCategoryBeans);
	            request.setAttribute("CategoryId", new Integer(categoryId));
	            request.setAttribute("TimeName", timeName);
	            request.setAttribute("ActStartDate", actStartDate);
	            request.setAttribute("ActEndDate", actEndDate);
                request.setAttribute("SpecialBeans", specialBeans);
                request.setAttribute("ActionPresentReaderBeans", actionPresentReaderBeans);
                request.setAttribute("DateArrangeBeans", dateArrangeBeans);
                request.setAttribute("DateArrangeBean", dateArrangeBean);
                request.setAttribute("ReaderBean", readerBean);
                request.setAttribute("Offset", new Integer(offset));
                request.setAttribute("Rows", new Integer(rows));
                request.setAttribute("TotalBeans", new Integer(totalBeans));
                
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
                request.setAttribute("SpecialId", new Integer(specialId));
                request.setAttribute("Rdid", rdid);
                request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
                request.setAttribute("DateId", new Integer(0));
                request.setAttribute("ActionDate", actionDate);
                request.setAttribute("ActType", new Integer(actType));
                request.setAttribute("IsSignSuccess", new Integer(isSignSuccess));
			}
			/////////////////////////////////////////////////////////////////
			/**
			 *  View operation.
			 */
			else if (actionCmd.equals("view")) {

				//Extract form field.
				int id = ParamUtil.getParameterInt(request, "id");

				// This branch calls no ensureCan check beyond the login test; it only selects the
				// view forward.
				target = "view";
			}

		}
		catch (Exception e) {
			// Every exception not handled inside a branch ends here, including the not-logged-in
			// exception and whatever the ensureCan checks throw. The target becomes "error".
			System.err.println("Setting target to error");
			target = new String("error");

			ActionErrors errors = new ActionErrors();
			// The exception message is stored as a global error under the "errors.unknow.error"
			// key. saveErrors then places it in the request for the page at the error forward.
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));
			if (!errors.isEmpty()){
	            saveErrors(request, errors);
	        }
		}

		// Forward control to the specified success URI
		return (mapping.findForward(target));
	}
}
