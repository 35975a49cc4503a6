/*
 * On startup, reads two HH:mm:ss times from NetOfficeConfig and starts a JobPlanTask and an
 * SmsNotifyTask with the hour, minute and second of each; shutdown only prints a message.
 */
package com.telrivo.servlet;

import com.telrivo.common.NetOfficeConfig;
import com.telrivo.util.JobPlanTask;
import com.telrivo.util.SmsNotifyTask;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class WebContextListener implements ServletContextListener {
	private static Logger log = (Logger) Logger
			.getInstance(WebContextListener.class);

	public WebContextListener() {
	}

	public void contextDestroyed(ServletContextEvent event) {
		System.out.println("积分平台自动催还定时器已销毁");
	}

	public void contextInitialized(ServletContextEvent event) {
		// 按netoffice.xml中的时刻(HH:mm:ss)每天执行定时任务
		int[] jobPlanTaskTime = getTime(NetOfficeConfig.getJobPlanTaskTime());
		new JobPlanTask(jobPlanTaskTime[0], jobPlanTaskTime[1], jobPlanTaskTime[2]).start();
		int[] smsNotifyTaskTime = getTime(NetOfficeConfig.getSmsNotifyTaskTime());
		new SmsNotifyTask(smsNotifyTaskTime[0], smsNotifyTaskTime[1], smsNotifyTaskTime[2]).start();
	}

	/**
	 * 把HH:mm:ss形式的时刻分为时、分、秒
	 */
	private static int[] getTime(String time) {
		// "08:30:00 " is trimmed, split into "08", "30", "00" and returned as {8, 30, 0}. Fewer
		// than three parts or non-numeric parts throw, which aborts contextInitialized.
		String[] parts = time.trim().split(":");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
	}
}
