/*
 * Handles one Struts request for group-activity administration in the logged-in admin's library,
 * choosing a branch by the actionCmd parameter. The branches cover listing, adding, editing and
 * updating projects, deleting a project picture with an XML reply, paged lists of user and group
 * applications with bulk delete and reader-name lookup, auditing either kind of application, and
 * group sign-in. Each branch filters or checks records by the admin's libcode, puts its results in
 * request attributes and names a forward in target. Any exception that escapes becomes a global
 * Struts error and the error forward.
 */
package com.telrivo.action;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.ActionGroupApplyBean;
import com.telrivo.db.ActionGroupProjectBean;
import com.telrivo.db.ActionUserSpecialBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.XmlUtil;

import java.io.File;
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
 * Holds no fields: all request state lives in locals of execute, and the only other member is the
 * quoting helper used when building SQL restrictions.
 */
public class GroupProjectAction extends Action
{

    /**
     * Returns the forward named by target, or null after the XML reply for deleteProjectPicXml has
     * been written. The outer try covers every branch, so failures from DAO calls, parameter
     * parsing or missing records all end on the error forward rather than reaching the container.
     */
    public ActionForward execute(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest httpServletRequest, HttpServletResponse response)
        throws Exception
    {
    	// Must run before any parameter is read, because the container decodes form values with
    	// the encoding in force at the first read.
    	httpServletRequest.setCharacterEncoding("GBK");
        // Default forward, kept for actionCmd list and for any command that matches no branch.
        String target = new String("success");
        // A cancelled form returns here, before the login check, so cancelling needs no session.
        if(isCancelled(httpServletRequest))
            return actionmapping.findForward("success");
    	// Shared status text: branches overwrite it, and it is published as the Message attribute
    	// at the end by every branch except the XML one, which returns first.
    	String message = "";
        try
        {
        	OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
        	// The online admin taken from this request supplies the id, library code and name that
        	// scope and sign every change below.
        	OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(httpServletRequest);
        	onlineAdmin.getPermission();
        	
            String actionCmd = ParamUtil.getParameter(httpServletRequest, "actionCmd");
            // An admin id of 0 means no one is logged in; the thrown NotLoginException is caught
            // by the outer handler, which forwards to error with the not-logged-in text.
            if(onlineAdmin.getAdminID() == 0)
            	throw new NotLoginException("您还未登录系统，或系统超时退出！");
            // Every query, delete and audit below filters by or compares against this library
            // code, so an admin sees and changes only its own library's records.
            String curLibcode = onlineAdmin.getLibCode();
            String curUser = onlineAdmin.getAdminName();
            String remoteAddr = httpServletRequest.getRemoteAddr();
            
            // Read once per request; it becomes the creation time of a new project and the
            // attendance time of a group sign-in.
            Timestamp now = DateUtil.getCurrentCNTimestamp();
            
        	// The command list skips every branch and forwards to success with an empty Message.
        	if(!actionCmd.equals("list"))
        	{
        		if(actionCmd.equals("listProject"))
        		{
        			// Optional sub-command: delete runs first, so the list fetched afterwards no
        			// longer contains the deleted project.
        			String cmd = ParamUtil.getParameter(httpServletRequest, "cmd");
        			String libcode = curLibcode;
        			
        			if (cmd.equals("delete")) {
        				int id = ParamUtil.getParameterInt(httpServletRequest,
          						"id");
        				try {
        					// The project is loaded first so that its owner code can be compared
        					// with the admin's before anything is removed.
        					ActionGroupProjectBean actionGroupProjectBean =  DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBean(id);
        					int departmentId = actionGroupProjectBean.getDepartmentId();
        					
        					String cRestriction = "project_id = " + id;
        					int coureseNumber = 0;
        					if (!actionGroupProjectBean.getLibcode().equals(libcode))
        						message = "此记录不属于当前馆,不允许删除!";
        					else
        					if (coureseNumber != 0)

        						message = "该项目名称下面有" + coureseNumber + "条课程记录，不允许删除！";
        					else {
        						// Reached only for a project owned by the current library; the
        						// success text then goes to the page.
        						DAOFactory.getActionGroupProjectDAO().deleteProject(id);
        						message = "记录删除成功！";
        					}
        				} catch (Exception e) {
        				}
        			}
        			
        			// Projects of the admin's library only; the listProject page reads them from
        			// ActionGroupProjectBeans, with the delete outcome in Message.
        			Collection actionGroupProjectBeans = DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBeans(libcode);
        			Collection actionTrainCreditBeans = new ArrayList();
        			
         			target = "listProject";
         			httpServletRequest.setAttribute("Message", message);
        			httpServletRequest.setAttribute("ActionGroupProjectBeans", actionGroupProjectBeans);
        		}
        		else if(actionCmd.equals("preAddProject"))
        		{
        			int isSuccess = 0;
        			
        			// Opens an empty add form; IsSuccess 0 tells the page that nothing has been
        			// saved yet.
        			target = "preAddProject";
        			httpServletRequest.setAttribute("IsSuccess", isSuccess);
        		}
        		else if(actionCmd.equals("editProject"))
        		{
        			// projectId defaults to 0 when absent and is only echoed back as ProjectId;
        			// the record to edit comes from the separate id parameter.
        			int projectId = ParamUtil.getParameterInt(httpServletRequest, "projectId", 0);

        			// The library's project list goes to the edit page together with the record
        			// being edited.
        			Collection actionGroupProjectBeans = DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBeans(curLibcode);
        			
        			int isSuccess = 0;
        			int id = ParamUtil.getParameterInt(httpServletRequest,
        					"id");
        			// The record shown in the form; if this lookup throws, the outer catch sends
        			// the request to the error forward.
        			ActionGroupProjectBean actionGroupProjectBean = DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBean(id);
  					
        			target = "editProject";
        			httpServletRequest.setAttribute("IsSuccess", isSuccess);
         			httpServletRequest.setAttribute("ProjectId", projectId);
        			httpServletRequest.setAttribute("ActionGroupProjectBeans", actionGroupProjectBeans);
        			httpServletRequest.setAttribute("ActionGroupProjectBean", actionGroupProjectBean);
        		}
        		else if(actionCmd.equals("deleteProjectPicXml"))
        		{
        			// An id of 0 means no project record is involved, so only the file is handled
        			// and no database update follows.
        			int id = ParamUtil.getParameterInt(httpServletRequest, "id", 0);
        			String imageFilename = ParamUtil.getParameter(httpServletRequest, "imageFilename");
        			// Value of the state element in the XML reply: it becomes 1 on the branch that
        			// deletes a file and stays 0 otherwise.
        			int state = 0;
        			//默认为允许删除图片
        			boolean isPass = true;

        			// Ownership is checked only when a file name is given; with no name nothing is
        			// deleted, and the reply carries state 0 and an empty message.
        			if(imageFilename.length() != 0){
        				try{
        					//如果有图片确定是本馆数据才允许删除图片
        					ActionGroupProjectBean projectBean = DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBean(id);
        					// id is taken from the loaded record, so the later picture update uses
        					// the stored key.
        					id = projectBean.getId();
        					if (!projectBean.getLibcode().equals(curLibcode)) {
        						isPass = false;
        						message = "非本馆图片不允许删除！";
        					}
        				} catch (ObjectNotFoundException e) {
        					// An unknown project blocks deletion and the exception text becomes
        					// the reply message; any other exception from the lookup escapes to
        					// the outer handler and the error forward instead of producing XML.
        					isPass = false;
        					message = e.toString();
        				}
        			}


        			try{
        				if(imageFilename == null)
        					imageFilename = "";
        				if(imageFilename.length() != 0 && isPass){
        					try{
        						// Pictures live in the presentpic folder of the web application;
        						// getRealPath maps that context path to a directory on disk.
        						String picDirPath = String.valueOf(httpServletRequest.getRealPath("/presentpic"));
        						String presentPicPath = 
        							picDirPath + File.separator + imageFilename;

        						File picFile = new File(presentPicPath);
        						//只允许删除图片目录下的文件
        						boolean isInPicDir = picFile.getCanonicalPath().startsWith(
        							new File(picDirPath).getCanonicalPath() + File.separator);
        						// The canonical path must start with the picture directory plus a
        						// separator, and the target must be a regular file. For example,
        						// directory /w/presentpic and name a.jpg give /w/presentpic/a.jpg,
        						// which passes, while a name like ../x resolves outside the folder
        						// and is refused.
        						if(isInPicDir && picFile.isFile()){
        							picFile.delete();
        							state = 1;
        							message = "删除图片成功！";
        						}
        						else {
        							message = "图片文件不存在！";
        						}
        						// The project's picture reference is cleared whenever a project id
        						// is known, including when the file was not found, so the record
        						// stops naming that file either way.
        						if(id != 0){
        							try{
        								DAOFactory.getActionGroupProjectDAO().removeProjectPic(id);
        							} catch(Exception e){
        								// A failure here replaces the earlier text in the reply,
        								// while state keeps the value set by the file step.
        								message = e.toString();	
        							}
        						}
        					} catch (Exception e){
        						message = e.toString();
        					}
        				}
        			} catch (Exception e) {
        				message = "删除图片异常：" + e.toString();
        			}

        			// The reply is an attachment element holding state and message, declared as
        			// GBK to match the request encoding.
        			StringBuffer xmlBuff = new StringBuffer();
        			xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
        			xmlBuff.append("<attachment>\n");
        			xmlBuff.append("<state>" + state + "</state>\n");
        			xmlBuff.append("<message>" + message + "</message>\n");
        			xmlBuff.append("</attachment>\n");
        			// Returning null tells Struts the response is already written, so no forward
        			// is looked up and the Message attribute at the end is never set for this
        			// command.
        			XmlUtil.showXMLPage(response, xmlBuff.toString());
        			return null;
        		}
        		else if(actionCmd.equals("preUploadProjectPic"))
        		{
        			// Only selects the upload page; no data is read or changed here.
        			target = "preUploadProjectPic";
        			
        		}
        		else if(actionCmd.equals("addProject"))
        		{
        			String name = ParamUtil.getParameter(httpServletRequest, "name");
        			String projectPic = ParamUtil.getParameter(httpServletRequest, "projectPic");
        			// These three long texts are read straight from the request and can be null,
        			// so they are replaced with empty strings below before storage.
        			String projectInfo = httpServletRequest.getParameter("projectInfo");
        			String constitution = httpServletRequest.getParameter("constitution");
        			String brochure = httpServletRequest.getParameter("brochure");
        			String enterForStartTimeStr = ParamUtil.getParameter(httpServletRequest, "enterForStartTime");
        			String enterForEndTimeStr = ParamUtil.getParameter(httpServletRequest, "enterForEndTime");
        			String resultStartTimeStr = ParamUtil.getParameter(httpServletRequest, "resultStartTime");
        			String resultEndTimeStr = ParamUtil.getParameter(httpServletRequest, "resultEndTime");
        			int everyoneNum = ParamUtil.getParameterInt(httpServletRequest, "everyoneNum", 0);
        			int isInterview = ParamUtil.getParameterInt(httpServletRequest, "isInterview", 0);
        			int isAuditing = ParamUtil.getParameterInt(httpServletRequest, "isAuditing", 0);
        			int isLocalConfirm = ParamUtil.getParameterInt(httpServletRequest, "isLocalConfirm", 0);
        			int departmentId = ParamUtil.getParameterInt(httpServletRequest, "departmentId", 0);
        			int state = ParamUtil.getParameterInt(httpServletRequest, "state", 0);
        			int onTimeScore = ParamUtil.getParameterInt(httpServletRequest, "onTimeScore", 0);
        			int laterScore = ParamUtil.getParameterInt(httpServletRequest, "laterScore", 0);
        			int leaveScore = ParamUtil.getParameterInt(httpServletRequest, "leaveScore", 0); 
        			int nonArrivalScore = ParamUtil.getParameterInt(httpServletRequest, "nonArrivalScore", 0); 
        			int hasReasonScore = ParamUtil.getParameterInt(httpServletRequest, "hasReasonScore", 0); 
        			int noReasonScore = ParamUtil.getParameterInt(httpServletRequest, "noReasonScore", 0); 
        			int leaveEarlyScore = ParamUtil.getParameterInt(httpServletRequest, "leaveEarlyScore", 0); 
        			int enterForMinScore = ParamUtil.getParameterInt(httpServletRequest, "enterForMinScore", 0); 
        			int isDrawByScore = ParamUtil.getParameterInt(httpServletRequest, "isDrawByScore", 0); 
        			int leaveLimitNum = ParamUtil.getParameterInt(httpServletRequest, "leaveLimitNum", 0); 
        			if(constitution == null)
        				constitution = "";
        			if(projectInfo == null)
        				projectInfo = "";
        			if(brochure == null)
        				brochure = "";
        			int isSuccess = 0;

        			// Times arrive without seconds, so ":00" is appended before parsing; for
        			// example, a value ending in 08:30 becomes 08:30:00.
        			Timestamp enterForStartTime = DateUtil.changeTimestamp(
        					enterForStartTimeStr + ":00");
        			Timestamp enterForEndTime = DateUtil.changeTimestamp(
        					enterForEndTimeStr + ":00");		
        			// The result window is stored equal to the enrolment window.
        			Timestamp resultStartTime = enterForStartTime;
        			Timestamp resultEndTime = enterForEndTime;
        			
        			//*生成预返回的ActionTrainProjectBean实体
        			ActionGroupProjectBean actionTrainProjectBean = new ActionGroupProjectBean();
        			// The bean is filled from the submitted values with id 0, so the add page can
        			// show what was typed whether or not the insert succeeds.
        			actionTrainProjectBean.setId(0);
        			actionTrainProjectBean.setLibcode(curLibcode);
        			actionTrainProjectBean.setName(name);
        			actionTrainProjectBean.setEnterForStartTime(resultStartTime);
        			actionTrainProjectBean.setEnterForEndTime(enterForEndTime);
        			actionTrainProjectBean.setResultStartTime(resultStartTime);
        			actionTrainProjectBean.setResultEndTime(resultEndTime);
        			actionTrainProjectBean.setEveryoneNum(everyoneNum);
        			actionTrainProjectBean.setIsInterview(isInterview);
        			actionTrainProjectBean.setIsAuditing(isAuditing);
        			actionTrainProjectBean.setIsLocalConfirm(isLocalConfirm);
        			actionTrainProjectBean.setProjectInfo(projectInfo);
        			actionTrainProjectBean.setProjectPic(projectPic);
        			actionTrainProjectBean.setConstitution(constitution);
        			actionTrainProjectBean.setBrochure(brochure);
        			actionTrainProjectBean.setBrochure(brochure);
        			actionTrainProjectBean.setDepartmentId(departmentId);
        			actionTrainProjectBean.setState(state);
        			actionTrainProjectBean.setOnTimeScore(onTimeScore);
        			actionTrainProjectBean.setLaterScore(laterScore);
        			actionTrainProjectBean.setLeaveScore(leaveScore);
        			actionTrainProjectBean.setNonArrivalScore(nonArrivalScore);
        			actionTrainProjectBean.setHasReasonScore(hasReasonScore);
        			actionTrainProjectBean.setNoReasonScore(noReasonScore);
        			actionTrainProjectBean.setLeaveEarlyScore(leaveEarlyScore);
        			actionTrainProjectBean.setEnterForMinScore(enterForMinScore);
        			actionTrainProjectBean.setIsDrawByScore(isDrawByScore);
        			actionTrainProjectBean.setLeaveLimitNum(leaveLimitNum);

        			// Duplicate check by name within this library. A normal return means the name
        			// already exists, and nothing is inserted. Any exception is treated as not
        			// found, and the insert is tried.
        			try {
        				//*以名称做为关键字查重
        				DAOFactory.getActionGroupProjectDAO().findProjectNameByPrimaryKey(
        						curLibcode, name);
        				message = "名称:" + name + "已经存在,不能重复!";
        			}catch (Exception e) {
        				//*查重完成后开始添加记录
    					try {	
        					// now becomes the creation time. The argument order must match
        					// createProject exactly, because most parameters are ints and a
        					// swapped pair would still compile.
        					DAOFactory.getActionGroupProjectDAO().createProject(
        							curLibcode, name, isInterview, isAuditing, isLocalConfirm, enterForStartTime, enterForEndTime, resultStartTime, resultEndTime,
        							everyoneNum, state, now, projectInfo, constitution, projectPic, brochure,  departmentId, onTimeScore, laterScore, leaveScore, nonArrivalScore, hasReasonScore, noReasonScore, leaveEarlyScore, enterForMinScore, isDrawByScore, leaveLimitNum);
        					// IsSuccess becomes 1 only after createProject returns; a failing
        					// insert leaves it at 0 and Message empty.
        					isSuccess = 1;
        					message = "记录添加成功!";
        				}
        				catch (Exception ex) {
        				}
        			}

        			// Returns to the add page, which reads the outcome from Message and IsSuccess
        			// and refills the form from ActionTrainProjectBean.
        			target = "preAddProject";
        			httpServletRequest.setAttribute("Message", message);
        			httpServletRequest.setAttribute("ActionTrainProjectBean", actionTrainProjectBean);
        			httpServletRequest.setAttribute("IsSuccess", isSuccess);
        		}
        		else if(actionCmd.equals("updateProject"))
        		{
        			// Key of the project to update; it is read without a default value.
        			int id = ParamUtil.getParameterInt(httpServletRequest, "id");
        			String name = ParamUtil.getParameter(httpServletRequest, "name");
        			String enterForStartTimeStr = ParamUtil.getParameter(httpServletRequest, "enterForStartTime");
        			String enterForEndTimeStr = ParamUtil.getParameter(httpServletRequest, "enterForEndTime");
        			String resultStartTimeStr = ParamUtil.getParameter(httpServletRequest, "resultStartTime");
        			String resultEndTimeStr = ParamUtil.getParameter(httpServletRequest, "resultEndTime");
        			int everyoneNum = ParamUtil.getParameterInt(httpServletRequest, "everyoneNum", 0);
        			int isInterview = ParamUtil.getParameterInt(httpServletRequest, "isInterview", 0);
        			int isAuditing = ParamUtil.getParameterInt(httpServletRequest, "isAuditing", 0);
        			int isLocalConfirm = ParamUtil.getParameterInt(httpServletRequest, "isLocalConfirm", 0);
        			String projectPic = ParamUtil.getParameter(httpServletRequest, "projectPic");
        			String constitution = httpServletRequest.getParameter("constitution");
        			String projectInfo = httpServletRequest.getParameter("projectInfo");
        			String brochure = httpServletRequest.getParameter("brochure");
        			int departmentId = ParamUtil.getParameterInt(httpServletRequest, "departmentId", 0);
        			int state = ParamUtil.getParameterInt(httpServletRequest, "state", 0);
        			int onTimeScore = ParamUtil.getParameterInt(httpServletRequest, "onTimeScore", 0);
        			int laterScore = ParamUtil.getParameterInt(httpServletRequest, "laterScore", 0);
        			int leaveScore = ParamUtil.getParameterInt(httpServletRequest, "leaveScore", 0); 
        			int nonArrivalScore = ParamUtil.getParameterInt(httpServletRequest, "nonArrivalScore", 0); 
        			int hasReasonScore = ParamUtil.getParameterInt(httpServletRequest, "hasReasonScore", 0); 
        			int noReasonScore = ParamUtil.getParameterInt(httpServletRequest, "noReasonScore", 0); 
        			int leaveEarlyScore = ParamUtil.getParameterInt(httpServletRequest, "leaveEarlyScore", 0); 
        			int enterForMinScore = ParamUtil.getParameterInt(httpServletRequest, "enterForMinScore", 0); 
        			int isDrawByScore = ParamUtil.getParameterInt(httpServletRequest, "isDrawByScore", 0); 
        			int leaveLimitNum = ParamUtil.getParameterInt(httpServletRequest, "leaveLimitNum", 0); 
        			if(projectInfo == null)
        				projectInfo = "";

        			if(constitution == null)
        				constitution = "";
        			if(brochure == null)
        				brochure = "";

        			int isSuccess = 0;
        			System.out.println("AAAAAAAAAAAAA");
        			// Same conversion as when adding: ":00" completes the submitted minutes to a
        			// full timestamp.
        			Timestamp enterForStartTime = DateUtil.changeTimestamp(
        					enterForStartTimeStr + ":00");
        			Timestamp enterForEndTime = DateUtil.changeTimestamp(
        					enterForEndTimeStr + ":00");		
        			Timestamp resultStartTime = enterForStartTime;
        			Timestamp resultEndTime = enterForEndTime;
        			
        			//*生成预返回的ActionTrainProjectBean实体
        			ActionGroupProjectBean actionTrainProjectBean = DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBean(
        					id);;
        			// The stored record is loaded and overlaid with the submitted values, so the
        			// page shows the edited form. Its libcode stays the stored one, which the
        			// ownership check below relies on.
        			actionTrainProjectBean.setEnterForStartTime(enterForStartTime);
        			actionTrainProjectBean.setEnterForEndTime(enterForEndTime);
        			actionTrainProjectBean.setResultStartTime(resultStartTime);
        			actionTrainProjectBean.setResultEndTime(resultEndTime);
        			actionTrainProjectBean.setEveryoneNum(everyoneNum);
        			actionTrainProjectBean.setIsInterview(isInterview);
        			actionTrainProjectBean.setIsAuditing(isAuditing);
        			actionTrainProjectBean.setIsLocalConfirm(isLocalConfirm);
        			actionTrainProjectBean.setProjectInfo(projectInfo);
        			actionTrainProjectBean.setProjectPic(projectPic);
        			actionTrainProjectBean.setConstitution(constitution);
        			actionTrainProjectBean.setBrochure(brochure);
        			actionTrainProjectBean.setDepartmentId(departmentId);
        			actionTrainProjectBean.setOnTimeScore(onTimeScore);
        			actionTrainProjectBean.setLaterScore(laterScore);
        			actionTrainProjectBean.setLeaveScore(leaveScore);
        			actionTrainProjectBean.setNonArrivalScore(nonArrivalScore);
        			actionTrainProjectBean.setHasReasonScore(hasReasonScore);
        			actionTrainProjectBean.setNoReasonScore(noReasonScore);
        			actionTrainProjectBean.setLeaveEarlyScore(leaveEarlyScore);
        			actionTrainProjectBean.setEnterForMinScore(enterForMinScore);
        			actionTrainProjectBean.setIsDrawByScore(isDrawByScore);
        			actionTrainProjectBean.setLeaveLimitNum(leaveLimitNum);
                            System.out.println("BBBBBBBBBBBBBBBB");
        				// Only the owning library may update a record; otherwise the message
        				// explains the refusal and IsSuccess stays 0. A failing update is reported
        				// through the message with the exception text instead of going to the
        				// error forward.
        				if (!actionTrainProjectBean.getLibcode().equals(curLibcode))
        					message = "此记录不属于当前馆,不允许修改!";
        				else
        				try {
        					// Writes every editable field by id; the argument order must match
        					// updateProject.
        					DAOFactory.getActionGroupProjectDAO().updateProject(
        							id, name, isInterview, isAuditing, isLocalConfirm, enterForStartTime, enterForEndTime, resultStartTime, resultEndTime, 
        							everyoneNum, state, projectInfo, constitution, projectPic, brochure,  departmentId, onTimeScore, 
        							laterScore, leaveScore, nonArrivalScore, hasReasonScore, noReasonScore, leaveEarlyScore, enterForMinScore, isDrawByScore, leaveLimitNum);
                                    System.out.println("CCCCCCCCCCCCCCCCC");
        					isSuccess = 1;
        					message = "记录修改成功!";
        				}catch (Exception e) {
        					message = "记录修改失败:" + e;
        				}

        			// Updating shares the add page; IsSuccess and Message tell it which outcome to
        			// show.
        			target = "preAddProject";
        			httpServletRequest.setAttribute("Message", message);
        			httpServletRequest.setAttribute("ActionGroupProjectBean", actionTrainProjectBean);
        			httpServletRequest.setAttribute("IsSuccess", isSuccess);
        		}
        		else if(actionCmd.equals("listUserSpecial"))
        		{
        			// Paging window: offset is the first row to return, and rows defaults to 20
        			// per page.
        			int offset = ParamUtil.getParameterInt(httpServletRequest, "offset", 0);
        			int rows = ParamUtil.getParameterInt(httpServletRequest, "rows", 20);
        			// A projectId of -1 means no project filter, and a state of 9 means all
        			// states; these values are tested below when the WHERE text is built.
        			int projectId = ParamUtil.getParameterInt(httpServletRequest, "projectId", -1);
        	        int siteNameId = 0;
        			int state = ParamUtil.getParameterInt(httpServletRequest, "state", 9);
        			int auditingFlag = 0;
        			String cmd = ParamUtil.getParameter(httpServletRequest, "cmd");
        			String timeRangeName = ParamUtil.getParameter(httpServletRequest, "timeRangeName");
        			String startDate = ParamUtil.getParameter(httpServletRequest, "startDate");
        			String endDate = ParamUtil.getParameter(httpServletRequest, "endDate");
        			String name = ParamUtil.getParameter(httpServletRequest, "name");
        			String searchKey = ParamUtil.getParameter(httpServletRequest, "searchKey");

        			// Dates and search text that StringUtil flags as forbidden strings or
        			// characters are blanked, which drops that filter instead of failing the
        			// request.
        			if(StringUtil.isForbiddenString(startDate))
        				startDate = "";
        			if(StringUtil.isForbiddenChar(startDate))
        				startDate = "";
        			if(StringUtil.isForbiddenString(endDate))
        				endDate = "";
        			if(StringUtil.isForbiddenChar(endDate))
        				endDate = "";
        			if(StringUtil.isForbiddenString(searchKey))
        				searchKey = "";
        			if(StringUtil.isForbiddenChar(searchKey))
        				searchKey = "";

        			String libcode = curLibcode;
        			
        			// Bulk delete of the checked rows runs before listing, so the page shows only
        			// the remaining records.
        			if (cmd.equals("delete")) {
        				String[] idArray = httpServletRequest
        				.getParameterValues("ids");
        				int success = 0;
        				
        				if (idArray != null) {
                			for (int i = 0; i < idArray.length; i++) {
                				String idStr = idArray[i];
                				// A non-numeric id throws here, outside the per-record try, which
                				// ends the whole request on the error forward after any earlier
                				// ids were already deleted.
                				int id = Integer.parseInt(idStr);
           	    				try {
           	    					ActionUserSpecialBean actionDelBean = DAOFactory.getActionGroupProjectDAO()
           							.getActionUserSpecialBean(id);
           	    					// Rows of another library are skipped and not counted, and a
           	    					// failed lookup or delete is skipped without a message.
           	    					if (!actionDelBean.getLibcode().equals(libcode))
           	    						message = "此记录不属于当前馆，不允许删除!";
           	    					else {
           	    						DAOFactory.getActionGroupProjectDAO().deleteUserSpecial(id);
           	    						message = "记录删除成功！";
           	    						success++;
           	    					}
           	    				} catch (Exception e) {
           	    				}

        						
        					}
        				}
        				// The count replaces the per-record texts; for example, three ids with one
        				// belonging to another library give a count of 2.
        				message = "记录删除成功数量（" + success + "）！";
        			}

        			// Newest records first, by creation time.
        			String sort = "create_time";
        			String order = "DESC";

        			// WHERE text passed to the DAO. For example, libcode L1, projectId 5,
        			// searchKey O'x and state 0 give: libcode = 'L1' AND project_id = 5 AND name
        			// LIKE '%O''x%' AND state = 0.
        			String limit = "libcode = " + "'" + libcode + "'";
        			if(projectId != -1)
        				limit += " AND project_id = " + projectId;
        			if(searchKey.length() != 0)
        				limit += " AND name LIKE '%" + quoteLiteral(searchKey) + "%'";
        			if(state != 9)
        				limit += " AND state = " + state;
        			// limit always begins with the libcode clause, so the joiner is always added.
        			// A missing end date takes the start date, which limits results to that single
        			// day. The comparison is on the YYYY-MM-DD text of create_time, so both bounds
        			// include whole days.
        			if(startDate.length() != 0){
        				if(limit.length() != 0)
        					limit += " AND ";
        				if(endDate.length() == 0)
        					endDate = startDate;
        				limit += "TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + quoteLiteral(startDate)
        					+ "' AND "
        					+ "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + quoteLiteral(endDate)
        					+ "'";
        			}

        		    // The total uses the same restriction as the page query, so the pager's count
        		    // matches the rows it pages through.
        		    int totalBeans = DAOFactory.getActionGroupProjectDAO()
        			.getNumberOfUserSpecialBeansLimit(limit);
        			Collection actionUserSpecialBeans = DAOFactory
        			.getActionGroupProjectDAO().getActionUserSpecialBeansLimit(offset, rows, sort,
        					order, limit);
        			// Each row's creator id is turned into a display name: first as a regular
        			// reader, then as a temporary reader, and otherwise left empty. The beans are
        			// changed in place before they go into the request.
        			Iterator courseIter = actionUserSpecialBeans.iterator();
        			while (courseIter.hasNext()) {
        				ActionUserSpecialBean courseBean = (ActionUserSpecialBean) courseIter.next();
        				String rdid = courseBean.getCreateUser();
        				String rdname = "";
        				try {
        					ReaderBean readerBean = DAOFactory
        					.getReaderDAO().getBean(rdid);
        					rdname = readerBean.getRdname();
        				} catch (Exception e) {
        					try {
        						ReaderBean readerBean = DAOFactory
        						.getReaderDAO().getTmpReaderBean(rdid);
        						rdname = readerBean.getRdname();
        					} catch (Exception ex) {
        					}
        				}
        				courseBean.setCreateChineseName(rdname);
        			}
        			
        			// The library's projects are sent to the page along with the rows.
        			Collection actionGroupProjectBeans = DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBeans(libcode);
        			
         			// Filter and paging values are echoed back so the page can rebuild the same
         			// query for the next page.
         			target = "listUserSpecial";
         			httpServletRequest.setAttribute("Message", message);
        			httpServletRequest.setAttribute("ActionGroupProjectBeans", actionGroupProjectBeans);
        			httpServletRequest.setAttribute("ActionUserSpecialBeans", actionUserSpecialBeans);
        			httpServletRequest.setAttribute("Libcode", libcode);
        			httpServletRequest.setAttribute("TimeRangeName", timeRangeName);
        			httpServletRequest.setAttribute("StartDate", startDate);
        			httpServletRequest.setAttribute("EndDate", endDate);
        			httpServletRequest.setAttribute("TotalBeans", totalBeans);
        			httpServletRequest.setAttribute("ProjectId", projectId);
        			httpServletRequest.setAttribute("SiteNameId", siteNameId);
        			httpServletRequest.setAttribute("offset", offset);
        			httpServletRequest.setAttribute("State", state);
        			httpServletRequest.setAttribute("Order", order);
        			httpServletRequest.setAttribute("Rows", rows);
        			httpServletRequest.setAttribute("SearchKey", searchKey);
        		}
        		else if(actionCmd.equals("listGroupSpecial"))
        		{
        			// Same paging and filter handling as the user list, with state 9 again meaning
        			// all states.
        			int offset = ParamUtil.getParameterInt(httpServletRequest, "offset", 0);
        			int rows = ParamUtil.getParameterInt(httpServletRequest, "rows", 20);
                    int state = ParamUtil.getParameterInt(httpServletRequest, "state", 9);
        	        int siteNameId = 0;
        			String cmd = ParamUtil.getParameter(httpServletRequest, "cmd");
        			String timeRangeName = ParamUtil.getParameter(httpServletRequest, "timeRangeName");
        			String startDate = ParamUtil.getParameter(httpServletRequest, "startDate");
        			String endDate = ParamUtil.getParameter(httpServletRequest, "endDate");
        			String name = ParamUtil.getParameter(httpServletRequest, "name");
        			String searchKey = ParamUtil.getParameter(httpServletRequest, "searchKey");

        			if(StringUtil.isForbiddenString(startDate))
        				startDate = "";
        			if(StringUtil.isForbiddenChar(startDate))
        				startDate = "";
        			if(StringUtil.isForbiddenString(endDate))
        				endDate = "";
        			if(StringUtil.isForbiddenChar(endDate))
        				endDate = "";
        			if(StringUtil.isForbiddenString(searchKey))
        				searchKey = "";
        			if(StringUtil.isForbiddenChar(searchKey))
        				searchKey = "";

        			String libcode = curLibcode;
        			
        			// Bulk delete of group applications, counted the same way as in the user list.
        			if (cmd.equals("delete")) {
        				String[] idArray = httpServletRequest
        				.getParameterValues("ids");
        				int success = 0;
        				
        				if (idArray != null) {
                			for (int i = 0; i < idArray.length; i++) {
                				String idStr = idArray[i];
                				// As above, a non-numeric id here ends the request on the error
                				// forward.
                				int id = Integer.parseInt(idStr);
           	    				try {
           	    					ActionGroupApplyBean actionDelBean = DAOFactory.getActionGroupProjectDAO()
           							.getActionGroupApplyBean(id);
           	    					// readerActionId is read before the application row is
           	    					// deleted, because the linked reader action is removed
           	    					// afterwards by that id.
           	    					int readerActionId = actionDelBean.getReaderActionId();
           	    					
           	    					if (!actionDelBean.getLibcode().equals(libcode))
           	    						message = "此记录不属于当前馆，不允许删除!";
           	    					else {
           	    						DAOFactory.getActionGroupProjectDAO().deleteGroupApply(id);
           	    						message = "记录删除成功！";
           	    						success++;
           	    						try {
			  								  // A failure to remove the linked reader action is
			  								  // ignored and does not reduce the success count.
			  								  DAOFactory.getReaderActionDAO().deleteById(readerActionId);
			  							  } catch(Exception e) {
			  								  //*不对用户作提示
			  							  }
           	    					}
           	    				} catch (Exception e) {
           	    				}

        						
        					}
        				}
        				message = "记录删除成功数量（" + success + "）！";
        			}

        			String sort = "create_time";
        			String order = "DESC";

        			// Same restriction scheme as the user list, except that there is no project
        			// filter and the search text matches title.
        			String limit = "libcode = " + "'" + libcode + "'";
        			
        	
        			if(searchKey.length() != 0)
        				limit += " AND title LIKE '%" + quoteLiteral(searchKey) + "%'";
        			if(state != 9)
        				limit += " AND state = " + state;
        			if(startDate.length() != 0){
        				if(limit.length() != 0)
        					limit += " AND ";
        				if(endDate.length() == 0)
        					endDate = startDate;
        				limit += "TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + quoteLiteral(startDate)
        					+ "' AND "
        					+ "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + quoteLiteral(endDate)
        					+ "'";
        			}
        			
        		    int totalBeans = DAOFactory.getActionGroupProjectDAO()
        			.getNumberOfActionGroupApplyBeansLimit(limit);
        			Collection actionGroupApplyBeans = DAOFactory
        			.getActionGroupProjectDAO().getActionGroupApplyBeansLimit(offset, rows, sort,
        					order, limit);
        			Iterator courseIter = actionGroupApplyBeans.iterator();
        			while (courseIter.hasNext()) {
        				ActionGroupApplyBean courseBean = (ActionGroupApplyBean) courseIter.next();
        				// Group rows carry the reader id in rdid; the name found is written back
        				// with setRdname, using the same reader-then-temporary-reader order.
        				String rdid = courseBean.getRdid();
        				String rdname = "";
        				try {
        					ReaderBean readerBean = DAOFactory
        					.getReaderDAO().getBean(rdid);
        					rdname = readerBean.getRdname();
        				} catch (Exception e) {
        					try {
        						ReaderBean readerBean = DAOFactory
        						.getReaderDAO().getTmpReaderBean(rdid);
        						rdname = readerBean.getRdname();
        					} catch (Exception ex) {
        					}
        				}
        				courseBean.setRdname(rdname);
        			}
        			
        			Collection actionGroupProjectBeans = DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBeans(libcode);
        			
         			target = "listGroupSpecial";
         			httpServletRequest.setAttribute("Message", message);
        			httpServletRequest.setAttribute("ActionGroupProjectBeans", actionGroupProjectBeans);
        			httpServletRequest.setAttribute("ActionGroupApplyBeans", actionGroupApplyBeans);
        			httpServletRequest.setAttribute("Libcode", libcode);
        			httpServletRequest.setAttribute("TimeRangeName", timeRangeName);
        			httpServletRequest.setAttribute("StartDate", startDate);
        			httpServletRequest.setAttribute("EndDate", endDate);
        			httpServletRequest.setAttribute("TotalBeans", totalBeans);
        			httpServletRequest.setAttribute("SiteNameId", siteNameId);
        			httpServletRequest.setAttribute("offset", offset);
        			httpServletRequest.setAttribute("State", state);
        			httpServletRequest.setAttribute("Order", order);
        			httpServletRequest.setAttribute("Rows", rows);
        			httpServletRequest.setAttribute("SearchKey", searchKey);
        		}
        		else if(actionCmd.equals("view"))
        		{
        			int id = ParamUtil.getParameterInt(httpServletRequest, "id");
        			
        			target = "view";
        		}
        		else if(actionCmd.equals("viewUserSpecial"))
        		{
        			int isSuccess = 0;
        			int id = ParamUtil.getParameterInt(httpServletRequest, "id");
        			int state = ParamUtil.getParameterInt(httpServletRequest, "state", 0);
          			String cmd = ParamUtil.getParameter(httpServletRequest, "cmd");
          			String auditingContent = ParamUtil.getParameter(httpServletRequest, "auditingContent");
      			
      				// Loaded outside any inner try, so if this lookup throws the request ends on
      				// the error forward.
      				ActionUserSpecialBean actionTrainCourseBean = DAOFactory.getActionGroupProjectDAO().
      				getActionUserSpecialBean(id);
      				try {
      					String rdid = actionTrainCourseBean.getCreateUser();
      					String rdname = "";
      					String mobile = "";
      					String rdunit = "";
      					// Creator details come from the regular reader, or else from the temporary
      					// reader; rdloginid is shown as the mobile number. If both lookups fail,
      					// the fields stay empty.
      					try {
      						ReaderBean readerBean = DAOFactory
      						.getReaderDAO().getBean(rdid);
      						rdname = readerBean.getRdname();
      						mobile = readerBean.getRdloginid();
							rdunit = readerBean.getRdunit();
      					} catch (Exception e) {
      						try {
      							ReaderBean readerBean = DAOFactory
      							.getReaderDAO().getTmpReaderBean(rdid);
      							rdname = readerBean.getRdname();
      							mobile = readerBean.getRdloginid();
								rdunit = readerBean.getRdunit();
      						} catch (Exception ex) {
      						}
      					}
      					actionTrainCourseBean.setCreateChineseName(rdname);
      					actionTrainCourseBean.setCreateUserMobile(mobile);
  						actionTrainCourseBean.setUnit(rdunit);
      				} catch (Exception e) {
      				}

  					// The library's projects, site names and special types go to the page together
  					// with the record.
  					String msg = "";
  					Collection actionTrainProjectBeans = DAOFactory
  					.getActionGroupProjectDAO().getActionGroupProjectBeans(curLibcode);
  					Collection siteNameBeans = DAOFactory.getParameterDAO().getActionSiteNameBeans(curLibcode);
  					Collection specialTypeBeans = DAOFactory.getParameterDAO().getSpecialTypeBeans(curLibcode);
  					
  					// The auditing command saves a decision; without it, the record is only
  					// displayed.
  					if(cmd.equals("auditing")){
  						
  						String cRestriction = "user_course_id = " + id;

  						boolean isInsertDb = true;
  						if(state == 1) {
		
  							int projectId = actionTrainCourseBean.getProjectId();
  							String name = actionTrainCourseBean.getName();
  							String courseContent = actionTrainCourseBean.getCourseContent();
  							String coursePic = "";
  							int recruitNum = actionTrainCourseBean.getRecruitNum();
  							double totalClassHour = actionTrainCourseBean.getTotalClassHour();
							String lecturer = actionTrainCourseBean.getLecturer();
  							String lecturerInfo = actionTrainCourseBean.getLecturerInfo();
							Timestamp startTime = actionTrainCourseBean.getStartTime();
							Timestamp endTime = actionTrainCourseBean.getEndTime();
							int isCredit = 0;
							int cancelHour = 0;
							int startAge = actionTrainCourseBean.getStartAge();
							int endAge = actionTrainCourseBean.getEndAge();
							int totalPeriods = actionTrainCourseBean.getTotalPeriods();
							int isEnterForLimit = 0;
							String trainSite = "";
							String artCategory = "";
							int isSmsNotify = 0;
							String vodUrl1 = "";
							String vodUrl2 = "";
							String vodUrl3 = "";
							String vodUrl4 = "";
							String vodUrl5 = "";
							int isSuccessNotify = 0;
							int siteNameId = actionTrainCourseBean.getSiteNameId();
							int courseTypeId = actionTrainCourseBean.getCourseTypeId();
		

							int isCrowd = 0;
							String broadcastUrl = "";
							String broadcastMobileUrl = "";
							Timestamp enterForStartTime = actionTrainCourseBean.getEnterForStartTime();
							Timestamp enterForEndTime = actionTrainCourseBean.getEnterForEndTime();
							int holdNum = 0;
							int isBroadcast = 0;
							Timestamp broadcastStartTime = actionTrainCourseBean.getBroadcastStartTime();
							Timestamp broadcastEndTime = actionTrainCourseBean.getBroadcastEndTime();
							int type = actionTrainCourseBean.getType();
							String lastModifyTime = String.valueOf(
      															DateUtil.getCurrentCNTimestamp().getTime());
							int userSpecialId = id;
  						}
  						// Stores the new state and the reviewer's text on the record and reports
  						// success through IsSuccess and Message.
  						if (isInsertDb) {
  							//*更新审核状态
  							DAOFactory.getActionGroupProjectDAO().updateUserSpecialAuditing(id, state, auditingContent);
  							isSuccess = 1;
  							message = "审核成功！" + msg;
  						}
  				}
  				target = "viewUserSpecial";
  				httpServletRequest.setAttribute("Message", message);
  				httpServletRequest.setAttribute("IsSuccess", isSuccess);
  				httpServletRequest.setAttribute("ActionGroupProjectBeans", actionTrainProjectBeans);
  				httpServletRequest.setAttribute("ActionUserSpecialBean", actionTrainCourseBean);
  				// ProjectId comes from the loaded record rather than from a request parameter.
  				httpServletRequest.setAttribute("ProjectId", actionTrainCourseBean.getProjectId());
  				httpServletRequest.setAttribute("SiteNameBeans", siteNameBeans);
  				httpServletRequest.setAttribute("SpecialTypeBeans", specialTypeBeans);
  			}
            else if(actionCmd.equals("groupSpecialSign"))
        	{
        			// readerActionId is read without a default and is the key for both the reader
        			// action and the group application.
        			int readerActionId = ParamUtil.getParameterInt(httpServletRequest, "readerActionId");
        			int groupSignNum = ParamUtil.getParameterInt(httpServletRequest, "groupSignNum", 0);
          			String cmd = ParamUtil.getParameter(httpServletRequest, "cmd");
          			int isSuccess = 0;

					
					DAOFactory.getReaderActionDAO().getBean(readerActionId);
					ActionGroupApplyBean actionGroupApplyBean = DAOFactory.getActionGroupProjectDAO()
						.getActionGroupApplyBeanByReaderActionId(readerActionId);
					// Expected attendance is the group members plus the parent count; for example,
					// 10 members and 2 parents give 12.
					int groupNum = actionGroupApplyBean.getGroupNum() + actionGroupApplyBean.getParentNum();

    				// Without cmd sign, the page only shows the application and the entered
    				// number. Signing sets attendance state 1 at now, then stores the expected and
    				// actual counts.
    				if(cmd.equals("sign")){
    					DAOFactory.getReaderActionDAO().updateAttendanceState(
    							readerActionId, 1, 0,0, now);
    					DAOFactory.getReaderActionDAO().updateGroupNum(
    							readerActionId, groupNum, groupSignNum);
    					message = "团体签到成功！";
    					isSuccess = 1;
    				}
  				// The success text reaches the page through the Message attribute set after the
  				// branches.
  				target = "groupSpecialSign";
				httpServletRequest.setAttribute("ActionGroupApplyBean", actionGroupApplyBean);
  				httpServletRequest.setAttribute("GroupSignNum", groupSignNum);
				httpServletRequest.setAttribute("IsSuccess", isSuccess);
  		}
else if(actionCmd.equals("viewGroupSpecial"))
{
			int isSuccess = 0;
			int id = ParamUtil.getParameterInt(httpServletRequest, "id");
			int state = ParamUtil.getParameterInt(httpServletRequest, "state", 0);
  			String cmd = ParamUtil.getParameter(httpServletRequest, "cmd");
			String title = ParamUtil.getParameter(httpServletRequest, "title");
			int isShow = ParamUtil.getParameterInt(httpServletRequest, "isShow", 0);
  			String auditingContent = ParamUtil.getParameter(httpServletRequest, "auditingContent");
		
				ActionGroupApplyBean actionGroupApplyBean = DAOFactory.getActionGroupProjectDAO().
				getActionGroupApplyBean(id);
				// Links the application to its reader action, whose state is kept equal to the
				// audit state below.
				int readerActionId = actionGroupApplyBean.getReaderActionId();
				try {
					String rdid = actionGroupApplyBean.getRdid();
					String rdname = actionGroupApplyBean.getRdname();
					String mobile = "";
					String rdunit = "";
					try {
						ReaderBean readerBean = DAOFactory
						.getReaderDAO().getBean(rdid);
						rdname = readerBean.getRdname();
						mobile = readerBean.getRdloginid();
						rdunit = readerBean.getRdunit();
					} catch (Exception e) {
						try {
							ReaderBean readerBean = DAOFactory
							.getReaderDAO().getTmpReaderBean(rdid);
							rdname = readerBean.getRdname();
							mobile = readerBean.getRdloginid();
							rdunit = readerBean.getRdunit();
						} catch (Exception ex) {
						}
					}
				} catch (Exception e) {
				}

				String msg = "";
				Collection actionTrainProjectBeans = DAOFactory
				.getActionGroupProjectDAO().getActionGroupProjectBeans(curLibcode);
				
				if(cmd.equals("auditing")){
					// Only the owning library may audit. The reader action state is written before
					// the group application, so if the second call fails the first change remains
					// and the request ends on the error forward.
					boolean isInsertDb = actionGroupApplyBean.getLibcode().equals(curLibcode);
					if(!isInsertDb)
						message = "此记录不属于当前馆，不允许审核!";
					if(isInsertDb) {
						//更新申请表的状态
						DAOFactory.getReaderActionDAO().updateState(readerActionId, state);
						//*更新团体申请的审核状态
						DAOFactory.getActionGroupProjectDAO().updateGroupApplyAuditing(id, state,curUser, auditingContent, title, isShow);
						isSuccess = 1;
						message = "审核成功！" + msg;
					}
			}
			// Reloaded so the page shows the state just written, not the copy loaded before the
			// audit.
			actionGroupApplyBean = DAOFactory.getActionGroupProjectDAO().getActionGroupApplyBean(id);
			target = "viewGroupSpecial";
			httpServletRequest.setAttribute("Message", message);
			httpServletRequest.setAttribute("IsSuccess", isSuccess);
			httpServletRequest.setAttribute("ActionGroupProjectBeans", actionTrainProjectBeans);
			httpServletRequest.setAttribute("ActionGroupApplyBean", actionGroupApplyBean);
		}
        		else if(actionCmd.equals("view"))
        		{
        			int id = ParamUtil.getParameterInt(httpServletRequest, "id");
        			
        			target = "view";
        		}
            }
            // Published for every forwarding branch; branches that already set Message get the
            // same value again.
            httpServletRequest.setAttribute("Message", message);
        }
        catch(Exception e)
        {
            // Any exception that escapes switches to the error forward, with a global error
            // carrying the exception message under the key errors.unknow.error.
            System.err.println("Setting target to error");
            target = new String("error");
            ActionErrors errors = new ActionErrors();
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unknow.error", e.getMessage()));
            if(!errors.isEmpty())
                saveErrors(httpServletRequest, errors);
        }
        // target must name a forward configured for this action mapping.
        return actionmapping.findForward(target);
    }

    /**
     * Doubles each single quote so the text can sit inside a SQL string literal; for example, O'x
     * becomes O''x, and null becomes the empty string.
     */
    private static String quoteLiteral(String value)
    {
        return value == null ? "" : value.replace("'", "''");
    }
}
