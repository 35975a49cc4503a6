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

/**
 * 供手机客户端调用的API封装
 *
 */
public class MobileApiUtil {

	/**
	 * 取消报名、请假登记，state=1为成功，0失败
	 * @param rdid
	 * @param type：cancel.取消报名，leave.请假登记
	 * @param id ：报名记录ID
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 */
	public static String cancelReaderAction2(String rdid, String type, int id) throws ObjectNotFoundException, DatabaseException{
		String returnContent = "";
		boolean isReaderFind = false;
		String message = "";
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		NetOfficeConfig.getApiPermitIp();
		NetOfficeConfig.getApiPassword();
		int state = 0;
		
		try{	
			ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getBean(id);
			int specialId = readerActionBean.getSpecialId();
			int dateId = readerActionBean.getDateId();
			IntegralActSpecialBean integralActSpecialBean = DAOFactory.getIntegralActSpecialDAO().getById(specialId);
			int leaveScore = integralActSpecialBean.getLeaveScore();
			//发送消息提示内容
			String specialName = integralActSpecialBean.getName();
			String libcode = integralActSpecialBean.getLibcode();
			if(specialName==null){
				specialName = "";
			}
			String actionTime = CommonUtil.getSpecialActionTime(readerActionBean.getSpecialId());
			if(dateId == 0){
				actionTime = CommonUtil.getSpecialActionTime(readerActionBean.getSpecialId());
			}else{
				actionTime = CommonUtil.getArrangeActionDateStr(readerActionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(readerActionBean.getDateId());
			}
			if(!readerActionBean.getRdid().equals(rdid)){
				message = "当前记录不属于您的，没有权限操作！";
			}else{
				if(type.equals("cancel")){ //取消报名
					//根据截止报名时间来处理
					Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
					if(dateId!=0){
						Timestamp signStartTime = CommonUtil.getArrangeActionSignStartTime(dateId);
						if(enterForEndTime.after(signStartTime)){
							enterForEndTime = signStartTime;
						}
					}
					if(now.before(enterForEndTime)){
						int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
						if(cancelHours!=100){
							if(cancelHours!=0){
								boolean isEnable = true;
								
								if(cancelHours == -24){
									double hours = DateUtil.getHoursInRange(now.getTime(), enterForEndTime.getTime());
									if(hours<=24d){
										isEnable = false;
									}
								}
								double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(), now.getTime());
								if((hours<=cancelHours && cancelHours>0) || isEnable){
									if(integralActSpecialBean.getIsEnterForAll() == 1){ //是否全部场次
										//获取同一活动所有报名记录
										String limit = "rdid = '" + rdid.replace("'", "''") + "' AND special_id = " + specialId ;
										Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", limit);
										Iterator readerActionIter = readerActionBeans.iterator();
										while(readerActionIter.hasNext()){
											ReaderActionBean actionBean = (ReaderActionBean) readerActionIter.next();
											try{
												actionTime = CommonUtil.getArrangeActionDateStr(actionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(actionBean.getDateId());
												DAOFactory.getIntegralDAO().deleteReaderAction(actionBean.getId(), rdid);
												//发送消息提示
												if(specialName.length()>100){
													specialName = specialName.substring(0, 100);
												}
												String content = "报名取消，活动："+ specialName +"，活动时间："+actionTime; //消息内容
												Timestamp createTime = DateUtil.getCurrentCNTimestamp();
												SystemUtil.createMessage(rdid, libcode, content, rdid, createTime, 0);
											}catch(Exception e){
												continue;
											}
										}

										state=1;
										message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
									}else{
										DAOFactory.getIntegralDAO().deleteReaderAction(id, rdid);
										state=1;
										message = "活动报名取消成功！";
										//发送消息提示
										if(specialName.length()>100){
											specialName = specialName.substring(0, 100);
										}
										String content = "报名取消，活动："+ specialName +"，活动时间："+actionTime; //消息内容
										Timestamp createTime = DateUtil.getCurrentCNTimestamp();
										try {
											SystemUtil.createMessage(rdid, libcode, content, rdid, createTime, 0);
										} catch (Exception e) {
										}
									}
								}else{
									message = "对不起，取消时间已过！";
								}
							}else{
								if(integralActSpecialBean.getIsEnterForAll() == 1){ //是否全部场次
									//获取同一活动所有报名记录
									String limit = "rdid = '" + rdid.replace("'", "''") + "' AND special_id = " + specialId ;
									Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit("enter_for_time", limit);
									Iterator readerActionIter = readerActionBeans.iterator();
									while(readerActionIter.hasNext()){
										ReaderActionBean actionBean = (ReaderActionBean) readerActionIter.next();
										try{
											actionTime = CommonUtil.getArrangeActionDateStr(actionBean.getDateId()) + " " + CommonUtil.getArrangeTimeSegmentStr(actionBean.getDateId());
											DAOFactory.getIntegralDAO().deleteReaderAction(actionBean.getId(), rdid);
											//发送消息提示
											if(specialName.length()>100){
												specialName = specialName.substring(0, 100);
											}
											String content = "报名取消，活动："+ specialName +"，活动时间："+actionTime; //消息内容
											Timestamp createTime = DateUtil.getCurrentCNTimestamp();
											SystemUtil.createMessage(rdid, libcode, content, rdid, createTime, 0);
										}catch(Exception e){
											continue;
										}
									}

									state=1;
									message = "活动报名取消成功！（本活动是要求全部场次都要参加的，如果取消将全部取消！）";
								}else{	
									DAOFactory.getIntegralDAO().deleteReaderAction(id, rdid);
									state=1;
									message = "活动报名取消成功！";
									//发送消息提示
									if(specialName.length()>100){
										specialName = specialName.substring(0, 100);
									}
									String content = "报名取消，活动："+ specialName +"，活动时间："+actionTime; //消息内容
									Timestamp createTime = DateUtil.getCurrentCNTimestamp();
									try {
										SystemUtil.createMessage(rdid, libcode, content, rdid, createTime, 0);
									} catch (Exception e) {
									}
								}
							}
						}else{
							message = "对不起，活动不允许取消报名！";
						}
					}else{
						message = "对不起，当前时间超过报名结束时间，不允许取消报名！";
					}
				}
				
				if(type.equals("leave")){ //请假登记
					int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
					if(leaveDays!=100){
						Timestamp actStartTime = DateUtil.getCurrentCNTimestamp();
						if(readerActionBean.getDateId() == 0){
							actStartTime = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
						}else{
							actStartTime = CommonUtil.getArrangeActionActStartTime(readerActionBean.getDateId());
						}
						if(now.before(actStartTime)){
							double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime.getTime());
							if(leaveDays!=0){
								boolean isEnable = true;
								
								if(leaveDays == -24){
									double hours2 = DateUtil.getHoursInRange(now.getTime(), actStartTime.getTime());
									if(hours2>24d){
										isEnable = false;
									}
								}
								
								if((hours>=leaveDays && leaveDays>0) || isEnable){
									DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(id, 3);
									DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id, leaveScore);
									DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(specialId);
									state=1;
									message = "请假申请成功！";
								}else{
									message = "对不起，超过时间限定，不允许请假！";
								}
							}else{
								DAOFactory.getIntegralDAO().updateReaderActionAttendanceState(id, 3);
								DAOFactory.getIntegralDAO().updateReaderActionLeaveScore(id, leaveScore);
								DAOFactory.getIntegralDAO().increaseActSpecialLeaveNum(specialId);
								state=1;
								message = "请假申请成功！";
							}
						}else{
							message = "对不起，超过时间限定，不允许请假！";
						}
					}else{
						message = "对不起，活动不允许请假！";
					}
				}
			}
		}catch(Exception e){}
		
		JSONObject json = new JSONObject();
		json.put("state", state);
		json.put("message", message);
		returnContent = json.toString();
		return returnContent;
	}
	
	/**
	 * 查看用户活动报名记录，rdid账号，dateId活动专场日期ID，date_id为0时是普通活动
	 * @param rdid
	 * @param rdpasswd 无密码时传入空
	 * @param specialId 活动ID
	 * @param dateId 日程安排ID
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String viewReaderAction(String rdid, String rdpasswd, int specialId, int dateId) throws ObjectNotFoundException, DatabaseException, Exception{
		String returnContent = "";
		boolean isReaderFind = false;
		NetOfficeConfig.getApiPermitIp();
		String apiPassword = NetOfficeConfig.getApiPassword();
		String message = "";
		try{
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if(rdpasswd.equals(MD5.MD5Encode(password)) || rdpasswd.equals(password) || rdpasswd.equals(apiPassword) || rdpasswd.length()==0){
				isReaderFind = true;
			}else{
				message = "帐号和密码不匹配！";
			}
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				if(rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd())) || rdpasswd.equals(readerBean.getRdpasswd()) || rdpasswd.equals(apiPassword) || rdpasswd.length()==0){
					isReaderFind = true;
				}else{
					isReaderFind = false;
					message = "帐号和密码不匹配！";
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号：" + rdid +"的读者记录！";
			}
		}
		
		//用户验证失败
		if(!isReaderFind){
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", message);
			returnContent = json.toString();
			return returnContent;
		}

		
		//获取报名记录
		String limit = "rdid = '" + (rdid == null ? null : rdid.replace("'", "''")) +"' AND special_id = " + specialId;
		if(dateId != 0){
			limit += " AND date_id = " + dateId;
		}
		try{
			ReaderActionBean readerActionBean = DAOFactory.getReaderActionDAO().getReaderActionBeanByLimit(limit);
			
			readerActionBean.getGradeScores();
			
			//活动名称，状态，展示图片
			String specialName = "";
			int specialState = 0 ;
			int gradeSortNumber = 1;
			int isSendEticket = 0;	
			String actionSite = ""; //活动地点
			String actTime = ""; //活动时间
			String actStartTime = ""; //活动开始时间
			String actEndTime = "";	//活动结束时间
			String playBillPic = ""; //展示图片
			try{
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				specialName = specialBean.getName();
				specialState = specialBean.getState();
				isSendEticket = specialBean.getIsSendEticket();
				playBillPic = specialBean.getPlaybillPic();
				String compressPic = specialBean.getCompressPic();
				if(playBillPic == null){
					playBillPic = "";
				}
				if(compressPic == null){
					compressPic = "";
				}
				compressPic = compressPic.trim();
				if(compressPic.length() != 0){
					playBillPic = compressPic;
				}
				if(playBillPic.length() != 0){
					playBillPic = "presentpic/" + playBillPic;
				}
				if(dateId==0){
					actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
					actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
					actTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
				}else{
					String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
					specialName = specialName + "[" + arrangeDeaprtName + "]";
					String actionDate = CommonUtil.getArrangeActionDateStr(dateId);
					String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
					String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
					actStartTime = actionDate + " " + arrangeStartTime;
					actEndTime = actionDate + " " + arrangeEndTime; 
					actTime = actionDate + " " + arrangeStartTime + " ~ " + arrangeEndTime;
				}
				actionSite = specialBean.getActionSite();
				if(actionSite == null){
					actionSite = "";
				}
			}catch(Exception e){
				
			}
			
			readerActionBean.setSpecialName(specialName);
			readerActionBean.setSpecialState(specialState);
			String registerTime = DateUtil.formatTime(readerActionBean.getRegisterTime());
			String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());
			
			String stateName = "";
			if(readerActionBean.getState()==0){
				stateName = "未审核";
			}else if(readerActionBean.getState()==1){
				stateName = "已审核";
			}else if(readerActionBean.getState()==0){
				stateName = "已拒绝";
			}
			
			
			int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
			int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
			
			//1 : 取消报名 2：请假登记
			int handlerState = 0; //操作状态，0：不可操作，1：可取消报名，2：可请假登记
			//取消时间处理
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
			if(now.before(enterForEndTime)){
				if(cancelHours!=100){
					if(cancelHours!=0){
						double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(), now.getTime());
						if(hours<=cancelHours){
							handlerState = 1;
						}
					}else{
						handlerState = 1;
					}
				}
			}
			
			//请假处理
			if(now.after(enterForEndTime) || handlerState == 0){
				if(leaveDays!=100){
					Timestamp actStartTime2 = DateUtil.getCurrentCNTimestamp();
					if(readerActionBean.getDateId() == 0){
						actStartTime2 = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
					}else{
						actStartTime2 = CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
					}
					if(now.before(actStartTime2)){
						if(leaveDays!=0){
							if(leaveDays == -24){
								double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
								if(hours<=24d){
									handlerState = 2;
								}
							}else{
								double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
								if(hours>=leaveDays){
									handlerState = 2;
								}
							}
						}else{
							handlerState = 2;
						}
					}
				}
			}

			if(readerActionBean.getAttendanceState()==3){
				handlerState=0;
			}

									
			JSONObject jsoncell = new JSONObject();
			jsoncell.put("id", specialId);
			jsoncell.put("name", specialName);
			jsoncell.put("reader_action_id", readerActionBean.getId());
			jsoncell.put("act_time", actTime);
			jsoncell.put("play_bill_pic", playBillPic);
			jsoncell.put("date_id", readerActionBean.getDateId());
			jsoncell.put("action_site", actionSite);
			jsoncell.put("libcode", readerActionBean.getLibcode());
			jsoncell.put("grade_scores", readerActionBean.getGradeScores());
			jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());
			jsoncell.put("register_time", registerTime.equals(enterForTime) ? "":registerTime);
			jsoncell.put("attendance_state", readerActionBean.getAttendanceState());
			jsoncell.put("attendance_state_name", CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
			jsoncell.put("library_user", readerActionBean.getLibraryUser()==null ? "" : readerActionBean.getLibraryUser());
			jsoncell.put("valuation", readerActionBean.getValuation()==null ? "" : readerActionBean.getValuation());
			jsoncell.put("total_score", readerActionBean.getTotalScore());
			jsoncell.put("state", readerActionBean.getState());
			jsoncell.put("state_name", stateName);
			jsoncell.put("handler_state", handlerState);
			jsoncell.put("refuse_content", readerActionBean.getRefuseContent()==null ? "" : readerActionBean.getRefuseContent());
			jsoncell.put("enter_for_time", enterForTime);
			
			returnContent = jsoncell.toString();
			
		}catch(Exception e){
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", "查找不到相应的活动报名记录！");
			returnContent = json.toString();
		}
		return returnContent;
	}
}
