package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Static helpers for the mobile API. Each method builds its reply as a JSON string and does not
 * write to the database, apart from setting fields on the loaded beans.
 */
public class MobileApiUtil {

    /**
	 * 
	 * 实现功能：根据手机号码，查询出对应读者的约定活动列表信息
	 * @param state 1:签到未开始  2:签到中 3:活动状态为3 4:已结束 5:进行中 其他:全部
	 */
	public static String listMobileReaderAction(String mobile, String password, int state, int attendanceState, int offset, int rows, String contentType, String baseUrl) throws ObjectNotFoundException, DatabaseException, Exception {
		String returnContent = "";
		NetOfficeConfig.getApiPermitIp();
		String apiAuthenStr = NetOfficeConfig.getApiPassword();
		// password must not be null. A mismatch returns before any reader lookup.
		if (!password.equals(apiAuthenStr)){
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", "接口验证密码不通过！");
			returnContent = json.toString();
			return returnContent;
		}
		
		boolean isReaderFind = false;
		String message = "";
		String rdid = "";
		// Only ObjectNotFoundException is turned into a state 0 reply. Any other lookup failure
		// propagates to the caller.
		try{
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBeanByMobile(mobile);
			rdid = readerBean.getRdid();
			isReaderFind = true;
		}catch(ObjectNotFoundException e){
			message = "没有查到手机号码:" + mobile + "的读者！";
		}
		if (!isReaderFind){
			JSONObject json = new JSONObject();
			json.put("state", 0);
			json.put("message", message);
			returnContent = json.toString();
			return returnContent;
		}
		String limit = "rdid = '" + rdid + "'";
		Timestamp now = DateUtil.getCurrentCNTimestamp();
	    //已预约待开始
		String nowTime = DateUtil.formatTime(now);
		// State 1 includes a sign start equal to now. State 2 is start <= now < end. Values
		// outside 1 to 5 add no activity filter.
		if (state == 1){
			limit += " AND special_id IN (SELECT id FROM integral_act_special " +
			         "WHERE TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + nowTime + "')";
		}else if (state == 2){//签到中
			limit += " AND special_id IN (SELECT id FROM integral_act_special " +
			         "WHERE TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "' " +
			         "AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "')";
		}else if(state == 3){
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE state = 3)";
		}else if(state == 4){//已结束
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '" + nowTime + "')";
		}else if(state == 5){//进行中
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + nowTime + "'" +
					" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "')";
		}
		
		String orderBy = "enter_for_time desc";
		int specialNum = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(limit);//总记录数
		// If offset is past the total it restarts at 0. If offset equals the total it is kept and
		// the page is empty. Example: total 20 with offset 25 gives 0; offset 20 gives no rows.
		if (offset > specialNum){
			offset = 0;
		}
		Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(offset, rows, orderBy, limit);

		JSONObject specialJson = new JSONObject();
		JSONArray specialJsonCells = new JSONArray();	
		
		specialJson.put("total", specialNum);
		// The offset reported is the one after the reset above.
		specialJson.put("offset", offset);
		specialJson.put("rows", rows);
	    Iterator readerActionIter = readerActionBeans.iterator();
	    while (readerActionIter.hasNext()){
	    	ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
	    	int specialId = readerActionBean.getSpecialId();
	    	int gradeScores = readerActionBean.getGradeScores();
	    	int dateId = readerActionBean.getDateId();
	    	String actTime = "";
	    	String specialName = "";
	    	int specialState = 0;
	    	int isScoreManager = 1;
	    	int isSendEticket = 0;
	    	String actionSite = "";
	    	String actStartTime = "";
			String actEndTime = "";
			String playBillPic = "";
			// If loading the activity fails, the row is still emitted with an empty name, state 0,
			// no picture, no site and no times.
			try{
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				specialName = specialBean.getName();
				specialState = specialBean.getState();
				isSendEticket = specialBean.getIsSendEticket();
				playBillPic = specialBean.getPlaybillPic();
				String compressPic = specialBean.getCompressPic();
				if (playBillPic == null){
					playBillPic = "";
				}
				if (compressPic == null){
					compressPic = "";
				}
				compressPic = compressPic.trim();
				// A non-blank compressed picture replaces the playbill picture. The prefix is
				// added only when a name remains. Example: " a.jpg " becomes "presentpic/a.jpg".
				if (compressPic.length() != 0){
					playBillPic = compressPic;
				}
				if (playBillPic.length() != 0){
					playBillPic = "presentpic/" + playBillPic;
				}
				// dateId 0 uses the activity's own times. Any other dateId takes the date and
				// times from that arrangement and appends the department name to the title.
				if (dateId == 0){
					actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
					actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
					actTime = DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
				}else{
					//自定义活动时间，覆盖活动的日期和开始结束时间
					String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
					specialName += "[" + arrangeDeaprtName + "]";
					
					String actionDate = CommonUtil.getArrangeActionDateStr(dateId);
					String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
					String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
					actStartTime = actionDate + " " + arrangeStartTime;
					actEndTime = actionDate + " " + arrangeEndTime;
					actTime = actionDate + " " + arrangeStartTime + " ~ " + arrangeEndTime;
				}		
				
				actionSite = specialBean.getActionSite();
				if (actionSite == null){
					actionSite = "";
				}
			}catch(Exception ex){
			}
	    	// These setters change the bean in the collection that was just loaded.
	    	readerActionBean.setSpecialName(specialName);
	    	readerActionBean.setSpecialState(specialState);
	    	String registerTime = DateUtil.formatTime(readerActionBean.getRegisterTime());
	    	String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());
	    	
	    	String stateName = "";
	    	if (readerActionBean.getState() == 0){
	    		stateName = "未审核";
	    	}else if (readerActionBean.getState() == 1){
	    		stateName = "已审核";
	    	}else if (readerActionBean.getState() == 2){
	    		stateName = "已拒绝";
	    	}
			
			//判断活动是否允许取消
			int cancelHours = CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
			int leaveDays = CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());
			
			//报名截止前可取消活动
			Timestamp enterForEndTime = CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
			int handlerState = 0;//是否处理状态 0:等待 1:可取消 2:可请假
			// For an arrangement, the cancel deadline is the earlier of the enrollment end and the
			// arrangement's sign start.
			if (dateId != 0){
				//自定义时间段的签到开始时间
				Timestamp signStartTime = CommonUtil.getArrangeActionSignStartTime(dateId);
				if (enterForEndTime.after(signStartTime)){
					enterForEndTime = signStartTime;
				}
			}
			
			// cancelHours 100 disables cancelling. 0 allows cancelling at any time before the
			// deadline. Any other value allows it only within that many hours between enrollment
			// and now. Example: with 2, an enrollment 1.5 hours old gives 1 and one 3 hours old
			// stays 0.
			if (now.before(enterForEndTime) && cancelHours != 100){
				if (cancelHours != 0){
					//判断取消时间应在多少小时内
					double hours = DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(), now.getTime());
					if (hours <= cancelHours){
						handlerState = 1;
					}
				}else{
					handlerState = 1;
				}
			}
			
			// Leave is considered only when cancelling was not granted. Once the deadline has
			// passed, handlerState cannot be 1.
			if (now.after(enterForEndTime) || handlerState == 0){//允许请假
				// leaveDays 100 disables leave and 0 allows it any time before the start. -24
				// allows it only in the last 24 hours. Any other value needs at least that many
				// hours before the start. Example: with 48, a start 50 hours away gives 2 and one
				// 30 hours away does not.
				if (leaveDays != 100){
					// This placeholder is always replaced in both branches below.
					Timestamp actStartTime2 = DateUtil.getCurrentCNTimestamp();
					if (readerActionBean.getDateId() == 0){
						actStartTime2 = CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
					}else{
						//自定义活动时间，覆盖活动的日期和开始结束时间
						actStartTime2 = CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
					}
					if (now.before(actStartTime2)){
						//判断是否在请假的日期内
						if (leaveDays != 0){
							if (leaveDays == -24){//24小时
								double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
								if (hours <= 24){
									handlerState = 2;
								}
							}else{
								double hours = DateUtil.getHoursInRange(now.getTime(), actStartTime2.getTime());
								if (hours >= leaveDays){
									handlerState = 2;
								}
							}
						}else{
							handlerState = 2;
						}
					}
				}
			}
			
			// Attendance state 3 clears any cancel or leave option set above.
			if (readerActionBean.getAttendanceState() == 3){
				handlerState = 0;
			}
			
			if (isSendEticket == 1){
				// If the ticket lookup fails, ticket_number stays empty.
				try{
					String ticketNumberCode = DAOFactory.getActionEticketDAO().getTicketNumberCode(specialId, rdid);
					readerActionBean.setTicketNumberCode(ticketNumberCode);
					
				}catch(Exception ex){
					
				}
			}
			
			
			JSONObject jsoncell = new JSONObject();	
			jsoncell.put("id", specialId);
			jsoncell.put("name", specialName);	
			jsoncell.put("reader_action_id", readerActionBean.getId());
			jsoncell.put("rdid", readerActionBean.getRdid());	
			jsoncell.put("rdname", readerActionBean.getRdname());	
			jsoncell.put("act_time", actTime);
			jsoncell.put("play_bill_pic", playBillPic);
			jsoncell.put("date_id", readerActionBean.getDateId());//选择的时间段
			jsoncell.put("action_site", actionSite);
			jsoncell.put("libcode", readerActionBean.getLibcode());
			
			jsoncell.put("grade_scores", gradeScores); //等级评价
			jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());//签到分
			// The scan time is blanked when it equals the enrollment time.
			jsoncell.put("register_time", (registerTime.equals(enterForTime)) ? "" : registerTime);//扫码时间
			jsoncell.put("attendance_state", readerActionBean.getAttendanceState());//签到状态
			jsoncell.put("attendance_state_name", CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));//签到状态名
			jsoncell.put("library_user", (readerActionBean.getLibraryUser() == null) ? "" : readerActionBean.getLibraryUser());
			jsoncell.put("valuation", (readerActionBean.getValuation() == null) ? "" : readerActionBean.getValuation());//评价
			jsoncell.put("total_score", readerActionBean.getTotalScore());//总积分
			jsoncell.put("ticket_number", (readerActionBean.getTicketNumberCode() == null) ? "" : readerActionBean.getTicketNumberCode());//门票编号
			jsoncell.put("state", readerActionBean.getState());
			jsoncell.put("state_name", stateName);
			jsoncell.put("handler_state", handlerState);//处理状态
			jsoncell.put("refuse_content", (readerActionBean.getRefuseContent() == null) ? "" : readerActionBean.getRefuseContent());
			jsoncell.put("enter_for_time", enterForTime);
			
			specialJsonCells.add(jsoncell);	
	    }
		specialJson.put("data", specialJsonCells);
		returnContent = specialJson.toString();								
		return returnContent;
	}
	
	
	
	
	/**
	 * 
	 * 实现功能：查询出对应月份所有活动信息（月显示所有活动)
	 * @param monthDate 月份，格式为 YYYY-MM
	 */
	public static String getMonthSpecialJsonInfo(String libcode, int categId, String monthDate){
		String jsonInfo = "";
		try {
			JSONArray jsonCellAry = new JSONArray();
			JSONObject specialJson = new JSONObject();			
			JSONArray specialJsonCells = new JSONArray();	
			//获取所有的活动大类ID，从而查询出相对应的大类的所有小类ID列表
			String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
			// Always queries 31 day strings, one query per day. An activity that spans several
			// days is added once for each day it matches.
			for (int i=1;i<=31;i++){
				String day = String.valueOf(i);
				// Pads the day to two digits, e.g. 7 becomes "07", so it compares as text against
				// TO_CHAR 'YYYY-MM-DD'.
				if (day.length() == 1){
					day = "0" + day; 
				}
				String dateStr = String.valueOf(monthDate).replace("'", "''") + "-" + day;
					//发布状态(0,1)
					String limit = "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND (" +
					"(act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + dateStr + "'" +
					" AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + dateStr + "') " +
					"OR (act_type = 2 AND id IN (SELECT special_id FROM action_date_arrange" +
					" WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '" + dateStr + "')))";
					//分馆
					if (libcode.length() != 0){
						limit += " AND libcode = '" + libcode.replace("'", "''") + "'";
					}
					
					if (categId != 0){
						if (categId != 0){
							limit += " AND ";
							String childCategoryIds = "";
							// A top-level category (pId 0) expands to its children's ids. If it
							// has no children, or the lookup fails, the filter falls back to
							// categId itself.
							try{
								//大类时取其所有小类ID
								IntegralActCategoryBean categoryBean = DAOFactory.getIntegralActCategoryDAO().getById(categId);
								if (categoryBean.getPId() == 0){
									Collection childBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categId);
									int count = 0;
									Iterator categoryIter = childBeans.iterator();
									while (categoryIter.hasNext()){
										IntegralActCategoryBean childBean = (IntegralActCategoryBean)categoryIter.next();
										childCategoryIds += childBean.getId();
										// Puts commas only between ids. Example: children 4, 7 and
										// 9 give "4,7,9".
										if (count < childBeans.size() - 1){
											childCategoryIds += ",";
										}
										count++;
									}
								}
							}catch(Exception ex){
							}
							if (childCategoryIds.length() != 0){
								limit += " category_id IN (" + childCategoryIds + ")";
							}else{
								limit += "category_id = " + categId;
							}
						}
					}else{//活动大类的ID
						
						// With no category given, results are limited to all child categories. An
						// empty id list leaves category unfiltered.
						if (childCategoryIdsStr.length() != 0){
							limit += " AND category_id IN (" + childCategoryIdsStr + ")";
						}
					}

					
					Timestamp now = DateUtil.getCurrentCNTimestamp();//活动状态时需要的时间
					// At most 1000 activities per day, latest start first.
					Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, "act_start_time", "DESC", limit);
					Iterator specialIter = specialBeans.iterator();
					while (specialIter.hasNext()){
						IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
						String playBillPic = specialBean.getPlaybillPic();
						String playBillMinPic = specialBean.getCompressPic();
						String actionSite = specialBean.getActionSite();
						String playbillPicTag = specialBean.getPlaybillPicTag();
						String definedField1 = specialBean.getDefinedField1();
						String definedField2 = specialBean.getDefinedField2();
						String honouredGuest = specialBean.getHonouredGuest();
						if (actionSite == null){
							actionSite = "";
						}
						if (playBillPic == null){
							playBillPic = "";
						}
						if (playBillMinPic == null || "null".equals(playBillMinPic)){
							playBillMinPic = "";
						}
						if (playbillPicTag == null){
							playbillPicTag = "";
						}
						if (playBillPic.length() != 0){
							playBillPic = "presentpic/" + playBillPic;
						}
						if (playBillMinPic.length() != 0){
							playBillMinPic = "presentpic/" + playBillMinPic;
						}
						if (definedField1 == null){
							definedField1 = "";
						}
						if (definedField2 == null){
							definedField2 = "";
						}
						if (honouredGuest == null){
							honouredGuest = "";
						}
						
						JSONObject jsoncell = new JSONObject();	
						jsoncell.put("id", specialBean.getId());
						jsoncell.put("title", specialBean.getName());
						
						jsoncell.put("libcode", specialBean.getLibcode());
						jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
						jsoncell.put("act_type", specialBean.getActType());
						jsoncell.put("category_id", specialBean.getCategoryId());
						jsoncell.put("category_name", CommonUtil.getCategoryName(specialBean.getCategoryId()));
						
						jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
						jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
						jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
						jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
						
						//签到开始时间
						jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
						jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
						
						//活动开始时间
						jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
						jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
						jsoncell.put("act_time", DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
						
						jsoncell.put("enter_for_limit_num", specialBean.getEnterForLimitNum());//报名限制人数
						int enterForNum = 0;//已报人数
						// With act_type 2 and enrollment for all dates, counts use the all-dates
						// queries and carried people are summed reader by reader. Otherwise one
						// query supplies the carried total.
						if (specialBean.getActType() == 2 && specialBean.getIsEnterForAll() == 1){
							//获取报名人数
							enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
							
							//累计携带人
							if (specialBean.getCarryNum() > 0){
								Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());
								for (int j=0;j<rdidV.size();j++){
									String rdidStr = (String)rdidV.get(j);
									int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(), rdidStr);
									enterForNum += rdCarryNum;
								}
							}
						}else{
							//获取报名人数
							enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
							
							//累计携带人
							if (specialBean.getCarryNum() > 0){
								int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialBean.getId());
								enterForNum += rdCarryNum;
							}
						}
						
						// Before enrollment opens, the count is always reported as 0.
						if (now.before(specialBean.getEnterForStartTime())){
							enterForNum = 0;
						}
						jsoncell.put("enter_for_num", enterForNum);
						jsoncell.put("act_scores", specialBean.getActScores());
						jsoncell.put("grade_scores", specialBean.getGradeScores());
						jsoncell.put("on_time_score", specialBean.getOnTimeScore());
						jsoncell.put("later_score", specialBean.getLaterScore());
						jsoncell.put("leave_score", specialBean.getLeaveScore());
						jsoncell.put("non_arrival_score", specialBean.getNonArrivalScore());
						jsoncell.put("leave_early_score", specialBean.getLeaveEarlyScore());
						
						jsoncell.put("play_bill_pic", playBillPic);
						jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
						jsoncell.put("action_site", actionSite);
						jsoncell.put("honoured_guest", honouredGuest);
						
						jsoncell.put("view_count", specialBean.getViewCount());
						jsoncell.put("focus_count", specialBean.getFocusCount());
						jsoncell.put("is_not_sign", specialBean.getIsNotSign());
						jsoncell.put("commend_count", specialBean.getCommendCount());
						jsoncell.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());
						
						jsoncell.put("carry_num", specialBean.getCarryNum());
						String ageInfo = specialBean.getStartAge() + "至" + specialBean.getEndAge() + "周岁";
						// "无限制" is used only when both ages are 0. Start 0 with end 12 still gives
						// "0至12周岁".
						if (specialBean.getStartAge() == 0 && specialBean.getEndAge() == 0){
							ageInfo = "无限制";
						}
						jsoncell.put("age_limit", ageInfo);
						
						jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));	
						
						specialJsonCells.add(jsoncell);	
					}
			}		
			specialJson.put("actions", specialJsonCells);
			jsonInfo = specialJson.toString();
		} catch (Exception e) {
		}
		
		return jsonInfo;
	}
}
