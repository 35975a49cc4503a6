package com.telrivo.servlet;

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
	}
}
