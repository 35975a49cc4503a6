/*
 * Sends a WeChat template reminder to readers who have signed in during the current reading-medal
 * campaign but have not signed in today. It picks one library code and exits early unless four
 * conditions hold: that library's sign-notification setting is nonzero, a medal campaign exists,
 * the current time falls inside the campaign, and a send URL and token are set. It lists reader
 * ids with type-220 integral log entries since the campaign start and skips readers with such an
 * entry for today or tomorrow. For each remaining reader it builds a JSON body, posts it, and
 * stores the sent content with a success flag.
 */
package com.telrivo.job;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionLibcodeConfigBean;
import com.telrivo.db.ActionReadMedalBean;
import com.telrivo.db.ConfigCache;
import com.telrivo.db.DAOFactory;
import com.telrivo.util.CommonUtil;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.HttpClientUtil;
import com.telrivo.util.ReadSpecialUtil;
import com.telrivo.util.StringUtil;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class NotifyWeixinJob implements Job {
	private String validateDate = "";
	private static int count = 0;

	private static Logger log = (Logger) Logger.getInstance(NotifyWeixinJob.class);

	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			System.out.println("NotifyWeixinJob:");
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			String nowStr = DateUtil.formatTime(now);
			String today = DateUtil.formatDate(now);
			String nextDate = DateUtil.getAddDateString(today, 1);

			Collection libcodeConfigBeans = ConfigCache.getInstance().getActionLibcodeConfigBeans();
			String curLibraryCodes = NetOfficeConfig.getLibraryCodes();
			if (curLibraryCodes == null) curLibraryCodes = "";
			String[] curLibraryArray = null;
			String curLibcode = "";
			// 推送接口url
			String weixinSendMessageUrl = "";
			// 微信登录token口令
			String token = "";
			boolean isShowLibcode = false;
			if (curLibraryCodes.length() != 0) {
				// Only the first code of the semicolon-separated list is used, so "A01;B02" gives
				// "A01". With no configured codes, the first cached libcode config is taken
				// instead, and if that collection is empty curLibcode stays empty.
				curLibraryArray = StringUtil.getStringArray(curLibraryCodes, ";");
				if (curLibraryArray.length != 0) {
					curLibcode = curLibraryArray[0];
				}
			} else {
				Iterator configIter = libcodeConfigBeans.iterator();
				if (configIter.hasNext()) {
					ActionLibcodeConfigBean actionConfigBean = (ActionLibcodeConfigBean)configIter.next();
					curLibcode = actionConfigBean.getLibcode();
				}
			}
			System.out.println("NotifyWeixinJob curLibcode:" + curLibcode);
			
			// 0: 关闭 1: 开启
			int isWeixinNotifySign = ConfigUtil.getConfigNumberByName(curLibcode, "isWeixinNotifySign");
			System.out.println("NotifyWeixinJob isWeixinNotifySign:" + isWeixinNotifySign);
			// Only a value of 0 stops the job here; any other number lets it continue.
			if (isWeixinNotifySign == 0) return;
			
			ActionReadMedalBean readMedalBean = ReadSpecialUtil.getActionReadMedalBean(curLibcode);
			
			String medalName = "";
			int medalId = 0;
			String startDate = "";
			String endDate = "";
			int day7Score = 0;
			int day14Score = 0;
			int day21Score = 0;
			int afterDay7Score = 0;
			String remark = "";
			
			if (readMedalBean != null) {
				medalId = readMedalBean.getId();
				medalName = readMedalBean.getName();
				day7Score = readMedalBean.getDay7Score();
				day14Score = readMedalBean.getDay14Score();
				day21Score = readMedalBean.getDay21Score();
				afterDay7Score = readMedalBean.getAfterDay7Score();
				startDate = DateUtil.formatDate(readMedalBean.getStartTime());
				endDate = DateUtil.formatDate(readMedalBean.getEndTime());
				remark = readMedalBean.getContent();
				System.out.println("NotifyWeixinJob startDate:" + startDate);
				System.out.println("NotifyWeixinJob endDate:" + endDate);
				
				// The window is checked against the exact start and end timestamps rather than
				// dates, so on a boundary day a run before the start time or after the end time
				// sends nothing.
				if (now.before(readMedalBean.getStartTime()) || now.after(readMedalBean.getEndTime())) return;
			} else {
				return;
			}
			
			try {
				ActionConfigBean actionConfigBean = ConfigCache.getInstance().getActionConfigBean(curLibcode);
				weixinSendMessageUrl = actionConfigBean.getWeixinSendMessageUrl();
				token = actionConfigBean.getWeixinLoginToken();
				if (weixinSendMessageUrl == null) weixinSendMessageUrl = "";
				if (token == null) token = "";
				if (weixinSendMessageUrl.length() == 0 || token.length() == 0) {
					System.out.println("分馆：" + curLibcode + "，微信催送接入参数没有正确设置!");
					return;
				}
			} catch (Exception ex) {
			}

			// Collects readers with a type-220 entry from midnight of the campaign start date up
			// to now; startDate and nowStr are formatted strings matching the TO_DATE masks.
			String limit = "create_time BETWEEN TO_DATE('" + startDate + " 00:00:00','YYYY-MM-DD HH24:MI:SS')" + " AND TO_DATE('" + nowStr + "','YYYY-MM-DD HH24:MI:SS') AND log_type = '220'";
			
			Vector rdidV = DAOFactory.getIntegralLogDAO().getRdidsByLimit(limit);
			
			String weixinSendTpId = ConfigUtil.getConfigValueByName(curLibcode, "weixinSendTpId");
			String viewUrl = ConfigUtil.getConfigValue(curLibcode, "weixinUploadUrl") + "/wxPresent.do?cmd=viewDateSign";

			System.out.println("NotifyWeixinJob weixinSendTpId:" + weixinSendTpId);
			System.out.println("NotifyWeixinJob viewUrl:" + viewUrl);
			System.out.println("NotifyWeixinJob token:" + (token.length() != 0 ? "******" : ""));
			System.out.println("NotifyWeixinJob weixinSendMessageUrl:" + weixinSendMessageUrl);
			System.out.println("NotifyWeixinJob remark:" + remark);
			System.out.println("NotifyWeixinJob rdid size:" + rdidV.size());
			// Straight double quotes become full-width ones because the text is spliced into a
			// hand-built JSON string, where a bare quote would end the value early.
			remark = remark.replaceAll("\"", "“");
			
			for (int i = 0;i < rdidV.size();i++) {
				String rdid = (String)rdidV.get(i);

				System.out.println("微信推送 rdid：" + rdid);
				
				try {
					// The window runs from today 00:00:00 to 23:59:59 of the next day, so an entry
					// dated today or tomorrow counts as already signed.
					String rdidLimit = "create_time BETWEEN TO_DATE('" + today + " 00:00:00','YYYY-MM-DD HH24:MI:SS')" + " AND TO_DATE('" + nextDate + " 23:59:59','YYYY-MM-DD HH24:MI:SS') AND rdid = '" + toSqlLiteral(rdid) + "' AND log_type = '220'";
					int signNum = DAOFactory.getIntegralLogDAO().getNumberOfBeansByLimit(rdidLimit);
					
					if (signNum != 0) {
						System.out.println("微信推送 rdid：" + rdid + "，今日已经签到，不用推送!");
					} else {
						// Sends are spaced at least 200 ms apart, and now is re-read so the stored
						// record carries the actual send time.
						Thread.sleep(200);
						now = DateUtil.getCurrentCNTimestamp();

						medalName = medalName.replaceAll("\"", "“");
						remark = remark.replaceAll("\"", "“");
						remark = "";
						
						String rdname = "";
						try {
							rdname = CommonUtil.getReaderName(rdid);
						} catch (Exception ex) {
						}
						
						String contentJson = "{\"datalist\":[{\"rdid\":\"" + rdid + "\"," + "\"keyValArr\":{\"first\":\"尊敬的读者，请参与今日21天阅读签到\"," + "\"keyword1\":\"" + rdname + "\",\"keyword2\":\"" + medalName + "\",\"keyword3\":\"" + startDate + " ~ " + endDate + "\",\"keyword4\":\"" + "在线" + "\",\"keyword5\":\"有效\"," + "\"remark\":\"" + remark + "\"}," + "\"url\":\"" + viewUrl + "\"" + "}],\"template_id\":\"" + weixinSendTpId + "\"}";

						System.out.println("微信推送 rdid：" + rdid + "，contentJson:" + contentJson);
						
						String returnJson = HttpClientUtil.httpClientWeixinParam(weixinSendMessageUrl, contentJson);

						System.out.println("微信推送 rdid：" + rdid + "，returnJson:" + returnJson);
										
						try {
							int smsState = 0;
							// The send counts as successful (1) only when the response contains
							// "errmsg":"ok"; a null response throws here and the empty catch drops
							// the record.
							if (returnJson.indexOf("\"errmsg\":\"ok\"") != -1) smsState = 1;
							// 存入微信发送内容
							String mobile = CommonUtil.getReaderMobile(rdid);
							DAOFactory.getActionEticketDAO().createActionSendWeixin(curLibcode, rdid, mobile, contentJson, smsState, "SYSTEM", now, contentJson);
						} catch (Exception e) {
						}						
					}					
				} catch (Exception ex) {
					// Per-reader failures are printed and the loop moves on to the next reader.
					System.out.println("NotifyWeixinJob exception:" + ex);
				}
			}
		} catch (Exception e) {
			System.out.println("ReaderSyncJob exception:" + e.toString());
		}
	}

	/**
	 * Doubles each single quote so the value stays inside a SQL string literal, e.g. a'b becomes
	 * a''b; null yields an empty string.
	 */
	private static String toSqlLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}
}
