/*
 * Serves activity report pages. execute runs a permission check that supplies the command, the
 * status message and the default forward, then fills request attributes for the chosen report. The
 * two Excel commands load one activity's registrations with state 1 in a report-specific order,
 * and fill each with contact and profile data from the regular reader table or, failing that, the
 * temporary one. Each then switches to its own write view. getByLimit lists activities in states 3
 * and 2 for the score and sign-in reports.
 */
package com.telrivo.action;

import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.IntegralActSpecialDAO;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderActionDAO;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;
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

public class ReportAction extends Action {

	/**
	 * Both DAOs are fetched once, when the action is created, and are shared by every request this
	 * instance serves.
	 */
	private ReaderActionDAO readerActionDAO = DAOFactory.getReaderActionDAO();
	private IntegralActSpecialDAO integralActSpecialDAO = DAOFactory.getIntegralActSpecialDAO();

	public ReportAction()
    {
    }

	/**
	 * Only the six listed HTTP methods are processed; any other returns null, with no forward and
	 * no Message attribute. For the two Excel commands the forward from the permission map is
	 * replaced by the matching write view. getByLimit and unknown commands keep the map's target.
	 * Any exception from the check or a command is logged and forwards to error, and Message holds
	 * whatever was read from the map before the failure.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		request.setCharacterEncoding("GBK");

		String target = "listExcel";
		String message = "";

		try
        {
			String method = request.getMethod();
			if (method == null)
			{
				method = "";
			}
			if (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get") || method.equalsIgnoreCase("head") ||
					method.equalsIgnoreCase("trace") || method.equalsIgnoreCase("connect") || method.equalsIgnoreCase("options"))
			{
				// The map's target replaces the listExcel default, and its message is echoed as
				// the Message attribute at the end.
				Map map = permission(request, target);
				message = (String)map.get("message");
				target = (String)map.get("target");
				String actionCmd = (String)map.get("actionCmd");

				if (actionCmd.equals("getScoreExcel"))
				{
					getScoreExcel(request);
					target = "writeScoreExcel";
				}
				else if (actionCmd.equals("getSignExcel"))
				{
					getSignExcel(request);
					target = "writeSignExcel";
				}
				else if (actionCmd.equals("getByLimit"))
                {
                    getByLimit(request);
                }
			}
			else
			{
				return null;
			}

		}
		catch(Exception e)
        {
			saveError(this, request, e);
			target = "error";
		}
		request.setAttribute("Message", message);
		return mapping.findForward(target);
	}

    /**
     * Passes an empty permission table to PermissionUtil.check and returns its map, which execute
     * reads for message, target and actionCmd.
     */
    private Map permission(HttpServletRequest request, String target) throws DatabaseException
    {
		String permissionInfo[][] = new String[0][];
		return PermissionUtil.check(request, permissionInfo, target);
	}

    /**
     * Logs the full stack trace under the logger for the given object's class, and saves one
     * errors.unknow.error global error carrying the exception message for the error page.
     */
    private void saveError(Object o, HttpServletRequest request, Exception e)
    {
		Logger log = (Logger) Logger.getInstance(o.getClass());
		log.error("Action Execution Error!", e);
		ActionErrors errors = new ActionErrors();
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));
		saveErrors(request, errors);
	}

	/**
	 * Builds the sign-in report: registrations with state 1, ordered by attendance state and then
	 * registration time. When specialId is -1 nothing is queried and an empty list is published,
	 * although the activity is still looked up with that id first.
	 */
	private void getSignExcel(HttpServletRequest request) throws DatabaseException, IOException, BadInputException
    {
	    //按签到状态、签到登记时间排序
		String sort = "attendance_state asc, register_time asc";
		Collection readerBeans = new ArrayList();
		int specialId = ParamUtil.getParameterInt(request, "specialId");
		IntegralActSpecialBean specialBean = integralActSpecialDAO.getById(specialId);
	    String query = null;
		if(specialId != -1)
	    {
			query = " special_id=" + specialId + " AND state=1 ";
			readerBeans = readerActionDAO.getBeansByLimit(sort, query);
			Iterator readerIter = readerBeans.iterator();
			while(readerIter.hasNext())
            {
				ReaderActionBean readerActionBean = (ReaderActionBean)readerIter.next();
				String rdid = readerActionBean.getRdid();
				// Beans in the returned collection are filled in place. If the regular-reader
				// lookup fails, the temporary reader table is tried; if that also fails, the row
				// keeps only its registration data.
				try
				{
					//读者信息
					ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			    	readerActionBean.setMobile(readerBean.getRdloginid());
			    	readerActionBean.setRdname(readerBean.getRdname());
			    	readerActionBean.setRdsex(readerBean.getRdsex());
			    	readerActionBean.setRdemail(readerBean.getRdemail());
			    	readerActionBean.setRdcertify(readerBean.getRdcertify());
			    	readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
			    	readerActionBean.setRdunit(readerBean.getRdunit());
				}
				catch(Exception e)
				{
					try
					{
						//临时读者信息
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				    	readerActionBean.setMobile(readerBean.getRdloginid());
				    	readerActionBean.setRdname(readerBean.getRdname());
				    	readerActionBean.setRdsex(readerBean.getRdsex());
				    	readerActionBean.setRdemail(readerBean.getRdemail());
				    	readerActionBean.setRdcertify(readerBean.getRdcertify());
				    	readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
				    	readerActionBean.setRdunit(readerBean.getRdunit());
					}
					catch(Exception e1)
					{
					}
				}
			}
		}
		request.setAttribute("SpecialBean", specialBean);
        request.setAttribute("ReaderBeans", readerBeans);

    }

	/**
	 * Works like getSignExcel except for the order: highest grade score first, with ties broken by
	 * highest total score.
	 */
	private void getScoreExcel(HttpServletRequest request) throws DatabaseException, BadInputException,
		ObjectNotFoundException, IOException
    {
	    //按分值、积分排序
		String sort = "grade_scores desc, total_score desc";
		Collection readerBeans = new ArrayList();
		int specialId = ParamUtil.getParameterInt(request, "specialId");
		IntegralActSpecialBean specialBean = integralActSpecialDAO.getById(specialId);
	    String query = null;
		if(specialId != -1)
	    {
			query = "special_id=" + specialId + " AND state=1 ";
			readerBeans = readerActionDAO.getBeansByLimit(sort, query);
			Iterator readerIter = readerBeans.iterator();
			while(readerIter.hasNext())
            {
				ReaderActionBean readerActionBean = (ReaderActionBean)readerIter.next();
				String rdid = readerActionBean.getRdid();
				try
				{
					//读者信息
					ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			    	readerActionBean.setMobile(readerBean.getRdloginid());
			    	readerActionBean.setRdname(readerBean.getRdname());
			    	readerActionBean.setRdsex(readerBean.getRdsex());
			    	readerActionBean.setRdemail(readerBean.getRdemail());
			    	readerActionBean.setRdcertify(readerBean.getRdcertify());
			    	readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
			    	readerActionBean.setRdunit(readerBean.getRdunit());
				}
				catch(Exception e)
				{
					// Fallback to the temporary reader; a failure here is ignored, so one unknown
					// reader never stops the export.
					try
					{
						//临时读者信息
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				    	readerActionBean.setMobile(readerBean.getRdloginid());
				    	readerActionBean.setRdname(readerBean.getRdname());
				    	readerActionBean.setRdsex(readerBean.getRdsex());
				    	readerActionBean.setRdemail(readerBean.getRdemail());
				    	readerActionBean.setRdcertify(readerBean.getRdcertify());
				    	readerActionBean.setRdbirthday(DateUtil.formatDate(readerBean.getRdborndate()));
				    	readerActionBean.setRdunit(readerBean.getRdunit());
					}
					catch(Exception e1)
					{
					}
				}
			}
		}
        request.setAttribute("SpecialBean", specialBean);
        request.setAttribute("ReaderBeans", readerBeans);
    }

    /**
     * Fills two activity lists, both ordered by enter-for start time: state 3 activities for the
     * score report and state 2 activities for the sign-in report.
     */
    private void getByLimit(HttpServletRequest request) throws BadInputException, DatabaseException, IOException, ObjectNotFoundException {
        Collection specialBeanScore = integralActSpecialDAO.getAllSimpleByLimit("ENTER_FOR_START_TIME asc", "state=3");
        request.setAttribute("SpecialBeanScore", specialBeanScore);

        Collection specialBeanSign = integralActSpecialDAO.getAllSimpleByLimit("ENTER_FOR_START_TIME asc", "state=2");
        request.setAttribute("SpecialBeanSign", specialBeanSign);
    }
}
