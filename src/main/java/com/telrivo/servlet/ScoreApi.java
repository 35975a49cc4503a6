/*
 * Serves an HTTP API with four commands, chosen by the "cmd" parameter: "score" adds or deducts a
 * reader's points under a configured API code, "validate" and "validateSession" check a reader's
 * number and password, and "viewReader" returns a reader's profile as XML. GET and POST both go to
 * process, which reads the shared parameters, runs one command branch and writes a JSON or XML
 * reply with status 200. The two login commands share a per-session failure counter, and
 * "validateSession" also stores the reader in the session. Any exception that escapes a branch is
 * rethrown as a ServletException.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.common.NetOfficeInfo;
import com.telrivo.db.ActionScoreApiBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.PIntegralBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.BadInputException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.MD5;
import com.telrivo.util.NetworkUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Timestamp;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.javaseeker.core.util.ParamUtil;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Keeps no per-request state in fields; everything a request needs lives in locals of process, so
 * one instance can serve concurrent requests.
 */
public class ScoreApi extends HttpServlet {
	private static Logger log = Logger.getLogger(ScoreApi.class);
	
	/**
	 * Only writes a startup line to the log; no configuration is loaded here.
	 */
	public void init() throws ServletException {
		log.info("<<---- NetSeekerUserServlet has been inited.  Detailed info: "
				+ NetOfficeInfo.getProductVersion() + " (Build: "
				+ NetOfficeInfo.getProductReleaseDate() + ") ---->>");
	}

	/**
	 * GET and POST behave the same, so the API can be called either way.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		this.process(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		this.process(request, response);
	}

	public void destroy() {
	}

	/**
	 * Doubles every single quote so the value can sit inside a single-quoted SQL literal, for
	 * example O'Brien becomes O''Brien; null becomes an empty string.
	 */
	private static String quoteLiteral(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("'", "''");
	}

	/**
	 *  处理用户接口的界面流程
	 */

	public void process(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8"); // 这一条一定要在getParameter前执行
		String actionCmd = ParamUtil.getParameter(request, "cmd");
		String contentType=ParamUtil.getParameter(request, "contentType"); //xml,json
		
		// One timestamp is taken per request and reused for the time-window checks, the day and
		// year counts and every log row, so they all agree.
		Timestamp currentDate = DateUtil.getCurrentCNTimestamp();
		
		String aipPermitIp=NetOfficeConfig.getApiPermitIp();
		String clientIp=NetworkUtil.getClientIP(request);
		NetOfficeConfig.getSmsUser();
		NetOfficeConfig.getSmsPassword();
		
		NetOfficeConfig.getApiPassword();
		NetOfficeConfig.getLibraryName();
	       
		try {
			HttpSession session = request.getSession(true);

			// The commands are compared by exact string; a value that matches no branch writes no
			// body.
			if (actionCmd.equals("score")) {
				NetOfficeConfig.getEnableChangeFreezeScore();
				
				String apiCode=ParamUtil.getParameter(request, "apiCode"); //增/减分配置参数代码 
				String rdid=ParamUtil.getParameter(request, "rdid"); //证号
				String password=ParamUtil.getParameter(request, "password"); //接口密码
				
				// The score defaults to 0 when the parameter is absent or not a number.
				int apiScore=ParamUtil.getParameterInt(request, "score",0); //增/减分数
				
				String content=ParamUtil.getParameter(request, "content"); //日志内容
				// The decoded log text is cut to 100 characters plus "...", so a 150-character
				// text is stored as 103 characters.
				if (content.length()!=0){
					content=URLDecoder.decode(content, "UTF-8");
					if (content.length()>100){
						content=content.substring(0,100)+"...";
					}
				}
				// A reader number or API code that fails either forbidden-content test is blanked,
				// so the lookups that follow find nothing instead of using the raw value.
				if (StringUtil.isForbiddenString(rdid)) {
					rdid = "";
				}
				if (StringUtil.isForbiddenChar(rdid)) {
					rdid = "";
				}
				if (StringUtil.isForbiddenString(apiCode)) {
					apiCode = "";
				}
				if (StringUtil.isForbiddenChar(apiCode)) {
					apiCode = "";
				}
				
				// The direction of the change comes from the API's configured type, not from the
				// sign of the request value, so -5 and 5 ask for the same amount; Math.abs of
				// Integer.MIN_VALUE stays negative.
				apiScore=Math.abs(apiScore);
				
				// isValidate and message are written by every check below; later failures
				// overwrite the message, so the reply names the last check that failed.
				boolean isValidate=true;
				int score=0;
				String message="";
				try{
					// If the API code has no configuration, the exception goes to the outer catch
					// and the reply carries the exception text.
					ActionScoreApiBean apiBean=DAOFactory.getActionScoreApiDAO().getApiBean(apiCode);
					apiBean.getLibcode();
					System.out.println("apiBean.getIsIpLimit():"+apiBean.getIsIpLimit());
					
					int isIpLimit=apiBean.getIsIpLimit();
					String ipPermit=apiBean.getIpPermit();
					int type=apiBean.getType();//0减分1加分
					int state=apiBean.getState();
					int requestTimes=apiBean.getRequestTimes();
					int yearRequestTimes=apiBean.getYearRequestTimes();
					String startTimeStr=apiBean.getStartTime();
					String endTimeStr=apiBean.getEndTime();
					if (startTimeStr==null){
						startTimeStr="";
					}
					startTimeStr=startTimeStr.trim();
					if (endTimeStr==null){
						endTimeStr="";
					}
					endTimeStr=endTimeStr.trim();
					
					// A non-zero configured score overrides the request; only when the API is
					// configured with 0 does the caller's value apply.
					score=apiBean.getScore();
					if (score==0){
						score=apiScore;
					}
					
					String logName=apiBean.getLogName();//显示的日志名称
					if (ipPermit==null){
						ipPermit="";
					}
					ipPermit=ipPermit.trim();
					
					if (!apiBean.getPassword().equals(password)){
						isValidate=false;
						message="接口密码不正确！";
					}
					
					// Blank start or end times mean that side of the call window is open.
					if (startTimeStr.length()!=0){
						Timestamp startTime=DateUtil.changeTimestamp(startTimeStr);
						if (currentDate.before(startTime)){
							isValidate=false;
							message="还未到调用接口的开始时间："+startTimeStr+"！";
						}
					}
					
					if (endTimeStr.length()!=0){
						Timestamp endTime=DateUtil.changeTimestamp(endTimeStr);
						if (currentDate.after(endTime)){
							isValidate=false;
							message="已过调用接口的结束时间："+endTimeStr+"！";
						}
					}
					
				    String today=DateUtil.formatDate(currentDate);
				    String year=DateUtil.getYearFromTime(currentDate);
				    // Counts this reader's log rows for this API code created on today's date, and
				    // below in this year, by comparing formatted dates in SQL.
				    String logCountSql="TO_CHAR(create_time, 'YYYY-MM-DD') = '"+quoteLiteral(today) +"' AND rdid = '"+quoteLiteral(rdid)+"' AND log_type = '"+quoteLiteral(apiCode)+"'";
				    String yearLogCountSql="TO_CHAR(create_time, 'YYYY') = '"+quoteLiteral(year)+"' AND rdid = '"+quoteLiteral(rdid)+"' AND log_type = '"+quoteLiteral(apiCode)+"'";
				    int logCount=DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(logCountSql);
				    int yearLogCount=DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(yearLogCountSql);
					// A limit of 0 means unlimited. With a limit of 5 and 5 rows already logged
					// today, the sixth call is refused. These limit checks run only while the
					// request is still valid, so they never replace an earlier message.
					if (logCount >= requestTimes
							&& requestTimes != 0&&isValidate) {
						isValidate=false;
						message="接口调用今日达到最大次数("+requestTimes+")限制！";
					}
					
					if (yearLogCount >= yearRequestTimes
							&& yearRequestTimes != 0&&isValidate) {
						isValidate=false;
						message="接口调用今年达到最大次数("+yearRequestTimes+")限制！";
					}
					
					String[] hostIpArray;
					String hostIpStr;
					boolean isFind=false;
					// The allowed IPs are a semicolon-separated list matched by exact string
					// against the client address; there are no ranges or wildcards.
					if (isIpLimit==1&&isValidate){
						hostIpArray=StringUtil.getStringArray(ipPermit, ";");				
						for (int i=0;i<hostIpArray.length;i++){
							hostIpStr=hostIpArray[i];
							if(hostIpStr.equals(clientIp)){
								isFind=true;
								break;
							}
						}
						if (!isFind){
							isValidate=false;
							message="访问IP："+ clientIp+" 不在允许的范围内！";
						}
					}				
					// The state check runs even after an earlier failure, so a disabled API always
					// reports its own message.
					if (state==0){
						isValidate=false;
						message="API接口为无效状态！";
					}		
					
					ReaderBean readerBean=null;
					String rdname="";
					int rdscore=0;//读者当前积分
					int readerFlag=0;//1=持证读者0=注册读者
					String rdlib="";
					// Reader data is looked up only when every configuration check passed.
					if (isValidate){
						try{
							// A regular reader is tried first and a temporary reader second;
							// readerFlag records which one was found and later picks the DAO whose
							// score is updated.
							readerBean = DAOFactory.getReaderDAO().getBean(rdid);
							rdlib=readerBean.getRdlib();
							rdname=readerBean.getRdname();
							rdscore=readerBean.getRdscore();
							readerFlag=1;
						}catch(ObjectNotFoundException e){
						   try{
							   readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							   rdlib=readerBean.getRdlib();
							   rdname=readerBean.getRdname();
							   rdscore=readerBean.getRdscore();
							   readerFlag=0;
						   }catch(Exception e1){
							   isValidate=false;
							   message="查找不到此证号的持证读者或注册读者！";
						   }
						}
						
						// A deduction is refused outright when the balance is already 0.
						if (type==0&&rdscore==0){
							isValidate=false;
							message="证号: "+rdid+"的读者积分为0，不允许再扣除！";
						}
						if (isValidate){
							if (type==0){//减分
								String messageContent="";
								// The deduction is clamped to the balance: with 3 points and a
								// configured deduction of 5, score becomes 3, the balance drops to
								// 0, and the freeze block below runs.
								if ((rdscore)<score){
									score=rdscore;
								}
								// After the clamp this condition always holds.
								if ((rdscore)>=score){
									if (readerFlag==1){
										DAOFactory.getReaderDAO().updateReaderScore(rdid, -score);
									}else{
										DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -score);
									}
									// Caller-supplied content replaces the default log text of log
									// name and points.
									String logContent = logName+"，积分："+(-score);
									if (content.length()!=0){
										logContent=content;
									}
									DAOFactory.getIntegralLogDAO().create(
											rdlib, rdid, rdname, readerFlag,
											apiCode, 0, (-score), logContent,
											apiCode, clientIp, currentDate);
									message="证号："+rdid+"，成功扣除积分："+score;
									// Equality here means the deduction emptied the balance, which
									// triggers a freeze when the "Gzlib" score setting is 0.
									if (rdscore==score){
										//读者积分为0时，判断冻结天数
										if (NetOfficeConfig.getIsGzlibScore()==0){
											int freezeDays=0;
											try{
												PIntegralBean pIntegralBean= DAOFactory
												.getPIntegralDAO().getByLibcode(rdlib);
												freezeDays=pIntegralBean.getFreezeDays();
												// The return value is ignored. The call only probes
												// for an existing freeze record: if it throws
												// ObjectNotFoundException, the catch creates a
												// record instead of updating one.
												DAOFactory.getReaderDAO()
												    .getReaderFreeszeDayBean(rdid);
												DAOFactory.getReaderDAO().updateReaderFreeze(rdid,
														freezeDays);
												
												// Both the update path and the create path write the
												// same system log entry (type 201) and reader
												// message.
												SystemUtil.createSystemLog(rdlib, 201,
														"读者积分为0，系统冻结", apiCode, clientIp,
														currentDate);// 系统日志
												messageContent="读者积分为0，系统冻结，时间："+DateUtil.formatDateTime(currentDate)+"。";
												SystemUtil.createMessage(rdid, rdlib,
														messageContent, apiCode, currentDate,
														0);// 注册消息
											
											}catch(ObjectNotFoundException e){
												//不需要抛出错误信息
												DAOFactory.getReaderDAO().createReaderFreeze(rdid,
														freezeDays);
															//若为从未处罚过，即读者表里没有其冻结时间需插入一条记录
												
												SystemUtil.createSystemLog(rdlib, 201,
														"读者积分为0，系统冻结", apiCode, clientIp,
														currentDate);// 系统日志
												messageContent="读者积分为0，系统冻结，时间："+DateUtil.formatDateTime(currentDate)+"。";
												SystemUtil.createMessage(rdid, rdlib,
														messageContent, apiCode, currentDate,
														0);// 注册消息
											}
										}
										
									}
								}
								// The reply reports a deduction as negative, so the example above
								// returns -3.
								score=-score;
							}else{
								if (readerFlag==1){
									DAOFactory.getReaderDAO().updateReaderScore(rdid, score);
								}else{
									DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, score);
								}
								String logContent = logName+"，积分："+score;
								if (content.length()!=0){
									logContent=content;
								}
								DAOFactory.getIntegralLogDAO().create(
										rdlib, rdid, rdname, readerFlag,
										apiCode, 0, score, logContent,
										apiCode, clientIp, currentDate);
								message="证号："+rdid+"，成功增加积分："+score;
								// The balance is read back after the update, so it already
								// includes the points just added.
								int currentScore=CommonUtil.getReaderScore(rdid);
								// When the library has no points configuration, the balance only
								// needs to reach 1 to unfreeze.
								int unlockScores=1;
								try{
									PIntegralBean pIntegralBean= DAOFactory
									.getPIntegralDAO().getByLibcode(rdlib);
									unlockScores=pIntegralBean.getUnlockScores();
								}catch(Exception e){
									
								}
								if(currentScore>=unlockScores){
									if (NetOfficeConfig.getIsGzlibScore()==0){
										//添加积分后同时删除该读者冻结记录
										try{
											// Probes for a freeze record; when none exists the
											// exception is swallowed, nothing is deleted and the
											// message is left unchanged.
											DAOFactory.getReaderDAO()
													.getReaderFreeszeDayBean(rdid);
				
											DAOFactory.getReaderDAO().deleteReaderFreeze(rdid);
											
											//读者证卡已解冻
											message+="，读者证卡已解冻！";
											
											// The unfreeze is logged with type 200 under the
											// operator "SYSTEM", not the API code.
											SystemUtil.createSystemLog(rdlib, 200,
													"加分解冻，读者证号:" + rdid, "SYSTEM", clientIp,
													currentDate);// 系统日志
											String messageContent="加分解冻读者。";
											SystemUtil.createMessage(rdid, rdlib,
												messageContent, "SYSTEM", currentDate, 0);// 注册消息
									
										}catch(Exception e){
											// 读者无冻结记录时不做处理
										}
									}
								}
							}
						}
					}
				
				}catch(Exception e){
					// Any failure in the score branch, including a failed database update, becomes
					// a normal reply with validate=false and the exception text, not an HTTP
					// error.
					isValidate=false;
					message="异常："+e;
				}
				
				// Only the exact value "json" gives JSON, sent as text/plain; any other content
				// type gets the XML form with the same fields.
				if(contentType.equals("json")){
					JSONObject json = new JSONObject();
					json.put("validate", isValidate);
					json.put("score", score);
					json.put("message", message);
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					return;
				}else{
					// The message and values are concatenated into the XML as they are.
					String messageXml= "<?xml version=\"1.0\" ?>\n" +
										"<validate>\n" +
										"<result>"+isValidate+"</result>\n"+
										"<score>"+score+"</score>\n"+
										"<message>"+message+"</message>\n"+
										"</validate>\n";
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(messageXml);
					out.close();
					return;
				}
			}else if (actionCmd.equals("validate")) {
				String rdid = ParamUtil.getParameter(request, "rdid");
				String password = ParamUtil.getParameter(request, "rdpasswd");
				
				// Both login commands read and write this same attribute, so failures in one count
				// against the other within the session.
				String sessionLoginTimes = (String)session.getAttribute("loginValidateTimes");
				
				boolean isValidate=true;
				String validateMessage="读者验证成功！";
				// When both fields are empty, the password message wins because it is set last.
				if (rdid.length()==0){
					isValidate=false;
					validateMessage="读者证号不能为空！";
				}
				if (password.length()==0){
					isValidate=false;
					validateMessage="读者密码不能为空！";
				}
				
				if (isValidate) {
					ReaderBean rdBean;
					String rdPasswd = "";
					try {
						int loginTimes = 0;
						
						// The counter is stored as a String and parsed back on each call.
						if (sessionLoginTimes!=null){
							loginTimes = Integer.parseInt(sessionLoginTimes);
						}
						
						// The counter is incremented before the reader lookup and reset only on
						// success. Three failed attempts leave it at 3, and the fourth request is
						// refused without checking the password until the session changes.
						if (loginTimes >= 3) {
							isValidate=false;
							validateMessage="验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。";
							throw new BadInputException("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。");
						}else{
							loginTimes++;
							session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));
						}
						rdBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdPasswd = rdBean.getRdpasswd();
						// States 3, 4 and 5 block login; other states pass this check.
						if (rdBean.getRdcfstate() == 3) {
							isValidate=false;
							validateMessage="证号处于挂失状态，不允许登录！";
						} else if (rdBean.getRdcfstate() == 4) {
							isValidate=false;
							validateMessage="证号处于暂停状态，不允许登录！";
						} else if (rdBean.getRdcfstate() == 5) {
							isValidate=false;
							validateMessage="证号处于注销状态，不允许登录！";
						}
						
						// The submitted password is accepted if it equals the stored value or the
						// MD5Encode result of the stored value.
						if (!((password.equals(MD5.MD5Encode(rdPasswd)))
								|| (password.equals(rdPasswd)))) {
							isValidate=false;
							validateMessage="读者证号或密码有误！";
						}	
						
						if (isValidate){
							session.setAttribute("loginValidateTimes", String.valueOf(0));
						}
					}catch (BadInputException e) {
						isValidate=false;
						// The exception text goes through changeExceptionMessage here, while
						// validateSession puts the raw toString into its reply.
						validateMessage=CommonUtil.changeExceptionMessage(e.toString());	
					}catch (Exception e) {
						System.out.println("validate异常："+e.toString());
						isValidate=false;
						validateMessage="异常："+CommonUtil.changeExceptionMessage(e.toString());
					}
				}
				// The JSON reply has no score field, unlike the score command.
				if(contentType.equals("json")){
					JSONObject json = new JSONObject();
					json.put("validate", isValidate);
					json.put("message", validateMessage);
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					return;
				}else{
					String messageXml= "<?xml version=\"1.0\" ?>\n" +
										"<validate>\n" +
										"<result>"+isValidate+"</result>\n"+
										"<message>"+validateMessage+"</message>\n"+
										"</validate>\n";
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(messageXml);
					out.close();
					return;
				}
			}else if (actionCmd.equals("validateSession")) {//置入 session
				// This branch repeats the validate checks and shares their login counter.
				String rdid = ParamUtil.getParameter(request, "rdid");
				String password = ParamUtil.getParameter(request, "rdpasswd");
				
				String sessionLoginTimes = (String)session.getAttribute("loginValidateTimes");
				
				boolean isValidate=true;
				String validateMessage="读者验证成功！";
				if (rdid.length()==0){
					isValidate=false;
					validateMessage="读者证号不能为空！";
				}
				if (password.length()==0){
					isValidate=false;
					validateMessage="读者密码不能为空！";
				}
				
				if (isValidate) {
					ReaderBean rdBean;
					String rdPasswd = "";
					try {
						int loginTimes = 0;
						
						if (sessionLoginTimes!=null){
							loginTimes = Integer.parseInt(sessionLoginTimes);
						}
						
						if (loginTimes >= 3) {
							isValidate=false;
							validateMessage="验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。";
							throw new BadInputException("验证失败超过3次，请关闭当前浏览器，重新输入证号和密码。");
						}else{
							loginTimes++;
							session.setAttribute("loginValidateTimes", String.valueOf(loginTimes));
						}
						rdBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdPasswd = rdBean.getRdpasswd();
						if (rdBean.getRdcfstate() == 3) {
							isValidate=false;
							validateMessage="证号处于挂失状态，不允许登录！";
						} else if (rdBean.getRdcfstate() == 4) {
							isValidate=false;
							validateMessage="证号处于暂停状态，不允许登录！";
						} else if (rdBean.getRdcfstate() == 5) {
							isValidate=false;
							validateMessage="证号处于注销状态，不允许登录！";
						}
						
						if (!((password.equals(MD5.MD5Encode(rdPasswd)))
								|| (password.equals(rdPasswd)))) {
							isValidate=false;
							validateMessage="读者证号或密码有误！";
						}
						
						if (isValidate){
							// On success the reader bean, with its user flag set to 0, is stored
							// as the session's logged-in reader, so later requests in this session
							// can use it.
							rdBean.setUserFlag(0);
							session.setAttribute("SessionReaderBean", rdBean);
						}	
						
						if (isValidate){
							session.setAttribute("loginValidateTimes", String.valueOf(0));
						}
					}catch (BadInputException e) {
						isValidate=false;
						// Unlike validate, the message is the exception's toString without
						// changeExceptionMessage.
						validateMessage=(e.toString());	
					}catch (Exception e) {
						System.out.println("validate异常："+CommonUtil.changeExceptionMessage(e.toString()));
						isValidate=false;
						validateMessage="异常："+CommonUtil.changeExceptionMessage(e.toString());
					}
				}
				if(contentType.equals("json")){
					JSONObject json = new JSONObject();
					json.put("validate", isValidate);
					json.put("message", validateMessage);
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/plain; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(json.toString());
					out.close();
					return;
				}else{
					String messageXml= "<?xml version=\"1.0\" ?>\n"+
										"<validate>\n"+
										"<result>"+isValidate+"</result>\n"+
										"<message>"+validateMessage+"</message>\n"+
										"</validate>\n";
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml; charset=UTF-8");
					PrintWriter out = response.getWriter();
					out.print(messageXml);
					out.close();
					return;
				}
			}else if (actionCmd.equals("viewReader")) {
				String rdid = ParamUtil.getParameter(request, "rdid");
				String password = ParamUtil.getParameter(request, "password");
				// This command checks the client IP against the global API IP list from
				// configuration, not a per-API list.
				String[] hostIpArray=StringUtil.getStringArray(aipPermitIp, ";");
				if (StringUtil.isForbiddenString(rdid)) {
					rdid = "";
				}
				if (StringUtil.isForbiddenChar(rdid)) {
					rdid = "";
				}
				
				boolean isValidate=true;
				StringBuffer readerBuff=new StringBuffer();
				String validateMessage="";
				String readerXml="";
				boolean isFind=false;
				String hostIpStr;
				for (int i=0;i<hostIpArray.length;i++){
					hostIpStr=hostIpArray[i];
					if(hostIpStr.equals(clientIp)){
						isFind=true;
						break;
					}
				}
				if (!isFind){
					isValidate=false;
					System.out.println("aipPermitIp:"+aipPermitIp);
					validateMessage="访问IP："+ clientIp+" 不在允许的范围内！";
				}
				
				
				// These checks run after the IP check, so an empty number or password replaces the
				// IP message.
				if (rdid.length()==0){
					isValidate=false;
					validateMessage="读者证号不能为空！";
				}
				
				if (password.length()==0){
					isValidate=false;
					validateMessage="读者密码不能为空！";
				}else if (isValidate) {
					ReaderBean rdBean;
					String rdPasswd = "";
					try {
						rdBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdPasswd = rdBean.getRdpasswd();

						String rdName=rdBean.getRdname();
						String rdcertify=rdBean.getRdcertify();
						String rdaddress=rdBean.getRdaddress();
						String rdborndate="";
						// A missing birth date and null text fields become empty strings, so the
						// XML never contains "null" for them.
						if (rdBean.getRdborndate()!=null){
							rdborndate=DateUtil.formatDate(rdBean.getRdborndate());
						}
						if (rdcertify==null){
							rdcertify="";
						}
						int rdsex=rdBean.getRdsex();
						int rdcfstate=rdBean.getRdcfstate();
						int rdscore=rdBean.getRdscore();
						String rdtype=rdBean.getRdtype();
						int rdglobal=rdBean.getRdglobal();
						String rdlibtype=rdBean.getRdlibtype();
						if (rdlibtype==null){
							rdlibtype="";
						}
						
						String rdlib=rdBean.getRdlib();//所属馆
						
						String mobile=rdBean.getRdloginid();
						if (mobile==null){
							mobile="";
						}
						String rdemail=rdBean.getRdemail();
						if (rdemail==null){
							rdemail="";
						}
						String rdphone=rdBean.getRdphone();
						if (rdphone==null){
							rdphone="";
						}
						String rdunit=rdBean.getRdunit();
						if (rdunit==null){
							rdunit="";
						}
						if (rdaddress==null){
							rdaddress="";
						}
						// These three getter results are discarded and nothing from them reaches
						// the XML.
						rdBean.getNotgetbooknum();//预借未取数
						rdBean.getRdenddate();//读者截至日期
						rdBean.getRdintime();//注册日期
						
						String rdlibName=DAOFactory.getPLibcode().getSimpleName(rdlib);
						
						String rdcfstateName="";
						// Maps state codes 1 to 5 to display labels; any other code leaves the
						// label empty.
						if (rdcfstate==1){
							rdcfstateName="有效";
						}
						if (rdcfstate==2){
							rdcfstateName="验证";
						}
						if (rdcfstate==3){
							rdcfstateName="丢失";
						}
						if (rdcfstate==4){
							rdcfstateName="暂停";
						}
						if (rdcfstate==5){
							rdcfstateName="注销";
						}
						// The profile is built in the buffer here but written out only when the
						// password check below also passes.
						readerBuff.append("<?xml version=\"1.0\" ?>\n");
						readerBuff.append("<reader>\n");
						readerBuff.append("<rdid>"+rdid+"</rdid>\n");
						readerBuff.append("<rdname>"+rdName+"</rdname>\n");
						readerBuff.append("<rdcertify>"+rdcertify+"</rdcertify>\n");
						readerBuff.append("<rdsex>"+rdsex+"</rdsex>\n");
						readerBuff.append("<rdcfstate>"+rdcfstate+"</rdcfstate>\n");
						readerBuff.append("<rdborndate>"+rdborndate+"</rdborndate>\n");
						readerBuff.append("<rdcfstate_name>"+rdcfstateName+"</rdcfstate_name>\n");
						readerBuff.append("<rdscore>"+rdscore+"</rdscore>\n");
						readerBuff.append("<rdtype>"+rdtype+"</rdtype>\n");
						readerBuff.append("<rdglobal>"+rdglobal+"</rdglobal>\n");
						readerBuff.append("<rdlibtype>"+rdlibtype+"</rdlibtype>\n");
						readerBuff.append("<rdlib>"+rdlib+"</rdlib>\n");
						readerBuff.append("<rdlib_name>"+rdlibName+"</rdlib_name>\n");
						readerBuff.append("<mobile>"+mobile+"</mobile>\n");
						readerBuff.append("<rdemail>"+rdemail+"</rdemail>\n");
						readerBuff.append("<rdphone>"+rdphone+"</rdphone>\n");
						readerBuff.append("<rdunit>"+rdunit+"</rdunit>\n");
						readerBuff.append("<rdaddress>"+rdaddress+"</rdaddress>\n");
						readerBuff.append("</reader>\n");
					} catch (Exception e) {
						isValidate=false;
						validateMessage="读者证号有误！";
					}
					// The password is checked after the profile is built. If the lookup failed,
					// rdPasswd is still empty, so a non-empty password fails here and replaces the
					// lookup message.
					if (!((password.equals(MD5.MD5Encode(rdPasswd)))
							|| (password.equals(rdPasswd)))) {
						isValidate=false;
						validateMessage="读者证号或密码有误！";
					}
				}
				// Failures always get the XML form; this command never answers in JSON.
				if (!isValidate) {
					
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml; charset=UTF-8");
					PrintWriter out = response.getWriter();
					String messageXml= "<?xml version=\"1.0\" ?>\n" +
										"<validate>\n" +
										"<result>false</result>\n"+
										"<message>"+validateMessage+"</message>\n"+
										"</validate>\n";
					out.print(messageXml);
					out.close();
					return;
				} else {
					readerXml="<?xml version=\"1.0\" ?>\n"+readerXml;
					
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/xml; charset=UTF-8");
					PrintWriter out = response.getWriter();
					// The reply body is the buffer built above, which already contains its XML
					// declaration.
					out.print(readerBuff.toString());
					out.close();
					return;
				}
			}
		} catch (Exception ex) {
			// Only the exception's toString is passed on, not the exception itself, so the
			// original stack trace is not attached.
			throw new ServletException(ex.toString());
		}
	}

	
}
