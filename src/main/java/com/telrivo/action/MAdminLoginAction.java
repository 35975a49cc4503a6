/*
 * Handles the member-side admin login and logout. On login it checks a session-held validation
 * code and caps attempts per session. It rotates the code, lets OnlineAdminManager perform the
 * login, then stores an ActionUserBean under "User" and redirects to the calendar listing. Logout
 * writes a system log entry, logs the admin out and redirects to mb.jsp. Any other command, or any
 * failure, forwards to a login page with "Message" set.
 */
package com.telrivo.action;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminFactoryImpl;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionPermissionBean;
import com.telrivo.db.ActionUserBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.POperatorBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.WebHandler;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MAdminLoginAction
    extends Action
{
    public MAdminLoginAction()
    {
    }



    /**
     * Returns null whenever the response was already written by a redirect or forward. Otherwise
     * returns the mapping forward "memberLogin", or "mLogin" after an exception.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws
        Exception
    {
        request.setCharacterEncoding("GBK");

        String target = "memberLogin";
        String actionCmd = "";
        String message = "";
        actionCmd = ParamUtil.getParameter(request, "actionCmd");
        String clientIP = NetworkUtil.getClientIP(request);
        try
        {
            String method = request.getMethod();
            if(method == null)
                method = "";
            if(!method.equalsIgnoreCase("post") &&
               !method.equalsIgnoreCase("get") &&
               !method.equalsIgnoreCase("head") &&
               !method.equalsIgnoreCase("trace") &&
               !method.equalsIgnoreCase("connect") &&
               !method.equalsIgnoreCase("options"))
            {
                return null;
            }

            OnlineAdminManager onlineAdminManager = OnlineAdminManager.
                getInstance();


            // An empty command becomes "mLogin". That matches neither branch below, so the request
            // just forwards to "memberLogin" with an empty message.
            if(actionCmd.length() == 0)
            {
                actionCmd = "mLogin";

            }
            // The session is created if absent, because the validation code and attempt counter
            // live there.
            HttpSession session = request.getSession(true);
            if(actionCmd.equals("login"))
            {
                String loginid = ParamUtil.getParameter(request, "loginid");
                String passwd = ParamUtil.getParameter(request, "adminMatkhau");
                int isNeedValidateCode = ParamUtil.getParameterInt(request,
                    "isNeedValidateCode", 1);
                String validateCode = ParamUtil.getParameter(request,
                    "validateCode");
                String sessionCode = (String) session.getAttribute("validateCode");
                String sessionLoginTimes = (String) session.
                    getAttribute("loginTimes");

                Collection libcodeConfigBeans = DAOFactory.getPLibcode().
                    getActionLibcodeConfigBeans();
                int libcodeNumber = libcodeConfigBeans.size();
                String libraryCodes = NetOfficeConfig.getLibraryCodes();
                if(libraryCodes == null)
                    libraryCodes = "";
                if(libraryCodes.length() != 0)
                {
                    String[] libraryArray = StringUtil.getStringArray(
                        libraryCodes, ";");
                    libcodeNumber = libraryArray.length;
                }

                // A cleared loginid only affects setUser; processLogin reads its credentials from
                // the request itself.
                if(StringUtil.isForbiddenString(loginid))
                    loginid = "";
                if(StringUtil.isForbiddenChar(loginid))
                    loginid = "";

                // A missing session code compares as unequal. When isNeedValidateCode is not 1 a
                // mismatch is tolerated, and only the message is set.
                if(!validateCode.trim().equals(sessionCode))
                {
                    message = "\u9A8C\u8BC1\u7801\u8F93\u5165\u6709\u8BEF\u3002";
                    if(isNeedValidateCode == 1)
                    {
                        throw new BadInputException("\u9A8C\u8BC1\u7801\u8F93\u5165\u6709\u8BEF\u3002");
                    }
                }

                // The counter is stored in the session as a String. After three attempts in one
                // session every further login is refused, even a correct one.
                int loginTimes = 0;
                if(sessionLoginTimes != null)
                    loginTimes = Integer.parseInt(sessionLoginTimes);
                if(loginTimes >= 3)
                {
                    message =
                        "\u9A8C\u8BC1\u8D85\u8FC73\u6B21\uFF0C\u8BF7\u5173\u95ED\u5F53\u524D\u6D4F\u89C8\u5668\uFF0C\u91CD\u65B0\u8F93\u5165\u3002";
                    throw new BadInputException(
                        "\u9A8C\u8BC1\u8D85\u8FC73\u6B21\uFF0C\u8BF7\u5173\u95ED\u5F53\u524D\u6D4F\u89C8\u5668\uFF0C\u91CD\u65B0\u8F93\u5165\u3002");
                }
                // The counter is raised before processLogin is tried. It is reset to 0 only after
                // processLogin returns, so each failed attempt stays counted.
                loginTimes++;
                session.setAttribute("loginTimes", String.valueOf(loginTimes));

                String sRand = "";
                // A fresh four-digit code, each digit 0 to 9, replaces the old one before the
                // login is tried. The submitted code can therefore be used only once, even if the
                // login then fails.
                Random random = new SecureRandom();
                for(int i = 0; i < 4; i++)
                {
                    String rand = String.valueOf(random.nextInt(10));
                    sRand += rand;
                }
                session.setAttribute("validateCode", sRand);

                onlineAdminManager.processLogin(request, response);
                session.setAttribute("loginTimes", String.valueOf(0));
                // The password is encoded before the operator lookup, so the stored credentials
                // are compared in encoded form.
                setUser(session, loginid, new OnlineAdminFactoryImpl().getEncodedPassword(passwd, ""));
                WebHandler.findForward(request, response,
                                       "mReaderSign.do?actionCmd=listCalendar");
                // The response was already handed off by WebHandler, so no Struts forward is
                // returned.
                return null;

            }
            else if(actionCmd.equals("logout"))
            {

                OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(
                    request);
                int adminID = onlineAdmin.getAdminID();
                // A zero admin ID means no one is logged in. The exception turns into a failure
                // message below.
                if(adminID == 0)
                    throw new NotLoginException(
                        "\u60A8\u8FD8\u672A\u767B\u5F55\u7CFB\u7EDF\uFF0C\u6216\u7CFB\u7EDF\u8D85\u65F6\u9000\u51FA\uFF01");
                Timestamp now = DateUtil.getCurrentCNTimestamp();

                // The log entry is written before logout, while the admin's library code and names
                // are still available.
                SystemUtil.createSystemLog(onlineAdmin.getLibCode(), 11,
                                           onlineAdmin.getChineseName() +
                                           "\u9000\u51FA\u7CFB\u7EDF",
                                           onlineAdmin.getAdminName(), clientIP,
                                           now);


                onlineAdminManager.logout(request, response);

                target = "mb.jsp";
                // target is reused only as the redirect URL. Returning null keeps Struts from
                // forwarding a response that is already committed.
                response.sendRedirect(target);
                return null;

            }

        }
        catch(Exception e)
        {
            // Every failure, including a bad validation code or too many attempts, ends here. The
            // exception text goes through CommonUtil and is appended to a fixed prefix.
            message = "\u767B\u5F55\u5931\u8D25\uFF1A" +
                CommonUtil.changeExceptionMessage(e.toString());
            target = "mLogin";
        }
        request.setAttribute("Message", message);

        return mapping.findForward(target);
    }


    /**
     * Builds the session's "User" bean from the login id and the already-encoded password. It
     * looks up the operator by both, and the action permissions by name alone.
     */
    private void setUser(HttpSession session, String name, String mima) throws
        DatabaseException
    {
        ActionUserBean bean = new ActionUserBean();
        bean.setName(name);
        POperatorBean operatorBean = DAOFactory.getPOperatorDAO().
            getByLoginIdAndPassword(name, mima);
        bean.setOperator(operatorBean);
        Collection<ActionPermissionBean> actionPermissionBeans = DAOFactory.
            getActionUserPermissionDAO().getActionPermissionsByName(name);
        bean.setActionPermissionBeans(actionPermissionBeans);
        session.setAttribute("User", bean);
    }

    /**
     * Logs the exception and records it as a global Struts error keyed "errors.unknow.error".
     */
    private void saveError(Object object, HttpServletRequest request,
                           Exception e)
    {
        Logger log = (Logger) Logger.getInstance(object.getClass());
        log.error("Action Execution Error!", e);

        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR,
                   new ActionError("errors.unknow.error", e.getMessage()));
        saveErrors(request, errors);
    }

}
