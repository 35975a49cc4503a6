/*
 * Serves admin requests that maintain two kinds of categories, each limited to the logged-in
 * admin's library code: a two-level activity category tree, where pId links a child to its parent,
 * and a flat list of present categories. Each request first passes an HTTP method filter and a
 * login check. It is then dispatched on actionCmd to one of the two kinds, and then on cmd to add,
 * edit, update or delete, each behind its own permission check. The chosen operation calls the
 * category DAO and writes a system log entry on success. The branch then reloads the list for the
 * admin's library and exposes it to the view through request attributes. Any exception that
 * escapes, including a failed login check, leads to the "error" forward with a global ActionError
 * that carries the exception message.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.PresentCategoryBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.SystemUtil;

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

public class CategoryAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Must run before any parameter is read, since the servlet container ignores a request
        // encoding set after parameters have been parsed.
        request.setCharacterEncoding("GBK");
        
        // Also used when actionCmd matches neither branch, in which case only an empty Message is
        // set.
        String target = "listCategory";
        
        try
        {
            // Only the listed HTTP methods are handled; anything else gets no forward
            String method = request.getMethod();
            // Turns a null method into an empty string so the equalsIgnoreCase chain below cannot
            // throw; an empty method then fails every test.
            if (method == null)
                method = "";
            if (!method.equalsIgnoreCase("post") &&
                !method.equalsIgnoreCase("get") &&
                !method.equalsIgnoreCase("head") &&
                !method.equalsIgnoreCase("trace") &&
                !method.equalsIgnoreCase("connect") &&
                !method.equalsIgnoreCase("options"))
            {
                // Returning null from a Struts action means no forward is followed, so methods
                // such as PUT or DELETE get an empty response.
                return null;
            }
            
            OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
            OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
            AdminPermission permission = onlineAdmin.getPermission();
            String actionCmd = ParamUtil.getParameter(request, "actionCmd");
            
            // An adminID of 0 counts as not logged in; the exception is caught by the outer catch
            // and shown through the error forward.
            if (onlineAdmin.getAdminID() == 0)
            {
                throw new NotLoginException("您还未登录系统，或系统超时退出！");
            }
        
            String curLibcode = onlineAdmin.getLibCode();
            String curUser = onlineAdmin.getAdminName();
            // The client address and timestamp are taken once and reused by every system log call
            // in this request.
            String createIp = request.getRemoteAddr();	
            Timestamp now = DateUtil.getCurrentCNTimestamp();
        
            String message = "";
            if (actionCmd.equals("listCategory"))
            {
            	// The list permission is required for every cmd, and each cmd below additionally
            	// checks its own permission.
            	permission.ensureCanActCategoryList();
            
                // Missing numbers default to 0; a pId of 0 marks a top-level category, as the
                // delete branch relies on.
                int id = ParamUtil.getParameterInt(request, "id", 0);
                int pId = ParamUtil.getParameterInt(request, "pId", 0);
                String name = ParamUtil.getParameter(request, "name");
                String libcode = ParamUtil.getParameter(request, "libcode");
                int showOrder = ParamUtil.getParameterInt(request, "showOrder", 0);
                String cmd = ParamUtil.getParameter(request, "cmd");
                
                // The submitted libcode is always replaced, so adding, looking up and listing use
                // only the admin's own library.
                libcode = curLibcode;
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getIntegralBeans();
                Collection parentCategoryBeans = new ArrayList();
                Collection childCategoryBeans = new ArrayList();
                IntegralActCategoryBean integralActCategoryBean = null;
                
                // An empty or unknown cmd performs no change and only lists.
                if (cmd.equals("add"))
                {
                    permission.ensureCanActCategoryAdd();
                    
                    if (!curLibcode.equals("999"))
                        libcode = curLibcode;
                    try
                    {
                        // A successful lookup of the same parent, library and name blocks the add;
                        // only ObjectNotFoundException leads to create, and any other exception
                        // goes to the error forward.
                        integralActCategoryBean = DAOFactory.getIntegralActCategoryDAO().getByUnique(pId, libcode, name);
                        message = "添加失败：分类名称已经存在！";
                    }
                    catch (ObjectNotFoundException e)
                    {
                        try
                        {
                            DAOFactory.getIntegralActCategoryDAO().create(pId, libcode, name, showOrder);                            	
                            message = "添加成功！";
                            // The log entry is written only after create returns; a failed create
                            // sets the message and skips the log.
                            SystemUtil.createSystemLog(curLibcode, 110, name, curUser, createIp, now);
                        }
                        catch (Exception ex)
                        {
                            message = "添加失败：" + ex;
                        }
                    }
                }
                else if (cmd.equals("edit"))
                {
                	permission.ensureCanActCategoryUpdate();
                    // Only loads the row for the edit form; an unknown id goes to the error
                    // forward.
                    integralActCategoryBean = DAOFactory.getIntegralActCategoryDAO().getById(id);
                }
                else if (cmd.equals("update"))
                {
                	permission.ensureCanActCategoryUpdate();
                    libcode = curLibcode;
                    
                    try
                    {
                        // Ownership check on the stored row; the exception thrown here is caught
                        // below and becomes the message instead of the error page.
                        IntegralActCategoryBean oldBean = DAOFactory.getIntegralActCategoryDAO().getById(id);
                        if (!curLibcode.equals(oldBean.getLibcode()))
                            throw new Exception("无权修改其他馆的分类！");
                        // otherId stays 0 when no row has the new parent and name. Renaming row 7
                        // to a name held by row 9 gives 9, so the update is refused; keeping row
                        // 7's own name gives 7, so it proceeds.
                        int otherId = 0;
                        try
                        {
                            integralActCategoryBean = DAOFactory.getIntegralActCategoryDAO().getByUnique(pId, libcode, name);
                            otherId = integralActCategoryBean.getId();
                        }
                        catch (ObjectNotFoundException e)
                        {
                        }
                        if (otherId != 0 && otherId != id)
                        {
                            message = "分类修改失败：分类名称已经存在！";
                        }
                        else
                        {
                            DAOFactory.getIntegralActCategoryDAO().update(id, pId, libcode, name, showOrder);
                            message = "分类修改成功！";
                            SystemUtil.createSystemLog(curLibcode, 111, name, curUser, createIp, now);
                        }
                        // Reloads the stored row so the form shows the values as saved, replacing
                        // the bean found by getByUnique.
                        integralActCategoryBean = DAOFactory.getIntegralActCategoryDAO().getById(id);
                    }
                    catch (Exception e)
                    {
                        message = "分类修改失败：" + e;
                    }
                }
                else if (cmd.equals("delete"))
                {
                	permission.ensureCanActCategoryDelete();                	
                    // pId and name come from the stored row, not the request, so the child check,
                    // message and log use the real values.
                    IntegralActCategoryBean bean = DAOFactory.getIntegralActCategoryDAO().getById(id);
                    pId = bean.getPId();
                    name = bean.getName();
                    
                    if (!curLibcode.equals(bean.getLibcode()))
                    {
                        message = "删除失败：无权删除其他馆的分类！";
                    }
                    else if (DAOFactory.getIntegralActCategoryDAO().getChildNumber(bean) != 0)
                    {
                        if (pId == 0) message = "请先删除子类！";
                        else message = "请先删除该分类下面的活动记录！";
                    }
                    else
                    {
                        DAOFactory.getIntegralActCategoryDAO().deleteById(id);
                        message = "删除分类成功！";
                        SystemUtil.createSystemLog(curLibcode, 112, name, curUser, createIp, now);
                    }
                }
                
                // libcode equals curLibcode here; an empty library code leaves both collections as
                // empty lists.
                if (libcode.length() != 0)
                {
                    parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
                    childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
                }
                
                target = "listCategory";
                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
                request.setAttribute("ChildCategoryBeans", childCategoryBeans);
                request.setAttribute("Libcode", libcode);
                request.setAttribute("IntegralActCategoryBean", integralActCategoryBean);
            }
            else if (actionCmd.equals("listPresentCategory"))
            {
                // The present branch follows the same pattern without pId, so present names need
                // only be unique within a library.
                permission.ensureCanActCategoryList();
                int id = ParamUtil.getParameterInt(request, "id", 0);
                String name = ParamUtil.getParameter(request, "name");
                String libcode = ParamUtil.getParameter(request, "libcode");
                int showOrder = ParamUtil.getParameterInt(request, "showOrder", 0);
                String cmd = ParamUtil.getParameter(request, "cmd");
                
                libcode = curLibcode;
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getIntegralBeans();
                PresentCategoryBean presentCategoryBean = null;

                if (cmd.equals("add"))
                {
                    permission.ensureCanActCategoryAdd();
                    try
                    {
                        // The returned value is unused; only whether the lookup throws
                        // ObjectNotFoundException decides between a duplicate message and create.
                        DAOFactory.getIntegralActCategoryDAO().findPresentByName(libcode, name);
                        message = "添加失败：分类名称已经存在！";
                    }
                    catch (ObjectNotFoundException e)
                    {
                        try
                        {
                            DAOFactory.getIntegralActCategoryDAO().createPresent(libcode, name, showOrder);
                            message = "添加成功！";
                            SystemUtil.createSystemLog(curLibcode, 115, name, curUser, createIp, now);
                        }
                        catch (Exception ex)
                        {
                            message = "添加失败：" + ex;
                        }
                    }
                }
                else if (cmd.equals("edit"))
                {
                    permission.ensureCanActCategoryUpdate();
                    presentCategoryBean = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBean(id);
                }
                else if (cmd.equals("update"))
                {
                    permission.ensureCanActCategoryUpdate();
                    try
                    {
                        // Looks up the stored row's name within the admin's library and requires
                        // the match to be this id; a row from another library either finds a
                        // different id or throws, and the catch below turns both into a failure
                        // message.
                        if (DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeanByName(libcode, DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBean(id).getName()).getId() != id)
                            throw new Exception("无权修改其他馆的分类！");
                        int otherId = 0;
                        try
                        {
                            // The view receives whatever this lookup returned, or null when no row
                            // has the new name; there is no reload after the update.
                            presentCategoryBean = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeanByName(libcode, name);
                            otherId = presentCategoryBean.getId();
                        }
                        catch (ObjectNotFoundException e)
                        {
                        }
                        if (otherId != 0 && otherId != id)
                        {
                            message = "分类修改失败：分类名称已经存在！";
                        }
                        else
                        {
                            // No library code is passed, so the row keeps its stored library.
                            DAOFactory.getIntegralActCategoryDAO().updatePresent(id, name, showOrder);
                            message = "分类修改成功！";
                            SystemUtil.createSystemLog(curLibcode, 116, name, curUser, createIp, now);
                        }
                    }
                    catch (Exception e)
                    {
                        message = "分类修改失败：" + e;
                    }
                }
                else if (cmd.equals("delete"))
                {
                    // Delete has no local catch: an unknown id, a denied permission or a row from
                    // another library goes to the error forward, and success leaves Message empty.
                    presentCategoryBean = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBean(id);                    
                    name = presentCategoryBean.getName();
                    permission.ensureCanActCategoryDelete();
                    // Same ownership test as update: the name lookup inside the admin's library
                    // must return this same id.
                    if (DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeanByName(libcode, name).getId() != id)
                        throw new Exception("无权删除其他馆的分类！");
                    DAOFactory.getIntegralActCategoryDAO().deletePresentById(id);                    
                    SystemUtil.createSystemLog(curLibcode, 117, name, curUser, createIp, now);
                }

                // Stays an empty list when the library code is empty.
                Collection presentCategoryBeans = new ArrayList();
                if (libcode.length() != 0)
                {
                    presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);
                }
                
                target = "listPresentCategory";
                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("PresentCategoryBeans", presentCategoryBeans);
                request.setAttribute("Libcode", libcode);
                request.setAttribute("PresentCategoryBean", presentCategoryBean);
            }
            
            // Reached only when no exception escaped, so the error forward never carries a Message
            // attribute.
            request.setAttribute("Message", message);
        }
        catch (Exception e)
        {
            System.err.println("Setting target to error");
            target = new String("error");
            ActionErrors errors = new ActionErrors();
            // The exception message is passed as the argument of the errors.unknow.error resource
            // key.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));
            if (!errors.isEmpty())
            {
                saveErrors(request, errors);
            }
        }

        // Resolves the chosen name against this action's mapping: listCategory,
        // listPresentCategory or error.
        return (mapping.findForward(target));
    }
}
