/*
 * Serves the administrator screens for temporary reader records, action volunteer records and
 * Weixin reader records through one Struts action. execute picks a branch from the actionCmd
 * parameter. Each branch checks a permission on the logged-in admin, may run a batch command over
 * the ids parameter, builds a SQL filter string for a DAO, and puts the results and paging values
 * on the request before forwarding to a named view. Library scope comes from the admin's library
 * code: "999" lifts the restriction, and any other code limits rows and batch changes to that
 * library. Every exception goes to one catch that records a Struts error and forwards to "error".
 */
package com.telrivo.action;

import com.telrivo.auth.AdminPermission;
import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.db.ActionVolunteerBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.TmpReaderBean;
import com.telrivo.db.WeixinReaderBean;
import com.telrivo.db.jdbc.IntegralActSpecialDAOImplJDBC;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.MyLittleUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Declares no fields, so every per-request value is a local of execute; this matters because
 * Struts reuses one action instance across requests.
 */
public class TmpReaderAction extends Action {

    /**
     * Returns the forward named by target. target starts as "listTmpReader" for an actionCmd that
     * matches no branch, and becomes "list", "listVolunteer", "listWeixin", "edit" or "error".
     * Message is set on the request at the very end, so the batch counts written by the list
     * branches reach the view.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // This must run before any parameter is read; otherwise the container has already decoded
        // the Chinese names and search keys with its default encoding.
        request.setCharacterEncoding("GBK");

        String target = "listTmpReader";
        String message = "";

        try {
            String method = request.getMethod();
            // Treated as empty so the checks below cannot throw; an empty method then fails them
            // all and gets the null forward.
            if (method == null) {
                method = "";
            }

            // 只处理标准 HTTP 方法，其余请求直接忽略
            if (!method.equalsIgnoreCase("post") &&
                !method.equalsIgnoreCase("get") &&
                !method.equalsIgnoreCase("head") &&
                !method.equalsIgnoreCase("trace") &&
                !method.equalsIgnoreCase("connect") &&
                !method.equalsIgnoreCase("options")) {
                // A null forward tells Struts no view is needed, so methods such as PUT or DELETE
                // get an empty response with no Message attribute.
                return null;
            }

            OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
            // The admin session is looked up before actionCmd is acted on. An admin ID of 0 means
            // no valid login and raises NotLoginException, which the outer catch turns into the
            // error forward.
            OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
            AdminPermission permission = onlineAdmin.getPermission();

            String actionCmd = ParamUtil.getParameter(request, "actionCmd");
            int adminID = onlineAdmin.getAdminID();
            if (adminID == 0) {
                throw new NotLoginException("您还未登录系统，或系统超时退出！");
            }

            // These values are fixed once per request and shared by every branch. The library code
            // scopes queries and batch changes; the user name, remote address and timestamp go
            // into each system log entry.
            String curLibcode = onlineAdmin.getLibCode();
            String curUser = onlineAdmin.getAdminName();
            String createIp = request.getRemoteAddr();
            Timestamp now = DateUtil.getCurrentCNTimestamp();
            // Lists temporary readers after optionally applying a batch auditing, cancel or delete
            // command. The command runs first, so the page already shows its effect.
            if (actionCmd.equals("list")) {
                permission.ensureCanTmpReaderList();
                String libcode = ParamUtil.getParameter(request, "libcode");
                // offset defaults to 0 and rows to 20; both go straight to the DAO for paging.
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                // 9 is the default and means no state filter; any other value is compared with
                // action_state.
                int rdstate = ParamUtil.getParameterInt(request,"queryRdstate",9);
                String cmd = ParamUtil.getParameter(request, "cmd");

                // A value that fails either the forbidden-string or the forbidden-character check
                // is cleared rather than rejected, so the search widens instead of failing.
                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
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

                // cmd selects at most one batch command; an empty or unknown cmd skips straight to
                // the query.
                if (cmd.equals("auditing")) {
                    permission.ensureCanTmpReaderAuditing();

                    // The ids parameter may repeat, one reader account per value; when it is
                    // absent the count stays 0.
                    String[] readerIdArray = request.getParameterValues("ids");
                    int success = 0;
                    if (readerIdArray != null) {
                        for (int i = 0; i < readerIdArray.length; i++) {
                            String rdid = readerIdArray[i];
                            try{
                                // Records outside the admin's library are skipped. A reader that
                                // cannot be loaded throws inside ownsTmpReader and is skipped by
                                // the catch, so neither case counts toward success.
                                if (!ownsTmpReader(curLibcode, rdid)) continue;
                                // Flag 1 marks the record as audited; the cancel branch passes 0
                                // for the same record.
                                DAOFactory.getTmpReaderDAO().auditing(rdid, 1);
                                // success rises before the log call, so a record whose log write
                                // throws is still counted as changed.
                                success++;
                             SystemUtil.createSystemLog(curLibcode, 195,
                                            "读者帐号:" + rdid, curUser,
                                            createIp, now);
                            }catch(Exception e){
                              continue;
                            }
                        }
                    }
                    // For example, three ids with one belonging to another library give
                    // "审核成功记录数：2！".
                    message = "审核成功记录数："+success+"！";
                } else if (cmd.equals("cancel")) {
                    permission.ensureCanTmpReaderAuditing();

                    String[] readerIdArray = request.getParameterValues("ids");
                    int success = 0;
                    if (readerIdArray != null) {
                        for (int i = 0; i < readerIdArray.length; i++) {
                            String rdid = readerIdArray[i];
                            // A null id becomes empty, which then fails the ownership lookup
                            // unless the library is "999".
                            if (rdid == null) {
                                rdid = "";
                            }
                            try{
                                 if (!ownsTmpReader(curLibcode, rdid)) continue;
                                 DAOFactory.getTmpReaderDAO().auditing(rdid, 0);
                                 success++;
                                 SystemUtil.createSystemLog(curLibcode, 196,
                                             "读者帐号:" + rdid, curUser,
                                             createIp, now);
                            }catch(Exception e){
                              continue;
                             }
                          }
                      }
                    message = "撤消审核成功记录数："+success+"！";
                } else if (cmd.equals("delete")) {
                    // Deletion needs its own permission, separate from the auditing one used by
                    // the two branches above.
                    permission.ensureCanTmpReaderDelete();
                    String[] readerIdArray = request.getParameterValues("ids");
                    int success = 0;
                    if (readerIdArray != null) {
                        for (int i = 0; i < readerIdArray.length; i++) {
                            String rdid = readerIdArray[i];
                            try{
                                if (!ownsTmpReader(curLibcode, rdid)) continue;
                                DAOFactory.getTmpReaderDAO().delete(rdid);
                                success++;
                                SystemUtil.createSystemLog(curLibcode, 198,
                                        "读者帐号:" + rdid, curUser,
                                        createIp, now);
                            }catch(Exception e){
                             continue;
                            }
                         }
                     }
                    message = "删除成功记录数："+success+"！";
                }

                  // The filter starts non-empty, so the length checks below are always true and
                  // each clause is joined with AND. Example: rdstate 1, searchName rdid, searchKey
                  // A01 and library 010 give rdid != ' ' AND rdid IS NOT NULL AND action_state = 1
                  // AND rdid = 'A01' AND rdlib = '010'.
                  String limit="rdid != ' ' AND rdid IS NOT NULL";
                // Rows always come newest first by creationdate; no parameter changes the sort.
                String sort = "creationdate";
                String order = "DESC";
                if(rdstate!=9){
                  if(limit.length()!=0){
                  limit += " AND ";
                  }
                  limit += "action_state = " + rdstate;
                }
                // trim only decides whether to filter; the untrimmed key is what gets matched.
                if(searchKey.trim().length()!=0){
                    if(limit.length()!=0){
                       limit += " AND ";
                    }
             if(searchName.equals("rdid")){
               // Only when the library's supplement-card setting is 1 is a key that is neither a
               // reader nor a temporary reader account looked up as a card number. A found account
               // replaces searchKey, and any failure leaves the key as typed.
               int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
               if(isSupplementCard==1){
                //补卡模式下，若不是读者或临时读者的帐号，则按卡号查找对应的读者帐号
                try{
                   DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
                }catch(ObjectNotFoundException e){
                   try{
                       DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey);
                   }catch(ObjectNotFoundException ex){
                     try{
                       String rdidTmp = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
                       if (rdidTmp.length() != 0) { //是，有效
                                 searchKey = rdidTmp;
                        }
                    }catch(Exception ex1){}
                 }


                }
               }
              }

                    // columnName throws IllegalArgumentException unless searchName looks like an
                    // identifier, so an empty searchName with a non-empty key ends in the error
                    // forward. sqlText doubles single quotes in the key.
                    limit += columnName(searchName) + " = '" + sqlText(searchKey) + "'";
                }

                // The "999" library may filter by any library chosen in the form, or see all of
                // them; every other admin is held to its own library whatever libcode says.
                if(curLibcode.equals("999")){
                  if(libcode.length()!=0){
                      limit += " AND rdlib = '" + sqlText(libcode) + "'";
                    }
                }else{
                  limit += " AND rdlib = '" + sqlText(curLibcode) + "'";
                }

                // The count and the page use the same filter, so TotalBeans agrees with the rows
                // paged by offset and rows.
                int totalBeans = DAOFactory.getTmpReaderDAO().getNumberOfBeansByLimit(limit);
                Collection tmpReaderBeans = DAOFactory.getTmpReaderDAO().getBeansByLimit(offset,
                        rows, sort, order, limit);
                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                // target changes only after all queries succeed, so a DAO failure still falls to
                // the error forward.
                target = "list";

                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("TmpReaderBeans", tmpReaderBeans);
                // Libcode echoes the form value, not curLibcode, so the form keeps its selection
                // even when the query ignored it.
                request.setAttribute("Libcode", libcode);
                request.setAttribute("Rows", Integer.valueOf(rows));
                request.setAttribute("offset", Integer.valueOf(offset));
                request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
                request.setAttribute("QueryRdstate", rdstate);
            } else if (actionCmd.equals("listVolunteer")) {
                permission.ensureCanTmpReaderList();
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");

                int rdstate = ParamUtil.getParameterInt(request,"queryRdstate",9);
                String cmd = ParamUtil.getParameter(request, "cmd");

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

                if (cmd.equals("auditing")) {
                    permission.ensureCanTmpReaderAuditing();

                    String[] readerIdArray = request.getParameterValues("ids");
                    int success = 0;
                    if (readerIdArray != null) {
                        for (int i = 0; i < readerIdArray.length; i++) {
                            String rdid = readerIdArray[i];
                            try{
                                // auditingVolunteer takes the same 1 and 0 flags as auditing; any
                                // exception skips the id without counting it.
                                DAOFactory.getTmpReaderDAO().auditingVolunteer(rdid, 1);
                                success++;
                             SystemUtil.createSystemLog(curLibcode, 255,
                                            "读者帐号:" + rdid, curUser,
                                            createIp, now);
                            }catch(Exception e){
                              continue;
                            }
                        }
                    }
                    message = "审核成功记录数："+success+"！";
                } else if (cmd.equals("cancel")) {
                    permission.ensureCanTmpReaderAuditing();

                    String[] readerIdArray = request.getParameterValues("ids");
                    int success = 0;
                    if (readerIdArray != null) {
                        for (int i = 0; i < readerIdArray.length; i++) {
                            String rdid = readerIdArray[i];
                            if (rdid == null) {
                                rdid = "";
                            }
                            try{
                                 DAOFactory.getTmpReaderDAO().auditingVolunteer(rdid, 0);
                                 success++;
                                 SystemUtil.createSystemLog(curLibcode, 256,
                                             "读者帐号:" + rdid, curUser,
                                             createIp, now);
                            }catch(Exception e){
                              continue;
                             }
                          }
                      }
                    message = "撤消审核成功记录数："+success+"！";
                } else if (cmd.equals("delete")) {
                    permission.ensureCanTmpReaderDelete();
                    String[] readerIdArray = request.getParameterValues("ids");
                    int success = 0;
                    if (readerIdArray != null) {
                        for (int i = 0; i < readerIdArray.length; i++) {
                            String rdid = readerIdArray[i];
                            try{
                                DAOFactory.getTmpReaderDAO().deleteVolunteer(rdid);
                                success++;
                                SystemUtil.createSystemLog(curLibcode, 257,
                                        "读者帐号:" + rdid, curUser,
                                        createIp, now);
                            }catch(Exception e){
                             continue;
                            }
                         }
                     }
                    message = "删除成功记录数："+success+"！";
                }

                  // The filter always starts with the admin's library, so here even a "999" admin
                  // sees only rows whose libcode is "999". Example: state 0 with no key gives
                  // libcode = '010' AND state = 0.
                  String limit="libcode = '"+sqlText(curLibcode)+"'";
                String sort = "create_time";
                String order = "DESC";
                if(rdstate!=9){
                  if(limit.length()!=0){
                  limit += " AND ";
                  }
                  limit += "state = " + rdstate;
                }
                if(searchKey.trim().length()!=0){
                    if(limit.length()!=0){
                       limit += " AND ";
                    }
                    // An rdid search matches the volunteer row directly, after the same
                    // card-number fallback as the list branch. Any other field is looked up in
                    // both reader and tmp_reader, since a volunteer may belong to either table.
                    if(searchName.equals("rdid")){
                        int isSupplementCard = ConfigUtil.getIsSupplementCard(curLibcode);
                        if(isSupplementCard==1){
                          //补卡模式下，若不是读者或临时读者的帐号，则按卡号查找对应的读者帐号
                          try{
                             DAOFactory.getReaderDAO().findByPrimaryKey(searchKey);
                          }catch(ObjectNotFoundException e){
                             try{
                                 DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(searchKey);
                             }catch(ObjectNotFoundException ex){
                               try{
                                 String rdidTmp = DAOFactory.getReaderDAO().getRdidByCardId(searchKey);
                                 if (rdidTmp.length() != 0) { //是，有效
                                       searchKey = rdidTmp;
                              }
                          }catch(Exception ex1){}
                       }
                     }
                   }
                      limit += "rdid = '" + sqlText(searchKey) + "'";
                   }else{
                      // Example: searchName rdname with key a'b gives (rdid IN (SELECT rdid FROM
                      // reader WHERE rdname = 'a''b') OR rdid IN (SELECT rdid FROM tmp_reader
                      // WHERE rdname = 'a''b')).
                      limit += " (rdid IN (SELECT rdid FROM reader WHERE " + columnName(searchName) + " = '" + sqlText(searchKey) + "')"
                               + " OR rdid IN (SELECT rdid FROM tmp_reader WHERE " + columnName(searchName) + " = '" + sqlText(searchKey) + "'))";
                   }
                }
              int totalBeans = DAOFactory.getTmpReaderDAO().getNumberOfActionVolunteerBeansByLimit(limit);
              Collection actionVolunteerBeans = DAOFactory.getTmpReaderDAO().getActionVolunteerBeansByLimit(offset,
                      rows, sort, order, limit);

              // Volunteer rows carry only an rdid, so name, mobile, certificate, sex and age are
              // copied in from the reader record, or from the temporary reader record when the
              // first lookup throws. When both fail the row keeps none of them. The beans change
              // in place, so the collection put on the request carries the copied fields.
              Iterator volunteerIter = actionVolunteerBeans.iterator();
              while(volunteerIter.hasNext()){
                  ActionVolunteerBean actionVolunteerBean = (ActionVolunteerBean)volunteerIter.next();
                  String rdid = actionVolunteerBean.getRdid();
                  try{
                      ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                      // The mobile shown is the reader's rdloginid.
                      actionVolunteerBean.setMobile(readerBean.getRdloginid());
                      actionVolunteerBean.setRdname(readerBean.getRdname());
                      actionVolunteerBean.setRdcertify(readerBean.getRdcertify());
                      actionVolunteerBean.setRdsex(readerBean.getRdsex());
                      actionVolunteerBean.setRdAge(DateUtil.getAgeByBorndate(readerBean.getRdborndate()));

                  }catch(Exception e){
                      try{
                          ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                          actionVolunteerBean.setMobile(readerBean.getRdloginid());
                          actionVolunteerBean.setRdname(readerBean.getRdname());
                          actionVolunteerBean.setRdcertify(readerBean.getRdcertify());
                          actionVolunteerBean.setRdsex(readerBean.getRdsex());
                          actionVolunteerBean.setRdAge(DateUtil.getAgeByBorndate(readerBean.getRdborndate()));

                      }catch(Exception ex){
                          continue;
                      }
                  }
              }

                target = "listVolunteer";

                request.setAttribute("ActionVolunteerBeans", actionVolunteerBeans);
                request.setAttribute("Rows", Integer.valueOf(rows));
                request.setAttribute("offset", Integer.valueOf(offset));
                request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
                request.setAttribute("QueryRdstate", rdstate);
            } else if (actionCmd.equals("listWeixin")) {
                permission.ensureCanTmpReaderList();
                String libcode = ParamUtil.getParameter(request, "libcode");
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                String regStartDate = ParamUtil.getParameter(request, "regStartDate");
                String regEndDate = ParamUtil.getParameter(request, "regEndDate");
                String searchName = ParamUtil.getParameter(request, "searchName");
                String searchKey = ParamUtil.getParameter(request, "searchKey");

                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenString(regStartDate)) {
                    regStartDate = "";
                }
                if (StringUtil.isForbiddenChar(regStartDate)) {
                    regStartDate = "";
                }
                if (StringUtil.isForbiddenString(regEndDate)) {
                    regEndDate = "";
                }
                if (StringUtil.isForbiddenChar(regEndDate)) {
                    regEndDate = "";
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
                
                //读者图书馆只能查看本馆
                libcode = curLibcode;

                // libcode was overwritten with curLibcode just above, so the form's library choice
                // is only echoed back and never reaches the query.
                String limit = "";

                String sort = "creationdate";
                String order = "DESC";
                // Both bounds are added only when a start date is given. The dates are compared as
                // YYYY-MM-DD text, which sorts in the same order as the dates themselves.
                if(regStartDate.length()!=0){
                   limit += "TO_CHAR(reg_time, 'YYYY-MM-DD') >= '" + sqlText(regStartDate) + "'";
                   limit +=" AND TO_CHAR(reg_time, 'YYYY-MM-DD') <= '"+sqlText(regEndDate)+"'";
                }

                if(searchKey.trim().length()!=0){
                    if(limit.length()!=0){
                        limit += " AND ";
                    }
                    // searchName picks one of four fields. rdname and mobile are matched through
                    // the reader table, since Weixin rows link to readers only by rdid.
                    if(searchName.equals("rdid")){
                        limit += " rdid = '" + sqlText(searchKey) + "'";
                    }else if(searchName.equals("weixinId")){
                    	limit += " weixin_id = '" + sqlText(searchKey) + "'";
                    }else if(searchName.equals("rdname")){
                        limit += " rdid IN (SELECT rdid FROM reader WHERE rdname = '" + sqlText(searchKey) + "')" ;
                    }else if(searchName.equals("mobile")){
                        limit += " rdid IN (SELECT rdid FROM reader WHERE rdloginid = '" + sqlText(searchKey) + "')" ;
                    }
                }

                // This filter starts empty, so AND is added only after an earlier clause. For any
                // library other than "999", rows are kept only when their rdid belongs to a reader
                // of that library. Example: no dates, rdid search A01 and library 010 give rdid =
                // 'A01' AND rdid IN (SELECT rdid FROM reader WHERE rdlib = '010').
                if(!curLibcode.equals("999")){
                    if(limit.length()!=0){
                        limit += " AND ";
                    }
                    limit += " rdid IN (SELECT rdid FROM reader WHERE rdlib = '" + sqlText(curLibcode) + "')";
                }

                // The count and the page share the filter, as in the other list branches.
                int totalBeans = DAOFactory.getReaderDAO().getNumberOfWeixinReaderBeansByLimit(limit);
                Collection weixinReaderBeans = DAOFactory.getReaderDAO().getWeixinReaderBeansByLimit(offset,
                        rows, sort, order, limit);

                Iterator weixinIter = weixinReaderBeans.iterator();
                while (weixinIter.hasNext()) {
                    WeixinReaderBean wxReaderBean = (WeixinReaderBean)weixinIter.next();
                    String rdid = wxReaderBean.getRdid();
                    // A null rdid becomes empty before the lookup. A lookup that throws leaves
                    // that row's reader fields unset rather than failing the page.
                    if(rdid == null){
                    	rdid = "";
                    }

                    try{
                    	ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                    	wxReaderBean.setRdsex(readerBean.getRdsex());
	                    wxReaderBean.setRdname(readerBean.getRdname());
	                    wxReaderBean.setRdlib(readerBean.getRdlib());
	                    wxReaderBean.setMobile(readerBean.getRdloginid());
                    }catch(Exception e){}
                }

                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                target = "listWeixin";

                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("WeixinReaderBeans", weixinReaderBeans);
                request.setAttribute("Libcode", libcode);
                request.setAttribute("RegStartDate", regStartDate);
                request.setAttribute("RegEndDate", regEndDate);
                request.setAttribute("Rows", Integer.valueOf(rows));
                request.setAttribute("offset", Integer.valueOf(offset));
                request.setAttribute("TotalBeans", Integer.valueOf(totalBeans));
                request.setAttribute("SearchName", searchName);
                request.setAttribute("SearchKey", searchKey);
            } else if (actionCmd.equals("edit")) {
                permission.ensureCanTmpReaderAuditing();
                String rdid=ParamUtil.getParameter(request,"rdid");

                TmpReaderBean tmpReaderBean = null;
                try {
                	tmpReaderBean = DAOFactory.getTmpReaderDAO().getTmpReaderBean(rdid);
                } catch (ObjectNotFoundException e) {
                }


                Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
                Collection rdsort1Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort1");
                Collection rdsort2Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort2");
                Collection rdsort3Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort3");
                Collection rdsort4Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort4");
                Collection rdsort5Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort5");

                target = "edit";
                request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                request.setAttribute("Rdsort1Beans", rdsort1Beans);
                request.setAttribute("Rdsort2Beans", rdsort2Beans);
                request.setAttribute("Rdsort3Beans", rdsort3Beans);
                request.setAttribute("Rdsort4Beans", rdsort4Beans);
                request.setAttribute("Rdsort5Beans", rdsort5Beans);
                request.setAttribute("TmpReaderBean", tmpReaderBean);
                
            } else if (actionCmd.equals("update")) {
                // Saves the edited temporary reader through the reader DAO, then reloads the same
                // record and option lists so the edit form shows the stored values with the
                // outcome message.
                permission.ensureCanTmpReaderAuditing();

               String rdid = ParamUtil.getParameter(request,"rdid");
               String rdname = ParamUtil.getParameter(request,"rdname");
               String rdpasswd = ParamUtil.getParameter(request,"rdpasswd");
               // An absent rdsex defaults to 1.
               int rdsex = ParamUtil.getParameterInt(request,"rdsex",1);
               String rdcertify = ParamUtil.getParameter(request,"rdcertify");
               java.util.Date rdborndate = ParamUtil.getParameterDate(request,"rdborndate");
               String rdnation = ParamUtil.getParameter(request,"rdnation");
               String rdnative = ParamUtil.getParameter(request,"rdnative");
               String rdlib = ParamUtil.getParameter(request,"rdlib");
               String rdaddress = ParamUtil.getParameter(request,"rdaddress");
               String rdloginid = ParamUtil.getParameter(request,"rdloginid");
               String rdphone = ParamUtil.getParameter(request,"rdphone");
               String rdemail = ParamUtil.getParameter(request,"rdemail");
               String rdpostcode = ParamUtil.getParameter(request,"rdpostcode");
               String rdunit = ParamUtil.getParameter(request,"rdunit");
               String rdsort1 = ParamUtil.getParameter(request,"rdsort1");
               String rdsort2 = ParamUtil.getParameter(request,"rdsort2");
               String rdsort3 = ParamUtil.getParameter(request,"rdsort3");
               String rdsort4 = ParamUtil.getParameter(request,"rdsort4");
               String rdsort5 = ParamUtil.getParameter(request,"rdsort5");
               String rdinterest = ParamUtil.getParameter(request,"rdinterest");
               String rdspecialty = ParamUtil.getParameter(request,"rdspecialty");
               String rdremark = ParamUtil.getParameter(request,"rdremark");

                try{
                    // A failure becomes the message instead of the error forward, so the admin
                    // stays on the form. The success message is set before the log call, so a log
                    // failure replaces it with the failure text even though the row was saved.
                    DAOFactory.getReaderDAO().updateTmpReader(rdid,rdname,
                                               rdpasswd,rdsex,
                                               rdcertify,(java.sql.Date)rdborndate,
                                               rdnation,rdnative,
                                               rdlib,rdaddress,
                                               rdloginid,rdphone,
                                               rdemail,rdpostcode,
                                               rdunit,rdsort1,
                                               rdsort2,rdsort3,
                                               rdsort4,rdsort5,
                                               rdinterest,rdspecialty,
                                               rdremark);
                    message = "记录修改成功";
                    SystemUtil.createSystemLog(curLibcode, 197,
                                "读者帐号:" + rdid, curUser,
                               createIp, now);
                  } catch (Exception e) {
                     message = "记录修改失败：" + e.toString();
                 }

                 // Reloaded after the save so the form reflects what was stored; a missing record
                 // leaves it null.
                 TmpReaderBean tmpReaderBean = null;
                 try {
                   	tmpReaderBean = DAOFactory.getTmpReaderDAO().getTmpReaderBean(rdid);
                    } catch (ObjectNotFoundException e) {
                 }

                 Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();

                 Collection rdsort1Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort1");
                 Collection rdsort2Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort2");
                 Collection rdsort3Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort3");
                 Collection rdsort4Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort4");
                 Collection rdsort5Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort5");

                 target = "edit";
                 request.setAttribute("Message", message);
                 request.setAttribute("PLibcodeBeans", pLibcodeBeans);
                 request.setAttribute("Rdsort1Beans", rdsort1Beans);
                 request.setAttribute("Rdsort2Beans", rdsort2Beans);
                 request.setAttribute("Rdsort3Beans", rdsort3Beans);
                 request.setAttribute("Rdsort4Beans", rdsort4Beans);
                 request.setAttribute("Rdsort5Beans", rdsort5Beans);
                 request.setAttribute("TmpReaderBean", tmpReaderBean);
                 
            }
        } catch (Exception e) {
            // Any exception from a permission check, a DAO call or columnName lands here. Message
            // is still set below and keeps any text written before the failure.
            saveError(this, request, e);
            target = "error";
        }
        request.setAttribute("Message", message);
        return mapping.findForward(target);
    }

    /**
     * Logs the exception under the logger of the passed object's class. It then adds one global
     * Struts error with key errors.unknow.error, using the exception message as its argument, and
     * saves it on the request for the error view.
     */
    private void saveError(Object o, HttpServletRequest request, Exception e) {
        Logger log = (Logger) Logger.getInstance(o.getClass());
        log.error("Action Execution Error!", e);

        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.unknow.error", e.getMessage()));
        saveErrors(request, errors);
    }

    /**
     * Reads the same fields as the update branch of execute and passes them to updateTmpReader.
     * Unlike that branch, it lets every exception propagate to the caller instead of turning it
     * into a message.
     */
    private void updateReader(HttpServletRequest request) throws
            BadInputException, DatabaseException, ParseException,
            ObjectNotFoundException {
        String rdid = ParamUtil.getParameter(request,"rdid");
        String rdname = ParamUtil.getParameter(request,"rdname");
        String rdpasswd = ParamUtil.getParameter(request,"rdpasswd");
        int rdsex = ParamUtil.getParameterInt(request,"rdsex",1);
        String rdcertify = ParamUtil.getParameter(request,"rdcertify");
        java.util.Date rdborndate = ParamUtil.getParameterDate(request,"rdborndate");
        String rdnation = ParamUtil.getParameter(request,"rdnation");
        String rdnative = ParamUtil.getParameter(request,"rdnative");
        String rdlib = ParamUtil.getParameter(request,"rdlib");
        String rdaddress = ParamUtil.getParameter(request,"rdaddress");
        String rdloginid = ParamUtil.getParameter(request,"rdloginid");
        String rdphone = ParamUtil.getParameter(request,"rdphone");
        String rdemail = ParamUtil.getParameter(request,"rdemail");
        String rdpostcode = ParamUtil.getParameter(request,"rdpostcode");
        String rdunit = ParamUtil.getParameter(request,"rdunit");
        String rdsort1 = ParamUtil.getParameter(request,"rdsort1");
        String rdsort2 = ParamUtil.getParameter(request,"rdsort2");
        String rdsort3 = ParamUtil.getParameter(request,"rdsort3");
        String rdsort4 = ParamUtil.getParameter(request,"rdsort4");
        String rdsort5 = ParamUtil.getParameter(request,"rdsort5");
        String rdinterest = ParamUtil.getParameter(request,"rdinterest");
        String rdspecialty = ParamUtil.getParameter(request,"rdspecialty");
        String rdremark = ParamUtil.getParameter(request,"rdremark");


        DAOFactory.getReaderDAO().updateTmpReader(rdid,rdname,
                                   rdpasswd,rdsex,
                                   rdcertify,(java.sql.Date)rdborndate,
                                   rdnation,rdnative,
                                   rdlib,rdaddress,
                                   rdloginid,rdphone,
                                   rdemail,rdpostcode,
                                   rdunit,rdsort1,
                                   rdsort2,rdsort3,
                                   rdsort4,rdsort5,
                                   rdinterest,rdspecialty,
                                   rdremark);
    }

    /**
     * getBeanFromRequest returns null for an rdid with no stored record, and that value goes to
     * the DAO's update unchanged.
     */
    private void update(HttpServletRequest request) throws
    BadInputException, DatabaseException, ParseException,
    ObjectNotFoundException {
        TmpReaderBean tmpReaderBean = getBeanFromRequest(request);
        DAOFactory.getTmpReaderDAO().update(tmpReaderBean);
    }

    /**
     * Starts from the stored record so any field not read from the request keeps its value, then
     * overwrites the reader fields from the parameters. Each call clears operator, sets
     * creationdate to now and sets rdhostip to the client address.
     */
    private TmpReaderBean getBeanFromRequest(HttpServletRequest request) throws
    BadInputException, DatabaseException, ParseException {
        String rdid = ParamUtil.getParameter(request,"rdid");
        TmpReaderBean tmpReaderBean = DAOFactory.getTmpReaderDAO().get(rdid);

        // Returning here means no other request parameter is read.
        if (tmpReaderBean == null) {
            return null;
        }
        String operator = "";
        Timestamp creationdate = DateUtil.getCurrentCNTimestamp();
        String rdhostip = MyLittleUtil.getIpAddr(request);

        // rdstate is read with no default value, unlike rdsex, which falls back to 1.
        int rdstate = ParamUtil.getParameterInt(request,"rdstate");
        String rdname = ParamUtil.getParameter(request,"rdname");
        // The birth date goes through getTimestamp with the yyyy-MM-dd pattern, which can throw
        // ParseException.
        Timestamp rdborndate = getTimestamp(ParamUtil.getParameter(request,
        "rdborndate"));
        int rdsex = ParamUtil.getParameterInt(request,"rdsex",1);
        String rdcertify = ParamUtil.getParameter(request,"rdcertify");
        String rdnation = ParamUtil.getParameter(request,"rdnation");
        String rdnative = ParamUtil.getParameter(request,"rdnative");
        String rdlib = ParamUtil.getParameter(request,"rdlib");
        String rdaddress = ParamUtil.getParameter(request,"rdaddress");
        String rdloginid = ParamUtil.getParameter(request,"rdloginid");
        String rdphone = ParamUtil.getParameter(request,"rdphone");
        String rdemail = ParamUtil.getParameter(request,"rdemail");
        String rdpostcode = ParamUtil.getParameter(request,"rdpostcode");
        String rdunit = ParamUtil.getParameter(request,"rdunit");
        String rdsort1 = ParamUtil.getParameter(request,"rdsort1");
        String rdsort2 = ParamUtil.getParameter(request,"rdsort2");
        String rdsort3 = ParamUtil.getParameter(request,"rdsort3");
        String rdsort4 = ParamUtil.getParameter(request,"rdsort4");
        String rdsort5 = ParamUtil.getParameter(request,"rdsort5");
        String rdinterest = ParamUtil.getParameter(request,"rdinterest");
        String rdspecialty = ParamUtil.getParameter(request,"rdspecialty");
        String rdremark = ParamUtil.getParameter(request,"rdremark");


        tmpReaderBean.setRdstate(rdstate);
        tmpReaderBean.setRdid(rdid);
        tmpReaderBean.setRdname(rdname);
        tmpReaderBean.setRdborndate(rdborndate);
        tmpReaderBean.setRdsex(rdsex);
        tmpReaderBean.setRdcertify(rdcertify);
        tmpReaderBean.setRdnation(rdnation);
        tmpReaderBean.setRdnative(rdnative);
        tmpReaderBean.setRdlib(rdlib);
        tmpReaderBean.setRdaddress(rdaddress);
        tmpReaderBean.setRdloginid(rdloginid);
        tmpReaderBean.setRdphone(rdphone);
        tmpReaderBean.setRdemail(rdemail);
        tmpReaderBean.setRdpostcode(rdpostcode);
        tmpReaderBean.setRdunit(rdunit);
        tmpReaderBean.setRdsort1(rdsort1);
        tmpReaderBean.setRdsort2(rdsort2);
        tmpReaderBean.setRdsort3(rdsort3);
        tmpReaderBean.setRdsort4(rdsort4);
        tmpReaderBean.setRdsort5(rdsort5);
        tmpReaderBean.setRdinterest(rdinterest);
        tmpReaderBean.setRdspecialty(rdspecialty);
        tmpReaderBean.setRdremark(rdremark);

        tmpReaderBean.setOperator(operator);
        tmpReaderBean.setCreationdate(creationdate);
        tmpReaderBean.setRdhostip(rdhostip);

        return tmpReaderBean;
    }

    /**
     * Fills the same edit-form attributes as the edit branch, plus paging and query values echoed
     * back as QueryType, QueryText, Offset, PageSize and QueryRdstate. It sets nothing at all when
     * the record is missing. The library list comes from CommonUtil rather than the PLibcode DAO.
     */
    private void editPage(HttpServletRequest request)
            throws DatabaseException, BadInputException {
        int offset = ParamUtil.getParameterInt(request, "offset");
        int pageSize = ParamUtil.getParameterInt(request, "pageSize");
        String queryType = ParamUtil.getParameter(request, "queryType");
        String queryText = ParamUtil.getParameter(request, "queryText");
        int rdstate =ParamUtil.getParameterInt(request,"queryRdstate",9);

        String rdid = ParamUtil.getParameter(request,"rdid");


        TmpReaderBean tmpReaderBean = null;
        try {
        	tmpReaderBean = DAOFactory.getTmpReaderDAO().getTmpReaderBean(rdid);
        } catch (ObjectNotFoundException e) {
        }
        if (tmpReaderBean == null) {
            return;
        }

        Collection pLibcodeBeans = CommonUtil.getIntegralPLibcodeBeans();

        Collection rdsort1Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort1");
        Collection rdsort2Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort2");
        Collection rdsort3Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort3");
        Collection rdsort4Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort4");
        Collection rdsort5Beans = DAOFactory.getIntegralDAO().getRdsortBeans("rdsort5");

        request.setAttribute("PLibcodeBeans", pLibcodeBeans);
        request.setAttribute("Rdsort1Beans", rdsort1Beans);
        request.setAttribute("Rdsort2Beans", rdsort2Beans);
        request.setAttribute("Rdsort3Beans", rdsort3Beans);
        request.setAttribute("Rdsort4Beans", rdsort4Beans);
        request.setAttribute("Rdsort5Beans", rdsort5Beans);


        request.setAttribute("TmpReaderBean", tmpReaderBean);
        request.setAttribute("QueryType", queryType);
        request.setAttribute("QueryText", queryText);
        request.setAttribute("Offset", new Integer(offset));
        request.setAttribute("PageSize", new Integer(pageSize));
        request.setAttribute("QueryRdstate", rdstate);
    }

    /**
     * Delegates parsing of a yyyy-MM-dd string to the static helper on
     * IntegralActSpecialDAOImplJDBC.
     */
    private Timestamp getTimestamp(String parameter) throws ParseException {
        String format = "yyyy-MM-dd";
        return IntegralActSpecialDAOImplJDBC.getTimestampForString(parameter, format);
    }

    /**
     * Returns true at once for the "999" library without touching the database. Otherwise it loads
     * the temporary reader and compares its rdlib with the admin's library. A missing record
     * throws from getTmpReaderBean rather than returning false, and a null rdlib gives false.
     */
    private static boolean ownsTmpReader(String curLibcode, String rdid) throws Exception {
        if (curLibcode.equals("999")) {
            return true;
        }
        TmpReaderBean bean = DAOFactory.getTmpReaderDAO().getTmpReaderBean(rdid);
        return curLibcode.equals(bean.getRdlib());
    }

    /**
     * Turns null into an empty string and doubles each single quote, so the value fits inside a
     * quoted SQL literal; a'b becomes a''b.
     */
    private static String sqlText(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Accepts only a letter or underscore followed by letters, digits or underscores, and returns
     * the name unchanged. Anything else, including null or an empty string, throws
     * IllegalArgumentException, so rdname passes while rd name fails.
     */
    private static String columnName(String name) {
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("searchName: " + name);
        }
        return name;
    }

  }
