package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionProxyHistoryBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.ReaderFreeszeDayBean;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MobileApiUtil
{

  /**
   * Returns one reader's enrolment for a special as a JSON string, after the API password matches.
   * Failures are returned as {"state":0,"message":...}.
   */
  public static String viewMobileReaderAction(String mobile, String password, int specialId, int dateId)
    throws ObjectNotFoundException, DatabaseException, Exception
  {
    String returnContent = "";
    boolean isReaderFind = false;

    NetOfficeConfig.getApiPermitIp();
    String apiPassword = NetOfficeConfig.getApiPassword();
    String message = "";
    String rdid = "";
    if (!password.equals(apiPassword)) {
      JSONObject json = new JSONObject();
      json.put("state", 0);
      json.put("message", "接口验证密码不通过！");
      returnContent = json.toString();
      return returnContent;
    }
    try
    {
      // Only a missing reader becomes a state 0 message here; other exceptions propagate to the
      // caller.
      ReaderBean readerBean = DAOFactory.getReaderDAO().getBeanByMobile(mobile);
      rdid = readerBean.getRdid();
      isReaderFind = true;
    } catch (ObjectNotFoundException msg) {
      message = "没有查到手机号码:" + mobile + "的读者！";
    }
    if (!isReaderFind) {
      JSONObject json = new JSONObject();
      json.put("state", 0);
      json.put("message", message);
      returnContent = json.toString();
      return returnContent;
    }
    // Quotes are doubled so the rdid stays inside the SQL literal. dateId 0 means the whole
    // special, with no date filter.
    String limit = "rdid = '" + rdid.replace("'", "''") + "' AND special_id = " + specialId;
    if (dateId != 0) {
      limit = limit + " AND date_id = " + dateId;
    }

    try
    {
      ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit);

      readerActionBean.getGradeScores();

      String specialName = "";
      int specialState = 0;

      int gradeSortNumber = 1;
      int isSendEticket = 0;
      String actionSite = "";
      String actTime = "";
      String actStartTime = "";
      String actEndTime = "";
      String playBillPic = "";
      // If the special cannot be loaded, the reply is still built, using an empty name, state 0
      // and blank times, site and picture.
      try {
        IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
        specialName = specialBean.getName();
        specialState = specialBean.getState();

        isSendEticket = specialBean.getIsSendEticket();
        playBillPic = specialBean.getPlaybillPic();
        String compressPic = specialBean.getCompressPic();
        if (playBillPic == null) playBillPic = "";
        if (compressPic == null) compressPic = "";
        compressPic = compressPic.trim();
        // The compressed picture wins when it is non-blank, and the prefix is added only when some
        // file name exists.
        if (compressPic.length() != 0) playBillPic = compressPic;
        if (playBillPic.length() != 0) playBillPic = "presentpic/" + playBillPic;
        if (dateId == 0) {
          actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());

          actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
          actTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
        }
        else {
          // For an arranged date the name gains the department in brackets, and the times come
          // from that arrangement rather than from the special.
          String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
          specialName = specialName + "[" + arrangeDeaprtName + "]";

          String actionDate = CommonUtil.getArrangeActionDateStr(dateId);

          String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
          String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
          actStartTime = actionDate + " " + arrangeStartTime;

          actEndTime = actionDate + " " + arrangeEndTime;

          actTime = actionDate + " " + arrangeStartTime + " ~ " + arrangeEndTime;
        }

        actionSite = specialBean.getActionSite();
        if (actionSite == null) actionSite = "";
      }
      catch (Exception ignored)
      {
      }

      readerActionBean.setSpecialName(specialName);
      readerActionBean.setSpecialState(specialState);
      String registerTime = DateUtil.formatTime(readerActionBean.getRegisterTime());
      String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());

      String stateName = "";
      if (readerActionBean.getState() == 0)
        stateName = "未审核";
      else if (readerActionBean.getState() == 1)
        stateName = "已审核";
      else if (readerActionBean.getState() == 0) {
        stateName = "已拒绝";
      }
      int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
      int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
      Timestamp now = DateUtil.getCurrentCNTimestamp();
      Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
      int handlerState = 0;

      // Cancel (handler_state 1) is only offered before the enrolment deadline. cancelHours 100
      // disables it, and 0 allows it at any time before the deadline. Any other value is a window
      // after enrolling: with 2, an enrolment made 1.5 hours ago can still be cancelled.
      if ((now.before(enterForEndTime)) && (cancelHours != 100))
      {
        if (cancelHours != 0) {
          double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(), now.getTime());
          if (hours <= cancelHours) {
            handlerState = 1;
          }
        }
        else
        {
          handlerState = 1;
        }
      }

      // Leave (handler_state 2) is considered only once cancelling is not available. leaveDays 100
      // disables it, and 0 allows it any time before the start. -24 allows it only within the last
      // 24 hours before the start.
      if ((now.after(enterForEndTime)) || (handlerState == 0))
      {
        if (leaveDays != 100) {
          // This value is always replaced: dateId 0 uses the special's start time, otherwise the
          // arranged date is used.
          Timestamp actStartTime2 = DateUtil.getCurrentCNTimestamp();
          if (readerActionBean.getDateId() == 0)
          {
            actStartTime2 = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
          }
          else actStartTime2 = CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
          if (now.before(actStartTime2))
          {
            if (leaveDays != 0)
            {
              if (leaveDays == -24)
              {
                double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
                if (hours <= 24.0D)
                  handlerState = 2;
              }
              else {
                // leaveDays is compared directly with the hours left before the start. With 48, a
                // start 50 hours away gives 2, while one 40 hours away leaves the state unchanged.
                double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
                if (hours >= leaveDays) {
                  handlerState = 2;
                }
              }
            }
            else handlerState = 2;

          }

        }

      }

      // Attendance state 3 clears any cancel or leave option, whatever was decided above.
      if (readerActionBean.getAttendanceState() == 3) {
        handlerState = 0;
      }

      JSONObject jsoncell = new JSONObject();
      jsoncell.put("id", specialId);
      jsoncell.put("name", specialName);
      jsoncell.put("reader_action_id", readerActionBean.getId());
      jsoncell.put("act_time", actTime);
      jsoncell.put("play_bill_pic", playBillPic);
      jsoncell.put("date_id", readerActionBean.getDateId());
      jsoncell.put("action_site", actionSite);
      jsoncell.put("libcode", readerActionBean.getLibcode());
      jsoncell.put("grade_scores", readerActionBean.getGradeScores());
      jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());
      // register_time is sent blank when it formats the same as the enrolment time.
      jsoncell.put("register_time", registerTime.equals(enterForTime) ? "" : registerTime);
      jsoncell.put("attendance_state", readerActionBean.getAttendanceState());
      jsoncell.put("attendance_state_name", CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
      jsoncell.put("library_user", readerActionBean.getLibraryUser() == null ? "" : readerActionBean.getLibraryUser());
      jsoncell.put("valuation", readerActionBean.getValuation() == null ? "" : readerActionBean.getValuation());
      jsoncell.put("total_score", readerActionBean.getTotalScore());
      jsoncell.put("state", readerActionBean.getState());
      jsoncell.put("state_name", stateName);
      jsoncell.put("handler_state", handlerState);
      jsoncell.put("refuse_content", readerActionBean.getRefuseContent() == null ? "" : readerActionBean.getRefuseContent());
      jsoncell.put("enter_for_time", enterForTime);
      returnContent = jsoncell.toString();
    }
    catch (Exception e) {
      JSONObject json = new JSONObject(); json.put("state", 0); json.put("message", "查找不到相应的活动报名记录！");
      returnContent = json.toString();
    }

    return returnContent;
  }

  /**
   * Lists the enrolments of a special, ordered by id and capped at 10000 rows. signType 1 keeps
   * attendance states 1, 2 and 4 with register_time, and 0 adds enter_for_time. Other values give
   * rdid only. On error an empty string is returned, not "[]".
   */
  public static String listReaderActionBySpecialId(int specialId, int signType)
    throws DatabaseException
  {
    String returnContent = "";

    try
    {
      String limit = "special_id = " + specialId;
      if (signType == 1) {
        limit = limit + " AND attendance_state IN (1, 2, 4)";
      }

      Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(0, 10000, "id ASC", limit);

      JSONArray specialJsonCells = new JSONArray();
      Iterator readerActionIter = readerActionBeans.iterator();
      while (readerActionIter.hasNext()) {
        ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();

        JSONObject jsoncell = new JSONObject();
        jsoncell.put("rdid", readerActionBean.getRdid());
        if (signType == 0)
          jsoncell.put("enter_for_time", DateUtil.formatTime(readerActionBean.getEnterForTime()));
        if (signType == 1) {
          jsoncell.put("register_time", DateUtil.formatTime(readerActionBean.getRegisterTime()));
        }

        specialJsonCells.add(jsoncell);
      }

      returnContent = specialJsonCells.toString();
    }
    catch (Exception ignored) {
    }
    return returnContent;
  }

  /**
   * Any failure yields whatever array was built so far, possibly empty, never null.
   */
  public static JSONArray listActionProxyHistoryBeans(String rdid) throws DatabaseException {
    String returnContent = "";

    JSONArray jsonCells = new JSONArray();
    try
    {
      Collection actionProxyHistoryBeans = DAOFactory.getReaderActionDAO().getActionProxyHistoryBeans(rdid);

      Iterator actionProxyHistoryIter = actionProxyHistoryBeans.iterator();
      while (actionProxyHistoryIter.hasNext()) {
        ActionProxyHistoryBean actionProxyHistoryBean = (ActionProxyHistoryBean)actionProxyHistoryIter.next();

        JSONObject jsoncell = new JSONObject();
        jsoncell.put("id", actionProxyHistoryBean.getId());
        jsoncell.put("proxyRdid", actionProxyHistoryBean.getProxyRdid());
        jsoncell.put("identity", actionProxyHistoryBean.getIdentity());
        jsoncell.put("name", actionProxyHistoryBean.getName());
        jsoncell.put("mobile", actionProxyHistoryBean.getMobile());

        jsonCells.add(jsoncell);
      }

      return jsonCells;
    } catch (Exception e) {
    }
    return jsonCells;
  }

  /**
   * An empty libcode lists frozen readers of every library. A null libcode fails inside the try
   * and gives an empty array.
   */
  public static JSONArray listBlacklistReader(String libcode)
    throws DatabaseException
  {
    String returnContent = "";

    JSONArray jsonCells = new JSONArray();
    try
    {
      String limit = "r.rdid is not null";
      if (libcode.length() != 0) {
        // quotes are doubled so the library code cannot break out of the SQL literal
        limit = "r.rdlib = '" + libcode.replace("'", "''") + "'";
      }
      // The count is read first so a single page covers every matching row.
      int number = DAOFactory.getReaderDAO().getNumberOfReaderFreeszeBeansByLimit(limit);
      Collection readerFreeszeDayBeans = DAOFactory.getReaderDAO().getReaderFreeszeBeansByLimit(0, number, "", "", limit);

      Iterator readerFreeszeDayIter = readerFreeszeDayBeans.iterator();
      while (readerFreeszeDayIter.hasNext()) {
        ReaderFreeszeDayBean readerFreeszeDayBean = (ReaderFreeszeDayBean)readerFreeszeDayIter.next();
        String rdname = "";
        String rdlib = "";
        try {
          // A reader that cannot be loaded still appears, with a blank name and library.
          ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(readerFreeszeDayBean.getRdid());
          rdname = readerBean.getRdname();
          rdlib = readerBean.getRdlib();
        }
        catch (Exception ignored) {
        }
        JSONObject jsoncell = new JSONObject();
        jsoncell.put("rdid", readerFreeszeDayBean.getRdid());
        jsoncell.put("rdname", rdname);
        jsoncell.put("libcode", rdlib);
        jsoncell.put("freezeEndDay", DateUtil.formatDate(readerFreeszeDayBean.getFreezeEndDay()));
        jsonCells.add(jsoncell);
      }

      return jsonCells;
    }
    catch (Exception ignored) {
    }
    return jsonCells;
  }
}
