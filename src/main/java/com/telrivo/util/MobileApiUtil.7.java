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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MobileApiUtil {
	public static String listReaderAction(String rdid, String rdpasswd, int state, int historyState, int attendanceState,int offset,int rows,String contentType,String baseUrl) throws ObjectNotFoundException, DatabaseException, Exception {		
		String apiPermitIp =NetOfficeConfig.getApiPermitIp();
		String apiPassword =NetOfficeConfig.getApiPassword();		
		String returnContent="";
		boolean isReaderFind =false;
		String message="";
		try {		   
		   	ReaderBean readerBean=DAOFactory.getReaderDAO().getBean(rdid); 
		   	String password =readerBean.getRdpasswd();

	       	if(!rdpasswd.equals(MD5.MD5Encode(password))  
	       			&& !rdpasswd.equals(password) 
	       			&& !rdpasswd.equals(apiPassword)){
	   
       			message="密码错误！";
	       	}else{
	       		isReaderFind=true;	       		
	       	}

		} catch (ObjectNotFoundException e) {

		   	try {
		   		
		   	   	ReaderBean readerBean=DAOFactory.getReaderDAO().getTmpReaderBean(rdid); 
		   	  	String readerLibCode =readerBean.getRdlib();

		       	if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))  
		       			&& !rdpasswd.equals(readerBean.getRdpasswd()) 
		       			&& !rdpasswd.equals(apiPassword)){
		       		isReaderFind=false;
		   
	       			message="帐号和密码不匹配！";
		       	}else{	    
		       		isReaderFind=true;		       		
		       	}	        
			} catch (ObjectNotFoundException ex) {
				isReaderFind=false;
	   			message="找不到帐号："+rdid+"的读者记录！";
	       }
		} 
		
		if(!isReaderFind){

   			JSONObject json =new JSONObject();
   			json.put("state",0);
   			json.put("message",message);
       		returnContent=json.toString();
       		return returnContent;		
		}
		
		// quotes doubled so the id cannot break out of the SQL literal
		String limit = "rdid = '"+rdid.replace("'", "''")+"'";
		
		Timestamp now = DateUtil.getCurrentCNTimestamp();		
		String nowTime =DateUtil.formatTime(now);
		
		if(state == 1){
			limit += " AND special_id IN (SELECT id FROM integral_act_special "
				+"WHERE TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') >= '"+nowTime+"')";
			
		}else if(state == 2){
			limit += " AND special_id IN (SELECT id FROM integral_act_special "
				+"WHERE TO_CHAR(sign_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+nowTime+"' "
				+"AND TO_CHAR(sign_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowTime+"')";
		}else if(state == 3){
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE state = 3)";
		}else if(state == 4){
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') < '"+nowTime+"')";
		}else if(state == 5){
			limit += " AND special_id IN (SELECT id FROM integral_act_special WHERE TO_CHAR(act_start_time, 'YYYY-MM-DD HH24:MI:SS') <= '"+nowTime+"'"
				+" AND TO_CHAR(act_end_time, 'YYYY-MM-DD HH24:MI:SS') > '"+nowTime+"')";
		}
		
		if(historyState == 1){
			limit += " AND act_end_time > SYSDATE";
		}
		
		if(historyState == 2) {
			limit += " AND act_end_time < SYSDATE";
		}		
		
		int totalBeans=DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(limit);
		if(offset>totalBeans){
			offset =0;
		}
		
		Collection readerActionBeans=DAOFactory.getReaderActionDAO().getBeansByLimit(offset, rows, "enter_for_time desc", limit); 
		
		JSONObject specialJson = new JSONObject();		
		JSONArray specialJsonCells = new JSONArray();
		
		specialJson.put("total",totalBeans);
		specialJson.put("offset",offset);
		specialJson.put("rows",rows);		

		Iterator readerActionIter = readerActionBeans.iterator();
		while(readerActionIter.hasNext()){	
			ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
			
			int specialId = readerActionBean.getSpecialId();
			readerActionBean.getGradeScores();
			int dateId = readerActionBean.getDateId();
			
			String specialName = "";
			int specialState = 0;
			int gradeSortNumber =1; 
			int isSendEticket=0;
			String actionSite="";
			String actTime="";
			String actStartTime="";
			String actEndTime="";
			String playBillPic="";
			
			try {
				IntegralActSpecialBean specialBean=DAOFactory.getIntegralActSpecialDAO().getBean(specialId);  
				specialName =specialBean.getName();
				specialState = specialBean.getState();
				isSendEticket = specialBean.getIsSendEticket();
				playBillPic = specialBean.getPlaybillPic();
				String compressPic=specialBean.getCompressPic();
				
				if(playBillPic==null){
					playBillPic="";
				}
				if(compressPic==null){
					compressPic="";
				}
				/**
				 * 无论是否为空、空字串，改为读取压缩图片(如果有存对应压缩图片，则替换playBillPic)
				 */
				compressPic =compressPic.trim();
				if(compressPic.length()!=0){
					playBillPic =compressPic;
				}				
				if(playBillPic.length()!=0){
					playBillPic ="presentpic/"+playBillPic;
				}
				
				if(dateId == 0) {
					actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
					actEndTime=DateUtil.formatWatchTime(specialBean.getActEndTime());					
					actTime=DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime());
					
				}else {
					String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
					specialName = specialName+"["+arrangeDeaprtName+"]";					
					String arrangeDate = CommonUtil.getArrangeActionDateStr(dateId);
					String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
					String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
					
					actStartTime = arrangeDate +" "+arrangeStartTime;
					actEndTime=arrangeDate +" "+arrangeEndTime;
					actTime = arrangeDate +" "+arrangeStartTime +" ~ "+arrangeEndTime;					
				}		
				actionSite =specialBean.getActionSite();
				if(actionSite == null) {
					actionSite = "";
				}
			} catch (Exception e) {}

			readerActionBean.setSpecialName(specialName);
			readerActionBean.setSpecialState(specialState);
			
			String registerTime =DateUtil.formatTime(readerActionBean.getRegisterTime());
			String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());

			String stateName = "";
			if(readerActionBean.getState() == 0) {
				stateName = "未审核";
			}else if(readerActionBean.getState() == 1){
				stateName = "已审核";
			}else if(readerActionBean.getState() == 0){
				stateName = "已拒绝";
			}
			
			int cancelHours=CommonUtil.getCancelHoursBySpecial(readerActionBean.getSpecialId());
			int leaveDays=CommonUtil.getLeaveDaysBySpecial(readerActionBean.getSpecialId());							
			Timestamp enterForEndTime=CommonUtil.getSpecialEnterForEndTime(readerActionBean.getSpecialId());
			int handlerState = 0;
			
			if(dateId!=0) {
				Timestamp signStartTime=CommonUtil.getArrangeActionSignStartTime(dateId);
				if(enterForEndTime.after(signStartTime)){
					enterForEndTime=signStartTime;
				}
			}			
			if(now.before(enterForEndTime)&& cancelHours!=100){
				if(cancelHours!=0) {
					double hours=DateUtil.getHoursInRange(readerActionBean.getEnterForTime().getTime(),now.getTime());
					if(hours<=cancelHours){					
						handlerState = 1;
					}
				}else {
					handlerState = 1;							
				}					
			}
			if((now.after(enterForEndTime) || handlerState == 0) && leaveDays != 100 ){
				Timestamp actionStartTime=DateUtil.getCurrentCNTimestamp();
				if(readerActionBean.getDateId()==0) {
					actionStartTime=CommonUtil.getSpecialStartTime(readerActionBean.getSpecialId());
				}else {
					actionStartTime=CommonUtil.getArrangeActionDate(readerActionBean.getDateId());
				}
				if(now.before(actionStartTime)){
					if(leaveDays!=0) {
						//表示无限制按小时计算
						if(leaveDays == -24) {
							double hours=DateUtil.getHoursInRange(now.getTime(),actionStartTime.getTime());
							if(hours<=24){					
								handlerState = 2;
							}							
						} else {
							double hours=DateUtil.getHoursInRange(now.getTime(),actionStartTime.getTime());
							if(hours>=leaveDays){					
								handlerState = 2;
							}													
						}
					}else {
						handlerState = 2;								
					}						
				}	
			}
			
			if(readerActionBean.getAttendanceState() == 3) {
				handlerState = 0;
			}			
			if(isSendEticket == 1) {
				try {
					String ticketNumberCode=DAOFactory.getActionEticketDAO().getTicketNumberCode(specialId, rdid);
					readerActionBean.setTicketNumberCode(ticketNumberCode);
				} catch (Exception e) {						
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
			jsoncell.put("date_id", readerActionBean.getDateId());
			jsoncell.put("action_site", actionSite);
			jsoncell.put("libcode", readerActionBean.getLibcode());			
			jsoncell.put("grade_scores", readerActionBean.getGradeScores());
			jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());
			jsoncell.put("register_time", registerTime.equals(enterForTime)?"":registerTime);			
			jsoncell.put("attendance_state", readerActionBean.getAttendanceState());
			jsoncell.put("attendance_state_name", CommonUtil.getAttendanceStateName(readerActionBean.getAttendanceState()));
			jsoncell.put("library_user", readerActionBean.getLibraryUser()==null?"":readerActionBean.getLibraryUser());
			jsoncell.put("valuation", readerActionBean.getValuation()==null?"":readerActionBean.getValuation());
			jsoncell.put("total_score", readerActionBean.getTotalScore());
			jsoncell.put("ticket_number", readerActionBean.getTicketNumberCode()==null?"":readerActionBean.getTicketNumberCode());			
			jsoncell.put("state", readerActionBean.getState());
			jsoncell.put("state_name", stateName);
			jsoncell.put("handler_state", handlerState);
			jsoncell.put("refuse_content", readerActionBean.getRefuseContent()==null?"":readerActionBean.getRefuseContent());
			jsoncell.put("enter_for_time", enterForTime);
			
			specialJsonCells.add(jsoncell);
		}		
		specialJson.put("data", specialJsonCells);
		
		returnContent=specialJson.toString();
		
		return returnContent;
	}
}
