/*
 * Static helpers for a library reading activity: they read the activity settings stored per
 * libcode, award view points for a shared sign-in message, resolve the current libcode, toggle
 * whether a message is recommended, and record likes. Each settings lookup builds a SQL filter
 * string through escapeSql and asks the action-remark DAO for a row count. It then fetches that
 * many rows, so the count also serves as the page size. Errors inside the methods' try blocks are
 * caught, so callers get an empty or null value, or a MessageBean whose state is false.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionLibcodeConfigBean;
import com.telrivo.db.ActionMessageBean;
import com.telrivo.db.ActionReadMedalBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.MessageBean;
import com.telrivo.db.ReaderBean;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

/**
 * 阅读专项工具类
 *
 */
public class ReadSpecialUtil {

	/**
	 * 转义SQL字符串字面量中的单引号
	 * @param value 原始值
	 * @return 转义后的值
	 */
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL literal, so O'Neil becomes O''Neil. A
		// null is returned as is, and concatenating it produces the text null inside the quotes.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * 获取最新的点赞、活动设置
	 * @param libcode
	 * @return
	 */
	public static ActionReadMedalBean getActionReadMedalBean(String libcode) {
		// Stays null when no row matches the libcode or any DAO call throws, so callers must check
		// for null.
		ActionReadMedalBean actionReadMedalBean = null;
		try {
			String modalLimit = "libcode = '" + escapeSql(libcode) + "'";
			// The count is fetched first and then reused as the row limit of the next query, so
			// every matching row is loaded. With zero rows the fetch is skipped.
			int modalTotalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionReadMedalBeansLimit(modalLimit);
	    	if (modalTotalBeans != 0) {
	    		int medalId = 0;

	        	// Sorting by id descending puts the most recently created setting first; the loop
	        	// below keeps only that row and breaks.
	        	Collection actionRemarkBeans = DAOFactory.getActionRemarkDAO().getActionReadMedalBeansLimit(0, modalTotalBeans, 
	        			"id", "DESC", modalLimit);
	        	Iterator iter = actionRemarkBeans.iterator();
	        	while (iter.hasNext()) {
	        		ActionReadMedalBean readMedalBean = (ActionReadMedalBean) iter.next();
	        		actionReadMedalBean = readMedalBean;
	        		break;
	        	}
	    	}
		} catch (Exception e) {
		}
		
		return actionReadMedalBean;
	}

	/**
	 * 获取最新的活动名称
	 * @param libcode
	 * @return
	 */
	public static String getReadMedalName(String libcode) {
		// Defaults to an empty string, which is also the result when nothing matches, when the
		// stored name is null, or when a lookup throws.
		String readMedalName = "";
		try {
			String modalLimit = "libcode = '" + escapeSql(libcode) + "'";
			int modalTotalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionReadMedalBeansLimit(modalLimit);
	    	if (modalTotalBeans != 0) {
	    		int medalId = 0;

	        	// Same newest-first query as getActionReadMedalBean; only the first row's name is
	        	// read.
	        	Collection actionRemarkBeans = DAOFactory.getActionRemarkDAO().getActionReadMedalBeansLimit(0, modalTotalBeans, 
	        			"id", "DESC", modalLimit);
	        	Iterator iter = actionRemarkBeans.iterator();
	        	while (iter.hasNext()) {
	        		ActionReadMedalBean readMedalBean = (ActionReadMedalBean) iter.next();
	        		medalId = readMedalBean.getId();
	        		readMedalName = readMedalBean.getName();
	        		if (readMedalName == null) {
	        			readMedalName = "";
	        		}
	        		break;
	        	}
	    	}
		} catch (Exception e) {
		}
		
		return readMedalName;
	}

	/**
	 * 获取最新的活动内容
	 * @param libcode
	 * @return
	 */
	public static String getReadMedalContent(String libcode) {
		String readMedalName = "";
		try {
			String modalLimit = "libcode = '" + escapeSql(libcode) + "'";
			int modalTotalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionReadMedalBeansLimit(modalLimit);
	    	if (modalTotalBeans != 0) {
	    		int medalId = 0;

	        	// Returns the newest setting's content rather than its name, with the same
	        	// empty-string fallbacks as getReadMedalName.
	        	Collection actionRemarkBeans = DAOFactory.getActionRemarkDAO().getActionReadMedalBeansLimit(0, modalTotalBeans, 
	        			"id", "DESC", modalLimit);
	        	Iterator iter = actionRemarkBeans.iterator();
	        	while (iter.hasNext()) {
	        		ActionReadMedalBean readMedalBean = (ActionReadMedalBean) iter.next();
	        		medalId = readMedalBean.getId();
	        		readMedalName = readMedalBean.getContent();
	        		if (readMedalName == null) {
	        			readMedalName = "";
	        		}
	        		break;
	        	}
	    	}
		} catch (Exception e) {
		}
		
		return readMedalName;
	}

	/**
	 * 阅读签到留言分享被浏览，增加积分
	 * @param libcode 
	 * @param rdid 读者ID
	 * @param mId 签到留言的序列号
	 * @param totalScore 已累计的浏览积分
	 * @param createIp 创建来源IP
	 */
	public static void viewSignMessage(String libcode, String rdid, int mId, int totalScore, String createIp) {
    	String rdname = "";
    	int userFlag = 0;
    	// Taken once, so the end-time check and the points log entry use the same moment.
    	Timestamp now = DateUtil.getCurrentCNTimestamp();
    	
    	// A regular reader is tried first. If that lookup throws, the temporary reader table is
    	// tried, and userFlag 0 sends the points to the temporary reader DAO below. If both
    	// lookups throw, rdname stays empty.
    	try {
    		ReaderBean rdBean = DAOFactory.getReaderDAO().getBean(rdid);
    		userFlag = 1;
    		rdname = rdBean.getRdname();
		} catch (Exception e) {
			try {
				ReaderBean rdBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
	    		userFlag = 0;
	    		rdname = rdBean.getRdname();
			} catch (Exception e1) {
			}
		}
		
		try {
			String modalLimit = "libcode = '" + escapeSql(libcode) + "'";
			int modalTotalBeans = DAOFactory.getActionRemarkDAO().getNumberOfActionReadMedalBeansLimit(modalLimit);
	    	if (modalTotalBeans != 0) {
	    		int medalId = 0;
	    		int viewScore = 0;
	    		int viewMaxScore = 0;

	        	// Settings are walked oldest first, and the loop stops at the first one whose end
	        	// time has not yet passed. If every setting has ended, the values of the last one
	        	// remain in effect.
	        	Collection actionRemarkBeans = DAOFactory.getActionRemarkDAO().getActionReadMedalBeansLimit(0, modalTotalBeans, 
	        			"id", "ASC", modalLimit);
	        	Iterator iter = actionRemarkBeans.iterator();
	        	while (iter.hasNext()) {
	        		ActionReadMedalBean readMedalBean = (ActionReadMedalBean) iter.next();
	        		medalId = readMedalBean.getId();
	        		viewScore = readMedalBean.getViewScore();
	        		viewMaxScore = readMedalBean.getViewMaxScore();
		        	if (!readMedalBean.getEndTime().before(now)) {
	        			break;
		        	}
	        	}
		        // A view score of zero in the chosen setting means views earn nothing, so no
		        // reader update or log entry is written.
		        if (viewScore == 0) {
		        	return;		// 无需增加积分
		        }
	    		
		        // Caps the award at what is left under the maximum. With viewScore 5, viewMaxScore
		        // 20 and totalScore 18, the sum 23 reaches 20, so only 2 is given. With totalScore
		        // 22 the difference is negative and is clamped to 0. A viewMaxScore of 0 means no
		        // cap.
		        if (viewMaxScore != 0 && (totalScore + viewScore) >= viewMaxScore) {
					viewScore = viewMaxScore - totalScore;
					if (viewScore < 0) {
						viewScore = 0;
					}
				}
				
				// Three writes follow: the reader's score, a points log entry with source SYSTEM,
				// and the message's view score, each raised or recorded by the same amount.
				if (viewScore != 0) {	// 有剩余的可增加积分
					String content = "签到留言分享被浏览，增加积分：" + viewScore;

					if (userFlag == 1) {
						DAOFactory.getReaderDAO().updateReaderScore(rdid, viewScore);
					} else {
						DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, viewScore);
					}
					
					DAOFactory.getIntegralLogDAO().create(libcode, rdid, rdname, userFlag, "223", 0, 
							viewScore, content, "SYSTEM", createIp, now);
					DAOFactory.getActionRemarkDAO().increaseSignViewScore(mId, viewScore);
				}
	    	}
		} catch (Exception e) {
		}
    }

	/**
	 * 获取当前实例单位信息
	 * @return 当前实例单位信息标识。
	 */
	public static String getCurrentLibcode() {
		String libcode = "";

		try {
	        // Configured library codes take priority; the cached config beans are used only when
	        // that setting is null or empty.
	        Collection libcodeConfigBeans = ConfigCache.getInstance().getActionLibcodeConfigBeans();
			String curLibraryCodes = NetOfficeConfig.getLibraryCodes();
			if (curLibraryCodes == null) {
				curLibraryCodes = "";
			}
			String[] curLibraryArray = null;
			int libraryNumber = 0;
			if (curLibraryCodes.length() != 0) {
	            // Only the first element of the array produced for the ';' separator is used; an
	            // empty array leaves libcode empty.
	            curLibraryArray = StringUtil.getStringArray(curLibraryCodes, ";");
	            libraryNumber = curLibraryArray.length;
	            if (0 != curLibraryArray.length) {
	                libcode = curLibraryArray[0];
	            }
	        } else {
		        // Takes the libcode of the first cached config bean in iteration order; with no
		        // beans the result stays empty.
		        Iterator configIter = libcodeConfigBeans.iterator();
		        while (configIter.hasNext()) {
		        	ActionLibcodeConfigBean actionConfigBean = (ActionLibcodeConfigBean) configIter.next();
	    	        libcode = actionConfigBean.getLibcode();
	            	break;
		        }
	        }
			// Guarantees callers never receive null, including when a config entry has no libcode.
			if (libcode == null) {
				libcode = "";
			}
    	} catch (Exception e) {
    	}
    	
    	return libcode;
	}

	/**
	 * 签到留言切换推荐状态
	 * @param rdid 当前登录人
	 * @param medalId 活动配置序列号
	 * @param id 推荐的作品的序列号
	 * @param state 未使用，推荐状态按作品当前状态切换
	 * @return 操作结果
	 */
	public static MessageBean recruitSignPicState(String rdid, int medalId, int id, int state) {
    	MessageBean messageBean = new MessageBean();
       	messageBean.setState(false);
    	messageBean.setContent("");
    	
		try {
			// The activity's start and end times bound which of the reader's recommended messages
			// count toward recommendMaxNum.
			ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(medalId);
			int recommendMaxNum = actionReadMedalBean.getRecommendMaxNum();
			String startTime = DateUtil.formatTime(actionReadMedalBean.getStartTime());
			String endTime = DateUtil.formatTime(actionReadMedalBean.getEndTime());
			// Times are compared as formatted strings. That orders them correctly only when
			// formatTime yields the same fixed-width layout as this TO_CHAR pattern.
			String limit = "rdid = '" + escapeSql(rdid) + "'" 
				+ " AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') >= '" + startTime + "'"
				+ "  AND TO_CHAR(create_time, 'YYYY-MM-DD HH24:MI:SS') <= '" + endTime + "'"
				+ " AND is_recruit = 1";
			
			ActionMessageBean actionMessageBean = DAOFactory.getActionRemarkDAO().getActionSignMessageBean(id);
			// Only the message's author may toggle it; any other rdid gets a refusal with state
			// false, and nothing is changed.
			if (!actionMessageBean.getRdid().equals(rdid)) {
				messageBean.setContent("对不起！本记录不属于您的，您无权限操作。");
				return messageBean;
			}
			// The state argument is ignored. A message at 0 is recommended and any other value is
			// reset to 0, so each call flips the state.
			if (actionMessageBean.getIsRecruit() == 0) {
				int recruitCount = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageBeansLimit(limit);
				// A recommendMaxNum of 0 disables the cap. Otherwise, with a cap of 3 and 3
				// recommendations already in the activity window, the request is refused.
				if (recruitCount >= recommendMaxNum && recommendMaxNum != 0) {
					messageBean.setContent("对不起！当前活动您推荐征集的数量已达" + recommendMaxNum + "个，不允许再推荐。");
				} else {
					DAOFactory.getActionRemarkDAO().updateSignMessageState(id, 1);
			        messageBean.setState(true);
			    	messageBean.setContent("推荐征集成功！");
		        }
			} else {
				DAOFactory.getActionRemarkDAO().updateSignMessageState(id, 0);
		        messageBean.setState(true);
		    	messageBean.setContent("取消推荐成功！");
			}
			
	    } catch (Exception e) {
	    	// Any exception, including one from a lookup, ends in state false with the exception
	    	// text appended to the message.
	    	messageBean.setState(false);
	    	messageBean.setContent("失败：" + e);
	    }
	    
	    return messageBean;
    }

	/**
	 * 作品点赞
	 * @param userIp 点赞人的IP
	 * @param medalId 活动配置序列号
	 * @param id 点赞作品的序列号
	 * @return 操作结果
	 */
	public static MessageBean voteSignPic(String userIp, int medalId, int id) {
    	MessageBean messageBean = new MessageBean();
       	messageBean.setState(false);
    	messageBean.setContent("");
    	Timestamp now = DateUtil.getCurrentCNTimestamp();
    	
		try {
			ActionReadMedalBean actionReadMedalBean = DAOFactory.getActionRemarkDAO().getActionReadMedalBean(medalId);
			int recommendMaxNum = actionReadMedalBean.getRecommendMaxNum();
			// Likes are accepted only inside the vote window, which is separate from the
			// activity's start and end times. Both bounds are inclusive, since only strictly
			// earlier or later times are refused.
			if (now.before(actionReadMedalBean.getVoteStartTime())) {
				messageBean.setContent("对不起！当前还未到点赞时间。");
				return messageBean;
			}
			if (now.after(actionReadMedalBean.getVoteEndTime())) {
				messageBean.setContent("对不起！当前已过点赞时间。");
				return messageBean;
			}
			
			String today = DateUtil.formatDate(now);	
			// The liker's IP is stored and matched in the rdid column, and votes are counted per
			// calendar day using the formatted date of now.
			String limit = "rdid = '" + escapeSql(userIp) + "'" 
				+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') = '" + today + "'";
			int todayVoteNum = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageVoteLimit(limit);
			// At most 10 likes per IP per day across all works; the 11th is refused.
			if (todayVoteNum >= 10) {
				messageBean.setContent("对不起！今天您点赞作品数量已达10个。");
				return messageBean;
			}
			
			// A second count narrows the same day's votes to this message, allowing one like per
			// work per IP per day.
			limit = "rdid = '" + escapeSql(userIp) + "'" 
				+ " AND TO_CHAR(create_time, 'YYYY-MM-DD') = '" + today + "'"
				+ " AND message_id = " + id;
			todayVoteNum = DAOFactory.getActionRemarkDAO().getNumberOfSignMessageVoteLimit(limit);
			if (todayVoteNum != 0) {
				messageBean.setContent("对不起！此作品您今天已点赞。");
				return messageBean;
			}
			
			// The work's vote count is raised before the vote row is written; that row is what the
			// daily limits above count on later calls.
			DAOFactory.getActionRemarkDAO().increaseSignVoteCount(id);
			DAOFactory.getActionRemarkDAO().createMessageVote(userIp, id, now);
	        messageBean.setState(true);
	    	messageBean.setContent("作品点赞成功！");
	    } catch (Exception e) {
	    	messageBean.setState(false);
	    	messageBean.setContent("作品点赞失败：" + e);
	    }
	    
	    return messageBean;
    }

}
