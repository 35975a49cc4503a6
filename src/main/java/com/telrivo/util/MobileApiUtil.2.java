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

public class MobileApiUtil {

	/**
	 * 获取今日报名的活动列表
	 * 
	 * @param libcode 分馆代码，为空时不限分馆
	 * @return 活动列表
	 */
	public static Collection getTodaySignSpecialBeans(String libcode) {
		
		String specialInfo = "";
		
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		String nowTime = DateUtil.formatTime(now);
		String curSignTime = DateUtil.getAddMinuteString(nowTime, 3);	//当前时间加3分钟
		String today = DateUtil.formatDate(now);
		
		//非类型2的活动(报名开始时间小于等于当前时间加上3分钟，活动结束时间大于当前时间)
		String searchLimit = "state != 0 AND act_type != 2 AND TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + curSignTime + "'" +
		" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '" + nowTime + "'";
		
		//场次按时间排序
		String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
		
		//当天的场次
		String searchLimit2 = "TO_CHAR(action_date, 'YYYY-MM-DD') = '" + today + "'";
		
		//分馆
		if (libcode.length() != 0) {
			String safeLibcode = libcode.replace("'", "''");	//转义单引号，防止sql注入
			searchLimit = searchLimit + " AND libcode = '" + safeLibcode + "'";
			searchLimit2 = searchLimit2 + " AND libcode = '" + safeLibcode + "'";
		}
		
		Collection signSpecialBeans = new ArrayList();
		
		//获取微网站首页发布排序的类型
		String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
		if (webPublishSortName == null) {
			webPublishSortName = "";
		}
		webPublishSortName = webPublishSortName.trim();
		
		String sort = "create_time";
		String order = "DESC";
		
		sort = "is_show_top DESC, " + sort;
		
		//按活动时间排序发布
		if (webPublishSortName.equals("actStartTime")) {
			
			sort = "sort_time_flag";
			order = "ASC";
			
			sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
		}

		//活动的json列表
		JSONArray specialJsonCells = new JSONArray();
		
		//当天的场次安排
		try {
			
			//查询当天的场次(采用原生sql语法)
			Collection dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, searchLimit2);
			Iterator arrangeIter = dateArrangeBeans.iterator();
			DateArrangeBean dateArrangeBean = null;
			
			while (arrangeIter.hasNext()) {
				
				dateArrangeBean = (DateArrangeBean)arrangeIter.next();
				
				String signStartTime = dateArrangeBean.getSignStartTime();
				String signEndTime = dateArrangeBean.getSignEndTime();
				
				String actStartTime = dateArrangeBean.getStartTime();
				String actEndTime = dateArrangeBean.getEndTime();
				
				if (signStartTime == null)		signStartTime = "";
				if (signEndTime == null)		signEndTime = "";
				if (actStartTime == null)		actStartTime = "";
				if (actEndTime == null)			actEndTime = "";
				
				//场次结束时间为空时不做时间过滤
				if (actEndTime.length() != 0) {
					
					Timestamp signStartDateTime = DateUtil.changeTimestamp(today + " " + signStartTime + ":00");	//报名开始时间
					Timestamp endTime = DateUtil.changeTimestamp(today + " " + actEndTime + ":00");		//场次结束时间
					
					if (endTime.before(now))	continue;			//当前活动已经结束
					
					if (signStartDateTime.after(now))	continue;	//当前时间报名未开始
				}
				
				IntegralActSpecialBean specialBean = null;
				try {
					specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(dateArrangeBean.getSpecialId());
				} catch (Exception e) {
				}
				
				if (specialBean == null)		continue;
				
				specialBean.setSignTime(signStartTime + " ~ " + signEndTime);
				specialBean.setActTime(actStartTime + " ~ " + actEndTime);
				
				signSpecialBeans.add(specialBean);
				
				JSONObject jsoncell = new JSONObject();
				jsoncell.put("special_id", specialBean.getId());
				jsoncell.put("date_id", dateArrangeBean.getId());
				jsoncell.put("title", specialBean.getName());
				jsoncell.put("libcode", specialBean.getLibcode());
				jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
				jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
				jsoncell.put("sign_time", signStartTime + " ~ " + signEndTime);
				jsoncell.put("act_time", actStartTime + " ~ " + actEndTime);
				
				specialJsonCells.add(jsoncell);
			}
			
			//查询其余已开始报名且未结束的活动
			Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, sort, order, searchLimit);
			Iterator specialIter = specialBeans.iterator();
			IntegralActSpecialBean specialBean = null;
			while (specialIter.hasNext()) {
				
				specialBean = (IntegralActSpecialBean)specialIter.next();
				
				String signStartTime = DateUtil.formatWatchTime(specialBean.getSignStartTime());
				String signEndTime = DateUtil.formatWatchTime(specialBean.getSignEndTime());
				
				String actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
				String actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
				
				signStartTime = signStartTime.substring(11);
				signEndTime = signEndTime.substring(11);
				actStartTime = actStartTime.substring(11);
				actEndTime = actEndTime.substring(11);
				
				specialBean.setSignTime(signStartTime + " ~ " + signEndTime);
				specialBean.setActTime(actStartTime + " ~ " + actEndTime);
				
				signSpecialBeans.add(specialBean);
				
				JSONObject jsoncell = new JSONObject();
				jsoncell.put("special_id", specialBean.getId());
				jsoncell.put("date_id", 0);
				jsoncell.put("title", specialBean.getName());
				jsoncell.put("libcode", specialBean.getLibcode());
				jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
				jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
				jsoncell.put("sign_time", signStartTime + " ~ " + signEndTime);
				jsoncell.put("act_time", actStartTime + " ~ " + actEndTime);
				
				specialJsonCells.add(jsoncell);
			}

		} catch (Exception e) {
		}

		
		specialInfo = specialJsonCells.toString();

		return signSpecialBeans;
	}
	/**
	 * 分页查询活动，返回json信息
	 */
	public static String getSearchSpecialInfo(int offset, int rows, int state, String searchLimit, String basePath, String contentType) {

		String spcialInfo = "";

		try {
			
			int totalBeans = DAOFactory.getIntegralActSpecialDAO().getNumberOfBeansByLimit(searchLimit);
			
			if (offset > totalBeans) {
				
				offset = 0;
			}
			
			String webPublishSortName = ConfigUtil.getConfigValueByName("homeSortName");
			
			if(webPublishSortName == null){
				webPublishSortName="";
			}
			
			webPublishSortName = webPublishSortName.trim();
			
			String sort = "create_time";
			
			String order = "DESC";
			
			sort = "is_show_top DESC, " + sort;
			
			if(webPublishSortName.equals("actStartTime")){
				
				sort = "sort_time_flag";
				
				order = "ASC";
				
				sort = "is_show_top DESC, sort_state_flag DESC, " + sort;
			}
		      
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			
		    Collection specialBeans = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(offset, rows, sort, order, searchLimit);
		      
		    JSONObject specialJson = new JSONObject();
		      
		    specialJson.put("total", totalBeans);
		      
		    specialJson.put("offset", offset);
		      
		    specialJson.put("rows", rows);
		    
		    JSONArray specialJsonCells = new JSONArray();
		      
		    Iterator specialIter = specialBeans.iterator();
		    IntegralActSpecialBean specialBean = null;
		      
		    while (specialIter.hasNext()){
		    	
		        specialBean = (IntegralActSpecialBean)specialIter.next();
		        
		        String playBillPic = specialBean.getPlaybillPic();
		        String actionSite = specialBean.getActionSite();
		        String playbillPicTag = specialBean.getPlaybillPicTag();
		        String definedField1 = specialBean.getDefinedField1();
		        String definedField2 = specialBean.getDefinedField2();
		        String honouredGuest = specialBean.getHonouredGuest();
		        
		        String compressPic = specialBean.getCompressPic();
		        if (compressPic == null) compressPic = "";
		        compressPic = compressPic.trim();
		        
		        if(honouredGuest==null){
		        	honouredGuest="";
		        }
		        honouredGuest=honouredGuest.trim();  

		        if (actionSite == null) actionSite = "";
		        if (playBillPic == null) playBillPic = "";
		        if (playbillPicTag == null) playbillPicTag = "";
		        
		        String picFullPath = "";
		        
		        //微信端直接加载压缩图片
		        if (compressPic.length() != 0) {
		        	
		        	playBillPic = compressPic;
		        }
		        
		        if (playBillPic.length() != 0) {

		        	playBillPic = "presentpic/" + playBillPic;
		        	picFullPath = "/action/presentpic/" + playBillPic;
		        	
		        }
		        
		        if (definedField1 == null) definedField1 = "";
		        if (definedField2 == null) definedField2 = "";
		        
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
		        
		        // 类型2且所有人都能报名，报名人数加上各读者的同行人数
		        if(specialBean.getActType() == 2 && specialBean.getIsEnterForAll() == 1){
		        	enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
		        	if(specialBean.getCarryNum()>0){
		               Vector rdidV=DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());
		                for(int i=0;i<rdidV.size();i++){
		                   String rdidStr=(String) rdidV.get(i);
		                   int rdCarryNum =DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(), rdidStr); 
		                   enterForNum=enterForNum+rdCarryNum;
		                }  
		        	}
		        }else{
		        	enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
		        	if(specialBean.getCarryNum()>0){
		            	int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialBean.getId());
		            	enterForNum=enterForNum+rdCarryNum;
		            }  	
		        }
		        if (now.before(specialBean.getEnterForStartTime())) {
		        	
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
		        
		        jsoncell.put("picFullPath", picFullPath);
		        
		        jsoncell.put("is_submit_age", specialBean.getIsSubmitAge());
		        
		        jsoncell.put("action_site", actionSite);
		        
		        jsoncell.put("honoured_guest", honouredGuest);
		        
		        jsoncell.put("view_count", specialBean.getViewCount());
		        
		        jsoncell.put("focus_count", specialBean.getFocusCount());
		        
		        jsoncell.put("commend_count", specialBean.getCommendCount());
		        
		        jsoncell.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());		//1显示附件填写项，0不显示
		        
		        jsoncell.put("is_not_sign", specialBean.getIsNotSign());
		        
		        jsoncell.put("carry_num", specialBean.getCarryNum());	//该节目是否允许携带入场
		        
		        String ageInfo = specialBean.getStartAge() + "至" + specialBean.getEndAge() + "周岁";
		        
		        if (specialBean.getStartAge() == 0 && specialBean.getEndAge() == 0) {
		        	
		        	ageInfo = "无限制";
		        }
		        jsoncell.put("age_limit", ageInfo);
		        
		        if(picFullPath.length() != 0){
		        	
		        	picFullPath = basePath + "/" + picFullPath;
		        }
		        
		        jsoncell.put("pic_url", picFullPath);
		        
		        jsoncell.put("wx_url", basePath + "/action/mb/weixin.do?cmd=viewAction&id="+specialBean.getId());
		        
		        jsoncell.put("web_url", basePath + "/action/web/integral.do?actionCmd=viewSP&id="+specialBean.getId());
		        
		        jsoncell.put("create_time", DateUtil.formatTime(specialBean.getCreateTime()));
		        
		        /*
				 * 类型2的活动添加场次信息
				 * */
		        Collection dateArrangeBeans = new ArrayList();
				
				JSONArray dateJsonCells = new JSONArray();
				
		        if (specialBean.getActType() == 2) {
		        	
		        	String todayDate = DateUtil.formatDate(now);
					
					String sortAndOrder = "depart_id ASC, action_date ASC, start_time ASC";
					
					String limit = "special_id = " + specialBean.getId();
					
					dateArrangeBeans = DAOFactory.getDateArrangeDAO().getBeansByLimit(sortAndOrder, limit);
					
					Iterator arrangeIter = dateArrangeBeans.iterator();
					DateArrangeBean dateArrangeBean = null;
					while (arrangeIter.hasNext()) {
						
						dateArrangeBean = (DateArrangeBean)arrangeIter.next();
						
						String timeStr = "";
						timeStr = DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime() + " ~ "
								+ dateArrangeBean.getEndTime();
						
						if (dateArrangeBean.getIsHiddenTime() == 1) {
							timeStr = "";
						}
						
						JSONObject datecell = new JSONObject();
						datecell.put("id", dateArrangeBean.getId());
						datecell.put("action_date", DateUtil.formatDate(dateArrangeBean.getActionDate()));
						datecell.put("sign_start_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getSignStartTime());
						datecell.put("sign_end_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getSignEndTime());
						datecell.put("start_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getStartTime());
						datecell.put("end_time", DateUtil.formatDate(dateArrangeBean.getActionDate()) + " " + dateArrangeBean.getEndTime());
						datecell.put("enter_for_limit_num", dateArrangeBean.getEnterForLimitNum());
						dateJsonCells.add(datecell);
					}
		        }
		        
		        jsoncell.put("date_arrages", dateJsonCells);
		        
		        specialJsonCells.add(jsoncell);
		    }
		    
		    specialJson.put("data", specialJsonCells);
		      
		    spcialInfo = specialJson.toString();

		} catch (Exception e) {
		}

		return spcialInfo;
	}

	
}
