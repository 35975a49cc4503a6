/*
 * Static helpers for the reader-points and visit-statistics side of the system. Logging, messaging
 * and statistics calls go through `DAOFactory` and swallow their own exceptions, so a failed
 * record never reaches the caller. The two score methods read the reader's current score and apply
 * a signed change. If the result would fall below the floor, they reset the score to 0, or to -1
 * when `NetOfficeConfig.getIsGzlibScore()` is 1, and in the 0 mode they create or refresh a freeze
 * record. `changeRdscore` also writes a points log and, on freeze, a system log of type 201 and a
 * reader message. The remaining methods map stored codes to display names, and
 * `getSystemLogName(201)` gives the label for that freeze log.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionVisitStatBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.PIntegralBean;
import com.telrivo.db.POperatorBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Timestamp;

/**
 * 系统辅助类，提供日志记录、读者积分修改、求日志名称、求分馆名称等功能
 */
public class SystemUtil
{
	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private SystemUtil(){}
	
	/**
	 * 记录系统日志(非积分日志)，不影响主流程
	 * @param String libcode 分馆代码
	 * @param int logType 日志类型
	 * @param String content 日志内容
	 * @param String createUser 操作员id
	 * @param String createIp 操作员ip
	 * @param Timestamp createTime 创建时间
	 */	
	public static void createSystemLog(String libcode, int logType, String content, String createUser, String createIp, Timestamp createTime)
	{
		// Any exception from the DAO is caught and dropped, so a failed log write never interrupts
		// the caller; `changeRdscore` relies on this when it records a freeze with type 201 after
		// the score has already changed.
		try
		{
			DAOFactory.getIntegralLogDAO().createSystemLog(libcode, logType, content, createUser, createIp, createTime);
		}
		catch(Exception e)
		{
		}
	}	
	
	/**
	 * 新增读者消息，不影响主流程
	 * @param String rdid 读者id
	 * @param String libcode 分馆代码
	 * @param String content 消息内容
	 * @param String createMember  操作员id
	 * @param Timestamp createTime  创建时间
	 * @param int viewState 查看状态
	 */	
	public static void createMessage(String rdid, String libcode, String content, String createMember, Timestamp createTime, int viewState)
	{
		// Failures are swallowed here too; `changeRdscore` calls this with `viewState` 0 for each
		// freeze notice it sends.
		try
		{
			DAOFactory.getActionRemarkDAO().createMessage(rdid, libcode, content, createMember, createTime, viewState);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * 访问记录，不影响主流程
	 * @param String rdid 读者id
	 * @param String visitIp 访问者ip
	 * @param Timestamp createTime 创建时间
	 */	
	public static void createVisitLog(String rdid, String visitIp, Timestamp createTime)
	{
		// The visit record is written with no result and no error reported back; a DAO failure
		// simply leaves no record.
		try
		{
			DAOFactory.getIntegralLogDAO().createVisitLog(rdid, visitIp, createTime);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * 记录访问量统计表指定字段计数，不影响主流程
	 * @param Timestamp createTime 创建日期
	 * @param String fieldName 需要增加的字段名
	 */	
	public static void increaseStatFieldCount(Timestamp createTime, String fieldName)
	{
		// A null field name returns before any lookup, which also keeps the later
		// `fieldName.equals` calls from throwing.
		if (fieldName == null) return;
		// Statistics rows are grouped by the configured library code: null becomes "", then it is
		// trimmed, and an empty or blank value such as "  " ends up as "999".
		String visitStatLibcode = NetOfficeConfig.getLibraryCodes();  
		if (visitStatLibcode == null)
			visitStatLibcode = ""; 
		visitStatLibcode = visitStatLibcode.trim();
		if (visitStatLibcode.length() == 0) 
			visitStatLibcode = "999"; 
		try
		{
			// The `do { } while(false)` runs once and only gives the `break` a block to leave
			// after a successful increment.
			do
			{
				try
				{
					// One statistics row per library code and formatted date: every call on the
					// same day with the same code should find the same row.
					String dateStr = DateUtil.formatDate(createTime);
					ActionVisitStatBean visitStatBean = DAOFactory.getIntegralLogDAO().getActionVisitStatBeanByDate(visitStatLibcode, dateStr);
					// When the day's row exists, the DAO adds to the named column by row id, so
					// `fieldName` must be one of the column names the DAO accepts.
					DAOFactory.getIntegralLogDAO().increaseFieldCount(visitStatBean.getId(), fieldName);
					break;
				}
				catch(ObjectNotFoundException ex)
				{
					// `ObjectNotFoundException` means no row exists yet for this code and day, so
					// one is created with every counter 0 except the requested one.
					int webHomeViewCount = 0;
					int weixinHomeViewCount = 0;
					int webLoginCount = 0;
					int webViewCount = 0;
					int weixinViewCount = 0;
					int libraryCommendCount = 0;
					int webEnterForCount = 0;
					int weixinEnterForCount = 0;
					int webSignCount = 0;
					int weixinSignCount = 0;
					int weixinLoginCount = 0;
					int apiViewCount = 0;
					int apiEnterForCount = 0;
					int curOnlineCount = 0;
					int maxOnlineCount = 0;
					int autoRecommendCount = 0;
					int handRecommendCount = 0;
					
					// The name is matched exactly against the column names below; a name that
					// matches none of them still creates the day's row, but with every counter 0.
					if (fieldName.equals("web_home_view_count"))
					{
						webHomeViewCount = 1;
					}
					else if (fieldName.equals("weixin_home_view_count"))
					{
						weixinHomeViewCount = 1;	
					}
					else if (fieldName.equals("web_login_count"))
					{
						webLoginCount = 1;	
					}
					else if (fieldName.equals("web_view_count"))
					{
						webViewCount = 1;	
					}
					else if (fieldName.equals("weixin_view_count"))
					{
						weixinViewCount = 1;	
					}
					else if (fieldName.equals("library_commend_count"))
					{
						libraryCommendCount = 1;
					}
					else if (fieldName.equals("web_enter_for_count"))
					{
						webEnterForCount = 1;	
					}
					else if (fieldName.equals("weixin_enter_for_count"))
					{
						weixinEnterForCount = 1;	
					}
					else if (fieldName.equals("web_sign_count"))
					{
						webSignCount = 1;	
					}
					else if (fieldName.equals("weixin_sign_count"))
					{
						weixinSignCount = 1;	
					}
					else if (fieldName.equals("weixin_login_count"))
					{
						weixinLoginCount = 1;	
					}
					else if (fieldName.equals("api_view_count"))
					{
						apiViewCount = 1;	
					}
					else if (fieldName.equals("api_enter_for_count"))
					{
						apiEnterForCount = 1;	
					}
					else if (fieldName.equals("cur_online_count"))
					{
						curOnlineCount = 1;	
					}
					else if (fieldName.equals("max_online_count"))
					{
						maxOnlineCount = 1;	
					}
					else if (fieldName.equals("auto_recommend_count"))
					{
						autoRecommendCount = 1;	
					}
					else if (fieldName.equals("hand_recommend_count"))
					{
						handRecommendCount = 1;	
					}
					
					// `createTime` is passed twice, in the 11th and 18th positions; the counters
					// keep the same order as the locals declared above.
					DAOFactory.getIntegralLogDAO().createVisitStat(webHomeViewCount, weixinHomeViewCount, webLoginCount, webViewCount, weixinViewCount, libraryCommendCount, webEnterForCount,
						weixinEnterForCount, webSignCount, weixinSignCount, createTime, visitStatLibcode, weixinLoginCount, apiViewCount, apiEnterForCount, curOnlineCount, maxOnlineCount, createTime, autoRecommendCount, handRecommendCount);
				}
			}
			while(false);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * 记录访问量统计表指定字段计数，不影响主流程
	 * @param Timestamp createTime 创建日期
	 * @param String fieldName 需要增加的字段名
	 * @param Int count 需要累计的计数
	 */	
	public static void increaseStatFieldCountCache(Timestamp createTime, String fieldName, int count)
	{
		// Same lookup-then-create flow as `increaseStatFieldCount`, but it adds `count` instead of
		// 1 and uses `increaseFieldCountCache` on an existing row.
		if (fieldName == null) return;
		// The library code gets the same normalisation: null or blank becomes "999".
		String visitStatLibcode = NetOfficeConfig.getLibraryCodes(); 
		 
		if (visitStatLibcode == null)
			visitStatLibcode = ""; 
		visitStatLibcode = visitStatLibcode.trim();
		if (visitStatLibcode.length() == 0)
			visitStatLibcode = "999"; 
		
		try
		{
			do
			{
				try
				{
					// Example: count 5 with no row for the day creates the row with 5 in the named
					// column; a second call with 3 finds it and passes 3 to
					// `increaseFieldCountCache`.
					String dateStr = DateUtil.formatDate(createTime);
					ActionVisitStatBean visitStatBean = DAOFactory.getIntegralLogDAO().getActionVisitStatBeanByDate(visitStatLibcode, dateStr);
					DAOFactory.getIntegralLogDAO().increaseFieldCountCache(visitStatBean.getId(), fieldName, count);
					break;
				}
				catch(ObjectNotFoundException ex)
				{
					int webHomeViewCount = 0;
					int weixinHomeViewCount = 0;
					int webLoginCount = 0;
					int webViewCount = 0;
					int weixinViewCount = 0;
					int libraryCommendCount = 0;
					int webEnterForCount = 0;
					int weixinEnterForCount = 0;
					int webSignCount = 0;
					int weixinSignCount = 0;
					int weixinLoginCount = 0;
					int apiViewCount = 0;
					int apiEnterForCount = 0;
					int curOnlineCount = 0;
					int maxOnlineCount = 0;
					int autoRecommendCount = 0;
					int handRecommendCount = 0;
					
					if (fieldName.equals("web_home_view_count"))
					{
						// The first row of the day starts at `count` rather than 1, so a batch
						// gathered before the row existed is not lost.
						webHomeViewCount = count;
					}
					else if (fieldName.equals("weixin_home_view_count"))
					{
						weixinHomeViewCount = count;	
					}
					else if (fieldName.equals("web_login_count"))
					{
						webLoginCount = count;	
					}
					else if (fieldName.equals("web_view_count"))
					{
						webViewCount = count;	
					}
					else if (fieldName.equals("weixin_view_count"))
					{
						weixinViewCount = count;	
					}
					else if (fieldName.equals("library_commend_count"))
					{
						libraryCommendCount = count;
					}
					else if (fieldName.equals("web_enter_for_count"))
					{
						webEnterForCount = count;	
					}
					else if (fieldName.equals("weixin_enter_for_count"))
					{
						weixinEnterForCount = count;	
					}
					else if (fieldName.equals("web_sign_count"))
					{
						webSignCount = count;	
					}
					else if (fieldName.equals("weixin_sign_count"))
					{
						weixinSignCount = count;	
					}
					else if (fieldName.equals("weixin_login_count"))
					{
						weixinLoginCount = count;	
					}
					else if (fieldName.equals("api_view_count"))
					{
						apiViewCount = count;	
					}
					else if (fieldName.equals("api_enter_for_count"))
					{
						apiEnterForCount = count;	
					}
					else if (fieldName.equals("cur_online_count"))
					{
						curOnlineCount = count;	
					}
					else if (fieldName.equals("max_online_count"))
					{
						maxOnlineCount = count;	
					}
					else if (fieldName.equals("auto_recommend_count"))
					{
						autoRecommendCount = count;	
					}
					else if (fieldName.equals("hand_recommend_count"))
					{
						handRecommendCount = count;	
					}
					
					// The new row already holds the batch, so the `break` ends the one-pass loop;
					// any other exception is dropped by the outer catch.
					DAOFactory.getIntegralLogDAO().createVisitStat(webHomeViewCount, weixinHomeViewCount, webLoginCount, webViewCount, weixinViewCount, libraryCommendCount, webEnterForCount,
						weixinEnterForCount, webSignCount, weixinSignCount, createTime, visitStatLibcode, weixinLoginCount, apiViewCount, apiEnterForCount, curOnlineCount, maxOnlineCount, createTime, autoRecommendCount, handRecommendCount);
	
					break;
				}
			}
			while(false);
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * 记录登录日志
	 */
	public static void createLoginLog(String rdid, String libcode, String loginIp, Timestamp createTime)
	{
		// Unlike the other log helpers, a failure here is printed to standard output before being
		// swallowed.
		try
		{
			DAOFactory.getIntegralLogDAO().createLoginLog(rdid, libcode, loginIp, createTime);
		}
		catch(Exception e)
		{
			System.out.println("login log Exception:" + e);	
		}
	}	
	
	/**
	 * 修改读者原有积分(即支持加分，也支持扣分)，包括创建日志，和修改个人用户积分等，并处理极限情况
	 * 会处理极限情况，即扣分后如低于0分，则只扣为0分，日志记录也应变化
	 * @param String rdid 读者id
	 * @param int addTotalScore 增加(负数为扣减)的积分
	 * @param String curLibcode  分馆代码
	 * @param int specialId 特色说明id
	 * @param logContent  日志内容
	 * @param curUser 当前操作员
	 * @param String createIp 创建人ip
	 */		
	public static void changeRdscore(String rdid, int addTotalScore, String curLibcode, int specialId, String logContent, String curUser, String createIp)
	{
		// These stay at their defaults if neither reader lookup succeeds. The method then goes on
		// with score 0, an empty name and the temporary-reader DAO.
		int readerFlag = 0;  //0-临时读者, 1-正式读者
		String rdlib = "";
		String rdname = "";
		int rdscore = 0;
		int freezeScore = 0; //冻结积分线
		// In the 1 mode the floor is -1, so a score of exactly 0 is allowed; `freezeScore` is only
		// used when the stored score is already negative.
		if (NetOfficeConfig.getIsGzlibScore() == 1)
		{
			freezeScore = -1; //该积分规则下分数为0不冻结
		}
		// One timestamp is taken up front so the score log, system log and message all share the
		// same time.
		Timestamp now = DateUtil.getCurrentCNTimestamp();		
			
		try
		{
			// The formal reader table is tried first; only `ObjectNotFoundException` falls through
			// to the temporary-reader table, and any other error keeps the defaults.
			ReaderBean readerBean = DAOFactory.getReaderDAO().getBean(rdid);
			rdlib = readerBean.getRdlib();
			rdname = readerBean.getRdname();
			rdscore = readerBean.getRdscore();
			readerFlag = 1;
		}	
		catch(ObjectNotFoundException e)
		{
			// A reader found here keeps `readerFlag` 0, which sends the score updates to the
			// temporary-reader DAO and is written into the log.
			try
			{
				ReaderBean readerBean = DAOFactory.getReaderDAO().getTmpReaderBean(rdid);
				rdlib = readerBean.getRdlib();
				rdname = readerBean.getRdname();
				rdscore = readerBean.getRdscore();						
				readerFlag = 0;
			}
			catch(Exception e1)
			{
				//不处理
			}	
		}
		catch(Exception e)
		{
			//不处理
		}
		
		try
		{
			do
			{	
				// Cases, with each `updateReaderScore` call given a change to the stored score.
				// Score at least 0: an addition, or a deduction that stays above 0, is applied as
				// given; a deduction reaching 0 or below is cut at 0 (or -1). Score below 0: the
				// score is reset to the floor unless an addition lifts it above `freezeScore`.
				if (rdscore >= 0)  //原积分大于等于0
				{
					// Plain addition: the change is applied and logged with type "001" and the
					// same amount.
					if (addTotalScore >= 0)
					{
						if (readerFlag == 1)
							DAOFactory.getReaderDAO().updateReaderScore(rdid, addTotalScore);
						else
							DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, addTotalScore);
						// Type "001" is the code `getIntegralLogName` shows as activity points.
						DAOFactory.getIntegralLogDAO().create(curLibcode, rdid, rdname,  readerFlag, "001", specialId, addTotalScore, logContent, curUser, createIp, now);	
						
						break;
					}
					else if (rdscore + addTotalScore <= 0)
					{
						// Example: score 5, change -8 gives -3 <= 0, so only 5 is taken off,
						// bringing the score to 0; change -5 also lands here with sum 0.
						if (readerFlag == 1)
						{				
							DAOFactory.getReaderDAO().updateReaderScore(rdid, -rdscore);	
							// In the 1 mode a further -1 is applied only when the sum is strictly
							// negative. So 5 with -8 ends at -1, while 5 with -5 stays at 0.
							if (NetOfficeConfig.getIsGzlibScore() == 1 && rdscore + addTotalScore < 0)
							{
								DAOFactory.getReaderDAO().updateReaderScore(rdid, -1);	
							}	
						}
						else
						{
							DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -rdscore);	
							if (NetOfficeConfig.getIsGzlibScore() == 1 && rdscore + addTotalScore < 0)
							{
								DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -1);	
							}	
						}
						
						// The note appended to the log content depends only on the mode, not on
						// whether the extra -1 was applied.
						String msg = "（读者积分小于0，系统重置为0）";
						if (NetOfficeConfig.getIsGzlibScore() == 1)
						{
							msg = "（读者积分小于-1，系统重置为-1）";
						}
						// The log records the amount actually removed (`-rdscore`, e.g. -5), not
						// the requested `addTotalScore`.
						DAOFactory.getIntegralLogDAO().create(curLibcode, rdid, rdname,  readerFlag, "001", specialId, -rdscore, logContent + msg, curUser, createIp, now);	

						// Freezing only happens in the 0 mode; in the 1 mode the reader is just
						// left at 0 or -1.
						if (NetOfficeConfig.getIsGzlibScore() == 0)
						{
							//处理冻结
							int freezeDays = 0;
							try
							{
								// Freeze length comes from the points settings of the reader's own
								// library (`rdlib`), not from `curLibcode`.
								PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
								freezeDays =  pIntegralBean.getFreezeDays();
							
								//无冻结记录时抛出 ObjectNotFoundException，转为新建冻结记录
								DAOFactory.getReaderDAO().getReaderFreeszeDayBean(rdid);
								// Reached only when a freeze record already exists for the reader;
								// it is refreshed with the library's freeze days.
								DAOFactory.getReaderDAO().updateReaderFreeze(rdid, freezeDays);
		
								//扣分后积分为0，记录冻结系统日志及消息提示
								createSystemLog(curLibcode, 201, "读者积分为0，系统冻结", curUser, createIp, now);
								// The same system log and message are written whether the freeze
								// record was updated or newly created.
								String messageContent = "读者积分为0，系统冻结，时间：" + DateUtil.formatDateTime(now) + "。";
								createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
							} 							
							catch(ObjectNotFoundException ex)
							{
								// Runs when the reader has no freeze record yet, and also when the
								// library settings lookup threw `ObjectNotFoundException`; in that
								// case `freezeDays` is still 0.
								DAOFactory.getReaderDAO().createReaderFreeze(rdid, freezeDays);
								
								//扣分后积分为0，记录冻结系统日志及消息提示
								createSystemLog(curLibcode, 201, "读者积分为0，系统冻结", curUser, createIp, now);
								String messageContent = "读者积分为0，系统冻结，时间：" + DateUtil.formatDateTime(now) + "。";
								createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
							}
						}
					}
					else
					{
						// A deduction that leaves the score above 0 (e.g. 10 with -4 gives 6) is
						// applied and logged as given, with no freeze.
						if (readerFlag == 1)
							DAOFactory.getReaderDAO().updateReaderScore(rdid, addTotalScore);
						else 
							DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, addTotalScore);
						DAOFactory.getIntegralLogDAO().create(curLibcode, rdid, rdname,  readerFlag, "001", specialId, addTotalScore, logContent, curUser, createIp, now);	
						
						break;
					}	
				}					
				else
				{
					// Negative stored score: this only arises in the 1 mode or from data written
					// elsewhere, since the reset paths above stop at 0 or -1.
					if (addTotalScore >= 0)
					{
						// Example in the 0 mode (floor 0): -3 with +5 gives 2 > 0, so +5 is
						// applied; -3 with +2 gives -1, which is not above 0, so the score is
						// reset instead. In the 1 mode (floor -1): -1 with +0 gives -1, not above
						// -1, so it is reset.
						if (rdscore + addTotalScore > freezeScore)
						{
							if (readerFlag == 1)
								DAOFactory.getReaderDAO().updateReaderScore(rdid, addTotalScore);
							else 
								DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, addTotalScore);
							DAOFactory.getIntegralLogDAO().create(curLibcode, rdid, rdname,  readerFlag, "001", specialId, addTotalScore, logContent, curUser, createIp, now);	
						}	
						else
						{					
							if (readerFlag == 1)
							{
								// Adding the absolute value of the negative score brings it to
								// exactly 0 before the optional -1; e.g. -3 gets +3.
								DAOFactory.getReaderDAO().updateReaderScore(rdid, Math.abs(rdscore));	
								
								if (NetOfficeConfig.getIsGzlibScore() == 1)
								{
									DAOFactory.getReaderDAO().updateReaderScore(rdid, -1);	
								}
							}
							else 
							{
								DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, Math.abs(rdscore));	
								
								if (NetOfficeConfig.getIsGzlibScore() == 1)
								{
									DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -1);	
								}
							}
							String msg = "（读者积分小于0，系统重置为0）";
							if (NetOfficeConfig.getIsGzlibScore() == 1)
							{
								msg = "（读者积分小于-1，系统重置为-1）";
							}
							// The logged amount is the positive correction (e.g. 3), not the
							// requested addition, and the reset note is appended.
							DAOFactory.getIntegralLogDAO().create(curLibcode, rdid, rdname,  readerFlag, "001", specialId, Math.abs(rdscore), logContent + msg, curUser, createIp, now);	

							if (NetOfficeConfig.getIsGzlibScore() == 0)
							{
								//处理冻结
								int freezeDays = 0;
								try
								{
									PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
									freezeDays =  pIntegralBean.getFreezeDays();
								
									DAOFactory.getReaderDAO().getReaderFreeszeDayBean(rdid);
									DAOFactory.getReaderDAO().updateReaderFreeze(rdid, freezeDays);

									//扣分后积分为0，记录冻结系统日志及消息提示
									createSystemLog(curLibcode, 201, "读者积分为0，系统冻结", curUser, createIp, now);
									String messageContent = "读者积分为0，系统冻结，时间：" + DateUtil.formatDateTime(now) + "。";
									createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
								} 
								catch(ObjectNotFoundException ex)
								{
									DAOFactory.getReaderDAO().createReaderFreeze(rdid, freezeDays);
									
									//扣分后积分为0，记录冻结系统日志及消息提示
									createSystemLog(curLibcode, 201, "读者积分为0，系统冻结", curUser, createIp, now);
									String messageContent = "读者积分为0，系统冻结，时间：" + DateUtil.formatDateTime(now) + "。";
									createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
								}								
							}
						}						
					}
					else
					{
						// A deduction on an already negative score is not applied at all. Example:
						// -2 with -3 gets +2, making 0 (then -1 in the 1 mode), the log shows 2,
						// and in the 0 mode the reader is frozen.
						if (readerFlag == 1)
						{
							DAOFactory.getReaderDAO().updateReaderScore(rdid, Math.abs(rdscore));	
							
							if (NetOfficeConfig.getIsGzlibScore() == 1)
							{
								DAOFactory.getReaderDAO().updateReaderScore(rdid, -1);	
							}
						}
						else 
						{
							DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, Math.abs(rdscore));
							
							if (NetOfficeConfig.getIsGzlibScore() == 1)
							{
								DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -1);	
							}
						}
						
						String msg = "（读者积分小于0，系统重置为0）";
						if (NetOfficeConfig.getIsGzlibScore() == 1)
						{
							msg = "（读者积分小于-1，系统重置为-1）";
						}
						DAOFactory.getIntegralLogDAO().create(curLibcode, rdid, rdname,  readerFlag, "001", specialId, Math.abs(rdscore), logContent + msg, curUser, createIp, now);	
	
						if (NetOfficeConfig.getIsGzlibScore() == 0)
						{
							//处理冻结
							int freezeDays = 0;
							try
							{
								PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
								freezeDays =  pIntegralBean.getFreezeDays();
							
								DAOFactory.getReaderDAO().getReaderFreeszeDayBean(rdid);
								DAOFactory.getReaderDAO().updateReaderFreeze(rdid, freezeDays);

								//扣分后积分为0，记录冻结系统日志及消息提示
								createSystemLog(curLibcode, 201, "读者积分为0，系统冻结", curUser, createIp, now);

								String messageContent = "读者积分为0，系统冻结，时间：" + DateUtil.formatDateTime(now) + "。";
								createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
							} catch(ObjectNotFoundException ex)
							{
								DAOFactory.getReaderDAO().createReaderFreeze(rdid, freezeDays);
								
								//扣分后积分为0，记录冻结系统日志及消息提示
								createSystemLog(curLibcode, 201, "读者积分为0，系统冻结", curUser, createIp, now);

								String messageContent = "读者积分为0，系统冻结，时间：" + DateUtil.formatDateTime(now) + "。";
								createMessage(rdid, curLibcode, messageContent, curUser, now, 0);
							}
						}									
					}
					// Leaves the one-pass loop; any exception from the updates or logs is
					// swallowed below, so work already done by earlier DAO calls is not undone by
					// this method.
					break;
				}
			}
			while(false);
		}
		catch(Exception e)
		{
		}		
	}	
	
	/**
	 * 修改读者积分(直接修改其总积分)
	 * @return 如被冻结，返回true，否则返回false
	 */
	public static boolean updateRdscore(String rdid, String rdlib, int readerFlag, int rdscore, int totalScore)
	{
		// Returns true only when a freeze record was updated with non-zero days or newly created.
		// Unlike `changeRdscore`, this writes no points log, system log or message, and its caller
		// receives the reader data as arguments instead of loading it.
		boolean isFreeze = false;
		do
		{
			try
			{	
					// Same case table as `changeRdscore`, with `totalScore` as the change, but the
					// boundaries differ: a deduction reaching exactly 0 is applied as given, and a
					// negative score is only reset when the sum is below 0.
					if (rdscore >= 0)  //原积分大于等于0
					{
						if (totalScore >= 0)
						{
							if (readerFlag == 1)
								DAOFactory.getReaderDAO().updateReaderScore(rdid, totalScore);
							else
								DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, totalScore);
	
							break;
						}
						else if (rdscore + totalScore < 0)
						{
							// Example: score 4, change -6 gives -2 < 0, so only -4 is applied,
							// bringing the score to 0; 4 with -4 instead takes the plain branch
							// below and ends at 0 without a freeze.
							if (readerFlag == 1)
							{			
								DAOFactory.getReaderDAO().updateReaderScore(rdid, -rdscore);	
								// In the 1 mode the extra -1 is always applied in this branch,
								// since the sum is already known to be negative.
								if (NetOfficeConfig.getIsGzlibScore() == 1)
								{
									DAOFactory.getReaderDAO().updateReaderScore(rdid, -1);	
								}	
							}
							else
							{
								DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -rdscore);
								if (NetOfficeConfig.getIsGzlibScore() == 1)
								{
									DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -1);	
								}	
							}
	
							// Freezing again only in the 0 mode; the returned flag stays false in
							// the 1 mode.
							if (NetOfficeConfig.getIsGzlibScore() == 0)
							{
								//处理冻结
								int freezeDays = 0;
								try
								{
									PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
									freezeDays =  pIntegralBean.getFreezeDays();
									
									//无冻结记录时抛出 ObjectNotFoundException，转为新建冻结记录
									DAOFactory.getReaderDAO().getReaderFreeszeDayBean(rdid);
									
									// An existing freeze record is refreshed only when the library
									// sets a non-zero number of days, and only then is the freeze
									// reported.
									if (freezeDays != 0)
									{
										DAOFactory.getReaderDAO().updateReaderFreeze(rdid, freezeDays);	
										isFreeze = true;
									}
								} 
								catch(ObjectNotFoundException ex)
								{
									// A missing freeze record, or missing library settings,
									// creates a freeze with the days read so far (0 if the
									// settings lookup failed) and always reports it.
									DAOFactory.getReaderDAO().createReaderFreeze(rdid, freezeDays);
									isFreeze = true;
								}
							}								
						}
						else
						{
							if (readerFlag == 1)
								DAOFactory.getReaderDAO().updateReaderScore(rdid, totalScore);
							else
								DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, totalScore);
						}
					}					
					else
					{
						// Negative stored score: the threshold here is 0 in both modes, unlike
						// `freezeScore` in `changeRdscore`; e.g. -1 with +1 gives 0 and is applied
						// as given.
						if (totalScore >= 0)
						{
							if (rdscore + totalScore >= 0)
							{
								if (readerFlag == 1)
									DAOFactory.getReaderDAO().updateReaderScore(rdid, totalScore);
								else 
									DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, totalScore);
							}	
							else
							{					
								// Example: -3 with +1 gives -2 < 0, so +3 is applied to reach 0,
								// then -1 in the 1 mode, and the 0 mode goes on to freeze.
								if (readerFlag == 1)
								{
									DAOFactory.getReaderDAO().updateReaderScore(rdid, Math.abs(rdscore));	
									if (NetOfficeConfig.getIsGzlibScore() == 1)
									{
										DAOFactory.getReaderDAO().updateReaderScore(rdid, -1);	
									}
								}
								else 
								{
									DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, Math.abs(rdscore));	
									if (NetOfficeConfig.getIsGzlibScore() == 1)
									{
										DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -1);	
									}
								}
								
								if (NetOfficeConfig.getIsGzlibScore() == 0)
								{
									//处理冻结
									int freezeDays = 0;
									try
									{
										PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
										freezeDays =  pIntegralBean.getFreezeDays();
										
										DAOFactory.getReaderDAO().getReaderFreeszeDayBean(rdid);
										
										if (freezeDays != 0)
										{
											DAOFactory.getReaderDAO().updateReaderFreeze(rdid, freezeDays);	
											isFreeze = true;
										}
									} 
									catch(ObjectNotFoundException ex)
									{
										DAOFactory.getReaderDAO().createReaderFreeze(rdid, freezeDays);
										isFreeze = true;
									}
								}
							}
						}
						else
						{
							// A deduction on a negative score is replaced by the reset to 0 (or
							// -1); the requested amount is never applied.
							if (readerFlag == 1)
							{
								DAOFactory.getReaderDAO().updateReaderScore(rdid, Math.abs(rdscore));	
								if (NetOfficeConfig.getIsGzlibScore() == 1)
								{
									DAOFactory.getReaderDAO().updateReaderScore(rdid, -1);	
								}
							}
							else 
							{
								DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, Math.abs(rdscore));
								if (NetOfficeConfig.getIsGzlibScore() == 1)
								{
									DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, -1);	
								}
							}
							
							if (NetOfficeConfig.getIsGzlibScore() == 0)
							{
								//处理冻结
								int freezeDays = 0;
								try
								{
									PIntegralBean pIntegralBean = DAOFactory.getPIntegralDAO().getByLibcode(rdlib);
									freezeDays =  pIntegralBean.getFreezeDays();
									
									DAOFactory.getReaderDAO().getReaderFreeszeDayBean(rdid);
									
									if (freezeDays != 0)
									{
										DAOFactory.getReaderDAO().updateReaderFreeze(rdid, freezeDays);	
										isFreeze = true;
									}
								} 
								catch(ObjectNotFoundException ex)
								{
									DAOFactory.getReaderDAO().createReaderFreeze(rdid, freezeDays);
									isFreeze = true;
								}
							}								
						}
					}
					// Any exception inside the block is swallowed and the current value of
					// `isFreeze` is still returned, so false can also mean the update failed.
					break;
				}
				
			catch(Exception e)
			{
			}
		}
		while(false);
		return isFreeze;
	}	
	
	//求积分日志名称 	
	public static String getIntegralLogName(String logType)
	{
		// An unknown or null code yields an empty string, never null.
		String logName = "";
		// Checking null first keeps the `equals` calls below from throwing.
		if (logType == null)
		{
			return logName;	
		}
		
		//固定值
		if (logType.equals("001")) 
			logName = "活动积分";
		else if (logType.equals("002")) 
			logName = "考勤变动";
		else if (logType.equals("003")) 
			logName = "解冻";
		else if (logType.equals("004")) 
			logName = "兑换欠款";
		//手工
		else if (logType.equals("101")) 
			logName = "手工加分";	
		else if (logType.equals("102")) 
			logName = "手工扣分";	
		//借还书
		else if (logType.equals("111")) 
			logName = "借书加分";	
		else if (logType.equals("112")) 
			logName = "借书超期扣分";		
		else if (logType.equals("113")) 
			logName = "丢书扣分";		
		else if (logType.equals("114")) 
			logName = "借书污损扣分";	
		else if (logType.equals("115")) 
			logName = "按时还书加分";	
		else if (logType.equals("116")) 
			logName = "续借加分";
		else if (logType.equals("117"))
			logName = "证挂失补办扣分";
		//考勤
		else if (logType.equals("200")) 
			logName = "签到";			
		else if (logType.equals("201"))  
			logName = "兑换礼品";		
		else if (logType.equals("202")) 
			logName = "取消兑换礼品";		
		else if (logType.equals("203")) 
			logName = "兑换礼品(不扣积分)";				
		else if (logType.equals("211")) 
			logName = "取消兑换礼品";	
		//个人加分
		else if (logType.equals("220")) 
			logName = "每日签到";		
		else if (logType.equals("221")) 
			logName = "图书预约未取";	
		else if (logType.equals("222")) 
			logName = "证满一年加分";		
		else if (logType.equals("223")) 
			logName = "分享浏览加分";	
		else if (logType.equals("224")) 
			logName = "强制冻结扣分";
		else if (logType.equals("225"))
			logName = "阅读活动";
		else if (logType.equals("226"))
			logName = "留言分享浏览";
		else if (logType.equals("227"))
			logName = "邀请参加加分";
		// Note that these codes are separate from the integer system-log types of
		// `getSystemLogName`; "201" here and 201 there carry different labels.
		return logName;
	}
	
	//根据馆代码求图书馆名称，未匹配时返回馆代码
	public static String getZJLibraryName(String libraryId)
	{
		// Null and empty codes both fall back to "0101", so the method never returns an empty
		// name.
		if (libraryId == null)
			libraryId = "";
		if (libraryId.length() == 0)
			libraryId = "0101";
		// The code itself is the default result, so an unmatched code such as "9999" is returned
		// unchanged.
		String name = libraryId;
		if (libraryId.equals("0101"))
			name = "浙江图书馆";
		else if (libraryId.equals("0102"))
			name = "杭州图书馆（含少儿）";
		else if (libraryId.equals("0103"))
			name = "杭州下城区图书馆";
		else if (libraryId.equals("0104"))
			name = "杭州江干区图书馆";
		else if (libraryId.equals("0105"))
			name = "杭州拱墅区图书馆";
		else if (libraryId.equals("0106"))
			name = "杭州西湖区图书馆";
		else if (libraryId.equals("0107"))
			name = "杭州滨江区图书馆";
		else if (libraryId.equals("0108"))
			name = "杭州萧山图书馆";
		else if (libraryId.equals("0109"))
			name = "杭州余杭区图书馆";
		else if (libraryId.equals("0110"))
			name = "杭州桐庐县图书馆";
		else if (libraryId.equals("0111"))
			name = "杭州淳安县图书馆";
		else if (libraryId.equals("0112"))
			name = "杭州建德市图书馆";
		else if (libraryId.equals("0113"))
			name = "杭州富阳市图书馆";
		else if (libraryId.equals("0114"))
			name = "杭州临安市图书馆";
		else if (libraryId.equals("0115"))
			name = "杰拉网咖";
		else if (libraryId.equals("0116"))
			name = "浙大信电";
		else if (libraryId.equals("0201"))
			name = "宁波市图书馆";
		else if (libraryId.equals("0202"))
			name = "宁波海曙区图书馆";
		else if (libraryId.equals("0203"))
			name = "宁波江东区图书馆";
		else if (libraryId.equals("0204"))
			name = "宁波江北区图书馆";
		else if (libraryId.equals("0205"))
			name = "宁波镇海区图书馆";
		else if (libraryId.equals("0206"))
			name = "宁波北仑区图书馆";
		else if (libraryId.equals("0207"))
			name = "宁波宁波大学园区、鄞州区";
		else if (libraryId.equals("0208"))
			name = "宁波余姚市图书馆";
		else if (libraryId.equals("0209"))
			name = "宁波慈溪市图书馆";
		else if (libraryId.equals("0210"))
			name = "宁波奉化市图书馆";
		else if (libraryId.equals("0211"))
			name = "宁波宁海县图书馆";
		else if (libraryId.equals("0212"))
			name = "宁波象山县图书馆";	
		else if (libraryId.equals("0301"))
			name = "温州市图书馆";
		else if (libraryId.equals("0302"))
			name = "温州市少年儿童图书馆";
		else if (libraryId.equals("0303"))
			name = "温州鹿城区图书馆";
		else if (libraryId.equals("0304"))
			name = "温州龙湾区图书馆";
		else if (libraryId.equals("0305"))
			name = "温州瓯海区图书馆";
		else if (libraryId.equals("0306"))
			name = "温州乐清市图书馆";
		else if (libraryId.equals("0307"))
			name = "温州瑞安市图书馆";
		else if (libraryId.equals("0308"))
			name = "温州永嘉县图书馆";
		else if (libraryId.equals("0309"))
			name = "温州洞头县图书馆";
		else if (libraryId.equals("0310"))
			name = "温州文成县图书馆";
		else if (libraryId.equals("0311"))
			name = "温州平阳县图书馆";
		else if (libraryId.equals("0312"))
			name = "温州泰顺县图书馆";
		else if (libraryId.equals("0313"))
			name = "温州苍南县图书馆";
		else if (libraryId.equals("0401"))
			name = "湖州市图书馆";
		else if (libraryId.equals("0402"))
			name = "湖州南浔区图书馆";
		else if (libraryId.equals("0403"))
			name = "湖州德清县图书馆";
		else if (libraryId.equals("0404"))
			name = "湖州安吉图书馆";
		else if (libraryId.equals("0405"))
			name = "湖州长兴图书馆";
		else if (libraryId.equals("0501"))
			name = "嘉兴市图书馆";
		else if (libraryId.equals("0502"))
			name = "嘉兴秀洲区图书馆";
		else if (libraryId.equals("0503"))
			name = "嘉兴嘉善县图书馆";
		else if (libraryId.equals("0504"))
			name = "嘉兴平湖市图书馆";
		else if (libraryId.equals("0505"))
			name = "嘉兴海盐张元济图书馆";
		else if (libraryId.equals("0506"))
			name = "嘉兴海宁市图书馆";
		else if (libraryId.equals("0507"))
			name = "嘉兴桐乡市图书馆";
		else if (libraryId.equals("0601"))
			name = "绍兴市图书馆";
		else if (libraryId.equals("0602"))
			name = "绍兴越城区图书馆";
		else if (libraryId.equals("0603"))
			name = "绍兴柯桥区图书馆";
		else if (libraryId.equals("0604"))
			name = "绍兴上虞区图书馆";
		else if (libraryId.equals("0605"))
			name = "绍兴诸暨市图书馆";
		else if (libraryId.equals("0606"))
			name = "绍兴嵊州市图书馆";
		else if (libraryId.equals("0607"))
			name = "绍兴新昌县图书馆";
		else if (libraryId.equals("0701"))
			name = "金华市图书馆";
		else if (libraryId.equals("0702"))
			name = "金华艾青纪念馆、少儿馆";
		else if (libraryId.equals("0703"))
			name = "金华婺城区图书馆";
		else if (libraryId.equals("0704"))
			name = "金华兰溪市图书馆";
		else if (libraryId.equals("0705"))
			name = "金华东阳市图书馆";
		else if (libraryId.equals("0706"))
			name = "金华义乌市图书馆";
		else if (libraryId.equals("0707"))
			name = "金华永康市图书馆";
		else if (libraryId.equals("0708"))
			name = "金华浦江县图书馆";
		else if (libraryId.equals("0709"))
			name = "金华武义县图书馆";
		else if (libraryId.equals("0710"))
			name = "金华磐安县图书馆";
		else if (libraryId.equals("0801"))
			name = "衢州市图书馆";
		else if (libraryId.equals("0802"))
			name = "衢州柯城区图书馆";
		else if (libraryId.equals("0803"))
			name = "衢州衢江区图书馆";
		else if (libraryId.equals("0804"))
			name = "衢州龙游县图书馆";
		else if (libraryId.equals("0805"))
			name = "衢州江山市图书馆";
		else if (libraryId.equals("0806"))
			name = "衢州常山县图书馆";
		else if (libraryId.equals("0807"))
			name = "衢州开化县图书馆";
		else if (libraryId.equals("0901"))
			name = "深夜读书馆";
		else if (libraryId.equals("0902"))
			name = "舟山市图书馆";
		else if (libraryId.equals("0903"))
			name = "舟山普陀区图书馆";
		else if (libraryId.equals("0904"))
			name = "舟山岱山县图书馆";
		else if (libraryId.equals("0905"))
			name = "舟山嵊泗县图书馆";
		else if (libraryId.equals("1001"))
			name = "台州市图书馆";
		else if (libraryId.equals("1002"))
			name = "台州椒江区图书馆";
		else if (libraryId.equals("1003"))
			name = "台州黄岩区图书馆";
		else if (libraryId.equals("1004"))
			name = "台州路桥区图书馆";
		else if (libraryId.equals("1005"))
			name = "台州临海市图书馆";
		else if (libraryId.equals("1006"))
			name = "台州温岭市图书馆";
		else if (libraryId.equals("1007"))
			name = "台州玉环县图书馆";
		else if (libraryId.equals("1008"))
			name = "台州天台县图书馆";
		else if (libraryId.equals("1009"))
			name = "台州仙居县图书馆";
		else if (libraryId.equals("1010"))
			name = "台州三门县图书馆";
		else if (libraryId.equals("1101"))
			name = "丽水市图书馆";
		else if (libraryId.equals("1102"))
			name = "丽水龙泉市图书馆";
		else if (libraryId.equals("1103"))
			name = "丽水青田县图书馆";
		else if (libraryId.equals("1104"))
			name = "丽水云和县图书馆";
		else if (libraryId.equals("1105"))
			name = "丽水庆元县图书馆";
		else if (libraryId.equals("1106"))
			name = "丽水缙云县图书馆";
		else if (libraryId.equals("1107"))
			name = "丽水遂昌县图书馆";
		else if (libraryId.equals("1108"))
			name = "丽水松阳县图书馆";
		else if (libraryId.equals("1109"))
			name = "丽水景宁畲族自治县图书馆";			
		// Matching is exact and case-sensitive on four-character codes; no trimming is done, so
		// surrounding spaces make a code unmatched.
		return name;
	}
	
	/**
	 * 求系统日志得具体名称 
	 */
	public static String getSystemLogName(int logType)
	{
		// Maps an integer system-log type to its label; `changeRdscore` writes type 201, shown
		// here as the reader-freeze label.
		String name = "";
		switch(logType)
		{
			case 10:                        //登录系统
				name = "登录系统";	
				break;		
			case 11:                        //退出系统
				name = "退出系统";	
				break;		
			case 100:                       //添加分馆积分参数
				name = "添加分馆积分参数";	
				break;					
			case 101:                       //修改分馆积分参数
				name = "修改分馆积分参数";	
				break;		
			case 102:                       //删除分馆积分参数
				name = "删除分馆积分参数";	
				break;			
			case 105:                       //添加积分头衔名称
				name = "添加积分头衔名称";	
				break;		
			case 106:                       //修改积分头衔名称
				name = "修改积分头衔名称";	
				break;		
			case 107:                       //删除积分头衔名称
				name = "删除积分头衔名称";	
				break;					
			case 110:                       //添加活动分类名称
				name = "添加活动分类名称";	
				break;					
			case 111:                       //修改活动分类名称
				name = "修改活动分类名称";	
				break;											
			case 112:                       //删除活动分类名称
				name = "删除活动分类名称";	
				break;		
			case 115:                       //添加礼品分类名称
				name = "添加礼品分类名称";	
				break;					
			case 116:                       //修改礼品分类名称
				name = "修改礼品分类名称";	
				break;											
			case 117:                       //删除礼品分类名称
				name = "删除礼品分类名称";	
				break;			
			case 120:                       //添加科室名称
				name = "添加科室名称";	
				break;				
			case 121:                       //修改科室名称
				name = "修改科室名称";	
				break;											
			case 122:                       //删除科室名称
				name = "删除科室名称";	
				break;		
			case 125:                       //添加活动日期时间段
				name = "添加活动日期时间段";	
				break;					
			case 126:                       //修改活动日期时间段
				name = "修改活动日期时间段";	
				break;											
			case 127:                       //删除活动日期时间段
				name = "删除活动日期时间段";	
				break;
			case 130:                       //添加加扣分项目名称
				name = "添加加扣分项目名称";	
				break;					
			case 131:                       //修改加扣分项目名称
				name = "修改加扣分项目名称";	
				break;											
			case 132:                       //删除加扣分项目名称
				name = "删除加扣分项目名称";	
				break;
			case 135:                      //修改用户权限
				name = "修改用户权限";	
				break;			
			case 140:                       //添加活动信息
				name = "添加活动信息";	
				break;					
			case 141:                       //修改活动信息
				name = "修改活动信息";	
				break;											
			case 142:                       //删除活动信息
				name = "删除活动信息";	
				break;										
			case 145:                       //报名登记
				name = "报名登记";	
				break;					
			case 146:                       //活动选岗
				name = "活动选岗";	
				break;		
			case 147:                       //删除报名记录
				name = "删除报名记录";	
				break;					
			case 148:                       //报名确认
				name = "报名确认";	
				break;		
			case 149:                       //报名撤消
				name = "报名撤消";	
				break;
			case 150:                       //Email通知
				name = "Email通知";	
				break;	
			case 151:                       //报名拒绝
				name = "报名拒绝";	
				break;																			
			case 155:                       //活动签到
				name = "活动签到";	
				break;
			case 156:                       //签到发送电子票
				name = "签到发送电子票";	
				break;					
            case 157:                       //批处理考勤
				name = "批处理考勤";	
				break;
			case 158:                       //批处理签出时间
				name = "批处理签出时间";	
				break;										
			case 160:                       //修改活动成绩
				name = "修改活动成绩";	
				break;					
			case 165:                       //活动补充加分
				name = "活动补充加分";	
				break;
			case 166:                       //删除积分日志
				name = "删除积分日志";	
				break;					
			case 167:                       //手工加分
				name = "手工加分";	
				break;
			case 168:                       //手工扣分
				name = "手工扣分";	
				break;																					
			case 170:                       //删除活动评论
				name = "删除活动评论";	
				break;
			case 171:                       //审核活动评论
				name = "审核活动评论";	
				break;							
			case 175:                       //添加礼品信息
				name = "添加礼品信息";	
				break;					
			case 176:                       //修改礼品信息
				name = "修改礼品信息";	
				break;											
			case 177:                       //删除礼品信息
				name = "删除礼品信息";	
				break;	
            case 178:                       //删除礼品图片
				name = "删除礼品图片";	
				break;											
			case 180:                       //添加礼品兑换记录
				name = "添加礼品兑换记录";	
				break;	
			case 181:                       //删除礼品兑换记录
				name = "删除礼品兑换记录";	
				break;		
			case 182:                       //领取礼品
				name = "领取礼品";	
				break;						
			case 184:                       //发送微信
				name = "发送微信";	
				break;
			case 185:                       //创建电子票
				name = "创建电子票";	
				break;					
			case 186:                       //修改电子票
				name = "修改电子票";	
				break;											
			case 187:                       //删除电子票
				name = "删除电子票";	
				break;
			case 188:                       //发送电子票
				name = "发送电子票";	
				break;
			case 189:                       //发送短信
				name = "发送短信";	
				break;
			case 190:                       //删除短信
				name = "删除短信";	
				break;
			case 191:                       //删除微信
				name = "删除微信";	
				break;
			case 195:                       //审核注册读者
				name = "审核注册读者";	
				break;					
			case 196:                       //撤消审核读者
				name = "撤消审核读者";	
				break;											
			case 197:                       //修改注册读者
				name = "修改注册读者";	
				break;		
			case 198:                       //删除注册读者
				name = "删除注册读者";	
				break;							
			case 200:                       //解冻读者
				name = "解冻读者";	
				break;					
			case 201:                       //冻结读者
				name = "冻结读者";	
				break;
            case 211:                       //活动签出
				name = "活动签出";	
				break;	
			case 212:                       //修改签出时间
				name = "修改签出时间";	
				break;	
			case 220:                       //删除考勤不良记录
				name = "删除考勤不良记录";	
				break;
			case 221:                       //删除信用不良记录
				name = "删除信用不良记录";	
				break;	
			case 222:                       //删除读者黑名单
				name = "删除读者黑名单";	
				break;																							
			case 230:                       //修改不良信用规则参数
				name = "修改不良信用规则参数";	
				break;	
			case 231:                       //修改黑名单规则参数
				name = "修改黑名单规则参数";	
				break;				
			case 240:                       //活动抽奖
				name = "活动抽奖";	
				break;
			case 241:                       //删除抽奖记录
				name = "删除抽奖记录";	
				break;					
			case 244:                       //活动礼品领取登记
				name = "活动礼品领取登记";	
				break;
			case 245:                       //删除活动礼品领取登记
				name = "删除活动礼品领取登记";	
				break;
			case 255:                       //审核注册志愿者
				name = "审核注册志愿者";	
				break;					
			case 256:                       //撤消审核志愿者
				name = "撤消审核志愿者";	
				break;											
			case 257:                       //删除注册志愿者
				name = "删除注册志愿者";	
				break;				
			case 300:                       //活动短信通知
				name = "活动短信通知";	
				break;					
			case 301:                       //活动Email通知
				name = "活动Email通知";	
				break;	
			case 320:                       //取回密码
				name = "取回密码";	
				break;
			case 321:                       //增加活动名额
				name = "增加活动名额";	
				break;
			case 322:                       //删除签到留言
				name = "删除签到留言";	
				break;	
		    case 323:                       //审核签到留言
				name = "审核签到留言";	
				break; 
			case 324:                       //撤消审核签到留言
				name = "撤消审核签到留言";	
				break;	
			case 325:                       //删除上传图片
				name = "删除上传图片";	
				break;	
			// Any type not listed, including 0 or a negative number, gives the unknown-type label,
			// so the result is never empty.
			default:                        //未知
				name = "未知类型";	
				break;														
		}
		// The result is a fixed label; no lookup or I/O is done.
		return  name;
	}
	
	/**
	 * 求管理员的中文名称
	 */
	public static String getAdminChineseName(String adminUser)
	{
		// Starts empty so every failure path returns "" rather than null.
		String chineseName =  "";
		try
		{
			// Any exception, such as an unknown operator, is swallowed and leaves the result "".
			POperatorBean pOperatorBean = DAOFactory.getAdminDAO().getAdminBean_forName(adminUser);
			chineseName = pOperatorBean.getName();
			if (chineseName == null)
			{
				chineseName = "";
			}
		}
		catch(Exception e)
		{
		}
		// A found operator whose name is null also gives "", so callers can concatenate the result
		// without a null check.
		return chineseName;
	}
}
