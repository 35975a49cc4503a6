/*
 * Processes one reader's check-in for an activity and returns the outcome as a JSON or XML string.
 * It first resolves the given id to a reader, which may mean mapping a card id or syncing the
 * reader from an external library system, and then loads the activity's scoring, time and limit
 * settings. Activities of type 2 use per-day time slots; all other types use the activity's own
 * check-in window. A check-in either updates an existing enrollment or creates a new one for a
 * walk-in, adjusts the reader's points under a daily cap, and writes a system log and a reader
 * message. The local isPass and message values carry the decision from one step to the next, and
 * the last check that fails decides the message.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import net.sf.json.JSONObject;

/**
 * Stateless holder for the static check-in entry point and its SQL quoting helper.
 */
public class ActionSignUtil {

	public ActionSignUtil() {
	}
    
	/**
	 * Returns a document whose state is 1 only when a record was written and points were changed,
	 * with attendanceStateName and a message alongside it. libcode is replaced by the activity's
	 * own library code once the activity loads. dateId picks a time slot for type-2 activities; 0
	 * means pick from today's slots. A non-empty proxyRdid makes enrollment lookups use that id
	 * instead of rdid. contentType "json" selects JSON and any other value selects XML.
	 * signPathType 0 counts the check-in as web and any other value as weixin.
	 */
	public static String sign( String libcode, String rdid, String rdpasswd, String clientIp, int specialId, int dateId, int carryNum, String proxyRdid, String contentType, int signPathType )
	    throws ObjectNotFoundException, DatabaseException, Exception
	{
		
		// Configuration that decides whether an unknown reader id triggers a sync from an external
		// system, and which system and URLs to use.
		int isOtherSystem = NetOfficeConfig.getIsOtherSystem();
		String otherSystemLibrary = NetOfficeConfig.getOtherSystemLibrary();
		String smsServerUrl =NetOfficeConfig.getOtherSystemSyncUrl();
		String ssoServerUrl =NetOfficeConfig.getSsoServerUrl();
		
		String signReturn = "";
        String aipPermitIp =NetOfficeConfig.getApiPermitIp();
        StringUtil.getStringArray(aipPermitIp, ";");
        boolean isFind = false;
     
		// Every later step runs only while isPass stays true, and each rejection stores its reason
		// in message.
		boolean isPass = true;
		int state = 0;
		String message = "";
		int isSignSuccess = 0;
		// Carried people from the enrollment record; when it is non-zero the success message shows
		// it.
		int rdCarryNum = 0;		
		String msgRdname = "";
		
		// With an external system, an id that is neither a main reader nor a temporary reader is
		// first tried as a card id. A sync is attempted only when that card-id lookup itself
		// throws.
		if (isOtherSystem ==1){
			
			//判断读者证号是否存在，不存在，则同步一次，存在，则不执行。
			
			try {
				DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
			}catch(Exception e){
				try {
					DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
				}catch(Exception e1){					
					System.out.println("signAction2 rdid:"+rdid);
					String rdid2 = "";		
					try {
						// When the card id maps to a non-blank reader id, that id replaces rdid
						// for every later step. A null or blank result keeps rdid unchanged and
						// skips the sync.
						rdid2 = DAOFactory.getReaderDAO().getRdidByCardId(rdid);
						System.out.println("signAction2 rdid2:"+rdid2);
						if (rdid2==null){rdid2="";}
						rdid2 = rdid2.trim();
						if (rdid2.length() != 0){
							rdid = rdid2;
						}
					}catch(Exception e0){
						try {
							String message2 = "";
							// Each external system has its own sync routine. Any failure is only
							// printed, so the check-in goes on and the reader checks below decide
							// whether the id is now known.
							if (otherSystemLibrary.equals("nslib")){
								message2 = ReaderUtil.syncNslibByRdid(rdid);
							}else if(otherSystemLibrary.equals("gwlib")){	
								message2 = ReaderUtil.syncGwLibReader(rdid, rdpasswd);
							}else if (otherSystemLibrary.equals("opac")){	
								String opacSyncUrl = NetOfficeConfig.getInterlibOpacUrl();
								String opacSyncUrl2 = NetOfficeConfig.getInterlibOpacUrl2();
								message2 = ReaderUtil.syncInterlibReader(opacSyncUrl, rdid, rdpasswd);
								System.out.println("interlib syncReaderMessage:"+message2);
								// A second OPAC URL, when configured, is synced as well, and its
								// result replaces the first message.
								if (opacSyncUrl2.length() != 0){
									message2 = ReaderUtil.syncInterlibReader(opacSyncUrl2, rdid, rdpasswd);
									System.out.println("interlib syncReaderMessage2:"+message2);
								}
							}else if (otherSystemLibrary.equals("interlibScore")){
								message2 = ReaderUtil.syncInterlibServerReader(rdid, rdpasswd, libcode, smsServerUrl);
								String libCode2 = NetOfficeConfig.getLibraryCodes2();
								String smsServerUrl2 = NetOfficeConfig.getOtherSystemSyncUrl2();
								// The second server is used only when both the second library code
								// and the second URL are set. Note that the first libcode is still
								// passed to it.
								if (libCode2.length()!=0 && smsServerUrl2.length()!=0){
									message2 = ReaderUtil.syncInterlibServerReader(rdid, rdpasswd, libcode, smsServerUrl2);
								}					
							}
							// SSO sync runs after any library sync whenever an SSO server URL is
							// configured, whatever the library sync returned.
							if (ssoServerUrl.length()!=0){
								ReaderUtil.syncSsoReader(rdid, rdpasswd);
							}
							
							Timestamp showTime = DateUtil.getCurrentCNTimestamp();
							System.out.println(DateUtil.formatTime(showTime)+":ActionSignUtil SYCN READER:"+rdid+", message:"+message2);
						}catch(Exception e2){
							Timestamp showTime = DateUtil.getCurrentCNTimestamp();
							System.out.println(DateUtil.formatTime(showTime)+":ActionSignUtil SYCN READER:"+rdid+",exception:"+e2);
						}						
						
					}															
				}				
			}
		}else {			
			// Without an external system the same main, temporary and card-id lookups run, but no
			// sync is tried and failures are ignored.
			System.out.println("signAction3 rdid:"+rdid);
			try {
				DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
			}catch(Exception e){
				try {
					DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
				}catch (Exception e1){
					try {
						String rdid3 = DAOFactory.getReaderDAO().getRdidByCardId(rdid);
						System.out.println("signAction3 rdid3:"+rdid3);
						if (rdid3==null){rdid3="";}
						rdid3 = rdid3.trim();
						if (rdid3.length() != 0){
							rdid = rdid3;
						}
					}catch(Exception e0){						
					}	
				}
			}
		}
        

		// Nothing above clears isPass, so the activity is always loaded from here on.
		if (isPass){
			Timestamp startTime, endTime;
			Timestamp actStartTime, actEndTime;
			// A single "now" is taken once and used for every window comparison, record and log
			// entry, so all of them agree.
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			startTime = now;
			endTime = now;
			actStartTime = now;
			actEndTime = now;
			String name = "";
			
			int isSendEticket = 0;
			int score = 0;
			int increaseScore = 0;
			int decreaseScore = 0;
			int decreaseScore2 = 0;				
			int increaseScore2 = 0;
			int decreaseScore3 = 0;
			int decreaseScore4 = 0;	
			int actType = 0;
			int actMaxNumber = 0;
			int enterForNumber = 0;
			int increaseScore5 = 0;
			
			int nextActCreditMinLimit = 0;
			int curActCreditMinLimit = 0;
			
			int isNoEnterForSign = 0;
			int isNeedCredit = 0;
			int curMinScore = 0;
			int dateEnterForTimes = 0;
			int isLimitEnter = 0;
			int carryNum2 = 0;
			int isProxyEnterFor = 0;
			try {
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
				name = specialBean.getName();
				actType = specialBean.getActType();
				// From here libcode is the activity's library code, which is used for the config
				// lookups, the point cap and the logs.
				libcode = specialBean.getLibcode();
				isSendEticket = specialBean.getIsSendEticket();
				score = specialBean.getActScores();
				// Late check-ins get LaterScore and on-time check-ins get OnTimeScore as their
				// attendance score.
				increaseScore = specialBean.getLaterScore();
				decreaseScore = specialBean.getOnTimeScore();
				decreaseScore2 = specialBean.getLeaveScore();
				decreaseScore3 = specialBean.getNonArrivalScore();
				decreaseScore4 = specialBean.getLeaveEarlyScore();
				startTime = specialBean.getSignStartTime();
				endTime = specialBean.getSignEndTime();
				actStartTime = specialBean.getActStartTime();
				actEndTime = specialBean.getActEndTime();
				actMaxNumber = specialBean.getEnterForLimitNum();	
				isNeedCredit = specialBean.getIsNeedCredit();			
				// The current enrollment count is only set on the loaded bean.
				int enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialId);
				specialBean.setEnterForNum(enterForNum);
				
				// ActScore2 is the points given when a reader checks in without having enrolled.
				increaseScore5 = specialBean.getActScore2();
				// StartAge and EndAge are the age range for walk-ins; the range is enforced only
				// when EndAge is above 0.
				nextActCreditMinLimit = specialBean.getStartAge();
				curActCreditMinLimit = specialBean.getEndAge();
				isNoEnterForSign = specialBean.getIsNoEnterForSign();				
				curMinScore = specialBean.getCurMinScore();
				dateEnterForTimes = specialBean.getDateEnterForTimes();
				isLimitEnter = specialBean.getIsLimitEnter();
				carryNum2 = specialBean.getCarryNum();
				isProxyEnterFor = specialBean.getIsProxyEnterFor();
			} catch (Exception e) {
				isPass = false;
				message = "查找不到ID为" + specialId + "的活动记录！";
			}
			
			String checkRdname = "";
			int checkRdscore = 0;
			Date checkRdborndate = new Date();
			if (isPass){			    			
				int checkState = 0;				
				boolean isCheckFind = false;
				// Main readers in reader-card state 3 or 5 are rejected. Their points and birth
				// date are still read for the later checks.
				try {
					DAOFactory.getReaderDAO().findByPrimaryKey(rdid);
					ReaderBean reader2 = DAOFactory.getReaderDAO().getBean(rdid);
					checkRdname = reader2.getRdname();
					checkRdscore = reader2.getRdscore();
					checkRdborndate = reader2.getRdborndate();	
					
					msgRdname = checkRdname;
					isCheckFind = true;
					if (reader2.getRdcfstate()==3){
						isCheckFind = false;
						isPass = false;
						message = "证号处于挂失状态，不允许签到！";
					}
					if (reader2.getRdcfstate()==5){
						isCheckFind = false;
						isPass = false;
						message = "证号处于注销状态，不允许签到！";
					}
					checkState = 1;
				}catch (ObjectNotFoundException e){
					// An 18-character id is tried as a temporary reader first, then as a
					// certificate number. Other lengths are tried only as a temporary reader.
					if (rdid.length()==18){
						try {
							DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
							ReaderBean reader2 = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							checkRdname = reader2.getRdname();
							checkRdscore = reader2.getRdscore();
							checkRdborndate = reader2.getRdborndate();
							msgRdname = checkRdname;
							isCheckFind = true;
							checkState = 0;
							
						}catch (ObjectNotFoundException e2) {
							//如果查找不到读者，则用读者证号再查找一次
							try {
								// A certificate match replaces rdid with the reader's real id, and
								// the same state 3 and 5 rejections apply.
								ReaderBean reader = DAOFactory.getReaderDAO().getBeanByRdcertify(rdid);
								rdid = reader.getRdid();
								checkRdname = reader.getRdname();
								checkRdscore = reader.getRdscore();	
								checkRdborndate = reader.getRdborndate();
								msgRdname = checkRdname;
								isCheckFind = true;	
								if (reader.getRdcfstate()==3){
									isCheckFind = false;
									isPass = false;
									message = "证号处于挂失状态，不允许签到！";
								}
								if (reader.getRdcfstate()==5){
									isCheckFind = false;
									isPass = false;
									message = "证号处于注销状态，不允许签到！";
								}
								checkState = 1;
							}catch (ObjectNotFoundException e3){
								isPass = false;
								message = "系统查找不到证号或帐号为 " + rdid + "的读者！";
							
								// With an external system, the not-found message also asks the
								// reader to log in to the platform once first.
								if (isOtherSystem==1){							
									message +="如果您从未登录过活动平台，请先登录验证！";
								}
							}						
						}
					}else {
						try {
							DAOFactory.getReaderDAO().findTmpReaderByPrimaryKey(rdid);
							ReaderBean reader2 = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
							checkRdname = reader2.getRdname();
							checkRdscore = reader2.getRdscore();
							checkRdborndate = reader2.getRdborndate();		
							
							msgRdname = checkRdname;
							isCheckFind = true;
							checkState = 0;
						}catch (ObjectNotFoundException e2) {							
							isPass = false;
							message = "系统查找不到证号或帐号为 " + rdid + "的读者！";
						
							if (isOtherSystem==1){							
								message +="如果您从未登录过活动平台，请先登录验证！";
							}							
						}
					}
				}			
			}
			
			if (isPass){
				
				// 5 is the "not checked in" attendance state; enrollments in any other state count
				// as already checked in or on leave (3).
				int attendanceState = 5;
				int attendanceScore = 0;
				int actionId = 0;
				
				//时间段签到
				if (actType==2){
					
					//如果dateId=0，则按当前时间查找当天的时间段
					int dateMaxNumber = 0;
					// With no slot given, today's slots are scanned in start-time order, and the
					// first slot whose check-in window contains now is chosen. If none matches,
					// the first slot whose activity window contains now is chosen. Slots with
					// unparsable times are skipped.
					if (dateId==0){
						String begDate = DateUtil.formatDate(now);
						String order2 = "start_time ASC";
					    String where2 = "special_id = "+specialId+" AND TO_CHAR(action_date, 'YYYY-MM-DD') = '"+begDate+"'";					
					    Collection<DateArrangeBean> dates = DAOFactory.getDateArrangeDAO().getBeansByLimit(order2, where2);
					    Iterator<DateArrangeBean> iter = dates.iterator();
					    while (iter.hasNext()){
					    	DateArrangeBean dateArrange = iter.next();
							String dateSignStartTime = dateArrange.getSignStartTime();
							String dateSignEndTime = dateArrange.getSignEndTime();	
							dateSignStartTime = dateSignStartTime!=null?dateSignStartTime:"";
							dateSignEndTime = dateSignEndTime!=null?dateSignEndTime:"";
							
							try {
								Timestamp dateSignInStartTime = DateUtil.changeTimestamp(begDate+" "+dateSignStartTime+":00");
								Timestamp dateSignInEndTime = DateUtil.changeTimestamp(begDate+" "+dateSignEndTime+":00");
								// The bounds are exclusive: a check-in exactly at a slot's start
								// or end time does not select that slot.
								if (now.after(dateSignInStartTime) && now.before(dateSignInEndTime)){
									dateId = dateArrange.getId();
									break;
								}
							}catch(Exception ex){							
							}						
					    }
					    // If neither scan matches, dateId stays 0 and is looked up as given below.
					    if (dateId==0){
					    	Iterator<DateArrangeBean> iter2 = dates.iterator();
						    while (iter2.hasNext()){
						    	DateArrangeBean dateArrange = iter2.next();
								String dateActionStartTime = dateArrange.getStartTime();
								String dateActionEndTime = dateArrange.getEndTime();	
								dateActionStartTime = dateActionStartTime!=null?dateActionStartTime:"";
								dateActionEndTime = dateActionEndTime!=null?dateActionEndTime:"";
								
								try {
									Timestamp dateActionStart = DateUtil.changeTimestamp(begDate+" "+dateActionStartTime+":00");
									Timestamp dateActionEnd = DateUtil.changeTimestamp(begDate+" "+dateActionEndTime+":00");
									if (now.after(dateActionStart) && now.before(dateActionEnd)){
										dateId = dateArrange.getId();
										break;
									}
								}catch(Exception ex){	
									
								}						
						    }
					    }					    
					}	
										
					try {
						// The slot's own times and quota replace the activity-level values.
						// actStartTime and actEndTime are passed on to any new enrollment record.
						DateArrangeBean dateArrange = DAOFactory.getDateArrangeDAO().getBean(dateId);										
						Timestamp actionDate = dateArrange.getActionDate();
						String signStartTime = dateArrange.getSignStartTime();
						String signEndTime = dateArrange.getSignEndTime();		
						String actionStartTime2 = dateArrange.getStartTime();
						String actionEndTime2 = dateArrange.getEndTime();	
						dateMaxNumber = dateArrange.getEnterForLimitNum();
						signStartTime = signStartTime!=null?signStartTime:"";
						signEndTime = signEndTime!=null?signEndTime:"";	
						actionStartTime2 = actionStartTime2!=null?actionStartTime2:"";
						actionEndTime2 = actionEndTime2!=null?actionEndTime2:"";	
						
						// isSignActTime 0 measures lateness from the slot's check-in window; 1
						// measures it from the activity start. In mode 1 there is no "too early"
						// rejection.
						int isSignActTime = ConfigUtil.getConfigNumberByName(libcode, "isSignActTime");
						
						String activeDate = DateUtil.formatDate(actionDate);
						// Each stored slot time gets ":00" appended and the activity date put in
						// front, so it can be parsed as a full timestamp.
						Timestamp startTime2 = DateUtil.changeTimestamp(activeDate+" "+signStartTime+":00");
						Timestamp endTime2 = DateUtil.changeTimestamp(activeDate+" "+signEndTime+":00");	
						Timestamp actionStartTime3 = DateUtil.changeTimestamp(activeDate+" "+actionStartTime2+":00");
						Timestamp actionEndTime3 = DateUtil.changeTimestamp(activeDate+" "+actionEndTime2+":00");	
						actStartTime = actionStartTime3;
						actEndTime = actionEndTime3;	
						
						System.out.println(DateUtil.formatDateTime(now) + " 活动签到 rdid:" + rdid);
						System.out.println(DateUtil.formatDateTime(now) + " 活动签到 isSignActTime:" + isSignActTime);
						System.out.println(DateUtil.formatDateTime(now) + " 活动签到 signStartTime:" + DateUtil.formatDateTime(startTime2));
						System.out.println(DateUtil.formatDateTime(now) + " 活动签到 signEndTime:" + DateUtil.formatDateTime(endTime2));
						System.out.println(DateUtil.formatDateTime(now) + " 活动签到 actStartTime:" + DateUtil.formatDateTime(actionStartTime3));
						System.out.println(DateUtil.formatDateTime(now) + " 活动签到 actEndTime:" + DateUtil.formatDateTime(actionEndTime3));
						System.out.println(DateUtil.formatDateTime(now) + " 活动签到 now:" + now);
						// Example in mode 0 with a 09:00–09:30 check-in window and a 10:00–11:00
						// activity: 08:50 is rejected, 09:10 is on time, 09:40 is late and 11:05
						// is rejected. A time exactly on a boundary matches no branch, so isPass
						// stays true with state 5 and attendance score 0.
						if (isSignActTime==0 && now.before(startTime2)) {
							isPass = false;
							message = "还未到签到时间，请稍候再签到！";
						} else if (isSignActTime==0 && now.after(startTime2) && now.before(endTime2) || isSignActTime==1 && now.before(actionStartTime3) ){
							attendanceScore = decreaseScore;
							attendanceState = 1;															
							message = "报名奖励积分：" + score + "，考勤积分：" + attendanceScore + "，总分得：" + (score + attendanceScore) + "。";
							// A negative activity score is a cost, so the on-time message uses the
							// consumption wording.
							if (score < 0) {
								message = "报名消费积分：" + score + "，考勤积分：" + attendanceScore + "，总分得："	+ (score + attendanceScore) + "。";
							}
							isPass = true;
						} else if (isSignActTime==0 && now.after(endTime2) && now.before(actionEndTime3) || isSignActTime==1 && now.after(actionStartTime3) && now.before(actionEndTime3)){
							attendanceState = 2;
							attendanceScore = increaseScore;
							message = "参加活动得分：" + score + "，超过规定签到时间，考勤‘迟到’！ 考勤得分：" + attendanceScore + "，总分得：" + (score + attendanceScore) + "。";
						}  else if (now.after(actionEndTime3)){
							isPass = false;
							message = "当前时间超过了活动结束时间，不允许签到！";
						}
						
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 rdid:"+rdid+",attendState="+attendanceState);
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 rdid:"+rdid+",message="+message);
					} catch (ObjectNotFoundException e) {
						isPass = false;
						message = "找不到ID=" + dateId + "的活动时间段！";
					}
					
					try {
						String readerRdid = "";
						String readerProxyRdid = "";
						if (isPass){
							// The enrollment is found by activity, reader and slot. When a proxy
							// id is given the proxy's record is used. escapeSql doubles the quotes
							// in the ids.
							String where2 = "special_id = "+specialId+" AND rdid = '"+escapeSql(rdid)+"' AND date_id = " +dateId;
							if (proxyRdid.length()!=0){
								where2 = "special_id = "+specialId+" AND rdid = '"+escapeSql(proxyRdid)+"' AND date_id = " +dateId;
							}							
							ReaderActionBean readerAction2 = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(where2);	
							actionId = readerAction2.getId();
							enterForNumber = readerAction2.getEnterForNumber();
							rdCarryNum = readerAction2.getCarryNum();
							readerRdid = readerAction2.getRdid();			
							readerProxyRdid = readerAction2.getProxyRdid();
							readerProxyRdid = readerProxyRdid==null?"":readerProxyRdid;
							readerProxyRdid =readerProxyRdid.trim();					
							
							if (proxyRdid.length()!=0){
								String readerProxyRdname = readerAction2.getProxyRdname();
								readerProxyRdname = readerProxyRdname==null?"":readerProxyRdname;
								if (readerProxyRdname.length()!=0){
									msgRdname = readerProxyRdname;
								}
							}
														
							// These checks do not stop at the first failure, so a later failing
							// check overwrites the message of an earlier one.
							if (readerAction2.getState()==0){
								isPass = false;
								message = "报名记录未确认，不允许签到！";
								if (proxyRdid.length()!=0){
									message = "报名记录未确认，不允许签到！";
								}
							}
							if (readerAction2.getState()==2){
								isPass = false;
								message = "报名被拒绝，不允许签到！";
								if (proxyRdid.length()!=0){
									message = "报名被拒绝，不允许签到！";
								}
							}							
							if (readerAction2.getAttendanceState() !=5){
								isPass = false;		
								message = "报名记录已经签到过了，不允许重复签到！";
								if (proxyRdid.length()!=0){
									message = "报名记录已经签到过了，不允许重复签到！";
								}
								if (readerAction2.getAttendanceState()==3){
									message = "已处于请假状态，不允许再签到！";
									if (proxyRdid.length()!=0){
										message = "已处于请假状态，，不允许签到！";
									}
								}
							}
							// Costly activities need enough points: with score -10, attendance 2
							// and 5 points held, 5 - 10 + 2 = -3, so the check-in is rejected.
							if (score < 0 && (checkRdscore + score + attendanceScore) < 0){			
								message = "证号：" + rdid + "，积分不够，不允许签到！";
								isPass = false;	
							}
						}
						if (isPass){																				
							// From here score holds the total awarded: the activity score plus the
							// attendance score.
							score +=attendanceScore;
							String content = "活动名称:"+name+"，"+message;
							
							// Daily cap: with a limit of 50 and 45 positive log_type '001' points
							// already earned today, a 10-point award is cut to 5. If 60 were
							// already earned, the result -10 is raised to 0. A limit of 0, or a
							// non-positive award, skips the cap.
							int addPointLimit = DAOFactory.getPIntegralDAO().getDateActMaxScore(libcode);
							if (addPointLimit!=0 && score > 0){
								String createDate = DateUtil.formatDate(now);								
								String where3 = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"+createDate+"' AND rdid = '"+escapeSql(rdid)+"' AND log_type = '001' AND scores > 0 AND libcode = '"+libcode+"'";
								int readerActionScore2 = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(where3);
								if ((score+readerActionScore2) > addPointLimit){
									score = addPointLimit - readerActionScore2;
									score = (score < 0)?0:score;
									content = content + "，受当天活动最大增加积分限制，本次仅增加积分：" + (score);
									message = message + "，受当天活动最大增加积分限制，本次仅增加积分：" + (score);
								}
							}
							// The existing enrollment gets its attendance state, attendance score,
							// capped total and check-in time.
							DAOFactory.getReaderActionDAO().updateAttendanceState(actionId, attendanceState , attendanceScore, score, now);
													
							// In proxy-enrollment activities the points go to the proxy only if
							// the proxy is a main reader; otherwise they go to rdid.
							String checkRdid = rdid;
							if (isProxyEnterFor==1 && proxyRdid.length()!=0){
								try {
									DAOFactory.getReaderDAO().findByPrimaryKey(proxyRdid);
									checkRdid = proxyRdid;
								}catch(ObjectNotFoundException e){
									checkRdid = rdid;
								}
							}
							SystemUtil.changeRdscore(checkRdid, score, libcode, specialId, content, "SYSTEM", clientIp);
							isSignSuccess = 1;
							
							// The success text goes before the score details, and the carried
							// count is added when it is non-zero.
							message = msgRdname+"签到成功！"+message;
							if (rdCarryNum!=0){
								message += "（携带人数："+rdCarryNum+"）";
							}
							String logContent = "活动名称:"+name+"，读者证号:"+rdid;
							SystemUtil.createSystemLog(libcode, 155, logContent, "SYSTEM", clientIp, now);
							String messageContent = "活动签到，活动名称:"+name+"，签到时间："+DateUtil.formatDateTime(now)+"。";
							SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);															
						}		
					}catch (ObjectNotFoundException e){
						if (isNoEnterForSign==0){
							isPass = false;
							message = "证号：" + rdid + "，没有该活动的报名记录，不允许签到！";	
							if (isProxyEnterFor==1 && proxyRdid.length()!=0){
								message = "证号：" + proxyRdid + "，没有该活动的报名记录，不允许签到！";
							}	
						}else if (isPass){
							// Walk-ins earn ActScore2 instead of the activity score and get no
							// attendance score.
							score = increaseScore5;							
														
							int nextAge = DateUtil.getAgeByBorndate(checkRdborndate);							
							// Example: with the range 6–12, a reader aged 13 is rejected. With
							// EndAge 0 there is no age check.
							if (isPass && curActCreditMinLimit > 0 && (nextAge < nextActCreditMinLimit || nextAge > curActCreditMinLimit)){
								isPass = false;
								message = "证号：" + rdid + "，年龄在报名年龄范围之外，不允许签到！";
							}
							
							//借阅信用验证
							if (isPass && isNeedCredit == 1) {
								String creditMessage = CreditUtil.checkReaderCredit(libcode, rdid);
								if (creditMessage.length() != 0) {
									isPass = false;
									message = creditMessage;
								}
							}
							
							// The minimum-points rule uses the current score from CommonUtil. The
							// message shows the score read with the reader record.
							int checkScore = CommonUtil.getReaderScore(rdid);
							if (isPass && checkScore < curMinScore){
								isPass = false;
								message = "证号：" + rdid + "，活动要求积分必须大于或等于：" + curMinScore + "分，当前积分：" +checkRdscore+ "，不允许签到！";
							}
							
							// A negative walk-in score must be covered by the reader's current
							// points.
							if (isPass && checkScore < Math.abs(score) && score < 0){							
								isPass = false;	
								message = "证号：" + rdid + "，当前积分：" +checkRdscore+ "，不够消费，不允许签到！";
							}
							
							String messageBlack = CreditUtil.checkReaderBlacklist(libcode, rdid);
							if (isPass && messageBlack.length()!=0){
								isPass = false;
								message = messageBlack;
							}
							
							// Counts the reader's distinct enrollments over the past 30 days in
							// activities marked is_limit_enter = 1. It applies only when the
							// library sets a positive monthly maximum and this activity is marked
							// as limited.
							int monthEnterMaxTimes = ActionUtil.getMonthEnterMaxTimes(libcode);	
							if (isPass && monthEnterMaxTimes > 0 && isLimitEnter==1){
								String createDate = DateUtil.formatDate(now);
								String beforeDate = DateUtil.getAddDateString(createDate, -30);
								String where4 = "rdid = '"+escapeSql(rdid)+"' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') >= '"+beforeDate+"' AND special_id IN (SELECT id FROM integral_act_special WHERE is_limit_enter = 1)";
								int monthEnterFroNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByDistinctLimit(where4);
								if (monthEnterFroNum >= monthEnterMaxTimes){
									isPass = false;
									message = "对不起！此类活动30天内限制参加次数："+monthEnterMaxTimes+"，您不能再参加了。";
								}
							}
							
							// Limits how many enrollments the reader may have in this activity
							// today. 0 means no limit.
							if (isPass && dateEnterForTimes > 0){
								String createDate = DateUtil.formatDate(now);
								String where5 = "rdid = '"+escapeSql(rdid)+"' AND TO_CHAR(enter_for_time, 'YYYY-MM-DD') = '"+createDate+"'"+" AND special_id = " + specialId ;
								
								int monthEnterFroNum2 = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(where5);
								
								if (dateEnterForTimes > 0 && monthEnterFroNum2 >= dateEnterForTimes){
									isPass = false;
									message = "该活动当天限制参加次数："+dateEnterForTimes+"，您不能再参加了。";
								}
							}
							
							if (isPass){
								String content = "未报名签到，奖励积分："+score+"，活动名称:"+name;
								message = "未报名签到成功！奖励积分："+score+"。";
								if (score < 0){
									message = "未报名签到成功！消费积分："+score+"。";
								}
								
								int addPointLimit = DAOFactory.getPIntegralDAO().getDateActMaxScore(libcode);
								if (addPointLimit!=0 && score > 0){
									String createDate = DateUtil.formatDate(now);	
									
									String where3 = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"+createDate+"' AND rdid = '"+escapeSql(rdid)+"' AND log_type = '001' AND scores > 0 AND libcode = '"+libcode+"'";
									int readerActionScore2 = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(where3);
									if ((score+readerActionScore2) > addPointLimit){
										score = addPointLimit - readerActionScore2;
										score = (score < 0)?0:score;
										content = content + "，受当天活动最大增加积分限制，本次仅增加积分：" + (score);
										message = message + "受当天活动最大增加积分限制，本次仅增加积分：" + (score);		
									}
								}
								
								//获取该时间段的实际签到人数
								int enterForLimitNum2 = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
								int enterForNumber2 = DAOFactory.getReaderActionDAO().getEnterForNumberByDateIdArrival(specialId, dateId);
								if (carryNum2>0){
									int enterForCarryNum = DAOFactory.getReaderActionDAO().getCarryEnterForNumberByDateId(specialId, dateId);
									enterForNumber2 = enterForNumber2 + enterForCarryNum;
								}
								if (enterForNumber2 >= dateMaxNumber && dateMaxNumber !=0){									
									isPass = false;
									message = "本场次活动名额已满，不允许签到！";
								}else {								
									enterForLimitNum2 = enterForLimitNum2 +1;
									Timestamp enterForTime = DateUtil.getCurrentCNTimestamp();
									// The new enrollment gets the next sequence number (current
									// maximum + 1), state 1 (on time) and the capped walk-in
									// score. The enrollment count is then raised and the points
									// applied.
									DAOFactory.getReaderActionDAO().create(specialId, rdid, checkRdname, libcode, enterForTime, 0, 0 , enterForTime, 1, 1, "SYSTEM","",dateId,enterForLimitNum2,"",score,"","","",carryNum,0,1,"","","","","","",actStartTime,actEndTime);
									
									//在参加活动数目+1
									DAOFactory.getIntegralActSpecialDAO().increaseEnterForNum(specialId);
									
									SystemUtil.changeRdscore(rdid, score, libcode, specialId, content, "SYSTEM", clientIp);
									isSignSuccess = 1;
									
									String logContent = "活动名称:"+name+"，读者证号:"+rdid;
									SystemUtil.createSystemLog(libcode, 155, logContent, "SYSTEM", clientIp, now);
									String messageContent = "活动签到，活动名称:"+name+"，签到时间："+DateUtil.formatDateTime(now)+"。";
									SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
								}								
								
							}								
						}	
					}
				}
									
			
				// Handles every activity type other than 2 and uses the activity-level check-in
				// and activity windows.
				if (actType!=2){				
					try {
						String proxyRdname ="";
						String checkRdid =rdid;
						// With proxy enrollment enabled and a proxy id given, the enrollment is
						// looked up under the proxy.
						if (isProxyEnterFor==1 && proxyRdid.length()!=0){
							checkRdid =proxyRdid;
						}						
						ReaderActionBean readerAction2 = DAOFactory.getReaderActionDAO().getBeanBySpecialId(specialId, checkRdid);
						actionId = readerAction2.getId();
						enterForNumber = readerAction2.getEnterForNumber();
						rdCarryNum = readerAction2.getCarryNum();
						if (proxyRdid.length()!=0){
							proxyRdname = readerAction2.getProxyRdname();
							proxyRdname = proxyRdname==null?"":proxyRdname;
							if (proxyRdname.length()!=0){
								msgRdname = proxyRdname;
							}
						}			
						
						// For type 0 the record is created at check-in, so an existing record
						// always means the reader has already checked in.
						if (actType==0){
							isPass = false;
							message = msgRdname + "已经签到过了，不允许重复签到！";
						}
						// Types 1 and 3 need a record not yet checked in (state 5) whose
						// enrollment is confirmed; state 0 (unconfirmed) and state 2 (rejected)
						// are refused.
						if (actType==1 || actType==3){
							if (readerAction2.getAttendanceState() !=5){
								isPass = false;		
								message = msgRdname + "已经签到过了，不允许重复签到！";
							}else {
								if (readerAction2.getState()==0){
									isPass = false;
									message = msgRdname + "的报名记录未确认，不允许签到！";
								}
								if (readerAction2.getState()==2){
									isPass = false;
									message = msgRdname + "报名被拒绝，不允许签到！";
								}
							}
						}	
					} catch (ObjectNotFoundException e) {
						if (actType==0 || actType==3){
							isPass = true;
							
							int nextAge = DateUtil.getAgeByBorndate(checkRdborndate);							
							if (isPass && curActCreditMinLimit > 0 && (nextAge < nextActCreditMinLimit || nextAge > curActCreditMinLimit)){
								isPass = false;
								message = msgRdname + "年龄在报名年龄范围之外，不允许签到！";
							}		
						}else {
							isPass = false;
							message = msgRdname + "没有该活动的报名记录，不允许签到！";
						}						
					}
					System.out.println(DateUtil.formatDateTime(now)+" 活动签到 rdid:"+rdid);
					System.out.println(DateUtil.formatDateTime(now)+" 活动签到 rdname:"+checkRdname);
					
					// The same window rules as the slot branch. The on-time branch leaves message
					// empty because the success text is built below.
					if (isPass){
						int isSignActTime = ConfigUtil.getConfigNumberByName(libcode, "isSignActTime");
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 isSignActTime:" + isSignActTime);
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 signInStartTime:"+DateUtil.formatDateTime(startTime));
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 signInEndTime:"+DateUtil.formatDateTime(endTime));
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 actStartTime:"+DateUtil.formatDateTime(actStartTime));
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 actEndTime:"+DateUtil.formatDateTime(actEndTime));
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 now:"+now);
						if (isSignActTime==0 && now.before(startTime)){
							isPass = false;
							message = "还未到签到时间，请稍候再签到！";							
						}else if (isSignActTime==0 && now.after(startTime) && now.before(endTime) || isSignActTime==1 && now.before(actStartTime)){
							
							isPass = true;
							attendanceScore = decreaseScore;
							attendanceState = 1;
						}else if (isSignActTime==0 && now.after(endTime) && now.before(actEndTime) || isSignActTime==1 && now.before(actEndTime)){
							
							attendanceState = 2;
							attendanceScore = increaseScore;
							message = "活动得分：" + score + "，超过规定签到时间，考勤‘迟到’！ 考勤得分：" + attendanceScore +"总分得：" + (score + attendanceScore) + "。";
						}else if (now.after(actEndTime)){
							
							isPass = false;
							message = "当前时间超过了活动结束时间，不允许签到！";	
						}
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 rdid:"+rdid+",attendState="+attendanceState);
						System.out.println(DateUtil.formatDateTime(now)+" 活动签到 rdid:"+rdid+",message="+message);		
					}
					
					// Runs even when an earlier check failed, so for an insufficient-points cost
					// its message replaces the earlier rejection.
					if (score < 0 && (checkRdscore + score + attendanceScore) < 0){			
						message = "证号：" + rdid + "，积分不够，不允许签到！";
						isPass = false;	
					}
					
					// The breakdown text is built before score becomes the total, so it shows the
					// activity and attendance parts separately.
					if (isPass){
						String content = "活动得分：" + score + "，考勤得分：" + attendanceScore +"，总分得：" + (score + attendanceScore);
						message = content;
						score +=attendanceScore;
						
						int addPointLimit = DAOFactory.getPIntegralDAO().getDateActMaxScore(libcode);
						if (addPointLimit!=0 && score > 0){
							String createDate = DateUtil.formatDate(now);								
							String where3 = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"+createDate+"' AND rdid = '"+escapeSql(rdid)+"' AND log_type = '001' AND scores > 0 AND libcode = '"+libcode+"'";
							int readerActionScore2 = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(where3);
							if ((score+readerActionScore2) > addPointLimit){
								score = addPointLimit - readerActionScore2;
								score = (score < 0)?0:score;
								content = content + "，受当天活动最大增加积分限制，本次仅增加积分：" + (score);
								message = message + "，受当天活动最大增加积分限制，本次仅增加积分：" + (score);														
							}
						}
						try {
							// When the type-0 quota is full, only the message changes; no record
							// is written and the state stays 0.
							if (actType==0){
								
								int enterForLimitNum2 = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
								int enterForNumber2 = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdArrival(specialId);
								
								if (carryNum2>0){
									int enterForCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialId);
									enterForNumber2 = enterForNumber2 + enterForCarryNum;
								}
								if (enterForNumber2 >= actMaxNumber && actMaxNumber !=0){								
									message = "对不起！本次活动名额已满，不允许签到！";		
								} else{
									enterForLimitNum2 = enterForLimitNum2 +1;	
									
									// Type 0 writes its first and only record here, already
									// holding the attendance state and score.
									DAOFactory.getReaderActionDAO().create(specialId, rdid, checkRdname, libcode, now, 0, attendanceScore , now, attendanceState, 1, "SYSTEM","",dateId,enterForLimitNum2,"",score,"","","",carryNum,0,1,"","","","","","",actStartTime,actEndTime);
									//在参加活动数目+1
									DAOFactory.getIntegralDAO().increaseActSpecialEnterForNum(specialId);
									
									content = "活动名称:"+name+"，"+content;
									String checkRdid = rdid;
									// Here the proxy gets the points only when rdid itself is not
									// a main reader, which is the reverse of the rule used for
									// types 1 and 3.
									if (isProxyEnterFor==1){
										try {
											DAOFactory.getReaderDAO().findByPrimaryKey(rdid);											
										}catch(ObjectNotFoundException e){
											if (proxyRdid.length()!=0){
												checkRdid = proxyRdid;
											}
										}
									}	
									SystemUtil.changeRdscore(checkRdid, score, libcode, specialId, content, "SYSTEM", clientIp);
									isSignSuccess = 1;
									
									message = msgRdname+"签到成功！"+message;
									if (rdCarryNum!=0){
										message += "（携带人数："+rdCarryNum+"）";
									}
									String logContent = "活动名称:"+name+"，读者证号:"+rdid;
									SystemUtil.createSystemLog(libcode, 155, logContent, "SYSTEM", clientIp, now);
									String messageContent = "活动签到，活动名称:"+name+"，签到时间："+DateUtil.formatDateTime(now)+"。";
									SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
								}
							}else if (actType==1){								
								DAOFactory.getReaderActionDAO().updateAttendanceState(actionId,attendanceState,attendanceScore,score, now);	
								content = "活动名称:"+name+"，"+content;
								String checkRdid = rdid;
								if (isProxyEnterFor==1 && proxyRdid.length()!=0){
									try {
										DAOFactory.getReaderDAO().findByPrimaryKey(proxyRdid);
										checkRdid = proxyRdid;
									}catch(ObjectNotFoundException e){
										checkRdid = rdid;
									}
								}
								SystemUtil.changeRdscore(checkRdid, score, libcode, specialId, content, "SYSTEM", clientIp);
								isSignSuccess = 1;
								
								message = msgRdname+"签到成功！"+message;
								if (rdCarryNum!=0){
									message += "（携带人数："+rdCarryNum+"）";
								}
								String logContent = "活动名称:"+name+"，读者证号:"+rdid;
								SystemUtil.createSystemLog(libcode, 155, logContent, "SYSTEM", clientIp, now);
								String messageContent = "活动签到，活动名称:"+name+"，签到时间："+DateUtil.formatDateTime(now)+"。";
								SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);																											
							}else if (actType==3){
								try {
									// Type 3 looks the enrollment up again. A found record is
									// updated like type 1, and a missing one is handled as a
									// walk-in below.
									ReaderActionBean readerAction2 = DAOFactory.getReaderActionDAO().getBeanBySpecialId(specialId, (isProxyEnterFor==1 && proxyRdid.length()!=0) ? proxyRdid : rdid);
									actionId = readerAction2.getId();
									enterForNumber = readerAction2.getEnterForNumber();
									DAOFactory.getReaderActionDAO().updateAttendanceState(actionId,attendanceState,attendanceScore,score, now);
									
									content = "活动名称:"+name+"，"+content;
									String checkRdid = rdid;
									if (isProxyEnterFor==1 && proxyRdid.length()!=0){
										try {
											DAOFactory.getReaderDAO().findByPrimaryKey(proxyRdid);
											checkRdid = proxyRdid;
										}catch(ObjectNotFoundException e){
											checkRdid = rdid;
										}
									}
									SystemUtil.changeRdscore(checkRdid, score, libcode, specialId, content, "SYSTEM", clientIp);
									isSignSuccess = 1;
									
									message = msgRdname+"签到成功！"+message;
									if (rdCarryNum!=0){
										message += "（携带人数："+rdCarryNum+"）";
									}
									String logContent = "活动名称:"+name+"，读者证号:"+rdid;
									SystemUtil.createSystemLog(libcode, 155, logContent, "SYSTEM", clientIp, now);
									String messageContent = "活动签到，活动名称:"+name+"，签到时间："+DateUtil.formatDateTime(now)+"。";
									SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);	
									
								} catch (ObjectNotFoundException e) {								
									String addEnterForScoreName = "";
									// The walk-in award ActScore2 is capped on its own against the
									// addPointLimit fetched above, with the same rule as the other
									// caps.
									if (addPointLimit!=0 && increaseScore5 > 0){
										String createDate = DateUtil.formatDate(now);								
										String where3 = "TO_CHAR(create_time, 'yyyy-mm-dd') ='"+createDate+"' AND rdid = '"+escapeSql(rdid)+"' AND log_type = '001' AND scores > 0 AND libcode = '"+libcode+"'";
										int readerActionScore2 = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(where3);
										if ((increaseScore5+readerActionScore2) > addPointLimit){
											increaseScore5 = addPointLimit - readerActionScore2;
											increaseScore5 = (increaseScore5 < 0)?0:increaseScore5;
											message = message + "，受当天活动最大增加积分限制，本次仅增加积分：" + (increaseScore5);
											addEnterForScoreName = "（受当天活动最大增加积分限制，本次仅增加积分："+increaseScore5+"）";
										}
									}
									
									int enterForLimitNum2 = DAOFactory.getReaderActionDAO().getMaxEnterForNumberBySpecialId(specialId);
									int enterForNumber2 = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdArrival(specialId);																	
									
									if (carryNum2>0){
										int enterForCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialId);
										enterForNumber2 = enterForNumber2 + enterForCarryNum;										
									}
									
									// Occupancy counts arrivals for the whole activity, plus
									// carried people when carrying is enabled, against the
									// activity quota.
									if (enterForNumber2 >= actMaxNumber && actMaxNumber !=0){								
										message = "对不起！本次活动名额已满，不允许签到！";
									} else{
										String actionType = "签到";
										
										message = "未报名签到奖励积分：" + increaseScore5 +  addEnterForScoreName;			
										
										enterForLimitNum2 = enterForLimitNum2 +1;		
										// The walk-in record has state 1, attendance score 0, and
										// ActScore2 as its total.
										DAOFactory.getReaderActionDAO().create(specialId, rdid, checkRdname, libcode, now, 0, 0 , now, 1, 1, "SYSTEM","", dateId,enterForLimitNum2,"",increaseScore5,"","","",carryNum,0,1,"","","","","","",actStartTime,actEndTime);
										//在参加活动数目+1
										DAOFactory.getIntegralDAO().increaseActSpecialEnterForNum(specialId);
										
										//增加积分处理
										content = "活动名称:"+name+"，"+message;
										
										SystemUtil.changeRdscore(rdid, increaseScore5, libcode, specialId, content, "SYSTEM", clientIp);
										// An activity type not handled above (such as 4) reaches
										// no write branch, so it ends with state 0 and the score
										// breakdown as its message.
										isSignSuccess = 1;
										message = msgRdname+"签到成功！"+message;
										String logContent = "活动名称:"+name+"，读者证号:"+rdid;
										SystemUtil.createSystemLog(libcode, 155, logContent, "SYSTEM", clientIp, now);
										String messageContent = "活动签到，活动名称:"+name+"，签到时间："+DateUtil.formatDateTime(now)+"。";
										SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
					                	
									}
								}								
							}
							
						}catch(Exception e2){
							// Any other failure while writing replaces the message with the
							// exception text, whatever was already written.
							message = "签到处理异常："+e2.toString();
						}						
					}	
				}								
			}		
		}
		
		String attendanceStateName = "";
		// The steps below run only after a successful write, and their failures are ignored so
		// they cannot change the result.
		if (isSignSuccess==1){
			try {
				int isSignNotScore = ConfigUtil.getConfigNumberByName(libcode, "isSignNotScore");
				// With isSignNotScore set to 1, the message is cut to the name, the success text
				// and the carried count, which hides the points.
				if (isSignNotScore==1){
					message = msgRdname+"签到成功！";
					if (rdCarryNum!=0){
						message += "（携带人数："+rdCarryNum+"）";
					}
				}			
				Timestamp now = DateUtil.getCurrentCNTimestamp();
				String statFieldName = "weixin_sign_count";
				// signPathType 0 counts a web check-in; any other value counts as weixin.
				if (signPathType==0){
					statFieldName = "web_sign_count";
				}
				SystemUtil.increaseStatFieldCount(now, statFieldName);
			} catch (Exception e) {				
			}
			
			try {
				// Reads the attendance state back from the same activity/reader/slot record that
				// the slot branch uses. If no such record exists, the name stays empty.
				String where2 = "special_id = "+specialId+" AND rdid = '"+escapeSql(rdid)+"' AND date_id = " +dateId;
				if (proxyRdid.length()!=0){
					where2 = "special_id = "+specialId+" AND rdid = '"+escapeSql(proxyRdid)+"' AND date_id = " +dateId;
				}							
				ReaderActionBean readerAction2 = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(where2);	
				attendanceStateName = CommonUtil.getAttendanceStateName(readerAction2.getAttendanceState());
			} catch (Exception e) {				
			}
		}
		
		if (contentType.equals("json")){
			JSONObject jsonObject = new JSONObject();
	        jsonObject.put("state",isSignSuccess);
	        jsonObject.put("attendanceStateName", attendanceStateName);
	        jsonObject.put("message", message);
	        signReturn = jsonObject.toString();
		}else{			
			String xmlStr = "<?xml version=\"1.0\" ?>\n<action>\n";
			xmlStr += "<state>"+isSignSuccess+"</state>\n";
			xmlStr += "<attendanceStateName>"+attendanceStateName+"</attendanceStateName>\n";
			// Only the message is XML-escaped. "&" is replaced first so that the "&" in the later
			// "&lt;" and "&gt;" is not escaped a second time.
			xmlStr += "<message>"+message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")+"</message>\n";
			xmlStr += "</action>\n";
			signReturn = xmlStr;
		}
		
		return signReturn;
	}
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL string literal. A
		// null value comes back as null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
