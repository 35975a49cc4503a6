/*
 * Serves the public pages for integral specials (library events that readers sign up for) from one
 * Struts action, which picks a branch by the string actionCmd. That string is set to "viewSP"
 * before the branch chain. The viewSP branch loads a special, may store a reader's remark, and
 * counts sign-ups overall and per scheduled session, including carried companions. It then hands
 * the results to the page as request attributes. The other branches cover: the reader's sign-up
 * list with cancel and leave handling, the points log, volunteer and account registration, profile
 * edits and remarks. The session attribute "SessionReaderBean" holds the logged-in reader, and the
 * pages read back each named request attribute.
 */
package com.telrivo.action;

import cn.com.tcc.ofa.sso.core.util.CookieUtil;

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

public class WebViewAction extends Action {

  /** Handles the web pages of the Integral Specials and of the readers taking part in them.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Request parameters are decoded as GBK, so this must run before any ParamUtil call reads a
    // parameter; if it ran later, Chinese text in remarks, names or addresses would be decoded
    // with the container default.
    request.setCharacterEncoding("GBK");

    // Default forward name; each branch replaces it with its own page name, and the catch block at
    // the end replaces it with "error".
    String target = new String("success");

    // Struts reports a cancelled form submission here; such requests skip all processing and go
    // straight to the "success" forward.
    if (isCancelled(request)) {
      return (mapping.findForward("success"));
    }

    // One try block wraps every branch, so any exception from a DAO or utility call ends in the
    // error forward with the exception text as the page message, rather than reaching the
    // container.
    try {
        // 判断是否非法提交方式
        String method = request.getMethod();
        // getMethod can yield null here; it is mapped to an empty string so the comparisons below
        // treat it as an unlisted method.
        if (method == null) {
          method = "";
        }
        // Only these six HTTP methods are handled; for any other method, including an empty one,
        // execute returns null, which tells Struts the response is complete and no page is
        // forwarded.
        if (!method.equalsIgnoreCase("post") && !method.equalsIgnoreCase("get")
           && !method.equalsIgnoreCase("head") && !method.equalsIgnoreCase("trace")
           && !method.equalsIgnoreCase("connect") && !method.equalsIgnoreCase("options")) {
          return null;
        }

      // When this flag is 1, the volunteer and profile-update branches check a one-time form token
      // before saving; any other value skips those checks.
      int isValidateToken = NetOfficeConfig.getIsValidateToken();
      TokenProcessor tokemProcessor = TokenProcessor.getInstance();
      // getSession(true) creates a session when none exists, so the session attributes read and
      // written below are always backed by a live session.
      HttpSession session = request.getSession(true);

      String sessionLibcode = (String)session.getAttribute("SessionLibcode");
      if (sessionLibcode == null) sessionLibcode = "";
      if (StringUtil.isForbiddenString(sessionLibcode)) sessionLibcode = "";
      if (StringUtil.isForbiddenChar(sessionLibcode)) sessionLibcode = "";
      String actionCmd = ParamUtil.getParameter(request, "actionCmd");


      // One timestamp is taken per request and reused for remark creation times, the past-session
      // filter, the cancel and leave deadlines and the WeChat send record, so all checks in a
      // request compare against the same instant.
      Timestamp now = DateUtil.getCurrentCNTimestamp();

      String message = "";
      // 固定按活动详情页处理
      actionCmd = "viewSP";
      NetOfficeConfig.getLibraryCodes();
      if (actionCmd.equals("viewSP")) {
        /* Get the ID of the Special from the web */
        int id = ParamUtil.getParameterInt(request, "id", 0);
        if (id == 0) {
          // With no id, a non-empty "params" cookie is replayed as the query string of webview.do,
          // and the request ends after the redirect; an empty or missing cookie lets processing
          // continue with id 0.
          String params = CookieUtil.getValue(request, "params");
          if (params == null) params = "";
          params = params.trim();
          System.out.println("params:" + params);
          if (params.length() != 0) {
            response.sendRedirect("webview.do?" + params);
            return null;
          }
        }
        // isWh, isRecommend and the parsed dateId are only passed through to the page; dateId also
        // selects which session's limit and count are reported further down.
        int isWh = ParamUtil.getParameterInt(request, "isWh", 0);
        int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
        String cmd = ParamUtil.getParameter(request, "cmd");
        String remark = ParamUtil.getParameter(request, "remark");
        int isRecommend = ParamUtil.getParameterInt(request, "isRecommend", 0);
        String lang = ParamUtil.getParameter(request, "lang");
        // A non-empty, accepted lang parameter replaces the language stored in the session, so it
        // carries over to later requests; a rejected or empty one leaves the stored value in
        // place.
        String sessionLang = (String)session.getAttribute("SessionLang");
        if (sessionLang == null) sessionLang = "";
        if (StringUtil.isForbiddenString(lang)) lang = "";
        if (StringUtil.isForbiddenChar(lang)) lang = "";
        if (lang.length() != 0) {
          session.setAttribute("SessionLang", lang);
          sessionLang = lang;
        }
        // When the moderation option is 1, a user agent that CommonUtil reports as mobile is
        // redirected to the mobile event page for the same id, and nothing else on this page runs.
        int defaultModerationOption = NetOfficeConfig.getDefaultModerationOption();
        if (defaultModerationOption == 1) {
          String userAgent = request.getHeader("USER-AGENT");
          if (userAgent == null) userAgent ="";
          userAgent = userAgent.toLowerCase();
          if (CommonUtil.checkＭobile(userAgent)) {
            response.sendRedirect("../mb/weixin.do?cmd=viewAction&id=" + id);
            return null;
          }
        }
        /* Get the IntegralActSpecialBean appropriate to this ID */
        IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(id);
        System.out.println("viewSP: AAAAAAAAAAA");
        // specialId, actLibcode and specialCarryNum are taken from this first load and used in the
        // queries below, even though the bean itself is reloaded later.
        int specialId = integralActSpecialBean.getId();
        String actLibcode = integralActSpecialBean.getLibcode();
        String actionSite = integralActSpecialBean.getActionSite();
        String notifyDesc = integralActSpecialBean.getNotifyDesc();
        int specialCarryNum = integralActSpecialBean.getCarryNum();
        if (notifyDesc == null)
          notifyDesc = "";
        request.getRemoteAddr();
        if (actionSite == null)
          actionSite = "";
        actionSite = actionSite.trim();

        /* Get the DateArrangeBeans appropriate to the Special with which we are working */
        Collection dateArrangeBeans = new ArrayList();

        // A null reader means nobody is logged in; the remark command then only sets an error
        // message, while the rest of the page still renders.
        ReaderBean readerBean = (ReaderBean) session.getAttribute("SessionReaderBean");
        boolean isRegisterSuccess = false;
        String guestEnterForMessage = "";
        ConfigUtil.getConfigNumberByName("isEnterForInterTime");

        // A remark needs three conditions in order: a logged-in reader, a sign-up record for this
        // special, and no earlier remark on that sign-up. Each "not found" case is signalled by
        // ObjectNotFoundException rather than a null return.
        if (cmd.equals("createRemark")) {
          if (readerBean == null) {
            message = "你未登录或系统超时退出！请重新登录。";
          }
          else {
            String rdid = readerBean.getRdid();

            int actionId = 0;
            try {
              // actionId stays 0 when the reader has no sign-up for this special, and that zero is
              // what blocks the remark step below.
              ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().
                  getBeanBySpecialId(specialId, rdid);
              actionId = readerActionBean.getId();
            }
            catch (ObjectNotFoundException ex10) {
              message = "该活动您没有报名登记，不能参与评论！";
            }
            if (actionId != 0) {
              try {
                // A successful lookup means a remark already exists, so only the duplicate message
                // is set; the remark is created only on the not-found path, with state 0 so it
                // waits for staff approval.
                DAOFactory.getActionRemarkDAO().getBeanByAction(rdid, actionId);
                message = "该活动您已经提交过评论，不能重复提交！";
              }
              catch (ObjectNotFoundException ex9) {
                remark = StringUtil.filterForbiddenString(remark);
                DAOFactory.getActionRemarkDAO().create(rdid, actionId, remark, "", now, now, 0);
                message = "活动评论提交成功，请等待工作人员审核！";
              }
            }
          }
        }

        /* Count the readers who have entered for the Special */
        integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(integralActSpecialBean.getId());
        int enterForNum = 0;
        // Sessioned specials (actType 2) that require attending all sessions are counted through
        // the "AllEnterFor" DAO queries. Every other special is counted per sign-up record in the
        // else branch.
        if (integralActSpecialBean.getActType() == 2 &&
            integralActSpecialBean.getIsEnterForAll() == 1) {
          enterForNum = DAOFactory.getReaderActionDAO().
              getEnterForNumberBySpecialIdAllEnterFor(integralActSpecialBean.
              getId());

          // When companions may be brought (carryNum above 0), each reader's carried count is
          // fetched one query per reader and added. For example, 10 sign-ups plus readers carrying
          // 2 and 1 gives an enterForNum of 13.
          if (integralActSpecialBean.getCarryNum() > 0) {
            Vector rdidV = DAOFactory.getReaderActionDAO().
                getCarryRdidsBySpecialIdAllEnterFor(integralActSpecialBean.
                getId());
            for (int i = 0; i < rdidV.size(); i++) {
              String rdidStr = (String) rdidV.get(i);
              int rdCarryNum = DAOFactory.getReaderActionDAO().
                  getRdidCarryNumBySpecialIdAllEnterFor(integralActSpecialBean.
                  getId(), rdidStr);
              enterForNum += rdCarryNum;
            }
          }
        }
        else {
          // Plain count of sign-ups for the special, plus the total carried companions in one
          // query when carrying is enabled.
          enterForNum = DAOFactory.getReaderActionDAO().
              getEnterForNumberBySpecialId(integralActSpecialBean.
                                           getId());

          if (integralActSpecialBean.getCarryNum() > 0) {
            int rdCarryNum = DAOFactory.getReaderActionDAO().
                getCarryNumberBySpecialId(integralActSpecialBean.getId());
            enterForNum += rdCarryNum;
          }
        }
        integralActSpecialBean.setEnterForNum(enterForNum);

        // These three values feed the sign-up widget: the session limit for a chosen dateId (0
        // when none is chosen or the special is not sessioned), the count entered so far, and the
        // sum of places left across the listed sessions.
        int timeMaxEnterForNum = 0;
        int timeEnterForNum = 0;
        int timeSurplusNum = 0;
        // Only sessioned specials (actType 2) have date arrangements; for other types
        // dateArrangeBeans stays an empty list.
        if (integralActSpecialBean.getActType() == 2) {
          String today = DateUtil.formatDate(now);

          // Sessions are listed in date then start-time order, limited to this special and its
          // library, from today onward. The date filter compares 'YYYY-MM-DD' strings, which are
          // zero-padded, so string order equals date order.
          String sortAndOrder = "action_date ASC, start_time ASC";
          String limit = "special_id = " + specialId + " AND libcode = '" +
              actLibcode + "'";
          limit += " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '" + today +
              "'";
          dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(
              sortAndOrder, limit);

          // Each session whose end time or sign-up deadline has passed is skipped by continue. It
          // stays in the collection sent to the page, but it gets no surplus or entered count and
          // adds nothing to timeSurplusNum.
          for (Iterator i = dateArrangeBeans.iterator(); i.hasNext(); ) {
            DateArrangeBean dateArrangeBean = (DateArrangeBean) i.next();

            int enterForEndDateNum = dateArrangeBean.getEnterForEndDateNum();
            String enterForEndDateTime = dateArrangeBean.
                getEnterForEndDateTime();
            if (enterForEndDateTime == null) {
              enterForEndDateTime = "";
            }
            int tmpDateId = dateArrangeBean.getId();

            try {
              // The session end moment is built from the formatted action date plus the end time
              // and ":00", so an end time of "17:30" yields "<date> 17:30:00". Sessions already
              // ended before now are skipped.
              String actionTimeStr = DateUtil.formatDate(dateArrangeBean.
                  getActionDate())
                  + " " + dateArrangeBean.getEndTime() + ":00";
              Timestamp actionTime = DateUtil.changeTimestamp(actionTimeStr);
              if (actionTime.before(now)) {
                continue;
              }

              // A non-zero enterForEndDateNum closes sign-up that many days before the session
              // date. For example, 2 with an end time of "18:00" closes it two days earlier at
              // 18:00. A time string that is not exactly five characters closes it at midnight of
              // that day instead.
              if (enterForEndDateNum != 0) {
                String endDateStr = DateUtil.getAddDateString(
                    DateUtil.formatDate(dateArrangeBean.
                                        getActionDate()),
                    -enterForEndDateNum);
                String endDateTime = "";
                // Five characters is the HH:mm form; any other length, including the empty string
                // used for null, falls back to midnight.
                if (enterForEndDateTime.length() == 5) {
                  endDateTime = endDateStr + " " + enterForEndDateTime +
                      ":00";
                }
                else {
                  endDateTime = endDateStr + " 00:00:00";
                }
                Timestamp endTime = DateUtil.changeTimestamp(endDateTime);
                if (endTime.before(now)) {
                  continue;
                }
              }
            }
            catch (Exception exception) {
            }

            // Entered count for this session; carried companions for the session are added when
            // the special allows carrying.
            int tmpTimeEnterForNum = DAOFactory.getReaderActionDAO().
                getEnterForNumberByDateId(specialId, tmpDateId);

            if (specialCarryNum > 0) {
              int totalCarryNum = DAOFactory.getReaderActionDAO().
                  getCarryEnterForNumberByDateId(specialId, tmpDateId);
              tmpTimeEnterForNum += totalCarryNum;
            }

            // Places left equal the session limit minus the entered count, floored at 0. For
            // example, a limit of 30 with 25 sign-ups and 8 companions gives 30 - 33 = -3, which
            // is shown as 0, and that 0 is what is added to timeSurplusNum.
            int surplusNum = dateArrangeBean.getEnterForLimitNum() -
                tmpTimeEnterForNum;
            if (surplusNum < 0) {
              surplusNum = 0;
            }
            timeSurplusNum += surplusNum;
            dateArrangeBean.setSurplusNum(surplusNum);

            // The entered count shown per session is capped at its limit; in the example above the
            // page shows 30, not 33.
            int enterForNumber = tmpTimeEnterForNum;
            if (enterForNumber > dateArrangeBean.getEnterForLimitNum()) {
              enterForNumber = dateArrangeBean.getEnterForLimitNum();
            }
            dateArrangeBean.setEnterForNum(enterForNumber);
          }

          // With a chosen session, its limit is taken from the filtered list. If that session was
          // not returned (for example because its date is before today), timeMaxEnterForNum stays
          // 0, while the entered count is still queried for it.
          if (dateId != 0) {
            for (Iterator i = dateArrangeBeans.iterator(); i.hasNext(); ) {
              DateArrangeBean dateArrangeBean = (DateArrangeBean) i.next();
              if (dateArrangeBean.getId() == dateId) {
                timeMaxEnterForNum = dateArrangeBean.getEnterForLimitNum();
                break;
              }
            }

            // This count for the chosen session is taken directly from the database, independent
            // of the skipping in the loop above.
            timeEnterForNum = DAOFactory.getReaderActionDAO().
                getEnterForNumberByDateId(specialId, dateId);

            if (specialCarryNum > 0) {
              int totalCarryNum = DAOFactory.getReaderActionDAO().
                  getCarryEnterForNumberByDateId(specialId, dateId);
              timeEnterForNum += totalCarryNum;
            }
          }
          else if (integralActSpecialBean.getIsEnterForAll() == 1) {
            // With no chosen session and an attend-all special, the whole special's total is used,
            // with companions summed per reader as in the special-wide count above.
            timeEnterForNum = DAOFactory.getReaderActionDAO().
                getEnterForNumberBySpecialIdAllEnterFor(specialId);

            if (specialCarryNum > 0) {
              Vector rdidV = DAOFactory.getReaderActionDAO().
                  getCarryRdidsBySpecialIdAllEnterFor(specialId);
              for (int i = 0; i < rdidV.size(); i++) {
                String rdidStr = (String) rdidV.get(i);
                int rdCarryNum = DAOFactory.getReaderActionDAO().
                    getRdidCarryNumBySpecialIdAllEnterFor(specialId, rdidStr);
                timeEnterForNum += rdCarryNum;
              }
            }
          }
          else {
            // With no chosen session and a special that does not require all sessions, the plain
            // special-wide count plus all companions is reported.
            timeEnterForNum = DAOFactory.getReaderActionDAO().
                getEnterForNumberBySpecialId(specialId);

            if (specialCarryNum > 0) {
              int rdCarryNum = DAOFactory.getReaderActionDAO().
                  getCarryNumberBySpecialId(specialId);
              timeEnterForNum += rdCarryNum;
            }
          }
        }
        else {
          // Non-sessioned specials take their limit from the special itself and report the
          // special-wide entered count.
          timeMaxEnterForNum = integralActSpecialBean.getEnterForLimitNum();
          timeEnterForNum = DAOFactory.getReaderActionDAO().
              getEnterForNumberBySpecialId(specialId);

          if (specialCarryNum > 0) {
            int rdCarryNum = DAOFactory.getReaderActionDAO().
                getCarryNumberBySpecialId(specialId);
            timeEnterForNum += rdCarryNum;
          }
        }

        String rdid = "";
        if (readerBean != null) {
          rdid = readerBean.getRdid();
        }

        // Approved remarks (state 1) on any sign-up of this special are selected through a
        // subquery, oldest first. The ORDER BY is appended to the condition string, so the DAO
        // must place this string at the end of its query.
        String keyLimit = "action_id IN (SELECT id FROM reader_action WHERE special_id =" +
            specialId + ")";
        keyLimit += " AND state = 1 ORDER BY create_time ASC";
        Collection actionRemarkBeans = new
            ArrayList();
        // Remarks are only loaded when remarks are open for the special; otherwise the page
        // receives an empty list.
        if (integralActSpecialBean.getIsOpenRemark() == 1) {
          actionRemarkBeans = DAOFactory.getActionRemarkDAO().
              getAtionRemarkBeans(keyLimit);
        }

        ActionGiftBean actionGiftBean = null;
        // The gift record is only looked up for specials marked as giving gifts. Any failure,
        // including no record, leaves actionGiftBean null, which the page must handle.
        try {
          if (integralActSpecialBean.getIsGiveGift() == 1) {
            actionGiftBean = DAOFactory.getActionPresentDAO().
                getActionGiftBeanBySpecialId(specialId);
          }
        }
        catch (Exception ex5) {
        }

        // Book reviews for the special are loaded oldest first, whether or not remarks are open.
        String bookLimit = "special_id = " + specialId;
        Collection actionBookReviewBeans = DAOFactory.getActionRemarkDAO().
            getActionBookReviewBeans("create_time", "ASC", bookLimit);

        /* Record the viewing to the monitor and send the appropriate data to the JSP */
        try {
          // The site-wide daily view counter is best effort: a failure here is ignored. The
          // special's own view_count below is not guarded, so a failure there sends the request to
          // the error page.
          SystemUtil.increaseStatFieldCount(now, "web_view_count");
        }
        catch (Exception e) {}
        DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(
            integralActSpecialBean.getId(), "view_count");
        target = "viewIntegralSpecial";
        // guestEnterForMessage is always empty in this branch, so the message shown is the remark
        // outcome, or empty when no remark command was sent.
        request.setAttribute("Message", message + guestEnterForMessage);
        request.setAttribute("DateArrangeBeans", dateArrangeBeans);
        request.setAttribute("ActionRemarkBeans", actionRemarkBeans);
        request.setAttribute("ActionBookReviewBeans", actionBookReviewBeans);
        request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
        request.setAttribute("ActionGiftBean", actionGiftBean);
        request.setAttribute("DateId", dateId);
        request.setAttribute("IsRecommend", isRecommend);
        request.setAttribute("TimeMaxEnterForNum", timeMaxEnterForNum);
        request.setAttribute("TimeEnterForNum", timeEnterForNum);
        request.setAttribute("TimeSurplusNum", timeSurplusNum);
        request.setAttribute("SessionLang", sessionLang);
        request.setAttribute("IsWh", isWh);
      }
      else if (actionCmd.equals("listActionSort")) {
        // Loads a special and its sign-up records through the integral DAO for the ranking page.
        // Here the id is required, with no default, so a missing id is expected to raise an input
        // exception and reach the error page.
        int id = ParamUtil.getParameterInt(request, "id");
        IntegralActSpecialBean integralActSpecialBean = DAOFactory.
            getIntegralDAO().getIntegralActSpecialBean(id);
        Collection readerActionBeans = DAOFactory.getIntegralDAO().
            getReaderActionBeansBySpecialId(id);
        target = "listActionSort";
        request.setAttribute("Message", "");
        request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
        request.setAttribute("ReaderActionBeans", readerActionBeans);
      }
      else if (actionCmd.equals("listInteralSpecial")) {
        // Lists the specials of one category for the listing page; categoryId has no default.
        int categoryId = ParamUtil.getParameterInt(request, "categoryId");
        Collection integralActSpecialBeans = DAOFactory.getIntegralDAO().
            getIntegralActSpecialBeansByCategory(categoryId);
        target = "listIntegralSpecial";
        request.setAttribute("IntegralActSpecialBeans", integralActSpecialBeans);
      }
      else if (actionCmd.equals("listIntegralLog")) {
        // Readers who are not logged in are sent to index.do, and null is returned so Struts does
        // not forward again; the message set here is never shown.
        ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");

        // 如果用户没有登录
        if (readerBean == null) {
          message = "你未登录或系统超时退出！请重新登录。";
          WebHandler.findForward(request, response, "index.do");
          return null;
        }

        String rdid = readerBean.getRdid();

        // The points log is filtered by the session reader's id, so a reader only sees their own
        // entries.
        String keyLimit = "rdid = '" + rdid + "'";

        int offset = 0;
        try {
          // A missing or unparsable offset starts at the first page.
          offset = ParamUtil.getParameterInt(request, "offset");
        }
        catch (BadInputException ex) {
        }

        int totalBeans = DAOFactory.getIntegralDAO().
            getNumberOfIntegralLogBeansByLimit(keyLimit);
        // An offset equal to the total is allowed and simply yields an empty page; anything larger
        // throws, which the outer catch turns into the error page.
        if (offset > totalBeans) {
          throw new BadInputException(
              "The offset 参数不允许大于记录总数.");
        }

        // Pages hold 15 entries, newest first.
        Collection integralLogBeans = DAOFactory.getIntegralDAO().
            getIntegralLogBeansByLimit(offset, 15, "create_time",
                                       "DESC", keyLimit);

        target = "listIntegralLog";
        request.setAttribute("Offset", offset);
        request.setAttribute("TotalBeans", totalBeans);
        request.setAttribute("IntegralLogBeans", integralLogBeans);
      }
      else if (actionCmd.equals("listReaderAction")) {
        String cmd = ParamUtil.getParameter(request, "cmd");
        ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");

        // 如果用户没有登录
        if (readerBean == null) {
          message = "你未登录或系统超时退出！请重新登录。";
          WebHandler.findForward(request, response, "index.do");
          return null;
        }

        String rdid = readerBean.getRdid();
        String rdName = readerBean.getRdname();
        String mobile = readerBean.getRdloginid();

        // The "handler" command changes one sign-up record: state 0 asks to cancel the sign-up and
        // state 1 asks for leave. The record id comes from the request, and the owner check below
        // is what ties it to the logged-in reader.
        if (cmd.equals("handler")) {
          int id = ParamUtil.getParameterInt(request, "id");
          int state = ParamUtil.getParameterInt(request, "state");
          ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().
              getBean(id);
          int specialId = readerActionBean.getSpecialId();
          int dateId = readerActionBean.getDateId();
          IntegralActSpecialBean integralActSpecialBean = DAOFactory.
              getIntegralActSpecialDAO().getBean(specialId);

          // Deadlines and messages come from the special. For a sessioned sign-up (dateId not 0),
          // the start, end and displayed time are replaced with those of the chosen session.
          int leaveScore = integralActSpecialBean.getLeaveScore();
          Timestamp enterForEndTime = integralActSpecialBean.getEnterForEndTime();

          //每个活动取消报名的时间限制
          int cancelHours = integralActSpecialBean.getCancelHours();
          String libcode = integralActSpecialBean.getLibcode();
          String specialName = integralActSpecialBean.getName();
          if (specialName == null)
            specialName = "";
          String actionSite = integralActSpecialBean.getActionSite();
          Timestamp actStartTime = integralActSpecialBean.getActStartTime();
          Timestamp actEndTime = integralActSpecialBean.getActEndTime();

          if (actionSite == null)
            actionSite = "";

          boolean isCancel = false;
          boolean isLeave = false;

          String actionTime = CommonUtil.getSpecialActionTime(readerActionBean.
              getSpecialId());

          if (dateId == 0) {
            actionTime = CommonUtil.getSpecialActionTime(readerActionBean.
                getSpecialId());
          } else {
            actionTime =    CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId()) +
                       " " +
                    CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
            actStartTime = CommonUtil.getArrangeActionActStartTime(dateId);
            actEndTime = CommonUtil.getArrangeActionActEndTime(dateId);
          }

          // Records belonging to another reader only get a refusal message, and no cancel or leave
          // step is taken.
          if (!readerActionBean.getRdid().equals(rdid)) {
            message = "当前记录不属于您的，没有权限操作！";
          }
          else {
            if (state == 0) {
              // isCanCancel is set only when the session defines its own cancel deadline and that
              // deadline is still ahead. It then lifts the special's hour-based cancel rule,
              // through cancelHours being set to 0 further down.
              boolean isCanCancel = false;

              if (dateId != 0) {
                Timestamp signStartTime = CommonUtil.getArrangeActionSignStartTime(dateId);
                // For a session, the special's sign-up end is pulled back to the session's sign-in
                // start if that comes earlier, so the cancel window never runs past sign-in.
                if (enterForEndTime.after(signStartTime)) enterForEndTime = signStartTime;
                DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
                // A non-zero cancelEndDateNum sets the cancel deadline that many days before the
                // session date, at the HH:mm time when given, otherwise at midnight. It also
                // replaces enterForEndTime, so once this deadline passes, the check below reports
                // that the sign-up period is over.
                if (dateArrangeBean.getCancelEndDateNum() != 0) {
                  String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
                  actionDate = DateUtil.getAddDateString(actionDate, -dateArrangeBean.getCancelEndDateNum());
                  String cancelEndDateTime = dateArrangeBean.getCancelEndDateTime();
                  if (cancelEndDateTime == null) cancelEndDateTime = "";
                  String cancelDateTime = "";
                  if (cancelEndDateTime.length() == 5) {
                    cancelDateTime = actionDate + " " + cancelEndDateTime + ":00";
                  }
                  else {
                    cancelDateTime = actionDate + " 00:00:00";
                  }
                  Timestamp cancelEndTime = DateUtil.changeTimestamp(cancelDateTime);
                  enterForEndTime = cancelEndTime;
                  if (now.before(cancelEndTime)) {
                    isCanCancel = true;
                  }
                }
              }

              // 判断当前时间如果超过活动报名结束时间，那么活动不允许取消。
              if (now.before(enterForEndTime)) {
                // cancelHours acts as a mode: 100 forbids cancelling, 0 allows it with no hour
                // rule, a positive value allows it within that many hours after signing up, and
                // -24 allows it only while more than 24 hours remain before enterForEndTime.
                if (isCanCancel) cancelHours = 0;
                if (cancelHours != 100) {
                  if (cancelHours != 0) {

                    // 报名后在限定小时内允许取消；cancelHours 为 -24 时，距报名结束超过24小时允许取消
                    double hours = DateUtil.getHoursInRange(readerActionBean.
                        getEnterForTime().
                        getTime(), now.getTime());
                    // hours is the time elapsed since this sign-up and hours2 the time left until
                    // the sign-up end. For example, with cancelHours 6, a sign-up made 4 hours ago
                    // can be cancelled, but one made 7 hours ago gets the "cancel time passed"
                    // message.
                    double hours2 = DateUtil.getHoursInRange(now.getTime(),
                        enterForEndTime.getTime());
                    if ((hours <= cancelHours && cancelHours > 0) || (cancelHours == -24 && hours2 > 24)) {

                      // 要求全部场次参加的活动，取消该读者全部场次的报名
                      if (integralActSpecialBean.getIsEnterForAll() == 1) {
                        // For attend-all specials, every sign-up of this reader for the special is
                        // removed, not only the record named in the request. Each record has its
                        // own message, with its own session time, and its own voucher release.
                        String limit = "rdid = '" + rdid + "' AND special_id = " +
                            specialId;
                        Collection readerActionBeans =
                            DAOFactory.getReaderActionDAO().getBeansByLimit(
                            "enter_for_time", limit);
                        // Each record is handled in its own try, so a failure on one session (for
                        // example a lookup of its time) does not stop the removal of the remaining
                        // sessions, and the failure is not reported.
                        for (Iterator i = readerActionBeans.iterator(); i.hasNext(); ) {
                          ReaderActionBean actionBean = (ReaderActionBean) i.next();

                          try {
                            actionTime = CommonUtil.getArrangeActionDateStr(
                                actionBean.getDateId())
                                + " " +
                                CommonUtil.getArrangeTimeSegmentStr(actionBean.
                                getDateId());

                            // 取消该场次报名
                            DAOFactory.getIntegralDAO().deleteReaderAction(
                                actionBean.getId(),
                                rdid);

                            // The special name is cut to 100 characters before it is put into the
                            // notice text; the cut value is also what later goes into the WeChat
                            // message.
                            if (specialName.length() > 100) {
                              specialName = specialName.substring(0, 100);
                            }

                            // 发送系统消息
                            String content = "报名取消，活动：" + specialName +
                                "，活动时间：" + actionTime;
                            Timestamp createTime = DateUtil.
                                getCurrentCNTimestamp();

                            // 解绑云书馆代金券
                            String goldRollsIds = actionBean.
                                getGoldRollsIds();
                            if (goldRollsIds == null)
                              goldRollsIds = "";
                            goldRollsIds = goldRollsIds.trim();
                            if (goldRollsIds.length() != 0) {
                              // Vouchers tied to this sign-up are released for the reader, and the
                              // returned count is added to the notice text, so a release of 2
                              // appends a sentence with the number 2.
                              int num = ActionUtil.cancelGoldRolls(goldRollsIds,
                                  rdid);
                              content
                                  += "成功解绑云书馆" + num + "张代金券。";
                            }
                            SystemUtil.createMessage(rdid, libcode, content,
                                                     rdid, createTime, 0);
                          }
                          catch (Exception ex5) {
                          }
                        }
                        // The success flag and message are set after the loop, whether or not any
                        // single record failed inside it.
                        isCancel = true;
                        message =
                            "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
                      }
                      else {
                        /* Delete the association between the ReaderBean and the Special. */
                        DAOFactory.getIntegralDAO().deleteReaderAction(id, rdid);
                        // Only the requested record is removed. The notice and voucher release run
                        // in a try, so a failure there does not undo the cancel or change the
                        // success message.
                        isCancel = true;
                        message = "活动报名取消成功！";

                        if (specialName.length() > 100) {
                          specialName = specialName.substring(0, 100);
                        }
                        // 发送系统消息
                        String content = "报名取消，活动：" + specialName +
                            "，活动时间：" + actionTime;
                        Timestamp createTime = DateUtil.getCurrentCNTimestamp();
                        try {
                          // 解绑云书馆代金券
                          String goldRollsIds = readerActionBean.
                              getGoldRollsIds();
                          if (goldRollsIds == null)
                            goldRollsIds = "";
                          goldRollsIds = goldRollsIds.trim();
                          if (goldRollsIds.length() != 0) {
                            int num = ActionUtil.cancelGoldRolls(goldRollsIds,
                                rdid);
                            content
                                += "成功解绑云书馆" + num + "张代金券。";
                          }

                          SystemUtil.createMessage(rdid, libcode, content, rdid,
                              createTime, 0);
                        }
                        catch (Exception ex7) {
                        }

                      }
                    }
                    else {
                      // Reached when neither hour rule matched, for example with cancelHours 6 and
                      // a sign-up made 10 hours ago.
                      message = "对不起，取消时间已过！";
                    }
                  }
                  else if (integralActSpecialBean.getIsEnterForAll() == 1) {
                    // 不限取消时间：要求全部场次参加的活动，取消该读者全部场次的报名
                    String limit = "rdid = '" + rdid + "' AND special_id = " +
                        specialId;
                    // cancelHours 0, or a session deadline still ahead: the same all-sessions
                    // removal runs as above, with no hour check.
                    Collection readerActionBeans =
                        DAOFactory.getReaderActionDAO().getBeansByLimit(
                        "enter_for_time", limit);
                    for (Iterator i = readerActionBeans.iterator(); i.hasNext(); ) {
                      ReaderActionBean actionBean = (ReaderActionBean) i.next();

                      try {
                        actionTime = CommonUtil.getArrangeActionDateStr(
                            actionBean.getDateId())
                            + " " +
                            CommonUtil.getArrangeTimeSegmentStr(actionBean.
                            getDateId());

                        // 取消该场次报名
                        DAOFactory.getIntegralDAO().deleteReaderAction(
                            actionBean.getId(),
                            rdid);

                        if (specialName.length() > 100) {
                          specialName = specialName.substring(0, 100);
                        }

                        // 发送系统消息
                        String content = "报名取消，活动：" + specialName +
                            "，活动时间：" + actionTime;
                        Timestamp createTime = DateUtil.
                            getCurrentCNTimestamp();

                        // 解绑云书馆代金券
                        String goldRollsIds = actionBean.
                            getGoldRollsIds();
                        if (goldRollsIds == null)
                          goldRollsIds = "";
                        goldRollsIds = goldRollsIds.trim();
                        if (goldRollsIds.length() != 0) {
                          int num = ActionUtil.cancelGoldRolls(goldRollsIds,
                              rdid);
                          content
                              += "成功解绑云书馆" + num + "张代金券。";
                        }
                        SystemUtil.createMessage(rdid, libcode, content,
                                                 rdid, createTime, 0);
                      }
                      catch (Exception ex5) {
                      }
                    }
                    // Same outcome as the hour-limited path: the flag and message are set after
                    // every record was tried.
                    isCancel = true;
                    message =
                        "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
                  }
                  else {
                    /* Delete the association between the ReaderBean and the Special. */
                    DAOFactory.getIntegralDAO().deleteReaderAction(id, rdid);
                    // No hour limit and not attend-all: the single record is removed, then the
                    // notice is sent on a best-effort basis.
                    isCancel = true;
                    message = "活动报名取消成功！";

                    if (specialName.length() > 100) {
                      specialName = specialName.substring(0, 100);
                    }
                    // 发送系统消息
                    String content = "报名取消，活动：" + specialName +
                        "，活动时间：" + actionTime;
                    Timestamp createTime = DateUtil.getCurrentCNTimestamp();
                    try {
                      // 解绑云书馆代金券
                      String goldRollsIds = readerActionBean.
                          getGoldRollsIds();
                      if (goldRollsIds == null)
                        goldRollsIds = "";
                      goldRollsIds = goldRollsIds.trim();
                      if (goldRollsIds.length() != 0) {
                        int num = ActionUtil.cancelGoldRolls(goldRollsIds,
                            rdid);
                        content
                            += "成功解绑云书馆" + num + "张代金券。";
                      }

                      SystemUtil.createMessage(rdid, libcode, content, rdid,
                          createTime, 0);
                    }
                    catch (Exception ex7) {
                    }
                  }
                }
                else {
                  // cancelHours is 100 here, so cancelling is closed for this special.
                  message = "对不起，活动不允许取消报名！";
                }
              }
              else {
                // Reached once now is at or after enterForEndTime, which for a session may be the
                // sign-in start or the session's own cancel deadline set above.
                message = "对不起，当前时间超过报名结束时间，不允许取消报名！";
              }

              // 取消报名，发送微信消息
              if (isCancel && (integralActSpecialBean.getIsSendEticket() == 3 || integralActSpecialBean.getIsSendEticket() == 4)) {
                // A WeChat notice is sent only after a successful cancel, and only when the
                // special's e-ticket mode is 3 or 4; an empty template id in the configuration
                // turns it off.
                String notifyName ="活动报名取消成功！";
                try {
                  String weixinSendTpId = ConfigUtil.getConfigValueByName("weixinCancelTpId");
                  if (weixinSendTpId.length() != 0) {
                    int rtnState = 0;
                    String weixinSendMessageUrl = ConfigUtil.getConfigValueByName("weixinSendMessageUrl");
                    String weixinUploadUrl = ConfigUtil.getConfigValueByName("weixinUploadUrl");
                    String viewUrl = weixinUploadUrl + "/weixin.do?cmd=viewAction&id=" + specialId;
                    try{
                      System.out.println("报名微信推送 weixinSendMessageUrl：" + weixinSendMessageUrl);
                      System.out.println("报名微信推送 weixinSendTpId：" + weixinSendTpId);
                      System.out.println("报名微信推送 viewUrl：" + viewUrl);
                      if (weixinSendMessageUrl == null) weixinSendMessageUrl = "";
                      if (weixinSendTpId == null) weixinSendTpId = "";
                      // Both the send URL and the template id must be non-empty. Otherwise only a
                      // console line is written and nothing is sent or recorded.
                      if (weixinSendMessageUrl.length() != 0 && weixinSendTpId.length() != 0) {
                        String remark = "";

                        // The JSON below is built by string concatenation, so straight double
                        // quotes in these values are replaced with a typographic quote to keep the
                        // string values from closing early.
                        notifyName = notifyName.replaceAll("\"", "“");
                        rdName = rdName.replaceAll("\"", "“");
                        specialName = specialName.replaceAll("\"", "“");
                        actionSite = actionSite.replaceAll("\"", "“");

                        // Payload layout: one datalist entry for this reader, with first, keyword1
                        // to keyword5 and remark, the event link, and the cancel template id.
                        // keyword3 is the event time span built from the start and end times.
                        String contentJson = "{\"datalist\":[{\"rdid\":\"" + rdid +"\"," + "\"keyValArr\":{\"first\":\"" + notifyName + "\",\"keyword1\":\"" +
                            rdName + "\",\"keyword2\":\"" +
                            specialName + "\",\"keyword3\":\"" +
                            DateUtil.changeFullNameLinkTimeWeek(actStartTime, actEndTime) + "\",\"keyword4\":\"" +
                            actionSite + "\",\"keyword5\":\"取消\",\"remark\":\"" +
                            remark + "\"}," + "\"url\":\"" + viewUrl +"\"}],\"template_id\":\"" + weixinSendTpId + "\"}";
                        System.out.println("报名微信推送 rdid："+ rdid +"，contentJson:" +  contentJson);
                        // 发送微信消息并保存发送记录
                        String returnJson = HttpClientUtil.httpClientWeixinParam(weixinSendMessageUrl, contentJson);
                        // The reply is only checked for the substring "errmsg":"ok". With it the
                        // record is stored with state 1, otherwise with state 0, so failed sends
                        // are also recorded.
                        System.out.println("报名微信推送 rdid："+ rdid +"，returnJson:" +  returnJson);
                        try {
                          if (returnJson.indexOf("\"errmsg\":\"ok\"") != -1) {
                            rtnState = 1;
                          }
                          DAOFactory.getActionEticketDAO().createActionSendWeixin(libcode,
                              rdid, mobile, contentJson, rtnState, "SYSTEM", now, contentJson);
                        }
                        catch (Exception ex13) {}
                      }
                      else {
                        System.out.println("报名微信推送 微信催送接入参数没有正确设置!");
                      }
                    }
                    catch (Exception ex12) {
                    }
                  }
                }
                catch (Exception ex11) {
                  System.out.println("报名微信推送 exception:" + ex11);
                }
              }
            }

            // Leave (state 1): leaveDays 100 forbids leave. Otherwise the start time of the
            // special or of the chosen session is the reference.
            if (state == 1) {
              int leaveDays = CommonUtil.getLeaveDaysBySpecial(
                  readerActionBean.getSpecialId());
              if (leaveDays != 100) {
                actStartTime = DateUtil.getCurrentCNTimestamp();
                if (readerActionBean.getDateId() == 0) {
                  actStartTime = CommonUtil.getSpecialStartTime(
                      readerActionBean.getSpecialId());
                }
                else {
                  actStartTime = CommonUtil.getArrangeActionActStartTime(
                      readerActionBean.
                      getDateId());
                }

              // Leave is only possible before the event starts, and hours is the time still left
              // until the start.
              if (now.before(actStartTime)) {
                double hours = DateUtil.getHoursInRange(now.getTime(),
                    actStartTime.getTime());
                // leaveDays works like cancelHours: 0 allows leave at any time before the start, a
                // positive value needs at least that many hours left, and -24 allows leave only
                // within the last 24 hours. For example, with leaveDays 24 and a start 30 hours
                // away, leave is granted.
                if (leaveDays != 0) {

                  // 如果当前时间小于活动开始时间 - 请假的有效小时
                  if ((hours >= leaveDays && leaveDays > 0) ||
                      (hours <= 24 && leaveDays == -24)) {
                    // Granting leave sets attendance state 3 on the record, stores the special's
                    // leave score on it, raises the special's leave counter and releases vouchers;
                    // the sign-up record itself is kept.
                    DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(
                        id, 3);
                    DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id,
                        leaveScore);
                    DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(
                        specialId);
                    isLeave = true;
                    message = "请假申请成功！";

                    // 解绑云书馆代金券
                    String goldRollsIds = readerActionBean.getGoldRollsIds();
                    if (goldRollsIds == null)
                      goldRollsIds = "";
                    goldRollsIds = goldRollsIds.trim();
                    if (goldRollsIds.length() != 0) {
                      int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                      message
                          += "成功解绑云书馆" + num + "张代金券。";
                    }
                  }
                  else {
                    message = "对不起，超过时间限定，不允许请假！";
                  }
                }
                else {
                  // With no hour rule, the same four leave steps run unconditionally.
                  DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(
                      id, 3);
                  DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id,
                      leaveScore);
                  DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(
                      specialId);
                  isLeave = true;
                  message = "请假申请成功！";

                  // 解绑云书馆代金券
                  String goldRollsIds = readerActionBean.getGoldRollsIds();
                  if (goldRollsIds == null)
                    goldRollsIds = "";
                  goldRollsIds = goldRollsIds.trim();
                  if (goldRollsIds.length() != 0) {
                    int num = ActionUtil.cancelGoldRolls(goldRollsIds, rdid);
                    message
                        += "成功解绑云书馆" + num + "张代金券。";
                  }
                }
              }
              else {
                message = "对不起，超过时间限定，不允许请假！";
              }
            }
            else {
              message = "对不起，活动不允许请假！";
            }
          }
          // After a cancel or a leave, the special's stored sign-up counter is lowered by one, but
          // only while it is above zero, so it never goes negative. An attend-all cancel that
          // removed several records still lowers it once.
          if ((isCancel || isLeave) && integralActSpecialBean.getEnterForNum() > 0) {
            DAOFactory.getIntegralDAO().decreaseActSpecialEnterForNum(
                specialId);
          }
        }
      }

        // The list below is shown after any handler command too, so the reader sees the updated
        // records together with the outcome message.
        int offset = 0;
        try {
          offset = ParamUtil.getParameterInt(request, "offset");
        }
        catch (BadInputException ex1) {
        }

        int totalBeans = DAOFactory.getIntegralDAO().
            getNumberOfReaderActionBeansByRdid(rdid);
        // Same offset rule as the points log: equal to the total is an empty page, larger raises
        // an error.
        if (offset > totalBeans) {
          throw new BadInputException(
              "The offset 参数不允许大于记录总数.");
        }

        /* Get the list for this page */
        Collection readerActionBeans = DAOFactory.getReaderActionDAO().
            getBeansByLimit(offset, 15, "enter_for_time desc",
                            "rdid='" + rdid + "'");

        // Each listed record is filled in with its special's name, state, points and time. If the
        // special cannot be loaded, the name is shown as empty and the state as 0 instead of
        // failing the page.
        for (Iterator i = readerActionBeans.iterator(); i.hasNext(); ) {
          ReaderActionBean readerActionBean = (ReaderActionBean) i.next();
          int specialId = readerActionBean.getSpecialId();
          readerActionBean.getGradeScores();
          /* Get the results and grade */
          String specialName = "";
          int specialState = 0;
          int gradeSortNumber = 1;
          try {
            IntegralActSpecialBean specialBean =
                DAOFactory.getIntegralDAO().
                getIntegralActSpecialBean(specialId);
            specialName = specialBean.getName();
            specialState = specialBean.getState();
            // 设置活动积分
            readerActionBean.setActionScore(specialBean.getActScores());

            String actionTime = "";
            // Non-sessioned specials show only the start date; sessioned ones show the session
            // date plus its time segment.
            if (specialBean.getActType() != 2) {
              actionTime = DateUtil.formatDate(specialBean.getActStartTime());
            }
            else {
              int dateId = readerActionBean.getDateId();
              actionTime = CommonUtil.getArrangeActionDateStr(dateId)
                  + " " + CommonUtil.getArrangeTimeSegmentStr(dateId);
            }
            readerActionBean.setActionTime(actionTime);
            readerActionBean.setGradeSortNumber(gradeSortNumber);
          }
          catch (Exception exception) {
          }
          readerActionBean.setSpecialName(specialName);
          readerActionBean.setSpecialState(specialState);
        }/* end for */
        target = "listReaderAction";
        request.setAttribute("Offset", offset);
        request.setAttribute("TotalBeans", totalBeans);
        request.setAttribute("ReaderActionBeans", readerActionBeans);
        request.setAttribute("Message", message);
      }
      else if (actionCmd.equals("preAddReader")) {
        try {
          // Counts a page view on a best-effort basis and shows an empty registration form with
          // IsSuccess 0.
          SystemUtil.increaseStatFieldCount(now, "web_view_count");
        }
        catch (Exception e) {}
        target = "preAddReader";
        request.setAttribute("IsSuccess", 0);
      }
      else if (actionCmd.equals("preAddVolunteer")) {
      	// The volunteer form needs a logged-in reader. The "add" command saves the form; any other
      	// cmd only shows the current record.
      	String cmd = ParamUtil.getParameter(request, "cmd");
      	String record = ParamUtil.getParameter(request, "record");
      	String interest = ParamUtil.getParameter(request, "interest");
        String unit = ParamUtil.getParameter(request, "unit");
        String groupName = ParamUtil.getParameter(request, "groupName");
        ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
        int isSuccess = 0;
        ActionVolunteerBean actionVolunteerBean = null;
        // 如果用户没有登录
        if (readerBean == null) {
          WebHandler.findForward(request, response, "index.do");
            return null;
        }

        String rdid = readerBean.getRdid();

        if (cmd.equals("add")) {
          boolean isValidate = true;
          // With token checking on, the token is checked and, by the third argument, reset, so a
          // resubmitted form fails with a token message.
          if (isValidateToken == 1) {
          if (!tokemProcessor.isTokenValid(request, "web.addvolunteer.TOKEN", true)) {
            isValidate = false;
            message = "token验证失败！";
          }
          }

          if (isValidate) {
            try {
            	// This lookup decides update or create: an existing volunteer record is updated,
            	// and ObjectNotFoundException moves to creating one with state 0, which waits for
            	// staff review.
            	DAOFactory.getTmpReaderDAO().getActionVolunteerBean(rdid);
              DAOFactory.getTmpReaderDAO().updateVolunteer(rdid, unit,record,interest,groupName);
              actionVolunteerBean = DAOFactory.getTmpReaderDAO().getActionVolunteerBean(rdid);
              message = "保存记录成功！";
              // A non-empty unit is also copied to the reader's own record; a failure there is
              // ignored and does not change the success message.
              if (unit.length() != 0) {
                try {
                  DAOFactory.getReaderDAO().updateRdunit(rdid, unit);
                } catch (Exception ex5) {
                }
              }
            } catch (ObjectNotFoundException ex1) {
            	// Only a newly created record sets IsSuccess to 1; updates keep it at 0.
            	try {
            		DAOFactory.getTmpReaderDAO().createVolunteer(rdid, unit, record, interest, groupName, 0, now, readerBean.getRdlib());
            		actionVolunteerBean = DAOFactory.getTmpReaderDAO().getActionVolunteerBean(rdid);
                message = "注册成功，请等待工作人员审核！";
                isSuccess = 1;
                if (unit.length() != 0) {
                  try {
                    DAOFactory.getReaderDAO().updateRdunit(rdid, unit);
                  } catch (Exception ex5) {
                  }
                }
              }catch(Exception e){
              	message = "注册失败，数据保存出错！";
              }
            }
          }
        }
        
        // The record is read again after any save, so the page shows stored values; with no record
        // it stays null.
        try {
        	actionVolunteerBean = DAOFactory.getTmpReaderDAO().getActionVolunteerBean(rdid);
        }catch(ObjectNotFoundException ex1) {}
        
        request.setAttribute("Message", message);
        request.setAttribute("ActionVolunteerBean", actionVolunteerBean);
        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("IsSuccess", isSuccess);
        target = "preAddVolunteer";
      }
      else if (actionCmd.equals("checkRdid")) {
        // Answers an account-name check with a small XML document. State 0 means the name is
        // usable, 1 means it is badly formed or already taken, and the message carries the reason.
        String rdid = ParamUtil.getParameter(request, "rdid");
        int isValidate = 0;

        try {
          // A name rejected by checkGoodName is not looked up at all.
          StringUtil.checkGoodName(rdid);
        }
        catch (BadInputException e) {
          isValidate = 1;
          message = "对不起帐号必须是带字母、数字或下划线的字符串！";
        }

        if (isValidate == 0) {
          // Both the pending (tmp) accounts and the regular readers are checked. A successful
          // lookup in either marks the name as taken, and exceptions from them are read as "not
          // found".
          try {
            DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
            isValidate = 1;
            message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
          }catch (Exception ex6) {
          }

          try {
            DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
            isValidate = 1;
            message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
          }catch (Exception ex6) {
          }
        }
        // The message is inserted into the XML as is, and the response is written and closed here.
        String messageXml =
            "<?xml version=\"1.0\" ?>\n" +
            "<validate>\n" +
            "<state>" + isValidate + "</state>\n" +
            "<message>" + message + "</message>\n" +
            "</validate>\n";
        response.setStatus(200);
        response.setContentType("text/xml; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.print(messageXml);
        out.close();
      }
      else if (actionCmd.equals("addReader")) {
        // Registration of a pending online account. Fields are checked for forbidden text first,
        // then the SMS or image code, then uniqueness, then the identity rule, and only then is
        // the account created.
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
        request.getRemoteAddr();

        // 判断输入字符是否有非法字符
        boolean isValidate = true;

        // 证号非法字符检查
        String forbiddenStr = "";
        // Most field checks run only while isValidate is still true, so the first failing field
        // sets the message. The card id and branch library checks run regardless, so a bad library
        // code overwrites an earlier message; with a bad name and a bad library code, the library
        // message is shown.
        forbiddenStr = StringUtil.getForbiddenString(rdid);
        if (forbiddenStr.length() != 0) {
          rdid = "";
          isValidate = false;
          message="证号带非法字符：" + forbiddenStr;
        }

        // 姓名非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdname);
        if (isValidate && forbiddenStr.length() != 0) {
          rdname = "";
          isValidate = false;
          message = "姓名带非法字符：" + forbiddenStr;
        }

        // 密码非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdpasswd);
        if (isValidate && forbiddenStr.length() != 0) {
          rdpasswd = "";
          isValidate = false;
          message = "密码带非法字符：" + forbiddenStr;
        }

        // 身份证号非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdcertify);
        if (isValidate && forbiddenStr.length() != 0) {
          rdcertify = "";
          isValidate = false;
          message="身份证号带非法字符：" + forbiddenStr;
        }
        // The identity number is also blanked when either of these checks flags it, without
        // failing validation; a blank value then goes into the identity check and the saved
        // record.
        if (StringUtil.isForbiddenString(rdcertify)) {
          rdcertify = "";
        }
        if (StringUtil.isForbiddenChar(rdcertify)) {
          rdcertify = "";
        }

        // 出生日期非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(birthdayStr);
        if (isValidate && forbiddenStr.length() != 0) {
          birthdayStr  = "";
          isValidate = false;
          message = "出生日期带非法字符："+ forbiddenStr;
        }

        // 分馆代码非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdlib);
        if (forbiddenStr.length() != 0) {
          rdlib = "";
          isValidate = false;
          message="分馆代码带非法字符：" + forbiddenStr;
        }

        // 联系地址非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdaddress);
        if (isValidate && forbiddenStr.length() != 0) {
          rdaddress = "";
          isValidate = false;
          message = "联系地址带非法字符："+ forbiddenStr;

        }

        // 手机号码非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdloginid);
        if (isValidate && forbiddenStr.length() != 0) {
          rdloginid = "";
          isValidate = false;
          message = "手机号码带非法字符：" + forbiddenStr;
        }
        // 单位非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdunit);
        if (isValidate && forbiddenStr.length() != 0) {
          rdunit = "";
          isValidate = false;
          message = "单位带非法字符：" + forbiddenStr;
        }

        // 验证码
        forbiddenStr = StringUtil.getForbiddenString(validateCode);
        if (isValidate && forbiddenStr.length() != 0) {
          validateCode = "";
          isValidate = false;
          message = "验证码带非法字符：" + forbiddenStr;
        }

        // 填入读者基本信息，如果验证失败，输出错误信息，读者信息
        ReaderBean readerBean = new ReaderBean();
        // The bean is filled with the submitted values, some of which may have been blanked above.
        // On failure the form is shown again from it; after a successful registration it is set to
        // null.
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

        // 验证码验证
        String sessionCode = (String) session.getAttribute("validateCode");
        // The expected image code from the session; when none is stored, only an empty submitted
        // code can match.
        if (sessionCode == null) sessionCode = "";

        int isSuccess = 0;

        // When isValidateCode is 1, the SMS code is required and must equal the value of the
        // session's SMS bean; an empty code and a missing bean both fail. The image code is only
        // compared when that setting is 0 and validation codes are not turned off.
        if (ConfigUtil.getConfigNumberByName("isValidateCode") == 1) {
          SessionBean mySessionBean = (SessionBean)session.getAttribute("SessionSmsCodeBean");
          if (smsCode.length() == 0) {
            message = "短信验证码不能为空。";
            isValidate = false;
          }
          if (mySessionBean != null) {
            if (mySessionBean.getValue().equals(smsCode) == false) {
              message = "短信验证码输入有误。";
              isValidate = false;
            }
          }
          else {
            message = "短信验证码输入有误。";
            isValidate = false;
          }
        }

        // 验证码验证
        if (isValidate && !validateCode.equals(sessionCode) && NetOfficeConfig.getIsCancelValidateCode() == 0 &&
            ConfigUtil.getConfigNumberByName("isValidateCode") == 0) {
          message = "验证码输入有误。";
          isValidate = false;
        }

        // 产生新的验证码
        String sRand = "";
        // A new four-digit image code, each digit 0-9, replaces the stored one on every
        // registration attempt, after the comparison above, so each code can be used for one
        // attempt only.
        Random random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
          String rand = String.valueOf(random.nextInt(10));
          sRand += rand;
        }

        session.setAttribute("validateCode", sRand);

        try {
          if (isValidate) {
            try {
              // Uniqueness check by exceptions: a pending account found sets the "exists" message.
              // If none is found, the regular reader lookup runs; finding one also sets that
              // message. Not finding it throws ObjectNotFoundException to the outer catch, which
              // is the only path that creates the account.
              try {
                DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
                message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
              }
              catch (ObjectNotFoundException ex7) {
                DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
                message = "对不起帐号：" + rdid + "已经存在，请输入其它帐号试试！";
              }
            }
            catch (ObjectNotFoundException ex6) {
              // Starting points come from the library's points settings when found. A failure
              // leaves the score at 0, and the value is not passed to the create call below.
              int rdscore = 0;

              try {
                PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
                if (pIntegralBean != null)
                  rdscore = pIntegralBean.getOriginalScores();
              } catch (Exception ex9) {
              }

              boolean isPass = true;

              // 一证多户限制, 如果存在证号，就不能够再次注册。
              int isOneIdentity = NetOfficeConfig.getIsOneIdentity();
              int isRegisterAuditing = NetOfficeConfig.getIsRegisterAuditing();
              String registerSuccessInfo = "";

              try {
                // Library-level settings, when found, override the global one-identity and
                // auditing flags and supply a custom success text; when none are found the global
                // values stay.
                ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(rdlib);
                isOneIdentity = actionConfigBean.getIsOneIdentity();
                isRegisterAuditing = actionConfigBean.getIsRegisterAuditing();
                registerSuccessInfo = actionConfigBean.getRegisterSuccessInfo();
                if (registerSuccessInfo == null) registerSuccessInfo = "";
                registerSuccessInfo = registerSuccessInfo.trim();
              }
              catch (Exception ex4) {
              }

              // With one-identity on, a regular reader with this identity number, in any card
              // state except 5, blocks registration. Only if there is none are pending accounts
              // checked, so the message tells which kind of record already exists.
              if (isOneIdentity == 1) {
                String limit = "rdcertify = '" + rdcertify + "' AND rdcfstate != 5";
                int count = DAOFactory.getReaderDAO().getNumberOfReaderBeansByLimit(limit);
                if (count == 0) {
                  limit = "rdcertify = '" + rdcertify + "'";
                  count = DAOFactory.getReaderDAO().getNumberOfTmpReaderBeansByLimit(limit);
                  if (count > 0) {
                    message = "该身份证号码：" + rdcertify + "已经有网上读者注册记录，不允许重复再注册。请用已注册帐号登录！";
                  }
                }
                else {
                  message = "该身份证号码：" + rdcertify + "已经有持证读者记录，不允许再注册。请用持证读者证号登录！";
                }
                if (count > 0) isPass = false;
              }

              // An audited library creates the account with state 1, otherwise with state 0.
              if (isPass) {
                int actionState = 0;
                if (isRegisterAuditing == 1) {
                  actionState = 1;
                }

                // The birthday string gets a fixed time of 00:01:00 before parsing.
                Timestamp birthday = DateUtil.changeTimestamp(birthdayStr + " 00:01:00");
                DAOFactory.getTmpReaderDAO().createTmpReader(rdid, rdpasswd,
                    rdname, rdsex, birthday, rdloginid, rdcertify, rdlib, actionState, "");

                // 初始化积分
                int initScore = ConfigUtil.getTmpReaderInitScore(rdlib);
                // A configured initial score above zero is written right after creation; the unit
                // is stored only when given.
                if(initScore > 0) {
                  DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, initScore);
                }

                if (rdunit.length() != 0) {
                  DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdunit);
                }

                message =
                    "网上帐号登记成功（持证读者不得注册），请带上身份证或户口本等材料到我馆一楼服务台通过审核，必须牢记注册账号和密码。\\n您如果要成为持证读者，也请到图书馆服务台申请开通读者证号，并交纳押金办理借书证手续。";
                // A custom success text from the library settings replaces the default message.
                if (registerSuccessInfo.length() != 0) message = registerSuccessInfo;
                isSuccess = 1;
                readerBean = null;
              }
            }
          }
        }catch (Exception ex) {
          // Any failure during the checks or creation is shown as the exception text on the form,
          // with IsSuccess still 0.
          message = ex.toString();
        }

        // The SMS code is cleared on every attempt, passed or failed, so a new SMS code is needed
        // before the next try.
        session.setAttribute("SessionSmsCodeBean", null);
        target = "preAddReader";
        request.setAttribute("Message", message);
        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("IsSuccess", isSuccess);
      }
      else if (actionCmd.equals("editReader")) {
        // Shows the pending-account profile of the logged-in reader, loaded again by id so the
        // form shows stored values rather than the session copy.
        int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
        ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
        int isSuccess = 0;
        // 如果用户没有登录
        if (readerBean == null) {
          WebHandler.findForward(request, response, "index.do");
            return null;
        }

        String rdid = readerBean.getRdid();
        readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
        target = "editReader";
        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("SpecialId", specialId);
        request.setAttribute("IsSuccess", isSuccess);
        request.setAttribute("Active", "myHome");
      }
      else if (actionCmd.equals("editActionReader")) {
        int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
        ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
        int isSuccess = 0;
        // 如果用户没有登录
        if (readerBean == null) {
          WebHandler.findForward(request, response, "index.do");
            return null;
        }

        String rdid = readerBean.getRdid();
        // Same as the branch above, but loads the regular reader record for the contact-details
        // form.
        readerBean = DAOFactory.getReaderDAO().getBean(rdid);
        target = "editActionReader";
        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("SpecialId", specialId);
        request.setAttribute("IsSuccess", isSuccess);
        request.setAttribute("Active", "myHome");

      }
      else if (actionCmd.equals("updateActionReader")) {
        ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
        int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
        int isSuccess = 0;
        // 如果用户没有登录
        if (readerBean == null) {
          WebHandler.findForward(request, response, "index.do");
          return null;
        }

        String rdid = readerBean.getRdid();
        String rdaddress = ParamUtil.getParameter(request, "rdaddress");
        String rdloginid = ParamUtil.getParameter(request, "rdloginid");
        String rdphone = ParamUtil.getParameter(request, "rdphone");
        String rdemail = ParamUtil.getParameter(request, "rdemail");
        String rdunit = ParamUtil.getParameter(request, "rdunit");

        // 判断输入字符是否有非法字符
        boolean isValidate = true;

        // 联系地址非法字符检查
        String forbiddenStr = StringUtil.getForbiddenString(rdaddress);
        // The token is checked before any field. A failed token sets the message, and the field
        // checks below skip once isValidate is false.
        if (isValidateToken == 1) {
        if (!tokemProcessor.isTokenValid(request, "web.editactionreader.TOKEN", true)) {
          isValidate = false;
          message = "token验证失败！";
         }
        }

        if (isValidate && forbiddenStr.length() != 0) {
          rdaddress = "";
          isValidate = false;
          message = "联系地址带非法字符："+ forbiddenStr;
        }

        // 手机号码非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdloginid);
        if (isValidate && forbiddenStr.length() != 0) {
          rdloginid = "";
          isValidate = false;
          message = "手机号码带非法字符：" + forbiddenStr;
        }

        // 联系电话非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdphone);
        if (isValidate && forbiddenStr.length() != 0) {
          rdphone = "";
          isValidate = false;
          message = "联系电话带非法字符：" + forbiddenStr;
        }

        // Email非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdemail);
        // In the email check, a forbidden-text result of exactly "@" does not reject the address;
        // any other result does.
        if (isValidate && forbiddenStr.length() != 0 && !forbiddenStr.equals("@")) {
          rdemail = "";
          isValidate = false;
          message = "Email带非法字符：" + forbiddenStr;
        }
          // 单位非法字符检查
          forbiddenStr = StringUtil.getForbiddenString(rdunit);
          if (isValidate && forbiddenStr.length() != 0) {
            rdunit = "";
            isValidate = false;
            message = "单位带非法字符：" + forbiddenStr;
          }
        if (isValidate) { // 如果验证输入信息通过
          // After saving, the reader is loaded again and stored in the session with user flag 1,
          // so later requests see the new contact details.
          DAOFactory.getReaderDAO().updateActionReader(rdid, rdaddress, rdloginid, rdemail, rdphone, rdunit);
          readerBean = DAOFactory.getReaderDAO().getBean(rdid);
          readerBean.setUserFlag(1);
          session.setAttribute("SessionReaderBean", readerBean);
          isSuccess = 1;
          message = "信息修改成功！";
        }

        target = "editActionReader";
        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("SpecialId", specialId);
        request.setAttribute("IsSuccess", isSuccess);
        request.setAttribute("Active", "myHome");
        request.setAttribute("Message", message);
      }
      else if (actionCmd.equals("updateReader")) {
        int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
        ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
        int isSuccess = 0;
        // 如果用户没有登录
        if (readerBean == null) {
          WebHandler.findForward(request, response, "index.do");
          return null;
        }

        String rdid = readerBean.getRdid();

        String rdname = ParamUtil.getParameter(request, "rdname");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int rdsex =  ParamUtil.getParameterInt(request, "rdsex", 1);
        String rdcertify = ParamUtil.getParameter(request, "rdcertify");
        String rdborndateStr = ParamUtil.getParameter(request, "rdborndate");
        String rdaddress = ParamUtil.getParameter(request, "rdaddress");
        String mobile = ParamUtil.getParameter(request, "rdloginid");
        String rdemail = ParamUtil.getParameter(request, "rdemail");
        String rdunit = ParamUtil.getParameter(request, "rdunit");
        Timestamp rdborndate = DateUtil.changeTimestamp(rdborndateStr + " 00:01:00");

        // 判断输入字符是否有非法字符
        boolean isValidate = true;

        // 姓名非法字符检查
        String forbiddenStr = StringUtil.getForbiddenString(rdname);
        if (isValidateToken == 1) {
        if (!tokemProcessor.isTokenValid(request, "web.editreader.TOKEN", true)) {
          isValidate = false;
          message = "token验证失败！";
         }
        }

        if (isValidate && forbiddenStr.length() != 0) {
          rdname = "";
          isValidate = false;
          message = "姓名带非法字符："+ forbiddenStr;
        }

        // 密码非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdpasswd);
        if (isValidate && forbiddenStr.length() != 0) {
          rdpasswd = "";
          isValidate = false;
          message = "密码带非法字符：" + forbiddenStr;
        }

        // 身份证号非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdcertify);
        if (isValidate && forbiddenStr.length() != 0) {
          rdcertify = "";
          isValidate = false;
          message = "身份证号带非法字符：" + forbiddenStr;
        }

        // 出生日期非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdborndateStr);
        if (isValidate && forbiddenStr.length() != 0) {
          rdborndateStr = "";
          isValidate = false;
          message = "出生日期带非法字符：" + forbiddenStr;
        }

        // 联系地址非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdaddress);
        if (isValidate && forbiddenStr.length() != 0) {
          rdaddress = "";
          isValidate = false;
          message = "联系地址带非法字符："+ forbiddenStr;
        }

        // 手机号码非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(mobile);
        if (isValidate && forbiddenStr.length() != 0) {
          mobile = "";
          isValidate = false;
          message = "手机号码带非法字符：" + forbiddenStr;
        }

        // Email非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdemail);
        if (isValidate && forbiddenStr.length() != 0 && !forbiddenStr.equals("@")) {
          rdemail = "";
          isValidate = false;
          message = "Email带非法字符：" + forbiddenStr;
        }

        // 单位非法字符检查
        forbiddenStr = StringUtil.getForbiddenString(rdunit);
        if (isValidate && forbiddenStr.length() != 0) {
          rdunit = "";
          isValidate = false;
          message = "单位带非法字符：" + forbiddenStr;
        }

        // An empty identity number keeps the one already held in the session bean instead of
        // clearing the stored value.
        if(rdcertify.length() == 0){
          rdcertify = readerBean.getRdcertify();
          if(rdcertify == null) rdcertify = "";
        }
        if (isValidate) { // 如果验证输入信息通过
          // The pending account is updated and loaded again, then stored in the session with user
          // flag 0; the birthday was parsed from the submitted string with the fixed 00:01:00
          // time.
          DAOFactory.getReaderDAO().updateTmpReader2(rdid, rdname, rdpasswd, rdsex, rdcertify, rdborndate, rdaddress, mobile, rdemail, rdunit);
          readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
          readerBean.setUserFlag(0);
          session.setAttribute("SessionReaderBean", readerBean);
          message = "信息修改成功！";
          isSuccess = 1;
        }

        request.setAttribute("ReaderBean", readerBean);
        request.setAttribute("SpecialId", specialId);
        request.setAttribute("IsSuccess", isSuccess);
        request.setAttribute("Active", "myHome");
        target = "editReader";
        request.setAttribute("Message", message);
      }
      else if (actionCmd.equals("createRemark")) {
        int specialId = 0;
        String rdid = "";
        ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
        if (readerBean == null) {
          WebHandler.findForward(request, response, "index.do");
          return null;
        }

        rdid = readerBean.getRdid();

        // The special id is required. The remark is filtered for forbidden text and only stored
        // when the reader has a sign-up for this special, with state 0, waiting for approval.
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
          ReaderActionBean theAction = DAOFactory.getReaderActionDAO().getBeanBySpecialId(specialId, rdid);
          DAOFactory.getActionRemarkDAO().create(rdid, theAction.getId(), remark, "", now, now, 0);
          message = "评论发表成功，等待管理员审核通过。";
        } catch (ObjectNotFoundException ex) {
          message = "该活动您没有报名登记，不能参与评论！";
        }

        target = "viewIntegralSpecial";
        request.setAttribute("Message", message);

        // The special is loaded after the remark step, so a missing special ends in the error page
        // even after the remark was stored.
        IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);

        request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);

        // 按时间段安排的活动，传送时间段列表
        int actType = integralActSpecialBean.getActType();
        // Sessioned specials also get their time segments, with -1 as the selected segment, so
        // none is preselected.
        if (actType == 2) {
          Collection timeSegments = DAOFactory.getTimeSegmentDAO().getBeansBySpecialId(specialId);
          request.setAttribute("TimeSegments", timeSegments);
          request.setAttribute("TimeSegmentId", -1);
        }

        if (integralActSpecialBean.getState() == 3) {
        }
      }
    } catch (Exception e) {
      // Report the error using the appropriate name and ID.
      System.err.println("Setting target to error");
      // Every exception from the branches ends here: the Struts error key carries the exception
      // message, and the page message carries the exception text.
      target = new String("error");
      ActionErrors errors = new ActionErrors();
      String id = "errors.unknow.error";
      errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(id, e.getMessage()));
      request.setAttribute("Message", "数据异常：" + e.toString());
      // Report our errors, if any, then forward to the appropriate target
      if (!errors.isEmpty()) {
        saveErrors(request, errors);
      }
    }

    // Returns the forward named by target; the branches that redirected or wrote their own
    // response returned null earlier instead.
    return (mapping.findForward(target));
  }


}
