/*
 * Serves one HTTP endpoint that reads the cmd parameter and runs one matching branch. The branches
 * cover reader password checks, SMS code issuing, activity sign-up (single, group and encoded-id),
 * activity search, calendars and listings, like and view counters, focus and sign-in actions, and
 * relays to an external app API. GET and POST both go through process, which sets UTF-8 decoding,
 * drops unlisted HTTP methods and then dispatches; every branch writes a complete JSON or XML body
 * and returns. Branches share state only through the HttpSession: login attempt counts, the SMS
 * code bean, the image validate code, the logged-in reader bean, form tokens and list preferences.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.common.NetOfficeInfo;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionReadMedalBean;
import com.telrivo.db.BmsCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.SessionBean;
import com.telrivo.db.SpecialSortBean;
import com.telrivo.util.ActionSearchUtil;
import com.telrivo.util.ActionSignUtil;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.Des;
import com.telrivo.util.EnterForUtil;
import com.telrivo.util.HandlerUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.JWTTokenServiceUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.ReadSpecialUtil;
import com.telrivo.util.ReaderCheckUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.TokenProcessor;
import com.telrivo.util.ZThttpClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.file.FileSystems;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * Holds no per-request instance fields, only the static logger, so the single servlet instance can
 * serve concurrent requests; all request data lives in locals or in the HttpSession.
 */
public class CommonApi extends HttpServlet {
   /**
    * Written to only by init; every other diagnostic in this class goes to standard output.
    */
   private static Logger log = (Logger) Logger.getInstance(CommonApi.class); 
   
   /**
    * Only logs a startup line with the product version and release date from NetOfficeInfo;
    * nothing has to be prepared here before process can run.
    */
   public void init() throws ServletException {
       log.info("<<---- NetSeekerUserServlet has been inited.  Detailed info: " + NetOfficeInfo.getProductVersion() + " (Build: " + NetOfficeInfo.getProductReleaseDate() + ")" + " ---->>");
   }

   /**
    * Delegates unchanged, so every cmd is reachable by GET as well as POST, and parameters may
    * come from the query string or a form body.
    */
   public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
       process(request, response);
   }

   /**
    * Same entry as doGet; the command logic does not depend on the HTTP method.
    */
   public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
       process(request, response);
   }

   /**
    * Empty because no resource is held across requests; readers, writers and index handles are
    * opened and closed inside each branch.
    */
   public void destroy() {
   }

   /**
    * Dispatches on cmd through one long if/else chain; each matched branch sets status 200, writes
    * its body, closes the writer and returns, so an unmatched cmd falls through and writes
    * nothing.
    */
   public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
       // 设置请求的编码方式(为了能够正确处理请求中的中文字符等,请注意这一句必须在所有的 request.getParameter 等方法之前被调用)
       request.setCharacterEncoding("UTF-8");
       
       // A missing method is treated as the empty string so the equalsIgnoreCase checks below
       // cannot throw.
       String method = request.getMethod();
       if (method == null) method = "";
       // Only POST, GET, HEAD, TRACE, CONNECT and OPTIONS go on; anything else, such as PUT or
       // DELETE, returns before any parameter is read and leaves the container's default empty
       // response.
       if (!method.equalsIgnoreCase("post") && !method.equalsIgnoreCase("get") 
               && !method.equalsIgnoreCase("head") && !method.equalsIgnoreCase("trace") 
               && !method.equalsIgnoreCase("connect") && !method.equalsIgnoreCase("options")) {
           return;            
       }
       // 获取请求参数中要执行的工作命令
       String actionCmd = ParamUtil.getParameter(request, "cmd");
       
       // Taken once per request and reused by the SMS session bean, the sign-up statistics, the
       // search time filters, the external registration payload and the app API timestamp, so all
       // of them see the same instant.
       java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
         
       // Any exception not caught inside a branch lands in the catch at the end and is rethrown as
       // a ServletException carrying only the exception text.
       try {
            // Creates a session even for anonymous callers, because many branches read or write
            // session attributes (codes, counters, reader bean, preferences).
            HttpSession session = request.getSession(true);
            // Checks a card number and password against the reader table and answers in JSON or
            // XML; unlike validateSession it never stores the reader in the session.
            if (actionCmd.equals("validate")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                // The attempt counter is kept in the session as a String and parsed back to an
                // int; it is per session, so a new session starts again from zero.
                String sessionLoginTimes = (String) session.getAttribute("loginValidateTimes");
                boolean isValidate = true;
                String validateMessage = "读者验证成功！";
                // Both emptiness checks run, so when card number and password are both empty the
                // later password message is the one returned.
                if (rdid.length() == 0) {
                    isValidate = false;
                    validateMessage = "读者证号不能为空！";
                }
                // An empty password skips the lookup entirely and the counter is not incremented
                // for this request.
                if (rdpasswd.length() == 0) {
                    isValidate = false;
                    validateMessage = "读者密码不能为空！";
                }
                if (isValidate) {
                    String rdPasswd = "";
                    try {
                        // The counter is parsed inside the try, so a non-numeric stored value
                        // turns into a failed validation with the exception text rather than an
                        // error page.
                        int loginTimes = 0;
                        if (sessionLoginTimes != null) {
                            loginTimes = Integer.parseInt(sessionLoginTimes);
                        }
                        // Incremented and stored before the lookup, so attempts that throw still
                        // count; e.g. two failures leave "2", and a success then resets it to "0".
                        loginTimes++;
                        session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));
                        // Any exception from here to the end of the try block, including one from
                        // the lookup, is caught below and becomes isValidate false with the
                        // exception text as the message.
                        ReaderBean rdBean = DAOFactory.getReaderDAO().getBean(rdid);
                        rdPasswd = rdBean.getRdpasswd();
                        // Card states 3, 4 and 5 are refused with the lost, suspended and
                        // cancelled messages; the password check below still runs and, if it
                        // fails, overwrites this message, so a lost card with a wrong password
                        // reports the password error.
                        if (rdBean.getRdcfstate() == 3) {
                            isValidate = false;
                            validateMessage = "证号处于挂失状态，不允许登录！";
                        } else if (rdBean.getRdcfstate() == 4) {
                            isValidate = false;
                            validateMessage = "证号处于暂停状态，不允许登录！";
                        } else if (rdBean.getRdcfstate() == 5) {
                            isValidate = false;
                            validateMessage = "证号处于注销状态，不允许登录！";
                        }
                        // The submitted rdpasswd must equal MD5.MD5Encode of the stored password,
                        // so the client sends that encoded form, not the plain text.
                        if (!rdpasswd.equals(MD5.MD5Encode(rdPasswd))) {
                            isValidate = false;
                            validateMessage = "读者证号或密码有误！";
                        }
                        // Only a fully successful check resets the counter; the reader bean is not
                        // kept anywhere.
                        if (isValidate) {
                            session.setAttribute("loginValidateTimes", String.valueOf(0));
                        }
                    } catch (Exception e) {
                        // The raw exception text goes to standard output, while the client
                        // receives it after CommonUtil.changeExceptionMessage has processed it.
                        System.out.println("validate异常：" + e.toString());
                        isValidate = false;
                        validateMessage = "异常：" + CommonUtil.changeExceptionMessage(e.toString());
                    }
                } 
                // contentType "json" gives {"validate":...,"message":...}; any other value,
                // including an empty one, gives the XML form with result and message elements.
                String returnMessage = "";
                if (contentType.equals("json")) {
                    JSONObject json = new JSONObject();
                    json.put("validate", isValidate);
                    json.put("message", validateMessage);
                    returnMessage = json.toString();
                } else {
                    String messageXml = "<?xml version=\"1.0\" ?>\n" 
                            + "<validate>\n" 
                            + "<result>" + isValidate + "</result>\n" 
                            + "<message>" + validateMessage + "</message>\n" 
                            + "</validate>\n";
                    returnMessage = messageXml;
                }
                // Status is 200 whether or not validation passed; callers must read the validate
                // or result field.
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    // JSON is sent as text/plain here and in most branches, while the sign-up
                    // branches use application/json.
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                // Closing the writer commits the response; the return keeps control out of the
                // remaining else-if branches and the outer catch.
                out.close();
                return;
            } else if (actionCmd.equals("getReadMedal")) { 
                // Read without a default value, unlike most numeric parameters in this class.
                int id = ParamUtil.getParameterInt(request, "id");
                ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(id);
                
                JSONObject json = new JSONObject();
                json.put("id", id);
                json.put("name", actionReadMedalBean.getName());
                // Both times are rendered through DateUtil.formatDate, so the client sees date
                // strings rather than timestamps.
                json.put("start_time", DateUtil.formatDate(actionReadMedalBean.getStartTime()));
                json.put("end_time", DateUtil.formatDate(actionReadMedalBean.getEndTime()));
                json.put("gradeName1", actionReadMedalBean.getGradeName1());
                json.put("gradeName2", actionReadMedalBean.getGradeName2());
                json.put("gradeName3", actionReadMedalBean.getGradeName3());
                json.put("gradeTimes1", actionReadMedalBean.getGradeTimes1());
                json.put("gradeTimes2", actionReadMedalBean.getGradeTimes2());
                json.put("gradeTimes3", actionReadMedalBean.getGradeTimes3());
                
                // The reply is always JSON here, whatever contentType the caller passes.
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/plain;" + "charset=utf-8");
                PrintWriter out = response.getWriter();
                out.print(json.toString());
                out.close();
                
                return;
            } else if (actionCmd.equals("getSmsCode")) { 
                SessionBean mySessionBean = (SessionBean) session.getAttribute("SessionSmsCodeBean"); 
              
                String mobile = ParamUtil.getParameter(request, "mobile");
                String libcode = ParamUtil.getParameter(request, "libcode");
                // Uses NetworkUtil.getClientIP, whereas the sign-up branches use
                // request.getRemoteAddr.
                String clientIp = NetworkUtil.getClientIP(request);
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(mobile)) mobile = "";
                // A value that fails either forbidden check is blanked entirely, not trimmed, so
                // an empty mobile or libcode is then sent on to HandlerUtil.
                if (StringUtil.isForbiddenChar(mobile)) mobile = ""; 
                
                // Same blanking rule for the library code used by HandlerUtil.
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = "";
                
                //==============处理会话相关=============================
                Random random = new SecureRandom();
                // Built as a String so leading zeros survive; the code is four characters.
                String sRand = "";
                int state = 0;
                String message = "";
                // Each pass appends one SecureRandom digit 0-9, so there are 10,000 possible
                // codes, e.g. "0427".
                for (int i = 0;i < 4;i++) {
                    String rand = String.valueOf(random.nextInt(10));
                    sRand += rand;
                }
                // The send result decides only the reply; the session bean below is written
                // whether or not the send succeeded, so a failed send still replaces the earlier
                // code.
                MessageBean messageBean = HandlerUtil.getSmsCode(mySessionBean, libcode, mobile, sRand, clientIp);
                // Holds the mobile as name, the code as value, the client IP and the creation
                // time; enterFor and enterForGroup compare only getValue against the submitted
                // smsCode.
                SessionBean sessionBean = new SessionBean();
                sessionBean.setName(mobile);
                sessionBean.setValue(sRand);
                sessionBean.setIp(clientIp);
                sessionBean.setCreateTime(now);
                session.setAttribute("SessionSmsCodeBean", sessionBean);
                // state is 1 only when HandlerUtil reports success; the message text comes from
                // HandlerUtil in both cases.
                if (messageBean.getState()) state = 1;
                message = messageBean.getContent();
                
                // Replies {"state":0|1,"message":...} as text/plain.
                JSONObject json = new JSONObject();
                json.put("state", state);
                json.put("message", message);
                
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/plain;" + "charset=utf-8");
                PrintWriter out = response.getWriter();
                out.print(json.toString());
                out.close();
                return;
            } else if (actionCmd.equals("enterFor")) { 
                // Read outside the try so the catch block can also decide whether to issue a new
                // form token.
                int isValidateToken = NetOfficeConfig.getIsValidateToken();
                // Every exception in this branch, e.g. from URL decoding or the sign-up call, is
                // answered by the catch below as a state 0 JSON reply, not as a ServletException.
                try{
                
                    // The image validate code stored elsewhere under "validateCode"; a missing one
                    // becomes the empty string before it is compared.
                    String sessionCode = (String) session.getAttribute("validateCode");
                    if (sessionCode == null) sessionCode = "";
                    
                    // The SMS code bean written by getSmsCode; null when no code was requested in
                    // this session.
                    SessionBean mySessionBean = (SessionBean) session.getAttribute("SessionSmsCodeBean"); 
                    // Starts as the session's logged-in reader; the JWT path below replaces it
                    // only when the token verifies and yields a non-empty rdid, so a session login
                    // still counts when no header is sent.
                    ReaderBean readerBean = (ReaderBean) session.getAttribute("SessionReaderBean");
                    
                    String libcode = ParamUtil.getParameter(request, "libcode");
                    // Read without a default; the other numeric options default to 0.
                    int specialId = ParamUtil.getParameterInt(request, "specialId");
                    int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
                    // 1 marks a sign-up by someone who may not be logged in; it switches on the
                    // SMS or image code checks below.
                    int isGuestEnterFor = ParamUtil.getParameterInt(request, "isGuestEnterFor", 0);
                    String attachName = ParamUtil.getParameter(request, "attachName");
                    int attachSex = ParamUtil.getParameterInt(request, "attachSex", 0);
                    int attachAge = ParamUtil.getParameterInt(request, "attachAge", 0);
                    String attachMobile = ParamUtil.getParameter(request, "attachMobile");
                    String attachIdentity = ParamUtil.getParameter(request, "attachIdentity");
                    String attachDesc = ParamUtil.getParameter(request, "attachDesc");
                    String rdUnit = ParamUtil.getParameter(request, "rdUnit");
                    int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
                    int enterForType = ParamUtil.getParameterInt(request, "enterForType", 0);
                    String smsCode = ParamUtil.getParameter(request, "smsCode");
                    String validateCode = ParamUtil.getParameter(request, "validateCode");
                    
                    // With isProxy 1 the logged-in reader signs up someone else, described by the
                    // three proxy fields.
                    int isProxy = ParamUtil.getParameterInt(request, "isProxy", 0);
                    String proxyRdname = ParamUtil.getParameter(request, "proxyRdname");
                    String proxyIdentity = ParamUtil.getParameter(request, "proxyIdentity");
                    String proxyMobile = ParamUtil.getParameter(request, "proxyMobile");
                    
                    // Not used for the form-token check, which goes through TokenProcessor and the
                    // request.
                    String token = ParamUtil.getParameter(request, "token");
                    // Passed to EnterForUtil as the client IP; it is the direct peer address, with
                    // no proxy header lookup.
                    String clientIp = request.getRemoteAddr();
                    
                    //==============处理非法标签=============================
                    if (StringUtil.isForbiddenString(libcode)) libcode = "";
                    // A libcode failing either check is blanked, which then affects the
                    // per-library isValidateCode lookup.
                    if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                    
                    
                    // The JWT login token comes from the X-Auth-Token header; a missing header is
                    // treated as empty.
                    String loginToken = request.getHeader("X-Auth-Token");
                    if (loginToken == null) loginToken = "";
                    int state = 0;
                    String rdid = "";
                    String message = "";
                    // An empty token leaves readerBean and rdid as they were, so the session
                    // reader, if any, is used.
                    if (loginToken.length() == 0) {
                        message = "loginToken为空！请重新登录。";
                    } else {
                        // A verified token gives the rdid; a token that fails verification leaves
                        // readerBean as read from the session.
                        if (JWTTokenServiceUtil.verifyToken(loginToken)) {
                            // Null is normalised to the empty string so the length test below
                            // cannot throw.
                            rdid = JWTTokenServiceUtil.getRdidByToken(loginToken);
                            if (rdid == null) rdid = "";
                            try {
                                if (rdid.length() != 0) {
                                    // Reader beans are cached per rdid under the key
                                    // "SessionReaderBean_" plus rdid, so repeated sign-ups skip
                                    // the database.
                                    readerBean = (ReaderBean) BmsCache.getTimeObject("SessionReaderBean_" + rdid);
                                    // On a cache miss the regular reader table is tried first;
                                    // only if that throws is the temporary reader table tried.
                                    if (readerBean == null) {
                                        try {
                                            // A reader found in the main table is flagged with
                                            // userFlag 1 before caching.
                                            readerBean = DAOFactory.getReaderDAO().getBean(rdid);
                                            readerBean.setUserFlag(1);
                                        } catch (Exception e) {
                                            try {
                                                // A failure here too is swallowed, leaving
                                                // readerBean null.
                                                readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                                            } catch (Exception ex) {
                                
                                            }
                                        }
                                        // 3600000 ms is 60 × 60 × 1000, one hour; the bean is
                                        // cached after either lookup path.
                                        BmsCache.putTimeObject("SessionReaderBean_" + rdid, readerBean, 3600000L);//cache 1h
                                    }
                                } else {
                                    message = "token失效！请重新登录。";
                                }
                            } catch (Exception e) {
                                message = "出错：" + e;
                            }
                        } else {
                            message = "loginToken失效！请重新登录。";
                        }
                    }
                    String proxyRdid = "";
                    // Per-library switch read after libcode cleaning: 1 requires the SMS code, 0
                    // requires the image code unless it is cancelled globally, and other values
                    // skip both checks.
                    int isValidateCode = ConfigUtil.getConfigNumberByName(libcode, "isValidateCode");
                    System.out.println("attachName:" + attachName);
                    // These fields are URL-decoded once more after the container's own decoding,
                    // e.g. "%25E5%25BC%25A0" arrives as "%E5%BC%A0" and becomes one Chinese
                    // character; a lone "%" throws and is answered by the catch below, and "+"
                    // turns into a space.
                    if (attachName.length() != 0) attachName = URLDecoder.decode(attachName, "UTF-8");
                    System.out.println("attachName2:" + attachName);
                    if (attachDesc.length() != 0) attachDesc = URLDecoder.decode(attachDesc, "UTF-8");
                   
                    if (rdUnit.length() != 0) rdUnit = URLDecoder.decode(rdUnit, "UTF-8");
                   
                    // Each free-text and proxy field is passed through filterForbiddenString and
                    // the returned value is kept, unlike the isForbidden checks elsewhere, which
                    // blank the whole value.
                    attachName = StringUtil.filterForbiddenString(attachName);
                    attachMobile = StringUtil.filterForbiddenString(attachMobile);
                    attachIdentity = StringUtil.filterForbiddenString(attachIdentity);
                    attachDesc = StringUtil.filterForbiddenString(attachDesc);
                    rdUnit = StringUtil.filterForbiddenString(rdUnit);
                    proxyRdname = StringUtil.filterForbiddenString(proxyRdname);
                    proxyIdentity = StringUtil.filterForbiddenString(proxyIdentity);
                    proxyMobile = StringUtil.filterForbiddenString(proxyMobile);
                    
                    // Identity numbers are upper-cased so values that differ only in letter case
                    // are sent on the same way.
                    proxyIdentity = proxyIdentity.toUpperCase();
                    attachIdentity = attachIdentity.toUpperCase();
                    // Kept for the form-token check in the decision chain below.
                    TokenProcessor tokemProcessor = TokenProcessor.getInstance();
                    
                    int isLoginShop = 0;
                    boolean isValidate = true;
                    int enterForNumber = 0;
                    
                      
                    // Codes are checked only for guest sign-ups; a later line resets the result
                    // for logged-in readers anyway.
                    if (isGuestEnterFor == 1) {
                        // With SMS codes required, a missing session bean or a different value
                        // fails, e.g. session "0427" against submitted "0472".
                        if (isValidateCode == 1) {
                            if (mySessionBean != null) {
                                if (!mySessionBean.getValue().equals(smsCode)) isValidate = false;
                            } else {
                                isValidate = false;
                            }
                        }
                        // The image code is compared only when the global cancel switch is 0 and
                        // the library setting is 0.
                        if (NetOfficeConfig.getIsCancelValidateCode() == 0) { 
                            if (isValidateCode == 0) {
                                if (!validateCode.equals(sessionCode)) isValidate = false;
                            }
                        }
                    }
                                        
                    // A known reader overrides any code failure, so a logged-in user who also sets
                    // isGuestEnterFor to 1 is never refused for a wrong code.
                    if (readerBean != null) {// 已登录读者不再校验验证码
                        isValidate = true;
                    }
                    
                    // When the configured other-system library equals the literal tested below,
                    // only some reader types may sign up.
                    String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
                    // Applies only to known readers; guest sign-ups with no reader bean skip this
                    // filter.
                    if (readerBean != null && otherSystemLibrary.equals("shstlib")) {
                        String rdtype = readerBean.getRdtype();
                        String rdunit = readerBean.getRdunit();
                        if (rdtype == null) rdtype = "";
                        if (rdunit == null) rdunit = "";
                        boolean isFind = false;
                        // Allowed readers have rdtype "4", or rdtype "S" together with rdunit
                        // "0I"; null values count as empty and are refused.
                        if (rdtype.equals("4") || (rdtype.equals("S") && rdunit.equals("0I"))) {
                            isFind = true;
                        } 
                        
                        // Refused readers get state 0 with a fixed message, and a new form token
                        // is still issued so the page can submit again.
                        if (!isFind) {
                            String newToken = "";
                            // saveToken must run before getToken so that the value returned is the
                            // one just stored in the request's session.
                            if (isValidateToken == 1) {
                                TokenProcessor.getInstance().saveToken(request, "viewactionTOKEN");
                                newToken = TokenProcessor.getInstance().getToken(request, "viewactionTOKEN");
                                if (newToken == null) newToken = "";
                            }
                            JSONObject json = new JSONObject();
                            json.put("state", 0);
                            json.put("enterForNumber", 0);
                            json.put("isLoginShop", 0);
                            json.put("token", newToken);
                            json.put("message", "当前读者类型的读者不允许报名参与活动！");
                            
                            response.setStatus(HttpServletResponse.SC_OK);
                            response.setContentType("application/json;charset=utf-8");
                            PrintWriter out = response.getWriter();
                            out.print(json.toString());
                            out.close();
                            return;
                        }
                    }
                    // The decision order is: not logged in for a non-guest sign-up, proxy without
                    // login, wrong code, then the form token; the first match sets the message and
                    // skips the sign-up.
                    if (isGuestEnterFor == 0 && readerBean == null) {
                        message = "对不起！您还未登录。";
                    } else if (isProxy == 1 && readerBean == null) {
                        message = "对不起！代理他人报名必须选登录。";
                    } else if (!isValidate) {
                        message = "对不起！验证码不正确。";
                    } else if (isValidateToken == 1 && (enterForType == 0 || enterForType == 1)
                            && !tokemProcessor.isTokenValid(request, "viewactionTOKEN", true)) {
                        message = "token验证失败！请重新刷新页面。"; 
                    } else {
                        // The sign-up rdid is the logged-in reader's for normal and proxy
                        // sign-ups; a guest sign-up keeps the rdid from a verified token, or empty
                        // when there is none.
                        if (readerBean != null && isGuestEnterFor == 0) rdid = readerBean.getRdid();
                        if (readerBean != null && isProxy == 1) rdid = readerBean.getRdid();
                        // Positional call shared with the other sign-up branches; here
                        // enterForType, the proxy fields and rdUnit come from the request, and the
                        // two zeros before isProxy match the other calls.
                        MessageBean messageBean = EnterForUtil.readerEnterFor(specialId, dateId, rdid, carryNum, attachDesc, attachName, attachSex, attachAge, attachMobile, attachIdentity, clientIp, enterForType, 0, 0, isProxy, proxyRdname, proxyIdentity, proxyMobile, rdUnit);
                        
                        // Only a successful sign-up updates the statistics, reports the sign-up
                        // number and may sync to the external platform.
                        if (messageBean.getState()) {
                            state = 1;
                            enterForNumber = messageBean.getEnterForNumber();
                            // enterForType 1 increments the weixin counter for today's date; every
                            // other type, including 0, counts as web.
                            String feldName = "web_enter_for_count";
                            if (enterForType == 1) feldName = "weixin_enter_for_count";
                            SystemUtil.increaseStatFieldCount(now, feldName);
                            
                            // Source, ActivityId and ViewId are session values set outside this
                            // class; missing values count as empty, and source and activityId are
                            // trimmed.
                            String source = (String) session.getAttribute("Source");
                            String activityId = (String) session.getAttribute("ActivityId");
                            String viewId = (String) session.getAttribute("ViewId");
                            if (source == null) source = "";
                            if (activityId == null) activityId = "";
                            if (viewId == null) viewId = "";
                            source = source.trim();
                            activityId = activityId.trim();
                            System.out.println("文化云 source:" + source);
                            System.out.println("文化云 activityId:" + activityId);
                            System.out.println("文化云 viewId:" + viewId);
                            // The external sync sits in its own try, so any failure is only
                            // printed and the successful sign-up reply is still sent.
                            try {
                                
                                // Sync happens only when both source and activityId are present.
                                if (source.length() != 0 && activityId.length() != 0) {
                                    // viewId must equal the activity id as text, e.g. session "15"
                                    // for specialId 15; otherwise nothing is sent.
                                    if (viewId.equals(String.valueOf(specialId))) {
                                        String tvApiUrl = NetOfficeConfig.getTvApiUrl();
                                        String tvApiAppid = NetOfficeConfig.getTvApiAppid();
                                        String tvApiSecret = NetOfficeConfig.getTvApiSecret();
                                        // Fetches an access token with appId and secret in the
                                        // query string; the printed URL leaves the secret out.
                                        String url = tvApiUrl + "/api/tcc-open-platform/open-api/getToken?appId=" + tvApiAppid + "&secret=" + tvApiSecret;
                                        System.out.println("文化云 url:" + tvApiUrl + "/api/tcc-open-platform/open-api/getToken?appId=" + tvApiAppid);
                                        // The reply is expected to carry data.token; a different
                                        // shape throws and is swallowed by the sync catch.
                                        String tvTokenJson = HttpClientUtil.doGet(url);
                                        JSONObject tokenJsonObject = JSONObject.fromObject(tvTokenJson);
                                        tokenJsonObject = tokenJsonObject.getJSONObject("data");
                                        String token2 = tokenJsonObject.getString("token");
                                        System.out.println("文化云 token:" + token);
                                        // Guest sign-ups with no reader id are reported with the
                                        // mobile from the sign-up result as userId.
                                        if (rdid.length() == 0) {
                                            rdid = messageBean.getMobile();
                                        }
                                        // The registration payload carries the activity, user,
                                        // phone, area (from source), the formatted registration
                                        // time and the epoch milliseconds of now as a string.
                                        JSONObject jsonOject = new JSONObject();
                                        jsonOject.put("activityId", activityId);
                                        jsonOject.put("activityName", messageBean.getSpecialName());
                                        jsonOject.put("userId", rdid);
                                        jsonOject.put("username", messageBean.getRdName());
                                        jsonOject.put("phone", messageBean.getMobile());
                                        jsonOject.put("areaInfo", source);
                                        jsonOject.put("registerTime", DateUtil.formatTime(now));
                                        jsonOject.put("timestamp", now.getTime() + "");
                                        
                                        System.out.println("文化云同步jsonOject:" + jsonOject.toString());
                                        // Posted with the fetched token; the reply is only
                                        // printed, never checked.
                                        String json = ZThttpClient.connectToWeb(tvApiUrl + "/api/tcc-open-platform/open-api/user/gdBookLib/sendRegister", "POST", token2, jsonOject.toString());
                                        System.out.println("文化云同步结果:" + json);
                                    }
                                  
                                }
                                
                            } catch (Exception e) {
                                System.out.println("文化云同步异常:" + e);
                            }
                            
                        }
                        // Copied from the result whether the sign-up succeeded or not.
                        if (messageBean.getIsLoginShop() == 1) isLoginShop = 1;
                        message = messageBean.getContent();
                    }
                    // A fresh form token is issued on every reply of this branch, including the
                    // error path, so the client always has a value for the next submit.
                    String newToken = "";
                    if (isValidateToken == 1) {
                        TokenProcessor.getInstance().saveToken(request, "viewactionTOKEN");
                        newToken = TokenProcessor.getInstance().getToken(request, "viewactionTOKEN");
                        if (newToken == null) newToken = "";
                    }
                    // Reply shape shared by all sign-up outcomes: state, enterForNumber,
                    // isLoginShop, token and message.
                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("enterForNumber", enterForNumber);
                    json.put("isLoginShop", isLoginShop);
                    json.put("token", newToken);
                    json.put("message", message);
                    
                    // Status stays 200 for refusals and errors; state 0 carries the failure.
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("application/json;charset=utf-8");
                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                    return;
                } catch (Exception e) {
                    // The error path mirrors the success reply with zeros and "error:" plus the
                    // exception text.
                    String newToken = "";
                    if (isValidateToken == 1) {
                        TokenProcessor.getInstance().saveToken(request, "viewactionTOKEN");
                        newToken = TokenProcessor.getInstance().getToken(request, "viewactionTOKEN");
                        if (newToken == null) newToken = "";
                    }
                    JSONObject json = new JSONObject();
                    json.put("state", 0);
                    json.put("enterForNumber", 0);
                    json.put("isLoginShop", 0);
                    json.put("token", newToken);
                    json.put("message", "error:" + e);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("application/json;charset=utf-8");
                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                    return;
                }
            } else if (actionCmd.equals("enterForGroup")) {
                // Any exception outside the inner compensation block is answered with state 0 and
                // the exception text.
                try {
                    // Same session inputs as enterFor, but no JWT header is read here, so only a
                    // session login counts.
                    SessionBean mySessionBean = (SessionBean) session.getAttribute("SessionSmsCodeBean"); 
                    ReaderBean readerBean = (ReaderBean) session.getAttribute("SessionReaderBean");
                    
                    String libcode = ParamUtil.getParameter(request, "libcode");
                    int specialId = ParamUtil.getParameterInt(request, "specialId");
                    int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
                    int isGuestEnterFor = ParamUtil.getParameterInt(request, "isGuestEnterFor", 0);
                    String attachName = ParamUtil.getParameter(request, "attachName");
                    int attachSex = ParamUtil.getParameterInt(request, "attachSex", 0);
                    int attachAge = ParamUtil.getParameterInt(request, "attachAge", 0);
                    String attachMobile = ParamUtil.getParameter(request, "attachMobile");
                    String attachIdentity = ParamUtil.getParameter(request, "attachIdentity");
                    int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
                    
                    String smsCode = ParamUtil.getParameter(request, "smsCode");
                    String validateCode = ParamUtil.getParameter(request, "validateCode");
                    
                    // Group details; unit, address, leaderName and otherContent are URL-decoded
                    // below, phone and leaderMobile are not.
                    String unit = ParamUtil.getParameter(request, "unit");
                    String address = ParamUtil.getParameter(request, "address");
                    String phone = ParamUtil.getParameter(request, "phone");
                    int ageType = ParamUtil.getParameterInt(request, "ageType", 0);
                    int groupNum = ParamUtil.getParameterInt(request, "groupNum", 0);
                    int isParent = ParamUtil.getParameterInt(request, "isParent", 0);
                    int parentNum = ParamUtil.getParameterInt(request, "parentNum", 0);
                    String leaderName = ParamUtil.getParameter(request, "leaderName");
                    String leaderMobile = ParamUtil.getParameter(request, "leaderMobile");
                    String otherContent = ParamUtil.getParameter(request, "otherContent");
                    String projectIds = ParamUtil.getParameter(request, "projectIds");
                                
                    // Direct peer address, passed to EnterForUtil as in enterFor.
                    String clientIp = request.getRemoteAddr();
                    
                    //==============处理非法标签=============================
                    if (StringUtil.isForbiddenString(libcode)) libcode = "";
                    // A blanked libcode changes which isValidateCode setting is read and is stored
                    // empty on the application record.
                    if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                    
                    // Decoded once more like in enterFor; a malformed escape is answered by the
                    // catch below.
                    if (attachName.length() != 0) attachName = URLDecoder.decode(attachName, "UTF-8");
                    
                    if (unit.length() != 0) unit = URLDecoder.decode(unit, "UTF-8");
                    if (address.length() != 0) address = URLDecoder.decode(address, "UTF-8");
                    if (leaderName.length() != 0) leaderName = URLDecoder.decode(leaderName, "UTF-8");
                    if (otherContent.length() != 0) otherContent = URLDecoder.decode(otherContent, "UTF-8");
                    
                    // Each group text field is filtered and the returned value kept.
                    unit = StringUtil.filterForbiddenString(unit);
                    address = StringUtil.filterForbiddenString(address);
                    phone = StringUtil.filterForbiddenString(phone);
                    leaderName = StringUtil.filterForbiddenString(leaderName);
                    leaderMobile = StringUtil.filterForbiddenString(leaderMobile);
                    otherContent = StringUtil.filterForbiddenString(otherContent);
                    
                    // The leader's name goes to EnterForUtil in the attachDesc position.
                    String attachDesc = leaderName;
                    // A trailing comma is trimmed, e.g. "3,7," becomes "3,7"; a lone "," is kept
                    // because its length is not above 1.
                    if (projectIds.endsWith(",") && projectIds.length() > 1) {
                        projectIds = projectIds.substring(0, projectIds.length() - 1);
                    }
                    
                    int state = 0;
                    String rdid = "";
                    String message = "";
                    boolean isValidate = true;
                    
                    // Unlike enterFor, the code checks run only for guest callers without a
                    // session reader, so a logged-in reader is never checked.
                    if (isGuestEnterFor == 1 && readerBean == null) {
                        // Read only on the guest path; meaning of the values as in enterFor: 1
                        // SMS, 0 image code unless globally cancelled.
                        int isValidateCode = ConfigUtil.getConfigNumberByName(libcode, "isValidateCode");
                        String sessionCode = (String) session.getAttribute("validateCode");
                        if (sessionCode == null) sessionCode = "";
                        if (isValidateCode == 1) {
                            if (mySessionBean == null || !mySessionBean.getValue().equals(smsCode)) isValidate = false;
                        }
                        // Both conditions are combined in one test here, matching the nested form
                        // in enterFor.
                        if (NetOfficeConfig.getIsCancelValidateCode() == 0 && isValidateCode == 0) {
                            if (!validateCode.equals(sessionCode)) isValidate = false;
                        }
                    }
                    
                    // No proxy or form-token checks apply to group sign-ups.
                    if (isGuestEnterFor == 0 && (readerBean == null)) {
                        message = "对不起！您还未登录。";
                    } else if (!isValidate) {
                        message = "对不起！验证码不正确。";
                    } else {
                        if (readerBean != null) rdid = readerBean.getRdid();
                        // Always a type 0, non-proxy sign-up with empty proxy fields and unit.
                        MessageBean messageBean = EnterForUtil.readerEnterFor(specialId, dateId, rdid, carryNum, attachDesc, attachName, attachSex, attachAge, attachMobile, attachIdentity, clientIp, 0, 0, 0,0, "", "", "", "");
                        // Stays 0 unless the sign-up succeeded; it links the application to the
                        // sign-up and is the row removed on failure.
                        int readerActionId = 0;
                        // A failed sign-up skips the group record and returns EnterForUtil's
                        // message.
                        if (messageBean.getState()) {
                            state = 1;
                            readerActionId = messageBean.getReaderActionId();
                            
                            // Creation of the group record is guarded so that its failure can be
                            // compensated below.
                            try {
                                
                                String title = "";
                                // The title is the time text plus a fixed suffix: the arranged
                                // date's time when dateId is set, otherwise the activity's time.
                                if (dateId != 0) {
                                    title = CommonUtil.getArrangeDateTimeStr(dateId) + " 团体活动";
                                } else {
                                    title = CommonUtil.getSpecialTimeStr(specialId) + " 团体活动";
                                }
                                
                                // Guest group applications are filed under the leader's mobile.
                                if (rdid.length() == 0) rdid = leaderMobile;
                                // The total head count is groupNum plus parentNum, e.g. 30 + 5 =
                                // 35; now is used for both time columns and the record starts with
                                // state 0.
                                DAOFactory.getActionGroupProjectDAO().createActionGroupApply(libcode, rdid, specialId, dateId, title, unit, address, phone, ageType, groupNum, isParent, parentNum, groupNum + parentNum, leaderName, leaderMobile, otherContent, projectIds, readerActionId, 0, now, "", "", now);
                            } catch (Exception e) {
                                // Compensation: the sign-up row just created is deleted so no
                                // sign-up exists without its application; if the delete itself
                                // throws, the outer catch replies with that error.
                                DAOFactory.getReaderActionDAO().deleteById(readerActionId);
                                state = 0;
                                messageBean.setContent("申请失败,原因:" + e);
                            }
                        }
                        // Either EnterForUtil's text or the failure reason set in the compensation
                        // block.
                        message = messageBean.getContent();
                    }
                    
                    // Reply is {"state","message"} only; no form token is issued in this branch.
                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("message", message);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("application/json;charset=utf-8");
                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                    return;
                } catch (Exception e) {
                    // Any uncaught failure in this branch replies state 0 with the exception text.
                    JSONObject json = new JSONObject();
                    json.put("state", 0);
                    json.put("message", "error:" + e);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("application/json;charset=utf-8");
                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                    return;
                }
            } else if (actionCmd.equals("enterForCode")) { 
                // Decoding, decryption and sign-up errors all land in the catch below as a state 0
                // JSON reply.
                try{
                  
                    // Both libcode and rdid are hex text here and are decoded below; libcode
                    // itself is never used as a plain code.
                    String libcode = ParamUtil.getParameter(request, "libcode");
                    String rdid = ParamUtil.getParameter(request, "rdid");
                    int specialId = ParamUtil.getParameterInt(request, "specialId");
                    int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
                    
                    String attachName = ParamUtil.getParameter(request, "attachName");
                    int attachSex = ParamUtil.getParameterInt(request, "attachSex", 0);
                    int attachAge = ParamUtil.getParameterInt(request, "attachAge", 0);
                    String attachMobile = ParamUtil.getParameter(request, "attachMobile");
                    String attachIdentity = ParamUtil.getParameter(request, "attachIdentity");
                    String attachDesc = ParamUtil.getParameter(request, "attachDesc");
                    int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
                                  
                    String clientIp = request.getRemoteAddr();
                    
                    // Stay 0 when the activity lookup fails, so a missing activity is not refused
                    // here and goes on to EnterForUtil.
                    int isSubmitAge = 0;
                    
                    int state = 0;
                    String message = "";
                    int isShowAttachDesc = 0;
                    // Lookup errors are swallowed on purpose so the two flags keep their zero
                    // defaults.
                    try {
                        IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
                        isSubmitAge = specialBean.getIsSubmitAge();
                        isShowAttachDesc = specialBean.getIsShowAttachDesc();
                    } catch (Exception e) {}
                    
                    // Either flag refuses the sign-up before any decryption; the age flag is
                    // tested first.
                    if (isSubmitAge == 1) {
                        message = "对不起！本活动报名需要提交个人信息，请到活动微信端报名。";
                    } else if (isShowAttachDesc == 1) {
                        message = "对不起！本活动报名需要提交报名资料，请到活动微信端报名。";
                    } else {
                        // Prints the still-encoded library code.
                        System.out.println("commApi enterForCode libcode:" + libcode);
                        // 先用固定密钥解出馆代码，再以其前8位(重复两次)作密钥解出读者证号
                        String libcode2 = new String(Des.hexToBytes(libcode.toCharArray()));
                        // Layers undone for each value: hex text to bytes, those bytes read as
                        // Base64 after removing whitespace, then DES-decrypted with the fixed key
                        // string.
                        byte[] b = Des.decrypt("YOUR_DES_KEY_HEX", Base64.getDecoder().decode(libcode2.replaceAll("\\s", "")));
                        // The decrypted library text only supplies key material for the card
                        // number.
                        String str2 = new String(b, "UTF-8");
                        // Throws when the decrypted text is shorter than 8 characters, which ends
                        // in the catch below.
                        String libcodeTmp = str2.substring(0, 8);
                        // e.g. "ABCDEFGH" becomes the 16-character key "ABCDEFGHABCDEFGH".
                        libcodeTmp += libcodeTmp;
                        // The card number goes through the same hex and Base64 layers as the
                        // library code.
                        String tmp3 = new String(Des.hexToBytes(rdid.toCharArray()));
                        byte[] b3 = Des.decrypt(libcodeTmp, Base64.getDecoder().decode(tmp3.replaceAll("\\s", "")));
                        String userName = new String(b3, "UTF-8");
                        // The decrypted UTF-8 text replaces the hex rdid and is used as the reader
                        // id.
                        rdid = userName;
                        // Fixed options: enterForType 1 and no proxy; attachDesc and the attach
                        // fields come straight from the request without decoding or filtering.
                        MessageBean messageBean = EnterForUtil.readerEnterFor(specialId, dateId, rdid, carryNum, attachDesc, attachName, attachSex, attachAge, attachMobile, attachIdentity, clientIp, 1, 0, 0,0, "", "", "", "");
                        if (messageBean.getState()) state = 1;
                        message = messageBean.getContent();
                    }
                    
                    // Reply is {"state","message"}, as in enterForGroup.
                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("message", message);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("application/json;charset=utf-8");
                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                    return;
                } catch (Exception e) {
                    JSONObject json = new JSONObject();
                    json.put("state", 0);
                    json.put("message", "error:" + e);
                    response.setStatus(HttpServletResponse.SC_OK);
                    response.setContentType("application/json;charset=utf-8");
                    PrintWriter out = response.getWriter();
                    out.print(json.toString());
                    out.close();
                    return;
                }
            } else if (actionCmd.equals("isRegisterIdentity")) {
                // A blanked or unknown libcode makes the lookup fail, which reports 0.
                String libcode = ParamUtil.getParameter(request, "libcode");
                String contentType = ParamUtil.getParameter(request, "contentType");
              
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = "";
                
                // Defaults to 0 when the library config cannot be read.
                int isRegisterIdentity = 0;
                try {
                    ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
                    isRegisterIdentity = actionConfigBean.getIsRegisterIdentity();
                } catch (Exception e) {}
                
                // JSON is {"is_identity":n}; any other contentType gives an XML document with an
                // is_identity element.
                String returnMessage = "";
                if (contentType.equals("json")) {
                    JSONObject json = new JSONObject();
                    json.put("is_identity", isRegisterIdentity);
                    returnMessage = json.toString();
                } else {
                    String messageXml = "<?xml version=\"1.0\" ?>\n" 
                            + "<validate>\n" 
                            + "<is_identity>" + isRegisterIdentity + "</is_identity>\n" 
                            + "</validate>\n";
                    returnMessage = messageXml;
                }
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("validateRegister")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                // Shares the loginValidateTimes attribute with validate and validateSession, so
                // attempts across the three commands add up.
                String sessionLoginTimes = (String) session.getAttribute("loginValidateTimes");
               
                boolean isValidate = true;
                // Parsed outside any local try, so a non-numeric stored value goes to the outer
                // catch and becomes a ServletException.
                int loginTimes = 0;
                if (sessionLoginTimes != null) {
                   
                    loginTimes = Integer.parseInt(sessionLoginTimes);
                }
                loginTimes++;
                session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));
                
                // Receives the session and isValidate true; the reply text, including its format,
                // comes entirely from ReaderUtil.
                String returnMessage = ReaderUtil.validateTmpReader(rdid, rdpasswd, isValidate, contentType, session);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("validateSession")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String password = ParamUtil.getParameter(request, "rdpasswd");
                // Counted, parsed and reset exactly as in validate.
                String sessionLoginTimes = (String) session.getAttribute("loginValidateTimes");
                boolean isValidate = true;
                String validateMessage = "读者验证成功！";
                if (rdid.length() == 0) {
                    isValidate = false;
                    validateMessage = "读者证号不能为空！";
                }
                if (password.length() == 0) {
                    isValidate = false;
                    validateMessage = "读者密码不能为空！";
                }
                if (isValidate) {
                    String rdPasswd = "";
                    try {
                        int loginTimes = 0;
                        if (sessionLoginTimes != null) {
                            loginTimes = Integer.parseInt(sessionLoginTimes);
                        }
                        loginTimes++;
                        session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));
                        // A lookup exception is caught below, so no session login happens.
                        ReaderBean rdBean = DAOFactory.getReaderDAO().getBean(rdid);
                        rdPasswd = rdBean.getRdpasswd();
                        if (rdBean.getRdcfstate() == 3) {
                            isValidate = false;
                            validateMessage = "证号处于挂失状态，不允许登录！";
                        } else if (rdBean.getRdcfstate() == 4) {
                            isValidate = false;
                            validateMessage = "证号处于暂停状态，不允许登录！";
                        } else if (rdBean.getRdcfstate() == 5) {
                            isValidate = false;
                            validateMessage = "证号处于注销状态，不允许登录！";
                        }
                        if (!password.equals(MD5.MD5Encode(rdPasswd))) {
                            isValidate = false;
                            validateMessage = "读者证号或密码有误！";
                        }
                        // Login is stored only after every check passed; userFlag 0 marks this
                        // login path, while the token and app-API paths set 1.
                        if (isValidate) {
                            rdBean.setUserFlag(0);
                            session.setAttribute("SessionReaderBean", rdBean);
                        }
                        if (isValidate) {
                            session.setAttribute("loginValidateTimes", String.valueOf(0));
                        }
                    } catch (Exception e) {
                        // Unlike validate, the processed exception text is what gets printed.
                        System.out.println("validate异常：" + CommonUtil.changeExceptionMessage(e.toString()));
                        isValidate = false;
                        validateMessage = "异常：" + CommonUtil.changeExceptionMessage(e.toString());
                    }
                } 
                String returnMessage = "";
                if (contentType.equals("json")) {
                    JSONObject json = new JSONObject();
                    json.put("validate", isValidate);
                    json.put("message", validateMessage);
                    returnMessage = json.toString();
                } else {
                    String messageXml = "<?xml version=\"1.0\" ?>\n" 
                            + "<validate>\n" 
                            + "<result>" + isValidate + "</result>\n" 
                            + "<message>" + validateMessage + "</message>\n" 
                            + "</validate>\n";
                    returnMessage = messageXml;
                }
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("luceneSearch")) {
                // Defaults to "xml" further down when empty.
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
                String searchKey = ParamUtil.getParameter(request, "searchKey");
                // Paging window; both values apply to either path.
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                // Defaults to 20 rows per page.
                int rows = ParamUtil.getParameterInt(request, "rows", 20);
                String showList = ParamUtil.getParameter(request, "showList");
                int isProgressState = ParamUtil.getParameterInt(request, "isProgressState", 0);
                int isEndState = ParamUtil.getParameterInt(request, "isEndState", 0);
                String showSort = ParamUtil.getParameter(request, "showSort");
                String showOrder = ParamUtil.getParameter(request, "showOrder");
                
                // showList is remembered per session; a request without a valid showList leaves
                // the stored value unchanged.
                String sessionShowList = (String) session.getAttribute("SessionShowList");
                if (sessionShowList == null) sessionShowList = "";
                
                // showList, showSort and showOrder are blanked if they fail either check.
                if (StringUtil.isForbiddenString(showList)) showList = "";
                if (StringUtil.isForbiddenChar(showList)) showList = ""; 
                if (StringUtil.isForbiddenString(showSort)) showSort = "";
                if (StringUtil.isForbiddenChar(showSort)) showSort = ""; 
                if (StringUtil.isForbiddenString(showOrder)) showOrder = "";
                if (StringUtil.isForbiddenChar(showOrder)) showOrder = ""; 
                // Only a non-empty request value replaces the session value.
                if (showList.length() != 0) sessionShowList = showList; 
               
                // Stored back every time, which also creates the attribute on the first call.
                session.setAttribute("SessionShowList", sessionShowList);
                
                // Decoded once more after container decoding.
                if (searchKey.length() != 0) {
                    searchKey = URLDecoder.decode(searchKey, "UTF-8");
                }
                
                // A library chosen in an earlier request stays in effect for later requests
                // without libcode.
                String sessionLibcode = (String) session.getAttribute("SessionLibcode");
                if (sessionLibcode == null) sessionLibcode = "";
                
                // Any contentType other than "json" is rendered as XML anyway; the default here is
                // passed on to ActionSearchUtil.
                if (contentType.length() == 0) contentType = "xml";
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                // A blanked libcode leaves the session library, or failing that the configured
                // list, in force.
                if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                
                // A request libcode becomes the session default for later searches.
                if (libcode.length() != 0) {
                    sessionLibcode = libcode;
                    session.setAttribute("SessionLibcode", libcode);
                }
                // Semicolon-separated codes used when neither the request nor the session names a
                // library.
                String libraryCodes = NetOfficeConfig.getLibraryCodes();
                if (libraryCodes == null) libraryCodes = "";
                libraryCodes = libraryCodes.trim();
                // Single quotes are doubled for the SQL literal, e.g. O'K becomes 'O''K'.
                if (sessionLibcode.length() != 0) {
                    sessionLibcode = " AND libcode = '" + sessionLibcode.replace("'", "''") + "'";
                } else {
                    // With no configured codes either, no library filter is added.
                    if (libraryCodes.length() != 0) {
                        // Split on ";", e.g. "A01;B02" gives two entries.
                        String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
                        // With one code the whole trimmed config string is used as the literal.
                        if (libcodeArray.length == 1) {
                            sessionLibcode = " AND libcode = '" + libraryCodes + "'";
                        }
                        // Several codes become a quoted, comma-separated list, e.g. 'A01','B02'.
                        if (libcodeArray.length > 1) {
                            String libcodeStr = "";
                            for (int i = 0;i < libcodeArray.length;i++) {
                                libcodeStr += "'" + libcodeArray[i] + "'";
                                if (i < libcodeArray.length - 1) {
                                    libcodeStr += ",";
                                }
                            }
                            // e.g. " AND libcode IN ('A01','B02')".
                            sessionLibcode = " AND libcode IN (" + libcodeStr + ")";
                        }
                    } 
                }
                
                //==============处理活动专题相关=========================
                String limit = "state != 0 AND publish_type IN (0, 1)" + sessionLibcode;
                // 处理日期条件-----------------------
                String nowTime = DateUtil.formatTime(now);
                // In-progress means start before now and end after now; times are compared as
                // 'YYYY-MM-DD HH24:MI:SS' strings, which sort like the times because the format is
                // fixed-width and most significant first.
                if (isProgressState == 1) {
                    limit += " AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'" + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
                }
                // Ended means act_end_time before now; both flags can be set and their conditions
                // are joined with AND.
                if (isEndState == 1) {
                    limit += " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'";
                }
                // A top-level category (pId 0) with children filters on the child ids; a child
                // category, a category without children or a failed lookup filters on the id
                // itself.
                if (categoryId != 0) {
                    // 获取所有子类
                    String childCategoryIds = "";
                    // Lookup failures are swallowed, leaving childCategoryIds empty so the
                    // single-id filter is used.
                    try {
                        IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
                        // Only a top-level category expands; the parent's own id is not part of
                        // the list.
                        if (categoryBean.getPId() == 0) {
                            // e.g. children 4, 5 and 6 build "4,5,6": a comma follows every child
                            // except the last.
                            Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
                            int count = 0;
                            for (Iterator i = childCategoryBeans.iterator();i.hasNext();) {
                                IntegralActCategoryBean childBean = (IntegralActCategoryBean) i.next();
                                childCategoryIds += childBean.getId();
                                if (count < childCategoryBeans.size() - 1) {
                                    childCategoryIds += ",";
                                }
                                count++;
                            }
                        }
                    } catch (Exception e) {}
                    // e.g. " AND category_id IN (4,5,6)".
                    if (childCategoryIds.length() != 0) {
                        limit += " AND category_id IN (" + childCategoryIds + ")";
                    } else {
                        limit += "AND category_id = " + categoryId;
                    }
                } else {
                    // Without a category, results are limited to all child categories from
                    // CommonUtil; an empty string adds no filter.
                    String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
                    if (childCategoryIdsStr.length() != 0) {
                        limit += " AND category_id IN (" + childCategoryIdsStr + ")";
                    }
                }
                //============过滤非法字符============
                if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
                 
                //先获取记录总数
                int totalBeans = 0;
                // The database count is used only without a search key; the Lucene path counts its
                // own matches.
                if (searchKey.length() == 0) {
                    totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
                    
                }
                
                // Default ordering puts top-flagged activities first, then creation time
                // descending.
                String sort = "create_time";
                String order = "DESC";
                // The homeSortName config value "actStartTime" switches to the sort-flag ordering
                // below.
                String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
                if (webPublishSortName == null) webPublishSortName = "";
                webPublishSortName = webPublishSortName.trim();
                // The order value is passed to the DAO separately from this column list.
                sort = "is_show_top DESC, " + sort;
                // With that setting the ordering becomes is_show_top DESC, sort_state_flag DESC,
                // sort_time_flag and the order ASC.
                if (webPublishSortName.equals("actStartTime")) {
                    sort = "sort_time_flag";
                    order = "ASC";
                    sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
                }
                // Only ASC or DESC in any case survive; anything else becomes empty.
                if (!showOrder.equalsIgnoreCase("ASC") && !showOrder.equalsIgnoreCase("DESC")) showOrder = "";
                // A custom sort must contain only letters, digits, underscore, dot, comma and
                // space; it then replaces both sort and order, e.g. showSort "view_count" with
                // showOrder "up" gives sort view_count and an empty order.
                if (showSort.length() != 0 && showSort.matches("[A-Za-z0-9_., ]+")) {
                    sort = showSort;
                    order = showOrder;
                }
                // Filled by the DAO or by the index path; the picture swap below walks it either
                // way.
                Collection specialBeans = new java.util.ArrayList();
                // The SQL filters and paging apply only on this path.
                if (searchKey.length() == 0) {
                    specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, limit);
                } else {
                    // On this path the SQL limit plays no part; results come from the index match
                    // and the substring check below.
                    String searchIndexDir = NetOfficeConfig.getSearchIndexDir();
                    DirectoryReader directoryReader = null;
                    try {
                       
                        // Opened per request; the reader is closed in finally, and any failure
                        // leaves specialBeans empty with total 0.
                        Directory directory = FSDirectory.open(java.nio.file.FileSystems.getDefault().getPath(searchIndexDir));
                        directoryReader = DirectoryReader.open(directory);
    
                        // The searcher wraps the per-request reader and is not kept after the
                        // request.
                        IndexSearcher indexSearcher = new IndexSearcher(directoryReader);
                        
                        // The true argument selects IK's smart segmentation, which produces fewer,
                        // coarser tokens.
                        Analyzer analyzer = new IKAnalyzer(true);// 中文分词器,这里要注意org.wltea.analyzer.lucene包下,不要选到了org.wltea.analyzer.cfg包下了...
                        // Field names must match those used when the index was built.
                        String fields[] = {"name", "specialDesc", "actionSite"};
                        // 这里Occur.MUST表示查询条件必须满足，Occur.SHOULD表示查询条件可有可无（查询结果排序依据据命中条件数目由多到低排序）
                        BooleanClause.Occur clauses[] = {BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD};
                        // Prints the decoded search key to standard output.
                        System.out.println("searchKey:" + searchKey);
                       
                        // Query syntax errors such as an unbalanced quote throw and send this path
                        // to the catch below.
                        Query multiFieldQuery = MultiFieldQueryParser.parse(searchKey, fields, clauses, analyzer); 
                        
                        ScoreDoc beforeDoc = null;
                        TopDocs topDocs = null;
                        ScoreDoc scoreDocs[] = null;
                        // At most 10,000 hits are read, in score order.
                        topDocs = indexSearcher.search(multiFieldQuery, 10000);
                        scoreDocs = topDocs.scoreDocs;
                        // Collects id and actionDate pairs before sorting and paging.
                        Vector specialIdV = new Vector();
                        // A null array skips matching and leaves the list empty.
                        if (scoreDocs != null) {
                            // Upper-cased once so the substring check below is case-insensitive.
                            searchKey = searchKey.toUpperCase();
                            // Each index hit is loaded as a stored document to read its fields.
                            for (ScoreDoc scoreDoc : scoreDocs) {
                                Document document = indexSearcher.doc(scoreDoc.doc); 
                                String idStr = document.get("id");
                                String name = document.get("name");
                                String specialDesc = document.get("specialDesc");
                                String actionSite = document.get("actionSite");
                                String actionDate = document.get("actionDate");
                                // A document without a numeric "id" throws here and aborts the
                                // whole index path, leaving an empty result.
                                int specialId = Integer.parseInt(idStr);
                                
                                if (name == null) name = "";
                                if (specialDesc == null) specialDesc = "";
                                if (actionSite == null) actionSite = "";
                                if (actionDate == null) actionDate = "";
                                
                                // Missing fields count as empty and never match.
                                name = name.toUpperCase();
                                specialDesc = specialDesc.toUpperCase();
                                actionSite = actionSite.toUpperCase();
                                
                                // A hit is kept only when the whole key appears in the name,
                                // description or site, e.g. key "abc" matches name "xAbCy"; hits
                                // the analyzer found on partial terms without the full key are
                                // dropped.
                                if (name.indexOf(searchKey) != -1 || specialDesc.indexOf(searchKey) != -1 || actionSite.indexOf(searchKey) != -1) {
                                    SpecialSortBean sortBean = new SpecialSortBean();
                                    sortBean.setSpecialId(specialId);
                                    sortBean.setActionDate(actionDate);
                                    specialIdV.add(sortBean);
                                }
                            }
                        }
                    
                        // Sorting is skipped for an empty list.
                        if (specialIdV.size() != 0) {
                            // Collections.sort is stable, so activities with equal dates keep
                            // their Lucene score order.
                            Collections.sort(specialIdV, new Comparator() {
    
                                // Dates are compared as strings, newest first; a missing date
                                // counts as empty and sorts last.
                                public int compare(Object o1, Object o2) {
                                    SpecialSortBean sortBean1 = (SpecialSortBean) o1;
                                    SpecialSortBean sortBean2 = (SpecialSortBean) o2;
                                   
                                    // Null dates become empty strings so compareTo cannot throw.
                                    String str1 = sortBean1.getActionDate();
                                    String str2 = sortBean2.getActionDate();
                                    if (str1 == null) str1 = "";
                                    if (str2 == null) str2 = "";
                                    // 降序
                                    return str2.compareTo(str1);
                                }
                            });
                        }
                        // The total is the number of matching activities before paging.
                        totalBeans = specialIdV.size();
                        System.out.println("specialIdV size:" + specialIdV.size());
                        // 从offset开始，读取rows条记录
                        if (true) {
                            int count = 0;
                            // Skips the first offset entries and loads up to rows activities, e.g.
                            // offset 20 and rows 10 read entries 20 to 29.
                            for (int i = 0;i < specialIdV.size();i++) {
                                if (i < offset) continue; 
                                SpecialSortBean sortBean = (SpecialSortBean) specialIdV.get(i);
                                 
                                
                                // An activity that fails to load is skipped without counting, so
                                // the page takes the next entry instead.
                                try {
                                    IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(sortBean.getSpecialId());
                                    
                                    specialBeans.add(specialBean);
                                    count++;
                                    if (count >= rows) break;
                                } catch (Exception e) {
                                    
                                }
                            }
                        }
                        
                    } catch (Exception e) {
                        // The message and stack trace are printed; the reply then carries whatever
                        // was collected, usually nothing.
                        System.out.println("LUCENE:" + e);
                        e.printStackTrace();
                    } finally {
                        // Closing the reader releases the index files; a close failure is only
                        // printed.
                        try {
                            if (directoryReader != null) {
                                directoryReader.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                //===有压缩图时用作海报图=====
                if (true) {
                    // On either path, a non-blank compressed picture replaces the poster picture
                    // on each returned bean before rendering.
                    for (Iterator i = specialBeans.iterator();i.hasNext();) {
                        IntegralActSpecialBean specialBean = (IntegralActSpecialBean) i.next();
                        // Null and blank values leave the poster unchanged.
                        String compressPic = specialBean.getCompressPic();
                         
                        if (compressPic == null) compressPic = "";
                        compressPic = compressPic.trim();
                        if (compressPic.length() != 0) {
                            specialBean.setPlaybillPic(compressPic);
                        }
                    }
                } 
                // An empty base URL is handed to the renderer.
                String baseUrl = "";
                // The renderer receives the paging window and total along with the beans and
                // produces the body in the requested format.
                String returnMessage = ActionSearchUtil.changeSearchSpecialInfo(offset, rows, totalBeans, specialBeans, baseUrl, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("listSearch")) {
                // Rendering format; content type is text/plain for "json", text/xml otherwise.
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                String name = ParamUtil.getParameter(request, "name");
                int wx = ParamUtil.getParameterInt(request, "wx", 0);
                // The state parameter is read but its value is discarded; the filter below always
                // uses state != 0.
                ParamUtil.getParameterInt(request, "state", 0);
                String createStartDate = ParamUtil.getParameter(request, "createStartDate");
                String createEndDate = ParamUtil.getParameter(request, "createEndDate");
                String actStartDate = ParamUtil.getParameter(request, "actStartDate");
                String actEndDate = ParamUtil.getParameter(request, "actEndDate");
                // Paging window, 12 rows by default.
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 12);
                
                // Decoded without an emptiness check; a malformed escape throws to the outer catch
                // and becomes a ServletException.
                name = URLDecoder.decode(name, "UTF-8");
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                // Every text filter is blanked if it fails either check, then quote-doubled below.
                if (StringUtil.isForbiddenChar(libcode)) libcode = "";
                if (StringUtil.isForbiddenString(name)) name = "";
                if (StringUtil.isForbiddenChar(name)) name = ""; 
                if (StringUtil.isForbiddenString(createStartDate)) createStartDate = "";
                if (StringUtil.isForbiddenChar(createStartDate)) createStartDate = "";
                if (StringUtil.isForbiddenString(createEndDate)) createEndDate = "";
                if (StringUtil.isForbiddenChar(createEndDate)) createEndDate = "";
                if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
                if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
                if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
                if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";
                
                // Single quotes are doubled so each value stays inside its SQL literal.
                libcode = libcode.replace("'", "''");
                name = name.replace("'", "''");
                createStartDate = createStartDate.replace("'", "''");
                createEndDate = createEndDate.replace("'", "''");
                actStartDate = actStartDate.replace("'", "''");
                actEndDate = actEndDate.replace("'", "''");
                
                String baseUrl = "";
                // Base condition; the rest is appended with AND.
                String searchLimit = "state != 0";
                // No libcode means all libraries.
                if (libcode.length() != 0) {
                    searchLimit += " AND libcode = '" + libcode + "'";
                }
                // wx picks the publish_type set: 1 gives type 2, 0 gives types 0 and 2, 2 gives
                // type 0, and any other value adds no filter.
                if (wx == 1) {
                    searchLimit += " AND publish_type = 2";
                } else if (wx == 0) {
                    searchLimit += " AND publish_type IN (0, 2)";
                } else if (wx == 2) {
                    searchLimit += " AND publish_type = 0";
                }
                // Creation dates compare as 'YYYY-MM-DD' strings and both bounds are inclusive;
                // either bound may be given alone.
                if (createStartDate.length() != 0) {
                    if (createEndDate.length() != 0) {
                        searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + createStartDate + "'" 
                            + " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + createEndDate + "'";
                    } else {
                        searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + createStartDate + "'";
                    }
                } else if (createEndDate.length() != 0) {
                    searchLimit += " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + createEndDate + "'";
                }
                // Only runs when actStartDate is given: an activity qualifies if it spans
                // actStartDate, or if it ends between actStartDate and actEndDate; actEndDate
                // alone adds nothing.
                if (actStartDate.length() != 0) {
                    searchLimit += " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + actStartDate + "' AND " 
                        + "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + actStartDate + "')"
                        + " OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + actStartDate + "' AND " 
                        + "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + actEndDate + "'))";
                }
                // Substring match on name, e.g. name "read" matches "Spring reading".
                if (name.length() != 0) {
                    searchLimit += " AND name LIKE '%" + name + "%'";
                }
                 
                // The third argument is passed as 0.
                String returnMessage = ActionSearchUtil.getSearchSpecialInfo(offset, rows, 0, searchLimit, baseUrl, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("getMonthNumber")) {
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                
                // Year and month are read without defaults and passed unchanged.
                int year = ParamUtil.getParameterInt(request, "year");
                int month = ParamUtil.getParameterInt(request, "month");
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                
                // A blanked libcode is passed on as empty.
                String returnMessage = ActionSearchUtil.getMonthSpecialNumberInfo(libcode, year, month, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("commendClick")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                int id = ParamUtil.getParameterInt(request, "specialId");
                // Only the most recently liked id is remembered, so liking A, then B, then A again
                // succeeds all three times.
                String commendClick = (String) session.getAttribute("CommendClick");
                if (commendClick == null) commendClick = "";
                int state = 0;
                String message = "";
                try {
                    // Compared as "id_" plus the id, e.g. "id_15".
                    if (commendClick.equals("id_" + id)) {
                        message = "您已经点赞过了！";
                    } else {
                        // The two increments are separate calls; if the second throws, the first
                        // has already counted, yet the reply says state 0.
                        DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "commend_count");
                        DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "view_count");
                        state = 1;
                        // Stored only after both increments succeed.
                        session.setAttribute("CommendClick", "id_" + id);
                    }
                } catch (Exception e) {
                    // Exception text is not returned, only a fixed message.
                    message = "操作异常！";
                }
                
                
                
                String returnMessage = "";
                if (contentType.equals("json")) {
                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("message", message);
                    returnMessage = json.toString();
                } else {
                    String messageXml = "<?xml version=\"1.0\" ?>\n" 
                            + "<action>\n" 
                            + "<state>" + state + "</state>\n" 
                            + "<message>" + message + "</message>\n" 
                            + "</action>\n";
                    returnMessage = messageXml;
                }
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("checkAction")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                // A blanked rdid is passed on as empty; the password goes through unchanged.
                if (StringUtil.isForbiddenChar(rdid)) rdid = ""; 
                // dateId defaults to 0 when absent.
                String returnMessage = ReaderCheckUtil.checkAction(rdid, rdpasswd, specialId, dateId, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("cancelAction")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                String type = ParamUtil.getParameter(request, "type");
                int readerActionId = ParamUtil.getParameterInt(request, "readerActionId");
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                if (StringUtil.isForbiddenChar(rdid)) rdid = ""; 
                // ActionUtil receives the credentials and builds the whole reply.
                String returnMessage = ActionUtil.cancelReaderAction(rdid, rdpasswd, type, readerActionId, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("focusCheck")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                if (StringUtil.isForbiddenChar(rdid)) rdid = "";
                 
                // The reply body comes entirely from ReaderCheckUtil.
                String returnMessage = ReaderCheckUtil.checkSpecialFocus(rdid, rdpasswd, specialId, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("focusClick")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                if (StringUtil.isForbiddenChar(rdid)) rdid = ""; 
                // Credentials and the activity id are passed unchanged apart from the rdid
                // cleaning.
                String returnMessage = ReaderCheckUtil.specialFocus(rdid, rdpasswd, specialId, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("focusRemove")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                if (StringUtil.isForbiddenChar(rdid)) rdid = "";
                 
                // Same inputs as focusClick.
                String returnMessage = ReaderCheckUtil.specialRemoveFocus(rdid, rdpasswd, specialId, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("recruitSignPic")) { 
                
                // Set by validateSession, getDglibUserInfo or other login code.
                ReaderBean readerBean = (ReaderBean) session.getAttribute("SessionReaderBean"); 
                int id = ParamUtil.getParameterInt(request, "id");
                int medalId = ParamUtil.getParameterInt(request, "medalId");
                int recruitState = ParamUtil.getParameterInt(request, "recruitState");
                
                int state = 0;
                String message = "";
                
                // No session reader means state 0 without calling ReadSpecialUtil.
                if (readerBean == null) {
                    state = 0;
                    message = "您还未登录或超时退出！";
                } else {
                    // The session reader's rdid, the medal, the picture id and the requested state
                    // are passed to ReadSpecialUtil.
                    MessageBean messageBean = ReadSpecialUtil.recruitSignPicState(readerBean.getRdid(), medalId, id, recruitState);
                    if (messageBean.getState()) {
                        state = 1;
                    }
                    message = messageBean.getContent();
                }
                JSONObject json = new JSONObject();
                json.put("state", state);
                json.put("message", message);
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/plain; " + "charset=UTF-8");
                PrintWriter out = response.getWriter();
                out.print(json.toString());
                out.close();
                
                return;
            } else if (actionCmd.equals("voteSignPic")) { 
                int id = ParamUtil.getParameterInt(request, "id");
                int medalId = ParamUtil.getParameterInt(request, "medalId");
                
                // Starts empty so a failed or empty lookup falls back to the direct peer address.
                String userIp = "";
                // CommonUtil.getClientIP is tried first; its exceptions are swallowed.
                try {
                    userIp = CommonUtil.getClientIP(request);
                } catch (Exception e) {}
                // Fallback, so ReadSpecialUtil always receives some address.
                if (userIp == null || userIp.length() == 0) {
                    userIp = request.getRemoteAddr();
                }
                int state = 0;
                String message = "";
                
                // The IP, the medal and the picture id go to ReadSpecialUtil, which decides
                // whether the vote counts.
                MessageBean messageBean = ReadSpecialUtil.voteSignPic(userIp, medalId, id);
                if (messageBean.getState()) state = 1;
                message = messageBean.getContent();
                
                JSONObject json = new JSONObject();
                json.put("state", state);
                json.put("message", message);
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/plain; " + "charset=UTF-8");
                PrintWriter out = response.getWriter();
                out.print(json.toString());
                out.close();
                
                return;
            } else if (actionCmd.equals("viewClick")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                int id = ParamUtil.getParameterInt(request, "specialId");
                int state = 0;
                String message = "";
                try {
                    // A failure leaves state 0 with a fixed message.
                    DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "view_count");
                    state = 1;
                } catch (Exception e) {
                    message = "操作异常！";
                }
                String returnMessage = "";
                if (contentType.equals("json")) {
                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("message", message);
                    returnMessage = json.toString();
                } else {
                    String messageXml = "<?xml version=\"1.0\" ?>\n" 
                            + "<action>\n" 
                            + "<state>" + state + "</state>\n" 
                            + "<message>" + message + "</message>\n" 
                            + "</action>\n";
                    returnMessage = messageXml;
                }
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("getReaderActions")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 10);
                // Defaults to 2 when absent and is passed through unchanged.
                int attendanceState = ParamUtil.getParameterInt(request, "attendanceState", 2);
                String baseUrl = "";
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                if (StringUtil.isForbiddenChar(rdid)) rdid = ""; 
                // Paging and format are handled by ReaderCheckUtil with an empty base URL.
                String returnMessage = ReaderCheckUtil.listReaderAction(rdid, rdpasswd, attendanceState, offset, rows, contentType, baseUrl);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("getDglibInitCode")) { 
               // Trimmed below; a null URL becomes empty, which then fails at connection time and
               // yields {}.
               String dglibAppApiUrl = NetOfficeConfig.getDglibAppApiUrl();
               String appId = NetOfficeConfig.getDglibAppApiAppid();
               String appKey = NetOfficeConfig.getDglibAppApiAppkey();
               
               if (dglibAppApiUrl == null) dglibAppApiUrl = "";
               dglibAppApiUrl = dglibAppApiUrl.trim();
               if (appId == null) appId = "";
               // Ten random characters from StringUtil, sent as randomSeries and mixed into the
               // digest.
               String randomSeries = StringUtil.getRandomStr(10);
               // Epoch milliseconds of the request's now, as text.
               String timestamp = String.valueOf(now.getTime());
               // Builds the text to be hashed: fixed labels followed by their values in a fixed
               // order.
               StringBuffer buffer = new StringBuffer();
               // e.g. appId "a1", appKey "k", randomSeries "r", timestamp "1" give
               // "appIda1appKeykrandomSeriesrtimestamp1"; the app key appears only inside the
               // digest, never in the body.
               buffer.append("appId").append(appId).append("appKey").append(appKey).append("randomSeries").append(randomSeries).append("timestamp").append(timestamp);
               // Lowercase hex MD5 of that text, sent as cipherText.
               String cipherText = DigestUtils.md5Hex(buffer.toString());
               // Stays empty unless the API answers code "200".
               JSONObject codeObject = new JSONObject();
               try {
                   // Body fields are appId, timestamp, randomSeries and cipherText.
                   JSONObject activityJson = new JSONObject();
                   activityJson.put("appId", appId);
                   activityJson.put("timestamp", timestamp);
                   activityJson.put("randomSeries", randomSeries);
                   activityJson.put("cipherText", cipherText);
                   System.out.println("activityJson:" + activityJson.toString());
                   // Posted without a bearer token; connection or parse errors are printed and
                   // leave codeObject empty.
                   String resultStr = ZThttpClient.connectToWebNoToken(dglibAppApiUrl + "/initCode/getInitCode.do", "POST", activityJson.toString());
                   System.out.println("getDglibInitCode result:" + resultStr);
                   // A reply that is not JSON throws here and is caught below.
                   JSONObject result = JSONObject.fromObject(resultStr);
                   String code = result.getString("code");
                   if (code == null) code = "";
                   // Only code "200" with data.initCode fills the reply.
                   if (code.equals("200")) {
                       JSONObject dataObject = result.getJSONObject("data");
                       codeObject.put("initCode", dataObject.getString("initCode"));
                   }
               } catch (Exception e) {
                   System.out.println("getDglibInitCode exception:" + e);
               }
               
               response.setStatus(HttpServletResponse.SC_OK);
               response.setContentType("text/plain; " + "charset=UTF-8");
               PrintWriter out = response.getWriter();
               out.print(codeObject.toString());
               out.close();
               return;
            
            } else if (actionCmd.equals("checkRequestCode")) { 
               // Both values are blanked if they fail either forbidden check and then sent as-is.
               String requestCode = ParamUtil.getParameter(request, "requestCode");
               String accessToken = ParamUtil.getParameter(request, "accessToken");
                
               //==============处理非法标签=============================
               if (StringUtil.isForbiddenString(requestCode)) requestCode = "";
               if (StringUtil.isForbiddenChar(requestCode)) requestCode = ""; 
               
               if (StringUtil.isForbiddenString(accessToken)) accessToken = "";
               if (StringUtil.isForbiddenChar(accessToken)) accessToken = ""; 
               
               String dglibAppApiUrl = NetOfficeConfig.getDglibAppApiUrl();
               String appId = NetOfficeConfig.getDglibAppApiAppid();
               NetOfficeConfig.getDglibAppApiAppkey();
               
               if (dglibAppApiUrl == null) dglibAppApiUrl = "";
               dglibAppApiUrl = dglibAppApiUrl.trim();
               if (appId == null) appId = "";
    
               // Stays empty on any failure or a non-200 reply.
               JSONObject codeObject = new JSONObject();
               try {
                   JSONObject activityJson = new JSONObject();
                   activityJson.put("appId", appId);
                   activityJson.put("requestCode", requestCode);
                   activityJson.put("accessToken", accessToken);
                   
                   System.out.println("checkRequestCode activityJson:" + activityJson.toString());
                   // Body is appId, requestCode and accessToken; no digest is sent on this call.
                   String resultStr = ZThttpClient.connectToWebNoToken(dglibAppApiUrl + "/request/checkRequestCode.do", "POST", activityJson.toString());
                   System.out.println("checkRequestCode result:" + resultStr);
                   JSONObject result = JSONObject.fromObject(resultStr);
                   String code = result.getString("code");
                   if (code == null) code = "";
                   // Only code "200" copies data.userAccessToken into the reply.
                   if (code.equals("200")) {
                       JSONObject dataObject = result.getJSONObject("data");
                       codeObject.put("userAccessToken", dataObject.getString("userAccessToken"));
                   }
               } catch (Exception e) {
                   System.out.println("checkRequestCode exception:" + e);
               }
               
               response.setStatus(HttpServletResponse.SC_OK);
               response.setContentType("text/plain; " + "charset=UTF-8");
               PrintWriter out = response.getWriter();
               out.print(codeObject.toString());
               out.close();
               return;
            } else if (actionCmd.equals("getDglibUserInfo")) { 
               // Blanked if it fails either forbidden check.
               String userAccessToken = ParamUtil.getParameter(request, "userAccessToken");
                
                //==============处理非法标签=============================
               if (StringUtil.isForbiddenString(userAccessToken)) userAccessToken = "";
               if (StringUtil.isForbiddenChar(userAccessToken)) userAccessToken = "";
                
               
               String dglibAppApiUrl = NetOfficeConfig.getDglibAppApiUrl();
               String appId = NetOfficeConfig.getDglibAppApiAppid();
               NetOfficeConfig.getDglibAppApiAppkey();
               
               if (dglibAppApiUrl == null) dglibAppApiUrl = "";
               dglibAppApiUrl = dglibAppApiUrl.trim();
               if (appId == null) appId = "";
    
               // Only isLogin is ever placed in it.
               JSONObject codeObject = new JSONObject();
               String mobileNo = "";
               String iDcard = "";
               int isLogin = 0;
               try {
                   JSONObject activityJson = new JSONObject();
                   activityJson.put("userAccessToken", userAccessToken);
                   
                   System.out.println("checkRequestCode activityJson:" + activityJson.toString());
                   // Sends only userAccessToken.
                   String resultStr = ZThttpClient.connectToWebNoToken(dglibAppApiUrl + "/userInfo/getUserInfo.do", "POST", activityJson.toString());
                   System.out.println("getDglibUserInfo result:" + resultStr);
                   JSONObject result = JSONObject.fromObject(resultStr);
                   String code = result.getString("code");
                   if (code == null) code = "";
                   // Only a "200" reply sets mobileNo; otherwise it stays empty for the lookup
                   // below.
                   if (code.equals("200")) {
                       JSONObject dataObject = result.getJSONObject("data");
                       mobileNo = dataObject.getString("mobileNo");
                       if (mobileNo == null) mobileNo = "";
                       mobileNo = mobileNo.trim();
                   }
                   // The lookup runs whatever the API code was; isLogin becomes 1 only if
                   // getBeanByMobile returns a bean without throwing.
                   try {
                       // A null result makes setUserFlag throw, which is caught and leaves isLogin
                       // 0.
                       ReaderBean readerBean = DAOFactory.getReaderDAO().getBeanByMobile(mobileNo);
                       readerBean.setUserFlag(1);
                       // Returns the request's existing session, so the reader is stored where the
                       // other branches read SessionReaderBean.
                       session = request.getSession(true);
                       session.setAttribute("SessionReaderBean", readerBean);
                       isLogin = 1;
                   } catch (Exception e) {}
               } catch (Exception e) {
                   System.out.println("checkRequestCode exception:" + e);
               }
               // Always present in the reply, 0 by default.
               codeObject.put("isLogin", isLogin);
               response.setStatus(HttpServletResponse.SC_OK);
               response.setContentType("text/plain; " + "charset=UTF-8");
               PrintWriter out = response.getWriter();
               out.print(codeObject.toString());
               out.close();
               return;
            } else if (actionCmd.equals("getReaderMessageList")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 10);
                String baseUrl = "";
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                if (StringUtil.isForbiddenChar(rdid)) rdid = ""; 
                // Credentials and paging are passed through; the util builds the reply.
                String returnMessage = ReaderCheckUtil.listReaderMessage(rdid, rdpasswd, offset, rows, contentType, baseUrl);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("listAllAction")) {
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                int wx = ParamUtil.getParameterInt(request, "wx", 0);
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 12);
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                
                // ActionUtil renders the page in the requested format.
                String returnMessage = ActionUtil.getAPIAllSpecialInfo(libcode, wx, offset, rows, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("getPrizeReaders")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 10);
                String baseUrl = "";
                
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                if (StringUtil.isForbiddenChar(rdid)) rdid = ""; 
                // Same argument pattern as getReaderMessageList.
                String returnMessage = ReaderCheckUtil.listPrizeReaders(rdid, rdpasswd, offset, rows, contentType, baseUrl);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("getReaderFocus")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String rdid = ParamUtil.getParameter(request, "rdid");
                String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 10);
                String baseUrl = "";
                // The port is part of the base URL unless it is 80.
                int serverPort = request.getServerPort();
                
                baseUrl = request.getScheme() + "://" + request.getServerName();
                if (serverPort != 80) baseUrl += ":" + serverPort;
                 
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(rdid)) rdid = "";
                if (StringUtil.isForbiddenChar(rdid)) rdid = ""; 
                String returnMessage = ReaderCheckUtil.getReaderActionSpecialFocusBeans(rdid, rdpasswd, offset, rows, contentType, baseUrl);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("listLookBack")) { 
                String contentType = ParamUtil.getParameter(request, "contentType");
                String libcode = ParamUtil.getParameter(request, "libcode");
                int offset = ParamUtil.getParameterInt(request, "offset", 0);
                int rows = ParamUtil.getParameterInt(request, "rows", 10);
                String baseUrl = "";
                int serverPort = request.getServerPort();
                
                baseUrl = request.getScheme() + "://" + request.getServerName();
                if (serverPort != 80) baseUrl += ":" + serverPort;
                 
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                
                // Activities qualify through a subquery on action_look_back rows with state 1; an
                // empty libcode matches libcode = ''.
                String searchLimit = "libcode = '" + libcode.replace("'", "''") + "' AND id IN (SELECT special_id FROM action_look_back WHERE state = 1)";
                String returnMessage = ActionSearchUtil.getLookBackSpecialInfo(offset, rows, searchLimit, baseUrl, contentType);
                
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("getMonthActions")) { 
                String date = ParamUtil.getParameter(request, "date");
                String libcode = ParamUtil.getParameter(request, "libcode");
                
                String sessionVisitReader = (String) session.getAttribute("SessionVisitReader");
                String libraryCodes = NetOfficeConfig.getLibraryCodes();
                if (libraryCodes == null) libraryCodes = "";
                libraryCodes = libraryCodes.trim();
               
                // A library code stored in the session under TokenLibcode fills in when the
                // request has none.
                String tokenLibcode = (String) session.getAttribute("TokenLibcode");
                if (tokenLibcode == null) tokenLibcode = "";
                
                if (StringUtil.isForbiddenString(tokenLibcode)) tokenLibcode = "";
                if (StringUtil.isForbiddenChar(tokenLibcode)) tokenLibcode = "";
                
                // An explicit request libcode wins over the session value.
                if (tokenLibcode.length() != 0 && libcode.length() == 0) {
                    libcode = tokenLibcode;
                }
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(date)) date = "";
                if (StringUtil.isForbiddenChar(date)) date = ""; 
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                // An empty date means the current date from DateUtil; any date must start with a
                // four-digit year and two-digit month, since the substrings below throw on shorter
                // text and end in the outer catch.
                if (date.length() == 0) {
                    date = DateUtil.getCurrentDateStr();  
                }
                // year is the first four characters, month the year-month prefix, shortMonth the
                // month digits.
                String year = date.substring(0, 4);//年份
                String month = date.substring(0, 7);
                String shortMonth = date.substring(5, 7);
                // Only one leading zero is stripped, e.g. "03" becomes "3" while "12" stays.
                if (shortMonth.startsWith("0")) {
                    shortMonth = shortMonth.substring(1);
                }
                // Day count of the month named by date, used as the loop bound.
                int dateNumber = DateUtil.getMonthDayNumber(date);
                JSONArray actionListArray = new JSONArray();
                // One ActionUtil query per day, so up to 31 queries per request.
                for (int i = 1;i <= dateNumber;i++) {
                    String day = String.valueOf(i);
                    // Days are zero-padded for the lookup key, e.g. 5 becomes "05".
                    if (day.length() == 1) day = "0" + day;
                
                    // e.g. month "yyyy-03" and day 5 give the lookup key "yyyy-03-05".
                    String dateStr = month + "-" + day;
                    Collection specialBeans = ActionUtil.getSpecialBeansByDate(libcode, dateStr);
                    JSONObject jsoncell = new JSONObject();
                    // The reported date is unpadded, e.g. "yyyy-3-5" for that same day, so clients
                    // must not expect the lookup key format.
                    jsoncell.put("date", year + "-" + shortMonth + "-" + i);
                    jsoncell.put("num", specialBeans.size());
                    actionListArray.add(jsoncell); 
                }
                JSONObject actionJson = new JSONObject();
                actionJson.put("lists", actionListArray);
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/plain; " + "charset=UTF-8");
                PrintWriter out = response.getWriter();
                out.print(actionJson.toString());
                out.close();
                return; 
            } else if (actionCmd.equals("getMonthBmNum")) {
                String date = ParamUtil.getParameter(request, "date");
                String libcode = ParamUtil.getParameter(request, "libcode");
                String sessionVisitReader = (String) session.getAttribute("SessionVisitReader");
                String libraryCodes = NetOfficeConfig.getLibraryCodes();
                if (libraryCodes == null) libraryCodes = "";
                libraryCodes = libraryCodes.trim();
                String tokenLibcode = (String) session.getAttribute("TokenLibcode");
                if (tokenLibcode == null) tokenLibcode = "";
                
                if (StringUtil.isForbiddenString(tokenLibcode)) tokenLibcode = "";
                if (StringUtil.isForbiddenChar(tokenLibcode)) tokenLibcode = "";
                
                if (tokenLibcode.length() != 0 && libcode.length() == 0) {
                    libcode = tokenLibcode;
                }
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(date)) date = "";
                if (StringUtil.isForbiddenChar(date)) date = ""; 
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                if (date.length() == 0) {
                    date = DateUtil.getCurrentDateStr();  
                }
                String year = date.substring(0, 4);//年份
                String month = date.substring(0, 7);
                String shortMonth = date.substring(5, 7);
                if (shortMonth.startsWith("0")) {
                    shortMonth = shortMonth.substring(1);
                }
                int dateNumber = DateUtil.getMonthDayNumber(date);
                JSONArray actionListArray = new JSONArray();
                for (int i = 1;i <= dateNumber;i++) {
                    String day = String.valueOf(i);
                    if (day.length() == 1) day = "0" + day;
                
                    String dateStr = month + "-" + day;
                    // Day match by formatting enter_for_time to 'YYYY-MM-DD'; the date text is
                    // quote-doubled before insertion.
                    String limit = "TO_CHAR(enter_for_time, 'YYYY-MM-DD') = '" + dateStr.replace("'", "''") + "'";
                    if (libcode.length() != 0) {
                        limit += " AND libcode = '" + libcode.replace("'", "''") + "'";
                    }
                    // One count query per day, giving the same date and num output shape as
                    // getMonthActions.
                    int num = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(limit);
                    
                    JSONObject jsoncell = new JSONObject();
                    jsoncell.put("date", year + "-" + shortMonth + "-" + i);
                    jsoncell.put("num", num);
                    actionListArray.add(jsoncell); 
                }
                JSONObject actionJson = new JSONObject();
                actionJson.put("lists", actionListArray);
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/plain; " + "charset=UTF-8");
                PrintWriter out = response.getWriter();
                out.print(actionJson.toString());
                out.close();
                return; 
            
            } else if (actionCmd.equals("getMonthActions")) { 
                String date = ParamUtil.getParameter(request, "date");
                String libcode = ParamUtil.getParameter(request, "libcode");
                
                String sessionVisitReader = (String) session.getAttribute("SessionVisitReader");
                String libraryCodes = NetOfficeConfig.getLibraryCodes();
                if (libraryCodes == null) libraryCodes = "";
                libraryCodes = libraryCodes.trim();
               
                String tokenLibcode = (String) session.getAttribute("TokenLibcode");
                if (tokenLibcode == null) tokenLibcode = "";
                
                if (StringUtil.isForbiddenString(tokenLibcode)) tokenLibcode = "";
                if (StringUtil.isForbiddenChar(tokenLibcode)) tokenLibcode = "";
                
                if (tokenLibcode.length() != 0 && libcode.length() == 0) {
                    libcode = tokenLibcode;
                }
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(date)) date = "";
                if (StringUtil.isForbiddenChar(date)) date = ""; 
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                if (date.length() == 0) {
                    date = DateUtil.getCurrentDateStr();  
                }
                String year = date.substring(0, 4);//年份
                String month = date.substring(0, 7);
                String shortMonth = date.substring(5, 7);
                if (shortMonth.startsWith("0")) {
                    shortMonth = shortMonth.substring(1);
                }
                int dateNumber = DateUtil.getMonthDayNumber(date);
                JSONArray actionListArray = new JSONArray();
                for (int i = 1;i <= dateNumber;i++) {
                    String day = String.valueOf(i);
                    if (day.length() == 1) day = "0" + day;
                
                    String dateStr = month + "-" + day;
                    Collection specialBeans = ActionUtil.getSpecialBeansByDate(libcode, dateStr);
                    JSONObject jsoncell = new JSONObject();
                    jsoncell.put("date", year + "-" + shortMonth + "-" + i);
                    jsoncell.put("num", specialBeans.size());
                    actionListArray.add(jsoncell); 
                }
                JSONObject actionJson = new JSONObject();
                actionJson.put("lists", actionListArray);
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/plain; " + "charset=UTF-8");
                PrintWriter out = response.getWriter();
                out.print(actionJson.toString());
                out.close();
                return; 
            } else if (actionCmd.equals("getDateActions")) { 
                String date = ParamUtil.getParameter(request, "date");
                String libcode = ParamUtil.getParameter(request, "libcode");
                
                
                String sessionVisitReader = (String) session.getAttribute("SessionVisitReader");
                String libraryCodes = NetOfficeConfig.getLibraryCodes();
                if (libraryCodes == null) libraryCodes = "";
                libraryCodes = libraryCodes.trim();
                
                String tokenLibcode = (String) session.getAttribute("TokenLibcode");
                if (tokenLibcode == null) tokenLibcode = "";
                
                if (StringUtil.isForbiddenString(tokenLibcode)) tokenLibcode = "";
                if (StringUtil.isForbiddenChar(tokenLibcode)) tokenLibcode = "";
                
                if (tokenLibcode.length() != 0 && libcode.length() == 0) {
                    libcode = tokenLibcode;
                }
                //==============处理非法标签=============================
                if (StringUtil.isForbiddenString(date)) date = "";
                if (StringUtil.isForbiddenChar(date)) date = ""; 
                if (StringUtil.isForbiddenString(libcode)) libcode = "";
                if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
                
                if (date.length() == 0) {
                    date = DateUtil.getCurrentDateStr();  
                }
                date.substring(0, 4);
                date.substring(0, 7);
                String shortMonth = date.substring(5, 7);
                if (shortMonth.startsWith("0")) {
                    shortMonth = shortMonth.substring(1);
                }
                DateUtil.getMonthDayNumber(date);
                JSONArray actionListArray = new JSONArray();
                    
                // The whole date string, or today when empty, is the lookup key.
                Collection specialBeans = ActionUtil.getSpecialBeansByDate(libcode, date);
                for (Iterator j = specialBeans.iterator();j.hasNext();) {
                    IntegralActSpecialBean specialBean = (IntegralActSpecialBean) j.next();
                    // The poster is replaced by a non-blank compressed picture, as in
                    // luceneSearch, before it is written out.
                    String compressPic = specialBean.getCompressPic();
                    if (compressPic == null) compressPic = "";
                    compressPic = compressPic.trim();
                    if (compressPic.length() != 0) {
                        specialBean.setPlaybillPic(compressPic);
                    }
                    
                    JSONObject jsoncell = new JSONObject();
                    jsoncell.put("id", specialBean.getId());
                    jsoncell.put("title", specialBean.getName());
                    jsoncell.put("act_time", DateUtil.changeNameLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
                    jsoncell.put("act_site", specialBean.getActionSite());
                    jsoncell.put("play_bill_pic", specialBean.getPlaybillPic());
                    // The state name comes from a separate CommonUtil lookup per activity, so each
                    // entry costs an extra query.
                    jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
                    
                    actionListArray.add(jsoncell); 
                }
                
                response.setStatus(HttpServletResponse.SC_OK);
                response.setContentType("text/plain; " + "charset=UTF-8");
                PrintWriter out = response.getWriter();
                // The array is written without a wrapping object, unlike the month commands, which
                // use {"lists":[...]}.
                out.print(actionListArray.toString());
                out.close();
                return; 
            } else if (actionCmd.equals("viewLookBack")) {
                String contentType = ParamUtil.getParameter(request, "contentType");
                int specialId = ParamUtil.getParameterInt(request, "specialId");
                int serverPort = request.getServerPort();
                
                // Same base URL rule as getReaderFocus: the port is omitted only for 80.
                String baseUrl = request.getScheme() + "://" + request.getServerName();
                if (serverPort != 80) baseUrl += ":" + serverPort;  
                // A statistics failure is ignored so the page data is still returned.
                try {
                    SystemUtil.increaseStatFieldCount(now, "weixin_view_count");
                } catch (Exception e) {
                    
                }
                // The renderer receives the activity id, base URL and format.
                String returnMessage = ActionSearchUtil.getViewLookBackSpecialInfo(specialId, baseUrl, contentType);
                response.setStatus(HttpServletResponse.SC_OK);
                if (contentType.equals("json")) {
                    response.setContentType("text/plain; " + "charset=UTF-8");
                } else {
                    response.setContentType("text/xml; " + "charset=UTF-8");
                }
                PrintWriter out = response.getWriter();
                out.print(returnMessage);
                out.close();
                return;
            } else if (actionCmd.equals("actSign")) { 
               String contentType = ParamUtil.getParameter(request, "contentType"); 
               String libcode = ParamUtil.getParameter(request, "libcode"); 
               String rdid = ParamUtil.getParameter(request, "rdid"); 
               String rdpasswd = ParamUtil.getParameter(request, "rdpasswd"); 
               int specialId = ParamUtil.getParameterInt(request, "specialId"); 
               int dateId = ParamUtil.getParameterInt(request, "dateId", 0); 
               ParamUtil.getParameter(request, "billCode"); 
                
               // All known library codes; a request libcode must match one of them exactly.
               Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
               boolean isFind = false;
               
               //==============处理非法标签=============================
               if (StringUtil.isForbiddenString(libcode)) libcode = "";
               if (StringUtil.isForbiddenChar(libcode)) libcode = ""; 
               // An unknown libcode is replaced by empty rather than refused.
               if (libcode.length() != 0) {
                   for (Iterator i = pLibcodeBeans.iterator();i.hasNext();) {
                       PLibcodeBean pLibcodeBean = (PLibcodeBean) i.next();
                       if (pLibcodeBean.getLibcode().equals(libcode)) {
                           isFind = true;
                           break;
                       }
                   }
                   // Cleared only after the whole list was checked without a match.
                   if (!isFind) libcode = "";
               }
               
               // Direct peer address passed to ActionSignUtil.
               String clientIp = request.getRemoteAddr();
               Collection readerActionBeans = new java.util.ArrayList();
               // An activity lookup failure replies "activity not found" in the requested format
               // and stops here.
               try {
                   IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
                   // Only activities with proxy sign-up enabled collect the reader's own and
                   // proxied sign-ups; others leave the list empty.
                   if (integralActSpecialBean.getIsProxyEnterFor() == 1) {
                       
                       String limitRdid = rdid.replace("'", "''");
                       // Selects this activity and date where the reader is the participant or the
                       // proxy; the rdid is quote-doubled.
                       String limit = "special_id = " + specialId + " AND (rdid = '" + limitRdid + "' OR proxy_rdid = '" + limitRdid + "') AND date_id = " + dateId;
                       // Ordered by enter_for_time, which sets the order of names in the combined
                       // message.
                       readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", limit);
                   }
               } catch (Exception e) {
                   // The exception itself is not reported; the message names only the activity id.
                   String signReturn = "";
                   if (contentType.equals("json")) {
                       JSONObject json = new JSONObject();
                       json.put("state", 0);
                       json.put("message", "查找不到ID为" + specialId + "的活动记录！");
                       signReturn = json.toString();
                   } else {
                       String messageXml = "<?xml version=\"1.0\" ?>\n" 
                               + "<action>\n" 
                               + "<state>0</state>\n" 
                               + "<message>查找不到ID为"+ specialId + "的活动记录！</message>\n" 
                               + "</action>\n" ;
                       signReturn = messageXml;
                   }
                   response.setStatus(HttpServletResponse.SC_OK);
                   if (contentType.equals("json")) {
                       response.setContentType("text/plain; " + "charset=UTF-8");
                   } else {
                       response.setContentType("text/xml; " + "charset=UTF-8");
                   }
                   PrintWriter out = response.getWriter();
                   out.print(signReturn);
                   out.close();
                   return;
               }
               String message = "";
               // With rows found, each sign-up is signed separately; otherwise a single sign-in
               // for the request rdid is done.
               if (readerActionBeans.size() != 0) {
                   String successMsg = "";
                   String errorMsg = "";
                   // Stays 1 only if every individual sign-in succeeds.
                   int allState = 1;
                   String jsonMessage = "";
                   // For each row, a proxy sign-up passes the participant's rdid and reports the
                   // proxy name; a self sign-up passes an empty proxy id and reports the reader's
                   // own name.
                   for (Iterator i = readerActionBeans.iterator();i.hasNext();) {
                       ReaderActionBean readerActionBean = (ReaderActionBean) i.next();
                       String rdname = readerActionBean.getRdname();
                       // The row's rdid is the participant; it is kept as the proxy id only when
                       // proxy_rdid is set.
                       String proxyRdid = readerActionBean.getRdid();
                       String proxyRd = readerActionBean.getProxyRdid();
                       
                       if (proxyRdid == null) proxyRdid = "";
                       if (proxyRd == null) proxyRd = "";
                       proxyRd = proxyRd.trim();
                       // A blank proxy_rdid marks a self sign-up.
                       if (proxyRd.length() == 0) {
                           proxyRdid = "";
                       } else {
                           // Proxy rows are reported under the name stored for the proxied person.
                           rdname = readerActionBean.getProxyRdname(); 
                           if (rdname == null) rdname = "";
                       } 
                       // Always asks for JSON so state and message can be parsed, whatever format
                       // the caller wants; the request's rdid and password authenticate each call.
                       jsonMessage = ActionSignUtil.sign(libcode, rdid, rdpasswd, clientIp, specialId, dateId, 0, proxyRdid, "json", 1);
                       JSONObject jsonObject = JSONObject.fromObject(jsonMessage);
                       // A reply without state or message throws and ends in the outer catch.
                       int state = jsonObject.getInt("state");
                       String msg = jsonObject.getString("message");
                       if (state == 1) {
                           successMsg += rdname + "，签到成功！";
                       } else {
                           errorMsg += rdname + "，签到失败！" + msg;
                           allState = 0;
                       }
                   }
                   
                   // Successes are listed before failures, e.g. A succeeding and B failing with
                   // reason m gives "A，签到成功！B，签到失败！m" and state 0.
                   message = successMsg + errorMsg;
                   // The combined result is wrapped in the requested format with an empty
                   // attendanceStateName.
                   if (contentType.equals("json")) {
                       JSONObject json = new JSONObject();
                       json.put("state", allState);
                       json.put("attendanceStateName", "");
                       json.put("message", message);
                       message = json.toString();
                   } else {
                       String messageXml = "<?xml version=\"1.0\" ?>\n" 
                               + "<action>\n" 
                               + "<state>" + allState + "</state>\n" 
                               + "<attendanceStateName> </attendanceStateName>\n" 
                               + "<message>" + message + "</message>\n" 
                               + "</action>\n" ;
                       message = messageXml;
                   }
               } else {
                   // Single sign-in with an empty proxy id; ActionSignUtil builds the body in the
                   // requested format.
                   message = ActionSignUtil.sign(libcode, rdid, rdpasswd, clientIp, specialId, dateId, 0, "", contentType, 1);
               }
               response.setStatus(HttpServletResponse.SC_OK);
               if (contentType.equals("json")) {
                   response.setContentType("text/plain; " + "charset=UTF-8");
               } else {
                   response.setContentType("text/xml; " + "charset=UTF-8");
               }
               PrintWriter out = response.getWriter();
               out.print(message);
               out.close();
               return;
            } 
        } catch (Exception e) {
            // Only the exception text is kept; the container then produces its error response.
            throw new ServletException(e.toString());
        }
   }
}
