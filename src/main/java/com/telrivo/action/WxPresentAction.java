/*
 * Runs the mobile reader side of a library points scheme. One Struts action reads the cmd request
 * parameter and lists gifts, registers a gift exchange, lists or cancels a reader's exchanges,
 * runs the daily sign-in with share rewards, and lists or draws reading prizes. Page commands
 * store their data in request attributes and return the mapping forward named by target; JSON
 * commands write the response body themselves and return null. Page commands take the reader from
 * the HTTP session, while JSON commands take it from an X-Auth-Token JWT backed by a timed
 * BmsCache entry. Every score change pairs a reader or temporary-reader score update with an
 * integral log row, and exchange registration and cancellation run under one lock on PRESENT_SYNC.
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionExPresentBean;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionPresentBean;
import com.telrivo.db.ActionPresentReaderBean;
import com.telrivo.db.ActionScoreExchangeBean;
import com.telrivo.db.BmsCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.IntegralLogBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.Arith;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.DrawPrizeUtil;
import com.telrivo.util.JWTTokenServiceUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.TokenProcessor;
import com.telrivo.util.WebHandler;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no per-request fields, so a single instance can serve concurrent requests. All request
 * data lives in locals, the HTTP session and request attributes, and the only shared member is the
 * lock constant.
 */
public class WxPresentAction extends Action{
	
	/**
	 * Lock for exchange registration and cancellation. As a compile-time string literal it is
	 * interned, so every synchronized block on this literal in the JVM uses the same monitor. That
	 * serializes the count-then-insert steps within one process only.
	 */
	public static final String PRESENT_SYNC = "present_sync";
	
	/**
	 * execute
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 */
	public ActionForward execute(ActionMapping mapping,ActionForm form,
		HttpServletRequest request,HttpServletResponse response)
			throws Exception {
			
		// Must run before any parameter is read, because parameter decoding uses the request
		// encoding. If it ran after the ParamUtil calls, Chinese remark text would be decoded with
		// the container default.
		request.setCharacterEncoding("UTF-8");
		String target = "index";
		String actionCmd = ParamUtil.getParameter(request,"cmd");
		
		// A missing cmd becomes listNewAction, which no branch below matches. Such requests
		// therefore keep target as index and end on that forward.
		if( actionCmd.length() == 0){
			actionCmd = "listNewAction";
		}
		
		try {	
			// A null method is treated as empty, so the whitelist check below rejects it like any
			// unlisted method.
			String requestMethod = request.getMethod();
		    if (requestMethod == null)
		    requestMethod = "";

		    // Only POST, GET, HEAD, TRACE, CONNECT and OPTIONS go on; others such as PUT or DELETE
		    // get no forward and no body. Returning null tells Struts the response is already
		    // handled.
		    if (!(requestMethod.equalsIgnoreCase("post")) 
		    	&& !(requestMethod.equalsIgnoreCase("get"))
		    	&& !(requestMethod.equalsIgnoreCase("head")) 
		    	&& !(requestMethod.equalsIgnoreCase("trace")) 
		    	&& !(requestMethod.equalsIgnoreCase("connect")) 
		    	&& !(requestMethod.equalsIgnoreCase("options")))
		    {
		      return null;
		    }
		    
		    // When this config value is 1, the registration paths also require a valid form token
		    // from TokenProcessor under the mb.viewpresent.TOKEN key.
		    int isValidateToken = NetOfficeConfig.getIsValidateToken();
		    TokenProcessor tokemProcessor = TokenProcessor.getInstance();
		    
		    HttpSession session = request.getSession(true);
		    // Library code chosen for this session. It is blanked if null or if StringUtil flags
		    // it, and listPresent is the only branch that uses it, after turning it into a SQL
		    // filter fragment.
		    String sessionLibcode  = (String)session.getAttribute("SessionLibcode");
			if( sessionLibcode == null ){
				sessionLibcode = "";
			}
			
			if( StringUtil.isForbiddenString(sessionLibcode) ){
			   	sessionLibcode = "";
			}
			
			if( StringUtil.isForbiddenChar(sessionLibcode) ){
			   	sessionLibcode = "";
			}
		    
		    // One timestamp serves the whole request, so the date checks, the created exchange
		    // record and the log rows all share the same instant.
		    Timestamp now = DateUtil.getCurrentCNTimestamp();
		    String createIp = CommonUtil.getClientIP(request);
		    String libraryName = NetOfficeConfig.getLibraryName();
		    
		    if( actionCmd.equals("listPresent")){
		    	// Lists gifts that are active and whose exchange end date is today or later.
		    	// categoryId 0 means all categories; offset defaults to 0 and rows to 100.
		    	int categoryId = ParamUtil.getParameterInt(request,"categoryId",0);  
		    	int offset = ParamUtil.getParameterInt(request,"offset",0);
				int rows = ParamUtil.getParameterInt(request,"rows",100);
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null){
					libraryCodes = "";
				}
				libraryCodes = libraryCodes.trim();
				
				System.out.println("listPresent sessionLibcode:"+sessionLibcode);
				
				// sessionLibcode is reused to hold a SQL fragment. A non-empty session code
				// becomes an equality filter on libcode.
				if( sessionLibcode.length() != 0 ){
					sessionLibcode = " AND libcode = '"+sessionLibcode+"'";
				}
				// Configured library codes, when present, replace the session filter entirely. For
				// a config value A;B the loop builds 'A','B', so the filter becomes libcode IN
				// ('A','B').
				if( libraryCodes.length() != 0 ){
					String[] libArray = StringUtil.getStringArray(libraryCodes,";");
					String libcodes = "";
					for( int i = 0;i<libArray.length;i++ ){
						libcodes = libcodes+"'"+libArray[i]+"'";
						if( i<(libArray.length-1)){
							libcodes = libcodes+",";
						} 
					}
					if( libcodes.length() != 0 ){
						sessionLibcode =  "AND libcode IN ("+libcodes+")";
					}
				}
		    	
				String today = DateUtil.formatDate(now);
		    	// Dates are compared as YYYY-MM-DD strings, which sort in the same order as the
		    	// dates, so a gift ending today is still listed.
		    	String limit = "state = 1 AND TO_CHAR(exchange_end_date, 'YYYY-MM-DD') >= '"+today+"'"+sessionLibcode;
		    	if( categoryId != 0 ){
		    		limit = limit+" AND category_id = "+categoryId;
		    	}
		    	
		    	// The total uses the same filter as the fetch, so the count and the page agree.
		    	int totalBeans = DAOFactory.getActionPresentDAO().getNumberOfBeansLimit(limit);
		    	// An offset past the total throws BadInputException. The outer catch only prints
		    	// it, so the request ends on the index forward rather than listPresent.
		    	if( offset > totalBeans ){
		    		throw new BadInputException("The offset 参数不允许大于记录总数.");
		    	}
		    	
		    	String sort = "create_time";
		    	String order = "DESC";
		    	
		    	//当前配置是积分排序
		    	String presentSortName = ConfigUtil.getConfigValueByName("presentSortName");
		    	// A presentSortName of score lists the cheapest gifts first; any other value keeps
		    	// newest first.
		    	if( presentSortName.equals("score") ){
		    		sort = "score";
		    		order = "ASC";
		    	}
		    	
			   	// For the GZST library the whole result is one page: offset resets to 0 and Rows
			   	// reports the total.
			   	if( libraryName.equals("GZST") ){
			   		 offset = 0;
			   		 rows = totalBeans;
			   	}
			   	
		    	Collection actionPresentBeans = DAOFactory.getActionPresentDAO().getBeansLimit(offset,totalBeans,sort,order,limit);
		    	Iterator actionPresentIter = actionPresentBeans.iterator();
		    	
		    	while( actionPresentIter.hasNext() ){
		    		ActionPresentBean actionPresentBean = (ActionPresentBean)actionPresentIter.next();
		    		
		    		// Registered counts states 0 and 1, and received counts only state 1, so
		    		// registerNum includes receiveNum. Expired (2) and cancelled (3) records count
		    		// in neither.
		    		String registerSql = "present_id = "+actionPresentBean.getId()+" AND state IN (0, 1)";
		    		int registerNum =  DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(registerSql);
		    		
		    		String receiveSql = "present_id = "+actionPresentBean.getId()+" AND state = 1";
		    		int receiveNum =  DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(receiveSql);
		    		
		    		actionPresentBean.setRegisterNum(registerNum);
		    		actionPresentBean.setReceiveNum(receiveNum);
		    		// Reset before the rule lookup, so a gift with no active rule today shows no
		    		// halve notice.
		    		actionPresentBean.setIsScoreHalve(0);
		    		
			    		//查询该图书馆当前可用的积分兑换减半规则
		    			String limit2 = "libcode = '"+actionPresentBean.getLibcode()+"' AND state = 1 AND TO_CHAR(start_date, 'YYYY-MM-DD') <= '"+today+"' AND TO_CHAR(end_date, 'YYYY-MM-DD') >= '"+today+"'";
			    		// Counts the active rules for the gift's library whose start and end dates
			    		// bracket today, then fetches them all newest first. Only the first one,
			    		// the newest, is used.
			    		int totalNumber = DAOFactory.getActionPresentDAO().getNumberOfActionScoreExchangeBeansLimit(limit2);
			    		Collection actionScoreExchangeBeans = DAOFactory.getActionPresentDAO().getActionScoreExchangeBeans(0, totalNumber, "create_time", "DESC", limit2);
			    		Iterator actionScoreExchangeIter = actionScoreExchangeBeans.iterator();
			    		
			    		if( actionScoreExchangeIter.hasNext() ){
			    			ActionScoreExchangeBean actionScoreExchangeBean = (ActionScoreExchangeBean)actionScoreExchangeIter.next();
			    			
			    			//查询该减半规则下的限额量
			    			String sql = "halve_rule_id = "+actionScoreExchangeBean.getId()+" AND state IN (0, 1)";
			    			// Remaining places for the rule: halveLimitNum minus records tied to
			    			// the rule, clamped at 0, so a limit of 100 with 103 records leaves 0.
			    			int num = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql);
			    			int num2 = actionScoreExchangeBean.getHalveLimitNum()-num;
			    			if( num2 < 0 ){
			    				num2 = 0;
			    			}
			    			
			    			// The displayed price is half the gift score: Arith.div at scale 0,
			    			// then intValue, so 300 shows 150. Whether the rule still has places,
			    			// or whether this reader may use it, is decided only at registration.
			    			double discountScore = Arith.div(actionPresentBean.getScore()*50,(double)100,0);
				    		int score = new Double(discountScore).intValue();
				    		actionPresentBean.setIsScoreHalve(1);
				    		// The notice holds HTML markup that the list view renders as-is, with
				    		// the half score highlighted.
				    		actionPresentBean.setHalveContent(actionScoreExchangeBean.getName()+",兑换积分: <font color=\"#ff641a\"><b>"+score+"</b></font>");
			    			
			    		}
		    		
		    	}
		    	
		    	target = "listPresent";
				
				request.setAttribute("ActionPresentBeans",actionPresentBeans);
				request.setAttribute("CategoryId",categoryId);
				request.setAttribute("Offset",offset);
				request.setAttribute("TotalBeans",totalBeans);
				request.setAttribute("Rows",rows);
				
		    }else if( actionCmd.equals("registerPresent")){
		    	
		    	// JSON endpoint that registers an exchange of gift id. The reader comes from the
		    	// X-Auth-Token header, not the session, and the gift is loaded before the token is
		    	// checked.
		    	int id = ParamUtil.getParameterInt(request,"id");
		    	String exchangeRemark = ParamUtil.getParameter(request,"exchangeRemark");
		    	// A flagged remark is dropped to empty rather than rejecting the request.
		    	if( StringUtil.isForbiddenString(exchangeRemark) ){
		    		exchangeRemark = "";
		    	}		    	
		    	
		    	ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);
		    	String libcode = actionPresentBean.getLibcode();
		    	int score = actionPresentBean.getScore();
		    	int curMinScore = actionPresentBean.getCurMinScore();
		    	int isReaderLimit = actionPresentBean.getIsReaderLimit();
		    	String receiveSite = actionPresentBean.getReceiveSite();
		    	String limitRdtypes = actionPresentBean.getLimitRdtypes();
		    	int isDiscount = actionPresentBean.getIsDiscount();				    	
		    	int keepBaseScore = actionPresentBean.getKeepBaseScore();
		    	int isBirthdayCancel = actionPresentBean.getIsBirthdayCancel();
		    	if( limitRdtypes == null ){
		    		limitRdtypes = "";
		    	}
		    	
		    	if( receiveSite == null ){
		    		receiveSite = "";
		    	}
		    	
		    	// A blank pickup site falls back to a generic library label for the success
		    	// message.
		    	if( receiveSite.length() == 0 ){
		    		receiveSite = "图书馆";
		    	}
		    	
		    	// The gift's fixed pickup deadline. After a successful registration it is replaced
		    	// when the gift uses a dynamic deadline.
		    	String receiveEndDate = DateUtil.formatWatchTime(actionPresentBean.getReceiveEndDate());
		    	
		    	String loginToken = request.getHeader("X-Auth-Token");
		    	if( loginToken == null ){
		    		loginToken = "";
		    	}	
		    	
			    ReaderBean readerBean = null;
			    
			    String message = "";
			    int state = 0;
			    String scoreMsg = "";
			    // Result code for the final JSON reply: 2 until registration completes, then 1.
			    int isSuccess = 2;
			    
			    boolean isRegister = true;
			    
			    int isScoreHalve = 0;
			    
			    // With no token header, state stays 0 and the early reply below goes out with an
			    // empty message.
			    if( loginToken.length() != 0){

			    	System.out.println("loginToken2:******");
			    	
			    	//验证Token
			    	if( JWTTokenServiceUtil.verifyToken(loginToken) ){
			    		System.out.println("loginToken verifyToken:true");
			    		
			    		String tokenRdid = JWTTokenServiceUtil.getRdidByToken(loginToken);
			    		System.out.println("loginToken tokenRdid:"+tokenRdid);
			    		
			    		if( tokenRdid == null ){
			    			tokenRdid = "";
			    		}
			    		
			    		try{
			    			
				    		if( tokenRdid.length() != 0 ){
				    			// Readers are cached under SessionReaderBean_ plus the reader id.
				    			// A cache miss tries the full reader table and sets userFlag to 1;
				    			// if that throws, it tries the temporary reader table and keeps
				    			// that bean's own flag. The flag later chooses which DAO receives
				    			// the score change.
				    			readerBean = (ReaderBean)BmsCache.getTimeObject("SessionReaderBean_"+tokenRdid);
					    		if( readerBean == null ){
					    			try{
					    				readerBean = DAOFactory.getReaderDAO().getBean(tokenRdid);
					    				readerBean.setUserFlag(1);
					    			}catch(Exception e){
					    				try{
					    					readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(tokenRdid);
					    				}catch(Exception e2){
					    				}
					    				
					    			}
					    			
					    			// The entry lives one hour (60*60*1000 ms), so later token
					    			// requests for the same reader skip the database.
					    			BmsCache.putTimeObject("SessionReaderBean_"+tokenRdid, readerBean, 60*60*1000L);
					    		}
					    		
					    		// state 1 means only that the token named a reader. If both
					    		// lookups failed, readerBean is still null, the registration block
					    		// is skipped, and the reply carries state 2 with an empty message.
					    		state = 1;
				    		}else{
				    			message = "token失效！请重新登录。";
				    		}
			    		}catch(Exception e){
			    			
			    		}
			    	}else{
			    		message = "token失效！请重新登录。";
			    	}
			    }
			    
			    // Early reply for a missing or unverifiable token: state 0 and the token message,
			    // written directly and returning null so Struts does not forward.
			    if( state == 0){
			    	JSONObject json = new JSONObject();
			    	json.put("state",state);
			    	json.put("message",message);
			    	
			    	response.setStatus(HttpServletResponse.SC_OK);
					
					response.setContentType("text/plain; charset=UTF-8");
					
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					
					return null;
			    }
		    	
			    // All checks and the insert need the reader's id, balance, library and type, so
			    // nothing happens without a resolved reader.
			    if( readerBean != null  ){
			    	
			    	int halveRuleId = 0;
			    	boolean isBorndateMonth = false;
			    	String borndate = "";
			    	
			    	// Everything from the form-token check to the score deduction runs under the
			    	// shared lock. Two requests in this JVM therefore cannot both pass the stock
			    	// or per-reader limit checks on the same count and both insert.
			    	synchronized(PRESENT_SYNC){
			    		
			    		boolean isDiscountScore = false;
			    		int isBirthdayEx  = 0;
			    		
			    		//设置表单无效标记
				    	if( isValidateToken == 1){
				    		// The third argument asks TokenProcessor to reset the token as part of
				    		// the check, so a resubmitted form fails here.
				    		if( tokemProcessor.isTokenValid(request, "mb.viewpresent.TOKEN", true)== false ){
				    			isRegister = false;
				    			message = "token验证失败！"; 
				    		}
				    	}
				    		
			    		//判断生日折扣
			    		if( isRegister && isDiscount == 1 ){
			    			// The birthday discount applies only when the gift enables it and the
			    			// rate is strictly between 0 and 100. A rate of 0 or 100 leaves the
			    			// price unchanged.
			    			if( actionPresentBean.getDiscountRate() > 0 && actionPresentBean.getDiscountRate() < 100 ){
			    				borndate = DateUtil.formatDate(readerBean.getRdborndate());
			    				// The length check requires a full YYYY-MM-DD string before it is
			    				// parsed back into a midnight timestamp for the month comparison.
			    				if( borndate.length() == 10 ){
			    					Timestamp curBorndateTime = DateUtil.changeTimestamp(borndate+" 00:00:00");
			    					
			    					String borndateMonth = DateUtil.getShortMonthFromTime(curBorndateTime);
			    					
			    					String curMonth = DateUtil.getShortMonthFromTime(now);
			    					
			    					//生日在当月才处理
			    					if( borndateMonth.equals(curMonth) ){
			    						
			    						// Only the month is compared, not the day, so the whole
			    						// birth month qualifies. With isBirthdayCancel set to 1,
			    						// the minimum-score rule is waived for that month even
			    						// when this year's birthday discount is already used.
			    						if( isBirthdayCancel == 1 ){
			    							isBorndateMonth = true;
			    						}
			    						
			    						NetOfficeConfig.getExchangeNum();
			    						String year = DateUtil.getYearFromTime(now);
			    						
			    						// One birthday-priced exchange per calendar year. Any
			    						// registered or received record flagged is_birthday_ex in
			    						// the current year blocks the discount; expired or
			    						// cancelled ones do not count here.
			    						String limit = "is_birthday_ex = 1 AND state IN (0, 1) AND rdid = '"+readerBean.getRdid()+"' AND TO_CHAR(create_time,'YYYY') = '"+year+"'";
			    						//查询该读者的生日免费兑换数量
			        					Collection exPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeans("create_time", "DESC", limit);
			        					if( exPresentBeans.size() < 1){
			        						//免费可折扣
			        						double discountScore = Arith.div(score*actionPresentBean.getDiscountRate(),(double)100,0);
			        						// Worked example: a score of 200 at rate 80 gives
			        						// Arith.div(16000, 100, 0) = 160 points charged.
			        						score = new Double(discountScore).intValue();
			        						scoreMsg = "生日折扣率："+actionPresentBean.getDiscountRate()+"％。";
			        						
			        						isDiscountScore = true;
			        						// isDiscountScore keeps the birthday price and the
			        						// halve rule from both applying, and the birthday
			        						// check runs first, so it wins. isBirthdayEx is stored
			        						// on the record so next year's count finds it.
			        						isBirthdayEx = 1;
			        					}
			    					}
			    				}
			    			}
			    		}
			    		
		    			String today = DateUtil.formatDate(now);
		    			
			    		//计算该图书馆当前可用的积分兑换减半规则
			    		actionPresentBean.setIsScoreHalve(0);
			    		actionPresentBean.setScoreHalveNum(0);
		    			actionPresentBean.setScoreHalveLimitNum(0);
			    		// Same rule lookup as the list, again using only the newest rule active
			    		// today for the gift's library.
			    		String limit2 = "libcode = '"+actionPresentBean.getLibcode()+"' AND state = 1 AND TO_CHAR(start_date, 'YYYY-MM-DD') <= '"+today+"' AND TO_CHAR(end_date, 'YYYY-MM-DD') >= '"+today+"'";
			    		int totalNumber = DAOFactory.getActionPresentDAO().getNumberOfActionScoreExchangeBeansLimit(limit2);
			    		Collection actionScoreExchangeBeans = DAOFactory.getActionPresentDAO().getActionScoreExchangeBeans(0, totalNumber, "create_time", "DESC", limit2);
			    		Iterator actionScoreExchangeIter = actionScoreExchangeBeans.iterator();
			    		
			    		if( actionScoreExchangeIter.hasNext() ){
			    			ActionScoreExchangeBean actionScoreExchangeBean = (ActionScoreExchangeBean)actionScoreExchangeIter.next();
			    			
			    			//查询该减半规则下的限额量
			    			String sql = "halve_rule_id = "+actionScoreExchangeBean.getId()+" AND state IN (0, 1)"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '"+DateUtil.formatDate(actionScoreExchangeBean.getStartDate())+"'"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '"+DateUtil.formatDate(actionScoreExchangeBean.getEndDate())+"'";
			    			// Quota usage counts records tied to this rule whose creation date
			    			// falls inside the rule's own start and end dates.
			    			int num = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql);
			    			
			    			// Remaining places, clamped at 0: a limit of 100 with 103 records in
			    			// the window leaves 0, not -3.
			    			int num2 = actionScoreExchangeBean.getHalveLimitNum()-num;
			    			if( num2 < 0 ){
			    				num2 = 0;
			    			}				    			
			    			
			    			String sql2 = "rdid = '"+readerBean.getRdid()+"' AND halve_rule_id = "+actionScoreExchangeBean.getId()+" AND state IN (0, 1)"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '"+DateUtil.formatDate(actionScoreExchangeBean.getStartDate())+"'"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '"+DateUtil.formatDate(actionScoreExchangeBean.getEndDate())+"'";
			    			// How many times this reader has already used the rule within the same
			    			// date window.
			    			int num3 = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql2);
			    			
			    			//剩余名额大于0，并且减半规则次数大于已用减半次数，才可用
		    				if( !isDiscountScore && num2 > 0 && actionScoreExchangeBean.getHalveLimitTimes() > num3 ) {
			    				// The rule is taken only when no birthday price applies, places
			    				// remain, and the reader's uses are below halveLimitTimes. For
			    				// example, halveLimitTimes 2 with 2 past uses rejects it.
			    				// Otherwise halveRuleId stays 0 and that is what the new record
			    				// stores.
			    				halveRuleId = actionScoreExchangeBean.getId();
			    				actionPresentBean.setIsScoreHalve(1);
			    				actionPresentBean.setHalveContent(actionScoreExchangeBean.getName());
			    				actionPresentBean.setScoreHalveNum(num2);
			    				actionPresentBean.setScoreHalveLimitNum(actionScoreExchangeBean.getHalveLimitTimes());
			    			}
			    		}
			    		
		    			//平台积分减半
		    			if( isRegister && !isDiscountScore && actionPresentBean.getIsScoreHalve() == 1){
		    				// Halves the current price: 300 becomes Arith.div(15000, 100, 0) =
		    				// 150. isScoreHalve and halveRuleId go onto the record, so the quota
		    				// counts above include this exchange next time.
		    				double discountScore = Arith.div(score*50,(double)100,0);
    						score = new Double(discountScore).intValue();
    						scoreMsg = "积分兑换活动减半("+actionPresentBean.getHalveContent()+")";
    						isScoreHalve = 1;
		    			}
			    		
				    	// Current balance for the reader id, checked below against both the
				    	// minimum and the price.
				    	int readerScore = CommonUtil.getReaderScore(readerBean.getRdid());
				    	
				    	String inventorySql = "rdid = '"+readerBean.getRdid()+"' AND state = 0";
				    	
				    	String registerSql = "present_id = "+actionPresentBean.getId()+" AND state IN (0, 1)";
				    	// Stock in use counts registered and received records for this gift; the
				    	// stock check subtracts this from inventoryNum.
				    	int registerNum =  DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(registerSql);
				    	
				    	//判断当前是否到了兑换开始时间
				    	if( now.before(actionPresentBean.getExchangeStartDate()) && isRegister ){
				    		// Each check below runs only while isRegister is true, so the first
				    		// failing rule in this order supplies the message: start date, end
				    		// date, gift state, minimum score, stock, balance, library
				    		// restriction, reader type, per-reader limit.
				    		isRegister = false;
				    		message = "当前还未到兑换开始时间！";
				    	}
				    	
				    	//判断当前是否过兑换结束时间
				    	if( now.after(actionPresentBean.getExchangeEndDate()) && isRegister ){
				    		isRegister = false;
				    		message = "当前礼品已经过了兑换有效期！";
				    	}
				    	
				    	//判断当前礼品状态
				    	if( actionPresentBean.getState() == 0 && isRegister ){
				    		// A gift state of 0 refuses registration even inside the exchange
				    		// dates.
				    		isRegister = false;
				    		message = "当前礼品状态为无效，不允许兑换登记！";
				    	}
				    	
				    	//判断积分最小限制
				    	if( readerScore < curMinScore && isRegister ){
				    		
				    		//本月生日不做积分限制判断
							if( !isBorndateMonth){
								// The minimum compares the raw balance, before keepBaseScore is
								// subtracted, and is waived in the birth month when
								// isBirthdayCancel is set.
								isRegister = false;
					    		message = "对不起，读者当前积分为"+readerScore+"，低于最低积分要求，不允许兑换登记！";
							}
				    	}
				    	
				    	//判断兑换是否足够
				    	if( actionPresentBean.getInventoryNum()-registerNum < 1 && isRegister ){
				    		// Stock example: inventoryNum 10 with 10 active records gives 0, which
				    		// is below 1, so registration is refused.
				    		isRegister = false;
				    		message = "对不起，当前礼品剩余数量为０，不允许兑换登记！";
				    	}
				    	
				    	//判断积分余额＋可用积分<礼品需要兑换积分，则不可兑换登记
				    	if( (readerScore-keepBaseScore) < score && isRegister ){
				    		// keepBaseScore is a floor the balance must keep. A balance of 500, a
				    		// floor of 100 and a price of 450 gives 400 < 450 and refuses; a price
				    		// of 400 passes and leaves exactly 100.
				    		isRegister = false;
				    		message = "读者当前的积分："+readerScore+"，不够兑换登记！"+((keepBaseScore>0)?"（平台要求保留原始积分："+keepBaseScore+"）":"");
				    	}
				    	
				    	//（1为限定本馆读者 2限定读者类型）如IsReaderLimit＝1，则需要判断读者是否是本馆读者，否则不允许兑换登记
				    	if( actionPresentBean.getIsReaderLimit() == 1 && isRegister  ){
				    		// isReaderLimit 1 requires the reader's home library to equal the
				    		// gift's library code.
				    		if( !readerBean.getRdlib().equals(actionPresentBean.getLibcode())){
				    			isRegister = false;
					    		message = "对不起，当前礼品限定本馆读者兑换，您不是本馆读者，不允许兑换登记！";
							}
				    	}
				    	
				    	//如IsReaderLimit＝２，则需要判断LimitRdtypes读者类型，否则不允许兑换登记
				    	if( actionPresentBean.getIsReaderLimit() == 2 && isRegister  ){
				    		
				    		// isReaderLimit 2 accepts the reader only if its type exactly matches
				    		// an entry in the semicolon-separated limitRdtypes. An empty list
				    		// matches nothing and refuses.
				    		String[] readerTypeArray = StringUtil.getStringArray(limitRdtypes, ";");
				    		
				    		String curRdtype = readerBean.getRdtype();
				    		if( curRdtype == null ){
				    			curRdtype = "";
				    		}
				    		
				    		boolean isFind = false;
				    		
				    		if( readerTypeArray != null && readerTypeArray.length != 0 ){
				    			for( int i = 0;i<readerTypeArray.length;i++){
				    				String rdtype = readerTypeArray[i];
				    				// A null reader type was turned into an empty string above, so
				    				// this comparison cannot throw and matches only an empty list
				    				// entry.
				    				if( curRdtype.equals(rdtype) ){
				    					isFind = true;
				    					break;
				    				}
				    			}
				    		}
				    		
				    		if( !isFind ){
				    			isRegister = false;
					    		message = "对不起，当前礼品限定读者类型，不允许兑换登记！";
				    		}
				    	}
				    	
				    	//ExchangeLimitNum>=1时要判断是否够兑换限制数量
						if(actionPresentBean.getExchangeLimitNum() >= 1 && isRegister){
							// The per-reader cap counts this reader's records for the gift
							// excluding states 2 and 3, so expired and cancelled exchanges free
							// the slot. A limit of 1 refuses on any record; a limit of 3 refuses
							// once three exist.
							String limit = "present_id = "+id+" AND rdid = '"+readerBean.getRdid()+"' AND state NOT IN (2, 3)";
							Collection exPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeans("create_time", "DESC", limit);
							
							if(actionPresentBean.getExchangeLimitNum() == 1 && exPresentBeans.size() != 0){
								isRegister = false;
								message = "当前礼品限制每读者兑换数量为１份，您已经有登记记录，不允许继续登记！";
							}
							
							if(actionPresentBean.getExchangeLimitNum() > 1 && exPresentBeans.size() >= actionPresentBean.getExchangeLimitNum()){
								isRegister = false;
								message = "当前礼品每读者兑换限制最大数量："+actionPresentBean.getExchangeLimitNum()+"份，您已经登记已满，不允许继续登记！";
							}
						}
				    	
				    	if( isRegister ){
				    		try{
				    			// Creates the exchange in state 0 with the final charged score,
				    			// the request time in both time fields, and the reader as creator.
				    			// The score stored here is exactly what cancellation later
				    			// refunds.
				    			DAOFactory.getActionPresentDAO().createExPresent(
								  	libcode,
								  	id,
								  	score,
								  	readerBean.getRdid(),
								  	now,
								  	now,
								  	readerBean.getRdid(),
								  	0,
								  	exchangeRemark,
								  	isScoreHalve,
								  	halveRuleId,
								  	isBirthdayEx);
					    		
				    			// Reloaded after the insert, so the title and deadline settings
				    			// come from storage rather than from the bean changed above.
				    			actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);
				    			
				    			String presentName = actionPresentBean.getTitle();
				    			
				    			//更新读者积分
				    			if( readerBean.getUserFlag() == 1 ){
				    				// userFlag 1 means the reader came from the reader table; any
				    				// other value means the temporary reader table. The deduction
				    				// must go to the table the reader was loaded from.
				    				DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(),-score);
				    			}else{
				    				DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(),-score);
				    			}
				    			
				    			// The log text carries the gift name, the negative amount and any
				    			// discount note. The row written below records -score under type
				    			// 201.
				    			String content = "兑换礼品扣分，礼品名称："+presentName+"（"+(-score)+"分）"+scoreMsg;
				    			
				    			//记录积分日志
				    			DAOFactory.getIntegralLogDAO().create(
									libcode,
									readerBean.getRdid(),
									readerBean.getRdname(),
									readerBean.getUserFlag(),
									"201",
									0,
									-score,
									content,
									"SYSTEM",
									createIp,
									now);
				    			
				    			// Set only after the insert, the deduction and the log have all
				    			// returned.
				    			isSuccess = 1;
				    			
				    			//如果是动态截止时间，则动态计算截止时间
				    			if( actionPresentBean.getReceiveDateType() == 1){
				    				//动态设定截止日期
				    				receiveEndDate = DateUtil.getAddDateString(today, actionPresentBean.getReceiveDateNum());
				    			}
				    			
				    			
				    			// A dynamic deadline replaces the fixed date with today plus
				    			// receiveDateNum days, e.g. 7 days from the 1st shows the 8th. The
				    			// message then states the charge, any discount note, the deadline
				    			// and the pickup site.
				    			message = "礼品兑换登记成功！扣除积分："+score+"，"+scoreMsg+"请于领取截止时间："+receiveEndDate+"之前到"+receiveSite+"领取礼品，过期将视为兑换不成功，扣除的积分将自动返回。";
				    		}catch(Exception e){
				    			 // Any exception from the insert, the deduction or the logging
				    			 // lands here with isSuccess still 2, and its text becomes the
				    			 // message.
				    			 message = "登记失败："+e.toString();
				    		}

				    	}
			    	}
			    }
			    
			    
			    
			    // The final reply carries isSuccess rather than state, so a resolved reader gets 1
			    // on success and 2 on any refusal.
			    JSONObject json = new JSONObject();
				json.put("state",isSuccess);
		    	json.put("message",message);
		    	
		    	response.setStatus(HttpServletResponse.SC_OK);
				
				response.setContentType("text/plain; charset=UTF-8");
				
				PrintWriter out = response.getWriter();
				out.print(json.toString());
				out.close();
				
				return null;
			    
		    }else if(actionCmd.equals("viewPresent")){
		    	
		    	// Page version of registration. The reader comes from the session, and
		    	// registration runs only when actionCmd is register; otherwise the page just shows
		    	// the gift.
		    	int id = ParamUtil.getParameterInt(request,"id");
		    	String cmd = ParamUtil.getParameter(request,"actionCmd");
		    	String exchangeRemark = ParamUtil.getParameter(request,"exchangeRemark");
		    	if( StringUtil.isForbiddenString(exchangeRemark) ){
		    		exchangeRemark = "";
		    	}
		    	
		    	ActionPresentBean actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);
		    	String libcode = actionPresentBean.getLibcode();
		    	int score = actionPresentBean.getScore();
		    	int curMinScore = actionPresentBean.getCurMinScore();
		    	int isReaderLimit = actionPresentBean.getIsReaderLimit();
		    	String receiveSite = actionPresentBean.getReceiveSite();
		    	String limitRdtypes = actionPresentBean.getLimitRdtypes();
		    	int isDiscount = actionPresentBean.getIsDiscount();
		    	int keepBaseScore = actionPresentBean.getKeepBaseScore();
		    	int isBirthdayCancel = actionPresentBean.getIsBirthdayCancel();
		    	
		    	if( limitRdtypes == null ){
		    		limitRdtypes = "";
		    	}
		    	
		    	if( receiveSite == null ){
		    		receiveSite = "";
		    	}
		    	
		    	// A blank pickup site falls back to the same library label as in registerPresent.
		    	if( receiveSite.length() == 0 ){
		    		receiveSite = "图书馆";
		    	}
		    	
		    	String receiveEndDate = DateUtil.formatWatchTime(actionPresentBean.getReceiveEndDate());
		    	
		    	// Session reader as stored at login; it may be null, which matters only for the
		    	// register command.
		    	ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
			    
			    String message = "";
			    String scoreMsg = "";
			    // isSuccess starts at 0 here rather than 2, becomes 1 on success, and reaches the
			    // view as IsSuccess.
			    int isSuccess = 0;
			    
			    boolean isRegister = true;
			    
			    int halveRuleId = 0;
			    
			    int isScoreHalve = 0;
			    
			    if( cmd.equals("register") ){
			    	
			    	boolean isBorndateMonth = false;
			    	String borndate = "";
			    	
			    	// An unauthenticated register request goes to the mobile login page with a
			    	// ReturnUrl back to this gift. The action returns null because WebHandler has
			    	// already forwarded.
			    	if( readerBean == null  ){
			    		isRegister = false;
			    		message = "你未登录或系统超时退出！请重新登录。";
			    		request.setAttribute("ReturnUrl","wxPresent.do?cmd=viewPresent&id="+id);
			    		WebHandler.findForward(request,response,"mblogin.jsp");
						return null;
			    	}
			    	if( isRegister ){
			    		// Same lock, checks and order as registerPresent, with two differences in
			    		// the counts: the yearly birthday count excludes only cancelled records,
			    		// and the per-reader cap counts states 0 and 1.
			    		synchronized(PRESENT_SYNC){
			    			boolean isDiscountScore = false;
			    			int isBirthdayEx = 0;
			    			
			    			//设置表单无效标记
					    	if( isValidateToken == 1){
					    		// The token is checked and reset under the lock, so only one of
					    		// two identical submissions gets past it.
					    		if( tokemProcessor.isTokenValid(request, "mb.viewpresent.TOKEN", true)== false ){
					    			isRegister = false;
					    			message = "token验证失败！"; 
					    		}
					    	}
					    	
		    				//判断生日折扣
				    		if( isRegister && isDiscount == 1 ){
				    			// The birthday discount again requires the gift flag and a rate
				    			// strictly between 0 and 100.
				    			if( actionPresentBean.getDiscountRate() > 0 && actionPresentBean.getDiscountRate() < 100 ){
				    				borndate = DateUtil.formatDate(readerBean.getRdborndate());
				    				if( borndate.length() == 10 ){
				    					Timestamp curBorndateTime = DateUtil.changeTimestamp(borndate+" 00:00:00");
				    					
				    					String borndateMonth = DateUtil.getShortMonthFromTime(curBorndateTime);
				    					
				    					String curMonth = DateUtil.getShortMonthFromTime(now);
				    					
				    					//生日在当月才处理
				    					if( borndateMonth.equals(curMonth) ){
				    						
				    						if( isBirthdayCancel == 1 ){
				    							// In the birth month, isBirthdayCancel 1 waives the
				    							// minimum-score check below.
				    							isBorndateMonth = true;
				    						}
				    						
				    						NetOfficeConfig.getExchangeNum();
				    						String year = DateUtil.getYearFromTime(now);
				    						
				    						// Here any birthday record this year that is not
				    						// cancelled counts, so an expired birthday exchange
				    						// still uses up the yearly discount.
				    						String limit = "is_birthday_ex = 1 AND state !=3 AND rdid = '"+readerBean.getRdid()+"' AND TO_CHAR(create_time,'YYYY') = '"+year+"'";
				    						//查询该读者的生日免费兑换数量
				        					Collection exPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeans("create_time", "DESC", limit);
				        					if( exPresentBeans.size() < 1){
				        						//免费可折扣
				        						double discountScore = Arith.div(score*actionPresentBean.getDiscountRate(),(double)100,0);
				        						// Example: a score of 250 at rate 60 gives
				        						// Arith.div(15000, 100, 0) = 150.
				        						score = new Double(discountScore).intValue();
				        						scoreMsg = "生日折扣率："+actionPresentBean.getDiscountRate()+"％。";
				        						
				        						isDiscountScore = true;
				        						isBirthdayEx = 1;
				        					}
				    					}
				    				}
				    			}
				    		}
				    		
			    			String today = DateUtil.formatDate(now);
			    			
				    		//计算该图书馆当前可用的积分兑换减半规则
				    		actionPresentBean.setIsScoreHalve(0);
				    		actionPresentBean.setScoreHalveNum(0);
				    		actionPresentBean.setScoreHalveLimitNum(0);
				    		// Newest active rule for the gift's library, as in the other branches.
				    		String limit2 = "libcode = '"+actionPresentBean.getLibcode()+"' AND state = 1 AND TO_CHAR(start_date, 'YYYY-MM-DD') <= '"+today+"' AND TO_CHAR(end_date, 'YYYY-MM-DD') >= '"+today+"'";
				    		int totalNumber = DAOFactory.getActionPresentDAO().getNumberOfActionScoreExchangeBeansLimit(limit2);
				    		Collection actionScoreExchangeBeans = DAOFactory.getActionPresentDAO().getActionScoreExchangeBeans(0, totalNumber, "create_time", "DESC", limit2);
				    		Iterator actionScoreExchangeIter = actionScoreExchangeBeans.iterator();
				    		
				    		if( actionScoreExchangeIter.hasNext() ){
				    			ActionScoreExchangeBean actionScoreExchangeBean = (ActionScoreExchangeBean)actionScoreExchangeIter.next();
				    			
				    			//查询该减半规则下的限额量
				    			String sql = "halve_rule_id = "+actionScoreExchangeBean.getId()+" AND state IN (0, 1)"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '"+DateUtil.formatDate(actionScoreExchangeBean.getStartDate())+"'"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '"+DateUtil.formatDate(actionScoreExchangeBean.getEndDate())+"'";
				    			int num = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql);
				    			
				    			// Remaining places clamped at 0, so an overrun never shows as
				    			// negative.
				    			int num2 = actionScoreExchangeBean.getHalveLimitNum()-num;
				    			if( num2 < 0 ){
				    				num2 = 0;
				    			}
				    			
				    			String sql2 = "rdid = '"+readerBean.getRdid()+"' AND halve_rule_id = "+actionScoreExchangeBean.getId()+" AND state IN (0, 1)"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '"+DateUtil.formatDate(actionScoreExchangeBean.getStartDate())+"'"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '"+DateUtil.formatDate(actionScoreExchangeBean.getEndDate())+"'";
				    			int num3 = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql2);
				    			
				    			//剩余名额大于0，并且减半规则次数大于已用减半次数，才可用
			    				if( !isDiscountScore && num2 > 0 && actionScoreExchangeBean.getHalveLimitTimes() > num3) {
				    				// Applied only without a birthday price, with places left, and
				    				// with the reader below halveLimitTimes within the rule's
				    				// dates.
				    				halveRuleId = actionScoreExchangeBean.getId();
				    				actionPresentBean.setIsScoreHalve(1);
				    				actionPresentBean.setHalveContent(actionScoreExchangeBean.getName());
				    				actionPresentBean.setScoreHalveNum(num2);
				    				actionPresentBean.setScoreHalveLimitNum(actionScoreExchangeBean.getHalveLimitTimes());
				    			}
				    		}
				    		
			    			//平台积分减半
			    			if( isRegister && !isDiscountScore && actionPresentBean.getIsScoreHalve() == 1){
			    				// Example: a price of 120 becomes Arith.div(6000, 100, 0) = 60.
			    				double discountScore = Arith.div(score*50,(double)100,0);
	    						score = new Double(discountScore).intValue();
	    						scoreMsg = "积分兑换活动减半("+actionPresentBean.getHalveContent()+")";
	    						isScoreHalve = 1;
			    			}
				    		
					    	int readerScore = CommonUtil.getReaderScore(readerBean.getRdid());
					    	
					    	String inventorySql = "rdid = '"+readerBean.getRdid()+"' AND state = 0";
					    	
					    	String registerSql = "present_id = "+actionPresentBean.getId()+" AND state IN (0, 1)";
					    	// Active records for this gift, subtracted from inventoryNum by the
					    	// stock check.
					    	int registerNum =  DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(registerSql);
					    	
					    	//判断当前是否到了兑换开始时间
					    	if( now.before(actionPresentBean.getExchangeStartDate()) && isRegister ){
					    		// From here on, the first failing check keeps its message because
					    		// each later check requires isRegister.
					    		isRegister = false;
					    		message = "当前还未到兑换开始时间！";
					    	}
					    	
					    	//判断当前是否过兑换结束时间
					    	if( now.after(actionPresentBean.getExchangeEndDate()) && isRegister ){
					    		isRegister = false;
					    		message = "当前礼品已经过了兑换有效期！";
					    	}
					    	
					    	//判断当前礼品状态
					    	if( actionPresentBean.getState() == 0 && isRegister ){
					    		isRegister = false;
					    		message = "当前礼品状态为无效，不允许兑换登记！";
					    	}
					    	
					    	//判断积分最小限制
					    	if( readerScore < curMinScore && isRegister ){
					    		
					    		//本月生日不做积分限制判断
								if( !isBorndateMonth){
									// Refused only outside a waived birth month.
									isRegister = false;
						    		message = "对不起，读者当前积分为"+readerScore+"，低于最低积分要求，不允许兑换登记！";
								}
					    	}
					    	
					    	//判断兑换是否足够
					    	if( actionPresentBean.getInventoryNum()-registerNum < 1 && isRegister ){
					    		// Example: inventoryNum 5 with 5 active records gives 0, which
					    		// refuses.
					    		isRegister = false;
					    		message = "对不起，当前礼品剩余数量为０，不允许兑换登记！";
					    	}
					    	
					    	//判断积分余额＋可用积分<礼品需要兑换积分，则不可兑换登记
					    	if( (readerScore-keepBaseScore) < score && isRegister ){
					    		// Example: balance 300, floor 50, price 260 gives 250 < 260, which
					    		// refuses.
					    		isRegister = false;
					    		message = "读者当前的积分："+readerScore+"，不够兑换登记！"+((keepBaseScore>0)?"（平台要求保留原始积分："+keepBaseScore+"）":"");
					    	}
					    	
					    	//（1为限定本馆读者 2限定读者类型）如IsReaderLimit＝1，则需要判断读者是否是本馆读者，否则不允许兑换登记
					    	if( actionPresentBean.getIsReaderLimit() == 1 && isRegister  ){
					    		// Library restriction: the reader's home library must equal the
					    		// gift's library code.
					    		if( !readerBean.getRdlib().equals(actionPresentBean.getLibcode())){
					    			isRegister = false;
						    		message = "对不起，当前礼品限定本馆读者兑换，您不是本馆读者，不允许兑换登记！";
								}
					    	}
					    	
					    	//如IsReaderLimit＝２，则需要判断LimitRdtypes读者类型，否则不允许兑换登记
					    	if( actionPresentBean.getIsReaderLimit() == 2 && isRegister  ){
					    		
					    		// An empty limitRdtypes yields no match, so every reader is
					    		// refused.
					    		String[] readerTypeArray = StringUtil.getStringArray(limitRdtypes, ";");
					    		
					    		String curRdtype = readerBean.getRdtype();
					    		if( curRdtype == null ){
					    			curRdtype = "";
					    		}
					    		
					    		boolean isFind = false;
					    		
					    		if( readerTypeArray != null && readerTypeArray.length != 0 ){
					    			for( int i = 0;i<readerTypeArray.length;i++){
					    				String rdtype = readerTypeArray[i];
					    				if( curRdtype.equals(rdtype) ){
					    					isFind = true;
					    					break;
					    				}
					    			}
					    		}
					    		
					    		if( !isFind ){
					    			isRegister = false;
						    		message = "对不起，当前礼品限定读者类型，不允许兑换登记！";
					    		}
					    	}
					    	
					    	//ExchangeLimitNum>=1时要判断是否够兑换限制数量
							if(actionPresentBean.getExchangeLimitNum() >= 1 && isRegister){
								// Unlike registerPresent, this counts states 0 and 1 explicitly,
								// so any record outside those states frees a slot.
								String limit = "present_id = "+id+" AND rdid = '"+readerBean.getRdid()+"' AND state IN (0, 1)";
								Collection exPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeans("create_time", "DESC", limit);
								
								if(actionPresentBean.getExchangeLimitNum() == 1 && exPresentBeans.size() != 0){
									isRegister = false;
									message = "当前礼品限制每读者兑换数量为１份，您已经有登记记录，不允许继续登记！";
								}
								
								if(actionPresentBean.getExchangeLimitNum() > 1 && exPresentBeans.size() >= actionPresentBean.getExchangeLimitNum()){
									isRegister = false;
									message = "当前礼品每读者兑换限制最大数量："+actionPresentBean.getExchangeLimitNum()+"份，您已经登记已满，不允许继续登记！";
								}
							}
					    	
					    	if( isRegister ){
					    		try{
					    			// Same record as registerPresent: state 0, the final price,
					    			// and the halve and birthday markers.
					    			DAOFactory.getActionPresentDAO().createExPresent(
									  	libcode,
									  	id,
									  	score,
									  	readerBean.getRdid(),
									  	now,
									  	now,
									  	readerBean.getRdid(),
									  	0,
									  	exchangeRemark,
									  	isScoreHalve,
									  	halveRuleId,
									  	isBirthdayEx);
						    		
					    			// Reloaded for the title and receive-date settings after the
					    			// insert.
					    			actionPresentBean = DAOFactory.getActionPresentDAO().getBean(id);
					    			
					    			String presentName = actionPresentBean.getTitle();
					    			
					    			//更新读者积分
				    				if( readerBean.getUserFlag() == 1 ){
				    					// The flag picks the full or temporary reader table,
				    					// matching where the reader was loaded from.
				    					DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(),-score);
				    				}else{
				    					DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(),-score);
				    				}
					    			
					    			// Logged as type 201 with the negative amount, as in
					    			// registerPresent.
					    			String content = "兑换礼品扣分，礼品名称："+presentName+"（"+(-score)+"分）"+scoreMsg;
					    			
					    			//记录积分日志
					    			DAOFactory.getIntegralLogDAO().create(
										libcode,
										readerBean.getRdid(),
										readerBean.getRdname(),
										readerBean.getUserFlag(),
										"201",
										0,
										-score,
										content,
										"SYSTEM",
										createIp,
										now);
					    			
					    			isSuccess = 1;
					    			
					    			//如果是动态截止时间，则动态计算截止时间
					    			if( actionPresentBean.getReceiveDateType() == 1){
					    				//动态设定截止日期
					    				receiveEndDate = DateUtil.getAddDateString(today, actionPresentBean.getReceiveDateNum());
					    			}
					    			
					    			
					    			message = "礼品兑换登记成功！扣除积分："+score+"，"+scoreMsg+"请于领取截止时间："+receiveEndDate+"之前到"+receiveSite+"领取礼品，过期将视为兑换不成功，扣除的积分将自动返回。";
					    		}catch(Exception e){
					    			 message = "登记失败："+e.toString();
					    		}

					    	}
			    		}
			    	}
			    }
			    		    
				// After any registration attempt the page data is rebuilt: categories for the
				// gift's library, then fresh registered and received counts that include a record
				// just created.
				Collection presentCategoryBeans = DAOFactory.getIntegralActCategoryDAO().getPresentCategoryBeansByLibcode(libcode);
				
    			String registerSql = "present_id = "+actionPresentBean.getId()+" AND state IN (0, 1)";
		    	int registerNum =  DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(registerSql);
		    	
		    	String receiveSql = "present_id = "+actionPresentBean.getId()+" AND state = 1";
	    		int receiveNum =  DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(receiveSql);
		    	
		    	actionPresentBean.setRegisterNum(registerNum);
		    	actionPresentBean.setReceiveNum(receiveNum);
		    	// The halve flag is reset and then set again only from the rule lookup, so the
		    	// notice reflects today's rule rather than the eligibility worked out during
		    	// registration.
		    	actionPresentBean.setIsScoreHalve(0);
		    	
		    	
		    	
		    	String today = DateUtil.formatDate(now);
		    	
		    		//查询该图书馆当前可用的积分兑换减半规则
	    			String limit2 = "libcode = '"+actionPresentBean.getLibcode()+"' AND state = 1 AND TO_CHAR(start_date, 'YYYY-MM-DD') <= '"+today+"' AND TO_CHAR(end_date, 'YYYY-MM-DD') >= '"+today+"'";
		    		int totalNumber2 = DAOFactory.getActionPresentDAO().getNumberOfActionScoreExchangeBeansLimit(limit2);
		    		Collection actionScoreExchangeBeans = DAOFactory.getActionPresentDAO().getActionScoreExchangeBeans(0, totalNumber2, "create_time", "DESC", limit2);
		    		Iterator actionScoreExchangeIter = actionScoreExchangeBeans.iterator();
		    		
		    		if( actionScoreExchangeIter.hasNext() ){
		    			ActionScoreExchangeBean actionScoreExchangeBean = (ActionScoreExchangeBean)actionScoreExchangeIter.next();
		    			
		    			//查询该减半规则下的限额量
		    			String sql = "halve_rule_id = "+actionScoreExchangeBean.getId()+" AND state IN (0, 1)"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') >= '"+DateUtil.formatDate(actionScoreExchangeBean.getStartDate())+"'"+" AND TO_CHAR(create_time, 'YYYY-MM-DD') <= '"+DateUtil.formatDate(actionScoreExchangeBean.getEndDate())+"'";
		    			// Places used within the rule's own date window.
		    			int num = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(sql);
		    			
		    			// Clamped at 0: a limit of 50 with 55 uses shows 0 remaining.
		    			int num2 = actionScoreExchangeBean.getHalveLimitNum()-num;
		    			if( num2 < 0 ){
		    				num2 = 0;
		    			}
		    			
		    			double discountScore = Arith.div(actionPresentBean.getScore()*50,(double)100,0);
			    		int score2 = new Double(discountScore).intValue();
			    		actionPresentBean.setIsScoreHalve(1);
			    		// The notice gives the rule name, the half score, the remaining places and
			    		// the rule dates as HTML. For example, score 300 with 40 of 100 places
			    		// used shows 150 and 60.
			    		actionPresentBean.setHalveContent("兑换减半: <b>"+actionScoreExchangeBean.getName()+"</b><br/>兑换积分: <font color=\"#ff641a\"><b>"+score2+"</b></font>"+"<br/>剩余名额: <font color=\"#ff641a\"><b>"+num2+"</b></font>"+"<br/>兑换日期: <b>"+DateUtil.formatDate(actionScoreExchangeBean.getStartDate())+"~"+DateUtil.formatDate(actionScoreExchangeBean.getEndDate())+"</b>");
		    		}
				
		    	target = "viewPresent";
				request.setAttribute("Message",message);
				request.setAttribute("ActionPresentBean",actionPresentBean);
				request.setAttribute("PresentCategoryBeans",presentCategoryBeans);
				request.setAttribute("IsSuccess",Integer.valueOf(isSuccess));
		    	
		    }else if( actionCmd.equals("listExPresent")){
		    	
		    	// Only picks the view; its data is fetched separately, for example through
		    	// getMyExPresentJson.
		    	target = "listExPresent";
		    	
		    }else if( actionCmd.equals("getMyExPresentJson") ){
		    	// Paged JSON list of the token reader's exchanges, 5 rows per page by default.
		    	int offset = ParamUtil.getParameterInt(request,"offset",0);
		    	int rows = ParamUtil.getParameterInt(request,"rows",5);
		    	
		    	String loginToken = request.getHeader("X-Auth-Token");
		    	if( loginToken == null ){
		    		loginToken = "";
		    	}	
		    	
			    ReaderBean readerBean = null;
			    
			    String message = "";
			    int state = 0;
			    int totalBeans = 0;
			    
			    JSONArray jsonArray = new JSONArray();
			    if( loginToken.length() != 0){
			    	
			    	//验证Token
			    	if( JWTTokenServiceUtil.verifyToken(loginToken) ){
			    		
			    		String tokenRdid = JWTTokenServiceUtil.getRdidByToken(loginToken);
			    		if( tokenRdid == null ){
			    			tokenRdid = "";
			    		}
			    		try{
				    		if( tokenRdid.length() != 0 ){
				    			// Same cache key as registerPresent, but entries here live 30
				    			// minutes.
				    			readerBean = (ReaderBean)BmsCache.getTimeObject("SessionReaderBean_"+tokenRdid);
					    		if( readerBean == null ){
					    			// There is no temporary-table fallback here: if getBean
					    			// throws, the catch below leaves state 0 and the token-failure
					    			// reply is sent.
					    			readerBean = DAOFactory.getReaderDAO().getBean(tokenRdid);
					    			readerBean.setUserFlag(1);
						    		BmsCache.putTimeObject("SessionReaderBean_"+tokenRdid, readerBean, 30*60*1000L);
					    		}
					    		
					    		state = 1;
				    		}else{
				    			message = "token失效！请重新登录。";
				    		}
			    		}catch(Exception e){
			    			
			    		}
			    	}else{
			    		message = "token失效！请重新登录。";
			    	}
			    }
			    
			    // The failure reply keeps the list shape, with offset and total 0 and an empty
			    // string for exPresents.
			    if( state == 0){
			    	JSONObject json = new JSONObject();
			    	json.put("state",state);
			    	json.put("offset",0);
			    	json.put("total",0);
			    	json.put("message",message);
			    	json.put("exPresents","");
			    	
			    	response.setStatus(HttpServletResponse.SC_OK);
					
					response.setContentType("text/plain; charset=UTF-8");
					
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					
					return null;
			    }
			    
			    if( readerBean != null ){
			    	String rdid = readerBean.getRdid();
			    	
			    	String limit = "rdid = '"+rdid+"'";
			    	// The total covers all of this reader's exchanges in every state.
			    	totalBeans = DAOFactory.getActionPresentDAO().getNumberOfExPresentBeansLimit(limit);
			    	
			    	// An offset past the total throws to the outer catch, so this JSON endpoint
			    	// then answers with the index forward instead of JSON.
			    	if( offset > totalBeans ){
			    		throw new BadInputException("The offset 参数不允许大于记录总数.");
			    	}
			    	
			    	String sort = "create_time";
			    	String order = "DESC";
			    	Collection actionExPresentBeans = DAOFactory.getActionPresentDAO().getExPresentBeansLimit(offset, rows, sort, order, limit);
			    	Iterator exPresentIter = actionExPresentBeans.iterator();
			    	while( exPresentIter.hasNext() ){
			    		ActionExPresentBean exPresentBean = (ActionExPresentBean)exPresentIter.next();
			    		
			    		int presentId = exPresentBean.getPresentId();
			    		
			    		String stateName = "";
			    		
			    		// State names: 0 registered, 1 received, 2 expired uncollected, 3
			    		// cancelled; any other value gets an empty name.
			    		if( exPresentBean.getState() == 0 ){
			    			stateName = "登记";
			    		}else if( exPresentBean.getState() == 1 ){
			    			stateName = "已领取";
			    		}else if( exPresentBean.getState() == 2 ){
			    			stateName = "过期未取";
			    		}else if( exPresentBean.getState() == 3 ){
			    			stateName = "已取消";
			    		}
			    		
			    		
						// A missing gift leaves title and image unset instead of failing the whole
						// list.
						try{
							ActionPresentBean presentBean = DAOFactory.getActionPresentDAO().getBean(presentId);
							exPresentBean.setPresentTitle(presentBean.getTitle());
							exPresentBean.setPresentImageFilename(presentBean.getImageFilename());
						}catch(Exception e){
							
						}
						
			    		JSONObject exJson = new JSONObject();
			    		exJson.put("id",exPresentBean.getId());
			    		// Titles are cut to 25 characters for the mobile list.
			    		exJson.put("presentTitle",StringUtil.getShorterString(exPresentBean.getPresentTitle(),25));
			    		exJson.put("presentId",exPresentBean.getPresentId());
			    		exJson.put("score",exPresentBean.getScore());
			    		exJson.put("state",exPresentBean.getState());
			    		exJson.put("stateName",stateName);
			    		exJson.put("createTime",DateUtil.formatTime(exPresentBean.getCreateTime()));
			    		// A receive time is sent only for received records; all others get an
			    		// empty string.
			    		exJson.put("receiveTime",exPresentBean.getState()==1?DateUtil.formatTime(exPresentBean.getReceiveTime()):"");
			    		jsonArray.add(exJson);
			    	}
			    }
			    	
			    JSONObject json = new JSONObject();
				json.put("state",state);
				json.put("offset",offset);
				json.put("total",totalBeans);
		    	json.put("message",message);
		    	json.put("exPresents",jsonArray);
		    	
		    	response.setStatus(HttpServletResponse.SC_OK);
				
				response.setContentType("text/plain; charset=UTF-8");
				
				PrintWriter out = response.getWriter();
				out.print(json.toString());
				out.close();
				
				return null;
		    }else if( actionCmd.equals("cancelExPresent") ){
		    	
		    	// Cancels one of the token reader's exchanges and refunds its points. id defaults
		    	// to 0 when the parameter is absent.
		    	int id = ParamUtil.getParameterInt(request,"id",0);
		    	
		    	String loginToken = request.getHeader("X-Auth-Token");
		    	if( loginToken == null ){
		    		loginToken = "";
		    	}	
		    	
			    ReaderBean readerBean = null;
			    
			    String message = "";
			    // Starts at 2. A missing or unverifiable token leaves it there and readerBean
			    // null, so that request skips the block below and reaches the final reply with
			    // state 2 and the token message.
			    int state = 2;
			    
			    if( loginToken.length() != 0){
			    	
			    	//验证Token
			    	if( JWTTokenServiceUtil.verifyToken(loginToken) ){
			    		
			    		String tokenRdid = JWTTokenServiceUtil.getRdidByToken(loginToken);
			    		if( tokenRdid == null ){
			    			tokenRdid = "";
			    		}
			    		
			    		try{
				    		if( tokenRdid.length() != 0 ){
				    			readerBean = (ReaderBean)BmsCache.getTimeObject("SessionReaderBean_"+tokenRdid);
					    		if( readerBean == null ){
					    			try{
					    				readerBean = DAOFactory.getReaderDAO().getBean(tokenRdid);
					    				readerBean.setUserFlag(1);
					    			}catch(Exception e){
					    				// A reader missing from the full table is looked up in the
					    				// temporary table; if that also throws, the surrounding
					    				// catch ends token handling.
					    				readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(tokenRdid);
					    			}
					    			// Cached for 30 minutes under the shared reader key.
					    			BmsCache.putTimeObject("SessionReaderBean_"+tokenRdid, readerBean, 30*60*1000L);
					    		}
					    		
					    		state = 1;
				    		}else{
				    			message = "token失效！请重新登录。";
				    		}
			    		}catch(Exception e){
			    			
			    		}
			    		
			    	}else{
	    				message = "token失效！请重新登录。";
	    			}
			    }
			    
			    if( state == 0){
			    	JSONObject json = new JSONObject();
			    	json.put("state",state);
			    	json.put("message",message);
			    	
			    	response.setStatus(HttpServletResponse.SC_OK);
					
					response.setContentType("text/plain; charset=UTF-8");
					
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					
					return null;
			    }
		    	
			    if( readerBean != null ){
			    	
			    	String rdid = readerBean.getRdid();
			    	
			    	// Cancellation holds the same lock as registration, so a refund cannot
			    	// interleave with an exchange check in this JVM.
			    	synchronized(PRESENT_SYNC){
			    	try{
			    		// The record, its gift and the gift's library are loaded first; a failed
			    		// lookup goes to the catch below with its text as the message.
			    		ActionExPresentBean exPresentBean = DAOFactory.getActionPresentDAO().getExPresentBean(id);
						ActionPresentBean presentBean = DAOFactory.getActionPresentDAO().getBean(exPresentBean.getPresentId());
						String presentName = presentBean.getTitle();
						String libcode = presentBean.getLibcode();
						
						// Only the record's owner may cancel. Received, expired and already
						// cancelled records each get their own refusal, and any other state value
						// reaches the cancel branch.
						if( exPresentBean.getRdid().equals(rdid) ){
							if( exPresentBean.getState() == 1 ){
								message = "礼品兑换记录处于已领取状态，不允许取消！";
							}else if( exPresentBean.getState() == 2 ){
								message = "礼品兑换记录处于过期未领状态，不允许取消！";
							}else if( exPresentBean.getState() == 3 ){
								message = "礼品兑换记录处于取消状态，不允许重复取消！";
							}else{
								// The state is set to 3 before the refund. The refund is the score
								// stored on the record, which already includes any birthday or
								// halve price, so a halved exchange that charged 150 refunds 150.
								DAOFactory.getActionPresentDAO().updateExPresentState(id,3);
								state = 1;
					    		message = "取消成功！";
					    		
					    		//更新礼品读者积分
								if( readerBean.getUserFlag() == 1 ){
									DAOFactory.getReaderDAO().updateReaderScore(readerBean.getRdid(),exPresentBean.getScore());
								}else{
									DAOFactory.getTmpReaderDAO().updateReaderScore(readerBean.getRdid(),exPresentBean.getScore());
								}
								
								// The log row below records the positive refund under type 211,
								// using the gift's library rather than the reader's.
								String content = "取消兑换礼品返还积分，礼品名称："+presentName+"（"+(exPresentBean.getScore())+"分）";
					    			
					    		//记录积分日志
					    		DAOFactory.getIntegralLogDAO().create(
									libcode,
									readerBean.getRdid(),
									readerBean.getRdname(),
									readerBean.getUserFlag(),
									"211",
									0,
									exPresentBean.getScore(),
									content,
									"SYSTEM",
									createIp,
									now);
							}
						}else{
							message = "当前记录不属于您的，您没有权限取消！";
						}
					}catch(Exception e){
						// Any exception in lookup, state change, refund or logging becomes the
						// message.
						message = "取消记录失败："+e.toString();
					}
			    	}
			    }
				
				
			    JSONObject json = new JSONObject();
		    	json.put("state",state);
		    	json.put("message",message);
		    	
		    	response.setStatus(HttpServletResponse.SC_OK);
				
				response.setContentType("text/plain; charset=UTF-8");
				
				PrintWriter out = response.getWriter();
				out.print(json.toString());
				out.close();
				
				return null;
		    }else if( actionCmd.equals("viewDateSign") ){
		    	
		    	// Daily sign-in page. An actionCmd of sign performs the sign-in, sessionRdid names
		    	// the reader whose shared link was opened, and libraryId is remembered in the
		    	// session.
		    	String cmd = ParamUtil.getParameter(request,"actionCmd");
		    	
		    	String content = ParamUtil.getParameter(request, "content");
	    		String sessionRdid = ParamUtil.getParameter(request, "sessionRdid");
	    		String libraryId = ParamUtil.getParameter(request, "libraryId");
	    		
	    		ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				
	    		String sessionVisitReader = (String)session.getAttribute("SessionVisitReader");
	    		if( sessionVisitReader == null ){
					sessionVisitReader = "";
				}
	    		
	    		// Flagged values are blanked rather than rejected; a blank sessionRdid skips share
	    		// crediting later.
	    		if( StringUtil.isForbiddenString(sessionRdid) ){
				   	sessionRdid = "";
				}
				  
				if( StringUtil.isForbiddenChar(sessionRdid) ){
				   	sessionRdid = "";
				}
				
				if( StringUtil.isForbiddenString(libraryId) ){
				   	libraryId = "";
				}
				  
				if( StringUtil.isForbiddenChar(libraryId) ){
				   	libraryId = "";
				}
				
				// Filtered here, but the share branch overwrites content with its own log text
				// before using it.
				content = StringUtil.filterForbiddenString(content);
				
				// Visit logging happens once per session per reader. The first visit logs and
				// stores the reader id, and later visits log again only when a different reader is
				// in the session.
				if( sessionVisitReader.length() != 0 ){
					try{
			    		if( readerBean != null ){
			    			
			    			//判断是否是同一个读者
			    			if( !readerBean.getRdid().equals(sessionVisitReader) ){
			    				//记录访问信息
			    				SystemUtil.createVisitLog(readerBean.getRdid(), createIp, now);
			    				session.setAttribute("SessionVisitReader",readerBean.getRdid());
			    			}
				    	}
					}catch(Exception e){
						
					}
					
				}else{
					//表明第一次访问
					try{
			    		if( readerBean != null ){
			    			
			    			//记录访问信息
			    			SystemUtil.createVisitLog(readerBean.getRdid(), createIp, now);
		    				session.setAttribute("SessionVisitReader",readerBean.getRdid());
			    		}
					}catch(Exception e){
						
					}
					
				}
				
				// The page URL is rebuilt from scheme, host, path and query string for the view.
				String url = request.getScheme() + "://" + request.getServerName() + request.getRequestURI() + "?" + request.getQueryString();
				
		    	int seriesDateSignNum = 0;
		    	int totalDateSignNum = 0;
		    	int totalSignNum = 0;
		    	int readHours = 0;
		    	int isSignSuccess = 0;
		    	int isRegisterFail = 0;
		    	int isSign = 0;
		    	
		    	String today = DateUtil.formatDate(now);
				
		    	// Each day runs from today 00:00 up to tomorrow 00:00, so the BETWEEN ranges below
		    	// cover one calendar day.
		    	String tomorrow = DateUtil.getAddDateString(today,1);	
		    	
		    	String message = "";
		    	
		    	//记录SessionLibraryId
		    	if( libraryId.length() != 0 ){
		    		// Stored only when given, so an earlier library choice survives pages opened
		    		// without the parameter.
		    		session.setAttribute("SessionLibraryId",libraryId);
		    	}
		    	
		    	// Empty by default so the view gets a collection even when the queries below
		    	// throw.
		    	Collection otherReaderLogBeans = new ArrayList();
		    	
		    	try{
		    	
			    	if( readerBean != null ){
				    	// Sign-ins are integral log rows of type 220; any such row today marks the
				    	// session reader as signed.
				    	String limit = "rdid = '"+readerBean.getRdid()+"'"+" AND create_time BETWEEN TO_DATE('"+today+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"+" AND TO_DATE('"+tomorrow+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"+" AND log_type = '220'";
				    	
				    	int signNum = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(limit);
				    	// The bean is stored back in the session so later pages see the flag.
				    	if( signNum > 0 ){
				    		//今天已经签到了
				    		readerBean.setIsSign(1);
				    		//更新readerBean的状态到session
			    			session.setAttribute("SessionReaderBean",readerBean);
				    	}
				    }
			    	if( cmd.equals("sign") ){
		    			if( readerBean != null ){
		    				String libcode = readerBean.getRdlib();
		    				String rdid = readerBean.getRdid();
		    				
		    				String limit = "rdid = '"+rdid+"'"+" AND create_time BETWEEN TO_DATE('"+today+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"+" AND TO_DATE('"+tomorrow+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"+" AND log_type = '220'";
					    	
					    	int signNum = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(limit);
					    	// Rechecked inside the sign command, so a second sign-in the same day
					    	// gets the already-signed message instead of points.
					    	if( signNum == 0 ){
					    		//今天还未签到
					    		//查询签到加分
					    		int scores = DAOFactory.getPIntegralDAO().getDateSignScore(libcode);
					    		
					    		//是否每日递增
					    		int isDateSignIncrease = DAOFactory.getPIntegralDAO().getIsDateSignIncrease(libcode);
					    		// With daily increase on, the library's base sign-in score is
					    		// multiplied by the streak length.
					    		if( isDateSignIncrease == 1 ){
					    			//递增
					    			//查询其前面签到日期记录
					    			String limit2 = "rdid = '"+rdid+"' AND log_type = '220'";
					    			Collection integralLogBeans = DAOFactory.getIntegralLogDAO().getIntegralLogBeansByLimit("create_time", "DESC", limit2);
					    			
					    			String seriesDate = today;
					    			int seriesSignNum = 1;
					    			Iterator logIter = integralLogBeans.iterator();
					    			// Streak walk, newest first, before today's row exists. With
					    			// today the 5th and earlier sign-ins on the 4th, 3rd and 1st,
					    			// the 4th and the 3rd each extend the chain and the 1st breaks
					    			// it, giving 3 counting today.
					    			while( logIter.hasNext() ){
					    				IntegralLogBean logBean = (IntegralLogBean)logIter.next();
					    				Timestamp createTime = logBean.getCreateTime();
					    				String createDate = DateUtil.formatDate(createTime);
					    				
					    				String nextDate = DateUtil.getAddDateString(createDate,1);	
					    				if( !nextDate.equals(seriesDate) ){
					    					break;
					    				}
					    				
					    				seriesSignNum++;
					    				
					    				seriesDate = createDate;
					    			}
					    			
					    			System.out.println("seriesSignNum:"+seriesSignNum);
					    			
					    			//连续签到最多按7天递增
					    			if( seriesSignNum > 0 ){
					    				// The multiplier is capped at 7: base 2 with a 3-day
					    				// streak gives 6, and a 10-day streak gives 14.
					    				// seriesSignNum starts at 1, so the outer check always
					    				// passes.
					    				if( seriesSignNum < 7){
					    					scores = scores*seriesSignNum;
					    				}else{
					    					scores = scores*7;
					    				}
					    			}
					    			
					    		}
					    		
					    		String logContent = "每日签到，增加积分："+scores;
					    		//更新积分
			    				if( readerBean.getUserFlag() == 1 ){
			    					DAOFactory.getReaderDAO().updateReaderScore(rdid,scores);
			    				}else{
			    					DAOFactory.getTmpReaderDAO().updateReaderScore(rdid,scores);
			    				}
					    		
								//记录积分日志
					    		DAOFactory.getIntegralLogDAO().create(
									libcode,
									rdid,
									readerBean.getRdname(),
									readerBean.getUserFlag(),
									"220",
									0,
									scores,
									logContent,
									"SYSTEM",
									createIp,
									now);
								
								// The message is extended below with yesterday's share credits.
								message = "签到成功！获取签到积分："+scores+"个，";
								
								isSignSuccess = 1;
								
								// The session copy is updated so the page and later requests show
								// today as signed.
								readerBean.setIsSign(1);
								//更新readerBean的状态到session
				    			session.setAttribute("SessionReaderBean",readerBean);
				    			
								Timestamp nowTime = DateUtil.getCurrentCNTimestamp();
								String todayStr = DateUtil.formatDate(nowTime); 
								String yestoday = DateUtil.getAddDateString(todayStr,-1);
								
								
								// Yesterday's share credits: the sum of positive type 223 scores
								// for this reader and library from yesterday 00:00 up to today
								// 00:00.
								String limit2 = "create_time BETWEEN TO_DATE('"+yestoday+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"
									+" AND TO_DATE('"+todayStr+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"
									+" AND rdid = '"+rdid+"' AND log_type = '223' AND scores > 0 AND libcode = '"+libcode+"'";
								int totalActScore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit2);
								
								message=message+"昨天成功分享，获取积分"+totalActScore+"个。";
					    	}else{
					    		//今天已经签到了
					    		message = "对不起，您已经签到过了。";
					    	}
		    			}
				    	// A sign command without a session reader only gets a not-logged-in
				    	// message.
				    	if( readerBean == null ){
				    		message = "对不起，您还未登录。";
				    	}
		    		}
			    	
			    	if( readerBean != null ){
				    	String rdid = readerBean.getRdid();
			    		
				    	
				    	
				    	String todayLimit = "rdid = '"+rdid+"'"+" AND create_time BETWEEN TO_DATE('"+today+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"+" AND TO_DATE('"+tomorrow+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"+" AND log_type = '220'";
				    	// isSign for the view, computed after any sign-in above, so a fresh
				    	// sign-in shows as signed.
				    	int signNum = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(todayLimit);
				    	if( signNum != 0 ){
				    		isSign = 1;
				    	}
				    	
				    	//查询其前面签到日期记录
				    	String limit = "rdid = '"+rdid+"' AND log_type = '220'";
				    	Collection integralLogBeans = DAOFactory.getIntegralLogDAO().getIntegralLogBeansByLimit("create_time", "DESC", limit);
				    	System.out.println("integralLogBeans size:"+integralLogBeans.size());
				    	String seriesDate = today;
				    	Iterator logIter = integralLogBeans.iterator();
				    	// Streak for display, including today. Rows on the current chain date are
				    	// counted and skipped, each row on the day before extends the chain, and
				    	// the first gap stops it. Sign-ins on the 5th, 4th and 3rd give 3; extra
				    	// rows on one day each add 1.
				    	while(logIter.hasNext()){
				    		IntegralLogBean logBean = (IntegralLogBean)logIter.next();
		    				Timestamp createTime = logBean.getCreateTime();
		    				String createDate = DateUtil.formatDate(createTime);
		    				
		    				if( createDate.equals(seriesDate) ){
		    					seriesDateSignNum++;
		    					continue;
		    				}
		    				
		    				String nextDate = DateUtil.getAddDateString(createDate,1);	
		    				if( !nextDate.equals(seriesDate) ){
		    					break;
		    				}else{
		    					seriesDateSignNum++;
		    				}
		    				
		    				seriesDate = createDate;
				    	}
				    	
				    	// Total is every sign-in row the reader has, regardless of streak.
				    	totalDateSignNum = integralLogBeans.size();
			    	}
			    	
			    	String todayLimit = "create_time BETWEEN TO_DATE('"+today+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"+" AND TO_DATE('"+tomorrow+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"+" AND log_type = '220'";
			    	// Count of today's sign-ins across all readers; the next query lists the
			    	// latest 10 of them for the page.
			    	totalSignNum = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(todayLimit);
			    	
			    	otherReaderLogBeans = DAOFactory.getIntegralLogDAO().getBeansByLimit(0, 10, "create_time", "DESC", todayLimit);
			    	
			    	//如果不是本人读者才处理分享积分
			    	if( (readerBean == null || (readerBean != null && !readerBean.getRdid().equals(sessionRdid))) && sessionRdid.length() != 0 ){
			    		
			    		//处理分享积分
			    		try{
			    			// Share credit goes to the reader named by sessionRdid when the page
			    			// is opened by someone else or by nobody logged in. The sharer is
			    			// looked up in the reader table first and then the temporary table,
			    			// and userFlag is set to match.
			    			String libcode = "";
			    			int userFlag = 0;
			    			String rdname = "";
			    			
				    		try{
				    			ReaderBean rdBean = DAOFactory.getReaderDAO().getBean(sessionRdid);
				    			libcode = rdBean.getRdlib();
				    			userFlag = 1;
				    			rdname = rdBean.getRdname();
				    			
				    			if( libcode == null ){
					    			libcode = "";
					    		}
				    		}catch(Exception e){
				    			ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBean(sessionRdid);
				    			libcode = rdBean.getRdlib();
				    			userFlag = 0;
				    			rdname = rdBean.getRdname();
				    			
				    			if( libcode == null ){
					    			libcode = "";
					    		}
				    		}
				    		
				    		// A sharer without a home library gets no credit, because the scores
				    		// are configured per library.
				    		if( libcode.length() != 0 ){
				    			//增加积分
					    		int shareViewScore = DAOFactory.getPIntegralDAO().getShareViewScore(libcode);
					    		int shareViewMaxScore = DAOFactory.getPIntegralDAO().getShareViewMaxScore(libcode);
					    		
					    		// A per-view score of 0 turns share crediting off for that
					    		// library.
					    		if( shareViewScore != 0 ){
					    			
					    			content = "每日一签到分享被浏览，增加积分："+shareViewScore;
					    			
					    			// Credit is written only inside this branch, so a library with
					    			// a zero daily maximum credits nothing.
					    			if( shareViewMaxScore != 0 ){
					    				String limit2 = "create_time BETWEEN TO_DATE('"+today+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"
										+" AND TO_DATE('"+tomorrow+" 00:00:00','YYYY-MM-DD HH24:MI:SS')"
										+" AND rdid = '"+sessionRdid+"' AND log_type = '223' AND scores > 0 AND libcode = '"+libcode+"'";
										int totalActScore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit2);
										
										// Daily cap example: per-view 5, maximum 12 and 10 already
										// today gives 15 > 12, so only 2 is credited. Already 12
										// or more gives 0, and nothing is written.
										if( (shareViewScore+totalActScore) > shareViewMaxScore ){
											
											shareViewScore = shareViewMaxScore-totalActScore;
											if( shareViewScore < 0){
												shareViewScore = 0;
											}
											
											content = "受当天分享被浏览增加积分限制，本次仅增加积分："+shareViewScore;
											
										}
										
										System.out.println("share add 7 totalActScore:"+totalActScore);
					    				
					    				// The score update and the type 223 log row are written
					    				// together, and only for a positive amount.
					    				if( shareViewScore > 0 ){
					    					//更新积分
					    					if( userFlag == 1 ){
						    					DAOFactory.getReaderDAO().updateReaderScore(sessionRdid,shareViewScore);
						    				}else{
						    					DAOFactory.getTmpReaderDAO().updateReaderScore(sessionRdid,shareViewScore);
						    				}
						    		
											//记录积分日志
											DAOFactory.getIntegralLogDAO().create(
												libcode,
												sessionRdid,
												rdname,
												userFlag,
												"223",
												0,
												shareViewScore,
												content,
												"SYSTEM",
												createIp,
												now);
					    				}
					    			}
					    			
					    		}
				    		}
			    		}catch(Exception e1){
			    			
			    		}
			    	}
			    }catch (Exception e){
			    	
			    }
		    	
		    	
		    	// The view gets the streak, totals, today's flags, the recent sign-ins, the
		    	// command and the page URL.
		    	target = "viewDateSign";
		    	request.setAttribute("Message",message);
		    	request.setAttribute("SeriesDateSignNum",seriesDateSignNum);
		    	request.setAttribute("TotalDateSignNum",totalDateSignNum);
		    	request.setAttribute("IsSignSuccess",isSignSuccess);
		    	request.setAttribute("IsRegisterFail",isRegisterFail);
		    	request.setAttribute("IsSign",isSign);
		    	request.setAttribute("TotalSignNum",totalSignNum);
		    	request.setAttribute("IntegralLogBeans",otherReaderLogBeans);
		    	request.setAttribute("Cmd",cmd);
		    	request.setAttribute("Url",url);
		    }else if( actionCmd.equals("signMessage")){
		    	// Needs a session reader; without one the user is forwarded to the sign-in page.
		    	ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
		    	if( readerBean == null ){
		    		WebHandler.findForward(request,response,"wxPresent.do?cmd=viewDateSign");
					return null;
		    	}
		    	
		    	target = "signMessage";
		    }else if( actionCmd.equals("listSign")){
		    	int offset = ParamUtil.getParameterInt(request,"offset",0);
		    	int rows = ParamUtil.getParameterInt(request,"rows",6);
		    	
		    	ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
		    	if( readerBean == null ){
		    		WebHandler.findForward(request,response,"wxPresent.do?cmd=viewDateSign");
					return null;
		    	}
		    	
		    	String rdid = readerBean.getRdid();
		    	
		    	// Paged sign messages for the session reader, 6 per page by default; an offset
		    	// past the end just returns an empty page.
		    	String limit = "rdid = '"+rdid+"'";
		    	int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit);
		    	Collection actionMessageBeans = DAOFactory.getActionRemarkDAO().getSignMessageBeansLimit(offset, rows, "create_time", "DESC", limit);
		    	target = "listSign";
		    	request.setAttribute("ActionMessageBeans",actionMessageBeans);
		    	request.setAttribute("TotalBeans",new Integer(totalBeans));
		    	request.setAttribute("offset",new Integer(offset));
		    	request.setAttribute("Rows",new Integer(rows));
		    }else if( actionCmd.equals("viewReadPrize")){
		    	// Shows one special activity with its prize ranks. An actionCmd of draw runs a
		    	// prize draw for the session reader.
		    	int specialId = ParamUtil.getParameterInt(request,"specialId");
		    	
		    	String cmd = ParamUtil.getParameter(request,"actionCmd");
		    	
		    	String nowStr = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
		    	
		    	ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
		    	
		    	IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
		    	
		    	Collection actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialId);
		    	specialBean.setPrizeRankBeans(actionPrizeRankBeans);
		    	String message = "";
		    	//如果是抽奖 则处理抽奖
		    	if( cmd.equals("draw") ){
		    		
		    	 	// A draw without a session reader stores the message and forwards to
		    	 	// weixin.do, returning null because WebHandler has already forwarded.
		    	 	if( readerBean == null){
		    	 		//如果未登录则跳转登录页面
		    	    	message = "你未登录或系统超时退出！请重新登录。";	
		    	    	request.setAttribute("Message",message);
		    	    	WebHandler.findForward(request,response,"weixin.do?cmd=listNewAction");
		    	    	return null;
		    	 	}
		    	 	
		    	 	DrawPrizeUtil drawPrizeUtil = new DrawPrizeUtil();
		    		// DrawPrizeUtil does the draw and returns the text shown as Message.
		    		message = drawPrizeUtil.drawPrize(readerBean.getRdid(),readerBean.getRdname(),specialId,0,createIp);
		    		
		    	 }
		    	target = "viewReadPrize";
		    	request.setAttribute("Message",message);
		    	request.setAttribute("IntegralActSpecialBean",specialBean);
		    }else if( actionCmd.equals("listReadPrize")){
		    	int offset = ParamUtil.getParameterInt(request,"offset",0);
		    	// Lists drawable special activities, 100 per page by default, with an optional
		    	// draw for the session reader.
		    	int rows = ParamUtil.getParameterInt(request,"rows",100);
		    	int specialId = ParamUtil.getParameterInt(request,"specialId",0);
		    	String libcode = ParamUtil.getParameter(request,"libcode");
		    	
		    	String cmd = ParamUtil.getParameter(request,"actionCmd");
		    	
		    	String nowStr = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
		    	
		    	Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
		    	
		    	if( StringUtil.isForbiddenString(libcode) ){
		    		libcode = "";
				}
		    	if( StringUtil.isForbiddenChar(libcode) ){
		    		libcode = "";
				}
		    	
		    	
		    	ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
		    	String message = "";
		    	//如果是抽奖 则处理抽奖
		    	if( cmd.equals("draw") ){
		    		
		    	 	if( readerBean == null){
		    	 		//如果未登录则跳转登录页面
		    	    	message = "你未登录或系统超时退出！请重新登录。";	
		    	    	request.setAttribute("Message",message);
		    	    	WebHandler.findForward(request,response,"wxPresent.do?cmd=viewDateSign");
		    	    	return null;
		    	 	}
		    	 	
		    	 	DrawPrizeUtil drawPrizeUtil = new DrawPrizeUtil();
		    		message = drawPrizeUtil.drawPrize(readerBean.getRdid(),readerBean.getRdname(),specialId,0,createIp);
		    		
		    	 }
		    	
		    	// A libcode parameter is kept only if it matches a known library code; anything
		    	// else is cleared.
		    	boolean isFind = false;
		    	if( libcode.length() != 0 ){
		    		Iterator pLibcodeIter = pLibcodeBeans.iterator();
		    		while( pLibcodeIter.hasNext() ){
		    			PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
		    			if( pLibcodeBean.getLibcode().equals(libcode) ){
		    				isFind = true;
		    				break;
		    			}
		    		}
		    		
		    		if( !isFind ){
		    			libcode = "";
		    		}
		    	}
		    	
		    	// Failures of the view counter are ignored, so they never block the list.
		    	try{
		    		//增加微信查看数
					SystemUtil.increaseStatFieldCount(now, "weixin_home_view_count");
		    	}catch(Exception e){
		    		
		    	}
		    	
		    	String nowStr2 = DateUtil.formatTime(now);
		    	
		    	// Activities with a non-zero state, drawing enabled and a draw end time still in
		    	// the future, compared as formatted time strings.
		    	String limit = "state != 0 AND (TO_CHAR(draw_gif_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowStr+"' AND is_draw_gift = 1)";
		    	String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null){
					libraryCodes = "";
				}
				libraryCodes = libraryCodes.trim();
		    
				String tokenLibcode = (String)session.getAttribute("TokenLibcode");
				if( tokenLibcode == null ){
					tokenLibcode = "";
				}
				
				if( StringUtil.isForbiddenString(tokenLibcode) ){
					tokenLibcode = "";
				}
				
				if( StringUtil.isForbiddenChar(tokenLibcode) ){
					tokenLibcode = "";
				}
				
				// A TokenLibcode in the session overrides the checked parameter. With neither, the
				// configured library codes form an IN list, as in listPresent.
				if( tokenLibcode.length() != 0){
					libcode = tokenLibcode;
				}
		    
				if( libcode.length() != 0 ){
					limit = limit+" AND libcode = '"+libcode+"'";
				}else{
					if( libraryCodes.length() != 0 ){
						String[] libArray = StringUtil.getStringArray(libraryCodes,";");
						String libcodes = "";
						for( int i = 0;i<libArray.length;i++ ){
							libcodes = libcodes+"'"+libArray[i]+"'";
							if( i<(libArray.length-1)){
								libcodes = libcodes+",";
							} 
						}
						if( libcodes.length() != 0 ){
							limit =  limit+" AND libcode IN ("+libcodes+")";
						}
						
					}
				}
				
				// When CommonUtil returns child category ids, the list is limited to those
				// categories.
				String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
				if( childCategoryIdsStr.length() != 0 ){
					limit = limit+" AND category_id IN ("+childCategoryIdsStr+")";
				}
				
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
				
				// Unlike the other lists, a too-large offset restarts at 0 instead of failing.
				if( offset > totalBeans){
					offset = 0;
				}
		    	
		    	String sort = "create_time";
		    	String order = "DESC";
		    	
		    	Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset,rows,sort,order,limit);
		    	Iterator specialIter = specialBeans.iterator();
		    	while( specialIter.hasNext()){
		    		IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
		    		
		    		// Each activity carries its prize ranks for the view.
		    		Collection actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialBean.getId());
		    		specialBean.setPrizeRankBeans(actionPrizeRankBeans);
		    	
		    	}
		    	
		    	target = "listReadPrize";
		    	request.setAttribute("Message",message);
		    	request.setAttribute("Offset",offset);
		    	request.setAttribute("TotalBeans",totalBeans);
		    	request.setAttribute("IntegralActSpecialBeans",specialBeans);
		    	request.setAttribute("Rows",rows);
		    }else if( actionCmd.equals("listPrizeAction")){
		    			
		    	// Same listing as listReadPrize; it differs in the login redirect for a draw and
		    	// in the forward name.
		    	int offset = ParamUtil.getParameterInt(request,"offset",0);
		    	int rows = ParamUtil.getParameterInt(request,"rows",100);
		    	int specialId = ParamUtil.getParameterInt(request,"specialId",0);
		    	String libcode = ParamUtil.getParameter(request,"libcode");
		    	
		    	String cmd = ParamUtil.getParameter(request,"actionCmd");
		    	
		    	String nowStr = DateUtil.formatTime(DateUtil.getCurrentCNTimestamp());
		    	
		    	Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
		    	
		    	if( StringUtil.isForbiddenString(libcode) ){
		    		libcode = "";
				}
		    	if( StringUtil.isForbiddenChar(libcode) ){
		    		libcode = "";
				}
		    	
		    	
		    	ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
		    	String message = "";
		    	//如果是抽奖 则处理抽奖
		    	if( cmd.equals("draw") ){
		    		
		    	 	if( readerBean == null){
		    	 		//如果未登录则跳转登录页面
		    	    	message = "你未登录或系统超时退出！请重新登录。";	
		    	    	// A draw without a session reader goes to the mobile login page with a
		    	    	// ReturnUrl back to this list.
		    	    	request.setAttribute("ReturnUrl", "wxPresent.do?cmd=listPrizeAction");
		    	    	WebHandler.findForward(request,response,"mblogin.jsp");
		    	    	return null;
		    	 	}
		    	 	
		    	 	DrawPrizeUtil drawPrizeUtil = new DrawPrizeUtil();
		    		message = drawPrizeUtil.drawPrize(readerBean.getRdid(),readerBean.getRdname(),specialId,0,createIp);
		    		
		    	 }
		    	
		    	boolean isFind = false;
		    	if( libcode.length() != 0 ){
		    		Iterator pLibcodeIter = pLibcodeBeans.iterator();
		    		while( pLibcodeIter.hasNext() ){
		    			PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
		    			if( pLibcodeBean.getLibcode().equals(libcode) ){
		    				isFind = true;
		    				break;
		    			}
		    		}
		    		
		    		if( !isFind ){
		    			libcode = "";
		    		}
		    	}
		    	
		    	try{
		    		//增加微信查看数
					SystemUtil.increaseStatFieldCount(now, "weixin_home_view_count");
		    	}catch(Exception e){
		    		
		    	}
		    	
		    	String nowStr2 = DateUtil.formatTime(now);
		    	
		    	// Same filter as listReadPrize: active, drawable and not yet past the draw end
		    	// time.
		    	String limit = "state != 0 AND (TO_CHAR(draw_gif_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowStr+"' AND is_draw_gift = 1)";
		    	String libraryCodes = NetOfficeConfig.getLibraryCodes();
				if(libraryCodes == null){
					libraryCodes = "";
				}
				libraryCodes = libraryCodes.trim();
		    
				String tokenLibcode = (String)session.getAttribute("TokenLibcode");
				if( tokenLibcode == null ){
					tokenLibcode = "";
				}
				
				if( StringUtil.isForbiddenString(tokenLibcode) ){
					tokenLibcode = "";
				}
				
				if( StringUtil.isForbiddenChar(tokenLibcode) ){
					tokenLibcode = "";
				}
				
				// A session TokenLibcode wins over the checked libcode parameter.
				if( tokenLibcode.length() != 0){
					libcode = tokenLibcode;
				}
		    
				if( libcode.length() != 0 ){
					limit = limit+" AND libcode = '"+libcode+"'";
				}else{
					if( libraryCodes.length() != 0 ){
						String[] libArray = StringUtil.getStringArray(libraryCodes,";");
						String libcodes = "";
						for( int i = 0;i<libArray.length;i++ ){
							libcodes = libcodes+"'"+libArray[i]+"'";
							if( i<(libArray.length-1)){
								libcodes = libcodes+",";
							} 
						}
						if( libcodes.length() != 0 ){
							limit =  limit+" AND libcode IN ("+libcodes+")";
						}
						
					}
				}
				
				String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
				if( childCategoryIdsStr.length() != 0 ){
					limit = limit+" AND category_id IN ("+childCategoryIdsStr+")";
				}
				
				int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(limit);
				
				// An offset past the total restarts at 0.
				if( offset > totalBeans){
					offset = 0;
				}
		    	
		    	String sort = "create_time";
		    	String order = "DESC";
		    	
		    	Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset,rows,sort,order,limit);
		    	Iterator specialIter = specialBeans.iterator();
		    	while( specialIter.hasNext()){
		    		IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
		    		
		    		// Prize ranks are attached per activity.
		    		Collection actionPrizeRankBeans = DAOFactory.getActionPrizeDAO().getActionPrizeRankBeansBySpecialId(specialBean.getId());
		    		specialBean.setPrizeRankBeans(actionPrizeRankBeans);
		    	
		    	}
		    	
		    	target = "listPrizeAction";
		    	request.setAttribute("Message",message);
		    	request.setAttribute("Offset",offset);
		    	request.setAttribute("TotalBeans",totalBeans);
		    	request.setAttribute("IntegralActSpecialBeans",specialBeans);
		    	request.setAttribute("Rows",rows);
		    
		    }else if( actionCmd.equals("listMyPresent")){
		    	
		    	// The session reader's prize records, 8 per page by default; it needs a logged-in
		    	// reader.
		    	int offset = ParamUtil.getParameterInt(request,"offset",0);
		    	int rows = ParamUtil.getParameterInt(request,"rows",8);
		    	
		    	String cmd = ParamUtil.getParameter(request,"cmd");
		    	
		    	ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
		    	String message = "";
		    	
		    	if( readerBean == null){
	    	 		//如果未登录则跳转登录页面
	    	    	message = "你未登录或系统超时退出！请重新登录。";	
	    	    	// Without a session reader, this redirects to the mobile login page and
	    	    	// returns to this list afterwards.
	    	    	request.setAttribute("ReturnUrl", "wxPresent.do?cmd=listMyPresent");
	    	    	WebHandler.findForward(request,response,"mblogin.jsp");
	    	    	return null;
	    	 	}
		    	
		    	String rdid = readerBean.getRdid();
		    	String limit = "rdid = '"+rdid+"'";
		    	
		    	int totalBeans = DAOFactory.getActionPresentDAO().getNumberOfPresentReaderBeansLimit(limit);
		    	// An offset past the total throws to the outer catch and ends on the index
		    	// forward.
		    	if( offset > totalBeans ){
		    		throw new BadInputException("The offset 参数不允许大于记录总数.");
		    	}
		    	
		    	String sort = "create_time";
		    	String order = "DESC";
		    	
		    	Collection actionPresentReaderBeans = DAOFactory.getActionPresentDAO().getPresentReaderBeansLimit(offset, rows, "create_time", "DESC", limit);
		    	Iterator actionIter = actionPresentReaderBeans.iterator();
		    	while( actionIter.hasNext() ){
		    		
		    		ActionPresentReaderBean actionPresentReaderBean= (ActionPresentReaderBean)actionIter.next();
		    		// Each record gets its special activity's name and time text from CommonUtil.
		    		actionPresentReaderBean.setSpecialName(CommonUtil.getSpecialName(actionPresentReaderBean.getSpecialId()));
		    		actionPresentReaderBean.setSpecialTime(CommonUtil.getSpecialTimeStr(actionPresentReaderBean.getSpecialId()));
		    		
		    		try{
		    			// A special activity without a gift leaves the gift title and image unset;
		    			// only ObjectNotFoundException is tolerated here.
		    			ActionGiftBean actionGiftBean = DAOFactory.getActionPresentDAO().getActionGiftBeanBySpecialId(actionPresentReaderBean.getSpecialId());
		    			actionPresentReaderBean.setGiftTitle(actionGiftBean.getTitle());
		    			actionPresentReaderBean.setGiftImageFilename(actionGiftBean.getImageFilename());
		    		}catch(ObjectNotFoundException e){
		    			
		    		}
		    	}
		    	
		    	target = "listMyPresent";
		    	request.setAttribute("Message",message);
		    	request.setAttribute("ActionPresentReaderBeans",actionPresentReaderBeans);
		    	request.setAttribute("Offset",offset);
		    	request.setAttribute("TotalBeans",totalBeans);
		    	request.setAttribute("Rows",rows);
		    	
		    }
						         
		}catch(Exception e){
		   	// Every exception from any branch ends here: it is printed, and the request forwards
		   	// to whatever target was set before the failure. In most branches target is assigned
		   	// near the end, so that is usually index.
		   	System.out.println("this is an exception:"+e.toString());
		}
		
		// Forward control to the appropriate target
		return (mapping.findForward(target));
		
	}

}
