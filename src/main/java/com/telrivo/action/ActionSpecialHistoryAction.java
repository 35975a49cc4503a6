/*
 * Handles one Struts request by dispatching on the actionCmd parameter. The commands list, view,
 * delete and edit four kinds of record: special-history records, e-tickets, special activities and
 * sent-SMS records. Each of these commands checks its own permission, then builds a SQL-like limit
 * string that is normally scoped to the logged-in admin's libcode. It asks DAOs from DAOFactory
 * for a row count and one page of beans, and the results go into request attributes. The method
 * returns a named forward, except update, which forwards to the e-ticket list URL itself and
 * returns null. isColumnName and quoteLiteral screen the text placed inside the limit strings.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.ActionSpecialHistoryBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.WebHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The class declares no fields. All data lives in locals and request attributes, so one shared
 * Action instance can serve concurrent requests.
 */
public class ActionSpecialHistoryAction 
    extends Action 
{    
    /**
     * target starts as success, and each branch replaces it with its own forward name (edit, list,
     * listActSpecial, listActionSendSms, view), or the catch block sets it to error. An actionCmd
     * that matches no branch keeps success, with only an empty Message attribute set.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
    throws Exception
    {
        // This must run before any parameter is read, so that ParamUtil sees GBK-decoded values.
        // The servlet API ignores an encoding set after parameters have been parsed.
        request.setCharacterEncoding("GBK");
        
        String target = new String("success");
        
        // A Struts cancel submission skips all work, including the login check, and goes straight
        // to the success forward.
        if (isCancelled(request))
        {
            return (mapping.findForward("success"));
        }
        // Holds the outcome text of delete and update work. It is copied to the Message attribute
        // at the end of the try block, so read-only commands leave it empty.
        String message = "";
        try
        {        
            String method = request.getMethod();
            
            if (method == null) method = "";
            
            // Only these six HTTP methods are processed. For any other method, such as PUT or
            // DELETE, execute returns null, so Struts performs no forward and nothing is written.
            if (!(method.equalsIgnoreCase("post") ||
                  method.equalsIgnoreCase("get") ||
                  method.equalsIgnoreCase("head") ||
                  method.equalsIgnoreCase("trace") ||
                  method.equalsIgnoreCase("connect") ||
                  method.equalsIgnoreCase("options")))
            {
                return null;
            }
            
            // The admin is looked up before the login test below. An admin ID of 0 means no
            // logged-in session, and the NotLoginException thrown for it reaches the outer catch
            // and the error forward.
            OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
            OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
            AdminPermission permission = onlineAdmin.getPermission();            
                                
            String actionCmd = ParamUtil.getParameter(request, "actionCmd");

            if (onlineAdmin.getAdminID() == 0)
            {
                throw new NotLoginException("您还未登录系统，或系统超时退出！");
            }
            // curLibcode scopes every query and ownership check below. Branches that read a
            // libcode parameter overwrite it with this value.
            String curLibcode = onlineAdmin.getLibCode();
            String curUser = onlineAdmin.getAdminName();
            String createIp = request.getRemoteAddr();
            // now, createIp and curUser are only used as arguments to SystemUtil.createSystemLog
            // in the update and send-SMS delete paths.
            Timestamp now = DateUtil.getCurrentCNTimestamp();
                
            // prepareAdd only opens the edit page with IsSuccess set to 0. It checks no permission
            // and touches no DAO.
            if (actionCmd.equals("prepareAdd"))
            {
                int isSuccess = 0;
                target = "edit";
                request.setAttribute("IsSuccess", isSuccess);
            }
            else
            if (actionCmd.equals("list"))
            {                                     
                // The optional cmd delete or deleteBatch runs before the query, so the page
                // rendered afterwards already reflects the deletions.
                permission.ensureCanEticketList();
                // state defaults to 2, which the limit treats as no state filter. offset and rows
                // default to the first page of 20.
                int state = ParamUtil.getParameterInt(request, "state", 2); 
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                String cmd = ParamUtil.getParameter(request, "cmd");
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                    
                // A search column or key that fails the forbidden-string or forbidden-char test is
                // cleared, not rejected, so the list falls back to showing unsearched results.
                if (StringUtil.isForbiddenString(searchName)) searchName = "";
                if (StringUtil.isForbiddenChar(searchName)) searchName = "";
                if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
                if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
                // searchName goes into the limit as a bare column name, so it must pass
                // isColumnName. For example, rdid or t.rdid are kept, while rdid; or 1x become
                // empty.
                if (!isColumnName(searchName)) searchName = "";
                String libcode = curLibcode;
                // A single delete first counts rows with this id inside the current libcode, so an
                // id from another library is left untouched. Any exception is caught locally,
                // which leaves message empty and still renders the list.
                if (cmd.equals("delete"))
                {
                    permission.ensureCanEticketDelete();
                    int id = ParamUtil.getParameterInt(request, "id");
                    try
                    {
                        if (DAOFactory.getActionSpecialHistoryDAO().getNumberOfBeansLimit("id = " + id + " AND libcode = '" + libcode + "'") != 0)
                        {
                            DAOFactory.getActionSpecialHistoryDAO().delete(id);
                            message = "记录删除成功！";
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                if (cmd.equals("deleteBatch"))
                {
                    // Each id gets the same ownership count. Ids outside the libcode, or whose
                    // delete throws, are skipped and not counted; for example, ids 4, 7 and 9
                    // where 7 is foreign give a count of 2. parseInt runs outside the inner try,
                    // so a non-numeric id sends the whole request to the error forward after the
                    // earlier ids were already deleted.
                    permission.ensureCanEticketDelete();
                    String[] idsArray = request.getParameterValues("ids");
                    int success = 0;
                    for (int i=0; i<idsArray.length; i++)
                    {
                        String ids = idsArray[i];
                        int id = Integer.parseInt(ids);
                        try
                        {
                            if (DAOFactory.getActionSpecialHistoryDAO().getNumberOfBeansLimit("id = " + id + " AND libcode = '" + libcode + "'") == 0) continue;
                            DAOFactory.getActionSpecialHistoryDAO().delete(id);
                            success++;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    message = "删除成功记录" + success + "！";                                    
                }
                
                Collection actionSpecialHistoryBeans = new ArrayList();
                IntegralActSpecialBean integralActSpecialBean = null;
                int enterForNumber = 0;
                // This limit always starts with the libcode clause, so later clauses append with a
                // leading AND. For example, state 1, searchName rdid and searchKey a'b give:
                // libcode = '<libcode>' AND state = 1 AND rdid = 'a''b'.
                String limit = "libcode = '" + libcode + "'";                
                if (state != 2)//2 表示全部
                {                    
                    limit += " AND state = " + state;
                }
                if (searchKey.length() != 0)
                {                    
                    limit += " AND " + searchName + " = '" + quoteLiteral(searchKey) + "'";
                }                
                // This list is always ordered oldest first by create_time. Request parameters for
                // sort and order are not read here.
                String sort = "create_time";
                String order = "ASC";        
                           
                // The count uses the same limit as the page query, so the total shown with the
                // page matches the filtered rows.
                int totalBeans = DAOFactory.getActionSpecialHistoryDAO().getNumberOfBeansLimit(limit);
                actionSpecialHistoryBeans = DAOFactory.getActionSpecialHistoryDAO().getBeansLimit(offset, rows, sort, order, limit);
                target = "list";
                request.setAttribute("ActionSpecialHistoryBeans", actionSpecialHistoryBeans);            
                request.setAttribute("Libcode", libcode);                
                request.setAttribute("offset", offset);
                request.setAttribute("State", state);
                request.setAttribute("TotalBeans", totalBeans);            
                request.setAttribute("Order", order);
                request.setAttribute("Rows", rows);
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
            }
            else
            if (actionCmd.equals("edit")) 
            {
                // edit loads an e-ticket by id, not a history record, and refuses it unless its
                // libcode equals the admin's. The libcode parameter is read but then replaced by
                // curLibcode.
                permission.ensureCanEticketUpdate();
                String libcode = ParamUtil.getParameter(request, "libcode");
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                int id = ParamUtil.getParameterInt(request, "id");
                libcode = curLibcode;               
               ActionEticketBean actionEticketBean = DAOFactory.getActionEticketDAO().getBean(id);
                if (!curLibcode.equals(actionEticketBean.getLibcode())) throw new BadInputException("无权操作该记录！");
                target = "edit";                
                request.setAttribute("Libcode", libcode);
                request.setAttribute("SpecialId", specialId); 
                request.setAttribute("ActionEticketBean", actionEticketBean);               
            } 
            else
            if (actionCmd.equals("update"))
            {
                // update rewrites an e-ticket's rdid, mobile and isKeep, logs the change under
                // code 186, and then redirects to the e-ticket list of the same special instead of
                // using a mapping forward.
                permission.ensureCanEticketUpdate();
                String libcode = ParamUtil.getParameter(request, "libcode");
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                int id = ParamUtil.getParameterInt(request, "id");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String mobile = ParamUtil.getParameter(request, "mobile");
                int isKeep = ParamUtil.getParameterInt(request, "isKeep");
                libcode = curLibcode; 			
                try
                {			
                    ActionEticketBean actionEticketBean = DAOFactory.getActionEticketDAO().getBean(id); 
                    // This ownership check throws inside the inner try. A foreign record therefore
                    // ends as the failure message on the list page, not as the error forward.
                    if (!curLibcode.equals(actionEticketBean.getLibcode())) throw new BadInputException("无权操作该记录！");
                    String specialName = "";
                    // The special's name is only used in the log text. If it cannot be loaded, the
                    // log records an empty activity name and the update still proceeds.
                    try
                    {	
                         IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getById(actionEticketBean.getSpecialId());
                    	specialName = specialBean.getName();
                    }
                    catch (Exception e)
                    {
                    		
                    }
                    				
                    // The stored SMS flag and send time are passed back unchanged, so editing a
                    // ticket never resets its SMS status.
                    int isSmsSend = actionEticketBean.getIsSmsSend();
                    Timestamp smsSendTime = actionEticketBean.getSmsSendTime();				
                    String content = "活动名称:" + specialName + "，座位号:" + actionEticketBean.getTicketNumberCode();
                    DAOFactory.getActionEticketDAO().update(id, rdid, mobile, isSmsSend, smsSendTime, isKeep);	    
                    message = "记录修改成功！";
                    // The log is written only after a successful update, because any earlier
                    // exception jumps straight to the catch.
                    SystemUtil.createSystemLog(curLibcode, 186, content, curUser, createIp, now);	
			    }
			    catch (Exception  e)
			    {
                    message = "修改异常：" + e;
                }
                
                request.setAttribute("Message", message);
                request.setAttribute("SpecialId", specialId);
                // The URL carries libcode and specialId, so the e-ticket list reopens on the same
                // special. Returning null then stops Struts from attempting its own forward.
                String url = "actionEticket.do?actionCmd=list&libcode=" + libcode + "&specialId=" + specialId;
                WebHandler.findForward(request, response, url);
                return null;
            }
            else
            if (actionCmd.equals("listAction"))
            {
                // listAction pages through special activities with optional category, state,
                // time-range and name filters. It also loads the branch list and the parent and
                // child category lists for the page.
                permission.ensureCanActSpecialList();               
                String cmd = ParamUtil.getParameter(request, "cmd");
                String libcode = ParamUtil.getParameter(request, "libcode");
                int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
                // state defaults to 9, which the limit treats as no state filter. categoryId 0
                // likewise adds no category clause.
                int state = ParamUtil.getParameterInt(request, "state", 9);
                String timeRangeName = ParamUtil.getParameter(request, "timeRangeName");/* createTime, enterForTime, actTime, signTime */
                String startTime = ParamUtil.getParameter(request, "startTime");
                String endTime = ParamUtil.getParameter(request, "endTime");
                String sort = ParamUtil.getParameter(request, "sort");        
                String order = ParamUtil.getParameter(request, "order");
                String searchKey = ParamUtil.getParameter(request, "searchKey");  
                int offset = ParamUtil.getParameterInt(request, "offset", 0);  
                int rows = ParamUtil.getParameterInt(request, "rows", 20);  
                if (StringUtil.isForbiddenString(timeRangeName)) timeRangeName = "";
                if (StringUtil.isForbiddenChar(timeRangeName)) timeRangeName = "";
                if (StringUtil.isForbiddenString(startTime)) startTime = "";
                if (StringUtil.isForbiddenChar(startTime)) startTime = "";
                if (StringUtil.isForbiddenString(endTime)) endTime = "";
                if (StringUtil.isForbiddenChar(endTime)) endTime = "";  
                if (StringUtil.isForbiddenString(sort)) sort = "";
                if (StringUtil.isForbiddenChar(sort)) sort = "";
                if (StringUtil.isForbiddenString(order)) order = "";
                if (StringUtil.isForbiddenChar(order)) order = "";  
                if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
                if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
                libcode = curLibcode;
				
                // The branch list is loaded for every admin here. listActionSendSms loads it only
                // for libcode 999.
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();//学校分馆
                Collection parentCategoryBeans = new ArrayList();//父类别
                Collection childCategoryBeans = new ArrayList();//子类别
				
                // With an empty libcode, both category lists stay empty and the limit gets no
                // libcode clause.
                if (libcode.length() != 0)
                {
                    parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
                    childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
                }
				
				// This limit starts empty, so each clause adds AND only when something already
				// precedes it. For example, categoryId 3, state 9 and no times give: libcode =
				// '<libcode>' AND category_id = 3.
				String limit = "";
				if (libcode.length() != 0)
				{
					limit = "libcode = '" + libcode + "'";					
				}				
				if (categoryId != 0)
				{
					if (limit.length() != 0) limit += " AND ";
					limit += "category_id = " + categoryId;
				}
				if (state != 9)
				{
					if (limit.length() != 0) limit += " AND ";
					limit += "state = " + state;
				}
				// Time clauses are added only when startTime is given; endTime alone adds nothing.
				// The bounds are compared as text against TO_CHAR output in YYYY-MM-DD HH24:MI:SS
				// form, so input must use that same zero-padded form for the ordering to hold.
				if (startTime.length() != 0)
				{
					if (limit.length() != 0) limit += " AND ";
					// createTime checks one column against both bounds, so a record matches when
					// it was created inside the range.
					if (timeRangeName.equals("createTime"))
					{
						limit += "TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + quoteLiteral(startTime)  + "'";
						if (endTime.length() != 0) limit += " AND " +
								 "TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + quoteLiteral(endTime) + "'";
					}
					// For this range and the next two, the start column is checked against
					// startTime and the end column against any given endTime, so a record matches only if
					// its whole window lies inside the range.
					if (timeRangeName.equals("enterForTime"))
					{
						limit += "TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + quoteLiteral(startTime)  + "'";
						if (endTime.length() != 0) limit += " AND " +
								 "TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + quoteLiteral(endTime) + "'";
					}
					if (timeRangeName.equals("actTime"))
					{
						limit += "TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + quoteLiteral(startTime)  + "'";
						if (endTime.length() != 0) limit += " AND " +
								 "TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + quoteLiteral(endTime) + "'";
					}
					if (timeRangeName.equals("signTime"))
					{
						limit += "TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + quoteLiteral(startTime)  + "'";
						if (endTime.length() != 0) limit += " AND " +
								 "TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + quoteLiteral(endTime) + "'";
					}
				}
				if (searchKey.length() != 0)
		        {
		        	 boolean isForbidden = StringUtil.isForbiddenString(searchKey);
		             if (isForbidden)
		             {
		            	throw new BadInputException("您输入的带有非法关键词！");
		             }
		             if (limit.length() != 0) limit += " AND ";
		             // The key matches anywhere in the name. quoteLiteral doubles single quotes,
		             // but % and _ typed in the key still act as LIKE wildcards.
		             limit +=  "name LIKE '%" + quoteLiteral(searchKey) + "%'";
				}
				// sort and order are placed into the query unquoted. sort must therefore pass
				// isColumnName and order must be ASC or DESC; otherwise they fall back to
				// create_time DESC, newest first.
				if (!isColumnName(sort)) sort = "";
				if (!(order.equalsIgnoreCase("ASC") || order.equalsIgnoreCase("DESC"))) order = "";
				if (sort.length() == 0)
				{
					sort = "create_time";
				}
				if (order.length() == 0)
				{
					order = "DESC";
				}				
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
				Collection IntegralActSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, limit);
				target = "listActSpecial";
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
                request.setAttribute("ChildCategoryBeans", childCategoryBeans);
                request.setAttribute("Offset", offset);
                request.setAttribute("TotalBeans", totalBeans);
                request.setAttribute("IntegralActSpecialBeans", IntegralActSpecialBeans);
                request.setAttribute("Libcode", libcode);
                request.setAttribute("TimeRangeName", timeRangeName); 
                request.setAttribute("StartTime", startTime);     
                request.setAttribute("EndTime", endTime);
                request.setAttribute("CategoryId", categoryId);
                request.setAttribute("State", state);
                request.setAttribute("Order", order);
                request.setAttribute("Rows", rows);
            }
            else 
            if (actionCmd.equals("listActionSendSms"))
            {
                // listActionSendSms pages the sent-SMS records of the current libcode, newest
                // send_time first. An optional single or batch delete runs first, and each deleted
                // record is logged under code 190.
                permission.ensureCanSendSmsList();
                String libcode = ParamUtil.getParameter(request, "libcode");
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                String cmd = ParamUtil.getParameter(request, "cmd");
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                    
                if (StringUtil.isForbiddenString(searchName)) searchName = "";
                if (StringUtil.isForbiddenChar(searchName)) searchName = "";
                if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
                if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
                if (!isColumnName(searchName)) searchName = "";
                libcode = curLibcode;
                if (cmd.equals("delete"))
                {
                    permission.ensureCanSendSmsDelete();
                    int id = ParamUtil.getParameterInt(request, "id");
                    try
                    {
                        // A refused delete throws a BadInputException that the catch just below
                        // absorbs. message then stays empty and the list still renders.
                        if (DAOFactory.getActionEticketDAO().getNumberOfActionSendSmsBeansLimit("libcode = '" + libcode + "' AND id = " + id) == 0)
                        {
                            throw new BadInputException("无权删除该记录！");
                        }
                        DAOFactory.getActionEticketDAO().deleteActionSendSms(id);
                        message = "记录删除成功！";                                
                        SystemUtil.createSystemLog(curLibcode, 190, "", curUser, createIp, now);
                    }
                    catch (Exception e)
                    {
                                                           
                    }
                }
                else
                if (cmd.equals("deleteBatch"))
                {
                    permission.ensureCanSendSmsDelete();
                    String[] idsArray = request.getParameterValues("ids");
                    int success = 0;
                    for (int i=0; i<idsArray.length; i++)
                    {
                        String ids = idsArray[i];
                        // As in the history batch, a non-numeric id fails outside the inner try
                        // and aborts to the error forward. Each deletion that succeeds writes its
                        // own log entry, so n deletions produce n entries.
                        int id = Integer.parseInt(ids);
                        try
                        {
                            if (DAOFactory.getActionEticketDAO().getNumberOfActionSendSmsBeansLimit("libcode = '" + libcode + "' AND id = " + id) == 0) continue;
                            DAOFactory.getActionEticketDAO().deleteActionSendSms(id);
                            success++;
                            SystemUtil.createSystemLog(curLibcode, 190, "", curUser, createIp, now);
                        }
                        catch (Exception e)
                        {
                                        
                        }
                    }
                    message = "删除成功记录" + success + "！";                                    
                }

				String sort = "send_time";
				String order = "DESC";
				String keyLimit = "";
				if (libcode.length() != 0)
				{
					keyLimit = "libcode = '" + libcode + "'";
				}
				if (searchKey.length() != 0)
				{
					if (keyLimit.length() != 0) keyLimit += " AND ";
					keyLimit += searchName + " = '" + quoteLiteral(searchKey) + "'";
				}
				int totalBeans = DAOFactory.getActionEticketDAO().getNumberOfActionSendSmsBeansLimit(keyLimit);
				Collection actionSendSmsBeans = DAOFactory.getActionEticketDAO().getActionSendSmsBeansLimit(offset, rows, sort, order, keyLimit);
				Collection pLibcodeBeans = new ArrayList();
				// The branch list is loaded only when the admin's libcode is 999; other admins get
				// an empty collection.
				if (curLibcode.equals("999"))
				{	
					pLibcodeBeans= DAOFactory.getPLibcode().getBeans();
				}			
				target = "listActionSendSms";
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ActionSendSmsBeans", actionSendSmsBeans);            
				request.setAttribute("Libcode", libcode);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("offset", offset);
				request.setAttribute("Order", order);
				request.setAttribute("Rows", rows);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
            }
            else            
            if (actionCmd.equals("view"))
            {
                permission.ensureCanEticketList();
                int id = ParamUtil.getParameterInt(request, "id");
                // view confirms that the history record belongs to the current libcode before
                // loading it. A refusal surfaces through the error forward.
                if (DAOFactory.getActionSpecialHistoryDAO().getNumberOfBeansLimit("id = " + id + " AND libcode = '" + curLibcode + "'") == 0)
                {
                    throw new BadInputException("无权查看该记录！");
                }
                ActionSpecialHistoryBean actionSpecialHistoryBean = DAOFactory.getActionSpecialHistoryDAO().getBean(id);
                target = "view";
                request.setAttribute("ActionSpecialHistoryBean", actionSpecialHistoryBean);
            }        
            // This is reached by every command except update, which has already returned after
            // setting its own Message.
            request.setAttribute("Message", message);
        }
        catch (Exception e)
        {
            // Every exception from the dispatch ends here, including login and permission
            // failures. Its message becomes the argument of the errors.unknow.error global error
            // shown by the error forward.
            System.err.println("Setting target to error");
            target = new String("error");
            ActionErrors errors = new ActionErrors();
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.unknow.error", e.getMessage()));
            if (!errors.isEmpty()) 
            {
                saveErrors(request, errors);
            }
        }
        return (mapping.findForward(target));
    }

    /**
     * Accepts one identifier, optionally qualified once, such as create_time or h.create_time.
     * Null, empty strings, spaces, quotes, a leading digit and a second dot are all rejected, so
     * only such names reach unquoted positions in a limit.
     */
    private static boolean isColumnName(String name)
    {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
    }

    /**
     * Doubles every single quote so the value stays inside the surrounding quotes of a SQL
     * literal; for example, it's becomes it''s. null gives an empty string. Callers must still
     * supply the enclosing quotes themselves.
     */
    private static String quoteLiteral(String value)
    {
        return value == null ? "" : value.replaceAll("'", "''");
    }
  
}
