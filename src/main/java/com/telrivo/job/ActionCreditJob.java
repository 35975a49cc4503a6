/*
 * Quartz job that, for each configured library, settles attendance for activities that ended today
 * and keeps yearly credit records in step with it. Each library passes through four stages in
 * order: single-session activities ending today, multi-session registrations dated today, the
 * bad-credit rule, and the blacklist rule. The first two stages award participation points or
 * write bad-attendance rows, and the last two count this year's rows per reader to create, update
 * or delete bad-credit and blacklist records. After all libraries, an optional upload runs and
 * duplicate bad-attendance rows are pruned. The local timestamp `now` is refreshed at several
 * points and used both for end-time checks and as the time stamped on records and messages.
 */
package com.telrivo.job;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionBadAttendanceBean;
import com.telrivo.db.ActionBadCreditBean;
import com.telrivo.db.ActionBadCreditRuleBean;
import com.telrivo.db.ActionBlacklistRuleBean;
import com.telrivo.db.ActionReaderBlacklistBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.ReaderUtil;
import com.telrivo.util.StringUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.ZTActionUploadUtil;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ActionCreditJob implements Job
{

	private String validateDate = "";
	private static int count = 0;
	private static Logger log = (Logger) Logger.getInstance(ActionCreditJob.class);

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. ab'c becomes
	 * ab''c; null is returned as null. The job applies it to the rdid values placed in the
	 * where-clauses built below.
	 */
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Runs the whole settlement once. Failures inside one registration or one rule stage are
	 * caught and ignored, so the remaining readers and stages still run.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		try
		{
			

			String libraryCodes = NetOfficeConfig.getLibraryCodes();
			String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");

			// todayStr is fixed for the whole run and is compared in the queries to dates rendered
			// with TO_CHAR(..., 'YYYY-MM-DD').
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			String todayStr = DateUtil.formatDate(now);			
			
	        System.out.println(DateUtil.formatTime(now) + " ActionCreditJob start...");

			
	        // Walks every library record; a null libcode is treated as "" so it can be compared
	        // with the configured codes.
	        Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
	        Iterator pLibcodeIter = pLibcodeBeans.iterator();
	        while(pLibcodeIter.hasNext())
	        {
	        		PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
	        		String libcode = pLibcodeBean.getLibcode();
	        		if(libcode == null)
	        			libcode = "";
				
	        		// When the configured list has entries, a library is processed only if its
	        		// code equals one of them exactly. For example, with "A01;B02" configured,
	        		// library A01 is processed and C03 is skipped. An empty list lets every
	        		// library through.
	        		if(libcodeArray.length > 0)
	        		{
					String libcodeStr = "";
					boolean isFind = false;
					for(int i = 0 ; i < libcodeArray.length ; i++ )
					{
						libcodeStr = libcodeArray[i];
						
						if(libcodeStr == null)
							libcodeStr = "";
						
						if(libcodeStr.equals(libcode))
						{
							isFind = true;
							break;
						}
					}
					
					if(!isFind)
						continue;
	        		}
	        		

				/**
				 * 本日活动结束
				 */
				String endTimeSql = "libcode = '" + libcode + "' AND act_type != 2 AND is_attendance_delay = 0 AND TO_CHAR(act_end_time, 'YYYY-MM-DD') = '" + todayStr + "'";
				// Single-session activities of this library whose end time falls on today's date,
				// excluding act_type 2 and activities with attendance delay. Registrations tied to
				// date arrangements are handled in the second stage.
				Collection endSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(endTimeSql);
				// The clock is re-read after the query so the end-time test below compares against
				// the current time; activities ending later today are skipped and left to a later
				// run on the same day.
				now = DateUtil.getCurrentCNTimestamp();
		        System.out.println(DateUtil.formatTime(now) + "ActionCreditJob: endSpecialBeans size:" + endSpecialBeans.size());
				Iterator specialIter = endSpecialBeans.iterator();
				while(specialIter.hasNext())
				{
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
					// These settings are read once per activity. actScores is reassigned per
					// reader below because the sign and the daily cap can change it.
					int specialId = specialBean.getId();
					String specialName = specialBean.getName();
					int scoreType = specialBean.getScoreType();
					int actScores = specialBean.getActScores();
					int nonArrivalScore = specialBean.getNonArrivalScore();
					int isVolunteer = specialBean.getIsVolunteer();
					//如果活动未结束 跳过
					
					if(specialBean.getActEndTime().after(now))
					{
				        System.out.println(DateUtil.formatTime(now) + "ActionCreditJob: 单场次活动未结束 跳过:" + specialBean.getName());
						continue;
					}
					
					
					// For sign-free activities, every registration with state 1 gets the
					// participation score whatever its attendance state. The continue at 186 then
					// skips bad-attendance handling for the activity.
					if(specialBean.getIsNotSign()==1)//免签到
					{
						String querySql = "special_id = " + specialId + " AND state = 1";
						Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", querySql);
						Iterator readerActionIter = readerActionBeans.iterator();
						while(readerActionIter.hasNext())
						{
							ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
							int readerActionId = readerActionBean.getId();
							String rdid = readerActionBean.getRdid();
							int attendState = readerActionBean.getAttendanceState();
							int attendScore = readerActionBean.getAttendanceScore();
							
							//每个读者都从活动设定的积分开始计算
							actScores = specialBean.getActScores();
							//如果是扣分，则按负数计算
							if(scoreType == 0)
								actScores = -actScores;
							
							// content goes into the points log and message goes into the reader's
							// notice; both start with the signed score before any cap is applied.
							String content = "活动参与积分:" + actScores;
							String message = "活动参与积分:" + actScores;
							
							/**
							 * 需要进行最大积分限制
							 */
							int dateActMaxScore = DAOFactory.getPIntegralDAO().getDateActMaxScore(libcode);
							// The daily cap applies only when the library's limit is nonzero and
							// the award is positive, so deductions (scoreType 0) are never capped.
							// Example: cap 10, 7 positive points already logged today under
							// log_type 001, award 5, so 12 > 10 and actScores becomes 3. If 12
							// were already logged, 10 - 12 = -2 is clamped to 0.
							if (dateActMaxScore != 0 && actScores > 0) {
								String today = DateUtil.formatDate(now);
								String limit2 = "TO_CHAR(create_time, 'yyyy-mm-dd') ='" + today + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND log_type = '001' AND scores > 0 AND libcode = '" + libcode + "'";
								int totalActScore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit2);
				
								if (actScores + totalActScore <= dateActMaxScore) {
									//没有超过积分累计值
								} else {
									//超过活动参与积分累计值
									actScores = dateActMaxScore - totalActScore;
									if (actScores < 0) {
										actScores = 0;
									}
									content += "，受当天活动最大增加积分限制，本次仅增加积分：" + actScores;
									message += "，受当天活动最大增加积分限制，本次仅增加积分：" + actScores;
								}
							}
							
							//对于没有加分的不需要加分
							if(actScores == 0)
							{
								// A zero award, whether configured as zero or capped to zero,
								// leaves attendance, points and messages untouched for this
								// reader.
								continue;
							}
							//修改考勤状态
							DAOFactory.getReaderActionDAO().updateAttendanceState(readerActionId, attendState, 
									attendScore, actScores, now);	
							//增加积分	
							SystemUtil.changeRdscore(rdid, actScores, libcode,
									specialId, content, "SYSTEM",
									"127.0.0.1");
							//添加短信
							String actionTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
							// The notice shows the activity's start-to-end span unless the
							// registration points to a date arrangement, in which case it shows
							// that session's time string.
							if(readerActionBean.getDateId() != 0)
							{
								actionTime = CommonUtil.getArrangeDateTimeStr(readerActionBean.getDateId());
							}
							
							message += "，活动名称:" + specialName + "，活动时间：" + actionTime + "。";
							SystemUtil.createMessage(readerActionBean.getRdid(), libcode,
									message, "SYSTEM", now, 0);
							
						}
						continue;
					}
					else if(specialBean.getIsNotBadAttendance() == 1)
					{
						// Activities flagged to skip bad attendance produce no records at all.
						continue;
					}
					

					
					// 没签到扣分，则未到，其他情况按考勤状态进行
					String querySql = "special_id = " + specialId + " AND state = 1 AND attendance_state != 1";
					// Every registration with state 1 whose attendance state is not 1 becomes a
					// bad-attendance candidate.
					Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", querySql);
					Iterator readerActionIter = readerActionBeans.iterator();

					while(readerActionIter.hasNext())
					{
						ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
						int readerActionId = readerActionBean.getId();
						// A failure for one registration is swallowed, so only that reader is
						// skipped.
						try
						{

							// States map to record types as follows: 0 to nonArrival, 2 to later,
							// 3 to leave, 4 to leaveEarly, and 5 to nonArrival after the
							// registration is first rewritten to state 0.
							String type = "";
							//按考勤状态确定不良考勤类型
							if(readerActionBean.getAttendanceState() == 0)
							{
								type = "nonArrival";
							}
							else if(readerActionBean.getAttendanceState() == 2)
							{
								type = "later";
							}
							else if(readerActionBean.getAttendanceState() == 3)
							{
								type = "leave";
							}
							else if(readerActionBean.getAttendanceState() == 4)
							{
								type = "leaveEarly";
							}
							else if(readerActionBean.getAttendanceState() == 5)
							{
								//把状态改为未到
								DAOFactory.getReaderActionDAO().updateAttendanceState(readerActionId, 0, 
										nonArrivalScore, nonArrivalScore, now);
								// Points change only when nonArrivalScore is negative. A zero or
								// positive value still rewrites the state to 0 but leaves the
								// balance and the reader's messages unchanged.
								type = "nonArrival";
								
								//扣分分数小于0 则按照扣分处理
								if(nonArrivalScore < 0)
								{
									SystemUtil.changeRdscore(readerActionBean.getRdid(), nonArrivalScore, libcode,
											specialId, "活动名称:" + specialName + "，考勤状态改变（未签到－〉未到）", "SYSTEM",
											"127.0.0.1");
									
									/**发送信息**/
									String messageContent = "考勤状态改变（未签到－〉未到），活动名称:" + specialName + "，活动时间：" + DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()) + "，";
									messageContent += "积分：" + nonArrivalScore + "。";
									SystemUtil.createMessage(readerActionBean.getRdid(), libcode,
											messageContent, "SYSTEM", now, 0);
								}
								
							}
							// Refreshed so each bad-attendance row carries the time it was
							// written; the final pass at the end of execute orders rows by this
							// time.
							now = DateUtil.getCurrentCNTimestamp();

							String identityCard = ReaderUtil.getIdentityCardByRdid(readerActionBean.getRdid());
							
							String actionContent = "活动名称：" + specialName + "，活动时间：" 
							+ DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
							
							// One row is inserted per registration per run. If the same
							// registration is picked up again, its extra rows are removed by the
							// cleanup at the end of execute, which keeps only the earliest.
							DAOFactory.getActionCreditDAO().createBadAttendance(libcode, type, readerActionBean.getRdid(), identityCard, 
									readerActionId, actionContent, now, isVolunteer);
							
						}
						catch(Exception e)
						{
							
						}
					}
				}

				/**
				 * 查询当天多场次活动的报名记录
				 */ 			
				String querySql = "date_id > 0 AND state = 1 AND attendance_state != 1 "
								+ "AND date_id IN (SELECT id FROM action_date_arrange WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '"
								+ todayStr + "' AND libcode = '" + libcode + "')";
				// Multi-session registrations whose date arrangement is today for this library,
				// with state 1 and attendance state other than 1. Unlike the first stage, the
				// activity settings are looked up per registration.
				Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", querySql);
				
				// The clock is read after the query, so sessions that end while the query runs
				// already count as ended.
				now = DateUtil.getCurrentCNTimestamp();
				Iterator readerActionIter = readerActionBeans.iterator();
				while(readerActionIter.hasNext())
				{
					ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
					int readerActionId = readerActionBean.getId();
					int specialId = readerActionBean.getSpecialId();
					int dateId = readerActionBean.getDateId();
	
					// Reset per registration so values from the previous reader never carry over.
					String specialName = "";
					int nonArrivalScore = 0;
					int actScores = 0;
					// The session end is built from the arrangement date plus its end time. For
					// example, "18:30" becomes "<date> 18:30:00", and a blank time becomes
					// 00:00:00, which already lies in the past. If the lookup or parsing throws,
					// the catch lets the registration continue as if the session had ended.
					try
					{
						///判断多场次时间是否结束
						DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
						String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
						String actEnd = dateArrangeBean.getEndTime();
						if(actEnd == null)
							actEnd = "";
						
						actEnd = actEnd.trim();
						if(actEnd.length() == 0)
							actEnd = "00:00:00";
						else
						{
							actEnd += ":00";
						}
						Timestamp endTime = DateUtil.changeTimestamp(actionDate + " " + actEnd);
						if(endTime.after(now))
						{
							System.out.println(DateUtil.formatTime(now) + "ActionCreditJob: 多场次活动未结束 跳过 rdname:" + readerActionBean.getRdname());
							continue;
						}
						
					}
					catch(Exception e)
					{
						
					}
								
					try
					{
						// If the activity lookup fails, the catch at the end of this block skips
						// the registration.
						IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
						specialName = specialBean.getName();
						int scoreType = specialBean.getScoreType();
						actScores = specialBean.getActScores();
						nonArrivalScore = specialBean.getNonArrivalScore();
						int isVolunteer = specialBean.getIsVolunteer();
						// Handled like the single-session sign-free case, with the same daily cap
						// and zero-award skip. The notice time always comes from this session's
						// date arrangement.
						if(specialBean.getIsNotSign()==1)//免签到
						{
							String rdid = readerActionBean.getRdid();
							int attendState = readerActionBean.getAttendanceState();
							int attendScore = readerActionBean.getAttendanceScore();
							
							//如果是扣分，则按负数计算
							if(scoreType == 0)
								actScores = -actScores;
							
							String content = "活动参与积分:" + actScores;
							String message = "活动参与积分:" + actScores;
							
							/**
							 * 需要进行最大积分限制
							 */
							int dateActMaxScore = DAOFactory.getPIntegralDAO().getDateActMaxScore(libcode);
							if (dateActMaxScore != 0 && actScores > 0) {
								String today = DateUtil.formatDate(now);
								String limit2 = "TO_CHAR(create_time, 'yyyy-mm-dd') ='" + today + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND log_type = '001' AND scores > 0 AND libcode = '" + libcode + "'";
								int totalActScore = DAOFactory.getIntegralLogDAO().getReaderScoresByLimit(limit2);
				
								if (actScores + totalActScore <= dateActMaxScore) {
									//没有超过积分累计值
								} else {
									//超过活动参与积分累计值
									actScores = dateActMaxScore - totalActScore;
									if (actScores < 0) {
										actScores = 0;
									}
									content += "，受当天活动最大增加积分限制，本次仅增加积分：" + actScores;
									message += "，受当天活动最大增加积分限制，本次仅增加积分：" + actScores;
								}
							}
							
							//对于没有加分的不需要加分
							if(actScores == 0)
							{
								continue;
							}
							//修改考勤状态
							DAOFactory.getReaderActionDAO().updateAttendanceState(readerActionId, attendState, 
									attendScore, actScores, now);	
							//增加积分	
							SystemUtil.changeRdscore(rdid, actScores, libcode,
									specialId, content, "SYSTEM",
									"127.0.0.1");
							//添加短信
							String actionTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
							if(dateId != 0)
							{
								actionTime = CommonUtil.getArrangeDateTimeStr(dateId);
							}
							
							message += "，活动名称:" + specialName + "，活动时间：" + actionTime + "。";
							SystemUtil.createMessage(readerActionBean.getRdid(), libcode,
									message, "SYSTEM", now, 0);
							
							// Sign-free sessions never produce bad-attendance rows.
							continue;
						}
						
						
						///不考虑多场次考勤允许延迟的活动
						if(specialBean.getIsAttendanceDelay() != 0)
						{
							// Activities with attendance delay produce no bad-attendance row in
							// this job.
							continue;
						}
						
						if(specialBean.getIsNotBadAttendance() == 1)
						{
							continue;
						}
						
						String type = "";
						
						//按考勤状态确定不良考勤类型
						if(readerActionBean.getAttendanceState() == 0)
						{
							type = "nonArrival";
						}
						else if(readerActionBean.getAttendanceState() == 2)
						{
							type = "later";
						}
						else if(readerActionBean.getAttendanceState() == 3)
						{
							type = "leave";
						}
						else if(readerActionBean.getAttendanceState() == 4)
						{
							type = "leaveEarly";
						}
						else if(readerActionBean.getAttendanceState() == 5)
						{
							//把状态改为未到
							DAOFactory.getReaderActionDAO().updateAttendanceState(readerActionId, 0, 
									nonArrivalScore, actScores+nonArrivalScore, now);
							// State 5 has just been rewritten to 0. The fourth argument here is
							// the sum of the participation and non-arrival scores, e.g. 5 + (-3) =
							// 2, whereas the single-session path passes nonArrivalScore alone.
							type = "nonArrival";
							
							//扣分分数小于0 则按照扣分处理
							if(nonArrivalScore < 0)
							{
								SystemUtil.changeRdscore(readerActionBean.getRdid(), nonArrivalScore, libcode,
										specialId, "活动名称:" + specialName + "，考勤状态改变（未签到－〉未到）", "SYSTEM",
										"127.0.0.1");
								
								/**发送信息**/
								String messageContent = "考勤状态改变（未签到－〉未到），活动名称:" + specialName + "，活动时间：" + DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()) + "，";
								messageContent += "积分：" + nonArrivalScore + "。";
								SystemUtil.createMessage(readerActionBean.getRdid(), libcode,
										messageContent, "SYSTEM", now, 0);
							}
							
						}
						now = DateUtil.getCurrentCNTimestamp();

						String identityCard = ReaderUtil.getIdentityCardByRdid(readerActionBean.getRdid());
						
						// For multi-session records, the stored activity time is the session's
						// arrangement time rather than the activity's overall span.
						String actionContent = "活动名称：" + specialName + "，活动时间：" 
						+ CommonUtil.getArrangeDateTimeStr(dateId);
						
						DAOFactory.getActionCreditDAO().createBadAttendance(libcode, type, readerActionBean.getRdid(), identityCard, 
								readerActionId, actionContent, now, isVolunteer);
						
					}
					catch(Exception e)
					{
						
					}
				}
				
				/**
				 * 不良信息生成
				 */
				try
				{
					// If loading the library's bad-credit rule or any step in this stage throws,
					// the catch skips the rest of the stage and the blacklist stage still runs.
					ActionBadCreditRuleBean creditRuleBean = DAOFactory.getActionCreditDAO().getActionBadCreditRuleBean(libcode);
					int yearLaterNum = creditRuleBean.getYearLaterNum();
					int yearLeaveNum = creditRuleBean.getYearLeaveNum();
					int yearNonArrivalNum = creditRuleBean.getYearNonArrivalNum();
					int yearLeaveEarlyNum = creditRuleBean.getYearLeaveEarlyNum();
					int yearDeductScore = creditRuleBean.getYearDeductScore();
					
					//不良信息启用中
					if(creditRuleBean.getState() == 1)
					{
						// The year is taken from the current clock, so only rows whose create_time
						// falls in that calendar year are counted.
						Timestamp today = DateUtil.getCurrentCNTimestamp();
						String yearStr = DateUtil.getYearFromTime(today);
						
						// Each returned reader id is re-evaluated on every run, so records follow
						// the current counts and can be created, refreshed or removed.
						Vector rdidV = DAOFactory.getActionCreditDAO().getRdidsByYearBadAttendance(libcode);
						
						//循环读者判断是否符合不良信息生成
						for(int i = 0 ; i < rdidV.size() ; i++)
						{
							String rdid = (String)rdidV.get(i);
							int rdidLaterNum = 0;
							int rdidLeaveNum = 0;
							int rdidNonArrivalNum = 0;
							int rdidLeaveEarlyNum = 0;
							boolean isFind = false;
							String creditContent = "";
							
							// A threshold of 0 turns its category off. A reader qualifies when any
							// enabled category reaches its threshold. Every enabled category with
							// a nonzero count is listed in the content joined by "，", e.g. 3 late
							// against threshold 3 qualifies and 2 leaves against threshold 5 is
							// still listed.
							if(yearLaterNum != 0)///统计当年符合迟到类型的考勤次数
							{
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type = 'later'";

								rdidLaterNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if(rdidLaterNum >= yearLaterNum)
									isFind = true;
								
								if(rdidLaterNum > 0)
								{
									creditContent += "迟到次数：" + rdidLaterNum;
								}
								
							}
							if(yearLeaveNum != 0)///统计当年符合请假类型的考勤次数
							{
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type = 'leave'";
								rdidLeaveNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if(rdidLeaveNum >= yearLeaveNum)
									isFind = true;
								
								if(rdidLeaveNum > 0)
								{
									if(creditContent.length()!=0)
									{
										creditContent += "，";
									}
									creditContent += "请假次数：" + rdidLeaveNum;
								}
								
							}
							if(yearNonArrivalNum != 0)///统计当年符合未到类型的考勤次数
							{
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type = 'nonArrival'";

								rdidNonArrivalNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if(rdidNonArrivalNum >= yearNonArrivalNum)
									isFind = true;

								if(rdidNonArrivalNum > 0)
								{
									if(creditContent.length()!=0)
									{
										creditContent += "，";
									}
									creditContent += "未到次数：" + rdidNonArrivalNum;
								}
							}
							if(yearLeaveEarlyNum != 0)///统计当年符合早退类型的考勤次数
							{
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type = 'leaveEarly'";

								rdidLeaveEarlyNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if(rdidLeaveEarlyNum >= yearLeaveEarlyNum)
									isFind = true;

								if(rdidLeaveEarlyNum > 0)
								{
									if(creditContent.length()!=0)
									{
										creditContent += "，";
									}
									creditContent += "早退次数：" + rdidLeaveEarlyNum;
								}
							}
							try
							{
							
								//此人已经存在不良信息生成记录
								ActionBadCreditBean actionBadCreditBean = DAOFactory.getActionCreditDAO().getActionBadCreditBeanByYear(libcode, rdid, yearStr);
								// Built from the stored record before any delete, so the system
								// log keeps the removed content.
								String content = "证号：" + actionBadCreditBean.getRdid() + "，内容：" + actionBadCreditBean.getCreditContent();
								if(isFind)
								{
									//满足条件，更新不良信息记录
									DAOFactory.getActionCreditDAO().updateBadCredit(actionBadCreditBean.getId(), creditContent);
								}
								else
								{
									DAOFactory.getActionCreditDAO().deleteBadCredit(actionBadCreditBean.getId());
									SystemUtil.createSystemLog(libcode, 221, content,
											"SYSTEM", "127.0.0.1", now);
									SystemUtil.createMessage(rdid, libcode, "系统自动删除本年度读者不良信用记录", "SYSTEM", now, 0);
								}
							}
							catch(ObjectNotFoundException e)
							{
								//本年度不良信息记录不存在
								String identityCard = ReaderUtil.getIdentityCardByRdid(rdid);
								//满足条件不良信息不存在，增加不良信息记录
								if(isFind)
								{
									// Points are deducted only when the record is first created,
									// so later refreshes of the same year's record never charge
									// again.
									DAOFactory.getActionCreditDAO().createBadCredit(libcode, 0, rdid, identityCard, creditContent, now);
									if(yearDeductScore > 0)
									{
										SystemUtil.changeRdscore(rdid, -yearDeductScore, libcode,
												0, "记录活动考勤不良信用", "SYSTEM",
												"127.0.0.1");
										
										/**发送信息**/
										String messageContent = "记录活动考勤不良信用，";
										messageContent += " 积分：" + (-yearDeductScore);
										SystemUtil.createMessage(rdid, libcode,
												messageContent, "SYSTEM", now, 0);
									}
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					
				}
				
				/**
				 * 黑名单
				 */
				try
				{
					// Same counting as the bad-credit stage, with two extras: a volunteer rule,
					// and a freeze end date. limitDay sets the default freeze length; delayDayNum
					// and isForbidYear apply when the volunteer rule triggers.
					ActionBlacklistRuleBean blacklistBean = DAOFactory.getActionCreditDAO().getActionBlacklistRuleBean(libcode);
					int yearLaterNum = blacklistBean.getYearLaterNum();
					int yearLeaveNum = blacklistBean.getYearLeaveNum();
					int yearNonArrivalNum = blacklistBean.getYearNonArrivalNum();
					int yearLeaveEarlyNum = blacklistBean.getYearLeaveEarlyNum();
					int deductScore = blacklistBean.getYearDeductScore();
					int limitDay = blacklistBean.getYearLimitDay();
					
					int badAttendanceNum = blacklistBean.getBadAttendanceNum();
					int delayDayNum = blacklistBean.getDelayDayNum();
					int isForbidYear = blacklistBean.getIsForbidYear();
					//黑名单规则启用中
					if(blacklistBean.getState() == 1)
					{
						
						Timestamp today = DateUtil.getCurrentCNTimestamp();
						String yearStr = DateUtil.getYearFromTime(today);
						
						Vector rdidV = DAOFactory.getActionCreditDAO().getRdidsByYearBadAttendance(libcode);
						
						//循环读者判断是否符合列入黑名单
						for(int i = 0 ; i < rdidV.size() ; i++)
						{
							String rdid = (String)rdidV.get(i);
							int rdidLaterNum = 0;
							int rdidLeaveNum = 0;
							int rdidNonArrivalNum = 0;
							int rdidLeaveEarlyNum = 0;
							boolean isFind = false;
							boolean isVolunteerFind = false;
							// Uses the same per-category thresholds, OR logic and "，"-joined
							// content as the bad-credit stage, applied here to the blacklist
							// rule's own limits.
							String blacklistContent = "";
							
							if(yearLaterNum != 0)///统计当年符合迟到类型的考勤次数
							{
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type = 'later'";
	
								rdidLaterNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if(rdidLaterNum >= yearLaterNum)
									isFind = true;
								
								if(rdidLaterNum > 0)
								{
									blacklistContent += "迟到次数：" + rdidLaterNum;
								}
								
							}
							if(yearLeaveNum != 0)///统计当年符合请假类型的考勤次数
							{
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type = 'leave'";
								rdidLeaveNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if(rdidLeaveNum >= yearLeaveNum)
									isFind = true;
								
								if(rdidLeaveNum > 0)
								{
									if(blacklistContent.length()!=0)
									{
										blacklistContent += "，";
									}
									blacklistContent += "请假次数：" + rdidLeaveNum;
								}
								
							}
							if(yearNonArrivalNum != 0)///统计当年符合未到类型的考勤次数
							{
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type = 'nonArrival'";
	
								rdidNonArrivalNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if(rdidNonArrivalNum >= yearNonArrivalNum)
									isFind = true;
	
								if(rdidNonArrivalNum > 0)
								{
									if(blacklistContent.length()!=0)
									{
										blacklistContent += "，";
									}
									blacklistContent += "未到次数：" + rdidNonArrivalNum;
								}
							}
							if(yearLeaveEarlyNum != 0)///统计当年符合早退类型的考勤次数
							{
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type = 'leaveEarly'";
	
								rdidLeaveEarlyNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if(rdidLeaveEarlyNum >= yearLeaveEarlyNum)
									isFind = true;
								
								if(rdidLeaveEarlyNum > 0)
								{
									if(blacklistContent.length()!=0)
									{
										blacklistContent += "，";
									}
									blacklistContent += "早退次数：" + rdidLeaveEarlyNum;
								}
							}
							// Counts this year's later and nonArrival rows from volunteer
							// activities. These rows are also included in the per-type counts
							// above. Reaching badAttendanceNum qualifies the reader and switches
							// to the volunteer freeze rules.
							if(badAttendanceNum != 0)///统计当年符合志愿者活动类型活动的考勤次数
							{
								String volunteerSql = "libcode='" + libcode + "' AND rdid = '" + escapeSqlLiteral(rdid) + "' AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'" + " AND type IN ('later', 'nonArrival') AND is_volunteer = 1";
								int volunteerNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(volunteerSql);
								if(volunteerNum >= badAttendanceNum)
								{
									isFind = true;
									isVolunteerFind = true;
								}
								
								if(volunteerNum > 0)
								{
									if(blacklistContent.length()!=0)
									{
										blacklistContent += "，";
									}
									blacklistContent += "志愿者活动不良考勤次数：" + volunteerNum;
								}
								
							}
							try
							{

								//此人已经存在本年度黑名单记录
								ActionReaderBlacklistBean actionReaderBlacklistBean = DAOFactory.getActionCreditDAO().getActionReaderBlacklistBeanByYear(libcode, rdid, yearStr);
								String content = "证号：" + actionReaderBlacklistBean.getRdid() + "，内容：" + actionReaderBlacklistBean.getBlacklistContent();
								if(isFind)
								{
									if(isVolunteerFind)
									{
										// The freeze ends today plus delayDayNum days. When
										// isForbidYear is 1, it ends instead on the last day of
										// the current year, computed as January 1 of year Y+1
										// minus one day, which is December 31 of Y. In both cases
										// the time is set to 01:00:00.
										String currentDate = DateUtil.formatDate(now);
										String freezeEndDateStr = DateUtil.getAddDateString(currentDate,
												delayDayNum);
										if(isForbidYear == 1)
										{
											/**志愿者本年度内禁止**/
											///取当前年份的最后一天
											String yearStr2 = DateUtil.getYearFromTime(now);
											int year = Integer.parseInt(yearStr2) + 1;
											freezeEndDateStr = DateUtil.getAddDateString(year + "-01-01", -1);
										}
										Timestamp freezeEndDate = DateUtil.changeTimestamp(freezeEndDateStr
								                + " 01:00:00");
										//更新黑名单记录
										DAOFactory.getActionCreditDAO().updateBlacklist2(actionReaderBlacklistBean.getId(), 
												blacklistContent, freezeEndDate);
									}
									else
									{
										//更新黑名单记录
										DAOFactory.getActionCreditDAO().updateBlacklist(actionReaderBlacklistBean.getId(), 
												blacklistContent);
									}
								}
								else
								{
									//手动加入的不需要在这里删除 只有系统自动生成的才需要删除
									if(actionReaderBlacklistBean.getType() == 0)
									{
										// The deletion is logged under type 222 with the record's
										// previous content, and the reader is notified.
										DAOFactory.getActionCreditDAO().deleteBlacklist(actionReaderBlacklistBean.getId());
										SystemUtil.createSystemLog(libcode, 222, content,
												"SYSTEM", "127.0.0.1", now);
										SystemUtil.createMessage(rdid, libcode, "系统自动删除本年度读者黑名单记录", "SYSTEM", now, 0);
									}
									
								}
							}
							catch(ObjectNotFoundException e)
							{
								//本年度黑名单记录不存在
								String identityCard = ReaderUtil.getIdentityCardByRdid(rdid);
								//满足条件，增加黑名单记录
								if(isFind)
								{
									// A new record freezes for limitDay days by default,
									// overridden by the volunteer rules when they trigger.
									// deductScore and limitDay are also stored on the record.
									String currentDate = DateUtil.formatDate(now);
									String freezeEndDateStr = DateUtil.getAddDateString(currentDate,
											limitDay);
									if(isVolunteerFind)
									{
										freezeEndDateStr = DateUtil.getAddDateString(currentDate,
												delayDayNum);
										if(isForbidYear == 1)
										{
											/**志愿者本年度内禁止**/
											///取当前年份的最后一天
											String yearStr2 = DateUtil.getYearFromTime(now);
											int year = Integer.parseInt(yearStr2) + 1;
											freezeEndDateStr = DateUtil.getAddDateString(year + "-01-01", -1);
										}
									}
									Timestamp freezeEndDate = DateUtil.changeTimestamp(freezeEndDateStr
							                + " 01:00:00");
									//加入黑名单
									DAOFactory.getActionCreditDAO().createBlacklist(libcode, 0, rdid, identityCard, blacklistContent, 
											deductScore, limitDay, freezeEndDate, now);
									
									// As with bad credit, points are deducted only when the
									// blacklist record is created.
									if(deductScore > 0)
									{
										SystemUtil.changeRdscore(rdid, -deductScore, libcode,
												0, "列入黑名单：" + blacklistContent, "SYSTEM",
												"127.0.0.1");
										
										/**发送信息**/
										String messageContent = "列入黑名单："+ blacklistContent +"，";
										messageContent += " 积分：" + (-deductScore);
										SystemUtil.createMessage(rdid, libcode,
												messageContent, "SYSTEM", now, 0);
									}
									
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					
				}
				
	        }
	        now = DateUtil.getCurrentCNTimestamp();
	        System.out.println(DateUtil.formatTime(now) + " ActionCreditJob ZTActionUploadUtil IsUploadGzAction:" + NetOfficeConfig.getIsUploadGzAction());

	        // The upload runs once after all libraries, and only when the setting equals exactly
	        // 1.
	        if(NetOfficeConfig.getIsUploadGzAction() == 1)
	        {
	        		now = DateUtil.getCurrentCNTimestamp();
	    	        System.out.println(DateUtil.formatTime(now) + " ActionCreditJob ZTActionUploadUtil start...");
	        		ZTActionUploadUtil.tbAction(1);
	        	
	        		now = DateUtil.getCurrentCNTimestamp();
	    	        System.out.println(DateUtil.formatTime(now) + " ActionCreditJob ZTActionUploadUtil end...");
	        }
	        /**
	         * 同一读者同一报名记录有多条不良考勤时 只保留最早的一条 删除多余的
	         */
	    	Collection actionBadAttendanceBeans = DAOFactory.getActionCreditDAO().getDistinctActionBadAttendanceBeans();
	    	// For each bad-attendance entry returned by getDistinctActionBadAttendanceBeans, the
	    	// rows with the same rdid and reader_action_id are read oldest first, up to 100, and
	    	// all but the first are deleted. For example, 3 rows lead to 2 deletions. totalNumber
	    	// counts the deletions.
	    	int totalNumber = 0;
	        Iterator attendanceIter = actionBadAttendanceBeans.iterator();
	        while(attendanceIter.hasNext())
	        {
	        		ActionBadAttendanceBean actionBadAttendanceBean = (ActionBadAttendanceBean)attendanceIter.next();
	        		String rdid = actionBadAttendanceBean.getRdid();
	        		int readerActionId = actionBadAttendanceBean.getReaderActionId();
	        		String limit = "rdid = '" + escapeSqlLiteral(rdid) + "' AND reader_action_id = " + readerActionId;
	        		
	        		Collection actionBadAttendanceBeans2 = DAOFactory.getActionCreditDAO().getActionBadAttendanceBeansLimit(0, 100, "create_time", "ASC", limit);
	        		// This local count shadows the static field and restarts at 0 for each group,
	        		// so the earliest row of every group is kept.
	        		int count = 0;
	        		Iterator attendanceIter2 = actionBadAttendanceBeans2.iterator();
	        		while(attendanceIter2.hasNext())
	        		{
	        			ActionBadAttendanceBean actionBadAttendanceBean2 = (ActionBadAttendanceBean)attendanceIter2.next();
	        			if(count > 0)
	        			{
	        				DAOFactory.getActionCreditDAO().deleteBadAttendance(actionBadAttendanceBean2.getId());
	        				totalNumber++;
	        			}
	        			
	        			count++;
	        		}
	        }
		}
		catch(Exception ex)
		{
			// An exception reaching this handler ends processing of the remaining libraries, the
			// upload and the cleanup. It is printed rather than rethrown, so execute returns
			// normally to Quartz.
			System.out.println("ReaderSyncJob exception:" + ex.toString());
		}
		
	}
	
	
}
