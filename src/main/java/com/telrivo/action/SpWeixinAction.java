/*
 * Handles a mobile front end for library readers. It picks a branch from the cmd request parameter
 * and falls back to listNewAction when cmd is empty. Each branch either fills request attributes
 * and names a Struts forward, or writes the response body itself and returns null. The branches
 * cover registration, password retrieval and reset, profile viewing and editing for full and
 * temporary readers, login with a per-session failure counter, upload progress, a monthly activity
 * calendar, and activity sign-up with quota checks and SMS notices. Requests share state through
 * the HTTP session: a four-digit verification code that each code-checking branch replaces after
 * use, the logged-in ReaderBean under SessionReaderBean, and a ReaderLoginSession that counts
 * failed logins.
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PIntegralBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.ReaderLoginSession;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.Arith;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.CreditUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.MDUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.WebHandler;
import com.telrivo.util.XmlUtil;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Keeps no instance fields; everything that must last between requests lives in the HTTP session,
 * and everything for the page lives in request attributes.
 */
public class SpWeixinAction extends Action  //for weixin
{
	public SpWeixinAction()
	{
	}

	/**
	 * Doubles every single quote so the value can sit inside a single-quoted SQL literal in the
	 * limit strings built below. For example, O'Brien becomes O''Brien. Null is returned as null,
	 * and string concatenation in the callers then writes it as the text null.
	 */
	private static String quoteSqlValue(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs one command per request and returns mapping.findForward(target), unless a branch has
	 * already written or forwarded the response and returned null. Readers are looked up in the
	 * main reader table first, and in the temporary reader table when that lookup throws
	 * ObjectNotFoundException.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Must run before any parameter is read, or UTF-8 form values such as Chinese names would
		// be decoded with the container's default charset.
		request.setCharacterEncoding("UTF-8");
		// Used when cmd matches no branch, or when an exception escapes before a branch sets
		// another target.
		String target = "index";
		
		String actionCmd = ParamUtil.getParameter(request, "cmd");
		// The result is used with length() directly, so getParameter is relied on to return an
		// empty string rather than null. No branch below matches listNewAction, so an empty cmd
		// ends at the index forward.
		if(actionCmd.length() == 0)
		{
			actionCmd = "listNewAction"; 
		}
		
		try
		{
			String sMethod = request.getMethod();
			if(sMethod == null)
			{
				sMethod = "";
			}
			// Only these six methods reach the commands. Any other method, such as PUT or DELETE,
			// gets a null forward and no body.
			if(!sMethod.equalsIgnoreCase("post") && !sMethod.equalsIgnoreCase("get")
					&& !sMethod.equalsIgnoreCase("head") && !sMethod.equalsIgnoreCase("trace")
					&& !sMethod.equalsIgnoreCase("connect") && !sMethod.equalsIgnoreCase("options"))
			{
				return null;
			}
			
			// Passing true creates a session when none exists, so the getAttribute and
			// setAttribute calls below always have a session to work on.
			HttpSession session = request.getSession(true);
			// Taken once per request and reused for update times, statistics, and log entries, so
			// every write in one request carries the same timestamp.
			Timestamp now = DateUtil.getCurrentCNTimestamp(); 
			String createIp = request.getRemoteAddr();
			
			// These two commands only choose a forward and set no request attributes.
			if(actionCmd.equals("listCategory"))
			{
				target = "listCategory";
			}
			else if(actionCmd.equals("viewAction"))
			{
				target = "viewAction";
			}
			else if(actionCmd.equals("addReader"))
			{
				// Registration flow: it checks the verification code, replaces the code, validates
				// the account name, and checks that the id exists in neither reader table. Only
				// then does it create a temporary reader and apply follow-up updates. Every
				// outcome returns to the preAddReader page with Message, ReaderBean, IsSuccess and
				// LibraryId set.
				String message = "";
				ParamUtil.getParameter(request, "tokenLibcode");
				String openid = ParamUtil.getParameter(request, "openid");
				String libraryId = ParamUtil.getParameter(request, "libraryId");
				String validateCode = ParamUtil.getParameter(request, "validateCode");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdname = ParamUtil.getParameter(request, "rdname");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				int rdsex = ParamUtil.getParameterInt(request, "rdsex", 1);
				String rdcertify = ParamUtil.getParameter(request, "rdcertify");
				String birthdayStr = ParamUtil.getParameter(request, "rdborndate");
				// Two forms of the birthday are kept: the parsed Date goes into the bean for
				// redisplay, and the raw string is later turned into the Timestamp that is stored.
				Date rdborndate = ParamUtil.getParameterDate(request, "rdborndate");
				
				String rdlib = ParamUtil.getParameter(request, "rdlib");
				String rdloginid = ParamUtil.getParameter(request, "mobile");
				String rdunit = ParamUtil.getParameter(request, "rdunit");
				String ip = request.getRemoteAddr();
				
				// A certificate number that contains forbidden strings or characters is blanked
				// rather than rejected. A non-empty value is upper-cased, so abc12x is stored as
				// ABC12X.
				if(StringUtil.isForbiddenString(rdcertify))
				{
					rdcertify = "";
				}
				if(StringUtil.isForbiddenChar(rdcertify))
				{
					rdcertify = "";
				}
				if(rdcertify.length() != 0)
				{
					rdcertify = rdcertify.toUpperCase();
				}
				
				// The submitted rdlib is always replaced by the configured library name, so the
				// library code used for scoring and creation comes from configuration.
				rdlib = NetOfficeConfig.getLibraryName();
				
				// The bean holds the submitted values so the form can be refilled after a failure.
				// It is set to null on success, so the page gets no old values back.
				ReaderBean readerBean = new ReaderBean();
				readerBean.setRdid(rdid);
				readerBean.setRdname(rdname);
				readerBean.setRdpasswd(rdpasswd);
				readerBean.setRdsex(rdsex);
				readerBean.setRdcertify(rdcertify);
				readerBean.setRdborndate(rdborndate);
				readerBean.setRdlib(rdlib);
				readerBean.setRdloginid(rdloginid);
				readerBean.setRdunit(rdunit);
				
				String sessionCode = (String)session.getAttribute("validateCode");
				if(sessionCode == null)
				{
					sessionCode = "";
				}
				boolean isValidate = true;
				int isSuccess = 0;
				//验证码判断
				if(!validateCode.equals(sessionCode))
				{
					// A wrong code always sets this message, but it blocks registration only when
					// the isValidateCode setting is 1. Otherwise the flow goes on, and a later
					// outcome message replaces this one.
					message = "验证码输入有误。";
					int isValidateCode = ConfigUtil.getConfigNumberByName("isValidateCode");
					if(isValidateCode == 1)
					{
						isValidate = false;
					}
				}

				//重新生成session中的验证码，使旧验证码失效
				String sRand = "";
				// A new code replaces the session one whatever the outcome, so each code serves
				// one attempt. Four digits such as 0, 7, 3 and 9 make the string 0739.
				Random random = new SecureRandom();
				for(int i = 0; i < 4; i++)
				{
					String rand = String.valueOf(random.nextInt(10));
					sRand += rand;
				}
				session.setAttribute("validateCode", sRand);
				
				try
				{
					// checkGoodName throws for an id with characters other than letters, digits or
					// underscore. Any exception it throws blocks registration with this message.
					StringUtil.checkGoodName(rdid);
				}
				catch(Exception ex)
				{
					isValidate = false;
					message = "帐号信息不合法!请输入字母、数字或下划线。";
				}
				
				try
				{
					if(isValidate)
					{
						try
						{
							// Control runs through exceptions here. Finding the id in the
							// temporary table, or in the main table, means it is taken. Only
							// ObjectNotFoundException from both lookups leads on to creation.
							DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
							message = "帐号：" + rdid + "已经存在，请输入其它帐号试试！";
						}
						catch(ObjectNotFoundException ex)
						{
							try
							{
								DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
								message = "帐号：" + rdid + "已经存在，请输入其它帐号试试！";
							}
							catch(ObjectNotFoundException exx)
							{
								int rdscore = 0;
								try
								{
									PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
									if(pIntegralBean != null)
									{
										rdscore = pIntegralBean.getOriginalScores();
									}
								}
								catch(Exception e)
								{
									rdscore = 0;
								}
								boolean isPass = true;
								NetOfficeConfig.getIsOneIdentity();
								NetOfficeConfig.getIsRegisterAuditing();
								
								String registerSuccessInfo = "";
								if(isPass)
								{					
									int actionState = 1;
									// A date string such as 1990-05-01 becomes 1990-05-01 00:01:00
									// before it is converted, so the stored birthday carries a
									// fixed time of day.
									Timestamp birthday = DateUtil.changeTimestamp(birthdayStr + " 00:01:00");
									// The row is created with actionState 1 and the caller's
									// openid, and it must exist before the follow-up updates
									// below, which address it by rdid.
									DAOFactory.getTmpReaderDAO().createTmpReader(rdid, rdpasswd, rdname, rdsex, birthday, rdloginid, rdcertify, rdlib, actionState, openid);
									
									//n:更新 library_id
									DAOFactory.getTmpReaderDAO().updateLibraryId(rdid, libraryId);
									
									// The library's starting score is written only when it is
									// positive, so a zero or negative setting leaves the created
									// score untouched.
									int initScore = ConfigUtil.getTmpReaderInitScore(rdlib);
									if(initScore > 0)
									{
										DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, initScore);
									}
									// The unit is written only when one was given, so an empty
									// field leaves the column as createTmpReader set it.
									if(rdunit.length() != 0)
									{
										DAOFactory.getTmpReaderDAO().updateRdunit(rdid, rdunit);
									}
									
									message = "帐号注册成功！";
									isSuccess = 1;
									readerBean = null;
									request.setAttribute("Message", message);
								}
							}
						}
					}
				}
				catch(Exception ex)
				{
					// Any failure in the lookups or writes becomes the message text, and isSuccess
					// stays 0, so the page shows the form again.
					message = ex.toString();
				}
				// Set after the try, so every path, whether success, duplicate, bad code or
				// exception, returns to the registration page.
				target = "preAddReader";
				request.setAttribute("Message", message);
				request.setAttribute("ReaderBean", readerBean);
				request.setAttribute("IsSuccess", isSuccess);
				request.setAttribute("LibraryId", libraryId);
			}
			else if(actionCmd.equals("preAddReader"))
			{
				// Passes libraryId through to the registration page; addReader later reads a
				// parameter with the same name and stores it on the new temporary reader.
				String libraryId = ParamUtil.getParameter(request, "libraryId");
				int isSuccess = 0;
				target = "preAddReader";
				
				request.setAttribute("IsSuccess", isSuccess);
				request.setAttribute("LibraryId", libraryId);
			}
			else if(actionCmd.equals("preGetPassword"))
			{
				int isSuccess = 0;
				target = "preGetPassword";
				request.setAttribute("IsSuccess", isSuccess);
			}
			//密码找回
			else if(actionCmd.equals("preResetPassword"))
			{
				int isSuccess = 0;
				target = "preResetPassword";
				request.setAttribute("IsSuccess", isSuccess);
			}
			else if(actionCmd.equals("getPassword"))
			{
				// Password retrieval. An empty session code is always rejected here, so a code
				// must first have been issued into the session.
				String validateCode = ParamUtil.getParameter(request, "validateCode");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdname = ParamUtil.getParameter(request, "rdname");
				String sessionCode = (String)session.getAttribute("validateCode");
				if(sessionCode == null)
				{
					sessionCode = "";
				}
				boolean isValidate = true;
				int isSuccess = 0;
				String message = "";
				//验证码判断
				if(sessionCode.length() == 0 || !validateCode.equals(sessionCode))
				{
					message = "验证码输入有误。";
					isValidate = false;
				}

				//重新生成session中的验证码，使旧验证码失效
				String sRand = "";
				Random random = new SecureRandom();
				for(int i = 0; i < 4; i++)
				{
					String rand = String.valueOf(random.nextInt(10));
					sRand += rand;
				}
				if(isValidate)
				{
					// The message comes entirely from ReaderUtil, and IsSuccess stays 0 on every
					// path of this branch.
					message = ReaderUtil.getReturnPassword(rdid, rdname, createIp);
				}
				// The code is replaced after the lookup, so the submitted code is consumed whether
				// or not it matched.
				session.setAttribute("validateCode",sRand);
				target = "preGetPassword";
				request.setAttribute("Message", message);
				request.setAttribute("IsSuccess", isSuccess);
			}
			//密码重置
			else if(actionCmd.equals("resetPassword"))
			{
				// Password reset, with the same code handling as getPassword. The reset itself and
				// its message come from ReaderUtil.getResetPassword.
				String validateCode = ParamUtil.getParameter(request, "validateCode");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdname = ParamUtil.getParameter(request, "rdname");
				String sessionCode = (String)session.getAttribute("validateCode");
				if(sessionCode == null)
				{
					sessionCode = "";
				}
				boolean isValidate = true;
				int isSuccess = 0;
				String message = "";
				//验证码判断
				if(!validateCode.equals(sessionCode))
				{
					message = "验证码输入有误。";
					isValidate = false;
				}

				//重新生成session中的验证码，使旧验证码失效
				String sRand = "";
				Random random = new SecureRandom();
				for(int i = 0; i < 4; i++)
				{
					String rand = String.valueOf(random.nextInt(10));
					sRand += rand;
				}
				if(isValidate)
				{
					// Runs only after a matching code. A mismatch leaves the code error as the
					// message.
					message = ReaderUtil.getResetPassword(rdid, rdname, createIp);
				}
				session.setAttribute("validateCode",sRand);
				target = "preResetPassword";
				request.setAttribute("Message", message);
				request.setAttribute("IsSuccess", isSuccess);
			}
			else if(actionCmd.equals("editReader"))
			{
				// Without a session reader, the login page gets a ReturnUrl that brings the user
				// back to this command.
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String message = "";
				if(readerBean == null)
				{
					message = "你未登录或系统超时退出！请重新登录。";
					target = "mbLogin";
					request.setAttribute("ReturnUrl", "weixin.do?cmd=editReader");
				}
				else 
				{
					String rdid = readerBean.getRdid();
					// The session bean supplies only the id. A fresh copy from the main table is
					// shown, so edits saved elsewhere appear.
					readerBean = DAOFactory.getReaderDAO().getBean(rdid);
					int isSuccess = 0;
					target = "editReader";
					request.setAttribute("ReaderBean", readerBean);
					request.setAttribute("ReturnUrl", returnUrl);
					request.setAttribute("IsSuccess", isSuccess);
					request.setAttribute("SpecialId", specialId);
				}
			}//临时读者修改
			else if(actionCmd.equals("editTmpReader"))
			{
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String message = "";
				if(readerBean == null)
				{
					message = "你未登录或系统超时退出！请重新登录。";
					target = "mbLogin";
					request.setAttribute("ReturnUrl", "weixin.do?cmd=editTmpReader");
				}
				else 
				{
					String rdid = readerBean.getRdid();
					// Same as editReader, but the fresh copy comes from the temporary reader
					// table.
					readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
					int isSuccess = 0;
					target = "editTmpReader";
					request.setAttribute("ReaderBean", readerBean);
					request.setAttribute("ReturnUrl", returnUrl);
					request.setAttribute("IsSuccess", isSuccess);
					request.setAttribute("SpecialId", specialId);
				}
			}
			else if(actionCmd.equals("updateReader"))
			{
				// Saves address, mobile, email and unit for a full reader. rdid stays empty when
				// nobody is logged in, but that path writes nothing.
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String rdid = (readerBean != null) ? readerBean.getRdid() : "";
				
				//修改部分信息
				String rdaddress = ParamUtil.getParameter(request, "rdaddress");
				String rdloginid = ParamUtil.getParameter(request, "mobile");
				String rdphone = ParamUtil.getParameter(request, "rdphone");
				String rdemail = ParamUtil.getParameter(request, "rdemail");
				String rdunit = ParamUtil.getParameter(request, "rdunit");

				int isSuccess = 0;
				String message = "";
				if(readerBean == null)
				{
					message = "你未登录或系统超时退出！请重新登录。";
					target = "mbLogin";
					request.setAttribute("ReturnUrl", "weixin.do?cmd=editReader");
				}
				else
				{
					//电话号码保持原值
					rdphone = readerBean.getRdphone();
					// The submitted phone is replaced by the session bean's phone just before the
					// update, so this command never changes the stored phone number.
					DAOFactory.getReaderDAO().updateActionReader(rdid, rdaddress, rdloginid, rdemail, rdphone, rdunit);
					DAOFactory.getReaderDAO().updateDuetime(rdid, now);

					// The reloaded bean replaces the session copy, so later pages such as myHome
					// show the saved values. userFlag 1 marks a main-table reader here, as in
					// login.
					readerBean = DAOFactory.getReaderDAO().getBean(rdid);
					readerBean.setUserFlag(1);
					session.setAttribute("SessionReaderBean", readerBean);
					isSuccess = 1;
					message = "信息修改成功！";
					target = "editReader";
					request.setAttribute("Message", message);
					request.setAttribute("ReaderBean", readerBean);
					request.setAttribute("ReturnUrl", returnUrl);
					request.setAttribute("IsSuccess", isSuccess);
					request.setAttribute("SpecialId", specialId);
				}
			}
			else if(actionCmd.equals("editTmpReader"))
			{
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String message = "";
				if(readerBean == null)
				{
					message = "你未登录或系统超时退出！请重新登录。";
					target = "mbLogin";
					request.setAttribute("ReturnUrl", "weixin.do?cmd=editTmpReader");
				}
				else 
				{
					String rdid = readerBean.getRdid();
					readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
					int isSuccess = 0;
					target = "editTmpReader";
					request.setAttribute("ReaderBean", readerBean);
					request.setAttribute("ReturnUrl", returnUrl);
					request.setAttribute("IsSuccess", isSuccess);
					request.setAttribute("SpecialId", specialId);
				}
			}
			else if(actionCmd.equals("updateTmpReader"))
			{
				// Saves a temporary reader's profile. The certificate number and phone are taken
				// from the session bean, not from the request.
				int specialId = ParamUtil.getParameterInt(request, "specialId", 0);
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String rdid = "";
				String rdname = ParamUtil.getParameter(request, "rdname");
				String rdpasswd = ParamUtil.getParameter(request, "rdpasswd");
				int rdsex = ParamUtil.getParameterInt(request, "rdsex", 1);
				String rdaddress = ParamUtil.getParameter(request, "rdaddress");
				String mobile = ParamUtil.getParameter(request, "mobile");
				String rdphone = ParamUtil.getParameter(request, "rdphone");
				String rdemail = ParamUtil.getParameter(request, "rdemail");
				String rdunit = ParamUtil.getParameter(request, "rdunit");
				String birthdayStr = ParamUtil.getParameter(request, "rdborndate");

				int isSuccess = 0;
				String message = "";
				if(readerBean == null)
				{
					message = "你未登录或系统超时退出！请重新登录。";
					target = "mbLogin";
					request.setAttribute("ReturnUrl", "weixin.do?cmd=editTmpReader");
				}
				else
				{
					rdid = readerBean.getRdid();
					rdphone = readerBean.getRdphone();
					String rdcertify = readerBean.getRdcertify();
					// Built the same way as at registration: the form date plus a fixed time of
					// 00:01:00.
					Timestamp rdborndate = DateUtil.changeTimestamp(birthdayStr + " 00:01:00");
					DAOFactory.getReaderDAO().updateTmpReader2(rdid, rdname, rdpasswd, rdsex, rdcertify, rdborndate, rdaddress, mobile, rdemail, rdunit);
					DAOFactory.getReaderDAO().updateTmpDuetime(rdid, now);
					readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
					// userFlag 0 marks the session reader as coming from the temporary table,
					// matching the temporary-reader login path.
					readerBean.setUserFlag(0);
					session.setAttribute("SessionReaderBean", readerBean);
					isSuccess = 1;
					message = "信息修改成功！";
					target = "editTmpReader";
					request.setAttribute("Message", message);
					request.setAttribute("ReaderBean", readerBean);
					request.setAttribute("ReturnUrl", returnUrl);
					request.setAttribute("IsSuccess", isSuccess);
					request.setAttribute("SpecialId", specialId);
				}
			}
			else if(actionCmd.endsWith("myHome"))
			{
				// Matched with endsWith, so any cmd ending in myHome lands here. The session bean
				// is shown as stored and is not reloaded.
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String message = "";
				if(readerBean == null)
				{
					message = "你未登录或系统超时退出！请重新登录。";
					target = "mbLogin";
					request.setAttribute("ReturnUrl", "weixin.do?cmd=myHome");
				}
				else
				{
					target = "myHome";
					request.setAttribute("ReaderBean", readerBean);
				}
			}
			else if(actionCmd.equals("signLogin"))
			{
				// Login without a verification code. After three counted attempts it blocks until
				// the session's counter is cleared, and it always targets myHome, whatever the
				// result.
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdPasswd = ParamUtil.getParameter(request, "rdpasswd");
				if(StringUtil.isForbiddenString(rdid))
				{
					rdid = "";
				}
				ReaderLoginSession readerLoginSession = (ReaderLoginSession)session.getAttribute("ReaderLoginSession");
				int state = 0;
				// Percent-encoding in the id is undone before lookup, so ab%31 is looked up as
				// ab1.
				rdid = URLDecoder.decode(rdid, "UTF-8");
				String message = "";
				String loginIp = request.getRemoteAddr();
				try
				{
					// When an external system is configured, the reader is synced from it before
					// the local check. Sync failures are only printed, and the login goes on with
					// local data.
					int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
					String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
					if(isOtherSystem == 1)
					{
						if(otherSystemLibrary.equals("nslib"))
						{
							String password = ParamUtil.getParameter(request, "password");
							message = ReaderUtil.syncNslibReader(rdid, password);
						}
						else if(otherSystemLibrary.equals("gwlib"))
						{
							String password = ParamUtil.getParameter(request, "password");
							message = ReaderUtil.syncGwLibReader(rdid, password);
						}
						else if(otherSystemLibrary.equals("interlib"))
						{
							String password = ParamUtil.getParameter(request, "password");
						}
					}
				}
				catch(Exception e)
				{
					System.out.println("ccccccccccc Exception:" + e);
				}
				try
				{
					int loginTimes = 0;
					// The stored count applies only when the session's record is for the same id;
					// a different id starts counting from zero.
					if(readerLoginSession != null)
					{
						String loginRdid = readerLoginSession.getRdid();
						if(loginRdid == null)
						{
							loginRdid = "";
						}
						if(loginRdid.equals(rdid))
						{
							loginTimes = readerLoginSession.getLoginCount();
						}
					}
					else
					{
						readerLoginSession = new ReaderLoginSession();
						readerLoginSession.setRdid(rdid);
					}
					// The fourth attempt is refused: counts 0, 1 and 2 pass and are raised to 1, 2
					// and 3. The BadInputException is caught by the general catch below, which
					// sets state to 9 and the message to the exception text.
					if(loginTimes >= 3)
					{
						state = 2;
						throw new BadInputException("验证失败超过3次！");
					}
					// The count rises before the password is checked, so every attempt counts.
					// Only a successful login removes the record, because setAttribute with null
					// removes the attribute.
					loginTimes++;
					readerLoginSession.setLoginCount(loginTimes);
					session.setAttribute("ReaderLoginSession", readerLoginSession);
					// When the id is not in the main table, getBean throws
					// ObjectNotFoundException, and the handler below retries in the temporary
					// table.
					ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
					String password = StringUtil.getEmptyStringIfNull(readerBean.getRdpasswd());
					String mobile = readerBean.getRdloginid();
					String libcode = readerBean.getRdlib();
					if(mobile == null)
					{
						mobile = "";
					}
					mobile = mobile.trim();
					// The submitted rdpasswd must equal MD5.MD5Encode of the stored password, so
					// the client sends that digest and not the typed text.
					if(!rdPasswd.equals(MD5.MD5Encode(password)))
					{
						state = 3;
						message = "密码错误！";
					}
					else if(readerBean.getRdcfstate() == 3)
					{
						// Card states 3, 4 and 5 (reported lost, suspended, cancelled) refuse
						// login even with a correct password, with states 4, 5 and 6 in that
						// order.
						state = 4;
						message = "证号处于挂失状态，不允许登录！";
					}
					else if(readerBean.getRdcfstate() == 4)
					{
						state = 5;
						message = "证号处于暂停状态，不允许登录！";
					}
					else if(readerBean.getRdcfstate() == 5)
					{
						state = 6;
						message = "证号处于注销状态，不允许登录！";
					}
					else
					{
						// Success puts the bean in the session and clears the failure counter. The
						// statistics increment is best-effort; the login log is written outside
						// that try.
						readerBean.setUserFlag(1);
						
						session.setAttribute("SessionReaderBean", readerBean);
						session.setAttribute("ReaderLoginSession", null);
						state = 1;
						message = "登录成功！";
						//创建读者登录成功日志
						try
						{
							SystemUtil.increaseStatFieldCount(now, "weixin_login_count");
						}
						catch(Exception e)
						{
						}
						SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
					}
				}
				catch(ObjectNotFoundException e)
				{
					try
					{
						// Temporary readers are refused with state 7 only when their actionState
						// is 0 and the library's isLoginState setting is 0. Otherwise the same
						// password rule applies.
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						String libcode = readerBean.getRdlib();
						int isLoginState = ConfigUtil.getIsLoginState(libcode);
						if(readerBean.getActionState() == 0 && isLoginState == 0)
						{
							state = 7;
							message = "帐号：" + rdid + "已经注册，请等待工作人员审核才能登录！";
						}
						else
						{
							if(!rdPasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd())))
							{
								state = 3;
								message = "密码错误！";
							}
							else
							{
								readerBean.setUserFlag(0);
								session.setAttribute("SessionReaderBean", readerBean);
								session.setAttribute("ReaderLoginSession", null);
								state = 1;
								message = "登录成功！";
								//创建读者登录成功日志
								try
								{
									SystemUtil.increaseStatFieldCount(now, "weixin_login_count");
								}
								catch(Exception ee)
								{
								}
								SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
							}
						}
					}
					catch(ObjectNotFoundException ex)
					{
						state = 8;
						message="找不到证号为：" + rdid + "的读者！";
					}
				}
				catch(Exception e)
				{
					state = 9;
					message = e.toString();
				}
				// A non-empty returnUrl hands the request to WebHandler.findForward and returns
				// null. Otherwise the myHome forward is used with the Message attribute.
				target = "myHome";
				request.setAttribute("Message", message);
				if(returnUrl.length() != 0)
				{
					WebHandler.findForward(request, response, returnUrl);
					return null;
				}
			}
			else if(actionCmd.equals("login"))
			{
				// Main login. It has an optional code check, external sync, a time-limited lockout
				// after three failures, and then the same table and password rules as signLogin.
				// Failures go to loginFail.
				String returnUrl = ParamUtil.getParameter(request, "returnUrl");
				String rdid = ParamUtil.getParameter(request, "rdid");
				String rdPasswd = ParamUtil.getParameter(request, "rdpasswd");
				String validateCode = ParamUtil.getParameter(request, "validateCode");
				if(StringUtil.isForbiddenString(rdid))
				{
					rdid = "";
				}
				int isValidateCode = 1;
				String message = "";
				//验证码判断
				int isLoginValidateCode = ConfigUtil.getConfigNumberByName("isLoginValidateCode");
				// The code is checked only when isLoginValidateCode is 1. A mismatch sets
				// isValidateCode to 0, which skips all of authentication, so state stays 0 and the
				// request ends at loginFail.
				if(isLoginValidateCode == 1)  //是否启用验证码
				{
					String sessionCode = (String)session.getAttribute("validateCode");
					if(sessionCode == null)
					{
						sessionCode = "";
					}
					boolean isValidate = true;
					int isSuccess = 0;
					if(sessionCode.length() == 0 || !validateCode.equals(sessionCode))
					{
						isValidateCode = 0;
						message = "验证码不匹配！";
					}
					//重新生成session中的验证码，使旧验证码失效
					String sRand = "";
					Random random = new SecureRandom();
					for(int i = 0; i < 4; i++)
					{
						String rand = String.valueOf(random.nextInt(10));
						sRand += rand;
					}
					session.setAttribute("validateCode",sRand);
				}
				ReaderLoginSession readerLoginSession = (ReaderLoginSession)session.getAttribute("ReaderLoginSession");
				
				int state = 0;
				// Percent-encoded ids are decoded before sync and lookup, as in signLogin.
				rdid = URLDecoder.decode(rdid, "UTF-8");
				String loginIp = request.getRemoteAddr();
				if(isValidateCode == 1)
				{
					try
					{
						// When sync succeeds, its message can survive to the page, because the
						// successful local login below does not set a message of its own.
						int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
						String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
						if(isOtherSystem == 1)
						{
							//同步外部系统读者数据
							String password = ParamUtil.getParameter(request, "password");
							// The password parameter is decoded by MDUtil. When the result is
							// longer than ten characters, its first ten are dropped, so a
							// 14-character result abcdefghij1234 becomes 1234.
							password = MDUtil.decodeString(password);
							if(password.length() > 10)
							{
								password = password.substring(10);
							}
							if(otherSystemLibrary.equals("nslib"))
							{
								message = ReaderUtil.syncNslibReader(rdid, password);
							}
							else if(otherSystemLibrary.equals("gwlib"))
							{
								message = ReaderUtil.syncGwLibReader(rdid, password);
							}
							else if(otherSystemLibrary.equals("interlib"))
							{
								//interlib不做同步
							}
							else if(otherSystemLibrary.equals("interlibScore"))
							{
								// Syncs against the first server and, when a second code list and
								// URL are both configured, against the second too. The second
								// message replaces the first.
								String partsLibraryCodes = NetOfficeConfig.getLibraryCodes();
								String libraryCodes2 = NetOfficeConfig.getLibraryCodes2();
								String otherSystemSyncUrl = NetOfficeConfig.getOtherSystemSyncUrl();
								String otherSystemSyncUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2();
								message = ReaderUtil.syncInterlibServerReader(rdid, password, partsLibraryCodes, otherSystemSyncUrl);
								if(libraryCodes2.length() != 0 && otherSystemSyncUrl2.length() != 0)
								{
									message = ReaderUtil.syncInterlibServerReader(rdid, password, libraryCodes2, otherSystemSyncUrl2);
								}
							}
						}
					}
					catch(Exception e)
					{
						System.out.println("ccccccccccc Exception:" + e);
					}
					
					try
					{
						int loginTimes = 0;
						// Defaults to now for a new record. An existing record supplies the time
						// of its last counted attempt, which the lockout window below is measured
						// from.
						Timestamp lastLoginTime = DateUtil.getCurrentCNTimestamp();
						if(readerLoginSession != null)
						{
							String loginRdid = readerLoginSession.getRdid();
							lastLoginTime = readerLoginSession.getLoginTime();
							if(loginRdid == null)
							{
								loginRdid = "";
							}
							if(loginRdid.equals(rdid))
							{
								loginTimes = readerLoginSession.getLoginCount();
							}
						}
						else
						{
							readerLoginSession = new ReaderLoginSession();
							readerLoginSession.setRdid(rdid);
							readerLoginSession.setLoginTime(lastLoginTime);
						}
						
						// With loginFailLimitMin set to 10 and the third failure at 10:00, an
						// attempt at 10:05 gives 5 < 10, so state 2 is set and the exception is
						// thrown. An attempt at 10:12 passes, the count resets to 0 and then
						// becomes 1. A limit of 0 or less throws every time.
						if(loginTimes >= 3)
						{
							Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
							int loginFailLimitMin = ConfigUtil.getConfigNumberByName("loginFailLimitMin");
							System.out.println("loginFailLimitMin:" + loginFailLimitMin);
							if(loginFailLimitMin > 0)
							{
								System.out.println("getMinuteInRange:" + DateUtil.getMinuteInRange(lastLoginTime.getTime(), nowTime.getTime()));
								if(DateUtil.getMinuteInRange(lastLoginTime.getTime(), nowTime.getTime()) < loginFailLimitMin)
								{
									state = 2;
									message = "登录失败次数超过3次，限制登录" + loginFailLimitMin + "分钟！";
								}
							}
							if(state == 2 || loginFailLimitMin <= 0)
							{
								throw new BadInputException("验证失败超过3次，限制登录" + loginFailLimitMin + "分钟！");
							}
							// The lock window has passed, so counting starts over. The increment
							// below makes this attempt number one.
							loginTimes = 0;
						}
						loginTimes++;
						// Refreshed on every counted attempt, so the window starts from the last
						// attempt before the lock. Locked attempts throw before this point and do
						// not move it.
						lastLoginTime = DateUtil.getCurrentCNTimestamp();
						readerLoginSession.setLoginTime(lastLoginTime);
						readerLoginSession.setLoginCount(loginTimes);
						session.setAttribute("ReaderLoginSession", readerLoginSession);
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						String password = StringUtil.getEmptyStringIfNull(readerBean.getRdpasswd());
						String mobile = readerBean.getRdloginid();
						String libcode = readerBean.getRdlib();
						if(mobile == null)
						{
							mobile = "";
						}
						mobile = mobile.trim();
						if(!rdPasswd.equals(MD5.MD5Encode(password)))
						{
							state = 3;
							message = "密码错误！";
						}
						else if(readerBean.getRdcfstate() == 3)
						{
							state = 4;
							message = "证号处于挂失状态，不允许登录！";
						}
						else if(readerBean.getRdcfstate() == 4)
						{
							state = 5;
							message = "证号处于暂停状态，不允许登录！";
						}
						else if(readerBean.getRdcfstate() == 5)
						{
							state = 6;
							message = "证号处于注销状态，不允许登录！";
						}
						else
						{
							// Unlike signLogin, success sets no message of its own, so Message
							// keeps any sync text or stays empty.
							readerBean.setUserFlag(1);
							
							session.setAttribute("SessionReaderBean", readerBean);
							session.setAttribute("ReaderLoginSession", null);
							state = 1;

							//创建读者登录成功日志
							try
							{
								SystemUtil.increaseStatFieldCount(now, "weixin_login_count");
							}
							catch(Exception e)
							{
							}
							SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
						}
					}
					catch(ObjectNotFoundException e)
					{
						try
						{
							ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							String libcode = readerBean.getRdlib();
							int isLoginState = ConfigUtil.getIsLoginState(libcode);
							// The same audit rule as signLogin: the temporary reader waits only
							// when both actionState and isLoginState are 0.
							if(readerBean.getActionState() == 0 && isLoginState == 0)
							{
								state = 7;
								message = "帐号：" + rdid + "已经注册，请等待工作人员审核才能登录！";
							}
							else
							{
								if(!rdPasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd())))
								{
									state = 3;
									message = "密码错误！";
								}
								else
								{
									readerBean.setUserFlag(0);
									session.setAttribute("SessionReaderBean", readerBean);
									session.setAttribute("ReaderLoginSession", null);
									state = 1;

									//创建读者登录成功日志
									try
									{
										SystemUtil.increaseStatFieldCount(now, "weixin_login_count");
									}
									catch(Exception ee)
									{
									}
									SystemUtil.createLoginLog(rdid, libcode, loginIp, now);
								}
							}
						}
						catch(ObjectNotFoundException ex)
						{
							state = 8;
							message="找不到证号为：" + rdid + "的读者！";
						}	
					}
					catch(Exception e)
					{
						state = 9;
						message = CommonUtil.changeExceptionMessage(e.toString());
					}
				}
				// Any state other than 1 goes to loginFail. This includes state 0 from a wrong
				// code and state 9 from a lockout exception.
				target = "myHome";
				//登录未成功时转向loginFail
				if(state != 1)
				{
					target = "loginFail";
				}
				else if(returnUrl.length() != 0)
				{
					WebHandler.findForward(request, response, returnUrl);
					return null;
				}
				request.setAttribute("Message", message);
			}
			else if(actionCmd.equals("getUploadPercent"))
			{
				// Reports upload progress as XML. Missing session values read as "0", and byte
				// counts are shown in K, or in M once they pass 1024 K.
				Object percentage = session.getAttribute("UPLOAD_PERCENTAGE");
				Object bytesReader = session.getAttribute("UPLOAD_BYTESREAD");
				Object bytesTotal = session.getAttribute("UPLOAD_BYTESTOTAL");
				if(percentage == null)
				{
					percentage = "0";
				}
				if(bytesReader == null)
				{
					bytesReader = "0";
				}
				if(bytesTotal == null)
				{
					bytesTotal = "0";
				}
				double fileReadSize = 0;
				double fileTotalSize = 0;
				String fileReadSizeStr = "0K";
				String fileTotalSizeStr = "0K";
				
				try
				{
					// For example, 5242880 bytes is 5120.0 K, which is above 1024, so it is
					// divided again and shown as 5.0M. A value that fails to parse keeps the
					// default 0K.
					fileReadSize = Double.parseDouble(bytesReader.toString());
					fileReadSize = Arith.div(fileReadSize, 1024, 1);
					if(fileReadSize > 1024)
					{
						fileReadSize = Arith.div(fileReadSize, 1024, 1);
						fileReadSizeStr = fileReadSize + "M";
					}
					else
					{
						fileReadSizeStr = fileReadSize + "K";
					}
				}
				catch(Exception e)
				{
				}

				try
				{
					fileTotalSize = Double.parseDouble(bytesTotal.toString());
					fileTotalSize = Arith.div(fileTotalSize, 1024, 1);
					if(fileTotalSize > 1024)
					{
						fileTotalSize = Arith.div(fileTotalSize, 1024, 1);
						fileTotalSizeStr = fileTotalSize + "M";
					}
					else
					{
						fileTotalSizeStr = fileTotalSize + "K";
					}
				}
				catch(Exception e)
				{
				}
				StringBuffer xmlBuff;
				xmlBuff = new StringBuffer();
				// The body is built by hand and written by XmlUtil.showXMLPage. The null return
				// means Struts forwards nowhere.
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<upload_percent>\n");
				xmlBuff.append("<percentage>" + percentage + "</percentage>\n");
				xmlBuff.append("<read_size>" + fileReadSizeStr + "</read_size>\n");
				xmlBuff.append("<total_size>" + fileTotalSizeStr + "</total_size>\n");
				xmlBuff.append("</upload_percent>\n");
				XmlUtil.showXMLPage(response, xmlBuff.toString());
				return null;
			}
			else if(actionCmd.equals("logout"))
			{
				// Only the logged-in reader is removed. The login counter and the verification
				// code stay in the session.
				session.removeAttribute("SessionReaderBean");
				request.setAttribute("Message", "退出成功！");
				WebHandler.findForward(request, response, "mblogin.jsp");
				return null;
			}
			else if(actionCmd.equals("calendar"))
			{
				// Lists this month's non-paused activities. A library code in the session
				// restricts the list to that library; otherwise the configured codes do, and with
				// neither there is no library filter.
				String sessionLibcode = (String)session.getAttribute("SessionLibcode");
				if(sessionLibcode == null)
				{
					sessionLibcode = "";
				}
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null)
				{
					libraryCodes = "";
				}
				libraryCodes = libraryCodes.trim();
				// Each code goes through quoteSqlValue before it is joined in, because the result
				// becomes part of a raw SQL condition.
				if(sessionLibcode.length() != 0)
				{
					sessionLibcode = " AND libcode = '" + quoteSqlValue(sessionLibcode) + "'";
				}
				else if(libraryCodes.length() != 0)
				{
					// Semicolon-separated codes become a single equality or an IN list, so A01;B02
					// gives AND libcode IN ('A01','B02').
					String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
					if(libcodeArray.length == 1)
					{
						sessionLibcode = " AND libcode = '" + quoteSqlValue(libraryCodes) + "'";
					}
					if(libcodeArray.length > 1)
					{
						String libcodeStr = "";
						for(int i = 0; i < libcodeArray.length; i++)
						{
							libcodeStr += "'" + quoteSqlValue(libcodeArray[i]) + "'";
							if(i < libcodeArray.length - 1)
							{
								libcodeStr += ",";
							}
						}
						sessionLibcode = " AND libcode IN (" + libcodeStr + ")";
					}
				}
				
				String currentMonth = DateUtil.getMonthFromTime(now);
				// currentMonth is compared with TO_CHAR(act_start_time, 'YYYY-MM'), so it must
				// come from getMonthFromTime in that year-month form.
				String limit = "state != 0 AND TO_CHAR(act_start_time, 'YYYY-MM') = '" + currentMonth + "'" + sessionLibcode;
				String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
				if(childCategoryIdsStr.length() != 0)
				{
					limit += " AND category_id IN (" + childCategoryIdsStr + ")";
				}
				// Ordered by create_time ascending; the 0 and 1000 arguments bound how many
				// activities the calendar receives.
				Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, "create_time", "ASC", limit);
				target = "calendar";
				request.setAttribute("IntegralActSpecialBeans", specialBeans);
			}
			else if(actionCmd.endsWith("signUp"))
			{
				// Sign-up for an activity, answered directly as JSON when contentType is json and
				// as XML otherwise. The state is 1 on success, 0 on refusal, and 2 when nobody is
				// logged in.
				String contentType = ParamUtil.getParameter(request, "contentType");
				int specialId = ParamUtil.getParameterInt(request, "specialId");
				int dateId = ParamUtil.getParameterInt(request, "dateId", 0);
				
				String parents = ParamUtil.getParameter(request, "parents");
				String definedField1 = ParamUtil.getParameter(request, "definedField1");
				String definedField2 = ParamUtil.getParameter(request, "definedField2");
				int carryNum = ParamUtil.getParameterInt(request, "carryNum", 0);
				
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String message = "";
				boolean isReaderFind = false;
				int isSignUp = 0;
				Date rdborndate = new Date();
				String rdName = "";
				String mobile = "";
				String rdid = "";
				String departInfo = "";
				boolean isHiddenTime = false;
				String actionSite = "";
				// Without a session reader, it answers at once with state 2 in the requested
				// format and returns null before any lookup.
				if(readerBean == null)
				{
					message = "你未登录或系统超时退出！请重新登录。";
					if(contentType.equals("json"))
					{
						JSONObject json = new JSONObject();
						json.put("state", 2);
						json.put("message", message);
						response.setStatus(200);
						response.setContentType("text/plain; charset=UTF-8");//注意编码
						PrintWriter out = response.getWriter();
						out.print(json.toString());//输出json字符串
						out.close();
					}
					else
					{
						String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>2</state>\n" + "<message>" + message + "</message>\n" + "</action>\n";
						response.setStatus(200);
						response.setContentType("text/xml; charset=UTF-8");//注意编码
						PrintWriter out = response.getWriter();
						out.print(messageXml);
						out.close();
					}
					return null;
				}
				// Reader data comes from the session bean, so a mobile number or birthday changed
				// since login is seen only after the session copy is replaced.
				rdborndate = readerBean.getRdborndate();
				rdid = readerBean.getRdid();
				rdName = readerBean.getRdname();
				mobile = readerBean.getRdloginid();
				isReaderFind = true;
				IntegralActSpecialBean integralActSpecialBean = null;
				Timestamp actStartTime = now;
				Timestamp actEndTime = now;
				try
				{
					// getBean throws ObjectNotFoundException for an unknown id. The catch at the
					// end of this try appends a not-found message, and isSignUp stays 0.
					integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
					String specialName = integralActSpecialBean.getName();
					int actType = integralActSpecialBean.getActType();
					int maxReEnterForTime = integralActSpecialBean.getPersonTimeLimitNum();
					int enterForLimitNum = integralActSpecialBean.getEnterForLimitNum();
					Timestamp enterForStartTime = integralActSpecialBean.getEnterForStartTime();
					Timestamp enterForeEndTime = integralActSpecialBean.getEnterForEndTime();
					Timestamp signStartTime = integralActSpecialBean.getSignStartTime();
					Timestamp signEndTime = integralActSpecialBean.getSignEndTime();
					actStartTime = integralActSpecialBean.getActStartTime();
					actEndTime = integralActSpecialBean.getActEndTime();
					String libcode = integralActSpecialBean.getLibcode();
					actionSite = integralActSpecialBean.getActionSite();
					int startAge = integralActSpecialBean.getStartAge();
					int endAge = integralActSpecialBean.getEndAge();
					int isSendEticket = integralActSpecialBean.getIsSendEticket();
					int isNeedAuditing = integralActSpecialBean.getIsNeedAuditing();
					
					int isNeedCredit = integralActSpecialBean.getIsNeedCredit();
					int isLimitEnter = integralActSpecialBean.getIsLimitEnter();
					
					int isEnterForAll = integralActSpecialBean.getIsEnterForAll();
					int actScore = integralActSpecialBean.getActScores();
					// Records are created with state 1 when the activity needs no auditing, and
					// with state 0 (awaiting staff) when it does.
					int state = 0;
					if(isNeedAuditing == 0)
					{
						state = 1;
					}
					if(actionSite == null)
					{
						actionSite = "";
					}
					actionSite = actionSite.trim();
					if(isReaderFind)
					{
						boolean isCheckPass = true;
						// The checks run in order, and a failed check leaves isCheckPass false.
						// Both activity-state checks always run, so their message can replace the
						// missing-dateId message, while the time and later checks run only while
						// every check so far has passed.
						if(actType == 2 && dateId == 0)
						{
							isCheckPass = false;
							message = "本活动需要选择时间段，dateId参数不能为空。";
						}
						if(integralActSpecialBean.getState() == 0)
						{
							isCheckPass = false;
							message = "当前活动处于“暂停”状态，不允许报名。";
						}
						if(integralActSpecialBean.getState() == 3)
						{
							isCheckPass = false;
							message = "当前活动处于“评分”状态，不允许报名。";
						}
						// The sign-up window is inclusive at both ends: only a time strictly
						// before the start or strictly after the end is refused.
						if(isCheckPass && now.before(enterForStartTime))
						{
							isCheckPass = false;
							message = "还未到报名时间！不允许报名登记。";
						}
						if(isCheckPass && now.after(enterForeEndTime))
						{
							isCheckPass = false;
							message = "报名时间已经过了！不允许报名登记。";
						}
						
						// The credit check runs only for activities with isNeedCredit 1. Any
						// non-empty message from CreditUtil refuses the sign-up and becomes the
						// reply.
						if(isNeedCredit == 1 && readerBean != null && isCheckPass)
						{
							String creditMessage = CreditUtil.checkReaderCredit(libcode, rdid);
							if(creditMessage.length() != 0)
							{
								isCheckPass = false;
								message = creditMessage;
							}
						}
						// A negative actScore is a cost. With actScore -20 and a reader holding 15
						// points, 15 < 20, so the sign-up is refused.
						if(readerBean != null && isCheckPass && actScore < 0)
						{
							int rdscore = CommonUtil.getReaderScore(rdid);
							if(rdscore < Math.abs(actScore))
							{
								isCheckPass = false;
								message = "读者当前积分：" + rdscore + "，不够消费，不允许报名！";
							}
						}
						
						if(readerBean != null && isCheckPass)
						{
							String blacklistMessage = CreditUtil.checkReaderBlacklist(libcode, rdid);
							if(blacklistMessage.length() != 0)
							{
								isCheckPass = false;
								message = blacklistMessage;
							}
						}
						
						// The age range is enforced only when endAge is positive, and both bounds
						// are inclusive. For the range 6 to 12, age 12 passes and age 13 is
						// refused.
						int rdAge = DateUtil.getAgeByBorndate(rdborndate);
						if(isCheckPass && endAge > 0)
						{
							if(rdAge < startAge || rdAge > endAge)
							{
								isCheckPass = false;
								message = "读者年龄在报名年龄范围之外，不允许报名！";
							}
						}
						
						if(isCheckPass)
						{
							// Fixed starting values for every new record: zero scores,
							// attendanceState 5, and empty library user and valuation.
							Timestamp enterForTime = DateUtil.getCurrentCNTimestamp();
							int gradeScores = 0;
							int attendanceScore = 0;
							Timestamp registerTime = DateUtil.getCurrentCNTimestamp();
							int attendanceState = 5;
							String libraryUser = "";
							String valuation = "";
							
							// actType 2 activities have dated sessions. With isEnterForAll 0 the
							// reader joins the one session named by dateId; with 1 the reader is
							// entered into every session at once.
							if(actType == 2)
							{
								//判断是否允许全程参加
								if(isEnterForAll == 0)
								{
									// Refuses a second record for the same reader, activity and
									// session.
									if(dateId > 0 && DAOFactory.getReaderActionDAO().isExistByUnique(rdid, specialId, dateId))
									{
										message = "该时间您已经报名登记了，不能重复登记！";
									}
									else
									{
										int timeMaxEnterForNum = 0;
										try
										{
											// Loads the session's capacity, department,
											// hidden-time flag and its own start and end. A start
											// of 09:30 becomes 09:30:00, and a blank one becomes
											// 00:00:00. If the lookup fails, capacity stays 0 and
											// the activity's times are kept.
											DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
											timeMaxEnterForNum = dateArrangeBean.getEnterForLimitNum();
											departInfo = CommonUtil.getDepartmentName(dateArrangeBean.getDepartId());
											if(dateArrangeBean.getIsHiddenTime() == 1)
											{
												isHiddenTime = true;
											}
											String actStart = dateArrangeBean.getStartTime();
											String actEnd = dateArrangeBean.getEndTime();
											String actionDate2 = DateUtil.formatDate(dateArrangeBean.getActionDate());
											if(actStart == null)
											{
												actStart = "";
											}
											actStart = actStart.trim();
											if(actStart.length() == 0)
											{
												actStart = "00:00:00";
											}
											else
											{
												actStart += ":00";
											}
											if(actEnd == null)
											{
												actEnd = "";
											}
											actEnd = actEnd.trim();
											if(actEnd.length() == 0)
											{
												actEnd = "00:00:00";
											}
											else
											{
												actEnd += ":00";
											}
											actStartTime = DateUtil.changeTimestamp(actionDate2 + " " + actStart);
											actEndTime = DateUtil.changeTimestamp(actionDate2 + " " + actEnd);
										}
										catch(Exception ex)
										{
											
										}

										// The 30-day cap applies only when the library sets a
										// positive maximum and this activity has isLimitEnter 1.
										// It counts the reader's sign-ups since today minus 30
										// days for all limited activities.
										int monthEnterMaxTimes = ActionUtil.getMonthEnterMaxTimes(libcode);
										int enterNumber = 0;
										//统计30天内报名次数
										if(monthEnterMaxTimes > 0 && isLimitEnter == 1)
										{
											String today = DateUtil.formatDate(now);
											String firstDate = DateUtil.getAddDateString(today, -30);
											String enterLimit = "rdid = '" + quoteSqlValue(rdid) + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '" + firstDate + "' AND special_id IN (SELECT id FROM integral_act_special WHERE is_limit_enter = 1)";
											enterNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByDistinctLimit(enterLimit);
										}

										// A session capacity of 0 means no limit. With capacity 30
										// and 30 entries taken, the session is full.
										int timeNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateId);// 获取指定的时间段已报名次数
										if(timeNum >= timeMaxEnterForNum && timeMaxEnterForNum != 0)
										{
											message = "该时间段活动名额已满，请您选择其它时间段试试！";
										}
										else
										{
											if(monthEnterMaxTimes > 0 && enterNumber >= monthEnterMaxTimes && isLimitEnter == 1)
											{
												message = "对不起！此类活动30天内限制报名次数：" + monthEnterMaxTimes + "，您已经报满，不能再报名了。";
											}
											else
											{
												//判断最多报名次数
												String enterForTimeLimit = "special_id = " + specialId + " AND rdid ='" + quoteSqlValue(rdid) + "'";
												// Counts this reader's records for the activity. A
												// personTimeLimitNum of 0 means no limit, so a limit
												// of 2 with 2 records refuses the sign-up.
												int maxReEnterNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(enterForTimeLimit);
												if(maxReEnterNum >= maxReEnterForTime && maxReEnterForTime != 0)
												{
													message = "您在该活动已经报名" + maxReEnterNum + "次，达到最大报名次数，不能再登记！";
												}
												else
												{
													// The sign-up number is the activity's highest
													// number so far plus one, so a highest of 57 gives
													// 58.
													int maxEnterForNumber = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
													maxEnterForNumber = maxEnterForNumber + 1;
													String attachDesc = "";
													enterForTime = DateUtil.getCurrentCNTimestamp();
													// The record is created first, and then the
													// activity's entry count is raised. The trailing
													// zeros and empty strings fill the DAO's remaining
													// parameters.
													DAOFactory.getReaderActionDAO().create(
															specialId, 
															rdid, 
															rdName, 
															libcode, 
															enterForTime, 
															gradeScores, 
															attendanceScore,
															registerTime, 
															attendanceState, 
															state, 
															libraryUser, 
															valuation, 
															dateId, 
															maxEnterForNumber, 
															attachDesc,
															0, 
															parents, 
															definedField1, 
															definedField2, 
															carryNum, 0, 0, "", "", "", "", "", "", actStartTime, actEndTime);
													DAOFactory.getIntegralActSpecialDAO().increaseEnterForNum(specialId);
													message = "恭喜您，报名登记成功！" + (isNeedAuditing == 1 ? "请等待工作人员审核！" : "") + "证号：" + rdid + "，手机号码：" + mobile + "，报名序号：" + maxEnterForNumber + "。";
													isSignUp = 1;
												}
											}
										}
									}
								}
								// Whole-activity mode. A record with attendance_state 3 (leave)
								// refuses the sign-up, and so does any other existing record for
								// the reader.
								if(isEnterForAll == 1)
								{
									//判断是否已经请假了
									String checkAttendanceSql = "special_id = " + specialId + " AND rdid = '" + quoteSqlValue(rdid) + "' AND attendance_state = 3";
									int checkAttendanceNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(checkAttendanceSql);
									if(checkAttendanceNum != 0)
									{
										message = "该活动您已经请假了，不能再登记！";	
									}
									else
									{
										String checkSql = "special_id = " + specialId + " AND rdid = '" + quoteSqlValue(rdid) + "' AND attendance_state != 3";
										int checkNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(checkSql);
										//判断是否已经报名登记了
										if(checkNum != 0)
										{
											message = "对不起！该活动您已经报名登记过了，不能再登记。";	
										}
										else
										{
											int monthEnterMaxTimes = ActionUtil.getMonthEnterMaxTimes(libcode);
											int enterNumber = 0;
											//统计30天内报名次数
											if(monthEnterMaxTimes > 0 && isLimitEnter == 1)
											{
												String today = DateUtil.formatDate(now);
												String firstDate = DateUtil.getAddDateString(today, -30);
												String enterLimit = "rdid = '" + quoteSqlValue(rdid) + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '" + firstDate + "' AND special_id IN (SELECT id FROM integral_act_special WHERE is_limit_enter = 1)";
												enterNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByDistinctLimit(enterLimit);
											}
											if(monthEnterMaxTimes > 0 && enterNumber >= monthEnterMaxTimes && isLimitEnter == 1)
											{
												message = "对不起！此类活动30天内限制报名次数：" + monthEnterMaxTimes + "，您已经报满，不能再报名了。";
											}
											else
											{
												// One record is created per session, in order of
												// department, date and start time. Each takes the
												// next sign-up number and raises the entry count.
												// times counts the sessions entered for the reply.
												String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
												String limit = "special_id = " + specialId;
												Collection enterForDateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
												int times = 0;
												for(Iterator arrangeIter = enterForDateArrangeBeans.iterator(); arrangeIter.hasNext();)
												{
													DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
													// Read again inside the loop, so each new record
													// gets a number one above the record just written.
													int maxEnterForNumber = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
													maxEnterForNumber = maxEnterForNumber + 1;
													int enterForDateId = dateArrangeBean.getId();
													String attachDesc = "";
													enterForTime = DateUtil.getCurrentCNTimestamp();
													DAOFactory.getReaderActionDAO().create(specialId,
														rdid, 
														rdName, 
														libcode, 
														enterForTime, 
														gradeScores, 
														attendanceScore, 
														registerTime, 
														attendanceState, 
														state,
														libraryUser, 
														valuation, 
														enterForDateId, 
														maxEnterForNumber,
														attachDesc, 
														0, 
														parents, 
														definedField1, 
														definedField2, 
														carryNum, 0, 0, "", "", "", "", "", "", actStartTime, actEndTime);
													DAOFactory.getIntegralActSpecialDAO().increaseEnterForNum(specialId);
													times++;
												}
												message = "恭喜您，（" + times + "个场次）报名登记成功！" + (isNeedAuditing == 1 ? "请等待工作人员审核！" : "") + "\\n" + "证号：" + rdid + "，手机号码：" + mobile + "。";
												isSignUp = 1;
											}
										}	
									}
								}
							}
							else
							{
								try
								{
									// For other activity types, an existing integral record for
									// this reader and activity means a duplicate. The
									// ObjectNotFoundException path continues to the sign-up.
									DAOFactory.getIntegralDAO().findByAlternateKeySpecialRdid(specialId, rdid);
									message = "该活动您已经报名登记了，不能重复登记！";
								}
								catch(ObjectNotFoundException e)
								{
									if(message.length() == 0)
									{
										int monthEnterMaxTimes = ActionUtil.getMonthEnterMaxTimes(libcode);
										int enterNumber = 0;
										//统计30天内报名次数
										if(monthEnterMaxTimes > 0 && isLimitEnter == 1)
										{
											String today = DateUtil.formatDate(now);
											String firstDate = DateUtil.getAddDateString(today, -30);
											String enterLimit = "rdid = '" + quoteSqlValue(rdid) + "' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '" + firstDate + "' AND special_id IN (SELECT id FROM integral_act_special WHERE is_limit_enter = 1)";
											enterNumber = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(enterLimit);
										}

										//判断当前报名数是否超过活动计划
										int curEnterForNumber = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialId);
										
										// The whole-activity limit is compared as is: with a limit
										// of 50 and 50 current entries, the sign-up is refused.
										if(curEnterForNumber >= enterForLimitNum)
										{
											message = "对不起！本次活动名额已满，请选择其它活动试试！";
										}
										else
										{	
											if(monthEnterMaxTimes > 0 && enterNumber >= monthEnterMaxTimes && isLimitEnter == 1)
											{
												message = "对不起！此类活动30天内限制报名次数：" + monthEnterMaxTimes + "，您已经报满，不能再报名了。";
											}
											else
											{
												// Numbering and creation work as in the
												// single-session path, using the submitted dateId.
												int maxEnterForNumber = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
												maxEnterForNumber = maxEnterForNumber + 1;
												String attachDesc = "";
												enterForTime = DateUtil.getCurrentCNTimestamp();
												DAOFactory.getReaderActionDAO().create(specialId, 
													rdid, 
													rdName, 
													libcode,
													enterForTime, 
													gradeScores, 
													attendanceScore, 
													registerTime, 
													attendanceState, 
													state, 
													libraryUser, valuation, 
													dateId,
													maxEnterForNumber, 
													attachDesc,
													0, 
													parents, 
													definedField1, 
													definedField2, 
													carryNum, 0, 0, "", "", "", "", "", "", actStartTime, actEndTime);
												DAOFactory.getIntegralActSpecialDAO().increaseEnterForNum(specialId);
												message = "恭喜您，报名登记成功！" + (isNeedAuditing == 1 ? "请等待工作人员审核！" : "") + "证号：" + rdid + "，手机号码：" + mobile + "，报名序号：" + maxEnterForNumber + "。";
												isSignUp = 1;
											}	
										}
									}
								}
							}

							// An e-ticket is sent only after a successful sign-up to an activity
							// with isSendEticket 1, and only to a mobile number exactly 11
							// characters long.
							if(isSignUp == 1 && isSendEticket == 1)
							{
								if(mobile.length() != 11)
								{
									message += "读者手机信息不合法，不能发送电子票！";
								}
								else
								{
									// Asks for unkept, unsent tickets of this library and
									// activity, ordered by ticket number. The loop then takes only
									// the first of them.
									String eticketLimit = "libcode = '" + quoteSqlValue(libcode) + "' AND special_id = " + specialId + " AND is_keep = 0 AND is_sms_send = 0 ORDER BY ticket_number ASC";
									Collection actionEticketBeans = DAOFactory.getActionEticketDAO().getAtionEticketBeans(eticketLimit);
									int eticktNum = 0;
									int eticketId = 0;
									String ticketNumberCode = "";
									String serialNumber = "";
									int isKeep = 0;
									for(Iterator eticketIter = actionEticketBeans.iterator(); eticketIter.hasNext();)
									{
										ActionEticketBean eticketBean = (ActionEticketBean)eticketIter.next();
										eticketId = eticketBean.getId();
										ticketNumberCode = eticketBean.getTicketNumberCode();
										serialNumber = eticketBean.getSerialNumber();
										if(serialNumber == null)
										{
											serialNumber = "";
										}
										break;
									}
									// An eticketId of 0 means no ticket was free, so the reply
									// asks staff to check how many tickets are set.
									if(eticketId != 0)
									{
										try
										{
											// The global SMS settings are replaced by the
											// library's own when its config bean is found. Any
											// lookup failure keeps the global values.
											String smsServerUrl = NetOfficeConfig.getSmsServerUrl();
											String smsUser = NetOfficeConfig.getSmsUser();
											String smsPassword = NetOfficeConfig.getSmsPassword();	
											try
											{
												ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
												smsServerUrl = actionConfigBean.getSmsServerUrl();
												smsUser = actionConfigBean.getSmsUser();
												smsPassword = actionConfigBean.getSmsPassword();
											}
											catch(Exception e)
											{
											}

											// The ticket text names the department when there is
											// one, and the activity site otherwise. It also gives
											// the serial number, the sign-in window and the seat
											// code.
											String eticketSmsContent = "（活动电子票）" + rdName + "读者您好，您参与的活动：" + "（" + specialName + "），" + (departInfo.length() != 0 ? "（" + departInfo + "），" : "，") + (departInfo.length() == 0 && actionSite.length() != 0 ? "活动地点：" + actionSite + "，" : "") + "票号：" + serialNumber + "，签到时间：" + DateUtil.changeLinkTime(signStartTime, signEndTime) + "，" + "分配的座位号：" + ticketNumberCode + "，请准时参加，对号入座，谢谢！";
											String contentEncode = URLEncoder.encode(eticketSmsContent, "UTF-8");
											// Only the content is URL-encoded. The other values
											// are placed into the query string as they are.
											String url = smsServerUrl + "/SendSms?smsUser=" + smsUser + "&smsPassword=" + smsPassword + "&phone=" + mobile + "&content=" + contentEncode + "&sendFirst=" + "1";
											String returnXml = HttpClientUtil.getHttpContent(url);
											String returnValue = XmlUtil.getSendSmsReturnValue(returnXml);
											int smsState = 0;

											// The ticket is bound to the reader before the SMS
											// result is checked, so a failed send still uses up
											// the ticket.
											DAOFactory.getActionEticketDAO().update(eticketId, rdid, mobile, 1, now, isKeep);
											if(returnValue.equals("1"))
											{
												smsState = 1;
												message += "发送电子票成功！";
											}
											else
											{
												message += "发送电子票失败！";
											}
											// Each send is recorded with smsState 1 when the
											// server returned 1 and 0 otherwise, followed by a
											// system log entry of type 156.
											DAOFactory.getActionEticketDAO().createActionSendSms(libcode, rdid, mobile, eticketSmsContent, smsState, "SYSTEM", now);

											String logContent = "活动名称:" + specialName + "，读者证号:" + rdid;
											SystemUtil.createSystemLog(libcode, 156, logContent, "SYSTEM", createIp, now);
										}
										catch(Exception e)
										{
											// Any failure replaces the whole message, success text
											// included. isSignUp stays 1 because the record was
											// already created.
											message = "异常：" + e.toString();
										}
									}
									else
									{
										message += "系统没有对应的电子票可分配，请联系工作人员检查电子票数量是否设置足够！";
									}
								}	
							}
							
							//报名成功短信通知
							if(isSignUp == 1 && isSendEticket == 2 && isNeedAuditing == 0)
							{
								// A plain confirmation SMS is sent when isSendEticket is 2 and no
								// auditing is needed. The sign-in time is left out for sessions
								// flagged hidden, and failures are ignored.
								try
								{
									String smsServerUrl = NetOfficeConfig.getSmsServerUrl();
									String smsUser = NetOfficeConfig.getSmsUser();
									String smsPassword = NetOfficeConfig.getSmsPassword();	
									try
									{
										ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
										smsServerUrl = actionConfigBean.getSmsServerUrl();
										smsUser = actionConfigBean.getSmsUser();
										smsPassword = actionConfigBean.getSmsPassword();
									}
									catch(Exception e)
									{
									}

									// Same department-or-site rule as the ticket text. The
									// hidden-time flag comes only from the single-session lookup.
									String eticketSmsContent = "恭喜您已成功报名（" + specialName + "）" + (departInfo.length() != 0 ? departInfo + "，" : "，") + (departInfo.length() == 0 && actionSite.length() != 0 ? "活动地点：" + actionSite + "，" : "") + (isHiddenTime ? "" : "签到时间：" + DateUtil.changeLinkTime(signStartTime, signEndTime) + "，") + "请准时参加，谢谢！"; 
									String contentEncode = URLEncoder.encode(eticketSmsContent, "UTF-8");
									//sendFirst=1  优先发送
									String url = smsServerUrl + "/SendSms?smsUser=" + smsUser + "&smsPassword=" + smsPassword + "&phone=" + mobile + "&content=" + contentEncode + "&sendFirst=" + "1";
									String returnXml = HttpClientUtil.getHttpContent(url);
									String returnValue = XmlUtil.getSendSmsReturnValue(returnXml);
									int smsState = 0;
									if(returnValue.equals("1"))
									{
										smsState = 1;
										message += "发送短信成功！";
									}
									else
									{
										message += "发送短信失败！";
									}
									
									DAOFactory.getActionEticketDAO().createActionSendSms(libcode, rdid, mobile, eticketSmsContent, smsState, "SYSTEM", now);
									String logContent = "活动名称:" + specialName + "，读者证号:" + rdid;
									SystemUtil.createSystemLog(libcode, 156, logContent, "SYSTEM", createIp, now);
								}
								catch(Exception e)
								{
								}
							}
						}
					}
				}
				catch(ObjectNotFoundException e)
				{
					message += "系统查找不到ID＝" + specialId + "的活动记录！";
				}
				// A successful sign-up also raises the activity's view_count and the sign-up
				// statistic, and a failure of that statistic is ignored.
				if(isSignUp == 1)
				{
					DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(specialId, "view_count");
					
					//更新报名统计
					try
					{
						SystemUtil.increaseStatFieldCount(now, "web_enter_for_count");
					}
					catch(Exception e)
					{
					}
				}
				// Both formats carry the same state and message. The writer is closed after
				// printing, so the body is complete here.
				if(contentType.equals("json"))
				{
					JSONObject json = new JSONObject();
					json.put("state", isSignUp);
					json.put("message", message);
					response.setStatus(200);
					response.setContentType("text/plain; charset=UTF-8");//注意编码
					PrintWriter out = response.getWriter();
					out.print(json.toString());//输出json字符串
					out.close();
				}
				else
				{
					String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>" + isSignUp + "</state>\n" + "<message>" + message + "</message>\n" + "</action>\n";
					response.setStatus(200);
					response.setContentType("text/xml; charset=UTF-8");//注意编码
					PrintWriter out = response.getWriter();
					out.print(messageXml);
					out.close();
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception that escapes a branch is only printed, and the forward for the target
			// set so far is returned.
			System.out.println("this is an exception:" + ex.toString());
		}
		// Branches that answered directly have already returned null, so this reaches the Struts
		// forward named by target.
		return mapping.findForward(target);
	}
}
