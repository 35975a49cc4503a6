/*
 * Handles the back-office admin screens for activity prize draws, and also a few general admin
 * pages: permission editing, system, visit and login log search, and per-library configuration. A
 * single Struts entry point reads the actionCmd parameter and runs one branch. Each branch builds
 * SQL where-clause strings from request parameters, passes them to DAOs from DAOFactory, and
 * stores the results as request attributes for the view named by target. Every branch first needs
 * a logged-in admin, whose library code scopes most queries. The prize draw rewrites every prize
 * record of a special, and the export branch streams an Excel file instead of forwarding. Any
 * exception ends on the "error" forward.
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.AuthenticationException;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionLoginLogBean;
import com.telrivo.db.ActionPrizeRankBean;
import com.telrivo.db.ActionPrizeReaderBean;
import com.telrivo.db.ActionVisitLogBean;
import com.telrivo.db.AdminPermissionBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.POperatorBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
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
 * The class declares no fields, so all state lives in locals of execute. Struts shares one action
 * instance across concurrent requests, so this is what keeps requests from seeing each other's
 * data.
 */
public class PrizeAction extends Action {

    /**
     * Picks one branch by actionCmd. Each branch sets target and fills request attributes for its
     * view. Only the export branch writes the response itself, returning null once an export is
     * written. If actionCmd matches no branch, control reaches the final forward with the initial
     * "listPrize" target and no attributes set.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // This must run before any parameter is read, because the container decodes parameters
        // only once. Without it, Chinese text posted in GBK would arrive garbled in names, titles
        // and search keys.
        request.setCharacterEncoding("GBK");
        String target;
        String message = "";
        target = "listPrize";
        try {
            String method = "";
            method = request.getMethod();
            if(method == null)
                method = "";
            // Only the listed HTTP methods are served. Any other method, such as PUT or DELETE,
            // makes execute return null, which tells Struts the response is already handled, so no
            // view is rendered.
            boolean isRequest = (method.equalsIgnoreCase("post")
                        || method.equalsIgnoreCase("get")
                        || method.equalsIgnoreCase("head")
                        || method.equalsIgnoreCase("trace")
                        || method.equalsIgnoreCase("connect")
                        || method.equalsIgnoreCase("options"));
            if(!isRequest)
                return null;
            OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
            // The online admin is looked up from the request before the login check below. Its
            // permission object is what the ensureCan... calls in the branches consult.
            OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
            AdminPermission permission = onlineAdmin.getPermission();
            String actionCmd = ParamUtil.getParameter(request, "actionCmd");
            // An admin ID of 0 means no logged-in admin. The exception goes to the outer catch,
            // which routes to the "error" forward with its message, before any branch runs.
            if(onlineAdmin.getAdminID() == 0)
                throw new NotLoginException("您还未登录系统，或系统超时退出！");
            // curLibcode scopes most queries below. The code treats the library code "999" as the
            // only account that may skip the library filter or manage library configs.
            String curLibcode = onlineAdmin.getLibCode();
            String curUser = onlineAdmin.getAdminName();
            String createIp = request.getRemoteAddr();
            // One timestamp serves every write in the request, so all records created by a single
            // draw or save share the same create time.
            Timestamp now = DateUtil.getCurrentCNTimestamp();
            // Maintains the prize ranks of one special. The cmd parameter picks add, edit, update
            // or delete; no cmd just lists. Every path then reloads the rank list for the same
            // specialId.
            if(actionCmd.equals("listPrizeRank")) {
                String cmd = ParamUtil.getParameter(request, "cmd");
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                String title = ParamUtil.getParameter(request, "title");
                String name = ParamUtil.getParameter(request, "name");
                int prizeNum = ParamUtil.getParameterInt(request, "prizeNum", 1);
                int showOrder = ParamUtil.getParameterInt(request, "showOrder", 0);
                String prizeDesc = ParamUtil.getParameter(request, "prizeDesc");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                String limit = "";
                Collection actionPrizeRankBeans = null;
                ActionPrizeRankBean actionPrizeRankBean = null;
                // Adding, updating and deleting each need the draw-prize right, checked before the
                // write. A DAO failure is caught and shown as the message, so the list page still
                // renders with the error text.
                if(cmd.equals("add")) {
                    permission.ensureCanDrawPrize();
                    try {
                        DAOFactory.getActionPrizeDAO().createRank(curLibcode, specialId, title, "",
                                prizeNum, showOrder, prizeDesc, curUser, now);
                        message = "记录创建成功！";
                    }
                    catch(Exception e) {
                        message = "记录创建失败：" + e;
                    }
                }
                else if(cmd.equals("edit")) {
                    // Edit only loads one rank into ActionPrizeRankBean for the form. A bad id or
                    // lookup failure is swallowed and leaves that attribute null.
                    try {
                        int id = ParamUtil.getParameterInt(request, "id");
                        actionPrizeRankBean = DAOFactory.getActionPrizeDAO().getActionPrizeRankBean(id);
                    }
                    catch(Exception e) {
                    }
                }
                else if(cmd.equals("update")) {
                    permission.ensureCanDrawPrize();
                    try {
                        int id = ParamUtil.getParameterInt(request, "id");
                        DAOFactory.getActionPrizeDAO().updateRank(id, title, "", prizeNum, showOrder, prizeDesc);
                        message = "记录修改成功！";
                    }
                    catch(Exception e) {
                        message = "记录修改失败：" + e;
                    }
                }
                else if(cmd.equals("delete")) {
                    permission.ensureCanDrawPrize();
                    try {
                        int id = ParamUtil.getParameterInt(request, "id");
                        // Deletion is refused while any prize-reader row still points at this
                        // rank, whatever its draw state. For example, a rank with three stored
                        // draw records gives a count of 3 and only gets the refusal message.
                        String rankLimit = "prize_rank_id = " + id;
                        int rankCount = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(rankLimit);
                        if(rankCount == 0) {
                            DAOFactory.getActionPrizeDAO().deleteRank(id);
                            message = "记录删除成功！";
                        }
                        else {
                            message = "奖项名称已有抽奖记录，不允许删除！";
                        }
                    }
                    catch(Exception e) {
                        message = "删除失败：" + e;
                    }
                }
                // The list is read after the command ran, so an add, update or delete shows at
                // once. Name and SearchKey are passed back only so the page can keep its inputs.
                actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialId);
                target = "listPrizeRank";
                request.setAttribute("Message", message);
                request.setAttribute("ActionPrizeRankBeans", actionPrizeRankBeans);
                request.setAttribute("ActionPrizeRankBean", actionPrizeRankBean);
                request.setAttribute("Name", name);
                request.setAttribute("SpecialId", specialId);
                request.setAttribute("SearchKey", searchKey);
            }
            else if(actionCmd.equals("listPrizeResult")) {
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                String limit = "";
                Collection actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialId);
                for(Iterator rankIter = actionPrizeRankBeans.iterator(); rankIter.hasNext();) {
                    ActionPrizeRankBean actionPrizeRankBean = (ActionPrizeRankBean)rankIter.next();
                    String prizeLimit = "prize_rank_id = " + actionPrizeRankBean.getId();
                    int drawNum = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(prizeLimit);
                    // drawNum is set on the very bean objects that are placed in the request,
                    // which is how the view receives the counts.
                    actionPrizeRankBean.setDrawNum(drawNum);
                }
                target = "listPrizeResult";
                request.setAttribute("Message", message);
                request.setAttribute("ActionPrizeRankBeans", actionPrizeRankBeans);
                request.setAttribute("SpecialId", specialId);
            }
            else if(actionCmd.equals("editPermission")) {
                // Loads one operator and its current permission codes, flattened into an int array
                // for the checkbox form. IsSuccess 0 tells the view nothing has been saved yet.
                permission.ensureCanPermissionList();
                int id = ParamUtil.getParameterInt(request, "id");
                POperatorBean pOperatorBean = DAOFactory.getPOperatorDAO().getBean(id);
                // The cast assumes the DAO returns an ArrayList. Any other Collection type would
                // raise ClassCastException, which goes to the error forward.
                ArrayList beans = (ArrayList)DAOFactory.getAdminPermissionDAO().getBeans_inAdmin(id);
                int isSuccess = 0;
                int currentSize = beans.size();
                int currentPermissions[] = new int[currentSize];
                for(int i = 0; i < currentSize; i++) {
                    AdminPermissionBean bean = (AdminPermissionBean)beans.get(i);
                    currentPermissions[i] = bean.getPermission();
                }
                target = "editPermission";
                request.setAttribute("POperatorBean", pOperatorBean);
                request.setAttribute("CurrentPermissions", currentPermissions);
                request.setAttribute("IsSuccess", isSuccess);
            }
            else if(actionCmd.equals("updatePermission")) {
                permission.ensureCanPermissionList();
                int id = ParamUtil.getParameterInt(request, "id");
                // Checked boxes arrive as repeated "permission" values. With none checked the
                // array is null, and the loop guard further down turns that into "grant nothing".
                String permList[] = request.getParameterValues("permission");
                POperatorBean pOperatorBean = DAOFactory.getPOperatorDAO().getBean(id);
                String name = pOperatorBean.getLoginid();
                ArrayList beans = (ArrayList)DAOFactory.getAdminPermissionDAO().getBeans_inAdmin(id);
                int isSuccess = 1;
                int currentSize = beans.size();
                int currentPermissions[] = new int[currentSize];
                // These codes are the set this screen manages. Only existing grants whose code is
                // in this array are removed, so codes granted elsewhere survive a save.
                int actionPermissionArray[] = {
                    100, 115, 116, 117, 118, 119, 120, 121, 149, 150, 130, 
                    131, 132, 133, 134, 135, 170, 136, 137, 138, 139, 142, 
                    143, 144, 145, 126, 127, 128, 129, 111, 112, 113, 114, 
                    151, 152, 153, 154, 161, 162, 163, 164, 172, 173, 174, 
                    147
                };
                // For each stored grant, the array is scanned and the grant deleted on a match.
                // For example, an operator holding 100, 115 and one code not in the array loses
                // the first two here and keeps the third.
                for(int i = 0; i < currentSize; i++) {
                    AdminPermissionBean bean = (AdminPermissionBean)beans.get(i);
                    for(int j = 0; j < actionPermissionArray.length; j++) {
                        int perm = actionPermissionArray[j];
                        if(bean.getPermission() == perm) {
                            DAOFactory.getAdminPermissionDAO().delete(id, bean.getPermission());
                            break;
                        }
                    }
                }
                // Each submitted value is parsed and created as a new grant. A non-numeric value
                // throws NumberFormatException into the outer catch after the deletions above have
                // already run.
                for(int i = 0; permList != null && i < permList.length; i++) {
                    int perm = Integer.parseInt(permList[i]);
                    DAOFactory.getAdminPermissionDAO().create(id, perm);
                }
                // The list is re-read from the store so the page shows the true result: the
                // re-granted codes plus any kept codes outside the managed array.
                beans = (ArrayList)DAOFactory.getAdminPermissionDAO().getBeans_inAdmin(id);
                currentSize = beans.size();
                currentPermissions = new int[currentSize];
                for(int i = 0; i < currentSize; i++) {
                    AdminPermissionBean bean = (AdminPermissionBean)beans.get(i);
                    currentPermissions[i] = bean.getPermission();
                }
                // Records the change in the system log as type 135, naming the edited operator's
                // login ID, the acting admin and the client IP.
                SystemUtil.createSystemLog(curLibcode, 135, name, curUser, createIp, now);
                target = "editPermission";
                request.setAttribute("Message", "权限保存成功！");
                request.setAttribute("POperatorBean", pOperatorBean);
                request.setAttribute("CurrentPermissions", currentPermissions);
                request.setAttribute("IsSuccess", isSuccess);
            }
            else if(actionCmd.equals("listSystemLog")) {
                // Searches the system log with paging. The string filters go through the same
                // forbidden-string and forbidden-char checks used in every list branch. A failing
                // value is replaced by an empty string, which drops that filter instead of raising
                // an error.
                String libcode = ParamUtil.getParameter(request, "libcode");
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                String startTime = ParamUtil.getParameter(request, "startTime");
                String endTime = ParamUtil.getParameter(request, "endTime");
                int logType = ParamUtil.getParameterInt(request, "logType", 0);
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                if(StringUtil.isForbiddenString(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenChar(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenString(startTime))
                    startTime = "";
                if(StringUtil.isForbiddenChar(startTime))
                    startTime = "";
                if(StringUtil.isForbiddenString(endTime))
                    endTime = "";
                if(StringUtil.isForbiddenChar(endTime))
                    endTime = "";
                if(StringUtil.isForbiddenString(searchKey))
                    searchKey = "";
                if(StringUtil.isForbiddenChar(searchKey))
                    searchKey = "";
                // From here the query uses the admin's own library code, whatever libcode was
                // submitted.
                libcode = curLibcode;
                String limit = "";
                String sort = "create_time";
                String order = "DESC";
                // Only a "999" admin gets no library clause, so such an admin searches every
                // library's log.
                if(!curLibcode.equals("999"))
                    limit = "libcode = '" + libcode + "'";
                // searchName chooses the column: rdid, create_user or create_ip. escapeSql doubles
                // single quotes in the key, so a quote typed by the user stays inside the string
                // literal.
                if(searchKey.length() != 0) {
                    if(limit.length() != 0)
                        limit = limit + " AND ";
                    if(searchName.equals("rdid"))
                        limit = limit + " rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                    else
                    if(searchName.equals("createUser"))
                        limit = limit + " create_user = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                    else
                    if(searchName.equals("createIp"))
                        limit = limit + " create_ip = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                }
                // Times are compared as strings after TO_CHAR, so the inputs must use the same
                // 'YYYY-MM-DD HH24:MI:SS' layout to order correctly. endTime takes effect only
                // when startTime is also given; otherwise only a lower bound is applied.
                if(startTime.length() != 0) {
                    if(limit.length() != 0)
                        limit = limit + " AND ";
                    if(endTime.length() != 0)
                        limit = limit + "TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') >= '" + StringEscapeUtils.escapeSql(startTime) + "'" + " AND TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') <= '" + StringEscapeUtils.escapeSql(endTime) + "'";
                    else
                        limit = limit + "TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') >= '" + StringEscapeUtils.escapeSql(startTime) + "'";
                }
                // A nonzero logType filters on that one type. A logType of 0 shows only the fixed
                // list of types in the IN clause, not every row in the table.
                if(logType != 0) {
                    if(limit.length() != 0)
                        limit = limit + " AND ";
                    limit = limit + "log_type = " + logType;
                } else {
	                if(limit.length() != 0)
	                    limit = limit + " AND ";
	                limit = limit + "log_type IN (110,111,112,120,121,122,125,126,127,135,140,141,142,145,146,147,148,"
	                	+ "149,150,155,156,157,160,165,157,160,170,171,185,186,187,188,190,195,196,197,198, 220, 221," 
	                	+ "222, 230, 231)";
                }
                // The total and the page use the same limit, so the pager matches the rows shown.
                // For example, offset 40 with rows 20 returns the third page of 20, newest first.
                int totalBeans = DAOFactory.getIntegralLogDAO().getNumberOfSystemLogBeansByLimit(limit);
                Collection actionSystemLogBeans = DAOFactory.getIntegralLogDAO().getSystemLogBeansByLimit(offset, rows, sort, order, limit);
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                target = "listSystemLog";
                request.setAttribute("Message", message);
                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("LogType", Integer.valueOf(logType));
                request.setAttribute("Rows", Integer.valueOf(rows));
                request.setAttribute("Offset", Integer.valueOf(offset));
                request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
                request.setAttribute("ActionSystemLogBeans", actionSystemLogBeans);
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
                request.setAttribute("StartTime", startTime);
                request.setAttribute("EndTime", endTime);
            }
            else if(actionCmd.equals("listVisitLog")) {
                // Same pattern as the system log, over visit records, with search by rdid or
                // visit_ip. An admin other than "999" has libcode forced to its own library.
                String libcode = ParamUtil.getParameter(request, "libcode");
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                String startTime = ParamUtil.getParameter(request, "startTime");
                String endTime = ParamUtil.getParameter(request, "endTime");
                int logType = ParamUtil.getParameterInt(request, "logType", 0);
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                if(StringUtil.isForbiddenString(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenChar(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenString(startTime))
                    startTime = "";
                if(StringUtil.isForbiddenChar(startTime))
                    startTime = "";
                if(StringUtil.isForbiddenString(endTime))
                    endTime = "";
                if(StringUtil.isForbiddenChar(endTime))
                    endTime = "";
                if(StringUtil.isForbiddenString(searchKey))
                    searchKey = "";
                if(StringUtil.isForbiddenChar(searchKey))
                    searchKey = "";
                if(!curLibcode.equals("999"))
                    libcode = curLibcode;
                String limit = "";
                String sort = "create_time";
                String order = "DESC";
                if(searchKey.length() != 0) {
                    if(limit.length() != 0)
                        limit = limit + " AND ";
                    if(searchName.equals("rdid"))
                        limit = limit + " rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                    else
                    if(searchName.equals("visitIp"))
                        limit = limit + " visit_ip = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                }
                if(startTime.length() != 0) {
                    if(limit.length() != 0)
                        limit = limit + " AND ";
                    if(endTime.length() != 0)
                        limit = limit + "TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') >= '" + StringEscapeUtils.escapeSql(startTime) + "'" + " AND TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') <= '" + StringEscapeUtils.escapeSql(endTime) + "'";
                    else
                        limit = limit + "TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') >= '" + StringEscapeUtils.escapeSql(startTime) + "'";
                }
                int totalBeans = DAOFactory.getIntegralLogDAO().getNumberOfVisitLogBeansByLimit(limit);
                Collection actionVisitLogBeans = DAOFactory.getIntegralLogDAO().getVisitLogBeansByLimit(offset, rows, sort, order, limit);
                // Each visit row gets a reader name and library. The main reader table is tried
                // first, then the temporary-reader table if not found there. If both fail, the
                // fields stay unset and the row is still shown.
                for(Iterator visitLogIter = actionVisitLogBeans.iterator(); visitLogIter.hasNext();) {
                    ActionVisitLogBean visitLogBean = (ActionVisitLogBean)visitLogIter.next();
                    String rdid = visitLogBean.getRdid();
                    try {
                        ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                        visitLogBean.setRdname(readerBean.getRdname());
                        visitLogBean.setRdlib(readerBean.getRdlib());
                    }
                    catch(ObjectNotFoundException e) {
                        try {
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                            visitLogBean.setRdname(readerBean.getRdname());
                            visitLogBean.setRdlib(readerBean.getRdlib());
                        }
                        catch(Exception ignored) {
                        }
                    }
                }
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                target = "listVisitLog";
                request.setAttribute("Message", message);
                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("LogType", Integer.valueOf(logType));
                request.setAttribute("Rows", Integer.valueOf(rows));
                request.setAttribute("Offset", Integer.valueOf(offset));
                request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
                request.setAttribute("ActionVisitLogBeans", actionVisitLogBeans);
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
                request.setAttribute("StartTime", startTime);
                request.setAttribute("EndTime", endTime);
            }
            else if(actionCmd.equals("listLoginLog")) {
                // Login-log search follows the same steps, with search by rdid or login_ip and
                // reader names filled in the same two-step way.
                String libcode = ParamUtil.getParameter(request, "libcode");
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                String startTime = ParamUtil.getParameter(request, "startTime");
                String endTime = ParamUtil.getParameter(request, "endTime");
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                if(StringUtil.isForbiddenString(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenChar(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenString(startTime))
                    startTime = "";
                if(StringUtil.isForbiddenChar(startTime))
                    startTime = "";
                if(StringUtil.isForbiddenString(endTime))
                    endTime = "";
                if(StringUtil.isForbiddenChar(endTime))
                    endTime = "";
                if(StringUtil.isForbiddenString(searchKey))
                    searchKey = "";
                if(StringUtil.isForbiddenChar(searchKey))
                    searchKey = "";
                if(!curLibcode.equals("999"))
                    libcode = curLibcode;
                String limit = "";
                String sort = "create_time";
                String order = "DESC";
                // The library clause is added only when libcode is non-empty. A non-"999" admin
                // always has it set from the line above. A "999" admin who chose no library gets
                // no clause and sees all libraries.
                if(libcode.length() != 0)
                    limit = "libcode = '" + StringEscapeUtils.escapeSql(libcode) + "'";
                if(searchKey.length() != 0) {
                    if(limit.length() != 0)
                        limit = limit + " AND ";
                    if(searchName.equals("rdid"))
                        limit = limit + " rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                    else
                    if(searchName.equals("loginIp"))
                        limit = limit + " login_ip = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                }
                if(startTime.length() != 0) {
                    if(limit.length() != 0)
                        limit = limit + " AND ";
                    if(endTime.length() != 0)
                        limit = limit + "TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') >= '" + StringEscapeUtils.escapeSql(startTime) + "'" + " AND TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') <= '" + StringEscapeUtils.escapeSql(endTime) + "'";
                    else
                        limit = limit + "TO_CHAR(create_time,'YYYY-MM-DD HH24:MI:SS') >= '" + StringEscapeUtils.escapeSql(startTime) + "'";
                }
                // The count and the page again share one limit, so TotalBeans matches the rows
                // paged through.
                int totalBeans = DAOFactory.getIntegralLogDAO().getNumberOfLoginLogBeansByLimit(limit);
                Collection actionLoginLogBeans = DAOFactory.getIntegralLogDAO().getLoginLogBeansByLimit(offset, rows, sort, order, limit);
                for(Iterator loginLogIter = actionLoginLogBeans.iterator(); loginLogIter.hasNext();) {
                    ActionLoginLogBean loginLogBean = (ActionLoginLogBean)loginLogIter.next();
                    String rdid = loginLogBean.getRdid();
                    try {
                        ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                        loginLogBean.setRdname(readerBean.getRdname());
                    }
                    catch(ObjectNotFoundException e) {
                        try {
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                            loginLogBean.setRdname(readerBean.getRdname());
                        }
                        catch(Exception ex) {
                        }
                    }
                }
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                target = "listLoginLog";
                request.setAttribute("Message", message);
                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("Rows", Integer.valueOf(rows));
                request.setAttribute("Offset", Integer.valueOf(offset));
                request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
                request.setAttribute("ActionLoginLogBeans", actionLoginLogBeans);
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
                request.setAttribute("StartTime", startTime);
                request.setAttribute("EndTime", endTime);
            }
            else if(actionCmd.equals("listLibcodeConfig")) {
                // Library configuration is closed to every account except "999", and that account
                // also needs the admin-system right. The AuthenticationException goes to the error
                // forward.
                if(!curLibcode.equals("999")) {
                    throw new AuthenticationException("此功能需要999馆帐号系统管理员权限操作！");
                }
                permission.ensureCanAdminSystem();
                String cmd = ParamUtil.getParameter(request, "cmd");
                // The library list is read before the command, but the config list is read after
                // it, so the page shows the effect of an add, delete or update.
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                if(cmd.equals("add")) {
                    // Each selected library gets a config row created with home-show 1 and order
                    // 0. A failing create is skipped silently and only successes are counted. For
                    // example, three picks with one failure report 2.
                    String addIdArray[] = request.getParameterValues("addId");
                    int success = 0;
                    if(addIdArray != null) {
                        for(int i = 0; i < addIdArray.length; i++) {
                            String libcode = addIdArray[i];
                            try {
                                DAOFactory.getPLibcode().createActionLibcodeConfig(libcode, 1, 0);
                                success++;
                            }
                            catch(Exception ignored) {
                            }
                        }
                    }
                    message = "成功添加分馆数量：" + success;
                }
                else if(cmd.equals("delete")) {
                    // Deletion follows the same count-only-successes pattern, one library at a
                    // time.
                    String deleteIdArray[] = request.getParameterValues("deleteId");
                    int success = 0;
                    if(deleteIdArray != null) {
                        for(int i = 0; i < deleteIdArray.length; i++) {
                            String libcode = deleteIdArray[i];
                            try {
                                DAOFactory.getPLibcode().deleteActionLibcodeConfig(libcode);
                                success++;
                            }
                            catch(Exception ignored) {
                            }
                        }
                    }
                    message = "删除成功数量：" + success;
                }
                else if(cmd.equals("update")) {
                    // Updates need the integral-update right on top of the checks above. ids and
                    // showOrder are paired by index, and home-show is always written as 1. A
                    // non-numeric order only skips its own row.
                    permission.ensureCanIntegralUpdate();
                    String libcodeArray[] = request.getParameterValues("ids");
                    String showOrderArray[] = request.getParameterValues("showOrder");
                    int success = 0;
                    for(int i = 0; i < libcodeArray.length; i++) {
                        String libcodeStr = libcodeArray[i];
                        String showOrderStr = showOrderArray[i];
                        try {
							int isHomeShow = 1;
							int showOrder = Integer.parseInt(showOrderStr);
                            DAOFactory.getPLibcode().updateActionLibcodeConfig(libcodeStr,
                                    isHomeShow, showOrder);
                            success++;
                        }
                        catch(Exception ignored) {
                        }
                    }
                    message = "修改成功记录数量：" + success;
                }
                Collection actionLibcodeConfigBeans = DAOFactory.getPLibcode().getActionLibcodeConfigBeans();
                String limit = "";
                target = "listLibcodeConfig";
                request.setAttribute("Message", message);
                request.setAttribute("Libcode", curLibcode);
                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("ActionLibcodeConfigBeans", actionLibcodeConfigBeans);
            }
            else if(actionCmd.equals("listActionReader")) {
                // The main draw screen. It narrows the specials by library, category and date,
                // picks one special, optionally runs batchDelete or drawPrize on it, then lists
                // its prize-reader rows with reader details.
                permission.ensureCanDrawPrize();
                String libcode = ParamUtil.getParameter(request, "libcode");
                int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
                int drawState = ParamUtil.getParameterInt(request, "drawState", 9);
                int batchAttendanceState = ParamUtil.getParameterInt(request, "batchAttendanceState", 5);
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                String timeName = ParamUtil.getParameter(request, "timeName");
                String actStartDate = ParamUtil.getParameter(request, "actStartDate");
                String actEndDate = ParamUtil.getParameter(request, "actEndDate");
                int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
                int isSearch = ParamUtil.getParameterInt(request, "isSearch", 0);
                String actionDate = ParamUtil.getParameter(request, "actionDate");
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String cmd = ParamUtil.getParameter(request, "cmd");
                String actionIdArray[] = request.getParameterValues("ids");
                // Every text filter goes through the same forbidden checks. A failing value
                // becomes empty, and for dates that brings in the today default below.
                if(StringUtil.isForbiddenString(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenChar(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenString(actStartDate))
                    actStartDate = "";
                if(StringUtil.isForbiddenChar(actStartDate))
                    actStartDate = "";
                if(StringUtil.isForbiddenString(actEndDate))
                    actEndDate = "";
                if(StringUtil.isForbiddenChar(actEndDate))
                    actEndDate = "";
                if(StringUtil.isForbiddenString(actionDate))
                    actionDate = "";
                if(StringUtil.isForbiddenChar(actionDate))
                    actionDate = "";
                if(StringUtil.isForbiddenString(searchKey))
                    searchKey = "";
                if(StringUtil.isForbiddenChar(searchKey))
                    searchKey = "";
                if(StringUtil.isForbiddenString(rdid))
                    rdid = "";
                if(StringUtil.isForbiddenChar(rdid))
                    rdid = "";
                String sort = "enter_for_number ASC";
                // The admin's own library code replaces the submitted one. It is the library used
                // for categories and for the specials query.
                libcode = curLibcode;
                // With no timeName, the date filter matches on activity dates. "createDate"
                // switches it to the special's create time.
                if(timeName.length() == 0)
                    timeName = "actDate";
                int totalBeans = 0;
                String dateLimit;
                // If no start date is given, both start and end become today, even when an end
                // date was sent.
                if(actStartDate.length() == 0) {
                    actStartDate = DateUtil.formatDate(now);
                    actEndDate = DateUtil.formatDate(now);
                }
                libcode = curLibcode;
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                Collection parentCategoryBeans = new ArrayList();
                Collection childCategoryBeans = new ArrayList();
                // Both category lists start as every parent and child category of the library, for
                // the view's selectors.
                if(libcode.length() != 0) {
                    parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getParentByLibcode(libcode);
                    childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildCategoryByLibcode(libcode);
                    // When the category limit is on and the admin has assigned category IDs, the
                    // parents shrink to those IDs and the children to their child categories. An
                    // admin with no IDs keeps the full lists.
                    if(NetOfficeConfig.getIsUserLimitCategory() == 1) {
                        String pIds = onlineAdmin.getActionCategoryIds();
                        String cIds = "0";
                        if(pIds != null && !"".equals(pIds)) {
                            // Stored IDs are semicolon-separated. For example, "3;7" becomes "3,7"
                            // so it can go straight into an IN list.
                            pIds = pIds.replace(";", ",");
                            parentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(pIds);
                            Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
                            if(cIdsArray.size() != 0) {
                                cIds = StringUtils.join(cIdsArray.toArray(), ",");
                                childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getCategoryBeansByIds(cIds);
                            }
                        }
                    }
                }
                int isSignSuccess = 0;
                Collection readerActionBeans = new ArrayList();
                // Only specials with is_draw_gift 1 or 2 in this library are candidates for the
                // draw screen.
                String specialQuery = "is_draw_gift IN(1, 2) AND libcode = '" + libcode + "'";
                // A chosen category that is a parent (pId 0) expands to its children plus itself.
                // For example, parent 5 with children 11 and 12 gives "category_id IN (11,12,5)".
                // A child category, or a lookup failure, gives plain equality.
                if(categoryId != 0) {
                    String childCategoryIds = "";
                    try {
                        IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
                        if(categoryBean.getPId() == 0) {
                            Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
                            int count = 0;
                            for(Iterator categoryIter = childBeans.iterator(); categoryIter.hasNext();) {
                                IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
                                childCategoryIds = childCategoryIds + childBean.getId();
                                if(count < childBeans.size() - 1)
                                    childCategoryIds = childCategoryIds + ",";
                                count++;
                            }

                        }
                    }
                    catch(Exception ignored) {
                    }
                    if(childCategoryIds.length() != 0)
                        specialQuery = specialQuery + " AND category_id IN (" + childCategoryIds + "," + categoryId + ")";
                    else
                        specialQuery = specialQuery + " AND category_id = " + categoryId;
                } else {
                    // With no category chosen and the limit on, specials are restricted to the
                    // admin's parents and their children. If the admin has no IDs, cIds stays "0",
                    // which matches only category 0.
                    if(NetOfficeConfig.getIsUserLimitCategory() == 1) {
                        String pIds = onlineAdmin.getActionCategoryIds();
                        String cIds = "0";
                        if(pIds != null && !"".equals(pIds)) {
                            pIds = pIds.replace(";", ",");
                            Collection cIdsArray = DAOFactory.getIntegralActCategoryDAO().getCidsByPids(pIds);
                            if(cIdsArray.size() != 0) {
                                cIds = StringUtils.join(cIdsArray.toArray(), ",");
                            }
                            cIds = cIds + ", " + pIds;
                        }
                        specialQuery = specialQuery + "AND category_id IN (" + cIds + ")";
                    }
                    // Any non-empty set from CommonUtil adds one more IN restriction on
                    // category_id, in both the limited and unlimited case.
                    String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
                    if(childCategoryIdsStr.length() != 0)
                        specialQuery = specialQuery + " AND category_id IN (" + childCategoryIdsStr + ")";
                }
                // Dates are compared as 'YYYY-MM-DD' strings. With createDate, the special's
                // create day must fall within start..end inclusive.
                if(actStartDate.length() != 0)
                    if(timeName.equals("createDate"))
                        specialQuery = specialQuery + " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + StringEscapeUtils.escapeSql(actStartDate) + "' AND " + "TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + StringEscapeUtils.escapeSql(actEndDate) + "'";
                    else
                        specialQuery = specialQuery + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + StringEscapeUtils.escapeSql(actStartDate) + "' AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + StringEscapeUtils.escapeSql(actStartDate) + "')" + " OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + StringEscapeUtils.escapeSql(actStartDate) + "' AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + StringEscapeUtils.escapeSql(actEndDate) + "'))";
                Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(specialQuery);
                // With no special chosen, the first special of the filtered list is selected, so
                // the page opens on one by default. With no match, specialId stays 0 and the prize
                // list is skipped.
                if(specialId == 0) {
                    Iterator specialIter = specialBeans.iterator();
                    if(specialIter.hasNext()) {
                        IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
                        specialId = specialBean.getId();
                    }
                }
                IntegralActSpecialBean integralActSpecialBean = null;
                Timestamp signInStartTime = now;
                Timestamp signInEndTime = now;
                Timestamp actEndTime = now;
                Timestamp drawPrizeStartTime = now;
                Timestamp drawPrizeEndTime = now;
                int isDrawNeedWx = 0;
                String specialName = "";
                int isSendEticket = 0;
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
                int isNoSign = 0;
                int isProxyEnterFor = 0;
                // Loads the chosen special's settings. If loading fails, the defaults above stay
                // in place: now for all times and 0 for every flag and score.
                if(specialId != 0)
                    try {
                        integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
                        specialName = integralActSpecialBean.getName();
                        actType = integralActSpecialBean.getActType();
                        // libcode becomes the special's own library. From here it is the value
                        // written into new prize-reader rows and used in the date-arrange limit.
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
                        isNoSign = integralActSpecialBean.getIsNotSign();
                        isProxyEnterFor = integralActSpecialBean.getIsProxyEnterFor();
                    }
                    catch(Exception ignored) {
                    }
                // Each submitted id is passed to deleteReader. A non-numeric id is parsed outside
                // the try, so it throws into the outer catch and ends on the error page. A failing
                // delete is only left out of the count.
                if(cmd.equals("batchDelete")) {
                    int success = 0;
                    for(int i = 0; i < actionIdArray.length; i++) {
                        String actionIdStr = actionIdArray[i];
                        int rankId = Integer.parseInt(actionIdStr);
                        try {
                            DAOFactory.getActionPrizeDAO().deleteReader(rankId);
                            success++;
                        }
                        catch(Exception ignored) {
                        }
                    }

                    message = "成功删除记录（" + success + "）";
                }
                else if(cmd.equals("drawPrize")) {
                    boolean isPass = false;
                    try {
                        // Drawing is allowed only between the special's draw start and end times,
                        // both ends inclusive, since only before() and after() refuse.
                        if(now.before(drawPrizeStartTime))
                            message = "对不起，现在还未到抽奖开始时间！";
                        else
                        if(now.after(drawPrizeEndTime))
                            message = "对不起，现在已过抽奖结束时间！";
                        else
                            isPass = true;
                        if(isPass) {
                            // Every existing prize-reader row of the special is deleted first. A
                            // second draw therefore starts from scratch rather than adding to
                            // earlier results.
                            Collection actionPrizeReaderBeans = DAOFactory.getActionPrizeDAO().getActionPrizeReaderBeansBySpecialId(specialId);
                            for(Iterator prizeReaderIter = actionPrizeReaderBeans.iterator(); prizeReaderIter.hasNext();) {
                                ActionPrizeReaderBean actionPrizeReaderBean = (ActionPrizeReaderBean)prizeReaderIter.next();
                                try {
                                    DAOFactory.getActionPrizeDAO().deleteReader(actionPrizeReaderBean.getId());
                                }
                                catch(Exception ignored) {
                                }
                            }

                            Collection actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialId);
                            // Eligible readers are the special's reader_action rows with
                            // attendance_state 1, 2 or 4. When the special is marked no-sign,
                            // every row of the special takes part.
                            String enterForLimit = "special_id = " + specialId + " AND attendance_state IN (1, 2, 4)";
                            if(isNoSign == 1)
                                enterForLimit = "special_id = " + specialId;
                            // Rows come ordered by id, which fixes the order readers are drawn in.
                            readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", enterForLimit);
                            // This counter starts at the number of eligible readers and drops by
                            // one per reader. It is the bound for each random pick.
                            int totalDrawReaderNum = readerActionBeans.size();
                            int drawSuccess = 0;
                            int drawFail = 0;
                            for(Iterator readerActionIter = readerActionBeans.iterator(); readerActionIter.hasNext();) {
                                ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
                                String actionRdid = readerActionBean.getRdid();
                                // one entry per prize still left to give out
                                Vector rankV = new Vector();
                                // The pool is rebuilt for every reader by counting the stored
                                // draw_state = 1 rows per rank. It therefore reflects what earlier
                                // iterations wrote. For example, prizeNum 3 with one row counted
                                // adds two entries for that rank.
                                for(Iterator rankIter = actionPrizeRankBeans.iterator(); rankIter.hasNext();) {
                                    ActionPrizeRankBean rankBean = (ActionPrizeRankBean)rankIter.next();
                                    String prizeLimit = "special_id = " + specialId + " AND prize_rank_id = " + rankBean.getId() + " AND draw_state = 1";
                                    int drawCount = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(prizeLimit);
                                    int balanceNum = rankBean.getPrizeNum() - drawCount;
                                    if(balanceNum > 0) {
                                        for(int i = 0; i < balanceNum; i++)
                                            rankV.add(Integer.valueOf(rankBean.getId()));

                                    }
                                }

                                // With no readers left or no prizes left, the reader still gets a
                                // row with rank 0, so every eligible reader ends with exactly one
                                // row.
                                if(totalDrawReaderNum > 0 && rankV.size() > 0) {
                                    Random random = new Random();
                                    // The pick is uniform over 0..remaining-1 and wins when it is
                                    // at most the pool size. For example, with 10 readers left and
                                    // 3 prizes, picks 0 to 3 win and 4 to 9 lose. The last reader
                                    // always picks 0 and wins if any prize is left.
                                    int randomNum = random.nextInt(totalDrawReaderNum);
                                    if(randomNum <= rankV.size()) {
                                        // A pick equal to the pool size is not a valid index, so
                                        // it is moved down to the last entry. With 3 entries, a
                                        // pick of 3 takes index 2.
                                        if(randomNum == rankV.size())
                                            randomNum--;
                                        int prizeRankId = ((Integer)rankV.get(randomNum)).intValue();
                                        // The winner's row carries the picked rank, and the
                                        // reader's reader_action row is flagged as drawn.
                                        DAOFactory.getActionPrizeDAO().createReader(libcode, specialId, actionRdid, prizeRankId, 1, 0, curUser, now);
                                        DAOFactory.getReaderActionDAO().updateIsDraw(readerActionBean.getId(), 1);
                                        drawSuccess++;
                                    } else {
                                        // A losing row is written with rank 0.
                                        DAOFactory.getActionPrizeDAO().createReader(libcode, specialId, actionRdid, 0, 0, 0, curUser, now);
                                        drawFail++;
                                    }
                                } else {
                                    DAOFactory.getActionPrizeDAO().createReader(libcode, specialId, actionRdid, 0, 0, 0, curUser, now);
                                    drawFail++;
                                }
                                totalDrawReaderNum--;
                            }

                            // Because every eligible reader gets one row, the valid-draw count
                            // equals the eligible count, and the winner count is drawSuccess.
                            message = "活动签到读者数量：" + readerActionBeans.size() + "，有效抽奖读者数量：" + (drawSuccess + drawFail) + "，中奖读者数量：" + drawSuccess + "。";
                        }
                    }
                    catch(Exception e) {
                        message = "异常：" + e;
                    }
                }
                String actionLimit = "";
                Collection actionPrizeReaderBeans = new ArrayList();
                // Results are listed only once a special is chosen. actionLimit is the
                // reader_action condition that the rdname and enter_for_number searches feed into
                // a subquery.
                if(specialId != 0) {
                    actionLimit = " special_id=" + specialId;
                    if(searchKey.length() != 0)
                        if(searchName.equals("rdid")) {
                            // With the supplement-card setting on, a key found in neither reader
                            // table is tried as a card ID. If that maps to an rdid, both rdid and
                            // searchKey are replaced, so the later queries use the reader's real
                            // ID.
                            int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
                            if(isSupplementCard == 1) {
                                try {
                                    DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
                                }
                                catch(ObjectNotFoundException e) {
                                    try {
                                        DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey);
                                    }
                                    catch(ObjectNotFoundException ex) {
                                        try {
                                            String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
                                            if(rdid2.length() != 0) {
                                                rdid = rdid2;
                                                searchKey = rdid2;
                                            }
                                        }
                                        catch(Exception ignored) {
                                        }
                                    }
                                }
                            }
                            if(cmd.equals("sign"))
                                actionLimit = actionLimit + " AND rdid = '" + rdid + "'";
                            else
                                actionLimit = actionLimit + " AND rdid = '" + searchKey + "'";
                        } else
                        if(searchName.equals("rdname"))
                            actionLimit = actionLimit + " AND rdname = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                        else
                        if(searchName.equals("enter_for_number"))
                            actionLimit = actionLimit + " AND enter_for_number = " + Long.parseLong(searchKey.trim());
                    // A drawState of 9, the default, means no draw-state filter. Any other value
                    // must match draw_state exactly.
                    String limit = "special_id = " + specialId;
                    if(drawState != 9)
                        limit = limit + " AND draw_state = " + drawState;
                    // Name and enter-number searches go through reader_action rows of the same
                    // special. Any other searchName value compares rdid directly with the escaped
                    // key.
                    if(searchKey.length() != 0)
                        limit = limit + (searchName.equals("rdname") || searchName.equals("enter_for_number") ? " AND rdid IN (SELECT rdid FROM reader_action WHERE" + actionLimit + ")" : " AND rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'");
                    // The count and the page share this limit. The page is ordered newest first by
                    // create time.
                    totalBeans = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(limit);
                    actionPrizeReaderBeans = DAOFactory.getActionPrizeDAO().getActionPrizeReaderBeansLimit(offset, rows, "create_time", "DESC", limit);
                    // Contact fields come from the reader table, then the temporary-reader table.
                    // If both fail and the special allows proxy sign-up, they come from the proxy
                    // details on the reader's reader_action row.
                    for(Iterator actionIter = actionPrizeReaderBeans.iterator(); actionIter.hasNext();) {
                        ActionPrizeReaderBean actionPrizeReaderBean = (ActionPrizeReaderBean)actionIter.next();
                        String actionRdid = actionPrizeReaderBean.getRdid();
                        try {
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(actionRdid);
                            actionPrizeReaderBean.setMobile(readerBean.getRdloginid());
                            actionPrizeReaderBean.setRdname(readerBean.getRdname());
                            actionPrizeReaderBean.setRdsex(readerBean.getRdsex());
                            actionPrizeReaderBean.setRdemail(readerBean.getRdemail());
                            actionPrizeReaderBean.setRdcertify(readerBean.getRdcertify());
                        }
                        catch(Exception e) {
                            try {
                                ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(actionRdid);
                                actionPrizeReaderBean.setMobile(readerBean.getRdloginid());
                                actionPrizeReaderBean.setRdname(readerBean.getRdname());
                                actionPrizeReaderBean.setRdsex(readerBean.getRdsex());
                                actionPrizeReaderBean.setRdemail(readerBean.getRdemail());
                                actionPrizeReaderBean.setRdcertify(readerBean.getRdcertify());
                            }
                            catch(Exception ex) {
                                if(isProxyEnterFor == 1) {
                                    try {
                                        String limit2 = "special_id = " + specialId + " AND rdid = '" + StringEscapeUtils.escapeSql(actionRdid) + "'";
                                        ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit2);
                                        String proxyRdid = readerActionBean.getProxyRdid();
                                        String proxyRdname = readerActionBean.getProxyRdname();
                                        String proxyIdentity = readerActionBean.getProxyIdentity();
                                        String proxyRdsex = readerActionBean.getProxyRdsex();
                                        String proxyAge = readerActionBean.getProxyAge();
                                        String proxyMobile = readerActionBean.getProxyMobile();
                                        // Nulls become empty strings so the equals and the
                                        // concatenation below cannot fail on a missing proxy
                                        // field.
                                        if(proxyRdid == null)
                                            proxyRdid = "";
                                        if(proxyRdname == null)
                                            proxyRdname = "";
                                        if(proxyIdentity == null)
                                            proxyIdentity = "";
                                        if(proxyRdsex == null)
                                            proxyRdsex = "";
                                        if(proxyAge == null)
                                            proxyAge = "";
                                        if(proxyMobile == null)
                                            proxyMobile = "";
                                        if(proxyAge.length() == 0)
                                            proxyAge = "0";
                                        actionPrizeReaderBean.setMobile(proxyMobile);
                                        actionPrizeReaderBean.setRdname(proxyRdname);
                                        // The proxy sex field is text. Only "1" maps to 1;
                                        // anything else, including empty, maps to 0.
                                        actionPrizeReaderBean.setRdsex(proxyRdsex.equals("1") ? 1 : 0);
                                        actionPrizeReaderBean.setRdcertify(proxyIdentity);
                                        // The shown ID keeps the registering reader's rdid and
                                        // appends the proxy's ID after a 代理 (proxy) label, so the
                                        // list shows both people.
                                        actionPrizeReaderBean.setRdid(actionRdid + " (代理:" + proxyRdid + ")");
                                    }
                                    catch(Exception ignored) {
                                    }
                                }
                            }
                        }
                    }

                }
                dateLimit = DateUtil.formatDate(now);
                String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
                String dateArrangeLimit = "special_id = " + specialId + " AND libcode = '" + libcode + "'";
                Collection dateArrangeBeans = new ArrayList();
                DateArrangeBean dateArrangeBean = null;
                // The empty date-arrange list, the null bean and DateId 0 are set so the view
                // always finds these keys, even though this branch loads no arrangements.
                target = "listActionReader";
                request.setAttribute("Message", message);
                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("ParentCategoryBeans", parentCategoryBeans);
                request.setAttribute("ChildCategoryBeans", childCategoryBeans);
                request.setAttribute("CategoryId", Integer.valueOf(categoryId));
                request.setAttribute("TimeName", timeName);
                request.setAttribute("ActStartDate", actStartDate);
                request.setAttribute("ActEndDate", actEndDate);
                request.setAttribute("SpecialBeans", specialBeans);
                request.setAttribute("ActionPrizeReaderBeans", actionPrizeReaderBeans);
                request.setAttribute("DateArrangeBeans", dateArrangeBeans);
                request.setAttribute("DateArrangeBean", dateArrangeBean);
                request.setAttribute("Offset", Integer.valueOf(offset));
                request.setAttribute("Rows", Integer.valueOf(rows));
                request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
                request.setAttribute("DrawState", Integer.valueOf(drawState));
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
                request.setAttribute("SpecialId", Integer.valueOf(specialId));
                request.setAttribute("IntegralActSpecialBean", integralActSpecialBean);
                request.setAttribute("DateId", Integer.valueOf(0));
                request.setAttribute("ActionDate", actionDate);
                request.setAttribute("ActType", Integer.valueOf(actType));
                request.setAttribute("IsSignSuccess", Integer.valueOf(isSignSuccess));
            }
            else
            if(actionCmd.equals("expActionReader")) {
                String libcode = ParamUtil.getParameter(request, "libcode");
                int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
                int drawState = ParamUtil.getParameterInt(request, "drawState", 9);
                int batchAttendanceState = ParamUtil.getParameterInt(request, "batchAttendanceState", 5);
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                String timeName = ParamUtil.getParameter(request, "timeName");
                String actStartDate = ParamUtil.getParameter(request, "actStartDate");
                String actEndDate = ParamUtil.getParameter(request, "actEndDate");
                int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
                int isSearch = ParamUtil.getParameterInt(request, "isSearch", 0);
                String actionDate = ParamUtil.getParameter(request, "actionDate");
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String cmd = ParamUtil.getParameter(request, "cmd");
                String actionIdArray[] = request.getParameterValues("ids");
                if(StringUtil.isForbiddenString(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenChar(libcode))
                    libcode = "";
                if(StringUtil.isForbiddenString(actStartDate))
                    actStartDate = "";
                if(StringUtil.isForbiddenChar(actStartDate))
                    actStartDate = "";
                if(StringUtil.isForbiddenString(actEndDate))
                    actEndDate = "";
                if(StringUtil.isForbiddenChar(actEndDate))
                    actEndDate = "";
                if(StringUtil.isForbiddenString(actionDate))
                    actionDate = "";
                if(StringUtil.isForbiddenChar(actionDate))
                    actionDate = "";
                if(StringUtil.isForbiddenString(searchKey))
                    searchKey = "";
                if(StringUtil.isForbiddenChar(searchKey))
                    searchKey = "";
                if(StringUtil.isForbiddenString(rdid))
                    rdid = "";
                if(StringUtil.isForbiddenChar(rdid))
                    rdid = "";
                String sort = "enter_for_number ASC";
                libcode = curLibcode;
                if(timeName.length() == 0)
                    timeName = "actDate";
                int totalBeans = 0;
                if(actStartDate.length() == 0) {
                    actStartDate = DateUtil.formatDate(now);
                    actEndDate = DateUtil.formatDate(now);
                }
                libcode = curLibcode;
                String actionLimit = "";
                Collection actionPrizeReaderBeans = new ArrayList();
                if(specialId != 0) {
                    actionLimit = " special_id=" + specialId;
                    if(searchKey.length() != 0)
                        if(searchName.equals("rdid")) {
                            int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
                            if(isSupplementCard == 1) {
                                try {
                                    DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
                                }
                                catch(ObjectNotFoundException e) {
                                    try {
                                        DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey);
                                    }
                                    catch(ObjectNotFoundException ex) {
                                        try {
                                            String rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
                                            if(rdid2.length() != 0) {
                                                rdid = rdid2;
                                                searchKey = rdid2;
                                            }
                                        }
                                        catch(Exception ignored) {
                                        }
                                    }
                                }
                            }
                            if(cmd.equals("sign"))
                                actionLimit = actionLimit + " AND rdid = '" + rdid + "'";
                            else
                                actionLimit = actionLimit + " AND rdid = '" + searchKey + "'";
                        } else
                        if(searchName.equals("rdname"))
                            actionLimit = actionLimit + " AND rdname = '" + StringEscapeUtils.escapeSql(searchKey) + "'";
                        else
                        if(searchName.equals("enter_for_number"))
                            actionLimit = actionLimit + " AND enter_for_number = " + Long.parseLong(searchKey.trim());
                    String limit = "special_id = " + specialId;
                    if(drawState != 9)
                        limit = limit + " AND draw_state = " + drawState;
                    if(searchKey.length() != 0)
                        limit = limit + (searchName.equals("rdname") || searchName.equals("enter_for_number") ? " AND rdid IN (SELECT rdid FROM reader_action WHERE" + actionLimit + ")" : " AND rdid = '" + StringEscapeUtils.escapeSql(searchKey) + "'");
                    totalBeans = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(limit);
                    // Passing totalBeans as the row count fetches every matching row in one page,
                    // so the export is not cut to the screen's page size.
                    actionPrizeReaderBeans = DAOFactory.getActionPrizeDAO().getActionPrizeReaderBeansLimit(0, totalBeans, "create_time", "DESC", limit);
                    HSSFWorkbook wb = new HSSFWorkbook();
                    // The ten comma-separated titles become the header row. Their order must match
                    // the cell indexes written for each data row below.
                    String headerNames = "证号,姓名,性别,身份证号,手机号码,积分,奖项名称,抽奖状态,抽奖时间,图书馆标示";
                    String excelHeader[] = StringUtil.getStringArray(headerNames, ",");
                    HSSFSheet sheet = wb.createSheet("sheet");
                    // POI column widths are in 1/256ths of a character, so 6000 is about 23
                    // characters wide and 2000 about 8.
                    sheet.setColumnWidth(0, 6000);
                    sheet.setColumnWidth(1, 3000);
                    sheet.setColumnWidth(2, 2000);
                    sheet.setColumnWidth(3, 6000);
                    sheet.setColumnWidth(4, 6000);
                    sheet.setColumnWidth(5, 3000);
                    sheet.setColumnWidth(6, 6000);
                    sheet.setColumnWidth(7, 3000);
                    sheet.setColumnWidth(8, 6000);
                    sheet.setColumnWidth(9, 6000);
                    HSSFRow row = sheet.createRow(0);
                    HSSFCellStyle style = wb.createCellStyle();
                    // 2 is the value of HSSFCellStyle.ALIGN_CENTER in this POI API. Only the
                    // header cells get this style.
                    style.setAlignment((short)2);
                    for(int i = 0; i < excelHeader.length; i++) {
                        HSSFCell cell = row.createCell(i);
                        cell.setCellValue(excelHeader[i]);
                        cell.setCellStyle(style);
                    }
                    // Data starts one row below the header, so the bean at position n is written
                    // to sheet row n+1.
                    int sheetRow = 0;
                    for(Iterator actionIter = actionPrizeReaderBeans.iterator(); actionIter.hasNext();) {
                        ActionPrizeReaderBean actionPrizeReaderBean = (ActionPrizeReaderBean)actionIter.next();
                        String actionRdid = actionPrizeReaderBean.getRdid();
                        String rdcertify = "";
                        String mobile = "";
                        int rdscore = 0;
                        String libraryId = "";
                        // The export fills its own column values as well as the bean. Score and
                        // mobile come from whichever reader table has the rdid. A missing
                        // certificate or mobile becomes an empty cell instead of a null.
                        try {
                            ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(actionRdid);
                            actionPrizeReaderBean.setMobile(readerBean.getRdloginid());
                            actionPrizeReaderBean.setRdname(readerBean.getRdname());
                            actionPrizeReaderBean.setRdsex(readerBean.getRdsex());
                            actionPrizeReaderBean.setRdemail(readerBean.getRdemail());
                            actionPrizeReaderBean.setRdcertify(readerBean.getRdcertify());
                            rdcertify = readerBean.getRdcertify();
                            mobile = readerBean.getRdloginid();
                            rdscore = readerBean.getRdscore();
                            if(rdcertify == null)
                                rdcertify = "";
                            if(mobile == null)
                                mobile = "";
                        }
                        catch(Exception e) {
                            try {
                                ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(actionRdid);
                                actionPrizeReaderBean.setMobile(readerBean.getRdloginid());
                                actionPrizeReaderBean.setRdname(readerBean.getRdname());
                                actionPrizeReaderBean.setRdsex(readerBean.getRdsex());
                                actionPrizeReaderBean.setRdemail(readerBean.getRdemail());
                                actionPrizeReaderBean.setRdcertify(readerBean.getRdcertify());
                                rdcertify = readerBean.getRdcertify();
                                mobile = readerBean.getRdloginid();
                                rdscore = readerBean.getRdscore();
                                // Library ID is read only for temporary readers. For readers in
                                // the main table it stays empty when the library-name column is
                                // filled.
                                libraryId = readerBean.getLibraryId();
                                if(rdcertify == null)
                                    rdcertify = "";
                                if(mobile == null)
                                    mobile = "";
                                if(libraryId == null)
                                    libraryId = "";
                            }
                            catch(Exception ex) {
                                // Here the proxy fallback runs whenever both reader lookups fail,
                                // without checking the special's proxy setting as the list screen
                                // does.
                                try {
                                    String limit2 = "special_id = " + specialId + " AND rdid = '" + StringEscapeUtils.escapeSql(actionRdid) + "'";
                                    ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit2);
                                    String proxyRdid = readerActionBean.getProxyRdid();
                                    String proxyRdname = readerActionBean.getProxyRdname();
                                    String proxyIdentity = readerActionBean.getProxyIdentity();
                                    String proxyRdsex = readerActionBean.getProxyRdsex();
                                    String proxyAge = readerActionBean.getProxyAge();
                                    String proxyMobile = readerActionBean.getProxyMobile();
                                    if(proxyRdid == null)
                                        proxyRdid = "";
                                    if(proxyRdname == null)
                                        proxyRdname = "";
                                    if(proxyIdentity == null)
                                        proxyIdentity = "";
                                    if(proxyRdsex == null)
                                        proxyRdsex = "";
                                    if(proxyAge == null)
                                        proxyAge = "";
                                    if(proxyMobile == null)
                                        proxyMobile = "";
                                    if(proxyAge.length() == 0)
                                        proxyAge = "0";
                                    rdcertify = proxyIdentity;
                                    mobile = proxyMobile;
                                    actionPrizeReaderBean.setMobile(proxyMobile);
                                    actionPrizeReaderBean.setRdname(proxyRdname);
                                    actionPrizeReaderBean.setRdsex(proxyRdsex.equals("1") ? 1 : 0);
                                    actionPrizeReaderBean.setRdcertify(proxyIdentity);
                                    actionPrizeReaderBean.setRdid(actionRdid + " (代理:" + proxyRdid + ")");
                                }
                                catch(Exception ignored) {
                                }
                            }
                        }
                        row = sheet.createRow(sheetRow + 1);
                        row.createCell(0).setCellValue(actionPrizeReaderBean.getRdid());
                        row.createCell(1).setCellValue(actionPrizeReaderBean.getRdname());
                        // Sex 1 is written as 男 (male); any other value is written as 女 (female).
                        row.createCell(2).setCellValue(actionPrizeReaderBean.getRdsex() != 1 ? "女" : "男");
                        row.createCell(3).setCellValue(rdcertify);
                        row.createCell(4).setCellValue(mobile);
                        row.createCell(5).setCellValue(rdscore);
                        // The rank title is looked up per row by prize rank ID, so the rank-0 rows
                        // of losing readers show whatever that lookup returns for 0.
                        row.createCell(6).setCellValue(ActionUtil.getPrizeRankTitle(actionPrizeReaderBean.getPrizeRankId()));
                        // Draw state 1 is written as 已抽中 (drawn); any other state as 未抽中 (not
                        // drawn).
                        row.createCell(7).setCellValue(actionPrizeReaderBean.getDrawState() != 1 ? "未抽中" : "已抽中");
                        String createTime = DateUtil.formatTime(actionPrizeReaderBean.getCreateTime());
                        row.createCell(8).setCellValue(createTime);
                        row.createCell(9).setCellValue(SystemUtil.getZJLibraryName(libraryId));
                        sheetRow++;
                    }

                    // The content type and attachment header must be set before the output stream
                    // is opened and written, or the browser will not treat the body as a download.
                    response.setContentType("application/vnd.ms-excel");
                    response.setHeader("Content-disposition", "attachment;filename=readerPrizes.xls");
                    OutputStream ouputStream = response.getOutputStream();
                    wb.write(ouputStream);
                    ouputStream.flush();
                    ouputStream.close();
                    // Returning null stops Struts from forwarding after the file body has been
                    // written. With no special chosen, this branch writes nothing and the method
                    // ends on the initial "listPrize" target.
                    return null;
                }
            }
        }
        catch(Exception e) {
            System.err.println("Setting target to error");
            target = new String("error");
            ActionErrors errors = new ActionErrors();
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unknow.error", e.getMessage()));
            if(!errors.isEmpty())
                saveErrors(request, errors);
        }
        // The forward is the target set by the branch that ran, "error" after an exception, or
        // "listPrize" when no actionCmd matched.
        return mapping.findForward(target);
    }
}
