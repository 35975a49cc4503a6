/*
 * Serves one library's admin back office as a single Struts action that branches on the actionCmd
 * parameter. It covers read-medal campaign setup, moderation of reader messages and sign-in
 * messages with score reversal, and listing and auditing of activity comments with score awards.
 * It also manages book-review pictures and activity attachments and produces a set of Excel
 * exports. Every request passes a method whitelist and a login check; then the chosen branch runs
 * its permission check, blanks out forbidden parameter values and builds SQL filter strings that
 * start from the administrator's own library code. Filters go to DAOs from DAOFactory, and list
 * results are enriched by looking each reader up in the main reader table and then the temporary
 * reader table before being stored as request attributes for the forward named by target. Export
 * branches instead write an HSSF workbook straight to the response and return null, while any
 * exception ends in saveError and the error forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionBookReviewBean;
import com.telrivo.db.ActionMessageBean;
import com.telrivo.db.ActionReadMedalBean;
import com.telrivo.db.ActionRemarkBean;
import com.telrivo.db.ActionSpecialAttachBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.IntegralLogBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.StatCategoryBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.Arith;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StatObjectSortUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.io.File;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Keeps no fields; all per-request data lives in locals of execute, so nothing carries over from
 * one request to the next.
 */
public class RemarkAction extends Action
{
	/**
	 * Sets GBK request encoding before any parameter is read, so Chinese form values decode
	 * correctly. It returns the ActionForward looked up by target at the end, or null when the
	 * request method is rejected or an export branch has already written the file to the response.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		//设置request字符编码
		request.setCharacterEncoding("GBK");
		
		// Fallback view name: if actionCmd matches none of the branches below, nothing changes it
		// and the request is forwarded to listRemark with an empty message.
		String target = "listRemark";
		// User-facing result text filled in by the delete, audit, add and upload sub-commands. It
		// is written to the Message attribute again after the try block, so every non-export path,
		// including the error path, exposes it.
		String message = "";
		
		// One try covers dispatch and every branch, so permission refusals, the login exception,
		// missing records and parse errors all end in saveError and the error forward instead of
		// propagating out of execute.
		try
		{
			//判断请求方法
			String method = request.getMethod();
			// Treats a missing method as empty; the empty string is not in the list below, so such
			// a request also returns null.
			if (method == null) method = "";
			// Only the six listed verbs get through, compared case-insensitively. Any other verb,
			// such as PUT or DELETE, returns null before the login check, so no view is rendered
			// and no work is done.
			if ((!method.equalsIgnoreCase("post"))&&
				(!method.equalsIgnoreCase("get"))&&
				(!method.equalsIgnoreCase("head"))&&
				(!method.equalsIgnoreCase("trace"))&&
				(!method.equalsIgnoreCase("connect"))&&
				(!method.equalsIgnoreCase("options")))
			{
				return null;
			}
		
			// Gets the manager singleton and asks it for the admin tied to this request.
			// getPermission is called on the result without a null check, and getAdminID then
			// tells a logged-in admin from a visitor.
			OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
			OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
			AdminPermission permission = onlineAdmin.getPermission();
			
			//获取操作参数
			String actionCmd = ParamUtil.getParameter(request, "actionCmd");
			
			// An admin id of 0 marks a session with no logged-in administrator. The exception
			// raised here is caught by the outer catch and shown through the error forward, so no
			// branch below runs for such a request.
			if (onlineAdmin.getAdminID()==0)
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			
			//设置基本信息
			String curLibcode = onlineAdmin.getLibCode();
			String curUser = onlineAdmin.getAdminName();
			// Remote address and a single timestamp are captured once per request, so all system
			// logs, score logs, messages and new records written by this request share the same
			// now value.
			String createIp = request.getRemoteAddr();
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			
			// Read-medal list: runs an optional single delete, then counts and pages the medals of
			// the admin's library, newest first.
			if (actionCmd.equals("listReadMedal"))//展示读者奖章列表
			{
				// Each branch calls its own permission check before anything else; if the check
				// throws, the outer catch routes to the error view before any parameter is used.
				permission.ensureCanAdminSystem();
				String libcode = ParamUtil.getParameter(request, "libcode");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				// Paging window: offset is the index of the first row and rows the page size,
				// defaulting to 0 and 20. Both go unchanged to the DAO and back to the view.
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String cmd = ParamUtil.getParameter(request, "cmd");
				
				// Each free-text value is tested by two StringUtil checks and replaced with an
				// empty string if either one flags it, so later code sees either the raw value or
				// empty, never a partly cleaned one.
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenString(startTime)) startTime = "";
				if (StringUtil.isForbiddenChar(startTime)) startTime = "";
				if (StringUtil.isForbiddenString(endTime)) endTime = "";
				if (StringUtil.isForbiddenChar(endTime)) endTime = "";
				
				// The libcode parameter is read but then replaced by the admin's own code, so
				// passing a different value cannot list another library's medals.
				libcode = curLibcode;
				
				String limit = "";
				// Newest records first; sort column and direction are fixed rather than taken from
				// the request.
				String sort = "create_time";
				String order = "DESC";
				
				limit = "libcode = '" + libcode + "'";

				//删除记录
				if (cmd.equals("delete"))
				{
					int id = ParamUtil.getParameterInt(request, "id");
					// A failed delete is ignored and leaves message empty. The delete runs before
					// the count and page queries below, so a removed row is already missing from
					// the list returned in the same response.
					try
					{
						DAOFactory.getActionRemarkDAO().deleteReadMedal(id);
						message = "删除记录成功！";
					}
					catch (Exception ex) {}
				}				
				
				// Total count and the current page use the same limit string, so TotalBeans and
				// the page contents agree for the pager. For example, 45 matching rows with rows
				// 20 and offset 40 return the last 5.
				int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionReadMedalBeansLimit(limit);		
				Collection actionReadMedalBeans = DAOFactory.getActionRemarkDAO().getActionReadMedalBeansLimit(offset, rows, sort, order, limit);

				target = "listReadMedal";
				// The cleaned search values are sent back so the form keeps what was typed after
				// paging or deleting.
				request.setAttribute("Message", message);
				request.setAttribute("Rows", rows);
				request.setAttribute("Offset", offset);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("ActionReadMedalBeans", actionReadMedalBeans);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("StartTime", startTime);
				request.setAttribute("EndTime", endTime);
			}
			else if (actionCmd.equals("preAddReadMedal"))//跳转到添加读者奖章
			{
				// Prepares an empty medal form: no record is loaded and IsSuccess is 0, and the
				// two lookup lists below fill the draw-activity and reader-type selects.
				permission.ensureCanAdminSystem();
				
				int isSuccess = 0;
				
				//查询可用的抽奖活动
				String nowStr = DateUtil.formatTime(now);
				// Draw activities offered in the form: same library, is_draw_gift 1, publish_type
				// 3, and a draw end time later than now. The time test compares text, so it
				// follows time order only when nowStr from DateUtil.formatTime has the same
				// zero-padded layout as the TO_CHAR mask.
				String limit = "libcode = '" + curLibcode + "' AND is_draw_gift = 1 AND publish_type = 3" +
								" AND TO_CHAR(draw_gif_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'";
				
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limit);
				
				//查询读者类型
				Collection rdtypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
				
				// Add, edit and update all render the same editReadMedal view; whether
				// ActionReadMedalBean is set tells the form if it is editing an existing record.
				target = "editReadMedal";
				request.setAttribute("IsSuccess", isSuccess);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("RdtypeBeans", rdtypeBeans);
			}
			else if (actionCmd.equals("editReadMedal"))//跳转到修改
			{
				permission.ensureCanAdminSystem();
				
				// Medal to edit. If the DAO call below throws for this id, the outer catch shows
				// the error view instead of the form.
				int id = ParamUtil.getParameterInt(request, "id");
				ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
				
				int isSuccess = 0;
				
				//查询可用的抽奖活动
				String nowStr = DateUtil.formatTime(now);
				String limit = "libcode = '" + curLibcode + "' AND is_draw_gift = 1 AND publish_type = 3" +
								" AND TO_CHAR(draw_gif_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'";
				
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limit);
				
				//查询读者类型
				Collection rdtypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
				
				target = "editReadMedal";
				request.setAttribute("Message", message);
				request.setAttribute("IsSuccess", isSuccess);
				request.setAttribute("ActionReadMedalBean", actionReadMedalBean);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("RdtypeBeans", rdtypeBeans);
			}
			else if (actionCmd.equals("addReadMedal"))//添加读者奖章
			{
				permission.ensureCanAdminSystem();
				
				// All form fields are read as strings or as ints defaulting to 0, so a blank or
				// missing score field is stored as 0 rather than rejected.
				String name = ParamUtil.getParameter(request, "name");
				String startTimeStr = ParamUtil.getParameter(request, "startTime");
				String endTimeStr = ParamUtil.getParameter(request, "endTime");
				String gradeName1 = ParamUtil.getParameter(request, "gradeName1");
				String gradeName2 = ParamUtil.getParameter(request, "gradeName2");
				String gradeName3 = ParamUtil.getParameter(request, "gradeName3");
				int gradeTimes1 = ParamUtil.getParameterInt(request, "gradeTimes1", 0);
				int gradeTimes2 = ParamUtil.getParameterInt(request, "gradeTimes2", 0);
				int gradeTimes3 = ParamUtil.getParameterInt(request, "gradeTimes3", 0);
				int name1Score = ParamUtil.getParameterInt(request, "name1Score", 0);
				int name2Score = ParamUtil.getParameterInt(request, "name2Score", 0);
				int name3Score = ParamUtil.getParameterInt(request, "name3Score", 0);
				int dateSignScore = ParamUtil.getParameterInt(request, "dateSignScore", 0);
				int firstSignScore = ParamUtil.getParameterInt(request, "firstSignScore", 0);
				int viewScore = ParamUtil.getParameterInt(request, "viewScore", 0);
				int viewMaxScore = ParamUtil.getParameterInt(request, "viewMaxScore", 0);
				int recommendMaxNum = ParamUtil.getParameterInt(request, "recommendMaxNum", 0);
				int recommendType = ParamUtil.getParameterInt(request, "recommendType", 0);
				int state = ParamUtil.getParameterInt(request, "state", 0);
				int drawSpecialId = ParamUtil.getParameterInt(request, "drawSpecialId", 0);
				String content = ParamUtil.getParameter(request, "content");
				String voteStartTimeStr = ParamUtil.getParameter(request, "voteStartTime");
				String voteEndTimeStr = ParamUtil.getParameter(request, "voteEndTime");
				String drawStartTimeStr = ParamUtil.getParameter(request, "drawStartTime");
				String drawEndTimeStr = ParamUtil.getParameter(request, "drawEndTime");
				String recommendUrl = ParamUtil.getParameter(request, "recommendUrl");
				String recommendPicFile = ParamUtil.getParameter(request, "recommendPicFile");
				int addMaxScore = ParamUtil.getParameterInt(request, "addMaxScore", 0);
				String limitRdtype = ParamUtil.getParameter(request, "limitRdtype");
				int messageScore = ParamUtil.getParameterInt(request, "messageScore", 0);
				int uploadPhotoScore = ParamUtil.getParameterInt(request, "uploadPhotoScore", 0);
				int uploadAudioScore = ParamUtil.getParameterInt(request, "uploadAudioScore", 0);
				int day7Score = ParamUtil.getParameterInt(request, "day7Score", 0);
				int day14Score = ParamUtil.getParameterInt(request, "day14Score", 0);
				int day21Score = ParamUtil.getParameterInt(request, "day21Score", 0);
				int afterDay7Score = ParamUtil.getParameterInt(request, "afterDay7Score", 0);
				
				// Stays 0 unless the insert succeeds; the form uses it together with Message to
				// report the outcome.
				int isSuccess = 0;
				
				//获取时间类型
				try
				{
					// Parsing sits inside the try, so if any conversion of the start, end or vote
					// times throws, the catch below reports failure instead of the error page. The
					// two draw times begin at a fixed year-3000 timestamp.
					Timestamp startTime = DateUtil.changeTimestamp(startTimeStr);
					Timestamp endTime = DateUtil.changeTimestamp(endTimeStr);
					Timestamp voteStartTime = DateUtil.changeTimestamp(voteStartTimeStr);
					Timestamp voteEndTime = DateUtil.changeTimestamp(voteEndTimeStr);
					Timestamp drawStartTime = DateUtil.changeTimestamp("3000-01-01 00:00:00");
					Timestamp drawEndTime = DateUtil.changeTimestamp("3000-01-01 00:00:00");
					// A blank draw start or end keeps the fixed year-3000 default, so a medal with
					// no draw window still gets non-null draw times.
					if (drawStartTimeStr.length()!=0)
						drawStartTime = DateUtil.changeTimestamp(drawStartTimeStr);
					if (drawEndTimeStr.length()!=0)
						drawEndTime = DateUtil.changeTimestamp(drawEndTimeStr);
					
					// Creates the medal under the admin's library code with now as its creation
					// time. The argument order must match the DAO signature exactly, since many
					// neighbouring parameters share the int or Timestamp type and a swap would
					// still compile.
					DAOFactory.getActionRemarkDAO().createReadMedal(curLibcode, name, gradeName1, gradeName2, gradeName3,
							gradeTimes1, gradeTimes2, gradeTimes3, startTime, endTime, state, now, name1Score, name2Score, name3Score,
							dateSignScore, firstSignScore, viewScore, viewMaxScore, content, recommendMaxNum, recommendType, 
							voteStartTime, voteEndTime, drawSpecialId, drawStartTime, drawEndTime, recommendUrl, recommendPicFile,
							addMaxScore, limitRdtype, messageScore, uploadPhotoScore, uploadAudioScore, day7Score, day14Score, 
							day21Score, afterDay7Score);
					message = "添加记录成功！";
					isSuccess = 1;
				}
				catch (Exception ex)
				{
					// Any failure, from parsing or from the insert, is reduced to this one message
					// and IsSuccess stays 0; the exception itself is not logged.
					message = "添加记录失败！";
				}
				
				//查询可用的抽奖活动
				String nowStr = DateUtil.formatTime(now);
				// The lookup lists are rebuilt after the insert so the form can be redrawn with
				// its selects filled whether or not the add worked.
				String limit = "libcode = '" + curLibcode + "' AND is_draw_gift = 1 AND publish_type = 3" +
								" AND TO_CHAR(draw_gif_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'";
				
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limit);
				
				//查询读者类型
				Collection rdtypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
				
				target = "editReadMedal";
				request.setAttribute("Message", message);
				request.setAttribute("IsSuccess", isSuccess);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("RdtypeBeans", rdtypeBeans);
			}
			else if (actionCmd.equals("updateReadMedal"))//修改读者奖章
			{
				permission.ensureCanAdminSystem();
				
				// Update mirrors add but takes the record id and leaves the creation time alone,
				// since now is not passed to updateReadMedal.
				int id = ParamUtil.getParameterInt(request, "id");
				String name = ParamUtil.getParameter(request, "name");
				String startTimeStr = ParamUtil.getParameter(request, "startTime");
				String endTimeStr = ParamUtil.getParameter(request, "endTime");
				String gradeName1 = ParamUtil.getParameter(request, "gradeName1");
				String gradeName2 = ParamUtil.getParameter(request, "gradeName2");
				String gradeName3 = ParamUtil.getParameter(request, "gradeName3");
				int gradeTimes1 = ParamUtil.getParameterInt(request, "gradeTimes1", 0);
				int gradeTimes2 = ParamUtil.getParameterInt(request, "gradeTimes2", 0);
				int gradeTimes3 = ParamUtil.getParameterInt(request, "gradeTimes3", 0);
				int name1Score = ParamUtil.getParameterInt(request, "name1Score", 0);
				int name2Score = ParamUtil.getParameterInt(request, "name2Score", 0);
				int name3Score = ParamUtil.getParameterInt(request, "name3Score", 0);
				int dateSignScore = ParamUtil.getParameterInt(request, "dateSignScore", 0);
				int firstSignScore = ParamUtil.getParameterInt(request, "firstSignScore", 0);
				int viewScore = ParamUtil.getParameterInt(request, "viewScore", 0);
				int viewMaxScore = ParamUtil.getParameterInt(request, "viewMaxScore", 0);
				int state = ParamUtil.getParameterInt(request, "state", 0);
				String content = ParamUtil.getParameter(request, "content");
				int recommendMaxNum = ParamUtil.getParameterInt(request, "recommendMaxNum", 0);
				int recommendType = ParamUtil.getParameterInt(request, "recommendType", 0);
				String voteStartTimeStr = ParamUtil.getParameter(request, "voteStartTime");
				String voteEndTimeStr = ParamUtil.getParameter(request, "voteEndTime");
				int drawSpecialId = ParamUtil.getParameterInt(request, "drawSpecialId", 0);
				String drawStartTimeStr = ParamUtil.getParameter(request, "drawStartTime");
				String drawEndTimeStr = ParamUtil.getParameter(request, "drawEndTime");
				String recommendUrl = ParamUtil.getParameter(request, "recommendUrl");
				String recommendPicFile = ParamUtil.getParameter(request, "recommendPicFile");
				int addMaxScore = ParamUtil.getParameterInt(request, "addMaxScore", 0);
				String limitRdtype = ParamUtil.getParameter(request, "limitRdtype");
				int messageScore = ParamUtil.getParameterInt(request, "messageScore", 0);
				int uploadPhotoScore = ParamUtil.getParameterInt(request, "uploadPhotoScore", 0);
				int uploadAudioScore = ParamUtil.getParameterInt(request, "uploadAudioScore", 0);
				int day7Score = ParamUtil.getParameterInt(request, "day7Score", 0);
				int day14Score = ParamUtil.getParameterInt(request, "day14Score", 0);
				int day21Score = ParamUtil.getParameterInt(request, "day21Score", 0);
				int afterDay7Score = ParamUtil.getParameterInt(request, "afterDay7Score", 0);
				
				int isSuccess = 0;
				
				//获取时间类型
				try
				{
					Timestamp startTime = DateUtil.changeTimestamp(startTimeStr);
					Timestamp endTime = DateUtil.changeTimestamp(endTimeStr);
					Timestamp voteStartTime = DateUtil.changeTimestamp(voteStartTimeStr);
					Timestamp voteEndTime = DateUtil.changeTimestamp(voteEndTimeStr);
					Timestamp drawStartTime = DateUtil.changeTimestamp("3000-01-01 00:00:00");
					Timestamp drawEndTime = DateUtil.changeTimestamp("3000-01-01 00:00:00");
					if (drawStartTimeStr.length()!=0)
						drawStartTime = DateUtil.changeTimestamp(drawStartTimeStr);
					if (drawEndTimeStr.length()!=0)
						drawEndTime = DateUtil.changeTimestamp(drawEndTimeStr);
					
					// Updates by id; the same caution about the order of the many int and
					// Timestamp arguments applies as for the create call.
					DAOFactory.getActionRemarkDAO().updateReadMedal(id, name, gradeName1, gradeName2, gradeName3, 
							gradeTimes1, gradeTimes2, gradeTimes3, startTime, endTime, state, name1Score, name2Score, name3Score,
							dateSignScore, firstSignScore, viewScore, viewMaxScore, content, recommendMaxNum, recommendType, 
							voteStartTime, voteEndTime, drawSpecialId, drawStartTime, drawEndTime, recommendUrl, recommendPicFile,
							addMaxScore, limitRdtype, messageScore, uploadPhotoScore, uploadAudioScore, day7Score, day14Score, 
							day21Score, afterDay7Score);
					message = "修改记录成功！";
					isSuccess = 1;
				}
				catch (Exception ex)
				{
					message = "修改记录失败！";
				}
				
				//查询可用的抽奖活动
				String nowStr = DateUtil.formatTime(now);
				String limit = "libcode = '" + curLibcode + "' AND is_draw_gift = 1 AND publish_type = 3" +
								" AND TO_CHAR(draw_gif_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'";
				
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limit);
				
				// Reloads the medal after the update so the form shows what is stored now; if the
				// update failed, this shows the unchanged record.
				ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
				
				//查询读者类型
				Collection rdtypeBeans = DAOFactory.getReaderDAO().getPRcTypeBeansByLibcode(curLibcode);
				
				target = "editReadMedal";
				request.setAttribute("Message", message);
				request.setAttribute("IsSuccess", isSuccess);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("ActionReadMedalBean", actionReadMedalBean);
				request.setAttribute("RdtypeBeans", rdtypeBeans);
			}
			else if (actionCmd.equals("listMessage"))//管理留言
			{
				// Reader messages use their own permission, separate from system administration.
				permission.ensureCanMessageManage();
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String cmd = ParamUtil.getParameter(request, "cmd");

				if (StringUtil.isForbiddenString(startTime)) startTime = "";
				if (StringUtil.isForbiddenChar(startTime)) startTime = "";
				if (StringUtil.isForbiddenString(endTime)) endTime = "";
				if (StringUtil.isForbiddenChar(endTime)) endTime = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				
				// Base filter scoped to the admin's library; date and search terms are appended
				// below, after any delete has run.
				String limit = "libcode = '" + curLibcode + "'";
					
				//删除记录
				if (cmd.equals("delete"))
				{
					int success = 0;
					// Batch delete needs at least one ids value, each a decimal integer. With no
					// ids the array is null, and a non-numeric id makes parseInt throw outside the
					// inner try, so either case ends in the error view.
					String[] idsArray = request.getParameterValues("ids");
					for (int i=0; i < idsArray.length; i++)
					{
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try
						{
							// Each id is deleted on its own; a failure skips only that id and
							// leaves it out of the count.
							DAOFactory.getActionRemarkDAO().deleteMessage(id);
							success = success + 1;
						}
						catch (Exception ex) {}
					}
					// Reports how many deletions worked; for example, three ids with one failure
					// give a count of 2.
					message = "删除成功记录 (" + success + ")！";
				}
				
				// Without a start the window opens at midnight of today, and without an end it
				// closes at now, so the default view lists only today's messages.
				if (startTime.length()==0)
					startTime = DateUtil.formatDate(now) + " 00:00:00";
				if (endTime.length()==0)
					endTime = DateUtil.formatTime(now);
				
				// Both bounds are escaped and parsed by TO_DATE with the same mask, and BETWEEN
				// includes both ends. A bound that does not fit the mask makes the query fail and
				// the request end on the error view.
				limit = limit +	" AND create_time BETWEEN TO_DATE('" + StringEscapeUtils.escapeSql(startTime) + "','YYYY-MM-DD HH24:MI:SS')" +
								" AND TO_DATE('" + StringEscapeUtils.escapeSql(endTime) + "','YYYY-MM-DD HH24:MI:SS')";
				
				
				// Search applies only with a non-empty key, and searchName chooses the column:
				// rdid and createMember match exactly, and content uses LIKE with wildcards on
				// both sides. Any other searchName adds no condition.
				if (searchKey.length()!=0)
				{
					if (searchName.equals("rdid"))
						limit = limit + " AND rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
					else if (searchName.equals("createMember"))
						limit = limit + " AND create_member = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
					else if (searchName.equals("content"))
						limit = limit + " AND content LIKE '%" + StringEscapeUtils.escapeSql(searchKey) + "%'";
				}
				
				//按留言时间获取记录
				int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionMessageBeansLimit(limit);
				// Returns the page ordered by create_time descending, using the same limit as the
				// count above.
				Collection actionMessageBeans = DAOFactory.getActionRemarkDAO().getActionMessageBeansLimit(offset, rows, "create_time", "DESC", limit);
				
				// Adds reader name and mobile to each message for display; these come from the
				// reader tables, not from the message rows.
				Iterator messageIter = actionMessageBeans.iterator();
				while (messageIter.hasNext())
				{
					ActionMessageBean messageBean = (ActionMessageBean)messageIter.next();
					String rdid = messageBean.getRdid();
					
					try
					{
						// Looks the reader up in the main table first, and ObjectNotFoundException
						// falls through to the temporary reader table. If that also misses, the
						// message keeps no name or mobile. A null login id becomes an empty
						// mobile.
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						messageBean.setRdname(readerBean.getRdname());
						messageBean.setMobile((readerBean.getRdloginid()==null)?"":readerBean.getRdloginid());
					}
					catch (ObjectNotFoundException ex)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							messageBean.setRdname(readerBean.getRdname());
							messageBean.setMobile((readerBean.getRdloginid()==null)?"":readerBean.getRdloginid());
						}
						catch (ObjectNotFoundException ex1) {}
					}					
				}
				
				// The offset attribute here is lower-case, unlike Offset in the medal list, so
				// each view reads its own spelling.
				target = "listMessage";
				request.setAttribute("ActionMessageBeans", actionMessageBeans);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("offset", offset);
				request.setAttribute("Rows", rows);
				request.setAttribute("StartTime", startTime);
				request.setAttribute("EndTime", endTime);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
			}
			else if (actionCmd.equals("listSignMessage"))//管理签到留言
			{
				// Sign-in messages have their own permission, shared by this list, the report and
				// all the sign-message export branches below.
				permission.ensureCanListSignMessage();
				int medalId = ParamUtil.getParameterInt(request, "medalId", 0);
				int isRecruit = ParamUtil.getParameterInt(request, "isRecruit", 0);
				// State 9 is the no-filter marker: only a different value adds a state condition
				// to the query.
				int state = ParamUtil.getParameterInt(request, "state", 9);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libraryId = ParamUtil.getParameter(request, "libraryId");
				
				if (StringUtil.isForbiddenString(startTime)) startTime = "";
				if (StringUtil.isForbiddenChar(startTime)) startTime = "";
				if (StringUtil.isForbiddenString(endTime)) endTime = "";
				if (StringUtil.isForbiddenChar(endTime)) endTime = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenString(libraryId)) libraryId = "";
				if (StringUtil.isForbiddenChar(libraryId)) libraryId = "";
				
				// Times are escaped once here because they are inlined into TO_CHAR comparisons
				// further down.
				startTime = StringEscapeUtils.escapeSql(startTime);
				endTime = StringEscapeUtils.escapeSql(endTime);
				
				System.out.println("isRecruit:" + isRecruit);
				
				String limit = "libcode = '" + curLibcode + "'";
				// An optional library id narrows the list to one branch library.
				if (libraryId.length()!=0)
					limit = limit + " AND library_id = '" + StringEscapeUtils.escapeSql(libraryId) + "'";
				
				//删除记录
				if (cmd.equals("delete"))
				{
					int success = 0;
					// Same precondition as the message delete: ids must be present and numeric,
					// otherwise the outer catch shows the error view.
					String[] idsArray = request.getParameterValues("ids");
					for (int i=0; i < idsArray.length; i++)
					{
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try
						{
							try
							{
								// Before a sign message is deleted, score its author earned on the
								// same day is reversed. This inner try means any failure in the
								// reversal is ignored and the message is still deleted below.
								ActionMessageBean messageBean = DAOFactory.getActionRemarkDAO().getActionSignMessageBean(id);
								String createDate = DateUtil.formatDate(messageBean.getCreateTime());
								// Builds a one-day window from midnight of the message's creation
								// day to midnight of the next day, then looks up that reader's
								// score logs of type 225 inside it, newest first.
								String tomorrow = DateUtil.getAddDateString(createDate, 1);

								//查询用户当前日期的签到积分记录
								String serLimit = 	"create_time BETWEEN TO_DATE('" + createDate + " 00:00:00','YYYY-MM-DD HH24:MI:SS')" +
													" AND TO_DATE('" + tomorrow + " 00:00:00','YYYY-MM-DD HH24:MI:SS')" +
									   				" AND rdid = '" + messageBean.getRdid() + "' AND log_type = '225'";
								System.out.println("delete sign message serLimit:" + serLimit);
								Collection integralLogBeans = DAOFactory.getIntegralLogDAO().getIntegralLogBeansByLimit("create_time", "DESC", serLimit);
								
								System.out.println("delete sign message rdid:" + messageBean.getRdid());
								System.out.println("delete sign message logs:" + integralLogBeans.size());
								
								// Only logs whose content carries one of the three score-reason
								// phrases tested below are reversed; other logs of the same type
								// on that day are left alone.
								Iterator logIter = integralLogBeans.iterator();
								while (logIter.hasNext())
								{
									IntegralLogBean logBean = (IntegralLogBean)logIter.next();
									
									String logContent  = logBean.getContent();
									// A null content is treated as empty so the indexOf tests
									// below never fail on it; such a log matches none of the
									// phrases.
									if (logContent == null) logContent = "";
									String logRdid = logBean.getRdid();
									// Negates the logged score so that applying it undoes the
									// award: a log of 5 gives −5, and a log of −2 gives +2.
									int scores = -logBean.getScores();
									
									//判断积分日志类型
									if ((logContent.indexOf("留言增加积分") != -1) || (logContent.indexOf("上传图片增加积分") != -1) || 
										(logContent.indexOf("上传录音增加积分") != -1))
									{
										// A zero score needs no reversal, so that log is kept and
										// no message is sent.
										if (scores != 0)
										{
											//判断读者是否存在
											try
											{
												// Existence check in the main reader table. A miss
												// throws ObjectNotFoundException and sends the same
												// steps to the temporary reader table in the catch.
												DAOFactory.getReaderDAO().findByPrimaryKey(logRdid);
												
												//扣除读者总分及当前可用积分
												if (scores < 0)
												{
													ReaderBean logReaderBean = DAOFactory.getReaderDAO().getBean(logRdid);
													// Only deductions are clamped, and only when the
													// reader's score is not already negative. With a
													// score of 3 and a deduction of 5, scores becomes −3
													// and the reader ends at 0; with a score of 10, the
													// full 5 is taken, leaving 5.
													int logRdscore = logReaderBean.getRdscore();
												
													//如果读者的总分不小于0，且总分加上要扣除的分数为负数，则只扣到0分
													if ((logRdscore >= 0) && ((logRdscore + scores) < 0))
														scores = -logRdscore;
												}
												
												//更新读者积分
												DAOFactory.getReaderDAO().updateReaderScore(logRdid, scores);
												
												// The log row is removed after the score update, so
												// the reader's total and the remaining logs agree;
												// if the update throws, the log is kept.
												DAOFactory.getIntegralLogDAO().delete(logBean.getId());
												
												//添加系统操作日志
												SystemUtil.createSystemLog(curLibcode, 166, logContent, curUser, createIp, now);
												
												//添加站内消息
												String messageContent = "工作人员删除签到留言,删除读者积分日志，内容：" + logContent + "，日志积分：" + logBean.getScores() + "。";
												// The system log entry uses code 166. The reader's
												// on-site message quotes the log content and its
												// original score, not the clamped amount.
												SystemUtil.createMessage(logRdid, curLibcode, messageContent, curUser, now, 0);
											}
											catch (ObjectNotFoundException ex)
											{
												try
												{
													// Temporary readers follow the same clamp, score
													// update, log removal and notices, but their score
													// is updated through the temporary reader DAO.
													DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(logRdid);
													
													//扣除读者总分及当前可用积分
													if (scores < 0)
													{
														ReaderBean logReaderBean = DAOFactory.getReaderDAO().getTmpReaderBean(logRdid);
														int logRdscore = logReaderBean.getRdscore();
													
														//如果读者的总分不小于0，且总分加上要扣除的分数为负数，则只扣到0分
														if ((logRdscore >= 0) && ((logRdscore + scores) < 0))
															scores = -logRdscore;
													}
													
													//更新读者积分
													DAOFactory.getTmpReaderDAO().updateReaderScore(logRdid, scores);
													
													DAOFactory.getIntegralLogDAO().delete(logBean.getId());
													
													//添加系统操作日志
													SystemUtil.createSystemLog(curLibcode, 166, logContent, curUser, createIp, now);
													
													//添加站内消息
													String messageContent = "工作人员删除签到留言,删除读者积分日志，内容：" + logContent + "，日志积分：" + logBean.getScores() + "。";
													SystemUtil.createMessage(logRdid, curLibcode, messageContent, curUser, now, 0);
												}
												catch (ObjectNotFoundException ex2) {}
											}
										}
									}
								}
							}
							catch (Exception ex)
							{}
							
							// Runs whether or not the score reversal worked; only a failure of
							// this delete keeps the id out of the success count.
							DAOFactory.getActionRemarkDAO().deleteSignMessage(id);
							success = success + 1;
						}
						catch (Exception ex)
						{}
					}
					
					// A system log entry summarises the batch only when at least one message was
					// deleted, so a batch where every id failed leaves nothing in the system log.
					message = "删除成功记录 (" + success + ")！";
					if (success!=0)
						SystemUtil.createSystemLog(curLibcode, 322, "删除签到留言数量（" + success + "）", curUser, createIp, now);
				}
				else if (cmd.equals("auditing"))//审核
				{
					int success = 0;
					String[] idsArray = request.getParameterValues("ids");
					for (int i=0; i < idsArray.length; i++)
					{
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try
						{
							// Audit sets the read state to 1 for each id. As with delete, a failed
							// id is skipped and not counted.
							DAOFactory.getActionRemarkDAO().updateSignMessageReadState(id, 1);
							success = success + 1;
						}
						catch (Exception ex)
						{}
					}
					
					message = "审核成功记录 (" + success + ")！";
					if (success!=0)
						SystemUtil.createSystemLog(curLibcode, 323, "审核签到留言数量（" + success + "）", curUser, createIp, now);
				}
				else if (cmd.equals("cancel"))//撤消审核
				{
					int success = 0;
					String[] idsArray = request.getParameterValues("ids");
					for (int i=0; i < idsArray.length; i++)
					{
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try
						{
							// Cancel sets the read state back to 0, with the same per-id counting
							// and the system log written only for a non-zero count.
							DAOFactory.getActionRemarkDAO().updateSignMessageReadState(id, 0);
							success = success + 1;
						}
						catch (Exception ex)
						{}
					}
					
					message = "撤消审核成功记录 (" + success + ")！";
					if (success!=0)
						SystemUtil.createSystemLog(curLibcode, 324, "撤消审核签到留言数量（" + success + "）", curUser, createIp, now);
				}
					
				//按读者奖章活动时间设置查询时间
				if (medalId!=0)
				{
					// Choosing a medal replaces any typed time range with that medal's start and
					// end; if the medal cannot be loaded, the typed range is kept.
					try
					{
						ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(medalId);
						String startTimeStr = DateUtil.formatTime(actionReadMedalBean.getStartTime());
						String endTimeStr = DateUtil.formatTime(actionReadMedalBean.getEndTime());

						// The swap happens only when the formatted start is non-empty; the end is
						// copied as it is, even if empty.
						if (startTimeStr.length()!=0)
						{
							startTime = startTimeStr;
							endTime = endTimeStr;
						}
					}
					catch (Exception ex) {}
				}
				
				// Adds whichever bounds are present: both give a closed range, only a start gives
				// an open-ended one, only an end gives an upper bound, and neither adds no time
				// condition. The text comparisons follow time order because the mask is
				// zero-padded from year down to second.
				if (startTime.length()!=0)
				{
					if (endTime.length()!=0)
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
										" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
					else
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'";
				}
				else
				{
					if (endTime.length()!=0)
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				}
				
				// The recruit filter applies only for the value 1; any other value lists both
				// kinds.
				if (isRecruit==1)
					limit = limit + " AND is_recruit = 1";
				
				if (state != 9)
					limit = limit + " AND state = " + state;
				
				// Only rdid and content are searchable here; any other searchName adds nothing.
				if (searchKey.length()!=0)
				{
					if (searchName.equals("rdid"))
						limit = limit + " AND rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
					else if (searchName.equals("content"))
						limit = limit + " AND content LIKE '%" + StringEscapeUtils.escapeSql(searchKey) + "%'";
				}
				
				//按签到时间获取记录
				int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit);
				// Page of sign messages for the current filter, newest first, counted with the
				// same limit.
				Collection actionMessageBeans = DAOFactory.getActionRemarkDAO().getSignMessageBeansLimit(offset, rows, "create_time", "DESC", limit);
				
				// Same main-then-temporary reader lookup as the message list, also copying the
				// reader's remark onto the message.
				Iterator messageIter = actionMessageBeans.iterator();
				while (messageIter.hasNext())
				{
					ActionMessageBean messageBean = (ActionMessageBean)messageIter.next();
					String rdid = messageBean.getRdid();
					
					try
					{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						messageBean.setRdname(readerBean.getRdname());
						messageBean.setRemark(readerBean.getRdremark());
						messageBean.setMobile((readerBean.getRdloginid()==null)?"":readerBean.getRdloginid());
					}
					catch (ObjectNotFoundException ex)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							messageBean.setRdname(readerBean.getRdname());
							messageBean.setRemark(readerBean.getRdremark());
							messageBean.setMobile((readerBean.getRdloginid()==null)?"":readerBean.getRdloginid());
						}
						catch (ObjectNotFoundException ex1) {}
					}					
				}
				
				//获取读者奖章活动
				String readMedalLimit = "libcode = '" + curLibcode + "' AND state = 1";
				// Fills the medal selector with every active medal of this library. The count is
				// fetched first and used as the page size, so a single call returns all of them,
				// newest id first.
				int totalMedal = DAOFactory.getActionRemarkDAO().getNumberOfActionReadMedalBeansLimit(readMedalLimit);
				Collection actionReadMedalBeans = DAOFactory.getActionRemarkDAO().getActionReadMedalBeansLimit(0, totalMedal, "id", "DESC", readMedalLimit);
				
				target = "listSignMessage";
				request.setAttribute("ActionMessageBeans", actionMessageBeans);
				request.setAttribute("ActionReadMedalBeans", actionReadMedalBeans);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("offset", offset);
				request.setAttribute("Rows", rows);
				request.setAttribute("State", state);
				request.setAttribute("StartTime", startTime);
				request.setAttribute("EndTime", endTime);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("LibraryId", libraryId);
				request.setAttribute("MedalId", medalId);
				request.setAttribute("IsRecruit", isRecruit);
			}
			else if (actionCmd.equals("reportSignMessage"))//统计签到留言
			{
				// Builds the same filter as the sign-message list but passes it to a statistics
				// query. It has no state filter, and its delete removes messages without reversing
				// any score.
				permission.ensureCanListSignMessage();
				int medalId = ParamUtil.getParameterInt(request, "medalId", 0);
				int isRecruit = ParamUtil.getParameterInt(request, "isRecruit", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libraryId = ParamUtil.getParameter(request, "libraryId");
				
				if (StringUtil.isForbiddenString(startTime)) startTime = "";
				if (StringUtil.isForbiddenChar(startTime)) startTime = "";
				if (StringUtil.isForbiddenString(endTime)) endTime = "";
				if (StringUtil.isForbiddenChar(endTime)) endTime = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenString(libraryId)) libraryId = "";
				if (StringUtil.isForbiddenChar(libraryId)) libraryId = "";
				
				startTime = StringEscapeUtils.escapeSql(startTime);
				endTime = StringEscapeUtils.escapeSql(endTime);
				
				String limit = "libcode = '" + curLibcode + "'";
				if (libraryId.length()!=0)
					limit = limit + " AND library_id = '" + StringEscapeUtils.escapeSql(libraryId) + "'";
				
				//删除记录
				if (cmd.equals("delete"))
				{
					int success = 0;
					String[] idsArray = request.getParameterValues("ids");
					for (int i=0; i < idsArray.length; i++)
					{
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try
						{
							// Plain delete: unlike the list branch, no score logs are reversed and
							// no system log is written.
							DAOFactory.getActionRemarkDAO().deleteSignMessage(id);
							success = success + 1;
						}
						catch (Exception ex) {}
					}
					message = "删除成功记录 (" + success + ")！";
				}
				
				//按读者奖章活动时间设置查询时间
				if (medalId!=0)
				{
					try
					{
						ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(medalId);
						String startTimeStr = DateUtil.formatTime(actionReadMedalBean.getStartTime());
						String endTimeStr = DateUtil.formatTime(actionReadMedalBean.getEndTime());

						if (startTimeStr.length()!=0)
						{
							startTime = startTimeStr;
							endTime = endTimeStr;
						}
					}
					catch (Exception ex) {}
				}
				
				if (startTime.length()!=0)
				{
					if (endTime.length()!=0)
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
										" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
					else
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'";
				}
				else
				{
					if (endTime.length()!=0)
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				}
				
				if (isRecruit==1)
					limit = limit + " AND is_recruit = 1";
				
				if (searchKey.length()!=0)
				{
					if (searchName.equals("rdid"))
						limit = limit + " AND rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
					else if (searchName.equals("content"))
						limit = limit + " AND content LIKE '%" + StringEscapeUtils.escapeSql(searchKey) + "%'";
				}
				
				//按签到时间获取记录
				Collection statCategoryBeans = DAOFactory.getActionRemarkDAO().getSignMessageStatCategoryBeans(limit);
				
				// Only the statistics and the effective time range reach the view.
				target = "reportSignMessage";
				request.setAttribute("StatCategoryBeans", statCategoryBeans);
				request.setAttribute("StartTime", startTime);
				request.setAttribute("EndTime", endTime);
			}
			else if (actionCmd.equals("expSignMessage"))//导出签到留言
			{
				// Export reads the same filter parameters as the list, including medalId and
				// isRecruit, and writes every matching sign message to an Excel sheet.
				permission.ensureCanListSignMessage();
				int medalId = ParamUtil.getParameterInt(request, "medalId", 0);
				int isRecruit = ParamUtil.getParameterInt(request, "isRecruit", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String cmd = ParamUtil.getParameter(request, "cmd");
				String libraryId = ParamUtil.getParameter(request, "libraryId");
				
				if (StringUtil.isForbiddenString(startTime)) startTime = "";
				if (StringUtil.isForbiddenChar(startTime)) startTime = "";
				if (StringUtil.isForbiddenString(endTime)) endTime = "";
				if (StringUtil.isForbiddenChar(endTime)) endTime = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenString(libraryId)) libraryId = "";
				if (StringUtil.isForbiddenChar(libraryId)) libraryId = "";
				
				startTime = StringEscapeUtils.escapeSql(startTime);
				endTime = StringEscapeUtils.escapeSql(endTime);
				
				String limit = "libcode = '" + curLibcode + "'";
				if (libraryId.length()!=0)
					limit = limit + " AND library_id = '" + StringEscapeUtils.escapeSql(libraryId) + "'";
				
				//按读者奖章活动时间设置查询时间
				if (medalId!=0)
				{
					try
					{
						ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(medalId);
						String startTimeStr = DateUtil.formatTime(actionReadMedalBean.getStartTime());
						String endTimeStr = DateUtil.formatTime(actionReadMedalBean.getEndTime());

						if (startTimeStr.length()!=0)
						{
							startTime = startTimeStr;
							endTime = endTimeStr;
						}
					}
					catch (Exception ex) {}
				}
				
				if (startTime.length()!=0)
				{
					if (endTime.length()!=0)
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
										" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
					else
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'";
				}
				else
				{
					if (endTime.length()!=0)
						limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				}
				
				if (isRecruit==1)
					limit = limit + " AND is_recruit = 1";
				
				if (searchKey.length()!=0)
				{
					if (searchName.equals("rdid"))
						limit = limit + " AND rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
					else if (searchName.equals("content"))
						limit = limit + " AND content LIKE '%" + StringEscapeUtils.escapeSql(searchKey) + "%'";
				}
				
				//设置excel头内容
				HSSFWorkbook wb = new HSSFWorkbook();
				
				// Column order here must match the cell indexes 0 to 8 written for each message
				// below.
				String[] excelHeader = {"证号", "姓名", "性别", "手机号码", "留言内容", "读者备注",  "创建时间", "图书馆名称", "浏览数量"};
				      
		        HSSFSheet sheet = wb.createSheet("sheet");
		        
		        //设置显示宽度
		        sheet.setColumnWidth(0,5000);
		        // Widths are in units of 1/256 of a character, as POI defines them.
		        sheet.setColumnWidth(1,2000);
		        sheet.setColumnWidth(2,1000);
		        sheet.setColumnWidth(3,4000);
		        // Column 4 holds the message text and gets the widest setting.
		        sheet.setColumnWidth(4,20000);
		        sheet.setColumnWidth(5,5000);
		        sheet.setColumnWidth(6,5000);
		        sheet.setColumnWidth(7,6000);
		        sheet.setColumnWidth(8,4000);

		        //创建标题行
		        HSSFRow row = sheet.createRow((short)0);  
		        // One centred style is created and reused for all header cells instead of one per
		        // cell.
		        HSSFCellStyle style = wb.createCellStyle();
		        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		        for (int i=0; i < excelHeader.length; i++)
		        {
		        	HSSFCell cell = row.createCell(i);
		        	cell.setCellValue(excelHeader[i]);
		        	cell.setCellStyle(style);
		        }
		        
		        // Counts written data rows; data row n goes to sheet row n+1 because row 0 is the
		        // header.
		        int sheetRow = 0;
		            
				//获取留言列表
				String libraryName = NetOfficeConfig.getLibraryName();
				// Counts matching rows and then asks for that many starting at offset, so the
				// export holds everything from the current offset on rather than a single page.
				int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit);
				Collection actionMessageBeans = DAOFactory.getActionRemarkDAO().getSignMessageBeansLimit(offset, totalBeans, "create_time", "DESC", limit);
				
				Iterator messageIter = actionMessageBeans.iterator();
				while (messageIter.hasNext())
				{
					ActionMessageBean messageBean = (ActionMessageBean)messageIter.next();
					String rdid = messageBean.getRdid();
					
					// Reader's home library, left empty when the reader is found in neither table;
					// it only feeds the library name below.
					String rdlib = "";
					try
					{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdlib = readerBean.getRdlib();
						messageBean.setRdname(readerBean.getRdname());
						messageBean.setRemark(readerBean.getRdremark());
						messageBean.setMobile((readerBean.getRdloginid()==null)?"":readerBean.getRdloginid());
						messageBean.setRdsex(readerBean.getRdsex());
					}
					catch (ObjectNotFoundException ex)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							rdlib = readerBean.getRdlib();
							messageBean.setRdname(readerBean.getRdname());
							messageBean.setRemark(readerBean.getRdremark());
							messageBean.setMobile((readerBean.getRdloginid()==null)?"":readerBean.getRdloginid());
							messageBean.setRdsex(readerBean.getRdsex());
						}
						catch (ObjectNotFoundException ex1) {}
					}				
					
					String libName = "";
					// When the configured library name is zjlib, the branch library name comes
					// from the message's own library id; otherwise it is derived from the reader's
					// home library code.
					if (libraryName.equals("zjlib"))
						libName = SystemUtil.getZJLibraryName(messageBean.getLibraryId());
					else
						libName = CommonUtil.getLibcodeName(rdlib);
										
					row = sheet.createRow( (short)(sheetRow+1));
		            
		            row.createCell( (short) 0).setCellValue(messageBean.getRdid());
		            row.createCell( (short) 1).setCellValue(messageBean.getRdname());
		            // Sex 1 is written as 男 and every other value as 女.
		            row.createCell( (short) 2).setCellValue((messageBean.getRdsex()==1)?"男":"女");
		            row.createCell( (short) 3).setCellValue(messageBean.getMobile());
		            row.createCell( (short) 4).setCellValue(messageBean.getContent());
		            row.createCell( (short) 5).setCellValue(messageBean.getRemark());
		            row.createCell( (short) 6).setCellValue(DateUtil.formatTime(messageBean.getCreateTime()));
		            row.createCell( (short) 7).setCellValue(libName);
		            row.createCell( (short) 8).setCellValue(messageBean.getViewCount());
		            
		            sheetRow = sheetRow + 1;
				}
		        
		    	//将生成的文件输出到网页
		        response.setContentType("application/vnd.ms-excel");
		        // The attachment header makes the browser save the workbook as readerMessage.xls;
		        // all the sign-message exports in this class use that same file name.
		        response.setHeader("Content-disposition","attachment;filename=readerMessage.xls");
				OutputStream ouputStream = response.getOutputStream();
				// Writes the binary workbook to the response stream, then flushes and closes it,
				// so the response is committed once this returns.
				wb.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				
				// Returning null tells Struts the response is already complete, so no view is
				// forwarded after the file.
				return null;
			}
			else if (actionCmd.equals("expReaderSignTimes"))//按读者奖章活动时间导出读者签到次数
			{
				permission.ensureCanListSignMessage();
				// Medal id chooses the time window; if the medal cannot be loaded, the outer catch
				// shows the error view.
				int id = ParamUtil.getParameterInt(request, "id");
				
				//获取读者奖章活动
				ActionReadMedalBean readMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
				String startTime = DateUtil.formatTime(readMedalBean.getStartTime());
				String endTime = DateUtil.formatTime(readMedalBean.getEndTime());
				
				String limit = "libcode = '" + curLibcode + "'";
				// Counts, per reader, the score logs of type 220 created inside the medal's window
				// within the admin's library. Each returned StatCategoryBean is read with the
				// reader id as its name and the count as its number.
				limit = limit +	" AND log_type = '220' AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
								" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				
				//按签到时间获取记录
				Collection statCategoryBeans = DAOFactory.getIntegralLogDAO().getCategoryStatBeansByLimit(limit);
				
				//设置excel头内容
				HSSFWorkbook wb = new HSSFWorkbook();
				
				String[] excelHeader = {"证号", "姓名", "性别", "手机号码", "签到次数", "图书馆名称"};
				      
		        HSSFSheet sheet = wb.createSheet("sheet");
		        
		        //设置显示宽度
		        sheet.setColumnWidth(0,5000);
		        sheet.setColumnWidth(1,2000);
		        sheet.setColumnWidth(2,1000);
		        sheet.setColumnWidth(3,4000);
		        sheet.setColumnWidth(4,5000);
		        sheet.setColumnWidth(5,5000);

		        //创建标题行
		        HSSFRow row = sheet.createRow((short)0);  
		        HSSFCellStyle style = wb.createCellStyle();
		        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		        for (int i=0; i < excelHeader.length; i++)
		        {
		        	HSSFCell cell = row.createCell(i);
		        	cell.setCellValue(excelHeader[i]);
		        	cell.setCellStyle(style);
		        }
		        
		        int sheetRow = 0;
		            
				//逐行写入统计数据
		        String libraryName = NetOfficeConfig.getLibraryName();
				Iterator statCategoryIter = statCategoryBeans.iterator();
				while (statCategoryIter.hasNext())
				{
					StatCategoryBean categoryBean = (StatCategoryBean)statCategoryIter.next();
					// The statistic's name is treated as a reader id and looked up in both reader
					// tables.
					String rdid = categoryBean.getName();
					
					// Values written when the reader is found in neither table: empty name, mobile
					// and library, and sex 0.
					String rdname = "";
					int rdsex = 0;
					String mobile = "";
					String libraryId = "";
					String rdlib = "";
					String libName = "";
					try
					{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdlib = readerBean.getRdlib();
						rdname = readerBean.getRdname();
						rdsex = readerBean.getRdsex();
						// Unlike the message exports, the login id is copied as it is, without
						// mapping null to empty.
						mobile = readerBean.getRdloginid();
						libraryId = readerBean.getLibraryId();
					}
					catch (ObjectNotFoundException ex)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							rdlib = readerBean.getRdlib();
							rdname = readerBean.getRdname();
							rdsex = readerBean.getRdsex();
							mobile = readerBean.getRdloginid();
							libraryId = readerBean.getLibraryId();
						}
						catch (ObjectNotFoundException ex1) {}
					}			
					
					// Same library-name rule as the message export, but the zjlib case uses the
					// reader's library id because the stats carry none.
					if (libraryName.equals("zjlib"))
						libName = SystemUtil.getZJLibraryName(libraryId);
					else
						libName = CommonUtil.getLibcodeName(rdlib);
										
					row = sheet.createRow( (short)(sheetRow+1));
		            
		            row.createCell( (short) 0).setCellValue(rdid);
		            row.createCell( (short) 1).setCellValue(rdname);
		            row.createCell( (short) 2).setCellValue((rdsex==1)?"男":"女");
		            row.createCell( (short) 3).setCellValue(mobile);
		            row.createCell( (short) 4).setCellValue(categoryBean.getNumber());
		            row.createCell( (short) 5).setCellValue(libName);
		            
		            sheetRow = sheetRow + 1;
				}
		        
		    	//将生成的文件输出到网页
		        response.setContentType("application/vnd.ms-excel");
		        response.setHeader("Content-disposition","attachment;filename=readerMessage.xls");
				OutputStream ouputStream = response.getOutputStream();
				wb.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				
				return null;
			}
			else if (actionCmd.equals("expReaderSignScore"))//按读者奖章活动时间导出读者获取的积分
			{
				permission.ensureCanListSignMessage();
				int id = ParamUtil.getParameterInt(request, "id");
				
				//获取读者奖章活动
				ActionReadMedalBean readMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
				String startTime = DateUtil.formatTime(readMedalBean.getStartTime());
				String endTime = DateUtil.formatTime(readMedalBean.getEndTime());
				
				String limit = "libcode = '" + curLibcode + "'";
				// Sums score across the five listed log types inside the medal's window; each
				// result is read with the reader id as name and the summed score as number.
				limit = limit +	" AND log_type IN ('220', '223', '225', '226', '227') AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
								" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				
				//按签到时间获取记录
				Collection statCategoryBeans = DAOFactory.getIntegralLogDAO().getCategoryStatBeansByTotalScoreLimit(limit);
				
				//设置excel头内容
				HSSFWorkbook wb = new HSSFWorkbook();
				
				// Here the library name comes before the total, so columns 4 and 5 are swapped
				// compared with the sign-count export.
				String[] excelHeader = {"证号", "姓名", "性别", "手机号码", "图书馆名称", "累计积分"};
				      
		        HSSFSheet sheet = wb.createSheet("sheet");
		        
		        //设置显示宽度
		        sheet.setColumnWidth(0,5000);
		        sheet.setColumnWidth(1,2000);
		        sheet.setColumnWidth(2,1000);
		        sheet.setColumnWidth(3,4000);
		        sheet.setColumnWidth(4,5000);
		        sheet.setColumnWidth(5,5000);

		        //创建标题行
		        HSSFRow row = sheet.createRow((short)0);  
		        HSSFCellStyle style = wb.createCellStyle();
		        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		        for (int i=0; i < excelHeader.length; i++)
		        {
		        	HSSFCell cell = row.createCell(i);
		        	cell.setCellValue(excelHeader[i]);
		        	cell.setCellStyle(style);
		        }
		        
		        int sheetRow = 0;
		            
				//逐行写入统计数据
		        String libraryName = NetOfficeConfig.getLibraryName();
				Iterator statCategoryIter = statCategoryBeans.iterator();
				while (statCategoryIter.hasNext())
				{
					StatCategoryBean categoryBean = (StatCategoryBean)statCategoryIter.next();
					String rdid = categoryBean.getName();
					
					String rdname = "";
					int rdsex = 0;
					String mobile = "";
					String libraryId = "";
					String rdlib = "";
					String libName = "";
					try
					{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdlib = readerBean.getRdlib();
						rdname = readerBean.getRdname();
						rdsex = readerBean.getRdsex();
						mobile = readerBean.getRdloginid();
						libraryId = readerBean.getLibraryId();
					}
					catch (ObjectNotFoundException ex)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							rdlib = readerBean.getRdlib();
							rdname = readerBean.getRdname();
							rdsex = readerBean.getRdsex();
							mobile = readerBean.getRdloginid();
							libraryId = readerBean.getLibraryId();
						}
						catch (ObjectNotFoundException ex1) {}
					}			
					
					if (libraryName.equals("zjlib"))
						libName = SystemUtil.getZJLibraryName(libraryId);
					else
						libName = CommonUtil.getLibcodeName(rdlib);
										
					row = sheet.createRow( (short)(sheetRow+1));
		            
		            row.createCell( (short) 0).setCellValue(rdid);
		            row.createCell( (short) 1).setCellValue(rdname);
		            row.createCell( (short) 2).setCellValue((rdsex==1)?"男":"女");
		            row.createCell( (short) 3).setCellValue(mobile);
		            row.createCell( (short) 4).setCellValue(libName);
		            row.createCell( (short) 5).setCellValue(categoryBean.getNumber());
		            
		            sheetRow = sheetRow + 1;
				}
		        
		    	//将生成的文件输出到网页
		        response.setContentType("application/vnd.ms-excel");
		        response.setHeader("Content-disposition","attachment;filename=readerMessage.xls");
				OutputStream ouputStream = response.getOutputStream();
				wb.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				
				return null;
			}
			else if (actionCmd.equals("expReaderMessageTimes"))//按读者奖章活动时间导出读者留言次数
			{
				permission.ensureCanListSignMessage();
				int id = ParamUtil.getParameterInt(request, "id");
				
				//获取读者奖章活动
				ActionReadMedalBean readMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
				String startTime = DateUtil.formatTime(readMedalBean.getStartTime());
				String endTime = DateUtil.formatTime(readMedalBean.getEndTime());
				
				String limit = "libcode = '" + curLibcode + "'";
				// No log-type filter; this limit goes to the sign-message table through
				// getReaderSignMessageStatCategoryBeans, and each result is read with the reader
				// id as name and the message count as number.
				limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
								" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				
				//按留言时间获取记录
				Collection statCategoryBeans = DAOFactory.getActionRemarkDAO().getReaderSignMessageStatCategoryBeans(limit);
				
				//设置excel头内容
				HSSFWorkbook wb = new HSSFWorkbook();
				
				String[] excelHeader = {"证号", "姓名", "性别", "手机号码", "图书馆名称", "留言次数"};
				      
		        HSSFSheet sheet = wb.createSheet("sheet");
		        
		        //设置显示宽度
		        sheet.setColumnWidth(0,5000);
		        sheet.setColumnWidth(1,2000);
		        sheet.setColumnWidth(2,1000);
		        sheet.setColumnWidth(3,4000);
		        sheet.setColumnWidth(4,5000);
		        sheet.setColumnWidth(5,5000);

		        //创建标题行
		        HSSFRow row = sheet.createRow((short)0);  
		        HSSFCellStyle style = wb.createCellStyle();
		        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		        for (int i=0; i < excelHeader.length; i++)
		        {
		        	HSSFCell cell = row.createCell(i);
		        	cell.setCellValue(excelHeader[i]);
		        	cell.setCellStyle(style);
		        }
		        
		        int sheetRow = 0;
		            
				//逐行写入统计数据
		        String libraryName = NetOfficeConfig.getLibraryName();
				Iterator statCategoryIter = statCategoryBeans.iterator();
				while (statCategoryIter.hasNext())
				{
					StatCategoryBean categoryBean = (StatCategoryBean)statCategoryIter.next();
					String rdid = categoryBean.getName();
					
					String rdname = "";
					int rdsex = 0;
					String mobile = "";
					String libraryId = "";
					String rdlib = "";
					String libName = "";
					try
					{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdlib = readerBean.getRdlib();
						rdname = readerBean.getRdname();
						rdsex = readerBean.getRdsex();
						mobile = readerBean.getRdloginid();
						libraryId = readerBean.getLibraryId();
					}
					catch (ObjectNotFoundException ex)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							rdlib = readerBean.getRdlib();
							rdname = readerBean.getRdname();
							rdsex = readerBean.getRdsex();
							mobile = readerBean.getRdloginid();
							libraryId = readerBean.getLibraryId();
						}
						catch (ObjectNotFoundException ex1) {}
					}			
					
					if (libraryName.equals("zjlib"))
						libName = SystemUtil.getZJLibraryName(libraryId);
					else
						libName = CommonUtil.getLibcodeName(rdlib);
										
					row = sheet.createRow( (short)(sheetRow+1));
		            
		            row.createCell( (short) 0).setCellValue(rdid);
		            row.createCell( (short) 1).setCellValue(rdname);
		            row.createCell( (short) 2).setCellValue((rdsex==1)?"男":"女");
		            row.createCell( (short) 3).setCellValue(mobile);
		            row.createCell( (short) 4).setCellValue(libName);
		            row.createCell( (short) 5).setCellValue(categoryBean.getNumber());
		            
		            sheetRow = sheetRow + 1;
				}
		        
		    	//将生成的文件输出到网页
		        response.setContentType("application/vnd.ms-excel");
		        response.setHeader("Content-disposition","attachment;filename=readerMessage.xls");
				OutputStream ouputStream = response.getOutputStream();
				wb.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				
				return null;
			}
			else if (actionCmd.equals("expLibraryMessageTimes"))//按读者奖章活动时间导出图书馆留言次数
			{
				permission.ensureCanListSignMessage();
				int id = ParamUtil.getParameterInt(request, "id");
				
				//获取读者奖章活动
				ActionReadMedalBean readMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
				String startTime = DateUtil.formatTime(readMedalBean.getStartTime());
				String endTime = DateUtil.formatTime(readMedalBean.getEndTime());
				
				String limit = "libcode = '" + curLibcode + "'";
				// Same window with no reader filter; the statistics call here is the one
				// reportSignMessage uses, and each result's name is read as a library id.
				limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
								" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				
				//按留言时间获取记录
				Collection statCategoryBeans = DAOFactory.getActionRemarkDAO().getSignMessageStatCategoryBeans(limit);
				
				//设置excel头内容
				HSSFWorkbook wb = new HSSFWorkbook();
				
				String[] excelHeader = {"图书馆名称", "留言次数"};
				      
		        HSSFSheet sheet = wb.createSheet("sheet");
		        
		        //设置显示宽度
		        sheet.setColumnWidth(0,5000);
		        sheet.setColumnWidth(1,3000);

		        //创建标题行
		        HSSFRow row = sheet.createRow((short)0);  
		        HSSFCellStyle style = wb.createCellStyle();
		        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		        for (int i=0; i < excelHeader.length; i++)
		        {
		        	HSSFCell cell = row.createCell(i);
		        	cell.setCellValue(excelHeader[i]);
		        	cell.setCellStyle(style);
		        }
		        
		        int sheetRow = 0;
		            
				//逐行写入统计数据
				Iterator statCategoryIter = statCategoryBeans.iterator();
				while (statCategoryIter.hasNext())
				{
					StatCategoryBean categoryBean = (StatCategoryBean)statCategoryIter.next();
					// The statistic's name is a branch library id here, not a reader id.
					String libraryId = categoryBean.getName();
										
					row = sheet.createRow( (short)(sheetRow+1));
		            
		            // Library names always come from SystemUtil.getZJLibraryName in this export,
		            // whatever the configured library name.
		            row.createCell( (short) 0).setCellValue(SystemUtil.getZJLibraryName(libraryId));
		            row.createCell( (short) 1).setCellValue(categoryBean.getNumber());
		            
		            sheetRow = sheetRow + 1;
				}
		        
		    	//将生成的文件输出到网页
		        response.setContentType("application/vnd.ms-excel");
		        response.setHeader("Content-disposition","attachment;filename=readerMessage.xls");
				OutputStream ouputStream = response.getOutputStream();
				wb.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				
				return null;
			}
			else if (actionCmd.equals("expLibrarySignTimes"))//按读者奖章活动时间导出图书馆签到次数
			{
				permission.ensureCanListSignMessage();
				int id = ParamUtil.getParameterInt(request, "id");
				
				//获取读者奖章活动
				ActionReadMedalBean readMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
				String startTime = DateUtil.formatTime(readMedalBean.getStartTime());
				String endTime = DateUtil.formatTime(readMedalBean.getEndTime());
				
				String limit = "libcode = '" + curLibcode + "'";
				// Starts from per-reader sign counts, the same query as expReaderSignTimes, and
				// folds them into per-library totals below.
				limit = limit +	" AND log_type = '220' AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
								" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				
				//按签到时间获取记录
				Collection statCategoryBeans = DAOFactory.getIntegralLogDAO().getCategoryStatBeansByLimit(limit);
				
				//设置excel头内容
				HSSFWorkbook wb = new HSSFWorkbook();
				
				String[] excelHeader = {"图书馆名称", "签到次数"};
				      
		        HSSFSheet sheet = wb.createSheet("sheet");
		        
		        //设置显示宽度
		        sheet.setColumnWidth(0,5000);
		        sheet.setColumnWidth(1,3000);

		        //创建标题行
		        HSSFRow row = sheet.createRow((short)0);  
		        HSSFCellStyle style = wb.createCellStyle();
		        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		        for (int i=0; i < excelHeader.length; i++)
		        {
		        	HSSFCell cell = row.createCell(i);
		        	cell.setCellValue(excelHeader[i]);
		        	cell.setCellStyle(style);
		        }
		        
		        //遍历所有数据，按图书馆分类统计
		        Collection tmpStatCategoryBeans = new ArrayList();
		        // Merges counts by library. For example, reader A in library X with 3 signs,
		        // reader B in X with 2 and reader C in Y with 4 give X 5 and Y 4.
		        Iterator statCategoryIter = statCategoryBeans.iterator();
		        while (statCategoryIter.hasNext())
		        {
		        	StatCategoryBean categoryBean = (StatCategoryBean)statCategoryIter.next();
		        	
		        	//获取该读者的所在图书馆
		        	String rdid = categoryBean.getName();
		        	// A reader missing from both tables is counted under the fixed id 0101.
		        	String libraryId = "0101";
					try
					{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						libraryId = readerBean.getLibraryId();
					}
					catch (ObjectNotFoundException ex)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							libraryId = readerBean.getLibraryId();
						}
						catch (ObjectNotFoundException ex1) {}
					}		
					
					// A reader found but with a null library id falls back to the same fixed id,
					// so the equals test below never sees null.
					if (libraryId==null) libraryId = "0101";
					
					//查找当前的图书馆是否已经存在，没有则新建，否则累加
					boolean isFind = false;
					// Scans the merged list for this library id and adds to its total; the break
					// stops at the first match, so each library appears at most once.
					Iterator statIter = tmpStatCategoryBeans.iterator();
					while (statIter.hasNext())
					{
						StatCategoryBean statBean = (StatCategoryBean)statIter.next();
						if (statBean.getName().equals(libraryId))
						{
							statBean.setNumber(statBean.getNumber() + categoryBean.getNumber());
							isFind = true;
							break;
						}
					}
					// The first time a library is seen, an entry is created with this reader's
					// count.
					if (!isFind)
					{
						StatCategoryBean statBean = new StatCategoryBean();
						statBean.setName(libraryId);
						statBean.setNumber(categoryBean.getNumber());
						tmpStatCategoryBeans.add(statBean);
					}
		        }
		        
		        //重新赋值统计内容
		        statCategoryBeans = tmpStatCategoryBeans;
		        
		        //按数量排序
		        statCategoryBeans = StatObjectSortUtil.StatNumberSort(statCategoryBeans);
		        
		        // By this point the merged totals have replaced the per-reader stats and been
		        // sorted by number through StatObjectSortUtil.StatNumberSort, so rows are written
		        // in that order.
		        int sheetRow = 0;
		            
				//逐行写入统计数据
				Iterator statCategoryIter1 = statCategoryBeans.iterator();
				while (statCategoryIter1.hasNext())
				{
					StatCategoryBean categoryBean = (StatCategoryBean)statCategoryIter1.next();
					String libraryId = categoryBean.getName();
										
					row = sheet.createRow( (short)(sheetRow+1));
		            
		            row.createCell( (short) 0).setCellValue(SystemUtil.getZJLibraryName(libraryId));
		            row.createCell( (short) 1).setCellValue(categoryBean.getNumber());
		            
		            sheetRow = sheetRow + 1;
				}
		        
		    	//将生成的文件输出到网页
		        response.setContentType("application/vnd.ms-excel");
		        response.setHeader("Content-disposition","attachment;filename=readerMessage.xls");
				OutputStream ouputStream = response.getOutputStream();
				wb.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				
				return null;
			}
			else if (actionCmd.equals("expMedalMessage"))//导出读者奖章活动期间的签到留言
			{
				// Exports every sign message created inside one medal's window, optionally only
				// recruit ones. Unlike expSignMessage, it ignores search and library filters and
				// always starts at the first row.
				permission.ensureCanListSignMessage();
				int id = ParamUtil.getParameterInt(request, "id", 0);
				int isRecruit = ParamUtil.getParameterInt(request, "isRecruit", 0);
				
				//获取读者奖章活动
				ActionReadMedalBean readMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
				String startTime = DateUtil.formatTime(readMedalBean.getStartTime());
				String endTime = DateUtil.formatTime(readMedalBean.getEndTime());
				
				String limit = "libcode = '" + curLibcode + "'";
				limit = limit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'" +
								" AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'";
				
				// isRecruit is appended only when it is 1, so the value inlined is always that
				// constant.
				if (isRecruit==1)
					limit = limit + " AND is_recruit = " + isRecruit;
				
				//设置excel头内容
				HSSFWorkbook wb = new HSSFWorkbook();
				
				String[] excelHeader = {"证号", "姓名", "性别", "手机号码", "留言内容", "读者备注",  "创建时间", "图书馆名称"};
				      
		        HSSFSheet sheet = wb.createSheet("sheet");
		        
		        //设置显示宽度
		        sheet.setColumnWidth(0,5000);
		        sheet.setColumnWidth(1,2000);
		        sheet.setColumnWidth(2,1000);
		        sheet.setColumnWidth(3,4000);
		        sheet.setColumnWidth(4,20000);
		        sheet.setColumnWidth(5,5000);
		        sheet.setColumnWidth(6,5000);
		        sheet.setColumnWidth(7,6000);

		        //创建标题行
		        HSSFRow row = sheet.createRow((short)0);  
		        HSSFCellStyle style = wb.createCellStyle();
		        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		        for (int i=0; i < excelHeader.length; i++)
		        {
		        	HSSFCell cell = row.createCell(i);
		        	cell.setCellValue(excelHeader[i]);
		        	cell.setCellStyle(style);
		        }
		        
		        int sheetRow = 0;
		            
				//获取留言列表
				int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit);
				// Fetches all matching messages in one call by using the count as the page size,
				// starting from row 0.
				Collection actionMessageBeans = DAOFactory.getActionRemarkDAO().getSignMessageBeansLimit(0, totalBeans, "create_time", "DESC", limit);
				String libraryName = NetOfficeConfig.getLibraryName();
				
				Iterator messageIter = actionMessageBeans.iterator();
				while (messageIter.hasNext())
				{
					ActionMessageBean messageBean = (ActionMessageBean)messageIter.next();
					String rdid = messageBean.getRdid();
					
					String rdlib = "";
					String libName = "";
					try
					{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdlib = readerBean.getRdlib();
						messageBean.setRdname(readerBean.getRdname());
						messageBean.setRemark(readerBean.getRdremark());
						messageBean.setMobile((readerBean.getRdloginid()==null)?"":readerBean.getRdloginid());
						messageBean.setRdsex(readerBean.getRdsex());
					}
					catch (ObjectNotFoundException ex)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							rdlib = readerBean.getRdlib();
							messageBean.setRdname(readerBean.getRdname());
							messageBean.setRemark(readerBean.getRdremark());
							messageBean.setMobile((readerBean.getRdloginid()==null)?"":readerBean.getRdloginid());
							messageBean.setRdsex(readerBean.getRdsex());
						}
						catch (ObjectNotFoundException ex1) {}
					}				
					
					if (libraryName.equals("zjlib"))
						libName = SystemUtil.getZJLibraryName(messageBean.getLibraryId());
					else
						libName = CommonUtil.getLibcodeName(rdlib);
										
					row = sheet.createRow( (short)(sheetRow+1));
		            
		            row.createCell( (short) 0).setCellValue(messageBean.getRdid());
		            row.createCell( (short) 1).setCellValue(messageBean.getRdname());
		            row.createCell( (short) 2).setCellValue((messageBean.getRdsex()==1)?"男":"女");
		            row.createCell( (short) 3).setCellValue(messageBean.getMobile());
		            row.createCell( (short) 4).setCellValue(messageBean.getContent());
		            row.createCell( (short) 5).setCellValue(messageBean.getRemark());
		            row.createCell( (short) 6).setCellValue(DateUtil.formatTime(messageBean.getCreateTime()));
		            row.createCell( (short) 7).setCellValue(libName);
		            
		            sheetRow = sheetRow + 1;
				}
		        
		    	//将生成的文件输出到网页
		        response.setContentType("application/vnd.ms-excel");
		        response.setHeader("Content-disposition","attachment;filename=readerMessage.xls");
				OutputStream ouputStream = response.getOutputStream();
				wb.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				
				return null;
			}
			else if (actionCmd.equals("list"))//活动评论列表
			{
				// Activity comment list. It builds the activity dropdown from category and date
				// filters, runs any delete or audit sub-command, then lists comments filtered by
				// state, activity, date and search.
				permission.ensureCanActionCommentManage();
				String libcode = ParamUtil.getParameter(request, "libcode");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				String timeName = ParamUtil.getParameter(request, "timeName");
				String actStartDate = ParamUtil.getParameter(request, "actStartDate");
				String actEndDate = ParamUtil.getParameter(request, "actEndDate");
				String startDate = ParamUtil.getParameter(request, "startDate");
				String endDate = ParamUtil.getParameter(request, "endDate");
				// State 9 means no state filter, matching the test on keyLimit below.
				int state = ParamUtil.getParameterInt(request, "state", 9);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String cmd = ParamUtil.getParameter(request, "cmd");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				
				if (StringUtil.isForbiddenString(timeName)) timeName = "";
				if (StringUtil.isForbiddenChar(timeName)) timeName = "";
				if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
				if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
				if (StringUtil.isForbiddenString(startDate)) startDate = "";
				if (StringUtil.isForbiddenChar(startDate)) startDate = "";
				if (StringUtil.isForbiddenString(endDate)) endDate = "";
				if (StringUtil.isForbiddenChar(endDate)) endDate = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				
				// As elsewhere, the requested libcode is replaced by the admin's own.
				libcode = curLibcode;

				//获取当前图书馆的一级分类和二级分类
				Collection parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
				Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
				
				//根据系统配置按用户的活动分类进行限制
				if (NetOfficeConfig.getIsUserLimitCategory() == 1)
				{
					// With per-user category limits on, the admin's stored parent category ids,
					// separated by semicolons, replace the library-wide category lists; an admin
					// with no stored ids keeps the full lists.
					String pIds = onlineAdmin.getActionCategoryIds();
					String cIds = "0";
					if (pIds!=null && !"".equals(pIds))
					{
						//根据一级分类查询二级分类
						pIds = pIds.replace(";", ",");
						// Semicolons become commas so the ids can be inlined into an IN list; for
						// stored ids 3;8 the DAO receives 3,8.
						parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
						Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
						if (cIdsArray.size()!=0) //如果有二级子分类
						{
							// Child ids are joined with commas and loaded as the child list; with
							// no children, the library-wide child list stays.
							cIds = StringUtils.join(cIdsArray.toArray(), ",");
							childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
						}	
					}
				}
				
				//获取所属分类的活动列表
				String specialQuery = "libcode = '" + libcode + "'";
				
				//设置默认查询时间
				actStartDate = StringEscapeUtils.escapeSql(actStartDate);
				// The four dates are escaped before defaults are applied; the defaults come from
				// DateUtil and need no escaping.
				actEndDate = StringEscapeUtils.escapeSql(actEndDate);
				startDate = StringEscapeUtils.escapeSql(startDate);
				endDate = StringEscapeUtils.escapeSql(endDate);
				// Without a choice, the activity date filter applies to creation dates.
				if (timeName.length()==0) timeName = "createDate";
				if (actStartDate.length()==0)
				{
					String month = DateUtil.getMonthFromTime(now);
					// The default activity range runs from the first day of the current month,
					// built by appending -01 to the month text, to today.
					actStartDate = month + "-01";
				}
				if (actEndDate.length()==0) actEndDate = DateUtil.formatDate(now);
				
				if (startDate.length()==0)
				{
					String month = DateUtil.getMonthFromTime(now);
					startDate = month + "-01";
				}
				if (endDate.length()==0) endDate = DateUtil.formatDate(now);
				
				if (categoryId!=0)
				{
					String childCategoryIds = "";
					try
					{
						IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						// A parent category (pId 0) expands to its children's ids joined with
						// commas; for example, children 5, 7 and 9 give 5,7,9. A child category, a
						// parent with no children or a lookup error falls back to matching
						// categoryId alone.
						if (categoryBean.getPId() == 0)
						{
							Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int count = 0;
							Iterator categoryIter = childBeans.iterator();
							while (categoryIter.hasNext())
							{
								IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
								childCategoryIds = childCategoryIds + childBean.getId();
								// A comma is added after every id except the last, counted against
								// the collection size.
								if (count < childBeans.size() - 1)
									childCategoryIds = childCategoryIds + ",";
								count = count + 1;
							}
						}
					}
					catch (Exception ex) {}
					
					if (childCategoryIds.length()!=0)
						specialQuery = specialQuery + " AND category_id IN (" + childCategoryIds + ")";
					else
						specialQuery = specialQuery + " AND category_id = " + categoryId;
				}
				else
				{
					//根据系统配置按用户的活动分类进行限制
					if (NetOfficeConfig.getIsUserLimitCategory() == 1)
					{
						// No category chosen and per-user limits on: the allowed set is every
						// child of the admin's parents plus the parents themselves. For example,
						// children 11 and 12 with parents 3;8 give 11,12, 3,8; with no children it
						// is 0, 3,8; and an admin with no stored ids gets just 0.
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds!=null && !"".equals(pIds))
						{
							//根据一级分类查询二级分类
							pIds = pIds.replace(";", ",");
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size()!=0) //如果有二级子分类
							{
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
							}
							
							cIds = cIds + ", " + pIds;
						}	
						
						specialQuery = specialQuery + "AND category_id IN (" + cIds + ")";
					}
						
					//获取所有最小的活动分类
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					// A further IN list from CommonUtil.getAllChildCategoryIdsStr is ANDed on when
					// it is non-empty, so with user limits both lists must match.
					if (childCategoryIdsStr.length()!=0)
						specialQuery = specialQuery + " AND category_id IN (" + childCategoryIdsStr + ")";
				}
				
				if (actStartDate.length()!=0)
				{
					// createDate filters activities by when they were created. Any other timeName
					// keeps activities whose run covers the whole range or whose end falls inside
					// it: for a range from the 1st to the 10th, an activity running from the
					// previous month to the 20th passes the first test, and one ending on the 5th
					// passes the second.
					if (timeName.equals("createDate"))
					{
						specialQuery = specialQuery + " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + actStartDate + "' AND " +
									  "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + actEndDate + "'";
					}
					else
					{
						specialQuery = specialQuery + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + actStartDate + "' AND " +
									  				"TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + actEndDate + "')" +
									  				" OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + actStartDate + "' AND " +
									  				"TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + actEndDate + "'))";
					}
				}
				
				// This list only feeds the activity dropdown; the comment query below filters by
				// specialId and library, not by this list.
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);
				
				//删除记录
				if (cmd.equals("delete"))
				{
					int id = ParamUtil.getParameterInt(request, "id");
					try
					{
						// Loads the comment first so its reader and activity name are known for
						// the log and the notice; any failure, including an unknown id, is ignored
						// and leaves message empty.
						ActionRemarkBean remarkBean = DAOFactory.getActionRemarkDAO().getBean(id);
						int actionId = remarkBean.getActionId();
						String rdid = remarkBean.getRdid();
						String specialName = CommonUtil.getSpecialNameByAction(actionId);
						
						//创建要记录的操作日志的内容
						String content = "读者证号:" + rdid + "，活动名称：" + specialName + "。";
						
						// Deletes before logging, so the system log and the reader's notice are
						// written only after the row is gone.
						DAOFactory.getActionRemarkDAO().delete(id);
						message = "记录删除成功！";
						SystemUtil.createSystemLog(curLibcode, 170, content, curUser, createIp, now);
						
						//创建站内消息
						String messageContent = "工作人员删除活动评论，活动名称：" + specialName + "。";
						SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
					}
					catch (Exception ex)
					{}
				}
				else if (cmd.equals("deleteBatch"))
				{
					int success = 0;
					String[] idsArray = request.getParameterValues("ids");
					// Batch delete has the same ids precondition as the other batches; a failing
					// id is skipped and not counted.
					for (int i=0; i < idsArray.length; i++)
					{
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try
						{
							ActionRemarkBean remarkBean = DAOFactory.getActionRemarkDAO().getBean(id);
							int actionId = remarkBean.getActionId();
							String rdid = remarkBean.getRdid();
							String specialName = CommonUtil.getSpecialNameByAction(actionId);
							
							//创建要记录的操作日志的内容
							String content = "读者证号:" + rdid + "，活动名称：" + specialName + "。";
							
							DAOFactory.getActionRemarkDAO().delete(id);
							SystemUtil.createSystemLog(curLibcode, 170, content, curUser, createIp, now);
							// The count rises only after both the delete and its system log
							// succeed; a failure in the notice after this still counts the row.
							success = success + 1;
							
							//创建站内消息
							String messageContent = "工作人员删除活动评论，活动名称：" + specialName + "。";
							SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
						}
						catch (Exception ex)
						{}
					}
					message = "删除成功记录 (" + success + ")！";
				}
				else if (cmd.equals("auditingBatch"))
				{
					int success = 0;
					String[] idsArray = request.getParameterValues("ids");
					for (int i=0; i < idsArray.length; i++)
					{
						String ids = idsArray[i];
						int id = Integer.parseInt(ids);
						try
						{
							ActionRemarkBean remarkBean = DAOFactory.getActionRemarkDAO().getBean(id);
							// Comments already in state 1 are skipped and not counted, so auditing
							// the same comment again never awards its score twice.
							if (remarkBean.getState()!=1)
							{
								// Marks the comment audited with the current admin and time.
								// Success is counted right away, so a later failure in the score
								// award still counts as a successful audit.
								DAOFactory.getActionRemarkDAO().auditingState(id, 1, curUser, now);	
								success = success + 1;
								
								String rdid = remarkBean.getRdid();
								
								int actionId = remarkBean.getActionId();
								// Follows comment to reader action to activity to get the
								// activity's name and its comment score.
								ReaderActionBean actionBean = DAOFactory.getReaderActionDAO().getBean(actionId);
								int spId = actionBean.getSpecialId();
								IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getById(spId);
								String specialName = specialBean.getName();
								int remarkScore = specialBean.getRemarkScore();
								
								
								//通过后给读者增加积分
								if (remarkScore > 0)
								{
									// Score is awarded only when the activity's comment score is
									// positive; otherwise the audit adds no score log, system log
									// or notice.
									String rdname = "";
									boolean isReaderFind = false;//是否找到读者
									int readerFlag = 0;//判断当前读者是公本还是临时读者，0：临时读者，1：公本读者
									try
									{
										// The main table is checked first and marks the reader
										// with readerFlag 1, while a temporary reader gets 0. A
										// reader in neither table gets no score and no notice,
										// though the audit itself stays.
										DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
										ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
										rdname = readerBean.getRdname();
										isReaderFind = true;
										readerFlag = 1;
									}
									catch (ObjectNotFoundException ex)
									{
										try
										{
											DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
											ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
											rdname = readerBean.getRdname();
											isReaderFind = true;
											readerFlag = 0;
										}
										catch (ObjectNotFoundException ex1) {}
									}
									
									if (isReaderFind)//如果能找到读者
									{
										// Adds the score through the DAO that matches where the
										// reader was found, then writes a score log with type 001,
										// the activity id and readerFlag.
										if (readerFlag == 1)
										{
											//更新读者积分
											DAOFactory.getReaderDAO().updateReaderScore(rdid, remarkScore);
										}
										else
										{
											//更新读者积分
											DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, remarkScore);
										}
										
										//记录读者积分日志
										DAOFactory.getIntegralLogDAO().create(	curLibcode,
												rdid,
												rdname,
												readerFlag,
												"001",
												spId,
												remarkScore,
												"活动评论得分:"+remarkScore,
												curUser,
												createIp,
												now);
	
										//创建要记录的操作日志的内容
										String content = "读者证号:" + remarkBean.getRdid();											
										// System log code 171 names only the reader; the notice
										// tells the reader the activity name and the score
										// awarded.
										SystemUtil.createSystemLog(curLibcode, 171, content, curUser, createIp, now);
										
										//创建站内消息
										String messageContent = "工作人员审核活动评论，活动名称：" + specialName + "，积分：" + remarkScore + "。";
										SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
									}
								}
							}
						}
						catch (Exception ex)
						{}
					}
					message = "审核成功记录 (" + success + ")！";
				}
				
				String sort = "create_time";
				String order = "DESC";
				
				String keyLimit = "";
				// keyLimit is built in parts: an optional state first, then the AND joiner only if
				// something precedes it, so the first condition never starts with AND.
				if (state != 9)
					keyLimit = "state = " + state;
				
				if (keyLimit.length()!=0)
					keyLimit = keyLimit + " AND ";
				// Comments are limited to reader actions of this library through a subquery on
				// action_id.
				keyLimit = keyLimit + " action_id IN (SELECT id FROM reader_action WHERE libcode = '" + curLibcode + "')";
				
				// A chosen activity adds a second subquery on special_id; both conditions must
				// hold.
				if (specialId!=0)
					keyLimit = keyLimit + " AND action_id IN (SELECT id FROM reader_action WHERE special_id = " + specialId + ")";
				
				if (startDate.length()!=0)
				{
					// Comment creation dates are compared as YYYY-MM-DD text, inclusive at both
					// ends.
					keyLimit = keyLimit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + startDate + "' AND " +
									  		"TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + endDate + "'";
				}
				
				if (searchKey.length()!=0)
				{
					// These are two separate ifs, but searchName can equal only one value, so at
					// most one search condition is added.
					if (searchName.equals("rdid"))
						keyLimit = keyLimit + " AND rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
					if (searchName.equals("remark"))
						keyLimit = keyLimit + " AND remark LIKE '%" + StringEscapeUtils.escapeSql(searchKey) + "%'";	
				}
				
				// Count and page share keyLimit, so the pager total matches the rows shown.
				int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfBeansLimit(keyLimit);
				Collection actionRemarkBeans = DAOFactory.getActionRemarkDAO().getBeansLimit(offset, rows, sort, order, keyLimit);
				
				//获取活动名称
				Iterator remarkIter = actionRemarkBeans.iterator();
				while (remarkIter.hasNext())
				{
					ActionRemarkBean actionRemarkBean = (ActionRemarkBean)remarkIter.next();
					int actionId = actionRemarkBean.getActionId();
					int spId = 0;
					
					//获得活动名称
					try
					{
						// Fills each comment's activity name through its reader action; if either
						// lookup fails, the name is left unset and the row still shows.
						ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(actionId);
						spId = readerActionBean.getSpecialId();
						IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getById(spId);
						actionRemarkBean.setSpecialName(specialBean.getName());
					}
					catch (Exception ex) {}
				}
			
				target = "list";
				request.setAttribute("ActionRemarkBeans", actionRemarkBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("TimeName", timeName);
				request.setAttribute("ActStartDate", actStartDate);
				request.setAttribute("ActEndDate", actEndDate);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("StartDate", startDate);
				request.setAttribute("EndDate", endDate);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("Libcode", libcode);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("offset", offset);
				request.setAttribute("Order", order);
				request.setAttribute("Rows", rows);
				request.setAttribute("State", state);
			}
			else if (actionCmd.equals("expRemark"))//导出评论
			{
				// Exports activity comments. It builds the same filters as list but runs no
				// sub-commands, and writes every matching comment from offset on into a workbook.
				permission.ensureCanActionCommentManage();
				String libcode = ParamUtil.getParameter(request, "libcode");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				String timeName = ParamUtil.getParameter(request, "timeName");
				String actStartDate = ParamUtil.getParameter(request, "actStartDate");
				String actEndDate = ParamUtil.getParameter(request, "actEndDate");
				String startDate = ParamUtil.getParameter(request, "startDate");
				String endDate = ParamUtil.getParameter(request, "endDate");
				// The default state here is 0 rather than the 9 used by list, so without a state
				// parameter only state-0 comments are exported.
				int state = ParamUtil.getParameterInt(request, "state", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String cmd = ParamUtil.getParameter(request, "cmd");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				
				if (StringUtil.isForbiddenString(timeName)) timeName = "";
				if (StringUtil.isForbiddenChar(timeName)) timeName = "";
				if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
				if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
				if (StringUtil.isForbiddenString(startDate)) startDate = "";
				if (StringUtil.isForbiddenChar(startDate)) startDate = "";
				if (StringUtil.isForbiddenString(endDate)) endDate = "";
				if (StringUtil.isForbiddenChar(endDate)) endDate = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				
				libcode = curLibcode;

				//获取当前图书馆的一级分类和二级分类
				Collection parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
				Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
				
				//获取所属分类的活动列表
				String specialQuery = "libcode = '" + libcode + "'";
				
				//设置默认查询时间
				actStartDate = StringEscapeUtils.escapeSql(actStartDate);
				actEndDate = StringEscapeUtils.escapeSql(actEndDate);
				startDate = StringEscapeUtils.escapeSql(startDate);
				endDate = StringEscapeUtils.escapeSql(endDate);
				// The default timeName here is actDate, so without a choice the activity dropdown
				// query uses the run-overlap test rather than creation dates.
				if (timeName.length()==0) timeName = "actDate";
				if (actStartDate.length()==0)
				{
					String month = DateUtil.getMonthFromTime(now);
					actStartDate = month + "-01";
				}
				if (actEndDate.length()==0) actEndDate = DateUtil.formatDate(now);
				
				if (startDate.length()==0)
				{
					String month = DateUtil.getMonthFromTime(now);
					startDate = month + "-01";
				}
				if (endDate.length()==0) endDate = DateUtil.formatDate(now);
				
				// Category narrowing matches list, except that per-user category limits are not
				// applied here.
				if (categoryId!=0)
				{
					String childCategoryIds = "";
					try
					{
						IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						if (categoryBean.getPId() == 0)
						{
							Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int count = 0;
							Iterator categoryIter = childBeans.iterator();
							while (categoryIter.hasNext())
							{
								IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
								childCategoryIds = childCategoryIds + childBean.getId();
								if (count < childBeans.size() - 1)
									childCategoryIds = childCategoryIds + ",";
								count = count + 1;
							}
						}
					}
					catch (Exception ex) {}
					
					if (childCategoryIds.length()!=0)
						specialQuery = specialQuery + " AND category_id IN (" + childCategoryIds + ")";
					else
						specialQuery = specialQuery + " AND category_id = " + categoryId;
				}
				else
				{
					//获取所有最小的活动分类
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length()!=0)
						specialQuery = specialQuery + " AND category_id IN (" + childCategoryIdsStr + ")";
				}
				
				if (actStartDate.length()!=0)
				{
					if (timeName.equals("createDate"))
					{
						specialQuery = specialQuery + " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + actStartDate + "' AND " +
									  "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + actEndDate + "'";
					}
					else
					{
						specialQuery = specialQuery + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + actStartDate + "' AND " +
									  				"TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + actEndDate + "')" +
									  				" OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + actStartDate + "' AND " +
									  				"TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + actEndDate + "'))";
					}
				}
				
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);
				
				String sort = "create_time";
				String order = "DESC";
				
				String keyLimit = "";
				if (state != 9)
					keyLimit = "state = " + state;
				
				if (keyLimit.length()!=0)
					keyLimit = keyLimit + " AND ";
				keyLimit = keyLimit + " action_id IN (SELECT id FROM reader_action WHERE libcode = '" + curLibcode + "')";
				
				if (specialId!=0)
					keyLimit = keyLimit + " AND action_id IN (SELECT id FROM reader_action WHERE special_id = " + specialId + ")";
				
				if (startDate.length()!=0)
				{
					keyLimit = keyLimit +	" AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + startDate + "' AND " +
									  		"TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + endDate + "'";
				}
				
				if (searchKey.length()!=0)
				{
					if (searchName.equals("rdid"))
						keyLimit = keyLimit + " AND rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
					if (searchName.equals("remark"))
						keyLimit = keyLimit + " AND remark LIKE '%" + StringEscapeUtils.escapeSql(searchKey) + "%'";	
				}
				
				//设置excel头内容
				HSSFWorkbook wb = new HSSFWorkbook();
				
				// Header order must match the cell indexes 0 to 8 written for each comment below.
				String[] excelHeader = {"活动名称", "评论内容", "证号", "姓名", "手机号码", "发表时间", "状态", "审核人", "审核时间"};
				      
		        HSSFSheet sheet = wb.createSheet("sheet");
		        
		        //设置显示宽度
		        sheet.setColumnWidth(0,5000);
		        sheet.setColumnWidth(1,20000);
		        sheet.setColumnWidth(2,5000);
		        sheet.setColumnWidth(3,4000);
		        sheet.setColumnWidth(4,5000);
		        sheet.setColumnWidth(5,5000);
		        sheet.setColumnWidth(6,3000);
		        sheet.setColumnWidth(7,4000);
		        sheet.setColumnWidth(8,6000);

		        //创建标题行
		        HSSFRow row = sheet.createRow((short)0);  
		        HSSFCellStyle style = wb.createCellStyle();
		        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		        for (int i=0; i < excelHeader.length; i++)
		        {
		        	HSSFCell cell = row.createCell(i);
		        	cell.setCellValue(excelHeader[i]);
		        	cell.setCellStyle(style);
		        }
				
				int sheetRow = 0;
				
				int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfBeansLimit(keyLimit);
				// The count is used as the page size from the request offset, so one call returns
				// all remaining comments.
				Collection actionRemarkBeans = DAOFactory.getActionRemarkDAO().getBeansLimit(offset, totalBeans, sort, order, keyLimit);
				
				//获取活动名称
				Iterator remarkIter = actionRemarkBeans.iterator();
				while (remarkIter.hasNext())
				{
					ActionRemarkBean actionRemarkBean = (ActionRemarkBean)remarkIter.next();
					int actionId = actionRemarkBean.getActionId();
					int spId = 0;
					
					//获得活动名称
					try
					{
						ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(actionId);
						spId = readerActionBean.getSpecialId();
						IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getById(spId);
						actionRemarkBean.setSpecialName(specialBean.getName());
					}
					catch (Exception ex) {}
					
					row = sheet.createRow( (short)(sheetRow+1));
		            
		            row.createCell( (short) 0).setCellValue(actionRemarkBean.getSpecialName());
		            row.createCell( (short) 1).setCellValue(actionRemarkBean.getRemark());
		            row.createCell( (short) 2).setCellValue(actionRemarkBean.getRdid());
		            // Name and mobile come from CommonUtil, one lookup each for every comment row.
		            row.createCell( (short) 3).setCellValue(CommonUtil.getReaderName(actionRemarkBean.getRdid()));
		            row.createCell( (short) 4).setCellValue(CommonUtil.getReaderMobile(actionRemarkBean.getRdid()));
		            row.createCell( (short) 5).setCellValue(DateUtil.formatTime(actionRemarkBean.getCreateTime()));
		            // Audited comments (state 1) show the auditor and audit time; all others show
		            // a dash in both columns.
		            row.createCell( (short) 6).setCellValue((actionRemarkBean.getState()==1)?"已审核":"未审核");
		            row.createCell( (short) 7).setCellValue((actionRemarkBean.getState()==1)?actionRemarkBean.getAuditingUser():"—");
		            row.createCell( (short) 8).setCellValue((actionRemarkBean.getState()==1)?DateUtil.formatTime(actionRemarkBean.getAuditingTime()):"—");
		            
		            sheetRow = sheetRow + 1;
				}
		        
		    	//将生成的文件输出到网页
		        response.setContentType("application/vnd.ms-excel");
		        // The file name readerRemark.xls sets this export apart from the sign-message
		        // files.
		        response.setHeader("Content-disposition","attachment;filename=readerRemark.xls");
				OutputStream ouputStream = response.getOutputStream();
				wb.write(ouputStream);
				ouputStream.flush();
				ouputStream.close();
				
				return null;
			}
			else if (actionCmd.equals("viewBookReview"))//展示读后感
			{
				// Shows one book review with its author. The reader lookup tries the main table
				// and then the temporary one, and a failure in both leaves ReaderBean null for the
				// view.
				permission.ensureCanBookReviewPicture();
				int id = ParamUtil.getParameterInt(request, "id");
				ActionBookReviewBean actionBookReviewBean = DAOFactory.getActionRemarkDAO().getActionBookReviewBean(id);
				
				ReaderBean readerBean = null;
				try
				{
					readerBean = DAOFactory.getReaderDAO().getBean(actionBookReviewBean.getRdid());
				}
				catch (Exception ex)
				{
					try
					{
						readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(actionBookReviewBean.getRdid());
					}
					catch (Exception ex1) {}
				}

				target = "viewBookReview";
				request.setAttribute("ReaderBean", readerBean);
				request.setAttribute("ActionBookReviewBean", actionBookReviewBean);
			}
			else if (actionCmd.equals("listBookReview"))//管理读后感图片
			{
				// Book-review picture manager. It picks an activity that accepts book reviews,
				// runs delete or save, lists that activity's pictures, and, when a reader id is
				// given, resolves the reader and decides whether an upload is allowed.
				permission.ensureCanBookReviewPicture();
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String actStartDate = ParamUtil.getParameter(request, "actStartDate");
				String actEndDate = ParamUtil.getParameter(request, "actEndDate");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int isSearch = ParamUtil.getParameterInt(request, "isSearch", 0);
				String actionDate = ParamUtil.getParameter(request, "actionDate");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String uploadPic = ParamUtil.getParameter(request, "uploadPic");
				String currentRdid = ParamUtil.getParameter(request, "currentRdid");
				String cmd = ParamUtil.getParameter(request, "cmd");
				// Raw ids for batchDelete, read before any check; they are parsed only in that
				// sub-command.
				String[] actionIdArray = request.getParameterValues("ids");
				
				if (StringUtil.isForbiddenString(actionDate)) actionDate = "";
				if (StringUtil.isForbiddenChar(actionDate)) actionDate = "";
				if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
				if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
				if (StringUtil.isForbiddenString(rdid)) rdid = "";
				if (StringUtil.isForbiddenChar(rdid)) rdid = "";
				if (StringUtil.isForbiddenString(currentRdid)) currentRdid = "";
				if (StringUtil.isForbiddenChar(currentRdid)) currentRdid = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				
				String sort = "enter_for_number ASC";
				libcode = curLibcode;
				int totalBeans = 0;
				
				// A missing activity range defaults to the first day of the current month through
				// today, as in the comment list.
				if (actStartDate.length()==0)
				{
					String month = DateUtil.getMonthFromTime(now);
					actStartDate = month + "-01";
				}
				if (actEndDate.length()==0) actEndDate = DateUtil.formatDate(now);
				
				//获取总图书馆信息和子图书馆信息
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				
				//获取当前图书馆的一级分类和二级分类
				Collection parentCategoryBeans = new ArrayList();
				Collection childCategoryBeans = new ArrayList();
				// libcode was just set to the admin's code, so the category lists are loaded
				// unless that code is empty.
				if (libcode.length()!=0)
				{
					parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
					childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
					
					//根据系统配置按用户的活动分类进行限制
					if (NetOfficeConfig.getIsUserLimitCategory() == 1)
					{
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds!=null && !"".equals(pIds))
						{
							//根据一级分类查询二级分类
							pIds = pIds.replace(";", ",");
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size()!=0) //如果有二级子分类
							{
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}	
						}
					}
				}
				
				int isSignSuccess = 0;//是否能签到成功
				Collection dateArrangeBeans = new ArrayList();
				
				//获取所属分类的活动列表
				actStartDate = StringEscapeUtils.escapeSql(actStartDate);
				actEndDate = StringEscapeUtils.escapeSql(actEndDate);
				// Only activities in this library with is_upload_book_review 1 are offered.
				String specialQuery = "is_upload_book_review = 1 AND libcode = '" + libcode + "'";
				
				if (categoryId!=0)
				{
					String childCategoryIds = "";
					try
					{
						IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						if (categoryBean.getPId() == 0)
						{
							Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int count = 0;
							Iterator categoryIter = childBeans.iterator();
							while (categoryIter.hasNext())
							{
								IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
								childCategoryIds = childCategoryIds + childBean.getId();
								if (count < childBeans.size() - 1)
									childCategoryIds = childCategoryIds + ",";
								count = count + 1;
							}
						}
					}
					catch (Exception ex) {}
					
					// Unlike list, the parent category id itself is kept next to its children, so
					// activities filed directly under the parent also match; children 5 and 7
					// under parent 2 give IN (5,7,2).
					if (childCategoryIds.length()!=0)
						specialQuery = specialQuery + " AND category_id IN (" + childCategoryIds + "," + categoryId + ")";
					else
						specialQuery = specialQuery + " AND category_id = " + categoryId;
				}
				else
				{
					//根据系统配置按用户的活动分类进行限制
					if (NetOfficeConfig.getIsUserLimitCategory() == 1)
					{
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds!=null && !"".equals(pIds))
						{
							//根据一级分类查询二级分类
							pIds = pIds.replace(";", ",");
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size()!=0) //如果有二级子分类
							{
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
							}
							
							cIds = cIds + ", " + pIds;
						}	
						
						specialQuery = specialQuery + "AND category_id IN (" + cIds + ")";
					}

					
					//获取所有最小的活动分类
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length()!=0)
						specialQuery = specialQuery + " AND category_id IN (" + childCategoryIdsStr + ")";
				}
				
				if (actStartDate.length()!=0)
				{
					specialQuery = specialQuery + " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + actStartDate + "' AND " +
								   "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + actEndDate + "'";
				}
				
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);
				
				//如果没有指定活动ID，则取第一个活动
				if (specialId==0)
				{
					// With no activity chosen, the first activity in the dropdown becomes the
					// current one; with an empty list, specialId stays 0 and no pictures are
					// loaded.
					Iterator specialIter = specialBeans.iterator();
					if (specialIter.hasNext())
					{
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
						specialId = specialBean.getId();
					}
				}
								
				//获取活动信息
				IntegralActSpecialBean integralActSpecialBean = null;
				Timestamp signInStartTime = now;//签到开始时间
				Timestamp signInEndTime = now;//签到结束时间
				Timestamp actEndTime = now;//活动结束时间
				Timestamp drawPrizeStartTime = now;//抽奖起始时间
				Timestamp drawPrizeEndTime = now;//抽奖结束时间
				int isDrawNeedWx = 0;//是否抽奖需要绑定微信号
				String specialName = "";//活动名称
				int isSendEticket = 0;//是否已经发送了电子票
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
				ActionBookReviewBean actionBookReviewBean = null;
				String giftName = "";
				if (specialId!=0)
				{
					try
					{
						// Loads the current activity; any failure leaves the defaults above,
						// including actType 0, in place.
						integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
						specialName = integralActSpecialBean.getName();
						actType = integralActSpecialBean.getActType();
						// From here on libcode holds the activity's own code, and both the save
						// below and the later limit use it.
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
					}
					catch (Exception ex) {}
				}
				if (cmd.equals("batchDelete"))
				{
					int success = 0;
					// Same id precondition as the other batches: ids must be present and numeric.
					for (int i=0; i < actionIdArray.length; i++)
					{
						String actionIdStr = actionIdArray[i];
						int rankId = Integer.parseInt(actionIdStr);
						try
						{
							// Loads the record to learn its picture file before the row is
							// removed.
							ActionBookReviewBean bookReviewBean = DAOFactory.getActionRemarkDAO().getActionBookReviewBean(rankId);
							
							//删除附件图片
							String bookPic = bookReviewBean.getBookPic();
							if (bookPic == null) bookPic = "";
							if (bookPic.length()!=0)
							{
								try
								{
									// The picture is looked up under the presentpic folder of the
									// web application root.
									String presentPicPath = request.getRealPath("/presentpic") + File.separator + bookPic;
									File picFile = new File(presentPicPath);
									// Deletes only a regular file whose canonical path starts with
									// the canonical presentpic path plus a separator, so a name
									// with .. segments or a sibling folder sharing the prefix
									// never matches. A failure here is ignored and the row is
									// still deleted.
									if (picFile.isFile() && picFile.getCanonicalPath().startsWith(new File(request.getRealPath("/presentpic")).getCanonicalPath() + File.separator))
										picFile.delete();
								}
								catch (Exception ex) {}
							}
							
							// Removes the database row and counts it; the file step above never
							// blocks this.
							DAOFactory.getActionRemarkDAO().deleteBookReview(rankId);
							success = success + 1;
							
							String content = "证号：" + bookReviewBean.getRdid();
						}
						catch (Exception ex) {}
					}
					
					message = "成功删除记录（" + success + "）";
				}
				else if (cmd.equals("save"))
				{
					try
					{
						String title = "";
						String content = "";
						// Saves the uploaded picture name for currentRdid under the current
						// activity and libcode, with empty title and content; a failure leaves
						// message unchanged.
						DAOFactory.getActionRemarkDAO().createBookReview(libcode, specialId, currentRdid, title, content, uploadPic, curUser, now);
						message = "上传成功！";
					}
					catch (Exception ex) {}
				}
				
				String actionLimit = "";
				Collection actionBookReviewBeans = new ArrayList();
				if (specialId!=0)
				{
					String limit = "special_id = " + specialId;
					if (currentRdid.length()!=0)
						limit = limit + " AND rdid = '" + StringEscapeUtils.escapeSql(rdid) + "'";
					// Pictures of the current activity, newest first, paged by offset and rows;
					// TotalBeans gets the matching count.
					totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionBookReviewBeansLimit(limit);
					actionBookReviewBeans = DAOFactory.getActionRemarkDAO().getActionBookReviewBeansLimit(offset, rows, "create_time", "DESC", limit);
					Iterator actionIter = actionBookReviewBeans.iterator();
					while (actionIter.hasNext())
					{
						ActionBookReviewBean bookReviewBean = (ActionBookReviewBean)actionIter.next();
						String actionRdid = bookReviewBean.getRdid();
						try
						{
							// Copies mobile, name, sex and certificate from the main reader table,
							// or from the temporary one on any failure; a reader in neither keeps
							// those fields unset.
							ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(actionRdid);
							bookReviewBean.setMobile(readerBean.getRdloginid());
							bookReviewBean.setRdname(readerBean.getRdname());
							bookReviewBean.setRdsex(readerBean.getRdsex());
							bookReviewBean.setRdcertify(readerBean.getRdcertify());
						}
						catch (Exception ex)
						{
							try
							{
								ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(actionRdid);
								bookReviewBean.setMobile(readerBean.getRdloginid());
								bookReviewBean.setRdname(readerBean.getRdname());
								bookReviewBean.setRdsex(readerBean.getRdsex());
								bookReviewBean.setRdcertify(readerBean.getRdcertify());
							}
							catch (Exception ex1) {}
						}
					}
				}
				
				ReaderBean readerBean = null;
				int isCanUpload = 1;
				if (rdid.length()!=0)
				{
					//判断系统是否支持简易证，如果支持则需要将读者的简易证转换为证号
					int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
					// With supplement cards enabled, an id found in neither reader table is tried
					// as a card id, and a non-empty result replaces rdid; otherwise rdid stays as
					// typed.
					if (isSupplementCard==1)
					{
						try
						{
							//先根据证号进行查询
							DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
						}
						catch (ObjectNotFoundException ex1)
						{
							try
							{
								//如果公本没有，则查询临时读者是否存在该证号
								DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
							}
							catch (ObjectNotFoundException ex2)
							{
								try
								{
									//如果公本和临时读者都不存在该证号，则按简易证转换为证号
									String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(rdid);
									// An empty conversion result leaves the typed value, so the
									// lookup below then reports the reader as not found.
									if (rdid2.length()!=0)
									{
										rdid = rdid2;
									}
								}
								catch (Exception ex3) {}
							}
						}
					}
				}
				if (rdid.length()!=0)
				{
					try
					{
						readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						
						//查询读者是否有签到
						String readerActionLimit = "special_id = " + specialId +
												" AND rdid = '" + StringEscapeUtils.escapeSql(rdid) + "' AND attendance_state IN (1, 2, 4)";
						// Counts this reader's actions for the activity with an attendance state
						// of 1, 2 or 4.
						int readerActionNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(readerActionLimit);

						// With no such action and an actType other than 0 or 3, uploading is
						// refused and the reason goes into message.
						if ((readerActionNumber==0) && ((actType != 0) && (actType != 3)))//签到模式下才需要判断是否签到
						{
							isCanUpload = 0;
							message = "读者没有参与活动签到，不允许上传图片！";
						}
					}	
					catch(Exception ex)
					{
						try
						{
							// Any failure in the main-table path, not only a missing reader,
							// retries the whole check against the temporary reader table.
							readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							
							//查询读者是否有签到
							String readerActionLimit = "special_id = " + specialId +
													" AND rdid = '" + StringEscapeUtils.escapeSql(rdid) + "' AND attendance_state IN (1, 2, 4)";
							int readerActionNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(readerActionLimit);
							
							if ((readerActionNumber==0) && ((actType != 0) && (actType != 3)))//签到模式下才需要判断是否签到
							{
								isCanUpload = 0;
								message = "读者没有参与活动签到，不允许上传图片！";
							}
						}
						catch (Exception ex1)
						{
							// Reader in neither table: upload is refused and the typed id is
							// echoed in the message.
							isCanUpload = 0;
							message = "没有查找到证号为：" + rdid + "的读者记录！";
						}
					}		
				}
				
				//查询该活动下的安排时间活动列表
				String today = DateUtil.formatDate(now);
				String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
				String limit = "special_id = " + specialId + " AND libcode = '" + libcode + "'";
				dateArrangeBeans = new ArrayList();
					
				DateArrangeBean dateArrangeBean = null;
				
				target = "listBookReview";
				request.setAttribute("Message", message);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("ActStartDate", actStartDate);
				request.setAttribute("ActEndDate", actEndDate);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("ActionBookReviewBeans", actionBookReviewBeans);
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("DateArrangeBean", dateArrangeBean);
				request.setAttribute("ReaderBean", readerBean);
				request.setAttribute("Offset", offset);
				request.setAttribute("Rows", rows);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("Rdid", rdid);
				request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
				request.setAttribute("DateId", 0);
				request.setAttribute("ActionDate", actionDate);
				request.setAttribute("ActType", actType);
				request.setAttribute("IsCanUpload", isCanUpload);
				request.setAttribute("IsSignSuccess", isSignSuccess);
			}
			else if (actionCmd.equals("listUploadAttach"))//管理活动附件
			{
				// Attachment manager: same flow as the book-review branch, but over activities
				// with is_upload_attach 1 and with files kept under the configured attachment
				// path.
				permission.ensureCanListAttachment();
				String libcode = ParamUtil.getParameter(request, "libcode");
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				int offset = ParamUtil.getParameterInt(request, "offset", 0);
				int rows = ParamUtil.getParameterInt(request, "rows", 20);
				String actStartDate = ParamUtil.getParameter(request, "actStartDate");
				String actEndDate = ParamUtil.getParameter(request, "actEndDate");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int isSearch = ParamUtil.getParameterInt(request, "isSearch", 0);
				String actionDate = ParamUtil.getParameter(request, "actionDate");
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String uploadPic = ParamUtil.getParameter(request, "uploadPic");
				String currentRdid = ParamUtil.getParameter(request, "currentRdid");
				String cmd = ParamUtil.getParameter(request, "cmd");
				String[] actionIdArray = request.getParameterValues("ids");
				
				if (StringUtil.isForbiddenString(actionDate)) actionDate = "";
				if (StringUtil.isForbiddenChar(actionDate)) actionDate = "";
				if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
				if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
				if (StringUtil.isForbiddenString(rdid)) rdid = "";
				if (StringUtil.isForbiddenChar(rdid)) rdid = "";
				if (StringUtil.isForbiddenString(currentRdid)) currentRdid = "";
				if (StringUtil.isForbiddenChar(currentRdid)) currentRdid = "";
				if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
				if (StringUtil.isForbiddenString(searchName)) searchName = "";
				if (StringUtil.isForbiddenChar(searchName)) searchName = "";
				
				String sort = "enter_for_number ASC";
				libcode = curLibcode;
				int totalBeans = 0;
				
				if (actStartDate.length()==0)
				{
					String month = DateUtil.getMonthFromTime(now);
					actStartDate = month + "-01";
				}
				if (actEndDate.length()==0) actEndDate = DateUtil.formatDate(now);
				
				//获取总图书馆信息和子图书馆信息
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				
				//获取当前图书馆的一级分类和二级分类
				Collection parentCategoryBeans = new ArrayList();
				Collection childCategoryBeans = new ArrayList();
				if (libcode.length()!=0)
				{
					parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
					childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
					
					//根据系统配置按用户的活动分类进行限制
					if (NetOfficeConfig.getIsUserLimitCategory() == 1)
					{
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds!=null && !"".equals(pIds))
						{
							//根据一级分类查询二级分类
							pIds = pIds.replace(";", ",");
							parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size()!=0) //如果有二级子分类
							{
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
								childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
							}	
						}
					}
				}
				
				int isSignSuccess = 0;//是否能签到成功
				Collection dateArrangeBeans = new ArrayList();
				
				//获取所属分类的活动列表
				actStartDate = StringEscapeUtils.escapeSql(actStartDate);
				actEndDate = StringEscapeUtils.escapeSql(actEndDate);
				// Only activities in this library with is_upload_attach 1 are offered; the
				// category and date narrowing below matches the book-review branch.
				String specialQuery = "is_upload_attach = 1 AND libcode = '" + libcode + "'";
				
				if (categoryId!=0)
				{
					String childCategoryIds = "";
					try
					{
						IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						if (categoryBean.getPId() == 0)
						{
							Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int count = 0;
							Iterator categoryIter = childBeans.iterator();
							while (categoryIter.hasNext())
							{
								IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
								childCategoryIds = childCategoryIds + childBean.getId();
								if (count < childBeans.size() - 1)
									childCategoryIds = childCategoryIds + ",";
								count = count + 1;
							}
						}
					}
					catch (Exception ex) {}
					
					if (childCategoryIds.length()!=0)
						specialQuery = specialQuery + " AND category_id IN (" + childCategoryIds + "," + categoryId + ")";
					else
						specialQuery = specialQuery + " AND category_id = " + categoryId;
				}
				else
				{
					//根据系统配置按用户的活动分类进行限制
					if (NetOfficeConfig.getIsUserLimitCategory() == 1)
					{
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if (pIds!=null && !"".equals(pIds))
						{
							//根据一级分类查询二级分类
							pIds = pIds.replace(";", ",");
							Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if (cIdsArray.size()!=0) //如果有二级子分类
							{
								cIds = StringUtils.join(cIdsArray.toArray(), ",");
							}
							
							cIds = cIds + ", " + pIds;
						}	
						
						specialQuery = specialQuery + "AND category_id IN (" + cIds + ")";
					}

					
					//获取所有最小的活动分类
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length()!=0)
						specialQuery = specialQuery + " AND category_id IN (" + childCategoryIdsStr + ")";
				}
				
				if (actStartDate.length()!=0)
				{
					specialQuery = specialQuery + " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + actStartDate + "' AND " +
								   "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + actEndDate + "'";
				}
				
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);
				
				//如果没有指定活动ID，则取第一个活动
				if (specialId==0)
				{
					Iterator specialIter = specialBeans.iterator();
					if (specialIter.hasNext())
					{
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
						specialId = specialBean.getId();
					}
				}
								
				//获取活动信息
				IntegralActSpecialBean integralActSpecialBean = null;
				Timestamp signInStartTime = now;//签到开始时间
				Timestamp signInEndTime = now;//签到结束时间
				Timestamp actEndTime = now;//活动结束时间
				Timestamp drawPrizeStartTime = now;//抽奖起始时间
				Timestamp drawPrizeEndTime = now;//抽奖结束时间
				int isDrawNeedWx = 0;//是否抽奖需要绑定微信号
				String specialName = "";//活动名称
				int isSendEticket = 0;//是否已经发送了电子票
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
				ActionSpecialAttachBean actionSpecialAttachBean = null;
				String giftName = "";
				if (specialId!=0)
				{
					try
					{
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
					}
					catch (Exception ex) {}
				}
				if (cmd.equals("batchDelete"))
				{
					int success = 0;
					// Attachment folder from configuration, read once for the whole batch.
					String attachPath = NetOfficeConfig.getAttachFilePath();
					for (int i=0; i < actionIdArray.length; i++)
					{
						String actionIdStr = actionIdArray[i];
						int rankId = Integer.parseInt(actionIdStr);
						try
						{
							ActionSpecialAttachBean attachBean = DAOFactory.getActionRemarkDAO().getActionSpecialAttachBean(rankId);
							
							//删除附件文件
							String attachFile = attachBean.getAttachFile();
							if (attachFile == null) attachFile = "";
							if (attachFile.length()!=0)
							{
								try
								{
									String presentPicPath = attachPath + File.separator + attachFile;
									File picFile = new File(presentPicPath);
									// Same containment test as the picture delete, applied against
									// the attachment folder.
									if (picFile.isFile() && picFile.getCanonicalPath().startsWith(new File(attachPath).getCanonicalPath() + File.separator))
										picFile.delete();
								}
								catch (Exception ex) {}
							}
							
							// The row is deleted and counted even if removing the file failed or
							// was skipped.
							DAOFactory.getActionRemarkDAO().deleteAttachFile(rankId);
							success = success + 1;
							
							String content = "证号：" + attachBean.getRdid();
						}
						catch (Exception ex) {}
					}
					
					message = "成功删除记录（" + success + "）";
				}
				else if (cmd.equals("save"))
				{
					try
					{
						// Size in megabytes: the stored file's byte length divided by 1024*1024.0,
						// with 1 passed as the scale; a 2,621,440-byte file gives 2.5. A missing
						// file has length 0 under the File contract, so it records 0.
						double fileSize = Arith.div(new File(NetOfficeConfig.getAttachFilePath(), uploadPic).length(), 1024*1024.0, 1); //文件上传大小（M单位）
						DAOFactory.getActionRemarkDAO().createAttachFile(libcode, specialId, currentRdid, uploadPic, uploadPic, fileSize, now, 0);
						message = "上传成功！";
					}
					catch (Exception ex) {}
				}
				
				String actionLimit = "";
				Collection actionSpecialAttachBeans = new ArrayList();
				if (specialId!=0)
				{
					String limit = "special_id = " + specialId;
					if (currentRdid.length()!=0)
						limit = limit + " AND rdid = '" + StringEscapeUtils.escapeSql(rdid) + "'";
					// Attachments of the current activity, newest first, with the matching total
					// for the pager.
					totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionAttachFileBeansLimit(limit);
					actionSpecialAttachBeans = DAOFactory.getActionRemarkDAO().getActionAttachFileBeansLimit(offset, rows, "create_time", "DESC", limit);
					Iterator actionIter = actionSpecialAttachBeans.iterator();
					while (actionIter.hasNext())
					{
						ActionSpecialAttachBean specialAttachBean = (ActionSpecialAttachBean)actionIter.next();
						String actionRdid = specialAttachBean.getRdid();
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(actionRdid);
							specialAttachBean.setMobile(readerBean.getRdloginid());
							specialAttachBean.setRdname(readerBean.getRdname());
							specialAttachBean.setRdsex(readerBean.getRdsex());
							specialAttachBean.setRdcertify(readerBean.getRdcertify());
						}
						catch (Exception ex)
						{
							try
							{
								ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(actionRdid);
								specialAttachBean.setMobile(readerBean.getRdloginid());
								specialAttachBean.setRdname(readerBean.getRdname());
								specialAttachBean.setRdsex(readerBean.getRdsex());
								specialAttachBean.setRdcertify(readerBean.getRdcertify());
							}
							catch (Exception ex1) {}
						}
					}
				}
				
				ReaderBean readerBean = null;
				int isCanUpload = 1;
				if (rdid.length()!=0)
				{
					//判断系统是否支持简易证，如果支持则需要将读者的简易证转换为证号
					int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
					if (isSupplementCard==1)
					{
						try
						{
							//先根据证号进行查询
							DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
						}
						catch (ObjectNotFoundException ex1)
						{
							try
							{
								//如果公本没有，则查询临时读者是否存在该证号
								DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
							}
							catch (ObjectNotFoundException ex2)
							{
								try
								{
									//如果公本和临时读者都不存在该证号，则按简易证转换为证号
									String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(rdid);
									if (rdid2.length()!=0)
									{
										rdid = rdid2;
									}
								}
								catch (Exception ex3) {}
							}
						}
					}
				}
				if (rdid.length()!=0)
				{
					try
					{
						readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						
						//查询读者是否有签到
						String readerActionLimit = "special_id = " + specialId +
												" AND rdid = '" + StringEscapeUtils.escapeSql(rdid) + "' AND attendance_state IN (1, 2, 4)";
						int readerActionNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(readerActionLimit);

						// Here a refused upload sets no message; only the not-found case below
						// explains itself.
						if ((readerActionNumber==0) && ((actType != 0) && (actType != 3)))//签到模式下才需要判断是否签到
						{
							isCanUpload = 0;
						}
					}	
					catch(Exception ex)
					{
						try
						{
							readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							
							//查询读者是否有签到
							String readerActionLimit = "special_id = " + specialId +
													" AND rdid = '" + StringEscapeUtils.escapeSql(rdid) + "' AND attendance_state IN (1, 2, 4)";
							int readerActionNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(readerActionLimit);
							
							if ((readerActionNumber==0) && ((actType != 0) && (actType != 3)))//签到模式下才需要判断是否签到
							{
								isCanUpload = 0;
							}
						}
						catch (Exception ex1)
						{
							// Reader in neither table: upload is refused and the typed id is
							// echoed in the message.
							isCanUpload = 0;
							message = "没有查找到证号为：" + rdid + "的读者记录！";
						}
					}		
				}
				
				//查询该活动下的安排时间活动列表
				String today = DateUtil.formatDate(now);
				String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
				String limit = "special_id = " + specialId + " AND libcode = '" + libcode + "'";
				dateArrangeBeans = new ArrayList();
					
				DateArrangeBean dateArrangeBean = null;
				
				target = "listUploadAttach";
				request.setAttribute("Message", message);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("ActStartDate", actStartDate);
				request.setAttribute("ActEndDate", actEndDate);
				request.setAttribute("SpecialBeans", specialBeans);
				request.setAttribute("ActionSpecialAttachBeans", actionSpecialAttachBeans);
				request.setAttribute("DateArrangeBeans", dateArrangeBeans);
				request.setAttribute("DateArrangeBean", dateArrangeBean);
				request.setAttribute("ReaderBean", readerBean);
				request.setAttribute("Offset", offset);
				request.setAttribute("Rows", rows);
				request.setAttribute("TotalBeans", totalBeans);
				request.setAttribute("SearchName", searchName);
				request.setAttribute("SearchKey", searchKey);
				request.setAttribute("SpecialId", specialId);
				request.setAttribute("Rdid", rdid);
				request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
				request.setAttribute("DateId", 0);
				request.setAttribute("ActionDate", actionDate);
				request.setAttribute("ActType", actType);
				request.setAttribute("IsCanUpload", isCanUpload);
				request.setAttribute("IsSignSuccess", isSignSuccess);
			}
			else if (actionCmd.equals("preUploadBookReviewPic"))//上传图片
			{
				// Opens the upload page; ReaderBean is always null here.
				String currentRdid = ParamUtil.getParameter(request, "currentRdid");
				ReaderBean readerBean = null;
				target = "preUploadBookReviewPic";
				request.setAttribute("Message", message);
				request.setAttribute("ReaderBean", readerBean);
			}
			else if (actionCmd.equals("viewImage"))//查看图片
			{
				// Only the attachment id reaches the viewImage page.
				int attachId = ParamUtil.getParameterInt(request, "attachId");
				
				target = "viewImage";
				request.setAttribute("Message", message);
				request.setAttribute("AttachId", attachId);
			}
			else if (actionCmd.equals("viewWeixinImage"))//查看微信图片
			{
				// Only the file name reaches the viewWeixinImage page.
				String fileName = ParamUtil.getParameter(request, "fileName");
				
				target = "viewWeixinImage";
				request.setAttribute("Message", message);
				request.setAttribute("FileName", fileName);
			}
		}
		catch (Exception ex)
		{
			// Any exception from any branch is logged and attached to the request as a global
			// error, then the error view is chosen.
			saveError(this, request, ex);
	
			target = "error";
		}
		
		// Set again after the try so every forward, including error, sees the latest message.
		request.setAttribute("Message", message);
		
		// Forwards by the name in target, which has to match a forward defined for this action in
		// the Struts mapping.
		return mapping.findForward(target);
	}	

	/**
	 * Logs the exception with its stack trace under the logger of the given object's class, then
	 * stores an ActionErrors holding one global error, keyed errors.unknow.error, with the
	 * exception message as argument for the error page.
	 */
	private void saveError(Object o, HttpServletRequest request, Exception e)
	{
		// The logger is looked up on each call from the class of o, so entries are grouped under
		// that class's name.
		Logger log = (Logger) Logger.getInstance(o.getClass());
		log.error("Action Execution Error!", e);

		ActionErrors errors = new ActionErrors();
		// The message key plus the exception text make up the single global error; whatever
		// getMessage returns, including null, is passed as the argument.
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
				"errors.unknow.error", e.getMessage()));
		// saveErrors stores the errors on the request under the key the Struts error tags read.
		saveErrors(request, errors);
	}
}
