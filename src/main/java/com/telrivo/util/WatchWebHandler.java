/*
 * Re-sends today's unsent SMS and Weixin notifications for each configured library, and exchanges
 * reader integral (score) logs with a remote server through its /web/syncApi HTTP interface. The
 * two static resend methods each hold a class-wide busy flag, so at most one run per channel works
 * at a time; a sent row moves from state 0 to 1. The sync methods either upload local logs with
 * sync_state 0, or pull logs from the server, apply their score change to a reader, store a local
 * copy, and report the local id and a timestamp mark back. Errors are caught and printed rather
 * than thrown.
 */
package com.telrivo.util;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionSendSmsBean;
import com.telrivo.db.ActionSendWeixinBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralLogBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.smsutil.SmsUtil;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class WatchWebHandler
{
	/**
	 * Used only by the two pull methods; the other methods print to standard output.
	 */
	private static Logger log = (Logger) Logger.getInstance(WatchWebHandler.class);
	/**
	 * Static, so the value set through either accessor is shared by every instance; nothing else
	 * here reads it.
	 */
	private static int dealThreadCount = 0;
	/**
	 * Busy flag for handlerReSendSms. It is read and written only while holding the
	 * WatchWebHandler.class monitor.
	 */
	private static boolean isReSending = false;
	/**
	 * Busy flag for handlerReSendWeixin, guarded the same way as the SMS flag.
	 */
	private static boolean isReSendingWeixin = false;

	public void setDealThreadCount(int dealThreadCount) {
		WatchWebHandler.dealThreadCount = dealThreadCount;
	}

	public int getDealThreadCount() {
		return dealThreadCount;
	}

	// Doubles single quotes so values received from the remote server stay inside the SQL literal
	private static String escapeSql(String value) {
		// Worked example: O'Brien becomes O''Brien. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * A call that arrives while a run is active finds started false, does no work and returns.
	 * Otherwise, for each allowed library, it loads today's state-0 SMS rows oldest first and
	 * sends them one by one. A row is marked sent and a system log is written only when
	 * SmsUtil.sendJMSms returns 1.
	 */
	public static void handlerReSendSms() throws Exception
	{
		boolean started = false;
		// Test and set happen under one lock, so two concurrent callers cannot both see the flag
		// as false.
		synchronized (WatchWebHandler.class) {
			if (!isReSending) {
				isReSending = true;
				started = true;
			}
		}
		try
		{
			if (started)
			{
				String libcode = "";
				// These global values are replaced per library inside the loop.
				String smsServerUrl = NetOfficeConfig.getSmsServerUrl();
				String smsUser = NetOfficeConfig.getSmsUser();
				String smsPassword = NetOfficeConfig.getSmsPassword();
				String curUser = "";
				String mobile = "";
				String content = "";
				
				Timestamp now = DateUtil.getCurrentCNTimestamp();
				// This date string is compared with TO_CHAR(send_time, 'YYYY-MM-DD') below, so
				// rows from earlier days are not retried by this method.
				String today = DateUtil.formatDate(now);
				String libcodeStr = "";
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
				
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				Iterator pLibcodeIter = pLibcodeBeans.iterator();
				while (pLibcodeIter.hasNext()) {
					PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
					String libname = pLibcodeBean.getName();
					libcode = pLibcodeBean.getLibcode();
					if (libcode == null)
						libcode = "";
					// When the configured list splits into no entries, every library is processed.
					// Otherwise a library is skipped unless its code equals one entry exactly; for
					// example, list "A;B" and libcode "B" match at i = 1.
					if (libcodeArray.length > 0) {
						libcodeStr = "";
						boolean isFind = false;
						for (int i = 0; i < libcodeArray.length; i++) {
							libcodeStr = libcodeArray[i];
							if (libcodeStr == null)
								libcodeStr = "";
							if (libcodeStr.equals(libcode)) {
								isFind = true;
								break;
							}
						}
						if (!isFind)
							continue;
					}
					try
					{
						// The globals are reloaded before the per-library lookup, so if the lookup
						// or the bean access throws, the swallowed exception leaves these global
						// values in use.
						smsServerUrl = NetOfficeConfig.getSmsServerUrl();
						smsUser = NetOfficeConfig.getSmsUser();
						smsPassword = NetOfficeConfig.getSmsPassword();
						ActionConfigBean actionConfigBean = ConfigCache.getInstance().getActionConfigBean(libcode);
						smsServerUrl = actionConfigBean.getSmsServerUrl();
						smsUser = actionConfigBean.getSmsUser();
						smsPassword = actionConfigBean.getSmsPassword();
						if (smsServerUrl == null)
							smsServerUrl = "";
						if (smsUser == null)
							smsUser = "";
						if (smsPassword == null)
							smsPassword = "";
						// If any of the three settings is blank, the library is skipped with a
						// message. The continue applies to the outer library loop.
						if ((smsServerUrl.length() == 0) 
								|| (smsUser.length() == 0)
								|| (smsPassword.length() == 0)) {
							System.out.println("分馆：" + libname + "，短信接入参数没有正确设置!");
							continue;
						}
					}
					catch (Exception e) {
					}
					
					// Successful sends set state to 1, so state 0 selects exactly the rows still
					// waiting to go out today.
					String limit = "libcode = '" + libcode + "' AND TO_CHAR(send_time, 'YYYY-MM-DD') = '" + today + "' AND state = 0";
					// Ordered by send_time ascending so older messages are sent first.
					Collection actionSendSmsBeans = DAOFactory.getActionEticketDAO().getActionSendSmsBeansLimit(0, 100, "send_time", "ASC", limit);
					System.out.println("reSendSms actionSendSmsBeans:" + actionSendSmsBeans.size());
					Iterator smsIter = actionSendSmsBeans.iterator();
					while (smsIter.hasNext()) {
						ActionSendSmsBean actionSendSmsBean = (ActionSendSmsBean)smsIter.next();
						mobile = actionSendSmsBean.getMobile();
						content = actionSendSmsBean.getContent();
						curUser = actionSendSmsBean.getSendUser();
						try
						{
							// A 200 ms pause before each send; a batch of 100 rows therefore takes
							// at least 20 seconds for one library.
							Thread.sleep(200L);
							now = DateUtil.getCurrentCNTimestamp();
							String templateCode = "";
							String systemKey = "";
							// Only when the library name is TJSTCLIB are a template code and
							// system key passed; otherwise both are empty strings.
							if (NetOfficeConfig.getLibraryName().equals("TJSTCLIB"))
							{
								templateCode = "SMS_17";
								systemKey = "INFCNMESSAGECODE";
							}
							
							int num = SmsUtil.sendJMSms(smsServerUrl, smsUser, smsPassword, mobile, content, templateCode, systemKey);
							// Any return value other than 1 leaves the row at state 0, so the next
							// run picks it up again.
							if (num == 1)
							{
								// The row is marked before the system log is written, so a failure
								// while logging does not cause the message to be sent twice.
								DAOFactory.getActionEticketDAO().updateActionSendSms(actionSendSmsBean.getId(), 1);
								
								now = DateUtil.getCurrentCNTimestamp();
								SystemUtil.createSystemLog(libcode, 189, content, curUser, "127.0.0.1", now);
							}
						}
						catch (Exception e) {
							// The catch is per message, so one failed send does not stop the rest
							// of the batch.
							System.out.println("send e:" + e);
						}
					}//end send...
				}
			}
		}
		catch (Exception e) {
			System.out.println("RESEND EXCEPTION:" + e);
		}
		finally {
			// Only the run that set the flag clears it; a call that was turned away cannot release
			// another run's flag.
			if (started) {
				synchronized (WatchWebHandler.class) {
					isReSending = false;
				}
			}
		}
	}

	/**
	 * Same structure and guard as handlerReSendSms, using the Weixin flag. Each allowed library
	 * needs both a message URL and a login token. For each of today's state-0 rows, the stored
	 * JSON is POSTed to the message URL. The row is marked sent only when the reply's
	 * wxStatus.errmsg equals "ok".
	 */
	public static void handlerReSendWeixin() throws Exception
	{
		boolean started = false;
		synchronized (WatchWebHandler.class) {
			if (!isReSendingWeixin) {
				isReSendingWeixin = true;
				started = true;
			}
		}
		try
		{
			if (started)
			{
				String libcode = "";
				String weixinSendMessageUrl = "";
				String token = "";
				String smsContent = "";
				String contentJson = "";
				String curUser = "";
				
				Timestamp now = DateUtil.getCurrentCNTimestamp();
				String today = DateUtil.formatDate(now);
				String libcodeStr = "";
				String libraryCodes = NetOfficeConfig.getLibraryCodes();
				String[] libcodeArray = StringUtil.getStringArray(libraryCodes, ";");
				
				Collection pLibcodeBeans = DAOFactory.getPLibcode().getBeans();
				Iterator pLibcodeIter = pLibcodeBeans.iterator();
				while (pLibcodeIter.hasNext()) {
					PLibcodeBean pLibcodeBean = (PLibcodeBean)pLibcodeIter.next();
					String libname = pLibcodeBean.getName();
					libcode = pLibcodeBean.getLibcode();
					if (libcode == null)
						libcode = "";
					if (libcodeArray.length > 0) {
						libcodeStr = "";
						boolean isFind = false;
						for (int i = 0; i < libcodeArray.length; i++) {
							libcodeStr = libcodeArray[i];
							if (libcodeStr == null)
								libcodeStr = "";
							if (libcodeStr.equals(libcode)) {
								isFind = true;
								break;
							}
						}
						if (!isFind)
							continue;
					}
					try
					{
						// Cleared for every library so one library's URL and token never carry
						// over to the next.
						weixinSendMessageUrl = "";
						token = "";
						ActionConfigBean actionConfigBean = ConfigCache.getInstance().getActionConfigBean(libcode);
						weixinSendMessageUrl = actionConfigBean.getWeixinSendMessageUrl();
						token = actionConfigBean.getWeixinLoginToken();
						if (weixinSendMessageUrl == null)
							weixinSendMessageUrl = "";
						if (token == null)
							token = "";
						if ((weixinSendMessageUrl.length() == 0) 
								|| (token.length() == 0)) {
							System.out.println("分馆：" + libname + "，微信催送接入参数没有正确设置!");
							continue;
						}
					}
					catch (Exception e) {
					}
					
					String limit = "libcode = '" + libcode + "' AND TO_CHAR(send_time, 'YYYY-MM-DD') = '" + today + "' AND state = 0";
					Collection actionSendWeixinBeans = DAOFactory.getActionEticketDAO().getActionSendWeixinBeansLimit(0, 100, "send_time", "ASC", limit);
					System.out.println("reSendSms actionSendWeixinBeans:" + actionSendWeixinBeans.size());
					Iterator smsIter = actionSendWeixinBeans.iterator();
					while (smsIter.hasNext()) {
						ActionSendWeixinBean actionSendSmsBean = (ActionSendWeixinBean)smsIter.next();
						smsContent = actionSendSmsBean.getContent();
						contentJson = actionSendSmsBean.getContentJson();
						curUser = actionSendSmsBean.getSendUser();
						// A missing JSON body is sent as an empty string rather than null.
						if (contentJson == null) contentJson = "";
						try
						{
							Thread.sleep(200L);
							now = DateUtil.getCurrentCNTimestamp();
							String tokenUrl = weixinSendMessageUrl + "&token=" + token;
							
							String returnJson = HttpClientUtil.postJsonContent(weixinSendMessageUrl, contentJson);
							// If the reply is not JSON or lacks wxStatus or errmsg, json-lib
							// throws. The catch below prints it and the row stays at state 0.
							net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(returnJson);
							net.sf.json.JSONObject wxStatusObject = jsonObject.getJSONObject("wxStatus");
							String errmsg = wxStatusObject.getString("errmsg");
							if (errmsg == null) errmsg = "";
							if (errmsg.equals("ok")) {
								DAOFactory.getActionEticketDAO().updateActionSendWeixin(actionSendSmsBean.getId(), 1);
								
								now = DateUtil.getCurrentCNTimestamp();
								// As with SMS, the row update comes before the system log entry.
								SystemUtil.createSystemLog(libcode, 184, smsContent, curUser, "127.0.0.1", now);
							}
						}
						catch (Exception e) {
							System.out.println("send wexin e:" + e);
						}
					}//end send...
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("RESEND WEIXIN EXCEPTION:" + e);
		} finally {
			if (started) {
				synchronized (WatchWebHandler.class) {
					isReSendingWeixin = false;
				}
			}
		}
	}

	/**
	 * Uploads up to 1000 local logs with sync_state 0, oldest create_time first, one addLog GET
	 * request per log. The request carries the configured SMS credentials and the log fields as
	 * query parameters. Only a reply whose state value is "1" marks the log as synced. Failures
	 * leave it at 0, so it is uploaded again on a later call.
	 */
	public void syncLocalLogToServer(String libcode, String otherSystemUrl)
	{
		String smsUser = NetOfficeConfig.getSmsUser();
		String smsPassword = NetOfficeConfig.getSmsPassword();
		String rdname = "";
		String content = "";
		String datetime = "";
		String createTimeMark = "";
		String libraryCodes2 = NetOfficeConfig.getLibraryCodes2();
		String url = "";
		String returnXml = "";
		String state = "";
		try
		{
			System.out.println("LocalLogToServer ...");
			String limit = "sync_state = 0";
			libraryCodes2.length();
			System.out.println("LocalLogToServer limit:" + limit);
			Collection integralLogBeans = DAOFactory.getIntegralLogDAO().getBeansByLimit(0, 1000, "create_time", "ASC", limit);
			System.out.println("LocalLogToServer integralLogBeans SIZE: " + integralLogBeans.size());
			Iterator logIter = integralLogBeans.iterator();
			while (logIter.hasNext())
			{
				IntegralLogBean logBean = (IntegralLogBean)logIter.next();
				rdname = logBean.getRdname();
				content = logBean.getContent();
				if (rdname == null) rdname = "";
				if (content == null) content = "";
				// Only rdname and content are URL-encoded; every other field is concatenated into
				// the query string as is.
				rdname = URLEncoder.encode(rdname, "UTF-8");
				content = URLEncoder.encode(content, "UTF-8");
				
				Timestamp now2 = DateUtil.getCurrentCNTimestamp();
				// The current time is used when the log has no create time.
				if (logBean.getCreateTime() != null)
					now2 = logBean.getCreateTime();
				datetime = DateUtil.formatTime(now2);
				// The space between the date and time parts is replaced with %20 to keep the query
				// valid, e.g. "day time" becomes "day%20time". If the formatted value has no
				// space, timeArray[1] throws outside the per-log try, and the outer catch ends the
				// whole run.
				String[] timeArray = StringUtil.getStringArray(datetime, " ");
				datetime = timeArray[0] + "%20" + timeArray[1];
				try
				{
					System.out.println("LocalLogToServer logBean.getRdid():" + logBean.getRdid());
					Timestamp now = DateUtil.getCurrentCNTimestamp();
					// Epoch milliseconds of the upload, sent as syncRemark and stored locally by
					// changeSyncState, so both sides carry the same mark.
					createTimeMark = String.valueOf(now.getTime());
					url = otherSystemUrl + "/web/syncApi?cmd=addLog&user=" + smsUser + "&password=" + smsPassword + "&libcode=" + libcode + "&rdid=" + logBean.getRdid() +
						"&rdname=" + rdname + 
						"&id=" + logBean.getId() +
						"&readerFlag=" + logBean.getReaderFlag() +
						"&logType=" + logBean.getLogType() +
						"&actionId=" + logBean.getActionId() +
						"&score=" + logBean.getScores() +
						"&content=" + content + 
						"&createUser=" + logBean.getCreateUser() +
						"&createTime=" + datetime +
						"&syncRemark=" + createTimeMark;
					returnXml = HttpClientUtil.getHttpContent(url);
					System.out.println("LocalLogToServer returnXml:" + returnXml);
					state = XmlUtil.getReturnSateValue(returnXml);
					System.out.println("LocalLogToServer state:" + state);
					if (state.equals("1")) {
						// Passing the log's own id as its sync id gives uploaded logs sync_id
						// equal to id, which the pull methods' local lookup excludes.
						DAOFactory.getIntegralLogDAO().changeSyncState(
								logBean.getId(), logBean.getId(), createTimeMark);
					}
				}
				catch (Exception e)
				{
					// Caught per log, so one failed upload does not stop the remaining logs.
					System.out.println("LocalLogToServer exception1:" + e);
				}
			}//end while
			
			return;
		}
		catch (Exception e)
		{
			System.out.println("LocalLogToServer exception:" + e);
			return;
		}
	}
	
	/**
	 * Pulls this library's new logs from the server and, for each one, first checks whether it was
	 * already applied locally. If it was, only the sync state is reported again. If not, the
	 * reader's score is adjusted, a local copy is created with sync_id set to the server id and a
	 * fresh mark, and the new local id and mark are reported back with changeLogSyncState.
	 */
	public void syncServerCurrentLibcodeLog(String libcode, String otherSystemUrl)
	{
		String rdid = "";
		String smsUser = NetOfficeConfig.getSmsUser();
		String smsPassword = NetOfficeConfig.getSmsPassword();
		String createTimeMark = "";
		Collection integralLogBeans = new ArrayList();
		
		try {
			String url = otherSystemUrl + "/web/syncApi?cmd=getNewLogs&user=" + smsUser + "&password=" + smsPassword + "&libcode=" + libcode;
			String returnXml = HttpClientUtil.getHttpContent(url);
			System.out.println("get sms url");
			
			// An empty reply leaves the empty list in place, so the loop below does nothing.
			if (returnXml.length() > 0) {
				integralLogBeans = XmlUtil.getIntegralLogBeans(returnXml);
				log.info("handlerSmsRequest 接收数量:" + integralLogBeans.size());
			}
			Iterator logIter = integralLogBeans.iterator();
			while (logIter.hasNext())
			{
				IntegralLogBean logBean = (IntegralLogBean)logIter.next();
				int id = logBean.getId();
				rdid = logBean.getRdid();
				int scores = logBean.getScores();
				int syncId = logBean.getSyncId();
				int readerFlag = logBean.getReaderFlag();
				String syncRemark = logBean.getSyncRemark();
				if (syncRemark == null) syncRemark = "";
				syncRemark = syncRemark.trim();
				
				System.out.println("log content:" + logBean.getContent());
				
				boolean isFind = false;
				if ((syncId == 0) || (syncRemark.length() == 0)) {
					isFind = false;
					// 服务端未记下同步状态时，查本地是否已按该日志加过积分（本地日志上传后 sync_id 等于自身 id，不算在内）；
					// 找到则给本地记录换上新的同步标记，再通知服务端
					String limit = "libcode = '" + escapeSql(libcode) + "' AND rdid = '" + escapeSql(rdid) + "' AND sync_id = " + id + " AND sync_id <> id";
					Iterator localIter = DAOFactory.getIntegralLogDAO().getBeansByLimit(0, 1, "id", "ASC", limit).iterator();
					if (localIter.hasNext()) {
						syncId = ((IntegralLogBean)localIter.next()).getId();
						syncRemark = String.valueOf(DateUtil.getCurrentCNTimestamp().getTime());
						DAOFactory.getIntegralLogDAO().changeSyncState(syncId, id, syncRemark);
						isFind = true;
					}
				}
				else {
					// The server already holds a mark, so a local row with this rdid, sync_id
					// equal to the server id and that same remark means the log was applied. This
					// query does not filter by libcode.
					String limit = "rdid = '" + escapeSql(rdid) + "' AND sync_id = " + id + " AND sync_remark = '" + escapeSql(syncRemark) + "'";
					int count = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(limit);
					if (count != 0) isFind = true;
				}
				
				// Already-applied logs only have their state re-sent and are skipped, so their
				// score is not changed a second time.
				if (isFind) {
					try {
						url = otherSystemUrl + "/web/syncApi?cmd=changeLogSyncState&user=" + smsUser + "&password=" + smsPassword + "&id=" + id +
							"&syncId=" + syncId + "&syncRemark=" + syncRemark;
						returnXml = HttpClientUtil.getHttpContent(url);
						System.out.println("changeLogSyncState1 ：" + returnXml);
					} catch (Exception e) {
						// Whether or not the notice succeeds, the log is skipped. If it failed,
						// the server's fields stay unset, and the local lookup finds the row again
						// on the next run.
						continue;
					}
					continue;
				}
				
				// Positive scores are passed as is. readerFlag 1 selects the reader DAO; any other
				// value selects the temporary reader DAO.
				if (scores > 0) {
					try
					{
						if (readerFlag == 1)
							DAOFactory.getReaderDAO().updateReaderScore(rdid, scores);
						else
							DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, scores);
					}
					catch (Exception e)
					{
						System.out.println("updateReaderScore1:" + e);
					}
				} else {
					int rdscore = CommonUtil.getReaderScore(rdid);
					int newScore = scores;
					// A deduction is capped at the reader's current score. For example, rdscore 30
					// and scores -50 gives newScore -30, while rdscore 80 keeps -50.
					if (rdscore < Math.abs(newScore)) {
						newScore = -rdscore;							
					}

					try
					{
						if (readerFlag == 1)
							DAOFactory.getReaderDAO().updateReaderScore(rdid, newScore);
						else
							DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, newScore);
					}
					catch (Exception e)
					{
						System.out.println("updateReaderScore:" + e);
					}
				}
				
				try
				{
					Timestamp now = DateUtil.getCurrentCNTimestamp();
					// Epoch-millisecond mark that, together with rdid, is used just below to find
					// the row createSync inserts.
					createTimeMark = String.valueOf(now.getTime());
					
					// The copy is stored under this method's libcode parameter, with the server id
					// as its sync id and the new mark as its remark.
					DAOFactory.getIntegralLogDAO().createSync(
							libcode,
							logBean.getRdid(),
							logBean.getRdname(),
							logBean.getReaderFlag(),
							logBean.getLogType(),
							logBean.getActionId(),
							scores,
							logBean.getContent(),
							logBean.getCreateUser(),
							logBean.getCreateIp(),
							logBean.getCreateTime(),
							id,
							createTimeMark,
							1);

					System.out.println("rdid:" + logBean.getRdid() + ",content:" + logBean.getContent());

					try {
						IntegralLogBean bean = DAOFactory.getIntegralLogDAO().getBeanByRemark(rdid, createTimeMark);
						int syncId2 = bean.getId();
						System.out.println("syncId2:" + syncId2);
						
						url = otherSystemUrl + "/web/syncApi?cmd=changeLogSyncState&user=" + smsUser + "&password=" + smsPassword + "&id=" + id +
							"&syncId=" + syncId2 + "&syncRemark=" + createTimeMark;
						returnXml = HttpClientUtil.getHttpContent(url);
						System.out.println("changeLogSyncState ：" + returnXml);
					} catch (Exception e) { }
				}
				catch (Exception e) {
					System.out.println("create local log exception:" + e);
				}
			}//end while
		} catch (Exception e) {
			log.error("向短信服务端发送请求发生错误：" + e.toString());
		}		
	}
	
	/**
	 * Same flow as syncServerCurrentLibcodeLog, but it fetches with getOtherNewLogs. The local
	 * lookup and the stored copy use each log's own libcode instead of the libcode parameter.
	 */
	public void syncServerOtherLibcodeLog(String libcode, String otherSystemUrl) {
		String rdid = "";
		String smsUser = NetOfficeConfig.getSmsUser();
		String smsPassword = NetOfficeConfig.getSmsPassword();
		String createTimeMark = "";
		Collection integralLogBeans = new ArrayList();
		
		try {
			String url = otherSystemUrl + "/web/syncApi?cmd=getOtherNewLogs&user=" + smsUser + "&password=" + smsPassword + "&libcode=" + libcode;
			String returnXml = HttpClientUtil.getHttpContent(url);
			
			Timestamp now11 = DateUtil.getCurrentCNTimestamp();
			System.out.println(DateUtil.formatTime(now11) + " get syncServerOtherLibcodeLog url");
			// The whole server reply is logged before it is parsed.
			log.info("SMS XML :" + returnXml);
			if (returnXml.length() > 0) {
				integralLogBeans = XmlUtil.getIntegralLogBeans(returnXml);
				log.info("syncServerOtherLibcodeLog 接收数量:" + integralLogBeans.size());
			}
			
			Iterator logIter = integralLogBeans.iterator();
			while (logIter.hasNext())
			{
				IntegralLogBean logBean = (IntegralLogBean)logIter.next();
				int id = logBean.getId();
				rdid = logBean.getRdid();
				int scores = logBean.getScores();
				int syncId = logBean.getSyncId();
				// This libcode, not the parameter, keys the local duplicate check and the
				// createSync record for this log.
				String otherLibcode = logBean.getLibcode();
				int readerFlag = logBean.getReaderFlag();
				String syncRemark = logBean.getSyncRemark();
				if (syncRemark == null) syncRemark = "";
				syncRemark = syncRemark.trim();
				
				System.out.println("syncServerOtherLibcodeLog log content:" + logBean.getContent());
				
				boolean isFind = false;
				if ((syncId == 0) || (syncRemark.length() == 0)) {
					isFind = false;
					// 服务端未记下同步状态时，查本地是否已按该日志加过积分（本地日志上传后 sync_id 等于自身 id，不算在内）；
					// 找到则给本地记录换上新的同步标记，再通知服务端
					String limit = "libcode = '" + escapeSql(otherLibcode) + "' AND rdid = '" + escapeSql(rdid) + "' AND sync_id = " + id + " AND sync_id <> id";
					Iterator localIter = DAOFactory.getIntegralLogDAO().getBeansByLimit(0, 1, "id", "ASC", limit).iterator();
					if (localIter.hasNext()) {
						syncId = ((IntegralLogBean)localIter.next()).getId();
						syncRemark = String.valueOf(DateUtil.getCurrentCNTimestamp().getTime());
						DAOFactory.getIntegralLogDAO().changeSyncState(syncId, id, syncRemark);
						isFind = true;
					}
				}
				else {
					String limit = "rdid = '" + escapeSql(rdid) + "' AND sync_id = " + id + " AND sync_remark = '" + escapeSql(syncRemark) + "'";
					int count = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(limit);
					if (count != 0) isFind = true;
				}
				
				if (isFind) {
					try {
						url = otherSystemUrl + "/web/syncApi?cmd=changeLogSyncState&user=" + smsUser + "&password=" + smsPassword + "&id=" + id +
							"&syncId=" + syncId + "&syncRemark=" + syncRemark;
						returnXml = HttpClientUtil.getHttpContent(url);
						System.out.println("changeLogSyncState1 ：" + returnXml);
					} catch (Exception e) {
						continue;
					}
					continue;
				}

				if (scores > 0) {
					try
					{
						if (readerFlag == 1)
							DAOFactory.getReaderDAO().updateReaderScore(rdid, scores);
						else
							DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, scores);
					}
					catch (Exception e)
					{
						System.out.println("updateReaderScore1:" + e);
					}
				} else {
					int rdscore = CommonUtil.getReaderScore(rdid);
					int newScore = scores;
					// Same cap as in the current-library pull: a deduction never takes the score
					// below what CommonUtil.getReaderScore reports.
					if (rdscore < Math.abs(newScore)) {
						newScore = -rdscore;							
					}

					try
					{
						if (readerFlag == 1)
							DAOFactory.getReaderDAO().updateReaderScore(rdid, newScore);
						else
							DAOFactory.getTmpReaderDAO().updateReaderScore(rdid, newScore);
					}
					catch (Exception e)
					{
						System.out.println("updateReaderScore:" + e);
					}
				}
				
				try
				{
					Timestamp now = DateUtil.getCurrentCNTimestamp();
					createTimeMark = String.valueOf(now.getTime());
					
					DAOFactory.getIntegralLogDAO().createSync(
							otherLibcode,
							logBean.getRdid(),
							logBean.getRdname(),
							logBean.getReaderFlag(),
							logBean.getLogType(),
							logBean.getActionId(),
							scores,
							logBean.getContent(),
							logBean.getCreateUser(),
							logBean.getCreateIp(),
							logBean.getCreateTime(),
							id,
							createTimeMark,
							1);

					System.out.println("rdid:" + logBean.getRdid() + ",content:" + logBean.getContent());

					try {
						IntegralLogBean bean = DAOFactory.getIntegralLogDAO().getBeanByRemark(rdid, createTimeMark);
						int syncId2 = bean.getId();
						System.out.println("syncId2:" + syncId2);
						
						url = otherSystemUrl + "/web/syncApi?cmd=changeLogSyncState&user=" + smsUser + "&password=" + smsPassword + "&id=" + id +
							"&syncId=" + syncId2 + "&syncRemark=" + createTimeMark;
						returnXml = HttpClientUtil.getHttpContent(url);
						System.out.println("syncServerOtherLibcodeLog changeLogSyncState ：" + returnXml);
					} catch (Exception e2) { }
				}
				catch (Exception e) {
					System.out.println("syncServerOtherLibcodeLog create local log exception:" + e);
				}
			}//end while
		} catch (Exception e) {
			log.error("向短信服务端发送请求发生错误：" + e.toString());
		}
	}
}
