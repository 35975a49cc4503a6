/*
 * Runs a task at each time produced by a ScheduleIterator, all on one Timer thread per Scheduler.
 * schedule takes the iterator's next time, and after every run the wrapping TimerTask calls
 * schedule again. The chain ends once the iterator returns null.
 */
package com.telrivo.util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * 计划任务调度器：按ScheduleIterator给出的时间依次执行SchedulerTask
 */
public class Scheduler
{
	private static Logger log = Logger.getLogger(Scheduler.class);
	private final Timer timer = new Timer();

	/**
	 * 安排任务在iterator给出的每个时间执行，iterator返回null时不再执行
	 * @param SchedulerTask schedulerTask 要执行的任务
	 * @param ScheduleIterator iterator 执行时间的迭代器
	 */
	public void schedule(SchedulerTask schedulerTask, ScheduleIterator iterator)
	{
		Date time = iterator.next();
		if(time != null)
		{
			timer.schedule(new SchedulerTimerTask(schedulerTask, iterator), time);
			log.info(schedulerTask.getClass().getName() + " scheduled at " + time);
		}
	}

	/**
	 * 执行任务后按迭代器的下一个时间重新安排
	 */
	private class SchedulerTimerTask extends TimerTask
	{
		private final SchedulerTask schedulerTask;
		private final ScheduleIterator iterator;

		public SchedulerTimerTask(SchedulerTask schedulerTask, ScheduleIterator iterator)
		{
			this.schedulerTask = schedulerTask;
			this.iterator = iterator;
		}

		public void run()
		{
			try
			{
				schedulerTask.run();
			}
			catch(RuntimeException e)
			{
				// A RuntimeException is logged and still leads to rescheduling, so one failed run
				// does not end the chain; other Throwables are not caught.
				log.error(schedulerTask.getClass().getName() + " run failed", e);
			}
			schedule(schedulerTask, iterator);
		}
	}
}
