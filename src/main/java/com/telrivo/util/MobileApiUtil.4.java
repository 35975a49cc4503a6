package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import net.sf.json.JSONObject;

public class MobileApiUtil {
	
	/**
	 * Cancels a reader's activity sign-up or requests leave for it, after checking the
	 * reader's credentials and the timing rules, and returns the result as JSON.
	 */
	public static String cancelReaderAction(String rdid, String rdpasswd, 
			String type, int id) throws ObjectNotFoundException, DatabaseException {
		String returnContent = "";
		boolean isReaderFind = false;
		String message = "";
		Timestamp now = DateUtil.getCurrentCNTimestamp();

		NetOfficeConfig.getApiPermitIp();
		String apiPassword = NetOfficeConfig.getApiPassword();
		
		try {
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if (rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password)) {
				isReaderFind = true;
			} else {
				if(rdpasswd.equals(apiPassword)) {
					isReaderFind = true;
				} else {
					message = "帐号和密码不匹配！";
				}
			}
		} catch (ObjectNotFoundException e) {
			try {
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				readerBean.getRdlib();
				if (rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd())) || rdpasswd.equals(readerBean.getRdpasswd())) {
					isReaderFind = true;
				} else {
					if(rdpasswd.equals(apiPassword)) {
						isReaderFind = true;
					} else {
						isReaderFind = false;
						message = "帐号和密码不匹配！";
					}
				}
			} catch (ObjectNotFoundException ex) {
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind) {
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", message);
			returnContent = json.toString();
			return returnContent;
		}
	
		int state = 0;
		try {
			ReaderActionBean readerActionBean = DAOFactory
					.getReaderActionDAO().getBean(id);
			int specialId = readerActionBean.getSpecialId();
			int dateId = readerActionBean.getDateId();
			IntegralActSpecialBean integralActSpecialBean = DAOFactory
					.getIntegralActSpecialDAO().getById(specialId);
			int leaveScore = integralActSpecialBean.getLeaveScore();
			String specialName = integralActSpecialBean.getName();
			String libcode = integralActSpecialBean.getLibcode();
			if (specialName == null)
				specialName = "";
			String actionTime = CommonUtil.getSpecialActionTime(readerActionBean
					.getSpecialId());
			if (dateId == 0)
				actionTime = CommonUtil.getSpecialActionTime(readerActionBean
						.getSpecialId());
			else
				actionTime = CommonUtil.getArrangeActionDateStr(readerActionBean
						.getDateId())
						+ " "
						+ CommonUtil.getArrangeTimeSegmentStr(readerActionBean
								.getDateId());
			
			if(!readerActionBean.getRdid().equals(rdid)) {
				message = "当前记录不属于您的，没有权限操作！";
			} else {
				if (type.equals("cancel")) {
					Timestamp enterForEndTime = CommonUtil
							.getSpecialEnterForEndTime(readerActionBean
									.getSpecialId());
					if (dateId != 0) {
						Timestamp signStartTime = CommonUtil
								.getArrangeActionSignStartTime(dateId);
						if (enterForEndTime.after(signStartTime))
							enterForEndTime = signStartTime;
					}
					if (now.before(enterForEndTime)) {
						int cancelHours = CommonUtil
								.getCancelHoursBySpecial(readerActionBean
										.getSpecialId());
						if (cancelHours == 100) {
							//报名取消时间限制，不能取消
							message = "对不起，活动不允许取消报名！";
						} else {
							if (cancelHours == 0) {
								//不限制取消时间
								
								if (integralActSpecialBean.getIsEnterForAll() == 1) {
									String limit = "rdid = '" + rdid.replace("'", "''")
											+ "' AND special_id = " + specialId;
									Collection readerActionBeans = DAOFactory
											.getReaderActionDAO()
											.getBeansByLimit("enter_for_time",
													limit);
									for (Iterator it = readerActionBeans
											.iterator(); it.hasNext();) {
										ReaderActionBean actionBean = (ReaderActionBean) it
												.next();
										try {
											actionTime = CommonUtil
													.getArrangeActionDateStr(actionBean
															.getDateId())
													+ " "
													+ CommonUtil
															.getArrangeTimeSegmentStr(actionBean
																	.getDateId());
											DAOFactory
													.getIntegralDAO()
													.deleteReaderAction(
															actionBean.getId(),
															rdid);
											if (specialName.length() > 100)
												specialName = specialName
														.substring(0, 100);
											String content = "报名取消，活动："
													+ specialName
													+ "，活动时间："
													+ actionTime;
											Timestamp createTime = DateUtil
													.getCurrentCNTimestamp();
											SystemUtil.createMessage(rdid,
													libcode, content, rdid,
													createTime, 0);
										} catch (Exception e) {
											continue;
										}
									}
									state = 1;
									message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
								} else {
									DAOFactory.getIntegralDAO()
											.deleteReaderAction(id, rdid);
									state = 1;
									message = "活动报名取消成功！";
									if(specialName.length()>100) specialName=specialName.substring(0, 100);
									String content = "报名取消，活动："
											+ specialName + "，活动时间："
											+ actionTime;
									Timestamp createTime = DateUtil
									.getCurrentCNTimestamp();
									try {
										SystemUtil.createMessage(rdid, libcode,
												content, rdid, createTime, 0);
									} catch (Exception e) {
									}
								}
							} else {
								//在报名后的限定小时内允许取消；为-24时与报名结束时间相比
								
								boolean isEnable = true;
								if (cancelHours == -24) {
									double hours = DateUtil
											.getHoursInRange(now.getTime(),
													enterForEndTime.getTime());
									if (hours <= 24)
										isEnable = false;
								}

								double hours = DateUtil.getHoursInRange(
										readerActionBean.getEnterForTime()
												.getTime(), now.getTime());
								if (((hours <= cancelHours) && (cancelHours > 0))
										|| isEnable == true) {
									//允许取消
									
									if (integralActSpecialBean
											.getIsEnterForAll() == 1) {
										//要求全部场次都参加
										
										String limit = "rdid = '" + rdid.replace("'", "''")
												+ "' AND special_id = "
												+ specialId;
										Collection readerActionBeans = DAOFactory
												.getReaderActionDAO()
												.getBeansByLimit(
														"enter_for_time", limit);
										for (Iterator it = readerActionBeans
												.iterator(); it.hasNext();) {
											ReaderActionBean actionBean = (ReaderActionBean) it
													.next();
											try {
												actionTime = CommonUtil
														.getArrangeActionDateStr(actionBean
																.getDateId())
														+ " "
														+ CommonUtil
																.getArrangeTimeSegmentStr(actionBean
																		.getDateId());
												DAOFactory
														.getIntegralDAO()
														.deleteReaderAction(
																actionBean
																		.getId(),
																rdid);
												if (specialName.length() > 100)
													specialName = specialName
															.substring(0, 100);
												String content = "报名取消，活动："
														+ specialName
														+ "，活动时间："
														+ actionTime;
												Timestamp createTime = DateUtil
														.getCurrentCNTimestamp();
												SystemUtil
														.createMessage(rdid,
																libcode,
																content, rdid,
																createTime, 0);
											} catch (Exception e) {
												continue;
											}
										}
										state = 1;
										message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
									} else {
										DAOFactory.getIntegralDAO()
												.deleteReaderAction(id, rdid);
										state = 1;
										message = "活动报名取消成功！";
										if(specialName.length()>100) specialName=specialName.substring(0, 100);
										String content = "报名取消，活动："
												+ specialName + "，活动时间："
												+ actionTime;
										Timestamp createTime = DateUtil
												.getCurrentCNTimestamp();
										try {
											SystemUtil.createMessage(rdid,
													libcode, content, rdid,
													createTime, 0);
										} catch (Exception e) {
										}
									}
								} else {
									message = "对不起，取消时间已过！";
								}
							}
						}
					} else {
						message = "对不起，当前时间超过报名结束时间，不允许取消报名！";
					}
				}
				if (type.equals("leave")) {
					//要求请假时间控制
					int leaveDays = CommonUtil
							.getLeaveDaysBySpecial(readerActionBean
									.getSpecialId());
					if (leaveDays == 100) {
						//活动不允许请假
						message = "对不起，活动不允许请假！";
					} else {
						Timestamp actStartTime = DateUtil
								.getCurrentCNTimestamp();
						if (readerActionBean.getDateId() == 0)
							actStartTime = CommonUtil
									.getSpecialStartTime(readerActionBean
											.getSpecialId());
						else
							actStartTime = CommonUtil
									.getArrangeActionActStartTime(readerActionBean
											.getDateId());
						if (now.before(actStartTime)) {
							//当前时间小于开始时间，允许请假
							
							double hours = DateUtil.getHoursInRange(now
									.getTime(), actStartTime.getTime());
							if (leaveDays == 0) {
								//活动不限制请假
								
								DAOFactory.getIntegralDAO()
										.updateReaderActionAttendanceState(id,
												3);
								DAOFactory.getIntegralDAO()
										.updateReaderActionLeaveScore(id,
												leaveScore);
								DAOFactory.getIntegralDAO()
										.increaseActSpecialLeaveNum(specialId);
								state = 1;
								message = "请假申请成功！";
							} else {
								//在当前时间减开始时间范围内，允许请假，小于0的话为当前时间和活动开始时间相比
								
								boolean isEnable = true;
								if (leaveDays == -24) {
									double hours2 = DateUtil.getHoursInRange(
											now.getTime(),
											actStartTime.getTime());
									if (hours2 > 24)
										isEnable = false;
								}
								if (((hours >= leaveDays) && (leaveDays > 0))
										|| isEnable == true) {
									DAOFactory.getIntegralDAO()
											.updateReaderActionAttendanceState(
													id,
													3);
									DAOFactory.getIntegralDAO()
											.updateReaderActionLeaveScore(id,
													leaveScore);
									DAOFactory.getIntegralDAO()
											.increaseActSpecialLeaveNum(
													specialId);
									state = 1;
									message = "请假申请成功！";
								} else {
									message = "对不起，超过时间限定，不允许请假！";
								}
							}

						} else {
							message = "对不起，超过时间限定，不允许请假！";
						}
					}
				}
			}
		} catch (Exception e) {}

		JSONObject json = new JSONObject();
		json.put("state", state);
		json.put("message", message);
		returnContent = json.toString();
		return returnContent;
	}
	
}
