/*
 * Authenticates a reader and answers event queries and changes for that reader, each as either XML
 * text or a JSON string. Every public method except checkReader runs the same gate first. It looks
 * the reader up in the main reader table and, on ObjectNotFoundException, in the temporary reader
 * table. It compares the caller's rdpasswd with the MD5 of the stored password and then checks
 * card or review state. On failure it returns state 0 with a message. On success it queries a DAO
 * with a WHERE fragment built from the escaped rdid. List methods fill an XML buffer and a JSON
 * object side by side and return one of them, chosen by contentType. All methods are static and
 * share no state.
 */
package com.telrivo.util;

import com.telrivo.db.ActionMessageBean;
import com.telrivo.db.ActionPrizeReaderBean;
import com.telrivo.db.ActionSpecialFocusBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.MessageBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 对读者进行验证
 *
 */
public class ReaderCheckUtil {

	/**
	 * 转义SQL字符串中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value){
		// Doubles every single quote so the value can sit inside a quoted SQL literal; for example
		// a'b becomes a''b. A null input returns null, and string concatenation then writes the
		// text null between the quotes.
		return value==null?null:value.replace("'", "''");
	}

	/**
	 * 对读者数据进行验证（某些重要信息）
	 * @param rdid
	 * @return
	 */
	public static MessageBean checkReader(String rdid){		
		// Unlike the other methods this returns a MessageBean instead of text and checks no
		// password. State true means the reader may sign up, and the content is then the empty
		// string.
		MessageBean messageBean = new MessageBean();
		try{
			boolean state = false;
			String message = "";
			try{
				// A missing row here throws ObjectNotFoundException and moves to the
				// temporary-reader branch. Any other exception skips to the outer catch.
				ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
				String password = readerBean.getRdpasswd();
				//检查帐号状态
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许报名！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许报名！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许报名！";
				} else {
					state = true;
				}
			}catch(ObjectNotFoundException e){
				try{
					// A temporary reader is refused only when both its actionState and its
					// library's configured login state are 0. For example, actionState 0 with
					// isLoginState 1 is accepted.
					ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
					String libcode = readerBean.getRdlib();
					int isLoginState = ConfigUtil.getIsLoginState(libcode);
					if(readerBean.getActionState()==0&&isLoginState==0){
						message = "帐号状态未审核，不允许报名！";
					} else {
						state = true;
					}
				}catch(ObjectNotFoundException ex){
					// Neither table has the reader, so the message includes the rdid as given.
					state = false;
					message = "找不到证号："+rdid+"的读者记录，请确认是否微信有绑定证号！";
				}
			} 
			messageBean.setState(state);
			messageBean.setContent(message);
		}catch(Exception e){
			// Any other failure, such as a DAO or ConfigUtil exception, is reported as state false
			// with the exception's text after the 异常： prefix, so this method never throws.
			messageBean.setState(false);
			messageBean.setContent("异常："+e);
		}
		return messageBean;
	}
	
	/**
	 * 获取关注的活动的XML格式文本
	 * @param rdid
	 * @param rdpasswd
	 * @param offset
	 * @param rows
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String getReaderActionSpecialFocusBeans(String rdid,String rdpasswd,int offset,int rows,String contentType,String baseUrl) throws ObjectNotFoundException,DatabaseException,Exception{
		// Holds whichever of the JSON or XML forms is finally returned.
		String returnContent = "";
		
		// Boxed Boolean, unboxed by the negation in the failure test below; it stays false on
		// every failing path.
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			// Only ObjectNotFoundException is caught below. A DatabaseException, or a
			// NullPointerException from a null rdpasswd, propagates to the caller.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			// The caller must send the MD5 of the password, not the plain text. A mismatch sets
			// only the message and leaves isReaderFind false.
			if(!rdpasswd.equals(MD5.MD5Encode(password))){
				message = "密码错误！";
			} else {
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许登录！";
				} else {
					isReaderFind = true;
				}		
			}	
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String libcode = readerBean.getRdlib();
				int isLoginState = ConfigUtil.getIsLoginState(libcode);
				// For temporary readers the password is checked before the review state, so a
				// wrong password always reports 密码错误 even for an unreviewed account.
				if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))){
					isReaderFind = false;
					message = "密码错误！";
				} else if(readerBean.getActionState()==0&&isLoginState==0){
					isReaderFind = false;
					message = "帐号状态未审核，不允许登录！";
				} else {
					isReaderFind = true;
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			// contentType is compared with equals on the parameter, so a null contentType throws.
			// Any value other than json gets XML.
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				// The failure reply always has state 0 and an action root element, whichever list
				// this method would have produced.
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		String sort = "create_time";
		String order = "DESC";
		// Filter fragment handed to the DAO as SQL text; escapeSql keeps a quote in rdid from
		// ending the literal.
		String keyLimit = "rdid = '"+escapeSql(rdid)+"'";
		// The total counts every follow of the reader regardless of offset and rows, so a client
		// can page. This method does not reset an offset beyond the total.
		int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionSpecialFocusBeansLimit(keyLimit);
		// Newest follows come first because the DAO sorts by create_time DESC.
		Collection actionSpecialFocusBeans = DAOFactory.getActionRemarkDAO().getActionSpecialFocusBeansLimit(offset, rows, sort, order, keyLimit);
		StringBuffer actionBuff = new StringBuffer();
		actionBuff.append("<?xml version=\"1.0\" ?>\n");
		actionBuff.append("<action>\n");
		actionBuff.append("<offset>"+offset+"</offset>\n");
		actionBuff.append("<row>"+rows+"</row>\n");
		actionBuff.append("<total>"+totalBeans+"</total>\n");
		actionBuff.append("<actions>\n");
		
		// The JSON object carries the same offset, row and total as the XML header; both are
		// filled in one pass over the rows.
		JSONObject specialJson = new JSONObject();
		JSONArray specialJsonCells = new JSONArray();
	    specialJson.put("offset", offset);
	    specialJson.put("row", rows);
	    specialJson.put("total", totalBeans);

		Iterator focusIter = actionSpecialFocusBeans.iterator();
		while(focusIter.hasNext()){
			ActionSpecialFocusBean focusBean = (ActionSpecialFocusBean)focusIter.next();
			String specialRdid = focusBean.getRdid();
			int specialId = focusBean.getSpecialId();
			// The follow's own creation time is formatted outside the try, so it is present even
			// when the special lookup fails.
			String createTime = DateUtil.formatTime(focusBean.getCreateTime());
			String specialName = "";
			String actStartTime = "";
			String actEndTime = "";
			String actionSite = "";
			String actionLibcode = "";
			String playBillPic = "";
			try{
				// A failure here is swallowed and the row is still emitted. Fields keep whatever
				// was assigned before the failure; for example, if formatting the start time
				// throws, the name is already set but the site, libcode and picture stay empty.
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				specialName = specialBean.getName();
				actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
				actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
				actionLibcode = specialBean.getLibcode();
				playBillPic = specialBean.getPlaybillPic();
				actionSite = specialBean.getActionSite();
				if(actionSite==null)actionSite = "";
				if(playBillPic==null)playBillPic = "";
				// The stored picture name is made into a site path only when it is non-empty; for
				// example a.jpg becomes /action/presentpic/a.jpg, while a null or empty name stays
				// empty.
				if(playBillPic.length()!=0){
					playBillPic = "/action/presentpic/"+playBillPic;
				}
			}catch(Exception e){
				
			}		
			
			actionBuff.append("<row>\n");
			// The rdid written here is the method argument.
			actionBuff.append("<rdid>"+rdid+"</rdid>\n");
			actionBuff.append("<special_id>"+specialId+"</special_id>\n");
			actionBuff.append("<special_name>"+specialName+"</special_name>\n");
			actionBuff.append("<action_site>"+actionSite+"</action_site>\n");
			actionBuff.append("<act_start_time>"+actStartTime+"</act_start_time>\n");
			actionBuff.append("<act_end_time>"+actEndTime+"</act_end_time>\n");
			actionBuff.append("<play_bill_pic>"+playBillPic+"</play_bill_pic>\n");
			actionBuff.append("<libcode>"+actionLibcode+"</libcode>\n");
			actionBuff.append("<create_time>"+createTime+"</create_time>\n");
			actionBuff.append("</row>\n");
			
			JSONObject jsoncell = new JSONObject();
			jsoncell.put("rdid", rdid);
	        jsoncell.put("special_id", specialId);
	        jsoncell.put("special_name", specialName);	
	        jsoncell.put("action_site", actionSite);
	        jsoncell.put("act_start_time", actStartTime);	
	        jsoncell.put("act_end_time", actEndTime);	
	        jsoncell.put("play_bill_pic", playBillPic);	
	        jsoncell.put("libcode", actionLibcode);
	        jsoncell.put("create_time", createTime);
	        specialJsonCells.add(jsoncell);	
		}
		actionBuff.append("</actions>\n");
		actionBuff.append("</action>\n");
	
		// The actions array is attached only after the loop, so an empty result still yields
		// offset, row, total and an empty array.
		specialJson.put("actions", specialJsonCells);
		// Both forms were built; only the one matching contentType is returned.
		if(contentType.equals("json")) {
			returnContent = specialJson.toString();
		} else {
			returnContent = actionBuff.toString();
		}
		return returnContent;
	}
	
	/**
	 * 检查活动是否已关注
	 * @param rdid
	 * @param rdpasswd
	 * @param specialId
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String checkSpecialFocus(String rdid,String rdpasswd,int specialId,String contentType)throws ObjectNotFoundException,DatabaseException,Exception{
		
		// Reports whether the reader follows one special, after the same password and state gate
		// as the list methods.
		String returnContent = "";
		
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			// Main-table readers are refused when the MD5 check fails or the card state is 3, 4 or
			// 5.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if(!rdpasswd.equals(MD5.MD5Encode(password))){
				message = "密码错误！";
			} else {
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许登录！";
				} else {
					isReaderFind = true;
				}		
			}	
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String libcode = readerBean.getRdlib();
				int isLoginState = ConfigUtil.getIsLoginState(libcode);
				if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))){
					isReaderFind = false;
					// Temporary readers get a different wrong-password text from main-table
					// readers.
					message = "帐号和密码不匹配！";
				} else if(readerBean.getActionState()==0&&isLoginState==0){
					isReaderFind = false;
					message = "帐号状态未审核，不允许登录！";
				} else {
					isReaderFind = true;
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		// State 1 means followed and 0 means not followed. Because a failed gate also returns
		// state 0, a client must read the message to tell the cases apart.
		boolean isFocus = DAOFactory.getActionRemarkDAO().isSpecialReaderFocus(rdid, specialId);
		int state = 0;
		message = "此活动未关注！";
		if(isFocus){
			state = 1;
			message = "此活动已关注！";
		}
		
		if(contentType.equals("json")) {
			JSONObject json = new JSONObject();
			json.put("state", state);
			json.put("message", message);
			returnContent = json.toString();
		} else {
			// The XML reply mirrors the JSON keys: a state element and a message element under an
			// action root.
			String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>"+state+"</state>\n<message>"+message+"</message>\n</action>\n";
			returnContent = messageXml;
		}		
		
		return returnContent;
	}
	
	/**
	 * 关注活动
	 * @param rdid
	 * @param rdpasswd
	 * @param specialId
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String specialFocus(String rdid,String rdpasswd,int specialId,String contentType)throws ObjectNotFoundException,DatabaseException,Exception{
		
		// Creates a follow for the reader and special if none exists, and returns the outcome in
		// the requested format.
		String returnContent = "";
		
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			// Same gate as checkSpecialFocus; only a passing reader reaches the write below.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if(!rdpasswd.equals(MD5.MD5Encode(password))){
				message = "密码错误！";
			} else {
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许登录！";
				} else {
					isReaderFind = true;
				}		
			}	
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String libcode = readerBean.getRdlib();
				int isLoginState = ConfigUtil.getIsLoginState(libcode);
				if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))){
					isReaderFind = false;
					message = "帐号和密码不匹配！";
				} else if(readerBean.getActionState()==0&&isLoginState==0){
					isReaderFind = false;
					message = "帐号状态未审核，不允许登录！";
				} else {
					isReaderFind = true;
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		// The existence check comes first so that a repeated call neither inserts a second follow
		// nor raises the counters again.
		boolean isFocus = DAOFactory.getActionRemarkDAO().isSpecialReaderFocus(rdid, specialId);
		// Stays 0 when the special is already followed, so 已关注 arrives with state 0 and only a new
		// follow gives state 1.
		int state = 0;
		message = "此活动关注！";
		if(isFocus){
			message = "此活动已关注！";
		} else {
			// The follow's creation time comes from DateUtil.getCurrentCNTimestamp. For a new
			// follow, focus_count and view_count on the special are each increased by one, so
			// following also counts as a view.
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			//创建活动关注
			DAOFactory.getActionRemarkDAO().createSpecialFocus(rdid, specialId, now);
			//添加关注量
			DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(specialId, "focus_count");
			//增加浏览量
			DAOFactory.getIntegralActSpecialDAO().increaseFieldCount(specialId, "view_count");
			// Reached only after the follow row and both counter updates were issued without an
			// exception.
			state = 1;
			message = "关注完成！";
		}
		
		if(contentType.equals("json")) {
			JSONObject json = new JSONObject();
			json.put("state", state);
			json.put("message", message);
			returnContent = json.toString();
		} else {
			String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>"+state+"</state>\n<message>"+message+"</message>\n</action>\n";
			returnContent = messageXml;
		}		
		
		return returnContent;
	}
	
	/**
	 * 删除活动的关注记录(针对每个读者每个活动)
	 * @param rdid
	 * @param rdpasswd
	 * @param specialId
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String specialRemoveFocus(String rdid,String rdpasswd,int specialId,String contentType)throws ObjectNotFoundException,DatabaseException,Exception{
		
		// Removes the reader's follow of one special and lowers that special's focus count.
		String returnContent = "";
		
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			// Same gate as the other single-special methods; a failed gate returns before any
			// delete.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if(!rdpasswd.equals(MD5.MD5Encode(password))){
				message = "密码错误！";
			} else {
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许登录！";
				} else {
					isReaderFind = true;
				}		
			}	
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String libcode = readerBean.getRdlib();
				int isLoginState = ConfigUtil.getIsLoginState(libcode);
				if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))){
					isReaderFind = false;
					message = "帐号和密码不匹配！";
				} else if(readerBean.getActionState()==0&&isLoginState==0){
					isReaderFind = false;
					message = "帐号状态未审核，不允许登录！";
				} else {
					isReaderFind = true;
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		// When no follow exists nothing is changed and state stays 0 with 未关注.
		boolean isFocus = DAOFactory.getActionRemarkDAO().isSpecialReaderFocus(rdid, specialId);
		int state = 0;
		// This default text is always replaced by one of the two branches below.
		message = "此活动关注！";
		if(!isFocus){
			message = "此活动未关注！";
		} else {
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			//删除活动关注
			DAOFactory.getActionRemarkDAO().deleteSpecialFocus(rdid, specialId);
			//减少关注量
			DAOFactory.getIntegralActSpecialDAO().decreaseFieldCount(specialId, "focus_count");
			// Only focus_count is decreased. The view_count raised by specialFocus is left as it
			// is, so follow then unfollow gives focus_count net 0 and view_count net +1.
			state = 1;
			message = "删除关注成功！";
		}
		
		if(contentType.equals("json")) {
			JSONObject json = new JSONObject();
			json.put("state", state);
			json.put("message", message);
			returnContent = json.toString();
		} else {
			String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>"+state+"</state>\n<message>"+message+"</message>\n</action>\n";
			returnContent = messageXml;
		}		
		
		return returnContent;
	}
	
	/**
	 * 检查活动是否已报名
	 * @param rdid
	 * @param rdpasswd
	 * @param specialId
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String checkAction(String rdid,String rdpasswd,int specialId,int dateId,String contentType)throws ObjectNotFoundException,DatabaseException,Exception{
		
		// Reports whether the reader has signed up for a special, optionally for one schedule
		// entry given by dateId.
		String returnContent = "";
		
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			// Main-table readers need the MD5 match and a card state other than 3, 4 or 5.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if(!rdpasswd.equals(MD5.MD5Encode(password))){
				message = "密码错误！";
			} else {
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许登录！";
				} else {
					isReaderFind = true;
				}		
			}	
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String libcode = readerBean.getRdlib();
				int isLoginState = ConfigUtil.getIsLoginState(libcode);
				if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))){
					isReaderFind = false;
					message = "帐号和密码不匹配！";
				} else if(readerBean.getActionState()==0&&isLoginState==0){
					isReaderFind = false;
					message = "帐号状态未审核，不允许登录！";
				} else {
					isReaderFind = true;
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		// A dateId of 0 checks for any sign-up to the special through the two-argument lookup. A
		// non-zero dateId also requires that schedule entry; for example dateId 7 checks (rdid,
		// specialId, 7).
		boolean isFind = false;
		if(dateId!=0){
			isFind = DAOFactory.getReaderActionDAO().isExistByUnique(rdid, specialId, dateId);
		} else {
			isFind = DAOFactory.getReaderActionDAO().isExistByUnique(rdid, specialId);
		}
		
		// Defaults to 未报名 with state 0; only a found sign-up gives state 1.
		int state = 0;
		message = "此活动未报名！";
		if(isFind){
			state = 1;
			message = "此活动已报名！";
		} 
		
		if(contentType.equals("json")) {
			JSONObject json = new JSONObject();
			json.put("state", state);
			json.put("message", message);
			returnContent = json.toString();
		} else {
			String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>"+state+"</state>\n<message>"+message+"</message>\n</action>\n";
			returnContent = messageXml;
		}		
		
		return returnContent;
	}
	
	/**
	 * 获取报名的XML格式文本
	 * @param rdid
	 * @param rdpasswd
	 * @param attendanceState
	 * @param offset
	 * @param rows
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String listReaderAction(String rdid,String rdpasswd,int attendanceState,int offset,int rows,String contentType,String baseUrl) throws ObjectNotFoundException,DatabaseException,Exception{

		// Lists the reader's sign-ups with event details and a score rank, paged and filtered by
		// attendanceState.
		String returnContent = "";
		
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			// Unlike the other methods, this accepts either the MD5 of the stored password or the
			// stored password itself. The card state is checked only after the password matches.
			if(rdpasswd.equals(MD5.MD5Encode(password))||rdpasswd.equals(password)){
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许登录！";
				} else {
					isReaderFind = true;
				}		
			} else {
				message = "密码错误！";
			}	
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String libcode = readerBean.getRdlib();
				int isLoginState = ConfigUtil.getIsLoginState(libcode);
				// The same two password forms are accepted for temporary readers, and the review
				// state is checked only after a match.
				if(rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))||rdpasswd.equals(readerBean.getRdpasswd())){
					if(readerBean.getActionState()==0&&isLoginState==0){
						isReaderFind = false;
						message = "帐号状态未审核，不允许登录！";
					} else {
						isReaderFind = true;
					}
				} else {
					isReaderFind = false;
					message = "帐号和密码不匹配！";
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		// With attendanceState 0 the filter keeps attendance_state 5, 0 or 3; with 1 it keeps 1, 2
		// or 3. Any other value, such as -1, adds no filter and lists all of the reader's
		// sign-ups. A row with 3 appears under both 0 and 1.
		String limit = "rdid = '"+escapeSql(rdid)+"'";
		if(attendanceState==0){
			limit += " AND attendance_state IN (5, 0, 3)";
		}
		if(attendanceState==1){
			limit += " AND attendance_state IN (1, 2, 3)";
		}
		int totalBeans = DAOFactory.getReaderActionDAO().getNumberOfBeansByLimit(limit);
		// An offset past the total is reset to 0 so an out-of-range page returns the first page.
		// For example, total 8 and offset 20 gives offset 0, while an offset of exactly 8 is kept
		// and returns an empty page.
		if(offset>totalBeans)offset=0;
		System.out.println("AAAAAAAAAAAAAAAAA");
		// Rows come newest sign-up first, ordered by enter_for_time desc.
		Collection readerActionBeans = DAOFactory.getReaderActionDAO().getBeansByLimit(offset, rows, "enter_for_time desc", limit);
		StringBuffer actionBuff = new StringBuffer();
		actionBuff.append("<?xml version=\"1.0\" ?>\n");
		actionBuff.append("<action>\n");
		actionBuff.append("<offset>"+offset+"</offset>\n");
		actionBuff.append("<row>"+rows+"</row>\n");
		actionBuff.append("<total>"+totalBeans+"</total>\n");
		actionBuff.append("<actions>\n");
		
		JSONObject specialJson = new JSONObject();
		JSONArray specialJsonCells = new JSONArray();
	    specialJson.put("offset", offset);
	    specialJson.put("row", rows);
	    specialJson.put("total", totalBeans);


		Iterator readerActionIter = readerActionBeans.iterator();
		while(readerActionIter.hasNext()){
			ReaderActionBean readerActionBean = (ReaderActionBean)readerActionIter.next();
			int specialId = readerActionBean.getSpecialId();
			int gradeScore = readerActionBean.getGradeScores();
			int dateId = readerActionBean.getDateId();
			String specialName = "";
			int specialState = 0;
			// The rank starts at 1 and grows by one for each sign-up to the same special with a
			// strictly higher score, so ties share a rank. For example, with scores 90, 80, 80 and
			// 70, both 80s get rank 2 and the 70 gets rank 4.
			int gradeSortNumber = 1;
			int isSendEticket = 0;
			String actionSite = "";
			String actStartTime = "";
			String actEndTime = "";
			String playBillPic = "";
			try{
				// Any failure in this block is swallowed. The row is then emitted with the
				// defaults or with the values assigned before the failure, and setGradeSortNumber
				// is not called.
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				specialName = specialBean.getName();
				specialState = specialBean.getState();
				isSendEticket = specialBean.getIsSendEticket();
				playBillPic = specialBean.getPlaybillPic();
				if(playBillPic==null)playBillPic = "";
				if(playBillPic.length()!=0){
					playBillPic = "/action/presentpic/"+playBillPic;
				}
			    // A dateId of 0 takes the times from the special. Otherwise the times come from
			    // the schedule entry's date plus its start and end times, and the department name
			    // is appended in brackets; for example name X and department Y give X[Y].
			    if(dateId==0){
			    	actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
		    	    actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
			    } else {
				    String arrangeDeaprtName = CommonUtil.getArrangeDepartName(dateId);
				    specialName += "["+arrangeDeaprtName+"]";//附加说明哪个排班
				    String actionDate = CommonUtil.getArrangeActionDateStr(dateId);
				    String arrangeStartTime = CommonUtil.getArrangeTimeStartTime(dateId);
				    String arrangeEndTime = CommonUtil.getArrangeTimeEndTime(dateId);
				    actStartTime = actionDate+" "+arrangeStartTime;
		    	    actEndTime = actionDate+" "+arrangeEndTime;
			    }
			    actionSite = specialBean.getActionSite();
			    if(actionSite==null)actionSite = "";
			    //获取排名
			    int gScore;
			    // Every sign-up to the special is scanned, including this reader's own, which
			    // never counts against itself because the comparison is strict.
			    Collection actionBeans = DAOFactory.getIntegralDAO().getReaderActionBeansBySpecialId(specialId);
			    Iterator actionIter = actionBeans.iterator();
			    while(actionIter.hasNext()) {
			    	ReaderActionBean actionBean = (ReaderActionBean)actionIter.next();
			    	gScore = actionBean.getGradeScores();
			    	if(gScore>gradeScore){
			    		gradeSortNumber ++;
			    	}
			    }
			    // The computed rank is stored on the bean.
			    readerActionBean.setGradeSortNumber(gradeSortNumber);
			}catch(Exception e){
				
			}	
			// Set after the try, so even on a failed lookup the bean gets an empty name and state
			// 0.
			readerActionBean.setSpecialName(specialName);
			readerActionBean.setSpecialState(specialState);
			
			// Both times are formatted here because register_time is compared with enter_for_time
			// below.
			String registerTime = DateUtil.formatTime(readerActionBean.getRegisterTime());
			String enterForTime = DateUtil.formatTime(readerActionBean.getEnterForTime());
			
			actionBuff.append("<row>\n");
			actionBuff.append("<id>"+specialId+"</id>\n");
			actionBuff.append("<name>"+specialName+"</name>\n");
			actionBuff.append("<reader_action_id>"+readerActionBean.getId()+"</reader_action_id>\n");
			actionBuff.append("<act_start_time>"+actStartTime+"</act_start_time>\n");
			actionBuff.append("<act_end_time>"+actEndTime+"</act_end_time>\n");
			actionBuff.append("<play_bill_pic>"+playBillPic+"</play_bill_pic>\n");
			actionBuff.append("<date_id>"+readerActionBean.getDateId()+"</date_id>\n");
			actionBuff.append("<action_site>"+actionSite+"</action_site>\n");
			actionBuff.append("<is_send_eticket>"+isSendEticket+"</is_send_eticket>\n");
			actionBuff.append("<libcode>"+readerActionBean.getLibcode()+"</libcode>\n");
			actionBuff.append("<grade_scores>"+readerActionBean.getGradeScores()+"</grade_scores>\n");
			actionBuff.append("<attendance_score>"+readerActionBean.getAttendanceScore()+"</attendance_score>\n");
			// register_time is written blank when it equals enter_for_time; for example two
			// identical formatted times give an empty element.
			actionBuff.append("<register_time>"+(registerTime.equals(enterForTime)?"":registerTime)+"</register_time>\n");
			actionBuff.append("<attendance_state>"+readerActionBean.getAttendanceState()+"</attendance_state>\n");
			// A null library user, valuation or register user is written as an empty element
			// instead of the text null.
			actionBuff.append("<library_user>"+(readerActionBean.getLibraryUser()==null?"":readerActionBean.getLibraryUser())+"</library_user>\n");
			actionBuff.append("<valuation>"+(readerActionBean.getValuation()==null?"":readerActionBean.getValuation())+"</valuation>\n");
			actionBuff.append("<register_user>"+(readerActionBean.getRegisterUser()==null?"":readerActionBean.getRegisterUser())+"</register_user>\n");
			actionBuff.append("<total_score>"+readerActionBean.getTotalScore()+"</total_score>\n");
			actionBuff.append("<state>"+readerActionBean.getState()+"</state>\n");
			// Only refuse_content goes through StringUtil.changeXMLChar in the XML form. The JSON
			// form below gets the raw text, with null turned into an empty string.
			actionBuff.append("<refuse_content>"+StringUtil.changeXMLChar(readerActionBean.getRefuseContent())+"</refuse_content>\n");
			actionBuff.append("<enter_for_time>"+enterForTime+"</enter_for_time>\n");
			actionBuff.append("</row>\n");
	
			JSONObject jsoncell = new JSONObject();
			jsoncell.put("id", specialId);
	        jsoncell.put("name", specialName);
	        jsoncell.put("reader_action_id", readerActionBean.getId());	
	        jsoncell.put("act_start_time", actStartTime);	
	        jsoncell.put("act_end_time", actEndTime);	
	        jsoncell.put("play_bill_pic", playBillPic);	
	        jsoncell.put("date_id", readerActionBean.getDateId());
	        jsoncell.put("action_site", actionSite);
	        jsoncell.put("is_send_eticket", isSendEticket);
	        jsoncell.put("libcode", readerActionBean.getLibcode());
	        jsoncell.put("grade_scores", readerActionBean.getGradeScores());
	        jsoncell.put("attendance_score", readerActionBean.getAttendanceScore());
	        jsoncell.put("register_time", registerTime.equals(enterForTime)?"":registerTime);
	        jsoncell.put("attendance_state", readerActionBean.getAttendanceState());
	        jsoncell.put("library_user", readerActionBean.getLibraryUser()==null?"":readerActionBean.getLibraryUser());
	        jsoncell.put("valuation", readerActionBean.getValuation()==null?"":readerActionBean.getValuation());
	        jsoncell.put("total_score", readerActionBean.getTotalScore());
	        jsoncell.put("state", readerActionBean.getState());
	        jsoncell.put("refuse_content", readerActionBean.getRefuseContent()==null?"":readerActionBean.getRefuseContent());
	        jsoncell.put("enter_for_time", enterForTime);
	        specialJsonCells.add(jsoncell);	
		}
		actionBuff.append("</actions>\n");
		actionBuff.append("</action>\n");

		// The JSON list sits under actions, matching the XML element name.
		specialJson.put("actions", specialJsonCells);
		if(contentType.equals("json")) {
			returnContent = specialJson.toString();
		} else {
			returnContent = actionBuff.toString();
		}
		return returnContent;
	}
	
	/**
	 * 获取关注的活动的XML格式文本
	 * @param rdid
	 * @param rdpasswd
	 * @param offset
	 * @param rows
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String listReaderFocusAction(String rdid,String rdpasswd,int offset,int rows,String contentType,String baseUrl) throws ObjectNotFoundException,DatabaseException,Exception{
		// Lists the specials the reader follows, paged, with event details for each.
		String returnContent = "";
		
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			// Only the password is checked here. Any card state and any review state pass in both
			// branches, and the temporary-reader branch reads no library config.
			if(rdpasswd.equals(MD5.MD5Encode(password))){
				isReaderFind = true;
			} else {
				message = "密码错误！";
			}	
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				if(rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))){
					isReaderFind = true;
				} else {
					isReaderFind = false;
					message = "密码错误！";
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		String limit = "rdid = '"+escapeSql(rdid)+"'";
		int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionSpecialFocusBeansLimit(limit);
		// Same reset as listReaderAction: an offset above the total falls back to 0, while an
		// offset equal to the total is kept.
		if(offset>totalBeans)offset=0;
		// Newest follows come first, by create_time DESC.
		Collection actionSpecialFocusBeans = DAOFactory.getActionRemarkDAO().getActionSpecialFocusBeansLimit(offset, rows, "create_time", "DESC", limit);
		StringBuffer actionBuff = new StringBuffer();
		actionBuff.append("<?xml version=\"1.0\" ?>\n");
		actionBuff.append("<action>\n");
		actionBuff.append("<offset>"+offset+"</offset>\n");
		actionBuff.append("<row>"+rows+"</row>\n");
		actionBuff.append("<total>"+totalBeans+"</total>\n");
		actionBuff.append("<actions>\n");
		
		JSONObject specialJson = new JSONObject();
		JSONArray specialJsonCells = new JSONArray();
	    specialJson.put("offset", offset);
	    specialJson.put("row", rows);
	    specialJson.put("total", totalBeans);

		Iterator readerActionIter = actionSpecialFocusBeans.iterator();
		while(readerActionIter.hasNext()){
			ActionSpecialFocusBean actionSpecialFocusBean = (ActionSpecialFocusBean)readerActionIter.next();
			int specialId = actionSpecialFocusBean.getSpecialId();
			String specialName = "";
			String actionSite = "";
			String actStartTime = "";
			String actEndTime = "";
			String playBillPic = "";
			try{
				// A failed special lookup is swallowed and the row is emitted with whatever fields
				// were set before the failure.
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				specialName = specialBean.getName();
				playBillPic = specialBean.getPlaybillPic();
				actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
				actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
				if(playBillPic==null)playBillPic = "";
				if(playBillPic.length()!=0){
					playBillPic = "/action/presentpic/"+playBillPic;
				}
			    actionSite = specialBean.getActionSite();
			    if(actionSite==null)actionSite = "";
			}catch(Exception e){
				
			}
			actionSpecialFocusBean.setSpecialName(specialName);
			actionBuff.append("<row>\n");
			actionBuff.append("<id>"+specialId+"</id>\n");
			actionBuff.append("<name>"+specialName+"</name>\n");
			actionBuff.append("<act_start_time>"+actStartTime+"</act_start_time>\n");
			actionBuff.append("<act_end_time>"+actEndTime+"</act_end_time>\n");
			actionBuff.append("<play_bill_pic>"+playBillPic+"</play_bill_pic>\n");
			actionBuff.append("<action_site>"+actionSite+"</action_site>\n");
			// The follow's creation time is formatted separately for the XML and the JSON forms;
			// both use DateUtil.formatTime on the same value.
			actionBuff.append("<create_time>"+DateUtil.formatTime(actionSpecialFocusBean.getCreateTime())+"</create_time>\n");
			actionBuff.append("</row>\n");
	
			JSONObject jsoncell = new JSONObject();
			jsoncell.put("id", specialId);
	        jsoncell.put("name", specialName);	
	        jsoncell.put("act_start_time", actStartTime);	
	        jsoncell.put("act_end_time", actEndTime);	
	        jsoncell.put("play_bill_pic", playBillPic);	
	        jsoncell.put("action_site", actionSite);
	        jsoncell.put("create_time", DateUtil.formatTime(actionSpecialFocusBean.getCreateTime()));
	        specialJsonCells.add(jsoncell);	
		}
		System.out.println("BBBBBBBBBBBBBBBBBBBBB");
		actionBuff.append("</actions>\n");
		actionBuff.append("</action>\n");

		// Both forms carry the same rows in the same order.
		specialJson.put("actions", specialJsonCells);
		if(contentType.equals("json")) {
			returnContent = specialJson.toString();
		} else {
			returnContent = actionBuff.toString();
		}
		return returnContent;
	}
	
	/**
	 * 获取抽奖列表
	 * @param rdid
	 * @param rdpasswd
	 * @param offset
	 * @param rows
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String listPrizeReaders(String rdid,String rdpasswd,int offset,int rows,String contentType,String baseUrl) throws ObjectNotFoundException,DatabaseException,Exception{

		// Lists the reader's prize-draw records, paged, with the special's pictures and the prize
		// rank title.
		String returnContent = "";
		
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			// The gate matches the single-special methods: MD5 match and a card state other than
			// 3, 4 or 5 for main readers.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if(!rdpasswd.equals(MD5.MD5Encode(password))){
				message = "密码错误！";
			} else {
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许登录！";
				} else {
					isReaderFind = true;
				}		
			}	
		}catch(ObjectNotFoundException e){
			try{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String libcode = readerBean.getRdlib();
				int isLoginState = ConfigUtil.getIsLoginState(libcode);
				if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))){
					isReaderFind = false;
					message = "帐号和密码不匹配！";
				} else if(readerBean.getActionState()==0&&isLoginState==0){
					isReaderFind = false;
					message = "帐号状态未审核，不允许登录！";
				} else {
					isReaderFind = true;
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		// Filters prize records to this reader, with rdid escaped for the SQL literal.
		String limit = "rdid = '"+escapeSql(rdid)+"'";
		int totalBeans = DAOFactory.getActionPrizeDAO().getNumberOfActionPrizeReaderBeansLimit(limit);
		// An offset above the total is reset to 0; for example total 3 and offset 10 lists from
		// the start.
		if(offset>totalBeans)offset=0;
		Collection prizeReaderBeans = DAOFactory.getActionPrizeDAO().getActionPrizeReaderBeansLimit(offset, rows, "create_time", "DESC", limit);
		StringBuffer actionBuff = new StringBuffer();
		actionBuff.append("<?xml version=\"1.0\" ?>\n");
		// Success uses a prize root with a prizes list, while the failure reply above still uses
		// the action root.
		actionBuff.append("<prize>\n");
		actionBuff.append("<offset>"+offset+"</offset>\n");
		actionBuff.append("<row>"+rows+"</row>\n");
		actionBuff.append("<total>"+totalBeans+"</total>\n");
		actionBuff.append("<prizes>\n");
		
		JSONObject specialJson = new JSONObject();
		JSONArray specialJsonCells = new JSONArray();
	    specialJson.put("offset", offset);
	    specialJson.put("row", rows);
	    specialJson.put("total", totalBeans);

		Iterator prizeReaderIter = prizeReaderBeans.iterator();
		while(prizeReaderIter.hasNext()){
			ActionPrizeReaderBean prizeReaderBean = (ActionPrizeReaderBean)prizeReaderIter.next();
			int specialId = prizeReaderBean.getSpecialId();
			String specialName = "";
			int specialState = 0;
			int gradeSortNumber = 1;
			int isSendEticket = 0;
			String actionSite = "";
			String actStartTime = "";
			String actEndTime = "";
			String playBillPic = "";
			String prizePic = "";
			try{
				// Both the playbill and the prize picture get the same /action/presentpic/ prefix
				// only when non-empty. A lookup failure leaves both empty.
				IntegralActSpecialBean specialBean = DAOFactory.getIntegralActSpecialDAO().getBean(specialId);
				specialName = specialBean.getName();
				specialState = specialBean.getState();
				isSendEticket = specialBean.getIsSendEticket();
				playBillPic = specialBean.getPlaybillPic();
				prizePic = specialBean.getPrizePic();
				if(playBillPic==null)playBillPic = "";
				if(prizePic==null)prizePic = "";
				if(playBillPic.length()!=0){
					playBillPic = "/action/presentpic/"+playBillPic;
				}
				if(prizePic.length()!=0){
					prizePic = "/action/presentpic/"+prizePic;
				}
			    actStartTime = DateUtil.formatWatchTime(specialBean.getActStartTime());
	    	    actEndTime = DateUtil.formatWatchTime(specialBean.getActEndTime());
				actionSite = specialBean.getActionSite();
				if(actionSite==null)actionSite = "";
			}catch(Exception e){
				
			}	
			prizeReaderBean.setSpecialName(specialName);
			
			// The prize record's own creation time is formatted outside the try, so it survives a
			// failed special lookup.
			String createTime = DateUtil.formatTime(prizeReaderBean.getCreateTime());
			
			actionBuff.append("<row>\n");
			actionBuff.append("<id>"+prizeReaderBean.getId()+"</id>\n");
			actionBuff.append("<special_id>"+specialId+"</special_id>\n");
			actionBuff.append("<special_name>"+specialName+"</special_name>\n");
			actionBuff.append("<play_bill_pic>"+playBillPic+"</play_bill_pic>\n");
			actionBuff.append("<prize_pic>"+prizePic+"</prize_pic>\n");
			// The prize rank id is turned into display text by ActionUtil.getPrizeRankTitle,
			// called once for XML and once for JSON.
			actionBuff.append("<prize_rank>"+ActionUtil.getPrizeRankTitle(prizeReaderBean.getPrizeRankId())+"</prize_rank>\n");
			actionBuff.append("<draw_state>"+prizeReaderBean.getDrawState()+"</draw_state>\n");
			actionBuff.append("<create_time>"+createTime+"</create_time>\n");
			actionBuff.append("</row>\n");
	
			JSONObject jsoncell = new JSONObject();
			jsoncell.put("id", prizeReaderBean.getId());
			jsoncell.put("special_id", specialId);
	        jsoncell.put("special_name", specialName);	
	        jsoncell.put("play_bill_pic", playBillPic);	
	        jsoncell.put("prize_pic", prizePic);
	        jsoncell.put("prize_rank", ActionUtil.getPrizeRankTitle(prizeReaderBean.getPrizeRankId()));
	        jsoncell.put("draw_state", prizeReaderBean.getDrawState());
	        jsoncell.put("create_time", createTime);
	        specialJsonCells.add(jsoncell);	
		}
		actionBuff.append("</prizes>\n");
		actionBuff.append("</prize>\n");

		// The JSON key is prizes, matching the XML list element.
		specialJson.put("prizes", specialJsonCells);
		if(contentType.equals("json")) {
			returnContent = specialJson.toString();
		} else {
			returnContent = actionBuff.toString();
		}
		return returnContent;
	}
	
	/**
	 * 获取备注信息列表
	 * @param rdid
	 * @param rdpasswd
	 * @param offset
	 * @param rows
	 * @param contentType
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DatabaseException
	 * @throws Exception
	 */
	public static String listReaderMessage(String rdid,String rdpasswd,int offset,int rows,String contentType,String baseUrl) throws ObjectNotFoundException,DatabaseException,Exception{

		// Lists messages stored for the reader, paged, newest first.
		String returnContent = "";
		
		Boolean isReaderFind = false;
		String message = "";
		
		try{
			// Main-table readers face the full gate: MD5 match and a card state other than 3, 4 or
			// 5.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			String password = readerBean.getRdpasswd();
			if(!rdpasswd.equals(MD5.MD5Encode(password))){
				message = "密码错误！";
			} else {
				if(readerBean.getRdcfstate()==3){//挂失
					message = "证号处于挂失状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==4){//暂停
					message = "证号处于暂停状态，不允许登录！";
				} else if(readerBean.getRdcfstate()==5){//注销
					message = "证号处于注销状态，不允许登录！";
				} else {
					isReaderFind = true;
				}		
			}	
		}catch(ObjectNotFoundException e){
			try{
				// Temporary readers are checked on the password only; their review state is not
				// consulted.
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				String libcode = readerBean.getRdlib();
				if(!rdpasswd.equals(MD5.MD5Encode(readerBean.getRdpasswd()))){
					isReaderFind = false;
					message = "帐号和密码不匹配！";
				}else{
					isReaderFind = true;
				}
			}catch(ObjectNotFoundException ex){
				isReaderFind = false;
				message = "找不到帐号："+rdid+"的读者记录！";
			}
		}
		
		if(!isReaderFind){
			if(contentType.equals("json")) {
				JSONObject json = new JSONObject();
				json.put("state", 0);
				json.put("message", message);
				returnContent = json.toString();
			} else {
				String messageXml = "<?xml version=\"1.0\" ?>\n<action>\n<state>0</state>\n<message>"+message+"</message>\n</action>\n";
				returnContent = messageXml;
			}
			return returnContent;
		}
		
		String limit = "rdid = '"+escapeSql(rdid)+"'";
		// The total counts all the reader's messages and drives the offset reset below.
		int totalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionMessageBeansLimit(limit);
		// An offset past the total restarts at 0, as in the other list methods.
		if(offset>totalBeans)offset=0;
		Collection actionMessageBeans = DAOFactory.getActionRemarkDAO().getActionMessageBeansLimit(offset, rows, "create_time", "DESC", limit);
		StringBuffer actionBuff = new StringBuffer();
		actionBuff.append("<?xml version=\"1.0\" ?>\n");
		// Success uses a message root with a messages list; the failure reply still uses the
		// action root.
		actionBuff.append("<message>\n");
		actionBuff.append("<offset>"+offset+"</offset>\n");
		actionBuff.append("<row>"+rows+"</row>\n");
		actionBuff.append("<total>"+totalBeans+"</total>\n");
		actionBuff.append("<messages>\n");
		
		JSONObject specialJson = new JSONObject();
		JSONArray specialJsonCells = new JSONArray();
	    specialJson.put("offset", offset);
	    specialJson.put("row", rows);
	    specialJson.put("total", totalBeans);

		Iterator messageIter = actionMessageBeans.iterator();
		while(messageIter.hasNext()){
			// Each row carries only the message id, content, creator and formatted creation time,
			// with no special lookup.
			ActionMessageBean messageBean = (ActionMessageBean)messageIter.next();
			
			actionBuff.append("<row>\n");
			actionBuff.append("<id>"+messageBean.getId()+"</id>\n");
			actionBuff.append("<content>"+messageBean.getContent()+"</content>\n");
			actionBuff.append("<create_member>"+messageBean.getCreateMember()+"</create_member>\n");
			actionBuff.append("<create_time>"+DateUtil.formatTime(messageBean.getCreateTime())+"</create_time>\n");
			actionBuff.append("</row>\n");
	
			JSONObject jsoncell = new JSONObject();
			jsoncell.put("id", messageBean.getId());
			jsoncell.put("content", messageBean.getContent());
			jsoncell.put("create_member", messageBean.getCreateMember());
            jsoncell.put("create_time", DateUtil.formatTime(messageBean.getCreateTime()));
	        specialJsonCells.add(jsoncell);	
		}
		actionBuff.append("</messages>\n");
		actionBuff.append("</message>\n");

		// The JSON list sits under messages, matching the XML element.
		specialJson.put("messages", specialJsonCells);
		if(contentType.equals("json")) {
			returnContent = specialJson.toString();
		} else {
			returnContent = actionBuff.toString();
		}
		return returnContent;
	}
}
