package com.telrivo.util;

/**
 * 由Scheduler按计划时间执行的任务
 */
public abstract class SchedulerTask implements Runnable
{
	/**
	 * 计划时间到时执行的操作
	 */
	public abstract void run();
}
