/*
 * Lists, creates, updates and deletes time segments for activity specials. execute clears the
 * shared fields, drops requests whose method is not in its list, and gets the target, command and
 * user from PermissionUtil. It then dispatches to one command. Every command ends with getByLimit,
 * which rebuilds the segment list for the user's libcode into request attributes. The radio
 * parameter carries "id|specialId". message and user are instance fields shared by all requests,
 * and execute is synchronized, so only one request at a time runs through them.
 */
package com.telrivo.action;

import com.telrivo.db.ActionUserBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.TimeArrangeBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.MyLittleUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.PermissionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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

public class TimeSegmentAction extends Action  {

	/**
	 * Set from the permission map on each execute; getByLimit passes it to MyLittleUtil to find
	 * the libcode.
	 */
	ActionUserBean user;

	/**
	 * Cleared on each execute, set to a success text by a command, and copied to the "Message"
	 * attribute.
	 */
	private String message;
	/**
	 * Joins start and end time into one stored timeSegment string, which editPage splits back
	 * apart. It has no regex metacharacters, so split matches it literally, e.g. "08:00 --- 10:00"
	 * gives "08:00" and "10:00".
	 */
	private final String gapStr = " --- ";
	
	/**
	 * Checks the HTTP method and the permission, runs the actionCmd and forwards to listTimeSegment.
	 * Any exception is logged, saved as a global error and routed to "error".
	 */
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws Exception{
		
		// Must come before any parameter is read, because the container decodes parameters on
		// first access.
		request.setCharacterEncoding("GBK");
		String target = "listTimeSegment";
		// Clears values left by the previous request, since the fields outlive each call.
		message = null;
		user = null;
		
        try{
            String method = request.getMethod();
            // A null method becomes empty and so falls into the rejection below.
            if(method == null) method = "";
            // 不支持的请求方法不作处理
            if(!method.equalsIgnoreCase("post") && !method.equalsIgnoreCase("get") &&
            !method.equalsIgnoreCase("head") && !method.equalsIgnoreCase("trace") &&
            !method.equalsIgnoreCase("connect") && !method.equalsIgnoreCase("options")){
                // Any other method, such as PUT or DELETE, gets no forward and no Message
                // attribute.
                return null;
            }
            // The map may replace the target as well as supplying the command and user.
            Map map = permission(request, target);
            message = (String)map.get("message");
            target = (String)map.get("target");
            String actionCmd = (String)map.get("actionCmd");
            user = (ActionUserBean)map.get("userBean");
            // An unmatched command runs nothing but still forwards. A null command throws here,
            // and the catch routes it to "error".
            if(actionCmd.equals("getByLimit")) getByLimit(request);
            else if(actionCmd.equals("addPage")) addPage(request);
            else if(actionCmd.equals("editPage")) editPage(request);
            else if(actionCmd.equals("save")) save(request);
            else if(actionCmd.equals("update")) update(request);
            else if(actionCmd.equals("delete")) delete(request);
        }catch(Exception e){
            saveError(this, request, e);
            target = "error";
        }

		// Also runs on the error path, carrying any message set before the exception.
		request.setAttribute("Message", message);
		

		return mapping.findForward(target);
		
	}
	
	/**
	 * Passes an empty permission table, so the check gets no per-command entries; execute reads
	 * the keys message, target, actionCmd and userBean from the result.
	 */
	private Map permission(HttpServletRequest request, String target) throws DatabaseException{
		
		String[][] permissionInfo = new String[][]{};
		return PermissionUtil.check(request, permissionInfo, target);
		
	}
	
	private void saveError(Object o, HttpServletRequest request, Exception e){
		
        Logger log = (Logger)Logger.getInstance(o.getClass());
        log.error("Action Execution Error!", e);
        ActionErrors errors = new ActionErrors();
        // The exception text becomes the argument of the "errors.unknow.error" resource under the
        // global error key.
        errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unknow.error", e.getMessage()));
        saveErrors(request, errors);
        
    }
	
	
	
	/**
	 * Builds the list view: the specials of act_type 2 for the caller's libcode, newest first,
	 * each expanded into its time segments.
	 */
	private void getByLimit(HttpServletRequest request) throws DatabaseException, IOException, BadInputException, ObjectNotFoundException{
		
		String radioValue = null;
		String[] radio = request.getParameterValues("radio");
		int departId = ParamUtil.getParameterInt(request, "departId");

		int id;
		if(radio != null){
			radioValue = radio[0];
			// Only the part before the first "|" is used; a non-numeric value throws
			// NumberFormatException up to execute.
			String idStr = radioValue.split("\\|")[0];
			id = Integer.parseInt(idStr);
			request.setAttribute("SelectId", id);
		} 
		
		String libcode = MyLittleUtil.getLibcode(request, user);
		MyLittleUtil.setPLibcodeBeansToRequest(request, user);
		
		String query = "act_type=2 AND t.libcode='" + libcode +"'";
		String sort = "create_time desc";
		
		Collection retValue = new ArrayList();
		
		Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getAllSimpleByLimit(sort, query);
		
		for(Iterator itera = specialBeans.iterator(); itera.hasNext();){
		
			IntegralActSpecialBean specialBean = (IntegralActSpecialBean)itera.next();
			Collection timeArrangeBeans = DAOFactory.getTimeSegmentDAO().getBeansBySpecialId(specialBean.getId());
			
			// A departId of 0 or less means no department filter.
			if(departId > 0)
				timeArrangeBeans = MyLittleUtil.getCollection(timeArrangeBeans, "departId", departId);
			
			if(timeArrangeBeans.size() > 0){
				// 取出每个人流量统计值
				for(Iterator timeIter = timeArrangeBeans.iterator(); timeIter.hasNext();){
					TimeArrangeBean timeArrangeBean = (TimeArrangeBean)timeIter.next();
					int timeId = timeArrangeBean.getId();
					String limit = "time_segment_id = " + timeId;
					// A failed count leaves that segment's enterForNum as loaded and does not stop
					// the list.
					try{
						int enterForNum = DAOFactory.getReaderActionDAO().getNumberOfReaderActionBeansByLimit(limit);
						timeArrangeBean.setEnterForNum(enterForNum);
					}catch(Exception e){
						// 此处忽略错误。
					}
				}
				retValue.addAll(timeArrangeBeans);
			}else{
				// A special with no segments still shows as one placeholder row with its own
				// counts. Its id of -1 keeps delete and editPage from acting on it, while update
				// treats it as new, e.g. radio "-1|5" creates a segment for special 5.
				TimeArrangeBean timeArrangeBean = new TimeArrangeBean();
				timeArrangeBean.setId(-1);
				timeArrangeBean.setSpecialId(specialBean.getId());
				timeArrangeBean.setEnterForLimitNum(specialBean.getEnterForLimitNum());
				timeArrangeBean.setEnterForNum(specialBean.getEnterForNum());
				timeArrangeBean.setLibcode(specialBean.getLibcode());
				retValue.add(timeArrangeBean);
			}
		}
		
		Collection departmentBeans = DAOFactory.getDepartmentDAO().getAllList(libcode);
		
		request.setAttribute("RadioValue", radioValue);
		request.setAttribute("DepartmentBeans", departmentBeans);
		request.setAttribute("SpecialBeans", specialBeans);
		request.setAttribute("Segments", retValue);
		request.setAttribute("Libcode", libcode);
		request.setAttribute("DepartId", departId);
	}
	
	/**
	 * Deletes only the first selected row and only when its id is above 0; otherwise message stays
	 * null. The list is rebuilt either way.
	 */
	private void delete(HttpServletRequest request) throws DatabaseException, ObjectNotFoundException, IOException, BadInputException{
		
		int id;
		String[] radio = request.getParameterValues("radio");
		if(radio != null){
			String idStr = radio[0].split("\\|")[0];
			id = Integer.parseInt(idStr);
			if(id > 0){
				DAOFactory.getTimeSegmentDAO().deleteById(id);
				message = "删除成功";
			}
		} 
		getByLimit(request);
		
	}
	
	/**
	 * Needs both radio parts; a value without "|specialId" throws ArrayIndexOutOfBoundsException.
	 * The entry limit is copied from the special on each save, and an id of 0 or less creates a
	 * new segment with enterForNum 0.
	 */
	private void update(HttpServletRequest request) throws DatabaseException, ObjectNotFoundException, IOException, BadInputException, CreateException{
		
		TimeArrangeBean timeSegmentBean = null;
		int id;
		String[] radio = request.getParameterValues("radio");
		if(radio != null){
			String idStr = radio[0].split("\\|")[0];
			id = Integer.parseInt(idStr);
			String specialIdStr = radio[0].split("\\|")[1];
			int specialId = Integer.parseInt(specialIdStr);
			
			IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
			int enterForLimitNum = integralActSpecialBean.getEnterForLimitNum();
	
			String libcode = ParamUtil.getParameter(request, "libcode");
			
			int departId = ParamUtil.getParameterInt(request, "departId");
			String startTime = ParamUtil.getParameter(request, "startTime");
			String endTime = ParamUtil.getParameter(request, "endTime");
			String year = ParamUtil.getParameter(request, "year");
			String vacation = ParamUtil.getParameter(request, "vacation");
		
			if(id > 0){
				timeSegmentBean = DAOFactory.getTimeSegmentDAO().getById(id);
			}else{
				timeSegmentBean = new TimeArrangeBean();
				timeSegmentBean.setEnterForNum(0);
			}
			
			timeSegmentBean.setTimeSegment(startTime + gapStr + endTime);
			timeSegmentBean.setVacation(vacation);
			timeSegmentBean.setYear(year);
			timeSegmentBean.setLibcode(libcode);
			timeSegmentBean.setDepartId(departId);
			timeSegmentBean.setSpecialId(specialId);
			timeSegmentBean.setEnterForLimitNum(enterForLimitNum);
			
			if(id > 0)
				DAOFactory.getTimeSegmentDAO().update(timeSegmentBean);
			else
				DAOFactory.getTimeSegmentDAO().create(timeSegmentBean);
			
			message = "保存成功";
			
		} 
		
		getByLimit(request);
		
	}
	
	/**
	 * Always creates a new segment. When radio is absent, the bean is stored without a special id,
	 * entry limit or count.
	 */
	private void save(HttpServletRequest request) throws CreateException, DatabaseException, IOException, BadInputException, ObjectNotFoundException{
		
		TimeArrangeBean timeSegmentBean = new TimeArrangeBean();
		
		String[] radio = request.getParameterValues("radio");
		if(radio != null){
			
			String specialIdStr = radio[0].split("\\|")[1];
			int specialId = Integer.parseInt(specialIdStr);
			timeSegmentBean.setSpecialId(specialId);
			
			IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
			timeSegmentBean.setEnterForLimitNum(integralActSpecialBean.getEnterForLimitNum());
			timeSegmentBean.setEnterForNum(0);
		
		} 
		
		String libcode = ParamUtil.getParameter(request, "libcode");
		int departId = ParamUtil.getParameterInt(request, "departId");
		String startTime = ParamUtil.getParameter(request, "startTime");
		String endTime = ParamUtil.getParameter(request, "endTime");
		String year = ParamUtil.getParameter(request, "year");
		String vacation = ParamUtil.getParameter(request, "vacation");
		
		timeSegmentBean.setTimeSegment(startTime + gapStr + endTime);
		timeSegmentBean.setVacation(vacation);
		timeSegmentBean.setYear(year);
		timeSegmentBean.setLibcode(libcode);
		timeSegmentBean.setDepartId(departId);
		
		DAOFactory.getTimeSegmentDAO().create(timeSegmentBean);
		
		message = "添加成功";
		
		getByLimit(request);
		
	}
	
	private void addPage(HttpServletRequest request) throws DatabaseException, IOException, BadInputException, ObjectNotFoundException{
		getByLimit(request);
	}
	
	/**
	 * Lists first so the page has its table, then fills the form fields. With no radio or an id of
	 * 0 or less the defaults stay, -1 and empty strings.
	 */
	private void editPage(HttpServletRequest request) throws DatabaseException, ObjectNotFoundException, IOException, BadInputException{
		
		getByLimit(request);
		
		int editDepartId = -1;
		String timeSegment = "";
		String startTime = "";
		String endTime = "";
		String vacation = "";
		String year = "";
		
		int id;
		String[] radio = request.getParameterValues("radio");
		if(radio != null){
			String idStr = radio[0].split("\\|")[0];
			id = Integer.parseInt(idStr);
			if(id > 0){
				TimeArrangeBean timeSegmentBean = DAOFactory.getTimeSegmentDAO().getById(id);
				editDepartId = timeSegmentBean.getDepartId();
				timeSegment = timeSegmentBean.getTimeSegment();
				startTime = timeSegment.split(gapStr)[0];
				// A stored value without the separator has no second part and throws
				// ArrayIndexOutOfBoundsException here.
				endTime = timeSegment.split(gapStr)[1];
				vacation = timeSegmentBean.getVacation();
				year = timeSegmentBean.getYear();
			}
		}
		
		request.setAttribute("EditDepartId", editDepartId);
		request.setAttribute("StartTime", startTime);
		request.setAttribute("EndTime", endTime);
		request.setAttribute("Vacation", vacation);
		request.setAttribute("Year", year);
		request.setAttribute("ActionCmd", "editPage");
		
	}
	
	
}
