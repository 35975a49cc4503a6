/*
 * Runs the staff pages for reader scores as one Struts action. The request parameter actionCmd
 * picks one of four branches: supplementary sign-in to an activity ("special"), supplementary
 * scoring for an activity, the score log list with batch delete and manual add or deduct, and
 * upkeep of score items. Each branch needs a logged-in admin and calls an ensureCan... check on
 * that admin's permission. It then builds SQL WHERE fragments from request values and the admin's
 * libcode and works through DAOFactory DAOs and SystemUtil to change scores and write logs and
 * messages. It puts its results into request attributes for the view that the chosen forward
 * names, and any exception becomes a global Struts error on the "error" forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.IntegralItemBean;
import com.telrivo.db.IntegralLogBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Declares no instance fields, so every request's state lives in execute's locals. One action
 * instance can therefore serve concurrent requests, as Struts shares it.
 */
public class IntegralManageAction extends Action{
	/**
	 * Resolves target to a forward name. target starts as listIntegralManage, and only the four
	 * known actionCmd values overwrite it, so any other value forwards there with no attributes
	 * set. For HTTP methods outside the list below, execute returns null, so Struts forwards
	 * nowhere and the response is left as it is.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		// Must run before the first parameter read, because once the servlet container has parsed
		// the parameters the encoding no longer affects them. Chinese form values would then
		// decode wrongly.
		request.setCharacterEncoding("GBK");
		String target = "listIntegralManage";
		try
		{
			String method = request.getMethod();
	    	// Guards the equalsIgnoreCase calls below against a null method name; an empty string
	    	// fails every comparison and returns null.
	    	if (method == null) method = "";
	    	// Only POST, GET, HEAD, TRACE, CONNECT and OPTIONS reach the branches. A PUT or DELETE
	    	// request, for example, ends here with a null forward.
	    	if (!(method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get")
	    			|| method.equalsIgnoreCase("head") || method.equalsIgnoreCase("trace")
	    			|| method.equalsIgnoreCase("connect") || method.equalsIgnoreCase("options")))
				return null;
			
			OnlineAdminManager oam = OnlineAdminManager.getInstance();
			OnlineAdmin onlineAdmin = oam.getOnlineAdmin(request);
			// The permission object is read before the login check, but nothing uses it until a
			// branch has passed that check.
			AdminPermission permission = onlineAdmin.getPermission();
			
			// Every branch compares actionCmd with equals, so this value must not be null. An
			// empty value matches no branch and falls through to the default target.
			String actionCmd = ParamUtil.getParameter(request, "actionCmd"); 
			// An admin ID of 0 marks a request without a logged-in admin. The exception thrown
			// here is caught at the end of execute and shown as the generic error page, like any
			// other failure.
			if(onlineAdmin.getAdminID() == 0)
			{
				throw new NotLoginException("您还未登录系统，或系统超时退出！");
			}
			String curLibcode = onlineAdmin.getLibCode();
			String curUser = onlineAdmin.getAdminName();
			String createIp = request.getRemoteAddr();
	    	// Taken once per request, so every record, log, message and default date written
	    	// during this request carries the same time.
	    	Timestamp now = DateUtil.getCurrentCNTimestamp();
	    	// Collects the one text shown to the user. Later steps in a branch overwrite it, so
	    	// the last message set is the one the view receives.
	    	String message = "";
			
	    	
			
			// Supplementary sign-in. Lists specials that match the category, date and type
			// filters, resolves the reader, and, when cmd is "increase", creates one attendance
			// record and adds points. It refuses if a record already exists or if sign-in has not
			// started yet.
			if(actionCmd.equals("increaseActionSign")){
				
				permission.ensureCanActScoreSupply();
				
				String libcode = curLibcode;
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				// 9 is the sentinel for "any act_type"; any other value adds an act_type equality
				// filter further down.
				int specialActType = ParamUtil.getParameterInt(request, "specialActType", 9);
				String timeName = ParamUtil.getParameter(request, "timeName");
				String actStartDate = ParamUtil.getParameter(request, "actStartDate");
				String actEndDate = ParamUtil.getParameter(request, "actEndDate");
				String rdid = ParamUtil.getParameter(request, "rdid");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
				String cmd = ParamUtil.getParameter(request, "cmd");
				// 1, 2 and 4 choose the on-time, late and leave-early score. Any other value
				// leaves both attendScore and totalScore at 0, but the attendance record is still
				// created.
				int attendanceState = ParamUtil.getParameterInt(request, "attendanceState", 1);
				
				
				
				// A value with forbidden content is blanked rather than rejected, so a bad
				// timeName falls back to "actDate" and a bad start date falls back to today.
				if (StringUtil.isForbiddenString(timeName)) timeName = "";
		        if (StringUtil.isForbiddenChar(timeName)) timeName = "";
				if (StringUtil.isForbiddenString(rdid)) rdid = "";
		        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
				if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
		        if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
		        if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
		        
		        
		        // Base of the WHERE fragment passed to getSpecialBeansByLimit. Every later
		        // condition is appended after it with AND, so this prefix keeps the fragment
		        // non-empty.
		        String specialQuery = new StringBuilder("libcode='").append(curLibcode).append("'").toString();
				int isSuccess = 0;
		        
		        if(timeName.length() == 0)
		        {
		        	timeName = "actDate";
		        }

		        // With no start date, both ends become today's formatted date. An end date sent
		        // without a start date is discarded.
		        if(actStartDate.length() == 0)
		        {
		        	actStartDate = DateUtil.formatDate(now);
		        	actEndDate = DateUtil.formatDate(now);
		        }
				// These three collections feed the form's libcode and category drop-downs,
				// independently of the filter built below.
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				Collection<IntegralActCategoryBean> parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
				Collection<IntegralActCategoryBean> childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
				// With category limiting on and IDs assigned to the admin, the drop-downs shrink
				// to the admin's parents and their children. The ";"-separated list such as "3;7"
				// becomes "3,7" for the IN lookups. If those parents have no children, the child
				// list keeps the libcode-wide default.
				if(NetOfficeConfig.getIsUserLimitCategory() == 1) {
					String pIds = onlineAdmin.getActionCategoryIds();
					String cIds = "0";
					if(pIds != null && !"".equals(pIds)) {
						pIds = pIds.replace(";", ",");
						parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
						Collection<Integer> cIdsArray =DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
						if(cIdsArray.size()!=0){
							cIds = StringUtils.join(cIdsArray.toArray(),",");
							childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
						}
					}
					
					
				}
				// For a parent category (pId 0), the filter takes all its children plus the
				// category itself; for example, children 12 and 13 of category 5 give "category_id
				// IN (12,13,5)". A child category, or a parent with no children, gets an exact
				// category_id match.
				if(categoryId != 0)
				{
					//查询出选定类别下的子类ID，选择的是一级分类的话，把所有子类都查询出来
					String childCategoryIds = "";
					// Lookup errors are swallowed and leave childCategoryIds empty, which selects
					// the exact-match filter below.
					try
					{
						IntegralActCategoryBean integralActCategoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						
						int isParent = integralActCategoryBean.getPId();
						if(isParent == 0)
						{
							Collection<IntegralActCategoryBean> childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int categoryCount = 0;
							for (Iterator<IntegralActCategoryBean> iterator = childBeans.iterator(); iterator.hasNext();) {
								IntegralActCategoryBean childBean = iterator.next();
								
								childCategoryIds += childBean.getId();
								// A comma follows every ID except the last, found by comparing the
								// running count with size-1. So two children give "12,13" with no
								// trailing comma.
								if(categoryCount < (childBeans.size() - 1))
								{
									childCategoryIds += ",";
								}
								categoryCount++;
							}
						}	
					} catch (Exception e) {}
					if (childCategoryIds.length() != 0)
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND category_id IN (").append(childCategoryIds)
							.append(",").append(categoryId).append(")").toString();
					}
					else
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND category_id = ").append(categoryId).toString();
					}
				}
				else
				{
					// With no category chosen but limiting on, the filter covers the admin's
					// parent IDs and their children. For example, pIds "3;7" with children 12 and
					// 15 give "12,15, 3,7", and with no children "0, 3,7". An admin without
					// assigned IDs gets the list "0".
					if(NetOfficeConfig.getIsUserLimitCategory() == 1) {
						
						
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if(pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ",");
							Collection<Integer> cIdsArray =DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if(cIdsArray.size()!=0){
								cIds = StringUtils.join(cIdsArray.toArray(),",");
							}
							cIds += ", " + pIds;
							
						}
						specialQuery = new StringBuilder(specialQuery).append("AND category_id IN (")
					    		.append(cIds).append(")").toString();
					}
					// A non-empty result adds a second IN condition. With limiting on, a special
					// must then match both lists.
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length() != 0)
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND category_id IN (").append(childCategoryIdsStr).append(")").toString();
					}
				}
				
				// The defaulting above fills actStartDate whenever it came in empty, so in
				// practice a date filter is applied every time.
				if(actStartDate.length() != 0)
				{
					// "createDate" filters on the day each special was created, inclusive at both
					// ends. YYYY-MM-DD strings sort in the same order as the dates they show, so
					// string comparison works.
					if(timeName.equals("createDate"))
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND ").append("TO_CHAR(create_time, 'YYYY-MM-DD') >= '").append(sqlLiteral(actStartDate))
							.append("' AND ").append("TO_CHAR(create_time, 'YYYY-MM-DD') <= '").append(sqlLiteral(actEndDate)).append("'").toString();
					}
					else
					{
						// Otherwise a special is kept if it spans the start day, or if it ends
						// between the start and end days inclusive. User dates pass through
						// sqlLiteral so a quote cannot end the literal.
						specialQuery = new StringBuilder(specialQuery).append(" AND (")
							.append("(")
							.append("TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '").append(sqlLiteral(actStartDate)).append("' AND ").append("TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '").append(sqlLiteral(actStartDate)).append("'")
							.append(")")
							.append(" OR (")
							.append("TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '").append(sqlLiteral(actStartDate)).append("' AND ").append("TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '").append(sqlLiteral(actEndDate)).append("'")
							.append(")")
							.append(")").toString();
					}
				}
				
				if(specialActType != 9)
				{
					// specialQuery always starts with the libcode condition, so this test is
					// always true and the AND is always added.
					if(specialQuery.length() != 0)specialQuery = new StringBuilder(specialQuery).append(" AND ").toString();
					specialQuery = new StringBuilder(specialQuery).append("act_type = ").append(specialActType).toString();
				}
				Collection<IntegralActSpecialBean>  specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);
				// With no specialId posted, the first special returned becomes the selection, so
				// the form opens on an activity. An empty list leaves specialId at 0, and no
				// special is loaded below.
				if(specialId == 0)
		        {
		        	for(Iterator<IntegralActSpecialBean> iterator = specialBeans.iterator(); iterator.hasNext();)
		        	{
		        		IntegralActSpecialBean specialBean = iterator.next();
		        		specialId = specialBean.getId();
		        		break;
		        	}
		        }

				
				ReaderBean readerBean = null;
				int readerFlag=0;
				String rdname="";
				String rdlib="";
				int rdscore=0;
				boolean isFind=false;
				if((rdid.length() != 0))
				{
					// With supplementary card lookup set to 1, an rdid found in neither the reader
					// nor the temporary reader table is treated as a card ID and replaced by the
					// rdid it maps to. An empty mapping or any error keeps the input as it is.
					int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
					if (isSupplementCard == 1)
					{
						try
						{
							DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
						}
						catch (ObjectNotFoundException e)
						{
							try
							{
								DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
							}
							catch (ObjectNotFoundException e1)
							{
								try
								{
									String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(rdid);
									if (rdid2.length() != 0){rdid = rdid2;}
								}
								catch (Exception e2){}
							}
						}
					}
				}
				// Looks in regular readers first, then temporary readers; userFlag is 1 for a
				// regular reader and 0 for a temporary one, as the view sees it. isFind gates the
				// increase step, so an unknown rdid only produces the not-found message.
				if(rdid.length() != 0){
					try{
						
						readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						readerBean.setUserFlag(1);
						rdlib = readerBean.getRdlib();
						rdname = readerBean.getRdname();
						rdscore = readerBean.getRdscore();
						readerFlag = 1;
						isFind = true;
					}
					catch (ObjectNotFoundException e) 
					{
						try
						{
							readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							readerBean.setUserFlag(0);
							rdlib = readerBean.getRdlib();
							rdname = readerBean.getRdname();
							rdscore = readerBean.getRdscore();
							readerFlag = 0;
							isFind = true;
						} 
						catch (ObjectNotFoundException ex) 
						{
							message = new StringBuilder("查找不到证号：").append(rdid).append("的读者！").toString();
						}
					}
				}
				
				// Defaults for when no special is selected or loading it fails. Because
				// now.after(now) is false, leaving signStartTime at now makes the time check fail,
				// and the increase is refused with the "sign-in not started" message.
				IntegralActSpecialBean integralActSpecialBean = null;
				String specialName = "";
				int actType = 0;
				int actScores = 0;
				int laterScore = 0;
				int onTimeScore = 0;
				int leaveEarlyScore = 0;
				int totalScore = 0;
				Timestamp signStartTime = now;
				Timestamp actStartTime = now;
				Timestamp actEndTime = now;
				if(specialId != 0){
					// Errors are ignored. Getters that ran before the failure keep their values,
					// and the rest stay at the defaults above.
					try{
						integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
						specialName = integralActSpecialBean.getName();
						actType = integralActSpecialBean.getActType();
						actScores = integralActSpecialBean.getActScores();
						laterScore = integralActSpecialBean.getLaterScore();
						onTimeScore = integralActSpecialBean.getOnTimeScore();
						leaveEarlyScore = integralActSpecialBean.getLeaveEarlyScore();
						signStartTime = integralActSpecialBean.getSignStartTime();
						actStartTime = integralActSpecialBean.getActStartTime();
						actEndTime = integralActSpecialBean.getActEndTime();
					} catch(Exception e){
						
					}
				}
				
				
				// Runs only when cmd is "increase" and a reader was found; any other request just
				// redraws the form with the current selection.
				if (cmd.equals("increase") && isFind)
				{
					boolean isActionFind = false;
					boolean isSignTimePass = false;
					// For act types other than 2, a reader has at most one record per special,
					// checked by special and rdid. Type 2 specials have dated sessions picked by
					// dateId, and the check also matches date_id. In both cases the DAO throwing
					// means no record was found.
					if(actType != 2){
						// Strictly after: a request at exactly signStartTime is still refused.
						if(now.after(signStartTime)){
							isSignTimePass = true;
						}
						try{
							DAOFactory.getReaderActionDAO().getBeanBySpecialId(specialId, rdid);
							isActionFind = true;
							message = "读者已经有当前活动的考勤记录，系统不允许补充签到，修改考勤状态请到“签到管理”操作！";
						} catch(Exception e){
							//NullOp
						}
					}
					else{
						// A session's sign-in start is its action date plus its HH:mm time plus
						// ":00". For example, "<date> 08:30:00" is passed to changeTimestamp.
						// Empty start or end times become midnight of that date.
						try {
							DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
							Timestamp arrangeActionDate = dateArrangeBean.getActionDate();
							String signStartTimeStr = dateArrangeBean.getSignStartTime();
							if(signStartTimeStr == null) signStartTimeStr = "";
							String actionDateStr = DateUtil.formatDate(arrangeActionDate);
							signStartTime = DateUtil.changeTimestamp(new StringBuilder(actionDateStr).append(" ").append(signStartTimeStr).append(":00").toString());
							if(now.after(signStartTime)){
								isSignTimePass = true;
							}
							
							String actStart = dateArrangeBean.getStartTime();
							String actEnd = dateArrangeBean.getEndTime();
							if(actStart == null) actStart = "";
							actStart = actStart.trim();
							if(actStart.length() == 0){
								actStart = "00:00:00";
							}else{
								actStart = new StringBuilder(actStart).append(":00").toString();
							}
							if(actEnd == null) actEnd = "";
							actEnd = actEnd.trim();
							if(actEnd.length() == 0){
								actEnd = "00:00:00";
							}else{
								actEnd = new StringBuilder(actEnd).append(":00").toString();
							}
							actStartTime = DateUtil.changeTimestamp(new StringBuilder(actionDateStr).append(" ").append(actStart).toString());
							actEndTime = DateUtil.changeTimestamp(new StringBuilder(actionDateStr).append(" ").append(actEnd).toString());
						} catch (Exception e2) {}
						
						try{
							// rdid goes through sqlLiteral; specialId and dateId are ints, so they
							// cannot carry quotes.
							String limit = new StringBuilder("rdid = '").append(sqlLiteral(rdid)).append("' AND special_id =")
									.append(specialId).append(" AND date_id = ").append(dateId).toString();
							DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit);
							isActionFind = true;
							message = "读者已经有当前场次的考勤记录，系统不允许补充签到，修改考勤状态请到“签到管理”操作！";
						} catch(Exception e){
							//NullOp
						}
					}
					
					// An existing record is checked first, so its refusal message is not replaced
					// by the time message.
					if(!isActionFind){
						if(!isSignTimePass){
							message = new StringBuilder("当前时间还未到签到开始时间：").append(DateUtil.formatWatchTime(signStartTime)).append("，不允许补充签到").toString();
						}
						else{
							int attendScore = 0;
							if(attendanceState == 1){//正常签到
								// Total = base activity score + attendance score for the state.
								// For example, actScores 5 with laterScore 2 and state 2 gives
								// attendScore 2 and totalScore 7.
								totalScore = actScores + onTimeScore;
								attendScore = onTimeScore;
							} else if(attendanceState == 2){//迟到
								totalScore = actScores + laterScore;
								attendScore = laterScore;
							} else if(attendanceState == 4){//早退
								totalScore = actScores + leaveEarlyScore;
								attendScore = leaveEarlyScore;
							}
							int maxEnterForNumber = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
							// The new record's entry number is one more than the highest recorded
							// for this special; for example, 41 becomes 42.
							maxEnterForNumber ++;
							String content = new StringBuilder("手工补充签到，活动名称：").append(specialName).append("，活动得分：").append(actScores)
									.append("，考勤得分：").append(attendScore).append("，总得分：").append(totalScore).append("）").toString();
							message = new StringBuilder("补充签到成功！活动名称：").append(specialName).append("，活动得分：").append(actScores)
									.append("，考勤得分：").append(attendScore).append("，总得分：").append(totalScore).append("）").toString();
							
							// A non-zero daily cap limits today's positive activity log points
							// (log_type '001') for this reader and libcode. For example, with cap
							// 20 and 15 already earned, a totalScore of 7 makes 22, so it is cut
							// to 5. With 25 already earned the result is -5, clamped to 0. The cap
							// note is added to both the log content and the message.
							int dateActMaxScore = DAOFactory.getPIntegralDAO().getDateActMaxScore(curLibcode);
							if(dateActMaxScore != 0 && totalScore > 0){
								String today = DateUtil.formatDate(now);
								String limit = new StringBuilder("rdid = '").append(sqlLiteral(rdid))
										.append("' AND TO_CHAR(create_time, 'YYYY-MM-DD') = '").append(today)
										.append("' AND log_type = '001' AND scores > 0 AND libcode = '").append(curLibcode)
										.append("'").toString();
								int totalActScore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit);
								if ((totalScore + totalActScore) > dateActMaxScore) {
									totalScore = dateActMaxScore - totalActScore;
									if (totalScore < 0) totalScore = 0;
									content = new StringBuilder(content).append("，受当天活动最大增加积分限制，本次仅增加积分：").append(totalScore).toString();
									message = new StringBuilder(message).append("，受当天活动最大增加积分限制，本次仅增加积分：").append(totalScore).toString();
								}
							}
							
							
							
							// The record stores the uncut attendScore and the possibly capped
							// totalScore. The literal zeros and empty strings fill arguments this
							// action does not supply.
							DAOFactory.getReaderActionDAO().create(specialId, rdid, rdname, libcode, now, 0, attendScore, now, attendanceState, 1, curUser, "", dateId, maxEnterForNumber, "", totalScore, "", "", "", carryNum, 0, 0, "", "", "", "", "", "", actStartTime, actEndTime);
							SystemUtil.changeRdscore(rdid, totalScore, curLibcode, specialId, content, curUser, createIp);
							// Tells the view the sign-in succeeded. It stays 0 for every refusal
							// and for any request whose cmd is not "increase".
							isSuccess = 1;
							
							String logContent = new StringBuilder("活动名称:").append(specialName).append("（").append(totalScore).append("分）").toString();
							// System log type 165 and a message to the reader record the
							// supplementary action; the message repeats the final, possibly
							// capped, total.
							SystemUtil.createSystemLog(curLibcode, 165, logContent, curUser, createIp, now);
							String messageContent = new StringBuilder("工作人员手工补充签到，活动名称：").append(specialName).append("，活动得分：").append(actScores)
									.append("，考勤得分：").append(attendScore).append("，总得分：").append(totalScore).append("）。").toString();
							SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
						}
					}
				}
				
				// Sessions are loaded for the view only when the selected special is type 2; other
				// types get an empty list. They are ordered by depart_id, then action date, then
				// start time.
				Collection<DateArrangeBean> dateArrangeBeans = new ArrayList<DateArrangeBean>();
				String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
		        String limit = new StringBuilder("special_id = ").append(specialId).append(" AND libcode = '").append(libcode).append("'").toString();
				if(actType == 2){
					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
				}
				
				target = "increaseSign";
				request.setAttribute("Message", message);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("SpecialActType", specialActType);
				request.setAttribute("TimeName", timeName);
			    request.setAttribute("ActStartDate", actStartDate);
			    request.setAttribute("ActEndDate", actEndDate);
			    request.setAttribute("Libcode", libcode);
			    request.setAttribute("IntegralActSpecialBeans", specialBeans);
			    request.setAttribute("DateArrangeBeans", dateArrangeBeans);
			    request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
			    request.setAttribute("ReaderBean", readerBean);
			    request.setAttribute("IsSuccess", isSuccess);
			    request.setAttribute("DateId", dateId);
			    
			} else if(actionCmd.equals("increaseActionScore")){
				
				permission.ensureCanActScoreSupply();
				
				String libcode = curLibcode;
				int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
				int specialActType = ParamUtil.getParameterInt(request, "specialActType", 9);
				String timeName = ParamUtil.getParameter(request, "timeName");
				String actStartDate = ParamUtil.getParameter(request, "actStartDate");
				String actEndDate = ParamUtil.getParameter(request, "actEndDate");
				String rdid = ParamUtil.getParameter(request, "rdid");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
				String cmd = ParamUtil.getParameter(request, "cmd");
				int attendanceState = ParamUtil.getParameterInt(request, "attendanceState", 1);
				
				// timeName is not screened in this branch, but it is only compared with
				// "createDate", so any other value selects the activity-date filter.
				if (StringUtil.isForbiddenString(rdid)) rdid = "";
		        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
				if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
		        if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
				if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
		        if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
		        
		        
		        String specialQuery = new StringBuilder("libcode='").append(curLibcode).append("'").toString();
				int isSuccess = 0;
		        
		        if(timeName.length() == 0)
		        {
		        	timeName = "actDate";
		        }

		        if(actStartDate.length() == 0)
		        {
		        	actStartDate = DateUtil.formatDate(now);
		        	actEndDate = DateUtil.formatDate(now);
		        }
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				Collection<IntegralActCategoryBean> parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
				Collection<IntegralActCategoryBean> childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
				if(NetOfficeConfig.getIsUserLimitCategory() == 1) {
					String pIds = onlineAdmin.getActionCategoryIds();
					String cIds = "0";
					if(pIds != null && !"".equals(pIds)) {
						pIds = pIds.replace(";", ",");
						parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
						Collection<Integer> cIdsArray =DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
						if(cIdsArray.size()!=0){
							cIds = StringUtils.join(cIdsArray.toArray(),",");
							childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
						}
					}
					
					
				}
				if(categoryId != 0)
				{
					//查询出选定类别下的子类ID，选择的是一级分类的话，把所有子类都查询出来
					String childCategoryIds = "";
					try
					{
						IntegralActCategoryBean integralActCategoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						
						int isParent = integralActCategoryBean.getPId();
						if(isParent == 0)
						{
							Collection<IntegralActCategoryBean> childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int categoryCount = 0;
							for (Iterator<IntegralActCategoryBean> iterator = childBeans.iterator(); iterator.hasNext();) {
								IntegralActCategoryBean childBean = iterator.next();
								
								childCategoryIds += childBean.getId();
								if(categoryCount < (childBeans.size() - 1))
								{
									childCategoryIds += ",";
								}
								categoryCount++;
							}
						}	
					} catch (Exception e) {}
					if (childCategoryIds.length() != 0)
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND category_id IN (").append(childCategoryIds)
							.append(",").append(categoryId).append(")").toString();
					}
					else
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND category_id = ").append(categoryId).toString();
					}
				}
				else
				{
					if(NetOfficeConfig.getIsUserLimitCategory() == 1) {
						
						String pIds = onlineAdmin.getActionCategoryIds();
						String cIds = "0";
						if(pIds != null && !"".equals(pIds)) {
							pIds = pIds.replace(";", ",");
							Collection<Integer> cIdsArray =DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
							if(cIdsArray.size()!=0){
								cIds = StringUtils.join(cIdsArray.toArray(),",");
							}
							cIds += ", " + pIds;
							
						}
						specialQuery = new StringBuilder(specialQuery).append("AND category_id IN (")
					    		.append(cIds).append(")").toString();
					}
					String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
					if (childCategoryIdsStr.length() != 0)
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND category_id IN (").append(childCategoryIdsStr).append(")").toString();
					}
				}
				
				if(actStartDate.length() != 0)
				{
					if(timeName.equals("createDate"))
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND ").append("TO_CHAR(create_time, 'YYYY-MM-DD') >= '").append(sqlLiteral(actStartDate))
							.append("' AND ").append("TO_CHAR(create_time, 'YYYY-MM-DD') <= '").append(sqlLiteral(actEndDate)).append("'").toString();
					}
					else
					{
						specialQuery = new StringBuilder(specialQuery).append(" AND (")
							.append("(")
							.append("TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '").append(sqlLiteral(actStartDate)).append("' AND ").append("TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '").append(sqlLiteral(actStartDate)).append("'")
							.append(")")
							.append(" OR (")
							.append("TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '").append(sqlLiteral(actStartDate)).append("' AND ").append("TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '").append(sqlLiteral(actEndDate)).append("'")
							.append(")")
							.append(")").toString();
					}
				}
				
				if(specialActType != 9)
				{
					if(specialQuery.length() != 0)specialQuery = new StringBuilder(specialQuery).append(" AND ").toString();
					specialQuery = new StringBuilder(specialQuery).append("act_type = ").append(specialActType).toString();
				}
				Collection<IntegralActSpecialBean>  specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);
				if(specialId == 0)
		        {
		        	for(Iterator<IntegralActSpecialBean> iterator = specialBeans.iterator(); iterator.hasNext();)
		        	{
		        		IntegralActSpecialBean specialBean = iterator.next();
		        		specialId = specialBean.getId();
		        		break;
		        	}
		        }

				
				ReaderBean readerBean = null;
				int readerFlag=0;
				String rdname="";
				String rdlib="";
				int rdscore=0;
				boolean isFind=false;
				if((rdid.length() != 0))
				{
					int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
					if (isSupplementCard == 1)
					{
						try
						{
							DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
						}
						catch (ObjectNotFoundException e)
						{
							try
							{
								DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
							}
							catch (ObjectNotFoundException e1)
							{
								try
								{
									String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(rdid);
									if (rdid2.length() != 0){rdid = rdid2;}
								}
								catch (Exception e2){}
							}
						}
					}
				}
				if(rdid.length() != 0){
					try{
						
						readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						readerBean.setUserFlag(1);
						rdlib = readerBean.getRdlib();
						rdname = readerBean.getRdname();
						rdscore = readerBean.getRdscore();
						readerFlag = 1;
						isFind = true;
					}
					catch (ObjectNotFoundException e) 
					{
						try
						{
							readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							readerBean.setUserFlag(0);
							rdlib = readerBean.getRdlib();
							rdname = readerBean.getRdname();
							rdscore = readerBean.getRdscore();
							readerFlag = 0;
							isFind = true;
						} 
						catch (ObjectNotFoundException ex) 
						{
							message = new StringBuilder("查找不到证号：").append(rdid).append("的读者！").toString();
						}
					}
				}
				
				IntegralActSpecialBean integralActSpecialBean = null;
				String specialName = "";
				int actType = 0;
				int actScores = 0;
				int laterScore = 0;
				int onTimeScore = 0;
				int leaveEarlyScore = 0;
				int totalScore = 0;
				Timestamp signStartTime = now;
				Timestamp actStartTime = now;
				Timestamp actEndTime = now;
				if(specialId != 0){
					try{
						integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
						specialName = integralActSpecialBean.getName();
						actType = integralActSpecialBean.getActType();
						actScores = integralActSpecialBean.getActScores();
						laterScore = integralActSpecialBean.getLaterScore();
						onTimeScore = integralActSpecialBean.getOnTimeScore();
						leaveEarlyScore = integralActSpecialBean.getLeaveEarlyScore();
						signStartTime = integralActSpecialBean.getSignStartTime();
						// This branch gives the record its start and end from the special's
						// sign-in start and end times. For type 2 specials the session times set
						// below replace them.
						actStartTime = integralActSpecialBean.getSignStartTime();
						actEndTime = integralActSpecialBean.getSignEndTime();
					} catch(Exception e){
						
					}
				}
				
				
				if (cmd.equals("increase") && isFind)
				{
					boolean isActionFind = false;
					boolean isSignTimePass = false;
					if(actType != 2){
						if(now.after(signStartTime)){
							isSignTimePass = true;
						}
						try{
							DAOFactory.getReaderActionDAO().getBeanBySpecialId(specialId, rdid);
							isActionFind = true;
						} catch(Exception e){
							//NullOp
						}
					}
					else{
						try {
							DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
							Timestamp arrangeActionDate = dateArrangeBean.getActionDate();
							String signStartTimeStr = dateArrangeBean.getSignStartTime();
							if(signStartTimeStr == null) signStartTimeStr = "";
							String actionDateStr = DateUtil.formatDate(arrangeActionDate);
							signStartTime = DateUtil.changeTimestamp(new StringBuilder(actionDateStr).append(" ").append(signStartTimeStr).append(":00").toString());
							if(now.after(signStartTime)){
								isSignTimePass = true;
							}
							
							String actStart = dateArrangeBean.getStartTime();
							String actEnd = dateArrangeBean.getEndTime();
							String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
							if(actStart == null) actStart = "";
							actStart = actStart.trim();
							if(actStart.length() == 0){
								actStart = "00:00:00";
							}else{
								actStart = new StringBuilder(actStart).append(":00").toString();
							}
							if(actEnd == null) actEnd = "";
							actEnd = actEnd.trim();
							if(actEnd.length() == 0){
								actEnd = "00:00:00";
							}else{
								actEnd = new StringBuilder(actEnd).append(":00").toString();
							}
							actStartTime = DateUtil.changeTimestamp(new StringBuilder(actionDate).append(" ").append(actStart).toString());
							actEndTime = DateUtil.changeTimestamp(new StringBuilder(actionDate).append(" ").append(actEnd).toString());
						} catch (Exception e2) {}
						
						try{
							String limit = new StringBuilder("rdid = '").append(sqlLiteral(rdid)).append("' AND special_id =")
									.append(specialId).append(" AND date_id = ").append(dateId).toString();
							DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit);
							isActionFind = true;
						} catch(Exception e){
							//NullOp
						}
					}
					
					// Only the time check blocks scoring here; isActionFind is read later, only to
					// decide whether to create a record.
					if(!isSignTimePass){
						message = new StringBuilder("当前时间还未到签到开始时间：").append(DateUtil.formatWatchTime(signStartTime)).append("，不允许补充加分").toString();
					}
					else{
						int attendScore = 0;
						if(attendanceState == 1){//正常签到
							totalScore = actScores + onTimeScore;
							attendScore = onTimeScore;
						} else if(attendanceState == 2){//迟到
							totalScore = actScores + laterScore;
							attendScore = laterScore;
						} else if(attendanceState == 4){//早退
							totalScore = actScores + leaveEarlyScore;
							attendScore = leaveEarlyScore;
						}
						int maxEnterForNumber = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
						maxEnterForNumber ++;
						String content = new StringBuilder("手工补充加分，活动名称：").append(specialName).append("，活动得分：").append(actScores)
								.append("，考勤得分：").append(attendScore).append("，总得分：").append(totalScore).append("）").toString();
						message = new StringBuilder("补充加分成功！活动名称：").append(specialName).append("，活动得分：").append(actScores)
								.append("，考勤得分：").append(attendScore).append("，总得分：").append(totalScore).append("）").toString();
						
						int dateActMaxScore = DAOFactory.getPIntegralDAO().getDateActMaxScore(curLibcode);
						// Same daily cap as in sign-in. For example, cap 20 with 18 already earned
						// today turns a totalScore of 6 into 2.
						if(dateActMaxScore != 0 && totalScore > 0){
							String today = DateUtil.formatDate(now);
							String limit = new StringBuilder("rdid = '").append(sqlLiteral(rdid))
									.append("' AND TO_CHAR(create_time, 'YYYY-MM-DD') = '").append(today)
									.append("' AND log_type = '001' AND scores > 0 AND libcode = '").append(curLibcode)
									.append("'").toString();
							int totalActScore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit);
							if ((totalScore + totalActScore) > dateActMaxScore) {
								totalScore = dateActMaxScore - totalActScore;
								if (totalScore < 0) totalScore = 0;
								content = new StringBuilder(content).append("，受当天活动最大增加积分限制，本次仅增加积分：").append(totalScore).toString();
								message = new StringBuilder(message).append("，受当天活动最大增加积分限制，本次仅增加积分：").append(totalScore).toString();
							}
						}
						
						// With no existing record, one is created. With one, the score change,
						// system log and message still happen, but no second record is added.
						if(!isActionFind){
							DAOFactory.getReaderActionDAO().create(specialId, rdid, rdname, libcode, now, 0, attendScore, now, attendanceState, 1, curUser, "", dateId, maxEnterForNumber, "", totalScore, "", "", "", carryNum, 0, 0, "", "", "", "", "", "", actStartTime, actEndTime);
						}
						
						SystemUtil.changeRdscore(rdid, totalScore, curLibcode, specialId, content, curUser, createIp);
						isSuccess = 1;
						
						String logContent = new StringBuilder("活动名称:").append(specialName).append("（").append(totalScore).append("分）").toString();
						SystemUtil.createSystemLog(curLibcode, 165, logContent, curUser, createIp, now);
						String messageContent = new StringBuilder("工作人员手工补充加分，活动名称：").append(specialName).append("，活动得分：").append(actScores)
								.append("，考勤得分：").append(attendScore).append("，总得分：").append(totalScore).append("）。").toString();
						SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
					}
				}
				
				Collection<DateArrangeBean> dateArrangeBeans = new ArrayList<DateArrangeBean>();
				String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
		        String limit = new StringBuilder("special_id = ").append(specialId).append(" AND libcode = '").append(libcode).append("'").toString();
				if(actType == 2){
					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
				}
				
				target = "increaseScore";
				request.setAttribute("Message", message);
				request.setAttribute("PLibcodeBeans", pLibcodeBeans);
				request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
				request.setAttribute("ChildCategoryBeans", childCategoryBeans);
				request.setAttribute("CategoryId", categoryId);
				request.setAttribute("SpecialActType", specialActType);
				request.setAttribute("TimeName", timeName);
			    request.setAttribute("ActStartDate", actStartDate);
			    request.setAttribute("ActEndDate", actEndDate);
			    request.setAttribute("Libcode", libcode);
			    request.setAttribute("IntegralActSpecialBeans", specialBeans);
			    request.setAttribute("DateArrangeBeans", dateArrangeBeans);
			    request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
			    request.setAttribute("ReaderBean", readerBean);
			    request.setAttribute("IsSuccess", isSuccess);
			    request.setAttribute("DateId", dateId);
			
			} else if(actionCmd.equals("listIntegral")){
				// Score log list. It filters and pages the log entries for the admin's libcode and
				// also handles batch delete, which reverses each entry's score, and manual add or
				// deduct by item.
				permission.ensureCanIntegralLogManage();
				
				String libcode = ParamUtil.getParameter(request, "libcode");
				String logType = ParamUtil.getParameter(request, "logType"); 
				String searchName = ParamUtil.getParameter(request, "searchName");
				String searchKey = ParamUtil.getParameter(request, "searchKey");
				String startTime = ParamUtil.getParameter(request, "startTime");
				String endTime = ParamUtil.getParameter(request, "endTime");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String cmd = ParamUtil.getParameter(request, "cmd");
		    	
		    	int offset = ParamUtil.getParameterInt(request, "offset", 0);
		    	// A page holds 20 rows by default. offset is passed straight to the DAO, together
		    	// with rows.
		    	int rows = ParamUtil.getParameterInt(request, "rows", 20);
		    	
		    	int increaseItemId = ParamUtil.getParameterInt(request, "increaseItemId", 0);
		    	int decreaseItemId = ParamUtil.getParameterInt(request, "decreaseItemId", 0);
		    	
		    	if (StringUtil.isForbiddenString(logType)) logType = "";
		        if (StringUtil.isForbiddenChar(logType)) logType = "";
		        if (StringUtil.isForbiddenString(searchName)) searchName = "";
		        if (StringUtil.isForbiddenChar(searchName)) searchName = "";
		        if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
		        if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
		        if (StringUtil.isForbiddenString(startTime)) startTime = "";
		        if (StringUtil.isForbiddenChar(startTime)) startTime = "";
		        if (StringUtil.isForbiddenString(endTime)) endTime = "";
		        if (StringUtil.isForbiddenChar(endTime)) endTime = "";
		        if (StringUtil.isForbiddenString(rdid)) rdid = "";
		        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
		        
		        // The posted libcode is overwritten, so the list and every change stay within the
		        // admin's own libcode.
		        libcode = curLibcode;
				String limit = "";
				String sort = "create_time";
				String order = "DESC";
				if(libcode.length() != 0){
					limit = new StringBuilder("libcode = '").append(libcode).append("'").toString();
				}
				
				if(searchKey.length() != 0){
					if(limit.length() != 0)limit = new StringBuilder(limit).append(" AND ").toString();
					// searchName picks the column for an exact match on searchKey: rdid,
					// create_user or create_ip.
					if(searchName.equals("rdid")){
						limit = new StringBuilder(limit).append(" rdid = '").append(sqlLiteral(searchKey)).append("'").toString();
					}
					else if(searchName.equals("createUser")){
						limit = new StringBuilder(limit).append(" create_user = '").append(sqlLiteral(searchKey)).append("'").toString();
					}
					else if(searchName.equals("createIp")){
						limit = new StringBuilder(limit).append(" create_ip = '").append(sqlLiteral(searchKey)).append("'").toString();
					}
				}
				if(logType.length() != 0){
					if(limit.length() != 0)limit = new StringBuilder(limit).append(" AND ").toString();
					limit = new StringBuilder(limit).append("log_type = '").append(sqlLiteral(logType)).append("'").toString();
				}
				
				
				
				ReaderBean readerBean = null;
				int rdscore = 0;
				if(cmd.equals("deleteBatch")){
					// Batch delete needs the system admin permission in addition to log
					// management.
					permission.ensureCanAdminSystem();
					String[] idsArray = request.getParameterValues("ids");
					int success=0;
					for(int i=0;i<idsArray.length;i++){
						String ids = idsArray[i];
						// A non-numeric id throws outside the inner try, so the rest of the batch
						// stops and the error page is shown. Entries before it stay deleted. With
						// no ids parameter the array is null, and the length access also ends on
						// the error page.
						int id = Integer.parseInt(ids);
						try {
							IntegralLogBean logBean = DAOFactory.getIntegralLogDAO().getBean(id);
							String logContent = logBean.getContent();
							String logRdid = logBean.getRdid();
							// The reversal is the log's score negated: deleting a +10 entry
							// subtracts 10, and deleting a -5 entry adds 5.
							int scores = -logBean.getScores();
							if (scores != 0)
							{
								try
								{
									DAOFactory.getReaderDAO().findByPrimaryKey(logRdid);
									if (scores < 0)
									{
										ReaderBean logReaderBean = DAOFactory.getReaderDAO().getBean(logRdid);
										int logRdscore = logReaderBean.getRdscore();
										// A subtraction stops at a non-negative balance. For
										// example, balance 6 and reversal -10 becomes -6, leaving
										// 0. A balance that is already negative is not limited.
										if (logRdscore >= 0 && (logRdscore + scores) < 0)
										{
											scores = -logRdscore;
										}
									}
									DAOFactory.getReaderDAO().updateReaderScore(logRdid, scores);
								}
								catch (ObjectNotFoundException e)
								{
									try
									{
										DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(logRdid);
										if (scores < 0)
										{
											ReaderBean logReaderBean = DAOFactory.getReaderDAO().getTmpReaderBean(logRdid);
											int logRdscore = logReaderBean.getRdscore();
											if (logRdscore >= 0 && (logRdscore + scores) < 0)
											{
												scores = -logRdscore;
											}
										}
										// Temporary readers are updated through the temporary
										// reader DAO. If logRdid is in neither table, the score is
										// left alone but the log entry is still deleted.
										DAOFactory.getTmpReaderDAO().updateReaderScore(logRdid, scores);
									} 
									catch (ObjectNotFoundException e1)
									{
										
									}
								}
							}
							
							// Each entry is deleted, logged as type 166 and messaged to its reader
							// in turn. If any step fails, the entry is skipped and not counted. A
							// score change made before the failure stays in place.
							DAOFactory.getIntegralLogDAO().delete(id);
							SystemUtil.createSystemLog(curLibcode, 166, logContent, curUser, createIp, now);
							String messageContent = new StringBuilder("工作人员删除读者积分日志，内容：").append(logContent)
									.append("，日志积分：").append(logBean.getScores()).append("。").toString();
							SystemUtil.createMessage(logRdid, curLibcode, messageContent, curUser, now, 0);
							
							
							success++;
						} catch (Exception e) {}
						
					}
					message = new StringBuilder("删除成功 (").append(success).append(")！").toString();
				}
				// Runs when searching by rdid with a key or when rdid is posted. The reader is
				// loaded by searchKey, but scores change for rdid, so both must name the same
				// reader for the panel and the change to agree.
				if((searchName.equals("rdid") && (searchKey.length() != 0)) || rdid.length() != 0){
					boolean isFind = false;
					String rdlib="";
					int readerFlag=0;
					try{
						readerBean = DAOFactory.getReaderDAO().getBean(searchKey);
						readerBean.setUserFlag(1);
						rdlib = readerBean.getRdlib();
						rdscore = readerBean.getRdscore();
						readerFlag = 1;
						isFind = true;
					}
					catch (ObjectNotFoundException e) {
						try{
							readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(searchKey);
							readerBean.setUserFlag(0);
							rdscore = readerBean.getRdscore();
							isFind = true;
						} catch(ObjectNotFoundException ex){
							
						}
					}
					
					
					// Adds the item's points only if they are positive. A zero or negative item
					// changes nothing and leaves the message as it was. Any error, such as an
					// unknown item ID, goes into the message, not the error page.
					if(cmd.equals("increaseScore")){
						try {
							IntegralItemBean itemBean = DAOFactory.getIntegralItemDAO().getById(increaseItemId);
							int scores = itemBean.getScores();
							String itemName = itemBean.getName();
							String content = new StringBuilder("手工加分，项目：").append(itemName).append("（").append(scores).append("分）").toString();
							if(scores > 0){
								SystemUtil.changeRdscore(rdid, scores, curLibcode, 0, content, curUser, createIp);
								message = new StringBuilder("操作成功！").append(content).toString();
								SystemUtil.createSystemLog(curLibcode, 167, content, curUser, createIp, now);
								String messageContent = new StringBuilder("工作人员手工加分，项目：").append(itemName).append("（").append(scores).append("分）。").toString();
								SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
								
								// Reloads the reader after the change so the view shows the new
								// balance.
								try{
									readerBean = DAOFactory.getReaderDAO().getBean(searchKey);
									readerBean.setUserFlag(1);
								}
								catch (ObjectNotFoundException e) {
									try{
										readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(searchKey);
										readerBean.setUserFlag(0);
									} catch(ObjectNotFoundException ex){
										
									}
								}
							}
							
						} catch (Exception e) {
							message = new StringBuilder("操作异常：").append(e.toString()).toString();
						}
						
						
					}
					
					if(cmd.equals("decreaseScore")){
						try {
							IntegralItemBean itemBean = DAOFactory.getIntegralItemDAO().getById(decreaseItemId);
							// Item scores are stored positive and negated here; for example, an
							// item worth 8 gives -8.
							int scores = -itemBean.getScores();
							String itemName = itemBean.getName();
							String content = new StringBuilder("手工扣分，项目：").append(itemName).append("（").append(scores).append("分）").toString();
							// A balance of 0 or less blocks the deduction; the explanatory message
							// stays because the block below is skipped.
							if(rdscore <= 0){
								message = new StringBuilder("读者积分为").append(rdscore).append("，不允许再扣积分了。").toString();
							}
							if(scores < 0 && rdscore > 0){
								// The deduction is cut to the balance; for example, balance 5 with
								// -8 becomes -5, leaving 0. The content text is rebuilt so the log
								// shows the amount actually deducted.
								if(rdscore + scores < 0){
									scores = -rdscore;
									content = new StringBuilder("手工扣分，项目：").append(itemName).append("（").append(scores).append("分）").toString();
								}
								SystemUtil.changeRdscore(rdid, scores, curLibcode, 0, content, curUser, createIp);
								// Writes a '002' log entry here, in addition to the changeRdscore
								// call. readerBean must be loaded, or getRdname throws, and the
								// error appears as an operation error message.
								DAOFactory.getIntegralLogDAO().create(curLibcode, rdid, readerBean.getRdname(), readerBean.getUserFlag(), "002", 0, scores, content, curUser, createIp, now);
								message = new StringBuilder("操作成功！").append(content).toString();
								
								SystemUtil.createSystemLog(curLibcode, 168, content, curUser, createIp, now);
								String messageContent = new StringBuilder("工作人员手工扣分，项目：").append(itemName).append("（").append(scores).append("分）。").toString();
								SystemUtil.createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
								
								try{
									readerBean = DAOFactory.getReaderDAO().getBean(searchKey);
									readerBean.setUserFlag(1);
								}
								catch (ObjectNotFoundException e) {
									try{
										readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(searchKey);
										readerBean.setUserFlag(0);
									} catch(ObjectNotFoundException ex){
										
									}
								}
							}
							
							
						} catch (Exception e) {
							message = new StringBuilder("操作异常：").append(e.toString()).toString();
						}
						
					}
					
				}
				
				// Compares 'YYYY-MM-DD HH24:MI:SS' strings, so inputs must use that layout to
				// order correctly. An end time sent without a start time is ignored.
				if(startTime.length() != 0){
					if(limit.length() != 0)limit = new StringBuilder(limit).append(" AND ").toString();
					if(endTime.length() != 0){
						limit = new StringBuilder(limit).append("TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') >= '").append(sqlLiteral(startTime)).append("'")
								.append(" AND TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') <= '").append(sqlLiteral(endTime)).append("'").toString();
					}else{
						limit = new StringBuilder(limit).append("TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') >= '").append(sqlLiteral(startTime)).append("'").toString();
					}
				}
				
				// The count uses the same filter as the page, so the pager's total matches the
				// list; entries are newest first.
				int totalBeans = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(limit);
				Collection<IntegralLogBean> integralLogBeans = DAOFactory.getIntegralLogDAO().getBeansByLimit(offset, rows, sort, order, limit);

				// Active items (state 1) of the admin's libcode fill the add drop-down (flag 1)
				// and the deduct drop-down (flag 0).
				String increaseLimit = new StringBuilder("libcode = '").append(libcode).append("' AND flag = 1 AND state = 1").toString();
				String decreaseLimit = new StringBuilder("libcode = '").append(libcode).append("' AND flag = 0 AND state = 1").toString();
				Collection<IntegralItemBean> increaseIntegralItemBeans = DAOFactory.getIntegralItemDAO().getBeans(increaseLimit);
				Collection<IntegralItemBean> decreaseIntegralItemBeans = DAOFactory.getIntegralItemDAO().getBeans(decreaseLimit);
				
				
				target = "listIntegral";
				request.setAttribute("Message", message);
				request.setAttribute("Rows", rows);
			    request.setAttribute("offset", offset);
			    request.setAttribute("ReaderBean", readerBean);
			    request.setAttribute("TotalBeans", totalBeans);
			    request.setAttribute("IntegralLogBeans", integralLogBeans);
			    request.setAttribute("IncreaseIntegralItemBeans", increaseIntegralItemBeans);
			    request.setAttribute("DecreaseIntegralItemBeans", decreaseIntegralItemBeans);
			    request.setAttribute("LogType", logType);
			    request.setAttribute("SearchName", searchName);
			    request.setAttribute("SearchKey", searchKey);
			    request.setAttribute("StartTime", startTime);
				request.setAttribute("EndTime", endTime);
			    
			} else if(actionCmd.equals("listIntegralItem")){
				// Score items for the admin's libcode. Depending on cmd, it adds, loads one for
				// editing, updates, deletes or batch-deletes, then lists one page sorted by code.
				permission.ensureCanIntegralItemsList();
				
		    	String libcode = ParamUtil.getParameter(request, "libcode");
		    	int id = ParamUtil.getParameterInt(request, "id", 0);
		    	int flag = ParamUtil.getParameterInt(request, "flag", 1);
		    	String code = ParamUtil.getParameter(request, "code");
		    	String name = ParamUtil.getParameter(request, "name");
		    	int scores = ParamUtil.getParameterInt(request, "scores", 0);
		    	String content = ParamUtil.getParameter(request, "content");
		    	int state = ParamUtil.getParameterInt(request, "state", 1);
		    	int offset = ParamUtil.getParameterInt(request, "offset", 0);
		    	int rows = ParamUtil.getParameterInt(request, "rows", 15);
		    	String cmd = ParamUtil.getParameter(request, "cmd");
		    	
		    	if (StringUtil.isForbiddenString(code)) code = "";
		        if (StringUtil.isForbiddenChar(code)) code = "";
		        if (StringUtil.isForbiddenString(name)) name = "";
		        if (StringUtil.isForbiddenChar(name)) name = "";
		        
		        libcode = curLibcode;
		        String limit = "";
		        IntegralItemBean integralItemBean = null;
		        // Code must be unique within the libcode first, then name; the first clash sets
		        // its message and nothing is created. A new item is logged as type 130.
		        if(cmd.equals("add")){
		        	permission.ensureCanIntegralItemsAdd();
		        	try {
						String checkSql = new StringBuilder("libcode = '").append(libcode).append("' AND code = '").append(sqlLiteral(code))
						.append("'").toString();
						int checkNumber = DAOFactory.getIntegralItemDAO().getNumberOfBeansByLimit(checkSql);
						if(checkNumber == 0){
							checkSql = new StringBuilder("libcode = '").append(libcode).append("' AND name = '").append(sqlLiteral(name))
							.append("'").toString();
							checkNumber = DAOFactory.getIntegralItemDAO().getNumberOfBeansByLimit(checkSql);
							if(checkNumber == 0){
								IntegralItemBean itemBean = new IntegralItemBean();
								itemBean.setLibcode(libcode);
								itemBean.setCode(code);
								itemBean.setFlag(flag);
								itemBean.setName(name);
								itemBean.setScores(scores);
								itemBean.setContent(content);
								itemBean.setState(state);
								DAOFactory.getIntegralItemDAO().create(itemBean);
								message = "项目名称添加成功！";
								SystemUtil.createSystemLog(curLibcode, 130, name, curUser, createIp, now);
							}
							else{
								message = "名称已经存在，不允许重复！";
							}
						}
						else{
							message = "代码号已经存在，不允许重复！";
						}
					} catch (Exception e) {
						message = new StringBuilder("添加失败：").append(e.toString()).toString();
					}
		        }
		        else if(cmd.equals("edit")){
		        	permission.ensureCanIntegralItemsUpdate();
		        	
		        	// Loads the item for the edit form; an error here, such as an unknown id,
		        	// leaves execute on the error page.
		        	integralItemBean = DAOFactory.getIntegralItemDAO().getById(id);
		        }
		        else if(cmd.equals("update")){
		        	permission.ensureCanIntegralItemsUpdate();
		        	try {
		        		// The update goes ahead while isFind stays false. isFind becomes true when
		        		// another item id holds the posted code. It also becomes true when this
		        		// item's own record is the only one with that code and another item id
		        		// holds the posted name.
		        		boolean isFind = false;
						String checkSql = new StringBuilder("libcode = '").append(libcode).append("' AND code = '").append(sqlLiteral(code))
						.append("'").toString();
						Collection<IntegralItemBean> integralItemBeans = DAOFactory.getIntegralItemDAO().getBeans(checkSql);
						if(integralItemBeans.size() != 0){
							for (Iterator<IntegralItemBean> iterator = integralItemBeans.iterator(); iterator.hasNext();) {
								IntegralItemBean itemBean = iterator.next();
								if(itemBean.getId() == id) {
									// Rows with the edited item's own id are skipped, so keeping
									// the same code or name is not treated as a clash.
									;
								}
								else{
									isFind = true;
									break;
								}
							}
							if(!isFind){
								checkSql = new StringBuilder("libcode = '").append(libcode).append("' AND name = '").append(sqlLiteral(name))
								.append("'").toString();
								integralItemBeans = DAOFactory.getIntegralItemDAO().getBeans(checkSql);
								if(integralItemBeans.size() != 0){
									isFind = false;
									for (Iterator<IntegralItemBean> iterator = integralItemBeans.iterator(); iterator.hasNext();) {
										IntegralItemBean itemBean = iterator.next();
										if(itemBean.getId() == id) {
											;
										}
										else{
											isFind = true;
											break;
										}
									}
									if(isFind){
										message = "名称已经存在，不允许重复！";
									}
								}
								else{
									message = "代码号已经存在，不允许重复！";
								}
							}
						}
						if(!isFind){
							IntegralItemBean itemBean = new IntegralItemBean();
							itemBean.setId(id);
							itemBean.setLibcode(libcode);
							itemBean.setCode(code);
							itemBean.setFlag(flag);
							itemBean.setName(name);
							itemBean.setScores(scores);
							itemBean.setContent(content);
							itemBean.setState(state);
							// Writes every field from the request, so fields not posted are
							// overwritten with the ParamUtil defaults, such as state 1 and scores
							// 0.
							DAOFactory.getIntegralItemDAO().update(itemBean);
							message = "项目名称修改成功！";
							SystemUtil.createSystemLog(curLibcode, 131, name, curUser, createIp, now);
						}
						
						
					} catch (Exception e) {
						message = new StringBuilder("修改失败：").append(e.toString()).toString();
					}
		        }
		        else if(cmd.equals("delete")){
		        	permission.ensureCanIntegralItemsDelete();
		        	try {
						// The item is read first so its name can go into the type 132 system log.
						// Any failure, such as an unknown id, is reported in the message.
						integralItemBean = DAOFactory.getIntegralItemDAO().getById(id);
						name = integralItemBean.getName();
						DAOFactory.getIntegralItemDAO().deleteById(id);
						message = "项目名称删除成功！";
						SystemUtil.createSystemLog(curLibcode, 132, name, curUser, createIp, now);
					} catch (Exception e) {
						message = new StringBuilder("添加失败：").append(e.toString()).toString();
					}
		        }
		        else if(cmd.equals("deleteBatch")){
		        	permission.ensureCanIntegralItemsDelete();
		        	
		        	String[] idsArray = request.getParameterValues("ids");
					int success=0;
					// Each id is deleted on its own and failures are skipped. A non-numeric id
					// throws to the error page, and one system log records the count when at least
					// one delete succeeded.
					for(int i=0;i<idsArray.length;i++){
						String ids = idsArray[i];
						int itemId = Integer.parseInt(ids);
						try {
							DAOFactory.getIntegralItemDAO().deleteById(itemId);
							success++;
						} catch (Exception e) {}
						
					}
					message = new StringBuilder("删除成功记录").append(success).append("！").toString();
					if(success != 0){
						SystemUtil.createSystemLog(curLibcode, 132, new StringBuilder("删除记录数量:").append(success).toString(), curUser, createIp, now);
					}
		        }
		        
		        // Filters by the admin's libcode; an empty libcode leaves the filter empty and
		        // lists every item.
		        if(libcode.length() != 0){
					limit = new StringBuilder("libcode = '").append(libcode).append("'").toString();
				}
		        int totalBeans = DAOFactory.getIntegralItemDAO().getNumberOfBeansByLimit(limit);
		        // 15 rows per page by default, ordered by code.
		        Collection<IntegralItemBean> integralItemBeans = DAOFactory.getIntegralItemDAO().getBeansByLimit(offset, rows, "code", limit);
		        Collection pLibcodeBens = DAOFactory.getPLibcode().getBeans();
		        
		        
		        target = "listIntegralItem";
				request.setAttribute("Message", message);
				request.setAttribute("PLibcodeBeans", pLibcodeBens);
				request.setAttribute("Rows", rows);
			    request.setAttribute("offset", offset);
			    request.setAttribute("TotalBeans", totalBeans);
			    request.setAttribute("IntegralItemBeans", integralItemBeans);
			    request.setAttribute("IntegralItemBean", integralItemBean);
		     
				
			}
		}
		
		catch(Exception e)
	    {
	      // Every exception, including the not-logged-in and permission failures, ends here. Its
	      // message is stored as a global ActionError keyed errors.unknow.error, and the "error"
	      // forward is used.
	      System.err.println("Setting target to error");
	      target = new String("error");
	      ActionErrors errors = new ActionErrors();
	      errors.add("org.apache.struts.action.GLOBAL_ERROR",
	                 new ActionError("errors.unknow.error", e.getMessage()));
	      if(!errors.isEmpty()) saveErrors(request, errors);
	    }
		// findForward returns null if the mapping has no forward of that name.
		return (mapping.findForward(target));
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal; for example,
	 * O'Neil becomes O''Neil. StringUtils.replace returns null for null input.
	 */
	private static String sqlLiteral(String value)
	{
		return StringUtils.replace(value, "'", "''");
	}
}
