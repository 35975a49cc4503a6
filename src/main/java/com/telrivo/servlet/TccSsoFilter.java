/*
 * Binds a single sign-on identity to the application's reader session on every request. The
 * SsoUser is read from the request attribute "tcc_sso_user". Without one, the browser is sent to
 * the SSO server's login page and the chain stops. With one, the session attribute
 * "SessionReaderBean" is made to hold a reader whose login id matches the SSO username. The lookup
 * tries the regular reader table first (user flag 1), then the temporary reader table (flag 0),
 * and finally creates a temporary record from details fetched through ReaderUtil. Each successful
 * binding writes a login log and bumps the "web_login_count" statistic. init loads Redis settings
 * from application.properties into JedisUtil.
 */
package com.telrivo.servlet;

import cn.com.tcc.ofa.sso.core.user.SsoUser;
import cn.com.tcc.ofa.sso.core.util.JedisUtil;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.SystemUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class TccSsoFilter implements Filter {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public void destroy() {
    }

    
    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        log.info("cas Loign filter");
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        // getSession() creates a session when none exists, so the setAttribute calls below always
        // have a session to write to.
        HttpSession session = request.getSession();
        ReaderBean readerBean = (ReaderBean) session.getAttribute("SessionReaderBean");

        // Taken once so the login log and the statistics counter of one binding share the same
        // timestamp.
        Timestamp now = DateUtil.getCurrentCNTimestamp();
        String loginIp = request.getRemoteAddr();
        String message = "";
        String sessionId = "";

        System.out.println("tccUser doFilter:");
        SsoUser tccUser = (SsoUser) request.getAttribute("tcc_sso_user");
        if (tccUser == null) {
            // 未通过单点登录认证，跳转到统一登录页面
            String header = request.getHeader("content-type");
            boolean isJson = header != null && header.contains("json");
            String link = request.getRequestURL().toString();
            String params = request.getQueryString();
            String loginPageUrl = NetOfficeConfig.getTccSsoServerUrl()
                    + "/login?" + "redirect_url"
                    + "=" + link + (params == null ? "" : "?" + params);
              System.out.println("tccUser loginPageUrl:"+loginPageUrl);
            response.sendRedirect(loginPageUrl);
            // Returning here means an unauthenticated request never reaches the rest of the chain.
            return;
        } else {
        	if(tccUser!=null) {
        		System.out.println("tccUser userid:"+tccUser.getUserid());
        		System.out.println("tccUser username:"+tccUser.getUsername());
        		// Only whether the token and SSO session id are present is logged; their values
        		// are masked.
        		System.out.println("tccUser clientToken:"+(tccUser.getClientToken() == null ? null : "******"));
        		System.out.println("tccUser sessionId:"+(tccUser.getSessionId() == null ? null : "******"));
        		
        		String username = tccUser.getUsername();
        		String clientToken = tccUser.getClientToken();
        		sessionId = tccUser.getSessionId();
        		// Nulls become empty strings so the equals comparison and the DAO and ReaderUtil
        		// calls below always get non-null arguments.
        		if (username == null) {
        			username = "";
        		}
        		if (clientToken == null) {
        			clientToken = "";
        		}
        		if (sessionId == null) {
        			sessionId = "";
        		}
        		ReaderBean tmpReaderBean;
        		// When the session already holds a reader, it is replaced only if its login id
        		// differs from the SSO username. A matching reader is left as is and no login log
        		// is written, so logging happens once per binding rather than once per request.
        		if (readerBean != null) {
        			String mobile = readerBean.getRdloginid();
        			if (mobile == null) {
        				mobile = "";
        			}
        			// Only the stored login id is trimmed, so "abc " in the table matches the
        			// username "abc", but a username with spaces never matches.
        			mobile = mobile.trim();

        			if (!mobile.equals(username)) {
        				// 非当前登录用户，需要切换
        				session.removeAttribute("SessionReaderBean");
        				try {
        					// A reader absent from the regular table raises
        					// ObjectNotFoundException and falls through to the temporary table;
        					// any other failure is only printed by the outer catch.
        					ReaderBean rdBean = DAOFactory.getReaderDAO().getBeanByMobile(username);
        					// Flag 1 marks a reader from the regular table; readers bound from the
        					// temporary table get flag 0.
        					rdBean.setUserFlag(1);
        					session.setAttribute("SessionReaderBean", rdBean);
        					SystemUtil.createLoginLog(rdBean.getRdid(), rdBean.getRdlib(), loginIp, now);
        					try {
        						// Counter failures are ignored so the statistics never prevent a
        						// login.
        						SystemUtil.increaseStatFieldCount(now, "web_login_count");
        					} catch (Exception e) {
        					}
        				} catch (ObjectNotFoundException e) {
        					// 自动同步该读者账号到临时表中
        					try {
        						ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBeanByMobile(username);
        						try {
        							// 从cas获取单点读者信息
        							tmpReaderBean = ReaderUtil.getZTSSOReaderBean(clientToken,sessionId);
        							if (tmpReaderBean != null && tmpReaderBean.getRdid() != null) {
        								DAOFactory.getTmpReaderDAO().updateTmpReader(tmpReaderBean.getRdid(), rdBean.getRdpasswd(),
        										tmpReaderBean.getRdname(), tmpReaderBean.getRdsex(), tmpReaderBean.getBirthday(), tmpReaderBean.getRdloginid(),
        										tmpReaderBean.getRdcertify());
        								
        								// Re-read so the session gets the values just written.
        								rdBean = DAOFactory.getReaderDAO().getTmpReaderBeanByMobile(username);
        							}
        						} catch (Exception e1) {
        						}
        						rdBean.setUserFlag(0);
        						session.setAttribute("SessionReaderBean", rdBean);

        						SystemUtil.createLoginLog(rdBean.getRdid(), rdBean.getRdlib(), loginIp, now);
        						try {
        							SystemUtil.increaseStatFieldCount(now, "web_login_count");
        						} catch (Exception e1) {
        						}
        					} catch (ObjectNotFoundException ex) {
        						// 从cas获取单点读者信息
        						tmpReaderBean = ReaderUtil.getZTSSOReaderBean(clientToken,sessionId);
        						if (tmpReaderBean != null && tmpReaderBean.getRdid() != null) {
        							//同步中间表记录
        							try {
        								DAOFactory.getTmpReaderDAO().createTmpReader(tmpReaderBean.getRdid(), tmpReaderBean.getRdid(), tmpReaderBean.getRdname(), tmpReaderBean.getRdsex(), tmpReaderBean.getBirthday(), tmpReaderBean.getRdloginid(), tmpReaderBean.getRdcertify(), tmpReaderBean.getRdlib(), 1, "");
        								System.out.println(DateUtil.formatTime(now) + " TccSsoFilter:rdid:" + tmpReaderBean.getRdid() + "，姓名：" + tmpReaderBean.getRdname() + "，同步记录成功。");
        								// Read back by rdid after creation so the session holds
        								// the stored record.
        								ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBean(tmpReaderBean.getRdid());
        								rdBean.setUserFlag(0);
        								session.setAttribute("SessionReaderBean", rdBean);

        								SystemUtil.createLoginLog(rdBean.getRdid(),rdBean.getRdlib(), loginIp, now);
        								try {
        									SystemUtil.increaseStatFieldCount(now, "web_login_count");
        								} catch (Exception e1) {
        								}
        							} catch (Exception e3) {
        								message = "发生异常3：" + e3;
        								System.out.println(DateUtil.formatTime(now) + " SSOReaderLoginFilter2:rdid:" + tmpReaderBean.getRdid() + ",exception:" + e3);
        							}
        						}
        					} catch (Exception ex) {
        						System.out.println("XXXXX Exception:" + ex);
        					}
        				} catch (Exception e) {
        					System.out.println("XXXXX2 Exception:" + e);
        				}
        			}
        		} else {
        			// No reader in the session yet: the same three-step lookup runs, without the
        			// username comparison.
        			try {
        				ReaderBean rdBean = DAOFactory.getReaderDAO().getBeanByMobile(username);
        				rdBean.setUserFlag(1);
        				session.setAttribute("SessionReaderBean", rdBean);

        				SystemUtil.createLoginLog(rdBean.getRdid(), rdBean.getRdlib(), loginIp, now);
        				try {
        					SystemUtil.increaseStatFieldCount(now, "web_login_count");
        				} catch (Exception e) {
        				}
        			} catch (ObjectNotFoundException e) {
        				// 自动同步该读者账号到临时表中
        				try {
        					ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBeanByMobile(username);
        					try {
        						// 从cas获取单点读者信息
        						tmpReaderBean = ReaderUtil.getZTSSOReaderBean(clientToken,sessionId);
        						if (tmpReaderBean != null && tmpReaderBean.getRdid() != null) {
        							DAOFactory.getTmpReaderDAO().updateTmpReader(tmpReaderBean.getRdid(), rdBean.getRdpasswd(),
        									tmpReaderBean.getRdname(), tmpReaderBean.getRdsex(), tmpReaderBean.getBirthday(), tmpReaderBean.getRdloginid(),
        									tmpReaderBean.getRdcertify());
        							
        							rdBean = DAOFactory.getReaderDAO().getTmpReaderBeanByMobile(username);
        						}
        					} catch (Exception e1) {
        					}
        					rdBean.setUserFlag(0);
        					session.setAttribute("SessionReaderBean", rdBean);

        					SystemUtil.createLoginLog(rdBean.getRdid(), rdBean.getRdlib(), loginIp, now);
        					try {
        						SystemUtil.increaseStatFieldCount(now, "web_login_count");
        					} catch (Exception e1) {
        					}
        				} catch (ObjectNotFoundException ex) {
        					// 从cas获取单点读者信息
        					tmpReaderBean = ReaderUtil.getZTSSOReaderBean(clientToken,sessionId);
        					if (tmpReaderBean != null && tmpReaderBean.getRdid() != null) {
        						 //同步中间表记录
        						try {
        							DAOFactory.getTmpReaderDAO().createTmpReader(tmpReaderBean.getRdid(), tmpReaderBean.getRdid(), tmpReaderBean.getRdname(), tmpReaderBean.getRdsex(), tmpReaderBean.getBirthday(), tmpReaderBean.getRdloginid(), tmpReaderBean.getRdcertify(), tmpReaderBean.getRdlib(), 1, "");
        							System.out.println(DateUtil.formatTime(now) + " TccSsoFilter:rdid:"+ tmpReaderBean.getRdid() + "，姓名：" + tmpReaderBean.getRdname() + "，同步记录成功。");
        							ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBean(tmpReaderBean.getRdid());

        							rdBean.setUserFlag(0);
        							session.setAttribute("SessionReaderBean", rdBean);

        							SystemUtil.createLoginLog(rdBean.getRdid(),rdBean.getRdlib(), loginIp, now);
        							try {
        								SystemUtil.increaseStatFieldCount(now, "web_login_count");
        							} catch (Exception e1) {
        							}
        						} catch (Exception e3) {
        							message = "发生异常3：" + e3;
        							System.out.println(DateUtil.formatTime(now) + " TccSsoFilter:rdid:rdid:"+ tmpReaderBean.getRdid() + ",exception:" + e3);
        						}
        					}
        				} catch (Exception ex) {
        					System.out.println("TccSsoFilter:rdid Exception:"+ ex);
        				}
        			} catch (Exception e) {
        				System.out.println("TccSsoFilter:rdid2 Exception:" + e);
        			}
        		}
        	}
        }
        // Reached whether or not a reader was bound; only a missing SSO user stops the chain.
        chain.doFilter(request, response);
    }


    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        Properties props = new Properties();
        try {
			// An IOException is only printed. A missing port or database property then makes
			// Integer.parseInt throw NumberFormatException, and init fails.
			props.load(TccSsoFilter.class.getClassLoader().getResourceAsStream("application.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
        String host = props.getProperty("spring.redis.host");
        Integer port = Integer.parseInt(props.getProperty("spring.redis.port"));
        String password = props.getProperty("spring.redis.password");
        Integer database = Integer.parseInt(props.getProperty("spring.redis.database"));
        // The four Redis settings are handed to JedisUtil once, when the container initializes the
        // filter.
        JedisUtil.init(host,port, password, database);
    }

}
