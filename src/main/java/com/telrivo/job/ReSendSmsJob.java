/*
 * Runs three independent steps per trigger: it refreshes the WeChat API ticket and access token
 * into ConfigCache, moves five page-view and login counters from BmsCache into the historical
 * statistics, then retries failed SMS sends through WatchWebHandler. Each step has its own try
 * block, so a failed ticket or token refresh does not stop the counter flush or the SMS retry.
 */
package com.telrivo.job;

import com.telrivo.db.BmsCache;
import com.telrivo.db.ConfigCache;
import com.telrivo.util.ConfigUtil;
import com.telrivo.util.DateUtil;
import com.telrivo.util.SystemUtil;
import com.telrivo.util.WatchWebHandler;

import java.sql.Timestamp;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReSendSmsJob implements Job
{
	/**
	 * Static, so it survives across runs even though Quartz builds a new job instance for each
	 * execution; it paces the pool status printout.
	 */
	private static int count = 0;

	private static Logger log = (Logger) Logger.getInstance(ReSendSmsJob.class);

	public ReSendSmsJob()
	{
	}

	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		try
		{
			String weixinApiTicket = ConfigUtil.getWeixinApiTicket();
			ConfigCache.getInstance().setWeixinApiTicket(weixinApiTicket);
		}
		catch (Exception ex)
		{
			System.out.println("setWeixinApiTicket exception:" + ex.toString());
		}
		
		try
		{
			String weixinAccessToken = ConfigUtil.getWeixinAccessToken();
			ConfigCache.getInstance().setWeixinAccessToken(weixinAccessToken);
		}
		catch (Exception ex)
		{
			System.out.println("setWeixinAccessToken exception:" + ex.toString());
		}
		
		try
		{
			Timestamp now = DateUtil.getCurrentCNTimestamp();
			Integer webHomeViewCount = (Integer) BmsCache.getObject("web_home_view_count");
			// A counter is flushed only when present and above zero. After being added to the
			// statistic for the current time it is reset to 0 in the cache, so the next run adds
			// only views counted since. The same pattern repeats for the other four keys.
			if (webHomeViewCount != null && webHomeViewCount.intValue() > 0)
			{
				// 历史统计：网页版前台首页浏览次数(web_home_view_count)
				SystemUtil.increaseStatFieldCountCache(now, "web_home_view_count", webHomeViewCount);
				// now is re-read after each flush so the next statistic is stamped with a current
				// time.
				now = DateUtil.getCurrentCNTimestamp();
				webHomeViewCount = 0;
				BmsCache.putObject("web_home_view_count", webHomeViewCount);
			}

			Integer webViewCount = (Integer) BmsCache.getObject("web_view_count");
			if (webViewCount != null && webViewCount.intValue() > 0)
			{
				// 历史统计：网页版前台浏览次数(web_view_count)
				SystemUtil.increaseStatFieldCountCache(now, "web_view_count", webViewCount);
				now = DateUtil.getCurrentCNTimestamp();
				webViewCount = 0;
				BmsCache.putObject("web_view_count", webViewCount);
			}
			
			Integer webLoginCount = (Integer) BmsCache.getObject("weixin_login_count");
			if (webLoginCount != null && webLoginCount.intValue() > 0)
			{
				// 历史统计：网页版前台微信登录次数(weixin_login_count)
				SystemUtil.increaseStatFieldCountCache(now, "weixin_login_count", webLoginCount);
				now = DateUtil.getCurrentCNTimestamp();
				webLoginCount = 0;
				BmsCache.putObject("weixin_login_count", webLoginCount);
			}

			Integer weixinHomeViewCount = (Integer) BmsCache.getObject("weixin_home_view_count");
			if (weixinHomeViewCount != null && weixinHomeViewCount.intValue() > 0)
			{
				// 历史统计：微信版前台首页浏览次数(weixin_home_view_count)
				SystemUtil.increaseStatFieldCountCache(now, "weixin_home_view_count", weixinHomeViewCount);
				now = DateUtil.getCurrentCNTimestamp();
				weixinHomeViewCount = 0;
				BmsCache.putObject("weixin_home_view_count", weixinHomeViewCount);
			}

			Integer weixinViewCount = (Integer) BmsCache.getObject("weixin_view_count");
			if (weixinViewCount != null && weixinViewCount.intValue() > 0)
			{
				// 历史统计：微信版前台浏览次数(weixin_view_count)
				SystemUtil.increaseStatFieldCountCache(now, "weixin_view_count", weixinViewCount);
				now = DateUtil.getCurrentCNTimestamp();
				weixinViewCount = 0;
				BmsCache.putObject("weixin_view_count", weixinViewCount);
			}
			now = DateUtil.getCurrentCNTimestamp();

			log.debug("活动平台重新发送失败短信检测!");
			// Because count starts at 0 and is incremented after this check, the pool status
			// prints on the 1st, 11th, 21st run and so on.
			if (count % 10 == 0)
			{
				DBUtils.printPoolStatus();
			}
			count++;
			System.out.println(DateUtil.formatTime(now) + " 活动平台重新发送失败短信检测handlerReSendSms");
			WatchWebHandler.handlerReSendSms();
		}
		catch (Exception ex)
		{
			System.out.println("ReSendSmsJob exception:" + ex.toString());
		}
	}
}
