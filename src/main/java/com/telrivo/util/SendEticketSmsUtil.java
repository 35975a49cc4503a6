/*
 * Turns a reader's sign-up record for an audited activity into approval or refusal notices.
 * sendEticket loads the action record and the activity settings. A per-day arrangement, if
 * present, overrides the times and site. It then resolves the reader's mobile number and, by the
 * activity's isSendEticket value, may assign the lowest free electronic ticket and queue an SMS,
 * queue a plain SMS, push a WeChat template message, or combine the last two. quoteSqlLiteral
 * serves only the ticket filter built here. Nothing is returned, and failures end in catch blocks
 * without reaching the caller.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

public class SendEticketSmsUtil {
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null is returned as null, which string concatenation would render as the
	 * text null.
	 */
	private static String quoteSqlLiteral(String value) {
		if(value==null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * libcode scopes the ticket query and every queued row, and actionId selects the reader's
	 * action record. An exception in the first lookups falls through to the outermost catch, so
	 * nothing is sent.
	 */
	public static void sendEticket(String libcode,int actionId) {
		try {
			ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(actionId);
			String rdid = readerActionBean.getRdid();
			int specialId = readerActionBean.getSpecialId();
			int dateId = readerActionBean.getDateId();
			int state = readerActionBean.getState();
			String refuseContent = readerActionBean.getRefuseContent();
			// Refusal texts append refuseContent directly, so null becomes empty rather than
			// printing null.
			if(refuseContent==null){
				refuseContent = "";
			}
			IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
			String specialName = integralActSpecialBean.getName();
			int isSendEticket = integralActSpecialBean.getIsSendEticket();
			int isNeedAuditing = integralActSpecialBean.getIsNeedAuditing();
			Timestamp actStartTime = integralActSpecialBean.getActStartTime();
			Timestamp actEndTime = integralActSpecialBean.getActEndTime();
			Timestamp signStartTime = integralActSpecialBean.getSignStartTime();
			Timestamp signEndTime = integralActSpecialBean.getSignEndTime();
			int isNotSign = integralActSpecialBean.getIsNotSign();
			String actionSite = integralActSpecialBean.getActionSite();
			String notifyDesc = integralActSpecialBean.getNotifyDesc();
			if(actionSite==null){
				actionSite = "";
			}
			actionSite = actionSite.trim();
			if(notifyDesc==null){
				notifyDesc = "";
			}
			//某一天活动时
			if(dateId!=0) {
				// With a date arrangement, its date plus its time strings replace the
				// activity-wide sign-in and activity timestamps, and the department name replaces
				// the site. A failure part-way keeps whatever was already overwritten before it.
				try {
					DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
					String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
					String actStart = dateArrangeBean.getStartTime();
					String actEnd = dateArrangeBean.getEndTime();
					String signStart = dateArrangeBean.getSignStartTime();
					String signEnd = dateArrangeBean.getSignEndTime();
					String departInfo = CommonUtil.getDepartmentName(dateArrangeBean.getDepartId());
					if(signStart==null){
						signStart = "";
					}
					signStart = signStart.trim();
					// A blank time becomes midnight; otherwise seconds are appended, so 09:30
					// becomes 09:30:00 and is joined to the formatted date with a space before
					// conversion.
					if(signStart.length()==0){
						signStart = "00:00:00";
					}else{
						signStart = signStart+":00";
					}
					if(signEnd==null){
						signEnd = "";
					}
					signEnd = signEnd.trim();
					if(signEnd.length()==0){
						signEnd = "00:00:00";
					}else{
						signEnd = signEnd+":00";
					}
					signStartTime = DateUtil.changeTimestamp(actionDate+" "+signStart);
					signEndTime = DateUtil.changeTimestamp(actionDate+" "+signEnd);
					if(actStart==null){
						actStart = "";
					}
					actStart = actStart.trim();
					if(actStart.length()==0){
						actStart = "00:00:00";
					}else{
						actStart = actStart+":00";
					}
					if(actEnd==null){
						actEnd = "";
					}
					actEnd = actEnd.trim();
					if(actEnd.length()==0){
						actEnd = "00:00:00";
					}else{
						actEnd = actEnd+":00";
					}
					actStartTime = DateUtil.changeTimestamp(actionDate+" "+actStart);
					actEndTime = DateUtil.changeTimestamp(actionDate+" "+actEnd);
					actionSite = departInfo;
				}catch(Exception e) {}
			}
			
			String rdname = "";
			String mobile = "";
			// Only activities with isNeedAuditing equal to 1 send anything; the date work above
			// has already run by this point.
			if(isNeedAuditing!=1) {
				return;//不是审核型活动
			}
			//读者
			try {
				// The regular reader table is tried first, then the temporary reader table. If
				// both throw, name and mobile stay empty, so the length check below skips every
				// channel. The login id is what is used as the mobile number.
				ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
				rdname = readerBean.getRdname();
				mobile =readerBean.getRdloginid();
			}catch(Exception e) {
				//临时读者
				try {
					ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
					rdname = readerBean.getRdname();
					mobile =readerBean.getRdloginid();
				}catch(Exception e1) {}
			}
			if(mobile==null) {
				mobile = "";
			}
			mobile = mobile.trim();
			// Only an 11-character login id counts as a mobile number; any other length also skips
			// the WeChat push, even though that push is addressed by rdid.
			if(mobile.length()==11){
				// isSendEticket 1 assigns a ticket plus SMS, 2 sends a plain SMS, 3 sends a WeChat
				// push, and 4 sends both the plain SMS and the WeChat push.
				if(isSendEticket==1){//1活动发电子票号后才发短信
					//开始分配电子票,从小到大进行排序
					String eticketLimit = "libcode = '"+quoteSqlLiteral(libcode)+"' AND special_id = "+specialId+" AND is_keep = 0 AND is_sms_send = 0 ORDER BY ticket_number ASC";
					Collection actionEticketBeans = DAOFactory.getActionEticketDAO().getAtionEticketBeans(eticketLimit);
					int eticktNum = 0;
					int eticketId = 0;
					String ticketNumberCode = "";
					int isKeep = 0;
					String serialNumber = "";
					Iterator eticketIter = actionEticketBeans.iterator();
					// Only the first row is read; eticketId stays 0 when none exist, which leads
					// to the console message instead of a send.
					if(eticketIter.hasNext()) {
						ActionEticketBean eticketBean = (ActionEticketBean)eticketIter.next();
						eticketId = eticketBean.getId();
						ticketNumberCode = eticketBean.getTicketNumberCode();
						serialNumber = eticketBean.getSerialNumber();
						if(serialNumber==null) {
							serialNumber = "";
						}
					}
					if(eticketId!=0) {
						try {
							// isNotSign 0 shows the sign-in window, otherwise the activity window.
							// When state is 2, the whole text is replaced by a refusal notice, yet
							// the ticket is still marked as sent below.
							String eticketSmsContent = "（活动电子票）您报名的活动：（"+specialName+"）已通过审核！";
							eticketSmsContent = eticketSmsContent+"票号："+serialNumber;
							if(isNotSign==0) {
								eticketSmsContent = eticketSmsContent+"，签到时间："+DateUtil.changeLinkTime(signStartTime, signEndTime)+"，";
							}else{
								eticketSmsContent = eticketSmsContent+"，活动时间："+DateUtil.changeLinkTime(actStartTime, actEndTime)+"，";
							}
							eticketSmsContent = eticketSmsContent+"分配的座位号："+ticketNumberCode+"，"+"请准时参加，对号入座，谢谢！";
							if(state==2){
								eticketSmsContent = "对不起！您报名的活动：（"+specialName+"），活动时间："+DateUtil.changeLinkTime(actStartTime, actEndTime)+"，审核未通过，拒绝原因："+refuseContent+"。";
							}
							// For the TJSTCLIB library, the same text is rebuilt, ASCII double
							// quotes are swapped for full-width ones so the text can sit inside a
							// JSON string, and it is wrapped as a JSON request body. Other
							// libraries queue the plain text.
							if(NetOfficeConfig.getLibraryName().equals("TJSTCLIB")) {
								eticketSmsContent = "（活动电子票）您报名的活动：（"+specialName+"）已通过审核！";
								eticketSmsContent = eticketSmsContent+"票号："+serialNumber;
								if(isNotSign==0) {
									eticketSmsContent = eticketSmsContent+"，签到时间："+DateUtil.changeLinkTime(signStartTime, signEndTime)+"，";
								}else{
									eticketSmsContent = eticketSmsContent+"，活动时间："+DateUtil.changeLinkTime(actStartTime, actEndTime)+"，";
								}
								eticketSmsContent = eticketSmsContent+"分配的座位号："+ticketNumberCode+"，"+"请准时参加，对号入座，谢谢！";
								if(state==2){
									eticketSmsContent = "对不起！您报名的活动：（"+specialName+"），活动时间："+DateUtil.changeLinkTime(actStartTime, actEndTime)+"，审核未通过，拒绝原因："+refuseContent+"。";
								}
								eticketSmsContent = eticketSmsContent.replaceAll("\"", "“");
								//包装成短信平台的JSON请求
								eticketSmsContent = "{\"sendPhone\": \""+mobile+"\", \"systemKey\": \"INFCNMESSAGECODE\",\"systemIp\": \"172.31.12.14\",\"templateCode\": \"SMS_16\",\"signCode\": \""+eticketSmsContent+"\",\"signName\": \"1\"}";
							}
							//更新状态为已发送
							int smsState = 0;
							Timestamp now = DateUtil.getCurrentCNTimestamp();
							// Marks the ticket as sent to this reader and mobile with isKeep 0
							// before queueing. If this update throws, no SMS row is created.
							DAOFactory.getActionEticketDAO().update(eticketId,rdid,mobile,1,now,isKeep);
							//插入到表发送数据表，设置成待发送
							DAOFactory.getActionEticketDAO().createActionSendSms(libcode,rdid,mobile, eticketSmsContent, smsState, "SYSTEM", now);
						}catch(Exception e) {}
					}else {
						//没有对应的电子票可分配
						System.out.println("活动名称:"+specialName+" 系统没有对应的电子票可分配，请检查电子票数量是否设置足够！" );
					}
				}
				// Approval text names the site only when one is set, shows the sign-in window, and
				// appends notifyDesc; isNotSign 1 swaps in the activity window.
				if(isSendEticket==2||isSendEticket==4) {//2、4审核通过后发送短信
					try {
						String eticketSmsContent = "";eticketSmsContent = "恭喜，您报名的活动（"+specialName+"）已经通过审核！";
						eticketSmsContent = eticketSmsContent+(actionSite.length()!=0?"活动地点："+actionSite+"，":"");
						eticketSmsContent = eticketSmsContent+"签到时间："+DateUtil.changeLinkTime(signStartTime, signEndTime)+"，请准时参加，谢谢！"+notifyDesc;
						if(isNotSign==1) {
							eticketSmsContent = "恭喜，您报名的活动（"+specialName+"）已经通过审核！";
							eticketSmsContent = eticketSmsContent+(actionSite.length()!=0?"活动地点："+actionSite+"，":"");
							eticketSmsContent = eticketSmsContent+"活动时间："+DateUtil.changeLinkTime(actStartTime, actEndTime)+"，请准时参加，谢谢！"+notifyDesc;
						}
						if(state==2){
							eticketSmsContent = "对不起！您报名的活动：（"+specialName+"），活动时间："+DateUtil.changeLinkTime(actStartTime, actEndTime)+"，审核未通过，拒绝原因："+refuseContent+"。";
						}
						if(NetOfficeConfig.getLibraryName().equals("TJSTCLIB")) {
							eticketSmsContent = "您报名的活动（"+specialName+"）已经通过审核！";
							eticketSmsContent = eticketSmsContent+(actionSite.length()!=0?"活动地点："+actionSite+"，":"");
							eticketSmsContent = eticketSmsContent+"签到时间："+DateUtil.changeLinkTime(signStartTime, signEndTime)+"，请准时参加，谢谢！"+notifyDesc;
							if(isNotSign==1) {
								eticketSmsContent = "您报名的活动（"+specialName+"）已经通过审核！";
								eticketSmsContent = eticketSmsContent+(actionSite.length()!=0?"活动地点："+actionSite+"，":"");
								eticketSmsContent = eticketSmsContent+"活动时间："+DateUtil.changeLinkTime(actStartTime, actEndTime)+"，请准时参加，谢谢！"+notifyDesc;
							}
							// For this library only, an activity flagged with getIsSmsSubmit 1
							// gets a submission note instead; the refusal check after it still
							// takes precedence.
							if(integralActSpecialBean.getIsSmsSubmit()==1) {
								eticketSmsContent = "您已提交报名（"+specialName+"）"+notifyDesc;
							}
							if(state==2){
								eticketSmsContent = "对不起！您报名的活动：（"+specialName+"），活动时间："+DateUtil.changeLinkTime(actStartTime, actEndTime)+"，审核未通过，拒绝原因："+refuseContent+"。";
							}
							eticketSmsContent = eticketSmsContent.replaceAll("\"", "“");
							//包装成短信平台的JSON请求
							eticketSmsContent = "{\"sendPhone\": \""+mobile+"\", \"systemKey\": \"INFCNMESSAGECODE\",\"systemIp\": \"172.31.12.14\",\"templateCode\": \"SMS_16\",\"signCode\": \""+eticketSmsContent+"\",\"signName\": \"1\"}";
						}
						// The row is stored with state 0, the same pending value used for ticket
						// SMS rows.
						int smsState = 0;
						Timestamp now = DateUtil.getCurrentCNTimestamp();
						//插入到表发送数据表，设置成待发送
						DAOFactory.getActionEticketDAO().createActionSendSms(libcode,rdid,mobile, eticketSmsContent, smsState, "SYSTEM", now);
					}catch(Exception e) {}
				}
				if(isSendEticket==3||isSendEticket==4){
					try{
						int smsState = 0;
						// Missing URL or template id values are logged and the push is skipped
						// with no record written.
						String weixinSendMessageUrl = ConfigUtil.getConfigValueByName("weixinSendMessageUrl");
						String weixinSendTpId = ConfigUtil.getConfigValueByName("weixinSendTpId");//模板id
						String weixinUploadUrl = ConfigUtil.getConfigValueByName("weixinUploadUrl");
						String viewUrl = weixinUploadUrl+"/weixin.do?cmd=viewAction&id="+specialId;
						String remark = "";
						String notifyName = "恭喜，您报名的活动（"+specialName+"）已经审核通过！";
						if(state==2){
							notifyName = "对不起！您报名的活动：（"+specialName+"），审核未通过，拒绝原因："+refuseContent+"。";
						}
						try{
							System.out.println("报名审核微信推送 weixinSendMessageUrl："+weixinSendMessageUrl);
							System.out.println("报名审核微信推送 weixinSendTpId："+weixinSendTpId);
							System.out.println("报名审核微信推送 viewUrl："+viewUrl);
							if(weixinSendMessageUrl==null){
								weixinSendMessageUrl = "";
							}
							if(weixinSendTpId==null){
								weixinSendTpId = "";
							}
							if(weixinSendMessageUrl.length()==0||weixinSendTpId.length()==0){
								System.out.println("报名审核微信推送 微信催送接入参数没有正确设置!");
							}else{
								// Quotes are replaced only in these four fields; rdid, the time
								// range, remark and viewUrl go into the JSON unchanged.
								notifyName = notifyName.replaceAll("\"", "“");
								rdname = rdname.replaceAll("\"", "“");
								specialName = specialName.replaceAll("\"", "“");
								actionSite = actionSite.replaceAll("\"", "“");
								// The WeChat payload addresses the reader by rdid, fills keyword1
								// to keyword5 with name, activity, time range, site and a fixed
								// audited status, and links to the activity view page.
								String contentJson = "{\"datalist\":[{\"rdid\":\""+rdid+"\","
										+ "\"keyValArr\":{\"first\":\""+notifyName+"\",\"keyword1\":\""+rdname+"\","
										+ "\"keyword2\":\""+specialName+"\",\"keyword3\":\""+DateUtil.changeLinkTime(actStartTime, actEndTime)+"\",\"keyword4\":\""+actionSite+"\","
										+ "\"keyword5\":\"已审核\",\"remark\":\""+remark+"\"},"
												+ "\"url\":\""+viewUrl+"\"}],"
														+ "\"template_id\":\""+weixinSendTpId+"\"}";
								System.out.println("报名审核微信推送 rdid："+rdid+"，contentJson:"+contentJson);
								String returnJson = HttpClientUtil.httpClientWeixinParam(weixinSendMessageUrl, contentJson);
								System.out.println("报名审核微信推送 rdid："+rdid+"，returnJson:"+returnJson);
								try {
									//返回值包含"errmsg":"ok"时视为推送成功
									if(returnJson.indexOf("\"errmsg\":\"ok\"")!=-1) {
										smsState = 1;
									}
									//记录推送结果
									Timestamp now = DateUtil.getCurrentCNTimestamp();
									// A record is written for every reply that is not null, with
									// state 1 only on an ok reply. contentJson is passed twice.
									DAOFactory.getActionEticketDAO().createActionSendWeixin(libcode,rdid,mobile,contentJson, smsState, "SYSTEM", now,contentJson);
								}catch(Exception e) {}
							}
						}catch(Exception e){}
					}catch(Exception e){
						// Only this outer catch logs its exception; the other catches in this
						// method discard theirs.
						System.out.println("报名审核微信推送 exception:"+e);
					}
				}
			}
		}catch(Exception e) {}
	}
}
