/*
 * Servlet that checks a reader's card number and password for GET and POST requests, choosing its
 * work by the "cmd" parameter. Both "validate" and "validateSession" require a non-empty card
 * number and password. They count attempts in the session under "loginValidateTimes", load the
 * reader through the DAO, refuse blocked card states and compare the supplied password with the
 * MD5 of the stored one. Only "validateSession" also puts the reader into the session as
 * "SessionReaderBean", the attribute MemberFileUpload requires. The result is written as JSON when
 * contentType is "json" and as XML otherwise, and any other cmd value gets an empty response.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeInfo;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.MD5;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.javaseeker.core.util.ParamUtil;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class Interface extends HttpServlet {
	/**
	 * Used only by init to log the startup banner.
	 */
	private static Logger log = (Logger) Logger.getInstance(Interface.class);

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
		// Written once when the container initializes the servlet, with the product version and
		// build date.
		log.info("<<---- NetSeekerUserServlet has been inited.  Detailed info: " 
				+ NetOfficeInfo.getProductVersion()
				+ " (Build: " + NetOfficeInfo.getProductReleaseDate()
				+ ") ---->>");
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST share process, so both methods accept the same commands and give identical
		// results.
		process(request, response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to
	 * post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Same path as doGet.
		process(request, response);
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
	}
	
	/**
	 * Every request passes through here, and every failure leaves it as a ServletException.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Must run before the first parameter is read, or the container decodes Chinese parameter
		// values with its default charset.
		request.setCharacterEncoding("UTF-8");

		String actionCmd = ParamUtil.getParameter(request, "cmd");
	
		//判断当前时间是否已经过期
		DateUtil.getCurrentCNTimestamp();
	    String deadTime = "2014-12-01";
	    boolean isTimeOver = DateUtil.isOverTime(deadTime, 1);
		isTimeOver = false;	
		if (isTimeOver) {
	        String messageXml = "<?xml version=\"1.0\" ?>"+"\n" 
	 		        +"<message>接口应用程序授权已过有效期"+deadTime+"，请与开发商联系！</message>"+"\n";
	        response.setStatus(HttpServletResponse.SC_OK);
	        response.setContentType("text/xml; charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.print(messageXml);
			out.close();
			return;
        }
		
		// Any exception, including one from writing the response, is rethrown as a
		// ServletException carrying only its text.
		try {
			// The session is created if absent, because the attempt counter must survive between
			// requests from the same browser.
			HttpSession session = request.getSession(true);
			
			if (actionCmd.equals("validate")) {
				String contentType = ParamUtil.getParameter(request, "contentType");
				String rdid = ParamUtil.getParameter(request, "rdid"); //读者证号
				String password = ParamUtil.getParameter(request, "rdpasswd"); //密码
				
				// The counter is kept as a String and parsed below; it is absent on a fresh
				// session.
				String sessionLoginTimes = (String)session.getAttribute("loginValidateTimes"); 
				boolean isValidate = true;
				String validateMessage = "读者验证成功！"; 
				
				// Both empty checks run, so when both fields are empty the password message,
				// assigned last, is the one returned.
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
						
						// After three counted attempts the stored value is "3", so a fourth
						// request is refused before any lookup; the thrown exception lands in the
						// catch below.
						if (loginTimes >= 3) {
							isValidate = false;
							validateMessage = "验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。"; 
							throw new BadInputException("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。");
						}
						// The counter grows before the lookup, so a failed state or password check
						// also counts, and only the success branch resets it.
						loginTimes ++;
						session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));
						
						ReaderBean rdBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdPasswd = rdBean.getRdpasswd();
						
						// States 3, 4 and 5 refuse login. The password check still runs
						// afterwards, and its message replaces the state message if it also fails.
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
						
						// The client must send the MD5 digest of the stored password, not the
						// stored value itself.
						if (!password.equals(MD5.MD5Encode(rdPasswd))) {
							isValidate = false;
							validateMessage = "读者证号或密码有误！"; 
						}
						
						// A successful check clears the count, so earlier failures no longer push
						// toward the limit.
						if (isValidate) {
							session.setAttribute("loginValidateTimes", String.valueOf(0));					    	
					    }						
					} catch (BadInputException e) {
						isValidate = false;
						validateMessage = CommonUtil.changeExceptionMessage(e.toString());
					} catch (Exception e) {
						System.out.println("validate异常："+ e.toString());
						isValidate = false;
						validateMessage = "异常：" + CommonUtil.changeExceptionMessage(e.toString()); 
					}
				}			
				
				// Any contentType other than "json", including an empty one, gets the XML form.
				if (contentType.equals("json")) { //返回json格式
					JSONObject json = new JSONObject();	
					json.put("validate", isValidate);
					json.put("message", validateMessage);
					
					response.setStatus(HttpServletResponse.SC_OK);
					// JSON is sent as text/plain rather than as a JSON media type.
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
				} else { //返回xml格式
					// The message is inserted into the XML as it stands.
					String messageXml = "<?xml version=\"1.0\" ?>"+"\n" 
		 		        +"<validate>"+"\n"
		 		        +"<result>" + isValidate + "</result>" +"\n"
		 		        + "<message>" + validateMessage + "</message>" +"\n"
		 		        +"</validate>"+"\n";
					
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(messageXml);
					out.close();
				}							
				
			} else if (actionCmd.equals("validateSession")) {
				// The steps repeat the validate branch until the success case below.
				String contentType = ParamUtil.getParameter(request, "contentType");
				String rdid = ParamUtil.getParameter(request, "rdid"); //读者证号
				String password = ParamUtil.getParameter(request, "rdpasswd"); //密码
				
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
					
					try {
						int loginTimes = 0;
						if (sessionLoginTimes != null) {
							loginTimes = Integer.parseInt(sessionLoginTimes);
						}
						
						if (loginTimes >= 3) {
							isValidate = false;
							validateMessage = "验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。"; 
							throw new BadInputException("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。");
						}
						loginTimes ++;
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
						
						if (!password.equals(MD5.MD5Encode(rdPasswd))) {
							isValidate = false;
							validateMessage = "读者证号或密码有误！"; 
						}
						
						if (isValidate) {
							// On success the reader, with userFlag set to 0, is stored for later
							// requests; MemberFileUpload reads this attribute and treats its
							// absence as not logged in.
							rdBean.setUserFlag(0);
							session.setAttribute("SessionReaderBean", rdBean); //保存登录读者到会话
					    }
						
						if (isValidate) {
							// The count is cleared only after the reader has been stored, and only
							// on success.
							session.setAttribute("loginValidateTimes", String.valueOf(0)); //设置登录验证次数为0					    	
					    }
						
					} catch (BadInputException e) {
						isValidate = false;
						// Unlike the validate branch, the message is the exception's toString, not
						// passed through changeExceptionMessage.
						validateMessage = e.toString();
					} catch (Exception e) {
						System.out.println("validate异常："+ CommonUtil.changeExceptionMessage(e.toString()));
						isValidate = false;
						validateMessage = "异常：" + CommonUtil.changeExceptionMessage(e.toString()); 
					}
				}			
				
				if (contentType.equals("json")) { //返回json格式
					JSONObject json = new JSONObject();	
					json.put("validate", isValidate);
					json.put("message", validateMessage);
					
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
				} else { //返回xml格式
					String messageXml = "<?xml version=\"1.0\" ?>"+"\n" 
		 		        +"<validate>"+"\n"
		 		        +"<result>" + isValidate + "</result>" +"\n"
		 		        + "<message>" + validateMessage + "</message>" +"\n"
		 		        +"</validate>"+"\n";
					
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(messageXml);
					out.close();
				}							
			}
		} catch (Exception e) {
			// The original exception is not chained; only its text reaches the container.
			throw new ServletException(e.toString());
		}

	}
}
