/*
 * Serves reader-facing requests of a Struts library portal: execute reads cmdACT and runs a branch
 * for form or AJAX login, password change, temporary-reader registration, daily sign-in scoring,
 * messages, comments, mobile updates, a zjlib hand-off and logout. Login branches may first sync
 * the reader from a configured external system, then try the regular reader table, then the
 * temporary one, and on success store the bean as "SessionReaderBean", the marker every other
 * branch checks. Failed attempts are counted in the session, or in ConfigCache, and refused after
 * three. AJAX branches write a GBK XML reply and return null; page branches return the forward
 * named by target.
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralLogBean;
import com.telrivo.db.PIntegralBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.ReaderLoginSession;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.sm.SM3Utils;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.MDUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.PasswordUtil;
import com.telrivo.util.ReadSpecialUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.TokenProcessor;
import com.telrivo.util.XmlUtil;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * No instance fields are declared; all per-user state lives in the HttpSession, request
 * attributes, the ConfigCache singleton or the database reached through DAOFactory, and execute is
 * the only entry point.
 */
public class LoginAction
    extends Action {
    /**
     * Dispatches on cmdACT through a chain of equals tests. Branches that write the response
     * themselves, as an XML reply or a redirect, return null so Struts forwards nowhere; the rest
     * set target and fall through to mapping.findForward(target). An exception escaping a branch
     * lands in the outer catch, is printed to stdout, and the method still returns the forward for
     * whatever target held at that moment, which is the empty string when the branch had not set
     * one yet.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        // Shared by all branches as the user-facing text; most branches assign it several times,
        // so only the last assignment reached before the reply is written is what the user sees.
        String message = "";
        // Name of the Struts forward returned at the end. Branches that answer with XML or a
        // redirect never read it, and a cmdACT value matching no branch leaves it empty, so
        // findForward receives "".
        String target = "";
        // Must run before the first parameter is read, because the servlet container decodes the
        // request body with this charset on first access; every XML reply below declares GBK to
        // match.
        request.setCharacterEncoding("GBK");

        // Every branch is chosen with cmdACT.equals, so an empty value matches none of them and
        // ends at the final forward with an empty target.
        String cmdACT = ParamUtil.getParameter(request, "cmdACT");

        try {

            // Normalised to "" so the whitelist test below cannot throw on a null method; ""
            // matches none of the allowed names and is rejected.
            String method = request.getMethod();
            if (method == null) {
                method = "";
            }
            // Only POST, GET, HEAD, TRACE, CONNECT and OPTIONS, compared case-insensitively, go
            // on; anything else, such as PUT or DELETE, gets null back with neither a forward nor
            // a body written.
            if (!method.equalsIgnoreCase("post") &&
                !method.equalsIgnoreCase("get") &&
                !method.equalsIgnoreCase("head") &&
                !method.equalsIgnoreCase("trace") &&
                !method.equalsIgnoreCase("connect") &&
                !method.equalsIgnoreCase("options")) {

               return null;
            }

            // getSession(true) creates the session when none exists, so every branch can use it
            // without a null check; the validate branches may later swap it for a fresh one.
            HttpSession session = request.getSession(true);
            // The remote address is written into each login log and, in the zjlib branches, sent
            // along to the external service.
            String loginIp = request.getRemoteAddr();
            // One timestamp per request, used for login logs, statistic counters and new database
            // rows, so everything written by one request carries the same time.
            Timestamp now = DateUtil.getCurrentCNTimestamp();
            // Collects text returned by the external-system sync calls; only the form login
            // appends it to the message it shows, the other branches overwrite or ignore it.
            String syncReaderMessage = "";

            // Form login. The steps run in a fixed order: choose the return URL, try to sync the
            // reader from an external system, check the per-session attempt counter, verify the
            // password against the regular reader table or, failing that, the temporary reader
            // table, and finally redirect. The redirect happens whether or not the login
            // succeeded.
            if (cmdACT.equals("login")) {
                //读者用户登录

                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdPasswd = ParamUtil.getParameter(request, "rdpasswd");
                String url = ParamUtil.getParameter(request, "url");
                // The Referer header is the default place to send the user back to; a missing
                // header is treated as empty just below.
                String retUrl = request.getHeader("Referer");

                String readerLoginTimes = (String) session.getAttribute(
                    "readerLoginTimes");

                // The page may send url HTML-escaped, so entities are turned back into characters
                // before the local check; for example "list.do?a=1&amp;b=2" becomes
                // "list.do?a=1&b=2".
                url = StringEscapeUtils.unescapeHtml4(url);

                if (retUrl == null) {
                    retUrl = "";
                }

                // With neither a Referer nor a usable url parameter the reader lands on the portal
                // index.
                if (retUrl.length() == 0) {
                    retUrl = "index.do";
                }

                if (url.length() != 0 && isLocalUrl(url)) {
                    retUrl = url;
                }

                boolean isLoginSuccess = false;

                // External sync runs before the local lookup so a reader known only to the other
                // system can be copied in first. The whole block sits in a try whose catch is
                // empty, so a failing sync call leaves the local check to decide on its own.
                try {

                    // isOtherSystem equal to 1 switches the sync on; otherSystemLibrary then picks
                    // which ReaderUtil call runs, and a value matching none of the names below
                    // syncs nothing.
                    int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
                    String otherSystemLibrary = NetOfficeConfig.
                        getOtherSystemLibrary();

                    System.out.println("isOtherSystem:" + isOtherSystem);
                    System.out.println("otherSystemLibrary:" +
                                       otherSystemLibrary);

                    if (isOtherSystem == 1) {
                        if (otherSystemLibrary.equals("nslib")) {
                            String password = ParamUtil.getParameter(request,
                                "password");
                            // For nslib the "password" parameter carries 10 leading characters
                            // that are dropped before syncing; a 16-character value keeps its last
                            // 6 characters, and a value of 10 characters or fewer is passed
                            // unchanged.
                            if (password.length() > 10) {
                                password = password.substring(10);
                            }
                            syncReaderMessage = ReaderUtil.
                                syncNslibReaderMD5_NEW(rdid, password);
                        }
                        else if (otherSystemLibrary.equals("gwlib")) {

                            String password = ParamUtil.getParameter(request,
                                "password");
                            syncReaderMessage = ReaderUtil.syncGwLibReader(rdid,
                                password);
                        }
                        else if (otherSystemLibrary.equals("cqstlib")) {

                            System.out.println("syncCqstLibReader 1");
                            // Unlike the other systems, cqstlib is synced with the rdpasswd field
                            // rather than the separate password field.
                            syncReaderMessage = ReaderUtil.syncCqstLibReader(
                                rdid, rdPasswd);
                            System.out.println("syncCqstLibReader 2");
                        }
                        else if (otherSystemLibrary.equals("opac")) {
                            String password = ParamUtil.getParameter(request,
                                "password");
                            String interlibOpacUrl = NetOfficeConfig.
                                getInterlibOpacUrl();
                            String interlibOpacUrl2 = NetOfficeConfig.
                                getInterlibOpacUrl2();
                            // The primary interlib OPAC address is always tried, and its result
                            // replaces any earlier sync text.
                            syncReaderMessage = ReaderUtil.syncInterlibReader(
                                interlibOpacUrl, rdid, password);

                            System.out.println("interlib syncReaderMessage:" +
                                syncReaderMessage);

                            // A second OPAC address is tried only when configured, and its result
                            // overwrites the first one's, so syncReaderMessage reflects the last
                            // call only.
                            if (interlibOpacUrl2.length() != 0) {
                                syncReaderMessage = ReaderUtil.
                                    syncInterlibReader(interlibOpacUrl2, rdid,
                                    password);
                                System.out.println("interlib syncReaderMessage2:" +
                                    syncReaderMessage);
                            }

                        }
                        else if (otherSystemLibrary.equals("interlibScore")) {
                            String password = ParamUtil.getParameter(request,
                                "password");
                            String libraryCodes = NetOfficeConfig.
                                getLibraryCodes();
                            String libraryCodes2 = NetOfficeConfig.
                                getLibraryCodes2();
                            String otherSystemSyncUrl = NetOfficeConfig.
                                getOtherSystemSyncUrl();
                            String otherSystemSyncUrl2 = NetOfficeConfig.
                                getOtherSystemSyncUrl2();

                            // interlibScore always syncs against the first library-code and URL
                            // pair.
                            syncReaderMessage = ReaderUtil.
                                syncInterlibServerReader(rdid, password,
                                                         libraryCodes,
                                                         otherSystemSyncUrl);

                            // The second pair is used only when both its library codes and its URL
                            // are non-empty; as with opac, its result replaces the first.
                            if (libraryCodes2.length() != 0 &&
                                otherSystemSyncUrl2.length() != 0) {
                                syncReaderMessage = ReaderUtil.
                                    syncInterlibServerReader(rdid, password,
                                    libraryCodes2,
                                    otherSystemSyncUrl2);
                            }

                        }
                    }

                    // SSO sync runs whenever an SSO server URL is configured, independently of
                    // isOtherSystem; its return value is not used.
                    String ssoServerUrl = NetOfficeConfig.getSsoServerUrl();
                    if (ssoServerUrl.length() != 0) {
                        ReaderUtil.syncSsoReader(rdid, rdPasswd);
                    }
                }
                catch (Exception ex) {

                }

                // getBean throws ObjectNotFoundException when the rdid is not a regular reader;
                // the catch below then retries the same rdid against the temporary reader table.
                // Any other exception falls through to the generic catch, which shows its
                // toString().
                try {
                    ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(
                        rdid);

                    // A null stored password becomes "", so the equals tests below compare strings
                    // instead of throwing.
                    String password = StringUtil.getEmptyStringIfNull(
                        readerBean.getRdpasswd());
                    String mobile = readerBean.getRdloginid();
                    String libcode = readerBean.getRdlib();
                    if (mobile == null) {
                        mobile = "";
                    }
                    mobile = mobile.trim();

                    //保护验证错误3次
                    int loginTimes = 0;
                    // The counter is kept as a String in the session under "readerLoginTimes", per
                    // browser session and not per rdid. It is raised before the password is
                    // checked, so every attempt counts: stored "2" lets this attempt through and
                    // stores "3", and the next attempt in the same session is refused. A
                    // successful login resets it to "0".
                    if (readerLoginTimes != null) {
                        loginTimes = Integer.parseInt(readerLoginTimes);
                    }
                    if (loginTimes >= 3) {
                        message = "验证超过3次，请关闭当前浏览器，重新输入。";
                        // This BadInputException is caught by the generic catch of this branch,
                        // which replaces message with the exception's toString(), so the lockout
                        // text reaches the user through that path.
                        throw new BadInputException(message);
                    }
                    loginTimes++;
                    session.setAttribute("readerLoginTimes",
                                         String.valueOf(loginTimes));
                    //保护逻辑结束

                    boolean isValidatePassword = false;

                    // The stored password format is chosen globally. With isCompanySmPassword 1
                    // the stored value must equal SM3Encrypt of the submitted rdpasswd. Otherwise
                    // the submission passes if it equals MD5 of the stored value or the stored
                    // value itself, so a stored "abc" accepts either "abc" or MD5("abc").
                    if (NetOfficeConfig.getIsCompanySmPassword() == 1) {
                        if (password.equals(SM3Utils.SM3Encrypt(rdPasswd))) {
                            isValidatePassword = true;
                        }
                    }
                    else {
                        if (rdPasswd.equals(MD5.MD5Encode(password)) ||
                            rdPasswd.equals(password)) {
                            isValidatePassword = true;
                        }
                    }

                    if (!isValidatePassword) {
                        message = "密码错误！";
                    }
                    else {
                        // After a correct password the card state decides: the messages tie 3, 4
                        // and 5 to a card reported lost, suspended and cancelled, and each blocks
                        // login. Every other value logs in.
                        if (readerBean.getRdcfstate() == 3) {
                            message = "证号处于挂失状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 4) {
                            message = "证号处于暂停状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 5) {
                            message = "证号处于注销状态，不允许登录！";
                        }
                        else {
                            // userFlag 1 marks a regular reader and 0 a temporary one;
                            // updateMobile and sign read it later to choose which DAO to write
                            // through.
                            readerBean.setUserFlag(1);
                            // "SessionReaderBean" is the login marker every other branch checks;
                            // storing it is what makes the user logged in.
                            session.setAttribute("SessionReaderBean", readerBean);
                            session.setAttribute("readerLoginTimes",
                                                 String.valueOf(0));
                            isLoginSuccess = true;
                            // The login log is written before the statistic counter; the counter
                            // call has its own empty catch, so a counter failure never undoes a
                            // completed login.
                            SystemUtil.createLoginLog(rdid, libcode, loginIp, now);

                            try {
                                SystemUtil.increaseStatFieldCount(now,
                                    "web_login_count");
                            }
                            catch (Exception ex1) {
                            }
                        }
                    }

                }
                catch (ObjectNotFoundException ex) {
                    //查找临时读者

                    try {
                        // Temporary readers are the online-registered accounts; they are looked up
                        // only when the regular table has no such rdid.
                        ReaderBean readerBean = DAOFactory.getReaderDAO().
                            getTmpReaderBean(rdid);
                        String libcode = readerBean.getRdlib();
                        String password = readerBean.getRdpasswd();
                        if (password == null) {
                            password = "";
                        }

                        // Login is refused only when both the reader's actionState and the
                        // branch's isLoginState are 0; either one being non-zero lets the password
                        // check run.
                        int isLoginState = ConfigUtil.getIsLoginState(libcode);
                        if (readerBean.getActionState() == 0 && isLoginState == 0) {
                            message = "帐号：" + rdid + "还未开通，不允许登录！";
                        }
                        else {

                            boolean isValidatePassword = false;

                            // Same two-scheme password test as for regular readers, but temporary
                            // readers get no card-state check afterwards.
                            if (NetOfficeConfig.getIsCompanySmPassword() == 1) {
                                if (password.equals(SM3Utils.SM3Encrypt(rdPasswd))) {
                                    isValidatePassword = true;
                                }
                            }
                            else {
                                if (rdPasswd.equals(MD5.MD5Encode(password)) ||
                                    rdPasswd.equals(password)) {
                                    isValidatePassword = true;
                                }
                            }

                            if (!isValidatePassword) {
                                message = "密码错误！";
                            }
                            else {
                                // userFlag 0 marks the session bean as a temporary reader for the
                                // later branches.
                                readerBean.setUserFlag(0);
                                session.setAttribute("SessionReaderBean",
                                                     readerBean);
                                session.setAttribute("readerLoginTimes",
                                    String.valueOf(0));
                                isLoginSuccess = true;
                                SystemUtil.createLoginLog(rdid, libcode, loginIp, now);

                                try {
                                    SystemUtil.increaseStatFieldCount(now,
                                        "web_login_count");
                                }
                                catch (Exception ex2) {
                                }
                            }
                        }
                    }
                    catch (ObjectNotFoundException ex3) {
                        // Reached only when the rdid is in neither table; the message names the
                        // rdid.
                        message = "找不到证号为：" + rdid + "的读者！";
                    }
                }
                catch (Exception ex2) {
                    // Also receives the lockout BadInputException thrown above, shown through its
                    // toString().
                    message = ex2.toString();
                }

                // Sync text from the external system is appended after the local outcome, so both
                // reach the request attribute.
                message += syncReaderMessage;
                // The message is passed through filterForbiddenString before it is exposed as a
                // request attribute.
                request.setAttribute("Message",
                                     StringUtil.filterForbiddenString(message));

                // The redirect is unconditional: success and failure both end here, and whether
                // the user is logged in is carried only by the session.
                response.sendRedirect(retUrl);

            }
            else if (cmdACT.equals("changeLibcode")) {
                //改变当前分馆
                String libcode = ParamUtil.getParameter(request, "libcode");
                // Sets the branch the session is browsing. A value flagged by either
                // forbidden-content check is replaced with "", which is still stored, and the
                // reply below is fixed at state 1 with an empty message whatever libcode ended up
                // being.
                if (StringUtil.isForbiddenString(libcode)) {
                    libcode = "";
                }
                if (StringUtil.isForbiddenChar(libcode)) {
                    libcode = "";
                }
                session.setAttribute("SessionLibcode", libcode);

                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>1</state>\n");
                xmlBuff.append("<message></message>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("myLibrary")) {
                //我的图书馆
                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");
                // Gate for the personal library page: without a session reader the login forward
                // is used instead.
                if (readerBean == null) {
                    target = "login";
                }
                else {
                    target = "myLibrary";
                }
            }
            else if (cmdACT.equals("myService")) {
                //我的空间
                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");
                // Same gate as myLibrary, leading to the myService forward.
                if (readerBean == null) {
                    target = "login";
                }
                else {
                    target = "myService";
                }
            }
            else if (cmdACT.equals("preChangePassword")) {
                //跳转改旧密码页面
                target = "preChangePassword";
                // Opens the change-password form with an empty message and both flags 0, the same
                // attributes webChangePassword sets after a submission.
                request.setAttribute("Message", message);
                request.setAttribute("IsSuccess", 0);
                request.setAttribute("IsCanAutoLogin", 0);
            }
            else if (cmdACT.equals("webChangePassword")) {
                // Password change from the web form. Checks run in order and the first failure
                // sets the message: attempt counter, captcha, optional token, old password,
                // cancelled card, weak new password. Only when all pass is the new value written,
                // and every outcome is shown on the preChangePassword forward.
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                String newRdpasswd = ParamUtil.getParameter(request,
                    "newRdpasswd");
                String validateCode = ParamUtil.getParameter(request,
                    "validateCode");
                // Shares the "loginValidateTimes" counter with the loginValidate branch, so
                // failures in one count against the other within the same session.
                String sessionLoginTimes = (String) session.getAttribute(
                    "loginValidateTimes");
                int isCanAutoLogin = 0;

                String sessionCode = (String) session.getAttribute(
                    "validateCode");
                if (sessionCode == null) {
                    sessionCode = "";
                }
                //判断是否验证token
                int isValidateToken = NetOfficeConfig.getIsValidateToken();
                int isCompanySmPassword = NetOfficeConfig.getIsCompanySmPassword();

                TokenProcessor tokemProcessor = TokenProcessor.getInstance();

                // Keeps the plain new password, because newRdpasswd may be replaced by a hash
                // below and the strength check must see what the user typed.
                String newPassword = newRdpasswd;

                // The stored form depends on two switches. With isChangeMD5 1 and SM off, both old
                // and new become MD5 hex. With SM on, both become SM3Encrypt of the MD5 value,
                // whatever isChangeMD5 says. With both off they stay as typed. The old value is
                // hashed the same way so it can be compared with the stored one.
                if (NetOfficeConfig.getIsChangeMD5() == 1 && isCompanySmPassword == 0) {
                    //旧密码和新密码都做MD5加密
                    rdpasswd = MD5.MD5Encode(rdpasswd);
                    newRdpasswd = MD5.MD5Encode(newRdpasswd);
                }
                if (isCompanySmPassword == 1) {
                    //旧密码和新密码先做MD5加密，再做SM3加密
                    rdpasswd = MD5.MD5Encode(rdpasswd);
                    rdpasswd = SM3Utils.SM3Encrypt(rdpasswd);
                    newRdpasswd = MD5.MD5Encode(newRdpasswd);
                    newRdpasswd = SM3Utils.SM3Encrypt(newRdpasswd);
                }

                try {

                    // Same three-attempt rule as the form login: the counter goes up before
                    // anything is checked and is reset to "0" only after a successful change.
                    int loginTimes = 0;
                    if (sessionLoginTimes != null) {
                        loginTimes = Integer.parseInt(sessionLoginTimes);
                    }
                    if (loginTimes >= 3) {
                        message = "验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。";
                        throw new BadInputException(message);
                    }
                    loginTimes++;
                    session.setAttribute("loginValidateTimes",
                                         String.valueOf(loginTimes));

                    // For an rdid not in the regular table this throws ObjectNotFoundException,
                    // and the temporary-reader catch below takes over.
                    ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(
                        rdid);
                    String libcode = readerBean.getRdlib();
                    String password = StringUtil.getEmptyStringIfNull(
                        readerBean.getRdpasswd());
                    String mobile = readerBean.getRdloginid();

                    if (mobile == null) {
                        mobile = "";
                    }
                    mobile = mobile.trim();

                    // A blank code is refused even when the session holds no code, since a missing
                    // session code becomes "" and would otherwise match. Each captcha mismatch
                    // replaces the session code with four fresh digits, for example "0472"; digits
                    // are concatenated as strings, so leading zeros are kept.
                    if (!validateCode.equals(sessionCode) ||
                        validateCode.length() == 0) {
                        message = "验证码输入错误。";
                        String sRand = "";
                        Random random = new SecureRandom();
                        for (int i = 0; i < 4; i++) {
                            String rand = String.valueOf(random.nextInt(10));
                            sRand += rand;
                        }
                        session.setAttribute("validateCode", sRand);
                    }
                    else if (isValidateToken == 1 &&
                             !tokemProcessor.isTokenValid(request,
                                 "web.changepassword.TOKEN", true)) {
                        // The token check runs only when isValidateToken is 1, and only after the
                        // captcha has matched.
                        message = "token验证失败！请重新刷新页面。";
                    }
                    else if (!rdpasswd.equals(MD5.MD5Encode(password)) &&
                             !rdpasswd.equals(password)) {
                        // rdpasswd has already been hashed as configured, so it matches when it
                        // equals MD5 of the stored value or the stored value itself; with SM on,
                        // the stored SM3 value equals the hashed old password directly.
                        message = "证号或旧的密码错误！";
                    }
                    else if (readerBean.getRdcfstate() == 5) {
                        // Only a cancelled card blocks the change; lost or suspended cards may
                        // still change the password but are not logged in afterwards.
                        message = "证号处于注销状态，不允许允许修改密码！";
                    }
                    else if (PasswordUtil.isWeakPassword(newPassword)) {
                        // Strength is judged on the plain new password kept above; the message
                        // states the expected rule of at least 8 characters with upper- and
                        // lower-case letters and digits.
                        message = "新的密码是弱密码，密码字符串必须是8位或8位以上，并包含大小写字母、数字！";
                    }
                    else {

                        // The change date is stored as a formatted string; validateReader reads it
                        // back with getUpdatePasswdDate to decide whether the password has
                        // expired.
                        String updatePasswdDate = DateUtil.formatDate(now);

                        DAOFactory.getReaderDAO().changeRdPw(rdid,
                            newRdpasswd);
                        DAOFactory.getReaderDAO().updateUpdatePasswdDate(
                            rdid, updatePasswdDate);
                        message = "密码修改成功！";
                        // After a change the reader is logged in automatically unless the card
                        // state is 3, 4 or 5; the bean is fetched again so the session holds the
                        // record as it stands after the update.
                        if (readerBean.getRdcfstate() != 3 &&
                            readerBean.getRdcfstate() != 4 &&
                            readerBean.getRdcfstate() != 5) {
                            isCanAutoLogin = 1;
                            readerBean = DAOFactory.getReaderDAO().getBean(
                                rdid);
                            readerBean.setUserFlag(1);
                            session.setAttribute("SessionReaderBean",
                                                 readerBean);
                            try {
                                SystemUtil.increaseStatFieldCount(now,
                                    "web_login_count");
                            }
                            catch (Exception ex1) {
                            }
                            SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                        }
                        // Reset after every successful change, including those without auto-login.
                        session.setAttribute("loginValidateTimes",
                                             String.valueOf(0));
                    }

                }
                catch (ObjectNotFoundException ex) {
                    //查找临时读者
                    try {
                        // For temporary readers the old password and the new password's strength
                        // are checked, then the temporary table is updated.
                        ReaderBean readerBean = DAOFactory.getReaderDAO().
                            getTmpReaderBean(rdid);
                        String libcode = readerBean.getRdlib();

                        if (!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd())) &&
                            !rdpasswd.equals(readerBean.getRdpasswd())) {
                            message = "证号或旧的密码错误！";
                        }
                        else if (PasswordUtil.isWeakPassword(newPassword)) {
                            message = "新的密码是弱密码，密码字符串必须是8位或8位以上，并包含大小写字母、数字！";
                        }
                        else {

                            // The new password is written through the temporary-reader DAO, while
                            // the reload below goes through getReaderDAO().getTmpReaderBean.
                            DAOFactory.getTmpReaderDAO().updatePassword(rdid,
                                newRdpasswd);

                            message = "密码修改成功！";

                            // Auto-login after the change happens only for accounts whose
                            // actionState is 1, and the session bean gets userFlag 0.
                            if (readerBean.getActionState() == 1) {
                                readerBean = DAOFactory.getReaderDAO().
                                    getTmpReaderBean(rdid);
                                isCanAutoLogin = 1;
                                readerBean.setUserFlag(0);
                                session.setAttribute("SessionReaderBean",
                                                     readerBean);
                                session.setAttribute("loginTimes", String.valueOf(0));

                                try {
                                    SystemUtil.increaseStatFieldCount(now,
                                        "web_login_count");
                                }
                                catch (Exception ex1) {
                                }
                                SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                            }
                            session.setAttribute("loginValidateTimes",
                                                 String.valueOf(0));
                        }

                    }
                    catch (ObjectNotFoundException ex3) {
                        // The same text as a wrong old password is used when the rdid exists
                        // nowhere, so the reply does not tell the two cases apart.
                        message = "证号或旧的密码错误！";
                    }

                }
                catch (Exception ex2) {
                    // Any other failure, including the lockout BadInputException, goes through
                    // changeExceptionMessage before display.
                    message = CommonUtil.changeExceptionMessage(ex2.toString());
                }
                // Every outcome ends on the same form; IsSuccess is always 0 and only
                // IsCanAutoLogin varies.
                target = "preChangePassword";
                request.setAttribute("Message", message);
                request.setAttribute("IsSuccess", 0);
                request.setAttribute("IsCanAutoLogin", isCanAutoLogin);
            }
            else if (cmdACT.equals("loginValidate")) {
                //读者用户登录

                String rdid = ParamUtil.getParameter(request, "rdid");
                // AJAX login check answered with XML. It has no external sync and no captcha, and
                // its attempt counter is the "loginValidateTimes" session value shared with
                // webChangePassword.
                String rdPasswd = ParamUtil.getParameter(request, "rdpasswd");

                String sessionLoginTimes = (String) session.getAttribute(
                    "loginValidateTimes");

                int state = 0;

                // rdid arrives URL-encoded as UTF-8; for example "a%2Bb" decodes to "a+b", and an
                // unencoded "+" would decode to a space.
                rdid = URLDecoder.decode(rdid, "UTF-8");

                try {

                    // Raised before the password check and reset to "0" on success, so three
                    // failures in one session block further tries.
                    int loginTimes = 0;
                    if (sessionLoginTimes != null) {
                        loginTimes = Integer.parseInt(sessionLoginTimes);
                    }
                    if (loginTimes >= 3) {
                        message = "验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。";
                        throw new BadInputException(message);
                    }
                    loginTimes++;
                    session.setAttribute("loginValidateTimes",
                                         String.valueOf(loginTimes));

                    ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(
                        rdid);
                    String libcode = readerBean.getRdlib();
                    String password = StringUtil.getEmptyStringIfNull(
                        readerBean.getRdpasswd());
                    String mobile = readerBean.getRdloginid();
                    if (mobile == null) {
                        mobile = "";
                    }
                    mobile = mobile.trim();

                    boolean isValidatePassword = false;

                    // Same two-scheme password test as the form login.
                    if (NetOfficeConfig.getIsCompanySmPassword() == 1) {
                        if (password.equals(SM3Utils.SM3Encrypt(rdPasswd))) {
                            isValidatePassword = true;
                        }
                    }
                    else {
                        if (rdPasswd.equals(MD5.MD5Encode(password)) ||
                            rdPasswd.equals(password)) {
                            isValidatePassword = true;
                        }
                    }

                    if (!isValidatePassword) {
                        message = "密码错误！";
                    }
                    else {
                        // Card states 3, 4 and 5 block login with their own messages, but state
                        // stays 0 in all three cases, so the reply separates them only through
                        // message.
                        if (readerBean.getRdcfstate() == 3) {
                            message = "证号处于挂失状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 4) {
                            message = "证号处于暂停状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 5) {
                            message = "证号处于注销状态，不允许登录！";
                        }
                        else {
                            readerBean.setUserFlag(1);
                            session.setAttribute("SessionReaderBean", readerBean);
                            session.setAttribute("loginValidateTimes",
                                                 String.valueOf(0));
                            state = 1;
                            try {
                                SystemUtil.increaseStatFieldCount(now,
                                    "web_login_count");
                            }
                            catch (Exception ex1) {

                            }
                            SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                        }
                    }
                }
                catch (ObjectNotFoundException ex) {
                    //查找临时读者

                    try {
                        // Temporary-reader fallback. Unlike the form login, an actionState of 0
                        // refuses login here regardless of the branch's isLoginState setting.
                        ReaderBean readerBean = DAOFactory.getReaderDAO().
                            getTmpReaderBean(rdid);
                        String libcode = readerBean.getRdlib();
                        String password = StringUtil.
                            getEmptyStringIfNull(readerBean.getRdpasswd());

                        if (readerBean.getActionState() == 0) {
                            message = "帐号：" + rdid + "还未开通，不允许登录！";
                        }
                        else {

                            boolean isValidatePassword = false;

                            if (NetOfficeConfig.getIsCompanySmPassword() == 1) {
                                if (password.equals(SM3Utils.SM3Encrypt(rdPasswd))) {
                                    isValidatePassword = true;
                                }
                            }
                            else {
                                if (rdPasswd.equals(MD5.MD5Encode(password)) ||
                                    rdPasswd.equals(password)) {
                                    isValidatePassword = true;
                                }
                            }

                            if (!isValidatePassword) {
                                message = "密码错误！";
                            }
                            else {
                                readerBean.setUserFlag(0);
                                session.setAttribute("SessionReaderBean",
                                                     readerBean);
                                session.setAttribute("loginTimes",
                                    String.valueOf(0));
                                state = 1;

                                try {
                                    SystemUtil.increaseStatFieldCount(now,
                                        "web_login_count");
                                }
                                catch (Exception ex1) {

                                }
                                SystemUtil.createLoginLog(rdid, libcode, loginIp, now);

                            }
                        }

                    }
                    catch (ObjectNotFoundException ex3) {
                        message = "找不到证号为：" + rdid + "的读者！";
                    }

                }
                catch (Exception ex2) {
                    // Lockout and unexpected failures alike put the exception's toString() into
                    // message while state stays 0.
                    message = ex2.toString();
                }

                // The reply carries state, 1 on success and otherwise 0, with the message text
                // inserted as is.
                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + state + "</state>\n");
                xmlBuff.append("<message>" + message + "</message>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("validateReader")) {
                //验证读者用户登录

                String rdid = ParamUtil.getParameter(request, "rdid");
                // Main AJAX login. Reply state codes: 1 logged in, 2 locked out, 3 wrong
                // credentials or unknown reader, 4 card lost, suspended or cancelled, 7 account
                // not activated, 9 unexpected error, 10 captcha mismatch or password expired. Only
                // the state is sent back; message is never part of this branch's reply.
                String rdPasswd = ParamUtil.getParameter(request, "rdpasswd");
                String validateCode = ParamUtil.getParameter(request,
                    "validateCode");
                String timestamp = ParamUtil.getParameter(request, "timestamp");

                // The attempt record starts as the session's ReaderLoginSession; when
                // loginFailLimitMinute is non-zero, a record for this rdid held in ConfigCache
                // replaces it, so the count survives a new browser session.
                ReaderLoginSession readerLoginSession = (ReaderLoginSession)
                    session.getAttribute("ReaderLoginSession");
                int logoinLimitTime = NetOfficeConfig.getLoginFailLimitMinute();
                if (logoinLimitTime != 0) {
                    ReaderLoginSession l_readerLoginSession = ConfigCache.
                        getInstance().getReaderLoginSession(rdid);
                    if (l_readerLoginSession != null) {
                        readerLoginSession = l_readerLoginSession;
                    }
                }

                int state = 0;

                System.out.println("AAAAAAAAAAAAAAA rdid:" + rdid);

                // rdid and the password parameter arrive encoded and are turned back into plain
                // text with MDUtil.decodeString; rdpasswd is left as sent.
                rdid = MDUtil.decodeString(rdid);

                String password = ParamUtil.getParameter(request, "password");

                password = MDUtil.decodeString(password);

                // Same 10-character prefix rule as the nslib sync in the form login, applied here
                // to the decoded password used in every comparison below.
                if (password.length() > 10) {
                    password = password.substring(10);
                }

                try {
                    int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
                    String otherSystemLibrary = NetOfficeConfig.
                        getOtherSystemLibrary();

                    System.out.println("AAAAAAAAAAAAAAA isOtherSystem:" +
                                       isOtherSystem);
                    System.out.println("AAAAAAAAAAAAAAA otherSystemLibrary:" +
                                       otherSystemLibrary);

                    // The sync calls here can also change rdPasswd: nslib with isEncrypt 1 and
                    // cqstlib both replace it with MD5 of the decoded password, and that replaced
                    // value is what the local check and the SSO sync below compare with.
                    if (isOtherSystem == 1) {

                        if (otherSystemLibrary.equals("nslib")) {
                            if (NetOfficeConfig.getIsEncrypt() == 1) {
                                rdPasswd = MD5.MD5Encode(password);
                            }
                            // The nslib result goes into message rather than syncReaderMessage;
                            // neither is part of this branch's XML reply.
                            message = ReaderUtil.
                                syncNslibReaderMD5_NEW(rdid, password);

                            System.out.println("BBBBBBBBBBBB message:" +
                                               message);
                        }
                        else if (otherSystemLibrary.equals("cqstlib")) {
                            System.out.println("syncCqstLibReader --------------------------------------web start--------------------------------------------");
                            rdPasswd = MD5.MD5Encode(password);
                            syncReaderMessage = ReaderUtil.syncCqstLibReader(
                                rdid, rdPasswd);
                            System.out.println("syncCqstLibReader --------------------------------------web end--------------------------------------------");
                        }else if (otherSystemLibrary.equals("zhongtai")) {
                            System.out.println("syncZhongTaiReader --------------------------------------zhongtai web start--------------------------------------------");
                            // zhongtai is handled only in this branch and receives the decoded
                            // password.
                            syncReaderMessage = ReaderUtil.syncZhongTaiReader(
                                rdid, password);
                            System.out.println("syncZhongTaiReader --------------------------------------zhongtai web end--------------------------------------------");
                        }
                        else if (otherSystemLibrary.equals("gwlib")) {
                            syncReaderMessage = ReaderUtil.syncGwLibReader(rdid,
                                password);
                            System.out.println("syncReaderMessage:" +
                                           syncReaderMessage);
                        }
                        else if (otherSystemLibrary.equals("opac")) {
                            String interlibOpacUrl = NetOfficeConfig.
                                getInterlibOpacUrl();
                            String interlibOpacUrl2 = NetOfficeConfig.
                                getInterlibOpacUrl2();
                            syncReaderMessage = ReaderUtil.syncInterlibReader(
                                interlibOpacUrl, rdid, password);

                            System.out.println("interlib syncReaderMessage:" +
                                syncReaderMessage);

                            if (interlibOpacUrl2.length() != 0) {
                                syncReaderMessage = ReaderUtil.
                                    syncInterlibReader(interlibOpacUrl2, rdid,
                                    password);
                                System.out.println("interlib syncReaderMessage2:" +
                                    syncReaderMessage);
                            }

                        }
                        else if (otherSystemLibrary.equals("interlibScore")) {
                            String libraryCodes = NetOfficeConfig.
                                getLibraryCodes();
                            String libraryCodes2 = NetOfficeConfig.
                                getLibraryCodes2();
                            String otherSystemSyncUrl = NetOfficeConfig.
                                getOtherSystemSyncUrl();
                            String otherSystemSyncUrl2 = NetOfficeConfig.
                                getOtherSystemSyncUrl2();

                            syncReaderMessage = ReaderUtil.
                                syncInterlibServerReader(rdid, password,
                                    libraryCodes,
                                    otherSystemSyncUrl);

                            if (libraryCodes2.length() != 0 &&
                                otherSystemSyncUrl2.length() != 0) {
                                syncReaderMessage = ReaderUtil.
                                    syncInterlibServerReader(rdid, password,
                                    libraryCodes2,
                                    otherSystemSyncUrl2);
                            }

                        }
                    }
                    // The SSO sync receives rdPasswd, which may already have been replaced by an
                    // MD5 value above.
                    String ssoServerUrl = NetOfficeConfig.getSsoServerUrl();
                    if (ssoServerUrl.length() != 0) {
                        ReaderUtil.syncSsoReader(rdid, rdPasswd);
                    }
                }
                catch (Exception ex5) {
                    // Sync failures are printed and ignored; the local check still decides the
                    // outcome.
                    System.out.println("ccccccccccc Exception:" + ex5);
                }

                try {

                    //保护验证错误3次
                    int loginTimes = 0;
                    // Defaults to now; for a record already tracking this rdid it is replaced by
                    // that record's stored time, which is what the lockout window below is
                    // measured from.
                    Timestamp lastLoginTime = DateUtil.getCurrentCNTimestamp();

                    // A record for the same rdid keeps its count and its stored time. A record for
                    // a different rdid, or none at all, is replaced by a fresh one for this rdid
                    // with count 0, stamped now.
                    if (readerLoginSession != null) {
                        String loginRdid = readerLoginSession.getRdid();
                        if (loginRdid == null) {
                            loginRdid = "";
                        }
                        if (loginRdid.equals(rdid)) {
                            loginTimes = readerLoginSession.getLoginCount();
                        }
                        else {
                            readerLoginSession = new ReaderLoginSession();
                            readerLoginSession.setRdid(rdid);
                            readerLoginSession.setLoginTime(lastLoginTime);
                        }
                        lastLoginTime = readerLoginSession.getLoginTime();
                    }
                    else {
                        readerLoginSession = new ReaderLoginSession();
                        readerLoginSession.setRdid(rdid);
                        readerLoginSession.setLoginTime(lastLoginTime);
                    }

                    String sessionCode = (String) session.getAttribute(
                        "validateCode");
                    if (sessionCode == null) {
                        sessionCode = "";
                    }

                    // The captcha is enforced only when isCancelValidateCode is 0. A mismatch sets
                    // state 10, issues four fresh digits and throws; the BadInputException catch
                    // at the end leaves state 10 untouched. Because this runs before the counter
                    // is raised, a wrong captcha does not use up a login attempt.
                    if (validateCode.equals(sessionCode) == false &&
                        NetOfficeConfig.getIsCancelValidateCode() == 0) {
                        message = "验证码输入有误。";
                        state = 10;

                        String sRand = "";
                        Random random = new SecureRandom();
                        for (int i = 0; i < 4; i++) {
                            String rand = String.valueOf(random.nextInt(10));
                            sRand += rand;
                        }
                        session.setAttribute("validateCode", sRand);

                        throw new BadInputException(message);
                    }

                    // With a lockout window configured, the count held in ConfigCache for the
                    // decoded rdid overrides the session count, and no cached record means a count
                    // of 0.
                    if (logoinLimitTime != 0) {
                        ReaderLoginSession l_readerLoginSession = ConfigCache.
                            getInstance().getReaderLoginSession(rdid);
                        if (l_readerLoginSession != null) {
                            loginTimes = l_readerLoginSession.getLoginCount();
                        }
                        else {
                            loginTimes = 0;
                        }
                    }

                    // At three or more counted attempts, state 2 is set before any further check,
                    // so every throw inside this block reports a lockout.
                    if (loginTimes >= 3) {

                        state = 2;

                        Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
                        // loginFailLimitMin from ConfigUtil is a separate switch from
                        // loginFailLimitMinute; at 0 or below a lockout is final for this attempt
                        // and no window is considered.
                        int loginFailLimitMin = ConfigUtil.getConfigNumberByName(
                            "loginFailLimitMin");
                        System.out.println("loginFailLimitMin:" +
                                           loginFailLimitMin);

                        if (loginFailLimitMin <= 0) {
                            message = "验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。";
                            throw new BadInputException(message);
                        }

                        System.out.println("getMinuteInRange:" + DateUtil.getMinuteInRange(lastLoginTime.getTime(), nowTime.getTime()));

                        ReaderLoginSession l_readerLoginSession = ConfigCache.
                            getInstance().getReaderLoginSession(rdid);
                        // With a cached record, the window is measured from its loginTime. Example
                        // with a 30-minute window and a record stamped at 10:00: at 10:20 the 20
                        // minutes are below 30 and login is refused; at 10:31 the count restarts
                        // at 0 and the record is restamped, so this attempt becomes number 1.
                        if (l_readerLoginSession != null) {

                            if (DateUtil.getMinuteInRange(l_readerLoginSession.
                                                          getLoginTime().getTime(),
                                    nowTime.getTime()) <
                                logoinLimitTime) {
                                message = "登录失败次数超过3次，限制登录" +
                                    logoinLimitTime + "分钟！";
                                throw new BadInputException(
                                    "验证失败超过3次，限制登录" + logoinLimitTime +
                                    "分钟！");
                            }
                            else if (logoinLimitTime != 0) {
                                loginTimes = 0;
                                readerLoginSession.setLoginTime(nowTime);
                            }
                            else {
                                message = "验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。";
                                throw new BadInputException(message);
                            }

                        }
                    }

                    // The count is raised and saved to both the session and ConfigCache before the
                    // password is checked, so every attempt counts; it is reset to 0 only by a
                    // successful login.
                    loginTimes++;
                    readerLoginSession.setLoginCount(loginTimes);
                    session.setAttribute("ReaderLoginSession",
                                         readerLoginSession);
                    ConfigCache.getInstance().putReaderLoginSession(
                        readerLoginSession);
                    //保护逻辑结束

                    ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(
                        rdid);
                    String dbPassword = StringUtil.getEmptyStringIfNull(
                        readerBean.getRdpasswd());
                    String mobile = readerBean.getRdloginid();
                    String libcode = readerBean.getRdlib();

                    if (mobile == null) {
                        mobile = "";
                    }
                    mobile = mobile.trim();

                    // Password expiry applies only when changePasswordDay is positive. A reader
                    // with no recorded change date is treated as expired, and otherwise
                    // DateUtil.isOverTime decides from the stored date and the day limit.
                    int isChangePasswordOverTime = 0;
                    int changePasswordDay = NetOfficeConfig.getChangePasswordDay();
                    if (changePasswordDay > 0) {
                        String updatePasswordDate = DAOFactory.getReaderDAO().
                            getUpdatePasswdDate(rdid);
                        if (updatePasswordDate == null) {
                            updatePasswordDate = "";
                        }
                        updatePasswordDate = updatePasswordDate.trim();

                        System.out.println("updatePasswordDate:" +
                                           updatePasswordDate);

                        if (updatePasswordDate.length() != 0) {
                            if (DateUtil.isOverTime(updatePasswordDate,
                                                    changePasswordDay) == true) {
                                isChangePasswordOverTime = 1;
                            }
                        }
                        else {
                            isChangePasswordOverTime = 1;
                        }

                    }

                    // SM mode accepts only a stored value equal to SM3Encrypt of MD5 of the
                    // decoded password, matching what webChangePassword stores. Otherwise any of
                    // four forms passes: rdPasswd equal to MD5 of the stored value, to MD5 of the
                    // stored value followed by the timestamp parameter, or to the stored value, or
                    // MD5 of the decoded password equal to the stored value. With stored "abc" and
                    // timestamp "123", MD5("abc123") is accepted.
                    boolean isValidatePassword = false;

                    if (NetOfficeConfig.getIsCompanySmPassword() == 1) {
                        String snPassword = MD5.MD5Encode(password);
                        if (dbPassword.equals(SM3Utils.SM3Encrypt(snPassword))) {
                            isValidatePassword = true;
                        }
                    }
                    else {
                        if (rdPasswd.equals(MD5.MD5Encode(dbPassword)) ||
                            rdPasswd.equals(MD5.MD5Encode(dbPassword + timestamp)) ||
                            rdPasswd.equals(dbPassword) ||
                            MD5.MD5Encode(password).equals(dbPassword)) {
                            isValidatePassword = true;
                        }
                    }

                    if (!isValidatePassword) {
                        state = 3;
                        message = "证号或密码错误！";
                    }
                    else {
                        // Card states are checked after the password and all of 3, 4 and 5 report
                        // state 4; expiry is checked last and only blocks a reader whose card is
                        // usable.
                        if (readerBean.getRdcfstate() == 3) {
                            state = 4;
                            message = "证号处于挂失状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 4) {
                            state = 4;
                            message = "证号处于暂停状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 5) {
                            state = 4;
                            message = "证号处于注销状态，不允许登录！";
                        }
                        else if (isChangePasswordOverTime == 1) {
                            // Expired passwords reuse state 10, the same code as a captcha
                            // mismatch.
                            state = 10;
                            message = "您上次修改的密码已过" + changePasswordDay + "天，请修改！";
                        }
                        else {
                            readerBean.setUserFlag(1);
                            // The old session is invalidated and a new one created before the bean
                            // is stored, so a successful login always gets a new session; the
                            // local variable is reassigned so the lines after it write into the
                            // new session.
                            request.getSession().invalidate();
                            session = request.getSession(true);
                            session.setAttribute("SessionReaderBean",
                                                 readerBean);
                            // The attempt record is removed from the session and its count reset
                            // to 0 in ConfigCache, ending any lockout for this rdid.
                            session.setAttribute("ReaderLoginSession", null);
                            readerLoginSession.setLoginCount(0);
                            ConfigCache.getInstance().putReaderLoginSession(
                                readerLoginSession);
                            state = 1;
                            try {
                                SystemUtil.increaseStatFieldCount(now,
                                    "web_login_count");
                            }
                            catch (Exception ex1) {
                            }
                            SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                        }

                    }
                }
                catch (ObjectNotFoundException ex) {
                    //查找临时读者

                    try {
                        // Temporary-reader fallback; libName is looked up only to name the
                        // registration branch in the not-activated message.
                        ReaderBean readerBean = DAOFactory.getReaderDAO().
                            getTmpReaderBean(rdid);
                        String libcode = readerBean.getRdlib();
                        String dbPassword = StringUtil.getEmptyStringIfNull(
                            readerBean.getRdpasswd());
                        String libName = CommonUtil.getLibcodeName(libcode);

                        int isLoginState = ConfigUtil.getIsLoginState(libcode);
                        String rdcertify = readerBean.getRdcertify();
                        if (rdcertify == null) {
                            rdcertify = "";
                        }
                        boolean isValidatePassword = false;

                        // Refused with state 7 only when both actionState and the branch's
                        // isLoginState are 0.
                        if (readerBean.getActionState() == 0 && isLoginState == 0) {
                            state = 7;
                            message = "帐号：" + rdid + "还未开通（注册分馆：" +
                                libName
                                + "），不允许登录！";
                        }
                        else {

                            // Same password forms as for regular readers, with no card-state or
                            // expiry checks afterwards.
                            if (NetOfficeConfig.getIsCompanySmPassword() == 1) {
                                String snPassword = MD5.MD5Encode(password);
                                if (dbPassword.equals(SM3Utils.SM3Encrypt(
                                    snPassword))) {
                                    isValidatePassword = true;
                                }
                            }
                            else {
                                if (rdPasswd.equals(MD5.MD5Encode(dbPassword)) ||
                                    rdPasswd.equals(MD5.MD5Encode(dbPassword +
                                    timestamp)) ||
                                    rdPasswd.equals(dbPassword) ||
                                    MD5.MD5Encode(password).equals(dbPassword)) {
                                    isValidatePassword = true;
                                }
                            }

                            if (!isValidatePassword) {
                                state = 3;
                                message = "证号或密码错误！";
                            }
                            else {
                                readerBean.setUserFlag(0);
                                // Same session renewal as the regular path, with userFlag 0 for a
                                // temporary reader.
                                request.getSession().invalidate();
                                session = request.getSession(true);

                                session.setAttribute("SessionReaderBean",
                                    readerBean);
                                session.setAttribute("ReaderLoginSession", null);
                                readerLoginSession.setLoginCount(0);
                                ConfigCache.getInstance().putReaderLoginSession(
                                    readerLoginSession);
                                state = 1;

                                try {
                                    SystemUtil.increaseStatFieldCount(now,
                                        "web_login_count");
                                }
                                catch (Exception ex1) {
                                }
                                SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                            }

                        }
                    }
                    catch (ObjectNotFoundException ex3) {
                        // Last fallback: the value typed as rdid is looked up as a certificate
                        // number through getBeanByRdcertify, and a match logs in as a regular
                        // reader with the usual card-state checks.
                        try {

                            ReaderBean readerBean = DAOFactory.getReaderDAO().
                                getBeanByRdcertify(rdid);

                            String dbPassword = StringUtil.
                                getEmptyStringIfNull(readerBean.getRdpasswd());
                            String mobile = readerBean.getRdloginid();
                            String libcode = readerBean.getRdlib();

                            if (mobile == null) {
                                mobile = "";
                            }
                            mobile = mobile.trim();

                            boolean isValidatePassword = false;

                            if (NetOfficeConfig.getIsCompanySmPassword() == 1) {
                                String snPassword = MD5.MD5Encode(password);
                                if (dbPassword.equals(SM3Utils.SM3Encrypt(
                                    snPassword))) {
                                    isValidatePassword = true;
                                }
                            }
                            else {
                                if (rdPasswd.equals(MD5.MD5Encode(dbPassword)) ||
                                    rdPasswd.equals(MD5.MD5Encode(dbPassword +
                                    timestamp)) ||
                                    rdPasswd.equals(dbPassword) ||
                                    MD5.MD5Encode(password).equals(dbPassword)) {
                                    isValidatePassword = true;
                                }
                            }

                            if (!isValidatePassword) {
                                state = 3;
                                message = "证号或密码错误！";
                            }
                            else {
                                if (readerBean.getRdcfstate() == 3) {
                                    state = 4;
                                    message = "证号处于挂失状态，不允许登录！";
                                }
                                else if (readerBean.getRdcfstate() == 4) {
                                    state = 4;
                                    message = "证号处于暂停状态，不允许登录！";
                                }
                                else if (readerBean.getRdcfstate() == 5) {
                                    state = 4;
                                    message = "证号处于注销状态，不允许登录！";
                                }
                                else {
                                    readerBean.setUserFlag(1);
                                    request.getSession().invalidate();
                                    session = request.getSession(true);
                                    session.setAttribute("SessionReaderBean",
                                        readerBean);
                                    session.setAttribute("ReaderLoginSession",
                                        null);
                                    readerLoginSession.setLoginCount(0);
                                    ConfigCache.getInstance().putReaderLoginSession(
                                        readerLoginSession);
                                    state = 1;
                                    try {
                                        // This path counts the login under "weixin_login_count"
                                        // instead of "web_login_count".
                                        SystemUtil.increaseStatFieldCount(now,
                                            "weixin_login_count");
                                    }
                                    catch (Exception ex1) {
                                    }
                                    SystemUtil.createLoginLog(rdid, libcode, loginIp, now);

                                }
                            }

                        }
                        catch (ObjectNotFoundException ex4) {
                            // Unknown in all three lookups gives state 3, the same code as a wrong
                            // password.
                            state = 3;
                            message = "证号或密码错误！";

                        }
                    }

                }
                catch (BadInputException ex6) {
                }
                catch (Exception ex2) {
                    // The BadInputException catch just above has an empty body, so it keeps the
                    // state set before the throw: 10 for a captcha mismatch, 2 for a lockout. Any
                    // other failure, such as a database error, reports 9.
                    state = 9;
                    message = ex2.toString();
                }

                // Only the state code is written.
                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + state + "</state>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("validateReaderSession")) {
                //验证读者用户登录

                String rdid = ParamUtil.getParameter(request, "rdid");
                // Session-only AJAX login. There is no captcha, no ConfigCache and no session
                // renewal; the attempt count lives only in the session's ReaderLoginSession. Reply
                // states: 1 success, 2 locked, 3 wrong password, 4 lost, 5 suspended, 6 cancelled,
                // 7 not activated, 8 unknown reader, 9 error.
                String rdPasswd = ParamUtil.getParameter(request, "rdpasswd");

                ReaderLoginSession readerLoginSession = (ReaderLoginSession)
                    session.getAttribute("ReaderLoginSession");

                int state = 0;

                // rdid is URL-decoded as UTF-8 here rather than passed through MDUtil as in
                // validateReader.
                rdid = URLDecoder.decode(rdid, "UTF-8");

                try {
                    int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
                    String otherSystemLibrary = NetOfficeConfig.
                        getOtherSystemLibrary();

                    System.out.println("AAAAAAAAAAAAAAA isOtherSystem:" +
                                       isOtherSystem);
                    System.out.println("AAAAAAAAAAAAAAA otherSystemLibrary:" +
                                       otherSystemLibrary);

                    if (isOtherSystem == 1) {
                        String password = ParamUtil.getParameter(request,
                            "password");

                        // nslib syncs through syncNslibReaderMD5 with rdpasswd, while the other
                        // systems use the separate password parameter.
                        if (otherSystemLibrary.equals("nslib")) {

                            message = ReaderUtil.syncNslibReaderMD5(rdid,
                                rdPasswd);

                            System.out.println("BBBBBBBBBBBB message:" +
                                               message);
                        }
                        else if (otherSystemLibrary.equals("gwlib")) {
                            syncReaderMessage = ReaderUtil.syncGwLibReader(rdid,
                                password);
                            System.out.println("syncReaderMessage:" +
                                               syncReaderMessage);
                        }
                        else if (otherSystemLibrary.equals("opac")) {
                            String interlibOpacUrl = NetOfficeConfig.
                                getInterlibOpacUrl();
                            String interlibOpacUrl2 = NetOfficeConfig.
                                getInterlibOpacUrl2();
                            syncReaderMessage = ReaderUtil.syncInterlibReader(
                                interlibOpacUrl, rdid, password);

                            System.out.println("interlib syncReaderMessage:" +
                                syncReaderMessage);

                            if (interlibOpacUrl2.length() != 0) {
                                syncReaderMessage = ReaderUtil.
                                    syncInterlibReader(interlibOpacUrl2, rdid,
                                    password);
                                System.out.println("interlib syncReaderMessage2:" +
                                    syncReaderMessage);
                            }

                        }
                        else if (otherSystemLibrary.equals("interlibScore")) {
                            String libraryCodes = NetOfficeConfig.
                                getLibraryCodes();
                            String libraryCodes2 = NetOfficeConfig.
                                getLibraryCodes2();
                            String otherSystemSyncUrl = NetOfficeConfig.
                                getOtherSystemSyncUrl();
                            String otherSystemSyncUrl2 = NetOfficeConfig.
                                getOtherSystemSyncUrl2();

                            syncReaderMessage = ReaderUtil.
                                syncInterlibServerReader(rdid, password,
                                    libraryCodes,
                                    otherSystemSyncUrl);

                            if (libraryCodes2.length() != 0 &&
                                otherSystemSyncUrl2.length() != 0) {
                                syncReaderMessage = ReaderUtil.
                                    syncInterlibServerReader(rdid, password,
                                    libraryCodes2,
                                    otherSystemSyncUrl2);
                            }

                        }
                    }
                    String ssoServerUrl = NetOfficeConfig.getSsoServerUrl();
                    if (ssoServerUrl.length() != 0) {
                        ReaderUtil.syncSsoReader(rdid, rdPasswd);
                    }
                }
                catch (Exception ex5) {
                    System.out.println("ccccccccccc Exception:" + ex5);
                }

                try {

                    //保护验证错误3次
                    int loginTimes = 0;

                    // The count carries over only while the same rdid is retried; an existing
                    // record for a different rdid is kept, but counting starts again from 0.
                    if (readerLoginSession != null) {
                        String loginRdid = readerLoginSession.getRdid();
                        if (loginRdid == null) {
                            loginRdid = "";
                        }
                        if (loginRdid.equals(rdid)) {
                            loginTimes = readerLoginSession.getLoginCount();
                        }
                    }
                    else {
                        readerLoginSession = new ReaderLoginSession();
                        readerLoginSession.setRdid(rdid);
                    }

                    // Three counted attempts give state 2 and a BadInputException, which the catch
                    // below turns back into state 2.
                    if (loginTimes >= 3) {
                        state = 2;
                        message = "验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。";
                        throw new BadInputException(message);
                    }

                    loginTimes++;
                    readerLoginSession.setLoginCount(loginTimes);
                    session.setAttribute("ReaderLoginSession",
                                         readerLoginSession);
                    //保护逻辑结束

                    ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(
                        rdid);
                    String password = StringUtil.getEmptyStringIfNull(
                        readerBean.getRdpasswd());
                    String mobile = readerBean.getRdloginid();
                    String libcode = readerBean.getRdlib();

                    if (mobile == null) {
                        mobile = "";
                    }
                    mobile = mobile.trim();

                    // Only the MD5-or-plain comparison is used here; the SM setting is not
                    // consulted.
                    if (!rdPasswd.equals(MD5.MD5Encode(password)) &&
                        !rdPasswd.equals(password)) {
                        state = 3;
                        message = "密码错误！";
                    }
                    else {
                        if (readerBean.getRdcfstate() == 3) {
                            state = 4;
                            message = "证号处于挂失状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 4) {
                            state = 5;
                            message = "证号处于暂停状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 5) {
                            state = 6;
                            message = "证号处于注销状态，不允许登录！";
                        }
                        else {
                            // Success stores the bean and removes the attempt record from the
                            // session; the session itself is kept.
                            readerBean.setUserFlag(1);
                            session.setAttribute("SessionReaderBean", readerBean);
                            session.setAttribute("ReaderLoginSession", null);
                            state = 1;
                            try {
                                SystemUtil.increaseStatFieldCount(now,
                                    "web_login_count");
                            }
                            catch (Exception ex1) {
                            }
                            SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                        }

                    }
                }
                catch (ObjectNotFoundException ex) {
                    //查找临时读者

                    try {
                        ReaderBean readerBean = DAOFactory.getReaderDAO().
                            getTmpReaderBean(rdid);
                        String libcode = readerBean.getRdlib();

                        int isLoginState = ConfigUtil.getIsLoginState(libcode);

                        // Temporary readers are refused with state 7 when both actionState and
                        // isLoginState are 0; the password comparison then uses the stored value
                        // as returned.
                        if (readerBean.getActionState() == 0 && isLoginState == 0) {
                            state = 7;
                            message = "帐号：" + rdid + "还未开通，不允许登录！";
                        }
                        else if (!rdPasswd.equals(MD5.MD5Encode(readerBean.
                            getRdpasswd())) &&
                                 !rdPasswd.equals(readerBean.getRdpasswd())) {
                            state = 3;
                            message = "密码错误！";
                        }
                        else {
                            readerBean.setUserFlag(0);
                            session.setAttribute("SessionReaderBean", readerBean);
                            session.setAttribute("ReaderLoginSession", null);
                            state = 1;

                            try {
                                SystemUtil.increaseStatFieldCount(now,
                                    "web_login_count");
                            }
                            catch (Exception ex1) {
                            }
                            SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                        }
                    }
                    catch (ObjectNotFoundException ex3) {
                        // Neither table has the rdid, which gives state 8.
                        state = 8;
                        message = "找不到证号为：" + rdid + "的读者！";
                    }

                }
                catch (BadInputException ex6) {
                    // Only the lockout throws BadInputException in this branch, hence state 2.
                    state = 2;
                }
                catch (Exception ex2) {
                    state = 9;
                    message = ex2.toString();
                }

                // The reply holds just the state code.
                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + state + "</state>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("sendContent")) {
                //发送留言
                String validateCode = ParamUtil.getParameter(request,
                    "validateCode");
                // Posts one message per reader per day. The captcha is compared, then the session
                // code is always replaced, so each code works for a single submission whether it
                // matched or not. The reply's state is 1 only when a message was written.
                String content = ParamUtil.getParameter(request, "content");
                String picFileName = ParamUtil.getParameter(request,
                    "picFileName");
                String videoFileName = ParamUtil.getParameter(request,
                    "videoFileName");

                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");

                String today = DateUtil.formatDate(DateUtil.
                                                   getCurrentCNTimestamp());
                // First pass of filtering on the raw values; content is decoded and filtered again
                // before it is stored.
                content = StringUtil.filterForbiddenString(content);
                picFileName = StringUtil.filterForbiddenString(picFileName);
                videoFileName = StringUtil.filterForbiddenString(videoFileName);

                int isSignSuccess = 0;

                String sessionLibraryId = (String) session.getAttribute(
                    "SessionLibraryId");
                if (sessionLibraryId == null) {
                    sessionLibraryId = "";
                }
                sessionLibraryId = sessionLibraryId.trim();

                //验证验证码
                String sessionCode = (String) session.getAttribute(
                    "validateCode");
                if (sessionCode == null) {
                    sessionCode = "";
                }
                // A wrong captcha does not stop the remaining steps; it only prevents the write
                // further down.
                boolean isValidate = true;
                if (validateCode.equals(sessionCode) == false) {
                    message = "验证码输入有误。";
                    isValidate = false;
                }

                String sRand = "";
                Random random = new SecureRandom();
                for (int i = 0; i < 4; i++) {
                    String rand = String.valueOf(random.nextInt(10));
                    sRand += rand;
                }
                session.setAttribute("validateCode", sRand);

                if (readerBean == null) {
                    message = "您还未登录！";
                }
                else {
                    try {

                        if (isValidate) {
                            // Without a library id in the session, libraryName "zjlib" supplies a
                            // fixed id; any other name leaves it empty.
                            if (sessionLibraryId.length() == 0) {
                                String libraryName = NetOfficeConfig.
                                    getLibraryName();
                                if (libraryName == null) {
                                    libraryName = "";
                                }
                                if (libraryName.equals("zjlib")) {
                                    sessionLibraryId = "0101";
                                }
                            }

                            // Empty content writes nothing and returns state 0 with whatever
                            // message was set so far.
                            if (content.length() != 0) {
                                content = StringUtil.filterForbiddenString(
                                    URLDecoder.decode(content, "UTF-8"));
                                // Any message this reader already wrote today is deleted first, so
                                // the new one replaces it; a failed delete is ignored and the
                                // create still runs.
                                try {
                                    DAOFactory.getActionRemarkDAO().
                                        deleteSignMessageByDate(readerBean.
                                        getRdid(), today);
                                }
                                catch (Exception ex) {
                                }

                                DAOFactory.getActionRemarkDAO().
                                    createSignMessage(readerBean.getRdid(),
                                                      readerBean.getRdlib(),
                                                      content, now, 1,
                                                      sessionLibraryId,
                                                      picFileName,
                                                      videoFileName);
                                isSignSuccess = 1;
                                message = "留言成功！";
                            }
                        }
                    }
                    catch (Exception ex) {
                        message = "留言失败！";
                    }
                }
                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + isSignSuccess + "</state>\n");
                xmlBuff.append("<message>" + message + "</message>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("sendRemark")) {
                //发送评论
                int specialId = ParamUtil.getParameterInt(request, "specialId");

                // Posts a comment on an activity. The reader must be logged in, must have a
                // ReaderActionBean for this specialId, and may comment on that activity only once;
                // the comment is stored with flag 0.
                String content = ParamUtil.getParameter(request, "content");

                // Only non-empty content is URL-decoded; it is filtered either way.
                if (content.length() != 0) {
                    content = URLDecoder.decode(content, "UTF-8");
                }
                content = StringUtil.filterForbiddenString(content);

                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");

                int isSignSuccess = 0;

                if (readerBean == null) {
                    message = "您还未登录或会话失效！";
                }
                else {
                    try {

                        if (content.length() != 0) {
                            // actionId stays 0 when no ReaderActionBean exists for this reader and
                            // specialId, which skips the insert below; this relies on real ids
                            // never being 0.
                            int actionId = 0;
                            try {
                                ReaderActionBean readerActionBean =
                                    DAOFactory.getReaderActionDAO().
                                    getBeanBySpecialId(specialId, readerBean
                                    .getRdid());
                                actionId = readerActionBean.getId();

                            }
                            catch (ObjectNotFoundException ex1) {
                                message = "该活动您没有报名登记，不能参与评论！";
                            }

                            if (actionId != 0) {
                                // getBeanByAction is used as an existence test: finding a comment
                                // means one was already posted, and only its
                                // ObjectNotFoundException leads to the insert.
                                try {
                                    DAOFactory.getActionRemarkDAO().
                                        getBeanByAction(readerBean.getRdid(), actionId);
                                    message = "该活动您已经提交过评论，不能重复提交！";
                                }
                                catch (ObjectNotFoundException ex1) {

                                    DAOFactory.getActionRemarkDAO().create(
                                        readerBean.getRdid(), actionId,
                                        content, "", now, now, 0);
                                    message = "活动评论提交成功，请等待工作人员审核！";
                                    isSignSuccess = 1;

                                    message = "评论成功！";
                                }
                            }

                        }
                    }
                    catch (Exception ex) {
                        // Any failure other than the expected not-found cases, such as a database
                        // error during create, reports failure with state 0.
                        message = "评论失败！";
                    }
                }
                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + isSignSuccess + "</state>\n");
                xmlBuff.append("<message>" + message + "</message>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("updateMobile")) {
                //修改手机号码
                String mobile = ParamUtil.getParameter(request, "mobile");
                // Changes the logged-in reader's mobile number. Only an 11-character value after
                // filtering is accepted; userFlag picks the regular or the temporary table, and
                // the session bean is updated so later requests see the new number.
                mobile = StringUtil.filterForbiddenString(mobile);
                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");

                int isSignSuccess = 0;

                if (readerBean == null) {
                    message = "您还未登录！";
                }
                else {
                    try {

                        if (mobile.length() == 11) {
                            if (readerBean.getUserFlag() == 1) {
                                DAOFactory.getReaderDAO().updateMobile(readerBean.
                                    getRdid(), mobile);
                            } else {
                                DAOFactory.getTmpReaderDAO().
                                    updateMobile(readerBean.
                                                 getRdid(), mobile);
                            }
                            readerBean.setRdloginid(mobile);
                            session.setAttribute("SessionReaderBean", readerBean);

                            message = "修改手机号码成功！";
                            isSignSuccess = 1;
                        }
                        else {
                            message = "手机号码位数不对！";
                        }
                    }
                    catch (Exception ex) {
                        message = "修改手机号码成功失败！";
                    }
                }
                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + isSignSuccess + "</state>\n");
                xmlBuff.append("<message>" + message + "</message>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("sign")) {
                //每日签到
                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");

                // Daily sign-in. A reader with no log of type "220" dated today gets the branch's
                // sign score, optionally multiplied by the current streak, added to their score
                // and recorded in a new "220" log; a second sign-in on the same day is refused.
                String today = DateUtil.formatDate(DateUtil.
                                                   getCurrentCNTimestamp());
                String createIp = request.getRemoteAddr();

                int isSignSuccess = 0;

                // The library whose scoring rules apply; an empty current libcode falls back to
                // the reader's own branch.
                String currentLibcode = ReadSpecialUtil.getCurrentLibcode();

                if (readerBean != null) {

                    if (currentLibcode.length() == 0) {
                        currentLibcode = readerBean.getRdlib();
                    }
                    String libcode = currentLibcode;

                    String rdid = readerBean.getRdid();

                    // Filters are built as SQL text, so rdid passes through escapeSqlLiteral;
                    // today is compared with TO_CHAR(create_time, 'YYYY-MM-DD'), so the match
                    // depends on formatDate producing that same layout.
                    String limit = "rdid = '" + escapeSqlLiteral(rdid) + "' AND log_type = '220' AND " +
                        "TO_CHAR(create_time, 'YYYY-MM-DD') = '" + today +
                        "'";
                    int signNum = DAOFactory.getIntegralLogDAO().
                        getNumberOfBeansByLimit(limit);

                    if (signNum == 0) {
                        int scores = DAOFactory.getPIntegralDAO().
                            getDateSignScore(libcode);
                        int isDateSignIncrease = DAOFactory.getPIntegralDAO().
                            getIsDateSignIncrease(libcode);
                        // With increasing scores on, logs of type "220" are read newest first and
                        // consecutive days are counted back from today. Example: with logs from
                        // yesterday, the day before and four days ago, the count goes 1 for today,
                        // then 2, 3, and stops at the gap, giving 3. The multiplier is capped at
                        // 7, so a base score of 5 gives 15 here and at most 35.
                        if (isDateSignIncrease == 1) {
                            limit = "rdid = '" + escapeSqlLiteral(rdid) + "' AND log_type = '220'";
                            Collection integralLogBeans = DAOFactory.
                                getIntegralLogDAO().getIntegralLogBeansByLimit(
                                    "create_time", "DESC", limit);
                            String seriesDate = today;
                            int seriesSignNum = 1;
                            for (Iterator logIter = integralLogBeans.iterator();
                                 logIter.hasNext(); ) {
                                IntegralLogBean logBean = (IntegralLogBean)
                                    logIter.next();
                                Timestamp createTime = logBean.getCreateTime();
                                String createDate = DateUtil.formatDate(
                                    createTime);
                                String nextDate = DateUtil.getAddDateString(
                                    createDate, 1);
                                // The chain breaks at the first log whose next day is not the date
                                // reached so far; two logs on the same day also break it, since
                                // the second one's next day is the previous log's date again.
                                if (nextDate.equals(seriesDate) == false) {
                                    break;
                                }

                                seriesSignNum++;
                                seriesDate = createDate;

                            }
                            System.out.println("seriesSignNum:" + seriesSignNum);

                            // seriesSignNum starts at 1 and is only incremented, so this test
                            // always holds.
                            if (seriesSignNum > 0) {
                                if (seriesSignNum < 7) {
                                    scores = scores * seriesSignNum;
                                }
                                else {
                                    scores = scores * 7;
                                }
                            }
                        }

                        String logContent = "每日签到，增加积分：" + scores;

                        // A failed score update is printed and ignored; the "220" log is still
                        // written and the reply reports success.
                        try {
                            if (readerBean.getUserFlag() == 1) {
                                DAOFactory.getReaderDAO().updateReaderScore(
                                    rdid, scores);
                            }
                            else {
                                DAOFactory.getTmpReaderDAO().updateReaderScore(
                                    rdid, scores);
                            }

                        }
                        catch (Exception ex) {
                            System.out.println("updateReaderScore exception :" +
                                               ex);
                        }

                        DAOFactory.getIntegralLogDAO().create(libcode,
                            rdid, readerBean.getRdname(),
                            readerBean.getUserFlag(),
                            "220",
                            0, scores, logContent,
                            "SYSTEM",
                            createIp,
                            now);

                        message = "签到成功！" + "获取签到积分：" + scores + "个，";

                        isSignSuccess = 1;

                        // isSign is set only on the session copy of the bean.
                        readerBean.setIsSign(1);
                        session.setAttribute("SessionReaderBean", readerBean);

                        Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
                        String todayStr = DateUtil.formatDate(nowTime);
                        // Yesterday's positive scores of log type "223" for this reader and
                        // library are totalled and appended to the success message.
                        String yestoday = DateUtil.getAddDateString(todayStr, -
                            1);
                        limit = "TO_CHAR(create_time, 'yyyy-mm-dd') ='" +
                            yestoday +
                            "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND log_type = '223" +
                            "' AND scores > 0 AND libcode = '" + escapeSqlLiteral(libcode) + "'";
                        int totalActScore = DAOFactory.getIntegralLogDAO().
                            getReaderScoresByLimit(limit);
                        message += "昨天成功分享，获取积分" + totalActScore +
                            "个。请点击微信界面右上角分享按钮，继续分享，获取更多积分！";

                    }
                    else {
                        message = "对不起，您已经签到过了。";
                    }
                }

                // Checked after the sign logic so this text is the final message for callers
                // without a session reader, who get state 0.
                if (readerBean == null) {
                    message = "对不起，您还未登录。";
                }

                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + isSignSuccess + "</state>\n");
                xmlBuff.append("<message>" + message + "</message>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("addSignReader")) {
                //注冊读者
                String openid = ParamUtil.getParameter(request, "openid");
                // Registers a temporary reader. Every field is screened for forbidden content,
                // then the captcha, then the rdid format; duplicates in either reader table, and
                // certificate numbers already in use when the one-identity rule applies, are
                // refused. The reply's state is 1 only after the account was created.
                String validateCode = ParamUtil.getParameter(request,
                    "validateCode");

                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdname = ParamUtil.getParameter(request, "rdname");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int rdsex = ParamUtil.getParameterInt(request, "rdsex", 1);
                int age = ParamUtil.getParameterInt(request, "age", 1);
                String rdcertify = ParamUtil.getParameter(request, "rdcertify");
                String birthdayStr = ParamUtil.getParameter(request,
                    "rdborndate");
                String rdlib = ParamUtil.getParameter(request, "rdlib");
                String rdloginid = ParamUtil.getParameter(request, "mobile");
                String rdunit = ParamUtil.getParameter(request, "rdunit");

                // rdname arrives URL-encoded as UTF-8 and is decoded before screening.
                rdname = URLDecoder.decode(rdname, "UTF-8");

                // The login id stored for the new account is the rdid; the mobile parameter read
                // above is overwritten.
                rdloginid = rdid;
                Timestamp birthday = null;

                boolean isValidate = true;
                int isRegisterSuccess = 0;

                //验证非法字符
                String forbiddenStr = "";

                // Each field with forbidden content is blanked and fails validation; when several
                // fail, the message of the last one checked wins.
                forbiddenStr = StringUtil.getForbiddenString(rdid);
                if (forbiddenStr.length() != 0) {
                    rdid = "";
                    isValidate = false;
                    message = "证号带非法字符：" + forbiddenStr;
                }
                forbiddenStr = StringUtil.getForbiddenString(rdname);
                if (forbiddenStr.length() != 0) {
                    rdname = "";
                    isValidate = false;
                    message = "姓名带非法字符：" + forbiddenStr;
                }
                forbiddenStr = StringUtil.getForbiddenString(birthdayStr);
                if (forbiddenStr.length() != 0) {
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
                forbiddenStr = StringUtil.getForbiddenString(rdloginid);
                if (forbiddenStr.length() != 0) {
                    rdloginid = "";
                    isValidate = false;
                    message = "手机号码带非法字符：" + forbiddenStr;
                }

                forbiddenStr = StringUtil.getForbiddenString(rdunit);
                if (forbiddenStr.length() != 0) {
                    rdunit = "";
                    isValidate = false;
                    message = "单位带非法字符：" + forbiddenStr;
                }
                // A certificate number with forbidden content is blanked without failing the
                // registration.
                if (StringUtil.isForbiddenString(rdcertify)) {
                    rdcertify = "";
                }
                if (StringUtil.isForbiddenChar(rdcertify)) {
                    rdcertify = "";
                }

                //验证验证码
                String sessionCode = (String) session.getAttribute(
                    "validateCode");
                if (sessionCode == null) {
                    sessionCode = "";
                }
                // The captcha is compared only when the field checks passed, so a field error is
                // not hidden by a captcha message.
                if (isValidate && validateCode.equals(sessionCode) == false) {
                    message = "验证码输入有误。";
                    isValidate = false;
                }

                // The session code is replaced on every registration request, matched or not.
                String sRand = "";
                Random random = new SecureRandom();
                for (int i = 0; i < 4; i++) {
                    String rand = String.valueOf(random.nextInt(10));
                    sRand += rand;
                }
                session.setAttribute("validateCode", sRand);

                try {
                    // checkGoodName throws for an rdid it rejects; the message asks for letters,
                    // digits or underscores.
                    StringUtil.checkGoodName(rdid);
                }
                catch (Exception ex1) {
                    isValidate = false;
                    message = "帐号信息不合法!请输入字母、数字或下划线。";
                }

                boolean isPass = true;

                try {
                    if (isValidate) {
                        // The existence check runs on exceptions: a temporary reader with this
                        // rdid fails the registration; if none is found, the regular table is
                        // tried and a hit there fails too; only when the regular lookup also
                        // throws ObjectNotFoundException does control reach the outer catch, which
                        // is the path that creates the account.
                        try {
                            try {
                                DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
                                message = "帐号：" + rdid + "已经存在，请输入其它帐号试试！";
                                isPass = false;
                            }
                            catch (ObjectNotFoundException ex6) {
                                DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
                                message = "帐号：" + rdid + "已经存在，请输入其它帐号试试！";
                                isPass = false;
                            }
                        }
                        catch
                            (ObjectNotFoundException ex3) {
                            //验证通过
                            int rdscore = 0;

                            try {
                                PIntegralBean pIntegralBean = DAOFactory.
                                    getPIntegralDAO().getByLibcode(rdlib);
                                if (pIntegralBean != null) {
                                    rdscore = pIntegralBean.getOriginalScores();
                                }
                            }
                            catch (Exception ex4) {
                            }

                            // Global defaults for one-identity and auditing, overridden by the
                            // branch's ActionConfigBean when one can be loaded; a failed load
                            // keeps the defaults and leaves registerSuccessInfo empty.
                            int isOneIdentity = NetOfficeConfig.
                                getIsOneIdentity();
                            int isRegisterAuditing = NetOfficeConfig.
                                getIsRegisterAuditing();
                            String registerSuccessInfo = "";

                            try {
                                ActionConfigBean actionConfigBean =
                                    DAOFactory.getPLibcode().
                                    getActionConfigBeanByLibcode(rdlib);
                                isOneIdentity = actionConfigBean.
                                    getIsOneIdentity();
                                isRegisterAuditing = actionConfigBean.
                                    getIsRegisterAuditing();
                                registerSuccessInfo = actionConfigBean.
                                    getRegisterSuccessInfo();
                                if (registerSuccessInfo == null) {
                                    registerSuccessInfo = "";
                                }
                                registerSuccessInfo = registerSuccessInfo.trim();
                            }
                            catch (Exception ex5) {
                            }

                            //一个证件号码只允许注册一次
                            if (isOneIdentity == 1) {
                                // Regular readers with this certificate count unless their card
                                // state is 5; temporary readers count whatever their state. Any
                                // count above 0 refuses the registration, with a message naming
                                // which kind of record already holds the number.
                                String limit = "rdcertify = '" + escapeSqlLiteral(rdcertify) +
                                    "' AND rdcfstate != 5";
                                int count = DAOFactory.getReaderDAO().
                                    getNumberOfReaderBeansByLimit(limit);
                                if (count == 0) {
                                    limit = "rdcertify = '" + escapeSqlLiteral(rdcertify) + "'";
                                    count = DAOFactory.getReaderDAO().
                                        getNumberOfTmpReaderBeansByLimit(limit);
                                    if (count > 0) {
                                        message = "该身份证号码：" + rdcertify +
                                            "已经有网上读者注册记录，不允许重复再注册。请用已注册帐号登录！";
                                    }
                                }
                                else {
                                    message = "该身份证号码：" + rdcertify +
                                        "已经有持证读者记录，不允许再注册。请用持证读者证号登录！";
                                }

                                if (count > 0) {
                                    isPass = false;
                                }

                            }

                            if (isPass) {
                                // With isRegisterAuditing 1 the account is created with
                                // actionState 1; otherwise it is 0 and the success message says
                                // staff must review it before login.
                                int actionState = 0;

                                if (isRegisterAuditing == 1) {
                                    actionState = 1;
                                }

                                // The submitted birth date is discarded; every new account gets
                                // the same fixed birthday.
                                birthdayStr = "1980-01-01";
                                birthday = DateUtil.changeTimestamp(birthdayStr +
                                    " 00:01:00");
                                DAOFactory.getTmpReaderDAO().createTmpReader(
                                    rdid,
                                    rdpasswd,
                                    rdname,
                                    rdsex,
                                    birthday,
                                    rdloginid, rdcertify,
                                    rdlib, actionState, openid);

                                // Extra fields are written with separate update calls after the
                                // insert: the initial score when positive, the unit when given,
                                // and the library id when the session has one.
                                int initScore = ConfigUtil.getTmpReaderInitScore(
                                    rdlib);
                                if (initScore > 0) {
                                    DAOFactory.getTmpReaderDAO().
                                        updateReaderScore(rdid, initScore);
                                }

                                if (rdunit.length() != 0) {
                                    DAOFactory.getTmpReaderDAO().updateRdunit(
                                        rdid, rdunit);
                                }

                                String sessionLibraryId = (String) session.
                                    getAttribute("SessionLibraryId");
                                if (sessionLibraryId == null) {
                                    sessionLibraryId = "";
                                }
                                sessionLibraryId = sessionLibraryId.trim();

                                if (sessionLibraryId.length() != 0) {
                                    DAOFactory.getTmpReaderDAO().
                                        updateLibraryId(rdid, sessionLibraryId);
                                }

                                // age is a band code from the form, default 1; 0 to 5 map to
                                // age-range remarks and any other value stores an empty remark.
                                String rdRemark = "";
                                if (age == 0) {
                                    rdRemark = "0-14岁";
                                }
                                else if (age == 1) {
                                    rdRemark = "15-24岁";
                                }
                                else if (age == 2) {
                                    rdRemark = "25-34岁";
                                }
                                else if (age == 3) {
                                    rdRemark = "35-44岁";
                                }
                                else if (age == 4) {
                                    rdRemark = "45-60岁";
                                }
                                else if (age == 5) {
                                    rdRemark = "60岁以上";
                                }

                                if (sessionLibraryId.length() != 0) {
                                    DAOFactory.getTmpReaderDAO().
                                        updateLibraryId(rdid, sessionLibraryId);
                                }
                                DAOFactory.getTmpReaderDAO().updateRdRemark(rdid, rdRemark);

                                message = "网上帐号注册成功！";
                                isRegisterSuccess = 1;

                                // In simple-registration mode the branch's default password is
                                // added to the success message when one is configured.
                                if (CommonUtil.getIsRegisterSimple(rdlib) == 1) {
                                    if (CommonUtil.getSimplePassword(rdlib).
                                        length() != 0) {
                                        message +=
                                            "默认注册密码：" +
                                            CommonUtil.getSimplePassword(rdlib);
                                    }
                                }

                                if (actionState == 0) {
                                    message += "注册帐号需要工作人员审核后才能登录。";
                                }

                            }
                            else {
                                isPass = false;
                            }
                        }

                    }
                }
                catch (Exception ex2) {
                    // A failure after the insert replaces the message with the exception text,
                    // while isRegisterSuccess may already be 1 if the failure came after it was
                    // set.
                    message = ex2.toString();
                }

                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + isRegisterSuccess + "</state>\n");
                xmlBuff.append("<message>" + message + "</message>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("validateSignReader")) {
                //验证读者用户登录

                String rdid = ParamUtil.getParameter(request, "rdid");
                // Same flow as validateReaderSession without the SSO step: session-only attempt
                // count, MD5-or-plain password test, and the same reply state codes.
                String rdPasswd = ParamUtil.getParameter(request, "rdpasswd");

                ReaderLoginSession readerLoginSession = (ReaderLoginSession)
                    session.getAttribute("ReaderLoginSession");

                int state = 0;

                rdid = URLDecoder.decode(rdid, "UTF-8");

                try {
                    int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
                    String otherSystemLibrary = NetOfficeConfig.
                        getOtherSystemLibrary();

                    if (isOtherSystem == 1) {

                        if (otherSystemLibrary.equals("nslib")) {
                            message = ReaderUtil.syncNslibReaderMD5(rdid,
                                rdPasswd);

                            System.out.println("BBBBBBBBBBBB message:" +
                                               message);
                        }
                        else if (otherSystemLibrary.equals("gwlib")) {
                            String password = ParamUtil.getParameter(request,
                                "password");
                            syncReaderMessage = ReaderUtil.syncGwLibReader(rdid,
                                password);
                            System.out.println("syncReaderMessage:" +
                                               syncReaderMessage);
                        }
                        else if (otherSystemLibrary.equals("opac")) {
                            String password = ParamUtil.getParameter(request,
                                "password");
                            String interlibOpacUrl = NetOfficeConfig.
                                getInterlibOpacUrl();
                            String interlibOpacUrl2 = NetOfficeConfig.
                                getInterlibOpacUrl2();
                            syncReaderMessage = ReaderUtil.syncInterlibReader(
                                interlibOpacUrl, rdid, password);

                            System.out.println("interlib syncReaderMessage:" +
                                syncReaderMessage);

                            if (interlibOpacUrl2.length() != 0) {
                                syncReaderMessage = ReaderUtil.
                                    syncInterlibReader(interlibOpacUrl2, rdid,
                                    password);
                                System.out.println("interlib syncReaderMessage2:" +
                                    syncReaderMessage);
                            }

                        }
                        else if (otherSystemLibrary.equals("interlibScore")) {
                            String password = ParamUtil.getParameter(request,
                                "password");
                            String libraryCodes = NetOfficeConfig.
                                getLibraryCodes();
                            String libraryCodes2 = NetOfficeConfig.
                                getLibraryCodes2();
                            String otherSystemSyncUrl = NetOfficeConfig.
                                getOtherSystemSyncUrl();
                            String otherSystemSyncUrl2 = NetOfficeConfig.
                                getOtherSystemSyncUrl2();

                            syncReaderMessage = ReaderUtil.
                                syncInterlibServerReader(rdid, password,
                                    libraryCodes,
                                    otherSystemSyncUrl);

                            if (libraryCodes2.length() != 0 &&
                                otherSystemSyncUrl2.length() != 0) {
                                syncReaderMessage = ReaderUtil.
                                    syncInterlibServerReader(rdid, password,
                                    libraryCodes2,
                                    otherSystemSyncUrl2);
                            }

                        }
                    }
                }
                catch (Exception ex5) {
                    System.out.println("ccccccccccc Exception:" + ex5);
                }

                try {

                    // The count continues only while the same rdid is retried within this session.
                    int loginTimes = 0;

                    if (readerLoginSession != null) {
                        String loginRdid = readerLoginSession.getRdid();
                        if (loginRdid == null) {
                            loginRdid = "";
                        }
                        if (loginRdid.equals(rdid)) {
                            loginTimes = readerLoginSession.getLoginCount();
                        }
                    }
                    else {
                        readerLoginSession = new ReaderLoginSession();
                        readerLoginSession.setRdid(rdid);
                    }

                    // Three counted attempts give state 2, which the BadInputException catch below
                    // keeps.
                    if (loginTimes >= 3) {
                        state = 2;
                        message = "验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。";
                        throw new BadInputException(message);
                    }

                    loginTimes++;
                    readerLoginSession.setLoginCount(loginTimes);
                    session.setAttribute("ReaderLoginSession",
                                         readerLoginSession);

                    ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(
                        rdid);
                    String password = StringUtil.getEmptyStringIfNull(
                        readerBean.getRdpasswd());
                    String mobile = readerBean.getRdloginid();
                    String libcode = readerBean.getRdlib();

                    if (mobile == null) {
                        mobile = "";
                    }
                    mobile = mobile.trim();

                    // Regular readers must match MD5 of the stored value or the stored value
                    // itself; states 4, 5 and 6 then separate lost, suspended and cancelled cards.
                    if (!rdPasswd.equals(MD5.MD5Encode(password)) &&
                        !rdPasswd.equals(password)) {
                        state = 3;
                        message = "密码错误！";
                    }
                    else {
                        if (readerBean.getRdcfstate() == 3) {
                            state = 4;
                            message = "证号处于挂失状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 4) {
                            state = 5;
                            message = "证号处于暂停状态，不允许登录！";
                        }
                        else if (readerBean.getRdcfstate() == 5) {
                            state = 6;
                            message = "证号处于注销状态，不允许登录！";
                        }
                        else {
                            readerBean.setUserFlag(1);
                            session.setAttribute("SessionReaderBean", readerBean);
                            session.setAttribute("ReaderLoginSession", null);
                            state = 1;
                            try {
                                SystemUtil.increaseStatFieldCount(now,
                                    "web_login_count");
                            }
                            catch (Exception ex1) {
                            }
                            SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                        }

                    }
                }
                catch (ObjectNotFoundException ex) {
                    //查找临时读者

                    try {
                        ReaderBean readerBean = DAOFactory.getReaderDAO().
                            getTmpReaderBean(rdid);
                        String libcode = readerBean.getRdlib();

                        // Temporary readers are refused with state 7 when both actionState and
                        // isLoginState are 0.
                        int isLoginState = ConfigUtil.getIsLoginState(libcode);

                        if (readerBean.getActionState() == 0 && isLoginState == 0) {
                            state = 7;
                            message = "帐号：" + rdid + "还未开通，不允许登录！";
                        }
                        else if (!rdPasswd.equals(MD5.MD5Encode(readerBean.
                            getRdpasswd())) &&
                                 !rdPasswd.equals(readerBean.getRdpasswd())) {
                            state = 3;
                            message = "密码错误！";
                        }
                        else {
                            readerBean.setUserFlag(0);
                            session.setAttribute("SessionReaderBean", readerBean);
                            session.setAttribute("ReaderLoginSession", null);
                            state = 1;

                            try {
                                SystemUtil.increaseStatFieldCount(now,
                                    "web_login_count");
                            }
                            catch (Exception ex1) {
                            }
                            SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
                        }
                    }
                    catch (ObjectNotFoundException ex3) {
                        // An unknown rdid gives state 8.
                        state = 8;
                        message = "找不到证号为：" + rdid + "的读者！";
                    }

                }
                catch (BadInputException ex6) {
                    state = 2;
                }
                catch (Exception ex2) {
                    state = 9;
                    message = ex2.toString();
                }

                // The reply carries only the state code.
                StringBuffer xmlBuff = new StringBuffer();

                xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
                xmlBuff.append("<validate>\n");
                xmlBuff.append("<state>" + state + "</state>\n");
                xmlBuff.append("</validate>\n");

                XmlUtil.showXMLPage(response, xmlBuff.toString());

                return null;

            }
            else if (cmdACT.equals("updateReader")) {
                // Checks the mobile field of the profile form for an empty value and sets Target
                // and Message for the updateReader page; without a session reader the login
                // forward is used.
                String rdloginid = ParamUtil.getParameter(request, "rdloginid");

                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");
                if (readerBean == null) {
                    target = "login";
                }
                else {
                    if (rdloginid.length() == 0) {
                        message = "手机号码不能为空。";
                    }
                    else {
                        message = "读者信息修改成功。";
                    }
                    target = "updateReader";
                }
                request.setAttribute("Target", target);
                request.setAttribute("Message", message);

            }
            else if (cmdACT.equals("changePassword")) {

                // Gate for the change-password page; Target is also set as a request attribute for
                // the page to read.
                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");
                if (readerBean == null) {
                    target = "login";
                }
                else {
                    target = "changePassword";
                }
                request.setAttribute("Target", target);

            }
            else if (cmdACT.equals("loginZjlib")) {
                // Hands the logged-in reader to an external service: the configured zjlib CAS URL
                // is extended with path pairs arg0 to arg4 carrying the rdid, the stored password,
                // the constant 2, the client IP and "zjlib", the result is fetched, and the text
                // between the token tags goes into a redirect.
                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");
                if (readerBean == null) {
                    // Without a session reader the forward is "index.do".
                    target = "index.do";
                }
                else {
                    String zjlibCasUrl = NetOfficeConfig.getZjlibCasUrl();
                    zjlibCasUrl = zjlibCasUrl + "/arg0/" +
                        readerBean.getRdid() + "/arg1/" +
                        readerBean.getRdpasswd() +
                        "/arg2/2/arg3/" + loginIp + "/arg4/zjlib";

                    String xml = HttpClientUtil.getHttpContent(zjlibCasUrl);

                    String tokenStr = "";
                    try {
                        // With no token in the reply nothing is set, so target stays empty and the
                        // final findForward receives "".
                        if (xml.indexOf("<token>") == -1 ||
                            xml.indexOf("</token>") == -1) {
                        }
                        else {
                            // 7 is the length of "<token>", so the substring starts just after the
                            // opening tag; for "<r><token>abc</token></r>" the start is 3 + 7 =
                            // 10, the end is 13 and the token is "abc".
                            tokenStr = xml.substring(xml.indexOf("<token>") +
                                7, xml.indexOf("</token>"));
                            String url =
                                "http://www.library.example/home/user_home.jsp?token=" +
                                tokenStr +
                                "&userIp=" + loginIp +
                                "&returnUrl=http://www.library.example/wdtsggrkj/index.htm";
                            System.out.println("loginZjlib:" + url);
                            response.sendRedirect(url);
                            return null;
                        }
                    }
                    catch (Exception ex7) {
                        // A failure while extracting or redirecting forwards to "index.do".
                        target = "index.do";
                    }

                }

            }
            else if (cmdACT.equals("loginZjlibHome")) {
                // Same exchange as loginZjlib, but every outcome is a redirect: no session reader,
                // no token in the reply, or any exception sends the user to the external portal's
                // home page.
                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");
                if (readerBean == null) {
                    response.sendRedirect("http://www.library.example");
                    return null;
                }

                String zjlibCasUrl = NetOfficeConfig.getZjlibCasUrl();
                zjlibCasUrl = zjlibCasUrl + "/arg0/" +
                    readerBean.getRdid() + "/arg1/" +
                    readerBean.getRdpasswd() +
                    "/arg2/2/arg3/" + loginIp + "/arg4/zjlib";

                String xml = HttpClientUtil.getHttpContent(zjlibCasUrl);

                String tokenStr = "";
                try {
                    if (xml.indexOf("<token>") == -1 ||
                        xml.indexOf("</token>") == -1) {
                        response.sendRedirect("http://www.library.example");
                        return null;
                    }
                    else {
                        // Same token extraction as loginZjlib; the return address passed along is
                        // the portal home.
                        tokenStr = xml.substring(xml.indexOf("<token>") +
                            7, xml.indexOf("</token>"));
                        String url =
                            "http://www.library.example/home/user_home.jsp?token=" +
                            tokenStr +
                            "&userIp=" + loginIp +
                            "&returnUrl=http://www.library.example";
                        System.out.println("loginZjlib:" + url);
                        response.sendRedirect(url);
                        return null;
                    }
                }
                catch (Exception ex7) {
                    response.sendRedirect("http://www.library.example");
                    return null;
                }

            }
            else if (cmdACT.equals("updatePassword")) {
                // Profile password change. Old, new and confirmation must be non-empty and the two
                // new values equal; each failing check overwrites message, so the last one wins.
                // The old password is compared with the session bean's stored value as is, without
                // hashing, and the new one is written as typed.
                String oldpasswd = ParamUtil.getParameter(request, "oldpasswd");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                String rdpasswd2 = ParamUtil.getParameter(request, "rdpasswd2");

                ReaderBean readerBean = (ReaderBean) session.getAttribute(
                    "SessionReaderBean");
                if (readerBean == null) {
                    target = "login";
                }
                else {
                    String password = readerBean.getRdpasswd();
                    if (password == null) {
                        password = "";
                    }
                    String rdid = readerBean.getRdid();
                    boolean isPass = true;

                    if (oldpasswd.length() == 0) {
                        message = "请输入旧的密码。";
                        isPass = false;
                    }
                    if (rdpasswd.length() == 0) {
                        message = "请输入新的密码";
                        isPass = false;
                    }
                    if (rdpasswd2.length() == 0) {
                        message = "请输入确认密码。";
                        isPass = false;
                    }
                    if (!rdpasswd.equals(rdpasswd2)) {
                        message = "新的密码和确认密码不匹配。";
                        isPass = false;
                    }

                    // When the old password does not match but all other checks pass, message
                    // stays empty and nothing is written.
                    if (oldpasswd.equals(password) && isPass) {
                        DAOFactory.getReaderDAO().changeRdPw(rdid, rdpasswd);
                        message = "密码修改成功。";
                    }

                    target = "updatePassword";
                    // The page receives the session bean; target and message are set whether or
                    // not the change was made.
                    request.setAttribute("ReaderBean", readerBean);
                    request.setAttribute("Target", target);
                    request.setAttribute("Message", message);

                }

            }
            else if (cmdACT.equals("logout")) {
                //退出登录
                session.removeAttribute("SessionReaderBean");
                // Logout removes only the reader bean; other session attributes, such as the
                // captcha code and the attempt counters, remain.
                target = "index.do";

                String ssoRederLogoutUrl = NetOfficeConfig.
                    getSsoRederLogoutUrl();
                ssoRederLogoutUrl = ssoRederLogoutUrl.trim();
                // A configured SSO logout URL, after trimming, replaces index.do as the redirect
                // target.
                if (ssoRederLogoutUrl.length() != 0) {
                    target = ssoRederLogoutUrl;
                }
                response.sendRedirect(target);
                return null;
            }
        }
        catch (Exception ex) {
            // Catches anything a branch did not handle, prints it, and falls through to the
            // forward for the current target.
            System.out.println("this is an exception:" + ex.toString());
        }

        return (mapping.findForward(target));

    }

    /**
     * Doubles single quotes so a value can sit inside a SQL string literal built by concatenation;
     * "a'b" becomes "a''b". String.valueOf turns a null argument into the text "null".
     */
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    private static boolean isLocalUrl(String url) {
        String u = url.replaceAll("[\\x00-\\x20]", "").replace('\\', '/');
        return !u.startsWith("//") && !u.matches("^[a-zA-Z][a-zA-Z0-9+.\\-]*:.*");
    }

}
