package com.telrivo.util;

import com.telrivo.db.DAOFactory;
import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.IntegralActSpecialBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Builds JSON responses describing special activities, their schedules and their enrolment figures.
 */
public class MobileApiUtil {	


	
	/** *****************************************************
	 * 获取专题活动信息列表（json 格式）
	 * @param offset
	 * @param rows
	 * @param state
	 * @param searchLimit
	 * @param url
	 * @return
	 * ********************************************************
	 */
	public static String getSearchAllSpecialInfo(int offset, int rows, int state, String searchLimit, String url){
		String spcialInfo = "";
		
		try{
			int totalBeans = 0;
			
			totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(searchLimit);
			
			
			if(offset > totalBeans){
				offset = 0;
			}
			
			String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");							
			if(webPublishSortName == null){webPublishSortName = "";}
			webPublishSortName = webPublishSortName.trim();
			
			String sort = "create_time";
			String order = "DESC";
			
			Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, searchLimit);
			
			JSONObject specialJson = new JSONObject();
			specialJson.put("total", totalBeans);
			specialJson.put("offset", offset);
			specialJson.put("rows", rows);
			JSONArray specialJsonCells = new JSONArray();

			Iterator specialIter = specialBeans.iterator();
			while(specialIter.hasNext()){
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean)specialIter.next();
				
				String playBillPic = specialBean.getPlaybillPic();
				String actionSite = specialBean.getActionSite();
				String playbillPicTag = specialBean.getPlaybillPicTag();
				String definedField1 = specialBean.getDefinedField1();
				String definedField2 = specialBean.getDefinedField2();
				String honouredGuest = specialBean.getHonouredGuest();
				
				String compressPic = specialBean.getCompressPic();
				if(compressPic == null){compressPic = "";}
				compressPic = compressPic.trim();
				
				if(honouredGuest == null){honouredGuest = "";}
				honouredGuest = honouredGuest.trim();
				
				if(actionSite == null){actionSite = "";}
				if(playBillPic == null){playBillPic = "";}
				if(playbillPicTag == null){playbillPicTag = "";}
				
				String picFullPath = "";
				if(compressPic.length() != 0){//优先使用压缩图片
					playBillPic = compressPic;
				}
				if(playBillPic.length() != 0){
					picFullPath = "/action/presentpic/" + playBillPic;
					playBillPic = url + "/action/presentpic/" + playBillPic;
				}
				
				if(definedField1 == null){definedField1 = "";}
				if(definedField2 == null){definedField2 = "";}			
				
				IntegralActSpecialBean actSpecialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialBean.getId());
				
				String specialDesc = actSpecialBean.getSpecialDesc();
				
				if(specialDesc == null){
					specialDesc = "";
				}
				
				if(specialDesc.indexOf("../presentpic") != -1){
					//专题活动说明中的图片路径处理
					specialDesc = specialDesc.replaceAll("../presentpic", url + "/action/presentpic");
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
				jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
				jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
				jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
				jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
				jsoncell.put("act_time", DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
				jsoncell.put("enter_for_limit_num", specialBean.getEnterForLimitNum());
				
				int enterForNum = 0;
				
				jsoncell.put("enter_for_num", enterForNum);//报名人数
				
				jsoncell.put("act_scores", specialBean.getActScores());
				jsoncell.put("grade_scores", specialBean.getGradeScores());
				jsoncell.put("on_time_score", specialBean.getOnTimeScore());
				
				jsoncell.put("later_score", specialBean.getLaterScore());
				jsoncell.put("leave_score", specialBean.getLeaveScore());
				
				jsoncell.put("non_arrival_score", specialBean.getNonArrivalScore());
				jsoncell.put("leave_early_score", specialBean.getLeaveEarlyScore());
				
				jsoncell.put("play_bill_pic", playBillPic);
				jsoncell.put("picFullPath", picFullPath);
				jsoncell.put("playbill_pic_tag", playbillPicTag);
				
				jsoncell.put("special_desc", specialDesc);
				
				jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
				jsoncell.put("action_site", actionSite);
				jsoncell.put("honoured_guest", honouredGuest);
				jsoncell.put("view_count", specialBean.getViewCount());//浏览数
				jsoncell.put("focus_count", specialBean.getFocusCount());//关注数
				jsoncell.put("is_not_sign", specialBean.getIsNotSign());
				jsoncell.put("commend_count", specialBean.getCommendCount());//推荐数
				jsoncell.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());
				jsoncell.put("carry_num", specialBean.getCarryNum());
				
				String ageInfo = specialBean.getStartAge() +"至" + specialBean.getEndAge() + "周岁";
				if (specialBean.getStartAge() == 0 && specialBean.getEndAge() == 0){
					ageInfo = "无限制";
				}
				jsoncell.put("age_limit", ageInfo);
				jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));
								
				specialJsonCells.add(jsoncell);
				
			}
			specialJson.put("data", specialJsonCells);
			spcialInfo = specialJson.toString();
		}catch(Exception e){
			
		}
		
		return spcialInfo;
	}
	
	
	/** ****************************************************
	 * 获取专题活动详细信息
	 * @param specialId
	 * @param domainName
	 * @return
	 * ******************************************************
	 */
	public static String getViewSpecialInfo(int specialId, String domainName){
		String specialJsonInfo = "";
		
		try{
			IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
			
			String actLibcode = specialBean.getLibcode();			
			
			String playBillPic = specialBean.getPlaybillPic();
			
			//有压缩图片时优先使用
			String compressPic = specialBean.getCompressPic();
			if(compressPic == null){ compressPic = "";}
			compressPic = compressPic.trim();
			
			if(compressPic.length() != 0){
				playBillPic = compressPic;
			}
			
			String actionSite = specialBean.getActionSite();
			String prizePic = specialBean.getPrizePic();
			String playbillPicTag = specialBean.getPlaybillPicTag();
			String definedField1 = specialBean.getDefinedField1();
			String definedField2 = specialBean.getDefinedField2();
			
			String attatchDesc = specialBean.getAttachDesc();
			
			if(actionSite == null){
				actionSite = "";
			}
			
			if(playBillPic == null){
				playBillPic = "";
			}
			
			if(prizePic == null){
				prizePic = "";
			}
			
			if(attatchDesc == null){
				attatchDesc = "";
			}
			
			String picFullPath = "";
			if(playBillPic.length() != 0){
				picFullPath = "/action/presentpic/" + playBillPic;
				playBillPic = "presentpic/" + playBillPic;
			}
			
			if(playbillPicTag == null){
				playbillPicTag = "";
			}
			
			if(definedField1 == null){
				definedField1 = "";
			}
			
			if(definedField2 == null){
				definedField2 = "";
			}
			
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			
			JSONObject specialJson = new JSONObject();
			
			specialJson.put("id", specialBean.getId());
			
			specialJson.put("category_id", specialBean.getCategoryId());
			specialJson.put("category_name", CommonUtil.getCategoryPathName(specialBean.getCategoryId()));
			
			specialJson.put("title", specialBean.getName());
			specialJson.put("special_desc", specialBean.getSpecialDesc());//描述
			specialJson.put("libcode", specialBean.getLibcode());
			specialJson.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
			specialJson.put("act_type", specialBean.getActType());
			
			specialJson.put("state", CommonUtil.getSpecialState(specialBean.getId()));
			specialJson.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
			specialJson.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime()));
			specialJson.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));
			specialJson.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime()));
			specialJson.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));
			specialJson.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime()));
			specialJson.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));
			
			String ageInfo = specialBean.getStartAge() +"至" + specialBean.getEndAge() + "周岁";
			if (specialBean.getStartAge() == 0 && specialBean.getEndAge() == 0){
				ageInfo = "无限制";
			}
			
			if(specialBean.getAgeType() == 1){
				//按月龄
				if(specialBean.getStartAge() > 12){
					ageInfo = ActionUtil.getMonthAgeStr(specialBean.getStartAge()) + "至" +  ActionUtil.getMonthAgeStr(specialBean.getEndAge());
				}else{				
					ageInfo = specialBean.getStartAge() + "至" + specialBean.getEndAge() + "月龄";
				}
			}
			
			specialJson.put("age_limit", ageInfo);
			
			specialJson.put("enter_for_limit_num", specialBean.getEnterForLimitNum());
			
			int enterForNum = 0;
			
			
			if(specialBean.getActType() == 2 && specialBean.getIsEnterForAll() == 1){
				//场次活动且一次报名全部场次
				enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
				
				if(specialBean.getCarryNum() > 0){
					
					Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());
					for(int i=0;i<rdidV.size();i++){
						
						String rdidStr = (String)rdidV.get(i);
						
						int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(), rdidStr);
						enterForNum += rdCarryNum;
					}
				}
				
			}else{
				enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());//报名人数
				
				if(specialBean.getCarryNum() > 0){
					int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialBean.getId()); 
					enterForNum += rdCarryNum;
				}
			}
			
			if(now.before(specialBean.getEnterForStartTime())){
				enterForNum = 0;
			}
			
			specialJson.put("enter_for_num", enterForNum);//报名人数
			
			specialJson.put("act_scores", specialBean.getActScores());//活动积分
			specialJson.put("cur_min_score", specialBean.getCurMinScore());//当前最小积分
			specialJson.put("grade_scores", specialBean.getGradeScores());//读者分级分值
			specialJson.put("on_time_score", specialBean.getOnTimeScore());//准时到场分值
			
			specialJson.put("later_score", specialBean.getLaterScore());//迟到积分
			specialJson.put("leave_score", specialBean.getLeaveScore());//请假积分
			
			specialJson.put("non_arrival_score", specialBean.getNonArrivalScore());//缺席积分
			specialJson.put("leave_early_score", specialBean.getLeaveEarlyScore());//早退积分
			
			specialJson.put("play_bill_pic", playBillPic);
			specialJson.put("picFullPath", picFullPath);
			specialJson.put("is_submit_age", specialBean.getIsSubmitAge());
			specialJson.put("is_need_identity", specialBean.getIsNeedIdentity());
			
			specialJson.put("action_site", actionSite);
			specialJson.put("view_count", specialBean.getViewCount());//浏览数
			specialJson.put("focus_count", specialBean.getFocusCount());//关注数
			
			specialJson.put("commend_count", specialBean.getCommendCount());//推荐数
			
			specialJson.put("playbill_pic_tag", playbillPicTag);
			specialJson.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());//活动附件启用
			specialJson.put("attatch_desc", attatchDesc);
			specialJson.put("carry_num", specialBean.getCarryNum());
			specialJson.put("is_guest_enter_for", specialBean.getIsGuestEnterFor());//是否允许游客报名
			specialJson.put("is_not_sign", specialBean.getIsNotSign());
			specialJson.put("is_enter_for_all", specialBean.getIsEnterForAll());
			
			if(playBillPic.length() != 0){
				playBillPic = domainName + "/" + playBillPic;
			}
			specialJson.put("pic_url", playBillPic);		
			
			//微信端地址
			specialJson.put("wx_url", domainName+"/mb/weixin.do?cmd=viewAction&id="+specialBean.getId());
				
			//Web端地址
			specialJson.put("web_url", domainName+"/web/integral.do?actionCmd=viewSP&id="+specialBean.getId());
			
			specialJson.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));
							
			Collection dateArrangeBeans = new ArrayList();					
			JSONArray specialJsonCells = new JSONArray();
			
			if(specialBean.getActType() == 2){
				
				DateUtil.formatDate(now);
				
				String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
				String limit = "special_id = " + specialId + " AND libcode = '" + actLibcode + "'";
				
				dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
				
				
				Iterator arrangeIter = dateArrangeBeans.iterator();
				
				while(arrangeIter.hasNext()){
					DateArrangeBean dateArrangeBean = (DateArrangeBean)arrangeIter.next();
					
					
					String timeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime() + " ~ " + dateArrangeBean.getEndTime();
					
					if(dateArrangeBean.getIsHiddenTime() == 1){
						timeStr = "";
					}
					
					enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberByDateId(specialId, dateArrangeBean.getId());
					
					JSONObject jsoncell = new JSONObject();
					
					jsoncell.put("id", dateArrangeBean.getId());
					jsoncell.put("name", timeStr + " [" + CommonUtil.getArrangeDepartName(dateArrangeBean.getId()) + "]");
					jsoncell.put("action_date", DateUtil.formatDate(dateArrangeBean.getActionDate()));
					jsoncell.put("sign_start_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getSignStartTime());
					jsoncell.put("sign_end_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getSignEndTime());
					
					jsoncell.put("start_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime());
					jsoncell.put("end_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getEndTime());
					jsoncell.put("enter_for_limit_num", dateArrangeBean.getEnterForLimitNum());
						
					jsoncell.put("enter_for_num", enterForNum);
					
					specialJsonCells.add(jsoncell);
					
				}					
			}
				
			specialJson.put("date_arrages", specialJsonCells);
			
			specialJsonInfo = specialJson.toString();
			
		}catch(Exception e){
			JSONObject json = new JSONObject();
			
			json.put("state", 0);
			json.put("message", "错误："+e);
			
			specialJsonInfo = json.toString();
		}
		
		return specialJsonInfo;
	}
    
}
