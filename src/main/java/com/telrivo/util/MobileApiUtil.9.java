package com.telrivo.util;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MobileApiUtil {

	/**
	 * 得到指定日期特色文化活动的json信息的字符串
	 * 
	 * @param libcode
	 *            分馆代码，为空时不按分馆限制
	 * @param categoryId
	 *            活动类别ID，为0时不按类别限制
	 * @param dateStr
	 *            日期（YYYY-MM-DD）
	 * @return 活动的json信息，出错时为空字符串
	 */
	public static String getDateSpecialJsonInfo(String libcode, int categoryId, String dateStr) {
		String jsonInfo = "";
		try {
			JSONArray specialJsonArray = new JSONArray();
			JSONObject specialJson = new JSONObject();
			JSONArray specialJsonCells = new JSONArray();
			String childCategoryIdsStr = CommonUtil.getAllChildCategoryIdsStr();
			// 单引号转义，防止SQL注入
			String safeDateStr = String.valueOf(dateStr).replace("'", "''");
			// Non-type-2 activities match when the date falls between their start and end days,
			// compared as YYYY-MM-DD strings, which sort the same way as dates; type 2 activities
			// match only if they have an arrangement on that exact day.
			String limit = "state != 0 AND is_group_action = 0 AND publish_type IN (0, 1) AND ((act_type != 2 AND TO_CHAR(act_start_time, 'YYYY-MM-DD') <= '" + safeDateStr + "'" + " AND TO_CHAR(act_end_time, 'YYYY-MM-DD') >= '" + safeDateStr + "') OR (act_type = 2 AND id IN (SELECT special_id FROM action_date_arrange"+" WHERE TO_CHAR(action_date, 'YYYY-MM-DD') = '" + safeDateStr + "')))";
			// libcode must not be null; a null ends in the outer catch and yields an empty string.
			if (libcode.length() != 0) {
				limit = limit + " AND libcode = '" + libcode.replace("'", "''") + "'";
			}
			if (categoryId!=0){
				if (categoryId!=0){
					limit = limit + " AND ";
					String childCategoryIds = "";
					try {
						IntegralActCategoryBean cateBean = DAOFactory.getIntegralActCategoryDAO().getById(categoryId);
						// Only a top-level category (parent id 0) widens to its children, e.g.
						// children 3, 5 and 7 give "3,5,7"; the count check keeps a trailing comma
						// off. An empty list falls back to matching the category id itself.
						if (cateBean.getPId()==0){
							Collection childCateBeans = DAOFactory.getIntegralActCategoryDAO().getChildByPId(categoryId);
							int count = 0;
							for (Iterator itr = childCateBeans.iterator();itr.hasNext();){
								IntegralActCategoryBean childCateBean = (IntegralActCategoryBean)itr.next();
								childCategoryIds=childCategoryIds+childCateBean.getId();
								if (count<childCateBeans.size()-1){
									childCategoryIds=childCategoryIds+",";
								}
								count++;
							}
						}
					} catch (Exception ex) {
						
					}
					if (childCategoryIds.length()!=0){
						limit = limit + " category_id IN ("+childCategoryIds+")";
					}else {
						limit = limit + "category_id = " + categoryId;
					}
				}
			}else{
				// With categoryId 0, the filter uses the id list from CommonUtil when it is
				// non-empty; otherwise no category filter applies.
				if(childCategoryIdsStr.length()!=0){
					limit += " AND category_id IN ("+childCategoryIdsStr+")";
				}
			}
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			Collection specialColl = DAOFactory.getIntegralActSpecialDAO().getBeansByLimit(0, 1000, "act_start_time", "ASC", limit);
			for (Iterator it = specialColl.iterator(); it.hasNext();) {
				IntegralActSpecialBean specialBean = (IntegralActSpecialBean) it.next();
				String playBillPic = specialBean.getPlaybillPic();
				String playBillMinPic = specialBean.getCompressPic();
				String actionSite = specialBean.getActionSite();
				String playbillPicTag = specialBean.getPlaybillPicTag();
				String definedField1 = specialBean.getDefinedField1();
				String definedField2 = specialBean.getDefinedField2();
				String honouredGuest = specialBean.getHonouredGuest();

				if (actionSite==null){
					actionSite="";
				}
				if (playBillPic==null){
					playBillPic = "";
				}
				// A compressed picture stored as the text "null" is treated as absent.
				if (playBillMinPic==null || "null".equals(playBillMinPic)){
					playBillMinPic = "";
				}
				if (playbillPicTag==null){
					playbillPicTag = "";
				}
				// The presentpic/ prefix is added only to non-empty names, so a missing picture
				// stays "".
				if (playBillPic.length() != 0) {
					playBillPic = "presentpic/" + playBillPic;
				}
				if (playBillMinPic.length() != 0) {
					playBillMinPic = "presentpic/" + playBillMinPic;
				}
				if (definedField1==null){
					definedField1 = "";
				}
				if (definedField2==null){
					definedField2 = "";
				}
				if (honouredGuest==null){
					honouredGuest = "";
				}
				JSONObject jsoncell = new JSONObject();
				jsoncell.put("id", specialBean.getId());
				jsoncell.put("title", specialBean.getName());
				jsoncell.put("libcode",specialBean.getLibcode());
				jsoncell.put("library_name", CommonUtil.getLibcodeName(specialBean.getLibcode()));
				jsoncell.put("act_type", specialBean.getActType());
				jsoncell.put("category_id",specialBean.getCategoryId());
				jsoncell.put("category_name",CommonUtil.getCategoryName(specialBean.getCategoryId()));
				// State comes from CommonUtil by activity id, not from the bean's own state
				// column.
				jsoncell.put("state", CommonUtil.getSpecialState(specialBean.getId()));
				jsoncell.put("state_name", CommonUtil.getSpecialStateName(CommonUtil.getSpecialState(specialBean.getId())));
				jsoncell.put("enter_for_start_time", DateUtil.formatWatchTime(specialBean.getEnterForStartTime())); //报名起始时间
				jsoncell.put("enter_for_end_time", DateUtil.formatWatchTime(specialBean.getEnterForEndTime()));// 报名结束时间
				jsoncell.put("sign_start_time", DateUtil.formatWatchTime(specialBean.getSignStartTime())); //签到起始时间
				jsoncell.put("sign_end_time", DateUtil.formatWatchTime(specialBean.getSignEndTime()));//签到结束时间
				jsoncell.put("act_start_time", DateUtil.formatWatchTime(specialBean.getActStartTime())); // 特色活动起始时间
				jsoncell.put("act_end_time", DateUtil.formatWatchTime(specialBean.getActEndTime()));// 特色活动结束时间
				jsoncell.put("act_time", DateUtil.changeLinkTime(specialBean.getActStartTime(), specialBean.getActEndTime()));
				jsoncell.put("enter_for_limit_num", specialBean.getEnterForLimitNum());// 报名人数上限
				int enterForNum = 0;
				// For type 2 activities with enter-for-all set, registrations are totalled across
				// all sessions, and carried companions are summed reader by reader.
				if (specialBean.getActType() == 2 && specialBean.getIsEnterForAll() == 1) {
					// 统计该活动全部场次报名总人数（含携带人数）
					enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialIdAllEnterFor(specialBean.getId());
					if (specialBean.getCarryNum() > 0) {
						Vector rdidV = DAOFactory.getReaderActionDAO().getCarryRdidsBySpecialIdAllEnterFor(specialBean.getId());
						for (int j = 0; j < rdidV.size(); j++) {
							String rdidStr = (String) rdidV.get(j);
							int rdCarryNum = DAOFactory.getReaderActionDAO().getRdidCarryNumBySpecialIdAllEnterFor(specialBean.getId(), rdidStr);
							enterForNum += rdCarryNum;
						}
					}
				} else {
					// 统计该特色活动报名总人数（含携带人数）
					enterForNum = DAOFactory.getReaderActionDAO().getEnterForNumberBySpecialId(specialBean.getId());
					if (specialBean.getCarryNum() > 0) {
						int rdCarryNum = DAOFactory.getReaderActionDAO().getCarryNumberBySpecialId(specialBean.getId());
						enterForNum += rdCarryNum;
					}
				}
				// Before registration opens, the count is reported as 0 whatever the stored
				// registrations hold.
				if (now.before(specialBean.getEnterForStartTime())){
					enterForNum = 0;
				}
				jsoncell.put("enter_for_num", enterForNum);
				jsoncell.put("act_scores",specialBean.getActScores());
				jsoncell.put("grade_scores",specialBean.getGradeScores());
				jsoncell.put("on_time_score",specialBean.getOnTimeScore());
				jsoncell.put("later_score",specialBean.getLaterScore());
				jsoncell.put("leave_score",specialBean.getLeaveScore());
				jsoncell.put("non_arrival_score",specialBean.getNonArrivalScore());
				jsoncell.put("leave_early_score",specialBean.getLeaveEarlyScore());
				jsoncell.put("play_bill_pic", playBillPic);
				jsoncell.put("is_submit_age",specialBean.getIsSubmitAge());
				jsoncell.put("action_site",actionSite);
				jsoncell.put("honoured_guest",honouredGuest);
				jsoncell.put("view_count",specialBean.getViewCount());
				jsoncell.put("focus_count",specialBean.getFocusCount());
				jsoncell.put("is_not_sign",specialBean.getIsNotSign());
				jsoncell.put("commend_count", specialBean.getCommendCount());
				jsoncell.put("is_showAttach_desc", specialBean.getIsShowAttachDesc());
				jsoncell.put("carry_num", specialBean.getCarryNum());
				String ageInfo = specialBean.getStartAge()+"至"+specialBean.getEndAge()+"周岁";
				// Start and end age both 0 mean no age limit; otherwise 6 and 12 give "6至12周岁".
				if (specialBean.getStartAge()==0 && specialBean.getEndAge()==0){
					ageInfo = "无限制"; 
				}
				jsoncell.put("age_limit", ageInfo);
				jsoncell.put("create_time",DateUtil.formatTime(specialBean.getCreateTime()));
				specialJsonCells.add(jsoncell);
			}
			specialJson.put("actions", specialJsonCells);
			// jsonInfo is set only after the whole array is built, so any failure returns ""
			// rather than partial JSON.
			jsonInfo = specialJson.toString();
		} catch (Exception ex) {
		}
		return jsonInfo;
	}
	
}
