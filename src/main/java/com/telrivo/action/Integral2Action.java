/*
 * Serves the reader-facing pages for library activities (called "specials" here) and reader
 * self-service, choosing the work by the actionCmd request parameter. Each branch reads request
 * parameters and the logged-in ReaderBean kept in the session under "SessionReaderBean", calls the
 * DAOs from DAOFactory, stores its results as request attributes and sets target to a forward
 * name, which execute resolves through the ActionMapping at the end. Commands that need a login
 * send the browser to index.do and return null when no reader is in the session. Any exception
 * thrown inside the main try block turns into the "error" forward with a Message attribute. The
 * checkRdid branch writes its XML reply straight to the response, and the mobile case of viewSP
 * redirects instead of forwarding.
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionRemarkBean;
import com.telrivo.db.ActionVolunteerBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PIntegralBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.SessionBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.TokenProcessor;
import com.telrivo.util.WebHandler;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action with no fields, so each request's state lives only in execute's locals, the HTTP
 * session and the database.
 */
public class Integral2Action
    extends Action {
  /**
   * Nothing to set up; Struts creates the instance and calls execute once per request.
   */
  public Integral2Action() {

  }

  /**
   * The single entry point: it normalises the request, takes the one branch that matches actionCmd
   * and returns the forward named by target, or null once a redirect or direct write has already
   * produced the response. The GBK encoding has to be set before any parameter is read, because it
   * applies only to parameters decoded after it is set.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {

    //设置对传入参数 request 进行编码设置
    request.setCharacterEncoding("GBK");
    //默认成功后转向"success"
    String target = new String("success");
    //如果用户请求取消
    //返回"success"的ActionForward
    if (this.isCancelled(request)) {
	// A cancelled form goes straight to "success" without touching the session or the database.
	return mapping.findForward("success");
    }
    // Every branch runs inside this try, so a DAO lookup that throws (for example a missing id)
    // ends in the "error" forward rather than a raw servlet error.
    try {
	// A null method is treated as empty, and the check below then rejects it.
	String method = request.getMethod();
	if (method == null) {
	    method = "";
	}
	// Only these six verbs go on; any other method gets a null forward, so no view is rendered for
	// it.
	if (! (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("get")
	       || method.equalsIgnoreCase("head") ||
	       method.equalsIgnoreCase("trace") ||
	       method.equalsIgnoreCase("connect") ||
	       method.equalsIgnoreCase("options"))) {
	    // Returning null tells Struts that the response has been handled and no forward is wanted.
	    return null;
	}

      // When this is 1, the preAddVolunteer, updateActionReader and updateReader commands require
      // a valid Struts token. isTokenValid is called with reset true, so each token is consumed
      // and a resubmitted form fails the check.
      int isValidateToken = NetOfficeConfig.getIsValidateToken();
      TokenProcessor tokemProcessor = TokenProcessor.getInstance();
	//获得当前的用户Session,如果不存在，就新建一个
	HttpSession session = request.getSession(true);
	String sessionLibcode = (String) session.getAttribute("SessionLibcode");
	if (sessionLibcode == null) {
	    sessionLibcode = "";
	}
	if (StringUtil.isForbiddenString(sessionLibcode)) {
	    sessionLibcode = "";
	}
	if (StringUtil.isForbiddenChar(sessionLibcode)) {
	    sessionLibcode = "";
	}

	//获取用户请求的命令
	String actionCmd = ParamUtil.getParameter(request, "actionCmd");
	// A single timestamp is taken once per request and reused for every deadline comparison and
	// every created record, so all rows written by one request share the same instant.
	Timestamp now = DateUtil.getCurrentCNTimestamp();

	String message = "";
      NetOfficeConfig.getLibraryCodes();
	//根据actionCmd的不同进行相相应的处理
	if (actionCmd.equals("viewSP")) {
	    //查看专题
	    int id = ParamUtil.getParameterInt(request, "id");
	    // Passed through unchanged to the view as IsWh.
	    int isWh=ParamUtil.getParameterInt(request, "isWh",0);

	    // 0 means no session is selected; a non-zero value picks the dated session whose capacity
	    // and counts fill the Time* attributes below.
	    int dateId = ParamUtil.getParameterInt(request, "dateId",0);

	    // Only the value "createRemark" triggers any work inside viewSP; other values just display
	    // the page.
	    String cmd = ParamUtil.getParameter(request, "cmd");
	    String remark = ParamUtil.getParameter(request, "remark");
	    // Passed back to the view as IsRecommend.
	    int isRecommend = ParamUtil.getParameterInt(request, "isRecommend",0);

	    // A non-empty lang parameter that passes both forbidden checks replaces the session's
	    // language and is remembered there for later requests; otherwise the stored SessionLang is
	    // used, or empty when none is stored.
	    String lang = ParamUtil.getParameter(request, "lang");
	    String sessionLang = (String) session.getAttribute("SessionLang");
	    if (sessionLang == null) {
		sessionLang = "";
	    }



	    if (StringUtil.isForbiddenString(lang)) {
		lang = "";
	    }
	    if (StringUtil.isForbiddenChar(lang)) {
		lang = "";
	    }
	    if (lang.length() != 0) {
		session.setAttribute("SessionLang", lang);
		sessionLang = lang;
	    }

	    // With the default moderation option set to 1, browsers that CommonUtil.checkＭobile
	    // recognises from the lower-cased User-Agent are redirected to the mobile view of the same
	    // activity id, and nothing else in this branch runs.
	    int defaultModerationOption = NetOfficeConfig.
			      getDefaultModerationOption();
	    if (defaultModerationOption == 1) {
		String userAgent = request.getHeader("USER-AGENT");
		if (userAgent == null) {
		    userAgent = "";
		}
		userAgent = userAgent.toLowerCase();
		if (CommonUtil.checkＭobile(userAgent)) {
		    response.sendRedirect("../mb/weixin.do?cmd=viewAction&id=" +
					  id);
		    return null;
		}
	    }

	    // The special is loaded by the id parameter, and its own id is used from here on as
	    // specialId.
	    IntegralActSpecialBean integralActSpecialBean = DAOFactory.
		getIntegralActSpecialDAO().getBean(id);

          System.out.println("viewSP: AAAAAAAAAAA");

	    int specialId = integralActSpecialBean.getId();
	    String actLibcode = integralActSpecialBean.getLibcode();
	    String actionSite = integralActSpecialBean.getActionSite();
	    String notifyDesc = integralActSpecialBean.getNotifyDesc();
	    // Number of extra people each registrant may bring. When it is above 0, every count below
	    // adds the carried people to the registration count.
	    int specialCarryNum = integralActSpecialBean.getCarryNum();

	    if (notifyDesc == null) {
		notifyDesc = "";
	    }

	    String clientIP = request.getRemoteAddr();
	    if (actionSite == null) {
		actionSite = "";
	    }
	    actionSite = actionSite.trim();

	    // Stays an empty list unless the special has dated sessions (actType 2), so the view
	    // always receives a collection.
	    Collection dateArrangeBeans = new ArrayList();

	    // Null for a visitor who has not logged in; viewing is allowed, but remarks need a login.
	    ReaderBean readerBean = (ReaderBean)session.getAttribute(
		"SessionReaderBean");

	    boolean isRegisterSuccess = false;

	    String guestEnterForMessage = "";
	    int isEnterForInterTime = ConfigUtil.getConfigNumberByName("isEnterForInterTime");

	    // Posting a remark from the view page needs a login and a registration for this special,
	    // and each registration may carry only one remark. getBeanBySpecialId throws
	    // ObjectNotFoundException when the reader has not registered, which leaves actionId at 0
	    // and skips the remark step.
	    if (cmd.equals("createRemark")) {
		if (readerBean == null) {
		    message = "你未登录或系统超时退出！请重新登录。";
		} else {
		    String rdid = readerBean.getRdid();

		    //读者报名信息
		    int actionId = 0;
		    try {
			ReaderActionBean readerActionBean = DAOFactory.
			    getReaderActionDAO().getBeanBySpecialId(specialId,
				rdid);
			actionId = readerActionBean.getId();
		    } catch (ObjectNotFoundException e) {
			message = "该活动您没有报名登记，不能参与评论！";
		    }
		    if (actionId != 0) {
			//读者参与评论信息
			try {
			    // Here a successful lookup means a remark already exists for this registration, so
			    // it is refused. Only the not-found exception leads on to creating one.
			    ActionRemarkBean actionRemarkBean = DAOFactory.
				getActionRemarkDAO().getBeanByAction(rdid,
				    actionId);
			    message = "该活动您已经提交过评论，不能重复提交！";
			} catch (ObjectNotFoundException e) {

			    //读者评论后点评论
			    remark = StringUtil.filterForbiddenString(remark);
			    DAOFactory.getActionRemarkDAO().create(rdid, actionId,
				remark, "", now, now, 0);

			    message = "活动评论提交成功，请等待工作人员审核！";
			}
		    }
		}

	    }

	    // The special is read again by id, and every count below is computed on this fresh copy.
	    integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().
		getById(integralActSpecialBean.getId());

	    //专题活动参与人数
	    int enterForNum = 0;
	    // Total participants. For dated specials that require attending every session
	    // (isEnterForAll 1) the AllEnterFor queries are used, and the carried people are added
	    // reader by reader. Example: 10 registrants, reader A bringing 2 and reader B bringing 1,
	    // gives 10 + 2 + 1 = 13.
	    if (integralActSpecialBean.getActType() == 2 &&
		integralActSpecialBean.getIsEnterForAll() == 1) {
		enterForNum = DAOFactory.getReaderActionDAO().
		    getEnterForNumberBySpecialIdAllEnterFor(
			integralActSpecialBean.
			getId());

		if (integralActSpecialBean.getCarryNum() > 0) {
		    Vector rdidV = DAOFactory.getReaderActionDAO().
			getCarryRdidsBySpecialIdAllEnterFor(
			    integralActSpecialBean.
			    getId());
		    for (int i = 0; i < rdidV.size(); i++) {
			String rdidStr = (String) rdidV.get(i);
			//活动携带人数
			int rdCarryNum = DAOFactory.
			    getReaderActionDAO().
			    getRdidCarryNumBySpecialIdAllEnterFor(
				integralActSpecialBean.
				getId(), rdidStr);
			enterForNum = enterForNum + rdCarryNum;
		    }
		}

	    } else {
		// Every other special uses the plain registration count, plus one total of carried people
		// when carrying is allowed.
		enterForNum = DAOFactory.getReaderActionDAO().
		    getEnterForNumberBySpecialId(integralActSpecialBean.
						 getId());

		if (integralActSpecialBean.getCarryNum() > 0) {
		    //活动携带人数
		    int rdCarryNum = DAOFactory.getReaderActionDAO().
			getCarryNumberBySpecialId(integralActSpecialBean.
						  getId());
		    enterForNum = enterForNum + rdCarryNum;
		}
	    }
	    // Overrides the stored participant count on the bean that goes to the view, so the page
	    // shows the figure just computed.
	    integralActSpecialBean.setEnterForNum(enterForNum);

	    //专题活动时间段
	    //读者专题活动时间段

	    int timeMaxEnterForNum = 0; //可参加最大人数
	    int timeEnterForNum = 0; //已参加人数
	    int timeSurplusNum = 0; //剩余人数
	    // actType 2 marks a special split into dated sessions stored as DateArrange rows; other
	    // types have one capacity on the special itself.
	    if (integralActSpecialBean.getActType() == 2) {
		String today = DateUtil.formatDate(now);

		//读者活动时间段排列
		String sortAndOrder = "action_date " + "ASC" + ", start_time "
		    + "ASC";
		// Only sessions of this special at the special's own library, dated today or later, are
		// loaded. Comparing the TO_CHAR 'YYYY-MM-DD' text works because that format sorts in the
		// same order as the dates.
		String limit = "special_id = " + specialId + " AND libcode = '" +
		    actLibcode + "'";
		limit = limit + " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '" +
		    today + "'";
		dateArrangeBeans = DAOFactory.getDateArrangeDAO().
		    getBeansByLimit(sortAndOrder, limit);
		Iterator arrangeIter = dateArrangeBeans.iterator();
		while (arrangeIter.hasNext()) {
		    DateArrangeBean dateArrangeBean = (DateArrangeBean) arrangeIter.
			next();

		    // Registration for a session can close a number of days before its date
		    // (enterForEndDateNum), at an optional HH:mm time of day (enterForEndDateTime).
		    int enterForEndDateNum = dateArrangeBean.
			getEnterForEndDateNum();
		    String enterForEndDateTime = dateArrangeBean.
			getEnterForEndDateTime();

		    if (enterForEndDateTime == null) {
			enterForEndDateTime = "";
		    }

		    int tmpDateId = dateArrangeBean.getId();

		    try {
			// The session's end instant is built as the formatted action date, a space, the end
			// time, and ":00", which expects endTime in HH:mm form such as 17:30.
			String actionTimeStr = DateUtil.formatDate(
			    dateArrangeBean.getActionDate()) + " " +
			    dateArrangeBean.getEndTime() + ":00";
			Timestamp actionTime = DateUtil.changeTimestamp(
			    actionTimeStr);

			// A session that has already ended is skipped with continue. It stays in the
			// collection, but its counts are not set and its places are not added to
			// timeSurplusNum.
			if (actionTime.before(now)) {
			    continue; //不显示过期的活动场次
			}

			// Registration deadline = action date minus enterForEndDateNum days, at
			// enterForEndDateTime when that is exactly five characters (HH:mm), otherwise at
			// midnight. Example: 2 days and 18:00 give a deadline of 18:00 two days before the
			// session.
			if (enterForEndDateNum != 0) {
			    String endDateStr = DateUtil.getAddDateString(DateUtil.
				formatDate(dateArrangeBean.getActionDate()),
				 -enterForEndDateNum);

			    String endDateTime = "";
			    if (enterForEndDateTime.length() == 5) {
				endDateTime = endDateStr + " " +
				    enterForEndDateTime + ":00";
			    } else {
				endDateTime = endDateStr + " 00:00:00";
			    }

			    Timestamp endTime = DateUtil.changeTimestamp(
				endDateTime);
			    // A session whose registration deadline has passed is skipped in the same way as
			    // an ended one.
			    if (endTime.before(now)) {
				continue; //不显示过期的活动场次
			    }
			}

		    } catch (Exception e) {

		    }

		    // Reached when the session has not ended, when its deadline is still ahead, or when
		    // parsing threw and the empty catch above let the session through.
		    int tmpTimeEnterForNum = DAOFactory.getReaderActionDAO().
			getEnterForNumberByDateId(specialId, tmpDateId);
		    if (specialCarryNum > 0) {
			int totalCarryNum = DAOFactory.getReaderActionDAO().
			    getCarryEnterForNumberByDateId(specialId, tmpDateId);
			tmpTimeEnterForNum += totalCarryNum;
		    }

		    // Remaining places = session limit minus registrations plus carried people, never
		    // below 0. Example: limit 30, 25 registrants and 7 carried gives 32, so surplus is 0
		    // and the participant count shown is capped at 30.
		    int surplusNum = dateArrangeBean.getEnterForLimitNum() -
			tmpTimeEnterForNum;
		    if (surplusNum < 0) {
			surplusNum = 0;
		    }

		    // Sums the free places across all sessions still listed, for the TimeSurplusNum
		    // attribute.
		    timeSurplusNum += surplusNum;

		    dateArrangeBean.setSurplusNum(surplusNum);
		    int enterForNumber = tmpTimeEnterForNum;
		    if (enterForNumber > dateArrangeBean.getEnterForLimitNum()) {
			enterForNumber = dateArrangeBean.getEnterForLimitNum();
		    }
		    dateArrangeBean.setEnterForNum(enterForNumber);

		}
		// With a session selected, its capacity comes from the matching loaded bean and stays 0 if
		// that session was not loaded (for example because it is in the past). The participant
		// count is read directly from the DAO for that session.
		if (dateId != 0) {
		    Iterator arrangeIter1 = dateArrangeBeans.iterator();
		    while (arrangeIter1.hasNext()) {
			DateArrangeBean dateArrangeBean = (DateArrangeBean)
			    arrangeIter1.next();
			if(dateArrangeBean.getId() == dateId){
			    timeMaxEnterForNum = dateArrangeBean.
				getEnterForLimitNum();
			    break;
			}
		    }

		    timeEnterForNum = DAOFactory.getReaderActionDAO().
			getEnterForNumberByDateId(specialId, dateId);
		    if (specialCarryNum > 0) {
			int totalCarryNum = DAOFactory.getReaderActionDAO().
			    getCarryEnterForNumberByDateId(specialId, dateId);
			timeEnterForNum += totalCarryNum;
		    }

		} else {
		    // With no session selected, the participant count follows the same rules as the
		    // special-wide total above, split on isEnterForAll.
		    if (integralActSpecialBean.getIsEnterForAll() == 1) {
			timeEnterForNum = DAOFactory.getReaderActionDAO().
			    getEnterForNumberBySpecialIdAllEnterFor(specialId);

			if (specialCarryNum > 0) {
			    Vector rdidV = DAOFactory.getReaderActionDAO().
				getCarryRdidsBySpecialIdAllEnterFor(
				    specialId);
			    for (int i = 0; i < rdidV.size(); i++) {
				String rdidStr = (String) rdidV.get(i);
				//活动携带人数
				int rdCarryNum = DAOFactory.
				    getReaderActionDAO().
				    getRdidCarryNumBySpecialIdAllEnterFor(
					specialId, rdidStr);
				timeEnterForNum = timeEnterForNum + rdCarryNum;
			    }
			}
		    } else {
			timeEnterForNum = DAOFactory.getReaderActionDAO().
			    getEnterForNumberBySpecialId(specialId);
			if (specialCarryNum > 0) {
			    //活动携带人数
			    int rdCarryNum = DAOFactory.getReaderActionDAO().
				getCarryNumberBySpecialId(specialId);
			    timeEnterForNum += rdCarryNum;
			}
		    }
		}
	    } else {
		// Specials without dated sessions take their capacity from the special itself, and count
		// participants across the whole special.
		timeMaxEnterForNum = integralActSpecialBean.getEnterForLimitNum();

		timeEnterForNum = DAOFactory.getReaderActionDAO().
		    getEnterForNumberBySpecialId(specialId);
		if (specialCarryNum > 0) {
		    //活动携带人数
		    int rdCarryNum = DAOFactory.getReaderActionDAO().
			getCarryNumberBySpecialId(specialId);
		    timeEnterForNum += rdCarryNum;
		}
	    }

	    String rdid = "";
	    if (readerBean != null) {
		rdid = readerBean.getRdid();
	    }

	    // Selects approved remarks (state 1) attached to any registration of this special, oldest
	    // first. They are only loaded when the special has remarks switched on.
	    String keyLimit = "action_id IN " +
		"(SELECT id FROM reader_action WHERE special_id =" + specialId +
		")" +
		" AND state = 1 ORDER BY create_time ASC";

	    Collection actionRemarkBeans = new ArrayList();

	    if (integralActSpecialBean.getIsOpenRemark() == 1) {
		//专题活动审核通过后的评论信息
		actionRemarkBeans = DAOFactory.getActionRemarkDAO().
		    getAtionRemarkBeans(keyLimit);
	    }

	    // The gift is looked up only when isGiveGift is 1. A failed lookup is swallowed and leaves
	    // the attribute null.
	    ActionGiftBean actionGiftBean = null;
	    try {
		if (integralActSpecialBean.getIsGiveGift() == 1) {
		    actionGiftBean = DAOFactory.getActionPresentDAO().
			getActionGiftBeanBySpecialId(specialId);
		}
	    } catch (Exception e) {

	    }

	    // Book reviews for this special, oldest first, are always loaded, whether or not remarks
	    // are open.
	    String bookLimit = "special_id = " + specialId;
	    Collection actionBookReviewBeans = DAOFactory.getActionRemarkDAO().
		getActionBookReviewBeans("create_time", "ASC", bookLimit);

	    //专题活动页面统计
	    try {
		// A failure of the site-wide view counter is ignored. The special's own view_count
		// increment below is not guarded, so a failure there leads to the error forward.
		SystemUtil.increaseStatFieldCount(now, "web_view_count"); //web总访问量
	    } catch (Exception e) {

	    }
	    DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(
		integralActSpecialBean.getId(), "view_count"); //专题活动访问量

	    // Every path through viewSP that reaches here renders the special's detail page.
	    target = "viewIntegralSpecial";

	    // guestEnterForMessage is always empty in this branch, so Message carries only the remark
	    // result, if any.
	    request.setAttribute("Message", message + guestEnterForMessage);
	    request.setAttribute("DateArrangeBeans", dateArrangeBeans);
	    request.setAttribute("ActionRemarkBeans", actionRemarkBeans);
	    request.setAttribute("ActionBookReviewBeans", actionBookReviewBeans);
	    request.setAttribute("IntegralActSpecialBean",
				 integralActSpecialBean);
	    request.setAttribute("ActionGiftBean", actionGiftBean);
	    request.setAttribute("DateId", dateId);
	    request.setAttribute("IsRecommend", isRecommend);

	    // Per-session figures computed above, used by the view to show capacity, taken places and
	    // free places.
	    request.setAttribute("TimeMaxEnterForNum", timeMaxEnterForNum);
	    request.setAttribute("TimeEnterForNum", timeEnterForNum);
	    request.setAttribute("TimeSurplusNum", timeSurplusNum);

	    request.setAttribute("SessionLang", sessionLang);

		request.setAttribute("IsWh", isWh);
	}
	else if (actionCmd.equals("listActionSort")) {
	    // Shows a special together with all of its registrations, as returned by the integral DAO.
	    int id = ParamUtil.getParameterInt(request, "id");

	    IntegralActSpecialBean integralActSpecialBean = DAOFactory.
		getIntegralDAO().getIntegralActSpecialBean(id);

	    Collection readerActionBeans = DAOFactory.getIntegralDAO().
		getReaderActionBeansBySpecialId(id);

	    target = "listActionSort";

	    request.setAttribute("Message", "");
	    request.setAttribute("IntegralActSpecialBean",
				 integralActSpecialBean);
	    request.setAttribute("ReaderActionBeans", readerActionBeans);

	}

	//根据分类显示专题
	else if (actionCmd.equals("listInteralSpecial")) {

	    // Lists the specials of one category; the command name is matched exactly as spelled here.
	    int categoryId = ParamUtil.getParameterInt(request, "categoryId");

	    Collection integralActSpecialBeans = DAOFactory.getIntegralDAO().
		getIntegralActSpecialBeansByCategory(categoryId);

	    target = "listIntegralSpecial";
	    request.setAttribute("IntegralActSpecialBeans",
				 integralActSpecialBeans);
	}
   //我的借阅积分记录
   else if (actionCmd.equals("listIntegralLog")) {

     // The reader's score history needs a login; without one the browser is sent to index.do and
     // no forward is returned.
     ReaderBean readerBean = (ReaderBean)session.getAttribute(
	 "SessionReaderBean");
     if (readerBean == null) {
       message = "你未登录或系统超时退出！请重新登录。";
       WebHandler.findForward(request, response, "index.do");
       return null;
     }

     String rdid = readerBean.getRdid();

     // The reader id is embedded in a SQL condition, so quoteSqlLiteral doubles any single quote
     // in it; for example O'Neil becomes O''Neil.
     String keyLimit = "rdid = '" + quoteSqlLiteral(rdid) + "'";

     // A missing or malformed offset counts as 0. An offset equal to the total is allowed and
     // gives an empty page, while a larger one throws and ends in the error forward.
     int offset = 0;
     try {
       offset = ParamUtil.getParameterInt(request, "offset");
     } catch (BadInputException ex) {

     }

     int totalBeans = DAOFactory.getIntegralDAO().
	 getNumberOfIntegralLogBeansByLimit(keyLimit);
     if (offset > totalBeans) {
       throw new BadInputException("The offset 参数不允许大于记录总数.");
     }

     //积分详细
     Collection integralLogBeans = DAOFactory.getIntegralDAO().
	 getIntegralLogBeansByLimit(offset, 15, "create_time", "DESC", keyLimit);

     target = "listIntegralLog";

     request.setAttribute("Offset", offset);
     request.setAttribute("TotalBeans", totalBeans);
     request.setAttribute("IntegralLogBeans", integralLogBeans);

   }

   //我报名的专题活动
   else if (actionCmd.equals("listReaderAction")) {
	    // With cmd "handler", the registration given by id is cancelled (state 0) or marked as
	    // leave (state 1) before the reader's list is shown. Any other cmd just lists.
	    String cmd = ParamUtil.getParameter(request, "cmd");
	    ReaderBean readerBean = (ReaderBean)session.getAttribute(
		"SessionReaderBean");
	    if (readerBean == null) {
		message = "你未登录或系统超时退出！请重新登录。";
		WebHandler.findForward(request, response, "index.do");
		return null;
	    }

	    String rdid = readerBean.getRdid();
	    String rdName = readerBean.getRdname();
	    // The login id is used as the reader's mobile number when a notification is recorded.
	    String mobile = readerBean.getRdloginid();

	    if (cmd.equals("handler")) {
		// Only state 0 (cancel) and state 1 (leave) do anything; any other value leads straight to
		// the listing.
		int id = ParamUtil.getParameterInt(request, "id");
		int state = ParamUtil.getParameterInt(request, "state");

		// The registration and its special are loaded before the ownership check, so an unknown id
		// throws and shows the error page, whoever the reader is.
		ReaderActionBean readerActionBean = DAOFactory.
		    getReaderActionDAO().getBean(id);
		int specialId = readerActionBean.getSpecialId();
		int dateId = readerActionBean.getDateId();

		IntegralActSpecialBean integralActSpecialBean = DAOFactory.
		    getIntegralActSpecialDAO().getBean(specialId);

		// The score stored on the registration when leave is granted.
		int leaveScore = integralActSpecialBean.getLeaveScore();
		Timestamp enterForEndTime = integralActSpecialBean.
		    getEnterForEndTime();
		// Cancellation rule code: 100 forbids cancelling; 0 allows it at any time before the
		// deadline; a positive value allows it only within that many hours after registering; -24
		// allows it only while more than 24 hours remain before the deadline.
		int cancelHours = integralActSpecialBean.getCancelHours();

		String libcode = integralActSpecialBean.getLibcode();
		String specialName = integralActSpecialBean.getName();
		if (specialName == null) {
		    specialName = "";
		}

		String actionSite = integralActSpecialBean.getActionSite();
		Timestamp actStartTime = integralActSpecialBean.getActStartTime();
		Timestamp actEndTime = integralActSpecialBean.getActEndTime();
		if (actionSite == null) {
		    actionSite = "";
		}

		boolean isCancel = false;
		boolean isLeave = false;
		String actionTime = CommonUtil.getSpecialActionTime(
				  readerActionBean.getSpecialId());

		// For a dated session, the text time, start and end come from its DateArrange row instead
		// of the special.
		if (dateId == 0) {
		    actionTime = CommonUtil.getSpecialActionTime(
			readerActionBean.getSpecialId());
		} else {
		    actionTime = CommonUtil.getArrangeActionDateStr(
			readerActionBean.getDateId());
		    actionTime += " " +
			CommonUtil.getArrangeTimeSegmentStr(readerActionBean.
			getDateId()); //报名时间段

		    actStartTime = CommonUtil.getArrangeActionActStartTime(
			dateId);
		    actEndTime = CommonUtil.getArrangeActionActEndTime(dateId);
		}

		// A reader may act only on their own registration; otherwise only the refusal message is
		// set and the list is shown.
		if (! (readerActionBean.getRdid().equals(rdid))) {
		    message = "当前记录不属于您的，没有权限操作！";
		} else {
		    if (state == 0) {
			// Set when the session's own cancel deadline is still ahead; that deadline then
			// overrides the hour rules.
			boolean isCanCancel = false;
			if (dateId != 0) {
			    // The effective deadline is the earlier of the special's registration end and the
			    // session's sign-in start.
			    Timestamp signStartTime = CommonUtil.
				getArrangeActionSignStartTime(dateId);
			    if (enterForEndTime.after(signStartTime)) {
				enterForEndTime = signStartTime; //取较小的时间
			    }

			    DateArrangeBean dateArrangeBean = DAOFactory.
				getDateArrangeDAO().getBean(dateId);
			    // When the session sets cancelEndDateNum, the cancel deadline becomes the action
			    // date minus that many days, at cancelEndDateTime when it is HH:mm, otherwise at
			    // midnight. It replaces the deadline computed above even if it is later. Example:
			    // 1 day and 12:00 give noon on the day before the session.
			    if (dateArrangeBean.getCancelEndDateNum() != 0) {
				String actionDate = DateUtil.formatDate(
				    dateArrangeBean.getActionDate());
				actionDate = DateUtil.getAddDateString(actionDate,
				    -dateArrangeBean.getCancelEndDateNum());

				String cancelEndDateTime = dateArrangeBean.
				    getCancelEndDateTime();
				if (cancelEndDateTime == null) {
				    cancelEndDateTime = "";
				}
				String cancelDateTime = "";
				if (cancelEndDateTime.length() == 5) {
				    cancelDateTime = actionDate + " " +
					cancelEndDateTime + ":00";
				} else {
				    cancelDateTime = actionDate + " 00:00:00";
				}

				Timestamp cancelEndTime = DateUtil.
				    changeTimestamp(cancelDateTime);
				enterForEndTime = cancelEndTime;
				if (now.before(cancelEndTime)) {
				    isCanCancel = true;
				}
			    }
			}

			// No cancellation at all once the effective deadline has passed.
			if (now.before(enterForEndTime)) {

			    // Before a session-specific cancel deadline, cancelHours is forced to 0, which
			    // takes the no-hour-limit path below.
			    if (isCanCancel) {
				cancelHours = 0; //无论活动何时截止下场次都能取消
			    }

			    if (cancelHours != 100) {
				if (cancelHours != 0) {
				    // hours = time since registering; hours2 = time left until the deadline.
				    // Example: with cancelHours 48 and registration 30 hours ago, cancelling is
				    // allowed; at 50 hours ago it is refused. With -24, it is allowed only if more
				    // than 24 hours remain.
				    double hours = DateUtil.getHoursInRange(
					readerActionBean.getEnterForTime().getTime(),
					now.getTime());
				    double hours2 = DateUtil.getHoursInRange(
					now.getTime(), enterForEndTime.getTime());
				    //只有在撤销截止小时以内的报名记录，才允许"取消"操作
				    if (hours <= cancelHours && cancelHours > 0 ||
					cancelHours == -24 && hours2 > 24.0) {

				    // For specials that require every session, cancelling removes all of this
				    // reader's registrations for the special. Each one gets its own message and
				    // has its vouchers released; a failure on one row is swallowed, the loop goes
				    // on, and success is still reported.
				    if (integralActSpecialBean.getIsEnterForAll() ==
					1) {
					String limit = "rdid = '" + quoteSqlLiteral(rdid) +
					    "'" +
					    " AND special_id = " + specialId;
					Collection readerActionBeans = DAOFactory.
					    getReaderActionDAO().
					    getBeansByLimit("enter_for_time",
							    limit);
					Iterator readerActionIter = readerActionBeans.
					    iterator();
					while (readerActionIter.hasNext()) {
					    ReaderActionBean actionBean = (
						ReaderActionBean)
						readerActionIter.
						next();

					    try {
						actionTime = CommonUtil.
						    getArrangeActionDateStr(
						    actionBean.
						    getDateId());
						actionTime += " " +
						    CommonUtil.
						    getArrangeTimeSegmentStr(
						    actionBean.
						    getDateId()); //报名时间段
						DAOFactory.getIntegralDAO()
						    .deleteReaderAction(
						    actionBean.getId(), rdid);

						// The name is cut to 100 characters so the notice text stays bounded.
						if (specialName.length() > 100) {
						    specialName = specialName.
							substring(0, 100);
						}
						String content =
						    "报名取消，活动" +
						    "：" + specialName + "，活动时间：" +
						    actionTime;

						Timestamp createTime = DateUtil.
						    getCurrentCNTimestamp();
						// A non-blank list of voucher ids is released through
						// ActionUtil.cancelGoldRolls, and the number it returns is added to the
						// notice.
						String goldRollsIds = actionBean.getGoldRollsIds();
                                              if (goldRollsIds == null) {
                                                goldRollsIds = "";
                                              }
                                              goldRollsIds = goldRollsIds.trim();
                                              if (goldRollsIds.length() != 0) {
                                                int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                                                content += "成功解绑云书馆" + num + "张代金券。";

                                              }
                                              // Records an in-site notice to the reader about the
                                              // cancellation.
                                              SystemUtil.createMessage(rdid,
                                                  libcode,
                                                  content, rdid,
                                                  createTime,
                                                  0);

					    } catch (Exception e) {}

					}
					isCancel = true;
					message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
				    } else {

					// Deletes just this registration, matched on both id and rdid.
					DAOFactory.getIntegralDAO().
					    deleteReaderAction(id, rdid);

					isCancel = true;
					message = "活动报名取消成功！";

					if (specialName.length() > 100) {
					    specialName = specialName.substring(0, 100);
					}
					String content = "报名取消，活动" +
					    "：" + specialName + "，活动时间：" +
					    actionTime;

					Timestamp createTime = DateUtil.
					    getCurrentCNTimestamp();
                                      // Voucher release and the notice are wrapped together, so a
                                      // failure in either leaves the deletion in place and the
                                      // request still succeeds.
                                      try {
                                        String goldRollsIds = readerActionBean.getGoldRollsIds();
                                        if (goldRollsIds == null) {
                                          goldRollsIds = "";
                                        }
                                        goldRollsIds = goldRollsIds.trim();
                                        if (goldRollsIds.length() != 0) {
                                          int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                                          content += "成功解绑云书馆" + num + "张代金券。";

                                        }
                                    SystemUtil.createMessage(rdid,
                                        libcode,
                                        content, rdid, createTime,
                                        0);
                                  } catch (Exception e) {

                                  }

				    }

				    } else {
					message = "对不起，取消时间已过！";
				    }
				} else if (integralActSpecialBean.getIsEnterForAll() ==
					1) {
					String limit = "rdid = '" + quoteSqlLiteral(rdid) +
					    "'" +
					    " AND special_id = " + specialId;
					Collection readerActionBeans = DAOFactory.
					    getReaderActionDAO().
					    getBeansByLimit("enter_for_time",
							    limit);
					Iterator readerActionIter = readerActionBeans.
					    iterator();
					while (readerActionIter.hasNext()) {
					    ReaderActionBean actionBean = (
						ReaderActionBean)
						readerActionIter.
						next();

					    try {
						actionTime = CommonUtil.
						    getArrangeActionDateStr(
						    actionBean.
						    getDateId());
						actionTime += " " +
						    CommonUtil.
						    getArrangeTimeSegmentStr(
						    actionBean.
						    getDateId()); //报名时间段
						DAOFactory.getIntegralDAO()
						    .deleteReaderAction(
						    actionBean.getId(), rdid);

						if (specialName.length() > 100) {
						    specialName = specialName.
							substring(0, 100);
						}
						String content =
						    "报名取消，活动" +
						    "：" + specialName + "，活动时间：" +
						    actionTime;

						Timestamp createTime = DateUtil.
						    getCurrentCNTimestamp();

						String goldRollsIds = actionBean.getGoldRollsIds();
                                              if (goldRollsIds == null) {
                                                goldRollsIds = "";
                                              }
                                              goldRollsIds = goldRollsIds.trim();
                                              if (goldRollsIds.length() != 0) {
                                                int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                                                content += "成功解绑云书馆" + num + "张代金券。";

                                              }

                                              SystemUtil.createMessage(rdid,
                                                  libcode, content, rdid,
                                                  createTime,
                                                  0);

					    } catch (Exception e) {}

					}
					isCancel = true;
					message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
				} else {

					DAOFactory.getIntegralDAO().
					    deleteReaderAction(id, rdid);

					isCancel = true;
					message = "活动报名取消成功！";

					if (specialName.length() > 100) {
					    specialName = specialName.substring(0, 100);
					}
					String content = "报名取消，活动" +
					    "：" + specialName + "，活动时间：" +
					    actionTime;

					Timestamp createTime = DateUtil.
					    getCurrentCNTimestamp();
					try {
                                          String goldRollsIds = readerActionBean.getGoldRollsIds();
                                          if (goldRollsIds == null) {
                                            goldRollsIds = "";
                                          }
                                          goldRollsIds = goldRollsIds.trim();
                                          if (goldRollsIds.length() != 0) {
                                            int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                                            content += "成功解绑云书馆" + num + "张代金券。";

                                          }

                                          SystemUtil.createMessage(rdid,
                                              libcode,
                                              content, rdid, createTime,
                                              0);
                                        } catch (Exception e) {

                                        }

				}
			    } else {
				// Reached when cancelHours is 100.
				message = "对不起，活动不允许取消报名！";
			    }
			} else {
			    message = "对不起，当前时间超过报名结束时间，不允许取消报名！";
			}

			// After a successful cancellation, a templated push notice is sent when isSendEticket
			// is 3 or 4 and a cancel template id is configured. Every failure here is swallowed,
			// because the cancellation has already been saved.
			if (isCancel) {
			    //信息通知
			    if (integralActSpecialBean.getIsSendEticket() == 3 || integralActSpecialBean.getIsSendEticket() == 4) {
				String notifyName = "活动报名取消成功！";
				try {

				    String weixinSendTpId = ConfigUtil.getConfigValueByName("weixinCancelTpId");
				    if (weixinSendTpId.length() != 0) {
					int smsState = 0;

					String weixinSendMessageUrl = ConfigUtil.getConfigValueByName("weixinSendMessageUrl");
					String viewUrl = ConfigUtil.getConfigValueByName("weixinUploadUrl") + "/weixin.do?cmd=viewAction&id=" + specialId;
					try {
					    System.out.println("报名微信推送 weixinSendMessageUrl："+weixinSendMessageUrl);
					    System.out.println("报名微信推送 weixinSendTpId："+weixinSendTpId);
					    System.out.println("报名微信推送 viewUrl："+viewUrl);

					    if (weixinSendMessageUrl == null) {
						weixinSendMessageUrl = "";
					    }
					    if (weixinSendTpId == null) {
						weixinSendTpId = "";
					    }

					    // Both the push URL and the template id must be configured; otherwise the
					    // notice is only logged as not set up.
					    if (weixinSendMessageUrl.length() == 0 || weixinSendTpId.length() == 0) {
						System.out.println("报名微信推送 微信催送接入参数没有正确设置!");
					    } else {

						String remark = "";

						// Double quotes in the values are replaced with a full-width quote,
						// because the JSON body is built by string concatenation and a raw quote
						// would end a JSON string early.
						notifyName = notifyName.replaceAll("\"", "“");
						rdName = rdName.replaceAll("\"", "“");
						specialName = specialName.replaceAll("\"", "“");
						actionSite = actionSite.replaceAll("\"", "“");
						String contentJson = "{\"datalist\":[{\"rdid\":\"" + rdid + "\","
								     + "\"keyValArr\":{\"first\":\"" + notifyName + "\","
								     + "\"keyword1\":\"" + rdName + "\","
								     + "\"keyword2\":\"" + specialName + "\","
								     + "\"keyword3\":\"" + DateUtil.changeFullNameLinkTimeWeek(
										      actStartTime, actEndTime) + "\","
								     + "\"keyword4\":\"" + actionSite + "\","
								     + "\"keyword5\":\"" + "取消" + "\","
								     + "\"remark\":\"" + remark + "\""
								     + "},"
								     + "\"url\":\"" + viewUrl + "\"}],"
								     + "\"template_id\":\"" + weixinSendTpId + "\"}";
						System.out.println("报名微信推送 rdid："+rdid + "，contentJson:" + contentJson);

						String returnJson = HttpClientUtil.httpClientWeixinParam(weixinSendMessageUrl,
								       contentJson);
						System.out.println("报名微信推送 rdid："+rdid + "，returnJson:" + returnJson);
						try {
						    // The send counts as successful (smsState 1) only when the reply
						    // contains "errmsg":"ok"; the sent JSON is recorded with either state.
						    if (returnJson.indexOf("\"errmsg\":\"ok\"") != -1) {
							smsState = 1;
						    }
						    DAOFactory.getActionEticketDAO().createActionSendWeixin(libcode, rdid, mobile, contentJson, smsState, "SYSTEM", now, contentJson);
						} catch (Exception e) {

						}

					    }

					} catch (Exception e2) {

					}

				    }

				} catch (Exception e) {
				    System.out.println("报名微信推送 exception:" + e);
				}
			    }

			}
		    }

			// Leave is possible only before the activity starts. leaveDays comes from the
			// special's settings: 100 forbids leave; 0 allows it at any time before the start; a
			// positive value needs at least that many hours left before the start; -24 allows it
			// only within the last 24 hours.
			if (state == 1) {
                            //只有在活动未开始的情况才能请假

                            int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId()); //从预约开通记录中获取请假时限
                            if (leaveDays != 100) {

                                // The start time is the special's own for a whole-special
                                // registration, or the session's start when a dateId is set.
                                actStartTime = DateUtil.getCurrentCNTimestamp();
                                if (readerActionBean.getDateId() == 0) {
                                    actStartTime = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
                                } else {
                                    actStartTime = CommonUtil.getArrangeActionActStartTime(readerActionBean.getDateId());
                                }
                                if(now.before(actStartTime)){
                                    double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime.getTime());
                                    if (leaveDays != 0) {
                                      // Example: leaveDays 48 with the start 60 hours away is
                                      // granted; with the start 30 hours away it is refused.
                                      if (hours >= leaveDays && leaveDays > 0 ||
                                          hours <= 24.0 && leaveDays == -24) {

                                        // Leave sets attendance state 3, stores the special's
                                        // leave score on the registration, increments the
                                        // special's leave count and releases any vouchers. It is
                                        // the same sequence as the unrestricted case below.
                                        DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(id, 3); //放假状态
                                        DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id, leaveScore);

                                        DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(specialId); //专题请假次数增加
                                        isLeave = true;
										message = "请假申请成功！";

                                      String goldRollsIds = readerActionBean.getGoldRollsIds();
                                      if (goldRollsIds == null) {
                                        goldRollsIds = "";
                                      }
                                      goldRollsIds = goldRollsIds.trim();
                                      if (goldRollsIds.length() != 0) {
                                        int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                                        message += "成功解绑云书馆" + num + "张代金券。";

                                      }

                                      } else {
                                        message = "对不起，超过时间限定，不允许请假！";
                                      }
                                    } else {
                                        DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(id, 3); //放假状态
                                        DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id, leaveScore);

                                        DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(specialId); //专题请假次数增加
                                        isLeave = true;
                                        message = "请假申请成功！";

                                      String goldRollsIds = readerActionBean.getGoldRollsIds();
                                      if (goldRollsIds == null) {
                                        goldRollsIds = "";
                                      }
                                      goldRollsIds = goldRollsIds.trim();
                                      if (goldRollsIds.length() != 0) {
                                        int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                                        message += "成功解绑云书馆" + num + "张代金券。";

                                      }
                                    }
                                }else{
                                    message = "对不起，超过时间限定，不允许请假！";
                                }

                            } else {
                                message = "对不起，活动不允许请假！";
                            }
			}
			// A successful cancel or leave decrements the special's stored participant count once
			// per request, and only while the value read before the change was above 0, so it does
			// not go negative.
			if ((isCancel || isLeave) && integralActSpecialBean.getEnterForNum() > 0) {
			    DAOFactory.getIntegralDAO().
				decreaseActSpecialEnterForNum(specialId);
			}
		    }
	    }

	    // The reader's registration list is built for every listReaderAction request, whether or
	    // not a handler step ran.
	    int offset = 0;
	    try {
		offset = ParamUtil.getParameterInt(request, "offset");
	    } catch (BadInputException ex) {

	    }

	    // The total comes from the integral DAO, and the page of 15 rows, newest first, comes from
	    // the reader-action DAO.
	    int totalBeans = DAOFactory.getIntegralDAO().
		getNumberOfReaderActionBeansByRdid(rdid);
	    if (offset > totalBeans) {
		throw new BadInputException("The offset 参数不允许大于记录总数.");
	    }

	    Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(
	    offset, 15, "enter_for_time desc", "rdid='" + quoteSqlLiteral(rdid) + "'");

	    // Each listed registration gets its special's name, state and score, plus a display time:
	    // the start date for undated specials, or session date and time segment for dated ones. If
	    // the lookup fails, the name stays empty and the state 0.
	    Iterator readerActionIter = readerActionBeans.iterator();
	    while (readerActionIter.hasNext()) {
		ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();

		int specialId = readerActionBean.getSpecialId();
		int gradeScore = readerActionBean.getGradeScores();

		String specialName = "";
		int specialState = 0;
		int gradeSortNumber = 1;
		try {
		    IntegralActSpecialBean specialBean = DAOFactory.
			getIntegralDAO().getIntegralActSpecialBean(specialId);
		    specialName = specialBean.getName();
		    specialState = specialBean.getState();
		    readerActionBean.setActionScore(specialBean.getActScores());
		    String actionTime = "";
              if (specialBean.getActType() != 2) {
                actionTime = DateUtil.formatDate(specialBean.getActStartTime());
              } else {
                int dateId = readerActionBean.getDateId();
                actionTime = CommonUtil.getArrangeActionDateStr(dateId);
                actionTime += " " +
                    CommonUtil.getArrangeTimeSegmentStr(dateId); //报名时间段
              }
              readerActionBean.setActionTime(actionTime);

              // Every row is given sort number 1.
              readerActionBean.setGradeSortNumber(gradeSortNumber);

		} catch (Exception e) {

		}

		readerActionBean.setSpecialName(specialName);
		readerActionBean.setSpecialState(specialState);
	    }

    target = "listReaderAction";
    request.setAttribute("Offset", offset);
    request.setAttribute("TotalBeans", totalBeans);
    request.setAttribute("ReaderActionBeans", readerActionBeans);
    request.setAttribute("Message", message);
  }

	else if (actionCmd.equals("preAddReader")) {

	    //web总访问量统计
	    try {
		// Showing the empty registration form counts as one site view; failures of the counter are
		// ignored.
		SystemUtil.increaseStatFieldCount(now, "web_view_count"); //web总访问量
	    } catch (Exception e) {

	    }

	    target = "preAddReader";
	    request.setAttribute("IsSuccess", 0);
	}
	 else if (actionCmd.equals("preAddVolunteer")) {
	    // Volunteer sign-up needs a login. With cmd "add" and a valid token, an existing volunteer
	    // record is updated; otherwise a new one is created with state 0, which the message says
	    // awaits staff approval.
	    String cmd = ParamUtil.getParameter(request, "cmd");
	    String record = ParamUtil.getParameter(request, "record");
	    String interest = ParamUtil.getParameter(request, "interest");
	    String unit = ParamUtil.getParameter(request, "unit");
	    String groupName = ParamUtil.getParameter(request, "groupName");

	    ReaderBean readerBean = (ReaderBean)session.getAttribute(
		"SessionReaderBean");

	    int isSuccess = 0;

	    ActionVolunteerBean actionVolunteerBean = null;

	    if (readerBean == null) {
		WebHandler.findForward(request, response, "index.do");
		return null;
	    } else {
		String rdid = readerBean.getRdid();
		if (cmd.equals("add")) {
		  boolean isValidate = true;
		  if (isValidateToken == 1 &&
                !tokemProcessor.isTokenValid(request,
                                             "web.addvolunteer.TOKEN", true)) {
		    isValidate = false;
		    message = "token验证失败！";
		  }

		  if (isValidate) {
		    try {
		      // Used only as an existence test: getActionVolunteerBean throws
		      // ObjectNotFoundException when the reader has no volunteer record, which sends
		      // control to the create branch.
		      ActionVolunteerBean volunteerBean = DAOFactory.getTmpReaderDAO().
			  getActionVolunteerBean(rdid);

		      DAOFactory.getTmpReaderDAO().updateVolunteer(rdid, unit, record,
			  interest, groupName);
                    actionVolunteerBean = DAOFactory.getTmpReaderDAO().
                        getActionVolunteerBean(rdid);
		      message = "保存记录成功！";

		      // A non-empty unit is also written to the reader record. Failures there are ignored,
		      // so the volunteer save still reports success.
		      if (unit.length() != 0) {
			try {
			  DAOFactory.getReaderDAO().updateRdunit(rdid, unit);
			} catch (Exception e) {

			}
		      }

		    } catch (ObjectNotFoundException e) {
		      try {
			DAOFactory.getTmpReaderDAO().createVolunteer(rdid, unit, record,
			    interest, groupName, 0, now, readerBean.getRdlib());
                      actionVolunteerBean = DAOFactory.getTmpReaderDAO().
                          getActionVolunteerBean(rdid);
			message = "注册成功，请等待工作人员审核！";
			isSuccess = 1;
			if (unit.length() != 0) {
			  try {
			    DAOFactory.getReaderDAO().updateRdunit(rdid, unit);
			  } catch (Exception e1) {

			  }
			}

		      } catch (Exception ex) {
			// A failed insert only sets the message; isSuccess stays 0.
			message = "注册失败，数据保存出错！";
		      }

		    }
		  }
		}

              // The volunteer record is read again for display whatever cmd was; it stays null
              // when none exists.
              try {
                actionVolunteerBean = DAOFactory.getTmpReaderDAO().
                    getActionVolunteerBean(rdid);
              } catch (ObjectNotFoundException e) {

              }

              request.setAttribute("Message", message);
              request.setAttribute("ActionVolunteerBean", actionVolunteerBean);
	      request.setAttribute("ReaderBean", readerBean);
		request.setAttribute("IsSuccess", isSuccess);
		target = "preAddVolunteer";
	    }

	}
	//注册时检查证号是否合法
	else if (actionCmd.equals("checkRdid")) {
	    // Answers an availability check with a small XML document: state 0 means the id may be
	    // used, 1 means its format is invalid or it already exists.
	    String rdid = ParamUtil.getParameter(request, "rdid");

	    int isValidate = 0;
	    try {
		StringUtil.checkGoodName(rdid);
	    } catch (BadInputException ex) {
		isValidate = 1;
		message = "对不起帐号必须是带字母、数字或下划线的字符串！";
	    }

	    // The id is taken if either the visitor-account table or the reader table finds it. Any
	    // exception from a lookup counts as not found.
	    if (isValidate == 0) {
		try {
		    DAOFactory.getReaderDAO().
			findTmpReaderByPrimaryKey(rdid);
		    isValidate = 1;
		    message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
		} catch (Exception e) {

		}
		try {
		    DAOFactory.getReaderDAO().
			findByPrimaryKey(rdid);
		    isValidate = 1;
		    message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
		} catch (Exception e) {

		}
	    }

	    String messageXml = "<?xml version=\"1.0\" ?>\n<validate>\n<state>" +
		isValidate + "</state>\n" + "<message>" + message + "</message>\n" +
		"</validate>\n";
	    response.setStatus(HttpServletResponse.SC_OK);
	    response.setContentType("text/xml; charset=UTF-8");
	    // The XML is written and the writer closed directly on the response.
	    PrintWriter out = response.getWriter();
	    out.print(messageXml);
	    out.close();
	}
	else if (actionCmd.equals("addReader")) {
      	    // Self-registration of a visitor account. The parameters go through forbidden-string
      	    // checks; the SMS or image code is verified; the id and, optionally, the ID-card
      	    // number must be unused; then the account is created.
      	    String smsCode = ParamUtil.getParameter(request, "smsCode");

	    String validateCode = ParamUtil.getParameter(request, "validateCode");

	    String rdid = ParamUtil.getParameter(request, "rdid");
	    String rdname = ParamUtil.getParameter(request, "rdname");
	    String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
	    int rdsex = ParamUtil.getParameterInt(request, "rdsex", 1);
	    String rdcertify = ParamUtil.getParameter(request, "rdcertify");
        String birthdayStr = ParamUtil.getParameter(request, "rdborndate");

	    Date rdborndate = ParamUtil.getParameterDate(request, "rdborndate");

	    String rdlib = ParamUtil.getParameter(request, "rdlib");

	    String rdaddress = ParamUtil.getParameter(request, "rdaddress");

	    String rdloginid = ParamUtil.getParameter(request, "rdloginid");

	    String rdunit = ParamUtil.getParameter(request, "rdunit");

	    String clientIP = request.getRemoteAddr();

	    boolean isValidate = true;

	    String forbiddenStr = "";

	    // The first field that fails sets the message, and the isValidate guard skips the later
	    // checks. The rdid and rdlib checks run without that guard, so a bad library code can
	    // replace an earlier message.
	    forbiddenStr = StringUtil.getForbiddenString(rdid);
	    if (forbiddenStr.length() != 0) {
		rdid = "";
		isValidate = false;
		message = "证号带非法字符：" + forbiddenStr;
	    }
	    forbiddenStr = StringUtil.getForbiddenString(rdname);
	    if (isValidate && forbiddenStr.length() != 0) {
		rdname = "";
		isValidate = false;
		message = "姓名带非法字符：" + forbiddenStr;
	    }
	    forbiddenStr = StringUtil.getForbiddenString(rdpasswd);
	    if (isValidate && forbiddenStr.length() != 0) {
		rdpasswd = "";
		isValidate = false;
		message = "密码带非法字符：" + forbiddenStr;
	    }
	    forbiddenStr = StringUtil.getForbiddenString(rdcertify);
	    if (isValidate && forbiddenStr.length() != 0) {
		rdcertify = "";
		isValidate = false;
		message = "身份证号带非法字符：" + forbiddenStr;
	    }
	    // The ID-card number is also blanked when either forbidden check flags it, even if
	    // getForbiddenString found nothing.
	    if (StringUtil.isForbiddenString(rdcertify)) {
		rdcertify = "";
	    }
	    if (StringUtil.isForbiddenChar(rdcertify)) {
		rdcertify = "";
	    }

	    forbiddenStr = StringUtil.getForbiddenString(birthdayStr);
	    if (isValidate && forbiddenStr.length() != 0) {
		birthdayStr = "";
		isValidate = false;
		message = "出生日期带非法字符：" + forbiddenStr;
	    }
	    forbiddenStr = StringUtil.getForbiddenString(rdlib);
	    if (forbiddenStr.length() != 0) {
		rdlib = "";
		isValidate = false;
		message = "分馆代码带非法字符：" + forbiddenStr;
	    }
	     forbiddenStr = StringUtil.getForbiddenString(rdaddress);
	     if (isValidate && forbiddenStr.length() != 0 ) {
	         rdaddress = "";
	         isValidate = false;
	         message = "联系地址带非法字符：" + forbiddenStr;
	     }
	     forbiddenStr = StringUtil.getForbiddenString(rdloginid);
	      if (isValidate && forbiddenStr.length() != 0 ) {
	          rdloginid = "";
	          isValidate = false;
	          message = "手机号码带非法字符：" + forbiddenStr;
	      }
	     forbiddenStr = StringUtil.getForbiddenString(rdunit);
	     if (isValidate && forbiddenStr.length() != 0 ) {
		 rdunit = "";
		 isValidate = false;
		 message = "单位带非法字符：" + forbiddenStr;
	      }
	    forbiddenStr = StringUtil.getForbiddenString(validateCode);
	    if (isValidate && forbiddenStr.length() != 0) {
		validateCode = "";
		isValidate = false;
		message = "验证码带非法字符：" + forbiddenStr;
	    }



	    // Holds the entered values so that a failed attempt can refill the form; it is cleared
	    // after a successful registration.
	    ReaderBean readerBean = new ReaderBean();
	    readerBean.setRdid(rdid);
	    readerBean.setRdname(rdname);
	    readerBean.setRdpasswd(rdpasswd);
	    readerBean.setRdsex(rdsex);
	    readerBean.setRdcertify(rdcertify);
	    readerBean.setRdborndate(rdborndate);
	    readerBean.setRdlib(rdlib);
	    readerBean.setRdaddress(rdaddress);
	    readerBean.setRdloginid(rdloginid);
	    readerBean.setRdunit(rdunit);

	    String sessionCode = (String) session.getAttribute("validateCode");
        if (sessionCode == null) {
          sessionCode = "";
        }

	    int isSuccess = 0;
	    // In SMS mode the code must be non-empty and equal to the value stored in the session's
	    // SessionSmsCodeBean. When there is no such bean, the attempt always fails. With an empty
	    // code and a different stored value, the "wrong code" message replaces the "empty" one.
	    if(ConfigUtil.getConfigNumberByName("isValidateCode") == 1){
        SessionBean mySessionBean = (SessionBean)session.getAttribute("SessionSmsCodeBean");
        if (smsCode.length() == 0) {
          message = "短信验证码不能为空。";
          isValidate = false;
        } if(mySessionBean != null) {
          if (!mySessionBean.getValue().equals(smsCode)) {
            message = "短信验证码输入有误。";
            isValidate = false;
          }
        }else {
          message = "短信验证码输入有误。";
          isValidate = false;
        }

      }

	    // The image code is compared with the session value only when validation has passed so
	    // far, the code check is not switched off in NetOfficeConfig, and SMS mode is off.
	    if(isValidate && !validateCode.equals(sessionCode) && NetOfficeConfig.getIsCancelValidateCode() == 0){
          if(ConfigUtil.getConfigNumberByName("isValidateCode") == 0){
            message = "验证码输入有误。";
            isValidate = false;
        }
      }

      //生成新的四位数字验证码
      String sRand = "";
      Random random = new SecureRandom();
      for (int i = 0; i < 4; i++) {
        String rand = String.valueOf(random.nextInt(10));
        sRand = sRand + rand;
      }
      session.setAttribute("validateCode", sRand);

	    // Nested lookups: a hit in the visitor table, or a miss there followed by a hit in the
	    // reader table, means the id is taken. Only a miss in both lets ObjectNotFoundException
	    // reach the outer catch, which creates the account.
	    try {
		if (isValidate) {
		    //判断账号是否存在
		    try {
			//判断游客表中是否存在
			try {
			    DAOFactory.getReaderDAO().
				findTmpReaderByPrimaryKey(rdid);
			    message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
			} catch (ObjectNotFoundException e) {
			    //判断读者表中是否存在
			    DAOFactory.getReaderDAO().
				findByPrimaryKey(rdid);
			    message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
			}
		    } catch (ObjectNotFoundException ex) {
				int rdscore = 0;
				try {
				    PIntegralBean pIntegralBean = DAOFactory.
					getPIntegralDAO().getByLibcode(rdlib);
				    if(pIntegralBean != null){
					rdscore = pIntegralBean.getOriginalScores(); //原始积分
				    }
				} catch (Exception exx) {

				}

			      boolean isPass = true;
			      // Global defaults, overridden by the library's own ActionConfigBean when that
			      // lookup succeeds; a failed lookup keeps the globals.
			      int isOneIdentity = NetOfficeConfig.getIsOneIdentity(); //是否允许持证和临时读者一个身份证号
			      int isRegisterAuditing = NetOfficeConfig.getIsRegisterAuditing();
			      String registerSuccessInfo = "";

			      try {
			        ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(rdlib);
			        isOneIdentity = actionConfigBean.getIsOneIdentity();
			        isRegisterAuditing = actionConfigBean.getIsRegisterAuditing();
			        registerSuccessInfo = actionConfigBean.getRegisterSuccessInfo();
				    if(registerSuccessInfo == null){
					registerSuccessInfo = "";
				    }
				    registerSuccessInfo = registerSuccessInfo.trim();

			      } catch (Exception exc) {

			      }

			      // With one identity per ID-card number on, registration is refused if a
			      // cardholder with that number exists (rdcfstate other than 5), or else if a
			      // visitor account already uses it.
			      if (isOneIdentity == 1) {
				//判断持证读者中是否已经有该证号
				String limit = "rdcertify = '" + quoteSqlLiteral(rdcertify) +
				    "' AND rdcfstate != 5";
				int count = DAOFactory.getReaderDAO().
				    getNumberOfReaderBeansByLimit(limit);
				if (count == 0) {
				  //判断游客表中是否已经有该证号
				  limit = "rdcertify = '" + quoteSqlLiteral(rdcertify) + "'";
				  count = DAOFactory.getReaderDAO().
					getNumberOfTmpReaderBeansByLimit(limit);
				  if (count > 0) {
				    message = "该身份证号码：" + rdcertify +
					"已经有网上读者注册记录，不允许重复再注册。请用已注册帐号登录！";
				  }
				} else {
				    message = "该身份证号码：" + rdcertify +
					"已经有持证读者记录，不允许再注册。请用持证读者证号登录！";
				}

				if (count > 0) {
				    isPass = false;
				}
			      }

			      if(isPass){
				int actionState = 0;
				// When registration auditing is on, the new account is created with state 1,
				// otherwise with 0.
				if(isRegisterAuditing == 1){
				  actionState = 1;
				}


				// The birthday string is turned into a timestamp at 00:01:00 of that day.
				Timestamp birthday = DateUtil.
				    changeTimestamp(birthdayStr +
						    " 00:01:00");
				DAOFactory.getTmpReaderDAO().createTmpReader(rdid,
				    rdpasswd, rdname, rdsex, birthday, rdloginid,
				    rdcertify, rdlib, actionState, "");

			      // A positive default visitor score for the library is written after the account
			      // is created.
			      int initScore = ConfigUtil.getTmpReaderInitScore(rdlib); //获取游览读者默认初始化积分
				if(initScore > 0){
				  DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, initScore); //更新积分
				}

				if(rdunit.length() != 0){
				  DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdunit); //扩展字段
				}

				message = "网上帐号登记成功（持证读者不得注册），请带上身份证或户口本等材料到我馆一楼服务台通过审核，必须牢记注册账号和密码。\\n您如果要成为持证读者，也请到图书馆服务台申请开通读者证号，并交纳押金办理借书证手续。";
				// A library's own success text, when configured, replaces the default message.
				if (registerSuccessInfo.length() != 0) {
				  message = registerSuccessInfo;
				}
				isSuccess = 1;

				// After success the form is not refilled; after a failure the entered values are
				// shown again.
				readerBean = null;
			      }

		    }
		}
	    } catch (Exception ex1) {
		// Errors during registration are shown as the message on the form instead of going to the
		// error forward.
		message = ex1.toString();
	    }
      // The SMS code is discarded after every attempt, so each new try needs a new code.
      session.setAttribute("SessionSmsCodeBean", null);

      target = "preAddReader";
      request.setAttribute("Message", message);
      request.setAttribute("ReaderBean", readerBean);
      request.setAttribute("IsSuccess", isSuccess);
    }
	else if (actionCmd.equals("editReader")) {
	    int specialId = ParamUtil.getParameterInt(request, "specialId", 0);

	    ReaderBean readerBean = (ReaderBean)session.getAttribute(
		"SessionReaderBean");

	    int isSuccess = 0;

	    if (readerBean == null) {
		WebHandler.findForward(request, response, "index.do");
		return null;
	    } else {
		String rdid = readerBean.getRdid();
		readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
	    }

	    target = "editReader";
	    request.setAttribute("ReaderBean", readerBean);
	    request.setAttribute("SpecialId", specialId);
	    request.setAttribute("IsSuccess", isSuccess);
	    request.setAttribute("Active", "myHome");

	}

   //保存读者信息
   else if (actionCmd.equals("editActionReader")) {
     // Shows the edit form for a cardholder's contact details, read with getBean.
     int specialId = ParamUtil.getParameterInt(request, "specialId", 0);

     ReaderBean readerBean = (ReaderBean)session.getAttribute(
	"SessionReaderBean");

     int isSuccess = 0;

     if (readerBean == null) {
       WebHandler.findForward(request, response, "index.do");
       return null;
     } else {
	 String rdid = readerBean.getRdid();
	 readerBean = DAOFactory.getReaderDAO().getBean(rdid);
     }

     target = "editActionReader";
     request.setAttribute("ReaderBean", readerBean);
     request.setAttribute("SpecialId", specialId);
     request.setAttribute("IsSuccess", isSuccess);
     request.setAttribute("Active", "myHome");

    }

  //保存读者信息
  else if (actionCmd.equals("updateActionReader")) {
    // Saves a cardholder's address, mobile, phone, email and unit after the token check and the
    // forbidden-string checks. An email whose only flagged character is "@" is accepted.
    ReaderBean readerBean = (ReaderBean)session.getAttribute(
       "SessionReaderBean");

    int specialId = ParamUtil.getParameterInt(request, "specialId", 0);

    int isSuccess = 0;

    if (readerBean == null) {
      WebHandler.findForward(request, response, "index.do");
      return null;
    } else {
	String rdid = readerBean.getRdid();

	String rdaddress = ParamUtil.getParameter(request, "rdaddress");
	String rdloginid = ParamUtil.getParameter(request, "rdloginid");
	String rdphone = ParamUtil.getParameter(request, "rdphone");
	String rdemail = ParamUtil.getParameter(request, "rdemail");
	String rdunit = ParamUtil.getParameter(request, "rdunit");



	boolean isValidate = true;

	String forbiddenStr = StringUtil.getForbiddenString(rdaddress);
            if(isValidateToken == 1 && !tokemProcessor.isTokenValid(request, "web.editactionreader.TOKEN", true)){
              isValidate = false;
              message = "token验证失败！";
            }
      if (isValidate && forbiddenStr.length() != 0) {
         rdaddress = "";
         isValidate = false;
         message = "联系地址带非法字符：" + forbiddenStr;
      }

      forbiddenStr = StringUtil.getForbiddenString(rdloginid);
      if (isValidate && forbiddenStr.length() != 0) {
          rdloginid = "";
          isValidate = false;
          message = "手机号码带非法字符：" + forbiddenStr;
      }
      forbiddenStr = StringUtil.getForbiddenString(rdphone);
      if (isValidate && forbiddenStr.length() != 0) {
        rdphone = "";
        isValidate = false;
        message = "联系电话带非法字符：" + forbiddenStr;
      }
      forbiddenStr = StringUtil.getForbiddenString(rdemail);
      if (isValidate && forbiddenStr.length() != 0 && !forbiddenStr.equals("@")) {
	rdemail = "";
	isValidate = false;
	message = "Email带非法字符：" + forbiddenStr;
      }

      forbiddenStr = StringUtil.getForbiddenString(rdunit);
      if (isValidate && forbiddenStr.length() != 0) {
	rdunit = "";
	isValidate = false;
	message = "单位带非法字符：" + forbiddenStr;
      }


	// After saving, the session's reader is replaced by a fresh copy with userFlag 1. When
	// validation fails, the form shows the unchanged session reader with the message.
	if(isValidate){
        DAOFactory.getReaderDAO().updateActionReader(rdid, rdaddress, rdloginid, rdemail, rdphone, rdunit);
	    readerBean = DAOFactory.getReaderDAO().getBean(rdid); //获得当前读者信息
	    readerBean.setUserFlag(1);
	    session.setAttribute("SessionReaderBean", readerBean);
	    isSuccess = 1;
	    message = "信息修改成功！";
	}

    }

    target = "editActionReader";
    request.setAttribute("ReaderBean", readerBean);
    request.setAttribute("SpecialId", specialId);
    request.setAttribute("IsSuccess", isSuccess);
    request.setAttribute("Active", "myHome");
    request.setAttribute("Message", message);
   }

	else if (actionCmd.equals("updateReader")) {
	    // Saves a visitor account's profile; the visitor counterpart of updateActionReader, using
	    // the editreader token.
	    int specialId = ParamUtil.getParameterInt(request, "specialId", 0);

	    ReaderBean readerBean = (ReaderBean)session.getAttribute(
		"SessionReaderBean");

	    int isSuccess = 0;

	    if (readerBean == null) {
		WebHandler.findForward(request, response, "index.do");
		return null;
	    } else {
		String rdid = readerBean.getRdid();


		String rdname = ParamUtil.getParameter(request, "rdname");
		String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
		int rdsex = ParamUtil.getParameterInt(request, "rdsex", 1);
		String rdcertify = ParamUtil.getParameter(request, "rdcertify");
		String rdborndateStr = ParamUtil.getParameter(request, "rdborndate");
		String rdaddress = ParamUtil.getParameter(request, "rdaddress");

		String mobile = ParamUtil.getParameter(request, "rdloginid");
      String rdemail = ParamUtil.getParameter(request, "rdemail");
		String rdunit = ParamUtil.getParameter(request, "rdunit");

      // The birth date is parsed before validation, at 00:01:00 of the given day.
      Timestamp rdborndate = DateUtil.changeTimestamp(rdborndateStr +
          " 00:01:00");

		boolean isValidate = true;

		String forbiddenStr = StringUtil.getForbiddenString(rdname);
            if(isValidateToken == 1 && !tokemProcessor.isTokenValid(request, "web.editreader.TOKEN", true)){
              isValidate = false;
              message = "token验证失败！";
            }
		if (isValidate && forbiddenStr.length() != 0) {
			rdname = "";
			isValidate = false;
			message = "姓名带非法字符：" + forbiddenStr;
		}
		forbiddenStr = StringUtil.getForbiddenString(rdpasswd);
		if (isValidate && forbiddenStr.length() != 0) {
			rdpasswd = "";
			isValidate = false;
			message = "密码带非法字符：" + forbiddenStr;
		}
		forbiddenStr = StringUtil.getForbiddenString(rdcertify);
		if (isValidate && forbiddenStr.length() != 0) {
			rdcertify = "";
			isValidate = false;
			message = "身份证号带非法字符：" + forbiddenStr;
		}

		forbiddenStr = StringUtil.getForbiddenString(rdborndateStr);
		if (isValidate && forbiddenStr.length() != 0) {
			rdborndateStr = "";
			isValidate = false;
			message = "出生日期带非法字符：" + forbiddenStr;
		}

		forbiddenStr = StringUtil.getForbiddenString(rdaddress);
		if (isValidate && forbiddenStr.length() != 0) {
			rdaddress = "";
			isValidate = false;
			message = "联系地址带非法字符：" + forbiddenStr;
		}

		forbiddenStr = StringUtil.getForbiddenString(mobile);
		if (isValidate && forbiddenStr.length() != 0) {
			mobile = "";
			isValidate = false;
			message = "手机号码带非法字符：" + forbiddenStr;
		}

		forbiddenStr = StringUtil.getForbiddenString(rdemail);
		if (isValidate && forbiddenStr.length() != 0 &&
		    !forbiddenStr.equals("@")) {
		  rdemail = "";
		  isValidate = false;
		  message = "Email带非法字符：" + forbiddenStr;
		}

		forbiddenStr = StringUtil.getForbiddenString(rdunit);
		if (isValidate && forbiddenStr.length() != 0) {
			rdunit = "";
			isValidate = false;
			message = "单位带非法字符：" + forbiddenStr;
		}

        // A blank ID-card number keeps the one already stored on the session reader, or an empty
        // string if that is null.
        if(rdcertify.length() == 0){
          rdcertify = readerBean.getRdcertify();
          if(rdcertify == null){
            rdcertify = "";
          }
        }


		// On success the session's reader is replaced by the refreshed visitor record with
		// userFlag 0.
		if(isValidate){
			DAOFactory.getReaderDAO().updateTmpReader2(rdid, rdname, rdpasswd,
			    rdsex, rdcertify, rdborndate, rdaddress, mobile,
			    rdemail, rdunit);

			readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
			readerBean.setUserFlag(0);
			session.setAttribute("SessionReaderBean", readerBean);

			message = "信息修改成功！";
			isSuccess = 1;
		}

	}
	   request.setAttribute("ReaderBean", readerBean);
	   request.setAttribute("SpecialId", specialId);
	   request.setAttribute("IsSuccess", isSuccess);
	   request.setAttribute("Active", "myHome");
	   target = "editReader";
	   request.setAttribute("Message", message);
	}
	else if (actionCmd.equals("createRemark")) {
	    // Posts a remark for a special whose id is in the id parameter. The reader must be logged
	    // in and registered for it; the remark is stored with state 0 against that registration.
	    int specialId = 0;
	    String rdid = "";
	    ReaderBean readerBean = (ReaderBean)session.getAttribute(
		"SessionReaderBean");
	    if (readerBean == null) {
		WebHandler.findForward(request, response, "index.do");
		return null;
	    } else {
		rdid = readerBean.getRdid();
	    }

	    specialId = ParamUtil.getParameterInt(request, "id");
	    String remark = ParamUtil.getParameter(request, "remark");

	    remark = StringUtil.filterForbiddenString(remark);

	    ActionRemarkBean remarkBean = new ActionRemarkBean();
	    remarkBean.setActionId(specialId);
	    remarkBean.setCreateTime(DateUtil.getCurrentCNTimestamp());
	    remarkBean.setRdid(rdid);
	    remarkBean.setRemark(remark);
	    remarkBean.setState(0);

	    try {
		// A missing registration throws ObjectNotFoundException, and the reader is told that
		// remarking requires registering first.
		ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBeanBySpecialId(specialId, rdid);
		DAOFactory.getActionRemarkDAO().create(rdid, readerActionBean.getId(), remark, "", now, now, 0);
		message = "评论发表成功，等待管理员审核通过。";
	    } catch (ObjectNotFoundException e) {
		message = "该活动您没有报名登记，不能参与评论！";
	    }

	    target = "viewIntegralSpecial";
	    request.setAttribute("Message", message);

	    // The detail view is filled with only the special and, for dated specials, its time
	    // segments, with TimeSegmentId set to -1.
	    IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
          request.setAttribute("IntegralActSpecialBean", integralActSpecialBean); // 专题活动

	    int actType = integralActSpecialBean.getActType();
	    if (actType == 2) {
		Collection timeSegments = DAOFactory.getTimeSegmentDAO().getBeansBySpecialId(specialId);
		request.setAttribute("TimeSegments", timeSegments);
		request.setAttribute("TimeSegmentId", -1);
	    }
	    if (integralActSpecialBean.getState() == 3) {


	    }

	}

}
catch (Exception e) {
    // Any exception from the branches lands here. The target becomes "error", a global Struts
    // error with key errors.unknow.error carries the exception message, and Message carries its
    // full text.
    System.err.println("Setting target to error"); //$NON-NLS-1$
    //设置要跳转到error的ActionForward
    target = new String("error");
    //新建一个错误信息的存取类
    ActionErrors errors = new ActionErrors();
    //验证错误信息置入ERROR
    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));
    //将错误信息放入HttpRequest中
    request.setAttribute("Message", "数据异常：" + e.toString());
    // The list always holds the one error just added, so the errors are always saved to the
    // request.
    if (!errors.isEmpty()) {
	saveErrors(request, errors);
    }
}

// Forwards are looked up by name in the action's mapping configuration.
return mapping.findForward(target);

  }

  /**
   * Doubles each single quote, so the value can sit inside a '...' SQL literal in the condition
   * strings built above. A null value is returned as null.
   */
  private static String quoteSqlLiteral(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("'", "''");
  }


}
