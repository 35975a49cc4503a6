/*
 * Serves admin requests that list, show for editing, add, change and delete integral items.
 * execute checks the HTTP method and the login, asks PermissionUtil which command, message and
 * forward target apply, then dispatches to one handler. Each handler reads request parameters,
 * calls the shared IntegralItemDAO and leaves its results as request attributes for the forwarded
 * page. Handlers report their outcome through the "Message" request attribute, which execute reads
 * back. Exceptions that reach execute are logged and recorded by saveError, and the request is
 * sent to the "error" forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.ActionUserBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralItemBean;
import com.telrivo.db.IntegralItemDAO;
import com.telrivo.exception.AssertionException;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IteamAction extends Action
{
    private ActionUserBean user;
    /**
     * Held in an instance field, so every request this Action instance serves uses the same DAO
     * object.
     */
    private IntegralItemDAO integralItemDAO =
        DAOFactory.getIntegralItemDAO();

    public IteamAction()
    {
    }

    /**
     * Returns null for unexpected HTTP methods, so Struts forwards nowhere. Otherwise returns the
     * forward named by the permission check, or "error" if anything throws along the way.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        /*\u8BBE\u7F6E\u7528\u6237\u6574\u4E2A\u4F1A\u8BDD\u7684\u5B57\u7B26\u96C6*/
        request.setCharacterEncoding("GBK");
        // Default forward. It is also the value handed to permission() as the command to check.
        String target = "listIntegralItem";
        String message = null;
        try
        {
            /*\u6839\u636E\u8BF7\u6C42\u7684\u4E0D\u540C\uFF0C\u53D6\u51FA\u76F8\u5E94\u7684\u6570\u636E*/
            String method = request.getMethod();
            // A null method becomes "" so the comparisons below cannot throw, and it then fails
            // every one of them.
            if(method == null)
                method = "";
            // Any method outside this list, such as PUT or DELETE, gets a null forward and no
            // page.
            if(!method.equalsIgnoreCase("post") &&
               !method.equalsIgnoreCase("get") &&
               !method.equalsIgnoreCase("head") &&
               !method.equalsIgnoreCase("trace") &&
               !method.equalsIgnoreCase("connect") &&
               !method.equalsIgnoreCase("options"))
            {
                /*\u5982\u8BF7\u6C42\u7684\u65B9\u6CD5\u4E0D\u662F\u6B63\u5E38\u7684\u51E0\u79CD\uFF0C\u5219\u4E0D\u4F5C\u4EFB\u4F55\u53CD\u5E94\u3002*/
                return null;
            }
            /*\u5F97\u5230\u8981\u6267\u884C\u7684\u64CD\u4F5CCmd*/
            OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
            OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
            AdminPermission adminPermission = onlineAdmin.getPermission();
            String actionCmd = ParamUtil.getParameter(request, "actionCmd");

            // An admin ID of 0 counts as not logged in. The NotLoginException is caught below and
            // leads to the "error" forward.
            if(onlineAdmin.getAdminID() == 0)
                throw new NotLoginException("\u60A8\u8FD8\u672A\u767B\u5F55\u7CFB\u7EDF\uFF0C\u6216\u7CFB\u7EDF\u8D85\u65F6\u9000\u51FA\uFF01");
            String adminLibcode = onlineAdmin.getLibCode();
            String adminName = onlineAdmin.getAdminName();

            String str = "";
            // The returned map supplies the message, the forward target and the command to run.
            // The command wins over the "actionCmd" parameter read above.
            Map map = permission(request, target);
            message = (String)map.get("message");
            request.setAttribute("Message", message);
            target = (String)map.get("target");
            actionCmd = (String)map.get("actionCmd");
            // A command matching none of these branches runs no handler, and the request simply
            // forwards to the permission target.
            if(actionCmd.equals("getByLimit"))
                getByLimit(request);
            else if(actionCmd.equals("editPage"))
                editPage(request);
            else if(actionCmd.equals("save"))
                save(request);
            else if(actionCmd.equals("update"))
                update(request);
            else if(actionCmd.equals("delete"))
                delete(request);
            // Picks up whatever message a handler stored, replacing the permission message set
            // earlier. If no handler ran, this is the same value again.
            message = (String)request.getAttribute("Message");
        }
        catch(Exception e)
        {
            // Handler failures from editPage or getByLimit land here. save, update and delete
            // catch their own exceptions, so they never reach this block.
            saveError(this, request, e);
            target = "error";
        }
        /*\u8BBE\u7F6E\u9519\u8BEF\u4FE1\u606F*/
        request.setAttribute("Message", message);
        /*\u8BBE\u5B9A\u6307\u5411\u9875\u9762*/
        return mapping.findForward(target);
    }

    /**
     * Deletes the item whose id comes from the "radio" parameter. Any failure, including a bad id,
     * is swallowed and only changes "Message", so execute still uses the normal forward.
     */
    private void delete(HttpServletRequest request)
    {
        try
        {
            int id = ParamUtil.getParameterInt(request, "radio");
            integralItemDAO.deleteById(id);
            request.setAttribute("actionCmd", "delete");
            request.setAttribute("Message", "\u5220\u9664\u6210\u529F");
        }
        catch(Exception ex)
        {
            // The actionCmd attribute is not set on failure, which lets the page tell success from
            // failure.
            request.setAttribute("Message", "\u5220\u9664\u5931\u8D25");

        }
    }

    /**
     * Rebuilds the full bean from request parameters, id included, and hands it to the DAO. Every
     * field is overwritten from the form, so fields the form leaves out are stored as whatever
     * ParamUtil returns for them.
     */
    private void update(HttpServletRequest request)
    {
        try
        {
            IntegralItemBean info = new IntegralItemBean();
            int id = ParamUtil.getParameterInt(request, "id");
            String libcode = ParamUtil.getParameter(request, "libcode");
            String code = ParamUtil.getParameter(request, "code");
            String name = ParamUtil.getParameter(request, "name");
            int flag = ParamUtil.getParameterInt(request, "flag");
            int scores = ParamUtil.getParameterInt(request, "scores");
            String content = ParamUtil.getParameter(request, "content");
            info.setId(id);
            info.setLibcode(libcode);
            info.setCode(code);
            info.setName(name);
            info.setFlag(flag);
            info.setScores(scores);
            info.setContent(content);
            integralItemDAO.update(info);
            request.setAttribute("actionCmd", "update");
            request.setAttribute("Message", "\u4FDD\u5B58\u6210\u529F");
        }
        catch(Exception ex)
        {
            // Every exception, whatever its cause, is reported with the same message that embeds
            // the submitted "code" parameter.
            request.setAttribute("Message", "\u7F16\u7801\u4E3A "+ParamUtil.getParameter(request, "code")+" \u5DF2\u7ECF\u5B58\u5728");
        }

    }

    /**
     * Same as update but without an id, so the DAO creates a new row.
     */
    private void save(HttpServletRequest request)
    {
        try
        {
            IntegralItemBean info = new IntegralItemBean();
            String libcode = ParamUtil.getParameter(request, "libcode");
            String code = ParamUtil.getParameter(request, "code");
            String name = ParamUtil.getParameter(request, "name");
            int flag = ParamUtil.getParameterInt(request, "flag");
            int scores = ParamUtil.getParameterInt(request, "scores");
            String content = ParamUtil.getParameter(request, "content");
            info.setLibcode(libcode);
            info.setCode(code);
            info.setName(name);
            info.setFlag(flag);
            info.setScores(scores);
            info.setContent(content);
            integralItemDAO.create(info);
            request.setAttribute("actionCmd", "save");
            request.setAttribute("Message", "\u6DFB\u52A0\u6210\u529F");
        }
        catch(Exception ex)
        {
            // As in update, any failure, not just a duplicate code, produces this message carrying
            // the submitted code.
            request.setAttribute("Message", "\u7F16\u7801\u4E3A "+ParamUtil.getParameter(request, "code")+" \u5DF2\u7ECF\u5B58\u5728");
        }


    }

    /**
     * Loads one item by its "id" parameter into "Item" and then also builds the page list. The
     * edit form is therefore shown alongside the listing, and any lookup failure propagates to
     * execute.
     */
    private void editPage(HttpServletRequest request)
        throws BadInputException, DatabaseException, ObjectNotFoundException, AssertionException
    {
        int id = ParamUtil.getParameterInt(request, "id");
        IntegralItemBean item = integralItemDAO.getById(id);
        request.setAttribute("Item", item);
        request.setAttribute("Id", new Integer(id));
        // getByLimit runs before actionCmd is set, and it reads the same offset and pageSize
        // parameters as a plain list request.
        getByLimit(request);
        request.setAttribute("actionCmd", "editPage");

    }

    /**
     * Logs the exception with the class's log4j logger. It then stores a global Struts error with
     * key "errors.unknow.error" and the exception message, for the error page to show.
     */
    private void saveError(Object object, HttpServletRequest request,
        Exception e)
    {
        Logger log = (Logger) Logger.getInstance(object.getClass());
        log.error("Action Execution Error!", e);

        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR,
            new ActionError("errors.unknow.error", e.getMessage()));
        saveErrors(request, errors);
    }

    private Map permission(HttpServletRequest request, String actionCmd) throws
        DatabaseException
    {
        // Each row holds a command, the permission name it needs, and the message used when that
        // permission is missing. Edit and update share one permission, and so do add and save.
        String[][] permissionInfo =
            {
            {
            "getByLimit", "action_integral_items_list",
            "\u60A8\u6CA1\u6709\u6743\u9650: \u663E\u793A\u79EF\u5206\u9879\u76EE."}
            , {
            "editPage", "action_integral_items_update",
            "\u60A8\u6CA1\u6709\u6743\u9650: \u4FEE\u6539\u79EF\u5206\u9879\u76EE."}
            , {
            "update", "action_integral_items_update",
            "\u60A8\u6CA1\u6709\u6743\u9650: \u4FEE\u6539\u79EF\u5206\u9879\u76EE."}
            , {
            "addPage", "action_integral_items_add",
            "\u60A8\u6CA1\u6709\u6743\u9650: \u6DFB\u52A0\u79EF\u5206\u9879\u76EE."}
            , {
            "save", "action_integral_items_add",
            "\u60A8\u6CA1\u6709\u6743\u9650: \u6DFB\u52A0\u79EF\u5206\u9879\u76EE."}
            , {
            "delete", "action_integral_items_delete",
            "\u60A8\u6CA1\u6709\u6743\u9650: \u5220\u9664\u79EF\u5206\u9879\u76EE."}
        };

        return PermissionUtil.check(request, permissionInfo, actionCmd);
    }

    /**
     * Pages the items of the logged-in admin's library. Offset is clamped into range before the
     * DAO fetch, and the corrected offset, page size, total, items and sort are published as
     * attributes.
     */
    private void getByLimit(HttpServletRequest request) throws
        BadInputException, DatabaseException, ObjectNotFoundException, AssertionException
    {
        int offset = ParamUtil.getParameterInt(request, "offset");
        int pageSize = ParamUtil.getParameterInt(request, "pageSize");
        String sort = ParamUtil.getParameter(request, "sort");
        int totalBeans = 0;
        Collection itemBeans = new ArrayList();


        String libcode = OnlineAdminManager.getInstance().getOnlineAdmin(request).getLibCode();
        // An empty library code skips the query entirely. The page then gets a total of 0, an
        // empty list and the offset exactly as requested.
        if(!libcode.isEmpty())
        {
            String whereClause = "libcode='" + libcode + "'";
            totalBeans = integralItemDAO.getNumberOfIntegralItemBeansByLimit(
                whereClause);
            // An offset past the end is snapped to the start of the last partial page. For
            // example, with total 25, pageSize 10 and offset 40, the offset becomes 25 - 5 = 20. A
            // pageSize of 0 reaching this line throws ArithmeticException.
            if(offset > totalBeans)
            {
                offset = totalBeans - totalBeans % pageSize;
            }
            // An offset equal to the total would show an empty page, so it steps back one page.
            // With total 25 and offset 25, this gives 15.
            if(offset == totalBeans)
                offset = totalBeans - pageSize;
            // Catches negatives from the step-back. With total 0 and offset 0, the line above
            // gives -pageSize, which is reset here to 0.
            if(offset < 0)
                offset = 0;

            itemBeans = integralItemDAO.getBeansByLimit(offset, pageSize, sort,
                whereClause);
        }
        request.setAttribute("Offset", new Integer(offset));
        request.setAttribute("PageSize", new Integer(pageSize));
        request.setAttribute("TotalBeans", new Integer(totalBeans));
        request.setAttribute("ItemBeans", itemBeans);
        request.setAttribute("Sort", sort);
    }

}
