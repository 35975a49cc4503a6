/*
 * Sends day-before reminders about library activities to the readers signed up for them, run by
 * the Quartz scheduler. execute works through six independent passes: SMS, WeChat template
 * messages and email, each run once for activities whose sign-in start date is tomorrow and once
 * for type 2 activities that have a scheduled date tomorrow. Every pass queries the activities,
 * drops those outside the configured library codes, reads that library's channel settings, then
 * loads each qualifying sign-up, looks up the reader's contact details and sends. Outcomes go to
 * send records and the system log, all stamped with one timestamp captured at the start.
 */
package com.telrivo.job;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.DepartmentBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.SendMail;
import com.telrivo.util.XmlUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Implements Quartz's Job interface so the scheduler calls execute on each firing; all of the work
 * happens inside that single call.
 */
public class SmsNotifyJob implements Job{
	
	private String validateDate = "";
	
	private static int count = 0;
	
	/**
	 * Used only to record exceptions thrown while sending email; every other pass reports progress
	 * on standard output instead.
	 */
	private static Logger log = (Logger) Logger.getInstance(SmsNotifyJob.class);

	/**
	 * No exception escapes this method: each of the six passes sits in its own outer try with an
	 * empty catch. A failing query or loop therefore ends only the pass it is in, and the later
	 * passes still run.
	 */
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// Declared once for both SMS passes and reassigned for every activity, which is why each
		// activity's lookup clears them first.
		String smsServerUrl = "";
		String smsUser = "";
		String smsPassword = "";
		
		// Captured once, so every send record and system log entry written by any pass carries the
		// same time; its formatted date also appears at the foot of the email bodies.
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		String today = DateUtil.formatDate(now);
		// Built by adding one day to today's formatted date. The queries compare it with
		// TO_CHAR(..., 'YYYY-MM-DD'), so rows match only when DateUtil produces that same pattern.
		String tomorrow = DateUtil.getAddDateString(today, 1);
		
		System.out.println("活动提前一天通知");
		
		String libraryCodes = NetOfficeConfig.getLibraryCodes();
		// Split on semicolons. When the array has no elements, the library filter in each pass is
		// skipped and activities of every library are handled.
		String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
		
		//活动报名提前一天短信通知
		try{
			// First SMS pass: activities that are not type 2, have a non-zero state, have the SMS
			// flag set to 1 and whose sign-in start falls on tomorrow's date.
			String limitSql = "act_type != 2 AND state != 0 AND is_sms_notify = 1 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD') = '"+tomorrow+"'";
			Collection signSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limitSql);
			System.out.println("signSpecialBeans size:"+signSpecialBeans.size());
			for(Iterator specialIter=signSpecialBeans.iterator();specialIter.hasNext();){
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
				String libcode = specialBean.getLibcode();
				int isNotSign = specialBean.getIsNotSign();
				if(libcode == null) libcode="";
				// Linear scan for an exact, case-sensitive match. A null activity code has become
				// "" and so matches only an empty entry. Example: with codes "A;B", an activity of
				// library "C" finds no match and is skipped.
				if(libcodeArray.length > 0){
					//检查是否符合NetOfficeConfig中指定的Libcode
					String libcodeStr = "";
					boolean isFind = false;
					for(int i=0;i<libcodeArray.length;i++){
						libcodeStr = libcodeArray[i];
						if(libcodeStr == null) libcodeStr="";
						if(libcodeStr.equals(libcode)){
							isFind = true;
							break;
						}
					}
					if(!isFind) continue;
				}
				
				String name = specialBean.getName();
				String actionSite = specialBean.getActionSite();
				if(actionSite == null) actionSite = "";
				actionSite = actionSite.trim();
				//获取该馆的短信接口配置参数
				try{
					// Cleared before the lookup so that, if it throws, the previous activity's
					// server and account are not reused. The empty values then make the check
					// below skip this activity.
					smsServerUrl = "";
					smsUser = "";
					smsPassword = "";
					// This pass reads settings through ConfigCache; the type 2 SMS pass reads them
					// through DAOFactory.getPLibcode() instead.
					ActionConfigBean actionConfigBean = ConfigCache.getInstance().getActionConfigBean(libcode);
					smsServerUrl = actionConfigBean.getSmsServerUrl();
					smsUser = actionConfigBean.getSmsUser();
					smsPassword = actionConfigBean.getSmsPassword();
					if(smsServerUrl == null) smsServerUrl = "";
					if(smsUser == null) smsUser = "";
					if(smsPassword == null) smsPassword = "";
					smsServerUrl = smsServerUrl.trim();
					smsUser = smsUser.trim();
					smsPassword = smsPassword.trim();
				} catch (Exception ex) {		
				}
				// Only the server URL and the user are required; an empty password is still sent.
				if(smsServerUrl.length() == 0 || smsUser.length() == 0) continue;
				
				Timestamp signStartTime = specialBean.getSignStartTime();
				Timestamp signEndTime = specialBean.getSignEndTime();
				Timestamp actStartTime = specialBean.getActStartTime();
				Timestamp actEndTime = specialBean.getActEndTime();
				
				// Readers are normally told the sign-in window. When isNotSign is 1, the
				// activity's start and end are shown instead.
				String timeNotify = "，签到时间："+DateUtil.changeFullNameLinkTimeWeek(signStartTime, signEndTime);
				if(isNotSign == 1){
					timeNotify = "，活动时间："+DateUtil.changeFullNameLinkTimeWeek(actStartTime, actEndTime);
				}
				
				// Built once per activity and reused for every reader, since nothing in it depends
				// on the reader. The TJSTCLIB branch below replaces it per reader.
				String smsContent = "您好！您报名的活动："+name+timeNotify+(actionSite.length()!=0 ? "，活动地点："+actionSite:"")+"，请准时参加，谢谢！";
				
				//获取该活动已报名的读者列表
				String queryLimit = "special_id = "+specialBean.getId()+" AND attendance_state = 5 AND state = 1";
				// Picks this activity's sign-ups with attendance_state 5 and state 1, passing
				// "enter_for_time" as the first argument of getBeansByLimit.
				Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", queryLimit);
				System.out.println("readerActionBeans size:"+readerActionBeans.size());
				for(Iterator readerActionIter=readerActionBeans.iterator();readerActionIter.hasNext();){
					ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
					String rdid = readerActionBean.getRdid();
					String mobile = "";
					try{
					try{
						// The temporary-reader lookup is tried only when the regular lookup
						// throws. If the fallback also throws, the reader is skipped.
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						mobile = readerBean.getRdloginid();
						if(mobile == null) mobile = "";
						mobile = mobile.trim();
					} catch (Exception ex) {		
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						mobile = readerBean.getRdloginid();
						if(mobile == null) mobile = "";
						mobile = mobile.trim();
					}
					
					} catch (Exception ex1) {
					}
					// The reader's login id serves as the phone number and must be exactly 11
					// characters after trimming. An empty value left by failed lookups is skipped
					// here, and so is a number written with a country prefix, for example 13
					// characters.
					if(mobile.length() != 11) continue;
					
					// For the library named TJSTCLIB, the content becomes a JSON string. It holds
					// the shorter message without the closing phrase, with ASCII double quotes
					// swapped for full-width ones so they cannot end the JSON string early. The
					// JSON is sent as the content parameter and is also what gets stored in the
					// send record.
					if(NetOfficeConfig.getLibraryName().equals("TJSTCLIB")){
						smsContent = "您报名的活动："+name+timeNotify+(actionSite.length()!=0 ? "，活动地点："+actionSite:"");
						smsContent = smsContent.replaceAll("\"", "“");
						smsContent = "{\"sendPhone\": \""+mobile+"\", \"systemKey\": \"YOUR_SYSTEM_KEY\",\"systemIp\": \"172.31.12.14\",\"templateCode\": \"SMS_17\",\"signCode\": \""+smsContent+"\",\"signName\": \"1\"}";
					}

					// Every query parameter is URL-encoded as UTF-8 so Chinese text and symbols in
					// passwords survive the GET request; sendFirst is always 1.
					String contentEncode = URLEncoder.encode(smsContent, "UTF-8");
					String url = smsServerUrl+"/SendSms?smsUser="+URLEncoder.encode(smsUser, "UTF-8")+"&smsPassword="+URLEncoder.encode(smsPassword, "UTF-8")+"&phone="+URLEncoder.encode(mobile, "UTF-8")+"&content="+contentEncode+"&sendFirst=1";
					try{
						// The reply is parsed as XML by XmlUtil, and only a return value of
						// exactly "1" marks the message as sent.
						String returnXml = HttpClientUtil.getHttpContent(url);
						String returnValue = XmlUtil.getSendSmsReturnValue(returnXml);
						// Before printing, the password is hidden by replacing its encoded query
						// segment with asterisks. This matches because the segment is encoded the
						// same way here as when the URL was built.
						System.out.println("url:"+url.replace("&smsPassword="+URLEncoder.encode(smsPassword, "UTF-8"), "&smsPassword=***"));
						
						int smsState = 0;
						if(returnValue.equals("1")){
							smsState = 1;
						}
						
						// The send record and the type 300 system log are written only after the
						// request and the parsing succeed. An exception from either skips both, so
						// a failed HTTP call leaves no record for that reader.
						DAOFactory.getActionEticketDAO().createActionSendSms(specialBean.getLibcode(),
								rdid, mobile, smsContent, smsState, "SYSTEM", now);
						
						String logContent = "活动名称:"+name+"，读者证号:"+rdid;
						SystemUtil.createSystemLog(specialBean.getLibcode(), 300, logContent, "SYSTEM", "127.0.0.1", now);
						
					} catch (Exception ex2) {	
					}
				}
			}
		} catch (Exception ex) {		
		}
		
		//活动签到提前一天短信通知
		try{
			// Second SMS pass: type 2 activities, selected by the subquery because at least one of
			// their date arrangements falls on tomorrow rather than by their sign-in start.
			String limitSql = "act_type = 2 AND state != 0 AND is_sms_notify = 1 AND id IN "+
					"(SELECT special_id FROM action_date_arrange WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '"+tomorrow+"')";
			Collection signSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limitSql);
			for(Iterator specialIter=signSpecialBeans.iterator();specialIter.hasNext();){
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
				String libcode = specialBean.getLibcode();
				int isNotSign = specialBean.getIsNotSign();
				if(libcode == null) libcode="";
				if(libcodeArray.length > 0){
					//检查是否符合NetOfficeConfig中指定的Libcode
					String libcodeStr = "";
					boolean isFind = false;
					for(int i=0;i<libcodeArray.length;i++){
						libcodeStr = libcodeArray[i];
						if(libcodeStr == null) libcodeStr="";
						if(libcodeStr.equals(libcode)){
							isFind = true;
							break;
						}
					}
					if(!isFind) continue;
				}
				
				String name = specialBean.getName();
				//获取该馆的短信接口配置参数
				try{				
					smsServerUrl = "";
					smsUser = "";
					smsPassword = "";
					// Settings come straight from the library-code DAO here rather than from
					// ConfigCache; the same reset-then-require rule applies.
					ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
					smsServerUrl = actionConfigBean.getSmsServerUrl();
					smsUser = actionConfigBean.getSmsUser();
					smsPassword = actionConfigBean.getSmsPassword();
					if(smsServerUrl == null) smsServerUrl = "";
					if(smsUser == null) smsUser = "";
					if(smsPassword == null) smsPassword = "";
					smsServerUrl = smsServerUrl.trim();
					smsUser = smsUser.trim();
					smsPassword = smsPassword.trim();
				} catch (Exception ex) {		
				}
				if(smsServerUrl.length() == 0 || smsUser.length() == 0) continue;
				
				String actionSite = "";
				String smsContent = "";
				//获取该活动已报名的读者列表
				String queryLimit = "special_id = "+specialBean.getId()+" AND attendance_state = 5 AND state = 1"+
					" AND date_id IN (SELECT id FROM action_date_arrange"+
					" WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '"+tomorrow+"')";
				// Adds the date_id condition so that only sign-ups for tomorrow's arrangement are
				// notified. Readers booked on other dates of the same activity are left out.
				Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", queryLimit);
				for(Iterator readerActionIter=readerActionBeans.iterator();readerActionIter.hasNext();){
					ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
					String rdid = readerActionBean.getRdid();
					// Each sign-up points at its own date arrangement, so the times and the
					// department are looked up per reader rather than per activity.
					int dateId = readerActionBean.getDateId();
					String signTime = "";
					String actTime = "";
					try{
						// Each time string is the formatted arrangement date followed by its start
						// and end joined by " ~ ". If any lookup throws, both strings stay empty
						// and the message carries only its label.
						DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
						
						signTime = DateUtil.formatDate(dateArrangeBean.getActionDate())+" "+dateArrangeBean.getSignStartTime()+" ~ "+dateArrangeBean.getSignEndTime();
						actTime = DateUtil.formatDate(dateArrangeBean.getActionDate())+" "+dateArrangeBean.getStartTime()+" ~ "+dateArrangeBean.getEndTime();
						DepartmentBean departmentBean = DAOFactory.getDepartmentDAO().getById(dateArrangeBean.getDepartId());
						// The department name takes the place of the activity site and is prefixed
						// with its own label.
						actionSite = "活动科室："+departmentBean.getName();
					} catch (Exception ex) {					
					}
					
					String timeNotify = "，签到时间："+signTime;
					if(isNotSign == 1){
						timeNotify = "，活动时间："+actTime;
					}
					
					// Rebuilt for every reader because the times and the department depend on that
					// reader's date arrangement.
					smsContent = "您好！您报名的活动："+name+timeNotify+(actionSite.length()!=0 ? "，"+actionSite:"")+"，请准时参加，谢谢！";
					
					String mobile = "";
					try{
					try{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						mobile = readerBean.getRdloginid();
						if(mobile == null) mobile = "";
						mobile = mobile.trim();
					} catch (Exception ex) {		
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						mobile = readerBean.getRdloginid();
						if(mobile == null) mobile = "";
						mobile = mobile.trim();
					}
					} catch (Exception ex1) {
						// Unlike the first SMS pass, a reader whose fallback lookup also fails is
						// skipped here straight away.
						continue;
					}
					
					if(mobile.length() != 11) continue;
					
					// Recomputes the same time text as above, then wraps the shorter message in
					// the JSON form used by the first SMS pass.
					if(NetOfficeConfig.getLibraryName().equals("TJSTCLIB")){
						timeNotify = "，签到时间："+signTime;
						if(isNotSign == 1){
							timeNotify = "，活动时间："+actTime;
						}
						
						smsContent = "您好！您报名的活动："+name+timeNotify+(actionSite.length()!=0 ? "，"+actionSite:"");
						smsContent = smsContent.replaceAll("\"", "“");
						smsContent = "{\"sendPhone\": \""+mobile+"\", \"systemKey\": \"YOUR_SYSTEM_KEY\",\"systemIp\": \"172.31.12.14\",\"templateCode\": \"SMS_17\",\"signCode\": \""+smsContent+"\",\"signName\": \"1\"}";
					}
					
					String contentEncode = URLEncoder.encode(smsContent, "UTF-8");
					String url = smsServerUrl+"/SendSms?smsUser="+URLEncoder.encode(smsUser, "UTF-8")+"&smsPassword="+URLEncoder.encode(smsPassword, "UTF-8")+"&phone="+URLEncoder.encode(mobile, "UTF-8")+"&content="+contentEncode+"&sendFirst=1";
					try{
						String returnXml = HttpClientUtil.getHttpContent(url);
						String returnValue = XmlUtil.getSendSmsReturnValue(returnXml);
						
						int smsState = 0;
						// As in the first SMS pass, only "1" counts as success; the record and the
						// log are written only when no exception occurred.
						if(returnValue.equals("1")){
							smsState = 1;
						}
						
						DAOFactory.getActionEticketDAO().createActionSendSms(specialBean.getLibcode(),
								rdid, mobile, smsContent, smsState, "SYSTEM", now);
						
						String logContent = "活动名称:"+name+"，读者证号:"+rdid;
						SystemUtil.createSystemLog(specialBean.getLibcode(), 300, logContent, "SYSTEM", "127.0.0.1", now);
					} catch (Exception ex2) {			
					}
				}
			}
			
		} catch (Exception ex) {		
		}
		
		//活动报名提前一天微信提醒通知
		try{
			// First WeChat pass: the same selection as the first SMS pass, except that it uses the
			// WeChat notify flag.
			String limitSql = "act_type != 2 AND state != 0 AND is_weixin_notify = 1 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD') = '"+tomorrow+"'";
			Collection signSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limitSql);
			System.out.println("signSpecialBeans size:"+signSpecialBeans.size());
			for(Iterator specialIter=signSpecialBeans.iterator();specialIter.hasNext();){
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
				String libcode = specialBean.getLibcode();
				int isNotSign = specialBean.getIsNotSign();
				if(libcode == null) libcode="";
				if(libcodeArray.length > 0){
					//检查是否符合NetOfficeConfig中指定的Libcode
					String libcodeStr = "";
					boolean isFind = false;
					for(int i=0;i<libcodeArray.length;i++){
						libcodeStr = libcodeArray[i];
						if(libcodeStr == null) libcodeStr="";
						if(libcodeStr.equals(libcode)){
							isFind = true;
							break;
						}
					}
					if(!isFind) continue;
				}
				
				String name = specialBean.getName();
				String actionSite = specialBean.getActionSite();
				if(actionSite == null) actionSite = "";
				actionSite = actionSite.trim();
				
				Timestamp signStartTime = specialBean.getSignStartTime();
				Timestamp signEndTime = specialBean.getSignEndTime();
				Timestamp actStartTime = specialBean.getActStartTime();
				Timestamp actEndTime = specialBean.getActEndTime();
				
				String timeNotify = "，签到时间："+DateUtil.changeFullNameLinkTimeWeek(signStartTime, signEndTime);
				if(isNotSign == 1){
					timeNotify = "，活动时间："+DateUtil.changeFullNameLinkTimeWeek(actStartTime, actEndTime);
				}
				
				String smsContent = "您好！您报名的活动："+name+timeNotify+(actionSite.length()!=0 ? "，活动地点："+actionSite:"")+"，请准时参加，谢谢！";
				//获取该活动已报名的读者列表
				String queryLimit = "special_id = "+specialBean.getId()+" AND attendance_state = 5 AND state = 1";
				Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", queryLimit);
				System.out.println("readerActionBeans size:"+readerActionBeans.size());
				for(Iterator readerActionIter=readerActionBeans.iterator();readerActionIter.hasNext();){
					ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
					String rdid = readerActionBean.getRdid();
					// The activity id is taken from the sign-up record and used in the detail link
					// sent with the message.
					int specialId = readerActionBean.getSpecialId();
					String rdname = readerActionBean.getRdname();
					String mobile = "";
					try{
					try{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						mobile = readerBean.getRdloginid();
						if(mobile == null) mobile = "";
						mobile = mobile.trim();
					} catch (Exception ex) {		
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						mobile = readerBean.getRdloginid();
						if(mobile == null) mobile = "";
						mobile = mobile.trim();
					}
					} catch (Exception ex1) {
						// A failed reader lookup skips the reader. The WeChat passes check no
						// phone length; the mobile value only goes into the stored record.
						continue;
					}
					
					try{
						int weixinState = 0;
						// The WeChat settings are read again for every reader, not once per pass.
						String weixinSendMessageUrl = ConfigUtil.getConfigValueByName("weixinSendMessageUrl");
						String weixinSendTpId = ConfigUtil.getConfigValueByName("weixinSendTpId");
						// The link opens the activity view at weixinUploadUrl with this activity's
						// id appended as a query parameter.
						String viewUrl = ConfigUtil.getConfigValueByName("weixinUploadUrl")+"/weixin.do?cmd=viewAction&id="+specialId;
						
						String notifyName = "您好！您报名的活动，请准时参加！";
						try{
							System.out.println("活动提前微信推送 weixinSendMessageUrl："+weixinSendMessageUrl);
							System.out.println("活动提前微信推送 weixinSendTpId："+weixinSendTpId);
							System.out.println("活动提前微信推送 viewUrl："+viewUrl);
							
							if(weixinSendMessageUrl == null) weixinSendMessageUrl = "";
							if(weixinSendTpId == null) weixinSendTpId = "";
							
							if(weixinSendMessageUrl.length() == 0 || weixinSendTpId.length() == 0){
								System.out.println("活动提前微信推送 微信催送接入参数没有正确设置!");
								// This continue moves straight to the next reader. Missing
								// settings therefore skip every reader of every activity, printing
								// the warning each time.
								continue;
							}
							
							String remark = "";
							
							// ASCII double quotes become full-width quotes so that values cannot
							// break the hand-built JSON. name and actionSite are overwritten in
							// place, and repeating the replacement for later readers leaves them
							// unchanged.
							notifyName = notifyName.replaceAll("\"", "“");
							rdname = rdname.replaceAll("\"", "“");
							name = name.replaceAll("\"", "“");
							actionSite = actionSite.replaceAll("\"", "“");

							// One datalist entry addressed by rdid, holding the template fields,
							// the detail link and the template id. Here keyword3 is the activity's
							// overall start and end from changeLinkTime, and keyword5 is always
							// the same fixed status text.
							String contentJson = "{\"datalist\":["
									+"{\"rdid\":\""+rdid+"\","
									+"\"keyValArr\":{"
									+"\"first\":\""+notifyName+"\","
									+"\"keyword1\":\""+rdname+"\","
									+"\"keyword2\":\""+name+"\","
									+"\"keyword3\":\""+DateUtil.changeLinkTime(actStartTime, actEndTime)+"\","
									+"\"keyword4\":\""+actionSite+"\","
									+"\"keyword5\":\"已审核\","
									+"\"remark\":\""+remark+"\""
									+"},"
									+"\"url\":\""+viewUrl+"\""
									+"}],\"template_id\":\""+weixinSendTpId+"\"}";
							
							// The configured URL may hold "&amp;", which is turned back into "&"
							// before the request is made.
							weixinSendMessageUrl = weixinSendMessageUrl.replaceAll("&amp;", "&");
							System.out.println("报名提前微信推送 rdid："+rdid+"，contentJson:"+contentJson);
							
							// The JSON is posted to the configured WeChat message URL, and the raw
							// reply is printed for each reader.
							String returnJson = HttpClientUtil.httpClientWeixinParam(weixinSendMessageUrl, contentJson);
							System.out.println("报名提前微信推送 rdid："+rdid+"，returnJson:"+returnJson);
							
							try{
								// Success means the raw reply contains exactly "errmsg":"ok" with
								// no spaces. A reply such as {"errcode":0,"errmsg":"ok"} gives
								// state 1, while one written with a space after the colon is
								// recorded as 0.
								if(returnJson.indexOf("\"errmsg\":\"ok\"") != -1){
									weixinState = 1;
								}
								// The record is written for both success and failure, with the
								// JSON passed as both the content and the last argument. A failure
								// to write it is ignored.
								DAOFactory.getActionEticketDAO().createActionSendWeixin(libcode,
										rdid, mobile, contentJson, weixinState, "SYSTEM", now, contentJson);
							} catch (Exception ex2) {
							}
							
						} catch (Exception ex) {
						}
						
					} catch (Exception ex) {		
						// Only exceptions from the settings reads reach this catch. Those raised
						// inside the inner try, such as a null reader name or a failed post, are
						// dropped without output.
						System.out.println("报名提前微信推送 exception:"+ex);
					}
				}
			}
		} catch (Exception ex) {		
		}
		
		//活动签到提前一天微信提醒通知
		try{
			// Second WeChat pass: type 2 activities with a date arrangement tomorrow and the
			// WeChat flag set, selected by the same subquery as the second SMS pass.
			String limitSql = "act_type = 2 AND state != 0 AND is_weixin_notify = 1 AND id IN "+
					"(SELECT special_id FROM action_date_arrange WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '"+tomorrow+"')";
			Collection signSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limitSql);
			for(Iterator specialIter=signSpecialBeans.iterator();specialIter.hasNext();){
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
				String libcode = specialBean.getLibcode();
				int isNotSign = specialBean.getIsNotSign();
				if(libcode == null) libcode="";
				if(libcodeArray.length > 0){
					//检查是否符合NetOfficeConfig中指定的Libcode
					String libcodeStr = "";
					boolean isFind = false;
					for(int i=0;i<libcodeArray.length;i++){
						libcodeStr = libcodeArray[i];
						if(libcodeStr == null) libcodeStr="";
						if(libcodeStr.equals(libcode)){
							isFind = true;
							break;
						}
					}
					if(!isFind) continue;
				}
				
				String name = specialBean.getName();
				
				String actionSite = "";
				String smsContent = "";
				//获取该活动已报名的读者列表
				String queryLimit = "special_id = "+specialBean.getId()+" AND attendance_state = 5 AND state = 1"+
					" AND date_id IN (SELECT id FROM action_date_arrange"+
					" WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '"+tomorrow+"')";
				Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", queryLimit);
				for(Iterator readerActionIter=readerActionBeans.iterator();readerActionIter.hasNext();){
					ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
					String rdid = readerActionBean.getRdid();
					int dateId = readerActionBean.getDateId();
					String rdname = readerActionBean.getRdname();
					int specialId = readerActionBean.getSpecialId();
					
					String signTime = "";
					String actTime = "";
					try{
						// The same per-reader arrangement and department lookup as the second SMS
						// pass; on failure the times stay empty.
						DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
						
						signTime = DateUtil.formatDate(dateArrangeBean.getActionDate())+" "+dateArrangeBean.getSignStartTime()+" ~ "+dateArrangeBean.getSignEndTime();
						actTime = DateUtil.formatDate(dateArrangeBean.getActionDate())+" "+dateArrangeBean.getStartTime()+" ~ "+dateArrangeBean.getEndTime();
						DepartmentBean departmentBean = DAOFactory.getDepartmentDAO().getById(dateArrangeBean.getDepartId());
						actionSite = "活动科室："+departmentBean.getName();
					} catch (Exception ex) {					
					}
					
					String timeNotify = "，签到时间："+signTime;
					if(isNotSign == 1){
						timeNotify = "，活动时间："+actTime;
					}
					
					smsContent = "您好！您报名的活动："+name+timeNotify+(actionSite.length()!=0 ? "，"+actionSite:"")+"，请准时参加，谢谢！";
					
					String mobile = "";
					try{
					try{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						mobile = readerBean.getRdloginid();
						if(mobile == null) mobile = "";
						mobile = mobile.trim();
					} catch (Exception ex) {		
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						mobile = readerBean.getRdloginid();
						if(mobile == null) mobile = "";
						mobile = mobile.trim();
					}
					} catch (Exception ex1) {
						continue;
					}
					
					try{
						int weixinState = 0;
						String weixinSendMessageUrl = ConfigUtil.getConfigValueByName("weixinSendMessageUrl");
						String weixinSendTpId = ConfigUtil.getConfigValueByName("weixinSendTpId");
						String viewUrl = ConfigUtil.getConfigValueByName("weixinUploadUrl")+"/weixin.do?cmd=viewAction&id="+specialId;
						
						String notifyName = "您好！您报名的活动，请准时参加！";
						try{
							System.out.println("活动提前微信推送 weixinSendMessageUrl："+weixinSendMessageUrl);
							System.out.println("活动提前微信推送 weixinSendTpId："+weixinSendTpId);
							System.out.println("活动提前微信推送 viewUrl："+viewUrl);
							
							if(weixinSendMessageUrl == null) weixinSendMessageUrl = "";
							if(weixinSendTpId == null) weixinSendTpId = "";
							
							// As in the previous pass, missing settings make this continue skip
							// the current reader, and so every reader in turn.
							if(weixinSendMessageUrl.length() == 0 || weixinSendTpId.length() == 0){
								System.out.println("活动提前微信推送 微信催送接入参数没有正确设置!");
								continue;
							}
							
							String remark = "";

							notifyName = notifyName.replaceAll("\"", "“");
							rdname = rdname.replaceAll("\"", "“");
							name = name.replaceAll("\"", "“");
							actionSite = actionSite.replaceAll("\"", "“");

							String contentJson = "{\"datalist\":["
									+"{\"rdid\":\""+rdid+"\","
									+"\"keyValArr\":{"
									+"\"first\":\""+notifyName+"\","
									+"\"keyword1\":\""+rdname+"\","
									+"\"keyword2\":\""+name+"\","
									+"\"keyword3\":\""+actTime+"\","
									+"\"keyword4\":\""+actionSite+"\","
									+"\"keyword5\":\"已审核\","
									+"\"remark\":\""+remark+"\""
									+"},"
									+"\"url\":\""+viewUrl+"\""
									+"}],\"template_id\":\""+weixinSendTpId+"\"}";
							
							System.out.println("报名提前微信推送 rdid："+rdid+"，contentJson:"+contentJson);

							// As in the previous pass, "&amp;" in the configured URL is turned
							// back into "&".
							weixinSendMessageUrl = weixinSendMessageUrl.replaceAll("&amp;", "&");
							String returnJson = HttpClientUtil.httpClientWeixinParam(weixinSendMessageUrl, contentJson);
							System.out.println("报名提前微信推送 rdid："+rdid+"，returnJson:"+returnJson);
							
							try{
								// Same success test as the first WeChat pass: the literal
								// substring "errmsg":"ok" must appear in the reply.
								if(returnJson.indexOf("\"errmsg\":\"ok\"") != -1){
									weixinState = 1;
								}
								DAOFactory.getActionEticketDAO().createActionSendWeixin(libcode,
										rdid, mobile, contentJson, weixinState, "SYSTEM", now, contentJson);
							} catch (Exception ex2) {
							}
							
						} catch (Exception ex) {
						}
						
					} catch (Exception ex) {		
						System.out.println("报名提前微信推送 exception:"+ex);
					}
				}
			}
			
		} catch (Exception ex) {		
		}
		
		//活动报名提前一天Email通知
		int emailSuccess = 0;
		try{
			// First email pass: activities that are not type 2, with the email flag set and
			// sign-in starting tomorrow.
			String limitSql = "act_type != 2 AND state != 0 AND is_email_notify = 1 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD') = '"+tomorrow+"'";
			Collection signSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limitSql);
			System.out.println("signSpecialBeans size:"+signSpecialBeans.size());
			for(Iterator specialIter=signSpecialBeans.iterator();specialIter.hasNext();){
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
				String libcode = specialBean.getLibcode();
				int isNotSign = specialBean.getIsNotSign();
				if(libcode == null) libcode="";
				if(libcodeArray.length > 0){
					//检查是否符合NetOfficeConfig中指定的Libcode
					String libcodeStr = "";
					boolean isFind = false;
					for(int i=0;i<libcodeArray.length;i++){
						libcodeStr = libcodeArray[i];
						if(libcodeStr == null) libcodeStr="";
						if(libcodeStr.equals(libcode)){
							isFind = true;
							break;
						}
					}
					if(!isFind) continue;
				}
				
				String name = specialBean.getName();
				String actionSite = specialBean.getActionSite();
				if(actionSite == null) actionSite = "";
				actionSite = actionSite.trim();
				//获取该馆的Email接口配置参数
				String emailUser = "";
				String smtpServer = "";
				String emailPassword = "";
				try{
					ActionConfigBean actionConfigBean = ConfigCache.getInstance().getActionConfigBean(libcode);
					smtpServer = actionConfigBean.getEmailStmpServer();
					emailUser = actionConfigBean.getEmailUser();
					emailPassword = actionConfigBean.getEmailPassword();
					if(smtpServer == null) smtpServer = "";
					if(emailUser == null) emailUser = "";
					if(emailPassword == null) emailPassword = "";
					emailUser = emailUser.trim();
					smtpServer = smtpServer.trim();
					emailPassword = emailPassword.trim();
				} catch (Exception ex) {		
				}
				// Only the SMTP server and the user are required; the password may be empty.
				if(smtpServer.length() == 0 || emailUser.length() == 0) continue;
				
				Timestamp signStartTime = specialBean.getSignStartTime();
				Timestamp signEndTime = specialBean.getSignEndTime();
				Timestamp actStartTime = specialBean.getActStartTime();
				Timestamp actEndTime = specialBean.getActEndTime();
				
				String timeNotify = "，签到时间："+DateUtil.changeFullNameLinkTimeWeek(signStartTime, signEndTime);
				if(isNotSign == 1){
					timeNotify = "，活动时间："+DateUtil.changeFullNameLinkTimeWeek(actStartTime, actEndTime);
				}
				
				// The email body is the reminder text followed by two lines, each padded with 60
				// spaces. The first holds the library's name from CommonUtil.getLibcodeName and
				// the second today's date. It is built once per activity.
				String smsContent = "您好！您报名的活动："+name+timeNotify+(actionSite.length()!=0 ? "，活动地点："+actionSite:"")+"，请准时参加，谢谢！"+
						"                                                            "+CommonUtil.getLibcodeName(libcode)+"\n"+
						"                                                            "+DateUtil.formatDate(now);
				
				//获取该活动已报名的读者列表
				String queryLimit = "special_id = "+specialBean.getId()+" AND attendance_state = 5 AND state = 1";
				Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", queryLimit);
				System.out.println("readerActionBeans size:"+readerActionBeans.size());
				for(Iterator readerActionIter=readerActionBeans.iterator();readerActionIter.hasNext();){
					ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
					String rdid = readerActionBean.getRdid();
					String rdemail = "";
					try{
					try{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						// Uses the reader's email field, with the same regular-then-temporary
						// lookup as the other passes.
						rdemail = readerBean.getRdemail();
						if(rdemail == null) rdemail = "";
						rdemail = rdemail.trim();
					} catch (Exception ex) {		
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						rdemail = readerBean.getRdemail();
						if(rdemail == null) rdemail = "";
						rdemail = rdemail.trim();
					}
					} catch (Exception ex1) {
						// A reader whose fallback lookup also throws is skipped.
						continue;
					}
					
					// Only a blank address is rejected; the format is not checked.
					if(rdemail.length() == 0) continue;
					
					//发送Email					
					SendMail sendMail= new SendMail(smtpServer);
					// Only a return of "OK" counts as success. A null return or an exception
					// counts as a failure.
					String returnMsg = null;
					try{
						// Sent with the library's own account to one reader at a time, always
						// under the same fixed subject.
						returnMsg = sendMail.send(emailUser, emailPassword, rdemail, "图书馆活动通知", smsContent);
					} catch (Exception ex) {
						log.error("Email send failed, rdid:"+rdid, ex);
					}
					String msg = "";
					if("OK".equals(returnMsg)){
						msg = "Email通知成功！";
						// Only this branch increments the shared counter.
						emailSuccess++;
					}else{
						msg = "Email通知失败！";
					}
					String logContent = msg+"活动名称:"+name+"，读者证号:"+rdid;
					// Unlike the SMS passes, a type 301 system log entry is written for every
					// attempt, its prefix saying whether the send succeeded or failed.
					SystemUtil.createSystemLog(specialBean.getLibcode(), 301, logContent, "SYSTEM", "127.0.0.1", now);
				}
			}
		} catch (Exception ex) {		
		}
		
		//活动签到提前一天Email通知
		try{
			// Second email pass: type 2 activities with a date arrangement tomorrow and the email
			// flag set.
			String limitSql = "act_type = 2 AND state != 0 AND is_email_notify = 1 AND id IN "+
					"(SELECT special_id FROM action_date_arrange WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '"+tomorrow+"')";
			Collection signSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(limitSql);
			for(Iterator specialIter=signSpecialBeans.iterator();specialIter.hasNext();){
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
				String libcode = specialBean.getLibcode();
				int isNotSign = specialBean.getIsNotSign();
				if(libcode == null) libcode="";
				if(libcodeArray.length > 0){
					//检查是否符合NetOfficeConfig中指定的Libcode
					String libcodeStr = "";
					boolean isFind = false;
					for(int i=0;i<libcodeArray.length;i++){
						libcodeStr = libcodeArray[i];
						if(libcodeStr == null) libcodeStr="";
						if(libcodeStr.equals(libcode)){
							isFind = true;
							break;
						}
					}
					if(!isFind) continue;
				}
				
				String name = specialBean.getName();
				
				//获取该馆的Email接口配置参数
				String emailUser = "";
				String smtpServer = "";
				String emailPassword = "";
				try{				
					// Settings come from the library-code DAO, as in the second SMS pass.
					ActionConfigBean actionConfigBean = DAOFactory.getPLibcode().getActionConfigBeanByLibcode(libcode);
					smtpServer = actionConfigBean.getEmailStmpServer();
					emailUser = actionConfigBean.getEmailUser();
					emailPassword = actionConfigBean.getEmailPassword();
					if(smtpServer == null) smtpServer = "";
					if(emailUser == null) emailUser = "";
					if(emailPassword == null) emailPassword = "";
					emailUser = emailUser.trim();
					smtpServer = smtpServer.trim();
					emailPassword = emailPassword.trim();
				} catch (Exception ex) {		
				}
				if(smtpServer.length() == 0 || emailUser.length() == 0) continue;
				
				String actionSite = "";
				String smsContent = "";
				//获取该活动已报名的读者列表
				String queryLimit = "special_id = "+specialBean.getId()+" AND attendance_state = 5 AND state = 1"+
					" AND date_id IN (SELECT id FROM action_date_arrange"+
					" WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '"+tomorrow+"')";
				// Restricted to sign-ups for tomorrow's date arrangement, as in the other type 2
				// passes.
				Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", queryLimit);
				for(Iterator readerActionIter=readerActionBeans.iterator();readerActionIter.hasNext();){
					ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
					String rdid = readerActionBean.getRdid();
					int dateId = readerActionBean.getDateId();
					String signTime = "";
					String actTime = "";
					try{
						DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
						
						signTime = DateUtil.formatDate(dateArrangeBean.getActionDate())+" "+dateArrangeBean.getSignStartTime()+" ~ "+dateArrangeBean.getSignEndTime();
						actTime = DateUtil.formatDate(dateArrangeBean.getActionDate())+" "+dateArrangeBean.getStartTime()+" ~ "+dateArrangeBean.getEndTime();
						DepartmentBean departmentBean = DAOFactory.getDepartmentDAO().getById(dateArrangeBean.getDepartId());
						actionSite = "活动科室："+departmentBean.getName();
					} catch (Exception ex) {					
					}
					
					String timeNotify = "，签到时间："+signTime;
					if(isNotSign == 1){
						timeNotify = "，活动时间："+actTime;
					}
					
					// Built per reader, joining that reader's arrangement times, the department
					// and the same padded library-name and date lines as the first email pass.
					smsContent = "您好！您报名的活动："+name+timeNotify+(actionSite.length()!=0 ? "，"+actionSite:"")+"，请准时参加，谢谢！"+
							"                                                            "+CommonUtil.getLibcodeName(libcode)+"\n"+
							"                                                            "+DateUtil.formatDate(now);
					
					String rdemail = "";
					try{
					try{
						ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
						rdemail = readerBean.getRdemail();
						if(rdemail == null) rdemail = "";
						rdemail = rdemail.trim();
					} catch (Exception ex) {		
						ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
						rdemail = readerBean.getRdemail();
						if(rdemail == null) rdemail = "";
						rdemail = rdemail.trim();
					}
					} catch (Exception ex1) {
						continue;
					}
					
					if(rdemail.length() == 0) continue;
					
					//发送Email					
					SendMail sendMail= new SendMail(smtpServer);
					String returnMsg = null;
					try{
						// A thrown exception is logged and leaves returnMsg null, which the check
						// below counts as a failure.
						returnMsg = sendMail.send(emailUser, emailPassword, rdemail, "图书馆活动通知", smsContent);
					} catch (Exception ex) {
						log.error("Email send failed, rdid:"+rdid, ex);
					}
					String msg = "";
					if("OK".equals(returnMsg)){
						msg = "Email通知成功！";
						emailSuccess++;
					}else{
						msg = "Email通知失败！";
					}
					String logContent = msg+"活动名称:"+name+"，读者证号:"+rdid;
					// Logged as type 301 for both outcomes, and added to the shared success count
					// above when the send returned "OK".
					SystemUtil.createSystemLog(specialBean.getLibcode(), 301, logContent, "SYSTEM", "127.0.0.1", now);
				}
			}
			
		} catch (Exception ex) {		
		}
		// Reports the combined success count of both email passes; the SMS and WeChat passes keep
		// no such tally.
		System.out.println("活动EMAIL提前提醒，通知成功数量："+emailSuccess);	
	}

}
