/*
 * Handles the administration of admin groups for the logged-in admin's branch, chosen by the
 * actionCmd request parameter. Each request passes through the same gate: a recognised HTTP
 * method, a logged-in admin, and the system-admin permission. It then branches to list, add, edit
 * or delete groups, edit a group's permission set, or add and remove group members. Each branch
 * stores its results as request attributes and sets the forward name. Changes to a group are
 * refused unless the group's libcode matches the admin's libcode. Any exception is turned into a
 * global Struts error and the "error" forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.AdminGroupPermissionBean;
import com.telrivo.db.AdminGroupsBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.POperatorBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that serves every admin-group command from the single execute method below.
 */
public class AdminGroupsAction
    extends Action
{
  public AdminGroupsAction()
  {
  }

  /**
   * Picks a branch by actionCmd and returns the forward named by sNextPage; exceptions thrown
   * inside the try never leave the method, since they become the "error" forward.
   */
  public ActionForward execute(ActionMapping actionMapping,
                               ActionForm actionForm,
                               HttpServletRequest httpServletRequest,
                               HttpServletResponse httpServletResponse)
      throws Exception
  {
    // Must run before any parameter is read, because the servlet container decodes parameters only
    // once, so calling it later has no effect on the Chinese group names and descriptions.
    httpServletRequest.setCharacterEncoding("GBK");
    String sNextPage = new String("success"); // Default
    // isCancelled is true when the form was submitted with the Struts cancel button; such requests
    // skip every command and go straight to the list forward.
    if (isCancelled(httpServletRequest))
    {
      return actionMapping.findForward("success");
    }
    String sActionCmd = ParamUtil.getParameter(httpServletRequest, "actionCmd");
    try
    {
      String sRequestMethod = httpServletRequest.getMethod();
      if (sRequestMethod == null)
      {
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
        return null;
      }
      OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
      OnlineAdmin onlineAdmin = onlineAdminManager.
          getOnlineAdmin(httpServletRequest);
      // An admin ID of 0 marks a session with no logged-in admin, so the user is sent to the error
      // page with a not-logged-in message.
      if (onlineAdmin.getAdminID() == 0)
      {
        throw new NotLoginException("您还未登录系统，或系统超时退出！");
      }
      AdminPermission perm = onlineAdmin.getPermission();
      // Any exception thrown here is handled by the outer catch, so admins without system rights
      // get the error forward.
      perm.ensureCanAdminSystem();
      // Scopes all later reads and writes to this branch: lists are filtered by it and updates are
      // checked against it.
      String curLibcode = onlineAdmin.getLibCode();
      onlineAdmin.getAdminName();
      httpServletRequest.getRemoteAddr();
      Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
      // prepareAdd only selects the add form; nothing is read or written.
      if (sActionCmd.equals("prepareAdd"))
      {
        sNextPage = "prepareAdd";
      }
      else if (sActionCmd.equals("update"))
      {
        int groupID = ParamUtil.getParameterInt(httpServletRequest, "group");
        String groupName = ParamUtil.getParameter(httpServletRequest,
                                                  "groupName");
        String groupDesc = ParamUtil.getParameter(httpServletRequest,
                                                  "groupDesc");
        // Rejects the change when the group belongs to another branch; the update runs only after
        // this check passes.
        if (!DAOFactory.getAdminGroupsDAO().getBean(groupID).getLibcode().equals(curLibcode))
        {
          throw new BadInputException("记录不属于当前分馆，您无权限修改！");
        }
        DAOFactory.getAdminGroupsDAO().update(groupID,
                                              groupName,
                                              groupDesc,
                                              nowTime);
        httpServletRequest.setAttribute("Message", "更新记录成功！");
        httpServletRequest.setAttribute("JumpURL",
                                        "adminGroups.do?actionCmd=list");
        httpServletRequest.setAttribute("JumpURLName", "用户组管理");
      }
      else if (sActionCmd.equals("list"))
      {
        // Passes 0 as the default value, unlike the other branches, so the list can be shown when
        // no group is selected.
        int groupId = ParamUtil.getParameterInt(httpServletRequest, "groupId",0);
        String groupName = ParamUtil.getParameter(httpServletRequest,
                                                  "groupName");
        String groupDesc = ParamUtil.getParameter(httpServletRequest,
                                                  "groupDesc");
        String cmd = ParamUtil.getParameter(httpServletRequest, "cmd");
        String resultMessage = "";
        AdminGroupsBean currentAdminGroupsBean = null;
        // A successful name lookup means the name is already taken in this branch. Only an
        // ObjectNotFoundException leads to create, which uses nowTime for both timestamps.
        if (cmd.equals("add"))
        {
          try
          {
            DAOFactory.getAdminGroupsDAO().getGroupIDFromGroupName(curLibcode,
                                                            groupName);
            resultMessage = "组名：" + groupName + "已经存在，请输入其它名称！";
          }
          catch (
              ObjectNotFoundException ex)
          {
            try
            {
              DAOFactory.
                  getAdminGroupsDAO().create(curLibcode,
                                     groupName,
                                     groupDesc,
                                     nowTime,
                                     nowTime);
              resultMessage = "组名添加成功！";
            }
            catch (Exception ex1)
            {
              // Creation failures are shown as a message on the list page instead of the error
              // page.
              resultMessage = "组名添加失败，原因：" + ex1;
            }
          }
        }
        else if (cmd.equals("edit"))
        {
          // Loads the chosen group into the AdminGroupsBean attribute so the list page can show it
          // for editing; every other sub-command leaves that attribute null.
          currentAdminGroupsBean = DAOFactory.
              getAdminGroupsDAO().
              getBean(groupId);
        }
        else if (cmd.equals("update"))
        {
          // Sub-command failures only set resultMessage, so the list below is still loaded and
          // shown.
          try
          {
            AdminGroupsBean aGroupBean = DAOFactory.getAdminGroupsDAO().
                getBean(groupId);
            if (aGroupBean.getLibcode().equals(curLibcode))
            {
              DAOFactory.getAdminGroupsDAO().update(groupId, groupName, groupDesc, nowTime);
              resultMessage = "记录修改成功！";
            }
            else
            {
              resultMessage = "记录不属于当前分馆，您无权限修改！";
            }
          }
          catch (Exception ex)
          {
            resultMessage = "记录修改失败！原因：" + ex;
          }
        }
        else if (cmd.equals("delete"))
        {
          try
          {
            AdminGroupsBean aGroupBean = DAOFactory.getAdminGroupsDAO().
                getBean(groupId);
            // Group IDs 1 and 2 are protected: an ID of 2 gets the refusal message, while 3 goes
            // on to the branch check.
            if (groupId <= 2)
            {
              resultMessage = "Cannot delete group with id <= " +
                  Integer.toString(2);
            }
            else if (aGroupBean.getLibcode().equals(curLibcode))
            {
              DAOFactory.getAdminGroupsDAO().delete(groupId);
              DAOFactory.getAdminGroupDAO().delete_inGroup(groupId);
              DAOFactory.getAdminGroupPermissionDAO().delete_inGroup(groupId);
              resultMessage = "记录删除成功！";
            }
            else
            {
              resultMessage = "记录不属于当前分馆，您无权限删除！";
            }
          }
          catch (Exception ex)
          {
            resultMessage = "记录删除失败！原因：" + ex;
          }
        }
        // Runs after every sub-command, so the page shows the state after the add, update or
        // delete. Each bean gets its member count through setGroupUserCount before the collection
        // is stored.
        Collection beans = DAOFactory.getAdminGroupsDAO().
            getBeansByLibcode(curLibcode);
        Iterator it = beans.iterator();
        while (it.hasNext())
        {
          AdminGroupsBean adminGroupsBean = (AdminGroupsBean) it.next();
          int gId = adminGroupsBean.getGroupId();
          adminGroupsBean.setGroupUserCount(DAOFactory.getAdminGroupDAO().
                                            getNumberOfBeans_inGroup(gId));
        }
        sNextPage = "list";
        httpServletRequest.setAttribute("Message", resultMessage);
        httpServletRequest.setAttribute("AdminGroupsBeans", beans);
        httpServletRequest.setAttribute("AdminGroupsBean",
                                        currentAdminGroupsBean);
      }
      else if (sActionCmd.equals("editPermission"))
      {
        // Reads a group's permissions for display only, without the branch check used by the write
        // branches.
        int groupId = ParamUtil.getParameterInt(httpServletRequest, "groupId");
        AdminGroupsBean bAGroup = DAOFactory.getAdminGroupsDAO().getBean(groupId);
        ArrayList groupPermissionList = (ArrayList) DAOFactory.
            getAdminGroupPermissionDAO().getBeans_inGroup(groupId);
        // Sets IsSuccess to 0 to tell the page this is a plain view, while updatePermission sends
        // 1.
        int isSuccess = 0;
        int ngroupPermissionListSize = groupPermissionList.size();
        // Copies the permission codes into a plain int array in the order returned by
        // getBeans_inGroup.
        int[] groupPermissionList_perm = new int[ngroupPermissionListSize];
        for (int i = 0; i < ngroupPermissionListSize; i++)
        {
          AdminGroupPermissionBean bAGPerm = (AdminGroupPermissionBean)
              groupPermissionList.get(i);
          groupPermissionList_perm[i] = bAGPerm.getPermission();
        }
        sNextPage = "editPermission";
        httpServletRequest.setAttribute("AdminGroupsBean", bAGroup);
        httpServletRequest.setAttribute("CurrentPermissions",
                                        groupPermissionList_perm);
        httpServletRequest.setAttribute("IsSuccess", isSuccess);
      }
      else if (sActionCmd.equals("updatePermission"))
      {
        int groupId = ParamUtil.getParameterInt(httpServletRequest, "groupId");
        // getParameterValues returns null when no checkbox was ticked; the create loop below
        // guards against that.
        String[] permission = httpServletRequest.getParameterValues(
            "permission");
        AdminGroupsBean bAGroup = DAOFactory.getAdminGroupsDAO().getBean(groupId);
        if (!bAGroup.getLibcode().equals(curLibcode))
        {
          throw new BadInputException("记录不属于当前分馆，您无权限修改！");
        }
        ArrayList groupPermissionList = (ArrayList) DAOFactory.
            getAdminGroupPermissionDAO().getBeans_inGroup(groupId);
        int isSuccess = 1;
        int ngroupPermissionListSize = groupPermissionList.size();
        int[] groupPermissionList_perm = new int[ngroupPermissionListSize];
        // Only these permissions are cleared before the submitted ones are saved
        int[] actionPermissionArray =
            {
            100, 115, 116, 117, 118, 119, 120, 121, 149, 150,
            130, 131, 132, 133, 134, 135, 170, 136, 137, 138,
            139, 142, 143, 144, 145, 126, 127, 128, 129, 111,
            112, 113, 114, 151, 152, 153, 154, 161, 162, 163,
            164, 172, 173, 174, 147, 176, 177, 178, 179, 201,
            202, 203, 300, 301, 302, 303, 304, 305, 308, 309,
            310, 311, 312, 313, 314, 315, 316, 317, 321, 322,
            323
            };

        // For each stored permission, scans the array and deletes it on the first match. Example:
        // stored {100, 500} with 100 in the array and 500 not; only 100 is deleted and 500 stays.
        for (int i = 0; i < ngroupPermissionListSize; i++)
        {
          AdminGroupPermissionBean bAGPerm = (AdminGroupPermissionBean)
              groupPermissionList.get(i);
          for (int j = 0; j < actionPermissionArray.length; j++)
          {
            int groupPerm = actionPermissionArray[j];
            if (bAGPerm.getPermission() == groupPerm)
            {
              DAOFactory.getAdminGroupPermissionDAO().delete(groupId, groupPerm);
              break;
            }
          }
        }
        // Creates one row for each submitted code. If parseInt or create throws, the outer catch
        // sends the error forward, but the deletes above have already been applied.
        for (int i = 0; (permission != null) && i < permission.length; i++)
        {
          int groupPerm = Integer.parseInt(permission[i]);
          DAOFactory.getAdminGroupPermissionDAO().create(groupId, groupPerm);
        }
        // Reads the permissions again after the changes, so the page shows what was stored, not
        // what was submitted.
        groupPermissionList = (ArrayList) DAOFactory.getAdminGroupPermissionDAO()
            .getBeans_inGroup(groupId);
        ngroupPermissionListSize = groupPermissionList.size();
        groupPermissionList_perm = new int[ngroupPermissionListSize];
        for (int i = 0; i < ngroupPermissionListSize; i++)
        {
          AdminGroupPermissionBean bAGPerm = (AdminGroupPermissionBean)
              groupPermissionList.get(i);
          groupPermissionList_perm[i] = bAGPerm.getPermission();
        }
        sNextPage = "editPermission";
        httpServletRequest.setAttribute("Message", "组权限保存成功！");
        httpServletRequest.setAttribute("AdminGroupsBean", bAGroup);
        httpServletRequest.setAttribute("CurrentPermissions",
                                        groupPermissionList_perm);
        httpServletRequest.setAttribute("IsSuccess", isSuccess);
      }
      else if (sActionCmd.equals("view"))
      {
        int groupId = ParamUtil.getParameterInt(httpServletRequest, "groupId");
        AdminGroupsBean bAGroup = DAOFactory.getAdminGroupsDAO().getBean(groupId);
        Collection POperatorBeans = DAOFactory.getPOperatorDAO().
            getPOperatorBeansByLibcode(curLibcode);
        Collection groupAdminBeans = DAOFactory.getAdminGroupDAO().
            getBeans_inGroup(groupId);
        sNextPage = "view";
        httpServletRequest.setAttribute("AdminGroupsBean", bAGroup);
        httpServletRequest.setAttribute("POperatorBeans", POperatorBeans);
        httpServletRequest.setAttribute("GroupAdminBeans", groupAdminBeans);
      }
      else if (sActionCmd.equals("updateGroupAdmins"))
      {
        int groupId = ParamUtil.getParameterInt(httpServletRequest, "groupId");
        // groupAction must be exactly "add" or "remove"; a missing or other value is rejected
        // before any change is made.
        String sPermAction = httpServletRequest.getParameter("groupAction");
        boolean bAdd = false;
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
        if (!DAOFactory.getAdminGroupsDAO().getBean(groupId).getLibcode().equals(curLibcode))
        {
          throw new BadInputException("记录不属于当前分馆，您无权限修改！");
        }
        int adminId = 0;

        // Only one list is processed per request: the "add" values when adding, the "remove"
        // values when removing.
        if (bAdd)
        {
          String[] add_AdminIds = httpServletRequest.getParameterValues("add");
          for (int i = 0; (add_AdminIds != null) && (i < add_AdminIds.length); i++)
          {
            // parseInt runs outside the per-ID try, so a non-numeric ID aborts the loop through
            // the outer catch, and members added earlier stay added.
            adminId = Integer.parseInt(add_AdminIds[i]);
            POperatorBean pOperatorBean = null;
            // An ID that fails lookup or insert is skipped with continue, so the other IDs are
            // still processed.
            try{
              pOperatorBean = DAOFactory.getPOperatorDAO().getBean(adminId);
              // The member row stores the operator's login ID as the admin name.
              String adminName = pOperatorBean.getLoginid();
              DAOFactory.getAdminGroupDAO().create(groupId, adminId, adminName);
            }catch(Exception e){continue;}
          }
        }
        else
        {
          String[] remove_AdminIds = httpServletRequest.getParameterValues("remove");
          for (int i = 0; (remove_AdminIds != null) && (i < remove_AdminIds.length); i++)
          {
            adminId = Integer.parseInt(remove_AdminIds[i]);
            try
            {
              // A failed removal is skipped in the same way, so the success message is shown even
              // if some IDs were not removed.
              DAOFactory.getAdminGroupDAO().delete(groupId, adminId);
            }
            catch (Exception ex1)
            {
              continue;
            }
          }
        }
        // Loads the same data as the view branch, so after a change the member page shows the
        // current members next to the branch's operators.
        AdminGroupsBean bAGroup = DAOFactory.getAdminGroupsDAO().getBean(groupId);
        Collection POperatorBeans = DAOFactory.getPOperatorDAO().
            getPOperatorBeansByLibcode(curLibcode);
        Collection groupAdminBeans = DAOFactory.getAdminGroupDAO().
            getBeans_inGroup(groupId);
        sNextPage = "view";
        httpServletRequest.setAttribute("Message", "组成员修改成功！");
        httpServletRequest.setAttribute("AdminGroupsBean", bAGroup);
        httpServletRequest.setAttribute("POperatorBeans", POperatorBeans);
        httpServletRequest.setAttribute("GroupAdminBeans", groupAdminBeans);
      }
      else if (sActionCmd.equals("delete"))
      {
        int groupID = ParamUtil.getParameterInt(httpServletRequest, "group");
        // Built-in groups cannot be deleted.
        if (groupID <= 2)
        {
          throw new BadInputException("Cannot delete group with id <= " +
                                      Integer.toString(2));
        }
        // The branch check runs only after the protected-ID check, so the bean is never loaded for
        // IDs 1 and 2.
        if (!DAOFactory.getAdminGroupsDAO().getBean(groupID).getLibcode().equals(curLibcode))
        {
          throw new BadInputException("记录不属于当前分馆，您无权限删除！");
        }
        // Remove the group's permissions and members before the group itself
        DAOFactory.getAdminGroupPermissionDAO().delete_inGroup(groupID);
        DAOFactory.getAdminGroupDAO().delete_inGroup(groupID);
        DAOFactory.getAdminGroupsDAO().delete(groupID);
        httpServletRequest.setAttribute("Message", "删除组记录成功！");
        httpServletRequest.setAttribute("JumpURL",
                                        "adminGroups.do?actionCmd=list");
        httpServletRequest.setAttribute("JumpURLName", "用户组管理");
      }
      else
      {
        // An unknown actionCmd goes to the error forward without recording an ActionError.
        sNextPage = "error";
      }
    }
    catch (Exception e)
    {
      sNextPage = "error";
      // The exception message is passed as the argument of the errors.unknow.error message key,
      // and saveErrors stores the errors in the request for the error page to show.
      ActionErrors errors = new ActionErrors();
      errors.add(ActionErrors.GLOBAL_ERROR,
                 new ActionError("errors.unknow.error",
                                 e.getMessage()));
      if (!errors.isEmpty())
      {
        saveErrors(httpServletRequest, errors);
      }
    }
    // The returned forward must match a forward name configured in the Struts mapping: success,
    // prepareAdd, list, editPermission, view or error.
    return (actionMapping.findForward(sNextPage));
  }
}
