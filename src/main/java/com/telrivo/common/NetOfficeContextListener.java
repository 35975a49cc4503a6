/*
 * Captures the servlet context at web-app startup and hands the real file-system path of
 * /WEB-INF/classes to FileUtil, where other code, such as NetOfficeFactoryConfig's static loader,
 * reads it back; the context reference is dropped on shutdown.
 */
package com.telrivo.common;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.javaseeker.core.util.FileUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context listener that records the servlet classes path
 * 
 */
public class NetOfficeContextListener implements ServletContextListener{
	private static Log log = LogFactory.getLog(NetOfficeContextListener.class);

	// ------------------------------------------------------------------------
	// Attribute
	// ------------------------------------------------------------------------
	private ServletContext context=null;

	// ------------------------------------------------------------------------
	// Public method
	// ------------------------------------------------------------------------
	public void contextInitialized(ServletContextEvent event){
		log.debug("contextInitialized");
		context = event.getServletContext();

		// 保持当前类路径
		String realPath = context.getRealPath("/WEB-INF/classes");
		// Must run before anything that builds paths from FileUtil's classes path; getRealPath may
		// yield null when the app is not expanded on disk.
		FileUtil.setServletClassesPath(realPath);
	}

	public void contextDestroyed(ServletContextEvent event){
		log.debug("contextDestroyed");
		context = null;
	}
}
