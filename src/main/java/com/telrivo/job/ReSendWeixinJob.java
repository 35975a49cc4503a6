/*
 * Quartz job that keeps no state between runs and delegates each trigger to
 * WatchWebHandler.handlerReSendWeixin().
 */
package com.telrivo.job;

import com.telrivo.util.DateUtil;
import com.telrivo.util.WatchWebHandler;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReSendWeixinJob implements Job
{
	private static Logger log = (Logger) Logger.getInstance(ReSendWeixinJob.class);

	/**
	 * Public no-argument constructor, which Quartz needs in order to create the job for each
	 * trigger.
	 */
	public ReSendWeixinJob()
	{
	}

	/**
	 * Re-sends today's queued WeChat notices (state 0) through WatchWebHandler.handlerReSendWeixin();
	 * any exception is printed, not rethrown.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		try
		{
			DateUtil.getCurrentCNTimestamp();
			WatchWebHandler.handlerReSendWeixin();
		}
		catch (Exception e)
		{
			System.out.println("ReSendSmsJob exception:" + e.toString());
		}
	}
}
