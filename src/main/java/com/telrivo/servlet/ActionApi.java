/*
 * Serves a reader-facing HTTP API for library activities. Every GET or POST goes through process,
 * which reads the cmd parameter and runs the matching branch of two consecutive if/else chains.
 * Most branches follow one path: read parameters and screen them with StringUtil, check the
 * reader's card number and password against card holders and then registered readers, build an SQL
 * WHERE fragment as a string for a DAO or util class, and write JSON (mostly sent as text/plain)
 * or XML according to contentType. Between requests, state lives in the database and in session
 * attributes: a shared failed-login counter, the logged-in reader, and remembered list, library
 * and like choices. One timestamp taken at the start of process serves every time comparison and
 * statistics update in the request, and getBeanByForm turns request parameters into a new activity
 * for addSpecial.
 */
package com.telrivo.servlet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.common.NetOfficeInfo;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.ActionPrizeRankBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.SpecialSortBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.search.LuceneUtil;
import com.telrivo.util.ActionSearchUtil;
import com.telrivo.util.ActionSignUtil;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.EnterForUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.MobileApiUtil;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.ReaderCheckUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.FileSystems;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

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
 * Servlet for the action API: reader validation, action listing, sign-up,
 * prize drawing and e-ticket queries, selected by the "cmd" parameter.
 */
public class ActionApi
  extends HttpServlet
{
  /**
   * Shared by every request; in the code shown it is written to only from init, while request
   * handling prints its diagnostics to standard output.
   */
  private static Logger log = (Logger)Logger.getInstance(ActionApi.class);

  /**
   * Runs once when the container loads the servlet. It only logs the product version and build
   * date and sets up nothing that process depends on.
   */
  public void init()
    throws ServletException
  {
    log.info("<<---- NetSeekerUserServlet has been inited.  Detailed info: " + NetOfficeInfo.getProductVersion() + " (Build: " + NetOfficeInfo.getProductReleaseDate() + ") ---->>");
  }

  /**
   * GET and POST are handled the same way, so every command accepts its parameters from either the
   * query string or a form body.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    process(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    process(request, response);
  }

  /**
   * Nothing is held in fields between requests apart from the shared logger, so there is nothing
   * to release here.
   */
  public void destroy() {}

  /**
   * Doubles each single quote so the value can sit inside a quoted SQL literal without ending it;
   * for example ab'c becomes ab''c. Every other character, including the LIKE wildcards % and _,
   * passes through unchanged, and null is returned as null. Branches call it before appending
   * request text between quotes in a WHERE fragment.
   */
  private static String escapeSqlText(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Dispatches one request: cmd selects a branch, and that branch writes its complete reply and
   * closes the writer. A cmd that matches no branch writes nothing, leaving an empty response with
   * the container's default status. Exceptions a branch does not handle reach the catch at the end
   * and are rethrown as ServletException.
   */
  public void process(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // Has to run before the first parameter is read, because the servlet API applies the request
    // encoding only to parameters parsed after this call; Chinese names and search keys would
    // otherwise be decoded with the container default.
    request.setCharacterEncoding("UTF-8");
    String method = request.getMethod();
    if (method == null) method = "";
    // Requests whose method is outside this list return with no body. doGet and doPost are the
    // only entry points shown, so in practice the method is GET or POST when this test runs.
    if ((!method.equalsIgnoreCase("post")) && (!method.equalsIgnoreCase("get")) && (!method.equalsIgnoreCase("head")) && (!method.equalsIgnoreCase("trace")) && (!method.equalsIgnoreCase("connect")) && (!method.equalsIgnoreCase("options"))) return;
    // The branch selector. equals is called on it with no null check, so the code relies on
    // ParamUtil.getParameter returning a non-null string; the same reliance holds for every string
    // parameter below that is used with length() or equals().
    String actionCmd = ParamUtil.getParameter(request, "cmd");



    // Taken once so that every branch compares, logs and counts against the same instant; the SQL
    // string comparisons later use its formatted form.
    Timestamp now = DateUtil.getCurrentCNTimestamp();
    String timeLimitStr = "2014-12-01";
    boolean isTimeOver = DateUtil.isOverTime(timeLimitStr, 1);
    isTimeOver = false;
    if (isTimeOver) {
      String messageXml = "<?xml version=\"1.0\" ?>\n<message>接口应用程序授权已过有效期" + timeLimitStr + "，请与开发商联系！</message>\n";

      response.setStatus(HttpServletResponse.SC_OK);
      response.setContentType("text/xml; charset=UTF-8");
      PrintWriter out = response.getWriter();

      out.print(messageXml);
      out.close();
      return;
    }
    // One try covers every branch. A failure that a branch does not catch itself ends the request
    // as a ServletException instead of a JSON or XML reply, unless that branch has already written
    // output.
    try {
      // Creates a session when the client has none, because several commands read or write session
      // attributes and can then use the session without a null check.
      HttpSession session = request.getSession(true);

      // Checks a card holder's number and password and reports the result without storing the
      // reader anywhere; validateSession adds that step. The failed-attempt counter used here is
      // shared with validateSession and validateRegister.
      if (actionCmd.equals("validate")) {
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String password = ParamUtil.getParameter(request, "rdpasswd");
        // The counter is stored as a String, not an Integer, and parsed below; a missing attribute
        // means no earlier attempts.
        String sessionLoginTimes = (String)session.getAttribute("loginValidateTimes");
        boolean isValidate = true;
        String validateMessage = "读者验证成功！";
        // Both empty checks run, so when both fields are empty the password message, set second,
        // is the one returned.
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
          try
          {
            // The counter is raised before the database lookup, so every attempt that passes the
            // empty checks counts, and it returns to 0 only on success. Trace: three failed
            // attempts leave the value 3, and the fourth call throws at the test below without
            // touching the database.
            int loginTimes = 0;
            if (sessionLoginTimes != null)
              loginTimes = Integer.parseInt(sessionLoginTimes);
            if (loginTimes >= 3) {
              throw new BadInputException("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。");
            }
            loginTimes++;
            session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));

            // A card number with no record makes getBean throw. That exception is not a
            // BadInputException, so it reaches the general catch and is reported with the prefixed
            // exception text.
            ReaderBean rdBean = DAOFactory.getReaderDAO().getBean(rdid);
            rdPasswd = rdBean.getRdpasswd();
            // Card states 3, 4 and 5 block login. The password comparison below runs regardless,
            // so a wrong password replaces the state message with the password message.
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
            // Two password forms are accepted: the MD5 digest of the stored value, or the stored
            // value itself. Several later branches repeat this pair of tests; the branches that
            // accept only the digest are noted where they occur.
            if ((!password.equals(MD5.MD5Encode(rdPasswd))) && 
              (!password.equals(rdPasswd))) {
              isValidate = false;
              validateMessage = "读者证号或密码有误！";
            }

            // Only a fully successful check clears the shared counter; a blocked card state keeps
            // it raised.
            if (isValidate) {
              session.setAttribute("loginValidateTimes", String.valueOf(0));
            }
          } catch (BadInputException e) {
            isValidate = false;
            validateMessage = CommonUtil.changeExceptionMessage(e.toString());
          } catch (Exception e) {
            System.out.println("validate异常：" + e.toString());
            isValidate = false;
            validateMessage = "异常：" + CommonUtil.changeExceptionMessage(e.toString());
          }
        }

        // Any contentType other than exactly json gets XML, including an empty or missing value.
        // JSON is sent with a text/plain content type, a pattern most branches repeat.
        if (contentType.equals("json")) {
          JSONObject json = new JSONObject();
          json.put("validate", isValidate);
          json.put("message", validateMessage);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
        } else {
          // The XML reply wraps the outcome in a validate element with result and message
          // children.
          String messageXml = "<?xml version=\"1.0\" ?>\n<validate>\n<result>" + isValidate + "</result>\n" + "<message>" + validateMessage + "</message>\n" + "</validate>\n";

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageXml);
          out.close();
        }
      }
      else if (actionCmd.equals("getCurScore")) {
        // Returns a reader's name and score after a password check. When another library system is
        // configured, the reader is first synchronised from it so the local record is current
        // before it is read.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        ReaderBean readerBean = null;
        String rdname = "";
        int rdscore = 0;

        String message = "";
        boolean isValidate = false;
        // isOtherSystem equal to 1 turns the sync step on and otherSystemLibrary picks the source;
        // an unrecognised name skips syncing and goes straight to the local lookup.
        int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
        String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
        System.out.println("AAAAAAAAAAAAAAA isOtherSystem:" + isOtherSystem);
        System.out.println("AAAAAAAAAAAAAAA otherSystemLibrary:" + otherSystemLibrary);
        String syncReaderMessage = "";
        try {
          if (isOtherSystem == 1) {
            // The external sync uses the separate password parameter while the local check further
            // down uses rdpasswd, so callers send both when syncing is on.
            String password = ParamUtil.getParameter(request, "password");
            password.length();
            if (otherSystemLibrary.equals("nslib")) {
              // For nslib the sync result becomes the reply message; it is replaced only when the
              // local password check fails, so a successful reply can carry the sync text.
              message = ReaderUtil.syncNslibReader(rdid, password);
              System.out.println("BBBBBBBBBBBB message:" + message);
            } else if (otherSystemLibrary.equals("gwlib")) {
              syncReaderMessage = ReaderUtil.syncGwLibReader(rdid, password);
              System.out.println("syncReaderMessage:" + syncReaderMessage);
            } else if (otherSystemLibrary.equals("opac")) {
              // opac syncs from the first configured URL and, when a second URL is set, again from
              // that one; syncReaderMessage keeps only the later result and is only printed, never
              // returned.
              String interlibOpacUrl = NetOfficeConfig.getInterlibOpacUrl();
              String interlibOpacUrl2 = NetOfficeConfig.getInterlibOpacUrl2();
              syncReaderMessage = ReaderUtil.syncInterlibReader(interlibOpacUrl, rdid, password);
              System.out.println("interlib syncReaderMessage:" + syncReaderMessage);
              if (interlibOpacUrl2.length() != 0) {
                syncReaderMessage = ReaderUtil.syncInterlibReader(interlibOpacUrl2, rdid, password);
                System.out.println("interlib syncReaderMessage2:" + syncReaderMessage);
              }
            }
            else if (otherSystemLibrary.equals("interlibScore")) {
              // interlibScore syncs against the first pair of library codes and URL, and against
              // the second pair only when both of its values are non-empty.
              String libraryCodes = NetOfficeConfig.getLibraryCodes();
              String libraryCodes2 = NetOfficeConfig.getLibraryCodes2();
              String otherSystemSyncUrl = NetOfficeConfig.getOtherSystemSyncUrl();
              String otherSystemSyncUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2();

              syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, password, libraryCodes, otherSystemSyncUrl);
              if ((libraryCodes2.length() != 0) && (otherSystemSyncUrl2.length() != 0))
              {
                syncReaderMessage = ReaderUtil.syncInterlibServerReader(rdid, password, libraryCodes2, otherSystemSyncUrl2);
              }
            }

          }

          // Card holders are looked up first. A missing card number throws ObjectNotFoundException
          // and moves the lookup to the registered-reader table in the catch below; other
          // exceptions are not caught here and end the request.
          readerBean = DAOFactory.getReaderDAO().getBean(rdid);
          rdname = readerBean.getRdname();
          rdscore = readerBean.getRdscore();
          String password = readerBean.getRdpasswd();
          // On a wrong password the name and score are cleared so the reply shows nothing about
          // the reader, while rdid is still echoed back.
          if ((!rdpasswd.equals(MD5.MD5Encode(password))) && 
            (!rdpasswd.equals(password))) {
            message = "密码错误！";
            rdscore = 0;
            rdname = "";
          }
          else
            isValidate = true;
        }
        catch (ObjectNotFoundException e) {
          try {
            // Registered readers without a card are read through getTmpReaderBean; any failure
            // there, not found included, gives the not-found message with validate left false.
            readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
            rdname = readerBean.getRdname();
            rdscore = readerBean.getRdscore();
            String password = readerBean.getRdpasswd();
            if ((!rdpasswd.equals(MD5.MD5Encode(password))) && 
              (!rdpasswd.equals(password))) {
              message = "密码错误！";
              rdscore = 0;
              rdname = "";
            } else {
              isValidate = true;
            }
          } catch (Exception ex) {
            message = "查找不到证号: " + rdid + "的持证读者或注册读者！";
          }
        }

        // validate is true only when one of the two password tests passed. In the XML form rdid
        // and message go through StringUtil.changeXMLChar.
        if (contentType.equals("json")) {
          JSONObject json = new JSONObject();
          json.put("validate", isValidate);
          json.put("rdid", rdid);
          json.put("rdname", rdname);
          json.put("rdscore", rdscore);
          json.put("message", message);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
        } else {
          StringBuffer messageBuffer = new StringBuffer();
          messageBuffer.append("<?xml version=\"1.0\" ?>\n");
          messageBuffer.append("<reader>\n");
          messageBuffer.append("<validate>" + isValidate + "</validate>\n");
          messageBuffer.append("<rdid>" + StringUtil.changeXMLChar(rdid) + "</rdid>\n");
          messageBuffer.append("<rdname>" + rdname + "</rdname>\n");
          messageBuffer.append("<rdscore>" + rdscore + "</rdscore>\n");
          messageBuffer.append("<message>" + StringUtil.changeXMLChar(message) + "</message>\n");
          messageBuffer.append("</reader>\n");

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageBuffer.toString());
          out.close();
        }
      }
      else if (actionCmd.equals("isRegisterIdentity")) {
        // Reports whether a library requires identity data at registration. Any lookup failure,
        // including an unknown or cleared libcode, leaves the value 0, so the reply is 0 both for
        // not required and for not found.
        String libcode = ParamUtil.getParameter(request, "libcode");
        String contentType = ParamUtil.getParameter(request, "contentType");
        // A libcode that StringUtil flags is replaced by an empty string rather than rejected;
        // this pair of isForbiddenString and isForbiddenChar tests screens most text parameters in
        // the file.
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        int isRegisterIdentity = 0;
        try {
          ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
          isRegisterIdentity = actionConfigBean.getIsRegisterIdentity();
        }
        catch (Exception e) {
        }
        if (contentType.equals("json")) {
          JSONObject json = new JSONObject();
          json.put("is_identity", isRegisterIdentity);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
        } else {
          String messageXml = "<?xml version=\"1.0\" ?>\n<validate>\n<is_identity>" + isRegisterIdentity + "</is_identity>\n" + "</validate>\n";

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageXml);
          out.close();
        }
      }
      else if (actionCmd.equals("validateRegister")) {
        // Validates a registered reader through ReaderUtil.validateTmpReader, which also receives
        // the session and builds the whole reply text. The counter raised here is the same
        // attribute that validate and validateSession compare with 3, so attempts made here count
        // toward their limit.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        String sessionLoginTimes = (String)session.getAttribute("loginValidateTimes");
        boolean isValidate = true;
        int loginTimes = 0;
        if (sessionLoginTimes != null)
          loginTimes = Integer.parseInt(sessionLoginTimes);
        loginTimes++;
        session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));
        String returnMessage = ReaderUtil.validateTmpReader(rdid, rdpasswd, isValidate, contentType, session);

        response.setStatus(HttpServletResponse.SC_OK);
        // The content type follows contentType, but the body itself comes entirely from the util
        // call.
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("validateSession")) {
        // Same checks and counter handling as validate; on success the reader bean is also stored
        // in the session under SessionReaderBean, so other pages of the session can treat the
        // client as logged in.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String password = ParamUtil.getParameter(request, "rdpasswd");
        String sessionLoginTimes = (String)session.getAttribute("loginValidateTimes");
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
          try
          {
            int loginTimes = 0;
            if (sessionLoginTimes != null)
              loginTimes = Integer.parseInt(sessionLoginTimes);
            if (loginTimes >= 3) {
              throw new BadInputException("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。");
            }
            loginTimes++;
            session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));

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
            if ((!password.equals(MD5.MD5Encode(rdPasswd))) && 
              (!password.equals(rdPasswd))) {
              isValidate = false;
              validateMessage = "读者证号或密码有误！";
            }

            if (isValidate) {
              // userFlag is set to 0 on the bean before it is stored, so code that reads
              // SessionReaderBean sees 0 for logins made through this branch.
              rdBean.setUserFlag(0);
              session.setAttribute("SessionReaderBean", rdBean);
            }
            if (isValidate) {
              session.setAttribute("loginValidateTimes", String.valueOf(0));
            }
          } catch (BadInputException e) {
            isValidate = false;
            validateMessage = CommonUtil.changeExceptionMessage(e.toString());
          } catch (Exception e) {
            System.out.println("validate异常：" + CommonUtil.changeExceptionMessage(e.toString()));
            isValidate = false;
            validateMessage = "异常：" + CommonUtil.changeExceptionMessage(e.toString());
          }
        }

        if (contentType.equals("json")) {
          JSONObject json = new JSONObject();
          json.put("validate", isValidate);
          json.put("message", validateMessage);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
        } else {
          String messageXml = "<?xml version=\"1.0\" ?>\n<validate>\n<result>" + isValidate + "</result>\n" + "<message>" + validateMessage + "</message>\n" + "</validate>\n";

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageXml);
          out.close();
        }
      }
      // A second if/else chain starts here. cmd equals at most one name, so a command handled by
      // the chain above fails every test below, and at most one branch runs per request.
      if (actionCmd.equals("listNewAction")) {
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        // isAll 1 replaces the default time window with a broader one, wx narrows by publish_type,
        // and offset and rows page the result with defaults 0 and 12.
        int isAll = ParamUtil.getParameterInt(request, "isAll", 0);
        int wx = ParamUtil.getParameterInt(request, "wx", 0);
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 12);
        String nowStr = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());

        // When the cache returns a list, libcode survives only if it equals one of the cached
        // codes; otherwise it is cleared and the configured library codes apply. When the cache
        // returns null, the screened libcode is used as given.
        Collection pLibcodeBeans = ConfigCache.getInstance().getPLibcodeBeans();
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        boolean isFind = false;
        if ((libcode.length() != 0) && (pLibcodeBeans != null)) {
          Iterator pLibcodeIter = pLibcodeBeans.iterator();
          while (pLibcodeIter.hasNext()) {
            PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
            if (pLibcodeBean.getLibcode().equals(libcode)) {
              isFind = true;
              break;
            }
          }
          if (!isFind) libcode = "";
        }
        // The default window combines enrollment-start, sign-in-start, enrollment-end and
        // activity-end comparisons against now, with separate terms for act_type 0 and the other
        // types, and leaves out states 0 and 3. Times are compared as 'YYYY-MM-DD HH24:MI:SS'
        // strings, which sort in time order because every part has fixed width, so nowStr needs
        // the same layout.
        String limit = "((((is_publish_enter = 1 AND (TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowStr + "' AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowStr + "') OR (TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'" + " AND enter_for_end_time > act_start_time AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "')) OR (is_publish_enter = 0 AND (TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowStr + "') OR (TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'" + " AND enter_for_end_time > act_start_time AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "')) AND act_type != 0 AND state NOT IN (0, 3)))" + " OR ((TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'" + " OR (TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'" + " AND enter_for_end_time > act_start_time AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'))" + " AND act_type = 0 AND state NOT IN (0, 3)))";

        // isAll 1 discards the window above: any state but 0, publish_type 0 or 1, and, for
        // activities with published enrollment, enrollment already open.
        if (isAll == 1)
        {
          limit = "state != 0 AND publish_type IN (0, 1) AND ((is_publish_enter = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowStr + "')" + " OR (is_publish_enter = 0))";
        }

        // wx 1 keeps publish_type 3 and wx 2 keeps publish_type 0; any other value adds no filter.
        if (wx == 1)
        {
          limit = limit + " AND publish_type =3";
        }

        if (wx == 2)
        {
          limit = limit + " AND publish_type = 0";
        }

        // Without a libcode, the configured semicolon-separated codes restrict the list; for
        // example A;B becomes libcode IN ('A','B'). An empty setting adds no library filter at
        // all.
        String libraryCodes = NetOfficeConfig.getLibraryCodes();
        if (libraryCodes == null) libraryCodes = "";
        libraryCodes = libraryCodes.trim();
        if (libcode.length() != 0) {
          limit = limit + " AND libcode = '" + libcode + "'";
        } else if (libraryCodes.length() != 0) {
          String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
          String codes = "";
          for (int i = 0; i < libraryArray.length; i++) {
            codes = codes + "'" + libraryArray[i] + "'";
            if (i < libraryArray.length - 1) {
              codes = codes + ",";
            }
          }
          if (codes.length() != 0) {
            limit = limit + " AND libcode IN (" + codes + ")";
          }
        }

        // CommonUtil.getAllChildCategoryIdsStr returns a comma list of ids, or an empty string, in
        // which case no category filter is added.
        String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
        if (childCategoryIdsStr.length() != 0) {
          limit = limit + " AND category_id IN (" + childCategoryIdsStr + ")";
        }

        // The count uses the same WHERE fragment as the page query so that totalRows agrees with
        // what paging can reach.
        int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);

        // An offset past the end restarts at the first page; for example 40 rows with offset 48
        // gives offset 0. An offset equal to the total is kept and yields an empty page.
        if (offset > totalBeans) offset = 0;
        int serverPort = request.getServerPort();
        String basePath = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          basePath = basePath + ":" + serverPort;
        }
        // The default order is pinned rows first, then newest created. With webPublishSortName
        // actStartTime it becomes pinned first, then sort_state_flag descending, then
        // sort_time_flag ascending; order goes to the DAO separately while the leading columns
        // carry their own DESC.
        String webPublishSortName = NetOfficeConfig.getWebPublishSortName();
        if (webPublishSortName == null) webPublishSortName = "";
        webPublishSortName = webPublishSortName.trim();
        String sort = "create_time";
        String order = "DESC";

        sort = "is_show_top DESC, " + sort;
        if (webPublishSortName.equals("actStartTime")) {
          sort = "sort_time_flag";
          order = "ASC";
          sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
        }
        Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, limit);

        if (contentType.equals("json")) {
          JSONObject specialJson = new JSONObject();
          specialJson.put("totalRows", Integer.valueOf(totalBeans));
          specialJson.put("offset", Integer.valueOf(offset));
          specialJson.put("rows", Integer.valueOf(rows));
          JSONArray specialJsonCells = new JSONArray();

          Iterator specialIter = specialBeans.iterator();
          while (specialIter.hasNext()) {
            IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
            // A non-blank compressed picture takes the place of the playbill picture, and a
            // non-empty picture name is then turned into a path under /action/presentpic/.
            String playBillPic = specialBean.getPlaybillPic();
            String compressPic = specialBean.getCompressPic();
            if (compressPic == null) compressPic = "";
            compressPic = compressPic.trim();
            if (compressPic.length() != 0) {
              playBillPic = compressPic;
            }
            String actionSite = specialBean.getActionSite();
            String playbillPicTag = specialBean.getPlaybillPicTag();
            String definedField1 = specialBean.getDefinedField1();
            String definedField2 = specialBean.getDefinedField2();
            if (actionSite == null)
              actionSite = "";
            if (playBillPic == null) {
              playBillPic = "";
            }
            if (playbillPicTag == null)
              playbillPicTag = "";
            if (playBillPic.length() != 0) {
              playBillPic = "/action/presentpic/" + playBillPic;
            }
            if (definedField1 == null) definedField1 = "";
            if (definedField2 == null) definedField2 = "";
            JSONObject jsoncell = new JSONObject();
            jsoncell.put("id", Integer.valueOf(specialBean.getId()));
            jsoncell.put("title", specialBean.getName());
            jsoncell.put("libcode", specialBean.getLibcode());
            jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
            jsoncell.put("act_type", Integer.valueOf(specialBean.getActType()));
            jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
            jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
            jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
            jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
            jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
            jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
            jsoncell.put("enter_for_limit_num", Integer.valueOf(specialBean.getEnterForLimitNum()));

            // For act_type 2 with enrollment open to all, the count comes from
            // getEnterForNumberBySpecialIdAllEnterFor, otherwise from the per-activity count. It
            // is capped at the activity limit, so a limit of 30 with 34 enrollments reports 30.
            int enterForNum = 0;
            if ((specialBean.getActType() == 2) && (specialBean.getIsEnterForAll() == 1))
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
            }
            else
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
            }
            if (enterForNum > specialBean.getEnterForLimitNum()) enterForNum = specialBean.getEnterForLimitNum();
            jsoncell.put("enter_for_num", Integer.valueOf(enterForNum));
            jsoncell.put("act_scores", Integer.valueOf(specialBean.getActScores()));
            jsoncell.put("grade_scores", Integer.valueOf(specialBean.getGradeScores()));
            jsoncell.put("on_time_score", Integer.valueOf(specialBean.getOnTimeScore()));
            jsoncell.put("later_score", Integer.valueOf(specialBean.getLaterScore()));
            jsoncell.put("leave_score", Integer.valueOf(specialBean.getLeaveScore()));
            jsoncell.put("non_arrival_score", Integer.valueOf(specialBean.getNonArrivalScore()));
            jsoncell.put("leave_early_score", Integer.valueOf(specialBean.getLeaveEarlyScore()));
            jsoncell.put("play_bill_pic", playBillPic);
            jsoncell.put("is_submit_age", Integer.valueOf(specialBean.getIsSubmitAge()));
            jsoncell.put("action_site", actionSite);
            jsoncell.put("view_count", Integer.valueOf(specialBean.getViewCount()));
            jsoncell.put("focus_count", Integer.valueOf(specialBean.getFocusCount()));
            jsoncell.put("commend_count", Integer.valueOf(specialBean.getCommendCount()));
            jsoncell.put("special_type_id", Integer.valueOf(specialBean.getSpecialTypeId()));
            jsoncell.put("special_type_name", ActionUtil.getSpecialTypeName(specialBean.getSpecialTypeId()));
            jsoncell.put("service_area_id", Integer.valueOf(specialBean.getServiceAreaId()));
            jsoncell.put("service_area_name", ActionUtil.getServiceAreaName(specialBean.getServiceAreaId()));
            jsoncell.put("special_brand_id", Integer.valueOf(specialBean.getSpecialBrandId()));
            jsoncell.put("special_brand_name", ActionUtil.getSpecialBrandName(specialBean.getSpecialBrandId()));
            jsoncell.put("playbill_pic_tag", playbillPicTag);
            jsoncell.put("is_show_parents", Integer.valueOf(specialBean.getIsShowParents()));
            jsoncell.put("defined_field_1", definedField1);
            jsoncell.put("defined_field_2", definedField2);
            jsoncell.put("is_enter_for_all", Integer.valueOf(specialBean.getIsEnterForAll()));

            jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));

            specialJsonCells.add(jsoncell);
          }
          specialJson.put("actions", specialJsonCells);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(specialJson.toString());
          out.close();
        }
        else {
          // The XML form carries the same fields and values as the JSON form, one rows element per
          // activity inside action_list.
          StringBuffer actionBuff = new StringBuffer();
          actionBuff.append("<?xml version=\"1.0\" ?>\n");
          actionBuff.append("<action_list>\n");
          Iterator specialIter = specialBeans.iterator();
          while (specialIter.hasNext()) {
            IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
            String playBillPic = specialBean.getPlaybillPic();
            String compressPic = specialBean.getCompressPic();
            if (compressPic == null) compressPic = "";
            compressPic = compressPic.trim();
            if (compressPic.length() != 0) {
              playBillPic = compressPic;
            }
            String actionSite = specialBean.getActionSite();
            String playbillPicTag = specialBean.getPlaybillPicTag();
            String definedField1 = specialBean.getDefinedField1();
            String definedField2 = specialBean.getDefinedField2();
            if (actionSite == null) actionSite = "";
            if (playBillPic == null) playBillPic = "";
            if (playbillPicTag == null) playbillPicTag = "";
            if (definedField1 == null) definedField1 = "";
            if (definedField2 == null) definedField2 = "";
            if (playBillPic.length() != 0) {
              playBillPic = "/action/presentpic/" + playBillPic;
            }
            actionBuff.append("<rows>\n");
            actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
            actionBuff.append("<title>" + StringUtil.changeXMLChar(specialBean.getName()) + "</title>\n");
            actionBuff.append("<libcode>" + specialBean.getLibcode() + "</libcode>\n");
            actionBuff.append("<library_name>" + CommonUtil.getLibcodeName(specialBean.getLibcode()) + "</library_name>\n");
            actionBuff.append("<act_type>" + specialBean.getActType() + "</act_type>\n");
            actionBuff.append("<enter_for_start_time>" + DateUtil.formatWatchTime(specialBean.getEnterForStartTime()) + "</enter_for_start_time>\n");

            actionBuff.append("<enter_for_end_time>" + DateUtil.formatWatchTime(specialBean.getEnterForEndTime()) + "</enter_for_end_time>\n");

            actionBuff.append("<sign_start_time>" + DateUtil.formatWatchTime(specialBean.getSignStartTime()) + "</sign_start_time>\n");
            actionBuff.append("<sign_end_time>" + DateUtil.formatWatchTime(specialBean.getSignEndTime()) + "</sign_end_time>\n");
            actionBuff.append("<act_start_time>" + DateUtil.formatWatchTime(specialBean.getActStartTime()) + "</act_start_time>\n");
            actionBuff.append("<act_end_time>" + DateUtil.formatWatchTime(specialBean.getActEndTime()) + "</act_end_time>\n");

            actionBuff.append("<enter_for_limit_num>" + specialBean.getEnterForLimitNum() + "</enter_for_limit_num>\n");

            int enterForNum = 0;
            if ((specialBean.getActType() == 2) && (specialBean.getIsEnterForAll() == 1))
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
            }
            else
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
            }
            if (enterForNum > specialBean.getEnterForLimitNum()) enterForNum = specialBean.getEnterForLimitNum();
            if (enterForNum > specialBean.getEnterForLimitNum()) enterForNum = specialBean.getEnterForLimitNum();
            actionBuff.append("<enter_for_num>" + enterForNum + "</enter_for_num>\n");

            actionBuff.append("<act_scores>" + specialBean.getActScores() + "</act_scores>\n");
            actionBuff.append("<grade_scores>" + specialBean.getGradeScores() + "</grade_scores>\n");
            actionBuff.append("<on_time_score>" + specialBean.getOnTimeScore() + "</on_time_score>\n");
            actionBuff.append("<later_score>" + specialBean.getLaterScore() + "</later_score>\n");
            actionBuff.append("<leave_score>" + specialBean.getLeaveScore() + "</leave_score>\n");
            actionBuff.append("<non_arrival_score>" + specialBean.getNonArrivalScore() + "</non_arrival_score>\n");
            actionBuff.append("<leave_early_score>" + specialBean.getLeaveEarlyScore() + "</leave_early_score>\n");

            actionBuff.append("<play_bill_pic>" + playBillPic + "</play_bill_pic>\n");
            actionBuff.append("<is_submit_age>" + specialBean.getIsSubmitAge() + "</is_submit_age>\n");
            actionBuff.append("<action_site>" + actionSite + "</action_site>\n");
            actionBuff.append("<view_count>" + specialBean.getViewCount() + "</view_count>\n");
            actionBuff.append("<focus_count>" + specialBean.getFocusCount() + "</focus_count>\n");
            actionBuff.append("<commend_count>" + specialBean.getCommendCount() + "</commend_count>\n");

            actionBuff.append("<special_type_id>" + specialBean.getSpecialTypeId() + "</special_type_id>\n");

            actionBuff.append("<special_type_name>" + ActionUtil.getSpecialTypeName(specialBean.getSpecialTypeId()) + "</special_type_name>\n");

            actionBuff.append("<service_area_id>" + specialBean.getServiceAreaId() + "</service_area_id>\n");

            actionBuff.append("<service_area_name>" + ActionUtil.getServiceAreaName(specialBean.getServiceAreaId()) + "</service_area_name>\n");

            actionBuff.append("<special_brand_id>" + specialBean.getSpecialBrandId() + "</special_brand_id>\n");

            actionBuff.append("<special_brand_name>" + ActionUtil.getSpecialBrandName(specialBean.getSpecialBrandId()) + "</special_brand_name>\n");

            actionBuff.append("<playbill_pic_tag>" + playbillPicTag + "</playbill_pic_tag>\n");
            actionBuff.append("<is_show_parents>" + specialBean.getIsShowParents() + "</is_show_parents>\n");
            actionBuff.append("<defined_field_1>" + definedField1 + "</defined_field_1>\n");
            actionBuff.append("<defined_field_2>" + definedField2 + "</defined_field_2>\n");
            actionBuff.append("<is_enter_for_all>" + specialBean.getIsEnterForAll() + "</is_enter_for_all>\n");

            actionBuff.append("<create_time>" + DateUtil.formatTime(specialBean.getCreateTime()) + "</create_time>\n");

            actionBuff.append("</rows>\n");
          }
          actionBuff.append("</action_list>\n");

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(actionBuff.toString());
          out.close();
        }
      }
      else if (actionCmd.equals("listAction")) {
        // Same listing as listNewAction with a slightly different window and wx mapping, libcode
        // escaped instead of matched against the library list, and honoured_guest added to each
        // row. It also counts a home-page view in the statistics.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        int wx = ParamUtil.getParameterInt(request, "wx", 0);
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 12);
        String nowStr = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        try
        {
          // Statistics are best effort: a failure to count the view is ignored and the listing
          // still runs.
          SystemUtil.increaseStatFieldCount(now, "weixin_home_view_count");
        }
        catch (Exception e) {
        }
        // Same window as in listNewAction except that its act_type 0 part has no state filter of
        // its own. The state filter appended next has no leading space, which still parses because
        // the fragment ends with a closing parenthesis.
        String limit = "((((is_publish_enter = 1 AND (TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowStr + "' AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowStr + "') OR (TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'" + " AND enter_for_end_time > act_start_time AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "')) OR (is_publish_enter = 0 AND (TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowStr + "') OR (TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'" + " AND enter_for_end_time > act_start_time AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "')) AND act_type != 0 AND state NOT IN (0, 3)))" + " OR ((TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'" + " OR (TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'" + " AND enter_for_end_time > act_start_time AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "'))" + " AND act_type = 0))";

        limit = limit + "AND state != 0";
        // wx maps to publish_type: 0 gives 0 or 2, 1 gives 2, 2 gives 1, 3 gives 0; any other
        // value adds no filter.
        if (wx == 0)
          limit = limit + " AND publish_type IN (0, 2)";
        else if (wx == 1)
          limit = limit + " AND publish_type =2";
        else if (wx == 2)
          limit = limit + " AND publish_type = 1";
        else if (wx == 3) {
          limit = limit + " AND publish_type = 0";
        }
        String libraryCodes = NetOfficeConfig.getLibraryCodes();
        if (libraryCodes == null) libraryCodes = "";
        libraryCodes = libraryCodes.trim();
        if (libcode.length() != 0) {
          limit = limit + " AND libcode = '" + escapeSqlText(libcode) + "'";
        } else if (libraryCodes.length() != 0) {
          String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
          String codes = "";
          for (int i = 0; i < libraryArray.length; i++) {
            codes = codes + "'" + libraryArray[i] + "'";
            if (i < libraryArray.length - 1) {
              codes = codes + ",";
            }
          }
          if (codes.length() != 0) {
            limit = limit + " AND libcode IN (" + codes + ")";
          }
        }

        String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
        if (childCategoryIdsStr.length() != 0) {
          limit = limit + " AND category_id IN (" + childCategoryIdsStr + ")";
        }

        int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);

        if (offset > totalBeans) offset = 0;
        int serverPort = request.getServerPort();
        String basePath = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          basePath = basePath + ":" + serverPort;
        }
        String webPublishSortName = NetOfficeConfig.getWebPublishSortName();
        if (webPublishSortName == null) webPublishSortName = "";
        webPublishSortName = webPublishSortName.trim();
        String sort = "create_time";
        String order = "DESC";
        // The order switches to activity start ascending only when webPublishSortName is exactly
        // act_start_time; listNewAction tests the spelling actStartTime instead, and the
        // pinned-first column is not used here.
        if (webPublishSortName.equals("act_start_time")) {
          sort = "act_start_time";
          order = "ASC";
        }

        Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, limit);

        if (contentType.equals("json")) {
          JSONObject specialJson = new JSONObject();
          specialJson.put("totalRows", Integer.valueOf(totalBeans));
          specialJson.put("offset", Integer.valueOf(offset));
          specialJson.put("rows", Integer.valueOf(rows));
          JSONArray specialJsonCells = new JSONArray();

          Iterator specialIter = specialBeans.iterator();
          while (specialIter.hasNext()) {
            IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
            String playBillPic = specialBean.getPlaybillPic();
            String compressPic = specialBean.getCompressPic();
            if (compressPic == null) compressPic = "";
            compressPic = compressPic.trim();
            if (compressPic.length() != 0) {
              playBillPic = compressPic;
            }
            String actionSite = specialBean.getActionSite();
            String playbillPicTag = specialBean.getPlaybillPicTag();
            String definedField1 = specialBean.getDefinedField1();
            String definedField2 = specialBean.getDefinedField2();
            // honouredGuest is trimmed and defaults to empty; this list is the only listing branch
            // in the file that outputs it.
            String honouredGuest = specialBean.getHonouredGuest();
            if (honouredGuest == null) honouredGuest = "";
            honouredGuest = honouredGuest.trim();

            if (actionSite == null)
              actionSite = "";
            if (playBillPic == null) {
              playBillPic = "";
            }
            if (playbillPicTag == null)
              playbillPicTag = "";
            if (playBillPic.length() != 0) {
              playBillPic = "/action/presentpic/" + playBillPic;
            }
            if (definedField1 == null) definedField1 = "";
            if (definedField2 == null) definedField2 = "";
            JSONObject jsoncell = new JSONObject();
            jsoncell.put("id", Integer.valueOf(specialBean.getId()));
            jsoncell.put("title", specialBean.getName());
            jsoncell.put("libcode", specialBean.getLibcode());
            jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
            jsoncell.put("act_type", Integer.valueOf(specialBean.getActType()));
            jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
            jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
            jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
            jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
            jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
            jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
            jsoncell.put("enter_for_limit_num", Integer.valueOf(specialBean.getEnterForLimitNum()));

            int enterForNum = 0;
            if ((specialBean.getActType() == 2) && (specialBean.getIsEnterForAll() == 1))
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
            }
            else
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
            }
            if (enterForNum > specialBean.getEnterForLimitNum()) enterForNum = specialBean.getEnterForLimitNum();
            jsoncell.put("enter_for_num", Integer.valueOf(enterForNum));
            jsoncell.put("act_scores", Integer.valueOf(specialBean.getActScores()));
            jsoncell.put("grade_scores", Integer.valueOf(specialBean.getGradeScores()));
            jsoncell.put("on_time_score", Integer.valueOf(specialBean.getOnTimeScore()));
            jsoncell.put("later_score", Integer.valueOf(specialBean.getLaterScore()));
            jsoncell.put("leave_score", Integer.valueOf(specialBean.getLeaveScore()));
            jsoncell.put("non_arrival_score", Integer.valueOf(specialBean.getNonArrivalScore()));
            jsoncell.put("leave_early_score", Integer.valueOf(specialBean.getLeaveEarlyScore()));
            jsoncell.put("play_bill_pic", playBillPic);
            jsoncell.put("is_submit_age", Integer.valueOf(specialBean.getIsSubmitAge()));
            jsoncell.put("action_site", actionSite);
            jsoncell.put("honoured_guest", honouredGuest);
            jsoncell.put("view_count", Integer.valueOf(specialBean.getViewCount()));
            jsoncell.put("focus_count", Integer.valueOf(specialBean.getFocusCount()));
            jsoncell.put("commend_count", Integer.valueOf(specialBean.getCommendCount()));
            jsoncell.put("special_type_id", Integer.valueOf(specialBean.getSpecialTypeId()));
            jsoncell.put("special_type_name", ActionUtil.getSpecialTypeName(specialBean.getSpecialTypeId()));
            jsoncell.put("service_area_id", Integer.valueOf(specialBean.getServiceAreaId()));
            jsoncell.put("service_area_name", ActionUtil.getServiceAreaName(specialBean.getServiceAreaId()));
            jsoncell.put("special_brand_id", Integer.valueOf(specialBean.getSpecialBrandId()));
            jsoncell.put("special_brand_name", ActionUtil.getSpecialBrandName(specialBean.getSpecialBrandId()));
            jsoncell.put("playbill_pic_tag", playbillPicTag);
            jsoncell.put("is_show_parents", Integer.valueOf(specialBean.getIsShowParents()));
            jsoncell.put("defined_field_1", definedField1);
            jsoncell.put("defined_field_2", definedField2);
            jsoncell.put("is_enter_for_all", Integer.valueOf(specialBean.getIsEnterForAll()));

            jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));

            specialJsonCells.add(jsoncell);
          }
          specialJson.put("actions", specialJsonCells);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(specialJson.toString());
          out.close();
        }
        else {
          StringBuffer actionBuff = new StringBuffer();
          actionBuff.append("<?xml version=\"1.0\" ?>\n");
          actionBuff.append("<action_list>\n");
          Iterator specialIter = specialBeans.iterator();
          while (specialIter.hasNext()) {
            IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
            String playBillPic = specialBean.getPlaybillPic();
            String compressPic = specialBean.getCompressPic();
            if (compressPic == null) compressPic = "";
            compressPic = compressPic.trim();
            if (compressPic.length() != 0) {
              playBillPic = compressPic;
            }
            String actionSite = specialBean.getActionSite();
            String playbillPicTag = specialBean.getPlaybillPicTag();
            String definedField1 = specialBean.getDefinedField1();
            String definedField2 = specialBean.getDefinedField2();
            String honouredGuest = specialBean.getHonouredGuest();
            if (honouredGuest == null) honouredGuest = "";
            honouredGuest = honouredGuest.trim();
            if (actionSite == null) actionSite = "";
            if (playBillPic == null) playBillPic = "";
            if (playbillPicTag == null) playbillPicTag = "";
            if (definedField1 == null) definedField1 = "";
            if (definedField2 == null) definedField2 = "";
            if (playBillPic.length() != 0) {
              playBillPic = "/action/presentpic/" + playBillPic;
            }
            actionBuff.append("<rows>\n");
            actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
            actionBuff.append("<title>" + StringUtil.changeXMLChar(specialBean.getName()) + "</title>\n");
            actionBuff.append("<libcode>" + specialBean.getLibcode() + "</libcode>\n");
            actionBuff.append("<library_name>" + CommonUtil.getLibcodeName(specialBean.getLibcode()) + "</library_name>\n");
            actionBuff.append("<act_type>" + specialBean.getActType() + "</act_type>\n");
            actionBuff.append("<enter_for_start_time>" + DateUtil.formatWatchTime(specialBean.getEnterForStartTime()) + "</enter_for_start_time>\n");

            actionBuff.append("<enter_for_end_time>" + DateUtil.formatWatchTime(specialBean.getEnterForEndTime()) + "</enter_for_end_time>\n");

            actionBuff.append("<sign_start_time>" + DateUtil.formatWatchTime(specialBean.getSignStartTime()) + "</sign_start_time>\n");

            actionBuff.append("<sign_end_time>" + DateUtil.formatWatchTime(specialBean.getSignEndTime()) + "</sign_end_time>\n");

            actionBuff.append("<act_start_time>" + DateUtil.formatWatchTime(specialBean.getActStartTime()) + "</act_start_time>\n");

            actionBuff.append("<act_end_time>" + DateUtil.formatWatchTime(specialBean.getActEndTime()) + "</act_end_time>\n");

            actionBuff.append("<enter_for_limit_num>" + specialBean.getEnterForLimitNum() + "</enter_for_limit_num>\n");

            int enterForNum = 0;
            if ((specialBean.getActType() == 2) && (specialBean.getIsEnterForAll() == 1))
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
            }
            else
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
            }
            if (enterForNum > specialBean.getEnterForLimitNum()) enterForNum = specialBean.getEnterForLimitNum();
            if (enterForNum > specialBean.getEnterForLimitNum()) enterForNum = specialBean.getEnterForLimitNum();
            actionBuff.append("<enter_for_num>" + enterForNum + "</enter_for_num>\n");

            actionBuff.append("<act_scores>" + specialBean.getActScores() + "</act_scores>\n");
            actionBuff.append("<grade_scores>" + specialBean.getGradeScores() + "</grade_scores>\n");
            actionBuff.append("<on_time_score>" + specialBean.getOnTimeScore() + "</on_time_score>\n");
            actionBuff.append("<later_score>" + specialBean.getLaterScore() + "</later_score>\n");
            actionBuff.append("<leave_score>" + specialBean.getLeaveScore() + "</leave_score>\n");
            actionBuff.append("<non_arrival_score>" + specialBean.getNonArrivalScore() + "</non_arrival_score>\n");
            actionBuff.append("<leave_early_score>" + specialBean.getLeaveEarlyScore() + "</leave_early_score>\n");

            actionBuff.append("<play_bill_pic>" + playBillPic + "</play_bill_pic>\n");
            actionBuff.append("<is_submit_age>" + specialBean.getIsSubmitAge() + "</is_submit_age>\n");
            actionBuff.append("<action_site>" + actionSite + "</action_site>\n");
            actionBuff.append("<honoured_guest>" + honouredGuest + "</honoured_guest>\n");
            actionBuff.append("<view_count>" + specialBean.getViewCount() + "</view_count>\n");
            actionBuff.append("<focus_count>" + specialBean.getFocusCount() + "</focus_count>\n");
            actionBuff.append("<commend_count>" + specialBean.getCommendCount() + "</commend_count>\n");

            actionBuff.append("<special_type_id>" + specialBean.getSpecialTypeId() + "</special_type_id>\n");

            actionBuff.append("<special_type_name>" + ActionUtil.getSpecialTypeName(specialBean.getSpecialTypeId()) + "</special_type_name>\n");

            actionBuff.append("<service_area_id>" + specialBean.getServiceAreaId() + "</service_area_id>\n");

            actionBuff.append("<service_area_name>" + ActionUtil.getServiceAreaName(specialBean.getServiceAreaId()) + "</service_area_name>\n");

            actionBuff.append("<special_brand_id>" + specialBean.getSpecialBrandId() + "</special_brand_id>\n");

            actionBuff.append("<special_brand_name>" + ActionUtil.getSpecialBrandName(specialBean.getSpecialBrandId()) + "</special_brand_name>\n");

            actionBuff.append("<playbill_pic_tag>" + playbillPicTag + "</playbill_pic_tag>\n");
            actionBuff.append("<is_show_parents>" + specialBean.getIsShowParents() + "</is_show_parents>\n");
            actionBuff.append("<defined_field_1>" + definedField1 + "</defined_field_1>\n");
            actionBuff.append("<defined_field_2>" + definedField2 + "</defined_field_2>\n");
            actionBuff.append("<is_enter_for_all>" + specialBean.getIsEnterForAll() + "</is_enter_for_all>\n");

            actionBuff.append("<create_time>" + DateUtil.formatTime(specialBean.getCreateTime()) + "</create_time>\n");

            actionBuff.append("</rows>\n");
          }
          actionBuff.append("</action_list>\n");

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(actionBuff.toString());
          out.close();
        }
      }
      else if (actionCmd.equals("listState")) {
        // Lists activities by a status code: state 1 to 5 add the conditions below and any other
        // value keeps only the base filter. The finished fragment, with paging and contentType,
        // goes to ActionSearchUtil.getSearchSpecialInfo, which formats the reply.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        String name = ParamUtil.getParameter(request, "name");
        int state = ParamUtil.getParameterInt(request, "state", 0);
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 12);

        // name arrives URL-encoded and is decoded before screening; a malformed percent escape
        // makes URLDecoder throw, which ends the request through the outer catch.
        name = URLDecoder.decode(name, "UTF-8");

        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        if (StringUtil.isForbiddenString(name)) name = "";
        if (StringUtil.isForbiddenChar(name)) name = "";
        String nowTime = DateUtil.formatTime(now);
        // Base filter: any state but 0, publish_type 0 or 1, and, for activities with published
        // enrollment, enrollment already open. The name filter added next is a substring match
        // through LIKE.
        String limit = "state != 0 AND publish_type IN (0, 1) AND ((is_publish_enter = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "')" + " OR (is_publish_enter = 0))";

        if (libcode.length() != 0) {
          limit = limit + " AND libcode = '" + escapeSqlText(libcode) + "'";
        }
        if (name.length() != 0) {
          limit = limit + " AND name LIKE '%" + escapeSqlText(name) + "%'";
        }

        String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
        if (childCategoryIdsStr.length() != 0) {
          limit = limit + " AND category_id IN (" + childCategoryIdsStr + ")";
        }
        // state 1 means enrollment open or still ahead. limit1 to limit4 cover types other than
        // act_type 0, split by whether enrollment is published and whether a sign-in step exists;
        // limit5 and limit6 cover act_type 0 with and without sign-in.
        if (state == 1) {
          // Published enrollment with sign-in: enrollment has started, and either sign-in is still
          // ahead with enrollment closing before it, or enrollment runs past the sign-in start and
          // has not closed yet.
          String limit1 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 0 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= sign_start_time)" + " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";

          // As limit1 for activities without sign-in, with the activity start in place of the
          // sign-in start.
          String limit2 = "act_type != 0 AND is_publish_enter = 1 AND is_not_sign = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= act_start_time)" + " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";

          // Unpublished enrollment with sign-in has no enrollment-start test; limit4 is the same
          // for activities without sign-in.
          String limit3 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= sign_start_time)" + " OR (enter_for_end_time >= sign_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";

          String limit4 = "act_type != 0 AND is_publish_enter = 0 AND is_not_sign = 1 AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND enter_for_end_time <= act_start_time)" + " OR (enter_for_end_time >= act_start_time AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'))";

          // act_type 0 with sign-in: sign-in is still ahead and ends before the activity starts,
          // or sign-in has not ended and ends at or after the activity start.
          String limit5 = "act_type = 0 AND is_not_sign = 0 AND ((TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "' AND sign_end_time <= act_start_time)" + " OR (TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "' AND sign_end_time >= act_start_time))";

          // act_type 0 without sign-in stays listed until the activity ends.
          String limit6 = "act_type = 0 AND is_not_sign = 1 AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "'";

          limit = limit + " AND ((" + limit1 + ") OR (" + limit2 + ") OR (" + limit3 + ") OR (" + limit4 + ") OR (" + limit5 + ") OR (" + limit6 + "))" + " AND state NOT IN (0, 3) AND publish_type IN (0, 1)";
        }
        else if (state == 2) {
          // state 2, sign-in in progress: the activity uses sign-in and now lies inside its
          // sign-in window; stored state 3 is left out.
          limit = limit + " AND state != 3 AND (is_not_sign = 0 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "')";
        }
        else if (state == 3) {
          // state 3 selects stored state 3. state 4 below keeps activities that have ended and
          // state 5 those running now, both excluding stored state 3.
          limit = limit + " AND state = 3";
        }
        else if (state == 4) {
          limit = limit + " AND state != 3 AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'";
        }
        else if (state == 5) {
          limit = limit + " AND state != 3 AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
        }
        else
        {
          // Any other state rebuilds the base filter from scratch, with libcode, name and category
          // applied in the same way.
          limit = "state != 0 AND publish_type IN (0, 1) AND ((is_publish_enter = 1 AND TO_CHAR(enter_for_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "')" + " OR (is_publish_enter = 0))";

          if (libcode.length() != 0) {
            limit = limit + " AND libcode = '" + escapeSqlText(libcode) + "'";
          }
          if (name.length() != 0) {
            limit = limit + " AND name LIKE '%" + escapeSqlText(name) + "%'";
          }

          if (childCategoryIdsStr.length() != 0) {
            limit = limit + " AND category_id IN (" + childCategoryIdsStr + ")";
          }
        }
        // Library restriction, same rule as the list branches: the request libcode if given,
        // otherwise the configured codes.
        String libraryCodes = NetOfficeConfig.getLibraryCodes();
        if (libraryCodes == null) libraryCodes = "";
        libraryCodes = libraryCodes.trim();
        if (libcode.length() != 0) {
          limit = limit + " AND libcode = '" + escapeSqlText(libcode) + "'";
        } else if (libraryCodes.length() != 0) {
          String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
          String codes = "";
          for (int i = 0; i < libraryArray.length; i++) {
            codes = codes + "'" + libraryArray[i] + "'";
            if (i < libraryArray.length - 1) {
              codes = codes + ",";
            }
          }
          if (codes.length() != 0) {
            limit = limit + " AND libcode IN (" + codes + ")";
          }
        }

        String baseUrl = "";

        String returnMessage = ActionSearchUtil.getSearchSpecialInfo(offset, rows, state, limit, baseUrl, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("luceneSearch")) {
        // Lists activities by SQL when no searchKey is given, or by a full-text search of the
        // Lucene index when one is, and formats the page with
        // ActionSearchUtil.changeSearchSpecialInfo. Several choices persist in the session, so
        // later calls without those parameters reuse them.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
        String searchKey = ParamUtil.getParameter(request, "searchKey");
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 20);
        String showList = ParamUtil.getParameter(request, "showList");
        int isProgressState = ParamUtil.getParameterInt(request, "isProgressState", 0);
        int isEndState = ParamUtil.getParameterInt(request, "isEndState", 0);
        String showSort = ParamUtil.getParameter(request, "showSort");
        String showOrder = ParamUtil.getParameter(request, "showOrder");

        // showList is remembered in the session: a non-empty value replaces the stored one and an
        // empty value keeps it; the attribute is written back on every call.
        String sessionShowList = (String)session.getAttribute("SessionShowList");
        if (sessionShowList == null) sessionShowList = "";
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        if (StringUtil.isForbiddenString(showSort)) showSort = "";
        if (StringUtil.isForbiddenChar(showSort)) showSort = "";
        if (StringUtil.isForbiddenString(showOrder)) showOrder = "";
        if (StringUtil.isForbiddenChar(showOrder)) showOrder = "";
        // showSort and showOrder become the ORDER BY of the SQL path, so showSort is held to
        // letters, digits, underscores, spaces and commas, and showOrder to ASC or DESC in any
        // letter case; anything else is dropped.
        if (!showSort.matches("[A-Za-z0-9_ ,]*")) showSort = "";
        if ((!showOrder.equalsIgnoreCase("ASC")) && (!showOrder.equalsIgnoreCase("DESC"))) showOrder = "";
        if (StringUtil.isForbiddenString(showList)) showList = "";
        if (StringUtil.isForbiddenChar(showList)) showList = "";
        if (showList.length() != 0) sessionShowList = showList;
        session.setAttribute("SessionShowList", sessionShowList);

        if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
        if (StringUtil.isForbiddenChar(searchKey)) searchKey = "";
        // searchKey is decoded after the forbidden checks; of those checks, only isForbiddenString
        // is applied again further down.
        if (searchKey.length() != 0)
          searchKey = URLDecoder.decode(searchKey, "UTF-8");
        // SessionLibcode is sticky: once a request supplies libcode, later searches in the same
        // session keep filtering by it until another libcode is sent.
        String sessionLibcode = (String)session.getAttribute("SessionLibcode");
        if (sessionLibcode == null) sessionLibcode = "";

        if (contentType.length() == 0) contentType = "xml";
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (libcode.length() != 0) {
          sessionLibcode = libcode;
          session.setAttribute("SessionLibcode", libcode);
        }
        String libraryCodes = NetOfficeConfig.getLibraryCodes();
        if (libraryCodes == null) libraryCodes = "";
        libraryCodes = libraryCodes.trim();
        // sessionLibcode is reused to hold the SQL fragment rather than the code. Without a
        // library choice, one configured code gives libcode = 'X' and several give an IN list; an
        // empty setting leaves the fragment empty.
        if (sessionLibcode.length() != 0) {
          sessionLibcode = " AND libcode = '" + escapeSqlText(sessionLibcode) + "'";
        } else if (libraryCodes.length() != 0) {
          String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
          if (libcodeArray.length == 1) {
            sessionLibcode = " AND libcode = '" + libraryCodes + "'";
          }
          if (libcodeArray.length > 1) {
            String libcodeStr = "";
            for (int i = 0; i < libcodeArray.length; i++) {
              libcodeStr = libcodeStr + "'" + libcodeArray[i] + "'";
              if (i < libcodeArray.length - 1)
              {
                libcodeStr = libcodeStr + ",";
              }
            }
            sessionLibcode = " AND libcode IN (" + libcodeStr + ")";
          }
        }

        String limit = "state != 0 AND publish_type IN (0, 1)" + sessionLibcode;
        String nowTime = DateUtil.formatTime(now);

        // isProgressState 1 keeps activities running now; isEndState 1 keeps activities that have
        // ended.
        if (isProgressState == 1) {
          limit = limit + " AND TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'" + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
        }

        if (isEndState == 1) {
          limit = limit + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "'";
        }

        // A top-level category (pId 0) is expanded to its direct children; for example category 5
        // with children 7 and 9 gives category_id IN (7,9). A child category, a top-level one
        // without children or a failed lookup filters by the id itself.
        if (categoryId != 0) {
          String childCategoryIds = "";
          try {
            IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
            if (categoryBean.getPId() == 0) {
              Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
              int count = 0;
              Iterator categoryIter = childCategoryBeans.iterator();
              while (categoryIter.hasNext()) {
                IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
                childCategoryIds = childCategoryIds + childBean.getId();
                // count tracks the position so that a comma goes between ids and not after the
                // last one.
                if (count < childCategoryBeans.size() - 1) {
                  childCategoryIds = childCategoryIds + ",";
                }
                count++;
              }
            }
          } catch (Exception e) {
          }
          if (childCategoryIds.length() != 0) {
            limit = limit + " AND category_id IN (" + childCategoryIds + ")";
          }
          else
            limit = limit + "AND category_id = " + categoryId;
        } else {
          // With no category requested, the default set from CommonUtil applies, as in the list
          // branches.
          String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
          if (childCategoryIdsStr.length() != 0) {
            limit = limit + " AND category_id IN (" + childCategoryIdsStr + ")";
          }
        }

        if (StringUtil.isForbiddenString(searchKey)) searchKey = "";
        int totalBeans = 0;
        // The SQL count is needed only without a search key; for a search the total becomes the
        // number of index hits kept after the substring check.
        if (searchKey.length() == 0) {
          totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
        }
        String sort = "create_time";
        String order = "DESC";

        // The sort setting comes from ConfigUtil's homeSortName here rather than from
        // NetOfficeConfig, but the resulting order clauses match listNewAction.
        String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
        if (webPublishSortName == null) webPublishSortName = "";
        webPublishSortName = webPublishSortName.trim();
        sort = "is_show_top DESC, " + sort;
        if (webPublishSortName.equals("actStartTime")) {
          sort = "sort_time_flag";
          order = "ASC";
          sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
        }

        // A caller-supplied sort replaces both the default columns and the default direction,
        // taking showOrder as it stands, which may be empty.
        if (showSort.length() != 0) {
          sort = showSort;
          order = showOrder;
        }
        Collection specialBeans = new ArrayList();
        if (searchKey.length() == 0) {
          specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, limit);
        }
        else {
          // Full-text path. The index is opened from the configured directory for this request
          // only and closed in the finally block. Membership comes only from the index; the SQL
          // fragment built above is not used on this path.
          String searchIndexDir = NetOfficeConfig.getSearchIndexDir();

          DirectoryReader directoryReader = null;
          try {
            Directory directory = FSDirectory.open(FileSystems.getDefault().getPath(searchIndexDir));
            directoryReader = DirectoryReader.open(directory);
            IndexSearcher indexSearcher = new IndexSearcher(directoryReader);
            // IKAnalyzer with true selects its smart segmentation for Chinese text. The query
            // covers name, specialDesc and actionSite with SHOULD clauses, so a hit in any field
            // qualifies, and at most 10000 hits are read.
            Analyzer analyzer = new IKAnalyzer(true);
            String[] fields = { "name", "specialDesc", "actionSite" };

            BooleanClause.Occur[] clauses = { BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD, BooleanClause.Occur.SHOULD };

            System.out.println("searchKey:" + searchKey);
            Query multiFieldQuery = MultiFieldQueryParser.parse(searchKey, fields, clauses, analyzer);
            ScoreDoc beforeDoc = null;
            TopDocs topDocs = null;

            ScoreDoc[] scoreDocs = null;

            topDocs = indexSearcher.search(multiFieldQuery, 10000);
            scoreDocs = topDocs.scoreDocs;

            Vector specialIdV = new Vector();
            if (scoreDocs != null) {
              // A second test keeps only documents whose stored name, description or site contains
              // the whole key, ignoring case by upper-casing both sides; a match found by the
              // analyzer alone is not enough. For example the key club keeps a document named Book
              // Club.
              searchKey = searchKey.toUpperCase();
              for (ScoreDoc scoreDoc : scoreDocs) {
                Document document = indexSearcher.doc(scoreDoc.doc);
                String idStr = document.get("id");
                String name = document.get("name");
                String specialDesc = document.get("specialDesc");
                String actionSite = document.get("actionSite");
                String actionDate = document.get("actionDate");
                // The stored id is parsed as an int; a malformed id throws, and the catch below
                // then leaves an empty result with a total of 0, since beans are loaded only after
                // this loop.
                int specialId = Integer.parseInt(idStr);
                if (name == null) name = "";
                if (specialDesc == null) specialDesc = "";
                if (actionSite == null) actionSite = "";
                if (actionDate == null) actionDate = "";
                name = name.toUpperCase();
                specialDesc = specialDesc.toUpperCase();
                actionSite = actionSite.toUpperCase();
                if ((name.indexOf(searchKey) != -1) || (specialDesc.indexOf(searchKey) != -1) || (actionSite.indexOf(searchKey) != -1))
                {
                  SpecialSortBean sortBean = new SpecialSortBean();
                  sortBean.setSpecialId(specialId);
                  sortBean.setActionDate(actionDate);
                  specialIdV.add(sortBean);
                }
              }
            }

            // Dates compare as strings, so they order correctly only while every stored actionDate
            // uses the same fixed-width layout; a missing date counts as empty and sorts last.
            if (specialIdV.size() != 0) {
              // newest action date first
              Collections.sort(specialIdV, new Comparator()
              {
                public int compare(Object o1, Object o2)
                {
                  SpecialSortBean sortBean1 = (SpecialSortBean)o1;
                  SpecialSortBean sortBean2 = (SpecialSortBean)o2;
                  String str1 = sortBean1.getActionDate();
                  String str2 = sortBean2.getActionDate();
                  if (str1 == null) str1 = "";
                  if (str2 == null) str2 = "";
                  return str2.compareTo(str1);
                }
              });
            }
            totalBeans = specialIdV.size();
            System.out.println("specialIdV size:" + specialIdV.size());
            int count = 0;
            // Paging happens in memory over the sorted hits: positions before offset are skipped,
            // then beans are loaded until rows of them succeed. A bean that fails to load is
            // skipped without counting, so the page fills from later hits; with offset 20 and rows
            // 10 the page normally holds hits 20 to 29.
            for (int i = 0; i < specialIdV.size(); i++) {
              if (i >= offset) {
                SpecialSortBean sortBean = (SpecialSortBean)specialIdV.get(i);
                try
                {
                  IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(sortBean.getSpecialId());
                  specialBeans.add(specialBean);
                  count++;
                  if (count >= rows)
                    break;
                }
                catch (Exception e) {
                }
              }
            }
          } catch (Exception e) {
            System.out.println("LUCENE:" + e);
            e.printStackTrace();
          } finally {
            try {
              if (directoryReader != null) directoryReader.close(); 
            }
            catch (Exception e)
            {
              e.printStackTrace(); } 
          }
        }
        // The compressed picture is written into the playbill field of the bean objects
        // themselves, so the formatter sees the compressed name there.
        Iterator specialIter = specialBeans.iterator();
        while (specialIter.hasNext()) {
          IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
          String compressPic = specialBean.getCompressPic();
          if (compressPic == null) compressPic = "";
          compressPic = compressPic.trim();
          if (compressPic.length() != 0) {
            specialBean.setPlaybillPic(compressPic);
          }
        }
        String baseUrl = "";
        String returnMessage = ActionSearchUtil.changeSearchSpecialInfo(offset, rows, totalBeans, specialBeans, baseUrl, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("listSearch")) {
        // Builds a filter from optional text, date and flag parameters and passes it, with state
        // 0, to ActionSearchUtil.getSearchSpecialInfo; here the state parameter only adds a
        // not-yet-ended condition.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        String name = ParamUtil.getParameter(request, "name");
        int wx = ParamUtil.getParameterInt(request, "wx", 0);
        int state = ParamUtil.getParameterInt(request, "state", 0);
        int isScreen = ParamUtil.getParameterInt(request, "isScreen", 0);
        String createStartDate = ParamUtil.getParameter(request, "createStartDate");
        String createEndDate = ParamUtil.getParameter(request, "createEndDate");
        String actStartDate = ParamUtil.getParameter(request, "actStartDate");
        String actEndDate = ParamUtil.getParameter(request, "actEndDate");
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 12);

        name = URLDecoder.decode(name, "UTF-8");

        if (StringUtil.isForbiddenString(libcode)) libcode = "";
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
        String baseUrl = "";

        String searchLimit = "state != 0";
        // isScreen is compared as a number, so any non-zero value filters on that exact is_screen
        // value.
        if (isScreen != 0) {
          searchLimit = searchLimit + " AND is_screen = " + isScreen;
        }
        if (libcode.length() != 0) {
          searchLimit = searchLimit + " AND libcode = '" + escapeSqlText(libcode) + "'";
        }
        // wx here: 0 gives publish_type 0 or 2, 1 gives 2, 2 gives 0; any other value adds no
        // filter.
        if (wx == 1)
        {
          searchLimit = searchLimit + " AND publish_type = 2";
        }
        else if (wx == 0)
          searchLimit = searchLimit + " AND publish_type IN (0, 2)";
        else if (wx == 2) {
          searchLimit = searchLimit + " AND publish_type = 0";
        }
        // Creation dates compare as 'YYYY-MM-DD' strings: two bounds give an inclusive range, one
        // bound an open-ended range, none no filter.
        if (createStartDate.length() != 0) {
          if (createEndDate.length() != 0) {
            searchLimit = searchLimit + " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + escapeSqlText(createStartDate) + "'" + " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + escapeSqlText(createEndDate) + "'";
          }
          else
          {
            searchLimit = searchLimit + " AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '" + escapeSqlText(createStartDate) + "'";
          }
        }
        else if (createEndDate.length() != 0) {
          searchLimit = searchLimit + " AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '" + escapeSqlText(createEndDate) + "'";
        }

        // With actStartDate set, an activity qualifies if it is running on that day, or if it ends
        // between actStartDate and actEndDate inclusive.
        if (actStartDate.length() != 0) {
          searchLimit = searchLimit + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + escapeSqlText(actStartDate) + "' AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + escapeSqlText(actStartDate) + "')" + " OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + escapeSqlText(actStartDate) + "' AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + escapeSqlText(actEndDate) + "'))";
        }

        // state 1 keeps activities not yet ended; this test uses the database's SYSDATE rather
        // than the request timestamp.
        if (state == 1) {
          searchLimit = searchLimit + " AND act_end_time > SYSDATE";
        }

        if (name.length() != 0) {
          searchLimit = searchLimit + " AND name LIKE '%" + escapeSqlText(name) + "%'";
        }
        String libraryCodes = NetOfficeConfig.getLibraryCodes();
        if (libraryCodes == null) libraryCodes = "";
        libraryCodes = libraryCodes.trim();
        if (libcode.length() != 0) {
          searchLimit = searchLimit + " AND libcode = '" + escapeSqlText(libcode) + "'";
        } else if (libraryCodes.length() != 0) {
          String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
          String codes = "";
          for (int i = 0; i < libraryArray.length; i++) {
            codes = codes + "'" + libraryArray[i] + "'";
            if (i < libraryArray.length - 1) {
              codes = codes + ",";
            }
          }
          if (codes.length() != 0) {
            searchLimit = searchLimit + " AND libcode IN (" + codes + ")";
          }
        }

        String returnMessage = ActionSearchUtil.getSearchSpecialInfo(offset, rows, 0, searchLimit, baseUrl, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("listEstimateSearch")) {
        // Produces the text from ActionSearchUtil.getEstimateSpecialInfo for activities in a date
        // range, by default the current year so far, and always replies as text/plain without
        // reading contentType.
        String libcode = ParamUtil.getParameter(request, "libcode");
        int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
        String actStartDate = ParamUtil.getParameter(request, "actStartDate");
        String actEndDate = ParamUtil.getParameter(request, "actEndDate");

        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
        if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
        if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
        if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";

        String searchLimit = "state != 0";

        if (categoryId != 0) {
          String childCategoryIds = "";
          try {
            IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
            if (categoryBean.getPId() == 0) {
              Collection childCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
              int count = 0;
              Iterator categoryIter = childCategoryBeans.iterator();
              while (categoryIter.hasNext()) {
                IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
                childCategoryIds = childCategoryIds + childBean.getId();
                if (count < childCategoryBeans.size() - 1) {
                  childCategoryIds = childCategoryIds + ",";
                }
                count++;
              }
            }
          } catch (Exception e) {
          }
          if (childCategoryIds.length() != 0) {
            searchLimit = searchLimit + " AND category_id IN (" + childCategoryIds + ")";
          }
          else
            searchLimit = searchLimit + " AND category_id = " + categoryId;
        }
        // Missing bounds default to January 1 of the year of now and to today, so an empty request
        // covers the year to date.
        String curYear = DateUtil.getYearFromTime(now);
        String today = DateUtil.formatDate(now);
        if (libcode.length() != 0) {
          searchLimit = searchLimit + " AND libcode = '" + escapeSqlText(libcode) + "'";
        }
        if (actStartDate.length() == 0) {
          actStartDate = curYear + "-01-01";
        }
        if (actEndDate.length() == 0) {
          actEndDate = today;
        }
        // An activity qualifies if it starts on or after the range start and ends on or after the
        // range end, or if it ends inside the range.
        searchLimit = searchLimit + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') >= '" + escapeSqlText(actStartDate) + "' AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + escapeSqlText(actEndDate) + "')" + " OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + escapeSqlText(actStartDate) + "' AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + escapeSqlText(actEndDate) + "'))";

        String libraryCodes = NetOfficeConfig.getLibraryCodes();
        if (libraryCodes == null) libraryCodes = "";
        libraryCodes = libraryCodes.trim();
        if (libcode.length() != 0) {
          searchLimit = searchLimit + " AND libcode = '" + escapeSqlText(libcode) + "'";
        } else if (libraryCodes.length() != 0) {
          String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
          String codes = "";
          for (int i = 0; i < libraryArray.length; i++) {
            codes = codes + "'" + libraryArray[i] + "'";
            if (i < libraryArray.length - 1) {
              codes = codes + ",";
            }
          }
          if (codes.length() != 0) {
            searchLimit = searchLimit + " AND libcode IN (" + codes + ")";
          }
        }

        // A non-empty per-library domainName replaces the request host in the URL passed on; port
        // 80 is left out and any other port is appended, with http as the fixed scheme.
        String serverName = request.getServerName();
        String domainName = ConfigUtil.getConfigValueByName(libcode, "domainName");
        if (domainName.length() != 0) {
          serverName = domainName;
        }
        String url = "http://" + serverName + (request.getServerPort() == 80 ? "" : new StringBuilder().append(":").append(request.getServerPort()).toString());

        String returnMessage = ActionSearchUtil.getEstimateSpecialInfo(libcode, searchLimit, url);

        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/plain; charset=UTF-8");

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("getMonthNumber")) {
        // Delegates to ActionSearchUtil.getMonthSpecialNumberInfo for one library, year and month;
        // the branch itself only screens libcode and picks the content type.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        int year = ParamUtil.getParameterInt(request, "year");
        int month = ParamUtil.getParameterInt(request, "month");

        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";

        String returnMessage = ActionSearchUtil.getMonthSpecialNumberInfo(libcode, year, month, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("listNewPrizeAction")) {
        // Lists activities that offer a prize draw whose draw period has not ended, with prize and
        // draw fields instead of the enrollment fields of the other lists. libcode is matched
        // against the library list from the DAO rather than the cache.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        ParamUtil.getParameterInt(request, "wx", 0);
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 12);
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";

        String nowStr = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());

        Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
        boolean isFind = false;
        if (libcode.length() != 0) {
          Iterator pLibcodeIter = pLibcodeBeans.iterator();
          while (pLibcodeIter.hasNext()) {
            PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
            if (pLibcodeBean.getLibcode().equals(libcode)) {
              isFind = true;
              break;
            }
          }
          if (!isFind) libcode = "";
        }
        // Only activities with the draw flag set to 1 and a draw end time still ahead are listed;
        // no state or publish_type filter applies.
        String limit = "(TO_CHAR(draw_gif_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowStr + "' AND is_draw_gift = 1)";


        String libraryCodes = NetOfficeConfig.getLibraryCodes();
        if (libraryCodes == null) libraryCodes = "";
        libraryCodes = libraryCodes.trim();
        if (libcode.length() != 0) {
          limit = limit + " AND libcode = '" + libcode + "'";
        } else if (libraryCodes.length() != 0) {
          String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
          String codes = "";
          for (int i = 0; i < libraryArray.length; i++) {
            codes = codes + "'" + libraryArray[i] + "'";
            if (i < libraryArray.length - 1) {
              codes = codes + ",";
            }
          }
          if (codes.length() != 0) {
            limit = limit + " AND libcode IN (" + codes + ")";
          }
        }

        String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
        if (childCategoryIdsStr.length() != 0) {
          limit = limit + " AND category_id IN (" + childCategoryIdsStr + ")";
        }

        int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);

        if (offset > totalBeans) offset = 0;
        int serverPort = request.getServerPort();
        String basePath = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          basePath = basePath + ":" + serverPort;
        }
        // Always newest first; the sort settings used by the other lists do not apply here.
        Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, "create_time", "DESC", limit);

        if (contentType.equals("json")) {
          JSONObject specialJson = new JSONObject();
          specialJson.put("totalRows", Integer.valueOf(totalBeans));
          specialJson.put("offset", Integer.valueOf(offset));
          specialJson.put("rows", Integer.valueOf(rows));
          JSONArray specialJsonCells = new JSONArray();

          Iterator specialIter = specialBeans.iterator();
          while (specialIter.hasNext()) {
            IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
            // The compressed picture is not substituted in this list; playbill and prize pictures
            // each get the /action/presentpic/ prefix when present.
            String playBillPic = specialBean.getPlaybillPic();
            String actionSite = specialBean.getActionSite();
            String prizePic = specialBean.getPrizePic();
            if (actionSite == null) actionSite = "";
            if (playBillPic == null) playBillPic = "";
            if (prizePic == null) prizePic = "";
            if (playBillPic.length() != 0) {
              playBillPic = "/action/presentpic/" + playBillPic;
            }
            if (prizePic.length() != 0) {
              prizePic = "/action/presentpic/" + prizePic;
            }
            JSONObject jsoncell = new JSONObject();
            jsoncell.put("id", Integer.valueOf(specialBean.getId()));
            jsoncell.put("title", specialBean.getName());
            jsoncell.put("libcode", specialBean.getLibcode());
            jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
            jsoncell.put("act_type", Integer.valueOf(specialBean.getActType()));
            jsoncell.put("play_bill_pic", playBillPic);
            jsoncell.put("prize_pic", prizePic);
            jsoncell.put("draw_gif_start_time", DateUtil.formatWatchTime(specialBean.getDrawGiftStartTime()));
            jsoncell.put("draw_gif_end_time", DateUtil.formatWatchTime(specialBean.getDrawGiftEndTime()));
            jsoncell.put("is_draw_need_wx", Integer.valueOf(specialBean.getIsDrawNeedWx()));

            jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));

            specialJsonCells.add(jsoncell);
          }
          specialJson.put("actions", specialJsonCells);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(specialJson.toString());
          out.close();
        } else {
          StringBuffer actionBuff = new StringBuffer();
          actionBuff.append("<?xml version=\"1.0\" ?>\n");
          actionBuff.append("<action_list>\n");
          Iterator specialIter = specialBeans.iterator();
          while (specialIter.hasNext()) {
            IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
            String playBillPic = specialBean.getPlaybillPic();
            String actionSite = specialBean.getActionSite();
            String prizePic = specialBean.getPrizePic();
            if (actionSite == null) actionSite = "";
            if (playBillPic == null) playBillPic = "";
            if (prizePic == null) prizePic = "";
            if (playBillPic.length() != 0) {
              playBillPic = "/action/presentpic/" + playBillPic;
            }
            if (prizePic.length() != 0) {
              prizePic = "/action/presentpic/" + prizePic;
            }
            actionBuff.append("<rows>\n");
            actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
            actionBuff.append("<title>" + StringUtil.changeXMLChar(specialBean.getName()) + "</title>\n");
            actionBuff.append("<libcode>" + specialBean.getLibcode() + "</libcode>\n");
            actionBuff.append("<library_name>" + CommonUtil.getLibcodeName(specialBean.getLibcode()) + "</library_name>\n");

            actionBuff.append("<act_type>" + specialBean.getActType() + "</act_type>\n");
            actionBuff.append("<play_bill_pic>" + playBillPic + "</play_bill_pic>\n");
            actionBuff.append("<prize_pic>" + prizePic + "</prize_pic>\n");

            actionBuff.append("<draw_gif_start_time>" + DateUtil.formatWatchTime(specialBean.getDrawGiftStartTime()) + "</draw_gif_start_time>\n");

            actionBuff.append("<draw_gif_end_time>" + DateUtil.formatWatchTime(specialBean.getDrawGiftEndTime()) + "</draw_gif_end_time>\n");

            actionBuff.append("<is_draw_need_wx>" + specialBean.getIsDrawNeedWx() + "</is_draw_need_wx>\n");
            actionBuff.append("<create_time>" + DateUtil.formatTime(specialBean.getCreateTime()) + "</create_time>\n");

            actionBuff.append("</rows>\n");
          }
          actionBuff.append("</action_list>\n");

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(actionBuff.toString());
          out.close();
        }
      }
      else if (actionCmd.equals("viewAction")) {
        // Returns one activity in full and, for act_type 2, its date arrangements with the current
        // enrollment of each. It counts a view in the statistics before the lookup and raises the
        // activity's own view_count after replying.
        String contentType = ParamUtil.getParameter(request, "contentType");
        int specialId = ParamUtil.getParameterInt(request, "specialId");

        int dateId = ParamUtil.getParameterInt(request, "dateId", 0);


        int serverPort = request.getServerPort();
        String basePath = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          basePath = basePath + ":" + serverPort;
        }
        IntegralActSpecialBean specialBean = null;
        try
        {
          SystemUtil.increaseStatFieldCount(now, "weixin_view_count");
        }
        catch (Exception e) {
        }
        // Both output forms are prepared from the start; the XML buffer gets its closing element
        // after the try, so an XML reply is well formed even when the activity is not found.
        JSONObject specialJson = new JSONObject();
        StringBuffer actionBuff = new StringBuffer();
        actionBuff.append("<?xml version=\"1.0\" ?>\n");
        actionBuff.append("<action>\n");
        try {
          specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
          String actLibcode = specialBean.getLibcode();
          String playBillPic = specialBean.getPlaybillPic();
          String compressPic = specialBean.getCompressPic();
          if (compressPic == null) compressPic = "";
          compressPic = compressPic.trim();
          if (compressPic.length() != 0) {
            playBillPic = compressPic;
          }
          String actionSite = specialBean.getActionSite();
          String prizePic = specialBean.getPrizePic();
          String playbillPicTag = specialBean.getPlaybillPicTag();
          String definedField1 = specialBean.getDefinedField1();
          String definedField2 = specialBean.getDefinedField2();
          String attatchDesc = specialBean.getAttachDesc();
          String screenDesc = specialBean.getScreenDesc();
          if (actionSite == null) actionSite = "";
          if (playBillPic == null) playBillPic = "";
          if (prizePic == null) prizePic = "";
          if (attatchDesc == null) attatchDesc = "";
          if (playBillPic.length() != 0) {
            playBillPic = "/action/presentpic/" + playBillPic;
          }
          if (playbillPicTag == null) playbillPicTag = "";
          if (definedField1 == null) definedField1 = "";
          if (definedField2 == null) definedField2 = "";
          if (screenDesc == null) screenDesc = "";
          if (contentType.equals("json")) {
            specialJson.put("id", Integer.valueOf(specialBean.getId()));
            specialJson.put("title", specialBean.getName());
            specialJson.put("special_desc", specialBean.getSpecialDesc());
            specialJson.put("screen_desc", screenDesc);
            specialJson.put("libcode", specialBean.getLibcode());
            specialJson.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
            specialJson.put("act_type", Integer.valueOf(specialBean.getActType()));
            specialJson.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
            specialJson.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
            specialJson.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
            specialJson.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
            specialJson.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
            specialJson.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
            // act_time joins start and end into one display string through
            // DateUtil.changeLinkTime; the XML form also carries age_limit built from the start
            // and end ages.
            specialJson.put("act_time", DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
            specialJson.put("enter_for_limit_num", Integer.valueOf(specialBean.getEnterForLimitNum()));

            int enterForNum = 0;
            if ((specialBean.getActType() == 2) && (specialBean.getIsEnterForAll() == 1))
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
            }
            else
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
            }
            if (enterForNum > specialBean.getEnterForLimitNum()) enterForNum = specialBean.getEnterForLimitNum();
            specialJson.put("enter_for_num", Integer.valueOf(enterForNum));
            specialJson.put("act_scores", Integer.valueOf(specialBean.getActScores()));
            specialJson.put("grade_scores", Integer.valueOf(specialBean.getGradeScores()));
            specialJson.put("on_time_score", Integer.valueOf(specialBean.getOnTimeScore()));
            specialJson.put("later_score", Integer.valueOf(specialBean.getLaterScore()));
            specialJson.put("leave_score", Integer.valueOf(specialBean.getLeaveScore()));
            specialJson.put("non_arrival_score", Integer.valueOf(specialBean.getNonArrivalScore()));
            specialJson.put("leave_early_score", Integer.valueOf(specialBean.getLeaveEarlyScore()));
            specialJson.put("play_bill_pic", playBillPic);
            specialJson.put("is_submit_age", Integer.valueOf(specialBean.getIsSubmitAge()));
            specialJson.put("action_site", actionSite);
            specialJson.put("view_count", Integer.valueOf(specialBean.getViewCount()));
            specialJson.put("focus_count", Integer.valueOf(specialBean.getFocusCount()));
            specialJson.put("commend_count", Integer.valueOf(specialBean.getCommendCount()));
            specialJson.put("special_type_id", Integer.valueOf(specialBean.getSpecialTypeId()));
            specialJson.put("special_type_name", ActionUtil.getSpecialTypeName(specialBean.getSpecialTypeId()));
            specialJson.put("service_area_id", Integer.valueOf(specialBean.getServiceAreaId()));
            specialJson.put("service_area_name", ActionUtil.getServiceAreaName(specialBean.getServiceAreaId()));
            specialJson.put("special_brand_id", Integer.valueOf(specialBean.getSpecialBrandId()));
            specialJson.put("special_brand_name", ActionUtil.getSpecialBrandName(specialBean.getSpecialBrandId()));
            specialJson.put("playbill_pic_tag", playbillPicTag);
            specialJson.put("is_show_parents", Integer.valueOf(specialBean.getIsShowParents()));
            specialJson.put("defined_field_1", definedField1);
            specialJson.put("defined_field_2", definedField2);
            specialJson.put("attatch_desc", attatchDesc);
            specialJson.put("is_enter_for_all", Integer.valueOf(specialBean.getIsEnterForAll()));

            specialJson.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));
          } else {
            actionBuff.append("<action_info>\n");
            actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
            actionBuff.append("<title>" + StringUtil.changeXMLChar(specialBean.getName()) + "</title>\n");

            // Descriptions go into CDATA sections so their markup stays text inside the XML reply.
            actionBuff.append("<special_desc><![CDATA[" + specialBean.getSpecialDesc() + "]]></special_desc>\n");

            actionBuff.append("<screen_desc><![CDATA[" + screenDesc + "]]></screen_desc>\n");

            actionBuff.append("<libcode>" + specialBean.getLibcode() + "</libcode>\n");
            actionBuff.append("<library_name>" + CommonUtil.getLibcodeName(specialBean.getLibcode()) + "</library_name>\n");

            actionBuff.append("<act_type>" + specialBean.getActType() + "</act_type>\n");
            actionBuff.append("<enter_for_start_time>" + DateUtil.formatWatchTime(specialBean.getEnterForStartTime()) + "</enter_for_start_time>\n");

            actionBuff.append("<enter_for_end_time>" + DateUtil.formatWatchTime(specialBean.getEnterForEndTime()) + "</enter_for_end_time>\n");

            actionBuff.append("<sign_start_time>" + DateUtil.formatWatchTime(specialBean.getSignStartTime()) + "</sign_start_time>\n");
            actionBuff.append("<sign_end_time>" + DateUtil.formatWatchTime(specialBean.getSignEndTime()) + "</sign_end_time>\n");
            actionBuff.append("<act_start_time>" + DateUtil.formatWatchTime(specialBean.getActStartTime()) + "</act_start_time>\n");
            actionBuff.append("<act_end_time>" + DateUtil.formatWatchTime(specialBean.getActEndTime()) + "</act_end_time>\n");
            actionBuff.append("<act_time>" + DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()) + "</act_time>\n");

            actionBuff.append("<enter_for_limit_num>" + specialBean.getEnterForLimitNum() + "</enter_for_limit_num>\n");

            int enterForNum = 0;
            if ((specialBean.getActType() == 2) && (specialBean.getIsEnterForAll() == 1))
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
            }
            else
            {
              enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
            }
            if (enterForNum > specialBean.getEnterForLimitNum()) enterForNum = specialBean.getEnterForLimitNum();
            actionBuff.append("<enter_for_num>" + enterForNum + "</enter_for_num>\n");

            actionBuff.append("<act_scores>" + specialBean.getActScores() + "</act_scores>\n");
            actionBuff.append("<grade_scores>" + specialBean.getGradeScores() + "</grade_scores>\n");
            actionBuff.append("<on_time_score>" + specialBean.getOnTimeScore() + "</on_time_score>\n");
            actionBuff.append("<later_score>" + specialBean.getLaterScore() + "</later_score>\n");
            actionBuff.append("<leave_score>" + specialBean.getLeaveScore() + "</leave_score>\n");
            actionBuff.append("<non_arrival_score>" + specialBean.getNonArrivalScore() + "</non_arrival_score>\n");
            actionBuff.append("<leave_early_score>" + specialBean.getLeaveEarlyScore() + "</leave_early_score>\n");

            actionBuff.append("<play_bill_pic>" + playBillPic + "</play_bill_pic>\n");
            actionBuff.append("<is_submit_age>" + specialBean.getIsSubmitAge() + "</is_submit_age>\n");
            actionBuff.append("<action_site>" + StringUtil.changeXMLChar(actionSite) + "</action_site>\n");
            actionBuff.append("<view_count>" + specialBean.getViewCount() + "</view_count>\n");
            actionBuff.append("<focus_count>" + specialBean.getFocusCount() + "</focus_count>\n");
            actionBuff.append("<commend_count>" + specialBean.getCommendCount() + "</commend_count>\n");

            actionBuff.append("<age_limit>" + specialBean.getStartAge() + " ~ " + specialBean.getEndAge() + "岁</age_limit>\n");

            actionBuff.append("<special_type_id>" + specialBean.getSpecialTypeId() + "</special_type_id>");

            actionBuff.append("<special_type_name>" + ActionUtil.getSpecialTypeName(specialBean.getSpecialTypeId()) + "</special_type_name>");

            actionBuff.append("<service_area_id>" + specialBean.getServiceAreaId() + "</service_area_id>");

            actionBuff.append("<service_area_name>" + ActionUtil.getServiceAreaName(specialBean.getServiceAreaId()) + "</service_area_name>");

            actionBuff.append("<special_brand_id>" + specialBean.getSpecialBrandId() + "</special_brand_id>");

            actionBuff.append("<special_brand_name>" + ActionUtil.getSpecialBrandName(specialBean.getSpecialBrandId()) + "</special_brand_name>");

            actionBuff.append("<playbill_pic_tag>" + playbillPicTag + "</playbill_pic_tag>");
            actionBuff.append("<is_show_parents>" + specialBean.getIsShowParents() + "</is_show_parents>");
            actionBuff.append("<defined_field_1>" + StringUtil.changeXMLChar(definedField1) + "</defined_field_1>");

            actionBuff.append("<defined_field_2>" + StringUtil.changeXMLChar(definedField2) + "</defined_field_2>");

            actionBuff.append("<attatch_desc>" + StringUtil.changeXMLChar(attatchDesc) + "</attatch_desc>");

            actionBuff.append("<is_enter_for_all>" + specialBean.getIsEnterForAll() + "</is_enter_for_all>");
          }

          int timeMaxEnterForNum = 0;
          int timeEnterForNum = 0;
          Collection dateArrangeBeans = new ArrayList();
          // Only act_type 2 loads date arrangements, ordered by department, date and start time;
          // for state 1, past dates are dropped by comparing formatted dates with today.
          if (specialBean.getActType() == 2) {
            String today = DateUtil.formatDate(now);
            String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
            // actLibcode comes from the stored activity, not from the request.
            String limit = "special_id = " + specialId + " AND libcode = '" + actLibcode + "'";

            if (specialBean.getState() == 1)
            {
              limit = limit + " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '" + today + "'";
            }
            dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);

            if (dateId != 0) {
              Iterator arrangeIter = dateArrangeBeans.iterator();
              while (arrangeIter.hasNext()) {
                DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
                if (dateArrangeBean.getId() == dateId) {
                  timeMaxEnterForNum = dateArrangeBean.getEnterForLimitNum();
                  break;
                }
              }
              timeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateId);
            }
          }
          else
          {
            timeMaxEnterForNum = specialBean.getEnterForLimitNum();
            timeEnterForNum = specialBean.getEnterForNum();
          }
          if (contentType.equals("json")) {
            JSONArray specialJsonCells = new JSONArray();

            Iterator arrangeIter = dateArrangeBeans.iterator();
            while (arrangeIter.hasNext()) {
              DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
              // Each arrangement is labelled date, start ~ end and the department in brackets;
              // when the arrangement hides its time the label keeps only the space and the
              // bracketed department name.
              String timeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime() + " ~ " + dateArrangeBean.getEndTime();

              if (dateArrangeBean.getIsHiddenTime() == 1) {
                timeStr = "";
              }
              // The enrollment count is queried per arrangement, one database call per row.
              int enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateArrangeBean.getId());

              JSONObject jsoncell = new JSONObject();

              jsoncell.put("id", Integer.valueOf(dateArrangeBean.getId()));
              jsoncell.put("name", timeStr + " [" + CommonUtil.getArrangeDepartName(dateArrangeBean.getId()) + "]");

              jsoncell.put("enter_for_limit_num", Integer.valueOf(dateArrangeBean.getEnterForLimitNum()));
              jsoncell.put("enter_for_num", Integer.valueOf(enterForNum));
              specialJsonCells.add(jsoncell);
            }
            specialJson.put("date_arrages", specialJsonCells);

            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("text/plain; charset=UTF-8");
            PrintWriter out = response.getWriter();

            out.print(specialJson.toString());
            out.close();
          } else {
            actionBuff.append("<create_time>" + DateUtil.formatTime(specialBean.getCreateTime()) + "</create_time>\n");

            actionBuff.append("</action_info>\n");
            actionBuff.append("<date_arrange>\n");
            Iterator arrangeIter = dateArrangeBeans.iterator();
            while (arrangeIter.hasNext()) {
              DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
              String timeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime() + " ~ " + dateArrangeBean.getEndTime();

              if (dateArrangeBean.getIsHiddenTime() == 1) {
                timeStr = "";
              }
              int enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateArrangeBean.getId());

              actionBuff.append("<rows>\n");
              actionBuff.append("<id>" + dateArrangeBean.getId() + "</id>\n");
              actionBuff.append("<name>" + timeStr + " [" + CommonUtil.getArrangeDepartName(dateArrangeBean.getId()) + "]" + "</name>\n");

              actionBuff.append("<enter_for_limit_num>" + dateArrangeBean.getEnterForLimitNum() + "</enter_for_limit_num>\n");

              actionBuff.append("<enter_for_num>" + enterForNum + "</enter_for_num>\n");
              actionBuff.append("</rows>\n");
            }
            actionBuff.append("</date_arrange>\n");
          }
        } catch (ObjectNotFoundException e) {
        }
        if (!contentType.equals("json")) {
          actionBuff.append("</action>\n");

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(actionBuff.toString());
          out.close();
        }
        // Runs after the reply has been written and closed; a failure here only loses the count.
        try {
          DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(specialId, "view_count");
        }
        catch (Exception e)
        {
        }
      }
      else if (actionCmd.equals("checkActionArrange")) {
        // Like viewAction, but first authenticates the reader and reports for each date
        // arrangement whether this reader holds an enrollment for it. A failed check replies with
        // state 0 and the reason and returns early.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId");
        int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        String message = "";
        boolean isReaderFind = false;
        try {
          ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
          String password = readerBean.getRdpasswd();
          // Card holders must send the MD5 digest of the stored password here; the stored value
          // itself is not accepted, while the registered-reader test below accepts both forms.
          if (!rdpasswd.equals(MD5.MD5Encode(password))) {
            message = "密码错误！";
          }
          else if (readerBean.getRdcfstate() == 3) {
            message = "证号处于挂失状态，不允许登录！";
          } else if (readerBean.getRdcfstate() == 4) {
            message = "证号处于暂停状态，不允许登录！";
          } else if (readerBean.getRdcfstate() == 5) {
            message = "证号处于注销状态，不允许登录！";
          }
          else isReaderFind = true; 
        }
        catch (ObjectNotFoundException e)
        {
          try {
            ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
            if ((!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))) && 
              (!rdpasswd.equals(readerBean.getRdpasswd()))) {
              isReaderFind = false;
              message = "帐号和密码不匹配！";
            }
            else if (readerBean.getActionState() == 0) {
              isReaderFind = false;
              message = "帐号状态未审核，不允许登录！";
            } else {
              isReaderFind = true;
            }
          }
          catch (ObjectNotFoundException ex) {
            isReaderFind = false;
            message = "找不到帐号：" + rdid + "的读者记录！";
          }

        }

        if (!isReaderFind) {
          if (contentType.equals("json")) {
            JSONObject json = new JSONObject();
            json.put("state", Integer.valueOf(0));
            json.put("message", message);

            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("text/plain; charset=UTF-8");
            PrintWriter out = response.getWriter();

            out.print(json.toString());
            out.close();
          } else {
            String messageXml = "<?xml version=\"1.0\" ?>\n<validate>\n<state>0</state>\n<message>" + StringUtil.changeXMLChar(message) + "</message>\n" + "</validate>\n";

            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("text/xml; charset=UTF-8");
            PrintWriter out = response.getWriter();

            out.print(messageXml);
            out.close();
          }
          return;
        }

        int serverPort = request.getServerPort();
        String basePath = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          basePath = basePath + ":" + serverPort;
        }
        IntegralActSpecialBean specialBean = null;
        JSONObject specialJson = new JSONObject();
        StringBuffer actionBuff = new StringBuffer();
        actionBuff.append("<?xml version=\"1.0\" ?>\n");
        actionBuff.append("<action>\n");
        try {
          specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
          String actLibcode = specialBean.getLibcode();
          String playBillPic = specialBean.getPlaybillPic();
          String actionSite = specialBean.getActionSite();
          String prizePic = specialBean.getPrizePic();
          if (actionSite == null) actionSite = "";
          if (playBillPic == null) playBillPic = "";
          if (prizePic == null) prizePic = "";
          if (playBillPic.length() != 0) {
            playBillPic = "/action/presentpic/" + playBillPic;
          }
          if (contentType.equals("json")) {
            specialJson.put("id", Integer.valueOf(specialBean.getId()));
            specialJson.put("title", specialBean.getName());

            specialJson.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));
          } else {
            actionBuff.append("<action_info>\n");
            actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
            actionBuff.append("<title>" + StringUtil.changeXMLChar(specialBean.getName()) + "</title>\n");

            actionBuff.append("<create_time>" + DateUtil.formatTime(specialBean.getCreateTime()) + "</create_time>\n");
          }

          int timeMaxEnterForNum = 0;
          int timeEnterForNum = 0;
          Collection dateArrangeBeans = new ArrayList();
          if (specialBean.getActType() == 2) {
            String today = DateUtil.formatDate(now);
            String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
            String limit = "special_id = " + specialId + " AND libcode = '" + actLibcode + "'";

            if (specialBean.getState() == 1)
            {
              limit = limit + " AND TO_CHAR(action_date, 'YYYY-MM-DD') >= '" + today + "'";
            }
            dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);

            if (dateId != 0) {
              Iterator arrangeIter = dateArrangeBeans.iterator();
              while (arrangeIter.hasNext()) {
                DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
                if (dateArrangeBean.getId() == dateId) {
                  timeMaxEnterForNum = dateArrangeBean.getEnterForLimitNum();
                  break;
                }
              }
              timeEnterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateId);
            }
          }
          else
          {
            timeMaxEnterForNum = specialBean.getEnterForLimitNum();
            timeEnterForNum = specialBean.getEnterForNum();
          }
          if (contentType.equals("json")) {
            JSONArray specialJsonCells = new JSONArray();

            Iterator arrangeIter = dateArrangeBeans.iterator();
            while (arrangeIter.hasNext()) {
              DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
              String timeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime() + " ~ " + dateArrangeBean.getEndTime();

              if (dateArrangeBean.getIsHiddenTime() == 1) {
                timeStr = "";
              }
              int enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateArrangeBean.getId());

              // sign_up_state is the number of this reader's enrollment rows for the arrangement:
              // 0 means not enrolled, 1 or more means enrolled.
              String signUpNumberLimit = "special_id = " + specialId + " AND date_id = " + dateArrangeBean.getId() + " AND rdid = '" + escapeSqlText(rdid) + "'";

              int signUpNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(signUpNumberLimit);

              JSONObject jsoncell = new JSONObject();

              jsoncell.put("id", Integer.valueOf(dateArrangeBean.getId()));
              jsoncell.put("name", timeStr + " [" + CommonUtil.getArrangeDepartName(dateArrangeBean.getId()) + "]");

              jsoncell.put("enter_for_limit_num", Integer.valueOf(dateArrangeBean.getEnterForLimitNum()));
              jsoncell.put("enter_for_num", Integer.valueOf(enterForNum));
              jsoncell.put("sign_up_state", Integer.valueOf(signUpNumber));
              specialJsonCells.add(jsoncell);
            }
            specialJson.put("date_arrages", specialJsonCells);

            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("text/plain; charset=UTF-8");
            PrintWriter out = response.getWriter();

            out.print(specialJson.toString());
            out.close();
          } else {
            actionBuff.append("</action_info>\n");
            actionBuff.append("<date_arrange>\n");
            Iterator arrangeIter = dateArrangeBeans.iterator();
            while (arrangeIter.hasNext()) {
              DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
              String timeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime() + " ~ " + dateArrangeBean.getEndTime();

              if (dateArrangeBean.getIsHiddenTime() == 1) {
                timeStr = "";
              }
              int enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateArrangeBean.getId());

              String signUpNumberLimit = "special_id = " + specialId + " AND date_id = " + dateArrangeBean.getId() + " AND rdid = '" + escapeSqlText(rdid) + "'";

              int signUpNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(signUpNumberLimit);

              actionBuff.append("<rows>\n");
              actionBuff.append("<id>" + dateArrangeBean.getId() + "</id>\n");
              actionBuff.append("<name>" + timeStr + " [" + CommonUtil.getArrangeDepartName(dateArrangeBean.getId()) + "]" + "</name>\n");

              actionBuff.append("<enter_for_limit_num>" + dateArrangeBean.getEnterForLimitNum() + "</enter_for_limit_num>\n");

              actionBuff.append("<enter_for_num>" + enterForNum + "</enter_for_num>\n");
              actionBuff.append("<sign_up_state>" + signUpNumber + "</sign_up_state>\n");
              actionBuff.append("</rows>\n");
            }
            actionBuff.append("</date_arrange>\n");
          }
        } catch (ObjectNotFoundException e) {
        }
        if (!contentType.equals("json")) {
          actionBuff.append("</action>\n");

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(actionBuff.toString());
          out.close();
        }
        try {
          DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(specialId, "view_count");
        }
        catch (Exception e)
        {
        }
      }
      else if (actionCmd.equals("viewPrizeAction")) {
        // Returns a draw activity and its prize ranks. When the activity is not found nothing is
        // written in either format; view_count is still raised afterwards, and a failure there is
        // ignored.
        String contentType = ParamUtil.getParameter(request, "contentType");
        int specialId = ParamUtil.getParameterInt(request, "specialId");
        int serverPort = request.getServerPort();
        String basePath = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          basePath = basePath + ":" + serverPort;
        }
        IntegralActSpecialBean specialBean = null;
        JSONObject specialJson = new JSONObject();
        StringBuffer actionBuff = new StringBuffer();
        actionBuff.append("<?xml version=\"1.0\" ?>\n");
        try {
          specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
          specialBean.getLibcode();
          String playBillPic = specialBean.getPlaybillPic();
          String actionSite = specialBean.getActionSite();
          String prizePic = specialBean.getPrizePic();
          if (actionSite == null) actionSite = "";
          if (playBillPic == null) playBillPic = "";
          if (prizePic == null) prizePic = "";
          if (playBillPic.length() != 0) {
            playBillPic = "/action/presentpic/" + playBillPic;
          }
          if (prizePic.length() != 0) {
            prizePic = "/action/presentpic/" + prizePic;
          }
          if (contentType.equals("json")) {
            specialJson.put("id", Integer.valueOf(specialBean.getId()));
            specialJson.put("title", specialBean.getName());
            specialJson.put("libcode", specialBean.getLibcode());
            specialJson.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
            specialJson.put("act_type", Integer.valueOf(specialBean.getActType()));
            specialJson.put("play_bill_pic", playBillPic);
            specialJson.put("prize_pic", prizePic);
            specialJson.put("draw_gif_start_time", DateUtil.formatWatchTime(specialBean.getDrawGiftStartTime()));
            specialJson.put("draw_gif_end_time", DateUtil.formatWatchTime(specialBean.getDrawGiftEndTime()));
            specialJson.put("is_draw_need_wx", Integer.valueOf(specialBean.getIsDrawNeedWx()));

            specialJson.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));

            JSONArray specialJsonCells = new JSONArray();
            // Ranks are listed in the order the DAO returns them; prize_num is the total for the
            // rank, not what remains.
            Collection actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialId);
            Iterator rankIter = actionPrizeRankBeans.iterator();
            while (rankIter.hasNext()) {
              ActionPrizeRankBean actionPrizeRankBean = (ActionPrizeRankBean)rankIter.next();
              JSONObject jsoncell = new JSONObject();
              jsoncell.put("id", Integer.valueOf(actionPrizeRankBean.getId()));
              jsoncell.put("title", actionPrizeRankBean.getTitle());
              jsoncell.put("prize_num", Integer.valueOf(actionPrizeRankBean.getPrizeNum()));
              jsoncell.put("prize_desc", actionPrizeRankBean.getPrizeDesc());
              specialJsonCells.add(jsoncell);
            }
            specialJson.put("prize_list", specialJsonCells);
          } else {
            actionBuff.append("<action>\n");
            actionBuff.append("<action_info>\n");
            actionBuff.append("<id>" + specialBean.getId() + "</id>\n");
            actionBuff.append("<title>" + StringUtil.changeXMLChar(specialBean.getName()) + "</title>\n");
            actionBuff.append("<libcode>" + specialBean.getLibcode() + "</libcode>\n");
            actionBuff.append("<library_name>" + CommonUtil.getLibcodeName(specialBean.getLibcode()) + "</library_name>\n");

            actionBuff.append("<act_type>" + specialBean.getActType() + "</act_type>\n");
            actionBuff.append("<play_bill_pic>" + playBillPic + "</play_bill_pic>\n");
            actionBuff.append("<prize_pic>" + prizePic + "</prize_pic>\n");

            actionBuff.append("<draw_gif_start_time>" + DateUtil.formatWatchTime(specialBean.getDrawGiftStartTime()) + "</draw_gif_start_time>\n");

            actionBuff.append("<draw_gif_end_time>" + DateUtil.formatWatchTime(specialBean.getDrawGiftEndTime()) + "</draw_gif_end_time>\n");

            actionBuff.append("<is_draw_need_wx>" + specialBean.getIsDrawNeedWx() + "</is_draw_need_wx>\n");
            actionBuff.append("<create_time>" + DateUtil.formatTime(specialBean.getCreateTime()) + "</create_time>\n");

            actionBuff.append("</action_info>\n");
            actionBuff.append("<prize_list>\n");
            Collection actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialId);
            Iterator rankIter = actionPrizeRankBeans.iterator();
            while (rankIter.hasNext()) {
              ActionPrizeRankBean actionPrizeRankBean = (ActionPrizeRankBean)rankIter.next();

              actionBuff.append("<rows>\n");
              actionBuff.append("<id>" + actionPrizeRankBean.getId() + "</id>\n");
              actionBuff.append("<title>" + actionPrizeRankBean.getTitle() + "</title>\n");
              actionBuff.append("<prize_num>" + actionPrizeRankBean.getPrizeNum() + "</prize_num>\n");

              actionBuff.append("<prize_desc>" + actionPrizeRankBean.getPrizeDesc() + "</prize_desc>\n");

              actionBuff.append("</rows>\n");
            }
            actionBuff.append("</prize_list>\n");
            actionBuff.append("</action>\n");
          }
          if (contentType.equals("json")) {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("text/plain; charset=UTF-8");
            PrintWriter out = response.getWriter();

            out.print(specialJson.toString());
            out.close();
          }
          else {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("text/xml; charset=UTF-8");
            PrintWriter out = response.getWriter();

            out.print(actionBuff.toString());
            out.close();
          }
        }
        catch (ObjectNotFoundException e) {
        }
        try {
          DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(specialId, "view_count");
        }
        catch (Exception e)
        {
        }
      }
      else if (actionCmd.equals("drawPrize")) {
        // Runs one prize draw: authenticates the reader, checks the draw window and the weixin
        // rule, requires attendance for types other than act_type 0, enrolls act_type 0 readers on
        // the spot, refuses a second draw, then picks a rank at random. Each attempt that reaches
        // the random step leaves a prize-reader row, won or lost, and that row blocks a repeat.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId");
        int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);

        String clientIp = request.getRemoteAddr();

        String message = "";
        boolean isReaderFind = false;
        boolean isRegisterSuccess = false;
        // isSignUp becomes 1 only when a prize is won; it is the state field of the reply.
        int isSignUp = 0;
        Date rdborndate = new Date();
        String libcode = "";
        String rdname = "";
        String mobile = "";

        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        try {
          ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
          rdborndate = readerBean.getRdborndate();
          String password = readerBean.getRdpasswd();
          rdname = readerBean.getRdname();
          mobile = readerBean.getRdloginid();
          if (mobile == null) mobile = "";
          // Card holders may send either password form; the card-state tests run only when the
          // password matches.
          if ((!rdpasswd.equals(MD5.MD5Encode(password))) && 
            (!rdpasswd.equals(password))) {
            message = "密码错误！";
          }
          else if (readerBean.getRdcfstate() == 3) {
            message = "证号处于挂失状态，不允许登录！";
          } else if (readerBean.getRdcfstate() == 4) {
            message = "证号处于暂停状态，不允许登录！";
          } else if (readerBean.getRdcfstate() == 5) {
            message = "证号处于注销状态，不允许登录！";
          }
          else isReaderFind = true; 
        }
        catch (ObjectNotFoundException e)
        {
          try {
            ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
            if ((!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))) && 
              (!rdpasswd.equals(readerBean.getRdpasswd()))) {
              isReaderFind = false;
              message = "帐号和密码不匹配！";
            }
            else if (readerBean.getActionState() == 0) {
              isReaderFind = false;
              message = "帐号状态未审核，不允许登录！";
            } else {
              isReaderFind = true;
            }
          }
          catch (ObjectNotFoundException ex) {
            isReaderFind = false;
            message = "找不到帐号：" + rdid + "的读者记录！";
          }

        }

        if (isReaderFind) {
          int actType = 0;
          int enterForLimitNum = 0;
          Timestamp signInStartTime = now;
          Timestamp signInEndTime = now;
          Timestamp actStartTime = now;
          Timestamp actEndTime = now;
          boolean isWxPass = false;
          boolean isTimePass = false;
          int onTimeScore = 0;
          int actScores = 0;
          String specialName = "";
          // Loading the activity and the time tests share one try; if anything throws, isTimePass
          // stays false, so no enrollment or draw happens and the reply may carry an empty
          // message.
          try {
            IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
            specialName = specialBean.getName();
            Timestamp drawPrizeStartTime = specialBean.getDrawGiftStartTime();
            Timestamp drawPrizeEndTime = specialBean.getDrawGiftEndTime();
            int isDrawNeedWx = specialBean.getIsDrawNeedWx();
            enterForLimitNum = specialBean.getEnterForLimitNum();
            signInStartTime = specialBean.getSignStartTime();
            signInEndTime = specialBean.getSignEndTime();
            actStartTime = specialBean.getActStartTime();
            actEndTime = specialBean.getActEndTime();
            libcode = specialBean.getLibcode();
            actType = specialBean.getActType();
            onTimeScore = specialBean.getOnTimeScore();
            actScores = specialBean.getActScores();
            // When the draw requires weixin, the reader needs exactly one weixin reader record;
            // activities without that requirement pass automatically.
            if (isDrawNeedWx == 1) {
              String wxLimit = "rdid = '" + escapeSqlText(rdid) + "'";
              int wxCount = DAOFactory.getReaderDAO().getNumberOfWeixinReaderBeansByLimit(wxLimit);
              if (wxCount == 1)
                isWxPass = true;
            }
            else {
              isWxPass = true;
            }
            // Before the start and after the end of the draw period each give their own message;
            // the weixin message shows only when the time is valid.
            if (now.before(drawPrizeStartTime)) {
              message = "对不起，现在还未到抽奖开始时间！";
            } else if (now.after(drawPrizeEndTime)) {
              message = "对不起，现在已过抽奖结束时间！";
            } else if (!isWxPass) {
              message = "对不起，此抽奖要求读者手机绑定微信！";
            } else {
              isTimePass = true;
            }
          }
          catch (Exception e) {
          }
          // Attendance states 1, 2 and 4 count as attended. Activities other than act_type 0 need
          // at least one such row; act_type 0 skips this requirement.
          String actionLimit = "special_id = " + specialId + " AND rdid = '" + escapeSqlText(rdid) + "' AND " + "attendance_state IN (1, 2, 4)";

          int count = DAOFactory.getReaderActionDAO().getNumberOfReaderActionBeansByLimit(actionLimit);
          if ((count == 0) && (actType != 0)) {
            message = "对不起，读者证号：" + rdid + "没有此活动相关的签到记录，不允许抽奖！";
          }
          else
          {
            boolean isPass = true;
            // For act_type 0 in a valid draw period, a reader with no row for the activity is
            // enrolled here if places remain: a row is created with the next enrollment number
            // (highest so far plus one), the enrolled count is raised and the reader's score is
            // increased. When places are full the time check is marked failed, so no draw follows.
            if ((actType == 0) && (isTimePass))
            {
              String readerActionLimit = "rdid = '" + escapeSqlText(rdid) + "' AND special_id = " + specialId;

              int readerCount = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(readerActionLimit);
              if (readerCount == 0) {
                int curEnterForNumber = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialId);
                if (curEnterForNumber >= enterForLimitNum) {
                  isPass = false;
                  isTimePass = false;
                  message = "对不起！本次活动名额已满，不允许再抽奖了！";
                }
                else {
                  int maxEnterForNumber = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
                  maxEnterForNumber++;
                  DAOFactory.getReaderActionDAO().create(specialId, rdid, rdname, libcode, now, 0, onTimeScore, now, 1, 1, rdid, "", 0, maxEnterForNumber, "", actScores, "", "", "", carryNum, 0, 0, "", "", "", "", "", "", actStartTime, actEndTime);

                  DAOFactory.getIntegralDAO().increaseActSpecialEnterForNum(specialId);

                  // content is built before actScores is raised, so its total shows actScores plus
                  // onTimeScore, the same sum given to changeRdscore; for example 5 and 2 give 7.
                  String content = "活动得分：" + actScores + "，考勤得分：" + onTimeScore + "，总分得：" + (actScores + onTimeScore);

                  actScores += onTimeScore;
                  content = "活动名称:" + specialName + "，" + content;
                  SystemUtil.changeRdscore(rdid, actScores, libcode, specialId, content, rdid, clientIp);
                }
              }
            }

            // Any existing prize-reader row for this reader and activity, won or lost, means the
            // draw was already made.
            String prizeReaderLimit = "special_id = " + specialId + " AND rdid = '" + escapeSqlText(rdid) + "'";

            int pizeCount = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(prizeReaderLimit);
            if (pizeCount != 0) {
              message = "对不起，您已经抽过奖了，不允许再抽！";
            } else {
              try {
                Collection actionPrizeRankBeans;
                // Only a passed time check leads to a draw; otherwise no row is written and the
                // earlier message is returned.
                if (isTimePass) {
                  actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialId);
                  // one entry per remaining prize, keyed by rank id
                  Vector rankV = new Vector();
                  Iterator rankIter = actionPrizeRankBeans.iterator();
                  while (rankIter.hasNext()) {
                    ActionPrizeRankBean rankBean = (ActionPrizeRankBean)rankIter.next();
                    // The remaining count for a rank is its prize number minus rows already drawn
                    // for it with draw_state 1; a rank with none left adds no entries.
                    String prizeLimit = "special_id = " + specialId + " AND " + "prize_rank_id = " + rankBean.getId() + " AND draw_state = 1";

                    int drawCount = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(prizeLimit);

                    int balanceNum = rankBean.getPrizeNum() - drawCount;
                    if (balanceNum > 0) {
                      for (int i = 0; i < balanceNum; i++) {
                        rankV.add(Integer.valueOf(rankBean.getId()));
                      }
                    }
                  }
                  // totalCount is the number of attendee rows for the activity minus prizes
                  // already won; the random number is taken from 0 to totalCount - 1.
                  String actionTotalLimit = "special_id = " + specialId + " AND " + "attendance_state IN (1, 2, 4)";

                  int totalCount = DAOFactory.getReaderActionDAO().getNumberOfReaderActionBeansByLimit(actionTotalLimit);

                  String prizeLimit = "special_id = " + specialId + " AND draw_state = 1";

                  int drawCount = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(prizeLimit);

                  totalCount -= drawCount;
                  if ((totalCount > 0) && (rankV.size() > 0)) {
                    Random random = new Random();
                    // A number from 0 to rankV.size() wins, the value rankV.size() being moved to
                    // the last entry; larger numbers lose. Trace: rank A with 2 prizes, 1 won, and
                    // rank B with 3 unwon give [A, B, B, B]; 10 attendee rows and 1 win give
                    // totalCount 9, so 0 gives A, 1 to 4 give B, 5 to 8 lose. When totalCount is
                    // not above rankV.size(), every draw wins.
                    int randomNum = random.nextInt(totalCount);
                    if (randomNum <= rankV.size()) {
                      if (randomNum == rankV.size()) {
                        randomNum--;
                      }
                      int prizeRankId = ((Integer)rankV.get(randomNum)).intValue();
                      // A win is stored with the rank id and draw_state 1, which lowers that
                      // rank's remaining count for later draws.
                      DAOFactory.getActionPrizeDAO().createReader(libcode, specialId, rdid, prizeRankId, 1, 0, rdid, now);

                      String rankTitle = "";
                      String prizeDesc = "";
                      // The rank title and prize description for the message come from the list
                      // already loaded, so no second query is needed.
                      Iterator rankIter1 = actionPrizeRankBeans.iterator();

                      while (rankIter1.hasNext()) {
                        ActionPrizeRankBean rankBean = (ActionPrizeRankBean)rankIter1.next();
                        if (rankBean.getId() == prizeRankId) {
                          rankTitle = rankBean.getTitle();
                          prizeDesc = rankBean.getPrizeDesc();

                          if (prizeDesc == null) prizeDesc = "";
                          break;
                        }
                      }
                      isSignUp = 1;
                      message = "恭喜您，抽奖成功！奖项：" + rankTitle + "，奖品：" + prizeDesc + "。";
                    }
                    else
                    {
                      // A loss is stored with rank 0 and draw_state 0, which still blocks a second
                      // attempt.
                      DAOFactory.getActionPrizeDAO().createReader(libcode, specialId, rdid, 0, 0, 0, rdid, now);

                      message = "对不起，您没有抽中，谢谢您的参与！";
                    }
                  }
                  else
                  {
                    // With no countable attendees left or no prizes left, a losing row is stored
                    // as well, so the reader cannot try again.
                    DAOFactory.getActionPrizeDAO().createReader(libcode, specialId, rdid, 0, 0, 0, rdid, now);

                    message = "对不起，您没有抽中，谢谢您的参与！";
                  }
                }
              } catch (Exception e) {
                // An exception during the draw puts its text into the message.
                message = "异常：" + e;
              }
            }
          }
        }
        if (contentType.equals("json")) {
          JSONObject json = new JSONObject();
          json.put("state", Integer.valueOf(isSignUp));
          json.put("message", message);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
        } else {
          String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n" + "<state>" + isSignUp + "</state>\n" + "<message>" + StringUtil.changeXMLChar(message) + "</message>\n" + "</action>\n";

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageXml);
          out.close();
        }
      }
      else if (actionCmd.equals("commendClick")) {
        // Records a like for an activity and also counts a view. The session keeps only the id of
        // the last liked activity, so repeating the like for that same activity is refused, while
        // liking another id replaces the stored one.
        String contentType = ParamUtil.getParameter(request, "contentType");
        int id = ParamUtil.getParameterInt(request, "specialId");
        String commendClick = (String)session.getAttribute("CommendClick");
        if (commendClick == null) commendClick = "";
        int state = 0;
        String message = "";
        try {
          if (commendClick.equals("id_" + id)) {
            message = "您已经点赞过了！";
          } else {
            DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "commend_count");
            DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "view_count");
            state = 1;
            session.setAttribute("CommendClick", "id_" + id);
          }
        } catch (Exception e) {
          message = "操作异常！";
        }
        if (contentType.equals("json")) {
          JSONObject json = new JSONObject();
          json.put("state", Integer.valueOf(state));
          json.put("message", message);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
        } else {
          String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n" + "<state>" + state + "</state>\n" + "<message>" + message + "</message>\n" + "</action>\n";

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageXml);
          out.close();
        }
      }
      else if (actionCmd.equals("checkAction")) {
        // Delegates the enrollment check for one activity and optional date to
        // ReaderCheckUtil.checkAction, which authenticates and builds the whole reply.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId");
        int dateId = ParamUtil.getParameterInt(request, "dateId", 0);

        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ReaderCheckUtil.checkAction(rdid, rdpasswd, specialId, dateId, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("cancelAction")) {
        // Cancels a reader's enrollment record through ActionUtil.cancelReaderAction; type and
        // readerActionId are passed on unchanged.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        String type = ParamUtil.getParameter(request, "type");
        int readerActionId = ParamUtil.getParameterInt(request, "readerActionId");
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ActionUtil.cancelReaderAction(rdid, rdpasswd, type, readerActionId, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("focusCheck")) {
        // focusCheck, focusClick and focusRemove hand the reader and activity to ReaderCheckUtil
        // methods that report, add or remove the reader's follow of the activity and build the
        // reply.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId");

        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ReaderCheckUtil.checkSpecialFocus(rdid, rdpasswd, specialId, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("focusClick")) {
        // Adds a follow through ReaderCheckUtil.specialFocus after the usual rdid screening.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId");

        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ReaderCheckUtil.specialFocus(rdid, rdpasswd, specialId, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("focusRemove")) {
        // Removes a follow through ReaderCheckUtil.specialRemoveFocus after the usual rdid
        // screening.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId");

        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ReaderCheckUtil.specialRemoveFocus(rdid, rdpasswd, specialId, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("ssoSync")) {
        // Forwards a reader-account request to the service at the configured reader analytics URL
        // and returns its body unchanged. cmdACT picks the operation and which parameters are
        // sent, each URL-encoded; an unknown cmdACT calls nothing upstream and returns an empty
        // body.
        String cmdACT = ParamUtil.getParameter(request, "cmdACT");
        String username = ParamUtil.getParameter(request, "username");
        String newPassword = ParamUtil.getParameter(request, "newPassword");
        String idno = ParamUtil.getParameter(request, "idno");
        String name = ParamUtil.getParameter(request, "name");
        String password = ParamUtil.getParameter(request, "password");
        String answer = ParamUtil.getParameter(request, "answer");
        String readerno = ParamUtil.getParameter(request, "readerno");
        String question = ParamUtil.getParameter(request, "question");

        // Every operation goes to /api/SZLibInterface under the configured base, with its
        // parameters appended to the query string.
        String readerAnalyticsUrl = NetOfficeConfig.getReaderAnalyticsUrl() + "/api/SZLibInterface?";

        String returnMessage = "";
        if (cmdACT.equals("getQuestion")) {
          String url = readerAnalyticsUrl + "cmdACT=" + cmdACT + "&username=" + URLEncoder.encode(username, "UTF-8");

          returnMessage = HttpClientUtil.getHttpContentSSL(url);
        } else if (cmdACT.equals("forgetPassword")) {
          String url = readerAnalyticsUrl + "cmdACT=" + cmdACT + "&new_password=" + URLEncoder.encode(newPassword, "UTF-8") + "&idno=" + URLEncoder.encode(idno, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8") + "&answer=" + URLEncoder.encode(answer, "UTF-8");

          returnMessage = HttpClientUtil.getHttpContentSSL(url);
        } else if (cmdACT.equals("initWebPassword")) {
          String url = readerAnalyticsUrl + "cmdACT=" + cmdACT + "&new_password=" + URLEncoder.encode(newPassword, "UTF-8") + "&idno=" + URLEncoder.encode(idno, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

          returnMessage = HttpClientUtil.getHttpContentSSL(url);
        } else if (cmdACT.equals("modifyQuestion")) {
          String url = readerAnalyticsUrl + "cmdACT=" + cmdACT + "&readerno=" + URLEncoder.encode(readerno, "UTF-8") + "&idno=" + URLEncoder.encode(idno, "UTF-8") + "&question=" + URLEncoder.encode(question, "UTF-8") + "&answer=" + URLEncoder.encode(answer, "UTF-8");

          returnMessage = HttpClientUtil.getHttpContentSSL(url);
        } else if (cmdACT.equals("webReaderLogin")) {
          String url = readerAnalyticsUrl + "cmdACT=" + cmdACT + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

          returnMessage = HttpClientUtil.getHttpContentSSL(url);
        }
        // The upstream text is labelled as XML whatever it contains, and no status is set, leaving
        // the container default of 200.
        response.setContentType("text/xml; charset=UTF-8");
        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("viewClick")) {
        // Raises an activity's view_count and reports state 1, or state 0 with a message when the
        // update throws; there is no session check, so every call counts.
        String contentType = ParamUtil.getParameter(request, "contentType");
        int id = ParamUtil.getParameterInt(request, "specialId");
        int state = 0;
        String message = "";
        try {
          DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id, "view_count");
          state = 1;
        } catch (Exception e) {
          message = "操作异常！";
        }
        if (contentType.equals("json")) {
          JSONObject json = new JSONObject();
          json.put("state", Integer.valueOf(state));
          json.put("message", message);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
        } else {
          String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n" + "<state>" + state + "</state>\n" + "<message>" + message + "</message>\n" + "</action>\n";

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageXml);
          out.close();
        }
      }
      else if (actionCmd.equals("getReaderActions")) {
        // Lists the reader's enrollment records through ReaderCheckUtil.listReaderAction;
        // attendanceState defaults to 2 and rows to 10.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 10);
        int attendanceState = ParamUtil.getParameterInt(request, "attendanceState", 2);
        String baseUrl = "";
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ReaderCheckUtil.listReaderAction(rdid, rdpasswd, attendanceState, offset, rows, contentType, baseUrl);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("getReaderMessageList")) {
        // Lists messages for the reader; authentication and formatting happen in
        // ReaderCheckUtil.listReaderMessage.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 10);
        String baseUrl = "";
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ReaderCheckUtil.listReaderMessage(rdid, rdpasswd, offset, rows, contentType, baseUrl);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("listAllAction")) {
        // Lists activities through ActionUtil.getAPIAllSpecialInfo; the branch only screens
        // libcode and chooses the content type.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        int wx = ParamUtil.getParameterInt(request, "wx", 0);
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 12);
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";

        String returnMessage = ActionUtil.getAPIAllSpecialInfo(libcode, wx, offset, rows, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("getPrizeReaders")) {
        // Lists the reader's prize-draw results through ReaderCheckUtil.listPrizeReaders.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 10);
        String baseUrl = "";
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ReaderCheckUtil.listPrizeReaders(rdid, rdpasswd, offset, rows, contentType, baseUrl);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("getReaderFocus")) {
        // Lists the activities the reader follows; the base URL built from scheme, host and any
        // port other than 80 is passed along to the util.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 10);
        int serverPort = request.getServerPort();
        String baseUrl = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          baseUrl = baseUrl + ":" + serverPort;
        }
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        String returnMessage = ReaderCheckUtil.getReaderActionSpecialFocusBeans(rdid, rdpasswd, offset, rows, contentType, baseUrl);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("listLookBack")) {
        // Lists activities that have a published review entry, an action_look_back row with state
        // 1, optionally narrowed by library and by the same date-overlap test as listSearch.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        String actStartDate = ParamUtil.getParameter(request, "actStartDate");
        String actEndDate = ParamUtil.getParameter(request, "actEndDate");
        int offset = ParamUtil.getParameterInt(request, "offset", 0);
        int rows = ParamUtil.getParameterInt(request, "rows", 10);
        int serverPort = request.getServerPort();
        String baseUrl = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          baseUrl = baseUrl + ":" + serverPort;
        }
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        if (StringUtil.isForbiddenString(actStartDate)) actStartDate = "";
        if (StringUtil.isForbiddenChar(actStartDate)) actStartDate = "";
        if (StringUtil.isForbiddenString(actEndDate)) actEndDate = "";
        if (StringUtil.isForbiddenChar(actEndDate)) actEndDate = "";

        String searchLimit = "id IN (SELECT special_id FROM action_look_back WHERE state = 1)";
        if (libcode.length() != 0) {
          searchLimit = "libcode = '" + escapeSqlText(libcode) + "' AND id IN (SELECT special_id FROM action_look_back WHERE state = 1)";
        }

        if (actStartDate.length() != 0) {
          searchLimit = searchLimit + " AND ((TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + escapeSqlText(actStartDate) + "' AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + escapeSqlText(actStartDate) + "')" + " OR (TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + escapeSqlText(actStartDate) + "' AND " + "TO_CHAR(act_end_time, 'YYYY-MM-DD') <= '" + escapeSqlText(actEndDate) + "'))";
        }

        String returnMessage = ActionSearchUtil.getLookBackSpecialInfo(offset, rows, searchLimit, baseUrl, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("viewLookBack")) {
        // Counts a view in the statistics, then returns one activity's review page built by
        // ActionSearchUtil.getViewLookBackSpecialInfo.
        String contentType = ParamUtil.getParameter(request, "contentType");
        int specialId = ParamUtil.getParameterInt(request, "specialId");
        int serverPort = request.getServerPort();
        String baseUrl = request.getScheme() + "://" + request.getServerName();
        if (serverPort != 80) {
          baseUrl = baseUrl + ":" + serverPort;
        }
        try
        {
          SystemUtil.increaseStatFieldCount(now, "weixin_view_count");
        }
        catch (Exception e) {
        }
        String returnMessage = ActionSearchUtil.getViewLookBackSpecialInfo(specialId, baseUrl, contentType);

        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(returnMessage);
        out.close();
      }
      else if (actionCmd.equals("actSign")) {
        // Signs a reader in to an activity, optionally for one date arrangement. When the activity
        // allows enrolling others, every enrollment row where the caller is the reader or the
        // proxy is signed separately and the results are merged; otherwise one sign-in is made.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String libcode = ParamUtil.getParameter(request, "libcode");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId");
        int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
        // libcode is kept only if it is in the cached library list, as in listNewAction; when the
        // cache is null the screened value is used.
        Collection pLibcodeBeans = ConfigCache.getInstance().getPLibcodeBeans();
        boolean isFind = false;
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        if ((libcode.length() != 0) && (pLibcodeBeans != null)) {
          Iterator pLibcodeIter = pLibcodeBeans.iterator();
          while (pLibcodeIter.hasNext()) {
            PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
            if (pLibcodeBean.getLibcode().equals(libcode)) {
              isFind = true;
              break;
            }
          }
          if (!isFind) libcode = "";
        }
        String clientIp = request.getRemoteAddr();
        Collection readerActionBeans = new ArrayList();
        // A failure to load the activity, including an unknown id, answers state 0 with a
        // not-found message and ends the request.
        try {
          IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
          if (integralActSpecialBean.getIsProxyEnterFor() == 1) {
            // Rows where the caller enrolled others carry the caller in proxy_rdid, so this finds
            // their own row and those of the people they enrolled, for the given date id, ordered
            // by enrollment time.
            String limit = "special_id = " + specialId + " AND (rdid = '" + escapeSqlText(rdid) + "' OR proxy_rdid = '" + escapeSqlText(rdid) + "') AND date_id = " + dateId;

            readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", limit);
          }
        }
        catch (Exception e) {
          String signReturn = "";
          if (contentType.equals("json")) {
            JSONObject json = new JSONObject();
            json.put("state", Integer.valueOf(0));
            json.put("message", "查找不到ID为" + specialId + "的活动记录！");
            signReturn = json.toString();
          } else {
            String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>查找不到ID为" + specialId + "的活动记录！</message>\n" + "</action>\n";

            signReturn = messageXml;
          }

          response.setStatus(HttpServletResponse.SC_OK);
          if (contentType.equals("json"))
            response.setContentType("text/plain; charset=UTF-8");
          else {
            response.setContentType("text/xml; charset=UTF-8");
          }

          PrintWriter out = response.getWriter();

          out.print(signReturn);
          out.close();
          return;
        }

        String message = "";
        // readerActionBeans stays empty when proxy enrollment is off or no row matches, which
        // leads to the single sign-in below.
        if (readerActionBeans.size() != 0) {
          String successMsg = "";
          String errorMsg = "";
          int allState = 1;
          String jsonMessage = "";
          Iterator readerActionIter = readerActionBeans.iterator();
          while (readerActionIter.hasNext()) {
            ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
            String rdname = readerActionBean.getRdname();
            String proxyRdid = readerActionBean.getRdid();
            String proxyRd = readerActionBean.getProxyRdid();
            if (proxyRdid == null) proxyRdid = "";
            if (proxyRd == null) proxyRd = "";
            proxyRd = proxyRd.trim();
            // For a row with a proxy, the row's own rdid is passed to sign as the proxy argument
            // and the proxy name is used in the message; for the caller's own row an empty proxy
            // argument is passed.
            if (proxyRd.length() == 0) {
              proxyRdid = "";
            } else {
              rdname = readerActionBean.getProxyRdname();

              if (rdname == null) rdname = "";
            }
            // sign is asked for JSON whatever the client wants so that its state and message can
            // be parsed; the final reply is rebuilt in the requested format.
            jsonMessage = ActionSignUtil.sign(libcode, rdid, rdpasswd, clientIp, specialId, dateId, 0, proxyRdid, "json", 1);

            JSONObject jsonObject = JSONObject.fromObject(jsonMessage);
            int state = jsonObject.getInt("state");
            String msg = jsonObject.getString("message");
            // Success texts come first and failure texts after, each naming the reader, and any
            // failure makes the overall state 0; for example two rows, one signed and one refused,
            // give state 0 with both texts.
            if (state == 1) {
              successMsg = successMsg + rdname + "，签到成功！";
            }
            else {
              errorMsg = errorMsg + rdname + "，签到失败！" + msg;

              allState = 0;
            }
          }
          message = successMsg + errorMsg;
          if (contentType.equals("json")) {
            JSONObject json = new JSONObject();
            json.put("state", Integer.valueOf(allState));
            json.put("attendanceStateName", "");
            json.put("message", message);
            message = json.toString();
          } else {
            String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>" + allState + "</state>\n" + "<attendanceStateName> </attendanceStateName>\n" + "<message>" + message + "</message>\n" + "</action>\n";

            message = messageXml;
          }

        }
        else
        {
          // With no proxy rows, sign builds the reply directly in the requested format.
          message = ActionSignUtil.sign(libcode, rdid, rdpasswd, clientIp, specialId, dateId, 0, "", contentType, 1);
        }
        response.setStatus(HttpServletResponse.SC_OK);
        if (contentType.equals("json"))
          response.setContentType("text/plain; charset=UTF-8");
        else {
          response.setContentType("text/xml; charset=UTF-8");
        }

        PrintWriter out = response.getWriter();

        out.print(message);
        out.close();
      }
      else if (actionCmd.equals("mActSign")) {
        // Signs in one reader, optionally naming a proxy reader, and always replies in JSON.
        String libcode = ParamUtil.getParameter(request, "libcode");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String proxyRdid = ParamUtil.getParameter(request, "proxyRdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId");
        int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
        boolean isFind = false;
        if (StringUtil.isForbiddenString(libcode)) libcode = "";
        if (StringUtil.isForbiddenChar(libcode)) libcode = "";
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        if (StringUtil.isForbiddenString(proxyRdid)) proxyRdid = "";
        if (StringUtil.isForbiddenChar(proxyRdid)) proxyRdid = "";
        String clientIp = request.getRemoteAddr();
        String message = ActionSignUtil.sign(libcode, rdid, rdpasswd, clientIp, specialId, dateId, 0, proxyRdid, "json", 1);

        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/plain; charset=UTF-8");

        PrintWriter out = response.getWriter();

        out.print(message);
        out.close();
      }
      else if (actionCmd.equals("listReaderAction")) {
        // Returns a card holder's enrollment history as XML, each row with the activity name and
        // the reader's rank by grade score. Only card holders are accepted, the password must be
        // the MD5 digest of the stored value, and a failed check replies with result 0.
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int rows = ParamUtil.getParameterInt(request, "rows", 10);
        String message = "";
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        Boolean isReaderFind = Boolean.valueOf(false);
        try {
          ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
          String password = readerBean.getRdpasswd();
          if (!rdpasswd.equals(MD5.MD5Encode(password))) {
            message = "密码错误！";
          }
          else if (readerBean.getRdcfstate() == 3) {
            message = "证号处于挂失状态，不允许登录！";
          } else if (readerBean.getRdcfstate() == 4) {
            message = "证号处于暂停状态，不允许登录！";
          } else if (readerBean.getRdcfstate() == 5) {
            message = "证号处于注销状态，不允许登录！";
          }
          else isReaderFind = Boolean.valueOf(true); 
        }
        catch (ObjectNotFoundException e)
        {
          message = "找不到读者证号：" + rdid + "的读者记录！";
        }
        if (!isReaderFind.booleanValue()) {
          String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<result>0</result>\n<message>" + StringUtil.changeXMLChar(message) + "</message>\n" + "</action>\n";

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageXml);
          out.close();
          return;
        }

        // offset is read without a default and a failed read leaves 0; an offset past the total
        // also resets to 0.
        int offset = 0;
        try {
          offset = ParamUtil.getParameterInt(request, "offset");
        }
        catch (Exception e)
        {
        }
        // The total comes from IntegralDAO while the page comes from ReaderActionDAO, both keyed
        // by rdid.
        int totalBeans = DAOFactory.getIntegralDAO().getNumberOfReaderActionBeansByRdid(rdid);

        if (offset > totalBeans) offset = 0;
        // Rows are ordered by enrollment time, newest first, with rdid passed through
        // escapeSqlText inside the quoted literal.
        Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(offset, rows, "enter_for_time desc", "rdid='" + escapeSqlText(rdid) + "'");

        StringBuffer actionBuff = new StringBuffer();
        actionBuff.append("<?xml version=\"1.0\" ?>\n");
        actionBuff.append("<action>\n");
        actionBuff.append("<offset>" + offset + "</offset>\n");
        actionBuff.append("<total>" + totalBeans + "</total>\n");
        actionBuff.append("<row>" + rows + "</row>\n");
        actionBuff.append("<actions>\n");
        Iterator readerActionIter = readerActionBeans.iterator();
        while (readerActionIter.hasNext()) {
          ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
          int specialId = readerActionBean.getSpecialId();
          int gradeScore = readerActionBean.getGradeScores();
          String specialName = "";
          int specialState = 0;
          // Rank is 1 plus the number of participants with a strictly higher grade score, so ties
          // share a rank: scores 90, 85, 85 and 70 rank both 85s second. If loading the activity
          // fails, the name stays empty and its state 0.
          int gradeSortNumber = 1;
          try {
            IntegralActSpecialBean specialBean = DAOFactory.getIntegralDAO().getIntegralActSpecialBean(specialId);

            specialName = specialBean.getName();
            specialState = specialBean.getState();
            Collection actionBeans = DAOFactory.getIntegralDAO().getReaderActionBeansBySpecialId(specialId);
            Iterator actionIter = actionBeans.iterator();
            while (actionIter.hasNext()) {
              ReaderActionBean actionBean = (ReaderActionBean)actionIter.next();
              int gScore = actionBean.getGradeScores();
              if (gScore > gradeScore) {
                gradeSortNumber++;
              }
            }
            readerActionBean.setGradeSortNumber(gradeSortNumber);
          } catch (Exception e) {
          }
          readerActionBean.setSpecialName(specialName);
          readerActionBean.setSpecialState(specialState);
          String registerTime = DateUtil.formatTime(readerActionBean.getRegisterTime());
          String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());

          actionBuff.append("<rows>\n");
          actionBuff.append("<id>" + specialId + "</id>\n");
          actionBuff.append("<name>" + specialName + "</name>\n");
          actionBuff.append("<libcode>" + readerActionBean.getLibcode() + "</libcode>\n");
          actionBuff.append("<grade_scores>" + readerActionBean.getGradeScores() + "</grade_scores>\n");
          actionBuff.append("<attendance_score>" + readerActionBean.getAttendanceScore() + "</attendance_score>\n");
          // register_time is shown empty when it equals the enrollment time.
          actionBuff.append("<register_time>" + (registerTime.equals(enterForTime) ? "" : registerTime) + "</register_time>\n");

          actionBuff.append("<attendance_state>" + readerActionBean.getAttendanceState() + "</attendance_state>\n");
          actionBuff.append("<library_user>" + (readerActionBean.getLibraryUser() == null ? "" : readerActionBean.getLibraryUser()) + "</library_user>\n");

          actionBuff.append("<valuation>" + (readerActionBean.getValuation() == null ? "" : readerActionBean.getValuation()) + "</valuation>\n");

          actionBuff.append("<register_user>" + (readerActionBean.getRegisterUser() == null ? "" : readerActionBean.getRegisterUser()) + "</register_user>\n");

          actionBuff.append("<total_score>" + readerActionBean.getTotalScore() + "</total_score>\n");
          actionBuff.append("<state>" + readerActionBean.getState() + "</state>\n");
          actionBuff.append("<enter_for_time>" + enterForTime + "</enter_for_time>\n");

          actionBuff.append("</rows>\n");
        }
        actionBuff.append("</actions>\n");
        actionBuff.append("</action>\n");

        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/xml; charset=UTF-8");
        PrintWriter out = response.getWriter();

        out.print(actionBuff.toString());
        out.close();
      }
      else if (actionCmd.equals("addSpecial")) {
        // Creates an activity for an external system. The libcode must exist, the client IP must
        // be in the configured permit list and the API password must match, then required fields
        // are checked. On success the activity is stored, a system log is written, two QR code
        // images are generated and the activity is added to the search index.
        String apiPermitIp = NetOfficeConfig.getApiPermitIp();
        String apiPassword = NetOfficeConfig.getApiPassword();
        String password = ParamUtil.getParameter(request, "password");
        String libcode = ParamUtil.getParameter(request, "libcode");
        int categoryId = ParamUtil.getParameterInt(request, "categoryId", 0);
        int enterForLimitNum = ParamUtil.getParameterInt(request, "enterForLimitNum", 0);

        int actType = ParamUtil.getParameterInt(request, "actType", 0);
        String createUser = ParamUtil.getParameter(request, "createUser");
        String name = ParamUtil.getParameter(request, "name");
        String enterForStartTimeStr = ParamUtil.getParameter(request, "enterForStartTime");
        String enterForEndTimeStr = ParamUtil.getParameter(request, "enterForEndTime");
        String signStartTimeStr = ParamUtil.getParameter(request, "signStartTime");
        String signEndTimeStr = ParamUtil.getParameter(request, "signEndTime");
        String actStartTimeStr = ParamUtil.getParameter(request, "actStartTime");
        String actEndTimeStr = ParamUtil.getParameter(request, "actEndTime");
        String actionSite = ParamUtil.getParameter(request, "actionSite");
        String createIp = NetworkUtil.getClientIP(request);

        int isPass = 1;
        int state = 0;
        String message = "";
        // Checks run in order and each later one runs only while isPass is 1, so the first failure
        // decides the message; for example an unknown libcode sent from an unpermitted IP reports
        // the libcode problem.
        if (libcode.length() != 0) {
          Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
          boolean isFind = false;
          Iterator pLibcodeIter = pLibcodeBeans.iterator();
          while (pLibcodeIter.hasNext()) {
            PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
            String libcodeTmp = pLibcodeBean.getLibcode();
            if (libcodeTmp == null) libcodeTmp = "";
            if (libcodeTmp.equals(libcode)) {
              isFind = true;
              break;
            }
          }
          if (!isFind) {
            isPass = 0;
            message = "分馆代码参数值无效！";
          }
        } else {
          isPass = 0;
          message = "分馆代码参数值不能为空！";
        }

        // The permit list is semicolon-separated and compared by exact string equality with the
        // client address from NetworkUtil.getClientIP.
        String[] hostIpArray = StringUtil.getStringArray(apiPermitIp, ";");
        System.out.println("hostIpArray:" + hostIpArray);
        System.out.println("createIp:" + createIp);
        boolean isFind = false;
        for (int i = 0; i < hostIpArray.length; i++) {
          String hostIpStr = hostIpArray[i];
          System.out.println("hostIpStr:" + hostIpStr);
          if (hostIpStr.equals(createIp)) {
            System.out.println("createIp is find");
            isFind = true;
            break;
          }
        }
        if ((isPass == 1) && (!isFind)) {
          isPass = 0;
          message = "客户端IP:" + createIp + "没有访问许可！";
        }

        if ((isPass == 1) && 
          (!apiPassword.equals(password))) {
          isPass = 0;
          message = "接口调用验证密码有误！";
        }

        if ((isPass == 1) && (categoryId == 0)) {
          isPass = 0;
          message = "活动所属分类ＩＤ不能为空！";
        }

        // enterForLimitNum must be non-zero; its default of 0 when absent makes the parameter
        // required.
        if ((isPass == 1) && (enterForLimitNum == 0)) {
          isPass = 0;
          message = "活动名额不能为空！";
        }

        if ((isPass == 1) && (name.length() == 0)) {
          isPass = 0;
          message = "活动标题不能为空！";
        }

        if ((isPass == 1) && (createUser.length() == 0)) {
          isPass = 0;
          message = "活动创建人不能为空！";
        }

        if ((isPass == 1) && (actStartTimeStr.length() == 0)) {
          isPass = 0;
          message = "活动开始时间不能为空！";
        }

        if ((isPass == 1) && (actEndTimeStr.length() == 0)) {
          isPass = 0;
          message = "活动结束时间不能为空！";
        }

        if ((isPass == 1) && (actionSite.length() == 0)) {
          isPass = 0;
          message = "活动地点不能为空！";
        }
        try {
          if (isPass == 1) {
            // getBeanByForm reads the request again to fill the bean; createUser is set once more
            // and a creation mark is added so the new row can be found after it is stored.
            IntegralActSpecialBean info = getBeanByForm(request);
            info.setCreateUser(createUser);
            // The mark is the request time in milliseconds; together with createUser it is used to
            // look up the id given to the new row.
            String createTimeMark = String.valueOf(now.getTime());
            info.setCreateTimeMark(createTimeMark);
            DAOFactory.getIntegralActSpecialDAO().create(info);
            state = 1;
            message = "活动记录添加成功！";
            SystemUtil.createSystemLog(libcode, 140, "接口创建：" + name, createUser, createIp, now);

            int specialId = DAOFactory.getIntegralActSpecialDAO().getSpecialIdByMark(createUser, createTimeMark);

            // Images go into the web application's /tmp directory as qr_code_ and qr_url_code_
            // followed by the id and .png; the text after the last dot, png, is passed as the
            // image format.
            String qrCodefileName = "qr_code_" + specialId + ".png";
            String qrUrlCodefileName = "qr_url_code_" + specialId + ".png";

            String filePath = request.getRealPath("/tmp") + File.separator + qrCodefileName;

            String urlFilePath = request.getRealPath("/tmp") + File.separator + qrUrlCodefileName;

            try
            {
              // The first code holds the plain text specialId=<id>&dateId=0; the second holds a
              // link to the activity's weixin view page, using the library's domainName when one
              // is configured.
              String qrCodeData = "specialId=" + specialId + "&dateId=" + 0;

              String serverName = request.getServerName();
              String domainName = ConfigUtil.getConfigValueByName(libcode, "domainName");
              if (domainName.length() != 0) {
                serverName = domainName;
              }
              String qrUrlCodeData = "http://" + serverName + (request.getServerPort() == 80 ? "" : new StringBuilder().append(":").append(request.getServerPort()).toString()) + "/action/mb/weixin.do?cmd=viewAction&id=" + specialId;

              String charset = "UTF-8";
              Map hintMap = new HashMap();
              // Error correction level L and a 400 by 400 size apply to both codes.
              hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
              int qrCodewidth = 400;
              int qrCodeheight = 400;
              BitMatrix matrix = new MultiFormatWriter().encode(new String(qrCodeData.getBytes(charset), charset), BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight, hintMap);

              MatrixToImageWriter.writeToFile(matrix, filePath.substring(filePath.lastIndexOf('.') + 1), new File(filePath));

              BitMatrix urlMatrix = new MultiFormatWriter().encode(new String(qrUrlCodeData.getBytes(charset), charset), BarcodeFormat.QR_CODE, qrCodewidth, qrCodeheight, hintMap);

              MatrixToImageWriter.writeToFile(urlMatrix, urlFilePath.substring(urlFilePath.lastIndexOf('.') + 1), new File(urlFilePath));
            }
            catch (Exception e) {
              // A QR failure changes the message, but state stays 1 because the activity already
              // exists.
              message = "接口调用异常1：" + e;
            }
            try
            {
              // Group activities are left out of the search index; an indexing failure is ignored.
              if (info.getIsGroupAction() == 0)
                LuceneUtil.insert(specialId);
            }
            catch (Exception e)
            {
            }
          }
        }
        catch (Exception e) {
          // An exception before the DAO create leaves state 0, one after it keeps state 1; either
          // way the message becomes the exception text.
          message = "接口调用异常2：" + e;
        }

        JSONObject json = new JSONObject();
        json.put("state", Integer.valueOf(state));
        json.put("message", message);

        response.setStatus(HttpServletResponse.SC_OK);
        // Replies as application/json whatever contentType says.
        response.setContentType("application/json;charset=utf-8");
        PrintWriter out = response.getWriter();

        out.print(json.toString());
        out.close();
      }
      else if (actionCmd.equals("listReaderEticket")) {
        // Lists the reader's currently available e-tickets with activity name, site and times. The
        // XML and the JSON form are built in the same loop and only the requested one is sent.
        String contentType = ParamUtil.getParameter(request, "contentType");
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");

        String message = "";
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        Boolean isReaderFind = Boolean.valueOf(false);
        try {
          ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
          String password = readerBean.getRdpasswd();
          // Card holders and registered readers alike must send the MD5 digest here; the stored
          // value itself is not accepted.
          if (!rdpasswd.equals(MD5.MD5Encode(password))) {
            message = "密码错误！";
          }
          else if (readerBean.getRdcfstate() == 3) {
            message = "证号处于挂失状态，不允许登录！";
          } else if (readerBean.getRdcfstate() == 4) {
            message = "证号处于暂停状态，不允许登录！";
          } else if (readerBean.getRdcfstate() == 5) {
            message = "证号处于注销状态，不允许登录！";
          }
          else isReaderFind = Boolean.valueOf(true); 
        }
        catch (ObjectNotFoundException e)
        {
          try {
            ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
            if (!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))) {
              isReaderFind = Boolean.valueOf(false);
              message = "帐号和密码不匹配！";
            }
            else if (readerBean.getActionState() == 0) {
              isReaderFind = Boolean.valueOf(false);
              message = "帐号状态未审核，不允许登录！";
            } else {
              isReaderFind = Boolean.valueOf(true);
            }
          }
          catch (ObjectNotFoundException ex) {
            isReaderFind = Boolean.valueOf(false);
            message = "找不到帐号：" + rdid + "的读者记录！";
          }

        }

        if (isReaderFind.booleanValue()) {
          Collection ationEticketBeans = DAOFactory.getActionEticketDAO().getAvailabilityEticketBeansLimit(rdid);

          JSONObject specialJson = new JSONObject();
          JSONArray specialJsonCells = new JSONArray();
          StringBuffer actionBuff = new StringBuffer();
          actionBuff.append("<?xml version=\"1.0\" ?>\n");
          actionBuff.append("<eticket>\n");
          Iterator ationEticketIter = ationEticketBeans.iterator();
          while (ationEticketIter.hasNext()) {
            ActionEticketBean actionEticketBean = (ActionEticketBean)ationEticketIter.next();
            int specialId = actionEticketBean.getSpecialId();
            String specialName = "";
            String actTimeStr = "";
            String signTimeStr = "";
            String actionSite = "";
            // A missing activity leaves its name, site and times empty for that ticket rather than
            // dropping the ticket.
            try {
              IntegralActSpecialBean specialBean = DAOFactory.getIntegralDAO().getIntegralActSpecialBean(specialId);

              specialName = specialBean.getName();
              actionSite = specialBean.getActionSite();
              if (actionSite == null) actionSite = "";
              actTimeStr = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());

              signTimeStr = DateUtil.changeLinkTime(specialBean.getSignStartTime(), specialBean.getSignEndTime());
            }
            catch (Exception e)
            {
            }

            actionBuff.append("<rows>\n");
            actionBuff.append("<id>" + actionEticketBean.getId() + "</id>\n");
            actionBuff.append("<rdid>" + rdid + "</rdid>\n");
            actionBuff.append("<act_id>" + specialId + "</act_id>\n");
            actionBuff.append("<act_name>" + specialName + "</act_name>\n");
            actionBuff.append("<action_site>" + actionSite + "</action_site>\n");
            actionBuff.append("<libcode>" + actionEticketBean.getLibcode() + "</libcode>\n");
            actionBuff.append("<act_time>" + actTimeStr + "</act_time>\n");

            actionBuff.append("<sign_time>" + signTimeStr + "</sign_time>\n");
            actionBuff.append("<mobile>" + actionEticketBean.getMobile() + "</mobile>\n");
            actionBuff.append("<bill_code>" + actionEticketBean.getSerialNumber() + "</bill_code>\n");
            actionBuff.append("<ticket_number_code>" + actionEticketBean.getTicketNumberCode() + "</ticket_number_code>\n");
            actionBuff.append("</rows>\n");

            JSONObject jsoncell = new JSONObject();

            jsoncell.put("id", Integer.valueOf(actionEticketBean.getId()));
            jsoncell.put("rdid", rdid);
            jsoncell.put("act_id", Integer.valueOf(specialId));
            jsoncell.put("act_name", specialName);
            jsoncell.put("action_site", actionSite);
            jsoncell.put("libcode", actionEticketBean.getLibcode());
            jsoncell.put("act_time", actTimeStr);
            jsoncell.put("sign_time", signTimeStr);
            jsoncell.put("mobile", actionEticketBean.getMobile());
            jsoncell.put("bill_code", actionEticketBean.getSerialNumber());
            jsoncell.put("ticket_number_code", actionEticketBean.getTicketNumberCode());
            specialJsonCells.add(jsoncell);
          }
          actionBuff.append("</eticket>\n");
          // The JSON success reply is an object with a data array and no state field; the failure
          // reply below uses state 0 instead.
          specialJson.put("data", specialJsonCells);

          response.setStatus(HttpServletResponse.SC_OK);
          if (contentType.equals("json")) {
            response.setContentType("text/plain; charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.print(specialJson.toString());
            out.close();
          } else {
            response.setContentType("text/xml; charset=UTF-8");
            PrintWriter out = response.getWriter();

            out.print(actionBuff.toString());
            out.close();
          }

          return;
        }
        if (contentType.equals("json")) {
          JSONObject json = new JSONObject();
          json.put("state", Integer.valueOf(0));
          json.put("message", message);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/plain; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
        } else {
          String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>" + StringUtil.changeXMLChar(message) + "</message>\n" + "</action>\n";

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("text/xml; charset=UTF-8");
          PrintWriter out = response.getWriter();

          out.print(messageXml);
          out.close();
        }
      }
      else if (actionCmd.equals("signUp")) {
        // Enrolls a reader in an activity, with optional details of an accompanying person and a
        // mobile number to store. The reader is synced through MobileApiUtil first, then
        // authenticated against card holders and registered readers, and
        // EnterForUtil.readerEnterFor performs the enrollment and supplies the message.
        String rdid = ParamUtil.getParameter(request, "rdid");
        String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
        int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
        int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
        int isGuestEnterFor = ParamUtil.getParameterInt(request, "isGuestEnterFor", 0);
        String attachName = ParamUtil.getParameter(request, "attachName");
        int attachSex = ParamUtil.getParameterInt(request, "attachSex", 0);
        int attachAge = ParamUtil.getParameterInt(request, "attachAge", 0);
        String attachMobile = ParamUtil.getParameter(request, "attachMobile");
        String attachIdentity = ParamUtil.getParameter(request, "attachIdentity");
        String attachDesc = ParamUtil.getParameter(request, "attachDesc");
        int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
        String smsCode = ParamUtil.getParameter(request, "smsCode");
        String mobile = ParamUtil.getParameter(request, "mobile");
        String clientIp = request.getRemoteAddr();
        if (StringUtil.isForbiddenString(rdid)) rdid = "";
        if (StringUtil.isForbiddenChar(rdid)) rdid = "";
        // attachName and attachDesc arrive URL-encoded; every free-text field is then passed
        // through StringUtil.filterForbiddenString instead of being cleared as rdid is.
        if (attachName.length() != 0) attachName = URLDecoder.decode(attachName, "UTF-8");
        if (attachDesc.length() != 0) attachDesc = URLDecoder.decode(attachDesc, "UTF-8");
        attachName = StringUtil.filterForbiddenString(attachName);
        attachMobile = StringUtil.filterForbiddenString(attachMobile);
        attachIdentity = StringUtil.filterForbiddenString(attachIdentity);
        attachDesc = StringUtil.filterForbiddenString(attachDesc);
        mobile = StringUtil.filterForbiddenString(mobile);
        // Runs before the local lookup, so the lookup below reads whatever the sync stored.
        MobileApiUtil.syncReader(rdid, rdpasswd);
        try {
          int state = 0;
          String message = "";
          boolean isReaderFind = false;
          try {
            ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
            String password = readerBean.getRdpasswd();
            if ((!rdpasswd.equals(MD5.MD5Encode(password))) && 
              (!rdpasswd.equals(password))) {
              message = "密码错误！";
            } else {
              isReaderFind = true;
              // A mobile number is stored only when it is exactly 11 characters long; other
              // lengths are ignored without a message.
              if (mobile.length() == 11)
              {
                DAOFactory.getReaderDAO().updateMobile(rdid, mobile);
              }
            }
          }
          catch (ObjectNotFoundException e) {
            try {
              ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
              String libcode = readerBean.getRdlib();
              // An unapproved registered reader (actionState 0) is let through when the library's
              // isLoginState setting is non-zero.
              int isLoginState = ConfigUtil.getIsLoginState(libcode);
              if ((!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))) && 
                (!rdpasswd.equals(readerBean.getRdpasswd()))) {
                isReaderFind = false;
                message = "密码不匹配！";
              }
              else if ((readerBean.getActionState() == 0) && (isLoginState == 0)) {
                isReaderFind = false;
                message = "帐号状态未审核，不允许登录！";
              } else {
                isReaderFind = true;
                if (mobile.length() == 11)
                {
                  DAOFactory.getTmpReaderDAO().updateMobile(rdid, mobile);
                }
              }
            }
            catch (ObjectNotFoundException ex) {
              isReaderFind = false;
              message = "找不到此帐号的读者记录！";
            }
          }
          if (isReaderFind) {
            MessageBean messageBean = EnterForUtil.readerEnterFor(specialId, dateId, rdid, carryNum, attachDesc, attachName, attachSex, attachAge, attachMobile, attachIdentity, clientIp, 2, 0, 0, 0, "", "", "", "");

            // Only a successful enrollment counts toward the api_enter_for_count statistic.
            if (messageBean.getState()) {
              state = 1;
              SystemUtil.increaseStatFieldCount(now, "api_enter_for_count");
            }
            message = messageBean.getContent();
          }
          JSONObject json = new JSONObject();
          json.put("state", Integer.valueOf(state));
          json.put("message", message);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("application/json;charset=utf-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
          return;
        }
        catch (Exception e) {
          // Any failure, including one in the statistics update, replies state 0 with the
          // exception text in the same JSON shape.
          JSONObject json = new JSONObject();
          json.put("state", Integer.valueOf(0));
          json.put("message", "error:" + e);

          response.setStatus(HttpServletResponse.SC_OK);
          response.setContentType("application/json;charset=utf-8");
          PrintWriter out = response.getWriter();

          out.print(json.toString());
          out.close();
          return;
        }
      }
    }
    catch (Exception e) {
      // Turns any unhandled failure into a ServletException built from the exception text.
      throw new ServletException(e.toString());
    }
  }

	/**
	 * Builds an IntegralActSpecialBean from the values sent in an HTTP request.
	 */
	private IntegralActSpecialBean getBeanByForm(HttpServletRequest request)
			throws BadInputException, Exception {
		// Starts from an empty bean; each field then comes from a request parameter with a
		// default, and the late, leave, no-show and early-leave scores are fixed at 0.
		IntegralActSpecialBean info = new IntegralActSpecialBean();
		info.setPersonTimeLimitNum(1);

		// The three description fields are read directly, so null becomes empty; only specialDesc
		// is URL-decoded, while attachDesc and screenDesc are stored as received.
		String specialDesc = request.getParameter("specialDesc");
		String attachDesc = request.getParameter("attachDesc");
		String screenDesc = request.getParameter("screenDesc");
		String smsActTime = request.getParameter("smsActTime");
		if (specialDesc == null)
			specialDesc = "";
		if (attachDesc == null)
			attachDesc = "";
		if (screenDesc == null)
			screenDesc = "";
		if (smsActTime == null)
			smsActTime = "";
		if (specialDesc.length() != 0) {
			specialDesc = URLDecoder.decode(specialDesc, "UTF-8");
		}

		NetOfficeConfig.getIsFilterWidth();

		// name and actionSite are URL-decoded when non-empty.
		String name = ParamUtil.getParameter(request, "name");
		if (name.length() != 0) {
			name = URLDecoder.decode(name, "UTF-8");
		}
		String actionSite = ParamUtil.getParameter(request, "actionSite");
		if (actionSite.length() != 0) {
			actionSite = URLDecoder.decode(actionSite, "UTF-8");
		}

		info.setLibcode(ParamUtil.getParameter(request, "libcode"));
		info.setCategoryId(ParamUtil.getParameterInt(request, "categoryId", 0));
		info.setCreateUser(ParamUtil.getParameter(request, "createUser"));

		info.setName(name);
		info.setEnterForLimitNum(ParamUtil.getParameterInt(request,
				"enterForLimitNum", 0));
		info.setEnterForNum(ParamUtil.getParameterInt(request,
				"enterForNum", 0));
		info.setRegisterNum(ParamUtil.getParameterInt(request,
				"registerNum", 0));
		info.setGradeScores(ParamUtil.getParameterInt(request,
				"gradeScores", 0));
		info.setOnTimeScore(ParamUtil.getParameterInt(request,
				"onTimeScore", 0));
		info.setLaterScore(0);
		info.setLeaveScore(0);
		info.setNonArrivalScore(0);
		info.setLeaveEarlyScore(0);
		info.setState(ParamUtil.getParameterInt(request, "state", 0));
		info.setSpecialDesc(specialDesc);
		info.setActType(ParamUtil.getParameterInt(request, "actType", 0));
		info.setActScores(ParamUtil.getParameterInt(request,
				"actScores", 0));

		// Enrollment times are expected to minute precision and get :00 appended, so HH:mm becomes
		// HH:mm:00; a missing value defaults to the current time, already formatted with seconds.
		String enterForStartTimeStr = ParamUtil.getParameter(request,
				"enterForStartTime");
		String enterForEndTimeStr = ParamUtil.getParameter(request,
				"enterForEndTime");

		if (enterForStartTimeStr.length() == 0) {
			enterForStartTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else
			enterForStartTimeStr += ":00";

		if (enterForEndTimeStr.length() == 0) {
			enterForEndTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else
			enterForEndTimeStr += ":00";

		Timestamp enterForStartTime = DateUtil
				.changeTimestamp(enterForStartTimeStr);

		Timestamp enterForEndTime = DateUtil
				.changeTimestamp(enterForEndTimeStr);

		String signStartTimeStr = ParamUtil.getParameter(request,
				"signStartTime");
		String signEndTimeStr = ParamUtil.getParameter(request,
				"signEndTime");

		if (signStartTimeStr.length() == 0) {
			signStartTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else
			signStartTimeStr += ":00";

		if (signEndTimeStr.length() == 0) {
			signEndTimeStr = DateUtil.formatTime(DateUtil
					.getCurrentCNTimestamp());
		} else
			signEndTimeStr += ":00";

		String actStartTimeStr = ParamUtil
				.getParameter(request, "actStartTime");
		String actEndTimeStr = ParamUtil.getParameter(request,
				"actEndTime");

		info.setIsNotSign(ParamUtil.getParameterInt(request,
				"isNotSign", 0));

		// 活动类型为2或无需签到时，签到时间取活动的开始结束时间
		if (info.getActType() == 2 || info.getIsNotSign() == 1) {
			signStartTimeStr = actStartTimeStr;
			signEndTimeStr = actEndTimeStr;
		}

		Timestamp signStartTime = DateUtil.changeTimestamp(signStartTimeStr
				+ ":00");
		Timestamp signEndTime = DateUtil.changeTimestamp(signEndTimeStr
				+ ":00");

		// The activity times also get :00 appended; addSpecial rejects empty activity times before
		// calling this method, so here they hold the caller's minute-precision text.
		Timestamp actStartTime = DateUtil.changeTimestamp(actStartTimeStr
				+ ":00");
		Timestamp actEndTime = DateUtil.changeTimestamp(actEndTimeStr
				+ ":00");

		info.setActStartTime(actStartTime);

		info.setActEndTime(actEndTime);
		info.setEnterForStartTime(enterForStartTime);
		info.setEnterForEndTime(enterForEndTime);

		// createTime is used as sent, without a seconds suffix, and defaults to the current time.
		String createTime = ParamUtil.getParameter(request,
				"createTime");
		if (createTime.length() == 0) {
			java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
			createTime = DateUtil.formatTime(now);
		}
		info.setCreateTime(DateUtil.changeTimestamp(createTime));
		info.setPersonTimeLimitNum(ParamUtil.getParameterInt(request,
				"personTimeLimitNum", 0));
		info.setDepartId(ParamUtil.getParameterInt(request,
				"departId", 0));
		info.setIsNeedAuditing(ParamUtil.getParameterInt(request,
				"isNeedAuditing", 0));

		info.setSignStartTime(signStartTime);
		info.setSignEndTime(signEndTime);
		info.setIsSendEticket(ParamUtil.getParameterInt(request,
				"isSendEticket", 0));
		info.setAttachDesc(attachDesc);
		info.setIsShowAttachDesc(ParamUtil.getParameterInt(request,
				"isShowAttachDesc", 0));
		info.setIsOpenRemark(ParamUtil.getParameterInt(request,
				"isOpenRemark", 0));
		info.setRemarkScore(ParamUtil.getParameterInt(request,
				"remarkScore", 0));
		info.setStartAge(ParamUtil.getParameterInt(request, "startAge",
				0));
		info.setEndAge(ParamUtil.getParameterInt(request, "endAge", 0));
		info.setActScore2(ParamUtil.getParameterInt(request,
				"actScore2", 0));
		info.setHourScore(ParamUtil.getParameterInt(request,
				"hourScore", 0));
		info.setPlaybillPic(ParamUtil.getParameter(request, "playbillPic"));
		info.setActionSite(actionSite);

		info.setViewCount(0);

		info.setCancelHours(ParamUtil.getParameterInt(request,
				"cancelHours", 0));
		// leaveDays defaults to 1, and further down isLimitRdsex defaults to 2 and scoreType to 1;
		// the other numeric parameters default to 0.
		info.setLeaveDays(ParamUtil.getParameterInt(request, "leaveDays",
				1));
		info.setIsSubmitAge(ParamUtil.getParameterInt(request,
				"isSubmitAge", 0));
		info.setPublishType(ParamUtil.getParameterInt(request,
				"publishType", 0));
		info.setIsGrade(ParamUtil.getParameterInt(request, "isGrade",
				0));
		
		info.setIsNeedCredit(ParamUtil.getParameterInt(request,
				"isNeedCredit", 0));
		info.setIsGiveGift(ParamUtil.getParameterInt(request,
				"isGiveGift", 0));
		info.setIsDrawGift(ParamUtil.getParameterInt(request,
				"isDrawGift", 0));
		info.setIsDrawNeedWx(ParamUtil.getParameterInt(request,
				"isDrawNeedWx", 0));

		String drawGiftStartTime = ParamUtil.getParameter(request,
				"drawGiftStartTime");
		String drawGiftEndTime = ParamUtil.getParameter(request,
				"drawGiftEndTime");

		// Draw times default to the current time and are used without a seconds suffix.
		if (drawGiftStartTime.length() == 0) {
			java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
			drawGiftStartTime = DateUtil.formatTime(now);
		}

		if (drawGiftEndTime.length() == 0) {
			java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
			drawGiftEndTime = DateUtil.formatTime(now);
		}

		info.setDrawGiftStartTime(DateUtil.changeTimestamp(drawGiftStartTime));
		info.setDrawGiftEndTime(DateUtil.changeTimestamp(drawGiftEndTime));

		info.setPrizePic(ParamUtil.getParameter(request, "prizePic"));

		info.setSpecialTypeId(ParamUtil.getParameterInt(request,
				"specialTypeId", 0));
		info.setServiceAreaId(ParamUtil.getParameterInt(request,
				"serviceAreaId", 0));
		info.setSpecialBrandId(ParamUtil.getParameterInt(request,
				"specialBrandId", 0));

		info.setPlaybillPicTag(ParamUtil.getParameter(request,
				"playbillPicTag"));
		info.setParents(ParamUtil.getParameter(request, "parents"));
		info.setIsShowParents(ParamUtil.getParameterInt(request,
				"isShowParents", 0));

		info.setDefinedField1(ParamUtil.getParameter(request,
				"definedField1"));
		info.setDefinedField2(ParamUtil.getParameter(request,
				"definedField2"));

		info.setIsUploadAttach(ParamUtil.getParameterInt(request,
				"isUploadAttach", 0));

		info.setIsUploadBookReview(ParamUtil.getParameterInt(request,
				"isUploadBookReview", 0));
		info.setBookrecno(ParamUtil.getParameter(request, "bookrecno"));

		info.setAttachMaxNum(ParamUtil.getParameterInt(request,
				"attachMaxNum", 0));
		info.setAttachMaxSize(ParamUtil.getParameterInt(request,
				"attachMaxSize", 0));
		info.setIsAttendanceDelay(ParamUtil.getParameterInt(request,
				"isAttendanceDelay", 0));

		info.setIsLimitEnter(ParamUtil.getParameterInt(request,
				"isLimitEnter", 0));
		info.setIsPublishEnter(ParamUtil.getParameterInt(request,
				"isPublishEnter", 0));
		info.setIsVolunteer(ParamUtil.getParameterInt(request,
				"isVolunteer", 0));
		info.setIsSmsNotify(ParamUtil.getParameterInt(request, "isSmsNotify", 0));
		info.setIsEnterForAll(ParamUtil.getParameterInt(request, "isEnterForAll", 0)); // 是否允许全部报名
		
		// The compressed picture starts out as the playbill picture name, or empty when there is
		// none.
		String compressPic = info.getPlaybillPic();
		compressPic = compressPic == null ? "" : compressPic;
		info.setCompressPic(compressPic);

		info.setPlaybillMaxPic(ParamUtil.getParameter(request,
				"playbillMaxPic"));

		info.setCurMinScore(ParamUtil.getParameterInt(request,
				"curMinScore", 0));
		info.setScoreType(ParamUtil.getParameterInt(request, "scoreType",
				1));

		// scoreType 0 turns a positive activity score negative, for example 5 becomes -5; with the
		// default scoreType 1 the score is kept.
		if (info.getScoreType() == 0 && info.getActScores() > 0) {
			info.setActScores(-info.getActScores());
		}

		// drawPrizeDesc is read raw, like the description fields at the top, with null turned into
		// empty.
		String drawPrizeDesc = request.getParameter("drawPrizeDesc");
		if (drawPrizeDesc == null)
			drawPrizeDesc = "";
		info.setDrawPrizeDesc(drawPrizeDesc);

		info.setNotifyDesc(ParamUtil.getParameter(request, "notifyDesc"));
		info.setIsNoEnterForSign(ParamUtil.getParameterInt(request,
				"isNoEnterForSign", 0));

		info.setIsShowTop(ParamUtil.getParameterInt(request, "isShowTop",
				0));
		info.setDateEnterForTimes(ParamUtil.getParameterInt(request,
				"dateEnterForTimes", 0));
		info.setIsNotBadAttendance(ParamUtil.getParameterInt(request,
				"isNotBadAttendance", 0));
		info.setCarryNum(ParamUtil.getParameterInt(request, "carryNum",
				0));
		info.setIsEmailNotify(ParamUtil.getParameterInt(request,
				"isEmailNotify", 0));
		info.setHonouredGuest(ParamUtil.getParameter(request,
				"honouredGuest"));
		info.setIsGuestEnterFor(ParamUtil.getParameterInt(request,
				"isGuestEnterFor", 0));

		info.setIsLimitReader(ParamUtil.getParameterInt(request,
				"isLimitReader", 0)); // 是否按读者限制
		info.setIsNeedIdentity(ParamUtil.getParameterInt(request,
				"isNeedIdentity", 0)); // 是否需要身份验证
		info.setLimitRdtype(ParamUtil.getParameter(request, "limitRdtype")); // 读者类型
		info.setLimitRdlib(ParamUtil.getParameter(request, "limitRdlib"));
		info.setIsLimitRdsex(ParamUtil.getParameterInt(request,
				"isLimitRdsex", 2));
		info.setIsScoreAdd(ParamUtil.getParameterInt(request, "isScoreAdd",
				0));

		info.setIsGroupAction(ParamUtil.getParameterInt(request,
				"isGroupAction", 0));

		info.setIsScreen(ParamUtil.getParameterInt(request, "isScreen",
				0));
		info.setIsSmsSubmit(ParamUtil.getParameterInt(request,
				"isSmsSubmit", 0));
		info.setAgeType(ParamUtil.getParameterInt(request, "ageType", 0));

		info.setScreenDesc(screenDesc);
		info.setSmsActTime(smsActTime);

		info.setIsVolunteerUser(ParamUtil.getParameterInt(request,
				"isVolunteerUser", 0));

		// The bean has no id yet; the DAO create call in addSpecial stores it.
		return info;
	}
}
