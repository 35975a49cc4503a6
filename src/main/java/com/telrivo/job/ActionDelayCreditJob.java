/*
 * Quartz job that, for each library it processes, turns finished activity attendance into
 * bad-attendance records once an activity's attendance delay has run out. It then recounts each
 * reader's bad attendance for the current year to create, update or delete a yearly bad-credit
 * record and a yearly blacklist entry. execute runs four phases per library in a fixed order:
 * single-session activities, multi-session schedule dates, bad-credit evaluation, then blacklist
 * evaluation. The last two phases count the bad-attendance rows the first two write, so records
 * created earlier in the same run already count. Score changes and reader messages go through
 * SystemUtil, and storage goes through the DAOFactory DAOs.
 */
package com.telrivo.job;

import com.telrivo.common.NetOfficeConfig;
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

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ActionDelayCreditJob implements Job {
	
	private String validateDate = "";
	private static int count = 0;
	private static Logger log = (Logger) Logger.getInstance(ActionDelayCreditJob.class);


	/**
	 * Works through every PLibcode row in turn and keeps no result between libraries, except that
	 * the timestamp now is refreshed at several points so later checks and records use the current
	 * time.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {

			String libraryCodes = NetOfficeConfig.getLibraryCodes();
			// The configured codes are separated by semicolons; when the split gives no entries,
			// the filter below is bypassed and every library row is processed.
			String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");

			Timestamp now = DateUtil.getCurrentCNTimestamp();
			// todayStr is compared both with the SQL TO_CHAR(..., 'YYYY-MM-DD') value and with
			// DateUtil.getAddDateString results, so all three must share one date format for any
			// record to match.
			String todayStr = DateUtil.formatDate(now);
			
			System.out.println(DateUtil.formatTime(now) + " ActionDelayCreditJob start...");
			
			Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans(); 
			Iterator pLibcodeIter = pLibcodeBeans.iterator();
			while (pLibcodeIter.hasNext()) {
				PLibcodeBean pLibcodeBean = (PLibcodeBean) pLibcodeIter.next();
				String libcode = pLibcodeBean.getLibcode();
				// A null code becomes an empty string so the equals test and the SQL text built
				// below do not meet a null.
				if (libcode == null) {
					libcode = "";
				}
				// When a list of codes is configured, a library whose code is not in that list is
				// skipped with continue; the match is an exact string comparison.
				if (libcodeArray.length > 0) {
					
					String libcodeStr = "";
					boolean isFind = false;
					for (int i=0; i<libcodeArray.length; i++) {
						libcodeStr = libcodeArray[i];
						if (libcodeStr == null) {
							libcodeStr = "";
						}
						if (libcodeStr.equals(libcode)) {
							isFind = true;
							break;
						}
					}
					
					if (!isFind) {
						continue;
					}
				}				
				
				/**
				 * 单场次活动设置不进行考勤逾期处理的，跳过处理
				 * 到时间每天进行考勤逾期处理，判断逻辑为：
				 * -- 活动场次结束时间 + 考勤延迟天数  = 今天，那么就进行考勤逾期处理
				 */
				String endTimeSql = "libcode = '" + libcode + "' AND act_type != 2 AND is_attendance_delay != 0 AND TO_CHAR(act_end_time + is_attendance_delay, 'YYYY-MM-DD') = '" + todayStr + "'";
				
				// Selects single-session activities (act_type other than 2) with a nonzero delay
				// whose end date plus the delay in days is today; for example, an activity ending
				// on a Monday with delay 3 is handled only by Thursday's run. The match is on one
				// exact day, so a day with no run is never caught up later.
				Collection endSpecialBeans = DAOFactory.getIntegralActSpecialDAO().getSpecialBeansByLimit(endTimeSql);
				
				// Refreshed so the end-time check below compares against the moment of processing,
				// not the job start.
				now = DateUtil.getCurrentCNTimestamp();
				System.out.println(DateUtil.formatTime(now) + "ActionDelayCreditJob: endSpecialBeans size:" + endSpecialBeans.size());
				
				Iterator specialIter = endSpecialBeans.iterator();
				
				while (specialIter.hasNext()) {
					
					IntegralActSpecialBean specialBean = (IntegralActSpecialBean) specialIter.next();
					int specialId = specialBean.getId();
					String specialName = specialBean.getName();
					int actionScore = specialBean.getActScores(); // 单场次
					int nonArrivalScore = specialBean.getNonArrivalScore(); // 单场次
					int isVolunteer = specialBean.getIsVolunteer(); // 单场次
					
					// Activities flagged as needing no sign-in, or as exempt from bad attendance,
					// produce no records at all.
					if (specialBean.getIsNotSign() == 1) { // 不用签到的活动，直接跳过
						continue;
					}
					
					if (specialBean.getIsNotBadAttendance() == 1) { // 不进行考勤不良的活动，直接跳过
						continue;
					}
									
					// 活动尚未结束的跳过
					if (specialBean.getActEndTime().after(now)) {
						System.out.println(DateUtil.formatTime(now) + "ActionDelayCreditJob: 单场次活动未结束 跳过" + ":" + specialBean.getName());
						continue;
					}
					// Takes the activity's sign-ups with state 1 whose attendance state is not 1;
					// the chain below maps states 0, 2, 3, 4 and 5 to a record type.
					String querySql = "special_id = " + specialId + " AND state = 1 AND attendance_state != 1";
					Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", querySql);
					
					Iterator readerActionIter = readerActionBeans.iterator();
					
					while (readerActionIter.hasNext()) {
						
						ReaderActionBean readerActionBean = (ReaderActionBean) readerActionIter.next();
						int readerActionId = readerActionBean.getId();
						
						// Each sign-up has its own try, so one failing record is ignored and the
						// loop moves on to the next.
						try {
							String type = "";
							
							// Any attendance state other than 0, 2, 3, 4 or 5 leaves type empty,
							// and a record is still written; the yearly counts below filter by
							// named types, so such rows never count.
							if (readerActionBean.getAttendanceState() == 0) {
								type = "nonArrival";
							} else if (readerActionBean.getAttendanceState() == 2) {
								// 迟到
								type = "later";
							} else if (readerActionBean.getAttendanceState() == 3) {
								// 请假
								type = "leave";
							} else if (readerActionBean.getAttendanceState() == 4) {
								// 早退
								type = "leaveEarly";
							} else if (readerActionBean.getAttendanceState() == 5) {
								// 未签到，认为是未到
								DAOFactory.getReaderActionDAO().updateAttendanceState(readerActionId, 0, nonArrivalScore, actionScore + nonArrivalScore, now);
								
								// State 5 (not signed in) is first rewritten to state 0 with the
								// non-arrival score, and the stored total becomes activity score
								// plus non-arrival score; for example 10 and -5 store 5.
								type = "nonArrival";
								
								// Only a negative non-arrival score changes the reader's points;
								// the negative value is passed as it is, so -5 deducts 5, and a
								// message tells the reader.
								if (nonArrivalScore < 0) {
									SystemUtil.changeRdscore(readerActionBean.getRdid(), nonArrivalScore, libcode, specialId, "活动名称:" + specialName + "，考勤状态改变（未签到－〉未到）", "SYSTEM", "127.0.0.1");
									
									String messageContent = "考勤状态改变（未签到－〉未到），活动名称:" + specialName 
										+ "，活动时间：" + DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()) + "，"
										+ "积分：" + nonArrivalScore + "。";
									SystemUtil.createMessage(readerActionBean.getRdid(), libcode, messageContent, "SYSTEM", now, 0);
								}
							}
							
							now = DateUtil.getCurrentCNTimestamp();
							
							// The identity card number is stored with the bad-attendance record
							// alongside the reader id.
							String identityCard = ReaderUtil.getIdentityCardByRdid(readerActionBean.getRdid());
							
							String prefix = NetOfficeConfig.getSearchIndexDir();
							prefix = "";
							String actionContent = prefix + "活动名称：" + specialName + "，活动时间："
								+ DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
							// isVolunteer is stored on the record because the blacklist phase
							// counts volunteer-activity lateness and non-arrival separately
							// through is_volunteer = 1.
							DAOFactory.getActionCreditDAO().createBadAttendance(libcode, type, readerActionBean.getRdid(), identityCard, readerActionId, actionContent, now, isVolunteer);
							
						} catch (Exception ex) {
							// 出错忽略，继续处理下一条
						}
					}
				}
				
				/**
				 * 多场次活动逾期处理逻辑
				 * 1、取得当前日期，过去9天内为排班日期的读者分配记录
				 * 2、排班尚未结束的跳过
				 * 3、判断延迟天数，若延迟天数 + 排班日期 是当前时间，则处理
				 */
				String startDate = DateUtil.getAddDateString(todayStr, -9);	
				// The window runs from nine days ago to yesterday. A record matches below only
				// when its schedule date plus its delay equals today, so only delays of 1 to 9
				// days can ever be processed here.
				String endDate = DateUtil.getAddDateString(todayStr, -1);
				// date_id > 0 limits this phase to sign-ups tied to a schedule entry of this
				// library; single-session sign-ups were handled above.
				String querySql = "date_id > 0 AND state = 1 AND attendance_state != 1 AND "
					+ "date_id IN (SELECT id FROM action_date_arrange WHERE TO_CHAR(action_date, 'YYYY-MM-DD') >= '"
					+ startDate + "' AND" + " TO_CHAR(action_date, 'YYYY-MM-DD') <= '" + endDate + "' AND " + "libcode = '" + libcode + "')";
				
				Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("id", querySql);

				now = DateUtil.getCurrentCNTimestamp();
				
				Iterator readerActionIter = readerActionBeans.iterator();

				while (readerActionIter.hasNext()) {
					
					ReaderActionBean readerActionBean = (ReaderActionBean) readerActionIter.next();
					int readerActionId = readerActionBean.getId();
					int specialId = readerActionBean.getSpecialId();
					int dateId = readerActionBean.getDateId();
					String specialName = "";
					int nonArrivalScore = 0; // 多场次
					int actionScore = 0; // 多场次
					
					try {
						// Rebuilds the schedule's end as a timestamp to skip sessions that have
						// not ended yet.
						DateArrangeBean dateArrangeBean = DAOFactory.getDateArrangeDAO().getBean(dateId);
						String actionDate = DateUtil.formatDate(dateArrangeBean.getActionDate());
						String actEnd = dateArrangeBean.getEndTime();
						if (actEnd == null) {
							actEnd = "";
						}
						actEnd = actEnd.trim();
						// An empty end time means midnight at the start of the schedule date;
						// otherwise seconds are appended, so an end time such as 17:30 becomes
						// 17:30:00, which assumes the stored value is hours and minutes.
						if (actEnd.length() == 0) {
							actEnd = "00:00:00";
						} else {
							actEnd = actEnd + ":00";
						}
						Timestamp endTime = DateUtil.changeTimestamp(actionDate + " " + actEnd);
					
						
						if (endTime.after(now)) {
							System.out.println(DateUtil.formatTime(now) + "ActionCreditJob: 多场次活动未结束 跳过 rdname:" + readerActionBean.getRdname());
							// The continue leaves the try and skips to the next sign-up.
							continue;
						}
					} catch (Exception ex) {
						// 找不到对应的排班
					}
					
					try {
						// The activity is looked up per record, because one multi-session
						// activity's sign-ups can appear many times in the result.
						IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
						specialName = specialBean.getName();
						actionScore = specialBean.getActScores(); // 多场次
						nonArrivalScore = specialBean.getNonArrivalScore(); // 多场次
						int isVolunteer = specialBean.getIsVolunteer(); // 多场次
						
						if (specialBean.getIsNotSign() == 1) { // 不用签到的活动，直接跳过
							continue;
						}
						
						// Unlike the single-session query, the SQL here does not filter on the
						// delay, so a zero delay is rejected in code.
						if (specialBean.getIsAttendanceDelay() == 0) {
							continue;
						}
						
						if (specialBean.getIsNotBadAttendance() == 1) { // 不进行考勤不良的活动，直接跳过
							continue;
						}
												
						// 取得排班日期
						String actionDate = CommonUtil.getArrangeActionDateStr(dateId);
						System.out.println("ActionDelayCreditJob: specialName:" + specialName);
						System.out.println("ActionDelayCreditJob: getIsAttendanceDelay:" + specialBean.getIsAttendanceDelay());
						// Schedule date plus the delay in days; for example, a session three days
						// ago with delay 3 gives today's date and is processed, while delay 4
						// waits for tomorrow's run.
						String delayDate = DateUtil.getAddDateString(actionDate, specialBean.getIsAttendanceDelay());
						System.out.println("ActionDelayCreditJob: delayDate:" + delayDate);
						// 判断延迟天数 + 行程日期 和 今日 是否一致，如果一致，就进行处理，否则不处理
						
						if (delayDate.equals(todayStr)) {
							
							String type = "";
							
							if (readerActionBean.getAttendanceState() == 0) {
								type = "nonArrival";
							} else if (readerActionBean.getAttendanceState() == 2) {
								// 迟到
								type = "later";
							} else if (readerActionBean.getAttendanceState() == 3) {
								// 请假
								type = "leave";
							} else if (readerActionBean.getAttendanceState() == 4) {
								// 早退
								type = "leaveEarly";
							} else if (readerActionBean.getAttendanceState() == 5) {
								// 未签到，认为是未到
								DAOFactory.getReaderActionDAO().updateAttendanceState(readerActionId, 0, nonArrivalScore, actionScore + nonArrivalScore, now);
								
								type = "nonArrival";
								
								if (nonArrivalScore < 0) {
									SystemUtil.changeRdscore(readerActionBean.getRdid(), nonArrivalScore, libcode, specialId, "活动名称:" + specialName + "，考勤状态改变（未签到－〉未到）", "SYSTEM", "127.0.0.1");
									
									String messageContent = "考勤状态改变（未签到－〉未到），活动名称:" + specialName 
										+ "，活动时间：" + DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()) + "，"
										+ "积分：" + nonArrivalScore + "。";
									SystemUtil.createMessage(readerActionBean.getRdid(), libcode, messageContent, "SYSTEM", now, 0);
								}
							}
							
							now = DateUtil.getCurrentCNTimestamp();
							
							String identityCard = ReaderUtil.getIdentityCardByRdid(readerActionBean.getRdid());
							
							String prefix = NetOfficeConfig.getSearchIndexDir();
							prefix = "";
							// The activity text uses the schedule date and time segment rather
							// than the activity's overall start and end.
							String actionContent = prefix + "活动名称：" + specialName + "，活动时间："
								+ actionDate + " " + CommonUtil.getArrangeTimeSegmentStr(dateId);
							DAOFactory.getActionCreditDAO().createBadAttendance(libcode, type, readerActionBean.getRdid(), identityCard, readerActionId, actionContent, now, isVolunteer);
							
						}
						
					} catch (Exception ex2) {
						// 出错忽略，继续处理下一条
					}
				}
				/**
				 * 考勤不良处理逻辑
				 * 1.取得当前的系统设定
				 * 2.取得本年度有考勤不良记录的读者
				 * 3.统计一个人的年度考勤不良累积：迟到、请假、未到、早退
				 * 4.判断是否符合设定条件，若符合，记录不良信用（先判断是否存在，若存在直接更新，否则新建并扣分、发送短消息）
				 * 5.如果不符合条件，删除已有记录，记录日志并发送短消息
				 */
				try {
					
					// One rule row per library. Each of the four yearly limits counts only when
					// nonzero, and a reader qualifies when any single count reaches its limit. For
					// example, with a late limit of 3, three late rows this year qualify even if
					// every other count is zero.
					ActionBadCreditRuleBean creditRuleBean = DAOFactory.getActionCreditDAO().getActionBadCreditRuleBean(libcode);
					int yearLaterNum = creditRuleBean.getYearLaterNum();
					int yearLeaveNum = creditRuleBean.getYearLeaveNum();
					int yearNonArrivalNum = creditRuleBean.getYearNonArrivalNum();
					int yearLeaveEarlyNum = creditRuleBean.getYearLeaveEarlyNum();
					int yearDeductScore = creditRuleBean.getYearDeductScore();
					
					// With a rule state other than 1, this phase does nothing for the library, so
					// existing bad-credit records are neither updated nor removed.
					if (creditRuleBean.getState() == 1) {
						Timestamp today = DateUtil.getCurrentCNTimestamp();
						String yearStr = DateUtil.getYearFromTime(today);
						// For each returned reader id, counts are rebuilt from the bad-attendance
						// rows rather than kept between runs.
						Vector rdidV = DAOFactory.getActionCreditDAO().getRdidsByYearBadAttendance(libcode);
						for (int i=0; i<rdidV.size(); i++) {
							String rdid = (String) rdidV.get(i);
							int rdidLaterNum = 0;
							int rdidLeaveNum = 0;
							int rdidNonArrivalNum = 0;
							int rdidLeaveEarlyNum = 0;
							
							boolean isFind = false;
							String creditContent = "";
							
							// 1.取得读者年度的迟到次数
							if (yearLaterNum != 0) {
								// Each count covers this library, this reader, the current
								// calendar year of create_time and one type.
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
									+ yearStr + "'" + " AND type = 'later'";
								rdidLaterNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if (rdidLaterNum >= yearLaterNum) {
									isFind = true;
								}
								if (rdidLaterNum > 0) {
									// creditContent lists every nonzero count that was checked,
									// joined with commas, even counts below their limit.
									creditContent = creditContent + "迟到次数：" + rdidLaterNum;
								}
							}
							// 2.取得读者年度的请假次数
							if (yearLeaveNum != 0) {
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
									+ yearStr + "'" + " AND type = 'leave'";
								rdidLeaveNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if (rdidLeaveNum >= yearLeaveNum) {
									isFind = true;
								}
								if (rdidLeaveNum > 0) {
									if (creditContent.length() != 0) {
										creditContent = creditContent + "，";
									}
									creditContent = creditContent + "请假次数：" + rdidLeaveNum;
								}
							}
							// 3.取得读者年度的未到次数
							if (yearNonArrivalNum != 0) {
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
									+ yearStr + "'" + " AND type = 'nonArrival'";
								rdidNonArrivalNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if (rdidNonArrivalNum >= yearNonArrivalNum) {
									isFind = true;
								}
								if (rdidNonArrivalNum > 0) {
									if (creditContent.length() != 0) {
										creditContent = creditContent + "，";
									}
									creditContent = creditContent + "未到次数：" + rdidNonArrivalNum;
								}
							}
							// 4.取得读者年度早退次数
							if (yearLeaveEarlyNum != 0) {
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
									+ yearStr + "'" + " AND type = 'leaveEarly'";
								rdidLeaveEarlyNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if (rdidLeaveEarlyNum >= yearLeaveEarlyNum) {
									isFind = true;
								}
								if (rdidLeaveEarlyNum > 0) {
									if (creditContent.length() != 0) {
										creditContent = creditContent + "，";
									}
									creditContent = creditContent + "早退次数：" + rdidLeaveEarlyNum;
								}
							}

							try {

								// Finding this year's record decides between update and delete. A
								// missing record raises ObjectNotFoundException, which leads to
								// creation. Any other exception leaves this try and ends the phase
								// for the library through the outer catch.
								ActionBadCreditBean actionBadCreditBean = DAOFactory.getActionCreditDAO().getActionBadCreditBeanByYear(libcode, rdid, yearStr);
								String content = "证号：" + actionBadCreditBean.getRdid() + "，内容：" + actionBadCreditBean.getCreditContent();

								// An existing record is only rewritten, so points are deducted
								// once per year per record; a record deleted and later recreated
								// deducts again.
								if (isFind) {
									// 更新，并不扣分
									DAOFactory.getActionCreditDAO().updateBadCredit(actionBadCreditBean.getId(), creditContent);
									
								} else {
									// 删除记录，没有不良考勤了
									DAOFactory.getActionCreditDAO().deleteBadCredit(actionBadCreditBean.getId());
									
									// The log entry keeps the deleted record's reader id and old
									// content, read before the delete.
									SystemUtil.createSystemLog(libcode, 221, content, "SYSTEM", "127.0.0.1", now);
									
									SystemUtil.createMessage(rdid, libcode, "系统自动删除本年度读者不良信用记录", "SYSTEM", now, 0);
								}
							} catch (ObjectNotFoundException ex) {
								// 本年度还没有不良信用记录
								String identityCard = ReaderUtil.getIdentityCardByRdid(rdid);
								if (isFind) {
									// The rule's deduction applies only when it is positive and is
									// passed negated, so 20 deducts 20 points; creation happens
									// even when no points are deducted.
									DAOFactory.getActionCreditDAO().createBadCredit(libcode, 0, rdid, identityCard, creditContent, now);
									
									if (yearDeductScore > 0) {
										SystemUtil.changeRdscore(rdid, -yearDeductScore, libcode, 0, "记录活动考勤不良信用", "SYSTEM", "127.0.0.1");
										String messageContent = "记录活动考勤不良信用， 积分：" + (-yearDeductScore);
										
										SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
									}
									
								}
							}
						}
					}
					
				} catch (Exception ex3) {
					// 年度不良考勤处理出错，忽略
				}
				/**
				 * 不良考勤名单处理逻辑
				 * 1、取得当前的系统设定
				 * 2、取得本年度有考勤不良记录的读者
				 * 3、统计一个人的年度考勤不良累积：迟到、请假、未到、早退
				 * 3-1.是否有符合一般不良的，判断为符合
				 * 3-2.志愿者活动的迟到、未到次数达到设定次数的，按设定天数（或到年底）冻结，并纳入黑名单
				 * 4、对于符合的，判断是否存在黑名单记录，存在的话修改一下内容，不扣分，不存在的话创建黑名单记录并扣分
				 * 5、如果不符合条件，删除自动产生的记录
				 */
				try {
					
					// Besides the four yearly limits, the rule carries a general freeze length in
					// days, a volunteer threshold and volunteer freeze length, and a flag that
					// extends volunteer freezes to the year end.
					ActionBlacklistRuleBean blacklistBean = DAOFactory.getActionCreditDAO().getActionBlacklistRuleBean(libcode);
					int yearLaterNum = blacklistBean.getYearLaterNum();
					int yearLeaveNum = blacklistBean.getYearLeaveNum();
					int yearNonArrivalNum = blacklistBean.getYearNonArrivalNum();
					int yearLeaveEarlyNum = blacklistBean.getYearLeaveEarlyNum();
					int deductScore = blacklistBean.getYearDeductScore(); // 扣分
					int limitDay = blacklistBean.getYearLimitDay();
					
					int badAttendanceNum = blacklistBean.getBadAttendanceNum();
					int delayDayNum = blacklistBean.getDelayDayNum();
					int isForbidYear = blacklistBean.getIsForbidYear();
					
					// As with bad credit, a state other than 1 leaves existing blacklist entries
					// untouched.
					if (blacklistBean.getState() == 1) {
						
						Timestamp today = DateUtil.getCurrentCNTimestamp();
						String yearStr = DateUtil.getYearFromTime(today);
						Vector rdidV = DAOFactory.getActionCreditDAO().getRdidsByYearBadAttendance(libcode);
						for (int i=0; i<rdidV.size(); i++) {
							String rdid = (String) rdidV.get(i);

							int rdidLaterNum = 0;
							int rdidLeaveNum = 0;
							int rdidNonArrivalNum = 0;
							int rdidLeaveEarlyNum = 0;
							
							boolean isFind = false;
							boolean isVolunteerFind = false;
							String blacklistContent = ""; 
							
							// 1.取得读者年度的迟到次数
							if (yearLaterNum != 0) {
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
									+ yearStr + "'" + " AND type = 'later'";
								rdidLaterNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if (rdidLaterNum >= yearLaterNum) {
									isFind = true;
								}
								if (rdidLaterNum > 0) {
									blacklistContent = blacklistContent + "迟到次数：" + rdidLaterNum;
								}
							}
							// 2.取得读者年度的请假次数
							if (yearLeaveNum != 0) {
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
									+ yearStr + "'" + " AND type = 'leave'";
								rdidLeaveNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if (rdidLeaveNum >= yearLeaveNum) {
									isFind = true;
								}
								if (rdidLeaveNum > 0) {
									if (blacklistContent.length() != 0) {
										blacklistContent = blacklistContent + "，";
									}
									blacklistContent = blacklistContent + "请假次数：" + rdidLeaveNum;
								}
							}
							// 3.取得读者年度的未到次数
							if (yearNonArrivalNum != 0) {
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
									+ yearStr + "'" + " AND type = 'nonArrival'";
								rdidNonArrivalNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if (rdidNonArrivalNum >= yearNonArrivalNum) {
									isFind = true;
								}
								if (rdidNonArrivalNum > 0) {
									if (blacklistContent.length() != 0) {
										blacklistContent = blacklistContent + "，";
									}
									blacklistContent = blacklistContent + "未到次数：" + rdidNonArrivalNum;
								}
							}
							// 4.取得读者年度的早退次数
							if (yearLeaveEarlyNum != 0) {
								String laterSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
									+ yearStr + "'" + " AND type = 'leaveEarly'";
								rdidLeaveEarlyNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(laterSql);
								if (rdidLeaveEarlyNum >= yearLeaveEarlyNum) {
									isFind = true;
								}
								if (rdidLeaveEarlyNum > 0) {
									if (blacklistContent.length() != 0) {
										blacklistContent = blacklistContent + "，";
									}
									blacklistContent = blacklistContent + "早退次数：" + rdidLeaveEarlyNum;
								}
							}
							
							// 5.取得读者年度志愿者累积考勤次数
							if (badAttendanceNum != 0) {
								// The volunteer count adds late and non-arrival rows from
								// volunteer activities only; reaching the threshold sets both
								// flags, so the volunteer freeze rules apply.
								String volunteerSql = "libcode='" + libcode + "' AND rdid = '" + rdid + "' AND TO_CHAR(create_time,'YYYY') = '"
								+ yearStr + "'" + " AND type IN ('later', 'nonArrival') AND is_volunteer = 1";
								int volunteerNum = DAOFactory.getActionCreditDAO().getNumberOfBadAttendanceBeansLimit(volunteerSql);
								if (volunteerNum >= badAttendanceNum) {
									isFind = true;
									isVolunteerFind = true;
								}
								if (volunteerNum > 0) {
									if (blacklistContent.length() != 0) {
										blacklistContent = blacklistContent + "，";
									}
									blacklistContent = blacklistContent + "志愿者活动不良考勤次数：" + volunteerNum;
								}
							}
							
							try {

								ActionReaderBlacklistBean actionReaderBlacklistBean = DAOFactory.getActionCreditDAO().getActionReaderBlacklistBeanByYear(libcode, rdid, yearStr);
								String content = "证号：" + actionReaderBlacklistBean.getRdid() + "，内容：" + actionReaderBlacklistBean.getBlacklistContent();

								// A qualifying reader with an existing entry has no points
								// deducted again; only a volunteer match passes a new freeze end.
								if (isFind) {
									// 更新，并不扣分
									if (isVolunteerFind) {
										String currentDate = DateUtil.formatDate(now);
										// The volunteer freeze ends delayDayNum days after today
										// unless the year-end flag is set.
										String freezeEndDateStr = DateUtil.getAddDateString(currentDate, delayDayNum);
										if (isForbidYear == 1) {
											// 按照年底的时间来
											String yearStr2 = DateUtil.getYearFromTime(now);
											int year = Integer.parseInt(yearStr2);
											year = year + 1;
											// For year Y, one day before January 1 of Y+1 is the
											// last day of Y.
											freezeEndDateStr = DateUtil.getAddDateString(year + "-01-01", -1);
										}
										// The freeze ends at 01:00 on the computed day.
										Timestamp freezeEndDate = DateUtil.changeTimestamp(freezeEndDateStr + " 01:00:00");
										DAOFactory.getActionCreditDAO().updateBlacklist2(actionReaderBlacklistBean.getId(), blacklistContent, freezeEndDate);
									} else {
										DAOFactory.getActionCreditDAO().updateBlacklist(actionReaderBlacklistBean.getId(), blacklistContent);
									}
									
									
								} else {
									// 类型0为自动产生的条目，只删除自动产生的
									if (actionReaderBlacklistBean.getType() == 0) {
										// 删除记录
										DAOFactory.getActionCreditDAO().deleteBlacklist(actionReaderBlacklistBean.getId());
										
										SystemUtil.createSystemLog(libcode, 222, content, "SYSTEM", "127.0.0.1", now);
										
										SystemUtil.createMessage(rdid, libcode, "系统自动删除本年度读者黑名单记录", "SYSTEM", now, 0);
									}
								}
							} catch (ObjectNotFoundException ex) {
								// 本年度还没有黑名单记录
								String identityCard = ReaderUtil.getIdentityCardByRdid(rdid);
								if (isFind) {
									String currentDate = DateUtil.formatDate(now);
									// A new entry freezes for limitDay days, or under the
									// volunteer rules when the volunteer threshold was reached.
									String freezeEndDateStr = DateUtil.getAddDateString(currentDate, limitDay);
									if (isVolunteerFind) {
										freezeEndDateStr = DateUtil.getAddDateString(currentDate, delayDayNum);
										if (isForbidYear == 1) {
											// 按照年底的时间来
											String yearStr2 = DateUtil.getYearFromTime(now);
											int year = Integer.parseInt(yearStr2);
											year = year + 1;
											freezeEndDateStr = DateUtil.getAddDateString(year + "-01-01", -1);
										}
									}
									Timestamp freezeEndDate = DateUtil.changeTimestamp(freezeEndDateStr + " 01:00:00");
									
									// The entry records the deduction and day limit from the rule;
									// points change only when the deduction is positive, and the
									// reader gets a message with the content and negated score.
									DAOFactory.getActionCreditDAO().createBlacklist(libcode, 0, rdid, identityCard, blacklistContent, deductScore, limitDay, freezeEndDate, now);
									
									
									if (deductScore > 0) {
										SystemUtil.changeRdscore(rdid, -deductScore, libcode, 0, "列入黑名单：" + blacklistContent, "SYSTEM", "127.0.0.1");
										String messageContent = "列入黑名单：" + blacklistContent+ "， 积分：" + (-deductScore);
										
										SystemUtil.createMessage(rdid, libcode, messageContent, "SYSTEM", now, 0);
									}
									
								}
							}
						
						}
					}
				} catch (Exception ex3) {
					// 年度黑名单处理出错，忽略
				}
				
			}
			
		} catch (Exception ex) {
			// Exceptions outside the inner catches, such as a failing library or activity query,
			// stop the whole run, and any remaining libraries wait for the next trigger.
			System.out.println("ReaderSyncJob exception:" + ex.toString());
		}
	}

}
