/*
 * A Quartz job whose execute does nothing, so each fire completes at once with no effect on data
 * or state.
 */
package com.telrivo.job;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * WatchJob是运用quartz的工作类，执行时不做任何处理。
 *
 */
public class WatchJob implements Job { 
	
	private String validateDate = "";
	private static int count	= 0;
	private static Logger log = (Logger) Logger.getInstance(WatchJob.class);//log4j对象
	
    public WatchJob() { 
    	
    }
    
    public void execute(JobExecutionContext context) throws JobExecutionException { 
	 } 
}
