package com.telrivo.job;

import com.telrivo.util.DateUtil;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReSendWeixinJob implements Job
{
	private static Logger log = (Logger) Logger.getInstance(ReSendWeixinJob.class);

	public ReSendWeixinJob()
	{
	}

	/**
	 * Only reads the current timestamp and sends nothing; any exception is printed, not rethrown.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException 
	{
		try
		{
			DateUtil.getCurrentCNTimestamp();
		}
		catch (Exception e)
		{
			System.out.println("ReSendSmsJob exception:" + e.toString());
		}
	}
}
