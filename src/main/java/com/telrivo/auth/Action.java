/*
 * Declares what an action exposes: a URL, a description, and a localized description.
 */
package com.telrivo.auth;

import javax.servlet.http.HttpServletRequest;

public interface Action {
	public String getUrl();
	public String getDesc();
	public String getLocalizedDesc(HttpServletRequest request);
}
