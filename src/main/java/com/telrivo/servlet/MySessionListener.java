/*
 * Keeps OnlineCounter in step with the container's session lifecycle, raising it when a session is
 * created and reducing it when one is destroyed, and prints the count before and after each
 * change.
 */
package com.telrivo.servlet;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class MySessionListener implements HttpSessionListener {

	public void sessionCreated(HttpSessionEvent event) {
		System.out.println("sessionCreated Action online counter1:" + OnlineCounter.getOnline());
		OnlineCounter.raise();
		System.out.println("sessionCreated Action online counter2:" + OnlineCounter.getOnline());
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		System.out.println("sessionDestroyed Action online counter1:" + OnlineCounter.getOnline());
		OnlineCounter.reduce();
		System.out.println("sessionDestroyed Action online counter1:" + OnlineCounter.getOnline());
	}

}
