/*
 * Handles the back-office administrator login action: a password login, a mobile login, a jump
 * into the recommendation system, and logout. The request's actionCmd picks the branch. The
 * password login first checks the per-branch IP list, the licence and the verification code. It
 * then counts failed attempts in the session and in ConfigCache, calls
 * OnlineAdminManager.processLogin, and decides whether a password change is required. Errors
 * thrown as exceptions are caught at the end and turned into a message with a forward to "login".
 * The other paths either redirect directly and return null, or forward through the mapping.
 */
package com.telrivo.action;

import com.telrivo.auth.OnlineAdmin;
import com.telrivo.auth.OnlineAdminManager;
import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.AdminLoginSession;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.POperatorBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.NotLoginException;
import com.telrivo.util.ClientCryptUtils;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.License;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.WebHandler;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * 后台管理员登录的控制类
 */

public class AdminLoginAction extends Action {

    /**
     * Every branch ends in one of three ways: it returns null after writing a redirect itself, it
     * forwards to the mapping target, or it falls into the catch. An unknown actionCmd skips every
     * branch and forwards to the default target with an empty message.
     */
    public ActionForward execute(ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Set before any parameter is read, because the servlet container applies the request
        // encoding only to parameters decoded after this call.
        request.setCharacterEncoding("GBK");
        // Kept only when the request ends normally. The catch block replaces it with "login".
        String target = "adminLogin";  //默认跳转目标
        String message = "";
        String actionCmd = ParamUtil.getParameter(request,"actionCmd"); //操作命令
        try {
        	String method = request.getMethod();
        	if(method == null) {
        		method = "" ;
        	}
             // Lets only these six HTTP methods through. Any other method, such as PUT or DELETE,
             // gets no forward at all.
             if ( !method.equalsIgnoreCase("post")
                    && !method.equalsIgnoreCase("get")
                    && !method.equalsIgnoreCase("head")
                    && !method.equalsIgnoreCase("trace")
                    && !method.equalsIgnoreCase("connect")
                    && !method.equalsIgnoreCase("options")) {	//请求方式不在以上几种之内时拒绝访问
                // Returning null tells Struts that the response is already handled, so nothing is
                // rendered for the rejected method.
                return null ;
            }
             OnlineAdminManager onlineAdminManager = OnlineAdminManager.getInstance();
             // A request without actionCmd is treated as a password login.
             if (actionCmd.length() == 0 ) {
                actionCmd = "login" ;
            }
            String clientIp = NetworkUtil.getClientIP(request);
             // Creates the session if needed, because the login branches read the verification
             // code and the attempt counter from it.
             HttpSession session = request.getSession(true);
            
             if ( actionCmd.equals("login")) {
                // Only the password login insists on POST. The other commands accept any of the
                // allowed methods.
                if ( !method.equalsIgnoreCase("post")) {
                	message = "对不起，请用POST方式请求！" ;
                	throw new BadInputException( message );
                }
                String loginid = ParamUtil.getParameter(request,"loginid");
                String passwd = ParamUtil.getParameter(request,"adminMatkhau");
                String md5pw  = ParamUtil.getParameter(request,"md5pw");
                // Defaults to 1, so the verification code is enforced unless the caller sends 0.
                // The recommendation-system jump below sends 0.
                int isNeedValidateCode = ParamUtil.getParameterInt(request,"isNeedValidateCode",1);                
                System.out.println("login loginid:"+loginid);
                // Comes from the client and is trusted as sent. Together with the encryption
                // setting, it drives the weak-password redirect at the end.
                int isWeek = ParamUtil.getParameterInt(request,"isWeek", 0); //是否为弱密码
                String validateCode = ParamUtil.getParameter(request,"validateCode"); 
                String sessionCode = (String)session.getAttribute( "validateCode" ); 
                String sessionLoginTimes = (String)session.getAttribute( "loginTimes" );   
                AdminLoginSession adminLoginSession = (AdminLoginSession)session.getAttribute("AdminLoginSession");
                int loginFailLimitMinute = NetOfficeConfig.getLoginFailLimitMinute();
                int changePasswordDay = NetOfficeConfig.getChangePasswordDay();     	
	           
                // When a lockout period is configured (non-zero minutes), the per-user entry in
                // ConfigCache replaces the session object. This lets the failure count survive a
                // new browser session.
                if (loginFailLimitMinute !=0) {
					AdminLoginSession adminLoginSessionCache = ConfigCache.getInstance().getAdminLoginSession(loginid); 
					if (adminLoginSessionCache != null ) {
						adminLoginSession = adminLoginSessionCache;
					}
				} 
		        
		        // The number of branches in use is the size of the action libcode list. If library
		        // codes are configured, the count becomes the number of entries
		        // StringUtil.getStringArray returns for that string split on ";".
		        Collection libcodeConfigBeans = DAOFactory.getPLibcode().getActionLibcodeConfigBeans(); 
		        int libcodeNumber = libcodeConfigBeans.size();
		        String libraryCodes = NetOfficeConfig.getLibraryCodes();
		        if (libraryCodes == null) {
		        	libraryCodes = "";
		        }
		        if (libraryCodes.length() !=0) {
		        	String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
		        	libcodeNumber = libraryArray.length;
		        }
                
                // A login id with forbidden content is not rejected here. It is blanked, so the
                // operator lookup and the counters below run with an empty id.
                if (StringUtil.isForbiddenString(loginid)) { //过滤非法字符串
                	loginid = "" ;
                }
                if (StringUtil.isForbiddenChar(loginid)) {
                	loginid = "" ;
                }  
                
                int isEncrypt = NetOfficeConfig.getIsEncrypt();
                boolean isWeekPwd = false;    //是否为弱密码
                String name = "";
                String libcode ="";
                int recno = 0;
                // May return null for an unknown id. In that case recno stays 0, libcode and name
                // stay empty, and the IP restriction is skipped.
                POperatorBean pOperatorBean = DAOFactory.getAdminDAO().getAdminBean_forName(loginid);
               
                if(pOperatorBean !=null) {
                  recno = pOperatorBean.getRecno();
                  libcode = pOperatorBean.getLibcode();
                  String passwd2 = pOperatorBean.getPasswd();
                  name = pOperatorBean.getName();
                  // libcode 管理员所在分馆
					 if (libcode == null) {
							libcode = "";
						}
					     libcode = libcode.trim(); 
					 if (passwd2 == null) {
					 	passwd2 = "";
					 }
					 // 检查分馆配置的后台登录IP限制
					 if (libcode.length() != 0) {
							String actionLoginLimitIp = ConfigUtil.getConfigValueByName(libcode, "actionLoginLimitIp");
						    if (actionLoginLimitIp.length() != 0) {
							   String[] hostIpArray = StringUtil.getStringArray(actionLoginLimitIp,";");      		
							   boolean isFind = false;
							   // Each entry is compared with the client IP by exact string
							   // equality, with no ranges or wildcards. A client whose address is
							   // not literally listed is refused.
							   for (int i = 0 ; i < hostIpArray.length ; i++) {
									String hostIpStr = hostIpArray[i];
									if (hostIpStr.equals(clientIp)) {
										isFind = true;
										break;
							        }
				                  }
							      if (!isFind) {
							    	  System.out.println("actionLoginLimitIp:"+actionLoginLimitIp);
							    	  message = "对不起，您的访问IP："+clientIp + " 不在后台允许登录的范围内！";
							    	  throw new BadInputException( message );
							      } 
						    } 
					   }
                 }   
                   //判断软件授权时间是否过期
                   if(!License.validateLicenseExpiry()) { 
                	 // The licence checks run after the operator lookup and before the
                	 // verification code. A failed licence check blocks login for every operator.
                	 message =  "产品授权使用时间过期，请联系供应商。";
     		         throw new BadInputException("产品授权使用时间过期，请联系供应商。");              
     	            } 	 
     	              //判断软件授权机器码验证是否失败
     	            if(!License.validateLicenseMac()) { 
     	               message = "产品授权机器码验证失败，请联系供应商。";
     		           throw new BadInputException("产品授权机器码验证失败，请联系供应商。");  
     	            }    
     	            //判断软件授权分馆数量不为0，并且小于实际使用数量
     	            if( License.getLicenseLibcodeNumber() != 0 && License.getLicenseLibcodeNumber()<libcodeNumber) { 
     	               // A licence count of 0 means no branch limit. Otherwise, for example, a
     	               // licence of 2 with 3 branches in use refuses the login.
     	               message = "产品授权分馆数量（"+License.getLicenseLibcodeNumber()+"）小于已使用分馆数量，请联系供应商。";
     		           throw new BadInputException("产品授权分馆数量小于已使用分馆数量，请联系供应商。");  
     	            }           
		         
		 	        // The check is skipped when the configuration cancels verification codes. With
		 	        // isNeedValidateCode 0, a mismatch only sets the message and the login
		 	        // continues, so that message reaches the request unless a later step
		 	        // overwrites it.
		 	        if ( !validateCode.trim().equals(sessionCode)  && NetOfficeConfig.getIsCancelValidateCode()==0 ) { //判断验证码是否正确
		 	           message = "验证码输入有误。";
		 	           if(isNeedValidateCode == 1) {
		 	             throw new BadInputException("验证码输入有误。");
		 	           }
		 	        }  
				    // The count is first taken from the session, then, for the same user, from the
				    // AdminLoginSession object.
				    int loginTimes = 0;		        
			        if ( sessionLoginTimes != null )  {  //获取登录次数
			           loginTimes = Integer.parseInt( sessionLoginTimes );
			        }
				   Timestamp lastLoginTime = DateUtil.getCurrentCNTimestamp();
				   if(adminLoginSession != null) {
					  String user = adminLoginSession.getUser();
					  if(user == null) {
						 user = "" ;
					  }				
					  // The object's count is used only if it belongs to the id being logged in. A
					  // count left by another id in this session is ignored.
					  if(loginid.equals(user)) {//判断是否是同一人登录				                          
			              loginTimes = adminLoginSession.getLoginCount();			              
			          }  
					  lastLoginTime =  adminLoginSession.getLoginTime();
					  // Stamps the current time on the object. This is the time the lockout check
					  // later measures from.
					  adminLoginSession.setLoginTime(DateUtil.getCurrentCNTimestamp());       
			       
			      }else { //第一次管理员登录计数
			  		  // For the first login attempt in this session, with no cache entry, a fresh
			  		  // object is created with count 1 and the current time.
			  		  adminLoginSession = new AdminLoginSession(); 
			  		  adminLoginSession.setUser(loginid); 
			  		  adminLoginSession.setLoginCount(1);
			  		  adminLoginSession.setLoginTime(lastLoginTime);
			  	    }
				      
			        // Reading the session counter again overrides the per-user value taken above
			        // whenever the session has a counter.
			        if ( sessionLoginTimes != null )  {  //获取登录次数
			           loginTimes = Integer.parseInt( sessionLoginTimes );
			        }
			        
			        // With a lockout period configured, the cache has the final say. An id with no
			        // cache entry starts from 0 whatever the session held.
			        if (loginFailLimitMinute !=0) {
					    AdminLoginSession adminLoginSessionCache = ConfigCache.getInstance().getAdminLoginSession(loginid); 
					    if (adminLoginSessionCache != null) {
					    	loginTimes = adminLoginSessionCache.getLoginCount();
				     	} else {
				     		loginTimes = 0;
				     	}
				     }  
					  
			        // Three or more counted attempts either end in a timed lockout or force a new
			        // browser session.
			        if (loginTimes >= 3) { //判断登录次数是否达到3次
			    	   message ="验证超过3次，请关闭当前浏览器，重新输入。" ;
			    	   System.out.println("loginFailLimitMinute:"+loginFailLimitMinute);
			     	   if(loginFailLimitMinute != 0) {				        
			     		   AdminLoginSession adminLoginSessionCache = ConfigCache.getInstance().getAdminLoginSession(loginid);
			     		   if(adminLoginSessionCache != null) {	  			        	  
			     			   Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
			       	           // Minutes between the cached login time and now. For example, with
			       	           // a 30-minute limit, an entry stamped 10 minutes ago gives 10 < 30
			       	           // and throws. An entry stamped 40 minutes ago clears the count and
			       	           // lets this attempt proceed as number 1.
			       	           long minute = DateUtil.getMinuteInRange(adminLoginSessionCache.getLoginTime().getTime(), nowTime.getTime()); 
			         		   // Reset before the comparison, so an expired lockout falls through
			         		   // the check at 231 instead of throwing.
			         		   loginTimes = 0;
			         		   message = "";
			         		   if(minute < loginFailLimitMinute) {
			         			  message = "登录失败次数超过3次，限制登录"+loginFailLimitMinute+"分钟！";
			         		      throw new BadInputException("验证失败超过3次，限制登录"+loginFailLimitMinute+"分钟！");          		 
			         		   } 
		         		    
			         	  }	     		   	        	   
			     	   }
			     	   
			     	   // Without a lockout period, or without a cache entry, three attempts always
			     	   // stop the login until the session counter is cleared.
			     	   if (loginTimes >= 3) {
			     	       throw new BadInputException("验证超过3次，请关闭当前浏览器，重新输入。");
			     	   }
			         }		        	
		        	
			        // The increment is stored in the session and the cache before processLogin. If
			        // processLogin throws, the raised count stays and failures accumulate towards
			        // the limit.
			        loginTimes++;
			        session.setAttribute("loginTimes",String.valueOf( loginTimes));
			        adminLoginSession.setLoginCount(loginTimes);
			        session.setAttribute("AdminLoginSession", adminLoginSession);
			        ConfigCache.getInstance().putAdminLoginSession(adminLoginSession);
			        
		        	//生成4位数字验证码并存入Session
	                String sRand = "";
	        	    // Produces a new four-digit code from 0–9 digits. It replaces the session code
	        	    // only after processLogin returns, so a failed attempt keeps the old code.
	        	    SecureRandom random = new SecureRandom();
	        	    //循环生成4位数字验证码
	        	    for (int i = 0; i < 4 ; i++)  {
	        	      String rand = String.valueOf(random.nextInt(10));
	        	      sRand  += rand; 
	        	    } 
		        	//Session的设置 
	        	    onlineAdminManager.processLogin(request,response);
	        	    // Reached only when processLogin returned without throwing. The cached count
	        	    // is cleared so this id starts fresh next time.
	        	    adminLoginSession.setLoginCount(0);
	        	    ConfigCache.getInstance().putAdminLoginSession(adminLoginSession);
		   	
		   			// Fetches the session again after processLogin, so the attributes below go to
		   			// whichever session the request now carries.
		   			session = request.getSession(true);
		          	session.setAttribute("loginTimes",String.valueOf( loginTimes));
			   	    session.setAttribute("validateCode",sRand);
			   	    // This later write wins, so the session counter ends as "0" after a successful
			   	    // login.
			   	    session.setAttribute("loginTimes",String.valueOf(0));	
			   	    // Clears the session copy so the next login reads only the cache and the
			   	    // counter.
			   	    session.setAttribute("AdminLoginSession", null);		        	    		
			        	
	            Timestamp now = DateUtil.getCurrentCNTimestamp();
                // Log type 10 marks a login. Logout below uses type 11.
                SystemUtil.createSystemLog(libcode,10,name+"登录系统",loginid,clientIp, now);
                //管理员登录过程中弱密码修改功能
                if (isEncrypt==1 && isWeek==1) {
                	// The weak-password redirect is used only when password encryption is enabled
                	// and the client flagged the password as weak. It takes priority over the
                	// password-age check.
                	target = "changePassword";
                	message = "您当前的密码为弱密码，请修改！";         	
                    request.setAttribute("Message",message);
                    request.setAttribute("POperatorBean",pOperatorBean);
                    request.setAttribute("IsSuccess",0);                    
                }else if(changePasswordDay > 0) {
                	// Password age is checked only when changePasswordDay is positive, using the
                	// operator's record number (0 if none was found).
                	String updatePasswordDate = DAOFactory.getPOperatorDAO().getUpdatePasswdDate(recno);
                	if (updatePasswordDate == null) {
                		updatePasswordDate = "";
                	}
			        updatePasswordDate = updatePasswordDate.trim();
			        if (updatePasswordDate.length() != 0) {                		
                	   // If the stored change date is more than changePasswordDay days old,
                	   // DateUtil.isOverTime reports overtime and a change is demanded. Otherwise
                	   // the login succeeds.
                	   boolean isOverTime = DateUtil.isOverTime(updatePasswordDate,changePasswordDay);
                	   if(isOverTime) {
                		  target = "changePassword";
                		  message = "您上次修改的密码已过"+changePasswordDay+"天，请修改！";         	
                          request.setAttribute("Message",message);
                          request.setAttribute("POperatorBean",pOperatorBean);
                          request.setAttribute("IsSuccess",0);
                	   }else {
                		     target = "loginSuccess";
                	   }
			        }else { //未记录修改密码日期时要求修改密码
			        	// An operator with no recorded change date is always sent to change the
			        	// password.
			        	target = "changePassword";
                		message = "请您修改密码！";         	
                        request.setAttribute("Message",message);
                        request.setAttribute("POperatorBean",pOperatorBean);
                        request.setAttribute("IsSuccess",0);		        	
			        }
                }else {
                	target = "loginSuccess";
                }                 
            } else if ( actionCmd.equals("mLogin")) {
               // The mobile login repeats the licence and id checks. Unlike the password login, it
               // always requires the verification code and keeps its attempt count only in the
               // session.
               String loginid = ParamUtil.getParameter(request,"loginid");
               String passwd = ParamUtil.getParameter(request,"adminMatkhau");
               String validateCode = ParamUtil.getParameter(request,"validateCode"); 
               String sessionCode = (String)session.getAttribute( "validateCode" ); 
               String sessionLoginTimes = (String)session.getAttribute( "loginTimes" ); 
            
   	           // The same branch-count rule as the password login: list size, replaced by the
   	           // configured code count when library codes are set.
   	           Collection libcodeConfigBeans = DAOFactory.getPLibcode().getActionLibcodeConfigBeans(); 
   	           int libcodeNumber = libcodeConfigBeans.size();
   	           String libraryCodes = NetOfficeConfig.getLibraryCodes();
   	           if (libraryCodes == null) {
   	           	    libraryCodes = "";
   	           }
   	           if (libraryCodes.length() !=0) {
   	           	    String[] libraryArray = StringUtil.getStringArray(libraryCodes, ";");
   	           	    libcodeNumber = libraryArray.length;
   	           }
            
               if (StringUtil.isForbiddenString(loginid)) { //过滤非法字符串
               	  loginid = "" ;
               }
               if (StringUtil.isForbiddenChar(loginid)) {
               	  loginid = "" ;
               }
                 //判断软件授权时间是否过期
                 if(!License.validateLicenseExpiry()) {               	
                    message = "产品授权使用时间过期，请联系供应商。"; 
    		        throw new BadInputException("产品授权使用时间过期，请联系供应商。");              
    	         } 	 
    	         //判断软件授权机器码验证是否失败
                 if(!License.validateLicenseMac()) { 
                    message = "产品授权机器码验证失败，请联系供应商。";
                    throw new BadInputException("产品授权机器码验证失败，请联系供应商。");  	
                 }   	            	             
    	            //判断软件授权分馆数量不为0，并且小于实际使用数量
                if( License.getLicenseLibcodeNumber() != 0 && License.getLicenseLibcodeNumber() < libcodeNumber) { 
                   message = "产品授权分馆数量（"+License.getLicenseLibcodeNumber()+"）小于已使用分馆数量，请联系供应商。";
                   throw new BadInputException("产品授权分馆数量小于已使用分馆数量，请联系供应商。");  
    	       }   	            
                 
                 // There is no setting or parameter here that can cancel the verification code.
                 if ( !validateCode.trim().equals(sessionCode)) { //判断验证码是否正确
        	            message = "验证码输入有误。";
        	            throw new BadInputException("验证码输入有误。");
                 }  
                 int loginTimes = 0;		        
   		         if ( sessionLoginTimes != null )  {  //获取登录次数
   		            loginTimes = Integer.parseInt( sessionLoginTimes );
   		         }
   		        // Three session-counted attempts block the mobile login until the session is
   		        // replaced. There is no timed release.
   		        if (loginTimes >= 3) { //判断登录次数是否达到3次
   	    	     message ="验证超过3次，请关闭当前浏览器，重新输入。" ;     		       	            	           
                 }
   				
   		        if (loginTimes >= 3) {
   		           throw new BadInputException("验证超过3次，请关闭当前浏览器，重新输入。");
   		        }
   		        // Stored before processLogin, so an exception thrown from processLogin leaves the
   		        // raised count in the session.
   		        loginTimes++;
   		        session.setAttribute("loginTimes",String.valueOf( loginTimes));
   		        
   		      //从 0 到 9 随机产生1个数
   	           String sRand = "";
   	    	   // A new four-digit code for the next attempt, stored only after processLogin
   	    	   // returns.
   	    	   SecureRandom random = new SecureRandom();
   	    	    //循环生成4位数字验证码
   	    	   for (int i = 0; i < 4 ; i++)  {
   	    		 String rand = String.valueOf(random.nextInt(10));
   	    		 sRand  += rand;        	          
   	    	   } 
   	    	   //Session的设置 
   	    	   onlineAdminManager.processLogin(request,response);
   	        	
   	           session = request.getSession(true);
   	           session.setAttribute("loginTimes",String.valueOf( loginTimes));
   		       session.setAttribute("validateCode",sRand);
   		       // Overwrites the value written two lines above, so the counter ends as "0".
   		       session.setAttribute("loginTimes",String.valueOf(0));
   		       // Successful mobile logins leave through WebHandler to the reader-sign list.
   		       // Returning null stops Struts from forwarding as well.
   		       WebHandler.findForward(request,response,"mReaderSign.do?actionCmd=listReaderSign");
   		       return null ;
              
           }else if(actionCmd.equals("loginRdscoreSystem")) {
     	      //从当前系统跳转登录智能推荐系统
              OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
       	      // An admin ID of 0 means no one is logged in on this request. The NotLoginException
       	      // falls into the catch and forwards to "login".
       	      if(onlineAdmin.getAdminID()==0) {//判断管理员是否已登录
       		    throw new NotLoginException("您还未登录系统，或系统超时退出！");          		
       	      }       	      
       	      String memberName = onlineAdmin.getAdminName();
       	      // The stored password for the current admin. It is decrypted with SM4 and the
       	      // configured key only when the configuration says passwords are SM4-protected.
       	      String password = DAOFactory.getAdminDAO().getPassword(onlineAdmin.getAdminID());
       	      // 跳转登录智能推荐系统时密码解密
       	      int isSmPassword = NetOfficeConfig.getIsSmPassword();
      	      String smKey = NetOfficeConfig.getSmKey();
      	      if (isSmPassword == 1) {
      	    	  password = ClientCryptUtils.SM4decrypt(password, smKey);
      	      }
      	      int serverPort = request.getServerPort();		  	      
      	      // 得到当前的项目目录路径
      	      String basePath = request.getScheme()+ "://" + request.getServerName();
      	      if(serverPort != 80) {
      	      	  basePath += ":"+serverPort;
      	      }      		  		  
      	      String servicePrefix = NetOfficeConfig.getServicePrefix(); //智能推荐系统前缀系统参数
      	      String otherSystemSyncUrl = NetOfficeConfig.getOtherSystemSyncUrl(); // 与其他系统对接参数
      	      int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
      	      String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
      	      if(servicePrefix == null) {
  			     servicePrefix = "";
  		      }
      	      servicePrefix = servicePrefix.trim();
      	      if(otherSystemLibrary == null) {
      	    	 otherSystemLibrary = "";
      	      }
      	      otherSystemLibrary = otherSystemLibrary.trim();
      	      // Name and password are URL-encoded as UTF-8 so they can be placed in the query
      	      // string of the redirect.
      	      memberName = URLEncoder.encode(memberName, "UTF-8");
      	      password = URLEncoder.encode(password, "UTF-8");
      	      
      	      // The target login is told isNeedValidateCode=0, which by the rule at 173 makes a
      	      // verification-code mismatch there non-fatal.
      	      basePath += "/"+servicePrefix+"rdscore/admin5588/adminLogin.do?actionCmd=login&loginid="+memberName
      		 	             +"&md5pw="+password+"&isNeedValidateCode=0";  
      	      //isNeedValidateCode 为0时表示不需要验证码
      	      if(isOtherSystem == 1 && otherSystemLibrary.equals("interlibScore")) { // 智慧学习系统
      	    	// When the other-system switch is 1 and the library setting is "interlibScore",
      	    	// the configured sync URL replaces the local host and prefix.
      	    	basePath = otherSystemSyncUrl+"/admin5588/adminLogin.do?actionCmd=login&loginid="+memberName
      		 	             +"&md5pw="+password+"&isNeedValidateCode=0";  
      	      }
      	      	// 自动跳转智能推荐的url
      	      	String autoRdscoreUrl = NetOfficeConfig.getAutoRdscoreUrl();
    	      	if(autoRdscoreUrl == null) {
    	      		autoRdscoreUrl = "";
    	      	}
    	      	autoRdscoreUrl = autoRdscoreUrl.trim();
    	      	// A non-empty auto URL overrides both earlier choices, so it has the highest
    	      	// precedence.
    	      	if(autoRdscoreUrl.length() != 0) {
    	      		basePath = autoRdscoreUrl + "/admin5588/adminLogin.do?actionCmd=login&loginid="+memberName
    	   		 	             +"&md5pw="+password+"&isNeedValidateCode=0";
    	      	}
      	      	      	      	  		  
      		  // The browser is sent straight to the target login. The mapping is not used.
      		  response.sendRedirect(basePath);
      		  return null;
         
           }else if(actionCmd.equals("logout")) {    		  
	          // Logout requires a logged-in admin. Without one, the NotLoginException falls into
	          // the catch and forwards to "login".
	          OnlineAdmin onlineAdmin = onlineAdminManager.getOnlineAdmin(request);
        	  if(onlineAdmin.getAdminID()==0) {//判断管理员是否已登录
        		 throw new NotLoginException("您还未登录系统，或系统超时退出！");          		
        	  }
        	  Timestamp now = DateUtil.getCurrentCNTimestamp();
              SystemUtil.createSystemLog(onlineAdmin.getLibCode(),11,onlineAdmin.getChineseName()+"退出系统",onlineAdmin.getAdminName(),clientIp, now);
              onlineAdminManager.logout(request,response);
    		  // Read before invalidate, because attributes cannot be read from an invalidated
    		  // session.
    		  String sessionLoginPage = (String)session.getAttribute("SessionLoginPage");
              session.invalidate();
              target = "login.jsp";
              // 单点登录方式登录时的退出处理
      	      if(sessionLoginPage == null) {
      	    	 sessionLoginPage = "";
      	      }
      	      System.out.println("sessionLoginPage:"+sessionLoginPage);
      	      // Only sessions marked as single sign-on logins, combined with that specific library
      	      // name, get the SSO logout page with the SSOLogout flag. All others return to
      	      // login.jsp.
      	      if(sessionLoginPage.equals("ssoLogin")) {
      	    	 String logoutUrl = NetOfficeConfig.getSsoWebUrl();
      	    	 String libraryName = NetOfficeConfig.getLibraryName(); 
      	    	 System.out.println("logoutUrl:"+logoutUrl);
      	    	 System.out.println("libraryName:"+libraryName);
       		  	 if(libraryName.equals("YXQLIB")) {
       		  		target = "ssologout.jsp"+"?SSOLogout=YES";	
       		  		request.setAttribute("SSOLogout", "YES");
       		  		  
       		  	 }   		  	 
       		  }      		   	
       	      // The redirect uses a relative target, so it resolves against the current request
       	      // path.
       	      response.sendRedirect(target);  
       		  return null;
        		       	  				 
              }
        	   
            }catch( Exception e ) { 
            	
               // Every exception, including the deliberate BadInputException checks, ends here.
               // The earlier message is replaced by "登录失败：" plus the converted exception text.
               message = "登录失败："+CommonUtil.changeExceptionMessage(e.toString());
               target = "login";              
            }
        
           // Only reached by forwarding paths. The message is handed to the page under "Message"
           // for whichever target was chosen.
           request.setAttribute("Message", message);
           return mapping.findForward(target);
    }
}
