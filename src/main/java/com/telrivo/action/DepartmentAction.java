/*
 * Handles one admin web request that adds, edits, updates, deletes or lists departments and three
 * kinds of per-libcode parameter records: special types, special brands and service areas. It also
 * manages a separate site-name list. execute reads the logged-in admin, dispatches on the
 * actionCmd parameter, and lets each write branch rewrite actionCmd to the matching list command.
 * The list blocks further down then load that list into request attributes and choose the forward
 * name. The "Message" attribute carries the user-facing result text, and any exception that
 * escapes is turned into a Struts global error with the "error" forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.ActionParameterBean;
import com.telrivo.db.ActionSiteNameBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DepartmentBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.SystemUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action whose execute method is the single entry point; it keeps no fields, so all
 * per-request state lives in locals and request attributes.
 */
public class DepartmentAction extends Action {
    public DepartmentAction() {
    }

    /*************************************************************************
        common
     *************************************************************************/
    private void saveError(Object obj, HttpServletRequest request, Exception e) {
        // Logs the exception under the caller's class and stores it as one global
        // "errors.unknow.error" message with the exception text as its argument, so a JSP can show
        // it.
        Logger log = Logger.getLogger(obj.getClass());
        
        log.error("Action Execution Error!", e);
        
        ActionErrors errors = new ActionErrors();
        // The exception message becomes the first argument of the message resource, so a null
        // message simply fills that slot with null.
        errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.unknow.error",e.getMessage()));
        saveErrors(request, errors);
    }
    
    /***********************************************************************
      Execute
     ***********************************************************************/
    public ActionForward execute(ActionMapping mapping, 
                            ActionForm form, 
                            HttpServletRequest request, 
                            HttpServletResponse response) throws Exception {
        
        // Must run before any parameter is read; once the container has parsed parameters, a later
        // encoding change has no effect, and the GBK form fields would decode incorrectly.
        request.setCharacterEncoding("GBK");
        // Default forward, used by the department list and by any actionCmd that matches no
        // branch; the other list blocks and the catch block overwrite it.
        String target = "listDepartment";
        
        try {
            String method = request.getMethod();
            // A null method becomes "" so the equalsIgnoreCase chain cannot throw; "" matches
            // nothing and ends in the null return below.
            if(method == null) method = "";
        
            // Check if the request uses POST, GET, HEAD, TRACE,
            // CONNECT or OPTIONS, otherwise ignore.
            if((method.equalsIgnoreCase("post")) || 
               (method.equalsIgnoreCase("get")) || 
               (method.equalsIgnoreCase("head")) || 
               (method.equalsIgnoreCase("trace")) || 
               (method.equalsIgnoreCase("connect")) || 
               (method.equalsIgnoreCase("options")))
            {
                // The admin is resolved from the request on every call; the permission object is
                // taken before the login check, so getPermission runs even for an admin ID of 0.
                OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
                OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
                AdminPermission permission = onlineAdmin.getPermission(); 
                
                String actionCmd = ParamUtil.getParameter(request,"actionCmd");  
                
                // An admin ID of 0 is treated as not logged in; the NotLoginException ("not logged
                // in, or the session timed out") goes to the outer catch and yields the "error"
                // forward.
                if (onlineAdmin.getAdminID() == 0 ) {
                   throw new NotLoginException("您还未登录系统，或系统超时退出！");
                }
                
                // curLibcode scopes every lookup and ownership check below, and curUser and
                // createIp are recorded only in the department system-log calls.
                String curLibcode = onlineAdmin.getLibCode();
                String curUser = onlineAdmin.getAdminName();
                
                String createIp = request.getRemoteAddr();
                Timestamp now = DateUtil.getCurrentCNTimestamp();
                // Stays empty unless a branch sets it, and is always published as the "Message"
                // attribute near the end of the try.
                String message = "";
                // Write commands end by setting actionCmd to a list command. This lets the
                // independent if blocks after the chain render the refreshed list in the same
                // request. For example, "add" becomes "list" and shows the departments with the
                // result message.
                if (actionCmd.equals("add")) {
                    // The ensureCan* calls run before any input is read or stored, so any
                    // exception they throw prevents the write and goes to the error forward.
                    permission.ensureCanDepartmentAdd();
                    
                    DepartmentBean departmentBean = new DepartmentBean();
                    
                    String libcode = ParamUtil.getParameter(request,"libcode");
                    String name = ParamUtil.getParameter(request,"name");
                    int showOrder = ParamUtil.getParameterInt(request,"showOrder");
                    
                    // The submitted libcode is discarded, so a new department always belongs to
                    // the admin's own libcode.
                    libcode = curLibcode;
                    departmentBean.setLibcode(libcode);
                    departmentBean.setName(name);
                    departmentBean.setShowOrder(showOrder);
                    
                    try {
                        // Any exception from create, whatever its cause, is reported as the "name
                        // already exists" message and does not reach the error forward.
                        DAOFactory.getDepartmentDAO().create(departmentBean);
                        message = "添加成功";
                        // The system log is written only after create returns, because a failure
                        // jumps straight to the catch.
                        SystemUtil.createSystemLog(curLibcode, 120, name, curUser, createIp, now);
                    }
                    catch (Exception e) {
                        message = "添加失败,科室名称： " + name + " 已经存在.";
                    }
                    
                    actionCmd = "list";
                }
                else if (actionCmd.equals("addSpecialType")) {
                    permission.ensureCanDepartmentAdd();
                    
                    String name = ParamUtil.getParameter(request,"name");
                    int showOrder = ParamUtil.getParameterInt(request,"showOrder");
                    try {
                        // The three parameter "add" branches share the same shape: check
                        // department-add permission, create under curLibcode, map any exception to
                        // a "name already exists" message, then switch to their own list command.
                        DAOFactory.getParameterDAO().createSpecialType(curLibcode, name, showOrder);
                        message = "添加成功";
                    }
                    catch (Exception e) {
                        message = "添加失败,名称： " + name + " 已经存在.";
                    }
                    
                    actionCmd = "listSpecialType";
                }
                else if (actionCmd.equals("addSpecialBrand")) {
                    permission.ensureCanDepartmentAdd();
                    
                    String name = ParamUtil.getParameter(request,"name");
                    int showOrder = ParamUtil.getParameterInt(request,"showOrder");
                    try {
                        DAOFactory.getParameterDAO().createSpecialBrand(curLibcode, name, showOrder);
                        message = "添加成功";
                    }
                    catch (Exception e) {
                        message = "添加失败,名称： " + name + " 已经存在.";
                    }
                    
                    actionCmd = "listSpecialBrand";
                }else if (actionCmd.equals("addServiceArea")) {
                    permission.ensureCanDepartmentAdd();
                    
                    String name = ParamUtil.getParameter(request,"name");
                    int showOrder = ParamUtil.getParameterInt(request,"showOrder");
                    try {
                        DAOFactory.getParameterDAO().createServiceArea(curLibcode, name, showOrder);
                        message = "添加成功";
                    }
                    catch (Exception e) {
                        message = "添加失败,名称： " + name + " 已经存在.";
                    }
                    
                    actionCmd = "listServiceArea";
                }
                else if (actionCmd.equals("edit")) {
                    permission.ensureCanDepartmentUpdate();
                    
                    int id = ParamUtil.getParameterInt(request,"id");
                    // Loads the department for the edit form; the bean stays in the request as
                    // "DepartmentBean" while the list block below fills the table, so the form and
                    // the list render on one page.
                    DepartmentBean departmentBean = DAOFactory.getDepartmentDAO().getById(id);
                    
                    // An admin whose libcode is "999" passes this ownership check for any
                    // department; every other admin may touch only departments with its own
                    // libcode.
                    if (!curLibcode.equals("999") && !departmentBean.getLibcode().equals(curLibcode)) {
                        throw new BadInputException("该记录不属于当前分馆的，你无权限修改！");
                    }
                    
                    actionCmd = "list";
                    request.setAttribute("DepartmentBean",departmentBean);
                }
                else if (actionCmd.equals("editSpecialType")) {
                    // The three parameter edit branches check only libcode ownership, with no
                    // "999" exception. They put the record in "ActionParameterBean" for the form
                    // shown with its list.
                    int id = ParamUtil.getParameterInt(request,"id");
                    ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getSpecialTypeBean(id);
                    
                    if (!actionParameterBean.getLibcode().equals(curLibcode)) {
                        throw new BadInputException("该记录不属于当前分馆的，你无权限修改！");
                    }
                    
                    actionCmd = "listSpecialType";
                    request.setAttribute("ActionParameterBean",actionParameterBean);
                }
                else if (actionCmd.equals("editSpecialBrand")) {
                    int id = ParamUtil.getParameterInt(request,"id");
                    ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getSpecialBrandBean(id);
                    
                    if (!actionParameterBean.getLibcode().equals(curLibcode)) {
                        throw new BadInputException("该记录不属于当前分馆的，你无权限修改！");
                    }
                    
                    actionCmd = "listSpecialBrand";
                    request.setAttribute("ActionParameterBean",actionParameterBean);
                }
                else if (actionCmd.equals("editServiceArea")) {
					int id = ParamUtil.getParameterInt(request,"id");
					ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getServiceAreaBean(id);
					
					if (!actionParameterBean.getLibcode().equals(curLibcode)) {
						throw new BadInputException("该记录不属于当前分馆的，你无权限修改！");
					}
					
					actionCmd = "listServiceArea";
					request.setAttribute("ActionParameterBean",actionParameterBean);
				}
                else if (actionCmd.equals("update")) {
                    permission.ensureCanDepartmentUpdate();
                    
                    int id = ParamUtil.getParameterInt(request,"id");
                    // The record is fetched before the ownership check so its stored libcode can
                    // be compared; the new name and showOrder are applied only after that check
                    // passes.
                    DepartmentBean departmentBean = DAOFactory.getDepartmentDAO().getById(id);
                
                    String name = ParamUtil.getParameter(request,"name");
                    int showOrder = ParamUtil.getParameterInt(request,"showOrder");
                    
                    if (!curLibcode.equals("999") && !departmentBean.getLibcode().equals(curLibcode)) {
                        throw new BadInputException("该记录不属于当前分馆的，你无权限修改！");
                    }
                    
                    departmentBean.setName(name);
                    departmentBean.setShowOrder(showOrder);   
                            
                    try {
                        // As with add, any update failure is reported as a duplicate name, and the
                        // log entry is written only on success.
                        DAOFactory.getDepartmentDAO().update(departmentBean);
                        message = "保存成功";
                        SystemUtil.createSystemLog(curLibcode, 121, name, curUser, createIp, now);
                    }
                    catch (Exception e) {
                        message = "保存失败,科室名称： " + name + " 已经存在.";
                    }               
                    actionCmd = "list";
                }
                else if (actionCmd.equals("updateSpecialType")) {
                    permission.ensureCanDepartmentUpdate();
                    
                    int id = ParamUtil.getParameterInt(request,"id");
                    String name = ParamUtil.getParameter(request,"name");
                    int showOrder = ParamUtil.getParameterInt(request,"showOrder");
                    
                    // The lookup is used only for the ownership comparison, since the update call
                    // takes id, name and showOrder directly rather than the bean.
                    ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getSpecialTypeBean(id);
                    if (!actionParameterBean.getLibcode().equals(curLibcode)) {
                        throw new BadInputException("该记录不属于当前分馆的，你无权限修改！");
                    }
                    
                    try {
                        DAOFactory.getParameterDAO().updateSpecialType(id, name, showOrder);
                        message = "修改成功";
                    }
                    catch (Exception e) {
                        message = "修改失败,名称： " + name + " 已经存在.";
                    } 
                    
                    actionCmd = "listSpecialType";
                }
                else if (actionCmd.equals("updateSpecialBrand")) {
                    permission.ensureCanDepartmentUpdate();
                    
                    int id = ParamUtil.getParameterInt(request,"id");
                    String name = ParamUtil.getParameter(request,"name");
                    int showOrder = ParamUtil.getParameterInt(request,"showOrder");
                    
                    ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getSpecialBrandBean(id);
                    if (!actionParameterBean.getLibcode().equals(curLibcode)) {
                        throw new BadInputException("该记录不属于当前分馆的，你无权限修改！");
                    }
                    
                    try {
                        DAOFactory.getParameterDAO().updateSpecialBrand(id, name, showOrder);
                        message = "修改成功";
                    }
                    catch (Exception e) {
                        message = "修改失败,名称： " + name + " 已经存在.";
                    } 
                    
                    actionCmd = "listSpecialBrand";
                }
                
                else if (actionCmd.equals("updateServiceArea")) {
					permission.ensureCanDepartmentUpdate();
					
					int id = ParamUtil.getParameterInt(request,"id");
					String name = ParamUtil.getParameter(request,"name");
					int showOrder = ParamUtil.getParameterInt(request,"showOrder");
					
					ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getServiceAreaBean(id);
					if (!actionParameterBean.getLibcode().equals(curLibcode)) {
						throw new BadInputException("该记录不属于当前分馆的，你无权限修改！");
					}
					
					try {
						DAOFactory.getParameterDAO().updateServiceArea(id, name, showOrder);
						message = "修改成功";
					}
					catch (Exception e) {
						message = "修改失败,名称： " + name + " 已经存在.";
					} 
					
					actionCmd = "listServiceArea";
				}
                else if (actionCmd.equals("delete")) {
                    permission.ensureCanDepartmentDelete();
                    
                    int id = ParamUtil.getParameterInt(request,"id");
                    // The name is read before deleting so the log entry can still record it once
                    // the row is gone.
                    DepartmentBean departmentBean = DAOFactory.getDepartmentDAO().getById(id);
                    String name = departmentBean.getName();
                    
                    if (!curLibcode.equals("999") && !departmentBean.getLibcode().equals(curLibcode)) {
                        throw new BadInputException("该记录不属于当前分馆的，你无权限删除！");
                    }
                    
                    // Unlike add and update, the delete has no local try, so a DAO failure here
                    // goes to the outer catch and the "error" forward instead of a message.
                    DAOFactory.getDepartmentDAO().deleteById(id);
     
                    SystemUtil.createSystemLog(curLibcode, 122, name, curUser, createIp, now);
                    message = "删除成功";
                    
                    actionCmd = "list";
                }
                else if (actionCmd.equals("deleteSpecialType")) {
                    permission.ensureCanDepartmentDelete();
                    
                    int id = ParamUtil.getParameterInt(request,"id");
                    ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getSpecialTypeBean(id);
                    String name = actionParameterBean.getName();
                    // A foreign record here only sets a refusal message and still shows the
                    // special-type list. The brand and service-area delete branches throw
                    // BadInputException to the error forward instead.
                    if (!actionParameterBean.getLibcode().equals(curLibcode)) {
                        message = "该记录不属于当前分馆的，你无权限删除！";
                    }
                    else {
                        DAOFactory.getParameterDAO().deleteSpecialType(id);
     
                        message = "删除成功";
                    }
                    
                    actionCmd = "listSpecialType";
                }
                else if (actionCmd.equals("deleteSpecialBrand")) {
                    permission.ensureCanDepartmentDelete();
                    
                    int id = ParamUtil.getParameterInt(request,"id");
                    ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getSpecialBrandBean(id);
                    String name = actionParameterBean.getName();
                    if (!actionParameterBean.getLibcode().equals(curLibcode)) {
                        throw new BadInputException("该记录不属于当前分馆的，你无权限删除！");
                    }
                    
                    DAOFactory.getParameterDAO().deleteSpecialBrand(id);
 
                    message = "删除成功";
                    
                    actionCmd = "listSpecialBrand";
                }else if (actionCmd.equals("deleteServiceArea")) {
					permission.ensureCanDepartmentDelete();
					
					int id = ParamUtil.getParameterInt(request,"id");
					ActionParameterBean actionParameterBean = DAOFactory.getParameterDAO().getServiceAreaBean(id);
					String name = actionParameterBean.getName();
					if (!actionParameterBean.getLibcode().equals(curLibcode)) {
						throw new BadInputException("该记录不属于当前分馆的，你无权限删除！");
					}
					
					DAOFactory.getParameterDAO().deleteServiceArea(id);
	 
					message = "删除成功";
					
					actionCmd = "listServiceArea";
				}
                // These are separate if statements rather than a continuation of the chain above,
                // so they see the actionCmd value rewritten by whichever write branch ran.
                if (actionCmd.equals("list")) {
                    // Listing departments requires list permission, even when reached after a
                    // successful add, update or delete.
                    permission.ensureCanDepartmentList();
                    
                    String libcode = ParamUtil.getParameter(request,"libcode");
                    
                    // The libcode request parameter is overwritten, so the list always shows the
                    // admin's own departments. An empty curLibcode leaves the empty ArrayList in
                    // place and skips the query.
                    libcode = curLibcode; 
                    
                    // The PLibcode beans are loaded whatever the libcode is and published as
                    // "PLibcodeBeans" for the page.
                    Collection pLibcodeBeans = DAOFactory.getPLibcode().getIntegralBeans();
                    
                    Collection departmentBeans = new ArrayList();
                    if (libcode.length() != 0) {
                        departmentBeans = DAOFactory.getDepartmentDAO().getAllList(libcode);
                    }
                    request.setAttribute("PLibcodeBeans",pLibcodeBeans);    
                    request.setAttribute("DepartmentBeans",departmentBeans);
                    request.setAttribute("Libcode",libcode);
                }
                // Each parameter list sets its own forward name and publishes its records as
                // "ActionParameterBeans"; the edit branches above rely on these blocks to show the
                // list beside the form.
                if (actionCmd.equals("listSpecialType")) {
                    Collection actionParameterBeans = DAOFactory.getParameterDAO().getSpecialTypeBeans(curLibcode);
                    
                    target = "listSpecialType";
                    request.setAttribute("ActionParameterBeans",actionParameterBeans);  
                }
                if (actionCmd.equals("listSpecialBrand")) {
                    Collection actionParameterBeans = DAOFactory.getParameterDAO().getSpecialBrandBeans(curLibcode);
                    
                    target = "listSpecialBrand";
                    request.setAttribute("ActionParameterBeans",actionParameterBeans);  
                }
                if (actionCmd.equals("listServiceArea")) {
					Collection actionParameterBeans = DAOFactory.getParameterDAO().getServiceAreaBeans(curLibcode);
					
					target = "listServiceArea";
					request.setAttribute("ActionParameterBeans",actionParameterBeans);  
				}
                else if (actionCmd.equals("listSiteName")) {
                    permission.ensureCanAdminSystem();
                    
                    String cmd = ParamUtil.getParameter(request,"cmd");
                    String name = ParamUtil.getParameter(request,"name");
                    String content = ParamUtil.getParameter(request,"content");
                    String siteManager = ParamUtil.getParameter(request,"siteManager");
                    // showOrder, isAuditing, state and id default to 0 when absent; fee stays 0
                    // and is passed unchanged to both create and update.
                    int showOrder = ParamUtil.getParameterInt(request,"showOrder",0);
                    int isAuditing = ParamUtil.getParameterInt(request,"isAuditing",0);
                    double fee = 0;
                    int state = ParamUtil.getParameterInt(request,"state",0);
                    int id = ParamUtil.getParameterInt(request,"id",0);
                    
                    ActionSiteNameBean actionSiteNameBean = null;
                    // The current libcode's site names are loaded first so add and update can
                    // check for duplicate names in memory before writing.
                    Collection actionSiteNameBeans = DAOFactory.getParameterDAO().getActionSiteNameBeans(curLibcode);
                    
                    if (cmd.equals("add")) {
                        try {
                            boolean isFind = false;
                            Iterator siteNameIter = actionSiteNameBeans.iterator();
                            while(siteNameIter.hasNext()) {
                                ActionSiteNameBean siteNameBean = (ActionSiteNameBean)siteNameIter.next();
                                // Names are compared exactly and case-sensitively, and only within
                                // curLibcode; the same name under another libcode does not block
                                // the add.
                                if (siteNameBean.getName().equals(name)) {
                                    isFind = true;
                                    break;
                                }
                            }
                            if (isFind == true) {
                                message = "场地名称已经存在，添加失败！";
                            }
                            else {
                                DAOFactory.getParameterDAO().createSiteName(curLibcode, name, content, siteManager, showOrder, fee, isAuditing, state);
                                message = "记录添加成功！";
                            }
                        } 
                        catch(Exception e) {
                            // Any exception during add is shown as an "exception:" message with
                            // the exception's text, and the page still goes to the site-name list.
                            message = "异常：" + e;
                        }
                    }
                    else if (cmd.equals("edit")) {
                        ActionSiteNameBean siteNameBean = DAOFactory.getParameterDAO().getActionSiteNameBean(id);
                        // A null lookup falls to the else, so "ActionSiteNameBean" is simply null;
                        // only a record with a different libcode is refused.
                        if (siteNameBean != null && !siteNameBean.getLibcode().equals(curLibcode)) {
                            message = "记录所属分馆不属于当前分馆，不允许修改！";
                        }
                        else {
                            actionSiteNameBean = siteNameBean;
                        }
                    }
                    else if (cmd.equals("update")) {
                        try {
                            boolean isFind = false;
                            Iterator siteNameIter = actionSiteNameBeans.iterator();
                            while(siteNameIter.hasNext()) {
                                ActionSiteNameBean siteNameBean = (ActionSiteNameBean)siteNameIter.next();
                                // A name clash ignores the record being updated. For example,
                                // renaming id 5 to "A" is refused only when some other id, such as
                                // 7, already has the name "A".
                                if (siteNameBean.getName().equals(name) && siteNameBean.getId() != id) {
                                    isFind = true;
                                    break;
                                }
                            }
                            ActionSiteNameBean currentSiteNameBean = DAOFactory.getParameterDAO().getActionSiteNameBean(id);
                            // The ownership refusal is tested before the duplicate-name refusal,
                            // so a foreign record reports the ownership message even when the name
                            // also clashes.
                            if (currentSiteNameBean != null && !currentSiteNameBean.getLibcode().equals(curLibcode)) {
                                message = "记录所属分馆不属于当前分馆，不允许修改！";
                            }
                            else if (isFind == true) {
                                message = "场地名称已经存在，修改失败！";
                            }
                            else {
                                DAOFactory.getParameterDAO().updateSiteName(id, name, content, siteManager, showOrder, fee, isAuditing, state);
                                message = "记录修改成功！";
                            }
                        } 
                        catch(Exception e) {
                            message = "异常：" + e;
                        }
                     }
                     else if (cmd.equals("delete")) {
                        try {
                            ActionSiteNameBean siteNameBean = DAOFactory.getParameterDAO().getActionSiteNameBean(id);
                            // If the lookup returns null, the getLibcode call throws
                            // NullPointerException, and the catch below turns it into an
                            // "exception:" message rather than the error forward.
                            if (!siteNameBean.getLibcode().equals(curLibcode)) {
                                message = "记录所属分馆不属于当前分馆，不允许删除！";
                            }
                            else {
                                DAOFactory.getParameterDAO().deleteSiteName(id);
                                message = "删除记录成功！";
                            }
                        } 
                        catch(Exception e) {
                            message = "异常：" + e;
                        }
                    }
                    // The list is reloaded after any change, so the page shows the state after the
                    // add, update or delete rather than the snapshot taken for duplicate checking.
                    actionSiteNameBeans = DAOFactory.getParameterDAO().getActionSiteNameBeans(curLibcode);
                    target = "listSiteName";
                    request.setAttribute("Message", message);
                    // "ActionSiteNameBean" is non-null only after a successful "edit" lookup,
                    // which fills the edit form; every other cmd leaves it null.
                    request.setAttribute("ActionSiteNameBean", actionSiteNameBean);
                    request.setAttribute("ActionSiteNameBeans", actionSiteNameBeans);
                }

                // Every path through the try sets "Message"; it is an empty string when no write
                // ran, for example on a plain list request.
                request.setAttribute("Message", message);
                }
            else {
                // Methods outside the accepted set get a null ActionForward, so Struts forwards
                // nowhere and the response stays as the container leaves it.
                return null;
            }
        }
        catch (Exception e) {
            System.err.println("Setting target to error");
            // Any exception from the try reaches here, including the login, ownership and
            // permission exceptions raised above, and switches the page to the "error" forward.
            target = new String("error");
            ActionErrors errors = new ActionErrors();
            // The global error carries the exception message as its argument, so the error page
            // can show, for example, the ownership refusal text thrown as BadInputException.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));
            if (!errors.isEmpty()) {
                saveErrors(request, errors);
            }
        }   
        // The target name must match a forward configured on the mapping: "listDepartment",
        // "listSpecialType", "listSpecialBrand", "listServiceArea", "listSiteName" or "error".
        return (mapping.findForward(target));
        
    }
    
}
