/*
 * Serves several small AJAX-style commands from one Struts action, chosen by the actionCmd request
 * parameter: counting a like or a follow on an activity, storing a library code in the session,
 * issuing an SMS verification code, reporting login status, and signing a logged-in reader up for
 * an activity. Each command reads the HTTP session, usually the logged-in reader stored under
 * SessionReaderBean, and writes a small XML or JSON body holding a state flag and a message. The
 * sign-up command runs a chain of eligibility checks against the activity record, then inserts one
 * or more enrolment records through the DAO layer under a lock. After a successful sign-up it may
 * also send an electronic ticket or a confirmation SMS through an HTTP SMS gateway.
 */
package com.telrivo.action;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.SessionBean;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.ActionUtil;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.CreditUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.EnterForUtil;
import com.telrivo.util.HandlerUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.ParamUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.XmlUtil;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action with no instance fields; all per-request state lives in locals and in the HTTP
 * session, and the instance itself serves as the lock object for the enrolment inserts.
 */
public class CommonApiAction extends Action {

	/**
	 * Dispatches on actionCmd through a series of if blocks, each checked in turn. Most branches
	 * write the response directly and return null so Struts does no forwarding. The signUp branch
	 * and an unmatched actionCmd both reach the final forward lookup.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {	
		// Sets how request parameters are decoded, so it must run before the first getParameter
		// call through ParamUtil; once parameters have been read, the servlet container ignores a
		// later change.
		request.setCharacterEncoding("GBK");
		// The forward name used at the end. It is reached when no branch returned early, for
		// example an unknown actionCmd, the end of the signUp branch, or an exception caught by
		// the outer handler.
		String target = "index";
		try{			
			String method = request.getMethod();
			if(method == null) method = "";
			// Only the six listed verbs get further handling. Any other verb, such as PUT or
			// DELETE, returns null with an empty response and no session created.
			if(!method.equalsIgnoreCase("post") && !method.equalsIgnoreCase("get") && 
					!method.equalsIgnoreCase("head") && !method.equalsIgnoreCase("trace") && 
					!method.equalsIgnoreCase("connect") && !method.equalsIgnoreCase("options")){
				return null;
			}
			
			// Passing true creates a session when none exists, so every later branch can read and
			// write attributes without a null check on the session itself.
			HttpSession session = request.getSession(true);
			String actionCmd = ParamUtil.getParameter(request,"actionCmd");
			// One timestamp taken once per request. It serves as the follow-record time, the SMS
			// code creation time, the reference point for the enrolment window and the 30-day
			// limit, and the time on SMS and log records.
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			// The raw socket address, used only for the system log entries. The SMS code branch
			// instead asks NetworkUtil for the client IP.
			String createIp = request.getRemoteAddr();
			// A like counts at most once in a row per session for the same id. Only the last liked
			// id is remembered, so liking 5, then 7, then 5 again adds a like to 5 a second time.
			if(actionCmd.equals("commendClick")){
				int id = ParamUtil.getParameterInt(request,"id");
				
				String commendClick = (String)session.getAttribute("CommendClick");
				if(commendClick == null) commendClick = "";
				
				int state = 0;
				String message = "";
				try{
					// The session value has the form "id_<n>", so id 12 matches only the stored
					// value "id_12".
					if(commendClick.equals("id_" + id)){	
						message = "您已经点赞过了！";
					}else{					
						// A like bumps both the like counter and the view counter of the activity.
						// The session is marked only after both calls succeed.
						DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id,"commend_count");
						DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id,"view_count");
						state = 1;
						session.setAttribute("CommendClick","id_" + id);
					}
				}catch(Exception ex){
					// Any DAO failure leaves state at 0, so the client sees failure with a generic
					// error message. The session mark is not set, so the client may retry.
					message = "操作异常！";
				}

				// XML reply for this branch: state 1 means the like was recorded, 0 means already
				// liked or failed.
				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<action>\n");
				xmlBuff.append("<state>" + state + "</state>\n");
				xmlBuff.append("<message>" + message + "</message>\n");
				xmlBuff.append("</action>\n");
				XmlUtil.showXMLPage(response,xmlBuff.toString());
				return null;
			}

			// Follows an activity for the logged-in reader. Unlike the like branch, duplicates are
			// found in the database per reader id, so the check holds across sessions and devices.
			if(actionCmd.equals("focusClick")){
				int id = ParamUtil.getParameterInt(request,"id");
				String focusClick = (String)session.getAttribute("FocusClick");
				if(focusClick == null) focusClick = "";
				
				int state = 0;
				
				// The reader object placed in the session at login. When it is missing, the
				// request ends with state 0 and a message asking the user to log in again.
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String message = "";		
				if(readerBean == null){		
					message = "你未登录或系统超时退出！请重新登录。";
					StringBuffer xmlBuff = new StringBuffer();
					xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
					xmlBuff.append("<action>\n");
					xmlBuff.append("<state>0</state>\n");
					xmlBuff.append("<message>" + message + "</message>\n");
					xmlBuff.append("</action>\n");
					XmlUtil.showXMLPage(response,xmlBuff.toString());
					return null;
				}
				
				try{	
					String rdid = readerBean.getRdid();
					// Asks the remark DAO whether this reader already follows this activity id. If
					// so, the reply is state 0 with an already-followed message, and no counter
					// changes.
					boolean isFocus = DAOFactory.getActionRemarkDAO().isSpecialReaderFocus(rdid,id);
					if(isFocus){
						message = "您已经关注过了！";
					}else{						
						// Creates the follow record first and then increments the follow and view
						// counters. An exception between these calls skips the rest and reports
						// state 0.
						DAOFactory.getActionRemarkDAO().createSpecialFocus(rdid,id,now);
						DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id,"focus_count");
						DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(id,"view_count");
						state = 1;
						// This session attribute is written here but never read anywhere in this
						// class.
						session.setAttribute("FocusClick","id_" + id);
					}
				}catch(Exception ex){
					message = "操作异常！";
				}

				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<action>\n");
				xmlBuff.append("<state>" + state + "</state>\n");
				xmlBuff.append("<message>" + message + "</message>\n");
				xmlBuff.append("</action>\n");
				XmlUtil.showXMLPage(response,xmlBuff.toString());
				return null;
			}

			// Stores the library code the client selected in the session. A value that fails
			// either forbidden-content check is replaced with an empty string, yet the reply still
			// reports state 1.
			if(actionCmd.equals("changeLibcode")){
				String libcode = ParamUtil.getParameter(request,"libcode");
				if(StringUtil.isForbiddenString(libcode)) libcode = "";
				if(StringUtil.isForbiddenChar(libcode)) libcode = "";
				
				session.setAttribute("SessionLibcode",libcode);

				StringBuffer xmlBuff = new StringBuffer();
				xmlBuff.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");
				xmlBuff.append("<action>\n");
				xmlBuff.append("<state>1</state>\n");
				xmlBuff.append("<message></message>\n");
				xmlBuff.append("</action>\n");
				XmlUtil.showXMLPage(response,xmlBuff.toString());
				return null;
			}

			// Issues a 4-digit SMS verification code. HandlerUtil performs the send, and the code
			// is kept in the session only if it reports success.
			if(actionCmd.equals("getSmsCode")){
				// The bean stored by an earlier call, or null on the first request of the session.
				// It is handed to HandlerUtil together with the new code.
				SessionBean mySessionBean = (SessionBean)session.getAttribute("SessionSmsCodeBean");
				String mobile = ParamUtil.getParameter(request,"mobile");
				String libcode = ParamUtil.getParameter(request,"libcode");
				if(StringUtil.isForbiddenString(libcode)) libcode = "";
				if(StringUtil.isForbiddenChar(libcode)) libcode = "";
				if(StringUtil.isForbiddenString(mobile)) mobile = "";
				if(StringUtil.isForbiddenChar(mobile)) mobile = "";
				// SecureRandom gives unpredictable digits. Each loop pass appends one digit 0 to 9
				// as text, so leading zeros survive; for example the digits 0, 3, 9, 2 give
				// "0392".
				Random random = new SecureRandom();
				String sRand = "";
				int state = 0;
				String message = "";
				for(int i = 0; i < 4; i++){  
					String rand = String.valueOf(random.nextInt(10));  
					sRand += rand;  
				}  

				String clientIp = NetworkUtil.getClientIP(request);
				// The MessageBean carries both the success flag and the message text shown to the
				// user, whatever the outcome.
				MessageBean messageBean = HandlerUtil.getSmsCode(mySessionBean,libcode,mobile,sRand,clientIp);
				if(messageBean.getState()){
					// Records which mobile number the code was issued to, along with its value,
					// client IP and time. A later verification step can then compare all of them,
					// and each successful call replaces the previous bean.
					SessionBean sessionBean = new SessionBean();
					sessionBean.setName(mobile);
					sessionBean.setValue(sRand);
					sessionBean.setIp(clientIp);
					sessionBean.setCreateTime(now);	
					session.setAttribute("SessionSmsCodeBean",sessionBean);	
					
					state = 1;
				}
				
				message = messageBean.getContent();

				JSONObject json = new JSONObject();
				json.put("state",state);
				json.put("message",message);

				// Sent as a UTF-8 JSON body with a text/plain content type, even though the
				// request itself was decoded as GBK.
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/plain; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(json.toString());				
				out.close();
				return null;
			}	

			// Matches any actionCmd that ends with checkLogin. The reply is state 1 with an empty
			// message when a reader is in the session; otherwise it is state 0 with a
			// please-log-in message.
			if(actionCmd.endsWith("checkLogin")){
				String contentType = ParamUtil.getParameter(request,"contentType");

				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				String message = "你未登录或系统超时退出！请重新登录。";
				int state = 0;
				if(readerBean != null){
					state = 1;
					message = "";
				}				
				
				// A contentType parameter of "json" selects a JSON reply. Any other value,
				// including an empty one, gets the XML form below.
				if(contentType.equals("json")){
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

				String messageXml = "<?xml version=\"1.0\" ?>\n" +
						"<action>\n" + "<state>" + state + "</state>\n" + 
						"<message>" + message + "</message>\n" +
						"</action>\n";					

				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/xml; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.print(messageXml);				
				out.close();
				return null;
			}	
			
			// Signs the session reader up for activity specialId. A failing check only sets
			// message, and the insert paths are reached only when every check passes. isSignUp
			// ends as 1 only when a record was created, and it becomes the reply state.
			if(actionCmd.endsWith("signUp")){
				String contentType = ParamUtil.getParameter(request,"contentType");
				int specialId = ParamUtil.getParameterInt(request,"specialId");				
				// A dateId of 0 means no time slot was chosen. Time-slot activities (actType 2)
				// that are not enrol-all reject this at the first check.
				int dateId = ParamUtil.getParameterInt(request,"dateId",0);
				String parents = ParamUtil.getParameter(request,"parents");
				String definedField1 = ParamUtil.getParameter(request,"definedField1");
				String definedField2 = ParamUtil.getParameter(request,"definedField2");
				int carryNum = ParamUtil.getParameterInt(request,"carryNum",0);
				// The number of extra people the reader brings is clamped at zero, so a negative
				// value cannot lower the seat counts used in the capacity checks.
				if(carryNum < 0) carryNum = 0;
				ReaderBean readerBean = (ReaderBean)session.getAttribute("SessionReaderBean");
				
				// Each free-text field is blanked when it fails either forbidden-content check,
				// and the blanked value is what gets stored.
				if(StringUtil.isForbiddenString(parents)) parents = "";
				if(StringUtil.isForbiddenChar(parents)) parents = "";

				if(StringUtil.isForbiddenString(definedField1)) definedField1 = "";
				if(StringUtil.isForbiddenChar(definedField1)) definedField1 = "";

				if(StringUtil.isForbiddenString(definedField2)) definedField2 = "";
				if(StringUtil.isForbiddenChar(definedField2)) definedField2 = "";
								
				String message = "";
				boolean isReaderFind = false;
				// Sign-up result flag: 0 means failure and 1 means success.
				int isSignUp = 0; //是否报名成功，0表示失败，1表示成功。
				
				// Placeholders only; once the login check passes they are overwritten from the
				// session reader.
				Date rdborndate = new Date();
				String rdName = "";
				String mobile = "";
				String rdid = "";
				String departInfo = "";
				boolean isHiddenTime = false;
				String actionSite = "";
				
				// A missing login is reported with state 2, not 0, so clients can tell the need to
				// log in apart from an ordinary refusal.
				if(readerBean == null){
					message = "你未登录或系统超时退出！请重新登录。";
					if(contentType.equals("json")){
						JSONObject json = new JSONObject();
						json.put("state",2);
						json.put("message",message);

						response.setStatus(HttpServletResponse.SC_OK);
						response.setContentType("text/plain; charset=UTF-8");
						PrintWriter out = response.getWriter();
						out.print(json.toString());				
						out.close();
					}else{
						String messageXml = "<?xml version=\"1.0\" ?>\n" +
								"<action>\n" + "<state>2</state>\n" + 
								"<message>" + message + "</message>\n" +
								"</action>\n";	
						response.setStatus(HttpServletResponse.SC_OK);
						response.setContentType("text/xml; charset=UTF-8");
						PrintWriter out = response.getWriter();
						out.print(messageXml);				
						out.close();
					}
					return null;
				}

				// From here a reader is always present, so the isReaderFind test and the
				// readerBean null tests in the checks below always pass.
				isReaderFind = true;
				rdborndate = readerBean.getRdborndate();
				rdid = readerBean.getRdid();
				rdName = readerBean.getRdname();
				mobile = readerBean.getRdloginid();
				
				IntegralActSpecialBean integralActSpecialBean = null;
				
				// getBean throws ObjectNotFoundException for an unknown id. The catch at the end
				// of this block turns that into a not-found message with state 0.
				try{					
					integralActSpecialBean = 
							DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
					String specialName = integralActSpecialBean.getName();
					int actType = integralActSpecialBean.getActType();
					// Maximum enrolments per reader for this activity. The check further down
					// treats 0 as no limit.
					int maxReEnterForTime = integralActSpecialBean.getPersonTimeLimitNum();
					int enterForLimitNum = integralActSpecialBean.getEnterForLimitNum();
					Timestamp enterForStartTime = integralActSpecialBean.getEnterForStartTime();
					Timestamp enterForeEndTime = integralActSpecialBean.getEnterForEndTime();
					// Activity-wide sign-in and activity times. For time-slot sign-ups these are
					// replaced by times built from the chosen slot before being used in messages,
					// conflict checks and the new record.
					Timestamp signStartTime = integralActSpecialBean.getSignStartTime();
					Timestamp signEndTime = integralActSpecialBean.getSignEndTime();
					Timestamp actStartTime = integralActSpecialBean.getActStartTime();
					Timestamp actEndTime = integralActSpecialBean.getActEndTime();
					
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
					int curMinScore = integralActSpecialBean.getCurMinScore();
					int scoreType = integralActSpecialBean.getScoreType();
					String notifyDesc = integralActSpecialBean.getNotifyDesc();
					int specialCarryNum = integralActSpecialBean.getCarryNum();					
					if(notifyDesc == null) notifyDesc = "";
					
					String showAttendanceMsg = "";
					// isEnterForInterTime set to 0 makes a time clash with the reader's other
					// enrolments block sign-up. isNotifyAttendance set to 1 appends attendance
					// rules and blacklist information to the success text.
					int isEnterForInterTime = ConfigUtil.getConfigNumberByName("isEnterForInterTime");
					int isNotifyAttendance = ConfigUtil.getConfigNumberByName("isNotifyAttendance");
					// The attendance note is built only when at least one attendance score is
					// non-zero. Math.abs shows deductions as positive numbers, so a late score of
					// -2 reads as a deduction of 2.
					if(integralActSpecialBean.getOnTimeScore() != 0 || integralActSpecialBean.getLaterScore() != 0
							|| integralActSpecialBean.getLeaveScore() != 0 || integralActSpecialBean.getNonArrivalScore() != 0
							|| integralActSpecialBean.getLeaveEarlyScore() != 0){
						showAttendanceMsg = "活动当天准时签到奖励" + integralActSpecialBean.getOnTimeScore() + "分，" 
								   + "迟到扣" + Math.abs(integralActSpecialBean.getLaterScore()) + "分，" 
								   + "请假扣" + Math.abs(integralActSpecialBean.getLeaveScore()) + "分，" 
								   + "未到扣" + Math.abs(integralActSpecialBean.getNonArrivalScore()) + "分，"
								   + "早退扣" + Math.abs(integralActSpecialBean.getLeaveEarlyScore()) + "分。\n";
					}

					// Approval state for the new record: 1 when the activity needs no review, 0
					// when staff must approve it first.
					int state = 0;
					if(isNeedAuditing == 0) state = 1;
					
					if(actionSite == null) actionSite = "";
					// Trimmed because it is tested for emptiness when building the SMS text.
					actionSite = actionSite.trim();
					
					if(isReaderFind){
						boolean isCheckPass = true;
						
						// The next three checks each run regardless of the earlier result, so when
						// several fail, the last message set wins; a paused activity with no
						// dateId reports the paused message.
						if(actType == 2 && dateId == 0){
							isCheckPass = false;
							message = "本活动需要选择时间段，dateId参数不能为空。";
						}
						
						// Activity state 0 is reported as paused and state 3 as scoring; both
						// refuse sign-up.
						if(integralActSpecialBean.getState() == 0){
							isCheckPass = false;
							message = "当前活动处于“暂停”状态，不允许报名。";
						}

						if(integralActSpecialBean.getState() == 3){
							isCheckPass = false;
							message = "当前活动处于“评分”状态，不允许报名。";
						}					
						
						if(isCheckPass){
							// The enrolment window is inclusive at both ends: before() and after()
							// are strict, so a request at exactly the start or end time passes.
							if(now.before(enterForStartTime)){
								isCheckPass = false;
								message = "还未到报名时间！不允许报名登记。";
							}
						}

						if(isCheckPass){
							if(now.after(enterForeEndTime)){
								isCheckPass = false;
								message = "报名时间已经过了！不允许报名登记。";
							}
						}

						// Applied only for activities flagged as needing credit. CreditUtil
						// returns an empty string when the reader passes, and otherwise a
						// ready-made refusal message.
						if(isNeedCredit == 1 && readerBean != null && isCheckPass){						
							String creditMessage= CreditUtil.checkReaderCredit(libcode,rdid);
							if(creditMessage.length() != 0){
								isCheckPass = false;
								message = creditMessage;
							}
						}
						
						// The reader's current score must be at least the activity's minimum
						// score. For example, a score of 40 against a minimum of 50 is refused.
						if(readerBean != null && isCheckPass){
							int rdscore = CommonUtil.getReaderScore(rdid);
							if(rdscore < curMinScore){
								isCheckPass = false;
								message = "读者当前积分：" + rdscore + "，没达到要求的最低积分：" + curMinScore + "，不允许报名！";
							}							
						}
						
						// A negative activity score is a cost, so the reader must hold at least
						// its absolute value; with an activity score of -5, a reader holding 3
						// points is refused.
						if(readerBean != null && isCheckPass && actScore < 0){
							int rdscore = CommonUtil.getReaderScore(rdid);
							if(rdscore < Math.abs(actScore)){
								isCheckPass = false;
								message = "读者当前积分：" + rdscore + "，不够消费，不允许报名！";
							}							
						}
						
						// The blacklist check runs for every activity, not only those that need
						// credit, and follows the same empty-string-means-pass rule.
						if(readerBean != null && isCheckPass){
							String blacklistMessage = CreditUtil.checkReaderBlacklist(libcode,rdid);
							if(blacklistMessage.length() != 0){
								isCheckPass = false;
								message = blacklistMessage;
							}
						}
							
						// An endAge of 0 turns the age check off. Otherwise both bounds are
						// inclusive, so with a range of 6 to 12, ages 6 and 12 pass and 13 fails.
						int rdAge = DateUtil.getAgeByBorndate(rdborndate);
						if(isCheckPass && endAge > 0){
							if(rdAge < startAge || rdAge > endAge){
								isCheckPass = false;
								message = "读者年龄在报名年龄范围之外，不允许报名！";
							}								
						}
						
						// Initial values shared by every record created below. Grading and
						// attendance scores start at 0, the attendance state starts at 5, and
						// staff and valuation fields start empty.
						if(isCheckPass){
							Timestamp enterForTime = DateUtil.getCurrentCNTimestamp();
							int gradeScores = 0;
							int attendanceScore = 0;
							Timestamp registerTime = DateUtil.getCurrentCNTimestamp();
							int attendanceState = 5;
							String libraryUser = "";
							String valuation = "";								
							
							// Three enrolment paths follow: actType 2 with isEnterForAll 0 books
							// one chosen slot, actType 2 with isEnterForAll 1 books every slot,
							// and any other actType books the activity once.
							if(actType == 2){
								if(isEnterForAll == 0){
									// A reader may hold only one record per slot. The same reader
									// can still book other slots of the activity, up to the
									// per-reader limit checked below.
									if(dateId > 0 && DAOFactory.getReaderActionDAO().
											isExistByUnique(rdid,specialId,dateId)){
										message = "该时间您已经报名登记了，不能重复登记！";
									}else{						
										int timeMaxEnterForNum = 0;
										boolean isDateArrangeFound = false;
										
										// Loads the chosen slot. Any failure is silently
										// swallowed, which leaves isDateArrangeFound false; that
										// flag is tested only after the capacity checks, and it
										// also leaves the slot's seat limit at 0.
										try{																											
											DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);	
											timeMaxEnterForNum = dateArrangeBean.getEnterForLimitNum();			
											
											departInfo = CommonUtil.getDepartmentName(dateArrangeBean.getDepartId());
											if(dateArrangeBean.getIsHiddenTime() == 1) isHiddenTime = true;
											
											String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
											String actStart = dateArrangeBean.getStartTime();
											String actEnd = dateArrangeBean.getEndTime();

											String signStart = dateArrangeBean.getSignStartTime();
											String signEnd = dateArrangeBean.getSignEndTime();

											departInfo = CommonUtil.getDepartmentName(dateArrangeBean.getDepartId());
											if(dateArrangeBean.getIsHiddenTime() == 1) isHiddenTime = true;												

											// Slot times are stored without seconds, so ":00" is
											// appended; "09:30" becomes "09:30:00", and a blank
											// value becomes midnight of the slot date.
											if(signStart == null) signStart = "";
											signStart = signStart.trim();
											if(signStart.length() == 0){
												signStart = "00:00:00";
											}else{
												signStart += ":00";
											}

											if(signEnd == null) signEnd = "";
											signEnd = signEnd.trim();
											if(signEnd.length() == 0){
												signEnd = "00:00:00";
											}else{
												signEnd += ":00";
											}

											// Rebuilds the sign-in and activity timestamps from
											// the slot date plus the normalised times. These feed
											// the conflict check, the stored record and the
											// messages.
											signStartTime = DateUtil.changeTimestamp(actionDate + " " + signStart);
											signEndTime = DateUtil.changeTimestamp(actionDate + " " + signEnd);

											if(actStart == null) actStart = "";
											actStart = actStart.trim();
											if(actStart.length() == 0){
												actStart = "00:00:00";
											}else{
												actStart += ":00";
											}

											if(actEnd == null) actEnd = "";
											actEnd = actEnd.trim();
											if(actEnd.length() == 0){
												actEnd = "00:00:00";
											}else{
												actEnd += ":00";
											}

											actStartTime = DateUtil.changeTimestamp(actionDate + " " + actStart);
											actEndTime = DateUtil.changeTimestamp(actionDate + " " + actEnd);

											// For slot bookings, the location shown to the reader
											// becomes the slot's department name.
											actionSite = departInfo;
											isDateArrangeFound = true;
										}catch(Exception ex){}	
									
										// A rolling 30-day limit on activities flagged
										// is_limit_enter, configured per library code; a value of
										// 0 disables it. The count covers this reader's records
										// whose enrolment date is on or after today minus 30 days.
										int monthEnterMaxTimes = ActionUtil.getMonthEnterMaxTimes(libcode);
										int enterNumber = 0;
										
										if(monthEnterMaxTimes > 0 && isLimitEnter == 1){
											String today = DateUtil.formatDate(now);
											String firstDate = DateUtil.getAddDateString(today,-30);
											String enterLimit = "rdid = '" + rdid + 
													"' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '" 
													+ firstDate + "' AND special_id IN "
													+ "(SELECT id FROM integral_act_special"
													+ " WHERE is_limit_enter = 1)"; 
											enterNumber =
													DAOFactory.getReaderActionDAO().
													getNumberOfBeansByDistinctLimit(enterLimit);
										}

										// Computed before the checks below but used only if the
										// 30-day limit does not apply first; a false state means
										// the slot overlaps another enrolment of this reader.
										MessageBean messageBean = ActionUtil.checkEnterForActionTime(rdid,actStartTime,actEndTime);
										if(monthEnterMaxTimes > 0 && enterNumber >= monthEnterMaxTimes && isLimitEnter == 1){
											message = "对不起！此类活动30天内限制报名次数：" + monthEnterMaxTimes + "，您已经报满，不能再报名了。";
										}else if(isEnterForInterTime == 0 && messageBean.getState() == false){//时间冲突						
											message =  messageBean.getContent() + "不允许报名！";
										}else{
											// Counts every record this reader already has for the
											// activity, across all slots, to enforce the
											// per-reader limit.
											String enterForTimeLimit = "special_id = " + specialId + 
													" AND rdid ='" + rdid + "'";												
											int maxReEnterNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(enterForTimeLimit);								
											if(maxReEnterNum >= maxReEnterForTime && maxReEnterForTime != 0){
												message = "您在该活动已经报名" + maxReEnterNum + "次，达到最大报名次数，不能再登记！";
											}else{											
												// The sequence-number read, the seat count and the
												// insert run as one unit under the action instance's
												// monitor. Concurrent sign-ups through this action
												// therefore cannot both pass the capacity check on
												// the same last seat.
												synchronized(this){
													//取最大报名次序号
													int maxEnterForNumber =
															DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
													
													// The next enrolment sequence number is the current
													// maximum plus one; a maximum of 17 gives 18.
													maxEnterForNumber++;
													String attachDesc = "";
													enterForTime = DateUtil.getCurrentCNTimestamp();
													
													// Seats already taken in this slot, plus the people
													// carried by those readers when the activity allows
													// carrying.
													int timeNum = 
															DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateId);
													
													if(specialCarryNum > 0){//判断是否允许携带人数
														int totalCarryNum = 
																DAOFactory.getReaderActionDAO().getCarryEnterForNumberByDateId(specialId, dateId);
														timeNum += totalCarryNum;
													}	
													
													// A slot limit of 0 means unlimited. With a limit of
													// 20 and 18 seats taken, a reader bringing 2 needs
													// 18 + 2 + 1 = 21 seats and is refused with the
													// suggestion to bring no one.
													if(timeNum >= timeMaxEnterForNum && timeMaxEnterForNum != 0){
														message = "该时间段活动名额已满，请您选择其它时间段试试！";
													}else if(timeNum + carryNum + 1 > timeMaxEnterForNum && timeMaxEnterForNum != 0){
														if(carryNum > 0){
															message = "活动名额不足，请不要设置携带人数试试！";
														}else{
															message = "该场次活动名额已满！";
														}
													}else if(!isDateArrangeFound){
														message = "系统查找不到ID＝" + dateId + "的活动时间段记录，不允许报名！";
													}else{
														// Inserts the enrolment row with the slot id,
														// sequence number, carried count and the slot's
														// activity times, then bumps the activity's
														// enrolment counter.
														DAOFactory.getReaderActionDAO().create(specialId,rdid,rdName,libcode,enterForTime,
																gradeScores,attendanceScore,registerTime,
																attendanceState,state,libraryUser,valuation,dateId,
																maxEnterForNumber,attachDesc,0,parents,
																definedField1,definedField2,carryNum,0,0,"","","","","",
																"",actStartTime,actEndTime);	
														DAOFactory.getIntegralActSpecialDAO().increaseEnterForNum(specialId);
														
														// Builds the success text. Without review it names
														// the sign-in time and place; with review it tells
														// the reader to wait for staff.
														if(isNeedAuditing == 0){
															String msg = "";
															// scoreType 1 describes actScore as a reward and
															// scoreType 0 as a cost; either is applied later,
															// when attendance is processed, not here.
															if(scoreType == 1 && actScore != 0) msg = "报名奖励积分：" + actScore + "，将在考勤处理时加上。";
															if(scoreType == 0 && actScore != 0) msg = "报名消费积分：" + actScore + "，将在考勤处理时扣除。";																						
															message = "您已经成功报名[" + specialName + "]！" + msg + "\\n" +
																	"请持读者证于" + DateUtil.formatWatchTime(signStartTime) + "前在" + 
																	actionSite + "准时签到。\\n" + 
																	(isNotifyAttendance == 1 ? showAttendanceMsg:"") +
																	(isNotifyAttendance == 1 ?"如因故不能参加，请在可取消时间内取消报名，或在可请假时间内请假，否则视为违约。":"") +
																	(isNotifyAttendance == 1 ? CommonUtil.getBlackListInformation(integralActSpecialBean.getLibcode()) +"\\n":"") +
																	notifyDesc;
														}
														
														if(isNeedAuditing == 1){
															message = "您已经报名登记[" + specialName + "]！请等待工作人员审核！" + 
																	(isNotifyAttendance == 1 ?"如因故不能参加，请在可取消时间内取消报名，或在可请假时间内请假，否则视为违约。":"")+ 
																	(isNotifyAttendance == 1 ? CommonUtil.getBlackListInformation(integralActSpecialBean.getLibcode()) +"\\n":"") +
																	notifyDesc;
														}											

														isSignUp = 1;
													}										
												}							
											}										
										}
									}					
								}
						
								// Enrol-all mode: one request books every slot of the activity. A
								// prior record with attendance state 3, reported as leave taken,
								// blocks re-enrolment with its own message; any other prior record
								// blocks as a duplicate.
								if(isEnterForAll == 1){
									String checkAttendanceSql = "special_id = " + specialId +
											" AND rdid = '" + rdid + "' AND attendance_state = 3";
									int checkAttendanceNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(checkAttendanceSql);
									if(checkAttendanceNum != 0){
										message = "该活动您已经请假了，不能再登记！";
									}else{
										String checkSql = "special_id = " + specialId +
											" AND rdid = '" + rdid + "' AND attendance_state != 3";
										int checkNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(checkSql);
										if(checkNum != 0){
											message = "对不起！该活动您已经报名登记过了，不能再登记。";
										}else{
											int monthEnterMaxTimes = ActionUtil.getMonthEnterMaxTimes(libcode);											
											int enterNumber = 0;
											if(monthEnterMaxTimes > 0 && isLimitEnter == 1){
												String today = DateUtil.formatDate(now);
												String firstDate = DateUtil.getAddDateString(today,-30);
												String enterLimit = "rdid = '" + rdid + 
														"' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '" 
														+ firstDate + "' AND special_id IN "
														+ "(SELECT id FROM integral_act_special"
														+ " WHERE is_limit_enter = 1)";
												enterNumber =
														DAOFactory.getReaderActionDAO().
														getNumberOfBeansByDistinctLimit(enterLimit);
											}

											if(monthEnterMaxTimes > 0 && enterNumber >= monthEnterMaxTimes && isLimitEnter == 1){
												message = "对不起！此类活动30天内限制报名次数：" + monthEnterMaxTimes + "，您已经报满，不能再报名了。";
											}else{										
												synchronized(this){
													// Slots are loaded in department, date and
													// start-time order, which is also the order in which
													// records and sequence numbers are created.
													String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
													String limit = "special_id = " + specialId;
													Collection enterForDateArrangeBeans = 
															DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder,limit);
													int times = 0;
													
													// Current head count for the activity, plus each
													// carrying reader's companions summed reader by
													// reader.
													int curEnterForNumber = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialId);
													if(specialCarryNum > 0){//判断是否允许携带人数
														Vector rdidV = 
																DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialId);
														for(int i = 0; i < rdidV.size(); i++){
															String rdidStr = (String)rdidV.get(i);
															int rdCarryNum =
																	DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialId,rdidStr);
															curEnterForNumber += rdCarryNum;
														}
													}
													
													MessageBean messageBean = ActionUtil.checkEnterForActionTimeAllArrange(specialId, rdid);
													
													// Unlike the single-slot path, there is no
													// zero-means-unlimited escape here. With a limit of
													// 50 and 49 taken, a lone reader fits (49 + 0 + 1 =
													// 50), but one bringing a guest does not.
													if(curEnterForNumber >= enterForLimitNum){
														message = "对不起！本场次活动名额已满，请选择其它活动试试！";
													}else if(curEnterForNumber + carryNum + 1 > enterForLimitNum){
														if(carryNum > 0){
															message = "对不起！本场次活动名额不足，请不要设置携带人数试试！";
														}else{
															message = "对不起！本场次活动名额不足！";
														}												
													}else if(isEnterForInterTime == 0 && messageBean.getState() == false){//时间冲突						
														message =  messageBean.getContent() + "不允许报名！";
													}else{
														// Creates one record per slot, each with its own
														// next sequence number, and bumps the activity
														// counter once per record, so booking 3 slots raises
														// it by 3. The stored activity times are the
														// activity-wide ones.
														Iterator arrangeIter = enterForDateArrangeBeans.iterator();	
														while(arrangeIter.hasNext()){
															DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
															int maxEnterForNumber =
																	DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
															maxEnterForNumber++;
															int enterForDateId = dateArrangeBean.getId();
															String attachDesc = "";
															enterForTime = DateUtil.getCurrentCNTimestamp();
															DAOFactory.getReaderActionDAO().create(specialId,rdid,rdName,libcode,enterForTime,
																	gradeScores,attendanceScore,registerTime,
																	attendanceState,state,libraryUser,valuation,enterForDateId,
																	maxEnterForNumber,attachDesc,0,parents,
																	definedField1,definedField2,carryNum,0,0,"","","","","","",actStartTime,actEndTime);	
															DAOFactory.getIntegralActSpecialDAO().increaseEnterForNum(specialId);
															times++;
														}
														
														if(isNeedAuditing == 0){
															String msg = "";
															if(scoreType == 1 && actScore > 0) msg = "报名每一个场次奖励积分：" + actScore + "，将在考勤处理时加上。";
															if(scoreType == 0 && actScore < 0) msg = "报名每一个场次消费积分：" + actScore + "，将在考勤处理时扣除。";																						
															message = "您已经成功报名" + times + "个场次！" + msg + "\\n" +
																	(isNotifyAttendance == 1 ? showAttendanceMsg:"")+
																	(isNotifyAttendance == 1 ?"如因故不能参加，请在可取消时间内取消报名，或在可请假时间内请假，否则视为违约。":"") +
																	(isNotifyAttendance == 1 ? CommonUtil.getBlackListInformation(integralActSpecialBean.getLibcode()) +"\\n":"") +
																	notifyDesc;
														}
														
														if(isNeedAuditing == 1){
															message = "您已经报名登记" + times + "个场次！请等待工作人员审核！\\n" +
																	(isNotifyAttendance == 1 ?"如因故不能参加，请在可取消时间内取消报名，或在可请假时间内请假，否则视为违约。":"")+ 
																	(isNotifyAttendance == 1 ? CommonUtil.getBlackListInformation(integralActSpecialBean.getLibcode()) +"\\n":"") +
																	notifyDesc;
														}															

														isSignUp = 1;
													}							
												}										
											}
										}
									}									
								}						
							}else{		
								// Non-slot activities: the lookup throws ObjectNotFoundException
								// when the reader has no record yet, and that exception is the
								// path into enrolment. A successful lookup means a duplicate.
								try{		
									//Judge if the reader existed
									DAOFactory.getIntegralDAO().findByAlternateKeySpecialRdid(specialId, rdid);
									message = "该活动您已经报名登记了，不能重复登记！";
								}catch(ObjectNotFoundException ex){
									// message is still empty here, since every earlier check that
									// set it also cleared isCheckPass.
									if(message.length() == 0){
										int monthEnterMaxTimes = ActionUtil.getMonthEnterMaxTimes(libcode);											
										int enterNumber = 0;
										if(monthEnterMaxTimes > 0 && isLimitEnter == 1){
											String today = DateUtil.formatDate(now);
											String firstDate = DateUtil.getAddDateString(today,-30);
											String enterLimit = "rdid = '" + rdid + 
													"' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '" 
													+ firstDate + "' AND special_id IN "
													+ "(SELECT id FROM integral_act_special"
													+ " WHERE is_limit_enter = 1)";
											enterNumber =
													DAOFactory.getReaderActionDAO().getNumberOfBeansByDistinctLimit(enterLimit);
										}	
										
										//检查报名时间冲突
										MessageBean messageBean = ActionUtil.checkEnterForActionTime(rdid,actStartTime,actEndTime);
										if(monthEnterMaxTimes > 0 && enterNumber >= monthEnterMaxTimes && isLimitEnter == 1){
											message = "对不起！此类活动30天内限制报名次数：" + monthEnterMaxTimes + "，您已经报满，不能再报名了。";
										}else if(isEnterForInterTime == 0 && messageBean.getState() == false){
											message =  messageBean.getContent() + "不允许报名！";
										}else{
											synchronized(this){	
												//取最大报名次序号
												int maxEnterForNumber =
														DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);										
												// Activity head count plus, when carrying is
												// allowed, all companions. This total is compared
												// against enterForLimitNum just as in the enrol-all
												// path.
												int curEnterForNumber = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialId);
												if(specialCarryNum > 0){//判断是否允许携带人数
													int readerCarryNum = 
															DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialId);
													curEnterForNumber += readerCarryNum;
												}
												
												if(curEnterForNumber >= enterForLimitNum){
													message = "对不起！本次活动名额已满，请选择其它活动试试！";
												}else if(curEnterForNumber + carryNum + 1 > enterForLimitNum){
													if(carryNum > 0){
														message = "对不起！本次活动名额不足，请不设置携带人数试试！";
													}else{
														message = "对不起！本次活动名额已满！";
													}
												}else{
													// The sequence number is read before the capacity
													// check but incremented only once a seat is
													// confirmed.
													maxEnterForNumber++;
													String attachDesc = "";
													enterForTime = DateUtil.getCurrentCNTimestamp();
													DAOFactory.getReaderActionDAO().create(specialId,rdid,rdName,libcode,enterForTime,
															gradeScores,attendanceScore,registerTime,
															attendanceState,state,libraryUser,valuation,dateId,
															maxEnterForNumber,attachDesc,0,parents,
															definedField1,definedField2,carryNum,0,0,"","","","","","",actStartTime,actEndTime);											
													DAOFactory.getIntegralActSpecialDAO().increaseEnterForNum(specialId);	
											
													if(isNeedAuditing == 0){
														String msg = "";
														if(scoreType == 1 && actScore > 0) msg = "报名奖励积分：" + actScore + "，将在考勤处理时加上。";
														if(scoreType == 0 && actScore < 0) msg = "报名消费积分：" + actScore + "，将在考勤处理时扣除。";																						
														message = "您已经成功报名[" + specialName + "]！" + msg + "\n" +
																"请持读者证于" + DateUtil.formatWatchTime(signStartTime) + "前在" + 
																actionSite + "准时签到。\n" +
																(isNotifyAttendance == 1 ? showAttendanceMsg:"")+
																(isNotifyAttendance == 1 ?"如因故不能参加，请在可取消时间内取消报名，或在可请假时间内请假，否则视为违约。":"") +
																(isNotifyAttendance == 1 ? CommonUtil.getBlackListInformation(integralActSpecialBean.getLibcode()) +"\n":"") +
																notifyDesc;
													}
										
													if(isNeedAuditing == 1){
														message = "您已经报名登记[" + specialName + "]！请等待工作人员审核！\n" +
																(isNotifyAttendance == 1 ?"如因故不能参加，请在可取消时间内取消报名，或在可请假时间内请假，否则视为违约。":"")+ 
																(isNotifyAttendance == 1 ? CommonUtil.getBlackListInformation(integralActSpecialBean.getLibcode()) +"\n":"") +
																notifyDesc;
													}		
												
													isSignUp = 1;
												}									
											}									
										}
									}				
								}
							}								

							//Begin to send e-ticket start /////////////////////////////
							if(isSignUp == 1 && isSendEticket == 1){
								//1、提供SMS短信电子票提醒
								if(mobile.length() != 11){
									message += "读者手机信息不合法，不能发送电子票！";
								}else{
									//取未留存且未发送的电子票，按票号排序
									String eticketLimit = "libcode = '" + libcode + "' AND special_id = " +  specialId + 
											" AND " + "is_keep = 0 AND is_sms_send = 0 ORDER BY ticket_number ASC";
									// A lock shared through EnterForUtil, held across the ticket
									// lookup, the send and the update, so two concurrent sign-ups
									// here cannot pick the same unsent ticket.
									synchronized(EnterForUtil.ENTERFOR_SYN){
									Collection actionEticketBeans = 
											DAOFactory.getActionEticketDAO().getAtionEticketBeans(eticketLimit);
									
									int eticktNum = 0;
									int eticketId = 0;
									String ticketNumberCode = "";
									String serialNumber = "";
									int isKeep = 0; 
									
									Iterator eticketIter = actionEticketBeans.iterator();	
									if(eticketIter.hasNext()){
										//仅仅取出第一条即可，如果已经发送了，则不会再取了。
										ActionEticketBean eticketBean = (ActionEticketBean)eticketIter.next();
										eticketId = eticketBean.getId();
										ticketNumberCode = eticketBean.getTicketNumberCode();
										serialNumber = eticketBean.getSerialNumber();
										if(serialNumber == null) serialNumber = "";									
									}
									
									// An eticketId still at 0 means no ticket was available, which
									// is reported to the reader instead of sending.
									if(eticketId != 0){
										try{									
											// Gateway address and credentials come from global
											// configuration first, then from the per-library
											// action configuration when one exists. A failed
											// lookup keeps the global values.
											String smsServerUrl = NetOfficeConfig.getSmsServerUrl();		
											String smsUser = NetOfficeConfig.getSmsUser();
											String smsPassword = NetOfficeConfig.getSmsPassword();	
											
											try{
												ActionConfigBean actionConfigBean =
														DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
												smsServerUrl = actionConfigBean.getSmsServerUrl();		
												smsUser = actionConfigBean.getSmsUser();
												smsPassword = actionConfigBean.getSmsPassword();
											}catch(Exception ex){}

											String eticketSmsContent = 
													"（活动电子票）" + rdName + "读者您好，您参与的活动：（" + specialName + "），" + 
													((departInfo.length() != 0) ? "（"+ departInfo + "），":"，") +
													((departInfo.length() == 0 && actionSite.length() != 0) ? "活动地点：" + actionSite + "，":"") + 
													"票号：" + serialNumber + "，签到时间：" + DateUtil.changeLinkTime(signStartTime, signEndTime) + "，" +
													"分配的座位号：" + ticketNumberCode + "，请准时参加，对号入座，谢谢！" + notifyDesc;
											
											// Every query value is URL-encoded as UTF-8 so that
											// Chinese text and symbols in the content, user or
											// phone survive in the GET URL.
											String contentEncode = URLEncoder.encode(eticketSmsContent,"UTF-8");
											String url = smsServerUrl + "/SendSms?smsUser=" + URLEncoder.encode(smsUser, "UTF-8") + 
													"&smsPassword=" + URLEncoder.encode(smsPassword, "UTF-8") +
													"&phone=" + URLEncoder.encode(mobile, "UTF-8") + 
													"&content=" + contentEncode + "&sendFirst=1";
											
											String returnXml = HttpClientUtil.getHttpContent(url);
											String returnValue = XmlUtil.getSendSmsReturnValue(returnXml);

											int smsState = 0;
											//Update send status.							
											DAOFactory.getActionEticketDAO().update(eticketId,rdid, mobile, 1, now, isKeep);
											
											// The gateway reply counts as success only when the
											// value extracted from its XML is exactly "1"; any
											// other value appends a send-failed note.
											if(returnValue.equals("1")){
												smsState = 1;
												message += "发送电子票成功！";
											}else{
												message += "发送电子票失败！";
											}
									
											// Every attempt is recorded with its outcome in the
											// SMS table, and a system log entry naming the
											// activity and reader is written.
											DAOFactory.getActionEticketDAO().createActionSendSms(libcode, rdid,mobile,
													eticketSmsContent, smsState, "SYSTEM", now);																						
											String logContent = "活动名称:" + specialName + "，读者证号:" + rdid;
											SystemUtil.createSystemLog(libcode, 156, logContent, "SYSTEM", createIp, now);											
										}catch(Exception ex){
											// Any exception here replaces the whole message,
											// including the earlier success text, with the
											// exception description, while isSignUp stays 1.
											message = "异常：" + ex.toString();
										}
									}else{
										message += "系统没有对应的电子票可分配，请联系工作人员检查电子票数量是否设置足够！";
									}
									}
								}								
							}
							
							//2、发送报名短信提醒
							if(isSignUp == 1 && isSendEticket == 2 && isNeedAuditing == 0){
								try{									
									String smsServerUrl = NetOfficeConfig.getSmsServerUrl();		
									String smsUser = NetOfficeConfig.getSmsUser();
									String smsPassword = NetOfficeConfig.getSmsPassword();	
									
									try{
										ActionConfigBean actionConfigBean =
												DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
										smsServerUrl = actionConfigBean.getSmsServerUrl();		
										smsUser = actionConfigBean.getSmsUser();
										smsPassword = actionConfigBean.getSmsPassword();
									}catch(Exception ex){}	
									
									String eticketSmsContent = "";			

									if(isNeedAuditing == 0){
										eticketSmsContent = "恭喜，您已成功报名（" + specialName + "）" +
												((departInfo.length() != 0) ? departInfo + "，":"，")+
												((departInfo.length() == 0 && actionSite.length() != 0) ? "活动地点：" + actionSite + "，":"")	+	
												(isHiddenTime ? "" : "签到时间：" + DateUtil.changeLinkTime(signStartTime, signEndTime) + "，") +	
												"请准时参加，谢谢！" + notifyDesc;
									}										
									
									if(isNeedAuditing == 1){
										eticketSmsContent = "您已报名登记完成（" + specialName + "），请等待工作人员审核！" + 
												((departInfo.length() != 0) ? departInfo + "，":"，")+
												((departInfo.length() == 0 && actionSite.length() != 0) ? "活动地点：" + actionSite + "，":"")	+
												(isHiddenTime ? "" : "签到时间：" + DateUtil.changeLinkTime(signStartTime, signEndTime) + "，") +	
												notifyDesc;				
									}									
											
									String contentEncode = URLEncoder.encode(eticketSmsContent,"UTF-8");
									String url = smsServerUrl + "/SendSms?smsUser=" + URLEncoder.encode(smsUser, "UTF-8") + 
											"&smsPassword=" + URLEncoder.encode(smsPassword, "UTF-8") +
											"&phone=" + URLEncoder.encode(mobile, "UTF-8") +
											"&content=" + contentEncode + "&sendFirst=1";
									
									String returnXml = HttpClientUtil.getHttpContent(url);
									String returnValue = XmlUtil.getSendSmsReturnValue(returnXml);									
									int smsState = 0;
									
									if(returnValue.equals("1")){
										smsState = 1;
										message += "发送短信成功！";
									}else{
										message += "发送短信失败！";
									}
							
									DAOFactory.getActionEticketDAO().createActionSendSms(libcode, rdid,mobile,
											eticketSmsContent, smsState, "SYSTEM", now);																						
									String logContent = "活动名称:" + specialName + "，读者证号:" + rdid;
									SystemUtil.createSystemLog(libcode, 156, logContent, "SYSTEM", createIp, now);									
								}catch(Exception ex){}						
							}
							//For e-ticket end /////////////////////////////////////
						}
					}									
				}catch(ObjectNotFoundException ex){
					// Appended rather than assigned, so any message built before the lookup failed
					// is kept.
					message += "系统查找不到ID＝" + specialId + "的活动记录！";
				}
				
				// Only successful sign-ups bump the activity's view count and the site-wide web
				// enrolment statistic. A failure in the statistic is ignored.
				if(isSignUp == 1){
					DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(specialId,"view_count");
					try{
						SystemUtil.increaseStatFieldCount(now,"web_enter_for_count");
					}catch(Exception ex){}
				}	
				
				// Same reply choice as checkLogin. The state is isSignUp, so a refusal reports 0
				// and a success reports 1.
				if(contentType.equals("json")){
					JSONObject json = new JSONObject();
					json.put("state",isSignUp);
					json.put("message",message);

					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());				
					out.close();
				}else{
					String messageXml = "<?xml version=\"1.0\" ?>\n" +
							"<action>\n" + "<state>" + isSignUp + "</state>\n" + 
							"<message>" + message + "</message>\n" +
							"</action>\n";					

					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(messageXml);				
					out.close();
				}
			}
			
		}catch(Exception ex){	
			// Any uncaught failure is only printed to standard output. The request then continues
			// to the forward below, possibly after part of a reply was written.
			System.out.println("this is an exception:" + ex.toString());
		}
		
		// Struts resolves "index" in the action mapping.
		return mapping.findForward(target);
	}
}
