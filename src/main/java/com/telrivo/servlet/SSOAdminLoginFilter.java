/*
 * Servlet filter for CAS single sign-on of administrators. A session that already holds
 * netoffice.adminname passes straight through; otherwise the attributes of the CAS
 * AttributePrincipal supply the login id, password and contact fields. A known administrator is
 * granted a fixed list of permission ids and logged in through OnlineAdminManager with the stored
 * password. An unknown one is first created as an operator under the SSO sync library code, then
 * granted the same ids and logged in with the SSO password. SessionLoginPage is set to ssoLogin on
 * every pass, before the login check.
 */
package com.telrivo.servlet;

import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.POperatorBean;
import com.telrivo.util.DateUtil;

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

import org.jasig.cas.client.authentication.AttributePrincipal;

public class SSOAdminLoginFilter implements Filter {

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse response = (HttpServletResponse)resp;
		// getSession() creates the session when there is none, so the attribute calls that follow
		// always have one to use.
		request.getSession();
		OnlineAdminManager onlineAdminManager =  OnlineAdminManager.getInstance();
		//非法用户跳转页面控制以及SSO跳转控制
		request.getSession().setAttribute("SessionLoginPage","ssoLogin");
		Object readerSession = request.getSession().getAttribute("netoffice.adminname");
		//判断是否已登录
		Timestamp Atime = DateUtil.getCurrentCNTimestamp();
		System.out.println(DateUtil.formatTime(Atime)+" SSOAdminLoginFilter : ");
			// An already logged-in request goes to the chain outside the try, so an exception from
			// downstream propagates to the container here.
			if(readerSession != null){
				chain.doFilter(request, resp);
			}else{
				try{
					System.out.println(DateUtil.formatTime(Atime)+" SSOAdminLoginFilter2 : ");
		        	// The cast expects the CAS client to have placed an AttributePrincipal on the
		        	// request; a null principal skips login, but the request still reaches
		        	// chain.doFilter below.
		        	AttributePrincipal principal = (AttributePrincipal) request.getUserPrincipal();
		        	Atime = DateUtil.getCurrentCNTimestamp();
		        	System.out.println(DateUtil.formatTime(Atime)+" principal : "+ principal);
		        	if(principal != null){
		        		// Attributes are read as Strings; missing telephone, email and libname
		        		// become empty strings, while a missing login id or name stays null.
		        		Map map = principal.getAttributes();
		        		String adminName = (String)map.get("loginid");
		        		String password = (String)map.get("password");
		        		String chineseName = (String)map.get("name");
		        		String telephone = (String)map.get("phone");
		        		String Email = (String)map.get("email");
		        		String libcode = (String)map.get("libname");
		        		if(telephone ==null){telephone="";}
		        		if(Email ==null){Email="";}
		        		if(libcode ==null){libcode="";}
			        	System.out.println(DateUtil.formatTime(Atime)+" adminName : "+adminName);
			            System.out.println(DateUtil.formatTime(Atime)+" chineseName : "+chineseName);
						try	{
					        // When no administrator has this name, the lookup is expected to
					        // throw, which sends control to the creation branch in the outer
					        // catch.
					        POperatorBean adminBean = DAOFactory.getAdminDAO().getAdminBean_forName(adminName);
							String adminPassword = adminBean.getPasswd();
							// Each permission is granted in its own try, so a failing create does
							// not stop the grants after it or the login that follows.
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),115);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),116);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),119);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),120);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),121);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),149);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),130);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),131);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),134);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),135);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),135);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),170);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),137);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),142);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),143);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),145);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),111);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),112);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),151);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),152);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),153);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),161);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),162);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),163);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),173);
							}
							catch	(Exception e2)	{
								//do noting
							}
							try	{
								DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),177);
							}
							catch	(Exception e2)	{
								//do noting
							}
		            		// Logs in with the password stored on the existing account, not the
		            		// one from the SSO attributes.
		            		onlineAdminManager.processSSOLogin(request, response, adminName , adminPassword);
		            	}
						catch(Exception e){
							// Control reaches this branch whenever anything in the block above
							// throws, including processSSOLogin itself, not only when the lookup
							// fails.
							String defaultAdminLibcode = NetOfficeConfig.getSsoSyncLibcode();
							try{
								// The new operator gets the SSO password, name, phone and email,
								// the sync library code from NetOfficeConfig and a final argument
								// of 1. It is then read back to obtain the recno used for the
								// grants.
								DAOFactory.getPOperatorDAO().create(defaultAdminLibcode,adminName,password,chineseName,telephone,Email,1);
								POperatorBean adminBean = DAOFactory.getAdminDAO().getAdminBean_forName(adminName);
								// Unlike the branch above, all grants share one try, so the first
								// failing create skips the rest while login still goes ahead.
								try	{
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),115);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),116);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),119);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),120);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),121);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),149);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),130);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),131);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),134);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),135);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),170);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),137);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),142);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),143);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),145);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),111);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),112);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),151);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),152);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),153);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),161);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),162);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),163);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),173);
									DAOFactory.getAdminPermissionDAO().create(adminBean.getRecno(),177);
								}
								catch	(Exception e2){
									//do noting
								}
			            		// A failure to create or log in the new operator is ignored, and
			            		// the request continues to the chain without a login.
			            		onlineAdminManager.processSSOLogin(request, response, adminName , password);
							}
				            catch(Exception e2)
				            {
				            }
						}
		        	}
						// Runs whether or not a principal was found or login succeeded; because it
						// sits inside the try, an exception from downstream is caught below.
						chain.doFilter(request, response);
		        }
				catch(Exception e)
				{
					// On an exception the message is stored as the Message request attribute and
					// the chain is not called.
					request.setAttribute("Message","异常信息："+e);
		        }
	        }
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}
}
