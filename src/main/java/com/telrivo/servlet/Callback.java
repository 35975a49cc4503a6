/*
 * Completes a single-sign-on login. It posts the "sso-ticket" parameter to a verification
 * endpoint, and if the JSON reply names a reader, loads that reader, stores it in the session as
 * "SessionReaderBean" and writes a login log. When no regular reader record exists, it falls back
 * to a temporary-reader record, and creates one from the reply's fields if that lookup also fails.
 * Every path ends in a forward to "index.do", whether or not login succeeded, and errors are only
 * printed to standard output.
 */
package com.telrivo.servlet;

import cn.hutool.http.HttpRequest;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.WebHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

/**
 * 登录
 */
public class Callback extends HttpServlet {



    public Callback() {
        super();
    }


    public void destroy() {
        super.destroy();
    }


    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }


    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String method = request.getMethod();

        if (method == null)
            method = "";

        // Any method outside these six ends the request with no forward. GET is routed here by
        // doGet.
        if (!method.equalsIgnoreCase("post") && //check the method
                !method.equalsIgnoreCase("get") &&
                !method.equalsIgnoreCase("head") &&
                !method.equalsIgnoreCase("trace") &&
                !method.equalsIgnoreCase("connect") &&
                !method.equalsIgnoreCase("options")) {

            return;
        }
        // Request parameters are decoded as GBK, which only works because this is set before
        // ParamUtil reads the ticket. The response is declared as UTF-8.
        request.setCharacterEncoding("GBK");
        response.setContentType("text/html; charset=UTF-8");

        String ssoTicket = ParamUtil.getParameter(request, "sso-ticket");//获取
        String ssoTicketApiUrl = NetOfficeConfig.getSsoTicketApiUrl();//获取远程路径
        String loginIp = request.getRemoteAddr();
       
        // The reader fields keep these defaults if the reply has no reader. The catch blocks below
        // also use them, so a temporary reader is built from whatever was parsed before the
        // failure.
        String rdId = "";
        String rdName = "";
        String rdPhone = "";
        String rdCertify = "";
        String rdType = "";
        int rdSex = 1;
        int rdState = 0;
        int rdGlobal = 0;
        String rdLib = "";
        Timestamp now = DateUtil.getCurrentCNTimestamp();
        
        HttpSession session = request.getSession(true);
        try {
            // Logs only whether a ticket arrived, never its value.
            System.out.println(DateUtil.formatDateTime(now) + " ssoTicket received:" + (ssoTicket != null && ssoTicket.length() != 0));
            //验证ticket(验证是否正确，合法)api路径
            String verifyTicketApiUrl = ssoTicketApiUrl + "/api/verifyTicket?sso-ticket="
                    + (ssoTicket == null ? "" : URLEncoder.encode(ssoTicket, "UTF-8"));
            System.out.println(DateUtil.formatDateTime(now) + " verifyTicketApiUrl:" + ssoTicketApiUrl + "/api/verifyTicket");

            //请求参数格式
            String resultStr = HttpRequest.post(verifyTicketApiUrl)
                    .header("Content-Type", "application/json")//头信息，多个头信息多次调用此方法即可
                    .timeout(10000)//超时，毫秒
                    .execute().body();
            now = DateUtil.getCurrentCNTimestamp();
            System.out.println(DateUtil.formatDateTime(now) + " resultStr:" + resultStr);
            if (resultStr != null) {
                JSONObject jsonObject = JSONObject.fromObject(resultStr);//解析json字符串为JSONObject对象
                if (jsonObject != null) {
                    // The success flag is read from the reply's "jsonObject" key. When it is
                    // false, no reader fields are read and rdId stays empty.
                    boolean success = jsonObject.getBoolean("jsonObject");
                    if (success) {
                        JSONObject readerObject = jsonObject.getJSONObject("reader");
                        if (readerObject != null) {
                            rdId = readerObject.getString("rdId");
                            rdName = readerObject.getString("rdName");
                            rdPhone = readerObject.getString("rdPhone");
                            rdCertify = readerObject.getString("rdCertify");
                            rdType = readerObject.getString("rdType");
                            rdSex = readerObject.getInt("rdSex");
                            rdState = readerObject.getInt("rdState");
                            rdGlobal = readerObject.getInt("rdGlobal");
                            rdLib = readerObject.getString("rdLib");
                            if (rdId == null)
                                rdId = "";
                        }
                    }
                }
                // Only a non-empty rdId continues. Otherwise the request simply forwards with no
                // reader in the session.
                if (rdId.length() != 0) {
                    // Gives the session a new ID before the reader is attached, so the ID used
                    // before login does not carry the logged-in state.
                    request.changeSessionId();
                    //获取证信息实例
                    ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdId);
                    String mobile = readerBean.getRdloginid();
                    String rdlib = readerBean.getRdlib();//用户所在图书馆
                    // A user flag of 1 marks a regular reader, while the temporary-reader paths
                    // below set 0.
                    readerBean.setUserFlag(1);
                    if (mobile == null)
                        mobile = "";
                    mobile = mobile.trim();
                    now = DateUtil.getCurrentCNTimestamp();//拿到当前时间
                    System.out.println(DateUtil.formatDateTime(now) + " end getReaderDAO().getBean:" + rdId);
                    System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + "  readerBean.getRdcfstate():" + readerBean.getRdcfstate());

                    // A card state of 5 is treated as cancelled. Such a reader gets a Message
                    // attribute instead of a session bean and no login log.
                    if (readerBean.getRdcfstate() != 5) {//判断用户状态是否为注销状态
                        System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + " start set session 1 AAA");
                        request.getSession().setAttribute("SessionReaderBean", readerBean);//将证信息实例放入session里
                        System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + " start set session 2 AAA");

                        System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + " start createToken 1 AAA");
                        try {
                            System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + " start createToken readerBean.getRdname():" + readerBean.getRdname());
                        } catch (Exception e) {
                            System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + " end createToken Exception:" + e);
                        }
                        System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + " end createToken 2 AAA");

                        System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + " end set session");
                        // The log uses the library from the stored record, not the rdLib from the
                        // reply.
                        SystemUtil.createLoginLog(rdId, rdlib, loginIp, now);

                        System.out.println(DateUtil.formatDateTime(now) + "rdid:" + rdId + " end createLoginLog");

                    } else {
                        request.setAttribute("Message", "读者证处于注销状态，不允许登录！");
                    }
                }
            }
        } catch (ObjectNotFoundException e) {
            try {
                now = DateUtil.getCurrentCNTimestamp();
                System.out.println(DateUtil.formatDateTime(now) + " start DAOFactory.getReaderDAO().getTmpReaderBean:" + rdId);

                // Any failure here, including a missing record, moves on to creating a temporary
                // reader from the reply's fields.
                ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdId);
                String rdlib = readerBean.getRdlib();
                readerBean.setUserFlag(0);//userflag = 0 代表非正式读者  当前用户是临时读者
                System.out.println(DateUtil.formatDateTime(now) + " end DAOFactory.getReaderDAO().getTmpReaderBean:" + rdId);
                request.getSession().setAttribute("SessionReaderBean", readerBean);
                SystemUtil.createLoginLog(rdId, rdlib, loginIp, now);
            } catch (Exception e1) {
                try {
                    Timestamp birthday = DateUtil.getCurrentCNTimestamp();
                    // Only an 18-character certificate yields a birthday through DateUtil. Any
                    // other length keeps the current time as the birthday.
                    if (rdCertify.length() == 18) {
                        String birthdayStr = DateUtil.getBirthdayByRdcertify(rdCertify);
                        birthday = DateUtil.changeTimestamp(birthdayStr + " 00:00:00");
                    }
                    //创建临时读者
                    DAOFactory.getTmpReaderDAO().createTmpReader(rdId, MD5.MD5Encode(rdId), rdName, rdSex, birthday, rdPhone, rdCertify, rdLib, 1, "");
                    System.out.println(DateUtil.formatTime(now) + " SSOReaderLoginFilter2:rdid:" + rdId + "，姓名：" + rdName + "，同步记录成功。");
                    ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdId);
                    rdBean.setUserFlag(0);
                    // Uses the session captured at the start, which is the same session whose ID
                    // may have been changed above.
                    session.setAttribute("SessionReaderBean", rdBean);
                    SystemUtil.createLoginLog(rdId, rdBean.getRdlib(), loginIp, now);
                    try {   //用来统计当日的读者登录次数
                        // The daily login count is raised only on this creation path, and a
                        // failure to raise it is ignored.
                        SystemUtil.increaseStatFieldCount(now, "web_login_count");
                    } catch (Exception e2) {
                    }
                } catch (Exception e3) {
                    System.out.println(DateUtil.formatTime(now) + " SSOReaderLoginFilter2:rdid:" + rdId + ",exception:" + e3);
                }
            }
        } catch (Exception e) {
            // Any other failure, including a failed remote call or JSON parse, is only logged, and
            // the request still forwards with no reader stored.
            System.out.println(DateUtil.formatTime(now) + " Callback:rdid:" + rdId + ",exception:" + e);
        }
        try {//控制页面跳转
            // The forward always happens, and errors during it are swallowed.
            WebHandler.findForward(request, response, "index.do");

        } catch (Exception e) {
        }
    }

    /**
     * Initialization of the servlet. <br>
     *
     * @throws ServletException if an error occurs
     */
    public void init() throws ServletException {
    }

}
