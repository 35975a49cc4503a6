/*
 * Binds the single sign-on principal on each request to a reader record in the HTTP session, then
 * always passes the request down the chain. It reads the principal's attributes and normalises
 * sex, birthday and library code. It stores a reader under "SessionReaderBean" only when the
 * session has none or holds a different rdId. It tries a regular reader, then a temporary reader,
 * then creates a temporary reader unless configuration forbids it, and records a login log and a
 * login count for each reader it stores.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.SystemUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOReaderLoginFilter implements Filter {
  private final Logger log = LoggerFactory.getLogger(getClass());

  public SSOReaderLoginFilter() {
  }

  public void destroy(){
  }

  public void doFilter(ServletRequest req, ServletResponse resp,
                       FilterChain chain) throws IOException, ServletException {
    log.info("cas Loign filter");
    HttpServletRequest request = (HttpServletRequest) req;
    HttpServletResponse response = (HttpServletResponse) resp;
    // getSession() creates a session when none exists, so the reader bean always has somewhere to
    // be stored.
    HttpSession session = request.getSession();

    AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
    ReaderBean readerBean = (ReaderBean) session.getAttribute("SessionReaderBean");
    // One timestamp serves as the login time, the stat counter's key and the fallback birthday.
    java.sql.Timestamp now = DateUtil.getCurrentCNTimestamp();
    String loginIp = request.getRemoteAddr();
    // Stays empty unless a lookup or creation fails, so downstream pages can tell success by an
    // empty "Message" attribute.
    String message = "";
    // Without a principal, no reader is loaded and no "Message" attribute is set.
    if (principal != null) {
      Map attributes = principal.getAttributes();
      String rdid = (String) attributes.get("rdId");
      log.info("cas login user:" + rdid);
      String rdname = (String) attributes.get("rdName");
      String rdpasswd = (String) attributes.get("rdPasswd");
      String rdsex = (String) attributes.get("rdSex");
      String mobile = (String) attributes.get("rdLoginId");
      String rdcertify = (String) attributes.get("rdCertify");
      String libcode = (String) attributes.get("rdLib");
      String strbirthday = (String) attributes.get("rdBornDate");
      System.out.println(DateUtil.formatTime(now) +
                         " SSOReaderLoginFilter rdid:" + rdid);
      System.out.println(DateUtil.formatTime(now) +
                         " SSOReaderLoginFilter rdsex:" + rdsex);
      System.out.println(DateUtil.formatTime(now) +
                         " SSOReaderLoginFilter mobile:" + mobile);
      System.out.println(DateUtil.formatTime(now) +
                         " SSOReaderLoginFilter rdcertify:" + rdcertify);
      System.out.println(DateUtil.formatTime(now) +
                         " SSOReaderLoginFilter libcode:" + libcode);
      System.out.println(DateUtil.formatTime(now) +
                         " SSOReaderLoginFilter birthday:" + strbirthday);
      // Nulls become empty strings so the later length() and equals() calls cannot throw.
      if (strbirthday == null) {
        strbirthday = "";
      }
      if (rdsex == null) {
        rdsex = "";
      }
      // The birthday stays at the current time when the attribute is empty or fails to parse,
      // because the catch below swallows parse errors.
      java.sql.Timestamp birthday = now;
      if (strbirthday.length() != 0) {
        try {
          // Only the date part is kept: "1990-05-12 08:30:00" is cut to "1990-05-12" and parsed as
          // "1990-05-12 00:00:00".
          if (strbirthday.length() > 10) {
            strbirthday = strbirthday.substring(0, 10);
          }
          birthday = DateUtil.changeTimestamp(strbirthday + " 00:00:00");
        }
        catch (Exception ex) {
        }
      }
      // A non-empty configured library code replaces the one sent by the principal.
      if(NetOfficeConfig.getSsoSyncLibcode().length()!=0){
        libcode = NetOfficeConfig.getSsoSyncLibcode();
      }
      // Only the exact value "0" maps to 0, so an empty, missing or unexpected sex maps to 1.
      int rdsex_value = 1;
      if (rdsex.equals("0")) {
        rdsex_value = 0;
      }
      if(rdid != null){
        // The same rdId already in the session skips the database and the login log, so each
        // reader is logged once per session.
        if(readerBean == null || !readerBean.getRdid().equals(rdid)) {
          // Removed before the lookup, so a failed lookup leaves no reader for a different rdId in
          // the session.
          session.removeAttribute("SessionReaderBean");
          try {
            //如果此用户现已不是登录用户，或未登录
            //读者表中已有
            ReaderBean rdBean = DAOFactory.getReaderDAO().getBean(rdid);
            // A user flag of 1 marks a regular reader, and 0 marks a temporary one.
            rdBean.setUserFlag(1);
            session.setAttribute("SessionReaderBean", rdBean);
            SystemUtil.createLoginLog(rdid, rdBean.getRdlib(),loginIp,now);
            // A failure to count the login is ignored, so the reader stays logged in.
            try {
              SystemUtil.increaseStatFieldCount(now, "web_login_count");
            }
            catch (Exception e) {
            }
          }
          catch (ObjectNotFoundException ex) {
            // Reached when the regular reader lookup throws ObjectNotFoundException, so the
            // temporary reader table is tried next.
            try {
              //加载临时用户
              ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
              rdBean.setUserFlag(0);
              session.setAttribute("SessionReaderBean", rdBean);
              SystemUtil.createLoginLog(rdid, rdBean.getRdlib(),loginIp,now);
              try {
                SystemUtil.increaseStatFieldCount(now, "web_login_count");
              }
              catch (Exception e) {
              }
            }
            catch (ObjectNotFoundException enf) {
              //创建临时用户
              if(NetOfficeConfig.getIsSsoGroupNoLogin()==1){
                // With this setting at 1, an unknown reader is not created, and the session holds
                // no reader.
                message = "找不到证号为：" + rdid + "的读者！";
              }
              else {
                try {
                  // After creation, the record is read back so the session holds the stored bean.
                  DAOFactory.getTmpReaderDAO().createTmpReader(rdid,rdpasswd,rdname,rdsex_value,birthday,mobile,rdcertify,libcode, 1, "");
                  System.out.println(DateUtil.formatTime(now) + " SSOReaderLoginFilter2:rdid:" + rdid + "，姓名：" + rdname + "，同步记录成功。");
                  ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
                  rdBean.setUserFlag(0);
                  session.setAttribute("SessionReaderBean", rdBean);
                  SystemUtil.createLoginLog(rdid, rdBean.getRdlib(),loginIp,now);
                  try {
                    SystemUtil.increaseStatFieldCount(now, "web_login_count");
                  }
                  catch (Exception e) {
                  }
                }
                catch (Exception e) {
                  message = "发生异常3：" + e;
                  System.out.println(DateUtil.formatTime(now) +
                    " SSOReaderLoginFilter2:rdid:" +
                    rdid + ",exception:" + e);
                }
              }
            }
            catch (Exception e) {
              message = "发生异常2：" + e;
              System.out.println(DateUtil.formatTime(now) +
                                 " SSOReaderLoginFilter2:rdid:" + rdid +
                                 ",exception:" + e);
            }
          }
          catch (Exception e) {
            message = "发生异常：" + e;
            System.out.println(DateUtil.formatTime(now) +
                               " SSOReaderLoginFilter:rdid:" + rdid +
                               ",exception:" + e);
          }
        }
      }
      // Set whenever a principal exists, even if it is empty.
      request.setAttribute("Message",message);
    }
    // Runs in every case, so failures only show up through the "Message" attribute and never block
    // the request.
    chain.doFilter(request, response);
  }

  public void init(FilterConfig filterConfig) throws ServletException {
  }

}
