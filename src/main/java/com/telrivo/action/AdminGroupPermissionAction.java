/*
 * Serves the pages that show and change one admin group's permission codes. It first checks the
 * HTTP method and that the signed-in admin may administer the system, then lets the actionCmd
 * parameter pick a branch. "edit" loads the group and its stored permission codes into request
 * attributes for the view. "update" adds or removes the codes sent in the add or remove
 * parameters, then sets a message and a link back to the group list. An AuthenticationException
 * forwards to adminLogin with two global errors; any other exception forwards to error with the
 * exception message.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.AuthenticationException;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.AdminGroupPermissionBean;
import com.telrivo.db.AdminGroupsBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.BadInputException;
import com.telrivo.util.ParamUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AdminGroupPermissionAction
    extends Action
{

  public AdminGroupPermissionAction()
  {
  }

  public ActionForward execute(ActionMapping actionMapping,
                               ActionForm actionForm,
                               HttpServletRequest httpServletRequest,
                               HttpServletResponse httpServletResponse)
      throws Exception
  {
    // This has to run before any parameter is read, because the container decodes parameters with
    // the encoding in force at that point.
    httpServletRequest.setCharacterEncoding("GBK");
    String sNextPage = new String("success"); // Default
    // A cancelled form goes straight to success, skipping both the method check and the permission
    // check.
    if (isCancelled(httpServletRequest))
    {
      return actionMapping.findForward("success");
    }
    // Read outside the try so that the catch blocks below can use it to choose a failure forward.
    String sActionCmd = ParamUtil.getParameter(httpServletRequest, "actionCmd");
    try
    {
      String sRequestMethod = httpServletRequest.getMethod();
      if (sRequestMethod == null)
      {
        // A null method becomes empty, which matches none of the names below, so the action
        // returns null.
        sRequestMethod = "";
      }
      // Unknown HTTP methods get no response
      if (((!sRequestMethod.equalsIgnoreCase("post")) &&
           (!sRequestMethod.equalsIgnoreCase("get")) &&
           (!sRequestMethod.equalsIgnoreCase("head")) &&
           (!sRequestMethod.equalsIgnoreCase("trace")) &&
           (!sRequestMethod.equalsIgnoreCase("connect")) &&
           (!sRequestMethod.equalsIgnoreCase("options"))))
      {
        // PUT or DELETE, for example, end here; a null ActionForward means Struts forwards
        // nowhere.
        return null;
      }
      OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
      OnlineAdmin onlineAdmin = onlineAdminManager.
          getOnlineAdmin(httpServletRequest);
      AdminPermission perm = onlineAdmin.getPermission();
      // Every command below depends on this check; an AuthenticationException thrown here is
      // caught below and sends the admin to adminLogin.
      perm.ensureCanAdminSystem();
      if (sActionCmd.equals("edit"))
      {
        int nGroupID = ParamUtil.getParameterInt(httpServletRequest, "group");
        AdminGroupsBean bAGroup = DAOFactory.getAdminGroupsDAO().getBean(
            nGroupID);
        ArrayList groupPermissionList = (ArrayList) DAOFactory.
            getAdminGroupPermissionDAO().getBeans_inGroup(nGroupID);
        int ngroupPermissionListSize = groupPermissionList.size();
        // Flattens the permission beans into bare codes, one per bean, in the DAO's list order; a
        // group with no permissions gives an empty array.
        int[] groupPermissionList_perm = new int[ngroupPermissionListSize];
        for (int i = 0; i < ngroupPermissionListSize; i++)
        {
          AdminGroupPermissionBean bAGPerm = (AdminGroupPermissionBean)
              groupPermissionList.get(i);
          groupPermissionList_perm[i] = bAGPerm.getPermission();
        }
        httpServletRequest.setAttribute("AdminGroupsBean", bAGroup);
        httpServletRequest.setAttribute("CurrentPermissions",
                                        groupPermissionList_perm);
      }
      else if (sActionCmd.equals("update"))
      {
        String sPermAction = httpServletRequest.getParameter("permAction");
        boolean bAdd = false;
        // permAction must be exactly "add" or "remove"; a missing or other value throws
        // BadInputException, which the generic catch turns into the error forward.
        if ( (sPermAction != null) && (sPermAction.equals("add")))
        {
          bAdd = true;
        }
        else if ( (sPermAction != null) && (sPermAction.equals("remove")))
        {
          bAdd = false;
        }
        else
        {
          throw new BadInputException(
              "No Add or Remove has been specified. Cannot process!");
        }
        int nGroupID = ParamUtil.getParameterInt(httpServletRequest, "group");
        if (bAdd)
        {
          String[] add_perms = httpServletRequest.getParameterValues("add");
          // When no add values are sent the loop runs zero times; a non-numeric value makes
          // parseInt throw, which ends the loop and leads to the error forward.
          for (int i = 0; (add_perms != null) && (i < add_perms.length); i++)
          {
            int perm_id = Integer.parseInt(add_perms[i]);
            DAOFactory.getAdminGroupPermissionDAO().create(nGroupID, perm_id);
          }
        }
        else
        {
          String[] remove_perms = httpServletRequest.getParameterValues(
              "remove");
          for (int i = 0; (remove_perms != null) && (i < remove_perms.length); i++)
          {
            int perm_id = Integer.parseInt(remove_perms[i]);
            DAOFactory.getAdminGroupPermissionDAO().delete(nGroupID, perm_id);
          }
        }
        // The result page shows this message with a link back to the list command of
        // adminGroupsPermission.do.
        httpServletRequest.setAttribute("Message", "更新记录成功！");
        httpServletRequest.setAttribute("JumpURL",
                                        "adminGroupsPermission.do?actionCmd=list");
        httpServletRequest.setAttribute("JumpURLName", "用户组管理");
      }
      else
      {
        sNextPage = "error";
      }
    }
    catch (AuthenticationException e)
    {
      // The AuthenticationException is caught before the generic Exception catch, so
      // authentication failures reach adminLogin rather than error.
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("errors.auth.error",
                                 e.getMessage()));
      errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("errors.login.required",
                                 "或者用户还未登录系统。"));
      if (!errors.isEmpty())
      {
        saveErrors(httpServletRequest, errors);
      }
      sNextPage = "adminLogin";
    }
    catch (Exception e)
    {
      sNextPage = new String("error");
      if ( (sActionCmd.equals("add")))
      {
        sNextPage = "addfailed";
      }
      else if ( (sActionCmd.equals("update")))
      {
        sNextPage = "updatefailed";
      }
      else if ( (sActionCmd.equals("login")))
      {
        sNextPage = "loginfailed";
      }
      else
      {
        sNextPage = "error";
      }
      sNextPage = "error";
      // The exception message becomes the argument of the errors.unknow.error key.
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("errors.unknow.error",
                                 e.getMessage()));
      if (!errors.isEmpty())
      {
        saveErrors(httpServletRequest, errors);
      }
    }
    return (actionMapping.findForward(sNextPage));
  }
}
