/*
 * Handles administrative requests about readers' activity credit for the logged-in admin's
 * library: it edits the library's blacklist rule and bad-credit rule (with per-category
 * overrides), lists and deletes bad-credit, blacklist and bad-attendance records, adds or edits
 * blacklist entries, updates one e-ticket, and exports bad-attendance rows to Excel. execute reads
 * actionCmd, checks login and the matching permission, calls the DAOs from DAOFactory, puts the
 * results into request attributes and returns the forward whose name the branch chose. The list
 * branches share one pipeline: blank any flagged filter, run an optional single or batch delete,
 * build a SQL WHERE fragment whose quoted values pass through sqlLiteral, count and fetch one
 * page, then fill in the reader's name and sex. Any exception escaping a branch becomes the
 * "error" forward. Branches that have already written or handed off the response return null.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.ActionBadAttendanceBean;
import com.telrivo.db.ActionBadCreditBean;
import com.telrivo.db.ActionBadCreditRuleBean;
import com.telrivo.db.ActionBlacklistRuleBean;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.ActionReaderBlacklistBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.CreditUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.WebHandler;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
 * Declares no fields, so every per-request value lives in locals of execute and nothing is carried
 * between requests through an instance.
 */
public class ActionCreditAction extends Action {
    public ActionCreditAction() {
        super();
    }

    /**
     * Returns mapping.findForward(target). target starts as "success", and each recognised branch
     * replaces it with its own view name; "list" and any unrecognised actionCmd keep "success". It
     * returns null without a forward for the e-ticket update hand-off, for the Excel export, and
     * for HTTP methods outside the accepted set. Checked and unchecked exceptions inside the main
     * try are all caught and turned into the "error" forward.
     */
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // Must run before the first parameter is read, because the servlet container applies the
        // encoding only when it first parses the parameters; every ParamUtil call below depends on
        // GBK decoding having been set here.
        request.setCharacterEncoding("GBK");
        // Default view name; it stays "success" when actionCmd is "list" or matches no branch.
        String target = new String("success");
        // Struts reports a cancelled form submission here, and the action then returns at once,
        // before the login check and before any data work.
        if (isCancelled(request)) {
            return (mapping.findForward("success"));
        }
        // Branches put their user-facing result text here; it is stored again as the "Message"
        // attribute after the branch chain, so each branch that falls through ends with the same
        // value in that attribute.
        String message = "";
        try {
            String method = request.getMethod();
            // Guards the equalsIgnoreCase calls below, which would otherwise throw on a null
            // method name.
            if (method == null) {
                method = "";
            }
            // Only these six request methods are processed; any other method reaches the else at
            // the bottom and the action returns null, so Struts performs no forward.
            if (method.equalsIgnoreCase("post") ||
                    method.equalsIgnoreCase("get") ||
                    method.equalsIgnoreCase("head") ||
                    method.equalsIgnoreCase("trace") ||
                    method.equalsIgnoreCase("connect") ||
                    method.equalsIgnoreCase("options")) {
                // Resolves the admin bound to this request. The permission object supplies the
                // ensure checks each branch calls first; an exception thrown by such a check is
                // caught at the end of execute and shown through the error forward.
                OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
                OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
                AdminPermission permission = onlineAdmin.getPermission();

                // Selects exactly one branch of the chain below; comparison is case-sensitive.
                String actionCmd = ParamUtil.getParameter(request, "actionCmd");

                // An admin ID of 0 marks a request with no logged-in admin. The NotLoginException
                // ("not logged in, or the session timed out") is caught at the end of execute, so
                // the user sees it through the error forward.
                if (onlineAdmin.getAdminID() == 0) {
                    throw new NotLoginException("您还未登录系统，或系统超时退出！");
                }
                // Every query, write and log entry in this action is scoped to this library code;
                // libcode values sent in the request are replaced by it.
                String curLibcode = onlineAdmin.getLibCode();
                String curUser = onlineAdmin.getAdminName();
                String createIp = request.getRemoteAddr();
                // Taken once so that all log entries and created records from one request carry
                // the same timestamp.
                Timestamp now = DateUtil.getCurrentCNTimestamp();

                // Does nothing and falls through to the "success" forward with an empty Message.
                if (actionCmd.equals("list")) {
                } else if (actionCmd.equals("editBlacklistRule")) {
                    // The lookup failure is swallowed, including the case where no rule has been
                    // saved yet, so the edit page receives a null ActionBlacklistRuleBean and must
                    // treat it as an empty form.
                    permission.ensureCanAdminSystem();
                    ActionBlacklistRuleBean actionBlacklistRuleBean = null;
                    try {
                        actionBlacklistRuleBean = DAOFactory.getActionCreditDAO().getActionBlacklistRuleBean(curLibcode);
                    } catch (Exception e) {

                    }
                    target = "editBlacklistRule";
                    request.setAttribute("ActionBlacklistRuleBean", actionBlacklistRuleBean);
                } else if (actionCmd.equals("updateBlacklistRule")) {
                    // Upsert of the library's blacklist rule: every value comes from the form,
                    // with 0 as the fallback given as the third argument to getParameterInt, so a
                    // field left out of the submission is stored as 0.
                    permission.ensureCanAdminSystem();
                    // The first twenty-four values follow one naming pattern: period (month or
                    // year), event kind (Later, Leave, NonArrival, LeaveEarly), then Num, Score or
                    // Day; the rest are single settings passed straight through.
                    int monthLaterNum = ParamUtil.getParameterInt(request, "monthLaterNum", 0);
                    int monthLaterScore = ParamUtil.getParameterInt(request, "monthLaterScore", 0);
                    int monthLaterDay = ParamUtil.getParameterInt(request, "monthLaterDay", 0);
                    int monthLeaveNum = ParamUtil.getParameterInt(request, "monthLeaveNum", 0);
                    int monthLeaveScore = ParamUtil.getParameterInt(request, "monthLeaveScore", 0);
                    int monthLeaveDay = ParamUtil.getParameterInt(request, "monthLeaveDay", 0);
                    int monthNonArrivalNum = ParamUtil.getParameterInt(request, "monthNonArrivalNum", 0);
                    int monthNonArrivalScore = ParamUtil.getParameterInt(request, "monthNonArrivalScore", 0);
                    int monthNonArrivalDay = ParamUtil.getParameterInt(request, "monthNonArrivalDay", 0);
                    int monthLeaveEarlyNum = ParamUtil.getParameterInt(request, "monthLeaveEarlyNum", 0);
                    int monthLeaveEarlyScore = ParamUtil.getParameterInt(request, "monthLeaveEarlyScore", 0);
                    int monthLeaveEarlyDay = ParamUtil.getParameterInt(request, "monthLeaveEarlyDay", 0);
                    int yearLaterNum = ParamUtil.getParameterInt(request, "yearLaterNum", 0);
                    int yearLaterScore = ParamUtil.getParameterInt(request, "yearLaterScore", 0);
                    int yearLaterDay = ParamUtil.getParameterInt(request, "yearLaterDay", 0);
                    int yearLeaveNum = ParamUtil.getParameterInt(request, "yearLeaveNum", 0);
                    int yearLeaveScore = ParamUtil.getParameterInt(request, "yearLeaveScore", 0);
                    int yearLeaveDay = ParamUtil.getParameterInt(request, "yearLeaveDay", 0);
                    int yearNonArrivalNum = ParamUtil.getParameterInt(request, "yearNonArrivalNum", 0);
                    int yearNonArrivalScore = ParamUtil.getParameterInt(request, "yearNonArrivalScore", 0);
                    int yearNonArrivalDay = ParamUtil.getParameterInt(request, "yearNonArrivalDay", 0);
                    int yearLeaveEarlyNum = ParamUtil.getParameterInt(request, "yearLeaveEarlyNum", 0);
                    int yearLeaveEarlyScore = ParamUtil.getParameterInt(request, "yearLeaveEarlyScore", 0);
                    int yearLeaveEarlyDay = ParamUtil.getParameterInt(request, "yearLeaveEarlyDay", 0);
                    int state = ParamUtil.getParameterInt(request, "state", 0);
                    int yearDeductScore = ParamUtil.getParameterInt(request, "yearDeductScore", 0);
                    int yearLimitDay = ParamUtil.getParameterInt(request, "yearLimitDay", 0);
                    int isCategory = ParamUtil.getParameterInt(request, "isCategory", 0);
                    int badAttendanceNum = ParamUtil.getParameterInt(request, "badAttendanceNum", 0);
                    int delayDayNum = ParamUtil.getParameterInt(request, "delayDayNum", 0);
                    int isForbidYear = ParamUtil.getParameterInt(request, "isForbidYear", 0);
                    try {
                        // Acts only as an existence probe: if it throws ObjectNotFoundException,
                        // control skips the update and the catch creates the row instead. Any
                        // other exception from the probe or the update goes to the error forward.
                        DAOFactory.getActionCreditDAO().findBlacklistRuleByPrimaryKey(curLibcode);
                        DAOFactory.getActionCreditDAO().updateBlacklistRule(curLibcode, monthLaterNum, monthLaterScore,
                                monthLaterDay, monthLeaveNum, monthLeaveScore, monthLeaveDay,
                                monthNonArrivalNum, monthNonArrivalScore, monthNonArrivalDay,
                                monthLeaveEarlyNum, monthLeaveEarlyScore, monthLeaveEarlyDay,
                                yearLaterNum, yearLaterScore, yearLaterDay,
                                yearLeaveNum, yearLeaveScore, yearLeaveDay,
                                yearNonArrivalNum, yearNonArrivalScore, yearNonArrivalDay,
                                yearLeaveEarlyNum, yearLeaveEarlyScore, yearLeaveEarlyDay, state, yearDeductScore, yearLimitDay, isCategory, badAttendanceNum, delayDayNum, isForbidYear);

                        // The same log type code is written on both the update and create paths,
                        // with empty content, so the log does not tell the two apart.
                        SystemUtil.createSystemLog(curLibcode, 231, "", curUser, createIp, now);
                    } catch (ObjectNotFoundException e) {
                        // Takes the same values as updateBlacklistRule in the same order except
                        // that now is inserted after state; a new rule field has to be added to
                        // both calls at matching positions.
                        DAOFactory.getActionCreditDAO().createBlacklistRule(curLibcode, monthLaterNum, monthLaterScore,
                                monthLaterDay, monthLeaveNum, monthLeaveScore, monthLeaveDay,
                                monthNonArrivalNum, monthNonArrivalScore, monthNonArrivalDay,
                                monthLeaveEarlyNum, monthLeaveEarlyScore, monthLeaveEarlyDay,
                                yearLaterNum, yearLaterScore, yearLaterDay,
                                yearLeaveNum, yearLeaveScore, yearLeaveDay,
                                yearNonArrivalNum, yearNonArrivalScore, yearNonArrivalDay,
                                yearLeaveEarlyNum, yearLeaveEarlyScore, yearLeaveEarlyDay, state, now, yearDeductScore, yearLimitDay, isCategory, badAttendanceNum, delayDayNum, isForbidYear);

                        SystemUtil.createSystemLog(curLibcode, 231, "", curUser, createIp, now);
                    }
                    message = "保存成功！";
                    // Reads the rule back so the page shows what storage now holds; unlike the
                    // edit branch, a failure here is not swallowed and ends in the error forward.
                    ActionBlacklistRuleBean actionBlacklistRuleBean = DAOFactory.getActionCreditDAO()
                            .getActionBlacklistRuleBean(curLibcode);
                    target = "editBlacklistRule";
                    request.setAttribute("Message", message);
                    request.setAttribute("ActionBlacklistRuleBean", actionBlacklistRuleBean);
                } else if (actionCmd.equals("editBadCreditRule")) {
                    // Shows the library-wide bad-credit rule together with per-category counts; a
                    // missing or failing library rule leaves the bean null for the page.
                    permission.ensureCanAdminSystem();
                    ActionBadCreditRuleBean actionBadCreditRuleBean = null;
                    try {
                        actionBadCreditRuleBean = DAOFactory.getActionCreditDAO().getActionBadCreditRuleBean(curLibcode);
                    } catch (Exception e) {

                    }

                    // Parent categories are only passed to the page for display; the per-category
                    // counts are attached to the child categories alone.
                    Collection parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO()
                            .getParentByLibcode(curLibcode);
                    Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(curLibcode);

                    // For each child category, the four year counts of that category's stored rule
                    // are copied onto the category bean itself, so the page reads them from
                    // ChildCategoryBeans. When the lookup fails, for example because the category
                    // has no rule yet, the bean keeps the counts it was loaded with.
                    Iterator childCategoryIter = childCategoryBeans.iterator();
                    int categoryId = 0;
                    while (childCategoryIter.hasNext()) {
                        IntegralActCategoryBean cCategoryBean = (IntegralActCategoryBean)childCategoryIter.next();
                        categoryId = cCategoryBean.getId();
                        try {
                            ActionBadCreditRuleBean categoryBadCreditRuleBean = DAOFactory.getActionCreditDAO()
                                    .getActionBadCreditRuleBeanByCategory(categoryId);
                            cCategoryBean.setYearLaterNum(categoryBadCreditRuleBean.getYearLaterNum());
                            cCategoryBean.setYearLeaveNum(categoryBadCreditRuleBean.getYearLeaveNum());
                            cCategoryBean.setYearNonArrivalNum(categoryBadCreditRuleBean.getYearNonArrivalNum());
                            cCategoryBean.setYearLeaveEarlyNum(categoryBadCreditRuleBean.getYearLeaveEarlyNum());
                        } catch (Exception e) {

                        }
                    }

                    target = "editBadCreditRule";
                    request.setAttribute("ActionBadCreditRuleBean", actionBadCreditRuleBean);
                    request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
                    request.setAttribute("ChildCategoryBeans", childCategoryBeans);
                } else if (actionCmd.equals("updateBadCreditRule")) {
                    // Upserts the library-wide rule first and then one rule per child category,
                    // using the same probe-then-create pattern as the blacklist rule.
                    permission.ensureCanAdminSystem();
                    int yearLaterNum = ParamUtil.getParameterInt(request, "yearLaterNum", 0);
                    int yearLeaveNum = ParamUtil.getParameterInt(request, "yearLeaveNum", 0);
                    int yearNonArrivalNum = ParamUtil.getParameterInt(request, "yearNonArrivalNum", 0);
                    int yearLeaveEarlyNum = ParamUtil.getParameterInt(request, "yearLeaveEarlyNum", 0);
                    int yearDeductScore = ParamUtil.getParameterInt(request, "yearDeductScore", 0);
                    int state = ParamUtil.getParameterInt(request, "state", 0);
                    int isCategory = ParamUtil.getParameterInt(request, "isCategory", 0);
                    try {
                        DAOFactory.getActionCreditDAO().findBadCreditRuleByPrimaryKey(curLibcode);
                        DAOFactory.getActionCreditDAO().updateBadCreditRule(curLibcode, yearLaterNum, yearLeaveNum,
                                yearNonArrivalNum, yearLeaveEarlyNum, yearDeductScore, state, isCategory);
                        // One log entry is written for the library-wide rule only; category rules
                        // saved in the loop below add no log entries.
                        SystemUtil.createSystemLog(curLibcode, 230, "", curUser, createIp, now);
                    } catch (ObjectNotFoundException e) {
                        DAOFactory.getActionCreditDAO().createBadCreditRule(curLibcode, yearLaterNum, yearLeaveNum,
                                yearNonArrivalNum, yearLeaveEarlyNum, yearDeductScore, state, now, isCategory);
                        SystemUtil.createSystemLog(curLibcode, 230, "", curUser, createIp, now);
                    }

                    Collection parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO()
                            .getParentByLibcode(curLibcode);
                    Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(curLibcode);

                    // Category values arrive as parameters suffixed with the category id, for
                    // example category 17 reads yearLaterNum_17, yearLeaveNum_17,
                    // yearNonArrivalNum_17 and yearLeaveEarlyNum_17. Each missing parameter
                    // becomes 0, so a child category absent from the form has its stored counts
                    // set to 0.
                    Iterator childCategoryIter = childCategoryBeans.iterator();
                    int categoryId = 0;
                    while (childCategoryIter.hasNext()) {
                        IntegralActCategoryBean cCategoryBean = (IntegralActCategoryBean)childCategoryIter.next();
                        categoryId = cCategoryBean.getId();
                        int categoryLaterNum = ParamUtil.getParameterInt(request, "yearLaterNum_" + categoryId, 0);
                        int categoryLeaveNum = ParamUtil.getParameterInt(request, "yearLeaveNum_" + categoryId, 0);
                        int categoryNonArrivalNum = ParamUtil.getParameterInt(request, "yearNonArrivalNum_" + categoryId, 0);
                        int categoryLeaveEarlyNum = ParamUtil.getParameterInt(request, "yearLeaveEarlyNum_" + categoryId, 0);
                        // Existence probe keyed by library code and category id; a not-found
                        // result falls into the create path, and any other exception here goes to
                        // the error forward.
                        try {
                            DAOFactory.getActionCreditDAO()
                                    .findBadCreditCategoryRuleByPrimaryKey(curLibcode, categoryId);
                            DAOFactory.getActionCreditDAO().updateBadCreditCategoryRule(curLibcode,
                                    categoryId, categoryLaterNum, categoryLeaveNum,
                                    categoryNonArrivalNum, categoryLeaveEarlyNum);
                        } catch (ObjectNotFoundException e) {
                            // A failed create is swallowed and the loop goes on with the next
                            // category, so one bad category does not stop the others from being
                            // saved.
                            try {
                                DAOFactory.getActionCreditDAO().createBadCreditCategoryRule(curLibcode,
                                        categoryId, categoryLaterNum, categoryLeaveNum,
                                        categoryNonArrivalNum, categoryLeaveEarlyNum,
                                        now);
                            } catch (Exception e1) {

                            }
                        }
                        // Reads the stored category rule back onto the bean, as the edit branch
                        // does, so the page shows saved values and not the submitted ones.
                        try {
                            ActionBadCreditRuleBean actionBadCreditRuleBean = DAOFactory.getActionCreditDAO()
                                    .getActionBadCreditRuleBeanByCategory(categoryId);
                            cCategoryBean.setYearLaterNum(actionBadCreditRuleBean.getYearLaterNum());
                            cCategoryBean.setYearLeaveNum(actionBadCreditRuleBean.getYearLeaveNum());
                            cCategoryBean.setYearNonArrivalNum(actionBadCreditRuleBean.getYearNonArrivalNum());
                            cCategoryBean.setYearLeaveEarlyNum(actionBadCreditRuleBean.getYearLeaveEarlyNum());
                        } catch (Exception e) {

                        }
                    }

                    message = "保存成功！";
                    // A failure to read back the library-wide rule is not swallowed here and ends
                    // in the error forward even though the saves above succeeded.
                    ActionBadCreditRuleBean actionBadCreditRuleBean = DAOFactory.getActionCreditDAO()
                            .getActionBadCreditRuleBean(curLibcode);
                    target = "editBadCreditRule";
                    request.setAttribute("Message", message);
                    request.setAttribute("ActionBadCreditRuleBean", actionBadCreditRuleBean);
                    request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
                    request.setAttribute("ChildCategoryBeans", childCategoryBeans);
                } else if (actionCmd.equals("update")) {
                    // Edits one e-ticket's rdid, mobile and isKeep, then hands off to the e-ticket
                    // list; failures are reported in Message and do not reach the error forward.
                    permission.ensureCanEticketUpdate();
                    // The libcode read here is overwritten with curLibcode before use, so the list
                    // URL always names the admin's own library.
                    String libcode = ParamUtil.getParameter(request, "libcode");
                    // specialId is used only for the list URL and the SpecialId attribute; the
                    // ticket is found by id alone.
                    int specialId = ParamUtil.getParameterInt(request, "specialId");
                    int id = ParamUtil.getParameterInt(request, "id");
                    String rdid = ParamUtil.getParameter(request, "rdid");
                    String mobile = ParamUtil.getParameter(request, "mobile");
                    int isKeep = ParamUtil.getParameterInt(request, "isKeep");

                    //首先得到当前的libcode
                    libcode = curLibcode;
                    try {
                        // If the ticket cannot be loaded or updated, the catch puts the exception
                        // text into Message and no log entry is written, but the hand-off below
                        // still runs.
                        ActionEticketBean actionEticketBean = DAOFactory.getActionEticketDAO().getBean(id);
                        String specialName = "";
                        try {
                            // The event name is only needed for the log text; if its lookup fails,
                            // the log content carries an empty name instead of stopping the
                            // update.
                            IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getById(actionEticketBean.getSpecialId());
                            specialName = specialBean.getName();
                        } catch (Exception e) {

                        }
                        // The SMS flag and send time are taken from the stored ticket and passed
                        // back unchanged, so this edit never alters them.
                        int isSmsSend = actionEticketBean.getIsSmsSend();
                        Timestamp smsSendTime = actionEticketBean.getSmsSendTime();
                        // Built from the ticket as it was before the update, with the ticket
                        // number code as stored at that time.
                        String content = "活动名称:"+specialName + "，座位号:"+actionEticketBean.getTicketNumberCode();
                        DAOFactory.getActionEticketDAO().update(id, rdid, mobile, isSmsSend, smsSendTime, isKeep);
                        message = "记录修改成功！";
                        SystemUtil.createSystemLog(curLibcode, 186, content,curUser, createIp, now);
                    } catch (Exception e) {
                        message = "修改异常：" + e;
                    }
                    // Set on this request before WebHandler.findForward is called with the list
                    // URL.
                    request.setAttribute("Message", message);
                    request.setAttribute("SpecialId", specialId);
                    // For example libcode "001" and specialId 5 give
                    // actionEticket.do?actionCmd=list&libcode=001&specialId=5.
                    String url = "actionEticket.do?actionCmd=list&libcode="+libcode+"&specialId="+specialId;
                    WebHandler.findForward(request, response, url);
                    return null; // 此处希望跳转，.do中不应该有任何输出,所以return null;
                } else if (actionCmd.equals("listBadCredit")) {
                    // Lists bad-credit records for the library with paging, optional filters and
                    // an optional single or batch delete that runs before the list is read.
                    permission.ensureCanListBadCredit();
                    // Paging window: offset is the first row to return and rows is the page size,
                    // 20 when not given; type is only echoed back to the page.
                    int offset = ParamUtil.getParameterInt(request, "offset", 0);
                    int rows = ParamUtil.getParameterInt(request, "rows", 20);
                    int type = ParamUtil.getParameterInt(request, "type", 0);
                    String cmd = ParamUtil.getParameter(request, "cmd");
                    String startCreateDate = ParamUtil.getParameter(request, "startCreateDate");
                    String endCreateDate = ParamUtil.getParameter(request, "endCreateDate");
                    String searchName = ParamUtil.getParameter(request, "searchName");
                    String searchKey = ParamUtil.getParameter(request, "searchKey");
                    
                    // Each filter value goes through both StringUtil checks, and a value flagged
                    // by either one is blanked. A blank value simply drops that filter, so the
                    // request still lists records instead of failing.
                    if (StringUtil.isForbiddenString(startCreateDate)) {
                        startCreateDate = "";
                    }

                    if (StringUtil.isForbiddenChar(startCreateDate)) {
                        startCreateDate = "";
                    }

                    if (StringUtil.isForbiddenString(endCreateDate)) {
                        endCreateDate = "";
                    }

                    if (StringUtil.isForbiddenChar(endCreateDate)) {
                        endCreateDate = "";
                    }
                    
                    if (StringUtil.isForbiddenString(searchName)) {
                        searchName = "";
                    }

                    if (StringUtil.isForbiddenChar(searchName)) {
                        searchName = "";
                    }
                    
                    if (StringUtil.isForbiddenString(searchKey)) {
                        searchKey = "";
                    }

                    if (StringUtil.isForbiddenChar(searchKey)) {
                        searchKey = "";
                    }
                    
                    //首先得到当前的libcode
                    String libcode = curLibcode;

                    // The log text is built from the record before it is deleted because the
                    // record cannot be read afterwards. Any lookup or delete failure is swallowed
                    // and leaves Message empty.
                    if (cmd.equals("delete")) {

                        permission.ensureCanBadCreditDelete();
                        int id = ParamUtil.getParameterInt(request, "id");
                        try {
                            ActionBadCreditBean creditBean = DAOFactory.getActionCreditDAO().getActionBadCreditBean(id);
                            String content = "证号：" + creditBean.getRdid()+"，内容："+creditBean.getCreditContent();

                            DAOFactory.getActionCreditDAO().deleteBadCredit(id);
                            message = "记录删除成功！";
                            SystemUtil.createSystemLog(curLibcode, 221, content, curUser, createIp, now);
                        } catch (Exception e) {

                        }
                    } else if (cmd.equals("deleteBatch")) {
                        // Integer.parseInt runs outside the inner try, so a non-numeric id ends
                        // the request in the error forward while earlier ids stay deleted. A
                        // request without any ids parameter gets null from getParameterValues and
                        // also ends there.
                        permission.ensureCanBadCreditDelete();
                        String ids[] = request.getParameterValues("ids");
                        int num = 0;
                        for (int i = 0; i < ids.length; i++) {
                            String s =  ids[i];
                            int id = Integer.parseInt(s);
                            try {
                                ActionBadCreditBean creditBean = DAOFactory.getActionCreditDAO().getActionBadCreditBean(id);
                                String content = "证号：" + creditBean.getRdid()+"，内容："+creditBean.getCreditContent();

                                DAOFactory.getActionCreditDAO().deleteBadCredit(id);
                                // Counts only records that were found and deleted: with ids
                                // {"3","8"} where 8 does not exist, num is 1 and one log entry is
                                // written.
                                num++;
                                SystemUtil.createSystemLog(curLibcode, 221, content, curUser, createIp, now);
                            } catch (Exception e) {

                            }
                        }
                        message = "删除成功记录" + num + "！";
                    }
                    // Lists are always newest first; sort and order are fixed and not taken from
                    // the request.
                    String sort = "create_time";
                    String order = "DESC";
                    String limit = "";
                    // The WHERE fragment starts with the library clause; for libcode 001,
                    // searchName rdid and searchKey R1 it becomes libcode = '001' AND rdid = 'R1'.
                    if (libcode.length() != 0) {
                        limit = "libcode = '" + sqlLiteral(libcode)+"'";
                    }

                    // searchName selects the column the key is matched against: rdid, reader name,
                    // or identity_card, all as exact matches.
                    if (searchKey.length() != 0) {
                        if (limit.length() != 0) {
                            limit += " AND ";
                        }
                        if (searchName.equals("rdid")) {
                            // When the library's supplement-card setting is 1 and the key is
                            // neither a reader id nor a temporary-reader id, it is treated as a
                            // card id and replaced by the rdid mapped to it. A failed or empty
                            // mapping leaves the key unchanged. The replaced key is also what the
                            // page receives back as SearchKey.
                            int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
                            if (isSupplementCard == 1) {
                                try {
                                    DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
                                } catch (ObjectNotFoundException e) {
                                    try {
                                        DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey);
                                    } catch (ObjectNotFoundException e1) {
                                        try {
                                            String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
                                            if (rdid2.length() != 0) {
                                                searchKey = rdid2;
                                            }
                                        } catch (Exception e2) {

                                        }
                                    }
                                }

                            }

                            limit += "rdid = '" + sqlLiteral(searchKey)+"'";
                        } else if (searchName.equals("rdname")) {
                            // The name may belong to a regular or a temporary reader, so both
                            // tables are searched; the outer parentheses keep the OR inside the
                            // preceding AND.
                            limit += "((rdid IN (SELECT rdid FROM reader WHERE rdname = '" + sqlLiteral(searchKey)+"'))";
                            limit += " OR (rdid IN (SELECT rdid FROM tmp_reader WHERE rdname = '" + sqlLiteral(searchKey)+"')))";
                        } else if (searchName.equals("identityCard")) {
                            limit += "identity_card = '" + sqlLiteral(searchKey)+"'";
                        }

                    }
                    
                    // create_time is formatted as YYYY-MM-DD text, which sorts in calendar order,
                    // so both bounds compare whole days and include the end day.
                    if (startCreateDate.length() != 0) {
                        if (limit.length() != 0) {
                            limit += " AND ";
                        }
                        limit += "TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + sqlLiteral(startCreateDate) + "' AND ";
                        limit += "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + sqlLiteral(endCreateDate) + "'";

                    }

                    // Count and page use the same fragment, so TotalBeans matches the filtered set
                    // the page navigates through.
                    int totalBeans = DAOFactory.getActionCreditDAO().getNumberOfBadCreditBeansLimit(limit);
                    Collection actionBadCreditBeans = DAOFactory.getActionCreditDAO().getActionBadCreditBeansLimit(
                        offset, rows, sort, order, limit);

                    // Name and sex are not stored on the record: each rdid is looked up in the
                    // reader table first and, on any failure, in the temporary reader table. If
                    // both fail, the fields stay unset.
                    Iterator creditIter = actionBadCreditBeans.iterator();
                    while (creditIter.hasNext()) {
                        ActionBadCreditBean creditBean = (ActionBadCreditBean)creditIter.next();
                        String rdid = creditBean.getRdid();
                        try{
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                            creditBean.setRdname(readerBean.getRdname());
                            creditBean.setRdsex(readerBean.getRdsex());
                        } catch (Exception e) {
                            try {
                                ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                                creditBean.setRdname(readerBean.getRdname());
                                creditBean.setRdsex(readerBean.getRdsex());
                            } catch (Exception e1) {

                            }
                        }
                    }
                    
                    Collection pLibcodeBeans = new ArrayList();
                    // The full library code list is loaded only when the admin's library code is
                    // "999"; every other library gets an empty list.
                    if (curLibcode.equals("999")) {
                        pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                    }

                    target = "listBadCredit";
                    request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                    request.setAttribute("ActionBadCreditBeans", actionBadCreditBeans);
                    request.setAttribute("Libcode", libcode);
                    request.setAttribute("StartCreateDate", startCreateDate);
                    request.setAttribute("EndCreateDate", endCreateDate);
                    request.setAttribute("TotalBeans", totalBeans);
                    request.setAttribute("offset", offset);
                    request.setAttribute("Order", order);
                    request.setAttribute("Rows", rows);
                    request.setAttribute("Type", type);
                    request.setAttribute("SearchName", searchName);
                    request.setAttribute("SearchKey", searchKey);
                } else if (actionCmd.equals("listBlacklist")) {
                    // Same pipeline as the bad-credit list, with two differences: the library
                    // clause is always present, and the date filter accepts a start date alone, an
                    // end date alone, or both.
                    permission.ensureCanListBlacklist();
                    int offset = ParamUtil.getParameterInt(request, "offset", 0);
                    int rows = ParamUtil.getParameterInt(request, "rows", 20);
                    String cmd = ParamUtil.getParameter(request, "cmd");
                    String startCreateDate = ParamUtil.getParameter(request, "startCreateDate");
                    String endCreateDate = ParamUtil.getParameter(request, "endCreateDate");
                    String searchName = ParamUtil.getParameter(request, "searchName");
                    String searchKey = ParamUtil.getParameter(request, "searchKey");

                    if (StringUtil.isForbiddenString(startCreateDate)) {
                        startCreateDate = "";
                    }

                    if (StringUtil.isForbiddenChar(startCreateDate)) {
                        startCreateDate = "";
                    }

                    if (StringUtil.isForbiddenString(endCreateDate)) {
                        endCreateDate = "";
                    }

                    if (StringUtil.isForbiddenChar(endCreateDate)) {
                        endCreateDate = "";
                    }

                    if (StringUtil.isForbiddenString(searchName)) {
                        searchName = "";
                    }

                    if (StringUtil.isForbiddenChar(searchName)) {
                        searchName = "";
                    }
                    
                    if (StringUtil.isForbiddenString(searchKey)) {
                        searchKey = "";
                    }

                    if (StringUtil.isForbiddenChar(searchKey)) {
                        searchKey = "";
                    }

                    //首先得到当前的libcode
                    String libcode = curLibcode;

                    // Delete and batch delete behave as in the bad-credit list, but use the
                    // blacklist permission, DAO calls and their own log type code.
                    if (cmd.equals("delete")) {

                        permission.ensureCanBlacklistDelete();
                        int id = ParamUtil.getParameterInt(request, "id");
                        try {
                            ActionReaderBlacklistBean bean = DAOFactory.getActionCreditDAO().getActionReaderBlacklistBean(id);
                            String content = "证号：" + bean.getRdid()+"，内容："+bean.getBlacklistContent();

                            DAOFactory.getActionCreditDAO().deleteBlacklist(id);
                            message = "记录删除成功！";
                            SystemUtil.createSystemLog(curLibcode, 222, content, curUser, createIp, now);
                        } catch (Exception e) {

                        }
                    } else if (cmd.equals("deleteBatch")) {
                        permission.ensureCanBlacklistDelete();
                        String ids[] = request.getParameterValues("ids");
                        int num = 0;
                        for (int i = 0; i < ids.length; i++) {
                            String s =  ids[i];
                            int id = Integer.parseInt(s);
                            try {
                                ActionReaderBlacklistBean bean = DAOFactory.getActionCreditDAO().getActionReaderBlacklistBean(id);
                                String content = "证号：" + bean.getRdid()+"，内容："+bean.getBlacklistContent();

                                DAOFactory.getActionCreditDAO().deleteBlacklist(id);
                                num++;
                                SystemUtil.createSystemLog(curLibcode, 222, content, curUser, createIp, now);
                            } catch (Exception e) {

                            }
                        }
                        message = "删除成功记录（"+num+"）！";
                    }
                    String sort = "create_time";
                    String order = "DESC";
                    // Unconditional, so the limit.length() checks below it always find a non-empty
                    // fragment and always add " AND ".
                    String limit = "libcode = '" + sqlLiteral(libcode)+"'";
                    if (searchKey.length() != 0) {
                        if (limit.length() != 0) {
                            limit += " AND ";
                        }
                        if (searchName.equals("rdid")) {
                            int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
                            if (isSupplementCard == 1) {
                                try {
                                    DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
                                } catch (ObjectNotFoundException e) {
                                    try {
                                        DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey);
                                    } catch (ObjectNotFoundException e1) {
                                        try {
                                            String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
                                            if (rdid2.length() != 0) {
                                                searchKey = rdid2;
                                            }
                                        } catch (Exception e2) {

                                        }
                                    }
                                }

                            }

                            limit += "rdid = '" + sqlLiteral(searchKey)+"'";
                        } else if (searchName.equals("rdname")) {
                            limit += "((rdid IN (SELECT rdid FROM reader WHERE rdname = '" + sqlLiteral(searchKey)+"'))";
                            limit += " OR (rdid IN (SELECT rdid FROM tmp_reader WHERE rdname = '" + sqlLiteral(searchKey)+"')))";
                        } else if (searchName.equals("identityCard")) {
                            limit += "identity_card = '" + sqlLiteral(searchKey)+"'";
                        }

                    }

                    // Three cases: both dates give an inclusive range, a start date alone gives
                    // everything from that day on, and an end date alone gives everything up to
                    // and including that day.
                    if (startCreateDate.length() != 0) {
                        if (limit.length() != 0) {
                            limit += " AND ";
                        }
                        if (endCreateDate.length() != 0) {
                            limit += "TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + sqlLiteral(startCreateDate) + "' AND ";
                            limit += "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + sqlLiteral(endCreateDate) + "'";
                        } else {
                            limit += "TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + sqlLiteral(startCreateDate) + "'";
                        }


                    } else {
                        if (endCreateDate.length() != 0) {
                            if (limit.length() != 0) {
                                limit += " AND ";
                            }
                            limit += "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + sqlLiteral(endCreateDate) + "'";
                        }
                    }

                    int totalBeans = DAOFactory.getActionCreditDAO().getNumberOfBlacklistBeansLimit(limit);
                    Collection actionReaderBlacklistBeans = DAOFactory.getActionCreditDAO().getActionReaderBlacklistBeansLimit(
                        offset, rows, sort, order, limit);

                    // Fills in reader name and sex exactly as the bad-credit list does: regular
                    // readers first, then temporary readers.
                    Iterator creditIter = actionReaderBlacklistBeans.iterator();
                    while (creditIter.hasNext()) {
                        ActionReaderBlacklistBean creditBean = (ActionReaderBlacklistBean)creditIter.next();
                        String rdid = creditBean.getRdid();
                        try{
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                            creditBean.setRdname(readerBean.getRdname());
                            creditBean.setRdsex(readerBean.getRdsex());
                        } catch (Exception e) {
                            try {
                                ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                                creditBean.setRdname(readerBean.getRdname());
                                creditBean.setRdsex(readerBean.getRdsex());
                            } catch (Exception e1) {

                            }
                        }
                    }

                    Collection pLibcodeBeans = new ArrayList();
                    if (curLibcode.equals("999")) {
                        pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                    }

                    target = "listBlacklist";
                    request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                    request.setAttribute("ActionReaderBlacklistBeans", actionReaderBlacklistBeans);
                    request.setAttribute("Libcode", libcode);
                    request.setAttribute("StartCreateDate", startCreateDate);
                    request.setAttribute("EndCreateDate", endCreateDate);
                    request.setAttribute("TotalBeans", totalBeans);
                    request.setAttribute("offset", offset);
                    request.setAttribute("Order", order);
                    request.setAttribute("Rows", rows);
                    request.setAttribute("SearchName", searchName);
                    request.setAttribute("SearchKey", searchKey);
                } else if (actionCmd.equals("prepareAddBlackList")) {
                    // Opens an empty add form; the blacklist-delete permission also gates adding
                    // and editing entries. IsSuccess 0 tells the page that nothing has been saved
                    // yet.
                    permission.ensureCanBlacklistDelete();
                    int isSuccess = 0;
                    target = "editBlackList";
                    request.setAttribute("IsSuccess", isSuccess);
                } else if (actionCmd.equals("editBlackList")) {
                    permission.ensureCanBlacklistDelete();
                    int id = ParamUtil.getParameterInt(request, "id");

                    // Not wrapped in a try, so an unknown id ends in the error forward instead of
                    // an empty form.
                    ActionReaderBlacklistBean blacklistBean = DAOFactory.getActionCreditDAO().getActionReaderBlacklistBean(id);
                    int isSuccess = 0;
                    target = "editBlackList";
                    request.setAttribute("ActionReaderBlacklistBean", blacklistBean);
                    request.setAttribute("IsSuccess", isSuccess);
                } else if (actionCmd.equals("updateBlackList")) {
                    permission.ensureCanBlacklistDelete();
                    int id = ParamUtil.getParameterInt(request, "id");
                    String content = ParamUtil.getParameter(request, "content");
                    String freezeEndDate = ParamUtil.getParameter(request, "freezeEndDate");

                    int isSuccess = 0;

                    // The day string gets " 00:00:01" appended, so a freeze end date given as
                    // YYYY-MM-DD becomes one second past midnight at the start of that day.
                    Timestamp freezeDate = DateUtil.changeTimestamp(freezeEndDate+" 00:00:01");

                    try {
                        DAOFactory.getActionCreditDAO().updateBlacklist2(id, content, freezeDate);
                        // Set only after updateBlacklist2 returns normally; the page uses
                        // IsSuccess 1 to tell a saved edit from a failed one.
                        isSuccess = 1;
                        message = "记录修改成功！";
                    } catch (Exception e) {
                        message = "记录修改失败！"+e;
                    }

                    target = "editBlackList";
                    request.setAttribute("IsSuccess", isSuccess);
                    request.setAttribute("Message", message);
                } else if (actionCmd.equals("addBlackList")) {
                    // Adds a manual blacklist entry for a reader found by rdid, refusing a second
                    // entry for the same reader in the same library within the current year.
                    permission.ensureCanBlacklistDelete();
                    String rdid = ParamUtil.getParameter(request, "rdid");
                    String content = ParamUtil.getParameter(request, "content");
                    String freezeEndDate = ParamUtil.getParameter(request, "freezeEndDate");
                    int type = ParamUtil.getParameterInt(request, "type", 0);

                    // A flagged rdid is blanked, which then fails the reader lookup and produces
                    // the "no such reader" message.
                    if (StringUtil.isForbiddenString(rdid)) {
                        rdid = "";
                    }

                    if (StringUtil.isForbiddenChar(rdid)) {
                        rdid = "";
                    }

                    String identityCard = "";

                    Timestamp freezeDate = DateUtil.changeTimestamp(freezeEndDate+" 00:00:01");

                    int isSuccess = 0;
                    try {
                        ReaderBean readerBean = null;
                        // Falls back to the temporary reader table only on
                        // ObjectNotFoundException. Any other failure, or a miss in both tables, is
                        // caught by the outer catch, whose message says the system has no reader
                        // with that id.
                        try{
                            readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                        } catch (ObjectNotFoundException e) {
                            readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                        }

                        // The reader's rdcertify value is stored on the blacklist entry as its
                        // identity card; null becomes an empty string.
                        identityCard = readerBean.getRdcertify();
                        if (identityCard == null) {
                            identityCard = "";
                        }
                        String year = DateUtil.getYearFromTime(now);

                        // Counts this reader's entries in this library whose create_time falls in
                        // the current calendar year; any count above 0 blocks the add.
                        String limit = "libcode = '" + sqlLiteral(curLibcode) +"' AND rdid = '"+sqlLiteral(rdid)+"' AND TO_CHAR(create_time, 'YYYY') = '"+sqlLiteral(year)+"'";
                        int num = DAOFactory.getActionCreditDAO().getNumberOfBlacklistBeansLimit(limit);

                        if (num == 0) {
                            try {
                                // The constants 1, 0 and 0 are passed exactly as written; now is
                                // the creation time and freezeDate the end of the freeze.
                                DAOFactory.getActionCreditDAO().createBlacklist(curLibcode, 1, rdid, identityCard, content,
                                    0,
                                    0, freezeDate, now);
                                isSuccess = 1;
                                message = "记录添加成功！";
                            } catch (Exception e) {
                                // The failure text includes the exception, and IsSuccess stays 0.
                                message = "记录添加失败！"+e;
                            }

                        } else {
                            // Rejected as a duplicate: the reader already has an entry this year,
                            // so nothing is written.
                            message = "用户黑名单记录已经存在，不允许重复添加！";
                        }
                    } catch (Exception e) {
                        message = "系统没有证号："+rdid+"的用户！";
                    }

                    target = "editBlackList";
                    request.setAttribute("IsSuccess", isSuccess);
                    request.setAttribute("Message", message);
                } else if (actionCmd.equals("listBadAttendance")) {
                    // Lists bad-attendance records with paging and filters; deleting records
                    // triggers a credit recount for the reader, and cmd "exp" streams every
                    // matching row as an Excel file instead of showing a page.
                    permission.ensureCanListBadAttendance();
                    int offset = ParamUtil.getParameterInt(request, "offset", 0);
                    int rows = ParamUtil.getParameterInt(request, "rows", 20);
                    // Read as a string here, unlike the int type in the bad-credit list, because
                    // it is matched against the type column.
                    String type = ParamUtil.getParameter(request, "type");
                    String cmd = ParamUtil.getParameter(request, "cmd");
                    String startCreateDate = ParamUtil.getParameter(request, "startCreateDate");
                    String endCreateDate = ParamUtil.getParameter(request, "endCreateDate");
                    String searchName = ParamUtil.getParameter(request, "searchName");
                    String searchKey = ParamUtil.getParameter(request, "searchKey");
                    
                    if (StringUtil.isForbiddenString(type)) {
                        type = "";
                    }

                    if (StringUtil.isForbiddenChar(type)) {
                        type = "";
                    }
                    
                    if (StringUtil.isForbiddenString(startCreateDate)) {
                        startCreateDate = "";
                    }

                    if (StringUtil.isForbiddenChar(startCreateDate)) {
                        startCreateDate = "";
                    }

                    if (StringUtil.isForbiddenString(endCreateDate)) {
                        endCreateDate = "";
                    }

                    if (StringUtil.isForbiddenChar(endCreateDate)) {
                        endCreateDate = "";
                    }
                    
                    if (StringUtil.isForbiddenString(searchName)) {
                        searchName = "";
                    }

                    if (StringUtil.isForbiddenChar(searchName)) {
                        searchName = "";
                    }
                    
                    if (StringUtil.isForbiddenString(searchKey)) {
                        searchKey = "";
                    }

                    if (StringUtil.isForbiddenChar(searchKey)) {
                        searchKey = "";
                    }

                    String year = DateUtil.getYearFromTime(now);
                    String today = DateUtil.formatDate(now);
                    // A date range is always applied. Without a start date the range runs from
                    // January 1 of the current year to today and any end date given is discarded;
                    // with a start date but no end date the end becomes today.
                    if (startCreateDate.length() == 0) {
                        startCreateDate = year + "-01-01";
                        endCreateDate = today;
                    } else if (endCreateDate.length() == 0) {
                        endCreateDate = today;
                    }

                    //首先得到当前的libcode
                    String libcode = curLibcode;

                    if (cmd.equals("delete")) {

                        permission.ensureCanBadAttendanceDelete();
                        int id = ParamUtil.getParameterInt(request, "id");
                        try {
                            // rdid is read before the delete because the credit recount below
                            // needs it once the record is gone.
                            ActionBadAttendanceBean attendanceBean = DAOFactory.getActionCreditDAO().getActionBadAttendanceBean(id);
                            String rdid = attendanceBean.getRdid();
                            String content = "证号：" + rdid+"，内容："+attendanceBean.getActionContent();

                            // In this path the log entry is written before the recount; if the
                            // recount throws, the delete and the log stay and the failure is
                            // swallowed.
                            DAOFactory.getActionCreditDAO().deleteBadAttendance(id);
                            message = "记录删除成功！";
                            SystemUtil.createSystemLog(curLibcode, 220, content, curUser, createIp, now);
                            // 删除后要重新计算读者的累计功过分和可用功过分
                            CreditUtil.resetReaderCreditByRdid(libcode, rdid);
                        } catch (Exception e) {

                        }
                    } else if (cmd.equals("deleteBatch")) {
                        permission.ensureCanBadAttendanceDelete();
                        String ids[] = request.getParameterValues("ids");
                        int num = 0;
                        for (int i = 0; i < ids.length; i++) {
                            String s =  ids[i];
                            // As in the other batch deletes, parseInt sits outside the inner try,
                            // so a non-numeric id ends the request in the error forward.
                            int id = Integer.parseInt(s);
                            try {
                                ActionBadAttendanceBean attendanceBean = DAOFactory.getActionCreditDAO().getActionBadAttendanceBean(id);
                                String rdid = attendanceBean.getRdid();
                                String content = "证号：" + rdid+"，内容："+attendanceBean.getActionContent();

                                DAOFactory.getActionCreditDAO().deleteBadAttendance(id);
                                num++;
                                // Runs once per deleted record, so a reader with three records in
                                // the batch is recounted three times.
                                CreditUtil.resetReaderCreditByRdid(libcode, rdid);
                                SystemUtil.createSystemLog(curLibcode, 220, content, curUser, createIp, now);
                            } catch (Exception e) {

                            }
                        }
                        message = "删除成功记录"+num+"！";
                    }
                    String sort = "create_time";
                    String order = "DESC";
                    String limit = "";
                    if (libcode.length() != 0) {
                        limit = "libcode = '" + libcode+"'";
                    }
                    
                    // Exact match on the record type, applied only when a type survived the
                    // StringUtil checks.
                    if (type.length() != 0) {
                        if (limit.length() != 0) {
                            limit += " AND ";
                        }
                        limit += "type = '" + sqlLiteral(type)+"'";
                    }
                    
                    if (startCreateDate.length() != 0) {
                        if (limit.length() != 0) {
                            limit += " AND ";
                        }
                        // Covers whole days on both ends: the start day from 00:00:00 through the
                        // end day until 23:59:59, both inclusive.
                        limit += "create_time BETWEEN TO_DATE('" + sqlLiteral(startCreateDate)+" 00:00:00"+"', 'YYYY-MM-DD HH24:MI:SS') AND TO_DATE( '" + sqlLiteral(endCreateDate)+" 23:59:59"+"', 'YYYY-MM-DD HH24:MI:SS')";
                    }
                    
                    if (searchKey.length() != 0) {
                        if (limit.length() != 0) {
                            limit += " AND ";
                        }
                        if (searchName.equals("rdid")) {
                            int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
                            if (isSupplementCard == 1) {
                                try {
                                    DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
                                } catch (ObjectNotFoundException e) {
                                    try {
                                        DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey);
                                    } catch (ObjectNotFoundException e1) {
                                        try {
                                            String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
                                            if (rdid2.length() != 0) {
                                                searchKey = rdid2;
                                            }
                                        } catch (Exception e2) {

                                        }
                                    }
                                }

                            }

                            limit += "rdid = '" + sqlLiteral(searchKey)+"'";
                        } else if (searchName.equals("rdname")) {
                            limit += "((rdid IN (SELECT rdid FROM reader WHERE rdname = '" + sqlLiteral(searchKey)+"'))";
                            limit += " OR (rdid IN (SELECT rdid FROM tmp_reader WHERE rdname = '" + sqlLiteral(searchKey)+"')))";
                        } else if (searchName.equals("identityCard")) {
                            limit += "identity_card = '" + sqlLiteral(searchKey)+"'";
                        }

                    }

                    // Used both for paging and, on export, as the number of rows to fetch.
                    int totalBeans = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(limit);

                    HSSFWorkbook wb = new HSSFWorkbook();  //excel文件对象
                    HSSFSheet sheet;   //工作表对象
                    HSSFRow row;  //行对象
                    HSSFCell cell;  //单元格对象
                    // Header labels: reader id, name, sex, identity card number, library, type,
                    // content, creation time; their order must match the cell indexes 0 to 7
                    // filled for each record below.
                    String[] excelArray = {
                            "读者证号", "姓名", "性别", "身份证号", "发生馆", "类型", "内容", "创建时间"
                    };

                    // Export ignores paging and fetches every matching row in one call, starting
                    // at offset 0.
                    if (cmd.equals("exp")) {//当是导出excel执行如下代码
                        offset = 0;
                        rows = totalBeans;
                    }

                    // The sheet is built on every list request but written only for export; a
                    // normal list request discards it.
                    sheet = wb.createSheet("sheet");   //创建工作表对象
                    // POI widths are in 1/256 of a character, so 5000 is about 19.5 characters and
                    // 15000 about 58 for the content column.
                    sheet.setColumnWidth( 0, 5000 );//设置列的宽度
                    sheet.setColumnWidth( 1, 3000 );//设置列的宽度
                    sheet.setColumnWidth( 2, 2000 );//设置列的宽度
                    sheet.setColumnWidth( 3, 6000 );//设置列的宽度
                    sheet.setColumnWidth( 4, 6000 );//设置列的宽度
                    sheet.setColumnWidth( 5, 4000 );//设置列的宽度
                    sheet.setColumnWidth( 6, 15000 );//设置列的宽度
                    sheet.setColumnWidth( 7, 5000 );//设置列的宽度

                    row = sheet.createRow(0);

                    // The centered style is applied to the header cells only; data cells use the
                    // default style.
                    HSSFCellStyle style = wb.createCellStyle();
                    style.setAlignment(HSSFCellStyle.ALIGN_CENTER);

                    for(int i = 0; i < excelArray.length; i++){  //设置单元格

                        cell = row.createCell(i);
                        cell.setCellValue(excelArray[i]);
                        cell.setCellStyle(style);
                    }

                    // Counts written data rows; rows are created at index sheetRow + 1 because row
                    // 0 holds the header.
                    int sheetRow = 0;

                    // Fetched after the header is built because offset and rows may have been
                    // widened for export above.
                    Collection actionBadAttendanceBeans = DAOFactory.getActionCreditDAO().getActionBadAttendanceBeansLimit(
                        offset, rows, sort, order, limit);

                    Iterator attendanceIter = actionBadAttendanceBeans.iterator();
                    while (attendanceIter.hasNext()) {
                        ActionBadAttendanceBean attendanceBean = (ActionBadAttendanceBean)attendanceIter.next();
                        String rdid = attendanceBean.getRdid();
                        try{
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                            attendanceBean.setRdname(readerBean.getRdname());
                            attendanceBean.setRdsex(readerBean.getRdsex());
                        } catch (Exception e) {
                            try {
                                ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                                attendanceBean.setRdname(readerBean.getRdname());
                                attendanceBean.setRdsex(readerBean.getRdsex());
                            } catch (Exception e1) {

                            }
                        }

                        // Name and sex are filled in for both list and export, but cells are
                        // written only on export.
                        if (cmd.equals("exp")) {
                            row = sheet.createRow(sheetRow + 1);

                            row.createCell(0).setCellValue(attendanceBean.getRdid());
                            row.createCell(1).setCellValue(attendanceBean.getRdname());
                            // A stored sex of 1 is written as male (男); any other value is written
                            // as female (女).
                            row.createCell(2).setCellValue(attendanceBean.getRdsex() == 1 ? "男":"女");
                            // A null identity card is written as an empty cell; the other getters
                            // are written as returned.
                            row.createCell(3).setCellValue(attendanceBean.getIdentityCard() == null ? "":attendanceBean.getIdentityCard());
                            row.createCell(4).setCellValue(CommonUtil.getLibcodeName(attendanceBean.getLibcode()));
                            row.createCell(5).setCellValue(ActionUtil.getBadAttendanceTypeName(attendanceBean.getType()));
                            row.createCell(6).setCellValue(attendanceBean.getActionContent());
                            row.createCell(7).setCellValue(DateUtil.formatTime(attendanceBean.getCreateTime()));

                            sheetRow++;
                        }
                    }
                    if (cmd.equals("exp")) {//当是导出excel执行如下代码
                        //最后把生成的table写出流中。
                        response.setContentType("application/vnd.ms-excel");
                        // The download is always offered under the fixed file name reader.xls.
                        response.setHeader("Content-disposition", "attachment;filename=reader.xls");
                        OutputStream ouputStream = response.getOutputStream();
                        wb.write(ouputStream);
                        ouputStream.flush();
                        ouputStream.close();
                        // The body has been written and the stream closed, so returning null stops
                        // Struts from forwarding to a page.
                        return null;
                    } //导出excel结束

                    Collection pLibcodeBeans = new ArrayList();
                    // As in the other lists, only library code "999" gets the full library code
                    // list.
                    if (curLibcode.equals("999")) {
                        pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                    }
                    
                    target = "listBadAttendance";
                    request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                    request.setAttribute("ActionBadAttendanceBeans", actionBadAttendanceBeans);
                    request.setAttribute("Libcode", libcode);
                    request.setAttribute("StartCreateDate", startCreateDate);
                    request.setAttribute("EndCreateDate", endCreateDate);
                    request.setAttribute("TotalBeans", totalBeans);
                    request.setAttribute("offset", offset);
                    request.setAttribute("Order", order);
                    request.setAttribute("Rows", rows);
                    request.setAttribute("Type", type);
                    request.setAttribute("SearchName", searchName);
                    request.setAttribute("SearchKey", searchKey);
                } else if (actionCmd.equals("view")) {
                    // Forwards to the view page; nothing but Message is placed in the request for
                    // it.
                    int id = ParamUtil.getParameterInt(request, "id");
                    target = "view";
                }
                // Set after every branch that falls through; branches that return null never reach
                // it.
                request.setAttribute("Message", message);
            } else {
                // Reached for request methods outside the accepted set; no forward and no work is
                // done.
                return null;
            }
        } catch (Exception e) {
            // Every exception from the branches lands here, including permission and not-logged-in
            // failures, and the request goes to the "error" forward.
            System.err.println("Setting target to error");
            target = new String("error");
            ActionErrors errors = new ActionErrors();
            // The exception message is passed as the replacement value for the errors.unknow.error
            // message key.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unknow.error", e.getMessage()));
            // errors always holds the entry added just above, so saveErrors always runs.
            if (!errors.isEmpty()) {
                saveErrors(request, errors);
            }
        }
        // Resolves the chosen name against the action's mapping; Struts returns null for a name
        // that the mapping does not define.
        return mapping.findForward(target);
    }

    /**
     * Doubles every single quote so a value placed between quotes in a WHERE fragment stays one
     * SQL string literal, for example a'b becomes a''b. Only single quotes are changed. A null
     * value returns null, which string concatenation then writes as the text null.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
