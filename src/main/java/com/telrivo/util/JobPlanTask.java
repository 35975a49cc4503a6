/*
 * Runs a job that, for each integral record in state 1 with a positive unlock score, fetches that
 * record's libcode readers from getFreezeReaders for the day before today and writes the unlock
 * score to each reader. The static isRuning flag is a separate switch shared across the process.
 * openService and closeService toggle it, and start never reads it. Each instance owns its own
 * Scheduler and time of day, and start hands one task to that scheduler.
 */
package com.telrivo.util;

import com.telrivo.db.DAOFactory;
import com.telrivo.db.PIntegralBean;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class JobPlanTask 
{
	/**
	 * Static, so every instance and every thread sees the same flag.
	 */
	private static boolean isRuning = false;

	public static void openService()
	{
		isRuning = true;

	}
	
	public static void closeService()
	{
		isRuning = false;
	}
	
	public static boolean isAutoRuning()
	{
		return isRuning;
	}
	
	private final Scheduler scheduler = new Scheduler();

	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Passed unchanged to DailyIterator with no range check, so main's 10, 40, 0 is taken as
	 * given.
	 */
	private final int hourOfDay, minute, second;

	private String smsLibraryName = "";

	public JobPlanTask(int hourOfDay, int minute, int second) 
	{
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.second = second;
	}

	public void start() 
	{
		scheduler.schedule(new SchedulerTask() 
		{
					public void run() 
					{
						soundAlarm();
					}

					/**
					 * Restores the original scores of readers whose freeze ended yesterday.
					 */
					private void soundAlarm() 
					{
						try
						{
							System.out.println("批处理解冻初始化积分");
							String todayStr = DateUtil.formatDate(DateUtil.getCurrentCNTimestamp());
							// Offset -1 gives the date string one day before today, in the format
							// DateUtil.formatDate produces.
							String freezeEndDate = DateUtil.getAddDateString(todayStr, -1);
							Collection pIntegralBeans = DAOFactory.getPIntegralDAO().getAllList();
							Iterator pIntegralIter = pIntegralBeans.iterator();
							while(pIntegralIter.hasNext())
							{
								PIntegralBean pIntegralBean = (PIntegralBean)pIntegralIter.next();
								// Records in any other state, or with a zero or negative unlock
								// score, are skipped, so no reader query runs for them.
								if(pIntegralBean.getState() == 1 && pIntegralBean.getUnlockOriginalScores() > 0)
								{
									Vector rdidV = DAOFactory.getReaderDAO().getFreezeReaders(pIntegralBean.getLibcode(), freezeEndDate);
									for(int i=0;i<rdidV.size();i++)
									{
										String rdid = (String)rdidV.get(i);
										// An exception from one reader's update is swallowed so
										// the remaining readers in rdidV are still processed.
										try
										{
											DAOFactory.getReaderDAO().updateReaderScore(rdid, pIntegralBean.getUnlockOriginalScores());
										}
										catch(Exception e)
										{
										}
									}
								}
							}
						}
						catch(Exception ex){
							// Any other failure ends this run only: it is printed rather than
							// thrown out of run.
							System.out.println("批处理解冻初始化积分Exception:"+ex);
						}
					}

				},new DailyIterator(hourOfDay, minute, second));
	}

	public static void main(String[] args) 
	{
		JobPlanTask alarmClock = new JobPlanTask(10, 40, 0);
		alarmClock.start();
	}

}
